/*
 * GlEngine calls onSurfaceCreated once for each new surface and then onSurfaceChanged, both with
 * the size in pixels.
 */
package engine;

/**
 * Receives the GL surface's creation and size changes, with the surface's width and height.
 */
public interface SurfaceListener {

    void onSurfaceCreated(int width, int height);

    void onSurfaceChanged(int width, int height);
}
