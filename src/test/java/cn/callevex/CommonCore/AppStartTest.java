/*
 * Starts the real application and its manifest launch activity under Robolectric. The manifest's
 * version-check URL points at a local server that answers with upgrade type 0. The test then
 * checks the request the app sent and waits for the app's log line saying there is no update.
 */
package cn.callevex.CommonCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.mfdztf.bg.aligames.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void appStartsFromItsManifestAndChecksTheVersion() throws Exception {
        LocalServer server = new LocalServer().answer("/Pages/VersionVerify.aspx",
                "{\"UpdateUrl\":\"\",\"UpgradeType\":0,\"APIPath\":\"api\"}");
        // Set before the launch activity is built, so the app reads the local URL when it checks
        // its version.
        LocalServer.setMetaData("VERSION_VERIFY_URL", server.url("/Pages/VersionVerify.aspx"));
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup();

        // The recorded request is the URI, a newline and then the empty body, which is why the
        // expected string ends in a newline.
        assertEquals("/Pages/VersionVerify.aspx?ver=1.0&channel=80010\n",
                server.awaitRequest("VersionVerify"));
        LocalServer.idleUntil(() -> ShadowLog.getLogsForTag("========= ").stream().anyMatch(log -> log.msg.equals("不更新")));
    }
}
