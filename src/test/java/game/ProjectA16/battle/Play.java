package game.ProjectA16.battle;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.server.PushServer;

import java.io.File;

import unnamed.PushHost;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher: plays the game on Robolectric, doing only what a device would do. It creates
 * _Project, hands GameView a surface, delivers the taps and keys it is given, and saves the
 * screen as PNG after each step.
 *
 *   mvn -q test -Dtest=Play -Dplay.input="wait:80 tap:240,250 wait:40 key:4 dialog:no"
 *
 * Steps: wait:N (N frames), tap:X,Y (down and up at game coordinates, 480x320),
 * down:X,Y, move:X,Y, up:X,Y, key:CODE (down and up), dialog:yes|no (a button of the dialog
 * on screen). Screens go to play.out (default target/play); -Dplay.log=true prints the log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class Play {

    /** A surface of its own: lockCanvas draws on a bitmap, unlockCanvasAndPost keeps the frame. */
    static final class Screen implements SurfaceHolder {
        final Bitmap buffer;
        final Bitmap shown;
        /** Held from lockCanvas to unlockCanvasAndPost, so input arrives between frames. */
        final java.util.concurrent.locks.ReentrantLock frame = new java.util.concurrent.locks.ReentrantLock();
        int frames;

        Screen(int width, int height) {
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        public Canvas lockCanvas() { return lockCanvas(null); }
        public Canvas lockCanvas(Rect dirty) {
            // The lock is held until the frame is posted, and touch() takes it too, so a touch
            // never lands during a draw.
            frame.lock();
            return new Canvas(buffer);
        }
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (this) {
                // The copy is made under the monitor, so save() never writes a half-copied frame.
                new Canvas(shown).drawBitmap(buffer, 0, 0, null);
                frames++;
                notifyAll();
            }
            frame.unlock();
        }
        synchronized void awaitFrames(int n) throws InterruptedException {
            // The count starts from the frames already posted, and the wait is for n more.
            int target = frames + n;
            // The wait allows 200 ms per frame plus 5 s, so a stalled game ends it instead of
            // hanging: n = 80 allows 21 s.
            long end = System.currentTimeMillis() + 200L * n + 5000;
            while (frames < target && System.currentTimeMillis() < end) {
                wait(50);
                notifyAll();
            }
        }
        /**
         * This shares the monitor with unlockCanvasAndPost, so the PNG holds one whole posted
         * frame.
         */
        synchronized void save(File file) throws Exception {
            try (FileOutputStream out = new FileOutputStream(file)) {
                shown.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        public void addCallback(Callback callback) {}
        public void removeCallback(Callback callback) {}
        public boolean isCreating() { return false; }
        public void setType(int type) {}
        public void setFixedSize(int width, int height) {}
        public void setSizeFromLayout() {}
        public void setFormat(int format) {}
        public void setKeepScreenOn(boolean screenOn) {}
        public Surface getSurface() { return null; }
        /**
         * The surface's frame is the full buffer, the size GameView reports.
         */
        public Rect getSurfaceFrame() { return new Rect(0, 0, buffer.getWidth(), buffer.getHeight()); }
    }

    private _Project activity;
    private Screen screen;
    private long downTime;

    @Test
    public void play() throws Exception {
        File out = new File(System.getProperty("play.out", "target/play"));
        out.mkdirs();
        // the device's part of the push client: its server, named in the client's settings, and
        // the service Android creates and binds when the game starts the client
        if (Boolean.getBoolean("play.log")) {
            ShadowLog.stream = System.out;
        }
        Application app = RuntimeEnvironment.getApplication();
        PushHost.freshProcess();
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        PushServer server = PushServer.start(app);
        Settings.System.putString(app.getContentResolver(), "aoi_dns_ip", "127.0.0.1");
        Settings.System.putString(app.getContentResolver(), "aoi_dns_port", "" + server.dnsPort);
        // media the game plays decodes as a short clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        AoeService service = Robolectric.buildService(AoeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AoeService.class),
                service.onBind(new Intent()));
        ActivityController<_Project> controller = Robolectric.buildActivity(_Project.class).setup();
        activity = controller.get();
        // The buffer matches the view's size in device pixels, and touch() scales input to the
        // same size.
        screen = new Screen(GameView.screenWidth, GameView.screenHeight);
        activity.gameView.surfaceCreated(screen);
        String input = System.getProperty("play.input", "wait:80");
        int step = 0;
        int toasts = 0;
        // The input is trimmed first so that splitting on whitespace never yields an empty first
        // step.
        for (String command : input.trim().split("\\s+")) {
            run(command);
            // Only toasts new since the last step are printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Files are named by a two-digit step and the command with ':' and ',' turned into
            // '_', for example step-03-tap_240_250.png.
            screen.save(new File(out, String.format("step-%02d-%s.png", step++, command.replace(':', '_').replace(',', '_'))));
        }
        // The surface is released first, then the activity, the push process, and last the server
        // the client talks to.
        activity.gameView.surfaceDestroyed(screen);
        controller.pause().stop();
        PushHost.endProcess(service);
        server.close();
    }

    private void run(String command) throws Exception {
        // The split is at the first colon only, and a step without one gets an empty argument.
        String[] parts = command.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "wait":
                waitFrames(Integer.parseInt(arg));
                break;
            case "tap":
                touch(MotionEvent.ACTION_DOWN, arg);
                // Two frames hold the press, and four after the release cover the input lock-out.
                waitFrames(2);
                touch(MotionEvent.ACTION_UP, arg);
                waitFrames(4);
                break;
            case "down":
                touch(MotionEvent.ACTION_DOWN, arg);
                waitFrames(2);
                break;
            case "move":
                touch(MotionEvent.ACTION_MOVE, arg);
                waitFrames(2);
                break;
            case "up":
                touch(MotionEvent.ACTION_UP, arg);
                waitFrames(4);
                break;
            case "key":
                int code = Integer.parseInt(arg);
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                // Idling runs what the key posted, such as a dialog, before the frames are
                // counted.
                idle();
                waitFrames(2);
                break;
            case "dialog":
                // With no dialog shown, this throws.
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                // Any argument other than yes presses the negative button.
                dialog.getButton("yes".equals(arg) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                idle();
                waitFrames(2);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + command);
        }
    }

    /** Lets the game run for n frames, while the main thread handles what is posted to it. */
    private void waitFrames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            // One frame at a time with idling in between, so posted work runs in step with the
            // frames and not after all n.
            screen.awaitFrames(1);
            idle();
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch at game coordinates (480x320), delivered at the device's scale. */
    private void touch(int action, String arg) {
        String[] xy = arg.split(",");
        // On an 800x480 view, (240, 160) becomes (400, 240).
        float x = Float.parseFloat(xy[0]) * GameView.screenWidth / 480f;
        float y = Float.parseFloat(xy[1]) * GameView.screenHeight / 320f;
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            // The down time is kept, so that move and up events of the same gesture share it.
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        // Holding the frame lock places the touch between two draws.
        screen.frame.lock();
        try {
            activity.onTouchEvent(event);
        } finally {
            screen.frame.unlock();
        }
        event.recycle();
        idle();
    }
}
