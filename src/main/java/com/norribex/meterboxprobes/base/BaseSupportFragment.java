package com.norribex.meterboxprobes.base;

import android.app.ProgressDialog;
import android.net.Uri;

import com.norribex.meterboxprobes.R;
import com.norribex.meterboxprobes.analysis.Class_DT72Device;
import com.norribex.meterboxprobes.listener.OnStartRecordListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the live pages. MainActivity hands each reading's lists to the page on screen through
 * these setters; the lists are kept by reference, as MainActivity clears and refills the same
 * lists on every reading. The export fields are for the pages' CSV and share code.
 */
public class BaseSupportFragment extends SupportFragment {
    protected ArrayList<Class_DT72Device> devices;
    protected ArrayList<String> currentNames, currentValues, currentUnits;
    protected OnStartRecordListener onStartListener;
    protected ProgressDialog myDialog;
    /** File of the last CSV export, and its folder relative to the storage root. */
    protected String excelPath, SAVE_EXCEL_PATH;
    protected ArrayList<Uri> dataPathStrings;
    protected SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private boolean connectState;

    public void setConnectedDevice(ArrayList<Class_DT72Device> devices) {
        this.devices = devices;
    }

    public void setConnectedDeviceName(ArrayList<String> names) {
        currentNames = names;
    }

    public void setConnectedDeviceValue(ArrayList<String> values) {
        currentValues = values;
    }

    public void setConnectedUnitValue(ArrayList<String> units) {
        currentUnits = units;
    }

    public void setConnectState(boolean connectState) {
        this.connectState = connectState;
    }

    public boolean isConnectState() {
        return connectState;
    }

    public void setOnStartListener(OnStartRecordListener onStartListener) {
        this.onStartListener = onStartListener;
    }

    /**
     * The dialog shown while a CSV file is written; it stays up until the page dismisses it.
     */
    protected void initProgress() {
        myDialog = new ProgressDialog(getContext(), ProgressDialog.THEME_HOLO_LIGHT);
        myDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_ocr));
        myDialog.setMessage(getString(R.string.share_excel_save));
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setCancelable(false);
    }
}
