/*
 * Reads every preset name from the hardware through the editor buffer and builds a list of tone
 * infos. It publishes a copy of the growing list on the main-thread bus after each name, so the UI
 * can fill in gradually. The final list is cached and delivered through the usual loader path.
 */
package com.branera.amplifi.loaders;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.models.HardwareToneInfo;
import com.branera.amplifi.helpers.MainThreadBus;

import java.util.ArrayList;
import java.util.List;

import roboguice.content.RoboAsyncTaskLoader;

public class HardwareTonesLoader extends RoboAsyncTaskLoader<List<HardwareToneInfo>> {
    private static final String TAG = HardwareTonesLoader.class.getSimpleName();

    public static final int ID = 0;

    @Inject
    private EditorBuffer editorBuffer;

    @Inject
    private MainThreadBus mainThreadBus;

    List<HardwareToneInfo> hardwareToneInfos;

    public HardwareTonesLoader(Context context) {
        super(context);
    }

    @Override
    public List<HardwareToneInfo> loadInBackground() {
        // A count of 3 posts partial lists of sizes 1, 2 and 3, then returns the full list of 3. A
        // negative count makes the ArrayList constructor throw before the guard below.
        int totalNumberOfTones = editorBuffer.getHardwarePresetsNumber();
        ArrayList<HardwareToneInfo> ret = new ArrayList<>(totalNumberOfTones);
        if (totalNumberOfTones > 0) {
            for (int i = 0; i < totalNumberOfTones; ++i) {
                String presetName = editorBuffer.getPresetNameByPosition(i);
                HardwareToneInfo hardwareToneInfo = new HardwareToneInfo(presetName);
                ret.add(hardwareToneInfo);
                Log.d(TAG, "publishing partial #" + ret.size() + " from " + this);
                // Checked after each append and before posting, so an abandoned or reset load
                // stops early and its last entry is never posted.
                if (isAbandoned() || isReset()) {
                    return ret;
                }
                // A fresh copy is posted each time, so later appends on this thread never change a
                // list a subscriber already has.
                mainThreadBus.post(new PartialResult(new ArrayList<>(ret)));
            }
        }
        return ret;
    }

    @Override
    public void deliverResult(List<HardwareToneInfo> hardwareToneInfos) {
        // The list is always cached, but passed on only while started; a stopped loader keeps it
        // for the next onStartLoading.
        this.hardwareToneInfos = hardwareToneInfos;
        if (isStarted()) {
            super.deliverResult(hardwareToneInfos);
        }
    }

    @Override
    protected void onStartLoading() {

        // The cached list is shown at once, and a fresh load may still follow below.
        if (hardwareToneInfos != null) {
            deliverResult(hardwareToneInfos);
        }

        // Reloads when content was marked as changed or when nothing is cached yet.
        if (takeContentChanged() || hardwareToneInfos == null) {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        hardwareToneInfos = null;
    }

    /**
     * A non-static inner class, so each instance holds a reference to the loader that posted it.
     */
    public class PartialResult {
        ArrayList<HardwareToneInfo> result;

        public PartialResult(ArrayList<HardwareToneInfo> result) {
            this.result = result;
        }

        public ArrayList<HardwareToneInfo> getResult() {
            return result;
        }
    }
}
