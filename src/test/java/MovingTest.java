/*
 * Walks, turns, jumps and double-jumps the player on a field with no enemies, and reads the
 * animation index, the facing, the position and the stage's scroll x after set frame counts.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 10: walking, facing, stopping, the jumps and the following camera. */
public class MovingTest {
   @Test
   public void thePlayerWalksJumpsTwiceAndTheCameraFollows() {
      Game.toField();
      Game.removeEnemies();
      Character player = Game.world().player;
      int x = player.posX;
      Game.hold(54);
      Game.frames(10);
      // The test uses these animation indices: 0 is standing, 1 is walking, 3 is jumping and 4 is
      // falling.
      assertEquals("walking", 1, player.currentAnim);
      assertFalse(player.isFacingLeft());
      // The camera follows, so the stage's x has moved past 0 after ten frames of walking right.
      assertTrue(GameWorld.stage.getX() > 0);
      Game.release(54);
      assertEquals("release stops", 0, player.currentAnim);
      assertTrue(player.posX > x + 30);

      x = player.posX;
      Game.hold(Game.LEFT);
      Game.frames(3);
      Game.release(Game.LEFT);
      assertTrue(player.isFacingLeft());
      assertTrue(player.posX < x);

      int ground = player.posY;
      Game.press(50);
      assertTrue("jumped up", player.posY < ground);
      Game.waitFor("the fall", () -> player.currentAnim == 4);
      Game.press(Game.UP);
      assertEquals("a second jump in the air", 3, player.currentAnim);
      Game.waitFor("the landing", () -> player.isOnGround() && player.currentAnim == 0);

      x = player.posX;
      // Keys 3 (code 51) and 1 (code 49) jump diagonally, to the right and to the left.
      Game.press(51);
      assertFalse("3 jumps right", player.isFacingLeft());
      Game.waitFor("the landing", () -> player.isOnGround() && player.currentAnim == 0);
      assertTrue(player.posX > x);
      Game.press(49);
      assertTrue("1 jumps left", player.isFacingLeft());
   }
}
