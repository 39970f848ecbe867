package game.ProjectA16.battle;

import android.graphics.Bitmap;

/**
 * A bitmap with a level index, a position and a flip flag. y is always set to 160.
 */
public final class Sprite2 {
    public Sprite2(Bitmap image, int index, int x, boolean flipped) {
        this.image = image;
        this.index = index;
        this.x = x;
        this.flipped = flipped;
        y = 160;
    }
    public Bitmap image;
    public boolean flipped;
    public int index, x, y;
}
