/*
 * Checks the cover cursor with a save in place. It opens on row 1, and 52 or LEFT steps it up
 * while 54 or RIGHT steps it down through rows 0 to 6, wrapping at both ends. The music stays
 * stopped after the prompt is answered with music off.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 2: the cover menu's 7 rows, its start on Continue, and no music when music is off. */
public class CoverMenuTest {
   @Test
   public void cursorStartsOnContinueWithASaveAndWrapsOverSevenRows() {
      Game.start();
      // A default save makes the cover start on Continue rather than New game.
      GameWorld.saveDefaultBase();
      Game.toCover();
      assertEquals("Continue", 1, Game.get(Game.screen(), "coverCursor"));
      Player music = (Player) Game.getStatic(GameScreen.class, "music");
      assertNotEquals("music is off", Player.STARTED, music.getState());

      Game.press(52);
      assertEquals(0, Game.get(Game.screen(), "coverCursor"));
      Game.press(Game.LEFT);
      assertEquals("wraps to Exit", 6, Game.get(Game.screen(), "coverCursor"));
      Game.press(54);
      assertEquals("wraps to New game", 0, Game.get(Game.screen(), "coverCursor"));
      Game.press(Game.RIGHT);
      assertEquals(1, Game.get(Game.screen(), "coverCursor"));
   }
}
