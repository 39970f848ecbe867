package game.ProjectA16.battle;

import android.graphics.Bitmap;
import com.engine.sprite.anim.SpritePlayer;
import com.evnelia.util.GameUtil;

import java.io.PrintStream;
import java.util.ArrayList;

// Covers upgrading and selling towers, checking the round end, moving enemies along their path,
// and toggling enemy selection.
// Members used here but declared in other parts of the class:
//   private void placeTower(int)
public final class GameScreen {

    public static int spawnX;
    public static int spawnY;

    public int currentWave;

    public boolean canAttack;
    public boolean rewinding;
    public boolean canAct;

    public boolean canMove;

    public boolean paused;
    public static int currentCount;
    public static int lastSpawnX, lastSpawnY;
    public int enemiesLeft;

    public static int gold;

    public static int levelIndex;
    public static int lives;

    public int touchDownX;
    public int touchDownY;
    public boolean alertShown;
    private boolean inputLock;
    private boolean bossSpawned;
    private boolean hasBonus;
    private boolean blocked;
    private boolean animating2;
    public boolean musicPending;
    public boolean ready;

    public boolean levelWon;
    public boolean cellsAlt;
    public SpritePlayer btnToggleA;

    public int matchingCount = 0;
    public ArrayList enemies = new ArrayList<>();
    public ArrayList towers = new ArrayList<>();
    public ArrayList popups = new ArrayList<>();
    public ArrayList tiles = new ArrayList<>();
    public ArrayList moveRange = new ArrayList<>();
    public ArrayList effects = new ArrayList<>();

    private MenuManager progress;

    public Bitmap background3;
    public SpritePlayer renderer;
    public Bitmap cursor;
    public SpritePlayer unitSprite;
    public Bitmap imgTile;
    public boolean roundOver;
    public Bitmap[] frames2;
    public SpritePlayer hintAnim;
    public static int tutorialStep;
    public boolean dragging;
    public boolean tutorialPathReached;
    public boolean finished;
    public boolean muted;
    public int cellCount;

    private void upgradeTower() {
        int chapter = 0;
        for (int idx = 0; idx < towers.size(); idx++) {
            // A tower is matched by comparing its tile id with currentWave, so currentWave holds
            // the selected tile id here. The hidden-tower branch in moveEnemies sets it in the
            // same way before each placeTower call.
            if (((Tower) towers.get(idx)).tileId == currentWave) {
                // Levels run 0..2. Below 2, the next cost is read at column level + 1, so each
                // upgradeCosts row needs at least three entries.
                if (((Tower) towers.get(idx)).level != 2) {
                    // When gold is short, the tower is skipped without being charged, and the scan
                    // goes on to any later tower on the same tile.
                    if (gold < LevelData.upgradeCosts[((Tower) towers.get(idx)).type][((Tower) towers.get(idx)).level + 1]) {
                        continue;
                    }
                    // The gold is deducted before the level rises, so the cost is read at the old
                    // level + 1. The attack and frame ticks restart from 0.
                    gold -= LevelData.upgradeCosts[((Tower) towers.get(idx)).type][((Tower) towers.get(idx)).level + 1];
                    ((Tower) towers.get(idx)).attackTick = chapter;
                    ((Tower) towers.get(idx)).frameTick = chapter;
                    ((Tower) towers.get(idx)).level++;
                    ((Tower) towers.get(idx)).upgradeEffect.setVisible(true);
                    ((Tower) towers.get(idx)).upgradeEffect.setPosition(((Tower) towers.get(idx)).x, ((Tower) towers.get(idx)).y + 5);
                    ((Tower) towers.get(idx)).upgradeEffect.setAnimation(0);
                    boolean flag = muted;
                    if (flag == false) {
                        MenuManager.soundPlayer.playSound(15);
                    }
                    // At most one tower is upgraded per call.
                    return;
                }
                // Only level-2 towers go on to the evolve path. Any other level was already
                // handled above.
                if (((Tower) towers.get(idx)).level != 2) {
                    continue;
                }
                // Evolving needs an unevolved max-level tower, musicOn set and the game not
                // paused. Otherwise nothing happens for this tower.
                if (!((Tower) towers.get(idx)).evolved && progress.musicOn != false && paused == false) {
                    if (progress.helpShown) {
                        // keyRepeat is the number of evolutions left. At zero, purchase 4 is
                        // started instead and the scan continues.
                        if (progress.keyRepeat <= 0) {
                            if (progress.musicOn && paused == false) {
                                rewinding = true;
                                _Project.purchaseIndex = 4;
                                _Project.instance.purchaseItem();
                            }
                            continue;
                        }
                        if (!progress.aboutShown) {
                            // This looks for another tower of the same type that has already
                            // evolved, and stops at the first one. The search is skipped when
                            // aboutShown is set.
                            for (int sub = 0; sub < towers.size(); sub++) {
                                if (((Tower) towers.get(sub)).type == ((Tower) towers.get(idx)).type && ((Tower) towers.get(sub)).evolved) {
                                    matchingCount++;
                                    break;
                                }
                            }
                        }
                        // A nonzero matchingCount leads to purchase 3 instead of an evolution. The
                        // counter is only increased in this method.
                        if (matchingCount != 0) {
                            rewinding = true;
                            _Project.purchaseIndex = 3;
                            _Project.instance.purchaseItem();
                        } else {
                            // This uses one evolution charge. The flags below stop acting, moving
                            // and attacking while the evolve effect plays, and the move range is
                            // emptied.
                            progress.keyRepeat--;
                            DebugLog.logMessage("tools_llmb");
                            ((Tower) towers.get(idx)).evolving = true;
                            blocked = true;
                            ((Tower) towers.get(idx)).evolveEffect.setAnimation(0);
                            ((Tower) towers.get(idx)).evolveGlow.setAnimation(0);
                            canAct = false;
                            canMove = false;
                            canAttack = false;
                            moveRange.removeAll(moveRange);
                            return;
                        }

                    } else {
                        // If help has not been shown, purchase 2 is started instead of an
                        // evolution.
                        rewinding = true;
                        _Project.purchaseIndex = 2;
                        _Project.instance.purchaseItem();
                    }
                }
            }
        }
    }

