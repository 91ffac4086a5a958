/*
 * Drives the map of a fresh game by key presses and checks what Effects, BattleView and the save
 * hold after each step. It covers walking on from a point, story pages and the hand-over to a
 * tower, hostile points, invasions fought or given up, the mode and column menus, a save read back
 * by a new canvas, and the size of every story the map plays.
 */
package app.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MapTest extends GameHarness {
    @Test
    public void walkingOnFromAPointNeedsItsSlotOccupiedAndReserved() throws Exception {
        newGame();
        // From point 0, LEFT leads to point 1; a second LEFT is refused while slot 0 is empty,
        // with no story and the map state unchanged.
        press(Canvas.LEFT);
        assertEquals(1, game.effects.cursor);
        press(Canvas.LEFT);
        assertEquals(1, game.effects.cursor);
        assertEquals(0, game.effects.state);

        // Occupied but not reserved: the step plays story 19 and the hero stays on point 1; firing
        // once per page reaches its end.
        game.board.slotOccupied[0] = true;
        press(Canvas.LEFT);
        assertEquals(1, game.effects.cursor);
        assertEquals(10, game.effects.state);
        assertEquals(19, game.storyId);
        pressFire(game.items.size());
        assertEquals(0, game.effects.state);

        // With the slot also reserved, the route to point 2 opens.
        game.board.slotReserved[0] = true;
        press(Canvas.LEFT);
        assertEquals(2, game.effects.cursor);
    }

    @Test
    public void exploringPlaysStory11PageByPageThenHandsOverWithTheGameSaved() throws Exception {
        newGame();
        press(Canvas.LEFT);
        // Fire opens the point's menu (state 1), and its second row closes it again.
        pressFire(1);
        assertEquals(1, game.effects.state);
        press(Canvas.DOWN);
        pressFire(1);
        assertEquals(0, game.effects.state);

        // Menu and first row start story 11, two pages long, and the save is written as it starts.
        pressFire(2);
        assertEquals(11, game.effects.state);
        assertEquals(2, game.items.size());
        assertArrayEquals(game.serializeGame(), savedRecord());
        // Several pages: the paging cursor shows at the box's corner.
        assertEquals(0xff0000, pixel(paint(), 170, 190));
        // UP and DOWN step the page index, and fire also turns the page while the screen stays the
        // map.
        press(Canvas.DOWN);
        assertEquals(1, game.effects.index);
        press(Canvas.UP);
        assertEquals(0, game.effects.index);
        pressFire(1);
        assertEquals(1, game.effects.index);
        assertEquals(1, game.screenState);

        // Fire on the last page names screen 50, which the game thread enters after the loading
        // step.
        pressFire(1);
        assertEquals(50, game.nextScreen);
        waitFor("the treasure hunt", () -> game.screenState == 50);
    }

    @Test
    public void aHostileTowerPlaysStory10AndDecliningTheBattlePlaysStory14() throws Exception {
        newGame();
        // Point 3 starts hostile: story 10 plays, then the battle menu (state 2) opens with
        // variants[3] set to 2.
        game.effects.cursor = 3;
        pressFire(1);
        assertEquals(10, game.effects.state);
        assertEquals(10, game.storyId);
        pressFire(game.items.size());
        assertEquals(2, game.effects.state);
        assertEquals(2, game.effects.variants[3]);

        // The second row declines, which plays story 14 and saves; a later visit plays story 101
        // instead of 10.
        press(Canvas.DOWN);
        pressFire(1);
        assertEquals(14, game.storyId);
        assertArrayEquals(game.serializeGame(), savedRecord());
        pressFire(game.items.size());
        assertEquals(0, game.effects.state);

        pressFire(1);
        assertEquals("a later visit", 101, game.storyId);
    }

    /** Walks between points 1 and 2, towers won, until an invasion's story 13 plays. */
    private void walkUntilInvaded() throws Exception {
        // Bounded at 500 steps so a walk that never meets an invasion fails instead of hanging;
        // LEFT from 1 and RIGHT from 2 keep the hero between the two.
        for (int i = 0; i < 500 && game.effects.state == 0; i++) {
            press(game.effects.cursor == 1 ? Canvas.LEFT : Canvas.RIGHT);
        }
        assertEquals(10, game.effects.state);
        assertEquals(13, game.storyId);
        pressFire(game.items.size());
        assertEquals(5, game.effects.state);
    }

    @Test
    public void anInvasionIsFoughtOrSurrenderedAndAGivenUpPointPlaysStory16() throws Exception {
        newGame();
        // Slots 0 and 1 occupied and reserved open the route between points 1 and 2 both ways.
        for (int i = 0; i <= 1; i++) {
            game.board.slotOccupied[i] = true;
            game.board.slotReserved[i] = true;
        }
        game.effects.cursor = 1;
        walkUntilInvaded();
        // The first invasion is fought: the point is marked battled with status -1, then come
        // state 16, story 15 and the battle tower (12), which the soft key leaves.
        int fought = game.effects.cursor;
        assertTrue(game.effects.battled[fought]);
        assertEquals(-1, game.effects.statuses[fought]);
        pressFire(1);
        assertEquals(16, game.effects.state);
        pressFire(1);
        assertEquals(15, game.storyId);
        pressFire(game.items.size());
        assertEquals(12, game.screenState);
        softLeft();

        walkUntilInvaded();
        // The second invasion strikes the other point, 3 - fought: after point 1 comes 2, after 2
        // comes 1.
        int given = game.effects.cursor;
        assertEquals(3 - fought, given);
        // Its second row leads to state 6, whose second row gives the point up: status -1,
        // captured, not battled, and story 14.
        press(Canvas.DOWN);
        pressFire(1);
        assertEquals(6, game.effects.state);
        press(Canvas.DOWN);
        pressFire(1);
        assertEquals(-1, game.effects.statuses[given]);
        assertTrue(game.effects.captured[given]);
        assertFalse(game.effects.battled[given]);
        assertEquals(14, game.storyId);
        pressFire(game.items.size());
        assertEquals(0, game.effects.state);

        // Visiting the given-up point plays story 16 and then opens the battle menu.
        pressFire(1);
        assertEquals(16, game.storyId);
        pressFire(game.items.size());
        assertEquals(2, game.effects.state);
    }

    @Test
    public void theModeAndColumnMenusLeaveWithTheLeftSoftKey() throws Exception {
        newGame();
        // With every point cleared, point 2 opens the mode menu (3) and point 9 plays story 12
        // before the column menu (4); the soft key closes both.
        clearEveryPoint();
        game.effects.cursor = 2;
        pressFire(1);
        assertEquals(3, game.effects.state);
        softLeft();
        assertEquals(0, game.effects.state);

        game.effects.cursor = 9;
        pressFire(1);
        assertEquals(12, game.storyId);
        pressFire(game.items.size());
        assertEquals(4, game.effects.state);
        softLeft();
        assertEquals(0, game.effects.state);
    }

    @Test
    public void theSaveWrittenOnLeavingTheMapIsReadBackOnTheNextStart() throws Exception {
        newGame();
        Effects map = game.effects;
        BattleView village = game.board;
        // One value per saved field, so any field written or read out of place shows in the
        // comparison.
        map.statuses[4] = 0;
        map.battled[5] = true;
        map.toggles[6] = 2;
        map.variants[7] = 2;
        map.captured[8] = true;
        village.slotOccupied[3] = true;
        village.slotReserved[4] = true;
        village.stageUnlocked[1] = true;
        village.upgradeLevels[2] = 3;
        village.groupDone[1] = true;
        village.groupUpgraded[2] = 1;
        village.form = 2;
        village.phase = 5;
        village.statusLevel = 2;
        game.view.slotCounts[6] = 42;
        map.cursor = 1;
        // Firing twice starts story 11 on point 1, which writes the save; the new canvas reads it
        // in its constructor.
        pressFire(2);

        GameCanvas restarted = new GameCanvas(midlet);
        assertArrayEquals(savedRecord(), restarted.serializeGame());
        assertEquals(2, restarted.board.form);
        assertEquals(42, restarted.view.slotCounts[6]);
        assertTrue(restarted.effects.captured[8]);
    }

    @Test
    public void everyStoryTheMapPlaysHasOneOrTwoPagesOfUpToThreeLines() throws Exception {
        newGame();
        // The story ids the other tests see the map play, each checked for header values -1 to 4
        // and one to three lines a page.
        int[] ids = {10, 101, 11, 12, 13, 14, 15, 16, 19};
        for (int i = 0; i < ids.length; i++) {
            game.setStoryId(ids[i]);
            game.loadStory();
            int pages = game.items.size();
            assertTrue("story " + ids[i], pages >= 1 && pages <= 2);
            for (int p = 0; p < pages; p++) {
                StringTable page = (StringTable) game.items.elementAt(p);
                assertTrue("story " + ids[i], page.getHeader() >= -1 && page.getHeader() <= 4);
                assertTrue("story " + ids[i], page.getCount() >= 1 && page.getCount() <= 3);
            }
        }
    }
}
