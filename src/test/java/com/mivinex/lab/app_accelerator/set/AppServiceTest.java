/*
 * Robolectric tests of the monitoring service and the boot broadcast. The first test saves one
 * chosen package through AppDbManager, reports that app as the top task and starts AppService. It
 * then checks that the accelerator screen opens once for that package and does not open again when
 * the same app returns soon after. The second test sends the boot broadcast and checks the service
 * start it causes, by action and by package.
 */
package com.mivinex.lab.app_accelerator.set;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.mivinex.lab.app_accelerator.AcceleratorActivity;
import com.mivinex.lab.app_accelerator.Host;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.AppDbManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

    @Test
    public void opensTheAcceleratorOnceWhenAChosenAppComesToTheFront() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDbManager db = new AppDbManager(app);
        // The service compares the top task against this saved list, so the list must be written
        // and the database closed before the service is created.
        db.saveApps(Arrays.asList("com.example.alpha"));
        db.close();
        Host.topTask(new ComponentName("com.example.alpha", "com.example.alpha.Main"));
        // startCommand(0, 1) delivers one start with no intent flags and start id 1, after
        // create(), which is the order Android uses.
        ServiceController<AppService> service = Robolectric.buildService(AppService.class).create().startCommand(0, 1);

        // The launch comes from work the service runs later, so the test waits up to 5000 ms for a
        // started activity to be queued before it takes it off the queue.
        Host.waitFor(5000, () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AcceleratorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.example.alpha", intent.getStringExtra("packageName"));

        // another app in front, then the chosen one again: not again within five minutes
        Host.topTask(new ComponentName("com.example.other", "com.example.other.Main"));
        Host.run(500);
        Host.topTask(new ComponentName("com.example.alpha", "com.example.alpha.Main"));
        Host.run(500);
        // getNextStartedActivity above emptied the queue, so null here means no second accelerator
        // launch followed the app's return.
        assertNull(shadowOf(app).getNextStartedActivity());

        service.destroy();
        // destroy() must leave the static AppService.isOpen flag false.
        assertFalse(AppService.isOpen);
    }

    @Test
    public void bootStartsTheMonitorService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the broadcast reach its receiver, which runs on the main
        // thread, before the started-service queue is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The boot receiver must start the service with an intent that carries this action and the
        // app's own package name.
        assertEquals("com.mivinex.lab.app_accelerator", started.getAction());
        assertEquals(app.getPackageName(), started.getPackage());
    }
}
