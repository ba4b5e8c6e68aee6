/*
 * Loads the first stored update record off the main thread and may offer it in the fragment's
 * update dialog. onPreExecute hides the clear button and shows the loading text. doInBackground
 * builds an ApkInfo from the first cupdate row, or returns null when the table is empty.
 * onPostExecute runs on the main thread and shows the dialog if the network is available; offline,
 * it shows it only if the fragment accepts the downloaded APK for that version.
 */
package com.solsalix.wechatclear;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;

import com.solsalix.wechatclear.analysis.ApkInfo;
import com.solsalix.wechatclear.analysis.DatabaseHelper;
import com.solsalix.wechatclear.analysis.NetworkUtils;

final class LoadUpdateTask extends AsyncTask {
	
	private WechatClearFragment host;
	
	LoadUpdateTask(WechatClearFragment host) {
		this.host = host;
	}

	@Override
	protected final void onPreExecute() {
		host.clearButton.setVisibility(View.GONE);
		host.loadingText.setVisibility(View.VISIBLE);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		ApkInfo apkInfo = null;
		
		// 首先读取本地的数据库内容
		SQLiteDatabase db = DatabaseHelper.openReadable(host.context);
		
		// The query takes all columns with no ordering, so "first" means the first row the query
		// returns.
		Cursor cursor = db.query("cupdate", null, null, null, null, null, null);
		if (cursor!=null && cursor.getCount()>0){
			cursor.moveToFirst();
	        long id = cursor.getLong(cursor.getColumnIndex("_id"));
	        String title = cursor.getString(cursor.getColumnIndex("title"));
	        String summary = cursor.getString(cursor.getColumnIndex("summary"));
	        String version = cursor.getString(cursor.getColumnIndex("version"));
	        String channel = cursor.getString(cursor.getColumnIndex("channel"));
	        String path = cursor.getString(cursor.getColumnIndex("path"));
	        String updateDetail = cursor.getString(cursor.getColumnIndex("desc"));
	        String downloadUrl = cursor.getString(cursor.getColumnIndex("url"));
			
	        apkInfo = new ApkInfo();
			apkInfo.setId(id);
			apkInfo.setContent(summary); 
			apkInfo.setDescriptiondisplay(updateDetail);
			apkInfo.setTitle(title);
			apkInfo.setDownloadurl(downloadUrl);
			apkInfo.setVersion(version);
			apkInfo.setPath(path);
			apkInfo.setChannel(channel);
		}
		
		// The cursor is closed whether or not a row was read.
		if (cursor != null)
			cursor.close();
		
		return apkInfo;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// If the fragment lost its activity while the query ran, nothing is shown.
		if (host.getActivity() == null)
			return;
		
		ApkInfo apkInfo = (ApkInfo)result;
		if (apkInfo != null) {
			if (NetworkUtils.isAvailable(host.context)) {
				host.showUpdateDialog(apkInfo);
			} else {
				// Offline, the dialog appears only when isDownloadedApkValid accepts the stored
				// record for its version.
				String localVer = apkInfo.getVersion();
				if (host.isDownloadedApkValid(apkInfo, localVer)) {
					host.showUpdateDialog(apkInfo);
				}
			}
		} 
	}
}
