/*
 * A touch-driven strip of processor blocks: it builds one BlockView per visible processor
 * description, lays them out in one row or, when they don't fit, two rows, and lets the user
 * select blocks and drag draggable ones onto allowed slots. setEditorBuffer must come before
 * reinit, which rebuilds the block list and sets the initialized flag that measuring, layout and
 * the lookup methods check. During a drag, dispatchTouchEvent reorders the shared blockViews list,
 * onLayout slides the other blocks to their new slots, and dispatchDraw paints the dragged block
 * under the finger. On release, a background task asks the EditorBuffer to move the processor, and
 * the task restores the old order if the buffer reports failure.
 */
package com.branera.amplifi.ui.editor.flow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;
import com.branera.amplifi.R;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.FxReorderedEvent;
import com.branera.amplifi.ui.editor.processor.ProcessorType;
import com.branera.amplifi.ui.editor.processor.ProcessorViewDescription;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The fields below are shared by the touch handlers, measure and layout passes, drawing and the
 * inner move task, all of which run their callbacks on the UI thread.
 */
public class FlowView extends FrameLayout {

    private static final String TAG = FlowView.class.getSimpleName();

    ////////////////////////////////////////////////////////////////////////////
    //VARIABLES
    ////////////////////////////////////////////////////////////////////////////

    protected BlockView selectedBlock = null;


    /**
     * List order is both the on-screen slot order and the order used to name move source and
     * destination; null until the first reinit, which replaces the whole list.
     */
    private List<BlockView> blockViews;

    private EditorBuffer editorBuffer;
    private OnBlockSelected onBlockSelected;
    /**
     * Non-null only from ACTION_DOWN on a draggable block until the next event that is not a move;
     * while set, layout animates instead of jumping, and drawing floats this block.
     */
    private BlockView draggedBlock;
    /**
     * True while a slide animation from onLayout is running, so move events don't pick a new drop
     * target against blocks that are still moving.
     */
    private boolean animating = false;

    /**
     * Taken from the first block's measured size; every slot is spaced on these values.
     */
    private int blockWidth, blockHeight;
    /**
     * Gap in pixels between slots and at both ends of a row, derived in onMeasure.
     */
    private int space;

    /**
     * Set when one row would leave gaps under 5 pixels.
     */
    private boolean twoRows;
    /**
     * Coordinates of the previous touch event in this view's space, used to turn each move into a
     * delta.
     */
    private float prevX, prevY;
    /**
     * Top-left where the floating dragged block is drawn; starts at the block's own left and top.
     */
    private float dragX, dragY;

    /**
     * Cleared for the duration of reinit so measuring, layout and the lookup methods ignore a
     * half-built list.
     */
    private boolean initialized = false;

    private ProgressBarInterface progressBarInterface;
    /**
     * Most recent move request; reinit tells it not to apply its result.
     */
    private MoveProcessorAsyncTask moveProcessorAsyncTask;
    /**
     * Index of the dragged block when it was dropped; the move task uses it to undo a failed move.
     */
    private int newBlockPosition;
    /**
     * Index of the dragged block when the drag began.
     */
    private int lastBlockPosition;
    /**
     * Held around structural changes of blockViews: rebuilding, reordering during a drag and
     * reverting a failed move.
     */
    private Lock blockViewsLock = new ReentrantLock();

    ////////////////////////////////////////////////////////////////////////////
    //METHODS
    ////////////////////////////////////////////////////////////////////////////

    public FlowView(Context context) {
        // No blocks exist until setEditorBuffer and then reinit are called.
        super(context);
    }

    public FlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the live list, so callers see later reorders and rebuilds.
     */
    public List<BlockView> getBlocks() {
        return blockViews;
    }

