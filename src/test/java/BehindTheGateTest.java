/*
 * Plays past the purchase gate to the end. After a recorded send it leaves stage after stage,
 * checking their order. It then answers each of the guide's nine hints with an accepted key,
 * checking the world is held until the guide ends. Finally it wakes the stage-25 boss by distance
 * and kills it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 21: a recorded payment opens stages 13 to 25; the stage-25 guide; the boss wakes as the player nears, and its defeat ends the game. */
public class BehindTheGateTest {
   /**
    * leaveStage must reach these ids in this order, not in numeric order.
    */
   static final int[] STAGES = {13, 14, 17, 15, 18, 16, 19, 21, 22, 25};
   /**
    * One accepted key per hint, following KEYS row by row: RIGHT to move, 50 and 51 for the two
    * jumps, 53 and FIRE for the attack steps, then the three casts.
    */
   static final int[] HINT_KEYS = {Game.RIGHT, 50, 51, 53, Game.FIRE, 53, Game.STAR, Game.POUND, 48};

   @Test
   public void theStagesPastTheGateTheGuideTheBossAndTheEnding() {
      PurchaseGateTest.continueOnStage3();
      Game.screen().menu.recordSend();
      for (int stage : STAGES) {
         Game.leaveStage();
         assertEquals(stage, GameWorld.stageId);
      }
      // Every roll 0 from here: the boss, once awake, walks toward the player and does not attack.
      Game.fixRandomToZero();

      GameWorld world = Game.world();
      InputHandler guide = Game.screen().input;
      for (int hint = 0; hint < HINT_KEYS.length; hint++) {
         Game.waitFor("hint " + (19 + hint), () -> guide.isOpen());
         assertTrue("the guide holds the world", world.isPausing());
         assertFalse(world.flags[7]);
         // On the first hint 53 is tried before the right key. It is not in that hint's row, so
         // the guide must stay open.
         if (hint == 0) {
            Game.press(53);
            assertTrue("a key the hint does not name", guide.isOpen());
         }
         // MP is refilled before every answer so that a cast key has MP to spend.
         world.setMp(world.getMaxMp());
         Game.press(HINT_KEYS[hint]);
         assertFalse(guide.isOpen());
      }
      Game.waitFor("the guide's end", () -> world.flags[7]);
      // 25 frames run past PLAY_FRAMES (20), so any further hint would have opened by now.
      Game.frames(25);
      assertFalse("the guide runs once", guide.isOpen());

      Character boss = world.enemies[0];
      assertEquals(14, boss.state);
      Game.waitFor("idle", () -> world.player.currentAnim == 0 && world.player.isOnGround());
      // Asleep and idle, as the stage sets it up, with the player far off.
      boss.dormant = true;
      boss.setAnim((byte) 0);
      // side is +1 when the boss stands left of x 144, so the player is placed to its right;
      // otherwise the player goes to its left.
      int x = boss.posX, side = x < 144 ? 1 : -1;
      world.player.posX = x + side * 140;
      Game.frames(10);
      assertEquals("the boss sleeps while the player is far", x, boss.posX);
      world.player.posX = x + side * 60;
      Game.waitFor("the boss awake", () -> boss.posX != x);
      // With 1 HP left one blow kills, after which state 15 and then the cover (4) must follow.
      boss.healthCurrent = 1;
      Game.attack(boss);
      Game.waitForState(15);
      Game.waitForState(4);
   }
}
