/*
 * Holds one battle unit's state as public fields that other code reads and writes directly. The
 * constructor stores the type, grid cell, level and upgrade flag, then picks a SpritePlayer for
 * the type from sprites held statically by GameScreen. Every field the constructor does not set
 * keeps Java's default of zero, false or null.
 */
package game.ProjectA16.battle;

import com.engine.sprite.anim.SpritePlayer;

/**
 * 单位数据结构
 */
public final class UnitData
{
    public double angle;

    public SpritePlayer sprite;

    /**
     * The velocity and acceleration components are not set by the constructor, so they start at
     * 0.0.
     */
    public double velocityX;

    public double velocityY;

    public double velocityZ;

    public double accelX;

    public double accelY;

    public double accelZ;

    public boolean isHit;
    //攻击的id号
    public int type;
    //位置
    public int gridX;
    public int gridY;
    //等级
    public int level;
    //点杀伤力
    public double damage;

    public int attackCount;

    public boolean isCollected;

    public boolean isFrozen;

    public boolean isVisible;

    public float fadeAlpha;

    public float moveSpeed;

    public int frameIndex;
    //位置
    public float posX;
    public float posY;

    public boolean isUpgraded;

    public boolean isActive;

    public int timer;

    public float scale;

    public int shotIndex;

    public float heading;
    //构造方法
    public UnitData(int type, int gridX, int gridY, int level, boolean isUpgraded)
    {
        super();
        this.type = type;
        this.gridX = gridX;
        this.gridY = gridY;
        this.level = level;
        // The sprite is chosen once, below, from this flag, so changing isUpgraded later does not
        // swap the sprite.
        this.isUpgraded = isUpgraded;
        // Each unit gets its own SpritePlayer wrapping a shared GameScreen sprite. Types 1 to 6
        // and 9 use a transform sprite when upgraded; types 0, 7, 8, 10 and 11 ignore the flag.
        // Any type outside 0 to 11 matches no case and leaves sprite null.
        switch (type)
        {
        case 0: // 榴弹 = '\0'
            sprite = new SpritePlayer(GameScreen.cannonBulletSprite);
            break;

        case 1: // 毛球 = '\001'
            if (isUpgraded)
                sprite = new SpritePlayer(GameScreen.transformGermSprite);
            else
                sprite = new SpritePlayer(GameScreen.germBulletSprite);
            break;

        case 2: // 葫芦 = '\002'
            if (isUpgraded)
                sprite = new SpritePlayer(GameScreen.transformDahuangSprite);
            else
                sprite = new SpritePlayer(GameScreen.fanAttackSprite);
            break;

        case 3: // 风车 = '\003'
            if (isUpgraded)
                sprite = new SpritePlayer(GameScreen.transformWheelSprite);
            else
                sprite = new SpritePlayer(GameScreen.wheelBulletSprite);
            break;

        case 4: // 雪球 = '\004'
            if (isUpgraded)
                sprite = new SpritePlayer(GameScreen.transformIceWheelSprite);
            else
                sprite = new SpritePlayer(GameScreen.snowBulletSprite);
            break;

        case 5: // 霸王花 = '\005'
            if (isUpgraded)
                sprite = new SpritePlayer(GameScreen.transformKingFlowerSprite);
            else
                sprite = new SpritePlayer(GameScreen.kingFlowerAttackSprite);
            break;

        case 6: // 火箭 = '\006'
            if (isUpgraded)
                sprite = new SpritePlayer(GameScreen.transformFlowerSprite);
            else
                sprite = new SpritePlayer(GameScreen.rocketBulletSprite);
            break;

        case 7: // 吹箭 = '\007'
            sprite = new SpritePlayer(GameScreen.arrowTowerEffectSprite);
            break;

        // Case 9 sits before case 8; the order has no effect because every case ends in break.
        case 9: // 寒冰 = '\t'
            if (isUpgraded)
                sprite = new SpritePlayer(GameScreen.transformIceDemonSprite);
            else
                sprite = new SpritePlayer(GameScreen.iceFruitAttackSprite);
            break;

        case 8: // 飞机 = '\b'
            sprite = new SpritePlayer(GameScreen.flyBombSprite);
            break;

        case 10: // 冰镜 = '\n'
            sprite = new SpritePlayer(GameScreen.ghostBulletSprite);
            break;

        case 11: // 火焰 = '\013'
            sprite = new SpritePlayer(GameScreen.fireDemonAttackSprite);
            break;
        }
    }
}
