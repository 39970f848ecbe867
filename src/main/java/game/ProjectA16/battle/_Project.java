/*
 * Hosts the battle game. onCreate sets up the SMS purchase SDK and the AOE client, then shows a
 * full-screen GameView, and the key, touch and sensor callbacks feed input into it. The static
 * instance, appContext and debugEnabled are shared with other classes such as DebugLog and point
 * at the last created activity. Purchases are keyed by the static purchaseIndex, which
 * purchaseItem, applyReward and resetAfterReward all read, so it has to be set before any of them
 * runs. Input routing depends on the static MenuManager.currentState.
 */
package game.ProjectA16.battle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import mm.sms.purchasesdk.SMSPurchase;

public class _Project extends Activity
{
	/**
	 * Set in onCreate; onTouchEvent reaches gameView through this static rather than through this.
	 */
	public static _Project instance;
    public static SMSPurchase smsPurchase;
	/**
	 * One-based item number: purchaseItem reads purchaseCodes[purchaseIndex - 1], so 1 picks the
	 * first code and 12 the last. A value of 0 or anything above 12 throws
	 * ArrayIndexOutOfBoundsException there.
	 */
	public static int purchaseIndex;
	/**
	 * Null until onCreate sets it to this activity; purchaseItem, the SDK setup and GameView all
	 * receive it as their context.
	 */
	public static Context appContext = null;
	public AoeDemoListener payHelper;
	private com.cmcc.aoe.b.AoeClient aoeManager;
	private SmsPurchaseListener purchaseCallback;
	/**
	 * Gates the analytics calls and console prints here and in DebugLog; onCreate sets it to true
	 * again on every launch.
	 */
	public static boolean debugEnabled = true;
	/**
	 * One pay code for each purchaseIndex from 1 to 12, in order.
	 */
	private static final String[] purchaseCodes = new String[] {
		"YOUR_PAYCODE_01", "YOUR_PAYCODE_02", "YOUR_PAYCODE_03", "YOUR_PAYCODE_04", "YOUR_PAYCODE_05", "YOUR_PAYCODE_06",
				"YOUR_PAYCODE_07", "YOUR_PAYCODE_08", "YOUR_PAYCODE_09", "YOUR_PAYCODE_10", "YOUR_PAYCODE_11", "YOUR_PAYCODE_12"
	};
	//这个是游戏中最主要的功能部分实现值
    public GameView gameView;
    /**
     * Written by TiltListener while the activity is resumed; onPause stops the updates, so the
     * last reading stays.
     */
    public float tiltX;
    public float tiltY;
    public float tiltZ;
	// 游戏重力部分.
	SensorManager sensorManager;
	/**
	 * Built in the field initializer so it exists before onResume registers it.
	 */
	private SensorListener tiltListener = new TiltListener(this);
	/**
	 * Last touch position, truncated to whole pixels; onTouchEvent decides when it is updated.
	 */
	public int touchX;
	public int touchY;
    
	public final void purchaseItem()
    {
        // For example, purchaseIndex 3 orders purchaseCodes[2]. smsPurchase and purchaseCallback
        // are set in onCreate, so a call before that throws NullPointerException.
        smsPurchase.smsOrder(appContext, purchaseCodes[purchaseIndex - 1], purchaseCallback);
    }
	
