/*
 * Recognizes AMPLIFi-family Bluetooth devices by their advertised name and tells apart names in
 * the older firmware style, on top of the inherited connection handling.
 */
package com.branera.amplifi.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.branera.amplifi.helpers.MainThreadBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Singleton
public class AmplifiDeviceConnectionManager extends DeviceConnectionManager {

	@Inject
	public AmplifiDeviceConnectionManager(Context context, EditorBuffer editorBuffer, MainThreadBus bus) {
		super(context, editorBuffer, bus);
	}

	@Override
	public boolean checkIfSupportedDevice(BluetoothDevice deviceChanged) {
		// Matching is a case-insensitive substring test, so any name containing one of the five
		// model tags passes, e.g. MY_AMPLIFI_150_X; a null device or null name returns false.
		return deviceChanged != null && deviceChanged.getName() != null &&
			(deviceChanged.getName().toUpperCase().contains("AMPLIFi_75".toUpperCase()) ||
			 deviceChanged.getName().toUpperCase().contains("AMPLIFi_150".toUpperCase()) ||
			 deviceChanged.getName().toUpperCase().contains("FX100".toUpperCase()) ||
			 deviceChanged.getName().toUpperCase().contains("AMPLIFi_TT".toUpperCase()) ||
			 deviceChanged.getName().toUpperCase().contains("AMPLIFi_30".toUpperCase()));
	}

	@Override
	protected boolean isOldFirmware(String advertisedName) {
		boolean oldFirmware = false;
		if (advertisedName != null) {
			// Newer names carry a model segment, e.g. AMPLIFI_75_A3, while older ones carry only a
			// hex suffix, e.g. FX100_3C.
			Pattern p = Pattern.compile("AMPLIFI_(75|150|TT|FX100|30)+_[A-F0-9][A-F0-9]", Pattern.CASE_INSENSITIVE);
			Pattern p1 = Pattern.compile("(AMPLIFI|FX100)_[A-F0-9][A-F0-9]", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(advertisedName.toUpperCase());
			Matcher m1 = p1.matcher(advertisedName.toUpperCase());
			// Both patterns must match the whole name, and the name counts as old only when it
			// fits the short form and not the model form: FX100_3C is old, AMPLIFI_75_A3 is not,
			// and a null name is never old.
			if (!m.matches() && m1.matches())
				oldFirmware = true;
		}
		return oldFirmware;
	}
}
