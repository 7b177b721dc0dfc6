/*
 * Runs contest mode from a save whose story is passed. It checks the clamped difficulty choice,
 * the intro text and clock minutes per level, and the question number ranges of the easy and
 * normal levels. It also checks ten distinct questions on one running clock, the money cost of the
 * # and * keys, and the final grade.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ContestTest {

	@Test
	void aContestPicksADifficultyAsksTenFreshQuestionsAndGrades() throws Exception {
		MainCanvas game = Harness.menu();
		// a save with the story passed
		Harness.continueFrom(game, 14, 1000, 5, true, 10, true, Harness.storyLine("1|118"));
		Harness.press('8');
		Harness.press('5');
		Harness.settle(game, 52);
		// Three presses of 8 end on difficulty 2, and two presses of 2 bring it back to 0.
		Harness.press('8', 3);
		assertEquals(2, MainCanvas.difficulty);
		Harness.press('2', 2);
		assertEquals(0, MainCanvas.difficulty);
		// Soft right leaves the difficulty choice for screen 3, the mode select.
		Harness.press(Harness.SOFT_RIGHT);
		assertEquals(3, game.screenState);
		Harness.press('5');
		Harness.settle(game, 52);
		// 简单: its intro, a question of 1-41 answered, then the time runs out
		Harness.press('5');
		Harness.settle(game, 5);
		assertEquals("竞赛模式：简单。^十道题，八分钟。", MainCanvas.scene.text);
		assertEquals(8, QuizScreen.startMinutes);
		Harness.toQuestion();
		assertTrue(MainCanvas.scene.number <= 41);
		Harness.answer(Harness.rightChoice());
		// Setting the clock to 0:01 makes the time run out on the next second, which ends the easy
		// round.
		QuizScreen.minutes = 0;
		QuizScreen.seconds = 1;
		Harness.settle(game, 52);
		// 普通: ten questions of 42-91, none twice, on one running clock
		Harness.press('8');
		Harness.press('5');
		Harness.settle(game, 5);
		assertEquals(12, QuizScreen.startMinutes);
		Harness.toQuestion();
		Set<Integer> numbers = new HashSet<Integer>();
		for (int question = 0; question < 10; question++) {
			int number = MainCanvas.scene.number;
			assertTrue(number >= 42 && number <= 91, "question " + number);
			numbers.add(number);
			int money = Score.money;
			if (question == 0) {
				// # picks the right choice for 400
				Harness.press(Harness.POUND);
				assertEquals(money - 400, Score.money);
				assertEquals(Harness.rightChoice(), QuizScreen.selectedIndex);
			} else if (question == 1) {
				// * reopens a wrong answer for 600
				Harness.press('8', (Harness.rightChoice() + 1) % 3);
				// The presses of 8 before this pick (right + 1) % 3, which is always a wrong
				// choice (for example, right 2 gives 0), so the answer shown can be reopened with
				// *.
				Harness.press('5');
				Harness.waitFor("the answer", () -> QuizScreen.resultShown);
				Harness.press(Harness.STAR);
				assertEquals(money - 600, Score.money);
				assertFalse(QuizScreen.timeUp);
			}
			// Seven right answers and then three where (right + 2) % 3 differs from the right one
			// give 7 of 10. That grades 7 * 3 / 10 = 2, as checked below.
			Harness.answer(question < 7 ? Harness.rightChoice() : (Harness.rightChoice() + 2) % 3);
		}
		Harness.settle(game, 12);
		assertEquals(10, numbers.size());
		assertTrue(QuizScreen.minutes < 12, "the clock ran across the contest");
		assertEquals(10, Score.totalQuestions);
		assertEquals(7, Score.correctAnswers);
		assertEquals(2, Score.grade);
		Harness.waitFor("the marker", () -> QuizScreen.arrived);
		Harness.press('5');
		Harness.settle(game, 2);
	}
}
