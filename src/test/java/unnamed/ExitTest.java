/*
 * Six presses of 8 reach the exit item, and screen 98 asks. Soft right returns to the menu, and
 * asking again then soft left opens screen 97, whose left soft key exits with visitPortal set and
 * the portal URL opened once.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import Game.Mid;

class ExitTest {

	@Test
	void exitAsksThenTheMoreGamesScreenExitsWithThePortal() {
		MainCanvas game = Harness.menu();
		Harness.press('8', 6);
		Harness.press('5');
		Harness.settle(game, 98);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.settle(game, 2);
		Harness.press('5');
		Harness.settle(game, 98);
		Harness.press(Harness.SOFT_LEFT);
		Harness.settle(game, 97);
		Harness.press(Harness.SOFT_LEFT);
		Harness.waitFor("the exit", () -> Harness.logged("notifyDestroyed") > 0);
		assertTrue(Mid.visitPortal);
		Harness.sleep(300);
		assertEquals(1, Harness.logged("following URL: http://wap.portal.example"));
	}
}
