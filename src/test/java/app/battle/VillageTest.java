/*
 * Tests the village screen and the rule methods behind it, all driven through a game built by
 * GameHarness with newGame. The end-to-end test fills the slot counts, presses fire to enter the
 * village, waits until screenState is 5, then checks the resulting board fields and sampled
 * pixels. The other tests call the try methods of a fresh BattleView with hand-built count arrays,
 * and those methods return whether anything changed. The last tests cover slot reset and slot hits
 * on the shared board.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Relies on GameHarness for game, newGame, pressFire, softLeft, waitFor, paint and pixel.
 */
public class VillageTest extends GameHarness {
    @Test
    public void theVillageShowsTheRulesAppliedToTheItemCountsAndLeadsBackToTheMap() throws Exception {
        newGame();
        int[] counts = game.view.slotCounts;
        // Only the first four counts are set here, and the asserts below show that entering the
        // village applied the rules to them.
        counts[0] = 25;
        counts[1] = 10;
        counts[2] = 10;
        counts[3] = 130;
        // An occupied slot 0 gives the screen a unit to draw at the sampled point (35, 150).
        game.board.slotOccupied[0] = true;
        pressFire(1);
        // The village is reached asynchronously, so the test polls instead of asserting right
        // after the key press.
        waitFor("the village", () -> game.screenState == 5);
        assertEquals(4, game.board.phase);
        assertTrue(game.board.stageUnlocked[1]);
        assertEquals(2, game.board.upgradeLevels[0]);

        Image screen = paint();
        assertEquals("the vehicle of level 2", 0x6e6e6e, pixel(screen, 88, 32));
        assertEquals("stage 1's frame", 0x785028, pixel(screen, 52, 110));
        assertEquals("slot 0's unit", 0x502896, pixel(screen, 35, 150));

        // Fire on the village returns to screen state 1 with the effects cursor reset to 0.
        pressFire(1);
        assertEquals(1, game.screenState);
        assertEquals(0, game.effects.cursor);
        pressFire(1);
        waitFor("the village", () -> game.screenState == 5);
        // The soft-left key leads back to the same map state.
        softLeft();
        assertEquals(1, game.screenState);
    }

    /**
     * Pads the seven columns the rules read to a ten-entry array, with the last three always 0.
     */
    private static int[] counts(int a, int b, int c, int d, int e, int f, int g) {
        return new int[] {a, b, c, d, e, f, g, 0, 0, 0};
    }

