/*
 * Shows a set of offer-type choices inflated from a layout and turns a tap on one of them into an
 * integer type code. Construction inflates the layout once and makes this view the click listener
 * of each choice; onClick stores the code and then passes it on if an observer has been set. The
 * last code stays readable through getSelectedType.
 */
package sa.miladex.taymar.view.addoffer;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import sa.miladex.taymar.R;

public class AddOfferTypesView extends LinearLayout
implements View.OnClickListener {

    /**
     * Stays -1 until the first tap on a choice; after that it holds a code from 1 to 5.
     */
    private int selectedType = -1;
    private AddOfferObserver addOfferObserver;

    public AddOfferTypesView(Context context) {
        this(context, null);
    }

    public AddOfferTypesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // With no parent given, the root's layout params from the layout file are not applied, so
        // the width is set below instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_add_offer_types, null);
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final int screenWidth = displayMetrics.widthPixels;
        // The minimum width equals the full screen width in pixels, e.g. 1080 on a display 1080
        // pixels wide.
        view.setMinimumWidth(screenWidth);
        removeAllViews();
        addView(view);

        view.findViewById(R.id.tvVillaType).setOnClickListener(this);
        view.findViewById(R.id.tvDuplexConnectedType).setOnClickListener(this);
        view.findViewById(R.id.tvApartmentType).setOnClickListener(this);
        view.findViewById(R.id.tvApartmentDuplexType).setOnClickListener(this);
        view.findViewById(R.id.tvFloorType).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvVillaType:
                selectedType = 3;
                break;
            case R.id.tvDuplexConnectedType:
                selectedType = 4;
                break;
            case R.id.tvApartmentType:
                selectedType = 1;
                break;
            case R.id.tvApartmentDuplexType:
                selectedType = 2;
                break;
            case R.id.tvFloorType:
                selectedType = 5;
                break;
        }
        // No callback is made before any choice has been tapped or while no observer is set.
        if (selectedType != -1 && getAddOfferObserver() != null)
            getAddOfferObserver().onAddOfferTypeSelected(selectedType);
    }

    public void setAddOfferObserver(AddOfferObserver addOfferObserver) {
        this.addOfferObserver = addOfferObserver;
    }

    public AddOfferObserver getAddOfferObserver() {
        return addOfferObserver;
    }

    public int getSelectedType() {
        return selectedType;
    }

}
