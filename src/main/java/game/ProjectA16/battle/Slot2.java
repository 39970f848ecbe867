/*
 * Pairs an id with either an owning sprite player or an enabled flag. Each constructor leaves the
 * other field null or false.
 */
package game.ProjectA16.battle;

import com.engine.sprite.anim.SpritePlayer;

public final class Slot2 {
    public SpritePlayer owner;
    public int id;
    public boolean enabled;
    public Slot2(SpritePlayer parent, int location) {
        owner = parent;
        id = location;
    }
    public Slot2(int location, boolean state) {
        id = location;
        enabled = state;
    }
}
