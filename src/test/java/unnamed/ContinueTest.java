/*
 * Plays a new game to its first right answer, quits to the menu, clears the score in memory and
 * continues. It then checks that the save restores the right count, the money of Score.bonus(50)
 * and the same page.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ContinueTest {

	@Test
	void progressIsSavedAndContinueResumesIt() {
		MainCanvas game = Harness.menu();
		// with no save, Continue starts a new game
		Harness.menuItem(1);
		Harness.settle(game, 3);
		assertTrue(game.newGame);
		Harness.press('5');
		Harness.settle(game, 13);
		Harness.toQuestion();
		Harness.answer(Harness.rightChoice());
		String text = MainCanvas.scene.text;
		Harness.quitToMenu(game);
		// With the score cleared, the figures checked below can only come back from the save.
		Score.reset();
		Harness.menuItem(1);
		Harness.settle(game, 3);
		assertFalse(game.newGame);
		Harness.press('5');
		Harness.settle(game, 13);
		assertEquals(1, Score.correctCount);
		assertEquals(Score.bonus(50), Score.money);
		assertEquals(text, MainCanvas.scene.text);
	}
}
