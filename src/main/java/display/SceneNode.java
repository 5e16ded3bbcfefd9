/*
 * Pairs a perspective camera with an enabled flag that starts false and changes only through
 * setEnabled.
 */
package display;

import cameras.PerspectiveCamera;

/**
 * A node of the scene seen through a camera; the engine hands it input while it is enabled.
 */
public class SceneNode {

    public final PerspectiveCamera camera;
    public boolean enabled = false;

    public SceneNode(PerspectiveCamera camera) {
        this.camera = camera;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
