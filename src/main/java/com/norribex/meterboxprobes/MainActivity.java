/*
 * Runs the app's main screen: a toolbar with a mode drawer on the left and a settings drawer on
 * the right, a container that shows one measurement page at a time, and a drop-down list of
 * connected meters. BleSDK finds meters by name and connects each one, and every notification
 * packet goes through dtAllBLE_Unit to meterdata. meterdata's callbacks first report a meter's
 * identity, which triggers a request for live data, and then report readings, which
 * showDataContent passes to addValue on the main thread. addValue caches the latest values per
 * device in three maps and flattens those of the current page's meter type into parallel lists for
 * that page. While the first page records, a one-thread executor replays the newest reading at a
 * fixed interval instead, and onDestroy closes BLE and the timers unless the activity is being
 * recreated for a language change.
 */
package com.norribex.meterboxprobes;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bluetooth.ble.jni.BLEDiscoveryCallback;
import com.bluetooth.ble.jni.BleNotificationCallback;
import com.bluetooth.ble.jni.BleSDK;
import com.bluetooth.ble.jni.ConnectionFailCallback;
import com.bluetooth.ble.jni.DeviceStateCallback;
import com.bluetooth.blueble.BleDevice;
import com.bluetooth.blueble.BleDeviceState;
import com.norribex.meterboxprobes.adapter.LeftViewAdapter;
import com.norribex.meterboxprobes.adapter.RightViewAdapter;
import com.norribex.meterboxprobes.analysis.BaseData;
import com.norribex.meterboxprobes.analysis.Class_DT72Device;
import com.norribex.meterboxprobes.analysis.MeterDataCallback;
import com.norribex.meterboxprobes.analysis.MeterDataClass;
import com.norribex.meterboxprobes.analysis.SerializableMap;
import com.norribex.meterboxprobes.base.AppConfig;
import com.norribex.meterboxprobes.base.BaseSupportActivity;
import com.norribex.meterboxprobes.base.BaseSupportFragment;
import com.norribex.meterboxprobes.bean.MeterboxEvent;
import com.norribex.meterboxprobes.ble.BleUtil;
import com.norribex.meterboxprobes.ble.DT72AllBLE_Unit;
import com.norribex.meterboxprobes.config.MeterBoxPorConfig;
import com.norribex.meterboxprobes.devicetype.DeviceType;
import com.norribex.meterboxprobes.devicetype.DeviceTypeUtil;
import com.norribex.meterboxprobes.leftfragment.LeftEightFragment;
import com.norribex.meterboxprobes.leftfragment.LeftFiveFragment;
import com.norribex.meterboxprobes.leftfragment.LeftFourFragment;
import com.norribex.meterboxprobes.leftfragment.LeftNineFragment;
import com.norribex.meterboxprobes.leftfragment.LeftOneFragment;
import com.norribex.meterboxprobes.leftfragment.LeftSevenFragment;
import com.norribex.meterboxprobes.leftfragment.LeftSixFragment;
import com.norribex.meterboxprobes.leftfragment.LeftThreeFragment;
import com.norribex.meterboxprobes.leftfragment.LeftTwoFragment;
import com.norribex.meterboxprobes.listener.OnStartRecordListener;
import com.norribex.meterboxprobes.rightfragment.AboutActivity;
import com.norribex.meterboxprobes.rightfragment.DeviceInfoActivity;
import com.norribex.meterboxprobes.rightfragment.HelpActivity;
import com.norribex.meterboxprobes.rightfragment.LanguageActivity;
import com.norribex.meterboxprobes.rightfragment.PdfViewActivity;
import com.norribex.meterboxprobes.rightfragment.Store;
import com.norribex.meterboxprobes.util.PermissionUtil;
import com.norribex.meterboxprobes.view.DeviceListPopWindow;
import com.tjy.Tools.log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own click listener for the two toolbar icons and the device-list label, and as the
 * drawer listener that puts the title and icons back when a drawer closes.
 */
public class MainActivity extends BaseSupportActivity implements View.OnClickListener, DrawerLayout.DrawerListener {
    private String tag = getClass().getSimpleName();

    /**
     * Time of the last back press that showed the exit toast; onBackPressed compares the next
     * press against it and WAIT_TIME.
     */
    private long TOUCH_TIME = 0;
    /**
     * Window in ms for the second back press: a press at 10000 ms sets TOUCH_TIME, a press at
     * 11500 ms (1500 later) finishes, and a press at 12500 ms only shows the toast again and
     * restarts the window.
     */
    private static final long WAIT_TIME = 2000L;
    private DrawerLayout drawer;
    private ListView leftListView, rightListView;
    private String[] leftArray, rightArray;
    private Toolbar toolbar;
    private TextView toolbartitle;

    private TextView device_list_tv;
    private View device_list_line;
    /**
     * Drop-down of connected meters, opened from device_list_tv; its row taps go to returnItem in
     * initContentView.
     */
    private DeviceListPopWindow popView;

    private ImageView toolbarRightView, toolbarLeftView;

    private boolean openLeft, openRight;
    /**
     * Title of the mode page currently shown; the toolbar gets it back when a drawer closes,
     * because opening a drawer replaces the title.
     */
    private String currentLeftTile = "";
    /**
     * Index into leftArray of the last mode that actually opened; a tap on a mode still in
     * development leaves it unchanged, so the restored title names a page that is on screen.
     */
    private int currentLeftPosition = 0;


    // BLE
    private BleSDK blesdk;


    private boolean isConnect;
    /**
     * Rows of the device popup, handed to popView: deviceList holds the labels and addressList,
     * index by index, the MAC addresses that returnItem uses to find a meter in dt72DeviceMap.
     */
    private ArrayList<String> deviceList;
    private ArrayList<String> addressList;
    /**
     * Popup row that only closes the popup; after each connection it is set to the last index of
     * deviceList, and returnItem compares the tapped position against it.
     */
    private int popCloseIndex = 0;

    /**
     * Last found meter that passed the discovery name check.
     */
    private BleDevice nowDevice;

    private LayoutInflater inflater;

    /**
     * While false, openLog(String) writes nothing.
     */
    private boolean openLog = false;


    /**
     * Set just before recreate() on a language switch, so onDestroy keeps the BleSDK connections;
     * the new instance then takes the BleSDK singleton in onCreate's restore branch instead of
     * calling initBle.
     */
    private boolean changeLanguage;

    /**
     * Teardown runs in order: BLE (unless changing language), the byte collector, the sampling
     * executor and both retry timers, then every cached list and map is emptied and dropped, and
     * EventBus registration goes last. Timer.cancel discards pending retry tasks, so a 5 s retry
     * scheduled just before closing never runs; a cancelled Timer accepts no new tasks, and a
     * recreated activity builds new Timer fields.
     */
    @Override
    protected void onDestroy() {
        if (!changeLanguage) {
            blesdk.disconnectAll();
            blesdk.shutdown();
            log.e("===shuntdown===");
        }

        if(dtAllBLE_Unit!=null){
            dtAllBLE_Unit.shutdown();
        }
        StopTimer();
        cdmTimer.cancel();
        dataTimer.cancel();


        if (dataValues != null) {
            dataValues.clear();
            dataValues = null;
        }
        if (unitValues != null) {
            unitValues.clear();
            unitValues = null;
        }
        if (dataShows != null) {
            dataShows.clear();
            dataShows = null;
        }

        if (deviceValues != null) {
            deviceValues.clear();
            deviceValues = null;
        }


        if (valueMap != null) {
            valueMap.clear();
            valueMap = null;
        }
        if (unitMap != null) {
            unitMap.clear();
            unitMap = null;
        }
        if (showMap != null) {
            showMap.clear();
            showMap = null;
        }
        if (deviceArrayList != null) {
            deviceArrayList.clear();
            deviceArrayList = null;
        }

        if (deviceList != null) {
            deviceList.clear();
            deviceList = null;
        }


        if (addressList != null) {
            addressList.clear();
            addressList = null;
        }

        if (dt72Devices != null) {
            dt72Devices.clear();
            dt72Devices = null;
        }


        if (dt72DeviceMap != null) {
            dt72DeviceMap.clear();
            dt72DeviceMap = null;
        }


        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private FragmentTransaction ft;
    private FrameLayout fl;


    private BaseSupportFragment currentFragment;


    public MainActivity() {
    }

    /**
     * Returns the page last set by setTabSelection or by modes 4 to 8; null until the first
     * setTabSelection.
     */
    private BaseSupportFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Setup order matters. The locale is applied before setContentView so the views inflate in the
     * chosen language. The bar and drawer are set up before initListView, which writes the title.
     * initContentView builds popView and the device lists before initBleListener registers
     * callbacks that use them. setTabSelection then sets currentFragment, which those callbacks
     * dereference.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Android 8.0 透明Activity时重置屏幕方向
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // Only on API 26: a translucent or floating theme gets its fixed orientation cleared
            // before super.onCreate, so the platform's rejection of a fixed orientation for such
            // activities does not stop the start.
            if (isTranslucentOrFloating()) {
                fixOrientation();
            }
        }

