import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class BPFontReader {

	private static final boolean		IS_DEBUG					= false;

	private static final String			RESOURCES_FILE_NAME			= "r.b";


	public static String[][]			textAsString;

	public static int[][][]				textAsOffset;

	private static char[][]				alphabetAsChar;

	private static int[][]				alphabetAsOffset;

	public static Image[]				alphabetAsImage;

	public static int[]					fontHeight;

	private static int[]				alphabetIndex, letterSpacing;

	public static void init(MIDlet midlet, String filterCategory, boolean preload) {
		DataInputStream dis = null;
		try {

			// Expects, in order: alphabet count, each alphabet image as length plus bytes, then
			// per alphabet height, offset map and char map, then text categories. Any read failure
			// is swallowed, leaving fields partly set.
			dis = new DataInputStream(midlet.getClass().getResourceAsStream(RESOURCES_FILE_NAME));

			// read number of alphabets
			int alphabetSize = dis.readInt();

			alphabetAsImage = new Image[alphabetSize];

			// read alphabet PNG's
			for (int i = 0; i < alphabetSize; i++) {

				// read length of byte buffer
				int length = dis.readInt();

				// read raw alphabet png
				byte[] buf = new byte[length];
				// Every image is read and decoded even when not kept, because the stream must be
				// advanced past it to reach the maps.
				for (int j = 0; j < buf.length; j++) {
					buf[j] = dis.readByte();
				}

				// generate alphabet png
				Image image = Image.createImage(buf, 0, buf.length);

				// store it, only if externally requested
				if (preload) {
					alphabetAsImage[i] = image;
				}

			}

			// A null category returns before the maps are read, so text widths and drawing by
			// string cannot be used after such a call.
			if (filterCategory == null) {
				// then don't process text indexes
				return;
			}

			// generate raw part of text data
			fontHeight = new int[alphabetSize];
			alphabetAsChar = new char[alphabetSize][];
			alphabetAsOffset = new int[alphabetSize][];

			for (int i = 0; i < alphabetSize; i++) {

				// read png height
				fontHeight[i] = dis.readInt();

				// read png map size
				int mapSize = dis.readInt();

				// read png map
				alphabetAsOffset[i] = new int[mapSize];
				for (int j = 0; j < alphabetAsOffset[i].length; j++) {
					alphabetAsOffset[i][j] = dis.readInt();
				}

				// read char map size
				int charMapSize = dis.readInt();

				// read char map
				alphabetAsChar[i] = new char[charMapSize];
				for (int j = 0; j < alphabetAsChar[i].length; j++) {
					// Each stored char is XORed with its own index, so the same char at different
					// positions is stored differently.
					alphabetAsChar[i][j] = (char) (dis.readChar() ^ j);
				}

			}

			// read number of text categories
			int textSize = dis.readInt();

			// Arrays are reallocated for every category, so after the loop they hold the last
			// category read: the matching one, or the final one if none matched.
			main_loop: for (int i = 0; i < textSize; i++) {

				// read category name
				String category = dis.readUTF();

				// read number of texts in category
				int size = dis.readInt();

				// generate raw part of text data
				textAsString = new String[size][];
				alphabetIndex = new int[size];
				letterSpacing = new int[size];
				textAsOffset = new int[size][][];

				// read texts
				for (int j = 0; j < size; j++) {

					// read text indent
					int indent = dis.readInt();

					// read parts marked as string
					if (indent == 0 || indent == 1) {

						// Indent 0 or 1 marks a text stored as plain strings; it gets no alphabet
						// index, spacing or offset lines.
						int arraySize = dis.readInt();

						textAsString[j] = new String[arraySize];

						for (int k = 0; k < textAsString[j].length; k++) {
							textAsString[j][k] = new String(decodeText(dis.readUTF()));
						}

						continue;

					}

					// read alphabet index
					alphabetIndex[j] = indent - 2;

					// read letter spacing
					letterSpacing[j] = dis.readInt();

					// read lines
					int arraySize = dis.readInt();

					textAsOffset[j] = new int[arraySize][];

					// read letter png indexes
					for (int k = 0; k < textAsOffset[j].length; k++) {

						// read letter count
						int c = dis.readInt();

						// initialize data
						textAsOffset[j][k] = new int[c];

						// read letter indexes
						for (int l = 0; l < textAsOffset[j][k].length; l++) {
							textAsOffset[j][k][l] = dis.readInt();
						}

					}

				}

				// found, break
				if (category.equals(filterCategory)) {
					break main_loop;
				}

			}

		} catch (Exception exception) {
		} finally {
			try {
				dis.close();
			} catch (Exception exception) {
			}
		}

		System.gc();

	}

	public static void freeMemory(boolean resetTextData) {

		alphabetAsImage = null;

		if (resetTextData) {
			textAsString = null;
			textAsOffset = null;
			alphabetAsChar = null;
			alphabetAsOffset = null;
			fontHeight = null;
			alphabetIndex = null;
		}

		System.gc();

	}

	/**
	 * Undoes the index XOR, e.g. stored chars 'a','c' at positions 0,1 give 'a','b'.
	 */
	private static char[] decodeText(String text) {
		char[] res = new char[text.length()];

		for (char i = 0; i < text.length(); i++) {
			res[i] = (char) (text.charAt(i) ^ i);
		}

		return res;
	}

	public static void drawSystemText(String text, int x, int y, Font font, int color, Graphics g) {

		g.setFont(font);
		g.setColor(color);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);

	}

	public static void drawGraphicText(int textIndex, int lineIndex, int x, int y, Graphics g) {

		try {

			// select line
			int[] line = textAsOffset[textIndex][lineIndex];

			// select alphabet index
			int ai = alphabetIndex[textIndex];

			// select alphabet width
			int alphabetWidth = alphabetAsImage[ai].getWidth();

			// draw particles
			for (int i = 0; i < line.length; i++) {

				// Offsets are cumulative across wrapped image rows; glyph n spans offsets n to
				// n+1, so the map needs one more entry than glyphs.
				int realX = alphabetAsOffset[ai][line[i]];
				int realW = alphabetAsOffset[ai][line[i] + 1] - realX;
				// Splits the cumulative offset into image row and x; e.g. width 100, offset 230
				// gives row 2, x 30.
				int px = realX / alphabetWidth;
				realX -= px * alphabetWidth;

				// draw letters
				g.setClip(x - i, y, realW, fontHeight[ai]);
				g.drawImage(alphabetAsImage[ai], x - i - realX, y - (px * fontHeight[ai]), Graphics.TOP | Graphics.LEFT);

				// increase pointer
				x += realW + letterSpacing[textIndex];

			}

		} catch (Exception exception) {

			exception.printStackTrace();

		}

	}

	public static void drawGraphicText(String text, int x, int y, int alphabetIndex, int letterSpacing, Graphics g) {

		// select alphabet width
		int alphabetWidth = alphabetAsImage[alphabetIndex].getWidth();

		// draw particles
		for (int i = 0; i < text.length(); i++) {

			// search character
			int j = 0;
			char c = text.charAt(i);
			// A char not in the map leaves j at the map length, so the offset read relies on the
			// map having entries beyond that.
			while (j < alphabetAsChar[alphabetIndex].length) {
				if (alphabetAsChar[alphabetIndex][j] == c) {
					break;
				}
				j++;
			}

			int realX = alphabetAsOffset[alphabetIndex][j];
			int realW = alphabetAsOffset[alphabetIndex][j + 1] - realX;
			int py = realX / alphabetWidth;
			realX -= py * alphabetWidth;

			// draw letters
			g.setClip(x - i, y, realW, fontHeight[alphabetIndex]);
			g.drawImage(alphabetAsImage[alphabetIndex], x - realX - i, y - (py * fontHeight[alphabetIndex]), Graphics.TOP | Graphics.LEFT);

			// increase pointer
			x += realW + letterSpacing;

		}

	}

	public static int getTextWidth(String text, int alphabetIndex, int letterSpacing) {

		// Spacing is reduced by one to match the one-pixel left shift per letter when drawing; the
		// final subtraction drops the trailing gap.
		letterSpacing -= 1;

		int sum = 0;

		for (int i = 0; i < text.length(); i++) {

			// search character
			int j = 0;
			char c = text.charAt(i);
			while (j < alphabetAsChar[alphabetIndex].length) {
				if (alphabetAsChar[alphabetIndex][j] == c) {
					break;
				}
				j++;
			}

			sum += alphabetAsOffset[alphabetIndex][j + 1] - alphabetAsOffset[alphabetIndex][j] + letterSpacing;

		}

		return sum - letterSpacing;

	}

	public static int getGraphicTextWidth(int textIndex, int lineIndex) {

		int width = 0;

		// select alphabet index
		int ai = alphabetIndex[textIndex];

		// select letter index
		int[] line = textAsOffset[textIndex][lineIndex];

		// get width
		for (int i = 0; i < line.length; i++) {
			// Same per-letter spacing minus one as the string width, with the last gap removed on
			// return.
			width += alphabetAsOffset[ai][line[i] + 1] - alphabetAsOffset[ai][line[i]] + letterSpacing[textIndex] - 1;
		}

		return width - letterSpacing[textIndex] + 1;

	}

}
