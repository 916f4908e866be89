/*
 * Tests the ad-free period that a watched rewarded ad grants: first through the novel list's
 * reward menu, checking that ads hide and that the end time is stored in PreferenceValues; then
 * directly through RewardManager.applyReward with a fixed now.
 */
package com.solleto.novel.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.TestSupport;
import com.solleto.novel.ui.NovelListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RewardManagerTest {
    @Rule
    public TestSupport support = new TestSupport();

    /**
     * The list's "watch a video to remove ads" menu: ads show until the rewarded ad (the ad
     * stand-in) has been watched, then stop for 12 hours, stored in the preferences.
     */
    @Test
    public void rewardedAdFromListMenuGrantsTwelveAdFreeHours() {
        NovelListActivity list = Robolectric.buildActivity(NovelListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceValues pv = PreferenceValues.getInstance(support.app);
        // A fresh install shows ads, has no reward time yet, and offers the reward item.
        assertTrue(pv.isShowAd());
        assertNull(pv.getRewardTime());
        assertTrue(rewardItemVisible(list));

        // The time is taken before the click, so granted is at least 12 hours; the upper bound
        // allows 60,000 ms of slack for the time the click takes.
        long before = System.currentTimeMillis();
        shadowOf(list).clickMenuItem(R.id.action_reward);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(pv.isShowAd());
        long granted = pv.getRewardTime().getTime() - before;
        assertTrue(granted >= TimeUnit.HOURS.toMillis(12) && granted < TimeUnit.HOURS.toMillis(12) + 60000);
        // The value read through init has to match the value held in memory, which shows that the
        // end time was saved to the settings.
        assertEquals(pv.getRewardTime(), PreferenceValues.init(support.app).getRewardTime());
        assertEquals(View.GONE, list.findViewById(R.id.adLayout1).getVisibility());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(done).getMessage().toString().endsWith("広告を解除します"));
        // Still offered while ad-free (a reward extends the period), also after a restart.
        list.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rewardItemVisible(list));
        // A second list activity built after the reward also shows the item.
        assertTrue(rewardItemVisible(Robolectric.buildActivity(NovelListActivity.class).setup().get()));
    }

    private static boolean rewardItemVisible(NovelListActivity list) {
        return ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_reward).isVisible();
    }

    /** Each reward adds 12 hours to a running period, but never past 48 hours from now. */
    @Test
    public void rewardExtendsRunningPeriodUpToFortyEightHours() {
        PreferenceValues pv = PreferenceValues.getInstance(support.app);
        Date now = new Date();
        pv.setRewardTime(new Date(now.getTime() + TimeUnit.HOURS.toMillis(10)));
        // 10 hours left plus 12 gives 22 hours from now; now is passed in, so the result is exact.
        RewardManager.applyReward(pv, now);
        assertEquals(now.getTime() + TimeUnit.HOURS.toMillis(22), pv.getRewardTime().getTime());

        pv.setRewardTime(new Date(now.getTime() + TimeUnit.HOURS.toMillis(40)));
        // 40 hours left plus 12 would be 52 hours, which is capped at 48 hours from now.
        RewardManager.applyReward(pv, now);
        assertEquals(now.getTime() + TimeUnit.HOURS.toMillis(48), pv.getRewardTime().getTime());
    }
}
