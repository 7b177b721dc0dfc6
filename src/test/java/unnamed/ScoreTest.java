/*
 * Checks Score's whole-number grade, its end bonus, the answer money per difficulty and reset. The
 * emulator is started because bonus reads MainCanvas.difficulty.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ScoreTest {

	@BeforeAll
	static void startTheEmulator() {
		// MainCanvas, which holds the difficulty, needs the emulator's fonts
		Harness.start();
	}

	static void assertGrade(int grade, int total, int correct) {
		new Score(total, correct, 1);
		assertEquals(grade, Score.grade, correct + " of " + total);
	}

	@Test
	void gradesPassFromAThirdAndTopOutAtAllRight() {
		// The grade is correct * 3 / total, rounded down. 13 of 40 gives 39 / 40 = 0, 14 gives 42
		// / 40 = 1, and 3 of 10 gives 9 / 10 = 0.
		assertGrade(0, 40, 13);
		assertGrade(1, 40, 14);
		assertGrade(2, 40, 27);
		assertGrade(3, 40, 40);
		assertGrade(0, 10, 3);
		assertGrade(1, 10, 4);
	}

	@Test
	void theExtraGrowsWithGradeAndLevel() {
		new Score(10, 10, 2);
		// Grade 3 times level 2 times 100 gives 600. Five of 40 grades 15 / 40 = 0, so even level
		// 3 pays nothing.
		assertEquals(600, Score.bonus);
		assertEquals(10, Score.totalQuestions);
		assertEquals(10, Score.correctAnswers);
		new Score(40, 5, 3);
		assertEquals(0, Score.bonus);
	}

	@Test
	void aRightAnswerPaysMoreAtAHigherDifficulty() {
		MainCanvas.difficulty = 0;
		assertEquals(50, Score.bonus(50));
		MainCanvas.difficulty = 2;
		assertEquals(150, Score.bonus(50));
		MainCanvas.difficulty = 0;
	}

	@Test
	void resetClearsTheWholeScore() {
		Score.correctCount = 3;
		Score.money = 400;
		new Score(10, 10, 1);
		Score.reset();
		assertEquals(0, Score.correctCount + Score.money + Score.totalQuestions + Score.correctAnswers + Score.bonus + Score.grade);
	}
}
