/*
 * Drives the main menu with both digit and arrow keys. Choosing the sound item with 5 or select
 * toggles soundOn and starts the first music player or stops it back to PREFETCHED, and soft left
 * picks the first item.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

class MenuTest {

	@Test
	void keysMoveAndChooseAndSoundTurnsTheMusicOnAndOff() {
		MainCanvas game = Harness.menu();
		assertFalse(MainCanvas.soundOn);
		// 声音 is the fourth item
		Harness.press('8');
		Harness.press(Harness.DOWN);
		Harness.press('8');
		Harness.press('5');
		assertTrue(MainCanvas.soundOn);
		assertEquals(Player.STARTED, MainCanvas.sounds[0].player.getState());
		Harness.press(Harness.SELECT);
		assertFalse(MainCanvas.soundOn);
		assertEquals(Player.PREFETCHED, MainCanvas.sounds[0].player.getState());
		// up stops at the first item, 开始游戏, which opens the mode select
		Harness.press(Harness.UP, 2);
		// After the two up presses, three presses of 2 still leave the cursor on the first item,
		// so soft left opens the mode select for a new game.
		Harness.press('2', 3);
		Harness.press(Harness.SOFT_LEFT);
		Harness.settle(game, 3);
		assertTrue(game.newGame);
	}
}
