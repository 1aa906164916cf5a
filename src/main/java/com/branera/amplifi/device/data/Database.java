/*
 * Opens one SQLite database per user and server, keeping a single shared helper in a static field
 * that getInstance replaces when the user or server changes. The file holds one presets table
 * whose columns come from PresetEntry, and any version change drops and rebuilds that table.
 * Static helpers turn cursor rows into ToneDB objects or into ContentValues for a copied preset.
 * The projection methods list the columns each helper expects the cursor to contain.
 */
package com.branera.amplifi.device.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.branera.amplifi.R;
import com.branera.amplifi.cloud.sync.SyncOp;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.UserData;

/**
 * Database manager class.
 * Provide mechanism for creating database files and operations on database.
 */
public class Database extends SQLiteOpenHelper {

    private static final String TAG = Database.class.getSimpleName();
    /**
     * Any change to this number, up or down, runs onUpgrade or onDowngrade, and both drop the
     * presets table with all its rows.
     */
    public static final int DATABASE_VERSION = 8;
    /**
     * The one shared helper; null until getInstance or createNew runs, and again after
     * clearInstance.
     */
    private static Database sDatabase = null;

    private Database(String userName, Context context) {
        super(context, getDatabaseName(context, userName), null, DATABASE_VERSION);
    }

    public static void clearInstance() {
        Log.d(TAG, "clearInstance");
        sDatabase = null;
    }

    /**
     * Reuses the cached helper only when the name computed for this user and the current server
     * equals its name; otherwise a new helper replaces it, and an instance returned earlier still
     * points at the previous file. A null username throws from getDatabaseName even when a helper
     * is cached.
     */
    public static Database getInstance(String username, Context context) {
        if (sDatabase == null) {
            sDatabase = new Database(username, context);
        } else {
            final String databaseNameForUser = getDatabaseName(context, username);
            if (!databaseNameForUser.equals(sDatabase.getDatabaseName())) {
                Log.w(TAG, String.format("We have to switch database from %s to %s", sDatabase.getDatabaseName(), databaseNameForUser));
                sDatabase = new Database(username, context);
            }
        }
        return sDatabase;
    }

    /**
     * Builds the name as a prefix, then the upper-cased user name, then ".db": on the production
     * endpoint the prefix is "prod", so user "abc" gets "prodABC.db".
     */
    private static String getDatabaseName(Context context, String userName) {
        Log.d(TAG, "getDatabaseName: username=" + userName);
        if (userName == null) {
            throw new RuntimeException("No userName no way to create db for particular user!!!");
        }
        String serverAddress = AccountManager.getServerAddress(context);
        String databaseName;
        final String productionEndPoint = context.getResources().getString(R.string.line6_api_production_endpoint);
        if (serverAddress.equals(productionEndPoint)) {
            databaseName = "prod";
        } else {
            // Any other server contributes the four characters at indexes 12 to 15 of its address;
            // an address shorter than 16 characters makes substring throw.
            databaseName = serverAddress.substring(12, 16);
        }
        databaseName += userName.toUpperCase() + ".db";
        Log.d(TAG, "getDatabaseName: name=" + databaseName);
        return databaseName;
    }

    /**
     * Clearing first forces a fresh helper even for the same user, and getWritableDatabase then
     * opens or creates the file at once rather than on the first query.
     */
    public static void createNew(UserData userData, Context context) {
        clearInstance();
        Database database = getInstance(userData.getUsername(), context);
        database.getWritableDatabase();
    }

