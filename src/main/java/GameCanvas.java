/*
 * Runs the Sudoku play screen and the grid creator on one canvas. actionKeyPressed is a layered
 * dispatcher: an open text cloud (activeTxt) takes every key first, then an open options menu
 * (isSubMenu), then grid input such as moving the cursor, writing figures or pencil marks, and
 * erasing. run() is called each frame to repeat cursor moves, advance the pen and eraser
 * animations and swap the lips image, and paint() draws the grid, the counters, the cloud or menu
 * and the soft-key labels from that shared state. Puzzles are read from resources, shuffled with
 * grid transforms and solved by a GridSolver. initGraph must create that solver before init,
 * startPlayingInSolverMode or solveSudokuInSolverMode calls solvePuzzle.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most of the game state is static, so flags such as isEnd, level, isSolverMode and the tutorial
 * flags keep their values across screen changes until startGame, startCreating, init or loadState
 * resets them.
 */
public final class GameCanvas extends SubCanvas {
    public MainCanvas parent;
    /**
     * Filled by initGraph with GAME_IMG_CNT images. Slots 0 to 6 are aliased by imgSquare,
     * imgCorn, imgProfessor, imgEraser and the three lips images, and disposeGraph clears all of
     * them.
     */
    public static Image imgCommon[];
    public static Image imgSquare;
    public static Image imgProfessor;
    public static Image imgLips[];
    public static Image imgEraser;
    public static Image imgPencil;
    public static Image imgCorn;
    /**
     * Index into imgLips, kept in 0..2. run() changes it every frame while a text or menu is open,
     * and never picks the same value twice in a row.
     */
    public static int lipsNr;
    final public static int GAME_IMG_CNT = 7;
    final public static int SM_BORDER = 7;
    final public static int CORNER_RADIUS = 5;
    final public static int LINES_IN_TEXT = 5;
    final public static int LIPS_X = 43;
    final public static int LIPS_Y = 37;
    /**
     * Vertical offset that paint() translates by before drawing the grid, so all grid y
     * coordinates are relative to the top of the first block row.
     */
    public int SQUARE_TOP = 28;
    public int SQUARE_LEFT = 21;
    /**
     * While true, paint() draws only a plain wait screen because the images and fonts have been
     * released. createGridSolver sets it and disposeGridSolver clears it.
     */
    public static boolean solving = false;
    static public int FONT_HEIGHT;
    static public int FIGURES_HEIGHT;
    final public static int LINES_SPACE = 1;
    final public static int PUZZLES_CNT = 100;
    final public static int GAME_TIME = 60;
    /**
     * squareSize is the pixel width of the 3x3 block image. cellSize is derived from it in
     * initGraph as (squareSize - EDGE) / 3, so a 46-pixel block gives (46 - 1) / 3 = 15.
     */
    public int squareSize;
    public int cellSize;
//small square
    public int SPACE = 1;
    public int EDGE = 1;
    /**
     * LEFT and TIME are horizontal insets from the grid's left and right edges for the "left"
     * counter and the time counter drawn below the grid.
     */
    public int LEFT = 8;
    public int TIME = 13;
//loading cloud
    final public static int LT_SPACE = 3;
    /**
     * Evaluates to 114 and is used both as the text width handed to every TextMenu and as the
     * drawn width of the cloud.
     */
    final public static int CLOUD_WIDTH = Math.min(114, 172);
    final public static int SMALL_REC_HEIGHT = 6;
    /**
     * Cloud geometry is computed in initGraph. cloudX centres the cloud on sX, and cloudY is the
     * top of the professor image, so the cloud is drawn upward from that line with a height of
     * cloudHeight.
     */
    public static int cloudHeight;
    public static int cloudX;
    public static int cloudY;
    /**
     * isPenMode chooses between writing figures (true) and toggling pencil marks (false).
     * isMarkRow and isMarkColumn choose whether paint() shades the cursor's row and column, and
     * are refreshed from the settings sliders.
     */
    public static boolean isPenMode = true;
    public static boolean isMarkRow = true;
    public static boolean isMarkColumn = true;
    /**
     * The board model. startGame, startCreating and loadState each replace it with a new
     * SudokuPuzzle.
     */
    public SudokuPuzzle sudoku;
    /**
     * The menu shown while isSubMenu is true. It is gameMenu or creatorMenu depending on
     * isSolverMode, or settingsMenu when opened from one of them.
     */
    public Menu subMenu;
    public Menu gameMenu;
    public Menu settingsMenu;
    public Menu creatorMenu;
//options menu
    public MenuItem mainMenu;
    public MenuItem solve;
    public MenuItem play;
    public MenuItem giveUp;
    public MenuItem clearAll;
    public MenuItem highLight;
    public MenuItem continueGame;
    public MenuItem settings;
    public static SlideItem sound;
    public SlideItem tutorial;
    public SlideItem markRow;
    public SlideItem markColumn;
    public boolean isSubMenu = false;
//messages
    public TextMenu rulesTxt;
    public TextMenu pencilTxt;
    public TextMenu mistakeTxt;
    public TextMenu highLightTxt;
    public TextMenu hlQuestionTxt;
    public TextMenu giveUpTxt;
    public TextMenu mainMenuTxt;
    /**
     * The message currently shown in the cloud, or null. While it is non-null, actionKeyPressed
     * routes every key to it and paint() draws it instead of the cursor animation.
     */
    public TextMenu activeTxt;
    public TextMenu congratTxt;
    public TextMenu mistakesLeftTxt;
    public TextMenu wellDoneTxt;
    public TextMenu totalTxt;
    public TextMenu clearTxt;
    public TextMenu loadingMenu;
    public TextMenu solverText;
    /**
     * Indexed by GridNumber, so GridNumber must stay in 0..2 whenever the save prompt is opened.
     */
    public TextMenu[] saveGridTxt;
    /**
     * Indexed directly by the solver's return value: 0 selects the no-solution text, 1 the
     * one-solution text and 2 the many-solutions text. Callers treat any non-zero value as a
     * solved grid.
     */
    public TextMenu[] solverResponse;

    /**
     * isTutorial mirrors the tutorial slider (value 0 means on). Each isXxxTxt flag is true while
     * its hint has not been shown yet, and is cleared the moment that hint is opened, so each hint
     * appears at most once per game.
     */
    public static boolean isTutorial;
    public static boolean isRulesTxt;
    public static boolean isPencilTxt;
    public static boolean isMistakeTxt;
    public static boolean isHighLightTxt;

    /**
     * Direction flags set by a key press and cleared on release. keyFrame counts frames since the
     * press, and oneKeyDone stays false until run() has made the first cursor step, which controls
     * the auto-repeat delay.
     */
    public static boolean isUp;
    public static boolean isDown;
    public static boolean isLeft;
    public static boolean isRight;
    public static int keyFrame;
    public static boolean oneKeyDone;
    final public static int ONE_KEY_FRAMES = 3;

    /**
     * penFrame counts down from cellSize while the pencil or eraser animation plays. The two
     * offsets are the random jitter applied to the drawn tool image.
     */
    public static int penFrame;
    public static boolean isPenAnimatied;
    public static boolean isEraserAnimated;
    public static int animXOffset;
    public static int animYOffset;

    /**
     * True once the game is over (solved, given up or solved by the creator). It blocks figure
     * entry, clearing and giving up, and turns the right soft key into an exit.
     */
    public static boolean isEnd;
    /**
     * Frames left for the red frame on the cursor cell. It is set to 3 on a failed action and
     * decremented once per run().
     */
    public static int blinkRedCnt;

    final public static int EASY = 0;
    final public static int MEDIUM = 1;
    final public static int HARD = 2;
    final public static int NET_MODE = 3;
    /**
     * The current difficulty. It indexes pointsLevels and MenuCanvas.bestTimes, and getPuzzle uses
     * it as the name of the puzzle resource file.
     */
    public static int level = EASY;

