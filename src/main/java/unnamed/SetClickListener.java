/*
 * Each click, from whatever view, starts SetActivity from the MainActivity given at construction,
 * which also serves as the Intent's context.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.mivinex.lab.app_accelerator.MainActivity;
import com.mivinex.lab.app_accelerator.set.SetActivity;

/**
 * Opens the settings screen.
 */
public class SetClickListener implements View.OnClickListener {
    final MainActivity activity;

    public SetClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.startActivity(new Intent(this.activity, SetActivity.class));
    }
}
