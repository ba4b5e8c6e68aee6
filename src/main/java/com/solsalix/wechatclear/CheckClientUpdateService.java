/*
 * Started service that asks the update server for its latest release. When that release's
 * versionCode is above the installed one, it stores the release as the only row in cupdate and
 * raises AppConfig's update flag. The request runs on a new thread for each start. The service
 * stops itself when that thread ends, whether the network was down, the version was not newer or
 * the check failed.
 */
package com.solsalix.wechatclear;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.solsalix.wechatclear.analysis.DatabaseHelper;
import com.solsalix.wechatclear.analysis.NetworkUtils;
import com.weixin.lajiqingli.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 升级检查服务：向升级服务器查询最新版本，比本地新时存入cupdate表并设置有升级标志
 */
public class CheckClientUpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final Context context = getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (NetworkUtils.isAvailable(context)) {
					checkUpdate(context);
				}
				stopSelf();
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void checkUpdate(Context context) {
		try {
			JSONObject json = new JSONObject(fetch(context.getString(R.string.update_url)));
			// Equal or lower versions return here, before the table or the flag is touched.
			if (json.getInt("versionCode") <= AppUtils.getVersionCode(context)) {
				return;
			}

			long id = json.getLong("id");
			SQLiteDatabase db = DatabaseHelper.openWritable(context);
			// 保留同一版本记录已下载的路径和渠道，删除其他记录
			db.execSQL("DELETE FROM cupdate WHERE _id <> ?", new Object[] { id });
			// INSERT OR IGNORE keeps any existing row for this id, so its path and channel survive
			// the UPDATE below. For example, rows 1 and 2 with server id 2 leave only row 2,
			// keeping its old path and gaining the new title.
			db.execSQL("INSERT OR IGNORE INTO cupdate (_id) VALUES (?)", new Object[] { id });
			db.execSQL("UPDATE cupdate SET title = ?, summary = ?, version = ?, \"desc\" = ?, url = ? WHERE _id = ?",
					new Object[] { json.optString("title"), json.optString("summary"), json.optString("version"),
							json.optString("desc"), json.optString("url"), id });

			AppConfig.get(context).setHasUpdate(true);
		} catch (Exception e) {
			if (DebugLog.enabled)
				DebugLog.log("CheckClientUpdateService Exception e:" + e.getMessage());
		}
	}

	private static String fetch(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
