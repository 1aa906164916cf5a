/*
 * Defines every drawer row with its row kind, label, icon and two availability flags. Declaration
 * order is display order, so ordinal() equals list position. The constants have setters, so
 * changes that adapters or the drawer fragment make through them are shared by every user of the
 * enum for the life of the process.
 */
package com.branera.amplifi.ui.drawer;

import com.branera.amplifi.R;

public enum DrawerItems {
    
	//order of the enum mimic the order in which the views will be displayed
	
	MUSIC_LIBRARY_HEADER(ItemType.HEADER, "Music", 0, false, false),
	MUSIC_LIBRARY(ItemType.SIMPLE, "Music Library", R.drawable.icon_musiclib_white, false, true),
	TONES_HEADER(ItemType.HEADER, "Tones", 0, false, false),
	MY_TONES(ItemType.SIMPLE, "My Tones", R.drawable.icon_librarian_white, false, true),
	TONE_SEARCH(ItemType.SIMPLE, "Tone Search", R.drawable.icon_favorites_white, false, true),
	/**
	 * Starts as a SIMPLE buy-now row; the drawer fragment rewrites its type, label and icon to
	 * reflect the device.
	 */
	HARDWARE(ItemType.SIMPLE, "Buy Now", R.drawable.icon_fx75_white, false, false), //states: Not Connected/Connected
	TOOLS_HEADER(ItemType.HEADER, "Tools", 0, false, false),
	EDITOR(ItemType.SIMPLE, "Editor", R.drawable.icon_editor_white, false, false),
	TUNER(ItemType.SIMPLE, "Tuner", R.drawable.icon_tuner_white, true, false),
	LEVEL(ItemType.SIMPLE, "Level", R.drawable.icon_level_white, true, false),
	GETTING_STARTED_HEADER(ItemType.HEADER, "Getting Started", 0, false, false),
	WELCOME_VIDEO(ItemType.SIMPLE, "Welcome to AMPLIFi", R.drawable.icon_welcome_white, false, false); //launch video

	private ItemType type;
	private String label;
	private int iconResource;
	private boolean isBluetoothDependent;
	private boolean isUserDataDependent;

	/**
	 * isDependent becomes the bluetooth-dependent flag, which makes the adapter disable the row
	 * unless a device is connected and online.
	 */
	DrawerItems(ItemType type, String label, int iconResource, boolean isDependent, boolean isUserDataDependent) {
		this.type = type;
		this.label = label;
		this.iconResource = iconResource;
    	this.isBluetoothDependent = isDependent;
    	this.isUserDataDependent = isUserDataDependent;
	}

	public ItemType getType() {
		return type;
	}

	public void setType(ItemType type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel( String label )
	{
		this.label = label;
	}

	public int getIconResource() {
		return iconResource;
	}

	public void setIconResource( int iconResource ) {
		this.iconResource = iconResource;
	}

    public boolean isBluetoothDependent() {
    	return isBluetoothDependent;
    }
    
    public boolean isUserDataDependent() {
    	return isUserDataDependent;
    }
    
}
