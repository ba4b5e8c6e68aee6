/*
 * Wraps the private "config" preferences file with typed getters and setters for the guide flag,
 * the last saved version code, the update flag, and the times of the last size check and last
 * notification. Each setter commits before it returns, so a value a service writes is already
 * there for a screen that calls get() next.
 */
package com.solsalix.wechatclear;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，保存在应用共用的SharedPreferences中
 */
public final class AppConfig {

    private final SharedPreferences prefs;

    private AppConfig(Context context) {
        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static AppConfig get(Context context) {
        // It uses the application context, so every instance get() creates reads and writes the
        // same file and keeps no activity alive.
        return new AppConfig(context.getApplicationContext());
    }

    /** 是否显示引导页 */
    public boolean isShowGuide() {
        return prefs.getBoolean("show_guide", true);
    }

    public void setShowGuide(boolean showGuide) {
        prefs.edit().putBoolean("show_guide", showGuide).commit();
    }

    /** 保存的版本号，未保存时为-1 */
    public int getVersionCode() {
        return prefs.getInt("version_code", -1);
    }

    public void setVersionCode(int versionCode) {
        prefs.edit().putInt("version_code", versionCode).commit();
    }

    /** 是否有可用的升级 */
    public boolean hasUpdate() {
        return prefs.getBoolean("has_update", false);
    }

    public void setHasUpdate(boolean hasUpdate) {
        prefs.edit().putBoolean("has_update", hasUpdate).commit();
    }

    /** 上次检查微信目录大小的时间 */
    public long getCheckTime() {
        return prefs.getLong("check_time", 0L);
    }

    public void setCheckTime(long time) {
        prefs.edit().putLong("check_time", time).commit();
    }

    /** 上次弹出通知的时间 */
    public long getNotifyTime() {
        return prefs.getLong("notify_time", 0L);
    }

    public void setNotifyTime(long time) {
        prefs.edit().putLong("notify_time", time).commit();
    }
}
