/*
 * Records the subclass's analytics screen name each time the fragment resumes, but skips the first
 * resume after re-creation caused by a configuration change such as rotation. Whether a change was
 * under way is saved in the state bundle and read back in onCreate.
 */
package com.branera.amplifi.ui.base;

import android.os.Bundle;

import com.branera.amplifi.MainApplication;

import roboguice.fragment.RoboFragment;

public abstract class AnalyticsRoboFragment extends RoboFragment {

    private boolean isChangingConfiguration;
    private static final String IS_CHANGING_COFIGURATIONS = "IS_CHANGING_CONF";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // True only when the fragment is rebuilt from a bundle saved during a configuration
        // change; a fresh fragment or an ordinary restore gives false.
        isChangingConfiguration = savedInstanceState != null && savedInstanceState.getBoolean(IS_CHANGING_COFIGURATIONS, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isChangingConfiguration) {
            ((MainApplication) getActivity().getApplication()).recordScreenName(getAnalyticsScreenName());
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (getActivity().isChangingConfigurations()) {
            outState.putBoolean(IS_CHANGING_COFIGURATIONS, true);
        } else {
            outState.putBoolean(IS_CHANGING_COFIGURATIONS, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause so any later resume of the same instance is recorded again.
        isChangingConfiguration = false;
    }

    protected abstract String getAnalyticsScreenName();
}
