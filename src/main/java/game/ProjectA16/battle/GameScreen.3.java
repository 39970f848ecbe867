package game.ProjectA16.battle;

import android.graphics.Bitmap;
import com.evnelia.util.DrawUtil;
import com.engine.sprite.anim.SpriteData;
import com.engine.sprite.anim.SpritePlayer;
import java.util.ArrayList;

/**
 * Holds the battle screen's shared state: gold, lives, level and tutorial counters, plus the
 * sprite and bitmap handles loaded for a battle. Most fields are static, so they outlive any one
 * instance and are reset by hand in resetForMode rather than by building a new screen.
 */
public final class GameScreen {

    // Fields
    public static int tutorialStep;
    public static int pendingCount;
    public static SpriteData upgradeSprite;
    public static int gold;
    public static int lives;
    public static int currentCount;
    public static SpriteData buildPanelSprite;
    public static int levelIndex;
    public static SpriteData buildEffectSprite;
    public static SpriteData upgradeEffectSprite;
    public static SpriteData greenTileSprite1;
    public static SpriteData greenTileSprite2;
    public static SpriteData greenTileSprite3;
    public static SpriteData greenTileSprite4;
    public static SpriteData greenTileSprite5;
    public static SpriteData greenTileSprite6;
    public static SpriteData greenTileSprite7;
    public static SpriteData greenTileSprite8;
    public static SpriteData greenTileSprite9;
    public static SpriteData greenTileSprite10;
    public static SpriteData greenTileSprite11;
    public static SpriteData coinXSprite;
    public static SpriteData coinZSprite;
    public static SpriteData coinDSprite;
    public static SpriteData itemIconSprite;
    public static Bitmap cannonBaseImage;
    public static Bitmap rocketBaseImage;
    public static SpriteData[] unitSprites;
    public static SpriteData fireDemonAttackSprite;
    public static SpriteData wheelBulletSprite;
    public static SpriteData fanAttackSprite;
    public static SpriteData kingFlowerAttackSprite;
    public static SpriteData ghostBulletSprite;
    public static SpriteData transformGermSprite;
    public static SpriteData transformFlowerSprite;
    public static SpriteData transformKingFlowerSprite;
    public static SpriteData transformWheelSprite;
    public static SpriteData ghostHitSprite;
    public static SpriteData snowHitSprite;
    public static SpriteData kingFlowerHitSprite;
    public static SpriteData germHitSprite;
    public static SpriteData rocketHitSprite;
    public static SpriteData arrowHitSprite;
    public static SpriteData iceDemonEffectSprite;
    public static SpriteData fireDemonHitSprite;
    public static SpriteData fanHitSprite;
    public static SpriteData arrowTowerEffectSprite;
    public static SpriteData flyBombFlashSprite;
    public static SpriteData cannonHitSprite;
    public static SpriteData flyBombHitSprite;
    public static SpriteData snowBulletSprite;
    public static SpriteData greenTileSprite12;
    public static SpriteData greenTileSprite13;
    public static SpriteData greenTileSprite14;
    public static SpriteData greenTileSprite15;
    public static SpriteData blueTileSprite5;
    public static SpriteData blueTileSprite1;
    public static SpriteData blueTileSprite6;
    public static SpriteData blueTileSprite4;
    public static SpriteData blueTileSprite3;
    public static SpriteData blueTileSprite2;
    public static SpriteData specialTileSprite1;
    public static SpriteData specialTileSprite2;
    public static SpriteData specialTileSprite3;
    public static SpriteData specialTileSprite4;
    public static Bitmap[][] cannonFrames;
    public static Bitmap[][] ghostFrames;
    public static Bitmap[][] flyBombFrames;
    public static Bitmap[][] wheelFrames;
    public static Bitmap[][] snowFrames;
    public static Bitmap[][] kingFlowerFrames;
    public static Bitmap[][] germFrames;
    public static Bitmap[][] iceDemonFrames;
    public static Bitmap[][] rocketFrames;
    public static Bitmap[][] fanFrames;
    public static Bitmap[][] arrowFrames;
    public static Bitmap[][] fireDemonFrames;
    public static SpriteData bBuildSprite4;
    public static SpriteData bBuildSprite5;
    public static SpriteData bBuildSprite6;
    public static SpriteData sBuildSprite1;
    public static SpriteData sBuildSprite2;
    public static SpriteData sBuildSprite3;
    public static SpriteData sBuildSprite4;
    public static SpriteData sBuildSprite5;
    public static SpriteData sBuildSprite6;
    public static SpriteData zBuildSprite1;
    public static SpriteData zBuildSprite2;
    public static SpriteData zBuildSprite3;
    public static SpriteData zBuildSprite4;
    public static SpriteData zBuildSprite5;
    public static SpriteData zBuildSprite6;
    public static SpriteData cannonBulletSprite;
    public static SpriteData iceFruitAttackSprite;
    public static SpriteData germBulletSprite;
    public static SpriteData rocketBulletSprite;
    public static SpriteData flyBombSprite;
    public static SpriteData transformDahuangSprite;
    public static SpriteData ghostFlashSprite;
    public static SpriteData wheelHitSprite;
    public static SpriteData transformIceDemonSprite;
    public static SpriteData transformIceWheelSprite;
    public static SpriteData cannonSmokeSprite;
    public static SpriteData cBuildSprite1;
    public static SpriteData cBuildSprite2;
    public static SpriteData cBuildSprite3;
    public static SpriteData cBuildSprite4;
    public static SpriteData cBuildSprite5;
    public static SpriteData cBuildSprite6;
    public static SpriteData cBuildSprite7;
    public static SpriteData cBuildSprite8;
    public static SpriteData bBuildSprite1;
    public static SpriteData bBuildSprite2;
    public static SpriteData bBuildSprite3;
    public static SpriteData minionPitSprite;
    public static SpritePlayer introPanel;
    public static SpritePlayer hintPanel;
    public static SpriteData goldenFlowerEffectSprite;
    public static SpriteData monsterKingEffectSprite;
    public static SpriteData freezeEffectSprite;
    public static SpriteData germSlowSprite;
    public static SpriteData iceFreezeStateSprite;
    public static Bitmap barImage;
    public static Bitmap barFrame;
    public static SpritePlayer hero;
    public static Bitmap pricePlateImage;
    public static Bitmap priceDigitsImage;
    public SpritePlayer closeButton;
    /**
     * Reset to 0 when the battle mode (3) is torn down.
     */
    public int cellCount;
    /**
     * Cleared together with paused when mode 3 is torn down, so a new battle starts neither active
     * nor paused.
     */
    public boolean active;
    public boolean paused;

