/*
 * Keeps one private SharedPreferences file for storing JSON array text under caller-chosen keys
 * and the last sync time. The file name is the application package plus a fixed suffix, and every
 * setter commits right away through one shared editor.
 */
package com.mk.fbcommentphoto.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class AppPreference
{
	private static String  appString = "fbString";
	private  SharedPreferences appSharedPrefs;
	private  Context context;
	private  SharedPreferences.Editor prefsEditor;
	public AppPreference(Context context) {
		this.context = context.getApplicationContext();
		appSharedPrefs = context.getSharedPreferences(getAppPrefsString(appString),Context.MODE_PRIVATE);
		prefsEditor = appSharedPrefs.edit();
	}
	private String getAppPrefsString(String prefsString)
    {
        return context.getPackageName() + "." + prefsString;
    }
	public void setJsonImages(String key,String text) {
		prefsEditor.putString(key, text);
		prefsEditor.commit();
	}
	
	public JSONArray getJsonImages(String key) throws JSONException {
		String jArrays=appSharedPrefs.getString(key, "");
		// A missing key returns the empty default, so callers get null rather than an empty array.
		// Malformed stored text throws JSONException from the JSONArray constructor.
		if(TextUtils.isEmpty(jArrays)){
			return null;
		}else{
			return new JSONArray(jArrays);
		}
	}
	
	public void setLastSynTime(long time) {
		prefsEditor.putLong("synchTime", time);
		prefsEditor.commit();
	}
	
	public long getLastSynTime() {
		return appSharedPrefs.getLong("synchTime",0);
	}

}
