/*
 * Base fragment that lists songs through an adapter supplied by a subclass, with fast scrolling
 * and a search box that filters the adapter. A tap turns every row of the adapter's current cursor
 * into a play list, hands it to MusicManager starting at the tapped row, and opens the now-playing
 * screen through the hosting drawer activity. The id of the playing song and the last play list
 * built survive recreation through the saved-state Bundle. onResume and refreshListView use them
 * to scroll the list to that song. onCreateView must run before onViewCreated, which assigns the
 * adapter that the other callbacks use.
 */
package com.branera.amplifi.ui.music.song;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.music.MusicManager;
import com.branera.amplifi.ui.base.AnalyticsRoboFragment;
import com.branera.amplifi.ui.drawer.DrawerActivityInterface;
import com.branera.amplifi.ui.music.NowPlayingFragmentEx;
import com.branera.amplifi.ui.music.models.Song;
import com.branera.amplifi.ui.player.NowPlayingFragment;

import java.util.ArrayList;

public abstract class AbsSongsFragment extends AnalyticsRoboFragment {

	//**********************************************************************************************
	//* SECTION: Constants and enums                                                               *
	//**********************************************************************************************
	
	private final static String TAG = AbsSongsFragment.class.getSimpleName();
	/**
	 * Bundle keys under which onSaveInstanceState writes currentlyPlayedSongId and songList and
	 * from which onCreate reads them back.
	 */
	private static final String EXTRA_SONG_ID = "EXTRA_SONG_ID";
	private static final String EXTRA_SONG_LIST = "EXTRA_SONG_LIST";
	
	//**********************************************************************************************
	//* SECTION: Instance Members                                                                  *
	//**********************************************************************************************
	@Inject private MusicManager musicManager;
	
