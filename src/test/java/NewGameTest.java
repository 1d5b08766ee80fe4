/*
 * Checks that an easy game shows the rules hint and that its puzzle has one solution matching
 * every given. It also checks that each stored puzzle of the three levels has one solution, with
 * fewer givens in total on each harder level.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class NewGameTest extends EmulatorTest {

    @Test
    public void easyShowsTheRulesHintOverAPuzzleSolvedUpFront() throws Exception {
        // From the starting selection, the first soft key picks New game and then the first level.
        // tutorial is not set here, so the hint shows.
        press(SOFT1, SOFT1);
        GameCanvas game = game();
        assertSame(game, canvas.currentCanvas);
        assertSame(game.rulesTxt, game.activeTxt);
        assertEquals(GameCanvas.EASY, GameCanvas.level);
        assertTrue(MenuCanvas.continueGame.Active);
        int[][] puzzle = game.sudoku.getPuzzle();
        int[][] solved = game.getSolvedPuzzle();
        int givens = 0;
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                if (puzzle[x][y] != 0) {
                    givens++;
                    assertEquals(puzzle[x][y], solved[x][y]);
                }
            }
        }
        // getLeft counts the cells still to fill: 81 less the givens.
        assertEquals(81 - givens, game.sudoku.getLeft());
        assertEquals(1, new GridSolver((byte) 3).solve(puzzle, true));
    }

    @Test
    public void everyPuzzleOfEachLevelHasOneSolutionAndHarderLevelsFewerGivens() {
        int[] givens = new int[3];
        for (int level = 0; level < 3; level++) {
            for (int n = 0; n < GameCanvas.PUZZLES_CNT; n++) {
                int[][] puzzle = GameCanvas.getPuzzle(level, n);
                assertEquals(1, new GridSolver((byte) 3).solve(puzzle, true));
                for (int[] row : puzzle) {
                    for (int figure : row) {
                        // Givens are summed over all PUZZLES_CNT puzzles of a level, so the check
                        // compares totals, not single puzzles.
                        givens[level] += figure > 0 ? 1 : 0;
                    }
                }
            }
        }
        assertTrue(givens[0] > givens[1] && givens[1] > givens[2]);
    }
}
