/*
 * Measures the WeChat directory on whatever thread runs it and reports back through the service's
 * handler. Message 0 is posted when the size exceeds 104,857,600 bytes and more than 86,400,000 ms
 * have passed since the stored notify time. Message 1 is posted after the normal path and after
 * any exception, provided the handler is non-null.
 */
package com.solsalix.wechatclear;

import android.text.format.Formatter;

/**
 * 计算微信目录大小，大于100M时弹出通知
 */
final class SizeCheckTask implements Runnable {
    private MonitorService service;

    SizeCheckTask(MonitorService service) {
        this.service = service;
    }

    public void run() {
        try {
            long fileSize = service.getWechatDirSize();

            if (DebugLog.enabled) {
                DebugLog.log("the wechat dir size is:" + Formatter.formatFileSize(service.getApplicationContext(), fileSize) + fileSize);
            }

            /*
             * 当目录大于设置的阀值且上次弹过框的时间与当前时间超过了1天则再弹框
             */
            if (fileSize > 100 * 1024 * 1024 &&
                    (System.currentTimeMillis() - service.prefs.getNotifyTime()) > 24 * 3600 * 1000) {

                // For example, with 150 MB measured and the last notify 25 hours ago, the
                // notification is posted. The notify time is stored only when a message was
                // actually sent, so without a handler the next run tries again.
                if (service.handler != null) {
                    service.handler.sendEmptyMessage(0); // 弹出通知
                    service.prefs.setNotifyTime(System.currentTimeMillis());
                }

            }

            if (service.handler != null) {
                service.handler.sendEmptyMessage(1); // 检查结束
            }


        } catch (Exception e) {
            // Posting 1 here too keeps a failed check from leaving checking true, which would make
            // FileChangeObserver skip every later event.
            e.printStackTrace();
            if (service.handler != null) {
                service.handler.sendEmptyMessage(1); // 检查结束
            }
        }

    }

}
