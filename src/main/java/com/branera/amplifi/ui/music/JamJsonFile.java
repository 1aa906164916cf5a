/*
 * Models one tone file, mapped from JSON by Gson and also parcelable: a data block, a schema, a
 * version, and the raw JSON text set separately through setJson. Each return accessor goes from
 * data to meta and returns null at the first missing link, so callers have to handle null. The
 * parcel order is data, schema, version, json, on both write and read.
 */
package com.branera.amplifi.ui.music;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class JamJsonFile implements Parcelable{

    @SerializedName(Metadata.DATA)
    JamData jamData;

    @SerializedName(Metadata.SCHEMA)
    String schema;

    @SerializedName(Metadata.VERSION)
    String version;


    /**
     * Holds the file's raw text for the tone loader, which turns it into bytes for the editor
     * buffer. It travels through the parcel with the parsed fields.
     */
    String json;

    public void setJson(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    public JamJsonFile() {
    }

    private JamJsonFile(Parcel source) {
        jamData= source.readParcelable(JamData.class.getClassLoader());
        schema= source.readString();
        version= source.readString();
        json=source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(jamData,flags);
        dest.writeString(schema);
        dest.writeString(version);
        dest.writeString(json);
    }

    private interface Metadata {
        String DATA = "data";
        String SCHEMA = "schema";
        String VERSION = "version";
    }

    public static final Parcelable.Creator<JamJsonFile> CREATOR = new Parcelable.Creator<JamJsonFile>() {
        @Override
        public JamJsonFile createFromParcel(Parcel source) {
            return new JamJsonFile(source);
        }

        @Override
        public JamJsonFile[] newArray(int size) {
            return new JamJsonFile[size];
        }
    };

    @Nullable
    private JamMeta jamMeta() {
        // Null when the file had no data block or the block had no meta.
        return jamData != null ? jamData.getMeta() : null;
    }

    @Nullable
    private JamMeta jamTone() {
        return jamData != null ? jamData.getMeta() : null;
    }

    public JamData getJamData() {
        return
                jamData;
    }

    public String getSchema() {
        return schema;
    }

    public String getVersion() {
        return version;
    }

    public String returnAuthor() {
        JamMeta jamMeta = jamMeta();
        return jamMeta != null ? jamMeta.author() : null;
    }

    public String returnRating() {
        JamMeta jamMeta = jamMeta();
        return jamMeta != null ? jamMeta.rating() : null;
    }

    public String returnId() {
        JamMeta jamMeta = jamMeta();
        // The id is turned into text with String.valueOf, so a numeric id like 42 becomes "42". A
        // missing meta returns null, which the tone loader reports as a failure.
        return jamMeta != null ? String.valueOf(jamMeta.getTnId()) : null;
    }

    public String returnGuitarist() {
        JamMeta jamMeta = jamMeta();
        return jamMeta != null ? jamMeta.getGuitarist() : null;
    }

    public String returnSong() {
        JamMeta jamMeta = jamMeta();
        return jamMeta != null ? jamMeta.getSong() : null;
    }

    public String returnStyle() {
        JamMeta jamMeta = jamMeta();
        return jamMeta != null ? jamMeta.getStyle() : null;
    }

    public String returnName() {
        JamMeta jamMeta = jamMeta();
        return jamMeta != null ? jamMeta.getName() : null;
    }

    public String returnSubStyle() {
        JamMeta jamMeta = jamMeta();
        return jamMeta != null ? jamMeta.getSubstyle() : null;
    }
}