	private ListView songsListView;
	/**
	 * -1 means no song is known, and scrolling is skipped while the field holds that value.
	 */
	private long currentlyPlayedSongId = -1;
	/**
	 * Song ids in list order, from the last tap or from restored state; null until either happens.
	 */
	private ArrayList<Long> songList;
	protected AbsSongAdapter songsAdapter;	
	private DrawerActivityInterface drawerActivityInterface;
	private SearchView searchView;

	
	//**********************************************************************************************
	//* SECTION: Methods                                                                           *
	//**********************************************************************************************
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (savedInstanceState!=null) {
        	this.currentlyPlayedSongId = savedInstanceState.getLong(EXTRA_SONG_ID);
        	
        	this.songList = new ArrayList<Long>();
        	// The array is only written when songList was non-null, so data can be null; in that
        	// case the list stays empty.
        	long[] data = savedInstanceState.getLongArray(EXTRA_SONG_LIST);
        	if (data!=null) {
	        	for (long id: data) {
	        		this.songList.add(id);
	        	}
        	}
        }
    }
	
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putLong(EXTRA_SONG_ID,currentlyPlayedSongId);
        
        if (this.songList!=null) {
        	long[] data = new long[this.songList.size()];
        	for(int i = 0; i < this.songList.size(); ++i) {
        		data[i] = this.songList.get(i);
        	}
        	
        	savedInstanceState.putLongArray(EXTRA_SONG_LIST, data);
        }
    }
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement DrawerActivityInterface; otherwise this cast throws
		// ClassCastException.
		this.drawerActivityInterface = (DrawerActivityInterface) activity;

	}
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = View.inflate(getActivity(), R.layout.songs, null);
	    
		// This fragment contributes to the options menu (search).
		setHasOptionsMenu(true);
		
		songsListView = (ListView) view.findViewById(R.id.lv_db_tones);
		
		// On API 19 and up, fast scrolling is turned on only after the list's first global layout;
		// older versions enable it at once.
		if (Build.VERSION.SDK_INT >= 19) {
		
			songsListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		
	            @Override
	            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	            public void onGlobalLayout() {
	            	
	                songsListView.setFastScrollEnabled(true);
	     
	                // Be nice, remove the global Layout listener callback
	                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
	                	// Removing the listener makes the callback run once, not on every layout
	                	// pass.
	                	songsListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	                } else {
	                	songsListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	                }
	            }
	        });

		} else {
		
			songsListView.setFastScrollEnabled(true);
		
		}

		
		Fragment parentFragment = getParentFragment() ;
		
		// Only a top-level fragment sets the activity title; a nested fragment leaves the title to
		// its parent.
		if (parentFragment==null) {
			getActivity().setTitle(getTitle());
		}
		
        return view;
	 }

	 @Override
	 public void onViewCreated(View view, Bundle savedInstanceState) {
		 
		 super.onViewCreated(view, savedInstanceState);
		 
		 songsAdapter = initializeSongsAdapter();
		 songsListView.setAdapter(songsAdapter);
		 songsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// when selecting...
					
					int selectedSong = 0;
					// Rows are read by moving the adapter's cursor, and column 0 is taken as the
					// song id.
					songsAdapter.getCursor().moveToPosition(position);
					long songId = songsAdapter.getCursor().getLong(0);
					
					songList = new ArrayList<Long>();
					
					// Covers every row of the current, possibly filtered, cursor. With ids 7, 9
					// and 4 and a tap on 9, songList is [7, 9, 4] and selectedSong is 1. If an id
					// repeats, the last match wins.
					for (int i = 0; i < songsAdapter.getCount(); i++) {
						songsAdapter.getCursor().moveToPosition(i);
						long song = songsAdapter.getCursor().getLong(0);
						songList.add(song);
	
						if (song==songId) {
							selectedSong = i;
						}
					}
					
					// The cached-list flag is cleared first, so the isSongFromCachedList value
					// passed to NowPlayingFragmentEx reflects this new list.
					musicManager.setSongsFromCachedList(false);
					musicManager.setCurrentPlayList(songList, -1, selectedSong, true);
					
					drawerActivityInterface.addFragment(NowPlayingFragmentEx.newInstance(!musicManager.isSongFromCachedList()), true, NowPlayingFragment.TAG);				
				}
			});

	 }
	    
	    
	    @Override
		public void onDestroy() 
		{
			super.onDestroy();
			
			if (songsAdapter!=null) {
				if (songsAdapter.getCursor()!=null) {
					// Closes the adapter's current cursor, filtered or not; AbsSongAdapter.filter
					// has already closed the earlier ones.
					songsAdapter.getCursor().close();
				}
			}
		}

		private void doScrollToCurrentlyPlayedSong() {
			// Set list to current playing song
			int scrollTo = songList.indexOf(currentlyPlayedSongId);
			songsListView.setSelection(scrollTo);
		}
      
		private void scrollListToCurrentlyPlayedSong(boolean goViaHandler) {
			
			if (currentlyPlayedSongId != -1 && songList!=null) {
				
				if (goViaHandler) {
					// Posting defers the scroll to the list's message queue, after work already
					// queued there, such as a pending layout.
					songsListView.post(new Runnable() 
					{
		
						@Override
						public void run() 
						{
							doScrollToCurrentlyPlayedSong();
						}
		
					});
				} else {
					doScrollToCurrentlyPlayedSong();
				}
			}
			
		}
		
	    @Override
	    public void onResume() 
	    {
	    	super.onResume();
	    	
	    	// Set list to current playing song
			scrollListToCurrentlyPlayedSong(true);
	    }


	   @Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
		{
			super.onCreateOptionsMenu(menu, inflater);
			
			MenuItem searchMenu = menu.findItem(R.id.search);
			
			if (searchMenu != null) {
			
				searchView = (SearchView)searchMenu.getActionView();
				// start with an empty query
				searchView.setQuery("",false);
				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String query) {
						// Both a submit and each text change re-run the filter. Submit returns
						// false, so SearchView also runs its default submit handling; a text
						// change returns true to mark it handled.
						songsAdapter.filter(query);
						// whenever a submit is performed --> false, 
						return false;
					}
						
					@Override
					public boolean onQueryTextChange(String newText) {
						songsAdapter.filter(newText);
						// as soon as a text is edited, thereafter --> true,
						return true;
					}
					
				});
			} else {
				// Without a search item in the menu, the title is set here as well.
				getActivity().setTitle(getTitle());
			}

			
		}
		
	    
	    
	    public abstract AbsSongAdapter initializeSongsAdapter();
	    
	
	    public String getTitle() { return getResources().getString(R.string.songs); }
	    
		public void refreshListView(Song song) {
			currentlyPlayedSongId = song.getId();
	
			songsAdapter.notifyDataSetChanged();
			// Setting the adapter again rebinds every row, so the speaker icon moves to the new
			// song. It also resets the scroll position, which is why the scroll runs directly
			// afterwards.
			songsListView.setAdapter(songsAdapter);
			
			scrollListToCurrentlyPlayedSong(false);
		}
	}
