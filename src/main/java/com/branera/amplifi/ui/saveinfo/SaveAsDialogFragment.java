/*
 * Builds an alert dialog holding a single-line text field for a tone name. Save trims the text and
 * passes a non-empty name to onSaveClicked on the target fragment, or shows an alert Crouton when
 * it is empty; Cancel only dismisses. The caller must set a target fragment that implements
 * SaveActionDialogListener before the user presses Save.
 */
package com.branera.amplifi.ui.saveinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;

import com.branera.amplifi.R;
import com.branera.amplifi.helpers.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Asks for the name of a new tone and hands it to the target fragment, which must implement
 * SaveActionDialogListener.
 */
public class SaveAsDialogFragment extends DialogFragment {

    public interface SaveActionDialogListener {
        void onSaveClicked(String newToneName);
    }

    public SaveAsDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialog);
        builder.setTitle(R.string.save_as_dialog_title);

        // Final so the Save listener can read the field's text when it is clicked.
        final EditText toneNameEditText = new EditText(getActivity());
        toneNameEditText.setHint(R.string.save_as_dialog_hint);
        toneNameEditText.setSingleLine(true);
        toneNameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        builder.setPositiveButton(R.string.save_as_dialog_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimming makes a name of only spaces count as empty, so "  " becomes "" and is
                // rejected.
                String newToneName = toneNameEditText.getText().toString().trim();
                // An empty name saves nothing; the dialog still closes.
                if (newToneName.isEmpty()) {
                    Crouton.makeText(getActivity(), R.string.validation_empty_title, Style.ALERT).show();
                } else {
                    ((SaveActionDialogListener) getTargetFragment()).onSaveClicked(newToneName);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // Converts 20 dp to pixels. At a density of 2.0 this gives 40, so the field gets 40 px on
        // the left and right, 20 px on top and none below.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        // Uses the dialog's setView overload with spacing, so the padding is applied around the
        // field.
        dialog.setView(toneNameEditText, padding, padding / 2, padding, 0);
        Utils.styleAlertDialog(dialog, getActivity());
        return dialog;
    }
}
