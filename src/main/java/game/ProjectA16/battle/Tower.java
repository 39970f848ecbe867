/*
 * Builds one tower's display state from its kind id. Each tower gets five empty lists, its own
 * players for the upgrade, build and flower effects, and a frame grid and hit effect chosen by
 * kind from GameScreen's static assets. Those GameScreen images and sprites must be loaded before
 * any Tower is constructed. Fields the constructor does not set start at Java defaults.
 */
package game.ProjectA16.battle;

import android.graphics.Bitmap;

import com.engine.sprite.anim.SpritePlayer;

import java.util.ArrayList;

public final class Tower {

    /**
     * The kind id passed at construction; ids 0 to 11 select the frame grid and effects below.
     */
    public int kind;
    public int level;
    public boolean loaded;
    public int state;
    public int frame;
    public int animTimer;
    public int price;
    public int reward;
    public int level2;
    public int x;
    public int healAmount;
    public int y;
    public Bitmap icon;
    /**
     * Each tower wraps these effects in its own player, so their animation progress is per tower;
     * evolveAnim is the exception.
     */
    public SpritePlayer upgradeEffect, upgradeMark, buildEffect, evolveAnim, flowerEffect;
    /**
     * Frames by row and column: 3×4 for kind 0, 3×3 for the other handled kinds, and null for any
     * other id.
     */
    public Bitmap[][] images;
    /**
     * sprite is set only for kinds 0 and 8 and stays null otherwise; slot is set for each kind
     * from 0 to 11.
     */
    public SpritePlayer sprite, slot;
    public Tower(int id) {
        // The lists are created whatever the kind, so they are non-null even for an unhandled id.
        shots = new ArrayList();
        bullets = new ArrayList();
        effects = new ArrayList();
        targets = new ArrayList();
        sprites = new ArrayList();
        this.kind = id;
        // Every tower starts at level 0.
        level = 0;
        // The default base image, which only kind 6 replaces.
        icon = GameScreen.cannonBaseImage;
        upgradeEffect = new SpritePlayer(GameScreen.upgradeEffectSprite);
        upgradeMark = new SpritePlayer(GameScreen.upgradeSprite);
        buildEffect = new SpritePlayer(GameScreen.buildEffectSprite);
        // Not wrapped in a new SpritePlayer like the others: every tower holds the same introPanel
        // object, so its state is shared across towers.
        evolveAnim = GameScreen.introPanel;
        flowerEffect = new SpritePlayer(GameScreen.goldenFlowerEffectSprite);
        int i, j;
        // each tower type copies its frame set and hit effect
        switch (id) {
            case 0:
                // The outer array is new, but its elements are the same Bitmap objects as in
                // GameScreen, so any change to a source bitmap shows in every tower.
                images = new Bitmap[3][4];
                // Loop bounds come from the new array, so cannonFrames must be at least 3 by 4, or
                // the copy throws an ArrayIndexOutOfBoundsException.
                for (i = 0; i < images.length; ++i) 
                    for (j = 0; j < images[i].length; ++j) 
                        images[i][j] = GameScreen.cannonFrames[i][j];
                sprite = new SpritePlayer(GameScreen.cannonSmokeSprite);
                slot = new SpritePlayer(GameScreen.cannonHitSprite);
                break;
            case 1:
                images = new Bitmap[3][3];
                for (i = 0; i < images.length; ++i) 
                    for (j = 0; j < images[i].length; ++j) 
                        images[i][j] = GameScreen.germFrames[i][j];
                slot = new SpritePlayer(GameScreen.germHitSprite);
                break;
            case 2:
                images = new Bitmap[3][3];
                for (i = 0; i < images.length; ++i) 
                    for (j = 0; j < images[i].length; ++j) 
                        images[i][j] = GameScreen.fanFrames[i][j];
                slot = new SpritePlayer(GameScreen.fanHitSprite);
                // Kinds 2, 5, 6 and 9 call setSlowdown on their hit effect; the other kinds leave
                // it unchanged.
                slot.setSlowdown();
                break;
            case 3:
                images = new Bitmap[3][3];
                for (i = 0; i < images.length; ++i) 
                    for (j = 0; j < images[i].length; ++j) 
                        images[i][j] = GameScreen.wheelFrames[i][j];
                slot = new SpritePlayer(GameScreen.wheelHitSprite);
                break;
            case 4:
                images = new Bitmap[3][3];
                for (i = 0; i < images.length; ++i) 
                    for (j = 0; j < images[i].length; ++j) 
                        images[i][j] = GameScreen.snowFrames[i][j];
                slot = new SpritePlayer(GameScreen.snowHitSprite);
                break;
            case 5:
                images = new Bitmap[3][3];
                for (i = 0; i < images.length; ++i) 
                    for (j = 0; j < images[i].length; ++j) 
                        images[i][j] = GameScreen.kingFlowerFrames[i][j];
                slot = new SpritePlayer(GameScreen.kingFlowerHitSprite);
                slot.setSlowdown();
                break;
            case 6:
                // Kind 6 is the only case that swaps the base image.
                icon = GameScreen.rocketBaseImage;
                images = new Bitmap[3][3];
                for (i = 0; i < images.length; ++i) 
                    for (j = 0; j < images[i].length; ++j)
                        images[i][j] = GameScreen.rocketFrames[i][j];
                slot = new SpritePlayer(GameScreen.rocketHitSprite);
                slot.setSlowdown();
                break;
            case 7:
                images = new Bitmap[3][3];
                for (i = 0; i < images.length; ++i) 
                    for (j = 0; j < images[i].length; ++j) 
                        images[i][j] = GameScreen.arrowFrames[i][j];
                slot = new SpritePlayer(GameScreen.arrowHitSprite);
                break;
            case 8:
                images = new Bitmap[3][3];
                for (i = 0; i < images.length; ++i) {
                    for (j = 0; j < images[i].length; ++j) {
                        images[i][j] = GameScreen.flyBombFrames[i][j];
                    }
                }
                // Kind 8 is the only kind besides 0 that gets a sprite player, built here from the
                // flash sprite.
                sprite = new SpritePlayer(GameScreen.flyBombFlashSprite);
                slot = new SpritePlayer(GameScreen.flyBombHitSprite);
                break;
            case 9:
                images = new Bitmap[3][3];
                for (i = 0; i < images.length; ++i) 
                    for (j = 0; j < images[i].length; ++j) 
                        images[i][j] = GameScreen.iceDemonFrames[i][j];
                slot = new SpritePlayer(GameScreen.iceDemonEffectSprite);
                slot.setSlowdown();
                break;
            case 10:
                images = new Bitmap[3][3];
                for (i = 0; i < images.length; ++i) 
                    for (j = 0; j < images[i].length; ++j) 
                        images[i][j] = GameScreen.ghostFrames[i][j];
                slot = new SpritePlayer(GameScreen.ghostHitSprite);
                break;
            case 11:
                images = new Bitmap[3][3];
                for (i = 0; i < images.length; ++i) 
                    for (j = 0; j < images[i].length; ++j) 
                        images[i][j] = GameScreen.fireDemonFrames[i][j];
                slot = new SpritePlayer(GameScreen.fireDemonHitSprite);
                break;
        }
    }
    /**
     * The constructor does not touch this flag or the later scalar fields, so they start at false
     * or 0.
     */
    public boolean upgraded;
    /**
     * Declared after the constructor but assigned in it, so all five lists are non-null once
     * construction finishes.
     */
    public ArrayList shots, bullets, effects, targets, sprites;
    public float scale;
    public int tileId, timer;
    public int serial, width, height, nearestId, beamTargetId;
    public boolean selected, built, destroying;
}
