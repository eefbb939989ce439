/*
 * Dialog button listener on the network speed screen whose click does nothing beyond whatever the
 * dialog itself does.
 */
package unnamed;

import android.content.DialogInterface;

import com.mivinex.lab.app_accelerator.speed.NetworkSpeedActivity;

public class DialogCancelListener implements DialogInterface.OnClickListener
{
  final NetworkSpeedActivity activity;

  public DialogCancelListener(NetworkSpeedActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
  }
}
