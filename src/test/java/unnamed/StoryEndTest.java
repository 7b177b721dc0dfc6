/*
 * Continues a save just before the story's last question with 13 of 40 right and checks both
 * outcomes of answering it. A wrong answer grades 0, shows the failure message and keeps the
 * contest locked. A right answer grades 1, pays the answer money, unlocks the contest and shows no
 * message.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StoryEndTest {

	static MainCanvas game;

	@BeforeAll
	static void toTheMenu() {
		game = Harness.menu();
	}

	/** Continues from the talk before the last question with 13 right, answers it, and reaches the result. */
	static void finishTheStory(boolean right) throws Exception {
		// The story index is the line before 1|118, so paging on with 5 reaches that last
		// question.
		Harness.continueFrom(game, 13, 500, 5, true, 9, false, Harness.storyLine("1|118") - 1);
		Harness.press('5');
		Harness.settle(game, 13);
		Harness.toQuestion();
		// (right + 1) % 3 never equals the right choice, so passing false always answers wrong.
		Harness.answer(right ? Harness.rightChoice() : (Harness.rightChoice() + 1) % 3);
		assertEquals(10, MainCanvas.scene.imageIndex);
		Harness.press('5', 2);
		Harness.settle(game, 12);
		// 14 * 3 / 40 = 1 passes and 13 * 3 / 40 = 0 fails, which is the split the two tests
		// check.
		assertEquals(40, Score.totalQuestions);
		assertEquals(right ? 14 : 13, Score.correctAnswers);
		Harness.waitFor("the marker", () -> QuizScreen.arrived);
	}

	@Test
	void thirteenRightFailsAndKeepsTheContestShut() throws Exception {
		finishTheStory(false);
		assertEquals(0, Score.grade);
		Harness.waitFor("the message", () -> MainCanvas.messageShown);
		assertEquals("不及格，竞赛模式未开启", MainCanvas.message);
		assertFalse(MainCanvas.contestUnlocked);
		// the marker stays on its mark for two frames, and each shows the message
		Harness.sleep(300);
		Harness.press('5');
		Harness.press('5');
		Harness.settle(game, 2);
	}

	@Test
	void fourteenRightPassesAndOpensTheContest() throws Exception {
		finishTheStory(true);
		assertEquals(1, Score.grade);
		assertEquals(500 + Score.bonus(50), Score.money);
		assertTrue(MainCanvas.contestUnlocked);
		assertNull(MainCanvas.message);
		Harness.press('5');
		Harness.settle(game, 2);
	}
}
