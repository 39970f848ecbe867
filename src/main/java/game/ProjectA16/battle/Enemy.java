/*
 * Holds one enemy's hit points, state, speed and type, each enemy with its own player over the
 * shared build panel sprite.
 */
package game.ProjectA16.battle;

import com.engine.sprite.anim.SpritePlayer;

public final class Enemy {
    public SpritePlayer image;
    public int hp;
    public int state;
    public int speed;
    public int typeId;

    /**
     * Leaves speed at zero; the four-argument constructor below sets it as well.
     */
    public Enemy(int typeId, int hp, int state) {
        this.image = new SpritePlayer(GameScreen.buildPanelSprite);
        this.typeId = typeId;
        this.state = state;
        this.hp = hp;
    }

    public Enemy(int typeId, int hp, int state, int speed) {
        this.image = new SpritePlayer(GameScreen.buildPanelSprite);
        this.typeId = typeId;
        this.state = state;
        this.hp = hp;
        this.speed = speed;
    }
}
