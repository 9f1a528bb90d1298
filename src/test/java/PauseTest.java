/*
 * Hides the game canvas behind another Form and then shows it again. Checks that the screen is
 * paused and that playFrames stays still when 4 (code 52) is pressed, and that only 5 (code 53)
 * resumes the game.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Job 19: a hidden canvas pauses the game; only 5/fire resumes it. */
public class PauseTest {
   @Test
   public void hidingTheCanvasPausesUntil5() {
      Game.toField();
      Display display = Display.getDisplay(_Project.app);
      display.setCurrent(new Form("call"));
      Game.frames(2);
      display.setCurrent(_Project.app.canvas);
      Game.frames(2);
      assertTrue("Tạm dừng, ấn phím 5 để tiếp tục", Game.screen().paused);
      int played = Game.world().playFrames;
      Game.press(52);
      Game.frames(3);
      assertTrue(Game.screen().paused);
      assertEquals("the world holds", played, Game.world().playFrames);
      Game.press(53);
      assertFalse(Game.screen().paused);
      Game.frames(2);
      assertTrue(Game.world().playFrames > played);
   }
}
