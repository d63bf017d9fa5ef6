/*
 * Resolves a short link off the main thread by opening a connection with redirects turned off and
 * reading the Location header of the first response. Back on the main thread, a non-empty location
 * has a fixed store-link prefix removed, is percent-decoded and goes to onSuccess as a Uri. A null
 * or empty location goes to onFailure. With a null callback the result is dropped.
 */
package sa.miladex.taymar.controller;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import sa.miladex.taymar.controller.network.ApiInterface;

public class UrlExpander {

    public static void expandUrl(String shortenedUrl, final ApiInterface.NetworkCallback<Uri> callback){

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                URL url;
                HttpURLConnection urlConnection;
                String location = null;
                try {
                    url = new URL(params[0]);
                    urlConnection = (HttpURLConnection)url.openConnection(Proxy.NO_PROXY);
                    // With redirects off, the first response is kept, and its Location header
                    // names the target.
                    urlConnection.setInstanceFollowRedirects(false);
                    location = urlConnection.getHeaderField("Location");

                    urlConnection.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Stays null on a malformed URL, on an I/O error or when the response has no
                // Location header, and onPostExecute reports any of these as a failure.
                return location;
            }

            @Override
            protected void onPostExecute(String url) {
                if(callback != null){
                    if(url != null && !url.isEmpty()) {
                        // remove the play market link to get the requested link only
                        url = url.replace("https://play.google.com/store/apps/details?id=sa.miladex.taymar&pcampaignid=fdl_short&url=", "");
                        callback.onSuccess(Uri.parse(Uri.decode(url)));
                    }else{
                        callback.onFailure(new NullPointerException("empty or null"));
                    }
                }
            }
        }.execute(shortenedUrl);
    }
}
