package game.ProjectA16.battle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.engine.sprite.anim.SpritePlayer;
import com.evnelia.util.DrawUtil;
import com.evnelia.util.GameUtil;
import java.util.ArrayList;

public final class GameScreen
{
	
	/**
	 * Set false only by a kind-5 effect landing while levelIndex is 0, currentCount is 2 and
	 * hasBonus is set.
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
	
	private boolean hasBonus;	
	
	public ArrayList towers = new ArrayList();
	public ArrayList enemies = new ArrayList();
	
	public Bitmap imageSlotOff;
	
	public Bitmap btnImage;
	
	public SpritePlayer toggleButton;
	public SpritePlayer buttonFire;	
	public ArrayList clearedShots = new ArrayList();

	public ArrayList effects = new ArrayList();	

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
											if (hasBonus == true)	btnWaveLocked = false;										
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
						if (muted == false)	MenuManager.soundPlayer.setSequence(2);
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
						if (muted == false)	MenuManager.soundPlayer.setSequence(2);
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
			if (((Tower)towers.get(j)).hp == teamB)
			{
				for (int k=0; k<enemies.size(); ++k)
				{
					if (((UnitCard)enemies.get(k)).kind == 0)
					{				
						if (((UnitCard)enemies.get(k)).critChance == ((Tower)towers.get(j)).width)
						{
							float x1 = ((Tower)towers.get(j)).damage;
							float y1 = ((Tower)towers.get(j)).range;	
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
									float x3 = x1 - ((y1/(y1-y2))*(x1-x2));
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
									rect = new FloatRect(x1, (y1-(index/3)), (x1+(y1/(y1-y2))*(x2-x1))-x1, index);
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
	 * Only the size of array is used. The keys come from background3.lanes0, which must hold at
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
				keys[j] = ((Sprite2)_Project.instance.gameView.background3.lanes0.get(j)).density;						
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
				keys[j] = ((Sprite2)_Project.instance.gameView.background3.lanes1.get(j)).density;						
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
}
