/*
 * Turns regeneration off so that only potions change HP and MP, and sets HP to 100 and MP to 0.
 * Checks that 7 (code 55) gives 100 + 90 = 190 and 9 (code 57) gives 60, each using one potion.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 13: 7 drinks an HP potion (+90), 9 an MP potion (+60), while any are left. */
public class PotionsTest {
   @Test
   public void potionsRestoreWhileAnyAreLeft() {
      Game.toField();
      Game.removeEnemies();
      GameWorld world = Game.world();
      world.player.healthRegen = 0;
      world.player.manaRegen = 0;
      world.setHp(100);
      world.setMp(0);
      int potions = Game.screen().potionCount;
      int manas = Game.screen().manaCount;

      Game.press(55);
      assertEquals(190, world.getHp());
      assertEquals(potions - 1, Game.screen().potionCount);
      Game.press(57);
      assertEquals(60, world.getMp());
      assertEquals(manas - 1, Game.screen().manaCount);

      // HP of 190 is below the 300 maximum of a new base, so only the empty count stops the drink.
      Game.screen().potionCount = 0;
      Game.press(55);
      assertEquals("none left", 190, world.getHp());
   }
}
