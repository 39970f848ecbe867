package game.ProjectA16.battle;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.engine.sprite.anim.SpritePlayer;
import com.evnelia.util.GameUtil;

import java.util.ArrayList;

/**
 * Screen controller for a battle: routes touches to menu buttons and steps the per-tick state
 * machine selected by MenuManager.currentState. Much of its state is static, so it is shared
 * across instances and survives a new screen object.
 */
public final class GameScreen {
	public boolean active;
	private boolean bossSpawned;
	private boolean cancelled;
	private boolean hasBonus;
	private boolean noBonus;
	private boolean blocked;
	private boolean animating2;
	private boolean ended;

	private int gestureState;

	public Bitmap background3;
	public Bitmap imgTile;
	public Bitmap[] frames;
	public Bitmap[] frames2;

	public Bitmap cardOpenImage;
	public Bitmap background2;
	public Bitmap boardImage;
	public byte variant;

	public boolean canMove;
	public boolean canAttack;
	public boolean cellsAlt;
	public boolean tutorialArrow;
	public boolean modeA;
	public boolean rewinding;
	public boolean frozen;
	public boolean canAct;

	public int touchDownX;
	public int touchDownY;

	public SpritePlayer btnNext;
	public int rating;

	public boolean showOverlay;
	public int touchX;
	public int touchY;

	public boolean levelWon;

	public int currentWave;

	public ArrayList enemies = new ArrayList();
	public ArrayList towers = new ArrayList();
	public ArrayList tiles = new ArrayList();
	public ArrayList moveRange = new ArrayList();

	public boolean roundOver;

	public int cardId = 0;
	public int cardSerial;
	private MenuManager progress;

	public static int levelIndex;
	public static int currentCount;
	public static int lives;

	public boolean alertShown;
	public static int tutorialStep;
	private boolean bossIntro;
	private boolean inputLock;
	public static int chapterIndex;
	public boolean tutorialDone;
	public boolean tutorialHint;
	public boolean introAnimActive;
	public int enemySerial;
	public int effectStep;
	public boolean stageActive;
	public boolean dialogOpen;
	public boolean pauseOn;

	public SpritePlayer effectA;
	public SpritePlayer effectB;
	public SpritePlayer alertAnim;
	public SpritePlayer bossAnim;

	public boolean effectDone;
	public boolean needsRefresh;
	public boolean warningShown;
	public boolean lost;

	public int spawnY2;
	public int comboCount;

	public int animStep;

	public int spawnX2;
	public boolean waveChanged;
	public boolean betweenWaves;

	public int score;

	public Bitmap bgImage;
	public boolean hasSound;
	public boolean muted;

	public boolean menuOpen;

	public Bitmap imageSlotOff;
	public SpritePlayer toggleSprite;
	public int toggleState;

	public boolean dragging;
	public boolean inputPending;
	public boolean finished;

	public Bitmap btnImage;
	public Bitmap dialogBg;
	public SpritePlayer hudPanel;
	public SpritePlayer hintCloseBtn;
	public SpritePlayer retryBtn;
	public SpritePlayer menuBanner;
	public SpritePlayer menuIcon;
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

	private int pendingArg;

	public int introTimer;
	public int fadeTimer;
	public boolean readyToPlay;
	public int flashTimer;
	public boolean flashing;
	public boolean fading;

