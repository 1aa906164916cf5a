/*
 * Builds a tone search result from a category's JSON files on a background thread, converting each
 * file to a Tone and wrapping the list in a success event. The result is cached in responseEvent
 * through deliverResult, passed on only while the loader is started, and sent again on each start.
 * onReset clears the cache so the next start converts again.
 */
package com.branera.amplifi.ui.music;

import android.content.Context;

import com.branera.amplifi.cloud.tones.Tone;
import com.branera.amplifi.cloud.tones.TonesData;
import com.branera.amplifi.cloud.tones.TonesSearchResponseEvent;
import com.branera.amplifi.cloud.tones.TonesSearchSuccessEvent;
import com.branera.amplifi.loaders.MatchingTonesLoader;
import com.branera.amplifi.ui.music.logic.ToneConverter;
import com.branera.amplifi.ui.music.view.CategoryView;

import java.util.List;

import roboguice.content.RoboAsyncTaskLoader;

public class JamMatchingTonesLoader extends RoboAsyncTaskLoader<TonesSearchResponseEvent> {
    protected static final String TAG = MatchingTonesLoader.class.getSimpleName();
    /**
     * Identifies this loader in a LoaderManager; it is public and not final.
     */
    public static int ID = 1000;
    protected Context context;
    TonesSearchResponseEvent responseEvent;
    ToneConverter toneConverter = new ToneConverter();
    CategoryView categoryView;

    public JamMatchingTonesLoader(Context context, CategoryView categoryView) {
        super(context);
        this.categoryView = categoryView;
    }

    @Override
    public TonesSearchResponseEvent loadInBackground() {
        TonesData tonesData = new TonesData();
        tonesData.createTones();
        // The size is read once, and files are then fetched by index from the category.
        int size = categoryView.returnJamJsonFilesSize();
        tonesData.createTones();
        List<Tone> tones = tonesData.getTones();
        // Files are converted in order, so three files add three tones in file order; a category
        // with no files adds none and still returns success.
        for (int counter = 0; counter < size; counter++) {
            tones.add(toneConverter.convert(categoryView.returnJamJsonFilesAt(counter)));
        }
        return new TonesSearchSuccessEvent(tonesData);
    }

    @Override
    public void deliverResult(TonesSearchResponseEvent data) {
        // The result is cached even while stopped, so the next start can deliver it.
        responseEvent = data;
        if (isStarted()) {
            super.deliverResult(responseEvent);
        }
    }

    @Override
    protected void onStartLoading() {
        // A cached result is resent and the check below skips loading; only an empty cache starts
        // a conversion.
        if (responseEvent != null) {
            deliverResult(responseEvent);
        }
        if (responseEvent == null) {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Stops first, then drops the cache so nothing stale is delivered after reset.
        onStopLoading();
        responseEvent = null;
    }

}
