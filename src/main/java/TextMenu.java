import javax.microedition.lcdui.Graphics;

/**
 * Shows a block of text lines centred on 0 with a scroll bar, scrolling one line per run() call
 * while an arrow key is held.
 */
public class TextMenu extends Menu {
	int ID;
	int length;				//how many lines does text has
	static final int OFFSET = 0;
	static final int ARROW_OFFSET = 7;
	int REC_HEIGHT;
	static final int REC_WIDTH = 6;
	int SMALL_REC_HEIGHT;
	static final int SMALL_REC_WIDTH = 3;
	
	int textStages;			//when <= 0 don't draw the scroll bar, else the number of scroll positions
	
	int w;
	int firstLine;
	int[] halfWidth;		//text width / 2
	int height;
	
	int end;
	int cnt;
	
	int maxW;

	boolean isUp;
	boolean isDown;
	
	//current text values
	int LINES_IN_TEXT;		//number of lines to show in text
	int FONT_HEIGHT;
	int LINES_SPACE;	
	
	public TextMenu(int screen_w, int _h, int _ID, int _LINES_IN_TEXT, int _FONT_HEIGHT, int _LINES_SPACE, int _SMALL_REC_HEIGHT) {
		super(screen_w, _h, _LINES_SPACE);
		
		LINES_IN_TEXT = _LINES_IN_TEXT;
		FONT_HEIGHT = _FONT_HEIGHT;
		LINES_SPACE = _LINES_SPACE;
		SMALL_REC_HEIGHT = _SMALL_REC_HEIGHT;
		
		isUp = isDown = false;
		
		ID = _ID;
		firstLine = 0;
		
		length = BPFontReader.textAsOffset[_ID].length;

		// This is the number of scroll positions; a value of 0 or less means the text fits and no
		// scroll bar is drawn.
		textStages = (length - _LINES_IN_TEXT);
		
		halfWidth = new int[length];
		
		maxW = 0;
		for(int i = 0; i < length; i++) { 
			
			//only the visible lines add to the menu height
			if(i < _LINES_IN_TEXT)
				h += BPFontReader.fontHeight[0] + _LINES_SPACE;

			halfWidth[i] = BPFontReader.getGraphicTextWidth(_ID, i) >> 1;
			if(halfWidth[i] > maxW)
				maxW = halfWidth[i];
		}
		
		// The widest line found above is overwritten; maxW becomes the x position of the scroll
		// bar, just inside the right edge.
		maxW = screen_w / 2 - REC_WIDTH - 2;
	
		int topOffset = OFFSET;
		
		height = 2;

		end = _LINES_IN_TEXT > length ? length : _LINES_IN_TEXT;
		
		cnt = ((end * (_FONT_HEIGHT + _LINES_SPACE)) + topOffset) / height + 1;

		REC_HEIGHT = (_LINES_IN_TEXT - 1) * (_FONT_HEIGHT + _LINES_SPACE) + _FONT_HEIGHT - 14;
	}
	
	public void paint(Graphics g, int transX, int transY) {
		
		g.translate(0, transY);
		g.translate(transX, 0);
		
		//draw text, start = 0, end, length - 1
		end = LINES_IN_TEXT > length ? length : LINES_IN_TEXT; //if lines in text to show are > than number of lines - take size.
		for(int i = 0; i < end; i++) {
			// Each line is shifted left by half its width so that it is centred on the translated
			// origin.
			BPFontReader.drawGraphicText(ID, i + firstLine, -halfWidth[i + firstLine], 0 + i * (FONT_HEIGHT + LINES_SPACE), g);
		}
		
		//draw arrows and scroll rectangle for long texts
		if(textStages > 0)
		{
			//draw scroll rectangle and arrows
			g.setClip(0, 0, MainCanvas.MX, MainCanvas.MY);
			g.setColor(0x00ffffff);
			g.fillRect(maxW, OFFSET + ARROW_OFFSET, REC_WIDTH, REC_HEIGHT);
			g.setColor(0x00000000);
			g.drawRect(maxW, OFFSET + ARROW_OFFSET, REC_WIDTH, REC_HEIGHT);
			
			g.drawImage(MenuCanvas.imgArrowUp, maxW, OFFSET, Graphics.LEFT | Graphics.TOP);
			g.drawImage(MenuCanvas.imgArrowDown, maxW, OFFSET + REC_HEIGHT + 14, Graphics.LEFT | Graphics.BOTTOM);
			
			//draw small rectangle
			int trans = (REC_HEIGHT - SMALL_REC_HEIGHT - 3) * (firstLine) / (textStages);
			g.setColor(0x00222222);
			g.fillRect(maxW + SMALL_REC_WIDTH - 1, OFFSET + ARROW_OFFSET + trans + SMALL_REC_WIDTH - 1, SMALL_REC_WIDTH, SMALL_REC_HEIGHT);
		}
	}
	
	public void keyPressed(int code) {
		switch(code) {
			// back to the parent menu
			case MainCanvas.actFIRE :
			case MainCanvas.actSOFT1 :
			case MainCanvas.actSOFT2 :
				isUp = isDown = false;
				MenuCanvas.activeMenu = parent;
				firstLine = 0;
				MenuCanvas.activeMenu.show();
				break;
			// scroll up
			case MainCanvas.actUP : 
				isUp = true;
				isDown = false;
				break;
			// scroll down
			case MainCanvas.actDOWN :
				isUp = false;
				isDown = true;
				break;
		}
		
	}
	
	public void increment() {
		//if we have to scroll
		int lines = BPFontReader.textAsOffset[ID].length;
		int lastFirstLine = lines - LINES_IN_TEXT;

		++firstLine;
		
		// firstLine never passes lines minus LINES_IN_TEXT, so the window never runs past the last
		// line.
		if(firstLine > lastFirstLine) {
			firstLine--;
		}
	}

	public void keyReleased(int code) {
		if(code == MainCanvas.actUP || code == MainCanvas.actDOWN) {
			isUp = isDown = false;
		}
	}
	
	public void decrement() {
		--firstLine;
		if(firstLine < 0) firstLine = 0;
	}
	
	public static void count_menuY() {
		// Centres the active menu vertically around y = 110.
		MenuCanvas.MENU_Y = 110 - (MenuCanvas.activeMenu.h >> 1);
	}
	
	public void run() {
		if(isUp)
			decrement();
		else
		if(isDown) 
			increment();
	}
	
	public void show() {
		isUp = isDown = false;
		count_menuY();
	}
	
}
