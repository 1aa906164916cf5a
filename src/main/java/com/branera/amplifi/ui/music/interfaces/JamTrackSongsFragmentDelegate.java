/*
 * Callbacks to a drawer host for the songs screen: handling a tapped song by position within a
 * category, and setting a title.
 */
package com.branera.amplifi.ui.music.interfaces;

import com.branera.amplifi.ui.drawer.DrawerActivityInterface;
import com.branera.amplifi.ui.music.view.CategoryView;

public interface JamTrackSongsFragmentDelegate extends DrawerActivityInterface {
    void onSongItemClick(int position, CategoryView categoryView);
    void setTitle(CharSequence title);
}
