/*
 * Draws animated markers over world positions and offers static helpers for drawing images, text
 * and digit strips. Each drawn marker is an aura from buttonImage plus a 7-pixel digit cell from
 * numberImage. Some types also get an arrow burst from arrowImage. All are placed by converting
 * world coordinates through GameWorld.toViewX and toViewY. nextFrame steps frame through 0 to 3,
 * which picks one of two poses for the aura and the digit. Every drawBurst call advances animStep
 * through 0 to 5. showHint must run before drawEntity paints a hint type, because those cases
 * paint messageBox and then fall through to a plain marker.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HudRenderer {
    /**
     * Parallel arrays read by drawAll: entry i gives the marker type, the world x and the world y,
     * and only the first drawCount entries are used.
     */
    private byte[] types;
    private int[] xs;
    private int[] ys;
    /**
     * Static, so one count is shared by every instance; HudRenderer(int) resets it to 0, and with
     * 0 drawAll draws nothing.
     */
    private static int drawCount;
    /**
     * Sprite sheets are assigned from outside; a null sheet makes drawClipped and drawRotated skip
     * the draw, so missing art draws nothing.
     */
    public Image buttonImage;
    public Image arrowImage;
    public Image numberImage;
    /**
     * Kept in 0..3 by nextFrame; drawAura and drawRing use frames 0-1 for one pose and frames 2-3
     * for the other.
     */
    private int frame;
    /**
     * Kept in 0..5 and advanced once per drawBurst call, so several bursts drawn in one frame each
     * move it on.
     */
    private int animStep;
    /**
     * Current hint box, replaced by showHint and painted by drawEntity for hint types while the
     * input's hintVisible flag is set.
     */
    private TextBox messageBox;

    /**
     * Resets animStep and the shared drawCount, so markers counted through any earlier instance
     * stop being drawn by drawAll.
     */
    public HudRenderer(int capacity) {
        animStep = 0;
        drawCount = 0;
    }

    /**
     * Draws each counted marker by its type byte, using the same aura, digit and burst as
     * drawEntity's plain cases (type 2 gives digit 3 and burst kind 1). Types not listed, such as
     * 4 or 17, draw nothing here.
     */
    public final void drawAll(Graphics g) {
        if (drawCount > 0) {
            for (int i = 0; i < drawCount; i++) {
                switch (types[i]) {
                case 1:
                    drawAura(g, xs[i], ys[i]);
                    drawRing(g, 1, xs[i], ys[i]);
                    drawBurst(g, (byte) 0, xs[i], ys[i]);
                    break;
                case 2:
                    drawAura(g, xs[i], ys[i]);
                    drawRing(g, 3, xs[i], ys[i]);
                    drawBurst(g, (byte) 1, xs[i], ys[i]);
                    break;
                case 3:
                    drawAura(g, xs[i], ys[i]);
                    drawRing(g, 2, xs[i], ys[i]);
                    drawBurst(g, (byte) 2, xs[i], ys[i]);
                    break;
                case 5:
                    drawAura(g, xs[i], ys[i]);
                    drawRing(g, 0, xs[i], ys[i]);
                    break;
                case 6:
                    drawAura(g, xs[i], ys[i]);
                    drawRing(g, 1, xs[i], ys[i]);
                    break;
                case 7:
                    drawAura(g, xs[i], ys[i]);
                    drawRing(g, 2, xs[i], ys[i]);
                    break;
                case 8:
                    drawAura(g, xs[i], ys[i]);
                    drawRing(g, 3, xs[i], ys[i]);
                    break;
                case 9:
                    drawAura(g, xs[i], ys[i]);
                    drawRing(g, 4, xs[i], ys[i]);
                    break;
                case 10:
                    drawAura(g, xs[i], ys[i]);
                    drawRing(g, 5, xs[i], ys[i]);
                    break;
                case 11:
                    drawAura(g, xs[i], ys[i]);
                    drawRing(g, 6, xs[i], ys[i]);
                    break;
                case 12:
                    drawAura(g, xs[i], ys[i]);
                    drawRing(g, 7, xs[i], ys[i]);
                    break;
                case 13:
                    drawAura(g, xs[i], ys[i]);
                    drawRing(g, 8, xs[i], ys[i]);
                    break;
                case 14:
                    drawAura(g, xs[i], ys[i]);
                    drawRing(g, 9, xs[i], ys[i]);
                    break;
                case 15:
                    drawAura(g, xs[i], ys[i]);
                    drawRing(g, 10, xs[i], ys[i]);
                    break;
                case 16:
                    drawAura(g, xs[i], ys[i]);
                    drawRing(g, 11, xs[i], ys[i]);
                    break;
                case 18:
                    drawAura(g, xs[i], ys[i]);
                    drawRing(g, 6, xs[i], ys[i]);
                    drawBurst(g, (byte) 4, xs[i], ys[i]);
                    break;
                }
            }
        }
    }

    /**
     * Replaces messageBox with a new TextBox holding the hint string for entityType 19 to 27; any
     * other type yields a box with empty text.
     */
    public final void showHint(byte entityType) {
        String text = "";
        switch (entityType) {
        case 19:
            text = "Ấn phím 4 và 6 để di chuyển trái phải";
            break;
        case 20:
            text = "Cẩn thận bẫy!  Ấn phím 1, phím 2 (trên), phím 3 để tiến hành nhảy";
            break;
        case 21:
            text = "Phím điều khiển có thể nhảy lần 2";
            break;
        case 22:
            text = "Ấn phím 5 (ở giữa) để tấn công";
            break;
        case 23:
            text = "Tấn công chia thành 3 đoạn, ấn phím 5 để tiếp tục tấn công";
            break;
        case 24:
            text = "Ấn phím 5 ra đòn cuối cùng";
            break;
        case 25:
            text = "Đặc sắc của trò chơi là có thể tùy ý kết hợp thời gian và các loại kỹ năng với nhau, ấn phím * sử dụng Tiềm Long tấn công kẻ địch";
            break;
        case 26:
            text = "Ấn phím # để sử dụng kỹ năng Uyển Long, trong trò chơi các kỹ năng có thể kết hợp tùy ý";
            break;
        case 27:
            text = "Ấn phím 0 để sử dụng kỹ năng";
        }
        // A previous box is cleared before the new one replaces it; on the first call messageBox
        // is null and this step is skipped.
        if (messageBox != null) {
            messageBox.clear();
            messageBox = null;
        }
        messageBox = new TextBox((byte) 8, text, 0, 0, MainCanvas.canvasWidth, 23, false);
    }

    /**
     * Draws one marker at a world point. Hint types first paint messageBox when hintVisible is
     * set, then fall through into the case below them. So 27 draws like 5 (digit 0), 22-24 like 10
     * (digit 5), 26 like 15, 25 like 16, 19 like 18, and 20-21 like 2. Types 0, 4 and unlisted
     * values draw nothing.
     */
    public final void drawEntity(Graphics g, int entityType, int worldX, int worldY) {
        switch (entityType) {
        case 0:
        case 4:
        default:
            break;
        case 27:
            // Needs messageBox from an earlier showHint call; with hintVisible set and no box,
            // this throws NullPointerException.
            if (_Project.app.canvas.screen.input.hintVisible) {
                messageBox.paint(g);
            }
        case 5:
            drawAura(g, worldX, worldY);
            drawRing(g, 0, worldX, worldY);
            break;
        case 6:
            drawAura(g, worldX, worldY);
            drawRing(g, 1, worldX, worldY);
            break;
        case 7:
            drawAura(g, worldX, worldY);
            drawRing(g, 2, worldX, worldY);
            break;
        case 8:
            drawAura(g, worldX, worldY);
            drawRing(g, 3, worldX, worldY);
            break;
        case 9:
            drawAura(g, worldX, worldY);
            drawRing(g, 4, worldX, worldY);
            break;
        case 22: // fall through
        case 23:
        case 24:
            if (_Project.app.canvas.screen.input.hintVisible) {
                messageBox.paint(g);
            }
        case 10:
            drawAura(g, worldX, worldY);
            drawRing(g, 5, worldX, worldY);
            break;
        case 11:
            drawAura(g, worldX, worldY);
            drawRing(g, 6, worldX, worldY);
            break;
        case 12:
            drawAura(g, worldX, worldY);
            drawRing(g, 7, worldX, worldY);
            break;
        case 13:
            drawAura(g, worldX, worldY);
            drawRing(g, 8, worldX, worldY);
            break;
        case 14:
            drawAura(g, worldX, worldY);
            drawRing(g, 9, worldX, worldY);
            break;
        case 26:
            if (_Project.app.canvas.screen.input.hintVisible) {
                messageBox.paint(g);
            }
        case 15:
            drawAura(g, worldX, worldY);
            drawRing(g, 10, worldX, worldY);
            break;
        case 25:
            if (_Project.app.canvas.screen.input.hintVisible) {
                messageBox.paint(g);
            }
        case 16:
            drawAura(g, worldX, worldY);
            drawRing(g, 11, worldX, worldY);
            break;
        case 1:
            drawAura(g, worldX, worldY);
            drawRing(g, 1, worldX, worldY);
            drawBurst(g, (byte) 0, worldX, worldY);
            break;
        case 3:
            drawAura(g, worldX, worldY);
            drawRing(g, 2, worldX, worldY);
            drawBurst(g, (byte) 2, worldX, worldY);
            break;
        case 17:
            drawAura(g, worldX, worldY);
            drawRing(g, 4, worldX, worldY);
            drawBurst(g, (byte) 3, worldX, worldY);
            break;
        case 19:
            if (_Project.app.canvas.screen.input.hintVisible) {
                messageBox.paint(g);
            }
        case 18:
            drawAura(g, worldX, worldY);
            drawRing(g, 6, worldX, worldY);
            drawBurst(g, (byte) 4, worldX, worldY);
            break;
        case 20:
        case 21:
            if (_Project.app.canvas.screen.input.hintVisible) {
                messageBox.paint(g);
            }
        case 2:
            drawAura(g, worldX, worldY);
            drawRing(g, 3, worldX, worldY);
            drawBurst(g, (byte) 1, worldX, worldY);
            break;
        }
    }

    /**
     * Cycles frame 0, 1, 2, 3, 0, so each of the two poses in drawAura and drawRing lasts two
     * calls.
     */
    public final void nextFrame() {
        if (frame + 1 < 4) {
            frame++;
        } else {
            frame = 0;
        }
    }

    private void drawAura(Graphics g, int worldX, int worldY) {
        // Frames 0-1 show the 19x20 cell at source x 0. Frames 2-3 show the 35x24 cell at source x
        // 19, moved 8 left and 2 up to offset the larger cell.
        switch (frame % 4) {
        case 0:
        case 1:
            drawClipped(g, buttonImage, GameWorld.toViewX(worldX), GameWorld.toViewY(worldY), 0, 0, 19, 20);
            break;
        case 2:
        case 3:
            drawClipped(g, buttonImage, GameWorld.toViewX(worldX) - 8, GameWorld.toViewY(worldY) - 2, 19, 0, 35, 24);
            break;
        }
    }

    /**
     * Cell n of numberImage starts at source x n*7, so sequence 3 reads columns 21 to 27. The cell
     * sits 6 right of the view point, and 5 down in frames 0-1 or 7 down in frames 2-3, giving a
     * 2-pixel bob.
     */
    private void drawRing(Graphics g, int sequence, int worldX, int worldY) {
        switch (frame % 4) {
        case 0:
        case 1:
            drawClipped(g, numberImage, GameWorld.toViewX(worldX) + 9 - 3, GameWorld.toViewY(worldY) + 9 - 4, sequence * 7, 0, 7, 7);
            break;
        case 2:
        case 3:
            drawClipped(g, numberImage, GameWorld.toViewX(worldX) + 9 - 3, GameWorld.toViewY(worldY) + 9 - 2, sequence * 7, 0, 7, 7);
            break;
        }
    }

    private void drawBurst(Graphics g, byte kind, int worldX, int worldY) {
        int step = 0;
        // animStep 0..5 maps to step 0, 1, 2, 3, 2, 0, so kinds 0 and 1 play their four cells
        // forward and then partly back.
        switch (animStep) {
        case 0:
            step = 0;
            break;
        case 1:
            step = 1;
            break;
        case 2:
            step = 2;
            break;
        case 3:
            step = 3;
            break;
        case 4:
            step = 2;
            break;
        case 5:
            step = 0;
            break;
        }
        switch (kind) {
        // Kind 0 reads the cells left to right at source x 0, 17, 34 and 51, and moves 1 pixel
        // right per step.
        case 0:
            switch (step) {
            case 0:
                drawClipped(g, arrowImage, GameWorld.toViewX(worldX) - 18, GameWorld.toViewY(worldY) - 2 - 30, 0, 0, 17, 16);
                break;
            case 1:
                drawClipped(g, arrowImage, GameWorld.toViewX(worldX) - 18 + 1, GameWorld.toViewY(worldY) - 2 - 30, 17, 0, 17, 16);
                break;
            case 2:
                drawClipped(g, arrowImage, GameWorld.toViewX(worldX) - 18 + 2, GameWorld.toViewY(worldY) - 2 - 30 - 1, 34, 0, 17, 17);
                break;
            case 3:
                drawClipped(g, arrowImage, GameWorld.toViewX(worldX) - 18 + 3, GameWorld.toViewY(worldY) - 2 - 30, 51, 0, 16, 17);
                break;
            }
            break;
        // Kind 1 reads cells at source x 50, 33, 16 and 0 through drawRotated with index 4, which
        // getAngle turns into a horizontal flip. It is placed right of the point and moves 1 pixel
        // left per step.
        case 1:
            switch (step) {
            case 0:
                drawRotated(g, arrowImage, GameWorld.toViewX(worldX) + 24, GameWorld.toViewY(worldY) - 2 - 19, 50, 0, 17, 16, (byte) 4);
                break;
            case 1:
                drawRotated(g, arrowImage, GameWorld.toViewX(worldX) + 24 - 1, GameWorld.toViewY(worldY) - 2 - 19, 33, 0, 17, 16, (byte) 4);
                break;
            case 2:
                drawRotated(g, arrowImage, GameWorld.toViewX(worldX) + 24 - 2, GameWorld.toViewY(worldY) - 2 - 19 - 1, 16, 0, 17, 17, (byte) 4);
                break;
            case 3:
                drawRotated(g, arrowImage, GameWorld.toViewX(worldX) + 24 - 3, GameWorld.toViewY(worldY) - 2 - 19, 0, 0, 16, 17, (byte) 4);
                break;
            }
            break;
        // Kinds 2 to 4 ignore step and draw one fixed cell. Kind 2 uses index 3, a 90-degree
        // rotation. Kinds 3 and 4 draw the 18x13 cell at source y 16, flipped to the left of the
        // point or unflipped to its right.
        case 2:
            drawRotated(g, arrowImage, GameWorld.toViewX(worldX) - 16 + 20, GameWorld.toViewY(worldY) - 25 - 43, 0, 0, 20, 43, (byte) 3);
            break;
        case 3:
            drawRotated(g, arrowImage, GameWorld.toViewX(worldX) - 30 + 2, GameWorld.toViewY(worldY), 0, 16, 18, 13, (byte) 4);
            break;
        case 4:
            drawClipped(g, arrowImage, GameWorld.toViewX(worldX) + 32, GameWorld.toViewY(worldY), 0, 16, 18, 13);
            break;
        }
        // Wraps after 5, so the next drawBurst call, for any marker, uses the next step.
        if (animStep + 1 <= 5) {
            animStep++;
        } else {
            animStep = 0;
        }
    }

    /**
     * Maps an index to a DirectGraphics manipulation value. Indexes 1-3 give rotations of 270, 180
     * and 90, and 4 gives FLIP_HORIZONTAL (8192). Indexes 5-7 add that flip to the same rotations,
     * so 5 gives 8192 + 270 = 8462. Index 0 and any other value give 0, meaning no change.
     */
    public static int getAngle(int index) {
        int angle = 0;
        switch (index) {
        case 1:
            angle = 270;
            break;
        case 2:
            angle = 180;
            break;
        case 3:
            angle = 90;
            break;
        case 4:
            angle = 8192;
            break;
        case 5:
            angle = 8462;
            break;
        case 6:
            angle = 8372;
            break;
        case 7:
            angle = 8282;
            break;
        }
        return angle;
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
        // Color is set on g and stays in effect for whatever g draws next; the same holds for
        // fillRect and drawText.
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }

    public static void fillRect(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    public static void drawText(Graphics g, String text, int x, int y, int color, int align) {
        g.setColor(color);
        g.drawString(text, x, y, align);
    }

    /**
     * Paints the outline color one pixel left, right, down and up, then the text color last so the
     * main text covers the four copies; g is left set to textColor.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int textColor, int outlineColor, int align) {
        g.setColor(outlineColor);
        g.drawString(text, x + 1, y, align);
        g.drawString(text, x - 1, y, align);
        g.drawString(text, x, y + 1, align);
        g.drawString(text, x, y - 1, align);
        g.setColor(textColor);
        g.drawString(text, x, y, align);
    }

    /**
     * In MIDP, anchor 0 is treated as TOP|LEFT, so x,y is the image's top-left corner; null images
     * are skipped.
     */
    public static void drawImage(Graphics g, Image image, int x, int y) {
        if (image != null) {
            g.drawImage(image, x, y, 0);
        }
    }

    /**
     * Shows only the srcWidth x srcHeight region at srcX,srcY: the clip is set to the destination
     * rectangle and the whole image is drawn shifted by -srcX,-srcY. For example, destX 100 with
     * srcX 21 and width 7 puts the image at 79, and the clip 100..106 shows source columns 21..27.
     */
    public static void drawClipped(Graphics g, Image image, int destX, int destY, int srcX, int srcY, int srcWidth, int srcHeight) {
        if (image != null && srcWidth > 0 && srcHeight > 0) {
            int savedX = g.getClipX();
            int savedY = g.getClipY();
            int savedW = g.getClipWidth();
            int savedH = g.getClipHeight();
            g.setClip(destX, destY, srcWidth, srcHeight);
            g.drawImage(image, destX - srcX, destY - srcY, 0);
            // Restoring the caller's clip stops later drawing from being cut to this small
            // rectangle.
            g.setClip(savedX, savedY, savedW, savedH);
        }
    }

    /**
     * Uses the same clip-window step as drawClipped but draws through DirectGraphics with the
     * manipulation from getAngle(transform). Which source pixels appear in the window depends on
     * that manipulation.
     */
    private static void drawRotated(Graphics g, Image image, int destX, int destY, int srcX, int srcY, int srcWidth, int srcHeight, byte transform) {
        if (image != null && srcWidth > 0 && srcHeight > 0) {
            int savedX = g.getClipX();
            int savedY = g.getClipY();
            int savedW = g.getClipWidth();
            int savedH = g.getClipHeight();
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            g.setClip(destX, destY, srcWidth, srcHeight);
            dg.drawImage(image, destX - srcX, destY - srcY, 0, getAngle(transform));
            g.setClip(savedX, savedY, savedW, savedH);
        }
    }

    /**
     * Draws the decimal digits of |value| from a strip of cellWidth-wide cells ordered 0 to 9.
     * align 1 centers on x, align 2 right-aligns, and anything else keeps x as the left edge. For
     * example, value -45, cellWidth 8, align 1 and x 100 give text "45", width 16 and start 92,
     * with '4' read from source x 32.
     */
    public static void drawNumber(Graphics g, Image image, int value, int x, int y, int cellWidth, int cellHeight, int spacing, boolean unused, int align) {
        int absVal = Math.abs(value);
        String text = Integer.toString(absVal);
        int totalWidth = text.length() * cellWidth;
        int startX = x;
        if (align != 0) {
            if (align == 1) {
                startX = x - (totalWidth >> 1);
            } else if (align == 2) {
                startX = x - totalWidth;
            }
        }
        for (int i = 0; i < text.length(); i++) {
            drawClipped(g, image, startX, y, (text.charAt(i) - '0') * cellWidth, 0, cellWidth, cellHeight);
            startX += cellWidth;
        }
    }

    /**
     * Leaves every field at its default; unlike HudRenderer(int), it does not reset the shared
     * drawCount.
     */
    public HudRenderer() {
    }
}
