package com.branera.amplifi.ui.custom;

import android.os.Bundle;

import roboguice.fragment.RoboDialogFragment;

/**
 * Dialog fragment that fills the screen and has no title. Its fields are injected by RoboGuice;
 * subclasses supply the content in onCreateView.
 */
public abstract class FullscreenDialogFragment extends RoboDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_NoActionBar_Fullscreen);
    }
}
