package game.ProjectA16.battle;

import android.graphics.Bitmap;
import com.engine.sprite.anim.SpritePlayer;
import java.util.ArrayList;

/**
 * Holds the battle state (enemies, towers and live shots) and runs each frame's targeting and
 * firing for the towers.
 */
public final class GameScreen {
	public ArrayList enemies = new ArrayList<>();
	public ArrayList towers = new ArrayList<>();
	public ArrayList actors = new ArrayList<>();

	public double velocityX = 0.0;
	public double velocityY = 0.0;
	public byte variant;
	public boolean muted;
	public boolean finished;
	public Bitmap frames[];
	public Bitmap frames2[];
	public Bitmap background2;
	public SpritePlayer renderer;
	public SpritePlayer btnNext;

	// Per-frame tower targeting, shot timing and projectile spawning.
	private void advance() {
		for (int i = 0; i < towers.size(); ++i) {
			for (int j = 0; j < enemies.size(); ++j) {
				// Only enemies in state 0 are considered for targeting.
				if (((UnitCard) enemies.get(j)).state == 0) {
					int t_centreX = ((Tower) towers.get(i)).centerX;
					int t_centreY = ((Tower) towers.get(i)).centerY;
					int oldPointX = ((UnitCard) enemies.get(j)).sprite.getX();
					int oldPointY = ((UnitCard) enemies.get(j)).sprite.getY();
					// Kinds below 50 step the probe point toward the tower by at most 20 px in x
					// and 10 px in y. Other kinds step by half the sprite width and the full
					// sprite height. y only moves when the tower is above the enemy. The distance
					// below is measured from this stepped point, not from the sprite origin.
					if (((UnitCard) enemies.get(j)).kind < 50) {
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
						int nearX = (((UnitCard) enemies.get(j)).sprite.getWidth()) / 2;
						int nearY = (((UnitCard) enemies.get(j)).sprite.getHeight());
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

					((UnitCard) enemies.get(j)).distance = (float) (Math.sqrt(Math
							.pow((t_centreX - oldPointX), 2)
							+ Math.pow((t_centreY - oldPointY), 2)));
					// A lock is dropped only when its own target is out of range. The tower's
					// candidates are cleared, the lock is released, and a beam tower (type 10)
					// also stops its beam and loses its live shots. Selection then starts over on
					// a later pass.
					if (((Tower) towers.get(i)).locked == true
							&& ((UnitCard) enemies.get(j)).id == ((Tower) towers
									.get(i)).targetId) {
						// Ranges are indexed as [type][level], so a tower's type and level must
						// both be inside the table bounds.
						if (((UnitCard) enemies.get(j)).distance > LevelData.ranges[((Tower) towers
								.get(i)).type][((Tower) towers.get(i)).level]) {
							for (int ii = 0; ii < ((Tower) towers.get(i)).candidates
									.size(); ++ii) {
								if (((Slot2) ((Tower) towers.get(i)).candidates.get(ii)).enemyId == ((UnitCard) enemies
										.get(j)).id) {
									((Tower) towers.get(i)).candidates.remove(ii);
									// Type 10 is the beam tower. Its beam target is reset to -1
									// when it loses its target.
									if (((Tower) towers.get(i)).type == 10) {
										((Tower) towers.get(i)).beamTargetId = -1;
										if (((Tower) towers.get(i)).beamSprite.isPlaying() == true) {
											((Tower) towers.get(i)).beamSprite
													.setPlaying(false);
										}
										// Only actors fired by this tower are removed. x is
										// stepped back after each removal so the element that
										// shifts into slot x is not skipped.
										for (int x = 0; x < actors
												.size(); ++x) {
											if (((UnitData) actors.get(x)).towerId == ((Tower) towers
													.get(i)).id) {
												actors.remove(x);
												--x;
											}
										}
									}
								}
							}
							((Tower) towers.get(i)).candidates.removeAll(((Tower) towers
									.get(i)).candidates);
							((Tower) towers.get(i)).targetId = -1;
							((Tower) towers.get(i)).locked = false;
						}
					}
					// Only unlocked towers gather candidates, so a locked tower keeps its target
					// until that target leaves range.
					if (((Tower) towers.get(i)).locked == false) {
						if (((UnitCard) enemies.get(j)).distance <= LevelData.ranges[((Tower) towers
								.get(i)).type][((Tower) towers.get(i)).level]) {
							// A marked enemy is added as a priority candidate, and the break stops
							// this tower from checking any further enemies this frame.
							if (((UnitCard) enemies.get(j)).marked == true) {
								((Tower) towers.get(i)).candidates
										.add(new Slot2(
												((UnitCard) enemies.get(j)).id,
												true));
								break;
							}
							// Unmarked enemies are candidates only for kinds below 50. Adding one
							// also resets a beam tower's beam target and stops its beam.
							if (((UnitCard) enemies.get(j)).marked == false
									&& ((UnitCard) enemies.get(j)).kind < 50) {
								((Tower) towers.get(i)).candidates
										.add(new Slot2(
												((UnitCard) enemies.get(j)).id,
												false));
								if (((Tower) towers.get(i)).type == 10) {
									((Tower) towers.get(i)).beamTargetId = -1;
									if (((Tower) towers.get(i)).beamSprite.isPlaying() == true) {
										((Tower) towers.get(i)).beamSprite
												.setPlaying(false);
									}
								}
							}
						}
					}
				}
			}
			// fireCounter counts frames only after it has been started at 1 by the firing pass. A
			// counter of 0 stays idle here.
			if (((Tower) towers.get(i)).fireCounter > 0) {
				++((Tower) towers.get(i)).fireCounter;
			}
		}

		// Target choice: the first candidate seeds nearestId. A priority candidate wins at once
		// and ends the scan. Otherwise the smallest enemy id among the candidates is kept. When a
		// tower has just one candidate, j never passes 0, so this loop does not set the lock.
		for (int i = 0; i < towers.size(); ++i) {
			for (int j = 0; j < ((Tower) towers.get(i)).candidates.size(); ++j) {
				// The list was just checked as non-empty by the loop bound, so this test never
				// fails here.
				if (((Tower) towers.get(i)).candidates.size() != 0) {
					if (j == 0) {
						((Tower) towers.get(i)).nearestId = ((Slot2) ((Tower) towers
								.get(i)).candidates.get(j)).enemyId;
					} else {
						if (((Slot2) ((Tower) towers.get(i)).candidates
								.get(j)).priority == true) {
							((Tower) towers.get(i)).nearestId = ((Slot2) ((Tower) towers
									.get(i)).candidates.get(j)).enemyId;
							((Tower) towers.get(i)).targetId = ((Tower) towers
									.get(i)).nearestId;
							((Tower) towers.get(i)).locked = true;
							break;
						} else {
							if (((Tower) towers.get(i)).nearestId > ((Slot2) ((Tower) towers
									.get(i)).candidates.get(j)).enemyId) {
								((Tower) towers.get(i)).nearestId = ((Slot2) ((Tower) towers
										.get(i)).candidates.get(j)).enemyId;
							}
							((Tower) towers.get(i)).targetId = ((Tower) towers
									.get(i)).nearestId;
							((Tower) towers.get(i)).locked = true;
						}
					}
				}
			}
			// Beam types 10 and 11 alternate frames 1 and 2 on even and odd counts. Other types
			// show frame 1 at count 1, frame 2 at count 2, and frame 0 after that.
			if (((Tower) towers.get(i)).fireCounter > 0) {
				if (((Tower) towers.get(i)).type == 10
						|| ((Tower) towers.get(i)).type == 11) {
					if (((Tower) towers.get(i)).fireCounter % 2 == 0) {
						((Tower) towers.get(i)).frame = 1;
						if (((Tower) towers.get(i)).powered == true) {
							for (int j = 0; j < enemies.size(); ++j) {
								// Enemies in state 3 whose id equals this tower's id switch to
								// animation 1, but only for powered towers and on fire frames.
								if (((UnitCard) enemies.get(j)).state == 3) {
									if (((UnitCard) enemies.get(j)).id == ((Tower) towers
											.get(i)).id) {
										((UnitCard) enemies
												.get(j)).sprite.setAnimation(1);
									}
								}
							}
						}
					} else if (((Tower) towers.get(i)).fireCounter % 2 == 1) {
						((Tower) towers.get(i)).frame = 2;
					}
				} else if (((Tower) towers.get(i)).fireCounter != 0) {
					// For types other than 10 and 11, counts from 3 up to the cooldown show the
					// idle frame.
					if (((Tower) towers.get(i)).fireCounter == 1) {
						((Tower) towers.get(i)).frame = 1;
					} else if (((Tower) towers.get(i)).fireCounter == 2) {
						if (((Tower) towers.get(i)).powered == true) {
							for (int j = 0; j < enemies.size(); ++j) {
								if (((UnitCard) enemies.get(j)).state == 3) {
									if (((UnitCard) enemies.get(j)).id == ((Tower) towers
											.get(i)).id) {
										((UnitCard) enemies
												.get(j)).sprite.setAnimation(1);
									}
								}
							}
						}
						((Tower) towers.get(i)).frame = 2;
					} else {
						((Tower) towers.get(i)).frame = 0;
					}
				} else {
					((Tower) towers.get(i)).frame = 0;
				}
			} else {
				((Tower) towers.get(i)).frame = 0;
			}

			// A powered tower resets after two thirds of its cooldown. For example, with a
			// cooldown of 30 it resets once the counter reaches 20 instead of 30.
			if (((Tower) towers.get(i)).powered == true) {
				if (((Tower) towers.get(i)).fireCounter >= LevelData.cooldowns[((Tower) towers
						.get(i)).type][((Tower) towers.get(i)).level]
						/ 3.0 * 2.0) {
					((Tower) towers.get(i)).fireCounter = 0;
				}
			} else if (((Tower) towers.get(i)).fireCounter >= LevelData.cooldowns[((Tower) towers
					.get(i)).type][((Tower) towers.get(i)).level]) {
				((Tower) towers.get(i)).fireCounter = 0;
			}
		}

		for (int i = 0; i < towers.size(); ++i) {
			if (((Tower) towers.get(i)).locked == true) {
				if (((Tower) towers.get(i)).candidates.size() != 0) {
					// A counter of 0 also passes this check. Beam shots therefore spawn on counts
					// 0, 3, 6 and so on while the tower stays locked.
					if (((Tower) towers.get(i)).fireCounter % 3 == 0) {
						if (((Tower) towers.get(i)).type == 10) {
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).type,
									((Tower) towers.get(i)).id,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).targetId,
									((Tower) towers.get(i)).powered);
							actor.sprite.setPosition(((Tower) towers.get(i)).centerX,
									((Tower) towers.get(i)).centerY);
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							if (muted == false) {
								 // Because of the enclosing check that the count is divisible by
								 // 3, this sound plays on counts divisible by 12: 0, 12, 24 and so
								 // on.
								 if (((Tower) towers.get(i)).fireCounter % 4 == 0) {
									 MenuManager.soundPlayer.playSound(30);
								 }
							}
							actors.add(actor);
						} else if (((Tower) towers.get(i)).type == 11) {
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).type,
									((Tower) towers.get(i)).id,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).targetId,
									((Tower) towers.get(i)).powered);
							actor.sprite.setPosition(((Tower) towers.get(i)).centerX,
									((Tower) towers.get(i)).centerY);
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							if (muted == false) {
								// Because of the enclosing check that the count is divisible by 3,
								// this sound plays on counts divisible by 30.
								if (((Tower) towers.get(i)).fireCounter % 10 == 0) {
									MenuManager.soundPlayer.playSound(31);
								}
							}
							actors.add(actor);
						}
					}
					// An idle locked tower starts its counter here. The first pass then increments
					// it to 2, which is the frame on which types other than 10 and 11 fire.
					if (((Tower) towers.get(i)).fireCounter == 0) {
						((Tower) towers.get(i)).fireCounter = 1;
					}  else if (((Tower) towers.get(i)).fireCounter == 2) {
						if (((Tower) towers.get(i)).type == 0) {
							((Tower) towers.get(i)).weaponSprite.setLooping(false);
							((Tower) towers.get(i)).weaponSprite.setPlaying(true);
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).type,
									((Tower) towers.get(i)).id,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).targetId,
									((Tower) towers.get(i)).powered);
							// The type 0 shot starts from the weapon sprite position, while every
							// other type starts from the tower centre.
							actor.sprite.setPosition(((Tower) towers.get(i)).weaponSprite
									.getX(),
									((Tower) towers.get(i)).weaponSprite
											.getY());
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							if (muted == false) {
								MenuManager.soundPlayer.playSound(20);
							}
							actors.add(actor);
						} else if (((Tower) towers.get(i)).type == 8) {
							((Tower) towers.get(i)).weaponSprite
									.setAnimation(((Tower) towers.get(i)).level);
							((Tower) towers.get(i)).weaponSprite.setLooping(false);
							((Tower) towers.get(i)).weaponSprite.setPlaying(true);
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).type,
									((Tower) towers.get(i)).id,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).targetId,
									((Tower) towers.get(i)).powered);
							actor.sprite.setPosition(((Tower) towers.get(i)).centerX,
									((Tower) towers.get(i)).centerY);
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							if (muted == false) {
								MenuManager.soundPlayer.playSound(28);
							}
							actors.add(actor);
						} else if (((Tower) towers.get(i)).type == 4) {
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).type,
									((Tower) towers.get(i)).id,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).targetId,
									((Tower) towers.get(i)).powered);
							actor.sprite.setPosition(((Tower) towers.get(i)).centerX,
									((Tower) towers.get(i)).centerY);
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							// Powered state is passed to the constructor and also set directly on
							// the shot.
							if (((Tower) towers.get(i)).powered == true)
								actor.powered = true;
							if (muted == false) {
								MenuManager.soundPlayer.playSound(24);
							}
							actors.add(actor);
						} else if (((Tower) towers.get(i)).type == 3) {
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).type,
									((Tower) towers.get(i)).id,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).targetId,
									((Tower) towers.get(i)).powered);
							actor.sprite.setPosition(((Tower) towers.get(i)).centerX,
									((Tower) towers.get(i)).centerY);
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							if (((Tower) towers.get(i)).powered == true)
								actor.powered = true;
							if (muted == false) {
								MenuManager.soundPlayer.playSound(23);
							}
							actors.add(actor);
						} else if (((Tower) towers.get(i)).type == 1) {
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).type,
									((Tower) towers.get(i)).id,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).targetId,
									((Tower) towers.get(i)).powered);
							actor.sprite.setPosition(((Tower) towers.get(i)).centerX,
									((Tower) towers.get(i)).centerY);
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							if (((Tower) towers.get(i)).powered == true)
								actor.powered = true;
							if (muted == false) {
								MenuManager.soundPlayer.playSound(21);
							}
							actors.add(actor);
						} else if (((Tower) towers.get(i)).type == 5) {
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).type,
									((Tower) towers.get(i)).id,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).targetId,
									((Tower) towers.get(i)).powered);
							actor.sprite.setPosition(((Tower) towers.get(i)).centerX,
									((Tower) towers.get(i)).centerY);
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							if (((Tower) towers.get(i)).powered == true)
								actor.powered = true;
							if (muted == false) {
								MenuManager.soundPlayer.playSound(25);
							}
							actors.add(actor);
						} else if (((Tower) towers.get(i)).type == 9) {
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).type,
									((Tower) towers.get(i)).id,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).targetId,
									((Tower) towers.get(i)).powered);
							actor.sprite.setPosition(((Tower) towers.get(i)).centerX,
									((Tower) towers.get(i)).centerY);
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							if (((Tower) towers.get(i)).powered == true)
								actor.powered = true;
							if (muted == false) {
								MenuManager.soundPlayer.playSound(29);
							}
							actors.add(actor);
						} else if (((Tower) towers.get(i)).type == 2) {
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).type,
									((Tower) towers.get(i)).id,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).targetId,
									((Tower) towers.get(i)).powered);
							actor.sprite.setPosition(((Tower) towers.get(i)).centerX,
									((Tower) towers.get(i)).centerY);
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							if (((Tower) towers.get(i)).powered == true)
								actor.powered = true;
							if (muted == false) {
								MenuManager.soundPlayer.playSound(22);
							}
							actors.add(actor);
						} else if (((Tower) towers.get(i)).type == 6) {
							UnitData actor = new UnitData(
									((Tower) towers.get(i)).type,
									((Tower) towers.get(i)).id,
									((Tower) towers.get(i)).level,
									((Tower) towers.get(i)).targetId,
									((Tower) towers.get(i)).powered);
							actor.sprite.setPosition(((Tower) towers.get(i)).centerX,
									((Tower) towers.get(i)).centerY);
							actor.sprite.setAnimation(((Tower) towers.get(i)).level);
							if (((Tower) towers.get(i)).powered == true)
								actor.powered = true;
							if (muted == false) {
								MenuManager.soundPlayer.playSound(26);
							}
							actors.add(actor);
						} else if (((Tower) towers.get(i)).type == 7) {
							for (int j = 0; j < enemies.size(); ++j) {
								if (((UnitCard) enemies.get(j)).state == 0) {
									if (((UnitCard) enemies.get(j)).id == ((Tower) towers
											.get(i)).targetId) {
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
													((Tower) towers.get(i)).type,
													((Tower) towers.get(i)).id,
													((Tower) towers.get(i)).level,
													((Tower) towers.get(i)).targetId,
													((Tower) towers.get(i)).powered);
											actor.sprite.setPosition(((Tower) towers
													.get(i)).centerX,
													((Tower) towers
															.get(i)).centerY);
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
													.get(i)).centerX;
											int t_centreY = ((Tower) towers
													.get(i)).centerY;
											int oldPointX = ((UnitCard) enemies
													.get(j)).sprite.getX();
											// The aim point is 20 px above the target sprite's y.
											int oldPointY = ((UnitCard) enemies
													.get(j)).sprite.getY() - 20;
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
									((Tower) towers.get(i)).candidates
											.removeAll(((Tower) towers
													.get(i)).candidates);
								}
							}
						}

					}
				}
			}
		}
	}

}
