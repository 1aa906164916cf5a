/*
 * Pulls a user's cloud tone list (My Tones or favorites) into the local tones provider and pushes
 * pending local changes back, as an Android sync adapter. onPerformSync first matches each server
 * tone to the local row with the same remote id, comparing revisions and pending SyncOp, inserting
 * new tones and keeping a conflicting local edit as a copy. It then walks the local rows and runs
 * the upload, update, delete or blob download that each row's SyncOp asks for. The helper actions
 * read the cloudApiManager and userToken fields that onPerformSync sets, and progress reaches the
 * UI through broadcasts.
 */
package com.branera.amplifi.cloud.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.cloud.generics.Result;
import com.branera.amplifi.cloud.network.CloudApiManager;
import com.branera.amplifi.cloud.tone.delete.DeleteToneResponse;
import com.branera.amplifi.cloud.tone.upload.UploadToneData;
import com.branera.amplifi.cloud.tone.upload.UploadToneResponse;
import com.branera.amplifi.cloud.tones.Tone;
import com.branera.amplifi.credentials.Line6Authenticator;
import com.branera.amplifi.credentials.LocalStorage;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.data.ToneDB;
import com.branera.amplifi.device.data.TonesContentProvider;
import com.branera.amplifi.device.data.helpers.ProductSpecificToneAddBuilder;
import com.branera.amplifi.device.data.helpers.ProductSpecificToneUpdateBuilder;
import com.branera.amplifi.device.data.helpers.ToneUpdateBuilder;
import com.branera.amplifi.helpers.Utils;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;

import roboguice.RoboGuice;
import roboguice.inject.ContextSingleton;

/**
 * Under RoboGuice one instance serves each context, so the fields below are reused across syncs
 * and overwritten at the start of each one.
 */
