package game.ProjectA16.battle;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import com.engine.sprite.anim.SpritePlayer;
import com.evnelia.util.GameUtil;
import java.util.ArrayList;

/**
 * Screen state and touch routing for a menu with five selectable groups, a scrolling lane view
 * (active2), a side panel (showSide), a table overlay (hasTable) and a bonus reveal (dirty). Touch
 * coordinates are divided by the view scale, so every hit rectangle below is in unscaled layout
 * units.
 */
final public class GameScreen {

    public boolean dirty, animating, active2, inputPending, showSide;
    private static boolean hideMenu;


    public int[] order2;
    public static int levelIndex, chapterIndex;

    public SpritePlayer buttonFire,
            flagOff, topBar, ledA, ledB, ledC, ledD, pausePanel, toggleOff, renderer, btnNext, footerA, footerB,
            footerC, counterE, counterF;
    private MenuManager progress;
    public byte variant;
    public ArrayList lanes0 = new ArrayList<>();
    public ArrayList lanes1 = new ArrayList<>();
    public ArrayList lanes2 = new ArrayList<>();
    public ArrayList lanes3 = new ArrayList<>();
    public ArrayList lanes4 = new ArrayList<>();

    public boolean hasTable, highlightOn, overflowed, muted, hasSound;
    private int gestureState;
    public boolean finished;
    public boolean bonusReady;
    public boolean bonusShowing;
    public int scrollOffset;
    public int dragStartX;
    public int dragX;
    public int dragY;
    public int touchDownX;
    public int touchDownY;
    public int touchX;
    public int touchY;
    public int score;

    public Bitmap[] frames2, iconsB;
    public Bitmap imgTile, imgBanner, imageSlotOff, highlightImage, cardOpenImage, background3;

