/*
 * Builds an orthographic projection into combined from the position and viewport size, with depth
 * from -1 to 1 and no separate view matrix.
 */
package cameras;

import android.opengl.Matrix;

import math.Vector3;

/**
 * A camera for screen space: one unit a pixel, the viewport centred on its position.
 */
public class OrthoCamera {

    public float viewportWidth;
    public float viewportHeight;
    public final Vector3 position = new Vector3();
    public final float[] combined = new float[16];

    public OrthoCamera(float viewportWidth, float viewportHeight) {
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        update();
    }

    /**
     * The bounds are position plus or minus half the viewport, so a 480-wide viewport at x 0 spans
     * -240 to 240; call again after changing any field.
     */
    public void update() {
        Matrix.orthoM(combined, 0, position.x - viewportWidth / 2, position.x + viewportWidth / 2,
                position.y - viewportHeight / 2, position.y + viewportHeight / 2, -1, 1);
    }
}
