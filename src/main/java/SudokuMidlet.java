/*
 * Entry point: the constructor sets ONLINE when the ONLINE application property is "Y", loads the
 * sounds and shows the MainCanvas, whose thread then runs everything. startApp and pauseApp do
 * nothing, and destroyApp saves through the canvas. Five clips load from resources /0.mmf to
 * /4.mmf; a load error leaves the later slots empty.
 */
import com.samsung.util.AudioClip;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SudokuMidlet extends MIDlet {

    static final boolean DEBUG = false;
    static final boolean SOUNG_OFF_OTA = false;
    private static final boolean IS_DEBUG = false;
    public static boolean ONLINE = false;

    Display display;
    MainCanvas mainCanvas = null;
    static SudokuMidlet midlet;

    public SudokuMidlet() {
        midlet = this;
        ONLINE = "Y".equals(getAppProperty("ONLINE"));
        display = Display.getDisplay(this);

        initSound();
        mainCanvas = new MainCanvas(this);
        display.setCurrent(mainCanvas);
    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        if (mainCanvas != null) {
            mainCanvas.save();
        }
    }
    /** Sounds */
    public static final int MENU = 0;
    public static final int CONGRAT = 1;
    public static final int MISTAKE = 4;
    public static final int ERASE = 2;
    public static final int CLICK = 3;
    /**
     * NONE lies outside 0 to 4, so playSound treats it as stop.
     */
    public static final int NONE = 100;

    public void initSound() {
        try {
            audioPlayer = new AudioClip[5];
            for (int i = 0; i < 5; i++) {
                audioPlayer[i] = new AudioClip(1, "/" + i + ".mmf");
            }
        } catch (Exception e) {
        }
    }
    private static AudioClip[] audioPlayer;

    public static void playSound(int id) {
        try {

            // Any id outside 0 to 4 stops every clip. Otherwise nothing plays, and all clips stop,
            // while either sound option's value is 1. Errors are swallowed.
            if (id < 0 || id > 4) {//id == NONE
                stopSound();
                return;
            }

            if (MenuCanvas.sound.value == 1 || GameCanvas.sound.value == 1) {
                stopSound();
                return;
            }
            audioPlayer[id].play(1, 5);
        } catch (Exception e) {
        }
    }

    public static void stopSound() {
        for (int i = 0; i < 5; i++) {
            audioPlayer[i].stop();
        }
    }
}
