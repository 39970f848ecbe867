package game.ProjectA16.battle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.evnelia.util.DrawUtil;
import com.engine.sprite.anim.SpritePlayer;

public final class GameScreen {
    public static int tutorialStep;
    public static int spawnX;
    public static int spawnY;
    public static int gold;
    public static int lives;
    public static int currentCount;
    public static int levelIndex;
    public static Bitmap barImage;
    public static Bitmap barFrame;
    private static boolean hideMenu;
    public static Bitmap priceDigitsImage;
    public int introZoom;
    public SpritePlayer introButton;
    public int countdownFrame;
    public boolean active;
    public Bitmap countThree;
    public Bitmap countTwo;
    public Bitmap countOne;
    public Bitmap countGo;
    public Bitmap countdownBackground;
    public Bitmap countdownRays;
    public Bitmap dialogPanel;
    public Bitmap choiceFirstImage;
    public Bitmap choiceSecondImage;
    public Bitmap dialogTitle;
    public int dialogChoice;
    public SpritePlayer dialogCursor;
    public SpritePlayer dialogButton;
    public Bitmap handImage;
    public Bitmap tipBubble;
    public Bitmap tipTextStep0;
    public Bitmap tipTextStep1;
    public Bitmap tipTextStep2;
    public Bitmap tipTextStep3;
    public Bitmap tipTextStep4;
    public Bitmap tipTextStep5;
    public Bitmap tipTextStep6;
    public Bitmap tipTextStep7;
    public Bitmap tipTextStep8;
    public Bitmap tipTextStep11;
    public Bitmap flashImage;
    public Bitmap tapMarker;
    public SpritePlayer tutorialPointer;
    public boolean bonusLocked;
    public boolean btnWaveLocked;
    public boolean btnBuildLocked;
    public boolean stepDone;
    public boolean paused;
    public int tapTimer;
    public int tapX;
    public int tapY;
    public Bitmap winPanel;
    public Bitmap losePanel;
    public SpritePlayer winPrimaryButton;
    public SpritePlayer winSecondaryButton;
    public SpritePlayer losePrimaryButton;
    public SpritePlayer loseSecondaryButton;
    public SpritePlayer starsAnim;
    public SpritePlayer unlockAnim;
    public boolean showWin;
    public boolean showLose;
    public boolean starsSet;
    public boolean showUnlock;
    public int unlockTimer;
    public Bitmap bottomBar;
    public Bitmap panelTop;
    public Bitmap panelLabelB;
    public Bitmap panelLabelD;
    public SpritePlayer btnSwitch;
    public SpritePlayer btnLeft;
    public SpritePlayer btnRight;
    public boolean showPauseMenu;
    public SpritePlayer cornerButton;
    public SpritePlayer centerButton;
    public SpritePlayer lowerButton;
    public boolean markerWaitForBoss;
    public boolean showWave;
    public boolean markerVisible;
    public boolean markerAlwaysVisible;
    public int pulseA;
    public int pulseB;
    public int currentWave;
    public SpritePlayer statusEffect;
    public boolean showBanner;
    public SpritePlayer bannerAnim;
    public Bitmap topBackground;
    public Bitmap topOverlay;
    public Bitmap numberSheet;
    public SpritePlayer portrait;
    public SpritePlayer unitSprite;
    public Bitmap[] coinIconFrames;
    public Bitmap[] coinIconFramesB;
    public Bitmap spriteBlueB;
    public Bitmap spriteBrownA;
    public boolean canAttack;
    public boolean canMove;
    public boolean cellsAlt;
    public int barX;
    public int barY;
    public Bitmap hudTop;
    public Bitmap hudNumbers;
    public boolean barPulse;
    public boolean started;
    public SpritePlayer btnStepA;
    public SpritePlayer btnStepB;
    public SpritePlayer btnStepC;
    public int effectStep;
    public boolean effectDone;
    public SpritePlayer fadeAnim;
    public boolean fadeOnTop;
    public SpritePlayer flashAnim;
    public Bitmap spriteBrownB;
    public Bitmap rangeRing;
    public Bitmap spriteYellowC;
    public Bitmap spriteRedB;
    public Bitmap attackSpriteA;
    public Bitmap effectSpriteA;
    public Bitmap spriteGreenA;
    public Bitmap spriteGreenB;
    public Bitmap spriteGreyA;
    public Bitmap spriteRedA;
    public Bitmap spriteYellowA;
    public Bitmap spriteGreyC;
    public Bitmap spriteGreyB;
    public Bitmap spriteOrangeA;
    public Bitmap spriteOrangeB;
    public Bitmap spriteYellowB;
    public Bitmap attackSpriteB;
    public Bitmap spriteBlueA;
    public Bitmap spriteGreenC;
    public SpritePlayer btnToggleC;
    public SpritePlayer btnToggleB;
    public SpritePlayer btnToggleA;
    public boolean loaded;
    public Bitmap flashOverlayA;
    public Bitmap flashOverlayB;
    public Bitmap flashOverlayC;
    public Bitmap flashOverlayD;
    public Bitmap flashOverlayE;
    public Bitmap flashOverlayF;
    public Bitmap flashOverlayG;
    public Bitmap flashOverlayH;
    public int flashCounter;
    public int flashX;
    public Bitmap skyImage;
    public Bitmap cloudImage;
    public Bitmap groundImage;
    public int shakeCount;
    public Bitmap hpBarBack;
    public Bitmap hpHeart;
    public Bitmap hpHeartDim;
    public Bitmap hpNumbers;
    public int hpX;
    public int hpY;
    public SpritePlayer hintAnim;
    public SpritePlayer bossAnim;
    public Bitmap rayImage;
    public int rayAngle;
    public Bitmap pauseBackground;
    public SpritePlayer pauseOption1;
    public SpritePlayer pauseOption2;
    public SpritePlayer pauseOption3;
    public int flashY;
    public boolean flashActive;
    public boolean flashSlotA;
    public boolean flashSlotB;
    public boolean flashSlotC;
    public boolean flashSlotD;
    public boolean flashSlotE;
    public boolean flashSlotF;
    public boolean flashSlotG;
    public SpritePlayer heatBar;
    public boolean introAnimActive;
    public boolean introFollowUp;
    public boolean needsRefresh;
    public int victoryTimer;
    public SpritePlayer introAnim;
    public SpritePlayer introSecondAnim;
    public SpritePlayer goldPopup;
    public boolean showOverlayScreen;
    public int[] order;
    private Canvas canvas;
    private MenuManager progress;
    private boolean bossIntro;
    private boolean tutorialVisible;
    private boolean tutorialAlt;
    private int tipOffset;

