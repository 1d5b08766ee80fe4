import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Holds a 9 by 9 grid of cells whose state is a bit set of the kind flags; the cursor, cells left,
 * timer and mistake flag are static, so they are shared by every instance.
 */
public class SudokuPuzzle {
	// the 9 by 9 grid of Cells
	private Cell[][] grid;
	// the current position of the cursor i.e on which Cell it is
	public static int curX, curY;
	
	//number of cells left to fill
	public static int left;
	//variable for counting down time
	public static long endTime;
	//variable to check which state is time state
	public static boolean timeStoped;
	//the figure that is currently participating in highlighting
	public int figureHightLighted;
	
	// is there a double figure that's invalidating the board
	public static boolean isMistake;
	
	// the kind of a Cell i.e what is it's state 
	public static final int 
		EXPOSED = 1,
		FILLED = 2,
		WRONG = 4,
		HIGHLIGHTED = 8,
		PENCIL_MARK = 16,
		EMPTY = 32;
	
	// maximum number of pencil marks in a Cell 
	public static final int MAX_PENCIL_MARK_COUNT = 6; 
	
	public SudokuPuzzle() {
		isMistake = false;
		timeStoped = true;
		
		// The grid is indexed grid[x][y], with x as the column and y as the row throughout.
		grid = new Cell[9][9];
		for(int x = 0; x < 9; x++){
			for(int y = 0; y < 9; y++) {
				// all cells have new default values
				grid[x][y] = new Cell();
				// by default all cell are empty
				grid[x][y].setKind(EMPTY);
			}
		}
	
		// set the initial position of the cursor i.e 0, 0
		curX = curY = 0;
		//count the time
		endTime = System.currentTimeMillis();
		//count the fields left to fill
		left = 81;
		figureHightLighted = 0;
	}
	
	//getPuzzle gets the current visible filled cells of the puzzle
	public int[][] getPuzzle(){
		int out[][] = new int[9][9];
		for(int x = 0; x < 9; x++){
			for(int y = 0; y < 9; y++){
				// Only cells whose kind includes EXPOSED are reported; filled, pencil-marked and
				// empty cells all come out as 0.
				if (isKind(x,y,EXPOSED))
					out[x][y] = getFigure(x,y);
				else out[x][y] = 0;
			}
		}
		
		return out;
		
	}
	
	// show all cells
	public void giveUp(){
		for(int x = 0; x < 9; x++){
			for(int y = 0; y < 9; y++){
				// This counts down left for every cell not yet FILLED, including the exposed ones,
				// so left is forced to 0 afterwards.
				setFigure(x,y,grid[x][y].getGoodFigure());
				setKind(x,y,EXPOSED);
			}

			// This prints one empty line per column to standard output and has no effect on the
			// grid.
			System.out.println("");
		}
		//since the puzzle is solved we stop highliting and stop count down
		left = 0;
		// Highlighting figure 0 marks only cells with no figure, and every cell now has one, so
		// all highlights are cleared.
		highlightFigure(0);
		
		stopTime();
	}
	
	// fill in the Puzzle of from a solved array
	public void fill(int[][] solved, int[][] puzzle){		
		// for every cell in the grid	
		left = 81;
		for(int i = 0; i < 9; i++){
			for(int j = 0; j < 9; j++) {
				// if the cell is not zero then make if exposed
				if (puzzle[i][j] != 0) {
					grid[i][j].setKind(EXPOSED | FILLED);
					grid[i][j].setUserFigure(puzzle[i][j]);
					left--;
				}
				else {
					// otherwise make it empty
					grid[i][j].setKind(EMPTY);
				}
				// With a null solved array the good figures keep their earlier values.
				if (solved != null)
					grid[i][j].setGoodFigure(solved[i][j]);
			}
		}
			
		// mark the double figures (if any)
		markDoubleFigures();
	}
	
	// get the figure at x,y
	public int getFigure(int x, int y){
		return grid[x][y].getUserFigure();
	}
	
