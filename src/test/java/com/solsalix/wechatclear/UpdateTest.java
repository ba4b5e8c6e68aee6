/*
 * Robolectric tests of the update flow. CheckClientUpdateService is run against a local HTTP
 * server on the update url's port, and the update prompt is checked when the main screen opens.
 * DownloadClientService is tested saving, recording and opening the apk, and posting its error
 * notification. AsyncTasks go to a paused executor, so each test decides when the screen's
 * background work runs.
 */
package com.solsalix.wechatclear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.solsalix.wechatclear.analysis.DatabaseHelper;
import com.sun.net.httpserver.HttpServer;
import com.weixin.lajiqingli.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds AsyncTask work until runAll() is called, which makes the point where the prompt's data
     * is loaded explicit.
     */
    private final PausedExecutorService worker = new PausedExecutorService();
    private HttpServer server;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(worker);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Serves one fixed body with status 200 at the given path. Port 0 lets the system pick a free
     * port, which is read back from server.getAddress().
     */
    private void serve(int port, String path, byte[] body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /**
     * Binds to the port and path of the app's update_url, so the service's real request reaches
     * this server. The JSON carries id 2, version 1.1 and the given versionCode.
     */
    private void serveUpdate(int versionCode) throws Exception {
        Uri url = Uri.parse(app.getString(R.string.update_url));
        serve(url.getPort(), url.getPath(), ("{\"id\":2,\"title\":\"新版本\",\"summary\":\"s\",\"version\":\"1.1\",\"versionCode\":"
                + versionCode + ",\"desc\":\"更快\",\"url\":\"http://127.0.0.1/new.apk\"}").getBytes("UTF-8"));
    }

    /**
     * Creates and starts the service, then waits until it stops itself, as
     * CheckClientUpdateService does when its worker thread ends.
     */
    private Service run(Class<? extends Service> type, Intent intent) throws Exception {
        ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        TestSupport.waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        return service.get();
    }

    private SQLiteDatabase db() {
        return DatabaseHelper.openWritable(app);
    }

    /**
     * Seeds row 2 as the stored update, with this build's channel and the given apk path, and sets
     * the update flag. A null path means nothing has been downloaded.
     */
    private void storeUpdate(String path) {
        db().execSQL("INSERT INTO cupdate (_id, title, summary, version, channel, path, \"desc\", url)"
                + " VALUES (2, '新版本', 's', '1.0', ?, ?, '更快', 'http://127.0.0.1/new.apk')", new Object[] { AppUtils.getChannel(app), path });
        AppConfig.get(app).setHasUpdate(true);
    }

    /**
     * Opens the main screen, runs its queued AsyncTasks, then idles the main looper so any
     * resulting dialog is shown. Returns null when no dialog was shown.
     */
    private ConfirmDialog openMainScreen() throws Exception {
        Robolectric.buildActivity(WechatClear.class).setup();
        worker.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return (ConfirmDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(ConfirmDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Row 1 is an older record and row 2 matches the served id. The check deletes row 1, keeps row
     * 2's path b.apk and channel y, and fills in the served title, version, desc and url.
     */
    @Test
    public void checkStoresANewerVersionKeepingItsDownloadAndDroppingOthers() throws Exception {
        db().execSQL("INSERT INTO cupdate (_id, path, channel) VALUES (1, 'a.apk', 'x'), (2, 'b.apk', 'y')");
        serveUpdate(2);
        run(CheckClientUpdateService.class, new Intent());
        Cursor row = db().rawQuery("SELECT _id, title, version, \"desc\", url, path, channel FROM cupdate", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(2, row.getLong(0));
        assertEquals("新版本", row.getString(1));
        assertEquals("1.1", row.getString(2));
        assertEquals("更快", row.getString(3));
        assertEquals("http://127.0.0.1/new.apk", row.getString(4));
        assertEquals("b.apk", row.getString(5));
        assertEquals("y", row.getString(6));
        assertTrue(AppConfig.get(app).hasUpdate());
    }

    /**
     * A served versionCode equal to the installed one is not newer, so no row is written and the
     * flag stays false.
     */
    @Test
    public void checkStoresNothingForAVersionThatIsNotNewer() throws Exception {
        serveUpdate(AppUtils.getVersionCode(app));
        run(CheckClientUpdateService.class, new Intent());
        assertEquals(0, db().rawQuery("SELECT * FROM cupdate", null).getCount());
        assertFalse(AppConfig.get(app).hasUpdate());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures text for real, so line counts hold
    public void thePromptOffersADownloadThatStartsTheDownloadService() throws Exception {
        storeUpdate(null);
        ConfirmDialog dialog = openMainScreen();
        assertEquals("新版本", text(dialog, R.id.title));
        assertEquals("更快", text(dialog, R.id.msg));
        assertEquals(app.getString(R.string.cancel), text(dialog, R.id.btn_cancel));
        assertEquals(app.getString(R.string.confirm_download), text(dialog, R.id.btn_ok));
        for (int id : new int[] { R.id.title, R.id.msg, R.id.btn_cancel, R.id.btn_ok }) {
            assertEquals(1, ((TextView) dialog.findViewById(id)).getLineCount());
        }

        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // Index 1 is used because the main screen starts MonitorService first.
        Intent download = shadowOf(app).getAllStartedServices().get(1);
        assertEquals(DownloadClientService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://127.0.0.1/new.apk", download.getStringExtra("durl"));
        assertEquals(2L, download.getLongExtra("id", -1));
    }

    @Test
    public void thePromptOffersToInstallADownloadedApkOfThisChannelAndVersion() throws Exception {
        // A real package from the build output is copied to the storage root and recorded as
        // already downloaded. With the network turned off, the prompt still appears, and its
        // button installs instead of downloading.
        File apk = new File(Environment.getExternalStorageDirectory(), "wechatclear.apk");
        Files.copy(Paths.get("target/wechatclear.ap_"), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        storeUpdate(apk.getPath());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ConfirmDialog dialog = openMainScreen();
        assertEquals(app.getString(R.string.install), text(dialog, R.id.btn_ok));

        dialog.findViewById(R.id.btn_ok).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("file://" + apk.getPath()), install.getData());
        assertEquals(APK_TYPE, install.getType());
    }

    @Test
    public void offlineWithoutADownloadedApkThereIsNoPrompt() throws Exception {
        // With no downloaded apk and no network, opening the main screen shows no prompt at all.
        storeUpdate(null);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(openMainScreen());
    }

    @Test
    public void downloadStoresTheApkRecordsItAndOpensTheInstaller() throws Exception {
        // The served file is the app's own built package. It must arrive byte for byte at
        // wechatclear.apk on the storage root, with its path and this build's channel written to
        // row 2, and the installer opened on it.
        byte[] body = Files.readAllBytes(Paths.get("target/wechatclear.ap_"));
        serve(0, "/new.apk", body);
        storeUpdate(null);
        Intent intent = new Intent(app, DownloadClientService.class)
                .putExtra("durl", "http://127.0.0.1:" + server.getAddress().getPort() + "/new.apk").putExtra("id", 2L);
        run(DownloadClientService.class, intent);

        File apk = new File(Environment.getExternalStorageDirectory(), "wechatclear.apk");
        assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
        Cursor row = db().rawQuery("SELECT path, channel FROM cupdate WHERE _id = 2", null);
        row.moveToFirst();
        assertEquals(apk.getPath(), row.getString(0));
        assertEquals(AppUtils.getChannel(app), row.getString(1));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("file://" + apk.getPath()), install.getData());
        assertEquals(APK_TYPE, install.getType());
    }

    @Test
    public void aFailedDownloadPostsTheErrorNotificationAndNoUrlStopsTheService() throws Exception {
        // This test serves nothing on port 1, so the download fails and notification 4103 carries
        // the download_error text.
        run(DownloadClientService.class, new Intent().putExtra("durl", "http://127.0.0.1:1/new.apk").putExtra("id", 2L));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification error = shadowOf(notifications).getNotification(4103);
        assertEquals(app.getString(R.string.download_error), error.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Without a durl extra, the service stops without opening the installer.
        run(DownloadClientService.class, new Intent());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A file that is not this app's package is neither recorded nor installed.
        serve(0, "/new.apk", new byte[10000]);
        storeUpdate(null);
        // Clearing the earlier 4103 notification means the one found below comes from this run.
        notifications.cancelAll();
        run(DownloadClientService.class, new Intent()
                .putExtra("durl", "http://127.0.0.1:" + server.getAddress().getPort() + "/new.apk").putExtra("id", 2L));
        assertNotNull(shadowOf(notifications).getNotification(4103));
        assertNull(shadowOf(app).getNextStartedActivity());
        Cursor row = db().rawQuery("SELECT path FROM cupdate WHERE _id = 2", null);
        row.moveToFirst();
        assertNull(row.getString(0));
    }
}
