/*
 * Wraps a native BLE manager behind one shared BleSDK object that apps configure, start and listen
 * to. InitBLE must run first: it loads the stored last-device config, gets the manager from native
 * Init, registers the internal listeners and then starts the Bluetooth enabler, whose completion
 * can start a scan. The internal listeners turn manager events into the app's callbacks and also
 * drive auto-connect, LED switching, reconnect retries and the choice of notify and write
 * characteristics once a device is initialized. The last connected device is kept both in the
 * config, so later scans can reconnect to it, and in lastBleDevice, which write(byte[]) targets.
 */
package com.bluetooth.ble.jni;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.bluetooth.blueble.BleDevice;
import com.bluetooth.blueble.BleDeviceState;
import com.bluetooth.blueble.BleManagerConfig;
import com.bluetooth.blueble.BleManagerState;
import com.bluetooth.blueble.BleNode;
import com.bluetooth.blueble.DeviceStateListener;
import com.bluetooth.blueble.ManagerStateListener;
import com.bluetooth.blueble.MyBleManager;
import com.bluetooth.blueble.NotificationListener;
import com.bluetooth.blueble.ReadWriteListener;
import com.bluetooth.blueble.utils.BluetoothEnabler;
import com.bluetooth.blueble.utils.Utils_Byte;
import com.tjy.Tools.log;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("UnusedDeclaration")
public class BleSDK implements BleDevice.ConnectionFailListener, NotificationListener{
	/**
	 * Static, so every caller shares the one manager that InitBLE set; each wrapper below does
	 * nothing, or returns false or null, while it is null.
	 */
	private static MyBleManager myBleManager;
	private static BleSDK blesdk = null;
	private  BlueToothStateCallback Syscallback;
	private  DeviceStateCallback mDeviceState;
	private  ConnectionFailCallback mConnectionFail;
	private  ReadWriteListener bleReadWriteCallback;
	private  BLEDiscoveryCallback mbleDiscover; 
	private  BleNotificationCallback mBleNotification;
	private  Context contxt;

	private  MyBLEConfig bleConfig;
	private  BleManagerConfig.ScanFilter mScanFilter;
	/**
	 * Read by the connection-fail handler: a retry is asked for only while the failures so far are
	 * below this count.
	 */
	private  int mReconnectCount = 3;//连接失败重试次数
	private  boolean mReconnectFailOpenDiscovery = true;//重新连接失败是否打开搜索设备
	private  boolean mAutoConnectFilterDevice= true;//发现符合过滤的设备是否自动连接
	private  boolean mAutoConnectLastDevice= true;//是否连接最后连接的设备
	private  int  connectCount = 1;
	private  boolean autoOpenLED = true;
	/**
	 * Set in startScan from the stored address and again when any device reaches INITIALIZED, so
	 * write(byte[]) goes to the latest initialized device.
	 */
	private  BleDevice lastBleDevice;
	private  boolean InitOpenScan = true;     //是否在初始化后开启搜索。
	private  boolean isBondConnect = false;//是否自动连接已绑定的设备
	private  boolean deubginfo = false;//是否打印详细信息

	static {
		// The native methods below resolve against this library, so it must load before any of
		// them is called.
		System.loadLibrary("ble");
	}

	public static native MyBleManager Init(Context contxt);
	public static native void ConnectBLE(BleDevice bleDevice);
	public static native void DisConnectBLE(BleDevice bleDevice);
	public static native void writeData(BleDevice bleDevice, byte[] cmd);

	private BleSDK() {
	}

	/**
	 * Creates the instance lazily on the first call and returns that same object on every later
	 * call.
	 */
	public static BleSDK getInstance() {
		if (blesdk == null) {
			blesdk = new BleSDK();
		}
		return blesdk;
	}
	/**
	 * A null or empty array leaves any earlier filter in place. Matching is a case-insensitive
	 * substring test on the native name, and blank entries are skipped; for example, with {"band"}
	 * a device named "MyBand-01" lowercases to "myband-01", which contains "band", so it is
	 * acknowledged.
	 */
	public void setScanFilter(final  String[] filter) {
		if (filter != null && filter.length > 0) {
			mScanFilter = new BleManagerConfig.ScanFilter() {
				@Override
				public Please onEvent(ScanEvent event) {
					boolean ack=false;
					for (String f : filter) {
						if (f != null && f.trim().length() > 0
								&& event.name_native().toLowerCase().contains(f.toLowerCase())) {
							ack=true;
							break;
						}
					}
					return Please.acknowledgeIf(ack);
				}
			};
		}
	}

