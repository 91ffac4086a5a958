/*
 * Runs the tower map screen. It draws ten map points with a walking character at `cursor`, then
 * overlays one of several menus or a paged story chosen by `state`. `onKey` reads key codes and
 * does one of four things: moves the cursor, rolls a random invasion, changes `state`, or hands
 * control to another screen by setting `canvas` fields and saving the game. Per-point progress is
 * kept in the parallel arrays `statuses`, `battled`, `captured`, `toggles` and `variants`, all
 * indexed by map point, and is read together with `canvas.board.slotOccupied` and `slotReserved`.
 * Story pages are shown by calling `canvas.setStoryId`, then `loadStory`, then copying
 * `canvas.items` into `items`. The images are static, and `loadImages` and `loadMapImages` must
 * run before `paint`, because the drawing helpers dereference them.
 */
package app.battle;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effects {
  /**
   * Per map point, 0 or -1. `paint` draws marker frame 0 for 0 and frame 1 otherwise.
   * `isAllCleared` needs points 1 to 8 at 0, and an invasion or a surrender sets a point to -1.
   */
  int[] statuses = new int[] {0, 0, 0, -1, -1, -1, -1, -1, -1, -1};

  /**
   * True while a point is under invasion. Select then opens the start/surrender menu (state 5)
   * instead of the normal prompts, and `paint` marks the point and shows the red banner.
   */
  boolean[] battled = new boolean[] {false, false, false, false, false, false, false, false, false, false};

  /**
   * Per-point counter, reset to 0 when a point is given up in state 6 or state 16.
   */
  int[] toggles = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

  /**
   * The select handler reads only index 1 of this array. Value 1 plays story 10 and value 2 plays
   * story 101. The last page of either story writes 2 into `variants[cursor]`.
   */
  int[] variants = new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

  int lastTower = 0;

  /**
   * Checked together with `captured` to decide whether reselecting a point plays story 16.
   */
  private boolean[] enabled = new boolean[] {false, true, true, true, true, true, true, true, true, true};

  /**
   * Set when the player surrenders a point under invasion, and never cleared in this class.
   */
  boolean[] captured = new boolean[] {false, false, false, false, false, false, false, false, false, false};

  private TextRenderer textRenderer;

  /**
   * Shared by `nextRandom` and the invasion roll in `onKey`.
   */
  private static Random random = new Random();

  /**
   * Screen x,y of each map point 0 to 9. The drawing code adds 16 to x, and markers have their
   * bottom edge at y + 28.
   */
  private int[][] positions = new int[][] {{125, 80}, {102, 80}, {128, 52}, {86, 75}, {55, 89}, {64, 30},
      {16, 84}, {34, 69}, {34, 104}, {142, 112}};

  /**
   * Indexed by `cursor`. Entries 9 to 11 line up with the cursor values 9, 10 and 11 that the
   * column menu sets for 3, 4 and 5 columns.
   */
  private String[] towerNames = new String[] {
      "村落", "忠犬之塔", "大漠之塔", "日出之塔", "止燃之塔",
      "力量之塔", "戒律之塔", "世界之塔", "复活之塔", "群星之塔(无限)",
      "群星之塔(无限)", "群星之塔(无限)", "训练之塔"};
  String[] towerShortNames = new String[] {
      "忠犬", "大漠", "日出", "止燃", "力量", "戒律", "世界", "复活"};
  String[] unitNames = new String[] { // 8
      "忠犬", "法老", "红日", "小童", "健美", "骑士", "地球", "摩艾"};

  private static Image bgImage;

  /**
   * Strip of four equal frames side by side. `drawMarker` clips to one quarter of the width to
   * pick a frame.
   */
  private static Image markImage;

  /**
   * Sprite sheet for the map character. Frames are 19 px wide, and `drawCharacter` picks one by
   * shifting the sheet left.
   */
  private static Image charImage;

  /**
   * Three equal horizontal bands, top, middle and bottom, which `drawBackgroundColumn` stitches
   * into a panel of any height.
   */
  static Image mapBgImage;

  private static Image labelImage;

  private static Image whiteImage;

  /**
   * Horizontal strip of 25x25 icons. `drawFace` shows icon n by shifting the strip left n*25 px.
   */
  private static Image faceImage;

  private GameCanvas canvas;

  /**
   * Map mode is 0. States 1 to 6 and 16 are menus drawn over the map, and states 10 to 15 are
   * story pages. Each story state decides what happens after its last page.
   */
  public int state = 0;

  /**
   * Highlighted row in the menu states. In state 16 it is 0 or 1 and picks between fighting and
   * conceding.
   */
  public int subState = 0;

  /**
   * The first two entries are heading lines and the last two are options. `paint` highlights row
   * `subState + 2`.
   */
  private String[] exploreMenu = new String[] {"你想开始石塔", "探宝吗?", "是", "否"};

  /**
   * Current map point, 0 to 9 while walking. Selecting a row in the column menu sets it to 9, 10
   * or 11.
   */
  int cursor = 0;

  private String[] battleMenu = new String[] {"你想进行石塔", "对战吗？", "是", "否"};

  private String[] modeMenu = new String[] {"石塔探宝", "石塔对战"};

  /**
   * Rows 0 to 2 of state 4. They map to `columnCount` 3, 4 and 5 in `onKey`.
   */
  private String[] lineMenu = new String[] {"3 列", "4 列", "5 列"};

  private String[] startMenu = new String[] {"开始对战", "投降"}; // 2

  /**
   * The first entry is a heading. `paint` highlights row `subState + 1`, so `subState` 1 selects
   * the last entry, which commits the surrender in `onKey`.
   */
  private String[] surrenderMenu = new String[] {"是否投降?", "否", "是"};

  int[] prices = new int[] { // 12
      100, 100, 120, 150, 170, 200, 220, 250, 0, 0, 0, 0};

  int[] gridSizes = new int[] {3, 3, 4, 3, 5, 3, 4, 5, 3, 4, 5, 3};

  int[] bonusOne = new int[] {0, 10, 0, 15, 10, 20, 15, 20, 15, 15, 15, 0};

  /**
   * This table and the six that follow hold fifteen entries, three more than the twelve-entry
   * tables around them, and the extra three are all zero.
   */
  int[] bonusTwo = new int[] {35, 10, 25, 20, 50, 15, 15, 20, 15, 15, 15, 0, 0, 0, 0};

  int[] bonusThree = new int[] {10, 55, 10, 30, 15, 35, 20, 10, 15, 15, 15, 0, 0, 0, 0};

  int[] bonusFour = new int[] {20, 25, 10, 35, 15, 20, 10, 45, 15, 15, 10, 0, 0, 0, 0};

  int[] bonusFive = new int[] {30, 5, 50, 10, 10, 20, 40, 10, 15, 15, 15, 0, 0, 0, 0};

  int[] bonusSix = new int[] {5, 0, 5, 0, 10, 0, 10, 5, 10, 10, 15, 0, 0, 0, 0};

  int[] bonusSeven = new int[] {0, 5, 0, 5, 0, 10, 5, 10, 10, 10, 10, 0, 0, 0, 0};

  int[] bonusEight = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 20, 20, 20, 0, 0, 0, 0};

  int[] hitPoints = new int[] {100, 85, 75, 20, 0, 35, 50, 40, 40, 40, 40, 0};

  int[] attackRates = new int[] {0, 15, 25, 0, 100, 30, 50, 45, 45, 45, 45, 0};

  int[] extraCosts = new int[] {0, 0, 0, 80, 0, 35, 0, 15, 15, 15, 15, 0};

  int[] maxLevels = new int[] {4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3};

  boolean[] available = new boolean[] {false, true, true, true, true, true, true, true, true, true,
      true, true};

  boolean[] active = new boolean[] {false, true, true, true, true, true, true, true, true, true,
      true, false};

  boolean[] special = new boolean[] {false, false, false, true, false, true, true, true, true, true,
      true, false};

  int[] rewardLow = new int[] {500, 500, 1000, 500, 1500, 500, 1000, 1500, 1500, 1500, 1500, 500};

  int[] rewardHigh = new int[] {1500, 1500, 1000, 1500, 500, 1500, 1000, 500, 1500, 1000, 500, 1500};

  int[] damages = new int[] {40, 40, 40, 60, 60, 60, 80, 80, 100, 100, 100, 40};

  int[] ranges = new int[] {60, 60, 60, 80, 80, 80, 100, 100, 100, 100, 100, 60};

  /**
   * Pages of the current story, each a `StringTable`. The field is replaced with `canvas.items`
   * after every `loadStory`, and `index` selects the page shown.
   */
  private Vector items;

  /**
   * Current page in `items`. It is reset to 0 whenever a new story loads and clamped to
   * `0..items.size()-1` by the paging keys.
   */
  int index = 0;

  /**
   * Scratch state for `drawItems`. It is reset at the start of each call.
   */
  private int drawY;

  private int drawIndex;

  private int drawCount;

  private int lastIndex;

  /**
   * Set to 0 when an invasion starts and to 1 once story 13 has played, so the invasion story
   * plays once per invasion. Surrendering resets it to 0.
   */
  private int eventFlag = 0;

  /**
   * Last raw value taken from `random` for the invasion roll.
   */
  private int roll;

  /**
   * Animation counter advanced by each `drawCharacter` call, wrapping from 9 to 0.
   */
  private int frame = 0;

  /**
   * Horizontal sheet offset, 0 or 19, which selects one of two character frames.
   */
  private int frameShift;

  /**
   * Vertical offsets and heights of sprite rows in `charImage`. `drawCharacter` reads only index
   * 0.
   */
  private int[] frameOffsets = new int[] {0, 25, 48, 73, 93, 117, 138, 162};

  private int[] frameHeights = new int[] {21, 20, 20, 20, 21, 21, 24, 22};

  /**
   * Keeps the canvas and text renderer. Images are static and are loaded by `loadImages` and
   * `loadMapImages`, not here.
   */
  public Effects(GameCanvas canvas, TextRenderer tr) {
    this.textRenderer = tr;
    this.canvas = canvas;

  }

  public final void setItems(Vector items) {
    this.items = items;
  }

  /**
   * Draws story page `idx`. A header other than -1 first draws one or two face icons at x 30, then
   * each line of the page is drawn at x 63, starting at y 135 and stepping by
   * `GameCanvas.lineHeight`. Any exception, such as an out-of-range `idx`, null `items` or an
   * element that is not a `StringTable`, is swallowed, and the page is left partly drawn or blank.
   */
  private void drawItems(Graphics gfx, int idx) {
    try {
      StringTable t = (StringTable)this.items.elementAt(idx);
      this.drawY = 135;
      this.drawIndex = 0;
      this.drawCount = t.getCount();
      if (t.getHeader() != -1) {
        switch (t.getHeader()) {
          case 0:
            gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            drawFace(gfx, 0, 30, this.drawY + 15);

            break;
          case 1:
            gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            drawFace(gfx, 1, 30, this.drawY + 15);

            break;
          case 2:
            gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Header 2 stacks two faces: icon 0 at y 140 and icon 1 at y 168.
            drawFace(gfx, 0, 30, this.drawY + 5);
            drawFace(gfx, 1, 30, this.drawY + 33);

            break;
          case 3:
            gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Header 3 shows icon 3 + `board.form` for forms 0 to 3. Any other form value draws no
            // face.
            if (this.canvas.board.form == 0) {
              drawFace(gfx, 3, 30, this.drawY + 15);
            } else if (this.canvas.board.form == 1) {
              drawFace(gfx, 4, 30, this.drawY + 15);
            } else if (this.canvas.board.form == 2) {
              drawFace(gfx, 5, 30, this.drawY + 15);
            } else if (this.canvas.board.form == 3) {
              drawFace(gfx, 6, 30, this.drawY + 15);
            }

            break;
          case 4:
            gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            drawFace(gfx, 2, 30, this.drawY + 15);
        }
      }

      // Draws every line of the page, so a page with more lines than fit below y 135 runs past the
      // bottom of the text bar.
      while (this.drawIndex < this.drawCount) {
        String msg = t.getString(this.drawIndex);

        TextRenderer.drawText(gfx, msg, 63, this.drawY, 0);
        this.drawY += GameCanvas.lineHeight;
        this.drawIndex++;
      }
    } catch (Exception e) {
    }

  }

  /**
   * True only when points 1 to 8 all have status 0 and `board.slotReserved[1..7]` are all true.
   * `slotReserved[0]` and `[8]` are not checked. The result unlocks point 9 from either end of the
   * map and switches select on a status-0 point to the mode menu.
   */
  public final boolean isAllCleared() {
    return (this.statuses[1] == 0) && (this.statuses[2] == 0) && (this.statuses[3] == 0)
        && (this.statuses[4] == 0) && (this.statuses[5] == 0) && (this.statuses[6] == 0)
        && (this.statuses[7] == 0) && (this.statuses[8] == 0)
        && (this.canvas.board.slotReserved[1] == true) && (this.canvas.board.slotReserved[2] == true)
        && (this.canvas.board.slotReserved[3] == true) && (this.canvas.board.slotReserved[4] == true)
        && (this.canvas.board.slotReserved[5] == true) && (this.canvas.board.slotReserved[6] == true)
        && (this.canvas.board.slotReserved[7] == true);
  }

  /**
   * Both images are created in order inside one `try`. If the first load fails, the second is
   * skipped, and any field not yet assigned keeps its earlier value, which is null on the first
   * call.
   */
  public static void loadMapImages() {
    try {
      mapBgImage = Image.createImage("/bg11.png");
      faceImage = Image.createImage("/face.png");
    } catch (Exception e) {
    }
  }

  /**
   * Loads the five images used by `paint`. A failure is swallowed and leaves the remaining fields
   * unassigned, and later draws then fail on null images.
   */
  public static void loadImages() {
    try {
      bgImage = Image.createImage("/bg.png");
      markImage = Image.createImage("/mark.png");
      charImage = Image.createImage("/char1.png");
      labelImage = Image.createImage("/label.png");
      whiteImage = Image.createImage("/white.png");
    } catch (Exception e) {
    }
  }

  /**
   * Clears only the images from `loadImages`. `mapBgImage` and `faceImage` stay loaded, and
   * `loadImages` must run again before the next `paint`.
   */
  public static void releaseImages() {
    bgImage = null;
    markImage = null;
    charImage = null;
    labelImage = null;
    whiteImage = null;
  }

  /**
   * Picks frame `type` by clipping a window one quarter of the image wide at x,y and drawing the
   * strip shifted left by `type` quarters. With a 64 px wide image, type 2 draws at x - 32 and
   * shows source pixels 32 to 47. A type outside 0 to 3 draws nothing but still resets the clip.
   */
  private static void drawMarker(Graphics gfx, int type, int x, int y, int anc) {
    // Only Graphics.BOTTOM and Graphics.HCENTER are honoured. HCENTER moves x by
    // width/8, which is half of one frame. Other anchor bits are ignored.
    if ((anc & Graphics.BOTTOM) != 0) {
      // BOTTOM moves the marker up by its full height, so y becomes its bottom edge.
      y -= markImage.getHeight();
    }
    if ((anc & Graphics.HCENTER) != 0) {
      x -= markImage.getWidth() / 8;
    }

    switch (type) {
      case 0:
        gfx.setClip(x, y, markImage.getWidth() / 4, markImage.getHeight());
        gfx.drawImage(markImage, x, y, 0);

        break;
      case 1:
        gfx.setClip(x, y, markImage.getWidth() / 4, markImage.getHeight());
        gfx.drawImage(markImage, x - markImage.getWidth() / 4, y, 0);

        break;
      case 2:
        gfx.setClip(x, y, markImage.getWidth() / 4, markImage.getHeight());
        gfx.drawImage(markImage, x - (markImage.getWidth() / 4 << 1), y, 0);

        break;
      case 3:
        gfx.setClip(x, y, markImage.getWidth() / 4, markImage.getHeight());
        gfx.drawImage(markImage, x - markImage.getWidth() / 4 * 3, y, 0);
    }

    // Restores the full-screen clip so later drawing is not confined to the marker window.
    gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }

  /**
   * Returns the magnitude of `nextInt() % modulus`, which lies in `0..|modulus|-1`. A negative
   * remainder is flipped, so -17 % 5 = -2 becomes 2. A modulus of 0 throws `ArithmeticException`.
   */
  public static int nextRandom(int modulus) {
    int random_val = random.nextInt() % modulus;

    if (random_val < 0) {
      random_val = -random_val;
    }

    return random_val;
  }

  /**
   * Key input for the map. State 0 moves the cursor and handles select; other states run the menus
   * and story paging. 100 backs out of states 3 and 4.
   */
  public final void onKey(int c) {
    // In map mode every key passes through three steps in order: select handling, cursor movement,
    // then the invasion check. One key press can therefore both move the cursor and start an
    // invasion.
    if (this.state == 0) {
      switch (c) {
        case -5:
        case Canvas.FIRE:
        case Canvas.KEY_NUM5:
          // Select on a point that is not under invasion.
          if (!this.battled[this.cursor]) {
            if (this.cursor == 0) {
              // Point 0 leaves the map. It sets `levelIndex` to 0, releases stage 6, sets
              // `screenState` 2 and `nextScreen` 5, and then calls `checkUpgrades`.
              this.canvas.levelIndex = 0;
              this.canvas.releaseStage(6);
              this.canvas.screenState = 2;
              this.canvas.nextScreen = 5;
              this.canvas.checkUpgrades();
            } else if (this.statuses[this.cursor] == 0) {
              // For a status-0 point, the mode menu opens once everything is cleared, except on
              // point 9. Point 9 plays story 12, whose last page opens the column menu. Any other
              // point opens the explore prompt (state 1).
              if (isAllCleared() && (this.cursor != 9)) {
                this.canvas.setSoftKeyLabels("返回", "");
                this.state = 3;
                this.subState = 0;
              } else if (this.cursor == 9) {
                this.state = 13;
                // `items` is dropped before `loadStory` and reread after it, so the new pages are
                // shown. `setStoryId` must come first, because `loadStory` follows it.
                this.items = null;
                this.canvas.setStoryId(12);
                this.canvas.loadStory();
                this.index = 0;
                this.items = this.canvas.items;
              } else {
                System.out.println("Press Here Break");
                this.state = 1;
                this.subState = 0;
              }

            } else if (this.statuses[this.cursor] == -1) {
              // `variants[1]` is read whichever point is selected, so story 10 plays on the first
              // such select anywhere and story 101 on later ones. Both end in the battle prompt
              // through state 10.
              if (this.variants[1] == 1) {
                this.items = null;
                this.canvas.setStoryId(10);
                this.canvas.loadStory();
                this.state = 10;
                this.index = 0;
                this.items = this.canvas.items;
                this.variants[1] = 2;
              } else if (this.variants[1] == 2) {
                this.items = null;
                this.canvas.setStoryId(101);
                this.canvas.loadStory();
                this.state = 10;
                this.index = 0;
                this.items = this.canvas.items;
                this.variants[1] = 2;
              }
              if ((this.cursor != 0) && (this.cursor != 9)) {
                if (this.battled[this.cursor]) {
                  if (this.toggles[this.cursor] == 0) {
                    this.toggles[this.cursor] = 1;
                  } else if (this.toggles[this.cursor] == 1) {
                    this.toggles[this.cursor] = 2;
                  } else if (this.toggles[this.cursor] == 2) {
                    this.toggles[this.cursor] = 1;
                  }
                }
              }
              // A captured, enabled point loads story 16 after the story above. Because it loads
              // last, its pages and `storyId` are the ones that stay, and its last page also leads
              // to state 2.
              if ((this.statuses[this.cursor] == -1) && (this.enabled[this.cursor])
                  && (this.captured[this.cursor]) && (this.cursor != 0) && (this.cursor != 9)) {
                this.items = null;
                this.canvas.setStoryId(16);
                this.canvas.loadStory();
                this.state = 10;
                this.index = 0;
                this.items = this.canvas.items;
              }
            }
          } else if (this.battled[this.cursor]) {
            this.state = 5;
            this.subState = 0;
          }
          break;
      }
      // LEFT steps forward through 0→1→…→9 and RIGHT steps back. Leaving point k forward needs
      // slotOccupied[k-1]. If that slot is occupied but not reserved, story 19 plays instead of
      // moving.
      switch (this.cursor) {
        // From point 0, LEFT steps to point 1 with no gate. RIGHT wraps to point 9 only once
        // `isAllCleared` holds.
        case 0:
          switch (c) {
            case Canvas.LEFT:
              this.cursor = 1;
              break;
            case Canvas.RIGHT:
              if (isAllCleared()) {
                this.cursor = 9;
              }
              break;
          }
          break;
        case 1:
          switch (c) {
            case Canvas.LEFT:
              // All three steps happen only when the slot is occupied. An empty slot leaves the
              // cursor where it is with no story.
              if (this.canvas.board.slotOccupied[0] && this.canvas.board.slotReserved[0]) {
                this.cursor = 2;
              } else if (this.canvas.board.slotOccupied[0] && !this.canvas.board.slotReserved[0]) {
                this.items = null;
                this.canvas.setStoryId(19);
                this.canvas.loadStory();
                this.state = 10;
                this.index = 0;
                this.items = this.canvas.items;
              }
              break;
            case Canvas.RIGHT:
              this.cursor = 0;
              break;
          }
          break;
        case 2:
          switch (c) {
            case Canvas.LEFT:
              if (this.canvas.board.slotOccupied[1] && this.canvas.board.slotReserved[1]) {
                this.cursor = 3;
              } else if (this.canvas.board.slotOccupied[1] && !this.canvas.board.slotReserved[1]) {
                this.items = null;
                this.canvas.setStoryId(19);
                this.canvas.loadStory();
                this.state = 10;
                this.index = 0;
                this.items = this.canvas.items;
              }
              break;
            case Canvas.RIGHT:
              this.cursor = 1;
              break;
          }
          break;
        case 3:
          switch (c) {
            case Canvas.LEFT:
              if (this.canvas.board.slotOccupied[2] && this.canvas.board.slotReserved[2]) {
                this.cursor = 4;
              } else if (this.canvas.board.slotOccupied[2] && !this.canvas.board.slotReserved[2]) {
                this.items = null;
                this.canvas.setStoryId(19);
                this.canvas.loadStory();
                this.state = 10;
                this.index = 0;
                this.items = this.canvas.items;
              }
              break;
            case Canvas.RIGHT:
              this.cursor = 2;
              break;
          }
          break;
        case 4:
          switch (c) {
            case Canvas.LEFT:
              if (this.canvas.board.slotOccupied[3] && this.canvas.board.slotReserved[3]) {
                this.cursor = 5;
              } else if (this.canvas.board.slotOccupied[3] && !this.canvas.board.slotReserved[3]) {
                this.items = null;
                this.canvas.setStoryId(19);
                this.canvas.loadStory();
                this.state = 10;
                this.index = 0;
                this.items = this.canvas.items;
              }
              break;
            case Canvas.RIGHT:
              this.cursor = 3;
              break;
          }
          break;
        case 5:
          switch (c) {
            case Canvas.LEFT:
              if (this.canvas.board.slotOccupied[4] && this.canvas.board.slotReserved[4]) {
                this.cursor = 6;
              } else if (this.canvas.board.slotOccupied[4] && !this.canvas.board.slotReserved[4]) {
                this.items = null;
                this.canvas.setStoryId(19);
                this.canvas.loadStory();
                this.state = 10;
                this.index = 0;
                this.items = this.canvas.items;
              }
              break;
            case Canvas.RIGHT:
              this.cursor = 4;
              break;
          }
          break;
        case 6:
          switch (c) {
            case Canvas.LEFT:
              if (this.canvas.board.slotOccupied[5] && this.canvas.board.slotReserved[5]) {
                this.cursor = 7;
              } else if (this.canvas.board.slotOccupied[5] && !this.canvas.board.slotReserved[5]) {
                this.items = null;
                this.canvas.setStoryId(19);
                this.canvas.loadStory();
                this.state = 10;
                this.index = 0;
                this.items = this.canvas.items;
              }
              break;
            case Canvas.RIGHT:
              this.cursor = 5;
              break;
          }
          break;
        case 7:
          switch (c) {
            case Canvas.LEFT:
              if (this.canvas.board.slotOccupied[6] && this.canvas.board.slotReserved[6]) {
                this.cursor = 8;
              } else if (this.canvas.board.slotOccupied[6] && !this.canvas.board.slotReserved[6]) {
                this.items = null;
                this.canvas.setStoryId(19);
                this.canvas.loadStory();
                this.state = 10;
                this.index = 0;
                this.items = this.canvas.items;
              }
              break;
            case Canvas.RIGHT:
              this.cursor = 6;
              break;
          }
          break;
        case 8:
          switch (c) {
            case Canvas.LEFT:
              // Point 8 steps forward to point 9 only once everything is cleared. The print only
              // traces the check.
              System.out.println("isAllCleared()= " + isAllCleared());
              if (isAllCleared()) {
                this.cursor = 9;
              }
              break;
            case Canvas.RIGHT:
              this.cursor = 7;
              break;
          }
          break;
        case 9:
          switch (c) {
            case Canvas.LEFT:
              // Point 9 wraps forward to point 0, closing the loop.
              this.cursor = 0;
              break;
            case Canvas.RIGHT:
              this.cursor = 8;
              break;
          }
          break;
      }

      // moving onto a tower may start a random invasion there
      if (this.cursor > 0 && !isAllCleared()) {
        // Any non-select key, including one that did not move the cursor, runs the roll. Pressing
        // an unhandled key while standing on an eligible point can therefore start an invasion.
        if ((c != 0) && (c != -5) && (c != Canvas.FIRE) && (c != Canvas.KEY_NUM5)) {
          // Uses the same `slotOccupied`/`slotReserved` gate as stepping onto this point, and
          // skips points already under invasion.
          if (!this.battled[this.cursor] && this.canvas.board.slotOccupied[(this.cursor - 1)]
              && this.canvas.board.slotReserved[(this.cursor - 1)]) {
            if ((this.cursor != 0) && (this.cursor != 9)) {
              // True only in the layout where point 0 is 0 and every other point is -1. In that
              // case no invasion can start.
              boolean isAllHostile =
                  (this.statuses[0] == 0) && (this.statuses[1] == -1) && (this.statuses[2] == -1)
                      && (this.statuses[3] == -1) && (this.statuses[4] == -1)
                      && (this.statuses[5] == -1) && (this.statuses[6] == -1)
                      && (this.statuses[7] == -1) && (this.statuses[8] == -1)
                      && (this.statuses[9] == -1);

              if (!isAllHostile && (this.statuses[this.cursor] == 0)) {
                int threshold = 100;
                int enemyStep = 1;

                this.roll = Math.abs(random.nextInt());
                // Maps the roll into 1..99 as `roll % 99 + 1`. For example, roll 504 gives 9 + 1 =
                // 10, which starts an invasion, while roll 505 gives 11 and 1234 gives 47, which
                // do not. So 10 of 99 outcomes invade.
                int chance = this.roll % (threshold - enemyStep) + enemyStep;
                this.battled[this.cursor] = (chance <= 10);
                if (this.battled[this.cursor]) {
                  this.eventFlag = 0;
                  // Marks the point hostile, which flips its marker frame and makes `isAllCleared`
                  // false.
                  this.statuses[this.cursor] = -1;
                }
              } else {
                this.battled[this.cursor] = false;
              }
            }
            // Plays invasion story 13 once. Its last page moves to the start/surrender menu
            // through the state 10 handling.
            if ((this.battled[this.cursor]) && (this.eventFlag == 0)) {
              this.lastIndex = this.cursor;
              this.battled[this.lastIndex] = true;
              this.state = 10;
              this.items = null;
              this.canvas.setStoryId(13);
              this.canvas.loadStory();
              this.index = 0;
              this.items = this.canvas.items;
              this.eventFlag = 1;
            }
          }
        }
      }
    } else {
      switch (c) {
        case -2:
        case Canvas.DOWN:
        case Canvas.KEY_NUM8:
          // State 10 is handled by the final else. States 11 to 15 page forward without leaving
          // the story, and the menu states move the highlight.
          if (this.state != 10) {
            if (this.state == 11) {
              if (this.index < this.items.size() - 1) {
                this.index++;
              }
            } else if (this.state == 12) {
              if (this.index < this.items.size() - 1) {
                this.index++;
              }
            } else if (this.state == 13) {
              if (this.index < this.items.size() - 1) {
                this.index++;
              }
            } else if (this.state == 14) {
              if (this.index < this.items.size() - 1) {
                this.index++;
              }
            } else if (this.state == 15) {
              if (this.index < this.items.size() - 1) {
                this.index++;
              }
            } else if (this.state == 16) {
              // State 16 has two rows, and DOWN always picks row 1, with no wrap.
              this.subState = 1;
            } else {
              // States 1, 2, 3, 5 and 6 wrap over two rows. State 4 wraps over three rows, 0 to 2.
              if (this.state == 1) {
                this.subState += 1;
                if (this.subState > 1) {
                  this.subState = 0;
                }
              } else if (this.state == 2) {
                this.subState += 1;
                if (this.subState > 1) {
                  this.subState = 0;
                }
              } else if (this.state == 3) {
                if (this.subState < 1) {
                  this.subState += 1;
                } else {
                  this.subState = 0;
                }
              } else if (this.state == 4) {
                if (this.subState < 2) {
                  this.subState += 1;
                } else {
                  this.subState = 0;
                }
              } else if (this.state == 5) {
                if (this.subState < 1) {
                  this.subState += 1;
                } else {
                  this.subState = 0;
                }
              } else if (this.state == 6) {
                if (this.subState < 1) {
                  this.subState += 1;
                } else {
                  this.subState = 0;
                }
              }
            }
          } else if (this.index < this.items.size() - 1) {
            this.index++;
          }
          break;
        case -1:
        case Canvas.UP:
        case Canvas.KEY_NUM2:
          if (this.state != 10) {
            if (this.state == 11) {
              if (this.index > 0) {
                this.index--;
              }
            } else if (this.state == 12) {
              if (this.index > 0) {
                this.index--;
              }
            } else if (this.state == 13) {
              if (this.index > 0) {
                this.index--;
              }
            } else if (this.state == 14) {
              if (this.index > 0) {
                this.index--;
              }
            } else if (this.state == 15) {
              if (this.index > 0) {
                this.index--;
              }
            } else if (this.state == 16) {
              // UP in state 16 picks row 0, mirroring DOWN.
              this.subState = 0;
            } else {
              if (this.state == 1) {
                this.subState -= 1;
                if (this.subState < 0) {
                  this.subState = 1;
                }
              } else if (this.state == 2) {
                this.subState -= 1;
                if (this.subState < 0) {
                  this.subState = 1;
                }
              } else if (this.state == 3) {
                if (this.subState > 0) {
                  this.subState -= 1;
                } else {
                  this.subState = 1;
                }
              } else if (this.state == 4) {
                if (this.subState > 0) {
                  this.subState -= 1;
                } else {
                  this.subState = 2;
                }
              } else if (this.state == 5) {
                if (this.subState > 0) {
                  this.subState -= 1;
                } else {
                  this.subState = 1;
                }
              } else if (this.state == 6) {
                if (this.subState > 0) {
                  this.subState -= 1;
                } else {
                  this.subState = 1;
                }
              }
            }
          } else if (this.index > 0) {
            this.index--;
          }
          break;
        case -5:
        case Canvas.FIRE:
        case Canvas.KEY_NUM5:
          // In the explore prompt, row 0 saves and plays story 11, whose last page hands off to
          // screen 50. Row 1 returns to the map.
          if (this.state == 1) {
            if (this.subState == 0) {
              GameCanvas.writeRecord("gamedata", this.canvas.serializeGame(), 1);
              this.state = 11;
              this.items = null;
              this.canvas.setStoryId(11);
              this.canvas.loadStory();
              this.index = 0;
              this.items = this.canvas.items;
            } else if (this.subState == 1) {
              this.state = 0;
              this.subState = 0;
            }

          } else if (this.state == 2) {
            // In the battle prompt, row 0 saves and hands off to screen 12. Row 1 saves and,
            // unless everything is cleared, plays story 14, which returns to the map on its last
            // page.
            if (this.subState == 0) {
              GameCanvas.writeRecord("gamedata", this.canvas.serializeGame(), 1);
              this.canvas.levelIndex = 0;
              this.canvas.releaseStage(1);
              this.canvas.screenState = 12;
              this.canvas.cursorColumn = 0;
              this.canvas.nextScreen = 12;
            } else if (this.subState == 1) {
              GameCanvas.writeRecord("gamedata", this.canvas.serializeGame(), 1);
              if (!isAllCleared()) {
                this.state = 10;
                this.items = null;
                this.canvas.setStoryId(14);
                this.canvas.loadStory();
                this.index = 0;
                this.items = this.canvas.items;
                this.subState = 0;
                // Leaves the switch early so the state-0 assignment below does not overwrite state
                // 10.
                break;
              }
              this.state = 0;
              this.subState = 0;
            }

          } else if (this.state == 3) {
            // In the mode menu, the rows hand off to screen 15 with `towerMode` 1000 or 2000 after
            // saving.
            if (this.subState == 0) {
              GameCanvas.writeRecord("gamedata", this.canvas.serializeGame(), 1);
              this.canvas.levelIndex = 0;
              this.canvas.releaseStage(1);
              this.canvas.screenState = 15;
              this.canvas.cursorColumn = 0;
              this.canvas.nextScreen = 15;
              this.canvas.towerMode = 1000;
            } else if (this.subState == 1) {
              GameCanvas.writeRecord("gamedata", this.canvas.serializeGame(), 1);
              this.canvas.levelIndex = 0;
              this.canvas.releaseStage(1);
              this.canvas.screenState = 15;
              this.canvas.cursorColumn = 0;
              this.canvas.nextScreen = 15;
              this.canvas.towerMode = 2000;
            } else if (this.subState == 2) {
              break;
            }

          } else if (this.state == 4) {
            // Each row saves, hands off to screen 15 in `towerMode` 3000 with 3, 4 or 5 columns,
            // and sets `cursor` to 9, 10 or 11 so the matching `towerNames` entry is used.
            if (this.subState == 0) {
              System.out.println("Tower Break Endless 3 Lines");
              GameCanvas.writeRecord("gamedata", this.canvas.serializeGame(), 1);
              this.canvas.levelIndex = 0;
              this.canvas.releaseStage(1);
              this.canvas.screenState = 15;
              this.canvas.cursorColumn = 0;
              this.canvas.nextScreen = 15;
              this.canvas.towerMode = 3000;
              this.canvas.columnCount = 3;
              this.cursor = 9;
            } else if (this.subState == 1) {
              GameCanvas.writeRecord("gamedata", this.canvas.serializeGame(), 1);
              System.out.println("Tower Break Endless 4 Lines");
              this.canvas.levelIndex = 0;
              this.canvas.releaseStage(1);
              this.canvas.screenState = 15;
              this.canvas.cursorColumn = 0;
              this.canvas.nextScreen = 15;
              this.canvas.towerMode = 3000;
              this.canvas.columnCount = 4;
              this.cursor = 10;
            } else if (this.subState == 2) {
              System.out.println("Tower Break Endless 5 Lines");
              GameCanvas.writeRecord("gamedata", this.canvas.serializeGame(), 1);
              this.canvas.levelIndex = 0;
              this.canvas.releaseStage(1);
              this.canvas.screenState = 15;
              this.canvas.cursorColumn = 0;
              this.canvas.nextScreen = 15;
              this.canvas.towerMode = 3000;
              this.canvas.columnCount = 5;
              this.cursor = 11;
            } else if (this.subState == 3) {
              break;
            }

          } else if (this.state == 5) {
            // Row 0 opens the fight/concede prompt (state 16), and row 1 opens the surrender
            // confirmation (state 6).
            if (this.subState == 0) {
              this.subState = 0;
              this.state = 16;
            } else if (this.subState == 1) {
              this.state = 6;
              this.subState = 0;
            }

          } else if (this.state == 6) {
            // Confirming surrender gives up the point and marks it captured. If anything is left
            // uncleared, story 14 is shown in state 15, whose last page returns to the map.
            if (this.subState == 1) {
              this.captured[this.cursor] = true;
              this.battled[this.cursor] = false;
              this.toggles[this.cursor] = 0;
              this.statuses[this.cursor] = -1;
              this.state = 0;
              this.eventFlag = 0;
              if (!isAllCleared()) {
                this.canvas.setStoryId(14);
                this.canvas.loadStory();
                this.state = 15;
                this.index = 0;
                this.items = this.canvas.items;
              } else {
                this.state = 0;
              }
            } else if (this.subState == 0) {
              // Declining goes back to the start/surrender menu.
              this.state = 5;
              this.subState = 0;
            }

          } else if (this.state == 10) {
            // At the last page, the next state depends on canvas.storyId, compared with the same
            // numbers given to setStoryId: 10/101 and 16 go to the battle prompt, 13 to the
            // start/surrender menu, 18 to the explore prompt, anything else back to the map.
            if (this.index < this.items.size() - 1) {
              this.index++;
            } else if (this.canvas.storyId == 10) {
              this.state = 2;
              this.variants[this.cursor] = 2;
            } else if (this.canvas.storyId == 101) {
              this.state = 2;
              this.variants[this.cursor] = 2;
            } else if (this.canvas.storyId == 13) {
              this.state = 5;
              this.subState = 0;
            } else if (this.canvas.storyId == 16) {
              this.state = 2;
              this.subState = 0;
            } else if (this.canvas.storyId == 18) {
              state = 1;
              this.subState = 0;
            } else {
              this.state = 0;
            }

          } else if (this.state == 11) {
            // After the last explore story page, control leaves the map for screen 50 with stage 1
            // released.
            if (this.index < this.items.size() - 1) {
              this.index++;
            } else {
              this.canvas.levelIndex = 0;
              this.canvas.releaseStage(1);
              this.canvas.screenState = 2;
              this.canvas.cursorColumn = 0;
              this.canvas.nextScreen = 50;

            }
          } else if (this.state == 12) {
            if (this.index < this.items.size() - 1) {
              this.index++;
            } else {
              // After the last page, state 12 opens the battle prompt.
              this.state = 2;
              this.subState = 0;
            }
          } else if (this.state == 13) {
            if (this.index < this.items.size() - 1) {
              this.index++;
            } else {
              // After the last page, state 13 opens the column menu. It is the path taken after
              // story 12 on point 9.
              this.state = 4;
              this.subState = 0;
            }
          } else if (this.state == 14) {
            // After the last page of story 15, control leaves for battle screen 12.
            if (this.index < this.items.size() - 1) {
              this.index++;
            } else {
              System.out.println("Tower Battle after invasion");
              this.canvas.levelIndex = 0;
              this.canvas.releaseStage(1);
              this.canvas.screenState = 12;
              this.canvas.cursorColumn = 0;
              this.canvas.nextScreen = 12;
            }

          } else if (this.state == 15) {
            if (this.index < this.items.size() - 1) {
              this.index++;
            } else {
              this.state = 0;
            }
          } else if (this.state == 16) {
            // Row 0 plays story 15 in state 14, which starts the battle. Row 1 concedes like state
            // 6 but also saves, and it shows story 14 in state 10, whose last page falls through
            // to the map.
            if (this.subState == 0) {
              this.state = 14;
              this.items = null;
              this.canvas.setStoryId(15);
              this.canvas.loadStory();
              this.index = 0;
              this.items = this.canvas.items;
              this.subState = 0;
            } else if (this.subState == 1) {
              this.captured[this.cursor] = true;
              this.battled[this.cursor] = false;
              this.toggles[this.cursor] = 0;
              this.statuses[this.cursor] = -1;
              this.state = 0;
              this.eventFlag = 0;
              GameCanvas.writeRecord("gamedata", this.canvas.serializeGame(), 1);
              if (!isAllCleared()) {
                this.state = 10;
                this.items = null;
                this.canvas.setStoryId(14);
                this.canvas.loadStory();
                this.index = 0;
                this.items = this.canvas.items;
                this.subState = 0;
                break;
              }
              this.state = 0;
            }
          }
          break;
        case 100:
          // Key 100 backs out to the map only from the mode menu and the column menu. Other states
          // ignore it.
          if (this.state != 3) {
            if (this.state == 4) {
              this.state = 0;
              this.subState = 0;
            }
          } else {
            this.state = 0;
            this.subState = 0;
          }
          break;
      }

    }
  }

  /**
   * Builds a panel `h` px tall from the three bands of `mapBgImage` (band height b = image height
   * / 3). It draws the top band at y, then middle bands, then one more middle band at y + h - 2b
   * and the bottom band at y + h - b. With b = 10 and h = 110, tiles = 10, the loop fills rows 1
   * to 9, and the bottom band spans y + 100 to y + 109.
   */
  public static void drawBackgroundColumn(Graphics gfx, int y, int h) {
    int extraH = h - mapBgImage.getHeight() / 3;
    int tiles = extraH / (mapBgImage.getHeight() / 3);

    gfx.setClip(0, y, GameCanvas.screenWidth, mapBgImage.getHeight() / 3);
    gfx.drawImage(mapBgImage, GameCanvas.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);

    for (int t = 1; t < tiles; t++) {
      // `t * height / 3` multiplies before dividing, so when the height is not a multiple of 3,
      // these rows can sit a pixel away from multiples of b.
      gfx.setClip(0, y + t * mapBgImage.getHeight() / 3, GameCanvas.screenWidth,
          mapBgImage.getHeight() / 3);
      gfx.drawImage(mapBgImage, GameCanvas.screenWidth / 2,
          y + t * mapBgImage.getHeight() / 3 - mapBgImage.getHeight() / 3,
          Graphics.HCENTER | Graphics.TOP);
    }

    // This middle band ends flush with the bottom band, covering any gap the loop left when `h -
    // b` is not a multiple of b.
    gfx.setClip(0, y + h - (mapBgImage.getHeight() / 3 << 1), GameCanvas.screenWidth,
        mapBgImage.getHeight() / 3);
    gfx.drawImage(mapBgImage, GameCanvas.screenWidth / 2, y + h - (mapBgImage.getHeight() / 3) * 3,
        Graphics.HCENTER | Graphics.TOP);

    gfx.setClip(0, y + h - mapBgImage.getHeight() / 3, GameCanvas.screenWidth,
        mapBgImage.getHeight() / 3);
    gfx.drawImage(mapBgImage, GameCanvas.screenWidth / 2, y + h - (mapBgImage.getHeight() / 3) * 3,
        Graphics.HCENTER | Graphics.TOP);

    gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }

  /**
   * `frame` cycles 0 to 9 once per call. Frames 0 to 5 show the sheet at offset 0 and frames 6 to
   * 9 at offset 19, giving a two-frame walk that changes at the repaint rate. Only the first
   * sprite row, 19x21, is drawn.
   */
  private void drawCharacter(Graphics g, int t, int x, int y) {
    this.frame += 1;
    if (this.frame >= 10) {
      this.frame = 0;
    }

    if ((this.frame >= 0) && (this.frame <= 5)) {
      this.frameShift = 0;
    }
    if ((this.frame >= 6) && (this.frame <= 10)) {
      this.frameShift = 19;
    }

    g.setClip(x, y, 19, this.frameHeights[0]);
    g.drawImage(charImage, x - this.frameShift, y - this.frameOffsets[0], 0);

    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }

  /**
   * Clips a 25x25 window at x,y so only icon `icon` of the strip is visible, then restores the
   * full-screen clip.
   */
  public static void drawFace(Graphics g, int icon, int x, int y) {
    g.setClip(x, y, 25, 25);

    g.drawImage(faceImage, x - icon * 25, y, 0);

    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }

  /**
   * Draws in layers: background, path markers, status markers, the invasion icons, the character
   * with the bottom panel, and finally the overlay for `state`. Later layers cover earlier ones,
   * so menus and story bars are drawn last.
   */
  public final void paint(Graphics gfx) {
    gfx.drawImage(bgImage, GameCanvas.screenWidth / 2, 104, Graphics.HCENTER | Graphics.VCENTER);

    // Each of the ten points gets a base marker, frame 2 for points 0 to 8 and frame 3 for point
    // 9.
    for (int i = 0; i <= 9; i++) {
      if (i == 9) {
        drawMarker(gfx, 3, this.positions[i][0] + 16, this.positions[i][1], 0);
      } else {
        drawMarker(gfx, 2, this.positions[i][0] + 16, this.positions[i][1], 0);
      }

    }

    // `statuses.length - 1` is 9, so this loop covers points 0 to 8. Point 9's status marker
    // appears only in the bottom panel.
    for (int i = 0; i < this.statuses.length - 1; i++) {
      if (this.statuses[i] == 0) {
        // The marker's bottom edge sits at point y + 28.
        drawMarker(gfx, 0, this.positions[i][0] + 16, this.positions[i][1] + 28, Graphics.BOTTOM | Graphics.LEFT);
      } else {
        drawMarker(gfx, 1, this.positions[i][0] + 16, this.positions[i][1] + 28, Graphics.BOTTOM | Graphics.LEFT);
      }

      if (this.battled[i]) {
        gfx.drawImage(this.canvas.cursorImage, this.positions[i][0] + 16, this.positions[i][1], 0);
      }
    }

    // The character's top is at point y + 6, so its 21 px frame ends at y + 26, just above the
    // marker's bottom edge at y + 28.
    if (!this.battled[this.cursor]) {
      drawCharacter(gfx, 0, this.positions[this.cursor][0] + 16,
          this.positions[this.cursor][1] + 28 - 22);

      gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

      this.canvas.drawTiledBar(gfx, 6, 155, GameCanvas.screenWidth, 35);
      TextRenderer.drawText(gfx,
          this.towerNames[this.cursor],
          GameCanvas.screenWidth / 2, 168, Graphics.HCENTER | Graphics.TOP);

      gfx.drawImage(labelImage, 10, 10, 0);
      // Points 1 to 9 also get a status marker, centred on x 38. The HCENTER adjustment is made
      // inside `drawMarker`. Point 0 shows only its name.
      if ((this.cursor > 0) && (this.cursor != 9)) {
        gfx.drawImage(whiteImage, 28, 164, 0);
        if (this.statuses[this.cursor] == 0) {
          drawMarker(gfx, 0, 38, 156, Graphics.HCENTER | Graphics.TOP);
        } else {
          drawMarker(gfx, 1, 38, 156, Graphics.HCENTER | Graphics.TOP);
        }
      } else if (this.cursor == 9) {
        gfx.drawImage(whiteImage, 28, 164, 0);
        if (this.statuses[this.cursor] == 0) {
          drawMarker(gfx, 0, 38, 156, Graphics.HCENTER | Graphics.TOP);
        } else {
          drawMarker(gfx, 1, 38, 156, Graphics.HCENTER | Graphics.TOP);
        }
      }
    } else if (this.battled[this.cursor]) {
      drawCharacter(gfx, 0, this.positions[this.cursor][0] + 16,
          this.positions[this.cursor][1] + 28 - 22);

      gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

      gfx.drawImage(labelImage, 10, 10, 0);

      // For a point under invasion, a red 160x35 box is centred horizontally at y 162, with the
      // tower name and a second line below it.
      gfx.setColor(250, 0, 0);
      gfx.fillRect((GameCanvas.screenWidth - 160) / 2, 162, 160, 35);

      gfx.setColor(0, 0, 0);
      gfx.drawRect((GameCanvas.screenWidth - 160) / 2, 162, 160, 35);

      TextRenderer.drawText(gfx,
          this.towerNames[this.cursor],
          GameCanvas.screenWidth / 2, 168, Graphics.HCENTER | Graphics.TOP);
      TextRenderer.drawText(gfx, "在战斗中!!", GameCanvas.screenWidth / 2, 168 + GameCanvas.lineHeight,
          Graphics.HCENTER | Graphics.TOP);

      gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    // Soft key labels are cleared on every frame. States 3 and 4 set them again below, so every
    // other state shows blank labels.
    this.canvas.setSoftKeyLabels("", "");

    if (this.state == 1) {
      drawBackgroundColumn(gfx, 40, 110);
      // The highlight bar lines up with the option rows: with `lineHeight` 14, `subState` 0 puts
      // it at 86, the third row.
      GameCanvas.paintBackground(gfx, 58 + (this.subState + 2) * GameCanvas.lineHeight);

      for (int i = 0; i <= this.exploreMenu.length - 1; i++) {
        TextRenderer.drawText(gfx,
            this.exploreMenu[i], GameCanvas.screenWidth / 2,
            58 + i * GameCanvas.lineHeight, Graphics.HCENTER | Graphics.TOP);
      }
    } else if (this.state == 2) {
      drawBackgroundColumn(gfx, 40, 110);
      GameCanvas.paintBackground(gfx, 58 + (this.subState + 2) * GameCanvas.lineHeight);

      for (int i = 0; i <= this.battleMenu.length - 1; i++) {
        TextRenderer.drawText(gfx,
            this.battleMenu[i], GameCanvas.screenWidth / 2,
            58 + i * GameCanvas.lineHeight, Graphics.HCENTER | Graphics.TOP);
      }
    } else if (this.state == 3) {
      // The mode menu has no heading lines, so the highlight sits directly on row `subState`,
      // starting at y 75.
      drawBackgroundColumn(gfx, 40, 110);
      GameCanvas.paintBackground(gfx, 75 + this.subState * GameCanvas.lineHeight);

      for (int i = 0; i <= this.modeMenu.length - 1; i++) {
        TextRenderer.drawText(gfx,
            this.modeMenu[i], GameCanvas.screenWidth / 2,
            75 + i * GameCanvas.lineHeight, Graphics.HCENTER | Graphics.TOP);
      }

      this.canvas.setSoftKeyLabels("返回", "");
    } else if (this.state == 4) {
      // The column panel is 87 px tall, shorter than the others, to fit three rows starting at y
      // 60.
      drawBackgroundColumn(gfx, 40, 87);
      GameCanvas.paintBackground(gfx, 60 + this.subState * GameCanvas.lineHeight);

      for (int i = 0; i <= this.lineMenu.length - 1; i++) {
        TextRenderer.drawText(gfx,
            this.lineMenu[i], GameCanvas.screenWidth / 2,
            60 + i * GameCanvas.lineHeight, Graphics.HCENTER | Graphics.TOP);
      }

      this.canvas.setSoftKeyLabels("返回", "");
    } else if (this.state == 5) {
      drawBackgroundColumn(gfx, 40, 110);
      GameCanvas.paintBackground(gfx, 80 + this.subState * GameCanvas.lineHeight);

      for (int i = 0; i <= this.startMenu.length - 1; i++) {
        TextRenderer.drawText(gfx,
            this.startMenu[i], GameCanvas.screenWidth / 2,
            80 + i * GameCanvas.lineHeight, Graphics.HCENTER | Graphics.TOP);
      }

    } else if (this.state == 6) {
      drawBackgroundColumn(gfx, 40, 110);
      // The surrender menu has one heading line, so the highlight is offset by one row.
      GameCanvas.paintBackground(gfx, 55 + (this.subState + 1) * GameCanvas.lineHeight);

      for (int i = 0; i <= this.surrenderMenu.length - 1; i++) {
        TextRenderer.drawText(gfx,
            this.surrenderMenu[i], GameCanvas.screenWidth / 2,
            55 + i * GameCanvas.lineHeight, Graphics.HCENTER | Graphics.TOP);
      }
    } else if (this.state == 10) {
      this.canvas.drawTiledBar(gfx, 6, 120, GameCanvas.screenWidth, 74);
      drawItems(gfx, this.index);
      // The bobbing page cursor and the "n/total" fraction appear only for stories of more than
      // one page.
      if (this.items.size() - 1 > 0) {
        // pageCursorTick runs 0-10. The cursor sits one pixel lower for 5-10, which makes it bob.
        if (++this.canvas.pageCursorTick > 10) {
          this.canvas.pageCursorTick = 0;
        }
        if ((this.canvas.pageCursorTick >= 0) && (this.canvas.pageCursorTick <= 4)) {
          gfx.drawImage(this.canvas.cursorImage, 168, 186, 0);
        } else if ((this.canvas.pageCursorTick >= 5) && (this.canvas.pageCursorTick <= 10)) {
          gfx.drawImage(this.canvas.cursorImage, 168, 187, 0);
        }
        this.canvas.drawFraction(gfx, this.index + 1, this.items.size(), 28, 178);
      }
    } else if (this.state == 11) {
      this.canvas.drawTiledBar(gfx, 6, 120, GameCanvas.screenWidth, 74);
      drawItems(gfx, this.index);
      if (this.items.size() - 1 > 0) {
        if (++this.canvas.pageCursorTick > 10) {
          this.canvas.pageCursorTick = 0;
        }

        if ((this.canvas.pageCursorTick >= 0) && (this.canvas.pageCursorTick <= 4)) {
          gfx.drawImage(this.canvas.cursorImage, 168, 186, 0);
        } else if ((this.canvas.pageCursorTick >= 5) && (this.canvas.pageCursorTick <= 10)) {
          gfx.drawImage(this.canvas.cursorImage, 168, 187, 0);
        }
        this.canvas.drawFraction(gfx, this.index + 1, this.items.size(), 28, 178);
      }
    } else if (this.state == 12) {
      this.canvas.drawTiledBar(gfx, 6, 120, GameCanvas.screenWidth, 74);
      drawItems(gfx, this.index);
      if (this.items.size() - 1 > 0) {
        if (++this.canvas.pageCursorTick > 10) {
          this.canvas.pageCursorTick = 0;
        }

        if ((this.canvas.pageCursorTick >= 0) && (this.canvas.pageCursorTick <= 4)) {
          gfx.drawImage(this.canvas.cursorImage, 168, 186, 0);
        } else if ((this.canvas.pageCursorTick >= 5) && (this.canvas.pageCursorTick <= 10)) {
          gfx.drawImage(this.canvas.cursorImage, 168, 187, 0);
        }
        this.canvas.drawFraction(gfx, this.index + 1, this.items.size(), 28, 178);
      }
    } else if (this.state == 13) {
      this.canvas.drawTiledBar(gfx, 6, 120, GameCanvas.screenWidth, 74);
      drawItems(gfx, this.index);
      if (this.items.size() - 1 > 0) {
        if (++this.canvas.pageCursorTick > 10) {
          this.canvas.pageCursorTick = 0;
        }

        if ((this.canvas.pageCursorTick >= 0) && (this.canvas.pageCursorTick <= 4)) {
          gfx.drawImage(this.canvas.cursorImage, 168, 186, 0);
        } else if ((this.canvas.pageCursorTick >= 5) && (this.canvas.pageCursorTick <= 10)) {
          gfx.drawImage(this.canvas.cursorImage, 168, 187, 0);
        }
        this.canvas.drawFraction(gfx, this.index + 1, this.items.size(), 28, 178);
      }
    } else if (this.state == 14) {
      this.canvas.drawTiledBar(gfx, 6, 120, GameCanvas.screenWidth, 74);
      drawItems(gfx, this.index);
      if (this.items.size() - 1 > 0) {
        if (++this.canvas.pageCursorTick > 10) {
          this.canvas.pageCursorTick = 0;
        }

        // State 14 places its cursor 25 px higher, at 161/162, and draws the page count as plain
        // text at (28, 162) instead of using `drawFraction`.
        if ((this.canvas.pageCursorTick >= 0) && (this.canvas.pageCursorTick <= 4)) {
          gfx.drawImage(this.canvas.cursorImage, 168, 161, 0);
        } else if ((this.canvas.pageCursorTick >= 5) && (this.canvas.pageCursorTick <= 10)) {
          gfx.drawImage(this.canvas.cursorImage, 168, 162, 0);
        }
        TextRenderer.drawText(gfx,
            new StringBuffer().append(this.index + 1).append("/").append(this.items.size())
                .toString(),
            28, 162, Graphics.TOP | Graphics.LEFT);
      }
    } else if (this.state == 15) {
      this.canvas.drawTiledBar(gfx, 6, 120, GameCanvas.screenWidth, 74);
      drawItems(gfx, this.index);
      if (this.items.size() - 1 > 0) {
        if (++this.canvas.pageCursorTick > 10) {
          this.canvas.pageCursorTick = 0;
        }

        if ((this.canvas.pageCursorTick >= 0) && (this.canvas.pageCursorTick <= 4)) {
          gfx.drawImage(this.canvas.cursorImage, 168, 186, 0);
        } else if ((this.canvas.pageCursorTick >= 5) && (this.canvas.pageCursorTick <= 10)) {
          gfx.drawImage(this.canvas.cursorImage, 168, 187, 0);
        }
        this.canvas.drawFraction(gfx, this.index + 1, this.items.size(), 28, 178);
      }
    } else if (this.state == 16) {
      // State 16 draws the same battle prompt as state 2, but in `onKey` its rows mean fight or
      // concede.
      drawBackgroundColumn(gfx, 40, 110);
      GameCanvas.paintBackground(gfx, 58 + (this.subState + 2) * GameCanvas.lineHeight);

      for (int i = 0; i <= this.battleMenu.length - 1; i++) {
        TextRenderer.drawText(gfx,
            this.battleMenu[i], GameCanvas.screenWidth / 2,
            58 + i * GameCanvas.lineHeight, Graphics.HCENTER | Graphics.TOP);
      }
    }
  }
}
