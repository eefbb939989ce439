/*
 * Closes the app selection screen by finishing SetActivity; nothing is saved or changed at this
 * point.
 */
package unnamed;

import android.view.View;

import com.mivinex.lab.app_accelerator.set.SetActivity;

public class SetCloseListener implements View.OnClickListener {
    final SetActivity activity;

    public SetCloseListener(SetActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.finish();
    }
}
