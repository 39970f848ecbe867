/*
 * Static helpers that draw bitmaps, digit strips and outlined text onto an Android Canvas through
 * one shared Paint. Integer align codes place things: drawAligned positions a whole bitmap, and
 * drawClipped cuts a fixed-size cell out of a horizontal strip. The number routines turn each
 * digit into that cell's column offset and pass it to drawClipped. Rotated and scaled variants
 * wrap these calls in canvas save/restore so the transform stays local to one draw. setPaint must
 * run before the methods that set alpha, color or style on the shared Paint.
 */
package com.evnelia.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;

public final class DrawUtil {
	/**
	 * Null until setPaint. Several methods set alpha back to 255 or color back to -1 (opaque
	 * white) after drawing, but style and the text colors in drawOutlinedText stay as last set, so
	 * state can carry into the next call.
	 */
	private static Paint paint;
	public static final byte[][] transforms = { { 0, 1, 2, 3, 4, 5, 6, 7 },
			{ 1, 2, 3, 0, 7, 4, 5, 6 }, { 2, 3, 0, 1, 6, 7, 4, 5 },
			{ 3, 0, 1, 2, 5, 6, 7, 4 }, { 4, 5, 6, 7, 0, 1, 2, 3 },
			{ 5, 6, 7, 4, 3, 0, 1, 2 }, { 6, 7, 4, 5, 2, 3, 0, 1 },
			{ 7, 4, 5, 6, 1, 2, 3, 0 } };

	/**
	 * Subtracts half the width and height so the bitmap's center sits on (centerX, centerY). A
	 * null bitmap draws nothing and leaves alpha untouched.
	 */
	public static void drawBitmapCenteredAlpha(int alpha,
			Canvas canvas, Bitmap bitmap, int centerX,
			int centerY) {
		if (bitmap != null) {
			int x = centerX - (bitmap.getWidth() >> 1);
			int y = centerY - (bitmap.getHeight() >> 1);
			paint.setAlpha(alpha);
			canvas.drawBitmap(bitmap, x, y, paint);
			paint.setAlpha(255);
		}
	}

	public static void drawNumberAlpha(int alpha, Canvas canvas,
			Bitmap bitmap, int value, int x, int y,
			int digitWidth, int digitHeight) {
		int n = Math.abs(value);
		paint.setAlpha(alpha);

		String str = Integer.toString(n);
		// Digit d is the cell starting at column d*digitWidth of the strip, and the row is
		// centered on x. For 123 with digitWidth 10 and x 100, startX is 100 - (20>>1) = 90, so
		// the digits center at 90, 100 and 110.
		int startX = x - ((str.length() - 1) * (0 + digitWidth) >> 1);
		for (int i = 0; i < str.length(); i++) {
			drawClipped(canvas, bitmap, startX, y, (str.charAt(i) - '0')
					* digitWidth, digitWidth, digitHeight, 3);
			startX += digitWidth;
		}
		paint.setAlpha(255);
	}

	public static void recycleBitmap(Bitmap bm) {
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
	}

	public static void drawFrame(Canvas canvas) {
		paint.setColor(-1);
		paint.setStyle(Paint.Style.STROKE);
		// Outlines a fixed rectangle in white, then sets the style back to FILL for later fills.
		canvas.drawRect(52.0F, 82.0F, 427.0F, 237.0F, paint);
		paint.setStyle(Paint.Style.FILL);
	}

