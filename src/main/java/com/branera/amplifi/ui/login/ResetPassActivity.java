/*
 * Asks for a username and email and sends a password reset through ResetPasswordLoader. Each tap
 * restarts the loader with those values in a Bundle, hides the button and shows a progress bar
 * until the result arrives. On success the activity closes; on failure the button comes back and
 * the error description appears as an alert. At startup initLoader is called with no arguments,
 * which builds an argument-less loader or reattaches to one that is already running.
 */
package com.branera.amplifi.ui.login;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.branera.amplifi.MainApplication;
import com.branera.amplifi.R;
import com.branera.amplifi.cloud.InvalidApiKeyErrorEvent;
import com.branera.amplifi.cloud.user.ResetPasswordFailureEvent;
import com.branera.amplifi.cloud.user.ResetPasswordResponseEvent;
import com.branera.amplifi.cloud.user.ResetPasswordSuccessEvent;
import com.branera.amplifi.loaders.ResetPasswordLoader;
import com.branera.amplifi.ui.base.UpdateAwareActivity;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import roboguice.inject.InjectView;

public class ResetPassActivity extends UpdateAwareActivity {

    public static final String TAG = ResetPassActivity.class.getSimpleName();
    /**
     * Bundle keys shared by the click handler, which writes them, and onCreateLoader, which reads
     * them.
     */
    public static final String ARGS_USERNAME = "username";
    public static final String ARGS_EMAIL = "email";
    /**
     * One ID for every request, so each restart replaces the earlier loader.
     */
    public static final int LOADER_ID = 1;

    /**
     * RoboGuice fills these views once setContentView has run, so they can be used only after that
     * point in onCreate.
     */
    @InjectView(R.id.et_username)
    EditText userNameEditText;

    @InjectView(R.id.et_email)
    EditText emailEditText;

    @InjectView(R.id.b_reset)
    Button resetPasswordButton;

    @InjectView(R.id.pb_waiting)
    ProgressBar waitingProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //lock for phones only
        if (!MainApplication.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // requestFeature must come before setContentView; Android throws if a window feature is
        // requested after content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reset_pass_activity);

        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is hidden while a request is in flight, which keeps it from being
                // tapped again.
                resetPasswordButton.setVisibility(View.INVISIBLE);
                waitingProgressBar.setVisibility(View.VISIBLE);

                String username = userNameEditText.getText().toString();
                String email = emailEditText.getText().toString();
                Bundle args = new Bundle();
                args.putString(ARGS_USERNAME, username);
                args.putString(ARGS_EMAIL, email);
                // restartLoader makes onCreateLoader build a loader with these arguments;
                // initLoader would reuse an existing loader and ignore them.
                getSupportLoaderManager().restartLoader(LOADER_ID,
                        args,
                        resetPasswordResponseEventLoaderCallbacks);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the soft keyboard so the result and any alert stay visible.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // With null args onCreateLoader takes its no-argument branch. After a configuration
        // change, this reattaches to the loader a tap already started, so its result is still
        // delivered.
        getSupportLoaderManager().initLoader(LOADER_ID,
                null,
                resetPasswordResponseEventLoaderCallbacks);
    }

    private LoaderManager.LoaderCallbacks<ResetPasswordResponseEvent> resetPasswordResponseEventLoaderCallbacks = new LoaderManager.LoaderCallbacks<ResetPasswordResponseEvent>() {
        @Override
        public Loader<ResetPasswordResponseEvent> onCreateLoader(int i, Bundle bundle) {
            // bundle is null only when the call comes from initLoader in onCreate; taps always
            // pass arguments.
            Loader<ResetPasswordResponseEvent> loader =
                    bundle != null ? new ResetPasswordLoader(ResetPassActivity.this,
                            bundle.getString(ARGS_USERNAME),
                            bundle.getString(ARGS_EMAIL)) : new ResetPasswordLoader(ResetPassActivity.this);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<ResetPasswordResponseEvent> resetPasswordEventLoader, ResetPasswordResponseEvent resetPasswordResponseEvent) {

            // A null result or any other event type matches neither branch, so the progress bar
            // stays shown.
            if (resetPasswordResponseEvent instanceof ResetPasswordSuccessEvent) {
                Log.d(TAG, "ResetPasswordSuccessEvent");

                // Display the Reset Password button and hide the progress
                resetPasswordButton.setVisibility(View.VISIBLE);
                waitingProgressBar.setVisibility(View.INVISIBLE);
                // On success the screen closes; no message is shown.
                ResetPassActivity.this.finish();
            } else if (resetPasswordResponseEvent instanceof ResetPasswordFailureEvent) {
                Log.d(TAG, "ResetPasswordFailureEvent");

                // Display the Reset Password button and hide the progress
                resetPasswordButton.setVisibility(View.VISIBLE);
                waitingProgressBar.setVisibility(View.INVISIBLE);

                // The server's error description is shown as an alert Crouton.
                Crouton.makeText(ResetPassActivity.this, resetPasswordResponseEvent.getErrorDescription(), Style.ALERT).show();
            }

        }

        @Override
        public void onLoaderReset(Loader<ResetPasswordResponseEvent> resetPasswordEventLoader) {
        }
    };

    @Override
    @Subscribe
    public void onInvalidApiKeyErrorEvent(InvalidApiKeyErrorEvent invalidApiKeyErrorEvent) {
        // Declared again with @Subscribe because Otto looks for subscriber methods only on the
        // registered object's own class.
        super.onInvalidApiKeyErrorEvent(invalidApiKeyErrorEvent);
    }
}
