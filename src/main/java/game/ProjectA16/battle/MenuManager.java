/*
 * Tracks menu and screen state and the help and about text shown in menus. The current, previous
 * and pending state ids and the pause flag are static, so every instance and caller sees one
 * shared state; setState moves between states and clears scroll and fade values on the attached
 * game screen. attachEngine must run before setState, since setState writes to the renderer it
 * stores, and it also creates the shared sound player. loadInfoPage fills helpPages with wrapped
 * lines and reset clears them again.
 */
package game.ProjectA16.battle;

import com.evnelia.util.GameUtil;

import java.util.Calendar;

public final class MenuManager {
    public static byte prevState;
    public static byte nextState;
    /**
     * -1 means no state has been entered yet, so the first setState records -1 as the previous
     * state.
     */
    public static byte currentState = -1;

    public static boolean paused;

    public boolean musicOn;

    public static SoundManager soundPlayer;
    public GameScreen renderer;

    public int marginLeft;
    public int marginTop;

    public boolean buyAsked;
    public boolean exitAsked;

    public int textWidth;
    public int textHeight;

    public boolean helpShown;
    public boolean aboutShown;
    public int pageLeft;
    public int pageTop;
    public byte pageCount;
    public String[][] helpPages;

    public int rewardMonth;
    public int rewardDay;

    public boolean allCleared;
    public boolean mapHintDone;
    public byte cursorState;
    public int selectedIndex;

    public String musicLabel;
    public String[] mainMenuItems;
    public String[] pauseMenuItems;

    public int touchX;
    public int touchY;

    public int lastKey;
    public int menuIndex;
    public int frameCount;
    public int tickCounter;
    public int clearedLevels;
    public boolean tutorialEnabled;

    public byte subState;
    public byte fadeState;

    public boolean[] levelUnlocked = new boolean[20];
    public boolean[] flagsCleared = new boolean[20];

    public int rewardDays;
    public int rewardYear;

    public int year;
    public int month;
    public int day;

    Calendar calendar;

    public int pressCount;
    public int pressTotal;

    public int keyRepeat;
    public int keyDelay;
    public int[] scores;
    public int[] levelStars;

    public MenuManager() {
        this.scores = new int[5];
        this.levelStars = new int[44];
        this.calendar = Calendar.getInstance();
        this.levelUnlocked[0] = true;
        this.year = this.calendar.get(Calendar.YEAR);
        // Calendar months count from zero, so adding 1 gives 1 for January through 12 for
        // December.
        this.month = this.calendar.get(Calendar.MONTH) + 1;
        this.day = this.calendar.get(Calendar.DAY_OF_MONTH);
        this.mainMenuItems = new String[]{
            "开始游戏",
            "游戏设置",
            "游戏帮助",
            "游戏关于",
            "更多精彩",
            "退出游戏"
        };
        this.pauseMenuItems = new String[]{
            "继续游戏",
            "游戏设置",
            "游戏帮助",
            "回主菜单"
        };
        this.musicLabel = "音乐";
    }

    public final void reset() {
        this.marginLeft = 0;
        this.marginTop = 0;
        this.textWidth = 0;
        this.textHeight = 0;
        this.pageCount = 0;
        this.selectedIndex = 0;
        this.cursorState = 0;
        // Each page's lines are nulled before the array is dropped; a null helpPages, as before
        // any page is loaded, skips the loop.
        if (this.helpPages != null) {
            int i = 0;
            int i2 = 0;
            for (i = 0; i < this.helpPages.length; i++) {
                if (this.helpPages[i] != null) {
                    for (i2 = 0; i2 < this.helpPages[i].length; i2++) {
                        this.helpPages[i][i2] = null;
                    }
                }
            }
            this.helpPages = null;
        }
    }

    /**
     * Records the old state, clears the pending one to -1 and picks a starting sub-state for three
     * targets: state 2 starts at 6, state 9 at 1, state 8 at 4, and any other state at 0. Scroll
     * offsets, fade state and touchY are zeroed and the pause flag cleared as the new state is
     * entered.
     */
    public final void setState(byte state) {
        MenuManager.prevState = MenuManager.currentState;
        MenuManager.nextState = (byte) -1;
        this.subState = 0;
        switch (state) {
            case 2:
                this.subState = 6;
                break;
            case 9:
                this.subState = 1;
                break;
            case 8:
                this.subState = 4;
                break;
        }
        this.renderer.scrollX = 0;
        this.renderer.scrollY = 0;
        this.fadeState = 0;
        this.touchY = 0;
        MenuManager.currentState = state;
        MenuManager.paused = false;
    }

    public final void attachEngine(GameScreen engine) {
        this.renderer = engine;
        soundPlayer = new SoundManager();
        // Loads sound data with id 3 first and then id 1, passing this manager to the loader.
        soundPlayer.loadData((byte) 3, this);
        soundPlayer.loadData((byte) 1, this);
    }

    /**
     * Type 1 shows help text and type 2 about text, each as a single page wrapped to 118 pixels
     * with GameView.textPaint, so the view must already exist; any other type changes nothing.
     */
    public final void loadInfoPage(byte type) {
        switch (type) {
            case 1:
                this.marginLeft = 60;
                this.marginTop = 122;
                this.pageLeft = 60;
                this.pageTop = 122;
                this.textWidth = 118;
                this.textHeight = 95;
                this.pageCount = 1;
                String fullInfo = GameUtil.readAssetText("info/info_help.bmt");

                this.helpPages = new String[this.pageCount][];
                // Only the text between the "[Control]" and "!!" markers is kept from the help
                // asset.
                this.helpPages[0] = GameUtil.wrapText(GameView.textPaint, GameUtil.substringBetween(fullInfo, "[Control]", "!!"), this.textWidth);
                return;
            case 2:
                this.marginLeft = 60;
                this.marginTop = 122;
                this.pageLeft = 60;
                this.pageTop = 122;
                this.textWidth = 118;
                this.textHeight = 95;
                this.pageCount = 1;
                this.helpPages = new String[this.pageCount][];
                this.helpPages[0] = GameUtil.wrapText(GameView.textPaint, GameUtil.readAssetText("info/info_about.bmt"), this.textWidth);
                return;
            default:
                return;
        }
    }
}
