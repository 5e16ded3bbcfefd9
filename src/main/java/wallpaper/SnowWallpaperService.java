/*
 * Creates one SnowEngine for each wallpaper instance. Each pairs a SnowWallpaperEngine, passed to
 * GlEngine as both renderer and surface listener, with a GLSurfaceView that renders into the
 * engine's surface. The engine forwards visibility, offsets and touches to the renderer, and
 * pauses or resumes the GL thread as visibility changes.
 */
package wallpaper;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import engine.GlEngine;

/**
 * The live wallpaper: each engine runs a SnowWallpaperEngine on a GL surface that draws into the
 * engine's own surface holder.
 */
public class SnowWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new SnowEngine();
    }

    public class SnowEngine extends Engine {

        public final SnowWallpaperEngine renderer = new SnowWallpaperEngine(SnowWallpaperService.this);
        public GlEngine glEngine;
        private WallpaperSurfaceView surfaceView;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Without this, onTouchEvent is not called.
            setTouchEventsEnabled(true);

            glEngine = new GlEngine(SnowWallpaperService.this, renderer, renderer);
            surfaceView = new WallpaperSurfaceView();
            // setRenderer may be called only once and before onPause or onResume, which visibility
            // changes trigger later.
            surfaceView.setRenderer(glEngine);

            renderer.onCreate();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            surfaceView.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // The renderer learns of the visibility before it is resumed or paused.
            renderer.setVisible(visible);
            if (visible) {
                // The GL thread resumes before the renderer's onResume runs, and pauses before its
                // onPause runs.
                surfaceView.onResume();
                renderer.onResume();
            } else {
                surfaceView.onPause();
                renderer.onPause();
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
            renderer.onOffsetsChanged(xOffset, yOffset, xStep, yStep, xPixels, yPixels);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            renderer.onTouch();
        }

        /** A GL surface on the wallpaper's surface holder instead of a window's. */
        class WallpaperSurfaceView extends GLSurfaceView {

            WallpaperSurfaceView() {
                super(SnowWallpaperService.this);
            }

            @Override
            public SurfaceHolder getHolder() {
                // GLSurfaceView draws into whatever holder this returns, so frames go to the
                // wallpaper's surface.
                return getSurfaceHolder();
            }

            void onDestroy() {
                // Detaching lets GLSurfaceView end its render thread, as it would when leaving a
                // window.
                super.onDetachedFromWindow();
            }
        }
    }
}