	// set the user figure in x,y
	public void setFigure(int x, int y, int figure){ 
		// The count only drops on the first fill of a cell, so overwriting a filled cell leaves
		// left unchanged.
		if(!isKind(x, y, FILLED)) {
			left--;
		}
		
		grid[x][y].setUserFigure(figure);
		addKind(x, y, FILLED);
		eraseKind(x, y, EMPTY);

		markDoubleFigures();
	}
	
	//set in current cell
	public boolean setFigure(int figure) {
		// Exposed cells cannot be overwritten; false tells the caller nothing changed.
		if(!isKind(curX, curY, EXPOSED)) {
			if(!isKind(curX, curY, FILLED)) {
				left--;
			}
			
			grid[curX][curY].clearPencilMarks();
			grid[curX][curY].setUserFigure(figure);
			// setKind replaces all flags, so WRONG, HIGHLIGHTED and PENCIL_MARK are dropped here
			// and recomputed by markDoubleFigures.
			grid[curX][curY].setKind(FILLED);
			markDoubleFigures();

			
			return true;
		}
		
		return false;
	}
	
	// erases a cell to it's base state i.e it's empty
	public void eraseCell(int x, int y) {
		//add left before setting the new kind of cell
		if(isKind(x,y,FILLED)) {
			// The count goes up only when a filled cell is cleared, which keeps left equal to the
			// number of non-filled open cells.
			left++;
		}
		
		grid[x][y].setKind(EMPTY);
		grid[x][y].setUserFigure(0);
		grid[x][y].clearPencilMarks();
	}
	
	// erases the current cell if not exposed - returns true if erasing was done
	public boolean eraseCell() {
		// if the current cell is not exposed
		if ((grid[curX][curY].getKind() & EXPOSED) != EXPOSED) {
			eraseCell(curX, curY);
			return true;
		} else
			return false;
	}
	
	// erase all the puzzle, if argument is true erase even the exposed cells
	public void eraseAll(boolean forse) {
		// reset the cursor
		curX = 0;
		// for every cell in the grid	
		for(curX = 0; curX < 9; curX++) {
			for(curY = 0; curY < 9; curY++) {
				// erase it
				if (forse)
					eraseCell(curX, curY);
				else eraseCell();
			}
		}
		//all eraised left's are 81
		if(forse) left = 81;
		
		markDoubleFigures();
		
		curX = 0;
		curY = 0;

	}
	
	// get the figure of the pencil mark of a cell at a given index 
	public int getPencilMark(int x, int y, int index) {
		return grid[x][y].getPencilMark(index);
	}
	
	// add or take out a pencil mark from the current Cell 
	public boolean addOrTakePencilMark(int figure) {
		// if the current cell is exposed then the pencil mark state is not changed
		 if(isKind(curX, curY, EXPOSED))
			return false;
		 
		 // Turning a filled cell into a pencil-mark cell makes it unfilled again, so left is
		 // raised.
		 if(isKind(curX, curY, FILLED)) 
			 left++;
		 
		 // otherwise
		grid[curX][curY].setKind(PENCIL_MARK);
		grid[curX][curY].setUserFigure(0);
		// take of the pencil mark, if it already exist - it will be taken away 
		if (!grid[curX][curY].addPencilMark(figure)) {
			// if it was taken away and it was the last one
			if (getPMCount(curX, curY) == 0)
				// make it empty
				grid[curX][curY].setKind(EMPTY);
		}
		
		markDoubleFigures();
		
		return true;
	}
	
	public int getKind(int x, int y){
		return grid[x][y].getKind();
	}
	
	public void setKind(int x, int y, int kind){
		grid[x][y].setKind(kind);
	}
	
	public void addKind(int x, int y, int kind) {
		setKind(x, y, grid[x][y].getKind() | kind);
	}
	
