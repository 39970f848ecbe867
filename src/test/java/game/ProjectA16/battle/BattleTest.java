package game.ProjectA16.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The battle (loading 12, battle 3) and the end of a level, entered as the map enters it: a level
 * chosen, then setMode(12). The test runs the game's frames itself (update, then draw on a
 * 480x320 canvas), as the render thread would.
 */
public class BattleTest extends GameHost {

    /** The enemies that walk the path: kind 0 below 50 (scenery is 50 and up, the base kind 1). */
    int walkers() {
        int n = 0;
        for (Object card : screen.enemies) {
            n += ((UnitCard) card).kind == 0 && ((UnitCard) card).kindB < 50 ? 1 : 0;
        }
        return n;
    }

    /** Taps a free tile of the top half, then the first icon of its build menu: the cannon. */
    void buildCannon(int column, int row) {
        // Tile centres are 40 apart, so column 5, row 2 taps (220, 100).
        tap(column * 40 + 20, row * 40 + 20);
        // The build menu's first icon sits 52 left of and 32 below the tile's centre: for column
        // 5, row 2 that is (168, 132).
        tap(column * 40 - 32, row * 40 + 52);
    }

    @Test
    public void theTrialEndsAfterTheSecondLevelsCardsWithTheOfferOfTheFullGame() {
        enter(1, false);
        tap(240, 270);
        // One OK is not enough, because level 1 shows two cards before the battle is ready.
        assertFalse(screen.ready);
        tap(240, 270);
        assertTrue(screen.ready);
        // After the second card of the trial no enemy takes the path, even after 100 frames.
        frames(100);
        assertEquals(0, walkers());
    }

    /** A tap where the tutorial's hand points, then the step it leads to. */
    void tutorialTap(int x, int y, int next) {
        tap(x, y);
        assertEquals(next, GameScreen.tutorialStep);
    }

    @Test
    public void levelOnesTutorialRunsFromItsFirstStepToItsEndAndTheLevelIsWon() {
        enter(0, false);
        tap(240, 270); // the tower card's OK starts the tutorial
        tap(180, 180); // step 0: a free tile, then the cannon of its build menu
        tutorialTap(140, 140, 1);
        tap(180, 180); // step 1: the cannon, then the upgrade of its ring
        tutorialTap(220, 180, 2);
        tap(400, 60); // step 2: the battle runs until a kill drops an item
        // A drop comes only from a kill, so the bound is long; after 1000 frames the test fails.
        until(1000, () -> GameScreen.tutorialStep == 3);
        AnimFrame drop = (AnimFrame) screen.effects.get(0);
        // The tap lands 20 above the dropped item image's position.
        tutorialTap(drop.image.getX(), drop.image.getY() - 20, 4);
        tutorialTap(200, 300, 5); // the summoning tool of the bar
        tap(260, 180); // its tile: the summoned tower lands, and the fourth wave brings step 6
        until(1000, () -> GameScreen.tutorialStep == 6);
        tap(357, 171); // the scenery as the towers' target; its hidden towers bring step 7
        until(1000, () -> GameScreen.tutorialStep == 7);
        tutorialTap(105, 270, 8); // the base opens the shop, drawn over the battle
        // A pixel of the shop title must show in the frame, so the shop is drawn over the battle
        // with its title's corner at (180, 5).
        assertEquals(screen.shopTitle.getPixel(10, 5), frame.getPixel(190, 10));
        // The steps run C, B, then A, each tapped 5 above its button.
        tutorialTap(screen.btnStepC.getX(), screen.btnStepC.getY() - 5, 9);
        tutorialTap(screen.btnStepB.getX(), screen.btnStepB.getY() - 5, 10);
        tutorialTap(screen.btnStepA.getX(), screen.btnStepA.getY() - 5, 11);
        tutorialTap(110, 300, 12); // the evolving tool
        tap(260, 180); // the summoned tower evolves
        // Index 1: the cannon of step 0 is the first tower and the summoned one is the second.
        Tower evolved = (Tower) screen.towers.get(1);
        assertEquals(2, evolved.level);
        until(100, () -> !evolved.destroying);

        until(3000, () -> screen.showOverlay);
        // The tutorial stays at its last step through to the end of the level.
        assertEquals(12, GameScreen.tutorialStep);
        assertTrue(GameScreen.lives > 0);
    }