    /**
     * Throws IllegalStateException if setEditorBuffer was not called first.
     */
    public void reinit(LinkedList<ProcessorViewDescription> toneProcessors, boolean footPedalConnected) {
        if (editorBuffer == null) {
            throw new IllegalStateException("This view requires EditorBuffer to function properly");
        }

        initialized = false;

        // A pending move must not revert by index into the list about to be replaced.
        if (moveProcessorAsyncTask != null) {
            moveProcessorAsyncTask.doNotInvokeActions();
        }

        blockViewsLock.lock();

        removeAllViews();
        blockViews = new ArrayList<BlockView>();
        for (ProcessorViewDescription p : toneProcessors) {
            // Descriptions that opt out get no block, so a block's index need not match its
            // description's index.
            if (p.shouldIncludeInUI()) {
                BlockView processorBlock = new BlockView(getContext());
                processorBlock.initializeWithProcessor(p, footPedalConnected);
                blockViews.add(processorBlock);
            }
        }
        for (int i = 0; i < blockViews.size(); i++) {
            addView(blockViews.get(i));

            final BlockView finalBlock = blockViews.get(i);
            // A tap selects the block as a user action, which notifies the selection listener.
            finalBlock.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedBlock(finalBlock);
                    invalidate();
                }
            });

            // On press the block is selected and, if its type allows, becomes the dragged block,
            // with the floating copy starting exactly over it.
            finalBlock.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        setSelectedBlock(finalBlock);

                        if (canDragBlockView(finalBlock)) {
                            startDrag(finalBlock);
                            dragX = finalBlock.getLeft();
                            dragY = finalBlock.getTop();
                        }
                    }
                    // Returning false leaves the event to normal handling, so the click listener
                    // still fires on release.
                    return false;
                }

            });
        }

        blockViewsLock.unlock();

        initialized = true;

        invalidate();
    }

    public void setEditorBuffer(EditorBuffer editorBuffer) {
        this.editorBuffer = editorBuffer;
    }

    /**
     * Whether a block can be picked up depends only on its ProcessorType.
     */
    private boolean canDragBlockView(BlockView finalBlock) {
        return finalBlock.getType().canDrag();
    }

    @SuppressWarnings("ResourceType")
    protected void startDrag(BlockView blockView) {
        // Drop spots depend on draggedBlock, so it must be set before genDropSpots runs.
        draggedBlock = blockView;

        blockViewsLock.lock();

        lastBlockPosition = blockViews.indexOf(draggedBlock);

        genDropSpots();

        blockViewsLock.unlock();
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (draggedBlock != null) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // Deltas are added instead of using absolute positions: prev (100,40) and now
                // (112,38) shift the floating block by +12 and -2.
                dragX += ev.getX() - prevX;
                dragY += ev.getY() - prevY;
                // Stops ancestors such as a scrolling parent from taking over the gesture
                // mid-drag.
                requestDisallowInterceptTouchEvent(true);

                Rect rect = new Rect();
                for (int i = 0; i < blockViews.size(); i++) {
                    // The dragged block is also the selected one, because the press selected it,
                    // so it is never its own target.
                    if (!animating && blockViews.get(i) != selectedBlock) {
                        if (canDrop(i)) {
                            rect.left = blockViews.get(i).getLeft();
                            rect.top = blockViews.get(i).getTop();
                            rect.right = blockViews.get(i).getLeft() + blockViews.get(i).getMeasuredWidth();
                            rect.bottom = blockViews.get(i).getTop() + blockViews.get(i).getMeasuredHeight();

                            //get current dragged center
                            int dragLeft = (int) (dragX + draggedBlock.getMeasuredWidth() / 2);
                            // Center of the floating block: dragX 50 with width 80 gives 90.
                            int dragTop = (int) (dragY + draggedBlock.getMeasuredHeight() / 2);
                            // When that center enters a permitted slot, the dragged block is moved
                            // to index i; the relayout then animates the others into their shifted
                            // slots, and break limits it to one move per event.
                            if (rect.contains(dragLeft, dragTop)) {
                                blockViewsLock.lock();
                                blockViews.remove(draggedBlock);
                                blockViews.add(i, draggedBlock);
                                selectedBlock = draggedBlock;

                                blockViewsLock.unlock();
                                requestLayout();
                                break;
                            }
                        }
                    }
                }


            } else {
                // Any non-move event ends the drag, but only a release commits it; a cancel just
                // clears the drag state.
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    newBlockPosition = blockViews.indexOf(draggedBlock);

                    if (newBlockPosition != lastBlockPosition) {
                        moveProcessor(newBlockPosition);
                    }
                }

                finishReorderAction();
            }
        }
        // Updated on every event, including the press, so the first move's delta is measured from
        // the press point.
        prevX = ev.getX();
        prevY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Turns a list position into a buffer request: the source is the block at newBlockPos and the
     * destination is whichever block now follows it. With [gate, fx1, wah, amp] after dropping fx1
     * at 1, src is fx1 and dst is wah.
     */
    public void moveProcessor(int newBlockPos) {
        if (progressBarInterface != null) {
            // The progress bar stays up until the task's onPostExecute hides it.
            progressBarInterface.showProgressBar();
        }

        ProcessorViewDescription srcLocationProcessParams = blockViews.get(newBlockPos).getProcessorViewDescription();
        String srcProcessorNameId = srcLocationProcessParams.getProcessorNameId();

        String dstProcessorNameId;
        int dstBlockPosition = newBlockPos + 1;

        //this means we're trying to move the processor to the last position
        if (dstBlockPosition >= blockViews.size()) {
            dstProcessorNameId = "";
        } else {
            dstProcessorNameId = blockViews.get(dstBlockPosition).getProcessorNameId();
        }

        Log.d(TAG, String.format("Changing processor %s with %s", srcLocationProcessParams, dstProcessorNameId));

        moveProcessorAsyncTask = new MoveProcessorAsyncTask(srcProcessorNameId, dstProcessorNameId);
        // execute runs doInBackground on a worker thread and onPostExecute back on the UI thread.
        moveProcessorAsyncTask.execute();
    }

    /**
     * Which slot i a dragged block may take: VOLUME onto WAH's slot directly after GATE, or onto
     * EQ's slot from its left; REVERB onto the last slot, or AMP's slot only while reverb is last;
     * STOMP, DELAY, MOD and SYNTH onto any fx1, fx2 or fx3 slot, AMP's slot from the right with
     * reverb after amp, REVERB's slot from the right, VOLUME's slot from the left, or EQ's slot
     * from the left when volume precedes EQ. Other types never drop.
     */
    private boolean canDrop(int i) {
        return ((draggedBlock.getType() == ProcessorType.VOLUME && ((indexOf(ProcessorType.GATE) == i - 1 && indexOf(ProcessorType.WAH) == i) || indexOf(ProcessorType.EQ) == i && blockViews.indexOf(draggedBlock) < i))
            || (draggedBlock.getType() == ProcessorType.REVERB && (i == blockViews.size() - 1 || indexOf(ProcessorType.AMP) == i && blockViews.indexOf(draggedBlock) == blockViews.size() - 1))
            || ((draggedBlock.getType() == ProcessorType.STOMP || draggedBlock.getType() == ProcessorType.DELAY || draggedBlock.getType() == ProcessorType.MOD || draggedBlock.getType() == ProcessorType.SYNTH)
            && (indexOf("fx1") == i || indexOf("fx2") == i || indexOf("fx3") == i
            || indexOf(ProcessorType.AMP) == i && blockViews.indexOf(draggedBlock) > i && indexOf(ProcessorType.REVERB) > i
            || indexOf(ProcessorType.REVERB) == i && blockViews.indexOf(draggedBlock) > i
            || indexOf(ProcessorType.VOLUME) == i && blockViews.indexOf(draggedBlock) < i
            || indexOf(ProcessorType.EQ) == i && indexOf(ProcessorType.VOLUME) < i && blockViews.indexOf(draggedBlock) < i)));
    }

    /**
     * First block of the given type, or -1 if none.
     */
    private int indexOf(ProcessorType type) {
        for (int i = 0; i < blockViews.size(); i++) {
            if (blockViews.get(i).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * First block with the given name id, skipping null entries; -1 if none.
     */
    private int indexOf(String processorNameId) {
        for (int i = 0; i < blockViews.size(); i++) {
            BlockView blockView = blockViews.get(i);
            if (blockView != null && blockView.getProcessorNameId().equals(processorNameId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The listener is told only when a different block is chosen, a listener is set and the choice
     * came from the user, so re-selecting the same block is silent. b must not be null.
     */
    public void setSelectedBlock(BlockView b, boolean fromUser) {
        if (selectedBlock != null) {
            this.selectedBlock.setSelected(false);
        }

        if (selectedBlock != b && onBlockSelected != null) {
            this.selectedBlock = b;
            if (fromUser) {
                onBlockSelected.onBlockSelected(b);
            }
        } else {
            this.selectedBlock = b;
        }

        b.setSelected(true);
        invalidate();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (initialized)
            if (blockViews != null && blockViews.size() > 0) {
                ArrayList<BlockView> blockViewsCopy = new ArrayList<BlockView>(blockViews);
                if (blockViewsCopy.size() > 0) {

                    for (int i = 0; i < blockViewsCopy.size(); i++) {
                        if (blockViewsCopy.get(i) == null) {
                            Crashlytics.log(String.format("FlowView onMeasure: BlockView number %d is null!", i));

                        }
                        blockViewsCopy.get(i).measure(
                                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    }

                    blockWidth = blockViewsCopy.get(0).getMeasuredWidth();
                    blockHeight = blockViewsCopy.get(0).getMeasuredHeight();

                    // Float math then truncation: width 1000, padding 20+20, 8 blocks of 100 gives
                    // (960-800)/9 = 17 pixels, so one row.
                    space = (int) (1f * (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - (blockViewsCopy.size() * blockWidth)) / (blockViewsCopy.size() + 1));

                    twoRows = space < 5;

                    if (twoRows) {
                        // The top row takes the larger half: 10 blocks give 5 per row, and space
                        // becomes (960-500)/6 = 76.
                        int blockLength = (int) Math.ceil(blockViewsCopy.size() / 2f);
                        space = (int) (1f * (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - (blockLength * blockWidth)) / (blockLength + 1));
                    }

                    // Two rows need twice the block height plus the flow_rows_space dimension;
                    // padding is added either way.
                    setMeasuredDimension(getMeasuredWidth(), (int) ((twoRows ? blockHeight * 2 + getContext().getResources().getDimension(R.dimen.flow_rows_space) : blockHeight) + getPaddingTop() + getPaddingBottom()));
                }
            }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!initialized) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }

        genDropSpots();

        if (twoRows) {
            int pl = getPaddingLeft();
            int pr = getPaddingRight();
            int pt = getPaddingTop();
            int pb = getPaddingBottom();

            // Setting a background can change the view's padding, so the saved padding is put back
            // immediately.
            setBackgroundResource(R.drawable.editor_lineup);
            setPadding(pl, pt, pr, pb);

            // The first ceil(n/2) blocks fill the top row, the rest the bottom row: 9 blocks split
            // 5 and 4.
            final int length = (int) Math.ceil(blockViews.size() / 2f);
            for (int i = 0; i < length; i++) {
                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(blockViews.get(i).getMeasuredWidth(), blockViews.get(i).getMeasuredHeight());
                // Slots start at space + i*(blockWidth+space); a block wider than blockWidth
                // shifts left by half the difference to stay centered. With space 76, i 2 and a
                // 120-wide block: 76+352-10 = 418.
                params.leftMargin = space + i * (blockWidth + space) - (blockViews.get(i).getMeasuredWidth() - blockWidth) / 2;
                params.topMargin = 0;

                // With no drag, blocks jump straight to their slots and any leftover animation is
                // dropped.
                if (draggedBlock == null) {
                    animating = false;
                    blockViews.get(i).setAnimation(null);
                    blockViews.get(i).setLayoutParams(params);
                    blockViews.get(i).layout(params.leftMargin + getPaddingLeft(), params.topMargin + +getPaddingTop(), params.leftMargin + getPaddingLeft() + params.width, params.topMargin + getPaddingTop() + params.height);
                } else {
                    // During a drag each block slides for 100 ms from where it is to its new slot;
                    // fill-after holds it there until onAnimationEnd applies the real layout.
                    TranslateAnimation animation = new TranslateAnimation(0, -blockViews.get(i).getLeft() + params.leftMargin + getPaddingLeft(),
                            0, -blockViews.get(i).getTop() + params.topMargin + getPaddingTop());
                    animation.setFillEnabled(true);
                    animation.setFillBefore(true);
                    animation.setFillAfter(true);
                    animation.setDuration(100);

                    final int finalI = i;
                    blockViews.get(i).startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            blockViews.get(finalI).setLayoutParams(params);
                            blockViews.get(finalI).layout(params.leftMargin + getPaddingLeft(), params.topMargin + +getPaddingTop(), params.leftMargin + getPaddingLeft() + params.width, params.topMargin + getPaddingTop() + params.height);
                            animating = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            animating = true;
                        }
                    });
                }
            }

            for (int i = length; i < blockViews.size(); i++) {
                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(blockViews.get(i).getMeasuredWidth(), blockViews.get(i).getMeasuredHeight());
                params.leftMargin = space + (i - length) * (blockWidth + space) - (blockViews.get(i).getMeasuredWidth() - blockWidth) / 2;
                // Bottom-row blocks sit against the bottom padding, so their top margin already
                // counts from the view's top and no top padding is added below.
                params.topMargin = getMeasuredHeight() - getPaddingBottom() - params.height;
                if (draggedBlock == null) {
                    animating = false;
                    blockViews.get(i).setAnimation(null);
                    blockViews.get(i).setLayoutParams(params);

                    // Same placement as the top row but with the bottom-row margin.
                    blockViews.get(i).layout(params.leftMargin + getPaddingLeft(), params.topMargin, params.leftMargin + getPaddingLeft() + params.width, params.topMargin + params.height);
                } else {
                    TranslateAnimation animation = new TranslateAnimation(0, -blockViews.get(i).getLeft() + params.leftMargin + getPaddingLeft(),
                            0, -blockViews.get(i).getTop() + params.topMargin);
                    animation.setFillEnabled(true);
                    animation.setFillBefore(true);
                    animation.setFillAfter(true);
                    animation.setDuration(100);

                    final int finalI = i;
                    blockViews.get(i).startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            blockViews.get(finalI).setLayoutParams(params);

                            blockViews.get(finalI).layout(params.leftMargin + getPaddingLeft(), params.topMargin, params.leftMargin + getPaddingLeft() + params.width, params.topMargin + params.height);
                            animating = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            animating = true;
                        }
                    });
                }
            }
        } else {
            int pl = getPaddingLeft();
            int pr = getPaddingRight();
            int pt = getPaddingTop();
            int pb = getPaddingBottom();

            // One row uses its own background and the same slot formula as the top row.
            setBackgroundResource(R.drawable.editor_lineup_onerow);
            setPadding(pl, pt, pr, pb);

            for (int i = 0; i < blockViews.size(); i++) {
                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(blockViews.get(i).getMeasuredWidth(), blockViews.get(i).getMeasuredHeight());
                params.leftMargin = space + i * (blockWidth + space) - (blockViews.get(i).getMeasuredWidth() - blockWidth) / 2;
                params.topMargin = 0;

                if (draggedBlock == null) {
                    animating = false;
                    blockViews.get(i).setAnimation(null);
                    blockViews.get(i).setLayoutParams(params);

                    // Direct placement when no drag is in progress.
                    blockViews.get(i).layout(params.leftMargin + getPaddingLeft(), params.topMargin + getPaddingTop(), params.leftMargin + getPaddingLeft() + params.width, params.topMargin + getPaddingTop() + params.height);
                } else {
                    // During a drag, blocks slide to their new slots as in the two-row case.
                    TranslateAnimation animation = new TranslateAnimation(0, -blockViews.get(i).getLeft() + params.leftMargin + getPaddingLeft(),
                            0, -blockViews.get(i).getTop() + params.topMargin + getPaddingTop());
                    animation.setFillEnabled(true);
                    animation.setFillBefore(true);
                    animation.setFillAfter(true);
                    animation.setDuration(100);

                    final int finalI = i;
                    blockViews.get(i).startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            blockViews.get(finalI).setLayoutParams(params);
                            blockViews.get(finalI).layout(params.leftMargin + getPaddingLeft(), params.topMargin + getPaddingTop(), params.leftMargin + getPaddingLeft() + params.width, params.topMargin + getPaddingTop() + params.height);
                            animating = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            animating = true;
                        }
                    });
                }
            }
        }
    }

    /**
     * dropSide is -1 on permitted targets left of the dragged block, +1 on those to its right, and
     * 0 everywhere else or when nothing is dragged: dragged at 3, target 1 gives signum(-2) = -1.
     */
    private void genDropSpots() {
        if (blockViews == null) {
            return;
        }
        for (int i = 0; i < blockViews.size(); i++) {
            BlockView blockView = blockViews.get(i);
            if(blockView == null) {
                continue;
            }
            if (draggedBlock != null) {
                if (canDrop(i)) {
                    blockView.dropSide = (int) Math.signum(i - blockViews.indexOf(draggedBlock));
                } else {
                    blockView.dropSide = 0;
                }
            } else {
                blockView.dropSide = 0;
            }
        }
    }

    public void setOnBlockSelected(OnBlockSelected onBlockSelected) {
        this.onBlockSelected = onBlockSelected;
    }

    /**
     * Optional; every use checks for null.
     */
    public void setProgressBarInterface(ProgressBarInterface progressBarInterface) {
        this.progressBarInterface = progressBarInterface;
    }

    public BlockView getSelectedBlock() {
        return selectedBlock;
    }

    /**
     * Internal selections count as user actions, so the listener is notified.
     */
    private void setSelectedBlock(BlockView b) {
        setSelectedBlock(b, true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        boolean enabled = false;
        if (draggedBlock != null) {
            enabled = draggedBlock.isEnabled();
            draggedBlock.setEnabled(false);
            draggedBlock.setSelected(false); //prevent "selected" look from being shown by dragged block
        }
        super.dispatchDraw(canvas);

        if (draggedBlock != null) {
            canvas.save();
            canvas.translate(dragX, dragY);
            draggedBlock.setEnabled(enabled);
            draggedBlock.setSelected(true);
            draggedBlock.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Linear search by name id; null before reinit completes or when nothing matches.
     */
    public BlockView getBlockByProcessorId(String processorId) {
        if (!initialized || blockViews == null) {
            return null;
        }

        for (BlockView blockView : blockViews) {
            if (blockView.getProcessorNameId().equals(processorId)) {
                return blockView;
            }
        }

        return null;
    }

    /**
     * Updates only the matching block; an unknown id is ignored.
     */
    public void reinitializeBlockType(String processorID, ProcessorType processorType) {
        BlockView blockByProcessorId = getBlockByProcessorId(processorID);
        if (blockByProcessorId != null) {
            blockByProcessorId.reinitialize(processorType);
            invalidate();
        }
    }

    /**
     * Unknown ids are ignored, as in reinitializeBlockType.
     */
    public void updateEnableStatus(String processorID, boolean isEnabled) {
        BlockView blockByProcessorId = getBlockByProcessorId(processorID);
        if (blockByProcessorId != null) {
            blockByProcessorId.setEnabled(isEnabled);
            invalidate();
        }
    }

    /**
     * Each fx block's description gets its destination name from the event, and only destinations
     * that are fx1, fx2 or fx3 are applied. The else-if chain renames a block at most once per
     * call, so a swap of fx1 and fx2 doesn't rename a block twice. Badges are refreshed
     * afterwards.
     */
    public void renameFxes(FxReorderedEvent fxReorderedEvent) {
        if (!initialized || blockViews == null) {
            return;
        }

        for (BlockView blockView : blockViews) {
            ProcessorViewDescription processorViewDescription = blockView.getProcessorViewDescription();
            String processorNameId = processorViewDescription.getProcessorNameId();

            if (processorNameId.equals("fx1") && isAcceptableFXRenameName(fxReorderedEvent.getFx1Dest())) {
                processorViewDescription.setProcessorNameId(fxReorderedEvent.getFx1Dest());

            } else if (processorNameId.equals("fx2") && isAcceptableFXRenameName(fxReorderedEvent.getFx2Dest())) {
                processorViewDescription.setProcessorNameId(fxReorderedEvent.getFx2Dest());

            } else if (processorNameId.equals("fx3") && isAcceptableFXRenameName(fxReorderedEvent.getFx3Dest())) {
                processorViewDescription.setProcessorNameId(fxReorderedEvent.getFx3Dest());
            }
        }

        renameBadges();
    }

    /**
     * Only the exact names fx1, fx2 and fx3 pass; null is rejected.
     */
    public boolean isAcceptableFXRenameName(String destinationFX) {
        return destinationFX != null &&
                (destinationFX.equals("fx1")
                        || destinationFX.equals("fx2")
                        || destinationFX.equals("fx3"));
    }

    /**
     * Once draggedBlock is cleared, the requested layout places blocks directly and drops their
     * slide animations.
     */
    public void finishReorderAction() {
        //show it back again
        draggedBlock = null;

        if (selectedBlock != null) {
            selectedBlock.setVisibility(VISIBLE);
            selectedBlock.invalidate();

            requestLayout();
            invalidate();
        }
    }

    /**
     * Ignored before reinit completes; otherwise each block's foot badges are shown or hidden.
     */
    public void setFootPedalConnected(boolean footPedalConnected) {
        if (!initialized || blockViews == null) {
            return;
        }

        for (BlockView blockView : blockViews) {
            blockView.setFootBadgeGroupVisibility(footPedalConnected);
        }
    }

    /**
     * Called only after renameFxes has checked that the list exists.
     */
    private void renameBadges() {
        for (BlockView blockView : blockViews) {
            blockView.renameBadge();
        }
    }

    public interface OnBlockSelected {
        void onBlockSelected(BlockView b);
    }

    /**
     * An inner class, so it reads the view's editorBuffer, lock and drag positions directly.
     */
    class MoveProcessorAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private String srcProcessorNameId;
        private String dstProcessorNameId;
        /**
         * Cleared by reinit; both the buffer call and the revert are then skipped, but the
         * progress bar is still hidden.
         */
        private boolean shouldHappen = true;

        MoveProcessorAsyncTask(String srcProcessorNameId, String dstProcessorNameId) {
            this.srcProcessorNameId = srcProcessorNameId;
            this.dstProcessorNameId = dstProcessorNameId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result= false;
            if (shouldHappen) {
                // The buffer move runs here on the worker thread; a skipped move reports false.
                result = editorBuffer.moveProcessor(srcProcessorNameId, dstProcessorNameId);
            }
            return result;
        }

        public void doNotInvokeActions() {
            shouldHappen = false;
        }

        @Override
        protected void onPostExecute(Boolean successfull) {
            // A failed move undoes the drag: a block moved from 4 to 2 is removed at 2 and
            // reinserted at 4.
            if (shouldHappen && !successfull) {
                blockViewsLock.lock();
                // the drag has already finished here, so put back the block that was moved
                BlockView movedBlock = blockViews.remove(newBlockPosition);
                blockViews.add(lastBlockPosition, movedBlock);
                blockViewsLock.unlock();
                requestLayout();
                invalidate();
            }

            // Runs for every outcome, pairing with the show in moveProcessor.
            if (progressBarInterface != null) {
                progressBarInterface.hideProgressBar();
            }
        }
    }

    public interface ProgressBarInterface {
        void showProgressBar();
        void hideProgressBar();
    }
}
