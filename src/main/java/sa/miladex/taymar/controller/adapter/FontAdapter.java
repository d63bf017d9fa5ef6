/*
 * Loads the font once, hands out a single shared instance, and every apply method sets that same
 * Typeface on whatever it is given.
 */
package sa.miladex.taymar.controller.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the app's font (assets/fonts/DroidKufi-Regular.ttf) to text views, tabs and paints.
 */
public class FontAdapter {

    private static FontAdapter instance;
    private final Typeface andalusFont;

    private FontAdapter(Context context) {
        andalusFont = Typeface.createFromAsset(context.getAssets(), "fonts/DroidKufi-Regular.ttf");
    }

    public static FontAdapter getInstance(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived instance holds
        // on to no activity.
        if (instance == null)
            instance = new FontAdapter(context.getApplicationContext());
        return instance;
    }

    /** Views that are null or not TextViews are skipped. */
    public void applyAndalusFont(View... views) {
        for (View view : views) {
            if (view instanceof TextView)
                ((TextView) view).setTypeface(andalusFont);
        }
    }

    public void applyAndalusFont(Paint paint) {
        paint.setTypeface(andalusFont);
    }

    public void changeTabsFont(TabLayout tabLayout) {
        // Relies on the tab layout's first child being the strip that holds one ViewGroup per tab;
        // each child of a tab that is a TextView gets the font, and icons are skipped.
        ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            for (int j = 0; j < tab.getChildCount(); j++)
                applyAndalusFont(tab.getChildAt(j));
        }
    }
}
