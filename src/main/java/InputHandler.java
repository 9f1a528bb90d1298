/*
 * Runs a one-time guide of nine key hints. startStage resets the run to step 0, and openHint puts
 * up the hint at a given step and holds the world. handleKey then waits for a key listed in that
 * step's KEYS row, closes the hint and forwards the key to the screen's normal keyPressed. tick
 * counts PLAY_FRAMES of free play and then opens the following hint. step is shared by all of them
 * and doubles as the running flag, with -1 meaning no guide. After the ninth hint, tick sets
 * game.flags[7] instead of opening another.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The guide that stage 25 opens. It shows HudRenderer's key hints 19 to 27 one after another and
 * holds the world while a hint is up. The key a hint names closes it and then acts on the field as
 * usual; after a short spell of play the next hint opens. The last one ends the guide and sets
 * flags[7], so it runs once.
 */
public final class InputHandler {
   /**
    * Hint numbers passed to guideUi. HINTS[i] pairs with KEYS[i], so both arrays must keep the
    * same length.
    */
   private static final byte[] HINTS = {19, 20, 21, 22, 23, 24, 25, 26, 27};
   /**
    * The keys that answer each hint: 4 and 6 move; 1, 2 (up) and 3 jump, twice; 5 or fire attacks
    * in three steps; then '*', '#' and '0' cast.
    */
   private static final int[][] KEYS = {
      {52, 54, -3, -4}, {49, 50, 51, -1}, {49, 50, 51, -1},
      {53, -5}, {53, -5}, {53, -5},
      {42}, {35}, {48}
   };
   /**
    * Frames of free play between a hint's key and the next hint.
    */
   private static final int PLAY_FRAMES = 20;
   private GameWorld game;
   /**
    * open holds the world and draws the hint by the player. hintVisible also gates paintBack's
    * band, so openHint(false, n) shows the hint without the band.
    */
   private boolean open;
   public boolean hintVisible;
   /**
    * Index into HINTS of the hint up or last answered; -1 while no guide runs.
    */
   private int step = -1;
   /**
    * Frames left before the next hint. handleKey sets it to PLAY_FRAMES when a hint is answered,
    * and tick counts it down.
    */
   private int playTimer;

   /**
    * Runs inside GameScreen's constructor, before MainCanvas.screen and game.flags exist, so it
    * only keeps the world.
    */
   public InputHandler(GameWorld game) {
      this.game = game;
   }

   /**
    * Starts the guide's run from its first hint. Only stage 25 has a guide.
    */
   public final void startStage(byte stage) {
      // Opens no hint itself and does not read stage: only the run's position and timer are reset.
      this.step = 0;
      this.playTimer = 0;
   }

   /**
    * Opens the guide on hint number step, with its hint box shown when showHint is set.
    */
   public final void openHint(boolean showHint, int step) {
      this.step = step;
      this.open = true;
      this.hintVisible = showHint;
      // guideUi receives the hint number from HINTS, not the step index. A step outside 0..8
      // throws ArrayIndexOutOfBoundsException here.
      _Project.app.canvas.screen.guideUi.showHint(HINTS[step]);
   }

   /**
    * True only while a hint holds the world.
    */
   public final boolean isOpen() {
      return this.open;
   }

   /**
    * Closing also ends the guide's run; GameScreen closes it on every stage load.
    */
   public final void setOpen(boolean open) {
      this.open = open;
      this.hintVisible = open;
      if (!open) {
         // step -1 stops tick from opening further hints and stops resume from reopening one.
         this.step = -1;
      }
   }

   /**
    * Reopens the hint that was up when a dialogue took over.
    */
   public final void resume() {
      // Only a run still in progress can be reopened. After setOpen(false) or the guide's end,
      // step is -1 and nothing happens.
      if (this.step >= 0) {
         this.open = true;
         this.hintVisible = true;
      }
   }

   /**
    * A field key while the guide is open: the one the hint names closes it and is handed on to the
    * field.
    */
   public final void handleKey(int key) {
      // Reads KEYS[step], so step must be 0..8 here. A key missing from the row is dropped and the
      // hint stays up; for example, 53 at step 0 matches none of {52, 54, -3, -4}.
      for (int i = 0; i < KEYS[this.step].length; ++i) {
         if (KEYS[this.step][i] == key) {
            // open is cleared before the key is forwarded, so isOpen is already false when
            // keyPressed runs.
            this.open = false;
            this.hintVisible = false;
            this.playTimer = PLAY_FRAMES;
            _Project.app.canvas.screen.keyPressed(key);
            return;
         }
      }
   }

   /**
    * Once a frame while the world runs: counts the play after a hint, then opens the next one, or
    * ends the guide after the last.
    */
   public final void tick() {
      // The condition is checked left to right, so the timer only moves while a run is active and
      // no hint is up. With PLAY_FRAMES 20, the pre-decrement reaches 0 on the 20th tick after the
      // key, and the next hint opens then.
      if (this.step >= 0 && !this.open && --this.playTimer <= 0) {
         if (this.step + 1 < HINTS.length) {
            this.openHint(true, this.step + 1);
         } else {
            // step is cleared first so that later ticks do nothing; flags[7] then records the
            // guide as done.
            this.step = -1;
            this.game.flags[7] = true;
         }
      }
   }

   /**
    * A dark band behind the hint line at the top of the screen.
    */
   public final void paintBack(Graphics g) {
      if (this.open && this.hintVisible) {
         // A band 23 px high across the full canvas width, drawn in colour 0.
         HudRenderer.fillRect(g, 0, 0, MainCanvas.canvasWidth, 23, 0);
      }
   }

   /**
    * The hint and its key marker above the player's head.
    */
   public final void paint(Graphics g) {
      if (this.open) {
         // Drawn 9 px left of the player and 28 px above the top of its body box (posY minus
         // bodyOffset), so the hint follows the player each frame.
         _Project.app.canvas.screen.guideUi.drawEntity(g, HINTS[this.step], this.game.player.posX - 9, this.game.player.posY - this.game.player.bodyOffset - 28);
      }
   }
}
