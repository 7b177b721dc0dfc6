/*
 * Opens help (screen 8) and about (screen 9) from the menu and checks that each shows its line of
 * help.txt, wrapped to 240 pixels with '^' as a break. It also checks that holding 2 scrolls the
 * help text up.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HelpTest {

	@Test
	void helpAndAboutShowTheirLinesScrollAndGoBack() {
		MainCanvas game = Harness.menu();
		String[] texts = SceneData.readLines("/Image/help.txt");
		Harness.press('8', 4);
		Harness.press('5');
		Harness.settle(game, 8);
		assertArrayEquals(QuizScreen.wrapText(texts[0], MainCanvas.font, 240, '^'), MainCanvas.textLines);
		// The key is held for 600 ms, longer than press holds it, so the game loop sees it down
		// across many frames.
		MainCanvas.instance.keyPressed('2');
		Harness.sleep(600);
		MainCanvas.instance.keyReleased('2');
		assertTrue(MainCanvas.textScroll < 0, "2 scrolls the text up");
		Harness.press(Harness.SOFT_RIGHT);
		Harness.settle(game, 2);
		Harness.press('8');
		Harness.press('5');
		Harness.settle(game, 9);
		assertArrayEquals(QuizScreen.wrapText(texts[1], MainCanvas.font, 240, '^'), MainCanvas.textLines);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.settle(game, 2);
	}
}
