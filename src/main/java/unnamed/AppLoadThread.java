/*
 * Builds the app-list rows for SetActivity on a background thread. It collects the installed apps
 * and resets three lists of icon views, size texts and row views, so that index i in each one
 * matches index i in getAppInfos. It then inflates one row per app with a click listener, hides
 * rows that are already selected or belong to this app's own package, and drops saved selections
 * whose package has no AppInfo. Rows are only inflated here; posting 200 lets SetHandler attach
 * them on the UI thread.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.mivinex.lab.app_accelerator.R;
import com.mivinex.lab.app_accelerator.set.SetActivity;

import java.util.ArrayList;

public class AppLoadThread extends Thread {
    final SetActivity activity;

    public AppLoadThread(SetActivity activity) {
        this.activity = activity;
    }

    public void run() {
        SetActivity.collectInstalledAppsOf(this.activity);

        // Each list is reused if it already exists. Clearing it on a reload keeps its indexes
        // aligned with the freshly collected AppInfo list.
        if (SetActivity.getIconViews(this.activity) == null) {
            SetActivity.setIconViews(this.activity, new ArrayList<View>());
        } else {
            SetActivity.getIconViews(this.activity).clear();
        }
        if (SetActivity.getSizeTexts(this.activity) == null) {
            SetActivity.setSizeTexts(this.activity, new ArrayList<TextView>());
        } else {
            SetActivity.getSizeTexts(this.activity).clear();
        }
        if (SetActivity.getRowViews(this.activity) == null) {
            SetActivity.setRowViews(this.activity, new ArrayList<View>());
        } else {
            SetActivity.getRowViews(this.activity).clear();
        }
        for (int i = 0; i < SetActivity.getAppInfos(this.activity).size(); i++) {
            AppInfo appInfo = SetActivity.getAppInfos(this.activity).get(i);
            View rowView = this.activity.getLayoutInflater().inflate(R.layout.list_info, null);
            View iconView = rowView.findViewById(R.id.v_icon);
            iconView.setBackgroundDrawable(appInfo.icon);
            SetActivity.getIconViews(this.activity).add(iconView);
            ((TextView) rowView.findViewById(R.id.tv_name)).setText(appInfo.appName);
            TextView sizeText = (TextView) rowView.findViewById(R.id.tv_size);
            SetActivity.getSizeTexts(this.activity).add(sizeText);

            // The listener receives i, the same index used for the size text and the AppInfo, so
            // later updates can find this row by position.
            View.OnClickListener listener = new AppItemClickListener(this, i, appInfo);

            rowView.setOnClickListener(listener
            );
            if (SetActivity.containsApp(this.activity, appInfo.packageName)) {
                rowView.setVisibility(View.GONE);
            }
            if (appInfo.packageName.equals(ActivityHelper.ownPackageName)) {
                rowView.setVisibility(View.GONE);
            }
            SetActivity.getRowViews(this.activity).add(rowView);
        }
        // Removes saved packages whose AppInfo no longer exists. For example, with [a, gone, b],
        // "gone" is removed at i = 1; the i-- and the loop's i++ then check index 1 again, which
        // now holds b. The list is saved after each removal.
        for (int i = 0; i < SetActivity.getApps(this.activity).size(); i++) {
            String packageName = SetActivity.getApps(this.activity).get(i);
            int j = SetActivity.findAppIndex(this.activity, packageName);
            if (j < 0) {
                SetActivity.getApps(this.activity).remove(i);
                SetActivity.saveAndToggleServiceOf(this.activity);
                // stay on this index, the next entry has moved into it
                i--;
            }
        }

        // The message is posted only after every row is built and the selection is pruned.
        // SetHandler relies on both when it fills the slots.
        SetActivity.getHandler(this.activity).sendEmptyMessage(200);
    }
}
