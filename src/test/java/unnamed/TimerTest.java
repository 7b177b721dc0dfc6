/*
 * Drives the quiz clock directly. configureTimer sets the minutes for each level, and each
 * drawTimer call counts a tick that, while clockRunning is set, takes a second off after enough
 * draws. The fields are static and shared between tests, so each test sets the ones it depends on.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TimerTest {

	static Graphics g;

	@BeforeAll
	static void startTheEmulator() {
		// the timer reads the canvas's mode; the game stays on its title meanwhile
		Harness.settle(Harness.start(), 14);
		// An off-screen 240 by 320 image gives the draws somewhere to paint.
		g = Image.createImage(240, 320).getGraphics();
	}

	static void draw(int times) {
		for (int i = 0; i < times; i++) {
			QuizScreen.drawTimer(g, 20, 289, Graphics.LEFT | Graphics.BOTTOM);
		}
	}

	@Test
	void configureTimerGivesEachLevelItsMinutes() {
		QuizScreen.configureTimer(5, 1);
		assertEquals(8, QuizScreen.minutes);
		QuizScreen.configureTimer(5, 3);
		assertEquals(15, QuizScreen.minutes);
		assertEquals(15, QuizScreen.startMinutes);
		// A set result state must be reset to 0 by configureTimer, even when the minutes stay.
		QuizScreen.resultState = 2;
		QuizScreen.configureTimer(5, 4);
		assertEquals(15, QuizScreen.minutes, "another level leaves the clock");
		assertEquals(0, QuizScreen.resultState);
		// Mode 13 gets a clock of 0:59 and leaves startMinutes untouched.
		QuizScreen.configureTimer(13, 0);
		assertEquals(0, QuizScreen.minutes);
		assertEquals(59, QuizScreen.seconds);
		assertEquals(15, QuizScreen.startMinutes);
	}

	@Test
	void theClockRunsOnlyWhileTheQuestionIsOpenAndRollsMinutesOver() {
		QuizScreen.minutes = 8;
		QuizScreen.seconds = 1;
		QuizScreen.timerTicks = 0;
		QuizScreen.clockRunning = false;
		// With clockRunning off, draws leave the seconds alone.
		draw(30);
		assertEquals(1, QuizScreen.seconds);
		QuizScreen.clockRunning = true;
		draw(20);
		assertEquals(1, QuizScreen.seconds);
		// From 0 ticks, twenty draws keep the second and the twenty-first takes the clock from
		// 8:01 to 7:59.
		draw(1);
		assertEquals(7, QuizScreen.minutes);
		assertEquals(59, QuizScreen.seconds);
		QuizScreen.clockRunning = false;
	}

	@Test
	void timeUpInTheStoryIsALoss() {
		// Resume state 13 is the story, where time running out is a loss and no screen is loaded.
		MainCanvas.instance.resumeState = 13;
		QuizScreen.minutes = 0;
		QuizScreen.seconds = 1;
		// Twenty ticks already counted mean this single draw takes the last second.
		QuizScreen.timerTicks = 20;
		QuizScreen.won = true;
		QuizScreen.clockRunning = true;
		draw(1);
		assertTrue(QuizScreen.timeUp);
		assertTrue(QuizScreen.roundOver);
		assertFalse(QuizScreen.won);
		assertFalse(MainCanvas.instance.loading, "the story changes no screen");
		QuizScreen.clockRunning = false;
	}
}
