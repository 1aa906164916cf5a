/*
 * Holds the data block of a tone file, mapped from JSON by Gson through the key names in Metadata
 * and also parcelable. It carries a device number, a device version and a meta object. The parcel
 * order is device, version, then meta, and both sides have to keep it.
 */
package com.branera.amplifi.ui.music;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class JamData implements Parcelable {
    @SerializedName(Metadata.DEVICE)
    long device;

    @SerializedName(Metadata.DEVICE_VERSION)
    long deviceVersion;

    @SerializedName(Metadata.META)
    JamMeta meta;

    /**
     * The no-argument constructor lets Gson create instances before filling the annotated fields.
     */
    public JamData() {
    }

    private JamData(Parcel src) {
        device = src.readLong();
        deviceVersion = src.readLong();
        // readParcelable returns null when null was written, so a missing meta round-trips as
        // null.
        meta = src.readParcelable(JamMeta.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(device);
        dest.writeLong(deviceVersion);
        dest.writeParcelable(meta, flags);
    }

    private interface Metadata {
        String DEVICE = "device";
        String DEVICE_VERSION = "device_version";
        String META = "meta";
        String TONE = "tone";
    }

    public static final Parcelable.Creator<JamData> CREATOR = new Parcelable.Creator<JamData>() {
        @Override
        public JamData createFromParcel(Parcel source) {
            return new JamData(source);
        }

        @Override
        public JamData[] newArray(int size) {
            return new JamData[size];
        }
    };

    public long getDevice() {
        return device;
    }

    public long getDeviceVersion() {
        return deviceVersion;
    }

    public JamMeta getMeta() {
        return meta;
    }
}