    public static int points = 0;
    /**
     * Score multipliers per level, indexed by level. MEDIUM multiplies the remaining time by 50.
     */
    public static int[] pointsLevels = {15, 50, 100, 150};
    /**
     * False for puzzles started from the creator. Those games show no clock, award no points and
     * can be left without confirmation.
     */
    public static boolean pointsMode = true;
    public static boolean isSolverMode = false;
    private GridSolver gridSolver;
    /**
     * Save slot of the grid being created, used to pick both saveGridTxt and the slot passed to
     * savePuzzle. loadState packs it into one byte together with level.
     */
    public static int GridNumber = 0;
    /**
     * Set by startGame(int) and consumed once by init(), which then loads, shuffles and solves a
     * fresh puzzle.
     */
    public boolean startGame = false;

//Text ID
    final public static int IDLeft = 48;
    final public static int IDTime = 49;
    final public static int IDSmall = 50;
    final public static int IDLarge = 51;
    final public static int IDOptions = 52;
    final public static int IDMainMenu = 53;
    final public static int IDGiveUp = 54;
    final public static int IDClearAll = 55;
    final public static int IDHighLight = 56;
    final public static int IDContinue = 57;
//*********************************
    final public static int IDRulesTxt = 63;
    final public static int IDPencilTxt = 64;
    final public static int IDMistakeTxt = 65;
    final public static int IDHighLightTxt = 66;
    final public static int IDHLQuestionTxt = 67;
    final public static int IDGiveUpTxt = 68;
    final public static int IDmainMenuTxt = 69;
    final public static int IDSolve = 70;
    final public static int IDPlay = 71;
    final public static int IDMark = 72;
    final public static int IDUnmark = 73;
    final public static int IDSelect = 74;
    final public static int IDBack = 75;
    final public static int IDOn = 76;
    final public static int IDSoundLevels = 76;
    final public static int IDSound = 83;
    final public static int IDTutorial = 84;
    final public static int IDMarkRow = 85;
    final public static int IDMarkColumn = 86;
    final public static int IDSettings = 87;
    final public static int IDGivens = 88;
    final public static int IDClearTxt = 90;
    final public static int IDSolverTxt = 91;
    final public static int IDManySolutions = 92;
    final public static int IDNoSolution = 93;
    final public static int IDOneSolution = 94;
    final public static int IDSaveGrid1 = 95;
    final public static int IDSaveGrid2 = 96;
    final public static int IDSaveGrid3 = 97;
    /**
     * The four figure-font ids are spaced 9 apart, so each style has one glyph per figure 1..9.
     * setAlphabet returns id - 1 so that adding the figure lands on the right glyph.
     */
    final public static int IDExposedFont = 98;
    final public static int IDMistakeFont = 107;
    final public static int IDFilledFont = 116;
    final public static int IDHighLightedFont = 125;
    final public static int IDMistakesLeft = 134;
    final public static int IDCongrat = 135;
    final public static int IDExit = 136;
    final public static int IDLoading = 137;
    final public static int IDTotal = 138;
    final public static int IDWellDone = 139;

    /**
     * Builds every menu and text cloud once. continueGame, clearAll, settings and mainMenu are the
     * same objects in gameMenu and creatorMenu, so the identity checks in actionKeyPressed work
     * for either menu.
     */
    public GameCanvas(MainCanvas parent) {
        // Text layout uses font table entry 6 for line height and entry 2 for the height of grid
        // figures.
        FONT_HEIGHT = BPFontReader.fontHeight[6];
        FIGURES_HEIGHT = BPFontReader.fontHeight[2];
        this.parent = parent;
        gameMenu = new Menu(MX, MY, 1);
        /*
         *Menu Layout           
         */
        mainMenu = new MenuItem(IDMainMenu, 1,
                FONT_HEIGHT);
        giveUp = new MenuItem(IDGiveUp, 1,
                FONT_HEIGHT);
        clearAll = new MenuItem(IDClearAll, 1,
                FONT_HEIGHT);
        highLight = new MenuItem(IDHighLight, 1,
                FONT_HEIGHT);
        continueGame = new MenuItem(IDContinue, 1,
                FONT_HEIGHT);
        settings = new MenuItem(IDSettings, 1,
                FONT_HEIGHT);
        // The order of addItem calls fixes each item's index in the menu.
        gameMenu.addItem(continueGame);
        gameMenu.addItem(highLight);
        gameMenu.addItem(clearAll);
        gameMenu.addItem(settings);
        gameMenu.addItem(giveUp);
        gameMenu.addItem(mainMenu);
//creator menu
        creatorMenu = new Menu(MX, MY, 1);
        solve = new MenuItem(IDSolve, 1,
                FONT_HEIGHT);
        play = new MenuItem(IDPlay, 1,
                FONT_HEIGHT);
        // Items in creatorMenu get indexes 0 to 5 in this order, so play is index 2. The save
        // prompt handler checks creatorMenu.selected == 2 to decide whether to continue into play
        // after saving.
        creatorMenu.addItem(continueGame);
        creatorMenu.addItem(clearAll);
        creatorMenu.addItem(play);
        creatorMenu.addItem(solve);
        creatorMenu.addItem(settings);
        creatorMenu.addItem(mainMenu);
//settings menu
        settingsMenu = new Menu(MX, MY, 1);
        // Every slider has two positions. Throughout this class value 0 is read as "on".
        sound = new SlideItem(IDSound, IDSoundLevels,
                2, 1,
                FONT_HEIGHT);
        tutorial = new SlideItem(IDTutorial, IDOn,
                2, 1,
                FONT_HEIGHT);
        markRow = new SlideItem(IDMarkRow, IDOn,
                2, 1,
                FONT_HEIGHT);
        markColumn = new SlideItem(IDMarkColumn, IDOn,
                2, 1,
                FONT_HEIGHT);
        settingsMenu.addItem(sound);
        settingsMenu.addItem(tutorial);
        settingsMenu.addItem(markRow);
        settingsMenu.addItem(markColumn);
//text messages
        rulesTxt = new TextMenu(CLOUD_WIDTH, cloudY,
                IDRulesTxt, LINES_IN_TEXT, FONT_HEIGHT,
                1, 6);
        pencilTxt = new TextMenu(CLOUD_WIDTH, cloudY,
                IDPencilTxt, LINES_IN_TEXT, FONT_HEIGHT,
                1, 6);
        mistakeTxt = new TextMenu(CLOUD_WIDTH, cloudY,
                IDMistakeTxt, LINES_IN_TEXT, FONT_HEIGHT,
                1, 6);
        highLightTxt = new TextMenu(CLOUD_WIDTH, cloudY,
                IDHighLightTxt, LINES_IN_TEXT, FONT_HEIGHT,
                1, 6);
        hlQuestionTxt = new TextMenu(CLOUD_WIDTH, cloudY,
                IDHLQuestionTxt, LINES_IN_TEXT, FONT_HEIGHT,
                1, 6);
        giveUpTxt = new TextMenu(CLOUD_WIDTH, cloudY,
                IDGiveUpTxt, LINES_IN_TEXT, FONT_HEIGHT,
                1, 6);
        mainMenuTxt = new TextMenu(CLOUD_WIDTH, cloudY,
                IDmainMenuTxt, LINES_IN_TEXT, FONT_HEIGHT,
                1, 6);
        clearTxt = new TextMenu(CLOUD_WIDTH, cloudY, IDClearTxt,
                LINES_IN_TEXT, FONT_HEIGHT, 1,
                6);
        solverText = new TextMenu(CLOUD_WIDTH, cloudY, IDSolverTxt,
                LINES_IN_TEXT, FONT_HEIGHT, 1,
                6);
        saveGridTxt = new TextMenu[3];
        saveGridTxt[0] = new TextMenu(CLOUD_WIDTH, cloudY, IDSaveGrid1,
                LINES_IN_TEXT, FONT_HEIGHT, 1,
                6);
        saveGridTxt[1] = new TextMenu(CLOUD_WIDTH, cloudY, IDSaveGrid2,
                LINES_IN_TEXT, FONT_HEIGHT, 1,
                6);
        saveGridTxt[2] = new TextMenu(CLOUD_WIDTH, cloudY, IDSaveGrid3,
                LINES_IN_TEXT, FONT_HEIGHT, 1,
                6);
        solverResponse = new TextMenu[3];
        solverResponse[0] = new TextMenu(CLOUD_WIDTH, cloudY,
                IDNoSolution, LINES_IN_TEXT, FONT_HEIGHT, 1,
                6);
        solverResponse[1] = new TextMenu(CLOUD_WIDTH, cloudY,
                IDOneSolution, LINES_IN_TEXT, FONT_HEIGHT, 1,
                6);
        solverResponse[2] = new TextMenu(CLOUD_WIDTH, cloudY,
                IDManySolutions, LINES_IN_TEXT, FONT_HEIGHT, 1,
                6);
        congratTxt = new TextMenu(CLOUD_WIDTH, cloudY,
                IDCongrat, LINES_IN_TEXT, FONT_HEIGHT,
                1, 6);
        mistakesLeftTxt = new TextMenu(CLOUD_WIDTH, cloudY,
                IDMistakesLeft, LINES_IN_TEXT, FONT_HEIGHT,
                1, 6);
        loadingMenu = new TextMenu(CLOUD_WIDTH, cloudY,
                IDLoading, LINES_IN_TEXT,
                FONT_HEIGHT, 1, 6);
        totalTxt = new TextMenu(CLOUD_WIDTH, cloudY,
                IDTotal, LINES_IN_TEXT, FONT_HEIGHT,
                1, 6);
        wellDoneTxt = new TextMenu(CLOUD_WIDTH, cloudY,
                IDWellDone, LINES_IN_TEXT, FONT_HEIGHT,
                1, 6);
    }

