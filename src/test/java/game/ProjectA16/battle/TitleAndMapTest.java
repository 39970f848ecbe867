package game.ProjectA16.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Method;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, the title menu and the chapter map, from the game's start. The test runs the game's
 * frames itself (update, then draw on a 480x320 canvas), as the render thread would.
 */
public class TitleAndMapTest extends GameHost {

    /** Runs frames until the state is reached; fails after 300 frames. */
    void reach(int state) {
        // The loop stops as soon as the state matches, so a state already reached costs no frame.
        // The 300-frame cap bounds a state that never comes, and the assert below then reports the
        // state the game is actually in.
        for (int i = 0; i < 300 && MenuManager.currentState != state; i++) {
            frames(1);
        }
        assertEquals(state, MenuManager.currentState);
    }

    /** A horizontal drag on the map's level cards. */
    void drag(int fromX, int toX) {
        // All three events sit at y=200, inside the cards' row. The ten frames after the release
        // let the cards settle before levelIndex is read.
        touch(MotionEvent.ACTION_DOWN, fromX, 200);
        touch(MotionEvent.ACTION_MOVE, toX, 200);
        touch(MotionEvent.ACTION_UP, toX, 200);
        frames(10);
    }

    /** The game from its start up to its title, the intro played and Start ready. */
    void title() {
        game = start().get();
        screen = game.gameView.engine;
        // State 2 is the title. The forty frames after it let the intro end, so readyToPlay holds.
        reach(2);
        frames(40);
        assertTrue(screen.readyToPlay);
    }

    /** Start, then the chapter map. */
    void map() {
        title();
        // This is the centre of the Start button (190..290, 200..240). State 22 is the chapter
        // map.
        tap(240, 220);
        reach(22);
    }

    @Test
    public void startShowsTheLogoThenTheTitleWithTheInitToast() throws Exception {
        game = start().get();
        screen = game.gameView.engine;
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Only the toast's start is checked, so the rest of its text may change.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("初始化"));
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(0, MenuManager.currentState);
        frames(1);
        int logo = frame.getPixel(240, 160);
        // The first frame must differ from the corner pixel, so a blank first frame fails here.
        assertNotEquals(frame.getPixel(5, 5), logo);
        reach(2);
        frames(40);
        // the Start button (190..290, 200..240) drawn over the background, and the title's music
        assertNotEquals(frame.getPixel(5, 300), frame.getPixel(240, 220));
        assertNotNull(MenuManager.soundPlayer.player);
    }

    @Test
    public void titleMenuTogglesMusicAndSoundAndShowsHelpAndAbout() throws Exception {
        title();
        int titleCentre = frame.getPixel(115, 250);
        // the menu's options do nothing while it is closed
        tap(5, 5);
        assertFalse(screen.hasSound);
        assertFalse(screen.muted);
        // The unchanged centre pixel shows that the tap opened no panel.
        assertEquals(titleCentre, frame.getPixel(115, 250));
        tap(445, 25);
        assertTrue(screen.menuOpen);
        // music starts off; the toggle plays it, stops it, then plays the title's music again
        tap(380, 30);
        assertTrue(screen.hasSound);
        assertTrue(MenuManager.soundPlayer.player.isPlaying());
        tap(380, 30);
        assertFalse(screen.hasSound);
        assertNull(MenuManager.soundPlayer.player);
        tap(380, 30);
        assertTrue(MenuManager.soundPlayer.player.isPlaying());
        tap(390, 70);
        assertTrue(screen.muted);
        // help: two pages, the arrow turns the page, the close button ends it
        tap(420, 100);
        int page1 = frame.getPixel(115, 250);
        assertNotEquals(titleCentre, page1);
        tap(408, 170);
        // After one arrow tap, toggleState is 1.
        assertEquals(1, screen.toggleState);
        assertNotEquals(page1, frame.getPixel(115, 250));
        tap(400, 80);
        assertEquals(titleCentre, frame.getPixel(115, 250));
        // about, then closed
        tap(460, 120);
        assertNotEquals(titleCentre, frame.getPixel(115, 250));
        tap(400, 80);
        assertEquals(titleCentre, frame.getPixel(115, 250));
        // exit asks first; 否 keeps the game on its title
        tap(35, 25);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        frames(5);
        assertFalse(dialog.isShowing());
        assertEquals(2, MenuManager.currentState);
    }

