/*
 * Robolectric tests of the activation prompt. With no points, pressing the action button shows the
 * current-points toast, opens the offers wall and leaves activation off. Once 50 points are
 * awarded, the same button spends them, stores activation through SetActivity's saved state and
 * finishes the screen. The close button finishes the screen without changing that state.
 */
package com.mivinex.lab.app_accelerator.set;

import com.mivinex.lab.app_accelerator.Host;
import com.mivinex.lab.app_accelerator.R;
import com.mivinex.sdk.os.OffersManager;
import com.mivinex.sdk.os.PointsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PromptActivityTest {

    @Test
    public void activationSpendsFiftyPointsAndOtherwiseShowsTheOffersWall() throws Exception {
        Host.ownTaskInFront();
        PromptActivity activity = Robolectric.buildActivity(PromptActivity.class).setup().get();
        // The wall count is read before the click, so the check below compares against this
        // baseline and not against an absolute number.
        int walls = OffersManager.getInstance(activity).getWallShownCount();
        activity.findViewById(R.id.btn_action).performClick();
        Host.run(50);
        // With zero points the toast reports a balance of 0, and no activation happens.
        assertEquals("当前积分:0", ShadowToast.getTextOfLatestToast());
        assertEquals(walls + 1, OffersManager.getInstance(activity).getWallShownCount());
        assertFalse(SetActivity.getActionState(activity));
        assertFalse(activity.isFinishing());

        // Awarding exactly 50 points brings the balance up to the cost, so after the second click
        // the balance must fall back to 0.
        PointsManager.getInstance(activity).awardPoints(50);
        activity.findViewById(R.id.btn_action).performClick();
        Host.run(50);
        assertEquals("恭喜您，激活成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(SetActivity.getActionState(activity));
        assertEquals(0, PointsManager.getInstance(activity).queryPoints());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeLeavesTheStateAsItWas() {
        Host.ownTaskInFront();
        PromptActivity activity = Robolectric.buildActivity(PromptActivity.class).setup().get();
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
        // Closing the prompt must leave the activation flag off.
        assertFalse(SetActivity.getActionState(activity));
    }
}
