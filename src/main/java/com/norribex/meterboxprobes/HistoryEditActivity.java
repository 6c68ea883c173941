/*
 * Edits one stored history record. It loads the record by the id passed in the launching intent,
 * fills the name, note, creation time and photo, and on save writes the edited name and note back
 * through the database manager. It then posts an update event and closes after a short delay. A
 * new photo comes from a choice dialog: a permission check either asks for the permission,
 * resuming in onRequestPermissionsResult, or starts the camera or gallery with request code 100 or
 * 200. onActivityResult then takes the new path, sets it on the record in memory and shows it.
 * BmpSourcePath is the state shared by the dialog, the permission callback and the result handler.
 */
package com.norribex.meterboxprobes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.bean.AddHistoryEvent;
import com.norribex.meterboxprobes.bean.DataBaseManger;
import com.norribex.meterboxprobes.bean.HistoryBean;
import com.norribex.meterboxprobes.util.BitmapUtil;
import com.norribex.meterboxprobes.util.ImageType;
import com.norribex.meterboxprobes.util.LoadLocalImageUtil;
import com.norribex.meterboxprobes.util.PermissionUtil;
import com.norribex.meterboxprobes.view.ActionSheetDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the click listener only for the toolbar back icon; other views get their own anonymous
 * listeners.
 */
