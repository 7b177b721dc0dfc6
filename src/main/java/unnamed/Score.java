package unnamed;

/**
 * The score of the game in progress and the figures of the result screen.
 */
public final class Score {

	public static int correctCount;
	public static int money;
	public static int totalQuestions;
	public static int correctAnswers;
	public static int bonus;
	public static int grade;

	/**
	 * Sets the result figures. The grade is 0 to 3: 0 fails, 3 is all right.
	 */
	public Score(int total, int correct, int level) {
		totalQuestions = total;
		correctAnswers = correct;
		grade = correct * 3 / total;
		bonus = grade * level * 100;
	}

	/**
	 * The money for a right answer, more at a higher difficulty.
	 */
	public static int bonus(int base) {
		return base * (MainCanvas.difficulty + 1);
	}

	public static void reset() {
		correctCount = 0;
		money = 0;
		totalQuestions = 0;
		correctAnswers = 0;
		bonus = 0;
		grade = 0;
	}
}
