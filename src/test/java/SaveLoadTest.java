/*
 * Writes the menu and the game state to a byte stream, sets every field to other values, then
 * reads the bytes back and compares. A field written but not read, or read in another order, shows
 * up as a wrong value. The game test also checks that a stopped timer keeps its time left through
 * a save and a load.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SaveLoadTest extends EmulatorTest {

    /**
     * Reads back, from the start, what was written into bytes.
     */
    static DataInputStream saved(ByteArrayOutputStream bytes) {
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void theMenuReadsBackEveryFieldItWrote() throws Exception {
        MenuCanvas menu = canvas.menuCanvas;
        MenuCanvas.continueGame.Active = true;
        MenuCanvas.sound.value = 1;
        MenuCanvas.markRow.value = 1;
        MenuCanvas.totalPoints = 4321;
        int[][][] grids = new int[3][][];
        for (int k = 0; k < 3; k++) {
            for (int m = 0; m < 4; m++) {
                // Distinct times for each place, so level 2 gets 201 to 204.
                MenuCanvas.bestTimes[k][m] = 100 * k + m + 1;
            }
            grids[k] = GameCanvas.getPuzzle(k, k);
            grids[k][8][8] = 9;
            menu.savePuzzle(grids[k], k);
        }
        // savePuzzle marks its slot as used, as ExitTest also checks. Slot 1 is cleared after it,
        // so a false flag must come back too.
        menu.isSolverGrid[1] = false;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        menu.saveMenu(new DataOutputStream(bytes));

        MenuCanvas.continueGame.Active = false;
        MenuCanvas.sound.value = 0;
        MenuCanvas.markRow.value = 0;
        MenuCanvas.totalPoints = 0;
        // Fresh arrays, so the loaded values cannot be the ones left from before.
        MenuCanvas.bestTimes = new int[4][4];
        MenuCanvas.solverGrids = new int[3][9][9];
        menu.isSolverGrid = new boolean[3];
        menu.loadMenu(saved(bytes));

        assertTrue(MenuCanvas.continueGame.Active);
        assertEquals(1, MenuCanvas.sound.value);
        // tutorial and markColumn are not set here and must read 0 after loading.
        assertEquals(0, MenuCanvas.tutorial.value);
        assertEquals(1, MenuCanvas.markRow.value);
        assertEquals(0, MenuCanvas.markColumn.value);
        assertEquals(4321, MenuCanvas.totalPoints);
        for (int k = 0; k < 3; k++) {
            assertArrayEquals(new int[] {100 * k + 1, 100 * k + 2, 100 * k + 3, 100 * k + 4},
                    MenuCanvas.bestTimes[k]);
            for (int x = 0; x < 9; x++) {
                assertArrayEquals(grids[k][x], MenuCanvas.solverGrids[k][x]);
            }
        }
        assertArrayEquals(new boolean[] {true, false, true}, menu.isSolverGrid);
    }

    @Test
    public void theGameReadsBackEveryFieldItWrote() throws Exception {
        GameCanvas game = game();
        SudokuPuzzle sudoku = new SudokuPuzzle();
        game.sudoku = sudoku;
        // The same puzzle serves as the givens and the solution. After eraseAll(true) and the one
        // figure below, 80 cells are left to fill, as checked after loading.
        sudoku.fill(GameCanvas.getPuzzle(0, 0), GameCanvas.getPuzzle(0, 0));
        sudoku.eraseAll(true);
        SudokuPuzzle.curX = 4;
        // The marks go to column 4 of the cursor's row, read back as (4, 0), and 8 then 3 come
        // back as 3 then 8.
        sudoku.addOrTakePencilMark(8);
        sudoku.addOrTakePencilMark(3);
        SudokuPuzzle.curY = 7;
        // With curY now 7, the figure goes to (4, 7), and the cursor itself is saved as (4, 7).
        sudoku.setFigure(6);
        sudoku.figureHightLighted = 6;
        sudoku.setTimeLeft(30);
        long end = SudokuPuzzle.endTime;
        GameCanvas.isSolverMode = true;
        GameCanvas.GridNumber = 2;
        GameCanvas.level = 1;
        GameCanvas.isRulesTxt = true;
        GameCanvas.isPencilTxt = false;
        GameCanvas.isMistakeTxt = true;
        GameCanvas.isHighLightTxt = false;
        // Each flag is set here and flipped before loading, so each checked value must come from
        // the stream.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        game.saveGame(new DataOutputStream(bytes));

        GameCanvas.isSolverMode = false;
        GameCanvas.GridNumber = 0;
        GameCanvas.level = 0;
        GameCanvas.isRulesTxt = false;
        GameCanvas.isPencilTxt = true;
        GameCanvas.isMistakeTxt = false;
        GameCanvas.isHighLightTxt = true;
        game.loadState(saved(bytes));

        SudokuPuzzle loaded = game.sudoku;
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                assertEquals(sudoku.getKind(x, y), loaded.getKind(x, y));
                assertEquals(sudoku.getFigure(x, y), loaded.getFigure(x, y));
            }
        }
        assertEquals(2, loaded.getPMCount(4, 0));
        assertEquals(3, loaded.getPencilMark(4, 0, 0));
        assertEquals(8, loaded.getPencilMark(4, 0, 1));
        assertEquals(6, loaded.getFigure(4, 7));
        assertEquals(4, SudokuPuzzle.curX);
        assertEquals(7, SudokuPuzzle.curY);
        assertEquals(80, loaded.getLeft());
        assertEquals(end, SudokuPuzzle.endTime);
        assertEquals(6, loaded.figureHightLighted);
        assertTrue(GameCanvas.isSolverMode);
        assertEquals(2, GameCanvas.GridNumber);
        assertEquals(1, GameCanvas.level);
        assertTrue(GameCanvas.isRulesTxt);
        assertFalse(GameCanvas.isPencilTxt);
        assertTrue(GameCanvas.isMistakeTxt);
        assertFalse(GameCanvas.isHighLightTxt);

        loaded.stopTime();
        // 30 minutes 30 seconds in milliseconds, 1830000, so the loaded time left reads 30 whole
        // minutes.
        SudokuPuzzle.endTime = 30 * 60000 + 30000;
        bytes.reset();
        game.saveGame(new DataOutputStream(bytes));
        game.loadState(saved(bytes));
        assertEquals("a stopped timer keeps its time left", 30, game.sudoku.getTimeLeftNum());
    }
}