	public static void fillRect(Canvas canvas, int x,
			int y, int width, int height, int color) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width,
				y + height, paint);
		// The color is reset to -1 (opaque white) after the fill.
		paint.setColor(-1);
	}

	/**
	 * Rotates angle degrees about (x, y) and draws the bitmap centered there, so it spins in
	 * place. save/restore keeps the rotation off later draws.
	 */
	public static void drawRotated(Canvas canvas, int angle, int x, int y,
			Bitmap bitmap) {
		canvas.save();
		canvas.rotate(angle, x, y);
		paint.setAlpha(255);
		drawAligned(canvas, bitmap, x, y, 3);
		canvas.restore();
	}

	/**
	 * Same as drawRotatedScaled, with the pivot and the draw center both fixed at (240, 160).
	 */
	public static void drawRotatedScaledCenter(Canvas canvas, Bitmap bitmap,
			int angle, float scaleX, float scaleY) {
		canvas.save();
		canvas.rotate(angle, 240.0F, 160.0F);
		canvas.scale(scaleX, scaleY, 240.0F, 160.0F);
		drawAligned(canvas, bitmap, 240, 160, 3);
		canvas.restore();
	}

	// align: 3 center, 6 left/middle, 10 right/middle, 17 top/center, 24 top/right,
	// 33 bottom/center, 36 bottom/left, 40 bottom/right; anything else draws at x, y
	public static void drawAligned(Canvas canvas, Bitmap bitmap, int x, int y,
			int align) {
		if (bitmap != null) {
			switch (align) {
			case 3:
				x -= bitmap.getWidth() >> 1;
				y -= bitmap.getHeight() >> 1;
				break;
			case 6:
				y -= bitmap.getHeight() >> 1;
				break;
			case 17:
				x -= bitmap.getWidth() >> 1;
				break;
			case 10:
				x -= bitmap.getWidth();
				y -= bitmap.getHeight() >> 1;
				break;
			// Case 24 moves only x. A 40-wide bitmap at x 100 spans 60 to 100, with its top edge
			// at y.
			case 24:
				x -= bitmap.getWidth();
				break;
			case 33:
				x -= bitmap.getWidth() >> 1;
				y -= bitmap.getHeight();
				break;
			case 36:
				y -= bitmap.getHeight();
				break;
			case 40:
				x -= bitmap.getWidth();
				y -= bitmap.getHeight();
				break;
			default:
				break;
			}
			canvas.drawBitmap(bitmap, x, y, paint);
			// Alpha is put back to 255 after each draw, so an alpha the caller set applies to this
			// one bitmap only.
			paint.setAlpha(255);
		}
	}

	public static void drawRotatedScaled(Canvas canvas, Bitmap bitmap, int angle, int x, int y, float scaleX, float scaleY) {
		if (bitmap != null) {
			canvas.save();
			canvas.rotate(angle, x, y);
			canvas.scale(scaleX, scaleY, x, y);
			drawAligned(canvas, bitmap, x, y, 3);
			canvas.restore();
		}
	}

	/**
	 * Scaling is about (pivotX, pivotY), which can differ from the draw center (x, y). The bitmap
	 * therefore also moves toward or away from the pivot as the scale changes.
	 */
	public static void drawScaledAt(Canvas canvas, Bitmap bitmap, int x, int y, int pivotX, int pivotY, float scaleX, float scaleY) {
		canvas.save();
		canvas.scale(scaleX, scaleY, pivotX, pivotY);
		drawAligned(canvas, bitmap, x, y, 3);
		canvas.restore();
	}

	/**
	 * Lays out the same centered digit row as drawNumberAlpha, but under a scale about (pivotX,
	 * pivotY), and it does not change alpha.
	 */
	public static void drawNumberScaled(Canvas canvas, Bitmap bitmap, int value, int x, int y, int digitWidth, int digitHeight, float scaleX, float scaleY, float pivotX, float pivotY) {
		canvas.save();
		int number = Math.abs(value);
		canvas.scale(scaleX, scaleY, pivotX, pivotY);
		String numberText = Integer.toString(number);
		int startX = x - ((numberText.length() - 1) * (digitWidth + 0) >> 1);
		for (int i = 0; i < numberText.length(); i++) {
			drawClipped(canvas, bitmap, startX, y, (numberText.charAt(i) - '0') * digitWidth, digitWidth, digitHeight,
					3);
			startX += digitWidth + 0;
		}
		canvas.restore();
	}

	// Draws the width x height region of the bitmap that starts at srcX, placed by align
	public static void drawClipped(Canvas canvas, Bitmap bitmap, int x, int y,
			int srcX, int width, int height, int align) {
		boolean fitsHeight = true;
		if (bitmap != null) {
			boolean fitsWidth = width <= bitmap.getWidth();
			if (height > bitmap.getHeight())
				fitsHeight = false;
			switch (align) {
			case 3:
				x -= width >> 1;
				y -= height >> 1;
				break;
			case 6:
				y -= height >> 1;
				break;
			case 10:
				x -= width;
				y -= height >> 1;
				break;
			case 17:
				x -= width >> 1;
				break;
			case 24:
				x -= width;
				break;
			case 33:
				x -= width >> 1;
				y -= height;
				break;
			case 36:
				y -= height;
				break;
			case 40:
				x -= width;
				y -= height;
				break;
			default:
				break;
			}
			// Nothing is drawn when the requested cell is wider or taller than the bitmap.
			if (fitsWidth && fitsHeight) {
				canvas.clipRect(x, y, x + width, y + height);
				// Clipping to the destination cell and shifting the bitmap left by srcX shows only
				// columns srcX to srcX+width-1, always from row 0. For srcX 20 and x 50, the
				// bitmap's left edge lands at 30.
				canvas.drawBitmap(bitmap, x - srcX, y + 0, paint);
				// REPLACE sets the clip to the fixed 0,0 to 480,320 rectangle, whatever the clip
				// was before the call.
				canvas.clipRect(0.0F, 0.0F, 480.0F, 320.0F, Region.Op.REPLACE);
			}
		}
	}

	// transform: 1-3 rotate by 90/180/270, 4 mirror, 5-7 mirror then rotate by 270/180/90
	public static void drawTransformed(Canvas canvas, Bitmap bitmap, int leftX,
			int topY, int clipX, int clipY, int clipWidth, int clipHeight,
			int transform) {
		canvas.save();
		int offsetX = 0;
		int offsetY = 0;
		// Each offset places the transformed region with its top-left corner at (leftX, topY). For
		// cases 1, 3, 5 and 7, the width and height end up swapped on screen.
		switch (transform) {
		case 1:
			canvas.rotate(90.0F, leftX, topY);
			offsetY = clipHeight;
			break;
		// A 180-degree turn about (leftX, topY) maps the rect from (leftX-w, topY-h) to (leftX,
		// topY) onto (leftX, topY) to (leftX+w, topY+h).
		case 2:
			canvas.rotate(180.0F, leftX, topY);
			offsetY = clipHeight;
			offsetX = clipWidth;
			break;
		case 3:
			canvas.rotate(270.0F, leftX, topY);
			offsetX = clipWidth;
			break;
		case 4:
			canvas.scale(-1.0F, 1.0F, leftX, topY);
			offsetX = clipWidth;
			break;
		case 5:
			// Canvas operations apply to drawing coordinates in reverse order, so the rotation
			// acts first and the mirror second.
			canvas.scale(-1.0F, 1.0F, leftX, topY);
			canvas.rotate(270.0F, leftX, topY);
			offsetY = clipHeight;
			offsetX = clipWidth;
			break;
		case 6:
			canvas.scale(-1.0F, 1.0F, leftX, topY);
			canvas.rotate(180.0F, leftX, topY);
			offsetY = clipHeight;
			break;
		case 7:
			canvas.scale(-1.0F, 1.0F, leftX, topY);
			canvas.rotate(90.0F, leftX, topY);
			break;
		default:
			break;
		}
		canvas.clipRect(leftX - offsetX, topY - offsetY, leftX - offsetX + clipWidth, topY
				- offsetY + clipHeight);
		// Shifting the bitmap by -clipX and -clipY brings the wanted cell into the clip rectangle.
		canvas.drawBitmap(bitmap, leftX - offsetX - clipX, topY - offsetY - clipY,
				paint);
		canvas.clipRect(0.0F, 0.0F, 480.0F, 320.0F, Region.Op.REPLACE);
		// Restore brings back both the matrix and the clip saved on entry.
		canvas.restore();
	}

	public static void drawOutlinedText(Canvas canvas, String text, int x,
			int y, int textColor, int outlineColor, int align) {
		// Align 17 centers and 24 right-aligns; both also move y down 18. Align 20 only moves y.
		// Aligns 33 and 40 center or right-align with no y shift. Any other value draws at (x, y).
		switch (align) {
		case 17:
			x -= (int) paint.measureText(text) >> 1;
			y += 18;
			break;
		case 20:
			y += 18;
			break;
		case 24:
			x = (int) (x - paint.measureText(text));
			y += 18;
			break;
		case 33:
			x -= (int) paint.measureText(text) >> 1;
			break;
		case 40:
			x = (int) (x - paint.measureText(text));
			break;
		default:
			break;
		}
		// Four copies offset one pixel left, right, down and up form the outline, and the main
		// text drawn last covers their middles. The Paint is left holding textColor.
		paint.setColor(outlineColor);
		canvas.drawText(text, x + 1, y, paint);
		canvas.drawText(text, x - 1, y, paint);
		canvas.drawText(text, x, y + 1, paint);
		canvas.drawText(text, x, y - 1, paint);
		paint.setColor(textColor);
		canvas.drawText(text, x, y, paint);
	}

	public static void setPaint(Paint newPaint) {
		paint = newPaint;
	}

	public static void drawNumber(Canvas canvas, Bitmap bitmap, int value,
			int x, int y, int digitWidth, int digitHeight, int align) {
		if (bitmap != null) {
			String str = Integer.toString(Math.abs(value));
			// Center codes shift x by half the row span and right codes by the full span, then
			// each digit uses the same align. For right-aligned 45 with digitWidth 8 at x 100, x
			// becomes 92, so the 4 ends at 92 and the 5 ends at 100.
			switch (align) {
			case 3:
			case 17:
			case 33:
				x -= (str.length() - 1) * (digitWidth + 0) >> 1;
				break;
			case 10:
			case 24:
			case 40:
				x -= (str.length() - 1) * (digitWidth + 0);
				break;
			default:
				break;
			}
			for (int i = 0; i < str.length(); i++) {
				drawClipped(canvas, bitmap, x, y, (str.charAt(i) - '0')
						* digitWidth, digitWidth, digitHeight, align);
				x += digitWidth + 0;
			}
		}
	}
}
