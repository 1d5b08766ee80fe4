/*
 * Plays an easy game to its end and checks its messages and scoring, then calls setPoints directly
 * to check how points rank among the best times. Each test begins from the same best times and
 * total, set by scores.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class FinishTest extends EmulatorTest {

    /**
     * Runs before each test: level 0 holds 1000 and 500 followed by two empty places, and the
     * total is 2000.
     */
    @Before
    public void scores() {
        MenuCanvas.bestTimes[0] = new int[] {1000, 500, 0, 0};
        MenuCanvas.totalPoints = 2000;
    }

    @Test
    public void aFullBoardWithAClashSaysSoAndTheLastRightFigureScores() throws Exception {
        MenuCanvas.tutorial.value = 1;
        newGame(GameCanvas.EASY);
        GameCanvas game = game();
        int[][] solved = game.getSolvedPuzzle();
        int[] last = fillAllButOne(solved);
        // figure % 9 + 1 is always another figure, so 9 gives 1 and 4 gives 5. With every other
        // cell full, this makes a clash.
        type("" + (solved[last[0]][last[1]] % 9 + 1));
        assertSame(game.mistakesLeftTxt, game.activeTxt);
        assertFalse(GameCanvas.isEnd);

        press(FIRE);
        type("" + solved[last[0]][last[1]]);
        assertSame(game.congratTxt, game.activeTxt);
        assertTrue(GameCanvas.isEnd);
        // Whole minutes of endTime times 15, so an endTime of 540000 gives 9 × 15 = 135.
        int points = (int) (SudokuPuzzle.endTime / 60000) * 15;
        assertTrue(points > 0);
        assertEquals(points, GameCanvas.points);
        // The new score goes between 1000 and 500, and the last 0 falls off the four places.
        assertArrayEquals(new int[] {1000, points, 500, 0}, MenuCanvas.bestTimes[0]);
        assertEquals(2000 + points, MenuCanvas.totalPoints);
        canvas.save();
        canvas.load();
        // save and load are called directly, and an ended game must not come back as one to
        // continue.
        assertFalse("an ended game is not kept to continue", MenuCanvas.continueGame.Active);
        press(FIRE);
        assertSame(game.totalTxt, game.activeTxt);
        press(FIRE, SOFT2);
        assertSame(canvas.menuCanvas, canvas.currentCanvas);
        assertFalse(MenuCanvas.continueGame.Active);
    }

    @Test
    public void pointsAreMinutesLeftTimesTheLevelFactorRankedBelowATieAndZeroPastTheGameTime()
            throws Exception {
        game().sudoku = new SudokuPuzzle();
        GameCanvas.level = GameCanvas.HARD;
        MenuCanvas.bestTimes[2] = new int[] {1000, 500, 0, 0};
        game().sudoku.setTimeLeft(5);
        SudokuPuzzle.endTime += 1000;
        game().setPoints();
        assertEquals(500, GameCanvas.points);
        // An equal score of 500 goes after the 500 already there, and the trailing 0 drops out.
        assertArrayEquals(new int[] {1000, 500, 500, 0}, MenuCanvas.bestTimes[2]);
        // The 2000 set by scores plus the 500 points.
        assertEquals(2500, MenuCanvas.totalPoints);
        game().sudoku.setTimeLeft(GameCanvas.GAME_TIME + 2);
        game().setPoints();
        assertEquals(0, GameCanvas.points);
        // Zero points leave the table as it was.
        assertArrayEquals(new int[] {1000, 500, 500, 0}, MenuCanvas.bestTimes[2]);
    }
}
