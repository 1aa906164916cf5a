/*
 * Process-wide singleton holding the currently chosen category and its play state, so separate
 * screens read and write the same values. The state lasts only as long as the process and is not
 * persisted.
 */
package com.branera.amplifi.ui.music.logic;

import com.branera.amplifi.ui.music.JamPlayerFragment;
import com.branera.amplifi.ui.music.view.CategoryView;

public enum CategoryManager {
    INSTANCE;

    CategoryView categoryView;
    /**
     * Starts as NOT_SET, so it is distinguishable from a real play state before any state has been
     * set.
     */
    JamPlayerFragment.PlayState playState = JamPlayerFragment.PlayState.NOT_SET;

    public CategoryView getCategoryView() {
        return categoryView;
    }

    public void setCategoryView(CategoryView categoryView) {
        this.categoryView = categoryView;
    }

    public JamPlayerFragment.PlayState getPlayState() {
        return playState;
    }

    public void setPlayState(JamPlayerFragment.PlayState playState) {
        this.playState = playState;
    }

    /**
     * False until setCategoryView receives a non-null view, and false again after null is passed.
     */
    public boolean hasCategory() {
        return categoryView != null;
    }
}
