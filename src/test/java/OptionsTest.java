/*
 * Runs each entry of the in-game menu on a medium game with one right figure written. Continue
 * closes the menu and highlight marks that figure. Clear asks, then empties the written cells. A
 * settings change reaches the main menu's value. Main menu and continue return to the same puzzle,
 * and give up asks before it ends the game showing the solution.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class OptionsTest extends EmulatorTest {

    @Test
    public void continueHighlightClearAllSettingsMainMenuAndGiveUp() throws Exception {
        MenuCanvas.tutorial.value = 1;
        newGame(GameCanvas.MEDIUM);
        GameCanvas game = game();
        SudokuPuzzle sudoku = game.sudoku;
        int[] cell = find(SudokuPuzzle.EMPTY);
        int figure = game.getSolvedPuzzle()[cell[0]][cell[1]];
        moveTo(cell[0], cell[1]);
        type("" + figure);

        press(SOFT2);
        assertTrue(game.isSubMenu);
        press(FIRE);
        assertFalse(game.isSubMenu);

        press(SOFT2, DOWN, FIRE);
        assertSame(game.hlQuestionTxt, game.activeTxt);
        type("" + figure);
        assertTrue(sudoku.isKind(cell[0], cell[1], SudokuPuzzle.HIGHLIGHTED));

        press(SOFT2, DOWN, DOWN, FIRE);
        assertSame(game.clearTxt, game.activeTxt);
        press(SOFT2);
        assertEquals(figure, sudoku.getFigure(cell[0], cell[1]));
        // getLeft no longer counts the written cell, so with 50 left the givens are 81 − 50 − 1 =
        // 30.
        int givens = 81 - sudoku.getLeft() - 1;
        press(SOFT2, DOWN, DOWN, FIRE, SOFT1);
        assertTrue(sudoku.isKind(cell[0], cell[1], SudokuPuzzle.EMPTY));
        // The written cell is empty again, while the givens stay.
        assertEquals(81 - givens, sudoku.getLeft());

        press(SOFT2, DOWN, DOWN, DOWN, FIRE);
        assertSame(game.settingsMenu, game.subMenu);
        press(DOWN, DOWN, FIRE);
        // Turning row marking off here sets markRow.value to 1, as the main menu shows later; a
        // value of 1 means off.
        assertFalse(GameCanvas.isMarkRow);
        press(SOFT2);
        assertSame(game.gameMenu, game.subMenu);
        press(SOFT2, SOFT2, UP, FIRE);
        assertSame(game.mainMenuTxt, game.activeTxt);
        press(FIRE);
        assertSame(canvas.menuCanvas, canvas.currentCanvas);
        assertEquals(1, MenuCanvas.markRow.value);
        assertSame(MenuCanvas.continueGame, MenuCanvas.activeMenu.getSelected());
        press(FIRE);
        assertSame(game, canvas.currentCanvas);
        // Continue brings back the same puzzle object, not a new one.
        assertSame(sudoku, game.sudoku);

        press(SOFT2, UP, UP, FIRE);
        assertSame(game.giveUpTxt, game.activeTxt);
        press(SOFT2);
        assertFalse(GameCanvas.isEnd);
        press(SOFT2, UP, UP, FIRE, SOFT1);
        assertTrue(GameCanvas.isEnd);
        int[][] solved = game.getSolvedPuzzle();
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                assertEquals(solved[x][y], sudoku.getFigure(x, y));
            }
        }
        press(SOFT2);
        assertSame(canvas.menuCanvas, canvas.currentCanvas);
        // A given-up game cannot be continued.
        assertFalse(MenuCanvas.continueGame.Active);
    }
}
