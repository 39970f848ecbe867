package game.ProjectA16.battle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.engine.sprite.anim.SpritePlayer;
import com.evnelia.util.DrawUtil;
import com.evnelia.util.GameUtil;
import java.util.ArrayList;
import com.engine.sprite.anim.SpriteData;
import java.io.PrintStream;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;

public final class GameScreen
{
	
	/**
	 * Set false only by a kind-5 effect landing while levelIndex is 0, currentCount is 2 and
	 * tutorialToolPending is set.
	 */
	public boolean btnWaveLocked;	
	public int touchDownX;
	public int touchDownY;	

	public boolean finished;

	public boolean muted;

	public byte mode;
	public boolean ready;
	private boolean ended;
	private int idleTicks;
	private boolean looping;
	private int step;
	private int cellWidth;
	private int counterB;
	private int cellHeight;
	private int counterA;
	private int counterC;
	
	public static int levelIndex;
	public static int currentCount;	
	
	public int[] order2;

	public int[] keys;	
	private Canvas canvas;	

	private static boolean hideMenu;	
	
	public int touchX;
	public int touchY;
	
	public int toggleState;

	public boolean dirty;
	
	public Bitmap imageSlotOff;
	
	public Bitmap btnImage;
	
	public SpritePlayer toggleButton;
	public SpritePlayer buttonFire;	
	public ArrayList clearedShots = new ArrayList();

	public Bitmap[] frames2;	

	public SpritePlayer renderer;

	public Bitmap cardOpenImage;	
	public Bitmap dialogBg;	
	
	
	/**
	 * Shared by all screens. Effect pickups keep it at or below 9999.
	 */
	public static int gold;
	
	
	public double velocityX = 0;
	public double velocityY = 0;	
	
	private MenuManager progress;
	
	/**
	 * Steps each looping effect 25 px toward a fixed slot on row y=300 chosen by its kind. When it
	 * lands, the kind's reward is applied and the effect is removed from the list.
	 */
	private void moveMovers()
	{
		for (int i=0; i<effects.size(); ++i)
		{
			if (((AnimFrame)effects.get(i)).looping == true)
			{
				int endX = 0;
				int endY = 0;	
				int nowX = ((AnimFrame)effects.get(i)).image.getX();
				int nowY = ((AnimFrame)effects.get(i)).image.getY();
				
				// Kinds 0 to 2 share the slot at x=20. Any other kind keeps the target (0,0).
				switch(((AnimFrame)effects.get(i)).kind)
				{
					case 0:
					{
						endX = 20;
						endY = 300;
						break;
					}
					case 1:
					{
						endX = 20;
						endY = 300;						
						break;
					}
					case 2:
					{
						endX = 20;
						endY = 300;					
						break;
					}	
					case 3:
					{
						endX = 90;
						endY = 300;						
						break;
					}
					case 4:
					{
						endX = 135;
						endY = 300;						
						break;
					}
					case 5:
					{
						endX = 180;
						endY = 300;						
						break;
					}
					case 6:
					{
						endX = 225;
						endY = 300;						
						break;
					}
					case 7:
					{
						endX = 270;
						endY = 300;					
						break;
					}
					case 8:
					{
						endX = 305;
						endY = 300;					
						break;
					}						
				} 

				// Straight vertical move, so the full 25 px step goes on y. Effect at (20,100)
				// heading to (20,300) gets velocityY 25.
				if (endX == nowX)
				{
					if (endY == nowY)
					{
						velocityY = 0;
						velocityX = 0;						
					}
					else if (endY > nowY)
					{
						velocityY = 25;
						velocityX = 0;						
					}
					else if (nowY > endY)
					{
						velocityY = -25;	
						velocityX = 0;						
					}
				}
				else if (endX > nowX)
				{
					if (endY == nowY)
					{
						// The source row equals the target row here, so the inner atan is 0 and
						// isinB is atan(pi/2). velocityX is 25*sin of that, about 25*0.84 = 21.
						double isinB = Math.atan((90 - (double)(Math.atan((float)(endY-nowY)/(float)(endX-nowX))*180/Math.PI)) * Math.PI/180);
						
						velocityX = 25 * Math.sin(isinB);
						velocityY = 0;	
					}
					else if (endY > nowY)
					{
						// isinA is the angle to the target. isinB takes atan of the complementary
						// angle in radians, and its sine scales the x step.
						double isinA = Math.atan((float)(endY-nowY)/(float)(endX-nowX));
						double isinB = Math.atan((90 - (double)(isinA*180/Math.PI)) * Math.PI/180);
						
						velocityX = 25*Math.sin(isinB);
						velocityY = 25*Math.sin(isinA);						
					}
					else if (nowY > endY)
					{
						// nowY > endY, so the difference is flipped to keep it positive and the
						// sign goes back on velocityY.
						double isinA = Math.atan((float)(nowY-endY)/(float)(endX-nowX));
						double isinB = Math.atan((90 - (double)(isinA*180/Math.PI)) * Math.PI/180);
						
						velocityX = 25*Math.sin(isinB);	
						velocityY = -25 * Math.sin(isinA);							
					}					
				}
				else if (nowX > endX)
				{
					if (endY == nowY)
					{
						double isinB = Math.atan((90 - (double)(Math.atan((float)(endY-nowY)/(float)(nowX-endX))*180/Math.PI)) * Math.PI/180);
						
						velocityX = -(25 * Math.sin(isinB));	
						velocityY = 0;							
					}					
					else if (endY > nowY)
					{
						double isinA = Math.atan((float)(endY-nowY)/(float)(nowX-endX));
						double isinB = Math.atan((90 - (double)(isinA*180/Math.PI)) * Math.PI/180);
						
						velocityX = -(25*Math.sin(isinB));
						velocityY = 25*Math.sin(isinA);						
					}
					else if (nowY > endY)
					{
						double isinA = Math.atan((float)(nowY-endY)/(float)(nowX-endX));
						double isinB = Math.atan((90 - (double)(isinA*180/Math.PI)) * Math.PI/180);
						
						velocityX = -(25*Math.sin(isinB));	
						velocityY = -(25*Math.sin(isinA));							
					}
				}	
				
				
				((AnimFrame)effects.get(i)).speedX = velocityX;
				((AnimFrame)effects.get(i)).speedY =  velocityY;
				((AnimFrame)effects.get(i)).image.translate(((AnimFrame)effects.get(i)).speedX, ((AnimFrame)effects.get(i)).speedY);						
			
				// Landing window is endX-30 to endX+30 and endY-20 to endY+40, both bounds
				// exclusive. A 25 px step can overshoot the exact point but still lands inside it.
				if (((AnimFrame)effects.get(i)).image.getX()<(endX+30))
				{
					if (((AnimFrame)effects.get(i)).image.getX()>(endX-30))
					{
						if (((AnimFrame)effects.get(i)).image.getY()<(endY+40))
						{
							if (((AnimFrame)effects.get(i)).image.getY()>(endY-20))
							{
								switch(((AnimFrame)effects.get(i)).kind)
								{
									case 0:
									{	
										// Clamp at 9999. With gold 9995, adding 10 gives 9999, not
										// 10005.
										if (gold+10 < 9999) gold = gold + 10;
										else gold = 9999;
										break;
									}
									case 1:
									{
										if (gold+20 < 9999) gold = gold + 20;
										else gold = 9999;
										break;
									}
									case 2:
									{
										if (gold+30 < 9999) gold = gold + 30;
										else gold = 9999;										
										break;
									}		
									case 3:
									{
										progress.keyRepeat++;			
										break;
									}									
									case 4:
									{
										progress.keyDelay++;											
										break;
									}			
									case 5:
									{
										if ((levelIndex == 0) && (currentCount == 2))
										{
											if (tutorialToolPending == true)	btnWaveLocked = false;										
										}
										progress.pressCount++;											
										break;
									}	
									case 6:
									{
										progress.pressTotal++;											
										break;
									}	
									case 7:
									{
										progress.lastKey++;											
										break;	
									}	
									case 8:
									{
										progress.menuIndex++;											
										break;	
									}	

									
								}
								effects.remove(i);
							}						
						}
					}
				}
			}
		}	
	}

	/**
	 * Release only changes the button animations. The toggle state itself flips on touch down.
	 */
	private void handleTouchRelease()
	{
		// The toggle's hit box is centered on its position: half a width and half a height each
		// way.
		if (touchX > toggleButton.getX()-toggleButton.getWidth()/2)
		{
			if (touchX < toggleButton.getX()+toggleButton.getWidth()/2)
			{
				if (touchY > toggleButton.getY()-toggleButton.getHeight()/2)
				{
					if (touchY < toggleButton.getY()+toggleButton.getHeight()/2)
					{
						if (toggleState == 0)	toggleButton.setAnimation(3);
						else toggleButton.setAnimation(1);
					}
				}
			}
		}

		// The fire button's box is anchored at its bottom edge. It spans getY-height to getY, and
		// x is centered.
		if (touchX > buttonFire.getX()-buttonFire.getWidth()/2)
		{
			if (touchX < buttonFire.getX()+buttonFire.getWidth()/2)
			{
				if (touchY > buttonFire.getY()-buttonFire.getHeight())
				{
					if (touchY < buttonFire.getY())
					{
						buttonFire.setAnimation(15);
					}
				}
			}
		}	
	}

	/**
	 * Flips toggleState when the press lands on the toggle box. The idle animations for both
	 * buttons are then reset on every press, hit or not.
	 */
	private void handleTouchDown()
	{
		if (touchDownX > toggleButton.getX()-toggleButton.getWidth()/2)
		{
			if (touchDownX < toggleButton.getX()+toggleButton.getWidth()/2)
			{
				if (touchDownY > toggleButton.getY()-toggleButton.getHeight()/2)
				{
					if (touchDownY < toggleButton.getY()+toggleButton.getHeight()/2)
					{
						// The sound is skipped when muted, but the toggle still flips.
						if (muted == false)	MenuManager.soundPlayer.playSound(2);
						if (toggleState == 0)	toggleState = 1;
						else						toggleState = 0;
					}
				}
			}
		}
		
		if (toggleState == 0)
		{
			if (toggleButton.getAnimation() != 2)	toggleButton.setAnimation(2);
		}
		else
		{
			if (toggleButton.getAnimation() != 0)	toggleButton.setAnimation(0);			
		}

		if (buttonFire.getAnimation() != 14)	buttonFire.setAnimation(14);
		
		if (touchDownX > buttonFire.getX()-buttonFire.getWidth()/2)
		{
			if (touchDownX < buttonFire.getX()+buttonFire.getWidth()/2)
			{
				if (touchDownY > buttonFire.getY()-buttonFire.getHeight())
				{
					if (touchDownY < buttonFire.getY())
					{				
						if (muted == false)	MenuManager.soundPlayer.playSound(2);
						// Fire press only clears hideMenu, the static flag shared by all
						// instances.
						hideMenu = false;
					}
				}
			}
		}		
	}

	/**
	 * First builds hit strips in clearedShots from each tower whose hp equals teamB toward
	 * matching kind-0 cards. Then every card whose critChance differs from teamA loses
	 * index0Value1 heal per call if any strip touches it.
	 */
	private void collideShots(int index, int teamB, int teamA, int index0Value1)
	{
		for (int j=0; j<towers.size(); ++j)
		{
			FloatRect rect;
			if (((Tower)towers.get(j)).serial == teamB)
			{
				for (int k=0; k<enemies.size(); ++k)
				{
					if (((UnitCard)enemies.get(k)).kind == 0)
					{				
						if (((UnitCard)enemies.get(k)).critChance == ((Tower)towers.get(j)).width)
						{
							float x1 = ((Tower)towers.get(j)).x;
							float y1 = ((Tower)towers.get(j)).y;	
							float x2 = ((UnitCard)enemies.get(k)).icon.getX();
							float y2 = ((UnitCard)enemies.get(k)).icon.getY()-10;	
							// Card within index/2 of the tower on x. Fire one vertical strip of
							// width index, up to y=0 or down to y=320.
							if ((x1 < (x2+index/2)) && (x1 > (x2-index/2)))
							{
								if (y1 >= y2)
								{
									rect = new FloatRect((x1-index/2), 0, index, y1);
									clearedShots.add(rect);		
								}
								else if (y1 < y2)
								{
									rect = new FloatRect((x1-index/2), y1, index, 320-y1);
									clearedShots.add(rect);										
								}							
							}
							else if (x1 > x2)
							{											
								if (y1 == y2)
								{
									float x3 = 0;
									rect = new FloatRect(x3, (y1-(index/3)), (x1-x3), index);
									clearedShots.add(rect);		
								}
								else if	(y1 > y2)
								{
									// Diagonal case: the slope is split into steps index/3 wide,
									// and h is scaled so the staircase reaches y=0 (m = y1). The
									// loop count is m/h - 1.
									float m = y1 - 0;
									float h = index/3;																			
									float x3 = x1 - ((y1/(y1-y2))*(x1-x2));	
									h = h*(m/(x1-x3));
									for (int i=0; i<(m/h)-1; ++i)
									{
										rect = new FloatRect(x1-((i+1)*(index/3)), y1-((i+1)*(h)), (index/3), (h));
										clearedShots.add(rect);										
									}
								}
								else if (y1 < y2)
								{
									// Same staircase, going down toward the 320 px floor.
									float m = 320 - y1;
									float h = index/3;									
									float x3 = x1 - ((m/(y2-y1))*(x1-x2));
									h = h*(m/(x1-x3));									
									for (int i=0; i<(m/h)-1; ++i)
									{
										rect = new FloatRect(x1-((i+1)*(index/3)), y1+(i*(h)), (index/3), (h));
										clearedShots.add(rect);										
									}
								}
							}
							else if (x1 < x2)
							{
								if (y1 == y2)
								{
									rect = new FloatRect(x1, (y1-(index/3)), 480-x1, index);
									clearedShots.add(rect);	
								}
								else if (y1 > y2)
								{
									float m = y1 - 0;
									float h = index/3;
									float x3 = x1+(y1/(y1-y2))*(x2-x1);
									h = h*(m/(x3-x1));
									
									for (int i=0; i<(m/h)-1; ++i)
									{
										rect = new FloatRect(x1+((i)*(index/3)), y1-((i+1)*(h)), (index/3), (h));
										clearedShots.add(rect);								
									}									
								}
								else if (y1 < y2)
								{
									float m = 320 - y1;
									float h = index/3;
									float x3 = x1+((m/(y2-y1))*(x2-x1));
									h = h*(m/(x3-x1));
									
									for (int i=0; i<(m/h)-1; ++i)
									{
										rect = new FloatRect(x1+((i)*(index/3)), y1+(i*(h)), (index/3), (h));
										clearedShots.add(rect);								
									}									
								}										
							}
						}
					}
				}
			}
		}
			
		// The strips are never cleared in this method, so ones from earlier calls still hit.
		for (int i=0; i < enemies.size(); ++i)
		{
			if (((UnitCard)enemies.get(i)).critChance != teamA)
			{								
				for (int j=0; j<clearedShots.size(); ++j)
				{								
					if (GameUtil.rectsIntersect(((FloatRect)clearedShots.get(j)).left, 
												 ((FloatRect)clearedShots.get(j)).top, 
												 ((FloatRect)clearedShots.get(j)).right, 
												 ((FloatRect)clearedShots.get(j)).bottom, 
												  ((UnitCard)enemies.get(i)).icon.getX()-((UnitCard)enemies.get(i)).icon.getWidth()/2, 
												  ((UnitCard)enemies.get(i)).icon.getY()-((UnitCard)enemies.get(i)).icon.getHeight()/2, 
												  ((UnitCard)enemies.get(i)).icon.getWidth(), 
												  ((UnitCard)enemies.get(i)).icon.getHeight()))
					{
										
						((UnitCard)enemies.get(i)).heal = ((UnitCard)enemies.get(i)).heal - index0Value1; 

						((UnitCard)enemies.get(i)).locked = true;
						((UnitCard)enemies.get(i)).maxLevel = 0;
			  			// The break limits each card to one hit per call, even when several strips
			  			// overlap it.
			  			break;
					}
				}
			}
		}
	}

	/**
	 * Arms a screen wipe. ended = true turns on drawPattern, and idleTicks restarts the animation
	 * at 0.
	 */
	private void setPattern(int i, boolean b)
	{
		mode = (byte)i;		
		looping = b;
		ended = true;
		idleTicks = 0;
		switch(i)
		{
			case 1:
			{
				// The step bitmask is 7 for patterns 1 to 5 and 15 for pattern 6.
				step = 4|2|1;		
				cellWidth = 16;
				counterB = 2;		
				// Opaque black in ARGB.
				counterC = 0xff000000;		
				break;
			}
			case 2:
			{
				step = 4|2|1;		
				cellHeight = 16;
				counterA = 2;
				counterC = 0xff000000;						
				break;
			}	
			case 3:
			{
				step = 4|2|1;		
				cellWidth = 32;
				counterB = 8;		
				counterC = 0xff000000;		
				break;
			}	
			case 4:
			{
				step = 4|2|1;		
				cellHeight = 30;
				counterA = 6;		
				counterC = 0xff000000;		
				break;
			}	
			case 5:
			{
				step = 4|2|1;	
				cellHeight = 24;
				counterA = 3;		
				cellWidth = 32;
				counterB = 4;			
				counterC = 0xff000000;		
				break;
			}	
			case 6:
			{
				step = 8|4|2|1;	
				counterC = 0xff000000;		
				break;	
			}																		
		}
	}

	/**
	 * Only the size of array is used. The keys come from engine.lanes0, which must hold at
	 * least that many entries. After the call, keys is ascending and order2[n] is the original
	 * index of the nth smallest. Example: densities [5,2,9] give keys [2,5,9] and order2 [1,0,2].
	 */
	private void sortBySpeed(ArrayList array)
	{
		order2 = new int[array.size()];
		keys = new int[array.size()];

		for (int j=0; j<array.size(); ++j)	order2[j] = j;	
		if (array.size() > 0)
		{
			for (int j=0; j<array.size(); ++j)
			{
				keys[j] = ((Sprite2)_Project.instance.gameView.engine.lanes0.get(j)).y;						
			}
			for (int k=0; k<keys.length; ++k)
			{
				for (int j=k; j<(keys.length-1); ++j)
				{
					if (keys[k] > keys[j+1])
					{
						int temp1 = keys[k];
						keys[k] = keys[j+1];
						keys[j+1] = temp1;
				
						int temp = order2[k];
						order2[k] = order2[j+1];
						order2[j+1] = temp;
					}				
				}
			}			
		}
	}	

	/**
	 * The order is fixed: reset the current state (unless kept), load the scene for key (unless
	 * suppressed), then switch state.
	 */
	private void handleKey(byte key)
	{
		int load = 1;
		int reset;

		switch (MenuManager.currentState)
		{
			case 0:
			{
				reset = 1;
				break;		
			}
			case 1:
			{
				reset = 1;
				break;		
			}
			case 2:
			{						
				// State 2 keeps its content when moving to 9, 10, 11 or 13. State 3 keeps it only
				// for 8.
				if (key == 11 || key == 10 || key == 9 || key == 13)	reset = 0;
				else					reset = 1;				
				break;		
			}		
			case 3:	
			{	
				if (key == 8)	reset = 0;
				else					reset = 1;
				break;
			}	
			case 8:				
			{
				// Leaving state 8 for 2 resets mode 3 too, and state 8 is still reset after it.
				if (key == 2)	resetForMode((byte)3);
				reset = 1;
				break;		
			}
			case 9:
			{	
				reset = 1;
				break;		
			}
			case 10:
			{							
				progress.reset();
				reset = 1;
				break;		
			}
			case 11:
			{						
				progress.reset();
				reset = 1;
				break;		
			}
			case 16:
			{								
				reset = 1;
				break;		
			}
			default:
			{								
				reset = 1;
				break;		
			}
		}
		
		if (reset != 0)	resetForMode(MenuManager.currentState);
		switch (key)
		{
			case 2:
			{			
				// Returning to 2 from 9, 10, 11 or 13 skips loadScene, the mirror of the keep rule
				// above.
				if (MenuManager.currentState == 11|| MenuManager.currentState == 10|| MenuManager.currentState == 9|| MenuManager.currentState == 13)	load = 0;
				break;
			}
			case 3: 
			{																
				if (MenuManager.currentState == 8)	load = 0;
				break;	
			}	
			case 10:	
			{					
				progress.loadInfoPage((byte)1);				
				break;	
			}
			case 11:	
			{					
				progress.loadInfoPage((byte)2);				
				break;
			}			
			default:	
			{
				break;
			}			
		}
		if (load != 0)	loadScene(key);
		progress.setState(key);	
	}

	/**
	 * Same as sortBySpeed, but the densities come from lanes1.
	 */
	private void sortByRank(ArrayList array)
	{	
		order2 = new int[array.size()];
		keys = new int[array.size()];

		for (int j=0; j<array.size(); ++j)	order2[j] = j;	
		if (array.size() > 0)
		{
			for (int j=0; j<array.size(); ++j)
			{
				keys[j] = ((Sprite2)_Project.instance.gameView.engine.lanes1.get(j)).y;						
			}
			for (int k=0; k<keys.length; ++k)
			{
				for (int j=k; j<(keys.length-1); ++j)
				{
					if (keys[k] > keys[j+1])
					{
						int temp1 = keys[k];
						keys[k] = keys[j+1];
						keys[j+1] = temp1;
						
						int temp = order2[k];
						order2[k] = order2[j+1];
						order2[j+1] = temp;
					}				
				}
			}
		}	
	}		
	
	/**
	 * Draws over a 480x320 area. The bands' thickness comes from idleTicks: shrinking from the
	 * cell size when looping, growing from zero otherwise.
	 */
	private void drawPattern()
	{
		if (ended)
		{
			Canvas g = canvas;
			switch (mode)
			{
				case 1: 
				{
					Canvas g2 = g;
					int j = cellWidth;
					int k = counterB;
					int color = counterC;
					int idleTick = idleTicks;
					boolean flag = looping;
						
					// Horizontal bands. With cellWidth 16 and counterB 2 there are 20 bands. At
					// idleTicks 3 they are 10 px thick when looping, 6 px otherwise.
					int i = 320/j;
					int lineWidth;
					if (flag)	lineWidth = j - k * idleTick;
					else		lineWidth = idleTick * k;
					for (int i1 = 0; i1 < i; i1++)						
					{
						DrawUtil.fillRect(g2, 0, i1 * j, 480, lineWidth, color); 
					}		
					break;
				}
				case 2: 
				{
					Canvas g2 = g;
					int j = cellHeight;
					int k = counterA;
					int color = counterC;
					int idleTick = idleTicks;
					boolean flag = looping;
						
					// Vertical bands over 480 px width: with cellHeight 16 that is 30 columns.
					int i = 480/j;
					int lineWidth;
					if (flag)	lineWidth = j - k * idleTick;
					else		lineWidth = idleTick * k;
					for (int i1 = 0; i1 < i; i1++)						
					{
						DrawUtil.fillRect(g2, i1 * j, 0 , lineWidth, 320, color);	
					}		
					break;
				}
				case 3: 
				{
					Canvas g2 = g;
					int j = cellWidth;
					int k = counterB;
					int color = counterC;
					int idleTick = idleTicks;
					boolean flag = looping;
						
					int i = 320/j;
					if (flag)
					{
						int i2 = j/2;
						for (int i1 = 0; i1 < i; i1++)						
						{
							// Each band is offset by its index, so bands further along lag the
							// first and the wipe sweeps downward. Thickness is centered on the
							// cell middle.
							int lineWidth = j - (idleTick-i1) * k;
							DrawUtil.fillRect(g2, 0, i1 * j+i2-(int)(lineWidth/2), 480, lineWidth, color);			
						}		
					}
					else
					{
						// Not looping: the sweep runs from the bottom cell up.
						int i2 = 320 - (j/2);
						for (int i1 = 0; i1 < i; i1++)						
						{
							int lineWidth = (idleTick-i1) * k;
							DrawUtil.fillRect(g2, 0, i2-i1*j-(int)(lineWidth/2), 480, lineWidth, color);			
						}		
					}
					break;
				}
				case 4: 
				{
					Canvas g2 = g;
					int j = cellHeight;
					int k = counterA;
					int color = counterC;
					int idleTick = idleTicks;
					boolean flag = looping;
						
					int i = 480/j;
					if (flag)
					{
						int i2 = j/2;
						for (int i1 = 0; i1 < i; i1++)						
						{
							int lineWidth = j - (idleTick-i1) * k;
							DrawUtil.fillRect(g2, i1 * j+i2-(int)(lineWidth/2), 0, lineWidth, 320, color);			
						}		
					}
					else
					{
						int i2 = 480 - (j/2);
						for (int i1 = 0; i1 < i; i1++)						
						{
							int lineWidth = (idleTick-i1) * k;
							DrawUtil.fillRect(g2, i2-i1*j-(int)(lineWidth/2), 0, lineWidth, 320, color);			
						}		
					}
					break;
				}	

				case 5: 
				{
					Canvas g2 = g;
					int h = cellHeight;
					int k = counterA;
					int h1 = cellWidth;
					int k1 = counterB;					
					int color = counterC;
					int idleTick = idleTicks;
					boolean flag = looping;
						
					// Grid: vertical lines spaced cellHeight, horizontal lines spaced cellWidth.
					// One extra line on each axis covers the far edge.
					int i = 480/h;
					int i3 = 320/h1;	
					int lineWidth;
					int lineWidth1;
					if (flag)
					{		
						lineWidth = h - k * idleTick;
						lineWidth1 = h1 - idleTick * k1;
					}
					else
					{
						lineWidth = idleTick * k;
						lineWidth1 = idleTick * k1;
					}
									
					for (int i1 = 0; i1 < i+1; i1++)	
					{
						DrawUtil.fillRect(g2, i1 * h - 1 - (int)(lineWidth/2), 0, lineWidth, 320, color);	
					}		
					for (int j3 = 0; j3 < i3+1; j3++)						
					{
						DrawUtil.fillRect(g2, 0 , j3 * h1 - 1 - (int)(lineWidth1/2), 480, lineWidth1, color);						
					}				
					break;	
				}	
				case 6:
				{
					// pattern 6 only reads its settings and draws nothing
					Canvas g2 = g;
					int color = counterC;
					int idleTick = idleTicks;
					
					if (looping)
					{
						int k = step;
						int l = step;
					}
					else
					{
						int i1 = step;
					}
					break;
				}	
			}
		}
	}

    public ArrayList towers = new ArrayList<>();
    public int selectedTile;
    public ArrayList tiles = new ArrayList<>();
    public int cardSerial;

    public static int pendingCount;

    /**
     * Reset to 0 when the battle mode (3) is torn down.
     */
    public int cellCount;

    /**
     * Cleared together with paused when mode 3 is torn down, so a new battle starts neither active
     * nor paused.
     */
    public boolean active;

    public static int tutorialStep;
    public static int chapterIndex;

    public SpritePlayer closeButton;
    public Bitmap background3;
    public Bitmap logoSmall;
    public Bitmap shopTitle;
    public Bitmap shopText1;
    public Bitmap shopText2;
    public Bitmap shopText3;
    public Bitmap shopText4;
    public Bitmap shopText5;
    public Bitmap shopText6;
    public Bitmap pauseImage1;
    public Bitmap pauseImage2;
    public Bitmap pauseImage3;
    public Bitmap pauseImage4;
    public Bitmap pauseImage5;
    public Bitmap pauseImage6;
    public Bitmap pauseImage7;
    public Bitmap pauseImage8;
    public Bitmap helpTitle;
    public Bitmap aboutTitle;
    public Bitmap aboutBody;
    public Bitmap helpButton;
    public Bitmap imgHeart;
    public Bitmap imgCoin;
    public Bitmap imgBar;
    public Bitmap imgFrame;
    public Bitmap shopTopImage;
    public Bitmap selectMarker;
    public Bitmap panelLabelA;
    public Bitmap panelLabelC;
    public Bitmap panelLabelE;
    public Bitmap panelLabelF;
    public Bitmap panelLabelG;
    public Bitmap panelLabelH;
    public Bitmap panelLabelI;
    public Bitmap panelLabelJ;
    public Bitmap rangeRingB;
    public Bitmap slotBase;
    public Bitmap slotIconDefault;
    public Bitmap slotNumbers;
    public Bitmap goldNumbers;
    public Bitmap endBackground;
    public Bitmap overlayImageA;
    public Bitmap overlayImageB;
    public Bitmap levelDigits;
    public Bitmap shopBandImage;
    public Bitmap splashImage;
    public Bitmap stepPanel;
    public Bitmap cloudRing;
    public Bitmap cloudBase;
    public Bitmap helpPanel;
    public Bitmap helpIcon;
    public Bitmap helpText;
    public Bitmap helpNav;
    public Bitmap statusIcon;
    public Bitmap hintImageA;
    public Bitmap hintImageB;
    public Bitmap noticeImage;
    public SpritePlayer loadingSprite;
    public SpritePlayer loadingTextSprite;
    public SpritePlayer btnStepD;
    public SpritePlayer btnStepE;
    public SpritePlayer btnStepF;
    public SpritePlayer btnStepG;
    public SpritePlayer btnStepH;
    public SpritePlayer shopItem1;
    public SpritePlayer shopItem2;
    public SpritePlayer shopItem3;
    public SpritePlayer shopItem4;
    public SpritePlayer shopItem5;
    public SpritePlayer shopItem6;
    public SpritePlayer stageSelectA;
    public SpritePlayer stageSelectB;
    public SpritePlayer stageSelectC;
    public SpritePlayer helpButtonSprite;
    public SpritePlayer shopButton;
    public SpritePlayer cursorAnim;
    public SpritePlayer mochongChufa;
    public SpritePlayer victoryAnim;
    public SpritePlayer soundToggle;
    public SpritePlayer musicToggle;
    public SpritePlayer bonusAnim;
    public SpritePlayer noteAnim;
    public SpritePlayer selectedIndex;
    public SpritePlayer menuTitle;
    public SpritePlayer menuFooter;
    public SpritePlayer btnMenuE;
    public SpritePlayer btnMenuF;
    public SpritePlayer stepSprite1;
    public SpritePlayer stepSprite2;
    public SpritePlayer stepSprite3;
    public SpritePlayer stepSprite4;
    public SpritePlayer stepSprite5;
    public SpritePlayer stepSprite6;
    public SpritePlayer stepSprite7;
    public SpritePlayer stepSprite8;
    public SpritePlayer stepSprite9;
    public SpritePlayer stepSprite10;
    public SpritePlayer stepSprite11;
    public SpritePlayer stepSprite12;
    public SpritePlayer stepSprite13;
    public SpritePlayer stepSprite14;
    public SpritePlayer noticeAnim;
    public SpritePlayer selectionMarker;
    public Bitmap[] moreButtons;
    public Bitmap[] stageNumbers1;
    public Bitmap[] stageNumbers2;
    public Bitmap[] stageNumbers3;
    public Bitmap[] stageNumbers4;
    public Bitmap[] stageNumbers5;
    public Bitmap[] titleImages;
    public Bitmap[] bannerFrames;
    public Bitmap[] tileFramesA;
    public Bitmap[] tileFramesB;
    public Bitmap[] tileFramesC;
    public Bitmap[] tileFramesD;
    public Bitmap[] tileFramesE;
    public int moreIndex;
    public int moreX;
    public int moreY;
    public int optionsX;
    public int optionsY;
    public int panelX;
    public int panelY;
    public int scrollX;
    public int scrollTarget;
    public int titleFrame;
    public int frameCounter;
    public int blocksFrame;
    public boolean fadeActive;
    public boolean overlayInit;
    public ArrayList projectiles = new ArrayList<>();

    public static SpriteData upgradeSprite;
    public static SpriteData buildPanelSprite;
    public static SpriteData buildEffectSprite;
    public static SpriteData upgradeEffectSprite;
    public static Bitmap cannonBaseImage;
    public static Bitmap rocketBaseImage;
     public static SpriteData []unitSprites;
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
     public static SpriteData minionPitSprite;

     public static SpritePlayer defeatAnim;
    public static SpriteData goldenFlowerEffectSprite;
   public static SpriteData  iceFreezeStateSprite;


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
                MenuManager.soundPlayer.loadSounds();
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
                               
                cornerButton = btnStepA = new SpritePlayer(anim);btnStepA.setAnimation(14);
                // Each x is half the button width plus a fixed offset. The y is the full height
                // plus an offset, so the position marks the bottom centre rather than the top-left
                // corner.
                btnStepA.setPosition(btnStepA.getWidth() / 2 + 424, btnStepA.getHeight() + 27);
                centerButton = btnStepB = new SpritePlayer(anim);btnStepB.setAnimation(12);
                btnStepB.setPosition(btnStepB.getWidth() / 2 + 235, btnStepB.getHeight() + 155);
                lowerButton = btnStepC = new SpritePlayer(anim);btnStepC.setAnimation(1);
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


                transformFlowerSprite = new SpriteData("ta/bianshenhuahuo.sprite", GameUtil.loadImage("ta/bianshenhuahuo"));
                transformDahuangSprite = new SpriteData("ta/bianshendahuangfen.sprite", GameUtil.loadImage("ta/bianshendahuangfen"));
                transformGermSprite = new SpriteData("ta/bianshenxijuntexiao.sprite", GameUtil.loadImage("ta/bianshenxijuntexiao"));
                transformIceDemonSprite = new SpriteData("ta/bianshenbingmogu.sprite", GameUtil.loadImage("ta/bianshenbingmogu"));
                transformKingFlowerSprite = new SpriteData("ta/bianshendawanghua.sprite", GameUtil.loadImage("ta/bianshendawanghua"));
                transformIceWheelSprite = new SpriteData("ta/bianshenbingcilun.sprite", GameUtil.loadImage("ta/bianshenbingcilun"));
                transformWheelSprite = new SpriteData("ta/bianshenchiluntexiao.sprite", GameUtil.loadImage("ta/bianshenchiluntexiao"));

                freezeEffectSprite = new SpriteData("ta/bingdongxiaoguo.sprite", GameUtil.loadImage("ta/bingdongxiaoguo"));
                germSlowSprite = new SpriteData("ta/xijunjiansu.sprite", GameUtil.loadImage("ta/xijunjiansu"));
                iceFreezeStateSprite = new SpriteData("ta/bingmonggubingdongzhuangtai.sprite", GameUtil.loadImage("ta/bingmonggubingdongzhuangtai"));

                flashOverlayA = pauseImage1 = GameUtil.loadImage("pause/2");
                flashOverlayB = pauseImage2 = GameUtil.loadImage("pause/3");
                flashOverlayC = pauseImage3 = GameUtil.loadImage("pause/4");
                flashOverlayD = pauseImage4 = GameUtil.loadImage("pause/5");
                flashOverlayE = pauseImage5 = GameUtil.loadImage("pause/6");
                flashOverlayF = pauseImage6 = GameUtil.loadImage("pause/7");
                flashOverlayG = pauseImage7 = GameUtil.loadImage("pause/8");
                flashOverlayH = pauseImage8 = GameUtil.loadImage("pause/9");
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
                titleImages = moreButtons = new Bitmap[2];
                moreButtons[0] = GameUtil.loadImage("gengduo/more_a");
                moreButtons[1] = GameUtil.loadImage("gengduo/more_n");
                // The "more" button is anchored 5 pixels in from the bottom-right corner of a
                // 480x320 screen. It uses the size of moreButtons[0], so both states are expected
                // to be the same size.
                moreX = 480 - moreButtons[0].getWidth() - 5;
                moreY = 320 - moreButtons[0].getHeight() - 5;
                dialogBg = helpTitle = GameUtil.loadImage("help/xintongyongban");
                aboutTitle = GameUtil.loadImage("about/guanyu");
                hintImage = aboutBody = GameUtil.loadImage("about/about");
                centerBanner = helpButton = GameUtil.loadImage("help/bangzhu");
                // These four are created only when still null, so re-entering this scene keeps the
                // existing objects and their state.
                if (btnImage == null) {btnImage = GameUtil.loadImage("help/bangzhu1");}
                if (imageSlotOff == null) {imageSlotOff = GameUtil.loadImage("help/bangzhu2");}
                if (helpButtonSprite == null) {toggleSprite = toggleButton = arrowButton = arrowSprite = helpButtonSprite = new SpritePlayer(new SpriteData("help/bangzhuanniu.sprite",GameUtil.loadImage("help/bangzhuanniu")));}
                if (shopButton == null) {hintCloseBtn = buttonFire = shopButton = new SpritePlayer(new SpriteData("shop/shangdiananniu.sprite", GameUtil.loadImage("shop/shangdiananniu")));shopButton.setAnimation(14);shopButton.setPosition(helpTitle.getWidth() / 2 + 240, 100);}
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
               
                exitButton = hudPanel = new SpritePlayer(anim111);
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
                MenuManager.soundPlayer.prepareMusic(R.raw.mr_mainmenu_001); MenuManager.soundPlayer.playMusic();
                if (!hasSound) {
                    MenuManager.soundPlayer.pauseMusic((byte) 1);
                }
                cursorImage = GameUtil.loadImage("fengmian/shengyinjinzhi");
                break;
            }
            case 3: {
                dialogBg = helpTitle = GameUtil.loadImage("help/xintongyongban");
                centerBanner = helpButton = GameUtil.loadImage("help/bangzhu");
                scrollX = 0; scrollY = 0; scrollTarget = 0;dragging = false;
                active = false; fadeActive = false; cellCount = 0;
                frameIndex = 0;
                countThree = imgHeart = GameUtil.loadImage("map/dao3");
                countTwo = imgCoin = GameUtil.loadImage("map/dao2");
                countOne = imgBar = GameUtil.loadImage("map/dao1");
                countGo = imgFrame = GameUtil.loadImage("map/go");
                countdownBackground = imgIcon = GameUtil.loadImage("map/dipan");
                countdownRays = bgImage = GameUtil.loadImage("map/jindutiao");
                flashImage = GameUtil.loadImage("fengmian/shengyinjinzhi");
                
                flashTimer2 = 0;
                // Chapters 0 and 2 share one map track. Any other chapter value starts no new
                // music here.
                switch (chapterIndex) {
                    case 0:
                    case 2:
                        MenuManager.soundPlayer.prepareMusic(R.raw.map1); MenuManager.soundPlayer.playMusic();
                        break;
                    case 1:
                         MenuManager.soundPlayer.prepareMusic(R.raw.map2); MenuManager.soundPlayer.playMusic();
                        break;
                    case 3:
                          MenuManager.soundPlayer.prepareMusic(R.raw.map3); MenuManager.soundPlayer.playMusic();
                        break;
                    case 4:
                          MenuManager.soundPlayer.prepareMusic(R.raw.map4); MenuManager.soundPlayer.playMusic();
                        break;
                }
                if (!hasSound) {
                    MenuManager.soundPlayer.pauseMusic((byte) 1);
                }
                LevelData.spawnsLeft = 0;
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
                LevelData.spawnedCount = 0;
                LevelData.groupBase = 0;
                LevelData.lastMode = 0;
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


                shopTipPending = false;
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
                        shopTipPending = true;
                        paused = true;
                        tutorialStep = 0;
                        handImage = cursorGlow = GameUtil.loadImage("yindao/shouzhi");
                        tipBubble = panelTop = GameUtil.loadImage("yindao/yindaopai");
                        tutorialPointer = cursorAnim = new SpritePlayer(new SpriteData("yindao/guangquan.sprite", GameUtil.loadImage("yindao/guangquan")));
                        selectMarker = GameUtil.loadImage("ui/suo2");
                        tipTextStep0 = panelLabelA = GameUtil.loadImage("yindao/y-1");
                        tipTextStep1 = panelLabelB = GameUtil.loadImage("yindao/y-2");
                        tipTextStep2 = panelLabelC = GameUtil.loadImage("yindao/y-3");
                        tipTextStep3 = panelLabelD = GameUtil.loadImage("yindao/y-4");
                        tipTextStep4 = panelLabelE = GameUtil.loadImage("yindao/y-5");
                        tipTextStep5 = panelLabelF = GameUtil.loadImage("yindao/y-6");
                        tipTextStep6 = panelLabelG = GameUtil.loadImage("yindao/y-7");
                        tipTextStep7 = panelLabelH = GameUtil.loadImage("yindao/y-8");
                        tipTextStep8 = panelLabelI = GameUtil.loadImage("yindao/y-9");
                        tipTextStep11 = panelLabelJ = GameUtil.loadImage("yindao/y-10");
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
                // and extentY holds its cost from the first column of LevelData.prices.
                for (int i = 0; i < LevelData.levelUnits[levelIndex].length; i++) {
                    IntRect minion = new IntRect();
                    minion.extentX = LevelData.levelUnits[levelIndex][i];
                    minion.extentY = LevelData.prices[minion.extentX][0];
                    units.add(minion);
                }

                attackSpriteB = GameUtil.loadImage("ui/jianta1");
                effectSpriteA = GameUtil.loadImage("ui/huijianta1");
                spriteGreyC = rangeRingB = GameUtil.loadImage("ui/jianta2");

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

                bannerFrames = frames2 = new Bitmap[12];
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
                for (int i = 0; i < LevelData.pathTiles[levelIndex].length; i++) {
                   
                    for (int j = 0; j < tiles.size(); j++) {
                        if (((Unit) tiles.get(j)).typeId == LevelData.pathTiles[levelIndex][i]) {
                            if (i == 0) {  
                                spawnX2 = ((Unit) tiles.get(j)).speed * 40 + 20;
                                spawnY2 = ((Unit) tiles.get(j)).hp * 40 + 20;
                            }
                            ((Unit) tiles.get(j)).state = 1;
                           
                              
                            // Around the spawn tile, the neighbouring tiles that the spawn marker
                            // covers are also marked as path. With 12 tiles per row, an offset of
                            // 12 is one row up, and 11 or 13 is one row up and one column across.
                            if (((Unit) tiles.get(j)).typeId == LevelData.pathTiles[levelIndex][0]) {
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
                flashAnim = alertAnim =  new SpritePlayer(new SpriteData("map/chuguaitexiao.sprite", GameUtil.loadImage("map/chuguaitexiao")));
                 alertAnim.setPosition(spawnX2,spawnY2+40);
                alertAnim.setVisible(false);
                if(LevelData.pathTiles[levelIndex][0]==LevelData.pathTiles[levelIndex][1]+1){
                     fadeAnim.setInvert((byte)4);
                 fadeAnim.setPosition(spawnX2,spawnY2+20);
                }
                if(LevelData.pathTiles[levelIndex][0]==LevelData.pathTiles[levelIndex][1]+12){
                     fadeAnim.setInvert((byte)3);
                 fadeAnim.setPosition(spawnX2+20,spawnY2);
                }
                if(LevelData.pathTiles[levelIndex][0]==LevelData.pathTiles[levelIndex][1]-12){
                     fadeAnim.setInvert((byte)1);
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
                    if (((Unit) tiles.get(i)).typeId == LevelData.pathTiles[levelIndex][LevelData.pathTiles[levelIndex].length - 1]) {
                        hpX = ((Unit) tiles.get(i)).speed * 40 + 20;
                        hpY = ((Unit) tiles.get(i)).hp * 40 + 26+10;
                        UnitCard tempCard1 = new UnitCard(1, 0);
                        tempCard1.heal = 10000;
                        tempCard1.weight = 10000;
                        tempCard1.icon.setPosition(((Unit) tiles.get(i)).speed * 40 + 20, ((Unit) tiles.get(i)).hp * 40 + 26+10);
                        enemies.add(tempCard1);
                          
                    }   
                    if (((Unit) tiles.get(i)).typeId == LevelData.pathTiles[levelIndex][LevelData.pathTiles[levelIndex].length - 1] - 12) {
                        ((Unit) tiles.get(i)).state = 2;
                    }
                }
                  hintAnim = new SpritePlayer(new SpriteData("jidi/jidibeijitexiao.sprite",GameUtil.loadImage("jidi/jidibeijitexiao")));
                 hintAnim.setPosition(hpX,hpY);
                 hintAnim.setVisible(false);
                wandAnim = new SpritePlayer(new SpriteData("jidi/xiannvbang.sprite", GameUtil.loadImage("jidi/xiannvbang")));
                wandAnim.setVisible(false);
                introPanel = new SpritePlayer(new SpriteData("bianshen/luolibaodong.sprite", GameUtil.loadImage("bianshen/luolibaodong")));
                 hintPanel = new SpritePlayer(new SpriteData("bianshen/bushiyigerenzaizhandou.sprite", GameUtil.loadImage("bianshen/bushiyigerenzaizhandou")));
                  goldenFlowerEffectSprite = new SpriteData("bianshen/jinhuatexiao.sprite", GameUtil.loadImage("bianshen/jinhuatexiao"));
                rayImage = backdrop = GameUtil.loadImage("bianshen/xuanzhuanguangquan");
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

                // Adds one card per scenery entry for this level. The id minus 50 indexes
                // LevelData.unitSpeeds, so these ids are expected to start at 50. In the tutorial,
                // id 51 starts active and has 50 heal and weight.
                for (int i = 0; i < LevelData.sceneryIds[levelIndex].length; i++) {
                    UnitCard tempCard1 = new UnitCard(0, LevelData.sceneryIds[levelIndex][i]);
                    if (levelIndex == 0 && LevelData.sceneryIds[levelIndex][i] == 51) {
                        tempCard1.active = true;
                    }
                    // enemySerial only grows across loads, so each card gets a distinct critChance
                    // serial.
                    enemySerial++; tempCard1.critChance = enemySerial;
                    tempCard1.heal = LevelData.unitSpeeds[LevelData.sceneryIds[levelIndex][i] - 50];
                    tempCard1.weight = LevelData.unitSpeeds[LevelData.sceneryIds[levelIndex][i] - 50];
                    if (levelIndex == 0 && LevelData.sceneryIds[levelIndex][i] == 51) {
                        tempCard1.heal = 50;
                        tempCard1.weight = 50;
                    }

                    // sceneryShapes sets how many tiles the card covers from its anchor tile. Kind 0
                    // covers one tile. Kind 1 adds the tile to the right (+1). Kind 2 adds the
                    // tile below (+12). Kind 3 covers a 2 x 2 block (+1, +12, +13). Unused corners
                    // are set to -1, and every covered tile is marked occupied.
                    switch (LevelData.sceneryShapes[levelIndex][i]) {
                        case 0:
                            tempCard1.hp = LevelData.sceneryTiles[levelIndex][i];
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
                            tempCard1.hp = LevelData.sceneryTiles[levelIndex][i];
                            tempCard1.attack = LevelData.sceneryTiles[levelIndex][i]+1;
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
                            tempCard1.hp = LevelData.sceneryTiles[levelIndex][i];
                            tempCard1.attack = LevelData.sceneryTiles[levelIndex][i]+12;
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
                            tempCard1.hp = LevelData.sceneryTiles[levelIndex][i];
                            tempCard1.attack = LevelData.sceneryTiles[levelIndex][i]+1;
                            tempCard1.defense =LevelData.sceneryTiles[levelIndex][i]+12;
                            tempCard1.speed = LevelData.sceneryTiles[levelIndex][i]+13;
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
                    tempCard1.cost = LevelData.sceneryTiles[levelIndex][i];
                    enemies.add(tempCard1);
                }
           
                noteAnim = new SpritePlayer(new SpriteData("map/BOSSjingdeng.sprite", GameUtil.loadImage("map/BOSSjingdeng")));
                // A first entry of -1 in presetTowers means the level has no pre-placed towers.
                // Otherwise each id gets a Tower on the matching entry of presetTowerTiles.
                if (LevelData.presetTowers[levelIndex][0] != -1) {
                    for (int i = 0; i < LevelData.presetTowers[levelIndex].length; i++) {
                        cardSerial++;
                        Tower tempTower = new Tower(LevelData.presetTowers[levelIndex][i]);
                        for (int j = 0; j < tiles.size(); j++) {
                            if (((Unit) tiles.get(j)).typeId == LevelData.presetTowerTiles[levelIndex][i]) {
                                ((Unit) tiles.get(j)).state = 2;
                                // x and y are the tower's draw position. They
                                // are the tile's top-left corner plus half the icon size.
                                tempTower.x = ((Unit) tiles.get(j)).speed * 40 + tempTower.icon.getWidth() / 2;
                                tempTower.y = ((Unit) tiles.get(j)).hp * 40 + tempTower.icon.getHeight() / 2;
                             
                            }
                        }

                        if (tempTower.sprite != null) {
                            tempTower.sprite.setPosition(tempTower.x, tempTower.y);
                            tempTower.sprite.setPaused(true);
                            tempTower.sprite.setVisible(false);
                        }
                        if (tempTower.slot != null) {
                            tempTower.slot.setVisible(false);
                        }
                        tempTower.upgradeEffect.setPosition(tempTower.x, tempTower.y);
                        tempTower.upgradeEffect.setAnimation(0);
                        // tileId keeps the tile id the tower stands on, which is the same field
                        // placeTower matches against tile typeId.
                        tempTower.tileId = LevelData.presetTowerTiles[levelIndex][i];
                        tempTower.width = -1;
                        tempTower.serial = cardSerial;
                        tempTower.evolveAnim.setVisible(false);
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
                dialogBg = helpTitle = GameUtil.loadImage("help/xintongyongban");
                centerBanner = helpButton = GameUtil.loadImage("help/bangzhu");
                MenuManager.soundPlayer.prepareMusic(R.raw.mr_mainmenu_001); MenuManager.soundPlayer.playMusic();
                if (!hasSound) {
                    MenuManager.soundPlayer.pauseMusic((byte) 1);
                }
                if (!progress.mapHintDone) {
                    highlightOn = true;
                    cursorGlow = GameUtil.loadImage("yindao/shouzhi");
                    blinkPhase = 0;
                    blinkStep = 0;
                }
                overflowed = false;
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
                if (progress.levelUnlocked[4]) {
                    ledC.setAnimation(0);
                } else {
                    ledC.setAnimation(1);
                }ledC.setPosition(270, 320);
                ledB = new SpritePlayer(new SpriteData("bigmap/D-caodi2.sprite", GameUtil.loadImage("bigmap/D-caodi2")));
                if (progress.levelUnlocked[8]) {
                    ledB.setAnimation(0);
                } else {
                    ledB.setAnimation(1);
                }ledB.setPosition(400, 220);
                ledA = new SpritePlayer(new SpriteData("bigmap/D-xuedi.sprite", GameUtil.loadImage("bigmap/D-xuedi")));
                if (progress.levelUnlocked[12]) {
                    ledA.setAnimation(0);
                } else {
                    ledA.setAnimation(1);
                }ledA.setPosition(290, 150);
                ledD = new SpritePlayer(new SpriteData("bigmap/D-heitu.sprite", GameUtil.loadImage("bigmap/D-heitu")));
                if (progress.levelUnlocked[16]) {
                    ledD.setAnimation(0);
                } else {
                    ledD.setAnimation(1);
                }ledD.setPosition(265, 210);
                numberBitmap = levelDigits = GameUtil.loadImage("xuanxiaoguan/guankashuzi");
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

                pausePanel = selectedIndex = new SpritePlayer(new SpriteData("shop/shangdiananniu.sprite", GameUtil.loadImage("shop/shangdiananniu")));

                selectedIndex.setAnimation(14);
                selectedIndex.setPosition(helpTitle.getWidth() / 2 + 240 - 25, 100);

                cornerBitmap = shopBandImage = GameUtil.loadImage("xuanxiaoguan/shangdandiban");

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
                footerA = stageSelectA = new SpritePlayer(anim11); stageSelectA.setAnimation(0);
                stageSelectA.setPosition(240,300);
                footerB = stageSelectB = new SpritePlayer(anim11); stageSelectB.setAnimation(2);
                stageSelectB.setPosition(30,300);
                footerC = stageSelectC = new SpritePlayer(anim11); stageSelectC.setAnimation(4);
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
     * Builds tower kind indexUnit on the tile at tileX/tileY. It does nothing when gold is below
     * the first cost column. The serial counter advances even when nothing is built.
     */
    private void placeTower(int indexUnit) {
        // Creates a tower on the selected tile if there is enough gold, then deducts its cost.
        cardSerial++;
        Tower thisTower = new Tower(indexUnit);
       
        if (gold >= LevelData.prices[thisTower.kind][0]) {
           
            thisTower.x = tileX  + thisTower.icon.getWidth() / 2;
            thisTower.y = tileY  + thisTower.icon.getHeight() / 2;
            if (thisTower.sprite != null) {
                thisTower.sprite.setPosition(thisTower.x, thisTower.y);
                thisTower.sprite.setPaused(true);
                thisTower.sprite.setVisible(false);
            }
            if (thisTower.slot != null) {
                thisTower.slot.setVisible(false);
            }

            thisTower.upgradeEffect.setPosition(thisTower.x, thisTower.y);
            thisTower.upgradeEffect.setAnimation(0);
           
              // The tower remembers the current wave value as its tile id, and the tile with that
              // typeId is marked occupied.
              thisTower.tileId = selectedTile;
            thisTower.width = -1;
            thisTower.serial = cardSerial;
                    
           for (int j = 0; j < tiles.size(); j++) {             
                if (((Unit) tiles.get(j)).typeId == thisTower.tileId) {
                    ((Unit) tiles.get(j)).state = 2;
                }
            }  
            thisTower.selected = false;
            thisTower.evolveAnim.setVisible(false); 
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
            gold -= LevelData.prices[thisTower.kind][0];
             
            towers.add(thisTower); 
            if (!muted){
            MenuManager.soundPlayer.playSound(12);
            }
        }
    }

    // Orders the indices in order2 by the y of the matching lane entries.
    private void sortByDepth(ArrayList list) {
         order2 = new int[list.size()];
          keys = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            order2[i] = i;
        }

        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                keys[i] = ((Sprite2) _Project.instance.gameView.engine.lanes2.get(i)).y;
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

/**
 * Holds the battle screen's shared state: gold, lives, level and tutorial counters, plus the
 * sprite and bitmap handles loaded for a battle. Most fields are static, so they outlive any one
 * instance and are reset by hand in resetForMode rather than by building a new screen.
 */

    // Fields

    public static int lives;
    public static SpriteData greenTileSprite1;
    public static SpriteData greenTileSprite2;
    public static SpriteData greenTileSprite3;
    public static SpriteData greenTileSprite4;
    public static SpriteData greenTileSprite5;
    public static SpriteData greenTileSprite6;
    public static SpriteData greenTileSprite7;
    public static SpriteData greenTileSprite8;
    public static SpriteData greenTileSprite9;
    public static SpriteData greenTileSprite10;
    public static SpriteData greenTileSprite11;
    public static SpriteData coinXSprite;
    public static SpriteData coinZSprite;
    public static SpriteData coinDSprite;
    public static SpriteData itemIconSprite;
    public static SpriteData fireDemonAttackSprite;
    public static SpriteData wheelBulletSprite;
    public static SpriteData fanAttackSprite;
    public static SpriteData kingFlowerAttackSprite;
    public static SpriteData ghostBulletSprite;
    public static SpriteData transformGermSprite;
    public static SpriteData transformFlowerSprite;
    public static SpriteData transformKingFlowerSprite;
    public static SpriteData transformWheelSprite;
    public static SpriteData ghostHitSprite;
    public static SpriteData snowHitSprite;
    public static SpriteData kingFlowerHitSprite;
    public static SpriteData germHitSprite;
    public static SpriteData rocketHitSprite;
    public static SpriteData arrowHitSprite;
    public static SpriteData iceDemonEffectSprite;
    public static SpriteData fireDemonHitSprite;
    public static SpriteData fanHitSprite;
    public static SpriteData arrowTowerEffectSprite;
    public static SpriteData flyBombFlashSprite;
    public static SpriteData cannonHitSprite;
    public static SpriteData flyBombHitSprite;
    public static SpriteData snowBulletSprite;
    public static SpriteData greenTileSprite12;
    public static SpriteData greenTileSprite13;
    public static SpriteData greenTileSprite14;
    public static SpriteData greenTileSprite15;
    public static SpriteData blueTileSprite5;
    public static SpriteData blueTileSprite1;
    public static SpriteData blueTileSprite6;
    public static SpriteData blueTileSprite4;
    public static SpriteData blueTileSprite3;
    public static SpriteData blueTileSprite2;
    public static SpriteData specialTileSprite1;
    public static SpriteData specialTileSprite2;
    public static SpriteData specialTileSprite3;
    public static SpriteData bBuildSprite4;
    public static SpriteData bBuildSprite5;
    public static SpriteData bBuildSprite6;
    public static SpriteData sBuildSprite1;
    public static SpriteData sBuildSprite2;
    public static SpriteData sBuildSprite3;
    public static SpriteData sBuildSprite4;
    public static SpriteData sBuildSprite5;
    public static SpriteData sBuildSprite6;
    public static SpriteData zBuildSprite1;
    public static SpriteData zBuildSprite2;
    public static SpriteData zBuildSprite3;
    public static SpriteData zBuildSprite4;
    public static SpriteData zBuildSprite5;
    public static SpriteData zBuildSprite6;
    public static SpriteData cannonBulletSprite;
    public static SpriteData iceFruitAttackSprite;
    public static SpriteData germBulletSprite;
    public static SpriteData rocketBulletSprite;
    public static SpriteData flyBombSprite;
    public static SpriteData transformDahuangSprite;
    public static SpriteData ghostFlashSprite;
    public static SpriteData wheelHitSprite;
    public static SpriteData transformIceDemonSprite;
    public static SpriteData transformIceWheelSprite;
    public static SpriteData cannonSmokeSprite;
    public static SpriteData cBuildSprite1;
    public static SpriteData cBuildSprite2;
    public static SpriteData cBuildSprite3;
    public static SpriteData cBuildSprite4;
    public static SpriteData cBuildSprite5;
    public static SpriteData cBuildSprite6;
    public static SpriteData cBuildSprite7;
    public static SpriteData cBuildSprite8;
    public static SpriteData bBuildSprite1;
    public static SpriteData bBuildSprite2;
    public static SpriteData bBuildSprite3;
    public static SpritePlayer introPanel;
    public static SpritePlayer hintPanel;
    public static SpriteData monsterKingEffectSprite;
    public static SpriteData freezeEffectSprite;
    public static SpriteData germSlowSprite;
    public static Bitmap barImage;
    public static Bitmap barFrame;
    public static SpritePlayer hero;
    public static Bitmap pricePlateImage;
    public static Bitmap priceDigitsImage;
    public boolean paused;

    // Methods

    // Releases the images, sprites and state held for the given screen mode.
    private void resetForMode(byte mode) {
        // Each case frees only what its own mode uses; modes not listed fall to default and free
        // nothing, but System.gc still runs after the switch. Modes 12 and 23 both drop only the
        // notice image and animation.
        switch (mode) {
            case 0:
                // Mode 0 holds only the splash image.
                DrawUtil.recycleBitmap(splashImage);
                break;
            // Mode 2 recycles its bitmaps and drops its sprite references. It also clears
            // readyToPlay, overflowed and delayCounter, so re-entering the mode starts from a
            // fresh state.
            case 2:
                DrawUtil.recycleBitmap(dialogBg);
                DrawUtil.recycleBitmap(centerBanner);
                DrawUtil.recycleBitmap(background);
                DrawUtil.recycleBitmap(titleImages[0]);
                DrawUtil.recycleBitmap(titleImages[1]);
                // The title frame index goes back to 0, so the next visit starts the title from
                // its first frame.
                titleFrame = 0;
                menuBanner = null;
                menuDecor = null;
                menuIcon = null;
                menuTitle = null;
                menuFooter = null;
                effectA = null;
                effectB = null;
                bottomPanel = null;
                DrawUtil.recycleBitmap(cursorImage);
                readyToPlay = false;
                overflowed = false;
                delayCounter = 0;
                break;
            // Mode 3 is the battle. Besides freeing assets, it rebuilds the starting values for
            // the next battle: gold, lives, spawn position and counters.
            case 3:
                DrawUtil.recycleBitmap(dialogBg);
                DrawUtil.recycleBitmap(centerBanner);
                footerA = null;
                GameView gameView = _Project.instance.gameView;
                // Restores the view's frame rate to 20 as the battle is left.
                GameView.frameRate = 20;
                footerB = null;
                footerC = null;
                active = false;
                obstacleTargeted = false;
                bossIntro = false;
                bossSpawned = false;
                inputLock = false;
                paused = false;
                blinkPhase = 0;
                blinkStep = 0;
                frameCounter = 0;
                fadeActive = false;
                cellCount = 0;
                DrawUtil.recycleBitmap(imgHeart);
                DrawUtil.recycleBitmap(imgCoin);
                DrawUtil.recycleBitmap(imgBar);
                DrawUtil.recycleBitmap(imgFrame);
                DrawUtil.recycleBitmap(imgIcon);
                DrawUtil.recycleBitmap(bgImage);
                DrawUtil.recycleBitmap(flashImage);
                // Sound is stopped before the battle assets are released.
                MenuManager.soundPlayer.stopMusic();
                cursorAnim = null;
                // The tutorial restarts from step 0 on the next battle.
                tutorialStep = 0;
                DrawUtil.recycleBitmap(cursorGlow);
                DrawUtil.recycleBitmap(panelTop);
                DrawUtil.recycleBitmap(selectMarker);
                DrawUtil.recycleBitmap(panelLabelA);
                DrawUtil.recycleBitmap(panelLabelB);
                DrawUtil.recycleBitmap(panelLabelC);
                DrawUtil.recycleBitmap(panelLabelC);
                DrawUtil.recycleBitmap(panelLabelD);
                DrawUtil.recycleBitmap(panelLabelE);
                DrawUtil.recycleBitmap(panelLabelF);
                DrawUtil.recycleBitmap(panelLabelG);
                DrawUtil.recycleBitmap(panelLabelH);
                DrawUtil.recycleBitmap(panelLabelI);
                DrawUtil.recycleBitmap(panelLabelJ);
                overlayInit = false;
                levelWon = false;
                showOverlay = false;
                hpX = 0;
                hpY = 0;
                monsterKingEffectSprite = null;
                // Starting gold is looked up by levelIndex. levelIndex must already hold a valid
                // index into LevelData.startGold when this runs, or the lookup throws.
                gold = LevelData.startGold[levelIndex];
                // Spawning restarts from the first spawn entry with its timer at 0.
                LevelData.spawnIndex = 0;
                LevelData.spawnTimer = 0;
                // Lives are 20 when progress.exitAsked is set, otherwise 10.
                lives = progress.exitAsked ? 20 : 10;
                // currentCount restarts at 0 for the next battle.
                currentCount = 0;
                buildEffectSprite = null;
                upgradeEffectSprite = null;
                fadeAnim = null;
                DrawUtil.recycleBitmap(topBackground);
                DrawUtil.recycleBitmap(topOverlay);
                buildPanelSprite = null;
                portrait = null;
                unitSprite = null;
                coinXSprite = null;
                coinZSprite = null;
                coinDSprite = null;
                itemIconSprite = null;
                DrawUtil.recycleBitmap(numberSheet);
                coinIconFrames = new Bitmap[12];
                for (int i = 0; i < coinIconFrames.length; i++) {
                    DrawUtil.recycleBitmap(coinIconFrames[i]);
                }
                coinIconFramesB = new Bitmap[12];
                for (int i = 0; i < coinIconFramesB.length; i++) {
                    DrawUtil.recycleBitmap(coinIconFramesB[i]);
                }
                DrawUtil.recycleBitmap(attackSpriteA);
                DrawUtil.recycleBitmap(spriteYellowB);
                DrawUtil.recycleBitmap(spriteYellowC);
                DrawUtil.recycleBitmap(spriteOrangeA);
                DrawUtil.recycleBitmap(spriteOrangeB);
                DrawUtil.recycleBitmap(hpBarBack);
                DrawUtil.recycleBitmap(hpHeart);
                DrawUtil.recycleBitmap(hpHeartDim);
                DrawUtil.recycleBitmap(hpNumbers);
                // The price plate and digit images are static, so recycling them here affects
                // every instance that shares them.
                DrawUtil.recycleBitmap(pricePlateImage);
                DrawUtil.recycleBitmap(priceDigitsImage);
                DrawUtil.recycleBitmap(overlayImageA);
                DrawUtil.recycleBitmap(overlayImageB);
                btnLeft = null;
                btnRight = null;
                btnLeftAlt = null;
                btnRightAlt = null;
                btnSwitch = null;
                btnMenuA = null;
                btnMenuB = null;
                btnMenuC = null;
                btnMenuD = null;
                btnMenuE = null;
                btnMenuF = null;
                btnSlot1 = null;
                btnSlot2 = null;
                btnSlot3 = null;
                btnSlotA = null;
                btnSlotB = null;
                btnSlotC = null;
                DrawUtil.recycleBitmap(endBackground);
                DrawUtil.recycleBitmap(attackSpriteB);
                DrawUtil.recycleBitmap(rangeRingB);
                DrawUtil.recycleBitmap(spriteRedA);
                DrawUtil.recycleBitmap(spriteGreenB);
                DrawUtil.recycleBitmap(spriteRedB);
                DrawUtil.recycleBitmap(spriteGreyA);
                DrawUtil.recycleBitmap(spriteBlueA);
                DrawUtil.recycleBitmap(spriteGreyB);
                DrawUtil.recycleBitmap(spriteGreenA);
                DrawUtil.recycleBitmap(spriteYellowA);
                DrawUtil.recycleBitmap(effectSpriteA);
                DrawUtil.recycleBitmap(spriteBrownA);
                DrawUtil.recycleBitmap(spriteBrownB);
                DrawUtil.recycleBitmap(spriteBlueB);
                DrawUtil.recycleBitmap(spriteGreenC);
                DrawUtil.recycleBitmap(rangeRing);
                DrawUtil.recycleBitmap(bottomBar);
                DrawUtil.recycleBitmap(slotBase);
                DrawUtil.recycleBitmap(slotIconDefault);
                DrawUtil.recycleBitmap(slotNumbers);
                btnToggleC = null;
                btnToggleA = null;
                btnToggleB = null;
                greenTileSprite1 = null;
                greenTileSprite2 = null;
                greenTileSprite3 = null;
                greenTileSprite4 = null;
                greenTileSprite5 = null;
                greenTileSprite6 = null;
                greenTileSprite7 = null;
                greenTileSprite8 = null;
                greenTileSprite9 = null;
                greenTileSprite10 = null;
                greenTileSprite11 = null;
                greenTileSprite12 = null;
                greenTileSprite13 = null;
                greenTileSprite14 = null;
                greenTileSprite15 = null;
                blueTileSprite5 = null;
                blueTileSprite1 = null;
                blueTileSprite6 = null;
                blueTileSprite4 = null;
                blueTileSprite3 = null;
                blueTileSprite2 = null;
                specialTileSprite1 = null;
                specialTileSprite2 = null;
                specialTileSprite3 = null;
                specialTileSprite4 = null;
                // The bound is a fixed 12, not unitSprites.length. unitSprites must be non-null
                // with at least 12 slots, or this loop throws.
                for (int i = 0; i < 12; i++) {
                    unitSprites[i] = null;
                }
                DrawUtil.recycleBitmap(stepPanel);
                stepSprite1 = null;
                stepSprite2 = null;
                stepSprite3 = null;
                stepSprite4 = null;
                stepSprite5 = null;
                stepSprite6 = null;
                stepSprite7 = null;
                stepSprite8 = null;
                stepSprite9 = null;
                stepSprite10 = null;
                stepSprite11 = null;
                stepSprite12 = null;
                stepSprite13 = null;
                stepSprite14 = null;
                DrawUtil.recycleBitmap(cloudRing);
                DrawUtil.recycleBitmap(cloudBase);
                DrawUtil.recycleBitmap(helpPanel);
                DrawUtil.recycleBitmap(helpIcon);
                DrawUtil.recycleBitmap(helpText);
                DrawUtil.recycleBitmap(helpNav);
                cBuildSprite1 = null;
                cBuildSprite2 = null;
                cBuildSprite3 = null;
                cBuildSprite4 = null;
                cBuildSprite5 = null;
                cBuildSprite6 = null;
                cBuildSprite7 = null;
                cBuildSprite8 = null;
                bBuildSprite1 = null;
                bBuildSprite2 = null;
                bBuildSprite3 = null;
                bBuildSprite4 = null;
                bBuildSprite5 = null;
                bBuildSprite6 = null;
                sBuildSprite1 = null;
                sBuildSprite2 = null;
                sBuildSprite3 = null;
                sBuildSprite4 = null;
                sBuildSprite5 = null;
                sBuildSprite6 = null;
                zBuildSprite1 = null;
                zBuildSprite2 = null;
                zBuildSprite3 = null;
                zBuildSprite4 = null;
                zBuildSprite5 = null;
                zBuildSprite6 = null;
                fireDemonAttackSprite = null;
                flyBombFlashSprite = null;
                cannonHitSprite = null;
                flyBombHitSprite = null;
                fanAttackSprite = null;
                snowBulletSprite = null;
                iceFruitAttackSprite = null;
                cannonBulletSprite = null;
                wheelBulletSprite = null;
                germBulletSprite = null;
                kingFlowerAttackSprite = null;
                rocketBulletSprite = null;
                ghostBulletSprite = null;
                flyBombSprite = null;
                transformFlowerSprite = null;
                transformDahuangSprite = null;
                transformGermSprite = null;
                transformIceDemonSprite = null;
                transformKingFlowerSprite = null;
                transformIceWheelSprite = null;
                transformWheelSprite = null;
                cannonSmokeSprite = null;
                ghostHitSprite = null;
                ghostFlashSprite = null;
                snowHitSprite = null;
                wheelHitSprite = null;
                kingFlowerHitSprite = null;
                germHitSprite = null;
                rocketHitSprite = null;
                arrowHitSprite = null;
                iceDemonEffectSprite = null;
                fireDemonHitSprite = null;
                fanHitSprite = null;
                arrowTowerEffectSprite = null;
                freezeEffectSprite = null;
                germSlowSprite = null;
                iceFreezeStateSprite = null;
                DrawUtil.recycleBitmap(barImage);
                DrawUtil.recycleBitmap(barFrame);
                DrawUtil.recycleBitmap(statusIcon);
                DrawUtil.recycleBitmap(hintImageA);
                DrawUtil.recycleBitmap(hintImageB);
                pulseB = 0;
                pulseA = 0;
                DrawUtil.recycleBitmap(imgBanner);
                // Also a fixed bound of 12. bannerFrames needs at least 12 entries.
                for (int i = 0; i < 12; i++) {
                    DrawUtil.recycleBitmap(bannerFrames[i]);
                }
                closeButton = null;
                goldPopup = null;
                upgradeSprite = null;
                noteAnim = null;
                // Each frame table is replaced by a new array of the stated size before its loop
                // runs, so the loop walks the new array. The result is a fresh, empty table of
                // that shape: 3 rows of 4 for cannons, 3 by 3 for the others.
                cannonFrames = new Bitmap[3][4];
                for (int i = 0; i < cannonFrames.length; i++) {
                    for (int j = 0; j < cannonFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(cannonFrames[i][j]);
                    }
                }
                flyBombFrames = new Bitmap[3][3];
                for (int i = 0; i < flyBombFrames.length; i++) {
                    for (int j = 0; j < flyBombFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(flyBombFrames[i][j]);
                    }
                }
                ghostFrames = new Bitmap[3][3];
                for (int i = 0; i < ghostFrames.length; i++) {
                    for (int j = 0; j < ghostFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(ghostFrames[i][j]);
                    }
                }
                snowFrames = new Bitmap[3][3];
                for (int i = 0; i < snowFrames.length; i++) {
                    for (int j = 0; j < snowFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(snowFrames[i][j]);
                    }
                }
                wheelFrames = new Bitmap[3][3];
                for (int i = 0; i < wheelFrames.length; i++) {
                    for (int j = 0; j < wheelFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(wheelFrames[i][j]);
                    }
                }
                germFrames = new Bitmap[3][3];
                for (int i = 0; i < germFrames.length; i++) {
                    for (int j = 0; j < germFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(germFrames[i][j]);
                    }
                }
                kingFlowerFrames = new Bitmap[3][3];
                for (int i = 0; i < kingFlowerFrames.length; i++) {
                    for (int j = 0; j < kingFlowerFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(kingFlowerFrames[i][j]);
                    }
                }
                iceDemonFrames = new Bitmap[3][3];
                for (int i = 0; i < iceDemonFrames.length; i++) {
                    for (int j = 0; j < iceDemonFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(iceDemonFrames[i][j]);
                    }
                }
                rocketFrames = new Bitmap[3][3];
                for (int i = 0; i < rocketFrames.length; i++) {
                    for (int j = 0; j < rocketFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(rocketFrames[i][j]);
                    }
                }
                fanFrames = new Bitmap[3][3];
                for (int i = 0; i < fanFrames.length; i++) {
                    for (int j = 0; j < fanFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(fanFrames[i][j]);
                    }
                }
                arrowFrames = new Bitmap[3][3];
                for (int i = 0; i < arrowFrames.length; i++) {
                    for (int j = 0; j < arrowFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(arrowFrames[i][j]);
                    }
                }
                fireDemonFrames = new Bitmap[3][3];
                for (int i = 0; i < fireDemonFrames.length; i++) {
                    for (int j = 0; j < fireDemonFrames[i].length; j++) {
                        DrawUtil.recycleBitmap(fireDemonFrames[i][j]);
                    }
                }
                // Passing each list to its own removeAll leaves it empty. The list objects
                // themselves are kept and reused on the next battle.
                popups.removeAll(popups);
                moveRange.removeAll(moveRange);
                projectiles.removeAll(projectiles);
                tiles.removeAll(tiles);
                actors.removeAll(actors);
                clearedShots.removeAll(clearedShots);
                units.removeAll(units);
                effects.removeAll(effects);
                tiles.removeAll(tiles);
                enemies.removeAll(enemies);
                towers.removeAll(towers);
                frameCount = 0;
                idleFrames = 0;
                blocksFrame = 0;
                introPlaying = false;
                DrawUtil.recycleBitmap(flashOverlayA);
                DrawUtil.recycleBitmap(flashOverlayB);
                DrawUtil.recycleBitmap(flashOverlayC);
                DrawUtil.recycleBitmap(flashOverlayD);
                DrawUtil.recycleBitmap(flashOverlayE);
                DrawUtil.recycleBitmap(flashOverlayF);
                DrawUtil.recycleBitmap(flashOverlayG);
                DrawUtil.recycleBitmap(flashOverlayH);
                skyImage = null;
                cloudImage = null;
                groundImage = null;
                bannerAnim = null;
                // The static cannon and rocket base images are recycled here and need to be loaded
                // again before another battle draws them.
                DrawUtil.recycleBitmap(cannonBaseImage);
                DrawUtil.recycleBitmap(rocketBaseImage);
                victoryAnim = null;
                defeatAnim = null;
                hero = null;
                bonusAnim = null;
                heatBar = null;
                minionPitSprite = null;
                hintAnim = null;
                wandAnim = null;
                introPanel = null;
                hintPanel = null;
                goldenFlowerEffectSprite = null;
                // The backdrop is the last mode 3 resource released before the switch ends.
                DrawUtil.recycleBitmap(backdrop);
                break;
            case 12:
                noticeImage = null;
                noticeAnim = null;
                break;
            // Mode 22 stops sound first, like mode 3, then frees its board, cloud and tile
            // bitmaps. It also resets blink state, cloud scroll offsets and pendingCount.
            case 22:
                MenuManager.soundPlayer.stopMusic();
                DrawUtil.recycleBitmap(dialogBg);
                DrawUtil.recycleBitmap(centerBanner);
                renderer = null;
                DrawUtil.recycleBitmap(background2);
                DrawUtil.recycleBitmap(imgPanel);
                DrawUtil.recycleBitmap(imgTile);
                DrawUtil.recycleBitmap(boardImage);
                hasTable = false;
                DrawUtil.recycleBitmap(cursorGlow);
                blinkPhase = 0;
                blinkStep = 0;
                // As in mode 3, the frame arrays are replaced first, so they end up as new empty
                // arrays of the stated length: 6 here, and 4 for the tile frame sets below.
                frames = new Bitmap[6];
                for (int i = 0; i < frames.length; i++) {
                    DrawUtil.recycleBitmap(frames[i]);
                }
                iconsB = new Bitmap[6];
                for (int i = 0; i < iconsB.length; i++) {
                    DrawUtil.recycleBitmap(iconsB[i]);
                }
                DrawUtil.recycleBitmap(background3);
                DrawUtil.recycleBitmap(cursor);
                footerA = null;
                footerB = null;
                footerC = null;
                // Empties the block list and the five lane lists while keeping the list objects
                // for reuse.
                blocks.removeAll(blocks);
                pendingCount = 0;
                // Both cloud scroll offsets return to 0, so the clouds start from their home
                // position next time.
                cloudAOffset = 0;
                cloudBOffset = 0;
                lanes0.removeAll(lanes0);
                lanes1.removeAll(lanes1);
                lanes2.removeAll(lanes2);
                lanes3.removeAll(lanes3);
                lanes4.removeAll(lanes4);
                DrawUtil.recycleBitmap(backgroundBitmap);
                DrawUtil.recycleBitmap(markerBitmapA);
                DrawUtil.recycleBitmap(markerBitmapB);
                DrawUtil.recycleBitmap(cloudA);
                DrawUtil.recycleBitmap(cloudB);
                DrawUtil.recycleBitmap(cloudAWrap);
                DrawUtil.recycleBitmap(cloudBWrap);
                topBar = null;
                ledA = null;
                ledB = null;
                ledC = null;
                ledD = null;
                highlightOn = false;
                counterE = null;
                counterF = null;
                toggleOff = null;
                toggleOn = null;
                flagOff = null;
                flagOn = null;
                selectionMarker = null;
                DrawUtil.recycleBitmap(cornerBitmap);
                DrawUtil.recycleBitmap(starIcon);
                DrawUtil.recycleBitmap(bonusIcon);
                DrawUtil.recycleBitmap(lockIcon);
                DrawUtil.recycleBitmap(panelBackground);
                DrawUtil.recycleBitmap(shadowSprite);
                DrawUtil.recycleBitmap(numberBitmap);
                tileFramesA = new Bitmap[4];
                for (int i = 0; i < tileFramesA.length; i++) {
                    DrawUtil.recycleBitmap(tileFramesA[i]);
                }
                tileFramesD = new Bitmap[4];
                for (int i = 0; i < tileFramesD.length; i++) {
                    DrawUtil.recycleBitmap(tileFramesD[i]);
                }
                tileFramesC = new Bitmap[4];
                for (int i = 0; i < tileFramesC.length; i++) {
                    DrawUtil.recycleBitmap(tileFramesC[i]);
                }
                tileFramesB = new Bitmap[4];
                for (int i = 0; i < tileFramesB.length; i++) {
                    DrawUtil.recycleBitmap(tileFramesB[i]);
                }
                tileFramesE = new Bitmap[4];
                for (int i = 0; i < tileFramesE.length; i++) {
                    DrawUtil.recycleBitmap(tileFramesE[i]);
                }
                break;
            case 23:
                noticeImage = null;
                noticeAnim = null;
                break;
            default:
                break;
        }
        // Runs for every mode, including unknown ones, after the references above have been
        // dropped.
        System.gc();
    }

    /**
     * Fills order2 with the indices 0..n-1, where n is list.size(), arranged so that the keys read
     * through them are in ascending y. keys ends up holding the sorted y values. Both
     * arrays are rebuilt on every call.
     */
    private void sortIndicesByValue(ArrayList list) {
        // An empty list gives two zero-length arrays, and every loop below then does nothing.
        order2 = new int[list.size()];
        keys = new int[list.size()];

        // Initialize source index array (identity: 0, 1, 2, ..., n-1)
        for (int i = 0; i < list.size(); i++) {
            order2[i] = i;
        }

        // Extract keys: the y of each sprite in the engine's sprite list
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                keys[i] = ((Sprite2) _Project.instance.gameView.engine.lanes3.get(i)).y;
            }
        }

        // Exchange sort: orders keys ascending and moves order2 in step
        for (int i = 0; i < keys.length; i++) {
            for (int j = i; j < keys.length - 1; j++) {
                // The strict > leaves equal keys where they are within a single comparison. Later
                // swaps can still reorder equal keys, so ties do not keep their original order.
                if (keys[i] > keys[j + 1]) {
                    // Swap in keys array
                    int temp = keys[i];
                    keys[i] = keys[j + 1];
                    keys[j + 1] = temp;

                    // Swap in order2 array (keep indices in sync with keys)
                    temp = order2[i];
                    order2[i] = order2[j + 1];
                    order2[j + 1] = temp;
                }
            }
        }
    }
    public int frameCount;
    public int idleFrames;
    public boolean introPlaying;
    public boolean canAct;
    public boolean canAttack;
    public boolean canMove;
    public boolean bonusReady;
    public Bitmap backdrop;
    public int backdropFrame;
    public boolean dragging;
    public ArrayList enemies = new ArrayList<>();
    public ArrayList moveRange = new ArrayList<>();

    private void endTransition() {
        if (!this.introPlaying) {
            // The backdrop's rotation grows by 2 each frame while the intro runs.
            DrawUtil.drawRotatedScaledCenter(canvas, this.backdrop, this.backdropFrame * 2, 1, 1);
            this.backdropFrame++;
            introPanel.draw(canvas, 240, 160);
            // The hint panel only appears once the intro panel has reached frame 25.
            if (introPanel.getFrame() >= 25) {
                hintPanel.draw(canvas, 240, 280);
            }
            // After the intro finishes, the build phase starts, and the intro branch is skipped
            // from then on.
            if (introPanel.isFinished()) {
                this.introPlaying = true;
            }
        }

        if (this.introPlaying) {

            // Alpha 0x90 with black RGB dims the whole 480x320 screen under the build animations.
            DrawUtil.fillRect(canvas, 0, 0, 480, 320, 0x90 << 24);
            // Every 8th frame, start building the next tower that is not yet selected or built
            for (int i = 0; i < towers.size(); i++) {

                // The break lets at most one tower start per 8-frame tick, which staggers the
                // build animations.
                if (frameCount % 8 == 0 && !((Tower) towers.get(i)).selected && !((Tower) towers.get(i)).built) {
                    if (!muted) {

                        MenuManager.soundPlayer.playSound(3);
                    }
                    ((Tower) towers.get(i)).level = 2;
                    ((Tower) towers.get(i)).built = true;
                    ((Tower) towers.get(i)).selected = true;
                    ((Tower) towers.get(i)).flowerEffect.setPosition(((Tower) towers.get(i)).x,
                            ((Tower) towers.get(i)).y + 10);

                    // Input is locked and the move range cleared while a tower is building.
                    canAct = false;
                    canMove = false;
                    canAttack = false;
                    moveRange.removeAll(moveRange);
                    break;
                }
            }
            frameCount++;
            if (towers.size() != 0) {
                for (int i = 0; i < towers.size(); i++) {
                    if (((Tower) towers.get(i)).built && ((Tower) towers.get(i)).selected == true) {

                        for (int ii = 0; ii < enemies.size(); ii++) {

                            if (((UnitCard) enemies.get(ii)).kind == 3 && ((UnitCard) enemies.get(ii)).critChance == ((Tower) towers.get(i)).serial && ((UnitCard) enemies.get(ii)).icon != null) {
                                ((UnitCard) enemies.get(ii)).icon.draw(canvas);
                            }
                        }
                        ((Tower) towers.get(i)).flowerEffect.draw(canvas);
                        // A unit is spawned when the build animation reaches frame 11. The added
                        // unit carries the tower's serial in critChance, which is how the loop above
                        // finds and draws it.
                        if (((Tower) towers.get(i)).flowerEffect.getFrame() == 11) {
                            int kind = ((Tower) towers.get(i)).kind;
                            UnitCard enemy = new UnitCard(3, ((Tower) towers.get(i)).kind);
                            switch (kind) {
                                // These kinds place the unit 25 pixels below the tower's y.
                                // All other kinds use 15.
                                case 6:
                                case 8:
                                case 9:
                                case 10:
                                    enemy.icon.setPosition(((Tower) towers.get(i)).x,
                                            ((Tower) towers.get(i)).y + 25);
                                    break;

                                default:
                                    enemy.icon.setPosition(((Tower) towers.get(i)).x,
                                            ((Tower) towers.get(i)).y + 15);
                                    break;
                            }

                            enemy.critChance = ((Tower) towers.get(i)).serial;
                            enemy.dodge = 0;
                            enemy.heal = 10000;
                            enemy.weight = 100000;
                            enemy.critDamage = 0;
                            enemy.armor = 0;
                            enemy.magic = 0;
                            enemy.cost = ((Tower) towers.get(i)).tileId;
                            enemies.add(enemy);
                        }
                        if (((Tower) towers.get(i)).flowerEffect.isFinished()) {
                            ((Tower) towers.get(i)).selected = false;
                        }
                    }

                }
            }
        }
        if (this.introPlaying) {
            // The round is reset once no tower is still waiting or still animating
            for (int i = 0; i < towers.size(); i++) {
                if (((Tower) towers.get(i)).selected
                        || !((Tower) towers.get(i)).built) {
                    this.idleFrames++;
                    break;
                }
            }
            // idleFrames stays 0 only when no tower matched the check above. In that case the
            // phase ends and the round resets. Otherwise the counter is cleared for the next
            // frame.
            if (this.idleFrames == 0) {
                this.dragging = false;
                this.introPlaying = false;

                resetRound();
            } else {
                this.idleFrames = 0;
            }
            return;
        }
    }

    // Builds order2 as the list indices sorted by lane y (kept in keys)
    private void resetList(ArrayList aList) {
        int k = 0;
        // Both arrays are rebuilt at the list's size, so an empty list leaves them empty and the
        // sort loop does nothing.
        this.order2 = new int[aList.size()];
        this.keys = new int[aList.size()];
        for (int i = 0; i < aList.size(); i++) {
            this.order2[i] = i;
        }
        if (aList.size() > 0) {
            for (int i = 0; i < aList.size(); i++) {
                // Densities come from lanes4 by the same index, so lanes4 must hold at least as
                // many entries as aList, or get(i) throws.
                this.keys[i] = ((Sprite2) _Project.instance.gameView.engine.lanes4.get(i)).y;
            }
        }

        // Exchange sort into ascending keys: each pass moves the smallest remaining key into slot
        // k. order2 is swapped in step, so order2[j] ends as the original index of the j-th
        // smallest y. Example: keys {5,2,7} become {2,5,7}, and order2 becomes {1,0,2}.
        while (k < this.keys.length) {
            int i = k;
            while (i < this.keys.length - 1) {
                if (this.keys[k] > this.keys[i + 1]) {
                    int key = this.keys[k];
                    this.keys[k] = this.keys[i + 1];
                    this.keys[i + 1] = key;

                    int order = this.order2[k];
                    this.order2[k] = this.order2[i + 1];
                    this.order2[i + 1] = order;
                }
                i++;
            }
            k++;
        }

    }

/**
 * Static, so the last selected tile's pixel corner is shared by every GameScreen instance.
 */
    public static int tileX;
    public static int tileY;
    public int introZoom;
    public SpritePlayer introButton;
    public int countdownFrame;
    public Bitmap countThree;
    public Bitmap countTwo;
    public Bitmap countOne;
    public Bitmap countGo;
    public Bitmap countdownBackground;
    public Bitmap countdownRays;
    public Bitmap dialogPanel;
    public Bitmap choiceFirstImage;
    public Bitmap choiceSecondImage;
    public Bitmap dialogTitle;
    public int dialogChoice;
    public SpritePlayer dialogCursor;
    public SpritePlayer dialogButton;
    public Bitmap handImage;
    public Bitmap tipBubble;
    public Bitmap tipTextStep0;
    public Bitmap tipTextStep1;
    public Bitmap tipTextStep2;
    public Bitmap tipTextStep3;
    public Bitmap tipTextStep4;
    public Bitmap tipTextStep5;
    public Bitmap tipTextStep6;
    public Bitmap tipTextStep7;
    public Bitmap tipTextStep8;
    public Bitmap tipTextStep11;
    public Bitmap flashImage;
    public Bitmap tapMarker;
    public SpritePlayer tutorialPointer;
    public boolean bonusLocked;
    public boolean btnBuildLocked;
    public boolean stepDone;
    public int tapTimer;
    public int tapX;
    public int tapY;
    public Bitmap winPanel;
    public Bitmap losePanel;
    public SpritePlayer winPrimaryButton;
    public SpritePlayer winSecondaryButton;
    public SpritePlayer losePrimaryButton;
    public SpritePlayer loseSecondaryButton;
    public SpritePlayer starsAnim;
    public SpritePlayer unlockAnim;
    public boolean showWin;
    public boolean showLose;
    public boolean starsSet;
    public boolean showUnlock;
    public int unlockTimer;
    public Bitmap bottomBar;
    public Bitmap panelTop;
    public Bitmap panelLabelB;
    public Bitmap panelLabelD;
    public SpritePlayer btnSwitch;
    public SpritePlayer btnLeft;
    public SpritePlayer btnRight;
    public boolean showPauseMenu;
    public SpritePlayer cornerButton;
    public SpritePlayer centerButton;
    public SpritePlayer lowerButton;
    public boolean markerWaitForBoss;
    public boolean showWave;
    public boolean markerVisible;
    public boolean markerAlwaysVisible;
    public int pulseA;
    public int pulseB;
    public SpritePlayer statusEffect;
    public boolean showBanner;
    public SpritePlayer bannerAnim;
    public Bitmap topBackground;
    public Bitmap topOverlay;
    public Bitmap numberSheet;
    public SpritePlayer portrait;
    public SpritePlayer unitSprite;
    public Bitmap[] coinIconFrames;
    public Bitmap[] coinIconFramesB;
    public Bitmap spriteBlueB;
    public Bitmap spriteBrownA;
    public boolean cellsAlt;
    public int barX;
    public int barY;
    public Bitmap hudTop;
    public Bitmap hudNumbers;
    public boolean barPulse;
    public boolean started;
    public SpritePlayer btnStepA;
    public SpritePlayer btnStepB;
    public SpritePlayer btnStepC;
    public int effectStep;
    public boolean effectDone;
    public SpritePlayer fadeAnim;
    public boolean fadeOnTop;
    public SpritePlayer flashAnim;
    public Bitmap spriteBrownB;
    public Bitmap rangeRing;
    public Bitmap spriteYellowC;
    public Bitmap spriteRedB;
    public Bitmap attackSpriteA;
    public Bitmap effectSpriteA;
    public Bitmap spriteGreenA;
    public Bitmap spriteGreenB;
    public Bitmap spriteGreyA;
    public Bitmap spriteRedA;
    public Bitmap spriteYellowA;
    public Bitmap spriteGreyC;
    public Bitmap spriteGreyB;
    public Bitmap spriteOrangeA;
    public Bitmap spriteOrangeB;
    public Bitmap spriteYellowB;
    public Bitmap attackSpriteB;
    public Bitmap spriteBlueA;
    public Bitmap spriteGreenC;
    public SpritePlayer btnToggleC;
    public SpritePlayer btnToggleB;
    public SpritePlayer btnToggleA;
    public boolean loaded;
    public Bitmap flashOverlayA;
    public Bitmap flashOverlayB;
    public Bitmap flashOverlayC;
    public Bitmap flashOverlayD;
    public Bitmap flashOverlayE;
    public Bitmap flashOverlayF;
    public Bitmap flashOverlayG;
    public Bitmap flashOverlayH;
    public int flashCounter;
    public int flashX;
    public Bitmap skyImage;
    public Bitmap cloudImage;
    public Bitmap groundImage;
    public int shakeCount;
    public Bitmap hpBarBack;
    public Bitmap hpHeart;
    public Bitmap hpHeartDim;
    public Bitmap hpNumbers;
    public int hpX;
    public int hpY;
    public SpritePlayer hintAnim;
    public SpritePlayer wandAnim;
    public Bitmap rayImage;
    public int rayAngle;
    public Bitmap pauseBackground;
    public SpritePlayer pauseOption1;
    public SpritePlayer pauseOption2;
    public SpritePlayer pauseOption3;
    public int flashY;
    public boolean flashActive;
    public boolean flashSlotA;
    public boolean flashSlotB;
    public boolean flashSlotC;
    public boolean flashSlotD;
    public boolean flashSlotE;
    public boolean flashSlotF;
    public boolean flashSlotG;
    public SpritePlayer heatBar;
    public boolean introAnimActive;
    public boolean introFollowUp;
    public boolean needsRefresh;
    public int victoryTimer;
    public SpritePlayer introAnim;
    public SpritePlayer introSecondAnim;
    public SpritePlayer goldPopup;
    public boolean showOverlayScreen;
    public int[] order;
    private boolean bossIntro;
    private boolean tutorialVisible;
    private boolean tutorialAlt;
    private int tipOffset;
    public int pointerIn;
    public int pointerOut;
    public int zoomInStep;
    public int zoomOutStep;
    public int zoomHold;
    public float zoomPivotX;
    public float zoomPivotY;
    public boolean zoomActive;
    public boolean zoomFinished;
    public boolean tipSlidingIn;
    public boolean tipSlidingOut;
    public boolean tutorialCellSelected;
    public ArrayList cellMarkers = new ArrayList<>();

    private void draw() {

        if (this.topBackground != null) {
            DrawUtil.drawAligned(this.canvas, this.topOverlay, 240, 160, 3);
            DrawUtil.drawAligned(this.canvas, this.topBackground, 240, 160, 3);
        }

        if (!this.active) {
            this.fadeAnim.draw(this.canvas);
        }

        if (this.active && !this.bossIntro) {
            if (this.towers.size() != 0) {

                for (int i = 0; i < this.towers.size(); i++) {
                    // Selected towers are skipped here.
                    if (!((Tower) this.towers.get(i)).selected) {
                        if (((Tower) this.towers.get(i)).kind != 0 && ((Tower) this.towers.get(i)).kind != 6 && ((Tower) this.towers.get(i)).kind != 7) {

                            // Kinds other than 0, 6 and 7 draw one frame from frames[level][timer]
                            // with no rotation.
                            DrawUtil.drawAligned(this.canvas, ((Tower) this.towers.get(i)).images[((Tower) this.towers.get(i)).level][((Tower) this.towers.get(i)).timer], ((Tower) this.towers.get(i)).x, ((Tower) this.towers.get(i)).y, 3);
                        } else {
                            if (((Tower) this.towers.get(i)).kind == 0) {
                                DrawUtil.drawAligned(this.canvas, ((Tower) this.towers.get(i)).icon, ((Tower) this.towers.get(i)).x, ((Tower) this.towers.get(i)).y, 3);
                                // Kinds 0 and 6 draw a fixed base icon, then the rotating turret
                                // frame on top. Kind 6 and kind 7 turn the angle by 180 degrees,
                                // and kind 7 has no base icon.
                                DrawUtil.drawRotated(this.canvas, (int) ((Tower) this.towers.get(i)).scale, ((Tower) this.towers.get(i)).x, ((Tower) this.towers.get(i)).y, ((Tower) this.towers.get(i)).images[((Tower) this.towers.get(i)).level][((Tower) this.towers.get(i)).timer]);
                            } else if (((Tower) this.towers.get(i)).kind == 6) {
                                DrawUtil.drawAligned(this.canvas, ((Tower) this.towers.get(i)).icon, ((Tower) this.towers.get(i)).x, ((Tower) this.towers.get(i)).y, 3);

                                DrawUtil.drawRotated(this.canvas, (int) ((Tower) this.towers.get(i)).scale - 180, ((Tower) this.towers.get(i)).x, ((Tower) this.towers.get(i)).y, ((Tower) this.towers.get(i)).images[((Tower) this.towers.get(i)).level][((Tower) this.towers.get(i)).timer]);
                            } else if (((Tower) this.towers.get(i)).kind == 7) {
                                DrawUtil.drawRotated(this.canvas, (int) ((Tower) this.towers.get(i)).scale - 180, ((Tower) this.towers.get(i)).x, ((Tower) this.towers.get(i)).y, ((Tower) this.towers.get(i)).images[((Tower) this.towers.get(i)).level][((Tower) this.towers.get(i)).timer]);
                            }
                        }
                    }
                }
            }
        }

        if (this.active) {
            DrawUtil.drawAligned(this.canvas, this.hudTop, this.barX, this.barY, 20);

            // On level 0, while currentCount is below 4, the counter shows fixed values: 11 up to
            // a count of 2, and 10 at a count of 3. The inner check against 4 can only see 3 here.
            if (levelIndex == 0 && currentCount < 4) {
                if (currentCount <= 2) {
                    // pulseA / 4 and pulseB / 4 are integer divisions, so the scale is either 1.0
                    // or 2.0, never in between. pulseA = 4 with pulseB = 0 gives 2.0.
                    DrawUtil.drawNumberScaled(this.canvas, this.hudNumbers, 11, this.barX + 38, this.barY + 18, this.hudNumbers.getWidth() / 10, this.hudNumbers.getHeight(), 1.0F + this.pulseA / 4 - this.pulseB / 4, 1.0F + this.pulseA / 4 - this.pulseB / 4, this.barX + 38, this.barY + 18);
                } else if (currentCount <= 4) {
                    DrawUtil.drawNumberScaled(this.canvas, this.hudNumbers, 10, this.barX + 38, this.barY + 18, this.hudNumbers.getWidth() / 10, this.hudNumbers.getHeight(), 1.0F + this.pulseA / 4 - this.pulseB / 4, 1.0F + this.pulseA / 4 - this.pulseB / 4, this.barX + 38, this.barY + 18);
                }
            } else {
                // Shows the remaining count. For example, waveCounts 10 and currentCount 3 show 6.
                DrawUtil.drawNumberScaled(this.canvas, this.hudNumbers, LevelData.waveCounts[levelIndex] - currentCount - 1, this.barX + 38, this.barY + 18, this.hudNumbers.getWidth() / 10, this.hudNumbers.getHeight(), 1.0F + this.pulseA / 4 - this.pulseB / 4, 1.0F + this.pulseA / 4 - this.pulseB / 4, this.barX + 38, this.barY + 18);
            }

            // One pulse lasts eight frames. pulseA climbs to 4, then pulseB climbs to 4, then both
            // reset and barPulse clears.
            if (this.barPulse) {
                if (this.pulseA < 4) {
                    this.pulseA = 1 + this.pulseA;
                } else {
                    this.pulseB = 1 + this.pulseB;
                    if (this.pulseB >= 4) {

                        this.barPulse = false;
                        this.pulseB = 0;
                        this.pulseA = 0;
                    }
                }
            }
        }

        // order is filled by the depth sort and indexes enemies back to front. It must hold at
        // least enemies.size() entries, because the loop below reads order[i] for every enemy.
        sortUnitOrder(this.enemies);

        if (this.enemies.size() != 0) {

            for (int i = 0; i < this.enemies.size(); i++) {
                // Enemies are drawn in sorted order, so lower units overlap higher ones. The
                // overlays below use the sprite position after its own draw call.
                if (this.enemies.get(this.order[i]) != null) {
                    ((UnitCard) this.enemies.get(this.order[i])).icon.draw(this.canvas);

                    int tier = ((UnitCard) this.enemies.get(this.order[i])).kind;

                    // Animation 1 plays once. When it ends, the sprite falls back to animation 0.
                    if (((UnitCard) this.enemies.get(this.order[i])).icon.getAnimation() == 1
                            && ((UnitCard) this.enemies.get(this.order[i])).icon.isFinished()) {
                        ((UnitCard) this.enemies.get(this.order[i])).icon.setAnimation(0);
                    }

                    if (((UnitCard) this.enemies.get(this.order[i])).flipX) {
                        ((UnitCard) this.enemies.get(this.order[i])).iconNormal.draw(this.canvas, ((UnitCard) this.enemies.get(this.order[i])).icon.getX(), ((UnitCard) this.enemies.get(this.order[i])).icon.getY());
                    }

                    if (((UnitCard) this.enemies.get(this.order[i])).hidden) {
                        ((UnitCard) this.enemies.get(this.order[i])).iconSelected.draw(this.canvas, ((UnitCard) this.enemies.get(this.order[i])).icon.getX(), ((UnitCard) this.enemies.get(this.order[i])).icon.getY());
                    }

                    if (((UnitCard) this.enemies.get(this.order[i])).flipY) {
                        ((UnitCard) this.enemies.get(this.order[i])).iconLocked.draw(this.canvas, ((UnitCard) this.enemies.get(this.order[i])).icon.getX(), ((UnitCard) this.enemies.get(this.order[i])).icon.getY());
                    }

                }
            }
        }

        if (this.flashAnim.isVisible()) {
            this.flashAnim.draw(this.canvas);
            if (this.flashAnim.isFinished()) {

                this.flashAnim.setVisible(false);
            }
        }

        if (this.showWave) {
            this.heatBar.draw(this.canvas, this.hpX, this.hpY + 2);
            if (this.heatBar.isFinished()) {
                this.showWave = false;
            }
        }
        // The wand animation is not drawn while the screen is blocked.
        if (this.wandAnim.isVisible() && !blocked) {
            this.wandAnim.draw(this.canvas);
            if (this.wandAnim.isFinished()) {
                this.wandAnim.setVisible(false);
            }
        }

        if (!this.unitSprite.isFinished()) {
            this.unitSprite.draw(this.canvas);
        } else {
            this.unitSprite.setVisible(false);
        }

        if (this.actors.size() != 0) {
            for (int i = 0; i < this.actors.size(); i++) {
                if (((UnitData) this.actors.get(i)).sprite != null) {
                    for (int j = 0; j < this.towers.size(); j++) {

                        if (((Tower) this.towers.get(j)).serial == ((UnitData) this.actors.get(i)).gridX) {
                            int z = 0;
                            boolean isHit;
                            // the effect is hidden while its target enemy stands over the tower
                            while (true) {
                                if (z < this.enemies.size()) {
                                    if (((UnitCard) this.enemies.get(z)).critChance != ((UnitData) this.actors.get(i)).level) {
                                        z++;
                                        continue;
                                    }
                                    int cx = ((Tower) this.towers.get(j)).x;
                                    int cy = ((Tower) this.towers.get(j)).y;
                                    int ex = ((UnitCard) this.enemies.get(z)).icon.getX();
                                    int ey = ((UnitCard) this.enemies.get(z)).icon.getY();
                                    // The hit box is narrower than the sprite by 6 px on each side
                                    // and covers the area above the sprite's y. For example, a 40
                                    // px wide, 30 px tall icon at (100,200) covers x 87..113
                                    // (exclusive, so 14 px each side) and y 170..200.
                                    int ew = (((UnitCard) this.enemies.get(z)).icon.getWidth() / 2) - 6;
                                    int eh = ((UnitCard) this.enemies.get(z)).icon.getHeight();
                                    if (cx > ex - ew && cx < ex + ew && cy > ey - eh && cy < ey) {
                                        isHit = true;
                                        break;
                                    }
                                }
                                isHit = false;
                                break;
                            }

                            // The tower's effect sprite is drawn only when the target enemy is not
                            // standing over the tower's centre, so the effect does not cover that
                            // enemy.
                            if (!isHit) {

                                // Each tower kind draws its effect differently. Every test repeats
                                // the towerId match from the outer loop, so a kind draws only its
                                // own actor.
                                if (((Tower) this.towers.get(j)).kind == 0 && ((Tower) this.towers.get(j)).serial == ((UnitData) this.actors.get(i)).gridX) {
                                    ((UnitData) this.actors.get(i)).sprite.draw(this.canvas);
                                }

                                // Kinds 8, 10, 5, 9 and 11 stop drawing when the sprite finishes.
                                // Kinds 0, 4, 3, 1, 2, 6 and 7 draw whether or not it has
                                // finished.
                                if (((Tower) this.towers.get(j)).kind == 8 && ((Tower) this.towers.get(j)).serial == ((UnitData) this.actors.get(i)).gridX && !((UnitData) this.actors.get(i)).sprite.isFinished()) {
                                    ((UnitData) this.actors.get(i)).sprite.draw(this.canvas, ((Tower) this.towers.get(j)).x, ((Tower) this.towers.get(j)).y, ((Tower) this.towers.get(j)).x, ((Tower) this.towers.get(j)).y, (float) ((UnitData) this.actors.get(i)).angle);
                                }

                                // The clipped draw limits the visible length to the actor's
                                // length, rotated by the tower's scale turned by 180 degrees.
                                if (((Tower) this.towers.get(j)).kind == 10 && ((Tower) this.towers.get(j)).serial == ((UnitData) this.actors.get(i)).gridX && !((UnitData) this.actors.get(i)).sprite.isFinished()) {
                                    ((UnitData) this.actors.get(i)).sprite.draw(this.canvas, ((Tower) this.towers.get(j)).x, ((Tower) this.towers.get(j)).y, ((Tower) this.towers.get(j)).x, ((Tower) this.towers.get(j)).y, ((UnitData) this.actors.get(i)).sprite.getWidth(), (int) ((UnitData) this.actors.get(i)).scale, ((Tower) this.towers.get(j)).scale - 180.0F);
                                }

                                if (((Tower) this.towers.get(j)).kind == 4 && ((Tower) this.towers.get(j)).serial == ((UnitData) this.actors.get(i)).gridX) {
                                    ((UnitData) this.actors.get(i)).sprite.draw(this.canvas);
                                }

                                if (((Tower) this.towers.get(j)).kind == 3 && ((Tower) this.towers.get(j)).serial == ((UnitData) this.actors.get(i)).gridX) {
                                    ((UnitData) this.actors.get(i)).sprite.draw(this.canvas);
                                }

                                if (((Tower) this.towers.get(j)).kind == 1 && ((Tower) this.towers.get(j)).serial == ((UnitData) this.actors.get(i)).gridX) {
                                    ((UnitData) this.actors.get(i)).sprite.draw(this.canvas, ((UnitData) this.actors.get(i)).sprite.getX(), ((UnitData) this.actors.get(i)).sprite.getY(), ((UnitData) this.actors.get(i)).sprite.getX(), ((UnitData) this.actors.get(i)).sprite.getY(), ((UnitData) this.actors.get(i)).sprite.getWidth(), ((UnitData) this.actors.get(i)).sprite.getHeight(), ((Tower) this.towers.get(j)).scale - 180.0F);
                                }

                                if (((Tower) this.towers.get(j)).kind == 5 && ((Tower) this.towers.get(j)).serial == ((UnitData) this.actors.get(i)).gridX && !((UnitData) this.actors.get(i)).sprite.isFinished()) {
                                    ((UnitData) this.actors.get(i)).sprite.draw(this.canvas, ((Tower) this.towers.get(j)).x, ((Tower) this.towers.get(j)).y, ((Tower) this.towers.get(j)).x, ((Tower) this.towers.get(j)).y, 0.0F);
                                }

                                if (((Tower) this.towers.get(j)).kind == 9 && ((Tower) this.towers.get(j)).serial == ((UnitData) this.actors.get(i)).gridX && !((UnitData) this.actors.get(i)).sprite.isFinished()) {
                                    ((UnitData) this.actors.get(i)).sprite.draw(this.canvas, ((Tower) this.towers.get(j)).x, ((Tower) this.towers.get(j)).y, ((Tower) this.towers.get(j)).x, ((Tower) this.towers.get(j)).y, 0.0F);
                                }

                                if (((Tower) this.towers.get(j)).kind == 11 && ((Tower) this.towers.get(j)).serial == ((UnitData) this.actors.get(i)).gridX && !((UnitData) this.actors.get(i)).sprite.isFinished()) {
                                    // For elevated actors the same effect is anchored 10 px
                                    // higher.
                                    if (((UnitData) this.actors.get(i)).isUpgraded) {
                                        ((UnitData) this.actors.get(i)).sprite.draw(this.canvas, ((Tower) this.towers.get(j)).x, ((Tower) this.towers.get(j)).y - 10, ((Tower) this.towers.get(j)).x, ((Tower) this.towers.get(j)).y - 10, ((UnitData) this.actors.get(i)).sprite.getWidth(), (int) ((UnitData) this.actors.get(i)).scale, ((Tower) this.towers.get(j)).scale - 180.0F);
                                    } else {
                                        ((UnitData) this.actors.get(i)).sprite.draw(this.canvas, ((Tower) this.towers.get(j)).x, ((Tower) this.towers.get(j)).y, ((Tower) this.towers.get(j)).x, ((Tower) this.towers.get(j)).y, ((UnitData) this.actors.get(i)).sprite.getWidth(), (int) ((UnitData) this.actors.get(i)).scale, ((Tower) this.towers.get(j)).scale - 180.0F);
                                    }
                                }

                                if (((Tower) this.towers.get(j)).kind == 2 && ((Tower) this.towers.get(j)).serial == ((UnitData) this.actors.get(i)).gridX) {
                                    if (((UnitData) this.actors.get(i)).isUpgraded) {

                                        ((UnitData) this.actors.get(i)).sprite.draw(this.canvas, ((UnitData) this.actors.get(i)).sprite.getX(), ((UnitData) this.actors.get(i)).sprite.getY(), ((UnitData) this.actors.get(i)).sprite.getX(), ((UnitData) this.actors.get(i)).sprite.getY(), ((UnitData) this.actors.get(i)).posY - 180.0F);
                                    } else {
                                        ((UnitData) this.actors.get(i)).sprite.draw(this.canvas);
                                    }
                                }

                                if (((Tower) this.towers.get(j)).kind == 6 && ((Tower) this.towers.get(j)).serial == ((UnitData) this.actors.get(i)).gridX) {

                                    ((UnitData) this.actors.get(i)).sprite.draw(this.canvas, ((UnitData) this.actors.get(i)).sprite.getX(), ((UnitData) this.actors.get(i)).sprite.getY(), ((UnitData) this.actors.get(i)).sprite.getX(), ((UnitData) this.actors.get(i)).sprite.getY(), ((UnitData) this.actors.get(i)).posX - 180.0F);
                                }

                                if (((Tower) this.towers.get(j)).kind == 7 && ((Tower) this.towers.get(j)).serial == ((UnitData) this.actors.get(i)).gridX) {

                                    ((UnitData) this.actors.get(i)).sprite.draw(this.canvas, ((UnitData) this.actors.get(i)).sprite.getX(), ((UnitData) this.actors.get(i)).sprite.getY(), ((UnitData) this.actors.get(i)).sprite.getX(), ((UnitData) this.actors.get(i)).sprite.getY(), ((UnitData) this.actors.get(i)).heading - 180.0F);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (this.active && !this.bossIntro) {
            if (this.towers.size() != 0) {
                for (int i = 0; i < this.towers.size(); i++) {
                    if (!((Tower) this.towers.get(i)).upgradeEffect.isFinished()) {
                        ((Tower) this.towers.get(i)).upgradeEffect.draw(this.canvas);
                    }

                    if (!((Tower) this.towers.get(i)).buildEffect.isFinished()) {
                        ((Tower) this.towers.get(i)).buildEffect.draw(this.canvas);
                    }

                    // Kinds 5, 9, 2 and 6 never show the target marker above the enemy.
                    if (((Tower) this.towers.get(i)).slot != null && !((Tower) this.towers.get(i)).slot.isFinished()
                            && ((Tower) this.towers.get(i)).kind != 5 && ((Tower) this.towers.get(i)).kind != 9 && ((Tower) this.towers.get(i)).kind != 2 && ((Tower) this.towers.get(i)).kind != 6) {
                        for (int j = 0; j < this.enemies.size(); j++) {
                            // The marker follows the enemy whose critChance equals the tower's
                            // height field and sits 20 px above that enemy's icon.
                            if (((UnitCard) this.enemies.get(j)).critChance == ((Tower) this.towers.get(i)).height) {
                                ((Tower) this.towers.get(i)).slot.draw(this.canvas, ((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 20);
                                break;
                            }
                        }

                        // Setting height to -1 stops any enemy from matching once the marker
                        // animation ends.
                        if (((Tower) this.towers.get(i)).slot.isFinished()) {
                            ((Tower) this.towers.get(i)).height = -1;
                        }
                    }

                    // Bullet, sprite, target and effect markers each follow the enemy with a
                    // matching id and are dropped from their list once their animation finishes.
                    for (int p = 0; p < ((Tower) this.towers.get(i)).bullets.size(); p++) {
                        for (int j = 0; j < this.enemies.size(); j++) {
                            if (((UnitCard) this.enemies.get(j)).critChance == ((Slot2) ((Tower) this.towers.get(i)).bullets.get(p)).id) {
                                ((Slot2) ((Tower) this.towers.get(i)).bullets.get(p)).owner.draw(this.canvas, ((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 20);
                                break;
                            }
                        }
                        if (((Slot2) ((Tower) this.towers.get(i)).bullets.get(p)).owner.isFinished()) {
                            ((Tower) this.towers.get(i)).bullets.remove(p);
                        }
                    }

                    for (int p = 0; p < ((Tower) this.towers.get(i)).sprites.size(); p++) {
                        for (int j = 0; j < this.enemies.size(); j++) {
                            // Sprite markers are drawn only on enemies whose active field is 0.
                            if (!((UnitCard) this.enemies.get(j)).active && ((UnitCard) this.enemies.get(j)).critChance == ((Slot2) ((Tower) this.towers.get(i)).sprites.get(p)).id) {
                                ((Slot2) ((Tower) this.towers.get(i)).sprites.get(p)).owner.draw(this.canvas, ((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 20);
                                break;
                            }
                        }
                        if (((Slot2) ((Tower) this.towers.get(i)).sprites.get(p)).owner.isFinished()) {
                            ((Tower) this.towers.get(i)).sprites.remove(p);
                        }
                    }

                    for (int p = 0; p < ((Tower) this.towers.get(i)).targets.size(); p++) {
                        for (int j = 0; j < this.enemies.size(); j++) {
                            if (((UnitCard) this.enemies.get(j)).critChance == ((Slot2) ((Tower) this.towers.get(i)).targets.get(p)).id) {
                                ((Slot2) ((Tower) this.towers.get(i)).targets.get(p)).owner.draw(this.canvas, ((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 20);
                                break;
                            }
                        }
                        if (((Slot2) ((Tower) this.towers.get(i)).targets.get(p)).owner.isFinished()) {
                            ((Tower) this.towers.get(i)).targets.remove(p);
                        }
                    }

                    for (int p = 0; p < ((Tower) this.towers.get(i)).effects.size(); p++) {
                        for (int j = 0; j < this.enemies.size(); j++) {
                            if (((UnitCard) this.enemies.get(j)).critChance == ((Slot2) ((Tower) this.towers.get(i)).effects.get(p)).id) {
                                ((Slot2) ((Tower) this.towers.get(i)).effects.get(p)).owner.draw(this.canvas, ((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 20);
                                break;
                            }
                        }
                        if (((Slot2) ((Tower) this.towers.get(i)).effects.get(p)).owner.isFinished()) {
                            ((Tower) this.towers.get(i)).effects.remove(p);
                        }
                    }
                }
            }
        }

        if (this.needsRefresh) {
            // While needsRefresh is set, the sound plays on victoryTimer 0, 7, 14 and so on,
            // unless muted.
            if (this.victoryTimer % 7 == 0 && !this.muted) {
                MenuManager.soundPlayer.playSound(58);
            }

            this.victoryTimer = 1 + this.victoryTimer;
        }

        if (this.enemies.size() != 0) {
            for (int i = 0; i < this.enemies.size(); i++) {
                if (((UnitCard) this.enemies.get(i)).kind == 0) {
                    if (((UnitCard) this.enemies.get(i)).locked) {
                        int variant = ((UnitCard) this.enemies.get(i)).cost;

                        // Enemies with cost outside 0..11 get their health bar raised by half the
                        // icon height. Those within 0..11 keep a fixed 28 px offset.
                        if (variant != 0 && variant != 1 && variant != 2 && variant != 3 && variant != 4 && variant != 5 && variant != 6 && variant != 7
                                && variant != 8 && variant != 9 && variant != 10 && variant != 11) {
                            DrawUtil.drawAligned(this.canvas, barFrame, ((UnitCard) this.enemies.get(i)).icon.getX(), ((UnitCard) this.enemies.get(i)).icon.getY() - (((UnitCard) this.enemies.get(i)).icon.getHeight() / 2) - 28, 3);
                            // The bar width is the image width × heal / weight, so weight must not
                            // be zero. For example, a 40 px bar with heal 30 and weight 60 is
                            // drawn 20 px wide.
                            DrawUtil.drawClipped(this.canvas, barImage, ((UnitCard) this.enemies.get(i)).icon.getX() - (barImage.getWidth() / 2), ((UnitCard) this.enemies.get(i)).icon.getY() - (((UnitCard) this.enemies.get(i)).icon.getHeight() / 2) - 30, 0, (barImage.getWidth() * ((UnitCard) this.enemies.get(i)).heal) / ((UnitCard) this.enemies.get(i)).weight, barImage.getHeight(), 20);
                        } else {
                            DrawUtil.drawAligned(this.canvas, barFrame, ((UnitCard) this.enemies.get(i)).icon.getX(), ((UnitCard) this.enemies.get(i)).icon.getY() - 28, 3);
                            DrawUtil.drawClipped(this.canvas, barImage, ((UnitCard) this.enemies.get(i)).icon.getX() - (barImage.getWidth() / 2), ((UnitCard) this.enemies.get(i)).icon.getY() - 30, 0, (barImage.getWidth() * ((UnitCard) this.enemies.get(i)).heal) / ((UnitCard) this.enemies.get(i)).weight, barImage.getHeight(), 20);
                        }
                    }

                    if (((UnitCard) this.enemies.get(i)).visible) {
                        int variant = ((UnitCard) this.enemies.get(i)).cost;

                        // The status effect sits 40 px above enemies with cost outside 0..11 and
                        // 20 px above the others.
                        if (variant != 0 && variant != 1 && variant != 2 && variant != 3 && variant != 4 && variant != 5 && variant != 6 && variant != 7
                                && variant != 8 && variant != 9 && variant != 10 && variant != 11) {
                            this.statusEffect.draw(this.canvas, ((UnitCard) this.enemies.get(i)).icon.getX(), ((UnitCard) this.enemies.get(i)).icon.getY() - 40);
                        } else {
                            this.statusEffect.draw(this.canvas, ((UnitCard) this.enemies.get(i)).icon.getX(), ((UnitCard) this.enemies.get(i)).icon.getY() - 20);
                        }
                    }
                }
            }
        }

        if (this.active && !this.bossIntro) {
            if (this.towers.size() != 0) {
                for (int i = 0; i < this.towers.size(); i++) {
                    if (((Tower) this.towers.get(i)).sprite != null) {
                        if (!((Tower) this.towers.get(i)).sprite.isFinished()) {
                            ((Tower) this.towers.get(i)).sprite.draw(this.canvas, ((Tower) this.towers.get(i)).x, ((Tower) this.towers.get(i)).y, ((Tower) this.towers.get(i)).x, ((Tower) this.towers.get(i)).y, ((Tower) this.towers.get(i)).scale);
                        } else {
                            ((Tower) this.towers.get(i)).sprite.setAnimation(0);
                            ((Tower) this.towers.get(i)).sprite.setPaused(true);
                            ((Tower) this.towers.get(i)).sprite.setVisible(false);
                        }
                    }

                    if (((Tower) this.towers.get(i)).level != 2) {

                        // prices[kind][level + 1] is read only when level is not 2, so level 2 is
                        // the top level and needs no next price. The upgrade mark appears only when the
                        // upgrade can be afforded.
                        if (gold >= LevelData.prices[((Tower) this.towers.get(i)).kind][((Tower) this.towers.get(i)).level + 1]) {
                            int variant = ((Tower) this.towers.get(i)).tileId;

                            // Towers with a tileId of 0..11 draw the mark at the tower
                            // position. All other towers draw it 10 px higher. The same 0..11
                            // split appears for enemy cost below.
                            if (variant == 0 || variant == 1 || variant == 2 || variant == 3 || variant == 4 || variant == 5 || variant == 6 || variant == 7 || variant == 8 || variant == 9 || variant == 10 || variant == 11) {
                                ((Tower) this.towers.get(i)).upgradeMark.draw(this.canvas, ((Tower) this.towers.get(i)).x, ((Tower) this.towers.get(i)).y);
                            } else {
                                ((Tower) this.towers.get(i)).upgradeMark.draw(this.canvas, ((Tower) this.towers.get(i)).x, ((Tower) this.towers.get(i)).y - 10);
                            }
                        }
                    }
                }
            }
        }

        // When hpX is 20 or less, the whole heart bar moves 10 px right.
        if (this.hpX > 20) {
            if (!this.progress.exitAsked) {

                DrawUtil.drawAligned(this.canvas, this.hpBarBack, this.hpX - (this.hpBarBack.getWidth() / 2), this.hpY - this.hpBarBack.getHeight(), 20);

                // Hearts overlap 3 px apart, one per life.
                for (int i = 0; i < lives; i++) {
                    DrawUtil.drawAligned(this.canvas, this.hpHeart, (this.hpX - 4 - (this.hpHeart.getWidth() / 2)) + (i * 3), this.hpY - 5 - this.hpHeart.getHeight(), 20);
                }

                // Two-digit counts start 4 px further left than single digits, so both read as
                // centred.
                if (lives >= 10) {
                    DrawUtil.drawNumber(this.canvas, this.hpNumbers, lives, (this.hpX - (this.hpBarBack.getWidth() / 2)) + 6, (this.hpY - this.hpBarBack.getHeight()) + 5, this.hpNumbers.getWidth() / 10, this.hpNumbers.getHeight(), 20);
                } else {
                    DrawUtil.drawNumber(this.canvas, this.hpNumbers, lives, (this.hpX - (this.hpBarBack.getWidth() / 2)) + 10, (this.hpY - this.hpBarBack.getHeight()) + 5, this.hpNumbers.getWidth() / 10, this.hpNumbers.getHeight(), 20);
                }
            } else {

                DrawUtil.drawAligned(this.canvas, this.hpBarBack, this.hpX - (this.hpBarBack.getWidth() / 2), this.hpY - this.hpBarBack.getHeight(), 20);

                // Above 10 lives, the first 10 hearts are full and the rest are dim ones laid over
                // the first slots. For example, 13 lives draw 10 full hearts and 3 dim ones on
                // slots 0..2.
                if (lives > 10) {
                    for (int i = 0; i < 10; i++) {
                        DrawUtil.drawAligned(this.canvas, this.hpHeart, (this.hpX - 4 - (this.hpHeart.getWidth() / 2)) + (i * 3), this.hpY - 5 - this.hpHeart.getHeight(), 20);
                    }
                    for (int i = 0; i < lives - 10; i++) {
                        DrawUtil.drawAligned(this.canvas, this.hpHeartDim, (this.hpX - 4 - (this.hpHeartDim.getWidth() / 2)) + (i * 3), this.hpY - 5 - this.hpHeartDim.getHeight(), 20);
                    }
                } else {
                    for (int i = 0; i < lives; i++) {
                        DrawUtil.drawAligned(this.canvas, this.hpHeart, (this.hpX - 4 - (this.hpHeart.getWidth() / 2)) + (i * 3), this.hpY - 5 - this.hpHeart.getHeight(), 20);
                    }
                }

                if (lives >= 10) {
                    DrawUtil.drawNumber(this.canvas, this.hpNumbers, lives, (this.hpX - (this.hpBarBack.getWidth() / 2)) + 6, (this.hpY - this.hpBarBack.getHeight()) + 5, this.hpNumbers.getWidth() / 10, this.hpNumbers.getHeight(), 20);
                } else {
                    DrawUtil.drawNumber(this.canvas, this.hpNumbers, lives, (this.hpX - (this.hpBarBack.getWidth() / 2)) + 10, (this.hpY - this.hpBarBack.getHeight()) + 5, this.hpNumbers.getWidth() / 10, this.hpNumbers.getHeight(), 20);
                }
            }
        } else {
            if (!this.progress.exitAsked) {

                DrawUtil.drawAligned(this.canvas, this.hpBarBack, (this.hpX - (this.hpBarBack.getWidth() / 2)) + 10, this.hpY - this.hpBarBack.getHeight(), 20);

                for (int i = 0; i < lives; i++) {
                    DrawUtil.drawAligned(this.canvas, this.hpHeart, ((this.hpX - 4 - (this.hpHeart.getWidth() / 2)) + (i * 3)) + 10, this.hpY - 5 - this.hpHeart.getHeight(), 20);
                }

                if (lives >= 10) {
                    DrawUtil.drawNumber(this.canvas, this.hpNumbers, lives, ((this.hpX - (this.hpBarBack.getWidth() / 2)) + 6) + 10, (this.hpY - this.hpBarBack.getHeight()) + 5, this.hpNumbers.getWidth() / 10, this.hpNumbers.getHeight(), 20);
                } else {
                    DrawUtil.drawNumber(this.canvas, this.hpNumbers, lives, ((this.hpX - (this.hpBarBack.getWidth() / 2)) + 10) + 10, (this.hpY - this.hpBarBack.getHeight()) + 5, this.hpNumbers.getWidth() / 10, this.hpNumbers.getHeight(), 20);
                }
            } else {

                DrawUtil.drawAligned(this.canvas, this.hpBarBack, (this.hpX - (this.hpBarBack.getWidth() / 2)) + 10, this.hpY - this.hpBarBack.getHeight(), 20);

                if (lives > 10) {
                    for (int i = 0; i < 10; i++) {
                        DrawUtil.drawAligned(this.canvas, this.hpHeart, ((this.hpX - 4 - (this.hpHeart.getWidth() / 2)) + (i * 3)) + 10, this.hpY - 5 - this.hpHeart.getHeight(), 20);
                    }
                    for (int i = 0; i < lives - 10; i++) {
                        DrawUtil.drawAligned(this.canvas, this.hpHeartDim, ((this.hpX - 4 - (this.hpHeartDim.getWidth() / 2)) + (i * 3)) + 10, this.hpY - 5 - this.hpHeartDim.getHeight(), 20);
                    }
                } else {
                    for (int i = 0; i < lives; i++) {
                        DrawUtil.drawAligned(this.canvas, this.hpHeart, ((this.hpX - 4 - (this.hpHeart.getWidth() / 2)) + (i * 3)) + 10, this.hpY - 5 - this.hpHeart.getHeight(), 20);
                    }
                }
                if (lives >= 10) {
                    DrawUtil.drawNumber(this.canvas, this.hpNumbers, lives, ((this.hpX - (this.hpBarBack.getWidth() / 2)) + 6) + 10, (this.hpY - this.hpBarBack.getHeight()) + 5, this.hpNumbers.getWidth() / 10, this.hpNumbers.getHeight(), 20);
                } else {
                    DrawUtil.drawNumber(this.canvas, this.hpNumbers, lives, ((this.hpX - (this.hpBarBack.getWidth() / 2)) + 10) + 10, (this.hpY - this.hpBarBack.getHeight()) + 5, this.hpNumbers.getWidth() / 10, this.hpNumbers.getHeight(), 20);
                }
            }
        }

        if (this.hintAnim.isVisible()) {

            this.hintAnim.draw(this.canvas);
            if (this.hintAnim.isFinished()) {
                this.hintAnim.setVisible(false);
            }
        }

        if (this.canAttack) {

            if (this.canMove) {
                this.portrait.draw(this.canvas, tileX + 20, tileY + 20);
                if (this.units.size() != 0) {
                    for (int i = 0; i < this.units.size(); i++) {
                        if (gold >= ((IntRect) this.units.get(i)).extentY) {
                            DrawUtil.drawAligned(this.canvas, this.coinIconFrames[((IntRect) this.units.get(i)).extentX], ((IntRect) this.units.get(i)).originX, ((IntRect) this.units.get(i)).originY, 20);
                        } else {
                            DrawUtil.drawAligned(this.canvas, this.coinIconFramesB[((IntRect) this.units.get(i)).extentX], ((IntRect) this.units.get(i)).originX, ((IntRect) this.units.get(i)).originY, 20);
                        }
                    }
                }
            } else if (this.cellsAlt) {

                for (int i = 0; i < this.tiles.size(); i++) {
                    if (((Unit) this.tiles.get(i)).typeId == this.selectedTile) {

                        if (!this.effectDone) {
                            // effectStep counts 0..5 over the frames the cell stays selected. At
                            // 5, effectDone is set and the menu stops growing.
                            if (this.effectStep < 5) {
                                this.effectStep++;
                            } else {
                                this.effectDone = true;
                            }
                        }

                        for (int j = 0; j < this.towers.size(); j++) {
                            if (((Tower) this.towers.get(j)).tileId == this.selectedTile) {
                                // The ring scale is range/50 × effectStep/5. A range of 100 gives
                                // 2.0 at step 5 and 0.8 at step 2.
                                DrawUtil.drawScaledAt(this.canvas, this.rangeRing, ((Tower) this.towers.get(j)).x, ((Tower) this.towers.get(j)).y, ((Tower) this.towers.get(j)).x, ((Tower) this.towers.get(j)).y, LevelData.ranges[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level] / 50.0F * this.effectStep / 5.0F, LevelData.ranges[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level] / 50.0F * this.effectStep / 5.0F);
                            }
                        }

                        // the price labels are placed by where the selected cell sits on the grid
                        if (this.selectedTile == 0 || this.selectedTile == 12 || this.selectedTile == 24 || this.selectedTile == 36) {
                            for (int j = 0; j < this.towers.size(); j++) {
                                if (((Tower) this.towers.get(j)).tileId == this.selectedTile) {
                                    if (((Tower) this.towers.get(j)).level != 2) {

                                        if (gold >= LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1]) {
                                            // Rotation is effectStep × 72 degrees, so the menu
                                            // turns once (0 to 360) while scaling from 0 to 1.
                                            DrawUtil.drawRotatedScaled(this.canvas, this.attackSpriteA, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.attackSpriteB, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }

                                        if (this.effectStep == 5) {
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1], (((Unit) this.tiles.get(i)).speed * 40) + 40 + 13, (((Unit) this.tiles.get(i)).hp * 40) + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                            int sum = 0;
                                            // The refund is half of each price paid up to the
                                            // current level, halved per term with integer
                                            // division. For example, prices 100 and 150 at level 1
                                            // give 50 + 75 = 125.
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) + 15, (((Unit) this.tiles.get(i)).hp * 40) + 40 + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    } else if (((Tower) this.towers.get(j)).level == 2) {
                                        if (((Tower) this.towers.get(j)).selected) {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteGreyA, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteGreyB, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }

                                        if (this.effectStep == 5) {
                                            int sum = 0;
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) + 15, (((Unit) this.tiles.get(i)).hp * 40) + 40 + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    }
                                }
                            }
                        } else if (this.selectedTile == 48 || this.selectedTile == 60 || this.selectedTile == 72 || this.selectedTile == 84) {
                            for (int j = 0; j < this.towers.size(); j++) {
                                if (((Tower) this.towers.get(j)).tileId == this.selectedTile) {
                                    if (((Tower) this.towers.get(j)).level != 2) {

                                        if (gold >= LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1]) {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteRedB, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteYellowB, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }

                                        if (this.effectStep == 5) {
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1], (((Unit) this.tiles.get(i)).speed * 40) + 40 + 13, (((Unit) this.tiles.get(i)).hp * 40) + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                            int sum = 0;
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) + 15, (((Unit) this.tiles.get(i)).hp * 40) - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    } else if (((Tower) this.towers.get(j)).level == 2) {
                                        if (((Tower) this.towers.get(j)).selected) {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteGreenB, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteGreyC, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }

                                        if (this.effectStep == 5) {
                                            int sum = 0;
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) + 15, (((Unit) this.tiles.get(i)).hp * 40) - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    }
                                }
                            }
                        } else if (this.selectedTile == 11 || this.selectedTile == 23 || this.selectedTile == 35 || this.selectedTile == 47) {
                            for (int j = 0; j < this.towers.size(); j++) {
                                if (((Tower) this.towers.get(j)).tileId == this.selectedTile) {
                                    if (((Tower) this.towers.get(j)).level != 2) {

                                        if (gold >= LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1]) {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteGreenA, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteGreenC, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }

                                        if (this.effectStep == 5) {
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1], (((Unit) this.tiles.get(i)).speed * 40) - 40 + 13, (((Unit) this.tiles.get(i)).hp * 40) + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                            int sum = 0;
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) + 15, (((Unit) this.tiles.get(i)).hp * 40) + 40 + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    } else if (((Tower) this.towers.get(j)).level == 2) {
                                        if (((Tower) this.towers.get(j)).selected) {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteYellowA, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteOrangeB, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }

                                        if (this.effectStep == 5) {
                                            int sum = 0;
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) + 15, (((Unit) this.tiles.get(i)).hp * 40) + 40 + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    }
                                }
                            }
                        } else if (this.selectedTile == 59 || this.selectedTile == 71 || this.selectedTile == 83 || this.selectedTile == 95) {
                            for (int j = 0; j < this.towers.size(); j++) {
                                if (((Tower) this.towers.get(j)).tileId == this.selectedTile) {
                                    if (((Tower) this.towers.get(j)).level != 2) {
                                        if (gold >= LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1]) {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.effectSpriteA, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteBlueA, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }

                                        if (this.effectStep == 5) {
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1], (((Unit) this.tiles.get(i)).speed * 40) - 40 + 13, (((Unit) this.tiles.get(i)).hp * 40) + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);

                                            int sum = 0;
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) + 15, (((Unit) this.tiles.get(i)).hp * 40) - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    } else if (((Tower) this.towers.get(j)).level == 2) {
                                        if (((Tower) this.towers.get(j)).selected) {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteRedA, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteOrangeA, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }

                                        if (this.effectStep == 5) {
                                            int sum = 0;
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) + 15, (((Unit) this.tiles.get(i)).hp * 40) - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    }
                                }
                            }
                        } else {
                            for (int j = 0; j < this.towers.size(); j++) {
                                if (((Tower) this.towers.get(j)).tileId == this.selectedTile) {
                                    if (((Tower) this.towers.get(j)).level != 2) {

                                        if (gold >= LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1]) {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteBrownA, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteBrownB, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }

                                        if (this.effectStep == 5) {
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1], (((Unit) this.tiles.get(i)).speed * 40) + 40 + 13, (((Unit) this.tiles.get(i)).hp * 40) + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                            int sum = 0;
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) - 40 + 15, (((Unit) this.tiles.get(i)).hp * 40) + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    } else if (((Tower) this.towers.get(j)).level == 2) {
                                        if (((Tower) this.towers.get(j)).selected) {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteYellowC, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteBlueB, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }

                                        if (this.effectStep == 5) {
                                            int sum = 0;
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) - 40 + 15, (((Unit) this.tiles.get(i)).hp * 40) + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (this.popups.size() != 0) {
            for (int i = 0; i < this.popups.size(); i++) {
                if (((Sprite) this.popups.get(i)).label != null) {
                    ((Sprite) this.popups.get(i)).label.draw(this.canvas);
                    // After a finished label is removed, continue skips the drawing below for that
                    // index.
                    if (((Sprite) this.popups.get(i)).label.isFinished()) {
                        this.popups.remove(i);
                        continue;
                    }
                }

                // Alpha is 255 − width × 20 and the popup rises 2 px per frame. width 10 gives
                // alpha 55. The popup is dropped once width passes 10, so it is drawn for 11
                // frames at most.
                DrawUtil.drawBitmapCenteredAlpha(255 - (((Sprite) this.popups.get(i)).width * 20), this.canvas, ((Sprite) this.popups.get(i)).normalImage, ((Sprite) this.popups.get(i)).posX, (((Sprite) this.popups.get(i)).posY - 20) - (((Sprite) this.popups.get(i)).width * 2));

                DrawUtil.drawNumberAlpha(255 - (((Sprite) this.popups.get(i)).width * 20), this.canvas, ((Sprite) this.popups.get(i)).pressedImage, ((Sprite) this.popups.get(i)).imageId, ((Sprite) this.popups.get(i)).posX + 5, (((Sprite) this.popups.get(i)).posY - 20) - (((Sprite) this.popups.get(i)).width * 2), priceDigitsImage.getWidth() / 11, priceDigitsImage.getHeight());

                ((Sprite) this.popups.get(i)).width = 1 + ((Sprite) this.popups.get(i)).width;
                if (((Sprite) this.popups.get(i)).width > 10) {
                    this.popups.remove(i);
                }
            }
        }

        DrawUtil.drawAligned(this.canvas, this.bottomBar, 0, 320 - this.bottomBar.getHeight(), 20);

        DrawUtil.drawNumber(this.canvas, this.goldNumbers, gold, 59, 303, this.goldNumbers.getWidth() / 10, this.goldNumbers.getHeight(), 3);

        this.btnSlot1.draw(this.canvas);
        // Counters on the bottom buttons show only when the button is unlocked, progress.musicOn
        // is set and the game is not paused. A count of 0 shows the plain label instead of a
        // number.
        if (!this.bonusLocked && this.progress.musicOn && !this.paused) {
            DrawUtil.drawAligned(this.canvas, this.slotBase, this.btnSlot1.getX(), this.btnSlot1.getY() - 2, 20);

            if (this.progress.keyRepeat == 0) {
                DrawUtil.drawAligned(this.canvas, this.slotIconDefault, this.btnSlot1.getX(), this.btnSlot1.getY() - 2, 20);
            } else {
                DrawUtil.drawNumber(this.canvas, this.slotNumbers, this.progress.keyRepeat, this.btnSlot1.getX() + 13, this.btnSlot1.getY() + 9, this.slotNumbers.getWidth() / 10, this.slotNumbers.getHeight(), 3);
            }
        }

        this.btnSlot3.draw(this.canvas);
        if (!this.btnWaveLocked && this.progress.musicOn && !this.paused) {
            DrawUtil.drawAligned(this.canvas, this.slotBase, this.btnSlot3.getX(), this.btnSlot3.getY() - 2, 20);

            if (this.progress.pressCount == 0) {
                DrawUtil.drawAligned(this.canvas, this.slotIconDefault, this.btnSlot3.getX(), this.btnSlot3.getY() - 2, 20);
            } else {
                DrawUtil.drawNumber(this.canvas, this.slotNumbers, this.progress.pressCount, this.btnSlot3.getX() + 13, this.btnSlot3.getY() + 9, this.slotNumbers.getWidth() / 10, this.slotNumbers.getHeight(), 3);
            }
        }

        this.btnSlot2.draw(this.canvas);
        if (!this.btnBuildLocked && this.progress.musicOn && !this.paused) {
            DrawUtil.drawAligned(this.canvas, this.slotBase, this.btnSlot2.getX(), this.btnSlot2.getY() - 2, 20);
            if (this.progress.keyDelay == 0) {
                DrawUtil.drawAligned(this.canvas, this.slotIconDefault, this.btnSlot2.getX(), this.btnSlot2.getY() - 2, 20);
            } else {
                DrawUtil.drawNumber(this.canvas, this.slotNumbers, this.progress.keyDelay, this.btnSlot2.getX() + 13, this.btnSlot2.getY() + 9, this.slotNumbers.getWidth() / 10, this.slotNumbers.getHeight(), 3);
            }
        }

        this.btnSlotA.draw(this.canvas);
        if (!this.btnBuildLocked && this.progress.musicOn && !this.paused) {
            DrawUtil.drawAligned(this.canvas, this.slotBase, this.btnSlotA.getX(), this.btnSlotA.getY() - 2, 20);

            if (this.progress.pressTotal == 0) {
                DrawUtil.drawAligned(this.canvas, this.slotIconDefault, this.btnSlotA.getX(), this.btnSlotA.getY() - 2, 20);
            } else {
                DrawUtil.drawNumber(this.canvas, this.slotNumbers, this.progress.pressTotal, this.btnSlotA.getX() + 13, this.btnSlotA.getY() + 9, this.slotNumbers.getWidth() / 10, this.slotNumbers.getHeight(), 3);
            }
        }

        if (this.bonusAnim.isVisible()) {

            this.bonusAnim.draw(this.canvas);
            if (this.bonusAnim.isFinished()) {

                this.bonusAnim.setVisible(false);
                // The reward is capped at 9999. For example, gold 9500 becomes 9999, not 10500.
                if (gold + 1000 < 9999) {
                    gold += 1000;
                } else {
                    gold = 9999;
                }
            }
        }

        this.btnSlotC.draw(this.canvas);
        if (!this.btnBuildLocked && this.progress.musicOn && !this.paused) {
            DrawUtil.drawAligned(this.canvas, this.slotBase, this.btnSlotC.getX(), this.btnSlotC.getY() - 2, 20);

            if (this.progress.menuIndex == 0) {
                DrawUtil.drawAligned(this.canvas, this.slotIconDefault, this.btnSlotC.getX(), this.btnSlotC.getY() - 2, 20);
            } else {
                DrawUtil.drawNumber(this.canvas, this.slotNumbers, this.progress.menuIndex, this.btnSlotC.getX() + 13, this.btnSlotC.getY() + 9, this.slotNumbers.getWidth() / 10, this.slotNumbers.getHeight(), 3);
            }
        }

        this.btnSlotB.draw(this.canvas);
        if (!this.btnBuildLocked && this.progress.musicOn && !this.paused) {
            DrawUtil.drawAligned(this.canvas, this.slotBase, this.btnSlotB.getX(), this.btnSlotB.getY() - 2, 20);

            if (this.progress.lastKey == 0) {
                DrawUtil.drawAligned(this.canvas, this.slotIconDefault, this.btnSlotB.getX(), this.btnSlotB.getY() - 2, 20);
            } else {
                DrawUtil.drawNumber(this.canvas, this.slotNumbers, this.progress.lastKey, this.btnSlotB.getX() + 13, this.btnSlotB.getY() + 9, this.slotNumbers.getWidth() / 10, this.slotNumbers.getHeight(), 3);
            }
        }

        // Locked buttons are covered by the flash image. The build lock covers four buttons at
        // once.
        if (this.bonusLocked) {
            DrawUtil.drawAligned(this.canvas, this.flashImage, this.btnSlot1.getX(), this.btnSlot1.getY() + 13, 33);
        }
        if (this.btnWaveLocked) {
            DrawUtil.drawAligned(this.canvas, this.flashImage, this.btnSlot3.getX(), this.btnSlot3.getY() + 13, 33);
        }
        if (this.btnBuildLocked) {
            DrawUtil.drawAligned(this.canvas, this.flashImage, this.btnSlot2.getX(), this.btnSlot2.getY() + 13, 33);
            DrawUtil.drawAligned(this.canvas, this.flashImage, this.btnSlotA.getX(), this.btnSlotA.getY() + 13, 33);
            DrawUtil.drawAligned(this.canvas, this.flashImage, this.btnSlotC.getX(), this.btnSlotC.getY() + 13, 33);
            DrawUtil.drawAligned(this.canvas, this.flashImage, this.btnSlotB.getX(), this.btnSlotB.getY() + 13, 33);
        }

        if (this.effects.size() != 0) {
            for (int i = 0; i < this.effects.size(); i++) {

                // blink before the item expires
                if (!((AnimFrame) this.effects.get(i)).looping && ((AnimFrame) this.effects.get(i)).endTick > 200) {
                    // Items past endTick 200 blink. They are hidden whenever endTick is a multiple
                    // of 3.
                    if (((AnimFrame) this.effects.get(i)).endTick % 3 == 0) {
                        ((AnimFrame) this.effects.get(i)).image.setVisible(false);
                    } else {
                        ((AnimFrame) this.effects.get(i)).image.setVisible(true);
                    }
                }

                ((AnimFrame) this.effects.get(i)).image.draw(this.canvas);
            }
        }

        if (this.btnToggleC != null) {

            this.btnToggleC.draw(this.canvas);
        }

        if (this.btnToggleA != null) {

            this.btnToggleA.draw(this.canvas);
        }

        if (this.btnToggleB != null) {

            this.btnToggleB.draw(this.canvas);
        }

        // The intro sound plays while the animation is on frame 8. The second animation follows
        // the first, and its end starts the victory timer from 0.
        if (this.introAnimActive) {
            this.introAnim.draw(this.canvas, 240, 160);
            if (this.introAnim.getFrame() == 8 && !this.muted) {
                MenuManager.soundPlayer.playSound(5);
            }
            if (this.introAnim.isFinished()) {
                this.introAnimActive = false;
                this.introFollowUp = true;
            }
        }

        if (this.introFollowUp) {
            this.introSecondAnim.draw(this.canvas);
            if (this.introSecondAnim.isFinished()) {
                this.introFollowUp = false;
                this.needsRefresh = true;
                this.victoryTimer = 0;
            }
        }

        // The banner stays only while clearedLevels is between 1 and 23. At 24 or more it is drawn
        // one last frame and then hidden.
        if (this.progress.clearedLevels != 0 && this.showBanner) {
            this.bannerAnim.draw(this.canvas, 240, 135);
            if (this.progress.clearedLevels >= 24) {
                this.showBanner = false;
            }
        }

        if (this.pauseOn) {
            DrawUtil.drawAligned(this.canvas, this.endBackground, 240, 160, 3);
            this.btnMenuA.draw(this.canvas);
            this.btnMenuB.draw(this.canvas);
            this.btnMenuC.draw(this.canvas);
            this.soundToggle.draw(this.canvas);
            this.musicToggle.draw(this.canvas);
            this.btnMenuD.draw(this.canvas);
        }

        if (this.showOverlay) {
            DrawUtil.fillRect(this.canvas, 0, 0, 480, 320, -2013265920);
            DrawUtil.drawAligned(this.canvas, this.overlayImageA, 240, 160, 3);
            if (!this.overlayInit) {
                // The star tier comes from lives left: exactly 10 gives tier 0, 5..9 gives tier 1,
                // and under 5 gives tier 2. Once the first animation finishes, animations 3..5 are
                // the matching held tiers.
                if (lives == 10) {
                    this.btnSwitch.setAnimation(0);
                } else if (lives >= 5) {
                    this.btnSwitch.setAnimation(1);
                } else if (lives < 5) {
                    this.btnSwitch.setAnimation(2);
                }
                // overlayInit makes the tier choice once, so the opening animation is not restarted
                // every frame.
                this.overlayInit = true;
            }
            if (!this.btnSwitch.isFinished()) {
                this.btnSwitch.draw(this.canvas);
            }
            if (this.btnSwitch.isFinished()) {
                if (lives == 10) {
                    this.btnSwitch.setAnimation(3);
                } else if (lives >= 5) {
                    this.btnSwitch.setAnimation(4);
                } else if (lives < 5) {
                    this.btnSwitch.setAnimation(5);
                }
                this.btnSwitch.draw(this.canvas);
            }
            this.btnLeft.draw(this.canvas);
            this.btnRight.draw(this.canvas);
        } else if (this.levelWon) {
            DrawUtil.fillRect(this.canvas, 0, 0, 480, 320, -2013265920);
            DrawUtil.drawAligned(this.canvas, this.overlayImageB, 240, 160, 3);
            this.btnLeftAlt.draw(this.canvas);
            this.btnRightAlt.draw(this.canvas);
        }

        if (!this.active) {
            // 3-2-1 countdown before the level starts
            if ((this.countdownFrame == 1 || this.countdownFrame == 21 || this.countdownFrame == 41) && !this.muted) {
                MenuManager.soundPlayer.playSound(7);
            }
            if (this.countdownFrame == 65 && !this.muted) {
                MenuManager.soundPlayer.playSound(6);
            }
            this.countdownFrame++;
            DrawUtil.drawAligned(this.canvas, this.countdownBackground, 240, 160, 3);
            // The rays turn 18 degrees per frame, one full turn every 20 frames.
            DrawUtil.drawRotated(this.canvas, this.countdownFrame * 18, 240, 160, this.countdownRays);
            if (this.countdownFrame <= 20) {
                if (this.countdownFrame <= 5) {
                    // Each digit starts at scale 3.0 and drops 0.1 per frame for five frames,
                    // ending at 2.5. It then snaps to 1.0. For example, frame 5 gives 2.5 and
                    // frame 6 gives 1.0.
                    DrawUtil.drawScaledAt(this.canvas, this.countThree, 240, 160, 240, 160, 3.0F - this.countdownFrame * 0.1F, 3.0F - this.countdownFrame * 0.1F);
                } else {
                    DrawUtil.drawScaledAt(this.canvas, this.countThree, 240, 160, 240, 160, 1.0F, 1.0F);
                }
            } else if (this.countdownFrame > 20 && this.countdownFrame <= 40) {
                if (this.countdownFrame <= 25) {
                    DrawUtil.drawScaledAt(this.canvas, this.countTwo, 240, 160, 240, 160, 3.0F - (this.countdownFrame - 20) * 0.1F, 3.0F - (this.countdownFrame - 20) * 0.1F);
                } else {
                    DrawUtil.drawScaledAt(this.canvas, this.countTwo, 240, 160, 240, 160, 1.0F, 1.0F);
                }
            } else if (this.countdownFrame > 40 && this.countdownFrame <= 60) {
                if (this.countdownFrame <= 45) {
                    DrawUtil.drawScaledAt(this.canvas, this.countOne, 240, 160, 240, 160, 3.0F - (this.countdownFrame - 40) * 0.1F, 3.0F - (this.countdownFrame - 40) * 0.1F);
                } else {
                    DrawUtil.drawScaledAt(this.canvas, this.countOne, 240, 160, 240, 160, 1.0F, 1.0F);
                }
            } else if (this.countdownFrame > 60 && this.countdownFrame <= 70) {
                if (this.countdownFrame <= 65) {
                    DrawUtil.drawScaledAt(this.canvas, this.countGo, 240, 160, 240, 160, 3.0F - (this.countdownFrame - 60) * 0.1F, 3.0F - (this.countdownFrame - 60) * 0.1F);
                } else {
                    DrawUtil.drawScaledAt(this.canvas, this.countGo, 240, 160, 240, 160, 1.0F, 1.0F);
                    // At frame 70 the level goes active and the countdown bitmaps are recycled.
                    // The active flag keeps this branch from drawing them again.
                    if (this.countdownFrame >= 70) {
                        this.active = true;
                        this.countdownFrame = 0;
                        // A first page of -1 in pageOrder means the level has no intro pages.
                        if (LevelData.pageOrder[levelIndex][0] != -1) {
                            this.bossIntro = true;
                        }
                        DrawUtil.recycleBitmap(this.countThree);
                        DrawUtil.recycleBitmap(this.countTwo);
                        DrawUtil.recycleBitmap(this.countOne);
                        DrawUtil.recycleBitmap(this.countGo);
                        DrawUtil.recycleBitmap(this.countdownBackground);
                        DrawUtil.recycleBitmap(this.countdownRays);
                        DebugLog.logLevel(levelIndex);
                    }
                }
            }
        } else if (this.fadeOnTop) {
            this.fadeAnim.draw(this.canvas);
        }

        if (this.bossIntro) {
            DrawUtil.fillRect(this.canvas, 0, 0, 480, 320, -2013265920);
            // Page scale is 2.0 on the first frame, then 1.0. dialogTick then moves past 2, so the
            // sound below plays only once.
            if (this.dialogTick < 2) {
                this.dialogTick++;
                DrawUtil.drawRotatedScaledCenter(this.canvas, this.cardOpenImage, 0, 3.0F - this.dialogTick * 1.0F, 3.0F - this.dialogTick * 1.0F);
                DrawUtil.drawRotatedScaledCenter(this.canvas, this.frames2[LevelData.pageOrder[levelIndex][this.dialogIndex]], 0, 3.0F - this.dialogTick * 1.0F, 3.0F - this.dialogTick * 1.0F);
            } else {
                DrawUtil.drawRotatedScaledCenter(this.canvas, this.cardOpenImage, 0, 1.0F, 1.0F);
                DrawUtil.drawRotatedScaledCenter(this.canvas, this.frames2[LevelData.pageOrder[levelIndex][this.dialogIndex]], 0, 1.0F, 1.0F);
            }
            if (this.dialogTick == 2) {
                this.dialogTick++;
                if (!this.muted) {
                    MenuManager.soundPlayer.playSound(57);
                }
            }
            if (this.dialogTick >= 2) {
                this.closeButton.draw(this.canvas);
            }
        }

        if (hideMenu) {
            DrawUtil.fillRect(this.canvas, 0, 0, 480, 320, -2013265920);
            DrawUtil.drawAligned(this.canvas, this.dialogBg, 240, 170, 3);
            DrawUtil.drawAligned(this.canvas, this.centerBanner, 240, 55, 3);
            switch (this.toggleState) {
                case 0:
                    DrawUtil.drawAligned(this.canvas, this.btnImage, 240, 170, 3);
                    if (this.arrowButton.getAnimation() != 2 && this.arrowButton.getAnimation() != 3) {
                        this.arrowButton.setAnimation(2);
                    }
                    // The cursor sits 8 px right of the panel for choice 0 and 2 px left of it for
                    // choice 1. Animation pairs 2/3 and 0/1 are kept while they play, not
                    // restarted.
                    this.arrowButton.setPosition(this.dialogBg.getWidth() / 2 + 240 + 8, 170);
                    this.arrowButton.draw(this.canvas);
                    break;
                case 1:
                    DrawUtil.drawAligned(this.canvas, this.imageSlotOff, 240, 170, 3);
                    if (this.arrowButton.getAnimation() != 0 && this.arrowButton.getAnimation() != 1) {
                        this.arrowButton.setAnimation(0);
                    }
                    this.arrowButton.setPosition(240 - this.dialogBg.getWidth() / 2 - 2, 170);
                    this.arrowButton.draw(this.canvas);
                    break;
                default:
                    break;
            }
            this.buttonFire.draw(this.canvas);
        }

        // Zoom sequence: five frames zoom in, then 30 frames of shake and hold, then four frames
        // zoom out. Each step multiplies the canvas scale around the pivot, so the transform
        // builds up across frames. The restore at the end puts the canvas back to its state before
        // the zoom.
        if (this.zoomActive) {
            // zoom in, shake, then zoom back out
            if (this.zoomInStep < 5) {
                if (this.zoomInStep == 0) {
                    // The save happens only on the first zoom-in step, and the restore happens
                    // only after the fourth zoom-out step, so each zoom runs one save and one
                    // restore. Starting the zoom again without resetting zoomInStep and
                    // zoomOutStep skips both.
                    this.canvas.save();
                }
                this.zoomInStep++;
                // After five steps the scale is 1.1^5, about 1.61. The four 0.9 steps bring it to
                // about 1.06, and the restore then drops that leftover scale.
                this.canvas.scale(1.1F, 1.1F, this.zoomPivotX, this.zoomPivotY);
            } else if (this.zoomHold < 30) {
                // Only shakeCount 9, 10 and 11 shift the sky. 9 gives (252,160) through %3. 10
                // gives (246,154) through %2. 11 falls to %1 and gives (240,160). The %4 branch
                // would need 12, which this range excludes.
                if (this.shakeCount > 8 && this.shakeCount < 12) {
                    if (this.shakeCount % 4 == 0) {
                        DrawUtil.drawAligned(this.canvas, this.skyImage, 246, 166, 3);
                    } else if (this.shakeCount % 3 == 0) {
                        DrawUtil.drawAligned(this.canvas, this.skyImage, 252, 160, 3);
                    } else if (this.shakeCount % 2 == 0) {
                        DrawUtil.drawAligned(this.canvas, this.skyImage, 246, 154, 3);
                    } else if (this.shakeCount % 1 == 0) {
                        DrawUtil.drawAligned(this.canvas, this.skyImage, 240, 160, 3);
                    }
                } else {
                    DrawUtil.drawAligned(this.canvas, this.skyImage, 240, 160, 3);
                }
                // The cloud appears from shakeCount 2 on and the ground from shakeCount 7 on, so
                // the scene fills in over the first frames of the hold.
                if (this.shakeCount > 1) {
                    DrawUtil.drawAligned(this.canvas, this.cloudImage, 240, 150, 3);
                }
                if (this.shakeCount > 6) {
                    DrawUtil.drawAligned(this.canvas, this.groundImage, 240, 240, 3);
                }
                this.shakeCount++;
                this.zoomHold++;
            } else if (this.zoomOutStep < 4) {
                this.zoomOutStep++;
                this.canvas.scale(0.9F, 0.9F, this.zoomPivotX, this.zoomPivotY);
                if (this.zoomOutStep >= 4) {
                    // This restore pairs with the save made when zoomInStep was 0. It must stay on
                    // the same frame as the last 0.9 scale so later frames draw without the zoom.
                    this.canvas.restore();
                }
            } else if (!this.zoomFinished) {
                // This runs on every frame after the zoom-out ends until zoomFinished is set.
                onZoomFinished();
            }
        }

        if (this.blocked) {
            // The screen is dimmed only when the zoom is not running.
            if (!this.zoomActive) {
                DrawUtil.fillRect(this.canvas, 0, 0, 480, 320, -1879048192);
            }
            if (this.towers.size() != 0) {
                for (int i = 0; i < this.towers.size(); i++) {
                    if (((Tower) this.towers.get(i)).destroying) {
                        // A tower collapse runs as the destroy animation at screen centre, then
                        // the collapse animation on the tower. When both are done, blocked clears.
                        if (!((Tower) this.towers.get(i)).evolveAnim.isFinished()) {
                            if (((Tower) this.towers.get(i)).evolveAnim.getFrame() == 1 && !this.muted) {
                                MenuManager.soundPlayer.playSound(3);
                            }
                            DrawUtil.drawRotatedScaledCenter(this.canvas, this.rayImage, this.rayAngle * 2, 1.0F, 1.0F);
                            this.rayAngle++;
                            ((Tower) this.towers.get(i)).evolveAnim.draw(this.canvas, 240, 160);
                        } else if (!((Tower) this.towers.get(i)).flowerEffect.isFinished()) {
                            for (int j = 0; j < this.enemies.size(); j++) {
                                if (((UnitCard) this.enemies.get(j)).kind == 3 && ((UnitCard) this.enemies.get(j)).critChance == ((Tower) this.towers.get(i)).serial
                                        && ((UnitCard) this.enemies.get(j)).icon != null) {
                                    ((UnitCard) this.enemies.get(j)).icon.draw(this.canvas);
                                }
                            }
                            if (!((Tower) this.towers.get(i)).selected) {
                                ((Tower) this.towers.get(i)).selected = true;
                            }
                            ((Tower) this.towers.get(i)).flowerEffect.draw(this.canvas, ((Tower) this.towers.get(i)).x, ((Tower) this.towers.get(i)).y + 10);
                            if (((Tower) this.towers.get(i)).flowerEffect.getFrame() == 1 && !this.muted) {
                                MenuManager.soundPlayer.playSound(3);
                            }
                            // The wreck is added on collapse tick 11 only, so a single wreck is
                            // created. heal 10000 of weight 100000 fills its bar to 10%. cost
                            // holds the tower's tileId.
                            if (((Tower) this.towers.get(i)).flowerEffect.getFrame() == 11) {
                                // leave a wreck in place of the tower
                                int towerKind = ((Tower) this.towers.get(i)).kind;
                                UnitCard wreck = new UnitCard(3, ((Tower) this.towers.get(i)).kind);
                                // Kinds 6, 8, 9 and 10 place the wreck 10 px lower than the
                                // others.
                                if (towerKind != 6 && towerKind != 8 && towerKind != 9 && towerKind != 10) {
                                    wreck.icon.setPosition(((Tower) this.towers.get(i)).x, ((Tower) this.towers.get(i)).y + 15);
                                } else {
                                    wreck.icon.setPosition(((Tower) this.towers.get(i)).x, ((Tower) this.towers.get(i)).y + 25);
                                }
                                wreck.critChance = ((Tower) this.towers.get(i)).serial;
                                wreck.dodge = 0;
                                wreck.heal = 10000;
                                wreck.weight = 100000;
                                wreck.critDamage = 0;
                                wreck.armor = 0;
                                wreck.defense = 0;
                                wreck.cost = ((Tower) this.towers.get(i)).tileId;
                                this.enemies.add(wreck);
                            }
                        } else {
                            ((Tower) this.towers.get(i)).destroying = false;
                            this.blocked = false;
                        }
                        if (levelIndex == 0 && tutorialStep == 12 && this.btnBuildLocked) {
                            DrawUtil.drawAligned(this.canvas, this.tipBubble, 270, this.tipOffset * 30 - 150, 20);
                            DrawUtil.drawAligned(this.canvas, this.tipTextStep11, 290, this.tipOffset * 30 - 87, 20);
                        }
                    }
                }
            }
        }

        if (this.tapTimer > 0) {
            this.tapTimer++;
            // The tap marker shows for about five frames after tapTimer is set to 1.
            if (this.tapTimer > 5) {
                this.tapTimer = 0;
            }
            DrawUtil.drawAligned(this.canvas, this.tapMarker, this.tapX, this.tapY, 3);
        }

        if (this.showUnlock) {
            this.unlockTimer++;
            this.unlockAnim.draw(this.canvas, 240, 190 - this.unlockTimer * 2);
            // The unlock animation rises 2 px per frame for 16 frames. Progress is saved only when
            // the level was not already unlocked.
            if (this.unlockTimer > 15) {
                if (!this.progress.levelUnlocked[levelIndex]) {
                    this.progress.levelUnlocked[levelIndex] = true;
                    MenuManager current = _Project.instance.gameView.gameState;
                    MenuManager.soundPlayer.saveData(_Project.instance.gameView.gameState);
                }
                this.showUnlock = false;
                this.unlockTimer = 0;
            }
        }

        if (this.moveRange.size() != 0) {
            for (int i = 0; i < this.moveRange.size(); i++) {
                if (this.modeA) {
                    if (!this.wandAnim.isVisible()) {
                        ((Enemy) this.moveRange.get(i)).image.draw(this.canvas, ((Enemy) this.moveRange.get(i)).state * 40 + 20, ((Enemy) this.moveRange.get(i)).hp * 40 + 20);
                    }
                } else if (this.frozen) {
                    ((Enemy) this.moveRange.get(i)).image.draw(this.canvas, ((Enemy) this.moveRange.get(i)).state * 40 + 20, ((Enemy) this.moveRange.get(i)).hp * 40 + 20);
                } else if (this.canAct) {
                    ((Enemy) this.moveRange.get(i)).image.draw(this.canvas, ((Enemy) this.moveRange.get(i)).state * 40 + 20, ((Enemy) this.moveRange.get(i)).hp * 40 + 20);
                }
            }
        }

        if (this.stageActive) {
            // The battle's shop, which the tutorial opens at step 7 and closes at step 10. The
            // first item is shown once step 8 has chosen it.
            DrawUtil.fillRect(this.canvas, 0, 0, 480, 320, -2013265920);
            DrawUtil.drawAligned(this.canvas, this.shopTitle, 240, 5, 17);
            this.btnStepA.draw(this.canvas);
            this.btnStepB.draw(this.canvas);
            this.btnStepC.draw(this.canvas);
            this.btnStepD.draw(this.canvas);
            this.btnStepE.draw(this.canvas);
            this.btnStepF.draw(this.canvas);
            this.btnStepG.draw(this.canvas);
            this.btnStepH.draw(this.canvas);
            if (tutorialStep >= 9) {
                this.shopItem1.draw(this.canvas);
                DrawUtil.drawAligned(this.canvas, this.shopText1, 240, 110, 3);
            }
        }

        if (levelIndex == 0 && this.active && this.tutorialVisible && !this.bossIntro && this.btnBuildLocked) {
            // the tip bubble slides in and out
            if (this.tipSlidingIn) {
                this.tipOffset++;
                if (this.tipOffset >= 5) {
                    this.tipSlidingIn = false;
                }
            } else if (this.needsRedraw) {
                this.tipOffset--;
                if (this.tipOffset <= 0) {
                    this.pointerIn = 0;
                    this.pointerOut = 0;
                    this.tipOffset = 0;
                    this.needsRedraw = false;
                    // On step 9 the tutorial stays visible after the bubble has slid out.
                    if (tutorialStep != 9) {
                        this.tutorialVisible = false;
                    }
                }
            }
            switch (tutorialStep) {
                case 0:
                    if (!this.step0CellTapped) {
                        this.tutorialPointer.draw(this.canvas, 180, 180);
                        // The hand bobs 10 px diagonally over 10 frames and returns over the next
                        // 10.
                        if (this.pointerIn < 10) {
                            this.pointerIn++;
                        } else {
                            this.pointerOut++;
                            if (this.pointerOut >= 10) {
                                this.pointerIn = 0;
                                this.pointerOut = 0;
                            }
                        }
                        DrawUtil.drawAligned(this.canvas, this.handImage, this.pointerIn + 170 - this.pointerOut, this.pointerIn + 170 - this.pointerOut, 20);
                    } else {
                        this.portrait.draw(this.canvas, 180, 180);
                        if (this.units.size() != 0) {
                            for (int i = 0; i < this.units.size(); i++) {
                                DrawUtil.drawAligned(this.canvas, this.coinIconFrames[((IntRect) this.units.get(i)).extentX], i * 50 + 130, 120, 20);
                            }
                        }
                        this.tutorialPointer.draw(this.canvas, 150, 140);
                        if (this.pointerIn < 10) {
                            this.pointerIn++;
                        } else {
                            this.pointerOut++;
                            if (this.pointerOut >= 10) {
                                this.pointerIn = 0;
                                this.pointerOut = 0;
                            }
                        }
                        DrawUtil.drawAligned(this.canvas, this.handImage, this.pointerIn + 150 - this.pointerOut, this.pointerIn + 140 - this.pointerOut, 20);
                    }
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 270, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep0, 290, this.tipOffset * 30 - 87, 20);
                    break;
                case 1:
                    if (this.step1CellTapped) {
                        for (int i = 0; i < this.towers.size(); i++) {
                            if (((Tower) this.towers.get(i)).tileId == this.selectedTile) {
                                DrawUtil.drawScaledAt(this.canvas, this.rangeRing, ((Tower) this.towers.get(i)).x, ((Tower) this.towers.get(i)).y, ((Tower) this.towers.get(i)).x, ((Tower) this.towers.get(i)).y, LevelData.ranges[((Tower) this.towers.get(i)).kind][((Tower) this.towers.get(i)).level] / 50.0F * this.effectStep / 5.0F, LevelData.ranges[((Tower) this.towers.get(i)).kind][((Tower) this.towers.get(i)).level] / 50.0F * this.effectStep / 5.0F);
                            }
                        }
                        for (int i = 0; i < this.tiles.size(); i++) {
                            if (((Unit) this.tiles.get(i)).typeId == this.selectedTile) {
                                if (!this.effectDone) {
                                    if (this.effectStep < 5) {
                                        this.effectStep++;
                                    } else {
                                        this.effectDone = true;
                                    }
                                }
                                for (int j = 0; j < this.towers.size(); j++) {
                                    if (((Tower) this.towers.get(j)).tileId == this.selectedTile && ((Tower) this.towers.get(j)).level != 2) {
                                        if (gold >= LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1]) {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteBrownA, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        } else {
                                            DrawUtil.drawRotatedScaled(this.canvas, this.spriteBrownB, this.effectStep * 72, (((Unit) this.tiles.get(i)).speed * 40) + 20, (((Unit) this.tiles.get(i)).hp * 40) + 20, this.effectStep / 5.0F, this.effectStep / 5.0F);
                                        }
                                        if (this.effectStep == 5) {
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, LevelData.prices[((Tower) this.towers.get(j)).kind][((Tower) this.towers.get(j)).level + 1], (((Unit) this.tiles.get(i)).speed * 40) + 40 + 13, (((Unit) this.tiles.get(i)).hp * 40) + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                            int sum = 0;
                                            for (int si = 0; si <= ((Tower) this.towers.get(j)).level; si++) {
                                                sum += LevelData.prices[((Tower) this.towers.get(j)).kind][si] / 2;
                                            }
                                            DrawUtil.drawNumber(this.canvas, this.numberSheet, sum, (((Unit) this.tiles.get(i)).speed * 40) - 40 + 15, (((Unit) this.tiles.get(i)).hp * 40) + 40 - 10, this.numberSheet.getWidth() / 10, this.numberSheet.getHeight(), 20);
                                        }
                                    }
                                }
                            }
                        }
                        this.tutorialPointer.draw(this.canvas, 220, 180);
                        if (this.pointerIn < 10) {
                            this.pointerIn++;
                        } else {
                            this.pointerOut++;
                            if (this.pointerOut >= 10) {
                                this.pointerIn = 0;
                                this.pointerOut = 0;
                            }
                        }
                        DrawUtil.drawAligned(this.canvas, this.handImage, this.pointerIn + 220 - this.pointerOut, this.pointerIn + 180 - this.pointerOut, 20);
                    } else {
                        this.tutorialPointer.draw(this.canvas, 180, 180);
                        if (this.pointerIn < 10) {
                            this.pointerIn++;
                        } else {
                            this.pointerOut++;
                            if (this.pointerOut >= 10) {
                                this.pointerIn = 0;
                                this.pointerOut = 0;
                            }
                        }
                        DrawUtil.drawAligned(this.canvas, this.handImage, this.pointerIn + 180 - this.pointerOut, this.pointerIn + 180 - this.pointerOut, 20);
                    }
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 270, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep1, 290, this.tipOffset * 30 - 87, 20);
                    break;
                case 2:
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 270, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep2, 290, this.tipOffset * 30 - 87, 20);
                    break;
                case 3: {
                    for (int i = 0; i < this.effects.size(); i++) {
                        ((AnimFrame) this.effects.get(i)).image.draw(this.canvas);
                    }
                    int index = 0;
                    int lastX = 0;
                    while (index < this.effects.size()) {
                        ((AnimFrame) this.effects.get(index)).endTick++;
                        if (((AnimFrame) this.effects.get(index)).endTick <= 3) {
                            ((AnimFrame) this.effects.get(index)).image.translate(5.0, -10.0);
                        } else if (((AnimFrame) this.effects.get(index)).endTick <= 6) {
                            ((AnimFrame) this.effects.get(index)).image.translate(5.0, 10.0);
                        }
                        this.tutorialPointer.draw(this.canvas, ((AnimFrame) this.effects.get(index)).image.getX(), ((AnimFrame) this.effects.get(index)).image.getY() - ((AnimFrame) this.effects.get(index)).image.getHeight() / 2);
                        int imageX = ((AnimFrame) this.effects.get(index)).image.getX();
                        if (this.pointerIn < 10) {
                            this.pointerIn++;
                        } else {
                            this.pointerOut++;
                            if (this.pointerOut >= 10) {
                                this.pointerIn = 0;
                                this.pointerOut = 0;
                            }
                        }
                        DrawUtil.drawAligned(this.canvas, this.handImage, ((AnimFrame) this.effects.get(index)).image.getX() + this.pointerIn - this.pointerOut,
                                ((AnimFrame) this.effects.get(index)).image.getY() - ((AnimFrame) this.effects.get(index)).image.getHeight() / 2 + this.pointerIn - this.pointerOut, 20);
                        index++;
                        lastX = imageX;
                    }
                    // When the last item ends up right of x 240, the bubble moves to the left side
                    // so it does not cover the item.
                    if (lastX <= 240) {
                        DrawUtil.drawAligned(this.canvas, this.tipBubble, 270, this.tipOffset * 30 - 150, 20);
                        DrawUtil.drawAligned(this.canvas, this.tipTextStep3, 290, this.tipOffset * 30 - 87, 20);
                        break;
                    }
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 60, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep3, 80, this.tipOffset * 30 - 87, 20);
                    break;
                }
                case 4:
                    drawTutorialTarget();
                    this.tutorialPointer.draw(this.canvas, 200, 300);
                    if (this.pointerIn < 10) {
                        this.pointerIn++;
                    } else {
                        this.pointerOut++;
                        if (this.pointerOut >= 10) {
                            this.pointerIn = 0;
                            this.pointerOut = 0;
                        }
                    }
                    DrawUtil.drawAligned(this.canvas, this.handImage, this.pointerIn + 200 - this.pointerOut, this.pointerIn + 300 - this.pointerOut, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 270, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep4, 290, this.tipOffset * 30 - 87, 20);
                    break;
                case 5:
                    this.tutorialPointer.draw(this.canvas, 260, 180);
                    if (this.pointerIn < 10) {
                        this.pointerIn++;
                    } else {
                        this.pointerOut++;
                        if (this.pointerOut >= 10) {
                            this.pointerIn = 0;
                            this.pointerOut = 0;
                        }
                    }
                    DrawUtil.drawAligned(this.canvas, this.handImage, this.pointerIn + 255 - this.pointerOut, this.pointerIn + 185 - this.pointerOut, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 0, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep5, 20, this.tipOffset * 30 - 87, 20);
                    break;
                case 6:
                    this.tutorialPointer.draw(this.canvas, 357, 171);
                    if (this.pointerIn < 10) {
                        this.pointerIn++;
                    } else {
                        this.pointerOut++;
                        if (this.pointerOut >= 10) {
                            this.pointerIn = 0;
                            this.pointerOut = 0;
                        }
                    }
                    DrawUtil.drawAligned(this.canvas, this.handImage, this.pointerIn + 357 - this.pointerOut, this.pointerIn + 171 - this.pointerOut, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 0, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep6, 20, this.tipOffset * 30 - 87, 20);
                    break;
                case 7:
                    this.tutorialPointer.draw(this.canvas, 105, 300);
                    if (this.pointerIn < 10) {
                        this.pointerIn++;
                    } else {
                        this.pointerOut++;
                        if (this.pointerOut >= 10) {
                            this.pointerIn = 0;
                            this.pointerOut = 0;
                        }
                    }
                    DrawUtil.drawAligned(this.canvas, this.handImage, this.hpX + this.pointerIn - this.pointerOut, this.hpY - 30 + this.pointerIn - this.pointerOut, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 30, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep7, 50, this.tipOffset * 30 - 87, 20);
                    break;
                case 8:
                    this.tutorialPointer.draw(this.canvas, this.lowerButton.getWidth() / 2 + 100, this.lowerButton.getHeight() / 2 + 215);
                    if (this.pointerIn < 10) {
                        this.pointerIn++;
                    } else {
                        this.pointerOut++;
                        if (this.pointerOut >= 10) {
                            this.pointerIn = 0;
                            this.pointerOut = 0;
                        }
                    }
                    DrawUtil.drawAligned(this.canvas, this.handImage, this.lowerButton.getWidth() / 2 + 100 + this.pointerIn - this.pointerOut, this.lowerButton.getHeight() / 2 + 215 + this.pointerIn - this.pointerOut, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 270, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep8, 290, this.tipOffset * 30 - 87, 20);
                    break;
                case 9:
                    this.tutorialPointer.draw(this.canvas, this.centerButton.getWidth() / 2 + 235, this.centerButton.getHeight() / 2 + 155);
                    if (this.pointerIn < 10) {
                        this.pointerIn++;
                    } else {
                        this.pointerOut++;
                        if (this.pointerOut >= 10) {
                            this.pointerIn = 0;
                            this.pointerOut = 0;
                        }
                    }
                    DrawUtil.drawAligned(this.canvas, this.handImage, this.centerButton.getWidth() / 2 + 235 + this.pointerIn - this.pointerOut, this.centerButton.getHeight() / 2 + 155 + this.pointerIn - this.pointerOut, 20);
                    break;
                case 10:
                    this.tutorialPointer.draw(this.canvas, this.cornerButton.getWidth() / 2 + 424, this.cornerButton.getHeight() / 2 + 20);
                    if (this.pointerIn < 10) {
                        this.pointerIn++;
                    } else {
                        this.pointerOut++;
                        if (this.pointerOut >= 10) {
                            this.pointerIn = 0;
                            this.pointerOut = 0;
                        }
                    }
                    DrawUtil.drawAligned(this.canvas, this.handImage, this.cornerButton.getWidth() / 2 + 424 + this.pointerIn - this.pointerOut, this.cornerButton.getHeight() / 2 + 20 + this.pointerIn - this.pointerOut, 20);
                    break;
                case 11:
                    this.tutorialPointer.draw(this.canvas, 110, 300);
                    if (this.pointerIn < 10) {
                        this.pointerIn++;
                    } else {
                        this.pointerOut++;
                        if (this.pointerOut >= 10) {
                            this.pointerIn = 0;
                            this.pointerOut = 0;
                        }
                    }
                    DrawUtil.drawAligned(this.canvas, this.handImage, this.pointerIn + 110 - this.pointerOut, this.pointerIn + 300 - this.pointerOut, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 270, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep11, 290, this.tipOffset * 30 - 87, 20);
                    break;
                case 12:
                    if (!this.tutorialPathReached) {
                        this.tutorialPointer.draw(this.canvas, 260, 180);
                        this.portrait.draw(this.canvas, 260, 180);
                        if (this.pointerIn < 10) {
                            this.pointerIn++;
                        } else {
                            this.pointerOut++;
                            if (this.pointerOut >= 10) {
                                this.pointerIn = 0;
                                this.pointerOut = 0;
                            }
                        }
                        DrawUtil.drawAligned(this.canvas, this.handImage, this.pointerIn + 255 - this.pointerOut, this.pointerIn + 185 - this.pointerOut, 20);
                    } else if (this.wandAnim.isFinished()) {
                        // On step 12, once the step is done, the bubble slides out only after the
                        // wand animation finishes.
                        this.needsRedraw = true;
                    }
                    DrawUtil.drawAligned(this.canvas, this.tipBubble, 0, this.tipOffset * 30 - 150, 20);
                    DrawUtil.drawAligned(this.canvas, this.tipTextStep11, 20, this.tipOffset * 30 - 87, 20);
                    break;
                default:
                    break;
            }
        }

        if (this.moveRange.size() != 0) {
            for (int i = 0; i < this.moveRange.size(); i++) {
                if (this.modeA) {
                    if (!this.wandAnim.isVisible() && this.flashActive) {
                        DrawUtil.drawAligned(this.canvas, this.flashOverlayA, 240, 160, 3);
                    }
                } else if (this.frozen) {
                    if (this.flashActive) {
                        DrawUtil.drawAligned(this.canvas, this.flashOverlayA, 240, 160, 3);
                    }
                } else if (this.canAct && this.flashActive) {
                    DrawUtil.drawAligned(this.canvas, this.flashOverlayA, 240, 160, 3);
                }
            }
        }

        // The flash lasts 31 frames. Its end also clears every flash slot below on that frame.
        if (this.flashActive) {
            this.flashCounter++;
            if (this.flashCounter > 30) {
                this.flashActive = false;
                this.flashCounter = 0;
                this.flashX = 0;
                this.flashY = 0;
            }
        }

        if (this.flashSlotA) {
            if (this.flashActive) {
                DrawUtil.drawAligned(this.canvas, this.flashOverlayB, 240, 160, 3);
            } else {
                this.flashSlotA = false;
            }
        }
        if (this.flashSlotB) {
            if (this.flashActive) {
                DrawUtil.drawAligned(this.canvas, this.flashOverlayC, 240, 160, 3);
            } else {
                this.flashSlotB = false;
            }
        }
        if (this.flashSlotC) {
            if (this.flashActive) {
                DrawUtil.drawAligned(this.canvas, this.flashOverlayD, 240, 160, 3);
            } else {
                this.flashSlotC = false;
            }
        }
        if (this.flashSlotD) {
            if (this.flashActive) {
                DrawUtil.drawAligned(this.canvas, this.flashOverlayE, 240, 160, 3);
            } else {
                this.flashSlotD = false;
            }
        }
        if (this.flashSlotE) {
            if (this.flashActive) {
                DrawUtil.drawAligned(this.canvas, this.flashOverlayF, 240, 160, 3);
            } else {
                this.flashSlotE = false;
            }
        }
        if (this.flashSlotF) {
            if (this.flashActive) {
                DrawUtil.drawAligned(this.canvas, this.flashOverlayG, 240, 160, 3);
            } else {
                this.flashSlotF = false;
            }
        }
        if (this.flashSlotG) {
            if (this.flashActive) {
                DrawUtil.drawAligned(this.canvas, this.flashOverlayH, 240, 160, 3);
            } else {
                this.flashSlotG = false;
            }
        }

        if (this.ready) {
            DrawUtil.drawAligned(this.canvas, this.shopTopImage, 0, 0, 20);
            this.btnNext.draw(this.canvas);
        }
    }

    // Called once the zoom has played out: it is marked finished and switched off.
    private void onZoomFinished() {
        this.zoomFinished = true;
        this.zoomActive = false;
    }

    // Tutorial step 4 asks for the third item slot: the guide ring is drawn over it.
    private void drawTutorialTarget() {
        this.cursorAnim.draw(this.canvas, this.btnSlot3.getX(), this.btnSlot3.getY());
    }
    public int nearestId;
    public int nearestDistance;
    public int delayCounter;
    public boolean animating;
    public int snapStep;
    public boolean dateChecked;
    public boolean dateCheckBlocked;
    public boolean dateCheckDeferred;
    public boolean enabled;
    public int[] sortKeys;
    private MenuManager menu;
    public int scrollY;
    public Bitmap overlay;
    public Bitmap[] frames;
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
                    sortKeys[i] = ((UnitCard) list.get(i)).icon.getY();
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
        int style = progress.cursorState;
        for (int line = 0; line < progress.helpPages[progress.selectedIndex].length; line++) {
            // Lines are 18 pixels apart and shift up as scrollY grows.
            int lineY = progress.pageTop + line * 18 - scrollY;
            // A line is drawn only if all 18 pixels of it fit inside the clip band. A line partly
            // scrolled past either edge is skipped, not cut.
            if (lineY >= progress.marginTop && lineY <= progress.marginTop + progress.textHeight - 18) {
                // -1 is opaque white and -16777216 is opaque black (0xFF000000) in ARGB.
                DrawUtil.drawOutlinedText(canvas, progress.helpPages[progress.selectedIndex][line], progress.pageLeft, lineY, -1, -16777216, 0);
            }
        }
    }

    /**
     * Runs the active pattern one tick at a time. It waits step + 1 ticks between stages, so step
     * 0 advances every tick.
     */
    private void updatePattern() {
        if (ended) {
            // idleTicks is not reset here, so setPattern is expected to set the wait for the next
            // stage.
            if (idleTicks <= step) {
                idleTicks++;
            } else if (looping) {
                ended = false;
                idleTicks = 0;
                step = 0;
                cellHeight = 0;
                cellWidth = 0;
                counterA = 0;
                counterB = 0;
                counterC = 0;
            } else {
                // -1 means no key is pending.
                if (MenuManager.nextState != -1) {
                    handleKey(MenuManager.nextState);
                }
                setPattern(mode, true);
            }
        }
    }

    private void updateScreen() {
        int index = 0;
        if (!paused) {
            // Checks whether the saved date is exactly the day before today; otherwise the streak is reset.
            if (!dirty && !dateCheckBlocked && !dateCheckDeferred && progress.rewardDay != progress.day) {
                // An all-zero saved date is taken as no saved date, so there is no streak to
                // reset.
                if (progress.rewardYear == 0 && progress.rewardMonth == 0 && progress.rewardDay == 0) {
                    dirty = true;
                } else if (!(progress.month == 1 && progress.day == 1)) {
                    // Inside one year a saved date passes if it is the day before today. This is
                    // either the same month with the day one lower, or the last day of the month
                    // with today being the 1st of the next month.
                    if (progress.rewardYear == progress.year && progress.rewardDay != progress.day) {
                        // A year divisible by 4 is treated as a leap year, so February ends on the
                        // 29th. Otherwise it ends on the 28th.
                        if (progress.rewardYear % 4 == 0 && progress.rewardYear == progress.year) {
                            // Months other than 1, 3, 5, 7, 8, 10 and 12 end on the 30th, apart
                            // from February. For example, saved 30 April with today 1 May passes,
                            // but saved 29 April with today 1 May does not.
                            if (progress.rewardMonth != 1 && progress.rewardMonth != 3 && progress.rewardMonth != 5 && progress.rewardMonth != 7 && progress.rewardMonth != 8 && progress.rewardMonth != 10
                                    && progress.rewardMonth != 12) {
                                if (progress.rewardMonth == 2) {
                                    if (progress.rewardDay == 29) {
                                        if (progress.rewardDay != progress.day && progress.rewardMonth == progress.month - 1 && progress.day == 1) {
                                            dirty = true;
                                        }
                                    } else if (progress.rewardDay == progress.day - 1 && progress.rewardMonth == progress.month) {
                                        dirty = true;
                                    }
                                } else if (progress.rewardDay == 30) {
                                    if (progress.rewardDay != progress.day && progress.rewardMonth == progress.month - 1 && progress.day == 1) {
                                        dirty = true;
                                    }
                                } else if (progress.rewardDay == progress.day - 1 && progress.rewardMonth == progress.month) {
                                    dirty = true;
                                }
                            } else if (progress.rewardDay == 31) {
                                if (progress.rewardDay != progress.day && progress.rewardMonth == progress.month - 1 && progress.day == 1) {
                                    dirty = true;
                                }
                            } else if (progress.rewardDay == progress.day - 1 && progress.rewardMonth == progress.month) {
                                dirty = true;
                            }
                        } else if (progress.rewardMonth != 1 && progress.rewardMonth != 3 && progress.rewardMonth != 5 && progress.rewardMonth != 7 && progress.rewardMonth != 8 && progress.rewardMonth != 10
                                && progress.rewardMonth != 12) {
                            if (progress.rewardMonth == 2) {
                                if (progress.rewardDay == 28) {
                                    if (progress.rewardDay != progress.day && progress.rewardMonth == progress.month - 1 && progress.day == 1) {
                                        dirty = true;
                                    }
                                } else if (progress.rewardDay == progress.day - 1 && progress.rewardMonth == progress.month) {
                                    dirty = true;
                                }
                            } else if (progress.rewardDay == 30) {
                                if (progress.rewardDay != progress.day && progress.rewardMonth == progress.month - 1 && progress.day == 1) {
                                    dirty = true;
                                }
                            } else if (progress.rewardDay == progress.day - 1 && progress.rewardMonth == progress.month) {
                                dirty = true;
                            }
                        } else if (progress.rewardDay == 31) {
                            if (progress.rewardDay != progress.day && progress.rewardMonth == progress.month - 1 && progress.day == 1) {
                                dirty = true;
                            }
                        } else if (progress.rewardDay == progress.day - 1 && progress.rewardMonth == progress.month) {
                            dirty = true;
                        }
                    }
                } else if (progress.rewardYear == progress.year - 1 && progress.rewardMonth == 12 && progress.rewardDay == 31) {
                    dirty = true;
                }
                // Any other gap, or a streak that has had all five rewards, resets the streak to
                // zero and saves at once. Every branch then shows the reward popup (dirty), so
                // this runs once per showing.
                if (!dirty || progress.rewardDays >= 5) {
                    progress.rewardDays = 0;
                    dirty = true;
                    MenuManager current = _Project.instance.gameView.gameState;
                    MenuManager.soundPlayer.saveData(_Project.instance.gameView.gameState);
                }
            }
            // A negative delayCounter counts up to zero before the blocks start moving.
            if (delayCounter < 0) {
                delayCounter++;
            } else if (!dirty) {
                // Leading blocks move outward; the others follow once the leader has passed them.
                int rightEdge = 0;
                int leftEdge = 0;
                for (int i = 0; i < blocks.size(); i++) {
                    if (((Slot) blocks.get(i)).cellSelected) {
                        // Direction 1 moves left, toward smaller positions. Any other direction
                        // moves right.
                        if (((Slot) blocks.get(i)).cellCol > -120 && ((Slot) blocks.get(i)).cellCol < 600) {
                            if (((Slot) blocks.get(i)).cellRow == 1) {
                                ((Slot) blocks.get(i)).cellCol -= 25;
                                leftEdge = ((Slot) blocks.get(i)).cellCol;
                            } else {
                                ((Slot) blocks.get(i)).cellCol += 25;
                                rightEdge = ((Slot) blocks.get(i)).cellCol;
                            }
                        } else {
                            overflowed = true;
                        }
                    }
                }
                // Followers use the leader edge set earlier in this same tick. This is why the
                // leader loop must run first. A follower moves only once the leader is level with
                // it or past it.
                for (int i = 0; i < blocks.size(); i++) {
                    if (!((Slot) blocks.get(i)).cellSelected && ((Slot) blocks.get(i)).cellCol > -120 && ((Slot) blocks.get(i)).cellCol < 600) {
                        if (((Slot) blocks.get(i)).cellRow == 1) {
                            if (((Slot) blocks.get(i)).cellCol >= leftEdge) {
                                ((Slot) blocks.get(i)).cellCol -= 25;
                            }
                        } else if (((Slot) blocks.get(i)).cellCol <= rightEdge) {
                            ((Slot) blocks.get(i)).cellCol += 25;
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
                            nearestDistance = Math.abs(240 - ((Sprite2) lanes0.get(i)).x);
                            nearestId = ((Sprite2) lanes0.get(i)).index;
                        } else if (Math.abs(240 - ((Sprite2) lanes0.get(i)).x) < nearestDistance) {
                            nearestDistance = Math.abs(240 - ((Sprite2) lanes0.get(i)).x);
                            nearestId = ((Sprite2) lanes0.get(i)).index;
                        }
                    }
                    int offset = 0;
                    for (int j = 0; j < lanes0.size(); j++) {
                        if (((Sprite2) lanes0.get(j)).index == nearestId) {
                            levelIndex = ((Sprite2) lanes0.get(j)).index;
                            offset = 240 - ((Sprite2) lanes0.get(j)).x;
                            ((Sprite2) lanes0.get(j)).flipped = true;
                            for (int k = 0; k < lanes0.size(); k++) {
                                if (k != j && ((Sprite2) lanes0.get(k)).flipped) {
                                    ((Sprite2) lanes0.get(k)).flipped = false;
                                }
                            }
                        }
                    }
                    // Each tick covers offset / (6 - snapStep) of the gap that remains, with the
                    // divisor going 5, 4, 3, 2, 1. With an offset of 100 the item moves 20 each
                    // tick, and on step 5 it closes the whole remaining gap. Integer division can
                    // leave a few units of drift on earlier steps.
                    for (int j = 0; j < lanes0.size(); j++) {
                        ((Sprite2) lanes0.get(j)).x += offset / (6 - snapStep);
                    }
                }
                // Lanes 1 to 4 repeat the same snap for their own chapter. Only the lane matching
                // chapterIndex moves.
                if (chapterIndex == 1) {
                    for (int i = 0; i < lanes1.size(); i++) {
                        if (i == 0) {
                            nearestDistance = Math.abs(240 - ((Sprite2) lanes1.get(i)).x);
                            nearestId = ((Sprite2) lanes1.get(i)).index;
                        } else if (Math.abs(240 - ((Sprite2) lanes1.get(i)).x) < nearestDistance) {
                            nearestDistance = Math.abs(240 - ((Sprite2) lanes1.get(i)).x);
                            nearestId = ((Sprite2) lanes1.get(i)).index;
                        }
                    }
                    int offset = 0;
                    for (int j = 0; j < lanes1.size(); j++) {
                        if (((Sprite2) lanes1.get(j)).index == nearestId) {
                            levelIndex = ((Sprite2) lanes1.get(j)).index;
                            offset = 240 - ((Sprite2) lanes1.get(j)).x;
                            ((Sprite2) lanes1.get(j)).flipped = true;
                            for (int k = 0; k < lanes1.size(); k++) {
                                if (k != j && ((Sprite2) lanes1.get(k)).flipped) {
                                    ((Sprite2) lanes1.get(k)).flipped = false;
                                }
                            }
                        }
                    }
                    for (int j = 0; j < lanes1.size(); j++) {
                        ((Sprite2) lanes1.get(j)).x += offset / (6 - snapStep);
                    }
                }
                if (chapterIndex == 2) {
                    for (int i = 0; i < lanes2.size(); i++) {
                        if (i == 0) {
                            nearestDistance = Math.abs(240 - ((Sprite2) lanes2.get(i)).x);
                            nearestId = ((Sprite2) lanes2.get(i)).index;
                        } else if (Math.abs(240 - ((Sprite2) lanes2.get(i)).x) < nearestDistance) {
                            nearestDistance = Math.abs(240 - ((Sprite2) lanes2.get(i)).x);
                            nearestId = ((Sprite2) lanes2.get(i)).index;
                        }
                    }
                    int offset = 0;
                    for (int j = 0; j < lanes2.size(); j++) {
                        if (((Sprite2) lanes2.get(j)).index == nearestId) {
                            levelIndex = ((Sprite2) lanes2.get(j)).index;
                            offset = 240 - ((Sprite2) lanes2.get(j)).x;
                            ((Sprite2) lanes2.get(j)).flipped = true;
                            for (int k = 0; k < lanes2.size(); k++) {
                                if (k != j && ((Sprite2) lanes2.get(k)).flipped) {
                                    ((Sprite2) lanes2.get(k)).flipped = false;
                                }
                            }
                        }
                    }
                    for (int j = 0; j < lanes2.size(); j++) {
                        ((Sprite2) lanes2.get(j)).x += offset / (6 - snapStep);
                    }
                }
                if (chapterIndex == 3) {
                    for (int i = 0; i < lanes3.size(); i++) {
                        if (i == 0) {
                            nearestDistance = Math.abs(240 - ((Sprite2) lanes3.get(i)).x);
                            nearestId = ((Sprite2) lanes3.get(i)).index;
                        } else if (Math.abs(240 - ((Sprite2) lanes3.get(i)).x) < nearestDistance) {
                            nearestDistance = Math.abs(240 - ((Sprite2) lanes3.get(i)).x);
                            nearestId = ((Sprite2) lanes3.get(i)).index;
                        }
                    }
                    int offset = 0;
                    for (int j = 0; j < lanes3.size(); j++) {
                        if (((Sprite2) lanes3.get(j)).index == nearestId) {
                            levelIndex = ((Sprite2) lanes3.get(j)).index;
                            offset = 240 - ((Sprite2) lanes3.get(j)).x;
                            ((Sprite2) lanes3.get(j)).flipped = true;
                            for (int k = 0; k < lanes3.size(); k++) {
                                if (k != j && ((Sprite2) lanes3.get(k)).flipped) {
                                    ((Sprite2) lanes3.get(k)).flipped = false;
                                }
                            }
                        }
                    }
                    for (int j = 0; j < lanes3.size(); j++) {
                        ((Sprite2) lanes3.get(j)).x += offset / (6 - snapStep);
                    }
                }
                if (chapterIndex == 4) {
                    for (int i = 0; i < lanes4.size(); i++) {
                        if (i == 0) {
                            nearestDistance = Math.abs(240 - ((Sprite2) lanes4.get(i)).x);
                            nearestId = ((Sprite2) lanes4.get(i)).index;
                        } else if (Math.abs(240 - ((Sprite2) lanes4.get(i)).x) < nearestDistance) {
                            nearestDistance = Math.abs(240 - ((Sprite2) lanes4.get(i)).x);
                            nearestId = ((Sprite2) lanes4.get(i)).index;
                        }
                    }
                    int offset = 0;
                    for (int j = 0; j < lanes4.size(); j++) {
                        if (((Sprite2) lanes4.get(j)).index == nearestId) {
                            levelIndex = ((Sprite2) lanes4.get(j)).index;
                            offset = 240 - ((Sprite2) lanes4.get(j)).x;
                            ((Sprite2) lanes4.get(j)).flipped = true;
                            for (int k = 0; k < lanes4.size(); k++) {
                                if (k != j && ((Sprite2) lanes4.get(k)).flipped) {
                                    ((Sprite2) lanes4.get(k)).flipped = false;
                                }
                            }
                        }
                    }
                    for (; index < lanes4.size(); index++) {
                        ((Sprite2) lanes4.get(index)).x += offset / (6 - snapStep);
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
        if (progress.tickCounter < 50) {
            progress.tickCounter++;
        } else {
            handleKey((byte) 3);
            progress.tickCounter = 0;
        }
    }

    private void advanceAfterShortDelay() {
        // After 20 ticks the key stored in variant is sent. The counter is shared with
        // advanceAfterLongDelay.
        if (progress.tickCounter < 20) {
            progress.tickCounter++;
        } else {
            handleKey(variant);
            progress.tickCounter = 0;
        }
    }

/**
 * Holds the board-tap state for placing, selecting, selling and upgrading towers. Tile pixel
 * positions are always grid column and row times 40, read from Unit.speed and Unit.hp.
 */
public Bitmap iconsB[];
public Bitmap cursor;
public int flashTimer2;
public ArrayList units = new ArrayList();


/**
 * Handles one tap at touchDownX/touchDownY. It works in three modes chosen by the flags: with
 * canAttack clear it selects a tile; with canMove set it picks an option icon; with cellsAlt set
 * it picks sell or upgrade. All hit tests use strict inequalities, so a tap exactly on a 40 px
 * cell edge misses.
 */
private void handlePress() {

if (!canAttack) {
	for (int i = 0;i<tiles.size();i++) {
		// This is a 40x40 hit box at the tile's grid cell. For example, speed 3 and hp 2 cover x
		// 121..159 and y 81..119.
		if (this.touchDownX>((Unit)tiles.get(i)).speed*40 && this.touchDownX<((Unit)tiles.get(i)).speed*40+40 && this.touchDownY>((Unit)tiles.get(i)).hp*40 && this.touchDownY<((Unit)tiles.get(i)).hp*40+40) {
			// Tiles in state 1 or 3 cannot be selected. State 1 instead gives the flash and sound
			// feedback in the else branch.
			if (((Unit)tiles.get(i)).state!=1 && ((Unit)tiles.get(i)).state!=3 ) {
				canAttack = true;			
				
				// From here on, selectedTile holds the selected tile's typeId. The icon layout and
				// the sell/upgrade hit boxes below both key off it.
				selectedTile = ((Unit)tiles.get(i)).typeId;
				
				// If no tile matches, x and y stay 0. If several tiles share the typeId, the last
				// one in the list wins.
				int x=0 ;int y=0;
				for (int p=0; p<tiles.size();p++) {
					if (((Unit)tiles.get(p)).typeId == selectedTile) {
						
						x=((Unit)tiles.get(p)).speed*40; y=((Unit)tiles.get(p)).hp*40 ;
					}
				}
				
				// lay the option icons out around the selected tile, below it in the upper half and above it in the lower half
				switch (this.units.size()) {
				
				
				// A single icon sits straight below the tile (+50) for ids up to 47, and straight
				// above it (-50) otherwise.
				case 1: 
					if (selectedTile <=47) {
						for (int j=0; j<units.size(); j++) {
							
							((IntRect)units.get(j)).originX= x;
							((IntRect)units.get(j)).originY= y+50;
						}
					} else {
						for (int j=0; j<units.size(); j++) {
							
							((IntRect)units.get(j)).originX= x;
							((IntRect)units.get(j)).originY= y-50;
						}
					}
					
					break;
				case 2:
					if (selectedTile <=47) {
						// Ids 11, 23, 35, 47 and 59, 71, 83, 95 take a right-edge layout. The two
						// icons end at x, so they never pass the 480 px width: x=440 gives 390 and
						// 440.
						if (selectedTile==11  || selectedTile==23 || selectedTile==35 || selectedTile==47)  {
							for (int j=0; j<units.size(); j++) {
								((IntRect)units.get(j)).originX=x-((units.size()-1-j)*50);
								
								((IntRect)units.get(j)).originY= y+50;
							}
						} else {
							// Ids 0, 12, 24, 36 and 48, 60, 72, 84 take a left-edge layout. The
							// icons start at x and grow rightward, so none goes below 0.
							if (selectedTile==0 || selectedTile==12 || selectedTile==24 || selectedTile==36){
								for (int j=0; j<units.size(); j++) {
									((IntRect)units.get(j)).originX=x+(j*50);
									((IntRect)units.get(j)).originY= y+50;
								}
							} else {
								// Otherwise the two icons are centred on the tile, starting 25 px
								// left of it.
								for (int j=0; j<units.size(); j++) {
									((IntRect)units.get(j)).originX=x-25+(j*50);
									((IntRect)units.get(j)).originY= y+50;
								}
							}
						}
					} else {
						if (selectedTile==59  || selectedTile==71 || selectedTile==83 || selectedTile==95)  {
							for (int j=0; j<units.size(); j++) {
								((IntRect)units.get(j)).originX=x-((units.size()-1-j)*50);
								
								((IntRect)units.get(j)).originY= y -50;
							}
						} else {
							if (selectedTile==48 || selectedTile==60 || selectedTile==72 || selectedTile==84 ){
								for (int j=0; j<units.size(); j++) {
									((IntRect)units.get(j)).originX=x+(j*50);
									((IntRect)units.get(j)).originY= y-50;
								}
							} else {
								for (int j=0; j<units.size(); j++) {
									((IntRect)units.get(j)).originX=x-25+(j*50);
									((IntRect)units.get(j)).originY= y-50;
								}
							}
						}
					}
					
					break;
					
				case 3:
					if (selectedTile <=47) {
					for (int j=0; j<units.size(); j++) {
						// Three icons start 50 px left of the tile, clamped to the screen's 0..480
						// width. For example, x=0 gives 0, 50, 100.
						if (x-50<0) {
							((IntRect)units.get(j)).originX= 0+(j*50);
							((IntRect)units.get(j)).originY= y+50;
						} else {
							// When the row would run past 480 it shifts left by the overflow. For
							// example, x=400: 400-50+140=490, so diff is 10 and diff2 is 340. The
							// icons then land at 340, 390 and 440, and the last one ends exactly
							// at 480.
							if (x-50+100+40>480) {
								int diff = x-50+100+40-480;
								int diff2 = x-50-diff ;
								((IntRect)units.get(j)).originX= diff2 + (j*50);
								((IntRect)units.get(j)).originY= y+50;
							} else {
								((IntRect)units.get(j)).originX= (x-50)+(j*50);
								((IntRect)units.get(j)).originY= y+50;
							}
						}
					}
					
					} else {
						for (int j=0; j<units.size(); j++) {
							if (x-50<0) {
								((IntRect)units.get(j)).originX= 0+(j*50);
								((IntRect)units.get(j)).originY= y-50;
							} else {
								if (x-50+100+40>480) {
									int diff = x-50+100+40-480;
									int diff2 = x-50-diff ;
									((IntRect)units.get(j)).originX= diff2 + (j*50);
									((IntRect)units.get(j)).originY= y-50;
								} else {
									((IntRect)units.get(j)).originX= (x-50)+(j*50);
									((IntRect)units.get(j)).originY= y-50;
								}
							}
						}
						
					}
					break;
					
				// From 4 to 6 icons, the first three form one row and the rest form a second row.
				// For ids up to 47 the second row goes further below the tile. For larger ids the
				// first row sits at y-100 and the second at y-50, so both stay above the tile.
				case 4:
				case 5:
				case 6:
					if (selectedTile <=47) {
					for (int j=0; j<units.size(); j++) {
						if (j<3) {
							if (x-50<0) {
								((IntRect)units.get(j)).originX= 0+(j*50);
								((IntRect)units.get(j)).originY= y+50;
							} else {
								if (x-50+100+40>480) {
									int diff = x-50+100+40-480;
									int diff2 = x-50-diff ;
									((IntRect)units.get(j)).originX= diff2 + (j*50);
									((IntRect)units.get(j)).originY= y+50;
								} else {
									((IntRect)units.get(j)).originX= (x-50)+(j*50);
									((IntRect)units.get(j)).originY= y+50;
								}
							}
						} else {
							if (x-50<0) {
								((IntRect)units.get(j)).originX= 0+((j-3)*50);
								((IntRect)units.get(j)).originY= y+100;
							} else {
								if (x-50+100+40>480) {
									int diff = x-50+100+40-480;
									int diff2 = x-50-diff ;
									((IntRect)units.get(j)).originX= diff2 + ((j-3)*50);
									((IntRect)units.get(j)).originY= y+100;
								} else {
									((IntRect)units.get(j)).originX= (x-50)+((j-3)*50);
									((IntRect)units.get(j)).originY= y+100;
								}
							}
						}
					}
					} else {
						for (int j=0; j<units.size(); j++) {
							if (j<3) {
								if (x-50<0) {
									((IntRect)units.get(j)).originX= 0+(j*50);
									((IntRect)units.get(j)).originY= y-100;
								} else {
									if (x-50+100+40>480) {
										int diff = x-50+100+40-480;
										int diff2 = x-50-diff ;
										((IntRect)units.get(j)).originX= diff2 + (j*50);
										((IntRect)units.get(j)).originY= y-100;
									} else {
										((IntRect)units.get(j)).originX= (x-50)+(j*50);
										((IntRect)units.get(j)).originY= y-100;
									}
								}
							} else {
								if (x-50<0) {
									((IntRect)units.get(j)).originX= 0+((j-3)*50);
									((IntRect)units.get(j)).originY= y-50;
								} else {
									if (x-50+100+40>480) {
										int diff = x-50+100+40-480;
										int diff2 = x-50-diff ;
										((IntRect)units.get(j)).originX= diff2 + ((j-3)*50);
										((IntRect)units.get(j)).originY= y-50;
									} else {
										((IntRect)units.get(j)).originX= (x-50)+((j-3)*50);
										((IntRect)units.get(j)).originY= y-50;
									}
								}
							}
						}
					}
					break;
					
				// Rows of four are checked against a wider span (+50) so the extra column still
				// fits inside 480.
				case 7:
				case 8:
					if (selectedTile <=47) {
					for (int j=0; j<units.size(); j++) {
						if (j<4) {
							if (x-50-30<0) {
								((IntRect)units.get(j)).originX= 0+(j*50);
								((IntRect)units.get(j)).originY= y+50;
							} else {
								if (x-50+100+40+50>480) {
									int diff = x-50+100+40+50-480;
									int diff2 = x-50-diff ;
									((IntRect)units.get(j)).originX= diff2 + (j*50);
									((IntRect)units.get(j)).originY= y+50;
								} else {
									
									((IntRect)units.get(j)).originX= (x-25-50)+(j*50);
									((IntRect)units.get(j)).originY= y+50;
								}
							}
						} else {
							if (x-50-30<0) {
								((IntRect)units.get(j)).originX= 0+((j-4)*50);
								((IntRect)units.get(j)).originY= y+100;
							} else {
								if (x-50+100+40+50>480) {
									int diff = x-50+100+40+50-480;
									int diff2 = x-50-diff ;
									((IntRect)units.get(j)).originX= diff2 + ((j-4)*50);
									((IntRect)units.get(j)).originY= y+100;
								} else {
									((IntRect)units.get(j)).originX= (x-25-50)+((j-4)*50);
									((IntRect)units.get(j)).originY= y+100;
								}
								
							}
						}
						
					}
					} else {
						for (int j=0; j<units.size(); j++) {
							if (j<4) {
								if (x-50-30<0) {
									((IntRect)units.get(j)).originX= 0+(j*50);
									((IntRect)units.get(j)).originY= y-100;
								} else {
									if (x-50+150+40>480) {
										int diff = x-50+150+40-480;
										int diff2 = x-50-diff ;
										((IntRect)units.get(j)).originX= diff2 + (j*50);
										((IntRect)units.get(j)).originY= y-100;
									} else {
										
										((IntRect)units.get(j)).originX= (x-25-50)+(j*50);
										((IntRect)units.get(j)).originY= y-100;
									}
								}
							} else {
								if (x-50-30<0) {
									((IntRect)units.get(j)).originX= 0+((j-4)*50);
									((IntRect)units.get(j)).originY= y-50;
								} else {
									if (x-50+150+40>480) {
										int diff = x-50+150+40-480;
										int diff2 = x-50-diff ;
										((IntRect)units.get(j)).originX= diff2 + ((j-4)*50);
										((IntRect)units.get(j)).originY= y-50;
									} else {
										((IntRect)units.get(j)).originX= (x-25-50)+((j-4)*50);
										((IntRect)units.get(j)).originY= y-50;
									}
									
								}
							}
							
						}
					}
					break;
					
				// Rows of five start 100 px left of the tile. The 200+40 span is the width of the
				// whole row.
				case 9:
				case 10:
					if (selectedTile <=47) {
					for (int j=0; j<units.size(); j++) {
						if (j<5) {
							if (x-100<0) {
								((IntRect)units.get(j)).originX= 0+(j*50);
								((IntRect)units.get(j)).originY= y+50;
							} else {
								if (x-100+200+40>480) {
									int diff = x-100+200+40-480;
									int diff2 = x-100-diff ;
									((IntRect)units.get(j)).originX= diff2 + (j*50);
									((IntRect)units.get(j)).originY= y+50;
								} else {
									((IntRect)units.get(j)).originX= (x-100)+(j*50);
									((IntRect)units.get(j)).originY= y+50;
								}
							}
						} else {
							if (x-100<0) {
								((IntRect)units.get(j)).originX= 0+((j-5)*50);
								((IntRect)units.get(j)).originY= y+100;
							} else {
								if (x-100+200+40>480) {
									int diff = x-100+200+40-480;
									int diff2 = x-100-diff ;
									((IntRect)units.get(j)).originX= diff2 + ((j-5)*50);
									((IntRect)units.get(j)).originY= y+100;
								} else {
									((IntRect)units.get(j)).originX= (x-100)+((j-5)*50);
									((IntRect)units.get(j)).originY= y+100;
								}
							}
						}
						
					}
					} else {
						for (int j=0; j<units.size(); j++) {
							if (j<5) {
								if (x-100<0) {
									((IntRect)units.get(j)).originX= 0+(j*50);
									((IntRect)units.get(j)).originY= y-100;
								} else {
									if (x-100+200+40>480) {
										int diff = x-100+200+40-480;
										int diff2 = x-100-diff ;
										((IntRect)units.get(j)).originX= diff2 + (j*50);
										((IntRect)units.get(j)).originY= y-100;
									} else {
										((IntRect)units.get(j)).originX= (x-100)+(j*50);
										((IntRect)units.get(j)).originY= y-100;
									}
								}
							} else {
								if (x-100<0) {
									((IntRect)units.get(j)).originX= 0+((j-5)*50);
									((IntRect)units.get(j)).originY= y-50;
								} else {
									if (x-100+200+40>480) {
										int diff = x-100+200+40-480;
										int diff2 = x-100-diff ;
										((IntRect)units.get(j)).originX= diff2 + ((j-5)*50);
										((IntRect)units.get(j)).originY= y-50;
									} else {
										((IntRect)units.get(j)).originY= y-50;
										((IntRect)units.get(j)).originX= (x-100)+((j-5)*50);
										((IntRect)units.get(j)).originY= y-50;
									}
								}
							}
							
						}
					}
					break;
					
				// Rows of six use a 250+40 span and shift a further 25 px left when unclamped.
				case 11:
				case 12:
					if (selectedTile <=47) {
					for (int j=0; j<units.size(); j++) {
						if (j<6) {
							if (x-100<0) {
								((IntRect)units.get(j)).originX= 0+(j*50);
								((IntRect)units.get(j)).originY= y+50;	
							} else {
								if (x-100+250+40>480) {
									int diff = x-100+250+40-480;
									int diff2 = x-100-diff ;
									((IntRect)units.get(j)).originX= diff2 + (j*50);
									((IntRect)units.get(j)).originY= y+50;
								} else {
									((IntRect)units.get(j)).originX= (x-25-100)+(j*50);
									((IntRect)units.get(j)).originY= y+50;
								}
							}
						} else {
							if (x-100<0) {
								((IntRect)units.get(j)).originX= 0+((j-6)*50);
								((IntRect)units.get(j)).originY= y+100;
							} else {
								if (x-100+250+40>480) {
									int diff = x-100+250+40-480;
									int diff2 = x-100-diff ;
									((IntRect)units.get(j)).originX= diff2 + ((j-6)*50);
									((IntRect)units.get(j)).originY= y+100;
								} else {
									((IntRect)units.get(j)).originX= (x-25-100)+((j-6)*50);
									((IntRect)units.get(j)).originY= y+100;
								}
							}
						}
						
					}
					} else {
						for (int j=0; j<units.size(); j++) {
							if (j<6) {
								if (x-100-30<0) {
									((IntRect)units.get(j)).originX= 0+(j*50);
									((IntRect)units.get(j)).originY= y-100;	
								} else {
									if (x-100+250+40>480) {
										int diff = x-100+250+40-480;
										int diff2 = x-100-diff ;
										((IntRect)units.get(j)).originX= diff2 + (j*50);
										((IntRect)units.get(j)).originY= y-100;
									} else {
										((IntRect)units.get(j)).originX= (x-25-100)+(j*50);
										((IntRect)units.get(j)).originY= y-100;
									}
								}
							} else {
								if (x-100-30<0) {
									((IntRect)units.get(j)).originX= 0+((j-6)*50);
									((IntRect)units.get(j)).originY= y-50;
								} else {
									if (x-100+250+40>480) {
										int diff = x-100+250+40-480;
										int diff2 = x-100-diff ;
										((IntRect)units.get(j)).originX= diff2 + ((j-6)*50);
										((IntRect)units.get(j)).originY= y-50;
									} else {
										((IntRect)units.get(j)).originX= (x-25-100)+((j-6)*50);
										((IntRect)units.get(j)).originY= y-50;
									}
								}
							}
							
						}
					}
					break;
					
				}
				
				// Remembers the selected tile's pixel corner. The return stops the scan, so only
				// the first matching selectable tile is used per tap.
				tileX = ((Unit)tiles.get(i)).speed*40; tileY = ((Unit)tiles.get(i)).hp*40;
				if (!muted) {MenuManager.soundPlayer.playSound(10);}
				return;
			} else {
				if (((Unit)tiles.get(i)).state == 1) {
					if (!muted) {MenuManager.soundPlayer.playSound(13);}
					// The flash is centred on the blocked tile (+20 on each axis). The scan goes
					// on to later tiles.
					flashTimer2 = 1; flashX = ((Unit)tiles.get(i)).speed*40+20; flashY = ((Unit)tiles.get(i)).hp*40+20;
				}
			}
		} 
	}
	} else {
		// A miss on any icon clears both flags and plays sound 11. The loop does not stop on a
		// hit, so every icon is tested even after canMove is cleared.
		if (canMove) {
			for (int i=0; i<units.size(); i++) {
		
				if (this.touchDownX>((IntRect)units.get(i)).originX && this.touchDownX<((IntRect)units.get(i)).originX+40 && this.touchDownY>((IntRect)units.get(i)).originY && this.touchDownY<((IntRect)units.get(i)).originY+40 ) {
				
					// The icon's action is handed to placeTower. Both flags are cleared so the
					// next tap starts a fresh selection.
					placeTower(((IntRect)units.get(i)).extentX); canMove = false; canAttack = false;
				} else {canMove = false; canAttack = false; if (!muted) {MenuManager.soundPlayer.playSound(11);}}
			
			}
		
		} else {
		
		
		if (cellsAlt) {
			// the sell and upgrade buttons sit on different sides of the tile at the board edges
			for (int i=0; i<tiles.size();i++)  {
				if (((Unit)tiles.get(i)).typeId == selectedTile) {
					
					
					// At ids 0, 12, 24, 36, sell is the cell below the tile and upgrade is the
					// cell to its right.
					if (selectedTile == 0 || selectedTile == 12 || selectedTile == 24 || selectedTile == 36) {
						if (touchDownX>((Unit)tiles.get(i)).speed*40 && touchDownX<((Unit)tiles.get(i)).speed*40+40 && touchDownY > ((Unit)tiles.get(i)).hp*40+40 && touchDownY < ((Unit)tiles.get(i)).hp*40+40+40 ) {
							sellTower();
							if (!muted) {MenuManager.soundPlayer.playSound(11);}
							
							// After a sell or upgrade, every selection and effect flag is reset
							// and effectStep goes back to 0, ready for a new selection.
							canMove = false; canAttack = false; effectDone = false; cancelled = false; effectStep = 0;
							cellsAlt = false;
						} else if (touchDownX>((Unit)tiles.get(i)).speed*40+40 && touchDownX<((Unit)tiles.get(i)).speed*40+40+40 && touchDownY > ((Unit)tiles.get(i)).hp*40 && touchDownY < ((Unit)tiles.get(i)).hp*40+40 ) {
							upgradeTower();
							if (!muted) {MenuManager.soundPlayer.playSound(10);}
							canMove = false; canAttack = false; effectDone = false; cancelled = false; effectStep = 0;
							cellsAlt = false;
						} else {
							// A tap outside both buttons only marks the action as cancelled. It
							// leaves canAttack and canMove as they were.
							cancelled = true; cellsAlt = false;
						}
					} else if (selectedTile == 48 ||  selectedTile == 60 || selectedTile == 72 || selectedTile == 84) {
						if (touchDownX>((Unit)tiles.get(i)).speed*40 && touchDownX<((Unit)tiles.get(i)).speed*40+40 && touchDownY > ((Unit)tiles.get(i)).hp*40-40 && touchDownY < ((Unit)tiles.get(i)).hp*40 ) {
							sellTower();
							if (!muted) {MenuManager.soundPlayer.playSound(11);}
							canMove = false; canAttack = false; effectDone = false; cancelled = false; effectStep = 0;
							cellsAlt = false;
						} else if (touchDownX>((Unit)tiles.get(i)).speed*40+40 && touchDownX<((Unit)tiles.get(i)).speed*40+40+40 && touchDownY > ((Unit)tiles.get(i)).hp*40 && touchDownY < ((Unit)tiles.get(i)).hp*40+40 ) {
							upgradeTower();
							if (!muted) {MenuManager.soundPlayer.playSound(10);}
							canMove = false; canAttack = false; effectDone = false; cancelled = false; effectStep = 0;
							cellsAlt = false;
						} else {
							cancelled = true; cellsAlt = false;
						}
					} else if (selectedTile == 11 || selectedTile == 23 || selectedTile == 35 || selectedTile == 47) {
						if (touchDownX>((Unit)tiles.get(i)).speed*40 && touchDownX<((Unit)tiles.get(i)).speed*40+40 && touchDownY > ((Unit)tiles.get(i)).hp*40+40 && touchDownY < ((Unit)tiles.get(i)).hp*40+40+40 ) {
							sellTower();
							if (!muted) {MenuManager.soundPlayer.playSound(11);}
							
							canMove = false; canAttack = false; effectDone = false; cancelled = false; effectStep = 0;
							cellsAlt = false;
						} else if (touchDownX>((Unit)tiles.get(i)).speed*40-40 && touchDownX<((Unit)tiles.get(i)).speed*40 && touchDownY > ((Unit)tiles.get(i)).hp*40 && touchDownY < ((Unit)tiles.get(i)).hp*40+40 ) {
							upgradeTower();
							if (!muted) {MenuManager.soundPlayer.playSound(10);}
							canMove = false; canAttack = false; effectDone = false; cancelled = false; effectStep = 0;
							cellsAlt = false;
						} else {
							cancelled = true; cellsAlt = false;
						}
					} else if (selectedTile == 59 || selectedTile == 71 || selectedTile == 83 || selectedTile ==95) {
						if (touchDownX>((Unit)tiles.get(i)).speed*40 && touchDownX<((Unit)tiles.get(i)).speed*40+40 && touchDownY > ((Unit)tiles.get(i)).hp*40-40 && touchDownY < ((Unit)tiles.get(i)).hp*40 ) {
							sellTower();
							if (!muted) {MenuManager.soundPlayer.playSound(11);}
							canMove = false; canAttack = false; effectDone = false; cancelled = false; effectStep = 0;
							cellsAlt = false;
						} else if (touchDownX>((Unit)tiles.get(i)).speed*40-40 && touchDownX<((Unit)tiles.get(i)).speed*40 && touchDownY > ((Unit)tiles.get(i)).hp*40 && touchDownY < ((Unit)tiles.get(i)).hp*40+40 ) {
							upgradeTower();
							if (!muted) {MenuManager.soundPlayer.playSound(10);}
							canMove = false; canAttack = false; effectDone = false; cancelled = false; effectStep = 0;
							cellsAlt = false;
						} else {
							cancelled = true; cellsAlt = false;
						}
					} else {
						if (touchDownX>((Unit)tiles.get(i)).speed*40-40 && touchDownX<((Unit)tiles.get(i)).speed*40 && touchDownY > ((Unit)tiles.get(i)).hp*40 && touchDownY < ((Unit)tiles.get(i)).hp*40+40 ) {
							sellTower();
							if (!muted) {MenuManager.soundPlayer.playSound(11);}
							canMove = false; canAttack = false; effectDone = false; cancelled = false; effectStep = 0;
							cellsAlt = false;
						} else if (touchDownX>((Unit)tiles.get(i)).speed*40+40 && touchDownX<((Unit)tiles.get(i)).speed*40+40+40 && touchDownY > ((Unit)tiles.get(i)).hp*40 && touchDownY < ((Unit)tiles.get(i)).hp*40+40 ) {
							upgradeTower();
							if (!muted) {MenuManager.soundPlayer.playSound(10);}
							canMove = false; canAttack = false; effectDone = false; cancelled = false; effectStep = 0;
							cellsAlt = false;
						} else {
							cancelled = true; cellsAlt = false;
						}
					}

					
				}
			}
			
		}	
		}
	}

}

// Covers upgrading and selling towers, checking the round end, moving enemies along their path,
// and toggling enemy selection.
    public boolean rewinding;
    public static int lastKillX, lastKillY;
    public int enemiesLeft;
    public boolean alertShown;
    private boolean inputLock;
    private boolean bossSpawned;
    private boolean blocked;
    private boolean animating2;
    public boolean musicPending;

    public boolean levelWon;

    public int matchingCount = 0;
    public ArrayList popups = new ArrayList<>();
    public ArrayList effects = new ArrayList<>();
    public Bitmap imgTile;
    public boolean roundOver;
    public boolean tutorialPathReached;

    private void upgradeTower() {
        int chapter = 0;
        for (int idx = 0; idx < towers.size(); idx++) {
            // A tower is matched by comparing its tile id with selectedTile, so selectedTile holds
            // the selected tile id here. The hidden-tower branch in moveEnemies sets it in the
            // same way before each placeTower call.
            if (((Tower) towers.get(idx)).tileId == selectedTile) {
                // Levels run 0..2. Below 2, the next cost is read at column level + 1, so each
                // upgradeCosts row needs at least three entries.
                if (((Tower) towers.get(idx)).level != 2) {
                    // When gold is short, the tower is skipped without being charged, and the scan
                    // goes on to any later tower on the same tile.
                    if (gold < LevelData.prices[((Tower) towers.get(idx)).kind][((Tower) towers.get(idx)).level + 1]) {
                        continue;
                    }
                    // The gold is deducted before the level rises, so the cost is read at the old
                    // level + 1. The attack and frame ticks restart from 0.
                    gold -= LevelData.prices[((Tower) towers.get(idx)).kind][((Tower) towers.get(idx)).level + 1];
                    ((Tower) towers.get(idx)).frame = chapter;
                    ((Tower) towers.get(idx)).timer = chapter;
                    ((Tower) towers.get(idx)).level++;
                    ((Tower) towers.get(idx)).upgradeEffect.setVisible(true);
                    ((Tower) towers.get(idx)).upgradeEffect.setPosition(((Tower) towers.get(idx)).x, ((Tower) towers.get(idx)).y + 5);
                    ((Tower) towers.get(idx)).upgradeEffect.setAnimation(0);
                    boolean flag = muted;
                    if (flag == false) {
                        MenuManager.soundPlayer.playSound(15);
                    }
                    // At most one tower is upgraded per call.
                    return;
                }
                // Only level-2 towers go on to the evolve path. Any other level was already
                // handled above.
                if (((Tower) towers.get(idx)).level != 2) {
                    continue;
                }
                // Evolving needs an unevolved max-level tower, musicOn set and the game not
                // paused. Otherwise nothing happens for this tower.
                if (!((Tower) towers.get(idx)).built && progress.musicOn != false && paused == false) {
                    if (progress.helpShown) {
                        // keyRepeat is the number of evolutions left. At zero, purchase 4 is
                        // started instead and the scan continues.
                        if (progress.keyRepeat <= 0) {
                            if (progress.musicOn && paused == false) {
                                rewinding = true;
                                _Project.purchaseIndex = 4;
                                _Project.instance.purchaseItem();
                            }
                            continue;
                        }
                        if (!progress.aboutShown) {
                            // This looks for another tower of the same type that has already
                            // evolved, and stops at the first one. The search is skipped when
                            // aboutShown is set.
                            for (int sub = 0; sub < towers.size(); sub++) {
                                if (((Tower) towers.get(sub)).kind == ((Tower) towers.get(idx)).kind && ((Tower) towers.get(sub)).built) {
                                    matchingCount++;
                                    break;
                                }
                            }
                        }
                        // A nonzero matchingCount leads to purchase 3 instead of an evolution. The
                        // counter is only increased in this method.
                        if (matchingCount != 0) {
                            rewinding = true;
                            _Project.purchaseIndex = 3;
                            _Project.instance.purchaseItem();
                        } else {
                            // This uses one evolution charge. The flags below stop acting, moving
                            // and attacking while the evolve effect plays, and the move range is
                            // emptied.
                            progress.keyRepeat--;
                            DebugLog.logMessage("tools_llmb");
                            ((Tower) towers.get(idx)).destroying = true;
                            blocked = true;
                            ((Tower) towers.get(idx)).evolveAnim.setAnimation(0);
                            ((Tower) towers.get(idx)).evolveAnim.setVisible(true);
                            ((Tower) towers.get(idx)).flowerEffect.setAnimation(0);
                            canAct = false;
                            canMove = false;
                            canAttack = false;
                            moveRange.removeAll(moveRange);
                            return;
                        }

                    } else {
                        // If help has not been shown, purchase 2 is started instead of an
                        // evolution.
                        rewinding = true;
                        _Project.purchaseIndex = 2;
                        _Project.instance.purchaseItem();
                    }
                }
            }
        }
    }

    private void sellTower() {
        int chapter = 0;
        int idx = 0;
        // This finds the first tower on the selected tile. If none is found, idx equals size and
        // nothing is sold.
        while (idx < towers.size() && ((Tower) towers.get(idx)).tileId != selectedTile) {
            idx++;
        }
        if (idx < towers.size()) {
            // The refund is half of every cost paid, including the base price at index 0. Each
            // term is truncated separately. Example: costs 100, 150, 200 at level 1 refund 50 + 75
            // = 125.
            for (int sub = 0; sub <= ((Tower) towers.get(idx)).level; sub++) {
                gold += LevelData.prices[((Tower) towers.get(idx)).kind][sub] / 2;
            }
            // The tile under the tower is set back to state 0, so it can take a tower again.
            while (chapter < tiles.size() && ((Unit) tiles.get(chapter)).typeId != ((Tower) towers.get(idx)).tileId) {
                chapter++;
            }
            if (chapter < tiles.size()) {
                ((Unit) tiles.get(chapter)).state = 0;
            }
            unitSprite.setPosition(((Tower) towers.get(idx)).x, ((Tower) towers.get(idx)).y);
            unitSprite.setVisible(true);
            unitSprite.setAnimation(0);
            for (int sub = 0; sub < enemies.size(); sub++) {
                // At most one kind-3 card is removed: the one owned by this tower's unitId on the
                // same tile.
                if (((UnitCard) enemies.get(sub)).kind == 3 && ((UnitCard) enemies.get(sub)).critChance == ((Tower) towers.get(idx)).serial && ((UnitCard) enemies.get(sub)).cost == ((Tower) towers.get(idx)).tileId) {
                    enemies.remove(sub);
                    break;
                }
            }

            // The tower is removed last, because idx is read by every step above.
            towers.remove(idx);
        }
    }

    private void checkRoundEnd() {
        int chapter = 0;
        // The loop body always returns, so this runs at most once and acts as an if on the cleared
        // flag.
        while (!progress.flagsCleared[levelIndex]) {
            while (chapter < enemies.size()) {
                // Only entries of type 50 or more are counted. The round is over when none remain.
                // enemiesLeft is only a scratch counter and is left at 0 on both paths.
                if (((UnitCard) enemies.get(chapter)).kindB >= 50) {
                    enemiesLeft++;
                }
                chapter++;
            }
            if (enemiesLeft == 0) {
                showBanner = roundOver = true;
                enemiesLeft = 0;
            } else {
                enemiesLeft = 0;
            }
            return;
        }
    }

    private void moveEnemies() {
        // With no enemies there is nothing to move.
        if (enemies.size() == 0) {
            return;
        }

        int speed = 0;
        for(int unit = 0; unit < enemies.size(); ++unit) {
            // Only kind-0 entries move, take status effects and can die here. Other kinds are
            // skipped.
            if (((UnitCard)enemies.get(unit)).kind == 0) {
                UnitCard card;

                if (((UnitCard)enemies.get(unit)).dead) {
                    card = (UnitCard)enemies.get(unit);
                    card.zOrder += 1;
                    // Poison deals 1 hp on every third tick, at ticks 3, 6 ... 30, which is 10
                    // damage. It ends once the tick passes 30.
                    if (((UnitCard)enemies.get(unit)).zOrder % 3 == 0) {
                        card = (UnitCard)enemies.get(unit);
                        card.heal -= 1;
                        ((UnitCard)enemies.get(unit)).locked = true;
                        ((UnitCard)enemies.get(unit)).maxLevel = 0;
                    }

                    if (((UnitCard)enemies.get(unit)).zOrder > 30) {
                        ((UnitCard)enemies.get(unit)).zOrder = 0;
                        ((UnitCard)enemies.get(unit)).dead = false;
                    }
                }

                if (((UnitCard)enemies.get(unit)).locked) {
                    card = (UnitCard)enemies.get(unit);
                    card.maxLevel += 1;
                    // The hit flash stays on for 21 ticks after it is set or restarted.
                    if (((UnitCard)enemies.get(unit)).maxLevel > 20) {
                        ((UnitCard)enemies.get(unit)).maxLevel = 0;
                        ((UnitCard)enemies.get(unit)).locked = false;
                    }
                }

                // Slow and chill do not stack: both set half speed, truncated, so speed 3 becomes
                // 1. Stun is checked last and overrides both with 0.
                if (((UnitCard)enemies.get(unit)).flipX || ((UnitCard)enemies.get(unit)).hidden || ((UnitCard)enemies.get(unit)).stunned) {
                    if (((UnitCard)enemies.get(unit)).flipX) {
                        speed = ((UnitCard)enemies.get(unit)).speed / 2;
                        card = (UnitCard)enemies.get(unit);
                        card.slowTick += 1;
                        if (((UnitCard)enemies.get(unit)).slowTick > 30) {
                            ((UnitCard)enemies.get(unit)).flipX = false;
                            ((UnitCard)enemies.get(unit)).slowTick = 0;
                        }
                    }

                    if (((UnitCard)enemies.get(unit)).hidden) {
                        speed = ((UnitCard)enemies.get(unit)).speed / 2;
                        card = (UnitCard)enemies.get(unit);
                        card.timer += 1;
                        if (((UnitCard)enemies.get(unit)).timer > 30) {
                            ((UnitCard)enemies.get(unit)).hidden = false;
                            ((UnitCard)enemies.get(unit)).timer = 0;
                        }
                    }

                    if (((UnitCard)enemies.get(unit)).stunned) {
                        card = (UnitCard)enemies.get(unit);
                        card.stunTick += 1;
                        if (((UnitCard)enemies.get(unit)).stunTick > 30) {
                            ((UnitCard)enemies.get(unit)).stunned = false;
                            ((UnitCard)enemies.get(unit)).stunTick = 0;
                        }
                        speed = 0;
                    }
                } else {
                    // Without a status effect, the enemy uses its full speed.
                    speed = ((UnitCard)enemies.get(unit)).speed;
                }

                int x;
                int y;
                int hix;
                int hiy;
                int la;

                // Types below 50 walk the path. Types of 50 or more never move or leave through
                // the path end.
                if (((UnitCard)enemies.get(unit)).kindB < 50) {
                    for(x = 0; x < tiles.size(); ++x) {
                        // The current and next path tiles are turned into pixel centres on a 40-px
                        // grid. Example: col 2 gives 2*40+20 = 100. pathIndex + 1 stays in range
                        // because an enemy that reaches the last index is removed in the same
                        // call.
                        if (((Unit)tiles.get(x)).typeId == LevelData.pathTiles[levelIndex][((UnitCard)enemies.get(unit)).pathIndex]) {
                            ((UnitCard)enemies.get(unit)).posX = ((Unit)tiles.get(x)).speed * 40 + 20;
                            ((UnitCard)enemies.get(unit)).posY = ((Unit)tiles.get(x)).hp * 40 + 20;
                        }

                        if (((Unit)tiles.get(x)).typeId == LevelData.pathTiles[levelIndex][((UnitCard)enemies.get(unit)).pathIndex + 1]) {
                            ((UnitCard)enemies.get(unit)).targetX = ((Unit)tiles.get(x)).speed * 40 + 20;
                            ((UnitCard)enemies.get(unit)).targetY = ((Unit)tiles.get(x)).hp * 40 + 20;
                        }
                    }

                    // Horizontal moves need y within ±20 of the target. Vertical moves below need
                    // x within ±10.
                    if (((UnitCard)enemies.get(unit)).posX > ((UnitCard)enemies.get(unit)).targetX && ((UnitCard)enemies.get(unit)).posY < ((UnitCard)enemies.get(unit)).targetY + 20 && ((UnitCard)enemies.get(unit)).posY > ((UnitCard)enemies.get(unit)).targetY - 20) {
                        ((UnitCard)enemies.get(unit)).icon.translate(-speed, 0.0);
                        ((UnitCard)enemies.get(unit)).posX = ((UnitCard)enemies.get(unit)).icon.getX();
                        // Facing 1 (moving left) uses transform 4, and facing 2 (moving right)
                        // uses transform 0. The transform is only reset when the facing changes.
                        if (((UnitCard)enemies.get(unit)).facing != 1) {
                            ((UnitCard)enemies.get(unit)).facing = 1;
                            ((UnitCard)enemies.get(unit)).icon.setInvert((byte)4);
                        }
                    } else if (((UnitCard)enemies.get(unit)).posX < ((UnitCard)enemies.get(unit)).targetX && ((UnitCard)enemies.get(unit)).posY < ((UnitCard)enemies.get(unit)).targetY + 20 && ((UnitCard)enemies.get(unit)).posY > ((UnitCard)enemies.get(unit)).targetY - 20) {
                        ((UnitCard)enemies.get(unit)).icon.translate(speed, 0.0);
                        ((UnitCard)enemies.get(unit)).posX = ((UnitCard)enemies.get(unit)).icon.getX();
                        if (((UnitCard)enemies.get(unit)).facing != 2) {
                            ((UnitCard)enemies.get(unit)).facing = 2;
                            ((UnitCard)enemies.get(unit)).icon.setInvert((byte)0);
                        }
                    } else if (((UnitCard)enemies.get(unit)).posY > ((UnitCard)enemies.get(unit)).targetY && ((UnitCard)enemies.get(unit)).posX > ((UnitCard)enemies.get(unit)).targetX - 10 && ((UnitCard)enemies.get(unit)).posX < ((UnitCard)enemies.get(unit)).targetX + 10) {
                        ((UnitCard)enemies.get(unit)).icon.translate(0.0, -speed);
                        ((UnitCard)enemies.get(unit)).posY = ((UnitCard)enemies.get(unit)).icon.getY();

                        // While moving vertically, the facing comes from the level's turn table
                        // for the current tile, not from the direction of travel.
                        for(la = 0; la < LevelData.turnTiles[levelIndex].length; ++la) {
                            if (((UnitCard)enemies.get(unit)).cost == LevelData.turnTiles[levelIndex][la] && ((UnitCard)enemies.get(unit)).facing != LevelData.turnDirs[levelIndex][la]) {
                                    ((UnitCard)enemies.get(unit)).facing = LevelData.turnDirs[levelIndex][la];
                                if (LevelData.turnDirs[levelIndex][la] == 1) {
                                    ((UnitCard)enemies.get(unit)).icon.setInvert((byte)4);
                                } else {
                                    ((UnitCard)enemies.get(unit)).icon.setInvert((byte)0);
                                }
                            }
                        }
                    } else if (((UnitCard)enemies.get(unit)).posY < ((UnitCard)enemies.get(unit)).targetY && ((UnitCard)enemies.get(unit)).posX > ((UnitCard)enemies.get(unit)).targetX - 10 && ((UnitCard)enemies.get(unit)).posX < ((UnitCard)enemies.get(unit)).targetX + 10) {
                        ((UnitCard)enemies.get(unit)).icon.translate(0.0, speed);
                        ((UnitCard)enemies.get(unit)).posY = ((UnitCard)enemies.get(unit)).icon.getY();

                        for(la = 0; la < LevelData.turnTiles[levelIndex].length; ++la) {
                            if (((UnitCard)enemies.get(unit)).cost == LevelData.turnTiles[levelIndex][la] && ((UnitCard)enemies.get(unit)).facing != LevelData.turnDirs[levelIndex][la]) {
                                    ((UnitCard)enemies.get(unit)).facing = LevelData.turnDirs[levelIndex][la];
                                if (LevelData.turnDirs[levelIndex][la] == 1) {
                                    ((UnitCard)enemies.get(unit)).icon.setInvert((byte)4);
                                } else {
                                    ((UnitCard)enemies.get(unit)).icon.setInvert((byte)0);
                                }
                            }
                        }
                    }

                    // The enemy steps to the next path tile when x is within 10 px of the target
                    // and y lies 5 to 15 px below the target centre. The last index is never
                    // passed.
                    if (((UnitCard)enemies.get(unit)).pathIndex != LevelData.pathTiles[levelIndex].length - 1 && ((UnitCard)enemies.get(unit)).icon.getX() > ((UnitCard)enemies.get(unit)).targetX - 10 && ((UnitCard)enemies.get(unit)).icon.getX() < ((UnitCard)enemies.get(unit)).targetX + 10 && ((UnitCard)enemies.get(unit)).icon.getY() < ((UnitCard)enemies.get(unit)).targetY + 15 && ((UnitCard)enemies.get(unit)).icon.getY() > ((UnitCard)enemies.get(unit)).targetY + 5) {
                        card = (UnitCard)enemies.get(unit);
                        card.pathIndex += 1;
                        ((UnitCard)enemies.get(unit)).cost = LevelData.pathTiles[levelIndex][((UnitCard)enemies.get(unit)).pathIndex];
                        // This is the tutorial trigger for level 0, step 12, count 6, with music
                        // off, when the enemy reaches the second path tile.
                        if (((UnitCard)enemies.get(unit)).cost == LevelData.pathTiles[levelIndex][1] && levelIndex == 0 && tutorialStep == 12 && currentCount == 6 && progress.musicOn == false) {
                            tutorialPathReached = true;
                        }

                        if (((UnitCard)enemies.get(unit)).cost == 15 && levelIndex == 0 && tutorialStep == 12 && currentCount == 6 && progress.musicOn == false) {
                            card = (UnitCard)enemies.get(unit);
                            // Setting hp to -1 makes the death branch below remove this enemy in
                            // the same call.
                            card.heal = -1;
                        }
                    }

                    // The enemy reached the last path tile: it costs lives and leaves the field.
                    if (((UnitCard)enemies.get(unit)).pathIndex == LevelData.pathTiles[levelIndex].length - 1 && ((UnitCard)enemies.get(unit)).kindB < 50) {
                        // Every tower target list is cleared, because removing an enemy shifts the
                        // list positions those targets may refer to.
                        for(x = 0; x < towers.size(); ++x) {
                            ((Tower)towers.get(x)).shots.removeAll(((Tower)towers.get(x)).shots);
                            ((Tower)towers.get(x)).upgraded = false;
                        }

                        lives -= ((UnitCard)enemies.get(unit)).damage;
                        // Lives map to the kind-1 animation: 5–9 gives 1, 1–4 gives 2, 0 gives 3,
                        // and 10 or more or below 0 gives 0.
                        if (lives >= 5 && lives <= 9) {
                            for(y = 0; y < enemies.size(); ++y) {
                                if (((UnitCard)enemies.get(y)).kind == 1) {
                                    ((UnitCard)enemies.get(y)).icon.setAnimation(1);
                                }
                            }
                        } else if (lives < 5 && lives > 0) {
                            for(hix = 0; hix < enemies.size(); ++hix) {
                                if (((UnitCard)enemies.get(hix)).kind == 1) {
                                    ((UnitCard)enemies.get(hix)).icon.setAnimation(2);
                                }
                            }
                        } else if (lives == 0) {
                            for(hiy = 0; hiy < enemies.size(); ++hiy) {
                                if (((UnitCard)enemies.get(hiy)).kind == 1) {
                                    ((UnitCard)enemies.get(hiy)).icon.setAnimation(3);
                                }
                            }
                        } else {
                            for(x = 0; x < enemies.size(); ++x) {
                                if (((UnitCard)enemies.get(x)).kind == 1) {
                                    ((UnitCard)enemies.get(x)).icon.setAnimation(0);
                                }
                            }
                        }

                        hintAnim.setVisible(true);
                        // levelWon is set on the first call with lives at or below 0. The guarded
                        // block with the sound 17 cue therefore runs only once.
                        if (lives <= 0) {
                            if (!levelWon) {
                                if (musicPending) {
                                    musicPending = false;
                                    btnToggleA.setAnimation(0);
                                    canMove = false;
                                    canAttack = false;
                                    // This drops the frame rate to 20 when the pending music state
                                    // is cleared.
                                    _Project.instance.gameView.frameRate = 20;
                                }

                                // The level label is 1-based, so level index 0 is logged as
                                // "level1".
                                int level = levelIndex;
                                if (_Project.debugEnabled) {
                                    com.umeng.a.b.a.c("level" + (level + 1));
                                    PrintStream out = System.out;
                                    level++;
                                    out.println("level" + level);
                                }

                                if (!muted) {
                                    MenuManager.soundPlayer.playSound(17);
                                }
                            }

                            levelWon = true;
                        }

                        LevelData.spawnsLeft--;
                        ((UnitCard)enemies.get(unit)).icon = null;
                        // The method returns right after a removal, so at most one enemy leaves
                        // per call and no shifted index is read.
                        enemies.remove(unit);
                        if (!muted) {
                            MenuManager.soundPlayer.playSound(8);
                        }
                        return;
                    }
                }

                // Death handling runs after movement, so an enemy killed by poison this tick has
                // still moved.
                if (((UnitCard)enemies.get(unit)).heal <= 0) {
                    for(x = 0; x < towers.size(); ++x) {
                        ((Tower)towers.get(x)).shots.removeAll(((Tower)towers.get(x)).shots);
                        ((Tower)towers.get(x)).upgraded = false;
                    }

                    if (((UnitCard)enemies.get(unit)).kindB >= 50) {
                        for(x = 0; x < tiles.size(); ++x) {
                            // -1 marks an unused covered-tile slot. Each covered tile that is
                            // found is freed to state 0.
                            if (((UnitCard)enemies.get(unit)).hp != -1 && ((Unit)tiles.get(x)).typeId == ((UnitCard)enemies.get(unit)).hp) {
                                ((Unit)tiles.get(x)).state = 0;
                            }

                            if (((UnitCard)enemies.get(unit)).attack != -1 && ((Unit)tiles.get(x)).typeId == ((UnitCard)enemies.get(unit)).attack) {
                                ((Unit)tiles.get(x)).state = 0;
                            }

                            if (((UnitCard)enemies.get(unit)).defense != -1 && ((Unit)tiles.get(x)).typeId == ((UnitCard)enemies.get(unit)).defense) {
                                ((Unit)tiles.get(x)).state = 0;
                            }

                            if (((UnitCard)enemies.get(unit)).speed != -1 && ((Unit)tiles.get(x)).typeId == ((UnitCard)enemies.get(unit)).speed) {
                                ((Unit)tiles.get(x)).state = 0;
                            }
                        }

                        // A destroyed obstacle that hid towers places them on the four tiles it covered.
                        if (((UnitCard)enemies.get(unit)).active) {
                            // The four towers go to fixed positions and tiles. Gold is credited
                            // just before each placeTower call.
                            for (int slot = 0; slot < 4; ++slot) {
                                if (slot == 0) {
                                    tileX = 360;
                                    tileY = 120;
                                    selectedTile = 45;
                                    gold += 180;
                                    this.placeTower(6);
                                } else if (slot == 1) {
                                    tileX = 320;
                                    tileY = 120;
                                    selectedTile = 44;
                                    gold += 220;
                                    this.placeTower(7);
                                } else if (slot == 2) {
                                    tileX = 320;
                                    tileY = 160;
                                    selectedTile = 56;
                                    gold += 220;
                                    this.placeTower(9);
                                } else if (slot == 3) {
                                    tileX = 360;
                                    tileY = 160;
                                    selectedTile = 57;
                                    gold += 220;
                                    this.placeTower(8);
                                }
                            }

                            obstacleTargeted = false;

                            for (int tile = 0; tile < tiles.size(); ++tile) {
                                // Tiles 13, 14, 25 and 26 are set to state 2 after the hidden
                                // towers appear.
                                if (((Unit)tiles.get(tile)).typeId == 13 || ((Unit)tiles.get(tile)).typeId == 14 || ((Unit)tiles.get(tile)).typeId == 25 || ((Unit)tiles.get(tile)).typeId == 26) {
                                    ((Unit)tiles.get(tile)).state = 2;
                                }
                            }
                        }
                    }

                    if (((UnitCard)enemies.get(unit)).kindB < 50) {
                        LevelData.spawnsLeft--;
                        if (!muted) {
                            MenuManager.soundPlayer.playSound(((UnitCard)enemies.get(unit)).kindB + 32);
                        }
                    }

                    if (((UnitCard)enemies.get(unit)).kindB < 50) {
                        // Gold is capped at 9999. Any reward that would reach or pass the cap sets
                        // it to exactly 9999.
                        if (gold + ((UnitCard)enemies.get(unit)).armor < 9999) {
                            gold += ((UnitCard)enemies.get(unit)).armor;
                        } else {
                            gold = 9999;
                        }
                        // Drops never happen on level 0, so the levelIndex test inside is always
                        // true here.
                        if (levelIndex != 0) {
                            int drop = ((UnitCard)enemies.get(unit)).dropType;
                            int dropX = ((UnitCard)enemies.get(unit)).icon.getX();
                            int dropY = ((UnitCard)enemies.get(unit)).icon.getY();
                            int chance = LevelData.dropChance[drop];
                            int roll = GameUtil.randomInt(100);
                            // dropChance is indexed by the enemy's dropType, which must be within
                            // that table.
                            if ((levelIndex != 0 || tutorialStep > 9) && roll <= chance) {
                                int pick = GameUtil.randomInt(100);
                                AnimFrame print;
                                // The second roll picks the drop by band: up to 3, 6, 9, 12, 15
                                // and 18 give effects 3 to 8, below 50 gives 0, below 80 gives 1,
                                // and below 100 gives 2.
                                if (pick <= 3) {
                                    print = new AnimFrame(3);
                                    print.frameIndex = drop;
                                    print.loopCount = dropX;
                                    print.startTick = dropY;
                                    print.image.setPosition(print.loopCount, print.startTick);
                                    this.effects.add(print);
                                } else if (pick <= 6) {
                                    // The type-4 drop needs helpShown. Without it, that band
                                    // produces no drop.
                                    if (this.progress.helpShown) {
                                        print = new AnimFrame(4);
                                        print.frameIndex = drop;
                                        print.loopCount = dropX;
                                        print.startTick = dropY;
                                        print.image.setPosition(print.loopCount, print.startTick);
                                        this.effects.add(print);
                                    }
                                } else if (pick <= 9) {
                                    print = new AnimFrame(5);
                                    print.frameIndex = drop;
                                    print.loopCount = dropX;
                                    print.startTick = dropY;
                                    print.image.setPosition(print.loopCount, print.startTick);
                                    this.effects.add(print);
                                } else if (pick <= 12) {
                                    print = new AnimFrame(6);
                                    print.frameIndex = drop;
                                    print.loopCount = dropX;
                                    print.startTick = dropY;
                                    print.image.setPosition(print.loopCount, print.startTick);
                                    this.effects.add(print);
                                } else if (pick <= 15) {
                                    print = new AnimFrame(7);
                                    print.frameIndex = drop;
                                    print.loopCount = dropX;
                                    print.startTick = dropY;
                                    print.image.setPosition(print.loopCount, print.startTick);
                                    this.effects.add(print);
                                } else if (pick <= 18) {
                                    print = new AnimFrame(8);
                                    print.frameIndex = drop;
                                    print.loopCount = dropX;
                                    print.startTick = dropY;
                                    print.image.setPosition(print.loopCount, print.startTick);
                                    this.effects.add(print);
                                } else if (pick < 50) {
                                    print = new AnimFrame(0);
                                    print.frameIndex = drop;
                                    print.loopCount = dropX;
                                    print.startTick = dropY;
                                    print.image.setPosition(print.loopCount, print.startTick);
                                    this.effects.add(print);
                                } else if (pick < 80) {
                                    print = new AnimFrame(1);
                                    print.frameIndex = drop;
                                    print.loopCount = dropX;
                                    print.startTick = dropY;
                                    print.image.setPosition(print.loopCount, print.startTick);
                                    this.effects.add(print);
                                } else if (pick < 100) {
                                    print = new AnimFrame(2);
                                    print.frameIndex = drop;
                                    print.loopCount = dropX;
                                    print.startTick = dropY;
                                    print.image.setPosition(print.loopCount, print.startTick);
                                    this.effects.add(print);
                                }
                            }
                        }

                        // Two popups are added: a label 20 px above the enemy that carries the
                        // tile id, and the reward amount.
                        Sprite sprite = new Sprite();
                        sprite.label.setPosition(((UnitCard)enemies.get(unit)).icon.getX(), ((UnitCard)enemies.get(unit)).icon.getY() - 20);
                        sprite.height = ((UnitCard)enemies.get(unit)).cost;
                        popups.add(sprite);
                        sprite = new Sprite(((UnitCard)enemies.get(unit)).icon.getX(), ((UnitCard)enemies.get(unit)).icon.getY(), ((UnitCard)enemies.get(unit)).armor);
                        popups.add(sprite);
                    } else {
                        // Types of 50 or more take their reward from LevelData.rewards at index
                        // type - 50.
                        if (gold + LevelData.rewards[((UnitCard)enemies.get(unit)).kindB - 50] < 9999) {
                            gold += LevelData.rewards[((UnitCard)enemies.get(unit)).kindB - 50];
                        } else {
                            gold = 9999;
                        }

                        Sprite sprite = new Sprite();
                        sprite.label.setPosition(((UnitCard)enemies.get(unit)).icon.getX(), ((UnitCard)enemies.get(unit)).icon.getY() - 20);
                        sprite.height = ((UnitCard)enemies.get(unit)).cost;
                        popups.add(sprite);
                        sprite = new Sprite(((UnitCard)enemies.get(unit)).icon.getX(), ((UnitCard)enemies.get(unit)).icon.getY(), LevelData.rewards[((UnitCard)enemies.get(unit)).kindB - 50]);
                        popups.add(sprite);
                    }

                    // This is the tutorial hook for level 0, count 2, with its tool pending. It locks
                    // input, plays effect 5 at the kill spot and advances the tutorial step.
                    if (levelIndex == 0 && currentCount == 2 && tutorialToolPending && ((UnitCard)enemies.get(unit)).kindB < 50) {
                        tipSlidingIn = bossSpawned = true;
                        lastKillX = ((UnitCard)enemies.get(unit)).icon.getX();
                        lastKillY = ((UnitCard)enemies.get(unit)).icon.getY();
                        inputLock = true;
                        tutorialVisible = animating2 = true;
                        AnimFrame print = new AnimFrame(5);
                        print.frameIndex = 0;
                        print.loopCount = lastKillX;
                        print.startTick = lastKillY;
                        print.image.setPosition(print.loopCount, print.startTick);
                        this.effects.add(print);
                        tutorialStep++;
                    }

                    ((UnitCard)enemies.get(unit)).icon = null;
                    enemies.remove(unit);
                    // The round end is checked after the removal, so the removed enemy is not
                    // counted.
                    checkRoundEnd();
                    return;
                }
            }
        }
    }

    private void resetRound() {
        // This only acts while the game is unpaid (musicOn clear): rewinding freezes the battle
        // and ready shows the unlock offer until the purchase answers.
        if (!progress.musicOn) {
            paused = false;
            canMove = false;
            cellsAlt = false;
            // ready is set only if this is the first call since rewinding was last cleared.
            if (!rewinding) {
                ready = true;
            }

            rewinding = true;
        }
    }

    private void toggleSelection() {
        if (!canAttack) {
            for (int op = 0; op < enemies.size(); ++op) {
                // The hit box is centred on x and extends up from y by the sprite height, which
                // treats y as the sprite's bottom.
                if (((UnitCard)enemies.get(op)).kind == 0 && this.touchDownX > ((UnitCard)enemies.get(op)).icon.getX() - ((UnitCard)enemies.get(op)).icon.getWidth() / 2 && this.touchDownX < ((UnitCard)enemies.get(op)).icon.getX() + ((UnitCard)enemies.get(op)).icon.getWidth() / 2 && touchDownY > ((UnitCard)enemies.get(op)).icon.getY() - ((UnitCard)enemies.get(op)).icon.getHeight() && touchDownY < ((UnitCard)enemies.get(op)).icon.getY()) {
                    if (((UnitCard)enemies.get(op)).selected) {
                        ((UnitCard)enemies.get(op)).selected = false;
                        // The touch is reset to -1 so the same tap cannot toggle another enemy in
                        // this pass.
                        this.touchDownX = -1;
                        this.touchDownY = -1;

                        // Changing the selection clears every tower's targets, so towers pick
                        // targets again.
                        for(int tower = 0; tower < towers.size(); ++tower) {
                            ((Tower)towers.get(tower)).shots.removeAll(((Tower)towers.get(tower)).shots);
                            ((Tower)towers.get(tower)).width = -1;
                            ((Tower)this.towers.get(tower)).upgraded = false;
                        }
                    } else {
                        ((UnitCard)enemies.get(op)).selected = true;
                        this.touchDownX = -1;
                        this.touchDownY = -1;

                        for(int tower = 0; tower < towers.size(); ++tower) {
                            ((Tower)towers.get(tower)).shots.removeAll(((Tower)towers.get(tower)).shots);
                            ((Tower)towers.get(tower)).width = -1;
                            ((Tower)this.towers.get(tower)).upgraded = false;
                        }
                    }

                    // Only one enemy stays selected at a time.
                    for (int other = 0; other < enemies.size(); ++other) {
                        if (((UnitCard)enemies.get(other)).kind == 0 && other != op) {
                            ((UnitCard)enemies.get(other)).selected = false;
                        }
                    }
                }
            }
        }
    }

/**
 * Holds the battle state (enemies, towers and live shots) and runs each frame's targeting and
 * firing for the towers.
 */
	public ArrayList actors = new ArrayList<>();
	public SpritePlayer btnNext;

	// Per-frame tower targeting, shot timing and projectile spawning.
	private void advance() {
		for (int i = 0; i < towers.size(); ++i) {
			for (int j = 0; j < enemies.size(); ++j) {
				// Only cards of kind 0 (enemies and scenery) are considered for targeting.
				if (((UnitCard) enemies.get(j)).kind == 0) {
					int t_centreX = ((Tower) towers.get(i)).x;
					int t_centreY = ((Tower) towers.get(i)).y;
					int oldPointX = ((UnitCard) enemies.get(j)).icon.getX();
					int oldPointY = ((UnitCard) enemies.get(j)).icon.getY();
					// Kinds below 50 step the probe point toward the tower by at most 20 px in x
					// and 10 px in y. Other kinds step by half the sprite width and the full
					// sprite height. y only moves when the tower is above the enemy. The distance
					// below is measured from this stepped point, not from the sprite origin.
					if (((UnitCard) enemies.get(j)).kindB < 50) {
						if (t_centreX == oldPointX) {
							if (t_centreY < oldPointY) {
								if (t_centreY > oldPointY - 10) {
									oldPointY = t_centreY;
								} else {
									oldPointY -= 10;
								}
							}
						} else if (t_centreX > oldPointX) {
							if (t_centreX > oldPointX + 20) {
								oldPointX += 20;
							} else {
								oldPointX = t_centreX;
							}
							if (t_centreY < oldPointY) {
								if (t_centreY > oldPointY - 10) {
									oldPointY = t_centreY;
								} else {
									oldPointY -= 10;
								}
							}
						} else if (t_centreX < oldPointX) {
							if (t_centreX < oldPointX - 20) {
								oldPointX -= 20;
							} else {
								oldPointX = t_centreX;
							}
							if (t_centreY < oldPointY) {
								if (t_centreY > oldPointY - 10) {
									oldPointY = t_centreY;
								} else {
									oldPointY -= 10;
								}
							}
						}
					} else {
						int nearX = (((UnitCard) enemies.get(j)).icon.getWidth()) / 2;
						int nearY = (((UnitCard) enemies.get(j)).icon.getHeight());
						if (t_centreX == oldPointX) {
							if (t_centreY < oldPointY) {
								if (t_centreY > oldPointY - nearY) {
									oldPointY = t_centreY;
								} else {
									oldPointY -= nearY;
								}
							}
						} else if (t_centreX > oldPointX) {
							if (t_centreX > oldPointX + nearX) {
								oldPointX += nearX;
							} else {
								oldPointX = t_centreX;
							}
							if (t_centreY < oldPointY) {
								if (t_centreY > oldPointY - nearY) {
									oldPointY = t_centreY;
								} else {
									oldPointY -= nearY;
								}
							}
						} else if (t_centreX < oldPointX) {
							if (t_centreX < oldPointX - nearX) {
								oldPointX -= nearX;
							} else {
								oldPointX = t_centreX;
							}
							if (t_centreY < oldPointY) {
								if (t_centreY > oldPointY - nearY) {
									oldPointY = t_centreY;
								} else {
									oldPointY -= nearY;
								}
							}
						}
					}

					((UnitCard) enemies.get(j)).scale = (float) (Math.sqrt(Math
							.pow((t_centreX - oldPointX), 2)
							+ Math.pow((t_centreY - oldPointY), 2)));
					// A lock is dropped only when its own target is out of range. The tower's
					// candidates are cleared, the lock is released, and a beam tower (type 10)
					// also stops its beam and loses its live shots. Selection then starts over on
					// a later pass.
					if (((Tower) towers.get(i)).upgraded == true
							&& ((UnitCard) enemies.get(j)).critChance == ((Tower) towers
									.get(i)).width) {
						// Ranges are indexed as [type][level], so a tower's type and level must
						// both be inside the table bounds.
						if (((UnitCard) enemies.get(j)).scale > LevelData.ranges[((Tower) towers
								.get(i)).kind][((Tower) towers.get(i)).level]) {
							for (int ii = 0; ii < ((Tower) towers.get(i)).shots
									.size(); ++ii) {
								if (((Slot2) ((Tower) towers.get(i)).shots.get(ii)).id == ((UnitCard) enemies
										.get(j)).critChance) {
									((Tower) towers.get(i)).shots.remove(ii);
									// Type 10 is the beam tower. Its beam target is reset to -1
									// when it loses its target.
									if (((Tower) towers.get(i)).kind == 10) {
										((Tower) towers.get(i)).beamTargetId = -1;
										if (((Tower) towers.get(i)).slot.isVisible() == true) {
											((Tower) towers.get(i)).slot
													.setVisible(false);
										}
										// Only actors fired by this tower are removed. x is
										// stepped back after each removal so the element that
										// shifts into slot x is not skipped.
										for (int x = 0; x < actors
												.size(); ++x) {
											if (((UnitData) actors.get(x)).gridX == ((Tower) towers
													.get(i)).serial) {
												actors.remove(x);
												--x;
											}
										}
									}
								}
							}
							((Tower) towers.get(i)).shots.removeAll(((Tower) towers
									.get(i)).shots);
							((Tower) towers.get(i)).width = -1;
							((Tower) towers.get(i)).upgraded = false;
						}
					}
					// Only unlocked towers gather candidates, so a locked tower keeps its target
					// until that target leaves range.
					if (((Tower) towers.get(i)).upgraded == false) {
						if (((UnitCard) enemies.get(j)).scale <= LevelData.ranges[((Tower) towers
								.get(i)).kind][((Tower) towers.get(i)).level]) {
							// A marked enemy is added as a priority candidate, and the break stops
							// this tower from checking any further enemies this frame.
							if (((UnitCard) enemies.get(j)).selected == true) {
								((Tower) towers.get(i)).shots
										.add(new Slot2(
												((UnitCard) enemies.get(j)).critChance,
												true));
								break;
							}
							// Unmarked enemies are candidates only for kinds below 50. Adding one
							// also resets a beam tower's beam target and stops its beam.
							if (((UnitCard) enemies.get(j)).selected == false
									&& ((UnitCard) enemies.get(j)).kindB < 50) {
								((Tower) towers.get(i)).shots
										.add(new Slot2(
												((UnitCard) enemies.get(j)).critChance,
												false));
								if (((Tower) towers.get(i)).kind == 10) {
									((Tower) towers.get(i)).beamTargetId = -1;
									if (((Tower) towers.get(i)).slot.isVisible() == true) {
										((Tower) towers.get(i)).slot
												.setVisible(false);
									}
								}
							}
						}
					}
				}
			}
			// frame counts frames only after it has been started at 1 by the firing pass. A
			// counter of 0 stays idle here.
			if (((Tower) towers.get(i)).frame > 0) {
				++((Tower) towers.get(i)).frame;
			}
		}

		// Target choice: the first candidate seeds nearestId. A priority candidate wins at once
		// and ends the scan. Otherwise the smallest enemy id among the candidates is kept. When a
		// tower has just one candidate, j never passes 0, so this loop does not set the lock.
		for (int i = 0; i < towers.size(); ++i) {
			for (int j = 0; j < ((Tower) towers.get(i)).shots.size(); ++j) {
				// The list was just checked as non-empty by the loop bound, so this test never
				// fails here.
				if (((Tower) towers.get(i)).shots.size() != 0) {
					if (j == 0) {
						((Tower) towers.get(i)).nearestId = ((Slot2) ((Tower) towers
								.get(i)).shots.get(j)).id;
					} else {
						if (((Slot2) ((Tower) towers.get(i)).shots
								.get(j)).enabled == true) {
							((Tower) towers.get(i)).nearestId = ((Slot2) ((Tower) towers
									.get(i)).shots.get(j)).id;
							((Tower) towers.get(i)).width = ((Tower) towers
									.get(i)).nearestId;
							((Tower) towers.get(i)).upgraded = true;
							break;
						} else {
							if (((Tower) towers.get(i)).nearestId > ((Slot2) ((Tower) towers
									.get(i)).shots.get(j)).id) {
								((Tower) towers.get(i)).nearestId = ((Slot2) ((Tower) towers
										.get(i)).shots.get(j)).id;
							}
							((Tower) towers.get(i)).width = ((Tower) towers
									.get(i)).nearestId;
							((Tower) towers.get(i)).upgraded = true;
						}
					}
				}
			}
			// Beam types 10 and 11 alternate frames 1 and 2 on even and odd counts. Other types
			// show frame 1 at count 1, frame 2 at count 2, and frame 0 after that.
			if (((Tower) towers.get(i)).frame > 0) {
				if (((Tower) towers.get(i)).kind == 10
						|| ((Tower) towers.get(i)).kind == 11) {
					if (((Tower) towers.get(i)).frame % 2 == 0) {
						((Tower) towers.get(i)).timer = 1;
						if (((Tower) towers.get(i)).built == true) {
							for (int j = 0; j < enemies.size(); ++j) {
								// Wrecks (kind 3) whose id equals this tower's id switch to
								// animation 1, but only for powered towers and on fire frames.
								if (((UnitCard) enemies.get(j)).kind == 3) {
									if (((UnitCard) enemies.get(j)).critChance == ((Tower) towers
											.get(i)).serial) {
										((UnitCard) enemies
												.get(j)).icon.setAnimation(1);
									}
								}
							}
						}
					} else if (((Tower) towers.get(i)).frame % 2 == 1) {
						((Tower) towers.get(i)).timer = 2;
					}
				} else if (((Tower) towers.get(i)).frame != 0) {
					// For types other than 10 and 11, counts from 3 up to the cooldown show the
					// idle frame.
					if (((Tower) towers.get(i)).frame == 1) {
						((Tower) towers.get(i)).timer = 1;
					} else if (((Tower) towers.get(i)).frame == 2) {
						if (((Tower) towers.get(i)).built == true) {
							for (int j = 0; j < enemies.size(); ++j) {
								if (((UnitCard) enemies.get(j)).kind == 3) {
									if (((UnitCard) enemies.get(j)).critChance == ((Tower) towers
											.get(i)).serial) {
										((UnitCard) enemies
												.get(j)).icon.setAnimation(1);
									}
								}
							}
						}
						((Tower) towers.get(i)).timer = 2;
					} else {
						((Tower) towers.get(i)).timer = 0;
					}
				} else {
					((Tower) towers.get(i)).timer = 0;
				}
			} else {
				((Tower) towers.get(i)).timer = 0;
			}

			// A powered tower resets after two thirds of its cooldown. For example, with a
			// cooldown of 30 it resets once the counter reaches 20 instead of 30.
			if (((Tower) towers.get(i)).built == true) {
				if (((Tower) towers.get(i)).frame >= LevelData.cooldowns[((Tower) towers
						.get(i)).kind][((Tower) towers.get(i)).level]
						/ 3.0 * 2.0) {
					((Tower) towers.get(i)).frame = 0;
				}
			} else if (((Tower) towers.get(i)).frame >= LevelData.cooldowns[((Tower) towers
					.get(i)).kind][((Tower) towers.get(i)).level]) {
				((Tower) towers.get(i)).frame = 0;
			}
		}

		for (int i = 0; i < towers.size(); ++i) {
			if (((Tower) towers.get(i)).upgraded == true) {
				if (((Tower) towers.get(i)).shots.size() != 0) {
					// A counter of 0 also passes this check. Beam shots therefore spawn on counts
					// 0, 3, 6 and so on while the tower stays locked.
					if (((Tower) towers.get(i)).frame % 3 == 0) {
						if (((Tower) towers.get(i)).kind == 10) {
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).kind,
									((Tower) towers.get(i)).serial,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).width,
									((Tower) towers.get(i)).built);
							actor.sprite.setPosition(((Tower) towers.get(i)).x,
									((Tower) towers.get(i)).y);
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							if (muted == false) {
								 // Because of the enclosing check that the count is divisible by
								 // 3, this sound plays on counts divisible by 12: 0, 12, 24 and so
								 // on.
								 if (((Tower) towers.get(i)).frame % 4 == 0) {
									 MenuManager.soundPlayer.playSound(30);
								 }
							}
							actors.add(actor);
						} else if (((Tower) towers.get(i)).kind == 11) {
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).kind,
									((Tower) towers.get(i)).serial,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).width,
									((Tower) towers.get(i)).built);
							actor.sprite.setPosition(((Tower) towers.get(i)).x,
									((Tower) towers.get(i)).y);
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							if (muted == false) {
								// Because of the enclosing check that the count is divisible by 3,
								// this sound plays on counts divisible by 30.
								if (((Tower) towers.get(i)).frame % 10 == 0) {
									MenuManager.soundPlayer.playSound(31);
								}
							}
							actors.add(actor);
						}
					}
					// An idle locked tower starts its counter here. The first pass then increments
					// it to 2, which is the frame on which types other than 10 and 11 fire.
					if (((Tower) towers.get(i)).frame == 0) {
						((Tower) towers.get(i)).frame = 1;
					}  else if (((Tower) towers.get(i)).frame == 2) {
						if (((Tower) towers.get(i)).kind == 0) {
							((Tower) towers.get(i)).sprite.setPaused(false);
							((Tower) towers.get(i)).sprite.setVisible(true);
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).kind,
									((Tower) towers.get(i)).serial,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).width,
									((Tower) towers.get(i)).built);
							// The type 0 shot starts from the weapon sprite position, while every
							// other type starts from the tower centre.
							actor.sprite.setPosition(((Tower) towers.get(i)).sprite
									.getX(),
									((Tower) towers.get(i)).sprite
											.getY());
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							if (muted == false) {
								MenuManager.soundPlayer.playSound(20);
							}
							actors.add(actor);
						} else if (((Tower) towers.get(i)).kind == 8) {
							((Tower) towers.get(i)).sprite
									.setAnimation(((Tower) towers.get(i)).level);
							((Tower) towers.get(i)).sprite.setPaused(false);
							((Tower) towers.get(i)).sprite.setVisible(true);
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).kind,
									((Tower) towers.get(i)).serial,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).width,
									((Tower) towers.get(i)).built);
							actor.sprite.setPosition(((Tower) towers.get(i)).x,
									((Tower) towers.get(i)).y);
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							if (muted == false) {
								MenuManager.soundPlayer.playSound(28);
							}
							actors.add(actor);
						} else if (((Tower) towers.get(i)).kind == 4) {
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).kind,
									((Tower) towers.get(i)).serial,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).width,
									((Tower) towers.get(i)).built);
							actor.sprite.setPosition(((Tower) towers.get(i)).x,
									((Tower) towers.get(i)).y);
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							// Powered state is passed to the constructor and also set directly on
							// the shot.
							if (((Tower) towers.get(i)).built == true)
								actor.isUpgraded = true;
							if (muted == false) {
								MenuManager.soundPlayer.playSound(24);
							}
							actors.add(actor);
						} else if (((Tower) towers.get(i)).kind == 3) {
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).kind,
									((Tower) towers.get(i)).serial,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).width,
									((Tower) towers.get(i)).built);
							actor.sprite.setPosition(((Tower) towers.get(i)).x,
									((Tower) towers.get(i)).y);
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							if (((Tower) towers.get(i)).built == true)
								actor.isUpgraded = true;
							if (muted == false) {
								MenuManager.soundPlayer.playSound(23);
							}
							actors.add(actor);
						} else if (((Tower) towers.get(i)).kind == 1) {
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).kind,
									((Tower) towers.get(i)).serial,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).width,
									((Tower) towers.get(i)).built);
							actor.sprite.setPosition(((Tower) towers.get(i)).x,
									((Tower) towers.get(i)).y);
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							if (((Tower) towers.get(i)).built == true)
								actor.isUpgraded = true;
							if (muted == false) {
								MenuManager.soundPlayer.playSound(21);
							}
							actors.add(actor);
						} else if (((Tower) towers.get(i)).kind == 5) {
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).kind,
									((Tower) towers.get(i)).serial,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).width,
									((Tower) towers.get(i)).built);
							actor.sprite.setPosition(((Tower) towers.get(i)).x,
									((Tower) towers.get(i)).y);
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							if (((Tower) towers.get(i)).built == true)
								actor.isUpgraded = true;
							if (muted == false) {
								MenuManager.soundPlayer.playSound(25);
							}
							actors.add(actor);
						} else if (((Tower) towers.get(i)).kind == 9) {
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).kind,
									((Tower) towers.get(i)).serial,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).width,
									((Tower) towers.get(i)).built);
							actor.sprite.setPosition(((Tower) towers.get(i)).x,
									((Tower) towers.get(i)).y);
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							if (((Tower) towers.get(i)).built == true)
								actor.isUpgraded = true;
							if (muted == false) {
								MenuManager.soundPlayer.playSound(29);
							}
							actors.add(actor);
						} else if (((Tower) towers.get(i)).kind == 2) {
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).kind,
									((Tower) towers.get(i)).serial,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).width,
									((Tower) towers.get(i)).built);
							actor.sprite.setPosition(((Tower) towers.get(i)).x,
									((Tower) towers.get(i)).y);
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							if (((Tower) towers.get(i)).built == true)
								actor.isUpgraded = true;
							if (muted == false) {
								MenuManager.soundPlayer.playSound(22);
							}
							actors.add(actor);
						} else if (((Tower) towers.get(i)).kind == 6) {
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).kind,
									((Tower) towers.get(i)).serial,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).width,
									((Tower) towers.get(i)).built);
							actor.sprite.setPosition(((Tower) towers.get(i)).x,
									((Tower) towers.get(i)).y);
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							if (((Tower) towers.get(i)).built == true)
								actor.isUpgraded = true;
							if (muted == false) {
								MenuManager.soundPlayer.playSound(26);
							}
							actors.add(actor);
						} else if (((Tower) towers.get(i)).kind == 7) {
							for (int j = 0; j < enemies.size(); ++j) {
								if (((UnitCard) enemies.get(j)).kind == 0) {
									if (((UnitCard) enemies.get(j)).critChance == ((Tower) towers
											.get(i)).width) {
										// Type 7 fires a fan of shotCounts[level] projectiles.
										// They are sent only while the locked target is still in
										// state 0.
										for (int x = 0; x < LevelData.shotCounts[((Tower) towers
												.get(i)).level]; ++x) {
											// These spread values are set again for every shot in
											// the fan, from the same shot count.
											int widthAdj = 0;
											int throwAngle = 0;
											UnitData actor = new UnitData(
													((Tower) towers.get(i)).kind,
													((Tower) towers.get(i)).serial,
													((Tower) towers.get(i)).level,
													((Tower) towers.get(i)).width,
													((Tower) towers.get(i)).built);
											actor.sprite.setPosition(((Tower) towers
													.get(i)).x,
													((Tower) towers
															.get(i)).y);
											actor.sprite
													.setAnimation(((Tower) towers
															.get(i)).level);
											actor.shotIndex = x;

											// spread of the fan of shots, by shot count
											switch (LevelData.shotCounts[((Tower) towers
													.get(i)).level]) {
											// For a shot count not listed here, both values stay 0
											// and every shot in the fan takes the same angle. For
											// example, with 3 shots the offsets from the aim angle
											// are -30, 0 and +30 degrees.
											case 2:
												widthAdj = 15;
												throwAngle = 30;
												break;
											case 3:
												widthAdj = 30;
												throwAngle = 30;
												break;
											case 5:
												widthAdj = 40;
												throwAngle = 20;
												break;
											}

											int t_centreX = ((Tower) towers
													.get(i)).x;
											int t_centreY = ((Tower) towers
													.get(i)).y;
											int oldPointX = ((UnitCard) enemies
													.get(j)).icon.getX();
											// The aim point is 20 px above the target sprite's y.
											int oldPointY = ((UnitCard) enemies
													.get(j)).icon.getY() - 20;
											// The fan is solved separately in each quadrant around
											// the tower. Each branch sets the velocity signs for
											// its quadrant, and the offset angle is then split
											// into the 0 to 90 degree range, below 0, and above
											// 90.
											if (oldPointX > t_centreX) {
												if (oldPointY >= t_centreY) {
													// The 0.0001 in the divisor keeps the float division
													// from being exact zero when the x values are equal.
													// The result is converted from radians to degrees.
													double angle = Math
															.atan((float) (t_centreY - oldPointY)
																	/ (float) (t_centreX - oldPointX + 0.0001))
															* 180
															/ Math.PI;
													if ((angle - widthAdj)
															+ (actor.shotIndex * throwAngle) >= 0
															&& (angle - widthAdj)
																	+ (actor.shotIndex * throwAngle) <= 90) {
														// The speed scale is 15. The x part uses the
														// complement of the offset angle (90 minus it), and
														// the y part uses the offset angle itself.
														velocityX = 15 * Math
																.sin(Math
																		.atan((90 - ((angle - widthAdj) + (actor.shotIndex * throwAngle)))
																				* Math.PI
																				/ 180));
														velocityY = 15 * Math
																.sin(Math
																		.atan((throwAngle
																				* actor.shotIndex + (angle - widthAdj))
																				* Math.PI
																				/ 180));
														
													} else if ((angle - widthAdj)
															+ (actor.shotIndex * throwAngle) < 0) {
														velocityX = 15 * Math
																.sin(Math
																		.atan((90 + ((angle - widthAdj) + (actor.shotIndex * throwAngle)))
																				* Math.PI
																				/ 180));
														velocityY = -(15 * Math
																.sin(Math
																		.atan(-(throwAngle
																				* actor.shotIndex + (angle - widthAdj))
																				* Math.PI
																				/ 180)));
													
													} else if ((angle - widthAdj)
															+ (actor.shotIndex * throwAngle) > 90) {
														velocityX = -(15 * Math
																.sin(Math
																		.atan((90 - (90 - ((angle - widthAdj)
																				+ (actor.shotIndex * throwAngle) - 90)))
																				* Math.PI
																				/ 180)));

														velocityY = 15 * Math
																.sin(Math
																		.atan((90 - (throwAngle
																				* actor.shotIndex + (angle - widthAdj) - 90))
																				* Math.PI
																				/ 180));
														
													}

												} else if (t_centreY > oldPointY) {
													double angle = Math
															.atan(((float) (oldPointY - t_centreY))
																	/ (float) (t_centreX - oldPointX + 0.0001))
															* 180
															/ Math.PI;
													if ((angle - widthAdj)
															+ (actor.shotIndex * throwAngle) >= 0
															&& (angle - widthAdj)
																	+ (actor.shotIndex * throwAngle) <= 90) {
														velocityX = (15 * Math
																.sin(Math
																		.atan((90 - ((angle - widthAdj) + (actor.shotIndex * throwAngle)))
																				* Math.PI
																				/ 180)));
														velocityY = -(15 * Math
																.sin(Math
																		.atan((throwAngle
																				* actor.shotIndex + (angle - widthAdj))
																				* Math.PI
																				/ 180)));
														
													} else if ((angle - widthAdj)
															+ (actor.shotIndex * throwAngle) < 0) {
														velocityX = (15 * Math
																.sin(Math
																		.atan((90 + ((angle - widthAdj) + (actor.shotIndex * throwAngle)))
																				* Math.PI
																				/ 180)));
														velocityY = (15 * Math
																.sin(Math
																		.atan(-(throwAngle
																				* actor.shotIndex + (angle - widthAdj))
																				* Math.PI
																				/ 180)));
														
													} else if ((angle - widthAdj)
															+ (actor.shotIndex * throwAngle) > 90) {
														velocityX = -(15 * Math
																.sin(Math
																		.atan((90 - (90 - ((angle - widthAdj)
																				+ (actor.shotIndex * throwAngle) - 90)))
																				* Math.PI
																				/ 180)));

														velocityY = -(15 * Math
																.sin(Math
																		.atan((90 - (throwAngle
																				* actor.shotIndex + (angle - widthAdj) - 90))
																				* Math.PI
																				/ 180)));
														
													}

												}

											} else if (t_centreX > oldPointX) {
												if (oldPointY >= t_centreY) {
													double angle = Math
															.atan((float) (t_centreY - oldPointY)
																	/ (float) (oldPointX - t_centreX + 0.0001))
															* 180
															/ Math.PI;
													if ((angle - widthAdj)
															+ (actor.shotIndex * throwAngle) >= 0
															&& (angle - widthAdj)
																	+ (actor.shotIndex * throwAngle) <= 90) {
														velocityX = -(15 * Math
																.sin(Math
																		.atan((90 - ((angle - widthAdj) + (actor.shotIndex * throwAngle)))
																				* Math.PI
																				/ 180)));
														velocityY = 15 * Math
																.sin(Math
																		.atan((throwAngle
																				* actor.shotIndex + (angle - widthAdj))
																				* Math.PI
																				/ 180));
														
													} else if ((angle - widthAdj)
															+ (actor.shotIndex * throwAngle) < 0) {
														velocityX = -(15 * Math
																.sin(Math
																		.atan((90 + ((angle - widthAdj) + (actor.shotIndex * throwAngle)))
																				* Math.PI
																				/ 180)));
														velocityY = -(15 * Math
																.sin(Math
																		.atan(-(throwAngle
																				* actor.shotIndex + (angle - widthAdj))
																				* Math.PI
																				/ 180)));
														
													} else if ((angle - widthAdj)
															+ (actor.shotIndex * throwAngle) > 90) {
														velocityX = 15 * Math
																.sin(Math
																		.atan((90 - (90 - ((angle - widthAdj)
																				+ (actor.shotIndex * throwAngle) - 90)))
																				* Math.PI
																				/ 180));
														velocityY = 15 * Math
																.sin(Math
																		.atan((90 - (throwAngle
																				* actor.shotIndex + (angle - widthAdj) - 90))
																				* Math.PI
																				/ 180));
														
													}
												} else if (t_centreY > oldPointY) {
													double angle = Math
															.atan(((float) (oldPointY - t_centreY))
																	/ (float) (oldPointX - t_centreX + 0.0001))
															* 180
															/ Math.PI;
													if ((angle - widthAdj)
															+ (actor.shotIndex * throwAngle) >= 0
															&& (angle - widthAdj)
																	+ (actor.shotIndex * throwAngle) <= 90) {
														velocityX = -(15 * Math
																.sin(Math
																		.atan((90 - ((angle - widthAdj) + (actor.shotIndex * throwAngle)))
																				* Math.PI
																				/ 180)));
														velocityY = -(15 * Math
																.sin(Math
																		.atan((throwAngle
																				* actor.shotIndex + (angle - widthAdj))
																				* Math.PI
																				/ 180)));
														
													} else if ((angle - widthAdj)
															+ (actor.shotIndex * throwAngle) < 0) {
														velocityX = -(15 * Math
																.sin(Math
																		.atan((90 + ((angle - widthAdj) + (actor.shotIndex * throwAngle)))
																				* Math.PI
																				/ 180)));
														velocityY = 15 * Math
																.sin(Math
																		.atan(-(throwAngle
																				* actor.shotIndex + (angle - widthAdj))
																				* Math.PI
																				/ 180));
														
													} else if ((angle - widthAdj)
															+ (actor.shotIndex * throwAngle) > 90) {
														velocityX = 15 * Math
																.sin(Math
																		.atan((90 - (90 - ((angle - widthAdj)
																				+ (actor.shotIndex * throwAngle) - 90)))
																				* Math.PI
																				/ 180));
														velocityY = -(15 * Math
																.sin(Math
																		.atan((90 - (throwAngle
																				* actor.shotIndex + (angle - widthAdj) - 90))
																				* Math.PI
																				/ 180)));
														
													}
												}

											} else if (t_centreX == oldPointX) {
												// When the x values are equal, only offsets below 0
												// or above 90 set new velocities. An offset inside 0
												// to 90 keeps the velocityX and velocityY values
												// left from an earlier shot, because these are
												// fields and not locals.
												if (oldPointY >= t_centreY) {
													double angle = Math
															.atan((float) (t_centreY - oldPointY)
																	/ (float) (t_centreX - oldPointX + 0.0001))
															* 180
															/ Math.PI;
													if ((angle - widthAdj)
															+ (actor.shotIndex * throwAngle) < 0) {
														velocityX = (15 * Math
																.sin(Math
																		.atan((90 + ((angle - widthAdj) + (actor.shotIndex * throwAngle)))
																				* Math.PI
																				/ 180)));
														velocityY = (15 * Math
																.sin(Math
																		.atan(-(throwAngle
																				* actor.shotIndex + (angle - widthAdj))
																				* Math.PI
																				/ 180)));
														
													} else if ((angle - widthAdj)
															+ (actor.shotIndex * throwAngle) > 90) {
														velocityX = -(15 * Math
																.sin(Math
																		.atan((90 - (90 - ((angle - widthAdj)
																				+ (actor.shotIndex * throwAngle) - 90)))
																				* Math.PI
																				/ 180)));

														velocityY = 15 * Math
																.sin(Math
																		.atan((90 - (throwAngle
																				* actor.shotIndex + (angle - widthAdj) - 90))
																				* Math.PI
																				/ 180));
														
													}
												} else if (t_centreY > oldPointY) {
													double angle = Math
															.atan(((float) (oldPointY - t_centreY))
																	/ (float) (t_centreX - oldPointX + 0.0001))
															* 180
															/ Math.PI;
													if ((angle - widthAdj)
															+ (actor.shotIndex * throwAngle) < 0) {
														velocityX = (15 * Math
																.sin(Math
																		.atan((90 + ((angle - widthAdj) + (actor.shotIndex * throwAngle)))
																				* Math.PI
																				/ 180)));
														velocityY = -(15 * Math
																.sin(Math
																		.atan(-(throwAngle
																				* actor.shotIndex + (angle - widthAdj))
																				* Math.PI
																				/ 180)));
														
													} else if ((angle - widthAdj)
															+ (actor.shotIndex * throwAngle) > 90) {
														velocityX = -(15 * Math
																.sin(Math
																		.atan((90 - (90 - ((angle - widthAdj)
																				+ (actor.shotIndex * throwAngle) - 90)))
																				* Math.PI
																				/ 180)));

														velocityY = -(15 * Math
																.sin(Math
																		.atan((90 - (throwAngle
																				* actor.shotIndex + (angle - widthAdj) - 90))
																				* Math.PI
																				/ 180)));
													
													}
												}

											}

											actor.angle = velocityX;
											actor.velocityX = velocityY;
											actor.velocityY = oldPointX;
											actor.velocityZ = oldPointY;
											actor.accelX = t_centreX;
											actor.accelY = t_centreY;
											// Each fan shot is added to the list separately,
											// carrying its own shotIndex.
											actors.add(actor);
										}
									}
									((Tower) towers.get(i)).shots
											.removeAll(((Tower) towers
													.get(i)).shots);
								}
							}
						}

					}
				}
			}
		}
	}

    public int animStep;

    public double dx = 0;
    public double dy = 0;

    /*
     * Recomputes each actor's distance to its enemy and moves actors
     * 15 units per tick toward the matching live enemy. Types 2 and 6
     * fix their direction once; types 0, 1, 3 and 4 re-aim every tick.
     */
    private void updateTrajectories() {
        // This pass visits every actor, enemy and tower, so its cost grows with the product of the
        // three list sizes. Only the tower search breaks early.
        for (int i = 0; i < actors.size(); i++) {
        
            for (int j = 0; j < enemies.size(); j++) {

                // Only cards of kind 0 are used for distance or aiming. All the other passes
                // below use the same filter.
                if (((UnitCard) enemies.get(j)).kind == 0) {

                    for (int r = 0; r < towers.size(); r++) {
                        // A tower is paired with an actor when its serial equals the actor's gridX and
                        // the enemy's level equals the actor's level. The break leaves only the
                        // tower loop, so the last matching live enemy decides scale.
                        if (((Tower) towers.get(r)).serial == ((UnitData) actors.get(i)).gridX && ((UnitCard) enemies.get(j)).critChance == ((UnitData) actors.get(i)).level) {

                            int deltaX = ((UnitCard) enemies.get(j)).icon.getX() - ((Tower) towers.get(r)).x;
                            // The enemy point is taken 20 units above its sprite position. The
                            // aiming blocks below use the same offset, so scale and heading refer
                            // to one target point.
                            int deltaY = (((UnitCard) enemies.get(j)).icon.getY() - 20) - ((Tower) towers.get(r)).y;

                            ((UnitData) actors.get(i)).scale = (float) Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));

                            break;
                        }
                    }
                }
            }
        }

        for (int i = 0; i < actors.size(); i++) {

            // Types 2 and 6 compute their step only while isFrozen is false. After that they keep
            // translating by the stored accelZ and damage.
            if (((UnitData) actors.get(i)).type == 2 || ((UnitData) actors.get(i)).type == 6) {

                if (!((UnitData) actors.get(i)).isFrozen) {

                    // There is no break here, so every matching enemy overwrites dx and dy. The
                    // last match in list order sets the fixed heading.
                    dx = dy = 0;
                    for (int j = 0; j < enemies.size(); j++) {
                        if (((UnitCard) enemies.get(j)).kind == 0 && ((UnitCard) enemies.get(j)).critChance == ((UnitData) actors.get(i)).level) {

                            ((UnitData) actors.get(i)).isFrozen = true;

                            // dx and dy are fields, not locals. They are cleared before this loop,
                            // so if no enemy matches, this actor's step is 0.
                            int x1 = ((UnitData) actors.get(i)).sprite.getX();
                            int y1 = ((UnitData) actors.get(i)).sprite.getY();

                            int x2 = ((UnitCard) enemies.get(j)).icon.getX();
                            int y2 = ((UnitCard) enemies.get(j)).icon.getY() - 20;

                            // With equal x the step is straight up or down by 15. Coincident
                            // points give a zero step.
                            if (x2 == x1) {
                                if (y2>y1) {
                                    dy = 15;
                                    dx = 0;
                                }

                                else if (y1>y2) {
                                    dy = -15;
                                    dx = 0;
                                }

                                else if (y2 == y1) {
                                    dx = dy = 0;
                                }
                            }

                            else if (x2>x1) {

                                if (y2>y1) {

                                    float m = (float) (y2 - y1) / (float) (x2 - x1);
                                    // The value a is 90 degrees minus atan(m), converted to
                                    // radians. For example, with m = 1, atan(m) is π/4 and a ≈
                                    // 0.785. Then dx = 15·sin(0.785) ≈ 10.61 and dy =
                                    // 15·sin(π/4) ≈ 10.61.
                                    double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                    dx = 15 * Math.sin(a);
                                    dy = 15 * Math.sin(Math.atan(m));
                                }

                                else if (y1>y2) {

                                    float m = (float) (y1 - y2) / (float) (x2 - x1);
                                    double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                    dx = 15 * Math.sin(a);
                                    dy = -(15 * Math.sin(Math.atan(m)));
                                }

                                else if (y2 == y1) {

                                    // When y is equal, m is 0 and a is π/2. That gives dx =
                                    // 15·sin(1.571) = 15, with no vertical step.
                                    float m = (float) (y2 - y1) / (float) (x2 - x1);
                                    double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                    dx = 15 * Math.sin(a);
                                    dy = 0;
                                }
                            }

                            else if (x1>x2) {

                                // Enemies to the left reuse the same magnitudes with dx negated.
                                // When the enemy is higher on screen, y2 is below y1 and dy is
                                // negated as well.
                                if (y2>y1) {

                                    float m = (float) (y2 - y1) / (float) (x1 - x2);
                                    double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                    dx = -(15 * Math.sin(a));
                                    dy = 15 * Math.sin(Math.atan(m));
                                }

                                else if (y1>y2) {

                                    float m = (float) (y1 - y2) / (float) (x1 - x2);
                                    double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                    dx = -(15 * Math.sin(a));
                                    dy = -(15 * Math.sin(Math.atan(m)));
                                }

                                else if (y2 == y1) {

                                    float m = (float) (y2 - y1) / (float) (x1 - x2);
                                    double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                    dx = -(15 * Math.sin(a));
                                    dy = 0;
                                }
                            }
                        }
                    }

                    ((UnitData) actors.get(i)).accelZ = dx;
                    ((UnitData) actors.get(i)).damage = dy;
                }

                ((UnitData) actors.get(i)).sprite.translate(((UnitData) actors.get(i)).accelZ, ((UnitData) actors.get(i)).damage);
            }

            // Types 0, 1, 3 and 4 recompute the step every tick toward the last matching live
            // enemy. With no match, accelZ and damage keep their previous values and the actor
            // keeps moving along them.
            if (((UnitData) actors.get(i)).type == 0 || ((UnitData) actors.get(i)).type == 4 || ((UnitData) actors.get(i)).type == 3 || ((UnitData) actors.get(i)).type == 1) {

                for (int j = 0; j < enemies.size(); j++) {
                    if (((UnitCard) enemies.get(j)).kind == 0 && ((UnitCard) enemies.get(j)).critChance == ((UnitData) actors.get(i)).level) {

                        int x1 = ((UnitData) actors.get(i)).sprite.getX();
                        int y1 = ((UnitData) actors.get(i)).sprite.getY();

                        int x2 = ((UnitCard) enemies.get(j)).icon.getX();
                        int y2 = ((UnitCard) enemies.get(j)).icon.getY() - 20;

                        if (x2 == x1) {
                            if (y2>y1) {
                                dy = 15;
                                dx = 0;
                            }

                            else if (y1>y2) {
                                dy = -15;
                                dx = 0;
                            }

                            else if (y2 == y1) {
                                dx = dy = 0;
                            }
                        }

                        else if (x2>x1) {

                            if (y2>y1) {

                                float m = (float) (y2 - y1) / (float) (x2 - x1);
                                double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                dx = 15 * Math.sin(a);
                                dy = 15 * Math.sin(Math.atan(m));
                            }

                            else if (y1>y2) {

                                float m = (float) (y1 - y2) / (float) (x2 - x1);
                                double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                dx = 15 * Math.sin(a);
                                dy = -(15 * Math.sin(Math.atan(m)));
                            }

                            else if (y2 == y1) {

                                float m = (float) (y2 - y1) / (float) (x2 - x1);
                                double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                dx = 15 * Math.sin(a);
                                dy = 0;
                            }
                        }

                        else if (x1>x2) {

                            if (y2>y1) {

                                float m = (float) (y2 - y1) / (float) (x1 - x2);
                                double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                dx = -(15 * Math.sin(a));
                                dy = 15 * Math.sin(Math.atan(m));
                            }

                            else if (y1>y2) {

                                float m = (float) (y1 - y2) / (float) (x1 - x2);
                                double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                dx = -(15 * Math.sin(a));
                                dy = -(15 * Math.sin(Math.atan(m)));
                            }

                            else if (y2 == y1) {

                                float m = (float) (y2 - y1) / (float) (x1 - x2);
                                double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                dx = -(15 * Math.sin(a));
                                dy = 0;
                            }
                        }

                        ((UnitData) actors.get(i)).accelZ = dx;
                        ((UnitData) actors.get(i)).damage = dy;
                    }
                }

                ((UnitData) actors.get(i)).sprite.translate(((UnitData) actors.get(i)).accelZ, ((UnitData) actors.get(i)).damage);
            }

            // Type 7 does no targeting. It moves each tick by its own angle and velocityX as x and
            // y offsets.
            if (((UnitData) actors.get(i)).type == 7) {

                ((UnitData) actors.get(i)).sprite.translate(((UnitData) actors.get(i)).angle, ((UnitData) actors.get(i)).velocityX);
            }
        }
    }
    public int fifthRewardTool;
    
    /**
     * Applies each actor's effect to the enemies and towers it overlaps, once per call. Damage is
     * read from LevelData.damageTable by the actor's type and gridY. Only enemies with kind 0 are
     * ever affected. Single-hit actors remove themselves from actors inside the loop and then
     * break out of the enemy scan. Because the outer index still advances afterwards, the actor
     * that slides into slot i is first visited on the next call.
     */
    private void resolveActions() {
        for (int i = 0; i < this.actors.size(); i++) {
            int damage;
            
            // 레벨데이터 - 공격 테이블[액터 타입][열] /3*4
            if (((UnitData) this.actors.get(i)).isUpgraded) {
                // Upgraded actors deal a third of the table value times four, with integer
                // division done first. A table value of 10 gives 10/3=3, then 3*4=12. A value of 7
                // gives 2*4=8. Values below 3 give 0.
                damage = ((LevelData.damageTable[((UnitData) this.actors.get(i)).type][((UnitData) this.actors.get(i)).gridY] / 3)) * 4;
                
            } // i번째 액터의 줄에다가, 레벨데이터/3*4 한다.
            else {
                // Non-upgraded actors use the table value as is, indexed by the same type and
                // gridY. Both indices must lie inside damageTable, or the read throws.
                damage = LevelData.damageTable[((UnitData) this.actors.get(i)).type][((UnitData) this.actors.get(i)).gridY];
                
            } // 해당 액터가 업그레이드 x -> 해당 번째의 레벨데이터 업그레이드 하기전 해당 번째 액터.
            
            // 액터 타입 체크
            switch (((UnitData) this.actors.get(i)).type) {
            // 타입별 액터 구현
            
                case 0:
                    // Type 0 is a single-hit shot. It damages the first matching enemy it
                    // overlaps, then removes itself.
                    for (int j = 0; j < this.enemies.size(); j++) {
                        // Enemies whose kind is not 0 are never hit by any actor type in this
                        // method.
                        if (((UnitCard) this.enemies.get(j)).kind != 0) {
                            continue;
                        }
                        
                        // 에너미의 데이터2와 ally의 레벨이 같은 경우와 공격 사정거리 내에 있는 경우 - 데미지
                        if ((((UnitCard) this.enemies.get(j)).critChance == ((UnitData) this.actors.get(i)).level) && (((UnitData) this.actors.get(i)).sprite.getX() >= ((UnitCard) this.enemies.get(j)).icon.getX() - ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2)) {
                            if ((((UnitData) this.actors.get(i)).sprite.getX() <= ((UnitCard) this.enemies.get(j)).icon.getX() + ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2)) {
                                if (((UnitData) this.actors.get(i)).sprite.getY() >= ((UnitCard) this.enemies.get(j)).icon.getY() - ((UnitCard) this.enemies.get(j)).icon.getHeight()) {
                                    if (((UnitData) this.actors.get(i)).sprite.getY() <= ((UnitCard) this.enemies.get(j)).icon.getY()) {
                                       
                                        // A second, tighter box must also hold: within 10 px of
                                        // icon x, and from 30 above to 10 below icon y. Where the
                                        // two boxes differ, only their overlap counts, so the shot
                                        // must pass both.
                                        if (((UnitData) this.actors.get(i)).sprite.getX() >= ((UnitCard) this.enemies.get(j)).icon.getX() - 10) {
                                            if (((UnitData) this.actors.get(i)).sprite.getX() <= ((UnitCard) this.enemies.get(j)).icon.getX() + 10) {
                                                if (((UnitData) this.actors.get(i)).sprite.getY() >= ((UnitCard) this.enemies.get(j)).icon.getY() - 30) {
                                                    if (((UnitData) this.actors.get(i)).sprite.getY() <= ((UnitCard) this.enemies.get(j)).icon.getY() + 10) {
                                                    	// 액터 위치와 에너미 위치가 일치한다면
                                                    	
                                                    	// 에너미인 경우 몬스터의 체력감소
                                                        ((UnitCard) this.enemies.get(j)).heal -= damage;
                                                        ((UnitCard) this.enemies.get(j)).locked = true;
                                                        ((UnitCard) this.enemies.get(j)).maxLevel = 0;  // 레벨 0으로 만들고
                                                        
                                                       
                                                        // Towers that are in state 0 and whose serial equals the
                                                        // actor's gridX show their barrel image at the
                                                        // enemy, 40 px above the icon. The tower's height
                                                        // then takes the enemy's critChance.
                                                        for (int k = 0; k < this.towers.size(); k++) {
                                                        	
                                                            if (((Tower) this.towers.get(k)).state != 0) {
                                                            	// 타워상태가 0이 아닌경우들
                                                                
                                                            	
                                                            } else if (((Tower) this.towers.get(k)).serial == ((UnitData) this.actors.get(i)).gridX) {
                                                            	
                                                                // The visibility check is there so setVisible is
                                                                // only called when the image is hidden. The
                                                                // repositioning and the animation restart run either
                                                                // way.
                                                                if (!((Tower) this.towers.get(k)).slot.isVisible()) {
                                                                ((Tower) this.towers.get(k)).slot.setVisible(true);
                                                                }
                                                                
                                                                ((Tower) this.towers.get(k)).slot.setPosition(((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 40);
                                                                
                                                                ((Tower) this.towers.get(k)).slot.setAnimation(0);
                                                                ((Tower) this.towers.get(k)).height = ((UnitCard) this.enemies.get(j)).critChance;
                                                                
                                                            }
                                                        }
                                                        
                                                        // 액터 소모품이므로 지워주세요.
                                                        this.actors.remove(i);
                                                        // This break leaves only the enemy loop. One enemy
                                                        // per shot is hit, and the removed actor is not read
                                                        // again in this pass.
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Leaving the switch returns to the actor loop. The removal above has already
                    // shifted later actors down by one.
                    break;
                    
                // Type 1 is the same single hit as type 0, and it also stuns. It sets stunned and
                // resets attackCount on the enemy.
                case 1:
                    for (int j = 0; j < this.enemies.size(); j++) {
                        // All three exclusions are folded into one test: kind not 0, critChance
                        // not equal to the actor's level, or kindB of 100 or more.
                        if ((((UnitCard) this.enemies.get(j)).kind != 0) || (((UnitCard) this.enemies.get(j)).critChance != ((UnitData) this.actors.get(i)).level) || (((UnitCard) this.enemies.get(j)).kindB >= 100)) {
                            continue;
                        }
                        
                        // The box test is the same pair of boxes as in type 0.
                        if (((UnitData) this.actors.get(i)).sprite.getX() >= ((UnitCard) this.enemies.get(j)).icon.getX() - ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2) { 
                            if ((((UnitData) this.actors.get(i)).sprite.getX() <= ((UnitCard) this.enemies.get(j)).icon.getX() + ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2)) {
                                if (((UnitData) this.actors.get(i)).sprite.getY() >= ((UnitCard) this.enemies.get(j)).icon.getY() - ((UnitCard) this.enemies.get(j)).icon.getHeight()) {
                                    if (((UnitData) this.actors.get(i)).sprite.getY() <= ((UnitCard) this.enemies.get(j)).icon.getY()) {
                                   
                                        if (((UnitData) this.actors.get(i)).sprite.getX() >= ((UnitCard) this.enemies.get(j)).icon.getX() - 10) {
                                            if (((UnitData) this.actors.get(i)).sprite.getX() <= ((UnitCard) this.enemies.get(j)).icon.getX() + 10) {
                                                if (((UnitData) this.actors.get(i)).sprite.getY() >= ((UnitCard) this.enemies.get(j)).icon.getY() - 30) {
                                                    if (((UnitData) this.actors.get(i)).sprite.getY() <= ((UnitCard) this.enemies.get(j)).icon.getY() + 10) {
                                                    
                                                    	((UnitCard) this.enemies.get(j)).stunned = true;
                                                        ((UnitCard) this.enemies.get(j)).stunTick = 0;
                                                        ((UnitCard) this.enemies.get(j)).heal -= damage;
                                                        ((UnitCard) this.enemies.get(j)).locked = true;
                                                        ((UnitCard) this.enemies.get(j)).maxLevel = 0;
                                                        
                                                        // Here the barrel image is placed 20 px above the
                                                        // enemy instead of 40.
                                                        for (int z = 0; z < this.towers.size(); z++) {
                                                            if (((Tower) this.towers.get(z)).state != 0) {
                                                                
                                                            } else if (((Tower) this.towers.get(z)).serial == ((UnitData) this.actors.get(i)).gridX) {
                                                            	
                                                                if (!((Tower) this.towers.get(z)).slot.isVisible()) {
                                                                    ((Tower) this.towers.get(z)).slot.setVisible(true);
                                                                }
                                                                ((Tower) this.towers.get(z)).slot.setPosition(((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 20);
                                                                
                                                                ((Tower) this.towers.get(z)).slot.setAnimation(0);
                                                                ((Tower) this.towers.get(z)).height = ((UnitCard) this.enemies.get(j)).critChance;
                                                            }
                                                        }
                                                        
                                                        // The actor is consumed on its first hit, like type
                                                        // 0.
                                                        this.actors.remove(i);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Ends type 1.
                    break;


                // Type 2 pierces: it is never removed here and keeps flying through enemies. It is
                // not filtered by level or kindB, only by kind and the outer box.
                case 2:
                    for (int j = 0; j < this.enemies.size(); j++) {
                    	
                        if (((UnitCard) this.enemies.get(j)).kind != 0) {
                            continue;
                        }
                        // The x test is written as continue/else-if. If sprite x is beyond the
                        // right edge, nothing happens for this enemy, and the scan moves on to the
                        // next one.
                        if (((UnitData) this.actors.get(i)).sprite.getX() < ((UnitCard) this.enemies.get(j)).icon.getX() - ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2) {
                            continue;
                        } else if (((UnitData) this.actors.get(i)).sprite.getX() <=  ((UnitCard) this.enemies.get(j)).icon.getX() + ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2) {
                           
                            	// The y test follows the same pattern: above the top edge is
                            	// skipped, below icon.y falls through with no effect.
                            	if (((UnitData) this.actors.get(i)).sprite.getY() < ((UnitCard) this.enemies.get(j)).icon.getY() - ((UnitCard) this.enemies.get(j)).icon.getHeight()) {
                                    continue;
                                } else if (((UnitData) this.actors.get(i)).sprite.getY() <= ((UnitCard) this.enemies.get(j)).icon.getY()) {                     

                                    // attackCount holds the critChance of the last enemy this
                                    // actor hit. An enemy with the same critChance is not hit
                                    // again on the following calls. This stops one overlap that
                                    // lasts several frames from dealing damage every frame. An
                                    // enemy with a different critChance resets it.
                                    if (((UnitData) this.actors.get(i)).attackCount != ((UnitCard) this.enemies.get(j)).critChance) {
                                    
                                    	((UnitData) this.actors.get(i)).attackCount = (
                                        		((UnitCard) this.enemies.get(j)).critChance);
                                        ((UnitCard) this.enemies.get(j)).heal -= damage;
                                        
                                        ((UnitCard) this.enemies.get(j)).locked = true;
                                        ((UnitCard) this.enemies.get(j)).maxLevel = 0;

                                        // Every tower whose serial equals the actor's gridX and whose
                                        // kind is 2 gets a new Slot2 in its sprites list, one per
                                        // hit. Tower state is not checked here.
                                        for (int k = 0; k < this.towers.size(); k++) {
                                            // The tower's serial is compared with the actor's gridX.
                                            // The same pairing is used in every case of this
                                            // method.
                                            if (((Tower) this.towers.get(k)).serial != ((UnitData) this.actors.get(i)).gridX) {
                                                continue;
                                            }
                                            if (((Tower) this.towers.get(k)).kind != 2) {
                                                continue;
                                            }
                                            
                                            // hp랑 gridX가 일치하고 kind가 2인 경우
                                            Slot2 bullet =  new Slot2(((Tower) this.towers.get(k)).slot,
                                            		((UnitCard) this.enemies.get(j)).critChance);
                                            // The Slot2 owner is the tower's barrel image, so
                                            // making it visible shows that shared image.
                                            bullet.owner.setVisible(true);
                                            
                                           
                                            ((Tower)this.towers.get(k)).sprites.add(bullet);
                                        }
                                    }
                                }
                        }
                    }
                    // Ends type 2.
                    break;                    
            



                // Type 3 is a single hit with splash. The first enemy is matched by level, kindB
                // under 100 and both boxes, like type 1.
                case 3:
                    for (int j = 0; j < this.enemies.size(); j++) {
                        if (((UnitCard) this.enemies.get(j)).kind != 0) {
                            continue;
                        }
                        
                        // kindB of 100 or more excludes the enemy, as in type 1.
                        if ((((UnitCard) this.enemies.get(j)).critChance == ((UnitData) this.actors.get(i)).level) && (((UnitCard) this.enemies.get(j)).kindB < 100)) {
                        
                        	
                            // The outer box is the same as in type 0.
                            if (((UnitData) this.actors.get(i)).sprite.getX() >= ((UnitCard) this.enemies.get(j)).icon.getX() - ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2) {
                                if (((UnitData) this.actors.get(i)).sprite.getX() <=((UnitCard) this.enemies.get(j)).icon.getX() + ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2) {
                                    if (((UnitData) this.actors.get(i)).sprite.getY() >= ((UnitCard) this.enemies.get(j)).icon.getY() - ((UnitCard) this.enemies.get(j)).icon.getHeight()) {
                                        if (((UnitData) this.actors.get(i)).sprite.getY() <=((UnitCard) this.enemies.get(j)).icon.getY()) {
                                            
                                            // The inner box is the same as in type 0.
                                            if (((UnitData) this.actors.get(i)).sprite.getX() >= ((UnitCard) this.enemies.get(j)).icon.getX() - 10) {
                                                if (((UnitData) this.actors.get(i)).sprite.getX() <= ((UnitCard) this.enemies.get(j)).icon.getX() + 10) {
                                                    if (((UnitData) this.actors.get(i)).sprite.getY() >= ((UnitCard) this.enemies.get(j)).icon.getY() - 30) {
                                                        if (((UnitData) this.actors.get(i)).sprite.getY() <=((UnitCard) this.enemies.get(j)).icon.getY() + 10) {
                                                            ((UnitCard) this.enemies.get(j)).heal -= damage;
                                                            ((UnitCard) this.enemies.get(j)).locked = true;
                                                            ((UnitCard) this.enemies.get(j)).maxLevel = 0;
                                                            
                                                            // The barrel image goes to the struck enemy, 40 px
                                                            // up.
                                                            for (int k = 0; k < this.towers.size(); k++) {
                                                                if (((Tower) this.towers.get(k)).state != 0) {
                                                                    continue;
                                                                } else if ( ((Tower) this.towers.get(k)).serial == ((UnitData) this.actors.get(i)).gridX) {
                                                                    
                                                                    if (!((Tower) this.towers.get(k)).slot.isVisible()) {
                                                                        ((Tower) this.towers.get(k)).slot.setVisible(true);
                                                                    }
                                                                  
                                                                    
                                                                    ((Tower) this.towers.get(k)).slot.setPosition(((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 40);
                                                                    
                                                                    ((Tower) this.towers.get(k)).slot.setAnimation(0);
                                                                    ((Tower) this.towers.get(k)).height =  (((UnitCard) this.enemies.get(j)).critChance);
                                                                }
                                                            }
                                                            
                                                            // The splash damages every other kind-0 enemy whose
                                                            // icon lies strictly within 50 px of the struck
                                                            // enemy's icon on both axes. The bounds are
                                                            // exclusive: exactly 50 px away is skipped. Splash
                                                            // targets are not filtered by level or kindB, and j2
                                                            // == j is skipped so the main target is not hit
                                                            // twice.
                                                            for (int j2 = 0; j2 < this.enemies.size();  j2++) {
                                                                if (((UnitCard) this.enemies.get(j2)).kind != 0) {
                                                                    continue;
                                                                } else if ((j2 == j) ||  (((UnitCard) this.enemies.get( j2)).icon.getX() <= ((UnitCard) this.enemies.get(j)).icon.getX() - 50) || (((UnitCard) this.enemies.get(j2)).icon.getX() >= ((UnitCard) this.enemies.get(j)).icon.getX() + 50)) {
                                                                    continue;
                                                                } else if (((UnitCard) this.enemies.get(j2)).icon.getY() <= ((UnitCard) this.enemies.get(j)).icon.getY() - 50) {
                                                                    continue;
                                                                } else if (((UnitCard) this.enemies.get(j2)).icon.getY() >= ((UnitCard) this.enemies.get(j)).icon.getY() + 50) {
                                                                    continue;
                                                                } else {
                                                                    ((UnitCard) this.enemies.get(j2)).heal -= damage;
                                                                    ((UnitCard) this.enemies.get(j2)).locked = true;
                                                                    ((UnitCard) this.enemies.get(j2)).maxLevel = 0;
                                                                }
                                                            }
                                                            
                                                            // The actor is removed after the splash, so the
                                                            // splash always completes before the actor goes.
                                                            this.actors.remove(i);
                                                            // Ends the enemy scan after the one primary hit.
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Ends type 3.
                    break;
                    
                    
                    // case 4인 액터
                case 4:
                    // The loop runs over enemies in list order, and the first one that matches is
                    // the primary target.
                    for (int j = 0; j < this.enemies.size(); j++) {
                        if (((UnitCard) this.enemies.get(j)).kind != 0) {
                            continue;
                        }
                        
                        // The level and kindB filters are the same as in type 3.
                        if ((((UnitCard) this.enemies.get(j)).critChance == ((UnitData) this.actors.get(i)).level) && (((UnitCard) this.enemies.get(j)).kindB < 100)) {
                        	
                            // The outer box is the same as in type 0.
                            if (((UnitData) this.actors.get(i)).sprite.getX() >= ((UnitCard) this.enemies.get(j)).icon.getX() - ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2) {
                                if (((UnitData) this.actors.get(i)).sprite.getX() <=((UnitCard) this.enemies.get(j)).icon.getX() + ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2) {
                                    if (((UnitData) this.actors.get(i)).sprite.getY() >= ((UnitCard) this.enemies.get(j)).icon.getY() - ((UnitCard) this.enemies.get(j)).icon.getHeight()) {
                                        if (((UnitData) this.actors.get(i)).sprite.getY() <=((UnitCard) this.enemies.get(j)).icon.getY()) {
                                      
                                            

                                            // The inner box is the same as in type 0.
                                            if (((UnitData) this.actors.get(i)).sprite.getX() >= ((UnitCard) this.enemies.get(j)).icon.getX() - 10) {
                                                if (((UnitData) this.actors.get(i)).sprite.getX() <= ((UnitCard) this.enemies.get(j)).icon.getX() + 10) {
                                                    if (((UnitData) this.actors.get(i)).sprite.getY() >= ((UnitCard) this.enemies.get(j)).icon.getY() - 30) {
                                                        if (((UnitData) this.actors.get(i)).sprite.getY() <=((UnitCard) this.enemies.get(j)).icon.getY() + 10) {
                                                            ((UnitCard) this.enemies.get(j)).flipX = true;
                                                            ((UnitCard) this.enemies.get(j)).slowTick = 0;
                                                            ((UnitCard) this.enemies.get(j)).heal -= damage;
                                                            ((UnitCard) this.enemies.get(j)).locked = true;
                                                            ((UnitCard) this.enemies.get(j)).maxLevel = 0;
                                                            
                                                            // The barrel image goes to the struck enemy, 40 px
                                                            // up.
                                                            for (int k = 0; k < this.towers.size(); k++) {
                                                                if (((Tower) this.towers.get(k)).state != 0) {
                                                                    continue;
                                                                } else if (((Tower) this.towers.get(k)).serial == ((UnitData) this.actors.get(i)).gridX){
                                                                    if (!((Tower) this.towers.get(k)).slot.isVisible()) {
                                                                        ((Tower) this.towers.get(k)).slot.setVisible(true);
                                                                    }
                                                                    
                                                                    ((Tower) this.towers.get(k)).slot.setPosition(((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 40);

                                                                    
                                                                    ((Tower) this.towers.get(k)).slot.setAnimation(0);
                                                                    ((Tower) this.towers.get(k)).height = (((UnitCard) this.enemies.get(j)).critChance);
                                                                }
                                                            }
                                                            
                                                            // The splash square is the same exclusive 50 px
                                                            // square as type 3, and it applies the same
                                                            // flipX/posX change.
                                                            for (int j3 = 0;  j3 < this.enemies.size(); j3++) {
                                                                if (((UnitCard) this.enemies.get( j3)).kind != 0) {
                                                                    continue;
                                                                } else if ((j3 == j) ||  (((UnitCard) this.enemies.get( j3)).icon.getX() <= ((UnitCard) this.enemies.get(j)).icon.getX() - 50) || (((UnitCard) this.enemies.get(j3)).icon.getX() >= ((UnitCard) this.enemies.get(j)).icon.getX() + 50)) {
                                                                    continue;
                                                                } else if (((UnitCard) this.enemies.get(j3)).icon.getY() <= ((UnitCard) this.enemies.get(j)).icon.getY() - 50) {
                                                                    continue;
                                                                } else if (((UnitCard) this.enemies.get(j3)).icon.getY() >=  ((UnitCard) this.enemies.get(j)).icon.getY() + 50) {
                                                                    continue;
                                                                } else {
                                                                    ((UnitCard) this.enemies.get(j3)).flipX = true;
                                                                    ((UnitCard) this.enemies.get(j3)).slowTick = 0;
                                                                    ((UnitCard) this.enemies.get(j3)).heal -= damage;
                                                                    ((UnitCard) this.enemies.get(j3)).locked = true;
                                                                    ((UnitCard) this.enemies.get(j3)).maxLevel = 0;
                                                                }
                                                            }
                                                            
                                                            // The actor is consumed after the splash.
                                                            this.actors.remove(i);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Ends type 4.
                    break;
                    
                    
                    
                // Type 5 acts only while its sprite shows frame 3. On any other frame it waits
                // until the animation finishes and is then removed. It deals area damage on every
                // call made while frame 3 is showing.
                case 5:
                    // The frame test comes before the finished test. While frame 3 is showing, the
                    // actor is never removed here.
                    if (((UnitData) this.actors.get(i)).sprite.getFrame() != 3) {
                 
                        // A running animation on another frame leaves the actor untouched this
                        // pass.
                        if (!(((UnitData) this.actors.get(i)).sprite.isFinished())) {
                            break;
                        }
                        
                        // Once the animation has finished, the actor is removed without dealing
                        // damage.
                        this.actors.remove(i);
                        break;
                    } else {
                        // For each tower whose serial equals the actor's gridX, the tower's x and
                        // y serve as an origin. The distance from that origin to
                        // each kind-0 enemy is measured.
                        for (int k = 0; k < this.towers.size(); k++) {
                            if (((Tower) this.towers.get(k)).serial != ((UnitData) this.actors.get(i)).gridX) {
                                continue;
                            }
                            
                            // Every kind-0 enemy is tested. No level or kindB filter applies to
                            // type 5.
                            for (int j = 0; j < this.enemies.size(); j++) {
                            	  
                                if (((UnitCard) this.enemies.get(j)).kind != 0) {
                                    continue;
                                }
                                
                                // 타워 위치와 에너미 사이의 거리
                                if (((Tower) this.towers.get(k)).x >= ((UnitCard) this.enemies.get(j)).icon.getX()) {
                                    
                                    // The nearer icon edge is used on x: the left edge when the
                                    // origin is left of icon x, the right edge otherwise. On y,
                                    // icon.y is used when the origin is at or above it, icon.y-30
                                    // when below. For example, origin (100,200) and an icon at x
                                    // 150, width 20, y 210 give dx 100-140=-40 and dy 200-180=20.
                                    // The distance is then sqrt(1600+400)≈44.7.
                                    if (((Tower) this.towers.get(k)).y >= ((UnitCard) this.enemies.get(j)).icon.getY()) {
                                        
                                        ((UnitCard) this.enemies.get(j)).scale = ((float) Math.sqrt((Math.pow(((Tower) this.towers.get(k)).x - (((UnitCard) this.enemies.get(j)).icon.getX() + ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2), 2) + Math.pow(((Tower) this.towers.get(k)).y - ((UnitCard) this.enemies.get(j)).icon.getY(), 2))));
                                    } else {
                                        ((UnitCard) this.enemies.get(j)).scale = ((float) Math.sqrt((Math.pow(((Tower) this.towers.get(k)).x - (((UnitCard) this.enemies.get(j)).icon.getX() + ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2), 2) + Math.pow(((Tower) this.towers.get(k)).y - ((((UnitCard) this.enemies.get(j)).icon.getY()) - 30), 2))));
                                    }
                                } else if (((Tower) this.towers.get(k)).y >= ((UnitCard) this.enemies.get(j)).icon.getY()) {
                                    
                                    ((UnitCard) this.enemies.get(j)).scale = ((float)Math.sqrt((Math.pow(((Tower) this.towers.get(k)).x - (((UnitCard) this.enemies.get(j)).icon.getX() - ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2), 2) + Math.pow(((Tower) this.towers.get(k)).y - ((UnitCard) this.enemies.get(j)).icon.getY(), 2))));
                                } else {
                                    ((UnitCard) this.enemies.get(j)).scale = ((float)Math.sqrt(Math.pow(((Tower) this.towers.get(k)).x - (((UnitCard) this.enemies.get(j)).icon.getX() - ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2), 2) + Math.pow(((Tower) this.towers.get(k)).y - (((UnitCard) this.enemies.get(j)).icon.getY() - 30), 2)));
                                }
                                
                                // The distance is stored in the enemy's scale field and then
                                // compared with rangeTable[tower kind][tower cost]. Enemies
                                // farther than that are skipped; an equal distance still hits.
                                if (((UnitCard) this.enemies.get(j)).scale > LevelData.ranges[((Tower) this.towers.get(k)).kind][((Tower) this.towers.get(k)).level]) {
                                    continue;
                                }
                                
                                ((UnitCard) this.enemies.get(j)).heal -= damage;
                                ((UnitCard) this.enemies.get(j)).locked = true;
                                ((UnitCard) this.enemies.get(j)).maxLevel = 0;
                                  
                         
                                // Each hit adds a Slot2 bound to the barrel image to the tower's
                                // bullets. One tower can add several in a single call.
                                if (!((Tower) this.towers.get(k)).slot.isVisible()) {
                                    ((Tower) this.towers.get(k)).slot.setVisible(true);
                                }
                                  
                                ((Tower) this.towers.get(k)).bullets.add(new Slot2(((Tower) this.towers.get(k)).slot,
                                		((UnitCard) this.enemies.get(j)).critChance));
                      
                                // This is a secondary splash around each enemy that was in range:
                                // other kind-0 enemies strictly within 40 px on both axes. An
                                // enemy near several in-range targets takes damage once per
                                // neighbour.
                                for (int j2 = 0; j2 < this.enemies.size(); j2++) {
                                    if (((UnitCard) this.enemies.get(j2)).kind != 0) {
                                        continue;
                                    } else if ((j2 == j) || (((UnitCard) this.enemies.get(j2)).icon.getX() <= ((UnitCard) this.enemies.get(j)).icon.getX() - 40) || (((UnitCard) this.enemies.get(j2)).icon.getX() >= ((UnitCard) this.enemies.get(j)).icon.getX() + 40)) {
                                        continue;
                                    } else if (((UnitCard) this.enemies.get(j2)).icon.getY() <= ((UnitCard) this.enemies.get(j)).icon.getY() - 40) {
                                        continue;
                                    } else if (((UnitCard) this.enemies.get(j2)).icon.getY() >= ((UnitCard) this.enemies.get(j)).icon.getY() + 40){
                                        continue;
                                    }
                                    
                                    ((UnitCard) this.enemies.get(j2)).heal -= damage;
                                    ((UnitCard) this.enemies.get(j2)).locked = true;
                                    ((UnitCard) this.enemies.get(j2)).maxLevel = 0;
                                }
                            }
                        }
                    }
                    // Ends type 5.
                    break;
                    
                // Type 6 pierces like type 2, with timer as its "last critChance hit" memory. It
                // marks hit enemies dead with zOrder 0 and also splashes within 40 px. It is never
                // removed here.
                case 6:
                    for (int j = 0; j < this.enemies.size(); j++) {
                        if (((UnitCard) this.enemies.get(j)).kind != 0) {
                            continue;
                        }
                        
                        // The outer box uses the continue/else-if form, as in type 2.
                        if (((UnitData) this.actors.get(i)).sprite.getX() <  ((UnitCard) this.enemies.get(j)).icon.getX() - ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2){
                            continue;
                        } else if (((UnitData) this.actors.get(i)).sprite.getX() <= ((UnitCard) this.enemies.get(j)).icon.getX() + ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2) {
                            // The vertical part of the outer box uses the same form.
                            if (((UnitData) this.actors.get(i)).sprite.getY() < ((UnitCard) this.enemies.get(j)).icon.getY() - ((UnitCard) this.enemies.get(j)).icon.getHeight()) {
                                continue;
                            } else if (((UnitData) this.actors.get(i)).sprite.getY() <= ((UnitCard) this.enemies.get(j)).icon.getY()) {
                               
                                
                                // A repeated critChance is skipped, so one overlap lasting several
                                // frames damages only once.
                                if (((UnitData) this.actors.get(i)).timer != ((UnitCard) this.enemies.get(j)).critChance) {
                                    ((UnitData) this.actors.get(i)).timer = ((UnitCard) this.enemies.get(j)).critChance;
                                    ((UnitCard) this.enemies.get(j)).heal -= damage;
                                    ((UnitCard) this.enemies.get(j)).dead = true;
                                    ((UnitCard) this.enemies.get(j)).zOrder = 0;
                                    ((UnitCard) this.enemies.get(j)).locked = true;
                                    ((UnitCard) this.enemies.get(j)).maxLevel = 0;
                                  
                                    // Every tower with a matching serial gets a new visible Slot2 in
                                    // its effects list, whatever its state.
                                    for (int k = 0; k < this.towers.size(); k++) {
                                        if (((Tower) this.towers.get(k)).serial != ((UnitData) this.actors.get(i)).gridX) {
                                            continue;
                                        } else {
                                            
                                            // The Slot2 carries the enemy's critChance along with
                                            // the barrel image.
                                            Slot2 bullet = new Slot2(((Tower) this.towers.get(k)).slot, ((UnitCard) this.enemies.get(j)).critChance);
                                            bullet.owner.setVisible(true);
                                            
                                            
                                            ((Tower) this.towers.get(k)).effects.add(bullet);
                                        }
                                    }
                                    
                                    // The 40 px exclusive splash also sets dead and zOrder 0 on
                                    // each neighbour.
                                    for (int j2 = 0; j2 < this.enemies.size(); j2++) {
                                        if (((UnitCard) this.enemies.get( j2)).kind != 0) {
                                            continue;
                                        } else if ((j2 == j) || (((UnitCard) this.enemies.get(j2)).icon.getX() <= ((UnitCard) this.enemies.get(j)).icon.getX() - 40) || (((UnitCard) this.enemies.get(j2)).icon.getX() >= ((UnitCard) this.enemies.get(j)).icon.getX() + 40)) {
                                            continue;
                                        } else if (((UnitCard) this.enemies.get( j2)).icon.getY() <= ((UnitCard) this.enemies.get(j)).icon.getY() - 40) {
                                            continue;
                                        } else if (((UnitCard) this.enemies.get( j2)).icon.getY() >= ((UnitCard) this.enemies.get( j)).icon.getY() + 40) {
                                            continue;
                                        } else {
                                            ((UnitCard) this.enemies.get( j2)).heal -= damage;
                                            ((UnitCard) this.enemies.get( j2)).dead = true;
                                            ((UnitCard) this.enemies.get( j2)).zOrder = 0;
                                            ((UnitCard) this.enemies.get( j2)).locked = true;
                                            ((UnitCard) this.enemies.get( j2)).maxLevel = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Ends type 6.
                    break;
                    
                // Type 7 is a single hit using only the outer box, with no level filter. It skips
                // enemies whose kindB is 100 or more. It moves the barrel image but does not set
                // tower height.
                case 7:
                    for (int j = 0; j < this.enemies.size(); j++) {
                        // The kind and kindB filters are combined in one test.
                        if ((((UnitCard) this.enemies.get(j)).kind != 0) || (((UnitCard) this.enemies.get(j)).kindB >= 100)) {
                            continue;
                        }
                        
                        // This is the left edge of the outer box.
                        if (((UnitData) this.actors.get(i)).sprite.getX() <  ((UnitCard) this.enemies.get(j)).icon.getX() - ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2){
                            continue;
                        } else if (((UnitData) this.actors.get(i)).sprite.getX() <= ((UnitCard) this.enemies.get(j)).icon.getX() + ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2) {
                            // This is the top edge of the outer box.
                            if (((UnitData) this.actors.get(i)).sprite.getY() < ((UnitCard) this.enemies.get(j)).icon.getY() - ((UnitCard) this.enemies.get(j)).icon.getHeight()) {
                                continue;
                            } else if (((UnitData) this.actors.get(i)).sprite.getY() <= ((UnitCard) this.enemies.get(j)).icon.getY()) {
                                

                                ((UnitCard) this.enemies.get(j)).heal -= damage;
                                ((UnitCard) this.enemies.get(j)).locked = true;
                                ((UnitCard) this.enemies.get(j)).maxLevel = 0;
                                
                                // The barrel image goes 20 px above the enemy.
                                for (int k = 0; k < this.towers.size(); k++) {
                                    if (((Tower) this.towers.get(k)).state != 0) {
                                        continue;
                                    } else if (((Tower) this.towers.get(k)).serial == ((UnitData) this.actors.get(i)).gridX) {
                                       
                                        if (!((Tower) this.towers.get(k)).slot.isVisible()) {
                                            ((Tower) this.towers.get(k)).slot.setVisible(true);
                                        }
                                        ((Tower) this.towers.get(k)).slot.setPosition(((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 20);
                                        ((Tower) this.towers.get(k)).slot.setAnimation(0);
                                    }
                                }
                                
                                // The actor is consumed on its first hit.
                                this.actors.remove(i);
                                break;
                            }
                        }
                    }
                    // Ends type 7.
                    break;
                    
                // Type 8 is driven by its animation frame. On frame 2 it damages each
                // level-matched enemy and runs collideShots. On frame 3 it moves tower barrels.
                // When the animation finishes it is removed and clearedShots is emptied.
                case 8:
                    for (int j = 0; j < this.enemies.size(); j++) {
                        if (((UnitCard) this.enemies.get(j)).kind != 0) {
                            continue;
                        } else if ((((UnitCard) this.enemies.get(j)).critChance != ((UnitData) this.actors.get(i)).level)) {
                            continue;
                        } else if (((UnitData) this.actors.get(i)).sprite.getFrame() == 2) {
                            ((UnitCard) this.enemies.get(j)).heal -= damage;
                            ((UnitCard) this.enemies.get(j)).locked = true;
                            ((UnitCard) this.enemies.get(j)).maxLevel = 0;
                            
                          
                            
                            // The reach grows with gridY in steps of 14. gridY 0 gives 14, and
                            // gridY 2 gives (2+1)*14=42.
                            int dist = (((UnitData) this.actors.get(i)).gridY + 1) * 14;
                            int gridX = ((UnitData) this.actors.get(i)).gridX;
                            int level = ((UnitData) this.actors.get(i)).level;
                            float speed = ((UnitData) this.actors.get(i)).moveSpeed;
                            // collideShots runs once per matched enemy with the same arguments, so
                            // it can run several times in a single call.
                            this.collideShots(dist, gridX, level, damage);
                          
                        }
                        
                        // Frame 3 re-aims the barrel of each state-0 tower with matching serial at the
                        // current enemy. The last enemy scanned therefore wins.
                        if (((UnitData) this.actors.get(i)).sprite.getFrame() == 3) {
                            for (int k = 0; k < this.towers.size(); k++) {
                                if (((Tower) this.towers.get(k)).state != 0) {
                                    continue;
                                } else if (((Tower) this.towers.get(k)).serial == ((UnitData) this.actors.get(i)).gridX) {
                                    
                                    // The barrel is made visible only when it is hidden.
                                    if (!((Tower)this.towers.get(k)).slot.isVisible()) {
                                    	((Tower) this.towers.get(k)).slot.setVisible(true);                                   
                                    }
                                    
                                    ((Tower) this.towers.get(k)).slot.setPosition(((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 40);
                                    
                                    ((Tower) this.towers.get(k)).slot.setAnimation(0);
                                    ((Tower) this.towers.get(k)).height = (((UnitCard) this.enemies.get(j)).critChance);
                                }
                            }
                        }
                     
                        // This check sits inside the enemy loop, so it is only reached when at
                        // least one matching enemy exists. With none, a finished type-8 actor
                        // stays in the list.
                        if (((UnitData) this.actors.get(i)).sprite.isFinished()) {
                            this.actors.remove(i);
                            // removeAll with the list itself empties clearedShots.
                            this.clearedShots.removeAll(this.clearedShots);
                            break;
                        }
                    }
                    // Ends type 8.
                    break;
                    
                    
                    
                // Type 9 has the same frame-3 gate as type 5, and measures distance from the same
                // tower origin. The y reference is always icon.y-20.
                case 9:
                    // Frames other than 3 only wait for the animation to finish and then remove
                    // the actor.
                    if (((UnitData) this.actors.get(i)).sprite.getFrame() != 3) {
                    
                        if (!(((UnitData) this.actors.get(i)).sprite.isFinished())) {
                            break;
                        }
                        
                        this.actors.remove(i);
                        break;
                    } else {
                        // Only towers whose serial equals the actor's gridX are measured from.
                        for (int k = 0; k < this.towers.size(); k++) {
                            if (((Tower) this.towers.get(k)).serial != ((UnitData) this.actors.get(i)).gridX) {
                                continue;
                            }
                            
                            // All kind-0 enemies are measured; there is no level filter.
                            for (int j = 0; j < this.enemies.size(); j++) {
                            
                                if (((UnitCard) this.enemies.get(j)).kind != 0) {
                                    continue;
                                }
                        
                                // The left edge is used when the origin lies left of icon x, and
                                // the right edge otherwise.
                                if (((Tower) this.towers.get(k)).x >= ((UnitCard) this.enemies.get(j)).icon.getX()) {
                                    ((UnitCard) this.enemies.get(j)).scale = ((float) Math.sqrt((Math.pow(((Tower) this.towers.get(k)).x - (((UnitCard) this.enemies.get(j)).icon.getX() + ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2), 2) +  Math.pow(((Tower) this.towers.get( k)).y - (((UnitCard) this.enemies.get(j)).icon.getY() - 20), 2))));
                                } else {
              
                                    ((UnitCard) this.enemies.get(j)).scale = ((float) Math.sqrt((Math.pow(((Tower) this.towers.get(k)).x - (((UnitCard) this.enemies.get( j)).icon.getX() - ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2), 2) + Math.pow(((Tower) this.towers.get(k)).y -  (((UnitCard) this.enemies.get(j)).icon.getY() - 20), 2))));
                                }
                                
                                // The same rangeTable limit as type 5 applies. In-range enemies
                                // are also set hidden with timer 0.
                                if (((UnitCard) this.enemies.get(j)).scale > LevelData.ranges[((Tower) this.towers.get(k)).kind][((Tower) this.towers.get(k)).level]) {
                                    continue;
                                }
                                
                                ((UnitCard) this.enemies.get(j)).heal -= damage;
                                ((UnitCard) this.enemies.get(j)).locked = true;
                                ((UnitCard) this.enemies.get(j)).maxLevel = 0;
                            
                                ((UnitCard) this.enemies.get(j)).hidden = true;
                                ((UnitCard) this.enemies.get(j)).timer = 0;
                               
                              
                                
                                // The barrel is made visible only when it is hidden.
                                if (!((Tower) this.towers.get(k)).slot.isVisible()) {
                                    ((Tower) this.towers.get(k)).slot.setVisible(true);
                                    
                                }
                                
                              
                                // Each hit adds a Slot2 to the tower's impactEffects.
                                Slot2 bullet = new Slot2(((Tower) this.towers.get(k)).slot, ((UnitCard) this.enemies.get(j)).critChance);
                                ((Tower) this.towers.get(k)).targets.add(bullet);
                            }
                        }
                    }
                    // Ends type 9.
                    break;
                    
                  
                // Type 10 is a beam on level-matched enemies with no position test. Each enemy is
                // locked every call, but damage lands only on calls where a matching state-0 tower
                // has an even frame.
                case 10:
                    for (int j = 0; j < this.enemies.size(); j++) {
                        
                        if (((UnitCard) this.enemies.get(j)).kind != 0) {
                            continue;
                        } else if (((UnitCard) this.enemies.get(j)).critChance != ((UnitData) this.actors.get(i)).level) {
                            continue;
                        }
                        ((UnitCard) this.enemies.get(j)).locked = true;
                        ((UnitCard) this.enemies.get(j)).maxLevel = 0;
                        
                        for (int k = 0; k < this.towers.size(); k++) { 
                            // Each qualifying tower deals damage/20 with integer division. A
                            // damage of 100 gives 5, and any damage under 20 gives 0.
                            if ((((Tower) this.towers.get(k)).state == 0) && (((Tower) this.towers.get(k)).serial == ((UnitData) this.actors.get(i)).gridX) && (((Tower) this.towers.get(k)).frame % 2 == 0)) {
                                ((UnitCard) this.enemies.get(j)).heal -= damage / 20; 
                            }
                        }
                        
                        // Barrel placement only happens on even tower frames. It sits 40 px up
                        // when the tower is selected, 20 otherwise.
                        for (int k = 0; k < this.towers.size(); k++) {
                            if (((Tower) this.towers.get(k)).state != 0) {
                                continue;
                            } else if (((Tower) this.towers.get(k)).serial == ((UnitData) this.actors.get(i)).gridX) {
                                
                                if (!((Tower) this.towers.get(k)).slot.isVisible()) {
                                     ((Tower) this.towers.get(k)).slot.setVisible(true);
                                }
                                
                                // On odd frames the barrel is only made visible, not moved.
                                if (((Tower) this.towers.get(k)).frame % 2 != 0) {
                                    continue;
                                } else if (((Tower) this.towers.get(k)).selected) {
                                  ((Tower) this.towers.get(k)).slot.setPosition(((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 40);
                                } else {
                                    ((Tower) this.towers.get(k)).slot.setPosition(((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 20);
                                }
                                
                                
                                ((Tower) this.towers.get(k)).slot.setAnimation(0);
                                ((Tower) this.towers.get(k)).height = ((UnitCard) this.enemies.get(j)).critChance;
                              
                            }
                        }
                        
                        // As in type 8, removal is only reached from inside the enemy loop, after
                        // at least one matching enemy.
                        if (((UnitData) this.actors.get(i)).sprite.isFinished()) {
                            this.actors.remove(i);
                            break;
                        }
                    } 
                    // Ends type 10.
                    break;
                    
                    
                    
                   
                // Type 11 is type 10 plus marking. On even frames it sets dead and zOrder 0 on the
                // target, and on every kind-0 neighbour strictly within 40 px. The neighbours take
                // no damage.
                case 11:
                    for (int j = 0; j <this.enemies.size(); j++) {
                        
                        if (((UnitCard) this.enemies.get(j)).kind != 0) {
                            continue;
                        } else if (((UnitCard) this.enemies.get(j)).critChance != ((UnitData) this.actors.get(i)).level) {
                            continue;
                        }
                        
                        ((UnitCard) this.enemies.get(j)).locked = true;
                        ((UnitCard) this.enemies.get(j)).maxLevel = 0;
                        
                        // The damage and marking steps run once for each tower that qualifies.
                        for (int k = 0; k < this.towers.size(); k++) {
                            // A tower qualifies only when it is in state 0, its serial equals the
                            // actor's gridX, and its frame is even.
                            if ((((Tower) this.towers.get(k)).state != 0) || (((Tower) this.towers.get(k)).serial != ((UnitData) this.actors.get(i)).gridX) || (((Tower) this.towers.get(k)).frame % 2 != 0)){
                                continue;
                            }
                            
                            ((UnitCard) this.enemies.get(j)).heal -= damage / 20;
                            ((UnitCard) this.enemies.get(j)).dead = true;
                            ((UnitCard) this.enemies.get(j)).zOrder = 0;
                            
                            // The 40 px exclusive square around the target sets dead and zOrder 0
                            // on each neighbour, and nothing else.
                            for (int j2 = 0; j2 < this.enemies.size(); j2++) {
                                if (((UnitCard) this.enemies.get(j2)).kind != 0) {
                                    continue;
                                } else if ((j2 == j) || (((UnitCard)this.enemies.get( j2)).icon.getX() <= ((UnitCard) this.enemies.get(j)).icon.getX() - 40) || (((UnitCard) this.enemies.get(j2)).icon.getX() >= ((UnitCard) this.enemies.get(j)).icon.getX() + 40)) {
                                    continue;
                                } else if (((UnitCard) this.enemies.get( j2)).icon.getY() <= ((UnitCard) this.enemies.get(j)).icon.getY() - 40) {
                                    continue;
                                } else if (((UnitCard)this.enemies.get(j2)).icon.getY() >= ((UnitCard) this.enemies.get(j)).icon.getY() + 40) {
                                    continue;
                                } else {
                                    ((UnitCard) this.enemies.get( j2)).dead = true;
                                    ((UnitCard) this.enemies.get( j2)).zOrder = 0;
                                }
                            }
                        }
                        
                        // The barrel is placed only on even frames of qualifying towers. It sits
                        // 30 px up when the tower is selected, 20 otherwise.
                        for (int k = 0; k < this.towers.size(); k++) {
                            if (((Tower) this.towers.get( k)).state != 0) {
                                continue;
                            } else if (((Tower) this.towers.get( k)).serial != ((UnitData) this.actors.get(i)).gridX) {
                                continue;
                            } else if (((Tower) this.towers.get( k)).frame % 2 != 0){
                                continue;
                            }
                            
                            if (!((Tower) this.towers.get(k)).slot.isVisible()) {
                                ((Tower) this.towers.get( k)).slot.setVisible(true);
                            }
                            
                            // The selected offset differs from type 10.
                            if (((Tower) this.towers.get(k)).selected) {
                                ((Tower) this.towers.get( k)).slot.setPosition(((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 30);
                            } else {
                                ((Tower) this.towers.get( k)).slot.setPosition(((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 20);
                            }
                            
                            ((Tower) this.towers.get( k)).slot.setAnimation(0);
                            ((Tower) this.towers.get( k)).height = ((UnitCard) this.enemies.get(j)).critChance;
                        
                        }
                        
                        // Removal is reached only after at least one level-matched enemy.
                        if (((UnitData) this.actors.get(i)).sprite.isFinished()) {
                            this.actors.remove(i);
                            break;
                        }
                    }
                    
                  
                    // Ends type 11. Other types fall through the switch untouched and are never
                    // removed here.
                    break;
            }
        }
    }

    public int frameIndex;
    private int pressedKey;
    private int releasedKey;
    public int lastCell;
    public int heroX;
    public int heroY;
    public int targetX;
    public int targetY;
    public int heroMonster;
    public int heroDir;
    public boolean hasSound;
    public boolean modeA;
    private int prevTouchX;
    private int prevTouchY;
    public boolean inputPending;
    public SpritePlayer endPanel;
    public SpritePlayer endButton;
    public Bitmap loadingImage;
    private static boolean showHint;
    public Bitmap hintImage;
    public Bitmap centerBanner;
    public Bitmap cursorImage;
    public Bitmap background;
    public Bitmap imgBanner;
    public Bitmap boardImage;
    public SpritePlayer arrowButton;
    public SpritePlayer effectA;
    public SpritePlayer effectB;
    public SpritePlayer retryBtn;
    public SpritePlayer menuBanner;
    public SpritePlayer hudPanel;
    public SpritePlayer bottomPanel;
    public SpritePlayer menuDecor;
    public SpritePlayer menuIcon;
    public int introTimer;
    public int fadeTimer;
    public boolean flashing;
    public boolean fading;
    public boolean menuOpen;
    public int cursorX1;
    public int cursorX2;
    public int cursorY1;
    public int cursorY2;

    /**
     * Drops actors whose sprite has left the 480x320 screen; a position exactly on an edge (x 0 or
     * 480, y 0 or 320) still counts as inside.
     */
    private void removeOutOfBounds()
    {
        for(int i = 0; i < actors.size(); i++)
        {
            if(((UnitData)actors.get(i)).sprite.getX() > 480 || ((UnitData)actors.get(i)).sprite.getX() < 0 || ((UnitData)actors.get(i)).sprite.getY() > 320 || ((UnitData)actors.get(i)).sprite.getY() < 0)
            {
                // Removing at i shifts the next actor into slot i, and the loop then increments
                // past it, so that actor is not checked until the next call.
                actors.remove(i);
            }
        }

    }

    /**
     * For each tower, finds every enemy of kind 0 whose critChance matches the tower's width,
     * turns the tower to face it, and arms matching idle actors for that tower's kind.
     */
    private void aimTowers()
    {
        for(int i = 0; i < towers.size(); i++)
        {
            for(int j = 0; j < enemies.size(); j++)
            {
                if(((UnitCard)enemies.get(j)).kind == 0 && ((UnitCard)enemies.get(j)).critChance == ((Tower)towers.get(i)).width)
                {
                    // The tower's position is read from its x and y fields.
                    int towerX = ((Tower)towers.get(i)).x;
                    int towerY = ((Tower)towers.get(i)).y;
                    int enemyX = ((UnitCard)enemies.get(j)).icon.getX();
                    // Aims 20 pixels above the enemy icon's reported y.
                    int enemyY = ((UnitCard)enemies.get(j)).icon.getY() - 20;
                    // Four quadrant branches turn a 0..90 degree atan result into a full rotation.
                    // Example: an enemy straight below (dx 0, dy 40) gives atan(40 / 0.00001),
                    // about 90 degrees, so scale is 0; straight above gives -180; straight right
                    // gives -90 and straight left gives 90.
                    if(enemyX >= towerX)
                    {
                        if(enemyY >= towerY)
                        {
                            // The 1e-5 added to dx keeps the division finite when the enemy is
                            // directly above or below the tower.
                            double angle = Math.atan((float)Math.abs((double)(enemyY - towerY) / ((double)(enemyX - towerX) + 1.0000000000000001E-005D)));
                            ((Tower)towers.get(i)).scale = (int)(Math.toDegrees(angle) - 90D);
                        } else
                        if(enemyY < towerY)
                        {
                            double angle = Math.atan((float)Math.abs((double)(towerY - enemyY) / ((double)(enemyX - towerX) + 1.0000000000000001E-005D)));
                            ((Tower)towers.get(i)).scale = (int)(-Math.toDegrees(angle) - 90D);
                        }
                    } else
                    if(towerX > enemyX)
                    {
                        if(enemyY >= towerY)
                        {
                            double angle = Math.atan((float)Math.abs((double)(towerY - enemyY) / ((double)(towerX - enemyX) + 1.0000000000000001E-005D)));
                            ((Tower)towers.get(i)).scale = (int)(90D - Math.toDegrees(angle));
                        } else
                        if(enemyY < towerY)
                        {
                            double angle = Math.atan((float)Math.abs((double)(enemyY - towerY) / ((double)(towerX - enemyX) + 1.0000000000000001E-005D)));
                            ((Tower)towers.get(i)).scale = (int)(Math.toDegrees(angle) + 90D);
                        }
                    }
                    // Kind 8 towers pass their angle to one or more idle type-8 actors on the same
                    // track (level equals the enemy's critChance, gridX equals the tower's serial) and
                    // mark them active, so each actor takes the angle only once.
                    if(((Tower)towers.get(i)).kind == 8)
                    {
                        for(int n = 0; n < actors.size(); n++)
                        {
                            if(((UnitData)actors.get(n)).type == 8 && !((UnitData)actors.get(n)).isActive && ((UnitData)actors.get(n)).level == ((UnitCard)enemies.get(j)).critChance && ((UnitData)actors.get(n)).gridX == ((Tower)towers.get(i)).serial)
                            {
                                ((UnitData)actors.get(n)).moveSpeed = ((Tower)towers.get(i)).scale;
                                ((UnitData)actors.get(n)).isActive = true;
                            }
                        }

                    }
                    // Kind 6 uses isVisible as its "already fired" flag and stores the angle in
                    // posX.
                    if(((Tower)towers.get(i)).kind == 6)
                    {
                        for(int n = 0; n < actors.size(); n++)
                        {
                            if(((UnitData)actors.get(n)).type == 6 && !((UnitData)actors.get(n)).isVisible && ((UnitData)actors.get(n)).level == ((UnitCard)enemies.get(j)).critChance && ((UnitData)actors.get(n)).gridX == ((Tower)towers.get(i)).serial)
                            {
                                ((UnitData)actors.get(n)).posX = ((Tower)towers.get(i)).scale;
                                ((UnitData)actors.get(n)).isVisible = true;
                            }
                        }

                    }
                    // Kind 2 fires only while the tower is selected, and stores the angle in posY
                    // with isHit as the flag.
                    if(((Tower)towers.get(i)).kind == 2 && ((Tower)towers.get(i)).selected)
                    {
                        for(int n = 0; n < actors.size(); n++)
                        {
                            if(((UnitData)actors.get(n)).type == 2 && !((UnitData)actors.get(n)).isHit && ((UnitData)actors.get(n)).level == ((UnitCard)enemies.get(j)).critChance && ((UnitData)actors.get(n)).gridX == ((Tower)towers.get(i)).serial)
                            {
                                ((UnitData)actors.get(n)).posY = ((Tower)towers.get(i)).scale;
                                ((UnitData)actors.get(n)).isHit = true;
                            }
                        }

                    }
                }
            }

        }

    }

    /**
     * Sets the rotation of each type-7 actor once, from its start point (accelX, accelY) to its
     * target (velocityY, velocityZ). isCollected is set first, so later frames skip the actor.
     */
    private void updateProjectileAngles()
    {
        for(int i = 0; i < actors.size(); i++)
            if(((UnitData)actors.get(i)).type == 7 && !((UnitData)actors.get(i)).isCollected)
            {
                ((UnitData)actors.get(i)).isCollected = true;
                double fromX = ((UnitData)actors.get(i)).accelX;
                double fromY = ((UnitData)actors.get(i)).accelY;
                double toX = ((UnitData)actors.get(i)).velocityY;
                double toY = ((UnitData)actors.get(i)).velocityZ;
                int j = 0;
                // Uses the same quadrant mapping as aimTowers. Example: a target to the right at
                // the same height gives atan(0), which is 0 degrees, so the result is -90.
                if(toX >= fromX)
                {
                    if(toY >= fromY)
                    {
                        j = (int)(Math.toDegrees(Math.atan((float)Math.abs((toY - fromY) / (toX - fromX + 1.0000000000000001E-005D)))) - 90D);
                    } else
                    if(toY < fromY)
                    {
                        j = (int)(-Math.toDegrees(Math.atan((float)Math.abs((fromY - toY) / (toX - fromX + 1.0000000000000001E-005D)))) - 90D);
                    }
                } else
                if(fromX > toX)
                {
                    if(toY >= fromY)
                    {
                        j = (int)(90D - Math.toDegrees(Math.atan((float)Math.abs((fromY - toY) / (fromX - toX + 1.0000000000000001E-005D)))));
                    } else
                    if(toY < fromY)
                    {
                        j = (int)(Math.toDegrees(Math.atan((float)Math.abs((toY - fromY) / (fromX - toX + 1.0000000000000001E-005D)))) + 90D);
                    }
                }
                ((UnitData)actors.get(i)).fadeAlpha = j;
            }

    }

    /**
     * Handles the hero touching enemies, then moves the hero 15 pixels per call along the level
     * path from cell lastCell toward cell lastCell - 1.
     */
    private void updateHero()
    {
        if(needsRefresh)
        {
            for(int i = 0; i < enemies.size(); i++)
            {
                // Only kind-0 enemies with kindB below 50 can be picked up.
                if(((UnitCard)enemies.get(i)).kind == 0 && ((UnitCard)enemies.get(i)).kindB < 50 && ((UnitCard)enemies.get(i)).icon.collidesWith(hero) && ((UnitCard)enemies.get(i)).kindB < 50)
                {
                    // Resets every tower bound to this enemy's track: it clears armor, pending
                    // shots and the upgrade flag.
                    for(int j = 0; j < towers.size(); j++)
                        if(((Tower)towers.get(j)).width == ((UnitCard)enemies.get(i)).critChance)
                        {
                            ((Tower)towers.get(j)).frame = 0;
                            ((Tower)towers.get(j)).shots.removeAll(((Tower)towers.get(j)).shots);
                            ((Tower)towers.get(j)).upgraded = false;
                        }

                    // Gold is capped at 9999. Example: with 9990 gold and armor 20, gold becomes
                    // 9999.
                    if(gold + ((UnitCard)enemies.get(i)).armor < 9999)
                    {
                        gold += ((UnitCard)enemies.get(i)).armor;
                    } else
                    {
                        gold = 9999;
                    }
                    Sprite popup = new Sprite();
                    popup.label.setPosition(((UnitCard)enemies.get(i)).icon.getX(), ((UnitCard)enemies.get(i)).icon.getY() - 20);
                    popup.height = ((UnitCard)enemies.get(i)).cost;
                    popups.add(popup);
                    if(!muted)
                        MenuManager.soundPlayer.playSound(32 + ((UnitCard)enemies.get(i)).kindB);
                    popups.add(new Sprite(((UnitCard)enemies.get(i)).icon.getX(), ((UnitCard)enemies.get(i)).icon.getY(), ((UnitCard)enemies.get(i)).armor));
                    ((UnitCard)enemies.get(i)).icon = null;
                    // Removing at i skips the next enemy during this pass.
                    enemies.remove(i);
                    // Keeps the level's remaining-enemy counter in step with the list.
                    LevelData.spawnsLeft--;
                }
            }

        }
        // Grid cells are 40 pixels wide, and the +20 puts a point at the cell's center. Example:
        // column 3 gives 140.
        for(int i = 0; i < tiles.size(); i++)
        {
            if(((Unit)tiles.get(i)).typeId == LevelData.pathTiles[levelIndex][lastCell])
            {
                heroX = 20 + ((Unit)tiles.get(i)).speed * 40;
                heroY = 20 + ((Unit)tiles.get(i)).hp * 40;
                heroMonster = ((Unit)tiles.get(i)).typeId;
            }
            // Reads pathGrid at lastCell - 1, so lastCell must stay at 1 or above. The lastCell ==
            // 1 branch below stops it from going lower.
            if(((Unit)tiles.get(i)).typeId == LevelData.pathTiles[levelIndex][lastCell - 1])
            {
                targetX = 20 + ((Unit)tiles.get(i)).speed * 40;
                targetY = 20 + ((Unit)tiles.get(i)).hp * 40;
            }
        }

        // Horizontal movement is allowed only while the hero's y is within 10 pixels of the target
        // row. Vertical movement needs x within 10 pixels of the target column.
        if(heroX > targetX && hero.getY() < targetY + 10 && hero.getY() > targetY - 10)
        {
            hero.translate(-15D, 0.0D);
            heroX = hero.getX();
            if(heroDir != 1)
            {
                heroDir = 1;
                // Transform 0 faces left and 4 faces right. The transform is reapplied only when
                // heroDir changes.
                hero.setInvert((byte)0);
            }
        } else
        if(heroX < targetX && hero.getY() < targetY + 10 && hero.getY() > targetY - 10)
        {
            hero.translate(15D, 0.0D);
            heroX = hero.getX();
            if(heroDir != 2)
            {
                heroDir = 2;
                hero.setInvert((byte)4);
            }
        } else
        if(heroY > targetY && hero.getX() > targetX - 10 && hero.getX() < targetX + 10)
        {
            hero.translate(0.0D, -15D);
            heroY = hero.getY();
            // On vertical moves, the facing comes from the pathDirs entry that pairs with the
            // current cell's id in pathMonsters.
            for(int i = 0; i < LevelData.turnTiles[levelIndex].length; i++)
                if(heroMonster == LevelData.turnTiles[levelIndex][i] && heroDir != LevelData.turnDirs[levelIndex][i])
                {
                    heroDir = LevelData.turnDirs[levelIndex][i];
                    if(LevelData.turnDirs[levelIndex][i] == 1)
                        hero.setInvert((byte)0);
                    else
                        hero.setInvert((byte)4);
                }

        } else
        if(heroY < targetY && hero.getX() > targetX - 10 && hero.getX() < targetX + 10)
        {
            hero.translate(0.0D, 15D);
            heroY = hero.getY();
            for(int i = 0; i < LevelData.turnTiles[levelIndex].length; i++)
                if(heroMonster == LevelData.turnTiles[levelIndex][i] && heroDir != LevelData.turnDirs[levelIndex][i])
                {
                    heroDir = LevelData.turnDirs[levelIndex][i];
                    if(LevelData.turnDirs[levelIndex][i] == 1)
                        hero.setInvert((byte)0);
                    else
                        hero.setInvert((byte)4);
                }

        }
        // At the last path step, pickups stop, the first kind-4 enemy is removed, and the hero is
        // turned to face left.
        if(lastCell == 1)
        {
            needsRefresh = false;
            for(int i = 0; i < enemies.size(); i++)
                if(((UnitCard)enemies.get(i)).kind == 4)
                {
                    enemies.remove(i);
                    break;
                }

            heroDir = 1;
            hero.setInvert((byte)0);
        } else
        if(hero.getX() > targetX - 10 && hero.getX() < targetX + 10 && hero.getY() < targetY + 10 && hero.getY() > targetY - 10)
            lastCell--;
    }

    /**
     * Collects tiles still in state 0, plus tile 28 in level 0 when the bonus applies, into
     * moveRange. Any collected tile costs a life and sets modeA. An empty list sets flashSlotB
     * instead, and both paths set flashActive.
     */
    private void checkWaveEnd()
    {
        // moveRange is never cleared here, so entries from earlier calls still count toward the
        // non-empty check.
        for(int i = 0; i < tiles.size(); i++)
        {
            if(((Unit)tiles.get(i)).state == 0)
                moveRange.add(new Enemy(((Unit)tiles.get(i)).typeId, ((Unit)tiles.get(i)).hp, ((Unit)tiles.get(i)).speed));
            if(levelIndex == 0 && tutorialToolPending && ((Unit)tiles.get(i)).typeId == 28 && ((Unit)tiles.get(i)).state != 0)
                moveRange.add(new Enemy(((Unit)tiles.get(i)).typeId, ((Unit)tiles.get(i)).hp, ((Unit)tiles.get(i)).speed));
        }

        if(moveRange.size() != 0)
        {
            progress.pressCount--;
            DebugLog.logMessage("tools_zhmb");
            modeA = true;
            flashActive = true;
        } else
        {
            flashSlotB = true;
            flashActive = true;
        }
    }

    /**
     * A touch is pending when prevTouchX and prevTouchY are both nonzero, so a touch exactly at x
     * 0 or y 0 is ignored.
     */
    public final void updateTouch()
    {
        // Once ended, stored input is discarded unless a screen is still loading.
        if(ended && !inputPending)
        {
            pressedKey = 0;
            releasedKey = 0;
            prevTouchX = 0;
            prevTouchY = 0;
        } else
        if(inputPending)
        {
            if(prevTouchX != 0 && prevTouchY != 0)
            {
                // While loading, a touch records the centre key. The loading screen is dismissed only
                // outside states 2, 3 and 22, and music starts then if hasSound is set.
                if(GameUtil.isPointOnScreen(prevTouchX, prevTouchY))
                {
                    pressedKey = KeyEvent.KEYCODE_DPAD_CENTER;
                    if(MenuManager.currentState != 2 && MenuManager.currentState != 3 && MenuManager.currentState != 22)
                    {
                        inputPending = false;
                        if(hasSound)
                            MenuManager.soundPlayer.playMusic();
                    }
                }
                // The stored touch is consumed whether or not it landed on the screen.
                prevTouchX = 0;
                prevTouchY = 0;
            }
            if(pressedKey != 0)
            {
                pressedKey = 0;
            }
        } else
        if(prevTouchX != 0 && prevTouchY != 0)
        {
            prevTouchX = 0;
            prevTouchY = 0;
        }
    }

    /**
     * Stores the requested state in MenuManager.nextState and starts a random transition pattern.
     */
    public final void setMode(byte mode)
    {
        MenuManager.nextState = mode;
        setPattern(GameUtil.randomInt(1), false);
    }

    public final void setPressedKey(int keyCode)
    {
        pressedKey = keyCode;
    }

    public final void setTouch(int touchX, int touchY)
    {
        prevTouchX = touchX;
        prevTouchY = touchY;
    }

    /**
     * Everything is drawn on a fixed 480x320 layout, and the wipe (drawPattern) runs after every
     * state except the loading screen.
     */
    public final void draw(Canvas canvas2)
    {
        canvas = canvas2;
        DrawUtil.fillRect(canvas, 0, 0, 480, 320, 0xff000000);
        if(inputPending)
        {
            DrawUtil.fillRect(canvas, 0, 0, 480, 320, 0xff000000);
            DrawUtil.drawAligned(canvas, loadingImage, 240, 160, 3);
        } else
        {
            switch(MenuManager.currentState)
            {
            case 0:
                // State 0 draws the banner only while progress.touchX is below 60.
                if(progress.touchX < 60)
                {
                    DrawUtil.fillRect(canvas, 0, 0, 480, 320, 0xff000000);
                    DrawUtil.drawAligned(canvas, imgBanner, 240, 160, 3);
                }
                break;

            case 1:
                DrawUtil.fillRect(canvas, 0, 0, 480, 320, 0xffffffff);
                DrawUtil.drawOutlinedText(canvas, "\u52a8\u753b\u4e2d\uff0c\u6309\u952e\u8df3\u8fc7", 240, 151, 0xfff1f33a, 0xff833828, 17);
                // Shows a countdown from 3, dropping by one for every 10 counts of
                // progress.touchY.
                DrawUtil.drawOutlinedText(canvas, String.valueOf(3 - progress.touchY / 10), 240, 302, 0xfff1f33a, 0xff833828, 17);
                break;

            case 2:
                DrawUtil.drawAligned(canvas, background, 0, 0, 20);
                if(fading)
                {
                    effectB.draw(canvas, 240, 105);
                    if(effectB.isFinished() && effectB.getAnimation() != 1)
                        effectB.setAnimation(1);
                }
                effectA.draw(canvas, 240, 105);
                menuBanner.draw(canvas, 240, 360 - fadeTimer * 18);
                if(flashing)
                {
                    // introTimer slides both buttons down 30 pixels per step. During fading,
                    // fadeTimer moves them apart 13 pixels per step and raises the banner 18
                    // pixels per step from y 360.
                    menuDecor.draw(canvas, 240 + menuDecor.getWidth() / 2, 40 + menuDecor.getHeight() - 10 + introTimer * 30);
                    retryBtn.draw(canvas, 110 + retryBtn.getWidth() / 2, 40 + retryBtn.getHeight() + introTimer * 30);
                } else
                if(fading)
                {
                    menuDecor.draw(canvas, 240 + menuDecor.getWidth() / 2 + fadeTimer * 13, 40 + menuDecor.getHeight() - 10 + introTimer * 30);
                    retryBtn.draw(canvas, 110 + retryBtn.getWidth() / 2 - fadeTimer * 13, 40 + retryBtn.getHeight() + introTimer * 30);
                    hudPanel.draw(canvas);
                    if(menuOpen)
                    {
                        menuIcon.draw(canvas);
                        // menuIcon plays animation 0 once, then holds on animation 1. The cursors
                        // appear only after that switch.
                        if(menuIcon.isFinished() && menuIcon.getAnimation() == 0)
                            menuIcon.setAnimation(1);
                        if(!hasSound && menuIcon.getAnimation() == 1)
                            DrawUtil.drawAligned(canvas, cursorImage, 5 + musicBtnX, 20 + musicBtnY, 3);
                        if(muted && menuIcon.getAnimation() == 1)
                            DrawUtil.drawAligned(canvas, cursorImage, 5 + soundBtnX, 20 + soundBtnY, 3);
                    }
                    bottomPanel.draw(canvas);
                }
                if(hideMenu)
                {
                    DrawUtil.fillRect(canvas, 0, 0, 480, 320, 0x88000000);
                    DrawUtil.drawAligned(canvas, dialogBg, 240, 170, 3);
                    DrawUtil.drawAligned(canvas, centerBanner, 240, 55, 3);
                    switch(toggleState)
                    {
                    case 0:
                        DrawUtil.drawAligned(canvas, btnImage, 240, 170, 3);
                        // Animations 2 and 3 belong to toggle state 0, and 0 and 1 to state 1. The
                        // arrow is reset only when it shows the other state's pair.
                        if(arrowButton.getAnimation() != 2 && arrowButton.getAnimation() != 3)
                            arrowButton.setAnimation(2);
                        arrowButton.setPosition(240 + dialogBg.getWidth() / 2 + 8, 170);
                        arrowButton.draw(canvas);
                        break;

                    case 1:
                        DrawUtil.drawAligned(canvas, imageSlotOff, 240, 170, 3);
                        if(arrowButton.getAnimation() != 0 && arrowButton.getAnimation() != 1)
                            arrowButton.setAnimation(0);
                        arrowButton.setPosition(240 - dialogBg.getWidth() / 2 - 2, 170);
                        arrowButton.draw(canvas);
                        break;

                    default:
                        break;
                    }
                    buttonFire.draw(canvas);
                }
                if(showHint)
                {
                    DrawUtil.fillRect(canvas, 0, 0, 480, 320, 0x88000000);
                    DrawUtil.drawAligned(canvas, dialogBg, 240, 170, 3);
                    DrawUtil.drawAligned(canvas, hintImage, 250, 170, 3);
                }
                break;

            case 3:
                draw();
                break;

            case 8:
                draw();
                DrawUtil.drawFrame(canvas);
                DrawUtil.drawOutlinedText(canvas, "\u662F\u5426\u8FD4\u56DE\u4E3B\u83DC\u5355\uFF1F", 240, 125, 0xffffffff, 0xff000000, 17);
                DrawUtil.drawOutlinedText(canvas, "\u662F", 60, 215, 0xffffffff, 0xff000000, 20);
                DrawUtil.drawOutlinedText(canvas, "\u5426", 420, 215, 0xffffffff, 0xff000000, 24);
                break;

            case 9:
                {
                    DrawUtil.drawFrame(canvas);
                    SoundManager player = MenuManager.soundPlayer;
                    String s = SoundManager.musicEnabled ? "\u5F00\u542F" : "\u5173\u95ED";
                    DrawUtil.drawOutlinedText(canvas, progress.musicLabel, 220, 153, 0xffffffff, 0xff000000, 24);
                    DrawUtil.drawOutlinedText(canvas, s, 260, 153, 0xffffffff, 0xff000000, 0);
                    break;
                }

            case 11:
                drawTextPage();
                break;

            case 12:
                DrawUtil.fillRect(canvas, 0, 0, 480, 320, 0xff000000);
                loadingSprite.draw(canvas, 240, 160);
                loadingTextSprite.draw(canvas, 360, 300);
                break;

            case 13:
                DrawUtil.drawFrame(canvas);
                DrawUtil.drawOutlinedText(canvas, "\u6392\u540D", 90, 100, 0xffffffff, 0xff000000, 17);
                DrawUtil.drawOutlinedText(canvas, "\u5206\u6570", 150, 100, 0xffffffff, 0xff000000, 17);
                // Draws one row per entry in scores, 20 pixels apart, starting at y 130.
                for(int i = 0; i < progress.scores.length; i++)
                {
                    DrawUtil.drawOutlinedText(canvas, (new StringBuilder()).append("").append(i + 1).toString(), 90, i * 20 + 130, 0xffffffff, 0xff000000, 17);
                    DrawUtil.drawOutlinedText(canvas, (new StringBuilder()).append("").append(progress.scores[i]).toString(), 150, i * 20 + 130, 0xffffffff, 0xff000000, 17);
                }

                break;

            case 22:
                drawFrame();
                break;

            case 23:
                DrawUtil.fillRect(canvas, 0, 0, 480, 320, 0xff000000);
                loadingSprite.draw(canvas, 240, 160);
                loadingTextSprite.draw(canvas, 360, 300);
                break;

            default:
                break;
            }
            drawPattern();
        }
    }

/**
 * Screen controller for a battle: routes touches to menu buttons and steps the per-tick state
 * machine selected by MenuManager.currentState. Much of its state is static, so it is shared
 * across instances and survives a new screen object.
 */
	private boolean obstacleTargeted;

	private int gestureState;
	public boolean tutorialArrow;
	public boolean frozen;
	public int rating;

	public boolean showOverlay;

	public int wandTile = 0;
	public boolean tutorialDone;
	public boolean tutorialHint;
	public int enemySerial;
	public boolean stageActive;
	public boolean dialogOpen;
	public boolean pauseOn;
	public SpritePlayer alertAnim;
	public boolean warningShown;
	public boolean lost;

	public int spawnY2;
	public int comboCount;

	public int spawnX2;
	public boolean waveChanged;
	public boolean betweenWaves;

	public Bitmap bgImage;
	public SpritePlayer toggleSprite;
	public SpritePlayer hintCloseBtn;
	public SpritePlayer exitButton;
	public SpritePlayer menuPanel;

	// positions of the option buttons shown while the menu is open
	public int hintBtnX;
	public int hintBtnY;
	public int menuBtnX;
	public int menuBtnY;
	public int musicBtnX;
	public int musicBtnY;
	public int soundBtnX;
	public int soundBtnY;
	public boolean readyToPlay;
	public int flashTimer;
	public boolean inArea;

	/**
	 * Touch handler. On a press it only changes button animations for feedback, and all actions
	 * happen on release. Coordinates are divided by the view scale. The retry button's area is
	 * fixed at (190, 200) plus its size, while the others are centred on x and extend upward from
	 * y.
	 */
	public final void handleTouch(MotionEvent event) {
		if (event.getAction() == 0) {
			// touch coordinates are scaled back to the logical screen size
			this.touchDownX = (int) (event.getX() / _Project.instance.gameView.scaleX);
			this.touchDownY = (int) (event.getY() / _Project.instance.gameView.scaleY);
			if (this.gestureState == 0) {
				if (!hideMenu && !showHint) {
					if (this.retryBtn != null && this.touchDownX > 190 && this.touchDownX < this.retryBtn.getWidth() + 190
							&& this.touchDownY > 200 && this.touchDownY < this.retryBtn.getHeight() + 200) {
						this.retryBtn.setAnimation(4);
					}
					if (this.exitButton != null && this.touchDownX > this.exitButton.getX() - this.exitButton.getWidth() / 2
							&& this.touchDownX < this.exitButton.getX() + this.exitButton.getWidth() / 2
							&& this.touchDownY > this.exitButton.getY() - this.exitButton.getHeight()
							&& this.touchDownY < this.exitButton.getY()) {
						this.exitButton.setAnimation(3);
					}
					if (this.bottomPanel != null && this.touchDownX > this.bottomPanel.getX() - this.bottomPanel.getWidth() / 2
							&& this.touchDownX < this.bottomPanel.getX() + this.bottomPanel.getWidth() / 2
							&& this.touchDownY > this.bottomPanel.getY() - this.bottomPanel.getHeight()
							&& this.touchDownY < this.bottomPanel.getY()) {
						this.bottomPanel.setAnimation(1);
					}
				} else if (hideMenu) {
					this.handleTouchRelease();
				} else if (showHint && this.touchDownX > this.hintCloseBtn.getX() - this.hintCloseBtn.getWidth() / 2
						&& this.touchDownX < this.hintCloseBtn.getX() + this.hintCloseBtn.getWidth() / 2
						&& this.touchDownY > this.hintCloseBtn.getY() - this.hintCloseBtn.getHeight()
						&& this.touchDownY < this.hintCloseBtn.getY()) {
					this.hintCloseBtn.setAnimation(15);
				}
			}
		}
		if (event.getAction() == 1) {
			this.touchX = (int) (event.getX() / _Project.instance.gameView.scaleX);
			this.touchY = (int) (event.getY() / _Project.instance.gameView.scaleY);
			if (this.gestureState == 0) {
				if (!this.inputPending) {
					if (this.retryBtn != null && this.retryBtn.getAnimation() != 2) {
						this.retryBtn.setAnimation(2);
					}
					if (this.bottomPanel != null && this.bottomPanel.getAnimation() != 0) {
						this.bottomPanel.setAnimation(0);
					}
					if (this.exitButton != null && this.exitButton.getAnimation() != 2) {
						this.exitButton.setAnimation(2);
					}
					if (this.toggleState == 0) {
						if (this.toggleSprite != null) {
							this.toggleSprite.setAnimation(2);
						}
					} else if (this.toggleSprite != null) {
						this.toggleSprite.setAnimation(0);
					}
					if (!hideMenu && !showHint) {
						// Like the press checks above, each button is tested only while it is loaded.
						if (this.retryBtn != null && this.touchX > 190 && this.touchX < this.retryBtn.getWidth() + 190 && this.touchY > 200
								&& this.touchY < this.retryBtn.getHeight() + 200 && this.readyToPlay) {
							this.introTimer = 0;
							this.fadeTimer = 0;
							this.flashTimer = 0;
							this.flashing = false;
							this.fading = false;
							this.menuBanner.setAnimation(0);
							this.retryBtn.setAnimation(3);
							this.menuOpen = false;
							this.setMode((byte) 22);
							if (!this.muted) {
								MenuManager.soundPlayer.playSound(1);
							}
						}
						if (this.exitButton != null && this.touchX > this.exitButton.getX() - this.exitButton.getWidth() / 2
								&& this.touchX < this.exitButton.getX() + this.exitButton.getWidth() / 2
								&& this.touchY > this.exitButton.getY() - this.exitButton.getHeight()
								&& this.touchY < this.exitButton.getY()) {
							if (!this.muted) {
								MenuManager.soundPlayer.playSound(2);
							}
							new AlertDialog.Builder(_Project.instance).setTitle("\u6ce8\u610f")
									.setMessage("\u662f\u5426\u9000\u51fa").setPositiveButton("\u662f", new ConfirmClickListener(this))
									.setNegativeButton("\u5426", new DismissClickListener(this)).show();
						}
						if (this.bottomPanel != null && this.touchX > this.bottomPanel.getX() - this.bottomPanel.getWidth() / 2
								&& this.touchX < this.bottomPanel.getX() + this.bottomPanel.getWidth() / 2
								&& this.touchY > this.bottomPanel.getY() - this.bottomPanel.getHeight()
								&& this.touchY < this.bottomPanel.getY()) {
							if (!this.muted) {
								MenuManager.soundPlayer.playSound(2);
							}
							// The option button positions are only set when the menu icon is
							// tapped, and they are tested only while the menu is open.
							this.musicBtnX = 360;
							this.musicBtnY = 10;
							this.soundBtnX = 370;
							this.soundBtnY = 50;
							this.menuBtnX = 400;
							this.menuBtnY = 80;
							this.hintBtnX = 440;
							this.hintBtnY = 100;
							if (this.menuOpen) {
								this.menuOpen = false;
							} else {
								this.menuOpen = true;
								this.menuIcon.setAnimation(0);
							}
						}
						if (this.menuOpen && this.touchX > this.menuBtnX && this.touchX < this.menuBtnX + 40 && this.touchY > this.menuBtnY
								&& this.touchY < this.menuBtnY + 40) {
							if (!this.muted) {
								MenuManager.soundPlayer.playSound(2);
							}
							hideMenu = true;
						}
						if (this.menuOpen && this.touchX > this.hintBtnX && this.touchX < this.hintBtnX + 40 && this.touchY > this.hintBtnY
								&& this.touchY < this.hintBtnY + 40) {
							if (!this.muted) {
								MenuManager.soundPlayer.playSound(2);
							}
							showHint = true;
						}
						if (this.menuOpen && this.touchX > this.musicBtnX && this.touchX < this.musicBtnX + 40 && this.touchY > this.musicBtnY
								&& this.touchY < this.musicBtnY + 40) {
							if (this.hasSound) {
								this.hasSound = false;
								MenuManager.soundPlayer.stopMusic();
							} else {
								this.hasSound = true;
								MenuManager.soundPlayer.prepareMusic(R.raw.mr_mainmenu_001); MenuManager.soundPlayer.playMusic();
							}
							if (!this.muted) {
								MenuManager.soundPlayer.playSound(2);
							}
						}
						if (this.menuOpen && this.touchX > this.soundBtnX && this.touchX < this.soundBtnX + 40 && this.touchY > this.soundBtnY
								&& this.touchY < this.soundBtnY + 40) {
							if (this.muted) {
								this.muted = false;
							} else {
								this.muted = true;
							}
							if (!this.muted) {
								MenuManager.soundPlayer.playSound(2);
							}
						}
						if (this.menuOpen && this.touchX > this.hintBtnX && this.touchX < this.hintBtnX + 40 && this.touchY > this.hintBtnY
								&& this.touchY < this.hintBtnY + 40 && !this.muted) {
							MenuManager.soundPlayer.playSound(2);
						}
					} else if (hideMenu) {
						this.handleTouchDown();
					} else if (showHint && this.touchX > this.hintCloseBtn.getX() - this.hintCloseBtn.getWidth() / 2
							&& this.touchX < this.hintCloseBtn.getX() + this.hintCloseBtn.getWidth() / 2
							&& this.touchY > this.hintCloseBtn.getY() - this.hintCloseBtn.getHeight()
							&& this.touchY < this.hintCloseBtn.getY()) {
						if (!this.muted) {
							MenuManager.soundPlayer.playSound(2);
						}
						showHint = false;
					}
				} else {
					if (!this.hasSound && this.inputPending) {
						MenuManager.soundPlayer.stopMusic();
					}
					this.inputPending = false;
					if (this.retryBtn != null && this.retryBtn.getAnimation() != 2) {
						this.retryBtn.setAnimation(2);
					}
					if (this.bottomPanel != null && this.bottomPanel.getAnimation() != 0) {
						this.bottomPanel.setAnimation(0);
					}
					if (this.exitButton != null && this.exitButton.getAnimation() != 2) {
						this.exitButton.setAnimation(2);
					}
					if (this.toggleState == 0) {
						this.toggleSprite.setAnimation(2);
					} else {
						this.toggleSprite.setAnimation(0);
					}
					this.touchX = -1;
					this.touchY = -1;
				}
			}
			// Any release, handled or not, starts the three-tick input lockout.
			this.gestureState = 1;
		}
	}

	/**
	 * Must be called before update, which reads progress. It also calls handleKey with 0 straight
	 * away.
	 */
	public final void bindState(MenuManager progress) {
		this.progress = progress;
		handleKey((byte) 0);
	}

	public final void setReleasedKey(int releasedKey) {
		this.releasedKey = releasedKey;
	}

	/**
	 * One tick of game logic. It does nothing unless MenuManager.paused is already true. A tick
	 * that finds it false only sets it and returns, so the first tick after it is cleared is
	 * always skipped.
	 */
	public final void update() {
		if (!MenuManager.paused) {
			MenuManager.paused = true;
			return;
		} else if (this.gestureState > 0) {
			// gestureState counts ticks since the last touch-up. It goes 1, 2, 3 and then resets
			// to 0, and touches are only handled while it is 0, so a release blocks new presses
			// for about three ticks.
			++this.gestureState;
			if (this.gestureState > 3) {
				this.gestureState = 0;
			}
		}

		// While inputPending is set, neither the state machine nor updatePattern runs. Only a
		// touch-up clears it.
		if (!this.inputPending) {
			if (!this.ended) {
				switch (MenuManager.currentState) {
					case 0:
						++this.progress.touchX;
						// Intro state: after 60 ticks it switches to mode 2. The counter lives in
						// progress, so bindState must have run before the first update or this
						// dereference fails.
						if (this.progress.touchX >= 60) {
							this.setMode((byte) 2);
						}
						break;
					case 1:
						if (this.progress.touchY < 30) {
							++this.progress.touchY;
						} else {
							this.setMode((byte) 2);
						}
						break;
					case 2:
						if (this.flashing) {
							// introTimer stops counting at 6. The "== 5" check below is true on
							// only one tick, which starts effect animation 1 once. flashTimer
							// keeps rising, and at exactly 11 the flash ends and the fade begins.
							if (this.introTimer <= 5) {
								++this.introTimer;
							}

							if (this.introTimer >= 5) {
								++this.flashTimer;
								if (this.introTimer == 5) {
									this.effectA.setAnimation(1);
									this.effectB.setAnimation(1);
								}

								if (this.effectA.getAnimation() == 1 && this.effectA.isFinished()) {
									this.effectA.setAnimation(0);
									this.effectB.setAnimation(0);
								}

								if (this.flashTimer == 11) {
									this.flashing = false;
									this.fading = true;
								}
							}
						} else if (this.fading) {
							// The fade lasts three ticks and then starts the retry button's
							// animation 0. After that, readyToPlay stays true and the button plays
							// 0, then 1, then rests on 2 as each finishes.
							if (this.fadeTimer < 3) {
								++this.fadeTimer;
								if (this.fadeTimer == 3) {
									this.retryBtn.setAnimation(0);
								}
							} else {
								this.readyToPlay = true;
								if (this.retryBtn.getAnimation() == 0 && this.retryBtn.isFinished()) {
									this.retryBtn.setAnimation(1);
								}

								if (this.retryBtn.getAnimation() == 1 && this.retryBtn.isFinished()) {
									this.retryBtn.setAnimation(2);
								}
							}
						}

						// The banner finishing animation 0 is what starts the flash phase, so the
						// whole title sequence depends on the banner playing animation 0 first.
						if (this.menuBanner.getAnimation() == 0 && this.menuBanner.isFinished()) {
							this.menuBanner.setAnimation(1);
							this.flashing = true;
						}
						break;
					case 3:
						// Battle logic freezes completely while inactive, dragging, rewinding or
						// during the boss intro.
						if (!this.active || this.dragging || this.rewinding || this.bossIntro) {
							break;
						}

						if (!this.inputLock) {
							if (!this.blocked && !this.stageActive) {
								if (!this.showOverlay && !this.levelWon && !this.roundOver) {
									if (!this.pauseOn) {
										// The idle animation only runs with exactly 10 lives.
										// comboCount climbs to 100, then one random idle animation
										// (6 or 5) is picked for all kind-1 cards, and the count
										// is held at 101 until any of them finishes, which resets
										// the cycle to 0.
										if (lives == 10) {
											if (this.comboCount < 100) {
												++this.comboCount;
											}

											if (this.comboCount == 100) {
												int choice = GameUtil.randomInt(2);
												if (choice == 0) {
													for (int i = 0; i < this.enemies.size(); ++i) {
														if (((UnitCard) this.enemies.get(i)).kind == 1) {
															((UnitCard) this.enemies.get(i)).icon.setAnimation(6);
														}
													}
												} else if (choice == 1) {
													for (int i = 0; i < this.enemies.size(); ++i) {
														if (((UnitCard) this.enemies.get(i)).kind == 1) {
															((UnitCard) this.enemies.get(i)).icon.setAnimation(5);
														}
													}
												}
												this.comboCount = 101;
											}

											if (this.comboCount == 101) {
												for (int i = 0; i < this.enemies.size(); ++i) {
													if (((UnitCard) this.enemies.get(i)).kind == 1 && ((UnitCard) this.enemies.get(i)).icon.isFinished()) {
														((UnitCard) this.enemies.get(i)).icon.setAnimation(0);
														this.comboCount = 0;
													}
												}
											}
										}

										// Tower placement fires when the wand animation reaches
										// frame 30. It must run on that exact frame, or no tower
										// is placed on that pass.
										if (this.modeA && this.wandAnim.getFrame() == 30) {
											int towerType;
											if (levelIndex == 0 && this.tutorialToolPending) {
												// Removing by index while counting up skips the
												// element that slides into slot i. Two adjacent
												// matching towers would leave the second one in
												// place.
												for (int i = 0; i < this.towers.size(); ++i) {
													if (((Tower) this.towers.get(i)).tileId == 28) {
														this.towers.remove(i);
													}
												}

												towerType = 10;
											} else {
												towerType = GameUtil.randomInt(12);
											}

											Tower tower = new Tower(towerType);
											++this.cardSerial;
											// The new tower's x and y fields hold the
											// wand sprite's x and y, and they are then used as the
											// sprite position.
											tower.x = this.wandAnim.getX();
											tower.y = this.wandAnim.getY();
											if (tower.sprite != null) {
												tower.sprite.setPosition(tower.x, tower.y);
												tower.sprite.setPaused(true);
												tower.sprite.setVisible(false);
											}

											if (tower.slot != null) {
												tower.slot.setVisible(false);
											}

											tower.buildEffect.setPosition(tower.x, tower.y);
											tower.buildEffect.setAnimation(0);
											tower.tileId = this.wandTile;
											tower.serial = this.cardSerial;

											for (int i = 0; i < this.tiles.size(); ++i) {
												if (((Unit) this.tiles.get(i)).typeId == tower.tileId) {
													((Unit) this.tiles.get(i)).state = 2;
												}
											}

											// removeAll with the list itself empties moveRange.
											this.moveRange.removeAll(this.moveRange);
											tower.upgradeEffect.setVisible(false);
											if (!this.progress.buyAsked) {
												tower.level = 0;
											} else {
												tower.level = 1;
											}

											if (!this.muted) {
												MenuManager.soundPlayer.playSound(10);
											}

											this.towers.add(tower);
											this.modeA = false;
											this.tutorialToolPending = false;
											this.canMove = false;
											this.canAttack = false;
										}

										if (!this.modeA && !this.introAnimActive && !this.frozen && !this.canAct) {
											if (!this.dialogOpen) {
												if (!this.lost && !this.needsRefresh) {
													// In the first level, wave 0 jumps to 2 and wave 3
													// jumps to 4, so those waves never spawn there.
													if (levelIndex == 0 && currentCount == 0) {
														currentCount = 2;
													}

													if (levelIndex == 0 && currentCount == 3) {
														currentCount = 4;
													}

													if (levelIndex == 0 && currentCount == 4 && this.shopTipPending && !this.obstacleTargeted) {
														this.inputLock = true;
														this.tutorialVisible = this.animating2 = true;
														this.tipSlidingIn = this.bossSpawned = true;
														++tutorialStep;
													}

													// Spawning continues while spawnIndex is below this
													// wave's limit. progress.touchY counts ticks, and an
													// enemy appears whenever it is a multiple of
													// spawnIntervals[0][0]. That interval must be
													// nonzero.
													if (LevelData.spawnIndex < LevelData.spawnLimits[levelIndex][currentCount]) {
														++this.progress.touchY;
														if (this.progress.touchY % LevelData.spawnIntervals[0][0] == 0) {
															++this.enemySerial;
															++LevelData.spawnsLeft;
															++LevelData.spawnedCount;
															UnitCard enemy = new UnitCard(0, LevelData.enemySkins[levelIndex][currentCount][LevelData.spawnIndex]);
															enemy.icon.setPosition(this.spawnX2, this.spawnY2 + 10);
															enemy.critChance = this.enemySerial;
															enemy.kindB = LevelData.enemyTypes[levelIndex][currentCount][LevelData.spawnIndex];
															enemy.heal = LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex];
															// enemy health grows with the chapter and, in the first chapter, with the level
															switch (chapterIndex) {
																case 0:
																	switch (levelIndex) {
																		case 0:
																			enemy.heal = LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex];
																			break;
																		case 1:
																			enemy.heal = LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex]
																					+ LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex] / 2;
																			break;
																		case 2:
																			enemy.heal = LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex] * 2;
																			break;
																		case 3:
																			enemy.heal = LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex] * 2
																					+ LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex] / 2;
																			break;
																		default:
																			break;
																	}
																	break;
																case 1:
																	enemy.heal = LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex] * 3;
																	break;
																case 2:
																	enemy.heal = LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex] * 3;
																	break;
																case 3:
																	enemy.heal = LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex] * 3
																			+ LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex] / 2;
																	break;
																case 4:
																	enemy.heal = LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex] * 4;
																	break;
																default:
																	break;
															}
															if (chapterIndex > 0) {
																System.out.println("HP" + enemy.heal + "HP");
															}
															// maxHp is copied only after scaling, so health bars
															// measure against the scaled value.
															enemy.weight = enemy.heal;
															enemy.speed = LevelData.enemySpeeds[enemy.kindB];
															enemy.armor = LevelData.enemyRewards[enemy.kindB];
															enemy.damage = LevelData.enemyArmor[enemy.kindB];
															enemy.pathIndex = LevelData.startRoutes[levelIndex][0];
															this.enemies.add(enemy);
															this.alertAnim.setVisible(true);
															if (!this.muted) {
																MenuManager.soundPlayer.playSound(18);
															}
															if (levelIndex == 0 && tutorialStep == 12 && currentCount == 6 && this.progress.tutorialEnabled) {
																this.tutorialHint = false;
																this.canMove = false;
																this.cellsAlt = false;
															}
														}
														// Groups are counted by the running spawnedCount.
														// When it reaches groupBase plus this group's size,
														// the next group begins. For example, with groups of
														// sizes 3 and 5, index 1 starts after 3 spawns and
														// index 2 after 8.
														if (LevelData.spawnedCount == LevelData.groupBase + LevelData.groupSizes[levelIndex][currentCount][LevelData.spawnIndex]) {
															LevelData.groupBase += LevelData.groupSizes[levelIndex][currentCount][LevelData.spawnIndex];
															++LevelData.spawnIndex;
														}
													} else if (LevelData.spawnsLeft == 0) {
														// On the last wave the clear sound and analytics
														// event fire only on the first tick the overlay
														// appears. showOverlay then stays set.
														if (currentCount >= LevelData.waveCounts[levelIndex] - 1) {
															if (!this.showOverlay) {
																if (!this.muted) {
																	MenuManager.soundPlayer.playSound(16);
																}
																if (_Project.debugEnabled) {
																	com.umeng.a.b.a.b("level" + (levelIndex + 1));
																	System.out.println("level" + (levelIndex + 1));
																}
															}
															this.showOverlay = true;
														} else {
															if (levelIndex == 0 && currentCount == 4 && !this.tutorialFinished) {
																this.inputLock = true;
																this.tutorialVisible = this.animating2 = true;
																this.tipSlidingIn = this.bossSpawned = true;
																tutorialStep = 11;
																this.tutorialArrow = false;
															}
															// warn once at the start of the pause when the next wave brings strong enemies
															if (currentCount < LevelData.waveCounts[levelIndex] - 1 && LevelData.enemyTypes[levelIndex][currentCount + 1][0] >= 3
																	&& this.progress.frameCount == 1) {
																this.warningShown = true;
																if (!this.muted) {
																	MenuManager.soundPlayer.playSound(14);
																}
															}
															++this.progress.frameCount;
															// The pause between waves lasts 60 ticks. All
															// per-wave spawn counters are reset together;
															// leaving any of them stale would break the group
															// arithmetic above.
															if (this.progress.frameCount > 60) {
																if (currentCount < LevelData.waveCounts[levelIndex] - 1) {
																	++currentCount;
																	this.waveChanged = true;
																}
																this.progress.frameCount = 0;
																this.progress.touchY = 0;
																LevelData.spawnedCount = 0;
																LevelData.groupBase = 0;
																LevelData.spawnIndex = 0;
																this.betweenWaves = false;
															} else {
																this.betweenWaves = true;
															}
														}
													}

													// Order matters: enemies move (and take the lives they
													// reach) before towers aim, and bullets are resolved
													// before effects.
													this.moveEnemies();
													this.aimTowers();
													this.updateTrajectories();
													this.resolveActions();
													this.advance();
													this.updateProjectileAngles();
													this.removeOutOfBounds();
													this.moveMovers();
												}

												if (this.needsRefresh) {
													this.updateHero();
												}
											}

											if (this.canAttack) {
												for (int i = 0; i < this.tiles.size(); ++i) {
													if (((Unit) this.tiles.get(i)).typeId == this.selectedTile) {
														if (((Unit) this.tiles.get(i)).state == 0) {
															this.canMove = true;
														} else if (((Unit) this.tiles.get(i)).state == 2) {
															this.cellsAlt = true;
														}
													}
												}
											}

										}

										// effectStep counts down once per tick after an effect
										// finishes. When it reaches 0, the move and attack flags
										// are cleared. If it starts at 0 or below, the decrement
										// goes negative and never clears.
										if (this.cancelled && this.effectDone) {
											--this.effectStep;
											if (this.effectStep == 0) {
												this.canMove = false;
												this.canAttack = false;
												this.effectDone = false;
												this.cancelled = false;
												this.effectStep = 0;
											}
										}
									}
								} else if (this.showOverlay) {
									// Stars come from remaining lives: 10 gives 3, 5 to 9 gives 2,
									// under 5 gives 1. Stored stars only ever rise. The next level
									// unlocks unless this is the 20th.
									if (lives == 10) {
										this.rating = 3;
									} else if (lives >= 5) {
										this.rating = 2;
									} else if (lives < 5) {
										this.rating = 1;
									}

									if (this.progress.levelStars[levelIndex] < this.rating) {
										this.progress.levelStars[levelIndex] = this.rating;
									}

									if (levelIndex + 1 < 20 && !this.progress.levelUnlocked[levelIndex + 1]) {
										this.progress.levelUnlocked[levelIndex + 1] = true;
									}

									// This runs on every tick the overlay is shown, not once.
									MenuManager.soundPlayer.saveData(_Project.instance.gameView.gameState);
								} else if (this.roundOver && ++this.progress.clearedLevels > 24) {
									// All scenery cleared: after its banner the level's trophy is kept and the battle goes on.
									this.progress.flagsCleared[levelIndex] = true;
									this.progress.clearedLevels = 0;
									this.roundOver = false;
									MenuManager.soundPlayer.saveData(_Project.instance.gameView.gameState);
								}
							}
						} else if (levelIndex == 0 && currentCount == 2 && this.tutorialToolPending && this.cellsAlt) {
							this.effectDone = false;
							this.cancelled = false;
							this.effectStep = 0;
							this.cellsAlt = false;
						}
						break;
					case 10:
						++this.progress.touchY;
						break;
					case 11:
						++this.progress.touchY;
						break;
					case 12:
						this.advanceAfterLongDelay();
						break;
					case 15:
						++this.progress.touchY;
						break;
					case 22:
						this.updateScreen();
						break;
					case 23:
						this.advanceAfterShortDelay();
						break;
					default:
						break;
				}
			}

			this.updatePattern();
		}
	}

/**
 * Screen state and touch routing for a menu with five selectable groups, a scrolling lane view
 * (active2), a side panel (showSide), a table overlay (hasTable) and a bonus reveal (dirty). Touch
 * coordinates are divided by the view scale, so every hit rectangle below is in unscaled layout
 * units.
 */

    public boolean overflowed;
    public boolean bonusShowing;
    public int scrollOffset;
    public int dragStartX;
    public int dragX;
    public int dragY;
    public Bitmap highlightImage;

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
                                if (progress.levelUnlocked[0])
                                    topBar.setAnimation(2);
                            }
                            if (touchX > ledC.getX() - ledC.getWidth() / 2 && touchX < ledC.getX() + ledC.getWidth() / 2 && touchY > ledC.getY() - ledC.getHeight() && touchY < ledC.getY()) {
                                if (progress.levelUnlocked[4])
                                    ledC.setAnimation(2);
                            }
                            if (touchX > ledB.getX() - ledB.getWidth() / 2 && touchX < ledB.getX() + ledB.getWidth() / 2 && touchY > ledB.getY() - ledB.getHeight() && touchY < ledB.getY()) {
                                if (progress.levelUnlocked[8])
                                    ledB.setAnimation(2);
                            }
                            if (touchX > ledA.getX() - ledA.getWidth() / 2 && touchX < ledA.getX() + ledA.getWidth() / 2 && touchY > ledA.getY() - ledA.getHeight() && touchY < ledA.getY()) {
                                if (progress.levelUnlocked[12])
                                    ledA.setAnimation(2);
                            }
                            if (touchX > ledD.getX() - ledD.getWidth() / 2 && touchX < ledD.getX() + ledD.getWidth() / 2 && touchY > ledD.getY() - ledD.getHeight() && touchY < ledD.getY()) {
                                if (progress.levelUnlocked[16])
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
                    // music when hasSound is set. Setting touchDownX/Y to -1 keeps the stored
                    // point outside every hit area.
                    if (hasSound && inputPending)
                        MenuManager.soundPlayer.playMusic();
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
                            if (progress.levelUnlocked[levelIndex]) {
                                if (!muted) MenuManager.soundPlayer.playSound(1);
                                setMode((byte) 12);
                            } else {
                                if (!muted) MenuManager.soundPlayer.playSound(13);
                            }
                    } else {
                        // A drag of 10 units or more commits the offset to the x of every sprite
                        // in the lane list chosen by chapterIndex, visiting them in order2. order2
                        // must hold at least as many entries as that list has elements, and each
                        // entry must be a valid index into it. A chapterIndex outside 0..4 skips the
                        // move, yet the offset is still cleared and animating is still set.
                        if (chapterIndex == 0) {
                            for (int i1 = 0; i1 < lanes0.size(); i1++) {
                                ((Sprite2) lanes0.get(order2[i1])).x += scrollOffset;
                            }
                        } else if (chapterIndex == 1) {
                            for (int i1 = 0; i1 < lanes1.size(); i1++) {
                                ((Sprite2) lanes1.get(order2[i1])).x += scrollOffset;
                            }
                        } else if (chapterIndex == 2) {
                            for (int i1 = 0; i1 < lanes2.size(); i1++) {
                                ((Sprite2) lanes2.get(order2[i1])).x += scrollOffset;
                            }
                        } else if (chapterIndex == 3) {
                            for (int i1 = 0; i1 < lanes3.size(); i1++) {
                                ((Sprite2) lanes3.get(order2[i1])).x += scrollOffset;
                            }
                        } else if (chapterIndex == 4) {
                            for (int i1 = 0; i1 < lanes4.size(); i1++) {
                                ((Sprite2) lanes4.get(order2[i1])).x += scrollOffset;
                            }
                        }
                        scrollOffset = 0;
                        animating = true;
                    }
                    if (touchDownX > 15 && touchDownX < 45 && touchDownY > 285 && touchDownY < 315) {
                        if (!muted) MenuManager.soundPlayer.playSound(2);
                    }
                    // This middle footer button acts only on the group's unlock flag, not on
                    // scroll distance. A release over it can therefore enter mode 12 even after a
                    // long drag, and a short tap there that also lands in the centre box calls
                    // setMode twice.
                    if (touchDownX > 185 && touchDownX < 295 && touchDownY > 285 && touchDownY < 315) {
                        if (progress.levelUnlocked[levelIndex]) {

                            if (!muted) MenuManager.soundPlayer.playSound(1);
                            setMode((byte) 12);
                        } else {
                            if (!muted) MenuManager.soundPlayer.playSound(13);
                        }
                    }
                    if (touchDownX > 435 && touchDownX < 465 && touchDownY > 285 && touchDownY < 315) {
                        if (!muted) MenuManager.soundPlayer.playSound(2);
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
                                    // The fifth reward's tool is drawn only the first time the bonus is
                                    // revealed and only when rewardDays is 4. Later taps do nothing
                                    // because bonusReady stays true.
                                    if (progress.rewardDays == 4)
                                        fifthRewardTool = GameUtil.randomInt(6);
                                }
                            }
                        } else if (overflowed && !showSide) {
                            // Each of the five group sprites picks a lane list (chapterIndex 0..4)
                            // and its first level (levelIndex 0, 4, 8, 12, 16), whose unlock flag
                            // it reads. The level is always 4 times chapterIndex, and the press-down check on
                            // the same sprite reads the same flag. If this pairing changes, the
                            // centre tap and middle button will unlock against the wrong flag.
                            if (topBar != null && touchDownX > topBar.getX() - topBar.getWidth() / 2 && touchDownX < topBar.getX() + topBar.getWidth() / 2 && touchDownY > topBar.getY() - topBar.getHeight() && touchDownY < topBar.getY()) {

                                if (overflowed && !dirty && progress.levelUnlocked[0]) {
                                    chapterIndex = 0;
                                    levelIndex = 0;
                                    active2 = true;
                                    // The map's pointing hand is dismissed only from the first group. Opening any
                                    // other group leaves progress.mapHintDone as it was.
                                    if (!progress.mapHintDone) {
                                        highlightOn = false;
                                        progress.mapHintDone = true;
                                        MenuManager.soundPlayer.saveData(_Project.instance.gameView.gameState);
                                    }
                                    if (!muted)MenuManager.soundPlayer.playSound(2);
                                } else {
                                    if (!muted)MenuManager.soundPlayer.playSound(13);
                                }
                            }
                            if (ledC != null && touchDownX > ledC.getX() - ledC.getWidth() / 2 && touchDownX < ledC.getX() + ledC.getWidth() / 2 && touchDownY > ledC.getY() - ledC.getHeight() && touchDownY < ledC.getY()) {
                                if (overflowed && !dirty && progress.levelUnlocked[4]) {
                                    chapterIndex = 1;
                                    levelIndex = 4;
                                    active2 = true;
                                    if (!muted)MenuManager.soundPlayer.playSound(2);
                                } else {
                                    if (!muted)MenuManager.soundPlayer.playSound(13);
                                }
                            }
                            if (ledB != null && touchDownX > ledB.getX() - ledB.getWidth() / 2 && touchDownX < ledB.getX() + ledB.getWidth() / 2 && touchDownY > ledB.getY() - ledB.getHeight() && touchDownY < ledB.getY()) {
                                if (overflowed && !dirty && progress.levelUnlocked[8]) {
                                    chapterIndex = 2;
                                    levelIndex = 8;
                                    active2 = true;
                                    if (!muted)MenuManager.soundPlayer.playSound(2);
                                } else {
                                    if (!muted)MenuManager.soundPlayer.playSound(13);
                                }
                            }
                            if (ledA != null && touchDownX > ledA.getX() - ledA.getWidth() / 2 && touchDownX < ledA.getX() + ledA.getWidth() / 2 && touchDownY > ledA.getY() - ledA.getHeight() && touchDownY < ledA.getY()) {
                                if (overflowed && !dirty && progress.levelUnlocked[12]) {
                                    chapterIndex = 3;
                                    levelIndex = 12;
                                    active2 = true;
                                    if (!muted)MenuManager.soundPlayer.playSound(2);
                                } else {
                                    if (!muted)MenuManager.soundPlayer.playSound(13);
                                }
                            }
                            if (ledD != null && touchDownX > ledD.getX() - ledD.getWidth() / 2 && touchDownX < ledD.getX() + ledD.getWidth() / 2 && touchDownY > ledD.getY() - ledD.getHeight() && touchDownY < ledD.getY()) {
                                if (overflowed && !dirty && progress.levelUnlocked[16]) {
                                    chapterIndex = 4;
                                    levelIndex = 16;
                                    active2 = true;
                                    if (!muted)MenuManager.soundPlayer.playSound(2);
                                } else {
                                    if (!muted)MenuManager.soundPlayer.playSound(13);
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
                                if (!muted)MenuManager.soundPlayer.playSound(2);

                                _Project.purchaseIndex = 10;
                                _Project.instance.purchaseItem();
                            }
                            // This rectangle is the counterF sprite box grown by 10 units on every
                            // side, and it even extends 10 units below the anchor. A release close
                            // to the sprite still opens the side panel.
                            if (touchDownX > counterF.getX() - counterF.getWidth() / 2 - 10 && touchDownX < counterF.getX() + counterF.getWidth() / 2 + 10 && touchDownY > counterF.getY() - counterF.getHeight() - 10 && touchDownY < counterF.getY() + 10) {
                                showSide = true;
                                if (!muted)MenuManager.soundPlayer.playSound(2);
                            }

                            // A footer action here fires only when the press already set the
                            // pressed animation, so the press must also have landed on the button.
                            // The release position is not checked again.
                            if (overflowed && !dirty && footerB.getAnimation() == 3) {

                                footerB.setAnimation(2);

                                if (!muted)MenuManager.soundPlayer.playSound(2);
                                variant = 2;
                                setMode((byte) 23);
                            }
                            if (overflowed && !dirty && footerC.getAnimation() == 5) {

                                footerC.setAnimation(4);
                                if (!muted)MenuManager.soundPlayer.playSound(2);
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
                            if (!muted)MenuManager.soundPlayer.playSound(2);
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
                            if (!muted)MenuManager.soundPlayer.playSound(2);
                        }
                        // Purchases 11 and 12 can start only while exitAsked or buyAsked is still
                        // false, respectively.
                        if (!progress.exitAsked && touchDownX > toggleOff.getX() - toggleOff.getWidth() / 2 && touchDownX < toggleOff.getX() + toggleOff.getWidth() / 2 && touchDownY > toggleOff.getY() - toggleOff.getHeight() && touchDownY < toggleOff.getY()) {
                            if (!muted)MenuManager.soundPlayer.playSound(2);

                            _Project.purchaseIndex = 11;
                            _Project.instance.purchaseItem();
                        }
                        if (!progress.buyAsked && touchDownX > flagOff.getX() - flagOff.getWidth() / 2 && touchDownX < flagOff.getX() + flagOff.getWidth() / 2 && touchDownY > flagOff.getY() - flagOff.getHeight() && touchDownY < flagOff.getY()) {
                            if (!muted)MenuManager.soundPlayer.playSound(2);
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

/**
 * Handles the battle screen's touch input. Coordinates are scaled into game space, where the shown
 * hit boxes span a screen 480 wide and 320 high. A press only lights buttons up. The matching
 * release runs the action and then puts the pressed frame back.
 */
    public int dialogTick;
    public Bitmap panelImage;
    public Bitmap iconImage;
    public boolean shopTipPending;
    public boolean tutorialStarted;
    public boolean tutorialFinished;
    public Bitmap coverImage;
    public SpritePlayer btnLeftAlt;
    public SpritePlayer btnRightAlt;
    public SpritePlayer btnSlotA;
    public SpritePlayer btnSlotB;
    public SpritePlayer btnSlotC;
    public boolean cancelled;
    public SpritePlayer btnSlot1;
    public SpritePlayer btnSlot2;
    public SpritePlayer btnSlot3;
    public int maxedCount;
    public SpritePlayer btnMenuA;
    public SpritePlayer btnMenuB;
    public SpritePlayer btnMenuC;
    public SpritePlayer coinEffect;
    public boolean endScreenShown;
    private boolean tutorialMode;
    private boolean step0CellTapped;
    private boolean step1CellTapped;
    private boolean tutorialHints;
    private boolean arrowShown;
    private boolean needsRedraw;
    private int tutorialTimer;
    public SpritePlayer btnMenuD;
    public boolean tutorialToolPending;
    public Bitmap backgroundImage;
    public Bitmap menuImage;
    public Bitmap numberImage;
    public Bitmap overlayImage;
    public Bitmap pauseImage;
    public Bitmap victoryImage;
    public Bitmap[] effectFrames;
    public int dialogIndex;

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
            if (!inputPending && !dragging && !rewinding && gestureState == 0 && active) {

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
                                handleTouchRelease();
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

            // trial end screen--the unlock purchase button
            if (ready && touchDownX > btnNext.getX() - btnNext.getWidth()/2 && touchDownX < btnNext.getX() + btnNext.getWidth()/2 && touchDownY > btnNext.getY() - btnNext.getHeight() && touchDownY < btnNext.getY()) {
                _Project.purchaseIndex = 1;
                _Project.instance.purchaseItem();
            }

            // The end screen blocks every other release action.
            if (gestureState == 0 && !ready) {

                if (!inputPending && !dragging && !rewinding) {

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

                                                    if (touchDownX > ((AnimFrame) effects.get(a)).image.getX() - 20 && touchDownX < ((AnimFrame) effects.get(a)).image.getX() + 20 && touchDownY > ((AnimFrame) effects.get(a)).image.getY() - 40 && touchDownY < ((AnimFrame) effects.get(a)).image.getY()) {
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
                                                            rewinding = true;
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
                                                            rewinding = true;
                                                            _Project.purchaseIndex = 8;
                                                            _Project.instance.purchaseItem();
                                                        }
                                                    }
                                                    else {

                                                        if (towers.size() != 0) {

                                                            for (int a = 0; a < tiles.size(); a++) {
                                                                for (int b = 0; b < towers.size(); b++) {

                                                                    // prepare tower upgrade
                                                                    if (((Tower) towers.get(b)).tileId == ((Unit) tiles.get(a)).typeId && ((Tower) towers.get(b)).level != 2) {
                                                                        // The tile's hp and speed go in as grid row and
                                                                        // column, followed by the tower's serial.
                                                                        moveRange.add(new Enemy(((Unit) tiles.get(a)).typeId, ((Unit) tiles.get(a)).hp, ((Unit) tiles.get(a)).speed, ((Tower) towers.get(b)).serial));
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
                                                                        if (((Tower) towers.get(b)).tileId == ((Unit) tiles.get(a)).typeId && ((Tower) towers.get(b)).level == 2) {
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

                                                                        if (!((Tower) towers.get(b)).selected && ((Tower) towers.get(b)).tileId == ((Unit) tiles.get(a)).typeId && ((Tower) towers.get(b)).level == 2) {
                                                                            // flashCounter is zeroed for each candidate, so the
                                                                            // count of selected towers further down starts
                                                                            // fresh.
                                                                            flashCounter = 0;
                                                                            moveRange.add(new Enemy(((Unit) tiles.get(a)).typeId, ((Unit) tiles.get(a)).hp, ((Unit) tiles.get(a)).speed, ((Tower) towers.get(b)).serial));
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
                                                                rewinding = true;
                                                                _Project.purchaseIndex = 4;
                                                                _Project.instance.purchaseItem();
                                                            }
                                                        }
                                                    }
                                                    else {
                                                        if (progress.musicOn && !paused) {
                                                            rewinding = true;
                                                            _Project.purchaseIndex = 2;
                                                            _Project.instance.purchaseItem();
                                                        }
                                                    }
                                                }

                                                // Slot at x 226 to 259. It is also blocked while the
                                                // coin effect is still visible, so a second tap
                                                // cannot start it again.
                                                if (touchDownX > 225 && touchDownX < 260 && touchDownY > 280 && touchDownY < 320 && !btnBuildLocked && !paused && !bonusAnim.isVisible()) {
                                                    if (!muted) {
                                                        MenuManager.soundPlayer.playSound(2);
                                                    }

                                                    // purchase is required
                                                    if (progress.pressTotal <= 0) {
                                                        if (progress.musicOn && !paused) {
                                                            rewinding = true;
                                                            _Project.purchaseIndex = 7;
                                                            _Project.instance.purchaseItem();
                                                        }
                                                    }
                                                    else {
                                                        // Gold is capped. At 9999 or more the use is
                                                        // refused, flag A flashes and no charge is spent.
                                                        if (gold < 9999) {
                                                            // The charge is spent before the coin effect shows.
                                                            progress.pressTotal--;
                                                            DebugLog.logMessage("tools_tjjb");
                                                            bonusAnim.setVisible(true);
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
                                                            rewinding = true;
                                                            _Project.purchaseIndex = 5;
                                                            _Project.instance.purchaseItem();
                                                        }
                                                    }
                                                    else {
                                                        if (progress.musicOn && !paused) {
                                                            // In game mode 0 this item only flashes flag C.
                                                            // Charges are spent only in the other modes.
                                                            if (LevelData.gameMode != 0) {

                                                                progress.keyDelay--;
                                                                DebugLog.logMessage("tools_zhjl");

                                                                // find the last cell of the level's path
                                                                for (int a = 0; a < tiles.size(); a++) {
                                                                    if (((Unit) tiles.get(a)).typeId == LevelData.pathTiles[levelIndex][LevelData.pathTiles[levelIndex].length - 1]) {

                                                                        // Grid cells are 40 units. speed is the column and
                                                                        // hp is the row. For example, column 3 and row 2
                                                                        // place the hero at (140, 100), and defeatAnim 20
                                                                        // lower at (140, 120).
                                                                        defeatAnim.setPosition(((Unit) tiles.get(a)).speed * 40 + 20, ((Unit) tiles.get(a)).hp * 40 + 40);
                                                                        hero.setPosition(((Unit) tiles.get(a)).speed * 40 + 20, ((Unit) tiles.get(a)).hp * 40 + 20);
                                                                        hero.setAnimation(0);
                                                                        lastCell = LevelData.pathTiles[levelIndex].length - 1;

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
                                                            rewinding = true;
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

                                                // handlePress does its own hit testing on the
                                                // same release point.
                                                handlePress();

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
                                                    setMode((byte)12);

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
                                                handleTouchDown();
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
                                    // sets step0CellTapped. The second, on the cell at (120,120), builds
                                    // the first tower.
                                    case 0:

                                        if (!step0CellTapped) {

                                            if (touchDownX > 160 && touchDownX < 200 && touchDownY > 160 && touchDownY < 200) {
                                                step0CellTapped = true;
                                                if (!muted) {
                                                    MenuManager.soundPlayer.playSound(2);
                                                }
                                            }

                                            break;
                                        }

                                        if (touchDownX > 120 && touchDownX < 160 && touchDownY > 120 && touchDownY < 160) {
                                            step0CellTapped = false;
                                            // inputLock is cleared around placeTower and set
                                            // again afterwards, so the tutorial keeps its lock.
                                            inputLock = false;
                                            tileX = 160;
                                            tileY = 160;
                                            // tileX/tileY and selectedTile give placeTower the
                                            // cell and tile id to build on.
                                            selectedTile = 52;
                                            placeTower(0);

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

                                        if (!step1CellTapped) {

                                            if (touchDownX > 160 && touchDownX < 200 && touchDownY > 160 && touchDownY < 200) {
                                                step1CellTapped = true;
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
                                                if (((Tower) towers.get(a)).tileId == selectedTile && ((Tower) towers.get(a)).level != 2) {

                                                    // pay for the upgrade
                                                    if (gold >= LevelData.prices[((Tower) towers.get(a)).kind][((Tower) towers.get(a)).level + 1]) {
                                                        gold -= LevelData.prices[((Tower) towers.get(a)).kind][((Tower) towers.get(a)).level + 1];

                                                        ((Tower) towers.get(a)).frame = 0;
                                                        ((Tower) towers.get(a)).timer = 0;
                                                        ((Tower) towers.get(a)).level++;
                                                        ((Tower) towers.get(a)).upgradeEffect.setVisible(true);
                                                        ((Tower) towers.get(a)).upgradeEffect.setPosition(((Tower) towers.get(a)).x, ((Tower) towers.get(a)).y + 5);
                                                        ((Tower) towers.get(a)).upgradeEffect.setAnimation(0);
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
                                            step1CellTapped = false;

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
                                            if (touchDownX > ((AnimFrame) effects.get(a)).image.getX() - 20) {
                                                if (touchDownX < ((AnimFrame) effects.get(a)).image.getX() + 20) {
                                                    if (touchDownY > ((AnimFrame) effects.get(a)).image.getY() - 40) {
                                                        if (touchDownY < ((AnimFrame) effects.get(a)).image.getY()) {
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
                                            tileX = 160;
                                            tileY = 80;
                                            selectedTile = 28;
                                            pickTile();
                                            needsRedraw = true;

                                            if (!muted) {
                                                MenuManager.soundPlayer.playSound(2);
                                            }
                                        }
                                        break;

                                    case 6:

                                        // This box is 60 by 60, larger than the grid cells.
                                        // obstacleTargeted is set before toggleSelection runs.
                                        if (touchDownX > 327 && touchDownX < 387 && touchDownY > 141 && touchDownY < 201) {

                                            inputLock = false;
                                            needsRedraw = true;
                                            obstacleTargeted = true;
                                            toggleSelection();

                                            if (!muted) {
                                                MenuManager.soundPlayer.playSound(2);
                                            }
                                        }
                                        break;
                                    case 7:

                                        if (touchDownX > 85 && touchDownX < 125 && touchDownY > 240 && touchDownY < 300) {
                                            shopTipPending = false;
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

                                                    tileX = 160;
                                                    tileY = 80;
                                                    selectedTile = 28;
                                                    gold += 160;

                                                    placeTower(10);
                                                    break;
                                                }
                                            }
                                        }
                                        break;

                                    case 12:

                                        if (touchDownX > 240 && touchDownX < 280 && touchDownY > 160 && touchDownY < 200) {

                                            for (int a = 0; a < towers.size(); a++) {
                                                // The tower on tile 54 is set straight to the top
                                                // level (cost 2) and evolves.
                                                if (((Tower) towers.get(a)).tileId == 54) {

                                                    ((Tower) towers.get(a)).level = 2;

                                                    canMove = false;
                                                    canAttack = false;

                                                    ((Tower) towers.get(a)).destroying = true;
                                                    blocked = true;
                                                    ((Tower) towers.get(a)).evolveAnim.setAnimation(0);
                                                    ((Tower) towers.get(a)).evolveAnim.setVisible(true);
                                                    ((Tower) towers.get(a)).flowerEffect.setAnimation(0);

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
                                            shopTipPending = false;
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
                                if (dialogIndex != LevelData.pageOrder[levelIndex].length - 1) {
                                    dialogIndex++;
                                }
                                else {
                                    bossIntro = false;
                                    // The next level's cards start again from its first one.
                                    dialogIndex = 0;
                                    // The trial ends with level 1's story while progress.musicOn
                                    // (paid) is clear: the battle stops and the unlock is offered.
                                    if (levelIndex == 1 && !progress.musicOn) {
                                        resetRound();
                                    }

                                    // first level starts the tutorial
                                    if (levelIndex == 0) {
                                        inputLock = true;
                                        tutorialVisible = arrowShown = true;
                                        needsRedraw = false;
                                        tutorialFinished = false;
                                        tutorialTimer = 0;
                                        tutorialStep = 0;
                                        tutorialToolPending = true;
                                        tipSlidingIn = tutorialHints = true;
                                        tutorialStarted = true;
                                        obstacleTargeted = false;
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

                    // A release while input is pending only clears it. Music starts here when
                    // hasSound is set.
                    if (hasSound && inputPending) {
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

    /**
     * Pause menu, third button: leaves the battle for the level map. Like the other pause-menu
     * buttons below, it tests the release point only, so the call made on a press does nothing.
     */
    private void confirmReturn() {
        if (touchDownX > 175 && touchDownX < 305 && touchDownY > 190 && touchDownY < 230) {
            currentCount = 0;
            pauseOn = false;
            setMode((byte)22);
            if (!muted) {
                MenuManager.soundPlayer.playSound(2);
            }
        }
    }

    // Pause menu: sound effects on or off (musicToggle shows frame 8 for on, 9 for off).
    private void toggleSound() {
        if (touchDownX > musicToggle.getX()-musicToggle.getWidth()/2 && touchDownX < musicToggle.getX()+musicToggle.getWidth()/2 && touchDownY > musicToggle.getY()-musicToggle.getHeight()/2 && touchDownY < musicToggle.getY()+musicToggle.getHeight()/2) {
            muted = !muted;
            musicToggle.setAnimation(muted ? 9 : 8);
            if (!muted) {
                MenuManager.soundPlayer.playSound(2);
            }
        }
    }

    // Pause menu: background music on or off (soundToggle shows frame 7 with hasSound, 6 without).
    private void changeBackground() {
        if (touchDownX > soundToggle.getX()-soundToggle.getWidth()/2 && touchDownX < soundToggle.getX()+soundToggle.getWidth()/2 && touchDownY > soundToggle.getY()-soundToggle.getHeight()/2 && touchDownY < soundToggle.getY()+soundToggle.getHeight()/2) {
            hasSound = !hasSound;
            soundToggle.setAnimation(hasSound ? 7 : 6);
            if (hasSound) {
                MenuManager.soundPlayer.playMusic();
            } else {
                MenuManager.soundPlayer.pauseMusic((byte) 1);
            }
            if (!muted) {
                MenuManager.soundPlayer.playSound(2);
            }
        }
    }

    // Pause menu, last button (btnMenuD): opens the help dialog over the menu.
    private void toggleVibration() {
        if (touchDownX > btnMenuD.getX()-btnMenuD.getWidth()/2 && touchDownX < btnMenuD.getX()+btnMenuD.getWidth()/2 && touchDownY > btnMenuD.getY()-btnMenuD.getHeight()/2 && touchDownY < btnMenuD.getY()+btnMenuD.getHeight()/2) {
            hideMenu = true;
            if (!muted) {
                MenuManager.soundPlayer.playSound(2);
            }
        }
    }

    /**
     * Won overlay: the left button returns to the level map, the right one starts the next level
     * (the map again after the last one).
     */
    private void onNextButton() {
        if (touchDownX > 98 && touchDownX < 222 && touchDownY > 240 && touchDownY < 270) {
            setMode((byte)22);
        } else if (touchDownX > 268 && touchDownX < 392 && touchDownY > 240 && touchDownY < 270) {
            currentCount = 0;
            if (levelIndex + 1 < 20) {
                levelIndex++;
                chapterIndex = levelIndex / 4;
                setMode((byte)12);
            } else {
                setMode((byte)22);
            }
        } else {
            return;
        }
        if (!muted) {
            MenuManager.soundPlayer.playSound(2);
        }
    }

    // Lost overlay: the left button returns to the level map, the right one plays the level again.
    private void onSkipButton() {
        if (touchDownX > 98 && touchDownX < 222 && touchDownY > 240 && touchDownY < 270) {
            setMode((byte)22);
        } else if (touchDownX > 268 && touchDownX < 392 && touchDownY > 240 && touchDownY < 270) {
            currentCount = 0;
            setMode((byte)12);
        } else {
            return;
        }
        if (!muted) {
            MenuManager.soundPlayer.playSound(2);
        }
    }

    /**
     * Random-tower mode (modeA): a release on one of the empty cells in moveRange sends the wand
     * (wandAnim) there; update builds the tower on tile wandTile when the wand reaches frame 30.
     * moveRange entries hold the tile id, its row (hp) and its column (state).
     */
    private void pickTile() {
        for (int a = 0; a < moveRange.size(); a++) {
            Enemy cell = (Enemy) moveRange.get(a);
            if (touchDownX > cell.state*40 && touchDownX < cell.state*40+40 && touchDownY > cell.hp*40 && touchDownY < cell.hp*40+40) {
                wandTile = cell.typeId;
                wandAnim.setPosition(cell.state*40+20, cell.hp*40+20);
                wandAnim.setAnimation(0);
                wandAnim.setVisible(true);
                if (!muted) {
                    MenuManager.soundPlayer.playSound(2);
                }
                break;
            }
        }
    }

    /**
     * Max-upgrade mode (frozen): a release on one of the towers in moveRange (its serial is in
     * speed) raises it to the top level for one lastKey charge, and the mode ends.
     */
    private void tryRemoveTile() {
        for (int a = 0; a < moveRange.size(); a++) {
            Enemy cell = (Enemy) moveRange.get(a);
            if (touchDownX > cell.state*40 && touchDownX < cell.state*40+40 && touchDownY > cell.hp*40 && touchDownY < cell.hp*40+40) {
                for (int b = 0; b < towers.size(); b++) {
                    Tower tower = (Tower) towers.get(b);
                    if (tower.serial == cell.speed) {
                        tower.level = 2;
                        tower.upgradeEffect.setVisible(true);
                        tower.upgradeEffect.setPosition(tower.x, tower.y + 5);
                        tower.upgradeEffect.setAnimation(0);
                    }
                }
                progress.lastKey--;
                frozen = false;
                moveRange.removeAll(moveRange);
                if (!muted) {
                    MenuManager.soundPlayer.playSound(15);
                }
                break;
            }
        }
    }

    /**
     * Evolve mode (canAct): a release on one of the top-level towers in moveRange selects its
     * tile, and upgradeTower's evolve path spends the keyRepeat charge and ends the mode.
     */
    private void useTool() {
        for (int a = 0; a < moveRange.size(); a++) {
            Enemy cell = (Enemy) moveRange.get(a);
            if (touchDownX > cell.state*40 && touchDownX < cell.state*40+40 && touchDownY > cell.hp*40 && touchDownY < cell.hp*40+40) {
                selectedTile = cell.typeId;
                upgradeTower();
                break;
            }
        }
    }

/**
 * Game screen: draws the stage, the reward popup, the level carousel and the overlays.
 */
    public Bitmap panelBackground;
    public SpritePlayer arrowSprite;
    public Bitmap cloudA;
    public Bitmap cloudB;
    public SpritePlayer ledA;
    public boolean hasTable;
    public SpritePlayer ledB;
    public SpritePlayer ledC;
    public SpritePlayer ledD;
    public SpritePlayer topBar;
    public SpritePlayer pausePanel;
    public boolean showSide;
    public SpritePlayer toggleOff;
    public SpritePlayer toggleOn;
    public SpritePlayer flagOff;
    public SpritePlayer flagOn;
    private int blinkStep;
    private int blinkPhase;
    public Bitmap cursorGlow;
    public Bitmap backgroundBitmap;
    public boolean active2;
    public SpritePlayer footerA;
    public boolean highlightOn;
    public Bitmap numberBitmap;
    public Bitmap imgPanel;
    public Bitmap lockIcon;
    public Bitmap starIcon;
    public Bitmap bonusIcon;
    public Bitmap shadowSprite;
    public Bitmap cornerBitmap;
    public Bitmap cloudAWrap;
    public Bitmap cloudBWrap;
    public Bitmap markerBitmapA;
    public Bitmap markerBitmapB;
    public SpritePlayer footerB;
    public int cloudAOffset;
    public int cloudBOffset;
    public int introPhase;
    public SpritePlayer counterE;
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
                // 390. A rewardDays of 0, or anything above 5, draws no slots.
                switch (progress.rewardDays)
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
                    // The reward given depends on how many have been collected so far (rewardDays 0
                    // to 4). Each case then advances rewardDays by one, so the next showing gives
                    // the next reward. After the fifth, the daily check starts the streak again
                    // at 0.
                    switch (progress.rewardDays)
                    {
                    case 0:
                        DrawUtil.drawAligned(canvas, frames[1], 165, 190 - animStep * 2, 3);
                        DrawUtil.drawAligned(canvas, iconsB[1], iconsB[1].getWidth() / 2 + 215, 195 - animStep * 2, 3);
                        DrawUtil.drawAligned(canvas, cursor, iconsB[1].getWidth() + 215 + frames[1].getWidth() / 2, 195 - animStep * 2, 3);
                        // The reward is committed on the frame the animation completes. The
                        // counter is incremented, the popup flags are cleared, rewardDays advances,
                        // year, month and day are copied into progress, and the data is saved.
                        // Because the flags are cleared in the same step, the commit happens once
                        // per showing.
                        if (animStep >= 15)
                        {
                            progress.keyDelay++;
                            bonusShowing = false;
                            progress.rewardDays++;
                            progress.rewardYear = progress.year;
                            progress.rewardMonth = progress.month;
                            progress.rewardDay = progress.day;
                            dirty = false;
                            bonusReady = false;
                            MenuManager current = _Project.instance.gameView.gameState;
                            // The save comes after every field is updated, so the stored copy
                            // already includes the new rewardDays and date values.
                            MenuManager.soundPlayer.saveData(_Project.instance.gameView.gameState);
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
                            progress.rewardDays++;
                            progress.rewardYear = progress.year;
                            progress.rewardMonth = progress.month;
                            progress.rewardDay = progress.day;
                            dirty = false;
                            bonusReady = false;
                            MenuManager current = _Project.instance.gameView.gameState;
                            MenuManager.soundPlayer.saveData(_Project.instance.gameView.gameState);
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
                            progress.rewardDays++;
                            progress.rewardYear = progress.year;
                            progress.rewardMonth = progress.month;
                            progress.rewardDay = progress.day;
                            dirty = false;
                            bonusReady = false;
                            MenuManager current = _Project.instance.gameView.gameState;
                            MenuManager.soundPlayer.saveData(_Project.instance.gameView.gameState);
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
                            progress.rewardDays++;
                            progress.rewardYear = progress.year;
                            progress.rewardMonth = progress.month;
                            progress.rewardDay = progress.day;
                            dirty = false;
                            bonusReady = false;
                            MenuManager current = _Project.instance.gameView.gameState;
                            MenuManager.soundPlayer.saveData(_Project.instance.gameView.gameState);
                        }
                        break;

                    case 4:
                        // The fifth reward is the tool fifthRewardTool, which indexes frames and iconsB
                        // directly, so it has to be a valid index into both arrays. The matching
                        // counter gets +3 instead of +1.
                        DrawUtil.drawAligned(canvas, frames[fifthRewardTool], 160, 190 - animStep * 2, 3);
                        DrawUtil.drawAligned(canvas, iconsB[fifthRewardTool], iconsB[fifthRewardTool].getWidth() / 2 + 215, 195 - animStep * 2, 3);
                        // This case draws background3 after the icon, where the other cases draw
                        // cursor.
                        DrawUtil.drawAligned(canvas, background3, iconsB[fifthRewardTool].getWidth() + 215 + frames[fifthRewardTool].getWidth() / 2, 195 - animStep * 2, 3);
                        if (animStep >= 15)
                        {
                            // A tool outside 0 to 5 adds nothing, but the popup still closes and
                            // rewardDays still advances.
                            switch (fifthRewardTool)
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
                            progress.rewardDays++;
                            progress.rewardYear = progress.year;
                            progress.rewardMonth = progress.month;
                            progress.rewardDay = progress.day;
                            dirty = false;
                            bonusReady = false;
                            MenuManager current = _Project.instance.gameView.gameState;
                            MenuManager.soundPlayer.saveData(_Project.instance.gameView.gameState);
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
                    if(progress.levelStars[((Sprite2)lanes0.get(order2[i])).index]==1)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, 225, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, ((Sprite2)lanes0.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(progress.levelStars[((Sprite2)lanes0.get(order2[i])).index]==2)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes0.get(order2[i])).x - 20 + scrollOffset, 225, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, ((Sprite2)lanes0.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset + 20, 225, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, ((Sprite2)lanes0.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(progress.levelStars[((Sprite2)lanes0.get(order2[i])).index]==3)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes0.get(order2[i])).x - 40 + scrollOffset, 225, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, ((Sprite2)lanes0.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, 225, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, ((Sprite2)lanes0.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset + 40, 225, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, ((Sprite2)lanes0.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f));
                    }
                    // The lock badge is drawn only while the card's entry in progress.levelUnlocked is
                    // false. It sits 100 px to the right of the card centre and is scaled with the
                    // card.
                    if(!progress.levelUnlocked[((Sprite2)lanes0.get(order2[i])).index])
                        DrawUtil.drawScaledAt(canvas, lockIcon, ((Sprite2)lanes0.get(order2[i])).x + 100 + scrollOffset, 205, ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, ((Sprite2)lanes0.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f));
                    // The printed number is index + 1, so the first card of this list shows as 1.
                    DrawUtil.drawNumberScaled(canvas, numberBitmap,((Sprite2)lanes0.get(order2[i])).index+1, ((Sprite2)lanes0.get(order2[i])).x - 65 + scrollOffset, 110, (numberBitmap.getWidth()/10) , numberBitmap.getHeight() ,1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes0.get(order2[i])).x + scrollOffset))/480f), ((Sprite2)lanes0.get(order2[i])).x + scrollOffset, ((Sprite2)lanes0.get(order2[i])).y);
                    // The bonus badge is drawn 100 px right of the card centre at y 100, scaled
                    // with the card.
                    if(progress.flagsCleared[((Sprite2)lanes0.get(order2[i])).index])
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
                    if(progress.levelStars[((Sprite2)lanes1.get(order2[i])).index]==1)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, 225, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, ((Sprite2)lanes1.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(progress.levelStars[((Sprite2)lanes1.get(order2[i])).index]==2)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes1.get(order2[i])).x - 20 + scrollOffset, 225, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, ((Sprite2)lanes1.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset + 20, 225, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, ((Sprite2)lanes1.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(progress.levelStars[((Sprite2)lanes1.get(order2[i])).index]==3)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes1.get(order2[i])).x - 40 + scrollOffset, 225, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, ((Sprite2)lanes1.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, 225, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, ((Sprite2)lanes1.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset + 40, 225, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, ((Sprite2)lanes1.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(!progress.levelUnlocked[((Sprite2)lanes1.get(order2[i])).index])
                        DrawUtil.drawScaledAt(canvas, lockIcon, ((Sprite2)lanes1.get(order2[i])).x + 100 + scrollOffset, 205, ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, ((Sprite2)lanes1.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f));
                    // The numbering restarts for this chapter: index 4 prints as 1, index 5 as 2,
                    // and so on.
                    DrawUtil.drawNumberScaled(canvas, numberBitmap,((Sprite2)lanes1.get(order2[i])).index-4+1, ((Sprite2)lanes1.get(order2[i])).x - 65 + scrollOffset, 110, (numberBitmap.getWidth()/10) , numberBitmap.getHeight() ,1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes1.get(order2[i])).x + scrollOffset))/480f), ((Sprite2)lanes1.get(order2[i])).x + scrollOffset, ((Sprite2)lanes1.get(order2[i])).y);
                    if(progress.flagsCleared[((Sprite2)lanes1.get(order2[i])).index])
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
                    if(progress.levelStars[((Sprite2)lanes2.get(order2[i])).index]==1)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, 225, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, ((Sprite2)lanes2.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(progress.levelStars[((Sprite2)lanes2.get(order2[i])).index]==2)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes2.get(order2[i])).x - 20 + scrollOffset, 225, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, ((Sprite2)lanes2.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset + 20, 225, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, ((Sprite2)lanes2.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(progress.levelStars[((Sprite2)lanes2.get(order2[i])).index]==3)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes2.get(order2[i])).x - 40 + scrollOffset, 225, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, ((Sprite2)lanes2.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, 225, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, ((Sprite2)lanes2.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset + 40, 225, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, ((Sprite2)lanes2.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(!progress.levelUnlocked[((Sprite2)lanes2.get(order2[i])).index])
                        DrawUtil.drawScaledAt(canvas, lockIcon, ((Sprite2)lanes2.get(order2[i])).x + 100 + scrollOffset, 205, ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, ((Sprite2)lanes2.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f));
                    // Index 8 prints as 1 here.
                    DrawUtil.drawNumberScaled(canvas, numberBitmap,((Sprite2)lanes2.get(order2[i])).index-8+1, ((Sprite2)lanes2.get(order2[i])).x - 65 + scrollOffset, 110, (numberBitmap.getWidth()/10) , numberBitmap.getHeight() ,1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes2.get(order2[i])).x + scrollOffset))/480f), ((Sprite2)lanes2.get(order2[i])).x + scrollOffset, ((Sprite2)lanes2.get(order2[i])).y);
                    if(progress.flagsCleared[((Sprite2)lanes2.get(order2[i])).index])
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
                    if(progress.levelStars[((Sprite2)lanes3.get(order2[i])).index]==1)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, 225, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, ((Sprite2)lanes3.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(progress.levelStars[((Sprite2)lanes3.get(order2[i])).index]==2)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes3.get(order2[i])).x - 20 + scrollOffset, 225, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, ((Sprite2)lanes3.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset + 20, 225, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, ((Sprite2)lanes3.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(progress.levelStars[((Sprite2)lanes3.get(order2[i])).index]==3)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes3.get(order2[i])).x - 40 + scrollOffset, 225, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, ((Sprite2)lanes3.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, 225, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, ((Sprite2)lanes3.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset + 40, 225, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, ((Sprite2)lanes3.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(!progress.levelUnlocked[((Sprite2)lanes3.get(order2[i])).index])
                        DrawUtil.drawScaledAt(canvas, lockIcon, ((Sprite2)lanes3.get(order2[i])).x + 100 + scrollOffset, 205, ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, ((Sprite2)lanes3.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f));
                    // Index 12 prints as 1 here.
                    DrawUtil.drawNumberScaled(canvas, numberBitmap,((Sprite2)lanes3.get(order2[i])).index-12+1, ((Sprite2)lanes3.get(order2[i])).x - 65 + scrollOffset, 110, (numberBitmap.getWidth()/10) , numberBitmap.getHeight() ,1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes3.get(order2[i])).x + scrollOffset))/480f), ((Sprite2)lanes3.get(order2[i])).x + scrollOffset, ((Sprite2)lanes3.get(order2[i])).y);
                    if(progress.flagsCleared[((Sprite2)lanes3.get(order2[i])).index])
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
                    if(progress.levelStars[((Sprite2)lanes4.get(order2[i])).index]==1)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, 225, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, ((Sprite2)lanes4.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(progress.levelStars[((Sprite2)lanes4.get(order2[i])).index]==2)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes4.get(order2[i])).x - 20 + scrollOffset, 225, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, ((Sprite2)lanes4.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset + 20, 225, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, ((Sprite2)lanes4.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(progress.levelStars[((Sprite2)lanes4.get(order2[i])).index]==3)
                    {
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes4.get(order2[i])).x - 40 + scrollOffset, 225, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, ((Sprite2)lanes4.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, 225, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, ((Sprite2)lanes4.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f));
                        DrawUtil.drawScaledAt(canvas, starIcon, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset + 40, 225, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, ((Sprite2)lanes4.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f));
                    }
                    if(!progress.levelUnlocked[((Sprite2)lanes4.get(order2[i])).index])
                        DrawUtil.drawScaledAt(canvas, lockIcon, ((Sprite2)lanes4.get(order2[i])).x + 100 + scrollOffset, 205, ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, ((Sprite2)lanes4.get(order2[i])).y, 1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f));
                    // Index 16 prints as 1 here.
                    DrawUtil.drawNumberScaled(canvas, numberBitmap,((Sprite2)lanes4.get(order2[i])).index-16+1, ((Sprite2)lanes4.get(order2[i])).x - 65 + scrollOffset, 110, (numberBitmap.getWidth()/10) , numberBitmap.getHeight() ,1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f) ,  1-Math.abs((240-(((Sprite2)lanes4.get(order2[i])).x + scrollOffset))/480f), ((Sprite2)lanes4.get(order2[i])).x + scrollOffset, ((Sprite2)lanes4.get(order2[i])).y);
                    if(progress.flagsCleared[((Sprite2)lanes4.get(order2[i])).index])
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
