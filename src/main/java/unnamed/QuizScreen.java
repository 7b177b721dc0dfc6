/*
 * Draws the quiz game's talk, question and picture scenes and the end-of-game result screen,
 * keeping all state in static fields that persist across frames. drawScene picks a scene drawer by
 * scene.mode. While previousMode is 0, the question scene runs drawSlideIn, whose phase 0–4 state
 * machine moves each element a step per frame until clockRunning is set. drawTimer both shows and
 * counts down the clock, and its timeUp and roundOver flags make drawQuestionScene show the win or
 * loss image. Every text drawer runs through wrapText and toPages, writes the shared lines,
 * wrappedLines or questionPages fields, and reads pageIndex and lineOffset.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class QuizScreen implements LayoutConstants{

	/**
	 * 0–3 are the slide-in steps. 4 is the portrait slide-in.
	 */
	public static int phase = 0;	//滑入场景时的阶段
	public static int scrollY = 0;
	/**
	 * 415 - 312 = 103, the same value resetSlideState writes back; phase 0 scrolls scrollY down to
	 * it and clamps there.
	 */
	public static int scrollTarget = 415 - 312;
	/**
	 * -39 << 2 = -156. Phase 2 adds 80 on every second frame, so the options go -156, -76, then 4,
	 * which is clamped to 0.
	 */
	public static int offsetX = -39 << 2;
	/**
	 * Once scrollY reaches its target, phase 0 adds 50 every frame: -113, -63, -13, then 37, which
	 * is clamped to 0.
	 */
	public static int slideY = -113;
	/**
	 * Phase 3 moves leftX by +30 every third frame (-59, -29, 1 clamped to 0); only then does
	 * rightOffset drop by 30 each frame (59, 29, -1 clamped to 0).
	 */
	public static int leftX = -59;
	public static int rightOffset = 59;
	/**
	 * Phase 4 subtracts 15 per frame: 93, 78, … 3, then -12, which is clamped to 0 and starts the
	 * clock.
	 */
	public static int portraitOffset = 93;
	public static boolean finished = false;
	public static int sceneX = 0;
	public static int sceneY = 0;
	/**
	 * Row 0–2 of the highlighted option; the highlight image is drawn over that row.
	 */
	public static int selectedIndex = 0;
	/**
	 * won is only read here; drawTimer clears it on timeout in resumeState 13.
	 */
	public static boolean won = false;
	/**
	 * Set together with roundOver by drawTimer at 0:00; either one makes drawQuestionScene show
	 * the result image.
	 */
	public static boolean timeUp = false;
	public static boolean roundOver = false;
	public static boolean clockRunning = false;
	public static boolean resultShown = false;
	/**
	 * Also the action passed to the portrait animation: 1 after a win, 2 after a loss, 3 set by
	 * drawTimer, and 0 from configureTimer and resetGame.
	 */
	public static int resultState = 0;
	/**
	 * While 0, drawQuestionScene draws the slide-in instead of the fixed layout; resetGame sets it
	 * back to 0.
	 */
	public static int previousMode = 0;
	/**
	 * Result-screen frame counter; the badge holds still until it exceeds 20.
	 */
	public static int tickCount = 0;
	//游戏结算画面
	public static int bounceX = 0;
	public static int bounceY = 0;
	/**
	 * Set once the badge has moved past RESULT_POSITIONS[1]; afterwards the grade image is drawn
	 * and both offsets grow by 10 per frame.
	 */
	public static boolean arrived = false;
	public static boolean reachedMax = false;
	/**
	 * frameIndex steps through resultImages 6–8 and back, with reachedMax giving the direction.
	 */
	public static int frameIndex = 6;
	/**
	 * Two wave images, each scrolling down 1 px per frame and wrapping to -288 after passing 320.
	 */
	public static int waveY = 0;
	public static int waveY2 = -288;
	/**
	 * Counts drawTimer calls; a second passes after 21 calls while the clock runs.
	 */
	public static int timerTicks;

	public static int minutes;
	public static int seconds;
	/**
	 * Set to 59 at each minute rollover; the half-time test compares seconds against half of it.
	 */
	public static int lastSeconds;
	public static int startMinutes;					//游戏时间

	/**
	 * Vertical shift added to every drawn text line.
	 */
	public static int lineOffset = 0;
	/**
	 * Page of wrappedLines drawn by drawWrappedText and drawWrappedTextColored.
	 */
	public static int pageIndex;
	public static String[] lines;
	public static String[][] wrappedLines;
	public static int questionPageIndex;
	public static String[][] questionPages;

	/**
	 * Frees the images a scene of the given mode used. The question and curtain sets, with 75 and
	 * 64, are freed only when questionImages is non-null. Mode 2 also frees the previous scene
	 * image when imageIndex > 0, and the story image sceneIndex - 1.
	 */
	public static void releaseSceneImages(SceneData scene) {
		switch (scene.mode) {
			case 0:
				if (Assets.questionImages != null) {
					MainCanvas.releaseImages(Assets.questionImages);
					MainCanvas.releaseImages(Assets.curtainImages);
					MainCanvas.releaseImageAt(75);
					MainCanvas.releaseImageAt(64);
				}
				MainCanvas.releaseImageAt(Assets.sceneImages[0]);
				MainCanvas.releaseImageAt(Assets.sceneImages[scene.imageIndex]);
				return;
			case 1:
				MainCanvas.releaseImageAt(44);
				return;
			case 2:
				if (scene.imageIndex > 0) {
					MainCanvas.releaseImageAt(Assets.sceneImages[scene.imageIndex - 1]);
				}
				MainCanvas.releaseImageAt(Assets.storyImages[scene.sceneIndex - 1]);
				MainCanvas.releaseImageAt(44);
				if (Assets.questionImages != null) {
					MainCanvas.releaseImages(Assets.questionImages);
					MainCanvas.releaseImages(Assets.curtainImages);
					MainCanvas.releaseImageAt(75);
					MainCanvas.releaseImageAt(64);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Sets the colour to white, then dispatches; a mode other than 0–2 draws nothing.
	 */
	public static void drawScene(Graphics g, SceneData scene) {
		g.setColor(0xFFFFFFFF);
		switch (scene.mode) {
			case 0:
				drawTalkScene(g, scene);
				return;
			case 1:
				drawQuestionScene(g, scene);
				return;
			case 2:
				drawPictureScene(g, scene);
				break;
			default:
				break;
		}
	}

	private static void drawTalkScene(Graphics g, SceneData scene) {
		// Image 44 is anchored to the screen bottom, so bottomY is its top edge; the speaker,
		// portrait and text are all placed from it.
		int bottomY = 320 - MainCanvas.getImage(44).getHeight();
		int maxHeight = 2 * MainCanvas.lineHeight;
		//重置裁剪区
		g.setClip(0,0,240,320);
		//1.绘制背景
		if (MainCanvas.getInstance().resumeState == 13) {
			//绘制跟随背景
            drawBackground(g, scene);
        } else {
			//绘制典型背景
            g.drawImage(MainCanvas.getImage(Assets.backgroundImages[MainCanvas.difficulty]), 0, 0, 0);
        }
		//2.绘制星徽
		g.drawImage(MainCanvas.getImage(Assets.hudImages[0]), 240, 21,
				Graphics.RIGHT | Graphics.BOTTOM);
		// Score.money drawn with the digit images, right-anchored at x 240 beside the badge.
		MainCanvas.drawNumber(g, MainCanvas.getImage(Assets.hudImages[1]), String.valueOf(Score.money), "1234567890",240, 16, 12, 11, Graphics.RIGHT | Graphics.BOTTOM, 1,
				String.valueOf(Score.money).length());
		//3.绘制场景文本底
		g.drawImage(MainCanvas.getImage(44), 0, 320, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString(scene.speaker, 20, bottomY + 2, 0);
		//4.绘制半身像
		if (scene.expression != -1) {
			drawNamedActor(g, scene.speaker, scene.expression, 240, bottomY + 10);
		}
		//5.绘制文本
		drawWrappedText(g, scene.text, MainCanvas.font,
				0, 20, bottomY + 31, 200, maxHeight);
	}

	/**
	 * Returns every slide-in offset to its start value so the next drawSlideIn replays from phase
	 * 0; clockRunning is not touched.
	 */
	public static void resetSlideState() {
		phase = 0;
		scrollY = 0;
		scrollTarget = 103;
		offsetX = -39 << 2;
		slideY = -113;
		leftX = -59;
		rightOffset = 59;
		portraitOffset = 93;
	}

	/**
	 * Draws every element at its animated offset. At the end of phase 4 each offset matches the
	 * fixed layout in drawQuestionScene.
	 */
	public static void drawSlideIn(Graphics g,SceneData scene) {
		//获取选框中间对齐数据
		int arrowY =(MainCanvas.getImage(Assets.questionImages[0]).getHeight()>>1)
				-(MainCanvas.getImage(Assets.sceneImages[11]).getHeight()>>1);
		// Every option box is assumed to be this tall. Rows are spaced rowHeight apart.
		int rowHeight = MainCanvas.getImage(Assets.questionImages[3]).getHeight();
		// boxHeight is passed as maxHeight to drawQuestionText, which uses it to choose lines per
		// page.
		int boxWidth = 10*MainCanvas.charWidth ,boxHeight = 3*MainCanvas.lineHeight;
		//1.绘制计时器
		g.drawImage(MainCanvas.getImage(Assets.hudImages[2]), 0, 298, Graphics.LEFT | Graphics.BOTTOM);
		g.setColor(0);
		// drawTimer also counts down, but only once clockRunning is set at the end of phase 4, so
		// no time passes during the slide-in.
		drawTimer(g, 20, 289, Graphics.LEFT | Graphics.BOTTOM);
		g.setColor(0xFFFFFFFF);
		//2.绘制场景文本底
		g.drawImage(MainCanvas.getImage(44), sceneX, 320+scrollY,
				Graphics.LEFT | Graphics.BOTTOM);
		g.drawString(scene.speaker,20, 219+scrollY, 0);
		//3.绘制场信息（积分）
		if(scrollY > scrollTarget) {
			g.drawImage(MainCanvas.getImage(Assets.hudImages[0]), 240, 21,
					Graphics.RIGHT | Graphics.BOTTOM);
			MainCanvas.drawNumber(g, MainCanvas.getImage(Assets.hudImages[1]), String.valueOf(Score.money), "1234567890",240, 16, 12, 11, Graphics.RIGHT | Graphics.BOTTOM, 1,
					String.valueOf(Score.money).length());
		}
		//4.绘制场景文本
		drawWrappedText(g, scene.text, MainCanvas.font, 0,
				20, 248+scrollY, 200, 40);
		//5.绘制文本框
		g.drawImage(MainCanvas.getImage(Assets.questionImages[0]), 0, slideY, 0);
		// The question box and its text follow slideY through phases 0 and 1.
		drawQuestionText(g, scene.question, MainCanvas.font,
				0, 30, slideY+20, boxWidth, boxHeight);
		// The same arrow image is mirrored on the left edge and drawn plain at x 207.
		MainCanvas.drawTransformed(g, MainCanvas.getImage(Assets.sceneImages[11]), 33, 21, 0, arrowY, Sprite.TRANS_MIRROR);
		MainCanvas.drawTransformed(g, MainCanvas.getImage(Assets.sceneImages[11]), 33, 21, 207, arrowY, Sprite.TRANS_NONE);
		//6.绘制场景信息（积分）
		g.drawImage(MainCanvas.getImage(Assets.hudImages[0]), 240, slideY+113+11+10,
				Graphics.RIGHT | Graphics.BOTTOM);
		// At rest (slideY 0) the badge lands at y 134 and the digits at 124, the same spots
		// drawQuestionScene uses once previousMode is nonzero.
		MainCanvas.drawNumber(g, MainCanvas.getImage(Assets.hudImages[1]), String.valueOf(Score.money), "1234567890",240, slideY+113+11, 12, 11, Graphics.RIGHT | Graphics.BOTTOM, 1,
				String.valueOf(Score.money).length());
		//7.绘制选项框
		for (int i = 0; i < 3; ++i) {
			// The option rows start at y 113 and slide in from the left through offsetX.
			g.drawImage(MainCanvas.getImage(Assets.questionImages[3]), offsetX, 113 + i * rowHeight, 0);
		}
		g.drawImage(MainCanvas.getImage(Assets.questionImages[4]), offsetX, 113+selectedIndex*rowHeight, 0);
		for (int i = 0; i < 3; ++i) {
			drawWrappedTextColored(g, scene.choices[i], MainCanvas.font,
					2829181, 5242864, offsetX+30+5, 113+ i * rowHeight+15, 200, 100);
		}
		//8 绘制收场动画
		g.drawImage(MainCanvas.getImage(Assets.curtainImages[0]), leftX, 320, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(MainCanvas.getImage(Assets.curtainImages[1]), 240 + rightOffset, 320, Graphics.RIGHT | Graphics.BOTTOM);
		g.drawImage(MainCanvas.getImage(Assets.curtainImages[2]), leftX, 317, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(MainCanvas.getImage(Assets.curtainImages[5]), 240 + rightOffset, 318,
				Graphics.RIGHT | Graphics.BOTTOM);
		//9 绘制半身像
		drawNamedActor(g, "海绵宝宝", resultState, 240+portraitOffset, 299);
		//10.数据管控
		if (phase == 0) {
			// titleFrame is shared and is incremented only inside the active phase's test. The
			// modulo sets the step rate: every 3rd frame here, a 10-frame up/down cycle in phase
			// 1, every 2nd frame in phase 2.
			if (MainCanvas.titleFrame++ % 3 == 0) {
				scrollY += 20;
			}
			if (scrollY >= scrollTarget) {
				scrollY = scrollTarget;
				slideY+=50;
			}
			if (slideY >= 0) {
				slideY = 0;
				phase = 1;
			}
		} else if (phase == 1) {
			// Bounce: slideY drops by 10 on frames whose titleFrame % 10 is below 5 and rises by
			// 10 otherwise, and the phase ends once slideY is back at 0 or above. If titleFrame %
			// 10 is 0 on entry, it reaches -50 and returns to 0 after 10 frames; if it is 5 or
			// more, the phase ends at once.
			if (MainCanvas.titleFrame++ % 10 < 5) {
				slideY -= 10;
			} else {
				slideY += 10;
			}
			if (slideY >= 0) {
				slideY = 0;
				phase = 2;
			}
		} else if (phase == 2) {
			if (MainCanvas.titleFrame++ % 2 == 0) {
				offsetX += 80;
			}
			if (offsetX >= 0) {
				offsetX = 0;
				phase = 3;
			}
		} else if (phase == 3) {
			if (MainCanvas.titleFrame++ % 3 == 0) {
				leftX += 30;
			}
			if (leftX >= 0) {
				leftX = 0;
				rightOffset -= 30;
			}
			if (rightOffset <= 0) {
				rightOffset = 0;
				phase = 4;
			}
		} else if (phase == 4) {
			// The portrait stops moving once clockRunning is set.
			if (portraitOffset > 0 && !clockRunning) {
				portraitOffset -= 15;
			}
			if (portraitOffset < 0) {
				portraitOffset = 0;
				finished = true;
				clockRunning = true;
			}
		}

	}

	/**
	 * Clears the round flags, slide-in offsets and result-screen animation back to their start
	 * values; the clock values are left for configureTimer.
	 */
	public static void resetGame() {
		won = false;
		timeUp = false;
		roundOver = false;
		resultShown = false;
		clockRunning = false;
		resultState = 0;
		resetSlideState();
		previousMode = 0;
		bounceX = 0;							//动画
		bounceY = 0;
		tickCount = 0;
		arrived = false;
		reachedMax = false;
		frameIndex = 6;
		waveY = 0;
		waveY2 = -288;
	}

	private static void drawQuestionScene(Graphics g, SceneData scene) {
		g.setClip(0,0,240,320);
		//绘制背景
		if (MainCanvas.getInstance().resumeState == 13) {
			//绘制跟随背景
			drawBackground(g, scene);
		} else {
			//绘制典型背景
			g.drawImage(MainCanvas.getImage(Assets.backgroundImages[MainCanvas.difficulty]), 0, 0, 0);
		}
		// These measurements serve only the fixed layout; drawSlideIn computes its own.
		int rowHeight = MainCanvas.getImage(Assets.questionImages[3]).getHeight();
		int boxWidth = 10*MainCanvas.charWidth ,boxHeight = 3*MainCanvas.lineHeight;
		int arrowY =(MainCanvas.getImage(Assets.questionImages[0]).getHeight()>>1)
				-(MainCanvas.getImage(Assets.sceneImages[11]).getHeight()>>1);
		if (previousMode == 0) {
			drawSlideIn(g, scene);				//绘制滑入动画
		} else {
			// The scene number drawn as text at (0, 30).
			g.drawString(scene.number+"", 0, 30, 0);
			//绘制文本框
			g.drawImage(MainCanvas.getImage(Assets.questionImages[0]), 0, sceneY, 0);
			drawQuestionText(g, scene.question, MainCanvas.font,
					0, 30, sceneY+20, boxWidth, boxHeight);
			MainCanvas.drawTransformed(g, MainCanvas.getImage(Assets.sceneImages[11]), 33, 21, 0, arrowY, Sprite.TRANS_MIRROR);
			MainCanvas.drawTransformed(g, MainCanvas.getImage(Assets.sceneImages[11]), 33, 21, 207, arrowY, Sprite.TRANS_NONE);
			//绘制场景信息（积分）
			g.drawImage(MainCanvas.getImage(Assets.hudImages[0]), 240, 134,
					Graphics.RIGHT | Graphics.BOTTOM);
			MainCanvas.drawNumber(g, MainCanvas.getImage(Assets.hudImages[1]), String.valueOf(Score.money),
					"1234567890",240, 124, 12, 11, Graphics.RIGHT | Graphics.BOTTOM, 1,String.valueOf(Score.money).length());
			//绘制计时器
			g.drawImage(MainCanvas.getImage(Assets.hudImages[2]), 0, 298, Graphics.LEFT | Graphics.BOTTOM);
			g.setColor(0);
			drawTimer(g, 20, 289, Graphics.LEFT | Graphics.BOTTOM);
			//绘制收场动画
			g.drawImage(MainCanvas.getImage(Assets.curtainImages[0]), 0, 320, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(MainCanvas.getImage(Assets.curtainImages[1]), 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
			g.drawImage(MainCanvas.getImage(Assets.curtainImages[2]), 0, 318, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(MainCanvas.getImage(Assets.curtainImages[5]), 240, 318, Graphics.RIGHT | Graphics.BOTTOM);

			//绘制选项框

			for (int i = 0; i < 3; ++i) {
				// Option rows start at y 123 in this layout.
				g.drawImage(MainCanvas.getImage(Assets.questionImages[3]), sceneX, 123 + i * rowHeight, 0);
			}
			g.drawImage(MainCanvas.getImage(Assets.questionImages[4]), sceneX, 123 + selectedIndex * rowHeight, 0);
			for (int i = 0; i < 3; ++i) {
				drawWrappedTextColored(g, scene.choices[i], MainCanvas.font,
						2829181, 5242864, sceneX + 30 + 5, 123 + i * rowHeight + 15, 200, 100);
			}
			drawNamedActor(g, "海绵宝宝", resultState, 240, 299);
		}

		//游戏结束处理
		if (timeUp || roundOver) {
			if (won) {
				resultShown = true;
				resultState = 1;
				g.drawImage(MainCanvas.getImage(Assets.questionImages[1]), 120, 160, Graphics.VCENTER | Graphics.HCENTER);
			} else {
				resultShown = true;
				resultState = 2;
				g.drawImage(MainCanvas.getImage(Assets.questionImages[2]), 120, 160, Graphics.VCENTER | Graphics.HCENTER);
			}
		}
		//游戏失败动画
		if (timeUp && !won) {
			g.drawImage(MainCanvas.getImage(Assets.curtainImages[1]), 0,
					320, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(MainCanvas.getImage(Assets.curtainImages[0]), 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
			g.drawImage(MainCanvas.getImage(Assets.curtainImages[3]), 0, 318, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(MainCanvas.getImage(Assets.curtainImages[4]), 240, 318, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	private static void drawPictureScene(Graphics g, SceneData scene) {
		// The body may use up to four lines' height inside the 205×105 panel.
		int maxHeight = 4 * MainCanvas.lineHeight;
		g.drawImage(MainCanvas.getImage(Assets.sceneImages[0]), 0, 0, 0);
		// Scene picture centred at (120, 106) over the base image 0.
		g.drawImage(MainCanvas.getImage(Assets.sceneImages[scene.imageIndex]), 120, 106, Graphics.VCENTER | Graphics.HCENTER);
		g.setColor(0);
		MainCanvas.drawPanel(g, 17, 187, 205, 105, 0, 16367104);
		//标题框高度
		int captionHeight = MainCanvas.font.getHeight() + 2;
		// The tab is as wide as the title plus 7 px.
		MainCanvas.drawPanel(g, 17, 190 - captionHeight - 3, MainCanvas.font.stringWidth(scene.title) + 4 + 3,
				captionHeight + 3, 0, 16367104);
		drawWrappedText(g, scene.body, MainCanvas.font, 0, 22, 191, 198, maxHeight);
		g.drawString(scene.title, 21, 190 - captionHeight - 1, 0);
	}

	private static void drawBackground(Graphics g, SceneData scene) {
		// Uses sceneIndex - 1, so it expects sceneIndex >= 1.
		g.drawImage(MainCanvas.getImage(Assets.storyImages[scene.sceneIndex - 1]), 0, 0, 0);
	}

	/**
	 * Matches the name exactly against three fixed names, each with its own shared animation
	 * object and sheet image (93, 94, 95); any other name draws nothing.
	 */
	public static void drawNamedActor(Graphics g, String name, int action, int x, int y) {
		if (name.equals("海绵宝宝")) {
			updateAction(MainCanvas.getInstance().hmbbAnim, action);
			MainCanvas.getInstance().hmbbAnim.draw(g, MainCanvas.getImage(93), x, y, false, false);
			return;
		}
		if (name.equals("派大星")) {
			updateAction(MainCanvas.getInstance().pdxAnim, action);
			MainCanvas.getInstance().pdxAnim.draw(g, MainCanvas.getImage(94), x, y, false, false);
			return;
		}
		if (name.equals("章鱼哥")) {
			updateAction(MainCanvas.getInstance().zygAnim, action);
			MainCanvas.getInstance().zygAnim.draw(g, MainCanvas.getImage(95), x, y, false, false);
		}
	}

	/**
	 * Calls setAction only when the action differs, so per-frame calls with the same action leave
	 * the animation alone.
	 */
	private static void updateAction(Animation animation, int action) {
		if (animation.getAction() != action) {
			animation.setAction(action);
		}
	}

	/**
	 * Calls getImage on each result image before the result screen draws; releaseResources frees
	 * the same set.
	 */
	public static void preloadImages() {
		for (int i = 0; i < Assets.resultImages.length; ++i) {
			MainCanvas.getImage(Assets.resultImages[i]);
		}
	}

	/**
	 * Frees the result images, then resets this screen's state and the Score totals.
	 */
	public static void releaseResources() {
		MainCanvas.releaseImages(Assets.resultImages);
		resetGame();
		Score.reset();
	}

	public static void drawResultScreen(Graphics g) {
		MainCanvas.fillScreen(g,0);
		// Labels start three character widths in, and values at 240 minus twice that; for a 12 px
		// character that is x 36 and x 168.
		int indent = 3 * MainCanvas.font.stringWidth("字");
		// Rows are two font heights apart, starting at y 70.
		int lineHeight = 2 * MainCanvas.font.getHeight();
		g.setColor(0xFFFFFFFF);
		g.drawImage(MainCanvas.getImage(Assets.resultImages[5]), 65, lineHeight, 0);
		g.drawString("总计题数", indent, 70, 0);
		g.drawString(Score.totalQuestions + "道", 240 - 2 * indent, 70, 0);
		g.drawString("答对题数", indent, 70 + lineHeight, 0);
		g.drawString(Score.correctAnswers + "道", 240 - 2 * indent, 70 + lineHeight, 0);
		g.drawString("获得金钱", indent, 70 + 2 * lineHeight, 0);
		g.drawString(Score.money+"", 240 - 2 * indent, 70 + 2 * lineHeight, 0);
		g.drawString("额外获得", indent, 70 + 3 * lineHeight, 0);
		g.drawString(Score.bonus+"", 240 - 2 * indent, 70 + 3 * lineHeight, 0);
		switch (Score.grade){
			case 0:
			{
				// Every grade case moves the badge the same way. Until tickCount passes 20 it
				// stays at (350, 430); then, while either coordinate is still at or past
				// RESULT_POSITIONS[1], it moves 30 px up-left per frame (three moving frames give
				// x 260). Once it is past, arrived is set.
				int currentX =350+bounceX;
				int currentY =430+bounceY;
				if(arrived){
					bounceX +=10;
					bounceY +=10;
					g.drawImage(MainCanvas.getImage(Assets.resultImages[0]),RESULT_POSITIONS[0][0],RESULT_POSITIONS[0][1],0);
				}
				g.drawImage(MainCanvas.getImage(Assets.resultImages[4]),currentX,currentY,0);
				// tickCount++ compares the old value, so the first move comes on the 22nd call;
				// after arrival the && stops tickCount from counting.
				if(!arrived &&tickCount++>20&& (currentX >=RESULT_POSITIONS[1][0] ||currentY >=RESULT_POSITIONS[1][1])){
					bounceX -=30;
					bounceY -=30;
					break;
				}
				if(currentX <=RESULT_POSITIONS[1][0] ||currentY <=RESULT_POSITIONS[1][1]) {
					arrived = true;
					if (MainCanvas.getInstance().resumeState == 13) {
						// Shown only for grade 0 and only in resumeState 13.
						MainCanvas.showMessage("不及格，竞赛模式未开启");
					}
				}
			}
				break;
			case 1:
			{
				int currentX =350+bounceX;
				int currentY =430+bounceY;
				if(arrived){
					bounceX +=10;
					bounceY +=10;
					g.drawImage(MainCanvas.getImage(Assets.resultImages[1]),RESULT_POSITIONS[0][0],RESULT_POSITIONS[0][1],0);
				}
				g.drawImage(MainCanvas.getImage(Assets.resultImages[4]),currentX,currentY,0);
				if(!arrived &&tickCount++>20&& (currentX >=RESULT_POSITIONS[1][0] ||currentY >=RESULT_POSITIONS[1][1])){
					bounceX -=30;
					bounceY -=30;
					break;
				}
				if(currentX <=RESULT_POSITIONS[1][0] ||currentY <=RESULT_POSITIONS[1][1])
					arrived = true;
			}
			break;
			case 2:
			{
				int currentX =350+bounceX;
				int currentY =430+bounceY;
				if(arrived){
					bounceX +=10;
					bounceY +=10;
					g.drawImage(MainCanvas.getImage(Assets.resultImages[2]),RESULT_POSITIONS[0][0],RESULT_POSITIONS[0][1],0);
					// The wave frames draw only after arrival, but frameIndex and the wave
					// positions advance every frame.
					g.drawImage(MainCanvas.getImage(Assets.resultImages[frameIndex]),0,waveY,0);
					g.drawImage(MainCanvas.getImage(Assets.resultImages[frameIndex]),0,waveY2,0);
				}
				g.drawImage(MainCanvas.getImage(Assets.resultImages[4]),currentX,currentY,0);
				if(!arrived &&tickCount++>20&& (currentX >=RESULT_POSITIONS[1][0] ||currentY >=RESULT_POSITIONS[1][1])){
					bounceX -=30;
					bounceY -=30;
				}
				else
				if(currentX <=RESULT_POSITIONS[1][0] ||currentY <=RESULT_POSITIONS[1][1])
					arrived = true;
				// Starting at 6, the drawn frames run 6, 7, 8, 7, 6, 6, 7, 8 …, so frame 6 shows
				// on two frames in each cycle.
				if(!reachedMax&&frameIndex<8)
					frameIndex++;
				else
					reachedMax =true;
				if(reachedMax&&frameIndex>6)
					frameIndex--;
				else
					reachedMax =false;
				// The old value is compared, so waveY passes 321 before it wraps to -288.
				if(waveY++>320)
					waveY =-288;
				if(waveY2++>320)
					waveY2 =-288;
			}
			break;
			case 3:
			{
				int currentX =350+bounceX;
				int currentY =430+bounceY;
				if(arrived){
					bounceX +=10;
					bounceY +=10;
					g.drawImage(MainCanvas.getImage(Assets.resultImages[3]),RESULT_POSITIONS[0][0],RESULT_POSITIONS[0][1],0);
					g.drawImage(MainCanvas.getImage(Assets.resultImages[frameIndex]),0,waveY,0);
					g.drawImage(MainCanvas.getImage(Assets.resultImages[frameIndex]),0,waveY2,0);
				}
				g.drawImage(MainCanvas.getImage(Assets.resultImages[4]),currentX,currentY,0);
				if(!arrived &&tickCount++>20&& (currentX >=RESULT_POSITIONS[1][0] ||currentY >=RESULT_POSITIONS[1][1])){
					bounceX -=30;
					bounceY -=30;
				}
				else
				if(currentX <=RESULT_POSITIONS[1][0] ||currentY <=RESULT_POSITIONS[1][1])
					arrived = true;
				if(!reachedMax&&frameIndex<8)
					frameIndex++;
				else
					reachedMax =true;
				if(reachedMax&&frameIndex>6)
					frameIndex--;
				else
					reachedMax =false;
				if(waveY++>320)
					waveY =-288;
				if(waveY2++>320)
					waveY2 =-288;
			}
			break;
		}
	}

	/**
	 * Mode 5 sets 8, 12 or 15 minutes for levels 1–3 and records startMinutes. Mode 13 sets 0:59
	 * and leaves startMinutes as it was. Other modes or levels keep the current time, but
	 * resultState is always cleared.
	 */
	public static void configureTimer(int mode, int level) {
		switch (mode) {
			case 5:
				switch (level) {
					case 1:
						minutes = 8;
						seconds = 0;
						startMinutes = minutes;
						break;
					case 2:
						minutes = 12;
						seconds = 0;
						startMinutes = minutes;
						break;
					case 3:
						minutes = 15;
						seconds = 0;
						startMinutes = minutes;
						break;
					default:
						break;
				}
				break;
			case 13:

				minutes = 0;
				seconds = 59;
				break;
			default:
				break;
		}
		resultState = 0;
	}

	/**
	 * Shows m:ss with seconds zero-padded, such as 7:05, then advances the clock when it is
	 * running. Since the rollover happens in the same call that reaches 0, 8:01 is followed by
	 * 7:59.
	 */
	public static void drawTimer(Graphics g, int x, int y, int anchor) {
		if (seconds < 10) {
			g.drawString(minutes + ":0" + seconds, x, y, anchor);
		} else {
			g.drawString(minutes + ":" + seconds, x, y, anchor);
		}
		if (clockRunning) {
			if (timerTicks++ >= 20) {
				--seconds;
				timerTicks = 0;
			}
			if (seconds <= 0) {
				seconds = 0;
			}
			if (minutes != 0 && seconds <= 0) {
				minutes--;
				seconds = 59;
				lastSeconds = seconds;
			}
		}

		// Checked on every call, running or not: at 0:00 the round ends as a loss in resumeState
		// 13; otherwise the canvas is reset and sent to state 52.
		if (minutes <= 0 && seconds <= 0) {
			timeUp = true;
			roundOver = true;
			if (MainCanvas.getInstance().resumeState == 13) {
				won = false;
			} else {
				MainCanvas.getInstance().resetGame();
				MainCanvas.getInstance().changeState((byte) 52, 7);
			}
		}

		// Example: with startMinutes 8 and lastSeconds 59, this first holds at 4:29, and from then
		// on the portrait takes action 3.
		if (minutes <= startMinutes >> 1 && seconds <= lastSeconds >> 1) {
			resultState = 3;
		}

	}

	/**
	 * Splits text into lines no wider than maxWidth, measured with font. A separator ends a line
	 * and is dropped, so "ab^cd" gives "ab" and "cd". The separator added to the end flushes the
	 * last line. A character that would overflow starts the next line. If an exception is thrown,
	 * the lines found so far are returned.
	 */
	public static String[] wrapText(String text, Font font, int maxWidth, char separator) {
		Vector wrapped = new Vector();

		try {
			String source = text + separator;
			int breakIndex = 0;
			int lineStart = 0;

			for (int i = 0; i < source.length(); ++i) {
				char ch = source.charAt(i);
				boolean isSeparator = ch == separator;
				//可断行位置：半角空格/逗号、分隔符或全角字符
				if ((ch == ' ' || ch == ',') && isLatin1(ch) || isSeparator || !isLatin1(ch)) {
					breakIndex = i;
				}

				boolean tooWide = font.stringWidth(source.substring(lineStart, i + 1)) > maxWidth;
				if (tooWide || isSeparator) {
					if (tooWide) {
						breakIndex = i;
					}

					wrapped.addElement(source.substring(lineStart, breakIndex));
					// After an overflow the next line starts at the overflowing character, so that
					// character is kept; after a separator it starts one past it.
					lineStart = isSeparator ? breakIndex + 1 : breakIndex;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] result = new String[wrapped.size()];
		wrapped.copyInto(result);
		return result;
	}

	/**
	 * Codes below 255 count as half-width; everything else counts as a break point.
	 */
	private static boolean isLatin1(char ch) {
		return (short) ch < 255;
	}

	private static String[][] toPages(String[] source, int pageSize) {
		String[][] pages;
		if (source.length % pageSize == 0) {
			pages = new String[source.length / pageSize][pageSize];
		} else {
			pages = new String[source.length / pageSize + 1][pageSize];
		}

		for (int i = 0; i < source.length; ++i) {
			pages[i / pageSize][i % pageSize] = source[i];
		}

		return pages;
	}

	/**
	 * Lines per page come from how many font heights fit: the first n in 3–5 with n × height >
	 * maxHeight gives n - 1 lines, else 5. With 16 px text and maxHeight 40, 48 > 40 gives 2 lines
	 * and a 32 px clip. Wrapping uses MainCanvas.font, while the font argument sets only heights.
	 */
	public static void drawWrappedText(Graphics g, String text, Font font, int color, int x, int y, int width, int maxHeight) {
		lines = wrapText(text, MainCanvas.font, width, '^');
		int clipHeight;

		if (3 * font.getHeight() > maxHeight) {
			clipHeight = 2 * font.getHeight();
			wrappedLines = toPages(lines, 2);
		} else if (4 * font.getHeight() > maxHeight) {
			clipHeight = 3 * font.getHeight();
			wrappedLines = toPages(lines, 3);
		} else if (5 * font.getHeight() > maxHeight) {
			clipHeight = 4 * font.getHeight();
			wrappedLines = toPages(lines, 4);
		} else {
			clipHeight = 5 * font.getHeight();
			wrappedLines = toPages(lines, 5);
		}

		// Clips to the text box so lines outside the page or shifted by lineOffset are hidden,
		// then restores the full 240×320 clip.
		g.setClip(x, y, width, clipHeight);
		g.setColor(color);
		if (wrappedLines != null) {
			for (int i = 0; i < wrappedLines[pageIndex].length; ++i) {
				int lineHeight = MainCanvas.font.getHeight();
				if (wrappedLines[pageIndex][i] != null) {
					g.drawString(wrappedLines[pageIndex][i], x, y + i * lineHeight + lineOffset, 0);
				}
			}
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Same paging as drawWrappedText, but it stores into questionPages and draws the page chosen
	 * by questionPageIndex.
	 */
	public static void drawQuestionText(Graphics g, String text, Font font, int color, int x, int y, int width, int maxHeight) {
		lines = wrapText(text, MainCanvas.font, width, '^');
		int clipHeight;

		if (3 * font.getHeight() > maxHeight) {
			clipHeight = 2 * font.getHeight();
			questionPages = toPages(lines, 2);
		} else if (4 * font.getHeight() > maxHeight) {
			clipHeight = 3 * font.getHeight();
			questionPages = toPages(lines, 3);
		} else if (5 * font.getHeight() > maxHeight) {
			clipHeight = 4 * font.getHeight();
			questionPages = toPages(lines, 4);
		} else {
			clipHeight = 5 * font.getHeight();
			questionPages = toPages(lines, 5);
		}

		g.setClip(x, y, width, clipHeight);
		g.setColor(color);
		if (questionPages != null) {
			for (int i = 0; i < questionPages[pageIndex].length; ++i) {
				int lineHeight = MainCanvas.font.getHeight();
				if (questionPages[questionPageIndex][i] != null) {
					g.drawString(questionPages[questionPageIndex][i], x, y + i * lineHeight + lineOffset, 0);
				}
			}
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Same paging as drawWrappedText, but each line is drawn through drawOutlinedText in the two
	 * given colours instead of setColor.
	 */
	public static void drawWrappedTextColored(Graphics g, String text, Font font, int color, int outlineColor, int x, int y, int width, int maxHeight) {
		lines = wrapText(text, MainCanvas.font, width, '^');
		int clipHeight;

		if (3 * font.getHeight() > maxHeight) {
			clipHeight = 2 * font.getHeight();
			wrappedLines = toPages(lines, 2);
		} else if (4 * font.getHeight() > maxHeight) {
			clipHeight = 3 * font.getHeight();
			wrappedLines = toPages(lines, 3);
		} else if (5 * font.getHeight() > maxHeight) {
			clipHeight = 4 * font.getHeight();
			wrappedLines = toPages(lines, 4);
		} else {
			clipHeight = 5 * font.getHeight();
			wrappedLines = toPages(lines, 5);
		}

		g.setClip(x, y, width, clipHeight);
		if (wrappedLines != null) {
			for (int i = 0; i < wrappedLines[pageIndex].length; ++i) {
				int lineHeight = MainCanvas.font.getHeight();
				if (wrappedLines[pageIndex][i] != null) {
					MainCanvas.drawOutlinedText(g, wrappedLines[pageIndex][i], x, y + i * lineHeight + lineOffset, color, outlineColor);
				}
			}
		}
		g.setClip(0, 0, 240, 320);
	}
}
