/*
 * Draws one processor block of the signal-flow editor: a background, a processor icon, a name
 * label and, for effect blocks, a one-letter foot-switch badge. initializeWithProcessor binds a
 * ProcessorViewDescription and sets all of these from it, while reinitialize redraws only the
 * type-dependent parts. Enabled state shows as opacity, selection as a bold label, and dropSide
 * draws a bracket on one edge as a drop marker. Equality and hash code follow the bound processor
 * name id.
 */
package com.branera.amplifi.ui.editor.flow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.branera.amplifi.R;
import com.branera.amplifi.ui.editor.processor.ProcessorType;
import com.branera.amplifi.ui.editor.processor.ProcessorViewDescription;

public class BlockView extends RelativeLayout {
    /**
     * -1 draws the marker on the left edge and 1 on the right edge; any other value draws none.
     */
    public int dropSide;

    private boolean enabled;
    private final ImageView processorImageView;
    private final TextView processorNameTextView;
    private final TextView footBadgeTextView;
    private final LinearLayout footBadgeGroup;
    private final Drawable defaultBlockBg;
    private ProcessorViewDescription processorViewDescription;
    private Paint paint = new Paint();

    public BlockView(Context context) {
        super(context);
        this.inflate(context, R.layout.block, this);

        processorImageView = (ImageView) this.findViewById(R.id.iv_processor_image);
        processorNameTextView = (TextView) this.findViewById(R.id.tv_processor_name);
        footBadgeTextView = (TextView) this.findViewById(R.id.tv_foot_badge);
        footBadgeGroup = (LinearLayout) this.findViewById(R.id.ll_foot_badge);
        // Keeps the layout's original background so non-effect types can switch back to it after
        // an effect background was set.
        defaultBlockBg = ((ImageView) this.findViewById(R.id.blockBg)).getDrawable();

        //starting with hidden badge group
        footBadgeGroup.setVisibility(View.GONE);

        paint.setColor(Color.WHITE);
        paint.setTextSize(getContext().getResources().getDimension(R.dimen.flow_text_size));
    }

    /**
     * The description is stored first because setFootBadgeGroupVisibility and renameBadge read the
     * type and name id from it.
     */
    public void initializeWithProcessor(ProcessorViewDescription processorViewDescription, boolean footPedalConnected) {
        this.processorViewDescription = processorViewDescription;
        initializeWithType(processorViewDescription.getProcessorType());
        setEnabled(processorViewDescription.isProcessorEnabled());
        setFootBadgeGroupVisibility(footPedalConnected);
        renameBadge();
    }

    private void initializeWithType(ProcessorType type) {
        if(type != null) {
            ImageView blockView = (ImageView) this.findViewById(R.id.blockBg);
            if(type.isFx()){
                blockView.setImageResource(R.drawable.fx_block_selector);
            } else {
                blockView.setImageDrawable(defaultBlockBg);
            }
            processorImageView.setImageResource(type.getFlowViewDrawableId());
            if(type == ProcessorType.AMP) {
                processorNameTextView.setText("Amp/Cab");
            } else {
                processorNameTextView.setText(type.getLabel());
            }
        } else {
            // With no type the label falls back to the amp label, and the background and icon keep
            // whatever they showed before.
            Crashlytics.log("Didn't get type for: " + (processorViewDescription != null ? processorViewDescription.getProcessorNameId() : "null"));
            processorNameTextView.setText(ProcessorType.AMP.getLabel());
        }
    }

    public void setFootBadgeGroupVisibility(boolean visibility) {
        // For non-effect blocks the flag is ignored and the badge group keeps its current
        // visibility.
        if (getType() != null && getType().isFx()) {
            if (visibility) {
                footBadgeGroup.setVisibility(View.VISIBLE);
            }
            else footBadgeGroup.setVisibility(View.GONE);
        }
    }

