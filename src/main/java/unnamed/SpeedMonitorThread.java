/*
 * Measures download speed for the speed screen in a loop on a background thread. It first spins
 * until at least one second has passed since the start time and some bytes have arrived, or until
 * a stop is requested, then posts 3. If a stop was requested it posts 4. Otherwise each cycle of
 * about 500 ms computes the bytes gained, the speed in bytes per second, the running average and
 * the percent done, and posts 1. The loop ends with 2 when the tester finishes or its retries run
 * out, and also posts 5 first if the link mode changes.
 */
package unnamed;

import android.util.Log;

import com.mivinex.lab.app_accelerator.speed.NetworkSpeedActivity;

import java.util.Iterator;

public class SpeedMonitorThread extends Thread {
    final NetworkSpeedActivity activity;

    public SpeedMonitorThread(NetworkSpeedActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Both conditions must hold to leave the loop. For example, if bytes first arrive at 300
        // ms the loop exits at 1000 ms; if no bytes ever arrive it spins until stopRequested is
        // set.
        while (System.currentTimeMillis() - NetworkSpeedActivity.getStartTime(this.activity) < 1000L
                || NetworkSpeedActivity.getSpeedTester(this.activity).downloadedBytes <= 0L) {
            if (NetworkSpeedActivity.getSpeedTester(this.activity).stopRequested) {
                NetworkSpeedActivity.getSpeedTester(this.activity).finished = true;
                break;
            } else {
                yield();
            }
        }
        // Code 3 is sent on both paths, so the progress dialog is dismissed even when the test was
        // stopped.
        NetworkSpeedActivity.getHandler(this.activity).sendEmptyMessage(3);
        if (!NetworkSpeedActivity.getSpeedTester(this.activity).stopRequested) {

            while (!NetworkSpeedActivity.getSpeedTester(this.activity).finished) {
                long intervalHasDown;

                // The byte count is taken before the wait so that the difference afterwards covers
                // only this cycle.
                NetworkSpeedActivity.getSpeedTester(this.activity).lastDownloaded = NetworkSpeedActivity.getSpeedTester(this.activity).downloadedBytes;


                // When the cached mode is Wi-Fi, the loop only sleeps 500 ms and then measures how
                // much downloadedBytes grew. If the live mode is no longer Wi-Fi, the loop sets
                // finished, posts 5, and the check below also posts 2.
                if (NetworkSpeedActivity.getStatusText(this.activity).equals("Wifi")) {
                    if (!NetworkSpeedActivity.getLinkModeOf(this.activity).equals("Wifi")) {
                        NetworkSpeedActivity.getSpeedTester(this.activity).finished = true;
                        NetworkSpeedActivity.getHandler(this.activity).sendEmptyMessage(5);
                    } else {
                        try {
                            sleep(500L);
                            NetworkSpeedActivity.getSpeedTester(this.activity).retryCount++;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                } else if (!NetworkSpeedActivity.getLinkModeOf(this.activity).equals("3G/2G")) {
                    NetworkSpeedActivity.getSpeedTester(this.activity).finished = true;
                    NetworkSpeedActivity.getHandler(this.activity).sendEmptyMessage(5);

                } else {
                    //测速方法
                    SpeedTester.downloadFor(NetworkSpeedActivity.getRefreshInterval(this.activity), NetworkSpeedActivity.getSpeedTester(this.activity));

                    // The sleep fills out the 500 ms cycle. For example, a 200 ms refresh interval
                    // downloads for 200 ms and then sleeps 300 ms. An interval above 500 makes the
                    // sleep negative, and Thread.sleep throws IllegalArgumentException for that.
                    try {
                        sleep(500L - NetworkSpeedActivity.getRefreshInterval(this.activity));
                        NetworkSpeedActivity.getSpeedTester(this.activity).retryCount++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // retryCount grows by one per cycle unless the sleep is interrupted. With the
                // default maxRetries of 30, the 31st cycle ends the test, about 15.5 s after
                // sampling starts.
                if (NetworkSpeedActivity.getSpeedTester(this.activity).finished || NetworkSpeedActivity.getSpeedTester(this.activity).retryCount > NetworkSpeedActivity.getSpeedTester(this.activity).maxRetries) {
                    NetworkSpeedActivity.getSpeedTester(this.activity).finished = true;
                    NetworkSpeedActivity.getHandler(this.activity).sendEmptyMessage(2);
                    break;
                }
                intervalHasDown = NetworkSpeedActivity.getSpeedTester(this.activity).downloadedBytes - NetworkSpeedActivity.getSpeedTester(this.activity).lastDownloaded;
                NetworkSpeedActivity.getSpeedTester(this.activity).lastSpeed = NetworkSpeedActivity.getSpeedTester(this.activity).speed;

                Log.d(NetworkSpeedActivity.getTag(),"intervalHasDown = " + intervalHasDown);
                if (NetworkSpeedActivity.getStatusText(this.activity).equals("Wifi")) {
                    // On Wi-Fi the interval is a fixed 500 ms, so 250,000 bytes gives 500,000 B/s.
                    // On mobile the divisor is the refresh interval, so 100,000 bytes over 200 ms
                    // also gives 500,000 B/s.
                    NetworkSpeedActivity.getSpeedTester(this.activity).speed = (intervalHasDown * 1000L / 500L);
                } else {
                    NetworkSpeedActivity.getSpeedTester(this.activity).speed = (intervalHasDown * 1000L / NetworkSpeedActivity.getRefreshInterval(this.activity));
                }

                // Every sample is kept and the average is their integer mean. For example, samples
                // of 400,000 and 500,000 give 450,000.
                NetworkSpeedActivity.getSpeedTester(this.activity).speedHistory.add(NetworkSpeedActivity.getSpeedTester(this.activity).speed);


                long total = 0L;
                Iterator<Long> iterator = NetworkSpeedActivity.getSpeedTester(this.activity).speedHistory.iterator();
                while (iterator.hasNext())
                    total += iterator.next();
                NetworkSpeedActivity.getSpeedTester(this.activity).averageSpeed = (total / NetworkSpeedActivity.getSpeedTester(this.activity).speedHistory.size());
                // The percent is truncated toward zero. For example, 3,000,000 of 10,000,000 bytes
                // gives 30. If totalBytes is 0, the double division yields Infinity or NaN, which
                // casts to Integer.MAX_VALUE or 0.
                NetworkSpeedActivity.getSpeedTester(this.activity).progressPercent = ((int) ((double) NetworkSpeedActivity.getSpeedTester(this.activity).downloadedBytes / NetworkSpeedActivity.getSpeedTester(this.activity).totalBytes * 100.0));

                NetworkSpeedActivity.getSpeedTester(this.activity).lastDownloaded = NetworkSpeedActivity.getSpeedTester(this.activity).downloadedBytes;
                NetworkSpeedActivity.getHandler(this.activity).sendEmptyMessage(1);

            }

        } else {
            // A stop requested during the opening wait is reported as a failed connection.
            NetworkSpeedActivity.getHandler(this.activity).sendEmptyMessage(4);

        }
    }
}
