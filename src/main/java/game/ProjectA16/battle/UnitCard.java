/*
 * Picks the icon for a card or board piece from its kind and index, and gives each instance three
 * separate status overlay players. Kind 0 maps indices to tile and building sprites, kind 1 uses
 * one pit sprite, kind 3 indexes the unit sprite table and kind 4 reuses the shared hero player.
 * Any kind or index without a case leaves icon null, so code that draws icon must expect null. All
 * the other stats, positions and flags start at zero or false and are set by the caller.
 */
package game.ProjectA16.battle;

import com.engine.sprite.anim.SpritePlayer;

public final class UnitCard {
    /**
     * Null whenever the constructor found no case or the needed building sprite was not loaded;
     * for kind 4 it is the same object as GameScreen.hero.
     */
    public SpritePlayer icon;
    public boolean locked;
    public boolean active;
    public int cost;
    public int cooldown;
    public float scale;
    public int posX;
    public int posY;
    public int maxLevel;
    public int level;
    public int stock;
    public int hp;
    public int attack;
    public int defense;
    public int speed;
    public int rarity;
    public int weight;
    public int range;
    public int critChance;
    public int critDamage;
    public int dodge;
    public int armor;
    public int magic;
    public int heal;
    public boolean flipX;
    public boolean flipY;
    public int kind;
    public int kindB;
    public int ownerId;
    public int bonusId;
    public int zOrder;
    public boolean visible;
    public boolean hidden;
    public boolean dead;
    /**
     * Created for every card regardless of kind, each a new player, so their animations run
     * independently of other cards.
     */
    public SpritePlayer iconNormal;
    public SpritePlayer iconSelected;
    public SpritePlayer iconLocked;
    /**
     * These counters start at zero and stunned and selected at false; the constructor sets none of
     * them.
     */
    public int damage, pathIndex, targetX, targetY, facing, dropType, timer, slowTick, stunTick;
    public boolean stunned, selected;

