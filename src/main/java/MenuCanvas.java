/*
 * Builds a fixed tree of menus, text pages and items for a Sudoku game, and turns soft-key and
 * fire presses into moves through that tree, game starts, score screens and yes/no prompts. The
 * constructor must run first because it creates every menu in static fields that the other methods
 * then read and change. actionKeyPressed switches activeMenu or sets the isTotal/isBestTime flags,
 * and paint draws whatever those fields select. initGraph must load the images before paint draws
 * them. saveMenu and loadMenu write and read settings, scores and three editable grids in one
 * matching byte order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class MenuCanvas extends SubCanvas {

	/**
	 * SUDOKU_HEIGHT is the base offset used when centring prompts and score screens vertically,
	 * and LINES_IN_TEXT is the line count every TextMenu is built with.
	 */
	public final static int
		SIGN_X = 2,
		MAX_PENCIL_MARK_COUNT = 6,
		SIGN_Y = 1,
		SUDOKU_HEIGHT = 85,
		LINES_IN_TEXT = 10,
		LINES_SPACE = 1;
	/**
	 * Vertical position passed to the menu and score painting. It is set only when a cancel prompt
	 * or a score screen opens, and otherwise keeps its last value (0 at class load).
	 */
	public static int MENU_Y;
	public final static boolean ALLWAYS_GRAPH = true;
	/**
	 * MENU_X is the horizontal centre for score-screen text and the x passed to ordinary menu
	 * painting.
	 */
	public final static int LOGO_TIME = 25,
			MENU_X = 52,
			SMALL_REC_HEIGHT = 10,
			SLIDE_SPACE = 3;
	/**
	 * Copied from BPFontReader in the constructor, so they are valid only after it has run.
	 */
	public static int FONT_HEIGHT,
			SMALLFONT_HEIGHT,
			SOFT_KEYS_FONT_HEIGHT;

	public MainCanvas parent;
	/**
	 * activeMenu receives every key, paint and run call, and lastMenu remembers the menu to return
	 * to from the cancelTxt prompt.
	 */
	public static Menu
			activeMenu,
			lastMenu;
	public static int diagramNumber = 0;
	/**
	 * While either flag is set, paint shows a score screen instead of the menu, and the next key
	 * press only clears it.
	 */
	public boolean
			isTotal = false,
			isBestTime = false;
	public static int totalPoints = 0;
	/**
	 * Four rows of four times. The best-time screen and resetScores use rows 0 to 2 only, while
	 * saveMenu and loadMenu carry all four rows.
	 */
	public static int bestTimes[][];
	// GRAPH
	public static int COM_IMG_CNT;
	public static Image imgCommon[];
	public final static int MENU_IMG_CNT = 2;
	public static Image imgMenu[];
	public static Image
		imgArrowUp,
		imgArrowDown,
		imgPen,
		imgBack,
		imgStress;
	public int logoCounter = MenuCanvas.LOGO_TIME;
	public static Image imgNote;
	public static int stressFrame = 0;
	// GAME
	public static int solverGrids[][][];
	/**
	 * Marks which grids hold a saved puzzle, and gates the playsolver item for the chosen diagram.
	 */
	public boolean isSolverGrid[];
	public static Random rand;

	// menus
	public static Menu
			mainMenu,
			newGameMenu,
			solverMenu,
			highScoresMenu,
			settingsMenu,
			helpMenu,
			exitMenu,
			resetScoresMenu,
			netModeMenu,
			diagramMenu;
	public static TextMenu
			rulesTxt,
			controlsTxt,
			pointsTxt,
			aboutTxt,
			cancelTxt;
	// menuItems
	public static MenuItem
			continueGame,
			newGame,
			solver,
			highScores,
			settings,
			help,
			about,
			exit,
			exitTxt,
			easy,
			medium,
			hard,
			netMode,
			diagram1,
			diagram2,
			diagram3,
			edit,
			playsolver,
			playNetMode,
			getNew,
			total,
			HSEasy,
			HSMedium,
			HSHard,
			hSDailySudoku;

	public static SlideItem
			sound,
			tutorial,
			markRow,
			markColumn;
	public static MenuItem
			resetScores,
			resetScoresTxt1,
			resetScoresTxt2,
			rules,
			controls,
			points;

	// items IDs
	public final static int
			IDContinueOn = 0,
			IDNewGame = 2,
			IDsolver = 3,
			IDHighScores = 4,
			IDSettings = 5,
			IDHelp = 6,
			IDAbout = 7,
			IDExit = 8,
			// levels
			IDEasy = 9,
			IDMedium = 10,
			IDHard = 11,
			IDNetMode = 12,
			IDPlay = 13,
			IDGetNew = 15,
			IDDiagram1 = 16,
			IDDiagram2 = 17,
			IDDiagram3 = 18,
			IDEdit = 19,
			IDSend = 20,
			IDTotal = 22,
			IDBestTime = 23,
			IDSendScores = 24,
			IDGetScores = 25;

	/**
	 * The *Txt IDs are page contents for TextMenu. IDBack, IDYes, IDNo and IDSelect are the
	 * soft-key labels drawn at the screen bottom.
	 */
	public final static int
			// slide settings
			IDSound = 26,
			IDResetScores = 27,
			IDSoundLevels = 28,
			IDRules = 34,
			IDControls = 35,
			IDPoints = 36,
			IDRulesTxt = 37,
			IDControlTxt = 38,
			IDPointsTxt = 39,
			IDAboutTxt = 40,
			IDExitTxt = 41,
			IDResetScoresTxt1 = 42,
			IDResetScoresTxt2 = 43,
			// soft keys
			IDBack = 44,
			IDYes = 45,
			IDNo = 46,
			IDSelect = 47;
	public final static int
			IDMarkRow = 58,
			IDMarkColumn = 59,
			// Slides
			IDOn = 60,
			// slides
			IDTutorial = 62,
			IDCancelTxt = 89;


	/**
	 * Builds every menu and item once and wires each submenu's parent, which actSOFT2 follows back.
	 * Font heights must already be loaded in BPFontReader. Any exception during construction is
	 * swallowed, leaving later menus null.
	 */
	public MenuCanvas(MainCanvas parent) {

		// Must be set before initCommonGraph sizes imgCommon from it.
		COM_IMG_CNT = 4;
		bestTimes = new int[4][4];
		FONT_HEIGHT = BPFontReader.fontHeight[0];
		SOFT_KEYS_FONT_HEIGHT = BPFontReader.fontHeight[6];
		SMALLFONT_HEIGHT = BPFontReader.fontHeight[7];

		try {
			this.parent = parent;
			// menuItems
			continueGame = new MenuItem(IDContinueOn, 1,
					FONT_HEIGHT);
			// Stays inactive until a game or edit starts, so selecting it is ignored and the main
			// menu opens on the new game item.
			continueGame.Active = false;
			newGame = new MenuItem(IDNewGame,
					1, FONT_HEIGHT);
			solver = new MenuItem(IDsolver, 1, FONT_HEIGHT);
			highScores = new MenuItem(IDHighScores, 1,
					FONT_HEIGHT);
			settings = new MenuItem(IDSettings, 1,
					FONT_HEIGHT);
			help = new MenuItem(IDHelp, 1, FONT_HEIGHT);
			about = new MenuItem(IDAbout, 1, FONT_HEIGHT);
			exit = new MenuItem(IDExit, 1, FONT_HEIGHT);
			exitTxt = new MenuItem(IDExitTxt, 1, FONT_HEIGHT);

			easy = new MenuItem(IDEasy, 1, FONT_HEIGHT);
			medium = new MenuItem(IDMedium, 1, FONT_HEIGHT);
			hard = new MenuItem(IDHard, 1, FONT_HEIGHT);
			netMode = new MenuItem(IDNetMode, 1, FONT_HEIGHT);

			// playNetMode and playsolver share the IDPlay label and are told apart only by
			// identity in actionKeyPressed.
			playNetMode = new MenuItem(IDPlay, 1, FONT_HEIGHT);
			getNew = new MenuItem(IDGetNew, 1, FONT_HEIGHT);

			diagram1 = new MenuItem(IDDiagram1, 1, FONT_HEIGHT);
			diagram2 = new MenuItem(IDDiagram2, 1, FONT_HEIGHT);
			diagram3 = new MenuItem(IDDiagram3, 1, FONT_HEIGHT);
			edit = new MenuItem(IDEdit, 1, FONT_HEIGHT);
			playsolver = new MenuItem(IDPlay, 1, FONT_HEIGHT);

			total = new MenuItem(IDTotal, 1, FONT_HEIGHT);
			// The high-score items reuse the level label IDs, so they show the same text as the
			// level choices.
			HSEasy = new MenuItem(IDEasy, 1, FONT_HEIGHT);
			HSMedium = new MenuItem(IDMedium, 1, FONT_HEIGHT);
			HSHard = new MenuItem(IDHard, 1, FONT_HEIGHT);
			hSDailySudoku = new MenuItem(IDNetMode, 1,
					FONT_HEIGHT);

			sound = new SlideItem(IDSound, IDSoundLevels,
					2, 1, FONT_HEIGHT);
			tutorial = new SlideItem(IDTutorial, IDOn,
					2, 1, FONT_HEIGHT);
			markRow = new SlideItem(IDMarkRow, IDOn,
					2, 1, FONT_HEIGHT);
			markColumn = new SlideItem(IDMarkColumn, IDOn,
					2, 1, FONT_HEIGHT);

			resetScores = new MenuItem(IDResetScores, 1,
					FONT_HEIGHT);
			resetScoresTxt1 = new MenuItem(IDResetScoresTxt1,
					1, FONT_HEIGHT);
			resetScoresTxt2 = new MenuItem(IDResetScoresTxt2,
					1, FONT_HEIGHT);

			rules = new MenuItem(IDRules, 1, FONT_HEIGHT);
			controls = new MenuItem(IDControls, 1, FONT_HEIGHT);
			points = new MenuItem(IDPoints, 1, FONT_HEIGHT);

			// menus
			mainMenu = new Menu(MX, MY, 1);
			mainMenu.addItem(continueGame);
			mainMenu.addItem(newGame);
			mainMenu.addItem(solver);
			mainMenu.addItem(highScores);
			mainMenu.addItem(settings);
			mainMenu.addItem(help);
			mainMenu.addItem(about);
			mainMenu.addItem(exit);
			// Index 1 is newGame, because continueGame at index 0 cannot be chosen yet.
			activeMenu = mainMenu;
			activeMenu.selected = 1;

			newGameMenu = new Menu(MX, MY, 1);
			newGameMenu.addItem(easy);
			newGameMenu.addItem(medium);
			newGameMenu.addItem(hard);
			// The online entry is added only when SudokuMidlet.ONLINE is set, so the item counts
			// of newGameMenu and highScoresMenu depend on it.
			if (SudokuMidlet.ONLINE) {
				newGameMenu.addItem(netMode);
			}
			newGameMenu.parent = mainMenu;

			solverMenu = new Menu(MX, MY, 1);
			solverMenu.addItem(diagram1);
			solverMenu.addItem(diagram2);
			solverMenu.addItem(diagram3);
			solverMenu.parent = mainMenu;

			highScoresMenu = new Menu(MX, MY, 1);
			highScoresMenu.addItem(total);
			highScoresMenu.addItem(HSEasy);
			highScoresMenu.addItem(HSMedium);
			highScoresMenu.addItem(HSHard);
			if (SudokuMidlet.ONLINE) {
				highScoresMenu.addItem(hSDailySudoku);
			}
			highScoresMenu.parent = mainMenu;

			settingsMenu = new Menu(MX, MY, 1);
			settingsMenu.addItem(sound);
			settingsMenu.addItem(tutorial);
			settingsMenu.addItem(markRow);
			settingsMenu.addItem(markColumn);
			settingsMenu.addItem(resetScores);
			settingsMenu.parent = mainMenu;

			helpMenu = new Menu(MX, MY, 1);
			helpMenu.addItem(rules);
			helpMenu.addItem(controls);
			helpMenu.addItem(points);
			helpMenu.parent = mainMenu;

			netModeMenu = new Menu(MX, MY, 1);
			netModeMenu.addItem(playNetMode);
			netModeMenu.addItem(getNew);
			// Back from the online submenu leads to the new game menu, not the main menu.
			netModeMenu.parent = newGameMenu;

			diagramMenu = new Menu(MX, MY, 1);
			diagramMenu.addItem(edit);
			diagramMenu.addItem(playsolver);
			diagramMenu.parent = solverMenu;

			exitMenu = new Menu(MX, MY, 1);
			exitMenu.addItem(exitTxt);
			exitMenu.parent = mainMenu;
			exitMenu.noStress();

			resetScoresMenu = new Menu(MX, MY, 1);
			resetScoresMenu.addItem(resetScoresTxt1);
			resetScoresMenu.addItem(resetScoresTxt2);
			resetScoresMenu.parent = settingsMenu;
			resetScoresMenu.noStress();
			// txt menus
			rulesTxt = new TextMenu(MX, MY, IDRulesTxt, LINES_IN_TEXT,
					FONT_HEIGHT, 1, 10);
			rulesTxt.parent = helpMenu;

			controlsTxt = new TextMenu(MX, MY, IDControlTxt, LINES_IN_TEXT,
					FONT_HEIGHT, 1, 10);
			controlsTxt.parent = helpMenu;

			pointsTxt = new TextMenu(MX, MY, IDPointsTxt, LINES_IN_TEXT,
					FONT_HEIGHT, 1, 10);
			pointsTxt.parent = helpMenu;

			aboutTxt = new TextMenu(MX, MY, IDAboutTxt, LINES_IN_TEXT,
					FONT_HEIGHT, 1, 10);
			aboutTxt.parent = mainMenu;

			cancelTxt = new TextMenu(MX, MY, IDCancelTxt, LINES_IN_TEXT,
					FONT_HEIGHT, 1, 10);
			// No parent is needed, because actionKeyPressed handles cancelTxt before any
			// back-to-parent logic and never follows its parent.
			cancelTxt.parent = null;

		} catch (Exception e) {
		}

		// GAME

		solverGrids = new int[3][9][9];

		// No grid counts as saved until savePuzzle or loadMenu marks it.
		isSolverGrid = new boolean[3];
		for (int k = 0; k < 3; k++) {
			isSolverGrid[k] = false;
		}

		rand = new Random();
		// Seeding from the clock gives a different sequence each run.
		rand.setSeed(System.currentTimeMillis());

	}

	
	/**
	 * Handles menu keys in order: dismiss a score screen, then the cancel prompt, then the exit
	 * and reset prompts and text pages, then back, then select and navigation, and finally the
	 * menu click sound.
	 */
	public void actionKeyPressed(int actionKey, int key) {

		// Any key dismisses a score screen and redraws the high-score menu that stayed active
		// underneath.
		if (isTotal || isBestTime) {
			activeMenu.show();
			isTotal = false;
			isBestTime = false;
			return;
		}

		if (activeMenu == cancelTxt) {
			switch (actionKey) {
				// left soft key
				case MainCanvas.actSOFT1: {
					// The running game is dropped and lastMenu comes back. The code then breaks
					// instead of returning, so actSOFT1 falls through to the select handling below.
					// It acts on the item still selected in lastMenu, and with continueGame now
					// inactive, the pending start or edit goes ahead.
					continueGame.Active = false;
					activeMenu = lastMenu;
					break;
				}
				// right soft key
				case MainCanvas.actSOFT2: {
					// Answering no keeps the running game and returns to the menu the choice came
					// from.
					activeMenu = lastMenu;
					activeMenu.show();
					return;
				}
				// The prompt ignores every key except the two soft keys.
				default: return;
			}
		}

		if (activeMenu == exitMenu) {
			// On the exit and reset prompts, only actSOFT1 is handled here. actSOFT2 falls through to
			// the generic back handling below.
			if (actionKey == MainCanvas.actSOFT1) {
				// Confirming exit ends the application through the parent canvas.
				parent.theEnd();
				return;
			}
		} else if (activeMenu == resetScoresMenu) {
			if (actionKey == MainCanvas.actSOFT1) {
				resetScores();
				// Reset is reached from settings at main-menu index 4. Stepping back to index 3
				// (high scores) matches the high-score view opened next.
				mainMenu.selected--;
				activeMenu = highScoresMenu;
				// Index 0 is the total item, and isTotal then shows the freshly zeroed total.
				activeMenu.selected = 0;
				activeMenu.show();
				isTotal = true;
				return;
			}
		} else if (activeMenu instanceof TextMenu) {
			activeMenu.keyPressed(actionKey);
			return;
		}
		// actSOFT2 goes back to the parent menu. On the main menu it has no parent, so the
		// selection jumps to the last item, exit. The key then reaches the default branch below.
		if (actionKey == MainCanvas.actSOFT2) {
			if (activeMenu != mainMenu) {
				activeMenu = activeMenu.parent;
				activeMenu.show();
				return;
			} else
				activeMenu.selected = activeMenu.items.size() - 1;
		}
		// The sound state is recorded before the key acts, so a press that turns sound off still
		// plays one final click.
		int prevSound = 0;
		if (sound.value == 1) {
			prevSound = 1;
		}
		switch (actionKey) {
			// select key
			case MainCanvas.actFIRE: {
			}
			case MainCanvas.actSOFT1:{
				MenuItem menuItem = activeMenu.getSelected();
				// Inactive items, such as continue before a game or playsolver for an empty grid,
				// return early with no sound.
				if (!menuItem.Active) return;
				if (menuItem == continueGame) {
					parent.changeCanvas(parent.gameCanvas);
				} else if (menuItem == newGame) {
					activeMenu = newGameMenu;
					activeMenu.selected = 0;
					activeMenu.show();
				} else if (menuItem == easy || menuItem == medium ||
								menuItem == hard) {
					// With a game running, the cancel prompt opens first. lastMenu keeps this menu
					// and its selection, so a yes replays the same choice. MENU_Y centres the
					// prompt: for example, with MY 208 and a soft-key font of 10, it is 85 + ((208
					// - 107) >> 1) - h/2 = 135 - h/2.
					if (continueGame.Active) {
						lastMenu = activeMenu;
						activeMenu = cancelTxt;
						activeMenu.selected = 0;
						activeMenu.show();
						MENU_Y = SUDOKU_HEIGHT +
						((MY - (87 + 2 * SOFT_KEYS_FONT_HEIGHT)) >> 1) -
						(activeMenu.h >> 1);
						break;
					} else {
						// Easy maps to level 0, medium to 1 and hard to 2.
						startGame(menuItem == easy ? 0 :
								menuItem == medium ? 1 :
										2);
					}
				} else if (menuItem == solver) {
					activeMenu = solverMenu;
					activeMenu.selected = 0;
					activeMenu.show();
				} else if (menuItem == diagram1) {
					// GridNumber records the chosen diagram for the following edit or playsolver
					// selection, and playsolver is enabled only if that grid has been saved.
					parent.gameCanvas.GridNumber = 0;
					playsolver.Active = isSolverGrid[0];
					activeMenu = diagramMenu;
					activeMenu.selected = 0;
					activeMenu.show();
				} else if (menuItem == diagram2) {
					playsolver.Active = isSolverGrid[1];
					parent.gameCanvas.GridNumber = 1;
					activeMenu = diagramMenu;
					activeMenu.selected = 0;
					activeMenu.show();
				} else if (menuItem == diagram3) {
					playsolver.Active = isSolverGrid[2];
					parent.gameCanvas.GridNumber = 2;
					activeMenu = diagramMenu;
					activeMenu.selected = 0;
					activeMenu.show();
				} else if (menuItem == edit) {
					if (continueGame.Active) {
						lastMenu = activeMenu;
						activeMenu = cancelTxt;
						activeMenu.selected = 0;
						activeMenu.show();
						MENU_Y = SUDOKU_HEIGHT +
								((MY - (87 + 2 * SOFT_KEYS_FONT_HEIGHT)) >> 1) -
								(activeMenu.h >> 1);
						break;
					} else {
						editGrid(parent.gameCanvas.GridNumber);
					}
				} else if (menuItem == playsolver) {
					if (continueGame.Active) {
						lastMenu = activeMenu;
						activeMenu = cancelTxt;
						activeMenu.selected = 0;
						activeMenu.show();
						MENU_Y = SUDOKU_HEIGHT +
								((MY - (87 + 2 * SOFT_KEYS_FONT_HEIGHT)) >> 1) -
								(activeMenu.h >> 1);
						break;
					} else {
						startGridGame(parent.gameCanvas.GridNumber);
					}
				} else if (menuItem == highScores) {
					activeMenu = highScoresMenu;
					activeMenu.selected = 0;
					activeMenu.show();
				} else if (menuItem == settings) {
					activeMenu = settingsMenu;
					activeMenu.selected = 0;
					activeMenu.show();
				} else if (menuItem == help) {
					activeMenu = helpMenu;
					activeMenu.selected = 0;
					activeMenu.show();
				} else if (menuItem == rules) {
					activeMenu = rulesTxt;
					activeMenu.selected = 0;
					activeMenu.show();
				} else if (menuItem == controls) {
					activeMenu = controlsTxt;
					activeMenu.selected = 0;
					activeMenu.show();
				} else if (menuItem == points) {
					activeMenu = pointsTxt;
					activeMenu.selected = 0;
					activeMenu.show();
				} else if (menuItem == about) {
					activeMenu = aboutTxt;
					activeMenu.selected = 0;
					activeMenu.show();
				} else if (menuItem == exit) {
					activeMenu = exitMenu;
					activeMenu.selected = 0;
					activeMenu.show();
				} else if (menuItem == netMode) {
					activeMenu = netModeMenu;
					activeMenu.selected = 0;
					activeMenu.show();
				} else if (menuItem == resetScores) {
					activeMenu = resetScoresMenu;
					activeMenu.selected = 0;
					activeMenu.show();
				} else if (menuItem == total) {
					// The total screen has two lines, the label and the number. Starting one font
					// height above the centre line places them around it.
					isTotal = true;
					MENU_Y = SUDOKU_HEIGHT +
							((MY - (87 + 2 * SOFT_KEYS_FONT_HEIGHT)) >> 1) -
							FONT_HEIGHT;
				} else if (menuItem == HSEasy || menuItem == HSMedium ||
									 menuItem == HSHard) {
					isBestTime = true;
					// The best-time screen has a header plus four time rows, each FONT_HEIGHT + 1
					// apart, so 5 * FONT_HEIGHT + 4 pixels tall. Half of that is placed above the
					// centre line.
					MENU_Y = SUDOKU_HEIGHT +
									((MY - (87 + 2 * SOFT_KEYS_FONT_HEIGHT)) >> 1) -
									((5 * FONT_HEIGHT + 4) >> 1);
				}  else if (menuItem instanceof SlideItem) {
					((SlideItem) menuItem).increment();
				}
				// Every select path above except the early returns ends here, and so reaches the
				// sound handling below.
				break;
			}
			default: {
				// Any other key, such as up or down, goes to the active menu for its own
				// navigation.
				activeMenu.keyPressed(actionKey);
			}
		}

		// Copies the sound setting into the game canvas, so both screens share it after each key.
		GameCanvas.sound.value = sound.value;
		if (sound.value == 1 || prevSound != 0) {
			SudokuMidlet.playSound(SudokuMidlet.MENU);
		}
	}

	/**
	 * Stores the caller's array reference itself, so later changes to that array also change the
	 * saved grid, and marks the grid playable.
	 */
	public void savePuzzle(int[][] grid, int gridNumber) {
		isSolverGrid[gridNumber] = true;
		solverGrids[gridNumber] = grid;
	}

	/**
	 * Marks a game as running, so later level or diagram choices ask for confirmation, then opens
	 * the stored grid for editing.
	 */
	public void editGrid(int gridNumber) {
		continueGame.Active = true;
		parent.gameCanvas.startCreating(solverGrids[gridNumber]);
		parent.changeCanvas(parent.gameCanvas);
	}

	public void startGame(int gameLevel) {
		continueGame.Active = true;
		parent.gameCanvas.startGame(gameLevel);
		parent.changeCanvas(parent.gameCanvas);
	}

	/**
	 * Loads the stored grid as in editGrid, then switches the game canvas into solver play before
	 * showing it.
	 */
	public void startGridGame(int gridNumber) {
		continueGame.Active = true;
		parent.gameCanvas.startCreating(solverGrids[gridNumber]);
		parent.gameCanvas.startPlayingInSolverMode();
		parent.changeCanvas(parent.gameCanvas);
	}

	/**
	 * Only text pages react to key releases.
	 */
	public void actionKeyReleased(int actionKey, int key) {
		if (activeMenu instanceof TextMenu) {
			activeMenu.keyReleased(actionKey);
		}
	}

	/**
	 * Draws a text page, a score screen or an ordinary menu, then soft-key labels that match what
	 * actionKeyPressed does with each soft key.
	 */
	public void paint(Graphics g) {
		g.setClip(0, 0, MX, MY);
		if (activeMenu instanceof TextMenu && activeMenu != cancelTxt) {
			g.drawImage(imgNote, 0, 0, 0);
			// The back label is right-aligned to x = 174 by subtracting its width.
			BPFontReader.drawGraphicText(IDBack, 0, 174 - BPFontReader.getGraphicTextWidth(IDBack, 0), MY - SOFT_KEYS_FONT_HEIGHT - 1, g);
			activeMenu.paint(g, sX, MENU_Y);
			return;
		} else {
			g.drawImage(imgBack, 0, 0, 0);
			if (isTotal) {
				int width, addWidth;
				// The width of the label plus the colon is halved, so the label starts that far
				// left of MENU_X and the colon ends that far right, centring "label:" on MENU_X.
				addWidth = BPFontReader.getTextWidth(":", 0, 1) + BPFontReader.getGraphicTextWidth(IDTotal, 0);
				width = addWidth >> 1;
				BPFontReader.drawGraphicText(IDTotal, 0, MENU_X - width, MENU_Y, g);
				BPFontReader.drawGraphicText(":",
				MENU_X + width - BPFontReader.getTextWidth(":", 0, 1),
				MENU_Y, 0, 1, g);
				String string = "" + totalPoints;
				width = BPFontReader.getTextWidth(string, 0, 2) >> 1;
				// The number goes one line lower, FONT_HEIGHT + 1 down, and is also centred on
				// MENU_X.
				BPFontReader.drawGraphicText(string, MENU_X - width, MENU_Y + FONT_HEIGHT + 1, 0, 2, g);
				BPFontReader.drawGraphicText(IDBack, 0, 174 - BPFontReader.getGraphicTextWidth(IDBack, 0), MY - SOFT_KEYS_FONT_HEIGHT - 1, g);
				return;
			} else if (isBestTime) {
				int width;
				// the "total" item takes index 0, so index 1 maps to IDEasy
				int CONTENT = IDEasy - 1 + activeMenu.selected;
				// header first
				width = BPFontReader.getTextWidth(":", 0, 1) + BPFontReader.getGraphicTextWidth(CONTENT, 0);
				width = width >> 1;
				BPFontReader.drawGraphicText(CONTENT, 0, MENU_X - width, MENU_Y, g);
				BPFontReader.drawGraphicText(":",
				MENU_X + width - BPFontReader.getTextWidth(":", 0, 1),
				MENU_Y, 0, 1, g);
				// The rows are drawn at y 0 after moving the origin, so each loop pass shifts down
				// one line before drawing a text like "1. 340".
				g.translate(0, MENU_Y);
				// then the times
				for (int k = 0; k < bestTimes[CONTENT - IDEasy].length; k++) {
					g.translate(0, FONT_HEIGHT + 1);
					width = BPFontReader.getTextWidth("" + (k + 1) + ". " + bestTimes[CONTENT -
													 IDEasy][k],
										 0,
										 2) >> 1;
					BPFontReader.drawGraphicText("" + (k + 1) + ". " +
																			 bestTimes[CONTENT -
													 IDEasy][k], MENU_X - width,
																			 0,
																			 0,
																			 2, g);
				}
				// Undoes all the vertical shifts before the soft-key label is drawn at absolute
				// coordinates.
				g.translate(0, -g.getTranslateY());
				BPFontReader.drawGraphicText(IDBack, 0, 174 - BPFontReader.getGraphicTextWidth(IDBack, 0), MY - SOFT_KEYS_FONT_HEIGHT - 1, g);

				return;
			} else {
				activeMenu.paint(g, MENU_X, MENU_Y);
				// Resets the clip and then the translation after menu painting, so the soft keys
				// are drawn on the full screen.
				g.setClip(0, 0, MX, MY);
			}
		}
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		// Confirmation screens label the soft keys yes and no, matching actSOFT1 and actSOFT2 in
		// actionKeyPressed.
		if (activeMenu == exitMenu || activeMenu == resetScoresMenu || activeMenu == cancelTxt) {
			// yes no
			BPFontReader.drawGraphicText(IDYes, 0, 2, MY - SOFT_KEYS_FONT_HEIGHT - 1, g);
			BPFontReader.drawGraphicText(IDNo, 0, 174 - BPFontReader.getGraphicTextWidth(IDNo, 0), MY - SOFT_KEYS_FONT_HEIGHT - 1, g);
		} else {
			// The main menu gets no back label, because back there only jumps the selection to
			// exit.
			if (activeMenu == mainMenu) {
				BPFontReader.drawGraphicText(IDSelect, 0, 2, MY - SOFT_KEYS_FONT_HEIGHT - 1, g);
			} else {
				BPFontReader.drawGraphicText(IDSelect, 0, 2, MY - SOFT_KEYS_FONT_HEIGHT - 1, g);
				BPFontReader.drawGraphicText(IDBack, 0, 174 - BPFontReader.getGraphicTextWidth(IDBack, 0), MY - SOFT_KEYS_FONT_HEIGHT - 1, g);
			}
		}
	}

	/**
	 * Called each time the menu screen is entered. It preselects continue at index 0 when a game
	 * is running, otherwise new game.
	 */
	public void init() {
		Menu.animadedStress = true;
		activeMenu = mainMenu;
		// preselect "continue" when a game is in progress
		activeMenu.selected = (continueGame.Active ? 0 : 1);
		activeMenu.show();
		SudokuMidlet.playSound(SudokuMidlet.MENU);
	}

	/**
	 * Loads the two "m" images (background first, then the stress image), then the shared images.
	 * A failed load is swallowed and leaves the remaining images null.
	 */
	public void initGraph() {
		try {
			imgMenu = new Image[MENU_IMG_CNT];
			parent.loadImages("m", imgMenu);
			imgBack = imgMenu[0];
			imgStress = imgMenu[1];
			initCommonGraph();
		} catch (Exception ex) {}
	}

	// graph common to canvases
	public void initCommonGraph() {
		try {
			imgCommon = new Image[COM_IMG_CNT];
			// Index order sets the image roles: down arrow, up arrow, pen, then the note
			// background for text pages.
			parent.loadImages("c", imgCommon);
			imgArrowDown = imgCommon[0];
			imgArrowUp = imgCommon[1];
			imgPen = imgCommon[2];
			imgNote = imgCommon[3];
		} catch (Exception ex) {}
	}

	/**
	 * Drops every reference to the shared images so they can be collected, and is safe to call
	 * when they were never loaded.
	 */
	public void disposeCommonGraph() {
		if (imgCommon != null){
			for (int k = 0; k < COM_IMG_CNT; k++) {
				imgCommon[k] = null;
			}
		}
		imgCommon = null;
		imgArrowDown = null;
		imgArrowUp = null;
		imgPen = null;
		imgNote = null;
	}

	public void dispose() {
		SudokuMidlet.playSound(SudokuMidlet.NONE);
	}

	/**
	 * Releases the menu images and the shared images before asking for collection.
	 */
	public void disposeGraph() {
		if (imgMenu != null) {
			for (int k = 0; k < MENU_IMG_CNT; k++) {
				imgMenu[k] = null;
			}
		}
		disposeCommonGraph();
		imgMenu = null;
		imgBack = null;
		imgStress = null;
		System.gc();
	}

	/**
	 * Forwards the frame tick to the active menu.
	 */
	public void run() {
		activeMenu.run();
	}

	/**
	 * Zeroes the total and best-time rows 0 to 2, and leaves row 3 as it is.
	 */
	public void resetScores() {
		totalPoints = 0;
		for (int k = 0; k < 3; k++) {
			for (int m = 0; m < bestTimes[k].length; m++) {
				bestTimes[k][m] = 0;
			}
		}
	}

	/**
	 * Writes, in order: the continue flag, two bytes each packing two settings, the total, 16 best
	 * times, then for each grid 40 packed bytes, cell 80 as a raw byte and the saved flag. An
	 * exception stops writing silently, leaving a partial record.
	 */
	public void saveMenu(DataOutputStream os) {
		try {
			os.writeBoolean(continueGame.Active);
			os.writeByte(MainCanvas.pack(sound.value, tutorial.value));
			os.writeByte(MainCanvas.pack(markColumn.value, markRow.value));
			os.writeInt(totalPoints);
			for (int k = 0; k < 4; k++) {
				for (int m = 0; m < bestTimes[k].length; m++) {
					os.writeInt(bestTimes[k][m]);
				}
			}

			for (int k = 0; k < 3; k++) {
				for (int m = 0; m < 40; m++) {
					// Cell index n maps to i = n % 9 and j = n / 9, with two cells per byte. For
					// example, m = 4 packs cells 8 and 9, that is (8,0) and (0,1). Cells 0 to 79
					// fill 40 bytes, so (8,8) is written alone below.
					int i = (2*m) % 9;
					int j = (2*m) / 9;
					int i1 = (2*m + 1) % 9;
					int j1 = (2*m + 1) / 9;
					os.writeByte(
					MainCanvas.pack(solverGrids[k][i][j],
					solverGrids[k][i1][j1])
					);
				}
				os.writeByte(solverGrids[k][8][8]);
				os.writeBoolean(isSolverGrid[k]);
			}
		} catch (Exception e) {}
	}

	/**
	 * Reads exactly the layout saveMenu writes, with pack's first argument recovered by unpackOld
	 * and its second by unpackYoung. It needs the constructor's items and arrays, and on a short
	 * stream, fields not yet read keep their previous values.
	 */
	public void loadMenu(DataInputStream dis) {
		try {
			continueGame.Active = dis.readBoolean();
			byte val = dis.readByte();
			sound.value = MainCanvas.unpackOld(val);
			tutorial.value = MainCanvas.unpackYoung(val);
			val = dis.readByte();
			markColumn.value = MainCanvas.unpackOld(val);
			markRow.value = MainCanvas.unpackYoung(val);

			totalPoints = dis.readInt();
			for (int k = 0; k < 4; k++) {
				for (int m = 0; m < bestTimes[k].length; m++) {
					bestTimes[k][m] = dis.readInt();
				}
			}

			for (int k = 0; k < 3; k++) {
				for (int m = 0; m < 40; m++) {
					int i = (2*m) % 9;
					int j = (2*m) / 9;
					int i1 = (2*m + 1) % 9;
					int j1 = (2*m + 1) / 9;
					val = dis.readByte();
					solverGrids[k][i][j] = MainCanvas.unpackOld(val);
					solverGrids[k][i1][j1] = MainCanvas.unpackYoung(val);
				}
				solverGrids[k][8][8] = dis.readByte();
				isSolverGrid[k] = dis.readBoolean();
			}
		} catch (Exception e) {}
	}

}
