/*
 * Runs the frame loop on its own thread: while running is true it locks the surface canvas,
 * advances and draws the game screen, updates touch handling, then sleeps away what is left of the
 * frame budget before posting the canvas. setRunning(false) lets the loop end after its current
 * frame, which GameView relies on when it joins the thread.
 */
package game.ProjectA16.battle;

import android.graphics.Canvas;
import android.graphics.PaintFlagsDrawFilter;
import android.view.SurfaceHolder;

import com.evnelia.util.DrawUtil;

final class RenderThread extends Thread {
    private boolean started = false;
    private boolean running;
    private SurfaceHolder holder;
    private long frameStart;
    private long sleepTime;
    private long frameTime;

    final GameView view;

    public RenderThread(GameView view, SurfaceHolder holder) {
        this.view = view;
        this.holder = holder;
    }

    /**
     * Game state is advanced before drawing, so each frame shows the latest update.
     */
    private void drawFrame(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        this.view.engine.update();
        this.view.engine.draw(canvas);
    }

    public final void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public final void run() {
        Canvas canvas;
        while (this.running) {
            canvas = holder.lockCanvas(null);
            if (canvas != null) {
                this.frameStart = System.currentTimeMillis();
                // The screen canvas is scaled before the buffer is drawn, so drawing the 480 by
                // 320 buffer at 0,0 fills the whole screen.
                if (GameView.scaled) {
                    canvas.scale(GameView.scaleX, GameView.scaleY);
                    canvas.setDrawFilter(this.view.drawFilter);
                    drawFrame(this.view.scaledCanvas);
                    DrawUtil.drawAligned(canvas, this.view.scaledBuffer, 0, 0, 20);
                } else {
                    drawFrame(canvas);
                }
                this.view.engine.updateTouch();
                this.frameTime = System.currentTimeMillis() - this.frameStart;
                // The budget is 1000 divided by the rate in milliseconds: at 20 fps it is 50, so a
                // 35 ms frame leaves 15 ms to sleep.
                this.sleepTime = 1000 / _Project.instance.gameView.frameRate - this.frameTime;
                // drop to 15 fps when frames run long, return to 20 fps once they speed up
                if (GameView.frameRate != 40) {
                    if (!this.view.slowMode) {
                        if (this.sleepTime < 20) {
                            GameView.frameRate = 15;
                            this.view.slowMode = true;
                        }
                    } else if (this.sleepTime > 20) {
                        GameView.frameRate = 20;
                        this.view.slowMode = false;
                    }
                }
                if (this.sleepTime > 0) {
                    try {
                        Thread.sleep(this.sleepTime);
                    } catch (InterruptedException e) {
                    }
                }
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
