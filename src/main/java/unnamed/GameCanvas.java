/*
 * Runs the in-game loop on a full-screen canvas: start() binds the canvas to GameWorld, loads the
 * current level, clears the Core exit flags and blocks in gameLoop() until Core.exitState reaches
 * 1 or more. Each new frame counter value drives one GameWorld.update() and then a synchronous
 * repaint. paint() draws a loading percentage, the game layers or the menu into GameWorld and then
 * flushes them to the Graphics. The static painting flag keeps the loop and tick() from asking for
 * a repaint while one is in progress.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

import themummy.TheMummyMidlet;

public final class GameCanvas extends FullCanvas {

	private static boolean painting;
	public static int lastFrame;

	public final void start() {

		GameWorld.canvas = this;
		GameWorld.loadLevel(GameWorld.level);

		Core.gameOver = false;
		Core.exitState = 0;

		Core.loopDone = false;
		gameLoop();
		Core.loopDone = true;

	}

	public void hideNotify() {

		Audio.stopAll();

		if (GameWorld.ignoreHide) {
			GameWorld.ignoreHide = false;
			return;
		}

		if (TheMummyMidlet.soundState == 1) {
			Audio.stopAll();
		}
		serviceRepaints();
	}

	public void showNotify() {

	}

	public final void gameLoop() {

		while (Core.exitState < 1) {

			// Spins without sleeping until the midlet's frame counter advances, so update runs at
			// most once per counter value.
			if (lastFrame == TheMummyMidlet.frameCounter) {
				continue;
			}

			if (!isShown()) {
				TheMummyMidlet.pause(2);
			} else if (TheMummyMidlet.paused) {
				if (isShown()) {
					TheMummyMidlet.resume();
				}
			}

			lastFrame = TheMummyMidlet.frameCounter;

			boolean menu = Core.menuActive;

			// Level 6 gating: in room 11 with the switch off, roomFlags[10][1] is cleared and
			// movement is blocked; being in room 10 unblocks it, and a switch that is on sets the
			// flag again.
			if (GameWorld.level == 6 && GameWorld.roomIndex == 11 && !GameWorld.switchOn) {
				GameWorld.roomFlags[10][1] = false;
				GameWorld.switchOn = false;
				GameWorld.blockMovement = true;
			}

			if (GameWorld.level == 6 && GameWorld.roomIndex == 10) {
				GameWorld.blockMovement = false;
			}

			if (GameWorld.level == 6 && GameWorld.switchOn) {
				GameWorld.roomFlags[10][1] = true;
			}

			GameWorld.update();

			if (Core.exitState != 1) {
				if (!painting) {
					repaint();
					serviceRepaints();
				}
			}

		}
	}

	public final void keyPressed(int k) {
		Core.onKeyPressed(k, getGameAction(k));
	}

	public final void keyReleased(int k) {
		Core.onKeyReleased(k, getGameAction(k));
	}

	public final void paint(Graphics g) {

		if (!isShown()) {
			return;
		}

		painting = true;
		g.setClip(0, 0, getWidth(), getHeight());

		if (GameWorld.loading) {

			Core.textBuffer.setLength(0);

			// The percentage is loadedCount * 100 / loadTotal, so 3 of 12 gives 25; tick()
			// advances loadedCount.
			Core.textBuffer.append(Core.getText(0)).append(GameWorld.loadedCount * 100 / GameWorld.loadTotal).append("%");

			GameWorld.drawText((Core.screenWidth >> 1) << 8, (Core.screenHeight >> 1) << 8, GameWorld.alignHCenter | GameWorld.alignVCenter, Core.textBuffer.toString());

			Core.textBuffer.setLength(0);

			GameWorld.flush(g);

			painting = false;
			return;
		} else if (GameWorld.suspended) {

			painting = false;
			return;
		}

		if (!Core.menuActive) {

			GameWorld.beginFrame();

			GameWorld.drawBackground();
			if (GameWorld.hasEnemies) {
				if (!Core.menuActive) {
					GameWorld.drawEnemies();
				}
			}

			if (GameWorld.hasItems) {
				if (!Core.menuActive) {
					GameWorld.drawItems();
				}
			}

			GameWorld.drawPlayer();

			GameWorld.drawForeground();

			GameWorld.drawEffects();

			GameWorld.drawHud();

			if (GameWorld.dialogVisible) {
				if (!Core.menuActive) {
					GameWorld.drawDialog();
				}
			}

		} else {

			GameWorld.drawMenu();

		}

		GameWorld.flush(g);

		painting = false;
		return;

	}

	public final void tick() {

		GameWorld.loadedCount++;

		if (!painting) {
			repaint();

			serviceRepaints();
		}
	}

}
