/*
 * Dialog button listener that starts a speed test. If the network is available it disables the
 * test button and dispatches the connection start; otherwise the click has no effect.
 */
package unnamed;

import android.content.DialogInterface;

import com.mivinex.lab.app_accelerator.speed.NetworkSpeedActivity;

public class DialogConfirmListener implements DialogInterface.OnClickListener
{
  final NetworkSpeedActivity activity;

  public DialogConfirmListener(NetworkSpeedActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {

      if (NetworkSpeedActivity.isNetworkAvailable(this.activity)){
          // The test button is disabled before the start is dispatched, so it cannot be pressed
          // again while this test begins.
          NetworkSpeedActivity.getTestButton(this.activity).setEnabled(false);
          NetworkSpeedActivity.dispatchStartConnection(this.activity);
      }

  }
}
