/*
 * Chooses Exit from the cover, where 52 wraps the cursor from New game to Exit. It then waits for
 * the MIDlet to clear _Project.app and stop the canvas loop.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 8: Exit quits the MIDlet. */
public class ExitTest {
   @Test
   public void exitQuitsTheMidlet() {
      Game.start();
      Game.toCover();
      Game.press(52, Game.FIRE);
      Game.waitFor("the MIDlet to quit", () -> _Project.app == null);
      assertFalse(MainCanvas.running);
   }
}