	public boolean isDeubginfo() {
		return deubginfo;
	}

	/**
	 * 设置是否打印debug详细信息，默认为false
	 * @param deubginfo
	 */
	public void setDeubginfo(boolean deubginfo) {
		this.deubginfo = deubginfo;
	}

	public boolean isAutoOpenLED() {
		return autoOpenLED;
	}

	public void setAutoOpenLED(boolean autoOpenLED) {
		this.autoOpenLED = autoOpenLED;
	}

	/**
	 * Loads the config only once; later calls keep the first context's config.
	 */
	public void ConfigInit(Context _cxt) {
		if (bleConfig == null) {
			bleConfig=MyBLEConfig.getInstance();
			bleConfig.Init(_cxt);
		}
	}

	/**
	 * The config is loaded before the manager because startScan, reached through the listeners and
	 * cleckBLE, reads bleConfig. If native Init gives null, the method returns false before
	 * storing the context or starting the enabler.
	 */
	public boolean InitBLE(Context _cxt){
		ConfigInit(_cxt);
		myBleManager = Init(_cxt);
		if (myBleManager != null) {
			initBLEEvent();
		}else {
			return false;
		}
		contxt=_cxt;
		// Runs only after contxt is set, because the enabler is started with that context.
		cleckBLE();
		return true;
	}


	private void initBLEEvent() {
		if (myBleManager != null) {
			myBleManager
					.setListener_Read_Write(new ReadWriteListener() {
						@Override
						public void onEvent(BleDevice.ReadWriteListener.ReadWriteEvent event) {
							if (deubginfo) {
								log.e("数据收发："+event);
							}
							if(bleReadWriteCallback != null)bleReadWriteCallback.onEvent(event);
						}
					});
			myBleManager.setListener_State(new ManagerStateListener() {
				@Override
				public void onEvent(MyBleManager.StateListener.StateEvent event) {
					if (deubginfo) {
						log.e("State:"
								+ event);
					}
					// Entering ON starts a scan, or a direct connect to the stored last device,
					// without waiting for the app to ask.
					if (event.didEnter(BleManagerState.ON)) {// 蓝牙打开
						if (Syscallback != null) Syscallback.onEvent(BlueToothState.ON);
						startScan();
					}else if (event.didEnter(BleManagerState.SCANNING)) {// 蓝牙搜索中
						if (Syscallback != null) Syscallback.onEvent(BlueToothState.SCANNING);
					}
					else if (event.didExit(BleManagerState.SCANNING)) {// 蓝牙停止搜索
						if (Syscallback != null) Syscallback.onEvent(BlueToothState.DISSCANNING);
					}
					else if (event.didEnter(BleManagerState.OFF)) {// 蓝牙关闭
						if (Syscallback != null) Syscallback.onEvent(BlueToothState.OFF);
					}
				}
			});
			myBleManager
					.setListener_DeviceState(new DeviceStateListener() {
						@Override
						public void onEvent(BleDevice.StateListener.StateEvent event) {
							if (deubginfo) {
								log.e("蓝牙状态：" + event);
							}
							// PossBleState is called for every event, so its INITIALIZED side
							// effects run even when no app callback is set; NULL results are not
							// forwarded.
							BleDeviceState bleDeviceState = PossBleState(event);
							// Turns the LED off on a disconnect only when LED switching is
							// enabled, the LED is on and the manager still has devices;
							// PossBleState turns it on again on INITIALIZED.
							if (autoOpenLED
									&& bleDeviceState == BleDeviceState.DISCONNECTED
									&& myBleManager != null
									&& myBleManager.getDeviceCount() > 0
									&& isOpenLED()) {//自动打开或关闭指示灯
								LEDClose();
							}
							if (mDeviceState != null && bleDeviceState!=BleDeviceState.NULL)
								mDeviceState.onEvent(event.device(), bleDeviceState);
						}
					});

			myBleManager.setListener_Discovery(new MyBleManager.DiscoveryListener() {
				@Override
				public void onEvent(DiscoveryEvent event) {
					if (event.was(LifeCycle.DISCOVERED) || event.was(LifeCycle.REDISCOVERED)) {
						if (deubginfo) {
							log.e("====>搜索到设备：" + event.device().getName_override());
						}
						if(mbleDiscover != null) mbleDiscover.onEvent(event.device());
						// Bonded devices are connected when isBondConnect is set. Otherwise any
						// discovered device is connected once a name filter exists, since scans
						// started by startScan_private already pass mScanFilter.
						if(isBondConnect && event.device().isBond()){
							Connect(event.device());
						}else {
							if (mScanFilter != null && mAutoConnectFilterDevice) {//判断是否在过滤列表里面
								Connect(event.device());
							}
						}

					}

				}
			});

			// This object handles connection failures and notifications itself; see the two
			// onEvent methods at the end.
			myBleManager.setListener_ConnectionFail(this);
			myBleManager.setListener_Notification(this);

		}
	}

