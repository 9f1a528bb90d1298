/*
 * Parses one numbered dialogue script from a text resource into a speaker id and a text box for
 * each entry, then shows the entries one at a time in a panel along the bottom of the screen. The
 * constructor does all the parsing and builds every TextBox at once. paint draws the frame, the
 * current entry's box and its speaker name. handleKey pages through the current box, moves to the
 * next entry, and after the last entry clears the boxes and changes game state. currentIndex is
 * the state that paint and handleKey share.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageDialog {
    /**
     * Used by paint to draw the frame, and by handleKey for menus, input resume and the game state
     * change.
     */
    private GameScreen owner;
    /**
     * Number of entries, parsed from the first '|' field; it sizes speakerIds, texts and widgets.
     */
    private int entryCount;
    /**
     * Index into both speakerIds and widgets for the entry now shown; it starts at 0 and only
     * handleKey advances it.
     */
    private int currentIndex;

    /**
     * Scratch used while parsing: content holds the script slice, token collects the count field
     * and valueToken one speaker id at a time.
     */
    private String content;
    private String token;
    private byte[] speakerIds;
    private String valueToken;
    private String[] texts;

    /**
     * One box per entry, all built during parsing; handleKey pages through them in order.
     */
    private TextBox[] widgets;

    /**
     * Creates a new dialog script.
     * @param screen owning screen
     * @param resource resource path
     * @param index script index
     */
    public MessageDialog(GameScreen screen, String resource, int index) {
        this.owner = screen;

        try {
            String text = ResourceReader.readTextResource(resource);
            // The script is the text between the markers "[index]" and "[/index]", so index 3
            // takes everything between "[3]" and "[/3]". Any failure is only printed.
            this.content = Utils.substringBetween(text, "[" + index + "]", "[/" + index + "]", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // fields are separated by '|': count, then speaker ids, then texts
        int section = 0;
        int valueEnd = 0;
        int nameEnd = 0;
        this.token = "";
        this.valueToken = "";

        // Walks the slice one character at a time. For "2|0|1|Hi|Bye|", section 0 collects "2",
        // and its '|' sizes the arrays and sets valueEnd 2 and nameEnd 4. Sections 1 and 2 give
        // speaker ids 0 and 1, and sections 3 and 4 give texts "Hi" and "Bye". A field is only
        // committed at its closing '|', so a last field without one is dropped. '&' characters are
        // skipped everywhere.
        for(int pos = 0; pos < this.content.length(); ++pos) {
            if (!this.content.substring(pos, pos + 1).equals("|")) {
                if (!this.content.substring(pos, pos + 1).equals("&")) {
                    switch(section) {
                        case 0:
                            this.token = new StringBuffer(String.valueOf(this.token)).append(this.content.substring(pos, pos + 1)).toString();
                            break;
                    }

                    if (section > 0 && section <= valueEnd) {
                        this.valueToken = new StringBuffer(String.valueOf(this.valueToken)).append(this.content.substring(pos, pos + 1)).toString();
                    }

                    // Text sections come right after the ids, so section valueEnd + 1 fills
                    // texts[0]. Characters after section nameEnd are ignored.
                    if (section > valueEnd && section <= nameEnd) {
                        this.texts[section - 1 - valueEnd] = new StringBuffer(String.valueOf(this.texts[section - 1 - valueEnd])).append(this.content.substring(pos, pos + 1)).toString();
                    }
                }
            } else {
                switch(section) {
                    case 0:
                        // The count field must parse as an integer or parseInt throws. valueEnd
                        // and nameEnd then mark the last id section and the last text section.
                        this.entryCount = Integer.parseInt(this.token);
                        this.speakerIds = new byte[this.entryCount];
                        this.texts = new String[this.entryCount];

                        for(int j = 0; j < this.texts.length; ++j) {
                            // Seeded with "" because String.valueOf on a null slot would otherwise
                            // start the text with "null".
                            this.texts[j] = "";
                        }

                        this.widgets = new TextBox[this.entryCount];
                        valueEnd = this.entryCount;
                        nameEnd = valueEnd + this.entryCount;
                }

                if (section > 0 && section <= valueEnd) {
                    // The id is cast to byte, so only values from -128 to 127 keep their value.
                    this.speakerIds[section - 1] = (byte)Integer.parseInt(this.valueToken);
                    this.valueToken = "";
                }

                if (section > valueEnd && section <= nameEnd) {
                    // Each text becomes its TextBox as soon as its field closes, and the string
                    // slot is then nulled, so only the box is kept.
                    this.widgets[section - 1 - valueEnd] = new TextBox((byte)4, this.texts[section - 1 - valueEnd], 5, MainCanvas.canvasHeight - 45, 166, 37, false);
                    this.texts[section - 1 - valueEnd] = null;
                }

                ++section;
            }
        }

        // Only speakerIds and widgets are needed after parsing. The rest is dropped.
        System.gc();
        // The dialog always opens on the first entry.
        this.currentIndex = 0;
        this.content = null;
        this.texts = null;
        this.token = null;
    }

    /**
     * Draws the dialog and current speaker/entry.
     * @param graphics graphics context
     */
    public final void paint(Graphics graphics) {
        // The frame is 50 pixels tall along the bottom edge. The speaker name sits just above it,
        // at top - fontHeight - 3.
        int top = MainCanvas.canvasHeight - 50;
        this.owner.drawFrame(graphics, 0, top, MainCanvas.canvasWidth, 50, true, 16314584);
        this.widgets[this.currentIndex].paint(graphics);
        // Speaker 0 is drawn at x 0 with anchor 0. The other listed speakers are drawn against the
        // right edge with 8 | 16, which is Graphics.RIGHT | Graphics.TOP. An id with no case draws
        // no name.
        switch(this.speakerIds[this.currentIndex]) {
            case 0:
                HudRenderer.drawText(graphics, "Jason", 0, top - MainCanvas.fontHeight - 3, 16777215, 0);
                break;
            case 1:
                HudRenderer.drawText(graphics, "Kim Yến Tử ", MainCanvas.canvasWidth, top - MainCanvas.fontHeight - 3, 16777215, 8 | 16);
                break;
            case 2:
                HudRenderer.drawText(graphics, "Trưởng thôn", MainCanvas.canvasWidth, top - MainCanvas.fontHeight - 3, 16777215, 8 | 16);
                break;
            case 3:
                HudRenderer.drawText(graphics, "Lỗ Yến", MainCanvas.canvasWidth, top - MainCanvas.fontHeight - 3, 16777215, 8 | 16);
                break;
            case 4:
                HudRenderer.drawText(graphics, "Thím Lưu", MainCanvas.canvasWidth, top - MainCanvas.fontHeight - 3, 16777215, 8 | 16);
                break;
            case 5:
                HudRenderer.drawText(graphics, "Thịt vịt", MainCanvas.canvasWidth, top - MainCanvas.fontHeight - 3, 16777215, 8 | 16);
                break;
            case 6:
                HudRenderer.drawText(graphics, "Ngọc Cương", MainCanvas.canvasWidth, top - MainCanvas.fontHeight - 3, 16777215, 8 | 16);
                break;
            case 7:
                HudRenderer.drawText(graphics, "Hắc Phong trại chủ", MainCanvas.canvasWidth, top - MainCanvas.fontHeight - 3, 16777215, 8 | 16);
                break;
            case 8:
                HudRenderer.drawText(graphics, "Ngọc Cương", MainCanvas.canvasWidth, top - MainCanvas.fontHeight - 3, 16777215, 8 | 16);
                break;
        }

        GameScreen screen = _Project.app.canvas.screen;
        // The screen position works out to (canvasWidth / 2 - 10, canvasHeight - 40), because
        // adding 43 to -70 - 13 gives -40. The stage offset is then added to both coordinates.
        int x = MainCanvas.canvasWidth / 2 - 10;
        int y = MainCanvas.canvasHeight - 70 - 13;
        screen.guideUi.drawEntity(graphics, 10, x + GameWorld.stage.getX(), y + 43 + GameWorld.stage.getY());
    }

    /**
     * Handles pagination and close actions from key input.
     * @param key pressed key code
     */
    public final void handleKey(int key) {
        // Only key codes -5 and 53 act, and 53 is Canvas.KEY_NUM5. Any other key does nothing.
        switch(key) {
            case -5:
            case 53:
                // The dialog moves on only when pageDown returns true. A false return leaves
                // currentIndex where it is.
                if (this.widgets[this.currentIndex].pageDown()) {
                    if (this.currentIndex + 1 < this.entryCount) {
                        ++this.currentIndex;
                    } else {
                        // After the last entry, every box is cleared and the array is dropped
                        // before the state change and before the follow-up chosen by
                        // GameScreen.afterDialogue.
                        for(int i = 0; i < this.entryCount; ++i) {
                            this.widgets[i].clear();
                        }

                        this.widgets = null;
                        _Project.app.canvas.screen.game.changeState((byte)31);
                        System.gc();
                        // Values 0 to 3 open a menu and return, and 4 or any other value returns.
                        // Only -1 and 5 reach the second changeState below.
                        switch(GameScreen.afterDialogue) {
                            case -1:
                                break;
                            case 0:
                                this.owner.setMenuItems((byte)0);
                                return;
                            case 1:
                                this.owner.setMenuItems((byte)1);
                                return;
                            case 2:
                                this.owner.setMenuItems((byte)2);
                                return;
                            case 3:
                                this.owner.setMenuItems((byte)3);
                                return;
                            case 4:
                            default:
                                return;
                            case 5:
                                this.owner.input.resume();
                                break;
                        }

                        this.owner.game.changeState((byte)31);
                    }
                }
            default:
        }
    }
}
