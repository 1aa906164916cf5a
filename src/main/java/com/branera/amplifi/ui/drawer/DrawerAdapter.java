/*
 * Base list adapter that serves every DrawerItems constant, in declaration order, as one drawer
 * row, and leaves row views to subclasses. The constructor gets the inflater, injects editorBuffer
 * through RoboGuice and reads the user data once; isEnabled combines item flags with the device
 * connection and that user data.
 */
package com.branera.amplifi.ui.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.inject.Inject;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.UserData;
import com.branera.amplifi.device.EditorBuffer;

import roboguice.RoboGuice;

public abstract class DrawerAdapter extends BaseAdapter {
	protected final LayoutInflater layoutInflater;
	/**
	 * Positions equal enum ordinals as long as this holds DrawerItems.values(), which the
	 * fragment's position checks rely on.
	 */
	protected DrawerItems[] items = DrawerItems.values();
	/**
	 * Read only at construction, so a later sign-in or sign-out is not reflected by this adapter.
	 */
	private UserData userData;
	@Inject protected EditorBuffer editorBuffer;

	public DrawerAdapter(Context context) {
		layoutInflater = (LayoutInflater) context
				.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		RoboGuice.injectMembers(context, this);
		userData = AccountManager.getUserData(context);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers are never enabled. Bluetooth-dependent and SUB items need a connected, online
		// device, and user-data-dependent items need a non-null, non-anonymous user (&& binds
		// tighter than ||). Example: TUNER with no device is disabled, and so is MY_TONES for an
		// anonymous user.
		return items[position].getType() != ItemType.HEADER &&
				!(
						(
								// is item bluetooth-dependent
		            			items[position].isBluetoothDependent() || 
		            			items[position].getType() == ItemType.SUB		
						// and -- are we NOT connected to a device for a bluetooth-dependent item
		            	) && !editorBuffer.hasConnectedSppAndIsOnline()
		        ) &&                                          //user data dependent items need a signed-in, non-anonymous user
		        	(userData != null && !userData.isAnonymous() || !items[position].isUserDataDependent());
	}


	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public abstract View getView(int position, View convertView,
			ViewGroup parent);


    @Override
    public int getItemViewType( int position )
    {
        // ItemType ordinals run from 0 to count minus 1, which keeps them inside the range
        // getViewTypeCount declares.
        return items[position].getType().ordinal();
    }


    @Override
    public int getViewTypeCount()
    {
        return ItemType.values().length;
    }

    @Override
    public boolean isEmpty()
    {
        return false;
    }


}
