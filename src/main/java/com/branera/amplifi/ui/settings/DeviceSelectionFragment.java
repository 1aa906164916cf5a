/*
 * Abstract device screen that lists the amplifier devices and Bluetooth audio sinks known to the
 * connection manager, highlights the connected ones and lets the user pick either. Lists are
 * rebuilt from the manager on resume, on each bus event while resumed, and when the system reports
 * Bluetooth switched on. Picking an amplifier is reported to the editor buffer, and picking a sink
 * swaps the audio connection. The advanced-routing check box, persisted through AccountManager,
 * shows or hides the amplifier list. Subclasses only choose the device picture.
 */
package com.branera.amplifi.ui.settings;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.device.DeviceConnectionManager;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.events.AudioSinkConnectedEvent;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.device.interfaces.DeviceStateChangeListener;
import com.branera.amplifi.device.models.Line6Device;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.ui.custom.CustomCheckBox;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import roboguice.fragment.RoboFragment;

public abstract class DeviceSelectionFragment extends RoboFragment implements DeviceStateChangeListener {

    @Inject
    protected DeviceConnectionManager deviceConnectionManager;
    @Inject
    private EditorBuffer editorBuffer;
    @Inject
    private MainThreadBus bus;

    private ListView audioSinksListView;
    private CustomCheckBox advancedRoutingCheckBox;
    private View toneEditingTextView;
    private TextView audioSinkTitleTextView;
    private View progressBar;

    private ListView aMPLIFiListView;
    private ArrayAdapter<Line6Device> deviceAdapter;
    private ArrayAdapter<Line6Device> audioSinkAdapter;

    private AlertDialog turnOnBTDialog;

