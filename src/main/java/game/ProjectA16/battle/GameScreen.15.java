package game.ProjectA16.battle;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import com.engine.sprite.anim.SpritePlayer;
import java.util.ArrayList;

/**
 * Handles the battle screen's touch input. Coordinates are scaled into game space, where the shown
 * hit boxes span a screen 480 wide and 320 high. A press only lights buttons up. The matching
 * release runs the action and then puts the pressed frame back.
 */
public final class GameScreen {
    public static int tutorialStep;
    public static int spawnX;
    public static int spawnY;
    public static int gold;
    public static int lives;
    public static int currentCount;
    public static int levelIndex;
    public static SpritePlayer hero;
    private static boolean hideMenu;
    public int dialogTick;
    public SpritePlayer closeButton;
    public int frameIndex;
    public boolean active;
    public Bitmap background2;
    public Bitmap background3;
    public Bitmap imgBanner;
    public Bitmap btnImage;
    public Bitmap boardImage;
    public Bitmap panelImage;
    public Bitmap iconImage;
    public boolean bonusLocked;
    public boolean btnWaveLocked;
    public boolean btnBuildLocked;
    public boolean flagA;
    public boolean tutorialStarted;
    public boolean tutorialFinished;
    public boolean paused;
    public Bitmap coverImage;
    public SpritePlayer btnLeft;
    public SpritePlayer btnRight;
    public SpritePlayer btnLeftAlt;
    public SpritePlayer btnRightAlt;
    public SpritePlayer btnSwitch;
    public boolean showOverlay;
    public boolean levelWon;
    public boolean roundOver;
    public SpritePlayer btnToggleC;
    public SpritePlayer btnToggleA;
    public SpritePlayer btnToggleB;
    public boolean dialogOpen;
    public boolean pauseOn;
    public boolean musicPending;
    public boolean stageActive;
    public SpritePlayer btnStepA;
    public SpritePlayer btnStepB;
    public SpritePlayer btnStepC;
    public boolean modeA;
    public boolean showWave;
    public boolean frozen;
    public boolean canAct;
    public boolean ready;
    public int touchDownX;
    public int touchDownY;
    public int touchX;
    public int touchY;
    public int currentWave;
    public boolean canAttack;
    public boolean canMove;
    public SpritePlayer btnSlotA;
    public SpritePlayer btnSlotB;
    public SpritePlayer btnSlotC;
    public int effectStep;
    public boolean effectDone;
    public boolean cancelled;
    public int enemySerial;
    public SpritePlayer btnSlot1;
    public SpritePlayer btnSlot2;
    public SpritePlayer btnSlot3;
    public boolean finished;
    public int maxedCount;
    public SpritePlayer btnMenuA;
    public SpritePlayer btnMenuB;
    public SpritePlayer btnMenuC;
    public int flashCounter;
    public boolean flashActive;
    public boolean flashSlotC;
    public boolean flashSlotE;
    public boolean flashSlotF;
    public boolean flashSlotG;
    public boolean flashSlotD;
    public boolean flashSlotA;
    public SpritePlayer heatBar;
    public boolean needsRefresh;
    public boolean lost;
    public boolean introAnimActive;
    public SpritePlayer defeatAnim;
    public SpritePlayer coinEffect;
    public int lastCell;
    public boolean endScreenShown;
    private int gestureState;
    private MenuManager progress;
    private boolean bossIntro;
    private boolean inputLock;
    private boolean tutorialMode;
    private boolean altLayout;
    private boolean tutorialB;
    private boolean tutorialHints;
    private boolean noBonus;
    private boolean blocked;
    private boolean arrowShown;
    private boolean needsRedraw;
    private int tutorialTimer;
    public SpritePlayer btnMenuD;
    public boolean hasSound;
    public boolean muted;
    public boolean dragging;
    public boolean inputPending;
    public boolean hasBonus;
    public Bitmap backgroundImage;
    private int prevTouchX;
    private int prevTouchY;
    public Bitmap[] frames;
    public Bitmap[] frames2;
    public Bitmap menuImage;
    public Bitmap numberImage;
    public Bitmap overlayImage;
    public Bitmap pauseImage;
    public SpritePlayer renderer;
    public SpritePlayer btnNext;
    public int score;
    public int cellCount;
    public Bitmap victoryImage;
    public Bitmap[] effectFrames;
    public int dialogIndex;
    public ArrayList enemies = new ArrayList<>();
    public ArrayList towers = new ArrayList<>();
    public ArrayList tiles = new ArrayList<>();
    public ArrayList moveRange = new ArrayList<>();
    public ArrayList effects = new ArrayList<>();

