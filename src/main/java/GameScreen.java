/*
 * Drives every screen of the game from one number, GameWorld.state. render draws and advances the
 * current screen each frame, and keyPressed reacts to keys for that same screen. setState loads
 * the images and panels a screen needs and then hands the number to game.changeState, while
 * releaseState drops them again; screens entered through game.changeState alone keep whatever is
 * already loaded. startTransition delays a switch by about a dozen frames, during which keys are
 * ignored. The class also draws the field HUD, skill bar, combo counter and framed boxes, runs the
 * MIDI player and reads entries out of packed resource files.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Screen assets live in fields that stay null while their screen is not loaded. The two big
 * switches in render and keyPressed branch on the same GameWorld.state value, so a state drawn by
 * render but missing from keyPressed simply ignores keys.
 */
public final class GameScreen {
  /**
   * While true, render draws only the pause line, and keyPressed accepts only code 53 (MIDP key 5)
   * or -5, which clear it and call resumeMusic.
   */
  public boolean paused;
  public static byte difficulty;
  public GameWorld game;
  public HudRenderer guideUi;
  public InputHandler input;
  /**
   * Filled with 70 new holders by loadBattleAssets, where slot 45 is given action 45, and emptied
   * and nulled by releaseState(31).
   */
  public static SpriteHolder[] monsters;
  private static ResourceReader resources;
  public PaymentScreen menu;
  private MessageDialog dialogue;
  /**
   * State restored when the system menu (33) closes; each path in keyPressed that opens 33 with -6
   * stores GameWorld.state here first.
   */
  private byte lastMenuState;
  private boolean flashing;
  /**
   * transitioning makes keyPressed return at once. transitionReverse is true during the first
   * half, before transitionTarget is entered, and false during the second half.
   */
  public boolean transitioning;
  private boolean transitionReverse;
  /**
   * Frames counted by render in the current half of a transition; startTransition always sets
   * transitionMax to 10.
   */
  private int transitionStep;
  private int transitionDelay;
  private int transitionMax;
  private byte transitionTarget;
  private byte transitionPhase;
  private Image logoCenter;
  private Image logoSmall;
  /**
   * 0 shows logo_s, 1 shows logo_c on black, and 2 triggers the switch to the music prompt;
   * logoTimer counts frames within a stage.
   */
  private int logoStage;
  private int logoTimer;
  private Image coverBg;
  private Image coverTitle;
  private Image screenLogo;
  private Image coverLogo;
  /**
   * Frame counter for the final picture, used only through its remainder modulo 6 to blink the
   * skip label.
   */
  private int finalFrame;
  private Image finalCg;
  private TextBox finalPanel;
  private TextBox endPanel;
  private Image coverBack;
  private Image coverCmd;
  private Image coverArrow;
  /**
   * Selected cover command 0..6, also used as the row index into the seven-row cover_cmd strip;
   * left and right wrap at both ends.
   */
  private int coverCursor;
  /**
   * Cycles 0..3, one step per drawn cover frame, pushing both arrows outward so they bounce.
   */
  private int arrowOffset;
  private Image fightIconL;
  private Image fightIconSkill;
  /**
   * Counts drawn loading frames so that loadBattleAssets skips the first one; setState(30) resets
   * it.
   */
  private int loadCount;
  private Image systemText;
  private Image systemChoose;
  /**
   * Row 0..3 of the system menu; up and down wrap around.
   */
  private int chooseIndex;
  private TextBox aboutPanel;
  private TextBox helpPanel;
  private boolean musicOn;
  public boolean vibrationOn;
  private boolean enemyNewsOn;
  /**
   * Row 0..2 of the settings screen; clamped at both ends instead of wrapping.
   */
  private byte settingsCursor;
  /**
   * Frames spent on the state 51 caption; past 30 it asks for the transition to loading.
   */
  private int skipTimer;
  /**
   * Ten pickup notices; see showItemGain for the slot layout.
   */
  private byte[][] popupMessages;
  /**
   * Frames left for the saved banner. render counts it down except in states 30 and 51, so the
   * banner waits through the loading screen.
   */
  private int savedTimer;
  /**
   * Frames left for the low energy notice in drawGameplay; it is only decremented while the game
   * is not pausing.
   */
  public static int lowQiTimer;
  /**
   * Set to 10 by tryUseSkill when a learned skill is still cooling down; drawGameplay shows the
   * recovery notice while it is positive.
   */
  private static int skillCooldownTimer;
  /**
   * Dialog type given to showDialog; it decides what each soft key does in state 127.
   */
  private byte menuType;
  private String[] messageLines;
  private boolean showYes;
  private boolean showNo;
  /**
   * Divisor for the growing message box: showDialog sets 5, and drawMessageBox lowers it by one
   * per frame down to 1, when the text is shown and keys are accepted.
   */
  private int messageBoxState;
  private String[] listItems;
  private TextBox listPanel;
  /**
   * Frames the area name has been shown; the name appears while it is 0..30, so for 31 frames
   * after loadBattleAssets resets it.
   */
  private int introTimer;
  /**
   * While positive, drawGameplay shows the mission complete line rising and flashing, using one
   * unit per frame.
   */
  private int missionTimer;
  private Image hitNum;
  private Image hitText;
  /**
   * currentCombo counts hits in the running combo and is cleared by every setState; lastCombo
   * keeps the value of the combo that just closed.
   */
  public static int currentCombo;
  public static int lastCombo;
  /**
   * drawEffects counts hitTimer and comboTimer down while a combo is shown. hitTimer below 0
   * closes the combo, and comboTimer only steers the small sideways nudge of the counter.
   */
  public static int hitTimer;
  public static int comboTimer;
  private Image hpNumber;
  private Image itemHp;
  private Image itemMp;
  /**
   * Cycles 0..5 on each drawn frame while in town.
   */
  private int hpFrame;
  /**
   * Item ids of the open in-game menu. setMenuItems fills it together with menuLabels in the same
   * order, and menuCursor indexes both.
   */
  private byte[] menuIds;
  private String[] menuLabels;
  private byte menuCursor;
  /**
   * Row 0 has one entry, already true; rows 1..5 have five entries each, all false.
   */
  public boolean[][] unlocked;
  private Image ynButton;
  private String[] areaNames;
  private Image frameTiles;
  private static Image heroHead;
  private Image[] skillIcons;
  private Image numberSystem;
  /**
   * Indexed [group][form][0]: three groups, six forms each, one count per form. loadBattleAssets
   * creates it all zero, and tryUseSkill and drawSkillBar treat a count above 0 as learned.
   */
  public byte[][][] skillLevels;
  /**
   * Last horizontal keys seen in the field. They choose the jump direction for key 2 and -1:
   * jump(0) after left, jump(2) after right, jump(1) when neither is set.
   */
  public static boolean movedLeft;
  public static boolean movedRight;
  /**
   * Potion stocks raised by showItemGain and spent by keys 7 (HP) and 9 (MP) in the field.
   */
  public int potionCount;
  public int manaCount;
  /**
   * Skill cooldowns in frames: A and B start at 50, C and D at 10. updateGame counts them down
   * only while no skill is active and the game is not pausing.
   */
  private int cooldownA;
  private int cooldownB;
  private int cooldownC;
  private int cooldownD;
  private static Image scrollBarTop;
  private static Image scrollBarBottom;
  private static Player music;
  /**
   * Byte passed to startDialogue and kept for use once the dialogue ends; the town talks pass the
   * index of the NPC spoken to, and the opening talk passes -1.
   */
  public static byte afterDialogue;

  /**
   * Loads the shared UI images, creates the resource reader, world, HUD, input handler and payment
   * screen, then enters state 1. The order matters: setState ends in game.changeState, so game
   * must exist first. The game starts on the music prompt, not on the logos of state 0.
   */
  public GameScreen() {
    this.lastMenuState = 0;
    this.screenLogo = Utils.loadImage("screen_logo");
    this.musicOn = false;
    this.vibrationOn = true;
    this.enemyNewsOn = true;
    this.popupMessages = new byte[10][3];
    this.unlocked = new boolean[][] {
      {
        true
      },
      new boolean[5], new boolean[5], new boolean[5], new boolean[5], new boolean[5]
    };
    // Area captions. drawGameplay reads only indexes 1, 3 and 4 and appends the stage number
    // within the area.
    this.areaNames = new String[] {
      "Làng Thiên Lệnh", "Rừng sâu Thiên Lệnh", "sơn trang Ngọc Cương", "Đoạn Thiên Nhai", "Thông Thiên U Cốc", "sào huyệt Hắc Phong"
    };
    resources = new ResourceReader();
    this.game = new GameWorld(this);
    this.guideUi = new HudRenderer(0);
    this.input = new InputHandler(this.game);
    this.menu = new PaymentScreen(this, this.game);
    this.menu.clearSave();
    this.frameTiles = Utils.loadImage("else_boardselect1");
    this.ynButton = Utils.loadImage("else_yn");
    scrollBarTop = Utils.loadImage("else_scroll_bar1");
    scrollBarBottom = Utils.loadImage("else_scroll_bar2");
    this.fightIconL = Utils.loadImage("ui_fight_icon_l");
    Utils.loadImage("ui_fight_icon_r");
    this.fightIconSkill = Utils.loadImage("ui_fight_icon_skill");
    this.guideUi.arrowImage = Utils.loadImage("ui_guide_arrow");
    this.guideUi.numberImage = Utils.loadImage("ui_guide_num");
    this.guideUi.buttonImage = Utils.loadImage("ui_guide_button");
    GameWorld.loadLevelTable();
    setState((byte)1);
  }

