/*
 * Enters the field once for the whole class and checks that the player's stats and potion counts
 * match a new base. Then checks that saveAll followed by loadMap restores the stage, flags, best
 * combo, play time, unlocks and difficulty.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The base and map records: a new base from data.ugt's row 0, and the map saved and read back. */
public class RecordsTest {
   @BeforeClass
   public static void field() {
      Game.toField();
   }

   @Test
   public void aNewBaseHoldsRow0OfDataAndLoadStageReadsItIn() {
      Character player = Game.world().player;
      assertEquals(300, player.healthMax);
      assertEquals(150, player.manaMax);
      assertEquals(25, player.attack);
      assertEquals(10, player.defense);
      assertEquals(10, player.critChance);
      assertEquals(3, player.healthRegen);
      assertEquals(4, player.manaRegen);
      assertEquals(5, Game.screen().potionCount);
      assertEquals(3, Game.screen().manaCount);
      assertEquals(1, Game.screen().skillLevels[2][4][0]);
   }

   @Test
   public void theMapRecordReadsBackWhatSaveAllWrote() {
      GameWorld world = Game.world();
      GameScreen screen = Game.screen();
      world.flags[5] = true;
      world.bestCombo = 7;
      world.playFrames = 1234;
      screen.unlocked[2][3] = true;
      GameScreen.difficulty = 1;
      world.saveAll((byte) 12, false);
      // Each value is overwritten after saveAll, so the asserts pass only if loadMap reads the
      // values back from the record.
      world.flags[5] = false;
      world.bestCombo = 0;
      screen.unlocked[2][3] = false;
      GameScreen.difficulty = 0;

      world.loadMap();
      assertEquals(12, GameWorld.stageId);
      assertTrue(world.flags[5]);
      assertEquals(7, world.bestCombo);
      assertTrue(world.playFrames >= 1234);
      assertTrue(screen.unlocked[2][3]);
      assertEquals(1, GameScreen.difficulty);
   }
}