    // Methods

    // Releases the images, sprites and state held for the given screen mode.
    private void resetForMode(byte mode) {
        // Each case frees only what its own mode uses; modes not listed fall to default and free
        // nothing, but System.gc still runs after the switch. Modes 12 and 23 both drop only the
        // notice image and animation.
        switch (mode) {
            case 0:
                // Mode 0 holds only the splash image.
                DrawUtil.recycleBitmap(splashImage);
                break;
            // Mode 2 recycles its bitmaps and drops its sprite references. It also clears
            // readyToPlay, overflowed and delayCounter, so re-entering the mode starts from a
            // fresh state.
            case 2:
                DrawUtil.recycleBitmap(dialogBg);
                DrawUtil.recycleBitmap(centerBanner);
                DrawUtil.recycleBitmap(background);
                DrawUtil.recycleBitmap(titleImages[0]);
                DrawUtil.recycleBitmap(titleImages[1]);
                // The title frame index goes back to 0, so the next visit starts the title from
                // its first frame.
                titleFrame = 0;
                menuBanner = null;
                menuDecor = null;
                menuIcon = null;
                menuTitle = null;
                menuFooter = null;
                effectA = null;
                effectB = null;
                bottomPanel = null;
                DrawUtil.recycleBitmap(cursorImage);
                readyToPlay = false;
                overflowed = false;
                delayCounter = 0;
                break;
            // Mode 3 is the battle. Besides freeing assets, it rebuilds the starting values for
            // the next battle: gold, lives, spawn position and counters.
            case 3:
                DrawUtil.recycleBitmap(dialogBg);
                DrawUtil.recycleBitmap(centerBanner);
                footerA = null;
                GameView gameView = _Project.instance.gameView;
                // Restores the view's frame rate to 20 as the battle is left.
                GameView.frameRate = 20;
                footerB = null;
                footerC = null;
                active = false;
                noBonus = false;
                bossIntro = false;
                bossSpawned = false;
                inputLock = false;
                paused = false;
                blinkPhase = 0;
                blinkStep = 0;
                frameCounter = 0;
                fadeActive = false;
                cellCount = 0;
                DrawUtil.recycleBitmap(imgHeart);
                DrawUtil.recycleBitmap(imgCoin);
                DrawUtil.recycleBitmap(imgBar);
                DrawUtil.recycleBitmap(imgFrame);
                DrawUtil.recycleBitmap(imgIcon);
                DrawUtil.recycleBitmap(bgImage);
                DrawUtil.recycleBitmap(flashImage);
                // Sound is stopped before the battle assets are released.
                MenuManager.soundPlayer.stop();
                cursorAnim = null;
                // The tutorial restarts from step 0 on the next battle.
                tutorialStep = 0;
                DrawUtil.recycleBitmap(cursorGlow);
                DrawUtil.recycleBitmap(panelTop);
                DrawUtil.recycleBitmap(selectMarker);
                DrawUtil.recycleBitmap(panelLabelA);
                DrawUtil.recycleBitmap(panelLabelB);
                DrawUtil.recycleBitmap(panelLabelC);
                DrawUtil.recycleBitmap(panelLabelC);
                DrawUtil.recycleBitmap(panelLabelD);
                DrawUtil.recycleBitmap(panelLabelE);
                DrawUtil.recycleBitmap(panelLabelF);
                DrawUtil.recycleBitmap(panelLabelG);
                DrawUtil.recycleBitmap(panelLabelH);
                DrawUtil.recycleBitmap(panelLabelI);
                DrawUtil.recycleBitmap(panelLabelJ);
                overlayInit = false;
                levelWon = false;
                showOverlay = false;
                hpX = 0;
                hpY = 0;
                monsterKingEffectSprite = null;
                // Starting gold is looked up by levelIndex. levelIndex must already hold a valid
                // index into stageData.startGold when this runs, or the lookup throws.
                gold = stageData.startGold[levelIndex];
                // Spawning restarts from the first spawn entry with its timer at 0.
                stageData.spawnIndex = 0;
                stageData.spawnTimer = 0;
                // Lives are 20 when progress.extraLives is set, otherwise 10.
                lives = progress.extraLives ? 20 : 10;
                // currentCount restarts at 0 for the next battle.
                currentCount = 0;
                buildEffectSprite = null;
                upgradeEffectSprite = null;
                fadeAnim = null;
                DrawUtil.recycleBitmap(topBackground);
                DrawUtil.recycleBitmap(topOverlay);
                buildPanelSprite = null;
                portrait = null;
                unitSprite = null;
                coinXSprite = null;
                coinZSprite = null;
                coinDSprite = null;
                itemIconSprite = null;
                DrawUtil.recycleBitmap(numberSheet);
                coinIconFrames = new Bitmap[12];
                for (int i = 0; i < coinIconFrames.length; i++) {
                    DrawUtil.recycleBitmap(coinIconFrames[i]);
                }
                coinIconFramesB = new Bitmap[12];
                for (int i = 0; i < coinIconFramesB.length; i++) {
                    DrawUtil.recycleBitmap(coinIconFramesB[i]);
                }
                DrawUtil.recycleBitmap(attackSpriteA);
                DrawUtil.recycleBitmap(spriteYellowB);
                DrawUtil.recycleBitmap(spriteYellowC);
                DrawUtil.recycleBitmap(spriteOrangeA);
                DrawUtil.recycleBitmap(spriteOrangeB);
                DrawUtil.recycleBitmap(hpBarBack);
                DrawUtil.recycleBitmap(hpHeart);
                DrawUtil.recycleBitmap(hpHeartDim);
                DrawUtil.recycleBitmap(hpNumbers);
                // The price plate and digit images are static, so recycling them here affects
                // every instance that shares them.
                DrawUtil.recycleBitmap(pricePlateImage);
                DrawUtil.recycleBitmap(priceDigitsImage);
                DrawUtil.recycleBitmap(overlayImageA);
                DrawUtil.recycleBitmap(overlayImageB);
                btnLeft = null;
                btnRight = null;
                btnLeftAlt = null;
                btnRightAlt = null;
                btnSwitch = null;
                btnMenuA = null;
                btnMenuB = null;
                btnMenuC = null;
                btnMenuD = null;
                btnMenuE = null;
                btnMenuF = null;
                btnSlot1 = null;
                btnSlot2 = null;
                btnSlot3 = null;
                btnSlotA = null;
                btnSlotB = null;
                btnSlotC = null;
                DrawUtil.recycleBitmap(endBackground);
                DrawUtil.recycleBitmap(attackSpriteB);
                DrawUtil.recycleBitmap(rangeRingB);
                DrawUtil.recycleBitmap(spriteRedA);
                DrawUtil.recycleBitmap(spriteGreenB);
                DrawUtil.recycleBitmap(spriteRedB);
                DrawUtil.recycleBitmap(spriteGreyA);
                DrawUtil.recycleBitmap(spriteBlueA);
                DrawUtil.recycleBitmap(spriteGreyB);
                DrawUtil.recycleBitmap(spriteGreenA);
                DrawUtil.recycleBitmap(spriteYellowA);
                DrawUtil.recycleBitmap(effectSpriteA);
                DrawUtil.recycleBitmap(spriteBrownA);
                DrawUtil.recycleBitmap(spriteBrownB);
                DrawUtil.recycleBitmap(spriteBlueB);
                DrawUtil.recycleBitmap(spriteGreenC);
                DrawUtil.recycleBitmap(rangeRing);
                DrawUtil.recycleBitmap(bottomBar);
                DrawUtil.recycleBitmap(slotBase);
                DrawUtil.recycleBitmap(slotIconDefault);
                DrawUtil.recycleBitmap(slotNumbers);
                btnToggleC = null;
                btnToggleA = null;
                btnToggleB = null;
                greenTileSprite1 = null;
                greenTileSprite2 = null;
                greenTileSprite3 = null;
                greenTileSprite4 = null;
                greenTileSprite5 = null;
                greenTileSprite6 = null;
                greenTileSprite7 = null;
                greenTileSprite8 = null;
                greenTileSprite9 = null;
                greenTileSprite10 = null;
                greenTileSprite11 = null;
                greenTileSprite12 = null;
                greenTileSprite13 = null;
                greenTileSprite14 = null;
                greenTileSprite15 = null;
                blueTileSprite5 = null;
                blueTileSprite1 = null;
                blueTileSprite6 = null;
                blueTileSprite4 = null;
                blueTileSprite3 = null;
                blueTileSprite2 = null;
                specialTileSprite1 = null;
                specialTileSprite2 = null;
                specialTileSprite3 = null;
                specialTileSprite4 = null;
                // The bound is a fixed 12, not unitSprites.length. unitSprites must be non-null
                // with at least 12 slots, or this loop throws.
                for (int i = 0; i < 12; i++) {
                    unitSprites[i] = null;
                }
                DrawUtil.recycleBitmap(stepPanel);
                stepSprite1 = null;
                stepSprite2 = null;
                stepSprite3 = null;
                stepSprite4 = null;
                stepSprite5 = null;
                stepSprite6 = null;
                stepSprite7 = null;
                stepSprite8 = null;
                stepSprite9 = null;
                stepSprite10 = null;
                stepSprite11 = null;
                stepSprite12 = null;
                stepSprite13 = null;
                stepSprite14 = null;
                DrawUtil.recycleBitmap(cloudRing);
                DrawUtil.recycleBitmap(cloudBase);
                DrawUtil.recycleBitmap(helpPanel);
                DrawUtil.recycleBitmap(helpIcon);
                DrawUtil.recycleBitmap(helpText);
                DrawUtil.recycleBitmap(helpNav);
                cBuildSprite1 = null;
                cBuildSprite2 = null;
                cBuildSprite3 = null;
                cBuildSprite4 = null;
                cBuildSprite5 = null;
                cBuildSprite6 = null;
                cBuildSprite7 = null;
                cBuildSprite8 = null;
                bBuildSprite1 = null;
                bBuildSprite2 = null;
                bBuildSprite3 = null;
                bBuildSprite4 = null;
                bBuildSprite5 = null;
                bBuildSprite6 = null;
                sBuildSprite1 = null;
                sBuildSprite2 = null;
                sBuildSprite3 = null;
                sBuildSprite4 = null;
                sBuildSprite5 = null;
                sBuildSprite6 = null;
                zBuildSprite1 = null;
                zBuildSprite2 = null;
                zBuildSprite3 = null;
                zBuildSprite4 = null;
                zBuildSprite5 = null;
                zBuildSprite6 = null;
                fireDemonAttackSprite = null;
                flyBombFlashSprite = null;
                cannonHitSprite = null;
                flyBombHitSprite = null;
                fanAttackSprite = null;
                snowBulletSprite = null;
                iceFruitAttackSprite = null;
                cannonBulletSprite = null;
                wheelBulletSprite = null;
                germBulletSprite = null;
                kingFlowerAttackSprite = null;
                rocketBulletSprite = null;
                ghostBulletSprite = null;
                flyBombSprite = null;
                transformFlowerSprite = null;
                transformDahuangSprite = null;
                transformGermSprite = null;
                transformIceDemonSprite = null;
                transformKingFlowerSprite = null;
                transformIceWheelSprite = null;
                transformWheelSprite = null;
                cannonSmokeSprite = null;
                ghostHitSprite = null;
                ghostFlashSprite = null;
                snowHitSprite = null;
                wheelHitSprite = null;
                kingFlowerHitSprite = null;
                germHitSprite = null;
                rocketHitSprite = null;
                arrowHitSprite = null;
                iceDemonEffectSprite = null;
                fireDemonHitSprite = null;
                fanHitSprite = null;
                arrowTowerEffectSprite = null;
                freezeEffectSprite = null;
                germSlowSprite = null;
                iceFreezeStateSprite = null;
                DrawUtil.recycleBitmap(barImage);
                DrawUtil.recycleBitmap(barFrame);
                DrawUtil.recycleBitmap(statusIcon);
                DrawUtil.recycleBitmap(hintImageA);
                DrawUtil.recycleBitmap(hintImageB);
                pulseB = 0;
                pulseA = 0;
                DrawUtil.recycleBitmap(imgBanner);
                // Also a fixed bound of 12. bannerFrames needs at least 12 entries.
                for (int i = 0; i < 12; i++) {
                    DrawUtil.recycleBitmap(bannerFrames[i]);
                }
                closeButton = null;
                goldPopup = null;
                upgradeSprite = null;
                noteAnim = null;
                // Each frame table is replaced by a new array of the stated size before its loop
                // runs, so the loop walks the new array. The result is a fresh, empty table of
                // that shape: 3 rows of 4 for cannons, 3 by 3 for the others.
                cannonFrames = new Bitmap[3][4];
                for (int i = 0; i < cannonFrames.length; i++) {
                    for (int j = 0; j < cannonFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(cannonFrames[i][j]);
                    }
                }
                flyBombFrames = new Bitmap[3][3];
                for (int i = 0; i < flyBombFrames.length; i++) {
                    for (int j = 0; j < flyBombFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(flyBombFrames[i][j]);
                    }
                }
                ghostFrames = new Bitmap[3][3];
                for (int i = 0; i < ghostFrames.length; i++) {
                    for (int j = 0; j < ghostFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(ghostFrames[i][j]);
                    }
                }
                snowFrames = new Bitmap[3][3];
                for (int i = 0; i < snowFrames.length; i++) {
                    for (int j = 0; j < snowFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(snowFrames[i][j]);
                    }
                }
                wheelFrames = new Bitmap[3][3];
                for (int i = 0; i < wheelFrames.length; i++) {
                    for (int j = 0; j < wheelFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(wheelFrames[i][j]);
                    }
                }
                germFrames = new Bitmap[3][3];
                for (int i = 0; i < germFrames.length; i++) {
                    for (int j = 0; j < germFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(germFrames[i][j]);
                    }
                }
                kingFlowerFrames = new Bitmap[3][3];
                for (int i = 0; i < kingFlowerFrames.length; i++) {
                    for (int j = 0; j < kingFlowerFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(kingFlowerFrames[i][j]);
                    }
                }
                iceDemonFrames = new Bitmap[3][3];
                for (int i = 0; i < iceDemonFrames.length; i++) {
                    for (int j = 0; j < iceDemonFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(iceDemonFrames[i][j]);
                    }
                }
                rocketFrames = new Bitmap[3][3];
                for (int i = 0; i < rocketFrames.length; i++) {
                    for (int j = 0; j < rocketFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(rocketFrames[i][j]);
                    }
                }
                fanFrames = new Bitmap[3][3];
                for (int i = 0; i < fanFrames.length; i++) {
                    for (int j = 0; j < fanFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(fanFrames[i][j]);
                    }
                }
                arrowFrames = new Bitmap[3][3];
                for (int i = 0; i < arrowFrames.length; i++) {
                    for (int j = 0; j < arrowFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(arrowFrames[i][j]);
                    }
                }
                fireDemonFrames = new Bitmap[3][3];
                for (int i = 0; i < fireDemonFrames.length; i++) {
                    for (int j = 0; j < fireDemonFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(fireDemonFrames[i][j]);
                    }
                }
                // Passing each list to its own removeAll leaves it empty. The list objects
                // themselves are kept and reused on the next battle.
                popups.removeAll(popups);
                moveRange.removeAll(moveRange);
                projectiles.removeAll(projectiles);
                tiles.removeAll(tiles);
                actors.removeAll(actors);
                clearedShots.removeAll(clearedShots);
                units.removeAll(units);
                effects.removeAll(effects);
                tiles.removeAll(tiles);
                enemies.removeAll(enemies);
                towers.removeAll(towers);
                frameCount = 0;
                idleFrames = 0;
                blocksFrame = 0;
                introPlaying = false;
                DrawUtil.recycleBitmap(flashOverlayA);
                DrawUtil.recycleBitmap(flashOverlayB);
                DrawUtil.recycleBitmap(flashOverlayC);
                DrawUtil.recycleBitmap(flashOverlayD);
                DrawUtil.recycleBitmap(flashOverlayE);
                DrawUtil.recycleBitmap(flashOverlayF);
                DrawUtil.recycleBitmap(flashOverlayG);
                DrawUtil.recycleBitmap(flashOverlayH);
                skyImage = null;
                cloudImage = null;
                groundImage = null;
                bannerAnim = null;
                // The static cannon and rocket base images are recycled here and need to be loaded
                // again before another battle draws them.
                DrawUtil.recycleBitmap(cannonBaseImage);
                DrawUtil.recycleBitmap(rocketBaseImage);
                victoryAnim = null;
                defeatAnim = null;
                hero = null;
                bonusAnim = null;
                heatBar = null;
                minionPitSprite = null;
                hintAnim = null;
                bossAnim = null;
                introPanel = null;
                hintPanel = null;
                goldenFlowerEffectSprite = null;
                // The backdrop is the last mode 3 resource released before the switch ends.
                DrawUtil.recycleBitmap(backdrop);
                break;
            case 12:
                noticeImage = null;
                noticeAnim = null;
                break;
            // Mode 22 stops sound first, like mode 3, then frees its board, cloud and tile
            // bitmaps. It also resets blink state, cloud scroll offsets and pendingCount.
            case 22:
                MenuManager.soundPlayer.stop();
                DrawUtil.recycleBitmap(dialogBg);
                DrawUtil.recycleBitmap(centerBanner);
                renderer = null;
                DrawUtil.recycleBitmap(background2);
                DrawUtil.recycleBitmap(imgPanel);
                DrawUtil.recycleBitmap(imgTile);
                DrawUtil.recycleBitmap(boardImage);
                hasTable = false;
                DrawUtil.recycleBitmap(cursorGlow);
                blinkPhase = 0;
                blinkStep = 0;
                // As in mode 3, the frame arrays are replaced first, so they end up as new empty
                // arrays of the stated length: 6 here, and 4 for the tile frame sets below.
                frames = new Bitmap[6];
                for (int i = 0; i < frames.length; i++) {
                    DrawUtil.recycleBitmap(frames[i]);
                }
                iconsB = new Bitmap[6];
                for (int i = 0; i < iconsB.length; i++) {
                    DrawUtil.recycleBitmap(iconsB[i]);
                }
                DrawUtil.recycleBitmap(background3);
                DrawUtil.recycleBitmap(cursor);
                footerA = null;
                footerB = null;
                footerC = null;
                // Empties the block list and the five lane lists while keeping the list objects
                // for reuse.
                blocks.removeAll(blocks);
                pendingCount = 0;
                // Both cloud scroll offsets return to 0, so the clouds start from their home
                // position next time.
                cloudAOffset = 0;
                cloudBOffset = 0;
                lanes0.removeAll(lanes0);
                lanes1.removeAll(lanes1);
                lanes2.removeAll(lanes2);
                lanes3.removeAll(lanes3);
                lanes4.removeAll(lanes4);
                DrawUtil.recycleBitmap(backgroundBitmap);
                DrawUtil.recycleBitmap(markerBitmapA);
                DrawUtil.recycleBitmap(markerBitmapB);
                DrawUtil.recycleBitmap(cloudA);
                DrawUtil.recycleBitmap(cloudB);
                DrawUtil.recycleBitmap(cloudAWrap);
                DrawUtil.recycleBitmap(cloudBWrap);
                topBar = null;
                ledA = null;
                ledB = null;
                ledC = null;
                ledD = null;
                highlightOn = false;
                counterE = null;
                counterF = null;
                toggleOff = null;
                toggleOn = null;
                flagOff = null;
                flagOn = null;
                selectionMarker = null;
                DrawUtil.recycleBitmap(cornerBitmap);
                DrawUtil.recycleBitmap(starIcon);
                DrawUtil.recycleBitmap(bonusIcon);
                DrawUtil.recycleBitmap(lockIcon);
                DrawUtil.recycleBitmap(panelBackground);
                DrawUtil.recycleBitmap(shadowSprite);
                DrawUtil.recycleBitmap(numberBitmap);
                tileFramesA = new Bitmap[4];
                for (int i = 0; i < tileFramesA.length; i++) {
                    DrawUtil.recycleBitmap(tileFramesA[i]);
                }
                tileFramesD = new Bitmap[4];
                for (int i = 0; i < tileFramesD.length; i++) {
                    DrawUtil.recycleBitmap(tileFramesD[i]);
                }
                tileFramesC = new Bitmap[4];
                for (int i = 0; i < tileFramesC.length; i++) {
                    DrawUtil.recycleBitmap(tileFramesC[i]);
                }
                tileFramesB = new Bitmap[4];
                for (int i = 0; i < tileFramesB.length; i++) {
                    DrawUtil.recycleBitmap(tileFramesB[i]);
                }
                tileFramesE = new Bitmap[4];
                for (int i = 0; i < tileFramesE.length; i++) {
                    DrawUtil.recycleBitmap(tileFramesE[i]);
                }
                break;
            case 23:
                noticeImage = null;
                noticeAnim = null;
                break;
            default:
                break;
        }
        // Runs for every mode, including unknown ones, after the references above have been
        // dropped.
        System.gc();
    }

