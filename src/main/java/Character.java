/*
 * Models one actor of a side-view action game on the MIDP lcdui API: its stats, its pixel-by-pixel
 * movement against the stage edges and the ground line, and an animation state machine held in
 * currentAnim. setState loads a kind's stats, frame numbers and hit tables and registers the actor
 * with GameWorld. setAnim enters an animation state, and update advances it by one tick, calling
 * the shared game object to deal or take hits, spawn shots and move the player. setAnim zeroes
 * tick and frameIndex and update raises them, so most timings here count updates since the last
 * setAnim.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One class serves every actor kind; `state` selects the kind and only setState assigns it.
 * paint() both draws and runs update(), so game logic advances once per paint call. State 0 reads
 * keys, 14 is driven by updateMonsterIdle, and the woken enemy states by updateMonsterAI. States 1–3 pin the
 * player to their own position while they run.
 */
public final class Character extends Sprite {
   private static byte[][] shakeTableA = new byte[][]{{20}};
   private static byte[][] shakeTableB = new byte[][]{{10}};
   private static byte[][] shakeTableC = new byte[][]{{5}};
   private static byte[][] shakeTableD = new byte[][]{{100}};
   /**
    * Rectangle set by setBounds; setState and resetBounds both fill it with the whole stage, from
    * 0 to the stage's pixel width and from 0 to its pixel height.
    */
   public int minX;
   public int maxX;
   public int minY;
   public int maxY;
   /**
    * Set by setState from the stage number, a random addition and a difficulty raise; onDefeated
    * passes it to spawnEffect.
    */
   public int level;
   /**
    * Only the boss kind (14) sets it here, to 3000; onDefeated passes it to spawnEffect next to
    * level.
    */
   public int timer;
   public int speedX;
   public int healthCurrent;
   public int manaCurrent;
   public int healthMax;
   public int manaMax;
   public int attack;
   public int defense;
   public int critChance;
   public int healthRegen;
   public int manaRegen;
   /**
    * Reused per kind: the walking speed for advance, the push per tick in anims 5 and 11, and for
    * anim 32 a signed horizontal velocity that update rewrites every tick and keeps within
    * -15..15.
    */
   public int stepSize;
   /**
    * Starting rise speed of a jump, since setAnim(3) copies it into slideCount; in anim 32 it is
    * the signed vertical velocity, clamped like stepSize.
    */
   public int stepRange;
   /**
    * Horizontal speed of a sideways jump; mid-air key input nudges driftX by a third of it and
    * never past plus or minus hopSpeed.
    */
   public int hopSpeed;
   /**
    * Horizontal px moved on each tick of anims 3, 4 and 22; anim 0 zeroes it only when the player
    * is on the ground line.
    */
   private int driftX;
   private int animCount;
   /**
    * Hit tables: animFrames[comboStep - 1][row] is one newFrame row, and anim 21 fires a row on
    * the tick when frameIndex equals its byte 0.
    */
   private byte[][][] animFrames;
   /**
    * For the player, forward px for each frameIndex of a combo step; for kind 1, forward px for
    * each tick of anims 23 and 24. A row shorter than the indices the anim reaches makes update
    * throw ArrayIndexOutOfBoundsException.
    */
   private int[][] animSpeeds;
   /**
    * Kind 1 only: upward px for each tick of anim 23; the length of the row in use also decides
    * when anim 23 hands over to anim 24.
    */
   private int[][] animDistances;
   /**
    * Read by anim 5: hitType 0 selects the backward push, the push runs while tick is below
    * hitForce, the anim ends once tick passes hitTurn, and hitLift divides stepSize to give px per
    * tick.
    */
   public byte hitType;
   public byte hitForce;
   public byte hitTurn;
   public byte hitLift;
   /**
    * When false, checkFall never starts a fall; setState clears it for the non-fighting kinds 36,
    * 40, 45, 48, 49 and 50.
    */
   private boolean canFall;
   /**
    * moveX and moveY do nothing while this is false, so kinds 45 and 50 cannot be moved through
    * them; direct writes to posX and posY still take effect.
    */
   private boolean active;
   /**
    * setState sets this so enemies start dormant. update clears it once the player is within
    * screenWidth - 50, and from then on updateMonsterAI runs every tick.
    */
   public boolean dormant;
   /**
    * setAnim loads it with attackDuration on entering anim 0, recoverDuration on anim 1 and
    * chargeDuration on anim 21.
    */
   public int stateTimer;
   public int pauseFrames;
   public int attackRange;
   public int attackHeight;
   private int attackDuration;
   private int recoverDuration;
   private int chargeDuration;
   /**
    * Hit weights; the end of setState turns them into running totals. With A=12, B=45 and C=33
    * they become 12, 57 and 90, so the raw B and C are no longer stored.
    */
   public int hitPowerA;
   public int hitPowerB;
   public int hitPowerC;
   public int hitPowerD;
   public int hitPowerE;
   private int hitPowerF;
   private int hitPowerG;
   private int hitPowerH;
   /**
    * Set when a jump starts (anim 3) and cleared by anim 4, by anim 0 on the ground and when a
    * special move hands the player back; checkFall only starts a fall while it is false.
    */
   private boolean inAir;
   private boolean airPhase;
   /**
    * Marks the single air jump as spent; setState, anim 0 on the ground and nothing else clear it,
    * and anim 22's follow-up sets it so no further air jump follows the dash.
    */
   private boolean airJumpUsed;
   /**
    * Cleared by setState and at the start of every setAnim pass.
    */
   public boolean hitPending;
   public byte state;
   public byte idleAnim;
   /**
    * Animation numbers within the sprite set, passed to setAnimation by role; setState or a setup
    * helper fills them per kind, and roles a kind lacks stay 0 or share another role's number.
    */
   private byte walkFrame;
   private byte holdFrame;
   private byte idleFrame;
   private byte cancelFrame;
   private byte stopFrame;
   private byte brakeFrame;
   private byte startFrame;
   private byte attackFrame;
   private byte hitFrame;
   private byte hitFrameB;
   private byte hitFrameC;
   private byte hitFrameD;
   private byte deadFrame;
   private byte victoryFrame;
   private byte fallFrame;
   private byte knockFrame;
   private byte guardFrame;
   private byte guardFrameB;
   private byte comboFrameA;
   private byte comboFrameB;
   private byte comboFrameC;
   private byte landFrame;
   /**
    * Set by attack, hurt and special anims and cleared by anims 0 and 1; walk and the player's key
    * handling ignore the actor while it is set, and kind 14 runs updateMonsterIdle only while it
    * is clear.
    */
   public boolean busy;
   /**
    * Set when anim 31 starts; the boss's lunge skips a player whose flag is set.
    */
   public boolean finished;
   /**
    * Written only at the very end of setAnim, so inside setAnim's switch it still names the
    * outgoing anim.
    */
   public byte currentAnim;
   private byte prevAnim;
   private byte inputDir;
   /**
    * True while a launch in anim 6 is still rising; kind 2's anim 25 also sets it once a target is
    * found.
    */
   private boolean launchFlag;
   /**
    * Vertical px per tick in anim 6; anim 7 reads it instead as the tick on which the slide turns
    * into a fall.
    */
   private int launchForce;
   /**
    * Horizontal px per tick in anims 6 and 7, and downward px per tick in anim 8.
    */
   private int launchArc;
   /**
    * Lets kind 2's anim 23 restart once while attack is held; cleared when that move goes on to
    * anim 24.
    */
   private boolean spinDone;
   /**
    * Ticks left, counted only outside anim 21, before comboStep falls back to 0; every entry into
    * anim 21 refills it to 10.
    */
   private byte comboTimeout;
   /**
    * Combo step in use, 1-based: anim 21 reads rows comboStep - 1 of animFrames and animSpeeds,
    * and 0 means the next attack starts from step 1.
    */
   public int comboStep;
   /**
    * Vertical speed in px per tick for riseStep, fallStep and anim 24; it shrinks while rising and
    * grows while falling.
    */
   private int slideCount;
   private byte regenTimer;

   public final void setBounds(int minX, int maxX, int minY, int maxY) {
      this.minX = minX;
      this.maxX = maxX;
      this.minY = minY;
      this.maxY = maxY;
   }

   public final void resetBounds() {
      this.minX = 0;
      this.maxX = GameWorld.stage.pixelWidth;
      this.minY = 0;
      this.maxY = GameWorld.stage.pixelHeight;
   }

