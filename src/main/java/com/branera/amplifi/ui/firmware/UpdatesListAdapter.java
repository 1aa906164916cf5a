/*
 * Supplies an expandable list with two groups: group 0 holds the latest releases and group 1 the
 * earlier ones. Callers fill the two lists through the add methods and empty them with
 * clearAdapter; every lookup picks its list by group position. Each group uses its own row layout,
 * reported as a separate child type with a view holder stored in the tag. The add and clear
 * methods do not notify the list view, so the caller must call notifyDataSetChanged after changing
 * the data.
 */
package com.branera.amplifi.ui.firmware;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.branera.amplifi.R;
import com.branera.amplifi.cloud.firmware.FirmwareUpdate;

import java.util.ArrayList;
import java.util.List;

public class UpdatesListAdapter extends BaseExpandableListAdapter {

	List<FirmwareUpdate> latestUpdates = new ArrayList<FirmwareUpdate>();
	List<FirmwareUpdate> earlierUpdates = new ArrayList<FirmwareUpdate>(); 

	public void addToEarlierUpdatesList(FirmwareUpdate flash) {
		earlierUpdates.add(flash);
	}

	public void addToLatestUpdatesList(FirmwareUpdate flash) {
		latestUpdates.add(flash);
	}

	public void clearAdapter() {
		if (earlierUpdates != null) {
			earlierUpdates.clear();
		}

		if (latestUpdates != null) {
			latestUpdates.clear();
		}
	}

	@Override
	public int getGroupCount() {
		// Fixed at two, so both headers are shown even when a group has no rows.
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Any position other than 0 maps to the earlier list.
		return groupPosition == 0 ? latestUpdates.size() : earlierUpdates.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition == 0 ? latestUpdates : earlierUpdates;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupPosition == 0 ? latestUpdates.get(childPosition) : earlierUpdates.get(childPosition);
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// The child type equals the group position, 0 or 1, within the count of two, so a recycled
		// row always comes from the same layout and the tag cast in getChildView holds.
		return groupPosition;
	}

	@Override
	public int getChildTypeCount() {
		return 2;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Group 1, child 5 gives 1005; ids stay distinct only while each group has fewer than 1000
		// rows.
		return groupPosition * 1000 + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v;
		if (convertView != null) {
			v = convertView;
		} else {
			// Inflated without a parent; a recycled header is reused and only its text is reset.
			v = View.inflate(parent.getContext(), R.layout.updates_header,
					null);
		}

		// Report Header
		TextView header = (TextView) v.findViewById(R.id.label);
		header.setText(groupPosition == 0 ? R.string.latest_releases : R.string.earlier_releases);

		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		View v = convertView;

		if (groupPosition == 0) {
			// Latest rows show version and release date; the holder keeps the findViewById lookups
			// off the recycle path.
			LatestFlashRowViewholder latestFlashRowViewholder;

			if (v == null) {
				latestFlashRowViewholder = new LatestFlashRowViewholder();
				v = View.inflate(parent.getContext(), R.layout.amp_flash_recent_row, null);
				latestFlashRowViewholder.name = (TextView) v.findViewById(R.id.tv_recent_label);
				latestFlashRowViewholder.date = (TextView) v.findViewById(R.id.tv_amp_flash_date);

				v.setTag(latestFlashRowViewholder);
			} else {
				latestFlashRowViewholder = (LatestFlashRowViewholder) v.getTag();
			}

			latestFlashRowViewholder.name.setText("Version " + latestUpdates.get(childPosition).getVersion());
			latestFlashRowViewholder.date.setText(latestUpdates.get(childPosition).getReleaseDate());
		} else {
			EarlierFlashRowViewholder earlierFlashRowViewholder;

			if (v == null) {
				earlierFlashRowViewholder = new EarlierFlashRowViewholder();
				v = View.inflate(parent.getContext(), R.layout.amp_flash_row, null);
				earlierFlashRowViewholder.name = (TextView) v.findViewById(R.id.tv_earlier_label);
				
				v.setTag(earlierFlashRowViewholder);
			} else {
				earlierFlashRowViewholder = (EarlierFlashRowViewholder) v.getTag();
			}

			// Earlier rows use a simpler layout showing only the version.
			earlierFlashRowViewholder.name.setText("Version " + earlierUpdates.get(childPosition).getVersion());
		}

		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Cached in the row's tag on first inflation and read back when the row is recycled.
	 */
	private static class LatestFlashRowViewholder {
		public TextView name;
		public TextView date;
	}

	private static class EarlierFlashRowViewholder {
		public TextView name;
	}
}
