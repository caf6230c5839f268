/*
 * Keeps per-collage data and a last-notification time in one private SharedPreferences file named
 * by the app_name string. A collage key, which CollageEditingActivity passes as the collage file
 * path, maps to a comma-joined image list, and the same key with "index" or "texture" appended
 * holds an int each. Every write commits synchronously, and the getters return -1 or null when
 * nothing was stored.
 */
package com.km.photo.mixer.autocollageservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.kptrxfm.photo.maker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class CollageStorage {

	public static long getLastNotificationTime(Context context) {
		SharedPreferences collageInfo = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		// -1 means never set; isOlderThanWeek(-1) is then true, since the difference is the whole
		// current time plus one.
		return collageInfo.getLong("lastnotification", -1);
	}

	public static ArrayList<String> loadImageList(Context context, String key) {
		SharedPreferences collageInfo = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		// A null here means no list was ever saved under this key, and the method returns null for
		// callers to check.
		String temp = collageInfo.getString(key, null);
		if (temp != null) {
			// StringTokenizer skips empty tokens, so "" gives an empty list and "a,,b" gives [a,
			// b]; a path that itself contains a comma comes back as two entries.
			StringTokenizer tokenizer = new StringTokenizer(temp, ",");
			ArrayList<String> nameList = new ArrayList<String>();
			while (tokenizer.hasMoreTokens())
				nameList.add(tokenizer.nextToken());
			return nameList;
		}
		return null;
	}

	public static void setLastNotificationTime(Context context, long time) {
		SharedPreferences collageInfo = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = collageInfo.edit();
		mEditor.putLong("lastnotification", time);
		// commit writes synchronously; its boolean result is ignored here.
		mEditor.commit();
	}

	public static void saveIndex(Context context, String key, int index) {
		SharedPreferences collageInfo = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = collageInfo.edit();
		// The suffix is appended directly: key "/x/c.png" stores its index under "/x/c.pngindex".
		mEditor.putInt(key + "index", index);
		mEditor.commit();
	}

	public static void saveImageList(Context context, String key,
			List<String> imageList) {
		SharedPreferences collageInfo = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = collageInfo.edit();
		// An empty list is stored as "", which loads back as an empty list. For example,
		// ["a","b"] is stored as "a,b".
		String temp = imageList.isEmpty() ? "" : imageList.get(0);
		for (int i = 1; i < imageList.size(); i++) {
			temp += ",";
			temp += imageList.get(i);
		}
		mEditor.putString(key, temp);
		mEditor.commit();
	}

	// True when more than six days have passed since the given time
	public static boolean isOlderThanWeek(long lastNotificationTime) {
		long currentTime = System.currentTimeMillis();
		long timeDiff = currentTime - lastNotificationTime;
		// The limit is 518,400,000 ms, which fits in an int, so the product does not overflow; a
		// time in the future gives a negative difference and false.
		if (timeDiff > 6 * 24 * 60 * 60 * 1000) {
			return true;
		} else {
			return false;
		}
	}

	public static int getIndex(Context context, String key) {
		SharedPreferences collageInfo = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		return collageInfo.getInt(key + "index", -1);
	}

	public static void saveTexture(Context context, String key, int texture) {
		SharedPreferences collageInfo = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = collageInfo.edit();
		mEditor.putInt(key + "texture", texture);
		mEditor.commit();
	}

	public static int getTexture(Context context, String key) {
		SharedPreferences collageInfo = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		// Returns -1 when no texture was saved for this key, as getIndex does for the index.
		return collageInfo.getInt(key + "texture", -1);
	}
}
