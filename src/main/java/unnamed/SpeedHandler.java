/*
 * Handles speed test messages on its own thread for the network speed screen. Codes 1 and 2 show
 * the current speed and the final result. Code 3 dismisses the progress dialog and then refreshes
 * the link mode. Code 4 reports a failed connection, code 5 refreshes the link mode, and code 6
 * shows the prompt panel with a slide-in animation. Any other code is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.mivinex.lab.app_accelerator.speed.NetworkSpeedActivity;

public class SpeedHandler extends Handler {
    final NetworkSpeedActivity activity;

    public SpeedHandler(NetworkSpeedActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            default:
                return;
            case 6:
                // A level of 100 uses the computed result text and icon. Any other level indexes
                // the title, message and icon arrays together, so it must be within the bounds of
                // all three.
                if (NetworkSpeedActivity.getLevelIndex(this.activity) == 100) {

                    NetworkSpeedActivity.getPromptIcon(this.activity).setImageResource(NetworkSpeedActivity.getLevelIcon(this.activity));
                    NetworkSpeedActivity.getPromptTypeView(this.activity).setText(NetworkSpeedActivity.getResultText(this.activity));
                    NetworkSpeedActivity.getPromptContentView(this.activity).setText(NetworkSpeedActivity.getLevelMessage(this.activity));
                } else {

                    NetworkSpeedActivity.getPromptTypeView(this.activity).setText(NetworkSpeedActivity.getStatusTitles(this.activity)[NetworkSpeedActivity.getLevelIndex(this.activity)]);
                    NetworkSpeedActivity.getPromptContentView(this.activity).setText(NetworkSpeedActivity.getStatusMessages(this.activity)[NetworkSpeedActivity.getLevelIndex(this.activity)]);
                    NetworkSpeedActivity.getPromptIcon(this.activity).setImageResource(NetworkSpeedActivity.getStatusIcons(this.activity)[NetworkSpeedActivity.getLevelIndex(this.activity)]);
                }
                NetworkSpeedActivity.getPromptLayout(this.activity).startAnimation(NetworkSpeedActivity.getSlideInAnimation(this.activity));

                break;
            case 1:
                NetworkSpeedActivity.updateSpeed(this.activity);
                break;
            case 2:
                NetworkSpeedActivity.dispatchTestResult(this.activity);
                break;
            case 3:
                // The null check and the reset to null make a repeated code 3 harmless.
                if (NetworkSpeedActivity.getProgressDialog(this.activity) != null) {
                    NetworkSpeedActivity.getProgressDialog(this.activity).dismiss();
                    NetworkSpeedActivity.setProgressDialog(this.activity, null);
                }
                // falls through to refresh the link mode
            case 5:
                // The cached status text set here is the link mode that SpeedMonitorThread
                // compares against in each cycle.
                NetworkSpeedActivity.setStatusText(this.activity,
                        NetworkSpeedActivity.getLinkModeOf(this.activity));
                NetworkSpeedActivity.getLinkModeView(this.activity)
                        .setText(NetworkSpeedActivity.getStatusText(this.activity));
                break;
            case 4:
                NetworkSpeedActivity.dispatchConnectFailed(this.activity);
                break;
        }
    }
}
