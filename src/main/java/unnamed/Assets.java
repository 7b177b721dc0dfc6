package unnamed;

/**
 * The image table. MainCanvas.getImage loads imagePaths[index] on first use; the arrays below
 * group the indices each screen loads and frees together.
 */
public final class Assets {

	public static final String[] imagePaths = new String[96];
	public static final int[] introFrames = { 0, 1, 2, 3 };
	public static final int[] titleImages = { 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
	public static final int[] menuImages = { 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25 };
	public static final int[] modeImages = { 26, 27, 28, 29, 30, 31 };
	public static final int[] modeSelectedImages = { 32, 33, 34 };
	public static final int[] modeHighlightImages = { 35, 36, 37 };
	public static final int[] difficultyImages = { 38, 39, 40 };
	public static final int[] hudImages = { 41, 42, 43 };
	public static final int[] questionImages = { 45, 46, 47, 48, 49 };
	public static final int[] backgroundImages = { 50, 51, 52 };
	// 53 is the picture frame, 54 to 63 the pictures 1 to 10, 64 the arrow
	public static final int[] sceneImages = { 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64 };
	public static final int[] storyImages = { 65, 66, 67, 68, 69 };
	public static final int[] curtainImages = { 70, 71, 72, 73, 74, 75 };
	public static final int[] optionImages = { 76, 77, 78 };
	public static final int[] optionHighlights = { 79, 80, 81 };
	public static final int[] resultImages = { 83, 84, 85, 86, 87, 88, 89, 90, 91 };
	public static final int[] extraImages = { 44 };

	static {
		// One PNG per index, named by its index.
		for (int index = 0; index < imagePaths.length; ++index) {
			imagePaths[index] = "/Image/pic/" + index + ".png";
		}
	}
}
