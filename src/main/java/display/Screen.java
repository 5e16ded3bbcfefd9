/*
 * Keeps the screen's size and orientation as static state shared by every caller; both sides read
 * zero until setSize runs.
 */
package display;

/**
 * The scene's screen: its size and orientation. The size is kept as its long and short side, and
 * width and height follow the landscape flag, so portrait gives a width below the height.
 */
public final class Screen {

    public static boolean landscape = false;
    public static int orientation = 0;

    private static int longSide = 0;
    private static int shortSide = 0;

    private Screen() {
    }

    public static void setSize(int width, int height) {
        // Example: setSize(1080, 1920) and setSize(1920, 1080) both store 1920 and 1080, and
        // portrait then reports 1080 wide by 1920 high.
        longSide = Math.max(width, height);
        shortSide = Math.min(width, height);
    }

    public static int getWidth() {
        return landscape ? longSide : shortSide;
    }

    public static int getHeight() {
        return landscape ? shortSide : longSide;
    }

    /** The display's rotation, as Display.getOrientation gives it. */
    public static void setOrientation(int rotation) {
        orientation = rotation;
    }

    public static void setLandscape(boolean landscape) {
        Screen.landscape = landscape;
    }
}
