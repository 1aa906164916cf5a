/*
 * Opens the app with a tone link and checks that the editor loads the linked tone from the server
 * into the EditorBuffer. Before each test, bob's tone "Linked Lead" is added on AppRunner's server
 * while sal is the stored user. A second test shows that the id is all the text after the first
 * '=', and that a link without the app's scheme leaves the editor untouched.
 */
package com.branera.amplifi.ui;

import static com.branera.amplifi.ui.tones.TonesRun.buffer;
import static com.branera.amplifi.ui.tones.TonesRun.content;
import static com.branera.amplifi.ui.tones.TonesRun.preset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.branera.amplifi.AppRunner;
import com.branera.amplifi.R;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.ui.editor.EditorFragment;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** S3: a tone link (the app's scheme, the id after '=') opens that tone from the server in the editor. */
@RunWith(RobolectricTestRunner.class)
public class ToneLinkTest {
    private EditorBuffer buffer;
    private long id;

    @Before
    public void sharedTone() {
        buffer = buffer();
        AppRunner.storeUser("sal");
        // The server's id for bob's tone, which is put into the links below.
        id = AppRunner.server().addTone("bob", preset("Linked Lead"), true);
    }

    @Test
    public void s3ToneLinkOpensThatToneInTheEditor() {
        Activity main = AppRunner.start("amplifi://tone?id=" + id);
        assertTrue(main instanceof MainActivityEx);
        // Waits until the buffer holds the linked tone; the title and the editor fragment follow
        // it.
        AppRunner.waitFor(() -> "Linked Lead".equals(buffer.getMetaName()));
        assertTrue(content(main) instanceof EditorFragment);
        assertEquals("Linked Lead", main.getTitle().toString());
    }

    @Test
    public void theIdIsAllTheTextAfterTheFirstEqualsSign() {
        // With "&from=mail" appended, the id read is, for example, "5&from=mail" for id 5, which
        // does not load, so the error shows and the buffer keeps "New Tone".
        Activity main = AppRunner.start("amplifi://tone?id=" + id + "&from=mail");
        AppRunner.waitFor(() -> AppRunner.visibleTexts(main).contains(main.getString(R.string.tone_loading_error)));
        assertEquals("New Tone", buffer.getMetaName());

        // A link with no '=' at all also ends in the loading error.
        Activity other = AppRunner.start("amplifi://tone");
        AppRunner.waitFor(() -> AppRunner.visibleTexts(other).contains(other.getString(R.string.tone_loading_error)));

        // not the app's scheme: the splash hands no link on
        Activity web = AppRunner.start("http://example.com/tone?id=" + id);
        AppRunner.settle(1000);
        // The http link still reaches the editor, but shows no error and leaves the buffer on "New
        // Tone".
        assertTrue(content(web) instanceof EditorFragment);
        assertFalse(AppRunner.visibleTexts(web).contains(web.getString(R.string.tone_loading_error)));
        assertEquals("New Tone", buffer.getMetaName());
    }
}