    /**
     * Handles a key in strict priority: an open text cloud, then the options menu, then the right
     * soft key, arrows, figures, '*', the left soft key and erase. Each layer returns, so a key is
     * never handled twice. Movement and animation flags are cleared first, so any press stops an
     * ongoing cursor repeat or tool animation.
     */
    public void actionKeyPressed(int actionKey, int key) {
        isLeft = false;
        isRight = false;
        isUp = false;
        isDown = false;
        isPenAnimatied = false;
        isEraserAnimated = false;
        if (activeTxt != null) {
            //any key except up/down answers or closes the text
            if (key != MainCanvas.actUP && key != MainCanvas.actDOWN) {
                activeTxt.firstLine = 0;
                // Any key other than up or down on this confirmation leaves for the main menu,
                // including the right soft key.
                if (activeTxt == mainMenuTxt) {
                    parent.changeCanvas(parent.menuCanvas);
                    activeTxt = null;
                } else if (activeTxt == saveGridTxt[GridNumber]) {
                    if (isEnd == false) {
                        parent.menuCanvas.savePuzzle(sudoku.getPuzzle(), GridNumber);
                    }
                    if (creatorMenu.selected == 2) {
                        activeTxt = loadingMenu;
                        // repaint followed by serviceRepaints paints the loading cloud before the
                        // long solve blocks this thread.
                        parent.repaint();
                        parent.serviceRepaints();
                        startPlayingInSolverMode();
                    } else {
                        parent.changeCanvas(parent.menuCanvas);
                        activeTxt = null;
                    }
                } else if (activeTxt == congratTxt) {
                    // After the congratulation text the total-points text is shown, and paint()
                    // adds MenuCanvas.totalPoints to it.
                    activeTxt = totalTxt;
                } else if (activeTxt == highLightTxt) {
                    activeTxt = hlQuestionTxt;
                } else if (activeTxt == giveUpTxt) {
                    // actSOFT1 confirms and actSOFT2 declines. Any other key leaves the question
                    // open.
                    if (actionKey == MainCanvas.actSOFT1) {
                        if (isEnd != true) {
                            activeTxt = loadingMenu;
                            parent.repaint();
                            parent.serviceRepaints();
                            // The loading cloud is painted before giveUp runs, and activeTxt is
                            // reset to null afterwards, so no text stays open once the board is
                            // revealed.
                            sudoku.giveUp();
                            isEnd = true;
                            activeTxt = null;
                        }
                    } else if (actionKey == MainCanvas.actSOFT2) {
                        activeTxt = null;
                    }
                } else if (activeTxt == mistakeTxt) {
                    // If no empty cells are left after a mistake hint, the player is told the
                    // board is full but still holds mistakes.
                    if (sudoku.getLeft() == 0) {
                        activeTxt = mistakesLeftTxt;
                    } else {
                        activeTxt = null;
                    }
                } else if (activeTxt == hlQuestionTxt) {
                    // Digit keys 0..9 are accepted here, so 0 is a valid figure to highlight. Keys
                    // outside 0..9 leave the question open unless actSOFT2 cancels it.
                    int figure = key - Canvas.KEY_NUM0;
                    if (figure >= 0 && figure <= 9) {
                        sudoku.highlightFigure(figure);
                        sudoku.figureHightLighted = figure;
                        activeTxt = null;
                    }
                    if (actionKey == MainCanvas.actSOFT2) {
                        activeTxt = null;
                    }
                } else if (activeTxt == clearTxt) {
                    // Confirmed with the left soft key only while the game is running. The boolean
                    // passed to eraseAll tells whether the board is in creator mode.
                    if (actionKey == MainCanvas.actSOFT1) {
                        if (isEnd != true) {
                            if (isSolverMode == true) {
                                sudoku.eraseAll(true);
                            } else {
                                sudoku.eraseAll(false);
                            }
                            activeTxt = null;
                        }
                    } else if (actionKey == MainCanvas.actSOFT2) {
                        activeTxt = null;
                    }
                } else if (activeTxt == rulesTxt) {
                    // Closing the rules restarts the clock at the full GAME_TIME, so time spent
                    // reading them is not charged to the player.
                    sudoku.setTimeLeft(GAME_TIME);
                    activeTxt = null;
                } else {
                    activeTxt = null;
                }
            } else {
                // Up and down codes (actUP/actDOWN) scroll the open text instead of closing it.
                activeTxt.keyPressed(actionKey);
            }
            return;
        }

        if (isSubMenu) {
//back
            if (actionKey == MainCanvas.actSOFT2) {
                // Back from settings returns to the menu of the current mode. Back from that top
                // menu closes the options menu.
                if (subMenu == settingsMenu) {
//settings menu quit
                    subMenu = isSolverMode ? creatorMenu : gameMenu;
                } else {
                    isSubMenu = false;
                }
                return;
            }
            // actFIRE and actSOFT1 both activate the selected item.
            if (actionKey == MainCanvas.actFIRE || actionKey == MainCanvas.actSOFT1) {
//selected key
                MenuItem mi = subMenu.getSelected();
//check if actions were performed
                if (mi == continueGame) {
                    isSubMenu = false;
                } else if (mi == play) {
                    // Play always passes through the save prompt. Its handler reads
                    // creatorMenu.selected, which is still 2 here, to go on into playing.
                    activeTxt = saveGridTxt[GridNumber];
                    isSubMenu = false;
                } else if (mi == solve) {
                    // The grid is saved and solved inside solveSudokuInSolverMode. The loading
                    // cloud is painted first, and the solver result then replaces it as activeTxt.
                    activeTxt = loadingMenu;
                    isSubMenu = false;
                    parent.repaint();
                    parent.serviceRepaints();
                    solveSudokuInSolverMode();
                } else if (mi == highLight) {
                    // The highlight explanation is shown only the first time in tutorial mode.
                    // Later the digit question opens directly.
                    if (isTutorial && isHighLightTxt) {
                        isHighLightTxt = false;
                        activeTxt = highLightTxt;
                    } else {
                        activeTxt = hlQuestionTxt;
                    }
                    isSubMenu = false;
                } else if (mi == settings) {
                    // The nested settings menu always opens on its first item.
                    subMenu = settingsMenu;
                    subMenu.selected = 0;
                } else if (mi == clearAll) {
                    if (isEnd != true) {
                        activeTxt = clearTxt;
                        isSubMenu = false;
                    }
                } else if (mi == mainMenu) {
                    // Leaving the creator always goes through the save prompt. A finished or
                    // unscored game leaves at once, and a scored running game asks for
                    // confirmation.
                    if (isSolverMode) {
                        activeTxt = saveGridTxt[GridNumber];
                        isSubMenu = false;
                    } else {
                        if ((isEnd == true) || (pointsMode == false)) {
                            parent.changeCanvas(parent.menuCanvas);
                            isSubMenu = false;
                        } else {
                            activeTxt = mainMenuTxt;
                            isSubMenu = false;
                        }
                    }
                } else if (mi == giveUp) {
                    if (isEnd != true) {
                        activeTxt = giveUpTxt;
                        isSubMenu = false;
                    }
                } else if (mi instanceof SlideItem) {
                    ((SlideItem) mi).increment();
                    MenuCanvas.sound.value = sound.value;
                    isMarkRow = markRow.getValue() == 0;
                    isMarkColumn = markColumn.getValue() == 0;
                    isTutorial = tutorial.getValue() == 0;
                    return;
                }
            } else {
//navigate in the menu
                subMenu.keyPressed(actionKey);
                // Navigation can also change a slider, so the same settings are copied after every
                // menu key.
                MenuCanvas.sound.value = sound.value;
                isMarkRow = markRow.getValue() == 0;
                isMarkColumn = markColumn.getValue() == 0;
                isTutorial = tutorial.getValue() == 0;
            }
            return;
        }

        // With no text or menu open, the right soft key either exits a finished game (the creator
        // goes through the save prompt) or opens the options menu at its first item.
        if (actionKey == MainCanvas.actSOFT2) {
            if (isEnd) {
                if (isSolverMode) {
                    activeTxt = saveGridTxt[GridNumber];
                } else {
                    parent.changeCanvas(parent.menuCanvas);
                }
            } else {
//options menu
                isSubMenu = true;
                subMenu.selected = 0;
            }
            return;
        }

//check if arrows pressed
        if (key == MainCanvas.actLEFT) {
            keyFrame = 0;
            isLeft = true;
            oneKeyDone = false;
        } else if (key == MainCanvas.actRIGHT) {
            keyFrame = 0;
            isRight = true;
            oneKeyDone = false;
        } else if (key == MainCanvas.actUP) {
            keyFrame = 0;
            isUp = true;
            oneKeyDone = false;
        } else if (key == MainCanvas.actDOWN) {
            keyFrame = 0;
            isDown = true;
            oneKeyDone = false;
        }

        // After the game ends only cursor movement still works.
        if (isEnd) {
            return;
        }
//check if in game a figure was pressed
        int figure = key - Canvas.KEY_NUM0;
        if (figure >= 1 && figure <= 9) {
            // In the creator any figure is written without checking. The cell is then tagged
            // EXPOSED, and WRONG only changes which sound is played.
            if (isSolverMode) {
                // The creator writes at the cursor position with no rule check, then draws the pen
                // animation for cellSize frames.
                sudoku.setFigure(sudoku.curX, sudoku.curY, figure);
                sudoku.addKind(sudoku.curX, sudoku.curY, SudokuPuzzle.EXPOSED);
                isPenAnimatied = true;
                penFrame = cellSize;
                if (sudoku.isKind(sudoku.curX, sudoku.curY, SudokuPuzzle.WRONG)) {
                    SudokuMidlet.playSound(SudokuMidlet.MISTAKE);
                } else {
                    SudokuMidlet.playSound(SudokuMidlet.CLICK);
                }

            } else {
                if (isPenMode) {
//figure mode
                    if (sudoku.setFigure(figure)) {
//succeeded
                        isPenAnimatied = true;
                        penFrame = cellSize;
                        if (sudoku.getLeft() == 0) {
                            if (sudoku.isGood()) {
                                // Scored games compute points and open the congratulation text.
                                // Unscored creator games only show the well-done text.
                                if (pointsMode) {
                                    activeTxt = congratTxt;
                                    isEnd = true;
                                    setPoints();
                                } else {
                                    activeTxt = wellDoneTxt;
                                    isEnd = true;
                                }
                            } else {
                                activeTxt = mistakesLeftTxt;
                            }
                        }
                        if (sudoku.isKind(sudoku.curX, sudoku.curY, SudokuPuzzle.WRONG)) {
                            SudokuMidlet.playSound(SudokuMidlet.MISTAKE);
                        } else {
                            SudokuMidlet.playSound(SudokuMidlet.CLICK);
                        }

                    } else {
//failed
                        blinkRedCnt = 3;
                    }
                } else {
//pencil mode
                    if (!sudoku.addOrTakePencilMark(figure)) {
//failed
                        blinkRedCnt = 3;
                    }
                }
            }
        }

//check if * has been pressed
        if (key == '*' && !isSolverMode) {
            if (isTutorial && isHighLightTxt) {
                isHighLightTxt = false;
                activeTxt = highLightTxt;
            } else {
                activeTxt = hlQuestionTxt;
            }
            return;
        }
//toggle pen and pencil mode
        if (actionKey == MainCanvas.actSOFT1) {
            // The left soft key switches between pen and pencil in a normal game and is ignored in
            // the creator. The first switch in tutorial mode opens the pencil hint.
            if (!isSolverMode) {
                isPenMode = !isPenMode;
                if (isTutorial && isPencilTxt) {
                    isPencilTxt = false;
                    activeTxt = pencilTxt;
                }
            }
            return;
        }
//check if 0 has been pressed
        if (key == '0' || actionKey == MainCanvas.actCancel) {
            if (isSolverMode) {
                sudoku.eraseCell(sudoku.curX, sudoku.curY);
                // Duplicate marking is recomputed after every erase, so cells that clashed with
                // the removed figure lose their mark.
                sudoku.markDoubleFigures();
                isEraserAnimated = true;
                penFrame = cellSize;
            } else {
                if (sudoku.eraseCell()) {
                    isEraserAnimated = true;
                    penFrame = cellSize;
                    sudoku.markDoubleFigures();
                } else {
//failed
                    blinkRedCnt = 3;
                    return;
                }
            }
            SudokuMidlet.playSound(SudokuMidlet.ERASE);
            return;
        }
    }

