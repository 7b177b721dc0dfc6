/*
 * Three presses of 8 reach screen 99, which soft right leaves and soft left accepts, setting
 * visitPortal and quit. After a wait, the test checks that notifyDestroyed and the portal URL each
 * appear only once in the log.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import Game.Mid;

class PortalTest {

	@Test
	void moreGamesAsksThenVisitsThePortalAndExitsOnce() {
		MainCanvas game = Harness.menu();
		Harness.press('8', 2);
		Harness.press('5');
		Harness.settle(game, 99);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.settle(game, 2);
		Harness.press('5');
		Harness.settle(game, 99);
		Harness.press(Harness.SOFT_LEFT);
		Harness.waitFor("the exit", () -> Harness.logged("notifyDestroyed") > 0);
		assertTrue(Mid.visitPortal);
		assertTrue(MainCanvas.quit);
		// the dialog exits, then run() ends and exits again: that must not repeat the exit
		Harness.sleep(500);
		assertEquals(1, Harness.logged("notifyDestroyed"));
		assertEquals(1, Harness.logged("following URL: http://wap.portal.example"));
	}
}
