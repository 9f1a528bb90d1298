/*
 * Loads one animated sprite for an action id. setAction picks a texture image and a binary
 * animation resource, and loadSprite parses that resource into region, sequence and frame tables
 * kept in package fields. Loading happens only on the first setAction after construction or
 * release, because loadCount gates it; later calls only change spriteIndex. Some images are kept
 * in static fields, so every holder that uses them shares one loaded copy. Palette variants and
 * effect images are loaded again on each load. release drops this holder's data but leaves the
 * static images in place.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class SpriteHolder {
    /**
     * The last action id passed to setAction; release resets it to 0.
     */
    int spriteIndex = 0;

    /**
     * Counts read from the resource. Each equals the length of its table below, except regionCount
     * in a compact resource, where regions is not built.
     */
    int frameDataCount;
    int sequenceCount;
    int regionCount;

    /**
     * Layout of frameData[i]: [0] row length, [1] entry count, [2] entry type, [3] one header int,
     * then the entries from index 4.
     */
    int[][] frameData;
    /**
     * Layout of sequenceData[i]: [0] row length, [1..3] the counts of 4-int, 4-int and 2-int
     * records, [4..7] four header ints, then those records in that order from index 8.
     */
    int[][] sequenceData;
    /**
     * Four ints per region, in stream order. It is null unless a non-compact resource has been
     * loaded since the last release.
     */
    int[][] regions;

    /**
     * These start at 0, 0 and visible; nothing in this class changes them.
     */
    int anchorX = 0;
    int anchorY = 0;
    boolean visible = true;
    /**
     * The image for the loaded action; it may be the same object as one of the shared static
     * images below.
     */
    public Image currentImage;
    /**
     * Counts setAction calls since construction or the last release. Only the zero value is
     * tested, and that is what gates loading.
     */
    private int loadCount = 0;
    /**
     * Set from flag bit 1 of the resource. When true, no region records follow the region count.
     */
    private boolean compact;

    /**
     * Each image is loaded on first need and then reused by every instance; nothing in this class
     * clears them.
     */
    public static Image heroBodyImage;
    public static Image npcImage;
    public static Image rascalImage;
    public static Image killer1Image;
    public static Image killer2Image;
    public static Image killer3Image;
    public static Image killer4Image;
    public static Image killer5Image;
    public static Image killer6Image;

    /**
     * Releases the loaded sprite data and current image.
     */
    public final void release() {
        // Only this instance's data is dropped, and the shared static images stay loaded.
        // Resetting loadCount lets the next setAction load again.
        currentImage = null;
        frameData = null;
        sequenceData = null;
        regions = null;
        loadCount = 0;
        spriteIndex = 0;
    }

    /**
     * Loads sprite animation data from a packed resource stream.
     * @param path resource path
     */
    private void loadSprite(String path) {
        try {
            // The header is checked first: a fixed magic int, then version byte 33, then a flag
            // byte whose bit 0 must be set. Any mismatch throws, and the catch below only prints
            // it, so nothing is loaded.
            InputStream stream = getClass().getResourceAsStream(path);
            DataInputStream data = new DataInputStream(stream);
            int flags;
            if (data.readInt() != 1397772888) {
                throw new Exception("invalid SpriteX format\n");
            } else if (data.readByte() != 33) {
                throw new Exception("version no matching\n");
            } else if (((flags = data.readByte()) & 1) != 1) {
                throw new Exception("byte sequence error\n");
            } else {
                // Bit 1 of the flags picks the compact layout. Flags 3 gives compact and flags 1
                // does not, and both pass the bit 0 check.
                this.compact = (flags & 2) != 0;

                // The region count is read in both layouts, but its records exist only in the
                // non-compact one.
                this.regionCount = data.readInt();
                int i;
                if (!this.compact) {
                    this.regions = new int[this.regionCount][4];

                    for(i = 0; i < this.regionCount; ++i) {
                        this.regions[i][0] = data.readInt();
                        this.regions[i][1] = data.readInt();
                        this.regions[i][2] = data.readInt();
                        this.regions[i][3] = data.readInt();
                    }
                }

                this.sequenceCount = data.readInt();
                this.sequenceData = new int[this.sequenceCount][];

                int offset;
                int length;
                for(i = 0; i < this.sequenceCount; ++i) {
                    int tileCount = data.readInt();
                    int collisionCount = data.readInt();
                    int pointCount = data.readInt();
                    // The row length is 8 header slots plus 4 ints per tile, 4 per collision and 2
                    // per point. tileCount 2, collisionCount 1 and pointCount 3 give 8 + 8 + 4 + 6
                    // = 26.
                    length = 8 + (tileCount << 2) + (collisionCount << 2) + (pointCount << 1);
                    this.sequenceData[i] = new int[length];
                    this.sequenceData[i][0] = length;
                    this.sequenceData[i][1] = tileCount;
                    this.sequenceData[i][2] = collisionCount;
                    this.sequenceData[i][3] = pointCount;
                    this.sequenceData[i][4] = data.readInt();
                    this.sequenceData[i][5] = data.readInt();
                    this.sequenceData[i][6] = data.readInt();
                    this.sequenceData[i][7] = data.readInt();
                    // offset starts just past the header. The three record groups are read back to
                    // back in this order, so the stream must list them the same way.
                    offset = 8;

                    int j;
                    for(j = 0; j < tileCount; ++j) {
                        this.sequenceData[i][offset + 0] = data.readInt();
                        this.sequenceData[i][offset + 1] = data.readInt();
                        this.sequenceData[i][offset + 2] = data.readInt();
                        this.sequenceData[i][offset + 3] = data.readInt();
                        offset += 4;
                    }

                    for(j = 0; j < collisionCount; ++j) {
                        this.sequenceData[i][offset + 0] = data.readInt();
                        this.sequenceData[i][offset + 1] = data.readInt();
                        this.sequenceData[i][offset + 2] = data.readInt();
                        this.sequenceData[i][offset + 3] = data.readInt();
                        offset += 4;
                    }

                    for(j = 0; j < pointCount; ++j) {
                        this.sequenceData[i][offset + 0] = data.readInt();
                        this.sequenceData[i][offset + 1] = data.readInt();
                        offset += 2;
                    }
                }

                // The frame tables follow the sequences in the stream, so this read is only
                // correct if every sequence was consumed exactly.
                this.frameDataCount = data.readInt();
                this.frameData = new int[this.frameDataCount][];

                for(i = 0; i < this.frameDataCount; ++i) {
                    int entryCount = data.readInt();
                    byte type = data.readByte();
                    // type 1 entries hold two ints each, others one
                    if (type == 1) {
                        // For entryCount 5, type 1 gives 4 + 10 = 14 slots and any other type
                        // gives 4 + 5 = 9.
                        length = 4 + (entryCount << 1);
                    } else {
                        length = entryCount + 4;
                    }

                    this.frameData[i] = new int[length];
                    this.frameData[i][0] = length;
                    this.frameData[i][1] = entryCount;
                    this.frameData[i][2] = type;
                    // One extra int per frame row, stored at index 3 ahead of the entries.
                    this.frameData[i][3] = data.readInt();
                    offset = 4;
                    int j;
                    if (type == 1) {
                        for(j = 0; j < entryCount; ++j) {
                            this.frameData[i][offset] = data.readInt();
                            this.frameData[i][offset + 1] = data.readInt();
                            offset += 2;
                        }
                    } else {
                        for(j = 0; j < entryCount; ++j) {
                            this.frameData[i][offset] = data.readInt();
                            ++offset;
                        }
                    }
                }

                stream.close();
            }
        } catch (Exception e) {
            // A read or format error is only printed. Tables filled before the error keep what
            // they had.
            e.printStackTrace();
        }
    }

    /**
     * Sets the current animation action.
     * @param action action id
     */
    public final void setAction(int action) {
        // spriteIndex is updated on every call, even when nothing is loaded.
        this.spriteIndex = action;
        // Only the first call after construction or release loads resources. For example,
        // setAction(0) then setAction(1) keeps the hero body image and the ani_r_hero data, while
        // spriteIndex becomes 1.
        if (this.loadCount == 0) {
            // Collects garbage before the new image and tables are allocated.
            System.gc();
            switch (action) {
                case 0:
                    // Actions 0 to 3 share the cached hero body image and differ only in their
                    // animation resource.
                    if (heroBodyImage == null) {
                        heroBodyImage = Utils.loadImage("hero_body");
                    }

                    this.currentImage = heroBodyImage;
                    this.loadSprite("/sprite/ani_r_hero.sprite");
                    break;
                case 1:
                    if (heroBodyImage == null) {
                        heroBodyImage = Utils.loadImage("hero_body");
                    }

                    this.currentImage = heroBodyImage;
                    this.loadSprite("/sprite/ani_r_hero_skill1.sprite");
                    break;
                case 2:
                    if (heroBodyImage == null) {
                        heroBodyImage = Utils.loadImage("hero_body");
                    }

                    this.currentImage = heroBodyImage;
                    this.loadSprite("/sprite/ani_r_hero_skill2.sprite");
                    break;
                case 3:
                    if (heroBodyImage == null) {
                        heroBodyImage = Utils.loadImage("hero_body");
                    }

                    this.currentImage = heroBodyImage;
                    this.loadSprite("/sprite/ani_r_hero_skill3.sprite");
                    break;
                case 11:
                    if (npcImage == null) {
                        // Actions 11 and 13 use the same cached image and animation. Action 12
                        // uses that animation with the "c1" palette variant, which is loaded fresh
                        // and not cached.
                        npcImage = GameScreen.loadImageFromPack("res_role_npc", "role_npc1");
                    }

                    this.currentImage = npcImage;
                    this.loadSprite("/sprite/ani_r_npc1.sprite");
                    break;
                case 12:
                    this.currentImage = _Project.app.canvas.screen.loadPaletteImage("res_role_npc", "role_npc1", "c1");
                    this.loadSprite("/sprite/ani_r_npc1.sprite");
                    break;
                case 13:
                    if (npcImage == null) {
                        npcImage = GameScreen.loadImageFromPack("res_role_npc", "role_npc1");
                    }

                    this.currentImage = npcImage;
                    this.loadSprite("/sprite/ani_r_npc1.sprite");
                    break;
                case 14:
                    // This image is loaded on each load and is not kept in a static field.
                    this.currentImage = Utils.loadImage("role_boss2");
                    this.loadSprite("/sprite/ani_r_boss2.sprite");
                    break;
                case 15:
                    // The same pattern as 11 to 13: actions 15 and 17 share the cached image, and
                    // 16 loads the "c1" palette variant.
                    if (rascalImage == null) {
                        rascalImage = GameScreen.loadImageFromPack("res_role_npc", "role_rascal");
                    }

                    this.currentImage = rascalImage;
                    this.loadSprite("/sprite/ani_r_rascal.sprite");
                    break;
                case 16:
                    this.currentImage = _Project.app.canvas.screen.loadPaletteImage("res_role_npc", "role_rascal", "c1");
                    this.loadSprite("/sprite/ani_r_rascal.sprite");
                    break;
                case 17:
                    if (rascalImage == null) {
                        rascalImage = GameScreen.loadImageFromPack("res_role_npc", "role_rascal");
                    }

                    this.currentImage = rascalImage;
                    this.loadSprite("/sprite/ani_r_rascal.sprite");
                    break;
                case 18:
                    // Actions 18 to 23 each map to one killer image and its animation, each cached
                    // in its own static field.
                    if (killer1Image == null) {
                        killer1Image = GameScreen.loadImageFromPack("res_role_npc", "role_killer1");
                    }

                    this.currentImage = killer1Image;
                    this.loadSprite("/sprite/ani_r_killer1.sprite");
                    break;
                case 19:
                    if (killer2Image == null) {
                        killer2Image = GameScreen.loadImageFromPack("res_role_npc", "role_killer2");
                    }

                    this.currentImage = killer2Image;
                    this.loadSprite("/sprite/ani_r_killer2.sprite");
                    break;
                case 20:
                    if (killer3Image == null) {
                        killer3Image = GameScreen.loadImageFromPack("res_role_npc", "role_killer3");
                    }

                    this.currentImage = killer3Image;
                    this.loadSprite("/sprite/ani_r_killer3.sprite");
                    break;
                case 21:
                    if (killer4Image == null) {
                        killer4Image = GameScreen.loadImageFromPack("res_role_npc", "role_killer4");
                    }

                    this.currentImage = killer4Image;
                    this.loadSprite("/sprite/ani_r_killer4.sprite");
                    break;
                case 22:
                    if (killer5Image == null) {
                        killer5Image = GameScreen.loadImageFromPack("res_role_npc", "role_killer5");
                    }

                    this.currentImage = killer5Image;
                    this.loadSprite("/sprite/ani_r_killer5.sprite");
                    break;
                case 23:
                    if (killer6Image == null) {
                        killer6Image = GameScreen.loadImageFromPack("res_role_npc", "role_killer6");
                    }

                    this.currentImage = killer6Image;
                    this.loadSprite("/sprite/ani_r_killer6.sprite");
                    break;
                case 36:
                    // Effect actions 36, 40, 45 and 48 to 50 load their image fresh and do not
                    // cache it.
                    this.currentImage = Utils.loadImage("eff_dart");
                    this.loadSprite("/sprite/ani_e_eff_dart.sprite");
                    break;
                case 40:
                    this.currentImage = Utils.loadImage("eff_boss2_sword");
                    this.loadSprite("/sprite/ani_e_boss2_sword.sprite");
                    break;
                case 45:
                    this.currentImage = Utils.loadImage("eff_useitem");
                    this.loadSprite("/sprite/ani_e_eff_useitem.sprite");
                    break;
                case 48:
                    this.currentImage = Utils.loadImage("eff_point_orange");
                    // Actions 48 and 49 load the same point animation with different images.
                    this.loadSprite("/sprite/ani_e_point_blue.sprite");
                    break;
                case 49:
                    this.currentImage = Utils.loadImage("eff_point_purple");
                    this.loadSprite("/sprite/ani_e_point_blue.sprite");
                    break;
                case 50:
                    this.currentImage = Utils.loadImage("eff_attack");
                    this.loadSprite("/sprite/ani_e_eff_attack.sprite");
                    break;
                case 57:
                    // Actions 57 to 68 come in pairs per killer. The odd id loads the uncached
                    // "c1" palette variant, and the even id uses the same cached image as actions
                    // 18 to 23.
                    this.currentImage = _Project.app.canvas.screen.loadPaletteImage("res_role_npc", "role_killer1", "c1");
                    this.loadSprite("/sprite/ani_r_killer1.sprite");
                    break;
                case 58:
                    if (killer1Image == null) {
                        killer1Image = GameScreen.loadImageFromPack("res_role_npc", "role_killer1");
                    }

                    this.currentImage = killer1Image;
                    this.loadSprite("/sprite/ani_r_killer1.sprite");
                    break;
                case 59:
                    this.currentImage = _Project.app.canvas.screen.loadPaletteImage("res_role_npc", "role_killer2", "c1");
                    this.loadSprite("/sprite/ani_r_killer2.sprite");
                    break;
                case 60:
                    if (killer2Image == null) {
                        killer2Image = GameScreen.loadImageFromPack("res_role_npc", "role_killer2");
                    }

                    this.currentImage = killer2Image;
                    this.loadSprite("/sprite/ani_r_killer2.sprite");
                    break;
                case 61:
                    this.currentImage = _Project.app.canvas.screen.loadPaletteImage("res_role_npc", "role_killer3", "c1");
                    this.loadSprite("/sprite/ani_r_killer3.sprite");
                    break;
                case 62:
                    if (killer3Image == null) {
                        killer3Image = GameScreen.loadImageFromPack("res_role_npc", "role_killer3");
                    }

                    this.currentImage = killer3Image;
                    this.loadSprite("/sprite/ani_r_killer3.sprite");
                    break;
                case 63:
                    this.currentImage = _Project.app.canvas.screen.loadPaletteImage("res_role_npc", "role_killer4", "c1");
                    this.loadSprite("/sprite/ani_r_killer4.sprite");
                    break;
                case 64:
                    if (killer4Image == null) {
                        killer4Image = GameScreen.loadImageFromPack("res_role_npc", "role_killer4");
                    }

                    this.currentImage = killer4Image;
                    this.loadSprite("/sprite/ani_r_killer4.sprite");
                    break;
                case 65:
                    this.currentImage = _Project.app.canvas.screen.loadPaletteImage("res_role_npc", "role_killer5", "c1");
                    this.loadSprite("/sprite/ani_r_killer5.sprite");
                    break;
                case 66:
                    if (killer5Image == null) {
                        killer5Image = GameScreen.loadImageFromPack("res_role_npc", "role_killer5");
                    }

                    this.currentImage = killer5Image;
                    this.loadSprite("/sprite/ani_r_killer5.sprite");
                    break;
                case 67:
                    this.currentImage = _Project.app.canvas.screen.loadPaletteImage("res_role_npc", "role_killer6", "c1");
                    this.loadSprite("/sprite/ani_r_killer6.sprite");
                    break;
                case 68:
                    if (killer6Image == null) {
                        killer6Image = GameScreen.loadImageFromPack("res_role_npc", "role_killer6");
                    }

                    this.currentImage = killer6Image;
                    this.loadSprite("/sprite/ani_r_killer6.sprite");
                    break;
            }
        }

        // The count rises whether or not anything loaded. An action id with no case therefore
        // still blocks loading until release, and leaves currentImage and the tables as they were.
        ++this.loadCount;
    }
}