	public boolean isBondConnect() {
		return isBondConnect;
	}

	/**
	 * 是否连接绑定的设备，默认false
	 * @param bondConnect 为true，表示连接绑定的BLE，false，刚好相反
	 */
	public void setBondConnect(boolean bondConnect) {
		this.isBondConnect = bondConnect;
	}

	public int getReconnectCount() {
		return mReconnectCount;
	}

	/**
	 * 重新连接的次数，默认为3次
	 * @param reconnectCount
     */
	public void setReconnectCount(int reconnectCount) {
		this.mReconnectCount = reconnectCount;
	}

	public boolean isReconnectFailOpenDiscovery() {
		return mReconnectFailOpenDiscovery;
	}

	/**
	 * 设置在连接失败后超过重新连接次数时，是否打开搜索设备，默认是true
	 * @param reconnectFailOpenDiscovery ture,表示超过重试次数后，打开搜索.false,超过重试次数后，不会打开搜索。
     */
	public void setReconnectFailOpenDiscovery(boolean reconnectFailOpenDiscovery) {
		this.mReconnectFailOpenDiscovery = reconnectFailOpenDiscovery;
	}

	public boolean isAutoConnectFilterDevice() {
		return mAutoConnectFilterDevice;
	}

	/**
	 * 是否自动连接符合过滤的BLE设备，默认为true
	 * @param autoConnectNearDevice true,表示符合过滤的BLE设备会自动连接，false表示不会自动连接。
	 */
	public void setAutoConnectFilterDevice(boolean autoConnectNearDevice) {
		this.mAutoConnectFilterDevice = autoConnectNearDevice;
	}

	public boolean isAutoConnectLastDevice() {
		return mAutoConnectLastDevice;
	}

	/**
	 * 是否自动连接最后连接的设备,在startScan接口前调用，默认是true
	 * @param autoConnectLastPeripheral true,表示startScan中判断最后连接device不为null，会直接连接该device
	 *                                  false,表示无论最后连接的device是否为null，都会调用startScan()，搜索设备
     */
	public void setAutoConnectLastDevice(boolean autoConnectLastPeripheral) {
		this.mAutoConnectLastDevice = autoConnectLastPeripheral;
	}
	public BleDevice getLastBleDevice(){
		return lastBleDevice;
	}

	/**
	 * 获取最后连接的BLE设备
	 * @return 最后连接的BLE设备的Mac地址，　如果不存在返回为null
     */
	public String getLastConnectMAC(){
		// Returns null until ConfigInit has loaded the config.
		if(bleConfig != null) return bleConfig.getLastAddress();
		return null;
	}

	public boolean isBlutToothON(){
		// TURNING_ON also counts as on, so retries can still be asked for while the adapter is
		// coming up.
		if(myBleManager != null) return myBleManager.is(BleManagerState.ON)||myBleManager.is(BleManagerState.TURNING_ON);
		return false;
	}

	public boolean isDiscovery(){
		if(myBleManager != null){
			return myBleManager.is(BleManagerState.SCANNING);
		}
		return false;
	}
	public void turnOn(){
		if(myBleManager != null) myBleManager.turnOn();
	}
	public void turnOff(){
		if(myBleManager != null) myBleManager.turnOff();
	}
	public void disconnectAll(){
		if(myBleManager != null) myBleManager.disconnectAll();
	}
	/**
	 * The manager reference is not cleared, so the LEDClose that follows still reaches it.
	 */
	public void shutdown(){
		if(myBleManager != null) myBleManager.shutdown();
		LEDClose();
	}
	public void disconnect(BleDevice bleDevice){
		if(bleDevice != null) DisConnectBLE(bleDevice);
	}