    /**
     * Score is the remaining time times the level's multiplier, e.g. 40 seconds on MEDIUM gives 40
     * * 50 = 2000. A remaining time above GAME_TIME counts as 0.
     */
    public void setPoints() {
        points = sudoku.getTimeLeftNum();
        if (points > GAME_TIME) {
            points = 0;
        }
        points *= pointsLevels[level];
        sudoku.stopTime();
//check if best times
        int place = 4;
        for (int i = 0; i < MenuCanvas.bestTimes[level].length; i++) {
            if (points > MenuCanvas.bestTimes[level][i]) {
                place = i;
                break;
            }
        }
//add time in the place
        for (int i = MenuCanvas.bestTimes[level].length - 2; i >= place; i--) {
            MenuCanvas.bestTimes[level][i + 1] = MenuCanvas.bestTimes[level][i];
        }
//new place
        if (place < MenuCanvas.bestTimes[level].length) {
            MenuCanvas.bestTimes[level][place] = points;
        }
        MenuCanvas.totalPoints += points;
        SudokuMidlet.playSound(SudokuMidlet.CONGRAT);
    }

    /**
     * Releasing up or down while a text is open only ends text scrolling. Any other release stops
     * cursor auto-repeat.
     */
    public void actionKeyReleased(int actionKey, int key) {
        if (activeTxt != null && (key == MainCanvas.actUP || key == MainCanvas.actDOWN)) {
//scroll text
            activeTxt.keyReleased(actionKey);
            return;
        }
        isLeft = false;
        isRight = false;
        isUp = false;
        isDown = false;
    }

