package game.ProjectA16.battle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.evnelia.util.DrawUtil;
import com.evnelia.util.GameUtil;
import com.engine.sprite.anim.SpritePlayer;
import java.util.ArrayList;

// Members used here and declared elsewhere in this class:
//   private void setPattern(int patternId, boolean flag)
//   private void drawPattern()
//   private void drawGameScene()
//   private void drawItems()
//   private void drawFrame()
public final class GameScreen {

    public int frameIndex;
    public ArrayList enemies = new ArrayList<>();
    public ArrayList towers = new ArrayList<>();
    public ArrayList popups = new ArrayList<>();
    public static int gold;
    public ArrayList tiles = new ArrayList<>();
    public ArrayList moveRange = new ArrayList<>();
    public ArrayList actors = new ArrayList<>();
    private int pendingAction;
    private int pendingArg;
    public int lastCell;
    public int heroX;
    public int heroY;
    public int targetX;
    public int targetY;
    public int heroMonster;
    public boolean needsRefresh;
    public int heroDir;
    private boolean hasBonus;
    public static SpritePlayer hero;
    public static int levelIndex;
    public boolean finished;
    public boolean bonusReady;
    public boolean active;
    public boolean hasSound;
    public byte variant;
    public boolean modeA;
    public boolean flashActive;
    public boolean flashSlotB;
    public boolean muted;
    private boolean ended;
    private MenuManager progress;
    private int prevTouchX;
    private int prevTouchY;
    public boolean inputPending;
    private Canvas canvas;
    public SpritePlayer endPanel;
    public SpritePlayer endButton;
    public Bitmap loadingImage;
    private static boolean showHint;
    private static boolean hideMenu;
    public Bitmap cursor;
    public Bitmap btnImage;
    public Bitmap hintImage;
    public Bitmap dialogBg;
    public Bitmap centerBanner;
    public Bitmap cursorImage;
    public Bitmap background;
    public Bitmap background2;
    public Bitmap background3;
    public Bitmap imgBanner;
    public Bitmap imageSlotOff;
    public Bitmap cardOpenImage;
    public Bitmap boardImage;
    public Bitmap[] frames;
    public Bitmap[] frames2;
    public SpritePlayer arrowButton;
    public SpritePlayer buttonFire;
    public SpritePlayer effectA;
    public SpritePlayer effectB;
    public SpritePlayer retryBtn;
    public SpritePlayer menuBanner;
    public SpritePlayer hudPanel;
    public SpritePlayer bottomPanel;
    public SpritePlayer menuDecor;
    public SpritePlayer menuIcon;
    public SpritePlayer renderer;
    public int toggleState;
    public int introTimer;
    public int fadeTimer;
    public boolean flashing;
    public boolean fading;
    public boolean menuOpen;
    public int cursorX1;
    public int cursorX2;
    public int cursorY1;
    public int cursorY2;

    /**
     * Drops actors whose sprite has left the 480x320 screen; a position exactly on an edge (x 0 or
     * 480, y 0 or 320) still counts as inside.
     */
    private void removeOutOfBounds()
    {
        for(int i = 0; i < actors.size(); i++)
        {
            if(((UnitData)actors.get(i)).sprite.getX() > 480 || ((UnitData)actors.get(i)).sprite.getX() < 0 || ((UnitData)actors.get(i)).sprite.getY() > 320 || ((UnitData)actors.get(i)).sprite.getY() < 0)
            {
                // Removing at i shifts the next actor into slot i, and the loop then increments
                // past it, so that actor is not checked until the next call.
                actors.remove(i);
            }
        }

    }

