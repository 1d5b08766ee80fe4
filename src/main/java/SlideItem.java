/*
 * Menu entry with a label on the left and one of range value texts on the right, cycled with
 * wrap-around by increment and decrement. maxHalfWidth is shared by all slide items, so at paint
 * time each one lays out to the widest label-plus-value pair measured so far.
 */
import javax.microedition.lcdui.Graphics;

public final class SlideItem extends MenuItem {

    int sx; // r odst slidera
    int range;
    int value = 1; // prawa strona tekstu slidera
    int ID;
    int IDValue;
    int[] vWidth;
    short szerokoscSlajdu = 0;
    static int maxHalfWidth = 0;

    public SlideItem(int idText, int idVal, int range, int l_s, int f_h) {
        super(idText, l_s, f_h);
        LINES_SPACE = l_s;
        ID = idText;
        IDValue = idVal;
        this.range = range;
        value = 0;
        sx = w + 10;
        // Half of label width + 3 px gap + width of value text idVal + 1; for example, 60 + 3 + 40
        // = 103 gives 51.
        maxHalfWidth = Math.max((BPFontReader.getGraphicTextWidth(idText, 0) + 3 + BPFontReader.getGraphicTextWidth(idVal + 1, 0)) >> 1, maxHalfWidth);
        vWidth = new int[range];
        for (int i = 0; i < range; i++) {
            vWidth[i] = BPFontReader.getGraphicTextWidth(idVal + i, 0);
        }
        w = maxHalfWidth << 1;
    }

    public void paint(Graphics g, boolean selected) {
        halfWidth = maxHalfWidth;
        super.paint(g, selected);
        // Right-aligns the value at halfWidth; value must stay within 0 to range - 1 because it
        // indexes vWidth.
        int x = halfWidth - vWidth[value], y = 1;
        if (Active) {
            BPFontReader.drawGraphicText(IDValue + value, 0, x, y, g);
        } else {
            BPFontReader.drawGraphicText(IDValue + value, 0, x, y, g);
        }
    }

    public void increment() {
        if (++value >= range) {
            value = 0;
        }
    }

    public void decrement() {
        if (--value < 0) {
            value = range - 1;
        }
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
