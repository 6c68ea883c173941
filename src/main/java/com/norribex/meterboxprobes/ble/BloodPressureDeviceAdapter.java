/*
 * Declares which devices this Bluetooth LE adapter supports, by two exact names and by the model
 * strings returned as name patterns. It lists no notification or indication characteristics, and
 * its command and data methods do nothing.
 */
package com.norribex.meterboxprobes.ble;

import com.happysoftware.easyble.BleCenterManager;
import com.happysoftware.easyble.DefaultDeviceAdapter;
import com.happysoftware.easyble.exception.EasyBleException;

import java.util.UUID;

public class BloodPressureDeviceAdapter extends DefaultDeviceAdapter {

    public BloodPressureDeviceAdapter(BleCenterManager bleCenterManager) {
        super(bleCenterManager);
    }

    /**
     * An empty array lists no characteristic UUIDs for notification, and indicatorUUIDs below does
     * the same for indications.
     */
    @Override
    public UUID[] notificationUUIDs() {
        return new UUID[0];
    }

    @Override
    public UUID[] indicatorUUIDs() {
        return new UUID[0];
    }

    @Override
    public String[] supportedNames() {
        return new String[]{"SM_DT-72TH1711020001", "SM_DT-72S_1701010001"};
    }

    @Override
    public String[] supportedNameRegExps() {
        return new String[]{"DT-72TH", "DT-72I", "DT-72MC" ,"DT-72A" ,"DT-72MR" ,"DT-72H" ,"DT-72S"};
    }

    @Override
    public void executeCmd(int cmd) throws EasyBleException {

    }

    @Override
    public Object parseData(UUID characteristicUUID, byte[] data) {
        return null;
    }

    @Override
    public void processData(UUID characteristicUUID, byte[] data) {

    }
}
