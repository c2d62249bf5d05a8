/*
 * Runs the rooms of a level and turns them into a draw list, with positions in 8.8 fixed point.
 * update reads Core.keyStates and moves the player through twelve rooms joined by doors. Each
 * room's item can be picked up once, an enemy in odd rooms chases the player, and the right edge
 * of room 11 ends the level. The draw methods set the shared sprite fields and queue entries per
 * layer, and flush paints and empties them. loadLevel needs canvas and the screen size set first.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameWorld {

	public static final int alignHCenter = 1;
	public static final int alignVCenter = 2;

	public static GameCanvas canvas;
	public static int level;
	public static int roomIndex;
	public static boolean switchOn;
	public static boolean blockMovement;
	public static boolean ignoreHide;
	public static boolean loading;
	public static boolean suspended;
	public static int loadedCount;
	public static int loadTotal;
	public static boolean hasEnemies;
	public static boolean hasItems;
	public static boolean dialogVisible;
	// [r][0] room r's item is taken, [r][1] the door from room r to r + 1 is open.
	public static boolean[][] roomFlags = new boolean[12][2];

	// The next sprite that drawSprite queues; positions are in 8.8 fixed point.
	public static byte spriteImage;
	public static int spriteX;
	public static int spriteY;
	public static int spriteSrcX;
	public static int spriteSrcY;
	public static int spriteWidth;
	public static int spriteHeight;
	public static int spriteFrame;
	public static int spriteFlags;

	// Layers 0 background, 1 actors, 2 foreground, 3 text.
	private static Vector[] layers = { new Vector(), new Vector(), new Vector(), new Vector() };
	private static int animation;
	private static int playerX;
	private static int playerY;
	private static int enemyX;
	private static int enemyY;
	private static int items;
	private static int effect;
	private static int menuChoice;
	// The right edge of the screen and the top of a tile in its middle.
	private static int maxX;
	private static int centreY;

	public static void drawSprite(int layer) {
		// Stores image, source x, source y, width, height, transform, then screen x and y in whole
		// pixels. The frame steps across a strip: frame 3 at width 16 starts 48 pixels right of
		// spriteSrcX.
		layers[layer].addElement(new int[] { spriteImage, spriteSrcX + spriteFrame * spriteWidth, spriteSrcY, spriteWidth, spriteHeight, spriteFlags, spriteX >> 8, spriteY >> 8 });
	}

	public static void drawText(int x, int y, int align, String text) {
		// drawString refuses VCENTER, so the text is moved up by half its height.
		if ((align & alignVCenter) != 0) {
			// Shifting the height by 7 gives half of it in 8.8 units: a 16-pixel font moves y up
			// 2048, which is 8 pixels.
			y -= Font.getDefaultFont().getHeight() << 7;
		}
		// Text is stored as an Object pair, so flush can tell it from a sprite, which is a bare
		// int[].
		layers[3].addElement(new Object[] { text, new int[] { x >> 8, y >> 8, Graphics.TOP | ((align & alignHCenter) != 0 ? Graphics.HCENTER : Graphics.LEFT) } });
	}

	public static void flush(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Core.screenWidth, Core.screenHeight);
		g.setColor(0xFFFFFF);
		// Later layers are painted over earlier ones; each list is emptied after painting, so
		// every frame must queue its entries again.
		for (int l = 0; l < layers.length; l++) {
			for (int i = 0; i < layers[l].size(); i++) {
				Object o = layers[l].elementAt(i);
				if (o instanceof int[]) {
					int[] s = (int[]) o;
					g.drawRegion(ImageStore.images[s[0]], s[1], s[2], s[3], s[4], s[5], s[6], s[7], Graphics.TOP | Graphics.LEFT);
				} else {
					int[] at = (int[]) ((Object[]) o)[1];
					g.drawString((String) ((Object[]) o)[0], at[0], at[1], at[2]);
				}
			}
			layers[l].removeAllElements();
		}
	}

	public static void beginFrame() {
		animation++;
	}

	public static void loadLevel(int level) {
		loadTotal = 12;
		loadedCount = 0;
		loading = true;
		// Every door starts open and every item untaken; canvas.tick runs once per room, twelve
		// times, while loading is true.
		for (int r = 0; r < 12; r++) {
			roomFlags[r][0] = false;
			roomFlags[r][1] = true;
			canvas.tick();
		}
		Graphics g = ImageStore.images[16].getGraphics();
		// Tints the floor in slot 16 by level: level 1 paints 0x302010, level 2 paints 0x604020.
		g.setColor(0x302010 * level);
		g.fillRect(0, 0, 320, 320);
		items = 0;
		switchOn = false;
		blockMovement = false;
		dialogVisible = false;
		Core.menuActive = false;
		// On a 176 by 208 screen, maxX is (176 - 16) << 8 = 40960, the last x where a 16-pixel
		// sprite fits. centreY is 192 << 7 = 24576, which is 96 pixels, half the free height.
		maxX = (Core.screenWidth - 16) << 8;
		centreY = (Core.screenHeight - 16) << 7;
		playerY = centreY;
		enterRoom(0, 0);
		loading = false;
	}

	private static void enterRoom(int room, int x) {
		roomIndex = room;
		playerX = x;
		// Only an untaken item shows; enemies appear only in odd rooms and start at the top right.
		hasItems = !roomFlags[room][0];
		hasEnemies = (room & 1) == 1;
		enemyX = maxX;
		enemyY = 0;
	}

	public static void update() {
		boolean[] keys = Core.keyStates;
		if (Core.menuActive) {
			// Down picks Quit (1), up picks Resume (0), and neither key keeps the old choice.
			menuChoice = keys[1] ? 1 : keys[0] ? 0 : menuChoice;
			if (keys[4]) {
				if (menuChoice == 1) {
					Core.exitState = 1;
				} else {
					Core.menuActive = false;
				}
			}
			// Returning here keeps the world still while the menu or the dialog is shown.
			return;
		}
		if (dialogVisible) {
			if (keys[4]) {
				dialogVisible = false;
				Core.exitState = 2;
			}
			return;
		}
		if (keys[5]) {
			Core.menuActive = true;
			menuChoice = 0;
			return;
		}
		// Fire has an effect only in room 11.
		if (keys[4] && roomIndex == 11) {
			switchOn = true;
			blockMovement = false;
		}
		if (!blockMovement) {
			// Each held key moves the player 512, that is 2 pixels, per update, and opposite keys
			// cancel. y stays between 0 and twice centreY, the lowest row where the sprite fits.
			playerX += ((keys[3] ? 1 : 0) - (keys[2] ? 1 : 0)) << 9;
			playerY = Math.max(0, Math.min(centreY << 1, playerY + (((keys[1] ? 1 : 0) - (keys[0] ? 1 : 0)) << 9)));
			if (playerX < 0) {
				playerX = 0;
				// Leaving to the left needs the door from the previous room to be open, and the
				// player arrives at that room's right edge. Otherwise the player stays at x 0.
				if (roomIndex > 0 && roomFlags[roomIndex - 1][1]) {
					enterRoom(roomIndex - 1, maxX);
				}
			} else if (playerX > maxX) {
				playerX = maxX;
				// The right edge of room 11 raises the level and sets exitState 2, which ends this
				// game pass.
				if (roomIndex == 11) {
					level++;
					Core.exitState = 2;
				} else if (roomFlags[roomIndex][1]) {
					enterRoom(roomIndex + 1, 0);
				}
			}
		}
		// The item sits in the screen's middle. Taking it marks the room, so the item stays gone
		// on return, and starts a 10-step effect countdown.
		if (hasItems && touches(maxX >> 1, centreY)) {
			roomFlags[roomIndex][0] = true;
			hasItems = false;
			items++;
			effect = 10;
		} else if (effect > 0) {
			effect--;
		}
		if (hasEnemies) {
			// The enemy closes 1 pixel per axis per update, half the player's speed.
			enemyX += playerX > enemyX ? 256 : playerX < enemyX ? -256 : 0;
			enemyY += playerY > enemyY ? 256 : playerY < enemyY ? -256 : 0;
			if (touches(enemyX, enemyY)) {
				Core.gameOver = true;
				dialogVisible = true;
			}
		}
	}

	private static boolean touches(int x, int y) {
		// 4096 is 16 pixels in 8.8, so two 16-pixel boxes must overlap to count.
		return Math.abs(playerX - x) < 4096 && Math.abs(playerY - y) < 4096;
	}

	private static void sprite(int image, int frame, int x, int y, int width, int height, int layer) {
		spriteImage = (byte) image;
		spriteFrame = frame;
		spriteX = x;
		spriteY = y;
		spriteWidth = width;
		spriteHeight = height;
		drawSprite(layer);
	}

	public static void drawBackground() {
		sprite(16, 0, 0, 0, Core.screenWidth, Core.screenHeight, 0);
	}

	public static void drawEnemies() {
		// The enemy image cycles through 8, 9 and 10 by level, so level 4 uses 8 again. The frame
		// flips every 4 animation steps.
		sprite(8 + (level - 1) % 3, (animation >> 2) & 1, enemyX, enemyY, 16, 16, 1);
	}

	public static void drawItems() {
		sprite(1, 0, maxX >> 1, centreY, 16, 16, 1);
	}

	public static void drawPlayer() {
		// The player frame runs through 0 to 3, each held for 4 steps.
		sprite(2, (animation >> 2) & 3, playerX, playerY, 16, 16, 1);
	}

	public static void drawForeground() {
		// A closed door is drawn as image 7 at the left edge for the door into this room, and at
		// the right edge for the door out.
		if (roomIndex > 0 && !roomFlags[roomIndex - 1][1]) {
			sprite(7, 0, 0, centreY, 16, 16, 2);
		}
		if (!roomFlags[roomIndex][1]) {
			sprite(7, 0, maxX, centreY, 16, 16, 2);
		}
	}

	public static void drawEffects() {
		if (effect > 0) {
			// The effect rises 2 pixels per step from the item: at effect 10 it sits at centreY,
			// at 1 it sits 18 pixels higher.
			sprite(15, 0, maxX >> 1, centreY - ((10 - effect) << 9), 16, 16, 2);
		}
	}

	public static void drawHud() {
		drawText(512, 512, 0, "L" + level + " R" + roomIndex + " " + items);
	}

	public static void drawDialog() {
		// Half the screen size shifted by 7 is the centre in 8.8.
		drawText(Core.screenWidth << 7, Core.screenHeight << 7, alignHCenter | alignVCenter, Core.getText(4));
	}

	public static void drawMenu() {
		for (int i = 0; i < 2; i++) {
			// Resume sits 10 pixels above the centre and Quit 10 below, and the chosen line gets
			// "> ".
			drawText(Core.screenWidth << 7, (Core.screenHeight << 7) + ((i * 20 - 10) << 8), alignHCenter | alignVCenter, (menuChoice == i ? "> " : "") + Core.getText(2 + i));
		}
	}
}
