/*
 * Runs one stage of a side-scrolling fight and saves progress between sessions. loadMap reads the
 * map record, which sets stageId, the unlocked grid, difficulty, flags and statistics. loadStage
 * then builds the Stage, the player, the enemies from layout and the pools of pooled effect
 * characters, and reads the base record into player stats. Each frame, moveCamera scrolls the
 * shared stage, the cast methods spend MP to bring up one skill effect, and the hit methods pass
 * through applyAttack and dispatchHit to computeDamage and applyKnockback. loadLevelTable must
 * fill levelTable before registerActor or saveDefaultBase reads it. loadStage also reads flags on
 * stage 25.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

public final class GameWorld {
   /**
    * Owning screen. This class reads and writes its potion and mana counts, skill levels, unlocked
    * grid, vibration setting and input helper.
    */
   private GameScreen screen;
   /**
    * Current game state code. It is static so other classes can test it. changeState is the one
    * method here that moves the old value into previousState.
    */
   public static byte state;
   /**
    * State to fall back to. changeState sets it, and a message box (127) is special-cased.
    */
   public byte previousState;
   /**
    * Number of enemies in the stage layout, which loadStage counts. It sizes the enemies array.
    */
   public int enemyCount;
   public static int stageNumber;
   /**
    * Enemy layout per row. Column 0 is the enemy state, and each later entry is an x position that
    * loadStage multiplies by 10 / 2. Example: row {7, 4, 10} gives two state-7 enemies at x 20 and
    * x 50.
    */
   public static byte[][] layout;
   /**
    * Stage being played, rebuilt by each loadStage. The camera methods move it, and toViewX and
    * toViewY convert through its origin.
    */
   public static Stage stage;
   /**
    * Stage to load. loadMap reads it from the map record, loadStage passes it to Stage.setStage
    * and uses it to pick the enemy and music branch, and saveAll can write it back.
    */
   public static byte stageId;
   /**
    * Player character, always in state 0. computeDamage and applyKnockback use that state to tell
    * the player apart from other characters.
    */
   public Character player;
   /**
    * First skill effect, state 1. castSkillOne uses it with anim 0 and castSkillTwo with anim 25.
    * hitEnemies and pierceEnemies strike from it.
    */
   public Character skillOneEffect;
   /**
    * Second skill effect, state 2. castSkillThree uses it with anim 0 and castSkillFour with anim
    * 25. sweepEnemies strikes from it.
    */
   public Character skillTwoEffect;
   /**
    * Third skill effect, state 3, used by both branches of castSkillFive. blastEnemies strikes
    * from it.
    */
   public Character skillThreeEffect;
   /**
    * Enemy characters, sized to enemyCount and filled from layout. isAtExit, hasTargetIn and the
    * hit loops walk the whole array.
    */
   public Character[] enemies;
   /**
    * Pool of 10 short-lived effects shared by projectiles, shots, potion effects and hit sparks. A
    * slot is free while it is not alive. When every slot is busy, the spawn is silently dropped.
    */
   public Character[] effects;
   /**
    * Pool of 15 area effects used by spawnEffect (state 49) and spawnHitEffect (state 48). Free
    * slots are found the same way as in effects.
    */
   public Character[] areaEffects;
   /**
    * Raised by triggerShake.
    */
   private static boolean shaking;
   /**
    * Camera behaviour read by moveCamera. 1 follows the player inside the bounds, 0 glides to
    * cameraTarget, and any other value leaves the camera still.
    */
   private static byte cameraMode = 1;
   /**
    * World coordinate of the view's left edge. moveCamera passes only the change of this value to
    * stage.move.
    */
   public static int cameraX;
   /**
    * World coordinate of the view's top edge. It changes by deltas just like cameraX.
    */
   public static int cameraY;
   /**
    * Horizontal goal for mode 0, set by setCameraTarget, focusOn and loadStage.
    */
   public static int cameraTargetX;
   /**
    * Vertical goal for mode 0.
    */
   public static int cameraTargetY;
   /**
    * Most pixels the camera moves horizontally per frame while gliding or following.
    */
   public static byte scrollStepX = 16;
   /**
    * Most pixels the camera moves vertically per frame in glide mode.
    */
   public static byte scrollStepY = 16;
   /**
    * Jump size used when the follow camera nears the right bound.
    */
   private static byte edgeScrollStep = 16;
   /**
    * Third int of the base record. loadStage reads it and saveBase writes it back unchanged.
    */
   private int savedCounter;
   /**
    * Countdown taken from the count of skill 14. tickCooldown lowers it one per call and stops at
    * zero.
    */
   private int cooldown;
   /**
    * Raised by computeDamage when an attacker in anim 22 lands a blow.
    */
   public boolean followUpHit;
   /**
    * Counts ground hits the player takes from attackers that are not state 14. loadStage zeroes
    * it.
    */
   public int hitCount;
   // each entry: type, value, x, y, critical, critical, speed, drift
   public int[][] floatingTexts;
   /**
    * Raised by setDelay and lowered by tickTimers when delayTimer reaches zero. isFrozen reports
    * it.
    */
   private boolean delayActive;
   private int delayTimer;
   /**
    * tickTimers clears this flag when secondaryTimer counts down to zero.
    */
   private boolean secondaryActive;
   private int secondaryTimer;
   /**
    * Progress flags. loadMap sizes them from the saved count. Index 2 marks the first area-effect
    * hint as shown, and index 7 skips the stage-25 guide.
    */
   public boolean[] flags;
   /**
    * Best combo. This and the next three counters are stored in the map record in this order.
    */
   public int bestCombo;
   public int killCount;
   public int itemsUsed;
   public int playFrames;
   /**
    * Shared RecordStore handle. Each load or save reopens it by name. The loaders set it to null
    * afterwards.
    */
   private static RecordStore store;
   /**
    * Stat rows for 28 actor types, 24 columns each, filled by loadLevelTable and read by
    * registerActor and saveDefaultBase.
    */
   private static int[][] levelTable;

   /**
    * Maximums are raised before healing so each clamp uses the new ceiling. Example: HP 100/100
    * becomes 130/130, and heal(30) then clamps to 130. The same holds for MP.
    */
   public final void regenerate() {
      this.player.healthMax += 30;
      // Current HP gets these 30 directly and then another 30 from heal, so a player at 50/100
      // ends at 110/130.
      this.player.healthCurrent += 30;
      this.heal(30);
      this.player.manaMax += 15;
      // Current MP likewise gains up to 30 in total. Example: 20/40 becomes 35/55 and then 50/55.
      this.player.manaCurrent += 15;
      this.restoreMp(15);
      this.player.attack += 5;
      this.player.defense += 1;
      this.player.critChance += 1;
      this.player.healthRegen += 1;
      this.player.manaRegen += 1;
   }

   /**
    * Only the 20 floating-text slots of 8 ints are made here. loadMap and loadStage build flags,
    * the player and the pools, so they must run before any per-frame call.
    */
   public GameWorld(GameScreen screen) {
      this.floatingTexts = new int[20][8];
      this.screen = screen;
   }

   /**
    * A 127 forces previousState to 31 when the previous state was 30 or 127; otherwise it keeps the
    * state it opens over in previousState, unless a box (127) is up already. Any other state shifts
    * the old state into previousState first.
    */
   public final void changeState(byte newState) {
      switch(newState) {
      case 127:
         // Example: with state 5 and previousState 0, a first changeState(127) stores 5. A second
         // one while the box is up finds state 127 and keeps 5.
         switch(this.previousState) {
         case 30:
         case 127:
            this.previousState = 31;
            state = newState;
            return;
         default:
            if(state != 127) {
               this.previousState = state;
            }
            state = newState;
            return;
         }
      default:
         this.previousState = state;
         break;
      }

      state = newState;
   }

   /**
    * Resets a pooled or new character. It gets the given state, anim 0, draw mode 0, facing, alive
    * flag and position, and finished is cleared so it counts again for isAtExit.
    */
   private static void initCharacter(Character character, byte state, byte unusedA, int x, int y, byte unusedB, boolean flipped, boolean active) {
      character.setState(state);
      character.setAnim((byte)0);
      character.setFacingLeft(flipped);
      character.setDrawMode((byte)0);
      character.setAlive(active);
      character.posX = x;
      character.posY = y;
      character.finished = false;
   }

   public final void loadStage() {
      // A new stage starts the player's hit count afresh.
      this.hitCount = 0;
      (stage = new Stage()).setStage(stageId);
      // Both pools start dead. Effects take state 50 and area effects state 49 until a spawn
      // method gives a slot its own state.
      this.effects = new Character[10];

      for(int index = 0; index < this.effects.length; ++index) {
         this.effects[index] = new Character();
         initCharacter(this.effects[index], (byte)50, (byte)0, 0, 0, (byte)0, false, false);
      }

      this.areaEffects = new Character[15];

      for(int index = 0; index < this.areaEffects.length; ++index) {
         this.areaEffects[index] = new Character();
         initCharacter(this.areaEffects[index], (byte)49, (byte)0, 0, 0, (byte)0, false, false);
      }

      // The states 1, 2 and 3 given to the skill effects select the damage formulas in
      // computeDamage.
      this.skillOneEffect = new Character();
      initCharacter(this.skillOneEffect, (byte)1, (byte)0, 0, 0, (byte)0, false, false);
      this.skillTwoEffect = new Character();
      initCharacter(this.skillTwoEffect, (byte)2, (byte)0, 0, 0, (byte)0, false, false);
      this.skillThreeEffect = new Character();
      initCharacter(this.skillThreeEffect, (byte)3, (byte)0, 0, 0, (byte)0, false, false);
      this.enemyCount = 0;
      this.player = new Character();
      // The player starts alive at x 20 on the stage ground, not facing left.
      initCharacter(this.player, (byte)0, (byte)0, 20, Stage.groundY, (byte)0, false, true);
      // Column 0 of each row is the enemy state, so each row adds its length minus one. Example:
      // rows {3, 10, 20} and {5, 40} give 2 + 1 = 3.
      if(layout != null) {
         for(int row = 0; row < layout.length; ++row) {
            this.enemyCount += layout[row].length - 1;
         }
      }

      // The listed stages size the enemy array and start music. Any other stageId leaves enemies
      // as it was before this call.
      switch(stageId) {
      case 1:
      case 2:
      case 3:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 21:
      case 22:
         this.enemies = new Character[this.enemyCount];

         for(int index = 0; index < this.enemies.length; ++index) {
            this.enemies[index] = new Character();
         }

         this.screen.playMusic("/sprite/ani_r_f.sprite");
         break;
      case 25:
         this.enemies = new Character[this.enemyCount];

         for(int index = 0; index < this.enemies.length; ++index) {
            this.enemies[index] = new Character();
         }

         this.screen.playMusic("/sprite/ani_r_f.sprite");
         // On stage 25 the input guide runs and opens hint 0 until flags[7] is set. After that,
         // the first enemy is hidden instead.
         if(!this.flags[7]) {
            this.screen.input.startStage(stageId);
            this.screen.input.openHint(true, 0);
         } else {
            this.enemies[0].visible = false;
         }
         break;
      default:
         break;
      }

      // Fresh characters replace those made in the switch, and then each one gets its state and
      // position from layout.
      if(this.enemyCount > 0) {
         for(int index = 0; index < this.enemies.length; ++index) {
            this.enemies[index] = new Character();
         }

         for(int row = 0; row < layout.length; ++row) {
            int offset = 0;
            // Row 0 fills from index 0 and row 1 continues after row 0's entries. Example: with
            // row 0 {3, 10, 20}, row 1 starts at index 2.
            if(row == 1) {
               offset = layout[0].length - 1;
            }

            for(int column = 0; column < layout[row].length - 1; ++column) {
               // x is the layout value times 10 / 2. A value of 12 puts the enemy at x 60 on the
               // ground, facing left and alive.
               initCharacter(this.enemies[column + offset], layout[row][0], (byte)0, layout[row][column + 1] * 10 / 2, Stage.groundY, (byte)0, true, true);
            }
         }
      }

      // The camera is centred on the player, then clamped with minX as the left bound and
      // maxX - canvasWidth as the right one. The upper clamp runs last, so it wins when a stage
      // is narrower than the screen.
      cameraTargetX = this.player.posX - MainCanvas.canvasWidth / 2;
      if(cameraTargetX < this.player.minX) {
         cameraTargetX = this.player.minX;
      }

      if(cameraTargetX > this.player.maxX - MainCanvas.canvasWidth) {
         cameraTargetX = this.player.maxX - MainCanvas.canvasWidth;
      }

      // Vertical framing keeps the player 48 pixels below centre, bounded by minY above and
      // maxY - canvasHeight below.
      cameraTargetY = this.player.posY - MainCanvas.canvasHeight / 2 - 48;
      if(cameraTargetY < this.player.minY) {
         cameraTargetY = this.player.minY;
      }

      if(cameraTargetY > this.player.maxY - MainCanvas.canvasHeight) {
         cameraTargetY = this.player.maxY - MainCanvas.canvasHeight;
      }

      // When the stage's Y origin is negative, a negative target is dropped in favour of the
      // cameraY left from before.
      if(stage.getY() < 0 && cameraTargetY < 0) {
         cameraTargetY = cameraY;
      }

      // Switches to follow mode and snaps the camera to the target with no glide. The stage is
      // then placed to match.
      cameraMode = 1;
      cameraX = cameraTargetX;
      cameraY = cameraTargetY;
      stage.setPosition(cameraX, cameraY);
      // The base record holds the potion count, mana count and savedCounter, then 6 + 5 + 6 skill
      // bytes and nine player stat ints, in the same order saveBase writes them.
      if((store = openOrCreateRecord("ugame_project7_base")) != null) {
         try {
            // A record shorter than this layout makes a read throw. The catch then keeps every
            // field read up to that point.
            byte[] record = store.getRecord(1);
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(record));
            this.screen.potionCount = input.readInt();
            this.screen.manaCount = input.readInt();
            this.savedCounter = input.readInt();

            for(int group = 0; group < 3; ++group) {
               switch(group) {
               case 0:
                  for(int slot = 0; slot < 6; ++slot) {
                     this.screen.skillLevels[0][slot][0] = input.readByte();
                  }
                  break;
               case 1:
                  for(int slot = 0; slot < 5; ++slot) {
                     this.screen.skillLevels[1][slot][0] = input.readByte();
                  }
                  break;
               default:
                  for(int slot = 0; slot < 6; ++slot) {
                     this.screen.skillLevels[2][slot][0] = input.readByte();
                  }
                  break;
               }
            }

            // HP and MP are set from the record without clamping against the maximums read next.
            this.setHp(input.readInt());
            this.player.healthMax = input.readInt();
            this.setMp(input.readInt());
            this.player.manaMax = input.readInt();
            this.player.attack = input.readInt();
            this.player.defense = input.readInt();
            this.player.critChance = input.readInt();
            this.player.healthRegen = input.readInt();
            this.player.manaRegen = input.readInt();
            store.closeRecordStore();
         } catch (Exception ignored) {
         }
      }

      // Cleared so no later method picks up this closed handle by mistake.
      store = null;
   }

   /**
    * Turns a world x into a screen x. Example: stage X 100 and x 160 give 60.
    */
   public static int toViewX(int x) {
      return x - stage.getX();
   }

   /**
    * Turns a world y into a screen y, allowing for the stage's offsetY. Example: stage Y 40,
    * offsetY 8 and y 100 give 68.
    */
   public static int toViewY(int y) {
      return y - (stage.getY() - stage.offsetY);
   }

   /**
    * A 200 ms vibration, given only when the screen's vibration setting is on.
    */
   private void vibrate(int unused) {
      if(this.screen.vibrationOn) {
         Display.getDisplay(_Project.app).vibrate(200);
      }

   }

   public final void triggerShake(byte type, int strength, int duration, boolean horizontal) {
      if(!shaking) {
         shaking = true;
      }

   }

   public static void setCameraMode(byte mode) {
      cameraMode = mode;
   }

   /**
    * Puts both glide speeds back to 16 pixels per frame.
    */
   public static void resetScrollSteps() {
      scrollStepX = 16;
      scrollStepY = 16;
   }

   /**
    * Fixes a goal and switches to glide mode. moveCamera then closes the gap by up to scrollStepX
    * and scrollStepY pixels per frame.
    */
   public static void setCameraTarget(int x, int y) {
      cameraTargetX = x;
      cameraTargetY = y;
      cameraMode = 0;
   }

   /**
    * Frames any character the way loadStage frames the player. Unlike loadStage it switches to
    * glide mode, so the view moves there over several frames.
    */
   public static void focusOn(Character target) {
      cameraTargetX = target.posX - MainCanvas.canvasWidth / 2;
      if(cameraTargetX < target.minX) {
         cameraTargetX = target.minX;
      }

      if(cameraTargetX > target.maxX - MainCanvas.canvasWidth) {
         cameraTargetX = target.maxX - MainCanvas.canvasWidth;
      }

      // Keeps the target 48 pixels below the vertical centre and clamps it between minY and maxY -
      // canvasHeight.
      cameraTargetY = target.posY - MainCanvas.canvasHeight / 2 - 48;
      if(cameraTargetY < target.minY) {
         cameraTargetY = target.minY;
      }

      if(cameraTargetY > target.maxY - MainCanvas.canvasHeight) {
         cameraTargetY = target.maxY - MainCanvas.canvasHeight;
      }

      if(stage.getY() < 0 && cameraTargetY < 0) {
         cameraTargetY = cameraY;
      }

      cameraMode = 0;
   }

   /**
    * Called once per frame. Each mode saves the start position so stage.move gets only this
    * frame's change.
    */
   public final void moveCamera() {
      int startX;
      int startY;
      switch(cameraMode) {
      case 0:
         // glide towards the fixed target
         startX = cameraX;
         startY = cameraY;
         // Each pass moves one pixel and never passes the target. Example: cameraX 0, target 40
         // and step 16 give 16, 32 and then 40 over three frames.
         if(cameraX != cameraTargetX) {
            if(cameraX < cameraTargetX) {
               for(int step = 0; step < scrollStepX; ++step) {
                  if(cameraX + 1 <= cameraTargetX) {
                     ++cameraX;
                  }
               }
            } else {
               for(int step = 0; step < scrollStepX; ++step) {
                  if(cameraX - 1 >= cameraTargetX) {
                     --cameraX;
                  }
               }
            }
         }

         if(cameraY != cameraTargetY) {
            if(cameraY < cameraTargetY) {
               for(int step = 0; step < scrollStepY; ++step) {
                  if(cameraY + 1 <= cameraTargetY) {
                     ++cameraY;
                  }
               }
            } else {
               for(int step = 0; step < scrollStepY; ++step) {
                  if(cameraY - 1 >= cameraTargetY) {
                     --cameraY;
                  }
               }
            }
         }

         // The stage moves by the same delta as the camera, which keeps the two aligned.
         stage.move(cameraX - startX, cameraY - startY);
         return;
      case 1:
         // follow the player within the stage bounds
         startX = cameraX;
         startY = cameraY;
         // When the centred position lies inside the bounds, the camera walks towards it by up to
         // scrollStepX pixels.
         if(this.player.posX - MainCanvas.canvasWidth / 2 >= this.player.minX && this.player.posX - MainCanvas.canvasWidth / 2 <= this.player.maxX - MainCanvas.canvasWidth) {
            for(int step = 0; step < scrollStepX; ++step) {
               // Within one pixel of the centred position the camera snaps onto it, so it does not
               // jitter around it.
               if(cameraX + 1 >= this.player.posX - MainCanvas.canvasWidth / 2 && cameraX - 1 <= this.player.posX - MainCanvas.canvasWidth / 2) {
                  cameraX = this.player.posX - MainCanvas.canvasWidth / 2;
               } else {
                  if(cameraX + 1 < this.player.posX - MainCanvas.canvasWidth / 2) {
                     ++cameraX;
                  }

                  if(cameraX - 1 > this.player.posX - MainCanvas.canvasWidth / 2) {
                     --cameraX;
                  }
               }
            }
         } else {
            // If centring would go left of minX, the camera is steered to minX instead. From below
            // it rises one pixel per step until it reaches minX.
            if(this.player.posX - MainCanvas.canvasWidth / 2 < this.player.minX) {
               for(int step = 0; step < scrollStepX; ++step) {
                  if(cameraX < this.player.minX) {
                     if(cameraX + 1 < this.player.minX) {
                        ++cameraX;
                     } else {
                        cameraX = this.player.minX;
                     }
                  } else {
                     if(cameraX > this.player.minX) {
                        if(cameraX - 1 > this.player.posX - MainCanvas.canvasWidth / 2 && --cameraX < this.player.minX) {
                           cameraX = this.player.minX;
                        }

                        if(cameraX - 1 <= this.player.minX || cameraX + 1 >= this.player.minX) {
                           continue;
                        }
                     }

                     cameraX = this.player.minX;
                  }
               }
            }

            // Past the right bound the camera moves in edgeScrollStep jumps and settles on maxX -
            // canvasWidth.
            if(this.player.posX - MainCanvas.canvasWidth / 2 > this.player.maxX - MainCanvas.canvasWidth) {
               if(cameraX > this.player.maxX - MainCanvas.canvasWidth) {
                  if(cameraX - edgeScrollStep > this.player.maxX - MainCanvas.canvasWidth) {
                     cameraX -= edgeScrollStep;
                  } else {
                     cameraX = this.player.maxX - MainCanvas.canvasWidth;
                  }
               } else if(cameraX < this.player.maxX - MainCanvas.canvasWidth) {
                  if(cameraX + edgeScrollStep < this.player.posX - MainCanvas.canvasWidth / 2 && (cameraX += edgeScrollStep) > this.player.maxX) {
                     cameraX = this.player.maxX - MainCanvas.canvasWidth;
                  }

                  if(cameraX + edgeScrollStep < this.player.maxX) {
                     cameraX = this.player.maxX - MainCanvas.canvasWidth;
                  }
               } else {
                  cameraX = this.player.maxX - MainCanvas.canvasWidth;
               }
            }
         }

         // Vertical following happens only when the stage is taller than the screen. Inside the
         // bounds cameraY is set directly, without gliding.
         if(stage.getPixelHeight() > MainCanvas.canvasHeight) {
            if(this.player.posY - MainCanvas.canvasHeight / 2 - 48 >= this.player.minY && this.player.posY - MainCanvas.canvasHeight / 2 - 48 <= this.player.maxY - MainCanvas.canvasHeight) {
               cameraY = this.player.posY - MainCanvas.canvasHeight / 2 - 48;
            } else {
               // Above the top bound the camera sits at minY when the tile rows, 48 pixels each,
               // are taller than the canvas.
               if(this.player.posY - MainCanvas.canvasHeight / 2 - 48 < this.player.minY && stage.getTileCount() * 48 > MainCanvas.canvasHeight) {
                  cameraY = this.player.minY;
               } else {
                  // Shorter stages are centred vertically. Example: canvas 320 and 5 tiles (240
                  // px) give cameraY -40.
                  cameraY = -(MainCanvas.canvasHeight - stage.getTileCount() * 48) / 2;
               }

               // Below the bottom bound the camera rests at maxY - canvasHeight, raised to 0 if
               // that would be negative.
               if(this.player.posY - MainCanvas.canvasHeight / 2 - 48 > this.player.maxY - MainCanvas.canvasHeight && stage.getTileCount() * 48 > MainCanvas.canvasHeight
                     && (cameraY = this.player.maxY - MainCanvas.canvasHeight) < 0) {
                  cameraY = 0;
               }
            }
         }

         // Only this frame's delta reaches the stage, just as in glide mode.
         stage.move(cameraX - startX, cameraY - startY);
         break;
      default:
         break;
      }

   }

   public static boolean isInTown() {
      return false;
   }

   /**
    * True only when the player is past the stage width minus 15 and every enemy is finished.
    * Example: width 960 needs x above 945. With no enemies, the position alone decides.
    */
   public final boolean isAtExit() {
      if(this.player.posX > stage.getPixelWidth() - 15) {
         boolean allFinished = true;

         for(int index = 0; index < this.enemies.length; ++index) {
            if(!this.enemies[index].finished) {
               allFinished = false;
            }
         }

         if(allFinished) {
            return true;
         }

         return false;
      }

      return false;
   }

   public final int getMaxHp() {
      return this.player.healthMax;
   }

   public final void setHp(int hp) {
      this.player.healthCurrent = hp;
   }

   public final int getHp() {
      return this.player.healthCurrent;
   }

   /**
    * Adds and clamps at healthMax. A negative amount lowers HP with no lower clamp.
    */
   public final void heal(int amount) {
      if(this.player.healthCurrent + amount <= this.player.healthMax) {
         this.player.healthCurrent += amount;
      } else {
         this.player.healthCurrent = this.player.healthMax;
      }

   }

   public final int getMaxMp() {
      return this.player.manaMax;
   }

   public final void setMp(int mp) {
      this.player.manaCurrent = mp;
   }

   public final int getMp() {
      return this.player.manaCurrent;
   }

   /**
    * Adds and clamps at manaMax, just as heal does for HP.
    */
   public final void restoreMp(int amount) {
      if(this.player.manaCurrent + amount <= this.player.manaMax) {
         this.player.manaCurrent += amount;
      } else {
         this.player.manaCurrent = this.player.manaMax;
      }

   }

   /**
    * Subtracts without a floor. The cast methods call it only after hasMp has passed for the same
    * cost.
    */
   private void spendMp(int amount) {
      this.player.manaCurrent -= amount;
   }

   /**
    * 5 per count of skill 9 plus 15 per count of skill 15. Example: counts 2 and 1 give 25.
    */
   private int getAttackBonus() {
      return this.screen.getSkillCount((byte)9) * 5 + this.screen.getSkillCount((byte)15) * 15;
   }

   /**
    * 2 per count of skill 10 plus 1 per count of skill 15. Example: counts 3 and 1 give 7.
    */
   private int getCritBonus() {
      return (this.screen.getSkillCount((byte)10) << 1) + this.screen.getSkillCount((byte)15);
   }

   public final int getHpRegen() {
      return this.player.healthRegen;
   }

   /**
    * 2 per count of skill 15.
    */
   public final int getSkillBonus() {
      return this.screen.getSkillCount((byte)15) << 1;
   }

   public final int getMpRegen() {
      return this.player.manaRegen;
   }

   public final int getLuck() {
      return this.screen.getSkillCount((byte)15);
   }

   /**
    * 30 plus 15 per count of skill 1. Example: count 2 costs 60, and getSkillCostThree makes that
    * 180.
    */
   public final int getSkillCostOne() {
      return 30 + this.screen.getSkillCount((byte)1) * 15;
   }

   private int getSkillCostThree() {
      return this.getSkillCostOne() * 3;
   }

   /**
    * 20 plus 5 per count of skill 4. Example: count 2 costs 30. getSkillCostB gives the same
    * value.
    */
   public final int getSkillCostA() {
      return 20 + this.screen.getSkillCount((byte)4) * 5;
   }

   public final int getSkillCostB() {
      return 20 + this.screen.getSkillCount((byte)4) * 5;
   }

   /**
    * 30 plus 15 per count of skill 7. getSkillCostD triples it, so count 1 costs 45 and 135.
    */
   public final int getSkillCostC() {
      return 30 + this.screen.getSkillCount((byte)7) * 15;
   }

   private int getSkillCostD() {
      return this.getSkillCostC() * 3;
   }

   /**
    * A failed check also sets GameScreen.lowQiTimer to 10, so calling it has a side effect.
    */
   private boolean hasMp(int cost) {
      if(cost <= this.player.manaCurrent) {
         return true;
      } else {
         GameScreen.lowQiTimer = 10;
         return false;
      }
   }

   /**
    * True once skill 7 has a count of 3 or more.
    */
   public final boolean canUseSkill() {
      return this.screen.getSkillCount((byte)7) >= 3;
   }

   /**
    * Divisor for the combo term in computeDamage: 11 minus the count of skill 11. Example: count 3
    * gives 8, so a combo of 24 adds 3.
    */
   private int getAttackDelay(int unused) {
      return 11 - this.screen.getSkillCount((byte)11);
   }

   /**
    * Restarts the countdown at the current count of skill 14.
    */
   public final void resetCooldown() {
      this.cooldown = this.screen.getSkillCount((byte)14);
   }

   public final void tickCooldown() {
      if(this.cooldown > 0) {
         --this.cooldown;
      }

   }

   public static int getComboCount() {
      return GameScreen.currentCombo;
   }

   public final boolean isNearNpc() {
      for(int index = 0; index < ((Object[])null).length; ++index) {
         if(this.player.overlaps((Sprite)null)) {
            return true;
         }
      }

      return false;
   }

   public final int findNearNpc() {
      for(int index = 0; index < ((Object[])null).length; ++index) {
         if(this.player.overlaps((Sprite)null)) {
            return index;
         }
      }

      return -1;
   }

   /**
    * Because && stops early, tryUseSkill runs only when MP suffices, and MP is spent only when
    * both checks pass. The player is hidden and the other two effects stop, so only this effect is
    * alive.
    */
   public final void castSkillOne() {
      if(this.hasMp(this.getSkillCostOne()) && this.screen.tryUseSkill((byte)0)) {
         this.spendMp(this.getSkillCostOne());
         this.skillOneEffect.setDrawMode((byte)0);
         this.skillOneEffect.attack = this.player.attack;
         this.skillOneEffect.posX = this.player.posX;
         this.skillOneEffect.posY = this.player.posY;
         this.skillOneEffect.setFacingLeft(this.player.isFacingLeft());
         this.skillOneEffect.updatePosition();
         this.skillOneEffect.setAnim((byte)0);
         this.player.busy = false;
         this.player.setAlive(false);
         this.skillTwoEffect.setAlive(false);
         this.skillThreeEffect.setAlive(false);
         this.skillOneEffect.setAlive(true);
      }
   }

   public final void castSkillTwo() {
      // Reuses the first skill effect with anim 25 at three times skillOne's cost. isSkillActive
      // reads anim 25 as a skill in progress.
      if(this.hasMp(this.getSkillCostThree()) && this.screen.tryUseSkill((byte)2)) {
         this.spendMp(this.getSkillCostThree());
         this.skillOneEffect.setDrawMode((byte)0);
         this.skillOneEffect.attack = this.player.attack;
         this.skillOneEffect.posX = this.player.posX;
         this.skillOneEffect.posY = this.player.posY;
         // The new facing comes from whichever effect is alive, and the last live one in the order
         // one, two, three wins. If none is alive, the facing stays as it was.
         if(this.skillOneEffect.isAlive()) {
            this.skillOneEffect.setFacingLeft(this.skillOneEffect.isFacingLeft());
         }

         if(this.skillTwoEffect.isAlive()) {
            this.skillOneEffect.setFacingLeft(this.skillTwoEffect.isFacingLeft());
         }

         if(this.skillThreeEffect.isAlive()) {
            this.skillOneEffect.setFacingLeft(this.skillThreeEffect.isFacingLeft());
         }

         this.skillOneEffect.updatePosition();
         this.skillOneEffect.setAnim((byte)25);
         this.player.busy = false;
         this.player.setAlive(false);
         this.skillTwoEffect.setAlive(false);
         this.skillThreeEffect.setAlive(false);
         this.skillOneEffect.setAlive(true);
      }
   }

   /**
    * Second skill effect with anim 0, costed by getSkillCostC and checked as skill 6.
    */
   public final void castSkillThree() {
      if(this.hasMp(this.getSkillCostC()) && this.screen.tryUseSkill((byte)6)) {
         this.spendMp(this.getSkillCostC());
         this.skillTwoEffect.attack = this.player.attack;
         this.skillTwoEffect.posX = this.player.posX;
         this.skillTwoEffect.posY = this.player.posY;
         this.skillTwoEffect.setFacingLeft(this.player.isFacingLeft());
         this.skillTwoEffect.updatePosition();
         this.skillTwoEffect.setAnim((byte)0);
         this.player.busy = false;
         this.player.setAlive(false);
         this.skillOneEffect.setAlive(false);
         this.skillThreeEffect.setAlive(false);
         this.skillTwoEffect.setAlive(true);
      }
   }

   /**
    * Second skill effect with anim 25 at three times cost C. It starts on its idle animation, and
    * isSkillReady looks for its first tick.
    */
   public final void castSkillFour() {
      if(this.hasMp(this.getSkillCostD()) && this.screen.tryUseSkill((byte)8)) {
         this.spendMp(this.getSkillCostD());
         this.skillTwoEffect.attack = this.player.attack;
         this.skillTwoEffect.posX = this.player.posX;
         this.skillTwoEffect.posY = this.player.posY;
         this.skillTwoEffect.setFacingLeft(this.player.isFacingLeft());
         this.skillTwoEffect.updatePosition();
         this.skillTwoEffect.setAnim((byte)25);
         this.skillTwoEffect.setAnimation(this.skillTwoEffect.idleAnim);
         this.player.busy = false;
         this.player.setAlive(false);
         this.skillOneEffect.setAlive(false);
         this.skillThreeEffect.setAlive(false);
         this.skillTwoEffect.setAlive(true);
      }
   }

   public final void castSkillFive() {
      // In the air this uses cost A, skill 5 and anim 0. On the ground it uses cost B, skill 3 and
      // anim 25. Both run on the third skill effect.
      if(!this.player.isOnGround()) {
         if(this.hasMp(this.getSkillCostA()) && this.screen.tryUseSkill((byte)5)) {
            this.spendMp(this.getSkillCostA());
            this.skillThreeEffect.attack = this.player.attack;
            this.skillThreeEffect.posX = this.player.posX;
            this.skillThreeEffect.posY = this.player.posY;
            this.skillThreeEffect.setFacingLeft(this.player.isFacingLeft());
            this.skillThreeEffect.updatePosition();
            this.skillThreeEffect.setAnim((byte)0);
            this.player.busy = false;
            this.player.setAlive(false);
            this.skillOneEffect.setAlive(false);
            this.skillTwoEffect.setAlive(false);
            this.skillThreeEffect.setAlive(true);
         }
      } else if(this.hasMp(this.getSkillCostB()) && this.screen.tryUseSkill((byte)3)) {
         this.spendMp(this.getSkillCostB());
         this.skillThreeEffect.attack = this.player.attack;
         this.skillThreeEffect.posX = this.player.posX;
         this.skillThreeEffect.posY = this.player.posY;
         this.skillThreeEffect.setFacingLeft(this.player.isFacingLeft());
         this.skillThreeEffect.updatePosition();
         this.skillThreeEffect.setAnim((byte)25);
         this.player.busy = false;
         this.player.setAlive(false);
         this.skillOneEffect.setAlive(false);
         this.skillTwoEffect.setAlive(false);
         this.skillThreeEffect.setAlive(true);
      }

   }

   public final void spawnProjectile(boolean flipped, int x, int y, int power) {
      // The projectile is made only within 20 pixels of the view. Example: with canvas width 240,
      // x - stageX from -20 to 260 is accepted and anything else is dropped.
      if(x - stage.getX() >= -20 && x - stage.getX() <= MainCanvas.canvasWidth + 20 && y - stage.getY() >= -20 && y - stage.getY() <= MainCanvas.canvasHeight + 20) {
         for(int index = 0; index < this.effects.length; ++index) {
            if(!this.effects[index].isAlive()) {
               this.effects[index].setState((byte)36);
               this.effects[index].setFacingLeft(flipped);
               this.effects[index].currentAnim = 1;
               this.effects[index].tick = 0;
               this.effects[index].frameIndex = 0;
               this.effects[index].setAnimation(0);
               this.effects[index].posX = x;
               this.effects[index].posY = y;
               this.effects[index].updatePosition();
               this.effects[index].attack = power;
               this.effects[index].setAlive(true);
               return;
            }
         }
      }

   }

   /**
    * Unlike spawnProjectile this has no visibility check. The frame argument picks the animation,
    * and applyAttack switches a landed shot (state 40) to animation 3.
    */
   public final void spawnShot(boolean flipped, int frame, int x, int y, int power) {
      for(int index = 0; index < this.effects.length; ++index) {
         if(!this.effects[index].isAlive()) {
            this.effects[index].setState((byte)40);
            this.effects[index].currentAnim = 0;
            this.effects[index].tick = 0;
            this.effects[index].frameIndex = 0;
            this.effects[index].setAnimation(frame);
            this.effects[index].posX = x;
            this.effects[index].posY = y;
            this.effects[index].updatePosition();
            // An arrow's attack is half the power: 9 gives 4.
            this.effects[index].attack = power / 2;
            this.effects[index].setFacingLeft(flipped);
            this.effects[index].setAlive(true);
            return;
         }
      }

   }

   /**
    * Uses the first free area-effect slot in state 49, with the box width and height kept in
    * stepSize and stepRange.
    */
   public final void spawnEffect(byte type, int unusedA, int unusedB, int boxWidth, int boxHeight, int x, int y) {
      for(int index = 0; index < this.areaEffects.length; ++index) {
         if(!this.areaEffects[index].isAlive()) {
            this.areaEffects[index].setState((byte)49);
            this.areaEffects[index].setDrawMode((byte)0);
            this.areaEffects[index].setAnim((byte)32);
            this.areaEffects[index].tick = 0;
            this.areaEffects[index].frameIndex = 0;
            this.areaEffects[index].posX = x;
            this.areaEffects[index].posY = y;
            this.areaEffects[index].stepSize = boxWidth;
            this.areaEffects[index].stepRange = boxHeight;
            this.areaEffects[index].updatePosition();
            this.areaEffects[index].setFacingLeft(false);
            this.areaEffects[index].setAlive(true);
            // show the hint dialog the first time
            if(!_Project.app.canvas.screen.game.flags[2]) {
               _Project.app.canvas.screen.showDialog((byte)4, true, true);
               _Project.app.canvas.screen.game.flags[2] = true;
            }
            return;
         }
      }

   }

   /**
    * Same setup as spawnEffect, but with state 48 and no hint.
    */
   public final void spawnHitEffect(int unused, int boxWidth, int boxHeight, int x, int y) {
      for(int index = 0; index < this.areaEffects.length; ++index) {
         if(!this.areaEffects[index].isAlive()) {
            this.areaEffects[index].setState((byte)48);
            this.areaEffects[index].setDrawMode((byte)0);
            this.areaEffects[index].setAnim((byte)32);
            this.areaEffects[index].tick = 0;
            this.areaEffects[index].frameIndex = 0;
            this.areaEffects[index].posX = x;
            this.areaEffects[index].posY = y;
            this.areaEffects[index].stepSize = boxWidth;
            this.areaEffects[index].stepRange = boxHeight;
            this.areaEffects[index].updatePosition();
            this.areaEffects[index].setFacingLeft(false);
            this.areaEffects[index].setAlive(true);
            return;
         }
      }

   }

   /**
    * Uses the first free effect slot in state 45, with animation 0, at the given position.
    */
   public final void spawnPotionEffect(int x, int y) {
      for(int index = 0; index < this.effects.length; ++index) {
         if(!this.effects[index].isAlive()) {
            this.effects[index].setState((byte)45);
            this.effects[index].currentAnim = 0;
            this.effects[index].setAnimation(0);
            this.effects[index].tick = 0;
            this.effects[index].frameIndex = 0;
            this.effects[index].posX = x;
            this.effects[index].posY = y;
            this.effects[index].updatePosition();
            this.effects[index].setAlive(true);
            return;
         }
      }

   }

   /**
    * Offers the player's blow to every enemy. applyAttack decides reach, facing and whether it
    * lands.
    */
   public final void strikeEnemies(byte hitType, byte power, byte force, byte turn, byte lift, int unused) {
      for(int index = 0; index < this.enemies.length; ++index) {
         this.applyAttack(this.player, this.enemies[index], hitType, power, force, turn, lift);
      }

   }

   /**
    * A player in anim 9 can be hit only by hitType 4. Returns whether the hit landed.
    */
   public final boolean hitPlayer(Character attacker, byte hitType, byte power, byte force, byte turn, byte lift) {
      return (this.player.currentAnim != 9 || hitType == 4) && this.applyAttack(attacker, this.player, hitType, power, force, turn, lift);
   }

   /**
    * True when the attacker can reach at least one enemy that is not finished.
    */
   public final boolean hasTargetIn(Character attacker) {
      for(int index = 0; index < this.enemies.length; ++index) {
         if(attacker.canReach(this.enemies[index], 0, 1, 1) && !this.enemies[index].finished) {
            return true;
         }
      }

      return false;
   }

   /**
    * Strikes from the first skill effect with hitType 1, power 127 and turn 3, keeping the
    * caller's force and lift. Each struck enemy turns to face the effect.
    */
   public final void hitEnemies(byte hitType, byte power, byte force, byte turn, byte lift) {
      for(int index = 0; index < this.enemies.length; ++index) {
         if(this.skillOneEffect.canReach(this.enemies[index], 0, 1, 1) && !this.enemies[index].finished) {
            this.enemies[index].setFacingLeft(!this.skillOneEffect.isFacingLeft());
            this.dispatchHit(this.skillOneEffect, this.enemies[index], (byte)1, (byte)127, force, (byte)3, lift);
         }
      }

   }

   /**
    * Every value is fixed: hitType 1, power 127, force 2, turn 3 and lift 36. Enemies keep their
    * facing.
    */
   public final void pierceEnemies(byte hitType, byte power, byte force, byte turn, byte lift) {
      for(int index = 0; index < this.enemies.length; ++index) {
         if(this.skillOneEffect.canReach(this.enemies[index], 0, 1, 1) && !this.enemies[index].finished) {
            this.dispatchHit(this.skillOneEffect, this.enemies[index], (byte)1, (byte)127, (byte)2, (byte)3, (byte)36);
         }
      }

   }

   /**
    * Strikes from the second skill effect with the caller's values except turn, which is fixed at
    * 3.
    */
   public final void sweepEnemies(byte hitType, byte power, byte force, byte turn, byte lift) {
      for(int index = 0; index < this.enemies.length; ++index) {
         if(this.skillTwoEffect.canReach(this.enemies[index], 0, 1, 1) && !this.enemies[index].finished) {
            this.enemies[index].setFacingLeft(!this.skillTwoEffect.isFacingLeft());
            this.dispatchHit(this.skillTwoEffect, this.enemies[index], hitType, power, force, (byte)3, lift);
         }
      }

   }

   public final void blastEnemies(byte hitType, byte power, byte force, byte turn, byte lift) {
      for(int index = 0; index < this.enemies.length; ++index) {
         // hitPending lets each enemy take one blast until clearAttackedFlags clears it. Without
         // it, a lingering effect would hit again every frame.
         if(this.skillThreeEffect.canReach(this.enemies[index], 0, 1, 1) && !this.enemies[index].finished && !this.enemies[index].hitPending) {
            this.enemies[index].setFacingLeft(!this.skillThreeEffect.isFacingLeft());
            this.dispatchHit(this.skillThreeEffect, this.enemies[index], hitType, power, force, (byte)3, lift);
            this.enemies[index].hitPending = true;
         }
      }

   }

   public final void clearAttackedFlags() {
      for(int index = 0; index < this.enemies.length; ++index) {
         this.enemies[index].hitPending = false;
      }

   }

   /**
    * Returns true when the hit is passed on. Because && binds tighter than ||, a target in anim 9
    * passes when hitType is not 4, even out of reach. dispatchHit then ignores those hit types for
    * anim 9.
    */
   private boolean applyAttack(Character attacker, Character target, byte hitType, byte power, byte force, byte turn, byte lift) {
      if(attacker.canReach(target, 0, 1, 1) && !target.finished && target.isAlive() || target.currentAnim == 9 && hitType != 4) {
         // Targets in anims 23 to 25 keep their facing.
         switch(target.currentAnim) {
         case 23:
         case 24:
         case 25:
            break;
         default:
            // turn the target towards the attacker
            switch(attacker.state) {
            // A state-36 projectile in anim 23 or 25 turns the target against its flight. In anim
            // 24 the target turns towards it by position.
            case 36:
               switch(attacker.currentAnim) {
               case 23:
               case 25:
                  target.setFacingLeft(!attacker.isFacingLeft());
                  break;
               case 24:
                  if(target.posX > attacker.posX) {
                     target.setFacingLeft(true);
                  } else {
                     target.setFacingLeft(false);
                  }
                  break;
               default:
                  break;
               }
               break;
            case 40:
               attacker.setAnimation(3);
               target.setFacingLeft(!attacker.isFacingLeft());
               break;
            default:
               // setFacingLeft(true) when the target stands right of the attacker turns it to face
               // left, towards the attacker. At equal x the target takes the opposite of the
               // attacker's facing.
               if(target.posX > attacker.posX) {
                  target.setFacingLeft(true);
               } else if(target.posX < attacker.posX) {
                  target.setFacingLeft(false);
               } else if(target.posX == attacker.posX) {
                  if(attacker.isFacingLeft()) {
                     target.setFacingLeft(false);
                  } else {
                     target.setFacingLeft(true);
                  }
               }
               break;
            }
            break;
         }

         this.dispatchHit(attacker, target, hitType, power, force, turn, lift);
         return true;
      }

      return false;
   }

   private void dispatchHit(Character attacker, Character target, byte hitType, byte power, byte force, byte turn, byte lift) {
      // Only target anims 0, 1, 3 to 6, 8 to 11, 21 and 22 can be hurt. Anim 9 takes only hitType
      // 4. Damage comes first because applyKnockback branches on the HP that remains.
      switch(target.currentAnim) {
      case 0:
      case 1:
      case 11:
         switch(hitType) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
            this.computeDamage(attacker, target, hitType, power, force, turn, lift);
            this.applyKnockback(attacker, target, hitType, force, lift);
            break;
         default:
            break;
         }
         return;
      case 3:
      case 4:
         switch(hitType) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
            this.computeDamage(attacker, target, hitType, power, force, turn, lift);
            this.applyKnockback(attacker, target, hitType, force, lift);
            break;
         default:
            break;
         }
         return;
      case 5:
         switch(hitType) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
            this.computeDamage(attacker, target, hitType, power, force, turn, lift);
            this.applyKnockback(attacker, target, hitType, force, lift);
            break;
         default:
            break;
         }
         return;
      case 6:
         switch(hitType) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
            this.computeDamage(attacker, target, hitType, power, force, turn, lift);
            this.applyKnockback(attacker, target, hitType, force, lift);
            break;
         default:
            break;
         }
         return;
      case 8:
         switch(hitType) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
            this.computeDamage(attacker, target, hitType, power, force, turn, lift);
            this.applyKnockback(attacker, target, hitType, force, lift);
            break;
         default:
            break;
         }
         return;
      case 9:
         switch(hitType) {
         case 4:
            this.computeDamage(attacker, target, hitType, power, force, turn, lift);
            this.applyKnockback(attacker, target, hitType, force, lift);
            break;
         default:
            break;
         }
         return;
      case 10:
         switch(hitType) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
            this.computeDamage(attacker, target, hitType, power, force, turn, lift);
            this.applyKnockback(attacker, target, hitType, force, lift);
            return;
         default:
            return;
         }
      case 21:
      case 22:
         switch(hitType) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
            this.computeDamage(attacker, target, hitType, power, force, turn, lift);
            this.applyKnockback(attacker, target, hitType, force, lift);
            break;
         default:
            break;
         }
         return;
      default:
         break;
      }
   }

   /**
    * hitType, force, turn and lift are stored on the target, where its hurt animation (5) reads
    * them.
    */
   private void computeDamage(Character attacker, Character target, byte hitType, byte power, byte force, byte turn, byte lift) {
      // A blow from the player or a skill effect while an anim-25 skill is alive starts a 2-frame
      // delay, which isFrozen reports.
      switch(attacker.state) {
      case 0:
      case 1:
      case 2:
      case 3:
         if(this.isSkillActive()) {
            this.setDelay(2);
         }
         break;
      default:
         break;
      }

      // Set to 1 by a critical roll. It then doubles the damage and marks the floating number.
      int critical = 0;
      int numberSpeed = 5 + Utils.randomInt(3);
      int numberDrift = Utils.randomInt(5);
      int damage;
      int baseAttack;
      int comboDamage;
      switch(attacker.state) {
      case 0:
         // Example: attack 40, attack bonus 10, power 80, combo 22, attack delay 11 gives 50 *
         // 80 / 100 + 22 / 11 = 42 before the critical roll.
         damage = (this.player.attack + this.getAttackBonus()) * power / 100 + GameScreen.currentCombo / this.getAttackDelay(0);
         if(Utils.randomInt(100) < this.player.critChance + this.getCritBonus()) {
            damage <<= 1;
            critical = 1;
         }

         ++GameScreen.currentCombo;
         GameScreen.hitTimer = 18;
         GameScreen.comboTimer = 3;
         break;
      // Outside anim 25, damage is base attack times (50 + 20 per count of skill 1) / 100, so base
      // 50 and count 2 give 45. In anim 25 it is the combo formula plus 33% of base per count of
      // skill 2. Base 50, power 100, combo 0 and count 3 give 50 + 49 = 99.
      case 1:
         baseAttack = this.player.attack + this.getAttackBonus();
         comboDamage = baseAttack * power / 100 + GameScreen.currentCombo / this.getAttackDelay(0);
         if(attacker.currentAnim != 25) {
            damage = baseAttack * (50 + this.screen.getSkillCount((byte)1) * 20) / 100;
         } else {
            damage = comboDamage + (this.player.attack + this.getAttackBonus()) * this.screen.getSkillCount((byte)2) * 33 / 100;
         }

         if(Utils.randomInt(100) < this.player.critChance + this.getCritBonus()) {
            damage <<= 1;
            critical = 1;
         }

         ++GameScreen.currentCombo;
         GameScreen.hitTimer = 18;
         GameScreen.comboTimer = 3;
         this.vibrate(2);
         break;
      // Like state 1 but with 10 per count of skill 7. Base 50 and count 3 give 40 outside anim
      // 25. In anim 25 the bonus uses skill 8.
      case 2:
         baseAttack = this.player.attack + this.getAttackBonus();
         comboDamage = baseAttack * power / 100 + GameScreen.currentCombo / this.getAttackDelay(0);
         if(attacker.currentAnim != 25) {
            damage = baseAttack * (50 + this.screen.getSkillCount((byte)7) * 10) / 100;
         } else {
            damage = comboDamage + (this.player.attack + this.getAttackBonus()) * this.screen.getSkillCount((byte)8) * 33 / 100;
         }

         if(Utils.randomInt(100) < this.player.critChance + this.getCritBonus()) {
            damage <<= 1;
            critical = 1;
         }

         ++GameScreen.currentCombo;
         GameScreen.hitTimer = 18;
         GameScreen.comboTimer = 3;
         this.vibrate(2);
         break;
      // Base attack times (100 + 50 per count of skill 4) / 100, with no power or combo term. Base
      // 50 and count 2 give 100.
      case 3:
         baseAttack = this.player.attack + this.getAttackBonus();
         damage = baseAttack * (100 + this.screen.getSkillCount((byte)4) * 50) / 100;
         if(Utils.randomInt(100) < this.player.critChance + this.getCritBonus()) {
            damage <<= 1;
            critical = 1;
         }

         ++GameScreen.currentCombo;
         GameScreen.hitTimer = 18;
         GameScreen.comboTimer = 3;
         this.vibrate(2);
         break;
      default:
         // Non-player attackers use their own attack and critChance, with no bonuses and no
         // combo.
         damage = attacker.attack * power / 100;
         if(Utils.randomInt(100) < attacker.critChance) {
            damage <<= 1;
            critical = 1;
         }
         break;
      }

      int defense;
      switch(target.state) {
      case 0:
         // The player's defense adds 3 per count of skill 15. Other targets use their own.
         defense = this.player.defense + this.screen.getSkillCount((byte)15) * 3;
         break;
      default:
         defense = target.defense;
         break;
      }

      // The cap means at least a quarter of the damage always gets through.
      if(defense > 75) {
         defense = 75;
      }

      // Example: damage 42 against defense 20 leaves 33. Any result of zero or less becomes 1.
      int reduced = damage * (100 - defense) / 100;
      if(reduced <= 0) {
         reduced = 1;
      }

      // Random rolls add a small extra. With rolls 3 and 2, 33 becomes 33 + 99 / 100 + 2 = 35.
      int dealt = reduced + (reduced * Utils.randomInt(5) / 100 + Utils.randomInt(5));
      target.healthCurrent -= dealt;
      if(target.healthCurrent < 0) {
         target.healthCurrent = 0;
      }

      // record a floating damage number in the first free slot
      for(int slot = 0; slot < this.floatingTexts.length; ++slot) {
         if(this.floatingTexts[slot][0] == 0) {
            // A slot is free while field 0 is 0. Plain numbers take type 3 and criticals type 5,
            // drawn 20 pixels higher. When all 20 slots are busy, no number appears.
            if(critical == 0) {
               this.floatingTexts[slot][0] = 3;
               this.floatingTexts[slot][3] = target.posY - target.bodyOffset - Utils.randomInt(20) + Utils.randomInt(10);
            } else {
               this.floatingTexts[slot][0] = 5;
               this.floatingTexts[slot][3] = target.posY - target.bodyOffset - Utils.randomInt(20) + Utils.randomInt(10) - 20;
            }

            this.floatingTexts[slot][1] = dealt;
            this.floatingTexts[slot][2] = target.posX - Utils.randomInt(5) + Utils.randomInt(10);
            this.floatingTexts[slot][4] = critical;
            this.floatingTexts[slot][5] = critical;
            this.floatingTexts[slot][6] = numberSpeed;
            this.floatingTexts[slot][7] = numberDrift;
            break;
         }
      }

      target.hitType = hitType;
      target.hitForce = force;
      target.hitTurn = turn;
      target.hitLift = lift;
      // The spark takes the first free effect slot in state 50, near the target's body with random
      // jitter, and faces the way the attacker faces.
      boolean facingLeft = attacker.isFacingLeft();
      int sparkX = target.posX - Utils.randomInt(5) + Utils.randomInt(10);
      int sparkY = target.posY - target.bodyOffset + target.bodyOffset / 3 - Utils.randomInt(5) + Utils.randomInt(10);

      for(int index = 0; index < this.effects.length; ++index) {
         if(!this.effects[index].isAlive()) {
            this.effects[index].setState((byte)50);
            this.effects[index].currentAnim = 0;
            this.effects[index].tick = 0;
            this.effects[index].frameIndex = 0;
            this.effects[index].setAnimation(0);
            this.effects[index].posX = sparkX;
            this.effects[index].posY = sparkY;
            this.effects[index].updatePosition();
            this.effects[index].setFacingLeft(facingLeft);
            this.effects[index].setAlive(true);
            break;
         }
      }

      // Set when the player's air follow-up blow (anim 22) lands; Character clears it.
      if(attacker.currentAnim == 22) {
         this.followUpHit = true;
      }

   }

   /**
    * The power parameter here receives the force argument from dispatchHit, so launch and slide
    * speeds are force / 2.
    */
   private void applyKnockback(Character attacker, Character target, byte hitType, byte power, byte lift) {
      // A target still alive gets the full reaction table. A defeated one falls through to the
      // shorter table below.
      if(target.healthCurrent > 0) {
         // States 20, 61 and 62 only play anim 5 and are never launched, slid or dropped,
         // whatever the hit type.
         switch(target.state) {
         case 20:
         case 61:
         case 62:
            target.setAnim((byte)5);
            return;
         default:
            switch(hitType) {
            case -1:
               return;
            case 0:
               // A grounded target not in anims 6 or 9 only flinches (anim 5). State 14 has a 10%
               // chance of anim 24 instead. An airborne target, or one in anim 6 or 9, is
               // launched.
               if(target.isOnGround() && target.currentAnim != 6 && target.currentAnim != 9) {
                  switch(target.state) {
                  case 14:
                     if(Utils.randomInt(100) < 10) {
                        target.setAnim((byte)24);
                        break;
                     }

                     target.setAnim((byte)5);
                     break;
                  default:
                     target.setAnim((byte)5);
                     break;
                  }

                  switch(attacker.state) {
                  case 14:
                     return;
                  default:
                     // Hits on the player are only counted. After the fourth, the count goes back
                     // to 0.
                     if(target.state == 0) {
                        ++this.hitCount;
                        if(this.hitCount > 3) {
                           this.hitCount = 0;
                           return;
                        }
                     }

                     return;
                  }
               }

               // The player's anim-22 follow-up drops the target at 24. Other type-0 launches use
               // lift * 7 / 2, so lift 4 and force 6 give launch(14, 3).
               if(attacker.state == 0) {
                  if(attacker.currentAnim == 22) {
                     target.drop(24);
                     return;
                  }

                  target.launch(lift * 7 / 2, power / 2);
                  return;
               }

               target.launch(lift * 7 / 2, power / 2);
               return;
            // Types 1 and 4 launch with half the lift, type 2 slides and type 3 drops. -1 does
            // nothing.
            case 1:
               target.launch(lift / 2, power / 2);
               return;
            case 2:
               target.slide(lift / 2, power / 2);
               return;
            case 3:
               target.drop(power / 2);
               return;
            case 4:
               target.launch(lift / 2, power / 2);
               break;
            default:
               break;
            }

            return;
         }
      }

      // A defeated target is launched by any hitType except -1, 2 and 3, so most killing blows
      // throw the body.
      switch(target.state) {
      case 20:
      case 61:
      case 62:
         target.setAnim((byte)5);
         return;
      default:
         switch(hitType) {
         case -1:
            return;
         case 2:
            target.slide(lift / 2, power / 2);
            return;
         case 3:
            target.drop(power / 2);
            return;
         default:
            target.launch(lift / 2, power / 2);
            return;
         }
      }
   }

   /**
    * Acts only when the monster is free, not flinching, on the ground, alive and past its pause.
    * Then one roll is compared with thresholds hitPowerA to hitPowerE in turn.
    */
   public final void updateMonsterAI(Character monster) {
      if(!monster.busy && monster.currentAnim != 5 && monster.isOnGround() && monster.healthCurrent > 0 && monster.pauseFrames > monster.stateTimer) {
         int roll = Utils.randomInt(100) + 1;
         int sideRoll = Utils.randomInt(100);
         Utils.randomInt(100);
         if(roll < monster.hitPowerA) {
            monster.setAnim((byte)0);
         } else if(roll < monster.hitPowerB) {
            // When the player is closer than attackRange, the monster starts anim 11 and returns
            // before pauseFrames is reset or counted. Otherwise it ends in anim 1.
            if(monster.posX > this.player.posX) {
               if(sideRoll < 0) {
                  if(distanceX(monster, this.player) <= monster.attackRange) {
                     monster.setAnim((byte)11);
                     return;
                  }

                  monster.walk((byte)3);
               } else if(distanceX(monster, this.player) < monster.attackRange) {
                  monster.setAnim((byte)11);
                  return;
               }
            } else if(sideRoll < 0) {
               if(distanceX(monster, this.player) <= monster.attackRange) {
                  monster.setAnim((byte)11);
                  return;
               }

               monster.walk((byte)4);
            } else if(distanceX(monster, this.player) < monster.attackRange) {
               monster.setAnim((byte)11);
               return;
            }

            monster.setAnim((byte)1);
         } else if(roll < monster.hitPowerC) {
            // When horizontally closer than attackHeight and within 48 pixels vertically, the
            // monster faces the player and starts anim 21.
            if(distanceX(monster, this.player) < monster.attackHeight) {
               int distanceY;
               if(monster.posY > this.player.posY) {
                  distanceY = monster.posY - this.player.posY;
               } else {
                  distanceY = this.player.posY - monster.posY;
               }

               if(distanceY < 48) {
                  monster.walk((byte)0);
                  if(monster.posX > this.player.posX) {
                     monster.setFacingLeft(true);
                  } else {
                     monster.setFacingLeft(false);
                  }

                  monster.setAnim((byte)21);
               }
            }
         } else if(roll < monster.hitPowerD) {
            if(distanceX(monster, this.player) < 0) {
               // no action for this roll
            }
         } else if(roll >= monster.hitPowerE) {
            // no action for this roll
         }

         // Any acted roll, even one that did nothing, restarts the pause.
         monster.pauseFrames = 0;
      }

      // A walking monster stops to anim 0 once the pause passes stateTimer.
      if(monster.currentAnim == 1 && monster.pauseFrames > monster.stateTimer) {
         monster.setAnim((byte)0);
      }

      // Counts frames for the pause checks above.
      ++monster.pauseFrames;
   }

   public final void updateMonsterIdle(Character monster) {
      // Acts when a 100-roll is below 30 and the pause has passed stateTimer. The monster first
      // turns to face the player.
      if(Utils.randomInt(100) < 30 && monster.pauseFrames > monster.stateTimer) {
         monster.walk((byte)0);
         if(monster.posX > this.player.posX) {
            monster.setFacingLeft(true);
         } else {
            monster.setFacingLeft(false);
         }

         int roll = Utils.randomInt(100);
         Utils.randomInt(100);
         // On a roll below 30 the monster walks and enters anim 1. Usually it uses code 3 when the
         // player is left of it and code 4 when right, only within 100 pixels. Otherwise it uses
         // the opposite codes at any range.
         if(roll < 30) {
            if(Utils.randomInt(100) < 80) {
               if(this.player.posX < monster.posX) {
                  if(monster.posX - this.player.posX < 100) {
                     monster.walk((byte)3);
                     monster.setAnim((byte)1);
                     monster.pauseFrames = 0;
                     monster.stateTimer = 4;
                  }
               } else if(this.player.posX - monster.posX < 100) {
                  monster.walk((byte)4);
                  monster.setAnim((byte)1);
                  monster.pauseFrames = 0;
                  monster.stateTimer = 4;
               }
            } else if(this.player.posX < monster.posX) {
               monster.walk((byte)4);
               monster.setAnim((byte)1);
               monster.pauseFrames = 0;
               monster.stateTimer = 4;
            } else {
               monster.walk((byte)3);
               monster.setAnim((byte)1);
               monster.pauseFrames = 0;
               monster.stateTimer = 4;
            }
         } else if(roll < 85) {
            if(distanceX(this.player, monster) < 50) {
               monster.setAnim((byte)24);
            } else {
               monster.setAnim((byte)23);
            }
         } else {
            monster.setAnim((byte)0);
         }

         // Both values are reset after every branch, so the stateTimer of 4 set in the walk
         // branches is replaced by 10.
         monster.pauseFrames = 0;
         monster.stateTimer = 10;
      }

      ++monster.pauseFrames;
   }

   /**
    * Horizontal distance, always zero or more.
    */
   public static int distanceX(Character first, Character second) {
      return first.posX > second.posX?first.posX - second.posX:second.posX - first.posX;
   }

   public final void setDelay(int frames) {
      this.delayTimer = frames;
      this.delayActive = true;
   }

   /**
    * Called once per frame. Each timer clears its flag on the tick it reaches zero.
    */
   public final void tickTimers() {
      if(this.delayTimer > 0) {
         --this.delayTimer;
         if(this.delayTimer == 0) {
            this.delayActive = false;
         }
      }

      if(this.secondaryTimer > 0) {
         --this.secondaryTimer;
         if(this.secondaryTimer == 0) {
            this.secondaryActive = false;
         }
      }

   }

   public final boolean isInTransition() {
      return this.screen.transitioning;
   }

   public final boolean isFrozen() {
      return this.delayActive;
   }

   public final boolean isInCutscene() {
      return false;
   }

   /**
    * True while the field lies under a box that takes the keys: the in-game menu (10), an info
    * panel (11) or a message box (127).
    */
   public final boolean isMenuOpen() {
      return state == 10 || state == 11 || state == 127;
   }

   /**
    * Flashes the backlight for 100 ms, as vibrate shakes the phone.
    */
   public final void flashScreen() {
      Display.getDisplay(_Project.app).flashBacklight(100);
   }

   /**
    * Key 5 or fire held down (bits 12 and 4 of MainCanvas.keyState).
    */
   public final boolean isAttackHeld() {
      return MainCanvas.consumeKey(12, 0) || MainCanvas.consumeKey(4, 0);
   }

   /**
    * True while the anim-25 variant cast by castSkillTwo or castSkillFour is alive.
    */
   public final boolean isSkillActive() {
      return this.skillOneEffect.isAlive() && this.skillOneEffect.currentAnim == 25 || this.skillTwoEffect.isAlive() && this.skillTwoEffect.currentAnim == 25;
   }

   /**
    * True only on the first tick of castSkillFour's anim-25 effect.
    */
   public final boolean isSkillReady() {
      return this.skillTwoEffect.isAlive() && this.skillTwoEffect.currentAnim == 25 && this.skillTwoEffect.tick == 0;
   }

   /**
    * States 33, 36 and 127, or a guide hint holding the world, count as pausing.
    */
   public final boolean isPausing() {
      switch(state) {
      case 33:
      case 36:
      case 127:
         return true;
      default:
         return this.screen.input.isOpen();
      }
   }

   /**
    * Names over 32 characters are refused, which is the RMS limit. Opening with create set makes
    * an empty store as a side effect, and the result is then false.
    */
   public static boolean recordExists(String name) {
      if(name.length() > 32) {
         return false;
      } else {
         try {
            RecordStore opened = RecordStore.openRecordStore(name, true);
            boolean exists = opened.getNumRecords() != 0;
            opened.closeRecordStore();
            return exists;
         } catch (Exception ignored) {
            return false;
         }
      }
   }

   /**
    * A new store gets a one-byte record so that record 1 exists for getRecord(1) and setRecord(1).
    * Returns null when the name is too long or opening fails.
    */
   public static RecordStore openOrCreateRecord(String name) {
      if(name.length() > 32) {
         return null;
      } else {
         try {
            RecordStore recordStore = RecordStore.openRecordStore(name, true);
            if(recordStore.getNumRecords() == 0) {
               byte[] placeholder = new byte[]{(byte)255};
               recordStore.addRecord(placeholder, 0, placeholder.length);
            }

            return recordStore;
         } catch (Exception ignored) {
            return null;
         }
      }
   }

   /**
    * Writes a starting base record in the layout loadStage reads: 5 potions, 3 mana items, counter
    * 1 and every skill level 1. The stats come from levelTable row 0, so loadLevelTable must have
    * run.
    */
   public static void saveDefaultBase() {
      store = openOrCreateRecord("ugame_project7_base");
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(buffer);

      try {
         output.writeInt(5);
         output.writeInt(3);
         output.writeInt(1);

         for(int group = 0; group < 3; ++group) {
            switch(group) {
            case 0:
               for(int slot = 0; slot < 6; ++slot) {
                  output.writeByte(1);
               }
               break;
            case 1:
               for(int slot = 0; slot < 5; ++slot) {
                  output.writeByte(1);
               }
               break;
            default:
               for(int slot = 0; slot < 6; ++slot) {
                  output.writeByte(1);
               }
               break;
            }
         }

         // Current and maximum HP both take column 4, current and maximum MP column 6. Then come
         // attack, defense, crit and the two regen rates from columns 8, 10, 12, 15 and 18.
         output.writeInt(levelTable[0][4]);
         output.writeInt(levelTable[0][4]);
         output.writeInt(levelTable[0][6]);
         output.writeInt(levelTable[0][6]);
         output.writeInt(levelTable[0][8]);
         output.writeInt(levelTable[0][10]);
         output.writeInt(levelTable[0][12]);
         output.writeInt(levelTable[0][15]);
         output.writeInt(levelTable[0][18]);
         output.close();
         byte[] data = buffer.toByteArray();
         store.setRecord(1, data, 0, data.length);
         store.closeRecordStore();
      } catch (Exception ignored) {
      }
   }

   /**
    * Writes a new-game map record in the layout of saveAll and loadMap: stage 1, only row 0
    * unlocked, difficulty 0, 8 cleared flags and four zero counters.
    */
   public final void saveMapRecord() {
      store = openOrCreateRecord("ugame_project7_map");
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(buffer);

      try {
         output.writeByte(1);

         // The grid is sized by the screen's unlocked array, so loadMap must see the same
         // dimensions to read it back.
         for(int row = 0; row < this.screen.unlocked.length; ++row) {
            for(int column = 0; column < this.screen.unlocked[row].length; ++column) {
               if(row == 0) {
                  output.writeBoolean(true);
               } else {
                  output.writeBoolean(false);
               }
            }
         }

         output.writeByte(0);
         output.writeInt(8);

         for(int index = 0; index < 8; ++index) {
            output.writeBoolean(false);
         }

         output.writeInt(0);
         output.writeInt(0);
         output.writeInt(0);
         output.writeInt(0);
         output.close();
         byte[] data = buffer.toByteArray();
         store.setRecord(1, data, 0, data.length);
         store.closeRecordStore();
      } catch (Exception ignored) {
      }
   }

   /**
    * Writes the map record with the current stageId and then the base record.
    */
   public final void reloadStage() {
      this.saveAll(stageId, true);
   }

   /**
    * Mirrors the read order in loadStage, so any field added here must be read there at the same
    * place.
    */
   public final void saveBase() {
      store = openOrCreateRecord("ugame_project7_base");
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(buffer);

      try {
         output.writeInt(this.screen.potionCount);
         output.writeInt(this.screen.manaCount);
         output.writeInt(this.savedCounter);

         for(int group = 0; group < 3; ++group) {
            switch(group) {
            case 0:
               for(int slot = 0; slot < 6; ++slot) {
                  output.writeByte(this.screen.skillLevels[0][slot][0]);
               }
               break;
            case 1:
               for(int slot = 0; slot < 5; ++slot) {
                  output.writeByte(this.screen.skillLevels[1][slot][0]);
               }
               break;
            default:
               for(int slot = 0; slot < 6; ++slot) {
                  output.writeByte(this.screen.skillLevels[2][slot][0]);
               }
               break;
            }
         }

         output.writeInt(this.player.healthCurrent);
         output.writeInt(this.player.healthMax);
         output.writeInt(this.player.manaCurrent);
         output.writeInt(this.player.manaMax);
         output.writeInt(this.player.attack);
         output.writeInt(this.player.defense);
         output.writeInt(this.player.critChance);
         output.writeInt(this.player.healthRegen);
         output.writeInt(this.player.manaRegen);
         output.close();
         byte[] data = buffer.toByteArray();
         store.setRecord(1, data, 0, data.length);
         store.closeRecordStore();
      } catch (Exception ignored) {
      }
   }

   /**
    * Map layout: stage byte, unlocked grid, difficulty byte, flag count, the flags, then the four
    * statistics ints. If store or flags is null, the write throws inside the try and the map is not
    * saved, but the base record is still written when includeBase is set.
    */
   public final void saveAll(byte stageToSave, boolean includeBase) {
      store = openOrCreateRecord("ugame_project7_map");
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(buffer);

      try {
         output.writeByte(stageToSave);

         for(int row = 0; row < this.screen.unlocked.length; ++row) {
            for(int column = 0; column < this.screen.unlocked[row].length; ++column) {
               output.writeBoolean(this.screen.unlocked[row][column]);
            }
         }

         output.writeByte(GameScreen.difficulty);
         output.writeInt(this.flags.length);

         for(int index = 0; index < this.flags.length; ++index) {
            output.writeBoolean(this.flags[index]);
         }

         output.writeInt(this.bestCombo);
         output.writeInt(this.killCount);
         output.writeInt(this.itemsUsed);
         output.writeInt(this.playFrames);
         output.close();
         byte[] data = buffer.toByteArray();
         store.setRecord(1, data, 0, data.length);
         store.closeRecordStore();
      } catch (Exception ignored) {
      }

      if(includeBase) {
         this.saveBase();
      }

   }

   /**
    * Reads the map record in the order saveAll writes it. A record that is too short throws, and
    * the catch keeps whatever fields were read before that.
    */
   public final void loadMap() {
      if((store = openOrCreateRecord("ugame_project7_map")) != null) {
         try {
            byte[] record = store.getRecord(1);
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(record));
            stageId = input.readByte();

            for(int row = 0; row < this.screen.unlocked.length; ++row) {
               for(int column = 0; column < this.screen.unlocked[row].length; ++column) {
                  this.screen.unlocked[row][column] = input.readBoolean();
               }
            }

            GameScreen.difficulty = input.readByte();
            // flags is resized to the saved count, so a record from saveMapRecord gives 8 entries.
            this.flags = new boolean[input.readInt()];

            for(int index = 0; index < this.flags.length; ++index) {
               this.flags[index] = input.readBoolean();
            }

            this.bestCombo = input.readInt();
            this.killCount = input.readInt();
            this.itemsUsed = input.readInt();
            this.playFrames = input.readInt();
            store.closeRecordStore();
         } catch (Exception ignored) {
         }
      }

      store = null;
   }

   /**
    * For each level n from 1 to 28, takes the text between [n] and [/n]. Each value ends with '|',
    * and every 'e' is skipped. Example: "100|10|e" gives 100 and 10. Digits after the last '|' are
    * dropped.
    */
   public static void loadLevelTable() {
      try {
         levelTable = new int[28][24];
         String text = ResourceReader.readTextResource("/data.ugt");

         for(int level = 1; level <= 28; ++level) {
            String section = Utils.substringBetween(text, "[" + level + "]", "[/" + level + "]", 0);
            int column = 0;
            String token = "";

            for(int position = 0; position < section.length(); ++position) {
               if(section.substring(position, position + 1).equals("|")) {
                  levelTable[level - 1][column] = Integer.parseInt(token);
                  ++column;
                  token = "";
               } else if(!section.substring(position, position + 1).equals("e")) {
                  token = token + section.substring(position, position + 1);
               }
            }
         }

      } catch (Exception e) {
         // Any failure, such as an empty value between two '|' characters, stops the whole parse.
         // The rows read so far stay filled.
         e.printStackTrace();
      }
   }

   /**
    * Most stats are base + growth * (level - 1). Example: [0] = 100,
    * [1] = 10 at level 3 gives timer 120.
    */
   public static void registerActor(byte type, Character character) {
      character.timer = levelTable[type][0];
      character.timer += levelTable[type][1] * (character.level - 1);
      character.speedX = levelTable[type][2];
      character.speedX += levelTable[type][3] * (character.level - 1);
      character.healthMax = levelTable[type][4];
      // Base HP is multiplied by 5 before growth is added. Base 20, growth 6 at level 3 gives 100
      // + 12 = 112.
      character.healthMax *= 5;
      character.healthMax += levelTable[type][5] * (character.level - 1);
      character.healthCurrent = character.healthMax;
      character.manaMax = levelTable[type][6];
      character.manaMax += levelTable[type][7] * (character.level - 1);
      character.manaCurrent = character.manaMax;
      character.attack = levelTable[type][8];
      character.attack += levelTable[type][9] * (character.level - 1);
      character.defense = levelTable[type][10];
      // Growth for defense is halved: growth 3 at level 4 adds 3 * 3 / 2 = 4.
      character.defense += levelTable[type][11] * (character.level - 1) / 2;
      character.critChance = levelTable[type][12];
      // critChance, healthRegen and manaRegen grow once every divisor levels. A zero divisor skips
      // growth instead of dividing by zero.
      if(levelTable[type][14] > 0) {
         // Example: base 5, growth 2 and divisor 3 at level 7 give 5 + 2 * (7 / 3) = 9.
         character.critChance += levelTable[type][13] * (character.level / levelTable[type][14]);
      }

      character.healthRegen = levelTable[type][15];
      if(levelTable[type][17] > 0) {
         character.healthRegen += levelTable[type][16] * (character.level / levelTable[type][17]);
      }

      character.manaRegen = levelTable[type][18];
      if(levelTable[type][20] > 0) {
         character.manaRegen += levelTable[type][19] * (character.level / levelTable[type][20]);
      }

      // The last three columns are scaled down with integer division: 9 gives 4 for stepSize and
      // hopSpeed, and 10 gives 3 for stepRange.
      character.stepSize = levelTable[type][21] / 2;
      character.hopSpeed = levelTable[type][22] / 2;
      character.stepRange = levelTable[type][23] / 3;
   }

   /**
    * Hands the URL to the platform and then quits the app. If the request throws, quit is skipped
    * and the app keeps running.
    */
   public static void openUrl(String url) {
      try {
         _Project.app.platformRequest(url);
         _Project.app.quit();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

}
