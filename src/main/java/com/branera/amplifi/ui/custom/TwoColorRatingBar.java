package com.branera.amplifi.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RatingBar;

/**
 * Rating bar whose star drawable can be swapped at run time, e.g. to draw the user's own rating in
 * one colour and the community rating in another. The touch handling is left to the caller, who
 * asks {@link #getNumberOfStarsOnTouchEvent(MotionEvent)} for the stars under the finger.
 */
public class TwoColorRatingBar extends RatingBar {

    public TwoColorRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns a layer-list of star bitmaps into a drawable for setProgressDrawable, as ProgressBar
     * does with the drawable of its XML attribute: every bitmap becomes a horizontally repeated
     * tile, and the progress layers are clipped to the rating.
     * @param clip Whether this drawable is to be clipped to the progress.
     */
    public Drawable tileify(Drawable drawable, boolean clip) {
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            int count = layers.getNumberOfLayers();
            Drawable[] tiledLayers = new Drawable[count];
            for (int i = 0; i < count; i++) {
                int id = layers.getId(i);
                tiledLayers[i] = tileify(layers.getDrawable(i),
                        id == android.R.id.progress || id == android.R.id.secondaryProgress);
            }
            LayerDrawable tiled = new LayerDrawable(tiledLayers);
            for (int i = 0; i < count; i++) {
                tiled.setId(i, layers.getId(i));
            }
            return tiled;
        } else if (drawable instanceof BitmapDrawable) {
            Bitmap tileBitmap = ((BitmapDrawable) drawable).getBitmap();
            float[] roundedCorners = new float[]{5, 5, 5, 5, 5, 5, 5, 5};
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
            shapeDrawable.getPaint().setShader(new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP));
            return clip ? new ClipDrawable(shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL) : shapeDrawable;
        }
        return drawable;
    }

    /**
     * @return The number of stars up to the touch's x position, from 0 (left of the stars) to
     * getNumStars(). A touch inside a star counts that star.
     */
    public int getNumberOfStarsOnTouchEvent(MotionEvent ev) {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        if (available <= 0) {
            return 0;
        }
        float x = ev.getX() - getPaddingLeft();
        int stars = (int) Math.ceil(x * getNumStars() / available);
        return Math.max(0, Math.min(getNumStars(), stars));
    }
}
