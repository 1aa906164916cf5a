/*
 * A LinearLayout overlay that swallows every touch while visible and shows one text message. Each
 * constructor runs init, which adds a white, centered, 20sp TextView as the only child; the two
 * setters change its text, and dispatchTouchEvent decides whether touches pass through.
 */
package com.branera.amplifi.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branera.amplifi.R;

public class DimLinearLayout extends LinearLayout {
	/**
	 * Created in init by every constructor, so it is non-null once construction finishes.
	 */
	private TextView messageTextView;
	
	public DimLinearLayout(Context context) {
		super(context);
		init(context);
	}
	
	public DimLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}	
	
	public DimLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean retVal;
		// While visible, returning true without calling super consumes the event, so neither views
		// below nor this layout's own children receive it; INVISIBLE or GONE falls back to normal
		// dispatch.
		if(this.getVisibility() == View.VISIBLE) {
			retVal = true;
		} else {
			retVal = super.dispatchTouchEvent(event);
		}
		return retVal;
	}
	
	private void init(Context context) {
		messageTextView = new TextView(context);
		messageTextView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
	    messageTextView.setTextColor(context.getResources().getColor(R.color.white));
	    messageTextView.setGravity(Gravity.CENTER);
	    messageTextView.setTextSize(20f);
	    
	    addView(messageTextView);
	}
	
	public void setTextMessageFromResource(int textMessageResource) {
		if(messageTextView != null) {
			messageTextView.setText(textMessageResource);
		}
	}
	
	public void setTextMessageFromString(String textMessageString) {
		if(messageTextView != null) {
			messageTextView.setText(textMessageString);
		}
	}
}
