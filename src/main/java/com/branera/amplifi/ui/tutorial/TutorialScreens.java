package com.branera.amplifi.ui.tutorial;

import com.branera.amplifi.R;

/**
 * Resources for each slide: image, title, body text and subtitle. There are seven values.
 */
public enum TutorialScreens {

    TOUR0(R.drawable.tour0, R.string.tour0, R.string.tourtxt0, R.string.toursubt0),
    TOUR1(R.drawable.tour1, R.string.tour1, R.string.tourtxt1, R.string.toursubt1),
    TOUR2(R.drawable.tour2, R.string.tour2, R.string.tourtxt2, R.string.toursubt2),
    TOUR3(R.drawable.tour3, R.string.tour3, R.string.tourtxt3, R.string.toursubt3),
    TOUR4(R.drawable.tour4, R.string.tour4, R.string.tourtxt4, R.string.toursubt4),
    TOUR5(R.drawable.tour5, R.string.tour5, R.string.tourtxt5, R.string.toursubt5),
    TOUR6(R.drawable.tour6, R.string.tour6, R.string.tourtxt6, R.string.toursubt6);

    private final int drawableId;
    private final int titleStringId;
    private final int textStringId;
    private final int subtStringId;

    /**
     * All four are int resource ids, so swapping string ids in a constant still compiles; keep the
     * order drawable, title, text, subtitle.
     */
    TutorialScreens(int drawableId, int titleStringId, int textStringId, int subtStringId) {
        this.drawableId = drawableId;
        this.titleStringId = titleStringId;
        this.textStringId = textStringId;
        this.subtStringId = subtStringId;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public int getSubtStringId() {
        return subtStringId;
    }

    public int getTextStringId() {
        return textStringId;
    }

    public int getTitleStringId() {
        return titleStringId;
    }
}
