/*
 * Holds a tone's preset with its schema and version plus a local row id, and checks preset
 * metadata before sharing or saving. Equality and hashing use only the row id and the preset.
 */
package com.branera.amplifi.cloud.tone;

import com.branera.amplifi.device.data.Preset;

public class ToneData {
	/**
	 * Stays -1 until a row id is set; transient keeps it out of Java serialization and, by
	 * default, out of Gson's output.
	 */
	private transient long rowId = -1;
	private Preset data;
	private String schema;
	private int version;

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public Preset getPresetData() {
		return data;
	}

	public String getSchema() {
		return schema;
	}

	public float getVersion() {
		return version;
	}

	public void setData(Preset data) {
		this.data = data;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ToneData toneData = (ToneData) o;

		// Counts two null presets as equal; otherwise the preset's own equals decides.
		return rowId == toneData.rowId && !(data != null ? !data.equals(toneData.data) : toneData.data != null);
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit row id into an int by XOR of its halves, so the default -1 gives 0.
		int result = (int) (rowId ^ (rowId >>> 32));
		result = 31 * result + (data != null ? data.hashCode() : 0);
		return result;
	}

	private boolean checkStyle(String[] styles) {
		String style = data.getMetaStyle();
		for (String style_from_list : styles) {
			if (style.equals(style_from_list)) {
				return true;
			}
		}
		return false;
	}

	public String getValidationStatusForSharing(String[] styles) {
		String title = data.getMetaName();
		String song = data.getMetaSong();
		String artist = data.getMetaBand();
		String style = data.getMetaStyle();
		if (title == null || title.equals(""))
			return "Title cannot be empty";
		if (song == null || song.equals(""))
			return "Song cannot be empty";
		if (artist == null || artist.equals(""))
			return "Artist cannot be empty";
		// Checks run in order and return the first failing message; a style missing from the list
		// fails here.
		if (style == null || style.equals("") || !checkStyle(styles))
			return "Style cannot be empty and must be one of available values";
		return "OK";
	}

	public String getValidationStatusForSaving() {
		String title = data.getMetaName();
		if (title == null || title.equals(""))
			return "Title cannot be empty";
		return "OK";
	}
}
