/*
 * Lets an enemy kill the player at 1 HP and answers the defeat box with the right soft key. It
 * then checks the reload on stage 1 with full HP and MP, and that the saved base record holds the
 * full HP. Last, it checks that HP 0 turns an idle request into the fall animation 31.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** Job 15: at HP 0 the player falls, the box shows, and a soft key restores, saves and reloads. */
public class DefeatTest {
   @Test
   public void defeatShowsTheBoxAndASoftKeyRestoresSavesAndReloads() throws Exception {
      Game.toField();
      GameWorld world = Game.world();
      Character enemy = world.enemies[0];
      world.player.posX = enemy.posX - 16;
      world.player.healthRegen = 0;
      world.setHp(1);
      world.setMp(0);
      enemy.setAnim((byte) 21);
      Game.waitFor("the fall", () -> world.player.currentAnim == 31);
      Game.answerBox(Game.RIGHT_SOFT);
      assertEquals("Bạn bị tấn công！ box", (byte) 0, Game.get(Game.screen(), "menuType"));
      Game.waitForState(31);
      assertEquals(1, GameWorld.stageId);
      assertEquals(world.getMaxHp(), world.getHp());
      assertEquals(world.getMaxMp(), world.getMp());
      DataInputStream base = new DataInputStream(new ByteArrayInputStream(GameWorld.openOrCreateRecord("ugame_project7_base").getRecord(1)));
      // The int read 29 bytes into record 1 of the base store must equal max HP.
      base.skipBytes(12 + 17);
      assertEquals("saved with full HP", world.getMaxHp(), base.readInt());

      world.setHp(0);
      world.player.setAnim((byte) 0);
      assertEquals("back on its feet at HP 0, the player falls", 31, world.player.currentAnim);
   }
}