    /**
     * Fills order2 with the indices 0..n-1, where n is list.size(), arranged so that the keys read
     * through them are in ascending density. keys ends up holding the sorted densities. Both
     * arrays are rebuilt on every call.
     */
    private void sortIndicesByValue(ArrayList list) {
        // An empty list gives two zero-length arrays, and every loop below then does nothing.
        order2 = new int[list.size()];
        keys = new int[list.size()];

        // Initialize source index array (identity: 0, 1, 2, ..., n-1)
        for (int i = 0; i < list.size(); i++) {
            order2[i] = i;
        }

        // Extract keys: the density of each sprite in the engine's sprite list
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                keys[i] = ((Sprite2) _Project.instance.gameView.engine.sprites.get(i)).density;
            }
        }

        // Exchange sort: orders keys ascending and moves order2 in step
        for (int i = 0; i < keys.length; i++) {
            for (int j = i; j < keys.length - 1; j++) {
                // The strict > leaves equal keys where they are within a single comparison. Later
                // swaps can still reorder equal keys, so ties do not keep their original order.
                if (keys[i] > keys[j + 1]) {
                    // Swap in keys array
                    int temp = keys[i];
                    keys[i] = keys[j + 1];
                    keys[j + 1] = temp;

                    // Swap in order2 array (keep indices in sync with keys)
                    temp = order2[i];
                    order2[i] = order2[j + 1];
                    order2[j + 1] = temp;
                }
            }
        }
    }

}
