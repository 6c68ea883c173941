/*
 * Application subclass built on LitePalApplication that runs once when the process starts. It
 * keeps a static reference to itself for code that has no Context, applies a stored language on
 * releases before Android N, then configures the shared ImageLoader and initializes
 * MeterBoxPorConfig. Both static fields are set only in onCreate, so getContext and mImageLoader
 * give null until it has run.
 */
package com.norribex.meterboxprobes;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.norribex.meterboxprobes.config.MeterBoxPorConfig;
import com.norribex.meterboxprobes.rightfragment.Store;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tjy.Tools.log;

import java.util.Locale;

import org.litepal.LitePalApplication;

public class ProbesApplication extends LitePalApplication {

	private static Context mContext;

	public static ImageLoader mImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// From Android N onward the stored language is not applied here; only older releases get
		// their resource configuration rewritten.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            changeAppLanguage();
        }
		init();
	}

	/**
	 * 应用程序更改语言
	 * 
	 * */
	private void changeAppLanguage() {
		log.e("=======更换语言======");
		String lang = Store.getLanguageLocal(this);
		// A null or empty stored value keeps the system locale; any other value, even one
		// getLocale does not list, replaces the locale in the resource configuration.
		if (lang != null && !"".equals(lang)) {
			// 本地语言设置
			Locale myLocale = getLocale(lang);
			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			conf.setLocale(myLocale);
			res.updateConfiguration(conf, dm);
		}
	}

	/**
	 * 获取对应语言
	 */
	private Locale getLocale(String lang) {

		// Only "zh_rCN" maps to simplified Chinese; "en" and every other string fall back to
		// English.
		if (lang.equals("zh_rCN")) {
			return Locale.SIMPLIFIED_CHINESE;
		} else if (lang.equals("en")) {
			return Locale.ENGLISH;
		} else {
			return Locale.ENGLISH;
		}
	}

	private void init() {
		initImageLoader(getApplicationContext());
		MeterBoxPorConfig.getInstance().Init(this);
	}

	public static Context getContext() {
		return mContext;
	}

	/** 初始化ImageLoader图片缓存 */
	public void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize((int) Runtime.getRuntime().maxMemory() / 4)
				// 将保存的时候的URI名称用MD5加密
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				// 缓存的最大字节数
				.diskCacheSize(100 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(
						new BaseImageDownloader(mContext, 5 * 1000, 5 * 1000)).writeDebugLogs();

		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config.build());
	}
	

}
