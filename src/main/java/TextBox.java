/*
 * Lays out and draws a block of text inside a clip box, in a style chosen by the style number.
 * Styles cover static, paged, vertically scrolling and horizontally scrolling text, some outlined
 * or with a scroll bar. The constructor wraps the text into lines, works out centering offsets and
 * a start position, and marks the box finished when every line fits. paint must be called once per
 * frame; for the moving styles it calls scroll, which shifts x or y a few pixels per call.
 * pageDown, scrollUp and scrollDown move firstLine for the paged styles, and clear drops the
 * lines.
 */
import javax.microedition.lcdui.Graphics;

public final class TextBox {
	private byte style;
	private String[] lines;
	private int x, y, textOffsetX, textOffsetY, visibleLines, firstLine, clipX, clipY, width, height;
	private byte scrollState;
	private int scrollTicks = 0;
	private boolean finished = false;

	public TextBox(byte style, String text, int x, int y, int width, int height, boolean parseResource) {
		this.style = style;
		
		// Any exception from reading or wrapping is printed and not rethrown, and construction
		// carries on with whatever lines holds.
		try {
			switch (style) {
				case 3:
					// Style 3 keeps the text as one unwrapped line.
					lines = new String[1];
					lines[0] = text;
					break;
	
				case 6:
					if (parseResource) {
						String str = ResourceReader.readTextResource(text);
						lines = Utils.wrapText(str, MainCanvas.font, width);
	
					} else {
						lines = LineWrapper.wrap(text, width);
					}
					break;
	
				default:
					if (parseResource) {
						String str = ResourceReader.readTextResource(text);
						lines = LineWrapper.wrap(str, width);
	
					} else {
						lines = LineWrapper.wrap(text, width);
					}
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		int maxWidth = 0;

		for (int i = 0; i < lines.length; i++) {
			if (maxWidth < MainCanvas.font.stringWidth(lines[i])) {
				maxWidth = MainCanvas.font.stringWidth(lines[i]);
			}
		}

		// Centers the widest line. For example, a width of 160 with a widest line of 100 gives an
		// offset of 30.
		textOffsetX = (width - maxWidth) / 2;
		// Centers the block vertically. For example, a height of 60 with 3 lines of 12 px gives
		// (60 - 36) / 2 = 12.
		textOffsetY = (height - (lines.length * MainCanvas.fontHeight)) / 2;
		// Whole lines only, so a height of 60 with 12 px lines gives 5 visible lines.
		visibleLines = (height / MainCanvas.fontHeight);

		switch (this.style) {
			// single line scrolling to the left, vertically centered
			case 3:
				// The line starts at the horizontal middle and is centered vertically on its own
				// height.
				this.x = x + (width / 2);
				this.y = y + (height / 2) - (MainCanvas.fontHeight / 2);
				break;

			// paged text
			case 4:
			case 5:
			case 6:
				// Uses the remainder of the width after dividing by the sample string's width,
				// halved. For example, a width of 160 with a sample width of 24 gives 16 / 2 = 8.
				// A height of 64 with 12 px lines gives 4 / 2 = 2.
				textOffsetX = (width % MainCanvas.font.stringWidth("\ufffd\ufffd") / 2);
				textOffsetY = (height % MainCanvas.fontHeight / 2);
				this.x = x;
				this.y = y;

				if (visibleLines >= lines.length) {
					// When everything fits on one page, the box counts as finished at once, so
					// pageDown returns true on its first call.
					finished = true;
				}
				break;

			// scrolls up endlessly when the text does not fit
			case 2:
				this.x = x;

				if (visibleLines >= lines.length) {
					this.y = y;
					scrollState = 0;
					finished = true;

				} else {
					// The text starts just below the bottom edge and enters from there.
					this.y = y + (height);
					scrollState = 1;
				}
				break;

			// scrolls up from the middle when the text does not fit
			case 0:
				this.x = x;

				if (visibleLines >= lines.length) {
					this.y = y;
					scrollState = 0;
					finished = true;

				} else {
					// The text starts halfway down the box.
					this.y = y + (height / 2);
					scrollState = 1;
				}
				break;

			// static text
			case 1:
				this.x = x;
				this.y = y;
				scrollState = 0;
				break;

			case 7:
				textOffsetX = (width % MainCanvas.font.stringWidth("\ufffd\ufffd") / 2);
				textOffsetY = (height % MainCanvas.fontHeight / 2);
				this.x = x;
				this.y = y;

				if (visibleLines >= lines.length) {
					finished = true;
				}
				break;

			// single line scrolling to the left
			case 8:
				// This ignores the x argument. For example, a width of 150 on a 176 px canvas
				// starts at 150 - 58 = 92.
				this.x = (width) - (MainCanvas.canvasWidth / 3);
				this.y = y;

				// The wrapped lines are replaced by the raw text as a single line.
				lines = new String[1];
				lines[0] = text;
				textOffsetX = 0;
				textOffsetY = (height / 2) - (MainCanvas.fontHeight / 2);
				break;

			case 15:
				this.x = x;

				if (visibleLines >= lines.length) {
					this.y = y;
					scrollState = 0;
					finished = true;

				} else {
					this.y = y + (height);
					scrollState = 1;
				}
				textOffsetY = (height % MainCanvas.fontHeight / 2);
				break;

			case 16:
				this.x = x;

				if (visibleLines >= lines.length) {
					this.y = y;
					scrollState = 0;
					finished = true;

				} else {
					// Both branches leave scrollState at 0, so only scrollUp and scrollDown move
					// this text.
					this.y = y;
					scrollState = 0;
				}
				textOffsetY = (height % MainCanvas.fontHeight / 2);
				break;

			// scrolls up from the bottom until the text is gone
			case 11:
				textOffsetX = 0;
				textOffsetY = height;
				this.x = x;
				// The text starts below the box.
				this.y = y + height;
				break;

			case 9:
			case 10:
				textOffsetX = (width % MainCanvas.font.stringWidth("\ufffd\ufffd") / 2);
				textOffsetY = (height % MainCanvas.fontHeight / 2);
				this.x = x;
				this.y = y;

				if (visibleLines >= lines.length) {
					finished = true;
				}
				break;
		}

		// These are the constructor arguments, not the adjusted this.x and this.y, so the clip box
		// stays at the position the caller gave.
		clipX = x;
		clipY = y;
		this.width = width;
		this.height = height;
	}

	private void scroll() {
		switch (style) {
			case 3:
				// The text moves left 3 px per frame until its right end reaches the box's left
				// edge, then restarts at the right edge. For example, a 90 px line starting at
				// clipX + 40 stops once x reaches clipX - 90.
				if (x + (MainCanvas.font.stringWidth(lines[0])) > clipX) {
					x -= 3;

				} else {
					x = (clipX + width);
				}
				break;

			case 8:
				if (x + (MainCanvas.font.stringWidth(lines[0])) > clipX) {
					x -= 5;

				} else {
					x = (clipX + width);
				}
				break;

			case 0:
				// The text moves up 1 px per frame until the bottom of the last line reaches the
				// middle row of the box. Then 11 more calls pass before finished is set.
				if (y + (lines.length * MainCanvas.fontHeight) > clipY + (visibleLines / 2) * MainCanvas.fontHeight) {
					y--;

				} else {
					scrollTicks++;

					if (scrollTicks > 10) {
						finished = true;
					}
				}
				break;

			case 2:
			case 15:
				// The extra line of height makes the last line leave completely before the text
				// restarts from the bottom edge. These styles never set finished.
				if (y + ((lines.length + 1) * MainCanvas.fontHeight) > clipY) {
					y--;

				} else {
					y = (clipY + height);
				}
				break;

			case 11:
				// The text moves up 2 px per frame until every line is above the top edge.
				// finished is set on the 11th call after that.
				if (y + (lines.length * MainCanvas.fontHeight) > clipY) {
					y -= 2;

				} else {
					scrollTicks++;

					if (scrollTicks > 10) {
						finished = true;
					}
				}
				break;
		}
	}

	public final boolean isFinished() {
		return finished;
	}

	public final void paint(Graphics g) {
		// The clip is 15 px wider than the box itself.
		g.setClip(clipX, clipY, (width + 15), height);

		switch (style) {
			case 3:
				// black outline around white text
				HudRenderer.drawText(g, lines[0], x - 1, y, 0, 0);
				HudRenderer.drawText(g, lines[0], x + 1, y, 0, 0);
				HudRenderer.drawText(g, lines[0], x, y - 1, 0, 0);
				HudRenderer.drawText(g, lines[0], x, y + 1, 0, 0);
				HudRenderer.drawText(g, lines[0], x, y, 0xFFFFFF, 0);

				scroll();
				break;

			case 8:
				scroll();
				HudRenderer.drawText(g, lines[0], x, y, 0xFFFFFF, 0);
				break;

			case 11:
				scroll();

				for (int i = 0; i < lines.length; i++) {
					HudRenderer.drawText(g, lines[i], x, (y + (i * MainCanvas.fontHeight)), 0xFFFFFF, 0);
				}
				break;

			case 0:
				switch (scrollState) {
					case 1:
						for (int i = 0; i < lines.length; i++) {
							// Only lines that overlap the box vertically are drawn: a line's
							// bottom must be below clipY and its top above clipY + height.
							if ((y + ((i + 1) * MainCanvas.fontHeight) > clipY) && (y + (i * MainCanvas.fontHeight) < clipY + height)) {
								HudRenderer.drawText(g, lines[i], x + textOffsetX, (y + (i * MainCanvas.fontHeight)), 0xFFD76B, 0);
							}
						}
						scroll();
						break;
	
					case 0:
						for (int i = 0; i < lines.length; i++) {
							HudRenderer.drawText(g, lines[i], x, (y + (i * MainCanvas.fontHeight)), 0xFFD76B, 0);
						}
						break;
				}

				// black bands over the top and bottom edges while scrolling
				if (scrollState == 1) {
					// Ten 1 px bars make a 10 px black band at each edge.
					for (int i = 0; i < 10; i++) {
						GameScreen.drawBar(g, clipX, (clipY + i), width, 1, 0);
						GameScreen.drawBar(g, clipX, (clipY + height) - (10) + i, width, 1, 0);
					}
				}
				break;

			case 1:
				for (int i = 0; i < lines.length; i++) {
					HudRenderer.drawText(g, lines[i], x + textOffsetX, (y + textOffsetY + (i * MainCanvas.fontHeight)), 0xFFD76B, 0);
				}
				break;

			case 15:
				switch (scrollState) {
					case 1:
						for (int i = 0; i < lines.length; i++) {
							if ((y + ((i + 1) * MainCanvas.fontHeight) > clipY) && (y + (i * MainCanvas.fontHeight) < clipY + height)) {
								HudRenderer.drawText(g, lines[i], x + textOffsetX, (y + (i * MainCanvas.fontHeight)), 0xFFFFFF, 0);
							}
						}
						scroll();
						break;

					case 0:
						for (int i = 0; i < lines.length; i++) {					
							HudRenderer.drawText(g, lines[i], x + textOffsetX, (y + textOffsetY + (i * MainCanvas.fontHeight)), 0xFFFFFF, 0);
						}
						break;
				}
				break;

			case 2:
				switch (scrollState) {
					case 1:
						for (int i = 0; i < lines.length; i++) {
							HudRenderer.drawText(g, lines[i], x + textOffsetX, (y + (i * MainCanvas.fontHeight)), 0xFFFFFF, 0);
						}
						scroll();
						break;

					case 0:
						for (int i = 0; i < lines.length; i++) {
							HudRenderer.drawText(g, lines[i], x + textOffsetX, (y + textOffsetY + (i * MainCanvas.fontHeight)), 0xFFFFFF, 0);
						}
						break;
				}
				break;

			case 4:
			case 5:
			case 6:
			case 10:

				// Draws up to one page starting at firstLine. The bounds check stops at the end of
				// the text when the last page is partly filled.
				for (int i = 0; i < visibleLines; i++) {				
					if (i + firstLine < lines.length) {
						HudRenderer.drawText(g, lines[i + firstLine], x + textOffsetX, (y + textOffsetY + (i * MainCanvas.fontHeight)), 0, 0);
					}
				}
				break;

			case 9:

				for (int i = 0; i < visibleLines; i++) {
					if (i + firstLine < lines.length) {
						// The clip is reset to the whole canvas before each line, so outline
						// pixels that fall outside the box still show.
						g.setClip(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
						HudRenderer.drawText(g, lines[i + firstLine], (x + textOffsetX) - 1, (y + textOffsetY + (i * MainCanvas.fontHeight)), 0, 0);
						HudRenderer.drawText(g, lines[i + firstLine], (x + textOffsetX) + 1, (y + textOffsetY + (i * MainCanvas.fontHeight)), 0, 0);
						HudRenderer.drawText(g, lines[i + firstLine], (x + textOffsetX), (y + textOffsetY + (i * MainCanvas.fontHeight)) - 1, 0, 0);
						HudRenderer.drawText(g, lines[i + firstLine], (x + textOffsetX), (y + textOffsetY + (i * MainCanvas.fontHeight)) + 1, 0, 0);
						HudRenderer.drawText(g, lines[i + firstLine], (x + textOffsetX), (y + textOffsetY + (i * MainCanvas.fontHeight)), 0xFFFFFF, 0);
					}
				}

				// more text follows: show the indicator
				if (firstLine + visibleLines < lines.length) {
					_Project.app.canvas.screen.guideUi.drawEntity(g, 5, ((MainCanvas.canvasWidth / 2) - 8) + GameWorld.stage.getX(), 165 + GameWorld.stage.getY());
					_Project.app.canvas.screen.guideUi.nextFrame();
				}
				break;

			case 7:

				for (int i = 0; i < visibleLines; i++) {
					if (i + firstLine < lines.length) {
						g.setClip(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
						HudRenderer.drawText(g, lines[i + firstLine], x + textOffsetX, (y + textOffsetY + (i * MainCanvas.fontHeight)), 0, 0);
					}
				}

				// The scroll bar sits 3 px to the right of the box.
				GameScreen.drawScrollBar(g, x + (width) + 3, y, 15, height, lines.length, visibleLines, firstLine);
				break;

			case 16:
				for (int i = 0; i < visibleLines; i++) {				
					if (i + firstLine < lines.length) {
						HudRenderer.drawText(g, lines[i + firstLine], x + textOffsetX, (y + textOffsetY + (i * MainCanvas.fontHeight)), 0xFFFFFF, 0);
					}
				}

				g.setClip(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
				GameScreen.drawScrollBar(g, x + (width) + 3, y, 15, height, lines.length, visibleLines, firstLine);
				break;
		}
		// Restores a full-width clip up to the view height for whatever is drawn next.
		g.setClip(0, 0, MainCanvas.canvasWidth, MainCanvas.viewHeight);
	}

	public final boolean pageDown() {
		// Returns true when no further page exists; otherwise it advances one page and returns
		// false. For example, with 12 lines and 5 visible, firstLine goes 0 to 5, then to 10
		// (which sets finished), and the next call returns true.
		if (finished || (firstLine + visibleLines >= lines.length)) {
			return true;

		} else {
			firstLine += visibleLines;

			if (firstLine + visibleLines >= lines.length) {
				finished = true;
			}
		}
		return false;
	}

	public final void scrollUp() {
		if (firstLine - 1 >= 0) {
			firstLine--;
		}
	}

	public final void scrollDown() {
		// Keeps firstLine within 0 to lines.length - visibleLines. For example, 12 lines with 5
		// visible allows at most 7.
		if (firstLine + 1 <= lines.length - visibleLines) {
			firstLine++;
		}
	}

	/**
	 * After clear, lines is null, so any call that reads lines would throw.
	 */
	public final void clear() {
		for (int i = 0; i < lines.length; i++) {
			lines[i] = null;
		}
		lines = null;
	}
}
