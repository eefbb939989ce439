package unnamed;

import android.view.View;
import android.widget.TextView;

import com.mivinex.lab.app_accelerator.R;
import com.mivinex.lab.app_accelerator.set.SetActivity;

import java.util.ArrayList;

/**
 * Builds one row view per installed app off the UI thread, then signals the handler with 200.
 */
public class AppLoadThread extends Thread {
    final SetActivity activity;

    public AppLoadThread(SetActivity paramSetActivity) {
        this.activity = paramSetActivity;
    }

    public void run() {
        // The view lists are reused and cleared, or created when null, so running this again never
        // leaves duplicate rows.
        SetActivity.collectInstalledAppsOf(this.activity);

        if (SetActivity.getInstalledPackages2(this.activity) == null) {
            SetActivity.setInstalledPackages(this.activity, new ArrayList());
        } else {
            SetActivity.getInstalledPackages2(this.activity).clear();
        }
        if (SetActivity.getPendingApps(this.activity) == null) {
            SetActivity.setPendingApps(this.activity, new ArrayList());
        } else {
            SetActivity.getPendingApps(this.activity).clear();
        }
        if (SetActivity.getSizeInfos(this.activity) == null) {
            SetActivity.setSizeInfos(this.activity, new ArrayList());
        } else {
            SetActivity.getSizeInfos(this.activity).clear();
        }
        for (int i = 0; i < SetActivity.getAppInfos(this.activity).size(); i++) {
            AppInfo localAppInfo = (AppInfo) SetActivity.getAppInfos(this.activity).get(i);
            View localView2 = this.activity.getLayoutInflater().inflate(R.layout.list_info, null);
            View localView1 = localView2.findViewById(R.id.v_icon);
            localView1.setBackgroundDrawable(localAppInfo.icon);
            SetActivity.getInstalledPackages2(this.activity).add(localView1);
            ((TextView) localView2.findViewById(R.id.tv_name)).setText(localAppInfo.appName);
            TextView localTextView = (TextView) localView2.findViewById(R.id.tv_size);
            SetActivity.getPendingApps(this.activity).add(localTextView);

            // Each listener captures its own row index i, which SetHandler later uses to set the
            // size and icon.
            View.OnClickListener listener = new AppItemClickListener(this, i, localAppInfo);

            localView2.setOnClickListener(listener
            );
            // Apps already selected, and this app itself, are hidden from the list but still added
            // so indices stay aligned with getAppInfos.
            if (SetActivity.containsApp(this.activity, localAppInfo.packageName)) {
                localView2.setVisibility(View.GONE);
            }
            if (localAppInfo.packageName.equals(ActivityHelper.ownPackageName)) {
                localView2.setVisibility(View.GONE);
            }
            SetActivity.getSizeInfos(this.activity).add(localView2);
        }
        // Selected packages that are no longer installed are dropped and the change is saved, one
        // save per removal.
        for (int i = 0; i < SetActivity.getApps(this.activity).size(); i++) {
            String str = (String) SetActivity.getApps(this.activity).get(i);
            int j = SetActivity.findAppIndex(this.activity, str);
            if (j < 0) {
                SetActivity.getApps(this.activity).remove(i);
                SetActivity.saveAndToggleServiceOf(this.activity);
                // stay on this index, the next entry has moved into it
                i--;
            }
        }

        SetActivity.getHandler(this.activity).sendEmptyMessage(200);
    }
}
