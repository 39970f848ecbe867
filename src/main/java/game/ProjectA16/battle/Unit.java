/*
 * Holds one unit's hit points, speed and type with its own player over the shared build panel
 * sprite; state always starts at 0.
 */
package game.ProjectA16.battle;

import com.engine.sprite.anim.SpritePlayer;

public final class Unit {
    public int hp;
    public SpritePlayer image;
    public int speed;
    public int typeId;
    public int state;

    public Unit(int typeId, int hp, int speed) {
        this.image = new SpritePlayer(GameScreen.buildPanelSprite);
        this.typeId = typeId;
        this.state = 0;
        this.hp = hp;
        this.speed = speed;
    }
}
