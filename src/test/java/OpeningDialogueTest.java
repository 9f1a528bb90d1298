/*
 * Starts a new game and checks that the first field opens with the dialogue, sets world flag 0,
 * turns one page with 5 and closes with fire. It then checks that the next stage does not show the
 * dialogue again.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 9: the town's dialogue block 1 opens the first field, pages with 5/fire and closes. */
public class OpeningDialogueTest {
   @Test
   public void theOpeningDialogueShowsOncePagesAndCloses() {
      Game.start();
      Game.toCover();
      Game.newGame();
      assertTrue(Game.world().flags[0]);
      MessageDialog dialogue = (MessageDialog) Game.get(Game.screen(), "dialogue");
      assertArrayEquals("the chief speaks, then Jason", new byte[] {2, 0}, (byte[]) Game.get(dialogue, "speakerIds"));
      Game.press(53);
      assertEquals(1, Game.get(dialogue, "currentIndex"));
      assertEquals(36, GameWorld.state);
      Game.press(Game.FIRE);
      Game.waitForState(31);

      Game.leaveStage();
      Game.frames(3);
      assertEquals("not shown again", 31, GameWorld.state);
   }
}
