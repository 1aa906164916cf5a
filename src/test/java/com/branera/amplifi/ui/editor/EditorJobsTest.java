/*
 * Robolectric tests that drive the editor screen through its own views and check each change in
 * the EditorBuffer. The setup stores a user, starts the app, finds the EditorFragment in the
 * container and the FlowView inside the first processor flow view, and then waits for the amp's
 * sliders. The helpers turn taps, drags, slides and long presses into view clicks or synthetic
 * MotionEvents, and then let the app settle for a fixed time. Assertions on the buffer poll with
 * AppRunner.waitFor instead of reading once. The child fragment in the editor container switches
 * between sliders, catalog and device picker, so the lookup helpers find it again on every call
 * instead of keeping it.
 */
package com.branera.amplifi.ui.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.branera.amplifi.AppRunner;
import com.branera.amplifi.R;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.ui.editor.catalog.CatalogFragment;
import com.branera.amplifi.ui.editor.flow.BlockView;
import com.branera.amplifi.ui.editor.flow.FlowView;
import com.branera.amplifi.ui.editor.processor.DevicePickerFragment;
import com.branera.amplifi.ui.editor.slider.Slider;
import com.branera.amplifi.ui.editor.slider.SliderRow;
import com.branera.amplifi.ui.editor.slider.SlidersFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.RoboGuice;

