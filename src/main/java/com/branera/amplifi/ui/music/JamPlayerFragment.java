/*
 * Plays a jam-track category and keeps the play/pause choice in the shared CategoryManager
 * singleton, so the choice survives fragment recreation. The choice comes from saved state under
 * the PLAY key or from the service's playing flag in onPause. NOT_SET becomes PLAY on a first
 * start. When the service intent is built, a category from the arguments or from CategoryManager
 * selects MusicPlayerServiceEx, and the stored state sets PLAY_ON_START.
 */
package com.branera.amplifi.ui.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branera.amplifi.music.MusicPlayerService;
import com.branera.amplifi.ui.music.logic.CategoryManager;
import com.branera.amplifi.ui.music.models.Song;
import com.branera.amplifi.ui.music.view.CategoryView;
import com.branera.amplifi.ui.player.PlayerFragment;

import java.util.LinkedList;
import java.util.List;

public class JamPlayerFragment extends PlayerFragment {
	private static final String CATEGORY_VIEW = "CATEGORY_VIEW";
	private static final String PLAY = "PLAY";

	/**
	 * The category travels in the arguments and can be null, which createMusicPlayerServiceIntent
	 * handles by falling back.
	 */
	public static JamPlayerFragment newInstance(final CategoryView categoryView) {
		final JamPlayerFragment jamPlayerFragment = new JamPlayerFragment();
		final Bundle args = new Bundle();
		args.putParcelable(CATEGORY_VIEW, categoryView);
		jamPlayerFragment.setArguments(args);
		return jamPlayerFragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a first creation with no remembered state defaults to playing: NOT_SET with no
		// bundle becomes PLAY, while PAUSE left by an earlier instance is kept.
		if (CategoryManager.INSTANCE.getPlayState() == PlayState.NOT_SET && savedInstanceState == null) {
			CategoryManager.INSTANCE.setPlayState(PlayState.PLAY);
		}
		
		// A restored bundle overrides whatever the singleton holds; a missing key reads as false,
		// which gives PAUSE.
		if (savedInstanceState != null) {
			CategoryManager.INSTANCE.setPlayState(savedInstanceState.getBoolean(PLAY, false) ? PlayState.PLAY : PlayState.PAUSE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MusicPlayerService musicPlayerService = getMusicPlayerService();
		// Records what the service is actually doing as the fragment pauses; a null service counts
		// as PAUSE.
		CategoryManager.INSTANCE.setPlayState(musicPlayerService != null && musicPlayerService.isPlaying() ? PlayState.PLAY : PlayState.PAUSE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		MusicPlayerService musicPlayerService = getMusicPlayerService();
		// Saves the live playing flag, not the singleton value, so a restore reflects real
		// playback.
		outState.putBoolean(PLAY, (musicPlayerService != null && musicPlayerService.isPlaying()));
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Applies the saved state again, before the superclass view setup runs.
		if (savedInstanceState != null) {
			CategoryManager.INSTANCE.setPlayState(savedInstanceState.getBoolean(PLAY, false) ? PlayState.PLAY : PlayState.PAUSE);
		}
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected Intent createMusicPlayerServiceIntent() {
		CategoryView categoryView = getArguments().getParcelable(CATEGORY_VIEW);

		// With no category argument, falls back to the category remembered in CategoryManager, but
		// only when the current songs came from the cached list.
		if (musicManager.isSongFromCachedList() && CategoryManager.INSTANCE.hasCategory() && categoryView == null) {
			categoryView = CategoryManager.INSTANCE.getCategoryView();
		}

		final Intent intent;
		// Without any category, the base player intent is used and CategoryManager is left
		// unchanged.
		if (categoryView == null) {
			intent = super.createMusicPlayerServiceIntent();
		} else {
			CategoryManager.INSTANCE.setCategoryView(categoryView);
			// Songs tapped in JamTrackSongsFragment already set the cached-list flag and the
			// playlist, so only other entries rebuild the playlist from the category.
			if (!musicManager.isSongFromCachedList()) {
				final List<Song> songs = new LinkedList<Song>();
				// CategoryView is iterated directly as a sequence of Song objects.
				for (final Song song : categoryView) {
					songs.add(song);
				}

				musicManager.setSongCurrentPlayList(songs, false);
			}

			intent = new Intent(getActivity().getApplicationContext(), MusicPlayerServiceEx.class);
			// Only the PLAY state starts playback at once; NOT_SET and PAUSE both pass false.
			intent.putExtra("PLAY_ON_START", PlayState.PLAY.equals(CategoryManager.INSTANCE.getPlayState()));
		}

		return intent;
	}
	
	/**
	 * NOT_SET means no choice has been recorded yet in CategoryManager.
	 */
	public static enum PlayState {
		NOT_SET, PLAY, PAUSE;
	}
}
