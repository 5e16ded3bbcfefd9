/*
 * Runs the whole wallpaper through its service in each test. The @Before starts it at noon of 15
 * December and keeps the engine and its shared preferences. frame clears the recorder and draws
 * one frame, and particleQuads counts the quads of that frame's glDrawArrays calls. date and
 * target, also used by PartsTest, give times relative to now.
 */
package wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.os.Vibrator;
import android.preference.ListPreference;

import com.jallezo.livewallpaper.christmas.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

import gl.RecordingGl10;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The wallpaper's jobs, from its service with the stubs/ GL10 playing the GL thread. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    private final RecordingGl10 gpu = new RecordingGl10();
    private SnowWallpaperService.SnowEngine service;
    private SnowWallpaperEngine engine;
    private SharedPreferences settings;

    @Before
    public void startWallpaper() {
        service = StartTest.startWallpaper(gpu, date(11, 15));
        engine = service.renderer;
        settings = engine.preferences;
    }

    /** Passes the package check as a test may: builds the scene and sets Running itself. */
    private void startScene() {
        engine.buildScene();
        engine.state = SnowWallpaperEngine.EngineState.Running;
    }

    private void frame() {
        gpu.calls.clear();
        service.glEngine.onDrawFrame(gpu.gl);
    }

    /** The quads that the frame drew, less the background, Santa and the time's digits. */
    private int particleQuads() {
        // Six vertices make one quad. When days is 16, the subtraction is 2 + 2 + 6 = 10.
        int timeQuads = 2 + String.valueOf(engine.countdown.days).length() + 6;
        return gpu.named("glDrawArrays").stream().mapToInt(call -> (int) call.args()[2] / 6).sum() - timeQuads;
    }

    /** Noon of that day of this year, or of a later year. */
    static long date(int month, int day, int... yearsOn) {
        Calendar date = Calendar.getInstance();
        // Calendar months count from 0, so 11 is December. Each extra argument adds one year, and
        // the milliseconds keep their current value because this set leaves them alone.
        date.set(date.get(Calendar.YEAR) + yearsOn.length, month, day, 12, 0, 0);
        return date.getTimeInMillis();
    }

    static void target(CountdownClock clock, int secondsFromNow) {
        Time time = new Time();
        time.setToNow();
        // Shifts now by whole seconds, widened to long before the multiply, and hands the clock
        // Time's fields; Time's month also counts from 0.
        time.set(time.toMillis(false) + secondsFromNow * 1000L);
        clock.setTarget(time.second, time.minute, time.hour, time.monthDay, time.month, time.year);
    }

    @Test
    public void changesInSettingsReachTheRunningEngine() {
        Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
        startScene();
        ((ListPreference) screen.findPreference("speed")).setValue("2");
        // Speed applies in place and keeps Running. A new quantity sends the engine back to Setup
        // until the next build, which then makes 60 tree flakes.
        assertEquals(2f, engine.speed, 0f);
        assertEquals(SnowWallpaperEngine.EngineState.Running, engine.state);

        ((ListPreference) screen.findPreference("quantity")).setValue("60");
        assertEquals(SnowWallpaperEngine.EngineState.Setup, engine.state);
        engine.buildScene();
        assertEquals(60, engine.treeFlakes.length);
    }

    @Test
    public void framesDrawBackgroundSantaAndRevealedParticlesWhileTheCameraTurns() {
        startScene();
        frame();
        // The expected counts grow by 4 and 1 each frame on top of 120. With snow off the 120
        // drops out, while the next frame still adds 4 and 1.
        assertEquals(4 + 1 + 120, particleQuads());
        float x = engine.camera.position.x;
        frame();
        assertEquals(8 + 2 + 120, particleQuads());
        assertNotEquals(x, engine.camera.position.x, 0.01f);

        // Committed preferences act on the next frame: with rotation off, the camera's x stays
        // put.
        settings.edit().putBoolean("rotation", false).putBoolean("snow", false).commit();
        x = engine.camera.position.x;
        frame();
        assertEquals(x, engine.camera.position.x, 0f);
        assertEquals(12 + 3, particleQuads());
    }

    @Test
    public void aPortraitLandscapeFlipRebuildsWithTheOtherFieldOfView() {
        startScene();
        assertEquals(30f, engine.camera.fieldOfView, 0f);
        // The landscape qualifier and an 800 by 480 surface send the engine back to Setup. Its
        // rebuild halves the field of view to 15.
        RuntimeEnvironment.setQualifiers("+land");
        service.glEngine.onSurfaceChanged(gpu.gl, 800, 480);
        assertEquals(SnowWallpaperEngine.EngineState.Setup, engine.state);
        engine.buildScene();
        assertEquals(15f, engine.camera.fieldOfView, 0f);
    }

    @Test
    public void aReachedCountdownVibratesOnceAndExpiredMovesToNextYear() {
        startScene();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Sets the target one second in the past. The next frame vibrates for 100 ms, and idling
        // the main looper for those 100 ms ends the vibration.
        target(engine.countdown, -1);
        frame();
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        frame();
        assertFalse(shadowOf(vibrator).isVibrating());

        // Two days past the target counts as expired. Two frames later reached is false and more
        // than 300 days remain.
        target(engine.countdown, -2 * 24 * 3600);
        frame();
        frame();
        assertFalse(engine.countdown.reached);
        engine.countdown.update();
        assertTrue(engine.countdown.days > 300);
    }

    @Test
    public void aFirstRunPicksTheCountdownFromTheDate() {
        assertEquals("1", settings.getString("countdownmode", "-1"));

        // At 15 December, mode 1 was chosen. With the key removed, onCreate at 26 December chooses
        // mode 2 instead, and the clock counts 5 days.
        SystemClock.setCurrentTimeMillis(date(11, 26));
        settings.edit().remove("countdownmode").commit();
        engine.onCreate();
        assertEquals("2", settings.getString("countdownmode", "-1"));
        engine.buildScene();
        engine.countdown.update();
        assertEquals(5, engine.countdown.days);

        // On 1 February of the next year, onCreate turns the countdown off and stores no mode.
        SystemClock.setCurrentTimeMillis(date(2, 1, 1));
        settings.edit().remove("countdownmode").commit();
        engine.onCreate();
        assertFalse(settings.getBoolean("countdown", true));
        assertEquals("-1", settings.getString("countdownmode", "-1"));
    }

    @Test
    public void soundPlaysAndLoopsTheMusicAndEachRebuildStopsIt() {
        startScene();
        settings.edit().putBoolean("sound", true).commit();
        frame();
        assertTrue(engine.textureSet.music.isPlaying());
        assertTrue(engine.textureSet.music.player.isLooping());

        // A rebuild stops the music and the next frame starts it again. With sound off, the next
        // frame stops it.
        engine.buildScene();
        assertFalse(engine.textureSet.music.isPlaying());
        frame();
        assertTrue(engine.textureSet.music.isPlaying());

        settings.edit().putBoolean("sound", false).commit();
        frame();
        assertFalse(engine.textureSet.music.isPlaying());
    }

    @Test
    public void randomTintsGoToEvenLightsOnlyUnderSecondaryColourSix() {
        startScene();
        // By default flake 2 blends with one minus source alpha, and flake 1 adds with GL_ONE in
        // the base colour. After both colour settings change and the scene is rebuilt, flake 2
        // also adds and takes palette entry 3, while the background takes entry 1.
        assertEquals(GL10.GL_ONE_MINUS_SRC_ALPHA, engine.treeFlakes[2].blendDestination);
        assertEquals(GL10.GL_ONE, engine.treeFlakes[1].blendDestination);
        assertEquals(ColorPalette.baseColor, engine.treeFlakes[1].color);

        settings.edit().putString("color1", "2").putString("color", "4").commit();
        engine.buildScene();
        assertEquals(GL10.GL_ONE, engine.treeFlakes[2].blendDestination);
        assertEquals(ColorPalette.COLORS[3], engine.treeFlakes[2].color);
        assertEquals(ColorPalette.COLORS[1], ColorPalette.backgroundColor);
    }
}
