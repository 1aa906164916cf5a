package com.branera.amplifi.ui.tuner;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branera.amplifi.R;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.device.events.TunerValueEvent;
import com.branera.amplifi.ui.base.HardwareAwareFragment;
import com.squareup.otto.Subscribe;

/**
 * Shows the detected note and its cent deviation from TunerValueEvent. Outside dialog mode it
 * engages the device tuner on resume and sets the title.
 */
public class TunerFragment extends HardwareAwareFragment {

    public static final String TAG_NAME = "TunerFragment";
    private static final String LOG_TAG = TAG_NAME;
    /**
     * Range accepted by setCents; it matches the outer edges of CENT_SEGMENT, and values outside
     * it are logged and ignored.
     */
    public static final float MIN_CENTS = -51;
    public static final float MAX_CENTS = 51;

    private TextView gtArrowTextView;
    private TextView ltArrowTextView;
    private TextView noteTextView;
    private TunerView tunerView;

    private boolean initializedAsDialog;

    public static final String ARGS_INITIALIZED_AS_DIALOG = "EngageTuner";

    public static TunerFragment newInstance(boolean asDialog) {
        Bundle args = new Bundle();
        args.putBoolean(ARGS_INITIALIZED_AS_DIALOG, asDialog);
        TunerFragment tunerFragment = new TunerFragment();
        tunerFragment.setArguments(args);
        return tunerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument defaults to dialog mode, so this fragment neither sets the title nor
        // engages the tuner.
        initializedAsDialog = getArguments().getBoolean(ARGS_INITIALIZED_AS_DIALOG, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View tunerFragmentContentView = super.onCreateView(inflater, container, savedInstanceState);
        ltArrowTextView = (TextView) tunerFragmentContentView.findViewById(R.id.tv_lt_arrow);
        gtArrowTextView = (TextView) tunerFragmentContentView.findViewById(R.id.tv_gt_arrow);
        noteTextView = (TextView) tunerFragmentContentView.findViewById(R.id.tv_note);
        tunerView = (TunerView) tunerFragmentContentView.findViewById(R.id.tuner);

        return tunerFragmentContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (!initializedAsDialog) {
            getActivity().setTitle(R.string.title_tuner);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // In dialog mode, engaging the tuner is left to whoever shows the dialog.
        if(!initializedAsDialog) {
            new EngageTunerAsyncTask(true).execute();
        }
    }

    @Override
    public void onPause() {
        // A rotation recreates the fragment, and its onResume engages again, so disengaging here
        // would toggle the device off and on. This disengage runs in dialog mode too.
        if (!getActivity().isChangingConfigurations()) {
            new EngageTunerAsyncTask(false).execute();
        }

        super.onPause();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Tuner";
    }

    @Override
    @Subscribe
    public void onDeviceStateChanged(DeviceStateChangeEvent stateChangeEvent) {
        super.onDeviceStateChanged(stateChangeEvent);
    }

    @Override
    public int getInflatingLayoutResourceId() {
        return R.layout.tuner_fragment;
    }

    @Override
    public int getDisabledScreenResourceId() {
        return R.id.disabledScreen;
    }

    /**
     * Runs the device call off the UI thread; an AsyncTask instance can execute only once, so a
     * new one is built each time.
     */
    private class EngageTunerAsyncTask extends AsyncTask<Void,Void,Void> {
        private final boolean engage;

        private EngageTunerAsyncTask(boolean engage) {
            super();
            this.engage = engage;
        }

        @Override
        protected Void doInBackground(Void... params) {
            amplifiDeviceManager.EngageTuner(engage);
            return null;
        }
    }

    @Subscribe
    public void tunerValueEvent(TunerValueEvent tunerValueEvent) {
        int noteValue = tunerValueEvent.getNote();
        float centsDeviation = tunerValueEvent.getCentsDeviation();
        // -1 means no note was detected. It maps to TUNER_NOTE_INVALID, the last enum value, greys
        // both arrows and clears the meter.
        if (noteValue == -1) {
            noteValue = TUNER_NOTE.values().length - 1;
            gtArrowTextView.setTextColor(getResources().getColor(R.color.light_gray));
            ltArrowTextView.setTextColor(getResources().getColor(R.color.light_gray));
            resetCents();
        } else {
            // Below -2 cents the gt arrow lights, above +2 the lt arrow lights, and within ±2 both
            // light. Example: -5 lights gt only.
            if (centsDeviation < -2) {
                gtArrowTextView.setTextColor(getResources().getColor(R.color.white));
                ltArrowTextView.setTextColor(getResources().getColor(R.color.light_gray));
            } else if (centsDeviation > 2) {
                ltArrowTextView.setTextColor(getResources().getColor(R.color.white));
                gtArrowTextView.setTextColor(getResources().getColor(R.color.light_gray));
            } else {
                ltArrowTextView.setTextColor(getResources().getColor(R.color.white));
                gtArrowTextView.setTextColor(getResources().getColor(R.color.white));
            }
            setCents(centsDeviation);
        }
        // noteValue indexes TUNER_NOTE by ordinal, so 0 is A and 11 is A flat; any value outside
        // 0..12 throws.
        noteTextView.setText(TUNER_NOTE.values()[noteValue].getNoteText());
    }

    /**
     * Declaration order is significant because the device note number is used as the ordinal.
     */
    enum TUNER_NOTE {
        TUNER_NOTE_A("A"),
        TUNER_NOTE_B_FLAT("B\u266D"),
        TUNER_NOTE_B("B"),
        TUNER_NOTE_C("C"),
        TUNER_NOTE_D_FLAT("D\u266D"),
        TUNER_NOTE_D("D"),
        TUNER_NOTE_E_FLAT("E\u266D"),
        TUNER_NOTE_E("E"),
        TUNER_NOTE_F("F"),
        TUNER_NOTE_G_FLAT("G\u266D"),
        TUNER_NOTE_G("G"),
        TUNER_NOTE_A_FLAT("A\u266D"),
        TUNER_NOTE_INVALID("_");

        private String noteText;

        TUNER_NOTE(String noteText) {
            this.noteText = noteText;
        }

        public String getNoteText() {
            return noteText;
        }
    }

    /**
     * Half-open ranges [min, max) tile -51..51 without gaps. Each lights one LED or two neighbours
     * of TunerView's 11 segments, and 5 is the centre.
     */
    enum CENT_SEGMENT {
        SEG1(-51, -36, new int[]{0}),
        SEG2(-36, -26, new int[]{0, 1}),
        SEG3(-26, -20, new int[]{1}),
        SEG4(-20, -14, new int[]{1, 2}),
        SEG5(-14, -11, new int[]{2}),
        SEG6(-11, -9, new int[]{2, 3}),
        SEG7(-9, -7, new int[]{3}),
        SEG8(-7, -5, new int[]{3, 4}),
        SEG9(-5, -3, new int[]{4}),
        SEG10(-3, -2, new int[]{4, 5}),
        SEG11(-2, 2, new int[]{5}),
        SEG12(2, 3, new int[]{5, 6}),
        SEG13(3, 5, new int[]{6}),
        SEG14(5, 7, new int[]{6, 7}),
        SEG15(7, 9, new int[]{7}),
        SEG16(9, 11, new int[]{7, 8}),
        SEG17(11, 14, new int[]{8}),
        SEG18(14, 20, new int[]{8, 9}),
        SEG19(20, 26, new int[]{9}),
        SEG20(26, 36, new int[]{9, 10}),
        SEG21(36, 51, new int[]{10});

        private float minVal;
        private float maxVal;
        private int[] highlightLedsIds;

        private CENT_SEGMENT(float minVal, float maxVal, int[] highlightLedsIds) {
            this.minVal = minVal;
            this.maxVal = maxVal;
            this.highlightLedsIds = highlightLedsIds;
        }
    }

    private void setCents(float cents) {
        if ((cents < MIN_CENTS) || (cents > MAX_CENTS)) {
            Log.e(LOG_TAG, String.format("Error - invalid cents %f", cents));
            return;
        }

        CENT_SEGMENT segment = null;
        for (CENT_SEGMENT segmentInEnum : CENT_SEGMENT.values()) {
            // Example: 2.0 falls in SEG12 (LEDs 5 and 6), not SEG11, while -2.0 falls in SEG11.
            if (cents >= segmentInEnum.minVal && cents < segmentInEnum.maxVal) {
                segment = segmentInEnum;
                break;
            }
        }

        // Exactly 51 passes the range check but matches no segment, since maxVal is exclusive, so
        // the meter is cleared.
        if (segment != null) {
            tunerView.setHighlightSegments(segment.highlightLedsIds);
        } else {
            tunerView.resetHighlightSegments();
            Log.e(LOG_TAG, String.format("Error - cents out of range %f", cents));

        }
    }

    private void resetCents(){
        tunerView.resetHighlightSegments();
    }
}