    /**
     * For each tower, finds every enemy of kind 0 whose critChance matches the tower's width,
     * turns the tower to face it, and arms matching idle actors for that tower's kind.
     */
    private void aimTowers()
    {
        for(int i = 0; i < towers.size(); i++)
        {
            for(int j = 0; j < enemies.size(); j++)
            {
                if(((UnitCard)enemies.get(j)).kind == 0 && ((UnitCard)enemies.get(j)).critChance == ((Tower)towers.get(i)).width)
                {
                    // The tower's position is read from its damage and range fields; the code uses
                    // them as x and y here.
                    int towerX = ((Tower)towers.get(i)).damage;
                    int towerY = ((Tower)towers.get(i)).range;
                    int enemyX = ((UnitCard)enemies.get(j)).icon.getX();
                    // Aims 20 pixels above the enemy icon's reported y.
                    int enemyY = ((UnitCard)enemies.get(j)).icon.getY() - 20;
                    // Four quadrant branches turn a 0..90 degree atan result into a full rotation.
                    // Example: an enemy straight below (dx 0, dy 40) gives atan(40 / 0.00001),
                    // about 90 degrees, so scale is 0; straight above gives -180; straight right
                    // gives -90 and straight left gives 90.
                    if(enemyX >= towerX)
                    {
                        if(enemyY >= towerY)
                        {
                            // The 1e-5 added to dx keeps the division finite when the enemy is
                            // directly above or below the tower.
                            double angle = Math.atan((float)Math.abs((double)(enemyY - towerY) / ((double)(enemyX - towerX) + 1.0000000000000001E-005D)));
                            ((Tower)towers.get(i)).scale = (int)(Math.toDegrees(angle) - 90D);
                        } else
                        if(enemyY < towerY)
                        {
                            double angle = Math.atan((float)Math.abs((double)(towerY - enemyY) / ((double)(enemyX - towerX) + 1.0000000000000001E-005D)));
                            ((Tower)towers.get(i)).scale = (int)(-Math.toDegrees(angle) - 90D);
                        }
                    } else
                    if(towerX > enemyX)
                    {
                        if(enemyY >= towerY)
                        {
                            double angle = Math.atan((float)Math.abs((double)(towerY - enemyY) / ((double)(towerX - enemyX) + 1.0000000000000001E-005D)));
                            ((Tower)towers.get(i)).scale = (int)(90D - Math.toDegrees(angle));
                        } else
                        if(enemyY < towerY)
                        {
                            double angle = Math.atan((float)Math.abs((double)(enemyY - towerY) / ((double)(towerX - enemyX) + 1.0000000000000001E-005D)));
                            ((Tower)towers.get(i)).scale = (int)(Math.toDegrees(angle) + 90D);
                        }
                    }
                    // Kind 8 towers pass their angle to one or more idle type-8 actors on the same
                    // track (gridX equals the enemy's critChance, gridY equals the tower's hp) and
                    // mark them active, so each actor takes the angle only once.
                    if(((Tower)towers.get(i)).kind == 8)
                    {
                        for(int n = 0; n < actors.size(); n++)
                        {
                            if(((UnitData)actors.get(n)).type == 8 && !((UnitData)actors.get(n)).isActive && ((UnitData)actors.get(n)).gridX == ((UnitCard)enemies.get(j)).critChance && ((UnitData)actors.get(n)).gridY == ((Tower)towers.get(i)).hp)
                            {
                                ((UnitData)actors.get(n)).moveSpeed = ((Tower)towers.get(i)).scale;
                                ((UnitData)actors.get(n)).isActive = true;
                            }
                        }

                    }
                    // Kind 6 uses isVisible as its "already fired" flag and stores the angle in
                    // posX.
                    if(((Tower)towers.get(i)).kind == 6)
                    {
                        for(int n = 0; n < actors.size(); n++)
                        {
                            if(((UnitData)actors.get(n)).type == 6 && !((UnitData)actors.get(n)).isVisible && ((UnitData)actors.get(n)).gridX == ((UnitCard)enemies.get(j)).critChance && ((UnitData)actors.get(n)).gridY == ((Tower)towers.get(i)).hp)
                            {
                                ((UnitData)actors.get(n)).posX = ((Tower)towers.get(i)).scale;
                                ((UnitData)actors.get(n)).isVisible = true;
                            }
                        }

                    }
                    // Kind 2 fires only while the tower is selected, and stores the angle in posY
                    // with isHit as the flag.
                    if(((Tower)towers.get(i)).kind == 2 && ((Tower)towers.get(i)).selected)
                    {
                        for(int n = 0; n < actors.size(); n++)
                        {
                            if(((UnitData)actors.get(n)).type == 2 && !((UnitData)actors.get(n)).isHit && ((UnitData)actors.get(n)).gridX == ((UnitCard)enemies.get(j)).critChance && ((UnitData)actors.get(n)).gridY == ((Tower)towers.get(i)).hp)
                            {
                                ((UnitData)actors.get(n)).posY = ((Tower)towers.get(i)).scale;
                                ((UnitData)actors.get(n)).isHit = true;
                            }
                        }

                    }
                }
            }

        }

    }

