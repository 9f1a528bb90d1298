/*
 * Runs the game loop on a canvas and gathers key input for the game. run asks for a repaint of the
 * view about every 100 ms while running is true. paint fills the view and hands drawing to the
 * GameScreen. Key events set and clear one bit per key in the shared keyState, using the masks
 * from keyMask. Game code polls those bits through consumeKey, which keeps a per-key repeat
 * counter in keyLastPressed. In game state 31, keyReleased also updates the player's movement.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable {
	public GameScreen screen;
	public Display display;
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * canvasWidth and canvasHeight are the sizes that drawing code such as TextBox clips to. The
	 * view size is 12 px taller and is the area paint fills and run repaints.
	 */
	public static int canvasWidth = 176;
	public static int canvasHeight = 208;
	public static int viewWidth = 176;
	public static int viewHeight = 220;
	public static int fontHeight = font.getHeight();
	/**
	 * run checks this static flag on each pass, so setting it false ends the loop after the
	 * current frame.
	 */
	public static boolean running = true;
	private long frameTime, frameCount = 0;
	/**
	 * Holds one bit for each held key, at the bit positions keyMask assigns. keyPressed sets the
	 * bit and keyReleased clears it.
	 */
	public static int keyState;
	/**
	 * Repeat counters for consumeKey, indexed by the same bit positions as keyState, so 19 entries
	 * cover bits 0 to 18. A value of 0 means the key has not reported since it was last released.
	 */
	private static int[] keyLastPressed = new int[19];
	private static Graphics g;

	protected MainCanvas() {
		// Passing false to GameCanvas keeps key events flowing to keyPressed and keyReleased.
		super(false);

		setFullScreenMode(true);
		screen = new GameScreen();
	}

	/**
	 * The owner must assign display before calling this.
	 */
	public final void show() {
		display.setCurrent(this);
	}

	protected final void keyPressed(int keyCode) {
		// The bit is set before the code is forwarded, so the screen already sees the updated
		// keyState.
		keyState |= keyMask(keyCode);
		screen.keyPressed(keyCode);
	}

	protected final void keyReleased(int keyCode) {
		// OR followed by XOR clears only this key's bit, whether or not it was set. For example,
		// keyState 12 (left and right held) with right's mask 8 gives 4. Codes that keyMask does
		// not know give 0 and leave keyState unchanged.
		keyState = (keyState | keyMask(keyCode)) ^ keyMask(keyCode);

		// Resetting the counter makes the next press of this key report on its first poll in
		// consumeKey.
		switch (keyCode) {
			case Canvas.KEY_NUM0:
				keyLastPressed[7] = 0;
				break;

			case Canvas.KEY_NUM1:
				keyLastPressed[8] = 0;
				break;

			case Canvas.KEY_NUM2:
				keyLastPressed[9] = 0;
				break;

			case Canvas.KEY_NUM3:
				keyLastPressed[10] = 0;
				break;

			case Canvas.KEY_NUM4:
				keyLastPressed[11] = 0;
				break;

			case Canvas.KEY_NUM5:
				keyLastPressed[12] = 0;
				break;

			case Canvas.KEY_NUM6:
				keyLastPressed[13] = 0;
				break;

			case Canvas.KEY_NUM7:
				keyLastPressed[14] = 0;
				break;

			case Canvas.KEY_NUM8:
				keyLastPressed[15] = 0;
				break;

			case Canvas.KEY_NUM9:
				keyLastPressed[16] = 0;
				break;

			case Canvas.KEY_POUND:
				keyLastPressed[18] = 0;
				break;

			case Canvas.KEY_STAR:
				keyLastPressed[17] = 0;
				break;

			case -1: // up
				keyLastPressed[0] = 0;
				break;

			case -2: // down
				keyLastPressed[1] = 0;
				break;

			case -3: // left
				keyLastPressed[2] = 0;
				break;

			case -4: // right
				keyLastPressed[3] = 0;
				break;

			case -5: // fire
				keyLastPressed[4] = 0;
				break;

			case -6: // left soft key
				keyLastPressed[5] = 0;
				break;

			case -7: // right soft key
				keyLastPressed[6] = 0;
				break;
		}

		// In state 31, releasing left or right drops that direction's flag. If the player is on
		// the ground, not busy and not in state 3, it then idles with animation 0, or walks in the
		// direction still held with animation 1.
		switch (GameWorld.state) {
			case 31:
				switch (keyCode) {
					case -4:
					case -3:
					case Canvas.KEY_NUM4:
					case Canvas.KEY_NUM6:
						switch (keyCode) {
							case -4:
							case Canvas.KEY_NUM6:
								GameScreen.movedRight = false;
								break;

							case -3:
							case Canvas.KEY_NUM4:
								GameScreen.movedLeft = false;
								break;
						}

						// When keyState is 0 nothing is held, so both flags are dropped even if
						// one was still set.
						if (keyState == 0) {
							GameScreen.movedLeft = false;
							GameScreen.movedRight = false;
						}

						if (screen.game.player.isOnGround() && !screen.game.player.busy && screen.game.player.state != 3) {
							if (!GameScreen.movedLeft && !GameScreen.movedRight) {
								screen.game.player.setAnim((byte) 0);
								return;
							}

							if (screen.game.player.isOnGround()) {
								if (GameScreen.movedLeft) {
									screen.game.player.walk((byte) 3);
								}
								if (GameScreen.movedRight) {
									screen.game.player.walk((byte) 4);
								}
								screen.game.player.setAnim((byte) 1);
								return;
							}

							if (GameScreen.movedLeft) {
								screen.game.player.setFacingLeft(true);
							}
							if (GameScreen.movedRight) {
								screen.game.player.setFacingLeft(false);
							}
						}
						return;
				}
				break;
		}
	}

	protected final void hideNotify() {
		// The screen is paused whenever the canvas is hidden, for example when another displayable
		// takes over.
		System.gc();
		screen.paused = true;
	}

	/**
	 * Maps a key code to a single-bit mask. Up through the right soft key take bits 0 to 6, keys 0
	 * to 9 take bits 7 to 16, star takes 17 and pound takes 18; unknown codes give 0.
	 */
	private static int keyMask(int code) {
		int r = 0;

		switch (code) {
			case Canvas.KEY_STAR:
				r = 131072;
				break;

			case Canvas.KEY_POUND:
				r = 262144;
				break;

			case Canvas.KEY_NUM0:
				r = 128;
				break;

			case Canvas.KEY_NUM1:
				r = 256;
				break;

			case Canvas.KEY_NUM2:
				r = 512;
				break;

			case Canvas.KEY_NUM3:
				r = 1024;
				break;

			case Canvas.KEY_NUM4:
				r = 2048;
				break;

			case Canvas.KEY_NUM5:
				r = 4096;
				break;

			case Canvas.KEY_NUM6:
				r = 8192;
				break;

			case Canvas.KEY_NUM7:
				r = 16384;
				break;

			case Canvas.KEY_NUM8:
				r = 32768;
				break;

			case Canvas.KEY_NUM9:
				r = 65536;
				break;

			case -1: // up
				r = 1;
				break;

			case -2: // down
				r = 2;
				break;

			case -3: // left
				r = 4;
				break;

			case -4: // right
				r = 8;
				break;

			case -5: // fire
				r = 16;
				break;

			case -6: // left soft key
				r = 32;
				break;

			case -7: // right soft key
				r = 64;
				break;
		}
		return r;
	}

	/**
	 * bit is a bit index, not a mask. With holdTime 0 the key reports on every poll while held.
	 * Otherwise it reports once every holdTime + 1 polls; e.g. holdTime 3 gives true, false,
	 * false, false, true.
	 */
	public static boolean consumeKey(int bit, int holdTime) {
		int mask = (1 << bit);
		int state = (keyState & mask);

		if (state == mask) {
			if (holdTime == 0) {
				return true;
			}
			// The counter rises by one on each poll until it passes holdTime, then returns to 1.
			// keyReleased sets it back to 0.
			if (keyLastPressed[bit] <= holdTime && keyLastPressed[bit] != 0) {
				keyLastPressed[bit]++;
				return false;
			}
			keyLastPressed[bit] = 1;
			return true;

		} else {
			return false;
		}
	}

	public final void paint(Graphics graphics) {
		if (g != graphics) {
			g = graphics;
		}

		if (graphics.getFont() != font) {
			graphics.setFont(font);
		}

		// The view is filled red first, so any area the screen leaves undrawn shows red.
		graphics.setColor(0xFF0000);
		graphics.fillRect(0, 0, viewWidth, viewHeight);
		screen.render(graphics);
	}

	public final void run() {
		while (running) {
			frameCount++;
			frameTime = System.currentTimeMillis();
			repaint(0, 0, viewWidth, viewHeight);
			// For example, a frame that took 30 ms sleeps for 70 ms; a frame of 100 ms or more
			// skips the sleep.
			frameTime = System.currentTimeMillis() - frameTime;

			// cap at one frame per 100 ms
			if (frameTime < 100L) {
				try {
					Thread.sleep(100L - frameTime);
				} catch (Exception e) {
				}
			}
		}
	}
}
