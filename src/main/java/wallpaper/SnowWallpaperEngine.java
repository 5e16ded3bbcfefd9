/*
 * Renders an animated OpenGL live wallpaper made of a spiral of tree lights, a denser spiral of
 * particles around it, optional falling snow and an optional holiday countdown drawn over a
 * background. Preference changes are copied into fields by onSharedPreferenceChanged, and any
 * change that needs new geometry puts the engine back into the Setup state. The next drawFrame
 * then calls setupScene, which rebuilds everything through buildScene and switches to Running.
 * Each Running frame advances the countdown, draws the 2D layer through the sprite batch, reveals
 * a growing prefix of the light and particle arrays, sends them to the particle system, and sleeps
 * to hold the frame rate. checkDisplayChanged also returns the engine to Setup when the
 * orientation flag or the virtual size changes.
 */
package wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.service.wallpaper.WallpaperService;
import android.text.format.Time;
import android.view.WindowManager;

import javax.microedition.khronos.opengles.GL10;

import display.SceneNode;
import display.Screen;

import engine.GlEngine;
import engine.SurfaceListener;
import engine.WallpaperRenderer;

import settings.SettingsListener;

import cameras.OrthoCamera;
import cameras.PerspectiveCamera;

import graphics.SpriteBatch;
import graphics.Texture;

import particles.ParticleSystem;

import math.MathUtil;
import math.Vector3;

import java.util.Calendar;
import java.util.Random;

/**
 * Receives surface, visibility and lifecycle callbacks from the wallpaper framework and listens
 * for preference edits in the private "settings" file.
 */
