/*
 * Opens the system menu, state 33, from the opening dialogue and from the field, and checks that
 * its cursor wraps both ways. Then follows each row: Continue, settings, help, and the cover row
 * through the confirm box, where right soft stays and left soft leaves.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 18: the system menu from a dialogue and the field, its four rows, and the confirm box. */
public class SystemMenuTest {
   /**
    * chooseIndex is the menu cursor; rows run from 0 (Continue) to 3 (the cover row).
    */
   static int row() {
      return (Integer) Game.get(Game.screen(), "chooseIndex");
   }

   @Test
   public void systemMenuRowsWrapAndLeadToFieldSettingsHelpAndCover() {
      Game.start();
      Game.toCover();
      Game.newGame();
      Game.press(Game.LEFT_SOFT);
      Game.waitForState(33);
      Game.press(Game.RIGHT_SOFT);
      Game.waitForState(36);
      Game.press(53, 53);
      Game.waitForState(31);

      Game.press(Game.LEFT_SOFT);
      Game.waitForState(33);
      Game.press(Game.UP);
      assertEquals("wraps up to the last row", 3, row());
      Game.press(56);
      assertEquals("wraps down to Continue", 0, row());
      Game.press(Game.FIRE);
      Game.waitForState(31);
      // a box closed after Continue goes back to the field, not to the freed menu
      Game.screen().showDialog((byte) 4, true, true);
      Game.answerBox(Game.LEFT_SOFT);
      Game.waitForState(31);

      Game.press(Game.LEFT_SOFT, Game.DOWN, Game.FIRE);
      Game.waitForState(7);
      Game.press(Game.RIGHT_SOFT);
      Game.waitForState(33);
      Game.press(Game.DOWN, 53);
      Game.waitForState(6);
      Game.press(Game.RIGHT_SOFT);
      Game.waitForState(33);

      // The cursor keeps its row across screens, so one DOWN moves on from help to row 3.
      Game.press(Game.DOWN, Game.FIRE);
      Game.answerBox(Game.RIGHT_SOFT);
      Game.waitForState(31);
      Game.press(Game.LEFT_SOFT, Game.UP, Game.FIRE);
      Game.answerBox(Game.LEFT_SOFT);
      Game.waitForState(4);
   }
}