  /**
   * Called once per frame. Besides drawing, it advances most screen timers (logo, cover arrows,
   * popups, saved banner, transition), and some cases consume keys or change state directly, so
   * the frame rate sets the pace of all these screens.
   */
  public final void render(Graphics gfx) {
    gfx.setColor(0);
    gfx.fillRect(0, 0, MainCanvas.viewWidth, MainCanvas.viewHeight);
    // While paused nothing below runs, including the transition, so a pending screen switch waits
    // as well.
    if (this.paused) {
      HudRenderer.drawText(gfx, "Tạm dừng, ấn phím 5 để tiếp tục", MainCanvas.canvasWidth / 2, MainCanvas.canvasHeight / 2 - MainCanvas.fontHeight / 2, 16759296, 17);
    } else {
      switch (GameWorld.state) {
        case 0:
          gfx.setColor(16777215);
          gfx.fillRect(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
          switch (this.logoStage) {
            case 0:
              gfx.drawImage(this.logoSmall, MainCanvas.canvasWidth / 2 - this.logoSmall.getWidth() / 2, MainCanvas.canvasHeight / 2 - this.logoSmall.getHeight() / 2, 0);
              break;
            case 1:
              HudRenderer.fillRect(gfx, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight, 0);
              gfx.drawImage(this.logoCenter, MainCanvas.canvasWidth / 2 - this.logoCenter.getWidth() / 2, MainCanvas.canvasHeight / 2 - this.logoCenter.getHeight() / 2, 0);
              break;
            default:
              break;
          }
          // A logo stage lasts 26 frames: logoTimer climbs 0..25 by one per frame, and the frame
          // that finds 25 resets it and advances the stage.
          if (this.logoStage < 2) {
            if (this.logoTimer < 25) {
              this.logoTimer++;
            } else {
              this.logoTimer = 0;
              this.logoStage++;
            }
          } else {
            // Stage 2 is never drawn; it only frees both logo images and moves on to the music
            // prompt.
            releaseState((byte)0);
            setState((byte)1);
          }
          break;
        case 1:
          HudRenderer.fillRect(gfx, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight, 0);
          // The prompt labels match the keys handled in keyPressed: -6, under the left label,
          // turns music on, and -7, under the right label, leaves it off.
          HudRenderer.drawText(gfx, "Bật nhạc không ?", MainCanvas.canvasWidth / 2, MainCanvas.canvasHeight / 2 - MainCanvas.fontHeight / 2, 16777215, 17);
          HudRenderer.drawText(gfx, "Không", MainCanvas.canvasWidth, MainCanvas.canvasHeight - MainCanvas.fontHeight, 16777215, 24);
          HudRenderer.drawText(gfx, "Có", 0, MainCanvas.canvasHeight - MainCanvas.fontHeight, 16777215, 0);
          break;
        case 4:
          HudRenderer.drawImage(gfx, this.coverBg, 0, 0);
          HudRenderer.drawImage(gfx, this.coverBack, 15, 169);
          // Shows one of the seven equal rows of cover_cmd. For example, a 140 pixel tall strip
          // with coverCursor 3 starts the clip at 3*140/7 = 60 and takes 20 pixels.
          HudRenderer.drawClipped(gfx, this.coverCmd, 46, 173, 0, 0 + this.coverCursor * this.coverCmd.getHeight() / 7, this.coverCmd.getWidth(), this.coverCmd.getHeight() / 7);
          // left arrow is drawn mirrored through the Nokia DirectGraphics API
          if (this.coverArrow != null) {
            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(gfx);
            directGraphics.drawImage(this.coverArrow, 46 - this.coverArrow.getWidth() - this.arrowOffset, 173 + this.coverCmd.getHeight() / 6 / 2 - this.coverArrow.getHeight() + 4, 0, HudRenderer.getAngle(4));
          }
          HudRenderer.drawImage(gfx, this.coverArrow, 46 + this.coverCmd.getWidth() + this.arrowOffset - 2, 173 + this.coverCmd.getHeight() / 6 / 2 - this.coverArrow.getHeight() + 4);
          HudRenderer.drawImage(gfx, this.coverTitle, MainCanvas.canvasWidth / 2 - this.coverTitle.getWidth() / 2, 10);
          // Advanced after drawing, so the next frame moves both arrows one pixel further out,
          // wrapping from 3 back to 0.
          this.arrowOffset++;
          if (this.arrowOffset > 3) {
            this.arrowOffset = 0;
          }
          // Three pixel black bands over the top and bottom edges of the cover.
          HudRenderer.fillRect(gfx, 0, 0, MainCanvas.canvasWidth, 3, 0);
          HudRenderer.fillRect(gfx, 0, MainCanvas.canvasHeight - 3, MainCanvas.canvasWidth, 3, 0);
          HudRenderer.drawImage(gfx, this.coverLogo, 105, 155);
          break;
        case 5:
          drawFrame(gfx, 0, 0, MainCanvas.canvasWidth, 22, true, 16314584);
          HudRenderer.drawOutlinedText(gfx, "Liên quan", MainCanvas.canvasWidth / 2, 11 - MainCanvas.fontHeight / 2, 16711680, 0, 17);
          drawFrame(gfx, 0, 22, MainCanvas.canvasWidth, MainCanvas.canvasHeight - 22, true, 16314584);
          // ynButton holds two 14x15 glyphs side by side; source x 14 selects the second, drawn at
          // the bottom right.
          HudRenderer.drawClipped(gfx, this.ynButton, MainCanvas.canvasWidth - 14 - 4, MainCanvas.canvasHeight - this.ynButton.getHeight() - 5, 14, 0, 14, 15);
          this.aboutPanel.paint(gfx);
          break;
        case 6:
          drawFrame(gfx, 0, 0, MainCanvas.canvasWidth, 22, true, 16314584);
          HudRenderer.drawOutlinedText(gfx, "Trợ giúp", MainCanvas.canvasWidth / 2, 11 - MainCanvas.fontHeight / 2, 16711680, 0, 17);
          drawFrame(gfx, 0, 22, MainCanvas.canvasWidth, MainCanvas.canvasHeight - 22, true, 16314584);
          HudRenderer.drawClipped(gfx, this.ynButton, MainCanvas.canvasWidth - 14 - 4, MainCanvas.canvasHeight - this.ynButton.getHeight() - 5, 14, 0, 14, 15);
          this.helpPanel.paint(gfx);
          break;
        case 7:
          drawFrame(gfx, 0, 0, MainCanvas.canvasWidth, 30, true, 16314584);
          HudRenderer.drawOutlinedText(gfx, "Thiết lập", MainCanvas.canvasWidth / 2, 15 - MainCanvas.fontHeight / 2, 16711680, 0, 17);
          drawFrame(gfx, 0, 30, MainCanvas.canvasWidth, MainCanvas.canvasHeight - 30, true, 16314584);
          String sound = this.musicOn ? "Bật" : "Đóng";
          String vib = this.vibrationOn ? "Bật" : "Đóng";
          String news = this.enemyNewsOn ? "Hiển thị" : "Che dấu";
          String opts[] = new String[] {
            new StringBuffer("Nhạc trò chơi：").append(sound).toString(), new StringBuffer("Chế độ rung：").append(vib).toString(), new StringBuffer("Tin tức kẻ địch：").append(news).toString()
          };
          for (int j = 0; j < opts.length; j++) {
            int col = this.settingsCursor != j ? 16777215 : 16711680;
            // Rows are centred as a block. With three options opts.length/2 is 1, so row 0 sits
            // one font height above the centre, row 1 on it and row 2 below; the row under
            // settingsCursor is drawn red (0xFF0000), the others white.
            HudRenderer.drawOutlinedText(gfx, opts[j], MainCanvas.canvasWidth / 2, MainCanvas.canvasHeight / 2 - MainCanvas.fontHeight / 2 - opts.length / 2 * MainCanvas.fontHeight + j * MainCanvas.fontHeight, col, 0, 17);
          }
          HudRenderer.drawClipped(gfx, this.ynButton, MainCanvas.canvasWidth - 14 - 4, MainCanvas.canvasHeight - this.ynButton.getHeight() - 5, 14, 0, 14, 15);
          break;
        case 8:
          HudRenderer.fillRect(gfx, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight, 0);
          HudRenderer.drawText(gfx, "Đọc tiến độ 1", MainCanvas.canvasWidth / 2, MainCanvas.canvasHeight / 2 - MainCanvas.fontHeight - MainCanvas.fontHeight / 2, 16777215, 17);
          HudRenderer.drawText(gfx, "Đọc tiến độ 2", MainCanvas.canvasWidth / 2, MainCanvas.canvasHeight / 2 + MainCanvas.fontHeight - MainCanvas.fontHeight / 2, 16777215, 17);
          break;
        case 9:
          HudRenderer.fillRect(gfx, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight, 0);
          HudRenderer.drawText(gfx, "Lưu đè lại ?", MainCanvas.canvasWidth / 2, MainCanvas.canvasHeight / 2 - MainCanvas.fontHeight / 2, 16777215, 17);
          HudRenderer.drawText(gfx, "Quay về", MainCanvas.canvasWidth, MainCanvas.canvasHeight - MainCanvas.fontHeight, 16777215, 24);
          HudRenderer.drawText(gfx, "OK", 0, MainCanvas.canvasHeight - MainCanvas.fontHeight, 16777215, 0);
          break;
        case 10:
          // The world keeps updating and drawing under the in-game menu; drawMenu then paints over
          // it.
          updateGame();
          drawGameplay(gfx);
          drawMenu(gfx);
          break;
        case 11:
          updateGame();
          drawGameplay(gfx);
          // Centres a fixed 176x208 box; a 240x320 canvas gives (32, 56), and a canvas narrower
          // than 176 gives a negative offset.
          int boxX = (MainCanvas.canvasWidth - 176) / 2;
          int boxY = (MainCanvas.canvasHeight - 208) / 2;
          _Project.app.canvas.screen.drawFrame(gfx, boxX, boxY, 176, 183, true, 16314584);
          _Project.app.canvas.screen.drawFrame(gfx, boxX, boxY + 183, 176, 25, true, 16314584);
          HudRenderer.drawClipped(gfx, this.ynButton, boxX + 5, boxY + 208 - 5 - this.ynButton.getHeight(), 0, 0, 14, 15);
          HudRenderer.drawClipped(gfx, this.ynButton, boxX + 176 - 5 - this.ynButton.getWidth() / 2, boxY + 208 - 5 - this.ynButton.getHeight(), 14, 0, 14, 15);
          this.listPanel.paint(gfx);
          // Scrolling is polled here each frame through MainCanvas.consumeKey, in addition to the
          // handling in keyPressed.
          if (MainCanvas.consumeKey(1, 2) || MainCanvas.consumeKey(15, 2)) {
            this.listPanel.scrollDown();
          }
          if (MainCanvas.consumeKey(0, 2) || MainCanvas.consumeKey(9, 2)) {
            this.listPanel.scrollUp();
          }
          break;
        case 13:
          drawList(gfx);
          break;
        case 14:
          HudRenderer.fillRect(gfx, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight, 0);
          this.endPanel.paint(gfx);
          HudRenderer.drawText(gfx, "Bỏ qua", MainCanvas.canvasWidth, MainCanvas.canvasHeight - MainCanvas.fontHeight, 16777215, 24);
          // The opening text ends either when the panel reports it has finished or when
          // MainCanvas.consumeKey(6, 0) succeeds; both paths save slot 1, free the panel and go to
          // loading.
          if (this.endPanel.isFinished()) {
            this.game.saveAll((byte)1, false);
            releaseState((byte)14);
            setState((byte)30);
          } else if (MainCanvas.consumeKey(6, 0)) {
            this.game.saveAll((byte)1, false);
            releaseState((byte)14);
            setState((byte)30);
          }
          break;
        case 15:
          HudRenderer.fillRect(gfx, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight, 0);
          this.endPanel.paint(gfx);
          HudRenderer.drawText(gfx, "Bỏ qua", MainCanvas.canvasWidth, MainCanvas.canvasHeight - MainCanvas.fontHeight, 16777215, 24);
          // Ending text: finishing normally returns to the cover, while the consumed key goes to
          // loading. Both paths save and then free the field assets and the panel.
          if (this.endPanel.isFinished()) {
            this.game.saveAll((byte)1, false);
            releaseState((byte)31);
            releaseState((byte)14);
            setState((byte)4);
          } else if (MainCanvas.consumeKey(6, 0)) {
            this.game.saveAll((byte)1, false);
            releaseState((byte)31);
            releaseState((byte)14);
            setState((byte)30);
          }
          break;
        case 30:
          HudRenderer.drawText(gfx, "loading...", MainCanvas.canvasWidth / 2, MainCanvas.canvasHeight / 2 - MainCanvas.fontHeight / 2, 16711680, 17);
          // Once loadBattleAssets has started a transition, transitioning blocks further calls
          // until state 31 is entered.
          if (!this.transitioning) {
            loadBattleAssets();
          }
          break;
        case 31:
          updateGame();
          drawGameplay(gfx);
          // Only this state calls tickTimers; the menu, dialogue and message states draw the field
          // but do not call it.
          this.game.tickTimers();
          break;
        case 33:
          drawFrame(gfx, MainCanvas.canvasWidth / 2 - 88, MainCanvas.canvasHeight / 2 - 104, 176, 208, true, 16314584);
          int sx = MainCanvas.canvasWidth / 2 - this.systemChoose.getWidth() / 2 + 6;
          // system_text is cut into five equal rows. The highlight is centred on row chooseIndex
          // and shifted down one pixel per index.
          int sy = MainCanvas.canvasHeight / 2 - this.systemText.getHeight() / 2 + this.chooseIndex * this.systemText.getHeight() / 5 + this.systemText.getHeight() / 5 / 2 - this.systemChoose.getHeight() / 2 + this.chooseIndex;
          HudRenderer.drawImage(gfx, this.systemChoose, sx, sy);
          // The left half of the strip, first four rows, gives the plain labels; the next call
          // overlays the right half of row chooseIndex as the highlighted label.
          HudRenderer.drawClipped(gfx, this.systemText, MainCanvas.canvasWidth / 2 - this.systemText.getWidth() / 4, MainCanvas.canvasHeight / 2 - this.systemText.getHeight() / 2, 0, 0, this.systemText.getWidth() / 2, this.systemText.getHeight() - this.systemText.getHeight() / 5);
          HudRenderer.drawClipped(gfx, this.systemText, MainCanvas.canvasWidth / 2 - this.systemText.getWidth() / 4, MainCanvas.canvasHeight / 2 - this.systemText.getHeight() / 2 + this.chooseIndex * this.systemText.getHeight() / 5, 0 + this.systemText.getWidth() / 2, 0 + this.chooseIndex * this.systemText.getHeight() / 5, this.systemText.getWidth() / 2, this.systemText.getHeight() / 5);
          HudRenderer.drawClipped(gfx, this.ynButton, MainCanvas.canvasWidth / 2 - 88 + 4, MainCanvas.canvasHeight / 2 + 104 - this.ynButton.getHeight() - 5, 0, 0, 14, 15);
          HudRenderer.drawClipped(gfx, this.ynButton, MainCanvas.canvasWidth / 2 + 88 - 14 - 4, MainCanvas.canvasHeight / 2 + 104 - this.ynButton.getHeight() - 5, 14, 0, 14, 15);
          break;
        case 36:
          updateGame();
          drawGameplay(gfx);
          this.dialogue.paint(gfx);
          break;
        case 51:
          HudRenderer.fillRect(gfx, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight, 0);
          HudRenderer.drawText(gfx, "Ba năm sau", MainCanvas.canvasWidth / 2, MainCanvas.canvasHeight / 2 - MainCanvas.fontHeight / 2, 16711680, 17);
          // After 30 frames, and only while game.isInTransition() is false, the switch to loading
          // is started.
          this.skipTimer++;
          if (this.skipTimer > 30 && !this.game.isInTransition()) {
            startTransition((byte)30, (byte)1);
          }
          break;
        case 100:
          this.menu.paint(gfx);
          break;
        case 126:
          HudRenderer.fillRect(gfx, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight, 0);
          HudRenderer.drawImage(gfx, this.finalCg, 0, 0);
          this.finalPanel.paint(gfx);
          // Of every six frames, those with remainder 3, 4 and 5 show the skip label, so it blinks
          // on for half the time.
          switch (this.finalFrame % 6) {
            case 3:
            case 4:
            case 5:
              HudRenderer.drawOutlinedText(gfx, "Bỏ qua", MainCanvas.canvasWidth, MainCanvas.canvasHeight - MainCanvas.fontHeight, 16777215, 0, 24);
              break;
            case 6:
              this.finalFrame = 2;
              break;
            default:
              break;
          }
          this.finalFrame++;
          break;
        case 127:
          drawGameplay(gfx);
          drawMessageBox(gfx);
          break;
        default:
          break;
      }
      // The saved banner is hidden, and its timer held, on the loading and caption screens.
      if (GameWorld.state != 30 && GameWorld.state != 51 && this.savedTimer > 0) {
        HudRenderer.fillRect(gfx, 0, 85, MainCanvas.canvasWidth, MainCanvas.fontHeight + 2, 0);
        HudRenderer.drawText(gfx, "Đã lưu", MainCanvas.canvasWidth / 2, 86, 16777215, 17);
        this.savedTimer--;
      }
      // Transition trace: startTransition sets step 0 and max 10. In the first half the switch
      // happens once step reaches max and canvasWidth/10*step exceeds canvasWidth. With a 176
      // pixel canvas 17*10 = 170 is not enough but 17*11 = 187 is, so the target is entered on the
      // twelfth frame.
      if (this.transitioning) {
        if (this.transitionReverse) {
          if (this.transitionStep >= this.transitionMax && MainCanvas.canvasWidth / this.transitionMax * this.transitionStep > MainCanvas.canvasWidth) {
            if (this.transitionDelay == 0) {
              this.transitionReverse = false;
              this.transitionStep = 0;
              // Leaving 51 saves slot 1 before its release, and leaving 30 or 126 frees their
              // assets. After setState the step is reset to 0 and then incremented below, so the
              // second half ends ten frames later.
              switch (GameWorld.state) {
                case 30:
                  releaseState((byte)30);
                  break;
                case 51:
                  this.game.saveAll((byte)1, true);
                  releaseState(GameWorld.state);
                  break;
                case 126:
                  releaseState((byte)126);
                  break;
                default:
                  break;
              }
              setState(this.transitionTarget);
            } else {
              this.transitionDelay--;
            }
          }
        } else if (this.transitionStep >= this.transitionMax) {
          this.transitioning = false;
        }
        this.transitionStep++;
      }
    }
    // Everything between canvasHeight and viewHeight becomes a black strip with a white line on
    // top and screen_logo in its bottom right corner; this is drawn even while paused.
    HudRenderer.fillRect(gfx, 0, MainCanvas.canvasHeight, MainCanvas.canvasWidth, MainCanvas.viewHeight - MainCanvas.canvasHeight, 0);
    HudRenderer.fillRect(gfx, 0, MainCanvas.canvasHeight - 1, MainCanvas.canvasWidth, 1, 16777215);
    HudRenderer.drawImage(gfx, this.screenLogo, MainCanvas.canvasWidth - this.screenLogo.getWidth(), MainCanvas.viewHeight - this.screenLogo.getHeight() - 1);
  }

  /**
   * Routes one key to the current state. 48..57, 35 and 42 are the MIDP codes for keys 0..9, # and
   * *. Negative codes pair with digit keys as alternatives; for example, -1 with 50 and -2 with 56
   * move cursors back and forward. Pause and transitions are handled first.
   */
  public final void keyPressed(int keyCode) {
    if (this.paused) {
      switch (keyCode) {
        case -5:
        case 53:
          this.paused = false;
          resumeMusic();
          break;
      }
      return;
    }
    if (this.transitioning) {
      return;
    }
    switch (GameWorld.state) {
      case 0:
        // Only the small logo accepts a choice; it records the music answer and jumps straight to
        // the second logo stage.
        if (this.logoStage == 0) {
          switch (keyCode) {
            case -7:
              this.musicOn = false;
              this.logoStage = 1;
              break;
            case -6:
              this.musicOn = true;
              this.logoStage = 1;
              break;
          }
        }
        break;
      case 1:
        // Either answer leaves the prompt for the cover. The cover's setState creates the MIDI
        // player, and resumeMusic there plays it only if musicOn was set here.
        switch (keyCode) {
          case -7:
            this.musicOn = false;
            releaseState((byte)1);
            setState((byte)4);
            break;
          case -6:
            this.musicOn = true;
            releaseState((byte)1);
            setState((byte)4);
            break;
        }
        break;
      case 4:
        switch (keyCode) {
          case 52:
          case -3:
            if (coverCursor - 1 < 0) {
              coverCursor = 6;
            } else {
              coverCursor--;
            }
            break;
          case 54:
          case -4:
            if (coverCursor + 1 > 6) {
              coverCursor = 0;
            } else {
              coverCursor++;
            }
            break;
          case 53:
          case -5:
            switch (coverCursor) {
              case 0:
                // New game: with no base record the default base and map record are written and
                // the opening text (14) runs; with a record already saved, the overwrite prompt
                // (9) asks first.
                if (!GameWorld.recordExists("ugame_project7_base")) {
                  releaseState((byte)4);
                  GameWorld.saveDefaultBase();
                  game.saveMapRecord();
                  setState((byte)14);
                } else {
                  releaseState((byte)4);
                  setState((byte)9);
                }
                break;
              case 1:
                // Continue does nothing until a base record exists; then the cover is freed and
                // loading begins.
                if (GameWorld.recordExists("ugame_project7_base")) {
                  releaseState((byte)4);
                  setState((byte)30);
                }
                break;
              case 2:
                GameWorld.openUrl("http://portal.example");
                break;
              // Settings, help and about open without releasing the cover, so its images stay
              // loaded behind them.
              case 3:
                setState((byte)7);
                break;
              case 4:
                setState((byte)6);
                break;
              case 5:
                setState((byte)5);
                break;
              case 6:
                _Project.app.quit();
                break;
              default:
                break;
            }
            break;
        }
        break;
      case 5:
        switch (keyCode) {
          // releaseState(5) itself returns to the cover through game.changeState(4), keeping the
          // cover images.
          case -7:
            releaseState((byte)5);
            break;
          case -1:
          case 50:
            aboutPanel.scrollUp();
            break;
          case -2:
          case 56:
            aboutPanel.scrollDown();
            break;
        }
        break;
      case 6:
        switch (keyCode) {
          case -1:
          case 50:
            helpPanel.scrollUp();
            break;
          case -2:
          case 56:
            helpPanel.scrollDown();
            break;
          // Help and settings can be opened from the cover or from the system menu; closing
          // returns to game.previousState.
          case -7:
            releaseState((byte)6);
            game.changeState(game.previousState);
            break;
        }
        break;
      case 7:
        switch (keyCode) {
          case -1:
          case 50:
            if (settingsCursor - 1 >= 0) {
              settingsCursor--;
            }
            break;
          case -2:
          case 56:
            if (settingsCursor + 1 < 3) {
              settingsCursor++;
            }
            break;
          case -7:
            releaseState((byte)7);
            game.changeState(game.previousState);
            break;
          // Any horizontal or confirm key toggles the highlighted setting. Only the music row has
          // a side effect, starting or stopping the player.
          case 52:
          case 53:
          case 54:
          case -6:
          case -5:
          case -3:
          case -4:
            switch (settingsCursor) {
              case 0:
                musicOn = !musicOn;
                if (musicOn) {
                  resumeMusic();
                } else {
                  pauseMusic();
                }
                break;
              case 1:
                vibrationOn = !vibrationOn;
                break;
              case 2:
                enemyNewsOn = !enemyNewsOn;
                break;
            }
            break;
        }
        break;
      case 8:
        switch (keyCode) {
          case -7:
            // Returns to the cover through changeState, so the cover assets loaded by setState(4)
            // are not reloaded.
            game.changeState((byte)4);
            break;
        }
        break;
      case 9:
        switch (keyCode) {
          // -7 re-enters the cover through setState, which reloads the images freed when the cover
          // was left; -6 overwrites the save with a fresh base and runs the opening text.
          case -7:
            setState((byte)4);
            break;
          case -6:
            GameWorld.saveDefaultBase();
            game.saveMapRecord();
            setState((byte)14);
            break;
        }
        break;
      case 10:
        switch (keyCode) {
          case -7:
            game.changeState((byte)31);
            break;
          case -6:
          case -5:
          case 53:
            // Ids come from setMenuItems: 2 and 3 go back to the field, 4 shows statistics, and
            // 5..10 show sections of the info file, all through showInfoPanel.
            switch (menuIds[menuCursor]) {
              case 2:
                game.changeState((byte)31);
                break;
              case 3:
                game.changeState((byte)31);
                break;
              case 4:
                showInfoPanel((byte)5);
                break;
              case 5:
                showInfoPanel((byte)0);
                break;
              case 6:
                showInfoPanel((byte)1);
                break;
              case 7:
                showInfoPanel((byte)2);
                break;
              case 8:
                showInfoPanel((byte)3);
                break;
              case 9:
                showInfoPanel((byte)4);
                break;
              case 10:
                showInfoPanel((byte)6);
                break;
              default:
                break;
            }
            break;
          case -2:
          case 56:
            if (menuCursor + 1 < menuIds.length) {
              menuCursor++;
            }
            break;
          case -1:
          case 50:
            if (menuCursor - 1 >= 0) {
              menuCursor--;
            }
            break;
        }
        break;
      case 11:
        switch (keyCode) {
          case -7:
          case -6:
            game.changeState((byte)31);
            break;
          case -2:
          case 56:
            // The key press alone does not scroll; MainCanvas.consumeKey must also report the
            // matching key.
            if (MainCanvas.consumeKey(1, 2) || MainCanvas.consumeKey(15, 2)) {
              listPanel.scrollDown();
            }
            break;
          case -1:
          case 50:
            if (MainCanvas.consumeKey(0, 2) || MainCanvas.consumeKey(9, 2)) {
              listPanel.scrollUp();
            }
            break;
        }
        break;
      case 13:
        switch (keyCode) {
          case -7:
            // Leaving the list clears every entry and the array, then shows the cover through
            // changeState, which does not reload its images; -6 opens a web page and stays on the
            // list.
            for (int i = 0; i < listItems.length; i++) {
              listItems[i] = null;
            }
            listItems = null;
            game.changeState((byte)4);
            break;
          case -6:
            GameWorld.openUrl("http://portal.example");
            return;
        }
        break;
      case 31:
        // With the input overlay closed, field keys pass through four independent blocks in order:
        // potions, town talk, movement, attack and skills, and finally the system menu. A single
        // key may trigger more than one of them.
        if (!this.input.isOpen()) {
          switch (keyCode) {
            case 55:
              // Key 7 spends an HP potion for 90 HP and key 9 an MP potion for 60 MP; nothing
              // happens when the stock is empty.
              if (potionCount > 0) {
                --potionCount;
                game.heal(90);
                game.spawnPotionEffect(this.game.player.posX, this.game.player.posY);
              }
              break;
            case 57:
              if (manaCount > 0) {
                --manaCount;
                game.restoreMp(60);
                game.spawnPotionEffect(this.game.player.posX, this.game.player.posY);
              }
              break;
          }
          // talking to the town folk while standing still
          if (GameWorld.isInTown() && game.isNearNpc() && game.player.isOnGround()) {
            switch (keyCode) {
              case -5:
              case 53:
                // NPC n starts block n + 2 of the town script with afterDialogue n; for example,
                // NPC 3 opens block 5. The player is set to animation 0 first.
                switch (game.findNearNpc()) {
                  case 0:
                    game.player.setAnim((byte)0);
                    startDialogue("/dialogue/d_town.ugt", (byte)0, 2);
                    break;
                  case 1:
                    game.player.setAnim((byte)0);
                    startDialogue("/dialogue/d_town.ugt", (byte)1, 3);
                    break;
                  case 2:
                    game.player.setAnim((byte)0);
                    startDialogue("/dialogue/d_town.ugt", (byte)2, 4);
                    break;
                  case 3:
                    game.player.setAnim((byte)0);
                    startDialogue("/dialogue/d_town.ugt", (byte)3, 5);
                    break;
                  case 4:
                    game.player.setAnim((byte)0);
                    startDialogue("/dialogue/d_town.ugt", (byte)4, 6);
                    break;
                  default:
                    break;
                }
                break;
              default:
                break;
            }
          }
          // The free branch runs when the player is not busy; otherwise only the cancel branch
          // below applies, and only outside town.
          if (!game.player.busy) {
            fieldKeys: switch (keyCode) {
              case -5:
              case 53:
                if (!GameWorld.isInTown()) {
                  // Key 5 attacks only outside town: animation 21 on the ground, or 22 in the air
                  // when the current animation is 3 or 4 and the combo step is past 1.
                  if (game.player.isOnGround()) {
                    game.player.setAnim((byte)21);
                  } else {
                    switch (game.player.currentAnim) {
                      case 3:
                      case 4:
                        if (game.player.comboStep > 1) {
                          game.player.setAnim((byte)22);
                        }
                        break;
                      default:
                        break;
                    }
                  }
                }
                break;
              case -4:
              case 54:
                // The flag is set even when walking is refused, for example in the air or in
                // animation 3, so a later jump still takes this direction.
                GameScreen.movedRight = true;
                if (game.player.isOnGround() && game.player.currentAnim != 3) {
                  game.player.walk((byte)4);
                }
                break;
              case -3:
              case 52:
                GameScreen.movedLeft = true;
                if (game.player.isOnGround() && game.player.currentAnim != 3) {
                  game.player.walk((byte)3);
                }
                break;
              case -2:
              case 56:
                // Leaving a map regenerates the world, shows the saved banner for 10 frames,
                // reloads the stage and frees the field assets, then saves the next stage and
                // starts loading.
                if (game.isAtExit()) {
                  this.game.regenerate();
                  savedTimer = 10;
                  game.reloadStage();
                  releaseState((byte)31);
                  // Next stage by current stage: 1→11, 2→12, 3→13, 11→2, 12→3, 13→14, 14→17,
                  // 15→18, 16→19, 17→15, 18→16, 19→21, 21→22, 22→25. Any other stage saves nothing
                  // and still goes to loading.
                  switch (GameWorld.stageId) {
                    case 1:
                      game.saveAll((byte)11, true);
                      break;
                    case 2:
                      game.saveAll((byte)12, true);
                      break;
                    case 3:
                      // Stage 3 moves on only if menu.isDone(0) holds; otherwise menu.onEnter(0)
                      // runs, and the labelled break skips the loading step.
                      if (menu.isDone((byte)0)) {
                        game.saveAll((byte)13, true);
                        break;
                      }
                      menu.onEnter((byte)0);
                      break fieldKeys;
                    case 11:
                      game.saveAll((byte)2, true);
                      break;
                    case 12:
                      game.saveAll((byte)3, true);
                      break;
                    case 13:
                      game.saveAll((byte)14, true);
                      break;
                    case 14:
                      game.saveAll((byte)17, true);
                      break;
                    case 15:
                      game.saveAll((byte)18, true);
                      break;
                    case 16:
                      game.saveAll((byte)19, true);
                      break;
                    case 17:
                      game.saveAll((byte)15, true);
                      break;
                    case 18:
                      game.saveAll((byte)16, true);
                      break;
                    case 19:
                      game.saveAll((byte)21, true);
                      break;
                    case 21:
                      game.saveAll((byte)22, true);
                      break;
                    case 22:
                      game.saveAll((byte)25, true);
                      break;
                    default:
                      break;
                  }
                  setState((byte)30);
                }
                break;
              case -1:
              case 50:
                // If both movement flags are set, jump(0) and then jump(2) are both called.
                if (GameScreen.movedLeft) {
                  game.player.jump((byte)0);
                }
                if (GameScreen.movedRight) {
                  game.player.jump((byte)2);
                }
                if (!GameScreen.movedLeft && !GameScreen.movedRight) {
                  game.player.jump((byte)1);
                }
                break;
              case 35:
                // Key # casts skill one, or skill two while skillTwoEffect is alive. Key * casts
                // three, or four while skillOneEffect is alive. Key 0 casts five unless
                // skillThreeEffect is alive. None of them works in town or while a skill is
                // active.
                if (!GameWorld.isInTown() && !game.isSkillActive() && !game.skillTwoEffect.isAlive()) {
                  game.castSkillOne();
                } else if (!GameWorld.isInTown() && !game.isSkillActive() && game.skillTwoEffect.isAlive()) {
                  game.castSkillTwo();
                }
                break;
              case 42:
                if (!GameWorld.isInTown() && !game.isSkillActive() && !game.skillOneEffect.isAlive()) {
                  game.castSkillThree();
                } else if (!GameWorld.isInTown() && !game.isSkillActive() && game.skillOneEffect.isAlive()) {
                  game.castSkillFour();
                }
                break;
              case 48:
                if (!GameWorld.isInTown() && !game.isSkillActive() && !game.skillThreeEffect.isAlive()) {
                  game.castSkillFive();
                }
                break;
              case 49:
                // Keys 1 and 3 jump left and right directly, regardless of the movement flags.
                game.player.jump((byte)0);
                break;
              case 51:
                game.player.jump((byte)2);
                break;
              default:
                break;
            }
          } else if ((game.player.currentAnim == 21 || game.player.currentAnim == 22 || game.player.currentAnim == 4 || game.player.currentAnim == 0)
              && !GameWorld.isInTown()) {
            switch (keyCode) {
              case -4:
              case 54:
                if (game.player.currentAnim == 21) {
                  game.player.setAnim((byte)0);
                  game.player.frameIndex = 0;
                  GameScreen.movedRight = true;
                  if (game.player.isOnGround() && game.player.currentAnim != 3) {
                    game.player.walk((byte)4);
                  }
                }
                break;
              case -3:
              case 52:
                if (game.player.currentAnim == 21) {
                  game.player.setAnim((byte)0);
                  game.player.frameIndex = 0;
                  GameScreen.movedLeft = true;
                  if (game.player.isOnGround() && game.player.currentAnim != 3) {
                    game.player.walk((byte)3);
                  }
                }
                break;
              case -1:
              case 50:
                if (game.player.currentAnim == 21) {
                  game.player.setAnim((byte)0);
                  game.player.frameIndex = 0;
                  if (GameScreen.movedLeft) {
                    game.player.jump((byte)0);
                  }
                  if (GameScreen.movedRight) {
                    game.player.jump((byte)2);
                  }
                  if (!GameScreen.movedLeft && !GameScreen.movedRight) {
                    game.player.jump((byte)1);
                  }
                }
                break;
              case 35:
                // Skill keys here skip the effect-alive checks of the free branch, so only skills
                // one, three and five are cast from this branch.
                if (!GameWorld.isInTown() && !game.isSkillActive()) {
                  game.castSkillOne();
                }
                break;
              case 42:
                if (!GameWorld.isInTown() && !game.isSkillActive()) {
                  game.castSkillThree();
                }
                break;
              case 48:
                if (!GameWorld.isInTown() && !game.isSkillActive()) {
                  game.castSkillFive();
                }
                break;
              case 49:
                if (game.player.currentAnim == 21) {
                  game.player.setAnim((byte)0);
                  game.player.frameIndex = 0;
                  game.player.jump((byte)0);
                }
                break;
              case 51:
                if (game.player.currentAnim == 21) {
                  game.player.setAnim((byte)0);
                  game.player.frameIndex = 0;
                  game.player.jump((byte)2);
                }
                break;
              default:
                break;
            }
          }
          // -6 opens the system menu from the field after the blocks above have run.
          switch (keyCode) {
            case -6:
              this.lastMenuState = GameWorld.state;
              setState((byte)33);
              break;
          }
        } else {
          // With the input overlay open it receives every key, and -6 still opens the system menu.
          this.input.handleKey(keyCode);
          switch (keyCode) {
            case -6:
              this.lastMenuState = GameWorld.state;
              setState((byte)33);
              break;
          }
        }
        break;
      case 33:
        switch (keyCode) {
          case -7:
            releaseState((byte)33);
            game.changeState(this.lastMenuState);
            break;
          case -1:
          case 50:
            if (chooseIndex - 1 < 0) {
              chooseIndex = 3;
            } else {
              chooseIndex--;
            }
            break;
          case -2:
          case 56:
            if (chooseIndex + 1 > 3) {
              chooseIndex = 0;
            } else {
              chooseIndex++;
            }
            break;
          case 53:
          case -6:
          case -5:
            switch (chooseIndex) {
              case 0:
                releaseState((byte)33);
                game.changeState(lastMenuState);
                break;
              case 1:
                setState((byte)7);
                break;
              case 2:
                setState((byte)6);
                break;
              case 3:
                // Item 3 asks about returning to the cover. previousState 31 makes a cancel go back
                // to the field.
                showDialog((byte)2, true, true);
                game.previousState = 31;
                break;
            }
            break;
        }
        break;
      case 36:
        switch (keyCode) {
          case -6:
            this.lastMenuState = GameWorld.state;
            setState((byte)33);
            break;
          case 53:
          case -5:
            dialogue.handleKey(keyCode);
            break;
        }
        break;
      case 100:
        menu.keyPressed(keyCode);
        break;
      case 126:
        switch (keyCode) {
          case -7:
            startTransition((byte)30, (byte)1);
            break;
        }
        break;
      case 127:
        // Keys are ignored until the box has finished growing (state 1).
        if (messageBoxState == 1) {
          if (showYes || showNo) {
            switch (keyCode) {
              case -7:
                switch (menuType) {
                  // Type 0: both keys refill HP and MP, save at the current stage and reload the
                  // field through the loading screen.
                  case 0:
                    game.setHp(game.getMaxHp());
                    game.setMp(game.getMaxMp());
                    game.saveAll(GameWorld.stageId, true);
                    releaseState((byte)33);
                    releaseState((byte)31);
                    setState((byte)30);
                    break;
                  // -7 on types 2 and 3 closes the system menu, reloads the stage and returns to
                  // previousState, which the system menu set to 31.
                  case 2:
                  case 3:
                    releaseState((byte)33);
                    game.reloadStage();
                    game.changeState(game.previousState);
                    break;
                  case 4:
                  case 5:
                  case 6:
                  case 9:
                    // Information types 4, 5, 6 and 9 behave the same for both keys.
                    game.reloadStage();
                    game.changeState(game.previousState);
                    break;
                  default:
                    break;
                }
                break;
              case -6:
                switch (menuType) {
                  case 0:
                    game.setHp(game.getMaxHp());
                    game.setMp(game.getMaxMp());
                    game.saveAll(GameWorld.stageId, true);
                    releaseState((byte)33);
                    releaseState((byte)31);
                    setState((byte)30);
                    break;
                  // Type 2 confirmed: the field and system menu are freed, and the cover is
                  // entered through setState, which reloads its images and music.
                  case 2:
                    game.reloadStage();
                    releaseState((byte)33);
                    releaseState((byte)31);
                    setState((byte)4);
                    break;
                  case 3:
                    _Project.app.quit();
                    break;
                  case 4:
                  case 5:
                  case 6:
                  case 9:
                    game.reloadStage();
                    game.changeState(game.previousState);
                    break;
                  default:
                    break;
                }
                break;
              default:
                break;
            }
          } else {
            game.changeState((byte)31);
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Every state change clears the running combo and ends by passing the state to game.changeState.
   * The constructor must therefore create game before the first call.
   */
  public final void setState(byte state) {
    currentCombo = 0;
    switch (state) {
      case 0:
        logoSmall = Utils.loadImage("logo_s");
        logoCenter = Utils.loadImage("logo_c");
        break;
      case 4:
        coverCursor = 0;
        // The cursor starts on continue (1) when a base save exists, otherwise on new game (0).
        if (GameWorld.recordExists("ugame_project7_base")) {
          coverCursor = 1;
        }
        coverBg = Utils.loadImage("cg_cover");
        coverArrow = Utils.loadImage("cover_arrow");
        coverBack = Utils.loadImage("cover_back");
        coverCmd = Utils.loadImage("cover_cmd");
        coverLogo = Utils.loadImage("cover_logo");
        coverTitle = Utils.loadImage("cover_title");
        // The player is created and started only while none exists. stopMusic clears it only while
        // music is on, so with music off an existing player is kept and reused.
        if (music == null) {
          playMusic("/sprite/ani_r_c.sprite");
          resumeMusic();
        }
        break;
      case 5:
        // About and help use the same panel geometry, each with its own text file.
        aboutPanel = new TextBox((byte)6, "/info_about.ugt", 8, 30, 142, 152, true);
        break;
      case 6:
        helpPanel = new TextBox((byte)6, "/info_help.ugt", 8, 30, 142, 152, true);
        break;
      case 14:
        endPanel = new TextBox((byte)11, "/info_start.ugt", 4, 4, 168, 200, true);
        break;
      case 15:
        endPanel = new TextBox((byte)11, "/info_end.ugt", 4, 4, 168, 200, true);
        break;
      case 30:
        loadCount = 0;
        break;
      case 31:
        // For these stages the field music is resumed unless it is already started.
        switch(GameWorld.stageId) {
          case 1:
          case 2:
          case 3:
          case 11:
            if (music.getState() != Player.STARTED) {
              this.resumeMusic();
            }
            // Both branches call game.changeState and return, so the shared call after the switch
            // is not reached for 31.
            game.changeState(state);
            return;
          default:
            game.changeState(state);
            return;
        }
      case 33:
        // The system menu always opens on its first row.
        chooseIndex = 0;
        systemText = Utils.loadImage("system_text");
        systemChoose = Utils.loadImage("system_choose");
        break;
      case 51:
        skipTimer = 0;
        break;
      case 126:
        finalCg = Utils.loadImage("cg_final");
        finalPanel = new TextBox((byte)0, "/info_cg_final.ugt", 10, 205, 220, 90, true);
        break;
      default:
        break;
    }
    game.changeState(state);
  }

  /**
   * Frees what setState loaded for a state without entering another one, except case 5, which
   * switches back to the cover. State 7 and states with no case free nothing.
   */
  private void releaseState(byte state) {
    switch(state) {
      case 0:
        logoSmall = null;
        logoCenter = null;
        return;
      case 4:
        coverBg = null;
        coverBack = null;
        coverCmd = null;
        coverLogo = null;
        coverTitle = null;
        coverArrow = null;
        // The player is closed only when musicOn is set; otherwise it outlives the cover.
        stopMusic();
        return;
      case 5:
        game.changeState((byte) 4);
        return;
      case 7:
        return;
      case 14:
      case 15:
        // Serves 14 and 15 alike, since both use endPanel.
        endPanel.clear();
        endPanel = null;
        return;
      // Every slot of game.areaEffects, game.effects, game.enemies and the static monsters array is
      // dereferenced, so all must be filled when this runs.
      case 31:
        stopMusic();
        currentCombo = 0;
        // After this the field objects are null, so any state that calls drawGameplay needs
        // loadBattleAssets to run again first.
        heroHead = null;
        hpNumber = null;
        fightIconL = null;
        game.player.release();
        game.player = null;
        game.skillOneEffect.release();
        game.skillOneEffect = null;
        game.skillTwoEffect.release();
        game.skillTwoEffect = null;
        game.skillThreeEffect.release();
        game.skillThreeEffect = null;
        hitText = null;
        hitNum = null;
        numberSystem = null;
        for (int i = 0; i < skillIcons.length; i++) {
          skillIcons[i] = null;
        }
        for (int i = 0; i < game.areaEffects.length; i++) {
          game.areaEffects[i].release();
          game.areaEffects[i] = null;
        }
        for (int i = 0; i < game.effects.length; i++) {
          game.effects[i].release();
          game.effects[i] = null;
        }
        for (int i = 0; i < game.enemies.length; i++) {
          game.enemies[i].release();
          game.enemies[i] = null;
        }
        for (int i = 0; i < monsters.length; i++) {
          monsters[i].release();
          monsters[i] = null;
        }
        SpriteHolder.heroBodyImage = null;
        SpriteHolder.npcImage = null;
        SpriteHolder.rascalImage = null;
        SpriteHolder.killer1Image = null;
        SpriteHolder.killer2Image = null;
        SpriteHolder.killer3Image = null;
        SpriteHolder.killer4Image = null;
        SpriteHolder.killer5Image = null;
        SpriteHolder.killer6Image = null;
        monsters = null;
        GameWorld.stage.release();
        return;
      case 33:
        systemText = null;
        systemChoose = null;
        break;
      case 126:
        finalCg = null;
        finalPanel.clear();
        finalPanel = null;
        return;
      default:
        break;
    }
  }

  /**
   * Runs from the loading screen's render. The first call only counts; the second builds the skill
   * tables, HUD images, map, monster holders and stage, then starts the transition into the field.
   */
  private void loadBattleAssets() {
    // wait one frame so the loading text is shown first
    if (loadCount <= 0) {
      loadCount++;
      return;
    }

    // All counts start at 0, so every skill slot draws as locked and tryUseSkill refuses until a
    // count is raised.
    skillLevels = new byte[3][][];
    skillLevels[0] = new byte[6][1];
    skillLevels[1] = new byte[6][1];
    skillLevels[2] = new byte[6][1];

    introTimer = 0;
    // The input overlay starts closed, so the HUD is drawn.
    input.setOpen(false);

    // Seventeen slots, but only 0, 2, 6, 8, 11 and 13 are loaded; drawSkillBar reads 0, 6, 8 and
    // 13.
    skillIcons = new Image[17];
    skillIcons[0] = Utils.loadImage("skill_1");
    skillIcons[2] = Utils.loadImage("skill_3");
    skillIcons[6] = Utils.loadImage("skill_7");
    skillIcons[8] = Utils.loadImage("skill_9");
    skillIcons[11] = Utils.loadImage("skill_12");
    skillIcons[13] = Utils.loadImage("skill_14");
    itemHp = Utils.loadImage("item_hp");
    itemMp = Utils.loadImage("item_mp");
    heroHead = Utils.loadImage("hero_head");
    numberSystem = Utils.loadImage("else_number_system");
    hitNum = Utils.loadImage("ui_num_hit");
    hitText = Utils.loadImage("ui_text_hit");
    hpNumber = Utils.loadImage("ui_game_hp_number");
    fightIconL = Utils.loadImage("ui_fight_icon_l");
    Utils.loadImage("ui_fight_icon_r");

    game.loadMap();

    // Every holder must exist before releaseState(31) walks the array and releases each slot.
    monsters = new SpriteHolder[70];
    for (int i = 0; i < monsters.length; i++) {
      monsters[i] = new SpriteHolder();
    }
    monsters[45].setAction(45);

    game.loadStage();
    // The field is entered after the transition's first half; the loading text stays on screen
    // meanwhile.
    startTransition((byte)31, (byte)1);
  }

  /**
   * Per-frame world step used by the field, menu, info and dialogue screens; render calls it
   * before drawGameplay.
   */
  private void updateGame() {
    this.game.playFrames++;
    // The opening town dialogue runs once and is guarded by flags[0].
    if (!game.flags[0]) {
      startDialogue("/dialogue/d_town.ugt", (byte)-1, 1);
      game.flags[0] = true;
    }
    // On stage 25, once the first enemy reports finished, the ending text (15) starts. This check
    // runs every frame until the state changes.
    if (game.enemyCount > 0 && GameWorld.stageId == 25 && game.enemies[0].finished) {
      setState((byte)15);
    }
    guideUi.nextFrame();

    // Cooldowns freeze while a skill plays or the game pauses, so they count only frames of free
    // play.
    if (!game.isSkillActive() && !game.isPausing()) {
      if (cooldownA > 0) {
        --cooldownA;
      }
      if (cooldownB > 0) {
        --cooldownB;
      }
      if (cooldownC > 0) {
        --cooldownC;
      }
      if (cooldownD > 0) {
        --cooldownD;
      }
      game.tickCooldown();
    }

    // Input overlay logic also pauses during transitions and game pauses.
    if (!transitioning && !game.isPausing()) {
      input.tick();
    }

    if (GameWorld.isInTown()) {
      // Four separate rolls of Utils.randomInt(100) < 3 may start idle animation 23 while the
      // player stands in animation 0. Only the fourth roll sets flashing, which then keeps
      // animation 24 from starting near NPC 1.
      if (Utils.randomInt(100) < 3 && game.player.currentAnim == 0) {
        game.player.setAnim((byte)23);
      }
      if (Utils.randomInt(100) < 3 && game.player.currentAnim == 0) {
        game.player.setAnim((byte)23);
      }
      if (Utils.randomInt(100) < 3 && game.player.currentAnim == 0) {
        game.player.setAnim((byte)23);
      }
      if (Utils.randomInt(100) < 3 && game.player.currentAnim == 0) {
        game.player.setAnim((byte)23);
        flashing = true;
      }
      // flashing blocks animation 24 from restarting until isNearNpc turns false.
      if (game.isNearNpc()) {
        if (!flashing) {
          switch (game.findNearNpc()) {
            case 1:
              if (Utils.randomInt(100) < 100 && game.player.currentAnim == 0) {
                game.player.setAnim((byte)24);
                flashing = true;
              }
              break;
            default:
              break;
          }
        }
      } else {
        flashing = false;
      }
    }
  }

  /**
   * Only arms the fields; render performs the two halves and enters target after the first.
   * Calling it again while a transition runs restarts the count from step 0.
   */
  public final void startTransition(byte target, byte direction) {
    transitioning = true;
    transitionReverse = true;
    transitionDelay = 0;
    transitionTarget = target;
    transitionPhase = 0;
    transitionStep = 0;
    transitionMax = 10;
  }

  /**
   * Slot layout is [active, kind, age]. true gains an HP potion (kind 0), false an MP potion.
   */
  public final void showItemGain(boolean hp) {
    // Takes the first free slot. When all ten notices are active, the pickup is not recorded and
    // neither stock grows.
    for (int i = 0; i < popupMessages.length; i++) {
      if (popupMessages[i][0] == 0) {
        popupMessages[i][0] = 1;
        if (hp) {
          popupMessages[i][1] = 0;
          this.potionCount++;
        } else {
          popupMessages[i][1] = 1;
          this.manaCount++;
        }
        popupMessages[i][2] = 0;
        return;
      }
    }
  }

  /**
   * Each active notice rises 3 pixels per frame, starting one font height above y 180, and expires
   * after 10 frames; at age 4 it is drawn 12 pixels up. Notices gained on the same frame overlap.
   */
  private void drawPopupMessages(Graphics g) {
    for (int i = 0; i < popupMessages.length; i++) {
      if (popupMessages[i][0] == 1) {
        switch (popupMessages[i][1]) {
          case 0:
            HudRenderer.drawOutlinedText(g, "Đạt được thuốc sinh mệnh ", 0, 180 - MainCanvas.fontHeight - popupMessages[i][2] * 3, 16777215, 0, 0);
            break;
          case 1:
            HudRenderer.drawOutlinedText(g, "Đạt được thuốc chân khí ", 0, 180 - MainCanvas.fontHeight - popupMessages[i][2] * 3, 16777215, 0, 0);
            break;
        }
        popupMessages[i][2]++;
        if (popupMessages[i][2] == 10) {
          popupMessages[i][0] = 0;
        }
      }
    }
  }

  /**
   * Draws the field in layers: camera, stage, guide, enemies with health bars, player and skill
   * effects, area caption, effects and hit numbers, prompts, notices, HUD and popups. Later layers
   * cover earlier ones.
   */
  private void drawGameplay(Graphics g) {
    game.moveCamera();
    // While a skill is active but not yet ready, black replaces the stage.
    if (game.isSkillActive() && !game.isSkillReady()) {
      HudRenderer.fillRect(g, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight, 0);
    } else {
      GameWorld.stage.draw(g);
    }

    this.guideUi.drawAll(g);
    for (int i = 0; i < game.enemies.length; i++) {
      if (game.enemies[i].isAlive() && enemyNewsOn) {
        // Health bars are 30 pixels at full health: healthCurrent * 30 / healthMax, so 45 of 90
        // gives 15. They sit bodyOffset + 5 pixels above the enemy position and are drawn only
        // when enemy news is on.
        HudRenderer.fillRect(g, GameWorld.toViewX(game.enemies[i].posX) - 15, GameWorld.toViewY(game.enemies[i].posY)
                             - game.enemies[i].bodyOffset - 5, game.enemies[i].healthCurrent * 30 / game.enemies[i].healthMax, 4, 9895830);
        int barX = GameWorld.toViewX(game.enemies[i].posX) - 15;
        int barY = GameWorld.toViewY(game.enemies[i].posY) - game.enemies[i].bodyOffset - 5;
        g.setColor(0);
        g.drawRect(barX, barY, 30, 4);
      }
      game.enemies[i].paint(g);
    }
    if (game.player.isAlive()) {
      game.player.paint(g);
    }
    if (game.skillOneEffect.isAlive()) {
      game.skillOneEffect.paint(g);
    }
    if (game.skillTwoEffect.isAlive()) {
      game.skillTwoEffect.paint(g);
    }
    if (game.skillThreeEffect.isAlive()) {
      game.skillThreeEffect.paint(g);
    }
    // The caption is the area name plus the number within the area: stages 1..3 use area 1, 11..13
    // area 4, and 21, 22 and 25 area 3. Other stages draw an empty string. Utils.randomInt(2)
    // shifts it each frame so it shakes.
    if (introTimer <= 30) {
      String text = "";
      switch (GameWorld.stageId) {
        case 1:
          text = new StringBuffer(String.valueOf(this.areaNames[1])).append(1).toString();
          break;
        case 2:
          text = new StringBuffer(String.valueOf(this.areaNames[1])).append(2).toString();
          break;
        case 3:
          text = new StringBuffer(String.valueOf(this.areaNames[1])).append(3).toString();
          break;
        case 11:
          text = new StringBuffer(String.valueOf(this.areaNames[4])).append(1).toString();
          break;
        case 12:
          text = new StringBuffer(String.valueOf(this.areaNames[4])).append(2).toString();
          break;
        case 13:
          text = new StringBuffer(String.valueOf(this.areaNames[4])).append(3).toString();
          break;
        case 21:
          text = new StringBuffer(String.valueOf(this.areaNames[3])).append(1).toString();
          break;
        case 22:
          text = new StringBuffer(String.valueOf(this.areaNames[3])).append(2).toString();
          break;
        case 25:
          text = new StringBuffer(String.valueOf(this.areaNames[3])).append(3).toString();
          break;
      }
      HudRenderer.drawOutlinedText(g, text, MainCanvas.canvasWidth / 2 - 1 + Utils.randomInt(2), MainCanvas.canvasHeight / 4 - MainCanvas.fontHeight / 2 - 1 + Utils.randomInt(2), 16751616, 0, 17);
      introTimer++;
    }

    drawEntities(g);
    drawEffects(g);
    // Even values draw red and odd values white. The line rises 5 pixels per frame as missionTimer
    // falls, anchored at the view position of world point (0, 0).
    if (this.missionTimer > 0) {
      int color = 0;
      switch (this.missionTimer % 2) {
        case 0:
          color = 16711680;
          break;
        case 1:
          color = 16777215;
          break;
      }
      HudRenderer.drawOutlinedText(g, "Hoàn thành nhiệm vụ", GameWorld.toViewX(0), GameWorld.toViewY(0) - (15 - this.missionTimer) * 5, color, 0, 17);
      this.missionTimer--;
    }
    if (GameWorld.isInTown()) {
      if (this.hpFrame + 1 <= 5) {
        this.hpFrame++;
      } else {
        this.hpFrame = 0;
      }
    }

    // At the exit the player is told to press 8; elsewhere within 15 pixels of the right edge, the
    // message says all enemies must be killed first.
    if (game.isAtExit()) {
      HudRenderer.drawOutlinedText(g, "Ấn phím 8 ra khỏi bản đồ", MainCanvas.canvasWidth / 2, 160 - MainCanvas.fontHeight / 2, 16777215, 37119, 17);
    } else if (game.player.posX > GameWorld.stage.getPixelWidth() - 15) {
      HudRenderer.drawOutlinedText(g, "Giết tất cả kẻ địch mới có thể rời đi", MainCanvas.canvasWidth / 2, 160 - MainCanvas.fontHeight / 2, 16777215, 37119, 17);
    }

    input.paintBack(g);
    input.paint(g);
    if (lowQiTimer > 0) {
      drawFrame(g, MainCanvas.canvasWidth / 2 - MainCanvas.font.stringWidth("Chân khí không đủ") / 2 - 10, MainCanvas.canvasHeight / 2 - MainCanvas.fontHeight / 2 - 10, MainCanvas.font.stringWidth(
          "\u771f\u6c14\u4e0d\u8db3") + 20, MainCanvas.fontHeight + 20, true, 16314584);
      HudRenderer.drawText(g, "Chân khí không đủ", MainCanvas.canvasWidth / 2, MainCanvas.canvasHeight / 2 - MainCanvas.fontHeight / 2, 0, 17);
      if (!this.game.isPausing()) {
        lowQiTimer--;
      }
    }
    if (skillCooldownTimer > 0) {
      drawFrame(g, MainCanvas.canvasWidth / 2 - MainCanvas.font.stringWidth("Kỹ năng phục hồi") / 2 - 10, MainCanvas.canvasHeight / 2 - MainCanvas.fontHeight / 2 - 10, MainCanvas.font.stringWidth(
          "\u6280\u80fd\u5c1a\u5728\u51b7\u5374") + 20, MainCanvas.fontHeight + 20, true, 16314584);
      HudRenderer.drawText(g, "Kỹ năng phục hồi", MainCanvas.canvasWidth / 2, MainCanvas.canvasHeight / 2 - MainCanvas.fontHeight / 2, 0, 17);
      if (!this.game.isPausing()) {
        skillCooldownTimer--;
      }
    }

    // The HUD is built from layered rectangles: a portrait box at the top left, then HP and MP
    // gauges 91 pixels wide, each split into a light upper band and a dark lower band, with number
    // boxes to their right.
    if (!this.input.isOpen()) {
      HudRenderer.fillRect(g, 0, 0, 35, 37, 7874576);
      HudRenderer.fillRect(g, 1, 1, 33, 35, 16316584);
      HudRenderer.fillRect(g, 2, 2, 31, 33, 7874576);
      HudRenderer.fillRect(g, 3, 3, 29, 31, 16314584);
      HudRenderer.fillRect(g, 35, 0, 141, 25, 7874576);
      HudRenderer.fillRect(g, 33, 1, 142, 23, 16314584);
      HudRenderer.fillRect(g, 34, 2, 95, 10, 7874576);
      HudRenderer.fillRect(g, 35, 3, 93, 8, 16314584);
      HudRenderer.fillRect(g, 130, 2, 44, 10, 7874576);
      HudRenderer.fillRect(g, 131, 3, 42, 8, 16314584);
      HudRenderer.fillRect(g, 34, 13, 95, 10, 7874576);
      HudRenderer.fillRect(g, 35, 14, 93, 8, 16314584);
      HudRenderer.fillRect(g, 130, 13, 44, 10, 7874576);
      HudRenderer.fillRect(g, 131, 14, 42, 8, 16314584);
      HudRenderer.fillRect(g, 36, 4, 91, 3, 14671839);
      HudRenderer.fillRect(g, 36, 7, 91, 3, 9079434);
      HudRenderer.fillRect(g, 36, 15, 91, 3, 14671839);
      HudRenderer.fillRect(g, 36, 18, 91, 3, 9079434);

      HudRenderer.drawImage(g, heroHead, 2, 2);

      HudRenderer.drawClipped(g, this.hpNumber, 150, 5, 50,
                              0, 5, 7);
      HudRenderer.drawNumber(g, this.hpNumber,
                             this.game.getHp(), 149, 5, 5, 7, 0, false, 2);
      HudRenderer.drawNumber(g, this.hpNumber, this.game.getMaxHp(), 156, 5, 5, 7, 0, false,
                             0);
      if (this.game.player.healthCurrent > 0) {
        // Fill width is 91 * hp / maxHp, so 60 of 120 gives 45; multiplying first keeps integer
        // precision. The HP bar is drawn only while the player has health. getMaxHp and getMaxMp
        // must not be 0.
        drawBar(g, 36, 4,
                (91 * this.game.getHp()) / this.game.getMaxHp(), 3, 16711680);
        drawBar(g, 36, 7,
                (91 * this.game.getHp()) / this.game.getMaxHp(), 3, 12255232);
      }
      HudRenderer.drawClipped(g, this.hpNumber, 150, 16, 50,
                              0, 5, 7);
      HudRenderer.drawNumber(g, this.hpNumber,
                             this.game.getMp(), 149, 16, 5, 7, 0, false, 2);
      HudRenderer.drawNumber(g, this.hpNumber, this.game.getMaxMp(), 156, 16, 5, 7, 0, false,
                             0);
      drawBar(g, 36, 15,
              (91 * this.game.getMp()) / this.game.getMaxMp(), 3, 255);
      drawBar(g, 36, 18,
              (91 * this.game.getMp()) / this.game.getMaxMp(), 3, 187);
      // The skill bar also draws its own frame across the bottom 24 pixels.
      this.drawSkillBar(g, 20, MainCanvas.canvasHeight - 18,
                        true, true);

      HudRenderer.drawImage(g,
                            this.fightIconL, 0,
                            MainCanvas.canvasHeight -
                            this.fightIconL.getHeight());
    }

    drawPopupMessages(g);
  }

  /**
   * Chooses the text for type, wraps it to 166 pixels (the 176 pixel box less 10) and switches to
   * state 127 with the box growth starting at 5. Types without a case keep the previous lines.
   */
  public final void showDialog(byte type, boolean showYes, boolean showNo) {
    menuType = type;
    this.showYes = true;
    this.showNo = true;
    switch (type) {
      case 0:
        messageLines = Utils.wrapText("Bạn bị tấn công！", MainCanvas.font, 166);
        break;
      case 2:
        messageLines = LineWrapper.wrap("Có quay về giao diện chính không?", 166);
        break;
      case 3:
        messageLines = LineWrapper.wrap("Thoát trò chơi không?", 166);
        break;
      case 4:
        messageLines = LineWrapper.wrap("Những quả bóng màu tím xuất hiện khi giết được kẻ địch sẽ đem đến cho bạn cơ hội nhận được thuốc sinh mệnh hoặc thuốc chân khí .", 166);
        break;
      case 5:
        messageLines = LineWrapper.wrap("Khi tấn công liên tiếp kết thúc.", 166);
        break;
      case 7:
        messageLines = LineWrapper.wrap("Đạt vật phẩm nhiệm vụ", 166);
        break;
      case 8:
        messageLines = LineWrapper.wrap("Đạt vật phẩm nhiệm vụ", 166);
        break;
      case 9:
        messageLines = LineWrapper.wrap("Vật báu trên cơ thể sẽ có tác dụng giúp bạn thăng cấp nâng cao hiệu quả", 166);
        break;
      default:
        break;
    }
    messageBoxState = 5;
    game.changeState((byte)127);
  }

  private void drawMessageBox(Graphics g) {
    int x = MainCanvas.canvasWidth / 2 - 88;
    // Height is one font line per text line plus 10, plus 20 for the buttons; two lines at font
    // height 12 give 34 + 20 = 54.
    int h = messageLines.length * MainCanvas.fontHeight + 10;
    if (showYes || showNo) {
      h += 20;
    }
    int y = MainCanvas.canvasHeight / 2 - h / 2;
    // the box grows in over a few frames before the text is shown
    drawFrame(g, x, y, 176 / messageBoxState, h / messageBoxState, true, 16314584);
    // Growth trace: widths 176/5 = 35, then 44, 58, 88 and finally 176 pixels, one step per frame;
    // the box grows from its fixed top left corner.
    if (messageBoxState == 1) {
      for (int i = 0; i < messageLines.length; i++) {
        HudRenderer.drawText(g, messageLines[i], x + 88, y + 5 + i * MainCanvas.fontHeight, 0, 17);
      }
      if (showYes) {
        HudRenderer.drawClipped(g, ynButton, x + 5, y + h - 5 - ynButton.getHeight(), 0, 0, 14, 15);
      }
      if (showNo) {
        HudRenderer.drawClipped(g, ynButton, x + 176 - 5 - ynButton.getWidth() / 2, y + h - 5 - ynButton.getHeight(), 14, 0, 14, 15);
      }
    } else {
      messageBoxState--;
    }
  }

  /**
   * Lines start at y 30, one font height apart, with OK at the bottom left and the back label at
   * the bottom right; listItems must be set before state 13 is shown.
   */
  private void drawList(Graphics g) {
    HudRenderer.fillRect(g, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight, 0);
    for (int i = 0; i < listItems.length; i++) {
      HudRenderer.drawText(g, listItems[i], MainCanvas.canvasWidth / 2, 30 + MainCanvas.fontHeight * i, 15856442, 17);
    }
    HudRenderer.drawText(g, "OK", 5, MainCanvas.canvasHeight - MainCanvas.fontHeight - 5, 15856442, 0);
    HudRenderer.drawText(g, "Quay về", MainCanvas.canvasWidth - 5, MainCanvas.canvasHeight - MainCanvas.fontHeight - 5, 15856442, 24);
  }

  /**
   * Builds the text for one info type and shows it in state 11. Types 0..4 and 6 cut one tagged
   * section from /info_npc.ugt, running from the tag to the next !!, and type 5 builds play
   * statistics. A read failure leaves content empty.
   */
  private void showInfoPanel(byte type) {
    String content = "";
    try {
      content = ResourceReader.readTextResource("/info_npc.ugt");
    } catch (Exception e) {
      e.printStackTrace();
    }
    switch(type) {
      case 0:
        content = Utils.substringBetween(content, "[item]", "!!", 0);
        break;
      case 1:
        content = Utils.substringBetween(content, "[arm]", "!!", 0);
        break;
      case 2:
        content = Utils.substringBetween(content, "[name]", "!!", 0);
        break;
      case 3:
        content = Utils.substringBetween(content, "[hit]", "!!", 0);
        break;
      case 4:
        content = Utils.substringBetween(content, "[skill]", "!!", 0);
        break;
      case 5:
        // Play time is playFrames / 600 in whole units, and each statistics line ends with a
        // space.
        content = new StringBuffer("Thời gian trò chơi ：").append(game.playFrames / 600).append(" ").toString();
        content = new StringBuffer(String.valueOf(content)).append("\nSố lần tấn công liên tiếp lớn nhất：").append(game.bestCombo).append(" ").toString();
        content = new StringBuffer(String.valueOf(content)).append("\nTổng số kẻ địch đã bị tiêu diệt：").append(game.killCount).append(" ").toString();
        content = new StringBuffer(String.valueOf(content)).append("\nTổng số đạo cụ đã dùng：").append(game.itemsUsed).append(" ").toString();
        break;
      case 6:
        content = Utils.substringBetween(content, "[other]", "!!", 0);
        break;
      default:
        break;
    }
    // The panel sits inside the centred 176x208 box drawn by state 11, inset by 6 pixels.
    listPanel = new TextBox((byte)7, content, MainCanvas.canvasWidth / 2 - 88 + 6, MainCanvas.canvasHeight / 2 - 104 + 6, 145, 170, false);
    setState((byte)11);
  }

  /**
   * Paints live area effects first, then live effects, so the effects appear on top.
   */
  private void drawEntities(Graphics g) {
    for (int i = 0; i < game.areaEffects.length; i++) {
      if (game.areaEffects[i].isAlive()) {
        game.areaEffects[i].paint(g);
      }
    }

    for (int i = 0; i < game.effects.length; i++) {
      if (game.effects[i].isAlive()) {
        game.effects[i].paint(g);
      }
    }
  }

  private void drawEffects(Graphics g) {
    // floating hit numbers: [life, value, x, y, kind]
    for (int i = 0; i < game.floatingTexts.length; i++) {
      if (game.floatingTexts[i][0] > 0) {
        switch(game.floatingTexts[i][4]) {
          case 0:
            // Life counts down from at most 5 and draws once per frame. The rise shrinks as life
            // falls (8, 6, 4, 2 and 0 pixels), so a number born with life 5 climbs 20 pixels in
            // total and slows down. Kinds 0 and 1 behave alike; a life above 5 falls to default
            // and stays unchanged.
            switch(game.floatingTexts[i][0]) {
              case 1:
                HudRenderer.drawNumber(g, hitNum, game.floatingTexts[i][1], GameWorld.toViewX(game.floatingTexts[i][2]), GameWorld.toViewY(game.floatingTexts[i][3]), 16, 15, 0, false, 1);
                game.floatingTexts[i][0]--;
                continue;
              case 2:
                HudRenderer.drawNumber(g, hitNum, game.floatingTexts[i][1], GameWorld.toViewX(game.floatingTexts[i][2]), GameWorld.toViewY(game.floatingTexts[i][3]), 16, 15, 0, false, 1);
                game.floatingTexts[i][0]--;
                game.floatingTexts[i][3] -= 2;
                continue;
              case 3:
                HudRenderer.drawNumber(g, hitNum, game.floatingTexts[i][1], GameWorld.toViewX(game.floatingTexts[i][2]), GameWorld.toViewY(game.floatingTexts[i][3]), 16, 15, 0, false, 1);
                game.floatingTexts[i][0]--;
                game.floatingTexts[i][3] -= 4;
                continue;
              case 4:
                HudRenderer.drawNumber(g, hitNum, game.floatingTexts[i][1], GameWorld.toViewX(game.floatingTexts[i][2]), GameWorld.toViewY(game.floatingTexts[i][3]), 16, 15, 0, false, 1);
                game.floatingTexts[i][0]--;
                game.floatingTexts[i][3] -= 6;
                continue;
              case 5:
                HudRenderer.drawNumber(g, hitNum, game.floatingTexts[i][1], GameWorld.toViewX(game.floatingTexts[i][2]), GameWorld.toViewY(game.floatingTexts[i][3]), 16, 15, 0, false, 1);
                game.floatingTexts[i][0]--;
                game.floatingTexts[i][3] -= 8;
                continue;
              default:
                continue;
            }
          case 1:
            switch(game.floatingTexts[i][0]) {
              case 1:
                HudRenderer.drawNumber(g, hitNum, game.floatingTexts[i][1], GameWorld.toViewX(game.floatingTexts[i][2]), GameWorld.toViewY(game.floatingTexts[i][3]), 16, 15, 0, false, 1);
                game.floatingTexts[i][0]--;
                continue;
              case 2:
                HudRenderer.drawNumber(g, hitNum, game.floatingTexts[i][1], GameWorld.toViewX(game.floatingTexts[i][2]), GameWorld.toViewY(game.floatingTexts[i][3]), 16, 15, 0, false, 1);
                game.floatingTexts[i][0]--;
                game.floatingTexts[i][3] -= 2;
                continue;
              case 3:
                HudRenderer.drawNumber(g, hitNum, game.floatingTexts[i][1], GameWorld.toViewX(game.floatingTexts[i][2]), GameWorld.toViewY(game.floatingTexts[i][3]), 16, 15, 0, false, 1);
                game.floatingTexts[i][0]--;
                game.floatingTexts[i][3] -= 4;
                continue;
              case 4:
                HudRenderer.drawNumber(g, hitNum, game.floatingTexts[i][1], GameWorld.toViewX(game.floatingTexts[i][2]), GameWorld.toViewY(game.floatingTexts[i][3]), 16, 15, 0, false, 1);
                game.floatingTexts[i][0]--;
                game.floatingTexts[i][3] -= 6;
                continue;
              case 5:
                HudRenderer.drawNumber(g, hitNum, game.floatingTexts[i][1], GameWorld.toViewX(game.floatingTexts[i][2]), GameWorld.toViewY(game.floatingTexts[i][3]), 16, 15, 0, false, 1);
                game.floatingTexts[i][0]--;
                game.floatingTexts[i][3] -= 8;
                continue;
              default:
                continue;
            }
          default:
            break;
        }
      }
    }

    int xOffset = 0;
    // Only a comboTimer of exactly 2 nudges the counter 4 pixels to the left.
    if (comboTimer <= 0) {
      xOffset = 0;
    } else if (comboTimer < 2) {
      xOffset = 0;
    } else if (comboTimer < 3) {
      xOffset = -4;
    }
    // The combo timers only count down while a combo count is showing, and the closing step below
    // also runs only inside this check.
    if (GameWorld.getComboCount() > 0) {
      HudRenderer.drawNumber(g, hitNum, GameWorld.getComboCount(), MainCanvas.canvasWidth - 35 + xOffset, 62 + this.hitText.getHeight() / 2 - 10, 16, 15,
                             0, false, 2);
      HudRenderer.drawImage(g,
                            hitText, MainCanvas.canvasWidth - 35 + xOffset, 62);
      if (!game.isPausing() && !game.isSkillActive()) {
        comboTimer--;
        hitTimer--;
      }

      // The combo closes once hitTimer drops below 0. The best combo is kept in bestCombo, and
      // currentCombo restarts from 0.
      if (hitTimer < 0) {
        if (currentCombo >= 15) {
          for (int i = 0; i < 5; i++) {
            // The combo tip dialog is shown only the first time, guarded by flags[3].
            if (!game.flags[3]) {
              showDialog((byte) 5, true, true);
              game.flags[3] = true;
            }
            // Effect strength is (combo/10)^2 / 4 in integer steps: 15 gives 0, 25 gives 1 and 40
            // gives 4. Each of the five bursts gets its own random offset.
            game.spawnHitEffect(currentCombo / 10 * (currentCombo / 10) / 4,
                                -15 + Utils.randomInt(30),
                                -15 + Utils.randomInt(30),
                                GameWorld.stage.getX() + 218,
                                GameWorld.stage.getY() + 100);
          }
        }
        if (currentCombo > game.bestCombo) {
          game.bestCombo = currentCombo;
        }
        lastCombo = currentCombo;
        currentCombo = 0;
      }
    }
  }

  /**
   * Five slots 25 pixels apart from x 28. Slots 0 and 1 show the HP and MP potion icons when
   * stocked; slots 2..4 show the skills of groups 0..2, each with its key glyph.
   */
  private void drawSkillBar(Graphics g, int x, int y, boolean max, boolean isMaxHp) {
    drawFrame(g, 0, MainCanvas.canvasHeight - 24, MainCanvas.canvasWidth, 25, true, 16314584);
    // glyph index in the number strip for the key of each slot
    byte[] fontOffsets = new byte[5];
    fontOffsets[0] = 7;
    fontOffsets[1] = 9;
    fontOffsets[2] = 11;
    fontOffsets[4] = 12;

    for (int i = 0; i < 5; i++) {
      HudRenderer.fillRect(g, 20 + i * 25 + 8, y - 4, 20, 20, 16314584);
      // Slots 2..4 show form 0 of their group, or form 2 when the slot's condition holds:
      // skillOneEffect alive, the player in the air, or skillTwoEffect alive.
      if (i >= 2) {
        int b = 0;
        switch (i) {
          case 2:
            if (game.skillOneEffect.isAlive()) {
              b = 2;
            }
            break;
          case 3:
            if (!game.player.isOnGround()) {
              b = 2;
            }
            break;
          case 4:
            if (game.skillTwoEffect.isAlive()) {
              b = 2;
            }
            break;
        }

        // A zero count for the chosen form draws the slot empty.
        if (skillLevels[i - 2][b][0] > 0) {
          switch (i) {
            case 2:
              if (game.getSkillCostOne() <= game.getMp()) {
                HudRenderer.drawImage(g, skillIcons[0], 20 + i * 25 + 8, y - 4);
              } else {
                HudRenderer.fillRect(g, 20 + i * 25 + 8, y - 4, 20, 20, 16314584);
              }
              if (!game.skillOneEffect.isAlive()) {
                // The cooldown cover takes the bottom 20 * cooldown / 50 pixels of the icon, with
                // a line along its top edge; cooldownA 25 covers the lower 10 pixels. At 1 the
                // whole slot flashes white for the last frame.
                HudRenderer.fillRect(g, 20 + i * 25 + 8, y - 4 + (20 - 20 * cooldownA / 50), 20, 20 - (20 - 20 * cooldownA / 50), 16314584);
                HudRenderer.drawLine(g, 20 + i * 25 + 8, y - 4 + (20 - 20 * cooldownA / 50), 20 + i * 25 + 8 + 20, y - 4 + (20 - 20 * cooldownA / 50), 16755234);
                if (cooldownA == 1) {
                  HudRenderer.fillRect(g, 20 + i * 25 + 8, y - 4, 20, 20, 16777215);
                }
              }
              break;
            case 3:
              if (game.player.isOnGround()) {
                if (game.getSkillCostA() <= game.getMp()) {
                  HudRenderer.drawImage(g, skillIcons[6], 20 + i * 25 + 8, y - 4);
                } else {
                  HudRenderer.fillRect(g, 20 + i * 25 + 8, y - 4, 20, 20, 16314584);
                }
                // The jump slot uses the 10 frame cooldowns: C on the ground and D in the air.
                HudRenderer.fillRect(g, 20 + i * 25 + 8, y - 4 + (20 - 20 * cooldownC / 10), 20, 20 - (20 - 20 * cooldownC / 10), 16314584);
                HudRenderer.drawLine(g, 20 + i * 25 + 8, y - 4 + (20 - 20 * cooldownC / 10), 20 + i * 25 + 8 + 20, y - 4 + (20 - 20 * cooldownC / 10), 16755234);
                if (cooldownC == 1) {
                  HudRenderer.fillRect(g, 20 + i * 25 + 8, y - 4, 20, 20, 16777215);
                }
              } else {
                if (game.getSkillCostB() <= game.getMp()) {
                  HudRenderer.drawImage(g, skillIcons[8], 20 + i * 25 + 8, y - 4);
                } else {
                  HudRenderer.fillRect(g, 20 + i * 25 + 8, y - 4, 20, 20, 16314584);
                }
                HudRenderer.fillRect(g, 20 + i * 25 + 8, y - 4 + (20 - 20 * cooldownD / 10), 20, 20 - (20 - 20 * cooldownD / 10), 0);
                HudRenderer.drawLine(g, 20 + i * 25 + 8, y - 4 + (20 - 20 * cooldownD / 10), 20 + i * 25 + 8 + 20, y - 4 + (20 - 20 * cooldownD / 10), 16755234);
                if (cooldownD == 1) {
                  HudRenderer.fillRect(g, 20 + i * 25 + 8, y - 4, 20, 20, 16314584);
                }
              }
              break;
            case 4:
              if (game.getSkillCostC() <= game.getMp()) {
                HudRenderer.drawImage(g, skillIcons[13], 20 + i * 25 + 8, y - 4);
              } else {
                HudRenderer.fillRect(g, 20 + i * 25 + 8, y - 4, 20, 20, 16314584);
              }
              if (!game.skillTwoEffect.isAlive()) {
                HudRenderer.fillRect(g, 20 + i * 25 + 8, y - 4 + (20 - 20 * cooldownB / 50), 20, 20 - (20 - 20 * cooldownB / 50), 16314584);
                HudRenderer.drawLine(g, 20 + i * 25 + 8, y - 4 + (20 - 20 * cooldownB / 50), 20 + i * 25 + 8 + 20, y - 4 + (20 - 20 * cooldownB / 50), 16755234);
                if (cooldownB == 1) {
                  HudRenderer.fillRect(g, 20 + i * 25 + 8, y - 4, 20, 20, 16777215);
                }
              }
              break;
          }
        } else {
          HudRenderer.fillRect(g, 20 + i * 25 + 8, y - 4, 20, 20, 16314584);
        }
      }
      HudRenderer.drawImage(g, fightIconSkill, 20 + i * 25 + 6, y - 6);
      switch (i) {
        case 0:
          if (potionCount > 0) {
            HudRenderer.drawImage(g, itemHp, 28, y - 4);
          }
          break;
        case 1:
          if (manaCount > 0) {
            HudRenderer.drawImage(g, itemMp, 53, y - 4);
          }
          break;
      }
      // Key glyph: fontOffsets[i] * 7 is the source x in the 7 pixel wide number strip.
      HudRenderer.drawClipped(g, numberSystem, 20 + i * 25 + 8 + 21 - 7, y - 8 + 18,
                              0 + fontOffsets[i] * 7, 0, 7, 8);
    }
  }

  /**
   * Only sources 0, 2 and 3 build a menu and open state 10 with the cursor on the first row; any
   * other value leaves the screen unchanged.
   */
  public final void setMenuItems(byte fromState) {
    boolean valid = false;
    switch (fromState) {
      case 0:
        menuIds = new byte[] {
          5, 6, 7, 8, 9, 10, 3
        };
        valid = true;
        break;
      case 2:
        menuIds = new byte[] {
          4, 3
        };
        valid = true;
        break;
      case 3:
        menuIds = new byte[] {
          1, 3
        };
        valid = true;
        break;
      default:
        break;
    }
    if (valid) {
      menuLabels = new String[menuIds.length];
      for (int i = 0; i < menuIds.length; i++) {
        // Ids 0 and 9 share one label, as do ids 6 and 10.
        switch (menuIds[i]) {
          case 0:
            menuLabels[i] = "Kỹ năng";
            break;
          case 1:
            menuLabels[i] = "Mua bán";
            break;
          case 2:
            menuLabels[i] = "Nhiệm vụ";
            break;
          case 3:
            menuLabels[i] = "Quay về";
            break;
          case 4:
            menuLabels[i] = "Chiến tích";
            break;
          case 5:
            menuLabels[i] = "Đạo cụ";
            break;
          case 6:
            menuLabels[i] = "Vật báu";
            break;
          case 7:
            menuLabels[i] = "Danh hiệu";
            break;
          case 8:
            menuLabels[i] = "Tấn công liên tiếp";
            break;
          case 9:
            menuLabels[i] = "Kỹ năng";
            break;
          case 10:
            menuLabels[i] = "Vật báu";
            break;
          default:
            break;
        }
      }
      menuCursor = 0;
      setState((byte)10);
      return;
    }
  }

  /**
   * The frame is as wide as the back label plus 20, and rows are centred as a block as on the
   * settings screen. The selected row differs only in the colour argument passed after 0.
   */
  private void drawMenu(Graphics g) {
    drawFrame(g, MainCanvas.canvasWidth / 2 - MainCanvas.font.stringWidth("Quay về") / 2 - 10, MainCanvas.canvasHeight / 2 - MainCanvas.fontHeight / 2 - menuIds.length / 2 * MainCanvas.fontHeight - 5, MainCanvas.font.stringWidth("Quay về") + 20, menuIds.length * MainCanvas.fontHeight + 10, true, 16314584);
    for (int i = 0; i < menuIds.length; i++) {
      if (menuCursor == i)
        HudRenderer.drawOutlinedText(g, menuLabels[i], MainCanvas.canvasWidth / 2, MainCanvas.canvasHeight / 2 - MainCanvas.fontHeight / 2 - menuIds.length / 2 * MainCanvas.fontHeight + i * MainCanvas.fontHeight, 0, 16711680, 17);
      else
        HudRenderer.drawOutlinedText(g, menuLabels[i], MainCanvas.canvasWidth / 2, MainCanvas.canvasHeight / 2 - MainCanvas.fontHeight / 2 - menuIds.length / 2 * MainCanvas.fontHeight + i * MainCanvas.fontHeight, 0, 16777215, 17);
    }
  }

  /**
   * Draws a bordered box: the interior filled with bg inset 4 pixels, four 5x5 corners cut from
   * frameTiles at source x 0, 5, 10 and 15 for top left, top right, bottom left and bottom right,
   * then four pixels of coloured lines along each edge between the corners. With w or h below 10
   * the corners overlap.
   */
  public final void drawFrame(Graphics g, int x, int y, int w, int h, boolean max, int bg) {

    HudRenderer.fillRect(g, x + 4, y + 4, w - 8, h - 8, bg);

    HudRenderer.drawClipped(g, frameTiles, x, y, 0, 0, 5, 5);

    HudRenderer.drawClipped(g, frameTiles, x + w - 5, y, 5, 0, 5, 5);

    HudRenderer.drawClipped(g, frameTiles, x, y + h - 5, 10, 0, 5, 5);

    HudRenderer.drawClipped(g, frameTiles, x + w - 5, y + h - 5, 15,
                            0, 5, 5);

    HudRenderer.drawLine(g, x + 5, y, x + w - 5, y, 7874576);

    HudRenderer.drawLine(g, x + 5, y + h - 2, x + w - 5, y + h - 2, 7874576);

    HudRenderer.drawLine(g, x, y + 5, x, y + h - 5, 7874576);

    HudRenderer.drawLine(g, x + w - 2, y + 5, x + w - 2, y + h - 5, 7874576);

    HudRenderer.drawLine(g, x + 5, y + h - 1, x + w - 5, y + h - 1, 5789784);

    HudRenderer.drawLine(g, x + w - 1, y + 5, x + w - 1, y + h - 5, 5789784);

    HudRenderer.drawLine(g, x + 5, y + 1, x + w - 5, y + 1, 16316584);

    HudRenderer.drawLine(g, x + 5, y + h - 3, x + w - 5, y + h - 3, 16316584);

    HudRenderer.drawLine(g, x + 1, y + 5, x + 1, y + h - 5, 16316584);

    HudRenderer.drawLine(g, x + w - 3, y + 5, x + w - 3, y + h - 5, 16316584);

    HudRenderer.drawLine(g, x + 5, y + 2, x + w - 5, y + 2, 7874576);

    HudRenderer.drawLine(g, x + 5, y + h - 4, x + w - 5, y + h - 4, 7874576);

    HudRenderer.drawLine(g, x + 2, y + 5, x + 2, y + h - 5, 7874576);

    HudRenderer.drawLine(g, x + w - 4, y + 5, x + w - 4, y + h - 5, 7874576);

    HudRenderer.drawLine(g, x + 5, y + 3, x + w - 5, y + 3, 13150360);

    HudRenderer.drawLine(g, x + 5, y + h - 5, x + w - 5, y + h - 5, 13150360);

    HudRenderer.drawLine(g, x + 3, y + 5, x + 3, y + h - 5, 13150360);

    HudRenderer.drawLine(g, x + w - 5, y + 4, x + w - 5, y + h - 5, 13150360);
  }

  /**
   * The same frame with a different fill colour.
   */
  public final void drawPanel(Graphics g, int x, int y, int w, int h) {
    drawFrame(g, x, y, w, h, true, 8157292);
  }

  public static void drawBar(Graphics g, int x, int y, int w, int h, int color) {
    HudRenderer.fillRect(g, x, y, w, h, color);
  }

  /**
   * Checks that the skill is learned and its cooldown is zero, then starts that cooldown and
   * shortens every other running cooldown to 2 frames. A learned skill still cooling sets
   * skillCooldownTimer to 10 and returns false, and an unlearned one returns false with no notice.
   * Ids 2 and 8 have no cooldown; ids without a case return false.
   */
  public final boolean tryUseSkill(byte skill) {
    boolean valid = false;
    switch (skill) {
      default:
        break;
      case 0:
        if (skillLevels[0][0][0] > 0) {
          // For example, with cooldownC at 7, using id 0 sets A to 50 and C to 2.
          if (cooldownA == 0) {
            valid = true;
            cooldownA = 50;
            if (cooldownB > 0) {
              cooldownB = 2;
            }
            if (cooldownC > 0) {
              cooldownC = 2;
            }
            if (cooldownD > 0) {
              cooldownD = 2;
            }
            break;
          }
          skillCooldownTimer = 10;
        }
        break;
      case 3:
        if (skillLevels[1][0][0] > 0) {
          if (cooldownC == 0) {
            valid = true;
            cooldownC = 10;
            if (cooldownA > 0) {
              cooldownA = 2;
            }
            if (cooldownB > 0) {
              cooldownB = 2;
            }
            if (cooldownD > 0) {
              cooldownD = 2;
            }
            break;
          }
          skillCooldownTimer = 10;
        }
        break;
      case 6:
        if (skillLevels[2][0][0] > 0) {
          if (cooldownB == 0) {
            valid = true;
            cooldownB = 50;
            if (cooldownA > 0) {
              cooldownA = 2;
            }
            if (cooldownC > 0) {
              cooldownC = 2;
            }
            if (cooldownD > 0) {
              cooldownD = 2;
            }
            break;
          }
          skillCooldownTimer = 10;
        }
        break;
      case 2:
        if (skillLevels[0][2][0] > 0) {
          valid = true;
        }
        break;
      case 5:
        if (skillLevels[1][2][0] > 0) {
          if (cooldownD == 0) {
            valid = true;
            cooldownD = 10;
            if (cooldownA > 0) {
              cooldownA = 2;
            }
            if (cooldownB > 0) {
              cooldownB = 2;
            }
            if (cooldownC > 0) {
              cooldownC = 2;
            }
            break;
          }
          skillCooldownTimer = 10;
        }
        break;
      case 8:
        if (skillLevels[2][2][0] > 0) {
          valid = true;
        }
        break;
    }
    return valid;
  }

  /**
   * Ids 0..8 map to [skill/3][skill%3], so 7 reads [2][1]. Ids 9..16 map to forms 3..5 in order,
   * and group 1 has no form 5. Anything else returns 0.
   */
  public final int getSkillCount(byte skill) {
    switch (skill) {
      default:
        return 0;
      case 0:
        return skillLevels[0][0][0];
      case 1:
        return skillLevels[0][1][0];
      case 2:
        return skillLevels[0][2][0];
      case 3:
        return skillLevels[1][0][0];
      case 4:
        return skillLevels[1][1][0];
      case 5:
        return skillLevels[1][2][0];
      case 6:
        return skillLevels[2][0][0];
      case 7:
        return skillLevels[2][1][0];
      case 8:
        return skillLevels[2][2][0];
      case 9:
        return skillLevels[0][3][0];
      case 10:
        return skillLevels[0][4][0];
      case 11:
        return skillLevels[0][5][0];
      case 12:
        return skillLevels[1][3][0];
      case 13:
        return skillLevels[1][4][0];
      case 14:
        return skillLevels[2][3][0];
      case 15:
        return skillLevels[2][4][0];
      case 16:
        return skillLevels[2][5][0];
    }
  }

  /**
   * Draws a 15 pixel wide track with end caps cut from scrollBarTop, then a knob only when there
   * are more items than fit on one page.
   */
  public static void drawScrollBar(Graphics g, int x, int y, int w, int h, int itemCount, int pageSize, int pageIndex) {

    HudRenderer.drawLine(g, x, y + 7, x, y + h - 7, 7874576);

    HudRenderer.drawLine(g, x + 1, y + 7, x + 1, y + h - 7, 16316584);

    HudRenderer.drawLine(g, x + 2, y + 7, x + 2, y + h - 7, 11030592);

    HudRenderer.fillRect(g, x + 3, y + 7, 8, h - 14, 12300434);

    HudRenderer.drawLine(g, x + 11, y + 7, x + 11, y + h - 7, 11030592);

    HudRenderer.drawLine(g, x + 12, y + 7, x + 12, y + h - 7, 16300104);

    HudRenderer.drawLine(g, x + 13, y + 7, x + 13, y + h - 7, 5244928);

    HudRenderer.drawLine(g, x + 15 - 1, y + 7, x + 15 - 1, y + h - 7, 9461848);

    HudRenderer.drawClipped(g, scrollBarTop, x, y, 0, 0, 15, 8);

    HudRenderer.drawClipped(g, scrollBarTop, x, y + h - 8, 0, 8, 15, 8);
    // Knob size and position are scaled into h - 13 pixels, and pageIndex is divided by itemCount,
    // so it acts as an item position. With h 100, 30 items, page 10 and index 25: length 87, knob
    // 29, position 72, clamped to 58 so the knob ends on the track. The knob is at least 4 pixels.
    if (itemCount > pageSize) {
      int barLen = h - 13;
      int knobH = pageSize * barLen / itemCount;
      if (knobH < 4) {
        knobH = 4;
      }
      int knobPos = pageIndex * barLen / itemCount;
      if (knobPos + knobH > barLen) {
        knobPos = barLen - knobH;
      }
      int knobSize = knobH;
      int knobY = y + 7 + knobPos;
      int knobX = x + 3;

      HudRenderer.drawLine(g, knobX, knobY + 1, knobX, knobY + knobSize - 1, 3168448);

      HudRenderer.fillRect(g, knobX + 1, knobY + 1, 5, knobSize - 2, 6850784);

      HudRenderer.drawLine(g, knobX + 6, knobY + 1, knobX + 6, knobY + knobSize - 1, 3168448);

      HudRenderer.drawLine(g, knobX + 7, knobY + 1, knobX + 7, knobY + knobSize - 1, 2637968);

      HudRenderer.drawClipped(g, scrollBarBottom, knobX, knobY, 0, 0, 8, 2);

      HudRenderer.drawClipped(g, scrollBarBottom, knobX, knobY + knobSize - 2, 0, 2, 8, 2);
    }
  }

  /**
   * Reads entry bmlName.png from the pack pngBase.bmi through the shared ResourceReader and builds
   * an Image from the bytes.
   */
  public static Image loadImageFromPack(String pngBase, String bmlName) {
    byte[] byteImg = resources.readEntry(pngBase + ".bmi", bmlName + ".png");
    return Image.createImage(byteImg, 0, byteImg.length);
  }

  /**
   * Creates a looping MIDI player from a class path resource and prefetches it without starting
   * it; resumeMusic starts it. A loop count of -1 means endless in the Mobile Media API. Any
   * failure is swallowed and may leave music unchanged or null.
   */
  public final void playMusic(String musicPath) {
    try {
      if (music == null) {
        music = Manager.createPlayer(getClass().getResourceAsStream(musicPath), "audio/midi");
        music.prefetch();
        music.setLoopCount(-1);
        return;
      }
      // stopMusic closes the old player only when musicOn is set; with music off the old reference
      // is simply replaced.
      stopMusic();
      music = Manager.createPlayer(getClass().getResourceAsStream(musicPath), "audio/midi");
      music.prefetch();
      music.setLoopCount(-1);
    }
    catch (Exception e) {
    }
  }

  private void resumeMusic() {
    if (!musicOn) {
      return;
    }
    try {
      // A started player is stopped before start() is called, and with no player the exception is
      // swallowed and nothing plays.
      if (music.getState() == Player.STARTED) {
        music.stop();
      }
      music.start();
    }
    catch (Exception e) {}
  }

  /**
   * Stops a started player; with no player the exception raised is swallowed.
   */
  private static void pauseMusic() {
    try {
      if (music.getState() != Player.STARTED) {
        return;
      }
      music.stop();
    }
    catch (Exception e) {}
  }

  /**
   * Closes and forgets the player, but only while music is enabled.
   */
  private void stopMusic() {
    if (!musicOn) {
      return;
    }
    if (music != null) {
      music.close();
      music = null;
    }
  }

  /**
   * Opens a MessageDialog on the given block of the script and enters state 36, where the field
   * keeps updating underneath and keys 5 and -5 go to the dialog.
   */
  public final void startDialogue(String scriptPath, byte after, int block) {
    dialogue = new MessageDialog(this, scriptPath, block);
    afterDialogue = after;
    game.changeState((byte)36);
  }

  // The palette file starts with the byte range of the image to overwrite, followed by the new bytes.
  private byte[] applyPalette(byte[] data, String key, String folder) {
    // The palette is entry key_folder.plt in plte.bml. Its first eight bytes are start and end as
    // big-endian ints, and the rest replace data[start..end] inclusive: start 41 and end 44 copy
    // plte[8..11] into data[41..44]. data is changed in place and returned.
    byte[] plte = readPackEntry("plte.bml", key + "_" + folder + ".plt");

    int start = (plte[0] & 255) << 24 | (plte[1] & 255) << 16 | (plte[2] & 255) << 8 | plte[3] & 255;
    int end = (plte[4] & 255) << 24 | (plte[5] & 255) << 16 | (plte[6] & 255) << 8 | plte[7] & 255;

    for (int i = start; i <= end; i++) {
      data[i] = plte[i - start + 8];
    }
    return data;
  }

  // Reads one named entry from a resource pack, undoing the byte shift applied over the given range.
  private byte[] readPackEntry(String file, String entry) {
    // Pack layout read here: one skipped byte, the entry count, shift mode, shift amount, shift
    // start and end, then for each entry a 32 char name, an int length and a long offset.
    InputStream is = this.getClass().getResourceAsStream(file);
    DataInputStream dis = new DataInputStream(is);
    byte[] outbuf = null;
    try {
      dis.readByte();
      int it = 0;
      int fileCount = dis.readInt();
      byte offsetMode = dis.readByte();
      byte offset = dis.readByte();
      int offsetStart = dis.readInt();
      int offsetEnd = dis.readInt();
      char[][] fileNames = new char[fileCount][32];
      int[] fileLengths = new int[fileCount];
      long[] fileOffsets = new long[fileCount];
      for (it = 0; it < fileCount; it++) {
        for (int j = 0; j < fileNames[it].length; j++) {
          fileNames[it][j] = dis.readChar();
        }
        fileLengths[it] = dis.readInt();
        fileOffsets[it] = dis.readLong();
      }
      // The header is 1 + 4 + 1 + 1 + 4 + 4 = 15 bytes and each table row is 32 * 2 + 4 + 8 = 76
      // bytes, so data begins at 15 + 76 * count; stored offsets are absolute, and skipBytes
      // covers the gap from the current position.
      long filesOffset = 15 + fileCount * 76;

      int toLoad = -1;

      for (it = 0; it < fileCount; it++) {
        // Names are padded to 32 chars, and trim strips padding of spaces or control characters
        // before the compare.
        String cur = new String(fileNames[it]).trim();
        if (cur.equals(entry)) {
          toLoad = it;
          break;
        }
      }
      if (toLoad != -1) {
        dis.skipBytes((int) (fileOffsets[toLoad] - filesOffset));
        outbuf = new byte[fileLengths[toLoad]];
        dis.readFully(outbuf, 0, fileLengths[toLoad]);
        // Mode 1 subtracts offset and mode 2 adds it over [offsetStart, offsetEnd), clamped to the
        // buffer; mode 1 with offset 3 turns 0x13 into 0x10. Mode 0 returns the bytes as stored.
        if (offsetMode != 0) {
          int a = offsetStart, b = offsetEnd;
          if (offsetStart < 0) {
            a = 0;
          }
          if (offsetEnd > outbuf.length) {
            b = outbuf.length;
          }
          for (int i = a; i < b; i++) {
            switch (offsetMode) {
              case 1:
                outbuf[i] = (byte) (outbuf[i] - offset);
                break;
              case 2:
                outbuf[i] = (byte) (outbuf[i] + offset);
                break;
            }
          }
          return outbuf;
        }
      }
      // Null is returned when the name is not found or reading fails.
      return outbuf;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      try {
        dis.close();
      }
      catch (Exception e) {}
    }
    return outbuf;
  }

  /**
   * Reads bmlName.png from pngBase.bmi, patches it with palette bmlName_paletteName.plt and builds
   * the Image from the result.
   */
  public final Image loadPaletteImage(String pngBase, String bmlName, String paletteName) {
    byte[] byteImg = this.applyPalette(this.readPackEntry(pngBase + ".bmi", bmlName + ".png"), bmlName, paletteName);
    return Image.createImage(byteImg, 0, byteImg.length);
  }
}
