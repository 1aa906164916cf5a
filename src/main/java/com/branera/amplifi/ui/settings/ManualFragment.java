package com.branera.amplifi.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.branera.amplifi.R;

/**
 * Shows the user manual bundled in the app assets.
 */
public class ManualFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same page layout as the terms and conditions: a single WebView.
        View v = inflater.inflate(R.layout.terms_and_conditions_fragment, null);
        WebView webView = (WebView) v.findViewById(R.id.wv_terms);
        webView.setBackgroundColor(getResources().getColor(R.color.black));
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadUrl("file:///android_asset/manual.html");
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs every time the view is created, so the title is set again when the user comes
        // back to this screen.
        getActivity().setTitle(R.string.title_manual);
    }
}
