/*
 * Base behaviour for tone list screens: it runs text searches, downloads a chosen tone and sends
 * star ratings, showing a shared progress dim while work is in flight. Searches go out through
 * CloudAPIIntentService and come back as bus events, which are only received between onResume and
 * onPause. Tone downloads and ratings each run through a loader whose callbacks set a working
 * flag, refresh the dim, handle the result and then destroy the loader. Subclasses supply the list
 * display through the abstract methods and must call initializeSearchDim before any loader is
 * created, because creating a loader touches searchDim.
 */
package com.branera.amplifi.ui.tones;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.SearchView;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.cloud.network.CloudAPIIntentService;
import com.branera.amplifi.cloud.tone.GetToneFailureEvent;
import com.branera.amplifi.cloud.tone.GetToneResponseEvent;
import com.branera.amplifi.cloud.tone.GetToneSuccessEvent;
import com.branera.amplifi.cloud.tone.rate.RateToneFailureEvent;
import com.branera.amplifi.cloud.tone.rate.RateToneResponseEvent;
import com.branera.amplifi.cloud.tone.rate.RateToneSuccessEvent;
import com.branera.amplifi.cloud.tones.SearchTonesActionInterface;
import com.branera.amplifi.cloud.tones.Tone;
import com.branera.amplifi.cloud.tones.TonesSearchFailureEvent;
import com.branera.amplifi.cloud.tones.TonesSearchResponseEvent;
import com.branera.amplifi.cloud.tones.TonesSearchSuccessEvent;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.LocalStorage;
import com.branera.amplifi.helpers.ImageLoader;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.loaders.GetToneLoader;
import com.branera.amplifi.loaders.RateToneLoader;
import com.branera.amplifi.ui.base.AnalyticsRoboFragment;
import com.branera.amplifi.ui.drawer.DrawerActivityInterface;
import com.branera.amplifi.ui.editor.EditorFragment;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

/**
 * Base class for fragments that search, load and rate tones.
 */
public abstract class ToneActionsFragment extends AnalyticsRoboFragment implements SearchTonesActionInterface {

    /**
     * Bundle key carrying the tone id into both the get-tone and rate-tone loaders.
     */
    public static final String ARGS_TONE_ID = "toneId";

    /**
     * Bundle key carrying the star count into the rate-tone loader.
     */
    public static final String ARGS_RATING = "rating";

    private DrawerActivityInterface drawerActivityInterface;

    protected Activity activity;

    @Inject
    MainThreadBus bus;

    @Inject
    protected ImageLoader imageLoader;

    protected SearchView searchView;

    protected String cachedQueryString;

    protected boolean getToneWorking;

    protected boolean rateToneWorking;

    protected View searchDim;

    /**
     * When true, a successful download opens the editor instead of showing the preset message.
     */
    protected boolean waitingForToneToDownload = false;

    /**
     * Id of the tone most recently requested or loaded, with -1 meaning none; autoLoadTone
     * compares against it to skip reloading the same tone.
     */
    protected long latestToneId = -1;

    protected LoaderManager.LoaderCallbacks<GetToneResponseEvent> getToneResponseEventLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<GetToneResponseEvent>() {

        @Override
        public Loader<GetToneResponseEvent> onCreateLoader(int id, Bundle args) {
            // The flag is raised before the loader exists so the dim covers the whole download.
            getToneWorking = true;
            shouldShowProgressView();
            return createGetToneLoader(args);
        }

        @Override
        public void onLoadFinished(Loader<GetToneResponseEvent> loader, GetToneResponseEvent data) {
            // Results that arrive after the fragment is detached are dropped, since the messages
            // need the activity and getLoaderManager needs an attached fragment.
            if (isAdded()) {
                getToneWorking = false;
                shouldShowProgressView();
                if (data instanceof GetToneSuccessEvent) {
                    Log.d(TAG, "Get Tone success");
                    GetToneSuccessEvent event = (GetToneSuccessEvent) data;
                    // The id reported by the server replaces the one set in autoLoadTone.
                    latestToneId = event.getMetaToneId();
                    if (waitingForToneToDownload) {
                        waitingForToneToDownload = false;
                        openEditor();
                    } else {
                        Crouton.makeText(activity, "New preset set", Style.INFO).show();
                    }
                } else if (data instanceof GetToneFailureEvent) {
                    Crouton.makeText(activity, "Tone loading error", Style.ALERT).show();
                    // Resetting to -1 lets the user pick the same tone again and retry, since
                    // autoLoadTone would otherwise treat it as already loaded.
                    latestToneId = -1;
                    clearSelection();
                    Log.d(TAG, "Get Tone failure");
                }
                // Destroying the loader after each result means a later initLoader for this id
                // builds a new loader instead of redelivering this result.
                getLoaderManager().destroyLoader(loader.getId());
            }
        }

        @Override
        public void onLoaderReset(Loader<GetToneResponseEvent> loader) {
        }
    };

