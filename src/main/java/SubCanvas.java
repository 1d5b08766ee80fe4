/*
 * Contract for each screen MainCanvas runs: init when switched in, dispose when switched out, and
 * each tick the press handler, run(), release handler, then paint.
 */
import javax.microedition.lcdui.Graphics;

abstract class SubCanvas {
	public MainCanvas parent;

	public static final int MX = 176; // width
	public static final int MY = 220; // height
	public static final int sX = MX >> 1; // center x

	public abstract void actionKeyPressed(int actionKey, int key);

	public abstract void actionKeyReleased(int actionKey, int key);

	public abstract void paint(Graphics g);

	public abstract void init();

	public abstract void dispose();

	public abstract void run();
}
