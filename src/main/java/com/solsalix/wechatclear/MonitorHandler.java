/*
 * Processes on its looper the messages posted by SizeCheckTask. What 0 shows the size
 * notification. What 1 clears the service's checking flag and stamps the current time as the check
 * time. Once the service has been collected, both cases do nothing.
 */
package com.solsalix.wechatclear;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 监控服务的消息处理：
 * 0 弹出通知，1 大小检查结束后记录检查时间
 */
final class MonitorHandler extends Handler {
    /**
     * 持有服务的弱引用
     */
    private WeakReference serviceRef;

    public MonitorHandler(MonitorService service) {
        // The weak reference keeps queued messages from holding the service alive.
        serviceRef = new WeakReference(service);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                MonitorService service = (MonitorService) serviceRef.get();
                if (service != null) {
                    AppUtils.showSizeNotification(service.getApplicationContext());
                }
                break;
            }
            case 1: {
                MonitorService service = (MonitorService) serviceRef.get();
                if (service != null) {
                    service.checking = false;
                    // Because the stamp is taken when the check ends, FileChangeObserver's
                    // 30-minute wait counts from the end of this check.
                    service.prefs.setCheckTime(System.currentTimeMillis());
                }
                break;
            }
            default:
                super.handleMessage(msg);
        }
    }
}