	/**
	 * 关闭对应BLE的指示灯
	 */
	public void LEDClose(){
		if(myBleManager != null) myBleManager.LEDClose();
	}

	/**
	 *	打开对应ＢＬＥ的指示灯　
	 */
	public void LEDOpen(){
		if(myBleManager != null) myBleManager.LEDOpen();
	}
	public boolean isOpenLED(){
		if(myBleManager != null) return myBleManager.isOpenLED();
		return false;
	}

	public BleDevice newDevice(String address,String _name){
		if(myBleManager != null) {
			// A null or empty name falls back to the address-only overload.
			if (_name == null || _name.equals("")) {
				return myBleManager.newDevice(address);
			}
			return myBleManager.newDevice(address, _name);
		} else {
			return null;
		}
	}

	public BleDevice newDevice(String address){
		return newDevice(address, null);
	}

	public void cleckBLE(){
		BluetoothEnabler.start(contxt, new BluetoothEnabler.DefaultBluetoothEnablerFilter() {
			@Override
			public BluetoothEnabler.BluetoothEnablerFilter.Please onEvent(BluetoothEnabler.BluetoothEnablerFilter.BluetoothEnablerEvent event) {
				// A scan starts only once the enabler reports it is done, and only when
				// InitOpenScan is set.
				if(event.isDone() && InitOpenScan){
					startScan();
				}
				return super.onEvent(event);
			}
		});
	}
	public boolean isInitOpenScan() {
		return InitOpenScan;
	}

	/**初始化后看否开始搜索BLE，如果true，初始化后开始搜索，默认是true*/
	public void setInitOpenScan(boolean initOpenScan) {
		InitOpenScan = initOpenScan;
	}

	public void setListener_BlueToothState(BlueToothStateCallback callback){
		if (callback != null) {
			Syscallback=(callback);
		}
	}

	public void setListenerDeviceState(DeviceStateCallback _callback){
		if(_callback != null)this.mDeviceState =_callback;
	}

	public void setListenerConnectFail(ConnectionFailCallback _callback){
		
		if(_callback != null)mConnectionFail = _callback;
	}
	/**
	 * Unlike the other setters, this one accepts null, which clears the read/write callback.
	 */
	public void setListenerReadWriteCallback(ReadWriteListener _callback){ this.bleReadWriteCallback = _callback;}

	/**
	 * States are tested in a fixed order and the first match wins, so a device in several states
	 * reports the earliest one; for example, one both BONDED and CONNECTED reports BONDED. The
	 * device must not be null, and NULL comes back when no listed state applies.
	 */
	public BleDeviceState getDeviceState(BleDevice bleDevice){
		BleDeviceState res=BleDeviceState.NULL;
		if(bleDevice.is(BleDeviceState.INITIALIZED)){
			res= BleDeviceState.INITIALIZED;
		}else if(bleDevice.is(BleDeviceState.DISCONNECTED)){
			res= BleDeviceState.DISCONNECTED;
		}else if(bleDevice.is(BleDeviceState.BONDING)){
			res= BleDeviceState.BONDING;
		}else if(bleDevice.is(BleDeviceState.BONDED)){
			res= BleDeviceState.BONDED;
		}else if(bleDevice.is(BleDeviceState.ADVERTISING)){
			res= BleDeviceState.ADVERTISING;
		}else if(bleDevice.is(BleDeviceState.AUTHENTICATED)){
			res= BleDeviceState.AUTHENTICATED;
		}else if(bleDevice.is(BleDeviceState.AUTHENTICATING)){
			res= BleDeviceState.AUTHENTICATING;
		}else if(bleDevice.is(BleDeviceState.CONNECTED)){
			res= BleDeviceState.CONNECTED;
		}else if(bleDevice.is(BleDeviceState.CONNECTING)){
			res= BleDeviceState.CONNECTING;
		}else if(bleDevice.is(BleDeviceState.CONNECTING_OVERALL)){
			res= BleDeviceState.CONNECTING_OVERALL;
		}else if(bleDevice.is(BleDeviceState.DISCOVERED)){
			res= BleDeviceState.DISCOVERED;
		}else if(bleDevice.is(BleDeviceState.DISCOVERING_SERVICES)){
			res= BleDeviceState.DISCOVERING_SERVICES;
		}else if(bleDevice.is(BleDeviceState.INITIALIZED)){
			res= BleDeviceState.INITIALIZED;
		}else if(bleDevice.is(BleDeviceState.INITIALIZING)){
			res= BleDeviceState.INITIALIZING;
		}else if(bleDevice.is(BleDeviceState.UNBONDED)){
			res= BleDeviceState.UNBONDED;
		}else if(bleDevice.is(BleDeviceState.PERFORMING_OTA)){
			res= BleDeviceState.PERFORMING_OTA;
		}else if(bleDevice.is(BleDeviceState.SERVICES_DISCOVERED)){
			res= BleDeviceState.SERVICES_DISCOVERED;
		}else if(bleDevice.is(BleDeviceState.UNDISCOVERED)){
			res= BleDeviceState.UNDISCOVERED;
		}else if(bleDevice.is(BleDeviceState.RECONNECTING_LONG_TERM)){
			res= BleDeviceState.RECONNECTING_LONG_TERM;
		}else if(bleDevice.is(BleDeviceState.RECONNECTING_SHORT_TERM)){
			res= BleDeviceState.RECONNECTING_SHORT_TERM;
		}
		return res;
	}

