package sa.miladex.taymar.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sa.miladex.taymar.R;
import sa.miladex.taymar.controller.activity.MainActivity;
import sa.miladex.taymar.controller.adapter.FontAdapter;
import sa.miladex.taymar.view.CustomButton;
import sa.miladex.taymar.view.CustomTextView;
import sa.miladex.taymar.view.MainAppBar;

/**
 * Asks the user to register or to log in. Button presses are passed to the
 * {@link OnActionPressedListener} if one is set, otherwise to {@link MainActivity}.
 * Use the {@link RequestLoginFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RequestLoginFragment extends BaseFragment {

    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * View ids passed to OnActionPressedListener.onActionPressed.
     */
    public static final int REGISTER = R.id.btnRegister;
    public static final int LOGIN = R.id.tvHaveAccount;

    private String mParam1;
    private String mParam2;

    private OnActionPressedListener mListener;

    public RequestLoginFragment() {
        // Required empty public constructor
    }

    /**
     * Returns this for chaining. onDetach clears the listener, so it has to be set again after
     * reattaching, or presses go to MainActivity.
     */
    public RequestLoginFragment setOnActionPressedListener(OnActionPressedListener listener) {
        this.mListener = listener;
        return this;
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RequestLogin.
     */
    public static RequestLoginFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments Bundle so they survive the fragment being
        // recreated.
        RequestLoginFragment fragment = new RequestLoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor, and both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_request_login, container, false);
        CustomButton btnRegister = view.findViewById(R.id.btnRegister);
        CustomTextView tvMessage = view.findViewById(R.id.tvMessage);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonPressed(R.id.btnRegister);
            }
        });

        CustomTextView tvHaveAccount = view.findViewById(R.id.tvHaveAccount);
        CustomTextView tvClickHere = view.findViewById(R.id.tvClickHere);

        tvHaveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonPressed(R.id.tvHaveAccount);
            }
        });


        // "Click here" reports the same LOGIN id as tvHaveAccount.
        tvClickHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonPressed(R.id.tvHaveAccount);
            }
        });


        //change font
        FontAdapter.getInstance(MainAppBar.getInstance().getActivity().getApplicationContext()).applyAndalusFont(btnRegister, tvMessage, tvHaveAccount, tvClickHere);

        //toolbar setup
        MainAppBar.getInstance().setTitle(getString(R.string.the_register)).hideRightContainer().hideLeftContainer().show();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Without a listener, the MainAppBar activity must be a MainActivity, or the cast throws
     * ClassCastException.
     */
    public void onButtonPressed(int id) {
        if (mListener != null) {
            mListener.onActionPressed(id);
        } else {
            ((MainActivity) MainAppBar.getInstance().getActivity()).onActionPressed(id);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener avoids calling into a host this fragment is no longer attached to.
        mListener = null;
    }

    /**
     * Receives the id of the pressed control ({@link #REGISTER} or {@link #LOGIN}).
     */
    public interface OnActionPressedListener {
        void onActionPressed(int id);
    }
}
