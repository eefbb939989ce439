/*
 * Robolectric tests of the network speed screen against a local HTTP server. setUp publishes a
 * page, xiazai.html, whose url element names the download, plus a 4 MiB file of zero bytes. open()
 * sets the active network type, or none at all, before it builds the activity. The tests cover a
 * full Wi-Fi run with speeds, graph and level text, the warning shown first on mobile, a page
 * without a url that ends in the failure prompt, the no-network toast, and the game button.
 */
package com.mivinex.lab.app_accelerator.speed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.mivinex.lab.app_accelerator.Host;
import com.mivinex.lab.app_accelerator.R;
import com.mivinex.lab.app_accelerator.box.BoxActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkSpeedActivityTest {
    private StandInServer server;
    private ActivityController<NetworkSpeedActivity> controller;
    private NetworkSpeedActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Host.ownTaskInFront();
        // A run first fetches this page; its url element points at speed.bin, which is written
        // next so the run has a file to download.
        Host.write(server, "xiazai.html", "<html><url>http://downloads.example/speed.bin</url></html>".getBytes("UTF-8"));
        // Only the file's size matters for a speed run, so its bytes are all zero.
        Host.write(server, "speed.bin", new byte[4 * 1024 * 1024]);
    }

    @After
    public void tearDown() {
        // the screen is closed, which ends a run that is still going
        controller.pause().stop().destroy();
        server.stop();
    }

    private void open(Integer linkType) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null clears the active network, which the screen shows as not connected.
        // Otherwise a connected NetworkInfo of the given type, such as TYPE_WIFI, is installed
        // before setup, so the screen sees that type when it starts.
        shadowOf(cm).setActiveNetworkInfo(linkType == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, linkType, 0, true, NetworkInfo.State.CONNECTED));
        controller = Robolectric.buildActivity(NetworkSpeedActivity.class).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aWifiRunShowsTheSpeedsTheGraphAndTheLevel() throws Exception {
        open(ConnectivityManager.TYPE_WIFI);
        assertEquals("Wifi", text(R.id.tv_link_mode));
        activity.findViewById(R.id.btn_test).performClick();
        // The click starts a run: a progress dialog appears and the button stays disabled until
        // the run ends.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(activity.findViewById(R.id.btn_test).isEnabled());

        // "0.00kb/s" is the starting text, so any other value means the first sample has arrived;
        // that value has two decimals and a kb or mb unit.
        Host.waitFor(10000, () -> !text(R.id.tv_current_speed).equals("0.00kb/s"));
        assertTrue(text(R.id.tv_current_speed).matches("\\d+\\.\\d\\d(kb|mb)/s"));
        assertTrue(text(R.id.tv_average_speed).matches("\\d+\\.\\d\\d(kb|mb)/s"));
        // By the time the first speed shows, the progress dialog is gone and the graph container
        // already has children.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.rlyt_cell)).getChildCount() > 0);

        // The button is enabled again only when the run ends; the extra 700 ms lets the result
        // prompt fill in before it is read.
        Host.waitFor(30000, () -> activity.findViewById(R.id.btn_test).isEnabled());
        Host.run(700);
        // The level text must be a speed followed by a bracketed level word; the text is passed as
        // the assert message, so a failure shows what was actually there.
        assertTrue(text(R.id.tv_prompt_type), text(R.id.tv_prompt_type).matches("\\d+\\.\\d\\d(kb|mb)/s（.+速）"));
        assertTrue(text(R.id.tv_prompt_content).contains("%的用户"));
    }

    @Test
    public void aMobileRunAsksFirst() throws Exception {
        open(ConnectivityManager.TYPE_MOBILE);
        assertEquals("3G/2G", text(R.id.tv_link_mode));
        activity.findViewById(R.id.btn_test).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("3G/2G测速消耗约小于0.3M的流量", shadowOf(warning).getMessage().toString());
        // Cancelling the data-use warning must leave the button enabled and show no progress
        // dialog.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.run(200);
        assertTrue(activity.findViewById(R.id.btn_test).isEnabled());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        activity.findViewById(R.id.btn_test).performClick();
        // Confirming the warning starts the run the same way a click on Wi-Fi does.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(50);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Host.waitFor(10000, () -> !text(R.id.tv_current_speed).equals("0.00kb/s"));
    }

    @Test
    public void aPageWithoutAFileEndsInTheFailedPrompt() throws Exception {
        // The page is overwritten before open(), so the run's first request finds no url element.
        Host.write(server, "xiazai.html", "<html>maintenance</html>".getBytes("UTF-8"));
        open(ConnectivityManager.TYPE_WIFI);
        activity.findViewById(R.id.btn_test).performClick();
        Host.waitFor(10000, () -> "连接服务器失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        Host.run(700);
        // After the connect-failure toast, the prompt switches to the failed text and the button
        // can be used again.
        assertEquals("测试失败", text(R.id.tv_prompt_type));
        assertTrue(activity.findViewById(R.id.btn_test).isEnabled());
    }

    @Test
    public void withoutANetworkNothingIsTested() {
        open(null);
        assertEquals("未连接", text(R.id.tv_link_mode));
        activity.findViewById(R.id.btn_test).performClick();
        // With no network, the click only shows a toast; the button stays enabled and no run
        // starts.
        assertEquals("测试前，请先打开网络！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btn_test).isEnabled());
    }

    @Test
    public void theGameButtonOpensTheBox() {
        open(ConnectivityManager.TYPE_WIFI);
        activity.findViewById(R.id.btn_game).performClick();
        assertEquals(BoxActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
