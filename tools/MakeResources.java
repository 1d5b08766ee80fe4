/*
 * Builds the MIDlet's binary resources with the desktop JDK. Texts are registered by id in the
 * static block. writeFonts gathers each alphabet's characters from its texts and draws them side
 * by side into one PNG strip with an offset table. It then writes the texts into r.b as wrapped
 * lines of glyph indices. The image packs are plain coloured PNGs, the level files hold puzzles
 * that puzzle derives with GridSolver, and main runs these parts in order, each writing a whole
 * file through write.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Writes the resources the MIDlet loads (r.b, l, m, c, g, 0, 1, 2) into the folder given as the
 * first argument. Glyphs come from the DejaVu fonts (Debian package fonts-dejavu-core); every
 * image is a blank placeholder; the puzzles are checked with the game's own GridSolver.
 */
public class MakeResources {

    /**
     * Folder of the TrueType files; writeFonts throws when a font file is not there.
     */
    static final String FONTS = "/usr/share/fonts/truetype/dejavu/";

    /** Per alphabet: font file, size, colour, extra chars, tight glyph boxes. */
    static final String[] FONT_FILE = {"DejaVuSansCondensed-Bold", "DejaVuSansCondensed-Bold",
        "DejaVuSans-Bold", "DejaVuSans-Bold", "DejaVuSans-Bold", "DejaVuSans-Bold",
        "DejaVuSansCondensed", "DejaVuSansCondensed", "DejaVuSansCondensed-Bold"};
    /**
     * Sizes are in points for deriveFont, and they also set each alphabet's baseline and strip
     * height.
     */
    static final int[] FONT_SIZE = {11, 11, 13, 13, 13, 13, 10, 7, 10};
    static final int[] COLOUR = {0x000000, 0xA0A0A0, 0x000000, 0xD00000, 0x0040D0, 0x008000,
        0x000000, 0x505050, 0x000000};
    /**
     * Characters added to an alphabet even when no text uses them, such as the digits for
     * alphabets 0, 7 and 8.
     */
    static final String[] EXTRA = {"0123456789:. ", "", "", "", "", "", "", "0123456789", "0123456789:"};
    /**
     * A tight alphabet sizes each glyph to its inked pixels instead of its advance width and has
     * no room below the baseline.
     */
    static final boolean[] TIGHT = {false, false, true, true, true, true, false, true, false};
    /**
     * Number of text ids; every id from 0 to 139 is written, whether set or not.
     */
    static final int TEXTS = 140;

    // the widths texts must fit: menu items centred on x 52, text screens, clouds
    static final int MENU = 100, SCREEN = 150, CLOUD = 96;

    /**
     * Parallel arrays indexed by text id: the alphabet, the string with '|' as line break, and the
     * width in pixels that the wrapped lines must fit.
     */
    static final int[] alphabet = new int[TEXTS];
    static final String[] text = new String[TEXTS];
    static final int[] maxWidth = new int[TEXTS];

    static void text(int id, int alpha, int maxWidth, String s) {
        alphabet[id] = alpha;
        MakeResources.maxWidth[id] = maxWidth;
        text[id] = s;
    }

