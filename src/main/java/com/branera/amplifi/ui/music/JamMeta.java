/*
 * Holds one jam track's metadata so Gson can fill it from JSON through the @SerializedName keys,
 * and so Android can pass it between components as a Parcelable. The private Parcel constructor
 * and writeToParcel handle the same fifteen fields in the same order, and CREATOR sends incoming
 * parcels to that constructor. The getters return the raw fields, except rating(), which turns the
 * number into text.
 */
package com.branera.amplifi.ui.music;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class JamMeta implements Parcelable {
	
	private interface Metadata {
		String AUTHOR = "author";
		String BAND = "band";
		String COMMENTS = "comments";
		String GUITARIST = "guitarist";
		String INSTRUMENT = "instrument";
		String MODIFIED_DATE = "modifieddate";
		String NAME = "name";
		String PICKUP_CONFIG = "pickupconfig";
		String PICKUP_TYPE = "pickuptype";
		String P_TYPE = "ptyp";
		String RATING = "rating";
		String SONG = "song";
		String STYLE = "style";
		String SUB_STYLE = "substyle";
		String TN_ID = "tnid";
	}

	@SerializedName(Metadata.AUTHOR)
	String author;
	@SerializedName(Metadata.BAND)
	String band;
	@SerializedName(Metadata.COMMENTS)
	String comments;
	@SerializedName(Metadata.GUITARIST)
	String guitarist;
	@SerializedName(Metadata.INSTRUMENT)
	String instrument;
	@SerializedName(Metadata.MODIFIED_DATE)
	long modifieddate;
	@SerializedName(Metadata.NAME)
	String name;
	@SerializedName(Metadata.PICKUP_CONFIG)
	String pickupconfig;
	@SerializedName(Metadata.PICKUP_TYPE)
	String pickuptype;
	@SerializedName(Metadata.P_TYPE)
	String ptyp;
	@SerializedName(Metadata.RATING)
	int rating = 0;
	@SerializedName(Metadata.SONG)
	String song;
	@SerializedName(Metadata.STYLE)
	String style;
	@SerializedName(Metadata.SUB_STYLE)
	String substyle;
	@SerializedName(Metadata.TN_ID)
	int tnid = 0;

	/**
	 * Gson can build instances through this no-argument constructor, so the field initializers run
	 * before the keys found in the JSON are applied.
	 */
	public JamMeta() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; moving or adding a field on
	 * only one side shifts every later value, for example reading a String where an int was
	 * written.
	 */
	private JamMeta(final Parcel src) {
		author = src.readString();
		band = src.readString();
		comments = src.readString();
		guitarist = src.readString();
		instrument = src.readString();
		modifieddate = src.readLong();
		name = src.readString();
		pickupconfig = src.readString();
		pickuptype = src.readString();
		ptyp = src.readString();
		rating = src.readInt();
		song = src.readString();
		style = src.readString();
		substyle = src.readString();
		tnid = src.readInt();
	}
	
	/**
	 * Returns the same tnid value as getTnid below.
	 */
	public int getTnId(){
		return tnid;
	}

	@Override
	public int describeContents() {
		// 0 because only strings and numbers are written, with no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(author);
		dest.writeString(band);
		dest.writeString(comments);
		dest.writeString(guitarist);
		dest.writeString(instrument);
		dest.writeLong(modifieddate);
		dest.writeString(name);
		dest.writeString(pickupconfig);
		dest.writeString(pickuptype);
		dest.writeString(ptyp);
		dest.writeInt(rating);
		dest.writeString(song);
		dest.writeString(style);
		dest.writeString(substyle);
		dest.writeInt(tnid);
	}

	/**
	 * String representation of author.
	 */
	public String author() {
		return author;
	}

	/**
	 * String representation of rating.
	 */
	public String rating() {
		// Converts the int into text, so a rating of 4 gives "4" and the default gives "0".
		return String.valueOf(rating);
	}

	public String getGuitarist() {
		return guitarist;
	}

	public String getAuthor() {
		return author;
	}

	public String getBand() {
		return band;
	}

	public String getComments() {
		return comments;
	}

	public String getInstrument() {
		return instrument;
	}

	public long getModifieddate() {
		return modifieddate;
	}

	public String getName() {
		return name;
	}

	public String getPickupconfig() {
		return pickupconfig;
	}

	public String getPickuptype() {
		return pickuptype;
	}

	public String getPtyp() {
		return ptyp;
	}

	public int getRating() {
		return rating;
	}

	public String getSong() {
		return song;
	}

	public String getStyle() {
		return style;
	}

	public String getSubstyle() {
		return substyle;
	}

	public int getTnid() {
		return tnid;
	}
	
	/**
	 * Parcelable needs this public static field; createFromParcel uses the private constructor,
	 * and newArray supplies typed arrays for parcelled collections.
	 */
	public static final Parcelable.Creator<JamMeta> CREATOR = new Parcelable.Creator<JamMeta>() {
		@Override
		public JamMeta createFromParcel(Parcel source) {
			return new JamMeta(source);
		}

		@Override
		public JamMeta[] newArray(int size) {
			return new JamMeta[size];
		}
	};
}
