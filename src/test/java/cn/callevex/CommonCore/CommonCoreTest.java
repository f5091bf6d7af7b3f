/*
 * Tests DownloadApk's version check and update download, its network-type naming, the pull-up
 * activity and the pay-property lookup, all under Robolectric. Each test points the manifest's
 * version-check URL at a LocalServer and answers it with a chosen upgrade type. It then calls dow
 * on a plain activity and drives the main looper with LocalServer.idleUntil until DownloadApk's
 * log line, dialog or toast appears. The served package is the app's own built resource package,
 * so its bytes can be compared with the file saved to external storage.
 */
package cn.callevex.CommonCore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import cn.uc.gamesdk.activity.PullupActivity;

import com.mfdztf.bg.aligames.LocalServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonCoreTest {
    private static final String VERIFY = "/Pages/VersionVerify.aspx";
    private final LocalServer server = new LocalServer();
    private byte[] gameApk;
    private Activity activity;

    /**
     * Runs before each test. The served /game.apk is this app's own package, so it passes the
     * install check below, and Wi-Fi is the starting active network.
     */
    @Before
    public void setUp() throws Exception {
        // this app's own package, as aapt built it
        gameApk = Files.readAllBytes(Paths.get("target/resources.ap_"));
        server.answer("/game.apk", gameApk);
        LocalServer.setMetaData("VERSION_VERIFY_URL", server.url(VERIFY));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        setNetwork(ConnectivityManager.TYPE_WIFI, 0, null);
    }

    /**
     * Installs a connected NetworkInfo of the given type and subtype as the active network; the
     * subtype number and name are what DownloadApk turns into 2G, 3G or 4G.
     */
    private void setNetwork(int type, int subtype, String subtypeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype,
                true, NetworkInfo.State.CONNECTED);
        info.setSubtype(subtype, subtypeName);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
    }

    private DownloadApk check(int upgradeType) throws Exception {
        server.answer(VERIFY, "{\"UpdateUrl\":\"" + server.url("/game.apk") + "\",\"UpgradeType\":" + upgradeType
                + ",\"APIPath\":\"http://api/" + upgradeType + "\"}");
        return checkAnswered("APIPath");
    }

    /**
     * Counts matching log lines before the check and waits for one more. This keeps an earlier
     * step's line with the same text from being taken for this check's answer.
     */
    private DownloadApk checkAnswered(String answerText) throws Exception {
        long before = logsWith(answerText);
        DownloadApk downloadApk = new DownloadApk();
        downloadApk.dow(activity);
        LocalServer.idleUntil(() -> logsWith(answerText) > before);
        return downloadApk;
    }

    /**
     * Counts the log lines under DownloadApk's tag whose message contains the text.
     */
    private static long logsWith(String text) {
        return ShadowLog.getLogsForTag("========= ").stream().filter(log -> log.msg.contains(text)).count();
    }

    /**
     * Dialogs are shown from posted work, so the main looper is idled until one exists.
     */
    private AlertDialog latestAlert() throws Exception {
        LocalServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles the main looper after the click, so the click's posted handling runs before the
     * assertions.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Upgrade type 0 shows no dialog, passes, and exposes the answered APIPath through
     * getNetWorkPercent.
     */
    @Test
    public void versionCheckWithNoUpgradePasses() throws Exception {
        DownloadApk downloadApk = check(0);

        assertTrue(downloadApk.pass());
        assertEquals("http://api/0", downloadApk.getNetWorkPercent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Covers upgrade types 1 and 99 in turn. Type 1 offers the update with a message naming the
     * network, and type 99 finishes the activity when cancelled. External storage is mounted first
     * because the download is saved there as 123.apk.
     */
    @Test
    public void upgradeTypesOfferOrForceTheUpdate() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1 on Wi-Fi: cancel only closes the dialog
        DownloadApk downloadApk = check(1);
        AlertDialog dialog = latestAlert();
        assertFalse(downloadApk.pass());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("WIFI网络"));
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // 1 on a mobile network: the positive button downloads and installs
        ShadowAlertDialog.reset();
        // The reset clears the latest alert, so latestAlert waits for the next check's dialog
        // instead of returning the old one.
        setNetwork(ConnectivityManager.TYPE_MOBILE, 13, "LTE");
        check(1);
        dialog = latestAlert();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("移动网络"));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The install intent starts only after the download completes, so waiting for it also
        // waits for the file.
        LocalServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        File apk = new File(Environment.getExternalStorageDirectory(), "123.apk");
        assertArrayEquals(gameApk, Files.readAllBytes(apk.toPath()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("file://" + apk.getAbsolutePath()), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // a mobile network of a type not listed (5G) is still mobile
        ShadowAlertDialog.reset();
        // Subtype 20 is named NR here; the message must still say mobile network.
        setNetwork(ConnectivityManager.TYPE_MOBILE, 20, "NR");
        check(1);
        assertTrue(shadowOf(latestAlert()).getMessage().toString().contains("移动网络"));

        // 99: cancel finishes the activity
        ShadowAlertDialog.reset();
        check(99);
        click(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    /**
     * Both a non-JSON answer and a stopped server must leave pass false and show no dialog; the
     * log text waited for differs per case.
     */
    @Test
    public void failedVersionCheckDoesNotPass() throws Exception {
        server.answer(VERIFY, "not json");
        assertFalse(checkAnswered("not json").pass());

        // Stopping the server makes the next check fail to connect.
        server.server.stop(0);
        assertFalse(checkAnswered("获取失败").pass());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * A download cut off mid-stream shows the failure toast and closes the progress dialog. A
     * download that is not this app's package shows the check-failed toast and starts no install.
     */
    @Test
    public void failedOrForeignDownloadsAreNotInstalled() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // cut off after its first bytes: the progress dialog closes
        server.server.createContext("/game.apk", exchange -> {
            // Length 0 starts a chunked response; throwing after the bytes leaves it unfinished,
            // so the client's read fails.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(gameApk);
            exchange.getResponseBody().flush();
            throw new IOException("cut off");
        });
        check(1);
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        LocalServer.idleUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // not this app's package: no install
        server.server.removeContext("/game.apk");
        // With the custom context removed, the catch-all handler serves this text as the package.
        server.answer("/game.apk", "not a package");
        ShadowAlertDialog.reset();
        check(1);
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        LocalServer.idleUntil(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The static GetNetworkType is read only after dow has run with the activity. Subtype 17 shows
     * that TD-SCDMA counts as 3G.
     */
    @Test
    public void networkTypeFollowsTheActiveNetwork() throws Exception {
        new DownloadApk().dow(activity);
        assertEquals("WIFI", DownloadApk.GetNetworkType());
        setNetwork(ConnectivityManager.TYPE_MOBILE, 1, "GPRS");
        assertEquals("2G", DownloadApk.GetNetworkType());
        setNetwork(ConnectivityManager.TYPE_MOBILE, 3, "UMTS");
        assertEquals("3G", DownloadApk.GetNetworkType());
        setNetwork(ConnectivityManager.TYPE_MOBILE, 13, "LTE");
        assertEquals("4G", DownloadApk.GetNetworkType());
        setNetwork(ConnectivityManager.TYPE_MOBILE, 17, "TD-SCDMA");
        assertEquals("3G", DownloadApk.GetNetworkType());
    }

    /**
     * A view intent to PullupActivity is forwarded, with its URI and extras, to MainActivity. The
     * data extra is saved under pullup_info in its preferences, and the activity finishes.
     */
    @Test
    public void pullupForwardsToTheLaunchActivity() {
        Intent pullup = new Intent(Intent.ACTION_VIEW, Uri.parse("game://pullup?id=7"))
                .putExtra("data", "pullup data").putExtra("from", "uc");
        PullupActivity pullupActivity = Robolectric.buildActivity(PullupActivity.class, pullup).create().get();

        Intent started = shadowOf(pullupActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.parse("game://pullup?id=7"), started.getData());
        assertEquals("uc", started.getStringExtra("from"));
        assertEquals("pullup data", PullupActivity.getPullupPrefs(pullupActivity).getString("pullup_info", null));
        assertTrue(pullupActivity.isFinishing());
    }

    /**
     * A known id returns its name and price, and an unknown id gives null.
     */
    @Test
    public void feeDataFindsPayProperties() {
        FeeData.PayProperty property = FeeData.getPayProperty("5519624");
        assertEquals("3000钻石", property.Name);
        assertEquals("30", property.Price);
        assertNull(FeeData.getPayProperty("0"));
    }
}
