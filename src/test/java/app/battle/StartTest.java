/*
 * Checks that the first canvas the MIDlet shows is the map at 176 by 208, with the hero painted
 * over point 0.
 */
package app.battle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameHarness {
    @Test
    public void startsOnTheMapWithTheHeroOnTheVillage() throws Exception {
        game = startOnce();
        assertEquals(1, game.screenState);
        assertEquals(0, game.effects.cursor);
        assertEquals(176, GameCanvas.screenWidth);
        assertEquals(208, GameCanvas.screenHeight);
        // The hero (char1.png) stands on point 0, at (125 + 16, 80 + 28 - 22).
        assertEquals(0x283cc8, pixel(paint(), 145, 90));
    }
}
