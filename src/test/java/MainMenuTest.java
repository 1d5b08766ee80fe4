/*
 * Steps through the main menu. Two UPs from the start land on exit, and DOWN wraps to continue,
 * which does nothing while greyed. The solver opens and Back returns from it. Back on the main
 * menu moves the selection to exit, and Back in the exit question returns.
 */
import org.junit.Test;

import static org.junit.Assert.assertSame;

public class MainMenuTest extends EmulatorTest {

    @Test
    public void upAndDownWrapSelectOpensBackReturnsAndJumpsToExit() throws Exception {
        Menu main = MenuCanvas.mainMenu;
        press(UP, UP);
        assertSame(MenuCanvas.exit, main.getSelected());
        press(DOWN);
        assertSame(MenuCanvas.continueGame, main.getSelected());
        press(FIRE);
        assertSame("continue is greyed", main, MenuCanvas.activeMenu);
        press(DOWN, DOWN, FIRE);
        assertSame(MenuCanvas.solverMenu, MenuCanvas.activeMenu);
        press(SOFT2);
        assertSame(main, MenuCanvas.activeMenu);
        press(SOFT2);
        assertSame(MenuCanvas.exit, main.getSelected());
        press(SOFT1);
        assertSame(MenuCanvas.exitMenu, MenuCanvas.activeMenu);
        press(SOFT2);
        assertSame(main, MenuCanvas.activeMenu);
    }
}