/**
 * E1–E6: the editor's jobs from the main screen through the editor's own views (taps, touches,
 * long presses, dialogs), each change reaching the edit buffer and coming back through its
 * notifications; and the drop and tempo rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    /**
     * Fetched from the application's base injector; the tests read buffer values and wait on them
     * rather than on the views alone.
     */
    private EditorBuffer buffer;
    private Activity main;
    private EditorFragment editor;
    private FlowView flow;

    @Before
    public void startOnTheEditor() {
        buffer = RoboGuice.getBaseApplicationInjector(AppRunner.app()).getInstance(EditorBuffer.class);
        // With a stored user, the start shows the main screen, whose container holds the editor
        // fragment that the next lines cast and search.
        AppRunner.storeUser("ann");
        main = AppRunner.start(null);
        editor = (EditorFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container);
        // The block lookups and every drag or press go through this FlowView.
        flow = ((ProcessorFlowView) editor.getView().findViewById(R.id.flow1)).getFlowView();
        // Every test begins only after the amp's sliders are shown, so row(0) and sliders()
        // already work.
        opened("amp");
    }

    @Test
    public void e1SignalChainShowsTheBlocksInOrderUnderThePresetName() {
        // Each entry is a processor id and its block label, in the flow's order; the cab has no
        // block of its own and shares the amp's block as Amp/Cab.
        assertEquals(Arrays.asList("gate:Gate", "volume:Vol", "wah:Wah", "fx1:Stomp", "fx2:Mod", "amp:Amp/Cab",
                "compressor:Comp", "eq:EQ", "fx3:Delay", "reverb:Reverb"), blocks());
        assertEquals(R.drawable.block_delay, icon(flow.getBlockByProcessorId("fx3"), R.id.iv_processor_image));
        // The activity title carries the preset name, and the sliders' model text carries the amp
        // model.
        assertEquals("New Tone", main.getTitle().toString());
        assertEquals("Clean Sparkle", text(R.id.processorModel));
    }

    @Test
    public void e2SlidersShowTheBufferAndChangeIt() {
        // The action bar title is found by the platform's own id name; it is white before any edit
        // and turns light red once the Drive change has reached the buffer.
        TextView title = (TextView) main.findViewById(main.getResources().getIdentifier("action_bar_title", "id", "android"));
        assertEquals(main.getResources().getColor(R.color.white), title.getCurrentTextColor());
        open("fx1");
        assertEquals("Stomp", text(R.id.tv_processor_type));
        assertEquals("Tube Drive", text(R.id.processorModel));
        SliderRow drive = row(0);
        assertEquals("Drive", label(drive));
        assertEquals("50 %", value(drive));

        // Dragging the thumb a quarter of the slider's width moves Drive from its start of 0.5 to
        // above 0.7 in the buffer.
        slide(drive.getSlider(), 0.25);
        AppRunner.waitFor(() -> (Float) buffer.getProcessorParamValue("fx1", "Drive") > 0.7f);
        // The row shows the buffer value as a rounded percentage, for example 0.75 times 100 gives
        // 75 %.
        assertEquals(Math.round(100 * (Float) buffer.getProcessorParamValue("fx1", "Drive")) + " %", value(drive));
        assertEquals(main.getResources().getColor(R.color.light_red), title.getCurrentTextColor());

        tap(sliders().getView().findViewById(R.id.onOffButton));
        AppRunner.waitFor(() -> !buffer.isProcessorEnabled("fx1"));
        // A processor switched off in the buffer has its block drawn at half opacity.
        assertEquals(0.5f, flow.getBlockByProcessorId("fx1").getAlpha(), 0f);

        open("amp");
        assertEquals("Amp", text(R.id.tv_processor_type));
        // The amp/cab button switches the sliders to the cab, so opened waits for the cab's id in
        // the fragment arguments.
        tap(sliders().getView().findViewById(R.id.ampCabButton));
        opened("cab");
        assertEquals("Cab", text(R.id.tv_processor_type));
        assertEquals("1x12 US Deluxe", text(R.id.processorModel));
        assertEquals(Arrays.asList("Mic", "Level"), Arrays.asList(label(row(0)), label(row(1))));
    }

    @Test
    public void e3ModelChangesThroughCatalogAndDevicePicker() {
        open("fx1");
        // Tapping the processor image opens the device picker on the current category, with the
        // model in use checked at position 0.
        tap(sliders().getView().findViewById(R.id.iv_processor));
        assertEquals("Drives and Dynamics", childText(R.id.processorModel));
        assertEquals(0, grid().getCheckedItemPosition());
        // Back leaves the picker for the category catalog, which shows the categories in the same
        // grid.
        tap(child().getView().findViewById(R.id.backButton));
        assertTrue(child() instanceof CatalogFragment);
        // The first pick chooses the second category, and the second pick chooses the second model
        // in it, which becomes the fx1 model in the buffer.
        pick(1);
        assertEquals("Modulation", childText(R.id.processorModel));
        pick(1);

        AppRunner.waitFor(() -> "OptoTrem".equals(buffer.getProcessorParamValue("fx1", "@model")));
        // The block's label and icon follow the new model's category, so Stomp becomes Mod.
        BlockView block = flow.getBlockByProcessorId("fx1");
        assertEquals("Mod", ((TextView) block.findViewById(R.id.tv_processor_name)).getText().toString());
        assertEquals(R.drawable.block_mod, icon(block, R.id.iv_processor_image));
        // Done closes the picker and reopens the fx1 sliders with the rows of the new model.
        tap(child().getView().findViewById(R.id.done));
        opened("fx1");
        assertEquals("Opto Tremolo", text(R.id.processorModel));
        assertEquals("Speed", label(row(0)));
    }

    @Test
    public void e4DraggingAnEffectReordersTheBufferAndRenamesTheBlocks() {
        // The view is kept so that the assertions after the drag can check that this same block is
        // renamed.
        BlockView delay = flow.getBlockByProcessorId("fx3");
        open("fx3");
        tap(sliders().getView().findViewById(R.id.iv_processor));
        // The picker is opened on fx3 before the drag, so the test can check that its arguments
        // follow the move.
        DevicePickerFragment picker = (DevicePickerFragment) child();

        // Dropping the delay on fx1 moves the delay model into fx1, and the models that were in
        // fx1 and fx2 move down one slot.
        drag(delay, flow.getBlockByProcessorId("fx1"));
        AppRunner.waitFor(() -> "DigitalDelay".equals(buffer.getProcessorParamValue("fx1", "@model")));
        // The processor ids keep their names; fx1 to fx3 now all sit before the amp, and nothing
        // is left between the EQ and the reverb.
        assertArrayEquals(new String[] {"global", "gate", "volume", "wah", "fx1", "fx2", "fx3", "amp", "cab",
                "compressor", "eq", "reverb"}, buffer.getProcessorNames());
        assertEquals(Boolean.FALSE, buffer.getProcessorParamValue("fx1", "@post"));
        // The labels shift with the models: Stomp moves to fx2 and Mod moves to fx3.
        assertEquals(Arrays.asList("gate:Gate", "volume:Vol", "wah:Wah", "fx1:Delay", "fx2:Stomp", "fx3:Mod", "amp:Amp/Cab",
                "compressor:Comp", "eq:EQ", "reverb:Reverb"), blocks());
        assertEquals("S", ((TextView) delay.findViewById(R.id.tv_foot_badge)).getText().toString());
        // the open picker follows its block's new name
        assertEquals("fx1", picker.getArguments().getString("processorNameId"));
        // Picking in the picker that is still open now changes fx1, the delay's new id, and leaves
        // the modulation model in fx3 as it was.
        pick(1);
        AppRunner.waitFor(() -> "TapeEcho".equals(buffer.getProcessorParamValue("fx1", "@model")));
        assertEquals("SineChorus", buffer.getProcessorParamValue("fx3", "@model"));
    }

    @Test
    public void e5TapTempoTempoDialogAndNoteSync() {
        open("fx3");
        View bpmRow = sliders().getView().findViewById(R.id.bpmRow);
        // Without tempo sync the BPM row is hidden.
        assertEquals(View.GONE, bpmRow.getVisibility());
        // The note button on the first row turns on @temposync and turns that row into a Note row.
        tap(row(0).findViewById(R.id.noteButton));
        AppRunner.waitFor(() -> Boolean.TRUE.equals(buffer.getProcessorParamValue("fx3", "@temposync")));
        assertEquals(View.VISIBLE, bpmRow.getVisibility());
        assertEquals("Note", label(row(0)));

        // the button times taps by the wall clock: three taps 0.4 s apart
        View tapButton = bpmRow.findViewById(R.id.bpmButton);
        // Two intervals of 0.4 s give 60 / 0.4 = 150 BPM; Thread.sleep never sleeps less, so the
        // tempo can come out lower but not higher, which the bound of 150 allows.
        for (int i = 0; i < 3; i++) {
            long t = SystemClock.uptimeMillis();
            tapButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            tapButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
            sleep(400);
        }
        TextView shown = (TextView) bpmRow.findViewById(R.id.label);
        // Waits until the tempo has left its start value of 120 and the label shows it with one
        // decimal, such as 150.0 BPM.
        AppRunner.waitFor(() -> buffer.getTempo() != 120f
                && shown.getText().toString().equals(String.format("%.1f BPM", buffer.getTempo())));
        assertTrue(buffer.getTempo() > 120f && buffer.getTempo() <= 150f);

        // A tempo typed into the dialog replaces the tapped one.
        enterTempo(bpmRow, "96");
        AppRunner.waitFor(() -> buffer.getTempo() == 96f);

        // Syncing the mod in fx2 shows the same BPM row there as well.
        open("fx2");
        tap(row(0).findViewById(R.id.noteButton));
        AppRunner.waitFor(() -> Boolean.TRUE.equals(buffer.getProcessorParamValue("fx2", "@temposync")));
        assertEquals(View.VISIBLE, sliders().getView().findViewById(R.id.bpmRow).getVisibility());
    }

    @Test
    public void e6TweakAssignWithRangeAndPedal2() {
        open("fx1");
        SliderRow drive = row(0);
        // The tweak controls on a row stay hidden until the tweak knob is assigned to that row.
        assertEquals(View.GONE, drive.findViewById(R.id.ll_tweak_group).getVisibility());
        // A long press on a row without the tweak asks for confirmation in a dialog that names the
        // parameter and the model.
        drive.getSlider().performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Assign the tweak knob to Drive of Tube Drive?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> "fx1".equals(buffer.getTweakGroup()) && "Drive".equals(buffer.getTweakParam()));
        assertEquals(View.VISIBLE, drive.findViewById(R.id.ll_tweak_group).getVisibility());

        // The tweak mode switch sets the pedal 2 assignment in the buffer.
        tap(drive.findViewById(R.id.sw_tweak_mode));
        AppRunner.waitFor(() -> Boolean.TRUE.equals(buffer.getPedal2Assign()));
        View range = drive.findViewById(R.id.rsb_tweak);
        long t = SystemClock.uptimeMillis();
        // The press starts at the left end of the range bar and lifts at a quarter of its width,
        // which raises the tweak minimum to about 0.25, checked loosely between 0.1 and 0.4, and
        // leaves the maximum at 1.
        range.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 5, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, range.getWidth() / 4f, 5, 0));
        AppRunner.waitFor(() -> buffer.getTweakMinValue() > 0.1f && buffer.getTweakMinValue() < 0.4f);
        assertEquals(1f, buffer.getTweakMaxValue(), 0f);

        // a row that has the tweak only tells so
        drive.getSlider().performLongClick();
        assertEquals(main.getString(R.string.fx_assign_alert_dialog_title),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    /**
     * Pressing a block shows where it may go (FlowView.canDrop): an effect into the fx slots and in
     * front of the amp, the reverb in front of the amp, the volume behind the EQ; a drop anywhere
     * else changes nothing.
     */
    @Test
    public void dragsDropOnlyWhereTheRulesAllow() {
        // Each entry is a block showing a drop mark and the mark's side, -1 for in front and 1 for
        // behind; fx3 may go in front of fx1, fx2 or the amp.
        assertEquals(Arrays.asList("fx1:-1", "fx2:-1", "amp:-1"), dropSpots("fx3"));
        assertEquals(Arrays.asList("amp:-1"), dropSpots("reverb"));
        assertEquals(Arrays.asList("eq:1"), dropSpots("volume"));
        // The amp shows no marks, so no drop is offered for it.
        assertEquals(Arrays.asList(), dropSpots("amp"));

        // The gate is no drop spot, so there is no condition to wait for; after a fixed settle the
        // delay is still in fx3.
        drag(flow.getBlockByProcessorId("fx3"), flow.getBlockByProcessorId("gate"));
        AppRunner.settle(500);
        assertEquals("DigitalDelay", buffer.getProcessorParamValue("fx3", "@model"));

        // Dropping the volume behind the EQ sets its @post and moves its id right after eq in the
        // processor order.
        drag(flow.getBlockByProcessorId("volume"), flow.getBlockByProcessorId("eq"));
        AppRunner.waitFor(() -> Boolean.TRUE.equals(buffer.getProcessorParamValue("volume", "@post")));
        assertEquals(Arrays.asList("global", "gate", "wah", "fx1", "fx2", "amp", "cab", "compressor", "eq", "volume",
                "fx3", "reverb"), Arrays.asList(buffer.getProcessorNames()));
    }

    /** Tempo from the dialog is kept to 30–240 BPM; text that is no number changes nothing. */
    @Test
    public void tempoDialogKeepsTo30To240() {
        open("fx3");
        tap(row(0).findViewById(R.id.noteButton));
        View bpmRow = sliders().getView().findViewById(R.id.bpmRow);
        // 300 is clamped to 240 and 10 to 30.
        enterTempo(bpmRow, "300");
        AppRunner.waitFor(() -> buffer.getTempo() == 240f);
        enterTempo(bpmRow, "10");
        AppRunner.waitFor(() -> buffer.getTempo() == 30f);
        // Text that is not a number keeps the last tempo and shows an error text instead.
        enterTempo(bpmRow, "fast");
        AppRunner.settle(500);
        assertEquals(30f, buffer.getTempo(), 0f);
        assertTrue(AppRunner.visibleTexts(main).contains("Invalid delay value!"));
    }

    private List<String> blocks() {
        List<String> names = new ArrayList<>();
        // The blocks are read in the flow's own order, which is the order e1 and e4 compare.
        for (BlockView block : flow.getBlocks()) {
            names.add(block.getProcessorNameId() + ":" + ((TextView) block.findViewById(R.id.tv_processor_name)).getText());
        }
        return names;
    }

    /** Taps a block and waits for its sliders. */
    private void open(String processor) {
        // Opens a processor's sliders by tapping its block in the flow.
        tap(flow.getBlockByProcessorId(processor));
        opened(processor);
    }

    private void opened(String processor) {
        // Waits until the shown sliders fragment has its view, has a first row and was made for
        // this processor id; the id check stops the previous processor's sliders, still on screen,
        // from passing.
        AppRunner.waitFor(() -> sliders() != null && row(0) != null
                && processor.equals(sliders().getArguments().getString(SlidersFragment.ARGS_PROCESSOR_NAME_ID)));
    }

    /** Presses a block, reads the drop marks the flow view shows, and lifts the finger again. */
    private List<String> dropSpots(String processor) {
        BlockView pressed = flow.getBlockByProcessorId(processor);
        // Presses the block at its centre, so the touch lands on that block and not on a
        // neighbour.
        float x = pressed.getLeft() + pressed.getWidth() / 2f;
        float y = pressed.getTop() + pressed.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Only a down is sent before reading, with no move, so the marks show what a press offers
        // and nothing is moved.
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        List<String> spots = new ArrayList<>();
        for (BlockView block : flow.getBlocks()) {
            // A dropSide of 0 means the block shows no mark.
            if (block.dropSide != 0) {
                spots.add(block.getProcessorNameId() + ":" + block.dropSide);
            }
        }
        // The up at the same point ends the press; the settle that follows lets the flow clear its
        // marks before the next call.
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.settle(300);
        return spots;
    }

    /** Drags a block by its centre onto another, with touch events on the flow view. */
    private void drag(View block, View onto) {
        // Both points are block centres, computed from each block's position in its parent.
        float x = block.getLeft() + block.getWidth() / 2f;
        float y = block.getTop() + block.getHeight() / 2f;
        float toX = onto.getLeft() + onto.getWidth() / 2f;
        float toY = onto.getTop() + onto.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // One move jumps straight to the target; the settle before the up lets the flow handle the
        // move before the drop.
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        AppRunner.settle(300);
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, toX, toY, 0));
        AppRunner.settle(300);
    }

    /** Drags the slider's thumb by a share of its width. */
    private static void slide(Slider slider, double share) {
        // The press starts on the thumb so that the slider takes the drag; the distance is the
        // share times the width, so 0.25 of a 400 px slider moves the thumb 100 px.
        float x = (float) slider.getThumbPos(true);
        float to = x + (float) (share * slider.getWidth());
        float y = slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
        AppRunner.settle(300);
    }

    /** Taps the tempo value, types into the tempo dialog and presses OK. */
    private static void enterTempo(View bpmRow, String text) {
        tap(bpmRow.findViewById(R.id.ll_tempo_value));
        // The latest dialog is the one the tap on the tempo value just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_tempo)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.settle(300);
    }

    /** Taps the grid item at this position of the catalog or device picker shown. */
    private void pick(int position) {
        // The position is passed as the item id too, and the child view is looked up by position
        // among the grid's children.
        grid().performItemClick(grid().getChildAt(position), position, position);
        AppRunner.settle(300);
    }

    private GridView grid() {
        return (GridView) child().getView().findViewById(R.id.gridView);
    }

    private Fragment child() {
        return editor.getChildFragmentManager().findFragmentById(R.id.fl_editor_container);
    }

    private SlidersFragment sliders() {
        Fragment child = child();
        // Returns null while another child is shown or before the sliders view exists, so waitFor
        // can poll it without a cast failing.
        return child instanceof SlidersFragment && child.getView() != null ? (SlidersFragment) child : null;
    }

    private String childText(int id) {
        return ((TextView) child().getView().findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) sliders().getView().findViewById(id)).getText().toString();
    }

    private SliderRow row(int index) {
        // Rows are the direct children of the list view, so an index counts only rows that have
        // been laid out.
        return (SliderRow) ((ViewGroup) sliders().getView().findViewById(R.id.listView1)).getChildAt(index);
    }

    private static String label(SliderRow row) {
        return ((TextView) row.findViewById(R.id.tv_slider_label)).getText().toString();
    }

    private static String value(SliderRow row) {
        return ((TextView) row.findViewById(R.id.tv_slider_value)).getText().toString();
    }

    private static int icon(View view, int id) {
        // The Robolectric shadow of the drawable tells which resource it was created from.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void tap(View view) {
        // Every tap is followed by a fixed 300 ms settle, so its effects on the views have run
        // before the next step.
        view.performClick();
        AppRunner.settle(300);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again instead of losing it; the tempo test then goes on with
            // a shorter gap.
            Thread.currentThread().interrupt();
        }
    }
}