    /**
     * Sets the rotation of each type-7 actor once, from its start point (accelX, accelY) to its
     * target (velocityY, velocityZ). isCollected is set first, so later frames skip the actor.
     */
    private void updateProjectileAngles()
    {
        for(int i = 0; i < actors.size(); i++)
            if(((UnitData)actors.get(i)).type == 7 && !((UnitData)actors.get(i)).isCollected)
            {
                ((UnitData)actors.get(i)).isCollected = true;
                double fromX = ((UnitData)actors.get(i)).accelX;
                double fromY = ((UnitData)actors.get(i)).accelY;
                double toX = ((UnitData)actors.get(i)).velocityY;
                double toY = ((UnitData)actors.get(i)).velocityZ;
                int j = 0;
                // Uses the same quadrant mapping as aimTowers. Example: a target to the right at
                // the same height gives atan(0), which is 0 degrees, so the result is -90.
                if(toX >= fromX)
                {
                    if(toY >= fromY)
                    {
                        j = (int)(Math.toDegrees(Math.atan((float)Math.abs((toY - fromY) / (toX - fromX + 1.0000000000000001E-005D)))) - 90D);
                    } else
                    if(toY < fromY)
                    {
                        j = (int)(-Math.toDegrees(Math.atan((float)Math.abs((fromY - toY) / (toX - fromX + 1.0000000000000001E-005D)))) - 90D);
                    }
                } else
                if(fromX > toX)
                {
                    if(toY >= fromY)
                    {
                        j = (int)(90D - Math.toDegrees(Math.atan((float)Math.abs((fromY - toY) / (fromX - toX + 1.0000000000000001E-005D)))));
                    } else
                    if(toY < fromY)
                    {
                        j = (int)(Math.toDegrees(Math.atan((float)Math.abs((toY - fromY) / (fromX - toX + 1.0000000000000001E-005D)))) + 90D);
                    }
                }
                ((UnitData)actors.get(i)).fadeAlpha = j;
            }

    }

