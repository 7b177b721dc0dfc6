/*
 * Checks that reaching a level page moves the scene index on and goes straight to the next talk
 * page.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StoryLevelTest {

	@Test
	void aLevelPageChangesTheBackgroundAndIsSkipped() throws Exception {
		MainCanvas game = Harness.menu();
		// The story resumes one line before the 3|2 level page of the script.
		Harness.continueFrom(game, 8, 400, 1, true, 2, false, Harness.storyLine("3|2") - 1);
		Harness.press('5');
		Harness.settle(game, 13);
		assertEquals(1, MainCanvas.scene.sceneIndex);
		Harness.press('5');
		assertEquals(0, MainCanvas.scene.mode);
		assertEquals(2, MainCanvas.scene.sceneIndex);
		assertEquals("第二关：热闹的集市。", MainCanvas.scene.text);
	}
}
