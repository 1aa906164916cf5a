/*
 * Reports whether a category is marked or unmarked for removal.
 */
package com.branera.amplifi.ui.music.interfaces;

import com.branera.amplifi.ui.music.view.CategoryView;

public interface OnMarkCategoryToRemoveListener {
    void submitSelectedEvent(CategoryView categoryView, boolean submit);
}
