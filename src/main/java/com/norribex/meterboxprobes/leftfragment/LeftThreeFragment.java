/*
 * Runs a live camera preview on a TextureView and shows incoming temperature readings over it as
 * text. Once the texture view has been laid out, the fragment checks the camera permission and
 * either asks for it, hiding the controls, or opens the camera through CameraHelper. Each reading
 * from addValue is converted to the chosen unit and kept in waterInfo. A captured picture is
 * rotated, passed to BitmapUtil together with that text, and written to disk by a background task.
 * The lock flag and the unit flag are the shared state that the bottom-menu clicks and the option
 * dialog change.
 */
package com.norribex.meterboxprobes.leftfragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.meterboxprobes.R;
import com.norribex.meterboxprobes.analysis.BaseData;
import com.norribex.meterboxprobes.base.BaseSupportFragment;
import com.norribex.meterboxprobes.listener.CameraHelper;
import com.norribex.meterboxprobes.listener.CameraListener;
import com.norribex.meterboxprobes.util.BitmapUtil;
import com.norribex.meterboxprobes.view.ActionSheetDialog;
import com.tjy.Tools.log;

public class LeftThreeFragment extends BaseSupportFragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    private String TAG = "LeftThreeFragment";
    /**
     * Folder argument passed with filename to BitmapUtil.savePhotoDisk for every saved picture.
     */
    public static final String SAVE_CURRENT_TEMP_PATH = "Probes/temp";
    private RelativeLayout bottom_menu_setting_rl, bottom_menu_stop_rl,bottom_menu_edit_rl,texture_rl;
    private ImageView bottom_menu_second_imv;
    private TextureView myTexture;
    private TextView tempView;
    private CameraHelper cameraHelper;

    /**
     * Request code that onRequestPermissionsResult matches to recognise this fragment's permission
     * request.
     */
    private static final int ACTION_REQUEST_PERMISSIONS = 0x001;
    /**
     * Only the camera permission is needed; checkPermissions and requestPermissions both use this
     * array.
     */
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
    };

    /**
     * Holds a captured picture only between rotation and its hand-off to SaveAsync, after which
     * the field is cleared.
     */
    private Bitmap previewBitmap;
    /**
     * Replaced with the capture time in milliseconds followed by ".jpg" after each successful
     * rotation; SaveAsync reads this field when it writes the file.
     */
    private String filename = "Quarantine_test.jpg";
    /**
     * Camera id passed to CameraHelper; the value 1 also makes imageRotate mirror the picture
     * before rotating it.
     */
    private Integer rgbCameraId=0;
    /**
     * Suffix appended to every displayed reading; the option dialog swaps it between ℃ and ℉.
     */
    private String tempUnit="℃";
    /**
     * True exactly when tempUnit is ℉, so addValue can choose the conversion without comparing
     * strings.
     */
    private boolean ftemp=false;





    /**
     * Text of the latest reading with its unit, passed to BitmapUtil with each captured picture;
     * "- -" until the first addValue call.
     */
    private String  waterInfo="- -";

    /**
     * Set by the stop button; while true, addValue drops every reading, so the screen and
     * waterInfo keep the last value.
     */
    private boolean lock = false;


    public static LeftThreeFragment newInstance() {
        Bundle args = new Bundle();

        LeftThreeFragment fragment = new LeftThreeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_left_three, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        texture_rl = (RelativeLayout) view.findViewById(R.id.texture_rl);
        tempView = (TextView) view.findViewById(R.id.texture_temp);
        myTexture = (TextureView) view.findViewById(R.id.texture_preview);
        // The layout callback opens the camera, so it is registered before anything else can lay
        // out the texture view.
        myTexture.getViewTreeObserver().addOnGlobalLayoutListener(this);
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // Logs the screen width, and the height plus the navigation bar height.
        log.e("============" + dm.widthPixels + "============" + (dm.heightPixels + BitmapUtil.getNavigationBarHeight(getContext())));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1920, 1080);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);


        bottom_menu_second_imv=(ImageView) view.findViewById(R.id.bottom_menu_second_imv);
        bottom_menu_setting_rl = (RelativeLayout) view.findViewById(R.id.bottom_menu_setting_rl);
        bottom_menu_stop_rl = (RelativeLayout) view.findViewById(R.id.bottom_menu_stop_rl);
        bottom_menu_edit_rl= (RelativeLayout) view.findViewById(R.id.bottom_menu_edit_rl);

        bottom_menu_setting_rl.setOnClickListener(this);
        bottom_menu_stop_rl.setOnClickListener(this);
        bottom_menu_edit_rl.setOnClickListener(this);


    }

    @Override
    public void onDetach() {

        super.onDetach();
    }



    private ActionSheetDialog actionSheetDialog;
    /**
     * Builds a cancelable action sheet with three items. Only the unit item changes any state, and
     * it does so immediately, without waiting for the dismiss callback.
     */
    private void showOptionDialog() {

        actionSheetDialog = new ActionSheetDialog(getContext()).builder()
                .setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.sheet_edit_option), R.color.black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                            }
                        }).addSheetItem(getString(R.string.sheet_dialog_emissivity), R.color.actionsheet_blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                            }
                        })
                .addSheetItem(getString(R.string.sheet_dialog_changeunit), R.color.actionsheet_blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Flips the unit and sets ftemp to match, e.g. ℃ becomes ℉ and
                                // ftemp becomes true. Readings shown earlier keep their old text
                                // until the next addValue call.
                                tempUnit=tempUnit.equals("℃")?"℉":"℃";
                                ftemp=tempUnit.equals("℉");
                            }
                        });
        actionSheetDialog.show();
        actionSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.bottom_menu_setting_rl:
                showOptionDialog();
                break;
            case R.id.bottom_menu_stop_rl://锁屏
                // Each tap flips lock and swaps the button image between ir_play (locked) and
                // ir_break (live).
                if(!lock){
                    lock=true;
                    bottom_menu_second_imv.setBackgroundResource(R.mipmap.ir_play);
                }else {
                    lock=false;
                    bottom_menu_second_imv.setBackgroundResource(R.mipmap.ir_break);
                }
                break;

            case R.id.bottom_menu_edit_rl://拍照
                // cameraHelper stays null until initCamera has run, so a tap before the permission
                // is granted does nothing.
                if(cameraHelper!=null){
                    cameraHelper.take();
                }
                break;

        }
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so this runs only once; later layout passes would otherwise request the
        // permission or open the camera again.
        myTexture.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // Without the permission, the controls and the reading are hidden until
        // onRequestPermissionsResult reports a grant and initCamera shows them.
        if (!checkPermissions(NEEDED_PERMISSIONS)) {
            requestPermissions(NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS);

            if (bottom_menu_setting_rl != null) bottom_menu_setting_rl.setVisibility(View.INVISIBLE);
            if (bottom_menu_stop_rl != null) bottom_menu_stop_rl.setVisibility(View.INVISIBLE);
            if (bottom_menu_edit_rl != null) bottom_menu_edit_rl.setVisibility(View.INVISIBLE);

            if (tempView != null) {
                tempView.setVisibility(View.INVISIBLE);
            }
        } else {
            initCamera();
        }

    }

    /**
     * Needs the texture view's measured size, so it is called only from onGlobalLayout or after a
     * permission grant, both after layout.
     */
    private void initCamera() {

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        CameraListener cameraListener = new CameraListener() {
            @Override
            public void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror) {
                Log.i(TAG, "onCameraOpened: " + cameraId + "  " + displayOrientation + " " + isMirror);
            }

            @Override
            public void onPreview(byte[] nv21, Camera camera) {
            }

            @Override
            public void onCameraClosed() {
                Log.i(TAG, "onCameraClosed: ");
            }

            @Override
            public void onCameraError(Exception e) {
                Log.i(TAG, "onCameraError: " + e.getMessage());
            }

            @Override
            public void onCameraConfigurationChanged(int cameraID, int displayOrientation) {
                Log.i(TAG, "onCameraConfigurationChanged: " + cameraID + "  " + displayOrientation);

            }

            @Override
            public void onPictureTaken(byte[] jpeg, Camera camera) {
                // Steps per picture: rotate 90 degrees, give it a time-based name, pass it with
                // waterInfo to BitmapUtil, then give the result to SaveAsync.
                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    previewBitmap.isRecycled();
                }
                previewBitmap = imageRotate(jpeg, 90);
                if (previewBitmap != null) {
                    long time = System.currentTimeMillis();
                    filename = time + ".jpg";
                }
                previewBitmap = BitmapUtil.createNewWaterMarkCenter(getContext(), previewBitmap, waterInfo, 40);

                // The bitmap goes in through the constructor, and doInBackground ignores the
                // execute() arguments. The task recycles the bitmap once saving finishes, so the
                // page lets go of it and onDestroy cannot recycle it mid-save.
                new SaveAsync(previewBitmap).execute();
                previewBitmap = null;
            }
        };

        // The measured size of the texture view is non-zero only after layout, which is why the
        // camera is built from the layout callback. The null fallback picks the front-facing id;
        // with rgbCameraId set to 0, id 0 is used.
        cameraHelper = new CameraHelper.Builder()
                .previewViewSize(new Point(myTexture.getMeasuredWidth(), myTexture.getMeasuredHeight()))
                .rotation(getActivity().getWindowManager().getDefaultDisplay().getRotation())
                .specificCameraId(rgbCameraId != null ? rgbCameraId : Camera.CameraInfo.CAMERA_FACING_FRONT)
                .isMirror(false)
                .previewOn(myTexture)
                .cameraListener(cameraListener)
                .build();
        // init must come before start.
        cameraHelper.init();
        cameraHelper.start();


        // Shows again the controls that onGlobalLayout hid while the permission was missing.
        if (bottom_menu_setting_rl != null) bottom_menu_setting_rl.setVisibility(View.VISIBLE);
        if (bottom_menu_stop_rl != null) bottom_menu_stop_rl.setVisibility(View.VISIBLE);
        if (bottom_menu_edit_rl != null) bottom_menu_edit_rl.setVisibility(View.VISIBLE);

        if (tempView != null) {
            tempView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Frees a picture that was not yet handed to SaveAsync, and releases the camera so other
        // code can open it.
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        if(cameraHelper!=null){
            cameraHelper.release();
            cameraHelper=null;
        }
        super.onDestroy();
    }

    /**
     * Decodes the JPEG and rotates it by orientationDegree. With 90, a 1920×1080 image becomes
     * 1080×1920, because the rotation swaps the width and height of the result.
     */
    private Bitmap imageRotate(byte[] imageBytes, int orientationDegree) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

        Matrix matrix = new Matrix();
        // The mirror is applied before the rotation, so the picture is flipped along its original
        // width.
        if (rgbCameraId == 1) {
            matrix.postScale(-1, 1);   //镜像后前置
        }

        matrix.postRotate(orientationDegree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * A null or empty list counts as granted; otherwise every entry must be granted.
     */
    private boolean checkPermissions(String[] neededPermissions) {
        if (neededPermissions == null || neededPermissions.length == 0) {
            return true;
        }
        boolean allGranted = true;
        for (String neededPermission : neededPermissions) {
            // &= keeps false once any permission is missing, e.g. granted, denied gives false.
            allGranted &= ContextCompat.checkSelfPermission(getContext(), neededPermission) == PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            // The last result decides; an empty result counts as denied
            boolean isAllGranted = false;
            for (int grantResult : grantResults) {
                isAllGranted = (grantResult == PackageManager.PERMISSION_GRANTED);
            }
            // A grant builds and starts the camera; a denial leaves the controls hidden and only
            // shows the toast.
            if (isAllGranted) {
                initCamera();
                if (cameraHelper != null) {
                    cameraHelper.start();
                }
            } else {
                // Builds the denial message by filling the permission_denied format with the
                // camera permission name and the app's label.
                CharSequence applicationName = getContext().getApplicationInfo().loadLabel(getContext().getPackageManager());
                String cameraplatformpermission = getString(R.string.permission_camera);
                String noPermissionHints = String.format(getString(R.string.permission_denied), cameraplatformpermission, applicationName);
                Toast.makeText(getContext(), noPermissionHints, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes one picture to disk off the main thread, then shows the result on the main thread and
     * frees the picture.
     */
    private class SaveAsync extends AsyncTask<Bitmap, Integer, String> {

        private Bitmap saveBitmap;
        /** Outlives the page, which may be left before the save completes. */
        private final Context context = getContext().getApplicationContext();

        public SaveAsync(Bitmap saveBitmap) {
            this.saveBitmap = saveBitmap;
        }

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            // On any save failure no path is returned, so the toast shows blank text.
            String path = "";
            try {
                path = BitmapUtil.savePhotoDisk(context, saveBitmap, SAVE_CURRENT_TEMP_PATH, filename);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return path;

        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            // Shows the saved path, or the empty text described in doInBackground.
            Toast.makeText(context, path, Toast.LENGTH_SHORT).show();
            if (saveBitmap != null && !saveBitmap.isRecycled()) {
                saveBitmap.recycle();
                saveBitmap = null;
            }
        }

    }

    /**
     * Shows a reading unless locked or null, and also stores it in waterInfo for the next captured
     * picture.
     */
    public void addValue(BaseData value) {
        if(lock||value==null)
            return;
        // The first value is taken as Celsius. An empty list throws here.
        float temperatureInCelsius = value.getValues().get(0);

        if (tempView != null) {
            if(ftemp){
                // Converts to Fahrenheit and rounds to one decimal, e.g. 36.6 gives 97.88, times
                // 10 is 978.8, rounded to 979, which gives 97.9.
                float temperatureInFahrenheit = temperatureInCelsius * 1.8f + 32;
                temperatureInFahrenheit=(float)Math.round(temperatureInFahrenheit*10)/10;
                waterInfo = temperatureInFahrenheit + tempUnit;
                tempView.setText(temperatureInFahrenheit + tempUnit);
            }else {
                // Celsius is shown as received, with no rounding.
                waterInfo = temperatureInCelsius + tempUnit;
                tempView.setText(temperatureInCelsius + tempUnit);
            }

        }


    }


}
