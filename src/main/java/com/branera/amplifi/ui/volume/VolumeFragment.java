/*
 * Shows two sliders, guitar output and master, and keeps them in step with the device through an
 * editor buffer. onCreateView builds the sliders so that each user move goes out as an async
 * write. onResume and device state events start a background task that reads both levels and fills
 * the sliders. Later VolumeChangeEvent bus events move the sliders to new values. Subclasses set
 * the amp image and can add their own sliders through four hooks, which the load task calls
 * before, during and after its background read.
 */
package com.branera.amplifi.ui.volume;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.line6logic.ParamImageListType;
import com.branera.amplifi.line6logic.ParamLayoutID;
import com.branera.amplifi.ui.base.HardwareAwareFragment;
import com.branera.amplifi.ui.editor.events.VolumeChangeEvent;
import com.branera.amplifi.ui.editor.processor.ProcessorType;
import com.branera.amplifi.ui.editor.slider.GlobalSliderParamHelper;
import com.branera.amplifi.ui.editor.slider.VolumeSliderRow;
import com.squareup.otto.Subscribe;

/**
 * Handles the Volume slider screen
 */
public abstract class VolumeFragment extends HardwareAwareFragment {

    // fallbacks used when the device returns no value
    static final double defaultGuitarVolume   = 1.0;
    static final double defaultMasterVolume = 0.21f;

    @Inject EditorBuffer editorBuffer;

    /**
     * Assigned in onCreateView and dereferenced without null checks by the load task and the event
     * handler, so neither may run before the view exists.
     */
    private VolumeSliderRow guitarSlider;
    private VolumeSliderRow overallSlider;

    private View progressBar;
    protected ImageView ampTopImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        progressBar = view.findViewById(R.id.customProgressView);
        // Stays hidden until a load task starts: onPreExecute shows it and onPostExecute hides it
        // again.
        progressBar.setVisibility(View.GONE);

        guitarSlider = (VolumeSliderRow)view.findViewById(R.id.guitar);
        // Binds the slider to the GuitOutputGain parameter with a percent layout; the master
        // slider below follows the same pattern with Master and the red image list.
        GlobalSliderParamHelper guitarSliderParam = new GlobalSliderParamHelper(getActivity().getString(R.string.volume_guitar), ParamLayoutID.kID_LAYOUT_SLIDER_PERCENT, "GuitOutputGain", ParamImageListType.kParamImageListType_General);
        guitarSlider.init(guitarSliderParam.getParam(), guitarSliderParam.getParamViewDef(), ProcessorType.GATE);

        guitarSlider.setVolumeChangeListener(new VolumeSliderRow.VolumeChangeListener() {
            @Override
            public void onVolumeChanged(float value) {
                editorBuffer.setGuitarVolumeAsync(value);
            }
        });

        overallSlider = (VolumeSliderRow)view.findViewById(R.id.overall);
        GlobalSliderParamHelper overallSliderParam = new GlobalSliderParamHelper(getActivity().getString(R.string.volume_overall), ParamLayoutID.kID_LAYOUT_SLIDER_PERCENT, "Master", ParamImageListType.kParamImageListType_GeneralRed);
        overallSlider.init(overallSliderParam.getParam(), overallSliderParam.getParamViewDef(), ProcessorType.AMP);

        overallSlider.setVolumeChangeListener(new VolumeSliderRow.VolumeChangeListener() {
            @Override
            public void onVolumeChanged(float value) {
                editorBuffer.setMasterVolumeAsync(value);
            }
        });

        ampTopImage = (ImageView) view.findViewById(R.id.imageView);
        // Must run after ampTopImage is assigned, because subclasses set the image through that
        // field.
        setCorrectAmplifiGraphic();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // async call to refresh it!
        loadSliderValuesAsync();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Level";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.title_level);
    }

    @Subscribe
    @Override
    public void onDeviceStateChanged(DeviceStateChangeEvent stateChangeEvent) {
        super.onDeviceStateChanged(stateChangeEvent);
        // A reload is requested on every state change, but loadSliderValuesAsync starts it only
        // when the link is connected and online; otherwise the sliders keep their current values
        // and visibility.
        loadSliderValuesAsync();
    }

    private void loadSliderValuesAsync() {
        if(amplifiDeviceManager.hasConnectedSppAndIsOnline()) {
            // A new task is made for each call, since an AsyncTask instance can execute only once;
            // overlapping calls each run their own task.
            new VolumeAsyncTask().execute();
        }
    }

    @Override
    public int getInflatingLayoutResourceId() {
        return R.layout.volume_fragment;
    }

    @Override
    public int getDisabledScreenResourceId() {
        return R.id.disabledScreen;
    }

    @Subscribe
    public void onVolumeChanged(VolumeChangeEvent volumeChangeEvent) {
        // Events move only the displayed value via updateUIWithValue, unlike the load task's
        // setupUIWithValue; other event types are ignored.
        switch (volumeChangeEvent.getType()) {
            case GUITAR:
                guitarSlider.updateUIWithValue(volumeChangeEvent.getLevelAsDouble());
                break;
            case MASTER:
                overallSlider.updateUIWithValue(volumeChangeEvent.getLevelAsDouble());
                break;
        }
    }

    protected abstract void setCorrectAmplifiGraphic();

    protected abstract void hideProductSpecificSliders();

    protected abstract void fetchProductSpecificValues();

    protected abstract void updateProductSpecificSliders();

    /**
     * Inner class, so it uses the fragment's sliders, buffer and hooks directly. Its Float fields
     * are written on the background thread and read in onPostExecute, which AsyncTask runs on the
     * main thread after doInBackground.
     */
    class VolumeAsyncTask extends AsyncTask<Void, Void, Void> {

        private Float guitarVolume;
        private Float masterVolume;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the read, leaving only the spinner visible, subclass
            // sliders included.
            progressBar.setVisibility(View.VISIBLE);
            guitarSlider.setVisibility(View.GONE);
            overallSlider.setVisibility(View.GONE);
            hideProductSpecificSliders();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Boxed Float lets null mean no value. fetchProductSpecificValues also runs on this
            // background thread, so subclass code there must not touch views.
            guitarVolume = editorBuffer.getGuitarVolume();
            masterVolume = editorBuffer.getMasterVolume();

            // delegate
            fetchProductSpecificValues();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Once the fragment is no longer resumed, the task stops here without touching views,
            // so the spinner stays shown and the sliders stay hidden until a later load finishes.
            if (!isResumed()) {
                return;
            }

            guitarSlider.setVisibility(View.VISIBLE);
            overallSlider.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            // A null guitar level gives 1.0 and a null master level gives 0.21, so both sliders
            // always get a position.
            if(guitarVolume != null) {
                guitarSlider.setupUIWithValue(guitarVolume);
            } else {
                guitarSlider.setupUIWithValue(defaultGuitarVolume);
            }

            if(masterVolume != null) {
                overallSlider.setupUIWithValue(masterVolume);
            } else {
                overallSlider.setupUIWithValue(defaultMasterVolume);
            }

            // delegate
            updateProductSpecificSliders();
        }
    }

}
