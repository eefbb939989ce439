package unnamed;

import com.mivinex.lab.app_accelerator.AcceleratorActivity;

/**
 * Waits until the acceleration is done, then closes the screen, leaving the accelerated app in
 * front.
 */
public class MonitorThread extends Thread {
    final AcceleratorActivity activity;

    public MonitorThread(AcceleratorActivity activity) {
        this.activity = activity;
    }

    public void run() {
        while (!AcceleratorActivity.isStopped(activity)) {
            try {
                sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait without finishing the activity.
                return;
            }
        }
        // finish() is posted to the UI thread rather than called from this worker.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.finish();
            }
        });
    }
}
