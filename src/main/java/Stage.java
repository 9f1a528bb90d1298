/*
 * Loads one stage and draws its backdrop. From the stage id, setStage picks the floor line, a
 * layout table for GameWorld, a stage number and a map image, and derives the scroll width.
 * setPosition then sets the scroll point and a vertical camera offset from the loaded image. move
 * shifts the scroll point, and draw paints a black screen with the map repeated across it.
 * Anything that reads the image needs setStage to have loaded one and release not to have run
 * since.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Stage {
    private Image mapImage;
    /**
     * This is static, so every Stage shares it, and it holds the floor line (the y every actor
     * stands on) from the last setStage call.
     */
    public static int groundY = 0;
    /**
     * Set by setStage: pixelWidth is the halved tileCount times 48, pixelHeight is the map image's
     * height, and both offsets start at 0.
     */
    public int offsetX;
    public int pixelWidth;
    public int offsetY;
    public int pixelHeight;
    public boolean isBusy = false;
    /**
     * Handed to GameWorld.layout by setStage. Stages 1 and 14 use stageLayout0, 2/15 use 1, 3/16
     * use 2, 11/17 use 3, 12/18 use 4, 13/19 use 5, 21 uses 6, 22 uses 7 and 25 uses 8.
     */
    private byte[][] stageLayout0 = { { 11, 25, 31, 36, 41, 45, 60, 66, 80, 85, 90 } };
    private byte[][] stageLayout1 = { { 15, 21, 27, 40, 46, 50, 75, 82, 90 } };
    private byte[][] stageLayout2 = { { 11, 18, 30, 52, 80 }, { 15, 26, 45, 60 } };
    private byte[][] stageLayout3 = { { 15, 32, 46, 68, 90 }, { 11, 40, 60, 80 } };
    private byte[][] stageLayout4 = { { 22, 30, 42, 65 }, { 15, 38, 60, 80 } };
    private byte[][] stageLayout5 = { { 11, 35, 50, 68 }, { 22, 40, 55, 84 } };
    private byte[][] stageLayout6 = { { 21, 32, 60, 87 }, { 22, 42, 80 } };
    private byte[][] stageLayout7 = { { 11, 32, 60, 87 }, { 15, 42, 80 } };
    private byte[][] stageLayout8 = { { 14, 45 } };
    /**
     * Reset to 0 by setPosition.
     */
    public int phase = 0;
    public int cameraY;
    private int posX;
    private int posY;
    /**
     * Holds the count after setStage halves it, rounding up: 22 becomes 11 and 11 becomes 6.
     */
    private int tileCount;

    public final void setStage(byte stage) {
        // Nulled first, so an unlisted id leaves GameWorld.layout null rather than keeping the
        // previous stage's table.
        GameWorld.layout = null;
        isBusy = false;
        GameWorld.stageId = stage;
        // Paired ids share a layout and a map; the second id of a pair differs only in groundY, so
        // 11 stands at 123 and 17 at 150.
        switch (stage) {
        case 11:
        case 17:
            groundY = 123;
            if (stage == 17) {
                groundY = 150;
            }
            tileCount = 22;
            GameWorld.stageNumber = 1;
            GameWorld.layout = stageLayout3;
            break;
        case 1:
        case 14:
            groundY = 150;
            if (stage == 14) {
                groundY = 138;
            }
            tileCount = 22;
            GameWorld.stageNumber = 1;
            GameWorld.layout = stageLayout0;
            break;
        case 12:
        case 18:
            groundY = 123;
            if (stage == 18) {
                groundY = 150;
            }
            tileCount = 22;
            GameWorld.stageNumber = 2;
            GameWorld.layout = stageLayout4;
            break;
        case 2:
        case 15:
            groundY = 150;
            if (stage == 15) {
                groundY = 138;
            }
            tileCount = 22;
            GameWorld.stageNumber = 2;
            GameWorld.layout = stageLayout1;
            break;
        case 3:
        case 16:
            groundY = 150;
            if (stage == 16) {
                groundY = 138;
            }
            tileCount = 22;
            GameWorld.stageNumber = 3;
            GameWorld.layout = stageLayout2;
            break;
        case 13:
        case 19:
            groundY = 123;
            if (stage == 19) {
                groundY = 150;
            }
            tileCount = 22;
            GameWorld.stageNumber = 3;
            GameWorld.layout = stageLayout5;
            break;
        case 21:
            groundY = 121;
            tileCount = 22;
            GameWorld.stageNumber = 4;
            GameWorld.layout = stageLayout6;
            break;
        case 22:
            groundY = 121;
            tileCount = 22;
            GameWorld.stageNumber = 4;
            GameWorld.layout = stageLayout7;
            break;
        case 25:
            groundY = 96;
            tileCount = 11;
            GameWorld.stageNumber = 5;
            GameWorld.layout = stageLayout8;
            break;
        }
        // Overwrites stageNumber for every id the first switch handles, giving each id its own
        // number: 1→2, 11→3, 2→4, 12→5, 3→6, 13→7, 14→8, 17→9, 15→10, 18→11, 16→12, 19→13, 21→14,
        // 22→15, 25→16.
        switch (GameWorld.stageId) {
        case 1:
            GameWorld.stageNumber = 2;
            break;
        case 2:
            GameWorld.stageNumber = 4;
            break;
        case 3:
            GameWorld.stageNumber = 6;
            break;
        case 11:
            GameWorld.stageNumber = 3;
            break;
        case 12:
            GameWorld.stageNumber = 5;
            break;
        case 13:
            GameWorld.stageNumber = 7;
            break;
        case 14:
            GameWorld.stageNumber = 8;
            break;
        case 15:
            GameWorld.stageNumber = 10;
            break;
        case 16:
            GameWorld.stageNumber = 12;
            break;
        case 17:
            GameWorld.stageNumber = 9;
            break;
        case 18:
            GameWorld.stageNumber = 11;
            break;
        case 19:
            GameWorld.stageNumber = 13;
            break;
        case 21:
            GameWorld.stageNumber = 14;
            break;
        case 22:
            GameWorld.stageNumber = 15;
            break;
        case 25:
            GameWorld.stageNumber = 16;
            break;
        }
        // Rounds the half up, so stage 25 gets 6 tiles and is 6 * 48 = 288 pixels wide.
        if (tileCount % 2 == 0) {
            tileCount /= 2;
        } else {
            tileCount = tileCount / 2 + 1;
        }
        // Ids 1-3, 11-13, 14-16 and 17-19 each share one map image; 21 and 22 share another, and
        // 25 has its own.
        switch (stage) {
        case 1:
        case 2:
        case 3:
            mapImage = Utils.loadImage("map_tree");
            break;
        case 11:
        case 12:
        case 13:
            mapImage = Utils.loadImage("map_precipice");
            break;
        case 14:
        case 15:
        case 16:
            mapImage = Utils.loadImage("map_shanzhuang");
            break;
        case 17:
        case 18:
        case 19:
            mapImage = Utils.loadImage("map_shanzhai");
            break;
        case 21:
        case 22:
            mapImage = Utils.loadImage("map_duantianya");
            break;
        case 25:
            mapImage = Utils.loadImage("map_tut");
            break;
        }
        offsetX = 0;
        pixelWidth = tileCount * 48;
        offsetY = 0;
        // Throws NullPointerException if loadImage returned null, or if the id matched no case and
        // no earlier image is held.
        pixelHeight = mapImage.getHeight();
    }

    /**
     * Until setStage runs again, getPixelHeight and setPosition throw NullPointerException, and
     * draw paints only the black fill.
     */
    public final void release() {
        mapImage = null;
    }

    public final int getPixelWidth() {
        return tileCount * 48;
    }

    public final int getPixelHeight() {
        return mapImage.getHeight();
    }

    /**
     * cameraY is minus (half the canvas height minus half the map height); a canvas of 208 and a
     * map of 160 give -24.
     */
    public final void setPosition(int left, int top) {
        posX = left;
        posY = top;
        phase = 0;
        cameraY = -(MainCanvas.canvasHeight / 2 - mapImage.getHeight() / 2);
    }

    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }

    public final void move(int deltaX, int deltaY) {
        posX += deltaX;
        posY += deltaY;
    }

    public final int getTileCount() {
        return tileCount;
    }

    /**
     * Clears to black, then draws tileCount copies of the map 48 pixels apart, each shifted by
     * -posX and placed at cameraY - posY. For example, posX 100 puts the first copies at -100, -52
     * and -4.
     */
    public final void draw(Graphics g) {
        HudRenderer.fillRect(g, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight, 0);
        int tileX = 0;
        for (int i = 0; i < tileCount; i++) {
            HudRenderer.drawImage(g, mapImage, tileX - posX, cameraY - posY);
            tileX += 48;
        }
    }
}
