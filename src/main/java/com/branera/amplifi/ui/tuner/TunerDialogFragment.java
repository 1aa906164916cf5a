package com.branera.amplifi.ui.tuner;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branera.amplifi.R;

/**
 * Shows the tuner over the current screen while the tuner is engaged on the amp. The content is a
 * child TunerFragment in dialog mode, which neither sets the title nor engages the tuner.
 */
public class TunerDialogFragment extends DialogFragment {

    public TunerDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tuner_dialog_fragment, container, false);
        // After a recreation the child fragment manager restores the tuner itself.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_tuner_dialog_container, TunerFragment.newInstance(true), TunerFragment.TAG_NAME)
                    .commit();
        }
        return view;
    }
}
