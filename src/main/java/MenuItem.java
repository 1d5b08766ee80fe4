/*
 * Draws one menu line from the font reader's graphic text by id: the active state uses textID and
 * the inactive one textID + 1. Height is font height plus line space, and the text is centred on
 * the origin x.
 */
import javax.microedition.lcdui.Graphics;

/**
 * MenuItem class to display Menu
 **/
public class MenuItem {
    protected int textID;
    protected int w, halfWidth, h;
    public boolean Active;
    int LINES_SPACE;
    
    public MenuItem(int idText, int l_s, int f_h) {
        Active = true;
        textID = idText;
        w = BPFontReader.getGraphicTextWidth(textID, 0);
        halfWidth = w >> 1;
        LINES_SPACE = l_s;
        h = f_h + LINES_SPACE;
    }

    public int getWidth() {
        return w + 1;
    }

    public void setWidth(int w) {
        this.w = w - 3;
    }

    public int getHeight() {
        return h;
    }

    public void paint(Graphics g, boolean selected) {

        int x = 1 - halfWidth, y = 1;
        if (Active) {
            BPFontReader.drawGraphicText(textID, 0, x, y, g);
        } else {
            BPFontReader.drawGraphicText(textID + 1, 0, x, y, g);
        }
    }
}