    static {
        // Every id starts as an empty alphabet-0 menu text, so an id never set below still writes
        // one empty line.
        for (int i = 0; i < TEXTS; i++) {
            text(i, 0, MENU, "");
        }
        text(0, 0, MENU, "Continue");
        text(1, 1, MENU, "Continue");
        text(2, 0, MENU, "New game");
        text(3, 0, MENU, "Solver");
        text(4, 0, MENU, "High scores");
        text(5, 0, MENU, "Settings");
        text(6, 0, MENU, "Help");
        text(7, 0, MENU, "About");
        text(8, 0, MENU, "Exit");
        text(9, 0, MENU, "Easy");
        text(10, 0, MENU, "Medium");
        text(11, 0, MENU, "Hard");
        text(13, 0, MENU, "Play");
        text(14, 1, MENU, "Play");
        text(16, 0, MENU, "Diagram 1");
        text(17, 0, MENU, "Diagram 2");
        text(18, 0, MENU, "Diagram 3");
        text(19, 0, MENU, "Edit");
        text(22, 0, MENU, "Total points");
        text(26, 0, MENU, "Sound");
        text(27, 0, MENU, "Reset scores");
        text(28, 0, MENU, "On");
        text(29, 0, MENU, "Off");
        text(34, 0, MENU, "Rules");
        text(35, 0, MENU, "Controls");
        text(36, 0, MENU, "Points");
        text(37, 0, SCREEN, "Fill the grid so that every row, every column and every 3x3 block holds"
                + " each figure from 1 to 9 exactly once.|The given figures cannot be changed."
                + " A figure that clashes with another one in its row, column or block is shown in"
                + " red.|The game ends when the grid is full and has no clashes.");
        text(38, 0, SCREEN, "Arrows: move the cursor.|1-9: write a figure, or a pencil mark in"
                + " pencil mode.|0 or Clear: erase the cell.|Left soft key: switch between pen"
                + " and pencil.|*: highlight a figure.|Right soft key: options.");
        text(39, 0, SCREEN, "You have 60 minutes for a puzzle. Every full minute left when you"
                + " finish scores 15 points on Easy, 50 on Medium and 100 on Hard.|The points add"
                + " up to your total, and the best four games of each level are kept."
                + "|A puzzle from the solver scores nothing.");
        text(40, 0, SCREEN, "Sudoku|Version 1.0.2||Fill the grid, beat the clock.");
        text(41, 0, MENU, "Exit the game?");
        text(42, 0, MENU, "Reset all");
        text(43, 0, MENU, "scores?");
        text(44, 0, MENU, "Back");
        text(45, 0, MENU, "Yes");
        text(46, 0, MENU, "No");
        text(47, 6, MENU, "Select");
        text(48, 6, MENU, "Left");
        text(49, 6, MENU, "Time");
        text(50, 6, MENU, "Pencil");
        text(51, 6, MENU, "Pen");
        text(52, 6, MENU, "Options");
        text(53, 6, MENU, "Main menu");
        text(54, 6, MENU, "Give up");
        text(55, 6, MENU, "Clear all");
        text(56, 6, MENU, "Highlight");
        text(57, 6, MENU, "Continue");
        text(58, 0, MENU, "Mark row");
        text(59, 0, MENU, "Mark column");
        text(60, 0, MENU, "On");
        text(61, 0, MENU, "Off");
        text(62, 0, MENU, "Tutorial");
        text(63, 6, CLOUD, "Fill each row, column and block with the figures 1 to 9. Press a key"
                + " to start the clock.");
        text(64, 6, CLOUD, "Pencil mode: figures become small notes, up to six a cell. Press"
                + " again for the pen.");
        text(65, 6, CLOUD, "Red figures clash with another one in their row, column or block.");
        text(66, 6, CLOUD, "Highlight marks every cell that holds the figure you choose.");
        text(67, 6, CLOUD, "Which figure? Press 0-9.");
        text(68, 6, CLOUD, "Give up and see the solution?");
        text(69, 6, CLOUD, "Back to the menu. Your game is kept.");
        text(70, 6, MENU, "Solve");
        text(71, 6, MENU, "Play");
        text(74, 6, MENU, "Select");
        text(75, 6, MENU, "Back");
        text(76, 6, MENU, "On");
        text(77, 6, MENU, "Off");
        text(83, 6, MENU, "Sound");
        text(84, 6, MENU, "Tutorial");
        text(85, 6, MENU, "Mark the row");
        text(86, 6, MENU, "Mark the column");
        text(87, 6, MENU, "Settings");
        text(88, 6, MENU, "Givens");
        text(89, 0, MENU, "A game is running. Drop it?");
        text(90, 6, CLOUD, "Clear all your figures?");
        text(91, 6, CLOUD, "Write the givens of your puzzle, then Solve or Play it from the"
                + " options.");
        text(92, 6, CLOUD, "This puzzle has many solutions. Here is one.");
        text(93, 6, CLOUD, "This puzzle has no solution.");
        text(94, 6, CLOUD, "This puzzle has exactly one solution.");
        for (int i = 0; i < 3; i++) {
            text(95 + i, 6, CLOUD, "Saved as diagram " + (i + 1) + ".");
        }
        // Ids 98 to 133 hold the digits 1 to 9 once in each of the alphabets 2 to 5: id 98 is '1'
        // in alphabet 2, id 107 is '1' in alphabet 3, and id 133 is '9' in alphabet 5.
        for (int i = 0; i < 36; i++) {
            text(98 + i, 2 + i / 9, MENU, "" + (i % 9 + 1));
        }
        text(134, 6, CLOUD, "The board is full, but it has mistakes.");
        text(135, 6, CLOUD, "Congratulations!|Time left:||Points:|");
        text(136, 6, MENU, "Exit");
        text(137, 6, CLOUD, "Please wait...");
        text(138, 6, CLOUD, "Your total|of points:||Well played!");
        text(139, 6, CLOUD, "Well done! The puzzle is solved.");
    }

