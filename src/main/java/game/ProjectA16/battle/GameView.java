/*
 * Hosts the game on a surface: the constructor sets up the shared text paint and a fixed 480 by
 * 320 back buffer, works out how far the screen differs from that size, then creates the menu
 * manager and game screen and links each to the other. Surface callbacks start a render thread
 * when the surface appears and stop and join it when it goes away, while key and pause events go
 * straight to the game screen. Screen width and height are read from the running activity when the
 * class loads, so _Project.instance must be set before GameView is first used.
 */
package game.ProjectA16.battle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evnelia.util.DrawUtil;

public final class GameView extends SurfaceView implements SurfaceHolder.Callback {
    public static Paint textPaint;
    public static Canvas drawCanvas;

    public static int screenWidth = _Project.instance.getResources().getDisplayMetrics().widthPixels;
    public static int screenHeight = _Project.instance.getResources().getDisplayMetrics().heightPixels;

    public static boolean scaled = true;
    public static float scaleY;
    public static float scaleX;
    public static int frameRate = 20;


    public Bitmap backBuffer;    //绘图前缓冲区
    Bitmap scaledBuffer;  //绘图后缓冲区（伸屏）
    public MenuManager gameState;
    public GameScreen engine;
    public PaintFlagsDrawFilter drawFilter;
    int bufferWidth;
    int bufferHeight;
    Canvas scaledCanvas;
    public float ratioX;
    public float ratioY;
    public boolean slowMode;

    private RenderThread renderThread;

    public GameView(Context activity) {
        super(activity);
        textPaint = new Paint();
        textPaint.setTextSize(16.0f);
        textPaint.setAntiAlias(true);
        // Flag value 3 combines Paint's anti-alias and bitmap-filter flags, so scaled drawing is
        // smoothed.
        this.drawFilter = new PaintFlagsDrawFilter(0, 3);
        drawCanvas = new Canvas();
        this.backBuffer = Bitmap.createBitmap(480, 320, Bitmap.Config.RGB_565);
        drawCanvas.setBitmap(this.backBuffer);

        this.bufferWidth = this.backBuffer.getWidth();
        this.bufferHeight = this.backBuffer.getHeight();
        this.ratioX = ((float) screenWidth) / ((float) this.bufferWidth);
        this.ratioY = ((float) screenHeight) / ((float) this.bufferHeight);
        // Only an exact 480 by 320 screen skips scaling; for example an 800 by 480 screen gives
        // scaleX 1.667 and scaleY 1.5, the same values as ratioX and ratioY.
        scaled = (screenWidth == 480 && screenHeight == 320) ? false : true;
        if (scaled) {
            scaleX = ((float) screenWidth) / 480.0f;
            scaleY = ((float) screenHeight) / 320.0f;
            // In scaled mode each frame is drawn into this second 480 by 320 buffer, which the
            // render thread then stretches onto the screen canvas.
            this.scaledBuffer = Bitmap.createBitmap(480, 320, Bitmap.Config.RGB_565);
            this.scaledCanvas = new Canvas(this.scaledBuffer);
        } else {
            scaleX = scaleY = 1.0f;
        }

        drawCanvas.setDrawFilter(this.drawFilter);
        DrawUtil.setPaint(textPaint);

        this.gameState = new MenuManager();
        this.engine = new GameScreen();

        this.gameState.attachEngine(this.engine);
        this.engine.bindState(this.gameState);

        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        this.renderThread = new RenderThread(this, holder);

    }

    /**
     * Flags pending input on the game screen and, when music is enabled, pauses the music with ids
     * 1 and 2.
     */
    protected final void onPauseGame() {
        System.gc();
        this.engine.inputPending = true;
        if (SoundManager.musicEnabled) {
            MenuManager.soundPlayer.pauseMusic((byte) 1);
            MenuManager.soundPlayer.pauseMusic((byte) 2);
        }
    }

    protected final void onKeyPressed(int keyId) {
        this.engine.setPressedKey(keyId);
    }

    protected final void onKeyReleased(int i) {
        this.engine.setReleasedKey(i);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // A new thread is built on every creation because a Java thread can be started only once,
        // so a surface created again after being destroyed needs a fresh one.
        this.renderThread = new RenderThread(this, holder);
        this.renderThread.setRunning(true);
        this.renderThread.start();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        boolean stopFlag = true;
        this.renderThread.setRunning(false);
        // Keeps joining until the thread has really ended, retrying if this thread is interrupted,
        // so nothing draws to the surface after it is destroyed.
        while (stopFlag) {
            try {
                this.renderThread.join();
                this.renderThread.interrupt();
                stopFlag = false;
            } catch (InterruptedException e) {
            }
        }
    }
}
