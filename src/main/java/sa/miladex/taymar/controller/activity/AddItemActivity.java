/*
 * Hosts one of three add screens in a single container and owns a custom toolbar that hosted
 * screens can retitle or give a right-hand button. The intent extras pick the screen. The offer
 * type gets AddOfferFragment with the offer string and draft flag. The request type gets
 * AddRequestFragment with the request string in a bundle. Any other value gets AddItemFragment.
 * The toolbar's left icon and the back key both finish the activity.
 */
package sa.miladex.taymar.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import sa.miladex.taymar.R;
import sa.miladex.taymar.controller.adapter.FontAdapter;
import sa.miladex.taymar.controller.fragment.AddItemFragment;
import sa.miladex.taymar.controller.fragment.AddOfferFragment;
import sa.miladex.taymar.controller.fragment.AddRequestFragment;
import sa.miladex.taymar.view.CustomTextView;

public class AddItemActivity extends AppCompatActivity {

    CustomTextView toolbarTitle;
    ImageView imgLeftIconToolbar;
    CustomTextView tvRightIconToolbar;


    public static final String BUNDLE_KEY_ACTIVITY_TYPE = "ActivityType";
    public static final String BUNDLE_KEY_ADD_ITEM_ACTIVITY_TYPE = "AddItemActivityType";
    public static final String BUNDLE_KEY_ADD_OFFER_ACTIVITY_TYPE = "AddOfferActivityType";
    public static final String BUNDLE_KEY_ADD_REQUEST_ACTIVITY_TYPE = "AddRequestActivityType";
    public static final String BUNDLE_KEY_OFFER_STRING = "offerString";
    public static final String BUNDLE_KEY_REQUEST_STRING = "requestString";
    public static final String BUNDLE_KEY_DRAFTS = "DraftsType";

    /**
     * This default matches neither the offer type nor the request type, so without extras
     * addFragment shows AddItemFragment.
     */
    String activityType = BUNDLE_KEY_ACTIVITY_TYPE;
    String offerString = null;
    String requestString = null;
    boolean isFromDrafts = false;

    AddOfferFragment addOfferFragment;
    AddItemFragment addItemFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_offer);

        // Extras replace all four defaults. A missing offer or request string stays null, and a
        // missing draft flag stays false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            activityType = bundle.getString(BUNDLE_KEY_ACTIVITY_TYPE);
            offerString = bundle.getString(BUNDLE_KEY_OFFER_STRING,null);
            requestString = bundle.getString(BUNDLE_KEY_REQUEST_STRING,null);
            isFromDrafts = bundle.getBoolean(BUNDLE_KEY_DRAFTS, false);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar title is blanked so that only the custom title view shows text.
        toolbar.setTitle("");

        toolbarTitle = findViewById(R.id.titleToolbar);
        FontAdapter.getInstance(getApplicationContext()).applyAndalusFont(toolbarTitle);
        // When opened from drafts, the title becomes the add-offer text, then a space, then the
        // draft suffix.
        toolbarTitle.setText(getString(R.string.add_offer_only) + (isFromDrafts ? " "+ getString(R.string.draft_add_title) : ""));

        imgLeftIconToolbar = findViewById(R.id.imgLeftIconToolbar);
        tvRightIconToolbar = findViewById(R.id.tvRightIconToolbar);

        imgLeftIconToolbar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                handleOnBackPressed();
            }
        });

        addFragment();
    }

    /**
     * This String overload of Activity.setTitle writes to the custom title view instead of the
     * action bar, and does nothing before onCreate has looked the view up.
     */
    public void setTitle(String title) {
        if(toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    /**
     * Shows the right toolbar text with the given label and replaces any earlier click listener.
     * The button stays visible until hideRightButton is called.
     */
    public void handleRightButton(String rightBtn, View.OnClickListener onClickListener) {
        if(tvRightIconToolbar != null ) {
            tvRightIconToolbar.setText(rightBtn);
            tvRightIconToolbar.setVisibility(View.VISIBLE);
            tvRightIconToolbar.setOnClickListener(onClickListener);
        }
    }

    public void hideRightButton() {
        if(tvRightIconToolbar != null)
            tvRightIconToolbar.setVisibility(View.GONE);
    }

    private void addFragment(){
        // get the support fragment manager - using v4 library for all devices
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment;

        if(activityType.compareTo(BUNDLE_KEY_ADD_OFFER_ACTIVITY_TYPE) == 0) {
            fragment = AddOfferFragment.newInstance(null, offerString, isFromDrafts);
            addOfferFragment = (AddOfferFragment)fragment;
        }
        else if(activityType.compareTo(BUNDLE_KEY_ADD_REQUEST_ACTIVITY_TYPE) == 0){
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_KEY_REQUEST_STRING, requestString);
            fragment = AddRequestFragment.newInstance(null, bundle);
        }
        else {
            fragment = AddItemFragment.newInstance(null);
            addItemFragment = (AddItemFragment)fragment;
        }
        ft.replace(R.id.layoutAddItemContainer, fragment);
        // The back key never pops this entry, because onKeyDown consumes the key and finishes the
        // activity.
        ft.addToBackStack(null);
        // Allowing state loss avoids an exception if the state was already saved, at the cost that
        // this transaction may not be restored.
        ft.commitAllowingStateLoss();
    }

    private void handleOnBackPressed(){
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // Every back press finishes the activity at once, whatever fragments are stacked, and
        // returning true stops the default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            handleOnBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Calling super lets FragmentActivity forward the result to the fragment that started the
     * request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }
}