	public void setListenerDiscovery(BLEDiscoveryCallback _callback){
		if(_callback != null) mbleDiscover = _callback;
	}

	public void setListener_Notification(BleNotificationCallback Calback) {
		if(Calback != null) this.mBleNotification=Calback;
	}

	/**
	 * Needs bleConfig, so ConfigInit or InitBLE must have run first.
	 */
	public void setConfigConnectDevice(String name,String addr){
		bleConfig.setLastDevice(name, addr);
	}

	/** 开始搜索设备。如果配置文件中存在连接设备，将自动连上设备*/
	public void startScan(){
		if(deubginfo){
			log.e("调用搜索");
		}
		if(bleConfig.getLastAddress() != null && !bleConfig.getLastAddress().equals("")){
			lastBleDevice = newDevice(bleConfig.getLastAddress(),bleConfig.getLastName());
			if(mAutoConnectLastDevice){
				Connect(lastBleDevice);
			}else{
				startScan_private();
			}
		}else{
			startScan_private();
		}
	}
	private void startScan_private(){
		if(myBleManager != null){
			// Without a filter every device is reported; with one, only devices whose names match
			// reach the discovery listener.
			if (mScanFilter == null) {
				myBleManager.startScan();
			} else {
				myBleManager.startScan(mScanFilter);
			}
		}
	}
	public void stopScan(){
		if(deubginfo){
			log.e("调用停止搜索");
		}
		if(myBleManager!=null){
			// stopScan on the manager is called only while it is in SCANNING.
			if(isDiscovery()){
				myBleManager.stopScan();
			}
		}
	}

	/**根据BleDevice连接设备*/
	public void Connect(BleDevice _device){
		Connect(_device, null, null);
	}

	/**
	 * A null device does nothing. Scanning stops first, and the device's name and address are
	 * saved as the last device so that a later startScan reconnects to it. Per-device listeners
	 * are attached only for the callbacks that are not null, and the native connect runs last,
	 * after those listeners are set.
	 */
	public void Connect(final BleDevice _device, final DeviceStateCallback stateCallback, final BleNotificationCallback notificationCallback){
		if(_device != null){
			stopScan();
			setConfigConnectDevice(_device.getName_native(),_device.getMacAddress());
			if(stateCallback != null)_device.setListener_State(new DeviceStateListener() {
				@Override
				public void onEvent(BleDevice.StateListener.StateEvent event) {
					BleDeviceState bleDeviceState =PossBleState(event);
					if(bleDeviceState!=BleDeviceState.NULL)stateCallback.onEvent(event.device(), bleDeviceState);
				}
			});
			if(notificationCallback != null){
				_device.setListener_Notification(new NotificationListener() {
					@Override
					public void onEvent(NotificationEvent event) {
						notificationCallback.onEvent(event.device(), event.data());
					}
				});
			}
			ConnectBLE(_device);

		}
	}