@ContextSingleton
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    public final static String TAG = SyncAdapter.class.getSimpleName();
    /**
     * Boolean extra on the SYNC_STARTED_EVENT and SYNC_ENDED_EVENT broadcasts saying which list
     * the pass covered.
     */
    public static final String EXTRA_IS_FAVOURITE = "isFavourite";
    /**
     * Bundle key read by onPerformSync; true skips the SYNC_INTERVAL check.
     */
    public static final String EXTRA_FORCE_SYNC = "ExtraForceSync";
    /**
     * True alone selects the favorites list; true together with EXTRA_SYNC_MY_TONES makes
     * onPerformSync run My Tones first and then favorites.
     */
    public static final String EXTRA_SYNC_FAVORITES = "ExtraSyncFavorites";
    /**
     * Only consulted together with EXTRA_SYNC_FAVORITES; whenever favorites is false, My Tones is
     * synced whatever this holds.
     */
    public static final String EXTRA_SYNC_MY_TONES = "ExtraSyncMyTones";
    /**
     * Extra on NETWORK_CONNECTIVITY_EVENT; onPerformSync only ever sends it as false.
     */
    public static final String HAS_NETWORK = "hasNetwork";

    /**
     * Formats the local edit time into a collision copy's name, in the device's default locale, so
     * the suffix text varies with locale.
     */
    private DateFormat currentTimePretty = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());

    public static final String SYNC_STARTED_EVENT = "SyncAdapter/SyncStartedEvent";
    public static final String SYNC_ENDED_EVENT = "SyncAdapter/SyncEndedEvent";
    /**
     * Sent instead of the start and end events when there is no connection.
     */
    public static final String NETWORK_CONNECTIVITY_EVENT = "SyncAdapter/NetworkConnectivityEvent";

    // minimum interval between non-forced syncs: 15 minutes
    public static final long SYNC_INTERVAL = 1000l * 60l * 15;

    ContentResolver mContentResolver;
    /**
     * Replaced on every sync; the helper actions below use it, so they work only after
     * onPerformSync has set it.
     */
    private CloudApiManager cloudApiManager;
    /**
     * Token peeked for the account on each sync, possibly null, and passed to every cloud call.
     */
    private String userToken;

    /**
     * Filled by RoboGuice.injectMembers in init; rewrites the name and tnid fields inside preset
     * blobs.
     */
    @Inject
    private EditorBuffer editorBuffer;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        init(context);
    }

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        init(context);
    }

    /**
     * Called from both constructors, so editorBuffer is injected before the framework can call
     * onPerformSync.
     */
    private void init(Context context) {
        Log.d(TAG, "init()");

        RoboGuice.injectMembers(context, this);

    }

    /**
     * Errors inside the sync itself are caught and logged, so SYNC_ENDED_EVENT still goes out
     * after a failed sync or one skipped by the interval. Only the offline case returns without
     * it.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, android.content.SyncResult syncResult) {
        Context context = getContext();

        // A request for both lists (requestFullSync) syncs My Tones first, then favorites below.
        if (extras.getBoolean(EXTRA_SYNC_FAVORITES, false) && extras.getBoolean(EXTRA_SYNC_MY_TONES, false)) {
            // The copy keeps the force and manual flags. With favorites cleared, the nested call
            // takes the My Tones branch and cannot recurse again. This call then goes on with
            // favoritesRequest still true.
            Bundle myTonesExtras = new Bundle(extras);
            myTonesExtras.putBoolean(EXTRA_SYNC_FAVORITES, false);
            onPerformSync(account, myTonesExtras, authority, provider, syncResult);
        }

        AccountManager accountManager = AccountManager.get(getContext());
        // peekAuthToken returns the cached token without prompting, or null; a missing token is
        // only logged.
        String myAccountToken = accountManager.peekAuthToken(account, "myLine6AccountToken");
        // account.name scopes every provider query, so each user's rows are kept apart.
        String userName = account.name;

        // Proceed only if there is Internet connectivity
        Log.d(TAG, "Token present: " + (myAccountToken != null));
            // Nothing is written to LocalStorage on this path, so being offline does not use up
            // the sync interval.
            if (!Utils.hasNetworkConnection(context)) {
                Intent intent = new Intent(NETWORK_CONNECTIVITY_EVENT);
                intent.putExtra(HAS_NETWORK, false);
                context.sendBroadcast(intent);
                return;
            }

            // member variables
            mContentResolver = context.getContentResolver();
            cloudApiManager = new CloudApiManager(context);
            userToken = myAccountToken;

            // Extract extras
            boolean favoritesRequest = extras.getBoolean(EXTRA_SYNC_FAVORITES, false);
            boolean force = extras.getBoolean(EXTRA_FORCE_SYNC, false);
            long timeSinceLastRequest = 0l;

            // Each list keeps its own last-sync time, so a favorites sync does not delay a My
            // Tones one.
            if (favoritesRequest) {
                timeSinceLastRequest = LocalStorage.getTimeSinceLastFavoritesSync(context);
            } else {
                timeSinceLastRequest = LocalStorage.getTimeSinceLastMyTonesSync(context);
            }

            Log.d(TAG, "Syncing request! Time since last request " + timeSinceLastRequest + " ms");
            // Example: 10 minutes since the last My Tones sync is 600000 ms, below SYNC_INTERVAL's
            // 900000, so without force nothing is fetched and only SYNC_ENDED_EVENT is sent. The
            // test is strict, so exactly 900000 also skips.
            if (force || timeSinceLastRequest > SYNC_INTERVAL) {
                Intent intent = new Intent(SYNC_STARTED_EVENT);
                intent.putExtra(EXTRA_IS_FAVOURITE, favoritesRequest);
                context.sendBroadcast(intent);

                Log.d(TAG, "Syncing " + (favoritesRequest ? "Favorites " : "My Tones "));

                // The time is stored before any network call, so a failed attempt still holds off
                // the next unforced one for SYNC_INTERVAL.
                if (favoritesRequest) {
                    LocalStorage.setLastFavoritesSyncTime(context, System.currentTimeMillis());
                } else {
                    LocalStorage.setLastMyTonesSyncTime(context, System.currentTimeMillis());
                }

                // Kept for the second pass, which checks each local NONE row against it to see
                // whether the tone is still on the server.
                HashMap<Long, Tone> remoteSyncTones = new HashMap<Long, Tone>();

                try {
                    // A null list is handled like an empty one; every local NONE row of this list
                    // is then unmatched and deleted in the second pass.
                    List<Tone> serverTones = cloudApiManager.getMyTones(userToken, favoritesRequest);

                    // we convert server tones to a hashmap, it's faster to manipulate etc.
                    if(serverTones != null) {
                        for (Tone t : serverTones)  {
                            // When two tones share an id, the later one in the list wins.
                            remoteSyncTones.put(t.getId(), t);
                        }
                    }

                    Log.d(TAG, String.format("Syncing %s. %d tones processing", (favoritesRequest ? "Favorites" : "myTones"), remoteSyncTones.size()));

                    for (Tone remoteTone : remoteSyncTones.values()) {
                        // Looked up by remote id within this user's rows; null means the tone is
                        // new on this device.
                        ToneDB localToneDB = TonesContentProvider.getToneDBByRemoteId(context, remoteTone.getId(), userName);
                        if (localToneDB != null) {
                            long currentRowId = localToneDB.getRowId();
                            int serverRevisionId = remoteTone.getRevisionId();
                            int currentRevisionId = localToneDB.getRevisionId();

                            // When the local revision is ahead of the server's, the row is left
                            // alone here and its pending op is handled in the second pass.
                            if (currentRevisionId <= serverRevisionId) {
                                // Only NONE, DELETED and UPDATED have cases; a row pending ADDED
                                // or DOWNLOAD_BLOB is left for the second pass.
                                switch (localToneDB.getSyncOp()) {
                                    case NONE:
                                        Log.d(TAG, "Updating tone locally with remote data");

                                        // just updating our local tone with recent data
                                        ProductSpecificToneUpdateBuilder toneUpdate = new ProductSpecificToneUpdateBuilder();
                                        toneUpdate.updateTone(remoteTone);
                                        // Example: local revision 4 and server revision 5 with op
                                        // NONE takes the new metadata and fetches the blob; with
                                        // both at 5 only the metadata is rewritten.
                                        TonesContentProvider.updateToneByRowId(context, currentRowId, toneUpdate.build(), userName);

                                        // local blob conflicts will be resolved later by download
                                        if (serverRevisionId != currentRevisionId) {
                                            downloadToneDetailsBlob(context, currentRowId, remoteTone.getId(), userName);
                                        }
                                        break;

                                    // With equal revisions neither case acts here, and the second
                                    // pass pushes the local delete or update.
                                    case DELETED:
                                        // if there's a collision with deleted tone we resolve it
                                        // by uploading local blob
                                        // as new tone (copy with local metaName and new blob_id)
                                        // remote tone takes original metaName and revisionId
                                    case UPDATED:
                                        // we have an update for existing tone
                                        // in case of a collision, we upload local blob
                                        // as new tone (copy with local metaName and new blob_id)
                                        // remote tone takes original metaName and revisionId
                                        if (currentRevisionId < serverRevisionId) {
                                            // collision detected
                                            // updating local tone name
                                            String metaName = localToneDB.getMetaName();
                                            // Example: "Lead" at revision 3 becomes "Lead_3_" plus
                                            // the short date and time of the local edit (stored in
                                            // seconds).
                                            metaName = metaName + "_" + currentRevisionId;
                                            metaName = metaName + "_" + currentTimePretty.format(localToneDB.getModifDate() * 1000);
                                            byte[] presetData = localToneDB.getPresetBlob();
                                            // The new name goes into the blob as well as the row,
                                            // so the copy's stored name and preset data agree.
                                            presetData = editorBuffer.SetPresetBufferMetaData(presetData,
                                                    "name",
                                                    metaName);

                                            // create collision tone copy
                                            long copyID = TonesContentProvider.copyToneForCollision(
                                                    context,
                                                    localToneDB.getRowId(), metaName, presetData,
                                                    userName);

                                            // upload the copy as a new tone
                                            if (copyID != -1) {
                                                // The copy is marked ADDED before the row is overwritten
                                                // with remote data, and the second pass uploads it (one
                                                // uploaded here is missing from the server list read
                                                // above, so that pass would delete it). The local edits
                                                // survive only in the copy.
                                                ProductSpecificToneUpdateBuilder copyUpdate = new ProductSpecificToneUpdateBuilder();
                                                copyUpdate.updateStatus(SyncOp.ADDED);
                                                TonesContentProvider.updateToneByRowId(context, copyID, copyUpdate.build(), userName);

                                                // now updating our current tone to remote values
                                                Log.d(TAG, "Updating tone locally with remote data");
                                                ProductSpecificToneUpdateBuilder localToneUpdate = new ProductSpecificToneUpdateBuilder();
                                                localToneUpdate.updateTone(remoteTone);
                                                // The row keeps its rowId and remote id; the
                                                // download below leaves it NONE on success or
                                                // DOWNLOAD_BLOB on failure.
                                                TonesContentProvider.updateToneByRowId(context, currentRowId, localToneUpdate.build(), userName);
                                                // downloading new remote blob
                                                downloadToneDetailsBlob(context, currentRowId, remoteTone.getId(), userName);
                                            } else {
                                                // collision could not be resolved so far
                                                // we keep this data as it is, next sync retries
                                                Log.d(TAG, String.format("Couldn't resolve collision for tone %d. Skipping it for the time being!", remoteTone.getId()));
                                            }
                                        }
                                        break;

                                }
                            }
                        } else {
                            // local tone does not exist
                            // add remote tone to local DB
                            ProductSpecificToneAddBuilder toneAdd = new ProductSpecificToneAddBuilder();
                            toneAdd.initFromTone(remoteTone);
                            // insertTone returns -1 when the row could not be added.
                            long rowId = TonesContentProvider.insertTone(context, toneAdd.build(), userName);

                            if (rowId != -1) {
                                // downloading tone blob
                                downloadToneDetailsBlob(context, rowId, remoteTone.getId(), userName);

                                // marking as favorite, if request was for favorites list
                                ToneUpdateBuilder entryUpdate = new ProductSpecificToneUpdateBuilder();
                                // favoritesRequest is passed as the flag, so it is true only for
                                // tones that came from the favorites list; this runs even if the
                                // blob download failed.
                                entryUpdate.markToneAsFavorite(favoritesRequest);
                                TonesContentProvider.updateToneByRowId(context, rowId, entryUpdate.build(), userName);
                            } else {
                                // adding to db failed, retry on next sync request
                                Log.d(TAG, String.format("Couldn't add tone %d to database!", remoteTone.getId()));
                            }
                        }
                    }

                    // List of tones that are good to upload/update/remove
                    Cursor toneDBClientList = TonesContentProvider.getTones(context, favoritesRequest, null, userName);

                    // The finally block closes the cursor even when an action throws.
                    try {
                    // A NONE row whose remote id is not in this sync's server list is deleted
                    // locally, including when the server returned no list at all.
                    while (toneDBClientList.moveToNext())
                    {
                        long rowId = toneDBClientList.getLong(toneDBClientList.getColumnIndex("_id"));
                        // sync_op stores the enum ordinal, so the order of SyncOp constants must
                        // not change; a value out of range throws and ends the pass in the catch
                        // below.
                        SyncOp syncOp = SyncOp.values()[toneDBClientList.getInt(toneDBClientList.getColumnIndex("sync_op"))];
                        // Boxed to Long so the lookup in remoteSyncTones matches its Long keys; an
                        // Integer key would never be found.
                        Long sMetaToneID = (long) toneDBClientList.getInt(toneDBClientList.getColumnIndex("meta_tone_id"));

                        // process pending local operation
                        if (syncOp == SyncOp.ADDED) {
                            // Collision copies marked ADDED in the first pass are uploaded here.
                            // The actions' return values are ignored; a row whose action fails
                            // keeps its op for the next sync.
                            uploadToneAction(context, rowId, userName);
                        } else if (syncOp == SyncOp.UPDATED) {
                            updateToneAction(context, rowId, userName);
                        } else if (syncOp == SyncOp.DELETED) {
                            deleteToneAction(context, rowId, userName);
                        } else if (syncOp == SyncOp.DOWNLOAD_BLOB) {
                            // Retries blobs whose download failed, whether earlier in this sync or
                            // in a previous one.
                            downloadToneDetailsBlob(context, rowId, sMetaToneID, userName);
                        } else {
                            // sync op was NONE

                            // check if tone still exists
                            Tone tone = remoteSyncTones.get(sMetaToneID);

                            // tone no longer exists on server
                            if (tone == null)
                            {
                                // delete it from local DB
                                TonesContentProvider.deleteToneByRowId(context, rowId, userName);
                            }
                        }
                    }
                    } finally {
                        toneDBClientList.close();
                    }
                } catch (RetrofitError re) {
                    // Any failure stops the sync where it was; rows not yet reached keep their
                    // ops, and the end broadcast below still goes out.
                    if (re.getKind() == RetrofitError.Kind.NETWORK) {
                        Log.d(TAG, "Syncing failed due to network error");
                    } else {
                        Log.d(TAG, "Syncing failed due to Conversion error");
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Syncing failed due to Undefined error");
                }
            }

            // After a full sync, listeners get one end event for My Tones and one for favorites.
            // Each is preceded by a start event only if the interval allowed that pass.
            Intent intent = new Intent(SYNC_ENDED_EVENT);
            intent.putExtra(EXTRA_IS_FAVOURITE, favoritesRequest);

            context.sendBroadcast(intent);
    }

    /**
     * Marks the row DOWNLOAD_BLOB before fetching, so a failed fetch leaves it marked for the
     * second pass or a later sync to retry. On success the same builder, now also holding NONE and
     * the blob, is written in one more update. Errors are logged and swallowed, so callers cannot
     * tell whether the download worked.
     */
    private void downloadToneDetailsBlob(Context context, long toneRowId, long toneBlobId, String userName) {
        Log.d(TAG, "Downloading a blob for toneId: " + toneBlobId);
        ProductSpecificToneUpdateBuilder toneUpdate = new ProductSpecificToneUpdateBuilder();
        toneUpdate.updateStatus(SyncOp.DOWNLOAD_BLOB);
        TonesContentProvider.updateToneByRowId(context, toneRowId, toneUpdate.build(), userName);
        try {
            byte[] blob = cloudApiManager.getTone(userToken, toneBlobId);
            toneUpdate.updateStatus(SyncOp.NONE);
            toneUpdate.updateToneDetailsBlob(blob);
            TonesContentProvider.updateToneByRowId(context, toneRowId, toneUpdate.build(), userName);
        } catch (RetrofitError re) {
            Log.d(TAG, "Sync Upload failed due to communication error");
        } catch (Exception exp) {
            Log.d(TAG, "Sync Upload failed due to different error");
        }
    }
    /**
     * Uploads a row's blob as a new server tone, stamps the returned tone id into the blob's tnid
     * field, and stores the id, blob and revision on the row. Returns false for rowId -1 or on any
     * error, including a tone id that is not a valid int. On failure nothing is written, so the
     * row keeps its ADDED op.
     */
    private boolean uploadToneAction(Context context, long databaseToneRowId, String userName) {
        if(databaseToneRowId != -1) {
            try {
                ToneDB toneDB = TonesContentProvider.getToneDBByRowId(context, databaseToneRowId, userName);
                UploadToneResponse response = cloudApiManager.uploadTone(userToken, toneDB.getPresetBlob());
                UploadToneData result = response.getResult().getData();

                // insert the new tone id into the blob
                byte[] metaNewBlobData = toneDB.getPresetBlob();
                int newMetaId = Integer.parseInt(result.getToneId());
                metaNewBlobData = editorBuffer.SetPresetBufferMetaData(metaNewBlobData, "tnid", newMetaId);


                // now updating meta info about received data
                ProductSpecificToneUpdateBuilder toneUpdate = new ProductSpecificToneUpdateBuilder();
                toneUpdate.updateToneMetaId(newMetaId);
                toneUpdate.updateToneDetailsBlob(metaNewBlobData);
                toneUpdate.updateToneRevId(result.getRevisionsId());
                TonesContentProvider.updateToneByRowId(context, databaseToneRowId, toneUpdate.build(), userName);
                Log.d(TAG, "Sync Upload success: " + toneDB.getMetaName() + "uploaded");

                return true;
            } catch (RetrofitError re) {
                Log.d(TAG, "Sync Upload failed due to communication error");
            } catch (Exception exp) {
                Log.d(TAG, "Sync Upload failed due to different error");
            }
        }
        return false;
    }

    /**
     * Sends the row's tone id and current blob, then stores only the returned revision, so the
     * next first pass finds the revisions equal. On failure the row keeps its op and false is
     * returned.
     */
    private boolean updateToneAction(Context context, long databaseToneRowId, String userName) {
        if(databaseToneRowId != -1) {
            try {
                ToneDB toneDB = TonesContentProvider.getToneDBByRowId(context, databaseToneRowId, userName);
                UploadToneResponse response = cloudApiManager.updateTone(userToken, toneDB.getToneId(), toneDB.getPresetBlob());
                UploadToneData result = response.getResult().getData();

                // now updating meta info about received data
                ProductSpecificToneUpdateBuilder toneUpdate = new ProductSpecificToneUpdateBuilder();

                // setting new revision Id
                toneUpdate.updateToneRevId(result.getRevisionsId());

                TonesContentProvider.updateToneByRowId(context, databaseToneRowId, toneUpdate.build(), userName);
                Log.d(TAG, "Sync Update success: " + toneDB.getMetaName() + "updated");

                return true;
            } catch (RetrofitError re) {
                Log.d(TAG, "Sync Update failed due to communication error");
            } catch (Exception exp) {
                Log.d(TAG, "Sync Update failed due to different error");
            }
        }
        return false;
    }

    /**
     * The row is read outside the try, so an error there reaches onPerformSync's handler instead.
     * The local row is removed only when the server answers with status OK; otherwise it stays
     * DELETED for the next sync, yet the method still logs success and returns true.
     */
    private boolean deleteToneAction(Context context, long databaseToneRowId, String userName) {
        if(databaseToneRowId != -1) {
            ToneDB toneDB = TonesContentProvider.getToneDBByRowId(context, databaseToneRowId, userName);

            try {
                DeleteToneResponse response = cloudApiManager.deleteTone(userToken, toneDB.getToneId());
                if (response != null && response.getStatus() == Result.Status.OK) {
                    // delete it from local storage
                    TonesContentProvider.deleteToneByRowId(context, databaseToneRowId, userName);
                }

                Log.d(TAG, "Sync Delete success: " + toneDB.getMetaName() + "removed");
                return true;
            } catch (RetrofitError re) {
                Log.d(TAG, "Sync Delete failed due to communication error");
            } catch (Exception exp) {
                Log.d(TAG, "Sync Delete failed due to different error");
            }
        }
        return false;
    }

    /**
     * Builds the extras that onPerformSync reads; all three public request methods pass manualSync
     * as true.
     */
    private static Bundle prepareSyncExtras(boolean favoritesRequest, boolean myTonesRequest, boolean manualSync, boolean forceSync) {
        Bundle extras = new Bundle();
        extras.putBoolean(EXTRA_SYNC_FAVORITES, favoritesRequest);
        extras.putBoolean(EXTRA_SYNC_MY_TONES, myTonesRequest);
        // marks this request as forced, ignore min. sync interval
        extras.putBoolean(EXTRA_FORCE_SYNC, forceSync);

        // Tells the system to ignore batterysaver mode and backoff
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, manualSync);
        return extras;
    }

    /**
     * Never forced, so it is still subject to SYNC_INTERVAL. Both list flags are true, so
     * onPerformSync syncs My Tones, then favorites. Returns false only when the user has no
     * account.
     */
    public static boolean requestFullSync(Context context, String currentUser) {
        boolean result = false;

        Account account = Line6Authenticator.getAccountForUser(context, currentUser);
        if (account != null) {
            Bundle extras = prepareSyncExtras(true, true, true, false);
            String authority = context.getString(R.string.provider_authority);
            // requestSync only queues the request; the sync runs later on the adapter's thread, so
            // true means requested, not synced.
            ContentResolver.requestSync(account, authority, extras);
            result = true;
        }
        return result;
    }

    /**
     * Requests a favorites-only sync; with force true the SYNC_INTERVAL check is skipped. Returns
     * false, requesting nothing, when currentUser has no account.
     */
    public static boolean requestSyncFavoriteTones(Context context, boolean force, String currentUser) {
        boolean result = false;

        Account account = Line6Authenticator.getAccountForUser(context, currentUser);
        if (account != null) {
            Bundle extras = prepareSyncExtras(true, false, true, force);
            String authority = context.getString(R.string.provider_authority);
            ContentResolver.requestSync(account, authority, extras);
            result = true;
        }
        return result;
    }

    /**
     * Requests a My Tones-only sync; with force true the SYNC_INTERVAL check is skipped. Returns
     * false, requesting nothing, when currentUser has no account.
     */
    public static boolean requestSyncMyTones(Context context, boolean force, String currentUser) {
        boolean result = false;

        Account account = Line6Authenticator.getAccountForUser(context, currentUser);
        if (account != null) {
            Bundle extras = prepareSyncExtras(false, true, true, force);
            String authority = context.getString(R.string.provider_authority);
            ContentResolver.requestSync(account, authority, extras);
            result = true;
        }
        return result;
    }
}
