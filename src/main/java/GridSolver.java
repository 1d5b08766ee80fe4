/**
 * Solves Sudoku puzzles as an exact cover problem
 * 
 */
class GridSolver {

	// grid
	private byte puzzle[][];

	// metrics
	private int sizeBox, size, numCells;

	// internal data
	private int numCol, numRow;
	/**
	 * Sparse exact-cover matrix. matrixCol lists, for each constraint column, the candidate rows
	 * that cover it, and matrixRow lists the columns each candidate covers. Unused slots hold -1,
	 * and every scan stops at the first negative entry.
	 */
	private short matrixCol[][];
	private short matrixRow[][];
	private int maxColSize, maxRowSize;
	/**
	 * colCounter counts the still-active rows in each active column. colCounterInit holds the full
	 * counts, so solve can restore them without rebuilding the matrix.
	 */
	private byte colCounter[], colCounterInit[];
	private boolean rowActive[], colActive[];

	// search vars
	private int stackptr;
	/**
	 * Undo log shared by placeRow, markRowBad and unstack. A 0 marks the start of a frame, a
	 * positive entry r+1 records removed row r, and a negative entry -c-1 records covered column
	 * c. The offsets keep row 0 and column 0 apart from the marker.
	 */
	private short stack[];
	private boolean foundSol;

	private byte solution[][];
	/**
	 * moves[depth] holds the candidate row chosen at each branching depth. solMoves keeps the
	 * moves of the first solution, padded with -1.
	 */
	private short moves[], solMoves[];
	private byte boxIndex[];

	private boolean fastSolve;

	/**
	 * 
	 * Constructor
	 * 
	 */
	public GridSolver(byte sizeBox) {

		this.sizeBox = sizeBox;

		// get metrics
		size = sizeBox * sizeBox;
		numCells = size * size;

		// initialize grid
		puzzle = new byte[size][size];

		// constraints on cell/row/col/box
		int numConstraints = 4;

		// set matrix size
		maxRowSize = numConstraints;
		maxColSize = size;
		// For sizeBox 3 this gives size 9, numCells 81, 324 constraint columns (cell, column, row
		// and box blocks, each 81 wide) and 729 candidate rows, one per cell and digit.
		numCol = numCells * numConstraints;
		numRow = size * numCells;

		// initialize indexes
		matrixRow = new short[numRow][maxRowSize];
		matrixCol = new short[numCol][maxColSize];
		colCounter = new byte[numCol];
		colCounterInit = new byte[numCol];
		rowActive = new boolean[numRow];
		colActive = new boolean[numCol];

		stack = new short[numRow * 3];

		solution = new byte[size][size];
		moves = new short[numCells];
		solMoves = new short[numCells];

		boxIndex = new byte[size];
		for (int i = 0; i < size; i++) {
			// Maps a line index to its box band, e.g. with sizeBox 3 the indices 3 to 5 give 1.
			boxIndex[i] = (byte) (i / this.sizeBox);
		}

		for (int i = 0; i < numCol; i++) {
			colCounter[i] = 0;
			colActive[i] = true;
			for (int j = 0; j < maxColSize; j++) {
				matrixCol[i][j] = -1;
			}
		}

		for (int i = 0; i < numRow; i++) {
			rowActive[i] = true;
			for (int j = 0; j < maxRowSize; j++) {
				matrixRow[i][j] = -1;
			}
		}

		// Each candidate row index packs the outer loop coordinate, the inner coordinate and the
		// digit as (outer*size + inner)*size + digit. solve builds the index and placeRow decodes
		// it with the same layout.
		int index = 0;

		for (int col = 0; col < size; col++) {

			for (int row = 0; row < size; row++) {

				for (int digit = 0; digit < size; digit++) {

					// CELL
					setMatrix(row * size + col, index);

					// COLUMN
					setMatrix(numCells + col * size + digit, index);

					// ROW
					setMatrix(numCells * 2 + row * size + digit, index);

					// BOX
					int box = boxIndex[row] * sizeBox + boxIndex[col];
					// Box number from both bands, e.g. sizeBox 3, row 4 and col 7 give 1*3 + 2 =
					// 5.
					setMatrix(numCells * 3 + box * size + digit, index);

					index++;
				}
			}
		}
	}


	/**
	 * Links a candidate row and a constraint column by filling the first free slot of each list.
	 * Columns are added in ascending blocks (cell, column, row, box), so every matrixRow list is
	 * sorted, which getConflictColumn relies on.
	 */
	private void setMatrix(int column, int rowIndex) {

		int k = 0;
		while (matrixRow[rowIndex][k] >= 0) {
			k++;
		}
		matrixRow[rowIndex][k] = (short) column;

		int m = 0;
		while (matrixCol[column][m] >= 0) {
			m++;
		}
		matrixCol[column][m] = (short) rowIndex;
		colCounterInit[column]++;
	}

