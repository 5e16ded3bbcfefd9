/*
 * Bridges GLSurfaceView's renderer callbacks to the wallpaper's renderer and surface listener, and
 * publishes the GL interface, context, graphics and input through static fields that other code
 * reads, as SpriteBatch.begin reads gl. The constructor must run first, since it sets context and
 * replaces graphics and input; a later engine replaces them for everyone. The surface callbacks
 * fill in graphics, and each frame measures the elapsed time before it draws.
 */
package engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import display.SceneNode;

/**
 * The GL surface's renderer that the wallpaper service installs. It keeps the frame's timing, the
 * surface and the device's input for the renderer, hands surface events to the listener and each
 * frame to {@link WallpaperRenderer#drawFrame()}.
 */
public class GlEngine implements GLSurfaceView.Renderer {

    public static Graphics graphics;
    public static Input input;
    public static GL10 gl;
    public static Context context;

    private final WallpaperRenderer renderer;
    private final SurfaceListener listener;
    private boolean surfaceCreated = false;

    public GlEngine(Context context, WallpaperRenderer renderer, SurfaceListener listener) {
        GlEngine.context = context;
        this.renderer = renderer;
        this.listener = listener;
        graphics = new Graphics();
        input = new Input();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GlEngine.gl = gl;
        graphics.gl = gl;
        // Restarting the clock here keeps the first frame's delta from counting the time before
        // the surface existed.
        graphics.lastFrame = System.nanoTime();
        surfaceCreated = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        graphics.width = width;
        graphics.height = height;
        gl.glViewport(0, 0, width, height);

        // The listener learns of a new surface once its size is known.
        if (surfaceCreated) {
            // Clearing the flag means later size changes reach only onSurfaceChanged.
            surfaceCreated = false;
            listener.onSurfaceCreated(width, height);
        }
        listener.onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long now = System.nanoTime();
        // Nanoseconds to seconds: 16,666,667 ns between frames gives about 0.0167.
        graphics.deltaTime = (now - graphics.lastFrame) / 1000000000f;
        graphics.lastFrame = now;

        renderer.drawFrame();
    }

    /** The surface and the time since the last frame. */
    public static class Graphics {
        private GL10 gl;
        private int width = 0;
        private int height = 0;
        private long lastFrame = 0;
        private float deltaTime = 0;

        /** Seconds since the previous frame. */
        public float getDeltaTime() {
            return deltaTime;
        }

        public GL10 getGL10() {
            return gl;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /** The device's vibrator and the node that takes input. */
    public static class Input {
        public SceneNode inputProcessor;

        /**
         * Reads the static context, so a GlEngine must have been constructed first.
         */
        public void vibrate(int milliseconds) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
        }

        public void setInputProcessor(SceneNode processor) {
            inputProcessor = processor;
        }
    }
}