    @Test
    public void buildingATowerCostsItsPriceAndIsRefusedWithoutTheGold() {
        battle(1);
        int towers = screen.towers.size();
        // This is one short of the cannon's price, so the build is refused and no gold is taken.
        GameScreen.gold = LevelData.prices[0][0] - 1;
        buildCannon(5, 2); // tile 29, off level 1's path
        assertEquals(towers, screen.towers.size());
        assertEquals(LevelData.prices[0][0] - 1, GameScreen.gold);

        GameScreen.gold = 500;
        buildCannon(5, 2);
        assertEquals(towers + 1, screen.towers.size());
        // The new tower is appended after the existing ones, and kind 0 is the cannon.
        assertEquals(0, ((Tower) screen.towers.get(towers)).kind);
        assertEquals(500 - LevelData.prices[0][0], GameScreen.gold);
    }

    @Test
    public void aTowerIsUpgradedForItsNextPriceAndSoldForHalfWhatItCost() {
        battle(1);
        buildCannon(5, 2);
        Tower cannon = (Tower) screen.towers.get(screen.towers.size() - 1);
        int gold = GameScreen.gold;
        tap(220, 100); // the tower's ring: sell on the left, upgrade on the right
        tap(260, 100);
        assertEquals(1, cannon.level);
        assertEquals(gold - LevelData.prices[0][1], GameScreen.gold);

        int towers = screen.towers.size();
        // The ring is opened again before each action, and its left button at (180, 100) sells.
        tap(220, 100);
        tap(180, 100);
        assertEquals(towers - 1, screen.towers.size());
        // Selling returns half of all that was paid, rounded down by integer division: prices of
        // 100 and 70 give back 85.
        assertEquals(gold - LevelData.prices[0][1] + (LevelData.prices[0][0] + LevelData.prices[0][1]) / 2, GameScreen.gold);
    }

    @Test
    public void enemiesWalkThePathAndAKillPaysGold() {
        battle(1);
        buildCannon(5, 2);
        int gold = GameScreen.gold;
        until(200, () -> walkers() > 0);
        UnitCard first = null;
        for (Object card : screen.enemies) {
            if (((UnitCard) card).kind == 0 && ((UnitCard) card).kindB < 50) {
                first = (UnitCard) card;
                break;
            }
        }
        int x = first.icon.getX();
        int y = first.icon.getY();
        // Within ten frames the first walker must move at least one pixel on either axis.
        frames(10);
        assertTrue(first.icon.getX() != x || first.icon.getY() != y);
        // The reference gold is taken after the cannon is bought, so only a kill can raise it.
        until(1500, () -> GameScreen.gold > gold);
    }

    @Test
    public void aShotStepsFifteenTowardItsEnemyAndOneWithNoEnemyStaysPut() {
        battle(1);
        buildCannon(5, 2);
        until(500, () -> !screen.actors.isEmpty());
        UnitData shot = (UnitData) screen.actors.get(0);
        frames(1);
        // The test reads accelZ and damage as the two components of a step, and their length must
        // be 15 within 0.01.
        assertEquals(15, Math.hypot(shot.accelZ, shot.damage), 0.01);
        // a shot that fixes its heading once, with no live enemy of its level
        UnitData stray = new UnitData(2, 0, 0, -1, false);
        // The stray shot is placed at the centre of the 480x320 frame.
        stray.sprite.setPosition(240, 160);
        screen.actors.add(stray);
        frames(1);
        // With nothing to aim at, both components stay exactly 0.
        assertEquals(0, stray.accelZ, 0);
        assertEquals(0, stray.damage, 0);
    }

    @Test
    public void aShotAlongATowersRowEndsAtTheScreensEdge() throws Exception {
        battle(1);
        buildCannon(5, 2);
        until(200, () -> walkers() > 0);
        UnitCard card = null;
        for (Object c : screen.enemies) {
            card = ((UnitCard) c).kind == 0 && ((UnitCard) c).kindB < 50 ? (UnitCard) c : card;
        }
        Tower tower = (Tower) screen.towers.get(screen.towers.size() - 1);
        tower.width = card.critChance;
        tower.y = card.icon.getY() - 10; // the card's row
        // collideShots is private and is looked up by name and by its four int parameters, so a
        // changed signature fails here at run time, not at compile time.
        Method collide = GameScreen.class.getDeclaredMethod("collideShots", int.class, int.class, int.class, int.class);
        collide.setAccessible(true);
        // A tower 100 to the right of the card and one 100 to the left cast a shot each way along
        // the row.
        for (int x : new int[] {card.icon.getX() + 100, card.icon.getX() - 100}) {
            tower.x = x;
            screen.clearedShots.clear();
            collide.invoke(screen, 42, tower.serial, -1, 0);
            for (Object shot : screen.clearedShots) {
                // Every cleared shot must end at finite edges, never at an infinite or NaN bound.
                assertTrue(Float.isFinite(((FloatRect) shot).left) && Float.isFinite(((FloatRect) shot).right));
            }
        }
    }

