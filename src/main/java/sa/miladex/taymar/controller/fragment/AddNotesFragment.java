/*
 * Edits the note attached to a favorite: the favorite id and its current note arrive as arguments,
 * the note field is prefilled, and submitting sends the trimmed text through ApiInterface.addNote
 * with this fragment as callback. While the request runs, the field and button are disabled. Each
 * of the three outcomes (success, error and failure) calls its BaseFragment handler and then
 * enables the form again. Success also shows any message and notifies the optional
 * OnAddFinishListener, set through the chained setListener.
 */
package sa.miladex.taymar.controller.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.adapter.FontAdapter;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.CustomButton;
import sa.miladex.taymar.view.CustomEditText;
import sa.miladex.taymar.view.MainAppBar;

public class AddNotesFragment extends BaseFragment<GeneralResponse> {

    /**
     * Read from the arguments in onCreate; it stays 0 when no arguments were set.
     */
    private long favoriteId;
    private String favoriteNote;
    private OnAddFinishListener listener;
    private CustomButton btnAdd;
    private CustomEditText etNote;

    public AddNotesFragment() {
    }

    public static AddNotesFragment newInstance(long favId, String favoriteNote) {
        AddNotesFragment fragment = new AddNotesFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate.
        args.putLong("RequestFavoriteID", favId);
        args.putString("FavoriteNote", favoriteNote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            favoriteId= getArguments().getLong("RequestFavoriteID");
            // Falls back to an empty string when the note key is missing.
            favoriteNote= getArguments().getString("FavoriteNote","");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_add_notes, container, false);

        MainAppBar.getInstance()
                .show()
                .setTitle(getString(R.string.notes))
                .hideRightContainer()
                .showLeftContainer()
                .setLeftIcon(R.drawable.backarrowpurple)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().onBackPressed();
                    }
                });

        btnAdd = view.findViewById(R.id.btnAdd);
        etNote = view.findViewById(R.id.etNote);
        FontAdapter.getInstance(getActivity()).applyAndalusFont(btnAdd,etNote);

        // A null or invalid note leaves the field empty instead of prefilled.
        etNote.setText(Utilities.isValidString(favoriteNote) ? favoriteNote:"");
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes a whitespace-only note count as empty, so it turns the hint red
                // instead of being sent.
                addNote(etNote.getText().toString().trim());
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void addNote(String note) {
        if (!Utilities.isValidString(note)) {
            // An empty note sends nothing; only the hint color changes.
            etNote.setHintTextColor(Color.RED);
        } else {
            // Input and button stay disabled while the request runs, so the note cannot be
            // submitted twice; its answer enables them again.
            etNote.setEnabled(false);
            btnAdd.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            ApiInterface.getInstance().addNote(AppPreference.getInstance().getSavedUser(), favoriteId,
                   note,this);
        }
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onSuccess(GeneralResponse result) {
        super.onSuccess(result);
        // Every outcome enables the form again, so it never stays locked after a response.
        enableInput();
        if (Utilities.isValidString(result.getMessage()))
            Utilities.showMessage(getActivity(), result.getMessage());
        // Called for any response delivered to onSuccess; the result status is not checked here.
        if (listener != null)
            listener.OnAddFinish();
    }

    @Override
    public void onError(String message) {
        super.onError(message);
        // Re-enables the form after the base error handling runs.
        enableInput();
    }

    @Override
    public void onFailure(Throwable t) {
        super.onFailure(t);
        // Re-enables the form after the base failure handling runs.
        enableInput();
    }

    private void enableInput() {
        etNote.setEnabled(true);
        btnAdd.setEnabled(true);
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public AddNotesFragment setListener(OnAddFinishListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Callback that runs after a note request reaches onSuccess.
     */
    public interface OnAddFinishListener {
        void OnAddFinish();
    }
}
