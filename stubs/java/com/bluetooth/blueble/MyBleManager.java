/*
 * States start as {ON}, and the device map is keyed by the upper-case MAC, so a peripheral seen a
 * second time comes back as REDISCOVERED with the same BleDevice. The scan check, the filter and
 * the discovery listener all run inside the posted runnable, on the main looper, because state can
 * change before that runnable runs. turnOff stops the scan and drops every link before it enters
 * OFF. isForegrounded counts activity starts and stops through the lifecycle callbacks that
 * shutdown unregisters.
 */
package com.bluetooth.blueble;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for com.bluetooth.blueble.MyBleManager (see BleRadio for the radio and its test API).
 * Made by the native Init; it scans the radio, keeps one BleDevice per MAC and posts every
 * listener call to the main looper.
 */
public class MyBleManager {

    public interface StateListener {
        void onEvent(StateEvent event);

        final class StateEvent {
            private final BleManagerState entered, exited;

            StateEvent(BleManagerState entered, BleManagerState exited) {
                this.entered = entered;
                this.exited = exited;
            }

            public boolean didEnter(BleManagerState state) {
                return entered == state;
            }

            public boolean didExit(BleManagerState state) {
                return exited == state;
            }

            @Override
            public String toString() {
                return "entered " + entered + ", exited " + exited;
            }
        }
    }

    public interface DiscoveryListener {
        enum LifeCycle { DISCOVERED, REDISCOVERED }

        void onEvent(DiscoveryEvent event);

        final class DiscoveryEvent {
            private final BleDevice device;
            private final LifeCycle lifeCycle;

            DiscoveryEvent(BleDevice device, LifeCycle lifeCycle) {
                this.device = device;
                this.lifeCycle = lifeCycle;
            }

            public BleDevice device() {
                return device;
            }

            public boolean was(LifeCycle lifeCycle) {
                return this.lifeCycle == lifeCycle;
            }
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final EnumSet<BleManagerState> states = EnumSet.of(BleManagerState.ON);
    private final Map<String, BleDevice> devices = new LinkedHashMap<>();
    private final Application application;
    private final Application.ActivityLifecycleCallbacks lifecycle;
    private volatile int startedActivities;
    private volatile BleManagerConfig.ScanFilter scanFilter;
    private boolean ledOpen;
    volatile ReadWriteListener readWriteListener;
    volatile DeviceStateListener deviceStateListener;
    volatile BleDevice.ConnectionFailListener connectionFailListener;
    volatile NotificationListener notificationListener;
    private volatile StateListener stateListener;
    private volatile DiscoveryListener discoveryListener;

    /** Called by the native Init; this manager becomes the one the radio reports to. */
    public MyBleManager(Context context) {
        application = (Application) context.getApplicationContext();
        lifecycle = new Application.ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity a) { startedActivities++; }
            public void onActivityStopped(Activity a) { startedActivities--; }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        };
        application.registerActivityLifecycleCallbacks(lifecycle);
        BleRadio.manager = this;
    }

    void post(Runnable r) {
        main.post(r);
    }

    public void setListener_Read_Write(ReadWriteListener listener) { readWriteListener = listener; }

    public void setListener_State(ManagerStateListener listener) { stateListener = listener; }

    public void setListener_DeviceState(DeviceStateListener listener) { deviceStateListener = listener; }

    public void setListener_Discovery(DiscoveryListener listener) { discoveryListener = listener; }

    public void setListener_ConnectionFail(BleDevice.ConnectionFailListener listener) { connectionFailListener = listener; }

    public void setListener_Notification(NotificationListener listener) { notificationListener = listener; }

    public synchronized boolean is(BleManagerState state) {
        return states.contains(state);
    }

    /** An activity of the app is started (visible). */
    public boolean isForegrounded() {
        return startedActivities > 0;
    }

    public synchronized int getDeviceCount() {
        return devices.size();
    }

    public BleDevice newDevice(String mac) {
        return newDevice(mac, "");
    }

    public synchronized BleDevice newDevice(String mac, String name) {
        BleDevice device = devices.get(mac.toUpperCase());
        if (device == null) {
            device = new BleDevice(this, mac, name);
            devices.put(mac.toUpperCase(), device);
        }
        return device;
    }

    public void startScan() {
        startScan(null);
    }

    public synchronized void startScan(BleManagerConfig.ScanFilter filter) {
        if (!states.contains(BleManagerState.ON)) return;
        scanFilter = filter;
        if (states.add(BleManagerState.SCANNING)) changed(BleManagerState.SCANNING, null);
        for (BleRadio.Peripheral p : BleRadio.all()) advertise(p);
    }

    public synchronized void stopScan() {
        if (states.remove(BleManagerState.SCANNING)) changed(null, BleManagerState.SCANNING);
    }

    /** A peripheral in range: reported on the main thread if scanning, not connected and acknowledged. */
    void advertise(final BleRadio.Peripheral p) {
        post(() -> {
            BleManagerConfig.ScanFilter filter = scanFilter;
            if (!is(BleManagerState.SCANNING) || p.isConnected()
                    || filter != null && !filter.onEvent(new BleManagerConfig.ScanFilter.ScanEvent(p.name)).ack) return;
            DiscoveryListener.LifeCycle lifeCycle;
            BleDevice device;
            synchronized (this) {
                lifeCycle = devices.containsKey(p.mac.toUpperCase())
                        ? DiscoveryListener.LifeCycle.REDISCOVERED : DiscoveryListener.LifeCycle.DISCOVERED;
                device = newDevice(p.mac, p.name);
            }
            device.name = p.name;
            if (discoveryListener != null) discoveryListener.onEvent(new DiscoveryListener.DiscoveryEvent(device, lifeCycle));
        });
    }

    public void disconnectAll() {
        BleDevice[] all;
        synchronized (this) {
            all = devices.values().toArray(new BleDevice[0]);
        }
        for (BleDevice device : all) device.disconnect();
    }

    public void turnOn() {
        synchronized (this) {
            if (!states.add(BleManagerState.ON)) return;
            states.remove(BleManagerState.OFF);
        }
        changed(BleManagerState.ON, BleManagerState.OFF);
    }

    public void turnOff() {
        if (!is(BleManagerState.ON)) return;
        stopScan();
        disconnectAll();
        synchronized (this) {
            states.remove(BleManagerState.ON);
            states.add(BleManagerState.OFF);
        }
        changed(BleManagerState.OFF, BleManagerState.ON);
    }

    /** Stops scanning, drops every link and leaves the radio. */
    public void shutdown() {
        stopScan();
        disconnectAll();
        application.unregisterActivityLifecycleCallbacks(lifecycle);
        if (BleRadio.manager == this) BleRadio.manager = null;
    }

    public synchronized void LEDOpen() {
        ledOpen = true;
    }

    public synchronized void LEDClose() {
        ledOpen = false;
    }

    public synchronized boolean isOpenLED() {
        return ledOpen;
    }

    private void changed(BleManagerState entered, BleManagerState exited) {
        final StateListener.StateEvent event = new StateListener.StateEvent(entered, exited);
        post(() -> {
            if (stateListener != null) stateListener.onEvent(event);
        });
    }
}