    // Sprite hit areas are anchored at the bottom centre of each sprite.
    public final void handleTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragStartX = (int) (event.getX() / _Project.instance.gameView.scaleX);
            touchX = (int) (event.getX() / _Project.instance.gameView.scaleX);
            touchY = (int) (event.getY() / _Project.instance.gameView.scaleY);
            // On press, hit sprites only switch to their pressed animation. The matching release
            // code resets these animation numbers (3 to 2, 1 to 0, 5 to 4, 2 to 0, 15 to 14) and
            // for the footer buttons uses them as the proof of a press. The two sets of numbers
            // must stay in step.
            if (gestureState == 0) {
                // While hideMenu is set, press and release go to handleTouchRelease and
                // handleTouchDown respectively. hideMenu is static, so the routing is shared by
                // every instance.
                if (hideMenu) {
                    handleTouchRelease();
                } else if (active2) {
                    if (touchX > 15 && touchX < 45 && touchY > 285 && touchY < 315) {

                        footerB.setAnimation(3);

                    }
                    if (touchX > 185 && touchX < 295 && touchY > 285 && touchY < 315) {
                        if (footerA != null) footerA.setAnimation(1);
                    }
                    if (touchX > 435 && touchX < 465 && touchY > 285 && touchY < 315) {

                        footerC.setAnimation(5);

                    }
                } else {
                    if (!hasTable && !showSide) {
                        if (!dirty && overflowed) {
                            // Sprite hit tests treat getX as the horizontal centre and getY as the
                            // bottom edge: x in (X - W/2, X + W/2), y in (Y - H, Y). For example,
                            // X=240, W=60, Y=200, H=40 gives x 211..269 and y 161..199 once the
                            // strict bounds are applied.
                            if (touchX > topBar.getX() - topBar.getWidth() / 2 && touchX < topBar.getX() + topBar.getWidth() / 2 && touchY > topBar.getY() - topBar.getHeight() && touchY < topBar.getY()) {
                                if (progress.flagsSet[0])
                                    topBar.setAnimation(2);
                            }
                            if (touchX > ledC.getX() - ledC.getWidth() / 2 && touchX < ledC.getX() + ledC.getWidth() / 2 && touchY > ledC.getY() - ledC.getHeight() && touchY < ledC.getY()) {
                                if (progress.flagsSet[4])
                                    ledC.setAnimation(2);
                            }
                            if (touchX > ledB.getX() - ledB.getWidth() / 2 && touchX < ledB.getX() + ledB.getWidth() / 2 && touchY > ledB.getY() - ledB.getHeight() && touchY < ledB.getY()) {
                                if (progress.flagsSet[8])
                                    ledB.setAnimation(2);
                            }
                            if (touchX > ledA.getX() - ledA.getWidth() / 2 && touchX < ledA.getX() + ledA.getWidth() / 2 && touchY > ledA.getY() - ledA.getHeight() && touchY < ledA.getY()) {
                                if (progress.flagsSet[12])
                                    ledA.setAnimation(2);
                            }
                            if (touchX > ledD.getX() - ledD.getWidth() / 2 && touchX < ledD.getX() + ledD.getWidth() / 2 && touchY > ledD.getY() - ledD.getHeight() && touchY < ledD.getY()) {
                                if (progress.flagsSet[16])
                                    ledD.setAnimation(2);
                            }
                            if (touchX > 15 && touchX < 45 && touchY > 285 && touchY < 315) {

                                footerB.setAnimation(3);

                            }

                            if (touchX > 435 && touchX < 465 && touchY > 285 && touchY < 315) {

                                footerC.setAnimation(5);

                            }
                            if (touchX > counterE.getX() - counterE.getWidth() / 2 && touchX < counterE.getX() + counterE.getWidth() / 2 && touchY > counterE.getY() - counterE.getHeight() && touchY < counterE.getY())
                                this.counterE.setAnimation(3);


                            if (touchX > counterF.getX() - counterF.getWidth() / 2 && touchX < counterF.getX() + counterF.getWidth() / 2 && touchY > counterF.getY() - counterF.getHeight() && touchY < counterF.getY())
                                this.counterF.setAnimation(1);
                        } else if (touchX > renderer.getX() - renderer.getWidth() / 2 && touchX < renderer.getX() + renderer.getWidth() / 2 && touchY > renderer.getY() - renderer.getHeight() && touchY < renderer.getY()) {
                            renderer.setAnimation(1);
                        }
                    }
                    if (showSide) {
                        if (touchX > pausePanel.getX() - pausePanel.getWidth() / 2 && touchX < pausePanel.getX() + pausePanel.getWidth() / 2 && touchY > pausePanel.getY() - pausePanel.getHeight() && touchY < pausePanel.getY()) {
                            pausePanel.setAnimation(15);
                        }
                        if (touchX > toggleOff.getX() - toggleOff.getWidth() / 2 && touchX < toggleOff.getX() + toggleOff.getWidth() / 2 && touchY > toggleOff.getY() - toggleOff.getHeight() && touchY < toggleOff.getY()) {
                            toggleOff.setAnimation(1);
                        }
                        if (touchX > flagOff.getX() - flagOff.getWidth() / 2 && touchX < flagOff.getX() + flagOff.getWidth() / 2 && touchY > flagOff.getY() - flagOff.getHeight() && touchY < flagOff.getY()) {
                            flagOff.setAnimation(1);
                        }
                    }
                }
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchDownX = (int) (event.getX() / _Project.instance.gameView.scaleX);
            touchDownY = (int) (event.getY() / _Project.instance.gameView.scaleY);
            if (gestureState == 0) {
                if (inputPending) {
                    // A release while inputPending only consumes the pending input and plays the
                    // default sound (unless hasSound). Setting touchDownX/Y to -1 keeps the stored
                    // point outside every hit area.
                    if (!hasSound && inputPending)
                        MenuManager.soundPlayer.playDefault();
                    inputPending = false;
                    touchDownX = -1;
                    touchDownY = -1;
                } else if (hideMenu) {
                    handleTouchDown();
                } else if (active2) {
                    if (footerB.getAnimation() == 3) {
                        footerB.setAnimation(2);
                        active2 = false;
                    }
                    if (footerA.getAnimation() == 1)
                        footerA.setAnimation(0);
                    if (footerC.getAnimation() == 5)
                        footerC.setAnimation(4);

                    // A short drag counts as a tap on the centre area.
                    if (Math.abs(scrollOffset) < 10) {
                        if (touchDownX > 150 && touchDownX < 330 && touchDownY > 100 && touchDownY < 300)
                            if (progress.flagsSet[chapterIndex]) {
                                if (!muted) MenuManager.soundPlayer.play(1);
                                setMode((byte) 12);
                            } else {
                                if (!muted) MenuManager.soundPlayer.play(13);
                            }
                    } else {
                        // A drag of 10 units or more commits the offset to the y of every sprite
                        // in the lane list chosen by levelIndex, visiting them in order2. order2
                        // must hold at least as many entries as that list has elements, and each
                        // entry must be a valid index into it. A levelIndex outside 0..4 skips the
                        // move, yet the offset is still cleared and animating is still set.
                        if (levelIndex == 0) {
                            for (int i1 = 0; i1 < lanes0.size(); i1++) {
                                ((Sprite2) lanes0.get(order2[i1])).y += scrollOffset;
                            }
                        } else if (levelIndex == 1) {
                            for (int i1 = 0; i1 < lanes1.size(); i1++) {
                                ((Sprite2) lanes1.get(order2[i1])).y += scrollOffset;
                            }
                        } else if (levelIndex == 2) {
                            for (int i1 = 0; i1 < lanes2.size(); i1++) {
                                ((Sprite2) lanes2.get(order2[i1])).y += scrollOffset;
                            }
                        } else if (levelIndex == 3) {
                            for (int i1 = 0; i1 < lanes3.size(); i1++) {
                                ((Sprite2) lanes3.get(order2[i1])).y += scrollOffset;
                            }
                        } else if (levelIndex == 4) {
                            for (int i1 = 0; i1 < lanes4.size(); i1++) {
                                ((Sprite2) lanes4.get(order2[i1])).y += scrollOffset;
                            }
                        }
                        scrollOffset = 0;
                        animating = true;
                    }
                    if (touchDownX > 15 && touchDownX < 45 && touchDownY > 285 && touchDownY < 315) {
                        if (!muted) MenuManager.soundPlayer.play(2);
                    }
                    // This middle footer button acts only on the group's unlock flag, not on
                    // scroll distance. A release over it can therefore enter mode 12 even after a
                    // long drag, and a short tap there that also lands in the centre box calls
                    // setMode twice.
                    if (touchDownX > 185 && touchDownX < 295 && touchDownY > 285 && touchDownY < 315) {
                        if (progress.flagsSet[chapterIndex]) {

                            if (!muted) MenuManager.soundPlayer.play(1);
                            setMode((byte) 12);
                        } else {
                            if (!muted) MenuManager.soundPlayer.play(13);
                        }
                    }
                    if (touchDownX > 435 && touchDownX < 465 && touchDownY > 285 && touchDownY < 315) {
                        if (!muted) MenuManager.soundPlayer.play(2);
                        hideMenu = true;
                    }
                } else {
                    if (!hasTable) {
                        if (dirty) {
                            if (this.renderer.getAnimation() != 0)
                                this.renderer.setAnimation(0);
                            if (touchDownX > this.renderer.getX() - this.renderer.getWidth() / 2 && touchDownX < this.renderer.getX() + this.renderer.getWidth() / 2 && touchDownY > this.renderer.getY() - this.renderer.getHeight() && touchDownY < this.renderer.getY()) {
                                if (!bonusReady) {
                                    bonusReady = true;
                                    bonusShowing = true;
                                    // The random score is drawn only the first time the bonus is
                                    // revealed and only when loadingX is 4. Later taps do nothing
                                    // because bonusReady stays true.
                                    if (progress.loadingX == 4)
                                        score = GameUtil.randomInt(6);
                                }
                            }
                        } else if (overflowed && !showSide) {
                            // Each of the five group sprites picks a lane list (levelIndex 0..4)
                            // and its matching unlock flag (chapterIndex 0, 4, 8, 12, 16). The
                            // flag index is always 4 times levelIndex, and the press-down check on
                            // the same sprite reads the same flag. If this pairing changes, the
                            // centre tap and middle button will unlock against the wrong flag.
                            if (topBar != null && touchDownX > topBar.getX() - topBar.getWidth() / 2 && touchDownX < topBar.getX() + topBar.getWidth() / 2 && touchDownY > topBar.getY() - topBar.getHeight() && touchDownY < topBar.getY()) {

                                if (overflowed && !dirty && progress.flagsSet[0]) {
                                    levelIndex = 0;
                                    chapterIndex = 0;
                                    active2 = true;
                                    // Sound is switched on only from the first group. Opening any
                                    // other group leaves progress.soundOn as it was.
                                    if (!progress.soundOn) {
                                        highlightOn = false;
                                        progress.soundOn = true;
                                        MenuManager.soundPlayer.init(_Project.instance.gameView.menuManager);
                                    }
                                    if (!muted)MenuManager.soundPlayer.play(2);
                                } else {
                                    if (!muted)MenuManager.soundPlayer.play(13);
                                }
                            }
                            if (ledC != null && touchDownX > ledC.getX() - ledC.getWidth() / 2 && touchDownX < ledC.getX() + ledC.getWidth() / 2 && touchDownY > ledC.getY() - ledC.getHeight() && touchDownY < ledC.getY()) {
                                if (overflowed && !dirty && progress.flagsSet[4]) {
                                    levelIndex = 1;
                                    chapterIndex = 4;
                                    active2 = true;
                                    if (!muted)MenuManager.soundPlayer.play(2);
                                } else {
                                    if (!muted)MenuManager.soundPlayer.play(13);
                                }
                            }
                            if (ledB != null && touchDownX > ledB.getX() - ledB.getWidth() / 2 && touchDownX < ledB.getX() + ledB.getWidth() / 2 && touchDownY > ledB.getY() - ledB.getHeight() && touchDownY < ledB.getY()) {
                                if (overflowed && !dirty && progress.flagsSet[8]) {
                                    levelIndex = 2;
                                    chapterIndex = 8;
                                    active2 = true;
                                    if (!muted)MenuManager.soundPlayer.play(2);
                                } else {
                                    if (!muted)MenuManager.soundPlayer.play(13);
                                }
                            }
                            if (ledA != null && touchDownX > ledA.getX() - ledA.getWidth() / 2 && touchDownX < ledA.getX() + ledA.getWidth() / 2 && touchDownY > ledA.getY() - ledA.getHeight() && touchDownY < ledA.getY()) {
                                if (overflowed && !dirty && progress.flagsSet[12]) {
                                    levelIndex = 3;
                                    chapterIndex = 12;
                                    active2 = true;
                                    if (!muted)MenuManager.soundPlayer.play(2);
                                } else {
                                    if (!muted)MenuManager.soundPlayer.play(13);
                                }
                            }
                            if (ledD != null && touchDownX > ledD.getX() - ledD.getWidth() / 2 && touchDownX < ledD.getX() + ledD.getWidth() / 2 && touchDownY > ledD.getY() - ledD.getHeight() && touchDownY < ledD.getY()) {
                                if (overflowed && !dirty && progress.flagsSet[16]) {
                                    levelIndex = 4;
                                    chapterIndex = 16;
                                    active2 = true;
                                    if (!muted)MenuManager.soundPlayer.play(2);
                                } else {
                                    if (!muted)MenuManager.soundPlayer.play(13);
                                }
                            }
                            // These resets run on every release while overflowed and not dirty,
                            // whether or not a sprite was hit, so a pressed look never outlives
                            // the gesture. topBar and the leds are dereferenced here without the
                            // null checks used just above, so they must be non-null whenever this
                            // branch runs.
                            if (topBar.getAnimation() == 2)
                                topBar.setAnimation(0);

                            if (ledA.getAnimation() == 2)
                                ledA.setAnimation(0);
                            if (ledB.getAnimation() == 2)
                                ledB.setAnimation(0);
                            if (ledC.getAnimation() == 2)
                                ledC.setAnimation(0);
                            if (ledD.getAnimation() == 2)
                                ledD.setAnimation(0);
                            if (this.counterE.getAnimation() == 3)
                                this.counterE.setAnimation(2);

                            if (this.counterF.getAnimation() == 1)
                                this.counterF.setAnimation(0);
                            // The lower vertical bound of this rectangle is taken from counterF's
                            // y, while the width, height and upper bound come from counterE. The
                            // area that starts purchase 10 therefore depends on where both sprites
                            // sit.
                            if (touchDownX > counterE.getX() - counterE.getWidth() / 2 && touchDownX < counterE.getX() + counterE.getWidth() / 2 && touchDownY > counterF.getY() - counterE.getHeight() && touchDownY < counterE.getY()) {
                                if (!muted)MenuManager.soundPlayer.play(2);

                                _Project.purchaseIndex = 10;
                                _Project.instance.purchaseItem();
                            }
                            // This rectangle is the counterF sprite box grown by 10 units on every
                            // side, and it even extends 10 units below the anchor. A release close
                            // to the sprite still opens the side panel.
                            if (touchDownX > counterF.getX() - counterF.getWidth() / 2 - 10 && touchDownX < counterF.getX() + counterF.getWidth() / 2 + 10 && touchDownY > counterF.getY() - counterF.getHeight() - 10 && touchDownY < counterF.getY() + 10) {
                                showSide = true;
                                if (!muted)MenuManager.soundPlayer.play(2);
                            }

                            // A footer action here fires only when the press already set the
                            // pressed animation, so the press must also have landed on the button.
                            // The release position is not checked again.
                            if (overflowed && !dirty && footerB.getAnimation() == 3) {

                                footerB.setAnimation(2);

                                if (!muted)MenuManager.soundPlayer.play(2);
                                variant = 2;
                                setMode((byte) 23);
                            }
                            if (overflowed && !dirty && footerC.getAnimation() == 5) {

                                footerC.setAnimation(4);
                                if (!muted)MenuManager.soundPlayer.play(2);
                                hideMenu = true;
                            }
                        }
                    } else {
                        // With the table shown, only buttonFire reacts, and any release returns it
                        // to animation 14 before its hit test runs.
                        if (buttonFire.getAnimation() != 14) {
                            buttonFire.setAnimation(14);
                        }
                        if (touchDownX > buttonFire.getX() - buttonFire.getWidth() / 2 && touchDownX < buttonFire.getX() + buttonFire.getWidth() / 2 && touchDownY > buttonFire.getY() - buttonFire.getHeight() && touchDownY < buttonFire.getY()) {
                            if (!muted)MenuManager.soundPlayer.play(2);
                            hasTable = false;
                        }
                    }
                    if (showSide) {
                        if (pausePanel.getAnimation() == 15) {
                            pausePanel.setAnimation(14);
                        }
                        if (toggleOff.getAnimation() == 1) {
                            toggleOff.setAnimation(0);
                        }
                        if (flagOff.getAnimation() == 1) {
                            flagOff.setAnimation(0);
                        }

                        if (touchDownX > pausePanel.getX() - pausePanel.getWidth() / 2 && touchDownX < pausePanel.getX() + pausePanel.getWidth() / 2 && touchDownY > pausePanel.getY() - pausePanel.getHeight() && touchDownY < pausePanel.getY()) {
                            showSide = false;
                            if (!muted)MenuManager.soundPlayer.play(2);
                        }
                        // Purchases 11 and 12 can start only while exitAsked or buyAsked is still
                        // false, respectively.
                        if (!progress.exitAsked && touchDownX > toggleOff.getX() - toggleOff.getWidth() / 2 && touchDownX < toggleOff.getX() + toggleOff.getWidth() / 2 && touchDownY > toggleOff.getY() - toggleOff.getHeight() && touchDownY < toggleOff.getY()) {
                            if (!muted)MenuManager.soundPlayer.play(2);

                            _Project.purchaseIndex = 11;
                            _Project.instance.purchaseItem();
                        }
                        if (!progress.buyAsked && touchDownX > flagOff.getX() - flagOff.getWidth() / 2 && touchDownX < flagOff.getX() + flagOff.getWidth() / 2 && touchDownY > flagOff.getY() - flagOff.getHeight() && touchDownY < flagOff.getY()) {
                            if (!muted)MenuManager.soundPlayer.play(2);
                            _Project.purchaseIndex = 12;
                            _Project.instance.purchaseItem();
                        }
                    }
                }
            }
            // Every ACTION_UP sets gestureState to 1, and both the down and up branches act only
            // while it is 0. Nothing here sets it back to 0, so after the first release these
            // branches stay inert until other code resets it.
            gestureState = 1;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            dragX = (int) (event.getX() / _Project.instance.gameView.scaleX);
            dragY = (int) (event.getY() / _Project.instance.gameView.scaleY);


            if (active2) {
                // Dragging over the footer buttons does not scroll.
                if (dragX > 15 && dragX < 45 && dragY > 285 && dragY < 315) {
                    scrollOffset = 0;
                } else if (dragX > 185 && dragX < 295 && dragY > 285 && dragY < 315) {
                    scrollOffset = 0;
                } else if (dragX > 435 && dragX < 465 && dragY > 285 && dragY < 315) {
                    scrollOffset = 0;
                } else {
                    // The scroll offset is horizontal drag distance from the press, yet on release
                    // it is added to sprite y values.
                    scrollOffset = dragX - dragStartX;
                }
            }
        }
    }

}
