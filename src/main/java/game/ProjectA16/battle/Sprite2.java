package game.ProjectA16.battle;

import android.graphics.Bitmap;

/**
 * A bitmap with a position and a flip flag. The density is always set to 160.
 */
public final class Sprite2 {
    public Sprite2(Bitmap image, int x, int y, boolean flipped) {
        this.image = image;
        this.x = x;
        this.y = y;
        this.flipped = flipped;
        density = 160;
    }
    public Bitmap image;
    public boolean flipped;
    public int x, y, density;
}
