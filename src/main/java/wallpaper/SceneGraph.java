/*
 * Holds the perspective camera that particle systems read on each render; after dispose the camera
 * is null.
 */
package wallpaper;

import cameras.PerspectiveCamera;

/**
 * The 3D scene: it gives the particle systems bound to it the camera whose projection and view
 * they draw with.
 */
public class SceneGraph {

    public PerspectiveCamera camera;

    public SceneGraph(PerspectiveCamera camera) {
        this.camera = camera;
    }

    /** Lets go of the camera; a particle system bound to a disposed graph draws no more. */
    public void dispose() {
        camera = null;
    }
}