    private void sellTower() {
        int chapter = 0;
        int idx = 0;
        // This finds the first tower on the selected tile. If none is found, idx equals size and
        // nothing is sold.
        while (idx < towers.size() && ((Tower) towers.get(idx)).tileId != currentWave) {
            idx++;
        }
        if (idx < towers.size()) {
            // The refund is half of every cost paid, including the base price at index 0. Each
            // term is truncated separately. Example: costs 100, 150, 200 at level 1 refund 50 + 75
            // = 125.
            for (int sub = 0; sub <= ((Tower) towers.get(idx)).level; sub++) {
                gold += LevelData.upgradeCosts[((Tower) towers.get(idx)).type][sub] / 2;
            }
            // The tile under the tower is set back to state 0, so it can take a tower again.
            while (chapter < tiles.size() && ((Unit) tiles.get(chapter)).id != ((Tower) towers.get(idx)).tileId) {
                chapter++;
            }
            if (chapter < tiles.size()) {
                ((Unit) tiles.get(chapter)).state = 0;
            }
            unitSprite.setPosition(((Tower) towers.get(idx)).x, ((Tower) towers.get(idx)).y);
            unitSprite.setVisible(true);
            unitSprite.setAnimation(0);
            for (int sub = 0; sub < enemies.size(); sub++) {
                // At most one kind-3 card is removed: the one owned by this tower's unitId on the
                // same tile.
                if (((UnitCard) enemies.get(sub)).kind == 3 && ((UnitCard) enemies.get(sub)).ownerId == ((Tower) towers.get(idx)).unitId && ((UnitCard) enemies.get(sub)).currentTile == ((Tower) towers.get(idx)).tileId) {
                    enemies.remove(sub);
                    break;
                }
            }

            // The tower is removed last, because idx is read by every step above.
            towers.remove(idx);
        }
    }

    private void checkRoundEnd() {
        int chapter = 0;
        // The loop body always returns, so this runs at most once and acts as an if on the cleared
        // flag.
        while (!progress.flagsCleared[levelIndex]) {
            while (chapter < enemies.size()) {
                // Only entries of type 50 or more are counted. The round is over when none remain.
                // enemiesLeft is only a scratch counter and is left at 0 on both paths.
                if (((UnitCard) enemies.get(chapter)).type >= 50) {
                    enemiesLeft++;
                }
                chapter++;
            }
            if (enemiesLeft == 0) {
                roundOver = true;
                enemiesLeft = 0;
            } else {
                enemiesLeft = 0;
            }
            return;
        }
    }

