/*
 * Handles a tap on an installed-app row by adding that app's package to the activity's accelerate
 * list, within two limits. When two or more apps are already chosen and the saved action state is
 * false, the tap opens PromptActivity instead. Otherwise the list is capped at five entries.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mivinex.lab.app_accelerator.set.PromptActivity;
import com.mivinex.lab.app_accelerator.set.SetActivity;

class AppItemClickListener implements View.OnClickListener {
    final AppLoadThread loader;
    private final int position;
    private final AppInfo info;

    AppItemClickListener(AppLoadThread loadThread, int position, AppInfo appInfo) {
        this.loader = loadThread;
        this.position = position;
        this.info = appInfo;
    }

    public void onClick(View view) {
        // For example, with 2 apps chosen and no activation the prompt opens. After activation, a
        // 6th app is refused once the list size reaches 5.
        if ((SetActivity.getApps(this.loader.activity).size() >= 2) && (!SetActivity.getActionState((Context) this.loader.activity))) {

            this.loader.activity.startActivity(new Intent(this.loader.activity,
                    PromptActivity.class));
        } else {

            if (SetActivity.getApps(this.loader.activity).size() >= 5) {
                NetUtil
                        .showToast(this.loader.activity, "加速名单已满！");
            } else {
                // The activity is notified with this row's index, the package is added, the list
                // is saved, and the row is hidden so the same app cannot be added twice.
                SetActivity.notifySendProgress(this.loader.activity, this.position);
                SetActivity.getApps(this.loader.activity).add(this.info.packageName);
                SetActivity.saveAndToggleServiceOf(this.loader.activity);
                view.setVisibility(View.GONE);
            }

        }
    }
}
