/*
 * Shows the details of one request, loaded from the server by its id, and lets the owner refresh
 * its last-update date or open it for editing. newInstance stores the id in the arguments,
 * onCreate reads it back into mOrderId, and onCreateView binds the views, starts the first fetch
 * and wires the click handlers. The fragment passes itself as the network callback, so each fetch
 * lands in onSuccess, which fills the views and keeps the first returned item in requestDetails.
 * The favourite toggle and the last-update refresh both fetch the details again after a successful
 * reply, so the screen shows the server's new state.
 */
package sa.miladex.taymar.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.activity.MainActivity;
import sa.miladex.taymar.controller.adapter.FontAdapter;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.UserData;
import sa.miladex.taymar.model.request.RequestDetails;
import sa.miladex.taymar.model.request.RequestDetailsResponse;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.CustomButton;
import sa.miladex.taymar.view.CustomTextView;
import sa.miladex.taymar.view.MainAppBar;

public class OrderDetailsFragment extends BaseFragment<RequestDetailsResponse> {
    /**
     * Bundle key shared by newInstance, which writes the id, and onCreate, which reads it.
     */
    private static final String ARG_ID = "id";
    /**
     * Stays 0 when the fragment was created without arguments, and every fetch and favourite
     * toggle then uses 0 as the id.
     */
    private long mOrderId;

    /**
     * Prefix put in front of the response text handed to MainActivity when the edit action is
     * tapped.
     */
    public static final String EDIT_REQUEST = "editRequest";

    private ScrollView scrollView;
    private RelativeLayout profileOptionsItem;
    private LinearLayout infoContainer;

    private CircleImageView imgAvatar;

    private ImageView imgFav;
    private ImageView imgShare;
    private ImageView imgArrow;

    private CustomTextView tvName;
    private CustomTextView tvUserTitle;
    private CustomTextView tvPhone;

    private CustomTextView tvItemTitle;
    private CustomTextView tvItemName;
    private CustomTextView tvDetailsTitle;
    private CustomTextView tvDetailsValue;

    private CustomTextView tvArea;
    private CustomTextView tvLocation;
    private CustomTextView tvPrice;
    private CustomTextView tvLastUpdate;

    private CustomButton btnUpdateLastUpdate;

    private UserData userData;
    /**
     * Set only by onSuccess, so the update button's handler reads the request loaded by the last
     * successful fetch.
     */
    private RequestDetails requestDetails;

