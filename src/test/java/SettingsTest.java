/*
 * Changes each setting from the menu and checks that the game reads it: a value of 1 turns sound,
 * the rules hint, and row and column marking off. Reset asks first. Back keeps the scores, while
 * confirming empties them and shows the emptied total.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends EmulatorTest {

    @Test
    public void soundTutorialAndMarksAreReadByTheGameAndResetEmptiesTheScores() throws Exception {
        press(DOWN, DOWN, DOWN, FIRE);
        assertSame(MenuCanvas.settingsMenu, MenuCanvas.activeMenu);
        press(FIRE);
        assertEquals("sound off", 1, MenuCanvas.sound.value);
        assertEquals("what playSound reads in a game", 1, GameCanvas.sound.value);
        // SOFT1, RIGHT and LEFT each toggle the selected setting to 1.
        press(DOWN, SOFT1, DOWN, RIGHT, DOWN, LEFT);
        assertEquals(1, MenuCanvas.tutorial.value);
        assertEquals(1, MenuCanvas.markRow.value);
        assertEquals(1, MenuCanvas.markColumn.value);

        MenuCanvas.totalPoints = 700;
        MenuCanvas.bestTimes[2][0] = 700;
        press(DOWN, FIRE);
        assertSame(MenuCanvas.resetScoresMenu, MenuCanvas.activeMenu);
        press(SOFT2);
        assertEquals(700, MenuCanvas.totalPoints);
        // FIRE and then SOFT1 confirm the reset.
        press(FIRE, SOFT1);
        assertEquals(0, MenuCanvas.totalPoints);
        assertEquals(0, MenuCanvas.bestTimes[2][0]);
        assertTrue("the emptied total shows", canvas.menuCanvas.isTotal);
        press(FIRE, SOFT2, UP, UP, FIRE, FIRE);

        // The game started here shows no rules hint and marks neither rows nor columns, following
        // the settings above.
        assertSame(game(), canvas.currentCanvas);
        assertNull("no rules hint", game().activeTxt);
        assertFalse(GameCanvas.isMarkRow);
        assertFalse(GameCanvas.isMarkColumn);
        assertEquals(1, GameCanvas.sound.value);
    }
}
