/*
 * Shows the firmware page for an amp: the current device's image and firmware version, plus an
 * expandable list of latest and earlier releases. The user can open a release in a details
 * fragment or pull down to reload the list. refreshDynamicUI picks which device to describe, and
 * refreshAdapter copies the release lists held by DeviceUpdateManager into the adapter. Both run
 * in response to bus events, which arrive only between onResume and onPause. The device fields set
 * in refreshDynamicUI are read later by the list's child click listener, and a subclass supplies
 * the per-model image through setAmpFlashImage.
 */
package com.branera.amplifi.ui.firmware;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.cloud.firmware.FirmwareUpdate;
import com.branera.amplifi.device.DeviceUpdateManager;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.device.events.ForceUpdateDeviceEvent;
import com.branera.amplifi.device.events.NoNeedToForceUpdateDeviceEvent;
import com.branera.amplifi.device.models.ConnectedLine6Device;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.ui.drawer.DrawerActivityInterface;
import com.branera.amplifi.ui.firmware.events.FirmwareUpdateLoadingFailureEvent;
import com.branera.amplifi.ui.firmware.events.FirmwareUpdatesLoadedEvent;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import roboguice.fragment.RoboFragment;

public abstract class AmpFlashFragment extends RoboFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static String TAG = AmpFlashFragment.class.getSimpleName();
    /**
     * Set in onAttach from the host activity and used to swap in the details fragment when a
     * release row is tapped.
     */
    private DrawerActivityInterface drawerActivityInterface;
    private UpdatesListAdapter updatesListAdapter;
    private ExpandableListView previousReleasesList;
    protected ImageView ampFlashImage;
    private TextView flashVersion;
    @Inject
    private DeviceUpdateManager deviceUpdateManager;
    @Inject
    private EditorBuffer editorBuffer;
    @Inject
    private MainThreadBus bus;
    /**
     * Last device found by refreshDynamicUI, shared with the release click listener. It and
     * modelName are kept, not cleared, when no device is found.
     */
    private BluetoothDevice updatingBluetoothDevice;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String modelName;
    private View progressView;
    private ViewFlipper updateServicesFlipper;

    //Init methods
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // DrawerActivityInterface.
        drawerActivityInterface = (DrawerActivityInterface) activity;
    }

    /**
     * Register to the bus
     */
    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
    }

    /**
     * Unregister from the bus
     */
    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    /**
     * Inflate the view and call the refreshDynamicUI method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.amp_flash_fragment, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.srl_swipe_container);
        progressView = root.findViewById(R.id.v_custom_progress);
        flashVersion = (TextView) root.findViewById(R.id.flash_version);
        ampFlashImage = (ImageView) root.findViewById(R.id.ampFlashImage);
        updateServicesFlipper = (ViewFlipper) root.findViewById(R.id.update_services_flipper);
        previousReleasesList = (ExpandableListView) root.findViewById(R.id.releases_list);
        updatesListAdapter = new UpdatesListAdapter();
        previousReleasesList.setAdapter(updatesListAdapter);
        previousReleasesList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Enables pull-to-refresh only when the list sits at its very top: the first row
                // is position 0 and its top edge is at 0. Scrolled even one pixel down, the
                // gesture scrolls the list instead of reloading. The null and child-count checks
                // cover calls made before any row exists.
                if ((previousReleasesList != null) &&
                        (previousReleasesList.getChildCount() > 0)) {
                    boolean firstItemVisible = previousReleasesList.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = (previousReleasesList.getChildAt(0).getTop() == 0);
                    swipeRefreshLayout.setEnabled(firstItemVisible && topOfFirstItemVisible);
                }
            }
        });
        // Fills the header and click listener before the view is returned. The list itself stays
        // empty until a loaded, state-change or force-update event calls refreshAdapter.
        refreshDynamicUI();
        return root;
    }

    protected void refreshDynamicUI() {
        // A connected, online device takes priority over one in force-update state. With neither,
        // the device stays null, the version stays empty and the header shows default text.
        String currentFirmwareVersion = "";
        ConnectedLine6Device updateUILine6Device = null;
        if (editorBuffer.hasConnectedSppAndIsOnline()) {
            updateUILine6Device = editorBuffer.getConnectedLine6Device();
            updatingBluetoothDevice = updateUILine6Device.getBluetoothDevice();
            modelName = updateUILine6Device.getModelName();
            currentFirmwareVersion = updateUILine6Device.getFirmwareVersionAsString();
        } else if (editorBuffer.isInForceUpdateState()) {
            updateUILine6Device = editorBuffer.getForceUpdateLine6Device();
            updatingBluetoothDevice = updateUILine6Device.getBluetoothDevice();
            modelName = updateUILine6Device.getModelName();
            currentFirmwareVersion = updateUILine6Device.getFirmwareVersionAsString();
        }
        updateUIWithModel(updateUILine6Device);
        // Advances the flipper to its next child on every call, so repeated refreshes move through
        // its children in turn, wrapping after the last.
        updateServicesFlipper.showNext();

        //prepare the listview
        final String finalCurrentFirmwareVersion = currentFirmwareVersion;
        previousReleasesList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                FirmwareUpdate update = (FirmwareUpdate) updatesListAdapter.getChild(groupPosition, childPosition);
                UpdateDetailsFragment updateDetailsFragment = UpdateDetailsFragment.newInstance(
                        modelName,
                        finalCurrentFirmwareVersion,
                        update.getVersion(),
                        update.getDescription(),
                        update.getPre_update_url(),
                        update.getPostUpdateUrl(),
                        update.getReleaseDate(),
                        update.getFilesize(),
                        update.getMd5Checksum(),
                        update.getReleaseId(),
                        updatingBluetoothDevice);
                drawerActivityInterface.changeFragment(updateDetailsFragment, true);
                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });
    }

    /**
     * Initialize the listener and set the color schemes of the progressbar.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.title_amp_flash);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorScheme(R.color.white,
                R.color.black,
                R.color.white,
                R.color.black);

    }

    /**
     * OnRefresh or swipe method which refreshes the updates only if a device is available and the network is connected.
     */
    @Override
    public void onRefresh() {
        // Reloads only when there is both a device to query and a network connection. Otherwise it
        // warns and stops the spinner directly, because no reload is started.
        if (((editorBuffer.isInForceUpdateState() ||
                editorBuffer.hasConnectedSppAndIsOnline()) && Utils.hasNetworkConnection(getActivity()))) {
            deviceUpdateManager.refreshUpdates();
        } else {
            Crouton.makeText(getActivity(), getResources().getString(R.string.refresh_firmware_list_error), Style.ALERT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Update UI with the corresponding model if the model is null, just view the defaults.
     */
    private void updateUIWithModel(ConnectedLine6Device updateUILine6Device) {
        // With no device the image is left as it was, and only the version text falls back to a
        // default.
        if (updateUILine6Device != null) {
            setAmpFlashImage(updateUILine6Device);
            flashVersion.setText(updateUILine6Device.getFirmwareVersionAsString());
        } else {
            flashVersion.setText(getString(R.string.amp_flash_default_version));
        }
    }

    protected abstract void setAmpFlashImage(ConnectedLine6Device updateUILine6Device);

    private void refreshAdapter() {
        // Rebuilds the list from scratch: the adapter is cleared, then filled with earlier
        // releases followed by latest ones, so a second load never duplicates rows. An empty
        // manager list leaves its group empty.
        progressView.setVisibility(View.VISIBLE);
        updatesListAdapter.clearAdapter();
        for (FirmwareUpdate firmwareUpdate : deviceUpdateManager.getEarlierFirmwareUpdates()) {
            updatesListAdapter.addToEarlierUpdatesList(firmwareUpdate);
        }
        for (FirmwareUpdate firmwareUpdate : deviceUpdateManager.getLatestFirmwareUpdates()) {
            updatesListAdapter.addToLatestUpdatesList(firmwareUpdate);
        }
        progressView.setVisibility(View.GONE);
        // Both groups are expanded after each rebuild, and notifyDataSetChanged then redraws the
        // list with the new rows.
        previousReleasesList.expandGroup(0);
        previousReleasesList.expandGroup(1);
        updatesListAdapter.notifyDataSetChanged();
        // Ends the spinner started by a pull in onRefresh.
        swipeRefreshLayout.setRefreshing(false);
    }

    //SUBSCRIBED EVENTS
    @Subscribe
    public void onFirmwareUpdatesLoaded(FirmwareUpdatesLoadedEvent firmwareUpdatesLoadedEvent) {
        refreshAdapter();
    }

    @Subscribe
    public void onDeviceStateChange(DeviceStateChangeEvent deviceStateChangeEvent) {
        // On disconnect the list is rebuilt from whatever the manager still holds. The header is
        // refreshed for every state change.
        if (!deviceStateChangeEvent.isDeviceConnected()) {
            refreshAdapter();
        }
        refreshDynamicUI();
    }

    @Subscribe
    public void onFirmwareUpdateLoadingFailure(FirmwareUpdateLoadingFailureEvent firmwareUpdateLoadingFailureEvent){
        // The alert appears only for a connected, online device with no stashed list. The event is
        // then marked seen, so a later delivery of the same event does not show it again. The
        // spinner stops in every case.
        if (editorBuffer.hasConnectedSppAndIsOnline() && !deviceUpdateManager.hasStashedUpdateList() && !firmwareUpdateLoadingFailureEvent.wasSeenByUI()){
            Crouton.makeText(getActivity(), "Error while loading the updates", Style.ALERT).show();
            firmwareUpdateLoadingFailureEvent.setWasSeenByUI();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Subscribe
    public void onForceUpdateDevice(ForceUpdateDeviceEvent forceUpdateDeviceEvent){
        // The header is refreshed first, then the list, so the force-update device is set before
        // its releases are shown.
        refreshDynamicUI();
        refreshAdapter();
    }

    @Subscribe
    public void onNotNeededToForceUpdateDevice(NoNeedToForceUpdateDeviceEvent noNeedToForceUpdateDeviceEvent){
        // Only the header is refreshed; the list is left as it is.
        refreshDynamicUI();
    }
}
