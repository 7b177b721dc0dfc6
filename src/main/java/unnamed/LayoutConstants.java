package unnamed;

/**
 * Screen positions shared by MainCanvas and QuizScreen, for the 240x320 screen.
 */
public interface LayoutConstants {

	/**
	 * [0] is where the grade stamp is drawn. [1] is where the result marker stops: from (350, 430)
	 * at 30 px a step it lands on (140, 220) in 7 steps.
	 */
	int[][] RESULT_POSITIONS = { { 20, 180 }, { 140, 220 } };
	/**
	 * [0] is the difficulty label strip, [1] the difficulty buttons.
	 */
	int[][] DIFFICULTY_POSITIONS = { { 0, 40 }, { 185, 50 } };
}