public class HistoryEditActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView toolbartitle;
    private ImageView toolbarLeftView;
    private ImageView photoImageView;
    private int widowsscreenWidth;
    private EditText nameEditText;
    private EditText noteEditText;
    private TextView time;
    private Button save;
    private DataBaseManger dataBaseManger;
    /**
     * Keeps its default of 0 when the intent carries no id, and is then looked up as-is.
     */
    private long beanId;
    private HistoryBean historyBean;
    /**
     * name and note follow every edit through the text watchers, but save reads the EditText
     * contents directly.
     */
    private String name;
    private String note;
    /**
     * Path of the photo currently shown. The record's stored path fills it, and the camera,
     * gallery and permission flows overwrite it.
     */
    private String BmpSourcePath;
    /**
     * Folder given to the camera helper, built as the app name plus "/history", e.g. "Probes"
     * becomes "Probes/history".
     */
    private String SAVE_HISTROY_PATH;
    /**
     * Recycled in onActivityResult before a new image is shown, so a replaced bitmap's memory is
     * released.
     */
    protected Bitmap showimage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_edit_layout);
        initView();
        initBarAndDrawer();
    }

    private void initView() {
        SAVE_HISTROY_PATH=getResources().getString(R.string.app_name)+"/history";
        dataBaseManger = DataBaseManger.getInstance();
        photoImageView = (ImageView) findViewById(R.id.photoImageView);

        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        widowsscreenWidth = outMetrics.widthPixels;
        // Both specs are UNSPECIFIED with size 0, so the image view is measured at its natural
        // size before any layout pass.
        int widthspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        photoImageView.measure(widthspec, heightspec);
        nameEditText = (EditText) findViewById(R.id.projectnametv);
        noteEditText = (EditText) findViewById(R.id.noteets);
        time = (TextView) findViewById(R.id.datetv);
        save = (Button) findViewById(R.id.savebtn);
        // -1 marks a missing extra, so beanId is only overwritten when a real id was passed.
        if (getIntent().getLongExtra("historyId", -1) != -1) {
            beanId = getIntent().getLongExtra("historyId", -1);
        }
        // May return null for an unknown id; the save handler and the form filling both check for
        // that.
        historyBean = dataBaseManger.findProject(beanId);
        photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoChooseDialog(HistoryEditActivity.this,ImageType.SDFile);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a stored record there is nothing to save; the screen just closes.
                if (historyBean != null) {
                    // Concatenating with "" turns the text into a plain String before it is
                    // stored.
                    historyBean.setProjectName("" + nameEditText.getText().toString());
                    historyBean.setNote("" + noteEditText.getText().toString());
                    dataBaseManger.saveOrUpdateProject(historyBean);
                }
                // Posted even when no record was saved, so listeners refresh in every case.
                EventBus.getDefault().post(new AddHistoryEvent("updateHistory"));
                // The Handler is created on the main thread, so finish runs there 500 ms after the
                // event is posted.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        finish();
                    }
                }, 500);
            }
        });
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                name = editable.toString();
            }
        });

        noteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                note = editable.toString();
            }
        });

        if (historyBean != null) {
            nameEditText.setText(historyBean.getProjectName());
            // Places the cursor after the loaded text so typing continues at the end.
            nameEditText.setSelection(historyBean.getProjectName().length());
            if (historyBean.getNote() != null) {
                noteEditText.setText(historyBean.getNote());
                noteEditText.setSelection(historyBean.getNote().length());
            } else {
                noteEditText.setText("");
            }
            time.setText(historyBean.getCreateTime());
            BmpSourcePath = historyBean.getImagePath();
            // With no stored path, resultImage is not called and the view keeps whatever the
            // layout gives it.
            if (BmpSourcePath!=null&&!BmpSourcePath.equals("")){
                resultImage(BmpSourcePath);
            }
        }
    }

    /**
     * viewStyle is only passed on to the big-image viewer. The context parameter is captured by
     * the three item listeners below.
     */
    public void showPhotoChooseDialog(Context context,int viewStyle) {
        final int type=viewStyle;
        new ActionSheetDialog(context)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                //查看大图
                .addSheetItem(getString(R.string.photo_dia_bigimg),
                        R.color.sheetdialog_text_color, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Viewing is skipped silently when no image path is known.
                                if (BmpSourcePath !=null && !BmpSourcePath.equals("")){
                                    //如果图片存在就进入查看大图界面
                                    BitmapUtil.showBigImg(context,type,BmpSourcePath);
                                }
                            }
                        })
                //拍摄照片
                .addSheetItem(getString(R.string.photo_dia_camera),
                        R.color.sheetdialog_text_color, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // When the permission is missing, only the request is made; the
                                // photo is taken later in onRequestPermissionsResult if it is
                                // granted.
                                if (!PermissionUtil.selfPermissionGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                    PermissionUtil.requestActivityPermission(HistoryEditActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},PermissionUtil.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
                                } else {
                                    // The path is returned before the camera runs, so it is
                                    // already set when request code 100 comes back.
                                    BmpSourcePath = BitmapUtil.takePhotos(HistoryEditActivity.this, SAVE_HISTROY_PATH, 100);
                                }
                            }
                        })
                //从相册选择照片
                .addSheetItem(getString(R.string.photo_dia_file),
                        R.color.sheetdialog_text_color, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (!PermissionUtil.selfPermissionGranted(context, "android.permission.READ_EXTERNAL_STORAGE")) {
                                    PermissionUtil.requestActivityPermission(HistoryEditActivity.this,new String[]{"android.permission.READ_EXTERNAL_STORAGE"},PermissionUtil.REQUEST_READ_EXTERNAL_STORAGE_PERMISSION);
                                    return;
                                }
                                // Request code 200 tells onActivityResult to read the picked
                                // image's URI.
                                BitmapUtil.openPhotos(context, 200);
                            }
                        })
                .show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PermissionUtil.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION:  //拍摄
                // An empty grantResults array counts as a denial, so a cancelled request does
                // nothing harmful.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BmpSourcePath = BitmapUtil.takePhotos(this, SAVE_HISTROY_PATH, 100);
                } else {
                    // After a denial where no rationale should be shown, an alert is shown instead
                    // of asking again; otherwise the permission is requested once more.
                    if (!PermissionUtil.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        PermissionUtil.shouldShowRequestAlert(this, R.string.permission_read_external, R.string.permission_ok, R.string.permission_cancel);
                    } else {
                        PermissionUtil.requestActivityPermission(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},PermissionUtil.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
                    }
                }
                break;
            case PermissionUtil.REQUEST_READ_EXTERNAL_STORAGE_PERMISSION://获取相册
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BitmapUtil.openPhotos(this, 200);
                } else {
                    if (!PermissionUtil.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                        PermissionUtil.shouldShowRequestAlert(this, R.string.permission_read_external, R.string.permission_ok, R.string.permission_cancel);
                    } else {
                        PermissionUtil.requestActivityPermission(this,new String[]{"android.permission.READ_EXTERNAL_STORAGE"},PermissionUtil.REQUEST_READ_EXTERNAL_STORAGE_PERMISSION);
                    }
                }
                break;
            default:
                // Request codes not handled here go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, such as a cancelled camera or gallery, leaves the path and
        // image unchanged.
        if (resultCode == RESULT_OK) {
            if (showimage != null && !showimage.isRecycled()) {
                showimage.recycle();
            }
            switch (requestCode) {
                // The camera path was already stored in BmpSourcePath when the camera was
                // launched, so nothing is read from data.
                case 100:
                    break;
                case 200:
                    // The gallery returns a content URI, which is turned into a file path so the
                    // image loader can read it as an SD file.
                    BmpSourcePath = BitmapUtil.getRealPathFromURI(this, data.getData());
                    break;
            }
            // The image path changes only in memory here. It is written to the database only when
            // the save button is pressed, and only for a stored record.
            if (historyBean != null) historyBean.setImagePath(BmpSourcePath);
            // Runs for both request codes, so the new image appears at once.
            resultImage(BmpSourcePath);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A non-empty path is shown cropped to fill the view. Null or empty shows the placeholder
     * drawable fitted inside it.
     */
    protected void resultImage(String url) {
        if (url != null && !url.equals("")) {
            photoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LoadLocalImageUtil.getInstance().displayImage(ImageType.SDFile, url, photoImageView);

        } else {
            photoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LoadLocalImageUtil.getInstance().displayImage(R.mipmap.edit_phone2, photoImageView);
        }
    }

    /**
     * Converts dp to pixels with the screen density and truncates. For example, 3 dp at density
     * 1.5 gives 4.5, returned as 4.
     */
    private int dp2px(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }


    /**
     * The title goes into the custom TextView. The action bar's own title is cleared so it does
     * not appear twice.
     */
    private void initBarAndDrawer() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbartitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarLeftView = (ImageView) findViewById(R.id.toolbar_left_view);
        toolbarLeftView.setOnClickListener(this);
        toolbartitle.setText(R.string.history_edit);
        // Must come before getSupportActionBar, which otherwise has no bar to return.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
    }


    @Override
    public void onClick(View v) {
        // Only the toolbar's left icon is routed here; it closes the screen without saving.
        switch (v.getId()) {
            case R.id.toolbar_left_view:
                finish();
                break;
        }
    }
}