    @Override
    public String toString() {
        return "Database{name=" + getDatabaseName() + '}';
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns left out of an insert take these defaults: deletable and server revision start
        // at 1, the other integer columns at 0. COLLATE NOCASE makes the text columns compare and
        // sort without regard to case; SQLite does not enforce the TEXT(64) and TEXT(256) lengths.
        String CREATE_TONEDATA_TABLE = "CREATE TABLE " + PresetEntry.TABLE_NAME + " ("
                + PresetEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + PresetEntry.DB_DEVICESETLIST_ID + " INTEGER DEFAULT 0, "
                + PresetEntry.DB_META_TONEID + " INTEGER DEFAULT 0, "
                + PresetEntry.DB_META_PUBLIC + " INTEGER DEFAULT 0, "
                + PresetEntry.DB_DELETABLE + " INTEGER DEFAULT 1, "
                + PresetEntry.DB_FAVORITE + " INTEGER DEFAULT 0, "
                + PresetEntry.DB_META_GENRE + " TEXT(64) COLLATE NOCASE, "
                + PresetEntry.DB_META_SUBGENRE + " TEXT(64) COLLATE NOCASE, "
                + PresetEntry.DB_META_BAND + " TEXT(64) COLLATE NOCASE, "
                + PresetEntry.DB_META_GUITARIST + " TEXT(64) COLLATE NOCASE, "
                + PresetEntry.DB_META_SONG + " TEXT(64) COLLATE NOCASE, "
                + PresetEntry.DB_META_NOTES + " TEXT(64) COLLATE NOCASE, "
                + PresetEntry.DB_META_AUTHOR + " TEXT(64) COLLATE NOCASE, "
                + PresetEntry.DB_META_DATEMODIFIED + " TEXT(64) COLLATE NOCASE, "
                + PresetEntry.DB_META_NAME + " TEXT(256) COLLATE NOCASE, "
                + PresetEntry.DB_PRODUCT + " INTEGER DEFAULT 0, "
                + PresetEntry.DB_SERVER_REVISION_ID + " INTEGER DEFAULT 1, "
                + PresetEntry.DB_SYNCOP + " INTEGER DEFAULT 0, "
                + PresetEntry.DB_PRESET_BLOB + " BLOB "
                + " )";
        db.execSQL(CREATE_TONEDATA_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data is migrated: every stored preset is lost and the table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + PresetEntry.TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override SQLiteOpenHelper throws when the file's version is higher; here a
        // downgrade drops and recreates the table instead.
        onUpgrade(db, oldVersion, newVersion);
    }


    /**
     * Builds insert values for a duplicate of the cursor's first row. The name and blob come from
     * the arguments, while the text metadata, public flag, tone id, server revision and sync op
     * are copied. _ID is left out, so an insert gets a new row id, and favorite, deletable,
     * product and set-list id fall back to their column defaults. The cursor needs every column in
     * getCopyToneProjection.
     */
    public static ContentValues copyTone(Cursor cursor, String newToneName, byte[] newPresetBlobData) {

        ContentValues newValues = null;
        // An empty cursor yields null.
        if (cursor.moveToFirst()) {
            newValues =  new ContentValues();
            newValues.put(PresetEntry.DB_META_NAME, newToneName);
            newValues.put(PresetEntry.DB_META_SONG, cursor.getString(cursor.getColumnIndex(PresetEntry.DB_META_SONG)));
            newValues.put(PresetEntry.DB_META_GENRE, cursor.getString(cursor.getColumnIndex(PresetEntry.DB_META_GENRE)));
            newValues.put(PresetEntry.DB_META_SUBGENRE, cursor.getString(cursor.getColumnIndex(PresetEntry.DB_META_SUBGENRE)));
            newValues.put(PresetEntry.DB_META_NOTES, cursor.getString(cursor.getColumnIndex(PresetEntry.DB_META_NOTES)));
            newValues.put(PresetEntry.DB_META_BAND, cursor.getString(cursor.getColumnIndex(PresetEntry.DB_META_BAND)));
            newValues.put(PresetEntry.DB_META_GUITARIST, cursor.getString(cursor.getColumnIndex(PresetEntry.DB_META_GUITARIST)));
            newValues.put(PresetEntry.DB_META_AUTHOR, cursor.getString(cursor.getColumnIndex(PresetEntry.DB_META_AUTHOR)));
            newValues.put(PresetEntry.DB_META_PUBLIC, cursor.getInt(cursor.getColumnIndex(PresetEntry.DB_META_PUBLIC)));
            newValues.put(PresetEntry.DB_META_TONEID, cursor.getInt(cursor.getColumnIndex(PresetEntry.DB_META_TONEID)));
            newValues.put(PresetEntry.DB_SERVER_REVISION_ID, cursor.getInt(cursor.getColumnIndex(PresetEntry.DB_SERVER_REVISION_ID)));
            newValues.put(PresetEntry.DB_META_DATEMODIFIED, cursor.getString(cursor.getColumnIndex(PresetEntry.DB_META_DATEMODIFIED)));
            newValues.put(PresetEntry.DB_SYNCOP, cursor.getInt(cursor.getColumnIndex(PresetEntry.DB_SYNCOP)));
            newValues.put(PresetEntry.DB_PRESET_BLOB, newPresetBlobData);
        }
        // The cursor is closed on both paths, so the caller must not use it afterwards.
        cursor.close();
        return newValues;
    }

    /**
     * Reads the row the cursor is on now and never moves it, so callers step the cursor and call
     * this once per row. The cursor needs the columns of getSimpleTonesProjection or
     * getAvailableColumnsProjection; getCopyToneProjection lacks favorite. isHD is not set and
     * stays false.
     */
    public static ToneDB createFromCursor(Cursor cursor) {
        final long rowId = cursor.getLong(cursor.getColumnIndex(PresetEntry._ID));
        final String metaName = cursor.getString(cursor.getColumnIndex(PresetEntry.DB_META_NAME));
        final int revisionId = cursor.getInt(cursor.getColumnIndex(PresetEntry.DB_SERVER_REVISION_ID));
        final int toneId = cursor.getInt(cursor.getColumnIndex(PresetEntry.DB_META_TONEID));
        // Only a stored 1 counts as true, and the same holds for favorite on the next line.
        final boolean isPublic = cursor.getInt(cursor.getColumnIndex(PresetEntry.DB_META_PUBLIC)) == 1;
        final boolean isFavourite = cursor.getInt(cursor.getColumnIndex(PresetEntry.DB_FAVORITE)) == 1;
        // The date is stored as text and parsed here, so a null or non-numeric value throws
        // NumberFormatException.
        final long modifdate = Long.parseLong(cursor.getString(cursor.getColumnIndex(PresetEntry.DB_META_DATEMODIFIED)));
        // The column holds the enum ordinal: a stored 2 maps to the third SyncOp constant.
        // Reordering SyncOp changes the meaning of saved rows, and a value past the last constant
        // throws ArrayIndexOutOfBoundsException.
        final SyncOp syncOp = SyncOp.values()[cursor.getInt(cursor.getColumnIndex(PresetEntry.DB_SYNCOP))];
        final byte[] presetBlob = cursor.getBlob(cursor.getColumnIndex(PresetEntry.DB_PRESET_BLOB));
        ToneDB toneDB = new ToneDB();
        toneDB.setMetaName(metaName);
        toneDB.setToneId(toneId);
        toneDB.setRevisionId(revisionId);
        toneDB.setSyncOp(syncOp);
        toneDB.setRowId(rowId);
        toneDB.setModifDate(modifdate);
        toneDB.setPublic(isPublic);
        toneDB.setPresetBlob(presetBlob);
        toneDB.setFavourite(isFavourite);
        return toneDB;
    }

    public static String[] getSimpleTonesProjection() {
        return new String[]{PresetEntry._ID, PresetEntry.DB_META_NAME, PresetEntry.DB_SYNCOP, PresetEntry.DB_SERVER_REVISION_ID, PresetEntry.DB_META_TONEID, PresetEntry.DB_META_DATEMODIFIED,PresetEntry.DB_META_PUBLIC, PresetEntry.DB_FAVORITE, PresetEntry.DB_PRESET_BLOB};
    }

    public static String[] getCopyToneProjection() {
        return new String[]{
                PresetEntry._ID,
                PresetEntry.DB_META_NAME,
                PresetEntry.DB_META_SONG,
                PresetEntry.DB_META_GENRE,
                PresetEntry.DB_META_SUBGENRE,
                PresetEntry.DB_META_NOTES,
                PresetEntry.DB_META_BAND,
                PresetEntry.DB_META_GUITARIST,
                PresetEntry.DB_META_AUTHOR,
                PresetEntry.DB_SYNCOP,
                PresetEntry.DB_SERVER_REVISION_ID,
                PresetEntry.DB_META_TONEID,
                PresetEntry.DB_META_DATEMODIFIED,
                PresetEntry.DB_META_PUBLIC,
                PresetEntry.DB_PRESET_BLOB};
    }

    /**
     * Covers every column read by either copyTone or createFromCursor, so a cursor built with it
     * serves both.
     */
    public static String[] getAvailableColumnsProjection() {
        return new String[]{
                PresetEntry._ID,
                PresetEntry.DB_META_NAME,
                PresetEntry.DB_META_SONG,
                PresetEntry.DB_META_GENRE,
                PresetEntry.DB_META_SUBGENRE,
                PresetEntry.DB_META_NOTES,
                PresetEntry.DB_META_BAND,
                PresetEntry.DB_META_GUITARIST,
                PresetEntry.DB_META_AUTHOR,
                PresetEntry.DB_SYNCOP,
                PresetEntry.DB_SERVER_REVISION_ID,
                PresetEntry.DB_META_TONEID,
                PresetEntry.DB_META_DATEMODIFIED,
                PresetEntry.DB_FAVORITE,
                PresetEntry.DB_META_PUBLIC,
                PresetEntry.DB_PRESET_BLOB};
    }
}
