/*
 * Drives the MIDlet in a headless MicroEmulator. start launches it once and keeps its
 * DisplayAccess. frames and hold advance frameCounter by hand and press keys through it. The tests
 * run in name order, each going on from the state the one before left behind: splash, loading,
 * title, play, drawing, pause and quit.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import themummy.TheMummyMidlet;

// Starts the MIDlet once and plays it through, job by job, in name order.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

	// The default device's key codes.
	static final int DOWN = -2, RIGHT = -4, FIRE = -5;
	static DisplayAccess access;

	@BeforeClass
	public static void start() {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", TheMummyMidlet.class.getName() });
		// Waits until the running MIDlet is this one and its display shows something, keeping the
		// DisplayAccess for the key and paint calls.
		frames(1000, () -> MIDletBridge.getCurrentMIDlet() instanceof TheMummyMidlet && (access = MIDletBridge.getMIDletAccess().getDisplayAccess()) != null && access.getCurrent() != null);
	}

	// Runs up to n frames, faster than the timer, until done holds.
	static boolean frames(int n, BooleanSupplier done) {
		for (int i = 0; i < n && !done.getAsBoolean(); i++) {
			// Raising the counter ends Core.waitFrame early, and the 3 ms sleep lets the game
			// thread run, so these frames pass faster than the 50 ms timer ones.
			TheMummyMidlet.frameCounter++;
			try {
				Thread.sleep(3);
			} catch (InterruptedException e) {
			}
		}
		// Checks again after the loop, so a condition met on the last frame still counts.
		return done.getAsBoolean();
	}

	// Holds the key for up to n frames, until done holds.
	static boolean hold(int key, int n, BooleanSupplier done) {
		access.keyPressed(key);
		boolean result = frames(n, done);
		// The key is released only after the wait, so the game sees it held through every frame.
		access.keyReleased(key);
		return result;
	}

	static Displayable current() {
		return access.getCurrent();
	}

	@Test
	public void test01StartSplashEndsOnSoftKey() throws InterruptedException {
		assertTrue(current() instanceof ProgressCanvas && ProgressCanvas.stage == 0);
		// Waits without advancing the frames.
		access.keyPressed(-6);
		// Polls for up to one second without adding frames; a counter under 100 shows the stage
		// ended on the key, not after many frames.
		for (int i = 0; i < 50 && ProgressCanvas.stage == 0; i++) {
			Thread.sleep(20);
		}
		assertTrue(TheMummyMidlet.frameCounter < 100 && ProgressCanvas.stage == 1);
	}

	@Test
	public void test02LoadingBarGrowsWithTheImages() {
		assertTrue(frames(300, () -> ImageStore.images[16] != null));
		// Once slot 16 is filled the bar must read 145, and only slots 11 to 14 may stay empty.
		assertEquals(145, ((ProgressCanvas) current()).progress);
		for (int i = 1; i <= 16; i++) {
			assertTrue(i > 10 && i < 15 || ImageStore.images[i] != null);
		}
	}

	@Test
	public void test03TitleWaitsForFire() {
		// With no key pressed, the title stays up for 500 frames.
		assertFalse(frames(500, () -> current() instanceof GameCanvas));
		assertEquals(2, ProgressCanvas.stage);
		assertTrue(hold(Canvas.KEY_NUM5, 100, () -> current() instanceof GameCanvas));
	}

	@Test
	public void test04LevelLoadCountsTwelveRooms() {
		assertTrue(frames(1000, () -> GameWorld.canvas != null && !GameWorld.loading));
		assertEquals(12, GameWorld.loadedCount);
		assertEquals(12, GameWorld.loadTotal);
	}

	@Test
	public void test05PlayItemsDoorsEnemyGameOver() {
		// Holding right crosses room 0, taking its item in the middle, and enters room 1.
		assertTrue(hold(RIGHT, 500, () -> GameWorld.roomIndex == 1));
		assertTrue(GameWorld.roomFlags[0][0]);
		// Room 1 is odd, so its enemy chases the player until they touch.
		assertTrue(frames(500, () -> Core.gameOver && GameWorld.dialogVisible));
		// Fire closes the dialog; the test then expects a restart at level 1 in room 0 with the
		// room's item back.
		assertTrue(hold(FIRE, 1000, () -> !Core.gameOver && GameWorld.roomIndex == 0 && !GameWorld.loading));
		assertEquals(1, GameWorld.level);
		assertFalse(GameWorld.roomFlags[0][0]);
	}

	@Test
	public void test06ClosedDoorStopsAndSwitchOnlyInRoom11() {
		// With room 0's door closed, the player stops at the right edge, and fire outside room 11
		// leaves switchOn false.
		GameWorld.roomFlags[0][1] = false;
		assertFalse(hold(RIGHT, 200, () -> GameWorld.roomIndex != 0));
		assertFalse(hold(FIRE, 5, () -> GameWorld.switchOn));
	}

	@Test
	public void test07Level6TrapAndSwitch() {
		// Puts the game at level 6, room 11, and expects movement to lock and the door back from
		// room 10 to close. Right then can't end the level until fire clears the lock.
		GameWorld.level = 6;
		GameWorld.roomIndex = 11;
		assertTrue(frames(100, () -> GameWorld.blockMovement && !GameWorld.roomFlags[10][1]));
		assertFalse(hold(RIGHT, 200, () -> GameWorld.level != 6));
		assertTrue(hold(FIRE, 100, () -> GameWorld.switchOn && !GameWorld.blockMovement && GameWorld.roomFlags[10][1]));
	}

	@Test
	public void test08LevelEndLoadsTheNext() {
		assertTrue(hold(RIGHT, 500, () -> GameWorld.level == 7 && GameWorld.roomIndex == 0 && !GameWorld.loading));
		assertEquals(12, GameWorld.loadedCount);
	}

	static boolean shows(int colour) {
		Image image = Image.createImage(Core.screenWidth, Core.screenHeight);
		access.paint(image.getGraphics());
		int[] pixels = new int[Core.screenWidth * Core.screenHeight];
		image.getRGB(pixels, 0, Core.screenWidth, 0, 0, Core.screenWidth, Core.screenHeight);
		for (int i = 0; i < pixels.length; i++) {
			if (((pixels[i] ^ colour) & 0xFFFFFF) == 0) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void test09DrawingGameAndMenu() {
		// Forcing an enemy draw, it checks the top-left pixel colour of the item (1), player (2),
		// enemy and floor (16). At level 7, (7 - 1) % 3 = 0 picks enemy image 8.
		GameWorld.hasEnemies = true;
		int[] colour = new int[1];
		for (int image : new int[] { 1, 2, 8, 16 }) {
			ImageStore.images[image].getRGB(colour, 0, 1, 0, 0, 1, 1);
			assertTrue(shows(colour[0]));
		}
		assertTrue(shows(0xFFFFFF));
		GameWorld.hasEnemies = false;
		Core.menuActive = true;
		// colour still holds the floor's pixel; with the menu up that colour is gone but the white
		// menu text shows.
		assertFalse(shows(colour[0]));
		assertTrue(shows(0xFFFFFF));
	}

	@Test
	public void test10HidingPausesShowingResumes() {
		Displayable game = current();
		// Showing another screen must pause the app with the game menu up; showing the game again
		// clears both pause flags but leaves the menu open.
		access.setCurrent(new Form(""));
		assertTrue(frames(100, () -> TheMummyMidlet.paused && GameWorld.suspended && Core.menuActive));
		access.setCurrent(game);
		assertTrue(frames(100, () -> !TheMummyMidlet.paused && !GameWorld.suspended && Core.menuActive));
	}

	@Test
	public void test11MenuResumeAndQuit() {
		// Fire on Resume closes the menu and soft key -7 reopens it. Down then picks Quit, and
		// fire sets exitState 1, so the MIDlet ends.
		assertTrue(hold(FIRE, 100, () -> !Core.menuActive));
		assertTrue(hold(-7, 100, () -> Core.menuActive));
		access.keyPressed(DOWN);
		assertTrue(hold(FIRE, 100, () -> Core.loopDone && Core.exitState == 1 && !(MIDletBridge.getCurrentMIDlet() instanceof TheMummyMidlet)));
	}
}
