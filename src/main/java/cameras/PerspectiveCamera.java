/*
 * Holds a perspective camera's projection, view and combined matrices, which update rebuilds from
 * the public fields. rotateAround and lookAt change only position, direction and up, so update
 * must follow them before combined shows the change.
 */
package cameras;

import android.opengl.Matrix;

import math.Vector3;

/**
 * A camera for the 3D scene, with a vertical field of view in degrees.
 */
public class PerspectiveCamera {

    public float fieldOfView;
    public float viewportWidth;
    public float viewportHeight;
    public float near = 1f;
    public float far = 100f;
    public final Vector3 position = new Vector3();
    public final Vector3 direction = new Vector3().set(0, 0, -1);
    public final Vector3 up = new Vector3().set(0, 1, 0);
    public final float[] projection = new float[16];
    public final float[] view = new float[16];
    public final float[] combined = new float[16];

    private final float[] rotation = new float[16];

    public PerspectiveCamera(float fieldOfView, float viewportWidth, float viewportHeight) {
        this.fieldOfView = fieldOfView;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        update();
    }

    /** Recomputes the projection, the view and their product from the fields. */
    public void update() {
        // The aspect is width over height, so viewportHeight must not be zero; near and far bound
        // the depth that is kept.
        Matrix.perspectiveM(projection, 0, fieldOfView, viewportWidth / viewportHeight, near, far);
        Matrix.setLookAtM(view, 0, position.x, position.y, position.z,
                position.x + direction.x, position.y + direction.y, position.z + direction.z,
                up.x, up.y, up.z);
        // Projection times view, so combined takes world points straight to clip space.
        Matrix.multiplyMM(combined, 0, projection, 0, view, 0);
    }

    /** Turns the camera's position, direction and up by degrees about the axis through point. */
    public void rotateAround(Vector3 point, Vector3 axis, float degrees) {
        Matrix.setRotateM(rotation, 0, degrees, axis.x, axis.y, axis.z);
        // Moves the position into point's frame, rotates it there and moves it back, so it circles
        // point.
        position.sub(point).mul(rotation).add(point);
        // setRotateM leaves the translation column zero, so mul only turns direction and up
        // without shifting them.
        direction.mul(rotation);
        up.mul(rotation);
    }

    public void lookAt(Vector3 point) {
        // A point equal to position leaves direction zero, since nor keeps a zero vector as it is.
        direction.set(point).sub(position).nor();
    }
}
