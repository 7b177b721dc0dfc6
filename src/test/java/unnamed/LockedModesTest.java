/*
 * Starts on the mode select and checks that choosing the contest or the gallery shows that mode's
 * lock message. Pressing 5 then dismisses it and leaves screen 3 without a load.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LockedModesTest {

	static MainCanvas game;

	@BeforeAll
	static void toTheModeSelect() {
		game = Harness.menu();
		Harness.menuItem(0);
		Harness.settle(game, 3);
	}

	static void chooseLocked(int mode, String message) {
		Harness.press('2', 2);
		Harness.press('8', mode);
		Harness.press('5');
		Harness.waitFor("the message", () -> MainCanvas.messageShown);
		// The message is trimmed before the comparison, so spaces around the text do not matter.
		assertEquals(message, MainCanvas.message.trim());
		Harness.press('5');
		assertEquals(3, game.screenState);
		assertEquals(false, game.loading);
	}

	@Test
	void theContestWaitsForTheStory() {
		chooseLocked(1, "完成故事模式，方可开启");
	}

	@Test
	void theGalleryWaitsForAPicture() {
		chooseLocked(2, "亚运画廊模式未开启");
	}
}