	// remove a specific kind from a cell, keeping all the others
	public void eraseKind(int x, int y, int except) {
		// Rebuilds the flag set bit by bit, so any bit outside the six known kinds is dropped.
		int kind = 0;
		
		if (isKind(x, y, EMPTY) && except != EMPTY)
			kind |= EMPTY;
		
		if (isKind(x, y, EXPOSED) && except != EXPOSED)
			kind |= EXPOSED;
		
		if (isKind(x, y, WRONG) && except != WRONG)
			kind |= WRONG;
		
		if (isKind(x, y, FILLED) && except != FILLED)
			kind |= FILLED;
		
		if (isKind(x, y, PENCIL_MARK) && except != PENCIL_MARK)
			kind |= PENCIL_MARK;
		
		if (isKind(x, y, HIGHLIGHTED) && except != HIGHLIGHTED)
			kind |= HIGHLIGHTED;
		
		setKind(x, y, kind);
	}
		
	public boolean isKind(int x, int y, int kind){
		// True only when every bit of kind is set, so a combined mask checks all of its flags at
		// once.
		return ((kind & getKind(x,y)) == kind);
	}
	// gets if the puzzle is good
	public boolean isGood(){
		return !isMistake;
	}
	
	// check if there are doubles in the grid
	public void markDoubleFigures() {
		// WRONG is cleared everywhere first because the checks below only ever add it.
		isMistake = false;
		// for every cell in the grid	
		for(int x = 0; x < 9; x++){
			for(int y = 0; y < 9; y++){
				// unmark it as wrong
				eraseKind(x, y, WRONG);
			}
		}
		// Index i serves as the row for checkRow and the column for checkCol, covering all nine of
		// each.
		for(int i = 0; i < 9; i++) {
			//checks every row and every col for doubles
			checkRow(i);
			checkCol(i);
		}
		
		for (int x = 0; x < 3; x++) {
			for (int y = 0; y < 3; y++) {
				//checks every square for doubles
				checkSquare(x ,y);
			}
		}
			// Highlights are recomputed after each check because the figures may have changed.
			highlightFigure(figureHightLighted);
	}
	
	public void checkRow(int y) {
		// 	for every cell in the row	
		Vector figures = new Vector();
		Vector doubles = new Vector();
		
		for(int x = 0; x < 9; x++){
			// Empty cells hold figure 0, which is never a double.
			if (getFigure(x, y) != 0 && figures.contains(new Integer(getFigure(x, y)))) {
				// if the figure is a double, remember it
				doubles.addElement(new Integer(getFigure(x, y)));
			}
			else figures.addElement(new Integer(getFigure(x, y)));
		}
		//check every figure that comes any of the doubles and mark wrong them
		for(int x = 0; x < 9; x++){
			if (doubles.contains(new Integer(getFigure(x, y)))) {
				addKind(x, y, WRONG);
				isMistake = true;
			}
		}
	}
	
	public void checkCol(int x) {
		// 	for every cell in the column	
		Vector figures = new Vector();
		Vector doubles = new Vector();
		for(int y = 0; y < 9; y++){
			if (getFigure(x, y) != 0 && figures.contains(new Integer(getFigure(x, y)))) {
				// if the figure is a double, remember it
				doubles.addElement(new Integer(getFigure(x, y)));
			}
			else figures.addElement(new Integer(getFigure(x, y)));
		}
		
		//check every figure that comes any of the doubles and mark wrong them
		for(int y = 0; y < 9; y++){
			if (doubles.contains(new Integer(getFigure(x, y)))) {
				addKind(x, y, WRONG);
				isMistake = true;
			}
		}
	}
	
