// Stand-in for the analytics upload service, which would report usage to the maker's analytics
// server; that server is not rebuilt, so the service only stops itself.
package com.solsalix.wechatclear;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AnalyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf();
        return START_NOT_STICKY;
    }
}
