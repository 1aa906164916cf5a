/*
 * Collects a username, two password entries, an email and a promotional-email opt-in, and creates
 * a user account through a CreateUserLoader. A click on the create button checks that both
 * passwords match, swaps the button for a progress bar and restarts the loader with the fields
 * packed in a Bundle. The loader callbacks build the loader from that Bundle and, once a result
 * arrives, restore the button and either close the screen on success or show the error description
 * in an alert on failure. The same loader id is initialised in onCreate without arguments, so an
 * existing request is reattached when the activity is recreated.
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
import com.branera.amplifi.cloud.user.CreateUserFailureEvent;
import com.branera.amplifi.cloud.user.CreateUserResponseEvent;
import com.branera.amplifi.cloud.user.CreateUserSuccessEvent;
import com.branera.amplifi.loaders.CreateUserLoader;
import com.branera.amplifi.ui.base.UpdateAwareActivity;
import com.branera.amplifi.ui.custom.CustomCheckBox;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import roboguice.inject.InjectView;

public class CreateAccountActivity extends UpdateAwareActivity {

    private static final String TAG = CreateAccountActivity.class.getSimpleName();

    /**
     * The initLoader call in onCreate and the restartLoader call in the click handler share this
     * id, so both refer to the same request.
     */
    public static final int LOADER_ID = 1;

    /**
     * These keys are written by the click handler and read back in onCreateLoader, so both sides
     * must use the same names.
     */
    public static final String ARGS_USERNAME = "username";
    public static final String ARGS_PASSWORD = "password";
    public static final String ARGS_EMAIL = "email";
    public static final String ARGS_OPT_INFO = "optInfo";

    @InjectView(R.id.et_username)
    EditText userNameEditText;

    @InjectView(R.id.et_password)
    EditText passwordEditText;

    @InjectView(R.id.et_password2)
    EditText password2EditText;

    @InjectView(R.id.et_email)
    EditText emailEditText;

    @InjectView(R.id.b_create_account)
    Button createAccountButton;

    @InjectView(R.id.pb_waiting)
    ProgressBar waitingProgressBar;

    @InjectView(R.id.cb_promo_emails)
    CustomCheckBox optInfoCheckBox;

    /**
     * Builds the account-creation loader and reacts to its result; a result that is neither a
     * success nor a failure event changes nothing, so the progress bar stays visible.
     */
    private LoaderManager.LoaderCallbacks<CreateUserResponseEvent> createUserResponseEventLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<CreateUserResponseEvent>() {

        @Override
        public Loader<CreateUserResponseEvent> onCreateLoader(int id, Bundle args) {
            // args is null when the loader is created through initLoader in onCreate, and holds
            // the form fields when it comes through restartLoader.
            if (args != null) {
                return new CreateUserLoader(
                        CreateAccountActivity.this,
                        args.getString(ARGS_USERNAME),
                        args.getString(ARGS_PASSWORD),
                        args.getString(ARGS_EMAIL),
                        args.getBoolean(ARGS_OPT_INFO));
            } else {
                return new CreateUserLoader(CreateAccountActivity.this);
            }
        }

        @Override
        public void onLoadFinished(Loader<CreateUserResponseEvent> loader, CreateUserResponseEvent response) {
            if (response instanceof CreateUserSuccessEvent) {
                Log.d(TAG, "CreateUserSuccess");

                createAccountButton.setVisibility(View.VISIBLE);
                waitingProgressBar.setVisibility(View.INVISIBLE);

                // Closing the activity after success returns to the screen that started it.
                finish();
            } else if (response instanceof CreateUserFailureEvent) {
                Log.d(TAG, "CreateUserFailureEvent");

                createAccountButton.setVisibility(View.VISIBLE);
                waitingProgressBar.setVisibility(View.INVISIBLE);
                Crouton.makeText(CreateAccountActivity.this, response.getErrorDescription(), Style.ALERT).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<CreateUserResponseEvent> loader) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait, while tablets keep the orientation chosen by the system.
        if(!MainApplication.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Android requires requestFeature to run before setContentView, otherwise it throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The injected view fields can only be used once the layout is set, so the listener setup
        // below depends on this order.
        setContentView(R.layout.create_account_activity);

        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = userNameEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                String password2 = password2EditText.getText().toString();
                String email = emailEditText.getText().toString();
                boolean optInfo = optInfoCheckBox.isChecked();

                // Matching of the two password entries is the only check made here; for example
                // "abc" and "abc " differ, so no request is sent and an info alert is shown
                // instead.
                if (password.equals(password2)) {
                    createAccountButton.setVisibility(View.INVISIBLE);
                    waitingProgressBar.setVisibility(View.VISIBLE);

                    Bundle createUserBundle = new Bundle();
                    createUserBundle.putString(ARGS_USERNAME, username);
                    createUserBundle.putString(ARGS_PASSWORD, password);
                    createUserBundle.putString(ARGS_EMAIL, email);
                    createUserBundle.putBoolean(ARGS_OPT_INFO, optInfo);

                    // restartLoader drops any earlier request under this id and starts a new one
                    // with these arguments.
                    getSupportLoaderManager().restartLoader(LOADER_ID,
                            createUserBundle,
                            createUserResponseEventLoaderCallbacks);

                } else {
                    Crouton.makeText(CreateAccountActivity.this, getString(R.string.passwords_do_not_match), Style.INFO).show();
                }
                // The keyboard is hidden in both branches, whether or not a request was sent.
                InputMethodManager imm = (InputMethodManager) CreateAccountActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // With null arguments this either creates an idle loader or reattaches to the loader that
        // already exists for this id.
        getSupportLoaderManager().initLoader(LOADER_ID, null, createUserResponseEventLoaderCallbacks);
    }

    @Subscribe
    @Override
    public void onInvalidApiKeyErrorEvent(InvalidApiKeyErrorEvent apiKeyError) {
        super.onInvalidApiKeyErrorEvent(apiKeyError);
    }
}
