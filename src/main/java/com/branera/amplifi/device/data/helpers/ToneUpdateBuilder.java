/*
 * Accumulates only the columns a caller sets into a ContentValues map for a partial update of a
 * presets row; columns never put are left as they are by the update. Each method adds or replaces
 * keys, so the last call on a key wins: updateTone followed by updateStatus keeps the status given
 * to updateStatus. The constructor always adds the current time as meta_datemodified.
 */
package com.branera.amplifi.device.data.helpers;

import android.content.ContentValues;

import com.branera.amplifi.cloud.sync.SyncOp;
import com.branera.amplifi.cloud.tones.Tone;
import com.branera.amplifi.helpers.Utils;

public abstract class ToneUpdateBuilder {

    protected final ContentValues contentValues;

    public ToneUpdateBuilder() {
        contentValues = new ContentValues();
        contentValues.put("meta_datemodified", "" + Utils.getCurrentTimeSince1970InSec());
    }

    /**
     * Copies metadata and server ids from the Tone and resets sync_op to NONE; preset_blob and
     * favorite are left untouched.
     */
    public void updateTone(final Tone tone){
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

        contentValues.put("sync_op", SyncOp.NONE.ordinal());
    }

    /**
     * Sets only meta_tone_id and leaves sync_op as it is.
     */
    public void updateToneMetaId(final long toneId){
        contentValues.put("meta_tone_id", toneId);
    }

    /**
     * Besides storing the revision, this resets sync_op to NONE.
     */
    public void updateToneRevId(final int revId) {
        contentValues.put("server_revisions_id", revId);
        contentValues.put("sync_op", SyncOp.NONE.ordinal());
    }

    public void updateToneDetailsBlob(final byte[] toneDataBytes){
        contentValues.put("preset_blob", toneDataBytes);
    }

    /**
     * The ordinal is stored, matching how the selection in TonesContentProvider compares sync_op.
     */
    public void updateStatus(final SyncOp syncOp){
        contentValues.put("sync_op", syncOp.ordinal());
    }

    /**
     * A Boolean is bound as 1 or 0, which is the form the favorite filter in TonesContentProvider
     * compares against.
     */
    public void markToneAsFavorite(boolean isFavorite) {
        contentValues.put("favorite", isFavorite);
    }

    /**
     * Returns the builder's own map, so calls made after build still change it.
     */
    public ContentValues build() {
        return contentValues;
    }
}
