/*
 * Gathers the column values of a new presets row in a ContentValues map. The constructor stamps a
 * modification time, then init fills the row from explicit fields with the ADDED sync state, or
 * initFromTone fills it from a cloud Tone with the DOWNLOAD_BLOB state and no blob. A later put on
 * the same key replaces the earlier one, so whichever call runs last decides meta_datemodified and
 * sync_op. build hands back the builder's own map.
 */
package com.branera.amplifi.device.data.helpers;

import android.content.ContentValues;

import com.branera.amplifi.cloud.sync.SyncOp;
import com.branera.amplifi.cloud.tones.Tone;
import com.branera.amplifi.helpers.Utils;

public abstract class ToneAddBuilder {

    /**
     * Shared with subclasses and changed in place by every call, including after build.
     */
    protected final ContentValues contentValues;

    public ToneAddBuilder(){
        contentValues = new ContentValues();
        // Stored as a string of seconds; init and initFromTone both overwrite it.
        contentValues.put("meta_datemodified", "" + Utils.getCurrentTimeSince1970InSec());
    }

    public void init(final String name, final String song, final String style,
                     final String substyle, final String comments, final String band,
                     final String guitarist, final String author, long lastModified,
                     final byte[] presetBlob) {
        contentValues.put("meta_name", name);
        contentValues.put("meta_song", song);
        contentValues.put("meta_genre", style);
        contentValues.put("meta_subgenre", substyle);
        contentValues.put("meta_notes", comments);
        contentValues.put("meta_band", band);
        contentValues.put("meta_guitarist", guitarist);
        contentValues.put("meta_author", author);

        // The enum ordinal is what gets stored, so reordering SyncOp would change the meaning of
        // rows already saved.
        contentValues.put("sync_op", SyncOp.ADDED.ordinal());

        // Replaces the constructor's timestamp with the caller's value.
        contentValues.put("meta_datemodified", "" + lastModified);
        contentValues.put("preset_blob", presetBlob);
    }

    /**
     * Leaves preset_blob unset and records DOWNLOAD_BLOB as the sync state, along with the server
     * id and revision.
     */
    public void initFromTone(final Tone tone) {
        contentValues.put("meta_name", tone.getName());
        contentValues.put("meta_song", tone.getSong());
        contentValues.put("meta_genre", tone.getStyle());
        contentValues.put("meta_subgenre", tone.getSubStyle());
        contentValues.put("meta_notes", tone.getComments());
        contentValues.put("meta_band", tone.getBand());
        contentValues.put("meta_guitarist", tone.getGuitarist());
        contentValues.put("meta_author", tone.getAuthor());

        contentValues.put("meta_public", tone.isPublic());

        contentValues.put("meta_tone_id", tone.getId());
        contentValues.put("server_revisions_id", tone.getRevisionId());

        contentValues.put("meta_datemodified", "" + Utils.getCurrentTimeSince1970InSec());
        contentValues.put("sync_op", SyncOp.DOWNLOAD_BLOB.ordinal());
    }

    public ContentValues build() {
        // Returns the same map the builder keeps writing to, not a copy.
        return contentValues;
    }
}
