/*
 * Reacts to file system events on a watched path and may start a size check on the owning
 * MonitorService. Only create and modify events count. Events are ignored while the service's
 * checking flag is set, and a check starts only once more than 30 minutes have passed since the
 * stored check time. MonitorHandler later clears the flag and stores the new check time.
 */
package com.solsalix.wechatclear;

import android.os.FileObserver;

/**
 * 监听微信目录的创建和修改事件，按检查间隔触发目录大小检查
 */
final class FileChangeObserver extends FileObserver {

    private MonitorService service;

    public FileChangeObserver(MonitorService service, String path, int mask) {
        super(path, mask);
        this.service = service;
    }

    public void onEvent(final int event, String path) {
        // The event code is compared with == against single constants, so an event value carrying
        // any other bits is dropped here.
        if (event != FileObserver.CREATE && event != FileObserver.MODIFY) {
            return;
        }

        if (DebugLog.enabled) {
            DebugLog.log("FileObserver path:" + path);
        }

        if (service.checking) {
            if (DebugLog.enabled) {
                DebugLog.log("the other thread is now checking so reutrn...");
            }

            return;
        }

        /**
         * 查看上次检查到现在是否超过了检查间隔
         */
        if ((System.currentTimeMillis() - service.prefs.getCheckTime()) > 30 * 60 * 1000 /*30 min*/) {
            if (DebugLog.enabled) {
                DebugLog.log("the check time is arrived,now to check...");
            }
            // For example, with a check time 20 minutes ago the else branch runs and no check
            // starts; at 31 minutes this branch sets the flag and starts one.
            service.checking = true;//先修改检查状态再启动检查
            service.checkDirSize();
        } else {
            if (DebugLog.enabled) {
                DebugLog.log("the check time is not arrived,so do not to check size...");
            }

            // The flag is already false at this point, because a true flag returned earlier.
            service.checking = false;
        }

    }
}
