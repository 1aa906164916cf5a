/*
 * Shows device songs from a MediaStore cursor in a list and supplies a letter index for the list's
 * fast-scroll bar. buildIndex walks the cursor once, mapping each upper-cased first letter, or '#'
 * for a non-letter, to the first row that uses it, then sorts those letters into the sections
 * array. getPositionForSection and getSectionForPosition translate between that array and row
 * positions. filter swaps in a filtered cursor and rebuilds both structures when filtering
 * finishes. bindView fills each row and shows the speaker icon on the row of the song named by the
 * application's last song-changed event.
 */
package com.branera.amplifi.ui.music.song;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.branera.amplifi.MainApplication;
import com.branera.amplifi.R;
import com.branera.amplifi.music.MusicManager;
import com.branera.amplifi.ui.music.interfaces.LastSongChangedInterface;
import com.branera.amplifi.ui.music.models.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Cursor-backed song list with a letter index for fast scrolling. The index is built from the
 * cursor given to the constructor, and again from each filtered cursor.
 */
public abstract class AbsSongAdapter extends CursorAdapter implements SectionIndexer 

{

	//**********************************************************************************************
	//* SECTION: Instance Members                                                                  *
	//**********************************************************************************************
	private Activity activity;
	/**
	 * Held as the application object cast to this interface; bindView and isSongSet read its last
	 * song-changed event to place the speaker icon.
	 */
	private LastSongChangedInterface lastSongChangedInterface; 
	
	// Index letter -> first cursor position whose title starts with it
	protected HashMap<Character, Integer> mapIndex;
	
	/**
	 * Index letters in ascending char order, so '#' (0x23) comes before 'A'; mapIndex holds the
	 * row for each letter. Each buildIndex call replaces the whole array.
	 */
	protected Character[] sections;
	
	//**********************************************************************************************
	//* SECTION: Constructor(s)                                                                    *
	//**********************************************************************************************	
	public AbsSongAdapter(Activity activity, Cursor c, boolean autoRequery) {
		
		super(activity, c, autoRequery);
		
		this.activity = activity;

		// The activity's Application must be MainApplication, or this cast throws
		// ClassCastException.
		lastSongChangedInterface = (MainApplication)activity.getApplication();
		
		// Runs after super so that the index matches the cursor the adapter starts with; it
		// advances that cursor to its end.
		buildIndex(c);
	}

	private void buildIndex(Cursor c) {
		// A fresh map on every build, so letters from a previous cursor never linger after a
		// filter.
		mapIndex = new LinkedHashMap<Character, Integer>();

		
		if (c != null) {
			// x counts the rows passed by moveToNext, so it equals the row position when the
			// cursor starts before its first row; the loop stops when moveToNext returns false.
			for (int x = 0; c.moveToNext(); x++) {
				
				// TRICKY: 
				//   There are times when the Music DB may have a song title that is missing
				//   or empty. Such titles are skipped when building the index. No crashes!
				String title = c.getString(c.getColumnIndex(MediaColumns.TITLE)); 
				if ((title!=null) && (!title.isEmpty())) {
					char songCharacter = makeNewIndexLetter(title.charAt(0));
					// Only the first row for a letter is kept: for titles Abba, Air and Beck at
					// rows 0 to 2, 'A' maps to 0 and 'B' maps to 2.
					if (mapIndex.containsKey(songCharacter)==false) {
						addNewTitleLetter(songCharacter, x);
					}
				}
			}
		}
		
		Set<Character> sectionLetters = mapIndex.keySet();
		
		ArrayList<Character> sectionList = new ArrayList<Character>(sectionLetters);
		// Sorting is by char value, so letters outside A to Z, such as accented capitals, still
		// count as letters and sort after 'Z'.
		Collections.sort(sectionList);
		
		sections = new Character[sectionList.size()];
		
		sectionList.toArray(sections);
		
	}
	
