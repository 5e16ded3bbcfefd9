/*
 * startWallpaper is shared with WallpaperTest. It makes the host's calls on the service and
 * engine, then the GL thread's created, changed and draw callbacks on the recorder, in that order.
 * run adds two more frames and checks that the scene stays unbuilt. It then follows a setting from
 * the widget's button to the running engine.
 */
package wallpaper;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.ListPreference;

import com.jallezo.livewallpaper.christmas.R;
import com.jallezo.livewallpaper.christmas.SettingWidget;
import com.jallezo.livewallpaper.christmas.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import engine.GlEngine;
import gl.RecordingGl10;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric, which plays the host: the wallpaper picker starts the
 * service and its engine, the GL thread's callbacks run with the stubs/ GL10, then the widget
 * opens Settings, where a setting is changed. Run: mvn -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Sets the host's clock to now, starts the service's engine as the host does and hands it a
     * portrait surface and one frame.
     */
    public static SnowWallpaperService.SnowEngine startWallpaper(RecordingGl10 gpu, long now) {
        SystemClock.setCurrentTimeMillis(now);
        Application app = RuntimeEnvironment.getApplication();
        // Registers the music resource with Robolectric's MediaPlayer shadow, lasting 1000 ms with
        // no preparation delay, because the shadow needs such info for any data source it is
        // given.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.music),
                new ShadowMediaPlayer.MediaInfo(1000, 0));

        SnowWallpaperService service = Robolectric.setupService(SnowWallpaperService.class);
        SnowWallpaperService.SnowEngine engine = (SnowWallpaperService.SnowEngine) service.onCreateEngine();
        // The engine is created with its surface holder and made visible before any GL callback
        // runs.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);

        engine.glEngine.onSurfaceCreated(gpu.gl, null);
        // 480 by 800 is a portrait surface.
        engine.glEngine.onSurfaceChanged(gpu.gl, 480, 800);
        engine.glEngine.onDrawFrame(gpu.gl);
        return engine;
    }

    @Test
    public void run() {
        RecordingGl10 gpu = new RecordingGl10();
        SnowWallpaperService.SnowEngine engine = startWallpaper(gpu, System.currentTimeMillis());
        engine.glEngine.onDrawFrame(gpu.gl);
        engine.glEngine.onDrawFrame(gpu.gl);
        // After three frames, the engine's graphics must have measured some time between them.
        assertTrue(GlEngine.graphics.getDeltaTime() > 0);
        assertFalse(engine.renderer.settingsChanged);
        assertEquals(SnowWallpaperEngine.EngineState.Setup, engine.renderer.state);
        System.out.println("Wallpaper: 3 frames drew nothing, GL calls " + gpu.calls.stream().map(RecordingGl10.Call::name).toList()
                + ": the package hash check in setupScene keeps the scene unbuilt, state " + engine.renderer.state);

        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Creates one widget from the widget layout. Clicking its image button must start Settings
        // and carry that widget's id.
        int widgetId = shadowOf(widgets).createWidgets(SettingWidget.class, R.layout.widget, 1)[0];
        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.imageButton).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.class.getName(), opened.getComponent().getClassName());
        assertEquals(widgetId, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        System.out.println("Widget " + widgetId + ": its button opened " + opened.getComponent().getShortClassName() + " with " + opened.getExtras());

        // Builds the Settings activity from the same intent the button started.
        Settings settings = Robolectric.buildActivity(Settings.class, opened).setup().get();
        assertEquals(16, settings.getPreferenceScreen().getPreferenceCount());
        ((ListPreference) settings.findPreference("quantity")).setValue("60");
        assertEquals(60, engine.renderer.quantity);
        System.out.println("Settings: 16 settings shown; quantity set to 60 reached the engine: " + engine.renderer.quantity);

        engine.onDestroy();
    }
}
