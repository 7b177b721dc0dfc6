/*
 * Checks SceneData's split, readLines and correctIndex on small inputs, then loads one page of
 * each mode into the same SceneData to show which fields each mode sets and which it keeps from
 * before.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class SceneDataTest {

	/**
	 * Turns one '|' line into the Vector form that load expects.
	 */
	static Vector<Object> page(String line) {
		return new Vector<Object>(java.util.Arrays.asList((Object[]) SceneData.split(line)));
	}

	@Test
	void splitKeepsEmptyFields() {
		assertArrayEquals(new String[] { "0", "派大星", "", "x" }, SceneData.split("0|派大星||x"));
		assertArrayEquals(new String[] { "plain" }, SceneData.split("plain"));
	}

	@Test
	void readLinesDropsCarriageReturnsAndEmptyLines() {
		assertArrayEquals(new String[] { "a|b", "|c||", "last" }, SceneData.readLines("/lines.txt"));
	}

	@Test
	void correctIndexReadsTheLetter() {
		assertEquals(0, SceneData.correctIndex("A"));
		assertEquals(1, SceneData.correctIndex("B"));
		assertEquals(2, SceneData.correctIndex("C"));
	}

	@Test
	void eachPageKindLoadsItsOwnFields() {
		// a question page reads the canvas's question lines
		MainCanvas game = Harness.start();
		// Question 0 is one line whose number 7 differs from its index 0, so the test can tell
		// that load reads the number field rather than the index.
		game.questions = new Vector[] { page("7|1加1？|1|2|3|B") };
		SceneData scene = new SceneData();
		scene.load(page("0|派大星|2|你好"));
		assertEquals(0, scene.mode);
		assertEquals("派大星", scene.speaker);
		assertEquals(2, scene.expression);
		assertEquals("你好", scene.text);
		scene.load(page("1|0"));
		assertEquals(1, scene.mode);
		assertEquals(7, scene.number);
		assertEquals("1加1？", scene.question);
		assertArrayEquals(new String[] { "1", "2", "3" }, scene.choices);
		assertEquals("B", scene.correct);
		assertEquals("你好", scene.text, "the talk stays to slide away");
		scene.load(page("2|3|标题|正文"));
		assertEquals(2, scene.mode);
		assertEquals(3, scene.imageIndex);
		assertEquals("标题", scene.title);
		assertEquals("正文", scene.body);
		scene.load(page("3|4"));
		assertEquals(3, scene.mode);
		assertEquals(4, scene.sceneIndex);
		// The level page leaves imageIndex at 3 from the picture page, because mode 3 sets only
		// sceneIndex.
		assertEquals(3, scene.imageIndex);
	}
}
