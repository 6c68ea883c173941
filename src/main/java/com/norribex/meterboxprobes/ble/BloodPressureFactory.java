/*
 * Builds a new BloodPressureDeviceAdapter on each buildDeviceAdapter call, bound to the
 * BleCenterManager given at construction; create is a static shorthand for the constructor.
 */
package com.norribex.meterboxprobes.ble;

import com.happysoftware.easyble.BleCenterManager;
import com.happysoftware.easyble.DeviceAdapter;

public class BloodPressureFactory extends DeviceAdapter.Factory {

    public static BloodPressureFactory create(BleCenterManager bleCenterManager) {
        return new BloodPressureFactory(bleCenterManager);
    }

    public BloodPressureFactory(BleCenterManager bleCenterManager) {
        super(bleCenterManager);
    }

    @Override
    public DeviceAdapter<?> buildDeviceAdapter() {
        return new BloodPressureDeviceAdapter(mBleCenterManager);
    }
}
