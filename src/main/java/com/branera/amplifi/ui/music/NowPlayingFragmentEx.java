/*
 * Now-playing screen with two modes, chosen on every call by isRemoteVersion from the fragment's
 * arguments. In remote mode, tone loading, matching tones, the player, loader ids and rating or
 * favourite visibility all come from NowPlayingFragment. Otherwise they are served from a
 * CategoryView: JamGetToneLoader loads tones, JamMatchingTonesLoader finds matching tones and
 * JamPlayerFragment plays. Arguments must be set through one of the newInstance factories before
 * any of these are used.
 */
package com.branera.amplifi.ui.music;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.branera.amplifi.cloud.tone.GetToneResponseEvent;
import com.branera.amplifi.cloud.tones.TonesSearchResponseEvent;
import com.branera.amplifi.ui.music.logic.CategoryManager;
import com.branera.amplifi.ui.music.view.CategoryView;
import com.branera.amplifi.ui.player.NowPlayingFragment;
import com.branera.amplifi.ui.player.PlayerFragment;

public class NowPlayingFragmentEx extends NowPlayingFragment {

    private static final String IS_REMOTE_VERSION = "IS_REMOTE_VERSION";
    private static final String CATEGORY_VIEW = "CATEGORY_VIEW";

    /**
     * Stores only the category and no IS_REMOTE_VERSION flag, so the fragment runs in local mode
     * whenever categoryView is non-null.
     */
    public static NowPlayingFragment newInstance(CategoryView categoryView) {
        NowPlayingFragmentEx jamNowPlayingFragment = new NowPlayingFragmentEx();
        Bundle args = new Bundle();
        args.putParcelable(CATEGORY_VIEW, categoryView);
        jamNowPlayingFragment.setArguments(args);
        return jamNowPlayingFragment;
    }

    /**
     * The no-argument factory defaults to remote mode.
     */
    public static NowPlayingFragment newInstance() {
        return newInstance(true);
    }

    public static NowPlayingFragment newInstance(boolean isRemoteVersion) {
        Bundle args = new Bundle();
        args.putBoolean(IS_REMOTE_VERSION, isRemoteVersion);
        NowPlayingFragment fragment = new NowPlayingFragmentEx();

        // With isRemoteVersion false, the category is taken from CategoryManager. If none is held,
        // nothing is stored and isRemoteVersion still returns true.
        if(!isRemoteVersion) {
            if (CategoryManager.INSTANCE.hasCategory()) {
                args.putParcelable(CATEGORY_VIEW, CategoryManager.INSTANCE.getCategoryView());
            }
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In remote mode the music manager is told that songs do not come from the cached list.
        if(isRemoteVersion()) {
            musicManager.setSongsFromCachedList(false);
        }
    }

    /**
     * Throws in remote mode, so each caller here checks isRemoteVersion first.
     */
    public CategoryView getCategoryViewFromArgs() {
        if(!isRemoteVersion()) {

            CategoryView categoryView = getArguments().getParcelable(CATEGORY_VIEW);
            return categoryView != null ? categoryView : CategoryManager.INSTANCE.getCategoryView();
        } else {
            throw new UnsupportedOperationException("This operation is not supported");
        }
    }

    /**
     * Remote if the flag is true or no category is stored; for example, newInstance(false) while
     * CategoryManager holds no category stores the flag as false with no category, so this returns
     * true.
     */
    boolean isRemoteVersion() {
        Bundle arguments = getArguments();
        return arguments.getBoolean(IS_REMOTE_VERSION, false)
                || arguments.getParcelable(CATEGORY_VIEW) == null;
    }

    @Override
    protected Loader<GetToneResponseEvent> createGetToneLoader(Bundle args) {
        if(isRemoteVersion()) {
            return super.createGetToneLoader(args);
        } else {
            // A null args Bundle gives a loader with no jam file.
            if(args != null) {
                long id = args.getLong("toneId", 0);
                CategoryView categoryViewFromArgs = getCategoryViewFromArgs();
                int toneSize = categoryViewFromArgs.returnJamJsonFilesSize();
                for(int i = 0; i < toneSize; ++i) {
                    JamJsonFile jamJsonFile = categoryViewFromArgs.returnJamJsonFilesAt(i);
                    String toneId = jamJsonFile.returnId();
                    // Each tone id string is parsed as a long and unboxed for numeric comparison,
                    // so "42" matches id 42; a string that is not numeric throws
                    // NumberFormatException.
                    if(toneId != null && Long.valueOf(toneId) == id) {
                        return new JamGetToneLoader(getActivity(), categoryViewFromArgs.returnJamJsonFilesAt(i));
                    }
                }

                //tone not found, fall back to the first one
                return new JamGetToneLoader(getActivity(), categoryViewFromArgs.returnJamJsonFilesAt(0));
            } else {
                return new JamGetToneLoader(getActivity(), null);
            }
        }
    }

    @Override
    protected PlayerFragment createPlayerFragment() {
        return isRemoteVersion()
                ? super.createPlayerFragment()
                : JamPlayerFragment.newInstance(getCategoryViewFromArgs());
    }

    /**
     * Returns false in both modes.
     */
    @Override
    protected boolean ifUseMaxSize() {
        return false;
    }

    @Override
    public Loader<TonesSearchResponseEvent> onCreateLoader(int id, Bundle args) {
        return isRemoteVersion()
                ? super.onCreateLoader(id, args)
                : new JamMatchingTonesLoader(getActivity(), getCategoryViewFromArgs());
    }

    /**
     * Rating and favourite controls are shown only in remote mode.
     */
    @Override
    protected boolean isRatingAndFavouriteVisible() {
        return isRemoteVersion();
    }

    /**
     * The loader id follows the mode, so the LoaderManager keys the same kind of loader that
     * onCreateLoader builds.
     */
    @Override
    protected int returnId() {
        return isRemoteVersion()
                ? super.returnId()
                : JamMatchingTonesLoader.ID;
    }

    @Override
    protected int returnToneLoaderId() {
        return isRemoteVersion()
                ? super.returnToneLoaderId()
                : JamGetToneLoader.ID;
    }
}