    /**
     * Handles the hero touching enemies, then moves the hero 15 pixels per call along the level
     * path from cell lastCell toward cell lastCell - 1.
     */
    private void updateHero()
    {
        if(needsRefresh)
        {
            for(int i = 0; i < enemies.size(); i++)
            {
                // Only kind-0 enemies with kindB below 50 can be picked up.
                if(((UnitCard)enemies.get(i)).kind == 0 && ((UnitCard)enemies.get(i)).kindB < 50 && ((UnitCard)enemies.get(i)).icon.collidesWith(hero) && ((UnitCard)enemies.get(i)).kindB < 50)
                {
                    // Resets every tower bound to this enemy's track: it clears armor, pending
                    // shots and the upgrade flag.
                    for(int j = 0; j < towers.size(); j++)
                        if(((Tower)towers.get(j)).width == ((UnitCard)enemies.get(i)).critChance)
                        {
                            ((Tower)towers.get(j)).armorLeft = 0;
                            ((Tower)towers.get(j)).shots.removeAll(((Tower)towers.get(j)).shots);
                            ((Tower)towers.get(j)).upgraded = false;
                        }

                    // Gold is capped at 9999. Example: with 9990 gold and armor 20, gold becomes
                    // 9999.
                    if(gold + ((UnitCard)enemies.get(i)).armor < 9999)
                    {
                        gold += ((UnitCard)enemies.get(i)).armor;
                    } else
                    {
                        gold = 9999;
                    }
                    Sprite popup = new Sprite();
                    popup.label.setPosition(((UnitCard)enemies.get(i)).icon.getX(), ((UnitCard)enemies.get(i)).icon.getY() - 20);
                    popup.height = ((UnitCard)enemies.get(i)).cost;
                    popups.add(popup);
                    if(!muted)
                        MenuManager.soundPlayer.playSound(32 + ((UnitCard)enemies.get(i)).kindB);
                    popups.add(new Sprite(((UnitCard)enemies.get(i)).icon.getX(), ((UnitCard)enemies.get(i)).icon.getY(), ((UnitCard)enemies.get(i)).armor));
                    ((UnitCard)enemies.get(i)).icon = null;
                    // Removing at i skips the next enemy during this pass.
                    enemies.remove(i);
                    // Keeps the level's remaining-enemy counter in step with the list.
                    LevelData.enemiesLeft--;
                }
            }

        }
        // Grid cells are 40 pixels wide, and the +20 puts a point at the cell's center. Example:
        // column 3 gives 140.
        for(int i = 0; i < tiles.size(); i++)
        {
            if(((Unit)tiles.get(i)).typeId == LevelData.pathGrid[levelIndex][lastCell])
            {
                heroX = 20 + ((Unit)tiles.get(i)).speed * 40;
                heroY = 20 + ((Unit)tiles.get(i)).hp * 40;
                heroMonster = ((Unit)tiles.get(i)).typeId;
            }
            // Reads pathGrid at lastCell - 1, so lastCell must stay at 1 or above. The lastCell ==
            // 1 branch below stops it from going lower.
            if(((Unit)tiles.get(i)).typeId == LevelData.pathGrid[levelIndex][lastCell - 1])
            {
                targetX = 20 + ((Unit)tiles.get(i)).speed * 40;
                targetY = 20 + ((Unit)tiles.get(i)).hp * 40;
            }
        }

        // Horizontal movement is allowed only while the hero's y is within 10 pixels of the target
        // row. Vertical movement needs x within 10 pixels of the target column.
        if(heroX > targetX && hero.getY() < targetY + 10 && hero.getY() > targetY - 10)
        {
            hero.translate(-15D, 0.0D);
            heroX = hero.getX();
            if(heroDir != 1)
            {
                heroDir = 1;
                // Transform 0 faces left and 4 faces right. The transform is reapplied only when
                // heroDir changes.
                hero.setTransform((byte)0);
            }
        } else
        if(heroX < targetX && hero.getY() < targetY + 10 && hero.getY() > targetY - 10)
        {
            hero.translate(15D, 0.0D);
            heroX = hero.getX();
            if(heroDir != 2)
            {
                heroDir = 2;
                hero.setTransform((byte)4);
            }
        } else
        if(heroY > targetY && hero.getX() > targetX - 10 && hero.getX() < targetX + 10)
        {
            hero.translate(0.0D, -15D);
            heroY = hero.getY();
            // On vertical moves, the facing comes from the pathDirs entry that pairs with the
            // current cell's id in pathMonsters.
            for(int i = 0; i < LevelData.pathMonsters[levelIndex].length; i++)
                if(heroMonster == LevelData.pathMonsters[levelIndex][i] && heroDir != LevelData.pathDirs[levelIndex][i])
                {
                    heroDir = LevelData.pathDirs[levelIndex][i];
                    if(LevelData.pathDirs[levelIndex][i] == 1)
                        hero.setTransform((byte)0);
                    else
                        hero.setTransform((byte)4);
                }

        } else
        if(heroY < targetY && hero.getX() > targetX - 10 && hero.getX() < targetX + 10)
        {
            hero.translate(0.0D, 15D);
            heroY = hero.getY();
            for(int i = 0; i < LevelData.pathMonsters[levelIndex].length; i++)
                if(heroMonster == LevelData.pathMonsters[levelIndex][i] && heroDir != LevelData.pathDirs[levelIndex][i])
                {
                    heroDir = LevelData.pathDirs[levelIndex][i];
                    if(LevelData.pathDirs[levelIndex][i] == 1)
                        hero.setTransform((byte)0);
                    else
                        hero.setTransform((byte)4);
                }

        }
        // At the last path step, pickups stop, the first kind-4 enemy is removed, and the hero is
        // turned to face left.
        if(lastCell == 1)
        {
            needsRefresh = false;
            for(int i = 0; i < enemies.size(); i++)
                if(((UnitCard)enemies.get(i)).kind == 4)
                {
                    enemies.remove(i);
                    break;
                }

            heroDir = 1;
            hero.setTransform((byte)0);
        } else
        if(hero.getX() > targetX - 10 && hero.getX() < targetX + 10 && hero.getY() < targetY + 10 && hero.getY() > targetY - 10)
            lastCell--;
    }

