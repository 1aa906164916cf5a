/*
 * Tests the sync adapter's decisions. Each sync is requested the way the app requests it; the test
 * then reads back the extras Robolectric recorded for that request, runs onPerformSync directly on
 * the test thread and lists the broadcasts it sent. One test seeds six server tones and local rows
 * with chosen revisions, sync ops and blobs, then checks every row after a forced My Tones sync.
 * The other checks that an unforced sync is skipped inside SYNC_INTERVAL, that a full sync does My
 * Tones and then favourites, and that with no network only a connectivity event is sent.
 */
package com.branera.amplifi.cloud.sync;

import static com.branera.amplifi.ui.tones.TonesRun.preset;
import static com.branera.amplifi.ui.tones.TonesRun.token;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.branera.amplifi.AppRunner;
import com.branera.amplifi.cloud.network.CloudApiManager;
import com.branera.amplifi.cloud.tones.Tone;
import com.branera.amplifi.credentials.Line6Authenticator;
import com.branera.amplifi.credentials.LocalStorage;
import com.branera.amplifi.device.data.ToneDB;
import com.branera.amplifi.device.data.TonesContentProvider;
import com.branera.amplifi.device.data.helpers.ProductSpecificToneAddBuilder;
import com.branera.amplifi.device.data.helpers.ProductSpecificToneUpdateBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The sync's decisions: per local sync_op and revision against the server, the 15-minute rule, the lists. */
@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {
    private static final String USER = "ray";
    private Context app;
    private Account account;
    private CloudApiManager cloud;

    @Before
    public void loggedIn() {
        app = AppRunner.app();
        AppRunner.storeUser(USER);
        // This is the account storeUser created through the login loader, looked up by user name.
        account = Line6Authenticator.getAccountForUser(app, USER);
        // A separate API client lets the tests change the server's tones without going through the
        // app.
        cloud = new CloudApiManager(app);
    }

    /** Runs a sync with the extras the app's request carries, as the sync manager hands them over. */
    private List<String> sync(boolean myTones, boolean favorites, boolean force) {
        if (myTones && favorites) {
            SyncAdapter.requestFullSync(app, USER);
        } else if (favorites) {
            SyncAdapter.requestSyncFavoriteTones(app, force, USER);
        } else {
            SyncAdapter.requestSyncMyTones(app, force, USER);
        }
        // Robolectric's content resolver keeps the extras of the last sync request for this
        // account and authority, so the run sees exactly the flags that request set.
        Bundle extras = ShadowContentResolver.getStatus(account, TonesContentProvider.AUTHORITY).syncExtras;
        // Earlier broadcasts are cleared so that only this run's events are returned.
        shadowOf(AppRunner.app()).clearBroadcastIntents();
        new SyncAdapter(app, true).onPerformSync(account, extras, TonesContentProvider.AUTHORITY, null, new android.content.SyncResult());
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(AppRunner.app()).getBroadcastIntents()) {
            // Each entry is the action without its "SyncAdapter/" prefix, plus ":true" or ":false"
            // when the favourite extra is present, for example "SyncStartedEvent:false".
            sent.add(intent.getAction().replace("SyncAdapter/", "")
                    + (intent.hasExtra(SyncAdapter.EXTRA_IS_FAVOURITE) ? ":" + intent.getBooleanExtra(SyncAdapter.EXTRA_IS_FAVOURITE, false) : ""));
        }
        return sent;
    }

    private Map<String, Tone> server(boolean favorites) {
        Map<String, Tone> tones = new HashMap<>();
        for (Tone tone : cloud.getMyTones(token(), favorites)) {
            tones.put(tone.getName(), tone);
        }
        return tones;
    }

    /** A local row for a server tone, then the given revision, op and blob. */
    private long local(Tone tone, int revision, SyncOp op, byte[] blob) {
        // Each row starts as a copy of the server tone, and a second update then overrides only
        // the revision, the sync op and the blob.
        ProductSpecificToneAddBuilder add = new ProductSpecificToneAddBuilder();
        add.initFromTone(tone);
        long row = TonesContentProvider.insertTone(app, add.build(), USER);
        ProductSpecificToneUpdateBuilder update = new ProductSpecificToneUpdateBuilder();
        update.updateToneRevId(revision);
        update.updateStatus(op);
        update.updateToneDetailsBlob(blob);
        TonesContentProvider.updateToneByRowId(app, row, update.build(), USER);
        return row;
    }

    private ToneDB row(long rowId) {
        return TonesContentProvider.getToneDBByRowId(app, rowId, USER);
    }

    private static String text(byte[] blob) {
        return blob == null ? null : new String(blob, StandardCharsets.UTF_8);
    }

    @Test
    public void eachLocalRowFollowsItsOpAndRevision() throws Exception {
        for (String name : new String[]{"Same", "Moved", "Ahead", "Clash", "Pending", "Gone"}) {
            AppRunner.server().addTone(USER, preset(name), false);
        }
        Map<String, Tone> server = server(false);
        // These updates raise the server revision of Moved, Clash and Ahead, so the synced Moved
        // row reads revision 2, while the local rows are set to 1, or to 3 for Ahead.
        cloud.updateTone(token(), server.get("Moved").getId(), preset("Moved", "song", "Second"));
        cloud.updateTone(token(), server.get("Clash").getId(), preset("Clash", "song", "Theirs"));
        cloud.updateTone(token(), server.get("Ahead").getId(), preset("Ahead", "song", "Second"));
        byte[] mine = preset("x", "song", "Mine");
        // The Tone object is marked public before the local row is built from it, so only the
        // local copy is public and the test can see whether the server's fields win.
        server.get("Same").setStatus("public");
        long same = local(server.get("Same"), 1, SyncOp.NONE, mine);
        long moved = local(server.get("Moved"), 1, SyncOp.NONE, mine);
        long ahead = local(server.get("Ahead"), 3, SyncOp.NONE, mine);
        long clash = local(server.get("Clash"), 1, SyncOp.UPDATED, mine);
        long pending = local(server.get("Pending"), 1, SyncOp.DOWNLOAD_BLOB, null);
        long gone = local(server.get("Gone"), 1, SyncOp.NONE, mine);
        cloud.deleteTone(token(), server.get("Gone").getId());
        // The edit date is read before the sync because the conflict copy's name is built from it;
        // it is stored in seconds, hence the factor of 1000 below.
        long clashEdited = row(clash).getModifDate();

        // A forced My Tones sync sends only the start and end events, both with favourite false.
        assertEquals(List.of("SyncStartedEvent:false", "SyncEndedEvent:false"), sync(true, false, true));

        // same revision: the server's fields, the local blob kept
        assertFalse(row(same).isPublic());
        assertEquals(text(mine), text(row(same).getPresetBlob()));
        // a newer server revision: its blob comes down
        assertEquals(2, row(moved).getRevisionId());
        assertTrue(text(row(moved).getPresetBlob()).contains("Second"));
        // a local revision past the server's is left alone
        assertEquals(text(mine), text(row(ahead).getPresetBlob()));
        // a pending download is retried
        assertArrayEquals(preset("Pending"), row(pending).getPresetBlob());
        // gone from the server: gone here
        assertNull(row(gone));
        // an edit behind the server: the server's tone here, the edit kept as a copy named after
        // its revision and the date of the edit, uploaded as a new tone
        assertTrue(text(row(clash).getPresetBlob()).contains("Theirs"));
        // For example, a local edit at revision 1 gives a name made of Clash_1_ followed by the
        // edit time in the default locale's short date and time format.
        String copyName = "Clash_1_" + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT,
                Locale.getDefault()).format(clashEdited * 1000);
        Tone copy = server(false).get(copyName);
        assertTrue(copyName, copy != null);
        assertTrue(TonesContentProvider.getToneDBByRemoteId(app, copy.getId(), USER) != null);
        assertTrue(text(cloud.getTone(token(), copy.getId())).contains("Mine"));
    }

    @Test
    public void aSyncThatIsNotForcedWaitsFifteenMinutesAndAFullSyncDoesBothLists() {
        assertEquals(List.of("SyncStartedEvent:false", "SyncEndedEvent:false"), sync(true, false, false));
        long id = AppRunner.server().addTone(USER, preset("Later"), false);
        // The first unforced sync runs; the second, still inside the interval, sends only the end
        // event and brings down no new tone.
        assertEquals(List.of("SyncEndedEvent:false"), sync(true, false, false));
        assertNull(TonesContentProvider.getToneDBByRemoteId(app, id, USER));

        // Setting the last sync time one second more than SYNC_INTERVAL ago lets the next unforced
        // sync run again.
        LocalStorage.setLastMyTonesSyncTime(app, System.currentTimeMillis() - SyncAdapter.SYNC_INTERVAL - 1000);
        // The tone belongs to another user and is favourited by this one, so it can only arrive
        // through the favourites list.
        long liked = AppRunner.server().addTone("bob", preset("Liked"), true);
        cloud.favouriteTone(token(), liked, null);
        // A full sync runs My Tones first and then favourites, each with its own start and end
        // events.
        assertEquals(List.of("SyncStartedEvent:false", "SyncEndedEvent:false", "SyncStartedEvent:true", "SyncEndedEvent:true"),
                sync(true, true, false));
        assertFalse(TonesContentProvider.getToneDBByRemoteId(app, id, USER).isFavourite());
        assertTrue(TonesContentProvider.getToneDBByRemoteId(app, liked, USER).isFavourite());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, even a forced sync sends only the connectivity event.
        assertEquals(List.of("NetworkConnectivityEvent"), sync(true, false, true));
    }
}
