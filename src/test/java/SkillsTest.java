/*
 * Casts # and * on a field with no enemies and mana regen off, and checks MP, cooldowns and the
 * refusal of a recast. Then checks that # during * gives animation 25, that 0 after a jump gives
 * the air form, and that 0 with no MP only starts lowQiTimer.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 12: the three skills, their second and air forms, MP, cooldowns and the two notices. */
public class SkillsTest {
   /**
    * Reads a named int field of the screen, such as cooldownA or cooldownD, through reflection.
    */
   static int cooldown(String name) {
      return (Integer) Game.get(Game.screen(), name);
   }

   @Test
   public void skillsCastSpendMpCoolDownAndRefuse() {
      Game.toField();
      Game.removeEnemies();
      GameWorld world = Game.world();
      Character player = world.player;
      player.manaRegen = 0;
      int mp = world.getMp();

      Game.hold(Game.POUND);
      assertTrue("'#' casts", world.skillOneEffect.isAlive());
      // The player's isAlive is false while the skill runs, and the waits below treat its return
      // to true as the skill's end.
      assertFalse("the player stands in the skill", player.isAlive());
      Game.release(Game.POUND);
      assertEquals(mp - world.getSkillCostOne(), world.getMp());
      assertTrue(cooldown("cooldownA") > 0);
      Game.waitFor("the skill's end", () -> player.isAlive());
      Game.press(Game.POUND);
      assertFalse(world.skillOneEffect.isAlive());
      assertTrue("Kỹ năng phục hồi", (Integer) Game.getStatic(GameScreen.class, "skillCooldownTimer") > 0);

      mp = world.getMp();
      Game.hold(Game.STAR);
      assertTrue("'*' casts", world.skillTwoEffect.isAlive());
      Game.release(Game.STAR);
      assertEquals(mp - world.getSkillCostC(), world.getMp());
      world.setMp(world.getMaxMp());
      Game.hold(Game.POUND);
      assertTrue("'#' while '*' runs: the second form", world.skillOneEffect.isAlive() && world.skillOneEffect.currentAnim == 25);
      Game.release(Game.POUND);
      Game.waitFor("the skill's end", () -> player.isAlive());

      world.setMp(world.getMaxMp());
      Game.press(50);
      Game.hold(48);
      assertTrue("'0' in the air", world.skillThreeEffect.isAlive() && world.skillThreeEffect.currentAnim != 25);
      Game.release(48);
      assertTrue(cooldown("cooldownD") > 0);
      Game.waitFor("the skill's end", () -> player.isAlive() && player.isOnGround());

      world.setMp(0);
      Game.press(48);
      assertFalse(world.skillThreeEffect.isAlive());
      assertTrue("Chân khí không đủ", GameScreen.lowQiTimer > 0);
   }
}
