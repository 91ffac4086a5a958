/*
 * Runs the game on its own thread, one tick every 100 ms. On a tick, a loading screen (2) is
 * replaced by nextScreen, with BattleView's images loaded first for the village (5); the tower
 * screens 12, 15 and 50 let TowerView advance; then the frame is repainted and awaited. paint and
 * keyPressed both branch on screenState, passing screen 1 to Effects, the village to BattleView
 * and the towers to TowerView, and returnToMap brings the village and towers back to screen 1.
 * Progress is kept in arrays and counters of Effects, BattleView and TowerView, which
 * serializeGame and restoreGame walk in one fixed order as record 1 of the "gamedata" store, and
 * loadStory turns one numbered story of /story.txt into StringTable pages in items.
 */
package app.battle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Ties the game together: the 100 ms loop, the screens picked by screenState, key input, the
 * stories and the "gamedata" save.
 */
public class GameCanvas extends Canvas implements Runnable {
    /**
     * Static so other classes and the static painters read the size without a reference to the
     * canvas; set in the constructor after full-screen mode, 176 by 208 in the tests.
     */
    static int screenWidth;
    static int screenHeight;
    /**
     * Height of the small plain system font: the height of a highlighted menu row and the gap that
     * puts the victory text under the floor line.
     */
    static int lineHeight;

    BattleView board;
    TowerView view;
    Effects effects;
    Vector items;
    Image cursorImage;

    /**
     * 1 is the map drawn by Effects, 2 the one-tick loading step, 5 the village, and 12, 15 and 50
     * the towers; any other value paints only the soft-key labels and ignores keys.
     */
    int screenState;
    /**
     * Read by run only while screenState is 2, when the loading step copies it into screenState.
     */
    int nextScreen;
    /**
     * 0 means the current tower is not set up yet, which makes TowerView's next tick build its
     * board; the endless tower counts its floors up from 1.
     */
    int levelIndex;
    int cursorColumn;
    /**
     * 3000 marks the endless tower, whose column count is kept instead of being taken from
     * gridSizes; returnToMap sets it back to 0.
     */
    int towerMode;
    int columnCount;
    int storyId;
    int pageCursorTick;
    /**
     * Ticks since a tower was won; at 20, two seconds at 100 ms a tick, TowerView returns to the
     * map.
     */
    int waitTicks;
    /**
     * TowerView sets 0 when it builds a tower and 2 once it is won, after which tower keys other
     * than back are ignored and only the wait runs.
     */
    int mode;
    int state;

    /**
     * Start empty so the first frames draw empty labels; in this class only the village and tower
     * branches of paint change them.
     */
    private String leftLabel = "";
    private String rightLabel = "";

