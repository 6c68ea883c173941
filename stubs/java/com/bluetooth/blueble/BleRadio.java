package com.bluetooth.blueble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the BLE library com.bluetooth.blueble (this package): the radio of the host.
 * It holds the peripherals a test (or the start) places in it; it answers nothing by itself,
 * the test plays the meter. Every library callback arrives on the main looper (post), so a test
 * runs posted work with shadowOf(Looper.getMainLooper()).idle().
 *
 * API for tests:
 * <pre>
 *   BleRadio.Peripheral meter = BleRadio.add("DT-72A 01", "AA:BB:CC:DD:EE:01"); // in range now
 *   meter.isConnected();          // a BleDevice of the app is linked to it
 *   meter.written();              // every byte[] the app wrote to its write characteristic
 *   meter.send(frame1, frame2);   // each array is one notification to the linked device
 *   meter.disconnect();           // the meter drops the link (DISCONNECTED reaches the app)
 *   BleRadio.clear();             // drops every peripheral (call it before each test)
 * </pre>
 * Each peripheral has one GATT service (advertised) with a notify characteristic and a write
 * characteristic. A scan reports the peripherals that are not connected and that the scan filter
 * acknowledges; one added while the manager scans is reported at once. Connecting to a MAC that
 * is not in the radio fails (ConnectionFailListener). Notifications reach the device only after
 * the app enabled notify on the notify characteristic; writes count only on the write
 * characteristic the app chose (setWireUUIID). isConnected() turns true inside connect(), on the
 * caller's thread (MainActivity connects on a thread of its own: wait for it, then idle).
 */
public final class BleRadio {
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    private static final List<Peripheral> PERIPHERALS = new CopyOnWriteArrayList<>();
    /** The manager the native Init made last; it scans and connects. */
    static volatile MyBleManager manager;

    private BleRadio() {
    }

    public static Peripheral add(String name, String mac) {
        Peripheral p = new Peripheral(name, mac);
        PERIPHERALS.add(p);
        MyBleManager m = manager;
        if (m != null) m.advertise(p);
        return p;
    }

    public static void clear() {
        for (Peripheral p : PERIPHERALS) p.disconnect();
        PERIPHERALS.clear();
    }

    static List<Peripheral> all() {
        return PERIPHERALS;
    }

    static Peripheral find(String mac) {
        for (Peripheral p : PERIPHERALS) {
            if (p.mac.equalsIgnoreCase(mac)) return p;
        }
        return null;
    }

    public static final class Peripheral {
        public final String name;
        public final String mac;
        final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        private final List<byte[]> written = new CopyOnWriteArrayList<>();
        volatile BleDevice device;

        Peripheral(String name, String mac) {
            this.name = name;
            this.mac = mac;
            service.addCharacteristic(new BluetoothGattCharacteristic(NOTIFY,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }

        public boolean isConnected() {
            return device != null;
        }

        public List<byte[]> written() {
            return new ArrayList<>(written);
        }

        void received(byte[] data) {
            written.add(data);
        }

        public void send(byte[]... packets) {
            BleDevice d = device;
            if (d == null) return;
            for (byte[] packet : packets) d.notified(NOTIFY, packet.clone());
        }

        public void disconnect() {
            BleDevice d = device;
            if (d != null) d.disconnect();
        }
    }
}
