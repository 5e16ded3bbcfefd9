/*
 * Keeps a particle's position, colour, blend function and two Fade values, one for alpha and one
 * for size scale, which the owner advances each frame with update and twinkle. fall moves the
 * particle down and wraps it through the screen's height. billboard writes the four corners into
 * vertices from the current position and pulse, so it must run after moving and before the
 * particle is drawn.
 */
package wallpaper;

import android.graphics.Color;

import javax.microedition.khronos.opengles.GL10;

import display.Screen;
import graphics.Texture;
import math.Vector3;

/**
 * A particle of the scene: a textured square at a position, fading in alpha, pulsing in size and
 * falling, that turns to face the camera.
 */
public class Snowflake {

    public final float width;
    public final float height;
    public final Texture texture;
    public final boolean billboard;

    public final Vector3 position = new Vector3();
    /** The corners' x, y and z: bottom-left, bottom-right, top-right, top-left. */
    public final float[] vertices = new float[12];
    public float fallSpeed = 0;
    public int color = Color.WHITE;
    public int blendSource = GL10.GL_SRC_ALPHA;
    public int blendDestination = GL10.GL_ONE_MINUS_SRC_ALPHA;

    /**
     * Both start as a constant 1, so a particle with no fade or pulse set is opaque and full size.
     */
    private Fade fade = new Fade(1f, 1f, 1f, false);
    private Fade pulse = new Fade(1f, 1f, 1f, false);
    private final Vector3 look = new Vector3();
    private final Vector3 right = new Vector3();
    private final Vector3 top = new Vector3();

    /** A billboard faces the camera; otherwise the particle lies flat, facing +z. */
    public Snowflake(float width, float height, Texture texture, boolean billboard) {
        this.width = width;
        this.height = height;
        this.texture = texture;
        this.billboard = billboard;
    }

    /** The alpha moves between from and to over duration seconds. */
    public void setFade(float from, float to, float duration, boolean loop) {
        fade = new Fade(from, to, duration, loop);
    }

    /** The size's scale moves between from and to over duration seconds, as the particle twinkles. */
    public void setPulse(float from, float to, float duration, boolean loop) {
        pulse = new Fade(from, to, duration, loop);
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Multiplies the particle's colour by the tint. */
    public void setTint(int tint) {
        // Each channel is scaled by the tint's over 255: a white colour with a tint whose red is
        // 64 ends with red 64, and the result's alpha is always full.
        color = Color.rgb(Color.red(color) * Color.red(tint) / 255, Color.green(color) * Color.green(tint) / 255,
                Color.blue(color) * Color.blue(tint) / 255);
    }

    public void setBlendFunction(int source, int destination) {
        blendSource = source;
        blendDestination = destination;
    }

    public void setPosition(float x, float y, float z) {
        position.set(x, y, z);
    }

    public float getAlpha() {
        return fade.value();
    }

    public void update(float delta) {
        fade.update(delta);
    }

    public void twinkle(float delta) {
        pulse.update(delta);
    }

    /** Moves down by fallSpeed a second; past the screen's bottom it comes back at the top. */
    public void fall(float delta) {
        position.y -= fallSpeed * delta;
        // Example: with a screen height of 800, y -401 passes -400 and becomes 399.
        if (position.y < -Screen.getHeight() / 2f) {
            position.y += Screen.getHeight();
        }
    }

    /** Lays the corners out around the position, turned to the camera at eye with up as up. */
    public void billboard(Vector3 eye, Vector3 up) {
        if (billboard) {
            // The facing direction points from the flake to the eye.
            look.set(eye).sub(position).nor();
        } else {
            look.set(0, 0, 1);
        }
        // right is up crossed with look; with up (0,1,0) and look (0,0,1), right is (1,0,0) and
        // top comes out as (0,1,0).
        right.set(up).crs(look).nor();
        // look and right are unit length and at right angles, so top needs no normalizing.
        top.set(look).crs(right);

        // Example: width 2 with a pulse of 1.5 gives a half width of 1.5.
        float halfWidth = width / 2 * pulse.value();
        float halfHeight = height / 2 * pulse.value();
        corner(0, -halfWidth, -halfHeight);
        corner(1, halfWidth, -halfHeight);
        corner(2, halfWidth, halfHeight);
        corner(3, -halfWidth, halfHeight);
    }

    private void corner(int index, float across, float upwards) {
        // Each corner is the position moved across along right and upwards along top.
        vertices[index * 3] = position.x + right.x * across + top.x * upwards;
        vertices[index * 3 + 1] = position.y + right.y * across + top.y * upwards;
        vertices[index * 3 + 2] = position.z + right.z * across + top.z * upwards;
    }
}
