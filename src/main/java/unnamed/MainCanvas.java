/*
 * Runs a 240×320 MIDP quiz game from one canvas: its own thread samples keys, sends input to the
 * handler for screenState, and repaints about every 50 ms, while the platform's key callbacks only
 * set bits in keyState. Screens change through changeState, which starts a loading pass; on the
 * next loop pass updateLoading calls leaveState for the old screen and enterState for the new one.
 * Those load and release helpers fill and clear a shared lazy image cache indexed through Assets.
 * Story, contest and gallery screens share page, answer and timer state held in SceneData,
 * QuizScreen and Score. Progress is written to one record of a record store after each story page.
 */
package unnamed;

import Game.Mid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * One instance is expected: the constructor stores itself in instance and starts thread, whose run
 * method is the game loop.
 */
public final class MainCanvas extends Canvas implements LayoutConstants, Runnable {
	public Mid midlet;
	public static MainCanvas instance;
	/**
	 * Page currently shown by the story, contest and gallery screens; each page change calls
	 * scene.load with a Vector of parsed text fields.
	 */
	public static SceneData scene = new SceneData();
	public static Score logic;
	private boolean optionsOpen;
	private boolean confirmQuit = false;
	private boolean paused;
	/**
	 * Filled by initSounds when the title screen is entered; soundIndex picks the track that play,
	 * stop, hideNotify and the options act on (0 on title and menu, 1 in story and contest).
	 */
	public static Sound[] sounds = new Sound[3];
	public static int soundIndex = 0;
	public static boolean soundOn;
	public Animation hmbbAnim;
	public Animation pdxAnim;
	public Animation zygAnim;
	public static Font baseFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font font;
	public static final int charWidth;
	public static final int lineHeight;
	/**
	 * Screen shown and handled now: 2 menu, 3 mode select, 5 contest, 6 gallery, 8 help, 9 about,
	 * 11 options, 12 result, 13 story, 14 title, 15 sound prompt, 52 difficulty, 97 to 99 exit
	 * dialogs.
	 */
	public byte screenState;
	/**
	 * Screen that was current when changeState was last called; updateLoading passes it to
	 * leaveState, and the difficulty screen's back key returns to it directly.
	 */
	private byte previousState;
	private byte nextState;
	/**
	 * Screen the options menu goes back to; set to 13 when the story starts and to 5 when a
	 * contest starts.
	 */
	public byte resumeState;
	/**
	 * Bit flags of the change in progress, read later by updateLoading.
	 */
	public int transitionFlags;
	public boolean newGame;
	/**
	 * loaded turns true once the leave and enter work has run, which also releases the progress
	 * thread from its 80% hold.
	 */
	public boolean loaded;
	/**
	 * True from startLoading until updateLoading switches screenState; while set, input is ignored
	 * and only the bar is painted.
	 */
	public boolean loading;
	public boolean showProgress;
	public int loadingFrame;
	/**
	 * Bar width in pixels, 0 to 240; 240 marks the end of loading.
	 */
	public int progress = 0;
	/**
	 * Pixels added per 30 ms tick of the progress thread: 1 while loading, 10 afterwards.
	 */
	public int progressStep = 1;
	// title screen animation
	public static int waveX;
	public static int waveX2;
	public static int waveY;
	public static int logoX;
	public static int logoY;
	public static int slideX;
	public static int slideY;
	public static int bannerX;
	public static int bannerY;
	public static int slideLimitY;
	public static int lettersX;
	public static int lettersY;
	public static int letterSpacing;
	public static int signOffsetX;
	public static int signOffsetY;
	public static int signX;
	public static int signY;
	/**
	 * Counts title paints; the gallery reuses it as a blink counter.
	 */
	public static int titleFrame;
	/**
	 * Moves from 1 to 4 as the title animation advances; paintTitle checks it in order, so a
	 * change is seen by later blocks of the same paint.
	 */
	public static int titlePhase;
	public boolean titleDone;
	/**
	 * Seven entries; their order fixes the cases in updateMenu and the rows cut from the menu
	 * strip image.
	 */
	private String[] menuItems = { "开始游戏", "继续游戏", "更多游戏", "声音", "帮助", "关于", "退出游戏" };
	private int menuIndex;
	// scrolling text (help / about)
	public static String[] textLines;
	/**
	 * Full height of the wrapped text; textScroll is the y of its first line, moved by scrollText
	 * and by the up and down keys.
	 */
	public static int textHeight;
	public static int textScroll;
	public static int textTimer;
	public static boolean textOpaque;
	public static Image textImage;
	public static boolean textAutoClose;
	public int modeIndex = 0;
	private String[] modeNames = { "故事模式", "竞赛模式", "画廊模式" };
	private String[] storyLines;
	/**
	 * One Vector of fields per line of the story text; storyIndex is the page shown, saved and
	 * restored with the game.
	 */
	private Vector[] storyPages;
	private int storyIndex = 0;
	private String[] questionLines;
	/**
	 * Parsed question lines; fillQuestionPool copies a block of them into questionPool, from which
	 * nextQuestion draws and removes one per round.
	 */
	public Vector[] questions;
	public Vector questionPool = new Vector();
	private String[] galleryLines;
	private Vector[] galleryPages;
	private int galleryIndex = 0;
	public static boolean contestUnlocked;
	private static Random random;
	public static int difficulty;
	/**
	 * Questions asked so far in the contest; nextQuestion stops after 10.
	 */
	public static int contestRound;
	private String[][] contestLines;
	public Vector[] contestPages;
	/**
	 * Walks the contest's intro pages; contestStarted turns true after the last one and switches
	 * painting and input to the question view.
	 */
	public int contestPageIndex;
	public boolean contestStarted;
	private String[] difficultyNames = { "简单", "普通", "困难" };
	public boolean galleryUnlocked;
	/**
	 * Highest scene image index reached in story mode; gallery pages with an index below it show
	 * their picture.
	 */
	public int unlockCount;
	private String[] optionItems = { "返回游戏", "声音", "帮助", "回主菜单" };
	private int optionIndex;
	/**
	 * Cache parallel to Assets.imagePaths; a null slot loads on the next getImage, so releasing a
	 * slot only frees memory until the image is drawn again.
	 */
	public static final Image[] images;
	public static boolean messageShown;
	/**
	 * Text set by setPendingMessage is moved here by paint and shown in a box until the 144 key
	 * mask clears it.
	 */
	public static String message;
	public static String pendingMessage;
	public static int messageX;
	public static final int messageBoxHeight;
	public static final int messageBoxY;
	public static final int messageTextY;
	// key state bitmasks
	public static int keysPrevious;
	public static int keysPressed;
	public static int keysReleased;
	public static int keyTap;
	public static int keyCandidate;
	public static int keyHoldFrames;
	/**
	 * Written by keyPressed and keyReleased on the platform's event calls and read once per loop
	 * pass by updateKeys.
	 */
	public static int keyState;
	public static int[] keyCounts;
	public Thread thread = new Thread(this);
	/**
	 * Ends the run loop, which then calls midlet.exit.
	 */
	public static boolean quit;
	/**
	 * Loaded on entering states 97 to 99 and cleared when the menu images are released.
	 */
	public Image logoImage;

	static {
		font = baseFont;
		// The width of one CJK character sets the text metrics; when it equals the font height,
		// lineHeight adds 2 px of spacing.
		charWidth = font.charWidth('中');
		lineHeight = charWidth == font.getHeight() ? charWidth + 2 : font.getHeight();
		waveX = 0;
		// The two wave images start one screen width apart, so scrolling together one covers the
		// screen while the other enters.
		waveX2 = -240;
		waveY = 0;
		logoX = 10;
		logoY = 0;
		slideX = 10;
		slideY = 0;
		bannerX = 0;
		bannerY = -114;
		slideLimitY = 114;
		lettersX = 0;
		lettersY = lineHeight;
		letterSpacing = 59;
		signOffsetX = 0;
		signOffsetY = 25;
		// The sign starts at the right edge, x 240, and at y slideLimitY + 25 = 139.
		signX = 240 + signOffsetX;
		signY = slideLimitY + signOffsetY;
		titlePhase = 1;
		random = new Random();
		images = new Image[Assets.imagePaths.length];
		messageBoxHeight = lineHeight + 10;
		// The message box is centered on row 160; for example, a lineHeight of 16 gives a 26 px
		// box at y 147 with text at y 152.
		messageBoxY = 160 - messageBoxHeight / 2;
		messageTextY = messageBoxY + 5;
		keyCounts = new int[32];
	}

	/**
	 * Flags: 1 shows the progress bar, 2 leaves the current state, 4 enters the new state,
	 * 8 stops the music first, 16 starts the music afterwards.
	 */
	public final void changeState(byte state, int flags) {
		// Keys are cleared so the press that caused the change does not also act on the new
		// screen.
		resetKeys();
		this.transitionFlags = flags;
		if ((flags & 8) != 0) {
			sounds[soundIndex].stop();
		}

		this.nextState = state;
		// Leaving and entering happen later, in updateLoading on the game thread, not here.
		this.previousState = this.screenState;
		this.showProgress = (flags & 1) != 0;
		this.startLoading();
	}

	public MainCanvas(Mid midlet) {
		this.midlet = midlet;
		this.setFullScreenMode(true);
		instance = this;
		// Flags 6 leave the current state and enter the title screen (14) without a bar; the
		// thread starts afterwards, so its first pass already finds loading set.
		this.changeState((byte) 14, 6);
		this.thread.start();
	}

	public static MainCanvas getInstance() {
		return instance;
	}

	/**
	 * Slot 2 holds sound_3; soundIndex only ever selects 0 or 1.
	 */
	private static void initSounds() {
		sounds[0] = new Sound("/Sound/sound_0.mid", "audio/midi");
		sounds[1] = new Sound("/Sound/sound_1.mid", "audio/midi");
		sounds[2] = new Sound("/Sound/sound_3.mid", "audio/midi");
	}

