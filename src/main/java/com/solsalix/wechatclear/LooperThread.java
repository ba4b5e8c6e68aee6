package com.solsalix.wechatclear;

import android.os.Looper;

/**
 * Prepares and then loops on a Looper of its own. The CrashHandler argument is not stored.
 */
final class LooperThread extends Thread {
    /**
     * 构造函数
     * 
     */
    LooperThread(CrashHandler crashHandler) {
    	
    }
    
    @Override
    public final void run() {
        Looper.prepare();
        Looper.loop();
    }
}
