/*
 * Purchases, saved progress, the back key and tilt are each checked from a fresh start of the game
 * through GameHost. Each purchase goes through order(), which sets the item, calls purchaseItem
 * and waits for one more IAPListener log line as the billing answer. stocks() and flags() take
 * snapshots of the menu state, so a test can compare them before and after an order. The exit
 * dialog is driven with ExitTrap installed, so System.exit becomes a caught exception that keeps
 * its status.
 */
package game.ProjectA16.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Looper;
import android.view.KeyEvent;

import java.security.Permission;

import mm.sms.purchasesdk.auth.OrderDispatcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Purchases, the saved progress, the back key and tilt, from the game's start. */
public class PurchaseAndSaveTest extends GameHost {

    /** The six tool stocks, in the order of items 4 to 9. */
    static int[] stocks(MenuManager s) {
        // Index i holds the stock of item i + 4, so item 7 lands at index 3, pressTotal, which
        // paidOrderGrantsAndSaves expects to be 10.
        return new int[] {s.keyRepeat, s.keyDelay, s.pressCount, s.pressTotal, s.lastKey, s.menuIndex};
    }

    /** The flags items 1, 2, 3, 11 and 12 set. */
    static boolean[] flags(MenuManager s) {
        // The order matches the expectation in itemRewards, {item 1, item 2, item 3, item 11, item
        // 12}.
        return new boolean[] {s.musicOn, s.helpShown, s.aboutShown, s.exitAsked, s.buyAsked};
    }

    /** The game orders an item, as its buttons do, and the billing answer comes back. */
    static void order(_Project game, int item) throws Exception {
        // The answers are counted before ordering because the log keeps every earlier answer of
        // the test, so the wait ends only on this order's reply.
        int answers = ShadowLog.getLogsForTag("IAPListener").size();
        _Project.purchaseIndex = item;
        game.purchaseItem();
        waitFor(() -> ShadowLog.getLogsForTag("IAPListener").size() > answers);
    }

    SharedPreferences saved() {
        // Mode 0 is Context.MODE_PRIVATE, and this is the same preferences file that BattleTest
        // reads.
        return app.getSharedPreferences("RMSALWAYS", 0);
    }

    @Test
    public void unpaidOrdersGrantNothingAndResumeTheGame() throws Exception {
        _Project game = start().get();
        MenuManager state = game.gameView.gameState;
        GameScreen.levelIndex = 1;
        for (int item = 1; item <= 12; item++) {
            // Markers are set before each order so the assertions below show what a refused order
            // resets: rewinding drops for items 1 to 9, and matchingCount drops only for item 3.
            game.gameView.engine.rewinding = true;
            game.gameView.engine.matchingCount = 5;
            // With nextState at -1, any state the refusal asks for shows up as a change.
            MenuManager.nextState = -1;
            order(game, item);
            // Six zeros: with nothing paid, no stock moves from its empty start.
            assertArrayEquals("item " + item, new int[6], stocks(state));
            assertArrayEquals("item " + item, new boolean[5], flags(state));
            assertEquals("item " + item, item >= 10, game.gameView.engine.rewinding);
            assertEquals("item " + item, item == 3 ? 0 : 5, game.gameView.engine.matchingCount);
            // the unlock refused outside the first level goes back to the map
            assertEquals("item " + item, item == 1 ? 22 : -1, MenuManager.nextState);
        }
        // No refusal writes a tool count to the saved data.
        assertFalse(saved().contains("商品金币"));
    }

    @Test
    public void aToolRefusedInBattleIsOfferedAgain() throws Exception {
        battle(1);
        for (int offer = 1; offer <= 2; offer++) {
            int answers = ShadowLog.getLogsForTag("IAPListener").size();
            // The gold tool with no stock left offers item 7. Resetting purchaseIndex to 0 at the
            // end of each round proves that the second tap offers it again.
            tap(242, 300); // the bar's gold tool, with none left
            assertEquals("offer " + offer, 7, _Project.purchaseIndex);
            waitFor(() -> ShadowLog.getLogsForTag("IAPListener").size() > answers);
            assertFalse(screen.rewinding);
            _Project.purchaseIndex = 0;
        }
    }

    @Test
    public void paidOrderGrantsAndSaves() throws Exception {
        _Project game = start().get();
        game.gameView.engine.rewinding = true;
        // The next order is answered as paid.
        OrderDispatcher.payNextOrder("T7");
        order(game, 7);
        // Item 7 adds 10 to its own tool and 1 to the others. The saved counts follow the same
        // rule: 10 under the first key and 1 under the second.
        assertEquals(10, game.gameView.gameState.pressTotal);
        assertFalse(game.gameView.engine.rewinding);
        assertEquals(10, saved().getInt("商品金币", 0));
        assertEquals(1, saved().getInt("商品魔棒", 0));
    }