        super.onCreate(savedInstanceState);
        changeAppLanguage();
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        // sampleNuber is not assigned anywhere else, so in every new instance it becomes 1000
        // here: recording replays one reading per 1000 ms.
        if (sampleNuber == 0) sampleNuber = 1000;

        // Flat lists that addValue rebuilds for the current page; they are cleared and refilled,
        // never replaced, so a page keeps receiving the same list objects.
        unitValues = new ArrayList<>();
        dataShows = new ArrayList<>();
        deviceValues = new ArrayList<>();
        dataValues = new ArrayList<>();

        dt72Devices = new ArrayList<>();
        dt72DeviceMap = new HashMap<>();

        //多设备的通道list和显示数据Map和保存数据map
        deviceArrayList = new ArrayList<>();
        showMap = new HashMap<>();
        unitMap = new HashMap<>();
        valueMap = new HashMap<>();

        // A fresh start configures the BLE SDK. A restore only fetches the singleton and finds the
        // four container pages by tag, so setTabSelection shows them instead of adding duplicates;
        // fragPosition brings back the page that was showing.
        if (savedInstanceState == null) {
            initBle();
        } else {
            fragPosition = savedInstanceState.getInt("fragPosition");
            blesdk = BleSDK.getInstance();
            leftOneFragment = (LeftOneFragment) getSupportFragmentManager().findFragmentByTag(tag1);
            leftTwoFragment = (LeftTwoFragment) getSupportFragmentManager().findFragmentByTag(tag2);
            leftThreeFragment = (LeftThreeFragment) getSupportFragmentManager().findFragmentByTag(tag3);
            leftFourFragment = (LeftFourFragment) getSupportFragmentManager().findFragmentByTag(tag4);
        }

        // 初始化界面
        initBarAndDrawer();
        initListView();
        initContentView();
        initBleListener();

        setTabSelection(fragPosition);


