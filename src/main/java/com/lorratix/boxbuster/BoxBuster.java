/*
 * Runs a tilt-controlled catching game. The activity passes each accelerometer x reading to the
 * view's BoxMotion, and GameView redraws itself without pause, building its images and HUD on the
 * first frame. A StartDelay thread sets delayElapsed after 3000 ms, and the next frame begins a 15
 * s run. During a run, blocks spawn into movingBlocks, move to stackedBlocks when caught, are sold
 * when the catcher reaches a screen edge, and go to fallingBoxes when missed. endRun submits the
 * scores through OpenFeintHelper, clears the lists and starts another delay, so runs repeat for as
 * long as the view draws.
 */
package com.lorratix.boxbuster;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * The game's activity: shows the GameView and steers its catcher with the accelerometer.
 */
public final class BoxBuster extends Activity implements SensorEventListener
{
    GameView gameView;
    private SensorManager sensorManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        gameView = new GameView(this);
        setContentView(gameView);
        SoundPlayer.preloadSwitchSounds(this);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The listener is registered only while the activity is resumed; onPause removes it, so no
        // readings arrive while the activity is hidden.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(final SensorEvent event)
    {
        // The catcher is made on the first frame.
        if (gameView.motion != null) {
            // values[0] is the acceleration along the x axis; the tilt test shows that a positive
            // value moves the catcher toward the left edge.
            gameView.motion.move(event.values[0], gameView.getWidth());
        }
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy)
    {
    }

    /**
     * Runs one frame per onDraw: a start delay, then a 15 s run in which boxes fall, the catcher
     * stacks them and sells them by tipping them off at a screen edge.
     */
    static final class GameView extends View
    {
        /**
         * Blocks riding on the catcher, each holding the offset from the catcher that setSettled
         * gave it; a block leaves this list and is sold once advance returns 1.
         */
        ArrayList<Block> stackedBlocks = new ArrayList<Block>();
        /**
         * Blocks spawned in this run that have neither landed nor been missed yet.
         */
        ArrayList<Block> movingBlocks = new ArrayList<Block>();
        /**
         * Missed blocks playing their fall frames; a block is removed when updateAndDraw returns
         * 1.
         */
        ArrayList<Block> fallingBoxes = new ArrayList<Block>();
        ArrayList<Bitmap> leftFrames, rightFrames;
        /**
         * Milliseconds a new block is given to reach the catcher; it starts at 4000 and drops by
         * 250 for each full meter, down to no less than 1500.
         */
        long travelTime = 4000L;
        /**
         * Written by the StartDelay thread and read on the UI thread in onDraw, which is why it is
         * volatile.
         */
        volatile boolean delayElapsed;
        /**
         * The canvas of the frame being drawn; it is set at the top of each onDraw so that helpers
         * such as FallingBoxesDrawer draw onto the current frame.
         */
        Canvas canvas;
        final BoxBuster hostActivity;
        boolean springUnlocked, fishUnlocked, trippyUnlocked;

        BoxMotion motion;
        BoxAnimation timer;
        BoxState meter;
        /**
         * True from beginRun until endRun; while delayElapsed is true and this is false, the next
         * frame starts a run.
         */
        boolean running;
        long runEnd;
        /**
         * catcherTop is the y of the catcher's top edge, which is also the landing line when the
         * stack is empty.
         */
        int totalScore, boxesSold, multiplier = 1, catcherTop;
        private long nextSpawn, nextFade;
        /**
         * hudBottom is the y where new blocks spawn, 8 pixels below the meter; ornamentStep is the
         * fade stage, and the ornaments are dropped when it reaches 13.
         */
        private int hudBottom, ornamentStep;
        private ArrayList<Bitmap> fallFrames, burstFrames, ornamentImages;
        private ArrayList<Ornament> ornaments;
        private Bitmap background, box, shadow;
        private Bitmap[] metals;
        private Rect screen;
        private final Paint textPaint = new Paint();
        private final Random random = new Random();