    @Test
    public void aReleaseWhileTheTitleIsFreedOrThePauseIsPendingIsIgnored() throws Exception {
        title();
        // leaving the title frees its buttons before the next screen is loaded
        Method free = GameScreen.class.getDeclaredMethod("resetForMode", byte.class);
        free.setAccessible(true);
        free.invoke(screen, (byte) 2);
        // Neither release follows an ACTION_DOWN. The test passes only if neither leaves
        // inputPending set.
        touch(MotionEvent.ACTION_UP, 240, 220);
        game.gameView.onPauseGame();
        frames(3);
        touch(MotionEvent.ACTION_UP, 240, 220);
        assertFalse(screen.inputPending);
    }

    @Test
    public void mapRefusesLockedLevelsAndStartsAnUnlockedOne() throws Exception {
        map();
        // This tap closes the daily reward popup shown on entering the map, as
        // dailyRewardIsGivenAndSaved shows.
        tap(240, 235);
        frames(60);
        // the offers' side panel opens and closes
        tap(435, 60);
        assertTrue(screen.showSide);
        tap(375, 80);
        assertFalse(screen.showSide);
        // a locked chapter does not open, the first one does
        tap(290, 130);
        assertFalse(screen.active2);
        tap(105, 190);
        assertTrue(screen.active2);
        // the second level is locked
        drag(300, 100);
        // A 200 px drag from right to left moves one card forward, from 0 to 1.
        assertEquals(1, GameScreen.levelIndex);
        tap(240, 200);
        frames(20);
        assertEquals(22, MenuManager.currentState);
        // The map stays at 22 with nextState at -1, so the tap on a locked level queued no move.
        assertEquals(-1, MenuManager.nextState);
        // the first level is open: loading, then the battle
        drag(100, 300);
        assertEquals(0, GameScreen.levelIndex);
        tap(240, 200);
        reach(12);
        reach(3);
    }

    @Test
    public void dailyRewardIsGivenAndSaved() throws Exception {
        map();
        MenuManager progress = game.gameView.gameState;
        frames(5);
        // dirty holds while the reward popup shows. The tap at (240, 235) takes the reward and
        // clears it.
        assertTrue(screen.dirty);
        tap(240, 235);
        frames(20);
        assertFalse(screen.dirty);
        assertEquals(1, progress.rewardDays);
        SharedPreferences saved = app.getSharedPreferences("RMSALWAYS", 0);
        assertEquals(1, saved.getInt("奖励领取天数", 0));
        assertEquals(1, saved.getInt("商品全屏杀", 0));
        // The saved day equals progress.day, so another visit to the map on the same day finds the
        // reward already taken.
        assertEquals(progress.day, saved.getInt("记录日", 0));
        // the same day, the map shows no popup again
        frames(60);
        // This tap leaves the map for the title, as reach(2) checks.
        tap(30, 300);
        reach(2);
        frames(40);
        tap(240, 220);
        reach(22);
        frames(5);
        assertFalse(screen.dirty);
    }

    @Test
    public void aSixthDayInARowStartsTheStreakAgainAtTheFirstReward() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday's date with 5 days taken makes today the sixth day in a row. Calendar.MONTH
        // counts from 0, so +1 stores the month as 1..12; for example, March is stored as 3.
        app.getSharedPreferences("RMSALWAYS", 0).edit().putInt("记录年", yesterday.get(Calendar.YEAR))
                .putInt("记录月", yesterday.get(Calendar.MONTH) + 1).putInt("记录日", yesterday.get(Calendar.DAY_OF_MONTH))
                .putInt("奖励领取天数", 5).commit();
        map();
        frames(5);
        assertTrue(screen.dirty);
        tap(240, 235);
        frames(20);
        // the first day's reward, and the popup closes so the map opens
        assertFalse(screen.dirty);
        assertEquals(1, game.gameView.gameState.rewardDays);
        assertEquals(1, app.getSharedPreferences("RMSALWAYS", 0).getInt("商品全屏杀", 0));
        frames(60);
        assertTrue(screen.overflowed);
    }
}