	/**根据BleDevice连接设备*/
	public void Connect(BleDevice _device, DeviceStateCallback stateCallback){
		Connect(_device,stateCallback, null);
	}

	/**根据BleDevice连接设备*/
	public void Connect(BleDevice _device, BleNotificationCallback notificationCallback){
		Connect(_device,null, notificationCallback);
	}

	/**向BLE设备，写入数据*/
	public void write(BleDevice _device, byte[] cmd){
		// A null device is ignored, which covers write(byte[]) before any device has been stored.
		if(_device != null){
			if(deubginfo){
				log.e(Utils_Byte.bytesToHexString(cmd));
			}
			writeData(_device,cmd);
		}
	}

	/**写入数据(向最新连接的BleDevice写入数据，较为常用)*/
	public void write(byte[] cmd){
		write(lastBleDevice,cmd);
	}

	/**
	 * Maps the first state the event entered to a BleDeviceState, or NULL if none match. On
	 * INITIALIZED it also picks the device's notify and write characteristics, may switch the LED
	 * on and stores the device as lastBleDevice.
	 */
	private BleDeviceState PossBleState(BleDevice.StateListener.StateEvent event) {
		BleDeviceState res = BleDeviceState.NULL;
		if (event.didEnter(BleDeviceState.INITIALIZED)) {
			if(autoOpenLED && !isOpenLED()) LEDOpen();
			boolean write=false,notify=false;
			BleDevice device = event.device();
			UUID[] advertisedServices = device.getAdvertisedServices();
			// First pass covers only advertised services and needs exact property values, so a
			// characteristic whose properties are NOTIFY plus another flag is not picked here.
			if (advertisedServices != null) {
				for (UUID uuid : advertisedServices) {
					//每个服务重新判断
					write=false;
					notify=false;
					List<BluetoothGattCharacteristic> nativeCharacteristics_List = device.getNativeCharacteristics_List(uuid);
					for (BluetoothGattCharacteristic c : nativeCharacteristics_List) {
						int p = c.getProperties();
						if (p == BluetoothGattCharacteristic.PROPERTY_NOTIFY ) {//通知
							if(deubginfo){
								log.e("Notify UUID:"+ c.getUuid());
							}
							// Notifications are enabled on each matching characteristic until the
							// loop breaks, not just the first one.
							device.enableNotify(c.getUuid());
							notify=true;
						}else if (p==BluetoothGattCharacteristic.PROPERTY_WRITE||p==BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) {

							if(deubginfo){
								log.e("write UUID:"+ c.getUuid());
							}
							// Each match overwrites the write UUID, so the last write
							// characteristic seen before the break is the one kept.
							device.setWireUUIID(c.getUuid());
							write=true;
						}
						if(write && notify)break;
					}
					if(write && notify)break;
				}
			}

			// Runs when the first pass did not find both kinds, and goes over every service the
			// device exposes.
			if(!notify ||!write){
				List<BluetoothGattService> lists = device.getNativeServices_List();
				for (BluetoothGattService service : lists) {
					boolean notifyEnable=false,writeable=false;
					List<BluetoothGattCharacteristic> characteristicList = service.getCharacteristics();
					for (BluetoothGattCharacteristic characteristic : characteristicList) {
						if(deubginfo){
							log.e(" UUID:"+characteristic.getUuid());
						}
						int p = characteristic.getProperties();
						if (p == BluetoothGattCharacteristic.PROPERTY_NOTIFY ) {//通知
							if(deubginfo){
								log.e("Notify UUID:"+ characteristic.getUuid());
							}
							device.enableNotify(characteristic.getUuid());
							notifyEnable=true;
						}else if ((p&BluetoothGattCharacteristic.PROPERTY_WRITE)>0) {

							device.setWireUUIID(characteristic.getUuid());
							if(deubginfo){
								log.e("write UUID:"+ characteristic.getUuid());
							}
							// Both paths set writeable; when notify is already enabled the loop
							// leaves at once, before reaching the combined check below.
							if(notifyEnable) {
								writeable=true;
								break;
							}
							writeable=true;
						}
						if(writeable&& notifyEnable)break;
					}
					if(writeable&& notifyEnable)break;
				}
			}
			// The resolved characteristics are not checked: INITIALIZED is reported even when
			// neither kind was found.
			res = BleDeviceState.INITIALIZED;
			lastBleDevice =device;
		} else if (event.didEnter(BleDeviceState.DISCONNECTED)) {
			res = BleDeviceState.DISCONNECTED;
		} else if (event.didEnter(BleDeviceState.BONDING)) {
			res = BleDeviceState.BONDING;
		} else if (event.didEnter(BleDeviceState.BONDED)) {
			res = BleDeviceState.BONDED;
		} else if (event.didEnter(BleDeviceState.ADVERTISING)) {
			res = BleDeviceState.ADVERTISING;
		} else if (event.didEnter(BleDeviceState.AUTHENTICATED)) {
			res = BleDeviceState.AUTHENTICATED;
		} else if (event.didEnter(BleDeviceState.AUTHENTICATING)) {
			res = BleDeviceState.AUTHENTICATING;
		} else if (event.didEnter(BleDeviceState.CONNECTED)) {
			res = BleDeviceState.CONNECTED;
		} else if (event.didEnter(BleDeviceState.CONNECTING)) {
			res = BleDeviceState.CONNECTING;
		} else if (event.didEnter(BleDeviceState.CONNECTING_OVERALL)) {
			res = BleDeviceState.CONNECTING_OVERALL;
		} else if (event.didEnter(BleDeviceState.DISCOVERED)) {
			res = BleDeviceState.DISCOVERED;
		} else if (event.didEnter(BleDeviceState.DISCOVERING_SERVICES)) {
			res = BleDeviceState.DISCOVERING_SERVICES;
		} else if (event.didEnter(BleDeviceState.INITIALIZED)) {
			res = BleDeviceState.INITIALIZED;
		} else if (event.didEnter(BleDeviceState.INITIALIZING)) {
			res = BleDeviceState.INITIALIZING;
		} else if (event.didEnter(BleDeviceState.UNBONDED)) {
			res = BleDeviceState.UNBONDED;
		} else if (event.didEnter(BleDeviceState.PERFORMING_OTA)) {
			res = BleDeviceState.PERFORMING_OTA;
		} else if (event.didEnter(BleDeviceState.SERVICES_DISCOVERED)) {
			res = BleDeviceState.SERVICES_DISCOVERED;
		} else if (event.didEnter(BleDeviceState.UNDISCOVERED)) {
			res = BleDeviceState.UNDISCOVERED;
		} else if (event.didEnter(BleDeviceState.RECONNECTING_LONG_TERM)) {
			res = BleDeviceState.RECONNECTING_LONG_TERM;
		} else if (event.didEnter(BleDeviceState.RECONNECTING_SHORT_TERM)) {
			res = BleDeviceState.RECONNECTING_SHORT_TERM;
		}
		return res;
	}

