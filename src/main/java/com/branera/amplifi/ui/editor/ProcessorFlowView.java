/*
 * Wraps a FlowView in a RelativeLayout and adds a centered spinner that the FlowView can show and
 * hide through ProgressBarInterface. Each constructor stores the context and builds both children
 * in code, so the layout needs no child views.
 */
package com.branera.amplifi.ui.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.branera.amplifi.R;
import com.branera.amplifi.ui.editor.flow.FlowView;

public class ProcessorFlowView extends RelativeLayout implements FlowView.ProgressBarInterface {
    private Context context;
    private FlowView flowView;
    private ProgressBar progressBar;

    public ProcessorFlowView(Context context) {
        super(context);

        this.context = context;

        // All three constructors end in the same init, so the view is built the same way from code
        // or XML.
        init();
    }

    public ProcessorFlowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        init();
    }

    public ProcessorFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        init();
    }

    /**
     * The FlowView is added first and the spinner second, so the spinner is drawn over the flow.
     */
    private void init() {
        flowView = new FlowView(context);
        flowView.setPadding(getResources().getDimensionPixelSize(R.dimen.flow_view_padding_left),
                getResources().getDimensionPixelSize(R.dimen.flow_view_padding_top),
                getResources().getDimensionPixelSize(R.dimen.flow_view_padding_right),
                getResources().getDimensionPixelSize(R.dimen.flow_view_padding_bottom));
        // Turning off clipping lets block content draw into the padding area.
        flowView.setClipToPadding(false);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        addView(flowView, linearLayoutParams);

        progressBar = new ProgressBar(context);
        LayoutParams relativeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(progressBar, relativeParams);
        progressBar.setVisibility(View.GONE);

        // Gives the FlowView a handle to this view's spinner through showProgressBar and
        // hideProgressBar.
        flowView.setProgressBarInterface(this);
    }

    public FlowView getFlowView() {
        return flowView;
    }

    @Override
    public void showProgressBar() {
        // The null check covers calls made before init has created the spinner.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
