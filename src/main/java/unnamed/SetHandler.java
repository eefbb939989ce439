/*
 * Handles messages for the app selection screen on its own thread. Message 200, from
 * AppLoadThread, attaches the prepared rows, fills the slots from the saved selection, dismisses
 * the progress indicator and starts AppScanThread. Message 1, from PackageStatsCallback, writes an
 * app's formatted size. Message 0 redraws one row icon, and message 2 puts one app into one slot.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mivinex.lab.app_accelerator.set.SetActivity;

import java.util.Iterator;

public class SetHandler extends Handler {
    final SetActivity activity;

    public SetHandler(SetActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 200:

                // Rows are added in AppInfo order, so child n of the list layout is the row for
                // AppInfo n. AppToggleListener depends on this when it shows a row again.
                Iterator<View> iterator = SetActivity.getRowViews(activity).iterator();
                while (iterator.hasNext()) {
                    SetActivity.getListLayout(activity).addView(iterator.next());
                }
                // The selection was pruned before 200 was posted, so each package is expected to
                // have an AppInfo. The slot lists must hold at least as many entries as selected
                // apps, which are capped at five.
                for (int j = 0; j < SetActivity.getApps(activity).size(); j++) {
                    String packageName = SetActivity.getApps(activity).get(j);
                    int m = SetActivity.findAppIndex(activity, packageName);
                    SetActivity.getSlotViews(activity).get(j)
                            .setBackgroundDrawable(SetActivity.getAppInfos(activity).get(m).icon);
                    SetActivity.getSlotTexts(activity).get(j)
                            .setText(SetActivity.getAppInfos(activity).get(m).appName);
                }

                SetActivity.dismissProgressFor(activity);
                // Sizes are requested only after the rows are attached, so every size text exists
                // before a message 1 can arrive for it.
                new AppScanThread(this).start();
                break;
            // arg1 is an index into both getAppInfos and getSizeTexts, and the two lists are
            // filled in the same order.
            case 1:
                int i = msg.arg1;
                // The displayed figure is codeSize alone, not the stored totalSize.
                SetActivity.getSizeTexts(activity).get(i)
                        .setText(SetActivity.formatAppSize(activity, SetActivity.getAppInfos(activity).get(i).codeSize));
                break;
            case 0:
                i = msg.arg1;

                {
                    SetActivity.getIconViews(activity).get(i)
                            .setBackgroundDrawable(SetActivity.getAppInfos(activity).get(i).icon);
                }

                break;
            case 2:
                int arg1 = msg.arg1;
                int arg2 = msg.arg2;
                // arg1 indexes the AppInfo list and arg2 indexes the slot lists, so the same app
                // can be placed in any slot.
                SetActivity.getSlotViews(activity).get(arg2)
                        .setBackgroundDrawable(SetActivity.getAppInfos(activity).get(arg1).icon);
                SetActivity.getSlotTexts(activity).get(arg2)
                        .setText(SetActivity.getAppInfos(activity).get(arg1).appName);
                break;
        }
    }
}