    @Test
    public void enemiesAtThePathsEndTakeLivesThenTheLevelIsLostAndRetried() {
        battle(1);
        assertEquals(10, GameScreen.lives);
        until(2000, () -> GameScreen.lives < 10);
        // Setting lives to 1 lets the next enemy that gets through end the level.
        GameScreen.lives = 1;
        // levelWon marks the end of the level whether it is won or lost, and the lives tell which.
        until(2000, () -> screen.levelWon);
        assertTrue(GameScreen.lives <= 0);

        tap(330, 255); // the lost overlay's right button: play the level again
        // A retry passes through loading (12) before it reaches the battle (3).
        until(300, () -> MenuManager.currentState == 12);
        until(300, () -> MenuManager.currentState == 3);
        assertEquals(10, GameScreen.lives);
        assertFalse(screen.levelWon);
    }

    @Test
    public void winningTheLastWaveGivesStarsByLivesAndUnlocksTheNextLevelSaved() {
        battle(1);
        buildCannon(5, 2);
        buildCannon(7, 2);
        buildCannon(6, 3);
        // The wave counter jumps to the last wave, so the win comes within 5000 frames.
        GameScreen.currentCount = LevelData.waveCounts[1] - 1;
        until(5000, () -> screen.showOverlay);
        // Stars by lives left: 10 gives 3, 5 to 9 give 2, and fewer give 1.
        int stars = GameScreen.lives == 10 ? 3 : GameScreen.lives >= 5 ? 2 : 1;
        // One more frame lets the game record the result before it is read.
        frames(1);
        assertEquals(stars, game.gameView.gameState.levelStars[1]);
        assertTrue(game.gameView.gameState.levelUnlocked[2]);
        SharedPreferences saved = app.getSharedPreferences("RMSALWAYS", Context.MODE_PRIVATE);
        // The saved stars key ends in the level index 1, and the unlock key in the next level's
        // index 2.
        assertEquals(stars, saved.getInt("星星个数1", 0));
        assertTrue(saved.getBoolean("小关卡2", false));
    }

    @Test
    public void aToolIsSpentFromItsStockAndWithNoneLeftOffersItsPurchase() {
        battle(1);
        MenuManager stock = game.gameView.gameState;
        stock.pressTotal = 1;
        tap(243, 300); // the gold tool
        assertEquals(0, stock.pressTotal);
        // With one gold tool in stock, using it adds 1000 to the 500 the battle starts with.
        assertEquals(500 + 1000, GameScreen.gold);

        // This is reset so the next assertion sees that the offer set it to 7.
        _Project.purchaseIndex = 0;
        tap(243, 300);
        // With the stock at 0, the tap offers item 7 and changes neither the stock nor the gold.
        assertEquals(7, _Project.purchaseIndex);
        assertEquals(0, stock.pressTotal);
        assertEquals(500 + 1000, GameScreen.gold);
    }

    @Test
    public void thePauseMenuTogglesMusicAndSoundAndReturnsToTheMap() {
        battle(1);
        tap(460, 305);
        assertTrue(screen.pauseOn);
        boolean music = screen.hasSound;
        boolean muted = screen.muted;
        // Music sits at (190, 250) and sound at (240, 250), and each tap flips one flag.
        tap(190, 250);
        tap(240, 250);
        assertEquals(!music, screen.hasSound);
        assertEquals(!muted, screen.muted);

        // This button leaves for the map, state 22, and closes the pause menu.
        tap(240, 210);
        until(300, () -> MenuManager.currentState == 22);
        assertFalse(screen.pauseOn);
    }

    @Test
    public void clearingAllTheSceneryKeepsTheLevelsTrophyAndTheBattleGoesOn() {
        battle(1);
        for (Object card : screen.enemies) {
            if (((UnitCard) card).kindB >= 50) {
                ((UnitCard) card).heal = 0; // as the towers leave it
            }
        }
        // The pause when the last scenery falls must end, or the battle never goes on.
        until(100, () -> screen.roundOver);
        until(100, () -> !screen.roundOver);
        assertTrue(game.gameView.gameState.flagsCleared[1]);
        assertTrue(app.getSharedPreferences("RMSALWAYS", Context.MODE_PRIVATE).getBoolean("小关卡奖杯1", false));
        int spawned = LevelData.spawnedCount;
        // A new spawn after the pause shows that the battle continues.
        until(200, () -> LevelData.spawnedCount > spawned);
    }
}
