/*
 * Signs a user in, or skips straight to the main screen when the stored user data already has a
 * token and is not anonymous. Otherwise it builds the login form: the login button and the
 * keyboard's done action share one handler that saves the last username, hides the button behind a
 * progress bar and restarts a LoginUserLoader with the credentials. The loader callbacks then open
 * the main screen on success or show the error text on failure. Other buttons open password reset,
 * the privacy policy screen, or continue as an anonymous user, and a staging flag adds a server
 * picker that stores the chosen endpoint.
 */
package com.branera.amplifi.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.branera.amplifi.Config;
import com.branera.amplifi.MainApplication;
import com.branera.amplifi.R;
import com.branera.amplifi.cloud.InvalidApiKeyErrorEvent;
import com.branera.amplifi.cloud.login.LoginFailureEvent;
import com.branera.amplifi.cloud.login.LoginResponseEvent;
import com.branera.amplifi.cloud.login.LoginSuccessEvent;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.UserData;
import com.branera.amplifi.loaders.LoginUserLoader;
import com.branera.amplifi.ui.MainActivityEx;
import com.branera.amplifi.ui.base.UpdateAwareActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class LoginActivity extends UpdateAwareActivity {

    /**
     * The initLoader call in onCreate and the restartLoader call in handleLoginButtonAction share
     * this id, so both refer to one request.
     */
    public final static int LOGIN_LOADER_ID = 1;

    /**
     * These Bundle keys are written in handleLoginButtonAction and read back in onCreateLoader.
     */
    public static final String ARGS_USERNAME = "username";
    public static final String ARGS_PASSWORD = "password";

    @InjectView(R.id.et_username)
    EditText usernameEditText;

    @InjectView(R.id.et_password)
    EditText passwordEditText;

    @InjectView(R.id.forgot_pass)
    Button forgetPasswordButton;

    @InjectView(R.id.b_login)
    Button loginButton;

    @InjectView(R.id.b_create_account)
    FrameLayout createAccountButton;

    @InjectView(R.id.b_skip_login)
    FrameLayout skipLoginButton;

    @InjectView(R.id.pb_waiting)
    ProgressBar waitingProgressBar;

    @InjectView(R.id.tv_error_description)
    TextView errorDescriptionTextView;

    private LoaderManager.LoaderCallbacks<LoginResponseEvent> loginResponseEventLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<LoginResponseEvent>() {

        @Override
        public Loader<LoginResponseEvent> onCreateLoader(int id, Bundle args) {
            // args is null when the loader comes from initLoader in onCreate; restartLoader
            // supplies the credentials bundle.
            if (args != null) {
                return new LoginUserLoader(LoginActivity.this,
                        args.getString(ARGS_USERNAME),
                        args.getString(ARGS_PASSWORD));
            } else {
                return new LoginUserLoader(LoginActivity.this);
            }
        }

        @Override
        public void onLoadFinished(Loader<LoginResponseEvent> loader, LoginResponseEvent responseEvent) {
            if (responseEvent instanceof LoginSuccessEvent) {
                loginButton.setVisibility(View.VISIBLE);
                waitingProgressBar.setVisibility(View.INVISIBLE);
                // startMainActivity also finishes this activity, so the login screen leaves the
                // back stack.
                startMainActivity();
            } else if (responseEvent instanceof LoginFailureEvent) {
                loginButton.setVisibility(View.VISIBLE);
                waitingProgressBar.setVisibility(View.INVISIBLE);
                // The error view is shown here and hidden again when the next attempt starts in
                // handleLoginButtonAction.
                errorDescriptionTextView.setVisibility(View.VISIBLE);
                errorDescriptionTextView.setText(responseEvent.getErrorDescription());
            }
        }

        @Override
        public void onLoaderReset(Loader<LoginResponseEvent> loader) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserData userData = AccountManager.getUserData(this);

        // A user saved by the skip button is anonymous, so that user still sees this login screen
        // on the next launch.
        if (userData != null
                && userData.hasUserToken()
                && !userData.isAnonymous()) {

            // On this path no layout is set and no loader is initialised, so none of the injected
            // views are touched.
            startMainActivity();

        } else {
            if (!MainApplication.isTablet()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Android requires requestFeature to run before setContentView, otherwise it throws.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.login_activity);

            forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LoginActivity.this, ResetPassActivity.class);
                    startActivity(intent);
                }
            });

            passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only IME_ACTION_DONE is consumed; returning false for any other action
                    // leaves it to the default handling.
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        handleLoginButtonAction(v);
                        handled = true;
                    }
                    return handled;
                }
            });

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleLoginButtonAction(v);
                }
            });

            createAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPrivacyPolicyActivity();
                }
            });

            skipLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Anonymous user data is stored first, then the progress bar is shown while
                    // the main activity starts and this one finishes.
                    AccountManager.setUserData(LoginActivity.this, UserData.createAnonymousUserData());

                    waitingProgressBar.setVisibility(View.VISIBLE);
                    startMainActivity();
                }
            });

            // The server picker exists only when the staging flag is on; otherwise the stored
            // server address is not touched here.
            if (Config.ENABLE_STAGING_ENV) {
                final Spinner spinner = (Spinner) findViewById(R.id.sp_server);
                spinner.setVisibility(View.VISIBLE);

                // The order of the entries matters, because index 0, the staging endpoint, is
                // applied below as the default.
                List<String> list = new ArrayList<String>();
                list.add(getResources().getString(R.string.line6_api_staging_endpoint));
                list.add(getResources().getString(R.string.line6_api_dev_endpoint));
                list.add(getResources().getString(R.string.line6_api_test_endpoint));
                list.add(getResources().getString(R.string.line6_api_preview_endpoint));
                list.add(getResources().getString(R.string.line6_api_production_endpoint));

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, list);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinner.setAdapter(dataAdapter);

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Each selection overwrites the stored server address with the endpoint
                        // string shown in that row.
                        AccountManager.setServerAddress(getApplicationContext(),
                                     parent.getItemAtPosition(position).toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // The first entry is stored right away, so a server address is set even before the
                // user picks one.
                AccountManager.setServerAddress(getApplicationContext(), list.get(0));
            }

            // With null arguments this either creates an idle loader or reattaches to an existing
            // request after recreation.
            getSupportLoaderManager().initLoader(LOGIN_LOADER_ID,
                    null, loginResponseEventLoaderCallbacks);
        }
    }

    /**
     * Shared by the login button and the password field's done action, so v is whichever view
     * triggered the attempt.
     */
    private void handleLoginButtonAction(View v) {
        loginButton.setVisibility(View.INVISIBLE);
        waitingProgressBar.setVisibility(View.VISIBLE);

        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        // The username is saved before the request runs, so it is kept even when the login fails.
        AccountManager.setLastUsername(this, username);

        Bundle loginBundle = new Bundle();
        loginBundle.putString(ARGS_USERNAME, username);
        loginBundle.putString(ARGS_PASSWORD, password);

        // restartLoader drops any earlier login request under this id and starts a new one with
        // these credentials.
        getSupportLoaderManager().restartLoader(LOGIN_LOADER_ID,
                loginBundle, loginResponseEventLoaderCallbacks);

        // Hides the error from a previous failed attempt while the new request runs.
        errorDescriptionTextView.setVisibility(View.GONE);

        // The keyboard is hidden through v's window token; both possible views belong to this
        // window.
        InputMethodManager imm = (InputMethodManager) LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void startMainActivity() {
        Intent mainActivityIntent = new Intent(this, MainActivityEx.class);
        startActivity(mainActivityIntent);
        // Finishing means the back button on the main screen does not return here.
        finish();
    }

    private void startPrivacyPolicyActivity() {
        Intent privacyPolicyIntent = new Intent(this, PrivacyPolicyActivity.class);
        // Unlike startMainActivity, the login screen stays in the back stack, so going back
        // returns to it.
        startActivity(privacyPolicyIntent);
    }

    @Subscribe
    @Override
    public void onInvalidApiKeyErrorEvent(InvalidApiKeyErrorEvent apiKeyError) {
        super.onInvalidApiKeyErrorEvent(apiKeyError);
    }
}
