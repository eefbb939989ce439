/*
 * Closes the prompt screen without changing the saved action state, so the two-app limit stays in
 * force.
 */
package unnamed;

import android.view.View;

import com.mivinex.lab.app_accelerator.set.PromptActivity;

public class PromptCloseListener implements View.OnClickListener {
    final PromptActivity activity;

    public PromptCloseListener(PromptActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.finish();
    }
}