	public void checkSquare(int x, int y) {
		Vector figures = new Vector();
		Vector doubles = new Vector();
		
		// Block x,y covers columns 3x to 3x+2 and rows 3y to 3y+2; for example block 1,2 covers
		// columns 3 to 5 and rows 6 to 8.
		for(int i = x * 3; i < (x * 3) + 3; i++) {
			for (int j = y * 3; j < (y * 3) + 3; j++) {
				if (getFigure(i, j) != 0 && figures.contains(new Integer(getFigure(i, j)))) {
					// if the figure is a double, remember it
					doubles.addElement(new Integer(getFigure(i, j)));
				}
				else figures.addElement(new Integer(getFigure(i, j)));
			}
		}
		
		//check every figure that comes any of the doubles and mark wrong them
		for(int i = x * 3; i < (x * 3) + 3; i++) {
			for (int j = y * 3; j < (y * 3) + 3; j++) {
				if (doubles.contains(new Integer(getFigure(i, j)))) {
					addKind(i, j, WRONG);
					isMistake = true;
				}
			}
		}
	}
	
	public void highlightFigure(int fig) {
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				if (grid[i][j].getUserFigure() == fig) {
					addKind(i, j, HIGHLIGHTED);
				}
				else eraseKind(i, j, HIGHLIGHTED);
			}
		}
	}
	
	
	// move the cursor to the left Cell, wrapping around
	public void  cursorLeft() {
		curX--;
		if(curX < 0) curX = 8;
	}
	
	// move the cursor to the right Cell, wrapping around
	public void  cursorRight() {
		curX++;
		if(curX >= 9) curX = 0;
	}
	
	// move the cursor to the upper Cell, wrapping around
	public void  cursorUp() {
		curY--;
		if(curY < 0) curY = 8;
	}
	
	// move the cursor to the lower Cell, wrapping around
	public void  cursorDown() {
		curY++;
		if(curY >= 9) curY = 0;
	}
	
	//returns how many to fill left
	public int getLeft() {
		return left;
	}
	
	//stops the time and stores current state
	//if timeStoped is true then getTimeLeft returns endTime else endTime - current time
	public void stopTime() {
		// Once stopped, endTime holds the remaining milliseconds instead of a deadline;
		// getTimeLeft reads it that way while timeStoped is true.
		endTime -= System.currentTimeMillis();
		timeStoped = true;
	}
	
	//sets max of time for solving the puzzle
	public void setTimeLeft(int timeLimit) {
		// timeLimit is in minutes; 5 gives a deadline 300000 ms from now.
		endTime =  System.currentTimeMillis() + timeLimit * 60 * 1000;
		timeStoped = false;
	}
	
	//gets the time left for solving the puzzle
	public String getTimeLeft() {
		String time = "";		
		
		long currTime;
		if(timeStoped)
			currTime = endTime;
		else currTime = endTime - System.currentTimeMillis();
		
		if(currTime < 0) currTime = 0;
		
		// For example 3725000 ms gives 3725 s, which is 62 min and 5 s, shown as 01:02:05.
		long sec = currTime / 1000;
		long min = sec / 60;
		
		sec = sec - min * 60;
		
		long hour = min / 60;
		min = min - hour * 60;
		
		time += (hour < 10 ? "0" : "") + hour + ":";
		time += (min < 10 ? "0" : "") + min + ":";
		time += (sec < 10 ? "0" : "") + sec;
		
		return time;
	}
	
	//returns how many minutes left
	public int getTimeLeftNum() {
		// While the time is stopped endTime holds the remaining milliseconds, as in getTimeLeft.
		long left = timeStoped ? endTime : endTime - System.currentTimeMillis();
		
		if(left < 0) left = 0;
		
		long min = left / 1000;
		min /= 60;
		
		return (int) min;
	}
	
	//returns how many pencil marks present in a cell
	public int getPMCount(int x, int y) {
		return grid[x][y].getPMCount();
	}
	
	public void saveState(DataOutputStream out) {
		try {
			for(int x = 0; x < 9; x++){
				for(int y = 0; y < 9; y++){
					grid[x][y].save(out);
				}
			}
			
			out.writeByte(curX);
			out.writeByte(curY);
			// Each value is written as a single byte, so it is truncated to its low 8 bits; left
			// fits because it stays within 0 to 81.
			out.writeByte(left);
			// A stopped timer holds the remaining milliseconds; it is written as a deadline, the
			// way loadState reads it.
			out.writeLong(timeStoped ? System.currentTimeMillis() + endTime : endTime);
			out.writeByte(figureHightLighted);
			
		} catch(Exception e) {	
		}
		
	}
	
	public void loadState(DataInputStream in) {
		try {
			for(int x = 0; x < 9; x++){
				for(int y = 0; y < 9; y++){
					grid[x][y].load(in);
				}
			}
			
			curX = in.readByte();
			curY = in.readByte();
			left = in.readByte();
			endTime = in.readLong();
			figureHightLighted = in.readByte();
			// The timer always resumes as running after loading; saveState wrote endTime as a
			// deadline.
			timeStoped = false;
			
		} catch(Exception e) {	
		}
	}
	
	// cell of the grid
	class Cell {
		// the kind of a cell i.e what state is it in
		private int kind;
		
		// the figure value the user has put
		private int userFigure;
		// the figure value of the puzzle solution that we use to check the user figure
		private int goodFigure;
		// all the pencil marks in the cell if any, and their count
		private Vector vectorOfMarks;
		private int pencilMarksCount;
		
		public Cell() {
			vectorOfMarks = new Vector(MAX_PENCIL_MARK_COUNT);
			pencilMarksCount = 0;
			kind = 0;
		}
		
		public void setKind(int kind) {
			this.kind = kind;
		}
		
		public int getKind() {
			return kind;
		}
		
		public int getUserFigure() {
			return userFigure;
		}
		
		public void setUserFigure(int figure) {
			userFigure = figure;
		}
		
		public int getGoodFigure() {
			return goodFigure;
		}
		
		public void setGoodFigure(int figure) {
			goodFigure = figure;
		}
		
		// add a pencil mark with the figure, or erase it if it already exists; returns false if it was erased
		public boolean addPencilMark(int figure) {
			// represent the semantic figure value
			Integer fig = new Integer(figure);
			
			// if the figure already exist
			if(vectorOfMarks.contains(fig)) {				
				// erase it and decrement the count
				vectorOfMarks.removeElement(fig);
				pencilMarksCount--;
				return false;
			}
			
			// if there is still room for another one
			if(pencilMarksCount < MAX_PENCIL_MARK_COUNT) {
				// find the position where to add it that is in front of bigger number or at the end
				int k = 0;
				while(k < pencilMarksCount && ((Integer) vectorOfMarks.elementAt(k)).intValue() < figure) k++;
				
				// then insert the new one
				vectorOfMarks.insertElementAt(fig, k);
				// increment the number
				pencilMarksCount++;
			}
			return true;
		}
		
		// get a figure value of a pencil mark at the index or zero if there is no such it's a bad index 
		public int getPencilMark(int index) {
			if(index < pencilMarksCount)
				return ((Integer) vectorOfMarks.elementAt(index)).intValue();
			else
				return 0;
		}
		
		public void clearPencilMarks() {
			pencilMarksCount = 0;
			vectorOfMarks.removeAllElements();
		}
		
		public int getPMCount() {
			return pencilMarksCount;
		}
		
		public void save(DataOutputStream out) {
			
			try {
				out.writeByte(kind);
				out.writeByte(MainCanvas.pack(userFigure, goodFigure));
				out.writeByte(pencilMarksCount);
				
				for(int i = 0; i < pencilMarksCount; i++)
					out.writeByte(getPencilMark(i));
				
			} catch(Exception e) {	
			}			
		}
		
		public void load(DataInputStream in) {
			try {
				kind = in.readByte();
				byte s = in.readByte();
				userFigure = MainCanvas.unpackOld(s);
				goodFigure = MainCanvas.unpackYoung(s);
				byte n = in.readByte();
				
				for(int i = 0; i < n; i++) {
					// Marks are re-added one by one, so duplicates in the stream toggle off and
					// the limit of six applies.
					addPencilMark(in.readByte());
				}
				
			} catch(Exception e) {	
			}			
		}
		
	}
	
}
