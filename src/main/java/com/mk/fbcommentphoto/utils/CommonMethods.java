/*
 * Static helpers for time constants, progress indicators and connectivity checks, plus a check on
 * whether the stored sync time is stale. checkSession reads the last sync time from AppPreference
 * and compares it with the current clock in whole days.
 */
package com.mk.fbcommentphoto.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class CommonMethods {
	public static final int HOUR_CALCULATE = 1000 * 60 * 60;
	public static final int DAY_CALCULATE = 1000 * 60 * 60 * 24;
	public static final int MIN_CALCULATE = 1000 * 60;
	public static final String GET_CATEGORY="GET_CATEGORY";
	public static final String GET_IMAGES="GET_IMAGES";

	public static class Config {
		public static final boolean DEVELOPER_MODE = false;
	}

	public static long getEpochMilliSeconds() {
		return Calendar.getInstance().getTimeInMillis();
	}

	public static ProgressHUD displayPrograssBar(Activity activity,ProgressHUD mProgressHUD) {
		
		// A new HUD is created only when none exists or the given one is hidden. Either way show()
		// is called and the same instance is returned for the caller to keep.
		if(mProgressHUD==null || !(mProgressHUD.isShowing()))
		{
			mProgressHUD=ProgressHUD.show(activity,"Connecting" , true, true);
		}
		mProgressHUD.show();
		return mProgressHUD;
	}
	
	public static Boolean checkSession(AppPreference appPreference) {
		Date startDate = new Date(appPreference.getLastSynTime());
		Date endDate  = new Date(getEpochMilliSeconds());
		// Integer division truncates, so 2 days 23 hours gives 2 and the check returns false. If
		// no sync was ever saved, the start is epoch 0 and the check returns true.
		int time = (int) ((endDate.getTime() - startDate.getTime()) / DAY_CALCULATE);
		Log.e("time", "time "+ time);
		if(time>2) {
			return true;
		} 
		return false;
	}
	
	public static Boolean checkInternets(Context context)
	{
		if (!NetworkUtil.chkConnectionStatus(context)){
			return false;
		}
		return true;
	}
	
	public static ProgressDialog  getDisplayPrograss(Context ctx, String title, Boolean setCancel) {
		final ProgressDialog progressBar = new ProgressDialog(ctx);
		progressBar.setCancelable(true);
		progressBar.setMessage(title);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setCancelable(setCancel);
		// A cancelable dialog comes back unshown, and the caller must show it.
		if(!setCancel)
		{
			progressBar.show();
		}
		return progressBar;
	}
}
