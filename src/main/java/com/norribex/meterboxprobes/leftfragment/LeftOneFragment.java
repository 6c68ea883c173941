/*
 * Shows live device readings on a chart view and records them: each addValue call draws the
 * reading, keeps a copy for CSV export and, while start is set, saves it as a row tied to one
 * saved HistoryBean. The play button stays disabled until the first reading arrives. A start sheet
 * and a name dialog create the history record and set start, and stopRecord clears it. The share
 * sheet exports PDF, CSV or a chart image. The CSV is written on an AsyncTask that posts messages
 * 1 and 2 to handler, which show and hide progress and then send the file.
 */
package com.norribex.meterboxprobes.leftfragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bluetooth.blueble.BleDevice;
import com.norribex.meterboxprobes.HistoryActivity;
import com.norribex.meterboxprobes.ImportBitmapActivity;
import com.norribex.meterboxprobes.ImportPdfActivity;
import com.norribex.meterboxprobes.R;
import com.norribex.meterboxprobes.analysis.Class_DT72Device;
import com.norribex.meterboxprobes.base.BaseSupportFragment;
import com.norribex.meterboxprobes.bean.DataBean;
import com.norribex.meterboxprobes.bean.DataBeanType;
import com.norribex.meterboxprobes.bean.DataInfo;
import com.norribex.meterboxprobes.bean.DeviceInfo;
import com.norribex.meterboxprobes.bean.HistoryBean;
import com.norribex.meterboxprobes.bean.UnitInfo;
import com.norribex.meterboxprobes.util.CSVutils;
import com.norribex.meterboxprobes.view.ActionSheetDialog;
import com.norribex.meterboxprobes.view.CustomAlertDialog;
import com.norribex.meterboxprobes.view.LeftOneContentView;
import com.norribex.meterboxprobes.view.RippleLayout;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class LeftOneFragment extends BaseSupportFragment implements OnChartValueSelectedListener, View.OnClickListener{
    private RelativeLayout bottom_menu_history_rl,bottom_menu_share_rl;
    private LeftOneContentView leftOneContentView;
    private RippleLayout bottom_menu_play_rl;
	private ImageView bottom_menu_play_imv;
	/**
	 * start is true only between confirming the name dialog and stopRecord, and addValue saves
	 * rows only while it is set. playClickable mirrors whether the play button is enabled, so
	 * addValue re-enables it once after setDisconnectAll. onChart is set by the chart view's
	 * select listener and gates the image export.
	 */
	private boolean start,playClickable,deviceRefresh,onChart;
    private ActionSheetDialog actionSheetDialog;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Holds one copy of each reading's values, appended by addValue and read by CSVinput. No
     * method here removes entries, so each CSV export covers every reading since the fragment was
     * created.
     */
    private ArrayList<ArrayList<Float>> meterValueList=new ArrayList<ArrayList<Float>>();
    /**
     * Last device list seen by addValue, replaced whenever the incoming list holds different
     * devices.
     */
    private ArrayList<BleDevice> deviceArray;
    /**
     * Row id of the HistoryBean saved when recording starts; every DataBean saved during that
     * recording stores it as a string.
     */
    private long historyId;
    private HistoryBean historyBean;
    private String historyName;

    /**
     * The argument bundle attached here is empty.
     */
    public static LeftOneFragment newInstance() {
        Bundle args = new Bundle();
        LeftOneFragment fragment = new LeftOneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_left_one, container,false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * The requested animator is ignored and null is always handed to the base class.
     */
    @Override
    public void setFragmentAnimator(FragmentAnimator animator) {
        super.setFragmentAnimator(null);
    }
    /**
     * Binds views and listeners once per created view. The CSV export directory is built here from
     * the app name resource plus "/importexcel".
     */
    private void initView(View view){
        SAVE_EXCEL_PATH=getResources().getString(R.string.app_name)+"/importexcel";
        deviceArray=new ArrayList<>();
        leftOneContentView=view.findViewById(R.id.leftone_contentview);
        leftOneContentView.setOnChartSelectListener(new LeftOneContentView.OnChartSelectListener() {
            @Override
            public void select(boolean isSelect) {
                onChart=isSelect;
            }
        });
		bottom_menu_history_rl = (RelativeLayout) view.findViewById(R.id.bottom_menu_history_rl);
		bottom_menu_share_rl = (RelativeLayout) view.findViewById(R.id.bottom_menu_share_rl);
		bottom_menu_play_rl = (RippleLayout) view.findViewById(R.id.bottom_menu_play_rl);
		bottom_menu_play_imv=(ImageView) view.findViewById(R.id.bottom_menu_second_imv);
		bottom_menu_play_imv.setBackgroundResource(R.mipmap.bottom_play_cover);
		bottom_menu_play_imv.setOnClickListener(this);
		// Must come after setOnClickListener, which makes a view clickable again; this keeps the
		// button disabled until addValue enables it on the first reading.
		bottom_menu_play_imv.setClickable(false);
		playClickable=false;
        bottom_menu_history_rl.setOnClickListener(this);
        bottom_menu_share_rl.setOnClickListener(this);
        initProgress();
    }
	
	/**
	 * Disables the play button and restores its cover image when every device is gone; false does
	 * nothing. Clearing playClickable lets the next addValue re-enable the button, and the null
	 * check covers calls made before the view exists.
	 */
	public void setDisconnectAll(boolean isAllDis){
		if(isAllDis){
			if(bottom_menu_play_imv!=null){
				bottom_menu_play_imv.setClickable(false);
				playClickable=false;
				bottom_menu_play_imv.setBackgroundResource(R.mipmap.bottom_play_cover);
			}
		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bottom_menu_history_rl:
                // While recording, history opens only through the stop confirmation in
                // alertSaveRecord, so this button does not reach the history screen while a
                // recording continues.
                if(start){
                    alertSaveRecord();
                }else{
                    Intent intent=new Intent();
                    intent.setClass(getActivity(),HistoryActivity.class);
                    startActivity(intent);
                }
                break;
			case R.id.bottom_menu_second_imv:
				// The play button toggles: with no recording it opens the start sheet, otherwise
				// it stops at once and ends the ripple. Without a connection it only shows a
				// toast.
				if(isConnectState()){
                    if(!start){
                        showStartDialog();
                    }else{
                        stopRecord();
                        if(bottom_menu_play_rl.isRippleAnimationRunning()){
                            bottom_menu_play_rl.stopRippleAnimation();
                        }
                    }
                }else{
					Toast.makeText(_mActivity, R.string.connect_device_first, Toast.LENGTH_LONG).show();
				}
				break;
            case R.id.bottom_menu_share_rl:
                showEditDialog();
                break;
            default:
                break;
        }
    }
    /**
     * Confirming stops the recording and its ripple before opening the history screen; cancelling
     * leaves the recording running.
     */
    private void alertSaveRecord() {
        final CustomAlertDialog alertDialog = new CustomAlertDialog(getContext()).builder();
        alertDialog.setMsg(R.string.stop_record_title)
                .setBackground(getResources().getDrawable(R.mipmap.toast_actionsheet_single_normal))
                .setButtonColor(getResources().getColor(R.color.blue_ziti))
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setPositiveButton(R.string.sheet_dialog_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopRecord();
                        if(bottom_menu_play_rl.isRippleAnimationRunning()){
                            bottom_menu_play_rl.stopRippleAnimation();
                        }
                        Intent intent=new Intent();
                        intent.setClass(getActivity(),HistoryActivity.class);
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * The first sheet item has an empty handler and acts as a label; only the second item does
     * anything.
     */
    private void showStartDialog() {
        actionSheetDialog = new ActionSheetDialog(getContext())
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.sheet_edit_option), R.color.black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                            }
                        })
                .addSheetItem(getString(R.string.sheet_dialog_start), R.color.actionsheet_blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // This sheet is opened only when start is false, so this branch
                                // normally opens the name dialog; the stop branch runs only if
                                // start changed while the sheet was showing.
                                if(!start){
                                    startRecord();
                                }else{
                                    stopRecord();
                                }
                            }
                        });
        actionSheetDialog.show();
        actionSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * Asks for a recording name prefilled with "TestProject". Recording begins only on the
     * positive button; cancel keeps start false and still notifies onStartListener.
     */
    private void startRecord() {
        final CustomAlertDialog alertDialog = new CustomAlertDialog(getContext()).builder();
        alertDialog
                .setMsg(R.string.sheet_dialog_recordname)
                .setEditText("TestProject")
                .setBackground(getResources().getDrawable(R.mipmap.toast_actionsheet_single_normal))
                .setButtonColor(getResources().getColor(R.color.blue_ziti))
                .getEditResult(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Tracks the typed name, though the positive button overwrites historyName
                        // with getResult before it is used.
                        historyName = s.toString();
                    }
                }).setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        start = false;
                        if (onStartListener != null) {
                            onStartListener.onStart(start);
                        }
                    }
                })
                .setPositiveButton(R.string.sheet_dialog_start, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bottom_menu_play_rl.isRippleAnimationRunning()) {
                            bottom_menu_play_rl.stopRippleAnimation();
                        } else {
                            bottom_menu_play_rl.startRippleAnimation();
                        }
                        start = true;
                        // Clears the chart view's values before any row of the new recording is
                        // saved; meterValueList is left as it is.
                        resetValue();
                        if (onStartListener != null) {
                            onStartListener.onStart(start);
                        }
                        bottom_menu_play_imv.setBackgroundResource(R.drawable.bottom_menu_stop_selector);
                        // historyName takes the dialog's final text, which getHistroyId stores as
                        // the project name.
                        historyName=alertDialog.getResult();
                        getHistroyId(historyName);
                    }
                })
                .show();
    }
    public boolean isStart(){
        return start;
    }

    /**
     * Saves a new HistoryBean of type Standard, stamped with the current time, and keeps both the
     * bean and its id for addValue; the id is read only after save(). Uses the same lock as
     * addValue.
     */
    private synchronized long getHistroyId(String name) {
        historyBean = new HistoryBean();
        historyBean.setProjectName(name);
        historyBean.setCreateTime(format.format(new Date()));
        historyBean.setHistoryType(DataBeanType.Standard);
        historyBean.save();
        historyId=historyBean.getId();
        return historyId;
    }

    /**
     * Clears start, tells onStartListener, restores the play icon and clears the chart values. The
     * saved history and its rows are kept.
     */
    private void stopRecord() {
        start = false;
        if(onStartListener!=null){
            onStartListener.onStart(start);
        }
        bottom_menu_play_imv.setBackgroundResource(R.drawable.bottom_menu_play_selector);
        resetValue();
    }

    /**
     * Share sheet. As in showStartDialog, the first item is a label with an empty handler.
     */
    private void showEditDialog() {
        actionSheetDialog = new ActionSheetDialog(getContext())
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.sheet_edit_option), R.color.black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                            }
                        })
                .addSheetItem(getString(R.string.sheet_edit_pdf), R.color.actionsheet_blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intent=new Intent();
                                intent.setClass(getActivity(), ImportPdfActivity.class);
                                // Three parallel lists with one entry per device at the same
                                // index; for example, two devices give two names, two serials and
                                // two firmware strings. With devices null or empty they are sent
                                // empty.
                                ArrayList<String> deviceNameList=new ArrayList<>();
                                ArrayList<String> serialNameList=new ArrayList<>();
                                ArrayList<String> firnwareList=new ArrayList<>();
                                if(devices!=null&&devices.size()>0){
                                    for(Class_DT72Device bleDevice:devices){
                                        deviceNameList.add(bleDevice.getDeviceName());
                                        serialNameList.add(bleDevice.getSerialName());
                                        firnwareList.add(bleDevice.getFirmware());
                                    }
                                }
                                intent.putStringArrayListExtra("pdfDeviceNameKey",deviceNameList);
                                intent.putStringArrayListExtra("pdfSerialNameKey",serialNameList);
                                intent.putStringArrayListExtra("pdfFirmwareKey",firnwareList);
                                // The latest values and names travel alongside the device lists.
                                intent.putStringArrayListExtra("pdfValueKey",currentValues);
                                intent.putStringArrayListExtra("pdfNameKey",currentNames);
                                startActivity(intent);
                            }
                        })
				.addSheetItem(getString(R.string.sheet_edit_excel), R.color.actionsheet_blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
					    new LocalCsvTask().execute();
					}
				}).addSheetItem(getString(R.string.sheet_edit_jpg), R.color.actionsheet_blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Exports only after the chart has reported a selection through
                                // its listener; otherwise a toast explains.
                                if(onChart){
                                    Bitmap bmp=leftOneContentView.getViewBitmap();
                                    if(bmp!=null){
                                        Intent intent=new Intent();
                                        intent.setClass(getActivity(), ImportBitmapActivity.class);
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        // The chart is sent as PNG bytes inside the intent; PNG is
                                        // lossless and ignores the quality value of 100.
                                        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                        byte[] bitmapByte = baos.toByteArray();
                                        intent.putExtra("pdfBitmapKey",bitmapByte);
                                        startActivity(intent);
                                        // The bitmap can be recycled here because its pixels have
                                        // already been copied into bitmapByte.
                                        bmp.recycle();
                                    }
                                }else{
                                    Toast.makeText(getActivity(), R.string.share_bitmap_info,Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
        actionSheetDialog.show();
        actionSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

	   /**
	    * Writes the CSV off the main thread. onPreExecute posts message 1 to show progress,
	    * doInBackground calls CSVinput, and onPostExecute stores the result in excelPath and posts
	    * message 2.
	    */
	   class LocalCsvTask extends AsyncTask<Void, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				handler.sendEmptyMessage(1);
			}
			@Override
			protected String doInBackground(Void... voids) {
				return CSVinput();
			}
			@Override
			protected void onPostExecute(String str) {
				super.onPostExecute(str);
                // A null result is a failed write: excelPath is cleared, so message 2 shares nothing.
                excelPath = str;
                if (str != null) {
                    Toast.makeText(getContext(), getString(R.string.share_save_ok) + "\n" + excelPath, Toast.LENGTH_LONG).show();
                }
				handler.sendEmptyMessage(2);
			}
			@Override
			protected void onCancelled() {
				super.onCancelled();
				Toast.makeText(getContext(), R.string.share_save_fail, Toast.LENGTH_SHORT).show();
			}
	    }
		/**
		 * Runs the UI steps of the CSV export in order: 1 shows myDialog if it is hidden, and 2
		 * hides it and then either shares the file at excelPath or reports failure. Returning
		 * false lets the Handler also run its own handleMessage.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
                        if(!myDialog.isShowing()){
                            myDialog.show();
                        }
						break;
					case 2:
						if (myDialog.isShowing()) {
							myDialog.dismiss();
						}
                        if (excelPath == null) {
                            Toast.makeText(getContext(), R.string.share_save_fail, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        shareCsv();
						Toast.makeText(getContext(), R.string.share_save_ok, Toast.LENGTH_SHORT).show();
						break;
				}
				return false;
		    }
		});
		/**
		 * Sends the CSV through a chooser as a single-item EXTRA_STREAM list. dataPathStrings is
		 * reused between shares: it is cleared when it holds entries and created anew when it is
		 * empty or null.
		 */
		private void shareCsv() {  
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);// 发送多份文件
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pdf_share));// 主题
            if(dataPathStrings!=null&&!dataPathStrings.isEmpty()){
                dataPathStrings.clear();
            }else{
                dataPathStrings=new ArrayList<>();
            }
            File file = new File(excelPath);
            Uri pathUri;
            // From Android N on, file URIs passed to other apps throw an exception, so a
            // FileProvider content URI is used there; older versions get a plain file URI.
            if(Build.VERSION.SDK_INT> Build.VERSION_CODES.M){
                pathUri= FileProvider.getUriForFile(getActivity(), "cem.com.meterboxprobes.provider", file);
            }else{
                pathUri = Uri.fromFile(file);
            }
            dataPathStrings.add(pathUri);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, dataPathStrings);
			intent.setType("image/*");
			// The second setType replaces the first, so the intent goes out as message/rfc822.
			intent.setType("message/rfc822");
			startActivity(Intent.createChooser(intent, "MeterboxProbe send email"));// 启动发送主界面
		}
		
		/**
		 * Runs on the AsyncTask background thread, under the same lock as addValue, which adds to
		 * meterValueList and uses format on the main thread. Header row one is device names and row
		 * two is units. Then there is one row per meterValueList entry, and the file is named after
		 * the current time.
		 */
		public synchronized String CSVinput() {
			CSVutils csvUtils = new CSVutils(getContext());
			List dataList = new ArrayList<>();
            if(meterValueList!=null&&meterValueList.size()>0){
                for(int i=0;i<meterValueList.size();i++){
                    dataList.add(getContentMap(meterValueList.get(i)));
                }
            }
            String date=format.format(new Date());
            return csvUtils.createCSVFile(dataList, getFirstTitle(currentNames),getSecondTitle(currentUnits), SAVE_EXCEL_PATH, date+"");
		}
        /**
         * Builds header row one keyed by column number as a string: "1" is "Device Name" and "i+2"
         * is the i-th name. For example, names [A,B] give {1:Device Name, 2:A, 3:B}, and null
         * gives only the first column.
         */
        private LinkedHashMap<String, String> getFirstTitle(ArrayList<String> columnlist) {
            LinkedHashMap<String, String> columnMap = new LinkedHashMap<>();
            columnMap.put(1+"","Device Name");
            if(columnlist!=null){
                for(int i=0;i<columnlist.size();i++){
                    columnMap.put((i+2)+"", columnlist.get(i));
                }
            }
            return columnMap;
        }
        /**
         * Uses the same key layout for header row two with "DateTime" first; for example, units
         * [V,A] give {1:DateTime, 2:V, 3:A}.
         */
        private LinkedHashMap<String, String> getSecondTitle(ArrayList<String> columnlist) {
			LinkedHashMap<String, String> columnMap = new LinkedHashMap<String, String>();
			columnMap.put(1+"","DateTime");
            if(columnlist!=null){
                for(int i=0;i<columnlist.size();i++){
                    columnMap.put((i+2)+"", columnlist.get(i));
                }
			}
			return columnMap;
		}
		private LinkedHashMap<String, String> getContentMap(ArrayList<Float> valuelist) {
			LinkedHashMap<String, String> contentMap=new LinkedHashMap<>();
			// The DateTime cell is the time the row is built during export, so every row of one
			// export is stamped at that moment. Values [1.2,0.3] give {1:time, 2:"1.2", 3:"0.3"}.
			String timeString=String.valueOf(format.format(new Date()));
			contentMap.put(1+"",timeString);
            if(valuelist!=null){
                for(int i=0;i<valuelist.size();i++){
                    contentMap.put((i+2)+"", String.valueOf(valuelist.get(i))+"");
                }
            }
            return contentMap;
		}

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onNothingSelected() {
    }
    public synchronized void addValue( ArrayList<BleDevice> bleDeviceList, ArrayList<String> names, ArrayList<String>  showArray, ArrayList<String>  unitValueArray,ArrayList<Float> valuearray){
		// Enables the play button on the first reading only; playClickable keeps later readings
		// from resetting the icon.
		if(!playClickable){
			playClickable=true;
			bottom_menu_play_imv.setClickable(true);
			bottom_menu_play_imv.setBackgroundResource(R.mipmap.bottom_play);
		}
            // A copy of the value list is stored, as MainActivity refills the same list on every
            // reading, and only when the chart view exists.
            if(leftOneContentView!=null){
                meterValueList.add(new ArrayList<>(valuearray));
                leftOneContentView.addValue(bleDeviceList, names,  showArray,  unitValueArray,valuearray);
            }
        if((deviceArray!=null)&&(bleDeviceList!=null)){
            // Compares the lists as sets, so [d1,d2] against [d2,d1] counts as unchanged. Any
            // added or missing device sets deviceRefresh and replaces the contents of deviceArray.
            if(deviceArray.containsAll(bleDeviceList)&&bleDeviceList.containsAll(deviceArray)){
                deviceRefresh=false;
            }else{
                deviceRefresh=true;
                deviceArray.clear();
                deviceArray.addAll(bleDeviceList);
            }
        }
        // Rows are saved only while recording and only once a history record exists.
        if(start&&(historyBean!=null)){
            try{
                Gson gson=new Gson();
                Date date=new Date();
                DataBean dataBean=new DataBean();
                dataBean.setDatatype(DataBeanType.Standard);
                dataBean.setTime(format.format(date));
                // Each row stores the device and unit counts and, as Gson JSON, the names, the
                // units and the paired values, all tagged with historyId.
                dataBean.setDeviceSize(names.size());
                dataBean.setUnitSize(unitValueArray.size());
                dataBean.setHistoryId(historyId+"");
                ArrayList<DeviceInfo> deviceInfos=new ArrayList<>();
                for(String name:names){
                    DeviceInfo deviceInfo=new DeviceInfo();
                    deviceInfo.setDevice_name(name);
                    deviceInfos.add(deviceInfo);
                }
                String deviceContent=gson.toJson(deviceInfos);
                dataBean.setDeviceContent(deviceContent);
                ArrayList<UnitInfo> unitInfos=new ArrayList<>();
                for(String unit:unitValueArray){
                    UnitInfo unitInfo=new UnitInfo();
                    unitInfo.setUnit(unit);
                    unitInfos.add(unitInfo);
                }
                String unitContent=gson.toJson(unitInfos);
                dataBean.setUnitContent(unitContent);
                ArrayList<DataInfo> dataInfos=new ArrayList<>();
                // names [A,B], units [V,A], values [1.2,0.3] give DataInfo {A,V,"1.2"} and
                // {B,A,"0.3"}. If valuearray is longer than either list, an exception is thrown,
                // and the catch logs it and drops the whole row unsaved.
                for(int i=0;i<valuearray.size();i++){
                    DataInfo dataInfo=new DataInfo();
                    dataInfo.setDevice_name(names.get(i));
                    dataInfo.setUnit(unitValueArray.get(i));
                    dataInfo.setValue(String.valueOf(valuearray.get(i))+"");
                    dataInfos.add(dataInfo);
                }
                String datacontent=gson.toJson(dataInfos);
                dataBean.setJsonContent(datacontent);
                dataBean.save();
            }catch(Exception e){e.printStackTrace();}
        }
    }
    /**
     * Both reset methods forward to the chart view and do nothing before it exists.
     */
    public void reset(){
        if(leftOneContentView!=null){
                    leftOneContentView.reset();
        }
    }
    public void resetValue(){
        if(leftOneContentView!=null){
                    leftOneContentView.resetValue();
            }
        }
}
