/*
 * Shows tones from a local database as a list and lets the user load one into the editor buffer,
 * open it in the editor, or select several for deletion. Two loaders drive it: the tones cursor
 * loader, restarted with an optional search constraint after searches, deletions and sync ends,
 * and a one-shot tone loader whose callbacks keep the navigate flag between creating the loader
 * and receiving its result. Sync progress arrives as broadcasts, and device or preset changes
 * arrive through the bus; both are registered only between onResume and onPause. Subclasses say
 * whether the list holds favorites, what resume does, how a tone is deleted and what a
 * pull-to-refresh starts.
 */
package com.branera.amplifi.ui.tones;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.UserData;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.data.ToneDB;
import com.branera.amplifi.device.events.DevicePresetChangeEvent;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.device.interfaces.DeviceStateChangeListener;
import com.branera.amplifi.device.interfaces.PresetChangeListener;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.loaders.DatabaseLoadToneLoader;
import com.branera.amplifi.loaders.DatabaseTonesLoader;
import com.branera.amplifi.ui.drawer.DrawerActivityInterface;
import com.branera.amplifi.ui.editor.EditorFragment;
import com.branera.amplifi.ui.editor.events.PresetChangedEvent;
import com.branera.amplifi.ui.tones.interfaces.ShowParentProgressInterface;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import roboguice.fragment.RoboFragment;

/**
 * Abstract class for database tones listing fragments
 */
