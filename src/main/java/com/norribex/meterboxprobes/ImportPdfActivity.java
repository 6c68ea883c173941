/*
 * Collects company, customer, file, photo and note details from a form, adds measurement lists
 * passed in the launching Intent, and writes them as a PDF report with iText that can be previewed
 * in a PDFView or sent through a share chooser. The preview and send buttons call inpreviewPdf or
 * sendPdf. Each loads the fonts, runs buildPdf on a new thread, and posts START and RESULT
 * messages to a Handler that shows and dismisses the progress dialog. buildPdf and the Handler
 * share sharePath: non-empty means a file was written, empty means the build failed. Photo and
 * contact pickers return through onActivityResult, which sets the paths and text fields buildPdf
 * reads later.
 */
package com.norribex.meterboxprobes;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.util.BitmapUtil;
import com.norribex.meterboxprobes.util.ImageType;
import com.norribex.meterboxprobes.util.LoadLocalImageUtil;
import com.norribex.meterboxprobes.util.PermissionUtil;
import com.norribex.meterboxprobes.view.ActionSheetDialog;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.tjy.Tools.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The activity listens to its own view clicks and to PDFView page-change, load and draw events.
 * The three PDFView callbacks below have empty bodies, so only click handling and the Handler
 * drive behaviour.
 */