    /**
     * Frees the game and menu images and the font data before allocating a new GridSolver, and
     * sets solving so paint() shows only the wait screen while graphics are gone.
     * disposeGridSolver undoes this in reverse order and must follow before normal painting
     * resumes.
     */
    public void createGridSolver() {
        solving = true;
        disposeGraph();
        parent.menuCanvas.disposeCommonGraph();
        BPFontReader.freeMemory(true);
        System.gc();
        gridSolver = new GridSolver((byte) 3);
    }

    public void disposeGridSolver() {
        gridSolver = null;
        System.gc();
        parent.menuCanvas.initCommonGraph();
        initGraph();

        BPFontReader.init(MainCanvas.midlet, "PL", true);
        solving = false;
    }

    /**
     * Solves the created grid and shows the solver's verdict. On any non-zero result the creator
     * turns into an unscored normal game. The tutorial flags are re-armed, the pen is selected,
     * the board is filled with the solution and the entered grid, and the clock starts at
     * GAME_TIME.
     */
    public void startPlayingInSolverMode() {
        int[][] grid = sudoku.getPuzzle();
        int ret = solvePuzzle(grid);
//response
        activeTxt = solverResponse[ret];
        if (ret != 0) {
//solved sudoku
            pointsMode = false;
            isSolverMode = false;
            isRulesTxt = true;
            isPencilTxt = true;
            isMistakeTxt = true;
            isHighLightTxt = true;
            isTutorial = tutorial.getValue() == 0;
            isPenMode = true;
            subMenu = gameMenu;
            sudoku.fill(getSolvedPuzzle(), grid);
            sudoku.setTimeLeft(GAME_TIME);
        }
        grid = null;
    }

    /**
     * Saves the grid to its slot first, so the entered givens are kept, then solves it. On success
     * the solution is revealed through giveUp and the game counts as ended.
     */
    public void solveSudokuInSolverMode() {
        parent.menuCanvas.savePuzzle(sudoku.getPuzzle(), GridNumber);
        int[][] grid = sudoku.getPuzzle();
        int ret = solvePuzzle(grid);
//response
        activeTxt = solverResponse[ret];
        if (ret != 0) {
//solved sudoku
            sudoku.fill(getSolvedPuzzle(), grid);
            sudoku.giveUp();
            isEnd = true;
        }
        grid = null;
    }

    public void paint(Graphics g) {
        // In this state the images and fonts may be released, so only platform drawing calls are
        // used.
        if (solving) {
            g.setClip(0, 0, MX, MY);
            g.setColor(0xffffff);
            g.fillRect(0, 0, MX, MY);
            g.setColor(0);
            g.drawString("Wait...", 10, 10, Graphics.LEFT | Graphics.TOP);
            return;
        }
        g.setClip(0, 0, MX, MY);
        g.drawImage(MenuCanvas.imgNote, 0, 0, 0);
        g.setClip(0, 0, MX, MY);
        // From here on, grid y coordinates start at 0 on the first block row, and the translation
        // is undone before the cloud is drawn.
        g.translate(0, SQUARE_TOP);
        // Pixel position of the cursor cell. The block term adds one EDGE + SPACE per full block
        // passed. With curX = 4, cellSize = 15 and EDGE = SPACE = 1: 21 + 1 + 60 + 2 = 84.
        int fillx = SQUARE_LEFT + EDGE + sudoku.curX * cellSize + (EDGE + SPACE) * (sudoku.curX / 3);
        int filly = EDGE + sudoku.curY * cellSize + (EDGE + SPACE) * (sudoku.curY / 3);
//paint row and column
        g.setColor(0xffe3b2);
        // The row and column bands span all three blocks and are filled before the block images,
        // which are drawn over them.
        if (isMarkRow) {
            for (int i = 0; i < 3; i++) {
                g.fillRect(SQUARE_LEFT + (i) * (squareSize + SPACE),
                        filly, squareSize, cellSize);
            }
        }
        if (isMarkColumn) {
            for (int i = 0; i < 3; i++) {
                g.fillRect(fillx, (i) * (squareSize + SPACE),
                        cellSize, squareSize);
            }
        }
//square under the cursor
        g.setColor(0xffcf7c);
        g.fillRect(fillx, filly, cellSize, cellSize);
//all squares
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                g.drawImage(imgSquare, SQUARE_LEFT + x * (squareSize + SPACE),
                        y * (squareSize + SPACE),
                        0);
            }
        }
//blinking red frame on the cursor cell when an action on it failed
        String s = "";
        String s2 = "";
        // One pass over all 81 cells draws the red failure frame, pencil marks and figures. fx and
        // fy use the same block-gap formula as the cursor position.
        for (int x = 0; x < 9; x++) {
            int fx = SQUARE_LEFT + EDGE + x * cellSize + (EDGE + SPACE) * (x / 3);
            for (int y = 0; y < 9; y++) {
                int fy = EDGE + y * cellSize + (EDGE + SPACE) * (y / 3);
                // The red frame appears only on an EXPOSED cursor cell, and only while
                // blinkRedCnt counts down.
                if (sudoku.isKind(x, y, SudokuPuzzle.EXPOSED) &&
                        x == sudoku.curX && y == sudoku.curY) {
                    if (blinkRedCnt > 0) {
                        g.setClip(0, 0, MX, MY);
                        g.setColor(0xff0000);
                        g.drawRect(fx, fy, cellSize - EDGE - 1,
                                cellSize - EDGE - 1);
                    }
                }
                // EMPTY cells draw no figure. PENCIL_MARK cells show up to 6 pencil marks: the
                // first 3 on the upper line and the rest on the lower one. The list ends at the
                // first 0.
                if (!sudoku.isKind(x, y, SudokuPuzzle.EMPTY)) {
                    if (sudoku.isKind(x, y, SudokuPuzzle.PENCIL_MARK)) {
                        s = "";
                        s2 = "";
                        // Marks are read in order until getPMCount or the first 0. Indexes 0 to 2
                        // go into the upper string and the rest into the lower one, so both halves
                        // of the cell are used.
                        for (int i = 0; i < sudoku.getPMCount(x, y); i++) {
                            int pm = sudoku.getPencilMark(x, y, i);
                            if (pm != 0) {
                                if (i < 3) {
                                    s += pm + "";
                                } else {
                                    s2 += pm + "";
                                }
                            } else {
                                break;
                            }
                        }
                        // The upper mark line is drawn one small-font height above the cell's
                        // middle, and the lower line starts at the middle.
                        BPFontReader.drawGraphicText(s, fx + EDGE, fy + (cellSize >> 1) - MenuCanvas.SMALLFONT_HEIGHT - EDGE, 7, 2, g);
                        BPFontReader.drawGraphicText(s2, fx + EDGE, fy + (cellSize >> 1), 7, 2, g);
                    } else {
                        // Adding the figure to the style offset picks its glyph, e.g. a WRONG 5
                        // gives 106 + 5 = 111. The glyph is then centred in the cell using its
                        // measured width and FIGURES_HEIGHT.
                        int alpha = setAlphabet(x, y);
                        int width = BPFontReader.getGraphicTextWidth(alpha + sudoku.getFigure(x, y), 0) >> 1;
                        BPFontReader.drawGraphicText(alpha + sudoku.getFigure(x, y), 0, fx + (cellSize >> 1) - width, fy + (cellSize >> 1) - (FIGURES_HEIGHT >> 1), g);
                    }
                }
            }
        }
