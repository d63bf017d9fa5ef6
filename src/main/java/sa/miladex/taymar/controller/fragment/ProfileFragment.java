/*
 * Loads the user's profile with an access token, stores it in the app preferences and fills a
 * ProfileView from it. Taps inside ProfileView come back through onListInteraction and are passed
 * on to a listener held in a static field. The offers and requests entries become a fixed prefix
 * joined to the token, and everything else goes through unchanged. The settings icon in the app
 * bar sends the edit-profile key to the same listener.
 */
package sa.miladex.taymar.controller.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.ProfileResponse;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.MainAppBar;
import sa.miladex.taymar.view.ProfileView;

public class ProfileFragment extends BaseFragment<ProfileResponse> implements OnListInteractionListener<String> {
    public static final String TOKEN_OFFER = "tokenOffer";
    public static final String TOKEN_REQUESTS = "tokenRequests";
    private static final String ACCESS_TOKEN = "accessToken";

    /**
     * Static, so it is shared by all instances and keeps whichever listener was set last, also for
     * a fragment the system re-creates.
     */
    private static OnListInteractionListener<String> interactionListener;
    private static ProfileFragment instance = null;
    private ProfileView profileView;
    private FragmentTransaction transaction;
    private String accessToken;

    public static ProfileFragment newInstance(String accessToken, OnListInteractionListener<String> listener) {
        ProfileFragment fragment = new ProfileFragment();
        fragment.setInteractionListener(listener);
        fragment.setAccessToken(accessToken);
        // The arguments keep the token for a fragment that the system re-creates.
        Bundle arguments = new Bundle();
        arguments.putString(ACCESS_TOKEN, accessToken);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the token from setAccessToken is kept.
        if (getArguments() != null)
            accessToken = getArguments().getString(ACCESS_TOKEN);
    }

    public void setInteractionListener(OnListInteractionListener<String> interactionListener) {
        ProfileFragment.interactionListener = interactionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        profileView = new ProfileView(view, this);
        progressBar = view.findViewById(R.id.progress_bar);

        // Shown until a response arrives; onSuccess hides it, while errors and failures go to
        // BaseFragment's handlers.
        progressBar.setVisibility(View.VISIBLE);

        ApiInterface.getInstance().getUserProfile(accessToken, this);

        MainAppBar.getInstance().show().setTitle(getString(R.string.title_account)).showRightContainer().setRightIcon(R.drawable.settings).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings icon reports the fixed item EDIT_PROFILE_KEY to the shared listener.
                interactionListener.onListInteraction(EditProfileFragment.EDIT_PROFILE_KEY);
            }
        }).hideLeftContainer();
        // The shared stats text is hidden on this screen.
        Utilities.tvStats.setVisibility(View.GONE);

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onSuccess(ProfileResponse result) {

        progressBar.setVisibility(View.GONE);
        if (ApiInterface.getInstance().isSuccessful(result.getStatus())) {
            // Preferences are updated before the view, and only for a successful status; a failed
            // status shows the message and keeps the stored values.
            AppPreference.getInstance().updateUserFromProfileResponse(result);
            profileView.populate(result);

            if(Utilities.isValidString(result.getMessage())){
                Utilities.showMessage(getActivity(), result.getMessage());
            }

        } else {
            Utilities.showMessage(getActivity(), result.getMessage());
        }
    }

    @Override
    public void onListInteraction(String item) {
        // Example: with the token abc, the offers entry sends tokenOfferabc. item must not be
        // null, since equals is called on it.
        if (item.equals(ProfileView.OFFERS())) {
            interactionListener.onListInteraction(TOKEN_OFFER + accessToken);
        } else if (item.equals(ProfileView.REQUESTS())) {
            interactionListener.onListInteraction(TOKEN_REQUESTS + accessToken);
        } else {
            interactionListener.onListInteraction(item);
        }
    }

    /**
     * Sets the token that onCreateView sends; a fragment the system re-creates gets it from the
     * arguments instead.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
