/*
 * Saves through the system menu and continues from the cover. With no save, Continue does nothing.
 * A new game is then played to stage 11 and its HP, MP, potions and one skill level are changed.
 * After a save and Continue, each value comes back as set.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 4: Continue loads the saved stage, HP, MP, potions and skill levels; with no save nothing. */
public class ContinueTest {
   @Test
   public void continueResumesTheSavedStageAndStats() {
      Game.start();
      Game.toCover();
      // 54 steps the cursor down one row to Continue, and FIRE chooses it.
      Game.press(54, Game.FIRE);
      Game.frames(3);
      assertEquals("no save: nothing happens", 4, GameWorld.state);

      // 52 steps back up to New game.
      Game.press(52);
      Game.newGame();
      Game.press(53, 53);
      Game.waitForState(31);
      Game.leaveStage();
      GameWorld world = Game.world();
      world.setHp(123);
      world.setMp(45);
      Game.screen().potionCount = 2;
      Game.screen().manaCount = 1;
      Game.screen().skillLevels[0][0][0] = 3;
      // the system menu's way back to the cover saves the stage
      Game.press(Game.LEFT_SOFT, Game.UP, Game.FIRE);
      Game.answerBox(Game.LEFT_SOFT);
      Game.waitForState(4);

      // FIRE on the cover, whose cursor now starts on Continue because a save exists.
      Game.press(Game.FIRE);
      Game.waitForState(31);
      assertEquals(11, GameWorld.stageId);
      assertEquals(123, Game.world().getHp());
      assertEquals(45, Game.world().getMp());
      assertEquals(2, Game.screen().potionCount);
      assertEquals(1, Game.screen().manaCount);
      assertEquals(3, Game.screen().skillLevels[0][0][0]);
   }
}
