/*
 * Collects snowflakes for one frame and draws them with a blending SpriteBatch under the scene
 * graph camera's combined matrix. Each particle's corners must be laid out by billboard before
 * render, which uses its vertices as they stand. Particles must be added again every frame, since
 * render clears the list.
 */
package particles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import graphics.SpriteBatch;
import math.Vector3;
import wallpaper.SceneGraph;
import wallpaper.Snowflake;

/**
 * Draws the billboards added this frame through the scene graph's camera, far to near, each with
 * its texture, colour and blend function.
 */
public class ParticleSystem {

    private final SceneGraph sceneGraph;
    private final SpriteBatch batch;
    private final List<Snowflake> particles = new ArrayList<>();

    public ParticleSystem(int capacity, SceneGraph sceneGraph) {
        this.sceneGraph = sceneGraph;
        batch = new SpriteBatch(capacity);
        batch.enableBlending();
    }

    public void add(Snowflake particle) {
        particles.add(particle);
    }

    /** Draws and then forgets this frame's particles. */
    public void render() {
        final Vector3 eye = sceneGraph.camera.position;
        // Sorts by squared distance, largest first, so nearer flakes blend over farther ones.
        Collections.sort(particles, (a, b) -> Float.compare(b.position.dst2(eye), a.position.dst2(eye)));

        batch.setProjectionMatrix(sceneGraph.camera.combined);
        batch.begin();
        for (Snowflake particle : particles) {
            batch.setBlendFunction(particle.blendSource, particle.blendDestination);
            batch.setColor(particle.color, particle.getAlpha());
            // The region 0,0 to 1,1 covers the whole texture.
            batch.draw(particle.texture, particle.vertices, 0, 0, 1, 1);
        }
        batch.end();

        particles.clear();
    }

    public void dispose() {
        particles.clear();
        batch.dispose();
    }
}