    /**
     * Collects tiles still in state 0, plus tile 28 in level 0 when the bonus applies, into
     * moveRange. Any collected tile costs a life and sets modeA. An empty list sets flashSlotB
     * instead, and both paths set flashActive.
     */
    private void checkWaveEnd()
    {
        // moveRange is never cleared here, so entries from earlier calls still count toward the
        // non-empty check.
        for(int i = 0; i < tiles.size(); i++)
        {
            if(((Unit)tiles.get(i)).state == 0)
                moveRange.add(new Enemy(((Unit)tiles.get(i)).typeId, ((Unit)tiles.get(i)).hp, ((Unit)tiles.get(i)).speed));
            if(levelIndex == 0 && hasBonus && ((Unit)tiles.get(i)).typeId == 28 && ((Unit)tiles.get(i)).state != 0)
                moveRange.add(new Enemy(((Unit)tiles.get(i)).typeId, ((Unit)tiles.get(i)).hp, ((Unit)tiles.get(i)).speed));
        }

        if(moveRange.size() != 0)
        {
            progress.lives--;
            DebugLog.logMessage("tools_zhmb");
            modeA = true;
            flashActive = true;
        } else
        {
            flashSlotB = true;
            flashActive = true;
        }
    }

    /**
     * A touch is pending when prevTouchX and prevTouchY are both nonzero, so a touch exactly at x
     * 0 or y 0 is ignored.
     */
    public final void updateTouch()
    {
        // Once ended, stored input is discarded unless a screen is still loading.
        if(ended && !inputPending)
        {
            pendingAction = 0;
            pendingArg = 0;
            prevTouchX = 0;
            prevTouchY = 0;
        } else
        if(inputPending)
        {
            if(prevTouchX != 0 && prevTouchY != 0)
            {
                // While loading, a touch records action 23. The loading screen is dismissed only
                // outside states 2, 3 and 22, and music starts then if hasSound is false.
                if(GameUtil.isPointOnScreen(prevTouchX, prevTouchY))
                {
                    pendingAction = 23;
                    if(MenuManager.currentState != 2 && MenuManager.currentState != 3 && MenuManager.currentState != 22)
                    {
                        inputPending = false;
                        if(!hasSound)
                            MenuManager.soundPlayer.playMusic();
                    }
                }
                // The stored touch is consumed whether or not it landed on the screen.
                prevTouchX = 0;
                prevTouchY = 0;
            }
            if(pendingAction != 0)
            {
                int i = pendingAction;
                pendingAction = 0;
            }
        } else
        if(prevTouchX != 0 && prevTouchY != 0)
        {
            prevTouchX = 0;
            prevTouchY = 0;
        }
    }

    /**
     * Stores the requested state in MenuManager.nextState and starts a random transition pattern.
     */
    public final void setMode(byte mode)
    {
        MenuManager.nextState = mode;
        setPattern(GameUtil.randomInt(1), false);
    }

    public final void setPendingAction(int action)
    {
        pendingAction = action;
    }

    public final void setTouch(int touchX, int touchY)
    {
        prevTouchX = touchX;
        prevTouchY = touchY;
    }

