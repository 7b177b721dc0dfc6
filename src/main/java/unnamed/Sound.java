/*
 * Wraps one MMAPI Player made from a jar resource: the constructor realizes it, play starts it,
 * and stop halts it, with play and stop ignoring any exception.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One piece of music, played through MMAPI.
 */
public final class Sound {

	Player player;

	public Sound(String path, String type) {
		try {
			this.player = Manager.createPlayer(getClass().getResourceAsStream(path), type);
			this.player.realize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play(boolean loop) {
		try {
			if (loop) {
				// A loop count of -1 repeats the music until stop is called.
				this.player.setLoopCount(-1);
			}

			this.player.start();
		} catch (Exception e) {
		}
	}

	public void stop() {
		try {
			this.player.stop();
		} catch (Exception e) {
		}
	}
}
