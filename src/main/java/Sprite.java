/*
 * Draws one frame of a SpriteHolder action and tests boxes for hits. An action row in frameData
 * gives its frame count at [1] and an entry-layout flag at [2]. frameRow maps frameIndex through
 * that row to a row of sequenceData, which drawSprite reads for tiles and canReach reads for reach
 * boxes. The draw point from setPosition is kept apart from posX/posY: drawSprite uses only the
 * draw point, and the box tests use only posX/posY.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Base of Character: shows one action of a SpriteHolder's tables at a draw point, and holds the
 * body box that collisions use. Character moves frameIndex and tick itself; this class only reads
 * them.
 *
 * In the tables a frame row holds, after its 8 header ints, tiles of {region, x, y, unused} and
 * reach boxes of {x, y, width, height}, all measured from the foot point of a sprite facing right.
 */
public class Sprite {
   public int posX;
   public int posY;
   public int tick;
   public int frameIndex;
   /**
    * Combined with alive in isVisible; if either is false, the sprite is hidden.
    */
   public boolean visible = true;
   public SpriteHolder spriteData;
   /**
    * Height of the body box above the foot point: the third setHitbox argument.
    */
   public int bodyOffset;
   /**
    * 0 means posX/posY are world coordinates converted for drawing; 1 means they are drawn as
    * screen coordinates as they are.
    */
   byte drawMode;
   private int bodyLeft;
   private int bodyRight;
   private int bodyDown;
   private int animation;
   private int drawX;
   private int drawY;
   private boolean facingLeft;
   /**
    * Starts false, so a new sprite is neither drawn nor counted as visible until setAlive(true).
    */
   private boolean alive;

   public final void setSpriteSet(SpriteHolder holder) {
      this.spriteData = holder;
   }

   /**
    * The body box reaches left and right of posX, up above posY and down below it.
    */
   public final void setHitbox(int left, int right, int up, int down) {
      this.bodyLeft = left;
      this.bodyRight = right;
      this.bodyOffset = up;
      this.bodyDown = down;
   }

   /**
    * Selects an action of the holder's tables and starts it at its first frame.
    */
   public final void setAnimation(int action) {
      this.animation = action;
      this.frameIndex = 0;
   }

   public final int getAnimation() {
      return this.animation;
   }

   public final int getFrameCount() {
      // Element 1 of the action row is its frame count.
      return this.spriteData.frameData[this.animation][1];
   }

   public final boolean isLastFrame() {
      // With a 4-frame action this is true from frameIndex 3 on. A 1-frame action is already on
      // its last frame at index 0.
      return this.frameIndex >= this.getFrameCount() - 1;
   }

   public final void restartAnimation() {
      this.frameIndex = 0;
   }

   /**
    * Character counts frameIndex itself and drawSprite reads the frame from it, so no other state
    * moves with a step.
    */
   public final void stepFrame() {
   }

   /**
    * The draw point, in screen pixels: the foot point of the sprite.
    */
   public final void setPosition(int x, int y) {
      this.drawX = x;
      this.drawY = y;
   }

   public final void setAlive(boolean alive) {
      this.alive = alive;
   }

   public final boolean isAlive() {
      return this.alive;
   }

   /**
    * A sprite that is not alive is neither drawn nor updated.
    */
   public final boolean isVisible() {
      return this.visible && this.alive;
   }

   public final void setFacingLeft(boolean left) {
      this.facingLeft = left;
   }

   public final boolean isFacingLeft() {
      return this.facingLeft;
   }

   /**
    * Draws the tiles of the current frame from the holder's image regions, mirrored about the foot
    * point when facing left.
    */
   public final void drawSprite(Graphics g) {
      if (!this.isVisible() || this.spriteData == null || this.spriteData.currentImage == null) {
         return;
      }

      int[] frame = this.frameRow();
      // frame[1] is the tile count, and tile i's four ints start at 8 + 4i.
      for (int tile = 0; tile < frame[1]; ++tile) {
         int at = 8 + tile * 4;
         // The region holds the source x, y, width and height inside currentImage.
         int[] region = this.spriteData.regions[frame[at]];
         // Mirroring flips the tile's offset about drawX and shifts the tile by its own width. A
         // 10-px tile at offset 4 is drawn from drawX+4 when facing right and from drawX-14 when
         // facing left, covering drawX-14 to drawX-4.
         int x = this.facingLeft ? this.drawX - frame[at + 1] - region[2] : this.drawX + frame[at + 1];
         g.drawRegion(this.spriteData.currentImage, region[0], region[1], region[2], region[3],
               this.facingLeft ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE,
               x, this.drawY + frame[at + 2], Graphics.TOP | Graphics.LEFT);
      }
   }

   /**
    * Body against body, in world pixels.
    */
   public final boolean overlaps(Sprite other) {
      // This sprite's body spans posX-bodyLeft to posX+bodyRight across and posY-bodyOffset to
      // posY+bodyDown down. The other sprite's body is built the same way inside bodyMeets.
      return bodyMeets(other, this.posX - this.bodyLeft, this.posY - this.bodyOffset, this.posX + this.bodyRight, this.posY + this.bodyDown);
   }

   /**
    * True when reach box number box of the current frame, mirrored by facing and grown by growX and
    * growY on each side, meets the target's body, in world pixels; the position of a sprite drawn
    * in screen pixels (drawMode 1) is taken back to world pixels. A frame without that box reaches
    * nothing.
    */
   public final boolean canReach(Character target, int box, int growX, int growY) {
      int[] frame = this.frameRow();
      // frame[2] is the number of reach boxes. They are stored right after the frame[1] tiles,
      // which is why the offset below skips frame[1] * 4 ints.
      if (box >= frame[2]) {
         return false;
      }

      int at = 8 + frame[1] * 4 + box * 4;
      // Facing left mirrors the box about posX: a box at x 5 with width 20 becomes x -25, covering
      // -25 to -5.
      int x = this.facingLeft ? -frame[at] - frame[at + 2] : frame[at];
      int left = this.posX - (this.drawMode == 1 ? GameWorld.toViewX(0) : 0) + x - growX;
      int top = this.posY - (this.drawMode == 1 ? GameWorld.toViewY(0) : 0) + frame[at + 1] - growY;
      // The box grows by growX and growY on every side, hence the doubled amounts. For example, a
      // 20-px-wide box with growX 3 starts 3 px further left and is 26 px wide.
      return bodyMeets(target, left, top, left + frame[at + 2] + 2 * growX, top + frame[at + 3] + 2 * growY);
   }

   /**
    * All four tests are strict less-than, so boxes that share only an edge do not meet.
    */
   private static boolean bodyMeets(Sprite other, int left, int top, int right, int bottom) {
      return other.posX - other.bodyLeft < right && left < other.posX + other.bodyRight
            && other.posY - other.bodyOffset < bottom && top < other.posY + other.bodyDown;
   }

   /**
    * The sequence row shown at frameIndex, which is kept inside the action.
    */
   private int[] frameRow() {
      int[] action = this.spriteData.frameData[this.animation];
      // frameIndex is clamped to 0..count-1, so an index past the end shows the last frame. A
      // count of 0 still yields entry 0.
      int entry = Math.max(0, Math.min(this.frameIndex, action[1] - 1));
      // When [2] is 1, entries are pairs starting at index 4 and the first of each pair is the
      // sequence number; otherwise there is one int per entry. For example, entry 2 reads [8] with
      // pairs and [6] without.
      int frame = action[2] == 1 ? action[4 + entry * 2] : action[4 + entry];
      return this.spriteData.sequenceData[frame];
   }
}