    private void draw() {

        if (this.topBackground != null) {
            DrawUtil.drawAligned(this.canvas, this.topOverlay, 240, 160, 3);
            DrawUtil.drawAligned(this.canvas, this.topBackground, 240, 160, 3);
        }

        if (!this.active) {
            this.fadeAnim.draw(this.canvas);
        }

        if (this.active && !this.bossIntro) {
            if (this.towers.size() != 0) {

                for (int i = 0; i < this.towers.size(); i++) {
                    // Selected towers are skipped here.
                    if (!((Tower) this.towers.get(i)).selected) {
                        if (((Tower) this.towers.get(i)).kind != 0 && ((Tower) this.towers.get(i)).kind != 6 && ((Tower) this.towers.get(i)).kind != 7) {

                            // Kinds other than 0, 6 and 7 draw one frame from frames[level][timer]
                            // with no rotation.
                            DrawUtil.drawAligned(this.canvas, ((Tower) this.towers.get(i)).frames[((Tower) this.towers.get(i)).level][((Tower) this.towers.get(i)).timer], ((Tower) this.towers.get(i)).damage, ((Tower) this.towers.get(i)).range, 3);
                        } else {
                            if (((Tower) this.towers.get(i)).kind == 0) {
                                DrawUtil.drawAligned(this.canvas, ((Tower) this.towers.get(i)).icon, ((Tower) this.towers.get(i)).damage, ((Tower) this.towers.get(i)).range, 3);
                                // Kinds 0 and 6 draw a fixed base icon, then the rotating turret
                                // frame on top. Kind 6 and kind 7 turn the angle by 180 degrees,
                                // and kind 7 has no base icon.
                                DrawUtil.drawRotated(this.canvas, (int) ((Tower) this.towers.get(i)).scale, ((Tower) this.towers.get(i)).damage, ((Tower) this.towers.get(i)).range, ((Tower) this.towers.get(i)).frames[((Tower) this.towers.get(i)).level][((Tower) this.towers.get(i)).timer]);
                            } else if (((Tower) this.towers.get(i)).kind == 6) {
                                DrawUtil.drawAligned(this.canvas, ((Tower) this.towers.get(i)).icon, ((Tower) this.towers.get(i)).damage, ((Tower) this.towers.get(i)).range, 3);

                                DrawUtil.drawRotated(this.canvas, (int) ((Tower) this.towers.get(i)).scale - 180, ((Tower) this.towers.get(i)).damage, ((Tower) this.towers.get(i)).range, ((Tower) this.towers.get(i)).frames[((Tower) this.towers.get(i)).level][((Tower) this.towers.get(i)).timer]);
                            } else if (((Tower) this.towers.get(i)).kind == 7) {
                                DrawUtil.drawRotated(this.canvas, (int) ((Tower) this.towers.get(i)).scale - 180, ((Tower) this.towers.get(i)).damage, ((Tower) this.towers.get(i)).range, ((Tower) this.towers.get(i)).frames[((Tower) this.towers.get(i)).level][((Tower) this.towers.get(i)).timer]);
                            }
                        }
                    }
                }
            }
        }

        if (this.active) {
            DrawUtil.drawAligned(this.canvas, this.hudTop, this.barX, this.barY, 20);

            // On level 0, while currentCount is below 4, the counter shows fixed values: 11 up to
            // a count of 2, and 10 at a count of 3. The inner check against 4 can only see 3 here.
            if (levelIndex == 0 && currentCount < 4) {
                if (currentCount <= 2) {
                    // pulseA / 4 and pulseB / 4 are integer divisions, so the scale is either 1.0
                    // or 2.0, never in between. pulseA = 4 with pulseB = 0 gives 2.0.
                    DrawUtil.drawNumberScaled(this.canvas, this.hudNumbers, 11, this.barX + 38, this.barY + 18, this.hudNumbers.getWidth() / 10, this.hudNumbers.getHeight(), 1.0F + this.pulseA / 4 - this.pulseB / 4, 1.0F + this.pulseA / 4 - this.pulseB / 4, this.barX + 38, this.barY + 18);
                } else if (currentCount <= 4) {
                    DrawUtil.drawNumberScaled(this.canvas, this.hudNumbers, 10, this.barX + 38, this.barY + 18, this.hudNumbers.getWidth() / 10, this.hudNumbers.getHeight(), 1.0F + this.pulseA / 4 - this.pulseB / 4, 1.0F + this.pulseA / 4 - this.pulseB / 4, this.barX + 38, this.barY + 18);
                }
            } else {
                // Shows the remaining count. For example, waveCounts 10 and currentCount 3 show 6.
                DrawUtil.drawNumberScaled(this.canvas, this.hudNumbers, Config.waveCounts[levelIndex] - currentCount - 1, this.barX + 38, this.barY + 18, this.hudNumbers.getWidth() / 10, this.hudNumbers.getHeight(), 1.0F + this.pulseA / 4 - this.pulseB / 4, 1.0F + this.pulseA / 4 - this.pulseB / 4, this.barX + 38, this.barY + 18);
            }

            // One pulse lasts eight frames. pulseA climbs to 4, then pulseB climbs to 4, then both
            // reset and barPulse clears.
            if (this.barPulse) {
                if (this.pulseA < 4) {
                    this.pulseA = 1 + this.pulseA;
                } else {
                    this.pulseB = 1 + this.pulseB;
                    if (this.pulseB >= 4) {

                        this.barPulse = false;
                        this.pulseB = 0;
                        this.pulseA = 0;
                    }
                }
            }
        }

        // order is filled by the depth sort and indexes enemies back to front. It must hold at
        // least enemies.size() entries, because the loop below reads order[i] for every enemy.
        sortByDepth2(this.enemies);

        if (this.enemies.size() != 0) {

            for (int i = 0; i < this.enemies.size(); i++) {
                // Enemies are drawn in sorted order, so lower units overlap higher ones. The
                // overlays below use the sprite position after its own draw call.
                if (this.enemies.get(this.order[i]) != null) {
                    ((UnitCard) this.enemies.get(this.order[i])).icon.draw(this.canvas);

                    int tier = ((UnitCard) this.enemies.get(this.order[i])).kind;

                    // Animation 1 plays once. When it ends, the sprite falls back to animation 0.
                    if (((UnitCard) this.enemies.get(this.order[i])).icon.getAnimation() == 1
                            && ((UnitCard) this.enemies.get(this.order[i])).icon.isFinished()) {
                        ((UnitCard) this.enemies.get(this.order[i])).icon.setAnimation(0);
                    }

                    if (((UnitCard) this.enemies.get(this.order[i])).flipX) {
                        ((UnitCard) this.enemies.get(this.order[i])).iconNormal.drawAt(this.canvas, ((UnitCard) this.enemies.get(this.order[i])).icon.getX(), ((UnitCard) this.enemies.get(this.order[i])).icon.getY());
                    }

                    if (((UnitCard) this.enemies.get(this.order[i])).hidden) {
                        ((UnitCard) this.enemies.get(this.order[i])).iconSelected.drawAt(this.canvas, ((UnitCard) this.enemies.get(this.order[i])).icon.getX(), ((UnitCard) this.enemies.get(this.order[i])).icon.getY());
                    }

                    if (((UnitCard) this.enemies.get(this.order[i])).flipY) {
                        ((UnitCard) this.enemies.get(this.order[i])).iconLocked.drawAt(this.canvas, ((UnitCard) this.enemies.get(this.order[i])).icon.getX(), ((UnitCard) this.enemies.get(this.order[i])).icon.getY());
                    }

                }
            }
        }

        if (this.flashAnim.isVisible()) {
            this.flashAnim.draw(this.canvas);
            if (this.flashAnim.isFinished()) {

                this.flashAnim.setVisible(false);
            }
        }

        if (this.showWave) {
            this.heatBar.drawAt(this.canvas, this.hpX, this.hpY + 2);
            if (this.heatBar.isFinished()) {
                this.showWave = false;
            }
        }
        // The boss animation is not drawn while the screen is blocked.
        if (this.bossAnim.isVisible() && !blocked) {
            this.bossAnim.draw(this.canvas);
            if (this.bossAnim.isFinished()) {
                this.bossAnim.setVisible(false);
            }
        }

        if (!this.unitSprite.isFinished()) {
            this.unitSprite.draw(this.canvas);
        } else {
            this.unitSprite.setVisible(false);
        }

        if (this.actors.size() != 0) {
            for (int i = 0; i < this.actors.size(); i++) {
                if (((UnitData) this.actors.get(i)).sprite != null) {
                    for (int j = 0; j < this.towers.size(); j++) {

                        if (((Tower) this.towers.get(j)).hp == ((UnitData) this.actors.get(i)).towerId) {
                            int z = 0;
                            boolean isHit;
                            // the effect is hidden while its target enemy stands over the tower
                            while (true) {
                                if (z < this.enemies.size()) {
                                    if (((UnitCard) this.enemies.get(z)).critChance != ((UnitData) this.actors.get(i)).targetId) {
                                        z++;
                                        continue;
                                    }
                                    int cx = ((Tower) this.towers.get(j)).damage;
                                    int cy = ((Tower) this.towers.get(j)).range;
                                    int ex = ((UnitCard) this.enemies.get(z)).icon.getX();
                                    int ey = ((UnitCard) this.enemies.get(z)).icon.getY();
                                    // The hit box is narrower than the sprite by 6 px on each side
                                    // and covers the area above the sprite's y. For example, a 40
                                    // px wide, 30 px tall icon at (100,200) covers x 87..113
                                    // (exclusive, so 14 px each side) and y 170..200.
                                    int ew = (((UnitCard) this.enemies.get(z)).icon.getWidth() / 2) - 6;
                                    int eh = ((UnitCard) this.enemies.get(z)).icon.getHeight();
                                    if (cx > ex - ew && cx < ex + ew && cy > ey - eh && cy < ey) {
                                        isHit = true;
                                        break;
                                    }
                                }
                                isHit = false;
                                break;
                            }

                            // The tower's effect sprite is drawn only when the target enemy is not
                            // standing over the tower's centre, so the effect does not cover that
                            // enemy.
                            if (!isHit) {

                                // Each tower kind draws its effect differently. Every test repeats
                                // the towerId match from the outer loop, so a kind draws only its
                                // own actor.
                                if (((Tower) this.towers.get(j)).kind == 0 && ((Tower) this.towers.get(j)).hp == ((UnitData) this.actors.get(i)).towerId) {
                                    ((UnitData) this.actors.get(i)).sprite.draw(this.canvas);
                                }

                                // Kinds 8, 10, 5, 9 and 11 stop drawing when the sprite finishes.
                                // Kinds 0, 4, 3, 1, 2, 6 and 7 draw whether or not it has
                                // finished.
                                if (((Tower) this.towers.get(j)).kind == 8 && ((Tower) this.towers.get(j)).hp == ((UnitData) this.actors.get(i)).towerId && !((UnitData) this.actors.get(i)).sprite.isFinished()) {
                                    ((UnitData) this.actors.get(i)).sprite.drawRotated(this.canvas, ((Tower) this.towers.get(j)).damage, ((Tower) this.towers.get(j)).range, ((Tower) this.towers.get(j)).damage, ((Tower) this.towers.get(j)).range, ((UnitData) this.actors.get(i)).angle);
                                }

                                // The clipped draw limits the visible length to the actor's
                                // length, rotated by the tower's scale turned by 180 degrees.
                                if (((Tower) this.towers.get(j)).kind == 10 && ((Tower) this.towers.get(j)).hp == ((UnitData) this.actors.get(i)).towerId && !((UnitData) this.actors.get(i)).sprite.isFinished()) {
                                    ((UnitData) this.actors.get(i)).sprite.drawRotatedClipped(this.canvas, ((Tower) this.towers.get(j)).damage, ((Tower) this.towers.get(j)).range, ((Tower) this.towers.get(j)).damage, ((Tower) this.towers.get(j)).range, ((UnitData) this.actors.get(i)).sprite.getWidth(), (int) ((UnitData) this.actors.get(i)).length, ((Tower) this.towers.get(j)).scale - 180.0F);
                                }

                                if (((Tower) this.towers.get(j)).kind == 4 && ((Tower) this.towers.get(j)).hp == ((UnitData) this.actors.get(i)).towerId) {
                                    ((UnitData) this.actors.get(i)).sprite.draw(this.canvas);
                                }

                                if (((Tower) this.towers.get(j)).kind == 3 && ((Tower) this.towers.get(j)).hp == ((UnitData) this.actors.get(i)).towerId) {
                                    ((UnitData) this.actors.get(i)).sprite.draw(this.canvas);
                                }

                                if (((Tower) this.towers.get(j)).kind == 1 && ((Tower) this.towers.get(j)).hp == ((UnitData) this.actors.get(i)).towerId) {
                                    ((UnitData) this.actors.get(i)).sprite.drawRotatedClipped(this.canvas, ((UnitData) this.actors.get(i)).sprite.getX(), ((UnitData) this.actors.get(i)).sprite.getY(), ((UnitData) this.actors.get(i)).sprite.getX(), ((UnitData) this.actors.get(i)).sprite.getY(), ((UnitData) this.actors.get(i)).sprite.getWidth(), ((UnitData) this.actors.get(i)).sprite.getHeight(), ((Tower) this.towers.get(j)).scale - 180.0F);
                                }

                                if (((Tower) this.towers.get(j)).kind == 5 && ((Tower) this.towers.get(j)).hp == ((UnitData) this.actors.get(i)).towerId && !((UnitData) this.actors.get(i)).sprite.isFinished()) {
                                    ((UnitData) this.actors.get(i)).sprite.drawRotated(this.canvas, ((Tower) this.towers.get(j)).damage, ((Tower) this.towers.get(j)).range, ((Tower) this.towers.get(j)).damage, ((Tower) this.towers.get(j)).range, 0.0F);
                                }

                                if (((Tower) this.towers.get(j)).kind == 9 && ((Tower) this.towers.get(j)).hp == ((UnitData) this.actors.get(i)).towerId && !((UnitData) this.actors.get(i)).sprite.isFinished()) {
                                    ((UnitData) this.actors.get(i)).sprite.drawRotated(this.canvas, ((Tower) this.towers.get(j)).damage, ((Tower) this.towers.get(j)).range, ((Tower) this.towers.get(j)).damage, ((Tower) this.towers.get(j)).range, 0.0F);
                                }

                                if (((Tower) this.towers.get(j)).kind == 11 && ((Tower) this.towers.get(j)).hp == ((UnitData) this.actors.get(i)).towerId && !((UnitData) this.actors.get(i)).sprite.isFinished()) {
                                    // For elevated actors the same effect is anchored 10 px
                                    // higher.
                                    if (((UnitData) this.actors.get(i)).elevated) {
                                        ((UnitData) this.actors.get(i)).sprite.drawRotatedClipped(this.canvas, ((Tower) this.towers.get(j)).damage, ((Tower) this.towers.get(j)).range - 10, ((Tower) this.towers.get(j)).damage, ((Tower) this.towers.get(j)).range - 10, ((UnitData) this.actors.get(i)).sprite.getWidth(), (int) ((UnitData) this.actors.get(i)).length, ((Tower) this.towers.get(j)).scale - 180.0F);
                                    } else {
                                        ((UnitData) this.actors.get(i)).sprite.drawRotatedClipped(this.canvas, ((Tower) this.towers.get(j)).damage, ((Tower) this.towers.get(j)).range, ((Tower) this.towers.get(j)).damage, ((Tower) this.towers.get(j)).range, ((UnitData) this.actors.get(i)).sprite.getWidth(), (int) ((UnitData) this.actors.get(i)).length, ((Tower) this.towers.get(j)).scale - 180.0F);
                                    }
                                }

                                if (((Tower) this.towers.get(j)).kind == 2 && ((Tower) this.towers.get(j)).hp == ((UnitData) this.actors.get(i)).towerId) {
                                    if (((UnitData) this.actors.get(i)).elevated) {

                                        ((UnitData) this.actors.get(i)).sprite.drawRotated(this.canvas, ((UnitData) this.actors.get(i)).sprite.getX(), ((UnitData) this.actors.get(i)).sprite.getY(), ((UnitData) this.actors.get(i)).sprite.getX(), ((UnitData) this.actors.get(i)).sprite.getY(), ((UnitData) this.actors.get(i)).rotation - 180.0F);
                                    } else {
                                        ((UnitData) this.actors.get(i)).sprite.draw(this.canvas);
                                    }
                                }

                                if (((Tower) this.towers.get(j)).kind == 6 && ((Tower) this.towers.get(j)).hp == ((UnitData) this.actors.get(i)).towerId) {

                                    ((UnitData) this.actors.get(i)).sprite.drawRotated(this.canvas, ((UnitData) this.actors.get(i)).sprite.getX(), ((UnitData) this.actors.get(i)).sprite.getY(), ((UnitData) this.actors.get(i)).sprite.getX(), ((UnitData) this.actors.get(i)).sprite.getY(), ((UnitData) this.actors.get(i)).spin - 180.0F);
                                }

                                if (((Tower) this.towers.get(j)).kind == 7 && ((Tower) this.towers.get(j)).hp == ((UnitData) this.actors.get(i)).towerId) {

                                    ((UnitData) this.actors.get(i)).sprite.drawRotated(this.canvas, ((UnitData) this.actors.get(i)).sprite.getX(), ((UnitData) this.actors.get(i)).sprite.getY(), ((UnitData) this.actors.get(i)).sprite.getX(), ((UnitData) this.actors.get(i)).sprite.getY(), ((UnitData) this.actors.get(i)).heading - 180.0F);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (this.active && !this.bossIntro) {
            if (this.towers.size() != 0) {
                for (int i = 0; i < this.towers.size(); i++) {
                    if (!((Tower) this.towers.get(i)).shotEffect.isFinished()) {
                        ((Tower) this.towers.get(i)).shotEffect.draw(this.canvas);
                    }

                    if (!((Tower) this.towers.get(i)).flashEffect.isFinished()) {
                        ((Tower) this.towers.get(i)).flashEffect.draw(this.canvas);
                    }

                    // Kinds 5, 9, 2 and 6 never show the target marker above the enemy.
                    if (((Tower) this.towers.get(i)).targetEffect != null && !((Tower) this.towers.get(i)).targetEffect.isFinished()
                            && ((Tower) this.towers.get(i)).kind != 5 && ((Tower) this.towers.get(i)).kind != 9 && ((Tower) this.towers.get(i)).kind != 2 && ((Tower) this.towers.get(i)).kind != 6) {
                        for (int j = 0; j < this.enemies.size(); j++) {
                            // The marker follows the enemy whose critChance equals the tower's
                            // height field and sits 20 px above that enemy's icon.
                            if (((UnitCard) this.enemies.get(j)).critChance == ((Tower) this.towers.get(i)).height) {
                                ((Tower) this.towers.get(i)).targetEffect.drawAt(this.canvas, ((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 20);
                                break;
                            }
                        }

                        // Setting height to -1 stops any enemy from matching once the marker
                        // animation ends.
                        if (((Tower) this.towers.get(i)).targetEffect.isFinished()) {
                            ((Tower) this.towers.get(i)).height = -1;
                        }
                    }

                    // Bullet, sprite, target and effect markers each follow the enemy with a
                    // matching id and are dropped from their list once their animation finishes.
                    for (int p = 0; p < ((Tower) this.towers.get(i)).bullets.size(); p++) {
                        for (int j = 0; j < this.enemies.size(); j++) {
                            if (((UnitCard) this.enemies.get(j)).critChance == ((Slot2) ((Tower) this.towers.get(i)).bullets.get(p)).id) {
                                ((Slot2) ((Tower) this.towers.get(i)).bullets.get(p)).owner.drawAt(this.canvas, ((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 20);
                                break;
                            }
                        }
                        if (((Slot2) ((Tower) this.towers.get(i)).bullets.get(p)).owner.isFinished()) {
                            ((Tower) this.towers.get(i)).bullets.remove(p);
                        }
                    }

                    for (int p = 0; p < ((Tower) this.towers.get(i)).sprites.size(); p++) {
                        for (int j = 0; j < this.enemies.size(); j++) {
                            // Sprite markers are drawn only on enemies whose active field is 0.
                            if (((UnitCard) this.enemies.get(j)).active == 0 && ((UnitCard) this.enemies.get(j)).critChance == ((Slot2) ((Tower) this.towers.get(i)).sprites.get(p)).id) {
                                ((Slot2) ((Tower) this.towers.get(i)).sprites.get(p)).owner.drawAt(this.canvas, ((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 20);
                                break;
                            }
                        }
                        if (((Slot2) ((Tower) this.towers.get(i)).sprites.get(p)).owner.isFinished()) {
                            ((Tower) this.towers.get(i)).sprites.remove(p);
                        }
                    }

                    for (int p = 0; p < ((Tower) this.towers.get(i)).targets.size(); p++) {
                        for (int j = 0; j < this.enemies.size(); j++) {
                            if (((UnitCard) this.enemies.get(j)).critChance == ((Slot2) ((Tower) this.towers.get(i)).targets.get(p)).id) {
                                ((Slot2) ((Tower) this.towers.get(i)).targets.get(p)).owner.drawAt(this.canvas, ((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 20);
                                break;
                            }
                        }
                        if (((Slot2) ((Tower) this.towers.get(i)).targets.get(p)).owner.isFinished()) {
                            ((Tower) this.towers.get(i)).targets.remove(p);
                        }
                    }

                    for (int p = 0; p < ((Tower) this.towers.get(i)).effects.size(); p++) {
                        for (int j = 0; j < this.enemies.size(); j++) {
                            if (((UnitCard) this.enemies.get(j)).critChance == ((Slot2) ((Tower) this.towers.get(i)).effects.get(p)).id) {
                                ((Slot2) ((Tower) this.towers.get(i)).effects.get(p)).owner.drawAt(this.canvas, ((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 20);
                                break;
                            }
                        }
                        if (((Slot2) ((Tower) this.towers.get(i)).effects.get(p)).owner.isFinished()) {
                            ((Tower) this.towers.get(i)).effects.remove(p);
                        }
                    }
                }
            }
        }

        if (this.needsRefresh) {
            // While needsRefresh is set, the sound plays on victoryTimer 0, 7, 14 and so on,
            // unless muted.
            if (this.victoryTimer % 7 == 0 && !this.muted) {
                MenuManager.soundPlayer.playSound(58);
            }

            this.victoryTimer = 1 + this.victoryTimer;
        }

        if (this.enemies.size() != 0) {
            for (int i = 0; i < this.enemies.size(); i++) {
                if (((UnitCard) this.enemies.get(i)).kind == 0) {
                    if (((UnitCard) this.enemies.get(i)).locked) {
                        int variant = ((UnitCard) this.enemies.get(i)).cost;

                        // Enemies with cost outside 0..11 get their health bar raised by half the
                        // icon height. Those within 0..11 keep a fixed 28 px offset.
                        if (variant != 0 && variant != 1 && variant != 2 && variant != 3 && variant != 4 && variant != 5 && variant != 6 && variant != 7
                                && variant != 8 && variant != 9 && variant != 10 && variant != 11) {
                            DrawUtil.drawAligned(this.canvas, barFrame, ((UnitCard) this.enemies.get(i)).icon.getX(), ((UnitCard) this.enemies.get(i)).icon.getY() - (((UnitCard) this.enemies.get(i)).icon.getHeight() / 2) - 28, 3);
                            // The bar width is the image width × heal / weight, so weight must not
                            // be zero. For example, a 40 px bar with heal 30 and weight 60 is
                            // drawn 20 px wide.
                            DrawUtil.drawClipped(this.canvas, barImage, ((UnitCard) this.enemies.get(i)).icon.getX() - (barImage.getWidth() / 2), ((UnitCard) this.enemies.get(i)).icon.getY() - (((UnitCard) this.enemies.get(i)).icon.getHeight() / 2) - 30, 0, (barImage.getWidth() * ((UnitCard) this.enemies.get(i)).heal) / ((UnitCard) this.enemies.get(i)).weight, barImage.getHeight(), 20);
                        } else {
                            DrawUtil.drawAligned(this.canvas, barFrame, ((UnitCard) this.enemies.get(i)).icon.getX(), ((UnitCard) this.enemies.get(i)).icon.getY() - 28, 3);
                            DrawUtil.drawClipped(this.canvas, barImage, ((UnitCard) this.enemies.get(i)).icon.getX() - (barImage.getWidth() / 2), ((UnitCard) this.enemies.get(i)).icon.getY() - 30, 0, (barImage.getWidth() * ((UnitCard) this.enemies.get(i)).heal) / ((UnitCard) this.enemies.get(i)).weight, barImage.getHeight(), 20);
                        }
                    }

                    if (((UnitCard) this.enemies.get(i)).visible) {
                        int variant = ((UnitCard) this.enemies.get(i)).cost;

                        // The status effect sits 40 px above enemies with cost outside 0..11 and
                        // 20 px above the others.
                        if (variant != 0 && variant != 1 && variant != 2 && variant != 3 && variant != 4 && variant != 5 && variant != 6 && variant != 7
                                && variant != 8 && variant != 9 && variant != 10 && variant != 11) {
                            this.statusEffect.drawAt(this.canvas, ((UnitCard) this.enemies.get(i)).icon.getX(), ((UnitCard) this.enemies.get(i)).icon.getY() - 40);
                        } else {
                            this.statusEffect.drawAt(this.canvas, ((UnitCard) this.enemies.get(i)).icon.getX(), ((UnitCard) this.enemies.get(i)).icon.getY() - 20);
                        }
                    }
                }
            }
        }

        if (this.active && !this.bossIntro) {
            if (this.towers.size() != 0) {
                for (int i = 0; i < this.towers.size(); i++) {
                    if (((Tower) this.towers.get(i)).bodyImage != null) {
                        if (!((Tower) this.towers.get(i)).bodyImage.isFinished()) {
                            ((Tower) this.towers.get(i)).bodyImage.drawRotated(this.canvas, ((Tower) this.towers.get(i)).damage, ((Tower) this.towers.get(i)).range, ((Tower) this.towers.get(i)).damage, ((Tower) this.towers.get(i)).range, ((Tower) this.towers.get(i)).scale);
                        } else {
                            ((Tower) this.towers.get(i)).bodyImage.setAnimation(0);
                            ((Tower) this.towers.get(i)).bodyImage.setPaused(true);
                            ((Tower) this.towers.get(i)).bodyImage.setVisible(false);
                        }
                    }

                    if (((Tower) this.towers.get(i)).level != 2) {

                        // prices[kind][level + 1] is read only when level is not 2, so level 2 is
                        // the top level and needs no next price. The preview appears only when the
                        // upgrade can be afforded.
                        if (gold >= LevelData.prices[((Tower) this.towers.get(i)).kind][((Tower) this.towers.get(i)).level + 1]) {
                            int variant = ((Tower) this.towers.get(i)).cooldown;

                            // Towers with a cooldown of 0..11 draw the preview at the tower
                            // position. All other towers draw it 10 px higher. The same 0..11
                            // split appears for enemy cost below.
                            if (variant == 0 || variant == 1 || variant == 2 || variant == 3 || variant == 4 || variant == 5 || variant == 6 || variant == 7 || variant == 8 || variant == 9 || variant == 10 || variant == 11) {
                                ((Tower) this.towers.get(i)).preview.drawAt(this.canvas, ((Tower) this.towers.get(i)).damage, ((Tower) this.towers.get(i)).range);
                            } else {
                                ((Tower) this.towers.get(i)).preview.drawAt(this.canvas, ((Tower) this.towers.get(i)).damage, ((Tower) this.towers.get(i)).range - 10);
                            }
                        }
                    }
                }
            }
        }

        // When hpX is 20 or less, the whole heart bar moves 10 px right.
        if (this.hpX > 20) {
            if (!this.progress.exitAsked) {

                DrawUtil.drawAligned(this.canvas, this.hpBarBack, this.hpX - (this.hpBarBack.getWidth() / 2), this.hpY - this.hpBarBack.getHeight(), 20);

                // Hearts overlap 3 px apart, one per life.
                for (int i = 0; i < lives; i++) {
                    DrawUtil.drawAligned(this.canvas, this.hpHeart, (this.hpX - 4 - (this.hpHeart.getWidth() / 2)) + (i * 3), this.hpY - 5 - this.hpHeart.getHeight(), 20);
                }

                // Two-digit counts start 4 px further left than single digits, so both read as
                // centred.
                if (lives >= 10) {
                    DrawUtil.drawNumber(this.canvas, this.hpNumbers, lives, (this.hpX - (this.hpBarBack.getWidth() / 2)) + 6, (this.hpY - this.hpBarBack.getHeight()) + 5, this.hpNumbers.getWidth() / 10, this.hpNumbers.getHeight(), 20);
                } else {
                    DrawUtil.drawNumber(this.canvas, this.hpNumbers, lives, (this.hpX - (this.hpBarBack.getWidth() / 2)) + 10, (this.hpY - this.hpBarBack.getHeight()) + 5, this.hpNumbers.getWidth() / 10, this.hpNumbers.getHeight(), 20);
                }
            } else {

                DrawUtil.drawAligned(this.canvas, this.hpBarBack, this.hpX - (this.hpBarBack.getWidth() / 2), this.hpY - this.hpBarBack.getHeight(), 20);

                // Above 10 lives, the first 10 hearts are full and the rest are dim ones laid over
                // the first slots. For example, 13 lives draw 10 full hearts and 3 dim ones on
                // slots 0..2.
                if (lives > 10) {
                    for (int i = 0; i < 10; i++) {
                        DrawUtil.drawAligned(this.canvas, this.hpHeart, (this.hpX - 4 - (this.hpHeart.getWidth() / 2)) + (i * 3), this.hpY - 5 - this.hpHeart.getHeight(), 20);
                    }
                    for (int i = 0; i < lives - 10; i++) {
                        DrawUtil.drawAligned(this.canvas, this.hpHeartDim, (this.hpX - 4 - (this.hpHeartDim.getWidth() / 2)) + (i * 3), this.hpY - 5 - this.hpHeartDim.getHeight(), 20);
                    }
                } else {
                    for (int i = 0; i < lives; i++) {
                        DrawUtil.drawAligned(this.canvas, this.hpHeart, (this.hpX - 4 - (this.hpHeart.getWidth() / 2)) + (i * 3), this.hpY - 5 - this.hpHeart.getHeight(), 20);
                    }
                }

                if (lives >= 10) {
                    DrawUtil.drawNumber(this.canvas, this.hpNumbers, lives, (this.hpX - (this.hpBarBack.getWidth() / 2)) + 6, (this.hpY - this.hpBarBack.getHeight()) + 5, this.hpNumbers.getWidth() / 10, this.hpNumbers.getHeight(), 20);
                } else {
                    DrawUtil.drawNumber(this.canvas, this.hpNumbers, lives, (this.hpX - (this.hpBarBack.getWidth() / 2)) + 10, (this.hpY - this.hpBarBack.getHeight()) + 5, this.hpNumbers.getWidth() / 10, this.hpNumbers.getHeight(), 20);
                }
            }
        } else {
            if (!this.progress.exitAsked) {

                DrawUtil.drawAligned(this.canvas, this.hpBarBack, (this.hpX - (this.hpBarBack.getWidth() / 2)) + 10, this.hpY - this.hpBarBack.getHeight(), 20);

                for (int i = 0; i < lives; i++) {
                    DrawUtil.drawAligned(this.canvas, this.hpHeart, ((this.hpX - 4 - (this.hpHeart.getWidth() / 2)) + (i * 3)) + 10, this.hpY - 5 - this.hpHeart.getHeight(), 20);
                }

                if (lives >= 10) {
                    DrawUtil.drawNumber(this.canvas, this.hpNumbers, lives, ((this.hpX - (this.hpBarBack.getWidth() / 2)) + 6) + 10, (this.hpY - this.hpBarBack.getHeight()) + 5, this.hpNumbers.getWidth() / 10, this.hpNumbers.getHeight(), 20);
                } else {
                    DrawUtil.drawNumber(this.canvas, this.hpNumbers, lives, ((this.hpX - (this.hpBarBack.getWidth() / 2)) + 10) + 10, (this.hpY - this.hpBarBack.getHeight()) + 5, this.hpNumbers.getWidth() / 10, this.hpNumbers.getHeight(), 20);
                }
            } else {

                DrawUtil.drawAligned(this.canvas, this.hpBarBack, (this.hpX - (this.hpBarBack.getWidth() / 2)) + 10, this.hpY - this.hpBarBack.getHeight(), 20);

                if (lives > 10) {
                    for (int i = 0; i < 10; i++) {
                        DrawUtil.drawAligned(this.canvas, this.hpHeart, ((this.hpX - 4 - (this.hpHeart.getWidth() / 2)) + (i * 3)) + 10, this.hpY - 5 - this.hpHeart.getHeight(), 20);
                    }
                    for (int i = 0; i < lives - 10; i++) {
                        DrawUtil.drawAligned(this.canvas, this.hpHeartDim, ((this.hpX - 4 - (this.hpHeartDim.getWidth() / 2)) + (i * 3)) + 10, this.hpY - 5 - this.hpHeartDim.getHeight(), 20);
                    }
                } else {
                    for (int i = 0; i < lives; i++) {
                        DrawUtil.drawAligned(this.canvas, this.hpHeart, ((this.hpX - 4 - (this.hpHeart.getWidth() / 2)) + (i * 3)) + 10, this.hpY - 5 - this.hpHeart.getHeight(), 20);
                    }
                }
                if (lives >= 10) {
                    DrawUtil.drawNumber(this.canvas, this.hpNumbers, lives, ((this.hpX - (this.hpBarBack.getWidth() / 2)) + 6) + 10, (this.hpY - this.hpBarBack.getHeight()) + 5, this.hpNumbers.getWidth() / 10, this.hpNumbers.getHeight(), 20);
                } else {
                    DrawUtil.drawNumber(this.canvas, this.hpNumbers, lives, ((this.hpX - (this.hpBarBack.getWidth() / 2)) + 10) + 10, (this.hpY - this.hpBarBack.getHeight()) + 5, this.hpNumbers.getWidth() / 10, this.hpNumbers.getHeight(), 20);
                }
            }
        }

        if (this.hintAnim.isVisible()) {

            this.hintAnim.draw(this.canvas);
            if (this.hintAnim.isFinished()) {
                this.hintAnim.setVisible(false);
            }
        }

        if (this.canAttack) {

            if (this.canMove) {
                this.portrait.drawAt(this.canvas, spawnX + 20, spawnY + 20);
                if (this.units.size() != 0) {
                    for (int i = 0; i < this.units.size(); i++) {
                        if (gold >= ((IntRect) this.units.get(i)).price) {
                            DrawUtil.drawAligned(this.canvas, this.coinIconFrames[((IntRect) this.units.get(i)).type], ((IntRect) this.units.get(i)).x, ((IntRect) this.units.get(i)).y, 20);
                        } else {
                            DrawUtil.drawAligned(this.canvas, this.coinIconFramesB[((IntRect) this.units.get(i)).type], ((IntRect) this.units.get(i)).x, ((IntRect) this.units.get(i)).y, 20);
                        }
                    }
                }
            } else if (this.cellsAlt) {

                for (int i = 0; i < this.tiles.size(); i++) {
                    if (((Unit) this.tiles.get(i)).id == this.currentWave) {

                        if (!this.effectDone) {
                            // effectStep counts 0..5 over the frames the cell stays selected. At
                            // 5, effectDone is set and the menu stops growing.
                            if (this.effectStep < 5) {
                                this.effectStep++;
                            } else {
                                this.effectDone = true;
                            }
                        }

                        for (int j = 0; j < this.towers.size(); j++) {
                            if (((Tower) this.towers.get(j)).cooldown == this.currentWave) {
                                // The ring scale is range/50 × effectStep/5. A range of 100 gives
                                // 2.0 at step 5 and 0.8 at step 2.
                                DrawUtil.drawScaledAt(this.canvas, this.rangeRing, ((Tower) this.towers.get(j)).damage, ((Tower) this.towers.get(j)).range, ((Tower) this.towers.get(j)).damage, ((Tower) this.towers.get(j)).range, LevelData.ranges[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level] / 50.0F * this.effectStep / 5.0F, LevelData.ranges[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level] / 50.0F * this.effectStep / 5.0F);
                            }
                        }

                        // the price labels are placed by where the selected cell sits on the grid
                        if (this.currentWave == 0 || this.currentWave == 12 || this.currentWave == 24 || this.currentWave == 36) {
                            for (int j = 0; j < this.towers.size(); j++) {
                                if (((Tower) this.towers.get(j)).cooldown == this.currentWave) {
                                    if (((Tower) this.towers.get(j)).level != 2) {

                                        if (gold >= LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1]) {
                                            // Rotation is effectStep × 72 degrees, so the menu
                                            // turns once (0 to 360) while scaling from 0 to 1.
                                            DrawUtil.drawRotatedScaled(this.canvas, this.attackSpriteA, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.attackSpriteB, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }

                                        if (this.effectStep == 5) {
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1], (((Unit) this.tiles.get(i)).speed * 40) + 40 + 13, (((Unit) this.tiles.get(i)).hp * 40) + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                            int sum = 0;
                                            // The refund is half of each price paid up to the
                                            // current level, halved per term with integer
                                            // division. For example, prices 100 and 150 at level 1
                                            // give 50 + 75 = 125.
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) + 15, (((Unit) this.tiles.get(i)).hp * 40) + 40 + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    } else if (((Tower) this.towers.get(j)).level == 2) {
                                        if (((Tower) this.towers.get(j)).selected) {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteGreyA, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteGreyB, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }

                                        if (this.effectStep == 5) {
                                            int sum = 0;
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) + 15, (((Unit) this.tiles.get(i)).hp * 40) + 40 + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    }
                                }
                            }
                        } else if (this.currentWave == 48 || this.currentWave == 60 || this.currentWave == 72 || this.currentWave == 84) {
                            for (int j = 0; j < this.towers.size(); j++) {
                                if (((Tower) this.towers.get(j)).cooldown == this.currentWave) {
                                    if (((Tower) this.towers.get(j)).level != 2) {

                                        if (gold >= LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1]) {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteRedB, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteYellowB, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }

                                        if (this.effectStep == 5) {
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1], (((Unit) this.tiles.get(i)).speed * 40) + 40 + 13, (((Unit) this.tiles.get(i)).hp * 40) + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                            int sum = 0;
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) + 15, (((Unit) this.tiles.get(i)).hp * 40) - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    } else if (((Tower) this.towers.get(j)).level == 2) {
                                        if (((Tower) this.towers.get(j)).selected) {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteGreenB, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteGreyC, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }

                                        if (this.effectStep == 5) {
                                            int sum = 0;
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) + 15, (((Unit) this.tiles.get(i)).hp * 40) - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    }
                                }
                            }
                        } else if (this.currentWave == 11 || this.currentWave == 23 || this.currentWave == 35 || this.currentWave == 47) {
                            for (int j = 0; j < this.towers.size(); j++) {
                                if (((Tower) this.towers.get(j)).cooldown == this.currentWave) {
                                    if (((Tower) this.towers.get(j)).level != 2) {

                                        if (gold >= LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1]) {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteGreenA, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteGreenC, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }

                                        if (this.effectStep == 5) {
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1], (((Unit) this.tiles.get(i)).speed * 40) - 40 + 13, (((Unit) this.tiles.get(i)).hp * 40) + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                            int sum = 0;
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) + 15, (((Unit) this.tiles.get(i)).hp * 40) + 40 + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    } else if (((Tower) this.towers.get(j)).level == 2) {
                                        if (((Tower) this.towers.get(j)).selected) {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteYellowA, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteOrangeB, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }

                                        if (this.effectStep == 5) {
                                            int sum = 0;
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) + 15, (((Unit) this.tiles.get(i)).hp * 40) + 40 + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    }
                                }
                            }
                        } else if (this.currentWave == 59 || this.currentWave == 71 || this.currentWave == 83 || this.currentWave == 95) {
                            for (int j = 0; j < this.towers.size(); j++) {
                                if (((Tower) this.towers.get(j)).cooldown == this.currentWave) {
                                    if (((Tower) this.towers.get(j)).level != 2) {
                                        if (gold >= LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1]) {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.effectSpriteA, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteBlueA, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }

                                        if (this.effectStep == 5) {
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1], (((Unit) this.tiles.get(i)).speed * 40) - 40 + 13, (((Unit) this.tiles.get(i)).hp * 40) + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);

                                            int sum = 0;
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) + 15, (((Unit) this.tiles.get(i)).hp * 40) - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    } else if (((Tower) this.towers.get(j)).level == 2) {
                                        if (((Tower) this.towers.get(j)).selected) {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteRedA, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteOrangeA, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }

                                        if (this.effectStep == 5) {
                                            int sum = 0;
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) + 15, (((Unit) this.tiles.get(i)).hp * 40) - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    }
                                }
                            }
                        } else {
                            for (int j = 0; j < this.towers.size(); j++) {
                                if (((Tower) this.towers.get(j)).cooldown == this.currentWave) {
                                    if (((Tower) this.towers.get(j)).level != 2) {

                                        if (gold >= LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1]) {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteBrownA, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteBrownB, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }

                                        if (this.effectStep == 5) {
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1], (((Unit) this.tiles.get(i)).speed * 40) + 40 + 13, (((Unit) this.tiles.get(i)).hp * 40) + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                            int sum = 0;
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) - 40 + 15, (((Unit) this.tiles.get(i)).hp * 40) + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    } else if (((Tower) this.towers.get(j)).level == 2) {
                                        if (((Tower) this.towers.get(j)).selected) {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteYellowC, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteBlueB, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }

                                        if (this.effectStep == 5) {
                                            int sum = 0;
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) - 40 + 15, (((Unit) this.tiles.get(i)).hp * 40) + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (this.popups.size() != 0) {
            for (int i = 0; i < this.popups.size(); i++) {
                if (((Sprite) this.popups.get(i)).label != null) {
                    ((Sprite) this.popups.get(i)).label.draw(this.canvas);
                    // After a finished label is removed, continue skips the drawing below for that
                    // index.
                    if (((Sprite) this.popups.get(i)).label.isFinished()) {
                        this.popups.remove(i);
                        continue;
                    }
                }

                // Alpha is 255 − width × 20 and the popup rises 2 px per frame. width 10 gives
                // alpha 55. The popup is dropped once width passes 10, so it is drawn for 11
                // frames at most.
                DrawUtil.drawBitmapCenteredAlpha(255 - (((Sprite) this.popups.get(i)).width * 20), this.canvas, ((Sprite) this.popups.get(i)).normalImage, ((Sprite) this.popups.get(i)).posX, (((Sprite) this.popups.get(i)).posY - 20) - (((Sprite) this.popups.get(i)).width * 2));

                DrawUtil.drawNumberAlpha(255 - (((Sprite) this.popups.get(i)).width * 20), this.canvas, ((Sprite) this.popups.get(i)).pressedImage, ((Sprite) this.popups.get(i)).imageId, ((Sprite) this.popups.get(i)).posX + 5, (((Sprite) this.popups.get(i)).posY - 20) - (((Sprite) this.popups.get(i)).width * 2), priceDigitsImage.getWidth() / 11, priceDigitsImage.getHeight());

                ((Sprite) this.popups.get(i)).width = 1 + ((Sprite) this.popups.get(i)).width;
                if (((Sprite) this.popups.get(i)).width > 10) {
                    this.popups.remove(i);
                }
            }
        }

        DrawUtil.drawAligned(this.canvas, this.bottomBar, 0, 320 - this.bottomBar.getHeight(), 20);

        DrawUtil.drawNumber(this.canvas, this.goldNumbers, gold, 59, 303, this.goldNumbers.getWidth() / 10, this.goldNumbers.getHeight(), 3);

        this.btnToggleC.draw(this.canvas);
        // Counters on the bottom buttons show only when the button is unlocked, progress.musicOn
        // is set and the game is not paused. A count of 0 shows the plain label instead of a
        // number.
        if (!this.bonusLocked && this.progress.musicOn && !this.paused) {
            DrawUtil.drawAligned(this.canvas, this.panelTop, this.btnToggleC.getX(), this.btnToggleC.getY() - 2, 20);

            if (this.progress.keyRepeat == 0) {
                DrawUtil.drawAligned(this.canvas, this.panelLabelB, this.btnToggleC.getX(), this.btnToggleC.getY() - 2, 20);
            } else {
                DrawUtil.drawNumber(this.canvas, this.panelLabelD, this.progress.keyRepeat, this.btnToggleC.getX() + 13, this.btnToggleC.getY() + 9, this.panelLabelD.getWidth() / 10, this.panelLabelD.getHeight(), 3);
            }
        }

        this.btnToggleA.draw(this.canvas);
        if (!this.btnWaveLocked && this.progress.musicOn && !this.paused) {
            DrawUtil.drawAligned(this.canvas, this.panelTop, this.btnToggleA.getX(), this.btnToggleA.getY() - 2, 20);

            if (this.progress.pressCount == 0) {
                DrawUtil.drawAligned(this.canvas, this.panelLabelB, this.btnToggleA.getX(), this.btnToggleA.getY() - 2, 20);
            } else {
                DrawUtil.drawNumber(this.canvas, this.panelLabelD, this.progress.pressCount, this.btnToggleA.getX() + 13, this.btnToggleA.getY() + 9, this.panelLabelD.getWidth() / 10, this.panelLabelD.getHeight(), 3);
            }
        }

        this.btnToggleB.draw(this.canvas);
        if (!this.btnBuildLocked && this.progress.musicOn && !this.paused) {
            DrawUtil.drawAligned(this.canvas, this.panelTop, this.btnToggleB.getX(), this.btnToggleB.getY() - 2, 20);
            if (this.progress.keyDelay == 0) {
                DrawUtil.drawAligned(this.canvas, this.panelLabelB, this.btnToggleB.getX(), this.btnToggleB.getY() - 2, 20);
            } else {
                DrawUtil.drawNumber(this.canvas, this.panelLabelD, this.progress.keyDelay, this.btnToggleB.getX() + 13, this.btnToggleB.getY() + 9, this.panelLabelD.getWidth() / 10, this.panelLabelD.getHeight(), 3);
            }
        }

        this.btnStepA.draw(this.canvas);
        if (!this.btnBuildLocked && this.progress.musicOn && !this.paused) {
            DrawUtil.drawAligned(this.canvas, this.panelTop, this.btnStepA.getX(), this.btnStepA.getY() - 2, 20);

            if (this.progress.pressTotal == 0) {
                DrawUtil.drawAligned(this.canvas, this.panelLabelB, this.btnStepA.getX(), this.btnStepA.getY() - 2, 20);
            } else {
                DrawUtil.drawNumber(this.canvas, this.panelLabelD, this.progress.pressTotal, this.btnStepA.getX() + 13, this.btnStepA.getY() + 9, this.panelLabelD.getWidth() / 10, this.panelLabelD.getHeight(), 3);
            }
        }

        if (this.goldPopup.isVisible()) {

            this.goldPopup.draw(this.canvas);
            if (this.goldPopup.isFinished()) {

                this.goldPopup.setVisible(false);
                // The reward is capped at 9999. For example, gold 9500 becomes 9999, not 10500.
                if (gold + 1000 < 9999) {
                    gold += 1000;
                } else {
                    gold = 9999;
                }
            }
        }

        this.btnStepB.draw(this.canvas);
        if (!this.btnBuildLocked && this.progress.musicOn && !this.paused) {
            DrawUtil.drawAligned(this.canvas, this.panelTop, this.btnStepB.getX(), this.btnStepB.getY() - 2, 20);

            if (this.progress.menuIndex == 0) {
                DrawUtil.drawAligned(this.canvas, this.panelLabelB, this.btnStepB.getX(), this.btnStepB.getY() - 2, 20);
            } else {
                DrawUtil.drawNumber(this.canvas, this.panelLabelD, this.progress.menuIndex, this.btnStepB.getX() + 13, this.btnStepB.getY() + 9, this.panelLabelD.getWidth() / 10, this.panelLabelD.getHeight(), 3);
            }
        }

        this.btnStepC.draw(this.canvas);
        if (!this.btnBuildLocked && this.progress.musicOn && !this.paused) {
            DrawUtil.drawAligned(this.canvas, this.panelTop, this.btnStepC.getX(), this.btnStepC.getY() - 2, 20);

            if (this.progress.extraCount == 0) {
                DrawUtil.drawAligned(this.canvas, this.panelLabelB, this.btnStepC.getX(), this.btnStepC.getY() - 2, 20);
            } else {
                DrawUtil.drawNumber(this.canvas, this.panelLabelD, this.progress.extraCount, this.btnStepC.getX() + 13, this.btnStepC.getY() + 9, this.panelLabelD.getWidth() / 10, this.panelLabelD.getHeight(), 3);
            }
        }

        // Locked buttons are covered by the flash image. The build lock covers four buttons at
        // once.
        if (this.bonusLocked) {
            DrawUtil.drawAligned(this.canvas, this.flashImage, this.btnToggleC.getX(), this.btnToggleC.getY() + 13, 33);
        }
        if (this.btnWaveLocked) {
            DrawUtil.drawAligned(this.canvas, this.flashImage, this.btnToggleA.getX(), this.btnToggleA.getY() + 13, 33);
        }
        if (this.btnBuildLocked) {
            DrawUtil.drawAligned(this.canvas, this.flashImage, this.btnToggleB.getX(), this.btnToggleB.getY() + 13, 33);
            DrawUtil.drawAligned(this.canvas, this.flashImage, this.btnStepA.getX(), this.btnStepA.getY() + 13, 33);
            DrawUtil.drawAligned(this.canvas, this.flashImage, this.btnStepB.getX(), this.btnStepB.getY() + 13, 33);
            DrawUtil.drawAligned(this.canvas, this.flashImage, this.btnStepC.getX(), this.btnStepC.getY() + 13, 33);
        }

        if (this.effects.size() != 0) {
            for (int i = 0; i < this.effects.size(); i++) {

                // blink before the item expires
                if (!((AnimFrame) this.effects.get(i)).looping && ((AnimFrame) this.effects.get(i)).endTick > 200) {
                    // Items past endTick 200 blink. They are hidden whenever endTick is a multiple
                    // of 3.
                    if (((AnimFrame) this.effects.get(i)).endTick % 3 == 0) {
                        ((AnimFrame) this.effects.get(i)).image.setVisible(false);
                    } else {
                        ((AnimFrame) this.effects.get(i)).image.setVisible(true);
                    }
                }

                ((AnimFrame) this.effects.get(i)).image.draw(this.canvas);
            }
        }

        if (this.btnSwitch != null) {

            this.btnSwitch.draw(this.canvas);
        }

        if (this.btnLeft != null) {

            this.btnLeft.draw(this.canvas);
        }

        if (this.btnRight != null) {

            this.btnRight.draw(this.canvas);
        }

        // The intro sound plays while the animation is on frame 8. The second animation follows
        // the first, and its end starts the victory timer from 0.
        if (this.introAnimActive) {
            this.introAnim.drawAt(this.canvas, 240, 160);
            if (this.introAnim.getFrame() == 8 && !this.muted) {
                MenuManager.soundPlayer.playSound(5);
            }
            if (this.introAnim.isFinished()) {
                this.introAnimActive = false;
                this.introFollowUp = true;
            }
        }

        if (this.introFollowUp) {
            this.introSecondAnim.draw(this.canvas);
            if (this.introSecondAnim.isFinished()) {
                this.introFollowUp = false;
                this.needsRefresh = true;
                this.victoryTimer = 0;
            }
        }

        // The banner stays only while clearedLevels is between 1 and 23. At 24 or more it is drawn
        // one last frame and then hidden.
        if (this.progress.clearedLevels != 0 && this.showBanner) {
            this.bannerAnim.drawAt(this.canvas, 240, 135);
            if (this.progress.clearedLevels >= 24) {
                this.showBanner = false;
            }
        }

        if (this.showPauseMenu) {
            DrawUtil.drawAligned(this.canvas, this.pauseBackground, 240, 160, 3);
            this.pauseOption1.draw(this.canvas);
            this.pauseOption2.draw(this.canvas);
            this.pauseOption3.draw(this.canvas);
            this.pauseOption4.draw(this.canvas);
            this.pauseOption5.draw(this.canvas);
            this.pauseOption6.draw(this.canvas);
        }

        if (this.showWin) {
            DrawUtil.fillRect(this.canvas, 0, 0, 480, 320, -2013265920);
            DrawUtil.drawAligned(this.canvas, this.winPanel, 240, 160, 3);
            if (!this.starsSet) {
                // The star tier comes from lives left: exactly 10 gives tier 0, 5..9 gives tier 1,
                // and under 5 gives tier 2. Once the first animation finishes, animations 3..5 are
                // the matching held tiers.
                if (lives == 10) {
                    this.starsAnim.setAnimation(0);
                } else if (lives >= 5) {
                    this.starsAnim.setAnimation(1);
                } else if (lives < 5) {
                    this.starsAnim.setAnimation(2);
                }
                // starsSet makes the tier choice once, so the opening animation is not restarted
                // every frame.
                this.starsSet = true;
            }
            if (!this.starsAnim.isFinished()) {
                this.starsAnim.draw(this.canvas);
            }
            if (this.starsAnim.isFinished()) {
                if (lives == 10) {
                    this.starsAnim.setAnimation(3);
                } else if (lives >= 5) {
                    this.starsAnim.setAnimation(4);
                } else if (lives < 5) {
                    this.starsAnim.setAnimation(5);
                }
                this.starsAnim.draw(this.canvas);
            }
            this.winPrimaryButton.draw(this.canvas);
            this.winSecondaryButton.draw(this.canvas);
        } else if (this.showLose) {
            DrawUtil.fillRect(this.canvas, 0, 0, 480, 320, -2013265920);
            DrawUtil.drawAligned(this.canvas, this.losePanel, 240, 160, 3);
            this.losePrimaryButton.draw(this.canvas);
            this.loseSecondaryButton.draw(this.canvas);
        }

        if (!this.active) {
            // 3-2-1 countdown before the level starts
            if ((this.countdownFrame == 1 || this.countdownFrame == 21 || this.countdownFrame == 41) && !this.muted) {
                MenuManager.soundPlayer.playSound(7);
            }
            if (this.countdownFrame == 65 && !this.muted) {
                MenuManager.soundPlayer.playSound(6);
            }
            this.countdownFrame++;
            DrawUtil.drawAligned(this.canvas, this.countdownBackground, 240, 160, 3);
            // The rays turn 18 degrees per frame, one full turn every 20 frames.
            DrawUtil.drawRotated(this.canvas, this.countdownFrame * 18, 240, 160, this.countdownRays);
            if (this.countdownFrame <= 20) {
                if (this.countdownFrame <= 5) {
                    // Each digit starts at scale 3.0 and drops 0.1 per frame for five frames,
                    // ending at 2.5. It then snaps to 1.0. For example, frame 5 gives 2.5 and
                    // frame 6 gives 1.0.
                    DrawUtil.drawScaledAt(this.canvas, this.countThree, 240, 160, 240, 160, 3.0F - this.countdownFrame * 0.1F, 3.0F - this.countdownFrame * 0.1F);
                } else {
                    DrawUtil.drawScaledAt(this.canvas, this.countThree, 240, 160, 240, 160, 1.0F, 1.0F);
                }
            } else if (this.countdownFrame > 20 && this.countdownFrame <= 40) {
                if (this.countdownFrame <= 25) {
                    DrawUtil.drawScaledAt(this.canvas, this.countTwo, 240, 160, 240, 160, 3.0F - (this.countdownFrame - 20) * 0.1F, 3.0F - (this.countdownFrame - 20) * 0.1F);
                } else {
                    DrawUtil.drawScaledAt(this.canvas, this.countTwo, 240, 160, 240, 160, 1.0F, 1.0F);
                }
            } else if (this.countdownFrame > 40 && this.countdownFrame <= 60) {
                if (this.countdownFrame <= 45) {
                    DrawUtil.drawScaledAt(this.canvas, this.countOne, 240, 160, 240, 160, 3.0F - (this.countdownFrame - 40) * 0.1F, 3.0F - (this.countdownFrame - 40) * 0.1F);
                } else {
                    DrawUtil.drawScaledAt(this.canvas, this.countOne, 240, 160, 240, 160, 1.0F, 1.0F);
                }
            } else if (this.countdownFrame > 60 && this.countdownFrame <= 70) {
                if (this.countdownFrame <= 65) {
                    DrawUtil.drawScaledAt(this.canvas, this.countGo, 240, 160, 240, 160, 3.0F - (this.countdownFrame - 60) * 0.1F, 3.0F - (this.countdownFrame - 60) * 0.1F);
                } else {
                    DrawUtil.drawScaledAt(this.canvas, this.countGo, 240, 160, 240, 160, 1.0F, 1.0F);
                    // At frame 70 the level goes active and the countdown bitmaps are recycled.
                    // The active flag keeps this branch from drawing them again.
                    if (this.countdownFrame >= 70) {
                        this.active = true;
                        this.countdownFrame = 0;
                        // A first page of -1 in pageOrder means the level has no intro pages.
                        if (LevelData.pageOrder[levelIndex][0] != -1) {
                            this.bossIntro = true;
                        }
                        DrawUtil.recycle(this.countThree);
                        DrawUtil.recycle(this.countTwo);
                        DrawUtil.recycle(this.countOne);
                        DrawUtil.recycle(this.countGo);
                        DrawUtil.recycle(this.countdownBackground);
                        DrawUtil.recycle(this.countdownRays);
                        LevelEvents.begin(levelIndex);
                    }
                }
            }
        } else if (this.fadeOnTop) {
            this.fadeAnim.draw(this.canvas);
        }

        if (this.bossIntro) {
            DrawUtil.fillRect(this.canvas, 0, 0, 480, 320, -2013265920);
            // Page scale is 2.0 on the first frame, then 1.0. introZoom then moves past 2, so the
            // sound below plays only once.
            if (this.introZoom < 2) {
                this.introZoom++;
                DrawUtil.drawCenteredRotated(this.canvas, this.introFrame, 0, 3.0F - this.introZoom * 1.0F, 3.0F - this.introZoom * 1.0F);
                DrawUtil.drawCenteredRotated(this.canvas, this.introPages[LevelData.pageOrder[levelIndex][this.introPage]], 0, 3.0F - this.introZoom * 1.0F, 3.0F - this.introZoom * 1.0F);
            } else {
                DrawUtil.drawCenteredRotated(this.canvas, this.introFrame, 0, 1.0F, 1.0F);
                DrawUtil.drawCenteredRotated(this.canvas, this.introPages[LevelData.pageOrder[levelIndex][this.introPage]], 0, 1.0F, 1.0F);
            }
            if (this.introZoom == 2) {
                this.introZoom++;
                if (!this.muted) {
                    MenuManager.soundPlayer.playSound(57);
                }
            }
            if (this.introZoom >= 2) {
                this.introButton.draw(this.canvas);
            }
        }

        if (hideMenu) {
            DrawUtil.fillRect(this.canvas, 0, 0, 480, 320, -2013265920);
            DrawUtil.drawAligned(this.canvas, this.dialogPanel, 240, 170, 3);
            DrawUtil.drawAligned(this.canvas, this.dialogTitle, 240, 55, 3);
            switch (this.dialogChoice) {
                case 0:
                    DrawUtil.drawAligned(this.canvas, this.choiceFirstImage, 240, 170, 3);
                    if (this.dialogCursor.getAnimation() != 2 && this.dialogCursor.getAnimation() != 3) {
                        this.dialogCursor.setAnimation(2);
                    }
                    // The cursor sits 8 px right of the panel for choice 0 and 2 px left of it for
                    // choice 1. Animation pairs 2/3 and 0/1 are kept while they play, not
                    // restarted.
                    this.dialogCursor.setPosition(this.dialogPanel.getWidth() / 2 + 240 + 8, 170);
                    this.dialogCursor.draw(this.canvas);
                    break;
                case 1:
                    DrawUtil.drawAligned(this.canvas, this.choiceSecondImage, 240, 170, 3);
                    if (this.dialogCursor.getAnimation() != 0 && this.dialogCursor.getAnimation() != 1) {
                        this.dialogCursor.setAnimation(0);
                    }
                    this.dialogCursor.setPosition(240 - this.dialogPanel.getWidth() / 2 - 2, 170);
                    this.dialogCursor.draw(this.canvas);
                    break;
                default:
                    break;
            }
            this.dialogButton.draw(this.canvas);
        }

        // Zoom sequence: five frames zoom in, then 30 frames of shake and hold, then four frames
        // zoom out. Each step multiplies the canvas scale around the pivot, so the transform
        // builds up across frames. The restore at the end puts the canvas back to its state before
        // the zoom.
        if (this.zoomActive) {
            // zoom in, shake, then zoom back out
            if (this.zoomInStep < 5) {
                if (this.zoomInStep == 0) {
                    // The save happens only on the first zoom-in step, and the restore happens
                    // only after the fourth zoom-out step, so each zoom runs one save and one
                    // restore. Starting the zoom again without resetting zoomInStep and
                    // zoomOutStep skips both.
                    this.canvas.save();
                }
                this.zoomInStep++;
                // After five steps the scale is 1.1^5, about 1.61. The four 0.9 steps bring it to
                // about 1.06, and the restore then drops that leftover scale.
                this.canvas.scale(1.1F, 1.1F, this.zoomPivotX, this.zoomPivotY);
            } else if (this.zoomHold < 30) {
                // Only shakeCount 9, 10 and 11 shift the sky. 9 gives (252,160) through %3. 10
                // gives (246,154) through %2. 11 falls to %1 and gives (240,160). The %4 branch
                // would need 12, which this range excludes.
                if (this.shakeCount > 8 && this.shakeCount < 12) {
                    if (this.shakeCount % 4 == 0) {
                        DrawUtil.drawAligned(this.canvas, this.skyImage, 246, 166, 3);
                    } else if (this.shakeCount % 3 == 0) {
                        DrawUtil.drawAligned(this.canvas, this.skyImage, 252, 160, 3);
                    } else if (this.shakeCount % 2 == 0) {
                        DrawUtil.drawAligned(this.canvas, this.skyImage, 246, 154, 3);
                    } else if (this.shakeCount % 1 == 0) {
                        DrawUtil.drawAligned(this.canvas, this.skyImage, 240, 160, 3);
                    }
                } else {
                    DrawUtil.drawAligned(this.canvas, this.skyImage, 240, 160, 3);
                }
                // The cloud appears from shakeCount 2 on and the ground from shakeCount 7 on, so
                // the scene fills in over the first frames of the hold.
                if (this.shakeCount > 1) {
                    DrawUtil.drawAligned(this.canvas, this.cloudImage, 240, 150, 3);
                }
                if (this.shakeCount > 6) {
                    DrawUtil.drawAligned(this.canvas, this.groundImage, 240, 240, 3);
                }
                this.shakeCount++;
                this.zoomHold++;
            } else if (this.zoomOutStep < 4) {
                this.zoomOutStep++;
                this.canvas.scale(0.9F, 0.9F, this.zoomPivotX, this.zoomPivotY);
                if (this.zoomOutStep >= 4) {
                    // This restore pairs with the save made when zoomInStep was 0. It must stay on
                    // the same frame as the last 0.9 scale so later frames draw without the zoom.
                    this.canvas.restore();
                }
            } else if (!this.zoomFinished) {
                // This runs on every frame after the zoom-out ends until zoomFinished is set.
                onZoomFinished();
            }
        }

        if (this.blocked) {
            // The screen is dimmed only when the zoom is not running.
            if (!this.zoomActive) {
                DrawUtil.fillRect(this.canvas, 0, 0, 480, 320, -1879048192);
            }
            if (this.towers.size() != 0) {
                for (int i = 0; i < this.towers.size(); i++) {
                    if (((Tower) this.towers.get(i)).destroying) {
                        // A tower collapse runs as the destroy animation at screen centre, then
                        // the collapse animation on the tower. When both are done, blocked clears.
                        if (!((Tower) this.towers.get(i)).destroyAnim.isFinished()) {
                            if (((Tower) this.towers.get(i)).destroyAnim.getTick() == 1 && !this.muted) {
                                MenuManager.soundPlayer.playSound(3);
                            }
                            DrawUtil.drawCenteredRotated(this.canvas, this.rayImage, this.rayAngle * 2, 1.0F, 1.0F);
                            this.rayAngle++;
                            ((Tower) this.towers.get(i)).destroyAnim.drawAt(this.canvas, 240, 160);
                        } else if (!((Tower) this.towers.get(i)).collapseAnim.isFinished()) {
                            for (int j = 0; j < this.enemies.size(); j++) {
                                if (((UnitCard) this.enemies.get(j)).kind == 3 && ((UnitCard) this.enemies.get(j)).critChance == ((Tower) this.towers.get(i)).hp
                                        && ((UnitCard) this.enemies.get(j)).icon != null) {
                                    ((UnitCard) this.enemies.get(j)).icon.draw(this.canvas);
                                }
                            }
                            if (!((Tower) this.towers.get(i)).selected) {
                                ((Tower) this.towers.get(i)).selected = true;
                            }
                            ((Tower) this.towers.get(i)).collapseAnim.drawAt(this.canvas, ((Tower) this.towers.get(i)).damage, ((Tower) this.towers.get(i)).range + 10);
                            if (((Tower) this.towers.get(i)).collapseAnim.getTick() == 1 && !this.muted) {
                                MenuManager.soundPlayer.playSound(3);
                            }
                            // The wreck is added on collapse tick 11 only, so a single wreck is
                            // created. heal 10000 of weight 100000 fills its bar to 10%. cost
                            // holds the tower's cooldown value.
                            if (((Tower) this.towers.get(i)).collapseAnim.getTick() == 11) {
                                // leave a wreck in place of the tower
                                int towerKind = ((Tower) this.towers.get(i)).kind;
                                UnitCard wreck = new UnitCard(3, ((Tower) this.towers.get(i)).kind);
                                // Kinds 6, 8, 9 and 10 place the wreck 10 px lower than the
                                // others.
                                if (towerKind != 6 && towerKind != 8 && towerKind != 9 && towerKind != 10) {
                                    wreck.icon.setPosition(((Tower) this.towers.get(i)).damage, ((Tower) this.towers.get(i)).range + 15);
                                } else {
                                    wreck.icon.setPosition(((Tower) this.towers.get(i)).damage, ((Tower) this.towers.get(i)).range + 25);
                                }
                                wreck.critChance = ((Tower) this.towers.get(i)).hp;
                                wreck.moveSpeed = 0;
                                wreck.heal = 10000;
                                wreck.weight = 100000;
                                wreck.step = 0;
                                wreck.bounty = 0;
                                wreck.defense = 0;
                                wreck.cost = ((Tower) this.towers.get(i)).cooldown;
                                this.enemies.add(wreck);
                            }
                        } else {
                            ((Tower) this.towers.get(i)).destroying = false;
                            this.blocked = false;
                        }
                        if (levelIndex == 0 && tutorialStep == 12 && this.btnBuildLocked) {
                            DrawUtil.drawAligned(this.canvas, this.tipBubble, 270, this.tipOffset * 30 - 150, 20);
                            DrawUtil.drawAligned(this.canvas, this.tipTextStep11, 290, this.tipOffset * 30 - 87, 20);
                        }
                    }
                }
            }
        }

        if (this.tapTimer > 0) {
            this.tapTimer++;
            // The tap marker shows for about five frames after tapTimer is set to 1.
            if (this.tapTimer > 5) {
                this.tapTimer = 0;
            }
            DrawUtil.drawAligned(this.canvas, this.tapMarker, this.tapX, this.tapY, 3);
        }

        if (this.showUnlock) {
            this.unlockTimer++;
            this.unlockAnim.drawAt(this.canvas, 240, 190 - this.unlockTimer * 2);
            // The unlock animation rises 2 px per frame for 16 frames. Progress is saved only when
            // the level was not already unlocked.
            if (this.unlockTimer > 15) {
                if (!this.progress.levelUnlocked[levelIndex]) {
                    this.progress.levelUnlocked[levelIndex] = true;
                    MenuManager current = _Project.instance.screen.progress;
                    MenuManager.soundPlayer.save(_Project.instance.screen.progress);
                }
                this.showUnlock = false;
                this.unlockTimer = 0;
            }
        }

        if (this.cellMarkers.size() != 0) {
            for (int i = 0; i < this.cellMarkers.size(); i++) {
                if (this.markerWaitForBoss) {
                    if (!this.bossAnim.isVisible()) {
                        ((CellMarker) this.cellMarkers.get(i)).sprite.drawAt(this.canvas, ((CellMarker) this.cellMarkers.get(i)).column * 40 + 20, ((CellMarker) this.cellMarkers.get(i)).row * 40 + 20);
                    }
                } else if (this.markerVisible) {
                    ((CellMarker) this.cellMarkers.get(i)).sprite.drawAt(this.canvas, ((CellMarker) this.cellMarkers.get(i)).column * 40 + 20, ((CellMarker) this.cellMarkers.get(i)).row * 40 + 20);
                } else if (this.markerAlwaysVisible) {
                    ((CellMarker) this.cellMarkers.get(i)).sprite.drawAt(this.canvas, ((CellMarker) this.cellMarkers.get(i)).column * 40 + 20, ((CellMarker) this.cellMarkers.get(i)).row * 40 + 20);
                }
            }
        }

        if (levelIndex == 0 && this.active && this.tutorialVisible && !this.bossIntro && this.btnBuildLocked) {
            // the tip bubble slides in and out
            if (this.tipSlidingIn) {
                this.tipOffset++;
                if (this.tipOffset >= 5) {
                    this.tipSlidingIn = false;
                }
            } else if (this.tipSlidingOut) {
                this.tipOffset--;
                if (this.tipOffset <= 0) {
                    this.pointerIn = 0;
                    this.pointerOut = 0;
                    this.tipOffset = 0;
                    this.tipSlidingOut = false;
                    // On step 9 the tutorial stays visible after the bubble has slid out.
                    if (tutorialStep != 9) {
                        this.tutorialVisible = false;
                    }
                }
            }
            switch (tutorialStep) {
                case 0:
                    if (!this.tutorialAlt) {
                        this.tutorialPointer.drawAt(this.canvas, 180, 180);
                        // The hand bobs 10 px diagonally over 10 frames and returns over the next
                        // 10.
                        if (this.pointerIn < 10) {
                            this.pointerIn++;
                        } else {
                            this.pointerOut++;
                            if (this.pointerOut >= 10) {
                                this.pointerIn = 0;
                                this.pointerOut = 0;
                            }
                        }
                        DrawUtil.drawAligned(this.canvas, this.handImage, this.pointerIn + 170 - this.pointerOut, this.pointerIn + 170 - this.pointerOut, 20);
                    } else {
                        this.portrait.drawAt(this.canvas, 180, 180);
                        if (this.units.size() != 0) {
                            for (int i = 0; i < this.units.size(); i++) {
                                DrawUtil.drawAligned(this.canvas, this.coinIconFrames[((IntRect) this.units.get(i)).type], i * 50 + 130, 120, 20);
                            }
                        }
                        this.tutorialPointer.drawAt(this.canvas, 150, 140);
                        if (this.pointerIn < 10) {
                            this.pointerIn++;
                        } else {
                            this.pointerOut++;
                            if (this.pointerOut >= 10) {
                                this.pointerIn = 0;
                                this.pointerOut = 0;
                            }
                        }
                        DrawUtil.drawAligned(this.canvas, this.handImage, this.pointerIn + 150 - this.pointerOut, this.pointerIn + 140 - this.pointerOut, 20);
                    }
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 270, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep0, 290, this.tipOffset * 30 - 87, 20);
                    break;
                case 1:
                    if (this.tutorialCellSelected) {
                        for (int i = 0; i < this.towers.size(); i++) {
                            if (((Tower) this.towers.get(i)).cooldown == this.currentWave) {
                                DrawUtil.drawScaledAt(this.canvas, this.rangeRing, ((Tower) this.towers.get(i)).damage, ((Tower) this.towers.get(i)).range, ((Tower) this.towers.get(i)).damage, ((Tower) this.towers.get(i)).range, LevelData.ranges[((Tower) this.towers.get(i)).kind][((Tower) this.towers.get(i)).level] / 50.0F * this.effectStep / 5.0F, LevelData.ranges[((Tower) this.towers.get(i)).kind][((Tower) this.towers.get(i)).level] / 50.0F * this.effectStep / 5.0F);
                            }
                        }
                        for (int i = 0; i < this.tiles.size(); i++) {
                            if (((Unit) this.tiles.get(i)).id == this.currentWave) {
                                if (!this.effectDone) {
                                    if (this.effectStep < 5) {
                                        this.effectStep++;
                                    } else {
                                        this.effectDone = true;
                                    }
                                }
                                for (int j = 0; j < this.towers.size(); j++) {
                                    if (((Tower) this.towers.get(j)).cooldown == this.currentWave && ((Tower) this.towers.get(j)).level != 2) {
                                        if (gold >= LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1]) {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteBrownA, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteBrownB, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }
                                        if (this.effectStep == 5) {
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1], (((Unit) this.tiles.get(i)).speed * 40) + 40 + 13, (((Unit) this.tiles.get(i)).hp * 40) + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                            int sum = 0;
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) - 40 + 15, (((Unit) this.tiles.get(i)).hp * 40) + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    }
                                }
                            }
                        }
                        this.tutorialPointer.drawAt(this.canvas, 220, 180);
                        if (this.pointerIn < 10) {
                            this.pointerIn++;
                        } else {
                            this.pointerOut++;
                            if (this.pointerOut >= 10) {
                                this.pointerIn = 0;
                                this.pointerOut = 0;
                            }
                        }
                        DrawUtil.drawAligned(this.canvas, this.handImage, this.pointerIn + 220 - this.pointerOut, this.pointerIn + 180 - this.pointerOut, 20);
                    } else {
                        this.tutorialPointer.drawAt(this.canvas, 180, 180);
                        if (this.pointerIn < 10) {
                            this.pointerIn++;
                        } else {
                            this.pointerOut++;
                            if (this.pointerOut >= 10) {
                                this.pointerIn = 0;
                                this.pointerOut = 0;
                            }
                        }
                        DrawUtil.drawAligned(this.canvas, this.handImage, this.pointerIn + 180 - this.pointerOut, this.pointerIn + 180 - this.pointerOut, 20);
                    }
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 270, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep1, 290, this.tipOffset * 30 - 87, 20);
                    break;
                case 2:
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 270, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep2, 290, this.tipOffset * 30 - 87, 20);
                    break;
                case 3: {
                    for (int i = 0; i < this.effects.size(); i++) {
                        ((AnimFrame) this.effects.get(i)).image.draw(this.canvas);
                    }
                    int index = 0;
                    int lastX = 0;
                    while (index < this.effects.size()) {
                        ((AnimFrame) this.effects.get(index)).endTick++;
                        if (((AnimFrame) this.effects.get(index)).endTick <= 3) {
                            ((AnimFrame) this.effects.get(index)).image.move(5.0, -10.0);
                        } else if (((AnimFrame) this.effects.get(index)).endTick <= 6) {
                            ((AnimFrame) this.effects.get(index)).image.move(5.0, 10.0);
                        }
                        this.tutorialPointer.drawAt(this.canvas, ((AnimFrame) this.effects.get(index)).image.getX(), ((AnimFrame) this.effects.get(index)).image.getY() - ((AnimFrame) this.effects.get(index)).image.getHeight() / 2);
                        int imageX = ((AnimFrame) this.effects.get(index)).image.getX();
                        if (this.pointerIn < 10) {
                            this.pointerIn++;
                        } else {
                            this.pointerOut++;
                            if (this.pointerOut >= 10) {
                                this.pointerIn = 0;
                                this.pointerOut = 0;
                            }
                        }
                        DrawUtil.drawAligned(this.canvas, this.handImage, ((AnimFrame) this.effects.get(index)).image.getX() + this.pointerIn - this.pointerOut,
                                ((AnimFrame) this.effects.get(index)).image.getY() - ((AnimFrame) this.effects.get(index)).image.getHeight() / 2 + this.pointerIn - this.pointerOut, 20);
                        index++;
                        lastX = imageX;
                    }
                    // When the last item ends up right of x 240, the bubble moves to the left side
                    // so it does not cover the item.
                    if (lastX <= 240) {
                        DrawUtil.drawAligned(this.canvas, this.tipBubble, 270, this.tipOffset * 30 - 150, 20);
                        DrawUtil.drawAligned(this.canvas, this.tipTextStep3, 290, this.tipOffset * 30 - 87, 20);
                        break;
                    }
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 60, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep3, 80, this.tipOffset * 30 - 87, 20);
                    break;
                }
                case 4:
                    drawTutorialTarget();
                    this.tutorialPointer.drawAt(this.canvas, 200, 300);
                    if (this.pointerIn < 10) {
                        this.pointerIn++;
                    } else {
                        this.pointerOut++;
                        if (this.pointerOut >= 10) {
                            this.pointerIn = 0;
                            this.pointerOut = 0;
                        }
                    }
                    DrawUtil.drawAligned(this.canvas, this.handImage, this.pointerIn + 200 - this.pointerOut, this.pointerIn + 300 - this.pointerOut, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 270, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep4, 290, this.tipOffset * 30 - 87, 20);
                    break;
                case 5:
                    this.tutorialPointer.drawAt(this.canvas, 260, 180);
                    if (this.pointerIn < 10) {
                        this.pointerIn++;
                    } else {
                        this.pointerOut++;
                        if (this.pointerOut >= 10) {
                            this.pointerIn = 0;
                            this.pointerOut = 0;
                        }
                    }
                    DrawUtil.drawAligned(this.canvas, this.handImage, this.pointerIn + 255 - this.pointerOut, this.pointerIn + 185 - this.pointerOut, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 0, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep5, 20, this.tipOffset * 30 - 87, 20);
                    break;
                case 6:
                    this.tutorialPointer.drawAt(this.canvas, 357, 171);
                    if (this.pointerIn < 10) {
                        this.pointerIn++;
                    } else {
                        this.pointerOut++;
                        if (this.pointerOut >= 10) {
                            this.pointerIn = 0;
                            this.pointerOut = 0;
                        }
                    }
                    DrawUtil.drawAligned(this.canvas, this.handImage, this.pointerIn + 357 - this.pointerOut, this.pointerIn + 171 - this.pointerOut, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 0, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep6, 20, this.tipOffset * 30 - 87, 20);
                    break;
                case 7:
                    this.tutorialPointer.drawAt(this.canvas, 105, 300);
                    if (this.pointerIn < 10) {
                        this.pointerIn++;
                    } else {
                        this.pointerOut++;
                        if (this.pointerOut >= 10) {
                            this.pointerIn = 0;
                            this.pointerOut = 0;
                        }
                    }
                    DrawUtil.drawAligned(this.canvas, this.handImage, this.hpX + this.pointerIn - this.pointerOut, this.hpY - 30 + this.pointerIn - this.pointerOut, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 30, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep7, 50, this.tipOffset * 30 - 87, 20);
                    break;
                case 8:
                    this.tutorialPointer.drawAt(this.canvas, this.lowerButton.getWidth() / 2 + 100, this.lowerButton.getHeight() / 2 + 215);
                    if (this.pointerIn < 10) {
                        this.pointerIn++;
                    } else {
                        this.pointerOut++;
                        if (this.pointerOut >= 10) {
                            this.pointerIn = 0;
                            this.pointerOut = 0;
                        }
                    }
                    DrawUtil.drawAligned(this.canvas, this.handImage, this.lowerButton.getWidth() / 2 + 100 + this.pointerIn - this.pointerOut, this.lowerButton.getHeight() / 2 + 215 + this.pointerIn - this.pointerOut, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 270, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep8, 290, this.tipOffset * 30 - 87, 20);
                    break;
                case 9:
                    this.tutorialPointer.drawAt(this.canvas, this.centerButton.getWidth() / 2 + 235, this.centerButton.getHeight() / 2 + 155);
                    if (this.pointerIn < 10) {
                        this.pointerIn++;
                    } else {
                        this.pointerOut++;
                        if (this.pointerOut >= 10) {
                            this.pointerIn = 0;
                            this.pointerOut = 0;
                        }
                    }
                    DrawUtil.drawAligned(this.canvas, this.handImage, this.centerButton.getWidth() / 2 + 235 + this.pointerIn - this.pointerOut, this.centerButton.getHeight() / 2 + 155 + this.pointerIn - this.pointerOut, 20);
                    break;
                case 10:
                    this.tutorialPointer.drawAt(this.canvas, this.cornerButton.getWidth() / 2 + 424, this.cornerButton.getHeight() / 2 + 20);
                    if (this.pointerIn < 10) {
                        this.pointerIn++;
                    } else {
                        this.pointerOut++;
                        if (this.pointerOut >= 10) {
                            this.pointerIn = 0;
                            this.pointerOut = 0;
                        }
                    }
                    DrawUtil.drawAligned(this.canvas, this.handImage, this.cornerButton.getWidth() / 2 + 424 + this.pointerIn - this.pointerOut, this.cornerButton.getHeight() / 2 + 20 + this.pointerIn - this.pointerOut, 20);
                    break;
                case 11:
                    this.tutorialPointer.drawAt(this.canvas, 110, 300);
                    if (this.pointerIn < 10) {
                        this.pointerIn++;
                    } else {
                        this.pointerOut++;
                        if (this.pointerOut >= 10) {
                            this.pointerIn = 0;
                            this.pointerOut = 0;
                        }
                    }
                    DrawUtil.drawAligned(this.canvas, this.handImage, this.pointerIn + 110 - this.pointerOut, this.pointerIn + 300 - this.pointerOut, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 270, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep11, 290, this.tipOffset * 30 - 87, 20);
                    break;
                case 12:
                    if (!this.stepDone) {
                        this.tutorialPointer.drawAt(this.canvas, 260, 180);
                        this.portrait.drawAt(this.canvas, 260, 180);
                        if (this.pointerIn < 10) {
                            this.pointerIn++;
                        } else {
                            this.pointerOut++;
                            if (this.pointerOut >= 10) {
                                this.pointerIn = 0;
                                this.pointerOut = 0;
                            }
                        }
                        DrawUtil.drawAligned(this.canvas, this.handImage, this.pointerIn + 255 - this.pointerOut, this.pointerIn + 185 - this.pointerOut, 20);
                    } else if (this.bossAnim.isFinished()) {
                        // On step 12, once the step is done, the bubble slides out only after the
                        // boss animation finishes.
                        this.tipSlidingOut = true;
                    }
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 0, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep11, 20, this.tipOffset * 30 - 87, 20);
                    break;
                default:
                    break;
            }
        }

        if (this.cellMarkers.size() != 0) {
            for (int i = 0; i < this.cellMarkers.size(); i++) {
                if (this.markerWaitForBoss) {
                    if (!this.bossAnim.isVisible() && this.flashActive) {
                        DrawUtil.drawAligned(this.canvas, this.flashOverlayA, 240, 160, 3);
                    }
                } else if (this.markerVisible) {
                    if (this.flashActive) {
                        DrawUtil.drawAligned(this.canvas, this.flashOverlayA, 240, 160, 3);
                    }
                } else if (this.markerAlwaysVisible && this.flashActive) {
                    DrawUtil.drawAligned(this.canvas, this.flashOverlayA, 240, 160, 3);
                }
            }
        }

        // The flash lasts 31 frames. Its end also clears every flash slot below on that frame.
        if (this.flashActive) {
            this.flashCounter++;
            if (this.flashCounter > 30) {
                this.flashActive = false;
                this.flashCounter = 0;
                this.flashX = 0;
                this.flashY = 0;
            }
        }

        if (this.flashSlotA) {
            if (this.flashActive) {
                DrawUtil.drawAligned(this.canvas, this.flashOverlayB, 240, 160, 3);
            } else {
                this.flashSlotA = false;
            }
        }
        if (this.flashSlotB) {
            if (this.flashActive) {
                DrawUtil.drawAligned(this.canvas, this.flashOverlayC, 240, 160, 3);
            } else {
                this.flashSlotB = false;
            }
        }
        if (this.flashSlotC) {
            if (this.flashActive) {
                DrawUtil.drawAligned(this.canvas, this.flashOverlayD, 240, 160, 3);
            } else {
                this.flashSlotC = false;
            }
        }
        if (this.flashSlotD) {
            if (this.flashActive) {
                DrawUtil.drawAligned(this.canvas, this.flashOverlayE, 240, 160, 3);
            } else {
                this.flashSlotD = false;
            }
        }
        if (this.flashSlotE) {
            if (this.flashActive) {
                DrawUtil.drawAligned(this.canvas, this.flashOverlayF, 240, 160, 3);
            } else {
                this.flashSlotE = false;
            }
        }
        if (this.flashSlotF) {
            if (this.flashActive) {
                DrawUtil.drawAligned(this.canvas, this.flashOverlayG, 240, 160, 3);
            } else {
                this.flashSlotF = false;
            }
        }
        if (this.flashSlotG) {
            if (this.flashActive) {
                DrawUtil.drawAligned(this.canvas, this.flashOverlayH, 240, 160, 3);
            } else {
                this.flashSlotG = false;
            }
        }

        if (this.showOverlayScreen) {
            DrawUtil.drawAligned(this.canvas, this.overlayImage, 0, 0, 20);
            this.overlayButton.draw(this.canvas);
        }
    }

}
