package math;

/**
 * A point or direction in the 3D scene.
 */
public class Matrix4 {

    public static final Matrix4 ORIGIN = new Matrix4();
    public static final Matrix4 UP = new Matrix4().set(0, 1, 0);

    public float x = 0;
    public float y = 0;
    public float z = 0;

    public Matrix4 set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Matrix4 set(Matrix4 other) {
        return set(other.x, other.y, other.z);
    }

    public Matrix4 add(Matrix4 other) {
        return set(x + other.x, y + other.y, z + other.z);
    }

    public Matrix4 sub(Matrix4 other) {
        return set(x - other.x, y - other.y, z - other.z);
    }

    /** The cross product of this and other. */
    public Matrix4 crs(Matrix4 other) {
        return set(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x);
    }

    /** Scales this to length 1; a zero vector stays zero. */
    public Matrix4 nor() {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        return length == 0 ? this : set(x / length, y / length, z / length);
    }

    /** Multiplies this point by a column-major 4x4 matrix, as android.opengl.Matrix lays them out. */
    public Matrix4 mul(float[] m) {
        return set(m[0] * x + m[4] * y + m[8] * z + m[12],
                m[1] * x + m[5] * y + m[9] * z + m[13],
                m[2] * x + m[6] * y + m[10] * z + m[14]);
    }

    /** The squared distance to other. */
    public float dst2(Matrix4 other) {
        float dx = other.x - x;
        float dy = other.y - y;
        float dz = other.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
}