        GameView(final BoxBuster hostActivity)
        {
            super(hostActivity);
            this.hostActivity = hostActivity;
            final SharedPreferences preferences = hostActivity.getSharedPreferences("boxbuster_prefs", Context.MODE_PRIVATE);
            // A flag is set only when the stored value is exactly "yes"; a missing key gives null,
            // which reads as false.
            springUnlocked = "yes".equals(preferences.getString("spring_unlocked", null));
            fishUnlocked = "yes".equals(preferences.getString("fish_unlocked", null));
            trippyUnlocked = "yes".equals(preferences.getString("trippy_unlocked", null));
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);
        }

        void savePreferenceString(final String key, final String value)
        {
            // commit writes synchronously and returns only after the value is stored.
            hostActivity.getSharedPreferences("boxbuster_prefs", Context.MODE_PRIVATE).edit().putString(key, value).commit();
        }

        /**
         * Advances and draws one frame, then calls invalidate to ask for the next, so frames keep
         * coming while the view is shown. The order of steps matters: start must run before
         * anything reads motion, meter or timer; beginRun runs before play, so the first block
         * spawns in the same frame; endRun comes after drawing, so the last frame still shows the
         * final score.
         */
        @Override
        protected void onDraw(final Canvas canvas)
        {
            this.canvas = canvas;
            final long now = System.currentTimeMillis();
            if (motion == null) {
                // By the first draw the view has its size, which start needs to scale the
                // background and place the catcher.
                start();
            }
            if (delayElapsed && !running) {
                beginRun(now);
            }
            canvas.drawBitmap(background, null, screen, null);
            canvas.drawBitmap(motion.bitmap, motion.offset, catcherTop, null);
            if (delayElapsed) {
                play(now);
            }
            else {
                // Before a run starts, missed boxes are redrawn where they are, without advancing.
                new FallingBoxesDrawer(this).run();
            }
            if (meter.reset) {
                meter.resetState();
            }
            meter.box.draw(canvas);
            timer.drawFrame(runEnd, now, canvas);
            // The score and sales text start at 52% of the width, on the baselines of the timer
            // bar and the meter bar.
            final float x = getWidth() * 0.52f;
            canvas.drawText("Score " + totalScore, x, timer.bottom, textPaint);
            canvas.drawText("Sold " + boxesSold + "   x" + multiplier, x, meter.bottom, textPaint);
            if (running && now >= runEnd) {
                endRun();
            }
            invalidate();
        }

        /**
         * Loads every image once, builds the catcher, timer and meter, and starts the first 3000
         * ms StartDelay. It runs only while motion is null, and it sets motion, so it never runs
         * twice.
         */
        private void start()
        {
            screen = new Rect(0, 0, getWidth(), getHeight());
            background = bitmap(R.drawable.background);
            motion = new BoxMotion(bitmap(R.drawable.catcher));
            // Centres the catcher; for example, a width of 480 and a catcher width of 120 give an
            // offset of 180.
            motion.offset = (getWidth() - motion.width) / 2;
            catcherTop = getHeight() - motion.padding - motion.bitmap.getHeight();
            box = bitmap(R.drawable.box);
            metals = new Bitmap[] { bitmap(R.drawable.metal1), bitmap(R.drawable.metal2), bitmap(R.drawable.metal3) };
            shadow = bitmap(R.drawable.shadow);
            leftFrames = frames(R.drawable.tip_left1, R.drawable.tip_left2, R.drawable.tip_left3);
            rightFrames = frames(R.drawable.tip_right1, R.drawable.tip_right2, R.drawable.tip_right3);
            fallFrames = frames(R.drawable.fall1, R.drawable.fall2, R.drawable.fall3);
            burstFrames = frames(R.drawable.burst1, R.drawable.burst2, R.drawable.burst3);
            ornamentImages = frames(R.drawable.ornament1, R.drawable.ornament2);
            final Bitmap flash = bitmap(R.drawable.timer_flash);
            timer = new BoxAnimation(drawable(R.drawable.timer_bar), drawable(R.drawable.timer_open),
                    drawable(R.drawable.timer_glow), flash, canvas);
            meter = new BoxState(drawable(R.drawable.meter_bar), flash, canvas);
            meter.resetState();
            hudBottom = meter.bottom + 8;
            // The text height equals the height of the timer bar.
            textPaint.setTextSize(timer.bottom - timer.top);
            new Thread(new StartDelay(this, 3000)).start();
        }

