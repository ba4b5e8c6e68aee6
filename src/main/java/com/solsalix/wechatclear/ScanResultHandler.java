/*
 * Delivers ScanTask's messages to a ScanListener on the thread whose Looper this handler was bound
 * to. A what of 1 carries the group map and four totals, and a what of 2 signals failure. The
 * listener is held weakly, so once it has been collected, both messages are dropped without
 * effect.
 */
package com.solsalix.wechatclear;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class ScanResultHandler extends Handler {
    private WeakReference listenerRef;

    public ScanResultHandler(ScanListener l) {
        this.listenerRef = new WeakReference(l);
    }

    @Override
    public final void handleMessage(Message msg) {
        Bundle b = null;
        ScanListener l = null;
        switch (msg.what) {
            case 1: // scan complete
                l = (ScanListener)this.listenerRef.get();
                if (l != null) {
                    Map groups = (Map) msg.obj;
                    // The keys match those ScanTask puts, and a missing key reads as 0. The csize
                    // total reaches the listener as selectedSize.
                    b = msg.getData();
                    l.onScanComplete(groups, b.getLong("isize"), b.getLong("vsize"),
                            b.getLong("osize"), b.getLong("csize"));
                }

                break;
            case 2: // scan error
                l = (ScanListener)this.listenerRef.get();
                if (l != null) {
                    l.onError();
                }

                break;
            default:
                super.handleMessage(msg);
        }
    }
}
