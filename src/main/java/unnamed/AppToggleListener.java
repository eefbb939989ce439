/*
 * Handles a tap on one of the selected-app slots. It removes the app at that slot index from the
 * selection and makes its row in the app list visible again so it can be re-added. It then redraws
 * every slot so the remaining apps shift toward the front.
 */
package unnamed;

import android.view.View;

import com.mivinex.lab.app_accelerator.R;
import com.mivinex.lab.app_accelerator.set.SetActivity;

public class AppToggleListener implements View.OnClickListener {
    final SetActivity activity;
    private final int index;

    public AppToggleListener(SetActivity set, int index) {
        this.activity = set;
        this.index = index;
    }

    public void onClick(View v) {
        // A slot with no app behind it has an index at or beyond the list size, so the tap does
        // nothing.
        if (index < SetActivity.getApps(this.activity).size()) {
            String packageName = SetActivity.getApps(this.activity).get(index);
            SetActivity.removeSelectedApp(this.activity, packageName);
            int row = SetActivity.findAppIndex(this.activity, packageName);
            // row indexes the list children; this relies on getListLayout holding one child per
            // AppInfo in the same order.
            SetActivity.getListLayout(this.activity).getChildAt(row).setVisibility(View.VISIBLE);
            int appCount = SetActivity.getApps(this.activity).size();
            // Every slot is redrawn: the first appCount slots take the remaining apps, and the rest
            // get the empty icon and blank text.
            for (int j = 0; j < SetActivity.getSlotViews(this.activity).size(); j++) {
                if (j < appCount) {
                    // For example, with [a, b, c], tapping slot 0 leaves [b, c]: slots 0 and 1 now
                    // show b and c, and slot 2 onward shows the empty icon.
                    int i = SetActivity.findAppIndex(this.activity, SetActivity.getApps(this.activity).get(j));
                    // A negative index means the package has no AppInfo, so that slot is drawn as
                    // empty.
                    if (i >= 0) {
                        SetActivity.getSlotViews(this.activity).get(j)
                                .setBackgroundDrawable(SetActivity.getAppInfos(this.activity).get(i).icon);
                        SetActivity.getSlotTexts(this.activity).get(j)
                                .setText(SetActivity.getAppInfos(this.activity).get(i).appName);
                    } else {
                        SetActivity.getSlotViews(this.activity).get(j)
                                .setBackgroundResource(R.drawable.ic_set_no_add);
                        SetActivity.getSlotTexts(this.activity).get(j).setText("");
                    }
                } else {
                    SetActivity.getSlotViews(this.activity).get(j).setBackgroundResource(R.drawable.ic_set_no_add);
                    SetActivity.getSlotTexts(this.activity).get(j).setText("");
                }
            }
        }
    }
}
