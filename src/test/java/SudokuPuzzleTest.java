/*
 * Unit tests of SudokuPuzzle without the emulator: clash marking, the count of empty cells, locked
 * givens and the time-left text. Each test builds its puzzles from the one full grid SOLVED
 * through fill. Fill's first argument is the solution, or null as in the creator.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SudokuPuzzleTest {

    static final int[][] SOLVED = GridSolverTest.solved();

    /**
     * Copies only the listed cells from SOLVED, numbered row by row, so cell 11 is row 1, column
     * 2; all other cells stay 0.
     */
    static int[][] withGivens(int... cells) {
        int[][] puzzle = new int[9][9];
        for (int cell : cells) {
            puzzle[cell / 9][cell % 9] = SOLVED[cell / 9][cell % 9];
        }
        return puzzle;
    }

    @Test
    public void clashesInARowAColumnOrABlockAreMarkedOnBothAndClearedWhenGone() {
        SudokuPuzzle sudoku = new SudokuPuzzle();
        sudoku.fill(null, new int[9][9]);
        sudoku.setFigure(0, 0, 5);
        sudoku.setFigure(0, 3, 5);
        assertTrue(sudoku.isKind(0, 0, SudokuPuzzle.WRONG));
        assertTrue(sudoku.isKind(0, 3, SudokuPuzzle.WRONG));
        sudoku.eraseCell(0, 3);
        sudoku.markDoubleFigures();
        assertFalse(sudoku.isKind(0, 0, SudokuPuzzle.WRONG));
        assertFalse("empty cells are no doubles", sudoku.isKind(8, 8, SudokuPuzzle.WRONG));
        assertTrue(sudoku.isGood());
        sudoku.setFigure(5, 0, 5);
        assertTrue(sudoku.isKind(5, 0, SudokuPuzzle.WRONG));
        sudoku.eraseCell(5, 0);
        sudoku.setFigure(2, 2, 5);
        assertTrue(sudoku.isKind(2, 2, SudokuPuzzle.WRONG));

        sudoku.fill(SOLVED, SOLVED);
        assertEquals(0, sudoku.getLeft());
        assertTrue(sudoku.isGood());
        // SOLVED[4][4] % 9 + 1 is always another figure (9 becomes 1, 4 becomes 5), so the full
        // grid gets a clash.
        sudoku.setFigure(4, 4, SOLVED[4][4] % 9 + 1);
        assertFalse(sudoku.isGood());
    }

    @Test
    public void cellsLeftCountThroughFillWriteOverwritePencilMarksAndErase() {
        SudokuPuzzle sudoku = new SudokuPuzzle();
        sudoku.fill(SOLVED, withGivens(0, 1, 2));
        assertEquals(78, sudoku.getLeft());
        // The no-argument setFigure, addOrTakePencilMark and eraseCell act on the static cursor
        // curX, curY.
        SudokuPuzzle.curX = 4;
        SudokuPuzzle.curY = 4;
        assertTrue(sudoku.setFigure(4));
        assertEquals(77, sudoku.getLeft());
        // Overwriting a figure keeps the count, a pencil mark empties the cell again, and a figure
        // written over the mark drops it.
        sudoku.setFigure(5);
        assertEquals(77, sudoku.getLeft());
        sudoku.addOrTakePencilMark(2);
        assertEquals(78, sudoku.getLeft());
        sudoku.setFigure(3);
        assertEquals(0, sudoku.getPMCount(4, 4));
        assertEquals(77, sudoku.getLeft());
        assertTrue(sudoku.eraseCell());
        assertEquals(78, sudoku.getLeft());

        sudoku.fill(null, withGivens(0, 1, 2));
        sudoku.setFigure(0, 1, 7);
        assertEquals("a given written over in the creator", 78, sudoku.getLeft());
        sudoku.eraseCell(0, 2);
        assertEquals("a given erased in the creator", 79, sudoku.getLeft());
    }

    @Test
    public void givenCellsRefuseFiguresPencilMarksAndErasing() {
        SudokuPuzzle sudoku = new SudokuPuzzle();
        sudoku.fill(SOLVED, withGivens(0));
        SudokuPuzzle.curX = 0;
        SudokuPuzzle.curY = 0;
        // The figure differs from the given one, so an accepted write would really have changed
        // the cell.
        assertFalse(sudoku.setFigure(SOLVED[0][0] % 9 + 1));
        assertFalse(sudoku.addOrTakePencilMark(1));
        assertFalse(sudoku.eraseCell());
        assertEquals(SOLVED[0][0], sudoku.getFigure(0, 0));
        assertEquals(80, sudoku.getLeft());
    }

    @Test
    public void theTimeLeftReadsAsHoursMinutesAndSecondsAndNeverBelowZero() {
        SudokuPuzzle sudoku = new SudokuPuzzle();
        // endTime is read in milliseconds: 3725000 ms is 3725 s, that is 1 h, 2 min and 5 s.
        SudokuPuzzle.endTime = 3725000;
        assertEquals("01:02:05", sudoku.getTimeLeft());
        sudoku.setTimeLeft(-1);
        assertEquals("00:00:00", sudoku.getTimeLeft());
        assertEquals(0, sudoku.getTimeLeftNum());
    }
}
