/*
 * Handles the activation button on the prompt screen by checking the user's points. At 50 points
 * or more it spends 50, saves the action state as true (which lifts the two-app limit in
 * AppItemClickListener), shows a success message and closes the screen. With fewer points it shows
 * the current balance and opens the offers wall.
 */
package unnamed;

import android.view.View;

import com.mivinex.lab.app_accelerator.set.PromptActivity;
import com.mivinex.lab.app_accelerator.set.SetActivity;
import com.mivinex.sdk.os.OffersManager;
import com.mivinex.sdk.os.PointsManager;

public class PromptActivateListener implements View.OnClickListener {
    final PromptActivity activity;

    public PromptActivateListener(PromptActivity activity) {
        this.activity = activity;
    }

    public void onClick(View paramView) {
        int i = PointsManager.getInstance(this.activity).queryPoints();
        // For example, a balance of 49 opens the offers wall, while a balance of 50 activates and
        // leaves 0 points.
        if (i >= 50) {
            PointsManager.getInstance(this.activity).spendPoints(50);
            SetActivity.saveActionState(this.activity, true);
            ToastUtil.showSuccess(this.activity, "恭喜您，激活成功！");
            this.activity.finish();
        } else {
            ToastUtil.showInfo(this.activity, "当前积分:" + i);
            OffersManager.getInstance(this.activity).showOffersWall();
        }
    }
}
