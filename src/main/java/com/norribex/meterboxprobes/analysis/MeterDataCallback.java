package com.norribex.meterboxprobes.analysis;

import com.bluetooth.blueble.BleDevice;

/**
 * Receiver for frames decoded by MeterDataClass; the device-aware methods come from the
 * two-argument LoadData.
 */
public interface MeterDataCallback {
    void onMeterData(BleDevice dev, BaseData data);
    void onMeterName(BleDevice dev, String name);
    void onMeterName(BleDevice dev, String name, Class_DT72Device device);

    void onMeterData(BaseData data);
    void onMeterName(String name);


}
