/*
 * Part of the stand-in for the guitar amp (see Amp), a Bluetooth device these machines lack.
 * Robolectric's ShadowBluetoothDevice does not shadow createInsecureRfcommSocketToServiceRecord,
 * the call the app opens its SPP socket with; the real method makes a BluetoothSocket whose
 * ShadowBluetoothSocket has piped streams but nobody at their other end. This shadow makes the
 * same socket and hands it to the amp the device stands for, which takes the other end. It must
 * be registered with Robolectric (@Config(shadows = ...) or robolectric.properties).
 */
package standin.amp;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class AmpBluetoothDeviceShadow extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(final UUID uuid) throws IOException {
        final BluetoothSocket socket = reflector(DeviceReflector.class, device).createInsecureRfcommSocketToServiceRecord(uuid);
        Amp.socketCreated(device, socket);
        return socket;
    }

    @ForType(BluetoothDevice.class)
    interface DeviceReflector {
        @Direct
        BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException;
    }
}
