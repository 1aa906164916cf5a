/*
 * Lets the music-mode screen ask its host to open jam tracks or local music.
 */
package com.branera.amplifi.ui.music.interfaces;

public interface MusicModeFragmentDelegate {
    void onPlayJamTrackClick();
    void onPlayMyMusicClick();
    void setTitle(int resId);
}