    //游戏退出
    public final void exitGame()
    {
        // Ends the whole process only while the activity is not finishing; once finish() has been
        // called, this returns without doing anything.
        if(!isFinishing())
            System.exit(0);
    }
    //支付成功状态
    public final void applyReward()
    {
        // Each index changes gameView.gameState and saves the whole state through
        // MenuManager.soundPlayer.saveData, and in debug mode it reports a tag. Indexes 1 to 9
        // also clear engine.rewinding; 10 to 12 do not, and any other index changes nothing.
        // Indexes 4 to 9 add 10 to one counter and 1 to the other five: keyRepeat for 4, keyDelay
        // for 5, pressCount for 6, pressTotal for 7, lastKey for 8 and menuIndex for 9.
        switch(purchaseIndex)
        {
        case 6: // '\006'
            gameView.gameState.pressTotal++;
            gameView.gameState.keyRepeat++;
            gameView.gameState.keyDelay++;
            gameView.gameState.pressCount += 10;
            gameView.gameState.lastKey++;
            gameView.gameState.menuIndex++;
            MenuManager summonWandState = gameView.gameState;
            MenuManager.soundPlayer.saveData(gameView.gameState);
            gameView.engine.rewinding = false;
            if(debugEnabled)
            {
                com.umeng.a.b.a.a(2D, "zhmb", 10);
                com.umeng.a.b.a.a(appContext, "zhmb");
                System.out.println("\u53EC\u5524\u9B54\u68D2");
            }
            break;

        case 4: // '\004'
            gameView.gameState.keyRepeat += 10;
            gameView.gameState.keyDelay++;
            gameView.gameState.pressCount++;
            gameView.gameState.pressTotal++;
            gameView.gameState.lastKey++;
            gameView.gameState.menuIndex++;
            MenuManager spiritWandState = gameView.gameState;
            MenuManager.soundPlayer.saveData(gameView.gameState);
            gameView.engine.rewinding = false;
            if(debugEnabled)
            {
                com.umeng.a.b.a.a(2D, "llmb", 10);
                com.umeng.a.b.a.a(appContext, "llmb");
                System.out.println("\u7075\u529B\u9B54\u68D2");
            }
            break;

        case 5: // '\005'
            gameView.gameState.keyDelay += 10;
            gameView.gameState.keyRepeat++;
            gameView.gameState.pressCount++;
            gameView.gameState.pressTotal++;
            gameView.gameState.lastKey++;
            gameView.gameState.menuIndex++;
            MenuManager summonElfState = gameView.gameState;
            MenuManager.soundPlayer.saveData(gameView.gameState);
            gameView.engine.rewinding = false;
            if(debugEnabled)
            {
                com.umeng.a.b.a.a(2D, "zhjl", 10);
                com.umeng.a.b.a.a(appContext, "zhjl");
                System.out.println("\u53EC\u5524\u7CBE\u7075");
            }
            break;

        // Index 1 sets musicOn, clears engine.ready and adds 2 to all six counters, so a keyDelay
        // of 3 becomes 5.
        case 1: // '\001'
            gameView.gameState.musicOn = true;
            gameView.engine.ready = false;
            gameView.gameState.keyDelay += 2;
            gameView.gameState.keyRepeat += 2;
            gameView.gameState.pressCount += 2;
            gameView.gameState.pressTotal += 2;
            gameView.gameState.lastKey += 2;
            gameView.gameState.menuIndex += 2;
            MenuManager unlockState = gameView.gameState;
            MenuManager.soundPlayer.saveData(gameView.gameState);
            gameView.engine.rewinding = false;
            if(debugEnabled)
            {
                com.umeng.a.b.a.a(6D, "ktgk", 0);
                com.umeng.a.b.a.a(appContext, "ktgk");
                System.out.println("\u5F00\u901A\u5173\u5361");
            }
            break;

        // Indexes 2 and 3 each set one flag instead of touching the counters.
        case 2: // '\002'
            gameView.gameState.helpShown = true;
            MenuManager summonSpiritState = gameView.gameState;
            MenuManager.soundPlayer.saveData(gameView.gameState);
            gameView.engine.rewinding = false;
            if(debugEnabled)
            {
                com.umeng.a.b.a.a(2D, "zhll", 0);
                com.umeng.a.b.a.a(appContext, "zhll");
                System.out.println("\u53EC\u5524\u7075\u529B");
            }
            break;

        case 3: // '\003'
            gameView.gameState.aboutShown = true;
            MenuManager bonusState = gameView.gameState;
            MenuManager.soundPlayer.saveData(gameView.gameState);
            // Index 3 also zeroes engine.matchingCount, and resetAfterReward does the same.
            gameView.engine.matchingCount = 0;
            gameView.engine.rewinding = false;
            if(debugEnabled)
            {
                com.umeng.a.b.a.a(4D, "ddys", 0);
                com.umeng.a.b.a.a(appContext, "ddys");
                System.out.println("\u591A\u591A\u76CA\u5584");
            }
            break;

        case 7: // '\007'
            gameView.gameState.pressTotal += 10;
            gameView.gameState.keyRepeat++;
            gameView.gameState.keyDelay++;
            gameView.gameState.pressCount++;
            gameView.gameState.lastKey++;
            gameView.gameState.menuIndex++;
            MenuManager coinState = gameView.gameState;
            MenuManager.soundPlayer.saveData(gameView.gameState);
            gameView.engine.rewinding = false;
            if(debugEnabled)
            {
                com.umeng.a.b.a.a(2D, "tjjb", 10);
                com.umeng.a.b.a.a(appContext, "tjjb");
                System.out.println("\u5929\u964D\u91D1\u5E01");
            }
            break;

        case 8: // '\b'
            gameView.gameState.lastKey += 10;
            gameView.gameState.keyRepeat++;
            gameView.gameState.keyDelay++;
            gameView.gameState.pressCount++;
            gameView.gameState.pressTotal++;
            gameView.gameState.menuIndex++;
            MenuManager evolveWandState = gameView.gameState;
            MenuManager.soundPlayer.saveData(gameView.gameState);
            gameView.engine.rewinding = false;
            if(debugEnabled)
            {
                com.umeng.a.b.a.a(2D, "jhmb", 10);
                com.umeng.a.b.a.a(appContext, "jhmb");
                System.out.println("\u8FDB\u5316\u9B54\u68D2");
            }
            break;

        case 9: // '\t'
            gameView.gameState.menuIndex += 10;
            gameView.gameState.keyRepeat++;
            gameView.gameState.keyDelay++;
            gameView.gameState.pressCount++;
            gameView.gameState.pressTotal++;
            gameView.gameState.lastKey++;
            MenuManager lifeRestoreState = gameView.gameState;
            MenuManager.soundPlayer.saveData(gameView.gameState);
            gameView.engine.rewinding = false;
            if(debugEnabled)
            {
                com.umeng.a.b.a.a(2D, "smhf", 10);
                com.umeng.a.b.a.a(appContext, "smhf");
                System.out.println("\u751F\u547D\u6062\u590D");
            }
            break;

        // Index 10 adds 10 to all six counters (for example, menuIndex 4 becomes 14) and leaves
        // engine.rewinding as it was.
        case 10: // '\n'
            gameView.gameState.keyDelay += 10;
            gameView.gameState.keyRepeat += 10;
            gameView.gameState.pressCount += 10;
            gameView.gameState.pressTotal += 10;
            gameView.gameState.lastKey += 10;
            gameView.gameState.menuIndex += 10;
            MenuManager giftPackState = gameView.gameState;
            MenuManager.soundPlayer.saveData(gameView.gameState);
            if(debugEnabled)
            {
                com.umeng.a.b.a.a(10D, "dlb", 10);
                com.umeng.a.b.a.a(appContext, "dlb");
                System.out.println("\u5927\u793C\u5305");
            }
            break;

        // Indexes 11 and 12 set one flag and save; 12 skips the debug reporting.
        case 11: // '\013'
            gameView.gameState.exitAsked = true;
            MenuManager lifeGrowthState = gameView.gameState;
            MenuManager.soundPlayer.saveData(gameView.gameState);
            if(debugEnabled)
            {
                com.umeng.a.b.a.a(15D, "smzz", 10);
                com.umeng.a.b.a.a(appContext, "smzz");
                System.out.println("\u751F\u547D\u589E\u957F");
            }
            break;

        case 12: // '\f'
            gameView.gameState.buyAsked = true;
            MenuManager lastItemState = gameView.gameState;
            MenuManager.soundPlayer.saveData(gameView.gameState);
            break;
        }
    }