    /**
     * Builds the fragment with the id in its arguments rather than in a field.
     */
    public static OrderDetailsFragment newInstance(long orderId) {
        OrderDetailsFragment fragment = new OrderDetailsFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ID, orderId);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mOrderId keeps its default of 0.
        if (getArguments() != null) {
            mOrderId = getArguments().getLong(ARG_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout goes into the inherited view field before the base onCreateView runs, and
        // every lookup below searches the view that the base call returns.
        view = inflater.inflate(R.layout.fragment_order_details, container, false);

        View v = super.onCreateView(inflater, container, savedInstanceState);

        tvName = v.findViewById(R.id.tvName);
        tvItemName = v.findViewById(R.id.tvItemName);
        tvUserTitle = v.findViewById(R.id.tvUserTitle);
        tvDetailsTitle = v.findViewById(R.id.tvDetailsTitle);
        tvPhone = v.findViewById(R.id.tvPhone);

        tvArea = v.findViewById(R.id.tvArea);
        tvLocation = v.findViewById(R.id.tvLocation);
        tvPrice = v.findViewById(R.id.tvPrice);
        tvLastUpdate = v.findViewById(R.id.tvLastUpdate);
        tvDetailsValue = v.findViewById(R.id.tvDetailsValue);

        btnUpdateLastUpdate = v.findViewById(R.id.btnAdd);

        imgAvatar = v.findViewById(R.id.imgAvatar);
        imgFav = v.findViewById(R.id.imgFav);
        imgShare = v.findViewById(R.id.imgShare);

        scrollView = v.findViewById(R.id.scrollView);

        FontAdapter.getInstance(MainAppBar.getInstance().getActivity().getApplicationContext()).
                applyAndalusFont(tvName, tvItemName, tvUserTitle, tvDetailsTitle,
                        tvDetailsValue, tvPhone, tvPrice, tvLocation, tvLastUpdate,
                        btnUpdateLastUpdate);

        // Fetching here, after the views are bound, means onSuccess can fill them when the reply
        // arrives.
        getOrderDetails(mOrderId);

        MainAppBar.getInstance().setLeftIcon(R.drawable.backarrowpurple).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainAppBar.getInstance().getActivity().onBackPressed();
            }
        });

        imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the saved user and mOrderId to the server, which flips the favourite flag.
                ApiInterface.getInstance().toggleRequestFavorites(AppPreference.getInstance().getSavedUser(), mOrderId,
                        new ApiInterface.NetworkCallback<GeneralResponse>() {
                            @Override
                            public void onSuccess(GeneralResponse result) {
                                // Refetching on success redraws the heart icon from the server's
                                // answer instead of flipping it locally.
                                if (ApiInterface.getInstance().isSuccessful(result.getStatus())) {
                                    getOrderDetails(mOrderId);
                                }
                                if (Utilities.isValidString(result.getMessage())) {
                                    Utilities.showMessage(MainAppBar.getInstance().getActivity(), result.getMessage());
                                }
                            }

                            @Override
                            public void onError(String message) {
                                // Qualified super calls the fragment's base error handling, not a
                                // method of the anonymous callback.
                                OrderDetailsFragment.super.onError(message);
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                OrderDetailsFragment.super.onFailure(t);
                            }
                        });
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btnUpdateLastUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressBar.setVisibility(View.VISIBLE);
                // Uses the id from the loaded requestDetails rather than mOrderId, so it needs a
                // successful fetch first.
                ApiInterface.getInstance().updateRequestLastUpdateDate(AppPreference.getInstance().getSavedUser(), requestDetails.getRequestID(),
                        new ApiInterface.NetworkCallback<GeneralResponse>() {
                            @Override
                            public void onSuccess(GeneralResponse result) {
                                // This callback hides the progress bar itself; after a successful
                                // update, the refetch below shows it again.
                                progressBar.setVisibility(View.GONE);
                                if (ApiInterface.getInstance().isSuccessful(result.getStatus())) {
                                    getOrderDetails(mOrderId);
                                }
                                if (Utilities.isValidString(result.getMessage())) {
                                    Utilities.showMessage(MainAppBar.getInstance().getActivity(), result.getMessage());
                                }
                            }

                            @Override
                            public void onError(String message) {
                                OrderDetailsFragment.super.onError(message);
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                OrderDetailsFragment.super.onFailure(t);
                            }
                        });
            }
        });

        return v;
    }

    /**
     * Shows the progress bar and hands this fragment to the API as the callback, so the reply
     * arrives in onSuccess, onError or onFailure.
     */
    private void getOrderDetails(long id) {
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface.getInstance().getRequestById(AppPreference.getInstance().getSavedUser(), id, this);
    }

    @Override
    public void onSuccess(final RequestDetailsResponse result) {
        // The base handling runs first, before any view is filled.
        super.onSuccess(result);
        if (ApiInterface.getInstance().isSuccessful(result.getStatus())) {
            // Only the first item of the data list is shown; an empty or invalid list leaves the
            // scroll view as it was.
            if (Utilities.isValidList(result.getData())) {
                scrollView.setVisibility(View.VISIBLE);
                requestDetails = result.getData().get(0);

                MainAppBar.getInstance().setTitle(getString(R.string.order_details_screen_title, requestDetails.getUniteTypeName()));

                userData = result.getUserData();
                if (userData != null) {

                    tvName.setText(requestDetails.getFullName());
                    tvPhone.setText(requestDetails.getMobile());

                    String imageLocation = userData.getImageLocation();
                    if (Utilities.isValidString(imageLocation)) {
                        Picasso.with(MainAppBar.getInstance().getActivity()).load(imageLocation).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imgAvatar);
                    }

                    // The edit action passes the whole response as text, prefixed with
                    // EDIT_REQUEST, to MainActivity's list handler.
                    MainAppBar.getInstance().setRightText(Utilities.context.getString(R.string.edit)).setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity) MainAppBar.getInstance().getActivity()).onListInteraction(EDIT_REQUEST + result.toString());
                        }
                    });
                    // Ownership is decided by comparing the owner's access token with the saved
                    // user's token: when they match, the update button and the edit text are
                    // shown, otherwise both are hidden. When userData is null, name, phone, avatar
                    // and these controls are all left unchanged.
                    if (userData.getAccessToken().equals(AppPreference.getInstance().getSavedUser().getAccessToken())) {
                        btnUpdateLastUpdate.setVisibility(View.VISIBLE);
                        MainAppBar.getInstance().showRightText();
                    } else {
                        btnUpdateLastUpdate.setVisibility(View.GONE);
                        MainAppBar.getInstance().hideRightText();
                    }
                }
                tvItemName.setText(requestDetails.getUniteTypeName());
                // Builds a range from both ends with the unit string after each, so an area of 100
                // to 200 reads as 100, unit, dash, 200, unit.
                tvArea.setText(requestDetails.getAreaFrom() + " " + Utilities.context.getString(R.string.m2) + " - "
                        + requestDetails.getAreaTo() + " " + Utilities.context.getString(R.string.m2));
                tvPrice.setText(requestDetails.getPriceFrom() + " " + Utilities.context.getString(R.string.ryal) + " - "
                        + requestDetails.getPriceTo() + " " + Utilities.context.getString(R.string.ryal));
                // The raw date goes through Utilities.formatDate before it is displayed.
                tvLastUpdate.setText(Utilities.formatDate(requestDetails.getLastUpdatedDate()));
                tvDetailsValue.setText(requestDetails.getDescription());
                tvLocation.setText(requestDetails.getAddress());

                // Only the icon differs between the two branches; both apply the same
                // primary-light tint.
                if (requestDetails.isFavorite()) {
                    imgFav.setImageResource(R.drawable.favoff);
                    imgFav.setColorFilter(Utilities.context.getResources().getColor(R.color.colorPrimaryLight));
                } else {
                    imgFav.setImageResource(R.drawable.favon);
                    imgFav.setColorFilter(Utilities.context.getResources().getColor(R.color.colorPrimaryLight));
                }
            }
        }
        // The server message is shown for any status, success or not, whenever it is a valid
        // string.
        if (Utilities.isValidString(result.getMessage())) {
            Utilities.showMessage(MainAppBar.getInstance().getActivity(), result.getMessage());
        }
    }
}
