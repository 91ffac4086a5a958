/*
 * Plays the tower boards by key: the treasure hunt of point 1, the battle on hostile point 3, the
 * endless tower from point 9's column menu, and the towers of the mode menu on points 2 and 4. The
 * tests check board sizes, which gem a strike breaks and which kind it counts, what a win changes
 * on the map and in the village slots, and that the left soft key leaves without a result.
 */
package app.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TowerTest extends GameHarness {
    /** Point 1, 是, story 11 to its end: the treasure hunt's board. */
    private void enterTreasureHunt() throws Exception {
        // Menu, first row, then every page of story 11; the wait ends once TowerView has built the
        // board and levelIndex is 1.
        game.effects.cursor = 1;
        pressFire(2);
        pressFire(game.items.size());
        waitFor("the treasure hunt's board", () -> game.screenState == 50 && game.levelIndex == 1);
    }

    private void clearBoard() throws Exception {
        // Moves only right, so it relies on the cursor starting at column 0; four strikes per
        // column break its four rows from the bottom up.
        for (int column = 0; column < game.columnCount; column++) {
            while (game.cursorColumn < column) {
                press(Canvas.RIGHT);
            }
            pressFire(4);
        }
    }

    private int gemsCounted() {
        int sum = 0;
        for (int kind = 0; kind < 7; kind++) {
            sum += game.view.slotCounts[kind];
        }
        return sum;
    }

    @Test
    public void winningTheTreasureHuntOnPoint1OpensTheRouteOn() throws Exception {
        newGame();
        enterTreasureHunt();
        // 3 columns by 4 rows give 12 gems, and all 12 are counted once the board is cleared.
        assertEquals("gridSizes[1]", 3, game.columnCount);
        assertEquals(12, game.view.gems.length);
        assertEquals(0, game.cursorColumn);

        clearBoard();
        waitFor("the victory", () -> game.mode == 2);
        assertEquals(12, gemsCounted());
        waitFor("the map", () -> game.screenState == 1);
        // The win occupies and reserves slot 0, so the hero, back on point 1, walks on to point 2.
        assertEquals(1, game.effects.cursor);
        assertTrue(game.board.slotOccupied[0] && game.board.slotReserved[0]);
        press(Canvas.LEFT);
        assertEquals(2, game.effects.cursor);
    }

    @Test
    public void winningTheBattleOnAHostilePointClearsIt() throws Exception {
        newGame();
        game.effects.cursor = 3;
        pressFire(1);
        pressFire(game.items.size());
        // The third fire takes the battle menu's first row, naming screen 12.
        pressFire(1);
        assertEquals(12, game.nextScreen);
        waitFor("the battle's board", () -> game.screenState == 12 && game.levelIndex == 1);

        clearBoard();
        waitFor("the map", () -> game.screenState == 1);
        // Point 3's win clears its status and battled mark and fills village slot 2.
        assertEquals(0, game.effects.statuses[3]);
        assertFalse(game.effects.battled[3]);
        assertTrue(game.board.slotOccupied[2] && game.board.slotReserved[2]);
    }

    @Test
    public void theEndlessTowerTakesItsColumnsFromTheMenuAndGoesOnToTheNextFloor() throws Exception {
        newGame();
        clearEveryPoint();
        game.effects.cursor = 9;
        pressFire(1);
        pressFire(game.items.size());
        // The column menu's second row picks 4 columns and the endless mode 3000.
        press(Canvas.DOWN);
        pressFire(1);
        assertEquals(3000, game.towerMode);
        waitFor("the first floor", () -> game.screenState == 15 && game.levelIndex == 1);
        assertEquals("4 列, not gridSizes[10]", 4, game.columnCount);
        assertEquals(16, game.view.gems.length);

        clearBoard();
        waitFor("the next floor", () -> game.levelIndex == 2);
        assertEquals(16, game.view.gems.length);
        // A cleared floor brings a fresh 4 by 4 board, so gem 12, bottom left, is whole again.
        assertEquals(0, game.view.gems[12].stage);
        softLeft();
        assertEquals(1, game.screenState);
        // Leaving keeps the hero on point 9 and clears the tower mode.
        assertEquals(9, game.effects.cursor);
        assertEquals(0, game.towerMode);
    }

    @Test
    public void theModeMenuOpensTheExploringAndTheBattleTowerOfThePoint() throws Exception {
        newGame();
        clearEveryPoint();
        int[] points = {2, 4};
        int[] modes = {1000, 2000};
        for (int i = 0; i < points.length; i++) {
            game.effects.cursor = points[i];
            game.view.slotCounts[0] = i + 1;
            pressFire(1);
            assertEquals(3, game.effects.state);
            // Row i of the mode menu: row 0 on point 2 gives mode 1000 and row 1 on point 4 gives
            // 2000; either saves before its board is built and takes its columns from gridSizes.
            for (int row = 0; row < i; row++) {
                press(Canvas.DOWN);
            }
            pressFire(1);
            assertEquals(15, game.screenState);
            assertEquals(modes[i], game.towerMode);
            assertArrayEquals(game.serializeGame(), savedRecord());
            waitFor("the tower's board", () -> game.levelIndex == 1);
            assertEquals(game.effects.gridSizes[points[i]], game.columnCount);
            softLeft();
        }
    }

    @Test
    public void theLeftSoftKeyLeavesATowerWithoutAResult() throws Exception {
        newGame();
        enterTreasureHunt();
        // A gem in column 1 is struck and the tower left at once. The half second holds about five
        // ticks, more than the three its breaking takes, yet tower ticks stop off the tower
        // screens, so nothing is counted.
        press(Canvas.RIGHT);
        pressFire(1);
        softLeft();
        assertEquals(1, game.screenState);
        assertEquals(0, game.effects.state);
        Thread.sleep(500);
        assertEquals("the struck gem is never counted", 0, gemsCounted());
        assertFalse(game.board.slotOccupied[0] || game.board.slotReserved[0]);

        enterTreasureHunt();
        assertEquals("a new hunt starts under column 0", 0, game.cursorColumn);
    }

    @Test
    public void aStrikeBreaksTheLowestWholeGemOfTheColumnAndCountsItsKind() throws Exception {
        newGame();
        enterTreasureHunt();
        GemSprite[] gems = game.view.gems;
        // With 3 columns, gem i sits in row i / 3 and column i % 3, so gems 10 and 7 are the
        // bottom two of column 1. Mask 126 is the all-kinds cell, kind 6, and 16 is 2 << 3, kind
        // 3.
        gems[10].mask = 126;
        gems[7].mask = 16;
        // The third RIGHT stops at column 2, the last one; LEFT brings the cursor to column 1,
        // where two strikes break 10 then 7, leaving 4 above them and the neighbours 9 and 11
        // whole.
        press(Canvas.RIGHT);
        press(Canvas.RIGHT);
        press(Canvas.RIGHT);
        assertEquals(2, game.cursorColumn);
        press(Canvas.LEFT);
        pressFire(2);
        assertTrue(gems[10].stage != 0 && gems[7].stage != 0);
        assertEquals(0, gems[4].stage);
        assertEquals(0, gems[9].stage);
        assertEquals(0, gems[11].stage);

        // 7 was struck after 10, so once it is gone both have been counted.
        waitFor("both broken", () -> gems[7].stage == -1);
        assertEquals("mask 126 counts as kind 6", 1, game.view.slotCounts[6]);
        assertEquals("mask 16 is kind 3", 1, game.view.slotCounts[3]);
        assertEquals(2, gemsCounted());
    }
}