    public final void resetAfterReward()
    {
        // Index 1 clears engine.ready and rewinding and, unless GameScreen.levelIndex is 0,
        // switches the engine to mode 22. Indexes 2 to 9 clear rewinding, and any other index does
        // nothing.
        switch(purchaseIndex)
        {
        case 1: // '\001'
            if(GameScreen.levelIndex == 0)
                gameView.engine.rewinding = false;
            else
            {
                gameView.engine.rewinding = false;
                GameScreen screen = gameView.engine;
                MenuManager state = gameView.gameState;
                screen.setMode((byte)22);
            }
            gameView.engine.ready = false;
            break;

        // There is no break here: index 3 zeroes matchingCount, then falls through to clear
        // rewinding too.
        case 3: // '\003'
            gameView.engine.matchingCount = 0;

        case 2: // '\002'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
            gameView.engine.rewinding = false;
            break;
        }
    }

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// Set before anything else because the SDK setup, GameView and DebugLog read appContext.
		appContext = this;
		instance = this;
		debugEnabled = true;
		com.umeng.a.b.a.c(this);
		ToastHandler toastHandler = new ToastHandler(this);

	    //中国移动支付
        purchaseCallback = new SmsPurchaseListener(this, toastHandler);
        smsPurchase = SMSPurchase.getInstance();
        // setAppInfo and smsInit sit in separate try blocks, so an exception from either is only
        // printed and startup goes on.
        try
        {
        	smsPurchase.setAppInfo("YOUR_MM_APP_ID", "YOUR_MM_APP_KEY");
        }catch (Exception e1)
        {
            e1.printStackTrace();
        }
        
