/*
 * Writes debug messages to the Android log under one fixed tag; log() ignores the enabled flag, so
 * callers test it first.
 */
package com.solsalix.wechatclear;

import android.util.Log;

/**
 * 日志输出
 */
public final class DebugLog {

    private static final String TAG = "Wechat Clear";
    public static boolean enabled = true; //是否记录日志

    /**
     * 记日志
     * @param log 日志内容
     */
    public static void log(String log){
        Log.d(TAG, log);
    }
}
