/*
 * Shows the privacy policy, parsed from an HTML string resource, in a text view with the Andalus
 * font. When built with isShowAppBar set, it also titles the shared app bar and gives it a back
 * arrow that calls the activity's onBackPressed; otherwise the app bar is left as it is.
 */
package sa.miladex.taymar.controller.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.adapter.FontAdapter;
import sa.miladex.taymar.view.CustomTextView;
import sa.miladex.taymar.view.MainAppBar;

public class PrivacyPolicyFragment extends BaseFragment {
    private CustomTextView tvContent;
    private boolean isShowAppBar;

    public static PrivacyPolicyFragment newInstance(boolean isShowAppBar) {
        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
        fragment.isShowAppBar = isShowAppBar;
        return fragment;
    }

    /**
     * The flag lives only in the field and not in the arguments, so an instance built by this
     * constructor leaves the app bar untouched.
     */
    public PrivacyPolicyFragment() {
        isShowAppBar = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        tvContent = view.findViewById(R.id.tvContent);
        FontAdapter.getInstance(Utilities.context).applyAndalusFont(tvContent);

        // This local view shadows the field, and what it holds is returned as the fragment's view.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // From API 24 the two-argument fromHtml with compact mode is used; older versions only
        // have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvContent.setText(Html.fromHtml(getString(R.string.mock_privacy), Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvContent.setText(Html.fromHtml(getString(R.string.mock_privacy)));
        }
        if (isShowAppBar) {

            MainAppBar.getInstance().setTitle(Utilities.context.getString(R.string.privacy_policy)).setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainAppBar.getInstance().getActivity().onBackPressed();
                }
            }).setLeftIcon(R.drawable.backarrowpurple).show();
        }

        return view;
    }

}
