/*
 * Opens the high scores. The total view shows until any key, which closes it without moving the
 * selection. The medium best times close with Back, and a second Back returns to the main menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class HighScoresTest extends EmulatorTest {

    @Test
    public void totalAndTheBestTimesOfEachLevelShowUntilAKey() throws Exception {
        press(DOWN, DOWN, FIRE);
        assertSame(MenuCanvas.highScoresMenu, MenuCanvas.activeMenu);
        press(FIRE);
        assertTrue(canvas.menuCanvas.isTotal);
        press(DOWN);
        assertFalse(canvas.menuCanvas.isTotal);
        // The DOWN that closed the view left the selection on entry 0.
        assertEquals("the key only closes the view", 0, MenuCanvas.activeMenu.selected);
        press(DOWN, DOWN, FIRE);
        assertTrue(canvas.menuCanvas.isBestTime);
        assertSame(MenuCanvas.HSMedium, MenuCanvas.activeMenu.getSelected());
        press(SOFT2);
        assertFalse(canvas.menuCanvas.isBestTime);
        press(SOFT2);
        assertSame(MenuCanvas.mainMenu, MenuCanvas.activeMenu);
    }
}
