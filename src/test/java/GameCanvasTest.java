/*
 * Checks that each grid mutation of a solved grid keeps every row, column and block whole, and
 * that mutating the sample puzzle leaves it with exactly one solution. Each call works on its own
 * copy, so the solved grid stays the same for the next one, and mutate is run 20 times over.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GameCanvasTest {

    /**
     * Clones each row, so nothing a mutation does to its argument can reach the caller's grid
     * through shared rows.
     */
    static int[][] copy(int[][] grid) {
        int[][] copy = new int[9][];
        for (int i = 0; i < 9; i++) {
            copy[i] = grid[i].clone();
        }
        return copy;
    }

    @Test
    public void everyMutationKeepsAValidGridAndAPuzzleWithOneSolution() {
        int[][] solved = GridSolverTest.solved();
        GridSolverTest.assertValid(GameCanvas.mutatePairOfNumbers(copy(solved), 2, 7));
        GridSolverTest.assertValid(GameCanvas.mirroreGrid(copy(solved)));
        GridSolverTest.assertValid(GameCanvas.turnGrid90(copy(solved)));
        GridSolverTest.assertValid(GameCanvas.mutatePairOfBlocks(copy(solved)));
        for (int band = 0; band < 3; band++) {
            GridSolverTest.assertValid(GameCanvas.mutatePairOfLines(copy(solved), band));
        }
        for (int i = 0; i < 20; i++) {
            GridSolverTest.assertValid(GameCanvas.mutate(copy(solved)));
            int[][] puzzle = GameCanvas.mutate(GridSolverTest.grid(GridSolverTest.PUZZLE));
            // solve answers 1 only when there is a single solution.
            assertEquals(1, new GridSolver((byte) 3).solve(puzzle, true));
        }
    }
}
