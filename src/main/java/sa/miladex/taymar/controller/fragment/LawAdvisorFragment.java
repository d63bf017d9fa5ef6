/*
 * Shows a fixed legal-advisor screen: text views, three phone numbers that dial when tapped, and a
 * map with one pin at a coordinate set in code. onCreateView looks up the views, applies the font,
 * asks the nested map fragment for its map and sets the shared app bar's title and back arrow. The
 * map arrives later in onMapReady, which places the marker and centres the camera. Two string
 * arguments travel through the arguments bundle and are read back in onCreate.
 */
package sa.miladex.taymar.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.activity.MainActivity;
import sa.miladex.taymar.controller.adapter.FontAdapter;
import sa.miladex.taymar.view.CustomTextView;
import sa.miladex.taymar.view.MainAppBar;

public class LawAdvisorFragment extends BaseFragment implements OnMapReadyCallback {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled in onCreate from the arguments bundle. They stay null when the fragment has no
     * arguments.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Set only in onMapReady, so it is null until the map has loaded.
     */
    private GoogleMap googleMap;
    private View lawMap;

    private CustomTextView tvDetailsTitle, tvContent, tvLawAdvisorLoc;
    private CustomTextView tvPhone1, tvPhone2, tvPhone3, tvUsername, tvWebsite;




    public LawAdvisorFragment() {
        // Required empty public constructor
    }


    /**
     * Putting the values in the arguments bundle lets them survive re-creation of the fragment;
     * onCreate reads them back under the same keys.
     */
    public static LawAdvisorFragment newInstance(String param1, String param2) {
        LawAdvisorFragment fragment = new LawAdvisorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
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
        view = inflater.inflate(R.layout.fragment_law_advisor, container, false);

        tvContent = view.findViewById(R.id.tvContent);

        tvPhone1 = view.findViewById(R.id.tvPhone1);
        tvPhone2 = view.findViewById(R.id.tvPhone2);
        tvPhone3 = view.findViewById(R.id.tvPhone3);
        tvUsername = view.findViewById(R.id.tvUsername);
        tvWebsite = view.findViewById(R.id.tvWebsite);
        tvDetailsTitle = view.findViewById(R.id.tvDetailsTitle);
        tvLawAdvisorLoc = view.findViewById(R.id.tvLawAdvisorLoc);
        lawMap = view.findViewById(R.id.law_map);

        // The font helper gets Utilities.context instead of the activity.
        FontAdapter.getInstance(Utilities.context).applyAndalusFont(tvContent, tvPhone1, tvPhone2, tvPhone3, tvUsername, tvWebsite, tvDetailsTitle, tvLawAdvisorLoc);
        View currentView = super.onCreateView(inflater, container, savedInstanceState);

        // The map is a child fragment of this layout, so it is looked up through the child
        // fragment manager. getMapAsync calls onMapReady once the map is ready, not during this
        // method.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Same shared app-bar pattern as the other screens: the title comes from resources and the
        // left arrow triggers the activity's back handling.
        MainAppBar.getInstance().setTitle(Utilities.context.getString(R.string.legal_advisor))
                .setLeftClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MainAppBar.getInstance().getActivity().onBackPressed();
                            }
                        }).setLeftIcon(R.drawable.backarrowpurple).show();

        // Each phone view dials whatever text it currently shows. The call is made only when the
        // host is a MainActivity; otherwise the tap does nothing.
        tvPhone1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).callPhone(tvPhone1.getText().toString());


            }
        });
        tvPhone2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).callPhone(tvPhone2.getText().toString());


            }
        });
        tvPhone3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).callPhone(tvPhone3.getText().toString());


            }
        });



        return currentView;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The pin position is fixed in code, not taken from the arguments or from server data.
        LatLng lawLatLng = new LatLng(26.35876, 50.188995);
        MarkerOptions markerOptions = new MarkerOptions().position(lawLatLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_purple_dark_pin));
        googleMap.addMarker(markerOptions);
        // Places the camera at the pin at zoom level 17, without animation, straight after the
        // marker is added.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lawLatLng, 17));

    }

}