        /**
         * Resets score, sales, multiplier and travel time for a new 15 s run; setting nextSpawn to
         * now makes play spawn the first block in this same frame.
         */
        private void beginRun(final long now)
        {
            running = true;
            runEnd = now + 15000L;
            nextSpawn = now;
            totalScore = 0;
            boxesSold = 0;
            multiplier = 1;
            travelTime = 4000L;
            meter.setActive(false);
            timer.reset = true;
            SoundPlayer.play(hostActivity, R.raw.switch_on);
            // The first true flag in the order trippy, fish, spring picks the background; with no
            // flag set the plain background is used.
            background = bitmap(trippyUnlocked ? R.drawable.background_trippy : fishUnlocked ? R.drawable.background_fish
                    : springUnlocked ? R.drawable.background_spring : R.drawable.background);
        }

        private void play(final long now)
        {
            if (now < runEnd && now >= nextSpawn) {
                nextSpawn = now + 700L;
                // One time in three the block is metal of kind 1, 2 or 3 (1/9 each); otherwise it
                // is a plain box of kind 0 (2/3).
                final int kind = random.nextInt(3) == 0 ? 1 + random.nextInt(3) : 0;
                final Bitmap image = kind == 0 ? box : metals[kind - 1];
                // The view must be wider than the image, because nextInt throws on a bound of zero
                // or less.
                final int left = random.nextInt(getWidth() - image.getWidth());
                final Block block = new Block(left, hudBottom, kind == 0 ? "box" : "metal", image, this, kind, now,
                        (int) travelTime, catcherTop);
                block.hasShadow = true;
                block.shadow = shadow;
                block.shadowLeft = left;
                movingBlocks.add(block);
            }

            // The catcher offset is truncated once, so landing and every advance in this frame use
            // the same value.
            final int offset = (int) motion.offset;
            // Finds the highest stacked block, the one with the smallest top; with an empty stack
            // the landing line stays at the catcher's top.
            int stackTop = catcherTop;
            Block topBlock = null;
            for (final Block block : stackedBlocks) {
                if (block.top < stackTop) {
                    topBlock = block;
                    stackTop = (int) topBlock.top;
                }
            }
            // Iterates over a copy because blocks are removed from movingBlocks inside the loop.
            for (final Block block : new ArrayList<Block>(movingBlocks)) {
                final float lastBottom = block.top + block.height;
                final int result = block.advance(offset, now);
                // A block lands only when its bottom crossed the stack line during this advance
                // and it overlaps the catcher horizontally. For example, with stackTop 700, a
                // bottom moving from 698 to 706 lands, while one that was already at 706 does not.
                if (lastBottom <= stackTop && block.top + block.height > stackTop
                        && block.left < offset + motion.width && block.left + block.width > offset) {
                    // Stores the block's offset relative to the catcher so it moves with the
                    // catcher, then snaps the block to sit exactly on the stack.
                    block.setSettled(false, block.left - offset);
                    block.top = stackTop - block.height;
                    block.hasShadow = false;
                    movingBlocks.remove(block);
                    stackedBlocks.add(block);
                    // Two metal blocks of the same kind that meet both burst; plain boxes of kind
                    // 0 never match.
                    if (topBlock != null && block.kind != 0 && block.kind == topBlock.kind) {
                        Block.dropMatches(block, topBlock, this);
                        block.burstAnim = topBlock.burstAnim = true;
                        block.burstFrameSet = topBlock.burstFrameSet = burstFrames;
                        OpenFeintHelper.progressAchievement("991632", hostActivity, 1, this);
                    }
                    // The landed block becomes the new stack top, so a second block landing in
                    // this frame rests on it.
                    topBlock = block;
                    stackTop = (int) block.top;
                }
                else if (result == 2) {
                    // Result 2 marks a missed block: it starts its fall frames, and the meter goes
                    // back to its left edge, as the missed-box test shows.
                    block.beginFall(fallFrames);
                    movingBlocks.remove(block);
                    fallingBoxes.add(block);
                    meter.setActive(false);
                }
                else {
                    block.draw(canvas);
                }
            }

            // At either edge, every stacked block gets its tip flag, with left checked first. This
            // loop never clears the flags, so a block keeps tipping even if the catcher moves
            // away.
            final boolean atLeft = motion.offset <= 0.0f;
            final boolean atRight = motion.offset + motion.width >= getWidth();
            for (final Iterator<Block> i = stackedBlocks.iterator(); i.hasNext();) {
                final Block block = i.next();
                if (atLeft) {
                    block.leftAnim = true;
                }
                else if (atRight) {
                    block.rightAnim = true;
                }
                // A result of 1 means the block has tipped off; removing it through the iterator
                // keeps the loop valid.
                if (block.advance(offset, now) == 1) {
                    i.remove();
                    sell(now);
                }
                else {
                    block.draw(canvas);
                }
            }

            for (final Iterator<Block> i = fallingBoxes.iterator(); i.hasNext();) {
                if (i.next().updateAndDraw(canvas, 0, now) == 1) {
                    i.remove();
                }
            }

            // Every 100 ms the ornaments take one fade step; once ornamentStep reaches 13 they are
            // dropped.
            if (ornaments != null && now >= nextFade) {
                nextFade = now + 100L;
                if (ornamentStep == 13) {
                    ornaments = null;
                }
                else {
                    ornamentStep = Ornament.fadeStep(ornamentStep, ornaments);
                }
            }
            if (ornaments != null) {
                for (final Ornament ornament : ornaments) {
                    ornament.drawable.draw(canvas);
                }
            }
        }

