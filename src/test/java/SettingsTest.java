/*
 * Opens settings from the cover and goes through its three rows, toggling music, vibration and
 * enemy news with fire, left soft, 5, 4 and 6. Checks the fields, the music Player's state, and
 * that the cursor stops at both ends without wrapping.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 6: the settings screen from the cover: three rows, toggles, music at once, back. */
public class SettingsTest {
   static Object setting(String name) {
      return Game.get(Game.screen(), name);
   }

   @Test
   public void settingsTogglesEachRowAndReturnsToTheCover() {
      Game.start();
      Game.toCover();
      Game.press(54, 54, 54, Game.FIRE);
      Game.waitForState(7);
      Game.press(Game.UP);
      assertEquals("no wrap at the top", (byte) 0, setting("settingsCursor"));

      Game.press(Game.FIRE);
      assertEquals(Boolean.TRUE, setting("musicOn"));
      // music is a static field of GameScreen, so getStatic reads it from the class and not from
      // the screen object.
      assertEquals("music at once", Player.STARTED, ((Player) Game.getStatic(GameScreen.class, "music")).getState());
      Game.press(Game.LEFT_SOFT);
      assertEquals(Boolean.FALSE, setting("musicOn"));

      Game.press(56, 53);
      assertEquals(Boolean.FALSE, setting("vibrationOn"));
      Game.press(52);
      assertEquals(Boolean.TRUE, setting("vibrationOn"));

      Game.press(Game.DOWN, 54);
      assertEquals(Boolean.FALSE, setting("enemyNewsOn"));
      Game.press(Game.DOWN);
      assertEquals("no wrap at the bottom", (byte) 2, setting("settingsCursor"));

      Game.press(Game.RIGHT_SOFT);
      Game.waitForState(4);
   }
}