	private static boolean hideMenu;
	private static boolean showHint;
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
					if (this.menuIcon != null && this.touchDownX > this.menuIcon.getX() - this.menuIcon.getWidth() / 2
							&& this.touchDownX < this.menuIcon.getX() + this.menuIcon.getWidth() / 2
							&& this.touchDownY > this.menuIcon.getY() - this.menuIcon.getHeight()
							&& this.touchDownY < this.menuIcon.getY()) {
						this.menuIcon.setAnimation(1);
					}
				} else if (hideMenu) {
					this.helpTouchDown();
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
					if (this.menuIcon != null && this.menuIcon.getAnimation() != 0) {
						this.menuIcon.setAnimation(0);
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
						// Release handling assumes retryBtn, exitButton and menuIcon are non-null,
						// unlike the press checks above.
						if (this.touchX > 190 && this.touchX < this.retryBtn.getWidth() + 190 && this.touchY > 200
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
						if (this.touchX > this.exitButton.getX() - this.exitButton.getWidth() / 2
								&& this.touchX < this.exitButton.getX() + this.exitButton.getWidth() / 2
								&& this.touchY > this.exitButton.getY() - this.exitButton.getHeight()
								&& this.touchY < this.exitButton.getY()) {
							if (!this.muted) {
								MenuManager.soundPlayer.playSound(2);
							}
							new AlertDialog.Builder(_Project.activity).setTitle("\u6ce8\u610f")
									.setMessage("\u662f\u5426\u9000\u51fa").setPositiveButton("\u662f", new ExitConfirmListener(this))
									.setNegativeButton("\u5426", new ExitCancelListener(this)).show();
						}
						if (this.touchX > this.menuIcon.getX() - this.menuIcon.getWidth() / 2
								&& this.touchX < this.menuIcon.getX() + this.menuIcon.getWidth() / 2
								&& this.touchY > this.menuIcon.getY() - this.menuIcon.getHeight()
								&& this.touchY < this.menuIcon.getY()) {
							if (!this.muted) {
								MenuManager.soundPlayer.playSound(2);
							}
							// The option button positions are only set when the menu icon is
							// tapped. Until then they are all 0, so a 40×40 hit box at the origin
							// is live.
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
								this.menuPanel.setAnimation(0);
							}
						}
						if (this.touchX > this.menuBtnX && this.touchX < this.menuBtnX + 40 && this.touchY > this.menuBtnY
								&& this.touchY < this.menuBtnY + 40) {
							if (!this.muted) {
								MenuManager.soundPlayer.playSound(2);
							}
							hideMenu = true;
						}
						if (this.touchX > this.hintBtnX && this.touchX < this.hintBtnX + 40 && this.touchY > this.hintBtnY
								&& this.touchY < this.hintBtnY + 40) {
							if (!this.muted) {
								MenuManager.soundPlayer.playSound(2);
							}
							showHint = true;
						}
						if (this.touchX > this.musicBtnX && this.touchX < this.musicBtnX + 40 && this.touchY > this.musicBtnY
								&& this.touchY < this.musicBtnY + 40) {
							if (this.hasSound) {
								this.hasSound = false;
								MenuManager.soundPlayer.stopMusic();
							} else {
								this.hasSound = true;
								MenuManager.soundPlayer.playMusic((byte) 1);
							}
							if (!this.muted) {
								MenuManager.soundPlayer.playSound(2);
							}
						}
						if (this.touchX > this.soundBtnX && this.touchX < this.soundBtnX + 40 && this.touchY > this.soundBtnY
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
						if (this.touchX > this.hintBtnX && this.touchX < this.hintBtnX + 40 && this.touchY > this.hintBtnY
								&& this.touchY < this.hintBtnY + 40 && !this.muted) {
							MenuManager.soundPlayer.playSound(2);
						}
					} else if (hideMenu) {
						this.helpTouchUp();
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
					if (this.retryBtn.getAnimation() != 2) {
						this.retryBtn.setAnimation(2);
					}
					if (this.menuIcon.getAnimation() != 0) {
						this.menuIcon.setAnimation(0);
					}
					if (this.exitButton.getAnimation() != 2) {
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

	public final void setStageOffset(int pendingArg) {
		this.pendingArg = pendingArg;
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

		// While inputPending is set, neither the state machine nor updateTiming runs. Only a
		// touch-up clears it.
		if (!this.inputPending) {
			if (!this.ended) {
				switch (MenuManager.currentState) {
					case 0:
						++this.progress.introTicks;
						// Intro state: after 60 ticks it switches to mode 2. The counter lives in
						// progress, so bindState must have run before the first update or this
						// dereference fails.
						if (this.progress.introTicks >= 60) {
							this.setMode((byte) 2);
						}
						break;
					case 1:
						if (this.progress.stateTicks < 30) {
							++this.progress.stateTicks;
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

										// Tower placement fires when the boss animation reaches
										// frame 30. It must run on that exact frame, or no tower
										// is placed on that pass.
										if (this.modeA && this.bossAnim.getFrame() == 30) {
											int towerType;
											if (levelIndex == 0 && this.hasBonus) {
												// Removing by index while counting up skips the
												// element that slides into slot i. Two adjacent
												// matching towers would leave the second one in
												// place.
												for (int i = 0; i < this.towers.size(); ++i) {
													if (((Tower) this.towers.get(i)).cooldown == 28) {
														this.towers.remove(i);
													}
												}

												towerType = 10;
											} else {
												towerType = GameUtil.randomInt(12);
											}

											Tower tower = new Tower(towerType);
											++this.cardSerial;
											// The new tower's damage and range fields hold the
											// boss sprite's x and y, and they are then used as the
											// sprite position.
											tower.damage = this.bossAnim.getX();
											tower.range = this.bossAnim.getY();
											if (tower.bodyImage != null) {
												tower.bodyImage.setPosition(tower.damage, tower.range);
												tower.bodyImage.setPaused(true);
												tower.bodyImage.setVisible(false);
											}

											if (tower.barrelImage != null) {
												tower.barrelImage.setVisible(false);
											}

											tower.iconDisabled.setPosition(tower.damage, tower.range);
											tower.iconDisabled.setAnimation(0);
											tower.cooldown = this.cardId;
											tower.hp = this.cardSerial;

											for (int i = 0; i < this.tiles.size(); ++i) {
												if (((Unit) this.tiles.get(i)).typeId == tower.cooldown) {
													((Unit) this.tiles.get(i)).state = 2;
												}
											}

											// removeAll with the list itself empties moveRange.
											this.moveRange.removeAll(this.moveRange);
											tower.iconNormal.setVisible(false);
											if (!this.progress.altTowerMode) {
												tower.cost = 0;
											} else {
												tower.cost = 1;
											}

											if (!this.muted) {
												MenuManager.soundPlayer.playSound(10);
											}

											this.towers.add(tower);
											this.modeA = false;
											this.hasBonus = false;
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

													if (levelIndex == 0 && currentCount == 4 && this.alertShown && !this.noBonus) {
														this.inputLock = true;
														this.animating2 = true;
														this.bossSpawned = true;
														++tutorialStep;
													}

													// Spawning continues while spawnIndex is below this
													// wave's limit. stateTicks counts ticks, and an
													// enemy appears whenever it is a multiple of
													// spawnIntervals[0][0]. That interval must be
													// nonzero.
													if (LevelData.spawnIndex < LevelData.spawnLimits[levelIndex][currentCount]) {
														++this.progress.stateTicks;
														if (this.progress.stateTicks % WaveState.spawnIntervals[0][0] == 0) {
															++this.enemySerial;
															++WaveState.aliveCount;
															++WaveState.spawnedCount;
															UnitCard enemy = new UnitCard(0, LevelData.enemySkins[levelIndex][currentCount][LevelData.spawnIndex]);
															enemy.icon.setPosition(this.spawnX2, this.spawnY2 + 10);
															enemy.serial = this.enemySerial;
															enemy.type = LevelData.enemyTypes[levelIndex][currentCount][LevelData.spawnIndex];
															enemy.hp = LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex];
															// enemy health grows with the chapter and, in the first chapter, with the level
															switch (chapterIndex) {
																case 0:
																	switch (levelIndex) {
																		case 0:
																			enemy.hp = LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex];
																			break;
																		case 1:
																			enemy.hp = LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex]
																					+ LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex] / 2;
																			break;
																		case 2:
																			enemy.hp = LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex] * 2;
																			break;
																		case 3:
																			enemy.hp = LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex] * 2
																					+ LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex] / 2;
																			break;
																		default:
																			break;
																	}
																	break;
																case 1:
																	enemy.hp = LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex] * 3;
																	break;
																case 2:
																	enemy.hp = LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex] * 3;
																	break;
																case 3:
																	enemy.hp = LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex] * 3
																			+ LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex] / 2;
																	break;
																case 4:
																	enemy.hp = LevelData.enemyHp[levelIndex][currentCount][LevelData.spawnIndex] * 4;
																	break;
																default:
																	break;
															}
															if (chapterIndex > 0) {
																System.out.println("HP" + enemy.hp + "HP");
															}
															// maxHp is copied only after scaling, so health bars
															// measure against the scaled value.
															enemy.maxHp = enemy.hp;
															enemy.speed = LevelData.enemySpeeds[enemy.type];
															enemy.reward = LevelData.enemyRewards[enemy.type];
															enemy.armor = LevelData.enemyArmor[enemy.type];
															enemy.route = WaveState.startRoutes[levelIndex][0];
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
														if (WaveState.spawnedCount == WaveState.groupBase + LevelData.groupSizes[levelIndex][currentCount][LevelData.spawnIndex]) {
															WaveState.groupBase += LevelData.groupSizes[levelIndex][currentCount][LevelData.spawnIndex];
															++LevelData.spawnIndex;
														}
													} else if (WaveState.aliveCount == 0) {
														// On the last wave the clear sound and analytics
														// event fire only on the first tick the overlay
														// appears. showOverlay then stays set.
														if (currentCount >= LevelData.waveCounts[levelIndex] - 1) {
															if (!this.showOverlay) {
																if (!this.muted) {
																	MenuManager.soundPlayer.playSound(16);
																}
																if (_Project.analyticsEnabled) {
																	com.umeng.a.b.a.b("level" + (levelIndex + 1));
																	System.out.println("level" + (levelIndex + 1));
																}
															}
															this.showOverlay = true;
														} else {
															if (levelIndex == 0 && currentCount == 4 && !this.tutorialDone) {
																this.inputLock = true;
																this.animating2 = true;
																this.bossSpawned = true;
																tutorialStep = 11;
																this.tutorialArrow = false;
															}
															// warn once at the start of the pause when the next wave brings strong enemies
															if (currentCount < LevelData.waveCounts[levelIndex] - 1 && LevelData.enemyTypes[levelIndex][currentCount + 1][0] >= 3
																	&& this.progress.waveWaitTicks == 1) {
																this.warningShown = true;
																if (!this.muted) {
																	MenuManager.soundPlayer.playSound(14);
																}
															}
															++this.progress.waveWaitTicks;
															// The pause between waves lasts 60 ticks. All
															// per-wave spawn counters are reset together;
															// leaving any of them stale would break the group
															// arithmetic above.
															if (this.progress.waveWaitTicks > 60) {
																if (currentCount < LevelData.waveCounts[levelIndex] - 1) {
																	++currentCount;
																	this.waveChanged = true;
																}
																this.progress.waveWaitTicks = 0;
																this.progress.stateTicks = 0;
																WaveState.spawnedCount = 0;
																WaveState.groupBase = 0;
																LevelData.spawnIndex = 0;
																this.betweenWaves = false;
															} else {
																this.betweenWaves = true;
															}
														}
													}

													// Order matters: enemies move before towers aim, and
													// bullets are resolved before effects and lives are
													// updated.
													this.updateEnemies();
													this.updateTowers();
													this.updateBullets();
													this.updateEffects();
													this.updateTowerAttacks();
													this.updateTowerPlacement();
													this.updateDrops();
													this.updateCoins();
													this.updateLives();
												}

												if (this.needsRefresh) {
													this.refreshBoard();
												}
											}

											if (this.canAttack) {
												for (int i = 0; i < this.tiles.size(); ++i) {
													if (((Unit) this.tiles.get(i)).typeId == this.currentWave) {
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
									MenuManager.soundPlayer.onStageCleared(_Project.instance.gameView.gameState);
								}
							}
						} else if (levelIndex == 0 && currentCount == 2 && this.hasBonus && this.cellsAlt) {
							this.effectDone = false;
							this.cancelled = false;
							this.effectStep = 0;
							this.cellsAlt = false;
						}
						break;
					case 10:
						++this.progress.stateTicks;
						break;
					case 11:
						++this.progress.stateTicks;
						break;
					case 12:
						this.updateShop();
						break;
					case 15:
						++this.progress.stateTicks;
						break;
					case 22:
						this.updateLevelSelect();
						break;
					case 23:
						this.updateChapterSelect();
						break;
					default:
						break;
				}
			}

			this.updateTiming();
		}
	}
}
