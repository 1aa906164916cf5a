/*
 * Shows a privacy policy, fetched in the background by PrivacyPolicyLoader, in a WebView, and lets
 * the user decline or go on to create an account. A successful load styles the HTML, shows it,
 * enables the create-account button, hides the progress bar and sets hasPrivacyPolicyDisplayed.
 * Network events read that flag: losing the connection shows an alert, and regaining it before the
 * policy has shown restarts the loader. When account creation returns, the main screen opens only
 * if stored user data holds a user token, and this screen always closes.
 */
package com.branera.amplifi.ui.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.branera.amplifi.MainApplication;
import com.branera.amplifi.R;
import com.branera.amplifi.cloud.InvalidApiKeyErrorEvent;
import com.branera.amplifi.cloud.network.NetworkConnectivityEvent;
import com.branera.amplifi.cloud.privacypolicy.events.PrivacyPolicyFailureEvent;
import com.branera.amplifi.cloud.privacypolicy.events.PrivacyPolicyResponseEvent;
import com.branera.amplifi.cloud.privacypolicy.events.PrivacyPolicySuccessEvent;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.UserData;
import com.branera.amplifi.loaders.PrivacyPolicyLoader;
import com.branera.amplifi.ui.MainActivityEx;
import com.branera.amplifi.ui.base.UpdateAwareActivity;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class PrivacyPolicyActivity extends UpdateAwareActivity {

    public static final int CREATE_ACCOUNT_REQUEST_CODE = 2874;
    /**
     * Set only by updatePrivacyPolicyContentView; onNetworkConnectivityEvent reads it so a
     * reconnect refetches only while nothing has been shown yet.
     */
    private boolean hasPrivacyPolicyDisplayed = false;

    private Button declineButton;
    private Button createAccountButton;

    /**
     * CSS put in front of the policy HTML before WebView.loadData. Each '#' is written as %23
     * because loadData reads its string as URL-encoded data, where a bare '#' would begin a
     * fragment and cut off the rest.
     */
    private static final String PP_STYLE = "<style type=\"text/css\">\n" +
            "body { background-color: %23111111; font-family: 'Roboto', sans-serif; color: %23DDDDDD; margin:10px; }\n" +
            "\n" +
            "a { font-family: 'Roboto', sans-serif; }\n" +
            "\n" +
            "a:link      { color: %2300AAFF; text-decoration: underline; }\n" +
            "a:visited   { color: %2344AAFF; }\n" +
            "a:hover     { color: %23FFF; text-decoration: underline; }\n" +
            "a:active    { color: %232288DD; text-decoration: underline; }\n" +
            "\n" +
            "p  { font-family: 'Roboto', sans-serif; font-size: 9pt; line-height:150%;}\n" +
            "h1 { font-family: 'Roboto', sans-serif; font-size: 20pt; font-weight:normal; color: %23888888; }\n" +
            "h2 { font-family: 'Roboto', sans-serif; font-size: 16pt; color: %23DD0011; }\n" +
            "h2.fail { font-family: 'Roboto', sans-serif; font-size: 16pt; color: %23FF0000; }\n" +
            "h2.warning { font-family: 'Roboto', sans-serif; font-size: 14pt; color: %23FFCC00;}\n" +
            "h3 { font-family: 'Roboto', sans-serif; font-size: 12pt; color: %23888888; line-height:2.0em; }\n" +
            "h3.complete {color: %2300BB22;}\n" +
            "h4 { font-family: 'Roboto', sans-serif; font-style: italic; font-size: 12pt; color: %23888888; line-height:2.0em; }\n" +
            "\n" +
            "hr{ background-color:%23444444; width:90%; height:2pt; border:none;} \n" +
            "\n" +
            "ol { font-family: 'Roboto', sans-serif; font-size: 9pt; line-height:150%;padding-left:20pt;}\n" +
            "li { font-family: 'Roboto', sans-serif; font-size: 9pt; padding-bottom: 6pt;}\n" +
            "</style>";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.privacy_policy_activity);

        // Phones are locked to portrait; tablets keep their normal rotation.
        if (!MainApplication.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The buttons are looked up before the loader below is initialised. initLoader can hand an
        // already-held result straight to onLoadFinished, and that path uses createAccountButton.
        initializeView();

        //load the privacy policy asynchronously
        getSupportLoaderManager().initLoader(PrivacyPolicyLoader.PP_LOADER_ID, null, privacyPolicyResponseEventLoaderCallbacks);
    }

    private void initializeView() {
        declineButton = (Button) findViewById(R.id.decline);
        createAccountButton = (Button) findViewById(R.id.create_account);

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the screen without starting account creation.
                finish();
            }
        });

        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrivacyPolicyActivity.this, CreateAccountActivity.class);
                // The outcome comes back to onActivityResult under this request code.
                startActivityForResult(intent, CREATE_ACCOUNT_REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // resultCode is not checked. Success is judged only by whether AccountManager now stores
        // user data with a token.
        super.onActivityResult(requestCode, resultCode, data);

        // If the request code is for create account
        if (requestCode == CREATE_ACCOUNT_REQUEST_CODE) {
            // If the user has successfully created an account, start the main activity
            UserData userData = AccountManager.getUserData(this);
            if (userData != null && userData.hasUserToken()) {
                // startMainActivity also calls finish, so on success finish is called again just
                // below.
                startMainActivity();
            }
        }

        // Finish this activity in any case.
        finish();
    }

    private void startMainActivity() {
        final Intent mainActivityIntent = new Intent(this, MainActivityEx.class);
        startActivity(mainActivityIntent);

        // Call finish to kill this activity
        // This way, this activity won't persist in the activity stack
        finish();
    }

    /**
     * Used by both initLoader and restartLoader under PP_LOADER_ID, so a restart replaces the
     * previous loader and its result.
     */
    private LoaderManager.LoaderCallbacks<PrivacyPolicyResponseEvent> privacyPolicyResponseEventLoaderCallbacks = new LoaderManager.LoaderCallbacks<PrivacyPolicyResponseEvent>() {
        @Override
        public Loader<PrivacyPolicyResponseEvent> onCreateLoader(int id, Bundle args) {
            return new PrivacyPolicyLoader(PrivacyPolicyActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<PrivacyPolicyResponseEvent> loader, PrivacyPolicyResponseEvent privacyPolicyResponseEvent) {
            // A null result or any other event type matches neither instanceof test and is
            // ignored.
            if (privacyPolicyResponseEvent instanceof PrivacyPolicySuccessEvent) {
                updatePrivacyPolicyContentView((PrivacyPolicySuccessEvent) privacyPolicyResponseEvent);
            } else if (privacyPolicyResponseEvent instanceof PrivacyPolicyFailureEvent) {
                showErrorMessage(privacyPolicyResponseEvent.getErrorDescription());
            }
        }

        // Nothing needs clearing here because no loader data is kept after onLoadFinished.
        @Override
        public void onLoaderReset(Loader<PrivacyPolicyResponseEvent> loader) {
        }
    };

    private void updatePrivacyPolicyContentView(PrivacyPolicySuccessEvent privacyPolicyResponseEvent) {
        WebView privacyPolicyWebView = (WebView) findViewById(R.id.privacy_policy_content);

        // '%' is escaped before '#' so that the %23 made by the second replace is not escaped
        // again into %2523. For example, "50% #1" becomes "50%25 %231".
        privacyPolicyWebView.loadData(PP_STYLE +privacyPolicyResponseEvent.getResponseContent().replace("%", "%25").replace("#", "%23"), "text/html", "UTF-8");

        // render the web view in software
        privacyPolicyWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Opaque black background behind the page.
        privacyPolicyWebView.setBackgroundColor(0xFF000000);

        privacyPolicyWebView.setVisibility(View.VISIBLE);
        //Enable create account button
        createAccountButton.setEnabled(true);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.privacy_policy_progress);
        progressBar.setVisibility(View.GONE);

        // From here on, reconnect events no longer reload the policy.
        hasPrivacyPolicyDisplayed = true;
    }

    private void showErrorMessage(String message) {
        // Alert Crouton attached to this activity.
        Crouton.makeText(this, message, Style.ALERT).show();
    }

    //redirecting to super.onInvalidApiKeyErrorEvent
    @Override
    @Subscribe
    public void onInvalidApiKeyErrorEvent(InvalidApiKeyErrorEvent invalidApiKeyErrorEvent) {
        // Otto collects @Subscribe methods only from the registered object's own class, so this
        // override declares the subscription again here.
        super.onInvalidApiKeyErrorEvent(invalidApiKeyErrorEvent);
    }

    @Subscribe
    public void onNetworkConnectivityEvent(NetworkConnectivityEvent networkConnectivityEvent) {
        // If network connectivity is lost, let the user know
        if (!networkConnectivityEvent.isNetworkConnectionAvailable()) {
            // The running loader is left as it is; only a message is shown.
            showErrorMessage(getString(R.string.no_network_connection));
        }
        // If privacy policy hasn't been shown to the user yet, reload
        else if (!hasPrivacyPolicyDisplayed) {
            // restartLoader, not initLoader, so any failure result already held is dropped and a
            // new fetch starts. For example, a fetch that failed offline is tried again once the
            // connection returns.
            getSupportLoaderManager().restartLoader(PrivacyPolicyLoader.PP_LOADER_ID, null, privacyPolicyResponseEventLoaderCallbacks);
        }
    }
}
