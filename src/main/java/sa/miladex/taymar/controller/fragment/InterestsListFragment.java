/*
 * Shows the signed-in user's interests as a vertical list fetched from the server, or only an add
 * button when none come back. onCreateView inflates the layout, wires the list and the button,
 * sets up the shared app bar and then starts the request. The reply arrives in onSuccess, which
 * switches between the list and the button. The add button and the app bar's right text both send
 * OPEN_ADD_INTEREST to the listener, and the listener decides what opens next.
 */
package sa.miladex.taymar.controller.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.adapter.FontAdapter;
import sa.miladex.taymar.controller.adapter.InterestsRecyclerAdapter;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.interest.Interest;
import sa.miladex.taymar.model.interest.InterestsResponse;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.CustomButton;
import sa.miladex.taymar.view.MainAppBar;

public class InterestsListFragment extends BaseFragment<InterestsResponse> implements View.OnClickListener {
    private RecyclerView list;
    private LinearLayoutManager linearLayoutManager;
    private InterestsRecyclerAdapter adapter;
    /**
     * Holds the data of the latest successful reply; each onSuccess replaces it.
     */
    private List<Interest> interests;
    private OnListInteractionListener listInteractionListener;
    /**
     * Action string passed to the listener by onClick, so receivers can tell an add request apart
     * from other interactions.
     */
    public static final String OPEN_ADD_INTEREST = "openAddInterest";
    private CustomButton btnAdd;

    public InterestsListFragment() {
        // Required empty public constructor
    }

    /**
     * The listener is kept only in a field, not in the arguments bundle; onCreateView falls back to
     * the activity's.
     */
    public static InterestsListFragment newInstance(OnListInteractionListener listInteractionListener) {
        return new InterestsListFragment().setListInteractionListener(listInteractionListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_interests_list, container, false);

        // A fragment that the system re-created has no listener set, so it takes its activity's.
        if (listInteractionListener == null && getActivity() instanceof OnListInteractionListener)
            listInteractionListener = (OnListInteractionListener) getActivity();
        list = view.findViewById(R.id.list);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(linearLayoutManager);
        btnAdd = view.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(this);
        FontAdapter.getInstance(getActivity().getApplicationContext()).applyAndalusFont(btnAdd);

        // The app bar is one shared instance, so each setting here overrides whatever an earlier
        // screen left on it. Its right text uses this fragment as click listener, the same handler
        // as btnAdd.
        MainAppBar.getInstance().show().setRightText(getString(R.string.add)).setTitle(getString(R.string.interest_list)).setRightClickListener(this).setLeftIcon(R.drawable.backarrowpurple)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainAppBar.getInstance().getActivity().onBackPressed();
                    }
                });

        // Runs after `view` has been inflated and assigned above. getInterests comes after it
        // because it uses progressBar, which this class never assigns itself.
        View currentView = super.onCreateView(inflater, container, savedInstanceState);
        getInterests();
        return currentView;
    }

    private void getInterests() {
        progressBar.setVisibility(View.VISIBLE);
        // This fragment is the callback, so the reply lands in onSuccess, onError or onFailure
        // below.
        ApiInterface.getInstance().getInterestsList(AppPreference.getInstance().getSavedUser(), this);
    }

    @Override
    public void onSuccess(InterestsResponse result) {
        super.onSuccess(result);
        interests = result.getData();
        // A list that Utilities.isValidList accepts shows the rows and hides btnAdd. Anything else
        // shows only the button, so the user can add a first interest.
        if (Utilities.isValidList(interests)) {
            list.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.GONE);
            // A new adapter is built on each reply and gets the same listener, so row interactions
            // reach the same receiver as the add button.
            adapter = new InterestsRecyclerAdapter(getActivity(), interests, listInteractionListener);
            list.setAdapter(adapter);
        } else {
            list.setVisibility(View.GONE);
            btnAdd.setVisibility(View.VISIBLE);
        }
        // The server message is shown whichever branch was taken above.
        if (Utilities.isValidString(result.getMessage())) {
            Utilities.showMessage(getActivity(), result.getMessage());
        }
    }

    @Override
    public void onError(String message) {
        super.onError(message);
    }

    @Override
    public void onFailure(Throwable t) {
        super.onFailure(t);

    }


    @Override
    public void onClick(View view) {
        // The clicked view is not checked, so btnAdd and the app bar's right text both have the
        // same effect.
        listInteractionListener.onListInteraction(OPEN_ADD_INTEREST);
    }


    /**
     * Returns this so newInstance can create, configure and return the fragment in one expression.
     */
    public InterestsListFragment setListInteractionListener(OnListInteractionListener<Interest> listInteractionListener) {
        this.listInteractionListener = listInteractionListener;
        return this;
    }
}
