/*
 * Builds one animated effect whose sprite player is chosen by a numeric kind. The start and end
 * ticks, loop settings, speeds, counters and frame index are public fields left at zero or false
 * for the owner to fill in and advance. Each frame owns a fresh SpritePlayer, so advancing one
 * frame's animation does not move another's.
 */
package game.ProjectA16.battle;

import com.engine.sprite.anim.SpritePlayer;

public final class AnimFrame {
    public int startTick;
    public int endTick;
    public boolean looping;
    public int kind;
    public double speedX;
    public double speedY;
    public int loopCount;
    public int frameIndex;
    public SpritePlayer image;

    public AnimFrame(int type) {
        this.kind = type;
        // Kinds 0 to 2 each wrap their own coin sprite, while kinds 3 to 8 share the item icon
        // sprite and select animation kind minus 3, so kind 5 plays animation 2; any other kind
        // leaves image null.
        switch (type) {
            case 0:
                this.image = new SpritePlayer(GameScreen.coinXSprite);
                break;
            case 1:
                this.image = new SpritePlayer(GameScreen.coinZSprite);
                break;
            case 2:
                this.image = new SpritePlayer(GameScreen.coinDSprite);
                break;
            case 3:
                this.image = new SpritePlayer(GameScreen.itemIconSprite);
                this.image.setAnimation(0);
                break;
            case 4:
                this.image = new SpritePlayer(GameScreen.itemIconSprite);
                this.image.setAnimation(1);
                break;
            case 5:
                this.image = new SpritePlayer(GameScreen.itemIconSprite);
                this.image.setAnimation(2);
                break;
            case 6:
                this.image = new SpritePlayer(GameScreen.itemIconSprite);
                this.image.setAnimation(3);
                break;
            case 7:
                this.image = new SpritePlayer(GameScreen.itemIconSprite);
                this.image.setAnimation(4);
                break;
            case 8:
                this.image = new SpritePlayer(GameScreen.itemIconSprite);
                this.image.setAnimation(5);
                break;
        }
    }
}
