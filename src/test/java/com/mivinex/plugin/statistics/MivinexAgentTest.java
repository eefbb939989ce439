/*
 * Robolectric tests of MivinexAgent's reports against a local server. setUp starts the server,
 * marks external storage as mounted and sets the default report policy to 0 before each test.
 * waitForRecord waits on one endpoint for a record whose field, read as a string, equals a given
 * value. The tests check each call's endpoint and fields, crash reports after onError, reports
 * sent without the phone-state permission or the channel entry, tolerant parsing of online
 * settings, session splitting by the server's timeout with launcher image prefetch, the update
 * check, and caching while the server is down.
 */
package com.mivinex.plugin.statistics;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.mivinex.lab.app_accelerator.Host;
import com.mivinex.plugin.statistics.common.Config;
import com.mivinex.plugin.statistics.objects.UpdateInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MivinexAgentTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = RuntimeEnvironment.getApplication();
        Host.ownTaskInFront();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MivinexAgent.setDefaultReportPolicy(app, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * String.valueOf lets numbers be matched, so 0 becomes "0". optString gives "" for a missing
     * key, so a record without the key never matches a non-empty value. Later matches overwrite
     * earlier ones in the one-slot array the lambda writes to, so the last matching record in the
     * list is returned.
     */
    private JSONObject waitForRecord(String endpoint, String key, Object value) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        Host.waitFor(10000, () -> {
            for (JSONObject record : server.records(endpoint)) {
                if (String.valueOf(value).equals(record.optString(key))) found[0] = record;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void eachCallReachesItsEndpointWithTheValuesGiven() throws Exception {
        MivinexAgent.onCreate(app);
        // The init record sent by onCreate is picked out by CT equal to 0, and it must carry the
        // app's package name.
        assertEquals(app.getPackageName(), waitForRecord("init", "CT", 0).getString("PKG"));

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled before onResume, which matters for the location listener
        // that the end of this test drives.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MivinexAgent.onResume(app);
        // The 50 ms sleep gives the session some span. onPause then sends it to oprdetail under
        // the application class's name, with a 32-character SID.
        Thread.sleep(50);
        MivinexAgent.onPause(app);
        JSONObject session = waitForRecord("oprdetail", "OPOI", app.getClass().getCanonicalName());
        assertTrue(session.getLong("DRT") >= 0);
        assertTrue(session.getString("SID").length() == 32);

        MivinexAgent.onEvent(app, "click");
        assertEquals(1, waitForRecord("event", "EID", "click").getInt("ACC"));
        MivinexAgent.onEvent(app, "share", "weibo");
        waitForRecord("event", "LBL", "weibo");
        MivinexAgent.onEventDuration(app, "page", 1000, 250);
        // The two numbers given, 1000 and 250, add up to a SET of 1250.
        assertEquals(1250, waitForRecord("oprdetail", "OPOI", "page").getLong("SET"));
        MivinexAgent.onFlowAdd(app, "visit", "home", "top");
        assertEquals("top", waitForRecord("pv_uv", "LABEL1", "home").getString("LABEL2"));
        MivinexAgent.onPaySetp(app, "gold", "u1", 2, "f1", MivinexAgent.PAY_CID_ALI, 5);
        assertEquals(2, waitForRecord("paystep", "PNAME", "gold").getInt("STEP"));
        MivinexAgent.uploadError(app, "oops");
        waitForRecord("error", "EIF", "oops");
        MivinexAgent.postLocationData(app, 39900000, 116400000);
        // postLocationData's arguments come back unchanged: 39900000 as LAT and 116400000 as LNG.
        assertEquals(116400000, waitForRecord("location", "LAT", 39900000).getInt("LNG"));

        // the automatic location listener that onResume started
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(31.2);
        location.setLongitude(121.5);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(location);
        // The simulated fix at 31.2 and 121.5 degrees is scaled by one million, to 31200000 and
        // 121500000, before it is sent.
        assertEquals(121500000, waitForRecord("location", "LAT", 31200000).getInt("LNG"));
    }

    /**
     * A no-op default handler is set first, then onError is called, and a thread that throws must
     * lead to an error record on the server. The previous handler is restored in finally, even
     * when the wait fails.
     */
    private void crashAfterOnError() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        try {
            MivinexAgent.onError(app);
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crashing.start();
            crashing.join();
            Host.waitFor(10000, () -> !server.records("error").isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void anUncaughtExceptionAfterOnErrorSendsItsStackTrace() throws Exception {
        crashAfterOnError();
        // EIF holds the stack trace text, which includes the exception class and its message.
        assertTrue(server.records("error").get(0).getString("EIF").contains("IllegalStateException: boom"));
    }

    @Test
    public void withoutThePhonePermissionAndTheChannelEntryTheReportsStillGoOut() throws Exception {
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The permission entry is blanked in the requested list and phone-state access is denied;
        // removing MIVINEX_CHANNEL_ID also drops the channel meta-data.
        own.requestedPermissions[Arrays.asList(own.requestedPermissions).indexOf(Manifest.permission.READ_PHONE_STATE)] = "";
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        own.applicationInfo.metaData.remove("MIVINEX_CHANNEL_ID");

        MivinexAgent.onCreate(app);
        JSONObject init = waitForRecord("init", "CT", 0);
        assertEquals(app.getPackageName(), init.getString("PKG"));
        // Without that meta-data the channel id reported is "2000".
        assertEquals("2000", init.getString("CID"));
        crashAfterOnError();
        assertTrue(server.records("error").get(0).getString("EIF").contains("IllegalStateException: boom"));
    }

    @Test
    public void settingsThatAreNoNumbersStopNeitherTheStartNorLaterSettings() throws Exception {
        // Neither the version "v7" nor "often" for session_millis_time is a number, yet the color
        // must still be stored and onCreate must still report.
        Host.write(server, "config.json", "{\"CVER\":\"v7\",\"DATA\":{\"color\":\"blue\",\"session_millis_time\":\"often\"}}".getBytes("UTF-8"));
        MivinexAgent.updateOnlineConfig(app);
        Host.waitFor(10000, () -> "blue".equals(MivinexAgent.getConfigParams(app, "color")));
        MivinexAgent.onCreate(app);
        waitForRecord("init", "CT", 0);

        Host.write(server, "config.json", "{\"CVER\":\"8\",\"DATA\":{\"color\":\"red\"}}".getBytes("UTF-8"));
        MivinexAgent.updateOnlineConfig(app);
        Host.waitFor(10000, () -> "red".equals(MivinexAgent.getConfigParams(app, "color")));
        // After a later valid update, version 8 is saved as config_ver_no, so the earlier bad
        // values did not block later settings.
        assertEquals("8", MivinexAgent.getSharedPreferences(app).getString("config_ver_no", null));
    }

    /**
     * One resume and pause pair, with 20 ms before and after the pause; each call adds one
     * oprdetail record.
     */
    private void session() throws Exception {
        MivinexAgent.onResume(app);
        Thread.sleep(20);
        MivinexAgent.onPause(app);
        Thread.sleep(20);
    }

    @Test
    public void onlineSettingsAreStoredAndTheLauncherImagesPrefetched() throws Exception {
        Host.write(server, "fg.png", new byte[]{1, 2, 3});
        Host.write(server, "bg.png", new byte[]{4, 5});
        // session_millis_time of 1 sets the session timeout, and the two launcher URLs name images
        // that the server serves from fg.png and bg.png.
        Host.write(server, "config.json", ("{\"CVER\":\"7\",\"DATA\":{\"color\":\"blue\",\"session_millis_time\":\"1\","
                + "\"launcher_fg_url\":\"http://downloads.example/fg.png\",\"launcher_bg_url\":\"http://downloads.example/bg.png\","
                + "\"launcher_start_time\":\"0\"}}").getBytes("UTF-8"));
        MivinexAgent.onCreate(app);
        // within the default session timeout a resume keeps the session
        session();
        session();
        MivinexAgent.updateOnlineConfig(app);
        // The launcher background path is used here as the sign that the settings were applied and
        // the image was fetched.
        Host.waitFor(10000, () -> MivinexAgent.getLauncherBg(app) != null);
        // the server's timeout of 1 ms starts a new session on the next resume
        session();
        // The first two sessions share one SID. The third gets a new one, because the 20 ms gap
        // after the second pause exceeds the 1 ms timeout now in force.
        Host.waitFor(10000, () -> server.records("oprdetail").size() == 3);
        List<JSONObject> sessions = server.records("oprdetail");
        assertEquals(sessions.get(0).getString("SID"), sessions.get(1).getString("SID"));
        assertNotEquals(sessions.get(1).getString("SID"), sessions.get(2).getString("SID"));
        assertEquals("blue", MivinexAgent.getConfigParams(app, "color"));
        assertEquals("7", MivinexAgent.getSharedPreferences(app).getString("config_ver_no", null));
        // Each prefetched file must hold exactly the bytes the server served.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(MivinexAgent.getLauncherFg(app)).toPath()));
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(new File(MivinexAgent.getLauncherBg(app)).toPath()));
    }

    @Test
    public void theUpdateCheckAnswersTheReleaseTheServerHolds() throws Exception {
        // With no update.json on the server, checkUpdate answers -1 and checkUpdateInfo gives
        // null.
        assertEquals(-1, MivinexAgent.checkUpdate(app));
        assertNull(MivinexAgent.checkUpdateInfo(app));

        Host.write(server, "update.json", ("{\"SVN\":\"2.0\",\"UUL\":\"http://downloads.example/new.apk\",\"FSZ\":2048,"
                + "\"UPTM\":\"2026-12-01\",\"IFU\":1,\"UPD\":\"fixes\"}").getBytes("UTF-8"));
        // Once a release is published, checkUpdate answers 1, and each JSON field fills the
        // matching UpdateInfo field; IFU of 1 becomes true.
        assertEquals(1, MivinexAgent.checkUpdate(app));
        UpdateInfo info = MivinexAgent.checkUpdateInfo(app);
        assertEquals("2.0", info.svn);
        assertEquals("http://downloads.example/new.apk", info.uul);
        assertEquals(2048, info.fsz);
        assertEquals("2026-12-01", info.uptm);
        assertTrue(info.ifu);
        assertEquals("fixes", info.upd);
    }

    @Test
    public void withTheServerDownRecordsAreKeptInTheCache() throws Exception {
        // The server is stopped first, so the record cannot be sent; the flowadd cache file must
        // then appear and hold it with LABEL1 set to home.
        server.stop();
        MivinexAgent.onFlowAdd(app, "visit", "home", "");
        File cache = new File(Config.cacheDir + app.getPackageName() + "/flowadd");
        Host.waitFor(10000, cache::exists);
        Host.waitFor(10000, () -> new String(Files.readAllBytes(cache.toPath()), "UTF-8").contains("\"LABEL1\":\"home\""));
    }
}
