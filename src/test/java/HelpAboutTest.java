/*
 * Drives the cover menu to Help and then to About with the number keys, reads each screen's
 * TextBox through reflection to check its first line and its scroll position, and goes back to the
 * cover, state 4, after each screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 7: Help and About show their texts, scroll with 2 and 8, and go back with right soft. */
public class HelpAboutTest {
   @Test
   public void helpAndAboutShowTheirTextsScrollAndGoBack() {
      Game.start();
      Game.toCover();
      // Key codes follow MIDP: 50 is 2, 52 is 4, 54 is 6 and 56 is 8.
      Game.press(52, 52, 52, Game.FIRE);
      Game.waitForState(6);
      TextBox help = (TextBox) Game.get(Game.screen(), "helpPanel");
      assertEquals("4: đi trái", ((String[]) Game.get(help, "lines"))[0]);
      Game.press(56);
      assertEquals(1, Game.get(help, "firstLine"));
      Game.press(Game.DOWN);
      assertEquals("stops at the last line", 1, Game.get(help, "firstLine"));
      Game.press(50);
      assertEquals(0, Game.get(help, "firstLine"));
      Game.press(Game.RIGHT_SOFT);
      Game.waitForState(4);

      Game.press(54, Game.FIRE);
      Game.waitForState(5);
      TextBox about = (TextBox) Game.get(Game.screen(), "aboutPanel");
      assertEquals("Trò chơi đối kháng", ((String[]) Game.get(about, "lines"))[0]);
      Game.press(Game.RIGHT_SOFT);
      Game.waitForState(4);
   }
}