    protected LoaderManager.LoaderCallbacks<RateToneResponseEvent> rateToneResponseEventLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<RateToneResponseEvent>() {

        @Override
        public Loader<RateToneResponseEvent> onCreateLoader(int id, Bundle args) {
            rateToneWorking = true;
            shouldShowProgressView();
            // With no args, as in bindUsedLoaders, a loader with no tone or rating is built; with
            // args, the stored tone id and star count are sent.
            return args != null
                    ? new RateToneLoader(getActivity(), args.getLong(ARGS_TONE_ID),
                    args.getInt(ARGS_RATING)) : new RateToneLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<RateToneResponseEvent> loader, RateToneResponseEvent data) {
            if (isAdded()) {
                rateToneWorking = false;
                shouldShowProgressView();
                if (data instanceof RateToneSuccessEvent) {
                    // wasClear tells whether the request set a rating or removed one, so the
                    // message matches the action.
                    if (!data.wasClear()) {
                        Crouton.makeText(activity, "Rating sent", Style.INFO).show();
                    } else {
                        Crouton.makeText(activity, "Rating cleared", Style.INFO).show();
                    }
                } else if (data instanceof RateToneFailureEvent) {
                    if (!data.wasClear()) {
                        Log.d(TAG, "Rating set failure");
                    } else {
                        Log.d(TAG, "Clear rating failure");

                    }
                    Crouton.makeText(activity, data.getErrorDescription(), Style.ALERT).show();
                }
                // Destroyed for the same reason as the get-tone loader, so an old rating result is
                // not delivered again.
                getLoaderManager().destroyLoader(loader.getId());
            }
        }

        @Override
        public void onLoaderReset(Loader<RateToneResponseEvent> loader) {

        }
    };

    private static final String TAG = SearchTonesFragment.class.getSimpleName();

    /**
     * Overridable so subclasses can supply a different loader for the get-tone callbacks; null
     * args give a loader with no tone id.
     */
    protected Loader<GetToneResponseEvent> createGetToneLoader(Bundle args) {
        GetToneLoader getToneLoader = args != null
                ? new GetToneLoader(getActivity(), args.getLong(ARGS_TONE_ID))
                : new GetToneLoader(getActivity());
        return getToneLoader;
    }

    protected abstract void clearSelection();

    /**
     * Populate the Adapter
     *
     * @param tones The {@link java.util.List< com.branera.amplifi.cloud.tones.Tone>} of found tones
     */
    protected abstract void populateData(List<Tone> tones);

    protected abstract View setUpCommonControls(View convertView, final Tone tone);

