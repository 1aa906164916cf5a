/*
 * Inflates the cover layout into itself from each of its three constructors, so it looks the same
 * whether created in code or from XML, with or without a style.
 */
package com.branera.amplifi.ui.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.branera.amplifi.R;

public class CoverView extends FrameLayout {

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(getContext(), R.layout.cover, this);
    }

    public CoverView(Context context) {
        super(context);
        View.inflate(getContext(), R.layout.cover, this);
    }

    public CoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View.inflate(getContext(), R.layout.cover, this);
    }
}