    /**
     * Overlays are created first, so they exist even when no icon case matches. The icon then
     * depends on the pair of arguments, for example (0, 17) gives blueTileSprite6 and (3, 9) gives
     * unitSprites[9].
     */
    public UnitCard(int type, int typeIndex) {
        // Both arguments are stored even when no icon case matches them.
        this.kindB = typeIndex;
        this.kind = type;
        this.iconNormal = new SpritePlayer(GameScreen.freezeEffectSprite);
        this.iconSelected = new SpritePlayer(GameScreen.germSlowSprite);
        this.iconLocked = new SpritePlayer(GameScreen.iceFreezeStateSprite);
        // Kind 2, negative kinds and kinds above 4 have no case and leave icon null.
        switch (type) {
            case 0:
                // Kind 0 covers indices 0 to 24 and 50 to 75; indices 25 to 49 and anything
                // outside those ranges have no case.
                switch (typeIndex) {
                    // Indices 0 to 14 map in order to the fifteen green tile sprites, index n
                    // using greenTileSprite n plus 1, so index 6 gives greenTileSprite7.
                    case 0:
                        this.icon = new SpritePlayer(GameScreen.greenTileSprite1);
                        break;
                    case 1:
                        this.icon = new SpritePlayer(GameScreen.greenTileSprite2);
                        break;
                    case 2:
                        this.icon = new SpritePlayer(GameScreen.greenTileSprite3);
                        break;
                    case 3:
                        this.icon = new SpritePlayer(GameScreen.greenTileSprite4);
                        break;
                    case 4:
                        this.icon = new SpritePlayer(GameScreen.greenTileSprite5);
                        break;
                    case 5:
                        this.icon = new SpritePlayer(GameScreen.greenTileSprite6);
                        break;
                    case 6:
                        this.icon = new SpritePlayer(GameScreen.greenTileSprite7);
                        break;
                    case 7:
                        this.icon = new SpritePlayer(GameScreen.greenTileSprite8);
                        break;
                    case 8:
                        this.icon = new SpritePlayer(GameScreen.greenTileSprite9);
                        break;
                    case 9:
                        this.icon = new SpritePlayer(GameScreen.greenTileSprite10);
                        break;
                    case 10:
                        this.icon = new SpritePlayer(GameScreen.greenTileSprite11);
                        break;
                    case 11:
                        this.icon = new SpritePlayer(GameScreen.greenTileSprite12);
                        break;
                    case 12:
                        this.icon = new SpritePlayer(GameScreen.greenTileSprite13);
                        break;
                    case 13:
                        this.icon = new SpritePlayer(GameScreen.greenTileSprite14);
                        break;
                    case 14:
                        this.icon = new SpritePlayer(GameScreen.greenTileSprite15);
                        break;
                    // Indices 15 to 20 use the six blue tile sprites in a fixed, non-sequential
                    // order: 15 takes blueTileSprite5, 16 blueTileSprite1, 17 blueTileSprite6, 18
                    // blueTileSprite4, 19 blueTileSprite3 and 20 blueTileSprite2. Changing this
                    // order changes which icon an index shows.
                    case 15:
                        this.icon = new SpritePlayer(GameScreen.blueTileSprite5);
                        break;
                    case 16:
                        this.icon = new SpritePlayer(GameScreen.blueTileSprite1);
                        break;
                    case 17:
                        this.icon = new SpritePlayer(GameScreen.blueTileSprite6);
                        break;
                    case 18:
                        this.icon = new SpritePlayer(GameScreen.blueTileSprite4);
                        break;
                    case 19:
                        this.icon = new SpritePlayer(GameScreen.blueTileSprite3);
                        break;
                    case 20:
                        this.icon = new SpritePlayer(GameScreen.blueTileSprite2);
                        break;
                    // Indices 21 to 24 use the special tiles 1 to 4 in order, so index 23 gives
                    // specialTileSprite3.
                    case 21:
                        this.icon = new SpritePlayer(GameScreen.specialTileSprite1);
                        break;
                    case 22:
                        this.icon = new SpritePlayer(GameScreen.specialTileSprite2);
                        break;
                    case 23:
                        this.icon = new SpritePlayer(GameScreen.specialTileSprite3);
                        break;
                    case 24:
                        this.icon = new SpritePlayer(GameScreen.specialTileSprite4);
                        break;
                    // building sprites may not be loaded; the icon then stays null
                    case 50:
                        if (GameScreen.cBuildSprite1 != null) {
                            this.icon = new SpritePlayer(GameScreen.cBuildSprite1);
                            break;
                        }
                        break;
                    case 51:
                        if (GameScreen.cBuildSprite2 != null) {
                            this.icon = new SpritePlayer(GameScreen.cBuildSprite2);
                            break;
                        }
                        break;
                    case 52:
                        if (GameScreen.cBuildSprite3 != null) {
                            this.icon = new SpritePlayer(GameScreen.cBuildSprite3);
                            break;
                        }
                        break;
                    case 53:
                        if (GameScreen.cBuildSprite4 != null) {
                            this.icon = new SpritePlayer(GameScreen.cBuildSprite4);
                            break;
                        }
                        break;
                    case 54:
                        if (GameScreen.cBuildSprite5 != null) {
                            this.icon = new SpritePlayer(GameScreen.cBuildSprite5);
                            break;
                        }
                        break;
                    case 55:
                        if (GameScreen.cBuildSprite6 != null) {
                            this.icon = new SpritePlayer(GameScreen.cBuildSprite6);
                            break;
                        }
                        break;
                    case 56:
                        if (GameScreen.cBuildSprite7 != null) {
                            this.icon = new SpritePlayer(GameScreen.cBuildSprite7);
                            break;
                        }
                        break;
                    case 57:
                        if (GameScreen.cBuildSprite8 != null) {
                            this.icon = new SpritePlayer(GameScreen.cBuildSprite8);
                            break;
                        }
                        break;
                    // Indices 58 to 63 map in order to bBuildSprite1 to 6, for example 60 to
                    // bBuildSprite3.
                    case 58:
                        if (GameScreen.bBuildSprite1 != null) {
                            this.icon = new SpritePlayer(GameScreen.bBuildSprite1);
                            break;
                        }
                        break;
                    case 59:
                        if (GameScreen.bBuildSprite2 != null) {
                            this.icon = new SpritePlayer(GameScreen.bBuildSprite2);
                            break;
                        }
                        break;
                    case 60:
                        if (GameScreen.bBuildSprite3 != null) {
                            this.icon = new SpritePlayer(GameScreen.bBuildSprite3);
                            break;
                        }
                        break;
                    case 61:
                        if (GameScreen.bBuildSprite4 != null) {
                            this.icon = new SpritePlayer(GameScreen.bBuildSprite4);
                            break;
                        }
                        break;
                    case 62:
                        if (GameScreen.bBuildSprite5 != null) {
                            this.icon = new SpritePlayer(GameScreen.bBuildSprite5);
                            break;
                        }
                        break;
                    case 63:
                        if (GameScreen.bBuildSprite6 != null) {
                            this.icon = new SpritePlayer(GameScreen.bBuildSprite6);
                            break;
                        }
                        break;
                    // Indices 64 to 69 map in order to sBuildSprite1 to 6, for example 66 to
                    // sBuildSprite3.
                    case 64:
                        if (GameScreen.sBuildSprite1 != null) {
                            this.icon = new SpritePlayer(GameScreen.sBuildSprite1);
                            break;
                        }
                        break;
                    case 65:
                        if (GameScreen.sBuildSprite2 != null) {
                            this.icon = new SpritePlayer(GameScreen.sBuildSprite2);
                            break;
                        }
                        break;
                    case 66:
                        if (GameScreen.sBuildSprite3 != null) {
                            this.icon = new SpritePlayer(GameScreen.sBuildSprite3);
                            break;
                        }
                        break;
                    case 67:
                        if (GameScreen.sBuildSprite4 != null) {
                            this.icon = new SpritePlayer(GameScreen.sBuildSprite4);
                            break;
                        }
                        break;
                    case 68:
                        if (GameScreen.sBuildSprite5 != null) {
                            this.icon = new SpritePlayer(GameScreen.sBuildSprite5);
                            break;
                        }
                        break;
                    case 69:
                        if (GameScreen.sBuildSprite6 != null) {
                            this.icon = new SpritePlayer(GameScreen.sBuildSprite6);
                            break;
                        }
                        break;
                    // Indices 70 to 75 map in order to zBuildSprite1 to 6; 75 is the highest index
                    // kind 0 accepts.
                    case 70:
                        if (GameScreen.zBuildSprite1 != null) {
                            this.icon = new SpritePlayer(GameScreen.zBuildSprite1);
                            break;
                        }
                        break;
                    case 71:
                        if (GameScreen.zBuildSprite2 != null) {
                            this.icon = new SpritePlayer(GameScreen.zBuildSprite2);
                            break;
                        }
                        break;
                    case 72:
                        if (GameScreen.zBuildSprite3 != null) {
                            this.icon = new SpritePlayer(GameScreen.zBuildSprite3);
                            break;
                        }
                        break;
                    case 73:
                        if (GameScreen.zBuildSprite4 != null) {
                            this.icon = new SpritePlayer(GameScreen.zBuildSprite4);
                            break;
                        }
                        break;
                    case 74:
                        if (GameScreen.zBuildSprite5 != null) {
                            this.icon = new SpritePlayer(GameScreen.zBuildSprite5);
                            break;
                        }
                        break;
                    case 75:
                        if (GameScreen.zBuildSprite6 != null) {
                            this.icon = new SpritePlayer(GameScreen.zBuildSprite6);
                            break;
                        }
                        break;
                }
                break;
            // Kind 1 ignores typeIndex and always builds a fresh player over the minion pit
            // sprite.
            case 1:
                this.icon = new SpritePlayer(GameScreen.minionPitSprite);
                break;
            // Kind 3 uses typeIndex as a direct slot in GameScreen.unitSprites for 0 to 11, so
            // index 4 reads unitSprites[4]; indices outside 0 to 11 leave icon null instead of
            // reading the table.
            case 3:
                switch (typeIndex) {
                    case 0:
                        // Each branch writes its slot number literally rather than computing it,
                        // so a new entry in the table also needs a new case here.
                        this.icon = new SpritePlayer(GameScreen.unitSprites[0]);
                        break;
                    case 1:
                        this.icon = new SpritePlayer(GameScreen.unitSprites[1]);
                        break;
                    case 2:
                        this.icon = new SpritePlayer(GameScreen.unitSprites[2]);
                        break;
                    case 3:
                        this.icon = new SpritePlayer(GameScreen.unitSprites[3]);
                        break;
                    case 4:
                        this.icon = new SpritePlayer(GameScreen.unitSprites[4]);
                        break;
                    case 5:
                        this.icon = new SpritePlayer(GameScreen.unitSprites[5]);
                        break;
                    case 6:
                        this.icon = new SpritePlayer(GameScreen.unitSprites[6]);
                        break;
                    case 7:
                        this.icon = new SpritePlayer(GameScreen.unitSprites[7]);
                        break;
                    case 8:
                        this.icon = new SpritePlayer(GameScreen.unitSprites[8]);
                        break;
                    case 9:
                        this.icon = new SpritePlayer(GameScreen.unitSprites[9]);
                        break;
                    case 10:
                        this.icon = new SpritePlayer(GameScreen.unitSprites[10]);
                        break;
                    case 11:
                        this.icon = new SpritePlayer(GameScreen.unitSprites[11]);
                        break;
                }
                break;
            // Kind 4 shares the hero player instead of wrapping a sprite, so any change made
            // through this icon is a change to GameScreen.hero itself; typeIndex is ignored.
            case 4:
                this.icon = GameScreen.hero;
                break;
        }
    }
}
