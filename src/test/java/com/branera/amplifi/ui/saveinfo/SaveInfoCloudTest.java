/*
 * Runs the save-info screen's cloud actions through the app against the test server. Before each
 * test a per-test user is stored, the app is started and the editor's Save item is selected,
 * leaving the SaveInfoFragment in save. Each test then selects items from that fragment's menu and
 * waits with AppRunner.waitFor until the local row, the edit buffer, the visible texts or the
 * server's lists show the result. row() reads the local row the buffer has loaded, so it gives the
 * saved tone only once the buffer's row id is set.
 */
package com.branera.amplifi.ui.saveinfo;

import static com.branera.amplifi.ui.tones.TonesRun.buffer;
import static com.branera.amplifi.ui.tones.TonesRun.content;
import static com.branera.amplifi.ui.tones.TonesRun.menu;
import static com.branera.amplifi.ui.tones.TonesRun.tapStars;
import static com.branera.amplifi.ui.tones.TonesRun.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.branera.amplifi.AppRunner;
import com.branera.amplifi.R;
import com.branera.amplifi.cloud.network.CloudApiManager;
import com.branera.amplifi.cloud.tones.Tone;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.data.ToneDB;
import com.branera.amplifi.device.data.TonesContentProvider;
import com.branera.amplifi.ui.editor.EditorFragment;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** T1, T5 (save info), T6, T7: the cloud actions of the save-info screen against the server. */
@RunWith(RobolectricTestRunner.class)
public class SaveInfoCloudTest {
    /**
     * Set anew by openSaveInfo for each test; save is the fragment whose menu every test drives,
     * and main is used to read rows, texts and the title.
     */
    private Activity main;
    private EditorBuffer buffer;
    private Fragment save;
    private String user;

    @Rule
    public final TestName test = new TestName();

    /** The editor, then its save-info screen. */
    @Before
    public void openSaveInfo() {
        buffer = buffer();
        // the server outlives a test: a user of its own
        user = "ann" + test.getMethodName().substring(0, 2);
        // The user name is "ann" plus the first two letters of the method name:
        // t5RatingTheSavedToneThenClearingIt gives "annt5", and both t6 tests share "annt6".
        AppRunner.storeUser(user);
        main = AppRunner.start(null);
        Fragment editor = content(main);
        // Selecting the editor's Save item replaces the content fragment with the save-info
        // screen, which the next lines check.
        editor.onOptionsItemSelected(menu(main, editor).findItem(R.id.mi_save));
        save = content(main);
        assertTrue(save instanceof SaveInfoFragment);
    }

    /** Save to My Tones, waiting until the row carries its server id. */
    private ToneDB saveToMyTones() {
        save.onOptionsItemSelected(menu(main, save).findItem(R.id.mi_save_to_my_tones));
        // Three conditions together: the row exists, it has a nonzero server id, and the buffer is
        // no longer dirty, so the upload has finished and the buffer has taken the result.
        AppRunner.waitFor(() -> row() != null && row().getToneId() != 0 && !buffer.isDirty());
        return row();
    }

    private ToneDB row() {
        // Looks the row up by the buffer's loaded row id for this test's user; it is null until a
        // row has been loaded.
        return TonesContentProvider.getToneDBByRowId(main, buffer.getLoadedToneRowid(), user);
    }

    private List<Tone> myTonesOnServer() {
        // Asks the server for the user's own tones with false as the second argument; the tests
        // use the list's size and its first element.
        return new CloudApiManager(main).getMyTones(token(), false);
    }

    private void waitForText(String text) {
        AppRunner.waitFor(() -> AppRunner.visibleTexts(main).contains(text));
    }

