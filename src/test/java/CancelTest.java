/*
 * Starts an easy game, then twice goes from its menu to a choice that would drop it: first a new
 * game, then the solver. Each time the cancel question shows first. Its second soft key keeps the
 * running puzzle and returns to the level menu, and its first soft key goes on, here into solver
 * mode.
 */
import org.junit.Test;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CancelTest extends EmulatorTest {

    @Test
    public void aNewGameOrEditWhileAGameRunsAsksFirst() throws Exception {
        MenuCanvas.tutorial.value = 1;
        newGame(GameCanvas.EASY);
        SudokuPuzzle running = game().sudoku;
        press(SOFT2, UP, FIRE, FIRE, DOWN, FIRE, FIRE);
        assertSame(MenuCanvas.cancelTxt, MenuCanvas.activeMenu);
        press(SOFT2);
        assertSame(MenuCanvas.newGameMenu, MenuCanvas.activeMenu);
        assertSame(running, game().sudoku);
        assertTrue(MenuCanvas.continueGame.Active);
        press(FIRE, SOFT1);
        assertSame(game(), canvas.currentCanvas);
        assertNotSame(running, game().sudoku);

        press(SOFT2, UP, FIRE, FIRE, DOWN, DOWN, FIRE, FIRE, FIRE);
        assertSame(MenuCanvas.cancelTxt, MenuCanvas.activeMenu);
        press(SOFT1);
        assertSame(game(), canvas.currentCanvas);
        assertTrue(GameCanvas.isSolverMode);
    }
}
