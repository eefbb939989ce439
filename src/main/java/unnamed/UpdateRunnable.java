package unnamed;

import com.mivinex.lab.app_accelerator.MainActivity;
import com.mivinex.plugin.statistics.MivinexAgent;

/**
 * Asks the statistics agent for an update; the download page is offered when a download fails.
 */
public class UpdateRunnable implements Runnable {
    final MainActivity activity;

    public UpdateRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Runs on whichever thread executes it; MivinexAgent.update gets the activity itself.
        MivinexAgent.update(this.activity, "http://app.example/xiazai.html");
    }
}
