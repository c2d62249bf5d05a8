package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageStore {

	// Slots as ProgressCanvas fills them; 16 is the room floor that GameWorld.loadLevel paints.
	public static Image[] images = new Image[17];
}
