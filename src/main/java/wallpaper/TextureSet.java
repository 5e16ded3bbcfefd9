/*
 * load decodes every bitmap into a Texture and creates the music player; it must come first and
 * needs GlEngine.context set. The array all lists every texture, so reload and setSmooth reach
 * each one. lightTexture is one of the two entries in lights, chosen by setMode.
 */
package wallpaper;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import java.io.IOException;

import com.jallezo.livewallpaper.christmas.R;

import engine.GlEngine;
import graphics.Texture;

/**
 * The scene's textures and music. The setting "mode" picks the lights' texture: 1 round lights,
 * 2 stars.
 */
public class TextureSet {

    public Texture backgroundTexture;
    public Texture santaTexture;
    public Texture digitTexture;
    public Texture lightTexture;
    public Texture sparkleTexture;
    public Texture pointTexture;
    public Texture dotTexture;
    public Texture flakeTexture;
    public Texture largeFlakeTexture;
    public Music music;

    private Texture[] lights;
    private Texture[] all;

    /** Decodes the bitmaps and prepares the music; no GL context is needed yet. */
    public void load() {
        Resources resources = GlEngine.context.getResources();
        backgroundTexture = texture(resources, R.drawable.background);
        santaTexture = texture(resources, R.drawable.santa);
        digitTexture = texture(resources, R.drawable.digits);
        lights = new Texture[]{texture(resources, R.drawable.light), texture(resources, R.drawable.star)};
        sparkleTexture = texture(resources, R.drawable.sparkle);
        pointTexture = texture(resources, R.drawable.point);
        dotTexture = texture(resources, R.drawable.dot);
        flakeTexture = texture(resources, R.drawable.flake);
        largeFlakeTexture = texture(resources, R.drawable.large_flake);
        // Mode 1's texture until setMode is called.
        lightTexture = lights[0];
        all = new Texture[]{backgroundTexture, santaTexture, digitTexture, lights[0], lights[1], sparkleTexture,
                pointTexture, dotTexture, flakeTexture, largeFlakeTexture};

        // MediaPlayer.create returns a player that is already prepared, which matches Music
        // starting with prepared true.
        music = new Music(MediaPlayer.create(GlEngine.context, R.raw.music));
    }

    private static Texture texture(Resources resources, int id) {
        return new Texture(BitmapFactory.decodeResource(resources, id));
    }

    /** Has every texture uploaded again on its next use. */
    public void reload() {
        for (Texture texture : all) {
            texture.reload();
        }
    }

    public void setMode(int mode) {
        // Mode 1 gives the light texture and 2 the star; other values throw
        // ArrayIndexOutOfBoundsException.
        lightTexture = lights[mode - 1];
    }

    public void setSmooth(boolean smooth) {
        // Filters are set on every bind, so the change shows at each texture's next use.
        for (Texture texture : all) {
            texture.setSmooth(smooth);
        }
    }

    /** The background music, played through Android's MediaPlayer. */
    public static class Music {
        public final MediaPlayer player;
        /**
         * True while the player can start without preparing; stop clears it.
         */
        private boolean prepared = true;

        public Music(MediaPlayer player) {
            this.player = player;
        }

        public boolean isPlaying() {
            return player.isPlaying();
        }

        public void play() {
            // A stopped player must be prepared again before it starts.
            if (!prepared) {
                try {
                    player.prepare();
                } catch (IOException e) {
                    // The checked IOException is rethrown unchecked, so callers of play need no
                    // handler.
                    throw new IllegalStateException(e);
                }
                prepared = true;
            }
            player.start();
        }

        public void stop() {
            player.stop();
            prepared = false;
        }

        public void setLooping(boolean looping) {
            player.setLooping(looping);
        }
    }
}
