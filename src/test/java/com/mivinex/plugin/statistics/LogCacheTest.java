/*
 * Robolectric tests of the statistics cache under Config.cacheDir. Records go into per-kind files
 * named event, detail and paystep inside a folder for the package. They reach the local server
 * only when the MivinexService period fires or on MivinexAgent.onDestroy, and each file is removed
 * once its content is sent. A cache file whose JSON cannot be parsed is deleted on onDestroy.
 * setUp marks external storage as mounted before any record is cached, and tearDown stops the
 * server.
 */
package com.mivinex.plugin.statistics;

import android.app.Application;
import android.os.Environment;

import com.mivinex.lab.app_accelerator.Host;
import com.mivinex.plugin.statistics.common.Config;
import com.mivinex.plugin.statistics.service.MivinexService;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogCacheTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Host.ownTaskInFront();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void recordsWaitInTheCacheUntilThePeriodAndOnDestroy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File events = new File(Config.cacheDir + app.getPackageName() + "/event");
        File details = new File(Config.cacheDir + app.getPackageName() + "/detail");
        File payments = new File(Config.cacheDir + app.getPackageName() + "/paystep");
        MivinexAgent.onResume(app);
        MivinexAgent.onEvent(app, "click");
        Host.waitFor(10000, events::exists);
        // Right after the event is cached, the server has none, so caching a record does not
        // upload it at once.
        assertTrue(server.records("event").isEmpty());

        // the service's period broadcast uploads the cache
        Config.sendIntervalMs = 200;
        ServiceController<MivinexService> service = Robolectric.buildService(MivinexService.class).create();
        Host.waitFor(10000, () -> server.records("event").size() == 1);
        assertEquals("click", server.records("event").get(0).getString("EID"));
        // The event file disappears only after its content was sent.
        Host.waitFor(10000, () -> !events.exists());

        // The service is destroyed first, so the next two records are left for onDestroy to
        // upload.
        service.destroy();
        MivinexAgent.onEventDuration(app, "page", 1000, 250);
        MivinexAgent.onPaySetp(app, "gold", "u1", 2, "f1", MivinexAgent.PAY_CID_ALI, 5);
        Host.waitFor(10000, () -> details.exists() && payments.exists());
        MivinexAgent.onDestroy(app);
        Host.waitFor(10000, () -> !details.exists() && !payments.exists());
        // The duration record is sent from the detail file to the oprdetail endpoint, and the
        // payment step goes to paystep.
        assertEquals("page", server.records("oprdetail").get(0).getString("OPOI"));
        assertEquals("gold", server.records("paystep").get(0).getString("PNAME"));
    }

    @Test
    public void aCacheFileThatIsNoJsonIsDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Host.write is used here only to get a file that holds JSON cut off after its first key;
        // the file is then moved into the event cache slot.
        File events = Host.write(server, "event", "[{\"EID\":".getBytes("UTF-8"));
        File cached = new File(Config.cacheDir + app.getPackageName() + "/event");
        cached.getParentFile().mkdirs();
        // renameTo returns false when the move fails, so the assert makes sure the bad file really
        // sits at the cache path.
        assertTrue(events.renameTo(cached));
        MivinexAgent.onDestroy(app);
        // onDestroy must delete the unreadable file.
        Host.waitFor(10000, () -> !cached.exists());
    }
}
