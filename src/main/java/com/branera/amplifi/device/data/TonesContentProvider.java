/*
 * Serves per-account rows of the SQLite "presets" table through a content provider, with static
 * helpers that build the URIs, selections and projections so callers can stay on ContentResolver
 * calls. The account name travels as a path segment of each URI and picks the Database, while the
 * UriMatcher decides whether a request targets all rows, one row by meta_tone_id or one row by
 * _id. Updates and deletes are accepted only by _id. SQLite failures during writes become a
 * DB_ERROR_EVENT broadcast plus a sentinel return value (null or -1). Helpers that read rows turn
 * the first cursor row into a ToneDB and close the cursor themselves.
 */
package com.branera.amplifi.device.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOutOfMemoryException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.branera.amplifi.cloud.sync.SyncOp;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class TonesContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.branera.amplifi.provider";
    private static final String BASE_PATH = "tones";

    private static final int TONES = 0;
    private static final int TONE_META_ID = 1;
    private static final int TONE_DB_ID = 2;

    public static final String TAG = TonesContentProvider.class.getSimpleName();
    /**
     * Key of the extra that carries a DatabaseErrorCode in the DB_ERROR_EVENT broadcast.
     */
    public static final String DB_ERROR_EVENT_CODE = "TonesContentProvider/DatabaseError/Code";
    /**
     * Action string of the broadcast sent by handleSQLLiteException.
     */
    public static String DB_ERROR_EVENT = "TonesContentProvider/DatabaseError";

    public static final Uri CONTENT_URI =  Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/all/");
    public static final Uri REMOTE_TONE_URI =  Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/remote/");
    public static final Uri DB_TONE_URI =  Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/db/");

    /**
     * "*" matches one segment of any text and "#" only digits; in the remote and db patterns the
     * account is the second-to-last segment and the id the last, which is why the handlers read
     * pathSegments.size() - 2.
     */
    private static final UriMatcher toneURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        toneURIMatcher.addURI(AUTHORITY, BASE_PATH + "/all/*", TONES);
        toneURIMatcher.addURI(AUTHORITY, BASE_PATH + "/remote/*/#", TONE_META_ID);
        toneURIMatcher.addURI(AUTHORITY, BASE_PATH + "/db/*/#", TONE_DB_ID);
    }

    /**
     * OUT_OF_MEMORY is sent for both out-of-memory and blob-too-big failures; every other SQLite
     * failure is OTHER.
     */
    public enum DatabaseErrorCode {OUT_OF_MEMORY, OTHER};

    private static Uri getRemoteToneUriForUser(String userAccountName) {
        return getUriForUser(REMOTE_TONE_URI, userAccountName);
    }

    private static Uri getDbToneUriForUser(String userAccountName) {
        return getUriForUser(DB_TONE_URI, userAccountName);
    }

    /**
     * appendPath adds the account name as one encoded segment, so a name containing "/" does not
     * add extra segments.
     */
    private static Uri getUriForUser(Uri initUri, String userAccountName) {
        return initUri.buildUpon().appendPath(userAccountName).build();
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; each operation resolves its database from the URI when it runs.
        return true;
    }

    /**
     * Which database serves a request depends only on the account segment taken from the URI.
     */
    private Database getDatabaseForUser(String userAccountName) {
        return Database.getInstance(userAccountName, getContext());
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Runs before any database work and throws IllegalArgumentException for a column that
        // Database does not list; a null projection passes.
        checkColumns(projection);
        // Set the table
        queryBuilder.setTables("presets");

        int uriType = toneURIMatcher.match(uri);
        List<String> pathSegments = uri.getPathSegments();
        String userAccountName;
        switch (uriType) {
            case TONES:
                // For tones/all/<account> the account is the last segment.
                userAccountName = pathSegments.get(pathSegments.size() - 1);
                break;
            case TONE_META_ID:
                userAccountName = pathSegments.get(pathSegments.size() - 2);
                // The id segment matched "#", so it is digits only; SQLiteQueryBuilder ANDs this
                // restriction with the caller's selection.
                queryBuilder.appendWhere("meta_tone_id" + "="
                        + uri.getLastPathSegment());
                break;
            case TONE_DB_ID:
                userAccountName = pathSegments.get(pathSegments.size() - 2);
                queryBuilder.appendWhere("_id" + "="
                        + uri.getLastPathSegment());
                break;
            default:
                // Not caught here, so an unmatched URI reaches the caller as an exception.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        Database database = getDatabaseForUser(userAccountName);
        SQLiteDatabase db = database.getWritableDatabase();
        // No GROUP BY or HAVING is used.
        Cursor cursor = queryBuilder.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * Only the TONES URI is accepted. A SQLite failure is broadcast and yields null, while an
     * unknown URI still throws because IllegalArgumentException is not a SQLiteException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertedUri = null;
        try {
            int uriType = toneURIMatcher.match(uri);
            switch (uriType) {
                case TONES:
                    String userAccountName = uri.getLastPathSegment();
                    Database database = getDatabaseForUser(userAccountName);
                    SQLiteDatabase sqlDB = database.getWritableDatabase();
                    // insertOrThrow raises SQLiteException instead of returning -1, so failures
                    // reach the catch below.
                    long id = sqlDB.insertOrThrow("presets", null, values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    // The returned Uri is the relative form "tones/<id>", e.g. "tones/42";
                    // insertTone reads segment 1 of it to get the row id.
                    insertedUri = Uri.parse(BASE_PATH + "/" + id);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        } catch(SQLiteException exception) {
            handleSQLLiteException(exception);
        }
        return insertedUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        // Holds the affected row count, or -1 when SQLite fails.
        int rowsUpdated;
        try {
            int uriType = toneURIMatcher.match(uri);
            List<String> pathSegments = uri.getPathSegments();
            switch (uriType) {
                // Only the _id form is allowed, so an update can reach at most the one row it
                // names.
                case TONES:
                case TONE_META_ID:
                    throw new IllegalArgumentException("By architecture design we do not allow to" +
                            " tone update by selection or meta_id. Uri: " + uri);
                case TONE_DB_ID:
                    String id = uri.getLastPathSegment();
                    String userAccountName = pathSegments.get(pathSegments.size() - 2);
                    Database database = getDatabaseForUser(userAccountName);
                    SQLiteDatabase sqlDB = database.getWritableDatabase();
                    // Without a selection, only the _id restriction applies and selectionArgs are
                    // ignored.
                    if (TextUtils.isEmpty(selection)) {
                        rowsUpdated =
                                sqlDB.update("presets",
                                        values,
                                        "_id" + "=" + id,
                                        null);
                    } else {
                        // The caller's selection is wrapped in parentheses so an OR inside it
                        // cannot widen the match past the id: "a=1 or b=2" on row 7 becomes "_id=7
                        // and (a=1 or b=2)".
                        rowsUpdated =
                                sqlDB.update("presets",
                                        values,
                                        "_id" + "=" + id
                                                + " and ("
                                                + selection + ")",
                                        selectionArgs);
                    }
                    // Observers are notified even when zero rows matched.
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        } catch(SQLiteException exception) {
            handleSQLLiteException(exception);
            // -1 lets callers tell a SQLite failure apart from 0 rows matched.
            rowsUpdated = -1;
        }
        return rowsUpdated;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted;
        try {
            int uriType = toneURIMatcher.match(uri);
            List<String> pathSegments = uri.getPathSegments();
            String userAccountName;
            String id;
            switch (uriType) {
                case TONES:
                    throw new IllegalArgumentException("By architecture design we do not allow to" +
                            " tone removal by selection. Uri: " + uri);
                case TONE_META_ID:
                    throw new IllegalArgumentException("By architecture design we do not allow to" +
                            " tone removal by meta_id. Uri: " + uri);
                // Same scheme as update: the row is fixed by _id, and any caller selection can
                // only narrow it further.
                case TONE_DB_ID:
                    userAccountName = pathSegments.get(pathSegments.size() - 2);
                    Database database = getDatabaseForUser(userAccountName);
                    SQLiteDatabase sqlDB = database.getWritableDatabase();
                    id = uri.getLastPathSegment();
                    if (TextUtils.isEmpty(selection)) {
                        rowsDeleted =
                                sqlDB.delete("presets",
                                        "_id" + "=" + id,
                                        null);
                    } else {
                        rowsDeleted =
                                sqlDB.delete("presets",
                                        "_id" + "=" + id
                                                + " and ("
                                                + selection + ")",
                                        selectionArgs);
                    }
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        } catch(SQLiteException exception) {
            handleSQLLiteException(exception);
            // -1 marks a SQLite failure rather than an empty match.
            rowsDeleted = -1;
        }
        return rowsDeleted;
    }

    /**
     * Sends DB_ERROR_EVENT with a DatabaseErrorCode extra to registered receivers; the exception
     * is not rethrown, and the caller returns its own sentinel.
     */
    private void handleSQLLiteException(SQLiteException exception) {
        Intent intent = new Intent(DB_ERROR_EVENT);
        if(exception instanceof SQLiteOutOfMemoryException ||
                exception instanceof SQLiteBlobTooBigException) {
            intent.putExtra(DB_ERROR_EVENT_CODE, DatabaseErrorCode.OUT_OF_MEMORY);
        } else {
            intent.putExtra(DB_ERROR_EVENT_CODE, DatabaseErrorCode.OTHER);
        }
        getContext().sendBroadcast(intent);
    }

    private void checkColumns(String[] projection) {
        String[] available = Database.getAvailableColumnsProjection();
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Builds a WHERE clause that always excludes rows whose sync_op is DELETED and keeps only rows
     * whose favorite equals 1 when the flag is true, or 0 when it is false.
     */
    public static String getTonesSelectionForMetaData(final boolean showOnlyFavories, String textFilter) {
        // 1 << 7 is 128 characters.
        final int metaFieldStringLengthLimit = 1 << 7;
        String selection = "sync_op" + " != " + SyncOp.DELETED.ordinal() + " and " +
                "favorite" + " = " + (showOnlyFavories ? "1" : "0");
        if(textFilter != null) {
            // Truncate before escaping so a doubled quote is never cut in half
            if(textFilter.length() > metaFieldStringLengthLimit) {
                // A 200-character filter is cut here to its first 127 characters.
                textFilter = textFilter.substring(0, metaFieldStringLengthLimit - 1);
            }
            if(textFilter.contains("'")) {
                // Doubling quotes keeps the text inside the SQL string literal, e.g. O'Brien
                // becomes O''Brien.
                textFilter = textFilter.replace("'", "''");
            }
            // The %...% patterns match the filter as a substring of any of the eight meta columns,
            // and the whole OR group is parenthesized so it stays ANDed with the sync_op and
            // favorite terms.
            selection += " and (" + "meta_name" + " like '%" + textFilter + "%' OR " +
                    "meta_genre" + " like '%" + textFilter + "%' OR " +
                    "meta_subgenre" + " like '%" + textFilter + "%' OR " +
                    "meta_song" + " like '%" + textFilter + "%' OR " +
                    "meta_notes" + " like '%" + textFilter + "%' OR " +
                    "meta_author" + " like '%" + textFilter + "%' OR " +
                    "meta_band" + " like '%" + textFilter + "%' OR " +
                    "meta_guitarist" + " like '%" + textFilter + "%')";
        }
        return selection;
    }

    public static String getOrderByName() {
        // With no direction given, SQLite sorts ascending by meta_name.
        return "meta_name";
    }

    /**
     * Goes through the ContentResolver to the TONES case of query(), and returns that cursor for
     * the caller to close.
     */
    public static Cursor getTones(Context context, final boolean showOnlyFavourites,
                                  String textFilter, String userAccountName) {
        String[] projection = Database.getSimpleTonesProjection();
        String selection = getTonesSelectionForMetaData(showOnlyFavourites, textFilter);

        String orderBy = getOrderByName();
        return context.getContentResolver().
                query(getUriForUser(CONTENT_URI, userAccountName), projection, selection, null, orderBy);
    }

    /**
     * Looks a tone up by its meta_tone_id and returns null when no row matches; only the first row
     * is read.
     */
    public static ToneDB getToneDBByRemoteId(Context context, long remoteToneId,
                                             String userAccountName) {
        String[] projection = Database.getSimpleTonesProjection();
        Uri contentUri = ContentUris.withAppendedId(getRemoteToneUriForUser(userAccountName),
                remoteToneId);
        Cursor cursor = context.getContentResolver().
                query(contentUri, projection, null, null, null);
        ToneDB toneDB = null;
        if (cursor.moveToFirst()) {
            toneDB = Database.createFromCursor(cursor);
        }
        cursor.close();
        return toneDB;
    }

    public static ToneDB getToneDBByRowId(Context context, long rowId, String userAccountName) {
        String[] projection = Database.getSimpleTonesProjection();
        // a row id of -1 means the tone is not in the database, so no query is made
        ToneDB toneDB = null;
        // A row id of -1 skips the query entirely and returns null.
        if(rowId != -1) {
            try {
                Uri contentUri = ContentUris.withAppendedId(getDbToneUriForUser(userAccountName), rowId);
                Cursor cursor = context.getContentResolver().
                        query(contentUri, projection, null, null, null);
                if (cursor.moveToFirst()) {
                    toneDB = Database.createFromCursor(cursor);
                }
                cursor.close();
            } catch(IllegalArgumentException exc) {
                Log.w(TAG, "Couldn't find tone: " + rowId);
            }
        }
        return toneDB;
    }

    // returns row id
    public static long insertTone(Context context, ContentValues contentValues,
                                  String userAccountName) {
        // The provider returns null when SQLite fails, which leaves rowId at -1.
        Uri newToneUri = context.getContentResolver().insert(getUriForUser(CONTENT_URI, userAccountName),
                contentValues);
        long rowId = -1;
        if(newToneUri != null) {
            // For the returned "tones/42", the segments are ["tones", "42"], so this yields 42.
            rowId = Long.parseLong(newToneUri.getPathSegments().get(1));
        }
        return rowId;
    }

    /**
     * Returns the number of rows updated, or -1 after a SQLite failure.
     */
    public static int updateToneByRowId(Context context, long rowId, ContentValues contentValues,
                                        String userAccountName) {
        Uri contentUri = ContentUris.withAppendedId(getDbToneUriForUser(userAccountName), rowId);
        return context.getContentResolver().update(contentUri, contentValues, null, null);
    }

    /**
     * Returns the number of rows deleted, or -1 after a SQLite failure.
     */
    public static int deleteToneByRowId(Context context, long rowId, String userAccountName) {
        Uri contentUri = ContentUris.withAppendedId(getDbToneUriForUser(userAccountName), rowId);
        return context.getContentResolver().delete(contentUri, null, null);
    }

    // Copies the stored tone under a new name with the given preset blob.
    // returns copied tone's row id
    public static long copyToneForCollision(Context context,
                                            long toneDBId, String copiedToneName,
                                            byte[] copiedPresetBlob, String userAccountName){
        // Reads the source row with the copy projection; Database.copyTone builds the new row's
        // values from that cursor, the new name and the given blob.
        String[] projection = Database.getCopyToneProjection();
        Uri contentUri = ContentUris.withAppendedId(getDbToneUriForUser(userAccountName), toneDBId);
        Cursor c = context.getContentResolver().
                query(contentUri, projection, null, null, null);
        ContentValues contentValues = Database.copyTone(c, copiedToneName, copiedPresetBlob);
        c.close();

        // Returns the new row id, or -1 if the insert failed.
        return insertTone(context, contentValues, userAccountName);
    }
}
