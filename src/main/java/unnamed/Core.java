/*
 * Holds state shared by the MIDlet, canvas and world: exit, menu and game-over flags, screen size,
 * a six-slot key table filled from key events, the fixed texts, and a frame wait paced by the
 * MIDlet's timer counter.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import themummy.TheMummyMidlet;

public final class Core {

	public static boolean gameOver;
	// 0 running, 1 quit from the menu, 2 level over.
	public static int exitState;
	public static boolean loopDone;
	public static boolean menuActive;
	public static int screenWidth;
	public static int screenHeight;
	public static StringBuffer textBuffer = new StringBuffer();
	// 0 up, 1 down, 2 left, 3 right, 4 fire, 5 soft key.
	public static boolean[] keyStates = new boolean[6];

	private static final String[] texts = { "Loading ", "Press 5", "Resume", "Quit", "Game over" };

	public static void onKeyPressed(int key, int action) {
		setKey(key, action, true);
	}

	public static void onKeyReleased(int key, int action) {
		setKey(key, action, false);
	}

	private static void setKey(int key, int action, boolean down) {
		// Soft keys -6 and -7 are checked first and go to slot 5, so they never count as fire. Key
		// 5 counts as fire whatever its game action. Any other key gives -1 and is ignored.
		int slot = key == -6 || key == -7 ? 5 : action == Canvas.FIRE || key == Canvas.KEY_NUM5 ? 4 : action == Canvas.UP ? 0 : action == Canvas.DOWN ? 1 : action == Canvas.LEFT ? 2 : action == Canvas.RIGHT ? 3 : -1;
		if (slot >= 0) {
			keyStates[slot] = down;
		}
	}

	public static void resetInput() {
		// Replaces the array rather than clearing it, so a reference taken earlier still holds the
		// old states.
		keyStates = new boolean[6];
	}

	public static void waitFrame() {
		// Returns once the counter moves, at most one 50 ms tick later; yielding lets the timer
		// and key threads run meanwhile.
		int frame = TheMummyMidlet.frameCounter;
		while (frame == TheMummyMidlet.frameCounter) {
			Thread.yield();
		}
	}

	public static String getText(int id) {
		return texts[id];
	}
}
