/*
 * Batches quads into three direct float buffers, holding positions, texture coordinates and
 * colours at six vertices a quad. It sends them with one glDrawArrays when the texture or blend
 * function changes, when the batch fills, or at end. Calls must go begin, any number of draws,
 * then end, all on the GL thread, since begin fetches GlEngine.gl and sets the fixed-function
 * state that flush relies on.
 */
package graphics;

import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import engine.GlEngine;

/**
 * Draws textured quads with a colour and alpha under a projection, gathering the quads that
 * share a texture and blend function into one draw call of at most capacity quads.
 */
public class SpriteBatch {

    // Each quad is two triangles over its corners: bottom-left, bottom-right, top-right, top-left.
    private static final int[] QUAD = {0, 1, 2, 0, 2, 3};

    private final int capacity;
    private final FloatBuffer vertices;
    private final FloatBuffer texCoords;
    private final FloatBuffer colors;

    private float[] projection = new float[16];
    private boolean blending = false;
    private int blendSource = GL10.GL_SRC_ALPHA;
    private int blendDestination = GL10.GL_ONE_MINUS_SRC_ALPHA;
    private int color = Color.WHITE;
    private float alpha = 1f;
    private Texture texture = null;
    private int count = 0;
    private GL10 gl;

    public SpriteBatch() {
        this(100);
    }

    public SpriteBatch(int capacity) {
        this.capacity = capacity;
        // The default capacity of 100 gives 600 vertices: 1800 position floats, 1200 texture
        // floats and 2400 colour floats.
        vertices = buffer(capacity * 6 * 3);
        texCoords = buffer(capacity * 6 * 2);
        colors = buffer(capacity * 6 * 4);
    }

    private static FloatBuffer buffer(int floats) {
        // GL reads client arrays from direct buffers in native order, at four bytes a float.
        return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * The array is kept by reference and loaded at begin, so later changes to it show at the next
     * begin.
     */
    public void setProjectionMatrix(float[] projection) {
        this.projection = projection;
    }

    /**
     * Takes effect at the next begin, which enables or disables GL blending.
     */
    public void enableBlending() {
        blending = true;
    }

    public void setBlendFunction(int source, int destination) {
        // Queued quads are flushed first so they draw with the function they were queued under.
        if (source != blendSource || destination != blendDestination) {
            flush();
            blendSource = source;
            blendDestination = destination;
        }
    }

    /**
     * Applies to quads drawn after this call; each vertex takes red, green and blue from color and
     * the separate alpha.
     */
    public void setColor(int color, float alpha) {
        this.color = color;
        this.alpha = alpha;
    }

    public void begin() {
        gl = GlEngine.gl;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadMatrixf(projection, 0);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        if (blending) {
            gl.glEnable(GL10.GL_BLEND);
        } else {
            gl.glDisable(GL10.GL_BLEND);
        }
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
    }

    /** Draws the region (u, v)-(u2, v2) of the texture, v downwards, on the rectangle at x, y. */
    public void draw(Texture texture, float x, float y, float width, float height, float u, float v, float u2, float v2) {
        draw(texture, new float[]{x, y, 0, x + width, y, 0, x + width, y + height, 0, x, y + height, 0}, u, v, u2, v2);
    }

    /** Draws the region on a quad given by its four corners' x, y and z. */
    public void draw(Texture texture, float[] corners, float u, float v, float u2, float v2) {
        // flush must run before the texture is replaced, since it binds the previous texture for
        // the quads already queued.
        if (texture != this.texture || count == capacity) {
            flush();
            this.texture = texture;
        }

        // Texture v runs downwards, so the bottom corners take v2 and the top corners take v.
        float[] uv = {u, v2, u2, v2, u2, v, u, v};
        for (int corner : QUAD) {
            // Each corner index selects three floats of the corners array, so one quad writes six
            // vertices.
            vertices.put(corners, corner * 3, 3);
            texCoords.put(uv, corner * 2, 2);
            colors.put(Color.red(color) / 255f).put(Color.green(color) / 255f).put(Color.blue(color) / 255f).put(alpha);
        }
        count++;
    }

    public void end() {
        flush();
        // Clearing the texture makes the first draw after the next begin set it anew.
        texture = null;
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    private void flush() {
        // With nothing queued no texture may be set yet, so returning early also avoids binding
        // null.
        if (count == 0) {
            return;
        }

        texture.bind(gl);
        gl.glBlendFunc(blendSource, blendDestination);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices.position(0));
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords.position(0));
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colors.position(0));
        // Six vertices a quad: three queued quads draw 18 vertices.
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, count * QUAD.length);

        // clear rewinds the buffers so the next batch writes from the start.
        vertices.clear();
        texCoords.clear();
        colors.clear();
        count = 0;
    }

    /** The quads live in client memory, so no GL object is left to free: this drops what is queued. */
    public void dispose() {
        vertices.clear();
        texCoords.clear();
        colors.clear();
        count = 0;
    }
}
