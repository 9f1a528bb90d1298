import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** LineWrapper, Utils.wrapText and TextBox paging. */
public class TextTest {
   @BeforeClass
   public static void cover() {
      Game.start();
      Game.toCover();
   }

   @Test
   public void lineWrapperBreaksAtNewlinesAndAtTheLastSpaceThatFits() {
      assertArrayEquals(new String[] {"ab cd", "ef"}, LineWrapper.wrap("ab cd\nef", 1000));
      int width = MainCanvas.font.stringWidth("aaa bbb");
      assertArrayEquals(new String[] {"aaa bbb", "ccc"}, LineWrapper.wrap("aaa bbb ccc", width));
   }

   @Test
   public void wrapTextDropsTheCharacterBeforeALineBreakAndSplitsWideLines() {
      assertArrayEquals(new String[] {"ab", "cd"}, Utils.wrapText("ab\r\ncd", MainCanvas.font, 1000));
      String[] lines = Utils.wrapText("abcdefghij", MainCanvas.font, MainCanvas.font.stringWidth("abcde"));
      assertEquals("abcde", lines[0]);
      assertEquals("fghij", lines[1]);
   }

   @Test
   public void aPagedBoxTurnsPagesUntilTheLastAndAScrolledOneStopsAtTheEnd() {
      int box = 2 * MainCanvas.fontHeight;
      TextBox paged = new TextBox((byte) 4, "a\nb\nc\nd\ne", 0, 0, 100, box, false);
      assertFalse(paged.pageDown());
      assertFalse(paged.pageDown());
      assertEquals(4, Game.get(paged, "firstLine"));
      assertTrue("the last page", paged.pageDown());

      TextBox scrolled = new TextBox((byte) 16, "a\nb\nc\nd\ne", 0, 0, 100, box, false);
      for (int i = 0; i < 5; i++) {
         scrolled.scrollDown();
      }
      assertEquals("the last line on the bottom row", 3, Game.get(scrolled, "firstLine"));
      scrolled.scrollUp();
      assertEquals(2, Game.get(scrolled, "firstLine"));
   }
}
