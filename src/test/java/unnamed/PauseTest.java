/*
 * Soft right pauses a story page so that 5 leaves the text unchanged; a second soft right resumes,
 * and 5 then moves on to the next speaker's page.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PauseTest {

	@Test
	void theRightSoftKeyPausesAndResumes() {
		MainCanvas game = Harness.newStory();
		String text = MainCanvas.scene.text;
		Harness.press(Harness.SOFT_RIGHT);
		// paused, 5 does nothing
		Harness.press('5');
		assertEquals(text, MainCanvas.scene.text);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.press('5');
		assertEquals("海绵宝宝", MainCanvas.scene.speaker);
	}
}
