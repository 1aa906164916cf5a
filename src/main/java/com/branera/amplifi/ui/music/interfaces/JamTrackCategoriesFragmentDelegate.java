/*
 * Declares the callbacks a host drawer activity provides to the jam-track categories screen,
 * namely showing a chosen category and setting a title.
 */
package com.branera.amplifi.ui.music.interfaces;

import com.branera.amplifi.ui.drawer.DrawerActivityInterface;
import com.branera.amplifi.ui.music.view.CategoryView;

public interface JamTrackCategoriesFragmentDelegate extends DrawerActivityInterface {
    void displayCategory(CategoryView categoryView);
    void setTitle(int resId);
}
