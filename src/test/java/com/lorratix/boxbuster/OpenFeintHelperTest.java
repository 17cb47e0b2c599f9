/*
 * Checks how OpenFeintHelper submits scores and advances achievements through the OpenFeint
 * classes under stubs and the shared preferences file. The stub's state is static, so a test that
 * changes it restores it afterwards.
 */
package com.lorratix.boxbuster;

import static com.lorratix.boxbuster.BoxBusterTest.score;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Achievement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The rules the game's scores and achievements rest on. */
@RunWith(RobolectricTestRunner.class)
public class OpenFeintHelperTest
{
    private BoxBuster activity;
    private SharedPreferences preferences;

    @Before
    public void setUp()
    {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        activity = Robolectric.buildActivity(BoxBuster.class).setup().get();
        preferences = activity.getSharedPreferences("boxbuster_prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void lowerScoreIsNotSubmitted()
    {
        // Adding 100 to the current entry guarantees a new best; the lower score sent next must
        // leave it in place.
        final int high = (int) score("715577") + 100;
        OpenFeintHelper.submitScores(high, activity, 0, 0);
        OpenFeintHelper.submitScores(high - 50, activity, 0, 0);
        assertEquals(high, score("715577"));
    }

    @Test
    public void nothingHappensWhenNoUserIsLoggedIn()
    {
        // Sign-in is switched off, and finally switches it back on so the other tests see a
        // signed-in player.
        OpenFeint.userLoggedIn = false;
        try {
            final long before = score("715577");
            OpenFeintHelper.submitScores((int) before + 1, activity, 0, 0);
            OpenFeintHelper.progressAchievement("1031692", activity, 1, activity.gameView);
            OpenFeintHelper.unlockAchievement("logged-out", activity, true);
            assertEquals(before, score("715577"));
            // No local progress is written while signed out.
            assertFalse(preferences.contains("1031692"));
            assertFalse(new Achievement("logged-out").isUnlocked);
        }
        finally {
            OpenFeint.userLoggedIn = true;
        }
    }

    @Test
    public void serverProgressOnlyAtItsSteps()
    {
        // Local progress goes from 99.5 to 100.5, yet the achievement is not unlocked, so the
        // service is not told at that value.
        preferences.edit().putFloat("991632", 99.5f).commit();
        OpenFeintHelper.progressAchievement("991632", activity, 1, activity.gameView);
        assertEquals(100.5f, preferences.getFloat("991632", 0), 0);
        assertFalse(new Achievement("991632").isUnlocked);

        // Going from 99 to 100 lands on a step, and the achievement is unlocked.
        preferences.edit().putFloat("991632", 99).commit();
        OpenFeintHelper.progressAchievement("991632", activity, 1, activity.gameView);
        assertTrue(new Achievement("991632").isUnlocked);
    }

    @Test
    public void unlockAchievementUnlocksOnce()
    {
        OpenFeintHelper.unlockAchievement("unlock-once", activity, true);
        assertTrue(new Achievement("unlock-once").isUnlocked);
        OpenFeintHelper.unlockAchievement("unlock-once", activity, true);
        // One toast across both calls shows that the second unlock is skipped.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
