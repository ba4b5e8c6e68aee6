/*
 * Robolectric tests of MonitorService: its size check of the MicroMsg tree, the notification it
 * posts when the tree is large, and the repeating alarms it keeps while it runs. Each size test
 * grows a log file after the service is created, then waits for the check time the service
 * records.
 */
package com.solsalix.wechatclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppConfig prefs = AppConfig.get(app);
    private NotificationManager notifications;
    private File xlog;

    @Before
    public void setUp() {
        xlog = new File(TestSupport.microMsg(), "xlog");
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * setLength gives the file the wanted size without writing each byte, so a 101 MB file is
     * quick to create.
     */
    private void writeLog(long length) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(new File(xlog, "log.xlog"), "rw")) {
            f.setLength(length);
        }
    }

    @Test
    public void aFolderOver100MbPostsTheNotificationAtMostOnceIn30Minutes() throws Exception {
        Robolectric.buildService(MonitorService.class).create();
        // 101 MB is above the 100 MB limit in the test name, so the notification is posted and its
        // time is recorded.
        writeLog(101L * 1024 * 1024);
        TestSupport.waitUntil(() -> prefs.getCheckTime() > 0);
        long checked = prefs.getCheckTime();
        assertTrue(prefs.getNotifyTime() > 0);
        Notification notification = shadowOf(notifications).getNotification(257);
        assertNotNull(notification);

        // The notification opens the cleaning screen, and opening that screen cancels the
        // notification.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WechatClear.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(WechatClear.class, open).setup();
        assertNull(shadowOf(notifications).getNotification(257));

        // The notify time is cleared and the file grown to 102 MB, yet half a second later the
        // check time is unchanged and nothing is posted. The check does not run again that soon.
        prefs.setNotifyTime(0);
        writeLog(102L * 1024 * 1024);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(checked, prefs.getCheckTime());
        assertNull(shadowOf(notifications).getNotification(257));
    }

    /**
     * A 1 KB folder still records a check time, but it leaves the notify time at 0 and posts
     * nothing.
     */
    @Test
    public void aSmallFolderPostsNothing() throws Exception {
        Robolectric.buildService(MonitorService.class).create();
        writeLog(1024);
        TestSupport.waitUntil(() -> prefs.getCheckTime() > 0);
        assertEquals(0, prefs.getNotifyTime());
        assertNull(shadowOf(notifications).getNotification(257));
    }

    /**
     * Update checks repeat every 12 hours (43,200,000 ms) and AnalyService every 6 hours
     * (21,600,000 ms). Destroying the service cancels both alarms.
     */
    @Test
    public void theUpdateAndAnalyticsAlarmsLiveAsLongAsTheService() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ServiceController<MonitorService> service = Robolectric.buildService(MonitorService.class).create();
        Map<String, Long> intervals = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            intervals.put(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName(), alarm.getIntervalMs());
        }
        assertEquals(Map.of(CheckClientUpdateService.class.getName(), 12 * 3600 * 1000L,
                AnalyService.class.getName(), 6 * 3600 * 1000L), intervals);
        service.destroy();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
