package game.ProjectA16.MM.BWRM;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.evnelia.util.DrawUtil;
import com.engine.sprite.anim.SpritePlayer;
import java.util.ArrayList;

/**
 * Game screen: draws the stage, the reward popup, the level carousel and the overlays.
 */
public final class MobileQualityGameScreen {
    private Canvas canvas;
    public int score;
    public int animStep;
    public Bitmap[] frames;
    public Bitmap background2;
    public boolean ready;
    public SpritePlayer renderer;
    public Bitmap panelBackground;
    public SpritePlayer arrowSprite;
    public Bitmap cloudA;
    public Bitmap cloudB;
    public SpritePlayer closeButton;
    public Bitmap dialogBg;
    public Bitmap[] iconsB;
    public Bitmap background3;
    public SpritePlayer ledA;
    public int[] order2;
    private GameData progress;
    public boolean hasTable;
    public SpritePlayer ledB;
    public SpritePlayer ledC;
    public SpritePlayer ledD;
    public SpritePlayer topBar;
    public SpritePlayer pausePanel;
    public boolean showSide;
    public SpritePlayer buttonFire;
    public SpritePlayer toggleOff;
    public SpritePlayer toggleOn;
    public SpritePlayer flagOff;
    public SpritePlayer flagOn;
    public byte variant;
    public static int chapterIndex;
    public int scrollOffset;
    public ArrayList lanes0 = new ArrayList();
    public ArrayList blocks = new ArrayList();
    private int blinkStep;
    private int blinkPhase;
    public Bitmap cursorGlow;
    public Bitmap backgroundBitmap;
    public boolean active2;
    public SpritePlayer footerA;
    public Bitmap centerBanner;
    public boolean highlightOn;
    public Bitmap imgBanner;
    public Bitmap numberBitmap;
    public Bitmap imgPanel;
    public Bitmap boardImage;
    private static boolean hideMenu;
    public Bitmap btnImage;
    public Bitmap lockIcon;
    public Bitmap starIcon;
    public Bitmap bonusIcon;
    public Bitmap cardOpenImage;
    public Bitmap shadowSprite;
    public ArrayList lanes1 = new ArrayList();
    public ArrayList lanes4 = new ArrayList();
    public ArrayList lanes2 = new ArrayList();
    public ArrayList lanes3 = new ArrayList();
    public Bitmap imageSlotOff;
    public Bitmap cornerBitmap;
    public boolean active;
    public int toggleState;
    public Bitmap[] frames2;
    public Bitmap cloudAWrap;
    public Bitmap cloudBWrap;
    public Bitmap markerBitmapA;
    public Bitmap markerBitmapB;
    public Bitmap imgTile;
    public SpritePlayer footerB;
    public int cloudAOffset;
    public int cloudBOffset;
    public boolean dirty;
    public boolean bonusReady;
    public boolean bonusShowing;
    public int introPhase;
    public SpritePlayer counterE;
    public int frameIndex;
    public Bitmap cursor;
    public SpritePlayer counterF;
    public SpritePlayer footerC;
    public int keyHeld;
    public Bitmap imgIcon;

