package game.ProjectA16.battle;

import android.graphics.Bitmap;
import com.evnelia.util.GameUtil;
import com.engine.sprite.anim.SpriteData;
import com.engine.sprite.anim.SpritePlayer;
import java.util.ArrayList;

public final class GameScreen {

    public ArrayList towers = new ArrayList<>();
    public int currentWave;
    public static int currentCount;
    public static int gold, lives;
    public ArrayList tiles = new ArrayList<>();

    public static int spawnX, spawnY;
    public int cardSerial;

    public static int pendingCount;
    public int cellCount;
    public boolean active;
    public boolean muted;
    private MenuManager progress;

    public static int tutorialStep;
    public static int levelIndex;
    public static int chapterIndex;

    public SpritePlayer closeButton;
    public SpritePlayer renderer;
    public Bitmap background3;
    public Bitmap[] frames2;
    public Bitmap cardOpenImage;

    public static SpriteData upgradeSprite;
    public static SpriteData buildPanelSprite;
    public static SpriteData buildEffectSprite;
    public static SpriteData upgradeEffectSprite;
    public static SpriteData greenTileSprite1,  greenTileSprite2,  greenTileSprite3;
    public static SpriteData greenTileSprite4,  greenTileSprite5,  greenTileSprite6;
    public static SpriteData greenTileSprite7,  greenTileSprite8,  greenTileSprite9;
    public static SpriteData greenTileSprite10,  greenTileSprite11;
    public static SpriteData coinXSprite,  coinZSprite,  coinDSprite,  itemIconSprite;
    public static Bitmap cannonBaseImage;
    public static Bitmap rocketBaseImage;
     public static SpriteData []unitSprites;
    public static SpriteData cannonBulletSprite,  ghostBulletSprite,  flyBombSprite,snowBulletSprite,wheelBulletSprite;
    public static SpriteData germBulletSprite,  kingFlowerAttackSprite,  iceFruitAttackSprite,  fireDemonAttackSprite;
    public static SpriteData bBuildSprite3,  bBuildSprite6,  fanAttackSprite, rocketBulletSprite,arrowTowerEffectSprite;
    public static SpriteData transformFlowerSprite,transformDahuangSprite,transformGermSprite ,transformIceDemonSprite,
            transformKingFlowerSprite ,transformIceWheelSprite,transformWheelSprite ; 
    

    public static SpriteData  cannonSmokeSprite,flyBombFlashSprite,cannonHitSprite,flyBombHitSprite;
   
    public static SpriteData greenTileSprite12,  greenTileSprite13,greenTileSprite14,greenTileSprite15;
    public static SpriteData blueTileSprite5,  blueTileSprite1,  blueTileSprite6,  blueTileSprite4;
     public static SpriteData blueTileSprite3,  blueTileSprite2;
     public static SpriteData specialTileSprite1,  specialTileSprite2,  specialTileSprite3;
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
     
    public static SpriteData bBuildSprite4,  bBuildSprite5,  sBuildSprite1,  sBuildSprite2;
    public static SpriteData sBuildSprite3,  sBuildSprite4,  sBuildSprite5,  sBuildSprite6;
    public static SpriteData zBuildSprite1,  zBuildSprite2,  zBuildSprite3,  zBuildSprite4;
    public static SpriteData zBuildSprite5,  zBuildSprite6;
    public static SpriteData ghostHitSprite,ghostFlashSprite, snowHitSprite, wheelHitSprite, kingFlowerHitSprite;
    
    public static SpriteData germHitSprite, rocketHitSprite,arrowHitSprite,iceDemonEffectSprite , fireDemonHitSprite,fanHitSprite;
    public static SpriteData cBuildSprite1,  cBuildSprite2,  cBuildSprite3,  cBuildSprite4;
    public static SpriteData cBuildSprite5,  cBuildSprite6,  cBuildSprite7,  cBuildSprite8;
     public static SpriteData bBuildSprite1,  bBuildSprite2;
     public static Bitmap barImage,barFrame;
     public static SpriteData minionPitSprite;

     public static SpritePlayer introPanel,  hintPanel, defeatAnim;
    public static SpriteData goldenFlowerEffectSprite;
    public static SpriteData monsterKingEffectSprite,  freezeEffectSprite,  germSlowSprite;
   public static SpriteData  iceFreezeStateSprite;
    public static Bitmap pricePlateImage, priceDigitsImage;


