/*
 * Each click, from whatever view, starts NetworkSpeedActivity from the MainActivity given at
 * construction, which serves as both the Intent's context and the one that starts it.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.mivinex.lab.app_accelerator.MainActivity;
import com.mivinex.lab.app_accelerator.speed.NetworkSpeedActivity;

/**
 * Opens the speed test screen.
 */
public class SpeedClickListener implements View.OnClickListener {
    final MainActivity activity;

    public SpeedClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.startActivity(new Intent(this.activity, NetworkSpeedActivity.class));
    }
}
