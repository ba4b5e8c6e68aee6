/*
 * Downloads an APK from the "durl" extra and hands it to the installer. onStartCommand posts
 * requests to a ServiceHandler built on the looper of a HandlerThread started in onCreate.
 * downloadApk does blocking network and file I/O and publishes its progress on notification 4103.
 * On success it checks the package name, stores the path and channel in the cupdate row with the
 * given id, and opens the installer. showDownloadNotification must run before downloadApk, because
 * the progress updates use the notificationManager and the builder or remoteViews it sets up.
 */
package com.solsalix.wechatclear;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.solsalix.wechatclear.analysis.DatabaseHelper;
import com.weixin.lajiqingli.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadClientService extends Service {
	/**
	 * Set lazily by the show notification methods; downloadApk and cancelDownloadNotification use
	 * it without a null check.
	 */
	NotificationManager notificationManager;
	Notification notification;
	/**
	 * The builder drives the progress notification from API 14 and the error notification on every
	 * level; notification and remoteViews serve the pre-14 progress path.
	 */
	Notification.Builder builder;
	RemoteViews remoteViews;  
	Context context;
	ServiceHandler handler = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null; // 目前用不到
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (DebugLog.enabled)
			DebugLog.log("DownloadClientService onCreate");
		
		context = this.getApplicationContext();
		// Requests are queued to this thread's looper, so onStartCommand returns at once while
		// downloads run in order.
		HandlerThread handlerThread = new HandlerThread("DownloadClientService");
		handlerThread.start();
		Looper looper = handlerThread.getLooper(); // 获得子线程的Looper
		handler = new ServiceHandler(this, looper); // 创建Handler
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (DebugLog.enabled)
			DebugLog.log("DownloadClientService has destory");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent.getStringExtra("durl");
		// The row id travels in arg1 as an int, so the handler gets only its low 32 bits; -1 is
		// used when the extra is absent.
		long id = intent.getLongExtra("id",-1);
		// With a missing or empty URL, message 4099 is posted instead of a download request.
		if(url == null || url.length() <= 0) {
			// 没有下载地址，无需继续
			handler.sendEmptyMessage(4099);
		} else {
			if (DebugLog.enabled)
				DebugLog.log("DownloadClientService url:" + url);
			
			// This local manager shadows the field, so the field stays unset here; notification
			// 258 is cleared before the request is queued.
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(258);
			
			Message message = new Message();
			message.what = 4097;
			message.obj = url;
			message.arg1 = (int)id;
			handler.sendMessage(message);
		}
		// The system does not restart the service to redeliver this request if the process is
		// killed.
		return Service.START_NOT_STICKY;
	}
	
	/**
	 * Returns true only if the whole stream was copied to wechatclear.apk and the saved file's
	 * package name is this app's. The file goes to the external storage root when it is mounted,
	 * and otherwise to the private files directory opened world-readable so the installer can read
	 * it. Every exception is logged and yields false. After success, the cupdate row with this id
	 * gets the path and channel, and the installer activity starts.
	 */
	final boolean downloadApk(long id,String url) {
		boolean result = false;
		boolean isSdCard = false;
		try {
			URL mURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
			// getContentLength gives -1 when the server sends no length.
			int fileSize = -1 ;
			if(url != null) {  
				fileSize = conn.getContentLength(); // 文件长度
			}  
			// 开启文件写入流，判断是否有SD卡，有就写到SD卡根目录，没有就写到data下面
			File file = null;
			FileOutputStream fos = null;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File root = Environment.getExternalStorageDirectory();
				file = new File(root, "wechatclear.apk");
				fos =  new FileOutputStream(file);
				isSdCard = true;
			} else {
				fos = openFileOutput("wechatclear.apk", MODE_WORLD_READABLE);
				isSdCard = false;
			}
			
			// 读取的字节数
			int bytesRead = 0;
			// 读写之前的进度
			int oldprogress = -1;
			// changeProgress adds up the percentage points gained since the last notification
			// update, which throttles notify calls.
			int changeProgress = 0;
			// 读取缓存
			byte[] buffer = new byte[3 * 1024]; // 单次读取的大小为3K
			
			int downFileSize = 0 ;
			// The first read happens before the loop so the downloaded count starts at its byte
			// count; each later read is added after the previous chunk is written.
			bytesRead = bis.read(buffer);
			// 已下载的大小从第一次读取的字节数开始计算
			downFileSize = bytesRead;
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			while (bytesRead != -1) {
				bos.write(buffer, 0, bytesRead); // 写数据操作
				bytesRead = bis.read(buffer);
				downFileSize = downFileSize + bytesRead;
				// 计算的下载进度
				int progress = (int) (downFileSize * 100L / fileSize);
				
				if (DebugLog.enabled)
					DebugLog.log("downFileSize:" + downFileSize + ",fileSize:" + fileSize + ",progress:" + progress);
				
				// abs keeps the shown value non-negative when fileSize is -1 and the quotient
				// turns negative.
				int showProgress = Math.abs(progress);
				if (oldprogress < showProgress) {
					changeProgress = changeProgress + (showProgress - oldprogress);
					// Update only after more than 5 points have built up, or below 3% or above
					// 95%. For example, after an update at 10%, steps to 11 through 15 add up to 5
					// and are skipped, and 16% makes the total 6 and refreshes the notification.
					if (changeProgress > 5 || showProgress > 95 ||showProgress < 3) {
						// API 14 and up update the builder's progress bar; older levels update the
						// custom RemoteViews and re-post the same notification.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							builder.setContentText(showProgress + "%");
							builder.setProgress(100, showProgress, false);
							notificationManager.notify(4103, builder.build()); // 设置进度条
						} else {
							remoteViews.setTextViewText(R.id.bar_per, showProgress + "%");
							remoteViews.setProgressBar(R.id.bar_pg_download, 100, showProgress, false); // 设置进度条
							
							notificationManager.notify(4103, notification);
						}
						
						changeProgress = 0;
					}
				}
				oldprogress = showProgress;
			}
			
			// The flush must come first because fos is closed before bos; otherwise buffered bytes
			// would never reach the file.
			bos.flush();
			bis.close();
			fos.close();
			bos.close();
			conn.disconnect();
			result = true;
		} catch (MalformedURLException e) {
			if (DebugLog.enabled)
				DebugLog.log("DownloadClientService MalformedURLException e:" + e.getMessage());
			
			e.printStackTrace();
		} catch (IOException e) {
			if (DebugLog.enabled)
				DebugLog.log("DownloadClientService IOException e:" + e.getMessage());
			
			e.printStackTrace();
		} catch (Exception e) {
			if (DebugLog.enabled)
				DebugLog.log("DownloadClientService Exception e:" + e.getMessage());
			
			e.printStackTrace();
		}
		
		if (result) {
			String path = null;
			// Rebuilds the same path that the file was written to above.
			if (isSdCard) {
				path = Environment.getExternalStorageDirectory() + "/wechatclear.apk"; 
			} else {
				path = getFilesDir().getAbsolutePath() + "/wechatclear.apk";
			}
			// 不是本应用的安装包（文件被替换）不记录也不安装
			if (!isOwnApk(context, path)) {
				return false;
			}
			
			// 下载成功后，存储数据到SQLite
			String channel = AppUtils.getChannel(context);
			// Only the row whose _id matches is updated; LoadUpdateTask later reads this path
			// back.
			SQLiteDatabase db = DatabaseHelper.openWritable(context);//以读写方式打开数据库   
			ContentValues cv = new ContentValues();  
			cv.put("path", path);  
			cv.put("channel", channel);
			db.update("cupdate", cv, "_id=?", new String[]{String.valueOf(id)});
			
			// 完成后开始安装
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A file URI with the package-archive MIME type opens the system installer, and
			// NEW_TASK is required when starting an activity from a Service.
			intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);	
		}
		
		return result;
	} 

	// 安装包是否为本应用的包：同包名的安装包只能以本应用的签名覆盖安装
	static boolean isOwnApk(Context context, String path) {
		// getPackageArchiveInfo returns null for a missing or unparsable file, which counts as not
		// ours.
		PackageInfo apk = context.getPackageManager().getPackageArchiveInfo(path, 0);
		return apk != null && context.getPackageName().equals(apk.packageName);
	}

	// 显示下载开始时的通知
	void showDownloadNotification() {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		String appName = getResources().getString(R.string.app_name);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (builder == null) {
				builder = new Notification.Builder(context);
			}
			builder.setTicker(getResources().getString(R.string.download_ing));
			builder.setContentTitle(appName);
			builder.setSmallIcon(android.R.drawable.stat_sys_download);
			builder.setContentText("0%");
			builder.setAutoCancel(false);
			// An indeterminate bar is shown until the first percentage arrives.
			builder.setProgress(0, 0, true);
			notificationManager.notify(4103, builder.build());
		} else {
			// Below API 14, this is an ongoing, non-clearable notification whose body is the
			// custom notify_dclient_bar layout.
			notification = new Notification(android.R.drawable.stat_sys_download,
					getResources().getString(R.string.download_ing), 0L);
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			if (remoteViews == null) {
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_dclient_bar);
			}
			remoteViews.setTextViewText(R.id.bar_title, appName);
			remoteViews.setProgressBar(R.id.bar_pg_download, 0, 0, false);
			remoteViews.setTextViewText(R.id.bar_per, "0%");
			notification.contentView = remoteViews;
			// A placeholder content intent is supplied because older platforms reject a
			// notification that has none.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, null, 0);
			notification.contentIntent = contentIntent;
			notificationManager.notify(4103, notification);
		}
	}

	void cancelDownloadNotification() {
		// showDownloadNotification or showDownloadErrorNotification must already have set
		// notificationManager.
		notificationManager.cancel(4103);
	}

	// 显示下载失败的通知
	void showDownloadErrorNotification() {
		if (builder == null) {
			builder = new Notification.Builder(context);
		}
		builder.setTicker(getResources().getString(R.string.download_error));
		builder.setContentTitle(getResources().getString(R.string.app_name));
		builder.setContentText(getResources().getString(R.string.download_error));
		builder.setSmallIcon(android.R.drawable.stat_sys_download);
		// Unlike the progress notification, this one can be dismissed by tapping it.
		builder.setAutoCancel(true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, null, 0);
			builder.setContentIntent(contentIntent);
		}
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// It uses the same id 4103 as the progress notification, so the error replaces it in
		// place.
		notificationManager.notify(4103, builder.build());
	}

}
