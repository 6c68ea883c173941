/*
 * Process-wide holder for export paths and the pieces of a share: mail text, a thumbnail, attached
 * file URIs and CSV rows. initShare must run before the static path strings are used, since they
 * start empty; it builds them from the external storage root and the app's label. The payload
 * fields are plain getters and setters that keep the caller's own references.
 */
package com.norribex.meterboxprobes.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.norribex.meterboxprobes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {

    private static ShareUtil shareUtil;

    private Context mContext;

    private String tag = getClass().getSimpleName();

    /**
     * A synchronized method plus an inner double check; either one alone would ensure a single
     * instance.
     */
    public static synchronized ShareUtil getInstance() {
        if (shareUtil == null) {
            synchronized (ShareUtil.class) {
                if (shareUtil == null) {
                    shareUtil = new ShareUtil();
                }
            }
        }

        return shareUtil;
    }

    public static String AppOutFiliePath = "";// 导出文件路径集合
    public static String AppExportData = "";// 导出文件路径集合
    public static String pictureCSVHead = "";

    private String historyPath = "";

    /**
     * Resolves the app label through its resource id; if the package lookup fails, it falls back
     * to R.string.app_name.
     */
    private String getAppName(Context context) {
        String labelValue = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            labelValue = context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            labelValue = context.getString(R.string.app_name);
        }
        return labelValue;
    }

    public void initShare(Context context) {
        mContext = context;
        // historyPath is relative, with no storage root in front.
        historyPath = getAppName(context) + "/iMM/";
        // Example: with the label Meter, AppOutFiliePath ends in /Meter/File/ and AppExportData in
        // /Meter/File/Export/ under the external storage root. pictureCSVHead is the fixed prefix
        // /sdcard/Meter/iMM/.
        AppOutFiliePath = Environment.getExternalStorageDirectory() + File.separator + getAppName(context) + File.separator + "File" + File.separator;
        AppExportData = Environment.getExternalStorageDirectory() + File.separator + getAppName(context) + File.separator + "File" + File.separator + "Export" + File.separator;
        pictureCSVHead = "/sdcard/" + getAppName(context) + "/iMM/";

    }

    private String mailContent;

    // file different type
    private String csv_path;

    // file small image
    private Bitmap small_Img;

    private ArrayList<Uri> dataPathStrings;

    public ArrayList<Uri> getDataPathStrings() {
        return dataPathStrings;
    }

    public void setDataPathStrings(ArrayList<Uri> dataPathStrings) {
        this.dataPathStrings = dataPathStrings;
    }

    // file small image
    public Bitmap getSmall_Img() {
        return small_Img;
    }

    public void setSmall_Img(Bitmap small_Img) {
        this.small_Img = small_Img;
    }

    private List<String[]> csvDataList;

    public List<String[]> getCsvDataList() {
        return csvDataList;
    }

    public void setCsvDataList(List<String[]> csvDataList) {
        this.csvDataList = csvDataList;
    }

    public String getMailContent() {
        return mailContent;
    }

    public void setMailContent(String mailContent) {
        this.mailContent = mailContent;
    }



}
