/*
 * Shows the song that is playing, a child player and an expandable list of tones matched to that
 * song, grouped as favourite, recommended and similar. When the player reports a new song, the
 * song is serialized to JSON in a loader bundle and the tone-search loader is restarted. Its
 * result goes to populateData, which fills matchingTones and the id-keyed maps. updateList then
 * regroups the visible slice into the shared categories and data collections that the inner
 * adapter reads. A second loader with a fixed id sends favourite and unfavourite requests, and
 * each result updates favoriteTone. matchingTones, the display count and the loading flag are
 * saved across recreation, and wasRestarted makes the next song callback keep that restored list
 * instead of searching again.
 */
package com.branera.amplifi.ui.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.cloud.tone.favorite.FavoriteFailureToneEvent;
import com.branera.amplifi.cloud.tone.favorite.FavoriteToneEvent;
import com.branera.amplifi.cloud.tone.favorite.FavoriteToneSuccessEvent;
import com.branera.amplifi.cloud.tones.SearchTonesActionInterface;
import com.branera.amplifi.cloud.tones.Tone;
import com.branera.amplifi.cloud.tones.TonesSearchFailureEvent;
import com.branera.amplifi.cloud.tones.TonesSearchResponseEvent;
import com.branera.amplifi.cloud.tones.TonesSearchSuccessEvent;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.loaders.FavouriteToneLoader;
import com.branera.amplifi.loaders.MatchingTonesLoader;
import com.branera.amplifi.music.MusicManager;
import com.branera.amplifi.ui.music.models.Song;
import com.branera.amplifi.ui.tones.ProductSpecificToneActionsFragment;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Abstract base for the now-playing screen. By default the hooks returnId, createPlayerFragment,
 * isRatingAndFavouriteVisible and ifUseMaxSize give the matching-tones loader id, a fresh player,
 * visible rating and favourite controls, and an 80-tone cap.
 */
