/*
 * Holds either an animated label, from the no-argument constructor, or a positioned pair of normal
 * and pressed bitmaps taken from shared game screen images; each constructor leaves the other's
 * fields empty.
 */
package game.ProjectA16.battle;

import android.graphics.Bitmap;

import com.engine.sprite.anim.SpritePlayer;

public final class Sprite {
    public SpritePlayer label;
    public Bitmap pressedImage;
    public int height;
    public Bitmap normalImage;
    public int imageId;
    public int posX;
    public int posY;
    public int width;

    public Sprite() {
        label = new SpritePlayer(GameScreen.monsterKingEffectSprite);
    }

    public Sprite(int posX, int posY, int imageId) {
        normalImage = GameScreen.pricePlateImage;
        pressedImage = GameScreen.priceDigitsImage;
        this.imageId = imageId;
        this.posX = posX;
        this.posY = posY;
    }
}
