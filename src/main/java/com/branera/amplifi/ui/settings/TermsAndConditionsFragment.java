/*
 * Shows the bundled terms-and-conditions HTML asset in a WebView on a black background, optionally
 * setting the action bar title. newInstance puts the title choice in the arguments bundle, and
 * onCreate reads it back.
 */
package com.branera.amplifi.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.branera.amplifi.R;

public class TermsAndConditionsFragment extends Fragment {

    public static final String EXTRA_SET_TITLE = "setTitle";
    private boolean setTitle = false;

    /**
     * The flag goes in the arguments, which the framework keeps when it re-creates the fragment,
     * while plain fields are lost.
     */
    public static TermsAndConditionsFragment newInstance(boolean setTitle) {
        Bundle b = new Bundle();
        b.putBoolean(EXTRA_SET_TITLE, setTitle);
        TermsAndConditionsFragment f = new TermsAndConditionsFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for an instance built with the bare constructor, so this line
        // throws unless newInstance was used.
        setTitle = getArguments().getBoolean(EXTRA_SET_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.terms_and_conditions_fragment, null);
        WebView webView = (WebView) v.findViewById(R.id.wv_terms);
        webView.setBackgroundColor(getResources().getColor(R.color.black));
        // The default encoding applies only when the page does not declare its own charset.
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadUrl("file:///android_asset/termsAndConditions.html");
        if (setTitle) {
            Activity a = getActivity();
            // Runs only when newInstance was given true.
            a.getActionBar().setTitle(R.string.title_t_and_c);
        }
        return v;
    }
}