    /**
     * The arrays that restoreGame fills belong to BattleView, TowerView and Effects, so all three
     * are built before it runs. Stage 0 is unlocked first and stays so unless a save says
     * otherwise. The thread starts last, once screenState is the map, so the first tick sees every
     * field set.
     */
    public GameCanvas(MIDlet midlet) {
        // Full-screen mode comes before getWidth and getHeight so the size covers the whole
        // display rather than the area left beside a title or soft-key bar.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        lineHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        this.board = new BattleView(this);
        this.board.stageUnlocked[0] = true;
        this.view = new TowerView(this);
        this.effects = new Effects(this, new TextRenderer(0));
        Effects.loadMapImages();
        Effects.loadImages();
        // A missing cursor image is printed and leaves cursorImage null.
        try {
            this.cursorImage = Image.createImage("/cursor.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        restoreGame();
        this.screenState = 1;
        new Thread(this).start();
    }

    /**
     * Never returns; each pass is one tick, and serviceRepaints waits until paint has run, so a
     * slow frame stretches the tick rather than letting frames pile up.
     */
    public void run() {
        while (true) {
            // Loading: the screen named by nextScreen starts on the tick after Effects hands over.
            if (this.screenState == 2) {
                // BattleView's images are loaded only for the village; other screens start with
                // what is already loaded.
                if (this.nextScreen == 5) {
                    this.board.loadImages();
                }
                this.screenState = this.nextScreen;
            }
            // The tower moves before the frame is drawn, so each frame shows that tick's state.
            if (isTowerScreen()) {
                this.view.tick();
            }
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }

    private boolean isTowerScreen() {
        return this.screenState == 12 || this.screenState == 15 || this.screenState == 50;
    }

    /**
     * Each frame clears the whole screen to black before the current screen draws over it.
     */
    protected void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (this.screenState == 1) {
            this.effects.paint(g);
        } else if (this.screenState == 5) {
            this.board.drawOverlay(g);
            this.board.drawStage(g);
            this.board.drawCharacter(g, 4, screenWidth / 2 - 10, 160);
            setSoftKeyLabels("返回", "");
        } else if (isTowerScreen()) {
            this.view.paint(g);
            setSoftKeyLabels("返回", "");
        }
        // The clip is widened again so the soft-key labels at the two bottom corners are drawn
        // whatever clip a screen painter left.
        g.setClip(0, 0, screenWidth, screenHeight);
        // Anchored by their bottom edge 4 pixels below the screen's edge, with x inset by 2 from
        // each side.
        TextRenderer.drawText(g, this.leftLabel, 2, screenHeight + 4, Graphics.BOTTOM | Graphics.LEFT);
        TextRenderer.drawText(g, this.rightLabel, screenWidth - 2, screenHeight + 4, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * The left soft key (-6) becomes 100, the code Effects takes as back; keys with a game action
     * give the action, the others their own code.
     */
    protected void keyPressed(int keyCode) {
        // Example: a key whose game action is FIRE yields FIRE; a key with no game action gets 0
        // from getGameAction and so falls back to its key code, which TowerView compares with
        // KEY_NUM5.
        int c = keyCode == -6 ? 100 : getGameAction(keyCode);
        if (c == 0) {
            c = keyCode;
        }
        if (this.screenState == 1) {
            this.effects.onKey(c);
        } else if (this.screenState == 5) {
            // The village is left with fire as well as with back.
            if (c == FIRE || c == 100) {
                returnToMap();
            }
        } else if (isTowerScreen()) {
            // Back leaves a tower at once, and gems still breaking are never counted; other keys
            // move the cursor or strike.
            if (c == 100) {
                returnToMap();
            } else {
                this.view.onKey(c);
            }
        }
    }

    /**
     * Effects leaves its state as it was when it handed over, and the endless entries 10 and 11
     * are no map points.
     */
    void returnToMap() {
        // The map's images are loaded again before its screen returns, and its state and subState
        // go back to 0 so it shows the plain map.
        Effects.loadImages();
        this.effects.state = 0;
        this.effects.subState = 0;
        // Cleared so the next tower takes its column count from gridSizes again, as TowerView's
        // setUp does for any mode but 3000.
        this.towerMode = 0;
        if (this.effects.cursor > 9) {
            this.effects.cursor = 9;
        }
        // Set straight to 1, skipping the loading step.
        this.screenState = 1;
    }

    /**
     * Record ids start at 1. With fewer than id records, addRecord appends and the store picks the
     * id, which equals id only when exactly id - 1 records exist; otherwise record id is
     * overwritten. Example: an empty store and id 1 add record 1, and later writes with id 1
     * replace it. Errors are printed and dropped.
     */
    static void writeRecord(String name, byte[] data, int id) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() < id) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(id, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The highlight behind the chosen menu row, across the column that drawBackgroundColumn draws;
     * it starts 5 pixels above y, as TextRenderer draws the row's text.
     */
    static void paintBackground(Graphics g, int y) {
        // Example: a 176-pixel screen and a 120-pixel map background give a band from x 28, 120
        // wide and one line high.
        int w = Effects.mapBgImage.getWidth();
        g.setColor(0xf0c060);
        g.fillRect((screenWidth - w) / 2, y - 5, w, lineHeight);
    }

    void setStoryId(int id) {
        this.storyId = id;
    }

    /**
     * Fills items with the pages of the story numbered storyId, from /story.txt: a line "#id"
     * starts a story, each following line is a page of fields split on '|', the face header first.
     */
    void loadStory() {
        // items is replaced first, so a failed read leaves it empty rather than holding the
        // previous story's pages.
        this.items = new Vector();
        try {
            InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream("/story.txt"), "UTF-8");
            StringBuffer line = new StringBuffer();
            // False until the header of storyId is met; every later '#' line sets it again, so the
            // story ends at the next header.
            boolean wanted = false;
            int ch;
            do {
                ch = in.read();
                // Characters gather into line until a newline or the end of input. Carriage
                // returns are dropped so CRLF files split the same way, and a last line without a
                // newline is still handled before the loop stops.
                if (ch != -1 && ch != '\n') {
                    if (ch != '\r') {
                        line.append((char) ch);
                    }
                    continue;
                }
                String s = line.toString();
                line.setLength(0);
                if (s.startsWith("#")) {
                    // An exact match: with storyId 10, the header #10 is wanted while #101 and #1
                    // are not.
                    wanted = s.equals("#" + this.storyId);
                } else if (wanted && s.length() > 0) {
                    this.items.addElement(new StringTable(splitFields(s)));
                }
            } while (ch != -1);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: "a||b" gives "a", "" and "b"; a string without '|' gives one field; a trailing '|'
     * gives an empty last field.
     */
    private static String[] splitFields(String s) {
        Vector fields = new Vector();
        int start = 0;
        int end;
        while ((end = s.indexOf('|', start)) >= 0) {
            fields.addElement(s.substring(start, end));
            start = end + 1;
        }
        fields.addElement(s.substring(start));
        String[] result = new String[fields.size()];
        fields.copyInto(result);
        return result;
    }

    void releaseStage(int stage) {
        Effects.releaseImages();
    }

    /**
     * Runs the eight village rules on the seven item counts gathered in the tower.
     */
    void checkUpgrades() {
        int[] counts = this.view.slotCounts;
        this.board.tryAdvancePhase(counts);
        this.board.tryUpgradeVehicle(counts);
        this.board.tryUnlockStages(counts);
        this.board.tryUpgradeStages(counts);
        this.board.tryUnlockGroups(counts);
        this.board.tryUpgradeGroups(counts);
        this.board.tryAdvanceForm(counts);
        this.board.tryUnlockMode(counts);
    }

    void setSoftKeyLabels(String left, String right) {
        this.leftLabel = left;
        this.rightLabel = right;
    }

    /**
     * The write order is the record's layout, and restoreGame reads the same sequence back. Arrays
     * go out without a length, ints as 4 bytes and booleans as 1, so the record's size and meaning
     * follow the arrays' current lengths; reordering a line or resizing an array makes an earlier
     * save read into the wrong fields.
     */
    byte[] serializeGame() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            writeInts(out, this.effects.statuses);
            writeBooleans(out, this.effects.battled);
            writeInts(out, this.effects.toggles);
            writeInts(out, this.effects.variants);
            writeBooleans(out, this.effects.captured);
            writeBooleans(out, this.board.slotOccupied);
            writeBooleans(out, this.board.slotReserved);
            writeBooleans(out, this.board.stageUnlocked);
            writeInts(out, this.board.upgradeLevels);
            writeBooleans(out, this.board.groupDone);
            writeInts(out, this.board.groupUpgraded);
            out.writeInt(this.board.form);
            out.writeInt(this.board.phase);
            out.writeInt(this.board.statusLevel);
            writeInts(out, this.view.slotCounts);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes.toByteArray();
    }

    /**
     * Reads record 1 of "gamedata" back in the order serializeGame writes it.
     */
    private void restoreGame() {
        // The store is created if absent; with no records nothing is read and every field keeps
        // its constructor value.
        try {
            RecordStore store = RecordStore.openRecordStore("gamedata", true);
            if (store.getNumRecords() > 0) {
                // A record shorter than this layout throws while reading; the error is printed,
                // fields read before it hold saved values and the rest keep their defaults.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                readInts(in, this.effects.statuses);
                readBooleans(in, this.effects.battled);
                readInts(in, this.effects.toggles);
                readInts(in, this.effects.variants);
                readBooleans(in, this.effects.captured);
                readBooleans(in, this.board.slotOccupied);
                readBooleans(in, this.board.slotReserved);
                readBooleans(in, this.board.stageUnlocked);
                readInts(in, this.board.upgradeLevels);
                readBooleans(in, this.board.groupDone);
                readInts(in, this.board.groupUpgraded);
                this.board.form = in.readInt();
                this.board.phase = in.readInt();
                this.board.statusLevel = in.readInt();
                readInts(in, this.view.slotCounts);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of these four helpers writes or reads exactly values.length items with no count before
     * them, so the caller's array length fixes how many are used.
     */
    private static void writeInts(DataOutputStream out, int[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    private static void writeBooleans(DataOutputStream out, boolean[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            out.writeBoolean(values[i]);
        }
    }

    private static void readInts(DataInputStream in, int[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
    }

    private static void readBooleans(DataInputStream in, boolean[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readBoolean();
        }
    }

    /**
     * The text box: filled and framed, from x margin to w - margin.
     */
    void drawTiledBar(Graphics g, int margin, int y, int w, int h) {
        // Example: margin 4, width 176 and height 30 fill x 4 to 171 and y to y + 29. drawRect
        // covers width + 1 pixels, hence the minus one, so the frame lands on the fill's outer
        // pixels.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xfff2cc);
        g.fillRect(margin, y, w - 2 * margin, h);
        g.setColor(0x8d4811);
        g.drawRect(margin, y, w - 2 * margin - 1, h - 1);
    }

    /**
     * Example: 3 and 10 draw "3/10" with its top-left corner at x, y.
     */
    void drawFraction(Graphics g, int n, int d, int x, int y) {
        TextRenderer.drawText(g, new StringBuffer().append(n).append("/").append(d).toString(), x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    void setState(int state) {
        this.state = state;
    }

    /**
     * Zeros both tick counters, leaving state and mode as they are.
     */
    void resetState() {
        this.waitTicks = 0;
        this.pageCursorTick = 0;
    }
}