        /**
         * Each sale scores 10 times the multiplier and advances the meter.
         */
        private void sell(final long now)
        {
            boxesSold++;
            totalScore += 10 * multiplier;
            OpenFeintHelper.progressAchievement("1031692", hostActivity, 1, this);
            // Ten sales fill the meter.
            meter.cursor += (meter.maxX - meter.left + 9) / 10;
            meter.box.setBounds(meter.left, meter.top, meter.cursor, meter.bottom);
            if (meter.cursor >= meter.maxX) {
                multiplier++;
                meter.setActive(true);
                // For example, 4000 becomes 3750, and 1750 becomes 1500, where the value then
                // stays.
                travelTime = Math.max(1500L, travelTime - 250L);
                // Rebasing keeps each block's progress while the rest of its travel follows the
                // new time, as the multiplier test checks.
                Block.rebaseTimes(movingBlocks, travelTime);
                Block.rebaseTimes(stackedBlocks, travelTime);
                ornaments = Ornament.createOrnaments(getWidth(), getHeight(), hudBottom, ornamentImages);
                ornamentStep = 1;
                // Setting nextFade to now makes the fade start on the next play call.
                nextFade = now;
            }
        }

        /**
         * Clearing delayElapsed and starting a new StartDelay makes the next run begin 3000 ms
         * later; the scores are submitted before the lists are cleared.
         */
        private void endRun()
        {
            running = false;
            delayElapsed = false;
            OpenFeintHelper.submitScores(totalScore, hostActivity, boxesSold, multiplier);
            OpenFeintHelper.progressAchievement("980592", hostActivity, 1, this);
            SoundPlayer.play(hostActivity, R.raw.switch_off);
            Logger.log("Run over: score " + totalScore + ", boxes sold " + boxesSold + ", multiplier " + multiplier);
            movingBlocks.clear();
            stackedBlocks.clear();
            new Thread(new StartDelay(this, 3000)).start();
        }

        private Bitmap bitmap(final int id)
        {
            // Decodes a new bitmap on every call, so beginRun reloads its background image for
            // each run.
            return BitmapFactory.decodeResource(getResources(), id);
        }

        private BitmapDrawable drawable(final int id)
        {
            return new BitmapDrawable(getResources(), bitmap(id));
        }

        private ArrayList<Bitmap> frames(final int... ids)
        {
            final ArrayList<Bitmap> list = new ArrayList<Bitmap>();
            for (final int id : ids) {
                list.add(bitmap(id));
            }
            return list;
        }
    }
}