   /**
    * Turns this instance into kind id: common resets first, then the level, then the kind's stats
    * and tables, and last the weights become running totals. state is assigned before the kind
    * switch because setupFast reads it. GameScreen.monsters[id] must be set for the id, as
    * setAction is called on it before anything else. Ids with no case get only the common resets
    * and the level.
    */
   public final void setState(byte id) {
      this.airPhase = false;
      this.state = id;
      this.dormant = true;
      this.hitPending = false;
      GameScreen.monsters[id].setAction(id);
      this.setBounds(0, GameWorld.stage.pixelWidth, 0, GameWorld.stage.pixelHeight);
      // The level is the stage number plus a small random amount, raised further in difficulty 1
      // and 2. The boss (14) gets the smaller raise.
      this.level = GameWorld.stageNumber + Utils.randomInt(3);
      // Example: stage 4 and a random addition of 1 at difficulty 2 give a boss 4 + 1 + 40 = 45
      // and any other kind 4 + 1 + 60 = 65; difficulty 0 adds nothing, and the player (kind 0)
      // gets the same raise as enemies.
      switch(this.state) {
      case 14:
         switch(GameScreen.difficulty) {
         case 1:
            this.level += 20;
            break;
         case 2:
            this.level += 40;
         }
         break;
      default:
         switch(GameScreen.difficulty) {
         case 1:
            this.level += 30;
            break;
         case 2:
            this.level += 60;
         }
      }

      switch(id) {
      // Player: two combo steps, each with hit rows in animFrames and per-frame forward speed in
      // animSpeeds. Step 1 fires rows on frameIndex 1, 3, 9 and 14, step 2 on frameIndex 1 and 5.
      // The actor is registered in slot 0.
      case 0:
         this.canFall = true;
         this.active = true;
         this.airJumpUsed = false;
         this.setSpriteSet(GameScreen.monsters[0]);
         this.setHitbox(4, 4, 32, 0);
         this.animCount = 2;
         this.animFrames = new byte[this.animCount][][];
         this.animFrames[0] = newFrames(4);
         this.animFrames[0][0] = newFrame(1, 0, 100, 1, 4, 2);
         this.animFrames[0][1] = newFrame(3, 0, 100, 1, 4, 2);
         this.animFrames[0][2] = newFrame(9, 1, 100, 5, 4, 8);
         this.animFrames[0][3] = newFrame(14, 4, 100, 3, 8, 14);
         this.animFrames[1] = newFrames(2);
         this.animFrames[1][0] = newFrame(1, 1, 100, 5, 2, 8);
         this.animFrames[1][1] = newFrame(5, 1, 100, 3, 2, 4);
         this.animSpeeds = new int[this.animCount][];
         // Only index 6 is non-zero, so combo step 1 moves 10 px forward on frameIndex 6 and
         // stands still on every other frame.
         this.animSpeeds[0] = new int[]{0, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
         // Combo step 2 moves 3, 1, 2 and 1 px on frameIndex 1 to 4 and nothing on frames 0 and 5.
         this.animSpeeds[1] = new int[]{0, 3, 1, 2, 1, 0};
         this.idleAnim = 1;
         this.walkFrame = 2;
         this.knockFrame = 18;
         this.guardFrame = 14;
         this.guardFrameB = 15;
         this.stopFrame = 5;
         this.holdFrame = 3;
         this.idleFrame = 4;
         this.brakeFrame = 6;
         this.startFrame = 3;
         this.cancelFrame = 7;
         this.landFrame = 19;
         this.hitFrame = 9;
         this.hitFrameB = 10;
         this.hitFrameC = 11;
         this.hitFrameD = 12;
         this.fallFrame = 20;
         this.deadFrame = 12;
         this.attackFrame = 8;
         this.victoryFrame = 21;
         GameWorld.registerActor((byte)0, this);
         break;
      // Kinds 1 to 3 are moves that carry the player: attack 0, no animFrames, and their own
      // movement handled in anims 0, 23, 24 and 25 of update. Kind 1 alone gets the per-tick
      // tables below.
      case 1:
         this.canFall = true;
         this.active = true;
         this.airJumpUsed = false;
         this.setSpriteSet(GameScreen.monsters[id]);
         this.attack = 0;
         this.stepSize = 15;
         this.hopSpeed = 10;
         this.stepRange = 25;
         this.setHitbox(14, 8, 65, 0);
         this.animCount = 2;
         this.animSpeeds = new int[this.animCount][];
         // Row 0 drives anim 23 on first entry and row 1 when anim 23 is entered again from
         // itself; anim 24 also reads row 0 at half speed for its sideways drift.
         this.animSpeeds[0] = new int[]{17, 15, 9, 8, 6};
         this.animSpeeds[1] = new int[]{17, 15, 10, 8, 7, 5};
         this.animDistances = new int[this.animCount][];
         this.animDistances[0] = new int[]{3, 2, 1, 1, 0};
         this.animDistances[1] = new int[]{3, 3, 2, 1, 1, 0};
         this.idleAnim = 0;
         this.comboFrameA = 1;
         this.comboFrameB = 2;
         this.comboFrameC = 3;
         break;
      case 2:
         this.canFall = true;
         this.active = true;
         this.airJumpUsed = false;
         this.setSpriteSet(GameScreen.monsters[id]);
         this.attack = 0;
         this.stepSize = 7;
         this.hopSpeed = 5;
         this.stepRange = 12;
         this.setHitbox(14, 8, 65, 0);
         this.animCount = 1;
         this.idleAnim = 2;
         this.comboFrameA = 0;
         this.comboFrameB = 1;
         this.comboFrameC = 3;
         break;
      case 3:
         this.canFall = true;
         this.active = true;
         this.airJumpUsed = false;
         this.setSpriteSet(GameScreen.monsters[3]);
         this.attack = 0;
         this.stepSize = 15;
         this.hopSpeed = 10;
         this.stepRange = 25;
         this.setHitbox(14, 8, 65, 0);
         this.animCount = 1;
         this.idleAnim = 0;
         this.comboFrameA = 1;
         this.comboFrameB = 2;
         this.comboFrameC = 3;
         break;
      // Melee template: durations, three random hit weights topped up toward 100, then reach and
      // height, hit row and frame numbers. Kinds 12, 13, 15, 16 and 17 repeat these steps with
      // other ranges, rows, frame numbers and registry slots.
      case 11:
         this.canFall = true;
         this.active = true;
         this.setSpriteSet(GameScreen.monsters[11]);
         this.setHitbox(4, 4, 32, 0);
         this.attackDuration = 8 + Utils.randomInt(4);
         this.recoverDuration = 4 + Utils.randomInt(2);
         this.chargeDuration = 9 + Utils.randomInt(2);
         this.hitPowerA = 10 + Utils.randomInt(5);
         this.hitPowerB = 40 + Utils.randomInt(10);
         this.hitPowerC = 30 + Utils.randomInt(5);
         // When the three weights sum below 100, two rounds each add half of the current shortfall
         // to one weight picked by Utils.randomInt(3). Example: 12 + 42 + 31 = 85 leaves 15, so 7
         // goes to one weight (92); the new shortfall 8 gives 4 to another, ending at 96. Adding
         // half of a shortfall that is not negative never pushes the sum past 100.
         if(this.hitPowerA + this.hitPowerB + this.hitPowerC < 100) {
            for(int i = 0; i < 2; ++i) {
               switch(Utils.randomInt(3)) {
               case 0:
                  this.hitPowerA += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
                  break;
               case 1:
                  this.hitPowerB += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
                  break;
               case 2:
                  this.hitPowerC += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
               }
            }
         }

         this.attackRange = 16 + Utils.randomInt(10);
         this.attackHeight = 10 + Utils.randomInt(30);
         this.animCount = 1;
         this.animFrames = new byte[this.animCount][][];
         this.animFrames[0] = newFrames(1);
         this.animFrames[0][0] = newFrame(3, 0, 100, 3, 4, 4);
         this.idleAnim = 0;
         this.walkFrame = 1;
         this.attackFrame = 2;
         this.guardFrame = 5;
         this.stopFrame = 0;
         this.hitFrame = 6;
         this.hitFrameB = 7;
         this.hitFrameC = 8;
         this.hitFrameD = 9;
         this.holdFrame = 0;
         this.idleFrame = 0;
         this.brakeFrame = 0;
         this.startFrame = 0;
         this.fallFrame = 4;
         this.deadFrame = 10;
         GameWorld.registerActor((byte)4, this);
         break;
      case 12:
         this.canFall = true;
         this.active = true;
         this.setSpriteSet(GameScreen.monsters[12]);
         this.setHitbox(4, 4, 32, 0);
         this.attackDuration = 8 + Utils.randomInt(4);
         this.recoverDuration = 4 + Utils.randomInt(2);
         this.chargeDuration = 9 + Utils.randomInt(2);
         this.hitPowerA = 10 + Utils.randomInt(5);
         this.hitPowerB = 20 + Utils.randomInt(10);
         this.hitPowerC = 50 + Utils.randomInt(5);
         if(this.hitPowerA + this.hitPowerB + this.hitPowerC < 100) {
            for(int i = 0; i < 2; ++i) {
               switch(Utils.randomInt(3)) {
               case 0:
                  this.hitPowerA += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
                  break;
               case 1:
                  this.hitPowerB += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
                  break;
               case 2:
                  this.hitPowerC += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
               }
            }
         }

         this.attackRange = 18 + Utils.randomInt(10);
         this.attackHeight = 10 + Utils.randomInt(30);
         this.animCount = 1;
         this.animFrames = new byte[this.animCount][][];
         this.animFrames[0] = newFrames(1);
         this.animFrames[0][0] = newFrame(3, 0, 100, 3, 4, 4);
         this.idleAnim = 0;
         this.walkFrame = 1;
         this.attackFrame = 2;
         this.guardFrame = 5;
         this.stopFrame = 0;
         this.hitFrame = 6;
         this.hitFrameB = 7;
         this.hitFrameC = 8;
         this.hitFrameD = 9;
         this.holdFrame = 0;
         this.idleFrame = 0;
         this.brakeFrame = 0;
         this.startFrame = 0;
         this.fallFrame = 4;
         this.deadFrame = 10;
         GameWorld.registerActor((byte)5, this);
         break;
      case 13:
         this.canFall = true;
         this.active = true;
         this.setSpriteSet(GameScreen.monsters[13]);
         this.setHitbox(4, 4, 32, 0);
         this.attackDuration = 8 + Utils.randomInt(4);
         this.recoverDuration = 4 + Utils.randomInt(2);
         this.chargeDuration = 9 + Utils.randomInt(2);
         this.hitPowerA = 10 + Utils.randomInt(5);
         this.hitPowerB = 20 + Utils.randomInt(10);
         this.hitPowerC = 50 + Utils.randomInt(5);
         if(this.hitPowerA + this.hitPowerB + this.hitPowerC < 100) {
            for(int i = 0; i < 2; ++i) {
               switch(Utils.randomInt(3)) {
               case 0:
                  this.hitPowerA += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
                  break;
               case 1:
                  this.hitPowerB += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
                  break;
               case 2:
                  this.hitPowerC += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
               }
            }
         }

         this.attackRange = 16 + Utils.randomInt(10);
         this.attackHeight = 10 + Utils.randomInt(30);
         this.animCount = 1;
         this.animFrames = new byte[this.animCount][][];
         this.animFrames[0] = newFrames(1);
         this.animFrames[0][0] = newFrame(3, 0, 100, 3, 4, 4);
         this.idleAnim = 0;
         this.walkFrame = 1;
         this.attackFrame = 2;
         this.guardFrame = 5;
         this.stopFrame = 0;
         this.hitFrame = 6;
         this.hitFrameB = 7;
         this.hitFrameC = 8;
         this.hitFrameD = 9;
         this.holdFrame = 0;
         this.idleFrame = 0;
         this.brakeFrame = 0;
         this.startFrame = 0;
         this.fallFrame = 4;
         this.deadFrame = 10;
         GameWorld.registerActor((byte)6, this);
         break;
      // Boss: fixed stats instead of random ones. Its weights are 50, 50 and 0, which the running
      // totals turn into A=50, B=100, C=100.
      case 14:
         this.canFall = true;
         this.active = true;
         this.setSpriteSet(GameScreen.monsters[14]);
         this.timer = 3000;
         this.healthMax = 30000;
         this.healthCurrent = this.healthMax;
         this.manaMax = 0;
         this.manaCurrent = this.manaMax;
         this.attack = 300;
         this.defense = 170;
         this.critChance = 20;
         // regenerate adds healthRegen every 11th tick, so the boss gains 1 health per 11 ticks up
         // to healthMax.
         this.healthRegen = 1;
         this.manaRegen = 1;
         this.stepSize = 5;
         this.stepRange = 38;
         this.setHitbox(4, 4, 40, 0);
         this.attackDuration = 10;
         this.recoverDuration = 5;
         this.hitPowerA = 50;
         this.hitPowerB = 50;
         this.hitPowerC = 0;
         this.attackRange = 23;
         this.attackHeight = 25;
         this.animCount = 1;
         this.animFrames = new byte[this.animCount][][];
         this.animFrames[0] = newFrames(1);
         this.animFrames[0][0] = newFrame(3, 0, 100, 3, 4, 4);
         this.idleAnim = 0;
         this.walkFrame = 1;
         this.attackFrame = 2;
         this.stopFrame = 0;
         // comboFrameA to C (6, 9, 12) are the first animations of anims 23, 24 and 25; update
         // then moves the boss on to animations 7, 8, 10 and 11 by number.
         this.comboFrameA = 6;
         this.comboFrameB = 9;
         this.comboFrameC = 12;
         this.hitFrame = 13;
         this.hitFrameB = 14;
         this.hitFrameC = 15;
         this.hitFrameD = 16;
         this.holdFrame = 0;
         this.idleFrame = 0;
         this.brakeFrame = 0;
         this.startFrame = 0;
         this.fallFrame = 4;
         this.deadFrame = 5;
         GameWorld.registerActor((byte)3, this);
         break;
      case 15:
         this.canFall = true;
         this.active = true;
         this.setSpriteSet(GameScreen.monsters[15]);
         this.setHitbox(4, 4, 40, 0);
         this.attackDuration = 8 + Utils.randomInt(4);
         this.recoverDuration = 4 + Utils.randomInt(2);
         this.chargeDuration = 9 + Utils.randomInt(2);
         this.hitPowerA = 10 + Utils.randomInt(5);
         this.hitPowerB = 40 + Utils.randomInt(10);
         this.hitPowerC = 30 + Utils.randomInt(5);
         if(this.hitPowerA + this.hitPowerB + this.hitPowerC < 100) {
            for(int i = 0; i < 2; ++i) {
               switch(Utils.randomInt(3)) {
               case 0:
                  this.hitPowerA += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
                  break;
               case 1:
                  this.hitPowerB += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
                  break;
               case 2:
                  this.hitPowerC += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
               }
            }
         }

         this.attackRange = 18 + Utils.randomInt(10);
         this.attackHeight = 34 + Utils.randomInt(5);
         this.animCount = 1;
         this.animFrames = new byte[this.animCount][][];
         this.animFrames[0] = newFrames(1);
         this.animFrames[0][0] = newFrame(1, 0, 100, 3, 4, 4);
         this.idleAnim = 0;
         this.walkFrame = 1;
         this.attackFrame = 2;
         this.guardFrame = 9;
         this.stopFrame = 0;
         this.hitFrame = 3;
         this.hitFrameB = 4;
         this.hitFrameC = 5;
         this.hitFrameD = 6;
         this.holdFrame = 0;
         this.idleFrame = 0;
         this.brakeFrame = 0;
         this.startFrame = 0;
         this.fallFrame = 7;
         this.deadFrame = 8;
         GameWorld.registerActor((byte)7, this);
         break;
      case 16:
         this.canFall = true;
         this.active = true;
         this.setSpriteSet(GameScreen.monsters[16]);
         this.setHitbox(4, 4, 40, 0);
         this.attackDuration = 8 + Utils.randomInt(4);
         this.recoverDuration = 4 + Utils.randomInt(2);
         this.chargeDuration = 9 + Utils.randomInt(2);
         this.hitPowerA = 10 + Utils.randomInt(5);
         this.hitPowerB = 20 + Utils.randomInt(10);
         this.hitPowerC = 50 + Utils.randomInt(5);
         if(this.hitPowerA + this.hitPowerB + this.hitPowerC < 100) {
            for(int i = 0; i < 2; ++i) {
               switch(Utils.randomInt(3)) {
               case 0:
                  this.hitPowerA += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
                  break;
               case 1:
                  this.hitPowerB += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
                  break;
               case 2:
                  this.hitPowerC += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
               }
            }
         }

         this.attackRange = 18 + Utils.randomInt(10);
         this.attackHeight = 38 + Utils.randomInt(5);
         this.animCount = 1;
         this.animFrames = new byte[this.animCount][][];
         this.animFrames[0] = newFrames(1);
         this.animFrames[0][0] = newFrame(1, 0, 100, 3, 4, 4);
         this.idleAnim = 0;
         this.walkFrame = 1;
         this.attackFrame = 2;
         this.guardFrame = 9;
         this.stopFrame = 0;
         this.hitFrame = 3;
         this.hitFrameB = 4;
         this.hitFrameC = 5;
         this.hitFrameD = 6;
         this.holdFrame = 0;
         this.idleFrame = 0;
         this.brakeFrame = 0;
         this.startFrame = 0;
         this.fallFrame = 7;
         this.deadFrame = 8;
         GameWorld.registerActor((byte)8, this);
         break;
      case 17:
         this.canFall = true;
         this.active = true;
         this.setSpriteSet(GameScreen.monsters[17]);
         this.setHitbox(4, 4, 40, 0);
         this.attackDuration = 8 + Utils.randomInt(4);
         this.recoverDuration = 4 + Utils.randomInt(2);
         this.chargeDuration = 9 + Utils.randomInt(2);
         this.hitPowerA = 10 + Utils.randomInt(5);
         this.hitPowerB = 20 + Utils.randomInt(10);
         this.hitPowerC = 50 + Utils.randomInt(5);
         if(this.hitPowerA + this.hitPowerB + this.hitPowerC < 100) {
            for(int i = 0; i < 2; ++i) {
               switch(Utils.randomInt(3)) {
               case 0:
                  this.hitPowerA += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
                  break;
               case 1:
                  this.hitPowerB += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
                  break;
               case 2:
                  this.hitPowerC += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
               }
            }
         }

         this.attackRange = 18 + Utils.randomInt(10);
         this.attackHeight = 38 + Utils.randomInt(5);
         this.animCount = 1;
         this.animFrames = new byte[this.animCount][][];
         this.animFrames[0] = newFrames(1);
         this.animFrames[0][0] = newFrame(1, 0, 100, 3, 4, 4);
         this.idleAnim = 0;
         this.walkFrame = 1;
         this.attackFrame = 2;
         this.guardFrame = 9;
         this.stopFrame = 0;
         this.hitFrame = 3;
         this.hitFrameB = 4;
         this.hitFrameC = 5;
         this.hitFrameD = 6;
         this.holdFrame = 0;
         this.idleFrame = 0;
         this.brakeFrame = 0;
         this.startFrame = 0;
         this.fallFrame = 7;
         this.deadFrame = 8;
         GameWorld.registerActor((byte)9, this);
         break;
      case 18:
         this.setupSlow(id);
         GameWorld.registerActor((byte)10, this);
         break;
      case 19:
         this.setupFast(id);
         GameWorld.registerActor((byte)13, this);
         break;
      case 20:
         this.setupJump(id);
         GameWorld.registerActor((byte)16, this);
         break;
      case 21:
         this.setupFly(id);
         GameWorld.registerActor((byte)19, this);
         break;
      case 22:
         this.setupDive(id);
         GameWorld.registerActor((byte)22, this);
         break;
      case 23:
         this.setupSpin(id);
         GameWorld.registerActor((byte)25, this);
         break;
      case 36:
         // canFall false keeps checkFall from ever switching this to falling.
         this.canFall = false;
         this.active = true;
         // Kind 36 crosses 5 px per tick in anim 1, testing hitPlayer after every pixel, and is
         // removed on a hit.
         this.stepSize = 5;
         this.attack = 30;
         this.setSpriteSet(GameScreen.monsters[36]);
         this.setHitbox(7, 7, 7, 7);
         this.walkFrame = 0;
         break;
      case 40:
         this.canFall = false;
         this.active = true;
         // Kind 40 dashes 30 px per tick in anim 1 and calls hitPlayer on every tick until tick
         // passes 6.
         this.stepSize = 30;
         this.attack = 80;
         this.setSpriteSet(GameScreen.monsters[40]);
         this.setHitbox(3, 3, 3, 3);
         this.idleAnim = 0;
         this.walkFrame = 1;
         this.deadFrame = 2;
         break;
      case 45:
         this.canFall = false;
         // Kinds 45 and 50 are inactive, so moveX and moveY leave them in place; 45 is removed
         // once its anim 0 animation ends.
         this.active = false;
         this.setSpriteSet(GameScreen.monsters[45]);
         this.setHitbox(3, 3, 3, 3);
         this.idleAnim = 0;
         break;
      // Kinds 48 and 49 home in on the player in anim 32, apply handleHit on contact, then play
      // idleAnim 2 in anim 0 and are removed when it ends.
      case 48:
         this.canFall = false;
         this.active = true;
         this.setSpriteSet(GameScreen.monsters[48]);
         this.setHitbox(3, 3, 3, 3);
         this.walkFrame = 1;
         this.idleAnim = 2;
         break;
      case 49:
         this.canFall = false;
         this.active = true;
         this.setSpriteSet(GameScreen.monsters[49]);
         this.setHitbox(3, 3, 3, 3);
         this.walkFrame = 1;
         this.idleAnim = 2;
         break;
      case 50:
         this.canFall = false;
         this.active = false;
         this.setSpriteSet(GameScreen.monsters[50]);
         this.setHitbox(0, 0, 0, 0);
         break;
      // Kinds 57 to 68 reuse the templates of kinds 18 to 23 in pairs (57/58 with 18, 59/60 with
      // 19, 61/62 with 20, 63/64 with 21, 65/66 with 22, 67/68 with 23). setState itself changes
      // only the sprite set and registry slot; other differences come from code that switches on
      // state, such as setupFast's hit row, the projectile count in anim 21 and the update gate in
      // paint.
      case 57:
         this.setupSlow(id);
         GameWorld.registerActor((byte)12, this);
         break;
      case 58:
         this.setupSlow(id);
         GameWorld.registerActor((byte)11, this);
         break;
      case 59:
         this.setupFast(id);
         GameWorld.registerActor((byte)15, this);
         break;
      case 60:
         this.setupFast(id);
         GameWorld.registerActor((byte)14, this);
         break;
      case 61:
         this.setupJump(id);
         GameWorld.registerActor((byte)18, this);
         break;
      case 62:
         this.setupJump(id);
         GameWorld.registerActor((byte)17, this);
         break;
      case 63:
         this.setupFly(id);
         GameWorld.registerActor((byte)21, this);
         break;
      case 64:
         this.setupFly(id);
         GameWorld.registerActor((byte)20, this);
         break;
      case 65:
         this.setupDive(id);
         GameWorld.registerActor((byte)24, this);
         break;
      case 66:
         this.setupDive(id);
         GameWorld.registerActor((byte)23, this);
         break;
      case 67:
         this.setupSpin(id);
         GameWorld.registerActor((byte)27, this);
         break;
      case 68:
         this.setupSpin(id);
         GameWorld.registerActor((byte)26, this);
         break;
      default:
         break;
      }

      // turn the weights into running totals
      this.hitPowerB += this.hitPowerA;
      // Each later weight adds the total before it, so with A=12, B=45 and C=33 the values become
      // 12, 57 and 90, and D to H, when nothing else set them, also end at 90.
      this.hitPowerC += this.hitPowerB;
      this.hitPowerD += this.hitPowerC;
      this.hitPowerE += this.hitPowerD;
      this.hitPowerF += this.hitPowerE;
      this.hitPowerG += this.hitPowerF;
      this.hitPowerH += this.hitPowerG;
   }

   /**
    * Counts the kill in killCount, shakes by state group (14 has its own table) and spawns effect
    * 49 near posX/posY with random jitter. It is called only from anim 31, right before
    * setAlive(false); state 40 is removed without it and never counts.
    */
   private void onDefeated() {
      _Project.app.canvas.screen.game.killCount++;
      switch(this.state) {
      case 12:
      case 16:
      case 58:
      case 60:
      case 62:
      case 64:
      case 66:
      case 68:
         shake(shakeTableB);
         break;
      case 13:
      case 17:
      case 57:
      case 59:
      case 61:
      case 63:
      case 65:
      case 67:
         shake(shakeTableC);
         break;
      case 14:
         shake(shakeTableD);
         break;
      default:
         shake(shakeTableA);
      }

      _Project.app.canvas.screen.game.spawnEffect((byte)49, this.level, this.timer, -15 + Utils.randomInt(30), -15 + Utils.randomInt(30), this.posX - 10 + Utils.randomInt(20), this.posY - 20 + Utils.randomInt(20));
   }

   private static void shake(byte[][] shakeTable) {
      for(int i = 0; i < shakeTable.length; ++i) {
         if(i == 0) {
            Utils.randomInt(100);
         }
      }

   }

   private static byte[][] newFrames(int count) {
      return new byte[count][4];
   }

   /**
    * Layout: byte 0 is the frameIndex that fires the hit, and bytes 1 to 5 are passed on to
    * strikeEnemies or hitPlayer; the power byte is always 100. Every value is cast to byte, so each
    * must fit in -128..127.
    */
   private static byte[] newFrame(int frame, int hitType, int power, int force, int turn, int lift) {
      return new byte[]{(byte)frame, (byte)hitType, 100, (byte)force, (byte)turn, (byte)lift};
   }

   /**
    * Template for kinds 18, 57 and 58. setupFast, setupJump, setupFly, setupDive and setupSpin
    * take the same steps with other reach, height, hit rows and frame numbers. Unlike the melee
    * kinds set up inline in setState, these helpers also set 300 health.
    */
   private void setupSlow(byte id) {
      this.canFall = true;
      this.active = true;
      this.setSpriteSet(GameScreen.monsters[id]);
      this.setHitbox(4, 4, 33, 0);
      this.attackDuration = 8 + Utils.randomInt(4);
      this.recoverDuration = 4 + Utils.randomInt(2);
      this.chargeDuration = 9 + Utils.randomInt(2);
      this.hitPowerA = 15 + Utils.randomInt(5);
      this.hitPowerB = 45 + Utils.randomInt(10);
      this.hitPowerC = 20 + Utils.randomInt(5);
      this.healthMax = 300;
      this.healthCurrent = 300;
      this.stepSize = 7;
      this.stepRange = 23;
      if(this.hitPowerA + this.hitPowerB + this.hitPowerC < 100) {
         for(int i = 0; i < 2; ++i) {
            switch(Utils.randomInt(3)) {
            case 0:
               this.hitPowerA += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
               break;
            case 1:
               this.hitPowerB += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
               break;
            case 2:
               this.hitPowerC += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
            }
         }
      }

      // Much longer reach and height than the melee templates; the kinds built here attack with
      // spawnProjectile in anim 21 rather than with hit rows.
      this.attackRange = 85 + Utils.randomInt(10);
      this.attackHeight = 90 + Utils.randomInt(5);
      this.animCount = 1;
      this.animFrames = new byte[this.animCount][][];
      this.animFrames[0] = newFrames(1);
      this.animFrames[0][0] = newFrame(0, 0, 100, 3, 4, 4);
      this.idleAnim = 0;
      this.walkFrame = 1;
      this.attackFrame = 2;
      this.guardFrame = 6;
      this.stopFrame = 0;
      this.hitFrame = 7;
      this.hitFrameB = 8;
      this.hitFrameC = 9;
      this.hitFrameD = 10;
      this.holdFrame = 0;
      this.idleFrame = 0;
      this.brakeFrame = 0;
      this.startFrame = 0;
      this.fallFrame = 5;
      this.deadFrame = 4;
   }

   private void setupFast(byte id) {
      this.canFall = true;
      this.active = true;
      this.setSpriteSet(GameScreen.monsters[id]);
      this.setHitbox(4, 4, 33, 0);
      this.attackDuration = 8 + Utils.randomInt(4);
      this.recoverDuration = 4 + Utils.randomInt(2);
      this.chargeDuration = 9 + Utils.randomInt(2);
      this.hitPowerA = 15 + Utils.randomInt(5);
      this.hitPowerB = 45 + Utils.randomInt(10);
      this.hitPowerC = 20 + Utils.randomInt(5);
      this.healthMax = 300;
      this.healthCurrent = 300;
      this.stepSize = 7;
      this.stepRange = 23;
      if(this.hitPowerA + this.hitPowerB + this.hitPowerC < 100) {
         for(int i = 0; i < 2; ++i) {
            switch(Utils.randomInt(3)) {
            case 0:
               this.hitPowerA += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
               break;
            case 1:
               this.hitPowerB += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
               break;
            case 2:
               this.hitPowerC += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
            }
         }
      }

      this.attackRange = 13 + Utils.randomInt(5);
      this.attackHeight = 18 + Utils.randomInt(5);
      this.animCount = 1;
      this.animFrames = new byte[this.animCount][][];
      this.animFrames[0] = newFrames(1);
      // Reads state, which setState assigned before calling here. Kind 19 gets a plain hitType 0
      // row; 59 and 60 get hitType 1 with force 6 and lift 16 instead.
      switch(this.state) {
      case 19:
         this.animFrames[0][0] = newFrame(3, 0, 100, 3, 4, 4);
         break;
      case 59:
      case 60:
         this.animFrames[0][0] = newFrame(3, 1, 100, 6, 4, 16);
      }

      this.idleAnim = 0;
      this.walkFrame = 1;
      this.attackFrame = 2;
      this.guardFrame = 6;
      this.stopFrame = 0;
      this.hitFrame = 7;
      this.hitFrameB = 8;
      this.hitFrameC = 9;
      this.hitFrameD = 10;
      this.holdFrame = 0;
      this.idleFrame = 0;
      this.brakeFrame = 0;
      this.startFrame = 0;
      this.fallFrame = 5;
      this.deadFrame = 4;
   }

   private void setupJump(byte id) {
      this.canFall = true;
      this.active = true;
      this.setSpriteSet(GameScreen.monsters[id]);
      this.setHitbox(4, 4, 33, 0);
      this.attackDuration = 8 + Utils.randomInt(4);
      this.recoverDuration = 4 + Utils.randomInt(2);
      this.chargeDuration = 9 + Utils.randomInt(2);
      this.hitPowerA = 15 + Utils.randomInt(5);
      this.hitPowerB = 45 + Utils.randomInt(10);
      this.hitPowerC = 20 + Utils.randomInt(5);
      this.healthMax = 300;
      this.healthCurrent = 300;
      this.stepSize = 7;
      this.stepRange = 23;
      if(this.hitPowerA + this.hitPowerB + this.hitPowerC < 100) {
         for(int i = 0; i < 2; ++i) {
            switch(Utils.randomInt(3)) {
            case 0:
               this.hitPowerA += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
               break;
            case 1:
               this.hitPowerB += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
               break;
            case 2:
               this.hitPowerC += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
            }
         }
      }

      this.attackRange = 13 + Utils.randomInt(5);
      this.attackHeight = 18 + Utils.randomInt(5);
      this.animCount = 1;
      this.animFrames = new byte[this.animCount][][];
      this.animFrames[0] = newFrames(1);
      // Most roles map to animation 5 and deadFrame is 3, so this kind shows one animation for
      // most states; its hit fires on frameIndex 5 with hitType 1, force 6 and lift 24.
      this.animFrames[0][0] = newFrame(5, 1, 100, 6, 4, 24);
      this.idleAnim = 0;
      this.walkFrame = 1;
      this.guardFrame = 2;
      this.stopFrame = 5;
      this.attackFrame = 4;
      this.hitFrame = 5;
      this.hitFrameB = 5;
      this.hitFrameC = 5;
      this.hitFrameD = 5;
      this.holdFrame = 5;
      this.idleFrame = 5;
      this.brakeFrame = 5;
      this.startFrame = 5;
      this.fallFrame = 5;
      this.deadFrame = 3;
   }

   private void setupFly(byte id) {
      this.canFall = true;
      this.active = true;
      this.setSpriteSet(GameScreen.monsters[id]);
      this.setHitbox(4, 4, 33, 0);
      this.attackDuration = 8 + Utils.randomInt(4);
      this.recoverDuration = 4 + Utils.randomInt(2);
      this.chargeDuration = 9 + Utils.randomInt(2);
      this.hitPowerA = 15 + Utils.randomInt(5);
      this.hitPowerB = 45 + Utils.randomInt(10);
      this.hitPowerC = 20 + Utils.randomInt(5);
      this.healthMax = 300;
      this.healthCurrent = 300;
      this.stepSize = 7;
      this.stepRange = 23;
      if(this.hitPowerA + this.hitPowerB + this.hitPowerC < 100) {
         for(int i = 0; i < 2; ++i) {
            switch(Utils.randomInt(3)) {
            case 0:
               this.hitPowerA += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
               break;
            case 1:
               this.hitPowerB += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
               break;
            case 2:
               this.hitPowerC += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
            }
         }
      }

      this.attackRange = 85 + Utils.randomInt(10);
      this.attackHeight = 90 + Utils.randomInt(5);
      this.animCount = 1;
      this.animFrames = new byte[this.animCount][][];
      this.animFrames[0] = newFrames(1);
      this.animFrames[0][0] = newFrame(3, 0, 100, 3, 4, 4);
      this.idleAnim = 0;
      this.walkFrame = 1;
      this.attackFrame = 2;
      this.guardFrame = 6;
      this.stopFrame = 0;
      this.hitFrame = 7;
      this.hitFrameB = 8;
      this.hitFrameC = 9;
      this.hitFrameD = 10;
      this.holdFrame = 0;
      this.idleFrame = 0;
      this.brakeFrame = 0;
      this.startFrame = 0;
      this.fallFrame = 5;
      this.deadFrame = 4;
   }

   private void setupDive(byte id) {
      this.canFall = true;
      this.active = true;
      this.setSpriteSet(GameScreen.monsters[id]);
      this.setHitbox(4, 4, 33, 0);
      this.attackDuration = 8 + Utils.randomInt(4);
      this.recoverDuration = 4 + Utils.randomInt(2);
      this.chargeDuration = 9 + Utils.randomInt(2);
      this.hitPowerA = 15 + Utils.randomInt(5);
      this.hitPowerB = 45 + Utils.randomInt(10);
      this.hitPowerC = 20 + Utils.randomInt(5);
      this.healthMax = 300;
      this.healthCurrent = 300;
      this.stepSize = 7;
      this.stepRange = 23;
      if(this.hitPowerA + this.hitPowerB + this.hitPowerC < 100) {
         for(int i = 0; i < 2; ++i) {
            switch(Utils.randomInt(3)) {
            case 0:
               this.hitPowerA += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
               break;
            case 1:
               this.hitPowerB += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
               break;
            case 2:
               this.hitPowerC += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
            }
         }
      }

      this.attackRange = 18 + Utils.randomInt(5);
      this.attackHeight = 23 + Utils.randomInt(5);
      this.animCount = 1;
      this.animFrames = new byte[this.animCount][][];
      this.animFrames[0] = newFrames(1);
      this.animFrames[0][0] = newFrame(1, 0, 100, 3, 4, 4);
      this.idleAnim = 0;
      this.walkFrame = 1;
      this.attackFrame = 2;
      this.guardFrame = 6;
      this.stopFrame = 0;
      this.hitFrame = 7;
      this.hitFrameB = 8;
      this.hitFrameC = 9;
      this.hitFrameD = 10;
      this.holdFrame = 0;
      this.idleFrame = 0;
      this.brakeFrame = 0;
      this.startFrame = 0;
      this.fallFrame = 4;
      this.deadFrame = 5;
   }

   private void setupSpin(byte id) {
      this.canFall = true;
      this.active = true;
      this.setSpriteSet(GameScreen.monsters[id]);
      this.setHitbox(4, 4, 33, 0);
      this.attackDuration = 8 + Utils.randomInt(4);
      this.recoverDuration = 4 + Utils.randomInt(2);
      this.chargeDuration = 9 + Utils.randomInt(2);
      this.hitPowerA = 15 + Utils.randomInt(5);
      this.hitPowerB = 45 + Utils.randomInt(10);
      this.hitPowerC = 20 + Utils.randomInt(5);
      this.healthMax = 300;
      this.healthCurrent = 300;
      this.stepSize = 7;
      this.stepRange = 23;
      if(this.hitPowerA + this.hitPowerB + this.hitPowerC < 100) {
         for(int i = 0; i < 2; ++i) {
            switch(Utils.randomInt(3)) {
            case 0:
               this.hitPowerA += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
               break;
            case 1:
               this.hitPowerB += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
               break;
            case 2:
               this.hitPowerC += (100 - (this.hitPowerA + this.hitPowerB + this.hitPowerC)) / 2;
            }
         }
      }

      this.attackRange = 13 + Utils.randomInt(5);
      this.attackHeight = 18 + Utils.randomInt(5);
      this.animCount = 1;
      this.animFrames = new byte[this.animCount][][];
      this.animFrames[0] = newFrames(1);
      this.animFrames[0][0] = newFrame(4, 0, 100, 3, 4, 4);
      this.idleAnim = 0;
      this.walkFrame = 1;
      this.attackFrame = 2;
      this.guardFrame = 5;
      this.stopFrame = 0;
      this.hitFrame = 6;
      this.hitFrameB = 7;
      this.hitFrameC = 8;
      this.hitFrameD = 9;
      this.holdFrame = 0;
      this.idleFrame = 0;
      this.brakeFrame = 0;
      this.startFrame = 0;
      this.fallFrame = 4;
      this.deadFrame = 3;
   }

   /**
    * Applies a pickup's effect when anim 32 reaches the player, then returns the pickup to anim 0.
    * Kind 48 gives lastCombo / 15 * 5 to both health and mana: a last combo of 37 gives 2 * 5 =
    * 10, and any combo under 15 gives 0. Kind 49 calls showItemGain only when Utils.randomInt(100)
    * is below 25, passing true when a second roll is below 40.
    */
   private void handleHit() {
      switch(this.state) {
      case 48:
         _Project.app.canvas.screen.game.heal(GameScreen.lastCombo / 15 * 5);
         _Project.app.canvas.screen.game.restoreMp(GameScreen.lastCombo / 15 * 5);
         break;
      case 49:
         if(Utils.randomInt(100) < 25) {
            if(Utils.randomInt(100) < 40) {
               _Project.app.canvas.screen.showItemGain(true);
            } else {
               _Project.app.canvas.screen.showItemGain(false);
            }
         }
      }

      this.setAnim((byte)0);
   }

   /**
    * Direction 3 turns left and 4 turns right; 0 or a busy actor does nothing, and any other value
    * walks without turning. Anim 1 is entered only when it is not already current, so repeated
    * calls do not restart the walk animation.
    */
   public final void walk(byte direction) {
      if(!this.busy && direction != 0) {
         if(direction == 3) {
            if(!this.isFacingLeft()) {
               this.setFacingLeft(true);
            }
         } else if(direction == 4 && this.isFacingLeft()) {
            this.setFacingLeft(false);
         }

         if(this.currentAnim != 1) {
            this.setAnim((byte)1);
         }
      }

   }

   /**
    * Jumps from the ground, or once in the air, with airJumpUsed marking that air jump as used.
    * direction becomes inputDir: 0 left, 1 straight up, 2 right.
    */
   public final void jump(byte direction) {
      // A ground jump leaves airJumpUsed clear, so exactly one more jump is possible before
      // landing.
      if(this.isOnGround()) {
         this.inputDir = direction;
         this.setAnim((byte)3);
      } else if(!this.airJumpUsed) {
         this.airJumpUsed = true;
         this.inputDir = direction;
         this.setAnim((byte)3);
      }

   }

   /**
    * Throws the actor up. A positive velocity rises in anim 6, halving each tick; zero or negative
    * skips the rise and starts falling at 3 px per tick. The first lift happens here at once,
    * unless the game is pausing. Example through anim 6: launch(20, a) lifts 20 here, then 10, 5
    * and 3 px, then falls 4, 6, 9, 13, 19, 28, 42 and 48 px per tick until it lands.
    */
   public final void launch(int velocity, int arc) {
      if(velocity > 0) {
         this.launchFlag = true;
      } else {
         velocity = 3;
         this.launchFlag = false;
      }

      this.launchForce = velocity;
      this.launchArc = arc;
      if(!_Project.app.canvas.screen.game.isPausing()) {
         this.moveY(-velocity, true);
      }

      this.setAnim((byte)6);
   }

   /**
    * Pushes the actor back launchArc px per tick in anim 7 until tick equals velocity, then it
    * falls through launch(0, launchArc). The one-pixel lift takes it off the ground line, so
    * isOnGround reports false while sliding, and updatePosition shows the new position at once.
    */
   public final void slide(int velocity, int arc) {
      --this.posY;
      this.updatePosition();
      this.launchForce = velocity;
      this.launchArc = arc;
      this.setAnim((byte)7);
   }

   /**
    * Anim 8 sinks launchArc px per tick; on touching the ground line it bounces with launch(4, 4)
    * and a screen shake.
    */
   public final void drop(int arc) {
      this.launchArc = arc;
      this.setAnim((byte)8);
   }

   /**
    * Switches to animation state animId and resets frameIndex, tick and hitPending. prevAnim
    * receives the outgoing currentAnim, which several branches read to pick a frame.
    */
   public final void setAnim(byte animId) {
      // some states hand over to another one; the loop then starts again with the new id
      while(true) {
         this.hitPending = false;
         this.frameIndex = 0;
         this.tick = 0;
         // When the loop restarts with a new animId, currentAnim has not changed yet, so prevAnim
         // keeps the anim being left rather than the one just rejected.
         this.prevAnim = this.currentAnim;
         switch(animId) {
         case 0:
            this.busy = false;
            this.launchFlag = false;
            switch(this.state) {
            case 0:
               _Project.app.canvas.screen.game.hitCount = 0;
               // Only a grounded player has its jump flags, drift and inputDir reset, which allows
               // the next ground and air jump.
               if(this.isOnGround()) {
                  this.inAir = false;
                  this.airJumpUsed = false;
                  this.inputDir = 1;
                  this.driftX = 0;
               }

               // The frame shown depends on the way in: after a fall (anim 4) the landing frame
               // startFrame, after a knock-down (anim 9) fallFrame with the game's cooldown reset,
               // otherwise idleAnim.
               if(this.prevAnim == 4) {
                  this.setAnimation(this.startFrame);
               } else if(this.prevAnim == 9) {
                  _Project.app.canvas.screen.game.resetCooldown();
                  this.setAnimation(this.fallFrame);
               } else {
                  this.setAnimation(this.idleAnim);
               }

               // A player at 0 health never stays in anim 0: after the idle frame is chosen the
               // loop runs again with anim 31.
               if(this.healthCurrent == 0) {
                  animId = 31;
                  continue;
               }
               break;
            case 1:
            case 2:
            case 3:
            case 40:
               this.setAnimation(this.idleAnim);
               break;
            case 14:
               // After a knock-down the boss either gets up with fallFrame or, when
               // Utils.randomInt(100) is at least 50, goes straight into anim 24, whose animations
               // 9, 10 and possibly 11 update then plays.
               if(this.prevAnim == 9) {
                  if(Utils.randomInt(100) >= 50) {
                     animId = 24;
                     continue;
                  }

                  this.setAnimation(this.fallFrame);
               } else {
                  this.faceTarget();
                  this.setAnimation(this.idleAnim);
               }

               this.stateTimer = this.attackDuration;
               break;
            case 20:
            case 61:
            case 62:
               // Kinds 20, 61 and 62 divert to anim 31 when health is 0 or below, whatever anim
               // they leave; at positive health they behave like the default branch.
               if(this.healthCurrent > 0) {
                  if(this.prevAnim == 9) {
                     this.setAnimation(this.fallFrame);
                  } else {
                     this.faceTarget();
                     this.setAnimation(this.idleAnim);
                  }

                  this.stateTimer = this.attackDuration;
                  break;
               }

               animId = 31;
               continue;
            default:
               if(this.prevAnim == 9) {
                  this.setAnimation(this.fallFrame);
               } else {
                  this.faceTarget();
                  this.setAnimation(this.idleAnim);
               }

               this.stateTimer = this.attackDuration;
            }
            break;
         case 1:
            this.busy = false;
            this.setAnimation(this.walkFrame);
            this.stateTimer = this.recoverDuration;
            break;
         case 2:
            this.busy = true;
            this.setAnimation(this.holdFrame);
            break;
         case 3:
            this.inAir = true;
            // The rise speed starts at stepRange, and inputDir, stored by jump before this call,
            // picks the drift and facing: 0 drifts left at hopSpeed, 2 right, 1 straight up.
            this.slideCount = this.stepRange;
            this.busy = false;
            switch(this.inputDir) {
            case 0:
               this.setFacingLeft(true);
               this.driftX = -this.hopSpeed;
               break;
            case 1:
               this.driftX = 0;
               break;
            case 2:
               this.setFacingLeft(false);
               this.driftX = this.hopSpeed;
            }

            this.setAnimation(this.idleFrame);
            break;
         case 4:
            this.inAir = false;
            // currentAnim is still the outgoing anim here, so a fall out of the dash (22) keeps
            // the dash frame. slideCount 8 is the starting fall speed for fallStep, replacing
            // whatever riseStep left.
            if(this.currentAnim != 22) {
               this.setAnimation(this.stopFrame);
            }

            this.slideCount = 8;
            break;
         case 5:
            this.busy = true;
            this.setAnimation(this.attackFrame);
            break;
         case 6:
            this.busy = true;
            this.setAnimation(this.hitFrame);
            break;
         case 7:
            this.busy = true;
            this.setAnimation(this.hitFrame);
            break;
         case 8:
            this.busy = true;
            this.setAnimation(this.hitFrameC);
            break;
         case 9:
            this.busy = true;
            this.setAnimation(this.hitFrameD);
            break;
         case 10:
            this.setAnimation(this.landFrame);
            break;
         case 11:
            // No break: anim 11 also shows walkFrame, and only anim 11 sets busy and turns toward
            // the player first.
            this.busy = true;
            this.faceTarget();
         case 32:
            this.setAnimation(this.walkFrame);
            break;
         case 21:
            this.busy = true;
            // animCount limits the chain: the player, with 2 steps, goes 1, 2, 1, 2 and so on, and
            // kinds with animCount 1 always use step 1. The step survives 10 ticks outside anim
            // 21, after which tickComboTimeout drops it to 0 and the next attack starts at step 1.
            if(this.comboStep + 1 <= this.animCount) {
               ++this.comboStep;
               this.comboTimeout = 10;
            } else {
               this.comboStep = 1;
               this.comboTimeout = 10;
            }

            switch(this.comboStep) {
            case 1:
               this.setAnimation(this.guardFrame);
               break;
            case 2:
               this.setAnimation(this.guardFrameB);
               break;
            case 3:
               this.setAnimation(0);
            }

            this.stateTimer = this.chargeDuration;
            break;
         case 22:
            this.busy = true;
            this.setAnimation(this.knockFrame);
            break;
         case 23:
            this.busy = true;
            this.setAnimation(this.comboFrameA);
            break;
         case 24:
            this.busy = true;
            this.setAnimation(this.comboFrameB);
            break;
         case 25:
            this.busy = true;
            this.setAnimation(this.comboFrameC);
            break;
         case 31:
            this.busy = true;
            this.finished = true;
            this.setAnimation(this.deadFrame);
            break;
         case 33:
            this.busy = true;
            this.setAnimation(this.victoryFrame);
         }

         this.currentAnim = animId;
         return;
      }
   }

   /**
    * Runs one game tick: regeneration, then the kind's control (AI, boss idle or waking), then the
    * current anim's handler, and last the combo countdown and the tick increment. A handler that
    * calls setAnim zeroes tick, so the new anim reads tick 1 on its first own call. Handlers that
    * return early skip both the countdown and the increment for that tick.
    */
   private void update() {
      this.regenerate();
      switch(this.state) {
      case 11:
      case 12:
      case 13:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 57:
      case 58:
      case 59:
      case 60:
      case 61:
      case 62:
      case 63:
      case 64:
      case 65:
      case 66:
      case 67:
      case 68:
         // The tick that wakes an enemy does not run its AI; updateMonsterAI starts on the next
         // tick.
         if(!this.dormant) {
            _Project.app.canvas.screen.game.updateMonsterAI(this);
            break;
         }

         if(GameWorld.distanceX(this, _Project.app.canvas.screen.game.player) < MainCanvas.canvasWidth - 50) {
            this.dormant = false;
         }
         break;
      case 14:
         // Unlike the other enemies the boss can wake and act on the same tick, but
         // updateMonsterIdle runs only while it stands on the ground line and is not busy.
         if(GameWorld.distanceX(this, _Project.app.canvas.screen.game.player) < MainCanvas.canvasWidth - 50) {
            this.dormant = false;
         }

         if(this.isOnGround() && !this.dormant && !this.busy) {
            _Project.app.canvas.screen.game.updateMonsterIdle(this);
         }
      }

      switch(this.currentAnim) {
      case 0:
         switch(this.state) {
         case 0:
            // After a landing, startFrame plays once and then switches to idleAnim; fallFrame
            // after a knock-down also ends in idleAnim, and every other frame loops through
            // nextFrame.
            if(this.getAnimation() == this.startFrame) {
               if(this.isAnimDone()) {
                  this.setAnimation(this.idleAnim);
                  break;
               }

               this.nextFrame();
               this.checkFall();
               break;
            }

            if(this.getAnimation() == this.fallFrame && this.isAnimDone()) {
               this.setAnimation(this.idleAnim);
            } else {
               this.nextFrame();
            }

            this.checkFall();
            break;
         case 1:
            // Wind-up of kind 1: two frames before the end it edges 5 px up and 6 forward; on the
            // last frame it jumps 15 up and 20 forward, strikes once and starts anim 23. The
            // player is copied onto this position at each step so both move together.
            if(this.isAnimDone()) {
               this.moveY(-15, false);
               if(this.isFacingLeft()) {
                  this.moveX(-20);
               } else {
                  this.moveX(20);
               }

               _Project.app.canvas.screen.game.player.posX = this.posX;
               _Project.app.canvas.screen.game.player.posY = this.posY;
               _Project.app.canvas.screen.game.player.updatePosition();
               _Project.app.canvas.screen.game.hitEnemies((byte)1, (byte)127, (byte)20, (byte)3, (byte)15);
               this.updatePosition();
               this.setAnim((byte)23);
               break;
            }

            if(this.frameIndex == this.getFrameCount() - 2) {
               this.moveY(-5, false);
               if(this.isFacingLeft()) {
                  this.moveX(-6);
               } else {
                  this.moveX(6);
               }

               _Project.app.canvas.screen.game.player.posX = this.posX;
               _Project.app.canvas.screen.game.player.posY = this.posY;
               _Project.app.canvas.screen.game.player.updatePosition();
               this.updatePosition();
            }

            this.nextFrame();
            break;
         // Kinds 2 and 3 have no wind-up: the first update in anim 0 moves the player onto them
         // and starts anim 23.
         case 2:
            _Project.app.canvas.screen.game.player.posX = this.posX;
            _Project.app.canvas.screen.game.player.posY = this.posY;
            _Project.app.canvas.screen.game.player.updatePosition();
            this.updatePosition();
            this.setAnim((byte)23);
            break;
         case 3:
            _Project.app.canvas.screen.game.player.posX = this.posX;
            _Project.app.canvas.screen.game.player.posY = this.posY;
            _Project.app.canvas.screen.game.player.updatePosition();
            this.updatePosition();
            this.setAnim((byte)23);
            break;
         case 40:
            // Kind 40 plays idleAnim once and then starts anim 1; any other animation ending in
            // anim 0 removes it.
            if(this.isAnimDone()) {
               if(this.getAnimation() == this.idleAnim) {
                  this.setAnim((byte)1);
                  break;
               }

               this.setAlive(false);
               break;
            }

            this.nextFrame();
            break;
         case 45:
            if(this.isAnimDone()) {
               this.setAlive(false);
               break;
            }

            this.nextFrame();
            break;
         case 48:
         case 49:
         case 50:
            // Removed when the current animation ends; for 48 and 49 that is the idleAnim played
            // after handleHit.
            if(this.isAnimDone()) {
               this.setAlive(false);
               break;
            }

            this.nextFrame();
            break;
         default:
            if(this.getAnimation() == this.fallFrame && this.isAnimDone()) {
               this.setAnimation(this.idleAnim);
            } else {
               this.nextFrame();
            }

            this.checkFall();
         }
         break;
      case 1:
         this.nextFrame();
         this.checkFall();
         switch(this.state) {
         case 36:
            if(this.isFacingLeft()) {
               // Moves one pixel at a time and tests hitPlayer after each, so it cannot pass
               // through the player between ticks; a hit removes it at once, and the return skips
               // the tick increment. posX changes directly, so stage edges do not stop it.
               for(int i = 0; i < this.stepSize; ++i) {
                  --this.posX;
                  if(_Project.app.canvas.screen.game.hitPlayer(this, (byte)0, (byte)100, (byte)0, (byte)1, (byte)1)) {
                     this.setAlive(false);
                     return;
                  }
               }
            } else {
               for(int i = 0; i < this.stepSize; ++i) {
                  ++this.posX;
                  if(_Project.app.canvas.screen.game.hitPlayer(this, (byte)0, (byte)100, (byte)0, (byte)1, (byte)1)) {
                     this.setAlive(false);
                     return;
                  }
               }
            }

            // Also removed once more than 240 px from the player horizontally.
            if(GameWorld.distanceX(this, _Project.app.canvas.screen.game.player) > 240) {
               this.setAlive(false);
            }
            break;
         case 40:
            this.advance();
            // Hits the player on every tick of the dash; setAnim(31) after tick 6 plays deadFrame,
            // and anim 31 then removes it without calling onDefeated.
            _Project.app.canvas.screen.game.hitPlayer(this, (byte)1, (byte)100, (byte)24, (byte)3, (byte)6);
            if(this.tick > 6) {
               this.setAnim((byte)31);
            }
            break;
         default:
            this.advance();
         }
         break;
      case 2:
         // The hold frame plays once, then the jump proper (anim 3) starts with the stored
         // inputDir.
         if(this.isAnimDone()) {
            this.setAnim((byte)3);
            break;
         }

         this.nextFrame();
         break;
      case 3:
         // Drift, then frame, then the rise; riseStep hands over to anim 4 once the upward speed
         // runs out.
         this.moveX(this.driftX);
         this.nextFrame();
         this.riseStep();
         break;
      case 4:
         this.moveX(this.driftX);
         this.fallStep();
         break;
      case 5:
         // setAnim(0) resets tick to 0, so the push below still runs on this tick when hitForce >
         // 0. hitLift must be nonzero whenever hitType is 0 and tick < hitForce. The push goes
         // against the facing direction.
         if(this.tick > this.hitTurn) {
            this.setAnim((byte)0);
         }

         // Example: stepSize 7, hitLift 3 and hitForce 2 push 7 / 3 = 2 px on ticks 0 and 1;
         // Java's division truncates toward zero, so the negative branch also gives 2 px.
         if(this.tick < this.hitForce) {
            switch(this.hitType) {
            case 0:
               if(this.isFacingLeft()) {
                  this.moveX(this.stepSize / this.hitLift);
                  break;
               }

               this.moveX(-this.stepSize / this.hitLift);
            }
         }

         this.checkFall();
         break;
      case 6:
         // The anim ends in anim 9 only after the rising phase is over, so a launch that starts on
         // the ground line is not cut short on its first tick.
         if(this.isOnGround() && !this.launchFlag) {
            this.setAnim((byte)9);
            break;
         }

         if(this.launchFlag) {
            if(this.launchForce - this.launchForce / 2 > 3) {
               this.launchForce -= this.launchForce / 2;
            } else {
               this.launchForce = 3;
               this.launchFlag = false;
            }

            // hitFrameB shows once the rise drops below 6 px per tick, and hitFrameC while falling
            // faster than 3 px per tick.
            if(this.launchForce < 6) {
               this.setAnimation(this.hitFrameB);
            }

            this.moveY(-this.launchForce, false);
         } else {
            if(this.launchForce > 3) {
               this.setAnimation(this.hitFrameC);
            }

            if(this.launchForce + this.launchForce / 2 < 48) {
               this.launchForce += this.launchForce / 2;
            } else {
               this.launchForce = 48;
            }

            this.moveY(this.launchForce, false);
         }

         // The sideways push is against the facing direction: an actor facing left is carried
         // right.
         if(this.isFacingLeft()) {
            this.moveX(this.launchArc);
            break;
         }

         this.moveX(-this.launchArc);
         break;
      case 7:
         if(this.isFacingLeft()) {
            // Reaching a stage edge turns the slide into a fall at once through launch(0, 1).
            for(int i = 0; i < this.launchArc; ++i) {
               if(!this.atRightEdge()) {
                  this.moveX(1);
               } else {
                  this.launch(0, 1);
               }
            }
         } else {
            for(int i = 0; i < this.launchArc; ++i) {
               if(!this.atLeftEdge()) {
                  this.moveX(-1);
               } else {
                  this.launch(0, 1);
               }
            }
         }

         // Here launchForce counts ticks, not px: the slide ends on the tick that equals it.
         if(this.tick == this.launchForce) {
            this.launch(0, this.launchArc);
         }
         break;
      case 8:
         for(int i = 0; i < this.launchArc; ++i) {
            if(!this.isOnGround()) {
               this.moveY(1, false);
            } else {
               this.launch(4, 4);
               _Project.app.canvas.screen.game.triggerShake((byte)1, 4, 2, true);
            }
         }
         break;
      case 9:
         // Knock-down: after the last frame a living actor lies until tick passes 10, then goes to
         // anim 0, which shows fallFrame because prevAnim is 9; at 0 health it goes to anim 31
         // instead.
         if(this.isAnimDone()) {
            if(this.healthCurrent > 0) {
               if(this.tick > 10) {
                  this.setAnim((byte)0);
               }
               break;
            }

            this.setAnim((byte)31);
            break;
         }

         this.nextFrame();
         break;
      case 11:
         this.nextFrame();
         this.checkFall();
         // Steps back stepSize px per tick against the facing direction and returns to anim 0 once
         // tick passes 3.
         if(this.isFacingLeft()) {
            this.moveX(this.stepSize);
         } else {
            this.moveX(-this.stepSize);
         }

         if(this.tick > 3) {
            this.setAnim((byte)0);
         }
         break;
      case 21:
         switch(this.state) {
         case 0:
            // The speed row is indexed by frameIndex, so each step's row must be at least as long
            // as that step's animation.
            if(this.isFacingLeft()) {
               this.moveX(-this.animSpeeds[this.comboStep - 1][this.frameIndex]);
            } else {
               this.moveX(this.animSpeeds[this.comboStep - 1][this.frameIndex]);
            }

            switch(this.comboStep - 1) {
            case 1:
               // Combo step 2 shakes the screen on the update where tick is 13.
               if(this.tick == 13) {
                  _Project.app.canvas.screen.game.triggerShake((byte)1, 4, 2, true);
               }
            }

            // hitIndex becomes the matching row number for the rows listed, while row 3 of step 1
            // is not listed and passes 0. Example: step 1 at frameIndex 9 matches row 2 (9, 1,
            // 100, 5, 4, 8), so strikeEnemies gets 1, 100, 5, 4, 8 and hitIndex 2.
            int hitIndex = 0;

            for(int i = 0; i < this.animFrames[this.comboStep - 1].length; ++i) {
               if(this.frameIndex == this.animFrames[this.comboStep - 1][i][0]) {
                  switch(this.comboStep - 1) {
                  case 0:
                     switch(i) {
                     case 0:
                        hitIndex = 0;
                        break;
                     case 1:
                        hitIndex = 1;
                        break;
                     case 2:
                        hitIndex = 2;
                     }
                     break;
                  case 1:
                     switch(i) {
                     case 0:
                        hitIndex = 0;
                        break;
                     case 1:
                        hitIndex = 1;
                        break;
                     case 2:
                        hitIndex = 2;
                        break;
                     case 3:
                        hitIndex = 3;
                     }
                     break;
                  case 2:
                     switch(i) {
                     case 0:
                        hitIndex = 0;
                     }
                  }

                  _Project.app.canvas.screen.game.strikeEnemies(this.animFrames[this.comboStep - 1][i][1], this.animFrames[this.comboStep - 1][i][2], this.animFrames[this.comboStep - 1][i][3],
                        this.animFrames[this.comboStep - 1][i][4], this.animFrames[this.comboStep - 1][i][5], hitIndex);
               }
            }

            switch(this.comboStep) {
            case 1:
               if(this.isAnimDone()) {
                  // On a step's last frame, consumeKey(12, 0) or consumeKey(4, 0) chains the next
                  // step at once; otherwise the player returns to anim 0, where comboTimeout still
                  // allows a later continuation. Step 3 never chains.
                  if(!MainCanvas.consumeKey(12, 0) && !MainCanvas.consumeKey(4, 0)) {
                     this.setAnim((byte)0);
                     break;
                  }

                  this.setAnim((byte)21);
                  break;
               }

               this.nextFrame();
               break;
            case 2:
               if(this.isAnimDone()) {
                  if(!MainCanvas.consumeKey(12, 0) && !MainCanvas.consumeKey(4, 0)) {
                     this.setAnim((byte)0);
                     break;
                  }

                  this.setAnim((byte)21);
                  break;
               }

               this.nextFrame();
               break;
            case 3:
               if(this.isAnimDone()) {
                  this.setAnim((byte)0);
                  break;
               }

               this.nextFrame();
            }
            break;
         case 11:
         case 12:
         case 13:
         case 15:
         case 16:
         case 17:
         case 19:
         case 20:
         case 22:
         case 23:
         case 59:
         case 60:
         case 61:
         case 62:
         case 65:
         case 66:
         case 67:
         case 68:
            // Enemy melee: hitPlayer fires with every row whose byte 0 equals frameIndex. These
            // kinds have animCount 1, so comboStep is always 1 and row set 0 is used.
            for(int i = 0; i < this.animFrames[this.comboStep - 1].length; ++i) {
               if(this.frameIndex == this.animFrames[this.comboStep - 1][i][0]) {
                  _Project.app.canvas.screen.game.hitPlayer(this, this.animFrames[this.comboStep - 1][i][1], this.animFrames[this.comboStep - 1][i][2], this.animFrames[this.comboStep - 1][i][3],
                        this.animFrames[this.comboStep - 1][i][4], this.animFrames[this.comboStep - 1][i][5]);
               }
            }

            if(this.isAnimDone()) {
               this.setAnim((byte)0);
               break;
            }

            this.nextFrame();
            break;
         case 18:
            // The projectile appears 16 px out on the facing side, with attack as its power.
            // States 18 and 57/58 fire on tick 2; states 21 and 63/64 fire on tick 3.
            if(this.tick == 2) {
               if(this.isFacingLeft()) {
                  _Project.app.canvas.screen.game.spawnProjectile(this.isFacingLeft(), this.posX - 16, this.posY - 20, this.attack);
               } else {
                  _Project.app.canvas.screen.game.spawnProjectile(this.isFacingLeft(), this.posX + 16, this.posY - 20, this.attack);
               }
            }

            if(this.isAnimDone()) {
               this.setAnim((byte)0);
               break;
            }

            this.nextFrame();
            break;
         case 21:
            if(this.tick == 3) {
               if(this.isFacingLeft()) {
                  _Project.app.canvas.screen.game.spawnProjectile(this.isFacingLeft(), this.posX - 16, this.posY - 20, this.attack);
               } else {
                  _Project.app.canvas.screen.game.spawnProjectile(this.isFacingLeft(), this.posX + 16, this.posY - 20, this.attack);
               }
            }

            if(this.isAnimDone()) {
               this.setAnim((byte)0);
               break;
            }

            this.nextFrame();
            break;
         case 57:
         case 58:
            // Three projectiles 4 px apart, 16, 20 and 24 px out on the facing side, all with
            // attack as their power.
            if(this.tick == 2) {
               if(this.isFacingLeft()) {
                  _Project.app.canvas.screen.game.spawnProjectile(this.isFacingLeft(), this.posX - 16, this.posY - 20, this.attack);
                  _Project.app.canvas.screen.game.spawnProjectile(this.isFacingLeft(), this.posX - 20, this.posY - 20, this.attack);
                  _Project.app.canvas.screen.game.spawnProjectile(this.isFacingLeft(), this.posX - 24, this.posY - 20, this.attack);
               } else {
                  _Project.app.canvas.screen.game.spawnProjectile(this.isFacingLeft(), this.posX + 16, this.posY - 20, this.attack);
                  _Project.app.canvas.screen.game.spawnProjectile(this.isFacingLeft(), this.posX + 20, this.posY - 20, this.attack);
                  _Project.app.canvas.screen.game.spawnProjectile(this.isFacingLeft(), this.posX + 24, this.posY - 20, this.attack);
               }
            }

            if(this.isAnimDone()) {
               this.setAnim((byte)0);
               break;
            }

            this.nextFrame();
            break;
         case 63:
         case 64:
            if(this.tick == 3) {
               if(this.isFacingLeft()) {
                  _Project.app.canvas.screen.game.spawnProjectile(this.isFacingLeft(), this.posX - 16, this.posY - 20, this.attack);
                  _Project.app.canvas.screen.game.spawnProjectile(this.isFacingLeft(), this.posX - 20, this.posY - 20, this.attack);
                  _Project.app.canvas.screen.game.spawnProjectile(this.isFacingLeft(), this.posX - 24, this.posY - 20, this.attack);
               } else {
                  _Project.app.canvas.screen.game.spawnProjectile(this.isFacingLeft(), this.posX + 16, this.posY - 20, this.attack);
                  _Project.app.canvas.screen.game.spawnProjectile(this.isFacingLeft(), this.posX + 20, this.posY - 20, this.attack);
                  _Project.app.canvas.screen.game.spawnProjectile(this.isFacingLeft(), this.posX + 24, this.posY - 20, this.attack);
               }
            }

            if(this.isAnimDone()) {
               this.setAnim((byte)0);
               break;
            }

            this.nextFrame();
         }

         // Every kind's anim 21 ends with checkFall, so an attacker moved off the ground line
         // starts falling.
         this.checkFall();
         break;
      case 22:
         // Dash: each tick advances the frame, moves driftX and strikes once; followUpHit is
         // cleared after use so the next dash starts without it.
         this.nextFrame();
         this.moveX(this.driftX);
         _Project.app.canvas.screen.game.strikeEnemies((byte)0, (byte)70, (byte)2, (byte)6, (byte)10, 0);
         // When the blow lands (followUpHit), the dash turns into a jump that counts as the air
         // jump. The return skips the tick increment.
         if(_Project.app.canvas.screen.game.followUpHit) {
            this.airJumpUsed = true;
            this.driftX = 0;
            this.inputDir = 1;
            this.setAnim((byte)3);
            this.busy = false;
            _Project.app.canvas.screen.game.followUpHit = false;
            return;
         }

         // Without a follow-up the dash rises or falls with the same slideCount logic as a jump,
         // chosen by inAir.
         if(this.inAir) {
            this.riseStep();
            break;
         }

         this.fallStep();
         break;
      case 23:
         switch(this.state) {
         case 1:
            int row;
            // First entry (from any anim but 23) uses row 0 and a flat 15 as hitEnemies' third
            // argument; re-entry uses row 1 with 25, 12, 7, 4 and then 2 by frameIndex. Both rows
            // are indexed by tick, so the move must end before tick leaves the row.
            if(this.prevAnim != 23) {
               row = 0;
               if(this.isFacingLeft()) {
                  this.moveX(-this.animSpeeds[0][this.tick]);
               } else {
                  this.moveX(this.animSpeeds[0][this.tick]);
               }

               this.moveY(-this.animDistances[0][this.tick], false);
               _Project.app.canvas.screen.game.hitEnemies((byte)1, (byte)127, (byte)15, (byte)3, (byte)3);
            } else {
               row = 1;
               if(this.isFacingLeft()) {
                  this.moveX(-this.animSpeeds[1][this.tick]);
               } else {
                  this.moveX(this.animSpeeds[1][this.tick]);
               }

               this.moveY(-this.animDistances[1][this.tick], false);
               int damage;
               switch(this.frameIndex) {
               case 0:
                  damage = 25;
                  break;
               case 1:
                  damage = 12;
                  break;
               case 2:
                  damage = 7;
                  break;
               case 3:
                  damage = 4;
                  break;
               default:
                  damage = 2;
               }

               _Project.app.canvas.screen.game.hitEnemies((byte)1, (byte)127, (byte)damage, (byte)3, (byte)3);
            }

            _Project.app.canvas.screen.game.player.posX = this.posX;
            _Project.app.canvas.screen.game.player.posY = this.posY;
            _Project.app.canvas.screen.game.player.updatePosition();
            _Project.app.canvas.screen.game.player.setFacingLeft(this.isFacingLeft());
            // Ends when tick + 1 reaches the row length, which is tick 4 for row 0 and tick 5 for
            // row 1, and the descent in anim 24 starts at 10 px per tick.
            if(this.tick + 1 >= this.animDistances[row].length) {
               this.setAnim((byte)24);
               this.slideCount = 10;
            }
            break;
         case 2:
            // Flies 8 px forward and 3 up per tick while sweeping. Four frames before the end,
            // holding attack restarts the animation once; spinDone blocks a second restart until
            // the move reaches anim 24.
            if(this.isFacingLeft()) {
               this.moveX(-8);
            } else {
               this.moveX(8);
            }

            this.moveY(-3, false);
            _Project.app.canvas.screen.game.sweepEnemies((byte)1, (byte)100, (byte)18, (byte)3, (byte)12);
            _Project.app.canvas.screen.game.player.posX = this.posX;
            _Project.app.canvas.screen.game.player.posY = this.posY;
            _Project.app.canvas.screen.game.player.updatePosition();
            _Project.app.canvas.screen.game.player.setFacingLeft(this.isFacingLeft());
            if(this.isAnimDone()) {
               this.setAnim((byte)24);
               this.slideCount = 10;
               this.spinDone = false;
               break;
            }

            if(this.frameIndex == this.getFrameCount() - 4) {
               if(!this.spinDone && _Project.app.canvas.screen.game.isAttackHeld()) {
                  this.setAnimation(0);
                  this.frameIndex = 0;
                  this.spinDone = true;
                  break;
               }

               this.nextFrame();
               break;
            }

            this.nextFrame();
            break;
         case 3:
            // Dives 18 px forward and 48 down per tick; moveY stops at the ground line, where anim
            // 24 takes over.
            if(this.isFacingLeft()) {
               this.moveX(-18);
            } else {
               this.moveX(18);
            }

            this.moveY(48, false);
            _Project.app.canvas.screen.game.blastEnemies((byte)3, (byte)100, (byte)60, (byte)3, (byte)5);
            _Project.app.canvas.screen.game.player.posX = this.posX;
            _Project.app.canvas.screen.game.player.posY = this.posY;
            _Project.app.canvas.screen.game.player.updatePosition();
            _Project.app.canvas.screen.game.player.setFacingLeft(this.isFacingLeft());
            if(this.isOnGround()) {
               this.setAnim((byte)24);
            }
            break;
         case 14:
            switch(this.getAnimation()) {
            case 6:
               // Animation 6 plays out, then 7 starts with tick and frameIndex zeroed here, since
               // in this class only setAnim resets them.
               if(this.isAnimDone()) {
                  this.setAnimation(7);
                  this.tick = 0;
                  this.frameIndex = 0;
                  break;
               }

               this.nextFrame();
               break;
            case 7:
               // If canReach finds a player who is not finished and not in anim 9, the boss hits,
               // places itself 10 px from the player on the side it came from and moves on to
               // animation 8.
               if(this.canReach(_Project.app.canvas.screen.game.player, 0, 1, 1) && !_Project.app.canvas.screen.game.player.finished
                     && _Project.app.canvas.screen.game.player.currentAnim != 9) {
                  _Project.app.canvas.screen.game.hitPlayer(this, (byte)0, (byte)30, (byte)0, (byte)20, (byte)2);
                  if(this.isFacingLeft()) {
                     this.posX = _Project.app.canvas.screen.game.player.posX + 10;
                  } else {
                     this.posX = _Project.app.canvas.screen.game.player.posX - 10;
                  }

                  this.setAnimation(8);
                  break;
               }

               // Without contact the lunge covers 32 px per tick toward the facing side and gives
               // up, back to anim 0, once tick passes 2.
               if(this.tick > 2) {
                  this.setAnim((byte)0);
                  break;
               }

               if(this.isFacingLeft()) {
                  this.moveX(-32);
                  break;
               }

               this.moveX(32);
               break;
            case 8:
               // Grab: ticks 0 to 10 repeat the light hit, ticks 11 to 20 use hitType 1 with power
               // 40, and from tick 21 power 80. On tick 22, when Utils.randomInt(100) is below 50,
               // it switches to anim 24 at animation 11, the shot volley, and returns before the
               // tick increment.
               if(this.tick > 10) {
                  if(this.tick < 21) {
                     _Project.app.canvas.screen.game.hitPlayer(this, (byte)1, (byte)40, (byte)0, (byte)0, (byte)10);
                  } else {
                     _Project.app.canvas.screen.game.hitPlayer(this, (byte)1, (byte)80, (byte)10, (byte)2, (byte)127);
                     if(this.tick == 22 && Utils.randomInt(100) < 50) {
                        this.setAnim((byte)24);
                        this.setAnimation(11);
                        this.frameIndex = 0;
                        this.tick = 0;
                        return;
                     }
                  }
               } else {
                  _Project.app.canvas.screen.game.hitPlayer(this, (byte)0, (byte)30, (byte)0, (byte)20, (byte)2);
               }

               if(this.isAnimDone()) {
                  this.setAnim((byte)0);
                  break;
               }

               this.nextFrame();
            }
         }
         break;
      case 24:
         switch(this.state) {
         case 1:
            // Descent: each tick drops slideCount px one pixel at a time, stopping at the ground
            // line, then grows the speed by a third up to 48.
            for(int i = 0; i < this.slideCount; ++i) {
               if(!this.isOnGround()) {
                  ++this.posY;
                  if(this.slideCount > 10) {
                     switch(this.currentAnim) {
                     case 4:
                        if(this.getAnimation() != this.brakeFrame) {
                           this.setAnimation(this.brakeFrame);
                        }
                     }
                  }
               }
            }

            // Starting from 10 the drops are 10, 13, 17, 22, 29 and 38 px, then 48 px on every
            // later tick.
            if(this.slideCount + this.slideCount / 3 < 48) {
               this.slideCount += this.slideCount / 3;
            } else {
               this.slideCount = 48;
            }

            _Project.app.canvas.screen.game.hitEnemies((byte)1, (byte)127, (byte)12, (byte)3, (byte)5);
            // While airborne it also drifts forward half the row-0 speed for the current tick, but
            // only while tick is still inside that row.
            if(this.tick < this.animSpeeds[0].length && !this.isOnGround()) {
               if(this.isFacingLeft()) {
                  this.moveX(-this.animSpeeds[0][this.tick] / 2);
               } else {
                  this.moveX(this.animSpeeds[0][this.tick] / 2);
               }
            }

            _Project.app.canvas.screen.game.player.posX = this.posX;
            _Project.app.canvas.screen.game.player.posY = this.posY;
            _Project.app.canvas.screen.game.player.updatePosition();
            _Project.app.canvas.screen.game.player.setFacingLeft(this.isFacingLeft());
            // The move ends only once its animation is done and it stands on the ground line: the
            // player is handed back with anim 0, comboStep 0, inAir false and made alive, and this
            // actor removes itself. inAir is set after setAnim(0) because anim 0 clears it only
            // for a grounded player.
            if(this.isAnimDone()) {
               if(this.isOnGround()) {
                  _Project.app.canvas.screen.game.player.setAnim((byte)0);
                  _Project.app.canvas.screen.game.player.setFacingLeft(this.isFacingLeft());
                  _Project.app.canvas.screen.game.player.comboStep = 0;
                  _Project.app.canvas.screen.game.player.inAir = false;
                  _Project.app.canvas.screen.game.player.setAlive(true);
                  this.setAlive(false);
               }
               break;
            }

            // Once airborne past frameIndex 2 the frame holds until landing.
            if(!this.isOnGround() && this.frameIndex >= 2) {
               break;
            }

            this.nextFrame();
            break;
         case 2:
            // Same descent as kind 1, but it sweeps instead of hitting and drifts a fixed 8 px
            // forward while airborne.
            for(int i = 0; i < this.slideCount; ++i) {
               if(!this.isOnGround()) {
                  ++this.posY;
                  if(this.slideCount > 10) {
                     switch(this.currentAnim) {
                     case 4:
                        if(this.getAnimation() != this.brakeFrame) {
                           this.setAnimation(this.brakeFrame);
                        }
                     }
                  }
               }
            }

            if(this.slideCount + this.slideCount / 3 < 48) {
               this.slideCount += this.slideCount / 3;
            } else {
               this.slideCount = 48;
            }

            _Project.app.canvas.screen.game.sweepEnemies((byte)3, (byte)127, (byte)72, (byte)3, (byte)0);
            if(!this.isOnGround()) {
               if(this.isFacingLeft()) {
                  this.moveX(-8);
               } else {
                  this.moveX(8);
               }
            }

            _Project.app.canvas.screen.game.player.posX = this.posX;
            _Project.app.canvas.screen.game.player.posY = this.posY;
            _Project.app.canvas.screen.game.player.updatePosition();
            _Project.app.canvas.screen.game.player.setFacingLeft(this.isFacingLeft());
            if(this.isAnimDone()) {
               if(this.isOnGround()) {
                  _Project.app.canvas.screen.game.player.setAnim((byte)0);
                  _Project.app.canvas.screen.game.player.setFacingLeft(this.isFacingLeft());
                  _Project.app.canvas.screen.game.player.comboStep = 0;
                  _Project.app.canvas.screen.game.player.inAir = false;
                  _Project.app.canvas.screen.game.player.setAlive(true);
                  this.setAlive(false);
               }
               break;
            }

            this.nextFrame();
            break;
         case 3:
            // Landing of the dive: one flash and blast, then anim 25 flashes and blasts on every
            // tick until its animation ends.
            _Project.app.canvas.screen.game.flashScreen();
            _Project.app.canvas.screen.game.blastEnemies((byte)4, (byte)127, (byte)0, (byte)3, (byte)16);
            this.setAnim((byte)25);
            break;
         case 14:
            switch(this.getAnimation()) {
            // Animation 9 plays into 10; at the end of 10 a heavy hit lands, and if the player's
            // currentAnim is then 4 or 6 the boss follows with the shot volley (animation 11),
            // otherwise it returns to anim 0.
            case 9:
               if(this.isAnimDone()) {
                  this.setAnimation(10);
                  this.frameIndex = 0;
                  this.tick = 0;
                  break;
               }

               this.nextFrame();
               break;
            case 10:
               if(this.isAnimDone()) {
                  _Project.app.canvas.screen.game.hitPlayer(this, (byte)1, (byte)80, (byte)8, (byte)127, (byte)127);
                  // tick and frameIndex are zeroed on both branches so animation 11 counts its
                  // shots from the start.
                  if(_Project.app.canvas.screen.game.player.currentAnim != 4 && _Project.app.canvas.screen.game.player.currentAnim != 6) {
                     this.setAnim((byte)0);
                  } else {
                     this.setAnimation(11);
                  }

                  this.frameIndex = 0;
                  this.tick = 0;
                  break;
               }

               this.nextFrame();
               break;
            case 11:
               if(this.isAnimDone()) {
                  this.setAnim((byte)0);
               } else {
                  this.nextFrame();
               }

               // Volley: shots on ticks 4, 6 and 8 at 20, 15 and 25 px above posY, placed 14 px
               // right of the boss when it faces left and 14 px left otherwise.
               byte[] shotHeights = new byte[]{15, 20, 25};
               switch(this.tick) {
               case 4:
                  if(this.isFacingLeft()) {
                     _Project.app.canvas.screen.game.spawnShot(this.isFacingLeft(), 0, this.posX + 14, this.posY - shotHeights[1], this.attack);
                     break;
                  }

                  _Project.app.canvas.screen.game.spawnShot(this.isFacingLeft(), 0, this.posX - 14, this.posY - shotHeights[1], this.attack);
                  break;
               case 6:
                  if(this.isFacingLeft()) {
                     _Project.app.canvas.screen.game.spawnShot(this.isFacingLeft(), 0, this.posX + 14, this.posY - shotHeights[0], this.attack);
                     break;
                  }

                  _Project.app.canvas.screen.game.spawnShot(this.isFacingLeft(), 0, this.posX - 14, this.posY - shotHeights[0], this.attack);
                  break;
               case 8:
                  if(this.isFacingLeft()) {
                     _Project.app.canvas.screen.game.spawnShot(this.isFacingLeft(), 0, this.posX + 14, this.posY - shotHeights[2], this.attack);
                     break;
                  }

                  _Project.app.canvas.screen.game.spawnShot(this.isFacingLeft(), 0, this.posX - 14, this.posY - shotHeights[2], this.attack);
               }
            }
         }
         break;
      case 25:
         switch(this.state) {
         case 1:
            // The first frame switches to screen coordinates and centres on the screen, and
            // drawMode must be set before updatePosition reads it.
            if(this.frameIndex == 0) {
               this.setDrawMode((byte)1);
               this.posX = MainCanvas.canvasWidth / 2;
               this.posY = MainCanvas.canvasHeight / 2;
               this.updatePosition();
            }

            // Pierces on every tick until the animation ends, then hands the player back as anim
            // 24 does.
            _Project.app.canvas.screen.game.pierceEnemies((byte)1, (byte)127, (byte)2, (byte)3, (byte)36);
            this.nextFrame();
            if(this.isAnimDone()) {
               _Project.app.canvas.screen.game.player.setAnim((byte)0);
               _Project.app.canvas.screen.game.player.setFacingLeft(this.isFacingLeft());
               _Project.app.canvas.screen.game.player.comboStep = 0;
               _Project.app.canvas.screen.game.player.inAir = false;
               _Project.app.canvas.screen.game.player.setAlive(true);
               this.setAlive(false);
            }
            break;
         case 2:
            if(this.frameIndex == 0) {
               // If hasTargetIn fails, the move ends at once and control returns to the player.
               if(!_Project.app.canvas.screen.game.hasTargetIn(this)) {
                  _Project.app.canvas.screen.game.player.setAnim((byte)0);
                  _Project.app.canvas.screen.game.player.setFacingLeft(this.isFacingLeft());
                  _Project.app.canvas.screen.game.player.comboStep = 0;
                  _Project.app.canvas.screen.game.player.inAir = false;
                  _Project.app.canvas.screen.game.player.setAlive(true);
                  this.setAlive(false);
               } else {
                  if(!this.launchFlag) {
                     this.launchFlag = true;
                  }

                  this.setAnimation(this.comboFrameC);
               }
            } else {
               // Frame 0 only looks for a target; the sweeping starts from the next frame.
               _Project.app.canvas.screen.game.sweepEnemies((byte)1, (byte)127, (byte)2, (byte)3, (byte)36);
            }

            this.nextFrame();
            if(this.isAnimDone()) {
               _Project.app.canvas.screen.game.player.setAnim((byte)0);
               _Project.app.canvas.screen.game.player.setFacingLeft(this.isFacingLeft());
               _Project.app.canvas.screen.game.player.comboStep = 0;
               _Project.app.canvas.screen.game.player.inAir = false;
               _Project.app.canvas.screen.game.player.setAlive(true);
               this.setAlive(false);
            }
            break;
         case 3:
            _Project.app.canvas.screen.game.flashScreen();
            _Project.app.canvas.screen.game.blastEnemies((byte)4, (byte)127, (byte)2, (byte)3, (byte)24);
            this.nextFrame();
            if(this.isAnimDone()) {
               _Project.app.canvas.screen.game.player.setAnim((byte)0);
               _Project.app.canvas.screen.game.player.setFacingLeft(this.isFacingLeft());
               _Project.app.canvas.screen.game.player.comboStep = 0;
               _Project.app.canvas.screen.game.player.inAir = false;
               _Project.app.canvas.screen.game.player.setAlive(true);
               this.setAlive(false);
            }
            break;
         case 14:
            // One type-3 shot from the boss's own position on tick 10, then back to anim 0 when
            // the animation ends.
            if(this.tick == 10) {
               _Project.app.canvas.screen.game.spawnShot(this.isFacingLeft(), 3, this.posX, this.posY, this.attack);
            }

            if(this.isAnimDone()) {
               this.setAnim((byte)0);
               break;
            }

            this.nextFrame();
         }
         break;
      case 31:
         switch(this.state) {
         case 0:
            // The player's anim 31 neither advances frames nor removes the actor; on tick 5 it
            // calls showDialog with dialog 0.
            if(this.tick == 5) {
               _Project.app.canvas.screen.showDialog((byte)0, true, true);
            }
            break;
         case 20:
         case 61:
         case 62:
            if(this.isAnimDone()) {
               this.onDefeated();
               this.setAlive(false);
               break;
            }

            this.nextFrame();
            break;
         case 40:
            if(this.isAnimDone()) {
               this.setAlive(false);
               break;
            }

            this.nextFrame();
            break;
         default:
            // Other kinds wait until tick passes 6, whatever the animation length, then count the
            // kill and disappear.
            if(this.tick > 6) {
               this.onDefeated();
               this.setAlive(false);
            }
         }
         break;
      case 32:
         // Homing: each tick each velocity moves by half its own size, at least 3 so the step is
         // at least 1, toward the player: x toward player.posX, y toward 32 px above player.posY,
         // clamped to plus or minus 15. Example moving left from stepSize 4: 2, 1, 0, -1, -2, -3,
         // -4, -6, -9, -13, then -15.
         int absStep;
         if(this.stepSize >= 0) {
            absStep = this.stepSize;
         } else {
            absStep = -this.stepSize;
         }

         if(absStep < 3) {
            absStep = 3;
         }

         int absRange;
         if(this.stepRange >= 0) {
            absRange = this.stepRange;
         } else {
            absRange = -this.stepRange;
         }

         if(absRange < 3) {
            absRange = 3;
         }

         if(this.posX > _Project.app.canvas.screen.game.player.posX) {
            this.stepSize -= absStep / 2;
         } else {
            this.stepSize += absStep / 2;
         }

         if(this.stepSize < -15) {
            this.stepSize = -15;
         }

         if(this.stepSize > 15) {
            this.stepSize = 15;
         }

         if(this.posY > _Project.app.canvas.screen.game.player.posY - 32) {
            this.stepRange -= absRange / 2;
         } else {
            this.stepRange += absRange / 2;
         }

         if(this.stepRange < -15) {
            this.stepRange = -15;
         }

         if(this.stepRange > 15) {
            this.stepRange = 15;
         }

         this.nextFrame();
         // The position then changes one pixel at a time, bypassing moveX and its edge checks, and
         // the first overlap applies handleHit and returns before the tick increment.
         if(this.stepSize < 0) {
            for(int i = 0; i < -this.stepSize; ++i) {
               --this.posX;
               if(this.overlaps(_Project.app.canvas.screen.game.player)) {
                  this.handleHit();
                  this.setAnim((byte)0);
                  return;
               }
            }
         }

         if(this.stepSize > 0) {
            for(int i = 0; i < this.stepSize; ++i) {
               ++this.posX;
               if(this.overlaps(_Project.app.canvas.screen.game.player)) {
                  this.handleHit();
                  this.setAnim((byte)0);
                  return;
               }
            }
         }

         if(this.stepRange < 0) {
            for(int i = 0; i < -this.stepRange; ++i) {
               --this.posY;
               if(this.overlaps(_Project.app.canvas.screen.game.player)) {
                  this.handleHit();
                  this.setAnim((byte)0);
                  return;
               }
            }
         }

         if(this.stepRange > 0) {
            for(int i = 0; i < this.stepRange; ++i) {
               ++this.posY;
               if(this.overlaps(_Project.app.canvas.screen.game.player)) {
                  this.handleHit();
                  this.setAnim((byte)0);
                  return;
               }
            }
         }
         break;
      case 33:
         // A single strike on tick 1 with hitIndex 3, then anim 0 once the animation ends.
         if(this.tick == 1) {
            _Project.app.canvas.screen.game.strikeEnemies((byte)2, (byte)50, (byte)25, (byte)3, (byte)3, 3);
         }

         if(this.isAnimDone()) {
            this.setAnim((byte)0);
            break;
         }

         this.nextFrame();
      }

      this.tickComboTimeout();
      ++this.tick;
   }

   /**
    * Moves stepSize px in the facing direction through moveX, so stage edges and active apply.
    */
   private void advance() {
      if(this.isFacingLeft()) {
         this.moveX(-this.stepSize);
         return;
      }

      this.moveX(this.stepSize);
   }

   /**
    * Steps one pixel at a time so the equality tests in atLeftEdge and atRightEdge stop the actor
    * exactly on 0 or the stage width; an inactive actor does not move.
    */
   private void moveX(int amount) {
      if(this.active) {
         if(amount < 0) {
            for(int i = 0; i < -amount; ++i) {
               if(!this.atLeftEdge()) {
                  --this.posX;
               }
            }
         }

         if(amount > 0) {
            for(int i = 0; i < amount; ++i) {
               if(!this.atRightEdge()) {
                  ++this.posX;
               }
            }
            return;
         }
      }
   }

   /**
    * Upward moves are never limited; downward ones stop on the ground line unless force is set,
    * again one pixel at a time so isOnGround's equality test is met exactly. An inactive actor
    * does not move.
    */
   private void moveY(int amount, boolean force) {
      if(this.active) {
         if(amount < 0) {
            for(int i = 0; i < -amount; ++i) {
               --this.posY;
            }
         }

         if(amount > 0) {
            for(int i = 0; i < amount; ++i) {
               if(!this.isOnGround() || force) {
                  ++this.posY;
               }
            }
            return;
         }
      }
   }

   /**
    * Skips anim 21, so the combo window only counts ticks spent between attacks.
    */
   private void tickComboTimeout() {
      if(this.currentAnim != 21 && this.comboTimeout > 0) {
         --this.comboTimeout;
         if(this.comboTimeout == 0) {
            this.comboStep = 0;
         }
      }
   }

   /**
    * Starts a fall for an actor that may fall, is off the ground line and is not in a jump; inAir
    * keeps a rising jump from being turned into a fall.
    */
   private void checkFall() {
      if(this.canFall && !this.inAir && !this.isOnGround()) {
         this.setAnim((byte)4);
      }
   }

   /**
    * Rises slideCount px, then slows by slideCount / 6 in integer division. Once that cut would be
    * 0 or would leave 3 or less, the jump turns into a fall, and setAnim(4) restarts the speed at
    * 8. From stepRange 25 the rise is 25, 21, 18, 15, 13, 11, 10, 9, 8, 7, 6 and 5 px, 148 px in
    * all.
    */
   private void riseStep() {
      for(int i = 0; i < this.slideCount; ++i) {
         --this.posY;
         // Within anim 3, an air jump shows cancelFrame once the speed is below 15 px per tick,
         // and a first jump shows stopFrame below 5.
         if(this.airJumpUsed) {
            if(this.slideCount < 15) {
               switch(this.currentAnim) {
               case 3:
                  if(this.getAnimation() != this.cancelFrame) {
                     this.setAnimation(this.cancelFrame);
                  }
               }
            }
         } else if(this.slideCount < 5) {
            switch(this.currentAnim) {
            case 3:
               if(this.getAnimation() != this.stopFrame) {
                  this.setAnimation(this.stopFrame);
               }
            }
         }
      }

      if(this.slideCount - this.slideCount / 3 / 2 > 3) {
         if(this.slideCount / 3 / 2 > 0) {
            this.slideCount -= this.slideCount / 3 / 2;
            return;
         }

         this.slideCount = 3;
         this.setAnim((byte)4);
         return;
      }

      this.slideCount = 3;
      this.setAnim((byte)4);
   }

   /**
    * Falls up to slideCount px, landing into anim 0 as soon as the ground line is reached inside
    * the loop; otherwise the speed grows by slideCount / 6 up to 24. From the 8 set by anim 4: 8,
    * 9, 10, 11, 12, 14, 16, 18, 21, then 24 px per tick.
    */
   private void fallStep() {
      for(int i = 0; i < this.slideCount; ++i) {
         if(this.isOnGround()) {
            this.setAnim((byte)0);
            return;
         }

         ++this.posY;
         if(this.slideCount > 5) {
            switch(this.currentAnim) {
            case 4:
               if(this.getAnimation() != this.brakeFrame) {
                  this.setAnimation(this.brakeFrame);
               }
            }
         }
      }

      if(this.slideCount + this.slideCount / 3 / 2 < 24) {
         this.slideCount += this.slideCount / 3 / 2;
         return;
      }

      this.slideCount = 24;
   }

   /**
    * Loops: on the last frame it restarts the animation instead of advancing, and single-frame
    * animations never change. Handlers call isAnimDone before nextFrame, so the last frame is
    * noticed before the loop wraps.
    */
   public final void nextFrame() {
      if(this.getFrameCount() > 1) {
         if(this.isLastFrame()) {
            this.restartAnimation();
            return;
         }

         this.stepFrame();
         ++this.frameIndex;
      }
   }

   /**
    * A multi-frame animation counts as done while frameIndex sits on its last frame; a
    * single-frame one counts as done once tick is above 0, since it has no frames to step through.
    */
   private boolean isAnimDone() {
      if(this.getFrameCount() == 1) {
         if(this.tick > 0) {
            return true;
         }
      } else if(this.frameIndex == this.getFrameCount() - 1) {
         return true;
      }

      return false;
   }

   /**
    * Mode 0 draws at world coordinates converted by GameWorld.toViewX and toViewY, mode 1 at raw
    * screen coordinates; updatePosition must run after a change for the sprite to move.
    */
   public final void setDrawMode(byte drawMode) {
      this.drawMode = drawMode;
   }

   /**
    * Counter runs 0 to 10, so regeneration happens on every 11th call and only while health is
    * above 0. Among enemies only 11–18 regenerate; health is capped at healthMax and manaCurrent at
    * manaMax.
    */
   private void regenerate() {
      if(this.regenTimer >= 10 && this.healthCurrent > 0) {
         this.regenTimer = 0;
         switch(this.state) {
         // The player regenerates through the game's heal and restoreMp with the game's own regen
         // amounts, not this actor's healthRegen and manaRegen.
         case 0:
            _Project.app.canvas.screen.game.heal(_Project.app.canvas.screen.game.getHpRegen());
            _Project.app.canvas.screen.game.restoreMp(_Project.app.canvas.screen.game.getMpRegen());
            return;
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
            if(this.healthCurrent + this.healthRegen <= this.healthMax) {
               this.healthCurrent += this.healthRegen;
            } else {
               this.healthCurrent = this.healthMax;
            }

            if(this.manaCurrent + this.manaRegen <= this.manaMax) {
               this.manaCurrent += this.manaRegen;
               return;
            }

            this.manaCurrent = this.manaMax;
         }
         return;
      }

      ++this.regenTimer;
   }

   /**
    * Draws, then may run one update, then for the player reads movement keys, all within the same
    * paint call, so the drawn frame is the one from before this tick's update.
    */
   public final void paint(Graphics graphics) {
      if(this.isVisible()) {
         switch(this.state) {
         case 12:
         case 13:
         case 16:
         case 17:
         case 57:
         case 58:
         case 59:
         case 60:
         case 61:
         case 62:
         case 63:
         case 64:
         case 65:
         case 66:
         case 67:
         case 68:
            if(this.isOnGround()) {
               HudRenderer.drawImage(graphics, null, GameWorld.toViewX(this.posX) - ((Image)null).getWidth() / 2,
                     GameWorld.toViewY(this.posY) - ((Image)null).getHeight() / 2);
            }
         }

         this.updatePosition();
         this.drawSprite(graphics);
         if(!_Project.app.canvas.screen.game.isFrozen()) {
            // Which game modes freeze an actor depends on its kind: kinds 0 to 3 stop in
            // cutscenes, transitions and menus but not while pausing; enemies 11 to 23 and kind 40
            // also stop while pausing; 48 and 49 keep running in cutscenes; every other kind,
            // including 36, 45, 50 and 57 to 68, stops only for an open menu. isFrozen stops them
            // all.
            switch(this.state) {
            case 0:
            case 1:
            case 2:
            case 3:
               if(!_Project.app.canvas.screen.game.isInCutscene() && !_Project.app.canvas.screen.game.isInTransition() && !_Project.app.canvas.screen.game.isMenuOpen()) {
                  this.update();
               }
               break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 40:
               if(!_Project.app.canvas.screen.game.isPausing() && !_Project.app.canvas.screen.game.isInCutscene() && !_Project.app.canvas.screen.game.isInTransition()
                     && !_Project.app.canvas.screen.game.isMenuOpen()) {
                  this.update();
               }
               break;
            case 48:
            case 49:
               if(!_Project.app.canvas.screen.game.isPausing() && !_Project.app.canvas.screen.game.isInTransition() && !_Project.app.canvas.screen.game.isMenuOpen()) {
                  this.update();
               }
               break;
            default:
               if(!_Project.app.canvas.screen.game.isMenuOpen()) {
                  this.update();
               }
            }
         }

         // Key input is read only when GameWorld.state is 31, only for the player, and only while
         // it is not busy.
         switch(GameWorld.state) {
         case 31:
            switch(this.state) {
            case 0:
               if(!this.busy) {
                  switch(this.currentAnim) {
                  case 0:
                     // On the ground in anim 0 with no jump in progress, keys 2 or 11 lead to
                     // walk(3), turning left, and keys 3 or 13 to walk(4), turning right.
                     if(this.isOnGround() && !this.inAir && !this.airJumpUsed && !_Project.app.canvas.screen.input.isOpen()) {
                        if(MainCanvas.consumeKey(2, 0) || MainCanvas.consumeKey(11, 0)) {
                           this.walk((byte)3);
                        }

                        if(!MainCanvas.consumeKey(3, 0) && !MainCanvas.consumeKey(13, 0)) {
                           break;
                        }

                        this.walk((byte)4);
                        return;
                     }
                     break;
                  case 1:
                     // While walking, the walk stops once neither key of a side reports and that
                     // side's GameScreen flag (movedLeft or movedRight) is set; the flag is
                     // cleared at the same time.
                     if(!MainCanvas.consumeKey(2, 0) && !MainCanvas.consumeKey(11, 0) && GameScreen.movedLeft) {
                        GameScreen.movedLeft = false;
                        this.setAnim((byte)0);
                     }

                     if(!MainCanvas.consumeKey(3, 0) && !MainCanvas.consumeKey(13, 0) && GameScreen.movedRight) {
                        GameScreen.movedRight = false;
                        this.setAnim((byte)0);
                        return;
                     }
                     break;
                  case 3:
                  case 4:
                     if(!_Project.app.canvas.screen.input.isOpen()) {
                        if(MainCanvas.consumeKey(2, 0) || MainCanvas.consumeKey(11, 0)) {
                           // In the air (anims 3 and 4) the keys steer: each tick adds hopSpeed /
                           // 3 toward the pressed side, capped at hopSpeed. With hopSpeed 10,
                           // driftX goes 0, -3, -6, -9, then -10.
                           if(this.driftX - this.hopSpeed / 3 > -this.hopSpeed) {
                              this.driftX -= this.hopSpeed / 3;
                           } else {
                              this.driftX = -this.hopSpeed;
                           }

                           this.setFacingLeft(true);
                        }

                        if(!MainCanvas.consumeKey(3, 0) && !MainCanvas.consumeKey(13, 0)) {
                           break;
                        }

                        if(this.driftX + this.hopSpeed / 3 < this.hopSpeed) {
                           this.driftX += this.hopSpeed / 3;
                        } else {
                           this.driftX = this.hopSpeed;
                        }

                        this.setFacingLeft(false);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * For any drawMode other than 0 or 1 the sprite position is left unchanged.
    */
   public final void updatePosition() {
      switch(this.drawMode) {
      case 0:
         this.setPosition(GameWorld.toViewX(this.posX), GameWorld.toViewY(this.posY));
         return;
      case 1:
         this.setPosition(this.posX, this.posY);
      }
   }

   public final void release() {
      this.spriteData = null;
   }

   private boolean atLeftEdge() {
      if(this.posX == 0) {
         return true;
      }

      return false;
   }

   private boolean atRightEdge() {
      if(this.posX == GameWorld.stage.getPixelWidth()) {
         return true;
      }

      return false;
   }

   /**
    * Every actor shares the single line Stage.groundY, and the test is exact equality, so posY
    * must arrive on it pixel by pixel rather than jump past it.
    */
   public final boolean isOnGround() {
      if(this.posY == Stage.groundY) {
         return true;
      }

      return false;
   }

   /**
    * Faces the player: to the left when the player is at a smaller posX, to the right otherwise,
    * including at equal posX; with no player the facing is unchanged.
    */
   private void faceTarget() {
      if(_Project.app.canvas.screen.game.player != null) {
         if(this.posX > _Project.app.canvas.screen.game.player.posX) {
            this.setFacingLeft(true);
            return;
         }

         this.setFacingLeft(false);
      }
   }
}
