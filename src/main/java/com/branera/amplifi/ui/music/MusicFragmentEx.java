/*
 * Library fragment whose tablet player depends on a flag stored in its arguments by newInstance.
 * When that flag marks the list as coming from the cached list and CategoryManager holds a
 * category, a JamPlayerFragment built from that category replaces the default player.
 */
package com.branera.amplifi.ui.music;

import android.os.Bundle;

import com.branera.amplifi.ui.music.logic.CategoryManager;
import com.branera.amplifi.ui.player.PlayerFragment;

public class MusicFragmentEx extends MusicFragment {
    private static final String IS_FROM_CACHED = "IS_FROM_CACHED";

    public static MusicFragment newInstance(boolean isFromCachedList) {
        MusicFragmentEx musicFragmentEx = new MusicFragmentEx();
        Bundle args = new Bundle();
        args.putBoolean(IS_FROM_CACHED, isFromCachedList);
        musicFragmentEx.setArguments(args);
        return musicFragmentEx;
    }

    /**
     * A fragment created without arguments, for example through its bare constructor, reads as not
     * cached.
     */
    boolean isFromCached() {
        Bundle arguments = getArguments();
        return arguments != null
                ? getArguments().getBoolean(IS_FROM_CACHED, false) : false;
    }

    @Override
    protected PlayerFragment createPlayerFragment() {
        return isFromCached() && CategoryManager.INSTANCE.hasCategory()
                ? JamPlayerFragment.newInstance(CategoryManager.INSTANCE.getCategoryView())
                : super.createPlayerFragment();
    }

}
