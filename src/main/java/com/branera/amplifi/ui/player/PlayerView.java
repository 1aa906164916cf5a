package com.branera.amplifi.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The player controls' container in fragment_player. The controls are its XML children, and
 * PlayerFragment looks them up inside it.
 */
public class PlayerView extends LinearLayout {

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
