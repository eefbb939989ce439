package unnamed;

import com.mivinex.lab.app_accelerator.AcceleratorActivity;

/**
 * Raises the progress one by one up to 100, so that 17, 21 and 100 fall on the countdown's
 * seconds; at 17 it kills the other background processes and at 21 it frees the caches.
 */
public class ProgressThread extends Thread {
    final AcceleratorActivity activity;

    public ProgressThread(AcceleratorActivity activity) {
        this.activity = activity;
    }

    // ms to wait before reaching the given progress: 17 steps in the first second, 4 in the
    // second and 79 in the third
    private static long stepDelay(int progress) {
        // Integer division gives 58, 250 and 12 ms, so the three phases take 986, 1000 and 948 ms.
        if (progress <= 17) return 1000 / 17;
        if (progress <= 21) return 1000 / 4;
        return 1000 / 79;
    }

    public void run() {
        // Progress is read afresh each round; the loop ends early when scanning stops.
        while (AcceleratorActivity.isScanning(activity) && AcceleratorActivity.getProgress(activity) < 100) {
            int progress = AcceleratorActivity.getProgress(activity) + 1;
            try {
                // Sleeps before setting, so each value appears after its delay; an interrupt
                // leaves progress where it is.
                sleep(stepDelay(progress));
            } catch (InterruptedException e) {
                return;
            }
            AcceleratorActivity.setProgressValue(activity, progress);
            if (progress == 17) {
                AcceleratorActivity.killBackgroundApps(activity);
            } else if (progress == 21) {
                StorageCleaner.freeStorage(activity);
            }
            AcceleratorActivity.getHandler(activity).sendEmptyMessage(0);
        }
        // Stopped is set only when 100 was reached, not when scanning ended early; MonitorThread
        // waits on this flag.
        if (AcceleratorActivity.getProgress(activity) == 100) {
            AcceleratorActivity.setStopped(activity, true);
        }
    }
}
