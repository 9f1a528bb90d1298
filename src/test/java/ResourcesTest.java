/*
 * Reads entries from the game's .bmi packs and compares the pixels of a plain image with those of
 * a palette-swapped one. Loads SpriteX tables into SpriteHolder, including a file that is not a
 * sprite, and parses a dialogue block with MessageDialog.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The pack reader and palette swap, the SpriteX loader, and MessageDialog's script parser. */
public class ResourcesTest {
   @BeforeClass
   public static void cover() {
      Game.start();
      Game.toCover();
   }

   /**
    * Reads the top-left pixel and masks off the alpha byte, so only the RGB colour is compared.
    */
   static int pixel(Image image) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
      return rgb[0] & 0xFFFFFF;
   }

   @Test
   public void packEntriesAreFoundByNameAndThePaletteSwapRecolours() {
      byte[] png = new ResourceReader().readEntry("res_role_npc.bmi", "role_rascal.png");
      // 0x89 followed by 'P' begins the PNG signature, so the entry came back from its first byte.
      assertEquals((byte) 0x89, png[0]);
      assertEquals('P', png[1]);
      assertNull(new ResourceReader().readEntry("res_role_npc.bmi", "role_nobody.png"));

      assertEquals(0xC83C32, pixel(GameScreen.loadImageFromPack("res_role_npc", "role_npc1")));
      // Same image with palette "c1": a changed top-left colour shows the swap.
      Image swapped = Game.screen().loadPaletteImage("res_role_npc", "role_npc1", "c1");
      assertEquals(36, swapped.getHeight());
      assertEquals(0x37C3CD, pixel(swapped));
   }

   @Test
   public void spriteTablesLoadOnceABadHeaderLoadsNothingAndEachReadsItsOwnLayout() throws Exception {
      SpriteHolder npc = new SpriteHolder();
      npc.setAction(11);
      assertEquals(11, npc.frameData.length);
      assertEquals("the attack's frames", 5, npc.frameData[5][1]);
      assertArrayEquals(new int[] {0, 0, 20, 36}, npc.regions[0]);
      assertEquals("8 header ints, a tile and a box", 16, npc.sequenceData[0].length);
      int[][] tables = npc.frameData;
      npc.setAction(15);
      // assertSame compares references: setAction keeps the loaded tables until release clears
      // them.
      assertSame("loaded once until released", tables, npc.frameData);

      SpriteHolder bad = new SpriteHolder();
      // loadSprite is private, so the test calls it through reflection. /data.ugt is not a sprite
      // file, so regions and frameData stay null.
      Method load = SpriteHolder.class.getDeclaredMethod("loadSprite", String.class);
      load.setAccessible(true);
      load.invoke(bad, "/data.ugt");
      assertNull(bad.regions);
      assertNull(bad.frameData);

      npc.release();
      // A compact table is loaded and released before the normal one, to check that the compact
      // layout does not change how later region rows are read.
      load.invoke(npc, "/compact.sprite");
      npc.release();
      npc.setAction(11);
      assertArrayEquals("the region rows of a table loaded after a compact one", new int[] {0, 0, 20, 36}, npc.regions[0]);
   }

   @Test
   public void aDialogueBlockParsesIntoSpeakersAndPagedBoxes() {
      MessageDialog dialogue = new MessageDialog(Game.screen(), "/dialogue/d_town.ugt", 4);
      assertEquals(1, Game.get(dialogue, "entryCount"));
      assertArrayEquals(new byte[] {3}, (byte[]) Game.get(dialogue, "speakerIds"));
      TextBox box = ((TextBox[]) Game.get(dialogue, "widgets"))[0];
      assertArrayEquals(new String[] {"Để ta xem", "chiến tích của ngươi."}, (String[]) Game.get(box, "lines"));
   }
}
