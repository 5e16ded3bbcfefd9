/*
 * A mutable 3D vector whose operations change this instance and return it, so calls chain as in
 * set(a).sub(b).nor().
 */
package math;

/**
 * A point or direction in the 3D scene.
 */
public class Vector3 {

    /**
     * Shared instances: calling set or any other operation on them changes them for every user.
     */
    public static final Vector3 ORIGIN = new Vector3();
    public static final Vector3 UP = new Vector3().set(0, 1, 0);

    public float x = 0;
    public float y = 0;
    public float z = 0;

    public Vector3 set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vector3 set(Vector3 other) {
        return set(other.x, other.y, other.z);
    }

    public Vector3 add(Vector3 other) {
        return set(x + other.x, y + other.y, z + other.z);
    }

    public Vector3 sub(Vector3 other) {
        return set(x - other.x, y - other.y, z - other.z);
    }

    /** The cross product of this and other. */
    public Vector3 crs(Vector3 other) {
        // The arguments are computed from the old components before set runs; (0,1,0) crs (0,0,1)
        // gives (1,0,0).
        return set(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x);
    }

    /** Scales this to length 1; a zero vector stays zero. */
    public Vector3 nor() {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        return length == 0 ? this : set(x / length, y / length, z / length);
    }

    /** Multiplies this point by a column-major 4x4 matrix, as android.opengl.Matrix lays them out. */
    public Vector3 mul(float[] m) {
        // Takes w as 1 and drops the fourth row, so the translation applies and no perspective
        // divide happens.
        return set(m[0] * x + m[4] * y + m[8] * z + m[12],
                m[1] * x + m[5] * y + m[9] * z + m[13],
                m[2] * x + m[6] * y + m[10] * z + m[14]);
    }

    /** The squared distance to other. */
    public float dst2(Vector3 other) {
        float dx = other.x - x;
        float dy = other.y - y;
        float dz = other.z - z;
        // Skips the square root; sorting by it gives the same order as sorting by distance.
        return dx * dx + dy * dy + dz * dz;
    }
}
