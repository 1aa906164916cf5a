/*
 * Builds an alert dialog with one message and two buttons. The OK button only closes the dialog.
 * The sign-in button calls the host activity's onSignInDialogClick and then dismisses the dialog,
 * so the host must implement MessageWithLoginDialogDelegate.
 */
package com.branera.amplifi.ui.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.branera.amplifi.R;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.ui.music.interfaces.MessageWithLoginDialogDelegate;

public class MessageWithLoginDialog extends DialogFragment {

	MessageWithLoginDialogDelegate delegate;

	public static MessageWithLoginDialog newInstance() {
		return new MessageWithLoginDialog();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Checks the delegate at attach time, so a host that lacks it fails before the sign-in
		// button can be pressed.
		if (activity instanceof MessageWithLoginDialogDelegate) {
			delegate = (MessageWithLoginDialogDelegate) activity;
		} else {
			throw new IllegalStateException("Activity which shows this dialog should implements MessageWithLoginDialogDelegate");
		}
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialog);

		builder.setMessage(R.string.message_with_login_text_message);

		// The negative slot holds OK, so OK only closes the dialog and does nothing more.
		builder.setNegativeButton(R.string.message_with_login_ok_label, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.message_with_login_sign_in_button_label, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The delegate is told before the fragment dismisses itself.
				delegate.onSignInDialogClick();
				MessageWithLoginDialog.this.dismiss();
			}
		});

		// Create the AlertDialog object and return it
		AlertDialog dialog = builder.create();
		// Styling is applied to the dialog that was created, before it is returned.
		Utils.styleAlertDialog(dialog, getActivity());

		return dialog;
	}
}