	private static void invokePrivateMothod(BleDevice device,String methName, Object pramars){
		Method m1 =null;
		Object object=device;
		Class<?> c=object.getClass();
		try {
			if (pramars != null) {
				m1 = c.getDeclaredMethod(methName, pramars.getClass());
			}else{
				m1=c.getDeclaredMethod(methName);
			}
			m1.setAccessible(true);
			if(pramars != null)	m1.invoke(object, pramars);
			else m1.invoke(object);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public BleNode.ConnectionFailListener.Please onEvent(BleDevice.ConnectionFailListener.ConnectionFailEvent event) {
		if (deubginfo) {
			log.e("====>连接失败：" + event.gattStatus());
		}
		if (mConnectionFail != null) {
			mConnectionFail.onEvent(event);
		}
		// myBleManager is dereferenced only after isBlutToothON has confirmed it is not null.
		if(isBlutToothON() && myBleManager.isForegrounded() && event.failureCountSoFar()<mReconnectCount){
			return BleNode.ConnectionFailListener.Please.retry();
		}else{
			if(mReconnectFailOpenDiscovery)	startScan_private();
			return null;
		}
	}

	@Override
	public void onEvent(NotificationEvent event) {
		if (deubginfo) {
			log.e("======收到通知" + event.type());
		}
		// Only NOTIFICATION events with gattStatus -1 are forwarded; all other types and statuses
		// are only logged when debug output is on.
		if (event.type() == Type.NOTIFICATION && event.gattStatus() == -1) {
			if (deubginfo) {
				log.e("======发送通知数据" + event.type());
			}
			if (mBleNotification != null) {
				mBleNotification.onEvent(event.device(), event.data());
			}
		}
	}


}
