/*
 * Gives the map one view, inflated once, that serves every marker's info window. Its text comes
 * from the marker title, and its colours and background depend on the snippet.
 */
package sa.miladex.taymar.controller.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import sa.miladex.taymar.R;
import sa.miladex.taymar.view.CustomTextView;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {


  /**
   * Shared by all markers; each call rewrites it for the marker being shown.
   */
  private View view;

  public MapInfoWindowAdapter(Activity activity) {
    view = activity.getLayoutInflater().inflate(R.layout.custom_map_info_window, null);

  }

  @Override
  public View getInfoWindow(Marker marker) {
    // This never returns null, so the map uses this whole view as the window, and getInfoContents
    // serves only as a fallback path.
    setupView(marker);
    return view;
  }

  @Override
  public View getInfoContents(Marker marker) {
    setupView(marker);
    return view;
  }


  private void setupView(Marker marker) {
    CustomTextView tvTitle = (CustomTextView) view
        .findViewById(R.id.tvWindowTitle);
    tvTitle.setText(marker.getTitle());
    // Every marker must have a non-null snippet, or equals throws. A snippet of "." gives white
    // text on pinwithprice, and any other snippet gives colorPrimaryDark text on pinwithprice02.
    if (marker.getSnippet().equals(".")){
      tvTitle.setTextColor(Color.WHITE);
      view.setBackgroundResource(R.drawable.pinwithprice);
    }else{
      tvTitle.setTextColor(view.getContext().getResources().getColor(R.color.colorPrimaryDark));
      view.setBackgroundResource(R.drawable.pinwithprice02);
    }
    // The font is applied again on each setup because the same view is reused.
    FontAdapter.getInstance(view.getContext().getApplicationContext()).applyAndalusFont(tvTitle);
  }
}
