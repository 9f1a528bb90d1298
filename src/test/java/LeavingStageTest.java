/*
 * Places the player 10 pixels short of the stage's right edge and checks that the exit is refused
 * while enemies live. It then clears the stage and holds DOWN to leave, and follows the order of
 * stages through the map record and stageId.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 16: the right edge lets the player out only when every enemy is dead; stages 1, 11, 2, 12, 3. */
public class LeavingStageTest {
   @Test
   public void theExitNeedsEveryEnemyDeadThenSavesAndLoadsTheNextStage() throws Exception {
      Game.toField();
      GameWorld world = Game.world();
      world.player.posX = GameWorld.stage.getPixelWidth() - 10;
      Game.frames(2);
      assertFalse("Giết tất cả kẻ địch mới có thể rời đi", world.isAtExit());
      Game.press(56);
      assertEquals(1, GameWorld.stageId);
      assertEquals(31, GameWorld.state);

      Game.clearStage();
      assertTrue("Ấn phím 8 ra khỏi bản đồ", world.isAtExit());
      Game.hold(Game.DOWN);
      assertTrue("Đã lưu", (Integer) Game.get(Game.screen(), "savedTimer") > 0);
      // getRecord(1)[0] is the first byte of the map record's first record, which holds the stage
      // that will be loaded next.
      assertEquals("saved as the next stage", 11, GameWorld.openOrCreateRecord("ugame_project7_map").getRecord(1)[0]);
      Game.release(Game.DOWN);
      Game.waitForStage(11);

      Game.leaveStage();
      assertEquals(2, GameWorld.stageId);
      Game.leaveStage();
      assertEquals(12, GameWorld.stageId);
      Game.leaveStage();
      assertEquals(3, GameWorld.stageId);
   }
}
