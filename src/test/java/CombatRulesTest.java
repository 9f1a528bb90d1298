/*
 * Checks the combat numbers in one shared field. All tests use the static world and player set up
 * once, with enemies removed, every random draw fixed at 0 and regeneration off, so blows and
 * heals land exactly. beside and blow place an enemy next to the player and measure the HP that
 * one hit takes. The tests change shared stats such as defence, skill levels and cooldowns, so
 * each test sets the values it reads.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules fights rest on: damage against defence, knockback and kills, skill costs and cooldowns. */
public class CombatRulesTest {
   static GameWorld world;
   static Character player;

   @BeforeClass
   public static void field() {
      Game.toField();
      Game.removeEnemies();
      Game.fixRandomToZero();
      world = Game.world();
      player = world.player;
      // With regeneration off, HP cannot change between a blow and its measurement.
      player.healthRegen = 0;
   }

   /**
    * The enemy stands 16 px right of the player, facing it, out of the game's own updates.
    */
   static Character beside(int index) {
      Character enemy = world.enemies[index];
      enemy.posX = player.posX + 16;
      enemy.posY = player.posY;
      // It stands to the player's right, so it faces left toward the player.
      enemy.setFacingLeft(true);
      return enemy;
   }

   static int blow(Character attacker) {
      Game.waitFor("the player idle", () -> player.currentAnim == 0);
      world.setHp(world.getMaxHp());
      attacker.posX = player.posX + 16;
      // hitPlayer must report a hit. The HP lost from full is returned as that hit's damage.
      assertTrue(world.hitPlayer(attacker, (byte) 0, (byte) 100, (byte) 0, (byte) 0, (byte) 0));
      return world.getMaxHp() - world.getHp();
   }

   @Test
   public void damageIsCutByDefenceCappedAt75AndNeverBelowOne() {
      Character enemy = beside(0);
      enemy.critChance = 0;
      enemy.attack = 40;
      player.defense = 17;
      // Attack 40 at 20% defence: 40 × 0.8 = 32.
      assertEquals("20% defence (17 + 3 for skill 15)", 32, blow(enemy));
      player.defense = 97;
      // Defence 97 plus 3 would be 100%, but it is held to 75%: 40 × 0.25 = 10.
      assertEquals("defence capped at 75%", 10, blow(enemy));
      enemy.attack = 1;
      // Attack 1 at 75% gives 0.25, which is raised to the minimum of 1.
      assertEquals("at least 1", 1, blow(enemy));
      enemy.critChance = 1;
      enemy.attack = 40;
      // critChance 1 with every roll at 0 makes the hit critical, so 10 is doubled to 20.
      assertEquals("a critical doubles", 20, blow(enemy));
   }

   @Test
   public void groundHitsHurtAirOrKillingHitsLaunchAndKillsAreCounted() {
      Character enemy = beside(1);
      enemy.setAlive(true);
      enemy.finished = false;
      enemy.setAnim((byte) 0);
      enemy.healthMax = enemy.healthCurrent = 5000;
      int combo = GameScreen.currentCombo;
      // Type 0 on a grounded enemy gives animation 5; the type-1 hit below gives 6.
      world.strikeEnemies((byte) 0, (byte) 100, (byte) 1, (byte) 4, (byte) 2, 0);
      assertEquals("a grounded type-0 hit hurts", 5, enemy.currentAnim);
      assertEquals("each hit counts in the combo", combo + 1, GameScreen.currentCombo);
      enemy.setAnim((byte) 0);
      world.strikeEnemies((byte) 1, (byte) 100, (byte) 1, (byte) 4, (byte) 8, 0);
      assertEquals("type 1 launches", 6, enemy.currentAnim);

      int kills = world.killCount;
      // The earlier launch may have lifted it. Putting it back on the player's level makes the
      // next hit a grounded one again.
      enemy.posY = player.posY;
      enemy.setAnim((byte) 0);
      enemy.healthCurrent = 1;
      world.strikeEnemies((byte) 0, (byte) 100, (byte) 1, (byte) 4, (byte) 2, 0);
      assertEquals("a killing blow launches", 6, enemy.currentAnim);
      Game.waitFor("the death", () -> !enemy.isAlive());
      assertTrue(enemy.finished);
      assertEquals(kills + 1, world.killCount);
      // The kill opens a message box; answering it returns to the field (31).
      Game.answerBox(Game.LEFT_SOFT);
      Game.waitForState(31);
   }

