/*
 * Static helpers with no state of their own, used by the services and screens. They post the
 * folder-size notification, read an apk file's version name, log usage events, and read the
 * channel and the installed version code from the given context.
 */
package com.solsalix.wechatclear;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.weixin.lajiqingli.R;

/**
 * 工具方法。logEvent() is a stand-in for the analytics event call: the analytics service is not rebuilt.
 */
public final class AppUtils {

    /** 微信目录过大时弹出通知，点击打开清理界面 */
    public static void showSizeNotification(Context context) {
        Intent intent = new Intent(context, WechatClear.class);
        // The screen is launched from the notification, outside any existing task, so the intent
        // asks for a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = context.getString(R.string.notify_title);
        Notification.Builder builder = new Notification.Builder(context).setTicker(title).setContentTitle(title)
                .setContentText(context.getString(R.string.notify_text)).setSmallIcon(android.R.drawable.stat_sys_warning)
                .setAutoCancel(true).setContentIntent(contentIntent);
        NotificationManager notMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is fixed at 257, a repeat post replaces the shown notification instead of
        // adding another. MonitorServiceTest looks the notification up by this id.
        notMgr.notify(257, builder.build());
    }

    /** apk文件的版本名，读不出时为"" */
    public static CharSequence getApkVersionName(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        // getPackageArchiveInfo returns null for a missing or unparsable file. That case, or a
        // package with no version name, gives "".
        if (info == null || info.versionName == null) {
            return "";
        }
        return info.versionName;
    }

    /**
     * 记录使用事件。统计服务没有重建，这里只把事件写入日志。
     */
    public static void logEvent(Context context, String event) {
        if (DebugLog.enabled) {
            DebugLog.log("event: " + event);
        }
    }

    /** 渠道号，随应用发布的设置 */
    public static String getChannel(Context context) {
        return context.getString(R.string.channel);
    }

    /** 本地安装的版本号 */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // -1 matches what AppConfig.getVersionCode() returns when nothing has been saved.
            return -1;
        }
    }
}
