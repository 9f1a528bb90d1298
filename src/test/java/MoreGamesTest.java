/*
 * Listens on the emulator's Message channel, picks More games from the cover with two presses of 6
 * and then fire, and waits for a message that names the portal. It then checks that _Project.app
 * is null and that MainCanvas.running is false.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** Job 5: More games asks the host to open the portal address, then quits. */
public class MoreGamesTest {
   @Test
   public void moreGamesRequestsThePortalAndQuits() {
      List<String> messages = new ArrayList<String>();
      Message.addListener((level, title, text, thrown) -> messages.add(title + " " + text));
      Game.start();
      Game.toCover();
      Game.press(54, 54, Game.FIRE);
      Game.waitFor("the host's message", () -> messages.toString().contains("http://portal.example"));
      assertNull("the MIDlet quit", _Project.app);
      assertFalse(MainCanvas.running);
   }
}
