package com.branera.amplifi.cloud.sync;

/**
 * Each row's pending operation; the second sync pass dispatches on it.
 */
public enum SyncOp {
    /* Tone is in sync with backend*/
    NONE,
    /* New tone added locally, needs syncing */
    ADDED,
    /* Tone is updated locally, needs syncing */
    UPDATED,
    /* Tone is set as deleted locally, needs syncing and removing from the DB */
    DELETED,
    /* Blob for tone needs downloading */
    DOWNLOAD_BLOB
}
