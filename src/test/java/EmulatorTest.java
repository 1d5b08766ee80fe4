import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts the MIDlet in MicroEmulator's headless runner, in this JVM, and plays it through the
 * calls the phone makes for a key. Its state is static: one emulator per JVM, so every test class
 * that extends this one runs in a fresh fork.
 */
public abstract class EmulatorTest {

    /**
     * Negative, so they never meet the char codes that type() sends for figures and '*'.
     */
    static final int SOFT1 = -6, SOFT2 = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
            CLEAR = -8;

    static MainCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        start("memory");
    }

    static void start(String rms) throws Exception {
        // Cleared so that waitFor sees the MIDlet of this start, not one left from an earlier
        // start in the same JVM.
        SudokuMidlet.midlet = null;
        Headless.main(new String[] {"--appclassloader", "system", "--rms", rms, "SudokuMidlet"});
        // Ready only once the MIDlet has set itself and its first screen.
        waitFor(() -> SudokuMidlet.midlet != null && SudokuMidlet.midlet.mainCanvas.currentCanvas != null);
        canvas = SudokuMidlet.midlet.mainCanvas;
    }

    /** A press and a release, each taken by a frame; returns once that frame is over: asleep. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            // A frame clears is_keyPressed once it has taken the key; a new press never lands on
            // one still pending.
            waitFor(() -> !canvas.is_keyPressed);
            canvas.keyPressed(key);
            waitFor(() -> !canvas.is_keyPressed);
            canvas.keyReleased(key);
            // Done when the release is taken and the main thread sleeps between frames, or when
            // the canvas has stopped, as after an exit.
            waitFor(() -> !canvas.isActive || !canvas.is_keyReleased
                    && canvas.mainThread.getState() == Thread.State.TIMED_WAITING);
        }
    }

    /** Presses the phone keys of the chars in keys: figures and '*'. */
    static void type(String keys) throws Exception {
        for (char c : keys.toCharArray()) {
            // The char widens to its own code, e.g. '5' to 53.
            press(c);
        }
    }

    static GameCanvas game() {
        return canvas.gameCanvas;
    }

    /** From the main menu: New game, then the level; the rules hint, if any, is closed. */
    static void newGame(int level) throws Exception {
        // Works from any entry because UP wraps round the main menu.
        while (MenuCanvas.mainMenu.getSelected() != MenuCanvas.newGame) {
            press(UP);
        }
        press(SOFT1);
        // The level is reached with as many DOWNs as its value.
        for (int i = 0; i < level; i++) {
            press(DOWN);
        }
        press(SOFT1);
        if (game().activeTxt == game().rulesTxt) {
            press(FIRE);
        }
    }

    /** Writes the solution into every empty cell but the first; the cursor goes to that one. */
    static int[] fillAllButOne(int[][] solved) throws Exception {
        // The first empty cell is kept empty so that the test itself writes its figure by key.
        int[] last = find(SudokuPuzzle.EMPTY);
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                if (game().sudoku.isKind(x, y, SudokuPuzzle.EMPTY) && (x != last[0] || y != last[1])) {
                    // Written straight into the puzzle, with no key handling, to keep the test
                    // fast.
                    game().sudoku.setFigure(x, y, solved[x][y]);
                }
            }
        }
        moveTo(last[0], last[1]);
        return last;
    }

    static void moveTo(int x, int y) throws Exception {
        // Right first, then down, both wrapping: at most 8 + 8 = 16 presses, so 20 means the
        // cursor is stuck.
        for (int i = 0; SudokuPuzzle.curX != x || SudokuPuzzle.curY != y; i++) {
            assertTrue("the cursor moves", i < 20);
            press(SudokuPuzzle.curX != x ? RIGHT : DOWN);
        }
    }

    /** The first cell, row by row, whose kind holds all the bits of kind. */
    static int[] find(int kind) {
        // Row by row, while cells are addressed as [x][y].
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                if (game().sudoku.isKind(x, y, kind)) {
                    return new int[] {x, y};
                }
            }
        }
        throw new AssertionError("no cell of kind " + kind);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails after 20 s; polls every 5 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(5);
        }
    }
}