    private void moveEnemies() {
        // With no enemies there is nothing to move.
        if (enemies.size() == 0) {
            return;
        }

        int speed = 0;
        for(int unit = 0; unit < enemies.size(); ++unit) {
            // Only kind-0 entries move, take status effects and can die here. Other kinds are
            // skipped.
            if (((UnitCard)enemies.get(unit)).kind == 0) {
                UnitCard card;

                if (((UnitCard)enemies.get(unit)).poisoned) {
                    card = (UnitCard)enemies.get(unit);
                    card.poisonTick += 1;
                    // Poison deals 1 hp on every third tick, at ticks 3, 6 ... 30, which is 10
                    // damage. It ends once the tick passes 30.
                    if (((UnitCard)enemies.get(unit)).poisonTick % 3 == 0) {
                        card = (UnitCard)enemies.get(unit);
                        card.hp -= 1;
                        ((UnitCard)enemies.get(unit)).hitFlash = true;
                        ((UnitCard)enemies.get(unit)).hitFlashTick = 0;
                    }

                    if (((UnitCard)enemies.get(unit)).poisonTick > 30) {
                        ((UnitCard)enemies.get(unit)).poisonTick = 0;
                        ((UnitCard)enemies.get(unit)).poisoned = false;
                    }
                }

                if (((UnitCard)enemies.get(unit)).hitFlash) {
                    card = (UnitCard)enemies.get(unit);
                    card.hitFlashTick += 1;
                    // The hit flash stays on for 21 ticks after it is set or restarted.
                    if (((UnitCard)enemies.get(unit)).hitFlashTick > 20) {
                        ((UnitCard)enemies.get(unit)).hitFlashTick = 0;
                        ((UnitCard)enemies.get(unit)).hitFlash = false;
                    }
                }

                // Slow and chill do not stack: both set half speed, truncated, so speed 3 becomes
                // 1. Stun is checked last and overrides both with 0.
                if (((UnitCard)enemies.get(unit)).slowed || ((UnitCard)enemies.get(unit)).chilled || ((UnitCard)enemies.get(unit)).stunned) {
                    if (((UnitCard)enemies.get(unit)).slowed) {
                        speed = ((UnitCard)enemies.get(unit)).speed / 2;
                        card = (UnitCard)enemies.get(unit);
                        card.slowTick += 1;
                        if (((UnitCard)enemies.get(unit)).slowTick > 30) {
                            ((UnitCard)enemies.get(unit)).slowed = false;
                            ((UnitCard)enemies.get(unit)).slowTick = 0;
                        }
                    }

                    if (((UnitCard)enemies.get(unit)).chilled) {
                        speed = ((UnitCard)enemies.get(unit)).speed / 2;
                        card = (UnitCard)enemies.get(unit);
                        card.chillTick += 1;
                        if (((UnitCard)enemies.get(unit)).chillTick > 30) {
                            ((UnitCard)enemies.get(unit)).chilled = false;
                            ((UnitCard)enemies.get(unit)).chillTick = 0;
                        }
                    }

                    if (((UnitCard)enemies.get(unit)).stunned) {
                        card = (UnitCard)enemies.get(unit);
                        card.stunTick += 1;
                        if (((UnitCard)enemies.get(unit)).stunTick > 30) {
                            ((UnitCard)enemies.get(unit)).stunned = false;
                            ((UnitCard)enemies.get(unit)).stunTick = 0;
                        }
                        speed = 0;
                    }
                } else {
                    // Without a status effect, the enemy uses its full speed.
                    speed = ((UnitCard)enemies.get(unit)).speed;
                }

                int x;
                int y;
                int hix;
                int hiy;
                int la;

                // Types below 50 walk the path. Types of 50 or more never move or leave through
                // the path end.
                if (((UnitCard)enemies.get(unit)).type < 50) {
                    for(x = 0; x < tiles.size(); ++x) {
                        // The current and next path tiles are turned into pixel centres on a 40-px
                        // grid. Example: col 2 gives 2*40+20 = 100. pathIndex + 1 stays in range
                        // because an enemy that reaches the last index is removed in the same
                        // call.
                        if (((Unit)tiles.get(x)).id == LevelData.pathTiles[levelIndex][((UnitCard)enemies.get(unit)).pathIndex]) {
                            ((UnitCard)enemies.get(unit)).posX = ((Unit)tiles.get(x)).col * 40 + 20;
                            ((UnitCard)enemies.get(unit)).posY = ((Unit)tiles.get(x)).row * 40 + 20;
                        }

                        if (((Unit)tiles.get(x)).id == LevelData.pathTiles[levelIndex][((UnitCard)enemies.get(unit)).pathIndex + 1]) {
                            ((UnitCard)enemies.get(unit)).targetX = ((Unit)tiles.get(x)).col * 40 + 20;
                            ((UnitCard)enemies.get(unit)).targetY = ((Unit)tiles.get(x)).row * 40 + 20;
                        }
                    }

                    // Horizontal moves need y within ±20 of the target. Vertical moves below need
                    // x within ±10.
                    if (((UnitCard)enemies.get(unit)).posX > ((UnitCard)enemies.get(unit)).targetX && ((UnitCard)enemies.get(unit)).posY < ((UnitCard)enemies.get(unit)).targetY + 20 && ((UnitCard)enemies.get(unit)).posY > ((UnitCard)enemies.get(unit)).targetY - 20) {
                        ((UnitCard)enemies.get(unit)).sprite.translate(-speed, 0.0);
                        ((UnitCard)enemies.get(unit)).posX = ((UnitCard)enemies.get(unit)).sprite.getX();
                        // Facing 1 (moving left) uses transform 4, and facing 2 (moving right)
                        // uses transform 0. The transform is only reset when the facing changes.
                        if (((UnitCard)enemies.get(unit)).facing != 1) {
                            ((UnitCard)enemies.get(unit)).facing = 1;
                            ((UnitCard)enemies.get(unit)).sprite.setTransform((byte)4);
                        }
                    } else if (((UnitCard)enemies.get(unit)).posX < ((UnitCard)enemies.get(unit)).targetX && ((UnitCard)enemies.get(unit)).posY < ((UnitCard)enemies.get(unit)).targetY + 20 && ((UnitCard)enemies.get(unit)).posY > ((UnitCard)enemies.get(unit)).targetY - 20) {
                        ((UnitCard)enemies.get(unit)).sprite.translate(speed, 0.0);
                        ((UnitCard)enemies.get(unit)).posX = ((UnitCard)enemies.get(unit)).sprite.getX();
                        if (((UnitCard)enemies.get(unit)).facing != 2) {
                            ((UnitCard)enemies.get(unit)).facing = 2;
                            ((UnitCard)enemies.get(unit)).sprite.setTransform((byte)0);
                        }
                    } else if (((UnitCard)enemies.get(unit)).posY > ((UnitCard)enemies.get(unit)).targetY && ((UnitCard)enemies.get(unit)).posX > ((UnitCard)enemies.get(unit)).targetX - 10 && ((UnitCard)enemies.get(unit)).posX < ((UnitCard)enemies.get(unit)).targetX + 10) {
                        ((UnitCard)enemies.get(unit)).sprite.translate(0.0, -speed);
                        ((UnitCard)enemies.get(unit)).posY = ((UnitCard)enemies.get(unit)).sprite.getY();

                        // While moving vertically, the facing comes from the level's turn table
                        // for the current tile, not from the direction of travel.
                        for(la = 0; la < LevelData.turnTiles[levelIndex].length; ++la) {
                            if (((UnitCard)enemies.get(unit)).currentTile == LevelData.turnTiles[levelIndex][la] && ((UnitCard)enemies.get(unit)).facing != LevelData.turnDirs[levelIndex][la]) {
                                    ((UnitCard)enemies.get(unit)).facing = LevelData.turnDirs[levelIndex][la];
                                if (LevelData.turnDirs[levelIndex][la] == 1) {
                                    ((UnitCard)enemies.get(unit)).sprite.setTransform((byte)4);
                                } else {
                                    ((UnitCard)enemies.get(unit)).sprite.setTransform((byte)0);
                                }
                            }
                        }
                    } else if (((UnitCard)enemies.get(unit)).posY < ((UnitCard)enemies.get(unit)).targetY && ((UnitCard)enemies.get(unit)).posX > ((UnitCard)enemies.get(unit)).targetX - 10 && ((UnitCard)enemies.get(unit)).posX < ((UnitCard)enemies.get(unit)).targetX + 10) {
                        ((UnitCard)enemies.get(unit)).sprite.translate(0.0, speed);
                        ((UnitCard)enemies.get(unit)).posY = ((UnitCard)enemies.get(unit)).sprite.getY();

                        for(la = 0; la < LevelData.turnTiles[levelIndex].length; ++la) {
                            if (((UnitCard)enemies.get(unit)).currentTile == LevelData.turnTiles[levelIndex][la] && ((UnitCard)enemies.get(unit)).facing != LevelData.turnDirs[levelIndex][la]) {
                                    ((UnitCard)enemies.get(unit)).facing = LevelData.turnDirs[levelIndex][la];
                                if (LevelData.turnDirs[levelIndex][la] == 1) {
                                    ((UnitCard)enemies.get(unit)).sprite.setTransform((byte)4);
                                } else {
                                    ((UnitCard)enemies.get(unit)).sprite.setTransform((byte)0);
                                }
                            }
                        }
                    }

                    // The enemy steps to the next path tile when x is within 10 px of the target
                    // and y lies 5 to 15 px below the target centre. The last index is never
                    // passed.
                    if (((UnitCard)enemies.get(unit)).pathIndex != LevelData.pathTiles[levelIndex].length - 1 && ((UnitCard)enemies.get(unit)).sprite.getX() > ((UnitCard)enemies.get(unit)).targetX - 10 && ((UnitCard)enemies.get(unit)).sprite.getX() < ((UnitCard)enemies.get(unit)).targetX + 10 && ((UnitCard)enemies.get(unit)).sprite.getY() < ((UnitCard)enemies.get(unit)).targetY + 15 && ((UnitCard)enemies.get(unit)).sprite.getY() > ((UnitCard)enemies.get(unit)).targetY + 5) {
                        card = (UnitCard)enemies.get(unit);
                        card.pathIndex += 1;
                        ((UnitCard)enemies.get(unit)).currentTile = LevelData.pathTiles[levelIndex][((UnitCard)enemies.get(unit)).pathIndex];
                        // This is the tutorial trigger for level 0, step 12, count 6, with music
                        // off, when the enemy reaches the second path tile.
                        if (((UnitCard)enemies.get(unit)).currentTile == LevelData.pathTiles[levelIndex][1] && levelIndex == 0 && tutorialStep == 12 && currentCount == 6 && progress.musicOn == false) {
                            tutorialPathReached = true;
                        }

                        if (((UnitCard)enemies.get(unit)).currentTile == 15 && levelIndex == 0 && tutorialStep == 12 && currentCount == 6 && progress.musicOn == false) {
                            card = (UnitCard)enemies.get(unit);
                            // Setting hp to -1 makes the death branch below remove this enemy in
                            // the same call.
                            card.hp = -1;
                        }
                    }

                    // The enemy reached the last path tile: it costs lives and leaves the field.
                    if (((UnitCard)enemies.get(unit)).pathIndex == LevelData.pathTiles[levelIndex].length - 1 && ((UnitCard)enemies.get(unit)).type < 50) {
                        // Every tower target list is cleared, because removing an enemy shifts the
                        // list positions those targets may refer to.
                        for(x = 0; x < towers.size(); ++x) {
                            ((Tower)towers.get(x)).targets.removeAll(((Tower)towers.get(x)).targets);
                            ((Tower)towers.get(x)).hasTarget = false;
                        }

                        lives -= ((UnitCard)enemies.get(unit)).damage;
                        // Lives map to the kind-1 animation: 5–9 gives 1, 1–4 gives 2, 0 gives 3,
                        // and 10 or more or below 0 gives 0.
                        if (lives >= 5 && lives <= 9) {
                            for(y = 0; y < enemies.size(); ++y) {
                                if (((UnitCard)enemies.get(y)).kind == 1) {
                                    ((UnitCard)enemies.get(y)).sprite.setAnimation(1);
                                }
                            }
                        } else if (lives < 5 && lives > 0) {
                            for(hix = 0; hix < enemies.size(); ++hix) {
                                if (((UnitCard)enemies.get(hix)).kind == 1) {
                                    ((UnitCard)enemies.get(hix)).sprite.setAnimation(2);
                                }
                            }
                        } else if (lives == 0) {
                            for(hiy = 0; hiy < enemies.size(); ++hiy) {
                                if (((UnitCard)enemies.get(hiy)).kind == 1) {
                                    ((UnitCard)enemies.get(hiy)).sprite.setAnimation(3);
                                }
                            }
                        } else {
                            for(x = 0; x < enemies.size(); ++x) {
                                if (((UnitCard)enemies.get(x)).kind == 1) {
                                    ((UnitCard)enemies.get(x)).sprite.setAnimation(0);
                                }
                            }
                        }

                        hintAnim.setVisible(true);
                        // levelWon is set on the first call with lives at or below 0. The guarded
                        // block with the sound 17 cue therefore runs only once.
                        if (lives <= 0) {
                            if (!levelWon) {
                                if (musicPending) {
                                    musicPending = false;
                                    btnToggleA.setAnimation(0);
                                    canMove = false;
                                    canAttack = false;
                                    // This drops the frame rate to 20 when the pending music state
                                    // is cleared.
                                    _Project.instance.gameView.frameRate = 20;
                                }

                                // The level label is 1-based, so level index 0 is logged as
                                // "level1".
                                int level = levelIndex;
                                if (_Project.debugEnabled) {
                                    com.umeng.a.b.a.c("level" + (level + 1));
                                    PrintStream out = System.out;
                                    level++;
                                    out.println("level" + level);
                                }

                                if (!muted) {
                                    MenuManager.soundPlayer.playSound(17);
                                }
                            }

                            levelWon = true;
                        }

                        LevelData.spawnsLeft--;
                        ((UnitCard)enemies.get(unit)).sprite = null;
                        // The method returns right after a removal, so at most one enemy leaves
                        // per call and no shifted index is read.
                        enemies.remove(unit);
                        if (!muted) {
                            MenuManager.soundPlayer.playSound(8);
                        }
                        return;
                    }
                }

                // Death handling runs after movement, so an enemy killed by poison this tick has
                // still moved.
                if (((UnitCard)enemies.get(unit)).hp <= 0) {
                    for(x = 0; x < towers.size(); ++x) {
                        ((Tower)towers.get(x)).targets.removeAll(((Tower)towers.get(x)).targets);
                        ((Tower)towers.get(x)).hasTarget = false;
                    }

                    if (((UnitCard)enemies.get(unit)).type >= 50) {
                        for(x = 0; x < tiles.size(); ++x) {
                            // -1 marks an unused covered-tile slot. Each covered tile that is
                            // found is freed to state 0.
                            if (((UnitCard)enemies.get(unit)).coveredTile1 != -1 && ((Unit)tiles.get(x)).id == ((UnitCard)enemies.get(unit)).coveredTile1) {
                                ((Unit)tiles.get(x)).state = 0;
                            }

                            if (((UnitCard)enemies.get(unit)).coveredTile2 != -1 && ((Unit)tiles.get(x)).id == ((UnitCard)enemies.get(unit)).coveredTile2) {
                                ((Unit)tiles.get(x)).state = 0;
                            }

                            if (((UnitCard)enemies.get(unit)).coveredTile3 != -1 && ((Unit)tiles.get(x)).id == ((UnitCard)enemies.get(unit)).coveredTile3) {
                                ((Unit)tiles.get(x)).state = 0;
                            }

                            if (((UnitCard)enemies.get(unit)).coveredTile4 != -1 && ((Unit)tiles.get(x)).id == ((UnitCard)enemies.get(unit)).coveredTile4) {
                                ((Unit)tiles.get(x)).state = 0;
                            }
                        }

                        // A destroyed obstacle that hid towers places them on the four tiles it covered.
                        if (((UnitCard)enemies.get(unit)).hiddenTowers) {
                            // The four towers go to fixed positions and tiles. Gold is credited
                            // just before each placeTower call.
                            for (int slot = 0; slot < 4; ++slot) {
                                if (slot == 0) {
                                    spawnX = 360;
                                    spawnY = 120;
                                    currentWave = 45;
                                    gold += 180;
                                    this.placeTower(6);
                                } else if (slot == 1) {
                                    spawnX = 320;
                                    spawnY = 120;
                                    currentWave = 44;
                                    gold += 220;
                                    this.placeTower(7);
                                } else if (slot == 2) {
                                    spawnX = 320;
                                    spawnY = 160;
                                    currentWave = 56;
                                    gold += 220;
                                    this.placeTower(9);
                                } else if (slot == 3) {
                                    spawnX = 360;
                                    spawnY = 160;
                                    currentWave = 57;
                                    gold += 220;
                                    this.placeTower(8);
                                }
                            }

                            alertShown = false;

                            for (int tile = 0; tile < tiles.size(); ++tile) {
                                // Tiles 13, 14, 25 and 26 are set to state 2 after the hidden
                                // towers appear.
                                if (((Unit)tiles.get(tile)).id == 13 || ((Unit)tiles.get(tile)).id == 14 || ((Unit)tiles.get(tile)).id == 25 || ((Unit)tiles.get(tile)).id == 26) {
                                    ((Unit)tiles.get(tile)).state = 2;
                                }
                            }
                        }
                    }

                    if (((UnitCard)enemies.get(unit)).type < 50) {
                        LevelData.spawnsLeft--;
                        if (!muted) {
                            MenuManager.soundPlayer.playSound(((UnitCard)enemies.get(unit)).type + 32);
                        }
                    }

                    if (((UnitCard)enemies.get(unit)).type < 50) {
                        // Gold is capped at 9999. Any reward that would reach or pass the cap sets
                        // it to exactly 9999.
                        if (gold + ((UnitCard)enemies.get(unit)).reward < 9999) {
                            gold += ((UnitCard)enemies.get(unit)).reward;
                        } else {
                            gold = 9999;
                        }
                        // Drops never happen on level 0, so the levelIndex test inside is always
                        // true here.
                        if (levelIndex != 0) {
                            int drop = ((UnitCard)enemies.get(unit)).dropType;
                            int dropX = ((UnitCard)enemies.get(unit)).sprite.getX();
                            int dropY = ((UnitCard)enemies.get(unit)).sprite.getY();
                            int chance = Config.dropChance[drop];
                            int roll = GameUtil.randomInt(100);
                            // dropChance is indexed by the enemy's dropType, which must be within
                            // that table.
                            if ((levelIndex != 0 || tutorialStep > 9) && roll <= chance) {
                                int pick = GameUtil.randomInt(100);
                                AnimFrame print;
                                // The second roll picks the drop by band: up to 3, 6, 9, 12, 15
                                // and 18 give effects 3 to 8, below 50 gives 0, below 80 gives 1,
                                // and below 100 gives 2.
                                if (pick <= 3) {
                                    print = new AnimFrame(3);
                                    print.frameIndex = drop;
                                    print.loopCount = dropX;
                                    print.startTick = dropY;
                                    print.image.setPosition(print.loopCount, print.startTick);
                                    this.effects.add(print);
                                } else if (pick <= 6) {
                                    // The type-4 drop needs helpShown. Without it, that band
                                    // produces no drop.
                                    if (this.progress.helpShown) {
                                        print = new AnimFrame(4);
                                        print.frameIndex = drop;
                                        print.loopCount = dropX;
                                        print.startTick = dropY;
                                        print.image.setPosition(print.loopCount, print.startTick);
                                        this.effects.add(print);
                                    }
                                } else if (pick <= 9) {
                                    print = new AnimFrame(5);
                                    print.frameIndex = drop;
                                    print.loopCount = dropX;
                                    print.startTick = dropY;
                                    print.image.setPosition(print.loopCount, print.startTick);
                                    this.effects.add(print);
                                } else if (pick <= 12) {
                                    print = new AnimFrame(6);
                                    print.frameIndex = drop;
                                    print.loopCount = dropX;
                                    print.startTick = dropY;
                                    print.image.setPosition(print.loopCount, print.startTick);
                                    this.effects.add(print);
                                } else if (pick <= 15) {
                                    print = new AnimFrame(7);
                                    print.frameIndex = drop;
                                    print.loopCount = dropX;
                                    print.startTick = dropY;
                                    print.image.setPosition(print.loopCount, print.startTick);
                                    this.effects.add(print);
                                } else if (pick <= 18) {
                                    print = new AnimFrame(8);
                                    print.frameIndex = drop;
                                    print.loopCount = dropX;
                                    print.startTick = dropY;
                                    print.image.setPosition(print.loopCount, print.startTick);
                                    this.effects.add(print);
                                } else if (pick < 50) {
                                    print = new AnimFrame(0);
                                    print.frameIndex = drop;
                                    print.loopCount = dropX;
                                    print.startTick = dropY;
                                    print.image.setPosition(print.loopCount, print.startTick);
                                    this.effects.add(print);
                                } else if (pick < 80) {
                                    print = new AnimFrame(1);
                                    print.frameIndex = drop;
                                    print.loopCount = dropX;
                                    print.startTick = dropY;
                                    print.image.setPosition(print.loopCount, print.startTick);
                                    this.effects.add(print);
                                } else if (pick < 100) {
                                    print = new AnimFrame(2);
                                    print.frameIndex = drop;
                                    print.loopCount = dropX;
                                    print.startTick = dropY;
                                    print.image.setPosition(print.loopCount, print.startTick);
                                    this.effects.add(print);
                                }
                            }
                        }

                        // Two popups are added: a label 20 px above the enemy that carries the
                        // tile id, and the reward amount.
                        Sprite sprite = new Sprite();
                        sprite.label.setPosition(((UnitCard)enemies.get(unit)).sprite.getX(), ((UnitCard)enemies.get(unit)).sprite.getY() - 20);
                        sprite.height = ((UnitCard)enemies.get(unit)).currentTile;
                        popups.add(sprite);
                        sprite = new Sprite(((UnitCard)enemies.get(unit)).sprite.getX(), ((UnitCard)enemies.get(unit)).sprite.getY(), ((UnitCard)enemies.get(unit)).reward);
                        popups.add(sprite);
                    } else {
                        // Types of 50 or more take their reward from LevelData.rewards at index
                        // type - 50.
                        if (gold + LevelData.rewards[((UnitCard)enemies.get(unit)).type - 50] < 9999) {
                            gold += LevelData.rewards[((UnitCard)enemies.get(unit)).type - 50];
                        } else {
                            gold = 9999;
                        }

                        Sprite sprite = new Sprite();
                        sprite.label.setPosition(((UnitCard)enemies.get(unit)).sprite.getX(), ((UnitCard)enemies.get(unit)).sprite.getY() - 20);
                        sprite.height = ((UnitCard)enemies.get(unit)).currentTile;
                        popups.add(sprite);
                        sprite = new Sprite(((UnitCard)enemies.get(unit)).sprite.getX(), ((UnitCard)enemies.get(unit)).sprite.getY(), LevelData.rewards[((UnitCard)enemies.get(unit)).type - 50]);
                        popups.add(sprite);
                    }

                    // This is the tutorial hook for level 0, count 2, with the bonus set. It locks
                    // input, plays effect 5 at the kill spot and advances the tutorial step.
                    if (levelIndex == 0 && currentCount == 2 && hasBonus && ((UnitCard)enemies.get(unit)).type < 50) {
                        bossSpawned = true;
                        lastSpawnX = ((UnitCard)enemies.get(unit)).sprite.getX();
                        lastSpawnY = ((UnitCard)enemies.get(unit)).sprite.getY();
                        inputLock = true;
                        animating2 = true;
                        AnimFrame print = new AnimFrame(5);
                        print.frameIndex = 0;
                        print.loopCount = lastSpawnX;
                        print.startTick = lastSpawnY;
                        print.image.setPosition(print.loopCount, print.startTick);
                        this.effects.add(print);
                        tutorialStep++;
                    }

                    ((UnitCard)enemies.get(unit)).sprite = null;
                    enemies.remove(unit);
                    // The round end is checked after the removal, so the removed enemy is not
                    // counted.
                    checkRoundEnd();
                    return;
                }
            }
        }
    }

