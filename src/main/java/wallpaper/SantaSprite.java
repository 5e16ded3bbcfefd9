/*
 * Draws the Santa frame that mode picks, then the countdown string below it as digit cells centred
 * under Santa. setTime must run before any digits show, since the string starts empty.
 */
package wallpaper;

import android.graphics.Color;

import java.util.Locale;

import graphics.SpriteBatch;
import graphics.Texture;

/**
 * Santa with the time left under him. The Santa texture holds two frames side by side, for
 * Christmas (mode 1) and the New Year (mode 2); the digit texture holds 0 to 9 in a row.
 */
public class SantaSprite {

    public final float x;
    public final float y;
    public int mode = 1;

    private String time = "";

    public SantaSprite(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTime(int days, int hours, int minutes, int seconds) {
        time = String.format(Locale.US, "%d %02d %02d %02d", days, hours, minutes, seconds);
    }

    public void draw(SpriteBatch batch, Texture santa, Texture digits) {
        // Mode 2 takes the right half of the texture; any other mode takes the left half.
        float frame = mode == 2 ? 0.5f : 0f;
        float width = santa.width / 2f;
        batch.setColor(Color.WHITE, 1f);
        batch.draw(santa, x, y, width, santa.height, frame, 0, frame + 0.5f, 1);

        float cell = digits.width / 10f;
        // Example: Santa 256 wide gives width 128; "1 02 03 04" in 20-pixel cells spans 200, so it
        // starts 36 left of x.
        float left = x + (width - time.length() * cell) / 2;
        for (int i = 0; i < time.length(); i++) {
            int digit = time.charAt(i) - '0';
            // Spaces fail this check and leave an empty cell, which keeps the groups apart.
            if (digit >= 0 && digit <= 9) {
                batch.draw(digits, left + i * cell, y - digits.height, cell, digits.height,
                        digit / 10f, 0, (digit + 1) / 10f, 1);
            }
        }
    }
}
