/*
 * Checks that loading leaves the menu canvas on the main menu, with New game selected and the
 * Continue item inactive.
 */
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class StartTest extends EmulatorTest {

    @Test
    public void loadingEndsInTheMainMenuWithNewGameSelectedAndContinueGreyed() throws Exception {
        assertSame(canvas.menuCanvas, canvas.currentCanvas);
        assertSame(MenuCanvas.mainMenu, MenuCanvas.activeMenu);
        assertSame(MenuCanvas.newGame, MenuCanvas.activeMenu.getSelected());
        assertFalse(MenuCanvas.continueGame.Active);
    }
}
