/*
 * Robolectric tests of the guide and the main screen. They cover the two-page guide and its start
 * button, and skipping the guide once the main screen has opened. They also cover what opening the
 * main screen stores and starts, and the uncaught-exception handler that writes a crash log,
 * prunes old logs and kills the process.
 */
package com.solsalix.wechatclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.weixin.lajiqingli.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void guideShowsTwoPagesAndItsStartButtonOpensTheMainScreen() {
        IntroductoryActivity guide = Robolectric.buildActivity(IntroductoryActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.wecher_image);
        // Before any swipe only the first page is attached, and it has no start button.
        assertEquals(1, pager.getChildCount());
        assertNull(pager.findViewById(R.id.btn_start));

        long t = SystemClock.uptimeMillis();
        // A leftward drag from x 300 to x 20 within 20 ms moves the pager to the second page,
        // which holds the start button.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, 100, 0));

        View start = pager.findViewById(R.id.btn_start);
        assertNotNull(start);
        // After the swipe only the second page is attached.
        assertEquals(1, pager.getChildCount());
        start.performClick();
        assertEquals(WechatClear.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Start opens the main screen with the alpha_enter transition and finishes the guide.
        assertEquals(R.anim.alpha_enter, shadowOf(guide).getPendingTransitionEnterAnimationResourceId());
        assertTrue(guide.isFinishing());
    }

    /**
     * After the main screen has opened once, a guide started later forwards straight to it and
     * finishes.
     */
    @Test
    public void onceTheMainScreenHasOpenedTheGuideIsSkipped() {
        Robolectric.buildActivity(WechatClear.class).setup();
        IntroductoryActivity guide = Robolectric.buildActivity(IntroductoryActivity.class).setup().get();
        assertEquals(WechatClear.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void mainScreenHostsTheFragmentStoresTheVersionAndStartsTheMonitor() {
        WechatClear activity = Robolectric.buildActivity(WechatClear.class).setup().get();
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("clear");
        assertTrue(fragment instanceof WechatClearFragment);
        assertSame(activity.findViewById(R.id.rl_content), fragment.getView().getParent());
        assertEquals(AppUtils.getVersionCode(app), AppConfig.get(app).getVersionCode());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MonitorService.class.getName(), service.getComponent().getClassName());
    }

    /**
     * A saved version one below the installed one is treated as an upgrade: the current code is
     * saved and the stale update flag is cleared.
     */
    @Test
    public void aNewerInstalledVersionIsStoredAndClearsTheUpdateFlag() {
        AppConfig config = AppConfig.get(app);
        config.setVersionCode(AppUtils.getVersionCode(app) - 1);
        config.setHasUpdate(true);
        Robolectric.buildActivity(WechatClear.class).setup();
        assertEquals(AppUtils.getVersionCode(app), config.getVersionCode());
        assertFalse(config.hasUpdate());
    }

    @Test
    public void anUncaughtExceptionIsLoggedAndOldLogsRemoved() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Crash logs live in a wechatclear folder at the storage root, two levels above
        // tencent/MicroMsg.
        File dir = new File(TestSupport.microMsg().getParentFile().getParentFile(), "wechatclear");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        // One log is dated six days ago and one four days ago. The handler deletes the first and
        // keeps the second, so logs age out somewhere between four and six days.
        File old = TestSupport.file(dir, format.format(new Date(System.currentTimeMillis() - 6 * 86400000L)) + ".log", 1);
        File recent = TestSupport.file(dir, format.format(new Date(System.currentTimeMillis() - 4 * 86400000L)) + ".log", 1);
        try {
            Robolectric.buildActivity(WechatClear.class).setup();
            // The handler the main screen installs is invoked directly. The previous default
            // handler is restored afterwards so later tests get the normal one.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertFalse(old.exists());
        assertTrue(recent.exists());
        // Leaving out the kept four-day log leaves only the log written for this crash. It is
        // named by its timestamp and holds the version code and the exception.
        File[] logs = dir.listFiles((d, name) -> !name.equals(recent.getName()));
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.log"));
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(log.contains("versionCode=1"));
        assertTrue(log.contains("java.lang.IllegalStateException: boom"));
        // The handler ends by killing its own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
