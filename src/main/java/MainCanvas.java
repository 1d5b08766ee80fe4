/*
 * Hosts a full-screen MIDP canvas whose own thread, MainThread, runs the whole program as a paced
 * loop. Key events arrive on the UI thread and are latched into fields and flags. Each tick the
 * loop hands them to the current SubCanvas around that screen's run(), swaps screens when
 * changeCanvas asked for it, then repaints and waits for the paint. At start-up the loop instead
 * calls initAll once per tick for stages 0 to 6 while paint shows the logo and a progress bar.
 * Settings and an unfinished game are stored as one record in a record store, and nibble packing
 * helpers are provided for compact values.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends Canvas {

    /**
     * Screen size in pixels; paint and the progress bar compute their layout from these constants,
     * not from the canvas's reported size.
     */
    public static final int MX = 176, MY = 220;

    public SubCanvas currentCanvas;
    public MenuCanvas menuCanvas;
    public GameCanvas gameCanvas;

    public MainThread mainThread = null;

    public static SudokuMidlet midlet;

    /**
     * Set by changeCanvas and acted on by MainThread only at the end of a tick, so a switch
     * requested from a screen's handler never disposes that screen while its code is still
     * executing.
     */
    private boolean isCanvasToChange = false;
    private SubCanvas newCanvas = null;

    private static Image imgLogo;
    /**
     * isLogo and loadingStage drive both the loader in MainThread and the splash drawing in paint;
     * the constructor resets them.
     */
    private static boolean isLogo;
    private static int loadingStage;
    private static final int NUM_LD_STAGES = 6;

    public boolean isActive = true;

    boolean canvasIsShown; // Canvas is now Shown (for MainThread)
    boolean wasFirstShown = false; // Canvas was shown at least once since start

    /**
     * Latched key data: codes from getKey and actions from getAction, written by
     * keyPressed/keyReleased on the UI thread and read by MainThread once the matching flag is
     * set.
     */
    int actionCodePressed = 0, actionCodeReleased = 0, keyCodePressed = 0, keyCodeReleased = 0;

    /**
     * Volatile because the UI thread sets them and MainThread clears them; while one is set,
     * further events of that kind are dropped.
     */
    volatile boolean is_keyPressed = false, is_keyReleased = false;
    int nativeKey = 0;

    /**
     * Values getAction returns in place of soft keys, game actions and the -8 key; any other key
     * code is passed on unchanged.
     */
    public static final int actFIRE = 299,
            actUP = 300,
            actDOWN = 301,
            actLEFT = 302,
            actRIGHT = 303,
            actSOFT1 = 304,
            actSOFT2 = 305,
            actCancel = 306;

    /**
     * Raw key codes compared directly in getAction, since soft keys have no standard game action.
     */
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;

    static final String REC_NAME = "bp_sud1.02";

    /**
     * Loop thread that owns all program logic: the loader, key dispatch, screen ticks and screen
     * switches all happen here, and it also performs shutdown once isActive turns false.
     */
    public static class MainThread extends Thread {

        private long lastTime;
        private long timeNow;
        private long timeUsed;
        private long sleepTime;
        private long fullTime;
        private final MainCanvas canvas;

        public MainThread(final MainCanvas c) {
            canvas = c;
            sleepTime = 90;
        }

        public void run() {

            // Backdating by 100 ms makes the first timeUsed exceed sleepTime, so the first pacing
            // sleep is the 1 ms minimum.
            lastTime = System.currentTimeMillis() - 100;
            canvas.canvasIsShown = true;

            while (canvas.isActive) {
                if (canvas.isShown()) {
                    fullTime = System.currentTimeMillis() - timeNow;
                    timeNow = System.currentTimeMillis();
                    timeUsed = timeNow - lastTime;
                    try {
                        // Sleeps the rest of the 90 ms budget. timeUsed spans from the end of the
                        // previous pacing sleep, so it covers the 30 ms pause, the tick and the
                        // repaint. Example: 30 + 25 + 10 = 65 ms used gives a 25 ms sleep, keeping
                        // ticks about 90 ms apart; at 89 ms or more used, only 1 ms.
                        Thread.sleep((sleepTime - timeUsed > 1) ? sleepTime - timeUsed : 1);
                    } catch (InterruptedException ex) {
                    }
                    lastTime = System.currentTimeMillis();

                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                    }
                    // Marks that a shown tick has happened, which lets setCanvasOff act from now
                    // on.
                    canvas.wasFirstShown = true;
                    // Start-up runs one initAll stage per tick, so paint can draw the progress bar
                    // between stages. Stages 0 to 6 take seven ticks; after stage 6, loadingStage
                    // becomes 7, the splash ends and its image is released.
                    if (isLogo) {
                        canvas.initAll(loadingStage);
                        if (++loadingStage > NUM_LD_STAGES) {
                            isLogo = false;
                            imgLogo = null;
                        }
                        // Keys pressed during loading are discarded rather than delivered to the
                        // first screen.
                        canvas.is_keyPressed = false;
                        canvas.is_keyReleased = false;
                    } else {
                        if (canvas.is_keyPressed) {
                            // This is the first press after the canvas was hidden: it is marked
                            // shown again and, on the menu, the menu sound that setCanvasOff
                            // stopped is restarted.
                            if (!canvas.canvasIsShown) {
                                canvas.canvasIsShown = true;
                                if (canvas.currentCanvas instanceof MenuCanvas) {
                                    SudokuMidlet.playSound(SudokuMidlet.MENU);
                                }
                            }

                            // Per-tick order for the current screen is press handler, run(),
                            // release handler. The flag is cleared only after the handler, so
                            // keyPressed cannot overwrite the codes while they are in use.
                            canvas.currentCanvas.actionKeyPressed(canvas.actionCodePressed, canvas.keyCodePressed);
                            canvas.is_keyPressed = false;
                        }

                        canvas.currentCanvas.run();

                        if (canvas.is_keyReleased) {
                            canvas.currentCanvas.actionKeyReleased(canvas.actionCodeReleased, canvas.keyCodeReleased);
                            canvas.is_keyReleased = false;
                        }

                        // Flags are cleared both before dispose and after init, so no key latched
                        // for the old screen, or during the switch, reaches the new one.
                        if (canvas.isCanvasToChange) {

                            canvas.is_keyPressed = false;
                            canvas.is_keyReleased = false;

                            canvas.currentCanvas.dispose();
                            canvas.currentCanvas = canvas.newCanvas;
                            canvas.currentCanvas.init();
                            canvas.isCanvasToChange = false;

                            canvas.is_keyPressed = false;
                            canvas.is_keyReleased = false;
                        }
                    }
                    // serviceRepaints blocks until paint has run, so drawing finishes before the
                    // next tick changes state.
                    canvas.repaint();
                    canvas.serviceRepaints();
                } else {
                    // canvas is not shown
                    canvas.setCanvasOff();
                    // While hidden, the loop only polls every 500 ms; setCanvasOff stops the sound
                    // once per hide.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                    }
                }
            }

            //stopped
            canvas.menuCanvas.disposeGraph();
            canvas.gameCanvas.disposeGraph();
            // Sound is stopped and destroyApp(true) runs save() while menuCanvas and gameCanvas
            // are still set; they are nulled only after that.
            SudokuMidlet.playSound(SudokuMidlet.NONE);
            midlet.destroyApp(true);
            midlet.notifyDestroyed();

            canvas.menuCanvas = null;
            canvas.gameCanvas = null;
        }
    }

    /**
     * Resets the static loader state, so a new instance starts again at stage 0. A missing logo
     * resource leaves imgLogo null. The thread starts last, after the fields it reads are set.
     */
    public MainCanvas(SudokuMidlet midlet) {

        this.midlet = midlet;
        isLogo = true;
        loadingStage = 0;
        try {
            imgLogo = Image.createImage("/l");
        } catch (Exception ex) {
        }
        setFullScreenMode(true);
        mainThread = new MainThread(this);
        mainThread.start();
    }

    /**
     * Stage order matters. BPFontReader comes first, since text widths are measured through it, as
     * MenuItem does. Both screens must exist before their graphics are initialised and before
     * load() fills them. currentCanvas is set only at the last stage, just before paint stops
     * showing the splash.
     */
    public void initAll(int loadingStage) {

        if (loadingStage == 0) {
            BPFontReader.init(midlet, "PL", true);
        } else if (loadingStage == 1) {
            gameCanvas = new GameCanvas(MainCanvas.this);
        } else if (loadingStage == 2) {
            menuCanvas = new MenuCanvas(MainCanvas.this);
        } else if (loadingStage == 3) {
            menuCanvas.initGraph();
        } else if (loadingStage == 4) {
            gameCanvas.initGraph();
        } else if (loadingStage == 5) {
            load();
        } else if (loadingStage == 6) {
            menuCanvas.init();
            currentCanvas = menuCanvas;
        }
    }

    void setActive(boolean active) {
        isActive = active;
    }

    /**
     * Clearing isActive ends the MainThread loop after its current tick; the thread then saves and
     * destroys the MIDlet.
     */
    public void theEnd() {
        isActive = false;
    }

    /**
     * Acts once per hide: canvasIsShown stops repeats, and wasFirstShown skips calls before the
     * first shown tick. It stops sound and clears the game's held direction flags, so no direction
     * stays held when the canvas returns.
     */
    protected void setCanvasOff() {

        if (canvasIsShown && wasFirstShown) {
            SudokuMidlet.playSound(SudokuMidlet.NONE);
            canvasIsShown = false;
            if (gameCanvas != null) {
                gameCanvas.isLeft = false;
                gameCanvas.isUp = gameCanvas.isDown = gameCanvas.isRight = false;
            }
        }
    }

    /**
     * Called by the platform when the canvas leaves the screen; the loop also calls setCanvasOff
     * when it finds the canvas hidden.
     */
    protected void hideNotify() {
        setCanvasOff();
    }

    /**
     * Runs on the UI thread. Only one press is latched until MainThread consumes it; a second
     * press before the next tick is dropped.
     */
    public void keyPressed(int keyCode) {
        if (!is_keyPressed) {
            keyCodePressed = getKey(keyCode);
            actionCodePressed = getAction(keyCode);
            is_keyPressed = true;
        }
    }

    public void keyReleased(int keyCode) {
        if (!is_keyReleased) {
            keyCodeReleased = getKey(keyCode);
            actionCodeReleased = getAction(keyCode);
            is_keyReleased = true;
        }
    }

    /**
     * Only records the request; MainThread performs dispose, swap and init at the end of its
     * current tick. A second call before then replaces the pending screen.
     */
    public void changeCanvas(final SubCanvas canvas) {
        newCanvas = canvas;
        isCanvasToChange = true;
    }

    public void paint(Graphics g) {

        // Splash screen: black background, logo centred at (88, 110) and the bar at y 198, from sx
        // = 176 / 2 and sy = 220 - 22.
        if (isLogo) {
            int sx = MX >> 1, sy = MY - 22;

            g.setClip(0, 0, MX, MY);
            g.setColor(0x000000);
            g.fillRect(0, 0, MX, MY);
            g.drawImage(imgLogo, sx, sy - 88, Graphics.HCENTER | Graphics.VCENTER);
            drawProgressBar(g, loadingStage, NUM_LD_STAGES, sx, sy);
        } else {
            currentCanvas.paint(g);
        }
    }

    /**
     * Draws a light frame, a black track 90 px wide and a green fill of 90 * part / max px;
     * multiplying first keeps small ratios from truncating to 0. Example: stage 2 of 6 fills 90 *
     * 2 / 6 = 30 px.
     */
    public void drawProgressBar(Graphics g, int partProgress, int maxProgress, int posx, int posy) {
        int PROGRESS_BAR_WIDTH = 90;
        g.setColor(0x99FF99);
        g.fillRect(posx - (PROGRESS_BAR_WIDTH >> 1) - 2, posy - 1, PROGRESS_BAR_WIDTH + 2, 7);
        g.setColor(0x000000);
        g.fillRect(posx - (PROGRESS_BAR_WIDTH >> 1) - 1, posy, PROGRESS_BAR_WIDTH, 5);
        g.setColor(0x00AA60);
        g.fillRect(posx - (PROGRESS_BAR_WIDTH >> 1) - 1, posy, PROGRESS_BAR_WIDTH * partProgress / maxProgress, 5);
    }

    public void init() {
    }

    public void dispose() {

    }

    /**
     * Soft keys are recognised by raw code first, then the key's game action decides. -8 gives
     * actCancel only when it has no matching game action. A key that matches nothing comes back as
     * its own code.
     */
    public int getAction(int keyCode) {

        int temp = getGameAction(keyCode);

        if (keyCode == KEY_SOFTKEY1) {
            return actSOFT1;
        } else if (keyCode == KEY_SOFTKEY2) {
            return actSOFT2;
        } else if (temp == FIRE) {
            return actFIRE;
        } else if (temp == UP) {
            return actUP;
        } else if (temp == DOWN) {
            return actDOWN;
        } else if (temp == LEFT) {
            return actLEFT;
        } else if (temp == RIGHT) {
            return actRIGHT;
        } else if (keyCode == -8) {
            return actCancel;
        }

        return keyCode;
    }

    // number keys 2, 4, 5, 6 and 8 keep their own key code
    public int getKey(int keyCode) {
        int num = getAction(keyCode);
        // Keeping the raw code lets a screen tell these number keys apart from arrow or fire keys
        // that getAction maps to the same action.
        if (keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM6
                || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.KEY_NUM5) {
            num = keyCode;
        }
        return num;
    }

    /**
     * Reads a resource made of records, each a big-endian int length followed by that many bytes
     * of image data, into consecutive slots of images, which needs a slot per record. A length of
     * 0 or less leaves its slot unfilled but still uses it. Reading stops at end of stream, or
     * silently at any other error. The result is the number of length fields read: two images
     * followed by end of stream return 2.
     */
    public int loadImages(String f, Image[] images) {
        InputStream isInit = this.getClass().getResourceAsStream('/' + f);
        DataInputStream ds = new DataInputStream(isInit);
        boolean end = false;
        int i = 0;
        try {
            while (!end) {
                int size = ds.readInt();
                if (size > 0) {
                    byte[] imageData = new byte[size];
                    for (int k = 0; k < size; k++) {
                        imageData[k] = ds.readByte();
                    }
                    images[i] = Image.createImage(imageData, 0, imageData.length);
                    imageData = null;
                }
                i++;
            }
        } catch (EOFException endExc) {
            // On the normal end of stream the streams are closed and nulled here, so the cleanup
            // below skips them.
            try {
                ds.close();
                ds = null;
                isInit = null;
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
        }
        // Cleanup for the error path, where the streams were not closed yet.
        if (isInit != null) {
            try {
                isInit.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            isInit = null;
        }
        if (ds != null) {
            try {
                ds.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            ds = null;
        }
        return i;
    }

    /**
     * Layout of the single record: menu options first, then the game state only when continue is
     * active; load reads them back in the same order.
     */
    public void save() {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // An ended game is not to be continued; leaving it turns continue off, exiting on it does
        // not.
        if (GameCanvas.isEnd) {
            MenuCanvas.continueGame.Active = false;
        }
        if (menuCanvas != null) {
            menuCanvas.saveMenu(dos);//save Menu options
        }

        // After the check above, an ended game has continue switched off, so its state is not
        // written.
        if (gameCanvas != null && menuCanvas != null && MenuCanvas.continueGame.Active) {
            gameCanvas.saveGame(dos);// save game state
        }

        writeToRMS(baos.toByteArray(), REC_NAME);
    }

    /**
     * Runs at loading stage 5, after both screens exist. With no record, on first run or after a
     * read error, the defaults stay. The game section is read only when continue is active after
     * loadMenu, the condition save used when writing it. Any read error stops loading silently and
     * keeps whatever was read so far.
     */
    public void load() {
        byte b[] = readFromRMS(REC_NAME);
        if (b != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            DataInputStream dis = new DataInputStream(bais);
            try {
                menuCanvas.loadMenu(dis);
                if (MenuCanvas.continueGame.Active) {
                    gameCanvas.loadState(dis);
                }
            } catch (Exception ex) {
            }
            dis = null;
            bais = null;
        }
    }

    /**
     * Keeps one record in the store: if there is any, the record with id getNextRecordID() - 1,
     * the one added last, is deleted before adding. Null arguments throw NullPointerException;
     * record store errors are ignored.
     */
    public static void writeToRMS(byte[] b, String name) {

        if (b == null || name == null) {
            throw new NullPointerException("byte = " + b + "name = " + name);
        }
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() != 0) {
                rs.deleteRecord(rs.getNextRecordID() - 1);
            }
            rs.addRecord(b, 0, b.length);
        } catch (Exception e) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the record with id getNextRecordID() - 1, the one writeToRMS added last. Returns
     * null when the store is empty or any store error occurs. Opening with create true means the
     * first run makes an empty store and gets null.
     */
    public static byte[] readFromRMS(String nazwa) {
        if (nazwa == null) {
            throw new NullPointerException("name = " + nazwa);
        }

        byte[] b = null;

        try {
            RecordStore rs = RecordStore.openRecordStore(nazwa, true);
            if (rs.getNumRecords() != 0) {
                b = rs.getRecord(rs.getNextRecordID() - 1);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            b = null;
        }
        return b;
    }

    /** 
     * Packs two 4-bit values into one byte.
     */
    public static int pack(final int a, final int b) {
        // a goes to the high nibble and b to the low one, so both must be 0 to 15: pack(3, 7) =
        // 0x37 = 55, unpackOld(55) = 3 and unpackYoung(55) = 7.
        return (a << 4) | b;
    }

    public static int unpackOld(final int a) {
        // Takes bits 4 to 7 only; any higher bits of a are ignored.
        return (a & 0xf0) >> 4;
    }

    public static int unpackYoung(final int a) {
        return (a & 0x0f);
    }
}