	public void set(int i, int j, byte value) {
		puzzle[i][j] = value;
	}

	public int get(int i, int j) {
		return puzzle[i][j];
	}

	/**
	 * Returns 0 when the givens conflict or no solution exists, 1 when exactly one solution is
	 * found and 2 when a second one turns up. On success puzzle holds the first solution, with
	 * givens positive and solved cells stored as negated values.
	 */
	public int solve(int grid[][], boolean fastSolve) {
		// set up given pattern
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {

				// get val, ignoring the pencilmark sign
				int val = Math.abs(grid[j][i]);

				// Values outside 1..size count as empty cells.
				puzzle[j][i] = (byte) ((val > size) ? 0 : val);
			}
		}

		this.fastSolve = fastSolve;

		// Restores the full matrix, so solve can be called repeatedly on the same instance.
		for (int i = 0; i < numCol; i++) {
			colCounter[i] = colCounterInit[i];
			colActive[i] = true;
		}
		for (int i = 0; i < numRow; i++) {
			rowActive[i] = true;
		}


		stackptr = 0;

		// put givens on stack
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {

				if (puzzle[i][j] > 0) {
					// The digit is zero-based, e.g. with size 9, cell (1, 2) holding 5 gives (9 +
					// 2)*9 + 4 = 103. An inactive row here means an earlier given already excludes
					// this one.
					int rowIndex = (i * size + j) * size + puzzle[i][j] - 1;
					if (!rowActive[rowIndex]) { // Bad Sudoku
						return 0;
					} else {
						placeRow(rowIndex, true);
					}
				}
			}
		}


		// Resetting the pointer drops the givens' undo frames, so their eliminations stay in force
		// for the whole search and unstack never pops past them.
		stackptr = 0;
		foundSol = false;

		boolean status = dosearch(0);

		if (!foundSol) {
			return 0;
		}

		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				puzzle[i][j] = solution[i][j];
			}
		}

		// dosearch returns true only when it reaches a second solution. After the first solution
		// it records it and keeps backtracking.
		return (status) ? 2 : 1;
	}

	/**
	 * Chooses candidate row i. It opens an undo frame, removes the row itself, then covers each of
	 * its active columns and removes every other active row in them. A placed digit is written as
	 * -digit-1, e.g. zero-based digit 4 is stored as -5.
	 */
	private void placeRow(int i, boolean fromGiven) {

		if (!rowActive[i]) {
			return;
		}

		stack[stackptr++] = 0;
		markRowBad(i);

		int digit = i % size;
		int row = (i / size) / size;
		int col = (i - size * size * row - digit) / size;

		if (!fromGiven) {
			puzzle[row][col] = (byte) (-digit - 1);
		}

		for (int k = 0; k < maxRowSize; k++) {

			short s = matrixRow[i][k];

			if (s < 0) { // end of row
				return;
			}
			if (!colActive[s]) { // removed previously
				continue;
			}

			// The column is deactivated before its rows are removed, so markRowBad does not lower
			// its counter. unstack undoes the steps in reverse order, which keeps every counter
			// balanced.
			colActive[s] = false;
			stack[stackptr++] = (short) (-s - 1);

			for (int m = 0; m < maxColSize; m++) {

				short r = matrixCol[s][m];
				if (r < 0) { // end of column
					break;
				}
				if (rowActive[r]) {
					markRowBad(r);
				}
			}
		}
	}

	private void unplaceRow(int i) {
		unstack();
		int digit = i % size;
		int row = (i / size) / size;
		int col = (i - size * size * row - digit) / size;

		puzzle[row][col] = 0;
	}

	/**
	 * Pops entries down to the frame marker, consuming the marker too, and undoes row removals and
	 * column covers in reverse order.
	 */
	private void unstack() {

		while (stack[--stackptr] != 0) {

			short s = stack[stackptr];

			if (s > 0) {
				unmarkRowBad(s - 1);
			} else {
				colActive[-s - 1] = true;
			}
		}
	}

	/**
	 * Removes row i and lowers the counter of each still-active column it covers. A row that is
	 * already inactive returns at once, so nothing is counted twice.
	 */
	private void markRowBad(int i) {

		if (!rowActive[i]) {
			return;
		}

		rowActive[i] = false;

		for (int k = 0; k < maxRowSize; k++) {

			short s = matrixRow[i][k];

			if (s < 0) { // end of row
				break;
			}
			if (colActive[s]) {
				colCounter[s]--;
			}
		}

		stack[stackptr++] = (short) (i + 1);
	}

	private boolean isInCol(int column, int rowIndex) {

		for (int k = 0; k < maxColSize; k++) {

			short s = matrixCol[column][k];

			if (s < 0) { // end of column
				break;
			} else if (s == rowIndex) {
				return true;
			}
		}

		return false;
	}

	private void unmarkRowBad(int i) {

		for (int k = 0; k < maxRowSize; k++) {

			short s = matrixRow[i][k];
			if (s < 0) { // end of row
				break;
			}
			if (colActive[s]) {
				colCounter[s]++;
			}
		}
		rowActive[i] = true;
	}

	/**
	 * Recursive exact-cover search. depth grows only when a move is forced or branched on;
	 * reductions recurse at the same depth inside their own undo frame. Returns true only once a
	 * second solution is found.
	 */
	private boolean dosearch(int depth) {
		short s;

		// look for row with least possibilities
		int bestCol = -1;
		// Picks the active column with the fewest remaining rows. A count of 0 means some
		// constraint can no longer be met, so this branch fails at once.
		int bestCount = numRow + 1;
		for (int c = 0; c < numCol; c++) {

			if (!colActive[c] || (bestCount <= colCounter[c])) {
				continue;
			}

			bestCol = c;
			bestCount = colCounter[bestCol];

			if (bestCount == 0) { // failure
				return false;
			}
		}

		// No active column left means every constraint is covered.
		if (bestCol < 0) { // success
			if (foundSol) {
				return true;
			}
			foundSolution(depth);
			return false;
		}

		// A column with one remaining row forces that row. With no alternative to try, the branch
		// fails right after undoing it.
		if (bestCount == 1) { // only one choice for this column

			int k = -1;
			do {
				k++;
				s = matrixCol[bestCol][k];
			} while (!rowActive[s]);

			placeRow(s, false);
			moves[depth] = s;

			if (dosearch(depth + 1)) { // solution found
				return true;
			}
			unplaceRow(s);
			return false;
		}

		if (!fastSolve) {

			// If every active row of c also lies in d, whichever row covers c covers d too. Rows
			// of d outside c can then never be chosen and are removed. Because c has fewer rows
			// than d, at least one row is removed.
			for (int c = 0; c < numCol; c++) {

				if (!colActive[c]) {
					continue;
				}

				for (int d = 0; d < numCol; d++) {

					if (colActive[d] && (colCounter[c]) < colCounter[d]) {

						boolean z = true;

						// check for columns that are unnecessary
						for (int k = 0; z && (k < maxColSize); k++) {

							s = matrixCol[c][k];
							if (s < 0) { // end of column

								break;
							}
							if (rowActive[s]) {
								z &= isInCol(d, s);
							}
						}

						// if column is redundant
						if (z) {
							stack[stackptr++] = 0;
							for (int k = 0; k < maxColSize; k++) {

								s = matrixCol[d][k];
								if (s < 0) { // end of column

									break;
								}

								if (!rowActive[s])
								 {
									continue; // removed previously
								}
								if (!isInCol(c, s)) {
									markRowBad(s);
								}
							}

							// go back to top to get next range
							if (dosearch(depth)) { // solution found

								return true;
							}
							unstack();
							return false;
						}
					}
				}
			}

			// Looks at pairs of columns with exactly two active rows each, s1/s2 and sd1/sd2,
			// sharing no row. If s1 conflicts with sd1 and s2 with sd2 (or in the swapped
			// pairing), the cover takes either s1 with sd2 or s2 with sd1. Exactly one of s1 and
			// sd1 is then chosen, and likewise one of s2 and sd2.
			for (int c = 0; c < numCol; c++) {

				if (!colActive[c] || (colCounter[c] != 2)) {

					continue;
				}

				int k = -1;
				do {
					k++;
					s = matrixCol[c][k];
				} while (!rowActive[s]);

				short s1 = s;
				do {
					k++;
					s = matrixCol[c][k];
				} while (!rowActive[s]);

				short s2 = s;

				for (int d = c + 1; d < numCol; d++) {

					if (!colActive[d] || (colCounter[d] != 2)) {
						continue;
					}

					int m = -1;
					do {
						m++;
						s = matrixCol[d][m];
					} while (!rowActive[s]);

					short sd1 = s;

					if ((s1 == sd1) || (s2 == sd1)) {
						continue;
					}

					do {
						m++;
						s = matrixCol[d][m];
					} while (!rowActive[s]);

					short sd2 = s;

					if ((s1 == sd2) || (s2 == sd2)) {
						continue;
					}

					int ss = getConflictColumn(s1, sd1);
					int sd = (ss < 0) ? -1 : getConflictColumn(s2, sd2);

					if ((ss < 0) || (sd < 0)) {

						// try the other pairing
						short tmp = sd1;
						sd1 = sd2;
						sd2 = tmp;
						ss = getConflictColumn(s1, sd1);
						sd = (ss < 0) ? -1 : getConflictColumn(s2, sd2);
					}

					// see if cell has the same candidates

					if ((ss < 0) || (sd < 0)) {
						continue;
					}

					boolean z = false;

					// check to see if other columns
					// are redundant
					for (int e = 0; e < numCol; e++) {

						if (!colActive[e]) {
							continue;
						}

						if (colCounter[e] <= 2) {
							continue;
						}

						// Any other column that holds both members of such a pair is therefore
						// covered by one of them, so its remaining rows are removed.
						if (isInCol(e, s1) && isInCol(e, sd1)) {
							for (int k1 = 0; k1 < maxColSize; k1++) {
								s = matrixCol[e][k1];
								if (s < 0) { // end of column

									break;
								}

								// do not count row candidates
								if (!rowActive[s] || (s == s1) || (s == sd1)) {
									continue;
								}
								if (!z) {
									stack[stackptr++] = 0;
									z = true;
								}
								markRowBad(s);
							}
						} else if (isInCol(e, s2) && isInCol(e, sd2)) {
							for (int e1 = 0; e1 < maxColSize; e1++) {
								s = matrixCol[e][e1];
								if (s < 0) { // end of column

									break;
								}

								// do not count row candidates
								if (!rowActive[s] || (s == s2) || (s == sd2)) {
									continue;
								}

								if (!z) {
									stack[stackptr++] = 0;
									z = true;
								}
								markRowBad(s);
							}
						}
					}

					// Recurse only when something was removed; otherwise try the next pair.
					if (!z) {
						continue;
					}

					// go back to top to get next range
					if (dosearch(depth)) { // solution found

						return true;
					}
					unstack();
					return false;
				}
			}
		}

		// try each choice
		for (int k = 0; k < maxColSize; k++) {

			// Branches on each active row of the chosen column, undoing each one before trying the
			// next.
			s = matrixCol[bestCol][k];

			if (s < 0) { // end of column

				break;
			}

			// skip this choice if it won't work
			if (!rowActive[s]) {
				continue;
			}

			placeRow(s, false);
			moves[depth] = s;

			if (dosearch(depth + 1)) {
				return true;
			}

			unplaceRow(s);
		}

		return false;
	}

	/**
	 * Walks the two sorted column lists of rows a and b like a merge, always advancing the smaller
	 * entry. Returns the first column both rows share that is still active, or -1 if there is
	 * none.
	 */
	private int getConflictColumn(int a, int b) {

		int ka = 0;
		int kb = 0;

		short s1;
		short s2;

		do {

			s1 = matrixRow[a][ka];
			s2 = matrixRow[b][kb];

			// end of row
			if ((s1 < 0) || (s2 < 0)) {
				return -1;
			} else if (!((s1 != s2) || (!colActive[s1]))) {
				return s1;
			}

			// advance the smaller column index
			if (s1 < s2) {
				ka++;
			} else {
				kb++;
			}

		} while ((ka < maxRowSize) && (kb < maxRowSize));

		return -1;
	}

	/**
	 * We found a solution - save it.
	 * 
	 */
	private void foundSolution(int depth) {

		// Reached only for the first solution, because dosearch returns early once foundSol is
		// set.
		this.foundSol = true;

		// copy to solution buffer
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				solution[i][j] = puzzle[i][j];
			}
		}

		// copy moves
		for (int i = 0; i < depth; i++) {
			solMoves[i] = moves[i];
		}

		for (int i = depth; i < this.numCells; i++) {
			solMoves[i] = -1;
		}
	}

	/**
	 * Picks codeLength entries from the first solution's recorded moves, taken from the final part
	 * of the list and spaced one apart while room remains.
	 */
	public int[] getCodeCells(int codeLength) {

		int size = this.numCells - 1;

		while ((size >= 0) && (solMoves[size] < 0)) {
			size--;
		}

		if (codeLength > (size + 1)) {
			codeLength = size + 1;
		}

		// E.g. with 10 recorded moves (size 9) and codeLength 3, m starts at 3 and the picks are
		// moves 3, 5 and 7. With no moves, codeLength clamps to 0 and an empty array is returned.
		int m = size - codeLength - codeLength;

		if (m < 0) {
			m = 0;
		}

		int codes[] = new int[codeLength];

		for (int i = 0; i < codeLength; i++) {

			codes[i] = solMoves[m];
			m++;

			// Skips a move only while enough moves remain beyond m for the codes still to be
			// picked.
			if ((m + codeLength - 1 - i) < size) {
				m++;
			}
		}

		return codes;
	}


}
