/*
 * Animates a logo and shows launch progress for AcceleratorActivity on the thread that owns this
 * handler. Message 1 moves a frame counter that wraps from 23 back to 0 and sets the logo
 * background to the icon at that index. Message 0 copies the activity's current progress into a
 * percent label and a progress bar, and at the steps 17, 21 and 100 also sets a status message and
 * a line naming the app. All state lives in the activity and is read through its static accessors
 * when the message is handled, so the value shown is whatever progress holds at that moment.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.mivinex.lab.app_accelerator.AcceleratorActivity;

public class AcceleratorHandler extends Handler {
    final AcceleratorActivity activity;

    public AcceleratorHandler(AcceleratorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                // The counter wraps so the frame index stays in 0..23. For example, 23 becomes 24
                // here and is then reset to 0, so the icon array must hold at least 24 entries.
                AcceleratorActivity.setCounter(activity, AcceleratorActivity.getCounter(activity) + 1);

                if (AcceleratorActivity.getCounter(activity) == 24) {
                    AcceleratorActivity.setCounter(activity, 0);
                }

                {
                    // The lookup uses the counter after the wrap check, so index 24 is never read.
                    AcceleratorActivity.getLogoView(activity)
                            .setBackgroundResource(AcceleratorActivity.getIconIds(activity)[AcceleratorActivity.getCounter(activity)]);
                }
                break;
            case 0:
                AcceleratorActivity.getPercentText(activity)
                        .setText(String.valueOf(AcceleratorActivity.getProgress(activity)));
                AcceleratorActivity.getProgressBar(activity).setProgress(AcceleratorActivity.getProgress(activity));

                // Only progress 17, 21 and 100 change the status line, using entries 1, 2 and 3.
                // Other values leave the previous text in place, and entry 0 is never set by this
                // handler.
                if (AcceleratorActivity.getProgress(activity) == 17) {
                    AcceleratorActivity.getInfoText(activity)
                            .setText(AcceleratorActivity.getStatusMessages()[1]);
                } else if (AcceleratorActivity.getProgress(activity) == 21) {
                    AcceleratorActivity.getInfoText(activity)
                            .setText(AcceleratorActivity.getStatusMessages()[2]);
                } else if (AcceleratorActivity.getProgress(activity) == 100) {
                    AcceleratorActivity.getInfoText(activity)
                            .setText(AcceleratorActivity.getStatusMessages()[3]);
                }
                // The same three steps set a countdown line: 2 seconds at 17, 1 second at 21, and
                // no countdown at 100.
                if (AcceleratorActivity.getProgress(activity) == 17) {
                    AcceleratorActivity.getNameText(activity).setText("即将启动“"
                            + AcceleratorActivity.getAppName(activity)
                            + "” 2秒");
                } else if (AcceleratorActivity.getProgress(activity) == 21) {
                    AcceleratorActivity.getNameText(activity).setText("即将启动“"
                            + AcceleratorActivity.getAppName(activity)
                            + "” 1秒");
                } else if (AcceleratorActivity.getProgress(activity) == 100) {
                    AcceleratorActivity.getNameText(activity).setText("即将启动“"
                            + AcceleratorActivity.getAppName(activity)
                            + "”");
                }
                break;
        }
    }
}
