/*
 * ArrayAdapter's own item list is bypassed: getCount, getItem and the filter all read the public
 * resultList, so whoever fills that field decides what the dropdown shows. The nested PlaceAPI
 * does the blocking HTTP request and JSON parsing that produce such a list.
 */
package sa.miladex.taymar.controller.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import sa.miladex.taymar.Logger;
import sa.miladex.taymar.R;

/**
 * Address suggestions for the maps search box. MapsActivity fills resultList from
 * mPlaceAPI.autocomplete on its own thread and then notifies; the filter only hands the list on.
 * The "footer" entry that MapsActivity appends is the places attribution, not a place.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> {

    private static final String FOOTER = "footer";

    public ArrayList<String> resultList;
    public PlaceAPI mPlaceAPI;

    public PlacesAutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
        mPlaceAPI = new PlaceAPI(context.getApplicationContext());
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty, so nothing shows before the first results
        // arrive.
        return resultList == null ? 0 : resultList.size();
    }

    @Override
    public String getItem(int position) {
        return resultList.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // super.getView fills the row with the item's text; the cast holds only while the row
        // layout is a TextView.
        TextView row = (TextView) super.getView(position, convertView, parent);
        // For the footer entry that text is replaced, so the row shows the attribution instead of
        // the word footer.
        if (!isEnabled(position))
            row.setText(R.string.maps_places_attribution);
        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled rows cannot be clicked, so the attribution row never fills the search box.
        return !FOOTER.equals(getItem(position));
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // performFiltering runs on a background thread. Reading the field once keeps
                // values and count from the same list even if the field is replaced meanwhile. The
                // typed constraint is ignored.
                ArrayList<String> list = resultList;
                results.values = list;
                results.count = list == null ? 0 : list.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread; with no results the data set is marked invalid instead
                // of changed.
                if (results.count > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();
            }
        };
    }

    /**
     * The place autocomplete service of Google Maps, reached at the outside services URL.
     */
    public static class PlaceAPI {
        private final Context context;

        PlaceAPI(Context context) {
            this.context = context;
        }

        /**
         * Blocks until the service answers: call it off the main thread. Returns the descriptions
         * of the predicted places, empty on any error.
         */
        public ArrayList<String> autocomplete(String input) {
            ArrayList<String> results = new ArrayList<>();
            HttpURLConnection connection = null;
            try {
                // Both the key and the user's text are URL-encoded, so the input "al olaya" is
                // sent as al+olaya; language=ar asks for Arabic descriptions.
                URL url = new URL(context.getString(R.string.outside_services_url)
                        + "maps.googleapis.com/maps/api/place/autocomplete/json?language=ar&key="
                        + URLEncoder.encode(context.getString(R.string.maps_api_key), "UTF-8")
                        + "&input=" + URLEncoder.encode(input, "UTF-8"));
                connection = (HttpURLConnection) url.openConnection();
                Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                JsonObject answer = new JsonParser().parse(reader).getAsJsonObject();
                // A reply without predictions gives an empty list; descriptions added before an
                // exception inside this loop stay in the result.
                if (answer.has("predictions"))
                    for (JsonElement prediction : answer.getAsJsonArray("predictions"))
                        results.add(prediction.getAsJsonObject().get("description").getAsString());
            } catch (Exception e) {
                Logger.i("PlaceAPI", "autocomplete failed", e);
            } finally {
                // Disconnects after success and failure alike, so the connection is released
                // either way.
                if (connection != null)
                    connection.disconnect();
            }
            return results;
        }
    }
}