	//**********************************************************************************************
	//* SECTION: Methods                                                                           *
	//**********************************************************************************************
	
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}


	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	@Override
	public Song getItem(int i)
	{
		
		Song song = null;
		
		boolean wasLoaded = false;
	
		// Returns null when there is no cursor or it has no rows, since moveToFirst then yields
		// false.
		if (getCursor()!=null) {
			wasLoaded = getCursor().moveToFirst();
		}
	
		if (wasLoaded==true) {
		
			// The cursor is shared with bindView, so this call leaves it at row i.
			getCursor().moveToPosition(i);
		
			// The genre is looked up through MusicManager on every call, using the row's _ID.
			song = new Song(
					getCursor().getLong(getCursor().getColumnIndex(MediaColumns._ID)),
					getCursor().getString(getCursor().getColumnIndex(MediaColumns.TITLE)),
					getCursor().getString(getCursor().getColumnIndex(AudioColumns.ARTIST)),
					getCursor().getString(getCursor().getColumnIndex(AudioColumns.ALBUM)),
					getCursor().getInt(getCursor().getColumnIndex(AudioColumns.DURATION)),
					getCursor().getString(getCursor().getColumnIndex(MediaColumns.DATA)),
					MusicManager.getGenre(activity, getCursor().getLong(getCursor().getColumnIndex(MediaColumns._ID))),
	 				getCursor().getString(getCursor().getColumnIndex(AudioColumns.COMPOSER)));
		}
				
		return song;
	}

	
	@Override
	public long getItemId(int i)
	{
		// Ids are row positions, which change after filtering; hasStableIds therefore returns
		// false.
		return i;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return View.inflate(parent.getContext(), R.layout.song_row, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(cursor.getString(cursor.getColumnIndex(MediaColumns.TITLE)));

		TextView length = (TextView) view.findViewById(R.id.length);
		
		int duration = cursor.getInt(cursor.getColumnIndex(AudioColumns.DURATION));
		
		// Minutes and zero-padded seconds from milliseconds: 215000 gives 3 and 35, shown as 3:35;
		// 65000 shows as 1:05.
		String s = (duration/(1000*60)) + ":" + String.format("%02d", ((duration/1000) % 60));
		length.setText(s);
		
		TextView artist = (TextView) view.findViewById(R.id.artist);
		artist.setText(cursor.getString(cursor.getColumnIndex(AudioColumns.ARTIST)));

		TextView album = (TextView) view.findViewById(R.id.album);
		album.setText(cursor.getString(cursor.getColumnIndex(AudioColumns.ALBUM)));

		
		ImageView speakerImageView = (ImageView) view.findViewById(R.id.speaker_icon);
		if (!isSongSet()) {
			speakerImageView.setVisibility(View.INVISIBLE);
		} else {
			long lastSongID = lastSongChangedInterface.getLastSongChangedEvent().getSong().getId();
			// Compares the row's first column with the last song's id. A non-matching row gets
			// INVISIBLE, which hides the icon but keeps its space in the layout.
			speakerImageView.setVisibility((cursor.getLong(0)!=lastSongID) ? View.INVISIBLE : View.VISIBLE);
		}
		
	}


	@Override
	public int getItemViewType(int position) {
		return 0;
	}


	@Override
	public int getViewTypeCount() {
		return 1;
	}

	private boolean isSongSet() {
		return lastSongChangedInterface.getLastSongChangedEvent() != null;
	}

	public void filter(String query) {
	
		// Captured before filtering, because the filter replaces the adapter's cursor before
		// onFilterComplete runs.
		final Cursor prevCursor = getCursor();
		
		this.getFilter().filter(query, new Filter.FilterListener() {
		
			@Override 
			public void onFilterComplete(int count) {
				
				// The cursor returned from this.getFilter().filter is the cursor that should end up being
				// assigned to our cursor adapter; so clean up old cursor.
				if 	(prevCursor!=null) {
					prevCursor.close();
				}
				// getCursor now returns the filtered cursor, so the letter index follows the
				// filtered rows.
				buildIndex(getCursor());
			}
		});
	}
	
	
	@Override
	public Object[] getSections() {
		return sections;  
	}
	
	@Override
	public int getPositionForSection(int sectionIndex)
	{
		// An index past the last section goes to the last row. With no sections, every index, even
		// 0, takes this branch, which gives -1 for an empty list.
		if(sectionIndex > sections.length-1) {
			return getCount()-1;
		}
		
		return mapIndex.get(sections[sectionIndex]);
	}
	
	/**
	 * @param currentPosition, I need to figure out what section that I am in
	 * @return the section index for that current position
	 */
	@Override
	public int getSectionForPosition(int currentPosition)
	{
		
		// The music DB might have songs that use some other non-latin character.
		String title = getItem(currentPosition).getTitle();
		// A title that is null or empty, or a letter missing from sections, falls back to section
		// 0.
		if (title != null && !title.isEmpty()) {
		
			char firstCharacterOfCurrentTitle = makeNewIndexLetter(title.charAt(0));
			
			for(int x = 0; x < sections.length; x++) {
				
				// The boxed Character is unboxed for the comparison, so equal letters match; this
				// is a linear scan over the distinct index letters.
				if (sections[x] == firstCharacterOfCurrentTitle) {
					return x;
				}
			}
	
		}

		return 0; 
	}
	
	private void addNewTitleLetter (char letter, int position) {
		// Normalises again, which changes nothing because makeNewIndexLetter returns its own
		// output unchanged.
		letter = makeNewIndexLetter(letter);
		mapIndex.put(letter, position);
	}

	// Upper-cased letter, or '#' for any non-letter
	private char makeNewIndexLetter(char letter) {
	
		// Upper-cases first, so 'a' becomes 'A'; '3' and '-' are not letters and become '#'.
		letter = Character.toUpperCase(letter);
		
		if (Character.isLetter(letter) == false){
			letter = '#';
		}
		
		return letter;
		
	}

	
}
