/*
 * Starts the game and checks that it opens on the music prompt in state 1. Checks that left soft
 * there turns music on, reaches the cover in state 4 and starts the cover music Player.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 1: the music prompt, then the cover. */
public class StartTest {
   @Test
   public void leftSoftOnTheMusicPromptTurnsMusicOnAndOpensTheCover() {
      Game.start();
      assertEquals("the music prompt", 1, GameWorld.state);
      Game.press(Game.LEFT_SOFT);
      Game.waitForState(4);
      assertEquals(Boolean.TRUE, Game.get(Game.screen(), "musicOn"));
      Player music = (Player) Game.getStatic(GameScreen.class, "music");
      assertEquals("the cover music plays", Player.STARTED, music.getState());
   }
}
