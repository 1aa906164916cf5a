package com.branera.amplifi.ui.drawer;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.helpers.MainThreadBus;
import com.squareup.otto.Subscribe;

import roboguice.fragment.RoboFragment;

/**
 * The main screen's navigation drawer: a list of DrawerItems, where list position equals the enum
 * ordinal, and a Settings row below it. The subclass assigns adapter in its onCreate; this class
 * puts it on the list in onCreateView. The host activity must implement
 * NavigationDrawerCallbacks.
 */
public abstract class NavigationDrawerFragment extends RoboFragment {

    /**
     * Implemented by the activity that hosts the drawer.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when a drawer item is selected, after the drawer is closed.
         */
        void onNavigationDrawerItemSelected(DrawerItems item);

        /**
         * Called when the Settings row, which is not a DrawerItems entry, is selected.
         */
        void onSettingsSelected();
    }

    @Inject
    protected EditorBuffer editorBuffer;

    @Inject
    private MainThreadBus bus;

    /**
     * Assigned by the subclass in onCreate, before onCreateView sets it on the list.
     */
    protected DrawerAdapter adapter;
    protected ListView listView;

    /**
     * Model name and icon of the connected device, filled in by the subclass's refreshDeviceInfo.
     */
    protected String mOfficialModelName;
    protected int modelIconResource;

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * The drawer view inside the DrawerLayout, i.e. this fragment's view as placed by setUp.
     */
    private View mFragmentContainerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the callbacks, or this cast throws
        // ClassCastException.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navigation_drawer_fragment, container, false);

        listView = (ListView) view.findViewById(R.id.lv_navigation_drawer);
        listView.setAdapter(adapter);
        setListViewOnClickListener();

        view.findViewById(R.id.ll_navigation_drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSettings();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets onOptionsItemSelected pass the home button to the drawer toggle.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
        // Connection events posted while paused were missed, so the rows are set from the current
        // state.
        if (editorBuffer.hasConnectedSppAndIsOnline()) {
            refreshDeviceInfo();
        } else {
            setHardwareItem(false);
            invalidate();
        }
    }

    @Override
    public void onPause() {
        bus.unregister(this);
        super.onPause();
    }

    /**
     * Hooks the drawer to the activity's DrawerLayout and action bar.
     *
     * @param fragmentId   id of this fragment's view in the activity layout, the drawer view
     * @param drawerLayout the layout holding the drawer and the content
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                mDrawerLayout,
                R.drawable.ic_navigation_drawer,
                R.string.drawer_toggle_open,
                R.string.drawer_toggle_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                // The activity and its fragments build their menus and title again for the
                // closed drawer.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                bus.post(new DrawerOpenedEvent());
                getActivity().invalidateOptionsMenu();
            }
        };

        // syncState runs after the activity has restored its state, so the indicator matches the
        // drawer.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    /**
     * Checks the item's row, closes the drawer and tells the activity.
     */
    public void selectItem(DrawerItems item) {
        if (listView != null) {
            listView.setItemChecked(item.ordinal(), true);
        }
        closeDrawer();
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(item);
        }
    }

    /**
     * Settings is not a list row, so no row stays checked.
     */
    private void selectSettings() {
        if (listView != null) {
            listView.clearChoices();
            listView.requestLayout();
        }
        closeDrawer();
        if (mCallbacks != null) {
            mCallbacks.onSettingsSelected();
        }
    }

    /**
     * Draws the rows again, so labels, icons and enabled states follow the current connection and
     * user.
     */
    public void invalidate() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called once the list exists. By default a row selects the item at its position.
     */
    protected void setListViewOnClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(DrawerItems.values()[position]);
            }
        });
    }

    /**
     * Called only while a device is connected, so a subclass may read the connected device
     * unchecked. By default the rows are drawn again.
     */
    protected void refreshDeviceInfo() {
        invalidate();
    }

    /**
     * Sets the HARDWARE item for the current connection; the subclass decides how it looks.
     *
     * @param setItemOnStart true to show the not-connected state whatever the connection
     */
    protected void setHardwareItem(boolean setItemOnStart) {
    }

    /**
     * Subclasses must declare this again with @Subscribe, since Otto reads only the registered
     * class's own methods.
     */
    @Subscribe
    public void onDeviceStateChanged(DeviceStateChangeEvent stateChangeEvent) {
        if (stateChangeEvent.isDeviceConnected()) {
            refreshDeviceInfo();
        } else {
            setHardwareItem(false);
            invalidate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle opens or closes the drawer on the home button while its indicator is shown.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
