/*
 * Shows a bitmap passed in as encoded bytes, saves it as a JPEG on request and then offers the
 * file for sharing. onCreate decodes the pdfBitmapKey extra, shows the image and prepares the
 * progress dialog. The toolbar's right button checks write permission, then either asks for it or
 * calls setBitmapSaveStart. That method posts BITMAP_SAVE_START, saves on a worker thread into
 * sharePath and posts BITMAP_SAVE_RESULT, and the handler then shares the file or reports a
 * failure when sharePath is null.
 */
package com.norribex.meterboxprobes;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.util.BitmapUtil;
import com.norribex.meterboxprobes.util.PermissionUtil;
import com.tjy.Tools.log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImportBitmapActivity extends BaseActivity {

	private static final int BITMAP_SAVE_START = 1;
	private static final int BITMAP_SAVE_RESULT = 2;
	private String SAVE_BITMAP_PATH;
	private ImageView inpreview_image;
	private Toolbar toolbar;
	private TextView toolbartitle;
	private TextView toolbarLeftTitle;
	private TextView toolbarRightTitle;
	private Bitmap inpreviewBitmap;
	/**
	 * Names each saved file with a 14-digit yyyyMMddHHmmss stamp plus ".jpg".
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Set by the save thread; null means the last save threw and nothing is shared.
	 */
	private String sharePath;
	private ArrayList<Uri> dataPathStrings;
	private ProgressDialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.importbitmap_layout);
		// get bitmap from intent
		initIntent();
		initBarAndDrawer();
		initView();
		initProgress();
	}

	private void initIntent() {
		Intent intent = getIntent();
		byte[] bitmapByte = intent.getByteArrayExtra("pdfBitmapKey");
		// bitmap
		inpreviewBitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
	}

	private void initBarAndDrawer() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbartitle = (TextView) findViewById(R.id.toolbar_title);
		toolbartitle.setText(R.string.share_pdf_title);
		toolbarLeftTitle = (TextView) findViewById(R.id.toolbar_left_title);
		toolbarLeftTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		toolbarRightTitle = (TextView) findViewById(R.id.toolbar_right_title);
		toolbarRightTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check write storage permission
				if (!PermissionUtil.selfPermissionGranted(ImportBitmapActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// This request code is handled in onRequestPermissionsResult, which starts the
					// save once the permission is granted.
					PermissionUtil.requestActivityPermission(ImportBitmapActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionUtil.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
				} else {
					setBitmapSaveStart();
				}
			}
		});
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(null);
	}

	private void initView() {
		// Folder handed to BitmapUtil.saveMyBitmap: the app name plus "/importbtimap".
		SAVE_BITMAP_PATH = getResources().getString(R.string.app_name) + "/importbtimap";
		inpreview_image = (ImageView) findViewById(R.id.inpreview_image);
		if (inpreviewBitmap != null) {
			inpreview_image.setImageBitmap(inpreviewBitmap);
		}
	}


	/**
	 * Built on the main thread, so the worker thread's messages are handled there. The result case
	 * closes the dialog before sharing or reporting failure.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case BITMAP_SAVE_START:
					if (!myDialog.isShowing()) myDialog.show();
					break;
				case BITMAP_SAVE_RESULT:
					if (myDialog.isShowing()) myDialog.dismiss();
					// no path: the save failed, and nothing is shared
					if (sharePath == null) {
						Toast.makeText(ImportBitmapActivity.this, R.string.share_save_fail, Toast.LENGTH_SHORT).show();
						break;
					}
					 // share bitmap
					 shareBitmap();
					Toast.makeText(ImportBitmapActivity.this,R.string.share_save_ok,Toast.LENGTH_SHORT).show();
					break;
			}
			return false;
		}
	});
	private void initProgress() {
		myDialog = new ProgressDialog(ImportBitmapActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
		myDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_ocr));
		myDialog.setMessage(getString(R.string.share_bitmap_save));
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.setCancelable(false);
	}

	/**
	 * Queues BITMAP_SAVE_START before the thread starts, and the thread posts BITMAP_SAVE_RESULT
	 * to the same queue. The dialog therefore opens before it is closed, and it is closed even
	 * when the save throws.
	 */
	private void setBitmapSaveStart() {
		// update ui
		handler.sendEmptyMessage(BITMAP_SAVE_START);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
				 sharePath = BitmapUtil.saveMyBitmap(ImportBitmapActivity.this,
						SAVE_BITMAP_PATH,
						format.format(new Date())+".jpg",inpreviewBitmap);
					//sharebitmap
					handler.sendEmptyMessage(BITMAP_SAVE_RESULT);
				} catch (Exception error) {
					sharePath = null;
					handler.sendEmptyMessage(BITMAP_SAVE_RESULT);
				}
			}
		}).start();
	}

	/**
	 * Same share flow as the PDF screen, with no text extra. Above API 23 a FileProvider content
	 * Uri is sent, on older versions a file Uri; the later setType call is the type the intent
	 * keeps.
	 */
	private void shareBitmap() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		// put subject
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pdf_share));
		// get dataPathstrings
		if (dataPathStrings ==null||dataPathStrings.isEmpty())
			dataPathStrings = new ArrayList<>();
		else
			dataPathStrings.clear();
		Uri uri;
		log.e("=======" + sharePath);

		File shareFile = new File(sharePath);
		//针对7.0及以上uri需要做判断
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			uri = FileProvider.getUriForFile(ImportBitmapActivity.this, "cem.com.meterboxprobes.provider", shareFile);
		} else {
			uri = Uri.fromFile(shareFile);
		}

		dataPathStrings.add(uri);
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, dataPathStrings);
		shareIntent.setType("image/*"); 
		shareIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(shareIntent, "MeterboxProbe send email"));
	}

	/**
	 * A grant starts the save. On a denial, if PermissionUtil.shouldShowRequestPermissionRationale
	 * is true the request is made again; otherwise an alert is shown with the
	 * permission_read_external, permission_ok and permission_cancel strings. Other request codes
	 * go to the base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case PermissionUtil.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setBitmapSaveStart();
				}else {
					if (PermissionUtil.shouldShowRequestPermissionRationale(ImportBitmapActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
						PermissionUtil.requestActivityPermission(ImportBitmapActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionUtil.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
					}else{
						PermissionUtil.shouldShowRequestAlert(ImportBitmapActivity.this, R.string.permission_read_external, R.string.permission_ok, R.string.permission_cancel);
					}
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
