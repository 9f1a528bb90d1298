/*
 * Calls setStage on a new Stage for stages 1, 17 and 25 and an unknown 99. Checks the static
 * layout, stageNumber and groundY that it sets, and the pixel width, which comes in 48-pixel
 * steps.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Stage.setStage: the spawn table, level, floor line and width of a stage. */
public class StageTest {
   @BeforeClass
   public static void cover() {
      Game.start();
      Game.toCover();
   }

   @Test
   public void setStageGivesEachStageItsTableLevelFloorAndWidth() {
      Stage stage = new Stage();
      // setStage writes GameWorld's static fields, so the asserts read GameWorld and not the Stage
      // object.
      stage.setStage((byte) 1);
      assertEquals(1, GameWorld.stageId);
      assertEquals(11, GameWorld.layout[0][0]);
      assertEquals(2, GameWorld.stageNumber);
      assertEquals(150, Stage.groundY);
      assertEquals(11 * 48, stage.getPixelWidth());

      stage.setStage((byte) 17);
      assertEquals(2, GameWorld.layout.length);
      assertEquals(9, GameWorld.stageNumber);
      assertEquals(150, Stage.groundY);

      stage.setStage((byte) 25);
      assertEquals(14, GameWorld.layout[0][0]);
      assertEquals(16, GameWorld.stageNumber);
      assertEquals(96, Stage.groundY);
      assertEquals(6 * 48, stage.getPixelWidth());

      stage.setStage((byte) 99);
      assertNull("no table for an unknown stage", GameWorld.layout);
      assertEquals(208, stage.getPixelHeight());
   }
}
