/*
 * Walks the help menu. The rules text scrolls while DOWN is held, and Back returns it to its top.
 * Then the controls, points and about texts open in turn, and Back from about reaches the main
 * menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class HelpTest extends EmulatorTest {

    @Test
    public void helpTextsScrollWhileAnArrowIsHeldAndBackReturns() throws Exception {
        // Four DOWNs from the start select help.
        press(DOWN, DOWN, DOWN, DOWN, FIRE);
        assertSame(MenuCanvas.helpMenu, MenuCanvas.activeMenu);
        press(FIRE);
        TextMenu rules = MenuCanvas.rulesTxt;
        assertSame(rules, MenuCanvas.activeMenu);
        assertTrue(rules.textStages > 0);
        // A press with no release, so the held arrow repeats until firstLine reaches textStages,
        // the last scroll step.
        canvas.keyPressed(DOWN);
        waitFor(() -> rules.firstLine == rules.textStages);
        canvas.keyReleased(DOWN);
        press(UP);
        assertTrue(rules.firstLine < rules.textStages);
        press(SOFT2);
        assertSame(MenuCanvas.helpMenu, MenuCanvas.activeMenu);
        // Leaving resets the scroll, so the text opens at its top next time.
        assertEquals(0, rules.firstLine);
        press(DOWN, FIRE);
        assertSame(MenuCanvas.controlsTxt, MenuCanvas.activeMenu);
        press(FIRE, DOWN, FIRE);
        assertSame(MenuCanvas.pointsTxt, MenuCanvas.activeMenu);
        press(SOFT1, SOFT2, DOWN, FIRE);
        assertSame(MenuCanvas.aboutTxt, MenuCanvas.activeMenu);
        press(SOFT2);
        assertSame(MenuCanvas.mainMenu, MenuCanvas.activeMenu);
    }
}
