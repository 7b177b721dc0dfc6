package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GalleryTest {

	@Test
	void entriesBrowsePageAndShowUnlockedPicturesOnly() throws Exception {
		MainCanvas game = Harness.menu();
		// a save that has seen three pictures
		Harness.continueFrom(game, 5, 0, 2, true, 3, false, 30);
		Harness.press('8', 2);
		Harness.press('5');
		Harness.settle(game, 6);
		SceneData scene = MainCanvas.scene;
		assertEquals("游泳", scene.title);
		Harness.press('6');
		Harness.press(Harness.RIGHT);
		assertEquals("体操", scene.title);
		Harness.press('4');
		assertEquals("田径", scene.title);
		// a long text pages with 5, and wraps round to its first page
		int pages = QuizScreen.wrappedLines.length;
		assertTrue(pages > 1);
		Harness.press('5');
		assertEquals(1, QuizScreen.pageIndex);
		Harness.press('5', pages - 1);
		assertEquals(0, QuizScreen.pageIndex);
		Harness.waitFor("the picture", () -> MainCanvas.images[Assets.sceneImages[2]] != null);
		// the fourth entry is past the three unlocked: no picture, 未开启
		Harness.press('6', 2);
		assertEquals(4, scene.imageIndex);
		Harness.sleep(300);
		assertNull(MainCanvas.images[Assets.sceneImages[4]]);
		assertNotNull(MainCanvas.images[Assets.sceneImages[3]]);
		// left on 田径's second page for the menu, the story opens on the first page of its first text
		Harness.press('4', 2);
		Harness.press('5');
		assertEquals(1, QuizScreen.pageIndex);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.settle(game, 2);
		Harness.newGame(game, 0);
		Harness.settle(game, 13);
		assertEquals("旁白", scene.speaker);
		assertEquals(0, QuizScreen.pageIndex);
		// and with a story text left on its second page, the gallery opens on the first page of its first entry
		Harness.press('5', 4);
		assertEquals(1, QuizScreen.pageIndex);
		Harness.quitToMenu(game);
		Harness.newGame(game, 2);
		Harness.settle(game, 6);
		assertEquals("游泳", scene.title);
		assertEquals(0, QuizScreen.pageIndex);
	}
}
