/*
 * Dialog for typing a delay tempo by hand. When OK is pressed, the text is parsed as a float and
 * clamped to the same 30–240 range that tap tempo uses. The clamped value is shown in the field
 * and then passed to the SlidersFragment in the editor container. Text that does not parse shows
 * an alert message instead.
 */
package com.branera.amplifi.ui.editor.slider;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.branera.amplifi.R;
import com.branera.amplifi.helpers.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class DelayTempoDialogFragment extends DialogFragment {

    /**
     * Taken from BPMButton so that typed and tapped tempos share one range.
     */
    private static final float DELAY_MAX = BPMButton.MAX_TEMPO;
    private static final float DELAY_MIN = BPMButton.MIN_TEMPO;

    public interface DelayActionListener {
        public void onDelaySet(float newDelay);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.alertDialog);
        View dialogView = View.inflate(getActivity(),
                R.layout.tempo_dialog_layout, null);
        builder.setView(dialogView);
        builder.setTitle(R.string.new_delay_value);
        final EditText tempoEditText = (EditText) dialogView.findViewById(R.id.et_tempo);
        // Puts the caret after any text the layout already holds.
        tempoEditText.setSelection(tempoEditText.getText().length());
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed first; empty or non-numeric text makes Float.valueOf
                        // throw NumberFormatException, which is handled below.
                        String delayString = tempoEditText.getText().toString().trim();
                        try {
                            Float delayValue = Float.valueOf(delayString);

                            // Out-of-range input is replaced by the bound and written back to the
                            // field; 10 becomes 30.0 and 500 becomes 240.0.
                            if (delayValue < DELAY_MIN) {
                                delayValue = DELAY_MIN;
                                tempoEditText.setText(String.valueOf(delayValue));
                            } else if (delayValue > DELAY_MAX) {
                                delayValue = DELAY_MAX;
                                tempoEditText.setText(String.valueOf(delayValue));
                            }
                            // The value is sent only if the fragment currently in the editor
                            // container is a SlidersFragment; otherwise it goes nowhere.
                            Fragment fragment = getFragmentManager().findFragmentById(R.id.fl_editor_container);
                            if (fragment instanceof SlidersFragment) {
                                ((SlidersFragment)fragment).onDelaySet(delayValue);
                            }
                            dismiss();
                        } catch (NumberFormatException ex) {
                            Crouton.makeText(getActivity(), "Invalid delay value!", Style.ALERT).show();
                        }
                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dismiss();
                    }
                });
        final AlertDialog dialog = builder.create();

        Utils.styleAlertDialog(dialog, getActivity());
        // When the field gets focus, the dialog window is asked to keep the soft keyboard shown.
        tempoEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        return dialog;
    }
}
