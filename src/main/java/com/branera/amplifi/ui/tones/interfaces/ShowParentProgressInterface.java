package com.branera.amplifi.ui.tones.interfaces;

/**
 * Lets a child view ask its parent to show or hide progress.
 */
public interface ShowParentProgressInterface {
    void showProgress();
    void hideProgress();
}
