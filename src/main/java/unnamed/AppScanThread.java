/*
 * Requests the package size of each app in the activity's AppInfo list by index, on a background
 * thread. If one request throws, its message is logged and the loop moves on to the next app.
 * SetHandler starts this thread after the rows are attached.
 */
package unnamed;

import com.mivinex.lab.app_accelerator.set.SetActivity;

class AppScanThread extends Thread {
    final SetHandler handler;

    AppScanThread(SetHandler handler) {
        this.handler = handler;
    }

    public void run() {
        for (int i = 0; i < SetActivity.getAppInfos(this.handler.activity).size(); i++) {
            try {
                this.handler.activity.getPackageSize(
                        SetActivity.getAppInfos(this.handler.activity).get(i).packageName, i);
            } catch (Exception e) {
                AppLog.log(SetActivity.getTag(),
                        e.getMessage()
                );
            }
        }
    }
}
