/*
 * Starts one easy game, without the rules hint, for all tests here, and plays it with keys. The
 * cursor wraps and repeats, and figures are written, marked on a clash and erased. Givens refuse a
 * figure, pencil marks toggle, and * highlights a figure. The tests share this game and its
 * cursor, so each one that needs a cell finds it with find and moveTo.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PlayTest extends EmulatorTest {

    /**
     * JUnit runs the inherited startMidlet before this, so the canvas exists when newGame presses
     * keys.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        MenuCanvas.tutorial.value = 1;
        newGame(GameCanvas.EASY);
    }

    @Test
    public void arrowsMoveTheCursorAroundTheEdgesAndAHeldOneRepeats() throws Exception {
        moveTo(0, 0);
        // From (0, 0), LEFT and UP wrap to the far column and row.
        press(LEFT, UP);
        assertEquals(8, SudokuPuzzle.curX);
        assertEquals(8, SudokuPuzzle.curY);
        press(RIGHT, DOWN);
        assertEquals(0, SudokuPuzzle.curX);
        assertEquals(0, SudokuPuzzle.curY);
        // Held, not pressed and released, so the repeat moves the cursor on until it reaches
        // column 3.
        canvas.keyPressed(RIGHT);
        waitFor(() -> SudokuPuzzle.curX >= 3);
        canvas.keyReleased(RIGHT);
        waitFor(() -> !canvas.is_keyReleased);
    }

    @Test
    public void figuresAreWrittenClashesMarkedGivensRefuseAndZeroOrClearErases() throws Exception {
        SudokuPuzzle sudoku = game().sudoku;
        int[] given = find(SudokuPuzzle.EXPOSED);
        int clash = sudoku.getFigure(given[0], given[1]);
        int x = 0;
        // Steps along the given's row to its first cell that is not a given; writing the given's
        // figure there clashes.
        while (sudoku.isKind(x, given[1], SudokuPuzzle.EXPOSED)) {
            x++;
        }
        int left = sudoku.getLeft();
        moveTo(x, given[1]);
        type("" + clash);
        assertEquals(clash, sudoku.getFigure(x, given[1]));
        assertEquals(left - 1, sudoku.getLeft());
        assertTrue(sudoku.isKind(x, given[1], SudokuPuzzle.FILLED | SudokuPuzzle.WRONG));
        // Both cells of the clash are marked wrong.
        assertTrue(sudoku.isKind(given[0], given[1], SudokuPuzzle.WRONG));

        int right = game().getSolvedPuzzle()[x][given[1]];
        type("" + right);
        // Overwriting a filled cell leaves the count of cells to fill unchanged.
        assertEquals(left - 1, sudoku.getLeft());
        assertFalse(sudoku.isKind(given[0], given[1], SudokuPuzzle.WRONG));

        type("0");
        assertTrue(sudoku.isKind(x, given[1], SudokuPuzzle.EMPTY));
        assertEquals(left, sudoku.getLeft());
        type("" + right);
        press(CLEAR);
        assertEquals(0, sudoku.getFigure(x, given[1]));
        assertEquals(left, sudoku.getLeft());

        moveTo(given[0], given[1]);
        // '0' + clash % 9 + 1 is the key of another figure, so for clash 9 it is '1'. The blink is
        // checked once the press is taken, before the release.
        canvas.keyPressed('0' + clash % 9 + 1);
        waitFor(() -> !canvas.is_keyPressed);
        assertTrue("the given blinks red", GameCanvas.blinkRedCnt > 0);
        canvas.keyReleased('0' + clash % 9 + 1);
        waitFor(() -> !canvas.is_keyReleased);
        assertEquals(clash, sudoku.getFigure(given[0], given[1]));
    }

    @Test
    public void theLeftSoftKeySwitchesToPencilMarksOfUpToSixThatToggle() throws Exception {
        SudokuPuzzle sudoku = game().sudoku;
        int[] cell = find(SudokuPuzzle.EMPTY);
        moveTo(cell[0], cell[1]);
        int left = sudoku.getLeft();
        press(SOFT1);
        assertFalse(GameCanvas.isPenMode);
        type("7654321");
        // Seven figures give six marks: the 1 was refused, and the marks are kept in order, 2 to
        // 7, so mark 0 is 2.
        assertEquals(6, sudoku.getPMCount(cell[0], cell[1]));
        assertEquals(2, sudoku.getPencilMark(cell[0], cell[1], 0));
        type("4");
        assertEquals(5, sudoku.getPMCount(cell[0], cell[1]));
        // Typing 4 again took it away, leaving 2, 3, 5, 6 and 7, with 5 at index 2.
        assertEquals(5, sudoku.getPencilMark(cell[0], cell[1], 2));
        assertTrue(sudoku.isKind(cell[0], cell[1], SudokuPuzzle.PENCIL_MARK));
        assertEquals(left, sudoku.getLeft());
        type("23567");
        // With its last mark taken away, the cell is empty again.
        assertTrue(sudoku.isKind(cell[0], cell[1], SudokuPuzzle.EMPTY));
        press(SOFT1);
        assertTrue(GameCanvas.isPenMode);
    }

    @Test
    public void starAsksWhichFigureToHighlight() throws Exception {
        type("*");
        assertSame(game().hlQuestionTxt, game().activeTxt);
        type("5");
        // Answering the question closes it.
        assertEquals(null, game().activeTxt);
        int[] five = find(SudokuPuzzle.HIGHLIGHTED);
        assertEquals(5, game().sudoku.getFigure(five[0], five[1]));
    }
}
