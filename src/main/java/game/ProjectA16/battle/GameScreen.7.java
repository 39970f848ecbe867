package game.ProjectA16.battle;
import android.graphics.Bitmap;
import com.engine.sprite.anim.SpritePlayer;
import java.util.ArrayList;

/**
 * Holds the board-tap state for placing, selecting, selling and upgrading towers. Tile pixel
 * positions are always grid column and row times 40, read from Unit.speed and Unit.hp.
 */
public final class GameScreen {
public int flashX, flashY;
public Bitmap iconsB[];
public ArrayList tiles = new ArrayList();
public boolean muted;
public boolean canMove, cellsAlt, effectDone, cancelled;
public SpritePlayer renderer;
/**
 * Static, so the last selected tile's pixel corner is shared by every GameScreen instance.
 */
public static int spawnX, spawnY;
public int touchDownX, touchDownY;
public Bitmap background3;
public Bitmap cursor;
public boolean canAttack;
public int effectStep, currentWave, flashTimer2;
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
				
				// From here on, currentWave holds the selected tile's typeId. The icon layout and
				// the sell/upgrade hit boxes below both key off it.
				currentWave = ((Unit)tiles.get(i)).typeId;
				
				// If no tile matches, x and y stay 0. If several tiles share the typeId, the last
				// one in the list wins.
				int x=0 ;int y=0;
				for (int p=0; p<tiles.size();p++) {
					if (((Unit)tiles.get(p)).typeId == currentWave) {
						
						x=((Unit)tiles.get(p)).speed*40; y=((Unit)tiles.get(p)).hp*40 ;
					}
				}
				
				// lay the option icons out around the selected tile, below it in the upper half and above it in the lower half
				switch (this.units.size()) {
				
				
				// A single icon sits straight below the tile (+50) for ids up to 47, and straight
				// above it (-50) otherwise.
				case 1: 
					if (currentWave <=47) {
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
					if (currentWave <=47) {
						// Ids 11, 23, 35, 47 and 59, 71, 83, 95 take a right-edge layout. The two
						// icons end at x, so they never pass the 480 px width: x=440 gives 390 and
						// 440.
						if (currentWave==11  || currentWave==23 || currentWave==35 || currentWave==47)  {
							for (int j=0; j<units.size(); j++) {
								((IntRect)units.get(j)).originX=x-((units.size()-1-j)*50);
								
								((IntRect)units.get(j)).originY= y+50;
							}
						} else {
							// Ids 0, 12, 24, 36 and 48, 60, 72, 84 take a left-edge layout. The
							// icons start at x and grow rightward, so none goes below 0.
							if (currentWave==0 || currentWave==12 || currentWave==24 || currentWave==36){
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
						if (currentWave==59  || currentWave==71 || currentWave==83 || currentWave==95)  {
							for (int j=0; j<units.size(); j++) {
								((IntRect)units.get(j)).originX=x-((units.size()-1-j)*50);
								
								((IntRect)units.get(j)).originY= y -50;
							}
						} else {
							if (currentWave==48 || currentWave==60 || currentWave==72 || currentWave==84 ){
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
					if (currentWave <=47) {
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
					if (currentWave <=47) {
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
					if (currentWave <=47) {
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
					if (currentWave <=47) {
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
					if (currentWave <=47) {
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
				spawnX = ((Unit)tiles.get(i)).speed*40; spawnY = ((Unit)tiles.get(i)).hp*40;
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
				
					// The icon's action is handed to drawPattern. Both flags are cleared so the
					// next tap starts a fresh selection.
					drawPattern(((IntRect)units.get(i)).action); canMove = false; canAttack = false;
				} else {canMove = false; canAttack = false; if (!muted) {MenuManager.soundPlayer.playSound(11);}}
			
			}
		
		} else {
		
		
		if (cellsAlt) {
			// the sell and upgrade buttons sit on different sides of the tile at the board edges
			for (int i=0; i<tiles.size();i++)  {
				if (((Unit)tiles.get(i)).typeId == currentWave) {
					
					
					// At ids 0, 12, 24, 36, sell is the cell below the tile and upgrade is the
					// cell to its right.
					if (currentWave == 0 || currentWave == 12 || currentWave == 24 || currentWave == 36) {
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
					} else if (currentWave == 48 ||  currentWave == 60 || currentWave == 72 || currentWave == 84) {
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
					} else if (currentWave == 11 || currentWave == 23 || currentWave == 35 || currentWave == 47) {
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
					} else if (currentWave == 59 || currentWave == 71 || currentWave == 83 || currentWave ==95) {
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
}
