/*
 * Walks a new story to its first question and uses key presses to check the answer, the money
 * spent on help and the loss when time runs out.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StoryQuestionTest {

	@Test
	void questionsRunTheClockAnswerScoreAndBuyHelp() {
		MainCanvas game = Harness.newStory();
		Harness.toQuestion();
		assertEquals("4加9等于多少？", MainCanvas.scene.question);
		// Seconds falling below 59 proves the clock is ticking.
		Harness.waitFor("the clock", () -> QuizScreen.seconds < 59);
		int right = Harness.rightChoice();
		// # with no money
		Harness.press(Harness.POUND);
		Harness.waitFor("the message", () -> MainCanvas.messageShown);
		assertEquals("金钱不足", MainCanvas.message);
		Harness.press('5');
		// a wrong answer, then * with no money
		Harness.press('8', (right + 1) % 3);
		Harness.press('5');
		Harness.waitFor("the answer", () -> QuizScreen.resultShown);
		assertFalse(QuizScreen.won);
		Harness.press(Harness.STAR);
		Harness.waitFor("the message", () -> MainCanvas.messageShown);
		Harness.press('5');
		// * for 600 reopens the question, # for 400 picks the right choice
		Score.money = 1000;
		Harness.press(Harness.STAR);
		assertEquals(400, Score.money);
		// Reopening the question clears the time-up flag.
		assertFalse(QuizScreen.timeUp);
		Harness.press(Harness.POUND);
		assertEquals(0, Score.money);
		// # moves the selection onto the right choice.
		assertEquals(right, QuizScreen.selectedIndex);
		Harness.press('5');
		Harness.waitFor("the answer", () -> QuizScreen.resultShown);
		assertTrue(QuizScreen.won);
		Harness.press('5');
		assertEquals(1, Score.correctCount);
		// Money was 0 before this answer, so it now equals exactly the reward bonus(50) gives.
		assertEquals(Score.bonus(50), Score.money);
		// running out of time on the next question shows the loss
		Harness.toQuestion();
		// With one second left, the clock reaches zero quickly.
		QuizScreen.seconds = 1;
		Harness.waitFor("the loss", () -> QuizScreen.timeUp && QuizScreen.resultShown);
		assertFalse(QuizScreen.won);
		// Result state 2 marks the time-up loss.
		assertEquals(2, QuizScreen.resultState);
	}
}
