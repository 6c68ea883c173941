/*
 * Ties a device, by MAC, to a free BleRadio peripheral on connect, moving it from DISCONNECTED to
 * CONNECTED and adding INITIALIZED. A missing or taken peripheral counts one more failure and
 * sends a fail event whose listener may ask for a retry. A successful connect resets that count.
 * disconnect frees the peripheral and the notify UUID. write hands a copy to the peripheral only
 * while the write UUID equals BleRadio.WRITE, and notifications pass only for the enabled UUID.
 * All listener calls are queued through manager.post.
 */
package com.bluetooth.blueble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.bluetooth.blueble.utils.Utils_Byte;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for com.bluetooth.blueble.BleDevice (see BleRadio): one remote device of a manager,
 * linked to a radio peripheral while connected. connect, disconnect and write are what the
 * native "ble" stand-in calls.
 */
public class BleDevice extends BleNode {

    public interface StateListener {
        void onEvent(StateEvent event);

        final class StateEvent {
            private final BleDevice device;
            private final BleDeviceState entered;

            StateEvent(BleDevice device, BleDeviceState entered) {
                this.device = device;
                this.entered = entered;
            }

            public BleDevice device() {
                return device;
            }

            public boolean didEnter(BleDeviceState state) {
                return entered == state;
            }

            @Override
            public String toString() {
                return device + " entered " + entered;
            }
        }
    }

    public interface ConnectionFailListener extends BleNode.ConnectionFailListener {
        Please onEvent(ConnectionFailEvent event);

        final class ConnectionFailEvent {
            private final BleDevice device;
            private final int failures;

            ConnectionFailEvent(BleDevice device, int failures) {
                this.device = device;
                this.failures = failures;
            }

            public BleDevice device() {
                return device;
            }

            /** The peripheral did not answer. */
            public int gattStatus() {
                return BluetoothGatt.GATT_FAILURE;
            }

            /** Failed attempts in a row, this one included. */
            public int failureCountSoFar() {
                return failures;
            }

            @Override
            public String toString() {
                return "connection to " + device + " failed, attempt " + failures;
            }
        }
    }

    public interface ReadWriteListener {
        void onEvent(ReadWriteEvent event);

        final class ReadWriteEvent {
            private final BleDevice device;
            private final UUID uuid;
            private final byte[] data;

            ReadWriteEvent(BleDevice device, UUID uuid, byte[] data) {
                this.device = device;
                this.uuid = uuid;
                this.data = data;
            }

            @Override
            public String toString() {
                return "write " + Utils_Byte.bytesToHexString(data) + " to " + uuid + " of " + device;
            }
        }
    }

    private final MyBleManager manager;
    private final String mac;
    volatile String name;
    private final EnumSet<BleDeviceState> states = EnumSet.of(BleDeviceState.DISCONNECTED);
    private BleRadio.Peripheral peripheral;
    private volatile UUID notifyUuid, writeUuid;
    private int failures;
    private DeviceStateListener stateListener;
    private NotificationListener notificationListener;

    BleDevice(MyBleManager manager, String mac, String name) {
        this.manager = manager;
        this.mac = mac;
        this.name = name;
    }

    public String getMacAddress() {
        return mac;
    }

    public String getName_native() {
        return name;
    }

    /** No name was given over the native one. */
    public String getName_override() {
        return name;
    }

    /** This radio does no bonding. */
    public boolean isBond() {
        return false;
    }

    public synchronized boolean is(BleDeviceState state) {
        return states.contains(state);
    }

    public void setListener_State(DeviceStateListener listener) {
        stateListener = listener;
    }

    public void setListener_Notification(NotificationListener listener) {
        notificationListener = listener;
    }

    public synchronized UUID[] getAdvertisedServices() {
        return peripheral == null ? null : new UUID[]{peripheral.service.getUuid()};
    }

    public synchronized List<BluetoothGattService> getNativeServices_List() {
        return peripheral == null ? Collections.<BluetoothGattService>emptyList()
                : Collections.singletonList(peripheral.service);
    }

    public synchronized List<BluetoothGattCharacteristic> getNativeCharacteristics_List(UUID service) {
        return peripheral == null || !peripheral.service.getUuid().equals(service)
                ? new ArrayList<BluetoothGattCharacteristic>() : peripheral.service.getCharacteristics();
    }

    public void enableNotify(UUID characteristic) {
        notifyUuid = characteristic;
    }

    /** The characteristic write(byte[]) goes to. */
    public void setWireUUIID(UUID characteristic) {
        writeUuid = characteristic;
    }

    /** Native ConnectBLE. Goes CONNECTED then INITIALIZED, or fails when the MAC is not in range. */
    public synchronized void connect() {
        if (peripheral != null) return;
        BleRadio.Peripheral p = BleRadio.find(mac);
        if (p == null || p.device != null) {
            final ConnectionFailListener.ConnectionFailEvent event = new ConnectionFailListener.ConnectionFailEvent(this, ++failures);
            manager.post(() -> {
                ConnectionFailListener listener = manager.connectionFailListener;
                if (listener != null && listener.onEvent(event) == BleNode.ConnectionFailListener.Please.retry()) connect();
            });
            return;
        }
        failures = 0;
        peripheral = p;
        p.device = this;
        enter(BleDeviceState.CONNECTED, BleDeviceState.DISCONNECTED);
        enter(BleDeviceState.INITIALIZED, null);
    }

    /** Native DisConnectBLE, or the peripheral dropping the link. */
    public synchronized void disconnect() {
        if (peripheral == null) return;
        peripheral.device = null;
        peripheral = null;
        notifyUuid = null;
        states.remove(BleDeviceState.INITIALIZED);
        enter(BleDeviceState.DISCONNECTED, BleDeviceState.CONNECTED);
    }

    /** Native writeData: reaches the peripheral only on its write characteristic. */
    public void write(byte[] data) {
        BleRadio.Peripheral p;
        synchronized (this) {
            p = peripheral;
        }
        if (p == null || !BleRadio.WRITE.equals(writeUuid)) return;
        final byte[] copy = data.clone();
        p.received(copy);
        manager.post(() -> {
            ReadWriteListener listener = manager.readWriteListener;
            if (listener != null) listener.onEvent(new ReadWriteListener.ReadWriteEvent(this, writeUuid, copy));
        });
    }

    void notified(UUID characteristic, byte[] data) {
        if (!characteristic.equals(notifyUuid)) return;
        final NotificationListener.NotificationEvent event = new NotificationListener.NotificationEvent(this, data);
        manager.post(() -> {
            if (notificationListener != null) notificationListener.onEvent(event);
            if (manager.notificationListener != null) manager.notificationListener.onEvent(event);
        });
    }

    private void enter(BleDeviceState state, BleDeviceState left) {
        if (left != null) states.remove(left);
        states.add(state);
        final StateListener.StateEvent event = new StateListener.StateEvent(this, state);
        manager.post(() -> {
            if (manager.deviceStateListener != null) manager.deviceStateListener.onEvent(event);
            if (stateListener != null) stateListener.onEvent(event);
        });
    }

    @Override
    public String toString() {
        return name + " " + mac;
    }
}
