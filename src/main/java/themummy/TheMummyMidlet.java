/*
 * Runs the MIDlet. The first startApp starts a timer that adds one to frameCounter every 50 ms and
 * a thread that shows three ProgressCanvas stages, then plays the game until Core.exitState is 1.
 * A later startApp only resumes. pause and resume set the paused flags shared with GameWorld and
 * Core, and pause with screen 2 also raises the game menu.
 */
package themummy;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Audio;
import unnamed.Core;
import unnamed.GameCanvas;
import unnamed.GameWorld;
import unnamed.ProgressCanvas;

public final class TheMummyMidlet extends MIDlet implements Runnable {

	// Advanced by the timer; the game loop spins on it, so it must be volatile.
	public static volatile int frameCounter;
	public static boolean paused;
	public static int soundState = 1;
	private static Timer timer;

	protected void startApp() {
		// A timer only exists if the app was started before, so this call clears the pause flags
		// and starts no second game thread.
		if (timer != null) {
			resume();
			return;
		}
		timer = new Timer();
		// Ticks every 50 ms after a 50 ms delay, about 20 frames a second; Core.waitFrame spins
		// until this counter changes.
		timer.schedule(new TimerTask() {
			public void run() {
				frameCounter++;
			}
		}, 50, 50);
		new Thread(this).start();
	}

	public void run() {
		Display display = Display.getDisplay(this);

		// Splash, loading bar, title.
		for (int stage = 0; stage < 3; stage++) {
			// Stages 0 and 1 get the "Loading" label and -1 as the fourth argument; stage 2, the
			// title, gets an empty label and 1.
			ProgressCanvas progress = new ProgressCanvas(stage < 2 ? "Loading" : "", 176, 208, stage < 2 ? -1 : 1, stage);
			display.setCurrent(progress);
			if (stage == 1) {
				progress.loadImages();
			}
			progress.playLoop();
		}

		GameCanvas game = new GameCanvas();
		display.setCurrent(game);
		GameWorld.level = 1;
		// Each pass restarts the music around game.start(); exitState 2 (level over) loops again,
		// and only 1 leaves and destroys the app.
		while (Core.exitState != 1) {
			Audio.play();
			game.start();
			Audio.stopAll();
		}
		notifyDestroyed();
	}

	// screen 2 is the game, which then waits in its menu.
	public static void pause(int screen) {
		paused = true;
		GameWorld.suspended = true;
		if (screen == 2) {
			Core.menuActive = true;
		}
	}

	public static void resume() {
		paused = false;
		GameWorld.suspended = false;
	}

	protected void pauseApp() {
		pause(0);
	}

	protected void destroyApp(boolean unconditional) {
		timer.cancel();
		Audio.stopAll();
	}
}
