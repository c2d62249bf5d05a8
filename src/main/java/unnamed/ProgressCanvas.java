/*
 * Shows a loading or title panel between game stages and loads the shared images into ImageStore.
 * The constructor loads the panel image for its stage and records its size, text index and stage
 * in statics. loadImages() then fills the sprite slots while stepping a progress value, and
 * playLoop() repaints once per pass until the frame limit or a key ends it. Both methods set the
 * static active flag while they run, and paint() draws nothing while it is false. Drawing goes
 * through GameWorld's sprite and text calls before flushing to the Graphics.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import themummy.TheMummyMidlet;

public final class ProgressCanvas extends FullCanvas {

	public static int panelWidth;
	public static int panelHeight;
	public static int targetFrame;
	public static int textIndex;
	public static int stage;
	private static boolean painting;
	private static boolean active;

	public int progress = 0;

	public int frameCount = 0;

	public ProgressCanvas(String text, int width, int height, int textIdx, int stageIndex) {
		// Stage 0 loads slot 12, stage 1 frees 12 and loads 13, and any other stage frees 13 and
		// loads 14. A missing resource leaves the slot as it was, since the exception is dropped.
		if (stageIndex == 0) {
			try {
				ImageStore.images[12] = Image.createImage("/L1.png");
			} catch (IOException ioex) {

			}
		} else if (stageIndex == 1) {
			ImageStore.images[12] = null;
			System.gc();
			try {
				ImageStore.images[13] = Image.createImage("/L2.png");
			} catch (IOException ioex) {

			}
		} else {
			ImageStore.images[13] = null;
			System.gc();
			try {
				ImageStore.images[14] = Image.createImage("/L3.png");
			} catch (IOException ioex) {

			}
		}

		panelWidth = width;
		panelHeight = height;
		active = false;
		textIndex = textIdx;
		stage = stageIndex;

		// Sets the playLoop limit 150 frames ahead; when text is the "" literal itself, the static
		// keeps whatever limit an earlier instance left.
		if (text != "") {

			if (stage == 1) {
				targetFrame = TheMummyMidlet.frameCounter + 150;
			} else {
				targetFrame = TheMummyMidlet.frameCounter + 150;
			}

		}

		try {
			measureScreen();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private final void measureScreen() throws Exception {

		Core.screenWidth = getWidth();
		Core.screenHeight = getHeight();

	}

	public final void paint(Graphics g) {
		if (!isShown()) return;
		if (active) {
			painting = true;
			GameWorld.spriteSrcY = 0;
			GameWorld.spriteHeight = panelHeight;
			GameWorld.spriteSrcX = 0;
			GameWorld.spriteFlags = 0;
			GameWorld.spriteImage = (byte) (12 + stage);
			GameWorld.spriteWidth = panelWidth;
			// positions are in 8.8 fixed point
			GameWorld.spriteX = (((Core.screenWidth - panelWidth) >> 1) << 8);
			GameWorld.spriteY = (((Core.screenHeight - panelHeight) >> 1) << 8);
			GameWorld.spriteFrame = 0;
			GameWorld.drawSprite(2);
			if (textIndex != -1) {
				// 51200 is 200 << 8, so the text is centred horizontally at y 200.
				GameWorld.drawText((((Core.screenWidth >> 1)) << 8), 51200, GameWorld.alignHCenter, Core.getText(textIndex));
			}
			GameWorld.flush(g);
			// The stage 1 bar is drawn straight onto g after the flush, with a 156-pixel outline;
			// loadImages adds 29 five times, so progress ends at 145.
			if (stage == 1) {
				g.setColor(0);
				g.drawRect(10, 160, 156, 10);
				g.setColor(0);
				g.fillRect(10, 160, progress, 10);

			}

			painting = false;
		}
	}

	public void loadImages() {

		active = true;

		Core.resetInput();

		if (!isShown()) {
			TheMummyMidlet.pause(1);
		} else if (TheMummyMidlet.paused) {
			if (isShown()) {
				TheMummyMidlet.resume();
			}
		}

		progress += 29;
		repaint();

		try {
			ImageStore.images[2] = Image.createImage("/C1.png");
		} catch (IOException ioex) {

		}

		try {
			ImageStore.images[3] = Image.createImage("/C2.png");
		} catch (IOException ioex) {

		}
		progress += 29;
		repaint();

		try {
			ImageStore.images[4] = Image.createImage("/C3.png");
		} catch (IOException ioex) {

		}

		try {
			ImageStore.images[1] = Image.createImage("/OB1.png");
		} catch (IOException ioex) {

		}

		try {
			ImageStore.images[6] = Image.createImage("/DNS.png");
		} catch (IOException ioex) {

		}

		progress += 29;
		repaint();

		try {

			ImageStore.images[7] = Image.createImage("/DEW.png");
		} catch (IOException ioex) {

		}
		try {

			ImageStore.images[8] = Image.createImage("/E1.png");
		} catch (IOException ioex) {

		}
		try {

			ImageStore.images[9] = Image.createImage("/E2.png");
		} catch (IOException ioex) {

		}

		progress += 29;
		repaint();

		try {

			ImageStore.images[10] = Image.createImage("/E3.png");
		} catch (IOException ioex) {

		}

		try {

			ImageStore.images[5] = Image.createImage("/LT.png");
		} catch (IOException ioex) {

		}

		try {
			ImageStore.images[15] = Image.createImage("/PP.png");
		} catch (IOException ioex) {

		}

		// Slot 16 gets a blank mutable 320 by 320 image rather than a resource.
		ImageStore.images[16] = Image.createImage(320, 320);

		progress += 29;
		repaint();

		active = false;

	}

	public final void playLoop() {

		active = true;
		Core.resetInput();

		// While textIndex is not -1, the frame limit does not end the loop. Only the key check
		// can, and it is skipped at stage 1.
		while (TheMummyMidlet.frameCounter < targetFrame || textIndex != -1) {
			if (!isShown()) {
				TheMummyMidlet.pause(1);
			} else if (TheMummyMidlet.paused) {
				if (isShown()) {
					TheMummyMidlet.resume();
				}
			}
			Core.waitFrame();
			if ((stage != 1) && (Core.keyStates[4] || Core.keyStates[5])) {
				break;
			} else if (!painting) {
				repaint();
				serviceRepaints();
			}

		}
		// Clearing active makes later repaints draw nothing until loadImages or playLoop runs
		// again.
		active = false;
	}

	public final void keyPressed(int k) {
		Core.onKeyPressed(k, getGameAction(k));
	}

	public final void keyReleased(int k) {
		Core.onKeyReleased(k, getGameAction(k));
	}
}
