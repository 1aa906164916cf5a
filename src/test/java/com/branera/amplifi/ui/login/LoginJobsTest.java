/*
 * Robolectric tests for the account jobs: logging in, skipping login, creating an account after
 * the privacy policy, resetting a password, logging out, and handling an expired token or an API
 * key the server no longer accepts. Each test prepares the server through AppRunner, starts the
 * app, presses buttons on the activity shown, and follows the started intent with AppRunner.follow
 * to reach the next screen. Dialogs are found by title among the dialogs Robolectric has seen, and
 * a fragment's menu item comes from inflating that fragment's own menu into a popup menu. Results
 * are checked in the app's user data, the platform account store, local storage and the server.
 */
package com.branera.amplifi.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.branera.amplifi.AppRunner;
import com.branera.amplifi.R;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.Line6Authenticator;
import com.branera.amplifi.credentials.LocalStorage;
import com.branera.amplifi.credentials.UserData;
import com.branera.amplifi.ui.MainActivityEx;
import com.branera.amplifi.ui.drawer.DrawerItems;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;

/** Jobs A1-A6: logging in, skipping, creating an account, resetting a password, logging out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /** A first run after the tutorial, with no stored user and the server up: the login screen. */
    public static LoginActivity loginScreen() {
        // With the server up, no stored user and the tutorial marked as seen, a start shows
        // LoginActivity, which the cast here expects.
        AppRunner.server();
        AccountManager.setTutorialSeen(AppRunner.app(), true);
        return (LoginActivity) AppRunner.start(null);
    }

    /**
     * Public and static so that other tests can log in the same way: fill both fields, then press
     * login.
     */
    public static void logIn(Activity login, String name, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.b_login).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The shown alert dialog with this title, or null. */
    private static AlertDialog dialogTitled(String title) {
        // Only dialogs that are still showing count, and the title is compared as text so that a
        // dialog without a title cannot match.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The fragment's own menu item, from its own menu resource. */
    private static MenuItem menuItem(Activity activity, Fragment fragment, int id) {
        // The popup menu only provides an empty Menu; the fragment inflates its own items into it,
        // so the item has the id its own selection handler checks.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        return menu.findItem(id);
    }

    private static Fragment content(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void a1LogInShowsServerErrorThenReachesMainScreen() {
        AppRunner.server().addAccount("ann", AppRunner.PASSWORD, "ann@example.com");
        LoginActivity login = loginScreen();
        TextView error = (TextView) login.findViewById(R.id.tv_error_description);

        // A wrong password shows the server's message on the login screen and stores no user.
        logIn(login, "ann", "wrong");
        AppRunner.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Server error: Invalid user name or password.", error.getText().toString());
        assertNull(AccountManager.getUserData(login));

        logIn(login, "ann", AppRunner.PASSWORD);
        // A successful login finishes the login screen, and follow starts the main activity that
        // it asked for.
        AppRunner.waitFor(login::isFinishing);
        assertTrue(AppRunner.follow() instanceof MainActivityEx);
        UserData user = AccountManager.getUserData(login);
        assertEquals("ann", user.getUsername());
        assertTrue(user.hasUserToken());
        // The same token is also in the platform account store, under the account type and the
        // token type.
        android.accounts.AccountManager accounts = android.accounts.AccountManager.get(login);
        assertEquals(user.getToken(), accounts.peekAuthToken(new Account("ann", Line6Authenticator.ACCOUNT_TYPE),
                Line6Authenticator.MY_LINE_6_ACCOUNT_TOKEN));
        // Logging in also creates a database named after the user.
        assertTrue(login.getDatabasePath("prodANN.db").exists());
    }

    @Test
    public void a2SkipLoginIsAnonymousAndMyMusicOffersSignIn() {
        loginScreen().findViewById(R.id.b_skip_login).performClick();
        Activity main = AppRunner.follow();
        assertTrue(main instanceof MainActivityEx);
        assertTrue(AccountManager.getUserData(main).isAnonymous());
        ListView drawer = (ListView) main.findViewById(R.id.lv_navigation_drawer);
        ListAdapter rows = drawer.getAdapter();
        // For an anonymous user the tone rows are disabled, while the music library and the editor
        // stay enabled.
        assertFalse(rows.isEnabled(DrawerItems.MY_TONES.ordinal()));
        assertFalse(rows.isEnabled(DrawerItems.TONE_SEARCH.ordinal()));
        assertTrue(rows.isEnabled(DrawerItems.MUSIC_LIBRARY.ordinal()));
        assertTrue(rows.isEnabled(DrawerItems.EDITOR.ordinal()));

        drawer.performItemClick(null, DrawerItems.MUSIC_LIBRARY.ordinal(), 0);
        AppRunner.settle(500);
        main.findViewById(R.id.music_mode_play_music).performClick();
        AppRunner.settle(500);
        // Playing music without an account offers to sign in, and accepting leads to the login
        // screen.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.message_with_login_text_message), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRunner.follow() instanceof LoginActivity);
    }

    @Test
    public void a3CreateAccountAfterThePrivacyPolicy() {
        loginScreen().findViewById(R.id.b_create_account).performClick();
        Activity policy = AppRunner.follow();
        View create = policy.findViewById(R.id.create_account);
        // Waits until the create button is enabled, then checks that the web view was loaded with
        // the policy HTML at its end.
        AppRunner.waitFor(create::isEnabled);
        String shown = shadowOf((WebView) policy.findViewById(R.id.privacy_policy_content)).getLastLoadData().data;
        assertTrue(shown.endsWith(CloudServer.PRIVACY_POLICY_HTML));

        create.performClick();
        Activity form = AppRunner.follow();
        assertTrue(form instanceof CreateAccountActivity);
        type(form, R.id.et_username, "bea");
        type(form, R.id.et_password, "pw1");
        type(form, R.id.et_password2, "pw2");
        type(form, R.id.et_email, "bea@example.com");
        // Passwords that do not match show a message and store no user.
        form.findViewById(R.id.b_create_account).performClick();
        AppRunner.settle(300);
        assertTrue(AppRunner.visibleTexts(form).contains(form.getString(R.string.passwords_do_not_match)));
        assertNull(AccountManager.getUserData(form));

        type(form, R.id.et_password2, "pw1");
        form.findViewById(R.id.b_create_account).performClick();
        AppRunner.waitFor(form::isFinishing);
        // addAccount returns false for a name the server already has, which shows that the form
        // registered the account.
        assertFalse("the account is on the server", AppRunner.server().addAccount("bea", "x", "x@example.com"));
        // As Android does when the form finishes: its result goes back to the policy screen.
        shadowOf(policy).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The policy screen passes the result on to the main screen, with the new user stored and
        // holding a token.
        assertTrue(AppRunner.follow() instanceof MainActivityEx);
        assertEquals("bea", AccountManager.getUserData(form).getUsername());
        assertTrue(AccountManager.getUserData(form).hasUserToken());
    }

    @Test
    public void a4ResetPasswordClosesOnlyForAKnownUser() {
        AppRunner.server().addAccount("cid", AppRunner.PASSWORD, "cid@example.com");
        loginScreen().findViewById(R.id.forgot_pass).performClick();
        Activity reset = AppRunner.follow();
        assertTrue(reset instanceof ResetPassActivity);
        View button = reset.findViewById(R.id.b_reset);

        type(reset, R.id.et_username, "nobody");
        type(reset, R.id.et_email, "cid@example.com");
        button.performClick();
        // Waits until the reset button is visible again before reading the error, since an unknown
        // user must keep the screen open.
        AppRunner.waitFor(() -> button.getVisibility() == View.VISIBLE);
        AppRunner.settle(300);
        assertTrue(AppRunner.visibleTexts(reset).contains("Server error: No account with this user name and e-mail."));
        assertFalse(reset.isFinishing());

        // Only the user name changes; the e-mail from before stays in its field.
        type(reset, R.id.et_username, "cid");
        button.performClick();
        AppRunner.waitFor(reset::isFinishing);
    }

    @Test
    public void a5LogOutFromSettingsClearsTheUser() {
        AppRunner.storeUser("dee");
        Activity main = AppRunner.start(null);
        // Logging out must also clear this stored search query.
        LocalStorage.setLastSearchQuery(main, "blues");
        main.findViewById(R.id.ll_navigation_drawer_settings).performClick();
        AppRunner.settle(500);
        main.findViewById(R.id.logOut).performClick();
        assertTrue(AppRunner.follow() instanceof LoginActivity);
        assertNull(AccountManager.getUserData(main));
        assertNull(LocalStorage.getLastSearchQuery(main));
    }

    @Test
    public void a6ExpiredTokenReloginsAndInvalidApiKeyAsksForAnUpdate() {
        AppRunner.storeUser("fay");
        Activity main = AppRunner.start(null);
        // The tokens expire after the start, so the next server call made with them fails.
        AppRunner.server().expireTokens("fay");
        Fragment editor = content(main);
        // The menu handlers are called directly: save opens the save screen, and saving to My
        // Tones makes the server call that finds the token expired.
        editor.onOptionsItemSelected(menuItem(main, editor, R.id.mi_save));
        AppRunner.settle(500);
        Fragment save = content(main);
        save.onOptionsItemSelected(menuItem(main, save, R.id.mi_save_to_my_tones));
        String expired = main.getString(R.string.token_expired);
        AppRunner.waitFor(() -> dialogTitled(expired) != null);
        assertNull(AccountManager.getUserData(main));
        dialogTitled(expired).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity login = AppRunner.follow();
        assertTrue(login instanceof LoginActivity);

        // A new server key makes the app's key out of date; the finally puts the default back so
        // that other tests are not affected.
        AppRunner.server().setApiKey("a newer key");
        try {
            logIn(login, "fay", AppRunner.PASSWORD);
            String update = login.getString(R.string.update_required_title);
            AppRunner.waitFor(() -> dialogTitled(update) != null);
            assertEquals(login.getString(R.string.update_required_message),
                    shadowOf(dialogTitled(update)).getMessage().toString());
            assertNull(AccountManager.getUserData(login));

            // Dismissing the update dialog is not enough: the create account flow shows it again
            // and keeps its create button disabled.
            dialogTitled(update).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            login.findViewById(R.id.b_create_account).performClick();
            Activity policy = AppRunner.follow();
            AppRunner.waitFor(() -> dialogTitled(update) != null);
            assertFalse(policy.findViewById(R.id.create_account).isEnabled());
        } finally {
            AppRunner.server().setApiKey(CloudServer.DEFAULT_API_KEY);
        }
    }

    @Test
    public void a7AFullSyncThatCannotBeRequestedAsksToLogInAgain() {
        AppRunner.storeUser("gus");
        // Removing the platform account leaves the stored user without a token source, so the
        // start shows the expired token dialog.
        android.accounts.AccountManager.get(AppRunner.app())
                .removeAccountExplicitly(Line6Authenticator.getAccountForUser(AppRunner.app(), "gus"));
        AppRunner.start(null);
        String expired = AppRunner.app().getString(R.string.token_expired);
        AppRunner.waitFor(() -> dialogTitled(expired) != null);
    }
}