   /**
    * The second form stands at the screen's centre in screen pixels; with the player at the stage's
    * right edge the screen is not the stage's left end, so world and screen pixels differ.
    */
   @Test
   public void skillOnesSecondFormHitsOnTheScreenOnly() {
      Game.waitFor("the player idle", () -> player.currentAnim == 0);
      player.posX = GameWorld.stage.getPixelWidth() - 20;
      player.setFacingLeft(false);
      Game.frames(20);
      world.setMp(world.getMaxMp());
      Game.press(Game.STAR);
      // one on the floor left of the player, on the screen, and one far off it
      Character near = beside(2), far = beside(3);
      near.posX = player.posX - 16;
      // 300 px further left puts it outside the view, while near stays inside it.
      far.posX = near.posX - 300;
      for (Character enemy : new Character[] {near, far}) {
         enemy.setAlive(true);
         enemy.finished = false;
         enemy.setAnim((byte) 0);
         enemy.healthMax = enemy.healthCurrent = 5000;
      }
      // skill one at level 0: the second form costs 90, within the MP
      Game.screen().skillLevels[0][1][0] = 0;
      world.setMp(world.getMaxMp());
      Game.hold(Game.POUND);
      assertEquals("the second form", 25, world.skillOneEffect.currentAnim);
      Game.release(Game.POUND);
      Game.waitFor("the skill's end", () -> player.isAlive());
      assertTrue("the enemy under it is hit", near.healthCurrent < 5000);
      assertEquals("the one off the screen is not", 5000, far.healthCurrent);
      Game.removeEnemies();
   }

   @Test
   public void regenerationAddsTheRegenAmountEvery11Ticks() {
      player.healthRegen = 3;
      world.setHp(100);
      // 12 frames cover one or two 11-tick periods, depending on where the count stands, hence 103
      // or 106.
      Game.frames(12);
      int hp = world.getHp();
      player.healthRegen = 0;
      assertTrue("one or two regen ticks, not the whole HP again: " + hp, hp == 103 || hp == 106);
   }

   @Test
   public void skillCostsGrowWithLevelAndCastsCutTheOtherCooldowns() {
      GameScreen screen = Game.screen();
      screen.skillLevels[0][1][0] = 2;
      // At level 2, skill one's second form costs 60 MP; the other test shows level 0 costs 90.
      assertEquals(60, world.getSkillCostOne());
      screen.skillLevels[1][0][0] = 0;
      assertFalse("level 0 casts nothing", screen.tryUseSkill((byte) 3));
      // A refused cast leaves the shared cooldown at 0.
      assertEquals(0, Game.getStatic(GameScreen.class, "skillCooldownTimer"));

      // cooldownB starts at 30 so the test can see a cast cut it.
      Game.set(GameScreen.class, screen, "cooldownB", 30);
      assertTrue(screen.tryUseSkill((byte) 0));
      // the frame thread may count each down by one meanwhile
      assertTrue((Integer) Game.get(screen, "cooldownA") >= 49);
      assertTrue("a cast cuts the others to 2", (Integer) Game.get(screen, "cooldownB") >= 1 && (Integer) Game.get(screen, "cooldownB") <= 2);
      assertFalse("still cooling", screen.tryUseSkill((byte) 0));
      assertTrue((Integer) Game.getStatic(GameScreen.class, "skillCooldownTimer") >= 9);
   }
}
