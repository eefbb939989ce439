/*
 * Tests BoxActivity's web screen against a local server. Before each test the server is started,
 * this app's task is put in front, the statistics report policy is set to 0 and the activity is
 * built; after each test the server is stopped. The tests cover the retry row after a load error,
 * how links to other addresses open, an APK download started from the page's clientInterface
 * through the download service to the installer and its install count, and a download whose file
 * is missing. Helpers check the download store and the reports the server received.
 */
package com.mivinex.lab.app_accelerator.box;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mivinex.lab.app_accelerator.Host;
import com.mivinex.lab.app_accelerator.R;
import com.mivinex.plugin.statistics.MivinexAgent;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import unnamed.DownloadStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoxActivityTest {
    private StandInServer server;
    private Application app;
    private BoxActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = RuntimeEnvironment.getApplication();
        Host.ownTaskInFront();
        MivinexAgent.setDefaultReportPolicy(app, 0);
        activity = Robolectric.buildActivity(BoxActivity.class).setup().get();
        webView = (WebView) activity.findViewById(R.id.webView);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens a DownloadStore only for this lookup and closes it; 0 means no record, and a positive
     * value is used below as the notification id.
     */
    private int recorded(String pkg) {
        DownloadStore store = new DownloadStore(app);
        int id = store.contains(pkg);
        store.close();
        return id;
    }

    /** The download service, started as the host starts it. */
    private void runStartedDownload() {
        // Takes the next started service intent off the queue, so the test fails here unless the
        // activity started ApkDownloadService.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ApkDownloadService.class.getName(), intent.getComponent().getClassName());
        // startCommand with flags 0 and start id 1 runs the service's start handling.
        Robolectric.buildService(ApkDownloadService.class, intent).create().startCommand(0, 1);
    }

    private boolean flowRecorded(String url, String pkg) throws Exception {
        // False until the server holds a matching report, so callers poll it through Host.waitFor.
        for (JSONObject record : server.records("pv_uv")) {
            if (record.getString("URL").equals(url) && record.getString("LABEL1").equals(pkg)) return true;
        }
        return false;
    }

    @Test
    public void theRetryRowReloadsAfterALoadError() throws Exception {
        // Set-up has already loaded the first page, with the loading row shown and its view
        // animating.
        assertEquals("https://games.example/doc/wap/index.htm", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlyt_loading).getVisibility());
        assertNotNull(activity.findViewById(R.id.v_loading).getAnimation());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A host lookup error swaps the loading row for the retry row and its message.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "down", "https://games.example/doc/wap/index.htm");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llyt_retry).getVisibility());
        assertEquals("网络不稳定，请点击刷新重试", ((TextView) activity.findViewById(R.id.tv_retry)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rlyt_loading).getVisibility());

        activity.findViewById(R.id.btn_retry).performClick();
        // Retry loads the page from a different host, hides the retry row and shows the loading
        // row again.
        assertEquals("https://portal.example/doc/wap/index.htm", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.llyt_retry).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlyt_loading).getVisibility());

        client.onPageFinished(webView, "https://portal.example/doc/wap/index.htm");
        // Finishing the page hides the loading row and leads to a visit report labelled
        // BoxActivity.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rlyt_loading).getVisibility());
        Host.waitFor(5000, () -> flowRecorded("visit", "BoxActivity"));

        // The back key finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagesOfOtherAddressesOpenInTheBrowser() throws Exception {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The client claims both addresses: the https one loads in the WebView, while the http one
        // on the same host leaves the last loaded address unchanged and opens in an ACTION_VIEW
        // intent instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://games.example/doc/wap/list.htm"));
        assertEquals("https://games.example/doc/wap/list.htm", shadowOf(webView).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(webView, "http://games.example/doc/wap/other.htm"));
        assertEquals("https://games.example/doc/wap/list.htm", shadowOf(webView).getLastLoadedUrl());
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://games.example/doc/wap/other.htm"), browser.getData());
    }

    @Test
    public void thePageDownloadsAnApkThatIsCountedWhenInstalled() throws Exception {
        // A 200 KB file, whose length is checked after the download.
        byte[] apk = new byte[200 * 1024];
        apk[0] = 'P';
        Host.write(server, "game.apk", apk);
        ClientInterface page = (ClientInterface) shadowOf(webView).getJavascriptInterface("clientInterface");
        // The same package is asked for twice, yet only one service start is found, and the second
        // check finds none.
        page.downloadApk("http://downloads.example/game.apk", "Game", "", "com.example.game");
        page.downloadApk("http://downloads.example/game.apk", "Game", "", "com.example.game");
        runStartedDownload();
        assertNull(shadowOf(app).getNextStartedService());

        // The download ends by opening the installer, so the test waits for any started activity.
        Host.waitFor(10000, () -> shadowOf(app).peekNextStartedActivity() != null);
        File file = new File(Environment.getExternalStorageDirectory(), "downloadApk/Game.apk");
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(file), installer.getData());
        // The file is saved under downloadApk on external storage, named after the label, at full
        // length.
        assertEquals(apk.length, file.length());
        int id = recorded("com.example.game");
        // A positive id shows the download was recorded; that id also keys the finished
        // notification, which uses the download-ok layout.
        assertTrue(id > 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(nm).getNotification(id);
        assertEquals(R.layout.notification_download_ok, done.contentView.getLayoutId());

        // another package's install changes nothing; this one's is counted and cleared. The host
        // delivers the broadcast: Robolectric registers manifest receivers without their data scheme.
        new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        assertEquals(id, recorded("com.example.game"));
        new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        assertEquals(0, recorded("com.example.game"));
        // The notification goes along with the record.
        assertNull(shadowOf(nm).getNotification(id));
        // The counted install is awaited on the server as an ins record for the package.
        Host.waitFor(5000, () -> flowRecorded("ins", "com.example.game"));
    }

    @Test
    public void aBadAddressLeavesNoFileAndNoRecord() throws Exception {
        ClientInterface page = (ClientInterface) shadowOf(webView).getJavascriptInterface("clientInterface");
        page.downloadApk("http://downloads.example/missing.apk", "Missing", "", "com.example.missing");
        runStartedDownload();
        // The failed download is still reported as dl for the package; one more second of running
        // then shows that no file, record, notification or installer follows.
        Host.waitFor(10000, () -> flowRecorded("dl", "com.example.missing"));
        Host.run(1000);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "downloadApk/Missing.apk").exists());
        assertEquals(0, recorded("com.example.missing"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
