/*
 * Runs a cloud tone search from a SearchView in the action bar and shows the results in a list
 * with a count header. Submitting a query clears the list, shows a "retrieving" label and a dim
 * overlay, hides the keyboard and calls the inherited searchForTones. Results arrive through
 * populateData, which refills the adapter, updates the header and removes the dim. Tapping a
 * result records its id and restarts the inherited tone loader. initSearch runs from both
 * onCreateOptionsMenu and onResume and waits until the adapter and menu both exist. Connectivity
 * events toggle a blocking view and rebuild the menu, so the search hides while offline.
 */
package com.branera.amplifi.ui.tones;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.branera.amplifi.R;
import com.branera.amplifi.cloud.network.NetworkConnectivityEvent;
import com.branera.amplifi.cloud.tones.Tone;
import com.branera.amplifi.cloud.tones.TonesSearchResponseEvent;
import com.branera.amplifi.cloud.tones.TonesSearchSuccessEvent;
import com.branera.amplifi.credentials.LocalStorage;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.ui.custom.NoInternetBlockingView;
import com.branera.amplifi.ui.drawer.DrawerActivityInterface;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchTonesFragment extends ProductSpecificToneActionsFragment {

    private static final String        TAG = SearchTonesFragment.class
        .getSimpleName();
    private ListView                   foundTonesListView;
    private SearchAdapter              searchAdapter;
    private DrawerActivityInterface    drawerActivityInterface;
    private TextView                   searchStatusHeaderLabel;
    private NoInternetBlockingView     noInternetBlockingView;
    private Menu                       menu;
    private MenuItem                   searchItem;
    /**
     * Set in onAttach; used to inflate the header and to read the cached search response.
     */
    private Activity context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement DrawerActivityInterface, or this cast throws
        // ClassCastException.
        drawerActivityInterface = (DrawerActivityInterface) activity;
        context = activity;
    }

    /**
     * Called with search results; hiding the dim undoes what query submit and row taps showed.
     */
    @Override
    protected void populateData(List<Tone> tones) {
        searchAdapter.setTones(tones);
        setListHeaderLabel(tones.size());
        searchDim.setVisibility(View.GONE);

    }

    /**
     * A count of 0 gets its own message. Other counts use the plural resource with the count as
     * format argument, so 3 selects the plural form and inserts "3".
     */
    private void setListHeaderLabel(int numberOfTones) {

        searchStatusHeaderLabel.setVisibility(View.VISIBLE);
        Resources resource = getResources();
        if ( numberOfTones == 0 ) {

            searchStatusHeaderLabel.setText(resource
                .getString(R.string.no_tones_found));
        }
        else {

            searchStatusHeaderLabel.setText(resource.getQuantityString(
                R.plurals.found_tones, numberOfTones, numberOfTones));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this flag onCreateOptionsMenu is never called, so the search view and initSearch
        // would never be set up.
        setHasOptionsMenu(true);

        View searchTonesView = inflater.inflate(
                R.layout.fragment_search_tones, container, false);

        foundTonesListView = (ListView) searchTonesView
            .findViewById(R.id.lv_searchtones);

        View matchingTonesHeader = View.inflate(context,
                R.layout.matching_tones_header, null);
        // The header is added before setAdapter, which older ListView versions require.
        foundTonesListView.addHeaderView(matchingTonesHeader);
        searchStatusHeaderLabel = (TextView) matchingTonesHeader
            .findViewById(R.id.matching_tones_header);
        matchingTonesHeader.setVisibility(View.VISIBLE);

        // Create an empty adapter we will use to display the loaded data.
        searchAdapter = new SearchAdapter(activity);
        foundTonesListView.setAdapter(searchAdapter);

        foundTonesListView
            .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // -1 because list view contains a
                    // header.
                    if ( position != 0 ) {

                        // The header shifts rows by one, so tapping list position 3 reads tones
                        // index 2.
                        Tone currentTone = searchAdapter.getItem(position - 1);
                        long currentToneId = currentTone.getId();
                        // Stored before the loader restarts so the inherited loader handling can
                        // match the response to this tap.
                        latestToneId = currentToneId;
                        restartGetToneLoader(currentToneId);
                        // Dims the list while the tone loads.
                        searchDim.setVisibility(View.VISIBLE);
                    }
                }
            });

        initializeSearchDim(searchTonesView);

        noInternetBlockingView = (NoInternetBlockingView) searchTonesView
            .findViewById(R.id.bv_no_internet);
        // Starts hidden; onResume and network events decide whether it appears.
        noInternetBlockingView.setVisibility(View.GONE);

        return searchTonesView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // While the drawer is open no search menu is inflated, so menu and searchItem keep their
        // earlier values and may still be null.
        if ( !drawerActivityInterface.isDrawerOpen() ) {

            inflater.inflate(R.menu.search, menu);
            this.menu = menu;
            this.searchItem = menu.findItem(R.id.search);
            // searchView must be assigned here before initSearch uses it.
            this.searchView = (SearchView) searchItem.getActionView();

            initSearch();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if ( item.getItemId() == R.id.play ) {

            this.drawerActivityInterface.switchToNowPlayerFragment(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        super.onResume();
        // When the menu does not exist yet this call returns early, and the call in
        // onCreateOptionsMenu does the setup.
        initSearch();
        shouldShowNoInternetView();

    }

    /**
     * Checks if no internet component needs to be shown
     */
    public void shouldShowNoInternetView() {

        boolean hasConnection = Utils
            .hasNetworkConnection(getActivity());
        shouldShowNoInternetView(hasConnection);
    }

    /**
     * Displays the no internet component if the network is not
     * available
     * 
     * @param hasConnection
     */
    public void shouldShowNoInternetView(boolean hasConnection) {

        if ( !hasConnection ) {

            noInternetBlockingView.setVisibility(View.VISIBLE);
        }
        else {

            noInternetBlockingView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    protected String getAnalyticsScreenName() {

        return "ManualToneSearch";
    }

    private void initSearch() {

        // Both the list adapter and the menu-derived searchItem/searchView are needed below.
        if ( searchAdapter == null || menu == null ) {

            return;
        }

        // Offline, the search field is hidden and collapsed so no query can be submitted.
        if ( !Utils.hasNetworkConnection(getActivity()) ) {

            searchView.setVisibility(View.GONE);
            searchItem.setVisible(false);
            searchItem.collapseActionView();

        }
        else {

            searchView.setVisibility(View.VISIBLE);
            searchItem.setVisible(true);

            // The previous query is restored without submitting it (false), and focus is cleared
            // so the keyboard does not pop up.
            if ( cachedQueryString != null ) {

                searchItem.expandActionView();
                searchView.setQuery(cachedQueryString, false);
                searchView.clearFocus();
            }
            else {

                searchView.setQuery("", false);
            }
            // Each initSearch call installs a new listener, replacing the previous one.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {

                    searchStatusHeaderLabel
                        .setVisibility(View.VISIBLE);
                    searchStatusHeaderLabel.setText(getResources()
                        .getString(R.string.retrieving_tones));

                    searchDim.setVisibility(View.VISIBLE);
                    searchAdapter
                        .setTones(new ArrayList<Tone>());
                    // Hides the soft keyboard so the results list is visible.
                    InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                        searchView.getWindowToken(), 0);
                    searchForTones(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    // Returning false leaves typing to the SearchView's default handling; searches
                    // start only on submit.
                    return false;
                }
            });

            // With no results shown, the field is expanded so the user can start typing.
            if ( searchAdapter.getCount() == 0 ) {

                searchItem.expandActionView();
            }

            // The last successful response is re-applied so results reappear after the menu is
            // rebuilt or the screen resumes.
            TonesSearchSuccessEvent cachedSearchResponse = LocalStorage
                .getLastSearchSuccessResponse(context);

            if (cachedSearchResponse != null) {
                updateViewWithToneSearchSuccessEvent(cachedSearchResponse);
            }
        }
    }

    @Subscribe
    @Override
    public void searchResponse(TonesSearchResponseEvent tonesSearchResponseEvent) {
        super.searchResponse(tonesSearchResponseEvent);
    }

    @Override
    protected void setToneAsChecked(Tone tone) {

        // The returned index already counts the header row, so it matches ListView positions. It
        // is -1 when the tone is not in the list.
        int toneListPosition = searchAdapter.getIndexOfItem(tone);
        foundTonesListView.setItemChecked(toneListPosition, true);
    }

    @Override
    protected void clearSelection() {

        // Choices are cleared first, then the adapter redraws rows so no checked state remains
        // visible.
        foundTonesListView.clearChoices();
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        Activity currentActivity = getActivity();
        currentActivity.setTitle(R.string.title_tonesearch);

    }

    @Subscribe
    public void getNetworkConnectivityEvent(NetworkConnectivityEvent networkEvent) {

        boolean connectionExists = networkEvent
            .isNetworkConnectionAvailable();

        shouldShowNoInternetView(connectionExists);

        // Rebuilding the menu runs onCreateOptionsMenu and thus initSearch, which shows or hides
        // the search for the new connectivity state.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Adapter class for tone search results ListView
     */
    private class SearchAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        /**
         * Holds the list passed to setTones by reference; it starts as an empty list so getCount
         * is 0 before any search.
         */
        private List<Tone>           tones;

        private SearchAdapter(Context context) {

            inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            tones = new LinkedList<Tone>();
        }

        public void setTones(List<Tone> foundTones) {

            tones = foundTones;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            return tones.size();
        }

        @Override
        public Tone getItem(int position) {

            return tones.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Row id is the adapter position; tones have no stable id here.
            return position;

        }

        /**
         * Linear scan by equals that returns the ListView position (index + 1 for the header). A
         * tone at index 0 yields 1, and an empty list or no match yields -1.
         */
        public int getIndexOfItem(Tone searchTone) {

            int index;
            int toneListSize = tones.size();

            for (index = 0; index < toneListSize; index++) {

                Tone tone = getItem(index);
                if ( searchTone.equals(tone) ) {

                    // Adjusting index value according to header
                    // view position
                    return (index + 1);
                }
            }

            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, and a row is inflated only when none is offered.
            if ( convertView == null ) {

                convertView = inflater.inflate(
                        R.layout.search_tones_row, parent, false);
            }

            Tone currentTone = getItem(position);

            return setUpCommonControls(convertView, currentTone);
        }

    }

}
