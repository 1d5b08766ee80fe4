/*
 * Keeps a vertical list of menu items with one selected entry, measuring the list as items are
 * added and drawing them stacked from a given origin. Up and down move the selection with
 * wrap-around and restart an underline animation, whose frame counter run() counts down each tick.
 * Left, right, fire and the left soft key cycle a selected slide item and then call the
 * changeOptionValue hook, which subclasses may override.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Menu {

    /**
     * Frames of the underline reveal; frame counts down from this value to 0.
     */
    private static final int SFRAMES = 5;
    Vector items; // MenuItems
    int selected;
    int w, h;
    int sw, sh;
    public Menu parent;
    boolean exiting;
    boolean anim;
    boolean isStress;
    int frame;
    static boolean animadedStress = true;
    int LINES_SPACE;

    /**
     * The w and h arguments set only the clip half-extents sw and sh; the menu's own w and h start
     * at 0 and grow with addItem.
     */
    public Menu(int w, int h, int line_space) {
        items = new Vector();
        this.w = this.h = selected = 0;
        sw = w + 1;
        sh = h;
        exiting = false;
        isStress = true;
        LINES_SPACE = line_space;
    }

    /**
     * Width is the widest item and height the sum of item heights; every slide item then gets the
     * current menu width, so their layouts line up.
     */
    public void addItem(MenuItem item) {
        w = Math.max(item.getWidth(), w);
        h += item.getHeight();
        items.addElement(item);

        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i) instanceof SlideItem) {
                ((SlideItem) items.elementAt(i)).setWidth(w);
            }
        }
    }

    public void noStress() {
        isStress = false;
    }

    /**
     * Moves the origin to (x, y) and then down by each item's height, leaving the Graphics
     * translated by (x, y + h) for the caller. Items draw around a horizontally centred origin.
     */
    public void paint(Graphics graph, int x, int y) {

        if (!anim) {
            if (exiting) {
                return;
            }
        }

        MenuItem item;
        int stressWidth = 0;

        graph.translate(x, y);

        if (animadedStress) {
            stressWidth = MenuCanvas.imgStress.getWidth();
        }

        for (int i = 0; i < items.size(); ++i) {
            item = (MenuItem) items.elementAt(i);
            if (selected == i && !exiting && isStress) {
                if (animadedStress) {
                    item.paint(graph, selected == i);
                    graph.setClip(-sw, -sh, sw << 1, sh << 1);

                    // The underline is revealed left to right: the clip keeps stressWidth / 5 * (5
                    // - frame) px. With a 100 px image, frame 5 shows nothing, frame 3 shows 40
                    // px, and frame 0 skips the clip and shows the whole line. The pen image
                    // follows the revealed edge.
                    if (frame > 0) {
                        graph.setClip(-(stressWidth >> 1), -sh, stressWidth / SFRAMES * (SFRAMES - frame), sh << 1);
                    }

                    graph.drawImage(MenuCanvas.imgStress, 0, item.getHeight() + LINES_SPACE, Graphics.HCENTER | Graphics.VCENTER);

                    if (frame > 0) {
                        graph.setClip(-sw, -sh, sw << 1, sh << 1);
                        graph.drawImage(MenuCanvas.imgPen, -(stressWidth >> 1) + stressWidth / SFRAMES * (SFRAMES - frame), item.getHeight() + LINES_SPACE, Graphics.LEFT | Graphics.BOTTOM);
                    }
                } else {
                    //Wcale nie Grafiki
                    graph.setColor(0xFFE3B2);
                    graph.setClip(-sw, -sh, sw << 1, sh << 1);
                    graph.fillRect(-(w >> 1) - 7, LINES_SPACE, w + 14, item.getHeight());
                    item.paint(graph, selected == i);
                }
            } else {
                item.paint(graph, selected == i);
            }
            graph.translate(0, item.getHeight());
        }
    }

    public void changeOptionValue(SlideItem sl) {
    }

    public static void count_menuY() {
        // Centres the active menu in the space below the title: with a soft key font height of 10,
        // off_s = (220 - 107) >> 1 = 56 and MENU_Y = SUDOKU_HEIGHT + 56 - h / 2. Uses
        // MenuCanvas.activeMenu, not this menu.
        int off_s = (MainCanvas.MY - (MenuCanvas.SOFT_KEYS_FONT_HEIGHT * 2 + 87)) >> 1;
        MenuCanvas.MENU_Y = MenuCanvas.SUDOKU_HEIGHT + off_s;
        MenuCanvas.MENU_Y -= (MenuCanvas.activeMenu.h >> 1);
    }

    public void keyPressed(int keyCode) {

        // Selection wraps: down from the last item goes to 0, and up from 0 goes to the last.
        if (keyCode == MainCanvas.actDOWN) {
            selected++;
            if (selected > items.size() - 1) {
                selected = 0;
            }
            startAnimation();
        } else if (keyCode == MainCanvas.actUP) {
            selected--;
            if (selected < 0) {
                selected = items.size() - 1;
            }
            startAnimation();
        } else if (keyCode == MainCanvas.actLEFT && getSelected() instanceof SlideItem) {
            ((SlideItem) getSelected()).decrement();
            changeOptionValue(((SlideItem) getSelected()));
        } else if ((keyCode == MainCanvas.actRIGHT || keyCode == MainCanvas.actFIRE || keyCode == MainCanvas.actSOFT1) && getSelected() instanceof SlideItem) {
            ((SlideItem) getSelected()).increment();
            changeOptionValue(((SlideItem) getSelected()));
        }
    }

    public void keyReleased(int keyCode) {
    }

    /**
     * Needs at least one item, since selected indexes items directly.
     */
    public MenuItem getSelected() {
        return (MenuItem) items.elementAt(selected);
    }

    /**
     * Called once per tick; steps the underline animation down to frame 0, where it stays.
     */
    public void run() {
        if (isStress) {
            if (frame > 0) {
                frame--;
            }
        }
    }

    public void startAnimation() {
        frame = SFRAMES;
    }

    /**
     * Recomputes the menu position and replays the underline animation.
     */
    public void show() {
        count_menuY();
        startAnimation();
    }
}
