package app.battle;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The tower screens (12, 15 and 50): a board of gems, columnCount wide and four rows high, that
 * the player breaks from the bottom of the cursor's column up.
 */
final class TowerView {
    /**
     * Gems broken per kind 0 to 6, the seven item counts of BattleView's requirement table.
     */
    int[] slotCounts = new int[10];
    boolean[] slotFlags = new boolean[10];
    int clearCount;

    GemSprite[] gems;
    int hammerFrame;
    private GameCanvas game;
    private CharSprites chars = new CharSprites();
    private int boardX;
    private int boardY = 60;

    TowerView(GameCanvas game) {
        this.game = game;
    }

    /**
     * Runs on the first tick of a tower, while levelIndex is still 0; after it levelIndex is the
     * floor.
     */
    private void setUp() {
        this.game.mode = 0;
        if (this.game.towerMode != 3000) {
            this.game.columnCount = this.game.effects.gridSizes[this.game.effects.cursor];
        }
        GemSprite.loadImage();
        this.chars.loadCharImages(1, 2, 3);
        this.chars.loadAnimalImages();
        newBoard();
        this.game.levelIndex = 1;
    }

    /**
     * Kinds 0 to 5 set one flag (2 to 64); kind 6 sets them all, which GemSprite draws as its
     * "all" cell.
     */
    private void newBoard() {
        int columns = this.game.columnCount;
        this.boardX = (GameCanvas.screenWidth - columns * GemSprite.width) / 2;
        this.gems = new GemSprite[columns * 4];
        for (int i = 0; i < this.gems.length; i++) {
            GemSprite gem = new GemSprite();
            gem.posX = this.boardX + i % columns * GemSprite.width;
            gem.posY = this.boardY + i / columns * GemSprite.height;
            int kind = Effects.nextRandom(7);
            gem.mask = kind < 6 ? 2 << kind : 126;
            this.gems[i] = gem;
        }
    }

    private static int kindOf(GemSprite gem) {
        for (int kind = 0; kind < 6; kind++) {
            if (gem.mask == 2 << kind) {
                return kind;
            }
        }
        return 6;
    }

    void onKey(int c) {
        if (this.game.levelIndex == 0 || this.game.mode != 0) {
            return;
        }
        int columns = this.game.columnCount;
        if (c == Canvas.LEFT && this.game.cursorColumn > 0) {
            this.game.cursorColumn--;
        } else if (c == Canvas.RIGHT && this.game.cursorColumn < columns - 1) {
            this.game.cursorColumn++;
        } else if (c == Canvas.FIRE || c == Canvas.KEY_NUM5) {
            // Strikes the lowest gem of the column that is still whole.
            for (int i = this.gems.length - columns + this.game.cursorColumn; i >= 0; i -= columns) {
                if (this.gems[i].stage == 0) {
                    this.gems[i].stage = 1;
                    this.hammerFrame = 4;
                    return;
                }
            }
        }
    }

    void tick() {
        if (this.game.levelIndex == 0) {
            setUp();
        }
        if (this.hammerFrame > 0) {
            this.hammerFrame--;
        }
        if (this.game.mode == 2) {
            if (++this.game.waitTicks >= 20) {
                this.game.returnToMap();
            }
            return;
        }
        // A struck gem breaks over stages 1 to 3, then is gone (-1) and counted.
        boolean cleared = true;
        for (int i = 0; i < this.gems.length; i++) {
            GemSprite gem = this.gems[i];
            if (gem.stage > 0) {
                if (gem.stage < 3) {
                    gem.stage++;
                } else {
                    gem.stage = -1;
                    this.slotCounts[kindOf(gem)]++;
                }
            }
            if (gem.stage >= 0) {
                cleared = false;
            }
        }
        if (cleared) {
            win();
        }
    }

    /**
     * The endless tower goes on to the next floor. Any other tower is won: its point is cleared,
     * the route past it opens, and the village slot of points 1 to 7 is occupied.
     */
    private void win() {
        if (this.game.towerMode == 3000) {
            this.game.levelIndex++;
            newBoard();
            return;
        }
        int k = this.game.effects.cursor;
        this.game.effects.statuses[k] = 0;
        this.game.effects.battled[k] = false;
        // Point 9 has no village slot.
        if (k <= this.game.board.slotReserved.length) {
            this.game.board.slotReserved[k - 1] = true;
        }
        this.game.mode = 2;
        this.game.waitTicks = 0;
        this.game.board.onSlotHit(k, true, 0);
    }

    void paint(Graphics g) {
        if (this.game.levelIndex == 0) {
            return;
        }
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        for (int i = 0; i < this.gems.length; i++) {
            this.gems[i].paint(g);
        }
        g.setClip(0, 0, w, h);
        g.drawImage(this.game.cursorImage, this.boardX + this.game.cursorColumn * GemSprite.width + GemSprite.width / 2,
                this.boardY + 4 * GemSprite.height + 2, Graphics.HCENTER | Graphics.TOP);
        if (this.hammerFrame > 0) {
            this.chars.drawChar(g, 8, 100, 0, 1 + this.hammerFrame % 2, 0, this.hammerFrame);
        } else {
            this.chars.drawChar(g, 8, 100, 0, 1, 1, 1);
        }
        this.chars.drawChar(g, w - 40, 60, 1, 0, 1, 0);
        this.chars.drawChar(g, w - 40, 100, 2, 0, 1, 0);
        this.chars.drawAnimal(g, 12, 150, 0, 0, 0);
        for (int i = 0; i < this.gems.length; i++) {
            GemSprite gem = this.gems[i];
            if (gem.stage > 0) {
                this.chars.drawSmoke(g, gem.posX + GemSprite.width / 2 - 27, gem.posY, 0);
            }
        }
        g.setClip(0, 0, w, h);
        TextRenderer.drawText(g, new StringBuffer().append("第").append(this.game.levelIndex).append("层").toString(),
                w / 2, 30, Graphics.HCENTER | Graphics.TOP);
        if (this.game.mode == 2) {
            TextRenderer.drawText(g, "胜利", w / 2, 40 + GameCanvas.lineHeight, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
