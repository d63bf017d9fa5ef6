/*
 * Hosts a ViewPager and a pair of toggle buttons for adding items, but only the add-offer page is
 * placed in the pager and the toggle row is hidden. The listener handed to newInstance is passed
 * on to AddOfferFragment when the view is built. select restyles the two buttons for a page index,
 * and the page-change listener calls it whenever the pager settles on a page. When hosted by
 * AddItemActivity, the activity title is set to the offer-only text.
 */
package sa.miladex.taymar.controller.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import sa.miladex.taymar.R;
import sa.miladex.taymar.controller.activity.AddItemActivity;
import sa.miladex.taymar.controller.adapter.IntroPagerAdapter;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.view.CustomButton;

public class AddItemFragment extends Fragment {

    public static final String TYPE_KEY_OFFER = "OfferType";
    public static final String TYPE_KEY_REQUEST = "RequestType";
    public static final String TYPE_KEY_OFFER_AND_REQUEST = "OfferAndRequestType";
    String TYPE_KEY = "";

    private CustomButton btnRequests;
    private CustomButton btnOffers;
    private ViewPager viewPagerAdd;
    private LinearLayout layoutTopButtonsAddItem;
    /**
     * Must be set before onCreateView, since it is passed to AddOfferFragment there; newInstance
     * sets it right after construction.
     */
    private OnListInteractionListener listener;

    public AddItemFragment(){
    }

    public static AddItemFragment newInstance(OnListInteractionListener listener) {
        AddItemFragment fragment = new AddItemFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_request_or_offer, container, false);

        btnRequests = view.findViewById(R.id.btnRequests);
        btnOffers = view.findViewById(R.id.btnOffers);
        viewPagerAdd = view.findViewById(R.id.viewPagerAdd);
        layoutTopButtonsAddItem = view.findViewById(R.id.layoutTopButtonsAddItem);
        layoutTopButtonsAddItem.setVisibility(View.GONE);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(AddOfferFragment.newInstance(listener));

        IntroPagerAdapter adapter = new IntroPagerAdapter(getFragmentManager(), 2, fragments);

        viewPagerAdd.setAdapter(adapter);
        viewPagerAdd.setCurrentItem(1);

        btnOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The offers button restyles directly and then moves the pager; the requests
                // button relies on the page listener to restyle.
                select(1);
                viewPagerAdd.setCurrentItem(1);
            }
        });

        btnRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPagerAdd.setCurrentItem(0);
            }
        });

        // Clearing first leaves this listener as the only one on the pager.
        viewPagerAdd.clearOnPageChangeListeners();
        viewPagerAdd.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        if (getActivity() instanceof AddItemActivity)
            ((AddItemActivity)getActivity()).setTitle(getString(R.string.add_offer_only));

        return view;
    }

    /**
     * Position 1 styles offers as selected; any other position styles requests as selected. For
     * example, position 0 gives requests white text on the selected-left background and offers
     * gray text on the deselected-right one.
     */
    private void select(int position) {
        if (position == 1) {
            btnRequests.setBackgroundResource(R.drawable.toggle_tab_deselected_left);
            btnOffers.setBackgroundResource(R.drawable.toggle_tab_selected_right);

            btnRequests.setTextColor(getResources().getColor(R.color.colorGray));
            btnOffers.setTextColor(Color.WHITE);
        } else {
            btnRequests.setTextColor(Color.WHITE);
            btnOffers.setTextColor(getResources().getColor(R.color.colorGray));

            btnRequests.setBackgroundResource(R.drawable.toggle_tab_selected_left);
            btnOffers.setBackgroundResource(R.drawable.toggle_tab_deselected_right);
        }
    }

    public void setListener(OnListInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false on every call, so a back press is never consumed here.
     */
    public boolean handleOnBackPressed() {
        return false;
    }
}