    protected abstract void setToneAsChecked(Tone tone);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaders are bound once the view exists, since their callbacks update searchDim through
        // shouldShowProgressView.
        bindUsedLoaders();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so search results arriving while paused are not delivered
        // to this fragment.
        bus.register(this);
    }

    @Override
    public void onPause() {
        bus.unregister(this);
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The host activity must implement DrawerActivityInterface or this cast throws; openEditor
        // relies on it.
        this.drawerActivityInterface = ((DrawerActivityInterface) activity);
    }

    /**
     * Perform a search for tones
     */
    public void searchForTones(String query) {
        Log.d(TAG, "Search initialized!: " + query);
        // The query is saved first so searchResponse can match the reply against it.
        LocalStorage.setLastSearchQuery(activity, query);
        CloudAPIIntentService.doSearch(activity, query, String.valueOf(AccountManager.getLatestDeviceId(activity)));
    }

    /**
     * Show the progress dim while a tone or rating loader is working, hide it otherwise.
     */
    protected void shouldShowProgressView() {
        // The dim stays visible while either loader is working; it hides only when both flags are
        // false.
        if (getToneWorking || rateToneWorking) {
            searchDim.setVisibility(View.VISIBLE);
        } else if (!getToneWorking && !rateToneWorking) {
            searchDim.setVisibility(View.GONE);
        }
    }

    @Override
    @Subscribe
    public void searchResponse(TonesSearchResponseEvent response) {
        if (response != null) {
            String queryString = LocalStorage.getLastSearchQuery(getActivity());
            // Replies for an older query are ignored: after searching "blues" and then "metal", a
            // late "blues" reply does not match the stored "metal". If no query is stored, every
            // reply is ignored.
            if (queryString != null && queryString.equals(response.getQueryString())) {
                if (response instanceof TonesSearchSuccessEvent) {
                    Log.d(TAG, "Search success");
                    TonesSearchSuccessEvent successEvent = (TonesSearchSuccessEvent) response;
                    updateViewWithToneSearchSuccessEvent(successEvent);
                } else if (response instanceof TonesSearchFailureEvent) {
                    Log.d(TAG, "Search failure");
                    Crouton.makeText(getActivity(), response.getErrorDescription(), Style.ALERT).show();
                }
            }
        }
    }

    protected void updateViewWithToneSearchSuccessEvent(TonesSearchSuccessEvent response) {
        List<Tone> tones = response.getTonesData().getTones();
        if (tones.size() == 0) {
            Log.d(TAG, "Nothing found");
        } else {
            // For a cached result, the query text is put back into the search box without
            // submitting it, so no new search starts.
            if (response.isCached()) {
                if (searchView != null) {
                    searchView.setQuery(response.getQueryString(), false);
                }
                cachedQueryString = response.getQueryString();
            }
        }
        // Called even for an empty list, so the subclass can clear what it shows.
        populateData(tones);
    }

    /**
     * Open an {@link com.branera.amplifi.ui.editor.EditorFragment}
     */
    public void openEditor() {
        drawerActivityInterface.changeFragment(new EditorFragment(), false);
    }

    protected void autoLoadTone(final Tone tone) {
        if (tone != null) {
            long currentToneId = tone.getId();
            // The tone is fetched only when it differs from the last one: with latestToneId 42,
            // tapping tone 42 again only re-checks it, while tapping tone 7 sets 7 and restarts
            // the loader.
            if (latestToneId == -1 || latestToneId != currentToneId) {
                // Clearing the flag means this download ends with the preset message unless
                // something sets the flag again before the load finishes.
                waitingForToneToDownload = false;
                searchDim.setVisibility(View.VISIBLE);
                latestToneId = currentToneId;
                restartGetToneLoader(currentToneId);
            }
            setToneAsChecked(tone);
        }
    }

    protected void initializeSearchDim(View searchDim) {
        // The dim is looked up inside the given view by its progress id and starts hidden.
        this.searchDim = searchDim.findViewById(R.id.customProgressView);
        this.searchDim.setVisibility(View.GONE);
    }

    protected void restartGetToneLoader(long toneId) {
        Bundle args = new Bundle();
        args.putLong(ARGS_TONE_ID, toneId);
        // restartLoader discards any running download for this id, so only the latest tone's
        // result reaches the callbacks.
        getLoaderManager().restartLoader(returnToneLoaderId(),
                args, getToneResponseEventLoaderCallbacks);
    }

    public void restartRateToneLoader(int stars, long currentToneId) {
        Bundle args = new Bundle();
        args.putLong(ARGS_TONE_ID, currentToneId);
        args.putInt(ARGS_RATING, stars);
        getLoaderManager().restartLoader(RateToneLoader.ID, args, rateToneResponseEventLoaderCallbacks);
    }

    /**
     * Both restartGetToneLoader and bindUsedLoaders take the id from here, so an override changes
     * both together.
     */
    protected int returnToneLoaderId() {
        return GetToneLoader.ID;
    }

    protected void bindUsedLoaders() {
        getLoaderManager().initLoader(returnToneLoaderId(), null, getToneResponseEventLoaderCallbacks);
        getLoaderManager().initLoader(RateToneLoader.ID, null, rateToneResponseEventLoaderCallbacks);
    }
}
