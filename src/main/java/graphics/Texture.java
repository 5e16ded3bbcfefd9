/*
 * Wraps a bitmap and creates its GL texture lazily in bind, which must run on the GL thread. Name
 * 0 marks that no texture exists yet, and reload sets it back to 0 so the next bind uploads again.
 * bind reapplies the filter every time, so setSmooth shows at the next bind.
 */
package graphics;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bitmap that is uploaded to GL on its first use in the GL thread, and again after a reload.
 */
public class Texture {

    public final Bitmap bitmap;
    public final int width;
    public final int height;
    public boolean smooth = true;

    private int name = 0;

    public Texture(Bitmap bitmap) {
        this.bitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    /** Forgets the GL texture, so that the next bind uploads the bitmap again. */
    public void reload() {
        name = 0;
    }

    public void bind(GL10 gl) {
        if (name == 0) {
            int[] names = new int[1];
            gl.glGenTextures(1, names, 0);
            name = names[0];
            gl.glBindTexture(GL10.GL_TEXTURE_2D, name);

            // Four bytes a pixel, filled in the bitmap's own layout by copyPixelsToBuffer.
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            bitmap.copyPixelsToBuffer(pixels);
            // Rewinds after the copy so GL reads from the first pixel.
            pixels.position(0);
            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0,
                    GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
        } else {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
        }

        int filter = smooth ? GL10.GL_LINEAR : GL10.GL_NEAREST;
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
    }
}
