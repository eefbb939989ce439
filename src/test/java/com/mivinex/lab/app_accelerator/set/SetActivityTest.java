/*
 * Robolectric tests of the app-picking screen. setUp installs three apps with known sizes, opens
 * SetActivity and waits until the list shows Gamma with its size filled in, so each test starts
 * from a loaded list. The helpers read a row by its label, read the slot texts, read the package
 * list stored by AppDbManager and report whether the monitor service was started. The tests cover
 * choosing up to two apps without activation, removing apps through the first slot, taking a third
 * app once activated, and a pause and resume while the list loads.
 */
package com.mivinex.lab.app_accelerator.set;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinex.lab.app_accelerator.Host;
import com.mivinex.lab.app_accelerator.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppDbManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
    private Application app;
    private ActivityController<SetActivity> controller;
    private SetActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.ownTaskInFront();
        // Sizes of 2, 3 and 4 MiB let a row's size text be compared with Formatter.formatFileSize
        // for the same byte count.
        Host.install("com.example.alpha", "Alpha", 2 * 1024 * 1024);
        Host.install("com.example.beta", "Beta", 3 * 1024 * 1024);
        Host.install("com.example.gamma", "Gamma", 4 * 1024 * 1024);
        controller = Robolectric.buildActivity(SetActivity.class).setup();
        activity = controller.get();
        // Gamma is the last of the three apps; the test waits up to 10 s for its row to show a
        // non-empty size and takes that as the sign that loading is done.
        Host.waitFor(10000, () -> row("Gamma") != null && !size(row("Gamma")).isEmpty());
    }

    private LinearLayout list() {
        return (LinearLayout) activity.findViewById(R.id.llyt_all);
    }

    /**
     * Matches rows by their tv_name text and returns null when no row has that label, which the
     * wait in setUp relies on while the list is still empty.
     */
    private View row(String name) {
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) return row;
        }
        return null;
    }

    private static String size(View row) {
        return ((TextView) row.findViewById(R.id.tv_size)).getText().toString();
    }

    private String slot(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Object savedApps() {
        AppDbManager db = new AppDbManager(app);
        Object apps = db.getApps();
        db.close();
        return apps;
    }

    /**
     * Drains the whole started-service queue and reports whether any intent carried the monitor's
     * action; because the queue is drained, a later call only sees services started after this
     * one.
     */
    private boolean monitorStarted() {
        boolean started = false;
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            started |= "com.mivinex.lab.app_accelerator".equals(intent.getAction());
        }
        return started;
    }

    @Test
    public void choosesUpToTwoAppsWithoutActivationAndEmptiesSlots() throws Exception {
        assertEquals(android.text.format.Formatter.formatFileSize(app, 2 * 1024 * 1024), size(row("Alpha")));
        assertEquals(View.VISIBLE, row("Beta").getVisibility());
        // The app's own label must not appear among the list texts, so the app never offers
        // itself.
        assertFalse(Host.texts(list()).contains(app.getPackageManager().getApplicationLabel(app.getApplicationInfo())));

        row("Alpha").performClick();
        row("Beta").performClick();
        Host.run(100);
        assertEquals("Alpha", slot(R.id.tv_add_1));
        assertEquals("Beta", slot(R.id.tv_add_2));
        // While a chosen app sits in a slot, its row is hidden from the list.
        assertEquals(View.GONE, row("Alpha").getVisibility());
        assertEquals(Arrays.asList("com.example.alpha", "com.example.beta"), savedApps());
        assertTrue(monitorStarted());

        // Without activation a third choice is refused: the prompt activity opens and the third
        // slot stays empty.
        row("Gamma").performClick();
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(PromptActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("", slot(R.id.tv_add_3));

        // Tapping the first slot removes Alpha. Beta moves up into slot 1, slot 2 becomes empty,
        // Alpha's row shows again and the saved list shrinks to match.
        activity.findViewById(R.id.v_add_1).performClick();
        assertEquals("Beta", slot(R.id.tv_add_1));
        assertEquals("", slot(R.id.tv_add_2));
        assertEquals(View.VISIBLE, row("Alpha").getVisibility());
        assertEquals(Arrays.asList("com.example.beta"), savedApps());

        // Removing the last chosen app leaves an empty saved list and must also stop the monitor
        // service.
        activity.findViewById(R.id.v_add_1).performClick();
        assertEquals(Arrays.asList(), savedApps());
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void anActivatedAppTakesAThirdApp() throws Exception {
        // Storing the activation flag before any click lifts the two-app limit for this test.
        SetActivity.saveActionState(app, true);
        row("Alpha").performClick();
        row("Beta").performClick();
        row("Gamma").performClick();
        Host.run(100);
        assertEquals("Gamma", slot(R.id.tv_add_3));
        // savedApps returns Object, so it is cast to a raw List to count three saved packages.
        assertEquals(3, ((java.util.List) savedApps()).size());
    }

    @Test
    public void aQuickReturnWhileTheListLoadsLoadsItOnce() throws Exception {
        // Pausing and resuming twice while the list may still be loading must not cause a second
        // load; afterwards no dialog is still showing and the list holds 4 rows.
        controller.pause().resume().pause().resume();
        Host.waitFor(10000, () -> list().getChildCount() > 0 && !size(row("Gamma")).isEmpty());
        Host.run(200);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        assertEquals(4, list().getChildCount());
    }
}
