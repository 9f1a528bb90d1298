/*
 * Test harness shared by every test class. start boots the MIDlet through MicroEmulator's Headless
 * entry, and the helpers walk it through fixed states (1 music prompt, 4 cover, 14 intro, 36
 * opening dialogue, 31 field, 127 message box) by pressing keys and polling. The game advances
 * only on its own thread: frames sleeps for wall time, and waitFor polls a condition with a
 * 20-second limit. get, getStatic and set read and write private fields by reflection, searching
 * superclasses too.
 */
import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the MIDlet in MicroEmulator's headless host, in this JVM, and plays it as a player does:
 * keys go through the emulator's display, and the game runs on its own frame thread.
 */
final class Game {
   /**
    * STAR and POUND are the character codes of '*' and '#', as in MIDP's KEY_STAR and KEY_POUND.
    * Digit keys are passed as their codes, 48 to 57.
    */
   static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
   static final int STAR = 42, POUND = 35;

   private Game() {
   }

   /**
    * Starts the MIDlet once per JVM (surefire gives each test class its own) and waits for the
    * music prompt. The record store is in memory unless the arguments say otherwise.
    */
   static void start(String... args) {
      // Leaves room for the two classloader options and the MIDlet class around the caller's
      // arguments. With no arguments, all is {--appclassloader, system, _Project}.
      String[] all = new String[args.length + 3];
      all[0] = "--appclassloader";
      // The system class loader keeps the MIDlet's classes in the tests' own loader, so tests read
      // the game's static fields directly.
      all[1] = "system";
      System.arraycopy(args, 0, all, 2, args.length);
      all[all.length - 1] = "_Project";
      org.microemu.app.Headless.main(all);
      // While the canvas is still being built, the condition may throw a NullPointerException,
      // which waitFor catches and retries.
      waitFor("the music prompt", () -> screen() != null && GameWorld.state == 1);
   }

   /**
    * From the music prompt to the cover, music off.
    */
   static void toCover() {
      // RIGHT_SOFT answers the music prompt with music off.
      press(RIGHT_SOFT);
      waitForState(4);
   }

   /**
    * From the cover with no save: New game, skip the intro, and wait for the opening dialogue.
    */
   static void newGame() {
      press(FIRE);
      waitForState(14);
      press(RIGHT_SOFT);
      waitForState(36);
   }

   /**
    * Started, to the field of stage 1 with the opening dialogue closed.
    */
   static void toField() {
      start();
      toCover();
      newGame();
      press(53, 53);
      waitForState(31);
   }

   /**
    * Every enemy of the stage dead and the player at its right edge: a test's shortcut to the exit.
    */
   static void clearStage() {
      removeEnemies();
      // Puts the player 10 px from the right edge; two frames let the game notice it.
      world().player.posX = GameWorld.stage.getPixelWidth() - 10;
      frames(2);
   }

   /**
    * Takes every enemy out of the stage, as dead ones are, so that none gets in a test's way.
    */
   static void removeEnemies() {
      for (Character enemy : world().enemies) {
         enemy.finished = true;
         enemy.setAlive(false);
      }
   }

   /**
    * Stands the player 16 px left of the enemy, facing it, once idle, and presses 5.
    */
   static void attack(Character enemy) {
      Character player = world().player;
      waitFor("the player idle", () -> player.currentAnim == 0);
      // 16 px left of the enemy and facing right: the distance the tests rely on for the first
      // combo step to land.
      player.posX = enemy.posX - 16;
      player.setFacingLeft(false);
      press(53);
   }

   /**
    * Leaves the cleared stage with 8 and waits for the next one.
    */
   static void leaveStage() {
      int from = GameWorld.stageId;
      clearStage();
      press(56);
      // The wait ends only once the id has changed, the field is up and the transition is over, so
      // the next step starts on a settled stage.
      waitFor("the stage after " + from, () -> GameWorld.stageId != from && GameWorld.state == 31 && !screen().transitioning);
   }