    /** Draws one frame of the screen onto {@link #canvas}. */
    private void drawFrame() {
        // Drawing order sets layering: the background first, then the bars and LEDs, then each
        // overlay in turn. Each later draw covers the earlier ones.
        DrawUtil.drawAligned(canvas, backgroundBitmap, 0, 0, 20);
        topBar.draw(canvas);
        ledA.draw(canvas);
        ledB.draw(canvas);
        ledD.draw(canvas);
        ledC.draw(canvas);
        // The table dialog is drawn under the counters and footers, so those stay visible above
        // it.
        if (hasTable)
        {
            DrawUtil.drawAligned(canvas, dialogBg, 240, 160, 3);
            DrawUtil.drawAligned(canvas, boardImage, 240, 160, 3);
            buttonFire.draw(canvas);
        }
        // The counters and footers B and C are drawn on every frame, whatever overlay is active.
        counterE.draw(canvas);
        counterF.draw(canvas);
        footerB.draw(canvas);
        footerC.draw(canvas);
        if (!active2)
        {
            // The clouds stop moving while the reward popup (dirty) is up.
            if (!dirty)
            {
                // Cloud A moves 2 px per frame and cloud B moves 1 px, so the two layers drift at
                // different speeds.
                cloudAOffset += 2;
                cloudBOffset++;
            }
            if (highlightOn)
            {
                if (blinkStep < 10)
                {
                    blinkStep = blinkStep + 1;
                } else
                {
                    blinkPhase = blinkPhase + 1;
                    // Both counters go back to 0 together, so the offset step - phase stays
                    // between 0 and 10.
                    if (blinkPhase >= 10)
                    {
                        blinkStep = 0;
                        blinkPhase = 0;
                    }
                }
                // The glow drifts diagonally. For the first 10 frames blinkStep rises to 10,
                // moving it from (90,130) to (100,140). For the next 10 frames blinkPhase rises to
                // 10, moving it back to (90,130). Both counters then reset, giving a 20-frame
                // loop.
                DrawUtil.drawAligned(canvas, cursorGlow, (90 + blinkStep) - blinkPhase, (130 + blinkStep) - blinkPhase, 20);
            }
            DrawUtil.drawAligned(canvas, cloudA, 480 - cloudAOffset, 10, 20);
            DrawUtil.drawAligned(canvas, cloudB, 480 - cloudBOffset, 250, 20);
            // Once a cloud has moved a full screen width (480), a second copy is drawn 480 px
            // behind it, so the sky never shows a gap while the first copy scrolls off.
            if (cloudAOffset >= 480)
            {
                DrawUtil.drawAligned(canvas, cloudAWrap, 960 - cloudAOffset, 10, 20);
            }
            if (cloudBOffset >= 480)
            {
                DrawUtil.drawAligned(canvas, cloudBWrap, 960 - cloudBOffset, 250, 20);
            }
            // The offset is pulled back once it passes width + 480. For a 300 px cloud, the offset
            // reaches 780 and is set back to 300, where the second copy lines up with the first at
            // that moment, so the loop has no visible jump.
            if (cloudAOffset >= cloudA.getWidth() + 480)
            {
                cloudAOffset = cloudA.getWidth();
            }
            if (cloudBOffset >= cloudB.getWidth() + 480)
            {
                cloudBOffset = cloudB.getWidth();
            }
            for (int i = 0; i < blocks.size(); i++)
            {
                if (((Slot)blocks.get(i)).cellRow == 1)
                {
                    // Markers are centred on (cellCol, cellKind) by subtracting half the bitmap
                    // size. Rows equal to 1 use marker A and every other row uses marker B.
                    DrawUtil.drawAligned(canvas, markerBitmapA, ((Slot)blocks.get(i)).cellCol - markerBitmapA.getWidth() / 2, ((Slot)blocks.get(i)).cellKind - markerBitmapA.getHeight() / 2, 20);
                } else
                {
                    DrawUtil.drawAligned(canvas, markerBitmapB, ((Slot)blocks.get(i)).cellCol - markerBitmapB.getWidth() / 2, ((Slot)blocks.get(i)).cellKind - markerBitmapB.getHeight() / 2, 20);
                }
            }
            if (dirty)
            {
                DrawUtil.drawAligned(canvas, dialogBg, 240, 160, 3);
                DrawUtil.drawAligned(canvas, imgPanel, 240, 50, 3);
                DrawUtil.drawAligned(canvas, imgTile, 240, 125, 3);
                renderer.draw(canvas);
                // One slot image is drawn per reward already collected, at x 90, 170, 240, 310 and
                // 390. A loadingX of 0, or anything above 5, draws no slots.
                switch (progress.loadingX)
                {
                case 1:
                    DrawUtil.drawAligned(canvas, background2, 90, 140, 3);
                    break;

                case 2:
                    DrawUtil.drawAligned(canvas, background2, 90, 140, 3);
                    DrawUtil.drawAligned(canvas, background2, 170, 140, 3);
                    break;

                case 3:
                    DrawUtil.drawAligned(canvas, background2, 90, 140, 3);
                    DrawUtil.drawAligned(canvas, background2, 170, 140, 3);
                    DrawUtil.drawAligned(canvas, background2, 240, 140, 3);
                    break;

                case 4:
                    DrawUtil.drawAligned(canvas, background2, 90, 140, 3);
                    DrawUtil.drawAligned(canvas, background2, 170, 140, 3);
                    DrawUtil.drawAligned(canvas, background2, 240, 140, 3);
                    DrawUtil.drawAligned(canvas, background2, 310, 140, 3);
                    break;

                case 5:
                    DrawUtil.drawAligned(canvas, background2, 90, 140, 3);
                    DrawUtil.drawAligned(canvas, background2, 170, 140, 3);
                    DrawUtil.drawAligned(canvas, background2, 240, 140, 3);
                    DrawUtil.drawAligned(canvas, background2, 310, 140, 3);
                    DrawUtil.drawAligned(canvas, background2, 390, 140, 3);
                    break;

                default:
                    break;
                }
                // The reward animation runs only when both bonusReady and bonusShowing are set. It
                // dims the screen with a translucent black fill before drawing on top.
                if (bonusReady && bonusShowing)
                {
                    DrawUtil.fillRect(canvas, 0, 0, 480, 320, 0x88000000);
                    // animStep stops at 15. Each frame lifts the reward row by 2 px, so it rises
                    // 30 px in total. This method never sets animStep back to 0.
                    if (animStep < 15)
                    {
                        animStep = animStep + 1;
                    }
                    // The reward given depends on how many have been collected so far (loadingX 0
                    // to 4). Each case then advances loadingX by one, so the next showing gives
                    // the next reward. For loadingX of 5 or more this switch draws nothing and
                    // nothing is committed.
                    switch (progress.loadingX)
                    {
                    case 0:
                        DrawUtil.drawAligned(canvas, frames[1], 165, 190 - animStep * 2, 3);
                        DrawUtil.drawAligned(canvas, iconsB[1], iconsB[1].getWidth() / 2 + 215, 195 - animStep * 2, 3);
                        DrawUtil.drawAligned(canvas, cursor, iconsB[1].getWidth() + 215 + frames[1].getWidth() / 2, 195 - animStep * 2, 3);
                        // The reward is committed on the frame the animation completes. The
                        // counter is incremented, the popup flags are cleared, loadingX advances,
                        // year, month and day are copied into progress, and the data is saved.
                        // Because the flags are cleared in the same step, the commit happens once
                        // per showing.
                        if (animStep >= 15)
                        {
                            progress.keyDelay++;
                            bonusShowing = false;
                            progress.loadingX++;
                            progress.loadingY = progress.year;
                            progress.scrollOffset = progress.month;
                            progress.scrollMax = progress.day;
                            dirty = false;
                            bonusReady = false;
                            GameData current = _Project.instance.gameView.payHelper;
                            // The save comes after every field is updated, so the stored copy
                            // already includes the new loadingX and date values.
                            GameData.storage.save(_Project.instance.gameView.payHelper);
                        }
                        break;

                    case 1:
                        DrawUtil.drawAligned(canvas, frames[2], 165, 190 - animStep * 2, 3);
                        DrawUtil.drawAligned(canvas, iconsB[2], iconsB[2].getWidth() / 2 + 215, 195 - animStep * 2, 3);
                        DrawUtil.drawAligned(canvas, cursor, iconsB[2].getWidth() + 215 + frames[2].getWidth() / 2, 195 - animStep * 2, 3);
                        if (animStep >= 15)
                        {
                            progress.pressCount++;
                            bonusShowing = false;
                            progress.loadingX++;
                            progress.loadingY = progress.year;
                            progress.scrollOffset = progress.month;
                            progress.scrollMax = progress.day;
                            dirty = false;
                            bonusReady = false;
                            GameData current = _Project.instance.gameView.payHelper;
                            GameData.storage.save(_Project.instance.gameView.payHelper);
                        }
                        break;

                    case 2:
                        DrawUtil.drawAligned(canvas, frames[5], 165, 190 - animStep * 2, 3);
                        DrawUtil.drawAligned(canvas, iconsB[5], iconsB[5].getWidth() / 2 + 215, 195 - animStep * 2, 3);
                        DrawUtil.drawAligned(canvas, cursor, iconsB[5].getWidth() + 215 + frames[5].getWidth() / 2, 195 - animStep * 2, 3);
                        if (animStep >= 15)
                        {
                            progress.menuIndex++;
                            bonusShowing = false;
                            progress.loadingX++;
                            progress.loadingY = progress.year;
                            progress.scrollOffset = progress.month;
                            progress.scrollMax = progress.day;
                            dirty = false;
                            bonusReady = false;
                            GameData current = _Project.instance.gameView.payHelper;
                            GameData.storage.save(_Project.instance.gameView.payHelper);
                        }
                        break;

                    case 3:
                        DrawUtil.drawAligned(canvas, frames[0], 165, 190 - animStep * 2, 3);
                        DrawUtil.drawAligned(canvas, iconsB[0], iconsB[0].getWidth() / 2 + 215, 195 - animStep * 2, 3);
                        DrawUtil.drawAligned(canvas, cursor, iconsB[0].getWidth() + 215 + frames[0].getWidth() / 2, 195 - animStep * 2, 3);
                        if (animStep >= 15)
                        {
                            progress.keyRepeat++;
                            bonusShowing = false;
                            progress.loadingX++;
                            progress.loadingY = progress.year;
                            progress.scrollOffset = progress.month;
                            progress.scrollMax = progress.day;
                            dirty = false;
                            bonusReady = false;
                            GameData current = _Project.instance.gameView.payHelper;
                            GameData.storage.save(_Project.instance.gameView.payHelper);
                        }
                        break;

                    case 4:
                        // The fifth reward is chosen by score. score indexes frames and iconsB
                        // directly, so it has to be a valid index into both arrays. The matching
                        // counter gets +3 instead of +1.
                        DrawUtil.drawAligned(canvas, frames[score], 160, 190 - animStep * 2, 3);
                        DrawUtil.drawAligned(canvas, iconsB[score], iconsB[score].getWidth() / 2 + 215, 195 - animStep * 2, 3);
                        // This case draws background3 after the icon, where the other cases draw
                        // cursor.
                        DrawUtil.drawAligned(canvas, background3, iconsB[score].getWidth() + 215 + frames[score].getWidth() / 2, 195 - animStep * 2, 3);
                        if (animStep >= 15)
                        {
                            // A score outside 0 to 5 adds nothing, but the popup still closes and
                            // loadingX still advances.
                            switch (score)
                            {
                            case 0:
                                progress.keyRepeat += 3;
                                break;

                            case 1:
                                progress.keyDelay += 3;
                                break;

                            case 2:
                                progress.pressCount += 3;
                                break;

                            case 3:
                                progress.pressTotal += 3;
                                break;

                            case 4:
                                progress.lastKey += 3;
                                break;

                            case 5:
                                progress.menuIndex += 3;
                                break;

                            default:
                                break;
                            }
                            bonusShowing = false;
                            progress.loadingX++;
                            progress.loadingY = progress.year;
                            progress.scrollOffset = progress.month;
                            progress.scrollMax = progress.day;
                            dirty = false;
                            bonusReady = false;
                            GameData current = _Project.instance.gameView.payHelper;
                            GameData.storage.save(_Project.instance.gameView.payHelper);
                        }
                        break;

                    default:
                        break;
                    }
                }
            }
            // The side panel is drawn after the clouds and popup, so it covers them. Each toggle
            // and flag shows its on or off sprite from the stored exitAsked and buyAsked flags.
            if (showSide)
            {
                DrawUtil.drawAligned(canvas, cornerBitmap, 240, 160, 3);
                if (!progress.exitAsked)
                {
                    toggleOff.draw(canvas);
                } else
                {
                    toggleOn.draw(canvas);
                }
                if (!progress.buyAsked)
                {
                    flagOff.draw(canvas);
                } else
                {
                    flagOn.draw(canvas);
                }
                pausePanel.draw(canvas);
            }
        }
        // The level carousel replaces the normal overlays. It first darkens the whole 480x320 area
        // with a slightly heavier dim (0x99) than the popups use (0x88).
        if (active2)
        {
            DrawUtil.fillRect(canvas, 0, 0, 480, 320, 0x99000000);
            // chapterIndex is static, so the selected chapter is shared by every instance of this
            // screen. Values outside 0 to 4 show only the dim layer and footers.
            if (chapterIndex == 0)
            {
                DrawUtil.drawAligned(canvas, panelBackground, 0, 0, 20);
                // The sort call before each loop fills order2, and the loop reads cards through
                // it, so it controls which card is painted last and ends up on top. order2 needs
                // at least as many entries as the list being drawn.
                sortBySpeed(lanes0);
                for(int i = 0 ; i < lanes0.size() ; i++)
                {
                    // Each card is scaled by its distance from the screen centre: scale = 1 - |240
                    // - (x + scrollOffset)| / 480. At 240 the scale is 1.0, at 0 or 480 it is 0.5,
                    // and at -240 or 720 it is 0. Past that the scale goes negative. Every overlay
                    // on the card uses the same factor and pivot so it shrinks with the card.
                    DrawUtil.drawScaledAt(canvas, ((Sprite2)lanes0.get(order2[i])).image , ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, ((Sprite2)lanes0.get(order2[i])).y, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset  , ((Sprite2)lanes0.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f));
                    DrawUtil.drawScaledAt(canvas, shadowSprite, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, ((Sprite2)lanes0.get(order2[i])).y, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset  , ((Sprite2)lanes0.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f));
                    // Stars sit on a fixed row at y 225 under the card, but they scale around the
                    // card's pivot. One star is centred. Two are at -20 and +20. Three are at -40,
                    // 0 and +40.
                    if(progress.stars[((Sprite2)lanes0.get(order2[i])).index]==1)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, 225, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, ((Sprite2)lanes0.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(progress.stars[((Sprite2)lanes0.get(order2[i])).index]==2)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes0.get(order2[i])).x - 20 + scrollOffset, 225, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, ((Sprite2)lanes0.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset + 20, 225, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, ((Sprite2)lanes0.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(progress.stars[((Sprite2)lanes0.get(order2[i])).index]==3)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes0.get(order2[i])).x - 40 + scrollOffset, 225, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, ((Sprite2)lanes0.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, 225, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, ((Sprite2)lanes0.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset + 40, 225, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, ((Sprite2)lanes0.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f));
                    }
                    // The lock badge is drawn only while the card's entry in progress.unlocked is
                    // false. It sits 100 px to the right of the card centre and is scaled with the
                    // card.
                    if(!progress.unlocked[((Sprite2)lanes0.get(order2[i])).index])
                        DrawUtil.drawScaledAt(canvas, lockIcon, ((Sprite2)lanes0.get(order2[i])).x + 100 + scrollOffset, 205, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, ((Sprite2)lanes0.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f));
                    // The printed number is index + 1, so the first card of this list shows as 1.
                    DrawUtil.drawNumberScaled(canvas, numberBitmap,((Sprite2)lanes0.get(i)).index+1, ((Sprite2)lanes0.get(order2[i])).x - 65 + scrollOffset, 110, (numberBitmap.getWidth()/10) , numberBitmap.getHeight() ,1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f), ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, ((Sprite2)lanes0.get(order2[i])).y);
                    // The bonus badge is drawn 100 px right of the card centre at y 100, scaled
                    // with the card.
                    if(progress.bonus[((Sprite2)lanes0.get(i)).index])
                        DrawUtil.drawScaledAt(canvas, bonusIcon,((Sprite2)lanes0.get(order2[i])).x + 100 + scrollOffset, 100, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, ((Sprite2)lanes0.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f));
                }
            }else if (chapterIndex == 1)
            {
                DrawUtil.drawAligned(canvas, panelBackground, 0, 0, 20);
                sortByRank(lanes1);
                for(int i = 0 ; i < lanes1.size() ; i++)
                {
                    DrawUtil.drawScaledAt(canvas, ((Sprite2)lanes1.get(order2[i])).image , ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, ((Sprite2)lanes1.get(order2[i])).y, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset  , ((Sprite2)lanes1.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f));
                    DrawUtil.drawScaledAt(canvas, shadowSprite, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, ((Sprite2)lanes1.get(order2[i])).y, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset  , ((Sprite2)lanes1.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f));
                    if(progress.stars[((Sprite2)lanes1.get(order2[i])).index]==1)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, 225, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, ((Sprite2)lanes1.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(progress.stars[((Sprite2)lanes1.get(order2[i])).index]==2)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes1.get(order2[i])).x - 20 + scrollOffset, 225, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, ((Sprite2)lanes1.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset + 20, 225, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, ((Sprite2)lanes1.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(progress.stars[((Sprite2)lanes1.get(order2[i])).index]==3)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes1.get(order2[i])).x - 40 + scrollOffset, 225, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, ((Sprite2)lanes1.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, 225, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, ((Sprite2)lanes1.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset + 40, 225, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, ((Sprite2)lanes1.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(!progress.unlocked[((Sprite2)lanes1.get(order2[i])).index])
                        DrawUtil.drawScaledAt(canvas, lockIcon, ((Sprite2)lanes1.get(order2[i])).x + 100 + scrollOffset, 205, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, ((Sprite2)lanes1.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f));
                    // The numbering restarts for this chapter: index 4 prints as 1, index 5 as 2,
                    // and so on.
                    DrawUtil.drawNumberScaled(canvas, numberBitmap,((Sprite2)lanes1.get(i)).index-4+1, ((Sprite2)lanes1.get(order2[i])).x - 65 + scrollOffset, 110, (numberBitmap.getWidth()/10) , numberBitmap.getHeight() ,1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f), ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, ((Sprite2)lanes1.get(order2[i])).y);
                    if(progress.bonus[((Sprite2)lanes1.get(i)).index])
                        DrawUtil.drawScaledAt(canvas, bonusIcon,((Sprite2)lanes1.get(order2[i])).x + 100 + scrollOffset, 100, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, ((Sprite2)lanes1.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f));
                }
            }else  if (chapterIndex == 2)
            {
                DrawUtil.drawAligned(canvas, panelBackground, 0, 0, 20);
                sortByDepth(lanes2);
                for(int i = 0 ; i < lanes2.size() ; i++)
                {
                    DrawUtil.drawScaledAt(canvas, ((Sprite2)lanes2.get(order2[i])).image , ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, ((Sprite2)lanes2.get(order2[i])).y, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset  , ((Sprite2)lanes2.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f));
                    DrawUtil.drawScaledAt(canvas, shadowSprite, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, ((Sprite2)lanes2.get(order2[i])).y, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset  , ((Sprite2)lanes2.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f));
                    if(progress.stars[((Sprite2)lanes2.get(order2[i])).index]==1)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, 225, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, ((Sprite2)lanes2.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(progress.stars[((Sprite2)lanes2.get(order2[i])).index]==2)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes2.get(order2[i])).x - 20 + scrollOffset, 225, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, ((Sprite2)lanes2.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset + 20, 225, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, ((Sprite2)lanes2.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(progress.stars[((Sprite2)lanes2.get(order2[i])).index]==3)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes2.get(order2[i])).x - 40 + scrollOffset, 225, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, ((Sprite2)lanes2.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, 225, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, ((Sprite2)lanes2.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset + 40, 225, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, ((Sprite2)lanes2.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(!progress.unlocked[((Sprite2)lanes2.get(order2[i])).index])
                        DrawUtil.drawScaledAt(canvas, lockIcon, ((Sprite2)lanes2.get(order2[i])).x + 100 + scrollOffset, 205, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, ((Sprite2)lanes2.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f));
                    // Index 8 prints as 1 here.
                    DrawUtil.drawNumberScaled(canvas, numberBitmap,((Sprite2)lanes2.get(i)).index-8+1, ((Sprite2)lanes2.get(order2[i])).x - 65 + scrollOffset, 110, (numberBitmap.getWidth()/10) , numberBitmap.getHeight() ,1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f), ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, ((Sprite2)lanes2.get(order2[i])).y);
                    if(progress.bonus[((Sprite2)lanes2.get(i)).index])
                        DrawUtil.drawScaledAt(canvas, bonusIcon,((Sprite2)lanes2.get(order2[i])).x + 100 + scrollOffset, 100, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, ((Sprite2)lanes2.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f));
                }
            } else  if (chapterIndex == 3)
            {
                DrawUtil.drawAligned(canvas, panelBackground, 0, 0, 20);
                sortIndicesByValue(lanes3);
                for(int i = 0 ; i < lanes3.size() ; i++)
                {
                    DrawUtil.drawScaledAt(canvas, ((Sprite2)lanes3.get(order2[i])).image , ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, ((Sprite2)lanes3.get(order2[i])).y, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset  , ((Sprite2)lanes3.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f));
                    DrawUtil.drawScaledAt(canvas, shadowSprite, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, ((Sprite2)lanes3.get(order2[i])).y, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset  , ((Sprite2)lanes3.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f));
                    if(progress.stars[((Sprite2)lanes3.get(order2[i])).index]==1)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, 225, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, ((Sprite2)lanes3.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(progress.stars[((Sprite2)lanes3.get(order2[i])).index]==2)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes3.get(order2[i])).x - 20 + scrollOffset, 225, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, ((Sprite2)lanes3.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset + 20, 225, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, ((Sprite2)lanes3.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(progress.stars[((Sprite2)lanes3.get(order2[i])).index]==3)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes3.get(order2[i])).x - 40 + scrollOffset, 225, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, ((Sprite2)lanes3.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, 225, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, ((Sprite2)lanes3.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset + 40, 225, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, ((Sprite2)lanes3.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(!progress.unlocked[((Sprite2)lanes3.get(order2[i])).index])
                        DrawUtil.drawScaledAt(canvas, lockIcon, ((Sprite2)lanes3.get(order2[i])).x + 100 + scrollOffset, 205, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, ((Sprite2)lanes3.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f));
                    // Index 12 prints as 1 here.
                    DrawUtil.drawNumberScaled(canvas, numberBitmap,((Sprite2)lanes3.get(i)).index-12+1, ((Sprite2)lanes3.get(order2[i])).x - 65 + scrollOffset, 110, (numberBitmap.getWidth()/10) , numberBitmap.getHeight() ,1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f), ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, ((Sprite2)lanes3.get(order2[i])).y);
                    if(progress.bonus[((Sprite2)lanes3.get(i)).index])
                        DrawUtil.drawScaledAt(canvas, bonusIcon,((Sprite2)lanes3.get(order2[i])).x + 100 + scrollOffset, 100, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, ((Sprite2)lanes3.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f));
                }
            }else  if (chapterIndex == 4)
            {
                DrawUtil.drawAligned(canvas, panelBackground, 0, 0, 20);
                // This chapter calls resetList instead of a sort before reading order2.
                resetList(lanes4);
                for(int i = 0 ; i < lanes4.size() ; i++)
                {
                    DrawUtil.drawScaledAt(canvas, ((Sprite2)lanes4.get(order2[i])).image , ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, ((Sprite2)lanes4.get(order2[i])).y, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset  , ((Sprite2)lanes4.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f));
                    DrawUtil.drawScaledAt(canvas, shadowSprite, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, ((Sprite2)lanes4.get(order2[i])).y, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset  , ((Sprite2)lanes4.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f));
                    if(progress.stars[((Sprite2)lanes4.get(order2[i])).index]==1)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, 225, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, ((Sprite2)lanes4.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(progress.stars[((Sprite2)lanes4.get(order2[i])).index]==2)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes4.get(order2[i])).x - 20 + scrollOffset, 225, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, ((Sprite2)lanes4.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset + 20, 225, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, ((Sprite2)lanes4.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(progress.stars[((Sprite2)lanes4.get(order2[i])).index]==3)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes4.get(order2[i])).x - 40 + scrollOffset, 225, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, ((Sprite2)lanes4.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, 225, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, ((Sprite2)lanes4.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset + 40, 225, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, ((Sprite2)lanes4.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(!progress.unlocked[((Sprite2)lanes4.get(order2[i])).index])
                        DrawUtil.drawScaledAt(canvas, lockIcon, ((Sprite2)lanes4.get(order2[i])).x + 100 + scrollOffset, 205, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, ((Sprite2)lanes4.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f));
                    // Index 16 prints as 1 here.
                    DrawUtil.drawNumberScaled(canvas, numberBitmap,((Sprite2)lanes4.get(i)).index-16+1, ((Sprite2)lanes4.get(order2[i])).x - 65 + scrollOffset, 110, (numberBitmap.getWidth()/10) , numberBitmap.getHeight() ,1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f), ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, ((Sprite2)lanes4.get(order2[i])).y);
                    if(progress.bonus[((Sprite2)lanes4.get(i)).index])
                        DrawUtil.drawScaledAt(canvas, bonusIcon,((Sprite2)lanes4.get(order2[i])).x + 100 + scrollOffset, 100, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, ((Sprite2)lanes4.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f));
                }
            }
            // The footer sprites are drawn after the cards, so they stay on top of the carousel.
            footerA.draw(canvas);
            footerB.draw(canvas);
            footerC.draw(canvas);
        }
        // The menu dialog is drawn last in the frame, so it covers everything else, including the
        // carousel.
        if (hideMenu)
        {
            DrawUtil.fillRect(canvas, 0, 0, 480, 320, 0x88000000);
            DrawUtil.drawAligned(canvas, dialogBg, 240, 170, 3);
            DrawUtil.drawAligned(canvas, centerBanner, 240, 55, 3);
            // A toggleState other than 0 or 1 draws no button image and no arrow; only the fire
            // button is drawn.
            switch (toggleState)
            {
            case 0:
                DrawUtil.drawAligned(canvas, btnImage, 240, 170, 3);
                // The animation is switched only when the arrow is not already in the 2/3 pair.
                // This lets a running animation continue instead of restarting every frame.
                if (arrowSprite.getAnimation() != 2 && arrowSprite.getAnimation() != 3)
                {
                    arrowSprite.setAnimation(2);
                }
                // The arrow sits 8 px past the right edge of the dialog when toggleState is 0.
                arrowSprite.setPosition(dialogBg.getWidth() / 2 + 240 + 8, 170);
                arrowSprite.draw(canvas);
                break;

            case 1:
                DrawUtil.drawAligned(canvas, imageSlotOff, 240, 170, 3);
                // The animation is switched only when the arrow is not already in the 0/1 pair.
                if (arrowSprite.getAnimation() != 0 && arrowSprite.getAnimation() != 1)
                {
                    arrowSprite.setAnimation(0);
                }
                // The arrow sits 2 px left of the dialog's left edge when toggleState is 1.
                arrowSprite.setPosition(240 - dialogBg.getWidth() / 2 - 2, 170);
                arrowSprite.draw(canvas);
                break;

            default:
                break;
            }
            buttonFire.draw(canvas);
        }
    }

}
