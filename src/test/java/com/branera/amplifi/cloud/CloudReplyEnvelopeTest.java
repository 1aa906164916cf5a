/*
 * Parses login replies with the app's own Gson parser and checks how the envelope's status, code,
 * string and data map onto LoginResponse. It then passes three replies to the login loader's
 * server-error handler: a FAIL with an ordinary code, a null reply, and a reply with the code that
 * clears the stored user.
 */
package com.branera.amplifi.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.branera.amplifi.R;
import com.branera.amplifi.cloud.generics.Result;
import com.branera.amplifi.cloud.login.LoginFailureEvent;
import com.branera.amplifi.cloud.login.LoginResponse;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.UserData;
import com.branera.amplifi.device.data.JSONParser;
import com.branera.amplifi.loaders.LoginUserLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cloud reply envelope that every cloud job rests on. */
@RunWith(RobolectricTestRunner.class)
public class CloudReplyEnvelopeTest {

    private static LoginResponse parse(String json) {
        return JSONParser.getLine6GSONParser().fromJson(json, LoginResponse.class);
    }

    @Test
    public void okReplyGivesStatusCodeAndData() {
        // The token sits under result.data in the reply but is read through getToken on the
        // response.
        LoginResponse response = parse("{\"result\":{\"status\":\"OK\",\"code\":\"0\",\"string\":\"fine\",\"data\":{\"token\":\"t1\"}}}");
        assertEquals(Result.Status.OK, response.getStatus());
        assertEquals("0", response.getCode());
        assertEquals("fine", response.getStatusDescription());
        assertEquals("t1", response.getToken());
    }

    @Test
    public void errorCodesTakeTheLoaderPaths() {
        Application app = RuntimeEnvironment.getApplication();
        LoginUserLoader loader = new LoginUserLoader(app, "name", "pass");

        LoginFailureEvent other = new LoginFailureEvent("");
        loader.handleServerError(other, parse("{\"result\":{\"status\":\"FAIL\",\"code\":\"15879\",\"string\":\"Wrong password\"}}"));
        // For an ordinary FAIL code, the description is the general server-error text with the
        // reply's string appended directly after it, with no separator.
        assertEquals(app.getString(R.string.general_server_error) + "Wrong password", other.getErrorDescription());

        LoginFailureEvent unparsed = new LoginFailureEvent("");
        // A null reply, as after a failed parse, gives not_parsed_properly.
        loader.handleServerError(unparsed, null);
        assertEquals(app.getString(R.string.not_parsed_properly), unparsed.getErrorDescription());

        // User data is stored first so that its removal by code 15878 can be seen.
        AccountManager.setUserData(app, new UserData("name", "pass", "token"));
        LoginFailureEvent expired = new LoginFailureEvent("");
        loader.handleServerError(expired, parse("{\"result\":{\"status\":\"FAIL\",\"code\":\"15878\",\"string\":\"Token expired\"}}"));
        assertNull(AccountManager.getUserData(app));
        assertTrue(expired.isError());
    }
}
