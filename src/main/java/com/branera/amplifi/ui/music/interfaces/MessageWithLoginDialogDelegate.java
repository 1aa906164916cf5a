/*
 * A single callback fired when the user chooses sign-in from a message dialog.
 */
package com.branera.amplifi.ui.music.interfaces;

public interface MessageWithLoginDialogDelegate {
    void onSignInDialogClick();
}
