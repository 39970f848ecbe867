package game.ProjectA16.battle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.evnelia.util.DrawUtil;
import com.engine.sprite.anim.SpritePlayer;
import java.util.ArrayList;

public final class GameScreen {
    public static int levelIndex;
    public static int chapterIndex;
    public boolean paused;
    public int nearestId;
    public int nearestDistance;
    public int delayCounter;
    public boolean animating;
    public boolean finished;
    public int snapStep;
    public boolean dateChecked;
    public boolean dateCheckBlocked;
    public boolean dateCheckDeferred;
    public boolean enabled;
    public int[] order;
    public int[] sortKeys;
    private Canvas canvas;
    private MenuManager menu;
    private boolean patternActive;
    private boolean finalRun;
    private int step;
    private int cellHeight;
    private int cellWidth;
    public byte mode;
    public int scrollY;
    public Bitmap overlay;
    private int counterA;
    private int counterB;
    private int counterC;
    private int idleTicks;
    public Bitmap[] frames;
    public SpritePlayer renderer;
    public byte variant;
    public Bitmap background2;
    public ArrayList lanes0 = new ArrayList();
    public ArrayList lanes1 = new ArrayList();
    public ArrayList lanes2 = new ArrayList();
    public ArrayList lanes3 = new ArrayList();
    public ArrayList lanes4 = new ArrayList();
    public ArrayList blocks = new ArrayList();

