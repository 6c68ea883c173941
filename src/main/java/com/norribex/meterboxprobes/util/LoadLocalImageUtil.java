package com.norribex.meterboxprobes.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.norribex.meterboxprobes.ProbesApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * ImageLoader 加载相关图片
 */
public class LoadLocalImageUtil {

    private static LoadLocalImageUtil instance;
    /**
     * Read once in the constructor, and public, so callers can use it directly.
     */
    public ImageLoader mImageLoader;

    private LoadLocalImageUtil() {
        mImageLoader = ProbesApplication.mImageLoader;
    }

    public static synchronized LoadLocalImageUtil getInstance() {
        if (instance == null)
            instance = new LoadLocalImageUtil();
        return instance;
    }

    public void displayImage(int type, String imageUri, ImageView imageView) {
        switch (type) {
            case ImageType.URL:
                displayFromUrl(imageUri, imageView);
                break;
            case ImageType.Assets:
                dispalyFromAssets(imageUri, imageView);
                break;
            case ImageType.SDFile:
                displayFromSDCard(imageUri, imageView);
                break;
            case ImageType.Content:
                displayFromContent(imageUri, imageView);
                break;
            // None, Drawable and Bitmap fall here, and nothing is displayed.
            default:
                break;
        }
    }

    /**
     * Same dispatch as above, with a listener. For an unmatched type the listener receives no
     * callback at all.
     */
    public void displayImage(int type, String imageUri, ImageView imageView, ImageLoadingListener mimageLoadingListener) {
        switch (type) {
            case ImageType.URL:
                displayFromUrl(imageUri, imageView, mimageLoadingListener);
                break;
            case ImageType.Assets:
                dispalyFromAssets(imageUri, imageView, mimageLoadingListener);
                break;
            case ImageType.SDFile:
                displayFromSDCard(imageUri, imageView, mimageLoadingListener);
                break;
            case ImageType.Content:
                displayFromContent(imageUri, imageView, mimageLoadingListener);
                break;
            default:
                break;
        }
    }

    /**
     * 清除LoadLocalImageUtil内存缓存数据
     */
    public void ClearMemory() {
        mImageLoader.clearMemoryCache();
    }

    /**
     * 清除磁盘LoadLocalImageUtil缓存数据
     */
    public void ClearDiskCache() {
        mImageLoader.clearDiskCache();
    }

    /**
     * 设置一个本地资源
     *
     * @param drawableId
     * @param imageView
     */
    public void displayImage(int drawableId, ImageView imageView) {
        // Asynchronous: the view is filled once the loader has decoded the resource.
        displayFromDrawable(drawableId, imageView);
    }

    public void LoadplayImage(int drawableId, ImageView imageView) {
        // Blocks the calling thread until the resource is decoded; see LoadFromDrawable.
        LoadFromDrawable(drawableId, imageView);
    }

    /**
     * 设置一个本地资源
     *
     * @param drawableId
     * @param imageView
     */
    public void displayImage(int drawableId, ImageView imageView, ImageLoadingListener mImageLoadingListener) {
        displayFromDrawable(drawableId, imageView, mImageLoadingListener);
    }

    public void CancelDownload(ImageView imageView) {
        // Cancels the loader's pending task for this view, if any, so its picture is not set.
        mImageLoader.cancelDisplayTask(imageView);

    }

    private void displayFromSDCard(String imagePath, ImageView imageView) {
        // Only this path uses the round-image options; the listener variant below uses the plain
        // ones.
        mImageLoader.displayImage("file://" + imagePath, imageView, BitmapUtil.getRoundImageOptions());
    }

    // 提供监听机制
    private void displayFromSDCard(String imagePath, ImageView imageView,
                                   ImageLoadingListener mImageLoadingListener) {
        mImageLoader.displayImage("file://" + imagePath,
                imageView, BitmapUtil.getImageOptions(), mImageLoadingListener);
    }

    private void dispalyFromAssets(String imagePath, ImageView imageView) {
        mImageLoader.displayImage("assets://" + imagePath, imageView, BitmapUtil.getImageOptions());
    }

    // 提供监听机制
    private void dispalyFromAssets(String imagePath, ImageView imageView,
                                   ImageLoadingListener mImageLoadingListener) {
        mImageLoader.displayImage("assets://" + imagePath, imageView,
                BitmapUtil.getImageOptions(), mImageLoadingListener);
    }

    private void displayFromDrawable(int drawableId, ImageView imageView) {
        // No options argument, so the loader's configured defaults apply.
        mImageLoader.displayImage("drawable://" + drawableId, imageView);
    }

    // 提供监听机制
    private void displayFromDrawable(int drawableId, ImageView imageView,
                                     ImageLoadingListener mImageLoadingListener) {
        mImageLoader.displayImage("drawable://" + drawableId, imageView,
                BitmapUtil.getImageOptions(), mImageLoadingListener);
    }

    // 同步加载本地资源图片
    private void LoadFromDrawable(int drawableId, ImageView imageView) {
        // Uses ImageLoader.getInstance() rather than mImageLoader and loads synchronously, so
        // calling it on the main thread stalls the UI until decoding ends.
        Bitmap bm = ImageLoader.getInstance().loadImageSync("drawable://" + drawableId);
        imageView.setImageBitmap(bm);
    }

    private void displayFromContent(String imagePath, ImageView imageView) {
        mImageLoader.displayImage("content://" + imagePath, imageView, BitmapUtil.getImageOptions());
    }

    // 提供监听机制
    private void displayFromContent(String imagePath, ImageView imageView,
                                    ImageLoadingListener mImageLoadingListener) {
        mImageLoader.displayImage("content://" + imagePath, imageView,
                BitmapUtil.getImageOptions(), mImageLoadingListener);
    }

    /**
     * Public, unlike the other helpers, so a caller can load a full URI without a type code.
     */
    public void displayFromUrl(String imageUri, ImageView imageView) {
        mImageLoader.displayImage(imageUri, imageView, BitmapUtil.getImageOptions());
    }

    private void displayFromUrl(String imageUri, ImageView imageView,
                                ImageLoadingListener mImageLoadingListener) {
        mImageLoader.displayImage(imageUri, imageView,
                BitmapUtil.getImageOptions(), mImageLoadingListener);
    }

}