    private void resetRound() {
        // This only acts when music is off.
        if (!progress.musicOn) {
            paused = false;
            canMove = false;
            cellsAlt = false;
            // ready is set only if this is the first call since rewinding was last cleared.
            if (!rewinding) {
                ready = true;
            }

            rewinding = true;
        }
    }

    private void toggleSelection() {
        if (!canAttack) {
            for (int op = 0; op < enemies.size(); ++op) {
                // The hit box is centred on x and extends up from y by the sprite height, which
                // treats y as the sprite's bottom.
                if (((UnitCard)enemies.get(op)).kind == 0 && this.touchDownX > ((UnitCard)enemies.get(op)).sprite.getX() - ((UnitCard)enemies.get(op)).sprite.getWidth() / 2 && this.touchDownX < ((UnitCard)enemies.get(op)).sprite.getX() + ((UnitCard)enemies.get(op)).sprite.getWidth() / 2 && touchDownY > ((UnitCard)enemies.get(op)).sprite.getY() - ((UnitCard)enemies.get(op)).sprite.getHeight() && touchDownY < ((UnitCard)enemies.get(op)).sprite.getY()) {
                    if (((UnitCard)enemies.get(op)).selected) {
                        ((UnitCard)enemies.get(op)).selected = false;
                        // The touch is reset to -1 so the same tap cannot toggle another enemy in
                        // this pass.
                        this.touchDownX = -1;
                        this.touchDownY = -1;

                        // Changing the selection clears every tower's targets, so towers pick
                        // targets again.
                        for(int tower = 0; tower < towers.size(); ++tower) {
                            ((Tower)towers.get(tower)).targets.removeAll(((Tower)towers.get(tower)).targets);
                            ((Tower)towers.get(tower)).targetIndex = -1;
                            ((Tower)this.towers.get(tower)).hasTarget = false;
                        }
                    } else {
                        ((UnitCard)enemies.get(op)).selected = true;
                        this.touchDownX = -1;
                        this.touchDownY = -1;

                        for(int tower = 0; tower < towers.size(); ++tower) {
                            ((Tower)towers.get(tower)).targets.removeAll(((Tower)towers.get(tower)).targets);
                            ((Tower)towers.get(tower)).targetIndex = -1;
                            ((Tower)this.towers.get(tower)).hasTarget = false;
                        }
                    }

                    // Only one enemy stays selected at a time.
                    for (int other = 0; other < enemies.size(); ++other) {
                        if (((UnitCard)enemies.get(other)).kind == 0 && other != op) {
                            ((UnitCard)enemies.get(other)).selected = false;
                        }
                    }
                }
            }
        }
    }
}
