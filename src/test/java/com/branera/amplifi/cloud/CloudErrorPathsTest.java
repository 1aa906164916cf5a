/*
 * Checks the error text a login ends with when it cannot succeed: with the active network reported
 * as down, against local HTTP servers that give one fixed status and body, and against an address
 * whose server has been stopped. loginErrorAt points the app at a server through its staging
 * server-address setting and runs the login loader on the test thread, putting the staging flag
 * back afterwards. The no-network case also follows the create-account button to the next screen.
 */
package com.branera.amplifi.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.branera.amplifi.AppRunner;
import com.branera.amplifi.Config;
import com.branera.amplifi.R;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.loaders.LoginUserLoader;
import com.branera.amplifi.ui.login.LoginActivity;
import com.branera.amplifi.ui.login.LoginJobsTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The error paths the account jobs rest on: no network, replies that don't parse, no server. */
@RunWith(RobolectricTestRunner.class)
public class CloudErrorPathsTest {

    /** The active network as Android reports it when it drops. */
    private static void disconnect() {
        ConnectivityManager connectivity = AppRunner.app().getSystemService(ConnectivityManager.class);
        // Robolectric's connectivity shadow now reports a Wi-Fi network that is DISCONNECTED and
        // not connected, and the app's network check reads this as no connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void withoutNetworkLoginFailsAndThePolicyIsNotShown() {
        LoginActivity login = LoginJobsTest.loginScreen();
        disconnect();
        String noNetwork = login.getString(R.string.no_network_connection);
        LoginJobsTest.logIn(login, "ann", AppRunner.PASSWORD);
        TextView error = (TextView) login.findViewById(R.id.tv_error_description);
        // The login result comes from background work, so the test waits for the error view to
        // show before it reads the text.
        AppRunner.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(noNetwork, error.getText().toString());

        login.findViewById(R.id.b_create_account).performClick();
        // follow() builds the activity the click started and returns it once nothing new starts;
        // that screen must show the same no-network text and keep its create-account button
        // disabled.
        Activity policy = AppRunner.follow();
        AppRunner.waitFor(() -> AppRunner.visibleTexts(policy).contains(noNetwork));
        assertFalse(policy.findViewById(R.id.create_account).isEnabled());
    }

    /** A server on loopback that answers every request with one status and body. */
    private static HttpServer answering(int status, String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // An empty body is sent with length -1, which the JDK server treats as no body at all;
            // a length of 0 would switch it to chunked encoding.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The login loader's error text against a server that answers with this status and body. */
    private static String loginError(int status, String body) throws IOException {
        HttpServer server = answering(status, body);
        try {
            return loginErrorAt("http://127.0.0.1:" + server.getAddress().getPort());
        } finally {
            // Stopping with delay 0 frees the port at once, and the finally block stops the server
            // even when the loader throws.
            server.stop(0);
        }
    }

    private static String loginErrorAt(String address) {
        Application app = AppRunner.app();
        Boolean staging = Config.ENABLE_STAGING_ENV;
        // The app's own setting for another server address (the debug server picker's).
        Config.ENABLE_STAGING_ENV = true;
        AccountManager.setServerAddress(app, address);
        try {
            // loadInBackground runs synchronously here, so the error text is ready on return; only
            // the staging flag is put back, and the stored address stays.
            return new LoginUserLoader(app, "ann", AppRunner.PASSWORD).loadInBackground().getErrorDescription();
        } finally {
            Config.ENABLE_STAGING_ENV = staging;
        }
    }

    @Test
    public void repliesThatDoNotParseAndAnUnreachableServer() throws IOException {
        Application app = AppRunner.app();
        String serverError = app.getString(R.string.line6_server_error);
        // A 200 reply whose body is not JSON and a FAIL envelope sent with status 500 both give
        // the generic server-error text.
        assertEquals(serverError, loginError(200, "<html><body>Service unavailable</body></html>"));
        assertEquals(serverError, loginError(500, "{\"result\":{\"status\":\"FAIL\"}}"));
        // An empty 200 reply gives not_parsed_properly, and a FAIL envelope with a code the loader
        // does not single out, such as "busy", gives undefined_network_error.
        assertEquals(app.getString(R.string.not_parsed_properly), loginError(200, ""));
        assertEquals(app.getString(R.string.undefined_network_error),
                loginError(200, "{\"result\":{\"status\":\"FAIL\",\"code\":\"busy\",\"string\":\"Busy\"}}"));

        // A server is started and stopped only to get a port that nothing listens on, so the
        // connection is refused and the loader reports network_error_problem.
        HttpServer gone = answering(200, "");
        String address = "http://127.0.0.1:" + gone.getAddress().getPort();
        gone.stop(0);
        assertEquals(app.getString(R.string.network_error_problem), loginErrorAt(address));
        assertNull(AccountManager.getUserData(app));
    }
}