    /**
     * Scans the rectangle from (x, y) to (x+w-1, y+h-1) and stops at the first matching pixel. A
     * zero width or height scans nothing and gives false.
     */
    private static boolean hasColour(Image image, int colour, int x, int y, int w, int h) {
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                if (pixel(image, i, j) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aPageDrawsTheFacesItsHeaderPicksAndItsRowsAndABadIndexNothing() throws Exception {
        newGame();
        int face = 0xfab48c;
        int text = 0x8d4811;
        game.board.items = new Vector();
        // A header of "2" draws two faces, and each later string is a text row. The empty third
        // string leaves row 1 blank.
        game.board.items.addElement(new StringTable(new String[] {"2", "WWW", "", "WWW"}));
        // A header of "-1" draws no face but still draws its row.
        game.board.items.addElement(new StringTable(new String[] {"-1", "WWW"}));
        // Page index 2 has no matching item, so it must draw neither colour.
        Image[] pages = new Image[3];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = Image.createImage(176, 208);
            game.board.drawItemIcons(pages[i].getGraphics(), i);
        }
        // Rows start at y = 130 and sit one lineHeight apart, so row 2 spans 130 + 2*row up to 130
        // + 3*row.
        int row = GameCanvas.lineHeight;
        assertEquals("header 2: the upper face", face, pixel(pages[0], 40, 130));
        assertEquals("header 2: the lower face", face, pixel(pages[0], 40, 170));
        assertTrue("row 0", hasColour(pages[0], text, 63, 130, 40, row));
        assertFalse("row 1 is empty", hasColour(pages[0], text, 63, 130 + row, 40, row));
        assertTrue("row 2", hasColour(pages[0], text, 63, 130 + 2 * row, 40, row));

        assertFalse("header -1: no face", hasColour(pages[1], face, 0, 0, 176, 208));
        assertTrue(hasColour(pages[1], text, 63, 130, 40, row));
        assertFalse("a bad index", hasColour(pages[2], text, 0, 0, 176, 208));
        assertFalse("a bad index", hasColour(pages[2], face, 0, 0, 176, 208));
    }

    @Test
    public void phaseVehicleAndFormStepThroughSeveralRowsInOneCall() throws Exception {
        newGame();
        BattleView village = new BattleView(game);
        // With 130 in the fourth column the phase reaches 4. The repeated call fails because the
        // next row's 270 is not met.
        assertTrue(village.tryAdvancePhase(counts(0, 0, 0, 130, 0, 0, 0)));
        assertEquals(4, village.phase);
        assertFalse("row 3 needs 270", village.tryAdvancePhase(counts(0, 0, 0, 130, 0, 0, 0)));

        // One call moves the vehicle level to 3.
        assertTrue(village.tryUpgradeVehicle(counts(60, 60, 60, 60, 5, 5, 0)));
        assertEquals(3, village.upgradeLevels[0]);

        assertTrue(village.tryAdvanceForm(counts(0, 0, 0, 0, 105, 125, 0)));
        assertEquals(3, village.form);
    }

    @Test
    public void aRowStepsOnlyWhenEveryColumnItNamesIsMet() throws Exception {
        newGame();
        BattleView village = new BattleView(game);
        // The result is ignored. The level stays at 2 because row 6 asks for 60 in each of the
        // first four columns.
        village.tryUpgradeVehicle(counts(10, 10, 10, 10, 5, 5, 0));
        assertEquals("row 6 needs 60 in the first four", 2, village.upgradeLevels[0]);

        // The fields are set directly to choose which row each following call checks.
        village.phase = 5;
        assertFalse(village.tryAdvancePhase(counts(0, 0, 0, 0, 0, 5, 5)));
        assertEquals("row 4 needs 470 in the fourth", 5, village.phase);

        village.form = 1;
        assertFalse(village.tryAdvanceForm(counts(0, 0, 0, 0, 0, 25, 0)));
        assertEquals("row 24 needs 5 in the fifth", 1, village.form);

        village.stageUnlocked[1] = true;
        village.stageUnlocked[2] = true;
        village.upgradeLevels[1] = 2;
        village.upgradeLevels[2] = 2;
        assertFalse(village.tryUpgradeStages(counts(0, 0, 0, 0, 5, 0, 0)));
        assertEquals("row 13 needs the first four too", 2, village.upgradeLevels[1]);

        assertFalse(village.tryUpgradeGroups(counts(0, 0, 0, 0, 30, 30, 0)));
        assertEquals("row 20 needs the second and third", 0, village.groupUpgraded[0]);

        assertFalse(village.tryUnlockMode(counts(0, 0, 0, 999, 0, 0, 0)));
        assertEquals("row 26 needs 999 in all four", 1, village.statusLevel);
    }

    @Test
    public void theTwoStagesUpgradeInLockstepOnceUnlocked() throws Exception {
        newGame();
        BattleView village = new BattleView(game);
        // These counts meet every threshold, so any refusal below comes from unlock state and not
        // from the counts.
        int[] plenty = counts(999, 999, 999, 999, 99, 99, 99);
        // Stage 1 is still locked, so nothing steps and its level stays at 1.
        assertFalse(village.tryUpgradeStages(plenty));
        assertEquals(1, village.upgradeLevels[1]);

        village.stageUnlocked[1] = true;
        // Two calls move stage 1 from 1 to 2 only, since stage 2 is still locked.
        village.tryUpgradeStages(plenty);
        village.tryUpgradeStages(plenty);
        assertEquals("without stage 2 only stage 1's first step", 2, village.upgradeLevels[1]);
        assertEquals(1, village.upgradeLevels[2]);

        // 75 in the first column unlocks stage 2.
        assertTrue(village.tryUnlockStages(counts(75, 0, 0, 0, 0, 0, 0)));
        assertTrue(village.stageUnlocked[2]);
        // Each pair is the expected (stage 1, stage 2) level after one more call. The first call
        // lifts stage 2 to join stage 1 at 2. Both then rise together, and the repeated {4, 4}
        // shows they stop at 4.
        int[][] steps = {{2, 2}, {3, 3}, {4, 4}, {4, 4}};
        for (int i = 0; i < steps.length; i++) {
            village.tryUpgradeStages(plenty);
            assertEquals(steps[i][0], village.upgradeLevels[1]);
            assertEquals(steps[i][1], village.upgradeLevels[2]);
        }
    }

    @Test
    public void groupsAndTheModeUnlockOnlyOnce() throws Exception {
        newGame();
        BattleView village = new BattleView(game);
        // 160 in the second column unlocks groups 0 and 1 but not group 2.
        village.tryUnlockGroups(counts(0, 160, 0, 0, 0, 0, 0));
        assertTrue(village.groupDone[0] && village.groupDone[1] && !village.groupDone[2]);
        // Cleared so the next call can show whether unlocking sets the flag again.
        village.showGroupA = false;
        village.tryUnlockGroups(counts(0, 310, 0, 0, 0, 0, 0));
        assertTrue(village.groupDone[2]);
        assertFalse("group A is unlocked once", village.showGroupA);

        assertTrue(village.tryUpgradeGroups(counts(0, 530, 190, 0, 30, 30, 0)));
        assertEquals(1, village.groupUpgraded[0]);
        assertEquals(0, village.groupUpgraded[1]);

        // 998 in the fourth column fails, 999 in all four succeeds, and a third call fails once
        // the mode is unlocked.
        assertFalse(village.tryUnlockMode(counts(999, 999, 999, 998, 0, 0, 0)));
        assertTrue(village.tryUnlockMode(counts(999, 999, 999, 999, 0, 0, 0)));
        assertEquals(2, village.statusLevel);
        assertFalse(village.tryUnlockMode(counts(999, 999, 999, 999, 0, 0, 0)));
    }

    @Test
    public void resetSlotClearsOneCountOrAllForSlot8() throws Exception {
        newGame();
        int[] counts = game.view.slotCounts;
        for (int i = 0; i < counts.length; i++) {
            // The values i + 1 make every slot distinct, so a count cleared by mistake is easy to
            // spot.
            counts[i] = i + 1;
        }
        game.view.slotFlags[3] = true;
        // A false flag leaves both the count and clearCount untouched.
        game.board.resetSlot(3, false);
        assertEquals(4, counts[3]);
        assertEquals(0, game.view.clearCount);

        game.board.resetSlot(3, true);
        assertEquals(0, counts[3]);
        assertFalse(game.view.slotFlags[3]);
        assertEquals(5, counts[4]);
        // Slot 8 clears every count. clearCount is then 2 because there were two true resets.
        game.board.resetSlot(8, true);
        for (int i = 0; i < counts.length; i++) {
            assertEquals(0, counts[i]);
        }
        assertEquals(2, game.view.clearCount);
    }

    @Test
    public void aHitOccupiesAFreeSlotOrReportsAnOccupiedOne() throws Exception {
        newGame();
        // A hit at point 2 marks slot 1 occupied and attacked, with state 45 and mode 2.
        game.board.onSlotHit(2, true, 0);
        assertEquals(45, game.state);
        assertEquals(2, game.mode);
        assertTrue(game.board.slotOccupied[1] && game.board.slotAttacked[1]);

        game.mode = 0;
        game.board.slotOccupied[2] = true;
        // Hitting an already occupied slot reports state 67 and leaves it unattacked.
        game.board.onSlotHit(3, true, 0);
        assertEquals(67, game.state);
        assertEquals(2, game.mode);
        assertFalse(game.board.slotAttacked[2]);

        game.mode = 0;
        // Point 8 maps to no slot, so the mode stays 0.
        game.board.onSlotHit(8, true, 0);
        assertEquals("point 8 has no slot to hit", 0, game.mode);
    }
}
