/*
 * spiral returns its index unchanged, as a float.
 */
package math;

/**
 * Helpers for laying out the tree.
 */
public final class MathUtil {

    /**
     * Where flake i lies along the tree lights' spiral, in steps of one light: light i stands at
     * radius delta * i and height spin * i, so flake i is placed on it by the same factors.
     */
    public static float spiral(int i) {
        return i;
    }
}