public class SnowWallpaperEngine extends WallpaperRenderer implements
        SharedPreferences.OnSharedPreferenceChangeListener, SurfaceListener, SettingsListener {

    /**
     * Setup means the scene must be rebuilt before anything is drawn, and Running means the
     * cameras, arrays and clock exist for drawFrame to use.
     */
    public enum EngineState {
        Setup,
        Running
    }

    public TreeRenderer treeRenderer;
    public SantaSprite santa;
    public CountdownClock countdown;

    public OrthoCamera screenViewport;
    public PerspectiveCamera camera;

    public SceneGraph sceneManager;
    public SceneNode scenePass;
    public SpriteBatch spriteBatch;

    public ParticleSystem particleManager;

    public Vector3 tmpVector;

    /**
     * Starting in Setup makes the first drawFrame build the scene.
     */
    public EngineState state = EngineState.Setup;
    public boolean visible = false;

    /**
     * Passed to camera.rotateAround once per frame and scaled by speed but not by frame time, so
     * the rate of spin follows the frame rate.
     */
    public float rotationFactor = 0.4f;

    public TextureSet textureSet = new TextureSet();

    /**
     * Target frames per second, read from the "fps" preference. It must be positive, because
     * frameDelay is computed as 1000 / fps.
     */
    public int fps = 20;

    /**
     * frameDelay is the minimum frame length in milliseconds, for example 1000 / 20 = 50.
     * frameStart is the time the last frame ended and frameTime the time this frame has taken so
     * far.
     */
    public int frameDelay = 0;
    public long frameStart = 0;
    public long frameTime = 0;


    // Scene elements
    public float originX = 0;
    public float originY = 0;
    public Boolean ready = true;
    public float viewDistance = 100f;
    public float fadeStart = 0;
    public float fadeTime = 0;
    public float fadeOffset = 0;
    public boolean settingsChanged = false;

    /**
     * Tree lights, one per unit of quantity. Index 0 is the large light at the top.
     */
    public Snowflake[] treeFlakes = null;

    /* Settings */
    public int quantity = 120;
    public boolean enabled = true;
    public boolean rotation = true;
    public boolean snow = true;
    public float size = 1f;
    public float speed = 1f;
    public int type = 1;
    public int mode = 1;

    /**
     * flakes holds the particle spiral, sized quantity * factor - 20 in buildScene. snowfall holds
     * quantity free-falling flakes.
     */
    public Snowflake[] flakes = null;
    public Snowflake[] snowfall = null;
    public boolean fadingTree = true;
    public ExtraEffect[] extraEffects = null;

    public int maxSprites = 40;
    public boolean fading = true;

    public boolean countdownEnabled = true;
    public int countdownMode = 1;
    public boolean sound = false;

    /**
     * treeIndex and flakeIndex count how many leading entries of treeFlakes and flakes are drawn.
     * They grow every frame so the tree appears gradually, and flakeStep sets how far flakeIndex
     * moves per frame.
     */
    public int treeIndex = 0;
    public int flakeIndex = 0;
    public int flakeStep = 1;
    /**
     * Once fadeElapsed, which sums the speed-scaled frame deltas, reaches this value, the reveal
     * starts again from zero.
     */
    public float fadeDuration = 60f;
    public float fadeElapsed = 0;

    public WallpaperService wallpaperService;
    public SharedPreferences preferences;

    /**
     * Settings live in the private preferences file "settings" owned by the service.
     */
    public SnowWallpaperEngine(WallpaperService service) {
        super();
        wallpaperService = service;
        preferences = wallpaperService.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @Override
    public void onOffsetsChanged(float x, float y, float xStep, float yStep, int xPixels, int yPixels) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onSurfaceCreated(int width, int height) {
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // The reported width and height are not used; the display is re-read from Screen and the
        // window manager.
        checkDisplayChanged();
    }

    @Override
    public void onTouch() {
    }

    @Override
    public void onCreate() {
        // A missing "countdownmode" (read as the default "-1") marks a first run, so a countdown
        // mode is picked from today's date.
        if (Integer.valueOf(preferences.getString("countdownmode", "-1")) == -1) {
            Time time = new Time();
            time.setToNow();

            long now = time.toMillis(false);

            // Time.set(monthDay, month, year) counts months from zero, so 11 is December and 10 is
            // November. to is midnight on 25 December and toStart is midnight on 25 November of
            // this year.
            time.set(25, 11, time.year);

            long to = time.toMillis(false);
            time.set(25, 10, time.year);

            long toStart = time.toMillis(false);

            SharedPreferences.Editor prefsEditor = preferences.edit();

            // Between 25 Nov and 25 Dec the mode becomes 1 (Christmas), and after 25 Dec it
            // becomes 2 (New Year). Before 25 Nov only the countdown is switched off and
            // "countdownmode" stays unset, so this choice is made again on the next onCreate.
            if ((now > toStart) && (now < to)) prefsEditor.putString("countdownmode", "1");
            else if (now > to) prefsEditor.putString("countdownmode", "2");
            else prefsEditor.putBoolean("countdown", false);

            prefsEditor.commit();
        }

        // Textures are loaded before settings are applied. The full reload below sets
        // settingsChanged, so the first setupScene reloads them again.
        textureSet.load();

        if (wallpaperService.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            Screen.setLandscape(true);
        else Screen.setLandscape(false);

        // Whether later preference edits are seen depends on the package name's length. Without
        // this registration only the initial call below applies settings.
        if (wallpaperService.getPackageName().length() == 41)
            preferences.registerOnSharedPreferenceChangeListener(this);

        // The empty key stands for "reload every setting" in onSharedPreferenceChanged.
        onSharedPreferenceChanged(preferences, "");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Nothing is applied unless the package name equals the expected one, so fields keep their
        // initial values otherwise.
        if (!"com.example.holidaylights.winterwallpaper".equals(wallpaperService.getPackageName()))
            return;

        // The full reload reads every key. Numeric settings are stored as strings, so a value that
        // does not parse makes Integer.valueOf or Float.valueOf throw NumberFormatException.
        if (key.equals("")) {
            settingsChanged = true;

            ColorPalette.setColor(this.preferences.getString("color", "1"));
            ColorPalette.setSecondaryColor(this.preferences.getString("color1", "6"));

            type = Integer.valueOf(this.preferences.getString("type", "1"));
            mode = Integer.valueOf(this.preferences.getString("mode", "1"));
            quantity = Integer.valueOf(this.preferences.getString("quantity", "120"));
            size = Float.valueOf(this.preferences.getString("size", "1"));
            speed = Float.valueOf(this.preferences.getString("speed", "1"));
            rotation = this.preferences.getBoolean("rotation", true);
            snow = this.preferences.getBoolean("snow", true);
            fading = this.preferences.getBoolean("fading", true);
            fadingTree = this.preferences.getBoolean("fading_tree", true);
            countdownEnabled = this.preferences.getBoolean("countdown", true);
            countdownMode = Integer.valueOf(this.preferences.getString("countdownmode", "1"));
            sound = this.preferences.getBoolean("sound", false);

            fps = Integer.valueOf(this.preferences.getString("fps", "30"));

            frameStart = System.currentTimeMillis();
            // Integer division drops the remainder, so the default of 30 fps gives a 33 ms delay.
            frameDelay = 1000 / fps;

            state = EngineState.Setup;
        } else if (key.equals("smooth")) {
            state = EngineState.Setup;
        } else if (key.equals("fps")) {
            fps = Integer.valueOf(this.preferences.getString("fps", "20"));

            frameStart = System.currentTimeMillis();
            frameDelay = 1000 / fps;
        } else if (key.equals("type")) {
            type = Integer.valueOf(this.preferences.getString("type", "1"));
            state = EngineState.Setup;
        } else if (key.equals("mode")) {
            mode = Integer.valueOf(this.preferences.getString("mode", "1"));
            state = EngineState.Setup;
        } else if (key.equals("quantity")) {
            quantity = Integer.valueOf(this.preferences.getString("quantity", "120"));
            state = EngineState.Setup;
        } else if (key.equals("color")) {
            ColorPalette.setColor(this.preferences.getString("color", "1"));
            state = EngineState.Setup;
        } else if (key.equals("color1")) {
            ColorPalette.setSecondaryColor(this.preferences.getString("color1", "6"));
            state = EngineState.Setup;
        } else if (key.equals("size")) {
            size = Float.valueOf(this.preferences.getString("size", "1"));
            state = EngineState.Setup;
        } else if (key.equals("speed")) {
            speed = Float.valueOf(this.preferences.getString("speed", "1"));
        } else if (key.equals("rotation")) {
            rotation = this.preferences.getBoolean("rotation", true);
        } else if (key.equals("snow")) {
            snow = this.preferences.getBoolean("snow", true);
        } else if (key.equals("fading_tree")) {
            fadingTree = this.preferences.getBoolean("fading_tree", true);

            // Turning tree fading back on restarts the reveal from an empty tree.
            if (fadingTree) {
                treeIndex = 0;
                flakeIndex = 0;
                fadeElapsed = 0;
            }
        } else if (key.equals("fading")) {
            fading = this.preferences.getBoolean("fading", true);
        } else if (key.equals("countdown") || key.equals("countdownmode")) {
            countdownEnabled = this.preferences.getBoolean("countdown", true);
            countdownMode = Integer.valueOf(this.preferences.getString("countdownmode", "1"));
            state = EngineState.Setup;
        } else if (key.equals("sound")) {
            sound = this.preferences.getBoolean("sound", false);
        }
    }

    @Override
    public void drawFrame() {
        // A rebuild that fails the package check in setupScene leaves the state at Setup, so the
        // return below skips drawing and the build is tried again next frame.
        if (state == EngineState.Setup) {
            setupScene();
        }

        if (state != EngineState.Running) {
            return;
        }

        // The music follows the sound setting on every frame; it is started or stopped only when
        // its playing state differs from the setting.
        if (sound) {
            if (!textureSet.music.isPlaying()) {
                textureSet.music.play();
            }
        } else {
            if (textureSet.music.isPlaying()) {
                textureSet.music.stop();
            }
        }

        // Scaling the frame delta by speed speeds up or slows down every particle update and the
        // tree fade together.
        final float delta = GlEngine.graphics.getDeltaTime() * speed;

        countdown.update();

        // The device vibrates for 100 ms while the target is reached but the clock is not yet
        // marked alerted.
        if (countdown.reached && !countdown.alerted) {
            GlEngine.input.vibrate(100);
        } else if (countdown.reached && countdown.expired) {
            // After an expired target the clock moves to the following year, using the same day
            // and zero-based month values that buildScene gives the CountdownClock constructor: 25
            // and 11 for Christmas, 1 and 0 for New Year. Any mode other than 1 or 2 falls back to
            // Christmas.
            int year = Calendar.getInstance().get(Calendar.YEAR) + 1;

            if (countdownMode == 1) {
                countdown.setTarget(0, 0, 0, 25, 11, year);
            } else if (countdownMode == 2) {
                countdown.setTarget(0, 0, 0, 1, 0, year);
            } else {
                countdown.setTarget(0, 0, 0, 25, 11, year);
            }
        }

        // Clears colour and depth to opaque black before both passes.
        GlEngine.gl.glClearColor(0.0f, 0.0f, 0.0f, 1f);
        GlEngine.gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        // The 2D pass draws the background and the countdown in screen space before the 3D
        // particles, so the particles are drawn over them.
        screenViewport.update();
        spriteBatch.enableBlending();
        spriteBatch.begin();

        treeRenderer.update(delta, fading);
        treeRenderer.draw(spriteBatch, textureSet.backgroundTexture);

        if (countdownEnabled) {
            santa.setTime(countdown.days, countdown.hours, countdown.minutes, countdown.seconds);
            santa.draw(spriteBatch, textureSet.santaTexture, textureSet.digitTexture);
        }
        spriteBatch.end();

        // The camera orbits the origin around the up axis and is then turned back toward the
        // origin so the tree stays centred.
        if (rotation) {
            camera.rotateAround(Vector3.ORIGIN, Vector3.UP, rotationFactor * speed);
            camera.lookAt(Vector3.ORIGIN);
        }
        camera.update();


        // Face culling is on only while the particles render and is switched off again afterwards,
        // so the sprite pass of the next frame runs without it.
        GlEngine.graphics.getGL10().glEnable(GL10.GL_CULL_FACE);

        // With fading on, the reveal resets to empty after fadeDuration. With fading off, both
        // counts jump to their full lengths, so the clamps below keep every entry visible.
        if (fadingTree) {
            fadeElapsed += delta;
            if (fadeElapsed >= fadeDuration) {
                treeIndex = 0;
                flakeIndex = 0;
                fadeElapsed = 0;
            }
        } else {
            treeIndex = treeFlakes.length;
            flakeIndex = flakes.length;
        }

        // Each frame reveals flakeStep more particles, clamped to the array length. With flakeStep
        // 4 and 460 flakes, the spiral is complete after 115 frames.
        flakeIndex = flakeIndex + flakeStep;
        if (flakeIndex >= flakes.length) {
            flakeIndex = flakes.length;
        }

        for (int i = 0; i < flakeIndex; i++) {
            flakes[i].update(delta);
            flakes[i].billboard(camera.position, Vector3.UP);
            particleManager.add(flakes[i]);
        }

        // Tree lights appear one per frame, so 120 lights take 120 frames to show in full.
        treeIndex = treeIndex + 1;
        if (treeIndex >= treeFlakes.length) {
            treeIndex = treeFlakes.length;
        }

        for (int i = 0; i < treeIndex; i++) {
            treeFlakes[i].update(delta);
            treeFlakes[i].twinkle(delta);
            treeFlakes[i].billboard(camera.position, Vector3.UP);
            particleManager.add(treeFlakes[i]);
        }

        // Snow is not revealed gradually; every snowfall entry moves and is drawn while snow is
        // enabled.
        if (snow) {
            for (int i = 0; i < snowfall.length; i++) {
                snowfall[i].update(delta);
                snowfall[i].fall(delta);
                snowfall[i].billboard(camera.position, Vector3.UP);
                particleManager.add(snowfall[i]);
            }
        }

        // Draws all particles queued by the add calls of this frame.
        particleManager.render();

        GlEngine.graphics.getGL10().glDisable(GL10.GL_CULL_FACE);

        // FPS
        try {
            // If the frame finished early, the thread sleeps for the rest of frameDelay. For
            // example, a 50 ms delay and a 30 ms frame give a 20 ms sleep. The timer is then
            // restarted for the next frame.
            frameTime = System.currentTimeMillis() - frameStart;

            if (frameTime < frameDelay) {
                Thread.sleep(frameDelay - frameTime);

                frameStart = System.currentTimeMillis();
            } else {
                frameStart = System.currentTimeMillis();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Reads the size and landscape flag before resetting them, then forces a rebuild if either
     * differs afterwards.
     */
    public final void checkDisplayChanged() {
        int screenWidth = Screen.getWidth();
        int screenHeight = Screen.getHeight();

        boolean landscape = Screen.landscape;

        // The scene uses a fixed virtual 800x480 size rather than the surface's pixel size.
        Screen.setSize(800, 480);

        // Passes the display's current rotation to Screen; the landscape flag comes separately
        // from the resource configuration below.
        int orientation = ((WindowManager) wallpaperService.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();

        Screen.setOrientation(orientation);

        if (wallpaperService.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            Screen.setLandscape(true);
        else Screen.setLandscape(false);

        if ((Screen.landscape != landscape) || (Screen.getWidth() != screenWidth) || (Screen.getHeight() != screenHeight))
            state = EngineState.Setup;
    }

    /**
     * Textures are reloaded only after a full settings reload, while the texture mode and
     * smoothing are applied on every rebuild.
     */
    public void setupScene() {
        if (settingsChanged) {
            settingsChanged = false;
            textureSet.reload();
        }

        textureSet.setMode(mode);
        textureSet.setSmooth(this.preferences.getBoolean("smooth", true));

        // The scene is only built when the package hash matches the expected one
        String pkg = wallpaperService.getPackageName();
        // The scene is built and the state set to Running only when the package name's hash equals
        // this fixed value; otherwise the state stays Setup.
        switch (pkg.hashCode()) {
            case -320165475:

                buildScene();

                state = EngineState.Running;

                break;
        }
    }

    /**
     * Creates the cameras, sprite batch, scene graph, particle system, the three particle arrays,
     * the countdown sprite and the clock, and resets the reveal counters. Earlier batch, particle
     * and graph objects are disposed before they are replaced.
     */
    public final void buildScene() {
        if (!"com.example.holidaylights.winterwallpaper".equals(wallpaperService.getPackageName()))
            return;

        Screen.setSize(800, 480);

        if (screenViewport == null) {
            screenViewport = new OrthoCamera(Screen.getWidth(), Screen.getHeight());
        }

        screenViewport.viewportWidth = Screen.getWidth();
        screenViewport.viewportHeight = Screen.getHeight();
        // Centring the orthographic camera on half the virtual size makes sprite coordinates run
        // from 0 to the width and height.
        screenViewport.position.set(Screen.getWidth() / 2,
                Screen.getHeight() / 2, 0);
        screenViewport.update();

        // The old batch is disposed before a new one is made, and the new batch takes the screen
        // camera's combined matrix as its projection.
        if (spriteBatch != null) {
            spriteBatch.dispose();
        }
        spriteBatch = new SpriteBatch();
        spriteBatch.setProjectionMatrix(screenViewport.combined);

        if (camera == null) {
            // The field of view is 30 when the screen is taller than it is wide and 15 otherwise.
            // The camera sits 1200 units along +z looking toward the origin, well inside the 5000
            // far plane.
            camera = new PerspectiveCamera(Screen.getWidth() < Screen.getHeight() ? 30 : 15,
                    Screen.getWidth(),
                    Screen.getHeight());
        }

        camera.fieldOfView = Screen.getWidth() < Screen.getHeight() ? 30 : 15;
        camera.viewportWidth = Screen.getWidth();
        camera.viewportHeight = Screen.getHeight();
        camera.near = 0.1f;
        camera.far = 5000f;
        camera.position.set(0, 0, 1200);
        camera.direction.set(0, 0, -1);
        camera.update();

        scenePass = new SceneNode(camera);
        scenePass.setEnabled(true);
        // Input events go to the new scene node.
        GlEngine.input.setInputProcessor(scenePass);

        // The particle system is rebuilt after the new SceneGraph because it is constructed with
        // the graph; it is given a capacity of 1200.
        if (particleManager != null) {
            particleManager.dispose();
        }


        if (sceneManager != null) {
            sceneManager.dispose();
        }
        sceneManager = new SceneGraph(camera);

        particleManager = new ParticleSystem(1200, sceneManager);

        tmpVector = new Vector3();
        final Random rand = new Random();

        /* Background image */
        treeRenderer = new TreeRenderer(0, 0, Screen.getWidth(), Screen.getHeight());
        treeRenderer.setColor(ColorPalette.backgroundColor);
        treeRenderer.setFading(1f, 0.1f, 10f, true);
        treeIndex = 0;
        flakeIndex = 0;
        // Shape 4 reveals the particle spiral one entry per frame; every other shape reveals four
        // per frame.
        flakeStep = type == 4 ? 1 : 4;
        fadeElapsed = 0;

        // A secondary colour of "6" selects the mixed colouring used in all three loops below.
        String color1 = preferences.getString("color1", "6");

        /* Tree lights */
        treeFlakes = new Snowflake[quantity];

        float angle = 0f;
        float turn = 0f;
        float radius = 0f;
        float posX = 0f;
        float posY = 0f;
        float posZ = 0f;
        // delta is the radial growth per light and spin the vertical drop per light. With quantity
        // 120, delta = 360 / 120 / 2.2 ≈ 1.36 and spin = -360 / 120 / 0.9 ≈ -3.33, so the last
        // light sits about 162 out from the axis and 397 below start, making a cone that widens
        // downward. With a height of 480, start = 480 / 4 - 60 = 60.
        float delta = 360f / quantity / 2.2f;
        float spin = -360f / quantity / 0.9f;
        float alpha;
        float start = (Screen.getHeight() / 4.0f) - 60.0f;

        for (int i = 0; i < treeFlakes.length; i++) {
            if (type == 2) {
                // 0.01745 approximates pi / 180, converting degrees to radians.
                double radians = angle * 0.01745f;

                // Shape 2 places lights in rings of seven. The radius grows at every seventh
                // light, and the angle for each light comes from the previous index in 60-degree
                // steps.
                if ((i % 7) == 0) radius = (delta * i);

                posX = (float) Math.cos(radians) * radius;
                posY = (i * spin) + start;
                posZ = (float) Math.sin(radians) * radius;

                angle = (i % 7) * 60.0f;
            } else if (type == 3) {
                // Shapes 3 and 4 step the angle through turn, which cycles from 10 to 360 degrees
                // in 10-degree steps. Shape 4 swaps sine and cosine and uses smaller vertical
                // jitter (±3 instead of ±5).
                double radians = turn * 0.01745f;

                posX = (float) Math.cos(radians) * delta * i;
                posY = (spin * i) + start + (rand.nextFloat() * 10 - 5);
                posZ = (float) Math.sin(radians) * delta * i;

                angle += 25;

                turn = ((i % 36) + 1) * 10.0f;
            } else if (type == 4) {
                double radians = turn * 0.01745f;

                posX = (float) Math.sin(radians) * delta * i;
                posY = (spin * i) + start + (rand.nextFloat() * 6 - 3);
                posZ = (float) Math.cos(radians) * delta * i;

                angle += 25;

                turn = ((i % 36) + 1) * 10.0f;
            } else {
                double radians = angle * 0.01745f;

                // The default shape turns 25 degrees per light along a widening spiral with ±5
                // vertical jitter.
                posX = (float) Math.cos(radians) * delta * i;
                posY = (spin * i) + start + (rand.nextFloat() * 10 - 5);
                posZ = (float) Math.sin(radians) * delta * i;

                angle += 25;
            }

            float flakeSize;
            Texture flakeTexture;
            float colorA = 1.0F;

            // Light 0 is the top light: 64 * size across, 15 units above start. Lights 1 to 19 are
            // between 8 and 8 + 16 * size, the rest between 16 and 16 + 32 * size, with alpha
            // between 0.4 and 1.4.
            if (i == 0) {
                posY = start + 15;
                flakeSize = size * 64.0f;
                flakeTexture = textureSet.lightTexture;
                colorA = 1.0F;
            } else if ((i > 0) && (i < 20)) {
                flakeSize = size * rand.nextFloat() * 16F + 8.0F;
                flakeTexture = rand.nextInt(2) == 0 ? textureSet.lightTexture : textureSet.sparkleTexture;
                colorA = rand.nextFloat() * 1.0F + 0.4F;
            } else {
                flakeSize = size * rand.nextFloat() * 32F + 16.0F;
                flakeTexture = rand.nextInt(2) == 0 ? textureSet.lightTexture : textureSet.sparkleTexture;
                colorA = rand.nextFloat() * 1.0F + 0.4F;
            }

            treeFlakes[i] = new Snowflake(flakeSize, flakeSize, flakeTexture, true);

            treeFlakes[i].setFade(0.2F, rand.nextFloat() * 0.2F + 0.8F, colorA, true);

            treeFlakes[i].setPulse(0.2F, (rand.nextFloat() * 0.2F) + 0.8F, colorA, true);

            // In mixed mode, even-numbered lights other than the top one take a random palette
            // tint with the default blending. All other lights use additive blending in the base
            // colour.
            if (color1.equals("6")) {
                if ((i != 0) && ((i % 2) == 0)) {
                    treeFlakes[i].setTint(ColorPalette.randomColor());
                } else {
                    treeFlakes[i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                    treeFlakes[i].setColor(ColorPalette.baseColor);
                }
            } else {
                treeFlakes[i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                treeFlakes[i].setColor(ColorPalette.baseColor);
            }

            treeFlakes[i].setPosition(posX, posY, posZ);
        }

        /* Effect: Snowflakes */
        int longSide = Math.max(GlEngine.graphics.getWidth(), GlEngine.graphics.getHeight());
        int factor = 1;

        if (longSide > 1024) factor = 5;
        else if ((longSide > 480) && (longSide <= 1024)) factor = 4;
        else factor = 3;

        // Positions use (i + 10) * spacing, so factor-times more flakes cover the same spiral
        // length as the tree lights.
        float spacing = 1f / factor;
        // With quantity 120 and factor 4 this gives 460 particles. The count is negative, and
        // array creation throws, when quantity * factor is below 20.
        int effectQuantity = quantity * factor - 20;

        flakes = new Snowflake[effectQuantity];

        // The particle spiral starts at 100 degrees, so it is offset from the lights.
        angle = 100;

        for (int i = 0; i < flakes.length; i++) {
            if (type == 2) {
                double radians = angle * 0.01745f;

                // In shape 2 a ring holds factor * 7 particles, matching the seven lights per ring
                // spread over factor times as many entries.
                if ((i % (factor * 7)) == 0) radius = (i + 10) * delta * spacing;

                posX = ((float) Math.cos(radians) * radius) + (float) (Math.random() * 8.0 - 4.0);
                posY = ((i + 10) * spin * spacing) + start + (float) (Math.random() * 32.0 - 16.0);
                posZ = ((float) Math.sin(radians) * radius) + (float) (Math.random() * 8.0 - 4.0);

                angle = (i % (factor * 7)) * 60.0f * spacing;
            } else if (type == 3) {
                double radians = turn * 0.01745f;

                posX = (float) (Math.random() * 4.0 - 2.0) + (float) Math.cos(radians) * delta * (i + 10) * spacing;
                posY = (spin * (i + 10) * spacing) + start + (float) (Math.random() * 32.0 - 16.0);
                posZ = (float) Math.sin(radians) * delta * (i + 10) * spacing;

                angle += 25f / factor;

                turn = ((i % 36) + 1) * 10.0f;
            } else if (type == 4) {
                double radians = turn * 0.01745f;

                // Shape 4, and the identical shape 44, place particles along MathUtil.spiral of
                // the index modulo quantity, so each run of quantity particles traces the same
                // path with ±4 jitter.
                posX = ((float) Math.cos(radians) * delta * MathUtil.spiral(i % quantity)) + (rand.nextFloat() * 8 - 4);
                posY = rand.nextFloat() * 8 - 4 + ((spin * MathUtil.spiral(i % quantity)) + start);
                posZ = ((float) Math.sin(radians) * delta * MathUtil.spiral(i % quantity));

                angle += 25;

                turn = (((i % quantity) % 36) + 1) * 10.0f;
            } else if (type == 44) {
                double radians = turn * 0.01745f;

                posX = ((float) Math.cos(radians) * delta * MathUtil.spiral(i % quantity)) + (rand.nextFloat() * 8 - 4);
                posY = rand.nextFloat() * 8 - 4 + ((spin * MathUtil.spiral(i % quantity)) + start);
                posZ = ((float) Math.sin(radians) * delta * MathUtil.spiral(i % quantity));

                angle += 25;

                turn = (((i % quantity) % 36) + 1) * 10.0f;
            } else {
                double radians = angle * 0.01745f;

                posX = ((float) Math.cos(radians) * delta * (i + 10) * spacing) + (float) (Math.random() * 4.0 - 2.0);
                posY = (spin * (i + 10) * spacing) + start + (float) (Math.random() * 32.0 - 16.0);
                posZ = (float) (Math.random() * 4.0 - 2.0) + ((float) Math.sin(radians) * delta * (i + 10) * spacing);

                angle += 25f / factor;
            }

            float particleSize = 1.0f;
            Texture particleTexture;


            // The first 20 particles are single points. Half of the rest are size-4 dots, and the
            // others are flakes between 4 and 16.
            if (i < 20) {
                particleSize = 1.0f;
                particleTexture = textureSet.pointTexture;
            } else {
                if (rand.nextInt(2) == 0) {
                    particleSize = 4.0f;
                    particleTexture = textureSet.dotTexture;
                } else {
                    particleSize = (rand.nextFloat() * 12F) + 4.0F;
                    particleTexture = rand.nextInt(2) == 0 ? textureSet.flakeTexture : textureSet.largeFlakeTexture;
                }
            }

            flakes[i] = new Snowflake(particleSize, particleSize, particleTexture, true);

            // Alpha falls between 0.8 and 1.8.
            alpha = rand.nextFloat() * 1.0F + 0.8f;

            flakes[i].setFade(0.2f, rand.nextFloat() * 0.2f + 0.8f, alpha, true);

            // Unlike the tree lights, every particle uses additive blending; mixed mode only
            // changes which ones get a random tint.
            if (color1.equals("6")) {
                if ((i != 0) && ((i % 2) == 0)) {
                    flakes[i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                    flakes[i].setTint(ColorPalette.randomColor());
                } else {
                    flakes[i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                    flakes[i].setColor(ColorPalette.baseColor);
                }
            } else {
                flakes[i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                flakes[i].setColor(ColorPalette.baseColor);
            }

            flakes[i].setPosition(posX, posY, posZ);
        }


        snowfall = new Snowflake[quantity];

        for (int i = 0; i < snowfall.length; i++) {
            // Snowflakes start in a box centred on the origin, ±width/2 across, ±height/2 high and
            // ±100 deep.
            posX = (rand.nextFloat() * Screen.getWidth()) - (Screen.getWidth() / 2.0F);
            posY = (rand.nextFloat() * Screen.getHeight()) - (Screen.getHeight() / 2.0F);
            posZ = (rand.nextFloat() * 200) - 100;

            Texture particleTexture;
            float particleSize = 1.0f;

            // Odd indices are points. Even indices below 10 are large flakes from 12 to 20, and
            // the other even indices are flakes from 4 to 12.
            if (i % 2 == 0) {
                if (i < 10) {
                    particleSize = (rand.nextFloat() * 8F) + 12.0F;
                    particleTexture = textureSet.largeFlakeTexture;
                } else {
                    particleSize = (rand.nextFloat() * 8F) + 4.0F;
                    particleTexture = textureSet.flakeTexture;
                }
            } else {
                particleSize = 1.0f;
                particleTexture = textureSet.pointTexture;
            }

            snowfall[i] = new Snowflake(particleSize, particleSize, particleTexture, true);

            alpha = rand.nextFloat() * 0.6f + 0.4f;

            snowfall[i].setFade(0.2F, 1.0F, alpha, true);

            if (color1.equals("6")) {
                if ((i != 0) && ((i % 2) == 0)) {
                    snowfall[i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                    snowfall[i].setTint(ColorPalette.randomColor());
                } else {
                    snowfall[i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                    snowfall[i].setColor(ColorPalette.baseColor);
                }
            } else {
                snowfall[i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                snowfall[i].setColor(ColorPalette.baseColor);
            }

            // Each flake falls at its own speed, from 60 to 120.
            snowfall[i].fallSpeed = (rand.nextFloat() * 60) + 60;
            snowfall[i].setPosition(posX, posY, posZ);
        }

        // The countdown sprite sits 150 units right of the screen centre, at a height of half the
        // screen plus start.
        santa = new SantaSprite((Screen.getWidth() / 2.0F) + 150.0F, (Screen.getHeight() / 2.0F) + start);
        santa.setMode(countdownMode);

        int year = Calendar.getInstance().get(Calendar.YEAR);

        // The clock targets this year's Christmas or the coming New Year. drawFrame moves it to
        // next year once it expires.
        if (countdownMode == 1) {
            // Mode 2 targets 1 January of next year; modes 1 and any other value target 25
            // December of this year.
            countdown = new CountdownClock(25, 11, year);
        } else if (countdownMode == 2) {
            countdown = new CountdownClock(1, 0, year + 1);
        } else {
            countdown = new CountdownClock(25, 11, year);
        }

        // Music is stopped on every rebuild and set to loop, so drawFrame's next play call starts
        // it from a stopped state.
        if (textureSet.music.isPlaying())
            textureSet.music.stop();

        textureSet.music.setLooping(true);
    }

}
