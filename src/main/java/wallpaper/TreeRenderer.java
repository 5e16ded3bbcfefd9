/*
 * Draws the background as one quad at x, y, width and height, tinted with a fixed colour and an
 * alpha read from a Fade. update steps that Fade only when the caller passes fading, so otherwise
 * the alpha holds still from frame to frame.
 */
package wallpaper;

import android.graphics.Color;

import graphics.SpriteBatch;
import graphics.Texture;

/**
 * The background: a coloured quad over the screen whose alpha fades between two values.
 */
public class TreeRenderer {

    public final float x;
    public final float y;
    public final float width;
    public final float height;

    private int color = Color.WHITE;
    /**
     * Fades from 1 to 1, so the alpha stays 1 until setFading replaces it.
     */
    private Fade fade = new Fade(1f, 1f, 1f, false);

    public TreeRenderer(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFading(float from, float to, float duration, boolean loop) {
        fade = new Fade(from, to, duration, loop);
    }

    /** Advances the fading only while fading is on. */
    public void update(float delta, boolean fading) {
        if (fading) {
            fade.update(delta);
        }
    }

    public void draw(SpriteBatch batch, Texture texture) {
        batch.setColor(color, fade.value());
        batch.draw(texture, x, y, width, height, 0, 0, 1, 1);
    }
}
