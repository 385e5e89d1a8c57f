package com.velvifen.android.organization;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.velvifen.android.organization.util.SharedPreferencesUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

public class MyApplication extends Application {

	public static String sLOCAL = "1111111111111111";

	public static String sIsPoint = "h,h,h,h,h,h,h,h,h,h,h,h,h,h";
	/**
	 * 首页的种类的个数为：1
	 * 
	 * 首次登录的种类的个数为：2
	 * 
	 * 日记的种类的个数为：3
	 * 
	 * 推荐社区的种类的个数为：4
	 * 
	 * 个人中心的种类的个数为：5
	 * 
	 */
	public static final int sA = 1;

	public static final int sB = 2;

	public static final int sC = 3;

	public static final int sD = 4;

	public static final int sE = 5;

	public static String sharedImageUrl = "";

	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.init(this);
		SharedPreferences.Editor editor = SharedPreferencesUtil.getWrite(getApplicationContext());
		
		// This is reset to true on every process start, including the app's secondary processes.
		editor.putBoolean("isShow", true);
		editor.commit();

		// Application.onCreate runs in every process of the app. RongIM is initialized only in the
		// main process and in io.rong.push.
		if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) || "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
			RongIM.init(this);
		}
		MobclickAgent.openActivityDurationTrack(false);
		initImageLoader(getApplicationContext());
	}

	/**
	 * 获取当前运行的进程名
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	public static void initImageLoader(Context context) {

		// getLoginUserId and getBundling read preferences through mContext, so they depend on this
		// method having run first.
		mContext = context;

		DisplayImageOptions dis = new DisplayImageOptions.Builder().cacheInMemory().cacheInMemory().build();

		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(dis).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Rereads preferences on every call, so that the account signed in after a logout is the one
	 * returned, and returns null while no id is stored.
	 */
	public static String getLoginUserId() {

		String userId = SharedPreferencesUtil.getRead(mContext).getString("userId", "");
		if(userId.length()>0 && !TextUtils.isEmpty(userId)){
			return 	userId;
		}else{
			return null;
		}


	}

	/**
	 * Rereads preferences on every call and returns null when the value is missing or empty.
	 */
	public static String getBundling() {
		String bundling = SharedPreferencesUtil.getRead(mContext).getString("bundling", "");
		if (bundling.length() > 0 && !TextUtils.isEmpty(bundling))
			return bundling;
		else
			return null;
	}
}
