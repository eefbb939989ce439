/*
 * Drives the in-app update flow through Robolectric. Every test writes a release description and a
 * 1 MiB package into the local server's folder, calls MivinexAgent.update, and then works the
 * dialog it shows by finding views by their exact text. The download's progress and cancel flag
 * are read and set through UpdateManager.getInstance(). Calls that end the process surface as a
 * SecurityException from the class-wide security manager, which runUntilExit and the exit tests
 * catch as proof that the app asked to exit.
 */
package com.mivinex.plugin.statistics;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivinex.lab.app_accelerator.Host;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.Permission;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    /**
     * Started fresh for each test and stopped in tearDown, so files written in one test don't
     * reach the next.
     */
    private StandInServer server;
    private Activity activity;
    /**
     * The package offered for download: 1024 * 1024 zero bytes, so FSZ is 1048576 and the dialog
     * shows it as 1.00MB.
     */
    private File apk;

    /** installApk and the exit buttons end the process: here the app's exit is refused. */
    @BeforeClass
    public static void refuseTheAppsExit() {
        // checkPermission is left empty so installing the manager and ordinary operations are not
        // blocked; only exits are vetoed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The exit is refused only when some frame on the calling stack belongs to the
                // com.mivinex.plugin.statistics package, so an exit started by nothing in that
                // package is let through.
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    if (e.getClassName().startsWith("com.mivinex.plugin.statistics")) throw new SecurityException("exit");
                }
            }
        });
    }

    @AfterClass
    public static void allowExit() {
        System.setSecurityManager(null);
    }

    @Before
    public void setUp() throws Exception {
        // The server and the mounted-storage state must be ready before offerRelease, which reads
        // both.
        server = Host.startServer();
        Host.ownTaskInFront();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        apk = Host.write(server, "new.apk", new byte[1024 * 1024]);
        // setup() takes the activity through its lifecycle so it can own dialogs and record
        // started activities.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void offerRelease(int forced) throws Exception {
        offerRelease(forced, "http://downloads.example/new.apk");
    }

    private void offerRelease(int forced, String url) throws Exception {
        // IFU carries the forced flag (0 or 1) and FSZ the real package length, so the size line
        // the dialog prints can be checked against it.
        Host.write(server, "update.json", ("{\"SVN\":\"2.0\",\"UUL\":\"" + url + "\",\"FSZ\":" + apk.length()
                + ",\"UPTM\":\"2026-12-01\",\"IFU\":" + forced + ",\"UPD\":\"fixes\"}").getBytes("UTF-8"));
        // The page URL passed here is the one later expected as the link in the download-failure
        // notice.
        MivinexAgent.update(activity, "http://app.example/xiazai.html");
        // Returns only once the dialog is showing, so each caller can click its buttons straight
        // away.
        Host.waitFor(10000, () -> find("现在更新") != null);
    }

    /**
     * Depth-first, pre-order search for the first TextView whose whole text equals the given text;
     * a partial match is not found.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        // The instanceof test sits in the loop condition, so a leaf view skips the loop and the
        // cast never fails.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so only a showing dialog counts; otherwise
        // null, which lets tests assert the dialog has closed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static View find(String text) {
        // Yields null when no dialog is showing instead of failing on getWindow.
        return dialog() == null ? null : find(dialog().getWindow().getDecorView(), text);
    }

    /** Cancels the running download, as the cancel button does, and waits for its end. */
    private static void stopDownload() throws Exception {
        // Setting the flag is what the cancel button does; the wait below ends only when
        // UpdateManager clears it again, which the tests take as the download having stopped.
        UpdateManager.getInstance().downloadCancelled = true;
        Host.waitFor(10000, () -> !UpdateManager.getInstance().downloadCancelled);
    }

    private static void runUntilExit() throws Exception {
        try {
            // The condition is never true, so the wait runs the full 10 s unless the app's exit
            // throws first; reaching fail means no exit came.
            Host.waitFor(10000, () -> false);
            fail("no exit");
        } catch (SecurityException exit) {
            // the app asked to end the process
        }
    }

    @Test
    public void updateNowDownloadsAndOpensTheInstaller() throws Exception {
        offerRelease(0);
        String texts = Host.texts(dialog().getWindow().getDecorView());
        assertTrue(texts.contains("版本更新\n"));
        // 1048576 bytes / 1024 / 1024 gives the 1.00MB shown.
        assertTrue(texts.contains("升级版本: 2.0\n更新时间: 2026-12-01\nfixes\n安装包大小: 1.00MB\n"));
        assertNotNull(find("稍后提醒"));

        find("现在更新").performClick();
        // Once the download starts the dialog offers cancelling, and the later-reminder choice is
        // gone from the flow.
        assertNotNull(find("取消"));
        // The install step ends the process, so the started activity is inspected only after the
        // exit is caught.
        runUntilExit();
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The installer is opened on the downloaded file; its length must equal the served
        // package, byte for byte in count.
        File downloaded = new File(installer.getData().getPath());
        assertEquals(apk.length(), downloaded.length());
        assertEquals("100%", ((TextView) UpdateManager.getInstance().progressText).getText().toString());
    }

    @Test
    public void aDownloadSentWithoutItsLengthIsInstalledWhole() throws Exception {
        // With ?chunked the server sends a length of 0 in the response headers, so the body goes
        // out without a Content-Length; progress must still reach 100%.
        offerRelease(0, "http://downloads.example/new.apk?chunked");
        find("现在更新").performClick();
        runUntilExit();
        File downloaded = new File(shadowOf(activity).getNextStartedActivity().getData().getPath());
        assertEquals(apk.length(), downloaded.length());
        assertEquals("100%", ((TextView) UpdateManager.getInstance().progressText).getText().toString());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        offerRelease(0);
        find("现在更新").performClick();
        find("取消").performClick();
        // Waits until the download loop has seen the cancel and cleared the flag; the extra 300 ms
        // lets the dialog's dismissal run.
        Host.waitFor(10000, () -> !UpdateManager.getInstance().downloadCancelled);
        Host.run(300);
        assertNull(dialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void remindLaterClosesTheDialog() throws Exception {
        offerRelease(0);
        find("稍后提醒").performClick();
        Host.run(100);
        assertNull(dialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aForcedReleaseOffersExitAndCantBeCancelled() throws Exception {
        offerRelease(1);
        // A forced release has no later-reminder choice.
        assertNull(find("稍后提醒"));
        try {
            find("退出").performClick();
            fail("no exit");
        } catch (SecurityException exit) {
            // the app asked to end the process
        }
        find("现在更新").performClick();
        // After the click the update button's text changes to this one and it is disabled, so the
        // download can't be started twice.
        assertFalse(find("更新正在进行中，请稍后").isEnabled());
        // Stops the running download so it can't outlive this test.
        stopDownload();
    }

    @Test
    public void aBrokenDownloadAsksAgainWithTheDownloadLink() throws Exception {
        offerRelease(0);
        find("现在更新").performClick();
        // A non-empty progress text shows the transfer has begun before the file is cut short.
        Host.waitFor(10000, () -> !UpdateManager.getInstance().progressText.getText().toString().isEmpty());
        RandomAccessFile file = new RandomAccessFile(apk, "rw");
        // The server already declared 1048576 bytes; reading the now 1024-byte file ends the body
        // early, so the client gets a broken download.
        file.setLength(1024);
        file.close();
        Host.waitFor(10000, () -> find("现在更新") != null);
        TextView notice = (TextView) find(dialog().getWindow().getDecorView(), "下载失败请点击 下载 下载最新版本");
        URLSpan[] links = ((Spanned) notice.getText()).getSpans(0, notice.getText().length(), URLSpan.class);
        // The link in the failure notice points to the page URL that was passed to
        // MivinexAgent.update.
        assertEquals("http://app.example/xiazai.html", links[0].getURL());
    }

    @Test
    public void aFailedConnectionAsksAgainWithTheDownloadLink() throws Exception {
        offerRelease(0);
        // With the file gone, the server answers 404 and the download fails at connection time.
        apk.delete();
        find("现在更新").performClick();
        Host.waitFor(10000, () -> find("下载失败请点击 下载 下载最新版本") != null);
        assertNotNull(find("现在更新"));
    }

    @Test
    public void withoutAnSdCardTheDialogSaysSo() throws Exception {
        offerRelease(0);
        // Unmounted after the dialog is shown but before the click, so the storage check made on
        // clicking is the one tested.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        find("现在更新").performClick();
        Host.waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "请插入SdCard".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        try {
            // The alert's negative button ends the process, caught as a SecurityException.
            ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
            Host.run(100);
            fail("no exit");
        } catch (SecurityException exit) {
            // the app asked to end the process
        }
    }
}
