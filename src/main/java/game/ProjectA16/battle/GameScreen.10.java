package game.ProjectA16.battle;

import android.graphics.Bitmap;
import com.engine.sprite.anim.SpritePlayer;
import java.util.ArrayList;

public final class GameScreen {
    public Bitmap[] frames2;

    public boolean finished;

    public SpritePlayer renderer;

    public int animStep;

    public ArrayList enemies = new ArrayList();
    public ArrayList towers = new ArrayList();
    public ArrayList actors = new ArrayList();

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

                // Only enemies with state 0 are used for distance or aiming. All the other passes
                // below use the same filter.
                if (((Creep) enemies.get(j)).state == 0) {

                    for (int r = 0; r < towers.size(); r++) {
                        // A tower is paired with an actor when its hp equals the actor's gridX and
                        // the enemy's level equals the actor's level. The break leaves only the
                        // tower loop, so the last matching live enemy decides scale.
                        if (((Tower) towers.get(r)).hp == ((UnitData) actors.get(i)).gridX && ((Creep) enemies.get(j)).level == ((UnitData) actors.get(i)).level) {

                            int deltaX = ((Creep) enemies.get(j)).sprite.getX() - ((Tower) towers.get(r)).damage;
                            // The enemy point is taken 20 units above its sprite position. The
                            // aiming blocks below use the same offset, so scale and heading refer
                            // to one target point.
                            int deltaY = (((Creep) enemies.get(j)).sprite.getY() - 20) - ((Tower) towers.get(r)).range;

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
                    for (int j = 0; j < enemies.size(); j++) {
                        if (((Creep) enemies.get(j)).state == 0 && ((Creep) enemies.get(j)).level == ((UnitData) actors.get(i)).level) {

                            ((UnitData) actors.get(i)).isFrozen = true;

                            // dx and dy are fields, not locals. If no enemy matches, the values
                            // left from an earlier actor are stored as this actor's step.
                            int x1 = ((UnitData) actors.get(i)).sprite.getX();
                            int y1 = ((UnitData) actors.get(i)).sprite.getY();

                            int x2 = ((Creep) enemies.get(j)).sprite.getX();
                            int y2 = ((Creep) enemies.get(j)).sprite.getY() - 20;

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
                                    // 0.785. Then dx = 15·sin(atan(0.785)) ≈ 9.27 and dy =
                                    // 15·sin(π/4) ≈ 10.61.
                                    double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                    dx = 15 * Math.sin(Math.atan(a));
                                    dy = 15 * Math.sin(Math.atan(m));
                                }

                                else if (y1>y2) {

                                    float m = (float) (y1 - y2) / (float) (x2 - x1);
                                    double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                    dx = 15 * Math.sin(Math.atan(a));
                                    dy = -(15 * Math.sin(Math.atan(m)));
                                }

                                else if (y2 == y1) {

                                    // When y is equal, m is 0 and a is π/2. That gives dx =
                                    // 15·sin(atan(1.571)) ≈ 12.66, with no vertical step.
                                    float m = (float) (y2 - y1) / (float) (x2 - x1);
                                    double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                    dx = 15 * Math.sin(Math.atan(a));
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

                                    dx = -(15 * Math.sin(Math.atan(a)));
                                    dy = 15 * Math.sin(Math.atan(m));
                                }

                                else if (y1>y2) {

                                    float m = (float) (y1 - y2) / (float) (x1 - x2);
                                    double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                    dx = -(15 * Math.sin(Math.atan(a)));
                                    dy = -(15 * Math.sin(Math.atan(m)));
                                }

                                else if (y2 == y1) {

                                    float m = (float) (y2 - y1) / (float) (x1 - x2);
                                    double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                    dx = -(15 * Math.sin(Math.atan(a)));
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
                    if (((Creep) enemies.get(j)).state == 0 && ((Creep) enemies.get(j)).level == ((UnitData) actors.get(i)).level) {

                        int x1 = ((UnitData) actors.get(i)).sprite.getX();
                        int y1 = ((UnitData) actors.get(i)).sprite.getY();

                        int x2 = ((Creep) enemies.get(j)).sprite.getX();
                        int y2 = ((Creep) enemies.get(j)).sprite.getY() - 20;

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

                                dx = 15 * Math.sin(Math.atan(a));
                                dy = 15 * Math.sin(Math.atan(m));
                            }

                            else if (y1>y2) {

                                float m = (float) (y1 - y2) / (float) (x2 - x1);
                                double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                dx = 15 * Math.sin(Math.atan(a));
                                dy = -(15 * Math.sin(Math.atan(m)));
                            }

                            else if (y2 == y1) {

                                float m = (float) (y2 - y1) / (float) (x2 - x1);
                                double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                dx = 15 * Math.sin(Math.atan(a));
                                dy = 0;
                            }
                        }

                        else if (x1>x2) {

                            if (y2>y1) {

                                float m = (float) (y2 - y1) / (float) (x1 - x2);
                                double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                dx = -(15 * Math.sin(Math.atan(a)));
                                dy = 15 * Math.sin(Math.atan(m));
                            }

                            else if (y1>y2) {

                                float m = (float) (y1 - y2) / (float) (x1 - x2);
                                double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                dx = -(15 * Math.sin(Math.atan(a)));
                                dy = -(15 * Math.sin(Math.atan(m)));
                            }

                            else if (y2 == y1) {

                                float m = (float) (y2 - y1) / (float) (x1 - x2);
                                double a = (90 - Math.atan(m) * 180 / Math.PI) * Math.PI / 180;

                                dx = -(15 * Math.sin(Math.atan(a)));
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
}
