/*
 * Drives the player's combo against one enemy with 5000 HP, so hits land without killing. It
 * checks the first step, the damage number, the combo counter and knockback, then chaining step 2
 * and a kill. It then pushes a running combo to 15, which brings healing orbs (state 48) and the
 * tip box, the tip only once. numberShown and orbOut scan the world's arrays for a live number or
 * effect.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 11: the combo, its hits, damage numbers and hit counter, knockback, deaths, the 15+ combo. */
public class FightingTest {
   static boolean numberShown(GameWorld world) {
      for (int[] number : world.floatingTexts) {
         // A floating text counts as shown while its first int is positive.
         if (number[0] > 0) {
            return true;
         }
      }
      return false;
   }

   static boolean orbOut(GameWorld world, int state) {
      for (Character effect : world.areaEffects) {
         if (effect.isAlive() && effect.state == state) {
            return true;
         }
      }
      return false;
   }

   @Test
   public void theComboHitsKnocksBackKillsAndA15HitComboSpawnsHealingOnce() {
      Game.toField();
      Game.fixRandomToZero();
      GameWorld world = Game.world();
      Character player = world.player;
      Character enemy = world.enemies[0];
      Character next = world.enemies[1];
      // Every enemy is removed and then only enemy 0 is brought back, so no other enemy
      // interferes.
      Game.removeEnemies();
      enemy.setAlive(true);
      enemy.finished = false;
      enemy.healthMax = enemy.healthCurrent = 5000;

      Game.attack(enemy);
      assertEquals("combo step 1", 21, player.currentAnim);
      Game.waitFor("a hit", () -> enemy.healthCurrent < enemy.healthMax);
      assertTrue("damage number", numberShown(world));
      assertTrue("hit counter", GameScreen.currentCombo > 0);
      assertTrue("knocked back", enemy.currentAnim == 5 || enemy.currentAnim == 6);
      Game.waitFor("the end of step 1", () -> player.currentAnim == 0);
      // Pressed after step 1 has ended, 53 still moves comboStep on to 2.
      Game.press(53);
      assertEquals("a second press chains step 2", 2, player.comboStep);

      enemy.healthCurrent = 1;
      Game.attack(enemy);
      Game.waitFor("the kill", () -> enemy.finished);
      Game.answerBox(Game.LEFT_SOFT);
      Game.waitForState(31);

      // a running combo brought to 15 spawns healing orbs when it ends, with the tip once
      next.setAlive(true);
      next.finished = false;
      next.healthMax = next.healthCurrent = 5000;
      Game.attack(next);
      Game.waitFor("a hit", () -> GameScreen.currentCombo > 0);
      // The counter is set to 15 while the combo runs; the orbs and the tip follow when the combo
      // ends.
      GameScreen.currentCombo = 15;
      Game.waitFor("the combo tip", () -> GameWorld.state == 127 && world.flags[3]);
      assertTrue("healing orbs", orbOut(world, 48));
      Game.answerBox(Game.LEFT_SOFT);
      Game.waitForState(31);
      Game.attack(next);
      Game.waitFor("a hit", () -> GameScreen.currentCombo > 0);
      GameScreen.currentCombo = 15;
      Game.waitFor("the combo's end", () -> GameScreen.currentCombo == 0);
      Game.frames(2);
      // The second 15-hit combo ends with the game still on the field (31), because flags[3] keeps
      // the tip from opening again.
      assertEquals("the tip shows once", 31, GameWorld.state);
   }
}