    public void renameBadge() {
        if(getType() != null && getType().isFx()) {
            // A non-null type implies a bound description, so the id can be read here. fx1, fx2
            // and fx3 map to S, M and D, and any other id leaves the badge text unchanged.
            if (processorViewDescription.getProcessorNameId().equals("fx1")) {
                setBadgeChar("S");
            }
            else if (processorViewDescription.getProcessorNameId().equals("fx2")) {
                setBadgeChar("M");
            }
            else if (processorViewDescription.getProcessorNameId().equals("fx3")) {
                setBadgeChar("D");
            }
        }
    }

    public void setBadgeChar(String character) {
        // Only a length above one is rejected; an empty string is accepted and clears the badge.
        if(character.length() > 1) {
            throw new IllegalArgumentException("Badge can have only 1 character!");
        }

        footBadgeTextView.setText(character);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the marker lies on top of them.
        super.dispatchDraw(canvas);

        paint.setColor(Color.WHITE);

        float thick = getContext().getResources().getDimension(R.dimen.thickness);
        float serif = getContext().getResources().getDimension(R.dimen.serif);

        // Half the stroke width keeps the stroke, which is centred on the line, inside the view:
        // with thickness 4 the left line sits at x = 2 and covers x 0 to 4.
        float margin = thick/2f;

        paint.setStrokeWidth(thick);

        // drop marker: a bracket drawn from separate lines on the drop side
        if(dropSide == -1) {
            canvas.drawLine(margin, margin, margin, getMeasuredHeight() - margin, paint);
            // The two serifs run inward from the top and bottom ends of the vertical line, each
            // ending at x = serif.
            canvas.drawLine(margin, margin, serif, margin, paint);
            canvas.drawLine(margin, getMeasuredHeight() - margin, serif, getMeasuredHeight() - margin, paint);
        }
        if(dropSide == 1) {
            canvas.drawLine(getWidth() - margin, margin, getWidth() - margin, getMeasuredHeight() - margin, paint);
            // Mirror of the left bracket, with the serifs reaching serif pixels inward from the
            // right line.
            canvas.drawLine(getWidth() - margin, margin, getWidth() - margin - serif, margin, paint);
            canvas.drawLine(getWidth() - margin, getMeasuredHeight() - margin, getWidth() - margin - serif, getMeasuredHeight() - margin, paint);
        }
    }

    public void setSelected(boolean selected) {
        // compareTo(false) is positive only for true, so a selected block gets a bold label and an
        // unselected one a normal label.
        Typeface tf = Typeface.create(Typeface.DEFAULT, Boolean.valueOf(selected).compareTo(false) > 0 ? Typeface.BOLD : Typeface.NORMAL);
        this.processorNameTextView.setTypeface(tf);
        super.setSelected(selected);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;

        // Disabled blocks are drawn at half opacity and their badge group is disabled with them;
        // isEnabled returns the separate field set here.
        float alpha = this.enabled ? 1.0f : 0.5f;
        setAlpha(alpha);
        footBadgeGroup.setEnabled(this.enabled);

        invalidate();
    }

    public ProcessorType getType() {
        return processorViewDescription != null ? processorViewDescription.getProcessorType() : null;
    }

    public String getProcessorNameId() {
        return processorViewDescription != null ? processorViewDescription.getProcessorNameId() : null;
    }

    public ProcessorViewDescription getProcessorViewDescription() {
        return processorViewDescription;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BlockView blockView = (BlockView) o;

        // Two blocks match when their name ids are equal, including both being null or unbound;
        // hashCode returns 0 for a null id, consistent with this.
        return getProcessorNameId() != null
                ? getProcessorNameId().equals(blockView.getProcessorNameId())
                : blockView.getProcessorNameId() == null;

    }

    @Override
    public int hashCode() {
        String nameId = getProcessorNameId();
        return nameId != null ? nameId.hashCode() : 0;
    }

    public void reinitialize(ProcessorType processorType) {
        // Does not rebind the description, so getType and the badge still follow the earlier
        // description.
        initializeWithType(processorType);
        invalidate();
    }
}