public abstract class NowPlayingFragment extends ProductSpecificToneActionsFragment
        implements SearchTonesActionInterface,
        PlayerFragment.PlayerFragmentListener,
        LoaderManager.LoaderCallbacks<TonesSearchResponseEvent> {

    public static final String TAG = NowPlayingFragment.class.getSimpleName();

    //number of tones added to the list on each click of the list footer
    static public final int TONES_INCREASE = 5;

    /**
     * Bundle keys written by restartFavouriteLoader and read back in the favourite loader's
     * onCreateLoader; the tone id travels under a literal "toneId" key beside them.
     */
    static public final String ARGS_SONG_ID = "songId";
    static public final String ARGS_FAVOURITE = "favourite";

    /**
     * Saved-instance keys written in onSaveInstanceState and read in onCreate; the tone list is
     * stored as a JSON string rather than as parcelables.
     */
    public static final String EXTRA_MATCHING_TONES = "EXTRA_MATCHING_TONES";
    public static final String EXTRA_NUMBER_OF_TONES_TO_DISPLAY = "EXTRA_NUMBER_OF_TONES_TO_DISPLAY";
    public static final String EXTRA_MATCHING_TONES_LOADING_IN_PROGRESS = "EXTRA_MATCHING_TONES_LOADING_IN_PROGRESS";

    /**
     * Key for the Gson-serialized Song placed in the search loader bundle by onSongChanged and
     * decoded again in onCreateLoader.
     */
    private static final String EXTRA_SONG_JSON = "EXTRA_SONG_JSON";
    /**
     * Caps both the counted and the listed tones while ifUseMaxSize is true. With 100 results the
     * header reports 80, and listing stops at 80 even if the display count is higher.
     */
    private static final int MAX_LIST_SIZE = 80;

    private Gson gson = new Gson();

    /**
     * Set in onAttach; it is used to build the adapter and to read the auto-load setting in
     * updateList.
     */
    private   Context context;


    /**
     * Last tone the user clicked; a favourite toggle re-checks it so the selection survives the
     * list refresh.
     */
    private Tone currentTone = null;
    /**
     * Created once in onCreate. It is added as a child only on a first creation, because after
     * recreation the child fragment manager restores it.
     */
    PlayerFragment playerFragment;

    private TextView matchingTonesHeaderLabel;
    private TextView matchingTonesFooterLabel;
    private ExpandableListView expandableListView;
    private TextView songTitleTextView;
    private TextView artistNameTextView;
    private TextView albumNameTextView;
    private View coverImageView;
    private MatchingTonesAdapter matchingTonesAdapter = null;
    /**
     * Group header strings in display order, each one a key into data. Both collections are handed
     * to the adapter by reference, so updateList clears and refills these same instances.
     */
    private ArrayList<String> categories = new ArrayList<String>();
    /**
     * Full search result in server order. null means no result yet for the current song; a null
     * list is saved as the JSON "null", which restores to null.
     */
    private ArrayList<Tone> matchingTones = null;
    private HashMap<String, ArrayList<Tone>> data = new HashMap<String, ArrayList<Tone>>();
    /**
     * Index from tone id to tone, used to find the tone named in a favourite loader result. The
     * similar and recommended maps are split from the same tones and cleared alongside it.
     */
    private HashMap<Long, Tone> matchingTonesHashMap;
    private HashMap<Long, Tone> similarTonesHashMap;
    private HashMap<Long, Tone> recommendedTonesHashMap;
    /**
     * Slots offered in the list. The favourite counts toward this number even though it is shown
     * in its own group.
     */
    private int numberOfTonesToDisplay = TONES_INCREASE;


    /**
     * Fixed id of the favourite loader, separate from returnId so both loaders can run together.
     */
    public static final int FAVORITE_TONE_LOADER_ID = 16;

    /**
     * At most one favourite is tracked. updateList shows it first in its own group and keeps it
     * out of the recommended and similar groups.
     */
    private Tone favoriteTone = null;
    /**
     * True from creation of the favourite loader until its result arrives; shouldShowProgressView
     * shows the dim while it is set.
     */
    private boolean favoriteToneWorking;
    @Inject
    protected MusicManager musicManager;
    @Inject
    EditorBuffer editorBuffer;

    protected NowPlayingFragment() { } // No instantiate unless extended!

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // Registers the search callbacks as soon as the fragment attaches. initLoader reconnects
        // to an existing loader with this id; otherwise onCreateLoader gets null args and builds a
        // loader without a song.
        getLoaderManager().initLoader(returnId(), null, this);
    }

    /**
     * Loader id used for tone searches. Subclasses may override it, so the same id must be used
     * here, in onSongChanged and in onLoadFinished.
     */
    protected int returnId() {
        return MatchingTonesLoader.ID;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    /**
     * Callbacks for favourite requests. restartFavouriteLoader supplies a bundle with the tone id,
     * searched song id and direction, while the initLoader call in onViewCreated passes null and
     * so gets the argument-less loader.
     */
    private LoaderManager.LoaderCallbacks<FavoriteToneEvent> favoriteToneEventLoaderCallbacks = new LoaderManager.LoaderCallbacks<FavoriteToneEvent>() {
        @Override
        public Loader<FavoriteToneEvent> onCreateLoader(int i, Bundle bundle) {
            // The flag is set before the request starts, so the dim appears while the server call
            // runs.
            favoriteToneWorking = true;
            shouldShowProgressView();
            if (bundle != null) {
                return new FavouriteToneLoader(getActivity(), bundle.getLong("toneId"), bundle.getString(ARGS_SONG_ID), bundle.getBoolean(ARGS_FAVOURITE));
            } else {
                return new FavouriteToneLoader(getActivity());
            }


        }

        @Override
        public void onLoadFinished(Loader<FavoriteToneEvent> favoriteToneLoader, FavoriteToneEvent favoriteToneEvent) {
            // Results can arrive after the fragment is detached; getString and getActivity below
            // need it to be attached.
            if (isAdded()) {
                favoriteToneWorking = false;
                shouldShowProgressView();
                if (favoriteToneEvent instanceof FavoriteToneSuccessEvent) {
                    FavoriteToneSuccessEvent event = (FavoriteToneSuccessEvent) favoriteToneEvent;
                    // The tone is looked up by id in the current result. If the song has changed
                    // and the maps were cleared, only the dim is updated.
                    Tone favTone = matchingTonesHashMap.get(event.getToneId());
                    if (favTone != null) {
                        // On a successful favourite the tone becomes the single favourite; on a
                        // successful unfavourite favoriteTone is cleared. Either way updateList
                        // rebuilds the groups.
                        if (event.isWasFavoriteAction()) {
                            favoriteTone = favTone;
                            favTone.setFavorite();
                            updateList();
                        } else {
                            favoriteTone = null;
                            favTone.unsetFavorite();
                            updateList();
                        }

                    }
                } else if (favoriteToneEvent instanceof FavoriteFailureToneEvent) {
                    FavoriteFailureToneEvent event = (FavoriteFailureToneEvent) favoriteToneEvent;

                    String errorDescription;
                    // The dialog title depends on which action failed; the message body is the
                    // event's own error description.
                    if (event.isWasFavoriteAction()) {
                        errorDescription = getString(R.string.fav_action_error);
                    } else
                        errorDescription = getString(R.string.unfav_action_error);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialog);
                    builder.setMessage(favoriteToneEvent.getErrorDescription())
                            .setTitle(errorDescription);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog favDialog = builder.create();
                    Utils.styleAlertDialog(favDialog, getActivity());
                    // The dialog is not shown on a finishing activity, whose window may already be
                    // going away.
                    if (!getActivity().isFinishing())
                        favDialog.show();
                }
                // The finished loader is destroyed so LoaderManager does not deliver the same
                // result again when the fragment reconnects.
                if (getLoaderManager().getLoader(favoriteToneLoader.getId()).isStarted())
                    getLoaderManager().destroyLoader(favoriteToneLoader.getId());
            }
        }

        @Override
        public void onLoaderReset(Loader<FavoriteToneEvent> favoriteToneLoader) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the options-menu callback, which sets the activity title.
        setHasOptionsMenu(true);
        matchingTonesHashMap = new HashMap<Long, Tone>();
        similarTonesHashMap = new HashMap<Long, Tone>();
        recommendedTonesHashMap = new HashMap<Long, Tone>();

        // On recreation the list is rebuilt from JSON and the id maps are refilled. The favourite
        // is taken from each tone's own flag, and if several are flagged the last one wins.
        if (savedInstanceState != null) {
            String matchingTonesJson = savedInstanceState.getString(EXTRA_MATCHING_TONES);
            numberOfTonesToDisplay = savedInstanceState.getInt(EXTRA_NUMBER_OF_TONES_TO_DISPLAY);
            matchingTonesLoadingInProgress = savedInstanceState.getBoolean(EXTRA_MATCHING_TONES_LOADING_IN_PROGRESS);
            // TypeToken keeps the generic element type, so Gson builds Tone objects and not
            // generic maps.
            Type collectionType = new TypeToken<ArrayList<Tone>>() {}.getType();
            matchingTones = gson.fromJson(matchingTonesJson, collectionType);
            // A missing or null JSON string makes Gson return null; an empty list is used then so
            // later code can iterate it.
            if(matchingTones != null) {
                for (Tone t : matchingTones) {
                    matchingTonesHashMap.put(t.getId(), t);
                    if (t.isFavorite()) {
                        favoriteTone = t;
                    }
                    if (t.isRecommended()) {
                        recommendedTonesHashMap.put(t.getId(), t);
                    } else {
                        similarTonesHashMap.put(t.getId(), t);
                    }
                }
            }
            else {
                matchingTones = new ArrayList<Tone>();
            }
            // Tells onResume to redraw from the restored list and tells the next onSongChanged to
            // skip a new search once.
            wasRestarted = true;
        }
        else {
            wasRestarted = false;
        }

        // Guarded so a fragment instance creates its player only once.
        if (playerFragment == null) {
            playerFragment = createPlayerFragment();
        }

    }

    /**
     * Set only by onCreate from the saved state, and consumed by the first onSongChanged
     * afterwards.
     */
    private boolean wasRestarted = false;
    /**
     * True from the start of a search until its result arrives; it is saved so a recreated screen
     * can show the searching text again.
     */
    private boolean matchingTonesLoadingInProgress = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.now_playing_fragment, null);

        coverImageView = view.findViewById(R.id.cover);
        songTitleTextView = (TextView) view.findViewById(R.id.now_playing_title);
        artistNameTextView = (TextView) view.findViewById(R.id.now_playing_artist);
        albumNameTextView = (TextView) view.findViewById(R.id.now_playing_album);

        expandableListView = (ExpandableListView) view.findViewById(R.id.lv_now_playing_matching_tones);
        // Single choice lets setToneAsChecked mark one flat list position; positions include the
        // header and the group rows.
        expandableListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        matchingTonesAdapter = new MatchingTonesAdapter(context, categories, data);
        matchingTonesAdapter.isRatingAndFavouriteVisible = isRatingAndFavouriteVisible();
        // Header and footer are added before setAdapter, which older ListView versions require.
        // The header shifts every flat position by one, which getIndexOfTone accounts for.
        View matchingTonesHeader = inflater.inflate(R.layout.matching_tones_header, null);
        expandableListView.addHeaderView(matchingTonesHeader);
        View matchingTonesFooter = inflater.inflate(R.layout.matching_tones_footer, null);
        expandableListView.addFooterView(matchingTonesFooter);

        expandableListView.setAdapter(matchingTonesAdapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A click records the tone and its id, asks restartGetToneLoader for that tone
                // with the dim shown, and marks the row checked; returning true consumes the
                // click.
                currentTone = matchingTonesAdapter.getChild(groupPosition, childPosition);
                long currentToneId = currentTone.getId();
                latestToneId = currentToneId;
                restartGetToneLoader(currentToneId);
                searchDim.setVisibility(View.VISIBLE);
                setToneAsChecked(currentTone);
                return true;
            }
        });

        matchingTonesHeaderLabel = ((TextView) matchingTonesHeader.findViewById(R.id.matching_tones_header));
        // The header stays blank until a search starts or finishes.
        matchingTonesHeaderLabel.setText("");

        matchingTonesFooterLabel = (TextView) matchingTonesFooter.findViewById(R.id.matching_tones_footer);
        // Hidden until prepareListOfItems finds more tones than it shows.
        matchingTonesFooterLabel.setVisibility(View.GONE);
        matchingTonesFooterLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each click adds five slots. For example, with 12 tones the count goes from 5 to
                // 10 and the footer stays, then to 15, which is at least 12, so the footer hides.
                numberOfTonesToDisplay +=TONES_INCREASE;
                if (matchingTones != null)
                    if(matchingTones.size() <= numberOfTonesToDisplay) {
                        matchingTonesFooterLabel.setVisibility(View.GONE);
                    }

                updateList();
            }
        });

        // Only a first creation adds the player, so a restored screen does not get a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.player_container, playerFragment).commit();
        }

        //hide the soft keyboard if some view has focus
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        initializeSearchDim(view);
        return view;
    }

    /**
     * Hook that the adapter uses to show or hide the favourite and rating controls on each row.
     */
    protected boolean isRatingAndFavouriteVisible() {
        return true;
    }

    /**
     * The default player passes false to musicManager.setSongsFromCachedList before it creates a
     * fresh PlayerFragment; subclasses may supply their own.
     */
    protected PlayerFragment createPlayerFragment() {
        musicManager.setSongsFromCachedList(false);
        return PlayerFragment.newInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reconnects to a favourite request still running from before recreation; with no running
        // request, initLoader builds the argument-less loader.
        getLoaderManager().initLoader(FAVORITE_TONE_LOADER_ID, null, favoriteToneEventLoaderCallbacks);

    }

    @Override
    public void onResume() {
        super.onResume();

        // populateData is not called after a restore, so the groups are rebuilt here once the
        // views exist.
        if(wasRestarted) {
            updateList();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().setTitle(R.string.action_playing);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null list is written as "null" and restores to null in onCreate.
        outState.putString(EXTRA_MATCHING_TONES, gson.toJson(matchingTones));
        outState.putInt(EXTRA_NUMBER_OF_TONES_TO_DISPLAY, numberOfTonesToDisplay);
        outState.putBoolean(EXTRA_MATCHING_TONES_LOADING_IN_PROGRESS, matchingTonesLoadingInProgress);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "MusicLibraryNowPlayingResults";
    }

    /**
     * After the parent's handling, the dim follows only the favourite request flag.
     */
    @Override
    protected void shouldShowProgressView() {
        super.shouldShowProgressView();
        if (favoriteToneWorking) {
            searchDim.setVisibility(View.VISIBLE);
        } else
            searchDim.setVisibility(View.GONE);
    }

    public void notifyAboutToneFetchingError() {
        matchingTonesHeaderLabel.setText(R.string.tone_search_error);
    }


    @Override
    public void populateData(List<Tone> serializableTonesData) {
        searchDim.setVisibility(View.GONE);
        if(matchingTones == null) {
            matchingTones = new ArrayList<Tone>(serializableTonesData);
        } else {
            matchingTones.clear();
            matchingTonesHashMap.clear();
            similarTonesHashMap.clear();
            recommendedTonesHashMap.clear();
            matchingTones.addAll(serializableTonesData);
        }

        // Ids index the incoming tones; if an id appears twice, the later tone replaces the
        // earlier one.
        for (Tone tone : serializableTonesData) {
            matchingTonesHashMap.put(tone.getId(), tone);
        }

        // The favourite is re-derived from the tones' flags, and the last flagged tone in list
        // order wins. The favourite is put in neither the recommended map nor the similar map.
        favoriteTone = null;
        for (Tone tone : matchingTones) {
            if (!tone.isFavorite()) {
                if (tone.isRecommended()) {
                    recommendedTonesHashMap.put(tone.getId(), tone);
                } else {
                    similarTonesHashMap.put(tone.getId(), tone);
                }
            } else {
                favoriteTone = tone;
            }
        }

        if(isResumed()) {
            updateList();
        }
    }

    public void favouriteTone(Tone t) {
        restartFavouriteLoader(t, true);
    }

    public void unFavouriteTone(Tone t) {
        restartFavouriteLoader(t, false);
    }

    /**
     * restartLoader replaces any favourite request already in flight with this one, so the
     * callbacks see only the newest request's result.
     */
    public void restartFavouriteLoader(Tone t, boolean favourite) {
        Bundle bundle = new Bundle();
        bundle.putLong("toneId", t.getId());
        bundle.putString(ARGS_SONG_ID, t.getSearched_song_id());
        bundle.putBoolean(ARGS_FAVOURITE, favourite);
        getLoaderManager().restartLoader(FAVORITE_TONE_LOADER_ID, bundle, favoriteToneEventLoaderCallbacks);
    }

    @Override
    protected void setToneAsChecked(Tone tone) {
        // The position comes from the adapter as a flat list index; it is -1 when the tone is not
        // in any group.
        if (tone != null) {
            int position = matchingTonesAdapter.getIndexOfTone(tone);
            expandableListView.setItemChecked(position, true);
        }
    }

    @Override
    protected void clearSelection() {
        // Dropping the checked position and notifying the adapter redraws every speaker icon as
        // hidden.
        expandableListView.clearChoices();
        matchingTonesAdapter.notifyDataSetChanged();
    }


    /**
     * Rebuilds the groups in a fixed order: favourite, recommended, similar. For example, with
     * five slots and tones A (favourite), B (recommended), C, D, E, F, the favourite uses one
     * slot, so the groups are [A], [B] and [C, D, E], and the footer stays visible for F.
     */
    private void updateList() {
        Resources resources = getResources();

        categories.clear();
        data.clear();
        // The header counts every matching tone up to the cap, not just the tones shown now.
        setListHeaderLabel(countDisplayMatchingTones());
        ArrayList<Tone> items = prepareListOfItems();

        if (favoriteTone != null) {
            String favorites_header = resources.getString(R.string.matching_tones_favorites_header);
            categories.add(favorites_header);
            ArrayList<Tone> list = new ArrayList<Tone>();
            list.add(favoriteTone);
            data.put(favorites_header, list);
        }


        if (items.size() > 0) {
            ArrayList<Tone> recommendedItems = new ArrayList<Tone>();
            ArrayList<Tone> similarItems = new ArrayList<Tone>();

            for (Tone t : items) {
                if (t.isRecommended()) {
                    recommendedItems.add(t);
                } else {
                    similarItems.add(t);
                }
            }

            if (recommendedItems.size() > 0) {
                String recommended_tones_header = resources.getString(R.string.recommended_tones_header);
                categories.add(recommended_tones_header);
                data.put(recommended_tones_header, recommendedItems);
            }

            if (similarItems.size() > 0) {
                String similar_tones_header = resources.getString(R.string.matching_tones_header);
                categories.add(similar_tones_header);
                data.put(similar_tones_header, similarItems);
            }
        }

        // The adapter receives the same collections it already holds; notifying it makes the list
        // redraw.
        matchingTonesAdapter.updateData(categories, data);

        // Each group is expanded so the tones are visible without tapping the group headers.
        for (int i = 0; i < data.size(); i++) {
            expandableListView.expandGroup(i);
        }

        // The first row is the favourite if there is one, otherwise the first recommended or
        // similar tone. It is auto-loaded only when the account setting allows it and editorBuffer
        // is not dirty.
        if (!matchingTonesAdapter.isEmpty()) {
            Tone tone = matchingTonesAdapter.getChild(0, 0);
            if (tone != null) {
                if (AccountManager.getAutoLoadTones(context)) {
                    if (!editorBuffer.isDirty()) {
                        autoLoadTone(tone);
                    }
                }
            }
        }

    }


    /**
     * Zero gets its own string; any other count selects a plural form and also fills the number
     * into it.
     */
    private void setListHeaderLabel(int numberOfTones) {
        Resources resources = getResources();
        if (numberOfTones == 0) {
            matchingTonesHeaderLabel.setText(resources.getString(R.string.no_matching_tones));
        } else {
            matchingTonesHeaderLabel.setText(
                    resources.getQuantityString(R.plurals.matching_tones, numberOfTones, numberOfTones));
        }
    }

    /**
     * Builds the visible non-favourite tones. Each tone, the favourite included, uses one counted
     * slot, and the footer visibility is updated as a side effect.
     */
    private ArrayList<Tone> prepareListOfItems() {
        ArrayList<Tone> items = new ArrayList<Tone>();
        int counter = 0;
        if (matchingTones != null) {
            for (Tone t : matchingTones) {

                // The cap is checked before the display count, so once 80 tones are counted the
                // footer hides even if more slots were requested.
                if (ifUseMaxSize() && counter >= MAX_LIST_SIZE) {
                    matchingTonesFooterLabel.setVisibility(View.GONE);
                    break;
                }
                if (counter >= numberOfTonesToDisplay) {
                    matchingTonesFooterLabel.setVisibility(View.VISIBLE);

                    break;
                }

                if (!t.equals(favoriteTone)) {
                    items.add(t);
                    counter++;
                } else {
                    if (t.equals(favoriteTone)) {
                        counter++;
                    }
                }
            }
        }
        // When the slots cover every countable tone, for example 3 tones with 5 slots, there is
        // nothing more to reveal, so the footer hides.
        if (numberOfTonesToDisplay >= countDisplayMatchingTones()) {
            matchingTonesFooterLabel.setVisibility(View.GONE);
        }
        return items;
    }


    int countDisplayMatchingTones() {

        if(matchingTones == null) return 0;

        // For example, 120 tones count as 80 while the cap applies, and as 120 when a subclass
        // turns it off.
        return ifUseMaxSize() ? Math.min(matchingTones.size(), MAX_LIST_SIZE) : matchingTones.size();
    }

    /**
     * Hook for subclasses to lift the 80-tone cap.
     */
    protected boolean ifUseMaxSize() {
        return true;
    }

    @Override
    public void onSongChanged(Song song) {

        // Runs only for a real song while the fragment is resumed; calls made while paused change
        // nothing.
        if ((song != null) && isResumed()) {

            //getting album for song
            final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            // The album art URI is built from the album_id of the cursor's first row; the cursor
            // is closed before the image loads.
            Cursor cursor = MusicManager.getAlbumForSong(activity, song.getId(), null);
            cursor.moveToPosition(0);
            Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, cursor.getLong(cursor.getColumnIndex("album_id")));
            cursor.close();

            imageLoader.load(coverImageView, albumArtUri);

            songTitleTextView.setText(song.getTitle());
            artistNameTextView.setText(song.getArtist());
            albumNameTextView.setText(song.getAlbum());

            // After a restore the kept list is used instead of a new search. If a search was in
            // flight when the state was saved, the searching text is shown again.
            if(wasRestarted) {
                wasRestarted = false;
                if(matchingTonesLoadingInProgress) {
                    matchingTonesHeaderLabel.setText(getResources().getString(R.string.searching_tones));
                }
            }
            else {
                // For a new song every trace of the previous result is cleared, and the empty
                // collections are pushed to the adapter so old tones vanish right away.
                matchingTones = null;
                favoriteTone = null;
                matchingTonesHashMap.clear();
                similarTonesHashMap.clear();
                recommendedTonesHashMap.clear();

                categories.clear();
                data.clear();

                if (matchingTonesAdapter != null) {
                    matchingTonesAdapter.updateData(categories, data);
                }

                if (matchingTonesFooterLabel != null) {
                    matchingTonesFooterLabel.setVisibility(View.GONE);
                }

                // The song goes to the loader as JSON so it can be rebuilt in onCreateLoader.
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_SONG_JSON, gson.toJson(song));

                // getLoaderManager needs the fragment to be attached.
                if (isAdded()) {
                    getLoaderManager().restartLoader(returnId(), bundle, this);
                }

                matchingTonesLoadingInProgress = true;
                matchingTonesHeaderLabel.setText(getResources().getString(R.string.searching_tones));
            }
        }
    }


    @Override
    public Loader<TonesSearchResponseEvent> onCreateLoader(int id, Bundle args) {
        // Null args come from the initLoader call in onAttach, so that loader has no song;
        // restarts from onSongChanged carry one.
        return args == null ? new MatchingTonesLoader(getActivity()) :
                new MatchingTonesLoader(getActivity(), gson.fromJson(args.getString(EXTRA_SONG_JSON), Song.class));
    }

    @Override
    public void onLoadFinished(Loader<TonesSearchResponseEvent> loader, TonesSearchResponseEvent event) {
        // The loading flag is cleared for every outcome. A null event shows the error header,
        // success fills the list, and a failure shows a Crouton only when it carries a
        // description.
        if (isAdded()) {
            matchingTonesLoadingInProgress = false;
            if (event == null) {
                notifyAboutToneFetchingError();
            } else {
                if (event instanceof TonesSearchSuccessEvent) {
                    populateData(((TonesSearchSuccessEvent) event).getTonesData().getTones());
                } else if (event instanceof TonesSearchFailureEvent) {
                    if (event.getErrorDescription() != null) {
                        Crouton.makeText(getActivity(), event.getErrorDescription(), Style.ALERT).show();
                    }
                }
            }
            int loaderID = loader.getId();
            // The finished search loader is destroyed so a reconnecting LoaderManager does not
            // hand the old result to a later song.
            getLoaderManager().destroyLoader(loaderID);
        }
    }

    @Override
    public void onLoaderReset(Loader<TonesSearchResponseEvent> loader) {
        // Clearing the adapter also empties the fragment's own categories and data, since they are
        // the same objects.
        matchingTonesAdapter.clear();
    }



    /**
     * Each entry of categories is a group, and its children are the list stored in data under that
     * header. The adapter keeps references, not copies.
     */
    private class MatchingTonesAdapter extends BaseExpandableListAdapter {

        /**
         * Set once in onCreateView from isRatingAndFavouriteVisible.
         */
        boolean isRatingAndFavouriteVisible = true;
        private Context context;
        private ArrayList<String> categories;
        private HashMap<String, ArrayList<Tone>> data;
        private LayoutInflater inflater;

        public MatchingTonesAdapter(Context context, ArrayList<String> categories, HashMap<String, ArrayList<Tone>> data) {
            this.context = context;
            this.categories = categories;
            this.data = data;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void updateData(ArrayList<String> categories, HashMap<String, ArrayList<Tone>> data) {
            this.categories = categories;
            this.data = data;
            notifyDataSetChanged();
        }

        public void clear() {
            categories.clear();
            data.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return categories == null || data == null ? 0 : data.get(categories.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return categories.get(groupPosition);
        }

        @Override
        public Tone getChild(int groupPosition, int childPosition) {
            return data.get(categories.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            String category = (String) getGroup(groupPosition);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.matching_tones_group_row, null);
            }
            TextView lblListHeader = (TextView) convertView.findViewById(R.id.tv_group_header);
            lblListHeader.setText(category);

            return convertView;

        }


        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // Each row shows the favourite toggle as active for the current favourite. The speaker
            // icon appears only on the row whose flat position matches the list's checked
            // position.
            final Tone tone = getChild(groupPosition, childPosition);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.matching_tones_child_row, parent, false);

            }

            final ImageView readyToRock = ((ImageView) convertView.findViewById(R.id.iv_ready_to_rock));
            View ratingBar = ((View) convertView.findViewById(R.id.rb_tone_rating));

            readyToRock.setActivated(tone.equals(favoriteTone));
            readyToRock.setVisibility(isRatingAndFavouriteVisible ? View.VISIBLE : View.GONE);
            ratingBar.setVisibility(isRatingAndFavouriteVisible ? View.VISIBLE : View.GONE);

            readyToRock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the active favourite unfavourites it. Otherwise any existing
                    // favourite is unfavourited and its flag is cleared locally, then this tone is
                    // favourited.
                    if (readyToRock.isActivated()) {
                        unFavouriteTone(tone);
                    } else {
                        if (favoriteTone != null) {
                            unFavouriteTone(favoriteTone);
                            favoriteTone.unsetFavorite();
                        }
                        favouriteTone(tone);
                    }

                    // Re-checks the clicked tone, because the favourite result will rebuild the
                    // list.
                    setToneAsChecked(currentTone);
                }
            });

            ((ImageView) convertView.findViewById(R.id.speaker_icon)).setVisibility(
                    expandableListView.getCheckedItemPosition() == getIndexOfTone(tone) ? View.VISIBLE : View.INVISIBLE);

            return setUpCommonControls(convertView, tone);

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Returns the flat list position, assuming every group is expanded. With groups [A], [B]
         * and [C, D], the header is 0, the first group row is 1, A is 2, the next group row is 3,
         * B is 4, the next group row is 5, C is 6 and D is 7; -1 means not found.
         */
        public int getIndexOfTone(Tone tone) {
            int index = 1;

            for (int i = 0; i < categories.size(); i++) {
                int categorySize = data.get(categories.get(i)).size();

                for (int j = 0; j < categorySize; j++) {
                    Tone a_tone = getChild(i, j);

                    if (a_tone.equals(tone)) {
                        return index + j + 1;
                    }
                }

                index += categorySize + 1;
            }

            return -1;
        }
    }

}