//pencil drawing
        if (activeTxt == null) {
            if (!isSubMenu) {
                // The clip is widened around the translated origin so the pencil or eraser image
                // is not cut off where it extends beyond the grid.
                g.setClip(-MX, -MY, MX << 1, MY << 1);
                if (isPenAnimatied) {
                    g.drawImage(imgPencil, fillx + (cellSize >> 1) + animXOffset, filly + (cellSize >> 1) + animYOffset, Graphics.LEFT | Graphics.BOTTOM);
                } else if (isEraserAnimated) {
                    // penFrame falls by one each frame, so the eraser slides right across the cell
                    // as the animation runs.
                    g.drawImage(imgEraser, fillx + (cellSize >> 1) - penFrame, filly + cellSize + animYOffset, Graphics.LEFT | Graphics.BOTTOM);
                }
            }
        }
        if (!isSolverMode) {
            // Moves below the three block rows to draw the counter labels. In a scored game the
            // time label is right-aligned to the grid's right edge minus TIME.
            g.translate(0, 3 * squareSize + 2 * SPACE);
//left txt
            BPFontReader.drawGraphicText(IDLeft, 0, SQUARE_LEFT + LEFT, 3, g);
            if (pointsMode) {
//time txt
                int width = BPFontReader.getGraphicTextWidth(IDTime, 0);
                BPFontReader.drawGraphicText(IDTime, 0, SQUARE_LEFT + 3 * squareSize + 2 * SPACE - TIME - width, 3, g);
            }
            g.translate(0, MenuCanvas.FONT_HEIGHT + 1);
//left number
            int width = BPFontReader.getTextWidth(sudoku.getLeft() + "", 0, 2) >> 1;
            int img_width = BPFontReader.getGraphicTextWidth(IDLeft, 0) >> 1;
            BPFontReader.drawGraphicText(sudoku.getLeft() + "", SQUARE_LEFT + LEFT + img_width - width, 0, 0, 2, g);
            if (pointsMode) {
//time number
                img_width = BPFontReader.getGraphicTextWidth(IDTime, 0) >> 1;
                width = BPFontReader.getTextWidth("00:00:00", 0, 2) >> 1;
                // While the rules are open the clock shows a fixed string, matching the reset to
                // GAME_TIME done when the rules close.
                if (activeTxt != rulesTxt) {
                    BPFontReader.drawGraphicText(sudoku.getTimeLeft(), SQUARE_LEFT + 3 * squareSize + 2 * SPACE - TIME - img_width - width, 0, 0, 2, g);
                } else {
                    BPFontReader.drawGraphicText("01:00:00", SQUARE_LEFT + 3 * squareSize + 2 * SPACE - TIME - img_width - width, 0, 0, 2, g);
                }
            }
        } else {
            g.translate(0, 3 * squareSize + 2 * SPACE);
//givens txt
            BPFontReader.drawGraphicText(IDGivens, 0, SQUARE_LEFT + LEFT, 3, g);
            g.translate(0, MenuCanvas.FONT_HEIGHT + 1);
//givens number
            int width = BPFontReader.getTextWidth((81 - sudoku.getLeft()) + "", 0, 2) >> 1;
            int img_width = BPFontReader.getGraphicTextWidth(IDGivens, 0) >> 1;
            BPFontReader.drawGraphicText((81 - sudoku.getLeft()) + "", SQUARE_LEFT + LEFT + img_width - width, 0, 0, 2, g);
        }

