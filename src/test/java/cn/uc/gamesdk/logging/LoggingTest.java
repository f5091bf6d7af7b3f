/*
 * Tests SDK logging. SdkLog writes lines to per-kind log directories, LogUploader and
 * SdkInitLogger send events and errors to the log service through SdkRequest, and the tests also
 * cover the upload switch, retry of failed uploads and the log date format. Uploads run on
 * TaskExecutor, so drainUploads queues a task and waits for it, which acts as a barrier when the
 * executor runs tasks in order. The log service URL is stored in the shell preferences under
 * SdkRequest's key and served by a LocalServer answering code 0.
 */
package cn.uc.gamesdk.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import cn.tornevia.sdk.shell.util.ConfigUtils;
import cn.tornevia.sdk.shell.util.PrefsUtil;
import cn.uc.gamesdk.net.SdkRequest;
import cn.uc.gamesdk.thread.TaskExecutor;

import com.mfdztf.bg.aligames.LocalServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
    private static final String SWITCH_KEY = "shell_log_upload_switch";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Answers /log with code 0, which SdkResponse treats as success.
     */
    private final LocalServer server = new LocalServer().answer("/log", "{\"code\":0}");

    /**
     * Queues a marker task and waits up to 10 s for it to run.
     */
    private static void drainUploads() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static void pointLogServiceAt(String url) {
        PrefsUtil.getPrefs().edit().putString(SdkRequest.SERVER_URL_KEY, url).commit();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Asserts that the directory holds exactly one file and returns it.
     */
    private static File onlyFile(File dir) {
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    /**
     * With external storage mounted, debug and warn lines go under ucgamesdk/0/logs. Each line is
     * a millisecond timestamp followed by backtick-separated class, method, message and sdk_1.0,
     * ended with CRLF. The stat record carrying device ids is written to the app's files directory
     * instead.
     */
    @Test
    public void sdkLogWritesLinesToItsLogFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File logs = new File(Environment.getExternalStorageDirectory(), "ucgamesdk/0/logs");

        SdkLog.debug("Cls", "method", "debug line");
        SdkLog.warn("Cls", "method", "warn line", null);
        SdkLog.stat(7);

        File debug = onlyFile(new File(logs, "debuglog"));
        assertTrue(debug.getName().matches("debug_\\d{10}\\.ucgamesdk\\.log"));
        assertTrue(read(debug).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}`Cls`method`debug line`sdk_1.0\r\n"));
        assertTrue(read(onlyFile(new File(logs, "warnlog"))).contains("`Cls`method`warn line`sdk_1.0"));
        // device ids stay in the app's own storage
        assertFalse(new File(logs, "analog").exists());
        String analysis = read(onlyFile(new File(app.getFilesDir(), "ucgamesdk/0/logs/analog")));
        assertTrue(analysis.contains("status=7") && analysis.contains("prd=ucgamesdk") && analysis.contains("imei="));
    }

    /**
     * An event is sent as service log.collect.sdklog with log_type 64 and its content as a JSON
     * string holding the category and a lost_time of 0. An error is sent with log_type 32.
     */
    @Test
    public void eventsAndErrorsReachTheLogService() throws Exception {
        pointLogServiceAt(server.url("/log"));

        LogUploader.logEvent("game", "level_up");
        String request = server.awaitRequest("level_up");
        // The recorded request is the URI, a newline and the decompressed body, so the JSON starts
        // after the first newline.
        JSONObject body = new JSONObject(request.substring(request.indexOf('\n') + 1));
        assertEquals("log.collect.sdklog", body.getString("service"));
        assertEquals(64, body.getJSONObject("data").getInt("log_type"));
        JSONObject content = new JSONObject(body.getJSONObject("data").getString("log_content"));
        assertEquals("game", content.getString("event_category"));
        assertEquals(0, content.getLong("lost_time"));

        SdkInitLogger.loadPreFail("nofile");
        // The content is a JSON string inside the body, so its quotes appear escaped in the raw
        // request.
        assertTrue(server.awaitRequest("api_load_pre_fail_nofile").contains("\\\"event_category\\\":\\\"sdk_init\\\""));

        SdkLog.error("Cls", "method", "broken", null, 2);
        assertTrue(server.awaitRequest("broken").contains("\"log_type\":32"));
    }

    /**
     * With the stored switch off, neither an event nor an error reaches the server.
     */
    @Test
    public void uploadSwitchOffSendsNothing() throws Exception {
        pointLogServiceAt(server.url("/log"));
        PrefsUtil.getPrefs().edit().putBoolean(SWITCH_KEY, false).commit();
        // the switch is read once, when the app starts
        ReflectionHelpers.setStaticField(LogUploadSwitch.class, "enabled", ConfigUtils.getBoolean(SWITCH_KEY, true));
        try {
            LogUploader.logEvent("game", "switched_off");
            SdkLog.error("Cls", "method", "switched_off_error", null, 2);
            // Queued uploads are drained before checking, so the assertion shows that nothing was
            // sent, not merely that nothing was sent yet.
            drainUploads();
            assertNull(server.requestWith("switched_off"));
        } finally {
            // Restores the static switch so it does not stay off for later tests.
            ReflectionHelpers.setStaticField(LogUploadSwitch.class, "enabled", true);
        }
    }

    /**
     * An upload to a stopped server is kept in stat_64.log under the app's data directory. After
     * init runs with a working server, the kept event is sent and the file is removed.
     */
    @Test
    public void failedUploadIsKeptAndSentAgainByInit() throws Exception {
        LocalServer down = new LocalServer();
        // Stopped at once, so its URL refuses connections.
        down.server.stop(0);
        pointLogServiceAt(down.url("/log"));
        LogUploader.logEvent("game", "offline");
        drainUploads();
        File kept = new File(app.getFilesDir().getParent(), "ucgamesdk/logs/log_shell/stat_64.log");
        assertTrue(read(kept).contains("offline"));

        pointLogServiceAt(server.url("/log"));
        LogUploader.init();
        assertTrue(server.awaitRequest("offline").contains("\"log_type\":64"));
        // The kept file is checked only after queued uploads have finished.
        drainUploads();
        assertFalse(kept.exists());
    }

    /**
     * With no mounted card the error log goes to files/errlog; once a card is mounted, it goes to
     * ucgamesdk/0/logs/errlog on external storage.
     */
    @Test
    public void errorsFallBackToInternalStorageWithoutSdCard() throws Exception {
        SdkLog.error("Cls", "method", "no card", null, 2);
        assertTrue(read(onlyFile(new File(app.getFilesDir(), "errlog"))).contains("`no card`"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SdkLog.error("Cls", "method", "card", null, 2);
        File errlog = new File(Environment.getExternalStorageDirectory(), "ucgamesdk/0/logs/errlog");
        assertTrue(read(onlyFile(errlog)).contains("`card`"));
    }

    /**
     * The fff pattern writes milliseconds as three digits: 7 ms after 03:04:05 becomes
     * 03:04:05.007. The second check shows it also follows a month name.
     */
    @Test
    public void timeFormatWritesMilliseconds() {
        Date date = new Date(new GregorianCalendar(2026, 0, 2, 3, 4, 5).getTimeInMillis() + 7);
        assertEquals("2026-01-02 03:04:05.007", LogDateFormat.format("yyyy-MM-dd kk:mm:ss.fff", date).toString());
        assertEquals("January.007", LogDateFormat.format("MMMM.fff", date).toString());
    }
}
