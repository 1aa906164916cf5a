/*
 * Declares a parcelable, song-iterable library entry that carries local, downloaded and to-remove
 * flags, a key, a group number, a zip path, an inner folder and index-based access to JamJsonFile
 * items.
 */
package com.branera.amplifi.ui.music.view;

import android.content.Context;
import android.os.Parcelable;

import com.branera.amplifi.ui.music.JamJsonFile;
import com.branera.amplifi.ui.music.models.Song;

public interface CategoryView extends Parcelable, Iterable<Song> {

    public boolean isLocal();
    public boolean isDownloaded();
    public boolean isToRemove();

    public void markAsToRemove(boolean b);
    public void markAsUnDownloaded();
    public void updateDownloadState(CategoryView element);
    public String createLabel(Context context);

    public String returnKey();

    public int returnJamJsonFilesSize();
    public JamJsonFile returnJamJsonFilesAt(int index);
    public int returnGroup();
    public String returnZipPath();
    public String returnInnerFolder();
}