public abstract class DatabaseTonesFragment extends RoboFragment implements ActionMode.Callback,
        SwipeRefreshLayout.OnRefreshListener, TonesAdapter.OnArrowItemClickListener, DeviceStateChangeListener, PresetChangeListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    protected TonesAdapter tonesAdapter;

    /**
     * Empty-state container; it is hidden in onViewCreated, and subclasses inflate their own
     * message into it.
     */
    protected LinearLayout noTonesInfoView;

    @Inject
    protected MainThreadBus bus;

    /**
     * Taken from the parent fragment, so this fragment must be nested in one that implements the
     * interface; the tone loader callbacks show and hide its progress.
     */
    private ShowParentProgressInterface showParentProgressInterface;

    /**
     * Stays null if the options menu was built while the drawer was open, hence the null checks in
     * the sync handlers.
     */
    protected MenuItem editItem;

    /**
     * Non-null only while multi-select is active; while it is set, item clicks toggle selection
     * instead of loading a tone.
     */
    private ActionMode actionMode;

    @Inject
    private EditorBuffer editorBuffer;

    private MenuItem saveToHardwareItem;
    private ListView tonesListView;

    /**
     * Bundle keys that carry a request from loadToneFromDBToEditorBuffer to the tone loader's
     * onCreateLoader.
     */
    private static final String ARGS_DATABASE_ROW_ID = "args/databaseRowID";
    private static final String ARGS_TONE_PRESET_BLOB = "args/tonePresetBlob";
    private static final String ARGS_NAVIGATE_TO_EDITOR = "args/navigateToEditor";

    private DrawerActivityInterface drawerActivityInterface;
    protected UserData userData;
    private SwipeRefreshLayout swipeLayout;
    private SearchView searchView;
    private MenuItem searchItem;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        // Throws ClassCastException unless the host activity implements DrawerActivityInterface.
        drawerActivityInterface = (DrawerActivityInterface) activity;
        showParentProgressInterface = (ShowParentProgressInterface) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tonesAdapter = new ProductSpecificTonesAdapter(getActivity());
        // May be null; onCreateLoader then returns no cursor loader.
        userData = AccountManager.getUserData(getActivity());

        // This loader is the tones list cursor. Every later restartLoader reuses its id and this
        // fragment as callbacks.
        getLoaderManager().initLoader(DatabaseTonesLoader.ID, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.database_tones_fragment, container, false);
        tonesListView = (ListView) view.findViewById(R.id.lv_db_tones);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        setHasOptionsMenu(true);
        noTonesInfoView = (LinearLayout) view.findViewById(R.id.ll_no_tones);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //setting invisible at initialization
        noTonesInfoView.setVisibility(View.GONE);
        tonesListView.setAdapter(tonesAdapter);

        tonesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //selection handling
                if(actionMode != null) {
                    // Flips the checked state of the tapped row, so a second tap deselects it.
                    tonesAdapter.setSelection(position, !tonesAdapter.isPositionChecked(position));
                }
                else { //load tone
                    ToneDB toneDB = tonesAdapter.getItem(position);
                    // Tapping the tone already in the editor buffer does nothing; any other tone
                    // is loaded without leaving the list.
                    if(toneDB.getRowId() != editorBuffer.getLoadedToneRowid()){
                        loadToneFromDBToEditorBuffer(toneDB, false);
                    }
                }
            }
        });

        tonesListView.setOnScrollListener(new AbsListView.OnScrollListener() { //swipe layout is enabled only when we scroll to the top
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list leaves the swipe layout's enabled state unchanged, since there is
                // no first child to measure.
                if (tonesListView != null && tonesListView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = tonesListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = tonesListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    swipeLayout.setEnabled(firstItemVisible && topOfFirstItemVisible);
                }

            }
        });

        tonesAdapter.setOnArrowItemClickListener(this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(R.color.white, R.color.black, R.color.white, R.color.black);

        // With no arguments this creates the argument-less tone loader; its onCreateLoader still
        // shows the parent progress, which onLoadFinished hides.
        getLoaderManager().initLoader(DatabaseLoadToneLoader.ID, null, loadToneFromDBLoaderCallbacks);
    }

    //handler for loading tone from databaseTones
    private LoaderManager.LoaderCallbacks<Boolean> loadToneFromDBLoaderCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {

        // Carried from onCreateLoader to onLoadFinished for the same load; creating a loader with
        // null args leaves the previous value in place.
        private boolean navigateToEditor;

        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            // Every newly created tone loader shows the parent progress; onLoadFinished hides it
            // only while the fragment is added.
            showParentProgressInterface.showProgress();
            DatabaseLoadToneLoader ret = null;

            if(args != null){
                // -1 is the fallback row id when the key is absent.
                long databaseRowId = args.getLong(ARGS_DATABASE_ROW_ID, -1);
                byte[] tonePresetBlob = args.getByteArray(ARGS_TONE_PRESET_BLOB);
                navigateToEditor = args.getBoolean(ARGS_NAVIGATE_TO_EDITOR);
                ret = new DatabaseLoadToneLoader(getActivity(), databaseRowId, tonePresetBlob);
            }else {
                ret = new DatabaseLoadToneLoader(getActivity());
            }
            return ret;
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean toneLoadedFromDatabase) {
            if(isAdded()) {
                showParentProgressInterface.hideProgress();
                // A null result only hides progress and destroys the loader, with no message.
                if(toneLoadedFromDatabase != null) {
                    if (toneLoadedFromDatabase) {
                        // Redraws the rows after the editor buffer changed.
                        tonesAdapter.notifyDataSetChanged();
                        if (navigateToEditor) {
                            drawerActivityInterface.changeFragment(new EditorFragment(), false);
                        } else {
                            // Staying on the list, the save-to-hardware item may now need to
                            // appear because a database tone is loaded.
                            refreshSaveToHardwareMenuItem();
                        }
                    } else { //error loading
                        Crouton.showText(getActivity(), getString(R.string.tone_loading_error), Style.ALERT);
                    }
                }

                // Destroying the finished loader makes each restartLoader build a fresh one from
                // new arguments, and stops this result from being delivered again when the loader
                // is next initialised.
                getLoaderManager().destroyLoader(loader.getId());
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }
    };

    public abstract boolean areTonesFavorites(); // to provide if tones are favorites/personal or not

    /**
     * Called first in onResume, before the bus and the sync receiver are registered.
     */
    protected abstract void onResumeAction();

    /**
     * Called once per selected tone when the delete action runs; the list cursor is reloaded
     * afterwards.
     */
    protected abstract void onDeleteToneAction(ToneDB toneDB);

    /**
     * Packs the tone's row id, preset blob and navigation flag into loader args; restartLoader
     * replaces any running tone load, so only the latest request reaches onLoadFinished.
     */
    public void loadToneFromDBToEditorBuffer(ToneDB toneDB, boolean navigateToEditor){
        Bundle loaderArgs = new Bundle();
        loaderArgs.putLong(ARGS_DATABASE_ROW_ID, toneDB.getRowId());
        loaderArgs.putByteArray(ARGS_TONE_PRESET_BLOB, toneDB.getPresetBlob());
        loaderArgs.putBoolean(ARGS_NAVIGATE_TO_EDITOR, navigateToEditor);
        Crashlytics.log("DatabaseTonesFragment; loadToneFromDBToEditorBuffer - tone rowId " + toneDB.getRowId());
        getLoaderManager().restartLoader(DatabaseLoadToneLoader.ID, loaderArgs, loadToneFromDBLoaderCallbacks);
    }

    @Override
    public void onArrowItemClicked(int position) {
        ToneDB toneDB = tonesAdapter.getItem(position);
        // Compares by database row id against the tone the editor buffer holds.
        if(toneDB.getRowId() == editorBuffer.getLoadedToneRowid()){ //no need to load tone to device, just navigate
            drawerActivityInterface.changeFragment(new EditorFragment(), false);
        }else{ //need to load tone to device
            loadToneFromDBToEditorBuffer(toneDB, true);
        }
    }

    /**
     * Subclasses start their sync here; the spinner the swipe layout starts is stopped in
     * onSyncEnded.
     */
    @Override
    public abstract void onRefresh();

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.db_delete_tones, menu);
        // Returning true lets the action mode open with the delete menu.
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mi_delete:
                //collect the selected tones first, then act on them
                ArrayList<ToneDB> deleteTonesDB = new ArrayList<>();

                //create tones list to delete action
                for (int i=0; i<tonesAdapter.getCount(); i++) {
                    if(tonesAdapter.isPositionChecked(i)) {
                        deleteTonesDB.add(tonesAdapter.getItem(i));
                    }
                }

                //action on every selected tone
                for(ToneDB toneDB : deleteTonesDB) {
                    onDeleteToneAction(toneDB);
                }

                // Reloads with null args, so the list comes back without any search constraint.
                getLoaderManager().restartLoader(DatabaseTonesLoader.ID, null, this);
                // Action picked, so close the CAB
                mode.finish();
                return true;
            default:
                // Any other item also closes the mode, but it is reported as unhandled.
                mode.finish();
                return false;
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False means the menu was not changed here.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Undoes what the edit item set up; clearing actionMode lets taps load tones again and
        // lets the edit item start a new mode.
        tonesAdapter.clearSelection();
        tonesListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        tonesListView.invalidate();
        actionMode = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeAction();
        bus.register(this);

        // Register to receive sync messages

        IntentFilter filter = new IntentFilter("SyncAdapter/SyncStartedEvent");
        filter.addAction("SyncAdapter/SyncEndedEvent");
        // Must stay paired with the unregisterReceiver in onPause; unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        bus.unregister(this);
        super.onPause();
        getActivity().unregisterReceiver(receiver);

        // With the drawer open the search view is left as it is; otherwise the search is reset to
        // empty and collapsed.
        if(!drawerActivityInterface.isDrawerOpen() && searchView != null) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }

        // finish action bar if exists
        if(actionMode != null) {
            // Finishing triggers onDestroyActionMode, which clears the selection.
            actionMode.finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // do not create options menu items if drawer is open
        if(!drawerActivityInterface.isDrawerOpen()){
            inflater.inflate(R.menu.tones, menu);
            searchItem = menu.findItem(R.id.search);
            saveToHardwareItem = menu.findItem(R.id.save_to_hw);
            editItem = menu.findItem(R.id.edit);

            // During a sync the edit item stays hidden; onSyncEnded shows it again.
            if(swipeLayout.isRefreshing()) {
                editItem.setVisible(false);
            }


            // Both refresh helpers depend on the menu item fields just assigned.
            refreshSearchMenuItem();
            refreshSaveToHardwareMenuItem();
        }
    }

    private void refreshSearchMenuItem() {
        // Each menu rebuild fetches the new action view and attaches the query listener again.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQuery("", false);
        initSearch();
    }

    //shows the save to hardware item only when a device is connected online and a tone from the database is loaded
    private void refreshSaveToHardwareMenuItem() {
        if(saveToHardwareItem != null) {
            // Example: an online device with no database tone loaded hides the item.
            if (editorBuffer.hasConnectedSppAndIsOnline() && editorBuffer.hasToneLoadedFromDB()) {
                saveToHardwareItem.setVisible(true);
            } else {
                saveToHardwareItem.setVisible(false);
            }
        }
    }

    private void initSearch() {
        // Both submit and every text change restart the cursor loader under the constraints key
        // that onCreateLoader reads, so the list filters as the user types.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Bundle bundle = new Bundle();
                bundle.putString("constraints", query);
                getLoaderManager().restartLoader(DatabaseTonesLoader.ID, bundle,
                        DatabaseTonesFragment.this);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Bundle bundle = new Bundle();
                bundle.putString("constraints", newText);
                getLoaderManager().restartLoader(DatabaseTonesLoader.ID, bundle,
                        DatabaseTonesFragment.this);

                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == R.id.save_to_hw) {
            // Without a database tone in the buffer nothing opens, but the item still counts as
            // handled.
            if (editorBuffer.hasToneLoadedFromDB())
                drawerActivityInterface.addFragment(SaveToHardwareToneFragment.newInstance(), true,
                        "SaveToHardwareToneFragment");

        } else if(item.getItemId() == R.id.edit) {
            // Only one action mode runs at a time; a repeated edit tap just redraws the rows.
            if(actionMode == null) {
                actionMode = getActivity().startActionMode(this);
                tonesListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }
            tonesAdapter.notifyDataSetChanged();
            return super.onOptionsItemSelected(item);
        } else if (item.getItemId() == R.id.play) {
            drawerActivityInterface.switchToNowPlayerFragment(true);
            return true;
        } else{
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the fragment is not resumed are dropped; a missing
            // isFavourite extra defaults to false, the non-favorites list.
            if (isResumed()) {
                String action = intent.getAction();

                if (action.equals("SyncAdapter/SyncStartedEvent")) {
                    boolean isFavourites = intent.getBooleanExtra("isFavourite", false);
                    onSyncStarted(isFavourites);
                }
                else if (action.equals("SyncAdapter/SyncEndedEvent")) {
                    boolean isFavourites = intent.getBooleanExtra("isFavourite", false);
                    onSyncEnded(isFavourites);
                }
            }
        }
    };

    public void onSyncStarted(boolean isFavourites) {
        // Each fragment reacts only to syncs of its own list; for example, a favorites fragment
        // ignores a SyncStartedEvent whose isFavourite is false.
        if (isFavourites == areTonesFavorites()) {
            // Skipped when the spinner is already running, such as after a pull gesture started
            // it.
            if (!swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(true);
                if(editItem != null) {
                    editItem.setVisible(false);
                }
            }
        }
    }

    public void onSyncEnded(boolean isFavourites) {
        if (isFavourites == areTonesFavorites()) {
            swipeLayout.setRefreshing(false);
            if(editItem != null) {
                editItem.setVisible(true);
            }
            // Reloads with null args, which also drops any search constraint.
            getLoaderManager().restartLoader(DatabaseTonesLoader.ID, null, this);
        }
    }

    @Subscribe
    @Override
    public void onDeviceStateChanged(DeviceStateChangeEvent stateChangeEvent) {
        // The save item depends on the device connection and on the loaded tone, so both device
        // and preset events check it again.
        refreshSaveToHardwareMenuItem();
    }

    @Subscribe
    @Override
    public void onPresetChanged(PresetChangedEvent presetChangedEvent) {
        refreshSaveToHardwareMenuItem();
    }

    // database tones loader methods //

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // A bundle without the key gives a null constraint, not the empty string.
        String constraint = bundle == null ? "" : bundle.getString("constraints");

        // Without user data no loader is returned.
        if(userData != null) {
            return new DatabaseTonesLoader(getActivity(), areTonesFavorites(), constraint, userData.getUsername());
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        tonesAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's hold on the cursor the loader is about to release.
        tonesAdapter.swapCursor(null);
    }

    @Subscribe
    public void onDevicePresetChanged(DevicePresetChangeEvent devicePresetChangeEvent) {
        // Redraws rows when the device's preset changes, without reloading the cursor.
        tonesAdapter.notifyDataSetChanged();
    }
}
