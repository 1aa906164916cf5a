/*
 * A row view for the phone artist list that inflates the artist_row_phone layout into itself in
 * each of its three constructors, so it has the same children whether built in code or from XML.
 */
package com.branera.amplifi.ui.music.artist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.branera.amplifi.R;

public class ArtistRowPhone extends FrameLayout
{
    public ArtistRowPhone(Context context)
    {
        super(context);
        View.inflate(getContext(), R.layout.artist_row_phone, this);
    }

    public ArtistRowPhone(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        View.inflate(getContext(), R.layout.artist_row_phone, this);
    }

    public ArtistRowPhone(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        View.inflate(getContext(), R.layout.artist_row_phone, this);
    }
}
