/*
 * Plays a new story through four right answers to reach a picture page. It checks that the picture
 * is shown and unlocks the gallery, then that a new game from the menu with choice 2 shows that
 * picture.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StoryPictureTest {

	@Test
	void aPictureShowsAndOpensItsGalleryEntry() {
		MainCanvas game = Harness.newStory();
		// A fresh story starts with the gallery locked.
		assertFalse(game.galleryUnlocked);
		for (int question = 0; question < 4; question++) {
			Harness.toQuestion();
			Harness.answer(Harness.rightChoice());
		}
		SceneData scene = MainCanvas.scene;
		// Mode 2 is the picture page, here image 1, titled 游泳.
		assertEquals(2, scene.mode);
		assertEquals(1, scene.imageIndex);
		assertEquals("游泳", scene.title);
		assertTrue(game.galleryUnlocked);
		assertEquals(1, game.unlockCount);
		// The image arrives later than the page, so the test polls for it.
		Harness.waitFor("the picture", () -> MainCanvas.images[Assets.sceneImages[1]] != null);
		// 5 moves on; the options' 回主菜单 leads back to the menu, and the gallery now opens
		Harness.press('5');
		assertEquals(0, scene.mode);
		Harness.quitToMenu(game);
		Harness.newGame(game, 2);
		Harness.settle(game, 6);
		assertEquals("游泳", scene.title);
	}
}
