/*
 * Base for fragments that call the network API: it links the progress bar and error text view from
 * the subclass's layout and acts as a NetworkCallback that hides the progress bar on every outcome
 * and shows messages. Subclasses must assign view before calling onCreateView, because every
 * lookup here reads from it.
 */
package sa.miladex.taymar.controller.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import sa.miladex.taymar.Logger;
import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.view.CustomTextView;
import sa.miladex.taymar.view.MainAppBar;

public class BaseFragment<T> extends Fragment implements ApiInterface.NetworkCallback<T> {



    protected Activity activity;
    protected ProgressBar progressBar;
    protected CustomTextView tvError;
    protected View view;

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        if (Utilities.tvStats!=null)
            Utilities.tvStats.setVisibility(View.GONE);
        // Publishes this fragment and its error view through static Utilities fields, which later
        // fragments overwrite.
        Utilities.currentShownFragment = this;
        try {
            progressBar = view.findViewById(R.id.progress_bar);
        } catch (NullPointerException npe){
            Logger.i(getClass().getSimpleName(), npe.getMessage());
        }
        activity = MainAppBar.getInstance().getActivity();
        tvError = view.findViewById(R.id.tvError);
        Utilities.tvError = tvError;
        return view;
    }

    @Override
    public void onSuccess(T result) {
        if (progressBar!=null)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(String message) {
        if (progressBar!=null)
            progressBar.setVisibility(View.GONE);

        // Server error text is shown as is; onFailure instead shows a fixed cannot-connect string,
        // and only when the app bar holds an activity.
        Utilities.showMessage(MainAppBar.getInstance().getActivity(), message);
    }

    @Override
    public void onFailure(Throwable t) {
        if (progressBar!=null)
            progressBar.setVisibility(View.GONE);

        if (MainAppBar.getInstance().getActivity()!=null)
            Utilities.showMessage(MainAppBar.getInstance().getActivity(), MainAppBar.getInstance().getActivity().getString(R.string.cant_connect_server));
    }
}
