/*
 * Runs MainActivity with a local server started before each test and stopped after, and with this
 * app's own task set in front. One test clicks the settings and speed buttons and checks which
 * activity each started. The other serves an update description and launches twice: the first
 * launch shows no dialog and leaves index at 1 in the update preferences, and the second shows a
 * dialog naming version 2.0.
 */
package com.mivinex.lab.app_accelerator;

import android.app.Dialog;
import android.content.Context;

import com.mivinex.lab.app_accelerator.set.SetActivity;
import com.mivinex.lab.app_accelerator.speed.NetworkSpeedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Host.ownTaskInFront();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void buttonsOpenTheSettingsAndTheSpeedTest() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_set).performClick();
        // getNextStartedActivity takes the intent off the queue, so the next check sees only the
        // speed button's start.
        assertEquals(SetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_speed).performClick();
        assertEquals(NetworkSpeedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyTheSecondLaunchChecksForAnUpdate() throws Exception {
        Host.write(server, "update.json", ("{\"SVN\":\"2.0\",\"UUL\":\"http://downloads.example/new.apk\",\"FSZ\":1024,"
                + "\"UPTM\":\"2026-12-01\",\"IFU\":0,\"UPD\":\"fixes\"}").getBytes("UTF-8"));
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(1500);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, first.getSharedPreferences("update", Context.MODE_PRIVATE).getInt("index", 0));

        Robolectric.buildActivity(MainActivity.class).setup();
        // The test waits up to 10 seconds for a dialog, while Host.waitFor keeps the main looper
        // and its clock running.
        Host.waitFor(10000, () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("升级版本: 2.0"));
    }
}
