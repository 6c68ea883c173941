/*
 * Static helpers for photos: taking one with the camera or picking one from the gallery through
 * activity results, building storage paths under SAVE_SDCARD or the app cache, decoding a file or
 * Uri into a downsampled RGB_565 bitmap turned upright by its EXIF orientation, stamping text onto
 * bitmaps, and saving bitmaps as PNG. getRealFilePath builds the paths for camera capture and for
 * saveMyBitmap, and creates the folder first, so the camera has somewhere to write. Decoding reads
 * the bounds first, picks a sample size with one of the two computeSampleSize rules, then decodes
 * and rotates. The watermark helpers and savePhotoDisk recycle the bitmap passed in, so callers
 * must not use it afterwards.
 */
package com.norribex.meterboxprobes.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.norribex.meterboxprobes.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BitmapUtil {
	/**
	 * Root used when shared storage is mounted and not removable; it is public and not final, and
	 * getRealFilePath and savePhotoDisk read it on every call.
	 */
	public static String SAVE_SDCARD="/sdcard/";
	//通过相机去拍照
	public static String takePhotos(Context con,String foldername,int nRequest){
		// The path is returned at once, before the camera has written anything, so the file should
		// be read only when the nRequest result arrives. The name is the current time in
		// milliseconds plus .jpg, e.g. 123456789.jpg, so two shots in the same millisecond would
		// share a name.
		Intent i=new Intent("android.media.action.IMAGE_CAPTURE");
		String filepath=BitmapUtil.getRealFilePath(con,foldername, Calendar.getInstance().getTimeInMillis()+".jpg");
		Uri imageUri = null;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {//6.0
			imageUri = Uri.fromFile(new File(filepath));
		} else {
			File file = new File(filepath);
			if(!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
			// The authority string must match a FileProvider declared for the app, or
			// getUriForFile throws IllegalArgumentException.
			imageUri = FileProvider.getUriForFile(con.getApplicationContext(), "cem.com.meterboxprobes.provider", file);//通过FileProvider创建一个content类型的Uri
		}
		// EXTRA_OUTPUT makes the camera write the full image to imageUri rather than return a
		// thumbnail in the result; con must be an Activity, or the cast below throws
		// ClassCastException.
		i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		i.putExtra("camera", "Camrea");
		i.putExtra("return-data", false);

	  ((Activity)con).startActivityForResult(i, nRequest);
	   return filepath;
		
	}
	//从相册中获取图片
	public static void openPhotos(Context context,int requestCode){

        // The chosen image comes back as a Uri in the result for requestCode, which
        // getRealPathFromURI or getBitpMap(Context, Uri, int) can turn into a path or a bitmap.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
		((Activity)context).startActivityForResult(intent, requestCode);
	}
	//放大图片显示
	public static long  photoFlag=3;
	/**
	 * One path becomes both the small and the big image of a one-item list shown from index 0;
	 * photoFlag starts at 3 and rises after each call, so every call hands getInstance a new
	 * value.
	 */
	public static void showBigImg(Context con,int type,String imgPath){
		 List<ListImage_object> listimg=new ArrayList<ListImage_object>();
		 ListImage_object it=new ListImage_object();
		 it.setSmallImagePath(type,imgPath);
		 it.setBigimagePath(type,imgPath);
		 listimg.add(it);
		DataView_showImage showImage=listimg.size()>0?DataView_showImage.getInstance(photoFlag++,con):null;
		showImage.Show(listimg,0);
	}
	//将Bitmap保存为PNG文件
	public static String saveMyBitmap(Context context, String foldername, String nameofpng, Bitmap mBitmap) throws IOException {
		// The PNG goes to the path getRealFilePath builds, and FileOutputStream truncates any
		// existing file there; PNG ignores the quality value, and unlike savePhotoDisk this leaves
		// mBitmap unrecycled.
		String path=BitmapUtil.getRealFilePath(context,foldername, nameofpng);
		File f = new File(path);
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);

		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

		fOut.flush();
		fOut.close();
		} catch (FileNotFoundException e) {
			// the file cannot be opened: nothing is saved, and the caller hears of it
			throw e;
		}
		return path;
	}
	//获取真实路径名
	public static String getRealFilePath(Context con,String pathname,String filename) {
	    // With pathname photos and filename a.jpg the result is /sdcard/photos/a.jpg when shared
	    // storage qualifies, else the cache dir plus /photos/a.jpg. Both branches assign path, so
	    // the folder is always created if missing and a full file path always comes back.
	    String  fileName = null;
		String path=null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.isExternalStorageRemovable())
			path=SAVE_SDCARD+pathname;
		else
			path= con.getApplicationContext().getCacheDir().getPath() + File.separator + pathname;

		if (path != null) {
			File folder = new File(path);
			if (!folder.exists())
				folder.mkdirs();
			fileName = path + File.separator + filename;
		}
		return fileName;
	}
	public static String getRealPathFromURI(Context con,Uri contentUri) {
	    String[] proj = {MediaStore.Images.Media.DATA};
	    Cursor cursor = con.getContentResolver().query(contentUri,
	            proj,null,null,null);
		String fileName = null;
	    if (cursor != null) {
	        if (cursor.moveToFirst()) {
	            int column_index = cursor.getColumnIndexOrThrow(proj[0]);
	            fileName = cursor.getString(column_index);
	        }
	        cursor.close();
	    } else if (contentUri != null) {
	        // 查询不到时直接使用Uri中的图片路径
	        String path = contentUri.getPath();
	        if (path != null && (path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".gif"))) {
	            fileName = path;
	        }
	    }
	    return fileName;
	}
	public static Bitmap getBitpMap(Context con,String fileName,int mWidth){
		 return getBitpMap(con, Uri.fromFile(new File(fileName)),mWidth);
		}
	/**
	 * Returns null when the descriptor cannot be opened. A positive mWidth samples the image down
	 * toward mWidth pixels with computeSampleSize(options, target); otherwise the halving rule
	 * aimed at 400 pixels is used. RGB_565 takes two bytes per pixel, half of ARGB_8888.
	 */
	public static Bitmap getBitpMap(Context con,Uri photoUri,int mWidth) {
		  ParcelFileDescriptor parcelFileDescriptor = null;
          try {
            parcelFileDescriptor = con.getContentResolver().openFileDescriptor(photoUri, "r");
      } catch (IOException e) {
          return null;
      }
      FileDescriptor  fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap bitmap = null;
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 1;
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        // 先只读取图片尺寸
        option.inJustDecodeBounds=true;
        // With inJustDecodeBounds set, no bitmap is returned; only outWidth and outHeight are
        // filled, and the sample size rules read those.
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, option);
        if (mWidth > 0) {
            option.inSampleSize = computeSampleSize(option, mWidth);
        } else {
            option.inSampleSize = computeSampleSize(option);
        }
        option.inJustDecodeBounds = false;
        option.inDither = false;
        // The second decode fills pixels with the sample size chosen above.
        bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, option);
        try {
            parcelFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The EXIF orientation is read from the Uri's path, which for file Uris is the file on
        // disk; a rotation builds a new bitmap and recycles the unrotated one.
        int degree=readPictureDegree(photoUri.getPath());
		if (degree != 0){
			Matrix m = new Matrix();
			m.postRotate(degree);
			Bitmap rotatedBitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			 if (null != bitmap && !bitmap.isRecycled()) {
                 bitmap.recycle();
                 bitmap = null;
             }
			bitmap=rotatedBitmap;
		}
        return bitmap;
    }
	public static int readPictureDegree(String path) {	
		// Gives the degrees for postRotate: 90, 180 or 270. Normal, missing and mirrored
		// orientations, and read errors, all give 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	public static int computeSampleSize(BitmapFactory.Options options, int target) {
		// Starts from the larger of w/target and h/target, then steps down once for each side
		// longer than target that the candidate would shrink below target. E.g. w=1000, h=600,
		// target=300: the candidates are 3 and 2, so 3; 1000/3=333 keeps it, 600/3=200 drops it to
		// 2. Both sides under target give 1, and a target of 0 throws ArithmeticException.
		int w = options.outWidth;
		int h = options.outHeight;
		int candidateW = w / target;
		int candidateH = h / target;
		int candidate = Math.max(candidateW, candidateH);
		if (candidate == 0) {
			return 1;
		}
		if (candidate > 1) {
			if ((w > target) && (w / candidate) < target) {
				candidate -= 1;
			}
		}
		if (candidate > 1) {
			if ((h > target) && (h / candidate) < target) {
				candidate -= 1;
			}
		}
		return candidate;
	}

	// 宽高减半后都不小于400时，采样率加倍
	public static int computeSampleSize(BitmapFactory.Options options) {
		// E.g. 4000x3000: halving to 2000x1500 gives 2, then 1000x750 gives 4; at 500x375 the
		// height is under 400, so it stops at 4 and decodes about 1000x750.
		int w = options.outWidth;
		int h = options.outHeight;
		int initialSize=1;
		while (true) {
			w = w / 2;
			if (w < 400)
				break;
             h = h / 2;
            if (h < 400)
                break;
            initialSize= initialSize * 2;
        }
        return initialSize;
	}
		  
	
	/**
	 * Each call builds new loader options: memory and disk caching, EXIF-aware rotation,
	 * power-of-two downsampling, RGB_565 pixels, and edit_phone2 shown while loading and on
	 * failure.
	 */
	public static DisplayImageOptions getImageOptions() {
		DisplayImageOptions options;

			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.resetViewBeforeLoading(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.mipmap.edit_phone2)
					.showImageOnFail(R.mipmap.edit_phone2)
					.build();

		return options;
	}
	public static DisplayImageOptions getRoundImageOptions() {
		DisplayImageOptions options;

			// The same as getImageOptions, plus a 100 ms delay before loading and corners rounded
			// with a 15 pixel radius.
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.resetViewBeforeLoading(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.mipmap.edit_phone2)
					.showImageOnFail(R.mipmap.edit_phone2)
					.delayBeforeLoading(100)
					.displayer(new RoundedBitmapDisplayer(15))
					.build();


		return options;
	}
	/**
	 * Draws dst onto a new ARGB_8888 bitmap, adds a black box, then white text near the
	 * bottom-left; x and y are dp offsets from the left and bottom edges, and fontsize is in dp.
	 * text must be non-null, since it is measured before dst is checked, and a null dst returns
	 * null.
	 */
	public static Bitmap createNewWaterMarkLeftBottom(final Context context,
			Bitmap dst, int x, int y, String text, int fontsize) {
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(dp2px(context, fontsize));
		Rect mRect = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), mRect);
		if (dst == null) {
			return null;
		}
		int w = dst.getWidth();
		int h = dst.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); // 建立一个空的BItMap
		Canvas canvas = new Canvas(bitmap);// 初始化画布绘制的图像到icon上
		canvas.drawBitmap(dst, 0, 0, null);
		// 重绘矩形
		mPaint.setColor(Color.BLACK);
		// The box pads the text bounds by 10 px on each side, 20 px above and 10 px below. E.g. at
		// density 2 on a 1000 px tall image, with x=y=10 and 50x20 px text: left 10, top
		// 1000-20-20-20=940, right 20+50+10=80, bottom 1000-20+10=990.
		Rect rect = new Rect(dp2px(context, (float) x) - 10, h
				- mRect.height() - dp2px(context, (float) y) - 20,
				dp2px(context, (float) x) + mRect.width() + 10, h
						- dp2px(context, (float) y) + 10);
		canvas.drawRect(rect, mPaint);
		canvas.save();
		canvas.restore();
		// dst is recycled once it has been drawn, so the caller's bitmap is no longer usable.
		if (null != dst && !dst.isRecycled()) {
			dst.recycle();
			dst = null;
		}
		mPaint.setColor(Color.WHITE); // 画笔颜色
		Bitmap.Config bitmapConfig = bitmap.getConfig();
		mPaint.setDither(true); // 获取跟清晰的图像采样
		mPaint.setFilterBitmap(true);// 过滤一些
		if (bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}
		// The text goes on a mutable copy; the intermediate bitmap is recycled and only the copy
		// is returned.
		Bitmap newBitmap = bitmap.copy(bitmapConfig, true);
		canvas = new Canvas(newBitmap);
		// The baseline sits 10 px above the y offset, inside the box drawn above.
		canvas.drawText(text, dp2px(context, (float) x),
				newBitmap.getHeight() - dp2px(context, (float) y) - 10, mPaint);
		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return newBitmap;
	}

	
	/**
	 * Scales by display density and adds 0.5 before the int cast to round to nearest, e.g. 15 dp
	 * at density 2.75 gives 41.25+0.5, which is 41.
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	public static int getNavigationBarHeight(Context context) {
		Resources resources = context.getResources();
		// Looks up the platform dimension by name; if it is absent, getIdentifier returns 0 and
		// getDimensionPixelSize throws Resources.NotFoundException.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		//获取NavigationBar的高度
		int height = resources.getDimensionPixelSize(resourceId);
		Log.e("dbw", "Navi height:"  + height);
		return height;
	}
	public static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		// Same lookup as getNavigationBarHeight, for the status bar.
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		int height = resources.getDimensionPixelSize(resourceId);
		Log.e("dbw", "Status height:"  + height);
		return height;
	}
	/**
	 * Same copy, recycle and copy-again steps as the bottom-left watermark but with no box: red
	 * text centred across the width, with its baseline 300 px from the top whatever the image
	 * height.
	 */
	public static Bitmap createNewWaterMarkCenter(Context context, Bitmap dst, String text, int fontsize) {
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(dp2px(context, fontsize));
		Rect mRect = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), mRect);
		if (dst == null) {
			return null;
		}
		int w = dst.getWidth();
		int h = dst.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); // 建立一个空的BItMap
		Canvas canvas = new Canvas(bitmap);// 初始化画布绘制的图像到icon上
		canvas.drawBitmap(dst, 0f, 0f, null);// 在 0，0坐标开始画入src
		canvas.save();
		canvas.restore();
		if (null != dst && !dst.isRecycled()) {
			dst.recycle();
			dst = null;
		}
		mPaint.setColor(Color.RED); // 画笔颜色
		Bitmap.Config bitmapConfig = bitmap.getConfig();
		mPaint.setDither(true); // 获取跟清晰的图像采样
		mPaint.setFilterBitmap(true);// 过滤一些
		if (bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}
		Bitmap newBitmap = bitmap.copy(bitmapConfig, true);
		canvas = new Canvas(newBitmap);
		canvas.drawText(text, newBitmap.getWidth() / 2 - mRect.width() / 2, 300, mPaint);
		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return newBitmap;
	}
	/**
	 * 保存到磁盘--没有生成缩略图
	 *
	 * @param context
	 * @param bitmap
	 * @param pathname
	 * @param filename
	 * @return the file's path, or null if it could not be written
	 */
	@SuppressLint("NewApi")
	public static String savePhotoDisk(Context context, Bitmap bitmap,String pathname,String filename) {
		// Builds the folder and path the same way as getRealFilePath; PNG ignores the quality
		// value of 50.
		String pathName=null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) && !Environment.isExternalStorageRemovable())
			 pathName=SAVE_SDCARD+pathname;
		else
	 pathName=context.getCacheDir().getPath() + File.separator + pathname;

		if (pathName != null) {
			File folder = new File(pathName);
			if (!folder.exists())
				folder.mkdirs();
			pathName = pathName + File.separator + filename;
		}
		if (pathName != null) {
			File imageFile = new File(pathName);
			FileOutputStream fos = null;
			try {
				// An existing file is deleted and created again, so each save starts from an empty
				// file.
				if (imageFile.exists()) {
					imageFile.delete();
				}
				imageFile.createNewFile();
				fos = new FileOutputStream(imageFile);
				// A null bitmap still leaves an empty file behind and returns its path.
				if (bitmap != null) {
					if (bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos)) {
						fos.flush();
						fos.close();
					}
				}

			} catch (Exception e) {
				// On any failure the partial file is removed before null is returned.
				imageFile.delete();
				e.printStackTrace();
				// nothing was saved: no path
				return null;
			}finally {
				try {
					if (fos!=null)
						fos.close();
					// The bitmap is recycled whether or not the save worked.
					if (null != bitmap && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		
		}
		return pathName;
	}
}
