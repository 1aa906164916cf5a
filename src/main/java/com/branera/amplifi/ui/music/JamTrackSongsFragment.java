/*
 * Shows the songs of one category passed in the arguments and, when a song is tapped, makes that
 * category the current playlist. A tap sets MusicManager's cached-list flag, the Song list, the id
 * list with its group and the tapped position, and then sets the shared play state to PLAY before
 * telling the delegate. Because the cached-list flag is set, JamPlayerFragment later keeps this
 * playlist instead of rebuilding it. MusicManager is injected by RoboGuice.
 */
package com.branera.amplifi.ui.music;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.music.MusicManager;
import com.branera.amplifi.ui.music.interfaces.JamTrackSongsFragmentDelegate;
import com.branera.amplifi.ui.music.logic.CategoryManager;
import com.branera.amplifi.ui.music.models.Song;
import com.branera.amplifi.ui.music.view.CategoryView;
import com.branera.amplifi.ui.player.NowPlayingFragment;

import java.util.ArrayList;

import roboguice.fragment.RoboFragment;

public class JamTrackSongsFragment extends RoboFragment {
	public static final String TAG = JamTrackSongsFragment.class.getSimpleName();
	private static final String CATEGORY = "CATEGORY";

	@Inject
	MusicManager musicManager;
	ListView songList;

	JamTrackSongsFragmentDelegate delegate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement the delegate, or attaching throws.
		if (activity instanceof JamTrackSongsFragmentDelegate) {
			delegate = (JamTrackSongsFragmentDelegate) activity;
		} else {
			throw new IllegalStateException("Context displaying fragment should implement JamTrackSongsFragmentDelegate");
		}
	}

	/**
	 * The category is stored as a Parcelable argument and read back through
	 * getCategoryViewFromArgs.
	 */
	public static JamTrackSongsFragment newInstance(CategoryView categoryView) {
		final JamTrackSongsFragment jamTrackSongsFragment = new JamTrackSongsFragment();
		final Bundle args = new Bundle();
		args.putParcelable(CATEGORY, categoryView);
		jamTrackSongsFragment.setArguments(args);
		return jamTrackSongsFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_song_list, container, false);
		songList = (ListView) view.findViewById(R.id.song_list);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		delegate.setTitle(getTitleFromArgs());
	}

	/**
	 * Falls back to an empty title when there are no arguments or no category; otherwise the title
	 * is the category's label.
	 */
	private String getTitleFromArgs() {
		final Bundle args = getArguments();
		final String title;
		if (args == null) {
			title = "";
		} else {
			final CategoryView categoryView = getCategoryViewFromArgs();
			if (categoryView == null) {
				title = "";
			} else {
				title = categoryView.createLabel(getActivity());
			}
		}

		return title;
	}

	@Nullable
	private CategoryView getCategoryViewFromArgs() {
		final Bundle args = getArguments();
		return args == null ? null : (CategoryView) args.getParcelable(CATEGORY);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final CategoryView categoryViewFromArgs = getCategoryViewFromArgs();
		final SongListAdapter adapter = new SongListAdapter();

		if (categoryViewFromArgs != null) {
			// The second argument tells the adapter whether this category's group equals the group
			// MusicManager currently has loaded.
			adapter.setSongFromCategory(categoryViewFromArgs, categoryViewFromArgs.returnGroup() == musicManager.getCurrentGroupPosition());
		}

		songList.setAdapter(adapter);
		songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final CategoryView categoryViewFromArgs = getCategoryViewFromArgs();
				// Ids and songs are filled in the same order, so the tapped position indexes both.
				final ArrayList<Long> songIds = new ArrayList<Long>();
				final ArrayList<Song> songs = new ArrayList<Song>();
				for (Song song : categoryViewFromArgs) {
					songIds.add(song.getId());
					songs.add(song);
				}
				
				// The flag is set first, so JamPlayerFragment sees the songs as coming from the
				// cached list and keeps the playlist set here. The ids then go in with the
				// category's group and the tapped position, for example index 2 for the third row.
				musicManager.setSongsFromCachedList(true);
				musicManager.setSongCurrentPlayList(songs, false);
				musicManager.setCurrentPlayList(songIds, categoryViewFromArgs.returnGroup(), position, true);
				// With PLAY stored, the player built next passes PLAY_ON_START as true.
				CategoryManager.INSTANCE.setPlayState(JamPlayerFragment.PlayState.PLAY);
				
				delegate.onSongItemClick(position, categoryViewFromArgs);
			}
		});

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.songs_fragment, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Play opens Now Playing for the category in CategoryManager, and the result of the
		// superclass is still returned.
		if (item.getItemId() == R.id.play) {
			delegate.addFragment(NowPlayingFragmentEx.newInstance(CategoryManager.INSTANCE.getCategoryView()), true, NowPlayingFragment.TAG);
		}
		return super.onOptionsItemSelected(item);
	}
}
