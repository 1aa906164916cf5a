/*
 * Holds one parcelable category of tone content: a string-resource label, download state, zip
 * path, key, inner folder, group number, local flag and an edit-mode remove mark, plus a list of
 * songs and a list of tone JSON files. Through CategoryView, adapters and loaders read it by
 * iterating songs and by indexed access to the JSON files. writeToParcel and the parcel
 * constructor have to agree on field order: label, downloaded, zip path, key, group, inner folder,
 * remove mark, songs, files.
 */
package com.branera.amplifi.ui.music;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.branera.amplifi.ui.music.models.Song;
import com.branera.amplifi.ui.music.view.CategoryView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class JamCategory implements CategoryView {

    /**
     * Public and final but mutable; readList fills it directly when the object is rebuilt from a
     * parcel.
     */
    public final List<Song> list = new LinkedList<>();

    public final List<JamJsonFile> jamJsonFiles = new LinkedList<>();

    private final int nameRes;
    private boolean isDownloaded;
    private final String zipPath;
    private final String key;
    private final String innerFolder;
    private boolean toRemove = false;
    private boolean isLocal;
    private final int group;


    public JamCategory(int name, boolean isDownloaded, String zipPath, String key, String innerFolder, int group, boolean isLocal) {
        this.nameRes = name;
        this.isDownloaded = isDownloaded;
        this.zipPath = zipPath;
        this.key = key;
        this.innerFolder = innerFolder;
        this.group = group;
        this.isLocal = isLocal;
    }

    /**
     * Reads in the same order writeToParcel writes; changing one side without the other shifts
     * every later field.
     */
    private JamCategory(Parcel parcel) {
        nameRes = parcel.readInt();
        isDownloaded = parcel.readByte() != 0;
        zipPath = parcel.readString();
        key = parcel.readString();
        group = parcel.readInt();
        innerFolder = parcel.readString();
        toRemove = parcel.readByte() != 0;
        // readList appends into the already empty lists, using each class's loader to rebuild the
        // parcelable elements.
        parcel.readList(list, Song.class.getClassLoader());
        parcel.readList(jamJsonFiles, JamJsonFile.class.getClassLoader());
    }


    @Override
    public String createLabel(Context context) {
        // nameRes is a string resource id, so the label follows the given context's locale.
        return context.getString(nameRes);
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public void addSong(Song song) {
        list.add(song);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nameRes);
        dest.writeInt(isDownloaded ? 1 : 0);
        dest.writeString(zipPath);
        dest.writeString(key);
        dest.writeInt(group);
        dest.writeString(innerFolder);
        dest.writeInt(toRemove ? 1 : 0);
        dest.writeList(list);
        dest.writeList(jamJsonFiles);
    }

    /**
     * Iteration covers songs only; tone files are reached through returnJamJsonFilesAt.
     */
    @Override
    public Iterator<Song> iterator() {
        return list.iterator();
    }

    @Override
    public String returnZipPath() {
        return zipPath;
    }

    @Override
    public String returnKey() {
        return key;
    }

    @Override
    public int returnJamJsonFilesSize() {
        return jamJsonFiles.size();
    }

    @Override
    public JamJsonFile returnJamJsonFilesAt(int location) {
        // Throws for an index outside 0 to size minus one. On a LinkedList each get walks the
        // list, so an indexed loop over all files does quadratic work.
        return jamJsonFiles.get(location);
    }

    @Override
    public String returnInnerFolder() {
        return innerFolder;
    }

    @Override
    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void addJamJsonFile(JamJsonFile jamJsonFile) {
        jamJsonFiles.add(jamJsonFile);
    }

    @Override
    public void markAsToRemove(boolean isChecked) {
        toRemove = isChecked;
    }

    @Override
    public boolean isToRemove() {
        return toRemove;
    }

    @Override
    public void markAsUnDownloaded() {
        // Drops the songs and the tone files as well.
        isDownloaded = false;
        list.clear();
        jamJsonFiles.clear();
    }

    @Override
    public void updateDownloadState(CategoryView item) {
        // Only the download flag is copied from the other item; songs, files and the remove mark
        // stay as they are.
        isDownloaded = item.isDownloaded();
    }

    @Override
    public int returnGroup() {
        return group;
    }

    @Override
    public boolean isLocal() {
        return isLocal;
    }

    /**
     * Android rebuilds instances through this CREATOR, using the private parcel constructor.
     */
    public static Parcelable.Creator<JamCategory> CREATOR = new Parcelable.Creator<JamCategory>() {
        public JamCategory createFromParcel(Parcel source) {
            return new JamCategory(source);
        }

        public JamCategory[] newArray(int size) {
            return new JamCategory[size];
        }
    };
}