//draw cloud
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, MX, MY);
//draw menu
        if (isSubMenu) {
            g.drawImage(imgProfessor, 0, MY, Graphics.LEFT | Graphics.BOTTOM);
            // The menu box is centred on the cloud's centre line and sits just above cloudY,
            // padded by SM_BORDER on each side.
            drawFilledRoundRect(g, cloudX + (CLOUD_WIDTH >> 1) - (subMenu.w >> 1) - SM_BORDER - 1, cloudY - subMenu.h - 2 * SM_BORDER,
                    subMenu.w + 2 * SM_BORDER + 2, subMenu.h + 2 * SM_BORDER);
            subMenu.paint(g, cloudX + (CLOUD_WIDTH >> 1), cloudY - subMenu.h - SM_BORDER);
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, MX, MY);
        } else {
//draw texts
            if (activeTxt != null) {
                g.drawImage(imgProfessor, 0, MY, Graphics.LEFT | Graphics.BOTTOM);
                g.drawImage(imgLips[lipsNr], LIPS_X, cloudY + LIPS_Y, 0);
                drawFilledRoundRect(g, cloudX, cloudY - cloudHeight, CLOUD_WIDTH, cloudHeight);
                g.drawImage(imgCorn, cloudX + (CLOUD_WIDTH >> 1), cloudY, 0);
                // The congratulation and total texts get their numbers drawn over the cloud at
                // fixed line offsets, centred on the cloud's middle.
                if (activeTxt == congratTxt) {
                    int width = BPFontReader.getTextWidth(sudoku.getTimeLeft(), 8, 2) >> 1;
                    BPFontReader.drawGraphicText(sudoku.getTimeLeft(), cloudX + (CLOUD_WIDTH >> 1) - width, cloudY - cloudHeight + SM_BORDER + 2 * FONT_HEIGHT + LINES_SPACE, 8, 2, g);
                    width = BPFontReader.getTextWidth(points + "", 8, 2) >> 1;
                    BPFontReader.drawGraphicText(points + "", cloudX + (CLOUD_WIDTH >> 1) - width, cloudY - cloudHeight + SM_BORDER + 4 * FONT_HEIGHT + 3 * LINES_SPACE, 8, 2, g);
                } else if (activeTxt == totalTxt) {
                    int width = BPFontReader.getTextWidth(MenuCanvas.totalPoints + "", 8, 2) >> 1;
                    BPFontReader.drawGraphicText(MenuCanvas.totalPoints + "", cloudX + (CLOUD_WIDTH >> 1) - width, cloudY - cloudHeight + SM_BORDER + 2 * FONT_HEIGHT + LINES_SPACE, 8, 2, g);
                }
                // Short texts are pushed down so they sit lower in the five-line cloud: a length
                // of 1 moves down two lines, and 2 or 3 move down one.
                int translate = 0;
                if (activeTxt.length == 1) {
                    translate = 2;
                } else if (activeTxt.length <= 3) {
                    translate = 1;
                }
                activeTxt.paint(g, cloudX + (CLOUD_WIDTH >> 1), cloudY - cloudHeight + SM_BORDER + translate * (FONT_HEIGHT + 1));
            }
        }
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, MX, MY);
//paint soft keys
        if (activeTxt == null) {
            if (isSubMenu) {
                BPFontReader.drawGraphicText(IDSelect, 0, 2, MY - MenuCanvas.SOFT_KEYS_FONT_HEIGHT - 1, g);
                BPFontReader.drawGraphicText(MenuCanvas.IDBack, 0, 174 - BPFontReader.getGraphicTextWidth(MenuCanvas.IDBack, 0), MY - MenuCanvas.SOFT_KEYS_FONT_HEIGHT - 1, g);
            } else if (isEnd) {
                BPFontReader.drawGraphicText(IDExit, 0, 174 - BPFontReader.getGraphicTextWidth(IDExit, 0), MY - MenuCanvas.SOFT_KEYS_FONT_HEIGHT - 1, g);
            } else {
                if (!isSolverMode) {
                    BPFontReader.drawGraphicText(isPenMode ? IDSmall : IDLarge, 0, 2, MY - MenuCanvas.SOFT_KEYS_FONT_HEIGHT - 1, g);
                }
                BPFontReader.drawGraphicText(IDOptions, 0, 174 - BPFontReader.getGraphicTextWidth(IDOptions, 0), MY - MenuCanvas.SOFT_KEYS_FONT_HEIGHT - 1, g);
            }
        } else {
            // Yes and no labels appear only for questions answered with the soft keys. The
            // main-menu confirmation and the loading cloud show no labels.
            if (activeTxt == giveUpTxt || activeTxt == clearTxt) {
                BPFontReader.drawGraphicText(MenuCanvas.IDYes, 0, 2, MY - MenuCanvas.SOFT_KEYS_FONT_HEIGHT - 1, g);
                BPFontReader.drawGraphicText(MenuCanvas.IDNo, 0, 174 - BPFontReader.getGraphicTextWidth(MenuCanvas.IDNo, 0), MY - MenuCanvas.SOFT_KEYS_FONT_HEIGHT - 1, g);
            } else if (activeTxt == mainMenuTxt || activeTxt == loadingMenu) {
//no soft keys
            } else {
                BPFontReader.drawGraphicText(IDBack, 0, 174 - BPFontReader.getGraphicTextWidth(IDBack, 0), MY - MenuCanvas.SOFT_KEYS_FONT_HEIGHT - 1, g);
            }
        }
    }

    /**
     * Fills white and then outlines in black with corner arcs 2 * SM_BORDER = 14 pixels wide.
     */
    public void drawFilledRoundRect(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xffffff);
        g.fillRoundRect(x, y, w, h, SM_BORDER << 1, SM_BORDER << 1);
        g.setColor(0);
        g.drawRoundRect(x, y, w, h, SM_BORDER << 1, SM_BORDER << 1);
    }

    /**
     * Runs when the screen is entered. If startGame was set, it loads a random puzzle 0..99 of the
     * current level, solves it to get the solution, fills the board and starts the clock. It then
     * resets all transient input and animation state and copies the main menu's settings into this
     * screen's sliders.
     */
    public void init() {
        if (startGame) {
            startGame = false;
            int[][] puzzle = getPuzzle(level, Math.abs((MenuCanvas.rand.nextInt() % GameCanvas.PUZZLES_CNT)));
            solvePuzzle(puzzle);
            sudoku.fill(getSolvedPuzzle(), puzzle);
            sudoku.setTimeLeft(GAME_TIME);
            puzzle = null;
        }
        blinkRedCnt = 0;
        Menu.animadedStress = false;
        isEnd = false;
        isUp = false;
        isDown = false;
        isLeft = false;
        isRight = false;
        isPenAnimatied = false;
        isEraserAnimated = false;
        penFrame = 0;
        animYOffset = 0;
        isMarkRow = MenuCanvas.markRow.getValue() == 0;
        isMarkColumn = MenuCanvas.markColumn.getValue() == 0;
        isTutorial = MenuCanvas.tutorial.getValue() == 0;
        isSubMenu = false;
        isPenMode = true;
        if (isSolverMode) {
            subMenu = creatorMenu;
        } else {
            subMenu = gameMenu;
        }
        sound.value = MenuCanvas.sound.value;
        tutorial.value = MenuCanvas.tutorial.value;
        markRow.value = MenuCanvas.markRow.value;
        markColumn.value = MenuCanvas.markColumn.value;
    }

    /**
     * Loads the game images with prefix "g" and derives the cell and cloud geometry from their
     * sizes. Any exception is swallowed, which can leave the image fields partly set. The method
     * always ends by creating a new GridSolver.
     */
    public void initGraph() {
        try {
            imgCommon = new Image[GAME_IMG_CNT];
            parent.loadImages("g", imgCommon);
            imgSquare = imgCommon[0];
            squareSize = imgSquare.getWidth();
            cellSize = (squareSize - EDGE) / 3;
            imgCorn = imgCommon[1];
            imgProfessor = imgCommon[2];
            imgPencil = MenuCanvas.imgPen;
            imgEraser = imgCommon[3];
            imgLips = new Image[3];
            imgLips[0] = imgCommon[4];
            imgLips[1] = imgCommon[5];
            imgLips[2] = imgCommon[6];
            lipsNr = 0;
            cloudX = sX - (CLOUD_WIDTH >> 1);
            cloudY = MY - imgProfessor.getHeight();
            cloudHeight = 4 + LINES_IN_TEXT * FONT_HEIGHT + (SM_BORDER << 1);
        } catch (Exception ex) {
        }
        Runtime.getRuntime().freeMemory();
        gridSolver = new GridSolver((byte) 3);
    }

    /**
     * Maps a cell's kind to a glyph offset for its figure. Kinds are checked in priority order, so
     * WRONG wins over HIGHLIGHTED, then EXPOSED, then FILLED. It runs during paint, and on the
     * first WRONG cell it also opens the mistake hint once when tutorials are on.
     */
    public int setAlphabet(int x, int y) {
        if (sudoku.isKind(x, y, SudokuPuzzle.WRONG)) {
            if (isTutorial && isMistakeTxt) {
                isMistakeTxt = false;
                activeTxt = mistakeTxt;
            }
            // Returning the font id minus one means the figure 1..9 added in paint() maps to the
            // nine glyphs id..id+8 of that style. 0 means the default glyph set.
            return IDMistakeFont - 1;
        }
        if (sudoku.isKind(x, y, SudokuPuzzle.HIGHLIGHTED)) {
            return IDHighLightedFont - 1;
        }
        if (sudoku.isKind(x, y, SudokuPuzzle.EXPOSED)) {
            return IDExposedFont - 1;
        }
        if (sudoku.isKind(x, y, SudokuPuzzle.FILLED)) {
            return IDFilledFont - 1;
        }
        return 0;
    }

    /**
     * Copies this screen's slider values back to the main menu. A finished game also disables the
     * main menu's continue item.
     */
    public void dispose() {
        MenuCanvas.sound.value = sound.value;
        MenuCanvas.tutorial.value = tutorial.value;
        MenuCanvas.markRow.value = markRow.value;
        MenuCanvas.markColumn.value = markColumn.value;
        if (isEnd) {
            parent.menuCanvas.continueGame.Active = false;
        }
    }

    /**
     * Releases every image reference and the solver, then requests garbage collection. initGraph
     * must run again before the next paint or solve.
     */
    public void disposeGraph() {
        if (imgCommon != null) {
            for (int i = 0; i < GAME_IMG_CNT; i++) {
                imgCommon[i] = null;
            }
        }
        imgCommon = null;
        imgSquare = null;
        imgCorn = imgProfessor = imgEraser = imgPencil = null;
        imgLips = null;
        gridSolver = null;
        System.gc();
    }

    /**
     * Starts the creator on a new board, optionally pre-filled with a saved grid and no solution.
     * The solver-intro hint is shown only when tutorials are on.
     */
    public void startCreating(int[][] puzzle) {
        sudoku = new SudokuPuzzle();
        if (puzzle != null) {
            sudoku.fill(null, puzzle);
        }
        isSolverMode = true;
        isMistakeTxt = true;
        isRulesTxt = true;
        isTutorial = MenuCanvas.tutorial.getValue() == 0;
        if (isTutorial && isRulesTxt) {
            activeTxt = solverText;
            isRulesTxt = false;
        } else {
            activeTxt = null;
        }
    }

    /**
     * Returns the solver's result code, which callers use as an index into solverResponse.
     * gridSolver must not be null, so initGraph or createGridSolver has to have run.
     */
    public int solvePuzzle(int[][] puzzle) {
        return gridSolver.solve(puzzle, true);
    }

    /**
     * Copies the solver's last result into a new [row][column] array, taking the absolute value of
     * each cell read from the solver. It is only meaningful after solvePuzzle has returned a
     * solution.
     */
    public int[][] getSolvedPuzzle() {
        int tab[][] = new int[9][9];
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                tab[y][x] = Math.abs(gridSolver.get(y, x));
            }
        }
        return tab;
    }

    /**
     * Only prepares a new game. It resets the tutorial flags, leaves creator mode, shows the rules
     * hint in tutorial mode and creates an empty board. Loading the puzzle is deferred to init()
     * through the startGame flag.
     */
    public void startGame(int lvl) {
        level = lvl;
        pointsMode = true;
        isPencilTxt = true;
        isMistakeTxt = true;
        isRulesTxt = true;
        isHighLightTxt = true;
        isSolverMode = false;
        isPenMode = true;
        isTutorial = MenuCanvas.tutorial.getValue() == 0;
        subMenu = gameMenu;
        if (isTutorial && isRulesTxt) {
            activeTxt = rulesTxt;
            isRulesTxt = false;
        }
        startGame = true;
        sudoku = null;
        sudoku = new SudokuPuzzle();
    }

    /**
     * Reads puzzle number puzzle_number from the resource named after the level. Each puzzle is 81
     * consecutive characters, so puzzle 3 starts after skipping 243. Each character's read() value
     * is stored as it is, row by row.
     */
    static public int[][] getPuzzle(int level_selected, int puzzle_number) {
        int[][] puzzle = new int[9][9];
        InputStream in = null;
        InputStreamReader isr = null;
        try {
            in = MainCanvas.midlet.getClass().getResourceAsStream("/" + level_selected);
            isr = new InputStreamReader(in);
            isr.skip(puzzle_number * 81);
            for (int y = 0; y < 9; y++) {
                for (int x = 0; x < 9; x++) {
                    puzzle[y][x] = isr.read();
                }
            }
            puzzle = mutate(puzzle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            isr.close();
        } catch (Exception ex) {
        }
        isr = null;
        in = null;
        return puzzle;
    }

    /**
     * Applies 0 to 3 rounds of transforms, each of which keeps a valid grid valid: swap two figure
     * values, maybe transpose, swap outer rows within bands, maybe rotate, swap the outer bands. A
     * second generator seeded from the first supplies the second figure and the rotate decision.
     */
    static public int[][] mutate(int[][] puzzle) {
        Random r = new Random(System.currentTimeMillis());
        Random r2 = new Random( System.currentTimeMillis() % Math.abs(r.nextInt()) );
        int lopp = Math.abs(r.nextInt() % 4);
        for (int i = 0; i < lopp; i++) {
            // n1 and n2 each fall in 1..9 and may be equal, in which case the value swap changes
            // nothing.
            int n1 = Math.abs((r.nextInt() % 9)) + 1;
            int n2 = Math.abs((r2.nextInt() % 9)) + 1;
            puzzle = mutatePairOfNumbers(puzzle, n1, n2);
            if (Math.abs(r.nextInt() % 2) == 0) {
                puzzle = mirroreGrid(puzzle);
            }
            puzzle = mutatePairOfLines(puzzle, Math.abs(r.nextInt() % 3));
            if (Math.abs(r2.nextInt() % 2) == 0) {
                puzzle = turnGrid90(puzzle);
            }
            puzzle = mutatePairOfBlocks(puzzle);
        }
        return puzzle;
    }

    /**
     * Swaps two values across the whole grid in place, e.g. with n1 = 3 and n2 = 7 every 3 becomes
     * 7 and every 7 becomes 3. Other values are untouched.
     */
    static public int[][] mutatePairOfNumbers(int[][] puzzle, int n1, int n2) {
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                if (puzzle[y][x] == n1) {
                    puzzle[y][x] = n2;
                } else if (puzzle[y][x] == n2) {
                    puzzle[y][x] = n1;
                }
            }
        }
        return puzzle;
    }

    /**
     * Swaps rows 0 and 2 of the chosen band by exchanging row references in place. For an outer
     * band the other outer band's rows are swapped too: band 0 swaps rows 0 and 2, then rows 6 and
     * 8, while band 1 swaps only rows 3 and 5.
     */
    static public int[][] mutatePairOfLines(int[][] puzzle, int number_of_block) {
        int tmp;
        int temp[];
        int l1 = 0;
        int l2 = 2;
        if (l1 != l2) {
            tmp = 3 * number_of_block + l1;
            temp = puzzle[tmp];
            puzzle[tmp] = puzzle[3 * number_of_block + l2];
            puzzle[3 * number_of_block + l2] = temp;
        } else {
            return puzzle;
        }
        if (number_of_block != 1) {
            number_of_block = number_of_block == 0 ? 2 : 0;
            tmp = 3 * number_of_block + l1;
            temp = puzzle[3 * number_of_block + l2];
            puzzle[3 * number_of_block + l2] = puzzle[tmp];
            puzzle[tmp] = temp;
        }
        return puzzle;
    }

    /**
     * Exchanges the top band (rows 0 to 2) with the bottom band (rows 6 to 8) by swapping row
     * references in place.
     */
    static public int[][] mutatePairOfBlocks(int[][] puzzle) {
        int temp[];
        int block1 = 0;
        int block2 = 2;
        for (int i = 0; i < 3; i++) {
            temp = puzzle[3 * block1 + i];
            puzzle[3 * block1 + i] = puzzle[3 * block2 + i];
            puzzle[3 * block2 + i] = temp;
        }
        return puzzle;
    }

    /**
     * Returns a new grid rotated a quarter turn clockwise. New row y is old column y read from the
     * bottom up, so the old bottom-left cell [8][0] becomes the new top-left cell.
     */
    static public int[][] turnGrid90(int[][] puzzle) {
        int[][] temp = new int[9][9];
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                temp[y][x] = puzzle[8 - x][y];
            }
        }
        return temp;
    }

    /**
     * Returns a new grid that is the transpose of the input, mirrored across the main diagonal so
     * that cell [y][x] takes the old [x][y].
     */
    static public int[][] mirroreGrid(int[][] puzzle) {
        int[][] temp = new int[9][9];
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                temp[y][x] = puzzle[x][y];
            }
        }
        return temp;
    }

    /**
     * Per-frame update. Text clouds animate, and with no text or menu open the cursor auto-repeats
     * and the tool animation advances. Otherwise the lips image changes. The red-frame counter
     * always counts down.
     */
    public void run() {
        if (activeTxt != null) {
            activeTxt.run();
        }
        if (activeTxt == null && !isSubMenu) {
            keyFrame++;
            // The first frame after a press moves once. After that nothing moves until keyFrame
            // passes ONE_KEY_FRAMES, then the cursor moves every frame: pressed at 0, it moves at
            // frame 1 and again from frame 4 on.
            if (keyFrame > ONE_KEY_FRAMES || oneKeyDone == false) {
                if (isLeft) {
                    sudoku.cursorLeft();
                } else if (isRight) {
                    sudoku.cursorRight();
                } else if (isUp) {
                    sudoku.cursorUp();
                } else if (isDown) {
                    sudoku.cursorDown();
                }
                oneKeyDone = true;
            }

            if (isPenAnimatied || isEraserAnimated) {
                penFrame--;
                // Java's remainder keeps the sign, so each jitter offset falls in -4..4.
                animYOffset = MenuCanvas.rand.nextInt() % 5;
                animXOffset = MenuCanvas.rand.nextInt() % 5;
                // penFrame starts at cellSize, so each animation lasts cellSize frames before both
                // tool flags are cleared.
                if (penFrame == 0) {
                    isPenAnimatied = false;
                    isEraserAnimated = false;
                }
            }
        } else {
            // Redraws until the index differs from the current one, so the lips visibly change on
            // every frame.
            int rand = Math.abs((MenuCanvas.rand.nextInt() % 3));
            while (lipsNr == rand) {
                rand = Math.abs((MenuCanvas.rand.nextInt() % 3));
            }
            lipsNr = rand;
        }
        if (blinkRedCnt > 0) {
            blinkRedCnt--;
        }
    }

    /**
     * Writes the board, then the mode, the packed slot and level byte, and the four hint flags.
     * loadState must read them in exactly this order. Write errors are silently ignored.
     */
    public void saveGame(DataOutputStream dos) {
        try {
            sudoku.saveState(dos);
            dos.writeBoolean(isSolverMode);
            dos.writeByte(MainCanvas.pack(GridNumber, level));
            dos.writeBoolean(isRulesTxt);
            dos.writeBoolean(isPencilTxt);
            dos.writeBoolean(isMistakeTxt);
            dos.writeBoolean(isHighLightTxt);
        } catch (Exception ex) {
        }
    }

    /**
     * Replaces the board and reads fields in the order saveGame wrote them. A read error leaves
     * the remaining fields unchanged, and isTutorial is always refreshed from the main menu's
     * slider afterwards.
     */
    public void loadState(DataInputStream dis) {
        try {
            sudoku = new SudokuPuzzle();
            sudoku.loadState(dis);
            isSolverMode = dis.readBoolean();
            byte pack = dis.readByte();
            GridNumber = MainCanvas.unpackOld(pack);
            level = MainCanvas.unpackYoung(pack);
            isRulesTxt = dis.readBoolean();
            isPencilTxt = dis.readBoolean();
            isMistakeTxt = dis.readBoolean();
            isHighLightTxt = dis.readBoolean();
        } catch (Exception ex) {
        }
        isTutorial = MenuCanvas.tutorial.getValue() == 0;
    }
}
