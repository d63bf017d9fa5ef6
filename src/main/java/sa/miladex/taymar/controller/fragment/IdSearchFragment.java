/*
 * Shows a search form with a mobile-number field and an offer-ID field. On each tap of the search
 * button, it puts the trimmed values into a map and passes that map to the listener given to
 * newInstance, along with a Bundle naming the search endpoint and the result list type. The app
 * bar shows a back arrow that triggers the activity's back action.
 */
package sa.miladex.taymar.controller.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.adapter.FontAdapter;
import sa.miladex.taymar.view.CustomButton;
import sa.miladex.taymar.view.CustomEditText;
import sa.miladex.taymar.view.MainAppBar;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link IdSearchFragment#newInstance(SearchFragment.OnSearchClickListener)} factory method to
 * create an instance of this fragment.
 */
public class IdSearchFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private SearchFragment.OnSearchClickListener onSearchClickListener;

    public IdSearchFragment() {
        // Required empty public constructor
    }

    /**
     * The listener is set directly on the instance; no arguments Bundle is attached, so onCreate
     * finds none to read.
     */
    public static IdSearchFragment newInstance(SearchFragment.OnSearchClickListener onSearchClickListener) {
        IdSearchFragment fragment = new IdSearchFragment();
        fragment.setOnSearchClickListener(onSearchClickListener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_id_search, container, false);

        // The purple back arrow replaces the app bar's left icon and acts like the system back
        // button; show() makes the bar visible.
        MainAppBar.getInstance().setLeftIcon(R.drawable.backarrowpurple).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainAppBar.getInstance().getActivity().onBackPressed();
            }
        }).show();

        CustomButton btnSearch = view.findViewById(R.id.btnMobSearch);
        final CustomEditText etMobile = view.findViewById(R.id.etMobileNumber);
        final CustomEditText etId = view.findViewById(R.id.etOfferId);

        FontAdapter.getInstance(Utilities.context).applyAndalusFont(etMobile, etId, btnSearch);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new map is built on each tap, and only fields whose trimmed text is valid are
                // added. Example: mobile "0500" and a blank ID give {Mobile=0500}; two blank
                // fields give an empty map, which is still sent.
                Map<String, String> searchMap = new HashMap<>();
                String mobile = etMobile.getText().toString().trim();
                if (Utilities.isValidString(mobile)) {
                    searchMap.put("Mobile", mobile);
                }

                String adId = etId.getText().toString().trim();
                if (Utilities.isValidString(adId)) {
                    searchMap.put("AdID", adId);
                }

                Bundle args = new Bundle();
                // Tells the receiver to use the search-by-ID-or-phone endpoint and to show results
                // as a list.
                args.putInt("searchEndpoint", SearchFragment.SEARCH_BY_ID_OR_PHONE);
                args.putInt("searchType", OfferListFragment.LIST);
                // With no listener set, the tap is ignored.
                if (onSearchClickListener != null) {
                    onSearchClickListener.onSearchClick(searchMap, args);
                }
            }
        });

        return view;
    }

    public void setOnSearchClickListener(SearchFragment.OnSearchClickListener onSearchClickListener) {
        this.onSearchClickListener = onSearchClickListener;
    }

}
