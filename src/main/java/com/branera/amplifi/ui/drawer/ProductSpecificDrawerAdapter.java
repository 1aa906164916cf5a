/*
 * Drawer adapter that inflates one of three layouts for each row, chosen by the item's type.
 * Header rows show only the label, the SUB row shows connection status and colors, and SIMPLE rows
 * color the text and swap icons by enabled state. Icon choices are written back into the shared
 * DrawerItems constants before they are displayed. isEnabled adds the rule that the music library
 * row is always enabled.
 */
package com.branera.amplifi.ui.drawer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branera.amplifi.R;

public class ProductSpecificDrawerAdapter extends DrawerAdapter {

	public ProductSpecificDrawerAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every ItemType case assigns a newly inflated view, so the recycled convertView is never
		// returned.
		View rowView = convertView;

		DrawerItems item = items[position];
        
        switch(item.getType()) {
            case HEADER: {
                rowView = layoutInflater.inflate(R.layout.row_header, parent, false);
                TextView label = (TextView) rowView.findViewById(R.id.label);
            	label.setText(item.getLabel());
                break;
            }
        	case SUB: {
            	rowView = layoutInflater.inflate(R.layout.drawer_row_sub, parent, false);
    	    	TextView label = (TextView) rowView.findViewById(R.id.label);
    	    	TextView subLabel = (TextView) rowView.findViewById(R.id.sub_label);
    	    	ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
    	        label.setText(item.getLabel());
    	        // Connecting takes precedence: a device that is syncing shows the syncing text
    	        // even if it is also reported online.
    	        if(editorBuffer.isConnecting()) {
    	        	subLabel.setText(R.string.amplifi_syncing);
    	        } else if(editorBuffer.hasConnectedSppAndIsOnline()) {
    	        	subLabel.setText(R.string.amplifi_connected);
    	        } else {
    	        	subLabel.setText(R.string.amplifi_none);
    	        	// Only the not-connected branch changes the icon; the other two keep the icon
    	        	// already set on the enum, such as the model icon set by the drawer fragment.
    	        	item.setIconResource(R.drawable.icon_fx75_off);
    	        }
    	        // Colors follow the connection alone, so a syncing device still shows grey text
    	        // until it is online.
    	        label.setTextColor(parent.getContext().getResources().getColor(editorBuffer.hasConnectedSppAndIsOnline()? R.color.light_gray : R.color.disabled_gray));
    	        subLabel.setTextColor(parent.getContext().getResources().getColor(editorBuffer.hasConnectedSppAndIsOnline()? R.color.light_gray : R.color.disabled_gray));
    	        icon.setImageResource(item.getIconResource());
        		break;
            }
            case SIMPLE: {
                rowView = layoutInflater.inflate(R.layout.drawer_row, parent, false );
                TextView label = (TextView) rowView.findViewById(R.id.label);
                label.setText(item.getLabel());
                // Uses this class's isEnabled, so the music library row is colored as enabled even
                // when the base rules would disable it.
                label.setTextColor(parent.getContext().getResources().getColor(isEnabled(position) ? R.color.light_gray : R.color.disabled_gray));
                ImageView icon = (ImageView) rowView.findViewById(R.id.icon);  
                //icons reflect the enabled state of the item
                if (position == DrawerItems.TUNER.ordinal()) {
                	// Stored on the enum constant before display, so the chosen white or off icon
                	// persists for later reads of the constant.
                	items[position].setIconResource(isEnabled(position) ? R.drawable.icon_tuner_white : R.drawable.icon_tuner_off);
                } else if (position == DrawerItems.LEVEL.ordinal()) {
                	items[position].setIconResource(isEnabled(position) ? R.drawable.icon_level_white : R.drawable.icon_level_off);
                } else if (position == DrawerItems.MUSIC_LIBRARY.ordinal()) {
                	items[position].setIconResource(isEnabled(position) ? R.drawable.icon_musiclib_white : R.drawable.icon_musiclib_off);
                } else if (position == DrawerItems.MY_TONES.ordinal()) {
                	items[position].setIconResource(isEnabled(position) ? R.drawable.icon_librarian_white : R.drawable.icon_librarian_off);
                } else if (position == DrawerItems.TONE_SEARCH.ordinal()) {
                	items[position].setIconResource(isEnabled(position) ? R.drawable.icon_favorites_white : R.drawable.icon_favorites_off);
                }                        
                icon.setImageResource(items[position].getIconResource());
                break;
            }
        }
		
		return rowView;
	}
	
	public boolean isEnabled(int position) {
		boolean retVal = super.isEnabled(position);
		if(position == DrawerItems.MUSIC_LIBRARY.ordinal()) {
			//music library is always enabled
			retVal = true;
		}
		return retVal;
	}

}
