package game.ProjectA16.battle;
import android.graphics.Bitmap;
import com.engine.sprite.anim.SpritePlayer;
import java.util.ArrayList;

public final class GameScreen {
    public Bitmap background2;
    public Bitmap[] frames2;
    
    public ArrayList enemies = new ArrayList();

    public ArrayList towers = new ArrayList();

    public ArrayList actors = new ArrayList();
    public ArrayList clearedShots = new ArrayList();
    public SpritePlayer renderer;
    public byte variant;
    public boolean finished;
    public int score;
    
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
                                                        
                                                       
                                                        // Towers that are in state 0 and whose hp equals the
                                                        // actor's gridX show their barrel image at the
                                                        // enemy, 40 px above the icon. The tower's height
                                                        // then takes the enemy's critChance.
                                                        for (int k = 0; k < this.towers.size(); k++) {
                                                        	
                                                            if (((Tower) this.towers.get(k)).state != 0) {
                                                            	// 타워상태가 0이 아닌경우들
                                                                
                                                            	
                                                            } else if (((Tower) this.towers.get(k)).hp == ((UnitData) this.actors.get(i)).gridX) {
                                                            	
                                                                // The visibility check is there so setVisible is
                                                                // only called when the image is hidden. The
                                                                // repositioning and the animation restart run either
                                                                // way.
                                                                if (!((Tower) this.towers.get(k)).barrelImage.isVisible()) {
                                                                ((Tower) this.towers.get(k)).barrelImage.setVisible(true);
                                                                }
                                                                
                                                                ((Tower) this.towers.get(k)).barrelImage.setPosition(((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 40);
                                                                
                                                                ((Tower) this.towers.get(k)).barrelImage.setAnimation(0);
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
                                                        ((UnitCard) this.enemies.get(j)).attackCount = 0;
                                                        ((UnitCard) this.enemies.get(j)).heal -= damage;
                                                        ((UnitCard) this.enemies.get(j)).locked = true;
                                                        ((UnitCard) this.enemies.get(j)).maxLevel = 0;
                                                        
                                                        // Here the barrel image is placed 20 px above the
                                                        // enemy instead of 40.
                                                        for (int z = 0; z < this.towers.size(); z++) {
                                                            if (((Tower) this.towers.get(z)).state != 0) {
                                                                
                                                            } else if (((Tower) this.towers.get(z)).hp == ((UnitData) this.actors.get(i)).gridX) {
                                                            	
                                                                if (!((Tower) this.towers.get(z)).barrelImage.isVisible()) {
                                                                    ((Tower) this.towers.get(z)).barrelImage.setVisible(true);
                                                                }
                                                                ((Tower) this.towers.get(z)).barrelImage.setPosition(((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 20);
                                                                
                                                                ((Tower) this.towers.get(z)).barrelImage.setAnimation(0);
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

                                        // Every tower whose hp equals the actor's gridX and whose
                                        // kind is 2 gets a new Slot2 in its sprites list, one per
                                        // hit. Tower state is not checked here.
                                        for (int k = 0; k < this.towers.size(); k++) {
                                            // The tower's hp is compared with the actor's gridX.
                                            // The same pairing is used in every case of this
                                            // method.
                                            if (((Tower) this.towers.get(k)).hp != ((UnitData) this.actors.get(i)).gridX) {
                                                continue;
                                            }
                                            if (((Tower) this.towers.get(k)).kind != 2) {
                                                continue;
                                            }
                                            
                                            // hp랑 gridX가 일치하고 kind가 2인 경우
                                            Slot2 bullet =  new Slot2(((Tower) this.towers.get(k)).barrelImage,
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
                                                                } else if ( ((Tower) this.towers.get(k)).hp == ((UnitData) this.actors.get(i)).gridX) {
                                                                    
                                                                    if (!((Tower) this.towers.get(k)).barrelImage.isVisible()) {
                                                                        ((Tower) this.towers.get(k)).barrelImage.setVisible(true);
                                                                    }
                                                                  
                                                                    
                                                                    ((Tower) this.towers.get(k)).barrelImage.setPosition(((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 40);
                                                                    
                                                                    ((Tower) this.towers.get(k)).barrelImage.setAnimation(0);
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
                                                            ((UnitCard) this.enemies.get(j)).posX = 0;
                                                            ((UnitCard) this.enemies.get(j)).heal -= damage;
                                                            ((UnitCard) this.enemies.get(j)).locked = true;
                                                            ((UnitCard) this.enemies.get(j)).maxLevel = 0;
                                                            
                                                            // The barrel image goes to the struck enemy, 40 px
                                                            // up.
                                                            for (int k = 0; k < this.towers.size(); k++) {
                                                                if (((Tower) this.towers.get(k)).state != 0) {
                                                                    continue;
                                                                } else if (((Tower) this.towers.get(k)).hp == ((UnitData) this.actors.get(i)).gridX){
                                                                    if (!((Tower) this.towers.get(k)).barrelImage.isVisible()) {
                                                                        ((Tower) this.towers.get(k)).barrelImage.setVisible(true);
                                                                    }
                                                                    
                                                                    ((Tower) this.towers.get(k)).barrelImage.setPosition(((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 40);

                                                                    
                                                                    ((Tower) this.towers.get(k)).barrelImage.setAnimation(0);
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
                                                                    ((UnitCard) this.enemies.get(j3)).posX = 0;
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
                        // For each tower whose hp equals the actor's gridX, the tower's damage and
                        // range fields serve as an x,y origin. The distance from that origin to
                        // each kind-0 enemy is measured.
                        for (int k = 0; k < this.towers.size(); k++) {
                            if (((Tower) this.towers.get(k)).hp != ((UnitData) this.actors.get(i)).gridX) {
                                continue;
                            }
                            
                            // Every kind-0 enemy is tested. No level or kindB filter applies to
                            // type 5.
                            for (int j = 0; j < this.enemies.size(); j++) {
                            	  
                                if (((UnitCard) this.enemies.get(j)).kind != 0) {
                                    continue;
                                }
                                
                                // 타워 위치와 에너미 사이의 거리
                                if (((Tower) this.towers.get(k)).damage >= ((UnitCard) this.enemies.get(j)).icon.getX()) {
                                    
                                    // The nearer icon edge is used on x: the left edge when the
                                    // origin is left of icon x, the right edge otherwise. On y,
                                    // icon.y is used when the origin is at or above it, icon.y-30
                                    // when below. For example, origin (100,200) and an icon at x
                                    // 150, width 20, y 210 give dx 100-140=-40 and dy 200-180=20.
                                    // The distance is then sqrt(1600+400)≈44.7.
                                    if (((Tower) this.towers.get(k)).range >= ((UnitCard) this.enemies.get(j)).icon.getY()) {
                                        
                                        ((UnitCard) this.enemies.get(j)).scale = ((float) Math.sqrt((Math.pow(((Tower) this.towers.get(k)).damage - (((UnitCard) this.enemies.get(j)).icon.getX() + ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2), 2) + Math.pow(((Tower) this.towers.get(k)).range - ((UnitCard) this.enemies.get(j)).icon.getY(), 2))));
                                    } else {
                                        ((UnitCard) this.enemies.get(j)).scale = ((float) Math.sqrt((Math.pow(((Tower) this.towers.get(k)).damage - (((UnitCard) this.enemies.get(j)).icon.getX() + ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2), 2) + Math.pow(((Tower) this.towers.get(k)).range - ((((UnitCard) this.enemies.get(j)).icon.getY()) - 30), 2))));
                                    }
                                } else if (((Tower) this.towers.get(k)).range >= ((UnitCard) this.enemies.get(j)).icon.getY()) {
                                    
                                    ((UnitCard) this.enemies.get(j)).scale = ((float)Math.sqrt((Math.pow(((Tower) this.towers.get(k)).damage - (((UnitCard) this.enemies.get(j)).icon.getX() - ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2), 2) + Math.pow(((Tower) this.towers.get(k)).range - ((UnitCard) this.enemies.get(j)).icon.getY(), 2))));
                                } else {
                                    ((UnitCard) this.enemies.get(j)).scale = ((float)Math.sqrt(Math.pow(((Tower) this.towers.get(k)).damage - (((UnitCard) this.enemies.get(j)).icon.getX() - ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2), 2) + Math.pow(((Tower) this.towers.get(k)).range - (((UnitCard) this.enemies.get(j)).icon.getY() - 30), 2)));
                                }
                                
                                // The distance is stored in the enemy's scale field and then
                                // compared with rangeTable[tower kind][tower cost]. Enemies
                                // farther than that are skipped; an equal distance still hits.
                                if (((UnitCard) this.enemies.get(j)).scale > LevelData.rangeTable[((Tower) this.towers.get(k)).kind][((Tower) this.towers.get(k)).cost]) {
                                    continue;
                                }
                                
                                ((UnitCard) this.enemies.get(j)).heal -= damage;
                                ((UnitCard) this.enemies.get(j)).locked = true;
                                ((UnitCard) this.enemies.get(j)).maxLevel = 0;
                                  
                         
                                // Each hit adds a Slot2 bound to the barrel image to the tower's
                                // bullets. One tower can add several in a single call.
                                if (!((Tower) this.towers.get(k)).barrelImage.isVisible()) {
                                    ((Tower) this.towers.get(k)).barrelImage.setVisible(true);
                                }
                                  
                                ((Tower) this.towers.get(k)).bullets.add(new Slot2(((Tower) this.towers.get(k)).barrelImage,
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
                                  
                                    // Every tower with a matching hp gets a new visible Slot2 in
                                    // its effects list, whatever its state.
                                    for (int k = 0; k < this.towers.size(); k++) {
                                        if (((Tower) this.towers.get(k)).hp != ((UnitData) this.actors.get(i)).gridX) {
                                            continue;
                                        } else {
                                            
                                            // The Slot2 carries the enemy's critChance along with
                                            // the barrel image.
                                            Slot2 bullet = new Slot2(((Tower) this.towers.get(k)).barrelImage, ((UnitCard) this.enemies.get(j)).critChance);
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
                                    } else if (((Tower) this.towers.get(k)).hp == ((UnitData) this.actors.get(i)).gridX) {
                                       
                                        if (!((Tower) this.towers.get(k)).barrelImage.isVisible()) {
                                            ((Tower) this.towers.get(k)).barrelImage.setVisible(true);
                                        }
                                        ((Tower) this.towers.get(k)).barrelImage.setPosition(((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 20);
                                        ((Tower) this.towers.get(k)).barrelImage.setAnimation(0);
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
                        
                        // Frame 3 re-aims the barrel of each state-0 tower with matching hp at the
                        // current enemy. The last enemy scanned therefore wins.
                        if (((UnitData) this.actors.get(i)).sprite.getFrame() == 3) {
                            for (int k = 0; k < this.towers.size(); k++) {
                                if (((Tower) this.towers.get(k)).state != 0) {
                                    continue;
                                } else if (((Tower) this.towers.get(k)).hp == ((UnitData) this.actors.get(i)).gridX) {
                                    
                                    // The barrel is made visible only when it is hidden.
                                    if (!((Tower)this.towers.get(k)).barrelImage.isVisible()) {
                                    	((Tower) this.towers.get(k)).barrelImage.setVisible(true);                                   
                                    }
                                    
                                    ((Tower) this.towers.get(k)).barrelImage.setPosition(((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 40);
                                    
                                    ((Tower) this.towers.get(k)).barrelImage.setAnimation(0);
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
                        // Only towers whose hp equals the actor's gridX are measured from.
                        for (int k = 0; k < this.towers.size(); k++) {
                            if (((Tower) this.towers.get(k)).hp != ((UnitData) this.actors.get(i)).gridX) {
                                continue;
                            }
                            
                            // All kind-0 enemies are measured; there is no level filter.
                            for (int j = 0; j < this.enemies.size(); j++) {
                            
                                if (((UnitCard) this.enemies.get(j)).kind != 0) {
                                    continue;
                                }
                        
                                // The left edge is used when the origin lies left of icon x, and
                                // the right edge otherwise.
                                if (((Tower) this.towers.get(k)).damage >= ((UnitCard) this.enemies.get(j)).icon.getX()) {
                                    ((UnitCard) this.enemies.get(j)).scale = ((float) Math.sqrt((Math.pow(((Tower) this.towers.get(k)).damage - (((UnitCard) this.enemies.get(j)).icon.getX() + ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2), 2) +  Math.pow(((Tower) this.towers.get( k)).range - (((UnitCard) this.enemies.get(j)).icon.getY() - 20), 2))));
                                } else {
              
                                    ((UnitCard) this.enemies.get(j)).scale = ((float) Math.sqrt((Math.pow(((Tower) this.towers.get(k)).damage - (((UnitCard) this.enemies.get( j)).icon.getX() - ((UnitCard) this.enemies.get(j)).icon.getWidth() / 2), 2) + Math.pow(((Tower) this.towers.get(k)).range -  (((UnitCard) this.enemies.get(j)).icon.getY() - 20), 2))));
                                }
                                
                                // The same rangeTable limit as type 5 applies. In-range enemies
                                // are also set hidden with timer 0.
                                if (((UnitCard) this.enemies.get(j)).scale > LevelData.rangeTable[((Tower) this.towers.get(k)).kind][((Tower) this.towers.get(k)).cost]) {
                                    continue;
                                }
                                
                                ((UnitCard) this.enemies.get(j)).heal -= damage;
                                ((UnitCard) this.enemies.get(j)).locked = true;
                                ((UnitCard) this.enemies.get(j)).maxLevel = 0;
                            
                                ((UnitCard) this.enemies.get(j)).hidden = true;
                                ((UnitCard) this.enemies.get(j)).timer = 0;
                               
                              
                                
                                // The barrel is made visible only when it is hidden.
                                if (!((Tower) this.towers.get(k)).barrelImage.isVisible()) {
                                    ((Tower) this.towers.get(k)).barrelImage.setVisible(true);
                                    
                                }
                                
                              
                                // Each hit adds a Slot2 to the tower's impactEffects.
                                Slot2 bullet = new Slot2(((Tower) this.towers.get(k)).barrelImage, ((UnitCard) this.enemies.get(j)).critChance);
                                ((Tower) this.towers.get(k)).impactEffects.add(bullet);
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
                            if ((((Tower) this.towers.get(k)).state == 0) && (((Tower) this.towers.get(k)).hp == ((UnitData) this.actors.get(i)).gridX) && (((Tower) this.towers.get(k)).frame % 2 == 0)) {
                                ((UnitCard) this.enemies.get(j)).heal -= damage / 20; 
                            }
                        }
                        
                        // Barrel placement only happens on even tower frames. It sits 40 px up
                        // when the tower is selected, 20 otherwise.
                        for (int k = 0; k < this.towers.size(); k++) {
                            if (((Tower) this.towers.get(k)).state != 0) {
                                continue;
                            } else if (((Tower) this.towers.get(k)).hp == ((UnitData) this.actors.get(i)).gridX) {
                                
                                if (!((Tower) this.towers.get(k)).barrelImage.isVisible()) {
                                     ((Tower) this.towers.get(k)).barrelImage.setVisible(true);
                                }
                                
                                // On odd frames the barrel is only made visible, not moved.
                                if (((Tower) this.towers.get(k)).frame % 2 != 0) {
                                    continue;
                                } else if (((Tower) this.towers.get(k)).selected) {
                                  ((Tower) this.towers.get(k)).barrelImage.setPosition(((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 40);
                                } else {
                                    ((Tower) this.towers.get(k)).barrelImage.setPosition(((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 20);
                                }
                                
                                
                                ((Tower) this.towers.get(k)).barrelImage.setAnimation(0);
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
                            // A tower qualifies only when it is in state 0, its hp equals the
                            // actor's gridX, and its frame is even.
                            if ((((Tower) this.towers.get(k)).state != 0) || (((Tower) this.towers.get(k)).hp != ((UnitData) this.actors.get(i)).gridX) || (((Tower) this.towers.get(k)).frame % 2 != 0)){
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
                            } else if (((Tower) this.towers.get( k)).hp != ((UnitData) this.actors.get(i)).gridX) {
                                continue;
                            } else if (((Tower) this.towers.get( k)).frame % 2 != 0){
                                continue;
                            }
                            
                            if (!((Tower) this.towers.get(k)).barrelImage.isVisible()) {
                                ((Tower) this.towers.get( k)).barrelImage.setVisible(true);
                            }
                            
                            // The selected offset differs from type 10.
                            if (((Tower) this.towers.get(k)).selected) {
                                ((Tower) this.towers.get( k)).barrelImage.setPosition(((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 30);
                            } else {
                                ((Tower) this.towers.get( k)).barrelImage.setPosition(((UnitCard) this.enemies.get(j)).icon.getX(), ((UnitCard) this.enemies.get(j)).icon.getY() - 20);
                            }
                            
                            ((Tower) this.towers.get( k)).barrelImage.setAnimation(0);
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
}
