/*
 * Runs the game in real time under Robolectric. Each loop iteration sends a tilt reading, draws a
 * frame, runs pending main-looper work, and echoes new BoxBuster log lines and toasts to standard
 * output. It saves a screenshot every two seconds and prints the score of the last run that ended.
 * It asserts nothing.
 */
package com.lorratix.boxbuster;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the game with Robolectric as its host and plays it in real time (not a test):
 * mvn test -Dtest=Play -Dtilt=4,-4 -Dseconds=25
 * Each -Dtilt value is the accelerometer's x for one second, in turn; a screenshot every two
 * seconds goes to target/play/frame-NN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play
{
    @Test
    public void play() throws Exception
    {
        final String[] tilts = System.getProperty("tilt", "0").split(",");
        final long seconds = Long.parseLong(System.getProperty("seconds", "25"));
        final SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        final Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());

        final BoxBuster.GameView view = Robolectric.buildActivity(BoxBuster.class).setup().get().gameView;
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        final File dir = new File("target/play");
        dir.mkdirs();
        final long start = System.currentTimeMillis();
        int shots = 0, logs = 0, toasts = 0;
        boolean running = false;
        String lastRun = "none ended";
        for (long now = start; now < start + seconds * 1000; now = System.currentTimeMillis()) {
            // Picks the tilt for the current whole second, wrapping around; with 4,-4 the tilt is
            // 4 in second 0, -4 in second 1 and 4 again in second 2.
            final float tilt = Float.parseFloat(tilts[(int) ((now - start) / 1000 % tilts.length)].trim());
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] { tilt, 0, 9.8f }).build());
            view.draw(new Canvas(bitmap));
            // Runs main-looper work that has been posted, such as toasts, which would otherwise
            // stay queued.
            shadowOf(Looper.getMainLooper()).idle();
            // A change from running to not running marks a run that ended in this frame.
            if (running && !view.running) {
                lastRun = "score " + view.totalScore + ", boxes sold " + view.boxesSold + ", multiplier " + view.multiplier;
            }
            running = view.running;
            // Shot n is saved at the first frame at least n × 2000 ms after the start, named with
            // two digits.
            if (now - start >= shots * 2000L) {
                try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("frame-%02d.png", shots++)))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            final List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("BoxBuster");
            // logs counts the lines already printed, so each log line is printed only once.
            for (; logs < lines.size(); logs++) {
                System.out.println("log: " + lines.get(logs).msg);
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Sleeping 30 ms between frames keeps the game close to real time.
            Thread.sleep(30);
        }
        System.out.println("last run: " + lastRun);
    }
}
