/*
 * Plays the resource /M.mid as MIDI, looping endlessly, when soundState is 1, and keeps that
 * Player so stopAll can close it and drop it.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import themummy.TheMummyMidlet;

public final class Audio {

	private static Player player;

	public static void play() {
		if (TheMummyMidlet.soundState == 1) {
			try {
				player = Manager.createPlayer(Audio.class.getResourceAsStream("/M.mid"), "audio/midi");
				player.setLoopCount(-1);
				player.start();
			} catch (Exception ex) {
				// Machines without a sound line play no music.
			}
		}
	}

	public static void stopAll() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