    /**
     * Lives as long as the fragment (registered in onCreate, removed in onDestroy) and rebuilds
     * both lists once the adapter reports STATE_ON; other states such as turning on or off are
     * ignored.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                // The fallback 0x80000000, used when the extra is absent, does not match STATE_ON,
                // so such an intent causes no refresh.
                int BTState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0x80000000);
                if (BTState == BluetoothAdapter.STATE_ON) {
                    refreshDevicesLists();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
        getActivity().registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are only looked up here; adapters and listeners are attached in onViewCreated.
        View root = inflater.inflate(R.layout.devices_fragment, container, false);
        toneEditingTextView = root.findViewById(R.id.toneEditing);
        audioSinkTitleTextView = (TextView) root.findViewById(R.id.tv_audio_playback);
        progressBar = root.findViewById(R.id.customProgressView);
        aMPLIFiListView = (ListView) root.findViewById(R.id.lv_devices);
        audioSinksListView = (ListView) root.findViewById(R.id.sinks);
        advancedRoutingCheckBox = (CustomCheckBox) root.findViewById(R.id.advancedRouting);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Amplifier rows: the device connected over SPP is drawn gray on light gray and every
        // other row white on black; both branches set all three colors because rows are recycled
        // through convertView.
        deviceAdapter = new ArrayAdapter<Line6Device>(getActivity(), R.layout.line6device, new ArrayList<Line6Device>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.line6device, null);
                }

                Line6Device device = getItem(position);

                TextView name = (TextView) convertView.findViewById(R.id.tv_device_name);
                name.setText(device.getDeviceName());

                ImageView devicePicture = (ImageView) convertView.findViewById(R.id.iv_device_picture);
                setDevicePicture(device, devicePicture);

                if (editorBuffer.isCurrentlyConnectedSPP(device)) {
                    name.setTextColor(getResources().getColor(R.color.med_gray));
                    name.setBackgroundColor(getResources().getColor(R.color.light_gray));
                    devicePicture.setBackgroundColor(getResources().getColor(R.color.light_gray));
                } else {
                    name.setTextColor(Color.WHITE);
                    name.setBackgroundColor(getResources().getColor(R.color.black));
                    devicePicture.setBackgroundColor(getResources().getColor(R.color.black));
                }

                return convertView;
            }
        };

        aMPLIFiListView.setAdapter(deviceAdapter);
        aMPLIFiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only reports the choice to the editor buffer; the list is redrawn later by
                // refreshDevicesLists.
                Line6Device item = (Line6Device) aMPLIFiListView.getAdapter().getItem(position);
                editorBuffer.userHasChosenLine6Device(item);
            }
        });

        // Sink rows follow the same coloring rule, keyed on the connection manager's connected
        // audio sink, and keep the layout's own picture since none is set here.
        audioSinkAdapter = new ArrayAdapter<Line6Device>(getActivity(), R.layout.line6device, new ArrayList<Line6Device>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.line6device, null);
                }

                Line6Device device = getItem(position);

                TextView name = (TextView) convertView.findViewById(R.id.tv_device_name);
                name.setText(device.getDeviceName());

                ImageView devicePicture = (ImageView) convertView.findViewById(R.id.iv_device_picture);

                if (deviceConnectionManager.isCurrentlyConnectedAudioSink(device)) {
                    name.setTextColor(getResources().getColor(R.color.med_gray));
                    name.setBackgroundColor(getResources().getColor(R.color.light_gray));
                    devicePicture.setBackgroundColor(getResources().getColor(R.color.light_gray));
                } else {
                    name.setTextColor(Color.WHITE);
                    name.setBackgroundColor(getResources().getColor(R.color.black));
                    devicePicture.setBackgroundColor(getResources().getColor(R.color.black));
                }
                return convertView;
            }
        };

        audioSinksListView.setAdapter(audioSinkAdapter);

        audioSinksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Line6Device item = (Line6Device) audioSinksListView.getAdapter().getItem(position);
                // Clicking the already connected sink does nothing. Otherwise every connected sink
                // is disconnected first and then the chosen one is connected, so at most one sink
                // is connected through this screen. For example, with sink A connected, tapping B
                // disconnects A and connects B.
                if (!deviceConnectionManager.isCurrentlyConnectedAudioSink(item)) {
                    if (deviceConnectionManager.hasConnectedAudioSink()) {
                        for (BluetoothDevice sink : deviceConnectionManager.getConnectedSinks()) {
                            deviceConnectionManager.disconnectAudioSink(sink);
                        }
                    }

                    deviceConnectionManager.connectAsAudioSink(item.getDevice());
                }
            }
        });

        // Persists the choice. When checked, it shows the amplifier list and tone-editing label
        // and titles the sink list as audio playback; when unchecked, it hides both and the sink
        // list becomes the device chooser.
        advancedRoutingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                AccountManager.setUserAdvancedRouting(getActivity(), checked);
                aMPLIFiListView.setVisibility(checked ? View.VISIBLE : View.GONE);
                toneEditingTextView.setVisibility(checked ? View.VISIBLE : View.GONE);
                if (checked) {
                    audioSinkTitleTextView.setText(getResources().getString(R.string.device_selection_audio_playback));
                } else {
                    audioSinkTitleTextView.setText(getResources().getString(R.string.device_selection_select_device));
                }
            }
        });

        // Restores the saved setting; the listener is attached first so it can apply the matching
        // visibility and title.
        advancedRoutingCheckBox.setChecked(AccountManager.getUserAdvancedRouting(getActivity()));
    }

    protected abstract void setDevicePicture(Line6Device device, ImageView devicePicture);

    @Override
    public void onResume() {
        super.onResume();

        // Progress starts from the buffer's connecting state because connection events fired while
        // paused were not received.
        if (editorBuffer.isConnecting()) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        // Bus events arrive only between here and the unregister in onPause.
        bus.register(this);
        refreshDevicesLists();

        // The Bluetooth dialog is kept in a field so onPause can dismiss it; it is not shown once
        // the activity is finishing, so no window is attached to a closing activity.
        if (Utils.shouldShowBluetoothDialog()) {
            turnOnBTDialog = Utils.prepareBluetoothDialog(getActivity());
            if (!getActivity().isFinishing()) {
                turnOnBTDialog.show();
            }
        }
    }

    /**
     * Rebuilds both lists from the manager each time instead of merging, so removed devices vanish
     * and highlights are redrawn; the adapters must already exist, that is, onViewCreated must
     * have run.
     */
    public void refreshDevicesLists() {
        audioSinkAdapter.clear();
        deviceAdapter.clear();
        deviceAdapter.addAll(deviceConnectionManager.getAMPLIFiDevices());
        audioSinkAdapter.addAll(deviceConnectionManager.getSinkDevices());

    }

    @Override
    public void onPause() {
        bus.unregister(this);
        super.onPause();

        // Only a dialog that is still showing is dismissed and the field cleared, keeping it from
        // outliving the paused screen.
        if (turnOnBTDialog != null) {
            if (turnOnBTDialog.isShowing()) {
                turnOnBTDialog.dismiss();
                turnOnBTDialog = null;
            }
        }
    }

    @Subscribe
    public void onAudioSinkStateChanged(AudioSinkConnectedEvent audioSinkConnectedEvent) {
        refreshDevicesLists();
    }

    @Subscribe
    @Override
    public void onDeviceStateChanged(DeviceStateChangeEvent stateChangeEvent) {
        refreshDevicesLists();
        // Progress stays visible during both connecting and disconnecting; any other state hides
        // it.
        if (stateChangeEvent.isDeviceConnecting() || stateChangeEvent.isDeviceDisconnecting()) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(broadcastReceiver);
    }
}
