/*
 * Runs a single in-game purchase screen that sends a prepared SMS and tracks how many sends each
 * entry has had. Progress is kept in three arrays indexed by the current entry: sends made, sends
 * required and a completed flag. A running total is saved to record 1 of a record store after
 * every counted send and read back by clearSave. The screen moves between three states: the offer
 * page (1), the SMS status page (2) and a completion message (3). paint and keyPressed both switch
 * on that state, so both must change together. onEnter has to run before paint or keyPressed,
 * because it sets the first state and entry.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class PaymentScreen {
    private GameScreen panel;
    private GameWorld game;
    /**
     * One SMS body per entry, picked by current when OK is pressed.
     */
    private String[] gameCodes = {"SMS GAME1"};
    /**
     * Divisor that turns a required amount into a send count; with 1 here, every send counts as
     * one unit.
     */
    private static byte unitsPerSend = 1;
    private int[] required = {1};
    /**
     * Stored as bytes, so per-entry counts above 127 would wrap when incremented.
     */
    private byte[] sent = new byte[1];
    private boolean[] done = new boolean[1];
    private int totalSent = 0;
    /**
     * Shared across instances; each method opens it, uses it and sets it back to null.
     */
    private static RecordStore store;
    private byte returnState;
    private byte state;
    private byte current;
    private TextBox[] entries;
    private String[] messages;
    /**
     * Set when the required count is reached; keyPressed reads it to choose the completion message
     * over the offer page.
     */
    private boolean finished;

    public PaymentScreen(GameScreen p, GameWorld g) {
        this.panel = p;
        this.game = g;
        initEntries();
    }

    /**
     * Counts one send for the current entry, but only while the count is still below
     * required/unitsPerSend, so extra calls after completion change nothing. With required 1 and
     * unitsPerSend 1: sent goes from 0 to 1, which equals 1, so finished and done[0] become true.
     * The new progress is then saved, followed by the game's own base save.
     */
    public final void recordSend() {
        int cur = this.current;
        if (this.sent[cur] + 1 <= this.required[cur] / unitsPerSend) {
            this.totalSent += unitsPerSend;
            this.sent[cur] = (byte) (this.sent[cur] + 1);
            if (this.sent[cur] == this.required[cur] / unitsPerSend) {
                this.finished = true;
                switch (cur) {
                    case 0:
                        this.done[cur] = true;
                        break;
                }
            }
            // Saves only when a send was counted; nothing is written once the limit is reached.
            saveProgress();
            this.game.saveBase();
        }
    }

    /**
     * Opens the payment record and checks its first byte. When that byte is -1, record 1 is
     * rewritten as a false boolean followed by the sent bytes, the done flags and the total.
     * Progress is then always reloaded from record 1, even if the store could not be opened.
     */
    public final void clearSave() {
        store = GameWorld.openOrCreateRecord("cljPay");
        if (store != null) {
            try {
                // getRecord throws if record 1 does not exist; the outer catch swallows that and
                // loading still runs.
                if (store.getRecord(1)[0] == -1) {
                    store = GameWorld.openOrCreateRecord("cljPay");
                    if (store != null) {
                        ByteArrayOutputStream bas = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(bas);
                        try {
                            dos.writeBoolean(false);
                            for (int i = 0; i < this.sent.length; i++) {
                                dos.writeByte(this.sent[i]);
                            }
                            for (int i2 = 0; i2 < this.done.length; i2++) {
                                dos.writeBoolean(this.done[i2]);
                            }
                            dos.writeInt(this.totalSent);
                            dos.close();
                            byte[] data = bas.toByteArray();
                            store.setRecord(1, data, 0, data.length);
                            store.closeRecordStore();
                        } catch (Exception e) {
                        }
                    }
                    store = null;
                }
            } catch (Exception e2) {
            }
        }
        loadProgress();
    }

    /**
     * Writes one byte per entry, then one boolean per entry, then the int total. loadProgress
     * reads in exactly this order, so the two must change together. Any failure is swallowed, so a
     * failed save leaves only the in-memory values.
     */
    private void saveProgress() {
        store = GameWorld.openOrCreateRecord("cljPay");
        if (store != null) {
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bas);
            try {
                for (int i = 0; i < this.sent.length; i++) {
                    dos.writeByte(this.sent[i]);
                }
                for (int i2 = 0; i2 < this.done.length; i2++) {
                    dos.writeBoolean(this.done[i2]);
                }
                dos.writeInt(this.totalSent);
                dos.close();
                byte[] data = bas.toByteArray();
                store.setRecord(1, data, 0, data.length);
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
        store = null;
    }

    /**
     * Reads record 1 back in the layout saveProgress writes. If reading fails partway, fields
     * already read keep their new values and the rest stay as they were.
     */
    private void loadProgress() {
        store = GameWorld.openOrCreateRecord("cljPay");
        if (store != null) {
            try {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < this.sent.length; i++) {
                    this.sent[i] = dis.readByte();
                }
                for (int i2 = 0; i2 < this.done.length; i2++) {
                    this.done[i2] = dis.readBoolean();
                }
                this.totalSent = dis.readInt();
                dis.close();
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
        store = null;
    }

    /**
     * Remembers the state to return to; state 33 is swapped for the game's previous state. It then
     * switches the game to state 100 and opens the offer page on entry 0. Text entries are rebuilt
     * so scrolling starts fresh.
     */
    public final void onEnter(byte param) {
        this.returnState = GameWorld.state;
        if (this.returnState == 33) {
            this.returnState = this.game.previousState;
        }
        _Project.app.canvas.screen.game.changeState((byte) 100);
        this.state = (byte) -1;
        this.current = (byte) -1;
        this.state = (byte) 1;
        this.current = (byte) 0;
        initEntries();
    }

    /**
     * Always answers for entry 0, whatever is passed.
     */
    public final boolean isDone(byte p) {
        return this.done[0];
    }

    /**
     * The text box takes a type code, the text and a layout box; the box sits inside the 132-pixel
     * panel that paint draws at y 31.
     */
    private void initEntries() {
        this.entries = new TextBox[1];
        this.entries[0] = new TextBox((byte) 16, "Chỉ với 0 VND để trải nghiệm toàn bộ câu chuyện bí ẩn trong Vua kungfu. Chiến đấu với những đối thủ sừng sỏ, kỹ năng tấn công đặc sắc, trải nghiệm các mối yêu hận tình thù trong giang hồ !", 14, 41, 127, 110, false);
    }

    public final void paint(Graphics g) {
        switch (this.state) {
            case 1:
                // Offer page: a title bar, a scrolling text panel and a bottom bar showing sends
                // made and sends needed. It also shows soft-key labels, OK on the left and back on
                // the right.
                HudRenderer.fillRect(g, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight, 0);
                this.panel.drawFrame(g, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight, true, 16314584);
                this.panel.drawPanel(g, 10, 5, MainCanvas.canvasWidth - 20, 24);
                switch (this.current) {
                    case 0:
                        HudRenderer.drawOutlinedText(g, "Mở tất cả các cửa", MainCanvas.canvasWidth / 2, (17 - (MainCanvas.fontHeight / 2)) - 0, 0, 16777215, 17);
                        break;
                }
                this.panel.drawPanel(g, 10, 31, MainCanvas.canvasWidth - 20, 132);
                this.entries[this.current].paint(g);
                this.panel.drawPanel(g, 10, 165, MainCanvas.canvasWidth - 20, 24);
                // Each number is drawn twice: first as a dark shadow one pixel lower, then in red
                // over the label's end. With fontHeight 16 the baseline is 193 - 24 = 169, inside
                // the bottom panel at 165..189.
                HudRenderer.drawText(g, new StringBuffer("Đã gửi ").append((int) this.sent[this.current]).toString(), 17, ((193 - ((MainCanvas.fontHeight * 3) / 2)) + 1) - 0, 0, 0);
                HudRenderer.drawText(g, String.valueOf((int) this.sent[this.current]), 16 + MainCanvas.font.stringWidth("Đã gửi "), (193 - ((MainCanvas.fontHeight * 3) / 2)) - 0, 16711680, 0);
                HudRenderer.drawText(g, new StringBuffer("Cần gửi ").append(this.required[this.current] / unitsPerSend).toString(), 89, ((193 - ((MainCanvas.fontHeight * 3) / 2)) + 1) - 0, 0, 0);
                HudRenderer.drawText(g, String.valueOf(this.required[this.current] / unitsPerSend), 88 + MainCanvas.font.stringWidth("Cần gửi "), (193 - ((MainCanvas.fontHeight * 3) / 2)) - 0, 16711680, 0);
                HudRenderer.drawOutlinedText(g, "OK", 0, MainCanvas.canvasHeight - MainCanvas.fontHeight, 16711680, 0, 0);
                HudRenderer.drawOutlinedText(g, "Quay về", MainCanvas.canvasWidth, MainCanvas.canvasHeight - MainCanvas.fontHeight, 16777215, 0, 24);
                return;
            case 2:
                HudRenderer.fillRect(g, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight, 0);
                this.panel.drawFrame(g, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight, true, 16314584);
                this.panel.drawPanel(g, 10, 10, MainCanvas.canvasWidth - 20, MainCanvas.canvasHeight - 20);
                // Status page text follows the SmsSender status: 1 is success, 2 and 3 are
                // failure, 4 is in progress, and any other value shows only the empty panel.
                switch (SmsSender.status) {
                    case 1:
                        // Drawn once offset by one pixel in black, then in white, to give a
                        // shadow.
                        HudRenderer.drawText(g, "Thao tác thành công", (MainCanvas.canvasWidth / 2) + 1, (((MainCanvas.canvasHeight - MainCanvas.fontHeight) / 2) + 1) - 0, 0, 17);
                        HudRenderer.drawText(g, "Thao tác thành công", MainCanvas.canvasWidth / 2, ((MainCanvas.canvasHeight - MainCanvas.fontHeight) / 2) - 0, 16777215, 17);
                        return;
                    case 2:
                    case 3:
                        HudRenderer.drawText(g, "Thao tác thất bại", (MainCanvas.canvasWidth / 2) + 1, (((MainCanvas.canvasHeight - MainCanvas.fontHeight) / 2) + 1) - 0, 0, 17);
                        HudRenderer.drawText(g, "Thao tác thất bại", MainCanvas.canvasWidth / 2, ((MainCanvas.canvasHeight - MainCanvas.fontHeight) / 2) - 0, 16777215, 17);
                        return;
                    case 4:
                        HudRenderer.drawText(g, "Đang tiến hành, chờ trong giây lát", (MainCanvas.canvasWidth / 2) + 1, (((MainCanvas.canvasHeight - MainCanvas.fontHeight) / 2) + 1) - 0, 0, 17);
                        HudRenderer.drawText(g, "Đang tiến hành, chờ trong giây lát", MainCanvas.canvasWidth / 2, ((MainCanvas.canvasHeight - MainCanvas.fontHeight) / 2) - 0, 16777215, 17);
                        return;
                    default:
                        return;
                }
            case 3:
                paintMessage(g);
                return;
            default:
                return;
        }
    }

    /**
     * Wraps the completion text to the screen width minus 30, which leaves room for the 10-pixel
     * panel inset and the 15-pixel text margin used by paintMessage. It then switches to the
     * message state.
     */
    private void openDoneMessage(byte p) {
        switch (p) {
            case 0:
                new LineWrapper();
                this.messages = LineWrapper.wrap("Đã mở được tất cả các cửa", MainCanvas.canvasWidth - 30);
                break;
        }
        this.state = (byte) 3;
    }

    private void paintMessage(Graphics g) {
        HudRenderer.fillRect(g, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight, 0);
        this.panel.drawFrame(g, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight, true, 16314584);
        this.panel.drawPanel(g, 10, 10, MainCanvas.canvasWidth - 20, MainCanvas.canvasHeight - 20);
        // One line per wrapped string, spaced by the font height, each with a one-pixel black
        // shadow.
        for (int i = 0; i < this.messages.length; i++) {
            HudRenderer.drawText(g, this.messages[i], 16, (i * MainCanvas.fontHeight) + 16, 0, 0);
            HudRenderer.drawText(g, this.messages[i], 15, (i * MainCanvas.fontHeight) + 15, 16777215, 0);
        }
        HudRenderer.drawOutlinedText(g, "Quay về trò chơi", MainCanvas.canvasWidth - 15, (MainCanvas.canvasHeight - 15) - MainCanvas.fontHeight, 16777215, 0, 24);
    }

    /**
     * Keys are handled only in the current state. On the offer page the right soft key leaves, the
     * left soft key sends, and up or 8/2 scroll. On the status page any key moves on once a result
     * is known.
     */
    public final void keyPressed(int k) {
        switch (this.state) {
            case 1:
                switch (k) {
                    case -7:
                        _Project.app.canvas.screen.setState((byte) 4);
                        return;
                    case -6:
                        // Cleared before sending, so only a send counted after this point can open
                        // the completion message.
                        this.finished = false;
                        SmsSender.text = this.gameCodes[this.current];
                        SmsSender.address = "8785";
                        // The send runs on its own thread; the status page then polls
                        // SmsSender.status through paint and key presses.
                        new Thread(new SmsSender()).start();
                        this.state = (byte) 2;
                        return;
                    case -2:
                    case 56:
                        this.entries[this.current].scrollDown();
                        return;
                    case -1:
                    case 50:
                        this.entries[this.current].scrollUp();
                        return;
                    default:
                        return;
                }
            case 2:
                switch (SmsSender.status) {
                    case 1:
                        // Shows the completion message when the required count is reached or
                        // recordSend has just marked this entry finished; otherwise it goes back
                        // to the offer page.
                        if (this.sent[this.current] == this.required[this.current] / unitsPerSend || this.finished) {
                            openDoneMessage(this.current);
                            return;
                        } else {
                            this.state = (byte) 1;
                            return;
                        }
                    // Status 4 means still sending, so key presses are ignored until a result
                    // arrives.
                    case 4:
                        return;
                    default:
                        this.state = (byte) 1;
                        return;
                }
            case 3:
                switch (k) {
                    case -7:
                        // Saves the game with code 13 before switching to state 30.
                        this.game.saveAll((byte) 13, true);
                        _Project.app.canvas.screen.setState((byte) 30);
                        return;
                    case -6:
                        switch (this.current) {
                            case 0:
                                return;
                            default:
                                initEntries();
                                return;
                        }
                    default:
                        return;
                }
            default:
                return;
        }
    }
}
