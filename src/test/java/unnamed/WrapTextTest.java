/*
 * Checks wrapText, which breaks a string into lines no wider than a pixel width in the given font,
 * with a separator character forcing a break.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import javax.microedition.lcdui.Font;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WrapTextTest {

	static Font font;

	@BeforeAll
	static void startTheEmulator() {
		// fonts need the emulator's device
		Harness.start();
		font = MainCanvas.font;
	}

	@Test
	void theSeparatorBreaksAndIsDropped() {
		// Two separators in a row give an empty line between them.
		assertArrayEquals(new String[] { "ab", "", "cd" }, QuizScreen.wrapText("ab^^cd", font, 240, '^'));
	}

	@Test
	void theCharacterThatOverflowsStartsTheNextLine() {
		int width = font.stringWidth("abc");
		// A width of exactly "abc" fits three letters per line.
		assertArrayEquals(new String[] { "abc", "abc", "a" }, QuizScreen.wrapText("abcabca", font, width, '^'));
	}

	@Test
	void wideCharactersWrapByTheirOwnWidth() {
		// One pixel more than two wide characters fits exactly two per line.
		int width = font.stringWidth("中文") + 1;
		assertArrayEquals(new String[] { "中文", "字体", "测" }, QuizScreen.wrapText("中文字体测", font, width, '^'));
	}
}
