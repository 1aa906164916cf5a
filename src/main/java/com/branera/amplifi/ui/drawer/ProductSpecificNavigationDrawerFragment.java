/*
 * Drawer fragment that installs ProductSpecificDrawerAdapter, routes row clicks and keeps the
 * HARDWARE entry in step with the device. Clicks on the buy-now row or the welcome video open a
 * web page in an external viewer, and any other row goes to selectItem. refreshDeviceInfo derives
 * a model icon and name, stores them, rebuilds HARDWARE through setHardwareItem and redraws the
 * list. setHardwareItem is where HARDWARE switches between a SIMPLE buy-now row and a SUB device
 * row.
 */
package com.branera.amplifi.ui.drawer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.branera.amplifi.R;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.device.models.ConnectedLine6Device;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public  class ProductSpecificNavigationDrawerFragment extends NavigationDrawerFragment {
	
	private final String BUY_NOW_URI = "http://dispatch.example/index.html?appid=APP_ID&page=purchase";
	private static final String WELCOME_VIDEO_URI = "http://dispatch.example/index.html?appid=APP_ID&page=welcomevideo";
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ProductSpecificDrawerAdapter(getActivity());
        // Only on a fresh start; setItemOnStart true makes the row take the not-connected look
        // regardless of connection state.
        if(savedInstanceState == null) {
        	setHardwareItem(true);
        }
	}
	
	@Override
	protected void setListViewOnClickListener() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
            	// HARDWARE opens the buy-now page only while it is a SIMPLE row; as a SUB device
            	// row it falls through to selectItem like other entries.
            	if( position == DrawerItems.HARDWARE.ordinal() && 
            			((DrawerItems)adapter.getItem(position)).getType() == ItemType.SIMPLE) {                	
	                
	                Intent buyNowIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(BUY_NOW_URI));
	                // resolveActivity returns null when no installed app handles the view intent,
	                // in which case startActivity would throw; an alert Crouton is shown instead.
	                if(buyNowIntent.resolveActivity(getActivity().getPackageManager()) != null){
	                    startActivity(buyNowIntent);
	                }else{
	                	Crouton.makeText(ProductSpecificNavigationDrawerFragment.this.getActivity(), R.string.buy_now_error, Style.ALERT).show();
	                }
                }
            	else if( position == DrawerItems.WELCOME_VIDEO.ordinal()) {
	                
	                Intent welcomeVideoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(WELCOME_VIDEO_URI));
	                if(welcomeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null){
	                    startActivity(welcomeVideoIntent);
	                }else{
	                	Crouton.makeText(ProductSpecificNavigationDrawerFragment.this.getActivity(), R.string.welcome_video_error, Style.ALERT).show();
	                }
            	}
                else {
                    // The position maps straight to the enum constant because the adapter's list
                    // is DrawerItems.values() in order.
                    selectItem(DrawerItems.values()[position]);
                }
            	
            }
        });

	}
	
	protected void refreshDeviceInfo() {				
        int modelIconId;
        String officialModelName = editorBuffer.getConnectedLine6Device().getOfficialModelName();
        //pick the icon for the connected model
        switch(editorBuffer.getConnectedLine6Device().getModel()) {
	        case AMPLIFI_FX100: {
	        	modelIconId = R.drawable.icon_fx100_white;
	        	break;
	        }
	        case AMPLIFI_TT: {
	        	modelIconId = R.drawable.icon_tt_white;
	        	break;
	        }
	        case AMPLIFI_75:
	        case AMPLIFI_150:
			case AMPLIFI_30: 
			{
				modelIconId = R.drawable.icon_fx75_white;
				break;
	        }
	        default:{
	            modelIconId = R.drawable.icon_fx75_off;
	            // Any other model gets the off icon and the generic hardware title instead of the
	            // device's name.
	            officialModelName = getString(R.string.title_hardware);
	        }
    	}

		// These must be set before setHardwareItem(false), whose connected branch copies them onto
		// HARDWARE. Example: an online AMPLIFI_TT gives HARDWARE the TT icon and the device's
		// official name.
		mOfficialModelName = officialModelName;
		modelIconResource = modelIconId;
        setHardwareItem(false);

		// Reassigns the same values() order so positions still equal ordinals, then redraws rows
		// with the updated HARDWARE constant.
		adapter.items = DrawerItems.values();
		adapter.notifyDataSetChanged();
	}
	
    /* Hardware item changes depending on if we're connected
     */ 
    protected void setHardwareItem(boolean setItemOnStart) {
    
    	if(!AccountManager.hasLastDevice(getActivity()) && //if there's no previous device AND
    			!editorBuffer.isConnecting()) { //and we're not connecting to a device
        	DrawerItems.HARDWARE.setType(ItemType.SIMPLE);
        	DrawerItems.HARDWARE.setIconResource(R.drawable.icon_fx75_white);
        	DrawerItems.HARDWARE.setLabel(getString(R.string.buy_now));
        } else {
        	//force it to be always sub
        	DrawerItems.HARDWARE.setType(ItemType.SUB);
        	// The connected look needs an online device and a call with setItemOnStart false, as
        	// refreshDeviceInfo makes. At startup with a saved device the row shows the off icon
        	// and hardware title even if a device is already online.
        	if(editorBuffer.hasConnectedSppAndIsOnline() && !setItemOnStart) {
        		//connected state
	        	DrawerItems.HARDWARE.setIconResource(modelIconResource);
	        	DrawerItems.HARDWARE.setLabel(mOfficialModelName); 
        	} else {
        		//not connected state
	        	DrawerItems.HARDWARE.setIconResource(R.drawable.icon_fx75_off);
	        	DrawerItems.HARDWARE.setLabel(getString(R.string.title_hardware));
        	}
        }
    }
    
	
	@Override
	@Subscribe
	public void onDeviceStateChanged(DeviceStateChangeEvent stateChangeEvent) {
		super.onDeviceStateChanged(stateChangeEvent);		
	}
	
	
}
