/*
 * A touch-blocking overlay whose content comes from the no_internet_dim layout. init inflates that
 * layout into this view and hides it with GONE, so it blocks nothing until a caller makes it
 * VISIBLE; dispatchTouchEvent then consumes every event.
 */
package com.branera.amplifi.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.branera.amplifi.R;

public class NoInternetBlockingView extends LinearLayout {

	public NoInternetBlockingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public NoInternetBlockingView(Context context) {
		super(context);
		init(context);
	}
	
	public NoInternetBlockingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean retVal;
		if(this.getVisibility() == View.VISIBLE) {
			retVal = true;
		} else {
			retVal = super.dispatchTouchEvent(event);
		}
		return retVal;
	}	
	
	private void init(Context context) {
		inflate(context, R.layout.no_internet_dim, this);
		// Starts hidden so the overlay does not block input before it is shown.
		setVisibility(View.GONE);
	}

}
