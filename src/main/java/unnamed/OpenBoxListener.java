/*
 * Opens BoxActivity from the network speed screen with an explicit intent. No flags are set, so
 * the speed screen stays underneath on the back stack.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.mivinex.lab.app_accelerator.box.BoxActivity;
import com.mivinex.lab.app_accelerator.speed.NetworkSpeedActivity;

public class OpenBoxListener implements View.OnClickListener {
    final NetworkSpeedActivity activity;

    public OpenBoxListener(NetworkSpeedActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {

        Intent intent = new Intent(this.activity, BoxActivity.class);
        this.activity.startActivity(intent);
    }
}