    /**
     * Every action waits for ACTION_UP, so a press that slides off a button before release does
     * nothing. Each release ends by setting gestureState to 1. Until gestureState is 0 again, the
     * gated press and release handling below is skipped.
     */
    final public void handleTouch2(MotionEvent e) {

        if (e.getAction() == MotionEvent.ACTION_DOWN) {

            // touch position in game coordinates
            touchX = (int)(e.getX() / _Project.instance.gameView.ratioX);
            touchY = (int)(e.getY() / _Project.instance.gameView.ratioY);

            // Presses are ignored while input is pending, during a drag, while a purchase prompt
            // is up, or when the screen is not active.
            if (!inputPending && !dragging && !hasBonus && gestureState == 0 && active) {

                // While the boss or story dialog is showing, only its close button reacts (see the
                // else branch below).
                if (!bossIntro) {

                    if (!inputLock && !blocked && !stageActive) {

                        // The won, lost and round-over overlays take over the screen, so the item
                        // bar and pause menu are skipped while any of them is set.
                        if (!showOverlay && !levelWon && !roundOver) {

                            if (!pauseOn) {

                                // item slots--hilight the pressed one
                                if (touchX > 90 && touchX < 125 && touchY > 280 && touchY < 320 && progress.musicOn && !paused) {
                                    btnSlot1.setAnimation(1);
                                }
                                if (touchX > 135 && touchX < 170 && touchY > 280 && touchY < 320 && progress.musicOn && !paused) {
                                    btnSlot2.setAnimation(3);
                                }
                                if (touchX > 180 && touchX < 215 && touchY > 280 && touchY < 320 && progress.musicOn && !paused) {
                                    btnSlot3.setAnimation(5);
                                }
                                if (touchX > 225 && touchX < 260 && touchY > 280 && touchY < 320 && progress.musicOn && !paused) {
                                    btnSlotA.setAnimation(7);
                                }
                                if (touchX > 270 && touchX < 305 && touchY > 280 && touchY < 320 && progress.musicOn && !paused) {
                                    btnSlotB.setAnimation(9);
                                }
                                if (touchX > 315 && touchX < 350 && touchY > 280 && touchY < 320 && progress.musicOn && !paused) {
                                    btnSlotC.setAnimation(11);
                                }
                            }
                            else if (!hideMenu) {

                                // menu button 1--hilight it
                                if (touchX > 175 && touchX < 305 && touchY > 100 && touchY < 140 && btnMenuA.getAnimation() == 0) {
                                    btnMenuA.setAnimation(1);
                                }

                                // menu button 2--hilight it
                                if (touchX > 175 && touchX < 305 && touchY > 145 && touchY < 185 && btnMenuB.getAnimation() == 2) {
                                    btnMenuB.setAnimation(3);
                                }

                                // menu button 3--hilight it
                                if (touchX > 175 && touchX < 305 && touchY > 190 && touchY < 230 && btnMenuC.getAnimation() == 4) {
                                    btnMenuC.setAnimation(5);
                                }

                                // The sound, background and vibration buttons do their own hit
                                // testing inside these calls.
                                toggleSound();
                                changeBackground();
                                toggleVibration();
                            }
                            else {
                                handleTouch();
                            }
                        }
                        else {

                            // btnSwitch's finish state picks which of the two overlay buttons can
                            // be lit: left once it has finished, right while it is still playing.
                            if (showOverlay) {
                                if (btnSwitch.isFinished()) {
                                    if (touchX > 98 && touchX < 222 && touchY > 240 && touchY < 270) {
                                        btnLeft.setAnimation(1);
                                    }
                                }
                                else {
                                    if (touchX > 268 && touchX < 392 && touchY > 240 && touchY < 270) {
                                        btnRight.setAnimation(3);
                                    }
                                }
                            }

                            // With levelWon the left button is live. In every other case the right
                            // one is, and that includes roundOver.
                            if (levelWon) {
                                if (touchX > 98 && touchX < 222 && touchY > 240 && touchY < 270) {
                                    btnLeftAlt.setAnimation(1);
                                }
                            }
                            else {
                                if (touchX > 268 && touchX < 392 && touchY > 240 && touchY < 270) {
                                    btnRightAlt.setAnimation(3);
                                }
                            }
                        }
                    }
                }
                else if (touchX > 240-closeButton.getWidth()/2 && touchX < closeButton.getWidth()/2+240 && touchY > closeButton.getY()-closeButton.getHeight() && touchY < closeButton.getY()) {
                    // hilight the "continue" button of the dialog
                    closeButton.setAnimation(1);
                }
            }
        }

        if (e.getAction() == MotionEvent.ACTION_UP) {

            // point of release
            touchDownX = (int)(e.getX() / _Project.instance.gameView.ratioX);
            touchDownY = (int)(e.getY() / _Project.instance.gameView.ratioY);

            // end screen--"back to menu" button
            if (endScreenShown && touchDownX > btnNext.getX() - btnNext.getWidth()/2 && touchDownX < btnNext.getX() + btnNext.getWidth()/2 && touchDownY > btnNext.getY() - btnNext.getHeight() && touchDownY < btnNext.getY()) {
                _Project.purchaseIndex = 1;
                _Project.instance.purchaseItem();
            }

            // The end screen blocks every other release action.
            if (gestureState == 0 && !endScreenShown) {

                if (!inputPending && !dragging && !hasBonus) {

                    if (active) {

                        if (!bossIntro) {

                            if (!inputLock) {

                                if (!stageActive) {

                                    if (!showOverlay && !levelWon && !roundOver) {

                                        if (!pauseOn) {

                                            // The item bar and the toggle buttons only work when
                                            // no tile pick, removal or tool mode is running.
                                            // Otherwise the release goes to that mode's handler
                                            // further down.
                                            if (!modeA && !frozen && !canAct) {

                                                // Effect sprites stand above their anchor point. The
                                                // hit box runs 20 units either side and 40 above.
                                                // The first sprite hit takes the tap.
                                                for (int a = 0; a < effects.size(); a++) {

                                                    if (touchDownX > ((AnimFrame) effects.get(a)).sprite.getX() - 20 && touchDownX < ((AnimFrame) effects.get(a)).sprite.getX() + 20 && touchDownY > ((AnimFrame) effects.get(a)).sprite.getY() - 40 && touchDownY < ((AnimFrame) effects.get(a)).sprite.getY()) {
                                                        ((AnimFrame) effects.get(a)).looping = true;
                                                        ((AnimFrame) effects.get(a)).endTick = 0;

                                                        if (!muted) {
                                                            MenuManager.soundPlayer.playSound(9);
                                                        }

                                                        // consume the release
                                                        touchDownX = -1;
                                                        touchDownY = -1;

                                                        break;
                                                    }
                                                }
                                                // toggleSelection does its own hit testing and uses
                                                // the release point that may have just been cleared
                                                // to -1.
                                                toggleSelection();

                                                // Middle slot, x 181 to 214. With no uses left it
                                                // opens purchase 6. Otherwise it calls checkWaveEnd.
                                                if (touchDownX > 180 && touchDownX < 215 && touchDownY > 280 && touchDownY < 320 && !btnWaveLocked && !paused) {
                                                    if (!muted) {
                                                        MenuManager.soundPlayer.playSound(2);
                                                    }

                                                    // none left--offer a purchase
                                                    if (progress.pressCount <= 0) {
                                                        if (progress.musicOn && !paused) {
                                                            hasBonus = true;
                                                            _Project.purchaseIndex = 6;
                                                            _Project.instance.purchaseItem();
                                                        }
                                                    }
                                                    else {
                                                        checkWaveEnd();
                                                    }
                                                }

                                                // Slot at x 271 to 304. With uses left it collects
                                                // every tile that has a matching tower below the top
                                                // level into moveRange and enters the frozen mode.
                                                // With no uses left it opens purchase 8.
                                                if (touchDownX > 270 && touchDownX < 305 && touchDownY > 280 && touchDownY < 320 && !btnBuildLocked && !paused ) {
                                                    if (!muted) {
                                                        MenuManager.soundPlayer.playSound(2);
                                                    }

                                                    if (progress.lastKey <= 0) {
                                                        if (progress.musicOn && !paused) {
                                                            hasBonus = true;
                                                            _Project.purchaseIndex = 8;
                                                            _Project.instance.purchaseItem();
                                                        }
                                                    }
                                                    else {

                                                        if (towers.size() != 0) {

                                                            for (int a = 0; a < tiles.size(); a++) {
                                                                for (int b = 0; b < towers.size(); b++) {

                                                                    // prepare tower upgrade
                                                                    if (((Tower) towers.get(b)).cooldown == ((Unit) tiles.get(a)).typeId && ((Tower) towers.get(b)).cost != 2) {
                                                                        // The tile's hp and speed go in as grid row and
                                                                        // column, followed by the tower's hp.
                                                                        moveRange.add(new Enemy(((Unit) tiles.get(a)).typeId, ((Unit) tiles.get(a)).hp, ((Unit) tiles.get(a)).speed, ((Tower) towers.get(b)).hp));
                                                                        frozen = true;
                                                                        flashActive = true;
                                                                        // maxedCount is zeroed each time an upgradable tower
                                                                        // is found. It only ends up equal to the tower count
                                                                        // when the towers met after the last reset are all
                                                                        // maxed.
                                                                        maxedCount = 0;
                                                                    }
                                                                    else

                                                                        // already at the top level
                                                                        if (((Tower) towers.get(b)).cooldown == ((Unit) tiles.get(a)).typeId && ((Tower) towers.get(b)).cost == 2) {
                                                                            maxedCount++;
                                                                        }
                                                                }
                                                            }

                                                            // When every tower is already at the top level
                                                            // nothing can be upgraded, so flag E is flashed and
                                                            // the mode is not entered.
                                                            if (maxedCount == towers.size()) {
                                                                flashSlotE = true;
                                                                flashActive = true;
                                                            }
                                                        }
                                                    }
                                                }

                                                // First slot, x 91 to 124. It needs helpShown
                                                // (purchase 2 otherwise) and keyRepeat above 0
                                                // (purchase 4 otherwise). It targets unselected
                                                // towers that are already at cost 2.
                                                if (touchDownX > 90 && touchDownX < 125 && touchDownY > 280 && touchDownY < 320 && !bonusLocked && !paused) {
                                                    if (!muted) {
                                                        MenuManager.soundPlayer.playSound(2);
                                                    }

                                                    if (progress.helpShown) {
                                                        if (progress.keyRepeat > 0) {
                                                            for (int a = 0; a < tiles.size(); a++) {

                                                                if (towers.size() != 0) {

                                                                    for (int b = 0; b < towers.size(); b++) {

                                                                        if (!((Tower) towers.get(b)).selected && ((Tower) towers.get(b)).cooldown == ((Unit) tiles.get(a)).typeId && ((Tower) towers.get(b)).cost == 2) {
                                                                            // flashCounter is zeroed for each candidate, so the
                                                                            // count of selected towers further down starts
                                                                            // fresh.
                                                                            flashCounter = 0;
                                                                            moveRange.add(new Enemy(((Unit) tiles.get(a)).typeId, ((Unit) tiles.get(a)).hp, ((Unit) tiles.get(a)).speed, ((Tower) towers.get(b)).hp));
                                                                            canAct = true;
                                                                            flashActive = true;
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            // no tower could take it
                                                            if (!canAct) {

                                                                for (int a1 = 0; a1 < towers.size(); a1++) {
                                                                    if (((Tower) towers.get(a1)).selected) {
                                                                        flashCounter++;
                                                                    }
                                                                }

                                                                // This also holds when there are no towers, since 0
                                                                // equals 0. That case flashes G.
                                                                if (flashCounter == towers.size()) {
                                                                    flashSlotG = true;
                                                                    flashActive = true;
                                                                }
                                                                else {
                                                                    flashSlotF = true;
                                                                    flashActive = true;
                                                                }
                                                            }
                                                        }
                                                        else {
                                                            if (progress.musicOn && !paused) {
                                                                hasBonus = true;
                                                                _Project.purchaseIndex = 4;
                                                                _Project.instance.purchaseItem();
                                                            }
                                                        }
                                                    }
                                                    else {
                                                        if (progress.musicOn && !paused) {
                                                            hasBonus = true;
                                                            _Project.purchaseIndex = 2;
                                                            _Project.instance.purchaseItem();
                                                        }
                                                    }
                                                }

                                                // Slot at x 226 to 259. It is also blocked while the
                                                // coin effect is still visible, so a second tap
                                                // cannot start it again.
                                                if (touchDownX > 225 && touchDownX < 260 && touchDownY > 280 && touchDownY < 320 && !btnBuildLocked && !paused && !coinEffect.isVisible()) {
                                                    if (!muted) {
                                                        MenuManager.soundPlayer.playSound(2);
                                                    }

                                                    // purchase is required
                                                    if (progress.pressTotal <= 0) {
                                                        if (progress.musicOn && !paused) {
                                                            hasBonus = true;
                                                            _Project.purchaseIndex = 7;
                                                            _Project.instance.purchaseItem();
                                                        }
                                                    }
                                                    else {
                                                        // Gold is capped. At 9999 or more the use is
                                                        // refused, flag A flashes and no charge is spent.
                                                        if (gold < 9999) {
                                                            // The charge is spent before the coin effect shows.
                                                            // The effect itself is left to whatever plays
                                                            // coinEffect.
                                                            progress.pressTotal--;
                                                            DebugLog.logMessage("tools_tjjb");
                                                            coinEffect.setVisible(true);
                                                        }
                                                        else {
                                                            flashSlotA = true;
                                                            flashActive = true;
                                                        }
                                                    }
                                                }

                                                // Slot at x 136 to 169. It is refused while the
                                                // intro animation runs, while a refresh is pending,
                                                // or after the level is lost.
                                                if (!introAnimActive && !needsRefresh && !lost && touchDownX > 135 && touchDownX < 170 && touchDownY > 280 && touchDownY < 320  && !btnBuildLocked && !paused) {
                                                    if (!muted) {
                                                        MenuManager.soundPlayer.playSound(2);
                                                    }

                                                    // purchase is required
                                                    if (progress.keyDelay <= 0) {
                                                        if (progress.musicOn && !paused) {
                                                            hasBonus = true;
                                                            _Project.purchaseIndex = 5;
                                                            _Project.instance.purchaseItem();
                                                        }
                                                    }
                                                    else {
                                                        if (progress.musicOn && !paused) {
                                                            // In game mode 0 this item only flashes flag C.
                                                            // Charges are spent only in the other modes.
                                                            if (Config.gameMode != 0) {

                                                                progress.keyDelay--;
                                                                DebugLog.logMessage("tools_zhjl");

                                                                // find the last cell of the level's path
                                                                for (int a = 0; a < tiles.size(); a++) {
                                                                    if (((Unit) tiles.get(a)).typeId == Config.pathCells[levelIndex][Config.pathCells[levelIndex].length - 1]) {

                                                                        // Grid cells are 40 units. speed is the column and
                                                                        // hp is the row. For example, column 3 and row 2
                                                                        // place the hero at (140, 100), and defeatAnim 20
                                                                        // lower at (140, 120).
                                                                        defeatAnim.setPosition(((Unit) tiles.get(a)).speed * 40 + 20, ((Unit) tiles.get(a)).hp * 40 + 40);
                                                                        hero.setPosition(((Unit) tiles.get(a)).speed * 40 + 20, ((Unit) tiles.get(a)).hp * 40 + 20);
                                                                        hero.setAnimation(0);
                                                                        lastCell = Config.pathCells[levelIndex].length - 1;

                                                                        // The unit starts at the path's last index, so
                                                                        // card.cost equals the index of the path's final
                                                                        // cell.
                                                                        UnitCard card = new UnitCard(4, 0);
                                                                        card.icon.setPosition(((Unit) tiles.get(a)).speed * 40 + 20, ((Unit) tiles.get(a)).hp * 40 + 20);
                                                                        card.critChance = enemySerial;
                                                                        card.dodge = 0;
                                                                        // weight starts at the same 10000 as heal.
                                                                        card.heal = 10000;
                                                                        card.weight = card.heal;
                                                                        card.critDamage = 15;
                                                                        card.armor = 0;
                                                                        card.magic = 0;
                                                                        card.cost = lastCell;
                                                                        enemies.add(card);
                                                                    }
                                                                }

                                                                if (!muted) {
                                                                    MenuManager.soundPlayer.playSound(4);
                                                                }

                                                                // needsRefresh blocks this slot until it is cleared
                                                                // elsewhere, so there is one active use at a time.
                                                                needsRefresh = true;
                                                                canMove = false;
                                                                canAttack = false;
                                                            }
                                                            else {
                                                                flashSlotC = true;
                                                                flashActive = true;
                                                            }
                                                        }
                                                    }
                                                }

                                                // Last slot, x 316 to 349. It restores one life, up
                                                // to a cap of 10. At the cap flag D flashes and no
                                                // charge is spent.
                                                if (touchDownX > 315 && touchDownX < 350 && touchDownY > 280 && touchDownY < 320 && !btnBuildLocked && !paused) {
                                                    if (!muted) {
                                                        MenuManager.soundPlayer.playSound(2);
                                                    }

                                                    // purchase is required
                                                    if (progress.menuIndex <= 0) {
                                                        if (progress.musicOn && !paused) {
                                                            hasBonus = true;
                                                            _Project.purchaseIndex = 9;
                                                            _Project.instance.purchaseItem();
                                                        }
                                                    }
                                                    else {
                                                        if (lives < 10) {
                                                            lives++;
                                                            progress.menuIndex--;
                                                            DebugLog.logMessage("tools_hfsm");
                                                            heatBar.reset();

                                                            // castle wall display follows the lives left
                                                            if (lives >= 5 && lives <= 9) {
                                                                for (int a = 0; a < enemies.size(); a++) {
                                                                    if (((UnitCard) enemies.get(a)).kind == 1) {
                                                                        ((UnitCard) enemies.get(a)).icon.setAnimation(1);
                                                                    }
                                                                }
                                                            }
                                                            else

                                                                if (lives < 5 && lives > 0) {
                                                                    for (int a = 0; a < enemies.size(); a++) {
                                                                        if (((UnitCard) enemies.get(a)).kind == 1) {
                                                                            ((UnitCard) enemies.get(a)).icon.setAnimation(2);
                                                                        }
                                                                    }
                                                                }
                                                                else

                                                                    if (lives == 0) {
                                                                        for (int a = 0; a < enemies.size(); a++) {
                                                                            if (((UnitCard) enemies.get(a)).kind == 1) {
                                                                                ((UnitCard) enemies.get(a)).icon.setAnimation(3);
                                                                            }
                                                                        }
                                                                    }
                                                                    else {
                                                                        for (int a = 0; a < enemies.size(); a++) {
                                                                            if (((UnitCard) enemies.get(a)).kind == 1) {
                                                                                ((UnitCard) enemies.get(a)).icon.setAnimation(0);
                                                                            }
                                                                        }
                                                                    }

                                                            // showWave and clearing canMove and canAttack follow
                                                            // every life restore.
                                                            showWave = true;
                                                            canMove = false;
                                                            canAttack = false;
                                                        }
                                                        else {
                                                            flashSlotD = true;
                                                            flashActive = true;
                                                        }
                                                    }
                                                }

                                                // game speed toggle
                                                if (touchDownX > 415-btnToggleA.getWidth()/2 && touchDownX < btnToggleA.getWidth()/2+415 && touchDownY > 305-btnToggleA.getHeight()/2 && touchDownY < btnToggleA.getHeight()/2+305 ) {

                                                    // restore normal speed
                                                    if (musicPending) {
                                                        musicPending = false;
                                                        btnToggleA.setAnimation(0);
                                                        canMove = false;
                                                        canAttack = false;
                                                        // Back to 20 frames per second, with slowMode
                                                        // cleared as well. The fast branch below sets 40 and
                                                        // leaves slowMode as it is.
                                                        _Project.instance.gameView.frameRate = 20;
                                                        _Project.instance.gameView.slowMode = false;
                                                        if (!muted) {
                                                            MenuManager.soundPlayer.playSound(2);
                                                        }
                                                    }
                                                    else {

                                                        // double speed
                                                        musicPending = true;
                                                        btnToggleA.setAnimation(1);
                                                        canMove = false;
                                                        canAttack = false;
                                                        _Project.instance.gameView.frameRate = 40;
                                                        if (!muted) {
                                                            MenuManager.soundPlayer.playSound(2);
                                                        }
                                                    }
                                                }

                                                // Centred on (375, 305). It flips dialogOpen and
                                                // switches between frames 2 and 3.
                                                if (touchDownX > 375-btnToggleB.getWidth()/2 && touchDownX < btnToggleB.getWidth()/2+375 && touchDownY > 305-btnToggleB.getHeight()/2 && touchDownY < btnToggleB.getHeight()/2+305 ) {
                                                    if (!muted) {
                                                        MenuManager.soundPlayer.playSound(2);
                                                    }

                                                    if (dialogOpen) {
                                                        dialogOpen = false;
                                                        btnToggleB.setAnimation(2);
                                                        canMove = false;
                                                        canAttack = false;
                                                    }
                                                    else {
                                                        dialogOpen = true;
                                                        btnToggleB.setAnimation(3);
                                                        canMove = false;
                                                        canAttack = false;
                                                    }
                                                }

                                                // toggleSelection2 does its own hit testing on the
                                                // same release point.
                                                toggleSelection2();

                                                // pause button
                                                if (touchDownX > 465-btnToggleC.getWidth()/2 && touchDownX < btnToggleC.getWidth()/2+465 && touchDownY > 305-btnToggleC.getHeight()/2 && touchDownY < btnToggleC.getHeight()/2+305 ) {
                                                    if (!muted) {
                                                        MenuManager.soundPlayer.playSound(2);
                                                    }

                                                    if (pauseOn) {
                                                        pauseOn = false;
                                                        btnToggleC.setAnimation(4);
                                                        canMove = false;
                                                        canAttack = false;
                                                    }
                                                    else {
                                                        pauseOn = true;
                                                        btnToggleC.setAnimation(5);
                                                        canMove = false;
                                                        canAttack = false;
                                                    }
                                                }
                                            }
                                            else if (modeA) {
                                                pickTile();
                                            }
                                            else if (frozen) {
                                                tryRemoveTile();
                                            }
                                            else if (canAct) {
                                                useTool();
                                            }

                                            // release the item slot hilights
                                            if (btnSlot1.getAnimation() == 1) {
                                                btnSlot1.setAnimation(0);
                                            }
                                            if (btnSlot2.getAnimation() == 3) {
                                                btnSlot2.setAnimation(2);
                                            }
                                            if (btnSlot3.getAnimation() == 5) {
                                                btnSlot3.setAnimation(4);
                                            }
                                            if (btnSlotA.getAnimation() == 7) {
                                                btnSlotA.setAnimation(6);
                                            }
                                            if (btnSlotB.getAnimation() == 9) {
                                                btnSlotB.setAnimation(8);
                                            }
                                            if (btnSlotC.getAnimation() == 11) {
                                                btnSlotC.setAnimation(10);
                                            }
                                        }
                                        else {

                                            // release the pause menu hilights
                                            if (btnMenuA.getAnimation() == 1) {
                                                btnMenuA.setAnimation(0);
                                            }
                                            if (btnMenuB.getAnimation() == 3) {
                                                btnMenuB.setAnimation(2);
                                            }
                                            if (btnMenuC.getAnimation() == 5) {
                                                btnMenuC.setAnimation(4);
                                            }
                                            // btnMenuD is released here, but there is no press
                                            // highlight for it in this method.
                                            if (btnMenuD.getAnimation() == 11) {
                                                btnMenuD.setAnimation(10);
                                            }

                                            if (!hideMenu) {

                                                // "continue game" button
                                                if (touchDownX > 175 && touchDownX < 305 && touchDownY > 100 && touchDownY < 140) {
                                                    pauseOn = false;
                                                    if (!muted) {
                                                        MenuManager.soundPlayer.playSound(2);
                                                    }
                                                }

                                                // currentCount is zeroed before screen 12 is shown.
                                                if (touchDownX > 175 && touchDownX < 305 && touchDownY > 145 && touchDownY < 185) {
                                                    currentCount = 0;
                                                    pauseOn = false;
                                                    setScreen((byte)12);

                                                    if (!muted) {
                                                        MenuManager.soundPlayer.playSound(2);
                                                    }
                                                }

                                                // These calls do their own hit testing for the rest
                                                // of the pause menu.
                                                confirmReturn();
                                                toggleSound();
                                                changeBackground();
                                                toggleVibration();
                                            }
                                            else {
                                                handleTouchRelease();
                                            }
                                        }
                                    }
                                    else {
                                        // Every overlay button is put back to its resting frame
                                        // before the next or skip action runs.
                                        if (btnLeft.getAnimation() != 0) {
                                            btnLeft.setAnimation(0);
                                        }
                                        if (btnRight.getAnimation() != 2) {
                                            btnRight.setAnimation(2);
                                        }
                                        if (btnLeftAlt.getAnimation() != 0) {
                                            btnLeftAlt.setAnimation(0);
                                        }
                                        if (btnRightAlt.getAnimation() != 2) {
                                            btnRightAlt.setAnimation(2);
                                        }
                                        // showOverlay takes priority over levelWon. With only
                                        // roundOver set, no action runs.
                                        if (showOverlay) {
                                            onNextButton();
                                        }
                                        else if (levelWon) {
                                            onSkipButton();
                                        }
                                    }
                                }
                            }
                            else {

                                // tutorial steps
                                switch (tutorialStep) {

                                    // Step 0 takes two taps. The first, on the cell at (160,160),
                                    // sets altLayout. The second, on the cell at (120,120), builds
                                    // the first tower.
                                    case 0:

                                        if (!altLayout) {

                                            if (touchDownX > 160 && touchDownX < 200 && touchDownY > 160 && touchDownY < 200) {
                                                altLayout = true;
                                                if (!muted) {
                                                    MenuManager.soundPlayer.playSound(2);
                                                }
                                            }

                                            break;
                                        }

                                        if (touchDownX > 120 && touchDownX < 160 && touchDownY > 120 && touchDownY < 160) {
                                            altLayout = false;
                                            // inputLock is cleared around towerCreate and set
                                            // again afterwards, so the tutorial keeps its lock.
                                            inputLock = false;
                                            spawnX = 160;
                                            spawnY = 160;
                                            // The spawn point and currentWave give towerCreate the
                                            // cell and tile id to build on.
                                            currentWave = 52;
                                            towerCreate(0);

                                            tutorialStep++;

                                            inputLock = true;

                                            if (!muted) {
                                                MenuManager.soundPlayer.playSound(12);
                                            }
                                        }

                                        break;

                                    // Step 1 also takes two taps: first the tower's cell to open
                                    // it, then the upgrade spot at (200,160).
                                    case 1:

                                        if (!tutorialB) {

                                            if (touchDownX > 160 && touchDownX < 200 && touchDownY > 160 && touchDownY < 200) {
                                                tutorialB = true;
                                                if (!muted) {
                                                    MenuManager.soundPlayer.playSound(2);
                                                }
                                            }

                                            break;
                                        }

                                        if (touchDownX > 200 && touchDownX < 240 && touchDownY > 160 && touchDownY < 200) {

                                            for (int a = 0; a < towers.size(); a++) {
                                                // Only the tower on tile 52 that is still below the
                                                // top level is upgraded.
                                                if (((Tower) towers.get(a)).cooldown == currentWave && ((Tower) towers.get(a)).cost != 2) {

                                                    // pay for the upgrade
                                                    if (gold >= Config.upgradeCosts[((Tower) towers.get(a)).kind][((Tower) towers.get(a)).cost + 1]) {
                                                        gold -= Config.upgradeCosts[((Tower) towers.get(a)).kind][((Tower) towers.get(a)).cost + 1];

                                                        ((Tower) towers.get(a)).frame = 0;
                                                        ((Tower) towers.get(a)).timer = 0;
                                                        ((Tower) towers.get(a)).cost++;
                                                        ((Tower) towers.get(a)).iconNormal.setVisible(true);
                                                        ((Tower) towers.get(a)).iconNormal.setPosition(((Tower) towers.get(a)).damage, ((Tower) towers.get(a)).range + 5);
                                                        ((Tower) towers.get(a)).iconNormal.setAnimation(0);
                                                        if (!muted) {
                                                            MenuManager.soundPlayer.playSound(15);
                                                        }
                                                    }
                                                }
                                            }

                                            effectDone = false;
                                            cancelled = false;
                                            effectStep = 0;
                                            inputLock = false;
                                            needsRedraw = true;

                                            if (!muted) {
                                                MenuManager.soundPlayer.playSound(2);
                                            }
                                            tutorialB = false;

                                            tutorialStep++;
                                        }
                                        break;

                                    case 2:

                                        // Any tap inside the 480 by 320 screen unlocks input.
                                        // tutorialStep does not advance here.
                                        if (touchDownX > 0 && touchDownX < 480 && touchDownY > 0 && touchDownY < 320) {
                                            inputLock = false;
                                            needsRedraw = true;

                                            if (!muted) {
                                                MenuManager.soundPlayer.playSound(2);
                                            }
                                        }
                                        break;
                                    case 3:

                                        // This uses the same effect hit box as normal play. The
                                        // break only leaves the loop, and the case ends at the
                                        // break after it.
                                        for (int a = 0; a < effects.size(); a++) {
                                            if (touchDownX > ((AnimFrame) effects.get(a)).sprite.getX() - 20) {
                                                if (touchDownX < ((AnimFrame) effects.get(a)).sprite.getX() + 20) {
                                                    if (touchDownY > ((AnimFrame) effects.get(a)).sprite.getY() - 40) {
                                                        if (touchDownY < ((AnimFrame) effects.get(a)).sprite.getY()) {
                                                            ((AnimFrame) effects.get(a)).looping = true;
                                                            tutorialStep++;
                                                            // The release is consumed so that nothing after the
                                                            // switch sees it.
                                                            touchDownX = -1;
                                                            touchDownY = -1;

                                                            if (!muted) {
                                                                MenuManager.soundPlayer.playSound(2);
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;

                                    case 4:

                                        // The middle item slot starts the wave during the
                                        // tutorial, without the charge check of normal play.
                                        if (touchDownX > 180 && touchDownX < 215 && touchDownY > 280 && touchDownY < 320) {
                                            checkWaveEnd();
                                            tutorialStep++;

                                            if (!muted) {
                                                MenuManager.soundPlayer.playSound(2);
                                            }
                                        }
                                        break;

                                    case 5:

                                        if (touchDownX > 240 && touchDownX < 280 && touchDownY > 160 && touchDownY < 200) {

                                            inputLock = false;
                                            spawnX = 160;
                                            spawnY = 80;
                                            currentWave = 28;
                                            pickTile();
                                            needsRedraw = true;

                                            if (!muted) {
                                                MenuManager.soundPlayer.playSound(2);
                                            }
                                        }
                                        break;

                                    case 6:

                                        // This box is 60 by 60, larger than the grid cells.
                                        // noBonus is set before toggleSelection runs.
                                        if (touchDownX > 327 && touchDownX < 387 && touchDownY > 141 && touchDownY < 201) {

                                            inputLock = false;
                                            needsRedraw = true;
                                            noBonus = true;
                                            toggleSelection();

                                            if (!muted) {
                                                MenuManager.soundPlayer.playSound(2);
                                            }
                                        }
                                        break;
                                    case 7:

                                        if (touchDownX > 85 && touchDownX < 125 && touchDownY > 240 && touchDownY < 300) {
                                            flagA = false;
                                            // stageActive routes presses away from the item bar.
                                            // inputLock keeps the tutorial switch in charge for
                                            // the button steps.
                                            stageActive = true;

                                            if (!muted) {
                                                MenuManager.soundPlayer.playSound(2);
                                            }
                                            inputLock = true;
                                            tutorialStep++;
                                        }
                                        break;
                                    case 8:

                                        // Steps 8 to 10 hit test buttons that are centred on x and
                                        // stand above their y.
                                        if (touchDownX > btnStepC.getX() - btnStepC.getWidth() / 2 && touchDownX < btnStepC.getX() + btnStepC.getWidth() / 2 && touchDownY > btnStepC.getY() - btnStepC.getHeight() && touchDownY < btnStepC.getY()) {
                                            tutorialStep++;
                                            needsRedraw = true;

                                            if (!muted) {
                                                MenuManager.soundPlayer.playSound(2);
                                            }
                                            btnStepC.setAnimation(1);
                                        }
                                        break;
                                    case 9:

                                        if (touchDownX > btnStepB.getX() - btnStepB.getWidth() / 2 && touchDownX < btnStepB.getX() + btnStepB.getWidth() / 2 && touchDownY > btnStepB.getY() - btnStepB.getHeight() && touchDownY < btnStepB.getY()) {
                                            bonusLocked = false;
                                            tutorialStep++;
                                            btnStepB.setAnimation(12);

                                            if (!muted) {
                                                MenuManager.soundPlayer.playSound(2);
                                            }
                                        }
                                        break;
                                    case 10:

                                        if (touchDownX > btnStepA.getX() - btnStepA.getWidth() / 2 && touchDownX < btnStepA.getX() + btnStepA.getWidth() / 2 && touchDownY > btnStepA.getY() - btnStepA.getHeight() && touchDownY < btnStepA.getY()) {
                                            // Step 10 clears stageActive, so the normal bar is
                                            // back for step 11.
                                            stageActive = false;
                                            tutorialStep++;
                                            arrowShown = true;
                                            if (!muted) {
                                                MenuManager.soundPlayer.playSound(2);
                                            }
                                        }
                                        break;

                                    case 11:
                                        if (touchDownX > 90 && touchDownX < 125 && touchDownY > 280 && touchDownY < 320) {
                                            tutorialStep++;
                                            if (!muted) {
                                                MenuManager.soundPlayer.playSound(2);
                                            }

                                            // Only the first unbuilt tile 28 (state 0) gets a free
                                            // tower. The 160 gold pays for it.
                                            for (int a = 0; a < tiles.size(); a++) {
                                                if (((Unit) tiles.get(a)).typeId == 28 && ((Unit) tiles.get(a)).state == 0) {

                                                    spawnX = 160;
                                                    spawnY = 80;
                                                    currentWave = 28;
                                                    gold += 160;

                                                    towerCreate(10);
                                                    break;
                                                }
                                            }
                                        }
                                        break;

                                    case 12:

                                        if (touchDownX > 240 && touchDownX < 280 && touchDownY > 160 && touchDownY < 200) {

                                            for (int a = 0; a < towers.size(); a++) {
                                                // The tower on tile 54 is set straight to the top
                                                // level (cost 2) and marked built.
                                                if (((Tower) towers.get(a)).cooldown == 54) {

                                                    ((Tower) towers.get(a)).cost = 2;

                                                    canMove = false;
                                                    canAttack = false;

                                                    ((Tower) towers.get(a)).built = true;
                                                    blocked = true;
                                                    ((Tower) towers.get(a)).preview.setAnimation(0);
                                                    ((Tower) towers.get(a)).iconBuilt.setAnimation(0);

                                                    if (!muted) {
                                                        MenuManager.soundPlayer.playSound(2);
                                                        MenuManager.soundPlayer.playSound(3);
                                                    }
                                                }
                                            }

                                            // This ends the tutorial and unlocks the build slots.
                                            // tutorialStep is left at 12.
                                            inputLock = false;
                                            tutorialFinished = true;
                                            btnBuildLocked = false;
                                            flagA = false;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        else {

                            // dialog window--"continue" button
                            if (closeButton.getAnimation() != 0) {
                                closeButton.setAnimation(0);
                            }
                            if (touchDownX > 240-closeButton.getWidth()/2 && touchDownX < closeButton.getWidth()/2+240 && touchDownY > closeButton.getY()-closeButton.getHeight() && touchDownY < closeButton.getY()) {
                                dialogTick = 0;
                                // Each tap shows the next story line of the level. The tap on the
                                // last line closes the dialog.
                                if (dialogIndex != Config.storyLines[levelIndex].length - 1) {
                                    dialogIndex++;
                                }
                                else {
                                    bossIntro = false;
                                    // On level 1, finishDialog only runs when progress.musicOn is
                                    // clear.
                                    if (levelIndex == 1 && !progress.musicOn) {
                                        finishDialog();
                                    }

                                    // first level starts the tutorial
                                    if (levelIndex == 0) {
                                        inputLock = true;
                                        arrowShown = true;
                                        needsRedraw = false;
                                        tutorialFinished = false;
                                        tutorialTimer = 0;
                                        tutorialStep = 0;
                                        tutorialMode = true;
                                        tutorialHints = true;
                                        tutorialStarted = true;
                                        noBonus = false;
                                        if (!muted) {
                                            MenuManager.soundPlayer.playSound(2);
                                        }
                                    }
                                }
                                if (!muted) {
                                    MenuManager.soundPlayer.playSound(2);
                                }
                            }
                        }
                    }
                }
                else {

                    // A release while input is pending only clears it. Music starts here unless
                    // hasSound is set.
                    if (!hasSound && inputPending) {
                        MenuManager.soundPlayer.playMusic();
                    }
                    inputPending = false;

                    touchDownX = -1;
                    touchDownY = -1;
                }
            }

            // All touch points are cleared after every release, so a stale point cannot trigger
            // anything later.
            touchDownX = -1;
            touchDownY = -1;
            touchX = -1;
            touchY = -1;
            prevTouchX = -1;
            prevTouchY = -1;
            // This blocks the gated press and release handling until gestureState is set back to
            // 0.
            gestureState = 1;
        }
        e.getAction();
    }
}
