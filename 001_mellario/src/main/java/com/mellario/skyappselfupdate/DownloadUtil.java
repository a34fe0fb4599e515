/*
 * Stores and reads one download file path in a private preferences file.
 */
package com.mellario.skyappselfupdate;

import android.content.Context;
import android.content.SharedPreferences;

public class DownloadUtil {

	private static final String DOWNLOAD_PREFERENCES = "download.preferences";
	private static final String DOWNLOAD_FILE_PATH = "download_file_path";
	
	
	public static String getDownloadFilePath(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(DOWNLOAD_PREFERENCES, Context.MODE_PRIVATE);
		// Returns an empty string when no path has been stored.
		return sp.getString(DOWNLOAD_FILE_PATH,"");
	}
	
	public static void setDownloadFilePath(Context context,String filePath)
	{
		SharedPreferences sp = context.getSharedPreferences(DOWNLOAD_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(DOWNLOAD_FILE_PATH, filePath);
		// commit writes synchronously, so a getDownloadFilePath call made right after sees the new
		// path.
		editor.commit();
	}
}
