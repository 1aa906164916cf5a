/*
 * A DrawerLayout that remembers the last disallow-intercept request. For events with two or more
 * pointers it lifts that request for one dispatch, so the drawer can still intercept them.
 */
package com.branera.amplifi.ui.drawer;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/*
 * Lets multi-touch events through to the drawer even while a child has
 * disallowed intercepting touch events.
 */
public class CancellableDrawerLayout extends DrawerLayout {

    /**
     * Mirrors the latest value passed to requestDisallowInterceptTouchEvent, including the calls
     * dispatchTouchEvent makes itself.
     */
    private boolean disallowIntercept = false;
    
	public CancellableDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CancellableDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CancellableDrawerLayout(Context context) {
		super(context);
	}
	@Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
            disallowIntercept = b;
            super.requestDisallowInterceptTouchEvent(b);
    }
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean retValue;
		if(ev.getPointerCount() > 1 && disallowIntercept) {
			requestDisallowInterceptTouchEvent(false);
			retValue = super.dispatchTouchEvent(ev);
			// Sets the flag back to true after dispatch whatever a child requested meanwhile, so
			// later single-pointer events still see interception disallowed.
			requestDisallowInterceptTouchEvent(true);
		} else {
			retValue = super.dispatchTouchEvent(ev);
		}
		return retValue;
	}

}
