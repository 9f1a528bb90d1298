/*
 * Measures widths with the game font, so the expected breaks hold whatever the font is. Checks
 * LineWrapper.wrap and Utils.wrapText, then pages, scrolls and paints TextBoxes that hold five
 * lines in a box two lines high.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** LineWrapper, Utils.wrapText and substringBetween, and TextBox paging and scrolling. */
public class TextTest {
   @BeforeClass
   public static void cover() {
      Game.start();
      Game.toCover();
   }

   @Test
   public void lineWrapperBreaksAtNewlinesAndAtTheLastSpaceThatFits() {
      assertArrayEquals(new String[] {"ab cd", "ef"}, LineWrapper.wrap("ab cd\nef", 1000));
      // The width is exactly that of "aaa bbb", so "ccc" cannot join that line and the break falls
      // at the last space that fits.
      int width = MainCanvas.font.stringWidth("aaa bbb");
      assertArrayEquals(new String[] {"aaa bbb", "ccc"}, LineWrapper.wrap("aaa bbb ccc", width));
      // "bbbbbbbbbb" has no space, so the word is cut into pieces no wider than the box, here 6
      // letters and then 4.
      assertArrayEquals("a word wider than the box is cut", new String[] {"aaa", "bbbbbb", "bbbb"}, LineWrapper.wrap("aaa bbbbbbbbbb", width));
      width = MainCanvas.font.stringWidth("aa\u1ea1b");
      assertArrayEquals("a wide character at the break begins the next line", new String[] {"aa", "\u1ea1bbb"}, LineWrapper.wrap("aa\u1ea1bbb", width));
   }

   @Test
   public void wrapTextBreaksAtLineBreaksAndSplitsWideLines() {
      assertArrayEquals(new String[] {"ab", "cd"}, Utils.wrapText("ab\r\ncd", MainCanvas.font, 1000));
      assertArrayEquals(new String[] {"ab", "cd"}, Utils.wrapText("ab\ncd", MainCanvas.font, 1000));
      String[] lines = Utils.wrapText("abcdefghij", MainCanvas.font, MainCanvas.font.stringWidth("abcde"));
      assertEquals("abcde", lines[0]);
      assertEquals("fghij", lines[1]);
      // The second line is wider than the box, so every line after the break must be split to fit
      // as well.
      int width = MainCanvas.font.stringWidth("iiiiiiiii");
      lines = Utils.wrapText("iiiiiiii\nWWWWW", MainCanvas.font, width);
      for (int i = 1; i < lines.length; i++) {
         assertTrue("the line after a line break fits too", MainCanvas.font.stringWidth(lines[i]) <= width);
      }
      assertEquals("a", Utils.substringBetween("x'a'y", "'", "'", 0));
   }

   @Test
   public void aPagedBoxTurnsPagesUntilTheLastAndAScrolledOneStopsAtTheEnd() {
      int box = 2 * MainCanvas.fontHeight;
      // With (byte) 4, each pageDown moves firstLine by the two visible lines, from 0 to 2 to 4.
      // pageDown returns true only when called on the last page.
      TextBox paged = new TextBox((byte) 4, "a\nb\nc\nd\ne", 0, 0, 100, box, false);
      assertFalse(paged.pageDown());
      assertFalse(paged.pageDown());
      assertEquals(4, Game.get(paged, "firstLine"));
      assertTrue("the last page", paged.pageDown());

      // With (byte) 16, the box scrolls one line at a time and stops at firstLine 3, where d and e
      // fill the two rows.
      TextBox scrolled = new TextBox((byte) 16, "a\nb\nc\nd\ne", 0, 0, 100, box, false);
      for (int i = 0; i < 5; i++) {
         scrolled.scrollDown();
      }
      assertEquals("the last line on the bottom row", 3, Game.get(scrolled, "firstLine"));
      scrolled.scrollUp();
      assertEquals(2, Game.get(scrolled, "firstLine"));

      TextBox rising = new TextBox((byte) 15, "a\nb\nc\nd\ne", 0, 0, 100, box, false);
      // y is read before the box is painted because paint itself moves a rising box.
      int y = (Integer) Game.get(rising, "y");
      rising.paint(Image.createImage(100, box).getGraphics());
      assertEquals("a rising box moves up", y - 1, Game.get(rising, "y"));
   }
}
