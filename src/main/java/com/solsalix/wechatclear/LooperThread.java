package com.solsalix.wechatclear;

import android.os.Looper;

/**
 * Prepares and then loops on a Looper of its own.
 */
final class LooperThread extends Thread {
    @Override
    public final void run() {
        Looper.prepare();
        Looper.loop();
    }
}
