/*
 * Emulator test of the puzzle creator reached through the Solver menu: diagram and option turn
 * menu paths into key presses, and one long test chains them. Its steps share static menu and game
 * state, so each step relies on what the earlier ones saved in solverGrids.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SolverTest extends EmulatorTest {

    /** From the main menu: Solver, then Diagram n, then Edit or Play. */
    static void diagram(int n, boolean play) throws Exception {
        // Walks down until Solver is selected, so the starting item does not matter; the n further
        // presses below then pick diagram slot n.
        while (MenuCanvas.mainMenu.getSelected() != MenuCanvas.solver) {
            press(DOWN);
        }
        press(FIRE);
        for (int i = 0; i < n; i++) {
            press(DOWN);
        }
        press(FIRE);
        if (play) {
            press(DOWN);
        }
        press(FIRE);
        // A cancelTxt prompt is answered with the left soft key, and the creator's hint text is
        // closed with fire, when either one shows.
        if (MenuCanvas.activeMenu == MenuCanvas.cancelTxt) {
            press(SOFT1);
        }
        if (game().activeTxt == game().solverText) {
            press(FIRE);
        }
    }

    /** Options of the creator: 0 Continue, 1 Clear all, 2 Play, 3 Solve, 4 Settings, 5 Main menu. */
    static void option(int item) throws Exception {
        press(SOFT2);
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
        assertTrue(game().isSubMenu);
        press(FIRE);
    }

    @Test
    public void theCreatorWritesGivensSolvesSavesAndPlaysWithoutPoints() throws Exception {
        GameCanvas game = game();
        press(DOWN, FIRE, FIRE);
        assertFalse("nothing saved yet", MenuCanvas.playsolver.Active);
        press(FIRE);
        assertTrue(GameCanvas.isSolverMode);
        assertSame("the tutorial's hint", game.solverText, game.activeTxt);
        press(FIRE);
        moveTo(0, 0);
        // Two 5s side by side clash, so the mistake text shows and cell (1, 0) is marked both
        // exposed and wrong.
        type("5");
        press(RIGHT);
        type("5");
        waitFor(() -> game.activeTxt == game.mistakeTxt);
        press(FIRE);
        assertTrue(game.sudoku.isKind(1, 0, SudokuPuzzle.EXPOSED | SudokuPuzzle.WRONG));
        assertEquals(2, 81 - game.sudoku.getLeft());
        // Solve answers with solverResponse[0] while the clash stands; once one 5 is erased it
        // answers with solverResponse[2] and fills every cell.
        option(3);
        assertSame(game.solverResponse[0], game.activeTxt);
        press(FIRE);
        type("0");
        assertEquals(1, 81 - game.sudoku.getLeft());
        option(3);
        assertSame(game.solverResponse[2], game.activeTxt);
        assertEquals(0, game.sudoku.getLeft());
        press(FIRE, SOFT2);
        assertSame(game.saveGridTxt[0], game.activeTxt);
        press(FIRE);
        assertSame(canvas.menuCanvas, canvas.currentCanvas);
        assertEquals(5, MenuCanvas.solverGrids[0][0][0]);

        canvas.menuCanvas.savePuzzle(GameCanvas.getPuzzle(0, 0), 1);
        diagram(1, false);
        option(3);
        assertSame(game.solverResponse[1], game.activeTxt);
        press(FIRE, SOFT2, FIRE);

        diagram(2, false);
        // Playing an unsaved diagram first asks to save it into slot 2, then leaves solver mode
        // with points off.
        option(2);
        assertSame(game.saveGridTxt[2], game.activeTxt);
        press(FIRE);
        assertTrue(canvas.menuCanvas.isSolverGrid[2]);
        assertSame(game.solverResponse[2], game.activeTxt);
        assertFalse(GameCanvas.isSolverMode);
        assertFalse(GameCanvas.pointsMode);
        press(FIRE, SOFT2, UP, FIRE);
        assertSame(canvas.menuCanvas, canvas.currentCanvas);

        diagram(1, false);
        // Erasing a given lowers the filled count by one, and leaving through Main menu saves slot
        // 1 with that cell set to zero.
        int[] given = find(SudokuPuzzle.EXPOSED);
        int givens = 81 - game.sudoku.getLeft();
        moveTo(given[0], given[1]);
        type("0");
        assertEquals(givens - 1, 81 - game.sudoku.getLeft());
        option(5);
        assertSame(game.saveGridTxt[1], game.activeTxt);
        press(FIRE);
        assertEquals(0, MenuCanvas.solverGrids[1][given[0]][given[1]]);
        MenuCanvas.solverGrids[1] = GameCanvas.getPuzzle(0, 0);

        diagram(1, true);
        assertFalse(GameCanvas.isSolverMode);
        assertFalse(GameCanvas.pointsMode);
        // All cells but one are filled from the solution, and the last figure ends the game with
        // the well-done text.
        press(FIRE);
        int[][] solved = game.getSolvedPuzzle();
        int[] last = fillAllButOne(solved);
        type("" + solved[last[0]][last[1]]);
        assertSame(game.wellDoneTxt, game.activeTxt);
        assertTrue(GameCanvas.isEnd);
    }
}
