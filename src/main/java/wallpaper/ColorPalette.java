/*
 * Holds the chosen base and background colours as shared static state, set from the settings'
 * strings.
 */
package wallpaper;

import java.util.Random;

/**
 * The colours that the settings' colour lists offer, by their values "1" to "6": the lights'
 * base colour and the background's colour.
 */
public final class ColorPalette {

    public static final int[] COLORS = {
            0xFFFFD080, // 1 gold
            0xFFFF4040, // 2 red
            0xFF40FF60, // 3 green
            0xFF4080FF, // 4 blue
            0xFFFFFFFF, // 5 white
            0xFFC080FF  // 6 violet
    };

    public static int baseColor = COLORS[0];
    public static int backgroundColor = COLORS[5];

    private static final Random random = new Random();

    private ColorPalette() {
    }

    public static void setColor(String value) {
        // "1" picks index 0; a non-number throws NumberFormatException and a value outside 1 to 6
        // throws ArrayIndexOutOfBoundsException.
        baseColor = COLORS[Integer.parseInt(value) - 1];
    }

    public static void setSecondaryColor(String value) {
        backgroundColor = COLORS[Integer.parseInt(value) - 1];
    }

    /** One of the palette's colours, picked at random: the tints of secondary colour "6". */
    public static int randomColor() {
        // Each of the six entries has an equal chance.
        return COLORS[random.nextInt(COLORS.length)];
    }
}
