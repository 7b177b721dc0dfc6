package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StoryTalkTest {

	@Test
	void talkPagesShowSpeakerPortraitAndPagedText() {
		MainCanvas game = Harness.newStory();
		SceneData scene = MainCanvas.scene;
		// the level page 3|1 was skipped at once
		assertEquals(0, scene.mode);
		assertEquals(1, scene.sceneIndex);
		assertEquals("旁白", scene.speaker);
		assertEquals(-1, scene.expression);
		Harness.press('5', 3);
		assertEquals("海绵宝宝", scene.speaker);
		assertEquals(1, scene.expression);
		Harness.waitFor("the portrait", () -> game.hmbbAnim.getAction() == 1);
		String text = scene.text;
		assertTrue(QuizScreen.wrappedLines.length > 1, "this text takes two pages");
		Harness.press('5');
		assertEquals(1, QuizScreen.pageIndex);
		assertEquals(text, scene.text);
		// left there for the menu, a new story opens on the first page of its first text, which has one
		Harness.quitToMenu(game);
		Harness.newGame(game, 0);
		Harness.settle(game, 13);
		assertEquals("旁白", scene.speaker);
		assertEquals(0, QuizScreen.pageIndex);
		Harness.press('5', 4);
		assertEquals(1, QuizScreen.pageIndex);
		Harness.press('5');
		assertEquals(0, QuizScreen.pageIndex);
		assertEquals("下一题来了，仔细想一想！", scene.text);
	}
}
