package com.branera.amplifi.ui.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.branera.amplifi.R;
import com.branera.amplifi.cloud.InvalidApiKeyErrorEvent;
import com.branera.amplifi.helpers.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Base activity that tells the user to update the app when the cloud server rejects its API key.
 * Subclasses subscribe to InvalidApiKeyErrorEvent themselves and call
 * {@link #onInvalidApiKeyErrorEvent(InvalidApiKeyErrorEvent)}.
 */
public abstract class UpdateAwareActivity extends BaseActivity {

    /**
     * Kept so repeated events show one dialog instead of a stack.
     */
    private AlertDialog updateDialog;

    /**
     * Shows a dialog saying the app must be updated, with a button that opens the app's store page.
     */
    public void onInvalidApiKeyErrorEvent(InvalidApiKeyErrorEvent e) {
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialog);
        builder.setTitle(R.string.update_required_title);
        builder.setMessage(R.string.update_required_message);
        builder.setPositiveButton(R.string.update_required_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openStorePage();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        updateDialog = builder.create();
        Utils.styleAlertDialog(updateDialog, this);
        if (!isFinishing()) {
            updateDialog.show();
        }
    }

    private void openStorePage() {
        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        if (storeIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(storeIntent);
        } else {
            Crouton.makeText(this, R.string.update_store_unavailable, Style.ALERT).show();
        }
    }
}
