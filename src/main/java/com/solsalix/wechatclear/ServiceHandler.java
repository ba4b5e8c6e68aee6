/*
 * Runs a download service's work as a chain of three messages on the looper passed in. 4097 shows
 * the download notification and forwards obj and arg1 as 4098. 4098 downloads when the URL is
 * non-empty and updates the notification by result. 4099 stops the service and quits this
 * handler's looper.
 */
package com.solsalix.wechatclear;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ServiceHandler extends Handler {
    private DownloadClientService service;

    public ServiceHandler(DownloadClientService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        Message m = null;
        switch (msg.what) {
            case 4097: // 新Intent到来
                if(DebugLog.enabled) {
                    DebugLog.log("DownloadClientService EVENT_NEW_INTENT");
                }
                this.service.showDownloadNotification();
                m = new Message();
                m.what = 4098;
                m.obj = msg.obj;
                m.arg1 = msg.arg1;
                this.service.handler.sendMessage(m);
                break;
            case 4098: // 下载文件
                if(DebugLog.enabled) {
                    DebugLog.log("DownloadClientService EVENT_DOWNLOAD");
                }
                String fileUrl = (String) msg.obj;
                // A null or empty URL skips both the download and its result notification, but
                // 4099 is still queued so the service gets stopped.
                if (fileUrl != null && fileUrl.length() > 0) {
                    boolean result = this.service.downloadApk(msg.arg1, fileUrl);
                    if (!result) { // 下载失败
                        this.service.showDownloadErrorNotification();
                    } else { // 下载成功
                        this.service.cancelDownloadNotification();
                    }
                }
                this.service.handler.sendEmptyMessage(4099);
                break;
            case 4099: // 退出
                if(DebugLog.enabled) {
                    DebugLog.log("DownloadClientService EVENT_QUIT");
                }
                this.service.stopSelf();
                // Quitting after stopSelf ends this looper's processing; messages sent to this
                // handler afterwards are not handled.
                this.getLooper().quit();
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
