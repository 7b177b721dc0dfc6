/*
 * Takes the same exit path with arrow and select keys, and checks that the right soft key on
 * screen 97 exits without setting visitPortal or opening any URL.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import Game.Mid;

class ExitWithoutPortalTest {

	@Test
	void theMoreGamesScreensRightSoftKeyExitsWithoutThePortal() {
		MainCanvas game = Harness.menu();
		Harness.press(Harness.DOWN, 6);
		Harness.press(Harness.SELECT);
		Harness.settle(game, 98);
		Harness.press(Harness.SOFT_LEFT);
		Harness.settle(game, 97);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.waitFor("the exit", () -> Harness.logged("notifyDestroyed") > 0);
		assertFalse(Mid.visitPortal);
		Harness.sleep(300);
		assertEquals(0, Harness.logged("following URL"));
	}
}
