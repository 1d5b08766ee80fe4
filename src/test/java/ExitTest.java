/*
 * Checks that leaving through the exit question writes the settings, scores, a solver diagram and
 * the running game to a record store in files, and that a second start in the same JVM reads each
 * of them back. Sound, scores and the diagram are set first, then an easy game gets one right
 * figure. After the exit, the old main thread must end before the restart.
 */
import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ExitTest extends EmulatorTest {

    /** Instead of the memory store: a record store in files, so that a second start reads it. */
    @BeforeClass
    public static void startMidlet() throws Exception {
        // Gives each run a new home directory under target, set before the emulator starts with
        // the file store.
        System.setProperty("user.home", new File("target/home-" + System.nanoTime()).getAbsolutePath());
        start("file");
    }

    @Test
    public void exitWritesSettingsScoresDiagramsAndTheGameAndTheNextStartReadsThemBack()
            throws Exception {
        // Opens Settings, turns sound to 1 with its first entry and goes back, so the restart has
        // a changed setting to show.
        press(DOWN, DOWN, DOWN, FIRE, FIRE, SOFT2);
        MenuCanvas.totalPoints = 1234;
        MenuCanvas.bestTimes[1][0] = 600;
        int[][] diagram = GameCanvas.getPuzzle(1, 7);
        canvas.menuCanvas.savePuzzle(diagram, 2);
        newGame(GameCanvas.EASY);
        int[] cell = find(SudokuPuzzle.EMPTY);
        int figure = game().getSolvedPuzzle()[cell[0]][cell[1]];
        moveTo(cell[0], cell[1]);
        type("" + figure);
        press(SOFT2, UP, FIRE, FIRE, SOFT2, SOFT1);
        assertSame(MenuCanvas.exitMenu, MenuCanvas.activeMenu);
        press(SOFT1);
        MainCanvas old = canvas;
        // The exit is over once the old canvas's main thread has ended, and only then does the
        // restart begin.
        waitFor(() -> !old.mainThread.isAlive());

        start("file");
        assertNotSame(old, canvas);
        assertEquals(1, MenuCanvas.sound.value);
        assertEquals(1234, MenuCanvas.totalPoints);
        assertEquals(600, MenuCanvas.bestTimes[1][0]);
        assertTrue(canvas.menuCanvas.isSolverGrid[2]);
        for (int x = 0; x < 9; x++) {
            assertArrayEquals(diagram[x], MenuCanvas.solverGrids[2][x]);
        }
        assertTrue(MenuCanvas.continueGame.Active);
        // After the restart, continue is active and already selected, so FIRE resumes the saved
        // game with its written figure.
        assertSame(MenuCanvas.continueGame, MenuCanvas.activeMenu.getSelected());
        press(FIRE);
        assertSame(game(), canvas.currentCanvas);
        assertEquals(figure, game().sudoku.getFigure(cell[0], cell[1]));
        assertFalse(GameCanvas.isEnd);
    }
}
