/*
 * From a new story page, soft left opens the options on screen 11, and the test goes through their
 * items in order. It checks back to the same page, sound starting the second music player, help
 * and back, and quitting to the menu only after a yes.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

class OptionsTest {

	@Test
	void optionsGoBackToggleMusicShowHelpAndAskBeforeTheMenu() {
		MainCanvas game = Harness.newStory();
		String text = MainCanvas.scene.text;
		Harness.press(Harness.SOFT_LEFT);
		Harness.settle(game, 11);
		// 返回游戏
		Harness.press('5');
		Harness.settle(game, 13);
		assertEquals(text, MainCanvas.scene.text);
		Harness.press(Harness.SOFT_LEFT);
		Harness.settle(game, 11);
		// 声音
		Harness.press('8');
		Harness.press('5');
		assertTrue(MainCanvas.soundOn);
		assertEquals(Player.STARTED, MainCanvas.sounds[1].player.getState());
		// 帮助, and back to the options
		Harness.press('8');
		Harness.press('5');
		Harness.settle(game, 8);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.settle(game, 11);
		// 回主菜单: no stays, yes leaves
		Harness.press('8');
		Harness.press('5');
		// Soft right says no and keeps screen 11. Pressing 5 asks again, and the soft left after
		// the check says yes.
		Harness.press(Harness.SOFT_RIGHT);
		Harness.press('5');
		assertEquals(11, game.screenState);
		Harness.press(Harness.SOFT_LEFT);
		Harness.settle(game, 2);
	}
}