    /**
     * Everything is drawn on a fixed 480x320 layout, and drawFrame runs after every state except
     * the loading screen.
     */
    public final void draw(Canvas canvas2)
    {
        canvas = canvas2;
        DrawUtil.fillRect(canvas, 0, 0, 480, 320, 0xff000000);
        if(inputPending)
        {
            DrawUtil.fillRect(canvas, 0, 0, 480, 320, 0xff000000);
            DrawUtil.drawAligned(canvas, loadingImage, 240, 160, 3);
        } else
        {
            switch(MenuManager.currentState)
            {
            case 0:
                // State 0 draws the banner only while progress.touchX is below 60.
                if(progress.touchX < 60)
                {
                    DrawUtil.fillRect(canvas, 0, 0, 480, 320, 0xff000000);
                    DrawUtil.drawAligned(canvas, imgBanner, 240, 160, 3);
                }
                break;

            case 1:
                DrawUtil.fillRect(canvas, 0, 0, 480, 320, 0xffffffff);
                DrawUtil.drawOutlinedText(canvas, "\u52a8\u753b\u4e2d\uff0c\u6309\u952e\u8df3\u8fc7", 240, 151, 0xfff1f33a, 0xff833828, 17);
                // Shows a countdown from 3, dropping by one for every 10 counts of
                // progress.touchY.
                DrawUtil.drawOutlinedText(canvas, String.valueOf(3 - progress.touchY / 10), 240, 302, 0xfff1f33a, 0xff833828, 17);
                break;

            case 2:
                DrawUtil.drawAligned(canvas, background, 0, 0, 20);
                if(fading)
                {
                    effectB.drawAt(canvas, 240, 105);
                    if(effectB.isFinished() && effectB.getAnimation() != 1)
                        effectB.setAnimation(1);
                }
                effectA.drawAt(canvas, 240, 105);
                if(flashing)
                {
                    // introTimer slides both buttons down 30 pixels per step. During fading,
                    // fadeTimer moves them apart 13 pixels per step and raises the banner 18
                    // pixels per step from y 360.
                    buttonFire.drawAt(canvas, 240 + buttonFire.getWidth() / 2, 40 + buttonFire.getHeight() - 10 + introTimer * 30);
                    retryBtn.drawAt(canvas, 110 + retryBtn.getWidth() / 2, 40 + retryBtn.getHeight() + introTimer * 30);
                } else
                if(fading)
                {
                    buttonFire.drawAt(canvas, 240 + buttonFire.getWidth() / 2 + fadeTimer * 13, 40 + buttonFire.getHeight() - 10 + introTimer * 30);
                    retryBtn.drawAt(canvas, 110 + retryBtn.getWidth() / 2 - fadeTimer * 13, 40 + retryBtn.getHeight() + introTimer * 30);
                    menuBanner.drawAt(canvas, 240, 360 - fadeTimer * 18);
                    hudPanel.draw(canvas);
                    if(menuOpen)
                    {
                        menuIcon.draw(canvas);
                        // menuIcon plays animation 0 once, then holds on animation 1. The cursors
                        // appear only after that switch.
                        if(menuIcon.isFinished() && menuIcon.getAnimation() == 0)
                            menuIcon.setAnimation(1);
                        if(hasSound && menuIcon.getAnimation() == 1)
                            DrawUtil.drawAligned(canvas, cursorImage, 5 + cursorX1, 20 + cursorY1, 3);
                        if(muted && menuIcon.getAnimation() == 1)
                            DrawUtil.drawAligned(canvas, cursorImage, 5 + cursorX2, 20 + cursorY2, 3);
                    }
                    bottomPanel.draw(canvas);
                }
                if(hideMenu)
                {
                    DrawUtil.fillRect(canvas, 0, 0, 480, 320, 0x88000000);
                    DrawUtil.drawAligned(canvas, dialogBg, 240, 170, 3);
                    DrawUtil.drawAligned(canvas, centerBanner, 240, 55, 3);
                    switch(toggleState)
                    {
                    case 0:
                        DrawUtil.drawAligned(canvas, btnImage, 240, 170, 3);
                        // Animations 2 and 3 belong to toggle state 0, and 0 and 1 to state 1. The
                        // arrow is reset only when it shows the other state's pair.
                        if(arrowButton.getAnimation() != 2 && arrowButton.getAnimation() != 3)
                            arrowButton.setAnimation(2);
                        arrowButton.setPosition(240 + dialogBg.getWidth() / 2 + 8, 170);
                        arrowButton.draw(canvas);
                        break;

                    case 1:
                        DrawUtil.drawAligned(canvas, imageSlotOff, 240, 170, 3);
                        if(arrowButton.getAnimation() != 0 && arrowButton.getAnimation() != 1)
                            arrowButton.setAnimation(0);
                        arrowButton.setPosition(240 - dialogBg.getWidth() / 2 - 2, 170);
                        arrowButton.draw(canvas);
                        break;

                    default:
                        break;
                    }
                    menuDecor.draw(canvas);
                }
                if(showHint)
                {
                    DrawUtil.fillRect(canvas, 0, 0, 480, 320, 0x88000000);
                    DrawUtil.drawAligned(canvas, dialogBg, 240, 170, 3);
                    DrawUtil.drawAligned(canvas, hintImage, 250, 170, 3);
                }
                break;

            case 3:
                drawPattern();
                break;

            case 8:
                drawPattern();
                DrawUtil.drawFrame(canvas);
                DrawUtil.drawOutlinedText(canvas, "\u662F\u5426\u8FD4\u56DE\u4E3B\u83DC\u5355\uFF1F", 240, 125, 0xffffffff, 0xff000000, 17);
                DrawUtil.drawOutlinedText(canvas, "\u662F", 60, 215, 0xffffffff, 0xff000000, 20);
                DrawUtil.drawOutlinedText(canvas, "\u5426", 420, 215, 0xffffffff, 0xff000000, 24);
                break;

            case 9:
                {
                    DrawUtil.drawFrame(canvas);
                    SoundManager player = MenuManager.soundPlayer;
                    String s = SoundManager.musicEnabled ? "\u5F00\u542F" : "\u5173\u95ED";
                    DrawUtil.drawOutlinedText(canvas, progress.musicLabel, 220, 153, 0xffffffff, 0xff000000, 24);
                    DrawUtil.drawOutlinedText(canvas, s, 260, 153, 0xffffffff, 0xff000000, 0);
                    break;
                }

            case 11:
                drawItems();
                break;

            case 12:
                DrawUtil.fillRect(canvas, 0, 0, 480, 320, 0xff000000);
                endPanel.drawAt(canvas, 240, 160);
                endButton.drawAt(canvas, 360, 300);
                break;

            case 13:
                DrawUtil.drawFrame(canvas);
                DrawUtil.drawOutlinedText(canvas, "\u6392\u540D", 90, 100, 0xffffffff, 0xff000000, 17);
                DrawUtil.drawOutlinedText(canvas, "\u5206\u6570", 150, 100, 0xffffffff, 0xff000000, 17);
                // Draws one row per entry in keyDelays, 20 pixels apart, starting at y 130.
                for(int i = 0; i < progress.keyDelays.length; i++)
                {
                    DrawUtil.drawOutlinedText(canvas, (new StringBuilder()).append("").append(i + 1).toString(), 90, i * 20 + 130, 0xffffffff, 0xff000000, 17);
                    DrawUtil.drawOutlinedText(canvas, (new StringBuilder()).append("").append(progress.keyDelays[i]).toString(), 150, i * 20 + 130, 0xffffffff, 0xff000000, 17);
                }

                break;

            case 22:
                drawGameScene();
                break;

            case 23:
                DrawUtil.fillRect(canvas, 0, 0, 480, 320, 0xff000000);
                endPanel.drawAt(canvas, 240, 160);
                endButton.drawAt(canvas, 360, 300);
                break;

            default:
                break;
            }
            drawFrame();
        }
    }
}
