/*
 * Subclasses supply every method; the service calls setVisible before onResume or onPause.
 * drawFrame runs on the GL thread while the service's callbacks do not, so state shared with
 * drawFrame crosses threads.
 */
package engine;

/**
 * The renderer that the wallpaper service drives: its life cycle, visibility, offsets and touches
 * come from the service's engine, and each frame from the GL thread through {@link GlEngine}.
 */
public abstract class WallpaperRenderer {

    public abstract void onCreate();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void setVisible(boolean visible);

    public abstract void onOffsetsChanged(float x, float y, float xStep, float yStep, int xPixels, int yPixels);

    public abstract void onTouch();

    public abstract void drawFrame();
}