   /**
    * Waits for the field of a stage; its opening dialogue, if it shows, is paged through.
    */
   static void waitForStage(int stage) {
      waitFor("stage " + stage, () -> GameWorld.stageId == stage && (GameWorld.state == 31 || GameWorld.state == 36) && !screen().transitioning);
      // State 36 is the stage's opening dialogue, paged through with two presses of 5.
      if (GameWorld.state == 36) {
         press(53, 53);
         waitForState(31);
      }
   }

   static GameScreen screen() {
      // Null before the MIDlet starts and after it quits, as ExitTest relies on.
      return _Project.app == null ? null : _Project.app.canvas.screen;
   }

   static GameWorld world() {
      return screen().game;
   }

   private static DisplayAccess display() {
      // Keys go through the emulator's DisplayAccess, so they reach the canvas the way device keys
      // do.
      MIDlet midlet = MIDletBridge.getCurrentMIDlet();
      return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
   }

   static void hold(int key) {
      display().keyPressed(key);
      // Two frames let the frame thread see the key down before any release.
      frames(2);
   }

   static void release(int key) {
      display().keyReleased(key);
      frames(2);
   }

   /**
    * A press and release, a few frames apart, as a thumb gives it.
    */
   static void press(int... keys) {
      for (int key : keys) {
         // Each key takes hold plus release, 4 frames or about 460 ms.
         hold(key);
         release(key);
      }
   }

   /**
    * Lets the game's frame thread (10 frames a second) run for n frames.
    */
   static void frames(int n) {
      try {
         // 100 ms per frame plus a 30 ms margin, so frames(2) sleeps 230 ms. The frame thread is
         // only given time, never stepped.
         Thread.sleep(100L * n + 30);
      } catch (InterruptedException e) {
         throw new IllegalStateException(e);
      }
   }

   interface Condition {
      boolean holds();
   }

   static void waitFor(String what, Condition condition) {
      // 20-second limit. On time-out, the AssertionError names what was awaited and the current
      // state.
      long end = System.currentTimeMillis() + 20000;
      while (true) {
         try {
            if (condition.holds()) {
               return;
            }
         } catch (NullPointerException e) {
            // the game is between states
         }
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what + " (state " + GameWorld.state + ")");
         }
         // Polls about once per frame, every 130 ms.
         frames(1);
      }
   }

   static void waitForState(int state) {
      waitFor("state " + state, () -> GameWorld.state == state && !screen().transitioning);
   }

   /**
    * Waits for a message box to finish growing in (keys are ignored until then), then answers it.
    */
   static void answerBox(int key) {
      waitFor("the message box", () -> GameWorld.state == 127 && (Integer) get(screen(), "messageBoxState") == 1);
      press(key);
   }

   /**
    * Every draw of Utils.randomInt returns 0: no miss of a 0..n roll, every chance below 100 taken.
    */
   static void fixRandomToZero() {
      set(Utils.class, null, "random", new Random() {
         public int nextInt() {
            return 0;
         }
      });
   }

   static Object get(Object owner, String name) {
      try {
         // The search starts at the owner's runtime class, so fields declared in its superclasses
         // resolve too.
         return field(owner.getClass(), name).get(owner);
      } catch (IllegalAccessException e) {
         throw new IllegalStateException(e);
      }
   }

   static Object getStatic(Class<?> type, String name) {
      try {
         return field(type, name).get(null);
      } catch (IllegalAccessException e) {
         throw new IllegalStateException(e);
      }
   }

   static void set(Class<?> type, Object owner, String name, Object value) {
      try {
         field(type, name).set(owner, value);
      } catch (IllegalAccessException e) {
         throw new IllegalStateException(e);
      }
   }

   private static Field field(Class<?> type, String name) {
      // Walks up to Object, and the first class that declares the name wins, so a subclass field
      // hides a superclass one of the same name.
      for (Class<?> c = type; c != null; c = c.getSuperclass()) {
         try {
            Field f = c.getDeclaredField(name);
            // setAccessible lets private fields be read and written.
            f.setAccessible(true);
            return f;
         } catch (NoSuchFieldException e) {
            // look in the superclass
         }
      }
      // No class in the chain declares the name.
      throw new IllegalArgumentException(name);
   }
}
