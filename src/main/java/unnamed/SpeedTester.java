package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the speed test's file, adding the bytes as they arrive to a SpeedSample; when the file
 * can't be had it asks the monitor to stop.
 */
public class SpeedTester {
    private static final String TAG = SpeedTester.class.getName();

    // 0 while a test runs
    public static int testState = 0;
    // the file of a run on a mobile link, read a little each round by downloadFor
    private static InputStream mobileStream = null;

    /**
     * Nothing here sets testState back to 0; a new run must reset it. Clearing mobileStream makes
     * later downloadFor calls return at once.
     */
    public static void stop() {
        testState = 1;
        close(mobileStream);
        mobileStream = null;
    }

    private static InputStream open(String url, SpeedSample sample) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // The status is recorded even when it is not 200; totalBytes is -1 when the server
            // sends no length.
            sample.statusCode = conn.getResponseCode();
            if (sample.statusCode == HttpURLConnection.HTTP_OK) {
                sample.totalBytes = conn.getContentLength();
                return conn.getInputStream();
            }
        } catch (Exception ex) {
            AppLog.debug(TAG, "open:" + ex.getMessage());
        }
        // A non-200 answer or any exception both ask the monitor to stop and return null.
        sample.stopRequested = true;
        return null;
    }

    private static void close(InputStream in) {
        try {
            if (in != null) in.close();
        } catch (IOException ex) {
            AppLog.debug(TAG, "close:" + ex.getMessage());
        }
    }

    // reads one buffer, false at the end of the file
    private static boolean read(InputStream in, byte[] buffer, SpeedSample sample) throws IOException {
        int len = in.read(buffer);
        // read gives -1 at the end of the file; 0 adds nothing but keeps the loop going.
        if (len > 0) sample.downloadedBytes += len;
        return len >= 0;
    }

    public static void downloadOverWifi(String url, SpeedSample sample) {
        InputStream in = open(url, sample);
        if (in == null) return;
        byte[] buffer = new byte[4096];
        try {
            // Ends on stop, on sample.finished, at the end of the file or on a read error; the
            // stream is closed in every case.
            while (testState == 0 && !sample.finished && read(in, buffer, sample)) {
            }
        } catch (IOException ex) {
            AppLog.debug(TAG, "wifi:" + ex.getMessage());
        }
        close(in);
    }

    public static void downloadOverMobile(String url, SpeedSample sample) {
        // A failed open leaves mobileStream null, so downloadFor does nothing.
        mobileStream = open(url, sample);
        // With 0 ms the do-while still reads exactly one buffer.
        downloadFor(0, sample);
    }

    /**
     * Reads one buffer, then goes on until millis have passed; the stream stays open between calls
     * until stop().
     */
    public static void downloadFor(long millis, SpeedSample sample) {
        InputStream in = mobileStream;
        if (in == null) return;
        byte[] buffer = new byte[4096];
        long end = System.currentTimeMillis() + millis;
        try {
            do {
                if (!read(in, buffer, sample)) break;
            } while (testState == 0 && System.currentTimeMillis() < end);
        } catch (IOException ex) {
            AppLog.debug(TAG, "mobile:" + ex.getMessage());
        }
    }
}
