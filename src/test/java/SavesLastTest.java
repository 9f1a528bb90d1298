/*
 * Runs a first game in a child JVM with the record store kept on file under a temporary user.home.
 * Then starts the game again in this JVM with the same home and checks that Continue resumes stage
 * 11.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Job 20: with the record store on file, Continue after a restart resumes the saved stage. */
public class SavesLastTest {
   /**
    * The first run, in a JVM of its own: a new game, stage 1 left, so stage 11 is saved on file.
    */
   public static void main(String[] args) {
      Game.start("--rms", "file");
      Game.toCover();
      Game.newGame();
      Game.press(53, 53);
      Game.waitForState(31);
      Game.leaveStage();
      // The exit code carries the result to the parent JVM, which cannot read this JVM's stageId.
      System.exit(GameWorld.stageId == 11 ? 0 : 1);
   }

   @Test
   public void continueAfterARestartResumesTheSavedStage() throws Exception {
      File home = Files.createTempDirectory("rms").toFile();
      // surefire.test.class.path is used when it is set, with java.class.path as the fallback, so
      // the child JVM can load SavesLastTest and the game.
      String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
      Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
            "-Duser.home=" + home, "-cp", classPath, "SavesLastTest").redirectErrorStream(true).redirectOutput(new File(home, "first.log")).start();
      // waitFor with a timeout returns false if the child JVM is still running after 120 seconds.
      assertTrue(first.waitFor(120, TimeUnit.SECONDS));
      assertEquals("the first run saved stage 11", 0, first.exitValue());

      System.setProperty("user.home", home.getPath());
      Game.start("--rms", "file");
      Game.toCover();
      assertEquals("Continue", 1, Game.get(Game.screen(), "coverCursor"));
      Game.press(Game.FIRE);
      Game.waitForState(31);
      assertEquals(11, GameWorld.stageId);
   }
}
