/*
 * pack(a, b) puts a in the high four bits and b in the low four. Unpacking must undo this after a
 * cast to byte, where an a of 8 or more turns negative, as 0xF0 becomes -16.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainCanvasTest {

    @Test
    public void packKeepsBothHalvesThroughASignedByte() {
        assertEquals(0x39, MainCanvas.pack(3, 9));
        for (int a = 0; a < 16; a++) {
            for (int b = 0; b < 16; b++) {
                byte packed = (byte) MainCanvas.pack(a, b);
                assertEquals(a, MainCanvas.unpackOld(packed));
                assertEquals(b, MainCanvas.unpackYoung(packed));
            }
        }
    }
}
