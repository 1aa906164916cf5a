/*
 * Holds one preset row in memory: its name, ids, sync state, flags, modification date and preset
 * bytes, with plain getters and setters. Database.createFromCursor fills every field except isHD,
 * which keeps its false default.
 */
package com.branera.amplifi.device.data;

import com.branera.amplifi.cloud.sync.SyncOp;

/**
 * This class represents amplifi preset metadata information
 * It can be retrived from JSON or from local database.
 */
public class ToneDB {

    private boolean isHD;
    private boolean isPublic;
    private boolean isFavourite;
    private String metaName;
    private int revisionId;
    /**
     * Held as a long, but createFromCursor reads the column with getInt, so values beyond int
     * range never come from that path.
     */
    private long toneId;
    private SyncOp syncOp;
    private long modifDate;
    /**
     * transient keeps the row id out of Gson reading and writing; it only has meaning for the
     * local table.
     */
    private transient long rowId;
    private byte[] presetBlob;

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getMetaName() {
        return metaName;
    }

    public void setMetaName(String metaName) {
        this.metaName = metaName;
    }

    public int getRevisionId() {
        return revisionId;
    }

    public void setRevisionId(int revisionId) {
        this.revisionId = revisionId;
    }

    public long getToneId() {
        return toneId;
    }

    public void setToneId(long toneId) {
        this.toneId = toneId;
    }

    public SyncOp getSyncOp() {
        return syncOp;
    }

    public void setSyncOp(SyncOp syncOp) {
        this.syncOp = syncOp;
    }

    public long getModifDate() {
        return modifDate;
    }

    public void setModifDate(long modifDate) {
        this.modifDate = modifDate;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public byte[] getPresetBlob() {
        return presetBlob;
    }

    /**
     * The array is kept as given, not copied, so later changes by the caller show through.
     */
    public void setPresetBlob(byte[] presetBlob) {
        this.presetBlob = presetBlob;
    }

    public boolean isHD() {
        return isHD;
    }

    public void setHD(boolean HD) {
        isHD = HD;
    }

}
