/*
 * About screen that shows the app version under a label and opens the terms page through the
 * hosting drawer activity, which is captured when the fragment attaches.
 */
package com.branera.amplifi.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branera.amplifi.R;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.ui.drawer.DrawerActivityInterface;

public class AboutFragment extends Fragment {

    private DrawerActivityInterface drawerActivityInterface;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement DrawerActivityInterface; any other activity makes this cast
        // throw ClassCastException.
        drawerActivityInterface = (DrawerActivityInterface) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied.
        View root = inflater.inflate(R.layout.about_amplifi_fragment, null);

        TextView versionTV = (TextView) root.findViewById(R.id.version);
        // The text is the localized label, a colon and a space, then the name returned by
        // Utils.getVersionName.
        versionTV.setText(getString(R.string.about_version) + ": " + Utils.getVersionName(getActivity()));

        root.findViewById(R.id.terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerActivityInterface.changeFragment(TermsAndConditionsFragment.newInstance(true), false);
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.title_about);
    }
}