	/**
	 * Opens without creating, so a missing store raises an exception and counts as no save.
	 */
	private static boolean hasSave() {
		try {
			RecordStore store = RecordStore.openRecordStore("Spongebob", false);
			int records = store.getNumRecords();
			store.closeRecordStore();
			return records > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Field order must match loadGame exactly, since the record is a plain DataOutputStream
	 * sequence with no tags; any failure is swallowed and nothing is saved.
	 */
	private void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(Score.correctCount);
			out.writeInt(Score.money);
			out.writeInt(scene.sceneIndex);
			out.writeBoolean(QuizScreen.finished);
			out.writeBoolean(this.galleryUnlocked);
			out.writeInt(this.unlockCount);
			System.out.println("save=" + contestUnlocked);
			out.writeBoolean(contestUnlocked);
			out.writeInt(this.storyIndex);
			RecordStore store = RecordStore.openRecordStore("Spongebob", true);
			// Only record 1 is used: it is replaced when present, otherwise added as the store's
			// first record.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, bytes.toByteArray(), 0, bytes.toByteArray().length);
			} else {
				store.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
			}

			out.close();
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the fields in save's order; an empty store leaves every value as it was, and an
	 * exception partway leaves the fields read so far assigned.
	 */
	private void loadGame() {
		try {
			// Opening with create set to true makes an empty store when none exists, so the record
			// count check below then skips reading.
			RecordStore store = RecordStore.openRecordStore("Spongebob", true);
			if (store.getNumRecords() > 0) {
				byte[] record = store.getRecord(1);
				ByteArrayInputStream bytes = new ByteArrayInputStream(record);
				DataInputStream in = new DataInputStream(bytes);
				Score.correctCount = in.readInt();
				Score.money = in.readInt();
				scene.sceneIndex = in.readInt();
				System.out.println("read=" + scene.sceneIndex);
				QuizScreen.finished = in.readBoolean();
				this.galleryUnlocked = in.readBoolean();
				this.unlockCount = in.readInt();
				contestUnlocked = in.readBoolean();
				this.storyIndex = in.readInt();
				in.close();
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}

		System.out.println("logic.tRightNum=" + Score.correctCount);
		System.out.println("logic.iMoney=" + Score.money);
		System.out.println("Index_V=" + this.storyIndex);
	}

	/**
	 * Resets the loading flags; with showProgress it preloads the animation frames and starts a
	 * thread that grows the bar, otherwise updateLoading finishes the change on its first call.
	 */
	private void startLoading() {
		this.loaded = false;
		this.loading = true;
		this.progress = 0;
		this.progressStep = 1;
		if (this.showProgress) {
			for (int index = 0; index < Assets.introFrames.length; index++) {
				getImage(Assets.introFrames[index]);
			}

			(new Thread() {
				// Ticks every 30 ms: progress grows by progressStep, and once loaded is true the
				// step becomes 10 (1 + 10, capped at 10).
				public final void run() {
					// With step 1 the bar stops at 195, the first value for which progress * 100 /
					// 240 exceeds 80 (19500 / 240 = 81); after loading it goes 205, 215, up to
					// 235, then 245 is clamped to 240 and the loop ends.
					while (progress != 240) {
						progress += progressStep;
						if (loaded) {
							if (showProgress) {
								progressStep += 10;
								if (progressStep > 10) {
									progressStep = 10;
								}
							} else {
								progress = 240;
							}
						}

						// hold the bar at 80% until loading has finished
						while (progress * 100 / 240 > 80 && !loaded) {
							Thread.yield();
						}

						if (progress > 240) {
							progress = 240;
						}

						try {
							// The game loop skips painting while loading, so these calls are what
							// animate the bar.
							repaint();
							serviceRepaints();
							Thread.sleep(30L);
							System.gc();
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
					}
				}
			}).start();
			Thread.yield();
		}
	}

	private static void releaseLoadingImages() {
		releaseImages(Assets.introFrames);
	}

	/**
	 * Called on each loop pass while loading. The first pass runs leaveState and enterState on the
	 * game thread and sets loaded; later passes wait for the bar to reach 240.
	 */
	private void updateLoading() {
		if (!this.loaded) {
			if ((this.transitionFlags & 2) != 0) {
				this.leaveState(this.previousState);
			}

			if ((this.transitionFlags & 4) != 0) {
				this.enterState(this.nextState);
			}

			// Without a bar, progress is set near full, and the check below ends loading in this
			// same call because showProgress is false.
			if (!this.showProgress) {
				this.progress = 238;
			}

			this.loaded = true;
		}

		// && binds tighter than ||: loading ends when the bar is full after loading, or at once
		// when no bar is shown.
		if (this.loaded && this.progress >= 240 || !this.showProgress) {
			this.loading = false;
			resetKeys();
			this.screenState = this.nextState;
			this.progress = 240;
			// The bar's animation frames are freed whether or not a bar was shown.
			releaseLoadingImages();
			if ((this.transitionFlags & 16) != 0) {
				sounds[soundIndex].play(true);
			}
		}
	}

	/**
	 * The animation frame rides on the bar's leading edge at x = progress above a 240 × 12 bar at
	 * y 255.
	 */
	private void paintLoading(Graphics g) {
		if (!this.showProgress) {
			return;
		}

		fillScreen(g, 9623267);
		g.drawImage(getImage(Assets.introFrames[this.loadingFrame]), this.progress, 255, Graphics.LEFT | Graphics.BOTTOM);
		g.setColor(0);
		g.fillRect(0, 255, 240, 12);
		g.setColor(5484246);
		g.fillRect(1, 256, this.progress, 10);
		// The post-increment compares the frame just drawn, so after the last frame the index
		// wraps to 0.
		if (this.loadingFrame++ >= Assets.introFrames.length - 1) {
			this.loadingFrame = 0;
		}
	}

	/**
	 * Loads what the entered screen needs; it runs once per changeState with flag 4, before
	 * screenState switches.
	 */
	private void enterState(byte state) {
		switch (state) {
		case 1:
			return;
		// The menu always selects track 0 and plays it only when sound is on.
		case 2:
			this.enterMenu();
			soundIndex = 0;
			if (soundOn) {
				sounds[soundIndex].play(true);
				return;
			}
			break;
		// Order matters: initContest runs loadTexts, which fills questions before fillQuestionPool
		// copies from it, and contestPageIndex was reset by resetGame before the change, so the
		// first intro page is loaded.
		case 3:
			loadModeSelect();
			return;
		case 5:
			this.initContest();
			QuizScreen.configureTimer(5, difficulty + 1);
			this.fillQuestionPool(difficulty);
			this.loadContest(difficulty);
			scene.load(this.contestPages[this.contestPageIndex]);
			soundIndex = 1;
			if (soundOn) {
				sounds[soundIndex].play(true);
				return;
			}
			break;
		case 6:
			this.loadGallery();
			return;
		case 8:
			showText(SceneData.readLines("/Image/help.txt")[0], false, false, null);
			return;
		case 9:
			showText(SceneData.readLines("/Image/help.txt")[1], false, false, null);
			return;
		case 11:
			this.loadOptions();
			return;
		// Story mode (modeIndex 0) builds Score with 40 and difficulty; other modes with 10 and
		// difficulty + 1.
		case 12:
			QuizScreen.preloadImages();
			if (this.modeIndex == 0) {
				logic = new Score(40, Score.correctCount, difficulty);
				return;
			}

			logic = new Score(10, Score.correctCount, difficulty + 1);
			break;
		// Story entry selects track 1 and sets the story timer through configureTimer(13, 0).
		case 13:
			soundIndex = 1;
			this.initStory();
			if (soundOn) {
				sounds[soundIndex].play(true);
			}

			QuizScreen.configureTimer(13, 0);
			return;
		case 14:
			soundIndex = 0;
			this.loadTitle();
			return;
		case 52:
			loadDifficultySelect();
			return;
		// All three exit dialogs share one logo image, which loadMenuImages(false) clears.
		case 97:
		case 98:
		case 99:
			try {
				this.logoImage = Image.createImage("/Image/logo/last.png");
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		default:
			break;
		}
	}

	/**
	 * Frees what the left screen loaded, stopping its music where it played any, then asks for
	 * garbage collection; every released image reloads lazily if drawn again.
	 */
	private void leaveState(int state) {
		switch (state) {
		case 2:
			this.loadMenuImages(false);
			break;
		case 3:
			if (sounds[soundIndex] != null) {
				sounds[soundIndex].stop();
			}

			releaseModeSelect();
			break;
		case 5:
			if (sounds[soundIndex] != null) {
				sounds[soundIndex].stop();
			}

			this.resetGame();
			break;
		// Slot 82 is the tile sheet drawn by the soft-key helpers; several screens release it on
		// leaving.
		case 6:
			releaseImages(Assets.sceneImages);
			releaseImageAt(82);
			break;
		case 8:
		case 9:
			releaseImageAt(Assets.sceneImages[0]);
			releaseImageAt(82);
			break;
		case 11:
			this.releaseOptions();
			break;
		// Leaving the result screen rewinds game positions and frees the quiz screen's resources.
		case 12:
			this.resetGame();
			QuizScreen.releaseResources();
			break;
		case 13:
			if (sounds[soundIndex] != null) {
				sounds[soundIndex].stop();
			}

			this.resetGame();
			break;
		case 14:
			releaseTitle();
			break;
		case 52:
			releaseDifficultySelect();
			break;
		default:
			break;
		}

		System.gc();
	}

	/**
	 * Sounds are created here, on the first screen the constructor enters.
	 */
	private void loadTitle() {
		initSounds();

		for (int index = 0; index < Assets.titleImages.length; index++) {
			getImage(Assets.titleImages[index]);
		}
	}

	private static void releaseTitle() {
		releaseImages(Assets.titleImages);
	}

	/**
	 * Draws and advances the title animation by one step per paint, so its speed follows the paint
	 * rate: waves scroll and the logo bobs, then the logo drifts right and down while the waves
	 * drop, then a panel slides in and a banner drops, then letters, a sign and a blinking prompt
	 * appear.
	 */
	private void paintTitle(Graphics g) {
		fillScreen(g, 8834027);
		g.drawImage(getImage(Assets.titleImages[0]), 0, 0, 0);
		g.drawImage(getImage(Assets.titleImages[1]), waveX, 320 + waveY, Graphics.LEFT | Graphics.BOTTOM);
		if (titlePhase == 1 || titlePhase == 2) {
			g.drawImage(getImage(Assets.titleImages[1]), waveX2, 320 + waveY, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(getImage(Assets.titleImages[2]), logoX, 50 + logoY, 0);
		}

		titleFrame++;
		// Frames 1 to 8: waves move 10 px per frame, wrapping from past 240 to -240; the logo y
		// goes +10, -5, -5 over frames 1, 2, 3 of each four, a net of zero.
		if (titleFrame > 0 && titlePhase == 1) {
			waveX += 10;
			waveX2 += 10;
			if (waveX > 240) {
				waveX = -240;
			}

			if (waveX2 > 240) {
				waveX2 = -240;
			}

			if (titleFrame % 4 == 1) {
				logoY += 10;
			} else if (titleFrame % 4 == 2) {
				logoY -= 5;
			} else if (titleFrame % 4 == 3) {
				logoY -= 5;
			}

			if (titleFrame > 8) {
				titlePhase = 2;
			}
		}

		if (titlePhase == 2) {
			// Frames 11 to 19 move logo and waves 10 px a frame and frame 21 adds 5 more; frames
			// 9, 10 and 20 hold still.
			if (titleFrame > 10 && titleFrame < 20) {
				logoX += 10;
				logoY += 10;
				waveY += 10;
			} else if (titleFrame > 20 && titleFrame < 22) {
				logoX += 5;
				logoY += 5;
			}
		}

		if (titleFrame > 22) {
			titlePhase = 3;
		}

		// Frames 23 to 29 only fix the waves; the panel starts moving at frame 30.
		if (titlePhase == 3) {
			if (titleFrame < 30) {
				waveY = -50;
			}

			waveX = 0;
			waveX2 = -240;
			g.setColor(8834027);
			g.fillRect(0, 160 + slideY, 240, 320);
			g.fillRect(0, 160 + slideY, 240, 160 - 2 * waveY);
			g.drawImage(getImage(Assets.titleImages[3]), 240 + slideX, 320 + slideY, 0);
			g.drawImage(getImage(Assets.titleImages[4]), bannerX, bannerY, 0);
			// The panel moves 30 px up and left per frame until its bottom 320 + slideY reaches
			// slideLimitY: seven steps take slideY to -210 and the bottom to 110.
			if (titleFrame >= 30 && 320 + slideY > slideLimitY) {
				slideX -= 30;
				slideY -= 30;
			}

			int right = 240 + slideX;
			int bottom = 320 + slideY;
			if ((right < 220 || bottom < 300) && bottom > slideLimitY) {
				waveY -= 18;
			}

			// Once the panel is up, the banner drops 20 px a frame from -114: -94, -74, -54, -34,
			// -14, then 6 is clamped to 0 and phase 4 starts.
			if (bottom <= slideLimitY) {
				bannerY += 20;
			}

			if (bannerY >= 0) {
				bannerY = 0;
				titlePhase = 4;
			}
		}

		if (titlePhase == 4) {
			// Letters appear at frames 60, 65, 75 and 80, each 59 px right of the previous one.
			if (titleFrame >= 60 && bannerY >= 0) {
				g.drawImage(getImage(Assets.titleImages[5]), lettersX, lettersY, 0);
			}

			if (titleFrame >= 65) {
				g.drawImage(getImage(Assets.titleImages[6]), lettersX + letterSpacing, lettersY, 0);
			}

			if (titleFrame >= 75) {
				g.drawImage(getImage(Assets.titleImages[7]), lettersX + 2 * letterSpacing, lettersY, 0);
			}

			if (titleFrame >= 80) {
				g.drawImage(getImage(Assets.titleImages[8]), lettersX + 3 * letterSpacing, lettersY, 0);
			}

			// From frame 90 the sign slides left 20 px per frame from x 240 and is then pinned at
			// x 88.
			if (titleFrame >= 90) {
				g.drawImage(getImage(Assets.titleImages[9]), signX, signY, Graphics.LEFT | Graphics.BOTTOM);
				if (signX <= 88) {
					signX = 88;
				} else {
					signOffsetX -= 20;
					signX = 240 + signOffsetX;
				}
			}

			// The prompt shows on 11 of every 15 frames (frame % 15 from 0 to 10); titleDone,
			// which lets a key leave the title, is set only on those frames.
			if (titleFrame >= 100 && titleFrame % 15 <= 10) {
				g.setColor(16711680);
				g.drawString("按任意键继续", 120 - (font.stringWidth("按任意键继续") >> 1), 280, 0);
				this.titleDone = true;
			}
		}
	}

	/**
	 * true preloads the menu images; false releases them together with the soft-key sheet and the
	 * logo.
	 */
	private void loadMenuImages(boolean load) {
		if (load) {
			for (int index = 0; index < Assets.menuImages.length; index++) {
				getImage(Assets.menuImages[index]);
			}

			return;
		}

		releaseImages(Assets.menuImages);
		releaseImageAt(82);
		this.logoImage = null;
	}

	private void enterMenu() {
		if (soundOn) {
			sounds[soundIndex].play(true);
		}

		this.loadMenuImages(true);
	}

	/**
	 * Item labels come from one vertical strip with one row per menuItems entry; each row is cut
	 * out with drawClipped, and the highlight strip's row for menuIndex is drawn over the selected
	 * row.
	 */
	private void paintMenu(Graphics g) {
		int panelX = 240 - getImage(Assets.menuImages[11]).getWidth();
		int panelY = 320 - getImage(Assets.menuImages[11]).getHeight();
		int itemX = panelX + 30;
		int itemY = panelY + 30;
		int stripHeight = getImage(Assets.menuImages[3]).getHeight();
		int stripWidth = getImage(Assets.menuImages[3]).getWidth();
		// Row height is the strip height / 7; for example, a 210 px strip gives 30 px rows, with
		// row 3 starting at srcY 90.
		int itemHeight = getImage(Assets.menuImages[3]).getHeight() / this.menuItems.length;
		int cursorX = itemX + stripWidth;
		g.drawImage(getImage(Assets.menuImages[0]), 0, 0, Graphics.TOP | Graphics.LEFT);
		// Anchored BOTTOM | RIGHT, the panel sits in the bottom-right corner, matching panelX and
		// panelY.
		g.drawImage(getImage(Assets.menuImages[11]), 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
		g.drawImage(getImage(Assets.menuImages[9]), 0, 320, Graphics.LEFT | Graphics.BOTTOM);

		for (int item = 0; item < this.menuItems.length; item++) {
			// Row 3 also shows an on or off image after its label, chosen by soundOn.
			if (item == 3) {
				drawClipped(g, getImage(Assets.menuImages[3]), itemX, itemY + item * itemHeight, 0, item * itemHeight, stripWidth, itemHeight);
				if (soundOn) {
					g.drawImage(getImage(Assets.menuImages[5]), itemX + font.stringWidth("声音开"), itemY + item * itemHeight, 0);
				} else {
					g.drawImage(getImage(Assets.menuImages[6]), itemX + font.stringWidth("声音关"), itemY + item * itemHeight, 0);
				}
			} else {
				drawClipped(g, getImage(Assets.menuImages[3]), itemX, itemY + item * itemHeight, 0, item * itemHeight, stripWidth, itemHeight);
			}
		}

		if (this.menuIndex == 3) {
			this.drawFrame(g, getImage(Assets.menuImages[4]), itemX, itemY + this.menuIndex * itemHeight, stripWidth, stripHeight, this.menuItems.length, this.menuIndex);
			if (soundOn) {
				g.drawImage(getImage(Assets.menuImages[7]), itemX + font.stringWidth("声音开"), itemY + this.menuIndex * itemHeight, 0);
			} else {
				g.drawImage(getImage(Assets.menuImages[8]), itemX + font.stringWidth("声音闭"), itemY + this.menuIndex * itemHeight, 0);
			}
		} else {
			this.drawFrame(g, getImage(Assets.menuImages[4]), itemX, itemY + this.menuIndex * itemHeight, stripWidth, stripHeight, this.menuItems.length, this.menuIndex);
		}

		// The cursor sits just right of the strip, on the selected row.
		g.drawImage(getImage(Assets.menuImages[10]), cursorX, itemY + this.menuIndex * itemHeight, 0);
	}

	/**
	 * 260 accepts UP (bit 4) or NUM2 (256), 2056 accepts DOWN (8) or NUM8 (2048), and 176 accepts
	 * NUM5 (128) or the raw codes mapped to 32 and 16; one branch runs per pass and the index
	 * stops at both ends.
	 */
	private void updateMenu() {
		if (isKeyPressed(260)) {
			if (this.menuIndex > 0) {
				--this.menuIndex;
				return;
			}
		} else if (isKeyPressed(2056)) {
			if (this.menuIndex < this.menuItems.length - 1) {
				++this.menuIndex;
				return;
			}
		} else if (isKeyPressed(176)) {
			switch (this.menuIndex) {
			case 0:
				this.newGame = true;
				this.changeState((byte) 3, 6);
				return;
			// Continue falls back to a new game when no record exists; either way mode selection
			// comes next.
			case 1:
				if (hasSave()) {
					this.loadGame();
				} else {
					this.newGame = true;
				}

				this.changeState((byte) 3, 6);
				return;
			case 2:
				this.changeState((byte) 99, 4);
				return;
			case 3:
				// Toggling acts on the menu track at once, without a screen change.
				soundOn = !soundOn;
				if (soundOn) {
					sounds[soundIndex].play(true);
					return;
				}

				sounds[soundIndex].stop();
				return;
			case 4:
				this.changeState((byte) 8, 4);
				return;
			case 5:
				this.changeState((byte) 9, 4);
				return;
			case 6:
				this.changeState((byte) 98, 4);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Wraps the text at 240 px on '^' markers through QuizScreen.wrapText and restarts scrolling;
	 * autoClose makes scrollText close it after enough frames near the top.
	 */
	private static void showText(String text, boolean opaque, boolean autoClose, Image image) {
		textLines = QuizScreen.wrapText(text, font, 240, '^');
		textHeight = textLines.length * lineHeight;
		textScroll = 0;
		textTimer = 0;
		textOpaque = opaque;
		textImage = image;
		textAutoClose = autoClose;
	}

	/**
	 * Drifts the text 2 px per call until its bottom edge lies between 224 and 320: short text
	 * moves down, tall text moves up. For example, 10 lines at 14 px are 140 px, so textScroll
	 * rises by 2 on each of 42 calls.
	 */
	private static void scrollText() {
		int bottom = textScroll + textHeight;
		if (bottom < 224) {
			textScroll += 2;
			// The timer counts only calls while the bottom is above 224; the post-increment makes
			// the 42nd such call close the text.
			if (textAutoClose && textTimer++ > 40) {
				closeText();
				return;
			}
		} else if (bottom > 320) {
			textScroll -= 2;
		}
	}

	/**
	 * The image is removed from the cache by identity before the reference is dropped.
	 */
	private static void closeText() {
		textLines = null;
		releaseImage(textImage);
		textImage = null;
	}

	/**
	 * Lines are centered at x 120 at y = line * lineHeight + textScroll; setColor(-1) keeps the
	 * low 24 bits, which is white.
	 */
	private static void paintText(Graphics g) {
		if (textOpaque) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
		}

		if (textImage != null) {
			g.drawImage(textImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
		}

		for (int line = 0; line < textLines.length; ++line) {
			g.setColor(-1);
			g.drawString(textLines[line], 120, line * lineHeight + textScroll, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Preloads the mode pictures, selected overlays and highlight overlays so the first paint does
	 * not load them.
	 */
	private static void loadModeSelect() {
		for (int index = 0; index < Assets.modeImages.length; ++index) {
			getImage(Assets.modeImages[index]);
		}

		for (int index = 0; index < Assets.modeSelectedImages.length; ++index) {
			getImage(Assets.modeSelectedImages[index]);
		}

		for (int index = 0; index < Assets.modeHighlightImages.length; ++index) {
			getImage(Assets.modeHighlightImages[index]);
		}
	}

	private static void releaseModeSelect() {
		releaseImages(Assets.modeImages);
		releaseImages(Assets.modeSelectedImages);
		releaseImages(Assets.modeHighlightImages);
		releaseImageAt(92);
		releaseImageAt(82);
	}

	/**
	 * Modes 0 to 2 each have a picture placed by leftPos and a label placed by rightPos;
	 * modeImages from index 3 on use rightPos, and the selected mode gets overlay images at the
	 * same spots.
	 */
	private void paintModeSelect(Graphics g) {
		int[][] leftPos = { { 240 - getImage(Assets.modeImages[0]).getWidth() - 2, 10 },
				{ 6, 160 - (getImage(Assets.modeImages[1]).getHeight() >> 1) },
				{ 240 - getImage(Assets.modeImages[2]).getWidth(),
						320 - getImage(Assets.modeImages[2]).getHeight() - 2 } };
		int[][] rightPos = {
				{ 240 - getImage(Assets.modeImages[3]).getWidth() - 2, 10 + getImage(Assets.modeImages[0]).getHeight() >> 1 },
				{ 6, 160 },
				{ 240 - getImage(Assets.modeImages[5]).getWidth(), 320 - getImage(Assets.modeImages[2]).getHeight() + 20 } };
		g.drawImage(getImage(92), 0, 0, Graphics.TOP | Graphics.LEFT);

		for (int index = 0; index < Assets.modeImages.length; ++index) {
			if (index < 3) {
				g.drawImage(getImage(Assets.modeImages[index]), leftPos[index][0], leftPos[index][1], 0);
			} else {
				g.drawImage(getImage(Assets.modeImages[index]), rightPos[index - 3][0], rightPos[index - 3][1], 0);
			}
		}

		g.drawImage(getImage(Assets.modeSelectedImages[this.modeIndex]), leftPos[this.modeIndex][0], leftPos[this.modeIndex][1], 0);
		g.drawImage(getImage(Assets.modeHighlightImages[this.modeIndex]), rightPos[this.modeIndex][0], rightPos[this.modeIndex][1], 0);
		drawLeftSoftKey(g, 0, 320);
		drawRightSoftKey(g, 240, 320);
	}

	/**
	 * Story always opens; contest and gallery need their unlock flags, otherwise a message is
	 * queued. Flags 7 show the bar and both leave and enter.
	 */
	private void updateModeSelect() {
		if (isKeyPressed(260)) {
			if (this.modeIndex > 0) {
				--this.modeIndex;
				return;
			}
		} else if (isKeyPressed(2056)) {
			if (this.modeIndex < this.modeNames.length - 1) {
				++this.modeIndex;
				return;
			}
		} else {
			if (isKeyPressed(176)) {
				switch (this.modeIndex) {
				case 0:
					this.resumeState = 13;
					this.changeState((byte) 13, 7);
					return;
				case 1:
					if (contestUnlocked) {
						// resetGame before the change zeroes storyIndex, contestPageIndex and
						// contestRound, so the contest starts from its first intro page.
						this.resetGame();
						this.changeState((byte) 52, 7);
						return;
					}

					setPendingMessage(" 完成故事模式，方可开启");
					return;
				case 2:
					if (this.galleryUnlocked) {
						this.resetGame();
						this.changeState((byte) 6, 7);
						return;
					}

					setPendingMessage("亚运画廊模式未开启");
					break;
				default:
					break;
				}
				return;
			}

			// Flag 4 only enters the menu; leaveState does not run, so the mode-select images are
			// not released here.
			if (isKeyPressed(64)) {
				this.changeState((byte) 2, 4);
			}
		}
	}

	/**
	 * Parses the story, question and gallery files into Vectors of fields, one Vector per line,
	 * using SceneData.readLines and SceneData.split; the contest's questions also come from here.
	 */
	private void loadTexts() {
		this.storyLines = SceneData.readLines("/Image/juqing.txt");
		this.storyPages = new Vector[this.storyLines.length];

		for (int page = 0; page < this.storyPages.length; ++page) {
			this.storyPages[page] = new Vector();
			String[] parts = SceneData.split(this.storyLines[page]);

			for (int part = 0; part < parts.length; ++part) {
				this.storyPages[page].addElement(parts[part]);
			}
		}

		this.questionLines = SceneData.readLines("/Image/wenti.txt");
		this.questions = new Vector[this.questionLines.length];

		for (int page = 0; page < this.questions.length; ++page) {
			this.questions[page] = new Vector();
			String[] parts = SceneData.split(this.questionLines[page]);

			for (int part = 0; part < parts.length; ++part) {
				this.questions[page].addElement(parts[part]);
			}
		}

		this.galleryLines = SceneData.readLines("/Image/hualang.txt");
		this.galleryPages = new Vector[this.galleryLines.length];

		for (int page = 0; page < this.galleryPages.length; ++page) {
			this.galleryPages[page] = new Vector();
			String[] parts = SceneData.split(this.galleryLines[page]);

			for (int part = 0; part < parts.length; ++part) {
				this.galleryPages[page].addElement(parts[part]);
			}
		}
	}

	/**
	 * Input for the page in scene, chosen by scene.mode: 0 text, 1 question, 2 text page with a
	 * picture, 3 passes straight on; shared by the story (13) and the contest intro pages (5).
	 */
	private void updateQuiz() {
		switch (scene.mode) {
		case 0:
			// 144 is NUM5 or bit 16; each press shows the next wrapped page, and after the last
			// one screen 5 moves to the next contest intro page and any other screen to the next
			// story page.
			if (isKeyPressed(144)) {
				if (QuizScreen.pageIndex < QuizScreen.wrappedLines.length - 1) {
					++QuizScreen.pageIndex;
					return;
				}

				if (this.screenState == 5) {
					this.nextContestPage();
				} else {
					this.nextStoryPage();
				}

				QuizScreen.pageIndex = 0;
				QuizScreen.questionPageIndex = 0;
				return;
			}
			break;
		case 1:
			// Nothing reacts until QuizScreen.finished is set; nextStoryPage clears it whenever
			// the page mode changes.
			if (!QuizScreen.finished) {
				return;
			}

			// 513 is LEFT or NUM4 and 1026 is RIGHT or NUM6; they page through the question text
			// within its page count.
			if (isKeyPressed(513)) {
				if (QuizScreen.questionPageIndex > 0) {
					--QuizScreen.questionPageIndex;
					return;
				}
				break;
			}

			if (isKeyPressed(1026)) {
				if (QuizScreen.questionPageIndex < QuizScreen.questionPages.length - 1) {
					++QuizScreen.questionPageIndex;
					return;
				}
				break;
			}

			// The selection moves only before the answer is locked by timeUp.
			if (isKeyPressed(260) && !QuizScreen.timeUp) {
				if (QuizScreen.selectedIndex > 0) {
					--QuizScreen.selectedIndex;
					return;
				}
				break;
			}

			if (isKeyPressed(2056) && !QuizScreen.timeUp) {
				if (QuizScreen.selectedIndex < scene.choices.length - 1) {
					++QuizScreen.selectedIndex;
					return;
				}
				break;
			}

			// The first select locks the answer and stops the clock; resultShown is still false
			// then, so nothing is scored. A later press, once resultShown is set, adds one correct
			// answer and Score.bonus(50) money on a win and moves to the next page.
			if (isKeyPressed(176)) {
				QuizScreen.timeUp = true;
				QuizScreen.clockRunning = false;
				if (QuizScreen.selectedIndex == SceneData.correctIndex(scene.correct)) {
					QuizScreen.won = true;
				} else {
					QuizScreen.won = false;
				}

				if (QuizScreen.resultShown && QuizScreen.timeUp && isKeyPressed(176)) {
					if (QuizScreen.won) {
						Score.correctCount++;
						Score.money += Score.bonus(50);
					}

					this.nextStoryPage();
					QuizScreen.questionPageIndex = 0;
					return;
				}
				break;
			}

			// Pound (1048576) spends 400 money to move the selection onto the correct choice, only
			// before the answer is locked; with less than 400 a message is queued.
			if (isKeyPressed(1048576)) {
				if (!QuizScreen.timeUp) {
					if (Score.money >= 400) {
						Score.money -= 400;
						QuizScreen.selectedIndex = SceneData.correctIndex(scene.correct);
						return;
					}

					setPendingMessage("金钱不足");
					return;
				}
				break;
			}

			// Star (524288), after a wrong locked answer, spends 600 to restart the timer and
			// reopen the question.
			if (isKeyPressed(524288) && !QuizScreen.won && QuizScreen.timeUp) {
				if (Score.money >= 600) {
					Score.money -= 600;
					QuizScreen.configureTimer(this.screenState, difficulty + 1);
					QuizScreen.clockRunning = true;
					QuizScreen.roundOver = false;
					QuizScreen.timeUp = false;
					QuizScreen.resultShown = false;
					return;
				}

				setPendingMessage("金钱不足");
				return;
			}
			break;
		case 2:
			if (isKeyPressed(144)) {
				if (QuizScreen.pageIndex < QuizScreen.wrappedLines.length - 1) {
					++QuizScreen.pageIndex;
					return;
				}

				this.nextStoryPage();
				QuizScreen.pageIndex = 0;
				return;
			}
			break;
		// A mode 3 page is skipped on the first input pass that sees it.
		case 3:
			this.nextStoryPage();
			break;
		default:
			break;
		}
	}

	/**
	 * A new game resets QuizScreen and Score; a continued game keeps what loadGame restored.
	 */
	private void initStory() {
		if (this.newGame) {
			QuizScreen.resetGame();
			Score.reset();
		}

		// New or continued, and after the gallery too, the story opens on the first page of its text.
		QuizScreen.pageIndex = 0;
		this.loadTexts();
		// The saved index is clamped to the last page, so an index beyond the text still loads a
		// page.
		if (this.storyIndex >= this.storyPages.length) {
			this.storyIndex = this.storyPages.length - 1;
		}

		System.out.println("jqV=" + this.storyPages.length);
		System.out.println("Index_V=" + this.storyIndex);
		scene.load(this.storyPages[this.storyIndex]);

		// HUD images are preloaded here and released by resetGame.
		for (int index = 0; index < Assets.hudImages.length; ++index) {
			getImage(Assets.hudImages[index]);
		}

		this.hmbbAnim = new Animation(ResourceLoader.read("/Animation/hmbb.anim"));
		getImage(93);
		this.pdxAnim = new Animation(ResourceLoader.read("/Animation/pdx.anim"));
		this.zygAnim = new Animation(ResourceLoader.read("/Animation/zyg.anim"));
		// Cleared so a later entry into the story keeps the current progress.
		this.newGame = false;
	}

	/**
	 * Stops the current track, releases every game image group and rewinds story, gallery and
	 * contest positions; Score values and the saved record are left as they are.
	 */
	public final void resetGame() {
		if (sounds[soundIndex] != null) {
			sounds[soundIndex].stop();
		}

		releaseImages(Assets.questionImages);
		releaseImages(Assets.hudImages);
		releaseImages(Assets.curtainImages);
		releaseImages(Assets.extraImages);
		releaseImageAt(93);
		releaseImageAt(94);
		releaseImageAt(95);
		releaseImages(Assets.backgroundImages);
		this.storyIndex = 0;
		this.galleryIndex = 0;
		this.contestPageIndex = 0;
		QuizScreen.pageIndex = 0;
		contestRound = 0;
		this.contestStarted = false;
		QuizScreen.finished = false;
		System.gc();
	}

	private static void paintQuiz(Graphics g) {
		g.setColor(-1);
		QuizScreen.drawScene(g, scene);
	}

	/**
	 * 32 opens the options with flag 4 only, so the story stays loaded for resume; 64 pauses; any
	 * other input goes to updateQuiz.
	 */
	private void updateStory() {
		if (isKeyPressed(32)) {
			if (soundOn) {
				sounds[soundIndex].stop();
			}

			this.changeState((byte) 11, 4);
			return;
		}

		if (isKeyPressed(64)) {
			this.paused = true;
			resetKeys();
			if (soundOn) {
				sounds[soundIndex].stop();
				return;
			}
		} else {
			this.updateQuiz();
		}
	}

	/**
	 * Resets all per-question QuizScreen state, then moves to the next story page and saves; after
	 * the last page it unlocks the contest when more than 13 answers were correct, saves, and goes
	 * to the result screen.
	 */
	private void nextStoryPage() {
		QuizScreen.resultShown = false;
		QuizScreen.timeUp = false;
		QuizScreen.clockRunning = false;
		QuizScreen.won = false;
		QuizScreen.roundOver = false;
		QuizScreen.resultState = 0;
		QuizScreen.selectedIndex = 0;
		QuizScreen.resetSlideState();
		QuizScreen.configureTimer(13, 0);
		++this.storyIndex;
		// The story image of the page being left, at sceneIndex - 1 in storyImages, is released;
		// sceneIndex 0 has none to release.
		if (scene.sceneIndex > 0) {
			releaseImageAt(Assets.storyImages[scene.sceneIndex - 1]);
		}

		if (this.storyIndex < this.storyPages.length) {
			// previousMode keeps the mode of the page being left. finished is cleared when the new
			// page has a different mode.
			QuizScreen.previousMode = scene.mode;
			scene.load(this.storyPages[this.storyIndex]);
			// A picture seen for the first time opens the gallery up to it.
			if (scene.mode == 2 && scene.imageIndex > this.unlockCount) {
				this.galleryUnlocked = true;
				this.unlockCount = scene.imageIndex;
			}

			QuizScreen.releaseSceneImages(scene);
			if (QuizScreen.previousMode != scene.mode) {
				QuizScreen.finished = false;
			}

			// Saving after every page means a continued game resumes at this page.
			this.save();
			return;
		}

		if (Score.correctCount > 13) {
			contestUnlocked = true;
		}

		this.save();
		this.changeState((byte) 12, 7);
	}

	/**
	 * Parses the intro file for level 0, 1 or 2 into contestPages; any other level leaves
	 * contestPages unchanged.
	 */
	private void loadContest(int level) {
		this.contestLines = new String[3][];
		switch (level) {
		case 0:
			this.contestLines[0] = SceneData.readLines("/Image/Wenti/js/js01.txt");
			this.contestPages = new Vector[this.contestLines[0].length];

			for (int page = 0; page < this.contestPages.length; ++page) {
				this.contestPages[page] = new Vector();
				String[] parts = SceneData.split(this.contestLines[0][page]);

				for (int part = 0; part < parts.length; ++part) {
					this.contestPages[page].addElement(parts[part]);
				}
			}
			return;
		case 1:
			this.contestLines[1] = SceneData.readLines("/Image/Wenti/js/js02.txt");
			this.contestPages = new Vector[this.contestLines[1].length];

			for (int page = 0; page < this.contestPages.length; ++page) {
				this.contestPages[page] = new Vector();
				String[] parts = SceneData.split(this.contestLines[1][page]);

				for (int part = 0; part < parts.length; ++part) {
					this.contestPages[page].addElement(parts[part]);
				}
			}
			return;
		case 2:
			this.contestLines[2] = SceneData.readLines("/Image/Wenti/js/js03.txt");
			this.contestPages = new Vector[this.contestLines[2].length];

			for (int page = 0; page < this.contestPages.length; ++page) {
				this.contestPages[page] = new Vector();
				String[] parts = SceneData.split(this.contestLines[2][page]);

				for (int part = 0; part < parts.length; ++part) {
					this.contestPages[page].addElement(parts[part]);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Past the last intro page the contest switches to the question view and asks the first
	 * question.
	 */
	private void nextContestPage() {
		++this.contestPageIndex;
		if (this.contestPageIndex < this.contestPages.length) {
			scene.load(this.contestPages[this.contestPageIndex]);
			return;
		}

		this.contestStarted = true;
		this.nextQuestion();
	}

	/**
	 * >>> 1 clears the sign bit so the remainder is never negative; for example, randomInt(0, 40)
	 * takes a non-negative int % 41, giving 0 to 40.
	 */
	private static int randomInt(int min, int max) {
		return (random.nextInt() >>> 1) % (max + 1 - min) + min;
	}

	/**
	 * contestRound++ < 10 lets rounds 0 to 9 through, so ten questions are asked and the eleventh
	 * call goes to the result screen. Each question is drawn at random and removed from the pool,
	 * so none repeats within a contest; field 0 is parsed as an int for scene.loadQuestion.
	 */
	private void nextQuestion() {
		if (contestRound++ < 10) {
			QuizScreen.resultShown = false;
			QuizScreen.timeUp = false;
			QuizScreen.resultState = 0;
			QuizScreen.selectedIndex = 0;
			QuizScreen.roundOver = false;
			QuizScreen.won = false;
			QuizScreen.resetSlideState();
			int pick = randomInt(0, this.questionPool.size() - 1);
			Vector question = (Vector) this.questionPool.elementAt(pick);
			scene.loadQuestion(question, Integer.parseInt((String) question.elementAt(0)));
			this.questionPool.removeElement(question);
			return;
		}

		this.changeState((byte) 12, 7);
	}

	private static void loadDifficultySelect() {
		for (int index = 0; index < Assets.difficultyImages.length; ++index) {
			getImage(Assets.difficultyImages[index]);
		}
	}

	private static void releaseDifficultySelect() {
		releaseImages(Assets.difficultyImages);
		releaseImageAt(82);
		releaseImageAt(92);
	}

	/**
	 * Shows the width × height area of image starting at (srcX, srcY) at (x, y): the clip limits
	 * drawing to the target box and the image is shifted by the source offset, so srcY 90 draws it
	 * at y - 90. The clip is then reset to the full screen, not to any earlier clip.
	 */
	private static void drawClipped(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height) {
		g.setClip(x, y, width, height);
		g.drawImage(image, x - srcX, y - srcY, 0);
		g.setClip(0, 0, 240, 320);
	}

	// draws one row of a vertical strip holding the given number of frames
	private void drawFrame(Graphics g, Image image, int x, int y, int width, int totalHeight, int frames, int frame) {
		// Frame height is totalHeight / frames; for example, 204 / 3 = 68, so frame 2 starts at
		// srcY 136.
		drawClipped(g, image, x, y, 0, frame * (totalHeight / frames), width, totalHeight / frames);
	}

	/**
	 * Rows of the two strips are cut at their own heights (83 and 68 px) but placed 78 and 63 px
	 * apart, so neighbouring rows overlap by 5 px.
	 */
	private void paintDifficultySelect(Graphics g) {
		g.drawImage(getImage(92), 0, 0, Graphics.TOP | Graphics.LEFT);

		for (int row = 0; row < 3; ++row) {
			drawClipped(g, getImage(Assets.difficultyImages[0]), DIFFICULTY_POSITIONS[0][0], DIFFICULTY_POSITIONS[0][1] + row * 78, 0, row * 83, 185, 83);
		}

		for (int row = 0; row < 3; ++row) {
			drawClipped(g, getImage(Assets.difficultyImages[1]), DIFFICULTY_POSITIONS[1][0], DIFFICULTY_POSITIONS[1][1] + row * 63, 0, row * 68, 50, 68);
		}

		this.drawFrame(g, getImage(Assets.difficultyImages[2]), DIFFICULTY_POSITIONS[1][0], DIFFICULTY_POSITIONS[1][1] + difficulty * 63, 50, 204, 3, difficulty);
		drawLeftSoftKey(g, 0, 320);
		drawRightSoftKey(g, 240, 320);
	}

	/**
	 * Up and down move through the three levels and stop at both ends; select starts the contest
	 * at that level.
	 */
	private void updateDifficultySelect() {
		if (isKeyPressed(260)) {
			if (difficulty > 0) {
				--difficulty;
				return;
			}
		} else if (isKeyPressed(2056)) {
			if (difficulty < this.difficultyNames.length - 1) {
				++difficulty;
				return;
			}
		} else {
			if (isKeyPressed(176)) {
				this.resumeState = 5;
				this.changeState((byte) 5, 7);
				return;
			}

			// Setting screenState straight back to previousState (mode select) skips the loading
			// pass, so no leave or enter runs; images that screen released reload through
			// getImage.
			if (isKeyPressed(64)) {
				this.screenState = this.previousState;
			}
		}
	}

	/**
	 * Clears the pool and copies one block per level: 0 takes indices 0 to 40 (41 questions), 1
	 * takes 41 to 90 (50), 2 takes 91 to 139 (49); questions must hold at least 140 entries for
	 * level 2.
	 */
	private void fillQuestionPool(int level) {
		switch (level) {
		case 0:
			getInstance().questionPool.removeAllElements();
			for (int index = 0; index <= 40; ++index) {
				this.questionPool.addElement(this.questions[index]);
			}
			return;
		case 1:
			this.questionPool.removeAllElements();
			for (int index = 41; index <= 90; ++index) {
				this.questionPool.addElement(this.questions[index]);
			}
			return;
		case 2:
			this.questionPool.removeAllElements();
			for (int index = 91; index < 140; ++index) {
				this.questionPool.addElement(this.questions[index]);
			}
			break;
		default:
			break;
		}
	}

	private void initContest() {
		// Every contest starts its quiz screen afresh and counts only its own answers; a new game
		// also clears the money.
		QuizScreen.resetGame();
		Score.correctCount = 0;
		if (this.newGame) {
			Score.reset();
		}

		// loadTexts also fills questions, which enterState reads next through fillQuestionPool.
		this.loadTexts();
		if (this.storyIndex >= this.storyPages.length) {
			this.storyIndex = this.storyPages.length - 1;
		}

		System.out.println("jqV=" + this.storyPages.length);
		System.out.println("Index_V=" + this.storyIndex);
		scene.load(this.storyPages[this.storyIndex]);

		for (int index = 0; index < Assets.hudImages.length; ++index) {
			getImage(Assets.hudImages[index]);
		}

		this.hmbbAnim = new Animation(ResourceLoader.read("/Animation/hmbb.anim"));
		getImage(93);
		this.newGame = false;
	}

	/**
	 * Question view of the contest, drawn once the intro pages are over. Painting also settles the
	 * result: when the answer is locked or the round is over it sets resultShown and resultState,
	 * which updateContest then reads.
	 */
	private void paintContest(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.drawImage(getImage(Assets.backgroundImages[difficulty]), 0, 0, 0);
		int rowHeight = getImage(Assets.questionImages[3]).getHeight();
		// The question box is 10 characters wide and 3 lines tall.
		int boxWidth = 10 * charWidth;
		int boxHeight = 3 * lineHeight;
		// Centers the 21 px arrow image vertically on the question frame image.
		int arrowY = (getImage(Assets.questionImages[0]).getHeight() >> 1) - (getImage(Assets.sceneImages[11]).getHeight() >> 1);
		Image arrow = getImage(Assets.sceneImages[11]);
		// previousMode 0 means the last page was text, so the slide-in animation plays instead of
		// the full view.
		if (QuizScreen.previousMode == 0) {
			QuizScreen.drawSlideIn(g, scene);
		} else {
			g.drawString("" + scene.number, 0, 30, 0);
			g.drawImage(getImage(Assets.questionImages[0]), 0, QuizScreen.sceneY, 0);
			QuizScreen.drawQuestionText(g, scene.question, font, 0, 30, QuizScreen.sceneY + 20, boxWidth, boxHeight);
			// The left arrow is mirrored, so it points the other way.
			drawTransformed(g, arrow, 33, 21, 0, arrowY, Sprite.TRANS_MIRROR);
			drawTransformed(g, arrow, 33, 21, 207, arrowY, Sprite.TRANS_NONE);
			g.drawImage(getImage(Assets.hudImages[0]), 240, 134, Graphics.RIGHT | Graphics.BOTTOM);
			// minLength equals the money string's own length, so no zeros are padded.
			drawNumber(g, getImage(Assets.hudImages[1]), String.valueOf(Score.money), "1234567890", 240, 124, 12, 11, Graphics.RIGHT | Graphics.BOTTOM, 1,
					String.valueOf(Score.money).length());
			g.drawImage(getImage(Assets.hudImages[2]), 0, 298, Graphics.LEFT | Graphics.BOTTOM);
			g.setColor(0);
			QuizScreen.drawTimer(g, 20, 289, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(getImage(Assets.curtainImages[0]), 0, 320, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(getImage(Assets.curtainImages[1]), 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
			g.drawImage(getImage(Assets.curtainImages[2]), 0, 318, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(getImage(Assets.curtainImages[5]), 240, 318, Graphics.RIGHT | Graphics.BOTTOM);

			for (int row = 0; row < 3; ++row) {
				g.drawImage(getImage(Assets.questionImages[3]), QuizScreen.sceneX, 123 + row * rowHeight, 0);
			}

			g.drawImage(getImage(Assets.questionImages[4]), QuizScreen.sceneX, 123 + QuizScreen.selectedIndex * rowHeight, 0);

			for (int row = 0; row < 3; ++row) {
				QuizScreen.drawWrappedTextColored(g, scene.choices[row], font, 2829181, 5242864, QuizScreen.sceneX + 30 + 5,
						123 + row * rowHeight + 15, 200, 100);
			}

			QuizScreen.drawNamedActor(g, "海绵宝宝", QuizScreen.resultState, 240, 299);
		}

		// After a wrong answer the curtain images are drawn again on swapped sides.
		if (QuizScreen.timeUp && !QuizScreen.won) {
			g.drawImage(getImage(Assets.curtainImages[1]), 0, 320, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(getImage(Assets.curtainImages[0]), 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
			g.drawImage(getImage(Assets.curtainImages[3]), 0, 318, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(getImage(Assets.curtainImages[4]), 240, 318, Graphics.RIGHT | Graphics.BOTTOM);
		}

		if (QuizScreen.timeUp || QuizScreen.roundOver) {
			if (QuizScreen.won) {
				QuizScreen.resultShown = true;
				// resultState is 3 when both minutes and seconds left are at most half their start
				// values; otherwise 1 for a win, or 2 for a loss below.
				if (QuizScreen.minutes <= QuizScreen.startMinutes >> 1 && QuizScreen.seconds <= QuizScreen.lastSeconds >> 1) {
					QuizScreen.resultState = 3;
				} else {
					QuizScreen.resultState = 1;
				}

				g.drawImage(getImage(Assets.questionImages[1]), 120, 160, Graphics.VCENTER | Graphics.HCENTER);
				return;
			}

			QuizScreen.resultShown = true;
			if (QuizScreen.minutes <= QuizScreen.startMinutes >> 1 && QuizScreen.seconds <= QuizScreen.lastSeconds >> 1) {
				QuizScreen.resultState = 3;
			} else {
				QuizScreen.resultState = 2;
			}

			g.drawImage(getImage(Assets.questionImages[2]), 120, 160, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	/**
	 * Same chain as question mode in updateQuiz, but the answer key is 144, and the options,
	 * pause, hint and retry keys are checked only when no earlier key matched.
	 */
	private void updateContest() {
		if (!QuizScreen.finished) {
			return;
		}

		if (isKeyPressed(513)) {
			if (QuizScreen.questionPageIndex > 0) {
				--QuizScreen.questionPageIndex;
				return;
			}
		} else if (isKeyPressed(1026)) {
			if (QuizScreen.questionPageIndex < QuizScreen.questionPages.length - 1) {
				++QuizScreen.questionPageIndex;
				return;
			}
		} else if (isKeyPressed(260) && !QuizScreen.timeUp) {
			if (QuizScreen.selectedIndex > 0) {
				--QuizScreen.selectedIndex;
				return;
			}
		} else if (isKeyPressed(2056) && !QuizScreen.timeUp) {
			if (QuizScreen.selectedIndex < scene.choices.length - 1) {
				++QuizScreen.selectedIndex;
				return;
			}
		} else if (isKeyPressed(144)) {
			// 144 locks the answer; mask 176 shares bits 128 and 16 with 144, so the same key
			// pressed again once resultShown is set scores and asks the next question.
			QuizScreen.timeUp = true;
			if (QuizScreen.selectedIndex == SceneData.correctIndex(scene.correct)) {
				QuizScreen.won = true;
			} else {
				QuizScreen.won = false;
			}

			if (QuizScreen.resultShown && QuizScreen.timeUp && isKeyPressed(176)) {
				// previousMode 1 makes paintContest draw the next question in full rather than
				// sliding it in.
				QuizScreen.previousMode = 1;
				if (QuizScreen.won) {
					Score.correctCount++;
					Score.money += Score.bonus(50);
				}

				this.nextQuestion();
				QuizScreen.questionPageIndex = 0;
				return;
			}
		} else {
			if (isKeyPressed(32)) {
				this.changeState((byte) 11, 4);
				return;
			}

			if (isKeyPressed(64)) {
				this.paused = true;
				resetKeys();
				sounds[soundIndex].stop();
				return;
			}

			if (isKeyPressed(1048576)) {
				if (!QuizScreen.timeUp) {
					if (Score.money >= 400) {
						Score.money -= 400;
						QuizScreen.selectedIndex = SceneData.correctIndex(scene.correct);
						return;
					}

					setPendingMessage("金钱不足");
					return;
				}
			} else if (isKeyPressed(524288) && !QuizScreen.won && QuizScreen.timeUp) {
				if (Score.money >= 600) {
					Score.money -= 600;
					QuizScreen.resultState = 0;
					QuizScreen.roundOver = false;
					QuizScreen.timeUp = false;
					QuizScreen.resultShown = false;
					return;
				}

				setPendingMessage("金钱不足");
			}
		}
	}

	/**
	 * Re-reads the gallery text, which loadTexts also parses.
	 */
	private void loadGallery() {
		this.galleryLines = SceneData.readLines("/Image/hualang.txt");
		this.galleryPages = new Vector[this.galleryLines.length];

		for (int page = 0; page < this.galleryPages.length; ++page) {
			this.galleryPages[page] = new Vector();
			String[] parts = SceneData.split(this.galleryLines[page]);

			for (int part = 0; part < parts.length; ++part) {
				this.galleryPages[page].addElement(parts[part]);
			}
		}
	}

	/**
	 * The border is 3 px: the fill is inset 3 on each side, so width and height shrink by 6.
	 */
	public static void drawPanel(Graphics g, int x, int y, int width, int height, int borderColor, int fillColor) {
		g.setColor(borderColor);
		g.fillRect(x, y, width, height);
		g.setColor(fillColor);
		g.fillRect(x + 3, y + 3, width - 6, height - 6);
	}

	/**
	 * Two 2 px rings: the middle color is inset 2 and the inner color 4 on each side.
	 */
	private static void drawFramedPanel(Graphics g, int x, int y, int width, int height, int outerColor, int middleColor, int innerColor) {
		g.setColor(outerColor);
		g.fillRect(x, y, width, height);
		g.setColor(middleColor);
		g.fillRect(x + 2, y + 2, width - 4, height - 4);
		g.setColor(innerColor);
		g.fillRect(x + 4, y + 4, width - 8, height - 8);
	}

	private void paintGallery(Graphics g) {
		int boxHeight = 4 * lineHeight;
		Image arrow = getImage(Assets.sceneImages[11]);
		g.drawImage(getImage(Assets.sceneImages[0]), 0, 0, 0);
		// Pages at or past unlockCount show a locked label instead of their picture.
		if (this.galleryIndex < this.unlockCount) {
			g.drawImage(getImage(Assets.sceneImages[scene.imageIndex]), 120, 106, Graphics.VCENTER | Graphics.HCENTER);
		} else {
			g.setColor(0);
			g.drawString("未开启", 120, 106, 0);
		}

		// the arrow towards a further page blinks
		if (this.galleryIndex == 0) {
			drawTransformed(g, arrow, 33, 21, 0, 106, Sprite.TRANS_MIRROR);
			// titleFrame doubles as the blink counter: the arrow shows on 10 of every 15 paints.
			if (titleFrame++ % 15 < 10) {
				drawTransformed(g, arrow, 33, 21, 207, 106, Sprite.TRANS_NONE);
			}
		} else if (this.galleryIndex == this.galleryPages.length - 1) {
			if (titleFrame++ % 15 < 10) {
				drawTransformed(g, arrow, 33, 21, 0, 106, Sprite.TRANS_MIRROR);
			}

			drawTransformed(g, arrow, 33, 21, 207, 106, Sprite.TRANS_NONE);
		} else if (titleFrame++ % 15 < 10) {
			drawTransformed(g, arrow, 33, 21, 0, 106, Sprite.TRANS_MIRROR);
			drawTransformed(g, arrow, 33, 21, 207, 106, Sprite.TRANS_NONE);
		}

		drawPanel(g, 17, 187, 204, 104, 0, 16367104);
		// The title tab sits just above the body panel and is the title's width plus 7 px wide.
		int titleHeight = font.getHeight() + 2;
		drawPanel(g, 17, 190 - titleHeight - 3, font.stringWidth(scene.title) + 4 + 3, titleHeight + 3, 0, 16367104);
		QuizScreen.drawWrappedText(g, scene.body, font, 0, 22, 191, 198, boxHeight - 2);
		g.drawString(scene.title, 21, 190 - titleHeight - 1, 0);
	}

	/**
	 * Left and right pick a page and restart its text at page 0; 144 steps through the wrapped
	 * text and wraps back to the start; 64 returns to the menu.
	 */
	private void updateGallery() {
		if (isKeyPressed(513)) {
			if (this.galleryIndex > 0) {
				--this.galleryIndex;
				QuizScreen.pageIndex = 0;
			}
		} else if (isKeyPressed(1026)) {
			if (this.galleryIndex < this.galleryPages.length - 1) {
				++this.galleryIndex;
				QuizScreen.pageIndex = 0;
			}
		} else if (isKeyPressed(144)) {
			if (QuizScreen.pageIndex < QuizScreen.wrappedLines.length - 1) {
				++QuizScreen.pageIndex;
			} else {
				QuizScreen.pageIndex = 0;
			}
		} else if (isKeyPressed(64)) {
			this.changeState((byte) 2, 7);
		}

		// resetGame zeroes storyIndex before the gallery opens, so this reload from the current
		// gallery page normally runs on every pass.
		if (this.storyIndex < this.galleryPages.length) {
			scene.load(this.galleryPages[this.galleryIndex]);
		}
	}

	/**
	 * optionsOpen lets the help screen return here rather than to the menu.
	 */
	private void loadOptions() {
		this.optionsOpen = true;

		for (int index = 0; index < Assets.optionImages.length; ++index) {
			getImage(Assets.optionImages[index]);
		}

		for (int index = 0; index < Assets.optionHighlights.length; ++index) {
			getImage(Assets.optionHighlights[index]);
		}
	}

	private void releaseOptions() {
		this.optionsOpen = false;
		releaseImages(Assets.optionImages);
		releaseImages(Assets.optionHighlights);
		releaseImageAt(82);
	}

	/**
	 * Four rows are cut from one strip whose row height is the highlight image height / 4; row 1
	 * adds an on or off image at x 148, plus its highlighted form when selected.
	 */
	private void paintOptions(Graphics g) {
		fillScreen(g, 0);
		g.setColor(-1);
		int width = getImage(Assets.optionHighlights[0]).getWidth();
		int itemHeight = getImage(Assets.optionHighlights[0]).getHeight() / this.optionItems.length;

		for (int item = 0; item < this.optionItems.length; ++item) {
			if (item == 1) {
				if (soundOn) {
					drawClipped(g, getImage(Assets.optionImages[0]), 72, 82 + item * itemHeight, 0, item * itemHeight, width, itemHeight);
					g.drawImage(getImage(Assets.optionImages[1]), 148, 82 + item * itemHeight + 7, 0);
					if (this.optionIndex == item) {
						g.drawImage(getImage(Assets.optionHighlights[1]), 148, 82 + item * itemHeight + 7, 0);
					}
				} else {
					drawClipped(g, getImage(Assets.optionImages[0]), 72, 82 + item * itemHeight, 0, item * itemHeight, width, itemHeight);
					g.drawImage(getImage(Assets.optionImages[2]), 148, 82 + item * itemHeight + 7, 0);
					if (this.optionIndex == item) {
						g.drawImage(getImage(Assets.optionHighlights[2]), 148, 82 + item * itemHeight + 7, 0);
					}
				}
			} else {
				drawClipped(g, getImage(Assets.optionImages[0]), 72, 82 + item * itemHeight, 0, item * itemHeight, width, itemHeight);
			}
		}

		this.drawFrame(g, getImage(Assets.optionHighlights[0]), 72, 82 + this.optionIndex * itemHeight, width,
				itemHeight * this.optionItems.length, this.optionItems.length, this.optionIndex);
	}

	/**
	 * Up and down are ignored while QuizScreen.timeUp is set, a flag shared with the question
	 * screens.
	 */
	private void updateOptions() {
		if (isKeyPressed(260) && !QuizScreen.timeUp) {
			if (this.optionIndex > 0) {
				--this.optionIndex;
				return;
			}
		} else if (isKeyPressed(2056) && !QuizScreen.timeUp) {
			if (this.optionIndex < this.optionItems.length - 1) {
				++this.optionIndex;
				return;
			}
		} else {
			if (isKeyPressed(176)) {
				switch (this.optionIndex) {
				// Resume uses flag 2 only: the options are left and the earlier screen comes back
				// without its enter work, so its loaded data stays.
				case 0:
					if (soundOn) {
						sounds[soundIndex].play(true);
					}

					this.changeState(this.resumeState, 2);
					break;
				case 1:
					soundOn = !soundOn;
					if (soundOn) {
						sounds[soundIndex].play(true);
						break;
					}

					sounds[soundIndex].stop();
					break;
				// Help is entered with flag 4 only, so optionsOpen stays true and help's back key
				// returns here.
				case 2:
					this.changeState((byte) 8, 4);
					break;
				case 3:
					// paint then shows the return-to-menu prompt, and handleInput takes its yes
					// and no keys.
					this.confirmQuit = true;
					break;
				default:
					break;
				}

				resetKeys();
				return;
			}

			if (isKeyPressed(64)) {
				if (soundOn) {
					sounds[soundIndex].play(true);
				}

				this.changeState(this.resumeState, 2);
			}
		}
	}

	/**
	 * Draws the text four times offset by 1 px in the outline color, then once on top in the text
	 * color.
	 */
	public static void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int textColor) {
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(textColor);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the top-left width × height area of image with a Sprite transform; the 33 × 21 arrows
	 * are drawn mirrored at x 0 and plain at x 207, so the right one ends at 240.
	 */
	public static void drawTransformed(Graphics g, Image image, int width, int height, int x, int y, int transform) {
		g.drawRegion(image, 0, 0, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * anchorOffset packs the shift; x comes from the high 16 bits and y from the low 16 before
	 * drawing top-left.
	 */
	private static void drawRegionAnchored(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y,
			int anchor) {
		int offset = anchorOffset(anchor, transform, width, height);
		g.drawRegion(image, srcX, srcY, width, height, transform, x - (offset >> 16 & 0xffff), y - (offset & 0xffff), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Tiles run left to right, then down, over a grid columns wide; for example, on an 80 px sheet
	 * of 20 px tiles (4 columns), tile 5 is at (20, 20). Tile -1 draws nothing.
	 */
	private static void drawTile(Graphics g, int tile, Image image, int x, int y, int transform, int anchor, int tileWidth, int tileHeight) {
		if (tile == -1) {
			return;
		}

		int columns = image.getWidth() / tileWidth;
		drawRegionAnchored(g, image, tile % columns * tileWidth, tile / columns * tileHeight, tileWidth, tileHeight, transform, x, y, anchor);
	}

	/**
	 * Draws value with one image column per charset character, left-padding with '0' up to
	 * minLength; with the charset "1234567890", '0' is column 9. Characters missing from charset
	 * are skipped but still take a slot.
	 */
	public static void drawNumber(Graphics g, Image digits, String value, String charset, int x, int y, int digitWidth, int digitHeight,
			int anchor, int spacing, int minLength) {
		StringBuffer buffer = new StringBuffer(value);
		for (int count = buffer.length(); count < minLength; count++) {
			buffer.insert(0, "0");
		}

		String text = buffer.toString();
		int length = text.length();
		// The total width counts one spacing, not one per digit. For example, "120" in 12 px
		// digits with spacing 1 is 37 px; a BOTTOM | RIGHT anchor moves the start 37 px left
		// and 11 px up.
		int offset = anchorOffset(anchor, 0, length * digitWidth + spacing, digitHeight);
		// Clearing the low bits before >> 16 gives the same x as a plain >> 16 for the
		// non-negative offsets anchorOffset builds.
		int drawX = x - ((offset & ~0xffff) >> 16);
		int drawY = y - (offset & 0xffff);
		int index = 0;
		while (index < length) {
			int digit = charset.indexOf(text.charAt(index));
			if (digit != -1) {
				drawRegionAnchored(g, digits, digit * digitWidth, 0, digitWidth, digitHeight, 0, drawX, drawY, 0);
			}

			index++;
			drawX += digitWidth + spacing;
		}
	}

	// packs the anchor's x offset in the high and its y offset in the low 16 bits
	private static int anchorOffset(int anchor, int transform, int width, int height) {
		int offsetX = 0;
		int offsetY = 0;
		// Bit 4 is set in the Sprite transforms that turn a quarter turn (TRANS_ROT90,
		// TRANS_ROT270 and their mirrored forms), and those swap width and height.
		if ((transform & 4) != 0) {
			int swap = width;
			width = height;
			height = swap;
		}

		// BASELINE has no meaning for images.
		if ((anchor & Graphics.BASELINE) != 0) {
			throw new IllegalArgumentException();
		}

		// Left and top leave 0. For example, VCENTER | HCENTER on a 20×20 tile gives
		// (10 << 16) | 10.
		if ((anchor & Graphics.HCENTER) != 0) {
			offsetX = width >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			offsetX = width;
		}

		if ((anchor & Graphics.VCENTER) != 0) {
			offsetY = height >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			offsetY = height;
		}

		return offsetX << 16 | offsetY;
	}

	public static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	/**
	 * Loads an image the first time its slot is asked for and keeps it until released; a failed
	 * load is logged and returns null, and the next call tries again.
	 */
	public static Image getImage(int index) {
		if (images[index] == null) {
			try {
				images[index] = Image.createImage(Assets.imagePaths[index]);
			} catch (IOException e) {
				log("!!! " + Assets.imagePaths[index]);
			}
		}

		return images[index];
	}

	/**
	 * Clears the first slot holding an equal image; an image not in the cache, or null, changes
	 * nothing.
	 */
	private static void releaseImage(Image image) {
		if (image != null) {
			for (int index = 0; index < images.length; ++index) {
				if (image.equals(images[index])) {
					images[index] = null;
					return;
				}
			}
		}
	}

	/**
	 * Slots are only nulled; each reloads on its next getImage.
	 */
	public static void releaseImages(int[] indices) {
		for (int index = 0; index < indices.length; ++index) {
			images[indices[index]] = null;
		}
	}

	public static void releaseImageAt(int index) {
		images[index] = null;
	}

	/**
	 * Centers the text horizontally and clears keys, so held keys must be pressed again before the
	 * message reacts.
	 */
	static void showMessage(String text) {
		messageShown = true;
		message = text;
		messageX = (240 - font.stringWidth(text)) / 2;
		resetKeys();
	}

	/**
	 * Also drops any queued text, so paint does not show it again.
	 */
	private static void clearMessage() {
		messageShown = false;
		message = null;
		pendingMessage = null;
	}

	/**
	 * Only queues the text; the next paint shows it, so input handlers can call this without
	 * drawing.
	 */
	public static void setPendingMessage(String text) {
		pendingMessage = text;
	}

	private static void paintMessageBox(Graphics g) {
		drawFramedPanel(g, 0, messageBoxY, 240, messageBoxHeight, 16448361, 15248673, 6118319);
		drawOutlinedText(g, message, messageX, messageTextY, 2108462, 16777215);
	}

	/**
	 * The 144 mask dismisses the box; keys are cleared so that press acts on nothing else.
	 */
	private static void updateMessage() {
		if (isKeyPressed(144)) {
			clearMessage();
			resetKeys();
		}
	}

	/**
	 * Tile 1 of the 20 px sheet in slot 82, at the bottom-left corner; the right-hand key uses
	 * tile 4 at the bottom-right.
	 */
	private static void drawLeftSoftKey(Graphics g, int x, int y) {
		drawTile(g, 1, getImage(82), x, y - 20, 0, Graphics.TOP | Graphics.LEFT, 20, 20);
	}

	private static void drawRightSoftKey(Graphics g, int x, int y) {
		drawTile(g, 4, getImage(82), x - 20, y - 20, 0, Graphics.TOP | Graphics.LEFT, 20, 20);
	}

	private static void paintCenterIcon(Graphics g) {
		drawTile(g, 5, getImage(82), 120, 160, 0, Graphics.VCENTER | Graphics.HCENTER, 20, 20);
	}

	/**
	 * Called when the canvas is hidden: sets paused, so on return the pause screen stays until 64
	 * is pressed, and stops the current track.
	 */
	public final void hideNotify() {
		if (!this.paused) {
			this.paused = true;
		}

		sounds[soundIndex].stop();
	}

	public final void showNotify() {
	}

	/**
	 * Checks in priority order: loading bar, pause screen, quit prompt, a pending message, then
	 * the current screen with any message box on top.
	 */
	public final void paint(Graphics g) {
		fillScreen(g, 0);
		g.setFont(font);
		if (this.loading) {
			this.paintLoading(g);
			return;
		}

		if (this.paused) {
			fillScreen(g, 0);
			g.setColor(16777215);
			g.drawString("暂停", 240 - g.getFont().stringWidth("暂停") >> 1, 160, 0);
			drawRightSoftKey(g, 240, 320);
			return;
		}

		// The quit prompt is drawn only in states 2 and 11; in other states the screen stays
		// black.
		if (this.confirmQuit) {
			switch (this.screenState) {
			case 2:
				fillScreen(g, 0);
				g.setColor(-1);
				g.drawString("是", 0, 320 - font.getHeight(), 0);
				g.drawString("否", 240 - font.stringWidth("否"), 320 - font.getHeight(), 0);
				g.drawString("是否退出？", 240 - font.stringWidth("是否退出？") >> 1, 160, 0);
				return;
			case 11:
				fillScreen(g, 0);
				g.setColor(-1);
				g.drawString("是", 0, 320 - font.getHeight(), 0);
				g.drawString("否", 240 - font.stringWidth("否"), 320 - font.getHeight(), 0);
				g.drawString("是否返回主菜单？", 240 - font.stringWidth("是否返回主菜单？") >> 1, 160, 0);
				break;
			default:
				break;
			}

			return;
		}

		// A queued message becomes the shown one here, and this paint draws only the black fill.
		if (pendingMessage != null && !messageShown) {
			showMessage(pendingMessage);
			return;
		}

		this.paintState(g);
		if (messageShown) {
			paintMessageBox(g);
		}
	}

	private void paintState(Graphics g) {
		switch (this.screenState) {
		case 1:
			return;
		case 2:
			this.paintMenu(g);
			return;
		case 3:
			this.paintModeSelect(g);
			drawLeftSoftKey(g, 0, 320);
			drawRightSoftKey(g, 240, 320);
			return;
		// Before the contest starts its intro pages are drawn as ordinary quiz pages.
		case 5:
			if (this.contestStarted) {
				this.paintContest(g);
				return;
			}

			paintQuiz(g);
			return;
		case 6:
			this.paintGallery(g);
			return;
		// scrollText runs once per paint, so the drift speed follows the paint rate.
		case 8:
		case 9:
			fillScreen(g, 0);
			g.drawImage(getImage(53), 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(0);
			scrollText();
			paintText(g);
			drawRightSoftKey(g, 240, 320);
			return;
		case 11:
			this.paintOptions(g);
			drawLeftSoftKey(g, 0, 320);
			drawRightSoftKey(g, 240, 320);
			return;
		case 12:
			QuizScreen.drawResultScreen(g);
			break;
		case 13:
			paintQuiz(g);
			return;
		case 14:
			this.paintTitle(g);
			return;
		case 15:
			fillScreen(g, 0);
			paintCenterIcon(g);
			drawLeftSoftKey(g, 0, 320);
			drawRightSoftKey(g, 240, 320);
			return;
		case 52:
			this.paintDifficultySelect(g);
			return;
		case 97:
			this.paintExitDialogs(g);
			return;
		case 98:
			this.paintExitDialogs(g);
			return;
		case 99:
			this.paintExitDialogs(g);
			return;
		default:
			break;
		}
	}

	/**
	 * Forgets every key, including keys still held, so after a change a key must be pressed again
	 * to act; the keys pressed this pass are first added to keysReleased.
	 */
	private static void resetKeys() {
		keysReleased |= keysPressed;
		keyCandidate = 0;
		keyTap = 0;
		keysPressed = 0;
		keysPrevious = 0;
		keyHoldFrames = 0;
		keyState = 0;

		for (int index = 0; index < 32; index++) {
			keyCounts[index] = 0;
		}
	}

	private static int readKeys() {
		return keyState;
	}

	/**
	 * Called once per loop pass: turns the sampled bitmask into press and release edges and tracks
	 * double taps. For example, UP pressed on one pass sets keyCandidate 4 and keyHoldFrames 0;
	 * pressed again two passes later, keyHoldFrames is 2, below 4, so keyTap becomes 4.
	 */
	private static void updateKeys() {
		int state = readKeys();
		keysPressed = ~keysPrevious & state;
		keysReleased = keysPrevious & ~state;
		keysPrevious = state;
		++keyHoldFrames;
		if (keysPressed != 0) {
			// the same key pressed again within 4 frames counts as a double tap
			if (keyCandidate != 0 && keyHoldFrames < 4 && keyCandidate == keysPressed) {
				keyTap = keysPressed;
				keyCandidate = 0;
				return;
			}

			keyHoldFrames = 0;
			keyTap = 0;
			keyCandidate = keysPressed;
			return;
		}

		// keyTap lasts until the next pass with no new press.
		if (keyTap != 0) {
			keyTap = 0;
		}
	}

	/**
	 * True for as long as a key is held, unlike isKeyPressed, which is true only on the pass it
	 * goes down.
	 */
	private static boolean isKeyDown(int mask) {
		return (keysPrevious & mask) != 0;
	}

	private static boolean isKeyPressed(int mask) {
		return (keysPressed & mask) != 0;
	}

	/**
	 * The platform calls these on its own event thread; they only set or clear bits, leaving all
	 * logic to the game thread.
	 */
	public final void keyPressed(int keyCode) {
		pressKey(this.mapKey(keyCode));
	}

	public final void keyReleased(int keyCode) {
		releaseKey(this.mapKey(keyCode));
	}

	private static void pressKey(int mask) {
		keyState |= mask;
	}

	private static void releaseKey(int mask) {
		keyState &= ~mask;
	}

	/**
	 * Maps a device key code to one bit: direction game actions to 1, 2, 4 and 8, some raw codes
	 * to 16, 32 and 64, and number keys to the bits below; unknown codes map to 0, which sets
	 * nothing.
	 */
	private int mapKey(int keyCode) {
		switch (keyCode) {
		// Each of the #, * and 0 to 9 keys gets its own bit, so masks can combine a digit with a
		// direction.
		case KEY_POUND:
			return 1048576;
		case KEY_STAR:
			return 524288;
		case KEY_NUM0:
			return 65536;
		case KEY_NUM1:
			return 4096;
		case KEY_NUM2:
			return 256;
		case KEY_NUM3:
			return 8192;
		case KEY_NUM4:
			return 512;
		case KEY_NUM5:
			return 128;
		case KEY_NUM6:
			return 1024;
		case KEY_NUM7:
			return 16384;
		case KEY_NUM8:
			return 2048;
		case KEY_NUM9:
			return 32768;
		default:
			try {
				// getGameAction throws on a code it does not know; that is ignored here so the raw
				// code is tried next.
				switch (this.getGameAction(keyCode)) {
				case UP:
					return 4;
				case LEFT:
					return 1;
				case RIGHT:
					return 2;
				case DOWN:
					return 8;
				default:
					break;
				}
			} catch (Exception e) {
			}

			// soft keys and select on common handsets
			switch (Math.abs(keyCode)) {
			case 5:
			case 20:
				return 16;
			case 6:
			case 22:
				return 32;
			case 7:
			case 21:
				return 64;
			default:
				return 0;
			}
		}
	}

	/**
	 * While paused only 64 resumes; while confirmQuit is set only its yes (32) and no (64) keys
	 * work; an open message takes all input; during loading nothing reacts; otherwise the current
	 * screen's handler runs.
	 */
	private void handleInput() {
		if (this.paused) {
			if (isKeyPressed(64)) {
				this.paused = false;
				if (soundOn) {
					sounds[soundIndex].play(true);
				}

				resetKeys();
				return;
			}
		} else {
			if (this.confirmQuit) {
				switch (this.screenState) {
				case 2:
					// Yes on the menu prompt ends the game loop.
					if (isKeyPressed(32)) {
						quit = true;
						return;
					}

					if (isKeyPressed(64)) {
						this.confirmQuit = false;
						return;
					}
					break;
				case 11:
					// Yes in the options prompt rewinds the game and returns to the menu with the
					// bar.
					if (isKeyPressed(32)) {
						this.resetGame();
						this.changeState((byte) 2, 7);
						this.confirmQuit = false;
						return;
					}

					if (isKeyPressed(64)) {
						this.confirmQuit = false;
					}
					break;
				default:
					break;
				}

				return;
			}

			if (messageShown) {
				updateMessage();
				return;
			}

			if (this.loading) {
				return;
			}

			switch (this.screenState) {
			case 2:
				this.updateMenu();
				return;
			case 3:
				this.updateModeSelect();
				return;
			case 5:
				if (this.contestStarted) {
					this.updateContest();
					return;
				}

				this.updateQuiz();
				return;
			case 6:
				this.updateGallery();
				return;
			case 8:
			case 9:
				if (isKeyPressed(64)) {
					if (this.optionsOpen) {
						this.changeState((byte) 11, 2);
						return;
					}

					this.changeState((byte) 2, 2);
					return;
				}

				// Holding up or down moves the text 2 px per pass, then scrollText applies its
				// drift limits.
				if (isKeyDown(260)) {
					textScroll -= 2;
					scrollText();
					return;
				}

				if (isKeyDown(2056)) {
					textScroll += 2;
					scrollText();
					return;
				}
				break;
			case 11:
				this.updateOptions();
				return;
			case 12:
				// The result screen returns to the menu on 144 once QuizScreen.arrived is set.
				if (QuizScreen.arrived && isKeyPressed(144)) {
					this.resetGame();
					this.changeState((byte) 2, 7);
					resetKeys();
				}
				break;
			case 13:
				this.updateStory();
				return;
			case 14:
				if (!this.titleDone) {
					return;
				}

				// Passing keysPressed as its own mask makes any newly pressed key match.
				if (isKeyPressed(keysPressed)) {
					this.changeState((byte) 2, 6);
					return;
				}
				break;
			case 15:
				// 32 enters the title with sound on and 64 with sound off.
				if (isKeyPressed(32)) {
					this.changeState((byte) 14, 7);
					soundOn = true;
					return;
				}

				if (isKeyPressed(64)) {
					this.changeState((byte) 14, 7);
					soundOn = false;
					return;
				}
				break;
			case 52:
				this.updateDifficultySelect();
				return;
			case 97:
				this.handleDialog(97);
				return;
			case 98:
				this.handleDialog(98);
				return;
			case 99:
				this.handleDialog(99);
				return;
			default:
				break;
			}
		}
	}

	/**
	 * Yields in a loop until the time has passed, instead of sleeping.
	 */
	private static void waitMillis(int millis) {
		long start = System.currentTimeMillis();

		do {
			Thread.yield();
		} while (System.currentTimeMillis() - start < millis);
	}

	/**
	 * Each pass samples keys, handles input, then either advances loading, skipping paint and the
	 * 50 ms wait, or paints and waits 50 ms; an exception in a pass is printed and the loop goes
	 * on.
	 */
	public final void run() {
		while (!quit) {
			try {
				updateKeys();
				this.handleInput();
				if (this.loading) {
					this.updateLoading();
					continue;
				}

				this.repaint();
				this.serviceRepaints();
				waitMillis(50);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Reached only after quit is set.
		this.midlet.exit();
	}

	private static void log(String text) {
		System.out.println(text);
	}

	/**
	 * 97 is the more-games screen, 98 the exit confirmation and 99 the channel prompt.
	 */
	private void paintExitDialogs(Graphics g) {
		switch (this.screenState) {
		case 97:
			this.paintMoreGames(g);
			break;
		case 98:
			paintExitConfirm(g);
			return;
		case 99:
			this.paintChannelDialog(g);
			return;
		default:
			break;
		}
	}

	private void paintChannelDialog(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(this.logoImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
		g.setColor(255, 255, 255);
		g.drawString("你确定访问游戏频道", 120, 106, Graphics.TOP | Graphics.HCENTER);
		g.drawString("并退出游戏吗？", 120, 126, Graphics.TOP | Graphics.HCENTER);
		g.drawString("确定", 0, 295, 0);
		g.drawString("返回", 240 - g.getFont().stringWidth("返回"), 295, 0);
	}

	private static void paintExitConfirm(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(255, 255, 255);
		g.drawString("确认退出", 120, 160, Graphics.TOP | Graphics.HCENTER);
		g.drawString("是", 0, 295, 0);
		g.drawString("否", 240 - g.getFont().stringWidth("否"), 295, 0);
	}

	private void paintMoreGames(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(this.logoImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
		g.setColor(255, 255, 255);
		g.drawString("更多精彩游戏", 120, 106, Graphics.TOP | Graphics.HCENTER);
		g.drawString("尽在游戏频道", 120, 126, Graphics.TOP | Graphics.HCENTER);
		g.drawString("wap.portal.example", 120, 146, Graphics.TOP | Graphics.HCENTER);
		g.drawString("确定", 0, 295, 0);
		g.drawString("退出", 240 - g.getFont().stringWidth("退出"), 295, 0);
	}

	/**
	 * 32 confirms and 64 declines: in 97 both exit, differing only in Mid.visitPortal; in 98
	 * confirming leads on to 97 and declining returns to the menu; in 99 confirming sets the flag
	 * and exits, and declining returns to the menu.
	 */
	private void handleDialog(int state) {
		if (isKeyPressed(32)) {
			switch (state) {
			case 97:
				Mid.visitPortal = true;
				this.midlet.exit();
				return;
			case 98:
				this.changeState((byte) 97, 2);
				break;
			case 99:
				Mid.visitPortal = true;
				quit = true;
				this.midlet.exit();
				return;
			default:
				break;
			}
			return;
		}

		if (isKeyPressed(64)) {
			switch (state) {
			case 97:
				Mid.visitPortal = false;
				this.midlet.exit();
				return;
			case 98:
				this.changeState((byte) 2, 2);
				break;
			case 99:
				this.changeState((byte) 2, 2);
				return;
			default:
				break;
			}
		}
	}
}
