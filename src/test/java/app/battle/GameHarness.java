/*
 * Starts the emulator headless once per test run, with an in-memory record store and a 176 by 208
 * screen, and keeps the MIDlet and its first canvas in statics. newGame deletes the save before
 * building a fresh GameCanvas, so a test starts from the constructor's defaults. Keys go through
 * the emulator's display like real presses, each followed by an empty job on the event thread, so
 * the key has been handled before the test reads state. waitFor polls what the game's 100 ms
 * thread changes.
 */
package app.battle;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real MIDlet once, headless, and drives the GameCanvas it shows. */
abstract class GameHarness {
    static MIDlet midlet;
    static GameCanvas started;
    GameCanvas game;

    /**
     * Synchronized so test classes sharing these statics start a single emulator.
     */
    static synchronized GameCanvas startOnce() throws InterruptedException {
        if (started == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "176", "208", "app.battle.WildTower"});
            // The lambdas assign midlet and started while polling, so both hold their values once
            // waitFor returns.
            waitFor("the MIDlet", () -> (midlet = MIDletBridge.getCurrentMIDlet()) != null);
            waitFor("its canvas", () -> (started = (GameCanvas) Display.getDisplay(midlet).getCurrent()) != null);
        }
        return started;
    }

    /** A new game, as WildTower makes one, with no save behind it. */
    void newGame() throws Exception {
        startOnce();
        // Deleted before the constructor runs, since its restoreGame would otherwise read the last
        // test's save; having no store at all is fine.
        try {
            RecordStore.deleteRecordStore("gamedata");
        } catch (RecordStoreNotFoundException e) {
        }
        game = new GameCanvas(midlet);
        Display.getDisplay(midlet).setCurrent(game);
        waitFor("the new game on screen", () -> Display.getDisplay(midlet).getCurrent() == game);
    }

    /** Every point cleared and every slot past point 1 reserved: the mode menus open. */
    void clearEveryPoint() {
        // Points 1 to 9 get status 0, which is what a won tower leaves; slot 0 keeps its value.
        for (int i = 1; i <= 9; i++) {
            game.effects.statuses[i] = 0;
        }
        for (int i = 1; i <= 7; i++) {
            game.board.slotReserved[i] = true;
        }
    }

    /** Runs on the emulator's event thread, after the events already queued there. */
    static void onEventThread(Runnable work) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially queues behind events already on the event thread, so when the latch opens
        // those have run; 10 seconds bound the wait.
        Display.getDisplay(midlet).callSerially(() -> {
            work.run();
            done.countDown();
        });
        assertTrue("the event thread ran it", done.await(10, TimeUnit.SECONDS));
    }

    /** Sends a key code as the emulator does, and waits until the canvas has taken it. */
    void sendKey(int keyCode) throws InterruptedException {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
        // The empty job is only a barrier behind the key event.
        onEventThread(() -> { });
    }

    void press(int gameAction) throws InterruptedException {
        // getKeyCode gives the device's key for the action, which keyPressed turns back into the
        // action.
        sendKey(game.getKeyCode(gameAction));
    }

    void pressFire(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(Canvas.FIRE);
        }
    }

    void softLeft() throws InterruptedException {
        // The left soft key's code, which keyPressed maps to 100.
        sendKey(-6);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 200 polls of 50 ms, 10 seconds in all; the condition is then checked once more
        // so the failure names what never happened.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    Image paint() throws InterruptedException {
        Image image = Image.createImage(176, 208);
        // Painted on the event thread so it does not overlap key handling.
        onEventThread(() -> game.paint(image.getGraphics()));
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off so pixels compare with plain 0xRRGGBB values.
        return rgb[0] & 0xffffff;
    }

    static byte[] savedRecord() throws Exception {
        // Opened without creating, so a test fails if no save was written.
        RecordStore store = RecordStore.openRecordStore("gamedata", false);
        try {
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }
}
