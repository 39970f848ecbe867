package com.evnelia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.engine.sprite.anim.SpriteData;
import com.engine.sprite.anim.SpritePlayer;

import game.ProjectA16.battle._Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's drawing, text and sprite helpers, as GameScreen and MenuManager call them. */
@RunWith(RobolectricTestRunner.class)
public class GameUtilTest {

    @Test
    public void substringBetweenTakesTheTextBetweenEqualMarkers() {
        // With the same open and close marker, the result is the text after the first marker and
        // before the next one.
        assertEquals("b", GameUtil.substringBetween("a\"b\"c", "\"", "\""));
    }

    /** The popups' alpha draws leave GameView's text paint as it was for the text drawn next. */
    @Test
    public void alphaDrawsKeepTheTextPaint() {
        // Size and anti-aliasing are set so the test can see whether the alpha draws changed them.
        Paint paint = new Paint();
        paint.setTextSize(16.0f);
        paint.setAntiAlias(true);
        DrawUtil.setPaint(paint);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
        Bitmap digits = Bitmap.createBitmap(110, 10, Bitmap.Config.ARGB_8888);

        // Draws at alpha 100 of 255.
        DrawUtil.drawBitmapCenteredAlpha(100, canvas, digits, 240, 160);
        DrawUtil.drawNumberAlpha(100, canvas, digits, 25, 240, 160, 10, 10);

        assertEquals(16.0f, paint.getTextSize(), 0.0f);
        assertTrue(paint.isAntiAlias());
        // After both draws, the alpha must be back to fully opaque.
        assertEquals(255, paint.getAlpha());
    }

    /** A sprite whose frame has no collision box (sequence entry 2 is 0) touches nothing. */
    @Test
    public void spriteWithoutCollisionBoxDoesNotCollide() {
        // Must be set before any SpritePlayer is built.
        _Project.appContext = RuntimeEnvironment.getApplication();
        // Entry 2 is 1 here, so this frame has a collision box.
        SpritePlayer boxed = new SpritePlayer(sprite(new int[] { 12, 0, 1, 0, 0, 0, 0, 0, 0, 0, 10, 10 }));
        // Entry 2 is 0, so this frame has no collision box.
        SpritePlayer bare = new SpritePlayer(sprite(new int[] { 8, 0, 0, 0, 0, 0, 0, 0 }));

        assertTrue(boxed.collidesWith(new SpritePlayer(sprite(new int[] { 12, 0, 1, 0, 0, 0, 0, 0, 0, 0, 10, 10 }))));
        // Checked in both directions, so a missing box on either side prevents a hit.
        assertFalse(bare.collidesWith(boxed));
        assertFalse(boxed.collidesWith(bare));
    }

    /** A .sprite read by SpriteData, given one frame, one tile and the one sequence given. */
    private static SpriteData sprite(int[] sequence) {
        // The path only names the file; every field the test relies on is overwritten below.
        SpriteData data = new SpriteData("loading/LOADING.sprite", null);
        data.frames = new int[][] { { 0, 0, 10, 10 } };
        data.frameCount = 1;
        data.sequences = new int[][] { sequence };
        data.sequenceCount = 1;
        data.tiles = new int[][] { { 5, 1, 0, 0, 0 } };
        data.tileCount = 1;
        return data;
    }
}
