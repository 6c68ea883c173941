/*
 * Drives the meter data path end to end under Robolectric: each test adds a simulated peripheral
 * with BleRadio, runs the main looper, and checks what the registered listeners and callbacks
 * collected. setUp wires the parts in order: the MeterDataClass callback into the lists, the
 * DT72AllBLE_Unit byte callback into LoadData, then the BleSDK filter, init and listeners, and its
 * last idle lets the scan begin. Discovery connects with a notification callback that hands raw
 * bytes to AddBytes, and the INITIALIZED state triggers the name command. The SDK objects come
 * from getInstance while the lists belong to each test instance, so tearDown disconnects, shuts
 * down and clears the radio before the next test.
 */
package com.norribex.meterboxprobes;

import static com.norribex.meterboxprobes.MeterFrames.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bluetooth.ble.jni.BleNotificationCallback;
import com.bluetooth.ble.jni.BleSDK;
import com.bluetooth.blueble.BleDevice;
import com.bluetooth.blueble.BleDeviceState;
import com.bluetooth.blueble.BleRadio;
import com.norribex.meterboxprobes.analysis.BaseData;
import com.norribex.meterboxprobes.analysis.Class_DT72Device;
import com.norribex.meterboxprobes.analysis.MeterDataCallback;
import com.norribex.meterboxprobes.analysis.MeterDataClass;
import com.norribex.meterboxprobes.ble.DT72AllBLE_Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The meter data path joined as MainActivity joins it: BleSDK scan filter, InitBLE, discovery ->
 * Connect(device, notification callback) -> DT72AllBLE_Unit.AddBytes -> MeterDataClass.LoadData
 * -> MeterDataCallback. The test plays the meter through the BleRadio stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPathTest {
    /**
     * Fetched through getInstance in setUp, which sets every callback anew so each one writes into
     * this test instance's lists.
     */
    private BleSDK blesdk;
    private MeterDataClass meterdata;
    private DT72AllBLE_Unit dtAllBLE_Unit;
    /**
     * Filled by the listeners and callbacks: discovered devices, state changes in arrival order,
     * identities from name replies and readings from data replies.
     */
    private final List<BleDevice> found = new ArrayList<>();
    private final List<BleDeviceState> states = new ArrayList<>();
    private final List<Class_DT72Device> identities = new ArrayList<>();
    private final List<BaseData> readings = new ArrayList<>();

    @Before
    public void setUp() {
        meterdata = MeterDataClass.getInstance();
        dtAllBLE_Unit = DT72AllBLE_Unit.getInstance();
        // Only the overloads that take a BleDevice record anything; the others are left empty.
        meterdata.setOnDataCallback(new MeterDataCallback() {
            public void onMeterData(BleDevice dev, BaseData data) { readings.add(data); }
            public void onMeterName(BleDevice dev, String name) { }
            public void onMeterName(BleDevice dev, String name, Class_DT72Device device) { identities.add(device); }
            public void onMeterData(BaseData data) { }
            public void onMeterName(String name) { }
        });
        dtAllBLE_Unit.setBluetoothDataCallback(new DT72AllBLE_Unit.BluetoothDataCallback() {
            public void onChangeBytes(byte[] bytes) { }
            // Reassembled frames go straight to LoadData, which parses them and calls the meter
            // data callback above.
            public void onChangeBytes(BleDevice device, byte[] bytes) { meterdata.LoadData(device, bytes); }
        });

        blesdk = BleSDK.getInstance();
        // Only advertised names matching one of these filter entries reach the discovery listener.
        blesdk.setScanFilter(new String[]{"DT-72", "BM", "BS", "BC", "BA", "BP"});
        blesdk.InitBLE(RuntimeEnvironment.getApplication());
        // Both auto-connect switches are off, so the only connection is the one the discovery
        // listener makes.
        blesdk.setAutoConnectFilterDevice(false);
        blesdk.setAutoConnectLastDevice(false);
        blesdk.setListenerDeviceState((device, state) -> {
            states.add(state);
            // The name command is written only once INITIALIZED arrives, which is why the first
            // test sees two states before one written frame.
            if (state == BleDeviceState.INITIALIZED) blesdk.write(device, meterdata.getMeterName_CMD());
        });
        blesdk.setListenerDiscovery(device -> {
            found.add(device);
            // MainActivity connects off the discovery callback, on a new thread.
            Thread t = new Thread(() -> blesdk.Connect(device, (BleNotificationCallback) (d, data) -> dtAllBLE_Unit.AddBytes(d, data)));
            // Joining keeps the discovery callback from returning until Connect has returned, so a
            // single idle is enough before asserting on the connection.
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        idle(); // the enabler reports done: the scan starts
    }

    @After
    public void tearDown() {
        // Disconnect first, then shut the SDK and the unit down, remove every peripheral and run
        // what is left on the looper.
        blesdk.disconnectAll();
        blesdk.shutdown();
        dtAllBLE_Unit.shutdown();
        BleRadio.clear();
        idle();
    }

    @Test
    public void meterIsFoundConnectedAndAskedForItsName() {
        // A name that passes the filter; idling lets the scan discover it, connect and report the
        // states.
        BleRadio.Peripheral meter = BleRadio.add("DT-72A 0001", "AA:BB:CC:DD:EE:01");
        idle();
        assertEquals(1, found.size());
        assertEquals("AA:BB:CC:DD:EE:01", found.get(0).getMacAddress());
        assertTrue(meter.isConnected());
        assertEquals(Arrays.asList(BleDeviceState.CONNECTED, BleDeviceState.INITIALIZED), states);
        assertEquals(1, meter.written().size());
        // The name command, checked byte for byte.
        assertArrayEquals(bytes(0xD5, 0x00, 0x01, 0xB0, 0x0D), meter.written().get(0));

        meter.disconnect();
        idle();
        // Index 2 because CONNECTED and INITIALIZED are already in the list.
        assertEquals(BleDeviceState.DISCONNECTED, states.get(2));
    }

    @Test
    public void nameReplySplitOverTwoNotificationsGivesTheIdentity() {
        BleRadio.Peripheral meter = connectedMeter();
        // name length, name, firmware, cycle (big-endian), battery, serial length, serial
        byte[] reply = frame(B0, concat(bytes(6), ascii("DT-72A"), bytes(12, 0x00, 0x01, 0x00, 0x02, 0xB4, 10),
                ascii("1711020001")));
        // The payload is 1 + 6 + 6 + 10 = 23 bytes and the frame 4 + 23 + 1 = 28, so splitting
        // after 10 bytes ends the first notification inside the name and the unit has to join both
        // before it parses.
        meter.send(Arrays.copyOfRange(reply, 0, 10), Arrays.copyOfRange(reply, 10, reply.length));
        idle();
        // The two notifications yield one identity, not one per piece.
        assertEquals(1, identities.size());
        Class_DT72Device id = identities.get(0);
        assertEquals("DT-72A", id.getDeviceName());
        assertEquals("1711020001", id.getSerialName());
        assertEquals("12", id.getFirmware());
        assertEquals(180, id.getBattery());
        // The cycle bytes 00 01 00 02 read big-endian give 1 × 65536 + 2 = 65538; battery 0xB4 is
        // 180.
        assertEquals(65538L, id.getCycle());
    }

    @Test
    public void dataReplyGivesChannelsInOrder() {
        BleRadio.Peripheral meter = connectedMeter();
        // Channel one is 23.456 with decimal point 1 and unit 0x22, channel two 1.5 with decimal
        // point 2 and unit 0x26.
        meter.send(frame(B1, data(channel(23.456f, 1, 0x22), channel(1.5f, 2, 0x26))));
        idle();
        assertEquals(1, readings.size());
        BaseData reading = readings.get(0);
        // 23.456 comes back as 23.5 in the numeric list too, not only in the display string.
        assertEquals(Arrays.asList(23.5f, 1.5f), reading.getValues());
        assertEquals(Arrays.asList("℃", "m/s"), reading.getUnitList());
        // Value and unit are joined with three spaces.
        assertEquals(Arrays.asList("23.5   ℃", "1.5   m/s"), reading.getValueList());
        assertEquals(meter.mac, reading.getDevice().getMacAddress());
    }

    @Test
    public void overloadDecimalPointsShowOlWithValueZero() {
        BleRadio.Peripheral meter = connectedMeter();
        // Decimal-point bytes 0xFF and 0xFE mark overload; the floats sent with them are not used.
        meter.send(frame(B1, data(channel(123.4f, 0xFF, 0x2E), channel(-5f, 0xFE, 0x22))));
        idle();
        BaseData reading = readings.get(0);
        // 0xFF shows as OL and 0xFE as -OL, each with its unit and no spaces.
        assertEquals(Arrays.asList("OLkPa", "-OL℃"), reading.getValueList());
        assertEquals(Arrays.asList(0f, 0f), reading.getValues());
    }

    @Test
    public void frameWithBadEndByteIsDroppedAndTheNextGoodFrameParses() {
        BleRadio.Peripheral meter = connectedMeter();
        byte[] bad = frame(B1, data(channel(99f, 1, 0x22)));
        // Replaces the closing 0x0D, so the frame no longer ends where its length byte says.
        bad[bad.length - 1] = 0x0C;
        // the meter keeps sending readings; the unit resyncs on the next start byte
        meter.send(bad, frame(B1, data(channel(21.5f, 1, 0x22))), frame(B1, data(channel(21.6f, 1, 0x22))));
        idle();
        List<Float> first = new ArrayList<>();
        for (BaseData r : readings) first.add(r.getValues().get(0));
        assertFalse(first.contains(99f));
        // Only 21.5, the frame straight after the bad one, is required to parse.
        assertTrue(first.contains(21.5f));
    }

    @Test
    public void nameOutsideTheFilterIsNotReported() {
        // This name matches no filter entry and is added first, so letting it through would make
        // it found.get(0).
        BleRadio.Peripheral other = BleRadio.add("Thermo-X", "AA:BB:CC:DD:EE:09");
        BleRadio.add("DT-72A 0002", "AA:BB:CC:DD:EE:02");
        idle();
        assertEquals(1, found.size());
        assertEquals("DT-72A 0002", found.get(0).getName_native());
        // Not reported also means not connected, since only the discovery listener connects.
        assertFalse(other.isConnected());
    }

    /**
     * Adds a filtered meter at a fixed address, idles so it is discovered and connected, and
     * asserts the connection before a test sends frames.
     */
    private BleRadio.Peripheral connectedMeter() {
        BleRadio.Peripheral meter = BleRadio.add("DT-72A 0001", "AA:BB:CC:DD:EE:01");
        idle();
        assertTrue(meter.isConnected());
        return meter;
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
