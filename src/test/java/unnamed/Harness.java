package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;
import org.microemu.log.Logger;

/**
 * Starts the real MIDlet in MicroEmulator, headless, once per test JVM, and presses its keys.
 */
final class Harness {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final int STAR = 42, POUND = 35;

	/** What MicroEmulator logged: its notifyDestroyed, the URLs the MIDlet asks the phone to open. */
	static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	static {
		Logger.addAppender(event -> log.add(event.getMessage()));
	}

	static long logged(String text) {
		synchronized (log) {
			return log.stream().filter(line -> line != null && line.contains(text)).count();
		}
	}

	static MainCanvas start() {
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", "Game.Mid" });
		waitFor("the canvas", () -> MainCanvas.instance != null);
		return MainCanvas.instance;
	}

	/** Starts the game and leaves the title for the menu. */
	static MainCanvas menu() {
		MainCanvas game = start();
		waitFor("the title prompt", () -> game.titleDone);
		press('5');
		settle(game, 2);
		return game;
	}

	/** Holds a key across a few frames of the 50 ms loop, then lets it go. */
	static void press(int keyCode) {
		MainCanvas.instance.keyPressed(keyCode);
		sleep(150);
		MainCanvas.instance.keyReleased(keyCode);
		sleep(150);
	}

	static void press(int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			press(keyCode);
		}
	}

	/** Waits until a transition has ended on the given screen. */
	static void settle(MainCanvas game, int state) {
		waitFor("screen " + state, () -> !game.loading && game.screenState == state);
		sleep(150);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
			sleep(20);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