public class ImportPdfActivity extends BaseActivity implements View.OnClickListener,
        OnPageChangeListener, OnLoadCompleteListener, OnDrawListener {
    private Toolbar toolbar;
    private TextView toolbartitle;
    private TextView toolbarLeftTitle;
    /**
     * text1 to text5 are section headers whose clicks toggle their panel between GONE and VISIBLE.
     * The *_choose, *_delete and *_contacts views open the photo sheet, clear the text fields, or
     * start a contact pick for the company or customer section.
     */
    private TextView import_send, text1, company_info_choose, company_info_delete, company_info_contacts,
            text2, custom_info_choose, custom_info_delete, custom_info_contacts, text3, text4, text5, image_info_take, image_info_add;
    private TextView toolbarRightTitle;
    private LinearLayout company_info_ll, custom_info_ll, file_info_ll;
    private RelativeLayout image_info_ll;
    private ImageView company_info_iv, custom_info_iv, image_info_iv;
    /**
     * company_edit1 to company_edit8 become the header lines in this order, and company_edit9
     * appears only in the report's last row. custom_edit1 to custom_edit6 fill the customer block.
     * history_name and device_id add the file-info rows, and notes_info_edit fills the notes cell.
     * A contact pick writes a name into edit1, a phone into company_edit4 or custom_edit5, and an
     * email into company_edit5 or custom_edit6.
     */
    private EditText company_edit1, company_edit2, company_edit3, company_edit4, company_edit5, company_edit6, company_edit7, company_edit8, company_edit9,
            custom_edit1, custom_edit2, custom_edit3, custom_edit4, custom_edit5, custom_edit6, notes_info_edit, history_name, device_id;
    private ActionSheetDialog actionSheetDialog;
    private ProgressDialog myDialog;
    private TextView inpreview_info_text;
    private PDFView pdfView;

    /**
     * Attachment list for the share Intent. It is emptied before each share.
     */
    public ArrayList<Uri> dataPathStrings;
    /**
     * Empty until buildPdf has written a file, and emptied again when a build fails. import_send
     * checks it to choose between sharing the existing file and building a new one.
     */
    private String sharePath = "";
    /**
     * Name of the last built file: fourteen timestamp digits plus ".pdf". sharePdf sends it as
     * EXTRA_TEXT next to the attachment.
     */
    private String shareName = "";


    /**
     * Lists from the launching Intent; any can be null when its extra is absent. deviceFirstNames,
     * serialValues and firmware fill the report's third section, and deviceNames with deviceValues
     * the fourth. buildPdf tests only deviceFirstNames and deviceNames for null or empty. An
     * exception from a partner list is swallowed by that section's catch, and the section's table
     * is left out.
     */
    private ArrayList<String> deviceNames;
    private ArrayList<String> deviceValues;
    private ArrayList<String> firmware;
    private ArrayList<String> serialValues;
    private ArrayList<String> deviceFirstNames;
    /**
     * One entry per measured row in the isLeftTwo layout: 0 prints "Supply air", any other value
     * prints "Return air".
     */
    private ArrayList<Integer> flow_mode_threes;
    /**
     * Chooses the fourth section's layout. When true, the first entry of deviceNames is repeated
     * beside every value and a flow-direction column is added. When false, names and values are
     * listed index by index.
     */
    private boolean isLeftTwo = false;

    private int widowsscreenWidth;
    /**
     * inpreviewPdf and sendPdf create both fonts again before each build, bold, from the same
     * BaseFont. fonts15 is 10 points and carries almost all text; fonts20 is 20 points and is used
     * only for the first title.
     */
    private Font fonts15;
    private Font fonts20;

    /**
     * Section titles from a string-array resource. buildPdf reads indexes 0 to 4 inside its main
     * try, so an array shorter than five entries ends the build there and empties sharePath.
     */
    private String[] titleArray;
    /**
     * Paths of the photos for the header, customer block and bottom image. Null or empty means no
     * picture: buildPdf then writes an empty cell followed by four 10-point blank lines in its
     * place.
     */
    private String companyPath;
    private String customPath;
    private String imagePath;
    private String cameraPath;
    /**
     * Record which section started a camera or album action. The permission request in between
     * carries only the shared REQUEST_WRITE_ or REQUEST_READ_EXTERNAL_STORAGE code, so
     * onRequestPermissionsResult reads these fields to resume the right request. The initial 0
     * matches no camera branch.
     */
    private int requestCameraCode = 0;
    private int requestAlbumCode = 0;

    /**
     * App name followed by "/importpdf", set in initView. It is passed to BitmapUtil both for
     * camera photos and for the PDF file path, so both land under the same name.
     */
    private String SAVE_PDF_PATH;

    /**
     * Handler message codes. START is posted on the calling thread before the worker starts, and
     * RESULT is posted by the worker after buildPdf returns. The SAVE pair leads to a preview, the
     * SEND pair to the share chooser.
     */
    private static final int PDF_SAVE_START = 1;
    private static final int PDF_SAVE_RESULT = 2;
    private static final int PDF_SEND_START = 3;
    private static final int PDF_SEND_RESULT = 4;

    /**
     * Permission request codes, checked only in onRequestPermissionsResult, so reusing 4 from the
     * Handler codes causes no clash. REQUEST_SEND_WRITE_EXTERNAL_STORAGE is the code of the READ
     * request made after a save. REQUEST_READ_CONTACTS_EXTERNAL_STORAGE has no case there and goes
     * to the default branch.
     */
    private static final int REQUEST_READ_EXTERNAL_STORAGE = 4;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 5;
    private static final int REQUEST_READ_CONTACTS_EXTERNAL_STORAGE = 8;
    private static final int REQUEST_SEND_WRITE_EXTERNAL_STORAGE = 9;
    private static final int REQUEST_SAVE_WRITE_EXTERNAL_STORAGE = 10;

    /**
     * Activity-result codes, one per section: 10x for camera, 20x for album, 30x for contact
     * picks. onActivityResult uses them to route each result to the right path or text fields.
     */
    private static final int REQUEST_CAMERA_PDF_COMPANY = 101;
    private static final int REQUEST_CAMERA_PDF_CUTOM = 102;
    private static final int REQUEST_CAMERA_PDF_IMAGE = 103;
    private static final int REQUEST_ALBUM_PDF_COMPANY = 201;
    private static final int REQUEST_ALBUM_PDF_CUTOM = 202;
    private static final int REQUEST_ALBUM_PDF_IMAGE = 203;
    private static final int REQUEST_COMPANY_CONTACTS_PDF = 300;
    private static final int REQUEST_CUSTOM_CONTACTS_PDF = 301;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initIntent runs before initView, so the Intent lists are in place before any click can
        // start a build. initView needs the layout set by setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.importpdf_layout);
        initIntent();
        initBarAndDrawer();
        initView();
    }

    /**
     * Copies the Intent extras into fields. A missing extra leaves its field null (false for
     * isLeftTwo). An exception is swallowed, leaving the fields read so far set and the rest null.
     */
    private void initIntent() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                deviceFirstNames = intent.getStringArrayListExtra("pdfDeviceNameKey");
                serialValues = intent.getStringArrayListExtra("pdfSerialNameKey");
                firmware = intent.getStringArrayListExtra("pdfFirmwareKey");
                deviceNames = intent.getStringArrayListExtra("pdfNameKey");
                deviceValues = intent.getStringArrayListExtra("pdfValueKey");
                isLeftTwo = intent.getBooleanExtra("lefttwo", false);
                flow_mode_threes = intent.getIntegerArrayListExtra("pdfVolumeFlowStateThreeKey");
            }
        } catch (Exception e) {
        }
    }

    private void initBarAndDrawer() {
        toolbar = findViewById(R.id.toolbar);
        toolbartitle = findViewById(R.id.toolbar_title);
        toolbartitle.setText(R.string.share_pdf_title);
        toolbarLeftTitle = findViewById(R.id.toolbar_left_title);
        toolbarLeftTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the preview showing, the first tap hides it; the activity finishes only
                // when the preview is not visible.
                if (pdfView != null && pdfView.getVisibility() == View.VISIBLE) {
                    pdfView.setVisibility(View.INVISIBLE);
                } else {
                    finish();
                }
            }
        });
        toolbarRightTitle = findViewById(R.id.toolbar_right_title);
        toolbarRightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the file in sharePath as it is. PDF_SAVE_START makes this title visible
                // when a preview build starts, and a failed build hides it again.
                sharePdf();
            }
        });
        setSupportActionBar(toolbar);
        // Clears the action bar's own title, so the text shown is the one set on toolbartitle.
        getSupportActionBar().setTitle(null);
    }

    private void initView() {
        // Loaded once here, before any click can call buildPdf, which reads titleArray and
        // SAVE_PDF_PATH.
        titleArray = getResources().getStringArray(R.array.pdf_titlearray);
        SAVE_PDF_PATH = getResources().getString(R.string.app_name) + "/importpdf";
        import_send = findViewById(R.id.import_send);
        import_send.setOnClickListener(this);
        inpreview_info_text = findViewById(R.id.inpreview_info_text);
        inpreview_info_text.setOnClickListener(this);
        pdfView = findViewById(R.id.pdfview);
        initCompany();
        initCustom();
        initFile();
        initImage();
        initNote();
        // Builds the progress dialog once; the Handler only shows and dismisses this instance.
        initProgress();
    }


    private void initCompany() {
        text1 = findViewById(R.id.company_info_text1);
        text1.setOnClickListener(this);
        company_info_ll = findViewById(R.id.company_info_ll);
        company_info_contacts = findViewById(R.id.company_info_contacts);
        company_info_delete = findViewById(R.id.company_info_delete);
        company_info_choose = findViewById(R.id.company_info_choose);
        company_info_contacts.setOnClickListener(this);
        company_info_delete.setOnClickListener(this);
        company_info_choose.setOnClickListener(this);
        company_edit1 = findViewById(R.id.company_edit1);
        company_edit2 = findViewById(R.id.company_edit2);
        company_edit3 = findViewById(R.id.company_edit3);
        company_edit4 = findViewById(R.id.company_edit4);
        company_edit5 = findViewById(R.id.company_edit5);
        company_edit6 = findViewById(R.id.company_edit6);
        company_edit7 = findViewById(R.id.company_edit7);
        company_edit8 = findViewById(R.id.company_edit8);
        company_edit9 = findViewById(R.id.company_edit9);
        company_info_iv = findViewById(R.id.company_info_iv);
    }

    /**
     * After a contact pick fills the fields, moves each cursor to the end of its text, for
     * company_edit1 to company_edit8. company_edit9 is not touched.
     */
    private void updateCompanySelection() {
        company_edit1.setSelection(company_edit1.getText().toString().length());
        company_edit2.setSelection(company_edit2.getText().toString().length());
        company_edit3.setSelection(company_edit3.getText().toString().length());
        company_edit4.setSelection(company_edit4.getText().toString().length());
        company_edit5.setSelection(company_edit5.getText().toString().length());
        company_edit6.setSelection(company_edit6.getText().toString().length());
        company_edit7.setSelection(company_edit7.getText().toString().length());
        company_edit8.setSelection(company_edit8.getText().toString().length());
    }

    /**
     * Same cursor move for the six customer fields after a contact pick.
     */
    private void updateCustomSelection() {
        custom_edit1.setSelection(custom_edit1.getText().toString().length());
        custom_edit2.setSelection(custom_edit2.getText().toString().length());
        custom_edit3.setSelection(custom_edit3.getText().toString().length());
        custom_edit4.setSelection(custom_edit4.getText().toString().length());
        custom_edit5.setSelection(custom_edit5.getText().toString().length());
        custom_edit6.setSelection(custom_edit6.getText().toString().length());
    }

    private void initCustom() {
        text2 = findViewById(R.id.custom_info_text1);
        text2.setOnClickListener(this);
        custom_info_ll = findViewById(R.id.custom_info_ll);
        custom_info_contacts = findViewById(R.id.custom_info_contacts);
        custom_info_delete = findViewById(R.id.custom_info_delete);
        custom_info_choose = findViewById(R.id.custom_info_choose);
        custom_info_contacts.setOnClickListener(this);
        custom_info_delete.setOnClickListener(this);
        custom_info_choose.setOnClickListener(this);
        custom_edit1 = findViewById(R.id.custom_edit1);
        custom_edit2 = findViewById(R.id.custom_edit2);
        custom_edit3 = findViewById(R.id.custom_edit3);
        custom_edit4 = findViewById(R.id.custom_edit4);
        custom_edit5 = findViewById(R.id.custom_edit5);
        custom_edit6 = findViewById(R.id.custom_edit6);
        custom_info_iv = findViewById(R.id.custom_info_iv);
    }

    /**
     * Only the header is clickable; history_name and device_id are plain inputs read by buildPdf.
     */
    private void initFile() {
        text3 = findViewById(R.id.file_info_text1);
        text3.setOnClickListener(this);
        file_info_ll = findViewById(R.id.file_info_ll);
        history_name = findViewById(R.id.history_name);
        device_id = findViewById(R.id.device_id);
    }

    /**
     * image_info_add opens the album and image_info_take the camera for the bottom image of the
     * report.
     */
    private void initImage() {
        text4 = findViewById(R.id.image_info_text1);
        text4.setOnClickListener(this);
        image_info_ll = findViewById(R.id.image_info_ll);
        image_info_add = findViewById(R.id.image_info_add);
        image_info_take = findViewById(R.id.image_info_take);
        image_info_add.setOnClickListener(this);
        image_info_take.setOnClickListener(this);
        image_info_iv = findViewById(R.id.image_info_iv);
    }

    private void initNote() {
        text5 = findViewById(R.id.notes_info_text1);
        text5.setOnClickListener(this);
        notes_info_edit = findViewById(R.id.notes_info_edit);
    }

    /**
     * 选择图片
     */
    private void customChooseDialog(final Context context) {
        // Two-item sheet for the customer photo. Camera needs WRITE_EXTERNAL_STORAGE and album
        // needs READ_EXTERNAL_STORAGE. Each item stores its request code before the permission
        // check, so a grant can resume the same action.
        actionSheetDialog = new ActionSheetDialog(context).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.photo_dia_camera), R.color.sheetdialog_text_color, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Set first: if the permission is missing, onRequestPermissionsResult
                        // reads this value after the grant to take the customer photo.
                        requestCameraCode = REQUEST_CAMERA_PDF_CUTOM;
                        if (!PermissionUtil.selfPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            PermissionUtil.requestActivityPermission(ImportPdfActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_WRITE_EXTERNAL_STORAGE);
                        } else {
                            // The camera returns only a result code, so the output path has to be
                            // kept here. onActivityResult makes it customPath only on RESULT_OK.
                            cameraPath = BitmapUtil.takePhotos(ImportPdfActivity.this, SAVE_PDF_PATH, REQUEST_CAMERA_PDF_CUTOM);
                        }
                    }
                })
                .addSheetItem(getString(R.string.photo_dia_file), R.color.sheetdialog_text_color, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Set before the check so a grant reopens the album for the customer
                        // section, with 202 routing the result to customPath.
                        requestAlbumCode = REQUEST_ALBUM_PDF_CUTOM;
                        if (!PermissionUtil.selfPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            PermissionUtil.requestActivityPermission(ImportPdfActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    REQUEST_READ_EXTERNAL_STORAGE);
                        } else {
                            // The picked image comes back in onActivityResult under
                            // REQUEST_ALBUM_PDF_CUTOM and becomes customPath.
                            BitmapUtil.openPhotos(context, REQUEST_ALBUM_PDF_CUTOM);
                        }
                    }
                });
        actionSheetDialog.show();
    }

    public void companyChooseDialog(final Context context) {
        // Same sheet as customChooseDialog, but with the COMPANY codes, so results land in
        // companyPath and the header photo.
        actionSheetDialog = new ActionSheetDialog(context).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.photo_dia_camera), R.color.sheetdialog_text_color, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        requestCameraCode = REQUEST_CAMERA_PDF_COMPANY;
                        if (!PermissionUtil.selfPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            PermissionUtil.requestActivityPermission(ImportPdfActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_WRITE_EXTERNAL_STORAGE);
                        } else {
                            cameraPath = BitmapUtil.takePhotos(ImportPdfActivity.this, SAVE_PDF_PATH, REQUEST_CAMERA_PDF_COMPANY);
                        }
                    }
                })
                .addSheetItem(getString(R.string.photo_dia_file), R.color.sheetdialog_text_color, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        requestAlbumCode = REQUEST_ALBUM_PDF_COMPANY;
                        if (!PermissionUtil.selfPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            PermissionUtil.requestActivityPermission(ImportPdfActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    REQUEST_READ_EXTERNAL_STORAGE);
                        } else {
                            BitmapUtil.openPhotos(context, REQUEST_ALBUM_PDF_COMPANY);
                        }
                    }
                });
        actionSheetDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Resumes the action that was waiting for a permission, using the section code stored when
        // it was requested.
        switch (requestCode) {
            case REQUEST_READ_EXTERNAL_STORAGE:
                // Grant: reopens the album with the stored requestAlbumCode. For example, after
                // image_info_add it holds 203, so the picture becomes imagePath.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BitmapUtil.openPhotos(ImportPdfActivity.this, requestAlbumCode);
                } else {
                    // Denial: when the rationale check returns false, an alert with the
                    // permission_read_external text is shown; otherwise the same request is made
                    // again, and this repeats while the user keeps denying.
                    if (!PermissionUtil.shouldShowRequestPermissionRationale(ImportPdfActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        PermissionUtil.shouldShowRequestAlert(ImportPdfActivity.this, R.string.permission_read_external, R.string.permission_ok, R.string.permission_cancel);
                    } else {
                        PermissionUtil.requestActivityPermission(ImportPdfActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                REQUEST_READ_EXTERNAL_STORAGE);
                    }
                }
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Each branch takes a photo for the stored section code. With
                    // requestCameraCode still 0, no branch runs and nothing happens.
                    if (requestCameraCode == REQUEST_CAMERA_PDF_COMPANY) {
                        cameraPath = BitmapUtil.takePhotos(ImportPdfActivity.this, SAVE_PDF_PATH, requestCameraCode);
                    } else if (requestCameraCode == REQUEST_CAMERA_PDF_CUTOM) {
                        cameraPath = BitmapUtil.takePhotos(ImportPdfActivity.this, SAVE_PDF_PATH, requestCameraCode);
                    } else if (requestCameraCode == REQUEST_CAMERA_PDF_IMAGE) {
                        cameraPath = BitmapUtil.takePhotos(ImportPdfActivity.this, SAVE_PDF_PATH, requestCameraCode);
                    }
                } else {
                    if (!PermissionUtil.shouldShowRequestPermissionRationale(ImportPdfActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionUtil.shouldShowRequestAlert(ImportPdfActivity.this, R.string.permission_read_external, R.string.permission_ok, R.string.permission_cancel);
                    } else {
                        PermissionUtil.requestActivityPermission(ImportPdfActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                }
                break;
            case REQUEST_SEND_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Grant of the read request made after a successful save: opens the preview of
                    // the file just written.
                    displayFromFile(new File(sharePath));
                } else {
                    // The denial path checks and re-requests READ_EXTERNAL_STORAGE under the same
                    // code, so a later grant still lands in the branch above.
                    if (!PermissionUtil.shouldShowRequestPermissionRationale(ImportPdfActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        PermissionUtil.shouldShowRequestAlert(ImportPdfActivity.this, R.string.permission_read_external, R.string.permission_ok, R.string.permission_cancel);
                    } else {
                        PermissionUtil.requestActivityPermission(ImportPdfActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                REQUEST_SEND_WRITE_EXTERNAL_STORAGE);
                    }
                }
                break;
            case REQUEST_SAVE_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Grant of the write request from the preview button: starts the build that
                    // was waiting.
                    inpreviewPdf();
                } else {
                    if (!PermissionUtil.shouldShowRequestPermissionRationale(ImportPdfActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionUtil.shouldShowRequestAlert(ImportPdfActivity.this, R.string.permission_read_external, R.string.permission_ok, R.string.permission_cancel);
                    } else {
                        PermissionUtil.requestActivityPermission(ImportPdfActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_SAVE_WRITE_EXTERNAL_STORAGE);
                    }
                }
                break;
            default:
                // Codes not handled above, including the contacts request, go to the base class;
                // the contact picker then opens only on a further tap.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancelled camera, album or contact pick leaves the paths
        // and fields as they were. Every result is also passed to super afterwards.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA_PDF_COMPANY) {
                // Camera results take the path saved when takePhotos was called. Album results
                // resolve the path from the returned Uri instead.
                companyPath = cameraPath;
                resultCompanyImage(companyPath);
            } else if (requestCode == REQUEST_ALBUM_PDF_COMPANY) {
                // Album results carry a content Uri; BitmapUtil turns it into a file path so
                // BitmapFactory.decodeFile can read it during the build.
                companyPath = BitmapUtil.getRealPathFromURI(ImportPdfActivity.this, data.getData());
                resultCompanyImage(companyPath);
            } else if (requestCode == REQUEST_CAMERA_PDF_CUTOM) {
                customPath = cameraPath;
                resultCustomImage(customPath);
            } else if (requestCode == REQUEST_ALBUM_PDF_CUTOM) {
                customPath = BitmapUtil.getRealPathFromURI(ImportPdfActivity.this, data.getData());
                resultCustomImage(customPath);
            } else if (requestCode == REQUEST_CAMERA_PDF_IMAGE) {
                imagePath = cameraPath;
                // The bottom-image thumbnail is shown right away; buildPdf decodes imagePath again
                // from the file when the report is written.
                resultImageImage(imagePath);
            } else if (requestCode == REQUEST_ALBUM_PDF_IMAGE) {
                imagePath = BitmapUtil.getRealPathFromURI(ImportPdfActivity.this, data.getData());
                resultImageImage(imagePath);
            } else if (requestCode == REQUEST_COMPANY_CONTACTS_PDF) {
                // Clears company_edit1 to company_edit8 first, so fields the new contact lacks
                // don't keep the previous contact's values.
                clearCompanyContact();
                Uri contactData = data.getData();
                // The picked Uri gives one contact row; its _ID filters the Phone and Email tables
                // by CONTACT_ID below.
                Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
                cursor.moveToFirst();
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                cursor.close();
                ContentResolver resolver = getContentResolver();
                Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);
                // Each phone row overwrites the name and phone fields, so a contact with several
                // numbers leaves the last row's values. With no rows, the fields stay empty from
                // the clear above.
                while (phoneCursor.moveToNext()) {
                    String phoneName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    company_edit1.setText(phoneName);
                    company_edit4.setText(phone);
                }
                phoneCursor.close();
                Cursor emailCursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);
                // Likewise, each email row overwrites company_edit5, so the last address returned
                // is the one kept.
                while (emailCursor.moveToNext()) {
                    String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    company_edit5.setText(email);
                }
                emailCursor.close();
                // Puts the cursor after the text just filled in.
                updateCompanySelection();
            } else if (requestCode == REQUEST_CUSTOM_CONTACTS_PDF) {
                // Same lookup for the customer: name into custom_edit1, phone into custom_edit5,
                // email into custom_edit6, clearing all six fields first.
                clearCustomContact();
                Uri contactData = data.getData();
                Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
                cursor.moveToFirst();
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                cursor.close();
                ContentResolver resolver = getContentResolver();
                Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);
                while (phoneCursor.moveToNext()) {
                    String phoneName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    custom_edit1.setText(phoneName);
                    custom_edit5.setText(phone);
                }
                phoneCursor.close();
                Cursor emailCursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);
                while (emailCursor.moveToNext()) {
                    String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    custom_edit6.setText(email);
                }
                emailCursor.close();
                updateCustomSelection();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empties company_edit1 to company_edit8. company_edit9, printed in the report's last row,
     * keeps its text.
     */
    private void clearCompanyContact() {
        company_edit1.setText("");
        company_edit2.setText("");
        company_edit3.setText("");
        company_edit4.setText("");
        company_edit5.setText("");
        company_edit6.setText("");
        company_edit7.setText("");
        company_edit8.setText("");
    }

    private void clearCustomContact() {
        custom_edit1.setText("");
        custom_edit2.setText("");
        custom_edit3.setText("");
        custom_edit4.setText("");
        custom_edit5.setText("");
        custom_edit6.setText("");
    }

    /**
     * Shows the chosen header photo cropped to the view. A null or empty path shows the
     * placeholder mipmap fitted inside instead. This affects only the screen; buildPdf reads
     * companyPath itself.
     */
    protected void resultCompanyImage(String path) {
        company_info_iv.setVisibility(View.VISIBLE);
        if (path == null || path.equals("")) {
            company_info_iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LoadLocalImageUtil.getInstance().displayImage(R.mipmap.edit_phone2, company_info_iv);
        } else {
            company_info_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LoadLocalImageUtil.getInstance().displayImage(ImageType.SDFile, path, company_info_iv);
        }
    }

    /**
     * Same display rule for the customer photo view.
     */
    protected void resultCustomImage(String path) {
        custom_info_iv.setVisibility(View.VISIBLE);
        if (path == null || path.equals("")) {
            custom_info_iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LoadLocalImageUtil.getInstance().displayImage(R.mipmap.edit_phone2, custom_info_iv);
        } else {
            custom_info_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LoadLocalImageUtil.getInstance().displayImage(ImageType.SDFile, path, custom_info_iv);
        }
    }

    /**
     * Same display rule for the bottom image view.
     */
    protected void resultImageImage(String path) {
        image_info_iv.setVisibility(View.VISIBLE);
        if (path == null || path.equals("")) {
            image_info_iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LoadLocalImageUtil.getInstance().displayImage(R.mipmap.edit_phone2, image_info_iv);
        } else {
            image_info_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LoadLocalImageUtil.getInstance().displayImage(ImageType.SDFile, path, image_info_iv);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches every click registered in the init methods; unknown ids do nothing.
        switch (view.getId()) {
            case R.id.company_info_text1:
                company_info_ll.setVisibility(company_info_ll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.company_info_contacts:
                // Without READ_CONTACTS, only the permission is requested; the result goes to the
                // default branch of onRequestPermissionsResult, so the picker opens on the next
                // tap.
                if (!PermissionUtil.selfPermissionGranted(ImportPdfActivity.this, Manifest.permission.READ_CONTACTS)) {
                    PermissionUtil.requestActivityPermission(ImportPdfActivity.this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            REQUEST_READ_CONTACTS_EXTERNAL_STORAGE);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setData(ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, REQUEST_COMPANY_CONTACTS_PDF);
                }
                break;
            case R.id.company_info_delete:
                clearCompanyContact();
                break;
            case R.id.company_info_choose:
                companyChooseDialog(ImportPdfActivity.this);
                break;
            case R.id.custom_info_text1:
                custom_info_ll.setVisibility(custom_info_ll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.custom_info_contacts:
                if (!PermissionUtil.selfPermissionGranted(ImportPdfActivity.this, Manifest.permission.READ_CONTACTS)) {
                    PermissionUtil.requestActivityPermission(ImportPdfActivity.this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            REQUEST_READ_CONTACTS_EXTERNAL_STORAGE);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setData(ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, REQUEST_CUSTOM_CONTACTS_PDF);
                }
                break;
            case R.id.custom_info_delete:
                clearCustomContact();
                break;
            case R.id.custom_info_choose:
                customChooseDialog(ImportPdfActivity.this);
                break;
            case R.id.file_info_text1:
                file_info_ll.setVisibility(file_info_ll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.image_info_text1:
                image_info_ll.setVisibility(image_info_ll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.image_info_add:
                // Stored before the check so onRequestPermissionsResult reopens the album for the
                // bottom image after a grant.
                requestAlbumCode = REQUEST_ALBUM_PDF_IMAGE;
                if (!PermissionUtil.selfPermissionGranted(ImportPdfActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    PermissionUtil.requestActivityPermission(ImportPdfActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_READ_EXTERNAL_STORAGE);
                } else {
                    BitmapUtil.openPhotos(ImportPdfActivity.this, REQUEST_ALBUM_PDF_IMAGE);
                }
                break;
            case R.id.image_info_take:
                // Stored before the check so a later WRITE grant takes the photo for the bottom
                // image.
                requestCameraCode = REQUEST_CAMERA_PDF_IMAGE;
                if (!PermissionUtil.selfPermissionGranted(ImportPdfActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionUtil.requestActivityPermission(ImportPdfActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    cameraPath = BitmapUtil.takePhotos(ImportPdfActivity.this, SAVE_PDF_PATH, REQUEST_CAMERA_PDF_IMAGE);
                }
                break;
            case R.id.notes_info_text1:
                notes_info_edit.setVisibility(notes_info_edit.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.inpreview_info_text:
                // Writing the PDF needs WRITE_EXTERNAL_STORAGE. A grant returns as
                // REQUEST_SAVE_WRITE_EXTERNAL_STORAGE, which calls inpreviewPdf.
                if (!PermissionUtil.selfPermissionGranted(ImportPdfActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionUtil.requestActivityPermission(ImportPdfActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_SAVE_WRITE_EXTERNAL_STORAGE);
                } else {
                    log.e("生成PDF===");
                    inpreviewPdf();
                }
                break;
            case R.id.import_send:
                // Once any build has set sharePath, this button shares that file as it is, without
                // reading the current fields. Otherwise it builds first, and PDF_SEND_RESULT opens
                // the chooser.
                if (!TextUtils.isEmpty(sharePath)) {
                    sharePdf();
                } else {
                    sendPdf();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on a worker thread and writes the report. Order: header table (company photo and
     * company lines), titles, customer table, device table, measurement table, notes, bottom
     * image, footer row. A failure in the first or main try empties sharePath and closes the
     * stream; failures inside the per-table tries only leave that table out.
     */
    private void buildPdf() {
        Document document = new Document();
        Bitmap bitmap = null;
        Image img1 = null, img2 = null, img3 = null;
        PdfPTable table = null;
        PdfWriter writer;
        FileOutputStream pdfOut = null;
        Paragraph paragraph11;
        try {
            // Name from the current time to the second: fourteen digits plus ".pdf". Two builds in
            // the same second get the same name, and the new FileOutputStream replaces the earlier
            // file.
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            shareName = formatter.format(date) + ".pdf";
            // Set before writing so the Handler sees the path; both catch blocks reset it to empty
            // when the build fails.
            sharePath = BitmapUtil.getRealFilePath(ImportPdfActivity.this, SAVE_PDF_PATH, shareName);
            pdfOut = new FileOutputStream(sharePath);
            // Ties the writer to the stream; document.open must follow before anything can be
            // added.
            writer = PdfWriter.getInstance(document, pdfOut);

            document.open();

            paragraph11 = new Paragraph();
            paragraph11.setIndentationLeft(400);
            // Each non-empty field adds its text and a line break, so empty fields leave no blank
            // line. For example, filling only edit1 and edit4 gives two lines.
            if (company_edit1.getText().toString() != null && !company_edit1.getText().toString().equals(""))
            {
                paragraph11.add(new Chunk(company_edit1.getText().toString(), fonts15));
                paragraph11.add(Chunk.NEWLINE);
            }

            if (company_edit2.getText().toString() != null && !company_edit2.getText().toString().equals(""))
            {
                paragraph11.add(new Chunk(company_edit2.getText().toString(), fonts15));
                paragraph11.add(Chunk.NEWLINE);
            }

            if (company_edit3.getText().toString() != null && !company_edit3.getText().toString().equals(""))
            {
                paragraph11.add(new Chunk(company_edit3.getText().toString(), fonts15));
                paragraph11.add(Chunk.NEWLINE);
            }

            if (company_edit4.getText().toString() != null && !company_edit4.getText().toString().equals(""))
            {
                paragraph11.add(new Chunk(company_edit4.getText().toString(), fonts15));
                paragraph11.add(Chunk.NEWLINE);
            }
            if (company_edit5.getText().toString() != null && !company_edit5.getText().toString().equals("")) {
                paragraph11.add(new Chunk(company_edit5.getText().toString(), fonts15));
                paragraph11.add(Chunk.NEWLINE);
            }
            if (company_edit6.getText().toString() != null && !company_edit6.getText().toString().equals("")) {
                paragraph11.add(new Chunk(company_edit6.getText().toString(), fonts15));
                paragraph11.add(Chunk.NEWLINE);
            }
            if (company_edit7.getText().toString() != null && !company_edit7.getText().toString().equals("")) {
                paragraph11.add(new Chunk(company_edit7.getText().toString(), fonts15));
                paragraph11.add(Chunk.NEWLINE);
            }
            if (company_edit8.getText().toString() != null && !company_edit8.getText().toString().equals("")) {
                paragraph11.add(new Chunk(company_edit8.getText().toString(), fonts15));
                paragraph11.add(Chunk.NEWLINE);
            }

            // The photo is decoded, recompressed as JPEG at quality 30 and scaled to 100 by 200
            // points. If decodeFile returns null, compress throws, and the catch below abandons
            // the whole build.
            if (companyPath != null && !companyPath.equals("")) {
                bitmap = BitmapFactory.decodeFile(companyPath);
                ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream1);
                img1 = Image.getInstance(stream1.toByteArray());
                img1.scaleAbsolute(100f, 200f);
            }

        } catch (Exception e) {
            // Any failure so far, from creating the file to reading the header photo, ends the
            // build with no report.
            log.e(e.toString());
            // no report was written: nothing to preview or share
            sharePath = "";
            try {
                if (pdfOut != null) pdfOut.close();
            } catch (IOException closing) {
                closing.printStackTrace();
            }
            // The return skips every later step: the document is never closed, and the RESULT
            // message finds sharePath empty.
            return;
        }
        try {
            if (img1 != null) {
                // Four columns in the ratio 100:150:150:150 over a locked 500 points, about 90.9,
                // 136.4, 136.4 and 136.4 points. The photo goes in column one and the company
                // lines in column three.
                table = new PdfPTable(4);
                int width[] = {100, 150, 150, 150};
                table.setTotalWidth(500f);
                table.setLockedWidth(true);
                table.setWidths(width);
                // NO_BORDER: the header table is drawn without cell borders.
                table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                table.addCell(img1);
                table.addCell("");
                table.addCell(paragraph11);
                table.addCell("");
                // This try's empty catch means a header table that fails to add is left out while
                // the rest of the report is still written.
                document.add(table);
            } else {
                table = new PdfPTable(4);
                int width[] = {100, 150, 150, 150};
                table.setTotalWidth(500f);
                table.setLockedWidth(true);
                table.setWidths(width);
                table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                table.addCell("");
                table.addCell("");
                table.addCell(paragraph11);
                table.addCell("");
                document.add(table);
                // Four 10-point blank paragraphs fill the space the photo would have taken.
                document.add(new Paragraph(10f, " "));
                document.add(new Paragraph(10f, " "));
                document.add(new Paragraph(10f, " "));
                document.add(new Paragraph(10f, " "));
            }
        } catch (Exception e) {
        }
        try {
            // The rest of the report sits in one try. An exception not caught by an inner try here
            // empties sharePath.
            document.add(new Paragraph(10f, " "));
            Paragraph paragraph1 = new Paragraph();
            // Title at 20 points and subtitle at 10 points, separated by one empty line.
            paragraph1.add(new Chunk(titleArray[0], fonts20));
            paragraph1.add(Chunk.NEWLINE);
            paragraph1.add(Chunk.NEWLINE);
            paragraph1.add(new Chunk(titleArray[1], fonts15));
            document.add(paragraph1);

            Paragraph paragraph21 = new Paragraph();
            paragraph21.setIndentationLeft(400);
            if (custom_edit1.getText().toString() != null && !custom_edit1.getText().toString().equals("")) {
                paragraph21.add(new Chunk(custom_edit1.getText().toString(), fonts15));
                paragraph21.add(Chunk.NEWLINE);
            }
            if (custom_edit2.getText().toString() != null && !custom_edit2.getText().toString().equals("")) {
                paragraph21.add(new Chunk(custom_edit2.getText().toString(), fonts15));
                paragraph21.add(Chunk.NEWLINE);
            }
            if (custom_edit3.getText().toString() != null && !custom_edit3.getText().toString().equals("")) {
                paragraph21.add(new Chunk(custom_edit3.getText().toString(), fonts15));
                paragraph21.add(Chunk.NEWLINE);
            }
            if (custom_edit4.getText().toString() != null && !custom_edit4.getText().toString().equals("")) {
                paragraph21.add(new Chunk(custom_edit4.getText().toString(), fonts15));
                paragraph21.add(Chunk.NEWLINE);
            }
            if (custom_edit5.getText().toString() != null && !custom_edit5.getText().toString().equals("")) {
                paragraph21.add(new Chunk(custom_edit5.getText().toString(), fonts15));
                paragraph21.add(Chunk.NEWLINE);
            }
            if (custom_edit6.getText().toString() != null && !custom_edit6.getText().toString().equals("")) {
                paragraph21.add(new Chunk(custom_edit6.getText().toString(), fonts15));
                paragraph21.add(Chunk.NEWLINE);
            }
            // paragraph22 holds the customer lines placed in column two of the customer table,
            // with the same skip-empty rule as the header.
            Paragraph paragraph22 = new Paragraph();
            paragraph22.setIndentationLeft(400);
            if (custom_edit1.getText().toString() != null && !custom_edit1.getText().toString().equals("")) {
                paragraph22.add(new Chunk(custom_edit1.getText().toString(), fonts15));
                paragraph22.add(Chunk.NEWLINE);
            }
            if (custom_edit2.getText().toString() != null && !custom_edit2.getText().toString().equals("")) {
                paragraph22.add(new Chunk(custom_edit2.getText().toString(), fonts15));
                paragraph22.add(Chunk.NEWLINE);
            }
            if (custom_edit3.getText().toString() != null && !custom_edit3.getText().toString().equals("")) {
                paragraph22.add(new Chunk(custom_edit3.getText().toString(), fonts15));
                paragraph22.add(Chunk.NEWLINE);
            }
            if (custom_edit4.getText().toString() != null && !custom_edit4.getText().toString().equals("")) {
                paragraph22.add(new Chunk(custom_edit4.getText().toString(), fonts15));
                paragraph22.add(Chunk.NEWLINE);
            }
            if (custom_edit5.getText().toString() != null && !custom_edit5.getText().toString().equals("")) {
                paragraph22.add(new Chunk(custom_edit5.getText().toString(), fonts15));
                paragraph22.add(Chunk.NEWLINE);
            }
            if (custom_edit6.getText().toString() != null && !custom_edit6.getText().toString().equals("")) {
                paragraph22.add(new Chunk(custom_edit6.getText().toString(), fonts15));
                paragraph22.add(Chunk.NEWLINE);
            }

            // Labels in paragraph23 line up row by row with values in paragraph24. The first row
            // is pdf_title5 beside the timestamp, and each further label appears only when its
            // field is filled. For example, with only device_id filled, both cells have two lines.
            Paragraph paragraph23 = new Paragraph();
            paragraph23.add(new Chunk(getString(R.string.pdf_title5), fonts15));
            paragraph23.add(Chunk.NEWLINE);
            if (history_name.getText().toString() != null && !history_name.getText().toString().equals("")) {
                paragraph23.add(new Chunk(getString(R.string.pdf_file_info_num), fonts15));
                paragraph23.add(Chunk.NEWLINE);
            }
            if (device_id.getText().toString() != null && !device_id.getText().toString().equals("")) {
                paragraph23.add(new Chunk(getString(R.string.pdf_file_info_device), fonts15));
                paragraph23.add(Chunk.NEWLINE);
            }

            Paragraph paragraph24 = new Paragraph();
            Date d = new Date();
            // One timestamp is taken here and reused in the footer row, so both show the same
            // second.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateNowStr = sdf.format(d);
            // No font is given, so this chunk uses iText's default font rather than fonts15.
            paragraph24.add(new Chunk(dateNowStr));
            paragraph24.add(Chunk.NEWLINE);
            if (history_name.getText().toString() != null && !history_name.getText().toString().equals("")) {
                paragraph24.add(new Chunk(history_name.getText().toString(), fonts15));
                paragraph24.add(Chunk.NEWLINE);
            }
            if (device_id.getText().toString() != null && !device_id.getText().toString().equals("")) {
                paragraph24.add(new Chunk(device_id.getText().toString(), fonts15));
                paragraph24.add(Chunk.NEWLINE);
            }
            Paragraph paragraph25 = new Paragraph();
            paragraph25.add(Chunk.NEWLINE);
            paragraph25.add(new Chunk(getString(R.string.pdf_title6), fonts15));
            paragraph25.add(Chunk.NEWLINE);
            // This heading goes into the document before the customer table it introduces.
            document.add(paragraph25);
            document.add(new Paragraph(10f, " "));
            if (customPath != null && !customPath.equals("")) {
                // The header bitmap is recycled before the next decode, so at most one decoded
                // bitmap is held at a time.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = BitmapFactory.decodeFile(customPath);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                img2 = Image.getInstance(stream.toByteArray());
                img2.scaleAbsolute(100f, 200f);
            }

            try{
                if (img2 != null) {
                    /**
                     * 表格
                     */
                    table = new PdfPTable(4);
                    int width[] = {100, 150, 150, 150};
                    table.setTotalWidth(500f);
                    table.setLockedWidth(true);
                    table.setWidths(width);
                    // Rectangle.TOP draws only the top edge of each cell.
                    table.getDefaultCell().setBorder(Rectangle.TOP);
                    // Customer row: photo, customer lines, labels, values, over the same
                    // 100:150:150:150 column split as the header.
                    table.addCell(img2);
                    table.addCell(paragraph22);
                    table.addCell(paragraph23);
                    table.addCell(paragraph24);
                    document.add(table);
                } else {
                    /**
                     * 表格
                     */
                    table = new PdfPTable(4);
                    int width[] = {100, 150, 150, 150};
                    table.setTotalWidth(500f);
                    table.setLockedWidth(true);
                    table.setWidths(width);
                    // Rectangle.TOP here too, so the empty-photo row still draws a line above it.
                    table.getDefaultCell().setBorder(Rectangle.TOP);
                    table.addCell("");
                    table.addCell(paragraph22);
                    table.addCell(paragraph23);
                    table.addCell(paragraph24);
                    document.add(table);
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                }
            } catch (Exception e) {
            }

            document.add(new Paragraph(13f, " "));

            Paragraph paragraph3 = new Paragraph();
            paragraph3.add(new Chunk(titleArray[2], fonts15));
            document.add(paragraph3);
            document.add(new Paragraph(13f, " "));

            try{
                // Third section. When deviceFirstNames has entries, serialValues and firmware are
                // read as its partners; a null partner throws, the inner catch swallows it, and no
                // table is added for this section.
                if (deviceFirstNames != null && deviceFirstNames.size() > 0
                        ) {
                    Paragraph paragraph33 = new Paragraph();
                    paragraph33.setIndentationLeft(400);
                    for (int i = 0; i < deviceFirstNames.size(); i++) {
                        paragraph33.add(new Chunk(deviceFirstNames.get(i), fonts15));
                        paragraph33.add(Chunk.NEWLINE);
                    }
                    Paragraph paragraph31 = new Paragraph();
                    paragraph31.setIndentationLeft(400);
                    for (int i = 0; i < serialValues.size(); i++) {
                        paragraph31.add(new Chunk(serialValues.get(i), fonts15));
                        paragraph31.add(Chunk.NEWLINE);
                    }
                    Paragraph paragraph32 = new Paragraph();
                    paragraph32.setIndentationLeft(400);
                    for (int i = 0; i < firmware.size(); i++) {
                        paragraph32.add(new Chunk(firmware.get(i), fonts15));
                        paragraph32.add(Chunk.NEWLINE);
                    }
                    /**
                     * 表格
                     */
                    table = new PdfPTable(4);
                    // Ratio 20:20:10:10 over 500 points gives about 166.7, 166.7, 83.3 and 83.3
                    // points: names, serials, firmware, and an empty column.
                    int width[] = {20, 20, 10, 10};
                    table.setTotalWidth(500f);
                    table.setLockedWidth(true);
                    table.setWidths(width);
                    table.getDefaultCell().setBorder(Rectangle.TOP);
                    table.addCell(paragraph33);
                    table.addCell(paragraph31);
                    table.addCell(paragraph32);
                    table.addCell("");
                    document.add(table);
                } else {
                    /**
                     * 表格
                     */
                    table = new PdfPTable(1);
                    int width[] = {10};
                    table.setTotalWidth(500f);
                    table.setLockedWidth(true);
                    table.setWidths(width);
                    table.getDefaultCell().setBorder(Rectangle.TOP);
                    table.addCell("");
                    document.add(table);
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                }
            } catch (Exception e) {
            }

            document.add(new Paragraph(10f, " "));
            Paragraph paragraph4 = new Paragraph();
            paragraph4.add(new Chunk(titleArray[3]));
            document.add(paragraph4);

            document.add(new Paragraph(10f, " "));
            try
            {
                if (deviceNames != null && deviceNames.size() > 0
                        ) {
                    // Row count follows deviceValues, and column one repeats deviceNames.get(0) on
                    // each line. Brackets are stripped from each value: "[12.5, 13.0]" prints as
                    // "12.5, 13.0".
                    if (isLeftTwo) {

                        Paragraph paragraph42 = new Paragraph();
                        paragraph42.setIndentationLeft(400);
                        Paragraph paragraph41 = new Paragraph();
                        paragraph41.setIndentationLeft(400);
                        for (int i = 0; i < deviceValues.size(); i++) {
                            paragraph42.add(new Chunk(deviceNames.get(0), fonts15));
                            paragraph42.add(Chunk.NEWLINE);
                            paragraph41.add(new Chunk(deviceValues.get(i).replace("[", "").replace("]", ""), fonts15));
                            paragraph41.add(Chunk.NEWLINE);
                        }

                        Paragraph paragraph43 = new Paragraph();
                        paragraph43.setIndentationLeft(400);
                        // One flow line per entry; it lines up with the values only when
                        // flow_mode_threes has as many entries as deviceValues. A null list throws
                        // here, and the section's table is left out.
                        for (int f = 0; f < flow_mode_threes.size(); f++) {
                            if (flow_mode_threes.get(f) == 0) {
                                paragraph43.add(new Chunk("Supply air", fonts15));
                            } else {
                                paragraph43.add(new Chunk("Return air", fonts15));
                            }
                            paragraph43.add(Chunk.NEWLINE);
                        }

                        /**
                         * 表格
                         */
                        table = new PdfPTable(4);
                        // Ratio 20:50:10:10 over 500 points gives about 111.1, 277.8, 55.6 and
                        // 55.6 points, leaving the widest column for the value lists.
                        int width[] = {20, 50, 10, 10};
                        table.setTotalWidth(500f);
                        table.setLockedWidth(true);
                        table.setWidths(width);
                        table.getDefaultCell().setBorder(Rectangle.TOP);
                        table.addCell(paragraph42);
                        table.addCell(paragraph41);
                        table.addCell("");
                        table.addCell(paragraph43);
                        document.add(table);

                    } else {
                        Paragraph paragraph42 = new Paragraph();
                        paragraph42.setIndentationLeft(400);
                        // Names and values go in separate columns, paired by index; unequal list
                        // sizes leave the longer column with extra lines.
                        for (int i = 0; i < deviceNames.size(); i++) {
                            paragraph42.add(new Chunk(deviceNames.get(i), fonts15));
                            paragraph42.add(Chunk.NEWLINE);
                        }
                        Paragraph paragraph41 = new Paragraph();
                        paragraph41.setIndentationLeft(400);
                        for (int i = 0; i < deviceValues.size(); i++) {
                            paragraph41.add(new Chunk(deviceValues.get(i), fonts15));
                            paragraph41.add(Chunk.NEWLINE);
                        }
                        /**
                         * 表格
                         */
                        table = new PdfPTable(4);
                        int width[] = {20, 20, 10, 10};
                        table.setTotalWidth(500f);
                        table.setLockedWidth(true);
                        table.setWidths(width);
                        table.getDefaultCell().setBorder(Rectangle.TOP);
                        table.addCell(paragraph42);
                        table.addCell(paragraph41);
                        table.addCell("");
                        table.addCell("");
                        document.add(table);
                    }
                } else {
                    /**
                     * 表格
                     */
                    table = new PdfPTable(1);
                    int width[] = {1};
                    table.setTotalWidth(500f);
                    table.setLockedWidth(true);
                    table.setWidths(width);
                    table.getDefaultCell().setBorder(Rectangle.TOP);
                    table.addCell("");
                    document.add(table);
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                }
            } catch (Exception e) {}

            document.add(new Paragraph(10f, " "));
            Paragraph paragraph5 = new Paragraph();
            paragraph5.add(new Chunk(titleArray[4], fonts15));
            document.add(paragraph5);

            document.add(new Paragraph(10f, " "));
            Paragraph paragraph6 = new Paragraph();

            // The notes text goes in whole, even when empty; the full-width cell below then has
            // only its top rule.
            paragraph6.add(new Chunk(notes_info_edit.getText().toString(), fonts15));

            /**
             * 表格
             */
            table = new PdfPTable(1);
            int width[] = {1};
            table.setTotalWidth(500f);
            table.setLockedWidth(true);
            table.setWidths(width);
            table.getDefaultCell().setBorder(Rectangle.TOP);
            table.addCell(paragraph6);
            document.add(table);

            document.add(new Paragraph(10f, " "));

            if (imagePath != null && !imagePath.equals("")) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                // Recycles the previous bitmap, then decodes the bottom image under the same
                // quality 30 and 100 by 200 point rules as the other photos.
                bitmap = BitmapFactory.decodeFile(imagePath);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                img3 = Image.getInstance(stream.toByteArray());
                img3.setAbsolutePosition(50f, 50f);
                img3.scaleAbsolute(100f, 200f);
            }
            try {
                if (img3 != null)
                {

                    /**
                     * 表格
                     */
                    table = new PdfPTable(4);
                    int width2[] = {100, 150, 150, 150};
                    table.setTotalWidth(500f);
                    table.setLockedWidth(true);
                    table.setWidths(width2);
                    // NO_BORDER: the bottom-image row has no lines, unlike the text tables around
                    // it.
                    table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                    table.addCell(img3);
                    table.addCell("");
                    table.addCell("");
                    table.addCell("");
                    document.add(table);
                } else {
                    /**
                     * 表格
                     */
                    table = new PdfPTable(4);
                    int width2[] = {100, 150, 150, 150};
                    table.setTotalWidth(500f);
                    table.setLockedWidth(true);
                    table.setWidths(width2);
                    table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                    table.addCell("");
                    table.addCell("");
                    table.addCell("");
                    table.addCell("");
                    document.add(table);
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                    document.add(new Paragraph(10f, " "));
                }
            } catch (Exception e) {
            }


            /**
             * 表格
             */
            table = new PdfPTable(4);
            // Footer row: pdf_title5 label, the timestamp taken earlier, company_edit9 in fonts15
            // or an empty cell, and an empty fourth cell.
            int width3[] = {100, 150, 150, 150};
            table.setTotalWidth(500f);
            table.setLockedWidth(true);
            table.setWidths(width3);
            table.getDefaultCell().setBorder(Rectangle.TOP);
            table.addCell(getString(R.string.pdf_title5));
            table.addCell(dateNowStr);
            if (company_edit9.getText().toString() != null && !company_edit9.getText().toString().equals("")) {
                table.addCell(new Phrase(company_edit9.getText().toString(), fonts15));
            } else {
                table.addCell("");
            }
            table.addCell("");
            document.add(table);


            // the pdf is finished; release the bitmap and close it
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // Closing the document writes the end of the PDF; only after this is the file at
            // sharePath a complete report.
            document.close();
            writer.close();

        } catch (Exception e) {
            // Failures in the main block land here; the emptied sharePath makes the Handler show
            // share_save_fail.
            log.e(e.toString());
            sharePath = "";
            try {
                if (pdfOut != null) pdfOut.close();
            } catch (IOException closing) {
                closing.printStackTrace();
            }
        }
    }

    /**
     * Posts PDF_SAVE_START first, so the dialog and preview area appear before the worker starts.
     * Fonts are made on the calling thread, then buildPdf runs on a new thread, which always posts
     * PDF_SAVE_RESULT and leaves the Handler to judge success by sharePath.
     */
    private void inpreviewPdf() {
        handler.sendEmptyMessage(PDF_SAVE_START);
        try {
            // Loads a font collection from the app's assets; the suffix after the comma selects
            // one font in the collection. Identity-H encoding, and false for embedding.
            BaseFont bfChinese = BaseFont.createFont("assets/subFolder/simsun.ttc,1", "Identity-H", false);
            fonts15 = new Font(bfChinese, 10f, Font.BOLD);
            fonts20 = new Font(bfChinese, 20f, Font.BOLD);
        } catch (Exception e) {
            // A font failure is only logged. The build still runs, using whatever fonts15 and
            // fonts20 held before.
            log.e(e.toString());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                buildPdf();
                handler.sendEmptyMessage(PDF_SAVE_RESULT);
            }
        }).start();
    }

    /**
     * Same steps as inpreviewPdf, but with the SEND codes: the Handler opens the share chooser
     * instead of the preview.
     */
    private void sendPdf() {
        handler.sendEmptyMessage(PDF_SEND_START);
        try {
            BaseFont bfChinese = BaseFont.createFont("assets/subFolder/simsun.ttc,1", "Identity-H", false);
            fonts15 = new Font(bfChinese, 10f, Font.BOLD);
            fonts20 = new Font(bfChinese, 20f, Font.BOLD);
        } catch (Exception e) {
            log.e(e.toString());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                buildPdf();
                handler.sendEmptyMessage(PDF_SEND_RESULT);
            }
        }).start();

    }

    private void displayFromAssets(String assetFileName) {
        pdfView.fromAsset(assetFileName)
                .defaultPage(1)
                .onPageChange(this)
                .onLoad(this)
                .onDraw(this)
                .showMinimap(false)
                .swipeVertical(false)
                .enableSwipe(true)
                .load();
    }

    /**
     * Loads the written PDF into the preview starting at page 1, with horizontal swipe and no
     * minimap. The callbacks registered on this activity do nothing.
     */
    private void displayFromFile(File file) {
        if (file != null) {
            pdfView.fromFile(file)
                    .defaultPage(1)
                    .onPageChange(this)
                    .onLoad(this)
                    .onDraw(this)
                    .showMinimap(false)
                    .swipeVertical(false)
                    .enableSwipe(true)
                    .load();
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    /**
     * Sends the one PDF as an ACTION_SEND_MULTIPLE attachment list. The list field is reused and
     * emptied each time, so only the current file goes out.
     */
    private void sharePdf() {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pdf_share));
        if (dataPathStrings == null || dataPathStrings.isEmpty()) {
            dataPathStrings = new ArrayList<Uri>();
        } else {
            dataPathStrings.clear();
        }

        log.e("=======" + sharePath);
        File pdfFile = new File(sharePath);
        Uri uri;
        // From API 24 on, a content Uri from FileProvider is used, because file Uris passed in
        // Intents are rejected there. The authority must match the provider declared in the
        // manifest.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(ImportPdfActivity.this, "cem.com.meterboxprobes.provider", pdfFile);//通过FileProvider创建一个content类型的Uri
        }else {
            uri = Uri.fromFile(pdfFile);
        }
        dataPathStrings.add(uri);
        intent.putExtra(Intent.EXTRA_TEXT, shareName);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, dataPathStrings);
        intent.setType("image/*");
        // setType replaces the earlier call, so the Intent goes out as message/rfc822 and the
        // chooser lists apps that accept that type.
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, "MeterboxProbe send email"));
    }

    private void initProgress() {
        // Not cancellable by touch or back, so it stays until a RESULT message dismisses it.
        myDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        myDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_ocr, null));
        myDialog.setMessage(getString(R.string.share_pdf_save));
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setCancelable(false);
    }

    /**
     * Created during activity construction on the main thread, so its callback runs on the UI
     * thread even for messages posted by the build thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case PDF_SAVE_START:
                    // Shows the dialog, the preview area and the share title before the build
                    // ends; PDF_SAVE_RESULT hides the last two again if the build fails.
                    if (!myDialog.isShowing()) {
                        myDialog.show();
                    }
                    if (pdfView != null) {
                        pdfView.setVisibility(View.VISIBLE);
                    }

                    if (toolbarRightTitle != null && toolbarRightTitle.getVisibility() != View.VISIBLE) {
                        toolbarRightTitle.setVisibility(View.VISIBLE);
                    }
                    break;
                case PDF_SAVE_RESULT:
                    if (myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                    // An empty sharePath: the build failed, and the screen is as before the save.
                    if (TextUtils.isEmpty(sharePath)) {
                        pdfView.setVisibility(View.INVISIBLE);
                        toolbarRightTitle.setVisibility(View.GONE);
                        Toast.makeText(ImportPdfActivity.this, R.string.share_save_fail, Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // Opening the file needs READ_EXTERNAL_STORAGE. Without it, the request is
                    // made under REQUEST_SEND_WRITE_EXTERNAL_STORAGE, and a grant opens the
                    // preview in onRequestPermissionsResult.
                    if (!PermissionUtil.selfPermissionGranted(ImportPdfActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        PermissionUtil.requestActivityPermission(ImportPdfActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                REQUEST_SEND_WRITE_EXTERNAL_STORAGE);
                    } else {
                        log.e("预览PDF==" + sharePath);
                        displayFromFile(new File(sharePath));

                    }

                    // The file exists at this point, so the success toast is shown even while the
                    // preview waits for permission.
                    Toast.makeText(ImportPdfActivity.this,R.string.share_save_ok,Toast.LENGTH_SHORT).show();

                    break;
                case PDF_SEND_START:
                    if (!myDialog.isShowing()) {
                        myDialog.show();
                    }
                    break;
                case PDF_SEND_RESULT:
                    if (myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                    // A failed build shows the failure toast and skips the chooser; sharePath
                    // stays empty, so the next send tap builds again.
                    if (TextUtils.isEmpty(sharePath)) {
                        Toast.makeText(ImportPdfActivity.this, R.string.share_save_fail, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    sharePdf();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run afterwards; that method
            // does nothing by default.
            return false;
        }
    });
}
