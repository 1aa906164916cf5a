/*
 * Extends the player service for songs taken from the cached play list and for jam categories.
 * onStartCommand can begin playback when the PLAY_ON_START extra is true, before handing over to
 * the base service. When musicManager reports a cached-list source, the current song is looked up
 * by position in the current play list, and the bar intent also carries CategoryManager's
 * category.
 */
package com.branera.amplifi.ui.music;

import android.content.Intent;
import android.util.Log;

import com.branera.amplifi.music.MusicPlayerService;
import com.branera.amplifi.ui.music.logic.CategoryManager;
import com.branera.amplifi.ui.music.models.Song;

import java.util.List;

public class MusicPlayerServiceEx extends MusicPlayerService {
    public static final String TAG = MusicPlayerServiceEx.class.getSimpleName();


    public static final String PLAY_ON_START = "PLAY_ON_START";
    public static final String CATEGORY_VIEW = "CATEGORY_VIEW";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service restarted by the system can receive a null intent; in that case the call goes
        // straight to the base class.
        if(intent!=null){
            boolean playOnStart = intent.getBooleanExtra(PLAY_ON_START, false);
            if(playOnStart){
                play();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected Song getSongFromMusicManager() {
        if(!musicManager.isSongFromCachedList()) {
            return super.getSongFromMusicManager();
        }else {
            List<Song> songCurrentPlayList = musicManager.getSongCurrentPlayList();
            // A position past the end yields null instead of IndexOutOfBoundsException; for
            // example, position 5 in a 5-song list gives null.
            return currentlyPlayedSongListPosition < songCurrentPlayList.size() ? songCurrentPlayList.get(currentlyPlayedSongListPosition) : null;
        }
    }

    @Override
    protected void createIntentForBar() {
        // The base class must build intentForBar first, because the category extra is added to
        // that intent.
        super.createIntentForBar();
        if(musicManager.isSongFromCachedList() && CategoryManager.INSTANCE.hasCategory()) {
            intentForBar.putExtra(CATEGORY_VIEW, CategoryManager.INSTANCE.getCategoryView());
            Log.d(TAG, "Added category view to intent");
        }
    }
}