    @Test
    public void itemRewards() throws Exception {
        _Project game = start().get();
        MenuManager state = game.gameView.gameState;
        for (int item = 1; item <= 12; item++) {
            // Expectations start from the current stocks, because rewards add up over the loop.
            // For example, item 5 adds 10 at index 1 and 1 at each other index.
            int[] expected = stocks(state);
            for (int i = 0; i < 6; i++) {
                // item 1 (the unlock) adds 2 to each tool; 4 to 9 add 10 to their tool, 1 to the
                // others; 10 adds 10 to all; the others add none
                expected[i] += item == 1 ? 2 : item == 10 || item == i + 4 ? 10 : item >= 4 && item <= 9 ? 1 : 0;
            }
            // ready is set to true before each order, so only item 1, which turns it false, shows
            // in the assertion.
            game.gameView.engine.ready = true;
            OrderDispatcher.payNextOrder("T" + item);
            order(game, item);
            assertArrayEquals("item " + item, expected, stocks(state));
            // Flags accumulate as items are paid in order. After item 3 the first three are true,
            // and the last two stay false until items 11 and 12.
            assertArrayEquals("item " + item, new boolean[] {true, item >= 2, item >= 3, item >= 11, item >= 12},
                    flags(state));
            assertEquals("item " + item, item != 1, game.gameView.engine.ready);
        }
    }

    @Test
    public void savedProgressLoadsAtTheNextStart() throws Exception {
        // A fresh start has only the first level unlocked.
        MenuManager first = start().get().gameView.gameState;
        assertTrue(first.levelUnlocked[0]);
        assertFalse(first.levelUnlocked[1]);
        for (int i = 0; i < 5; i++) first.scores[i] = 100 + i;
        first.keyRepeat = 1; first.keyDelay = 2; first.pressCount = 3; first.pressTotal = 4;
        first.lastKey = 5; first.menuIndex = 6;
        first.rewardYear = 2026; first.rewardMonth = 12; first.rewardDay = 11; first.rewardDays = 3;
        // The game keeps 44 star slots and 20 unlock and trophy slots; these loops fill all of
        // them.
        for (int i = 0; i < 44; i++) first.levelStars[i] = i % 4;
        for (int i = 0; i < 20; i++) {
            first.levelUnlocked[i] = i < 7;
            first.flagsCleared[i] = i % 2 == 1;
        }
        first.musicOn = first.mapHintDone = first.allCleared = first.helpShown = true;
        first.aboutShown = first.buyAsked = first.exitAsked = true;
        // The progress is written out here, and the second start() reads it back the way a new
        // process would, since start() also resets the menu state and level index.
        MenuManager.soundPlayer.saveData(first);

        MenuManager next = start().get().gameView.gameState;
        assertArrayEquals(first.scores, next.scores);
        assertArrayEquals(stocks(first), stocks(next));
        assertArrayEquals(new int[] {2026, 12, 11, 3},
                new int[] {next.rewardYear, next.rewardMonth, next.rewardDay, next.rewardDays});
        assertArrayEquals(first.levelStars, next.levelStars);
        assertArrayEquals(first.levelUnlocked, next.levelUnlocked);
        assertArrayEquals(first.flagsCleared, next.flagsCleared);
        assertArrayEquals(new boolean[] {true, true, true, true, true, true, true}, new boolean[] {next.musicOn,
                next.mapHintDone, next.allCleared, next.helpShown, next.aboutShown, next.buyAsked, next.exitAsked});
    }

    /** Stands in for the process's end: System.exit is refused and its status kept. */
    static final class ExitTrap extends SecurityManager {
        /**
         * Stays null unless an exit was attempted.
         */
        Integer status;

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            // Throwing stops the exit. The exception leaves performClick and is caught in back().
            throw new SecurityException("exit " + status);
        }
    }

    /** Back, then one of the exit dialog's buttons; returns the exit status, or null. */
    static Integer back(_Project game, int button) {
        ExitTrap trap = new ExitTrap();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The button labels confirm that the intended button is clicked.
        assertEquals(button == DialogInterface.BUTTON_POSITIVE ? "是" : "否", dialog.getButton(button).getText());
        // The trap is in place only around the click, and the finally block removes it even after
        // the trapped exit.
        System.setSecurityManager(trap);
        try {
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException e) {
            // the trapped exit
        } finally {
            System.setSecurityManager(null);
        }
        // The dialog is expected to be gone only when the click did not exit.
        if (trap.status == null) {
            assertFalse(dialog.isShowing());
        }
        return trap.status;
    }

    @Test
    public void backKeyAsksBeforeExiting() throws Exception {
        _Project game = start().get();
        assertEquals(null, back(game, DialogInterface.BUTTON_NEGATIVE));
        assertFalse(game.isFinishing());
        assertEquals(Integer.valueOf(0), back(game, DialogInterface.BUTTON_POSITIVE));
        // in battle and on the map the dialog has its own listeners
        MenuManager.currentState = 22;
        assertEquals(null, back(game, DialogInterface.BUTTON_NEGATIVE));
        assertEquals(Integer.valueOf(0), back(game, DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void tiltUpdatesWhileInFront() throws Exception {
        MenuManager.currentState = -1;
        // Only create runs at first, so the accelerometer is in the sensor manager before start
        // and resume bring the activity to the front.
        ActivityController<_Project> controller = Robolectric.buildActivity(_Project.class).create();
        _Project game = controller.get();
        ShadowSensorManager sensors = shadowOf(game.sensorManager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        controller.start().postCreate(null).resume();
        SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] {1f, 2f, 9f}).build();
        sensors.sendSensorEventToListeners(event);
        // the old sensor API the game registers with hands the accelerometer's axes negated
        assertArrayEquals(new float[] {-1f, -2f, -9f}, new float[] {game.tiltX, game.tiltY, game.tiltZ}, 0f);
        // After the pause, the new reading of 5 must not reach the game, so tiltX keeps the
        // earlier -1.
        controller.pause();
        event.values[0] = 5f;
        sensors.sendSensorEventToListeners(event);
        assertEquals(-1f, game.tiltX, 0f);
    }
}
