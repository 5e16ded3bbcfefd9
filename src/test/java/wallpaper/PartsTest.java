/*
 * Checks parts of the scene one at a time: the countdown clock's fields and flags, both cameras'
 * projections, the order particles draw in, the background's fade and a snowflake's wrap. Tests
 * that draw first point the static GlEngine.gl at a recording GL10, then read the arguments of the
 * recorded calls.
 */
package wallpaper;

import android.graphics.Bitmap;
import android.opengl.Matrix;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;
import java.util.List;

import cameras.OrthoCamera;
import cameras.PerspectiveCamera;
import display.Screen;
import engine.GlEngine;
import gl.RecordingGl10;
import graphics.SpriteBatch;
import graphics.Texture;
import math.Vector3;
import particles.ParticleSystem;

import static org.junit.Assert.*;

/** The rules that the scene's parts rest on. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    private final RecordingGl10 gpu = new RecordingGl10();

    private static Texture texture(int width) {
        return new Texture(Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void theClockCountsDownAndTurnsReachedAlertedExpired() {
        SystemClock.setCurrentTimeMillis(WallpaperTest.date(11, 15));
        CountdownClock clock = new CountdownClock(1, 0, 2000);
        // 1 day, 2 hours, 3 minutes and 4 seconds ahead, which update splits into the four fields.
        WallpaperTest.target(clock, ((24 + 2) * 60 + 3) * 60 + 4);
        clock.update();
        assertEquals(List.of(1, 2, 3, 4), List.of(clock.days, clock.hours, clock.minutes, clock.seconds));
        assertFalse(clock.reached);

        WallpaperTest.target(clock, -1);
        clock.update();
        assertTrue(clock.reached && !clock.alerted && !clock.expired);
        assertEquals(0, clock.seconds);
        // reached comes on the first update past the target and alerted only on the second; a day
        // past the target, expired holds and alerted is cleared.
        clock.update();
        assertTrue(clock.alerted && !clock.expired);

        WallpaperTest.target(clock, -24 * 3600);
        clock.update();
        assertTrue(clock.expired && !clock.alerted);
    }

    @Test
    public void camerasProjectAndTurnAroundTheTree() {
        PerspectiveCamera camera = new PerspectiveCamera(30, 480, 800);
        camera.position.set(0, 0, 1200);
        // Turning 90 degrees about up takes the camera from z 1200 to x 1200, so looking at the
        // origin points it along minus x.
        camera.rotateAround(Vector3.ORIGIN, Vector3.UP, 90);
        camera.lookAt(Vector3.ORIGIN);
        assertEquals(1200, camera.position.x, 0.01f);
        assertEquals(0, camera.position.z, 0.01f);
        assertEquals(-1, camera.direction.x, 0.0001f);

        camera.update();
        float[] point = new float[4];
        Matrix.multiplyMV(point, 0, camera.combined, 0, new float[]{0, 100, 0, 1}, 0);
        assertEquals(0, point[0] / point[3], 0.0001f);
        // A point 100 up at distance 1200 lands at 100 / 1200 / tan 15°, which is half of the
        // camera's 30 degrees.
        assertEquals(100 / 1200f / (float) Math.tan(Math.toRadians(15)), point[1] / point[3], 0.0001f);

        OrthoCamera screen = new OrthoCamera(480, 800);
        screen.position.set(240, 400, 0);
        screen.update();
        // A 480 by 800 view centred at 240, 400 puts the point 0, 800 at the top left corner, -1,
        // 1.
        Matrix.multiplyMV(point, 0, screen.combined, 0, new float[]{0, 800, 0, 1}, 0);
        assertEquals(-1, point[0], 0.0001f);
        assertEquals(1, point[1], 0.0001f);
    }

    @Test
    public void particlesAreDrawnFarToNear() {
        GlEngine.gl = gpu.gl;
        PerspectiveCamera camera = new PerspectiveCamera(30, 480, 800);
        camera.position.set(0, 0, 1200);
        ParticleSystem particles = new ParticleSystem(10, new SceneGraph(camera));
        // Texture width 200 + z tags each flake and is glTexImage2D's fourth argument. So the
        // expected 100, 200, 300 means z -100, 0, 100: the flake farthest from the camera at z
        // 1200 comes first.
        for (int z : new int[]{100, -100, 0}) {
            Snowflake flake = new Snowflake(4, 4, texture(200 + z), true);
            flake.setPosition(0, 0, z);
            flake.billboard(camera.position, Vector3.UP);
            particles.add(flake);
        }
        particles.render();
        assertEquals(List.of(100, 200, 300), gpu.named("glTexImage2D").stream().map(call -> call.args()[3]).toList());
    }

    @Test
    public void theBackgroundFadesOnlyWhileFadingAndSnowWrapsPastTheBottom() {
        GlEngine.gl = gpu.gl;
        TreeRenderer background = new TreeRenderer(0, 0, 480, 800);
        background.setFading(1f, 0.1f, 10f, true);
        SpriteBatch batch = new SpriteBatch();
        Texture texture = texture(1);
        batch.begin();
        // 5 s with fading off leaves alpha 1. 5 s with fading on is half of the 10 s from 1 to
        // 0.1, giving 0.55. After 7.5 s more the alpha is expected to be 0.325.
        for (float[] step : new float[][]{{5f, 0f}, {5f, 1f}, {7.5f, 1f}}) {
            background.update(step[0], step[1] == 1f);
            background.draw(batch, texture);
        }
        batch.end();
        FloatBuffer colors = (FloatBuffer) gpu.named("glColorPointer").get(0).args()[3];
        float[] alphas = {1f, 0.55f, 0.325f};
        for (int i = 0; i < alphas.length; i++) {
            // Each quad has 24 floats, six vertices of RGBA, so i * 24 + 3 is the alpha of the
            // i-th quad's first vertex.
            assertEquals(alphas[i], colors.get(i * 24 + 3), 0.0001f);
        }

        Screen.setSize(800, 480);
        Screen.setLandscape(false);
        Snowflake flake = new Snowflake(4, 4, texture(1), true);
        flake.fallSpeed = 100;
        flake.setPosition(0, -390, 0);
        // 100 × 0.2 takes the flake 20 below -390, and it is expected back at 390.
        flake.fall(0.2f);
        assertEquals(390, flake.position.y, 0.001f);
    }
}
