/*
 * Shows a list of pictures full screen in a dialog, one per page of a swipeable pager, and saves
 * the page in view as a JPEG on external storage. getInstance hands out one shared object keyed by
 * numeric flags. The constructor builds the dialog, pager and save button once. Show then supplies
 * the list and start index, clears kept bitmaps and refreshes the pages. The adapter builds each
 * page on demand and starts an asynchronous load through LoadLocalImageUtil; each finished load
 * puts its bitmap into tmpBitmaps under the page index, and the save button reads from there using
 * the page the pager last reported.
 */
package com.norribex.meterboxprobes.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.meterboxprobes.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class DataView_showImage {
    private CustomDialog mDialog;
    /**
     * Only one instance is held at a time; getInstance replaces it whenever it sees a new flag.
     */
    private static DataView_showImage mdataimage;
    private ViewPagerFixed mViewPager;
    private ImageView save_imv;
    private TextView save_tv;


    private Context context;
    private int imge_index;
    private List<ListImage_object> mimagedata;

    //获取下载的Dialog大图片

    private Map<Integer, Bitmap> tmpBitmaps;
    private MyPagerAdapter myviewAdapter;

    /**
     * sum is the size of the shown list and is the denominator of the page counter. position is
     * the page last reported by onPageSelected and picks which kept bitmap the save button writes.
     */
    private int sum = 0, position = 0;

    /**
     * Flags seen so far, shared by all instances. result is scratch state for getInstance and is
     * reset to false before each return.
     */
    private static List<Long> flags = new ArrayList<Long>();
    private static boolean result = false;

    /**
     * Private, so objects come only from getInstance. All views are built here, so Show only has
     * to feed data.
     */
    private DataView_showImage(Context mcontext) {
        this.context = mcontext;
        intiview();
    }

    /**
     * 删除对应的flags
     *
     * @param flag
     */
    public void removeFlag(int flag) {
        // Removes the first match. getInstance never adds a duplicate, so one call clears the
        // flag; the held instance itself is kept.
        for (int j = 0; j < flags.size(); j++) {
            // The Long is unboxed and the int widened, so this is a numeric comparison, not a
            // reference one.
            if (flags.get(j) == (flag)) {
                flags.remove(j);
                break;
            }
        }
    }

    /**
     * Returns the shared instance, creating a new one whenever the flag is unseen. Example:
     * getInstance(5) on an empty list adds 5 and builds an instance. A second getInstance(5) finds
     * 5 and, since the instance exists, returns it. getInstance(7) then adds 7 and builds a new
     * one, so a later getInstance(5) returns the instance built for 7.
     */
    public static synchronized DataView_showImage getInstance(long flag, Context context) {
        for (int i = 0; i < flags.size(); i++) {
            // Unboxed numeric comparison against the primitive long, as in removeFlag.
            if (flags.get(i) == flag) {
                result = true;
                break;
            }
        }
        if (!result) {
            flags.add(flag);
        }
        // A fresh instance is also built when none exists yet, which covers the very first call.
        if (null == mdataimage || !result) {
            mdataimage = new DataView_showImage(context);
        }
        // Reset so the next call starts from not found; the method is synchronized because result
        // and flags are static.
        result = false;
        return mdataimage;
    }

    /**
     * Inflates dialog_layout, inserts the pager into its RelativeLayout, and wires the page
     * listener and the save button. This must run before Show, which the constructor ensures.
     */
    private void intiview() {
        tmpBitmaps = new HashMap<>();
        mDialog = new CustomDialog(context);
        final View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_layout, null, true);
        RelativeLayout layout = (RelativeLayout) view
                .findViewById(R.id.id_dialog_layout);
        save_imv = (ImageView) view.findViewById(R.id.id_dialog_save);
        save_tv = (TextView) view.findViewById(R.id.id_dialog_tv);
        mViewPager = new ViewPagerFixed(context);
        // The pager fills the layout it is added to.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mViewPager.setLayoutParams(params);
        layout.addView(mViewPager);

        myviewAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(myviewAdapter);
        mDialog.setContentView(view);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                Log.e("dialog图片位置为：", arg0 + "");
                // Recorded for the save button. Show does not set it, so it changes only when the
                // pager reports a selection.
                position = arg0;
                // Example: arg0 2 with sum 5 shows 3/5.
                save_tv.setText((arg0 + 1) + "/" + sum);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        save_imv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The file name is the current time in milliseconds, under cem/babyfish/savaImage
                // on external storage. Parent folders are created and any same-named file is
                // replaced. A page whose picture has not loaded yet has nothing to save.
                if (tmpBitmaps.get(position) == null)
                    return;
                String path = Environment.getExternalStorageDirectory().toString();
                long name = System.currentTimeMillis();
                String pathname = path + "/cem/babyfish/savaImage/" + name + ".jpg";
                File file = new File(pathname);
                // Creates missing parent folders so the stream below can open the file.
                if (!file.getParentFile().exists())
                    file.getParentFile().mkdirs();
                if (file.exists())
                    file.delete();
                // A failure here is only logged. Opening the stream below then either creates the
                // file itself or throws into the catch that removes it.
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The toast shows this folder, not the file name.
                String filepath = file.getParentFile().getPath();
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // Encodes as JPEG at quality 100, the highest the encoder accepts.
                    tmpBitmaps.get(position).compress(
                            Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    Toast.makeText(context, "保存在：" + filepath + "中",
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // nothing was written: the empty file goes, and is not put in the gallery
                    file.delete();
                    Toast.makeText(context, R.string.share_save_fail, Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    // Registers the saved file with the media provider under the title leyu_ plus
                    // the same millisecond value; a missing file is only logged.
                    MediaStore.Images.Media.insertImage(context
                                    .getContentResolver(), pathname,
                            "leyu_" + name, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Asks the media scanner to index the file at pathname so galleries list it.
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .parse("file://" + pathname)));

            }

        });


    }


    /**
     * Builds one page per list entry. Each page's view is itself the key object returned by
     * instantiateItem; isViewFromObject checks it by identity and destroyItem removes it.
     */
    class MyPagerAdapter extends PagerAdapter {
        class View_Item {
            View view;
            PhotoView PhotoView;
            ProgressBar spinner;
        }


        @Override
        public int getCount() {
            // Zero pages until Show has supplied a list.
            if (mimagedata != null) {
                return mimagedata.size();
            } else
                return 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // position here is the page index argument, not the outer selected-page field; it keys
            // the bitmap stored by downImage.
            View_Item item = curview(container.getContext(), position);
            downImage(mimagedata.get(position), item, position);
            container.addView(item.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return item.view;
        }

        private View_Item curview(Context context, int position) {
            View_Item item = new View_Item();
            RelativeLayout layout = new RelativeLayout(context);
            PhotoView image = new PhotoView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Tapping the picture stops its pending load for this view and closes the dialog.
            image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View arg0, float arg1, float arg2) {
                    LoadLocalImageUtil.getInstance().CancelDownload((PhotoView) arg0);
                    if (mDialog.isShowing())
                        mDialog.dismiss();
                }
            });
            ProgressBar spinner = new ProgressBar(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);// center
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            spinner.setLayoutParams(lp);
            // Hidden until the loader reports that loading started.
            spinner.setVisibility(View.GONE);
            layout.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.addView(spinner);
            item.view = layout;
            item.PhotoView = image;
            item.spinner = spinner;
            return item;
        }

        /**
         * Loads one entry's big picture into the page's PhotoView. The loader callbacks drive the
         * spinner: shown on start, hidden on failure, completion or cancel.
         */
        private void downImage(final ListImage_object mlistimage_object, final View_Item item, final int position) {
            PhotoView view = item.PhotoView;
            final ProgressBar spinner = item.spinner;
            // URL, SD file, assets and content sources go through LoadLocalImageUtil, which adds
            // the matching scheme.
            switch (mlistimage_object.getBigImageType()) {
                case ImageType.URL:
                case ImageType.SDFile:
                case ImageType.Assets:
                case ImageType.Content:
                    LoadLocalImageUtil.getInstance().displayImage(
                            mlistimage_object.getBigImageType(), mlistimage_object
                                    .getBigimagePath(), view,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String arg0, View arg1) {
                                    spinner.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String paramString,
                                                            View paramView,
                                                            FailReason paramFailReason) {
                                    spinner.setVisibility(View.GONE);
                                    switch (paramFailReason.getType()) {
                                        default:
                                            break;
                                    }
                                }

                                @Override
                                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                                    //加载完成随后存入图片
                                    if (arg2 != null && tmpBitmaps.get(position) == null) {
                                        // Keeps the first bitmap per page. A page rebuilt after
                                        // being swiped away does not replace it until Show clears
                                        // the map.
                                        tmpBitmaps.put(position, arg2);
                                    }
                                    spinner.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingCancelled(String arg0, View arg1) {
                                    spinner.setVisibility(View.GONE);
                                }
                            });
                    break;
                // Drawable and Bitmap types, and any other value, load nothing. The page stays
                // blank with the spinner hidden, and it has nothing to save.
                case ImageType.Drawable:
                    break;
                case ImageType.Bitmap:
                    break;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // always rebuild pages when the data set changes
            return POSITION_NONE;
        }
    }

    /**
     * Shows mimage starting at index position. The context must be an Activity, since it is cast
     * to one to check isFinishing; the dialog opens only if it is not already showing and the
     * activity is not finishing.
     */
    public void Show(List<ListImage_object> mimage, int position) {
        this.mimagedata = mimage;
        // the pictures kept belong to the previous list's pages
        tmpBitmaps.clear();
        this.imge_index = position;
        mViewPager.setCurrentItem(imge_index);
        if (!mDialog.isShowing() && !((Activity) context).isFinishing())
            mDialog.show();
        sum = mimage.size();
        // Example: position 0 in a list of 4 shows 1/4.
        save_tv.setText((position + 1) + "/" + mimage.size());
        // Drops and rebuilds the existing pages, so the loads that refill the map cleared above
        // run again.
        myviewAdapter.notifyDataSetChanged();
    }

}
