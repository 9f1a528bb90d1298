/*
 * Starts a new game on an empty record store and checks the base and map records it writes. It
 * then goes back to the cover through the system menu and checks that New game over a save asks
 * first: back keeps the save and OK writes a new one.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** Job 3: New game writes the records and plays the intro; over a save it asks first. */
public class NewGameTest {
   /**
    * DataInputStream reads big-endian ints, so slot index begins at byte 4 * index of the base
    * record's first record. Slot 0 holds the potion count, which is 5 for a new base.
    */
   static int baseInt(int index) throws Exception {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameWorld.openOrCreateRecord("ugame_project7_base").getRecord(1)));
      in.skipBytes(4 * index);
      return in.readInt();
   }

   @Test
   public void newGameWritesTheRecordsPlaysTheIntroAndAsksBeforeOverwritingASave() throws Exception {
      Game.start();
      Game.toCover();
      assertFalse(GameWorld.recordExists("ugame_project7_base"));
      Game.press(Game.FIRE);
      Game.waitForState(14);
      assertEquals("potions of a new base", 5, baseInt(0));
      assertEquals("stage 1 in the map record", 1, GameWorld.openOrCreateRecord("ugame_project7_map").getRecord(1)[0]);

      // the intro ends by itself, then loading, then stage 1 with its opening dialogue
      Game.waitForState(36);
      assertEquals(1, GameWorld.stageId);

      // back to the cover through the system menu, which saves the potions spent
      Game.screen().potionCount = 0;
      Game.press(Game.LEFT_SOFT);
      Game.waitForState(33);
      Game.press(Game.UP, Game.FIRE);
      Game.answerBox(Game.LEFT_SOFT);
      Game.waitForState(4);
      assertEquals("Continue", 1, Game.get(Game.screen(), "coverCursor"));

      Game.press(52, Game.FIRE);
      Game.waitForState(9);
      Game.press(Game.RIGHT_SOFT);
      Game.waitForState(4);
      // The value 0 is the count that was zeroed before leaving, so back left the save that the
      // menu wrote untouched.
      assertEquals("back keeps the save", 0, baseInt(0));
      Game.press(52, Game.FIRE);
      Game.waitForState(9);
      Game.press(Game.LEFT_SOFT);
      Game.waitForState(14);
      assertEquals("OK starts anew", 5, baseInt(0));
   }
}
