package unnamed;

import com.mivinex.lab.app_accelerator.AcceleratorActivity;

/**
 * While scanning, asks the handler for the next logo frame about ten times a second.
 */
public class CounterThread extends Thread {
    final AcceleratorActivity activity;

    public CounterThread(AcceleratorActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Checked before each message, so the thread ends within about 100 ms of scanning
        // stopping.
        while (AcceleratorActivity.isScanning(activity)) {
            AcceleratorActivity.getHandler(activity).sendEmptyMessage(1);
            try {
                sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the thread at once, even while scanning.
                return;
            }
        }
    }
}
