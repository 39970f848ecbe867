package game.ProjectA16.battle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.server.PushServer;

import java.util.concurrent.Callable;

import unnamed.PushHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's part around the game, as the launcher Play does it: a fresh push process with the
 * network up, the stand-in push server named in the client's settings, the AoeService Android
 * binds when the game starts the client, media that decodes as a short clip; then _Project is
 * created as Android creates it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class GameHost {
    final Application app = RuntimeEnvironment.getApplication();
    PushServer server;
    AoeService service;
    _Project game;
    GameScreen screen;
    /**
     * The game draws in 480x320 coordinates, and taps use the same space.
     */
    final Bitmap frame = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(frame);

    @Before
    public void device() throws Exception {
        // Each test starts a fresh push process, so no push state carries over from the last test.
        PushHost.freshProcess();
        // The sticky connectivity broadcast reports the network as up before the client starts.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        server = PushServer.start(app);
        Settings.System.putString(app.getContentResolver(), "aoi_dns_ip", "127.0.0.1");
        Settings.System.putString(app.getContentResolver(), "aoi_dns_port", "" + server.dnsPort);
        // Every media source reports a 200 ms clip with no preparation delay, so no real media
        // file is needed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        service = Robolectric.buildService(AoeService.class).create().get();
        // Binding to AoeService returns this service's binder, and no second instance is created.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AoeService.class),
                service.onBind(new Intent()));
    }

    /** The push service's threads end with the process, then the server closes. */
    @After
    public void endDevice() throws Exception {
        PushHost.endProcess(service);
        server.close();
    }

    /** A new process starts the game: no state yet, then _Project created, started and resumed. */
    ActivityController<_Project> start() {
        // Static state lasts between tests in the same JVM, so -1 and level 0 make the game start
        // as a new process would.
        MenuManager.currentState = -1;
        GameScreen.levelIndex = 0;
        return Robolectric.buildActivity(_Project.class).setup();
    }

    /** n frames of the game, as the render thread runs them: update, then draw on 480x320. */
    void frames(int n) {
        for (int i = 0; i < n; i++) {
            screen.update();
            screen.draw(canvas);
            // Under the paused looper, idling after each frame runs what that frame posted to the
            // main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A touch at game coordinates, delivered at the device's scale. */
    void touch(int action, int x, int y) {
        // Game coordinates are scaled to device pixels, as a real touch would arrive.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x * GameView.scaleX, y * GameView.scaleY, 0);
        game.onTouchEvent(event);
        event.recycle();
    }

    /** A tap at game coordinates, then the frames the input lock-out lasts. */
    void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // One frame between down and up lets the game see the press.
        frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        // These frames cover the input lock-out, and with fewer of them the next tap can be lost.
        frames(5);
    }

    /** Runs frames until the condition holds; fails after the given number of frames. */
    void until(int most, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < most && !condition.getAsBoolean(); i++) {
            frames(1);
        }
        // The condition is checked once more, so one still false after the last frame fails the
        // test.
        assertTrue(condition.getAsBoolean());
    }

    /** The game from its start to the given level's battle, its countdown over. */
    void enter(int level, boolean paid) {
        game = start().get();
        screen = game.gameView.engine;
        until(300, () -> MenuManager.currentState == 2);
        game.gameView.gameState.musicOn = paid; // the game's paid flag, set by the test itself
        GameScreen.levelIndex = level;
        // There are four levels per chapter, so level 5 is in chapter 1.
        GameScreen.chapterIndex = level / 4;
        screen.setMode((byte) 12);
        until(300, () -> MenuManager.currentState == 3);
        until(200, () -> screen.active);
    }

    /** The full game's battle of the given level, its cards of new towers closed. */
    void battle(int level) {
        enter(level, true);
        for (int card : LevelData.pageOrder[level]) {
            // A -1 entry shows no card, so no OK is tapped for it.
            if (card != -1) {
                tap(240, 270); // the card's OK
            }
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        PushHost.waitFor(condition);
    }
}
