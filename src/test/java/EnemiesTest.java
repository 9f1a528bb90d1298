/*
 * Follows stage 1's enemies: their positions from the spawn table, sleep and wake by distance, a
 * blow on the player, and a kill whose orb adds exactly one potion. The widened attack height and
 * the random fixed at 0 make the blow and the drop happen without waiting on chance.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 14: spawn, wake, attack; orbs from the dead, their first hint, and the potion they give. */
public class EnemiesTest {
   @Test
   public void enemiesSpawnWakeAndHurtAndTheirOrbsGivePotions() {
      Game.toField();
      GameWorld world = Game.world();
      Character player = world.player;
      player.healthRegen = 0;
      assertEquals("stage 1's spawn table", 10, world.enemies.length);
      Character enemy = world.enemies[0];
      assertEquals(11, enemy.state);
      assertEquals("x 25 of the table, scaled by 5", 125, enemy.posX);
      assertEquals(Stage.groundY, enemy.posY);
      Character far = world.enemies[9];
      // Three frames give the game time to wake the near enemy and leave the far one asleep.
      Game.frames(3);
      assertFalse("awake near the player", enemy.dormant);
      assertTrue("asleep far away", far.dormant);
      assertTrue("HP bars shown", (Boolean) Game.get(Game.screen(), "enemyNewsOn"));

      // the widest attack reach its spawn roll can give, so that its first attack roll near the player strikes
      enemy.attackHeight = 39;
      Game.waitFor("an enemy's blow", () -> world.getHp() < world.getMaxHp());

      // a kill leaves an orb that homes on the player; the first shows its hint once
      Game.fixRandomToZero();
      int potions = Game.screen().potionCount;
      enemy.healthCurrent = 1;
      Game.attack(enemy);
      Game.answerBox(Game.LEFT_SOFT);
      // flags[2] is set once the first orb's hint has been answered.
      assertTrue(world.flags[2]);
      Game.waitFor("the orb's potion", () -> Game.screen().potionCount == potions + 1);
      // Three more frames confirm the orb gives no second potion.
      Game.frames(3);
      assertEquals("one orb, one potion", potions + 1, Game.screen().potionCount);
   }
}
