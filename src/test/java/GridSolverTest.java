/*
 * Checks GridSolver on one 81-figure puzzle. solve answers the number of solutions (0, 1, or 2 for
 * many), the filled grid keeps the givens, and the saved moves encode each filled cell. grid,
 * solved and assertValid are also used by GameCanvasTest.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GridSolverTest {

    /**
     * Written row by row, with 0 for an empty cell; it has 30 givens.
     */
    static final String PUZZLE = "530070000600195000098000060800060003400803001700020006060000280000419005000080079";

    /**
     * Figure i goes to grid[i / 9][i % 9], so i = 10 lands in grid[1][1], and '0' becomes 0.
     */
    static int[][] grid(String figures) {
        int[][] grid = new int[9][9];
        for (int i = 0; i < 81; i++) {
            grid[i / 9][i % 9] = figures.charAt(i) - '0';
        }
        return grid;
    }

    /** The solution of PUZZLE, as the solver finds it. */
    static int[][] solved() {
        GridSolver solver = new GridSolver((byte) 3);
        solver.solve(grid(PUZZLE), true);
        int[][] grid = new int[9][9];
        for (int i = 0; i < 81; i++) {
            // Math.abs drops any sign the solver keeps on a cell.
            grid[i / 9][i % 9] = Math.abs(solver.get(i / 9, i % 9));
        }
        return grid;
    }

    /** Every row, column and block holds 1 to 9. */
    static void assertValid(int[][] grid) {
        for (int i = 0; i < 9; i++) {
            int row = 0, column = 0, block = 0;
            for (int j = 0; j < 9; j++) {
                // Figure f sets bit f, so 1 to 9 together make 0x3FE with bit 0 clear. A 0 sets
                // bit 0 and a repeated figure leaves a bit unset, and both fail the check.
                row |= 1 << grid[i][j];
                column |= 1 << grid[j][i];
                // Block i, cell j: for i = 4 and j = 5 this reads grid[3 + 1][3 + 2], that is
                // grid[4][5].
                block |= 1 << grid[i / 3 * 3 + j / 3][i % 3 * 3 + j % 3];
            }
            assertEquals(0x3FE, row);
            assertEquals(0x3FE, column);
            assertEquals(0x3FE, block);
        }
    }

    @Test
    public void solveAnswersOneAndFillsTheGridKeepingTheGivens() {
        int[][] puzzle = grid(PUZZLE);
        assertEquals(1, new GridSolver((byte) 3).solve(puzzle, true));
        int[][] solved = solved();
        assertValid(solved);
        for (int i = 0; i < 81; i++) {
            if (puzzle[i / 9][i % 9] != 0) {
                assertEquals(puzzle[i / 9][i % 9], solved[i / 9][i % 9]);
            }
        }
    }

    @Test
    public void solveAnswersNoneForClashingGivensOrADeadEndAndTwoForMany() {
        GridSolver solver = new GridSolver((byte) 3);
        // Two 5s in the first row clash from the start.
        assertEquals(0, solver.solve(grid("55" + PUZZLE.substring(2)), true));
        int[][] deadEnd = new int[9][9];
        for (int x = 0; x < 8; x++) {
            deadEnd[0][x] = x + 1;
        }
        // Row 0 holds 1 to 8, so its last cell can only take 9, which the 9 in that column at
        // grid[4][8] forbids.
        deadEnd[4][8] = 9;
        assertEquals(0, solver.solve(deadEnd, true));
        assertEquals(2, solver.solve(new int[9][9], true));
        // The same solver, already used three times, still answers 1.
        assertEquals(1, solver.solve(grid(PUZZLE), true));
    }

    @Test
    public void theSavedMovesAreTheRowsOfEveryFilledCellWithItsFigure() {
        GridSolver solver = new GridSolver((byte) 3);
        int[][] puzzle = grid(PUZZLE);
        solver.solve(puzzle, true);
        int[][] solved = solved();
        int[] codes = solver.getCodeCells(81);
        // The 81 cells less the 30 givens.
        assertEquals(51, codes.length);
        for (int code : codes) {
            // A code is row × 81 + column × 9 + figure − 1. Row 0, column 2, figure 4 gives 21,
            // and 21 / 81 = 0, 21 / 9 % 9 = 2, 21 % 9 + 1 = 4.
            assertEquals(0, puzzle[code / 81][code / 9 % 9]);
            assertEquals(solved[code / 81][code / 9 % 9], code % 9 + 1);
        }
    }
}
