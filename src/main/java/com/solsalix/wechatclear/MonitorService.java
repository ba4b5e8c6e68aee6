/*
 * Sticky background service that watches a fixed xlog folder on external storage for created or
 * modified files. It also schedules two repeating service starts: CheckClientUpdateService every
 * 12 hours after a 1-hour delay, and AnalyService every 6 hours after 5 minutes. The
 * FileChangeObserver and MonitorHandler both receive this service. checkDirSize runs SizeCheckTask
 * on a new thread. onDestroy stops the watcher and cancels both alarms using the PendingIntents
 * kept in fields.
 */
package com.solsalix.wechatclear;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;
import android.os.SystemClock;

import java.io.File;

public class MonitorService extends Service {
	
	AppConfig prefs;
	private FileChangeObserver fileObserver;
    MonitorHandler handler;
	boolean checking = false;
	/* 定时启动的升级检查和分析服务 */
	private PendingIntent analysisPendingIntent;
	/**
	 * These are kept so onDestroy can cancel exactly the alarms scheduled in onCreate.
	 */
	private PendingIntent updatePendingIntent;

	void checkDirSize() {
		new Thread(new SizeCheckTask(this)).start();
	}

	// 计算微信目录的大小，目录不可读时返回-1
	long getWechatDirSize() {
		File wechatDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "tencent/MicroMsg");
		long size;
		// Returns -1 when the folder is missing or unreadable, so callers can tell "no data" from
		// a measured size.
		if (wechatDir.exists() && wechatDir.canRead()) {
			size = CacheScanner.calculateSize(wechatDir);
		} else {
			if (DebugLog.enabled)
				DebugLog.log("the MonitorService checkWechatDirSize wechatDir is null or cannot read or not exits...");
			size = -1L;
		}
		return size;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (DebugLog.enabled)
			DebugLog.log("the MonitorService onCreate");

		checking = false;

		String xlogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tencent/MicroMsg/xlog";
		File xlogFile = new File(xlogPath);
		// The folder is created so the observer has a path to watch; mkdir makes only the final
		// segment.
		if (!xlogFile.exists())
			xlogFile.mkdir();

		// Only CREATE and MODIFY events are watched, so deletions are not reported.
		fileObserver = new FileChangeObserver(this, xlogPath, FileObserver.CREATE | FileObserver.MODIFY);
		fileObserver.startWatching();
		handler = new MonitorHandler(this);
		prefs = AppConfig.get(this.getApplicationContext());	

		// 每隔12小时启动一次升级检查
		AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(getApplicationContext(), CheckClientUpdateService.class);
		PendingIntent operation = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// ELAPSED_REALTIME alarms do not wake the device. The first run is 3,600,000 ms (1 h) from
		// now, then every 43,200,000 ms (12 h).
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1 * 60 * 60 * 1000, 12 * 60 * 60 * 1000, operation);
		updatePendingIntent = operation;
		
		// 每隔6小时启动一次分析服务
		Intent analysisIntent = new Intent(getApplicationContext(), AnalyService.class);
		// Both PendingIntents use request code 0, but they target different services, so they stay
		// distinct.
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, analysisIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 5 * 60 * 1000, 6 * 60 * 60 * 1000, pendingIntent);
		analysisPendingIntent = pendingIntent;
	}
	
	@Override
	public void onDestroy() {
		if (DebugLog.enabled)
			DebugLog.log("the MonitorService onDestroy");

		fileObserver.stopWatching();
		AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(updatePendingIntent);
		alarmManager.cancel(analysisPendingIntent);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky: the system restarts the service after it is killed, and onCreate then sets up
		// the watcher and alarms again.
		return START_STICKY;
	}
}