        //动态获取权限
        HiPermission.create(this)
                .animStyle(R.style.PermissionAnimFade)
                .checkMutiPermission(new PermissionCallback() {
                    // Every callback of this permission request is empty, so nothing in this class
                    // reacts to its outcome.
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onDeny(String permisson, int position) {
                    }

                    @Override
                    public void onGuarantee(String permisson, int position) {
                    }

                });

    }

    /**
     * Reads the theme's window attributes through the internal styleable array and passes them to
     * the hidden static ActivityInfo.isTranslucentOrFloating. Any reflection failure is printed
     * and reported as false, and the orientation workaround is then skipped.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating",
                    TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }


    /**
     * Overwrites screenOrientation in the activity's private ActivityInfo with UNSPECIFIED;
     * returns true on success and false when the field cannot be reached.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * On API 26 with a translucent or floating theme, every orientation request is dropped,
     * matching the reset in onCreate; in all other cases it is passed to the base class.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        //Android 8.0 透明Activity时不设置屏幕方向
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The same request code is used for the re-request below. A denial either asks again or
        // shows an alert.
        switch (requestCode) {
            case PermissionUtil.REQUEST_WRITE_AND_READ_STORAGE_PERMISSION:
                // Only the first result, for the read permission, is checked; an empty result
                // array, which Android delivers when the request is cancelled, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                } else {
                    // permission denied
                    if (PermissionUtil.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                            PermissionUtil.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionUtil.requestActivityPermission(MainActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PermissionUtil.REQUEST_WRITE_AND_READ_STORAGE_PERMISSION);
                    } else {
                        // When the rationale check fails for either permission, an alert with the
                        // read-storage message is shown instead of a new system dialog.
                        PermissionUtil.shouldShowRequestAlert(MainActivity.this, R.string.permission_read_external,
                                R.string.permission_ok,
                                R.string.permission_cancel);
                    }
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    // 初始化蓝牙
    private void initBle() {
        // Scanning is narrowed to the listed names, and both auto-connect options are off, so a
        // meter is connected only by the explicit Connect in the discovery callback.
        blesdk = BleSDK.getInstance();
        blesdk.setScanFilter(new String[]{"DT-72", "BM", "BS", "BC", "BA", "BP"});
        blesdk.InitBLE(this);
        blesdk.setAutoConnectFilterDevice(false);
        blesdk.setAutoConnectLastDevice(false);
    }

    /**
     * meterdata turns bytes into the callbacks registered in initBleListener; dtAllBLE_Unit
     * receives every notification packet first and passes bytes on through its own callback.
     */
    private MeterDataClass meterdata;
    private DT72AllBLE_Unit dtAllBLE_Unit;

    /**
     * Logs replies whose hex form contains D5C10D or D5F10D under the success and failure texts of
     * its log lines, broadcasts the raw bytes in test mode, and then passes the packet and its
     * device to dtAllBLE_Unit.
     */
    BleNotificationCallback notificationCallback = new BleNotificationCallback() {
        @Override
        public void onEvent(BleDevice device, byte[] data) {
            if (BleUtil.dec_hex(data).contains("D5C10D")) {
                log.e("======设置成功=====" + device.getName_native() + "=====byte====" + BleUtil.dec_hex(data));
            } else if (BleUtil.dec_hex(data).contains("D5F10D")) {
                log.e("======设置失败=====" + device.getName_native() + "=====byte====" + BleUtil.dec_hex(data));
            }
            if (AppConfig.test) broadcastUpdate(data);
            dtAllBLE_Unit.AddBytes(device, data);
        }
    };

    /**
     * Wires the BLE stages together: discovery connects, INITIALIZED asks for the meter name, the
     * name reply asks for live data, and readings flow to showDataContent. Each request has a 5 s
     * check that sends it again while no reply has been seen and restarts the scan.
     */
    private void initBleListener() {

        //DT-72
        meterdata = MeterDataClass.getInstance();

        //DTALL
        dtAllBLE_Unit = DT72AllBLE_Unit.getInstance();

        meterdata.setOnDataCallback(new MeterDataCallback() {
            @Override
            public void onMeterData(BleDevice device, BaseData obj) {
                // Marks that data arrived, which turns any pending 5 s data retry into a no-op.
                MainActivity.this.getData = true;

                if (AppConfig.test) broadcastUpdate(obj);

                // The reading is stamped with the advertised name; addValue later classifies it by
                // this name with DeviceTypeUtil.
                obj.setMeterName(device.getName_native());

                showDataContent(obj);


            }

            @Override
            public void onMeterName(BleDevice device, String s) {

            }

            @Override
            public void onMeterData(BaseData obj) {

            }

            @Override
            public void onMeterName(String name) {
            }

            @Override
            public void onMeterName(BleDevice device, String meterName, Class_DT72Device meterDevice) {
                // Turns the name retry scheduled on INITIALIZED into a no-op.
                MainActivity.this.getCmd = true;

                // One second after the identity reply, the live-data command is written to the
                // same device.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        blesdk.write(device, meterdata.getMeterData_CMD());
                        log.e("发送获取实时数据的命令====" + device.getName_native());

                    }
                }, 1000);

                // Five seconds later, if no reading has been seen, the command is sent again from
                // the Timer thread and the scan is restarted on the main thread.
                dataTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!getData) {
                            log.e("发送获取实时数据的命令==22222222222==" + device.getName_native());
                            blesdk.write(device, meterdata.getMeterData_CMD());

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    blesdk.startScan();
                                }
                            });
                        }
                    }

                }, 5000);
                // The newest device goes to index 0. returnItem finds a popup row's device in
                // dt72DeviceMap by the row's address.
                dt72Devices.add(0, meterDevice);
                dt72DeviceMap.put(device.getMacAddress(), meterDevice);
                // The page is handed the dt72Devices list object itself.
                currentFragment.setConnectedDevice(dt72Devices);
            }


        });


        //DTALL
        dtAllBLE_Unit.setBluetoothDataCallback(new DT72AllBLE_Unit.BluetoothDataCallback() {
            @Override
            public void onChangeBytes(BleDevice device, byte[] bytes) {
                // Packets collected by dtAllBLE_Unit come back here with their device and go to
                // meterdata, whose callbacks are set above.
                meterdata.LoadData(device, bytes);
            }

            @Override
            public void onChangeBytes(byte[] bytes) {

            }

        });


        blesdk.setListenerDeviceState(new DeviceStateCallback() {

            @Override
            public void onEvent(final BleDevice bleDevice, BleDeviceState bleDeviceState) {
                switch (bleDeviceState) {
                    // Connection ready: the page is marked connected, popView gets the meter's
                    // name and MAC, the label shows the name, and the close-row index moves to the
                    // last row of deviceList.
                    case INITIALIZED:
                        currentFragment.setConnectState(true);
                        popView.updateDeviceList(bleDevice.getName_native(), bleDevice.getMacAddress());
                        device_list_tv.setText(bleDevice.getName_native());
                        popCloseIndex = deviceList.size() - 1;


                        // After 500 ms the meter-name command is written and scanning resumes, so
                        // further meters can still be found; startScan is issued on the main
                        // thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                blesdk.write(bleDevice, meterdata.getMeterName_CMD());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        blesdk.startScan();
                                    }
                                });
                                log.e("发送获取仪表信息的命令====" + bleDevice.getName_native());

                            }
                        }, 500);

                        // If no identity reply has arrived 5 s later (getCmd still false), the
                        // name command is sent once more.
                        cdmTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (!getCmd) {
                                    log.e("发送获取仪表信息的命令==22222222222==" + bleDevice.getName_native());
                                    blesdk.write(bleDevice, meterdata.getMeterName_CMD());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            blesdk.startScan();
                                        }
                                    });
                                }
                            }
                        }, 5000);


                        break;
                    case DISCONNECTED:
                        popView.updateRemoveDevice(bleDevice.getName_native(), bleDevice.getMacAddress());
                        if (deviceList != null && deviceList.size() > 0) {
                            // popView shares these lists and has already taken out the row of
                            // this address; a name left without its address is removed here.
                            if (deviceList.contains(bleDevice.getName_native()) && deviceList.size() > addressList.size())
                                deviceList.remove(bleDevice.getName_native());

                            // A size of 1 means only the close row is left: the label falls back
                            // to the generic title and the first page is told that every meter is
                            // gone. Otherwise the label shows the row at index 0.
                            if (deviceList.size() == 1) {
                                device_list_tv.setText(R.string.device_list);

                                leftOneFragment.setDisconnectAll(true);
                            } else {
                                device_list_tv.setText(deviceList.get(0));
                            }
                        }

                        // deviceArrayList only holds devices that have already delivered a
                        // reading, so identity and cached values are dropped here only for those;
                        // a meter that disconnects before its first reading keeps its dt72Devices
                        // entry.
                        if (deviceArrayList != null && bleDevice != null && deviceArrayList.contains(bleDevice)) {
                            dt72Devices.remove(dt72DeviceMap.get(bleDevice.getMacAddress()));
                            dt72DeviceMap.remove(bleDevice.getMacAddress());
                            deviceArrayList.remove(bleDevice);
                            showMap.remove(bleDevice);
                            valueMap.remove(bleDevice);
                            unitMap.remove(bleDevice);


                            // With no data device left, sampling stops and the shown page, if it
                            // is the first, second or fourth, is reset.
                            if (deviceArrayList.size() == 0) {
                                StopTimer();
                                currentFragment.setConnectState(false);
                                if (currentFragment instanceof LeftOneFragment) {
                                    leftOneFragment.reset();
                                } else if (currentFragment instanceof LeftTwoFragment) {
                                    leftTwoFragment.reset();
                                } else if (currentFragment instanceof LeftFourFragment) {
                                    leftFourFragment.reset();
                                }
                            }
                        }
                        break;

                }
            }
        });

        // A failed connection is closed and scanning restarted, so the meter can be found and
        // tried again.
        blesdk.setListenerConnectFail(new ConnectionFailCallback() {
            @Override
            public void onEvent(BleDevice.ConnectionFailListener.ConnectionFailEvent connectionFailEvent) {
                log.e("=============" + connectionFailEvent.toString());
                blesdk.disconnect(connectionFailEvent.device());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        blesdk.startScan();
                    }
                });

            }
        });

        blesdk.setListenerDiscovery(new BLEDiscoveryCallback() {
            @Override
            public void onEvent(final BleDevice bleDevice) {
                // Connects a found meter whose name contains one of these markers and that is not
                // yet in deviceArrayList; BP passes the scan filter but is not in this list.
                // deviceArrayList only holds meters that already sent a reading, so a connected
                // but silent meter can pass this check again.
                if (!deviceArrayList.contains(bleDevice) && (
                        bleDevice.getName_native().contains("DT-72") || bleDevice.getName_native().contains("BM") ||
                                bleDevice.getName_native().contains("BC") || bleDevice.getName_native().contains("BA") ||
                                bleDevice.getName_native().contains("BS") ||
                                bleDevice.getName_native().contains("72"))

                ) {
                    nowDevice = bleDevice;
                    log.e("=====616Search====" + bleDevice.getName_native() + "====mac==" + bleDevice.getMacAddress());
                    if (!deviceArrayList.contains(bleDevice)) {
                        // Connect runs on a new thread; its notification callback repeats
                        // notificationCallback's steps and also logs every packet.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                blesdk.Connect(bleDevice, new BleNotificationCallback() {
                                    @Override
                                    public void onEvent(BleDevice device, byte[] data) {
                                        log.e("==Connect=" + device.getName_native() + "=====byte====" + BleUtil.dec_hex(data));
                                        if (BleUtil.dec_hex(data).contains("D5C10D")) {
                                            log.e("======设置成功=====" + device.getName_native() + "=====byte====" + BleUtil.dec_hex(data));
                                        } else if (BleUtil.dec_hex(data).contains("D5F10D")) {
                                            log.e("======设置失败=====" + device.getName_native() + "=====byte====" + BleUtil.dec_hex(data));
                                        }
                                        if (AppConfig.test) broadcastUpdate(data);
                                        dtAllBLE_Unit.AddBytes(device,data);
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }
        });


    }

    /**
     * Newest reading from any meter; the sampling executor replays this object on each tick.
     */
    private BaseData lastMulDataObj;


    /**
     * Single flags shared by all meters: any identity reply sets getCmd and any reading sets
     * getData, and neither is reset in this class, so after the first meter answers, the 5 s
     * retries for later meters send nothing.
     */
    private boolean getCmd, getData;
    /**
     * Each 5 s retry is a one-shot task run on the timer's single background thread.
     */
    private Timer cdmTimer = new Timer();

    private Timer dataTimer = new Timer();


    private void openLog(String content) {
        if (openLog) {
            log.e(content);
        }
    }

    /**
     * Test-mode broadcasts under the BleUtil.DATA_OBJECT action: readings go as their toString
     * text in the obj extra, raw packets as bytes in bledata.
     */
    private void broadcastUpdate(BaseData obj) {
        final Intent intent = new Intent(BleUtil.DATA_OBJECT);
        intent.putExtra("obj", obj.toString());
        sendBroadcast(intent);
    }

    private void broadcastUpdate(byte[] data) {
        final Intent intent = new Intent(BleUtil.DATA_OBJECT);
        intent.putExtra("bledata", data);
        sendBroadcast(intent);
    }


    /**
     * Disables the Fragmentation animator
     *
     * @param fragmentAnimator ignored
     */
    @Override
    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        super.setFragmentAnimator(null);
    }

    /**
     * Single-thread executor for recording; when it is null or shut down, no sampling is running.
     */
    private ScheduledExecutorService newScheduledThreadPool;

    /**
     * Starts sampling only when no executor is running, so a second start while recording adds no
     * second schedule. The first tick runs at once and the next ones every sampleNuber ms, each
     * posting lastMulDataObj to m_Handler; at 1000 ms that gives about one page row per second,
     * however fast the meters send.
     */
    private void StartTimer() {
        if (newScheduledThreadPool == null || newScheduledThreadPool.isShutdown()) {
            newScheduledThreadPool = Executors.newScheduledThreadPool(1);
            // The TimerTask serves only as the Runnable for the executor; no Timer runs it.
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    log.e("采样率线程开始");
                    // msg.obj is read when the tick runs, so each tick carries whichever reading
                    // is newest at that moment.
                    Message msg = new Message();
                    msg.what = UpdataDT72DataView;
                    msg.obj = lastMulDataObj;

                    m_Handler.sendMessage(msg);

                }
            };

            // 按采样间隔（毫秒）发送最新数据
            newScheduledThreadPool.scheduleAtFixedRate(task, 0, sampleNuber, TimeUnit.MILLISECONDS);
        }

    }


    /**
     * Message code for a sampling tick.
     */
    private int UpdataDT72DataView = 0x01;
    /**
     * Created on the UI thread with no explicit Looper, so handleMessage, and through it addValue,
     * runs on the main thread. A tick that arrives after onDestroy, when the lists are gone, is
     * dropped.
     */
    private final Handler m_Handler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == UpdataDT72DataView && !isDestroyed()) {
                BaseData obj = (BaseData) msg.obj;
                addValue(obj);
            }
        }
    };


    /**
     * True while a page reports recording through its OnStartRecordListener; showDataContent then
     * only updates the caches, and the sampling tick drives addValue.
     */
    private boolean onStart;

    private int sampleNuber;


    // 多设备的列表及通道

    private ArrayList<BleDevice> deviceArrayList;//多设备

    /**
     * Per-device caches of the latest reading, keyed by BleDevice: display strings, unit strings
     * and numeric values. Each new reading replaces its device's three entries, and DISCONNECTED
     * removes them.
     */
    private Map<BleDevice, ArrayList<String>> showMap;//数据列表
    private Map<BleDevice, ArrayList<String>> unitMap;//单位列表
    private Map<BleDevice, ArrayList<Float>> valueMap;//保存数据列表

    //DT-72A的设备

    private ArrayList<Class_DT72Device> dt72Devices;

    /**
     * Meter identity keyed by MAC address; onMeterName fills it, and the popup reads it to build
     * the extras for DeviceInfoActivity.
     */
    private Map<String, Class_DT72Device> dt72DeviceMap;


    //接收多个设备的数据
    private void addValue(BaseData obj) {
        // Readings without a device, or arriving before any page is set, are dropped. Each page
        // type applies its own filter: the first takes every meter, the second only DT72A, the
        // third only DT72I and the fourth only DT72MR; a reading of another type changes nothing.
        if (obj.getDevice() != null) {
            if (currentFragment != null) {
                if (currentFragment instanceof LeftOneFragment) {
                    // The meter counts as a data device from its first reading on; deviceArrayList
                    // decides discovery skips and disconnect cleanup.
                    if (!deviceArrayList.contains(obj.getDevice())) {
                        deviceArrayList.add(obj.getDevice());
                    }
                    unitMap.put(obj.getDevice(), obj.getUnitList());
                    valueMap.put(obj.getDevice(), obj.getValues());
                    showMap.put(obj.getDevice(), obj.getValueList());

                    // The four flat lists are rebuilt from every cached device rather than
                    // appended to, so each call shows one latest reading per meter.
                    unitValues.clear();
                    dataShows.clear();
                    deviceValues.clear();
                    dataValues.clear();


                    for (Map.Entry<BleDevice, ArrayList<String>> entry : unitMap.entrySet()) {
                        for (int i = 0; i < entry.getValue().size(); i++) {
                            unitValues.add(entry.getValue().get(i));
                        }
                    }

                    for (Map.Entry<BleDevice, ArrayList<Float>> entry : valueMap.entrySet()) {
                        for (Float value : entry.getValue()) {
                            dataValues.add(value);
                        }
                    }

                    // One device name is added per display string, so deviceValues and dataShows
                    // stay aligned by index: meter A with 2 values and meter B with 3 give five
                    // strings with names A, A, B, B, B, in the map's iteration order.
                    for (Map.Entry<BleDevice, ArrayList<String>> entry : showMap.entrySet()) {
                        for (String value : entry.getValue()) {
                            dataShows.add(value);
                            deviceValues.add(entry.getKey().getName_native());
                        }
                    }

                    currentFragment.setConnectedDeviceName(deviceValues);
                    currentFragment.setConnectedDeviceValue(dataShows);
                    currentFragment.setConnectedUnitValue(unitValues);

                    // The page gets the same list objects that the next call clears and refills.
                    leftOneFragment.addValue(deviceArrayList, deviceValues, dataShows, unitValues, dataValues);
                }

                else if (currentFragment instanceof LeftTwoFragment) {
                    // 这里只处理DT-72A的数据

                    if (DeviceTypeUtil.getDeviceType(obj.getMeterName()) != DeviceType.DT72A) {

                    } else {
                        if (!deviceArrayList.contains(obj.getDevice())) {
                            deviceArrayList.add(obj.getDevice());
                        }


                        // 查找体积单位的索引值，找不到时为0
                        int midIndex = 0;

                        // Finds the first unit equal to the volume unit string; the value at that
                        // index feeds the extra flow row. Without a match, index 0 is used.
                        for (int i = 0; i < obj.getUnitList().size(); i++) {
                            if (obj.getUnitList().get(i).equals(getString(R.string.volume_unit))) {
                                midIndex = i;
                                break;
                            }
                        }

                        unitMap.put(obj.getDevice(), obj.getUnitList());
                        valueMap.put(obj.getDevice(), obj.getValues());
                        showMap.put(obj.getDevice(), obj.getValueList());

                        unitValues.clear();
                        dataShows.clear();
                        deviceValues.clear();
                        dataValues.clear();


                        for (Map.Entry<BleDevice, ArrayList<String>> entry : unitMap.entrySet()) {

                            // Entries of other meter types stay cached and are skipped here by
                            // classifying each key by its advertised name.
                            if (DeviceTypeUtil.getDeviceType(entry.getKey().getName_native()) == DeviceType.DT72A) {
                                for (int i = 0; i < entry.getValue().size(); i++) {
                                    unitValues.add(entry.getValue().get(i));
                                }
                            }
                        }

                        //添加体积流量单位
                        unitValues.add(getString(R.string.volume_unit2));


                        for (Map.Entry<BleDevice, ArrayList<Float>> entry : valueMap.entrySet()) {

                            if (DeviceTypeUtil.getDeviceType(entry.getKey().getName_native()) == DeviceType.DT72A) {
                                for (Float value : entry.getValue()) {
                                    dataValues.add(value);
                                }
                            }
                        }
                        //添加体积流量值
                        dataValues.add((float) getVolumeFourValue(obj.getValues().get(midIndex)));

                        for (Map.Entry<BleDevice, ArrayList<String>> entry : showMap.entrySet()) {
                            if (DeviceTypeUtil.getDeviceType(entry.getKey().getName_native()) == DeviceType.DT72A) {
                                for (int i = 0; i < entry.getValue().size(); i++) {
                                    dataShows.add(entry.getValue().get(i));
                                    deviceValues.add(entry.getKey().getName_native());
                                }
                            }
                        }

                        // The volume flow row is labelled with the device whose reading gave it.
                        deviceValues.add(obj.getDevice().getName_native());
                        //添加体积流量
                        dataShows.add(getVolumeFourValue(obj.getValues().get(midIndex)) + getString(R.string.volume_unit2));


                        // This page receives names, units and the meter list but not dataShows
                        // through setConnectedDeviceValue; its display strings reach it only
                        // through leftTwoFragment.addValue.
                        currentFragment.setConnectedDeviceName(deviceValues);
                        currentFragment.setConnectedUnitValue(unitValues);


                        currentFragment.setConnectedDevice(dt72Devices);


                        leftTwoFragment.addValue(deviceArrayList, deviceValues, dataShows, unitValues, dataValues);
                    }

                } else if (currentFragment instanceof LeftThreeFragment) {

                    // Same scheme for DT72I meters, without an extra row.
                    if (DeviceTypeUtil.getDeviceType(obj.getMeterName()) != DeviceType.DT72I) {
                    } else {
                        if (!deviceArrayList.contains(obj.getDevice())) {
                            deviceArrayList.add(obj.getDevice());
                        }

                        unitMap.put(obj.getDevice(), obj.getUnitList());
                        valueMap.put(obj.getDevice(), obj.getValues());
                        showMap.put(obj.getDevice(), obj.getValueList());

                        unitValues.clear();
                        dataShows.clear();
                        deviceValues.clear();
                        dataValues.clear();


                        for (Map.Entry<BleDevice, ArrayList<String>> entry : unitMap.entrySet()) {

                            if (DeviceTypeUtil.getDeviceType(entry.getKey().getName_native()) == DeviceType.DT72I) {
                                for (int i = 0; i < entry.getValue().size(); i++) {
                                    unitValues.add(entry.getValue().get(i));
                                }
                            }
                        }

                        for (Map.Entry<BleDevice, ArrayList<Float>> entry : valueMap.entrySet()) {

                            if (DeviceTypeUtil.getDeviceType(entry.getKey().getName_native()) == DeviceType.DT72I) {
                                for (Float value : entry.getValue()) {
                                    dataValues.add(value);
                                }
                            }
                        }


                        for (Map.Entry<BleDevice, ArrayList<String>> entry : showMap.entrySet()) {
                            if (DeviceTypeUtil.getDeviceType(entry.getKey().getName_native()) == DeviceType.DT72I) {
                                for (String value : entry.getValue()) {
                                    dataShows.add(value);
                                    deviceValues.add(entry.getKey().getName_native());
                                }
                            }
                        }

                        currentFragment.setConnectedDeviceName(deviceValues);
                        currentFragment.setConnectedDeviceValue(dataShows);
                        currentFragment.setConnectedUnitValue(unitValues);

                        // Unlike the other pages, this one gets the raw reading rather than the
                        // flattened lists.
                        leftThreeFragment.addValue(obj);
                    }


                } else if (currentFragment instanceof LeftFourFragment) {
                    // DT72MR branch: the lists are built in display, value, unit order, and their
                    // content matches the other branches.
                    if (DeviceTypeUtil.getDeviceType(obj.getMeterName()) != DeviceType.DT72MR) {

                    } else {

                        if (!deviceArrayList.contains(obj.getDevice())) {
                            deviceArrayList.add(obj.getDevice());
                        }

                        unitMap.put(obj.getDevice(), obj.getUnitList());
                        valueMap.put(obj.getDevice(), obj.getValues());
                        showMap.put(obj.getDevice(), obj.getValueList());


                        unitValues.clear();
                        dataShows.clear();
                        deviceValues.clear();
                        dataValues.clear();

                        for (Map.Entry<BleDevice, ArrayList<String>> entry : showMap.entrySet()) {
                            if (DeviceTypeUtil.getDeviceType(entry.getKey().getName_native()) == DeviceType.DT72MR) {

                                for (String value : entry.getValue()) {

                                    dataShows.add(value);
                                    deviceValues.add(entry.getKey().getName_native());
                                }
                            }
                        }

                        for (Map.Entry<BleDevice, ArrayList<Float>> entry : valueMap.entrySet()) {
                            if (DeviceTypeUtil.getDeviceType(entry.getKey().getName_native()) == DeviceType.DT72MR) {
                                for (Float value : entry.getValue()) {
                                    dataValues.add(value);
                                }
                            }
                        }

                        for (Map.Entry<BleDevice, ArrayList<String>> entry : unitMap.entrySet()) {
                            if (DeviceTypeUtil.getDeviceType(entry.getKey().getName_native()) == DeviceType.DT72MR) {

                                for (int i = 0; i < entry.getValue().size(); i++) {
                                    unitValues.add(entry.getValue().get(i));

                                }
                            }
                        }
                        leftFourFragment.addValue(deviceArrayList, deviceValues, dataShows, unitValues, dataValues);
                    }

                }

            }
        }
    }

    private ArrayList<String> unitValues, deviceValues, dataShows;
    private ArrayList<Float> dataValues;


    /**
     * Refreshes the caches and rebuilds the flat lists over every meter, like the first page's
     * branch of addValue, but hands nothing to a page.
     */
    private void getDataList(BaseData baseData) {

        if (!deviceArrayList.contains(baseData.getDevice())) {
            deviceArrayList.add(baseData.getDevice());
        }

        unitMap.put(baseData.getDevice(), baseData.getUnitList());
        valueMap.put(baseData.getDevice(), baseData.getValues());
        showMap.put(baseData.getDevice(), baseData.getValueList());

        unitValues.clear();
        dataShows.clear();
        deviceValues.clear();
        dataValues.clear();


        for (Map.Entry<BleDevice, ArrayList<String>> entry : unitMap.entrySet()) {
            for (int i = 0; i < entry.getValue().size(); i++) {
                unitValues.add(entry.getValue().get(i));
            }
        }

        for (Map.Entry<BleDevice, ArrayList<Float>> entry : valueMap.entrySet()) {
            for (Float value : entry.getValue()) {
                dataValues.add(value);
            }
        }

        for (Map.Entry<BleDevice, ArrayList<String>> entry : showMap.entrySet()) {
            for (String value : entry.getValue()) {
                dataShows.add(value);
                deviceValues.add(entry.getKey().getName_native());
            }
        }

    }


    /**
     * Multiplies a reading by the configured coefficient and by 3600 and rounds to the nearest
     * integer: 0.5 with coefficient 2 gives 0.5 × 2 × 3600 = 3600. Math.round clamps results
     * beyond int range.
     */
    private int getVolumeFourValue(float midValue) {
        return Math.round(midValue * MeterBoxPorConfig.getInstance().getCoefficient() * 3600);
    }

    /**
     * Shutting down stops further ticks and lets a running one finish; the next StartTimer sees
     * isShutdown and builds a new executor. With no executor, it only logs.
     */
    private void StopTimer() {
        log.e("采样率线程停止");
        if (newScheduledThreadPool != null) {
            newScheduledThreadPool.shutdown();
        }

    }

    /**
     * Makes the device-list label and its divider visible; every mode tap calls it.
     */
    private void showDeviceList() {
        if (device_list_tv != null) {
            if (device_list_tv.getVisibility() != View.VISIBLE) {
                device_list_tv.setVisibility(View.VISIBLE);
            }
        }

        if (device_list_line != null) {
            if (device_list_line.getVisibility() != View.VISIBLE) {
                device_list_line.setVisibility(View.VISIBLE);
            }
        }

    }

    private void hideDeviceList() {

        if (device_list_tv != null) {
            if (device_list_tv.getVisibility() != View.GONE) {
                device_list_tv.setVisibility(View.GONE);
            }
        }

        if (device_list_line != null) {
            if (device_list_line.getVisibility() != View.GONE) {
                device_list_line.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Both popup lists start with one row, the close label with an empty address, so index 0 is
     * the close row and a size of 1 means no meter is listed.
     */
    private void initContentView() {

        deviceList = new ArrayList<>();
        addressList = new ArrayList<>();
        addressList.clear();
        deviceList.clear();
        deviceList.add(getString(R.string.close));
        addressList.add("");


        device_list_tv = (TextView) findViewById(R.id.device_list_tv);
        device_list_tv.setOnClickListener(this);// 点击事件
        popView = new DeviceListPopWindow(this);
        popView.setDeviceList(deviceList, addressList);


        popView.setOnItemSelectListner(new DeviceListPopWindow.OnItemSelectListner() {
            @Override
            public void returnItem(int position, View view) {

                log.e("=====" + position + "=======popCloseIndex===" + popCloseIndex + "======" + onStart);
                // The row's meter is looked up by the row's address. A row with no identity yet
                // throws NullPointerException, which is caught, so the tap just dismisses the popup.
                // Device info opens only while not recording.
                if (position != popCloseIndex) {

                    //start device info activity
                    try {

                        if (!onStart) {

                            stopRecord();

                            Intent intentDevice = new Intent();
                            intentDevice.setClass(MainActivity.this, DeviceInfoActivity.class);

                            intentDevice.putExtra("deviceInfoName", dt72DeviceMap.get(addressList.get(position)).getDeviceName());
                            intentDevice.putExtra("deviceInfoSerialName", dt72DeviceMap.get(addressList.get(position)).getSerialName());
                            intentDevice.putExtra("deviceInfoBattery", dt72DeviceMap.get(addressList.get(position)).getBattery());
                            intentDevice.putExtra("deviceInfoFirmware", dt72DeviceMap.get(addressList.get(position)).getFirmware());
                            intentDevice.putExtra("deviceInfoCycle", dt72DeviceMap.get(addressList.get(position)).getCycle());
                            intentDevice.putExtra("deviceInfoNote", "");

                            startActivity(intentDevice);
                        }
                    } catch (IndexOutOfBoundsException | NullPointerException ex) {

                    }
                }
                // The popup closes on every tap, whatever the row.
                popView.dismiss();
            }
        });

        device_list_line = (View) findViewById(R.id.device_list_line);


        fl = (FrameLayout) findViewById(R.id.container);
        // This transaction is only stored in ft; setTabSelection begins and commits its own.
        ft = getSupportFragmentManager().beginTransaction();


    }

    /**
     * Both drawers start locked closed, so they cannot be swiped open; only the toolbar icons open
     * them, through openLeftLayout and openRightLayout, which unlock a side while it is open.
     */
    private void initBarAndDrawer() {


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbartitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarRightView = (ImageView) findViewById(R.id.toolbar_right_view);
        toolbarLeftView = (ImageView) findViewById(R.id.toolbar_left_view);
        toolbarLeftView.setOnClickListener(this);
        toolbarRightView.setOnClickListener(this);

        setSupportActionBar(toolbar);
        // The action bar title is cleared, so only the toolbar_title text shows.
        getSupportActionBar().setTitle(null);
        inflater = LayoutInflater.from(this);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout_left);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);

        toolbar.setNavigationIcon(null);
        drawer.addDrawerListener(this);

    }


    /**
     * The work moves to the main thread, the same thread the sampling Handler uses, so the caches
     * and flat lists are never changed from two threads at once.
     */
    private void showDataContent(final BaseData meterdata) {

        // The latest reading is always kept in lastMulDataObj. It goes straight to addValue only
        // while not recording. While recording, it only updates its meter's entries, and the
        // sampling executor replays lastMulDataObj at a fixed rate, so the page gets one row per
        // interval however often the meters send.
        MainActivity.this.runOnUiThread(new Runnable() {
            public void run() {


                lastMulDataObj = meterdata;
                if (!onStart)
                    addValue(meterdata);
                else {
                    unitMap.put(meterdata.getDevice(), meterdata.getUnitList());
                    valueMap.put(meterdata.getDevice(), meterdata.getValues());
                    showMap.put(meterdata.getDevice(), meterdata.getValueList());
                }
            }
        });
    }

    /**
     * Initial data source
     */
    private void initLeftAndRightRes() {
        leftArray = getResources().getStringArray(R.array.leftArray);
        rightArray = getResources().getStringArray(R.array.rightArray);
    }

    /**
     * The left list picks the measurement mode and the right list the settings screens; the title
     * starts with the first mode's name.
     */
    private void initListView() {

        initLeftAndRightRes();
        leftListView = (ListView) findViewById(R.id.main_left_listview);
        leftListView.setDivider(new ColorDrawable(0xffffffff));
        leftListView.setDividerHeight(12);
        leftListView.setAdapter(new LeftViewAdapter(this, leftArray));

        rightListView = (ListView) findViewById(R.id.main_right_listview);
        rightListView.setDivider(new ColorDrawable(0xffffffff));
        rightListView.setDividerHeight(30);
        rightListView.setAdapter(new RightViewAdapter(this, rightArray));


        currentLeftTile = leftArray[0];
        toolbartitle.setText(currentLeftTile);

        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View itemView, final int position, long id) {

                // The drawer closes first and the page switch waits 300 ms, so the close animation
                // runs before the fragment change.
                showDeviceList();
                drawer.closeDrawer(Gravity.START);
                drawer.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Its result is discarded.
                        getTopFragment();
                        // A mode in development (4 to 8 while AppConfig.test2 is off) only shows
                        // its toast: title and page position stay.
                        boolean opens = position < 4 || AppConfig.test2;
                        if (opens) currentLeftPosition = position;

                        if (toolbartitle != null && opens) {
                            currentLeftTile = leftArray[position];
                            toolbartitle.setText(leftArray[position]);
                        }


                        // selectRight is never set true in this class, so the !selectRight check
                        // in onClick lets the left icon open the drawer every time.
                        selectLeft = true;
                        selectRight = false;

                        if (opens) fragPosition = position;
                        // Modes 0 to 3 are container pages that setTabSelection shows or hides;
                        // modes 4 to 8 are pushed with the Fragmentation start methods and open
                        // only while AppConfig.test2 is on.
                        switch (position) {
                            case 0:
                                MainActivity.this.setTabSelection(0);
                                break;
                            case 1:
                                MainActivity.this.setTabSelection(1);
                                break;
                            case 2:
                                MainActivity.this.setTabSelection(2);
                                break;
                            case 3:
                                MainActivity.this.setTabSelection(3);
                                break;
                            case 4:
                                if (AppConfig.test2) {
                                    leftFiveFragment = findFragment(LeftFiveFragment.class);
                                    if (leftFiveFragment == null) {

                                        leftFiveFragment = LeftFiveFragment.newInstance();
                                        start(leftFiveFragment);
                                    } else {
                                        // 以SingleTask模式打开
                                        start(leftFiveFragment, 2);
                                    }
                                    currentFragment = leftFiveFragment;

                                    // These pages only set the recording flag; their listener
                                    // starts no sampling, so while they record, readings reach the
                                    // caches only and never addValue.
                                    leftFiveFragment.setOnStartListener(new OnStartRecordListener() {
                                        @Override
                                        public void onStart(boolean isStart) {
                                            onStart = isStart;
                                            log.e("====" + onStart);
                                        }
                                    });
                                } else {
                                    Toast.makeText(MainActivity.this, R.string.app_development, Toast.LENGTH_SHORT).show();
                                }

                                break;
                            case 5:
                                if (AppConfig.test2) {
                                    leftSixFragment = findFragment(LeftSixFragment.class);
                                    if (leftSixFragment == null) {
                                        leftSixFragment = LeftSixFragment.newInstance();
                                        start(leftSixFragment);
                                    } else {
                                        // 以SingleTask模式打开
                                        start(leftSixFragment, 2);
                                    }
                                    currentFragment = leftSixFragment;

                                    leftSixFragment.setOnStartListener(new OnStartRecordListener() {
                                        @Override
                                        public void onStart(boolean isStart) {
                                            onStart = isStart;
                                            log.e("====" + onStart);
                                        }
                                    });
                                } else {
                                    Toast.makeText(MainActivity.this, R.string.app_development, Toast.LENGTH_SHORT).show();
                                }

                                break;

                            case 6:

                                if (AppConfig.test2) {
                                    leftSevenFragment = findFragment(LeftSevenFragment.class);
                                    if (leftSevenFragment == null) {
                                        leftSevenFragment = LeftSevenFragment.newInstance();
                                        start(leftSevenFragment);
                                    } else {
                                        // 以SingleTask模式打开
                                        start(leftSevenFragment, 2);
                                    }
                                    currentFragment = leftSevenFragment;

                                    leftSevenFragment.setOnStartListener(new OnStartRecordListener() {
                                        @Override
                                        public void onStart(boolean isStart) {
                                            onStart = isStart;
                                            log.e("====" + onStart);
                                        }
                                    });
                                } else {
                                    Toast.makeText(MainActivity.this, R.string.app_development, Toast.LENGTH_SHORT).show();
                                }

                                break;
                            case 7:
                                if (AppConfig.test2) {
                                    leftEightFragment = findFragment(LeftEightFragment.class);
                                    if (leftEightFragment == null) {
                                        leftEightFragment = LeftEightFragment.newInstance();
                                        start(leftEightFragment);
                                    } else {
                                        // 以SingleTask模式打开
                                        start(leftEightFragment, 2);
                                    }
                                    currentFragment = leftEightFragment;

                                    leftEightFragment.setOnStartListener(new OnStartRecordListener() {
                                        @Override
                                        public void onStart(boolean isStart) {
                                            onStart = isStart;
                                            log.e("====" + onStart);
                                        }
                                    });
                                } else {
                                    Toast.makeText(MainActivity.this, R.string.app_development, Toast.LENGTH_SHORT).show();
                                }

                                break;
                            case 8:
                                if (AppConfig.test2) {
                                    leftNineFragment = findFragment(LeftNineFragment.class);
                                    if (leftNineFragment == null) {
                                        leftNineFragment = LeftNineFragment.newInstance();
                                        start(leftNineFragment);
                                    } else {
                                        // 以SingleTask模式打开
                                        start(leftNineFragment, 2);
                                    }
                                    currentFragment = leftNineFragment;
                                    leftNineFragment.setOnStartListener(new OnStartRecordListener() {
                                        @Override
                                        public void onStart(boolean isStart) {
                                            onStart = isStart;
                                            log.e("====" + onStart);
                                        }
                                    });


                                } else {
                                    Toast.makeText(MainActivity.this, R.string.app_development, Toast.LENGTH_SHORT).show();
                                }


                                break;

                        }


                        // The menu icon and the right icon come back even when the tap only showed
                        // a toast.
                        toolbarLeftView.setImageResource(R.mipmap.btn_function);
                        toolbarRightView.setVisibility(View.VISIBLE);
                    }
                }, 300);

            }
        });

        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows 0 to 3 open the language, PDF, help and about screens; any other row opens
                // nothing but still closes the drawer.
                switch (position) {
                    case 0:
                        MainActivity.this.startActivity(new Intent(MainActivity.this, LanguageActivity.class));
                        break;
                    case 1:
                        MainActivity.this.startActivity(new Intent(MainActivity.this, PdfViewActivity.class));
                        break;
                    case 2:
                        MainActivity.this.startActivity(new Intent(MainActivity.this, HelpActivity.class));
                        break;
                    case 3:
                        MainActivity.this.startActivity(new Intent(MainActivity.this, AboutActivity.class));
                        break;
                }
                drawer.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        drawer.closeDrawer(Gravity.END);
                        // The title goes back to the last opened mode.
                        toolbartitle.setText(leftArray[currentLeftPosition]);
                        toolbarLeftView.setImageResource(R.mipmap.btn_function);
                        toolbarRightView.setVisibility(View.VISIBLE);
                    }
                }, 300);


            }
        });

    }





    /**
     * Back closes an open mode drawer; otherwise two presses within WAIT_TIME exit. An open right
     * drawer is not checked here, so back with the menu open counts as an exit press.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            if (System.currentTimeMillis() - TOUCH_TIME < WAIT_TIME) {
                finish();
            } else {
                TOUCH_TIME = System.currentTimeMillis();
                Toast.makeText(this, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    private boolean selectLeft, selectRight;

    /**
     * Toggles the mode drawer. Opening unlocks that side so it can also be swiped shut, shows the
     * back icon, hides the right icon and sets the mode prompt as title; closing undoes all of
     * this and locks the side again.
     */
    public void openLeftLayout() {
        if (drawer.isDrawerOpen(leftListView)) {
            drawer.closeDrawer(leftListView);
            openLeft = false;

            toolbarLeftView.setImageResource(R.mipmap.btn_function);
            toolbarRightView.setVisibility(View.VISIBLE);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
        } else {


            openLeft = true;
            drawer.openDrawer(leftListView);
            toolbarLeftView.setImageResource(R.mipmap.back_bg);
            toolbarRightView.setVisibility(View.INVISIBLE);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
            toolbartitle.setText(R.string.choose_mode);
        }
    }

    /**
     * Toggles the menu drawer in the same way; closing also puts back the title of the last opened
     * mode.
     */
    public void openRightLayout() {
        if (drawer.isDrawerOpen(rightListView)) {
            drawer.closeDrawer(rightListView);
            openRight = false;

            toolbarLeftView.setImageResource(R.mipmap.btn_function);
            toolbarRightView.setVisibility(View.VISIBLE);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
            toolbartitle.setText(leftArray[currentLeftPosition]);
        } else {

            openRight = true;
            drawer.openDrawer(rightListView);
            toolbarLeftView.setImageResource(R.mipmap.back_bg);
            toolbarRightView.setVisibility(View.INVISIBLE);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
            toolbartitle.setText(R.string.menu);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In test mode the right icon opens TestActivity; otherwise it closes an open mode
            // drawer, or else toggles the menu drawer.
            case R.id.toolbar_right_view:

                if (AppConfig.test) {
                    startActivity(new Intent(MainActivity.this, TestActivity.class));
                } else {
                    if (drawer.isDrawerOpen(leftListView))
                        drawer.closeDrawer(leftListView);
                    else
                        openRightLayout();
                }


                break;
            case R.id.toolbar_left_view:
                if (drawer.isDrawerOpen(rightListView)) {
                    drawer.closeDrawer(rightListView);
                    openRight = false;

                    toolbarRightView.setVisibility(View.VISIBLE);
                    // The title is skipped only when the stored title is the empty string.
                    if (this.currentLeftTile == null || !this.currentLeftTile.equals("")) {
                        toolbartitle.setText(this.currentLeftTile);
                    }
                    log.e("=====右边改变View===" + currentLeftTile);
                } else {
                    if (!selectRight)
                        openLeftLayout();
                }
                break;
            case R.id.device_list_tv:
                // Shows the device popup 10 px below the label.
                popView.showAsDropDown(v, 0, 10);
                break;

        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }


    /**
     * Opening either drawer clears the second page's recorded values when that page is the current
     * one.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        if (currentFragment != null && currentFragment instanceof LeftTwoFragment)
            leftTwoFragment.resetRecordValue();

        switch (drawerView.getId()) {
            case R.id.main_left_listview:
                break;
            case R.id.main_right_listview:
                break;
        }

    }


    /**
     * Runs for swipe and programmatic closing alike: the mode title, menu icon and right icon come
     * back, and the menu drawer is also locked again.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        switch (drawerView.getId()) {
            case R.id.main_left_listview:
                toolbarLeftView.setImageResource(R.mipmap.btn_function);
                if (toolbartitle != null) {
                    currentLeftTile = leftArray[currentLeftPosition];
                    toolbartitle.setText(leftArray[currentLeftPosition]);
                }
                if (toolbarRightView.getVisibility() != View.VISIBLE) {
                    toolbarRightView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.main_right_listview:
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                drawer.closeDrawer(Gravity.END);
                toolbartitle.setText(leftArray[currentLeftPosition]);

                toolbarLeftView.setImageResource(R.mipmap.btn_function);
                if (toolbarRightView.getVisibility() != View.VISIBLE) {
                    toolbarRightView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Only logs the state name.
     */
    @Override
    public void onDrawerStateChanged(int newState) {
        String state;
        switch (newState) {
            case DrawerLayout.STATE_IDLE:
                state = "STATE_IDLE";
                break;
            case DrawerLayout.STATE_DRAGGING:
                state = "STATE_DRAGGING";
                break;
            case DrawerLayout.STATE_SETTLING:
                state = "STATE_SETTLING";
                break;
            default:
                state = "Unknown";
        }
        log.e("onDrawerStateChanged: state = " + state);

    }

    // 程序修改语言
    public void changeAppLanguage() {
        // Applies the stored language to the app's resources; with no stored value, the system
        // locale stays. onCreate runs this before setContentView, so the inflated views use the
        // new locale.
        String local = Store.getLanguageLocal(MainActivity.this);
        if (local == null || "".equals(local)) {
            return;
        }
        Locale locale = getLocale(local);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, dm);
    }

    /**
     * zh_rCN gives simplified Chinese; en and any other code give English.
     */
    private Locale getLocale(String language) {
        if (language.equals("zh_rCN")) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("en")) {
            return Locale.ENGLISH;
        }
        return Locale.ENGLISH;
    }


    /**
     * 刷新界面
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLanguage(String event) {
        // Only the EVENT_REFRESH_LANGUAGE string is handled: the locale is applied again and the
        // activity recreated with changeLanguage set, so BLE stays connected across the rebuild.
        switch (event) {
            case "EVENT_REFRESH_LANGUAGE":
                changeAppLanguage();


                changeLanguage = true;
                recreate();   // 刷新当前页面
                break;
        }
    }

    /**
     * With EventBus's default POSTING mode, this runs on the posting thread; MeterboxEvent posts
     * are received and ignored.
     */
    @Subscribe
    public void onEventMainThread(final MeterboxEvent event) {
    }

    private int fragPosition;
    private LeftOneFragment leftOneFragment;
    private LeftTwoFragment leftTwoFragment;
    private LeftThreeFragment leftThreeFragment;
    private LeftFourFragment leftFourFragment;
    private LeftFiveFragment leftFiveFragment;
    private LeftSixFragment leftSixFragment;
    private LeftSevenFragment leftSevenFragment;
    private LeftEightFragment leftEightFragment;
    private LeftNineFragment leftNineFragment;
    /**
     * Tags under which setTabSelection adds the four container pages; onCreate's restore branch
     * finds them again by these tags.
     */
    private final String tag1 = "LeftOneFragment";
    private final String tag2 = "LeftTwoFragment";
    private final String tag3 = "LeftThreeFragment";
    private final String tag4 = "LeftFourFragment";


    /**
     * Hides only the four container pages; pages pushed for modes 4 to 8 are not touched.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (leftOneFragment != null)
            ft.hide(leftOneFragment);
        if (leftTwoFragment != null)
            ft.hide(leftTwoFragment);
        if (leftThreeFragment != null)
            ft.hide(leftThreeFragment);
        if (leftFourFragment != null)
            ft.hide(leftFourFragment);
    }

    /**
     * 保存状态
     *
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the page index plus the popup rows, connection state and meter identities; the
        // per-device reading caches are not saved, so a restored activity starts with them empty.
        outState.putInt("fragPosition", fragPosition);
        saveConfig(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after onCreate, so the restored lists replace the fresh ones initContentView made; the
     * page is selected again before readConfig sets its connection state through currentFragment.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        fragPosition = savedInstanceState.getInt("fragPosition");
        setTabSelection(fragPosition);
        readConfig(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }


    private void saveConfig(Bundle outState) {
        // save instance
        outState.putInt("popCloseIndex", popCloseIndex);
        // Copies are saved, so later changes to the live lists do not alter the bundle.
        outState.putStringArrayList("deviceList", new ArrayList<>(deviceList));
        outState.putStringArrayList("addressList", new ArrayList<>(addressList));

        outState.putBoolean("ConnectState", currentFragment.isConnectState());

        outState.putParcelableArrayList("dt72Devices", new ArrayList<>(dt72Devices));

        // The map goes into the bundle through SerializableMap, which is Parcelable.
        SerializableMap smap = new SerializableMap();
        smap.setMap(new HashMap<>(dt72DeviceMap));
        outState.putParcelable("dt72DeviceMap", smap);


    }

    /**
     * Rebuilds the label and popup from the restored rows and hands popView the new list objects,
     * so popView and this activity work on the same lists again.
     */
    private void readConfig(Bundle savedInstanceState) {

        popCloseIndex = savedInstanceState.getInt("popCloseIndex");
        deviceList = savedInstanceState.getStringArrayList("deviceList");
        addressList = savedInstanceState.getStringArrayList("addressList");
        currentFragment.setConnectState(savedInstanceState.getBoolean("ConnectState"));

        dt72Devices = savedInstanceState.getParcelableArrayList("dt72Devices");


        if (device_list_tv != null && deviceList != null && deviceList.size() > 0) {
            if (deviceList.size() == 1) {
                device_list_tv.setText(R.string.device_list);
            } else {
                device_list_tv.setText(deviceList.get(0));
            }
        }
        if (popView != null) {
            popView.setDeviceList(deviceList, addressList);
            popView.notifyDataSetChanged();
        }

        SerializableMap smap = (SerializableMap) savedInstanceState.get("dt72DeviceMap");
        if (smap != null) {
            dt72DeviceMap = smap.getMap();
        }

    }

    /**
     * Hides all four container pages, then adds the chosen one on first use or shows it, and makes
     * it currentFragment. An index outside 0 to 3 leaves all four hidden and currentFragment
     * unchanged. commitAllowingStateLoss lets this run from onRestoreInstanceState without the
     * state-loss exception.
     */
    private void setTabSelection(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideFragments(ft);
        switch (index) {
            case 0:
                if (leftOneFragment == null) {
                    leftOneFragment = new LeftOneFragment();
                    ft.add(R.id.container, leftOneFragment, tag1);
                } else {
                    ft.show(leftOneFragment);
                }


                currentFragment = leftOneFragment;

                // 传递界面开始事件
                leftOneFragment.setOnStartListener(new OnStartRecordListener() {
                    // Only the first page's listener drives sampling: starting a recording starts
                    // the fixed-rate replay, and stopping it shuts the executor down.
                    @Override
                    public void onStart(boolean isStart) {
                        onStart = isStart;
                        log.e("====" + onStart);
                        if (!onStart) {
                            StopTimer();
                        } else {
                            StartTimer();
                        }
                    }
                });

                break;
            case 1:
                if (leftTwoFragment == null) {
                    leftTwoFragment = new LeftTwoFragment();
                    ft.add(R.id.container, leftTwoFragment, tag2);
                } else {
                    ft.show(leftTwoFragment);
                }
                currentFragment = leftTwoFragment;

                break;
            case 2:
                if (leftThreeFragment == null) {
                    leftThreeFragment = new LeftThreeFragment();
                    ft.add(R.id.container, leftThreeFragment, tag3);
                } else {
                    ft.show(leftThreeFragment);
                }
                currentFragment = leftThreeFragment;
                break;
            case 3:
                if (leftFourFragment == null) {
                    leftFourFragment = new LeftFourFragment();
                    ft.add(R.id.container, leftFourFragment, tag4);
                } else {
                    ft.show(leftFourFragment);
                }

                currentFragment = leftFourFragment;
                break;
        }


        ft.commitAllowingStateLoss();
    }


    private void stopRecord() {


    }



}
