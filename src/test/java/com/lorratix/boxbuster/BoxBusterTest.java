/*
 * Plays the real activity under Robolectric with native graphics, drawing each frame into a bitmap
 * by hand instead of relying on the invalidate loop. The tests reach into the view's fields: they
 * set delayElapsed instead of waiting, age blocks by moving their times back, and stack blocks
 * directly to build each case. Leaderboard scores are read back through the OpenFeint classes
 * under stubs to check what a run submitted.
 */
package com.lorratix.boxbuster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The game's jobs, played frame by frame through BoxBuster and its GameView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoxBusterTest
{
    private SensorManager sensorManager;
    private SharedPreferences preferences;
    private BoxBuster.GameView view;
    private Bitmap bitmap;

    @Before
    public void setUp()
    {
        // Gives every MediaPlayer data source empty media info, so the switch sounds can prepare
        // and play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        final Context app = RuntimeEnvironment.getApplication();
        // as on platforms that refuse world-readable preferences
        app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer must exist before the activity is built, because onResume looks it up
        // during setup.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        view = Robolectric.buildActivity(BoxBuster.class).setup().get().gameView;
        preferences = app.getSharedPreferences("boxbuster_prefs", Context.MODE_PRIVATE);
        bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // This first frame runs start, which creates the catcher and starts the 3000 ms StartDelay
        // thread.
        frame();
    }

    private void frame()
    {
        view.draw(new Canvas(bitmap));
    }

    private void startRun()
    {
        view.delayElapsed = true;
        frame();
    }

    private void frameUntil(final BooleanSupplier done)
    {
        // Fails the test if the condition is not met within 2000 ms of frames.
        final long deadline = System.currentTimeMillis() + 2000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            frame();
        }
    }

    /**
     * Moving both times back makes the block look that many milliseconds older, without sleeping.
     */
    private static void age(final Block block, final long millis)
    {
        block.startTime -= millis;
        block.endTime -= millis;
    }

    /** A block riding on the catcher at the given height. */
    private Block stacked(final String type, final int kind, final int top)
    {
        // Uses the catcher's bitmap so the block is exactly as wide as the catcher and sits over
        // it, with a relative offset of 0.
        final Block block = new Block((int) view.motion.offset, top, type, view.motion.bitmap, view, kind,
                System.currentTimeMillis(), 4000, view.catcherTop);
        block.setSettled(false, 0);
        view.stackedBlocks.add(block);
        return block;
    }

    static long score(final String board)
    {
        // Stays 0 when no entry exists or when the callback has not run by the time getUserScore
        // returns.
        final long[] score = { 0 };
        new Leaderboard(board).getUserScore(OpenFeint.getCurrentUser(), new Leaderboard.GetUserScoreCB() {
            @Override
            public void onSuccess(final Score entry)
            {
                if (entry != null) {
                    score[0] = entry.score;
                }
            }
        });
        return score[0];
    }

    @Test
    public void runStartsAfterTheDelayAndBoxesFall() throws InterruptedException
    {
        frame();
        assertFalse(view.running);
        assertTrue(view.movingBlocks.isEmpty());

        // Waits for the real StartDelay thread, which needs 3000 ms, polling every 50 ms.
        final long deadline = System.currentTimeMillis() + 4000;
        while (!view.delayElapsed && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        frame();
        assertTrue(view.running);
        assertTrue(SoundPlayer.activePlayers.stream().anyMatch(MediaPlayer::isPlaying));
        // beginRun sets nextSpawn to now, so the run's first frame spawns exactly one block.
        assertEquals(1, view.movingBlocks.size());
        final Block block = view.movingBlocks.get(0);
        final float top = block.top;
        age(block, 1000);
        frame();
        assertTrue(block.top > top);
    }

    @Test
    public void tiltMovesTheCatcher()
    {
        final float offset = view.motion.offset;
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] { 4, 0, 9.8f }).build());
        assertTrue(view.motion.offset < offset);
    }

    @Test
    public void caughtBoxIsSoldAtAnEdge()
    {
        startRun();
        final Block block = view.movingBlocks.get(0);
        block.left = (int) view.motion.offset;
        // With 4000 ms of travel, 3960 ms of age puts the block just above the catcher, so its
        // bottom crosses catcherTop in the next frame.
        age(block, 3960);
        frame();
        assertTrue(view.stackedBlocks.contains(block));

        // An offset of 0 counts as the left edge, so the stacked block tips off and sells for 10
        // points at multiplier 1.
        view.motion.offset = 0;
        frameUntil(() -> view.boxesSold == 1);
        assertEquals(10, view.totalScore);
        assertTrue(view.stackedBlocks.isEmpty());
    }

    @Test
    public void metalPairBurstsAndDropsTheOthersOfItsKind()
    {
        startRun();
        view.movingBlocks.clear();
        final int height = view.motion.bitmap.getHeight();
        // Stacks kinds 2, 3 and 2 from the bottom up, then drops a kind-2 block 1 pixel above the
        // top one, so it lands on a match.
        final Block low = stacked("metal", 2, view.catcherTop - height);
        final Block other = stacked("metal", 3, view.catcherTop - 2 * height);
        final Block top = stacked("metal", 2, view.catcherTop - 3 * height);
        final Block landing = new Block((int) view.motion.offset, view.catcherTop - 4 * height - 1, "metal",
                view.motion.bitmap, view, 2, System.currentTimeMillis() - 2000, 4000, view.catcherTop);
        view.movingBlocks.add(landing);
        frame();

        assertTrue(landing.burstAnim && top.burstAnim);
        // The assertions show that a match sends the lower block of the same kind back to
        // movingBlocks as a plain box, while the kind-3 block stays.
        assertTrue(view.movingBlocks.contains(low));
        assertEquals(0, low.kind);
        assertTrue(view.stackedBlocks.contains(other));
        // The two bursting blocks are sold, leaving only the kind-3 block.
        frameUntil(() -> view.boxesSold == 2);
        assertEquals(1, view.stackedBlocks.size());
    }

    @Test
    public void missedBoxFallsIsRemovedAndTheMeterEmpties()
    {
        startRun();
        final Block block = view.movingBlocks.get(0);
        block.left = 0;
        // The meter is pushed 30 pixels in so the test can see it return to its left edge.
        view.meter.cursor = view.meter.left + 30;
        // 8000 ms is past the 4000 ms travel time, so advance reports the block as missed.
        age(block, 8000);
        frame();
        frame();
        assertTrue(view.fallingBoxes.contains(block));
        assertFalse(view.movingBlocks.contains(block));
        assertEquals(view.meter.left, view.meter.cursor);
        frameUntil(() -> view.fallingBoxes.isEmpty());
    }

    @Test
    public void fullMeterRaisesTheMultiplierAndKeepsProgress()
    {
        startRun();
        final Block moving = view.movingBlocks.get(0);
        age(moving, 2000);
        // One sale from maxX - 1 fills the meter, and 1750 minus 250 lands exactly on the 1500
        // floor.
        view.travelTime = 1750;
        view.meter.cursor = view.meter.maxX - 1;
        stacked("box", 0, view.catcherTop - view.motion.bitmap.getHeight()).leftAnim = true;
        frameUntil(() -> view.multiplier == 2);
        final float progress = moving.progress;
        frame();

        assertEquals(1500, view.travelTime);
        assertEquals(progress, moving.progress, 0.1f);
    }

    @Test
    public void runEndSubmitsTheScoresAndProgressesTheAchievement()
    {
        startRun();
        // Each value is one above the current leaderboard entry, so the submission must replace
        // it.
        view.totalScore = (int) score("715577") + 10;
        view.boxesSold = (int) score("715587") + 1;
        view.multiplier = (int) score("715597") + 1;
        // A runEnd in the past makes this frame call endRun.
        view.runEnd = System.currentTimeMillis() - 1;
        frame();

        assertFalse(view.running || view.delayElapsed);
        assertTrue(view.movingBlocks.isEmpty());
        assertEquals(view.totalScore, score("715577"));
        assertEquals(view.boxesSold, score("715587"));
        assertEquals(view.multiplier, score("715597"));
        assertEquals(1.0f, preferences.getFloat("980592", 0), 0);
    }

    @Test
    public void backgroundUnlockedAtFullProgressIsSavedToastedAndReadBack()
    {
        // With this progress already stored, ending one run is expected to unlock the trippy
        // background.
        preferences.edit().putFloat("980592", 100).commit();
        startRun();
        view.runEnd = System.currentTimeMillis() - 1;
        frame();
        assertTrue(view.trippyUnlocked);
        assertEquals("yes", preferences.getString("trippy_unlocked", null));
        assertEquals("New Background Unlocked!", ShadowToast.getTextOfLatestToast());

        // A new activity shows that the unlock is read back from preferences.
        view = Robolectric.buildActivity(BoxBuster.class).setup().get().gameView;
        assertTrue(view.trippyUnlocked);
        frame();
        startRun();
        // Checks a pixel near the bottom-left corner against the trippy background's colour.
        assertEquals(0xFF5C1A6E, bitmap.getPixel(1, bitmap.getHeight() - 2));
    }
}