    /**
     * Loads the images, sprites and start state for one scene, picked by n; a value with no case
     * loads nothing. System.gc() runs first to ask for memory to be freed before this batch of
     * bitmaps is decoded.
     */
    private void loadScene(byte n) {
        
        // clean up
        System.gc();
        
        switch (n) {
            case 0:
                loadingImage = GameUtil.loadImage("pause/1");
                imgBanner = GameUtil.loadImage("logo/logo");
                logoSmall = GameUtil.loadImage("logo/logo_s");
                MenuManager.soundPlayer.initSounds();
                break;
            case 12: {
                loadingSprite = new SpritePlayer(new SpriteData("loading/LOADING.sprite",GameUtil.loadImage("loading/LOADING")));
                loadingTextSprite = new SpritePlayer(new SpriteData("loading/LOADINGwenzi.sprite",GameUtil.loadImage("loading/LOADINGwenzi")));
                greenTileSprite1 = new SpriteData("sprite/G-1.sprite", GameUtil.loadImage("sprite/G-1"));
                greenTileSprite2 = new SpriteData("sprite/G-2.sprite", GameUtil.loadImage("sprite/G-2"));
                greenTileSprite3 = new SpriteData("sprite/G-3.sprite", GameUtil.loadImage("sprite/G-3"));
                greenTileSprite4 = new SpriteData("sprite/G-4.sprite", GameUtil.loadImage("sprite/G-4"));
                greenTileSprite5 = new SpriteData("sprite/G-5.sprite", GameUtil.loadImage("sprite/G-5"));
                greenTileSprite6 = new SpriteData("sprite/G-6.sprite", GameUtil.loadImage("sprite/G-6"));
                greenTileSprite7 = new SpriteData("sprite/G-7.sprite", GameUtil.loadImage("sprite/G-7"));
                greenTileSprite8 = new SpriteData("sprite/G-8.sprite", GameUtil.loadImage("sprite/G-8"));
                greenTileSprite9 = new SpriteData("sprite/G-9.sprite", GameUtil.loadImage("sprite/G-9"));
                greenTileSprite10 = new SpriteData("sprite/G-10.sprite", GameUtil.loadImage("sprite/G-10"));
                greenTileSprite11 = new SpriteData("sprite/G-11.sprite", GameUtil.loadImage("sprite/G-11"));
                greenTileSprite12 = new SpriteData("sprite/G-12.sprite", GameUtil.loadImage("sprite/G-12"));
                greenTileSprite13 = new SpriteData("sprite/G-13.sprite", GameUtil.loadImage("sprite/G-13"));
                greenTileSprite14 = new SpriteData("sprite/G-14.sprite", GameUtil.loadImage("sprite/G-14"));
                greenTileSprite15 = new SpriteData("sprite/G-15.sprite", GameUtil.loadImage("sprite/G-15"));

              blueTileSprite5 = new SpriteData("sprite/B-5.sprite", GameUtil.loadImage("sprite/B-5"));
                blueTileSprite1 = new SpriteData("sprite/B-1.sprite", GameUtil.loadImage("sprite/B-1"));
                blueTileSprite6 = new SpriteData("sprite/B-6.sprite", GameUtil.loadImage("sprite/B-6"));
                blueTileSprite4 = new SpriteData("sprite/B-4.sprite", GameUtil.loadImage("sprite/B-4"));
                blueTileSprite3 = new SpriteData("sprite/B-3.sprite", GameUtil.loadImage("sprite/B-3"));
                blueTileSprite2 = new SpriteData("sprite/B-2.sprite", GameUtil.loadImage("sprite/B-2"));
                specialTileSprite1 = new SpriteData("sprite/S-1.sprite", GameUtil.loadImage("sprite/S-1"));
                specialTileSprite2 = new SpriteData("sprite/S-2.sprite", GameUtil.loadImage("sprite/S-2"));
                specialTileSprite3 = new SpriteData("sprite/S-3.sprite", GameUtil.loadImage("sprite/S-3"));
                specialTileSprite4 = new SpriteData("sprite/S-4.sprite", GameUtil.loadImage("sprite/S-4"));

                // Twelve unit sprites are read from "ta/1" to "ta/12", so index i holds file i +
                // 1.
                unitSprites = new SpriteData[12];
                for (int i = 0; i < unitSprites.length; i++) {
                    unitSprites[i] = new SpriteData("ta/" + (i + 1) + ".sprite", GameUtil.loadImage("ta/" + (i + 1)));
                }
                cBuildSprite1 = new SpriteData("jianzhu/13/c-1-80x80.sprite", GameUtil.loadImage("jianzhu/13/c-1-80x80"));
                cBuildSprite2 = new SpriteData("jianzhu/13/c-2-80x80.sprite", GameUtil.loadImage("jianzhu/13/c-2-80x80"));
                cBuildSprite3 = new SpriteData("jianzhu/13/c-3-40x80.sprite", GameUtil.loadImage("jianzhu/13/c-3-40x80"));
                cBuildSprite4 = new SpriteData("jianzhu/13/c-4-40x40.sprite", GameUtil.loadImage("jianzhu/13/c-4-40x40"));
                cBuildSprite5 = new SpriteData("jianzhu/13/c-5-80x40.sprite", GameUtil.loadImage("jianzhu/13/c-5-80x40"));
                cBuildSprite6 = new SpriteData("jianzhu/13/c-6-40x40.sprite", GameUtil.loadImage("jianzhu/13/c-6-40x40"));
                cBuildSprite7 = new SpriteData("jianzhu/13/c-7-40x40.sprite", GameUtil.loadImage("jianzhu/13/c-7-40x40"));
                cBuildSprite8 = new SpriteData("jianzhu/13/c-8-40x40.sprite", GameUtil.loadImage("jianzhu/13/c-8-40x40"));
                bBuildSprite1 = new SpriteData("jianzhu/2/b-1-80x80.sprite", GameUtil.loadImage("jianzhu/2/b-1-80x80"));
                bBuildSprite2 = new SpriteData("jianzhu/2/b-2-80x80.sprite", GameUtil.loadImage("jianzhu/2/b-2-80x80"));
                bBuildSprite3 = new SpriteData("jianzhu/2/b-3-80x40.sprite", GameUtil.loadImage("jianzhu/2/b-3-80x40"));
                bBuildSprite4 = new SpriteData("jianzhu/2/b-4-40x40.sprite", GameUtil.loadImage("jianzhu/2/b-4-40x40"));
                bBuildSprite5 = new SpriteData("jianzhu/2/b-5-40x40.sprite", GameUtil.loadImage("jianzhu/2/b-5-40x40"));
                bBuildSprite6 = new SpriteData("jianzhu/2/b-6-40x80.sprite", GameUtil.loadImage("jianzhu/2/b-6-40x80"));
                sBuildSprite1 = new SpriteData("jianzhu/4/s-1-80x80.sprite", GameUtil.loadImage("jianzhu/4/s-1-80x80"));
                sBuildSprite2 = new SpriteData("jianzhu/4/s-2-80x80.sprite", GameUtil.loadImage("jianzhu/4/s-2-80x80"));
                sBuildSprite3 = new SpriteData("jianzhu/4/s-3-40x80.sprite", GameUtil.loadImage("jianzhu/4/s-3-40x80"));
                sBuildSprite4 = new SpriteData("jianzhu/4/s-4-40x40.sprite", GameUtil.loadImage("jianzhu/4/s-4-40x40"));
                sBuildSprite5 = new SpriteData("jianzhu/4/s-5-80x40.sprite", GameUtil.loadImage("jianzhu/4/s-5-80x40"));
                sBuildSprite6 = new SpriteData("jianzhu/4/s-6-40x40.sprite", GameUtil.loadImage("jianzhu/4/s-6-40x40"));
                zBuildSprite5 = new SpriteData("jianzhu/5/z-5-40x40.sprite", GameUtil.loadImage("jianzhu/5/z-5-40x40"));
                zBuildSprite1 = new SpriteData("jianzhu/5/z-1-80x80.sprite", GameUtil.loadImage("jianzhu/5/z-1-80x80"));
                zBuildSprite2 = new SpriteData("jianzhu/5/z-2-80x80.sprite", GameUtil.loadImage("jianzhu/5/z-2-80x80"));
                zBuildSprite3 = new SpriteData("jianzhu/5/z-3-40x80.sprite", GameUtil.loadImage("jianzhu/5/z-3-40x80"));
                zBuildSprite4 = new SpriteData("jianzhu/5/z-4-40x40.sprite", GameUtil.loadImage("jianzhu/5/z-4-40x40"));
                zBuildSprite5 = new SpriteData("jianzhu/5/z-5-40x40.sprite", GameUtil.loadImage("jianzhu/5/z-5-40x40"));
                zBuildSprite6 = new SpriteData("jianzhu/5/z-6-80x40.sprite", GameUtil.loadImage("jianzhu/5/z-6-80x40"));

                // shop
                shopTitle = GameUtil.loadImage("shop/shangdian");
                // All eight step buttons share one SpriteData and differ only by animation index
                // and position.
                SpriteData anim = new SpriteData("shop/shangdiananniu.sprite",GameUtil.loadImage("shop/shangdiananniu"));
                               
                btnStepA = new SpritePlayer(anim);btnStepA.setAnimation(14);
                // Each x is half the button width plus a fixed offset. The y is the full height
                // plus an offset, so the position marks the bottom centre rather than the top-left
                // corner.
                btnStepA.setPosition(btnStepA.getWidth() / 2 + 424, btnStepA.getHeight() + 27);
                btnStepB = new SpritePlayer(anim);btnStepB.setAnimation(12);
                btnStepB.setPosition(btnStepB.getWidth() / 2 + 235, btnStepB.getHeight() + 155);
                btnStepC = new SpritePlayer(anim);btnStepC.setAnimation(1);
                btnStepC.setPosition(btnStepC.getWidth() / 2 + 100, btnStepC.getHeight() + 215);
                btnStepD = new SpritePlayer(anim);btnStepD.setAnimation(3);
                btnStepD.setPosition(btnStepD.getWidth() / 2 + 150, btnStepD.getHeight() + 215);
                btnStepE = new SpritePlayer(anim);btnStepE.setAnimation(5);
                btnStepE.setPosition(btnStepE.getWidth() / 2 + 200, btnStepE.getHeight() + 215);
                btnStepF = new SpritePlayer(anim);btnStepF.setAnimation(7);
                btnStepF.setPosition(btnStepF.getWidth() / 2 + 250, btnStepF.getHeight() + 215);
                btnStepG = new SpritePlayer(anim);btnStepG.setAnimation(9);
                btnStepG.setPosition(btnStepG.getWidth() / 2 + 300, btnStepG.getHeight() + 215);
                btnStepH = new SpritePlayer(anim);btnStepH.setAnimation(11);
                btnStepH.setPosition(btnStepH.getWidth() / 2 + 350, btnStepH.getHeight() + 215);

                shopItem1 = new SpritePlayer(new SpriteData("shop/1.sprite", GameUtil.loadImage("shop/1")));
                shopItem1.setPosition(150, 200);
                shopItem2 = new SpritePlayer(new SpriteData("shop/2.sprite", GameUtil.loadImage("shop/2")));
                shopItem2.setPosition(150, 140);
                shopItem3 = new SpritePlayer(new SpriteData("shop/3.sprite", GameUtil.loadImage("shop/3")));
                shopItem3.setPosition(150, 190);
                shopItem4 = new SpritePlayer(new SpriteData("shop/4.sprite", GameUtil.loadImage("shop/4")));
                shopItem4.setPosition(150, 170);
                shopItem5 = new SpritePlayer(new SpriteData("shop/5.sprite", GameUtil.loadImage("shop/5")));
                shopItem5.setPosition(150, 200);
                shopItem6 = new SpritePlayer(new SpriteData("shop/6.sprite", GameUtil.loadImage("shop/6")));
                shopItem6.setPosition(150, 170);
                shopText1 = GameUtil.loadImage("shop/wenzi/1");
                shopText2 = GameUtil.loadImage("shop/wenzi/2");
                shopText3 = GameUtil.loadImage("shop/wenzi/3");
                shopText4 = GameUtil.loadImage("shop/wenzi/4");
                shopText5 = GameUtil.loadImage("shop/wenzi/5");
                shopText6 = GameUtil.loadImage("shop/wenzi/6");
                // The tutorial always starts over from its first step when this scene loads.
                tutorialStep = 0;
                cannonBulletSprite = new SpriteData("ta/shanpaozidan.sprite", GameUtil.loadImage("ta/shanpaozidan"));
                cannonSmokeSprite = new SpriteData("ta/shanpaoyanwu.sprite", GameUtil.loadImage("ta/shanpaoyanwu"));
                flyBombFlashSprite = new SpriteData("ta/feidieshanguang.sprite", GameUtil.loadImage("ta/feidieshanguang"));
                cannonHitSprite = new SpriteData("ta/shanpaodajitexiao.sprite", GameUtil.loadImage("ta/shanpaodajitexiao"));
                flyBombSprite = new SpriteData("ta/feidiepaodan.sprite", GameUtil.loadImage("ta/feidiepaodan"));
                flyBombHitSprite = new SpriteData("ta/feidiegongjitexiao.sprite", GameUtil.loadImage("ta/feidiegongjitexiao"));
                ghostFlashSprite = new SpriteData("ta/dianmogushanguang.sprite", GameUtil.loadImage("ta/dianmogushanguang"));
                ghostHitSprite = new SpriteData("ta/dianmogugongjitexiao.sprite", GameUtil.loadImage("ta/dianmogugongjitexiao"));
                ghostBulletSprite = new SpriteData("ta/dianmoguzidan.sprite", GameUtil.loadImage("ta/dianmoguzidan"));
                snowHitSprite = new SpriteData("ta/xuehuagongjitexiao.sprite", GameUtil.loadImage("ta/xuehuagongjitexiao"));
                snowBulletSprite = new SpriteData("ta/xuehuazidan.sprite", GameUtil.loadImage("ta/xuehuazidan"));
                wheelHitSprite = new SpriteData("ta/chilungongjitexiao.sprite", GameUtil.loadImage("ta/chilungongjitexiao"));
                wheelBulletSprite = new SpriteData("ta/chulunzidan.sprite", GameUtil.loadImage("ta/chulunzidan"));
                kingFlowerHitSprite = new SpriteData("ta/dawanghuagongjitexiao.sprite", GameUtil.loadImage("ta/dawanghuagongjitexiao"));
                kingFlowerAttackSprite = new SpriteData("ta/dawanghuagongji.sprite", GameUtil.loadImage("ta/dawanghuagongji"));
                germHitSprite = new SpriteData("ta/xijungongjitexiao.sprite", GameUtil.loadImage("ta/xijungongjitexiao"));
                germBulletSprite = new SpriteData("ta/xijunzidan.sprite", GameUtil.loadImage("ta/xijunzidan"));
                iceDemonEffectSprite = new SpriteData("ta/bingmogutexiao.sprite", GameUtil.loadImage("ta/bingmogutexiao"));
                iceFruitAttackSprite = new SpriteData("ta/bingmingguogongji.sprite", GameUtil.loadImage("ta/bingmingguogongji"));
                fireDemonHitSprite = new SpriteData("ta/huomogugongjitexiao.sprite", GameUtil.loadImage("ta/huomogugongjitexiao"));
                fireDemonAttackSprite = new SpriteData("ta/huomogugongji.sprite", GameUtil.loadImage("ta/huomogugongji"));
                fanHitSprite = new SpriteData("ta/fengshangongjitexiao.sprite", GameUtil.loadImage("ta/fengshangongjitexiao"));
                fanAttackSprite = new SpriteData("ta/fengshangongji.sprite", GameUtil.loadImage("ta/fengshangongji"));

                rocketHitSprite = new SpriteData("ta/huojiangongjitexiao.sprite", GameUtil.loadImage("ta/huojiangongjitexiao"));
                rocketBulletSprite = new SpriteData("ta/huojianzidan.sprite", GameUtil.loadImage("ta/huojianzidan"));

                arrowHitSprite = new SpriteData("ta/gongjiangongjitexiao.sprite", GameUtil.loadImage("ta/gongjiangongjitexiao"));
                arrowTowerEffectSprite = new SpriteData("ta/gongjiantexiao.sprite", GameUtil.loadImage("ta/gongjiantexiao"));


                transformFlowerSprite = new SpriteData("ta/bianshendahuangfen.sprite", GameUtil.loadImage("ta/bianshenhuahuo"));
                transformDahuangSprite = new SpriteData("ta/bianshendahuangfen.sprite", GameUtil.loadImage("ta/bianshendahuangfen"));
                transformGermSprite = new SpriteData("ta/bianshenxijuntexiao.sprite", GameUtil.loadImage("ta/bianshenxijuntexiao"));
                transformIceDemonSprite = new SpriteData("ta/bianshenbingmogu.sprite", GameUtil.loadImage("ta/bianshenbingmogu"));
                transformKingFlowerSprite = new SpriteData("ta/bianshendawanghua.sprite", GameUtil.loadImage("ta/bianshendawanghua"));
                transformIceWheelSprite = new SpriteData("ta/bianshenbingcilun.sprite", GameUtil.loadImage("ta/bianshenbingcilun"));
                transformWheelSprite = new SpriteData("ta/bianshenchiluntexiao.sprite", GameUtil.loadImage("ta/bianshenchiluntexiao"));

                freezeEffectSprite = new SpriteData("ta/bingdongxiaoguo.sprite", GameUtil.loadImage("ta/bingdongxiaoguo"));
                germSlowSprite = new SpriteData("ta/xijunjiansu.sprite", GameUtil.loadImage("ta/xijunjiansu"));
                iceFreezeStateSprite = new SpriteData("ta/bingmonggubingdongzhuangtai.sprite", GameUtil.loadImage("ta/bingmonggubingdongzhuangtai"));

                pauseImage1 = GameUtil.loadImage("pause/2");
                pauseImage2 = GameUtil.loadImage("pause/3");
                pauseImage3 = GameUtil.loadImage("pause/4");
                pauseImage4 = GameUtil.loadImage("pause/5");
                pauseImage5 = GameUtil.loadImage("pause/6");
                pauseImage6 = GameUtil.loadImage("pause/7");
                pauseImage7 = GameUtil.loadImage("pause/8");
                pauseImage8 = GameUtil.loadImage("pause/9");
                skyImage = GameUtil.loadImage("map/heitu");
                cloudImage = GameUtil.loadImage("map/d");
                groundImage = GameUtil.loadImage("map/g");
                shakeCount = 0;
                bannerAnim = new SpritePlayer(new SpriteData("xuanxiaoguan/jianzhuqingkongtishi.sprite", GameUtil.loadImage("xuanxiaoguan/jianzhuqingkongtishi")));

                SpriteData anim2 = new SpriteData("xuanxiaoguan/UI-xuanguanjiemian.sprite", GameUtil.loadImage("xuanxiaoguan/UI-xuanguanjiemian"));
                // The three stage-select buttons share one SpriteData and sit on a 480-wide
                // screen: one at the centre (240), one 30 in from the left and one 30 in from the
                // right (480 - 30).
                stageSelectA = new SpritePlayer(anim2); stageSelectA.setAnimation(0);
                stageSelectA.setPosition(240,300);
                stageSelectB = new SpritePlayer(anim2); stageSelectB.setAnimation(2);
                stageSelectB.setPosition(30,300);
                stageSelectC = new SpritePlayer(anim2); stageSelectC.setAnimation(4);
                stageSelectC.setPosition(480-30,300);
                break;
            }
            case 2: {
                 moreIndex = 0;
                moreButtons = new Bitmap[2];
                moreButtons[0] = GameUtil.loadImage("gengduo/more_a");
                moreButtons[1] = GameUtil.loadImage("gengduo/more_n");
                // The "more" button is anchored 5 pixels in from the bottom-right corner of a
                // 480x320 screen. It uses the size of moreButtons[0], so both states are expected
                // to be the same size.
                moreX = 480 - moreButtons[0].getWidth() - 5;
                moreY = 320 - moreButtons[0].getHeight() - 5;
                helpTitle = GameUtil.loadImage("help/xintongyongban");
                aboutTitle = GameUtil.loadImage("about/guanyu");
                aboutBody = GameUtil.loadImage("about/about");
                helpButton = GameUtil.loadImage("help/bangzhu");
                // These four are created only when still null, so re-entering this scene keeps the
                // existing objects and their state.
                if (btnImage == null) {btnImage = GameUtil.loadImage("help/bangzhu1");}
                if (imageSlotOff == null) {imageSlotOff = GameUtil.loadImage("help/bangzhu2");}
                if (helpButtonSprite == null) {helpButtonSprite = new SpritePlayer(new SpriteData("help/bangzhuanniu.sprite",GameUtil.loadImage("help/bangzhuanniu")));}
                if (shopButton == null) {shopButton = new SpritePlayer(new SpriteData("shop/shangdiananniu.sprite", GameUtil.loadImage("shop/shangdiananniu")));shopButton.setAnimation(14);shopButton.setPosition(helpTitle.getWidth() / 2 + 240, 100);}
                readyToPlay = false;
                // One Slot is made per entry in LevelData.blockKinds. The parallel blockCols,
                // blockRows and blockCounts arrays must be at least as long. The last two slots
                // start out selected.
                for (int i = 0; i < LevelData.blockKinds.length; i++) {
                    Slot slotTmp = new Slot(LevelData.blockKinds[i], LevelData.blockCols[i], LevelData.blockRows[i]);
                    if (i == LevelData.blockKinds.length - 1 || i == LevelData.blockKinds.length - 2) {
                        slotTmp.cellSelected = true;
                    }
                    slotTmp.cellCount = LevelData.blockCounts[i];
                    blocks.add(slotTmp);
                }
                overflowed = false;
                delayCounter = 0;
                // Reasserts each slot's column from LevelData.blockCols. This indexes blocks by
                // position, so blocks must already hold at least blockCols.length entries.
                for (int i = 0; i < LevelData.blockCols.length; i++) {
                    if (((Slot) blocks.get(i)).cellCol != LevelData.blockCols[i]) {
                        ((Slot) blocks.get(i)).cellCol = LevelData.blockCols[i];
                    }
                }

                background = GameUtil.loadImage("fengmian/fengmianbeijing");
                effectA = new SpritePlayer(new SpriteData("fengmian/baowei.sprite", GameUtil.loadImage("fengmian/baowei")));
                effectB = new SpritePlayer(new SpriteData("fengmian/luoli.sprite", GameUtil.loadImage("fengmian/luoli")));
                menuBanner = new SpritePlayer(new SpriteData("fengmian/zhujue.sprite", GameUtil.loadImage("fengmian/zhujue")));
                menuBanner.setAnimation(0);
                menuDecor = new SpritePlayer(new SpriteData("fengmian/dongtai.sprite", GameUtil.loadImage("fengmian/dongtai")));
                menuDecor.setAnimation(0);

                retryBtn = new SpritePlayer(new SpriteData("fengmian/fengmiananni.sprite", GameUtil.loadImage("fengmian/fengmiananni")));
                retryBtn.setAnimation(3);  retryBtn.setSlowdown();
                SpriteData anim111 = new SpriteData("fengmian/fengmiananniu.sprite", GameUtil.loadImage("fengmian/fengmiananniu"));
               
                hudPanel = new SpritePlayer(anim111);
                hudPanel.setAnimation(2); hudPanel.setPosition(hudPanel.getWidth() / 2 + 10, hudPanel.getHeight() + 10);
                bottomPanel = new SpritePlayer(anim111);
                // Mirrors hudPanel: placed 10 pixels in from the right edge of the 480-wide screen
                // instead of the left.
                bottomPanel.setAnimation(0); bottomPanel.setPosition(480 - 10 - bottomPanel.getWidth() / 2, 10 + bottomPanel.getHeight());
                menuIcon = new SpritePlayer(new SpriteData("fengmian/fengmiananniu1.sprite", GameUtil.loadImage("fengmian/fengmiananniu1")));
                menuIcon.setPosition(400, 80);
                optionsX = 435;optionsY = 10;
                panelX = 435;panelY = 10;cursorX1 = 435;cursorY1 = 10;cursorX2 = 435;cursorY2 = 10;
                // Music always starts, then is paused straight away when sound is off. This keeps
                // the track loaded for when sound is turned back on.
                MenuManager.soundPlayer.playMusic(R.raw.mr_mainmenu_001);
                if (!hasSound) {
                    MenuManager.soundPlayer.pauseMusic();
                }
                cursorImage = GameUtil.loadImage("fengmian/shengyinjinzhi");
                break;
            }
            case 3: {
                helpTitle = GameUtil.loadImage("help/xintongyongban");
                helpButton = GameUtil.loadImage("help/bangzhu");
                scrollX = 0; scrollY = 0; scrollTarget = 0;dragging = false;
                active = false; fadeActive = false; cellCount = 0;
                frameIndex = 0;
                imgHeart = GameUtil.loadImage("map/dao3");
                imgCoin = GameUtil.loadImage("map/dao2");
                imgBar = GameUtil.loadImage("map/dao1");
                imgFrame = GameUtil.loadImage("map/go");
                imgIcon = GameUtil.loadImage("map/dipan");
                bgImage = GameUtil.loadImage("map/jindutiao");
                flashImage = GameUtil.loadImage("fengmian/shengyinjinzhi");
                
                flashTimer2 = 0;
                // Chapters 0 and 2 share one map track. Any other chapter value starts no new
                // music here.
                switch (chapterIndex) {
                    case 0:
                    case 2:
                        MenuManager.soundPlayer.playMusic(R.raw.map1);
                        break;
                    case 1:
                         MenuManager.soundPlayer.playMusic(R.raw.map2);
                        break;
                    case 3:
                          MenuManager.soundPlayer.playMusic(R.raw.map3);
                        break;
                    case 4:
                          MenuManager.soundPlayer.playMusic(R.raw.map4);
                        break;
                }
                if (!hasSound) {
                    MenuManager.soundPlayer.pauseMusic();
                }
                LevelData.activeLevel = 0;
               // Starting gold comes from the level table, so levelIndex must be a valid index
               // into LevelData.startGold.
               gold = LevelData.startGold[levelIndex];
                // Lives start at 20 when progress.exitAsked is set, and at 10 otherwise.
                if (!progress.exitAsked){
                    lives = 10;
                }else{
                    lives = 20;
                }
                
                currentCount = 0;

                progress.frameCount = 0;
                progress.touchY = 0;
                LevelData.activeSlot = 0;
                LevelData.activeRow = 0;
                Config.lastMode = 0;
                musicPending = false;
                pauseOn = false;
                dialogOpen = false;
                levelWon = false;
                showOverlay = false;

                buildEffectSprite = new SpriteData("ta/jianzaotexiao.sprite", GameUtil.loadImage("ta/jianzaotexiao"));
                unitSprite = new SpritePlayer(buildEffectSprite);
                unitSprite.setVisible(false);
                upgradeEffectSprite = new SpriteData("ta/shengjitexiao.sprite", GameUtil.loadImage("ta/shengjitexiao"));
                ready = false;

                // Only chapter 0 loads the shop top image and the btnNext button. Other chapters
                // leave them as they were.
                switch (chapterIndex) {
                    case 0:
                        topOverlay = GameUtil.loadImage("map/1");
                        shopTopImage = GameUtil.loadImage("shop/tu");
                        btnNext = new SpritePlayer(new SpriteData("shop/jifeianniu.sprite",GameUtil.loadImage("shop/jifeianniu")));
                        btnNext.setPosition(240, 320 - btnNext.getHeight() / 2);
                        break;
                    case 1:
                        topOverlay = GameUtil.loadImage("map/3");
                        break;
                    case 2:
                        topOverlay = GameUtil.loadImage("map/1");
                        break;
                    case 3:
                        topOverlay = GameUtil.loadImage("map/2");
                        break;
                    case 4:
                        topOverlay = GameUtil.loadImage("map/4");
                        break;
                }


                flagA = false;
                btnBuildLocked = false;
                btnWaveLocked = false;
                bonusLocked = false;
                // Level 0 is the tutorial. It locks the build, wave and bonus buttons, starts
                // paused at step 0, and loads the guide hand, panel and label images. The other
                // levels only pick a background.
                switch (levelIndex) {
                    case 0:
                        bonusLocked = true;
                        btnWaveLocked = true;
                        btnBuildLocked = true;
                        flagA = true;
                        paused = true;
                        tutorialStep = 0;
                        cursorGlow = GameUtil.loadImage("yindao/shouzhi");
                        panelTop = GameUtil.loadImage("yindao/yindaopai");
                        cursorAnim = new SpritePlayer(new SpriteData("yindao/guangquan.sprite", GameUtil.loadImage("yindao/guangquan")));
                        selectMarker = GameUtil.loadImage("ui/suo2");
                        panelLabelA = GameUtil.loadImage("yindao/y-1");
                        panelLabelB = GameUtil.loadImage("yindao/y-2");
                        panelLabelC = GameUtil.loadImage("yindao/y-3");
                        panelLabelD = GameUtil.loadImage("yindao/y-4");
                        panelLabelE = GameUtil.loadImage("yindao/y-5");
                        panelLabelF = GameUtil.loadImage("yindao/y-6");
                        panelLabelG = GameUtil.loadImage("yindao/y-7");
                        panelLabelH = GameUtil.loadImage("yindao/y-8");
                        panelLabelI = GameUtil.loadImage("yindao/y-9");
                        panelLabelJ = GameUtil.loadImage("yindao/y-10");
                        topBackground = GameUtil.loadImage("map/1-1");
                        
                        break;
                    case 1:
                        topBackground = GameUtil.loadImage("map/1-2");
                        break;
                    case 2:
                        topBackground = GameUtil.loadImage("map/1-3");
                        break;
                    case 3:
                        topBackground = GameUtil.loadImage("map/1-4");
                        break;

                    // Levels come in groups of four per map image set: 0-3 use map 1, 4-7 map 4,
                    // 8-11 map 3, 12-15 map 2 and 16-19 map 5. Any other levelIndex leaves
                    // topBackground unchanged.
                    case 4:
                        topBackground = GameUtil.loadImage("map/4-1");
                        break;
                    case 5:
                        topBackground = GameUtil.loadImage("map/4-2");
                        break;
                    case 6:
                        topBackground = GameUtil.loadImage("map/4-3");
                        break;
                    case 7:
                        topBackground = GameUtil.loadImage("map/4-4");
                        break;

                    case 8:
                        topBackground = GameUtil.loadImage("map/3-1");
                        break;
                    case 9:
                        topBackground = GameUtil.loadImage("map/3-2");
                        break;
                    case 10:
                        topBackground = GameUtil.loadImage("map/3-3");
                        break;
                    case 11:
                        topBackground = GameUtil.loadImage("map/3-4");
                        break;


                    case 12:
                        topBackground = GameUtil.loadImage("map/2-1");
                        break;
                    case 13:
                        topBackground = GameUtil.loadImage("map/2-2");
                        break;
                    case 14:
                        topBackground = GameUtil.loadImage("map/2-3");
                        break;
                    case 15:
                        topBackground = GameUtil.loadImage("map/2-4");
                        break;

                    case 16:
                        topBackground = GameUtil.loadImage("map/5-1");
                        break;
                    case 17:
                        topBackground = GameUtil.loadImage("map/5-2");
                        break;
                    case 18:
                        topBackground = GameUtil.loadImage("map/5-3");
                        break;
                    case 19:
                        topBackground = GameUtil.loadImage("map/5-4");
                        break;
                }

                buildPanelSprite = new SpriteData("map/jianzaobaikuang.sprite", GameUtil.loadImage("map/jianzaobaikuang"));
                portrait = new SpritePlayer(buildPanelSprite);
                coinXSprite = new SpriteData("gold/xqian.sprite", GameUtil.loadImage("gold/xqian"));
                coinZSprite = new SpriteData("gold/zqian.sprite", GameUtil.loadImage("gold/zqian"));
                coinDSprite = new SpriteData("gold/dqian.sprite", GameUtil.loadImage("gold/dqian"));
                itemIconSprite = new SpriteData("gold/daojuICON.sprite", GameUtil.loadImage("gold/daojuICON"));
                numberSheet =  GameUtil.loadImage("ui/shengjishuzi");
                
                coinIconFrames = new Bitmap[12];
                for (int i = 0; i < coinIconFrames.length; i++) {
                    coinIconFrames[i] = GameUtil.loadImage("ui/tou" + i);
                }
                coinIconFramesB = new Bitmap[12];
                for (int i = 0; i < coinIconFramesB.length; i++) {
                    coinIconFramesB[i] = GameUtil.loadImage("ui/huitou" + i);
                }

                // Adds one entry per unit kind allowed in this level. extentX holds the unit kind,
                // and extentY holds its cost from the first column of LevelData.unitCosts.
                for (int i = 0; i < LevelData.levelUnits[levelIndex].length; i++) {
                    IntRect minion = new IntRect();
                    minion.extentX = LevelData.levelUnits[levelIndex][i];
                    minion.extentY = LevelData.unitCosts[minion.extentX][0];
                    units.add(minion);
                }

                attackSpriteB = GameUtil.loadImage("ui/jianta1");
                effectSpriteA = GameUtil.loadImage("ui/huijianta1");
                rangeRingB = GameUtil.loadImage("ui/jianta2");

                spriteBrownA = GameUtil.loadImage("ui/huijianta1_1");
                spriteBrownB = GameUtil.loadImage("ui/huijianta1_2");
                spriteBlueB = GameUtil.loadImage("ui/huijianta3_1");
                spriteGreenC = GameUtil.loadImage("ui/huijianta3_2");
                spriteRedA = GameUtil.loadImage("ui/jianta1_1");
                spriteRedB = GameUtil.loadImage("ui/jianta1_2");
                spriteBlueA = GameUtil.loadImage("ui/jianta3_1");
                spriteGreenA = GameUtil.loadImage("ui/jianta3_2");
                spriteGreenB = GameUtil.loadImage("ui/jianta2_1");
                spriteGreyA = GameUtil.loadImage("ui/jianta2_2");
                spriteGreyB = GameUtil.loadImage("ui/jianta4_1");
                spriteYellowA = GameUtil.loadImage("ui/jianta4_2");
                attackSpriteA = GameUtil.loadImage("ui/shengjianta2");
                spriteYellowB = GameUtil.loadImage("ui/shengjianta2_1");
                spriteYellowC = GameUtil.loadImage("ui/shengjianta2_2");
                spriteOrangeA = GameUtil.loadImage("ui/shengjianta4_1");
                spriteOrangeB = GameUtil.loadImage("ui/shengjianta4_2");

                bottomBar = GameUtil.loadImage("ui/UI-zhandouzhuui");
                slotBase = GameUtil.loadImage("ui/UI-daojushuliang");
                slotIconDefault = GameUtil.loadImage("ui/UI-jiahao");
                slotNumbers = GameUtil.loadImage("ui/UI-daojushengyushuzi");
                SpriteData anima = new SpriteData("ui/UI-zhandouanniu.sprite", GameUtil.loadImage("ui/UI-zhandouanniu"));
                btnToggleC = new SpritePlayer(anima);
                btnToggleC.setPosition(480 - 25, 300);
                btnToggleC.setAnimation(4);
                btnToggleA = new SpritePlayer(anima);
                btnToggleA.setPosition(480 - 65, 300);
                btnToggleA.setAnimation(0);
                btnToggleB = new SpritePlayer(anima);
                btnToggleB.setPosition(480 - 105, 300);
                btnToggleB.setAnimation(2);
                rangeRing = GameUtil.loadImage("ui/shengjituopan");
                barImage = GameUtil.loadImage("ui/xueguannei");
                barFrame = GameUtil.loadImage("ui/xueguanwai");
                goldNumbers =  GameUtil.loadImage("ui/UI-jinqianshuzi");
                goldPopup = new SpritePlayer(new SpriteData("map/jiantou1.sprite", GameUtil.loadImage("map/jiantou1")));
                upgradeSprite = new SpriteData("map/shengji.sprite", GameUtil.loadImage("map/shengji"));
                hudTop = GameUtil.loadImage("map/chubingpaizi");
                hudNumbers = GameUtil.loadImage("map/boshushuzi");
                pulseB = 0; pulseA = 0; barPulse = false;

                frames2 = new Bitmap[12];
                for (int i = 0; i < frames2.length; i++) {
                    frames2[i] = GameUtil.loadImage("ka/" + i);
                }
                 cardOpenImage = GameUtil.loadImage("ka/kaipai");
                 closeButton = new SpritePlayer(new SpriteData("ka/kapaiqueding.sprite",GameUtil.loadImage("ka/kapaiqueding")));
                closeButton.setPosition(240, 280);
                // tiles
                for (int i = 0; i < 8; i++) {
                    for (int j = 0; j < 12; j++) {
                        tiles.add(new Unit(tiles.size(), i, j));
                    }
                }

                // Marks the path tiles for this level with state 1. The first entry of waveTiles
                // is the spawn tile. Its centre becomes the spawn point: a tile at speed 3 and hp
                // 2 gives 3 * 40 + 20 = 140 and 2 * 40 + 20 = 100.
                for (int i = 0; i < LevelData.waveTiles[levelIndex].length; i++) {
                   
                    for (int j = 0; j < tiles.size(); j++) {
                        if (((Unit) tiles.get(j)).typeId == LevelData.waveTiles[levelIndex][i]) {
                            if (i == 0) {  
                                spawnX2 = ((Unit) tiles.get(j)).speed * 40 + 20;
                                spawnY2 = ((Unit) tiles.get(j)).hp * 40 + 20;
                            }
                            ((Unit) tiles.get(j)).state = 1;
                           
                              
                            // Around the spawn tile, the neighbouring tiles that the spawn marker
                            // covers are also marked as path. With 12 tiles per row, an offset of
                            // 12 is one row up, and 11 or 13 is one row up and one column across.
                            if (((Unit) tiles.get(j)).typeId == LevelData.waveTiles[levelIndex][0]) {
                                for (int k = 0; k < tiles.size(); k++) {

                                    // The side chosen depends on the screen half. Past x = 240 the
                                    // marker extends up-left (-12 and -13). Otherwise it extends
                                    // up-right (-12 and -11). barX and barY follow the corner
                                    // tile, shifted 20 pixels left in the left-half case.
                                    if (((Unit) tiles.get(k)).speed * 40 > 240) {
                                         if (((Unit) tiles.get(k)).typeId == ((Unit) tiles.get(j)).typeId - 12|| ((Unit) tiles.get(k)).typeId == ((Unit) tiles.get(j)).typeId - 13) {
                                        ((Unit) tiles.get(k)).state = 1;
                                        if (((Unit) tiles.get(k)).typeId == ((Unit) tiles.get(j)).typeId - 13) { 
                                            barX = ((Unit) tiles.get(k)).speed * 40;
                                            barY = ((Unit) tiles.get(k)).hp * 40;
                                            }
                                        }
                                    } else {
                                        if (((Unit) tiles.get(k)).typeId == ((Unit) tiles.get(j)).typeId - 12|| ((Unit) tiles.get(k)).typeId == ((Unit) tiles.get(j)).typeId - 11) {
                                        ((Unit) tiles.get(k)).state = 1;
                                 
                                         if (((Unit) tiles.get(k)).typeId == ((Unit) tiles.get(j)).typeId -12) { 
                                             barX = ((Unit) tiles.get(k)).speed * 40 - 20;
                                            barY = ((Unit) tiles.get(k)).hp * 40;
                                         }
                                        }
                                    }
                                    // Levels 8, 18 and 5 place the marker on fixed tile pairs
                                    // instead. These checks run for every k, so their result
                                    // replaces the neighbour-based barX and barY.
                                    if (levelIndex == 8) {
                                        if (((Unit) tiles.get(k)).typeId == 78) { 
                                            barX = ((Unit) tiles.get(k)).speed * 40;
                                            barY = ((Unit) tiles.get(k)).hp * 40;
                                            ((Unit) tiles.get(k)).state = 1;
                                        } else if (((Unit) tiles.get(k)).typeId == 79) {
                                            ((Unit) tiles.get(k)).state = 1;
                                           
                                        } 
                                    }
                                         
                                    if (levelIndex == 18) {  
                                        if (((Unit) tiles.get(k)).typeId == 72) { 
                                            barX = ((Unit) tiles.get(k)).speed * 40;
                                            barY = ((Unit) tiles.get(k)).hp * 40;
                                            ((Unit) tiles.get(k)).state = 1;
                                        } else if (((Unit) tiles.get(k)).typeId == 73) {
                                            ((Unit) tiles.get(k)).state = 1;
                                           
                                        } 
                                    }
                                        if (levelIndex == 5 ) {
                                        if (((Unit) tiles.get(k)).typeId == 9) { 
                                            barX = ((Unit) tiles.get(k)).speed * 40;
                                            barY = ((Unit) tiles.get(k)).hp * 40;
                                            ((Unit) tiles.get(k)).state = 1;
                                        } else if (((Unit) tiles.get(k)).typeId == 10) {
                                            ((Unit) tiles.get(k)).state = 1;
                                           
                                        } 
                                    }
                                }
                            }
                        }
                    }
                }
                fadeAnim = new SpritePlayer(new SpriteData("map/jiantou.sprite", GameUtil.loadImage("map/jiantou")));
                // The arrow sits 20 pixels below the spawn centre by default. The checks below
                // compare the first two path tiles to turn it toward the second tile. A difference
                // of 1 is a horizontal step and a difference of 12 is a vertical step, with a
                // matching position nudge. waveTiles for the level needs at least two entries.
                fadeAnim.setPosition(spawnX2,spawnY2+20);
                alertAnim =  new SpritePlayer(new SpriteData("map/chuguaitexiao.sprite", GameUtil.loadImage("map/chuguaitexiao")));
                 alertAnim.setPosition(spawnX2,spawnY2+40);
                alertAnim.setVisible(false);
                if(LevelData.waveTiles[levelIndex][0]==LevelData.waveTiles[levelIndex][1]+1){
                     fadeAnim.setTransform((byte)4);
                 fadeAnim.setPosition(spawnX2,spawnY2+20);
                }
                if(LevelData.waveTiles[levelIndex][0]==LevelData.waveTiles[levelIndex][1]+12){
                     fadeAnim.setTransform((byte)3);
                 fadeAnim.setPosition(spawnX2+20,spawnY2);
                }
                if(LevelData.waveTiles[levelIndex][0]==LevelData.waveTiles[levelIndex][1]-12){
                     fadeAnim.setTransform((byte)1);
                 fadeAnim.setPosition(spawnX2-15,spawnY2);
                }
                // Cannon frames are 3 x 4. The other towers are 3 x 3, loaded as "name" + i + "-"
                // + j.
                cannonFrames = new Bitmap[3][4];
                for (int i = 0; i < cannonFrames.length; i++) {
                    for (int j = 0; j < cannonFrames[i].length; j++) {
                        cannonFrames[i][j] = GameUtil.loadImage("ta/shanpao" + i + "-" + j);
                    }
                }
                flyBombFrames = new Bitmap[3][3];
                for (int i = 0; i < flyBombFrames.length; i++) {
                    for (int j = 0; j < flyBombFrames[i].length; j++) {
                        flyBombFrames[i][j] = GameUtil.loadImage("ta/feidie" + i + "-" + j);
                    }
                }
                 ghostFrames = new Bitmap[3][3];
                for (int i = 0; i < ghostFrames.length; i++) {
                    for (int j = 0; j < ghostFrames[i].length; j++) {
                        ghostFrames[i][j] = GameUtil.loadImage("ta/dianmogu" + i + "-" +j);
                    }
                }
                snowFrames = new Bitmap[3][3];
                for (int i = 0; i < snowFrames.length; i++) {
                    for (int j = 0; j < snowFrames[i].length; j++) {
                        snowFrames[i][j] = GameUtil.loadImage("ta/xuehua" + i+"-" +0);
                    }
                }
                 wheelFrames = new Bitmap[3][3];
                for (int i = 0; i < wheelFrames.length; i++) {
                    for (int j = 0; j < wheelFrames[i].length; j++) {
                        wheelFrames[i][j] = GameUtil.loadImage("ta/chilun" + i+"-" +0);
                    }
                }
                germFrames = new Bitmap[3][3];
                for (int i = 0; i < germFrames.length; i++) {
                    for (int j = 0; j < germFrames[i].length; j++) {
                        germFrames[i][j] = GameUtil.loadImage("ta/xijun" + i+"-" +j);
                    }
                }
                kingFlowerFrames = new Bitmap[3][3];
                for (int i = 0; i < kingFlowerFrames.length; i++) {
                    for (int j = 0; j < kingFlowerFrames[i].length; j++) {
                        kingFlowerFrames[i][j] = GameUtil.loadImage("ta/dawanghua" + i+"-" +j);
                    }
                }
                iceDemonFrames = new Bitmap[3][3];
                for (int i = 0; i < iceDemonFrames.length; i++) {
                    for (int j = 0; j < iceDemonFrames[i].length; j++) {
                        iceDemonFrames[i][j] = GameUtil.loadImage("ta/bingmogu" + i+"-" +j);
                    }
                }
                 rocketFrames = new Bitmap[3][3];
                for (int i = 0; i < rocketFrames.length; i++) {
                    for (int j = 0; j < rocketFrames[i].length; j++) {
                        rocketFrames[i][j] = GameUtil.loadImage("ta/huojian" + i+"-" +j);
                    }
                }
                fanFrames = new Bitmap[3][3];
                for (int i = 0; i < fanFrames.length; i++) {
                    for (int j = 0; j < fanFrames[i].length; j++) {
                        fanFrames[i][j] = GameUtil.loadImage("ta/fengshan" + i+"-" +j);
                    }
                }
                arrowFrames = new Bitmap[3][3];
                for (int i = 0; i < arrowFrames.length; i++) {
                    for (int j = 0; j < arrowFrames[i].length; j++) {
                        arrowFrames[i][j] = GameUtil.loadImage("ta/gongjian" + i+"-" +j);
                    }
                }
                 fireDemonFrames = new Bitmap[3][3];
                for (int i = 0; i < fireDemonFrames.length; i++) {
                    for (int j = 0; j < fireDemonFrames[i].length; j++) {
                        fireDemonFrames[i][j] = GameUtil.loadImage("ta/huomogu" + i+"-" +j);
                    }
                }
                // tiles 84..95 form the bottom row of the grid
                for (int i = 0; i < tiles.size(); i++) {
                    if (((Unit) tiles.get(i)).typeId == 84 || ((Unit) tiles.get(i)).typeId == 85 || ((Unit) tiles.get(i)).typeId == 86
                            || ((Unit) tiles.get(i)).typeId == 87 || ((Unit) tiles.get(i)).typeId == 88 || ((Unit) tiles.get(i)).typeId == 89
                            || ((Unit) tiles.get(i)).typeId == 90 || ((Unit) tiles.get(i)).typeId == 91 || ((Unit) tiles.get(i)).typeId == 92
                            || ((Unit) tiles.get(i)).typeId == 93 || ((Unit) tiles.get(i)).typeId == 94 || ((Unit) tiles.get(i)).typeId == 95) {
                        ((Unit) tiles.get(i)).state = 3;
                    }
                }
                  cannonBaseImage = GameUtil.loadImage("ta/shanpaodizuo");
                  rocketBaseImage = GameUtil.loadImage("ta/huojiandipan");
             
               
                mochongChufa = new SpritePlayer(new SpriteData("quanpingsha/mochongchufa.sprite",GameUtil.loadImage("quanpingsha/mochongchufa")));
                victoryAnim = new SpritePlayer(new SpriteData( "quanpingsha/mochongchufatexiao.sprite",GameUtil.loadImage("quanpingsha/mochongchufatexiao")));
                defeatAnim = new SpritePlayer(new SpriteData("quanpingsha/mochongsha.sprite",GameUtil.loadImage("quanpingsha/mochongsha")));
                heatBar = new SpritePlayer(new SpriteData("jidi/jiaxuetexiao.sprite",GameUtil.loadImage("jidi/jiaxuetexiao")));
                minionPitSprite  = new SpriteData("jidi/xiaomengjidi.sprite", GameUtil.loadImage("jidi/xiaomengjidi"));
                hpBarBack = GameUtil.loadImage("jidi/xueliangpai");
                hpHeart = GameUtil.loadImage("jidi/xueliang");
                hpHeartDim = GameUtil.loadImage("jidi/xueliang1");
                hpNumbers = GameUtil.loadImage("jidi/xueshuzi");
                // The last path tile is the base. Its drawing point is the tile centre
                // horizontally and 36 pixels below its top. A card with 10000 heal and weight is
                // placed there, and the tile one row above is marked occupied (state 2).
                for (int i = 0; i < tiles.size(); i++) {
                    if (((Unit) tiles.get(i)).typeId == LevelData.waveTiles[levelIndex][LevelData.waveTiles[levelIndex].length - 1]) {
                        hpX = ((Unit) tiles.get(i)).speed * 40 + 20;
                        hpY = ((Unit) tiles.get(i)).hp * 40 + 26+10;
                        UnitCard tempCard1 = new UnitCard(1, 0);
                        tempCard1.heal = 10000;
                        tempCard1.weight = 10000;
                        tempCard1.icon.setPosition(((Unit) tiles.get(i)).speed * 40 + 20, ((Unit) tiles.get(i)).hp * 40 + 26+10);
                        cards.add(tempCard1);
                          
                    }   
                    if (((Unit) tiles.get(i)).typeId == LevelData.waveTiles[levelIndex][LevelData.waveTiles[levelIndex].length - 1] - 12) {
                        ((Unit) tiles.get(i)).state = 2;
                    }
                }
                  hintAnim = new SpritePlayer(new SpriteData("jidi/jidibeijitexiao.sprite",GameUtil.loadImage("jidi/jidibeijitexiao")));
                 hintAnim.setPosition(hpX,hpY);
                 hintAnim.setVisible(false);
                bossAnim = new SpritePlayer(new SpriteData("jidi/xiannvbang.sprite", GameUtil.loadImage("jidi/xiannvbang")));
                bossAnim.setVisible(false);
                introPanel = new SpritePlayer(new SpriteData("bianshen/luolibaodong.sprite", GameUtil.loadImage("bianshen/luolibaodong")));
                 hintPanel = new SpritePlayer(new SpriteData("bianshen/bushiyigerenzaizhandou.sprite", GameUtil.loadImage("bianshen/bushiyigerenzaizhandou")));
                  goldenFlowerEffectSprite = new SpriteData("bianshen/jinhuatexiao.sprite", GameUtil.loadImage("bianshen/jinhuatexiao"));
                backdrop = GameUtil.loadImage("bianshen/xuanzhuanguangquan");
                 monsterKingEffectSprite = new SpriteData("sprite/guaisiwangtexiao.sprite", GameUtil.loadImage("sprite/guaisiwangtexiao"));
                endBackground = GameUtil.loadImage("ui/UI-2jicaidan");
                 SpriteData anim112 = new SpriteData("ui/UI-2jicaidananniu.sprite", GameUtil.loadImage("ui/UI-2jicaidananniu"));
                btnMenuA = new SpritePlayer(anim112);
                btnMenuA.setAnimation(0); btnMenuA.setPosition(240, 120);
                btnMenuB = new SpritePlayer(anim112);
                btnMenuB.setAnimation(2); btnMenuB.setPosition(240, 165);
                btnMenuC = new SpritePlayer(anim112);
                btnMenuC.setAnimation(4); btnMenuC.setPosition(240, 210);
                soundToggle = new SpritePlayer(anim112);
                if (!hasSound) {
                    soundToggle.setAnimation(6);
                } else {
                    soundToggle.setAnimation(7);
                }
                soundToggle.setPosition(190, 255);
                musicToggle = new SpritePlayer(anim112);
                if (!muted) {
                    musicToggle.setAnimation(8);
                } else {
                    musicToggle.setAnimation(9);
                }
                musicToggle.setPosition(240, 255);
                btnMenuD = new SpritePlayer(anim112);
                btnMenuD.setAnimation(10); btnMenuD.setPosition(290, 255);
                 
                pricePlateImage = GameUtil.loadImage("ui/UI-baoqianpai");
                priceDigitsImage = GameUtil.loadImage("ui/UI-baoqianshuzi");
                overlayImageA = GameUtil.loadImage("winlose/UI-youwin");
                overlayImageB = GameUtil.loadImage("winlose/UI-youlost");

                SpriteData anim11 = new SpriteData("winlose/UI-shenglianniu.sprite", GameUtil.loadImage("winlose/UI-shenglianniu"));
                btnLeft = new SpritePlayer(anim11);
                btnLeft.setAnimation(0); btnLeft.setPosition(160, 255);
                btnRight = new SpritePlayer(anim11);
                btnRight.setAnimation(2); btnRight.setPosition(350, 255);
                 anim11 = new SpriteData("winlose/UI-shibaianniu.sprite", GameUtil.loadImage("winlose/UI-shibaianniu"));
                 btnLeftAlt = new SpritePlayer(anim11);
                btnLeftAlt.setAnimation(0); btnLeftAlt.setPosition(160, 255);
                btnRightAlt = new SpritePlayer(anim11);
                btnRightAlt.setAnimation(2); btnRightAlt.setPosition(350, 255);
                btnSwitch = new SpritePlayer(new SpriteData("winlose/UI-xingxing.sprite", GameUtil.loadImage("winlose/UI-xingxing")));
                btnSwitch.setPosition(240, 100);
                anim11 = new SpriteData("ui/UI-zhucaidanjineng.sprite", GameUtil.loadImage("ui/UI-zhucaidanjineng"));

                btnSlot1 = new SpritePlayer(anim11);
                btnSlot1.setAnimation(0); btnSlot1.setPosition(108, 300);
                btnSlot2 = new SpritePlayer(anim11);
                btnSlot2.setAnimation(2); btnSlot2.setPosition(153, 300);
                btnSlot3 = new SpritePlayer(anim11);
                btnSlot3.setAnimation(4); btnSlot3.setPosition(198, 300);

                btnSlotA = new SpritePlayer(anim11);
                btnSlotA.setAnimation(6); btnSlotA.setPosition(243, 300);
                btnSlotB = new SpritePlayer(anim11);
                btnSlotB.setAnimation(8); btnSlotB.setPosition(288, 300);
                btnSlotC = new SpritePlayer(anim11);
                btnSlotC.setAnimation(10); btnSlotC.setPosition(333, 300);

                overlayInit = false; levelWon = false; showOverlay = false;

                bonusAnim = new SpritePlayer(new SpriteData("quanpingsha/jinbitexiao.sprite", GameUtil.loadImage("quanpingsha/jinbitexiao")));
                bonusAnim.setPosition(45 - 25, 320 - 40);
                bonusAnim.setVisible(false);

                // Adds one card per extra entry for this level. The id minus 50 indexes
                // LevelData.unitSpeeds, so these ids are expected to start at 50. In the tutorial,
                // id 51 starts active and has 50 heal and weight.
                for (int i = 0; i < LevelData.extraIds[levelIndex].length; i++) {
                    UnitCard tempCard1 = new UnitCard(0, LevelData.extraIds[levelIndex][i]);
                    if (levelIndex == 0 && LevelData.extraIds[levelIndex][i] == 51) {
                        tempCard1.active = true;
                    }
                    // enemySerial only grows across loads, so each card gets a distinct critChance
                    // serial.
                    enemySerial++; tempCard1.critChance = enemySerial;
                    tempCard1.heal = LevelData.unitSpeeds[LevelData.extraIds[levelIndex][i] - 50];
                    tempCard1.weight = LevelData.unitSpeeds[LevelData.extraIds[levelIndex][i] - 50];
                    if (levelIndex == 0 && LevelData.extraIds[levelIndex][i] == 51) {
                        tempCard1.heal = 50;
                        tempCard1.weight = 50;
                    }

                    // spawnKinds sets how many tiles the card covers from its anchor tile. Kind 0
                    // covers one tile. Kind 1 adds the tile to the right (+1). Kind 2 adds the
                    // tile below (+12). Kind 3 covers a 2 x 2 block (+1, +12, +13). Unused corners
                    // are set to -1, and every covered tile is marked occupied.
                    switch (LevelData.spawnKinds[levelIndex][i]) {
                        case 0:
                            tempCard1.hp = LevelData.spawnTiles[levelIndex][i];
                            tempCard1.speed = -1;
                            tempCard1.defense = -1;
                            tempCard1.attack = -1;
                            for (int j = 0; j < tiles.size(); j++) {
                                if (((Unit) tiles.get(j)).typeId == tempCard1.hp) {
                                    ((Unit) tiles.get(j)).state = 2;             
                                    tempCard1.icon.setPosition(((Unit) tiles.get(j)).speed * 40 + 20, ((Unit) tiles.get(j)).hp * 40 + 40);
                                }
                            }
                            break;
                        case 1:
                            tempCard1.hp = LevelData.spawnTiles[levelIndex][i];
                            tempCard1.attack = LevelData.spawnTiles[levelIndex][i]+1;
                            tempCard1.speed = -1; 
                            tempCard1.defense = -1;
                            for (int j = 0; j < tiles.size(); j++) {
                                if (((Unit) tiles.get(j)).typeId == tempCard1.hp) {
                                    ((Unit) tiles.get(j)).state = 2;             
                                    tempCard1.icon.setPosition(((Unit) tiles.get(j)).speed * 40 + 40, ((Unit) tiles.get(j)).hp * 40 + 40);
                                }
                                 if (((Unit) tiles.get(j)).typeId == tempCard1.attack) {
                                    ((Unit) tiles.get(j)).state = 2;             
                                   
                                }
                            }
                            break;
                        case 2:
                            tempCard1.hp = LevelData.spawnTiles[levelIndex][i];
                            tempCard1.attack = LevelData.spawnTiles[levelIndex][i]+12;
                            tempCard1.speed = -1;
                            tempCard1.defense = -1;
                            for (int j = 0; j < tiles.size(); j++) {
                                if (((Unit) tiles.get(j)).typeId == tempCard1.hp) {
                                    ((Unit) tiles.get(j)).state = 2;             
                                }
                                 if (((Unit) tiles.get(j)).typeId == tempCard1.attack) {
                                    ((Unit) tiles.get(j)).state = 2;      
                                     tempCard1.icon.setPosition(((Unit) tiles.get(j)).speed * 40 + 20, ((Unit) tiles.get(j)).hp * 40 + 40);
                                }
                            }
                            break;
                        case 3:
                            tempCard1.hp = LevelData.spawnTiles[levelIndex][i];
                            tempCard1.attack = LevelData.spawnTiles[levelIndex][i]+1;
                            tempCard1.defense =LevelData.spawnTiles[levelIndex][i]+12;
                            tempCard1.speed = LevelData.spawnTiles[levelIndex][i]+13;
                            for (int j = 0; j < tiles.size(); j++) {
                                if (((Unit) tiles.get(j)).typeId == tempCard1.hp) {
                                    ((Unit) tiles.get(j)).state = 2;             
                                }
                                 if (((Unit) tiles.get(j)).typeId == tempCard1.attack) {
                                    ((Unit) tiles.get(j)).state = 2;             
                                }
                                 if (((Unit) tiles.get(j)).typeId == tempCard1.defense) {
                                    ((Unit) tiles.get(j)).state = 2;             
                                }
                                 if (((Unit) tiles.get(j)).typeId == tempCard1.speed) {
                                    ((Unit) tiles.get(j)).state = 2;  
                                    // The 2 x 2 icon is placed at the left edge of the
                                    // bottom-right tile, which is the centre line of the whole
                                    // block.
                                    tempCard1.icon.setPosition(((Unit) tiles.get(j)).speed * 40, ((Unit) tiles.get(j)).hp * 40 + 40);
                                }
                            }
                            break;
                             
                    }
                    tempCard1.cost = LevelData.spawnTiles[levelIndex][i];
                    cards.add(tempCard1);
                }
           
                noteAnim = new SpritePlayer(new SpriteData("map/BOSSjingdeng.sprite", GameUtil.loadImage("map/BOSSjingdeng")));
                // A first entry of -1 in bossIds means the level has no pre-placed towers.
                // Otherwise each id gets a Tower on the matching entry of bossTiles.
                if (LevelData.bossIds[levelIndex][0] != -1) {
                    for (int i = 0; i < LevelData.bossIds[levelIndex].length; i++) {
                        cardSerial++;
                        Tower tempTower = new Tower(LevelData.bossIds[levelIndex][i]);
                        for (int j = 0; j < tiles.size(); j++) {
                            if (((Unit) tiles.get(j)).typeId == LevelData.bossTiles[levelIndex][i]) {
                                ((Unit) tiles.get(j)).state = 2;
                                // damage and range are used here as the tower's draw x and y. They
                                // are the tile's top-left corner plus half the icon size.
                                tempTower.damage = ((Unit) tiles.get(j)).speed * 40 + tempTower.icon.getWidth() / 2;
                                tempTower.range = ((Unit) tiles.get(j)).hp * 40 + tempTower.icon.getHeight() / 2;
                             
                            }
                        }

                        if (tempTower.bodyImage != null) {
                            tempTower.bodyImage.setPosition(tempTower.damage, tempTower.range);
                            tempTower.bodyImage.setPaused(true);
                            tempTower.bodyImage.setVisible(false);
                        }
                        if (tempTower.barrelImage != null) {
                            tempTower.barrelImage.setVisible(false);
                        }
                        tempTower.iconNormal.setPosition(tempTower.damage, tempTower.range);
                        tempTower.iconNormal.setAnimation(0);
                        // cooldown keeps the tile id the tower stands on, which is the same field
                        // placeTower matches against tile typeId.
                        tempTower.cooldown = LevelData.bossTiles[levelIndex][i];
                        tempTower.width = -1;
                        tempTower.hp = cardSerial;
                        tempTower.preview.setVisible(false);
                        tempTower.level = 0;
                        towers.add(tempTower);
                    }
                }
                break;
            }
            case 22: {
                // Each chapter spans four levels, so entering the map selects the first level of
                // the chapter: chapter 2 gives level 8.
                levelIndex = chapterIndex*4;
                helpTitle = GameUtil.loadImage("help/xintongyongban");
                helpButton = GameUtil.loadImage("help/bangzhu");
                MenuManager.soundPlayer.playMusic(R.raw.mr_mainmenu_001);
                if (!hasSound) {
                    MenuManager.soundPlayer.pauseMusic();
                }
                if (!progress.soundOn) {
                    highlightOn = true;
                    cursorGlow = GameUtil.loadImage("yindao/shouzhi");
                    blinkPhase = 0;
                    blinkStep = 0;
                }
                finished = false;
                bonusShowing = false; bonusReady = false;dirty = false;animStep = 0;
                  frames = new Bitmap[6];
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = GameUtil.loadImage("shop/" + (i + 1));
                }
                iconsB = new Bitmap[6];
                for (int i = 0; i < iconsB.length; i++) {
                    iconsB[i] = GameUtil.loadImage("meiri/" + (i + 1));
                }
                background3 = GameUtil.loadImage("meiri/X3");
                cursor = GameUtil.loadImage("meiri/X1");
                background2 = GameUtil.loadImage("meiri/queren");
                imgPanel = GameUtil.loadImage("meiri/meiridenglu");
                imgTile = GameUtil.loadImage("meiri/meiriban");
                renderer = new SpritePlayer(new SpriteData("meiri/anniu.sprite", GameUtil.loadImage("meiri/anniu")));
                renderer.setPosition(240, 160 + 90);
                boardImage = GameUtil.loadImage("tongguan/tongguan");
                backgroundBitmap = GameUtil.loadImage("bigmap/daditu");

                topBar = new SpritePlayer(new SpriteData("bigmap/D-caodi1.sprite", GameUtil.loadImage("bigmap/D-caodi1")));
                topBar.setAnimation(0); topBar.setPosition(105, 220);

                ledC = new SpritePlayer(new SpriteData("bigmap/D-shamo.sprite", GameUtil.loadImage("bigmap/D-shamo")));
                // A map region's animation shows 0 when the progress flag is set for the first
                // level of the next group (4, 8, 12, 16), and 1 otherwise.
                if (progress.flagsSet[4]) {
                    ledC.setAnimation(0);
                } else {
                    ledC.setAnimation(1);
                }ledC.setPosition(270, 320);
                ledB = new SpritePlayer(new SpriteData("bigmap/D-caodi2.sprite", GameUtil.loadImage("bigmap/D-caodi2")));
                if (progress.flagsSet[8]) {
                    ledB.setAnimation(0);
                } else {
                    ledB.setAnimation(1);
                }ledB.setPosition(400, 220);
                ledA = new SpritePlayer(new SpriteData("bigmap/D-xuedi.sprite", GameUtil.loadImage("bigmap/D-xuedi")));
                if (progress.flagsSet[12]) {
                    ledA.setAnimation(0);
                } else {
                    ledA.setAnimation(1);
                }ledA.setPosition(290, 150);
                ledD = new SpritePlayer(new SpriteData("bigmap/D-heitu.sprite", GameUtil.loadImage("bigmap/D-heitu")));
                if (progress.flagsSet[16]) {
                    ledD.setAnimation(0);
                } else {
                    ledD.setAnimation(1);
                }ledD.setPosition(265, 210);
                levelDigits = GameUtil.loadImage("xuanxiaoguan/guankashuzi");
                stageNumbers1 = new Bitmap[4];
                for (int i = 0; i < stageNumbers1.length; i++) {
                    stageNumbers1[i] = GameUtil.loadImage("xuanxiaoguan/s1-" + (i + 1));
                    if (i == 0) {
                        // Only the first stage card of each lane starts at the centre (x = 240)
                        // and is marked true. The rest are laid out 200 pixels apart to the right:
                        // 440, 640, 840. The second argument gives the global level number: lane
                        // offset plus i.
                        lanes0.add(new Sprite2(stageNumbers1[i], i, 240, true));
                    } else {
                        lanes0.add(new Sprite2(stageNumbers1[i], i, i * 200 + 240, false));
                    }
                }
                stageNumbers4 = new Bitmap[4];
                for (int i = 0; i < stageNumbers4.length; i++) {
                    stageNumbers4[i] = GameUtil.loadImage("xuanxiaoguan/s4-" + (i + 1));
                    if (i == 0) {
                        lanes1.add(new Sprite2(stageNumbers4[i], i + 4, 240, true));
                    } else {
                        lanes1.add(new Sprite2(stageNumbers4[i], i + 4, i * 200 + 240, false));
                    }
                }
                stageNumbers3 = new Bitmap[4];
                for (int i = 0; i < stageNumbers3.length; i++) {
                    stageNumbers3[i] = GameUtil.loadImage("xuanxiaoguan/s3-" + (i + 1));
                    if (i == 0) {
                        lanes2.add(new Sprite2(stageNumbers3[i], i + 8, 240, true));
                    } else {
                        lanes2.add(new Sprite2(stageNumbers3[i], i + 8, i * 200 + 240, false));
                    }
                }
                stageNumbers2 = new Bitmap[4];
                for (int i = 0; i < stageNumbers2.length; i++) {
                    stageNumbers2[i] = GameUtil.loadImage("xuanxiaoguan/s2-" + (i + 1));
                    if (i == 0) {
                        lanes3.add(new Sprite2(stageNumbers2[i], i + 12, 240, true));
                    } else {
                        lanes3.add(new Sprite2(stageNumbers2[i], i + 12, i * 200 + 240, false));
                    }
                }
                stageNumbers5 = new Bitmap[4];
                for (int i = 0; i < stageNumbers5.length; i++) {
                    stageNumbers5[i] = GameUtil.loadImage("xuanxiaoguan/s5-" + (i + 1));
                    if (i == 0) {
                        lanes4.add(new Sprite2(stageNumbers5[i], i + 16, 240, true));
                    } else {
                        lanes4.add(new Sprite2(stageNumbers5[i], i + 16, i * 200 + 240, false));
                    }
                }

                counterE = new SpritePlayer(new SpriteData("xuanxiaoguan/uianniu.sprite", GameUtil.loadImage("xuanxiaoguan/uianniu")));

                counterE.setAnimation(2);
                counterE.setPosition(30 + 15, 50 + 20);

                counterF = new SpritePlayer(new SpriteData("xuanxiaoguan/uianniu.sprite", GameUtil.loadImage("xuanxiaoguan/uianniu")));

               counterF.setAnimation(0);counterF.setPosition(480 - 30 - 15, 50 + 20);

                toggleOff = new SpritePlayer(new SpriteData("xuanxiaoguan/goumaianniu.sprite", GameUtil.loadImage("xuanxiaoguan/goumaianniu")));

                toggleOff.setAnimation(0);toggleOff.setPosition(160 + 3, 240 + 20);

                toggleOn = new SpritePlayer(new SpriteData("xuanxiaoguan/goumaianniu.sprite", GameUtil.loadImage("xuanxiaoguan/goumaianniu")));

                toggleOn.setAnimation(2);
                toggleOn.setPosition(160 + 3, 240 + 20);

                flagOff = new SpritePlayer(new SpriteData("xuanxiaoguan/goumaianniu.sprite", GameUtil.loadImage("xuanxiaoguan/goumaianniu")));

                flagOff.setAnimation(0);flagOff.setPosition(320 + 5, 240 + 20);

                flagOn = new SpritePlayer(new SpriteData("xuanxiaoguan/goumaianniu.sprite", GameUtil.loadImage("xuanxiaoguan/goumaianniu")));

                flagOn.setAnimation(2);
                flagOn.setPosition(320 + 5, 240 + 20);

                selectedIndex = new SpritePlayer(new SpriteData("shop/shangdiananniu.sprite", GameUtil.loadImage("shop/shangdiananniu")));

                selectedIndex.setAnimation(14);
                selectedIndex.setPosition(helpTitle.getWidth() / 2 + 240 - 25, 100);

                shopBandImage = GameUtil.loadImage("xuanxiaoguan/shangdandiban");

                markerBitmapA = GameUtil.loadImage("bigmap/yuncai2");

                markerBitmapB = GameUtil.loadImage("bigmap/yuncai1");
                  cloudA = GameUtil.loadImage("bigmap/yuncai11");

                 cloudB = GameUtil.loadImage("bigmap/yuncai21");
                cloudAWrap = GameUtil.loadImage("bigmap/yuncai11");
                cloudBWrap = GameUtil.loadImage("bigmap/yuncai21");
                shadowSprite = GameUtil.loadImage("xuanxiaoguan/UI-kuang");
                panelBackground = GameUtil.loadImage("xuanxiaoguan/title");
                lockIcon = GameUtil.loadImage("xuanxiaoguan/suo");
                starIcon = GameUtil.loadImage("xuanxiaoguan/star");
                bonusIcon = GameUtil.loadImage("xuanxiaoguan/jiangbei");
                SpriteData anim11 = new SpriteData("xuanxiaoguan/UI-xuanguanjiemian.sprite", GameUtil.loadImage("xuanxiaoguan/UI-xuanguanjiemian"));
                stageSelectA = new SpritePlayer(anim11); stageSelectA.setAnimation(0);
                stageSelectA.setPosition(240,300);
                stageSelectB = new SpritePlayer(anim11); stageSelectB.setAnimation(2);
                stageSelectB.setPosition(30,300);
                stageSelectC = new SpritePlayer(anim11); stageSelectC.setAnimation(4);
                stageSelectC.setPosition(480-30,300);

                pendingCount = 0;  
                break;
            }
            case 23:
                  loadingSprite = new SpritePlayer(new SpriteData("loading/LOADING.sprite",GameUtil.loadImage("loading/LOADING")));
                loadingTextSprite = new SpritePlayer(new SpriteData("loading/LOADINGwenzi.sprite",GameUtil.loadImage("loading/LOADINGwenzi")));
                break;
        }
    }


    /**
     * Builds tower kind indexUnit at the spawnX/spawnY tile. It does nothing when gold is below
     * the first cost column. The serial counter advances even when nothing is built.
     */
    private void placeTower(int indexUnit) {
        // Creates a tower on the selected tile if there is enough gold, then deducts its cost.
        cardSerial++;
        Tower thisTower = new Tower(indexUnit);
       
        if (gold >= LevelData.unitCosts[thisTower.kind][0]) {
           
            thisTower.damage = spawnX  + thisTower.icon.getWidth() / 2;
            thisTower.range = spawnY  + thisTower.icon.getHeight() / 2;
            if (thisTower.bodyImage != null) {
                thisTower.bodyImage.setPosition(thisTower.damage, thisTower.range);
                thisTower.bodyImage.setPaused(true);
                thisTower.bodyImage.setVisible(false);
            }
            if (thisTower.barrelImage != null) {
                thisTower.barrelImage.setVisible(false);
            }

            thisTower.iconNormal.setPosition(thisTower.damage, thisTower.range);
            thisTower.iconNormal.setAnimation(0);
           
              // The tower remembers the current wave value as its tile id, and the tile with that
              // typeId is marked occupied.
              thisTower.cooldown = currentWave;
            thisTower.width = -1;
            thisTower.hp = cardSerial;
                    
           for (int j = 0; j < tiles.size(); j++) {             
                if (((Unit) tiles.get(j)).typeId == thisTower.cooldown) {
                    ((Unit) tiles.get(j)).state = 2;
                }
            }  
            thisTower.selected = false;
            thisTower.preview.setVisible(false); 
            // A tower starts at level 1 when progress.buyAsked is set. During the tutorial's first
            // step it always starts at level 0.
            if(!progress.buyAsked){
               thisTower.level = 0;
            }else{
                 thisTower.level = 1;
            }
              if ( levelIndex == 0 && tutorialStep == 0) {
              thisTower.level = 0;
                }
            // Gold is spent only after all setup succeeds. The check above keeps gold from going
            // negative.
            gold -= LevelData.unitCosts[thisTower.kind][0];
             
            towers.add(thisTower); 
            if (!muted){
            MenuManager.soundPlayer.playSound(12);
            }
        }
    }

    public int[] order2;
    public int[] keys;

    // Orders the indices in order2 by the density of the matching lane entries.
    private void sortByDepth(ArrayList list) {
         order2 = new int[list.size()];
          keys = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            order2[i] = i;
        }

        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                keys[i] = ((Sprite2) _Project.instance.gameView.screen.lanes2.get(i)).density;
            }
        }

        for (int i = 0; i < keys.length; ++i) {
            // Compares position i with every later position and swaps when a later one is smaller.
            // After pass i, position i holds the smallest remaining key. For keys 3, 1, 2 this
            // gives 1, 2, 3 with order2 1, 2, 0.
            for (int j = i; j < keys.length - 1; ++j) {
                if (keys[i] > keys[j + 1]) {
                    int k = keys[i];

                    keys[i] = keys[j + 1];
                    keys[j + 1] = k;

                    int index = order2[i];

                    order2[i] = order2[j + 1];
                    order2[j + 1] = index;
                } 
            }
        }
    }
    
}
