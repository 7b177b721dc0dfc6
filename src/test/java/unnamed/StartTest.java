/*
 * Starts on the title, screen 14, and checks that a key is ignored until the animation ends with
 * titleDone set, titleFrame past 100 and the banner at 0. Any key, here 7, then opens the menu,
 * screen 2.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void titleAnimatesThenAnyKeyOpensTheMenu() {
		MainCanvas game = Harness.start();
		Harness.settle(game, 14);
		Harness.press('7');
		assertEquals(14, game.screenState, "keys are ignored before the prompt");
		assertFalse(game.titleDone);
		Harness.waitFor("the title prompt", () -> game.titleDone);
		assertTrue(MainCanvas.titleFrame >= 100);
		assertEquals(0, MainCanvas.bannerY, "the banner has dropped into place");
		Harness.press('7');
		Harness.settle(game, 2);
	}
}