        try
        {
            smsPurchase.smsInit(appContext, purchaseCallback);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        
        aoeManager = new com.cmcc.aoe.b.AoeClient();
        payHelper = new AoeDemoListener();
        payHelper.onInit(appContext);
        // Started with the application context rather than the activity, after payHelper.onInit.
        aoeManager.start(this.getApplicationContext(), "300000000016", payHelper);
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// requestWindowFeature must run before setContentView or Android throws, so all window
		// setup comes before gameView is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		gameView = new GameView(appContext);
		setContentView(gameView);
		// debugEnabled was set true above, so this block always runs here.
		if(debugEnabled)
            {
                com.umeng.a.b.a.a(appContext, "RUN_ACTION");
                System.out.println("\u6E38\u620F\u5F00\u542F");
            }
	}

	//游戏销毁
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; through exitGame, the process ends only if the activity was
		// destroyed without finish().
		exitGame();
	}

	//按下按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Outside states 3 and 22, every key goes to gameView first, and Back also opens the exit
		// prompt with ExitDialogListener. In states 3 and 22 other keys are dropped, and Back's
		// prompt uses ExitPositiveListener. This method always returns false.
		if (MenuManager.currentState != 3 && MenuManager.currentState != 22)
		{
			gameView.onKeyPressed(keyCode);
			if (keyCode == KeyEvent.KEYCODE_BACK)
				new AlertDialog.Builder(appContext).setTitle("注意").setMessage("是否退出")
						.setPositiveButton("是", new ExitDialogListener(this))
						.setNegativeButton("否", new DismissDialogListener(this)).show();
		} else if (keyCode == KeyEvent.KEYCODE_BACK)
			new AlertDialog.Builder(appContext).setTitle("注意").setMessage("是否退出")
					.setPositiveButton("是", new ExitPositiveListener(this))
					.setNegativeButton("否", new NoOpDialogListener(this)).show();
		return false;
	}

	//松开按键
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Releases reach gameView in every menu state, unlike presses.
		gameView.onKeyReleased(keyCode);
		return false;
	}

	//游戏暂停
	@Override
	protected void onPause() {
		// Unregistered before super.onPause and registered again in onResume, so no tilt updates
		// arrive while paused.
		sensorManager.unregisterListener(tiltListener);
		super.onPause();
		gameView.onPauseGame();
		com.umeng.a.b.a.a(this);
	}

	//游戏继续
	@Override
	protected void onResume() {
		// Uses the int-based sensor API, matching TiltListener's check for sensor id 2;
		// SENSOR_DELAY_UI sets the update rate.
		sensorManager.registerListener(tiltListener, SensorManager.SENSOR_ACCELEROMETER,
				SensorManager.SENSOR_DELAY_UI);
		super.onResume();
		com.umeng.a.b.a.b(this);
	}
	//触摸事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// States 2, 3 and 22 forward every MotionEvent to their own engine handler and store the
		// position only on ACTION_DOWN. Any other state stores the position on every event but
		// passes only presses to engine.setTouch, returning true just then; for example, a press
		// at (120.7, 48.2) calls setTouch(120, 48).
		if (MenuManager.currentState != 3 && MenuManager.currentState != 22 && MenuManager.currentState != 2)
		{
			touchX = (int)event.getX();
			touchY = (int)event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				instance.gameView.engine.setTouch(touchX, touchY);
				return true;
			}
		} else if (MenuManager.currentState == 3)
		{
            instance.gameView.engine.handleTouch2(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                touchX = (int)event.getX();
                touchY = (int)event.getY();
            }
        } else if (MenuManager.currentState == 22)
        {
            instance.gameView.engine.handleTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                touchX = (int)event.getX();
                touchY = (int)event.getY();
            }
        } else if (MenuManager.currentState == 2)
		{
			instance.gameView.engine.handleTouch(event);
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
                touchX = (int)event.getX();
                touchY = (int)event.getY();
            }
		}
		// Every path except a press in the default state returns false.
		return false;
	}
}