    // Builds the unit order, sorted ascending by each unit's sort value.
    private void sortUnitOrder(ArrayList list) {
        int start = 0;
        if (list.size() != 0) {
            order = new int[list.size()];
            sortKeys = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                order[i] = i;
            }
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // Keys are read from the battle's unit list by position, so index i here must
                    // match index i of that list.
                    sortKeys[i] = ((BattleUnit) _Project.instance.gameView.battle.units.get(i)).attributes.getSortValue();
                }
            }
            // Each pass swaps any smaller later key into slot start, so after the pass slot start
            // holds the minimum of the rest. Order is swapped in step with the keys so each index
            // stays paired with its key.
            for (; start < sortKeys.length; start++) {
                for (int i = start; i < sortKeys.length - 1; i++) {
                    if (sortKeys[start] > sortKeys[i + 1]) {
                        int key = sortKeys[start];
                        sortKeys[start] = sortKeys[i + 1];
                        sortKeys[i + 1] = key;
                        int index = order[start];
                        order[start] = order[i + 1];
                        order[i + 1] = index;
                    }
                }
            }
            return;
        }
    }

    // Draws the current text page, skipping lines scrolled outside the clip area.
    private void drawTextPage() {
        DrawUtil.drawFrame(canvas);
        int style = menu.textStyle;
        for (int line = 0; line < menu.textLines[menu.textPage].length; line++) {
            // Lines are 18 pixels apart and shift up as scrollY grows.
            int lineY = menu.textTop + line * 18 - scrollY;
            // A line is drawn only if all 18 pixels of it fit inside the clip band. A line partly
            // scrolled past either edge is skipped, not cut.
            if (lineY >= menu.clipTop && lineY <= menu.clipTop + menu.clipHeight - 18) {
                // -1 is opaque white and -16777216 is opaque black (0xFF000000) in ARGB.
                DrawUtil.drawOutlinedText(canvas, menu.textLines[menu.textPage][line], menu.textX, lineY, -1, -16777216, 0);
            }
        }
    }

    /**
     * Runs the active pattern one tick at a time. It waits step + 1 ticks between stages, so step
     * 0 advances every tick.
     */
    private void updatePattern() {
        if (patternActive) {
            // idleTicks is not reset here, so setPattern is expected to set the wait for the next
            // stage.
            if (idleTicks <= step) {
                idleTicks++;
            } else if (finalRun) {
                patternActive = false;
                idleTicks = 0;
                step = 0;
                cellHeight = 0;
                cellWidth = 0;
                counterA = 0;
                counterB = 0;
                counterC = 0;
            } else {
                // -1 means no key is pending.
                if (MenuManager.pendingKey != -1) {
                    handleKey(MenuManager.pendingKey);
                }
                setPattern(mode, true);
            }
        }
    }

    private void updateScreen() {
        int index = 0;
        if (!paused) {
            // Checks whether the saved date is exactly the day before today; otherwise the streak is reset.
            if (!dateChecked && !dateCheckBlocked && !dateCheckDeferred && menu.savedDay != menu.currentDay) {
                // An all-zero saved date is taken as no saved date, so there is no streak to
                // reset.
                if (menu.savedYear == 0 && menu.savedMonth == 0 && menu.savedDay == 0) {
                    dateChecked = true;
                } else if (!(menu.currentMonth == 1 && menu.currentDay == 1)) {
                    // Inside one year a saved date passes if it is the day before today. This is
                    // either the same month with the day one lower, or the last day of the month
                    // with today being the 1st of the next month.
                    if (menu.savedYear == menu.currentYear && menu.savedDay != menu.currentDay) {
                        // A year divisible by 4 is treated as a leap year, so February ends on the
                        // 29th. Otherwise it ends on the 28th.
                        if (menu.savedYear % 4 == 0 && menu.savedYear == menu.currentYear) {
                            // Months other than 1, 3, 5, 7, 8, 10 and 12 end on the 30th, apart
                            // from February. For example, saved 30 April with today 1 May passes,
                            // but saved 29 April with today 1 May does not.
                            if (menu.savedMonth != 1 && menu.savedMonth != 3 && menu.savedMonth != 5 && menu.savedMonth != 7 && menu.savedMonth != 8 && menu.savedMonth != 10
                                    && menu.savedMonth != 12) {
                                if (menu.savedMonth == 2) {
                                    if (menu.savedDay == 29) {
                                        if (menu.savedDay != menu.currentDay && menu.savedMonth == menu.currentMonth - 1 && menu.currentDay == 1) {
                                            dateChecked = true;
                                        }
                                    } else if (menu.savedDay == menu.currentDay - 1 && menu.savedMonth == menu.currentMonth) {
                                        dateChecked = true;
                                    }
                                } else if (menu.savedDay == 30) {
                                    if (menu.savedDay != menu.currentDay && menu.savedMonth == menu.currentMonth - 1 && menu.currentDay == 1) {
                                        dateChecked = true;
                                    }
                                } else if (menu.savedDay == menu.currentDay - 1 && menu.savedMonth == menu.currentMonth) {
                                    dateChecked = true;
                                }
                            } else if (menu.savedDay == 31) {
                                if (menu.savedDay != menu.currentDay && menu.savedMonth == menu.currentMonth - 1 && menu.currentDay == 1) {
                                    dateChecked = true;
                                }
                            } else if (menu.savedDay == menu.currentDay - 1 && menu.savedMonth == menu.currentMonth) {
                                dateChecked = true;
                            }
                        } else if (menu.savedMonth != 1 && menu.savedMonth != 3 && menu.savedMonth != 5 && menu.savedMonth != 7 && menu.savedMonth != 8 && menu.savedMonth != 10
                                && menu.savedMonth != 12) {
                            if (menu.savedMonth == 2) {
                                if (menu.savedDay == 28) {
                                    if (menu.savedDay != menu.currentDay && menu.savedMonth == menu.currentMonth - 1 && menu.currentDay == 1) {
                                        dateChecked = true;
                                    }
                                } else if (menu.savedDay == menu.currentDay - 1 && menu.savedMonth == menu.currentMonth) {
                                    dateChecked = true;
                                }
                            } else if (menu.savedDay == 30) {
                                if (menu.savedDay != menu.currentDay && menu.savedMonth == menu.currentMonth - 1 && menu.currentDay == 1) {
                                    dateChecked = true;
                                }
                            } else if (menu.savedDay == menu.currentDay - 1 && menu.savedMonth == menu.currentMonth) {
                                dateChecked = true;
                            }
                        } else if (menu.savedDay == 31) {
                            if (menu.savedDay != menu.currentDay && menu.savedMonth == menu.currentMonth - 1 && menu.currentDay == 1) {
                                dateChecked = true;
                            }
                        } else if (menu.savedDay == menu.currentDay - 1 && menu.savedMonth == menu.currentMonth) {
                            dateChecked = true;
                        }
                    }
                } else if (menu.savedYear == menu.currentYear - 1 && menu.savedMonth == 12 && menu.savedDay == 31) {
                    dateChecked = true;
                }
                // Any other gap resets the streak to zero and saves at once. dateChecked is then
                // set so this runs only once.
                if (!dateChecked) {
                    menu.streakDays = 0;
                    dateChecked = true;
                    MenuManager current = _Project.instance.gameView.menuManager;
                    MenuManager.storage.save(_Project.instance.gameView.menuManager);
                }
            }
            // A negative delayCounter counts up to zero before the blocks start moving.
            if (delayCounter < 0) {
                delayCounter++;
            } else if (!dateChecked) {
                // Leading blocks move outward; the others follow once the leader has passed them.
                int rightEdge = 0;
                int leftEdge = 0;
                for (int i = 0; i < blocks.size(); i++) {
                    if (((Slot) blocks.get(i)).leading) {
                        // Direction 1 moves left, toward smaller positions. Any other direction
                        // moves right.
                        if (((Slot) blocks.get(i)).position > -120 && ((Slot) blocks.get(i)).position < 600) {
                            if (((Slot) blocks.get(i)).direction == 1) {
                                ((Slot) blocks.get(i)).position -= 25;
                                leftEdge = ((Slot) blocks.get(i)).position;
                            } else {
                                ((Slot) blocks.get(i)).position += 25;
                                rightEdge = ((Slot) blocks.get(i)).position;
                            }
                        } else {
                            finished = true;
                        }
                    }
                }
                // Followers use the leader edge set earlier in this same tick. This is why the
                // leader loop must run first. A follower moves only once the leader is level with
                // it or past it.
                for (int i = 0; i < blocks.size(); i++) {
                    if (!((Slot) blocks.get(i)).leading && ((Slot) blocks.get(i)).position > -120 && ((Slot) blocks.get(i)).position < 600) {
                        if (((Slot) blocks.get(i)).direction == 1) {
                            if (((Slot) blocks.get(i)).position >= leftEdge) {
                                ((Slot) blocks.get(i)).position -= 25;
                            }
                        } else if (((Slot) blocks.get(i)).position <= rightEdge) {
                            ((Slot) blocks.get(i)).position += 25;
                        }
                    }
                }
            }
        }
        if (animating) {
            // Snaps the item nearest to the screen centre (x = 240) into place over six steps.
            snapStep++;
            if (snapStep < 6) {
                if (chapterIndex == 0) {
                    for (int i = 0; i < lanes0.size(); i++) {
                        // The first item seeds the search. On a tie the earlier item wins. An
                        // empty lane leaves nearestId unchanged and offset at 0, so nothing moves.
                        if (i == 0) {
                            nearestDistance = Math.abs(240 - ((LevelItem) lanes0.get(i)).x);
                            nearestId = ((LevelItem) lanes0.get(i)).id;
                        } else if (Math.abs(240 - ((LevelItem) lanes0.get(i)).x) < nearestDistance) {
                            nearestDistance = Math.abs(240 - ((LevelItem) lanes0.get(i)).x);
                            nearestId = ((LevelItem) lanes0.get(i)).id;
                        }
                    }
                    int offset = 0;
                    for (int j = 0; j < lanes0.size(); j++) {
                        if (((LevelItem) lanes0.get(j)).id == nearestId) {
                            levelIndex = ((LevelItem) lanes0.get(j)).id;
                            offset = 240 - ((LevelItem) lanes0.get(j)).x;
                            ((LevelItem) lanes0.get(j)).selected = true;
                            for (int k = 0; k < lanes0.size(); k++) {
                                if (k != j && ((LevelItem) lanes0.get(k)).selected) {
                                    ((LevelItem) lanes0.get(k)).selected = false;
                                }
                            }
                        }
                    }
                    // Each tick covers offset / (6 - snapStep) of the gap that remains, with the
                    // divisor going 5, 4, 3, 2, 1. With an offset of 100 the item moves 20 each
                    // tick, and on step 5 it closes the whole remaining gap. Integer division can
                    // leave a few units of drift on earlier steps.
                    for (int j = 0; j < lanes0.size(); j++) {
                        ((LevelItem) lanes0.get(j)).x += offset / (6 - snapStep);
                    }
                }
                // Lanes 1 to 4 repeat the same snap for their own chapter. Only the lane matching
                // chapterIndex moves.
                if (chapterIndex == 1) {
                    for (int i = 0; i < lanes1.size(); i++) {
                        if (i == 0) {
                            nearestDistance = Math.abs(240 - ((LevelItem) lanes1.get(i)).x);
                            nearestId = ((LevelItem) lanes1.get(i)).id;
                        } else if (Math.abs(240 - ((LevelItem) lanes1.get(i)).x) < nearestDistance) {
                            nearestDistance = Math.abs(240 - ((LevelItem) lanes1.get(i)).x);
                            nearestId = ((LevelItem) lanes1.get(i)).id;
                        }
                    }
                    int offset = 0;
                    for (int j = 0; j < lanes1.size(); j++) {
                        if (((LevelItem) lanes1.get(j)).id == nearestId) {
                            levelIndex = ((LevelItem) lanes1.get(j)).id;
                            offset = 240 - ((LevelItem) lanes1.get(j)).x;
                            ((LevelItem) lanes1.get(j)).selected = true;
                            for (int k = 0; k < lanes1.size(); k++) {
                                if (k != j && ((LevelItem) lanes1.get(k)).selected) {
                                    ((LevelItem) lanes1.get(k)).selected = false;
                                }
                            }
                        }
                    }
                    for (int j = 0; j < lanes1.size(); j++) {
                        ((LevelItem) lanes1.get(j)).x += offset / (6 - snapStep);
                    }
                }
                if (chapterIndex == 2) {
                    for (int i = 0; i < lanes2.size(); i++) {
                        if (i == 0) {
                            nearestDistance = Math.abs(240 - ((LevelItem) lanes2.get(i)).x);
                            nearestId = ((LevelItem) lanes2.get(i)).id;
                        } else if (Math.abs(240 - ((LevelItem) lanes2.get(i)).x) < nearestDistance) {
                            nearestDistance = Math.abs(240 - ((LevelItem) lanes2.get(i)).x);
                            nearestId = ((LevelItem) lanes2.get(i)).id;
                        }
                    }
                    int offset = 0;
                    for (int j = 0; j < lanes2.size(); j++) {
                        if (((LevelItem) lanes2.get(j)).id == nearestId) {
                            levelIndex = ((LevelItem) lanes2.get(j)).id;
                            offset = 240 - ((LevelItem) lanes2.get(j)).x;
                            ((LevelItem) lanes2.get(j)).selected = true;
                            for (int k = 0; k < lanes2.size(); k++) {
                                if (k != j && ((LevelItem) lanes2.get(k)).selected) {
                                    ((LevelItem) lanes2.get(k)).selected = false;
                                }
                            }
                        }
                    }
                    for (int j = 0; j < lanes2.size(); j++) {
                        ((LevelItem) lanes2.get(j)).x += offset / (6 - snapStep);
                    }
                }
                if (chapterIndex == 3) {
                    for (int i = 0; i < lanes3.size(); i++) {
                        if (i == 0) {
                            nearestDistance = Math.abs(240 - ((LevelItem) lanes3.get(i)).x);
                            nearestId = ((LevelItem) lanes3.get(i)).id;
                        } else if (Math.abs(240 - ((LevelItem) lanes3.get(i)).x) < nearestDistance) {
                            nearestDistance = Math.abs(240 - ((LevelItem) lanes3.get(i)).x);
                            nearestId = ((LevelItem) lanes3.get(i)).id;
                        }
                    }
                    int offset = 0;
                    for (int j = 0; j < lanes3.size(); j++) {
                        if (((LevelItem) lanes3.get(j)).id == nearestId) {
                            levelIndex = ((LevelItem) lanes3.get(j)).id;
                            offset = 240 - ((LevelItem) lanes3.get(j)).x;
                            ((LevelItem) lanes3.get(j)).selected = true;
                            for (int k = 0; k < lanes3.size(); k++) {
                                if (k != j && ((LevelItem) lanes3.get(k)).selected) {
                                    ((LevelItem) lanes3.get(k)).selected = false;
                                }
                            }
                        }
                    }
                    for (int j = 0; j < lanes3.size(); j++) {
                        ((LevelItem) lanes3.get(j)).x += offset / (6 - snapStep);
                    }
                }
                if (chapterIndex == 4) {
                    for (int i = 0; i < lanes4.size(); i++) {
                        if (i == 0) {
                            nearestDistance = Math.abs(240 - ((LevelItem) lanes4.get(i)).x);
                            nearestId = ((LevelItem) lanes4.get(i)).id;
                        } else if (Math.abs(240 - ((LevelItem) lanes4.get(i)).x) < nearestDistance) {
                            nearestDistance = Math.abs(240 - ((LevelItem) lanes4.get(i)).x);
                            nearestId = ((LevelItem) lanes4.get(i)).id;
                        }
                    }
                    int offset = 0;
                    for (int j = 0; j < lanes4.size(); j++) {
                        if (((LevelItem) lanes4.get(j)).id == nearestId) {
                            levelIndex = ((LevelItem) lanes4.get(j)).id;
                            offset = 240 - ((LevelItem) lanes4.get(j)).x;
                            ((LevelItem) lanes4.get(j)).selected = true;
                            for (int k = 0; k < lanes4.size(); k++) {
                                if (k != j && ((LevelItem) lanes4.get(k)).selected) {
                                    ((LevelItem) lanes4.get(k)).selected = false;
                                }
                            }
                        }
                    }
                    for (; index < lanes4.size(); index++) {
                        ((LevelItem) lanes4.get(index)).x += offset / (6 - snapStep);
                    }
                    // This return ends the method just as falling through would, since nothing
                    // follows the chapter branches.
                    return;
                }
            } else {
                snapStep = 0;
                animating = false;
            }
        }
    }

    private void advanceAfterLongDelay() {
        // After 50 ticks key 3 is sent, and the counter starts again from zero.
        if (menu.tickCounter < 50) {
            menu.tickCounter++;
        } else {
            handleKey((byte) 3);
            menu.tickCounter = 0;
        }
    }

    private void advanceAfterShortDelay() {
        // After 20 ticks the key stored in variant is sent. The counter is shared with
        // advanceAfterLongDelay.
        if (menu.tickCounter < 20) {
            menu.tickCounter++;
        } else {
            handleKey(variant);
            menu.tickCounter = 0;
        }
    }
}
