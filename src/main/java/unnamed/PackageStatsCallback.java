/*
 * Binder callback that receives size statistics for the app at one fixed index in SetActivity's
 * AppInfo list. It stores the sizes in that AppInfo and posts message 1 with the same index, so
 * SetHandler updates the matching size text on its own thread.
 */
package unnamed;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Message;

import com.mivinex.lab.app_accelerator.set.SetActivity;

public class PackageStatsCallback extends IPackageStatsObserver.Stub {
    final SetActivity activity;
    private int position;

    public PackageStatsCallback(SetActivity setActivity, int position) {
        this.activity = setActivity;
        this.position = position;
    }

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {

        SetActivity.getAppInfos(this.activity).get(this.position).cacheSize = stats.cacheSize;
        SetActivity.getAppInfos(this.activity).get(this.position).dataSize = stats.dataSize;
        SetActivity.getAppInfos(this.activity).get(this.position).codeSize = stats.codeSize;
        // The total counts data and code but leaves out cache. For example, 3 MB of data plus 10
        // MB of code gives 13 MB.
        SetActivity.getAppInfos(this.activity).get(this.position).totalSize = (stats.dataSize + stats.codeSize);

        // This callback runs on a binder thread, so the view update is passed to the handler
        // rather than done here.
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = this.position;
        SetActivity.getHandler(this.activity).sendMessage(msg);
    }
}