    public static void main(String[] args) throws Exception {
        // Without an argument the files go to src/main/resources; mkdirs creates the folder when
        // needed.
        File dir = new File(args.length > 0 ? args[0] : "src/main/resources");
        dir.mkdirs();
        writeFonts(new File(dir, "r.b"));
        write(new File(dir, "l"), png(image(96, 48, 0xFFFFFF)));
        writePack(new File(dir, "m"), image(176, 220, 0xFFFFFF), image(110, 3, 0xFF9933));
        writePack(new File(dir, "c"), image(6, 7, 0x404040), image(6, 7, 0x404040),
                image(4, 12, 0x404040), image(176, 220, 0xFFFFFF));
        writePack(new File(dir, "g"), gridBlock(), image(8, 8, 0x808080),
                image(56, 58, 0xC8D8F0), image(10, 6, 0xF080A0),
                image(12, 2, 0xC03030), image(12, 4, 0xC03030),
                image(12, 6, 0xC03030));
        // Stop levels passed to puzzle for level files 0, 1 and 2; a value of 0 lets removal run
        // until uniqueness would be lost.
        int[] givens = {36, 30, 0};
        // A fixed seed makes every run write the same puzzles.
        Random random = new Random(1);
        for (int level = 0; level < 3; level++) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int sum = 0;
            // Each level file is 100 puzzles of 81 bytes each, row by row, with 0 for an empty
            // cell: 8100 bytes.
            for (int n = 0; n < 100; n++) {
                int[][] puzzle = puzzle(random, givens[level]);
                for (int y = 0; y < 9; y++) {
                    for (int x = 0; x < 9; x++) {
                        out.write(puzzle[y][x]);
                        sum += puzzle[y][x] > 0 ? 1 : 0;
                    }
                }
            }
            write(new File(dir, "" + level), out.toByteArray());
            // sum counts the non-zero cells of all 100 puzzles, so dividing by 100 gives the
            // average number of givens.
            System.out.println("level " + level + ": " + sum / 100.0 + " givens on average");
        }
    }

    // ---- fonts and texts

    static void writeFonts(File file) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The first pass works per alphabet and fills chars, offsets, heights and images; nothing
        // is written until all alphabets are done.
        int count = FONT_FILE.length;
        char[][] chars = new char[count][];
        int[][] offsets = new int[count][];
        int[] heights = new int[count];
        byte[][] images = new byte[count][];
        for (int a = 0; a < count; a++) {
            // A TreeSet keeps each character once and in sorted order, so the glyph order in the
            // strip depends only on the texts and extras.
            TreeSet<Character> set = new TreeSet<>();
            for (char c : EXTRA[a].toCharArray()) {
                set.add(c);
            }
            for (int i = 0; i < TEXTS; i++) {
                if (alphabet[i] == a) {
                    // The '|' line breaks are dropped, since they never become glyphs.
                    for (char c : text[i].replace("|", "").toCharArray()) {
                        set.add(c);
                    }
                }
            }
            chars[a] = new char[set.size()];
            int k = 0;
            for (char c : set) {
                chars[a][k++] = c;
            }
            Font font = Font.createFont(Font.TRUETYPE_FONT, new File(FONTS + FONT_FILE[a] + ".ttf"))
                    .deriveFont((float) FONT_SIZE[a]);
            // A 1x1 image only supplies a Graphics2D for the font metrics and the render context.
            Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
            FontMetrics metrics = probe.getFontMetrics(font);
            int size = FONT_SIZE[a];
            // Baseline and height follow from the size: a tight size of 13 gives base ceil(9.49) =
            // 10 and height 10, while size 11 gives base ceil(8.58) = 9 and height 9 + ceil(2.64)
            // = 12.
            int base = TIGHT[a] ? (int) Math.ceil(size * 0.73) : (int) Math.ceil(size * 0.78);
            heights[a] = TIGHT[a] ? base : base + (int) Math.ceil(size * 0.24);
            // glyph n spans offsets n..n+1; a char missing from the map reads the two extra ones
            offsets[a] = new int[chars[a].length + 2];
            // Horizontal draw shift per glyph, nonzero only in tight alphabets.
            int[] shift = new int[chars[a].length];
            for (int i = 0; i < chars[a].length; i++) {
                int w = metrics.charWidth(chars[a][i]);
                // A tight glyph uses its pixel bounds: the width is the inked width, and a shift
                // of -r.x moves the ink to the slot's left edge.
                if (TIGHT[a]) {
                    java.awt.Rectangle r = font.createGlyphVector(probe.getFontRenderContext(),
                            "" + chars[a][i]).getPixelBounds(null, 0, 0);
                    w = r.width;
                    shift[i] = -r.x;
                }
                // Offsets are running sums of widths: widths 5, 6 and 4 give 0, 5, 11, 15, and the
                // extra last entry repeats 15 as a zero-width glyph.
                offsets[a][i + 1] = offsets[a][i] + w;
            }
            offsets[a][chars[a].length + 1] = offsets[a][chars[a].length];
            // The strip is as wide as all glyphs together but at least 1 px, since BufferedImage
            // rejects a width of 0.
            BufferedImage image = new BufferedImage(Math.max(1, offsets[a][chars[a].length]),
                    heights[a], BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(font);
            g.setColor(new Color(COLOUR[a]));
            for (int i = 0; i < chars[a].length; i++) {
                // The clip keeps each glyph inside its own slot, so overhangs do not spill into
                // the neighbouring glyph.
                g.setClip(offsets[a][i], 0, offsets[a][i + 1] - offsets[a][i], heights[a]);
                g.drawString("" + chars[a][i], offsets[a][i] + shift[i], base);
            }
            images[a] = png(image);
        }
        // Layout of r.b: the alphabet count, then each strip as a length and its PNG bytes, then
        // per alphabet its height, offsets and characters, then the texts.
        out.writeInt(count);
        for (int a = 0; a < count; a++) {
            out.writeInt(images[a].length);
            out.write(images[a]);
        }
        for (int a = 0; a < count; a++) {
            out.writeInt(heights[a]);
            out.writeInt(offsets[a].length);
            for (int offset : offsets[a]) {
                out.writeInt(offset);
            }
            out.writeInt(chars[a].length);
            for (int j = 0; j < chars[a].length; j++) {
                // Each character is written XORed with its index in the alphabet, so reading it
                // back takes an XOR with the same index.
                out.writeChar(chars[a][j] ^ j);
            }
        }
        out.writeInt(1);
        out.writeUTF("PL");
        out.writeInt(TEXTS);
        for (int i = 0; i < TEXTS; i++) {
            int a = alphabet[i];
            List<String> lines = wrap(text[i], chars[a], offsets[a], maxWidth[i]);
            // Per text: the alphabet id plus 2, then a 1, then the line count, then per line its
            // length and one glyph index per character.
            out.writeInt(a + 2);
            out.writeInt(1);
            out.writeInt(lines.size());
            for (String line : lines) {
                out.writeInt(line.length());
                for (char c : line.toCharArray()) {
                    out.writeInt(indexOf(chars[a], c));
                }
            }
        }
        out.close();
        write(file, bytes.toByteArray());
        System.out.println("font heights: " + java.util.Arrays.toString(heights));
    }

    /**
     * Linear search; a character outside the alphabet throws, which stops the build instead of
     * writing a bad index.
     */
    static int indexOf(char[] chars, char c) {
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == c) {
                return i;
            }
        }
        throw new IllegalArgumentException("no glyph for " + c);
    }

    /**
     * Sum of the slot widths of the characters, spaces included, as laid out in the strip.
     */
    static int width(String line, char[] chars, int[] offsets) {
        int w = 0;
        for (char c : line.toCharArray()) {
            int i = indexOf(chars, c);
            w += offsets[i + 1] - offsets[i];
        }
        return w;
    }

    /** Breaks at '|' and wraps each part at spaces so that every line fits maxWidth. */
    static List<String> wrap(String s, char[] chars, int[] offsets, int maxWidth) {
        List<String> lines = new ArrayList<>();
        // The -1 limit keeps empty parts, so "Congratulations!|Time left:||Points:|" yields five
        // lines, two of them empty.
        for (String part : s.split("\\|", -1)) {
            String line = "";
            for (String word : part.split(" ")) {
                // Greedy: a word joins the current line while the result fits, otherwise the line
                // is stored and the word starts a new one. The first word of a line is always
                // taken, whatever its width.
                String next = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && width(next, chars, offsets) > maxWidth) {
                    lines.add(line);
                    next = word;
                }
                line = next;
            }
            // A last line of a part wider than maxWidth stops the build with an exception.
            if (width(line, chars, offsets) > maxWidth) {
                throw new IllegalArgumentException("too wide: " + line);
            }
            lines.add(line);
        }
        return lines;
    }

    // ---- images

    static BufferedImage image(int w, int h, int rgb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        return image;
    }

    /** A transparent 3x3 block of 14 px cells, its lines in one colour. */
    static BufferedImage gridBlock() {
        // Lines sit at 0, 14, 28 and 42 in both directions and run to 42 inclusive, so 43 px are
        // drawn in a 44 px image and the rest stays transparent.
        BufferedImage image = new BufferedImage(44, 44, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x808080));
        for (int i = 0; i < 4; i++) {
            g.drawLine(i * 14, 0, i * 14, 42);
            g.drawLine(0, i * 14, 42, i * 14);
        }
        return image;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void writePack(File file, BufferedImage... images) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Pack layout: per image an int length, then its PNG bytes, in argument order.
        for (BufferedImage image : images) {
            byte[] data = png(image);
            out.writeInt(data.length);
            out.write(data);
        }
        write(file, bytes.toByteArray());
    }

    static void write(File file, byte[] data) throws IOException {
        // try-with-resources closes the stream even when the write throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    // ---- puzzles

    /**
     * A random full grid with cells taken away, in random order, as long as GridSolver still finds
     * exactly one solution and more than minGivens stay.
     */
    static int[][] puzzle(Random random, int minGivens) {
        GridSolver solver = new GridSolver((byte) 3);
        int[][] grid = new int[9][9];
        List<Integer> digits = new ArrayList<>();
        for (int d = 1; d <= 9; d++) {
            digits.add(d);
        }
        // A shuffled first row is the only random input to the full grid; the solver completes the
        // other rows from it.
        Collections.shuffle(digits, random);
        for (int i = 0; i < 9; i++) {
            grid[0][i] = digits.get(i);
        }
        // solve runs on a grid that holds only the first row, and the full grid is read back
        // through get.
        solver.solve(grid, true);
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                grid[y][x] = Math.abs(solver.get(y, x));
            }
        }
        List<Integer> cells = new ArrayList<>();
        for (int i = 0; i < 81; i++) {
            cells.add(i);
        }
        // Cells are tried once each in shuffled order; a cell whose removal does not leave exactly
        // one solution is put back and not tried again.
        Collections.shuffle(cells, random);
        int givens = 81;
        for (int cell : cells) {
            // The check runs before each removal, so removal stops as soon as givens reaches
            // minGivens: with 36, never fewer than 36 givens remain, and more may remain if
            // uniqueness blocks the removals first.
            if (givens <= minGivens) {
                break;
            }
            int value = grid[cell / 9][cell % 9];
            grid[cell / 9][cell % 9] = 0;
            if (solver.solve(grid, true) != 1) {
                grid[cell / 9][cell % 9] = value;
            } else {
                givens--;
            }
        }
        return grid;
    }
}
