package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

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

	/** Chooses a menu item, wherever the cursor was left. */
	static void menuItem(int item) {
		press('2', 6);
		press('8', item);
		press('5');
	}

	/** From the menu: 开始游戏, then the mode at that index of the mode select, wherever its cursor was left. */
	static void newGame(MainCanvas game, int mode) {
		menuItem(0);
		settle(game, 3);
		press('2', 2);
		press('8', mode);
		press('5');
	}

	/** From the title to the first page of a new story. */
	static MainCanvas newStory() {
		MainCanvas game = menu();
		newGame(game, 0);
		settle(game, 13);
		return game;
	}

	/** From a story page: the options' 回主菜单, then yes. */
	static void quitToMenu(MainCanvas game) {
		press(SOFT_LEFT);
		settle(game, 11);
		press('8', 3);
		press('5');
		press(SOFT_LEFT);
		settle(game, 2);
	}

	/** Writes a save as the game does, then chooses 继续游戏 from the menu, which opens the mode select. */
	static void continueFrom(MainCanvas game, int correct, int money, int sceneIndex, boolean galleryUnlocked, int unlockCount,
			boolean contestUnlocked, int storyIndex) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(correct);
		out.writeInt(money);
		out.writeInt(sceneIndex);
		out.writeBoolean(false);
		out.writeBoolean(galleryUnlocked);
		out.writeInt(unlockCount);
		out.writeBoolean(contestUnlocked);
		out.writeInt(storyIndex);
		byte[] record = bytes.toByteArray();
		RecordStore store = RecordStore.openRecordStore("Spongebob", true);
		if (store.getNumRecords() > 0) {
			store.setRecord(1, record, 0, record.length);
		} else {
			store.addRecord(record, 0, record.length);
		}
		store.closeRecordStore();
		menuItem(1);
		settle(game, 3);
		press('2');
	}

	/** The index of a line of the story. */
	static int storyLine(String line) {
		return java.util.Arrays.asList(SceneData.readLines("/Image/juqing.txt")).indexOf(line);
	}

	/** Pages on with 5 until a question has slid in. */
	static void toQuestion() {
		while (MainCanvas.scene.mode != 1) {
			press('5');
		}
		waitFor("the question", () -> QuizScreen.finished);
	}

	static int rightChoice() {
		return SceneData.correctIndex(MainCanvas.scene.correct);
	}

	/** Picks a choice with 2 and 8, answers with 5, waits for right or wrong, and goes on with 5. */
	static void answer(int choice) {
		press('2', 2);
		press('8', choice);
		press('5');
		waitFor("the answer", () -> QuizScreen.resultShown);
		press('5');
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
		try {
			waitFor("screen " + state, () -> !game.loading && game.screenState == state);
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + ", on " + game.screenState + (game.loading ? " loading" : ""));
		}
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
