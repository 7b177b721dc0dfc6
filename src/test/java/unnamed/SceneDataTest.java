package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class SceneDataTest {

	@Test
	void splitKeepsEmptyFields() {
		assertArrayEquals(new String[] { "0", "派大星", "", "x" }, SceneData.split("0|派大星||x"));
		assertArrayEquals(new String[] { "plain" }, SceneData.split("plain"));
	}

	@Test
	void readLinesDropsCarriageReturnsAndEmptyLines() {
		assertArrayEquals(new String[] { "a|b", "|c||", "last" }, SceneData.readLines("/lines.txt"));
	}
}
