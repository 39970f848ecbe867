package game.ProjectA16.battle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.evnelia.util.DrawUtil;
import com.engine.sprite.anim.SpritePlayer;
import java.util.ArrayList;

public final class GameScreen {
    public static SpritePlayer introPanel;
    public static SpritePlayer hintPanel;
    public int frameCount;
    public int idleFrames;
    public boolean introPlaying;
    public boolean canAct;
    public boolean canAttack;
    public boolean canMove;
    public boolean bonusReady;
    public boolean finished;
    public Bitmap backdrop;
    public int backdropFrame;
    private Canvas canvas;
    public boolean muted;
    public boolean dragging;
    public int[] order2, keys;
    public SpritePlayer renderer;
    public Bitmap[] frames2;
    public Bitmap cardOpenImage;
    public ArrayList enemies = new ArrayList<>();
    public ArrayList towers = new ArrayList<>();
    public ArrayList moveRange = new ArrayList<>();

    private void endTransition() {
        if (!this.introPlaying) {
            // The backdrop's rotation grows by 2 each frame while the intro runs.
            DrawUtil.drawRotatedScaledCenter(canvas, this.backdrop, this.backdropFrame * 2, 1, 1);
            this.backdropFrame++;
            introPanel.drawAt(canvas, 240, 160);
            // The hint panel only appears once the intro panel has reached frame 25.
            if (introPanel.getFrame() >= 25) {
                hintPanel.drawAt(canvas, 240, 280);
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

                        MenuManager.soundPlayer.setSequence(3);
                    }
                    ((Tower) towers.get(i)).cost = 2;
                    ((Tower) towers.get(i)).built = true;
                    ((Tower) towers.get(i)).selected = true;
                    ((Tower) towers.get(i)).iconBuilt.setPosition(((Tower) towers.get(i)).damage,
                            ((Tower) towers.get(i)).range + 10);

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

                            if (((UnitCard) enemies.get(ii)).kind == 3 && ((UnitCard) enemies.get(ii)).critChance == ((Tower) towers.get(i)).hp && ((UnitCard) enemies.get(ii)).icon != null) {
                                ((UnitCard) enemies.get(ii)).icon.draw(canvas);
                            }
                        }
                        ((Tower) towers.get(i)).iconBuilt.draw(canvas);
                        // A unit is spawned when the build animation reaches frame 11. The added
                        // unit carries the tower's hp in critChance, which is how the loop above
                        // finds and draws it.
                        if (((Tower) towers.get(i)).iconBuilt.getFrame() == 11) {
                            int kind = ((Tower) towers.get(i)).kind;
                            UnitCard enemy = new UnitCard(3, ((Tower) towers.get(i)).kind);
                            switch (kind) {
                                // These kinds place the unit 25 pixels below the tower's range
                                // value. All other kinds use 15.
                                case 6:
                                case 8:
                                case 9:
                                case 10:
                                    enemy.icon.setPosition(((Tower) towers.get(i)).damage,
                                            ((Tower) towers.get(i)).range + 25);
                                    break;

                                default:
                                    enemy.icon.setPosition(((Tower) towers.get(i)).damage,
                                            ((Tower) towers.get(i)).range + 15);
                                    break;
                            }

                            enemy.critChance = ((Tower) towers.get(i)).hp;
                            enemy.dodge = 0;
                            enemy.heal = 10000;
                            enemy.weight = 100000;
                            enemy.critDamage = 0;
                            enemy.armor = 0;
                            enemy.magic = 0;
                            enemy.cost = ((Tower) towers.get(i)).cooldown;
                            enemies.add(enemy);
                        }
                        if (((Tower) towers.get(i)).iconBuilt.isFinished()) {
                            ((Tower) towers.get(i)).selected = false;
                        }
                    }

                }
            }
        }
        if (this.introPlaying) {
            // The round is reset once no tower is still waiting or still animating
            for (int i = 0; i < towers.size(); i++) {
                if (!((Tower) towers.get(i)).selected
                        || ((Tower) towers.get(i)).built) {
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

    // Builds order2 as the list indices sorted by lane density (kept in keys)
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
                this.keys[i] = ((Sprite2) _Project.instance.gameView.engine.lanes4.get(i)).density;
            }
        }

        // Exchange sort into ascending keys: each pass moves the smallest remaining key into slot
        // k. order2 is swapped in step, so order2[j] ends as the original index of the j-th
        // smallest density. Example: keys {5,2,7} become {2,5,7}, and order2 becomes {1,0,2}.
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
}
