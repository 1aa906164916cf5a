/*
 * Feeds an expandable list with one group per album row and one child per song row, where songs[i]
 * holds the songs of the album at row i of the albums cursor. Group views show album art loaded
 * asynchronously through the injected ImageLoader, along with artist, album, year and song count.
 * Child views show track position, title, length and a speaker icon on the row of the last
 * song-changed event. Both view methods move the shared cursors to the requested row before
 * reading. Data-set observers are not kept, so this adapter never tells the list that its data
 * changed.
 */
package com.branera.amplifi.ui.music.song;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.MediaColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.branera.amplifi.MainApplication;
import com.branera.amplifi.R;
import com.branera.amplifi.helpers.ImageLoader;
import com.branera.amplifi.ui.music.interfaces.LastSongChangedInterface;

import roboguice.RoboGuice;

public class AlbumSongAdapter implements ExpandableListAdapter 
{

	//**********************************************************************************************
	//* SECTION: Instance Members                                                                  *
	//**********************************************************************************************
	@Inject ImageLoader imageLoader;
	
	// One row per album
	Cursor albums;
	
	// Songs of each album, indexed by group position
	Cursor[] songs;
	
	private final Activity activity;
	
	private LastSongChangedInterface lastSongChangedInterface;
	
	//**********************************************************************************************
	//* SECTION: Constructor(s)                                                                    *
	//**********************************************************************************************	
	public AlbumSongAdapter(Activity activity, Cursor albums, Cursor[] songs)
	{
		this.albums = albums;
		this.songs  = songs;
		
		this.activity = activity;
		
		// The activity's Application must be MainApplication, or this cast throws
		// ClassCastException.
		lastSongChangedInterface = (MainApplication)activity.getApplication();

		// Fills the @Inject imageLoader field through the activity's injector; getGroupView uses
		// that field for art loading.
		RoboGuice.injectMembers(activity, this);
	}
	
	//**********************************************************************************************
	//* SECTION: ExpandableListAdapter Methods                                                     *
	//**********************************************************************************************
	@Override
	public boolean areAllItemsEnabled() 
	{
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {}
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {}

	@Override
	public int getGroupCount() 
	{
		// A null albums cursor counts as zero groups.
		return albums!=null ? albums.getCount() : 0 ;
	}

	@Override
	public int getChildrenCount(int groupPosition) 
	{
		// No music yet, is a typical case.
		if ((songs==null) || (groupPosition>=songs.length)) {
			return 0;
		}
		
		return songs[groupPosition].getCount();
	}

	@Override
	public Object getGroup(int groupPosition) 
	{
		return null;
	}

	@Override
	public Long getChild(int groupPosition, int childPosition) 
	{
		Cursor cursor = songs[groupPosition];
		cursor.moveToPosition(childPosition);
		
		// Moves the group's cursor, which getChildView also moves, and returns the row's _ID boxed
		// as a Long.
		return new Long(cursor.getLong(cursor.getColumnIndex(MediaColumns._ID)));
	}

	@Override
	public long getGroupId(int groupPosition) 
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) 
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds() 
	{
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		View v = null;
		if (convertView != null) {
			// A recycled view keeps its old text and tag, so each text field below is set again
			// for the new group.
			v = convertView;
		} else {
			v = View.inflate(parent.getContext(), R.layout.album_song_header, null);
		}
		
		albums.moveToPosition(groupPosition);
		
		// IMAGE
		if (v.findViewById(R.id.picture) != null) {
			// Asynchronous art loading
			if (v.getTag() instanceof Runnable) {
				// A Runnable in a recycled view's tag is handed to imageLoader.cancel before a new
				// load starts for this view.
				imageLoader.cancel((Runnable)v.getTag());
			}
			
			
			Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
			Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albums.getLong(albums.getColumnIndex("album_id")));
			imageLoader.load(v, albumArtUri);
		}	
		
		// ARTIST
		TextView artist = (TextView) v.findViewById(R.id.artist);
		artist.setText(albums.getString(albums.getColumnIndex(AudioColumns.ARTIST)));

		// ALBUM
		TextView album = (TextView) v.findViewById(R.id.album);
		album.setText(albums.getString(albums.getColumnIndex(AudioColumns.ALBUM)));
		
		// YEAR
		TextView released = (TextView) v.findViewById(R.id.tv_released_header);
		String year = albums.getString(albums.getColumnIndex("year"));
		// The year line is GONE when there is no year, so it takes no space. Visibility is set in
		// both branches because views are recycled.
		if (year==null || year.isEmpty()) {
			released.setVisibility(View.GONE);
		} else {
			released.setVisibility(View.VISIBLE);
			released.setText(activity.getString(R.string.released) + " " + year);
		}
		
		// # SONGS
		TextView songCountTextView = (TextView) v.findViewById(R.id.tv_songs_header);
		String numSongs = albums.getString(albums.getColumnIndex("songs"));
		// The count text is the songs string, a colon and the value, for example ': 12' after the
		// label; a null value leaves nothing after the colon.
		songCountTextView.setText(activity.getString(R.string.songs) + ": " + (numSongs!=null ? numSongs : ""));
		
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	{
		View v = null;
		if (convertView != null) {
			v = convertView;
		} else {
			v = View.inflate(parent.getContext(), R.layout.album_song_row, null);
		}
		
		Cursor cursor = songs[groupPosition];
		cursor.moveToPosition(childPosition);
		
		// TRACKNUMBER
		TextView track = (TextView) v.findViewById(R.id.track);
		// The track number is the child's position plus one, not a tag read from the file.
		track.setText("" + (childPosition+1));
		
		// TITLE
		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(cursor.getString(cursor.getColumnIndex(MediaColumns.TITLE)));

		// LENGTH
		TextView length = (TextView) v.findViewById(R.id.length);
		
		int duration = cursor.getInt(cursor.getColumnIndex(AudioColumns.DURATION));
		
		// Uses the same minutes:seconds layout as the song list, so 185000 ms shows as 3:05.
		String s = (duration/(1000*60)) + ":" + String.format("%02d", ((duration/1000) % 60));
		length.setText(s);
		
		ImageView speakerImageView = (ImageView) v.findViewById(R.id.speaker_icon);

		if (!isSongSet()) {
			speakerImageView.setVisibility(View.INVISIBLE);
		} else {
			long lastSongID = lastSongChangedInterface.getLastSongChangedEvent().getSong().getId();
			// Compares the row's first column with the last song's id; only a matching row shows
			// the icon.
			speakerImageView.setVisibility((cursor.getLong(0)!=lastSongID) ? View.INVISIBLE : View.VISIBLE);
		}

		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		return true;
	}

	@Override
	public boolean isEmpty()
	{
		return albums==null || albums.getCount()==0;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {}
	@Override
	public void onGroupCollapsed(int groupPosition) {}

	@Override
	public long getCombinedChildId(long groupId, long childId) 
	{
		// Every group and every child reports a combined id of 0.
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) 
	{
		return 0;
	}
	
	private boolean isSongSet() {
		return lastSongChangedInterface.getLastSongChangedEvent() != null;
	}

	

}