    @Test
    public void t1SaveToMyTonesUploadsThenSaveAsMakesANewTone() {
        ToneDB first = saveToMyTones();
        assertEquals("New Tone", first.getMetaName());
        assertEquals(1, first.getRevisionId());
        assertEquals(first.getToneId(), buffer.getMetaToneId());
        assertEquals(1, myTonesOnServer().size());

        // Save As opens a dialog whose custom frame holds an EditText as its first child; the name
        // typed there becomes the copy's name.
        save.onOptionsItemSelected(menu(main, save).findItem(R.id.mi_save_as));
        AppRunner.settle(300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("Lead Copy");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the buffer has moved to a different row than the first save, and that row
        // has its own server id.
        AppRunner.waitFor(() -> buffer.getLoadedToneRowid() != first.getRowId() && row() != null && row().getToneId() != 0);
        ToneDB copy = row();
        assertEquals("Lead Copy", copy.getMetaName());
        assertTrue(copy.getToneId() != first.getToneId());
        // The first tone stays on the server beside the copy, so the count goes from 1 to 2.
        assertEquals(2, myTonesOnServer().size());
        assertEquals("Lead Copy", main.getTitle().toString());
    }

    @Test
    public void t5RatingTheSavedToneThenClearingIt() {
        long id = saveToMyTones().getToneId();
        // Four stars sets the rating; tapping the same four stars again clears it instead of
        // setting 4 again, as the second half shows.
        tapStars(save.getView().findViewById(R.id.rb_tone_rating), 4);
        waitForText("Rating sent");
        assertEquals(4f, myTonesOnServer().get(0).getUserRating(), 0f);
        assertEquals(4f, buffer.getMetaRating(), 0f);

        tapStars(save.getView().findViewById(R.id.rb_tone_rating), 4);
        waitForText("Rating cleared");
        assertFalse(myTonesOnServer().get(0).hasUserRating());
        // The tone keeps the same server id after its rating is cleared.
        assertEquals(id, (long) myTonesOnServer().get(0).getId());
    }

    @Test
    public void t6PublishThenShareHandsOnTheServersLink() {
        ((EditText) save.getView().findViewById(R.id.et_tone_song)).setText("Wish");
        ((EditText) save.getView().findViewById(R.id.et_tone_artist)).setText("The Band");
        ((EditText) save.getView().findViewById(R.id.et_tone_style)).setText("Rock");
        // The style is the last field typed, so waiting for it means song and artist are in the
        // buffer before the save.
        AppRunner.waitFor(() -> "Rock".equals(buffer.getMetaStyle()));
        long id = saveToMyTones().getToneId();

        Menu menu = menu(main, save);
        // Share is offered once the tone is saved and unchanged.
        assertTrue(menu.findItem(R.id.share).isVisible());
        save.onOptionsItemSelected(menu.findItem(R.id.mi_publish));
        waitForText(main.getString(R.string.tone_published));
        // After publishing, a server search for "wish" on the song name finds exactly this tone.
        assertEquals(1, new CloudApiManager(main).getTones(token(), "wish", "2097153").getResult().getData().getTones().size());

        // the system's share chooser
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        // Registering a chooser activity with a DEFAULT-category filter in the shadow package
        // manager lets the share intent resolve under Robolectric.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        save.onOptionsItemSelected(menu.findItem(R.id.mi_share));
        AppRunner.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        AppRunner.follow();
        // The last intent handed out is read as the chooser, whose EXTRA_INTENT carries the SEND
        // intent with the shared text.
        Intent send = AppRunner.handedOut.get(AppRunner.handedOut.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text quotes the tone's name and ends with the server id that saveToMyTones
        // returned.
        assertEquals("Check out my tone \"New Tone\": amplifi://tone?id=" + id, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void t6ShareIsOfferedOnlyWhileTheSavedToneIsUnchanged() {
        saveToMyTones();
        Menu menu = menu(main, save);
        assertTrue(menu.findItem(R.id.share).isVisible());
        ((EditText) save.getView().findViewById(R.id.et_tone_song)).setText("Changed");
        // Changing any field after the save makes the tone differ from what was saved, and Share
        // is hidden.
        AppRunner.waitFor(() -> !menu.findItem(R.id.share).isVisible());
    }

    @Test
    public void t7DeleteRemovesTheToneHereAndOnTheServer() {
        long rowId = saveToMyTones().getRowId();
        Menu menu = menu(main, save);
        assertTrue(menu.findItem(R.id.mi_delete).isVisible());
        save.onOptionsItemSelected(menu.findItem(R.id.mi_delete));
        // Waits until the local row is gone; only then are the server's list and the return to the
        // editor checked.
        AppRunner.waitFor(() -> TonesContentProvider.getToneDBByRowId(main, rowId, user) == null);
        assertTrue(myTonesOnServer().isEmpty());
        assertTrue(content(main) instanceof EditorFragment);
    }
}
