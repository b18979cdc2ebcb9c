/*
 * Runs a rhythm dance game on a fixed 176 x 208 full-screen canvas. One thread loops about every
 * 50 ms: it handles the last key press, steps the current screen, paints, and starts or stops the
 * background music to match. The integer screenState drives both input handling (in run and
 * onSelect) and drawing (in paint), and menu states 0 to 5 also index menuItems. keyPressed only
 * stores a key for the loop, while keyReleased types the player's name with multi-tap letters.
 * Play itself goes to GameLogic, which the canvas configures, updates each frame and reads for
 * results; the five best scores and combos live in two record stores, re-sorted by reading them
 * back through compare.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Also serves as the RecordComparator that orders score records when they are read back (see
 * compare).
 */
public final class DanceCanvas extends GameCanvas implements Runnable, RecordComparator
{
	private GameMidlet midlet;
	public boolean running;
	private Thread thread;
	/**
	 * Selects what run handles and paint draws: -2 sound question, -1 splash, 0 main menu, 1 pause
	 * menu, 2 sound menu, 4 game options, 5 high scores, 10 help, 11 about, 12 name entry, 20
	 * playing, 21 round results, 22 quit prompt, 23 exit prompt, 30 resume notice, 50 expired
	 * notice. resetMenu indexes menuItems with it, so it must only be called while the state is 0
	 * to 5.
	 */
	public int screenState;
	private int softKeyLeftX;
	private int softKeyRightX;
	private int softKeyY;
	private int splashTicks;
	private Image[] images;
	private long lastTickTime;
	/**
	 * Written by keyPressed on the event thread and read by the game loop. lastKeyCode is stored
	 * before keyPending is raised, so once the loop sees the flag it reads that press's code.
	 * Presses arriving within one frame overwrite each other, and only the last one is handled.
	 */
	private volatile int lastKeyCode;
	private volatile boolean keyPending;
	private static Font menuFont;
	/**
	 * Static scroll state shared by wrapText, drawScrollingText and the scroll keys: wrappedLines
	 * holds the lines and totalLines their count. scrollOffset is the first line shown, and
	 * linesPerPage is how many fit, recomputed on every drawScrollingText call.
	 */
	private static int linesPerPage;
	private static int totalLines = 0;
	private static String[] wrappedLines;
	/**
	 * Metrics of whichever font useFont picked last; many layout formulas read them, so results
	 * depend on which useFont call ran most recently.
	 */
	private static int charWidth;
	private static int charHeight;
	private static int scrollOffset;
	private boolean showHighScores = false;
	private boolean showHighCombos = false;
	private String[][] menuItems;
	private String helpText = "Description: ~ Are you eagerly waiting to dance with Cheerleader of Cricket?Then here you can dance with her!~Build you hand-eye coordination as this Cheerleader dances and celebrate your Cricket Star's performance.~~HOW TO PLAY ~ Try to press the direction or the Number key when the corresponding arrows overlaps perfectly.~~~~";
	private String aboutText;
	private String quitPrompt = "ARE YOU SURE YOU WANT TO QUIT THE GAME?";
	private String exitPrompt = "ARE YOU SURE YOU WANT TO EXIT THE GAME?";
	private String soundPrompt = "DO YOU WANT SOUND IN THE GAME?";
	private int itemCount;
	private int menuY;
	private int selectedIndex;
	private String[] highScoreNames;
	private int[] highScores;
	private String[] comboNames;
	private int[] comboCounts;
	private RecordStore highScoreStore;
	private RecordStore comboStore;
	/**
	 * Three initials moved by the arrow keys and by digit presses in name entry, with nameCursor
	 * (0 to 2) as the current slot; the saved name is taken from nameBuffer.
	 */
	private char[] nameInitials = { 'A', 'A', 'A' };
	private byte nameCursor;
	/**
	 * Letter groups of keys 2 to 9, indexed by the digit minus '2'; the groups for '7' and '9'
	 * have four letters.
	 */
	private char[][] keypadLetters = { { 'A', 'B', 'C' }, { 'D', 'E', 'F' }, { 'G', 'H', 'I' }, { 'J', 'K', 'L' }, { 'M', 'N', 'O' }, { 'P', 'Q', 'R', 'S' }, { 'T', 'U', 'V' }, { 'W', 'X', 'Y', 'Z' } };
	private Image arrowsImage;
	private Image spriteSheetTwo;
	private Image spriteSheetOne;
	private Image line1Image;
	private Image line2Image;
	/**
	 * 0 means sound off; 1 to 3 mirror the sound-menu row last moved to. The loop plays music only
	 * while this is at least 1.
	 */
	private int soundMenuIndex = 0;
	private Player[] players;
	private String[] musicPaths = { "/bg.mid", "/bg.mid", "/bg.mid" };
	/**
	 * Index into players of the started track, or -1 while nothing has been started.
	 */
	private int activeTrack;
	/**
	 * 1 when the sound menu was opened from the pause menu, so going back returns there; 0 when it
	 * was opened from the main menu.
	 */
	private int resumeFlag;
	/**
	 * Screen to return to when SELECT is pressed on the resume notice (30) that hideNotify
	 * switches to.
	 */
	private int stateBeforePause;
	private Sprite selectorLeft;
	private Sprite selectorRight;
	private Image backgroundImage;
	private Image dancerImage;
	private Sprite[] floorSprites;
	private Sprite dancerSprite;
	public int reserved;
	public static int LEVEL_ONE = 1;
	public static int LEVEL_TWO = 2;
	public static int LEVEL_THREE = 3;
	public static int LEVEL_FOUR = 4;
	public static int LEVEL_FIVE = 5;
	/**
	 * Set by the first splash frame. Until then, text screens such as the opening sound question
	 * draw on plain black instead of images[2].
	 */
	private boolean splashDrawn;
	private static int maxNameLength = 6;
	private boolean enteringName;
	/**
	 * Six-character name buffer filled by keyReleased; nameLength is both the count of typed
	 * characters and the next write position. Unused slots hold spaces, so new String(nameBuffer)
	 * is always six characters, trailing spaces included.
	 */
	private char[] nameBuffer;
	private int nameLength;
	/**
	 * Taps of the same digit within the timeout so far; it selects which letter of the group
	 * replaces the last character.
	 */
	private int repeatCount;
	private int lastDigitKey;
	/**
	 * Deadline in milliseconds; until it passes, another tap of lastDigitKey cycles the last
	 * letter instead of appending a new one.
	 */
	private long lastKeyTime;
	private static long timeOut = 1000L;
	private int lastTrackIndex;
	private VolumeControl volumeControl;
	/**
	 * Volume step 1 to 3, passed to the player as volumeLevel * 30, so 1 gives 30, 2 gives 60 and
	 * 3 gives 90.
	 */
	private int volumeLevel;
	private LayerManager layers;
	private GameLogic game;
	/**
	 * Key states of this frame and the previous one, sampled with getKeyStates in state 20 just
	 * before game.update; isKeyJustPressed compares them.
	 */
	private int keyStatesNow;
	private int keyStatesPrev;
	/**
	 * Counts frames of active play; drawGame advances the floor and dancer animations when it is a
	 * multiple of 5.
	 */
	private int frameCounter;
	/**
	 * Menu frame counter that drives the highlight blink in drawText; the help, about and
	 * score-board screens pin it at 18.
	 */
	private int animationTick;
	private int highlightColor = 0xFF48;
	private Font comboFont;
	private Font boldFont;
	private Font plainFont;
	/**
	 * Speed level 1 to 5, matching rows SLOWEST to FASTEST of the options menu.
	 */
	private int difficultyLevel;
	/**
	 * State of nextRandom's generator, seeded from the clock in the constructor.
	 */
	private static int randomSeed;

	public DanceCanvas(GameMidlet mid)
	{
		// false keeps keyPressed and keyReleased events arriving alongside getKeyStates polling;
		// the menus and name entry depend on those events.
		super(false);
		int[] dancerFrames = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 9, 10, 11, 12, 11,
			12, 13, 14, 13, 14, 15, 16, 15, 16 };

		this.menuItems = new String[][] { { "PLAY GAME", "GAME OPTIONS", "HIGH SCORES", "SOUNDS", "HELP", "ABOUT", "EXIT" }, { "RESUME", "SOUNDS", "QUIT" }, { "OFF", "LOW", "MEDIUM", "HIGH" }, { "PLAY GAME", "GAME LEVEL" }, { "SLOWEST", "SLOW", "MEDIUM", "FAST", "FASTEST" }, { "MAX SCORES", "MAX COMBOS" } };
		this.aboutText = "Cricket Cheerleader~ Version 1.0~© 2011 Acme Publishing~All Rights Reserved~Publisher : Acme Publishing~Co-Publisher : Example Mobile~Developed By : Sample Studio~Build on: 04-02-2011~~~~";
		this.nameCursor = 0;

		this.splashDrawn = false;
		this.nameBuffer = new char[] { ' ', ' ', ' ', ' ', ' ', ' ' };
		this.nameLength = 0;
		this.lastDigitKey = -1;
		this.animationTick = 0;

		this.midlet = mid;

		setFullScreenMode(true);
		this.images = new Image[3];
		// loadImages(1) creates the fonts, so it must run before useFont(0). softKeyY is then
		// based on the bold font's height.
		loadImages(1);
		useFont(0);
		this.softKeyY = (208 - charHeight - 3);
		this.softKeyLeftX = 3;
		this.softKeyRightX = 170;
		// Only the low 32 bits of the time are kept; nextRandom masks the seed to 24 bits on its
		// first call.
		randomSeed = (int) System.currentTimeMillis();
		// initGame runs while difficultyLevel is still 0, so configureDifficulty only sets the
		// arrow total here; resetGame applies the chosen level before each game.
		initGame();
		this.highScoreNames = new String[5];
		this.highScores = new int[5];
		this.comboNames = new String[5];
		this.comboCounts = new int[5];
		// Both stores are opened with create set, so a first run gets empty stores. If opening
		// throws, the store field stays null and loadScores only prints the resulting exception,
		// leaving names null and scores 0.
		try
		{
			this.highScoreStore = RecordStore.openRecordStore("HighScoreSnake", true);
			this.comboStore = RecordStore.openRecordStore("HighCombosSnake", true);
		}
		catch (RecordStoreNotFoundException rse)
		{
		}
		catch (RecordStoreException rse)
		{
			System.out.println("Record Store Exception " + rse);
		}
		finally
		{
			// Runs whether or not opening succeeded; loadScores closes each store after reading
			// it.
			loadScores("HighScoreSnake", this.highScoreNames, this.highScores, this.highScoreStore);
			loadScores("HighCombosSnake", this.comboNames, this.comboCounts, this.comboStore);
		}
		// The help, about and prompt screens all draw from wrappedLines, so the text wrapped most
		// recently is the one they show.
		totalLines = wrapText(this.soundPrompt, 166, 1);
		scrollOffset = 0;
		// Starts at the sound question; its wrapped lines were stored in wrappedLines just above.
		this.screenState = -2;

		// loadMusic picks a random track with nextRandom and sets volumeLevel to 1.
		loadMusic();
		this.difficultyLevel = 1;
	}

	/**
	 * running must be true before the thread starts; setting it false from any thread ends run
	 * after the current frame.
	 */
	public final void startThread()
	{
		this.thread = new Thread(this);
		this.running = true;
		this.thread.start();
	}

	/**
	 * Each pass handles at most one pending key, advances the current state, paints, brings the
	 * music in line with the state, and then sleeps for the rest of a 50 ms frame.
	 */
	public final void run()
	{
		Graphics g = getGraphics();
		try
		{
			while (this.running) {
				long startTime = System.currentTimeMillis();

				if (this.keyPending)
				{
					// Cleared before handling, so a key pressed meanwhile is handled next frame.
					this.keyPending = false;
					// Key code -6 goes to onSelect in every state; in name entry it also reaches
					// keyReleased, which deletes the last letter.
					if (this.lastKeyCode == -6) {
						onSelect();
					} else if (this.lastKeyCode == -7) {
						// Key code -7 carries each screen's right-hand action: back, pause, next,
						// no or exit, depending on the state.
						if ((this.screenState == 10) || (this.screenState == 11))
						{
							this.screenState = 0;
							resetMenu();
						} else if (this.screenState == 20) {
							this.screenState = 1;
							resetMenu();
						} else if ((this.screenState == 12) && (this.nameLength > 0))
						{
							// Saving a name: the same name is stored in each table the round
							// qualifies for. This branch, like the drawn CLEAR/NEXT labels,
							// requires at least one typed character.
							this.resumeFlag = 1;

							// insertHighScore overwrites the lowest slot and reads the store back,
							// so the table is sorted again before the score screen shows it.
							if (isHighScore(this.game.getScore()))
							{
								insertHighScore(this.game.getScore());
							}
							if (isHighCombo(this.game.getMaxCombo()))
							{
								insertHighCombo(this.game.getMaxCombo());
							}
							this.screenState = 5;
							this.showHighScores = false;
							this.showHighCombos = false;
							resetMenu();
						} else if (this.screenState == 5) {
							this.screenState = 0;
							this.showHighScores = false;
							this.showHighCombos = false;
							resetMenu();
						} else if (this.screenState == 50)
						{
							// Ending the loop lets run stop the music and call destroyApp after
							// it.
							this.running = false;
						} else if (this.screenState == 22) {
							this.screenState = 1;
							resetMenu();
						} else if ((this.screenState == 23) || (this.screenState == 3))
						{
							this.screenState = 0;
							resetMenu();
						} else if (this.screenState == -2) {
							this.soundMenuIndex = 0;
							this.screenState = -1;
							this.splashTicks = 0;
							this.lastTickTime = System.currentTimeMillis();
						} else if (this.screenState == 2) {
							// Back from the sound menu returns to whichever menu opened it, as
							// recorded in resumeFlag.
							if (this.resumeFlag == 1) {
								this.screenState = 1;
								resetMenu();
							} else {
								this.screenState = 0;
								resetMenu();
							}
						} else if (this.screenState == 21) {
							// A new track is loaded between rounds. Name entry follows if either
							// table qualifies; otherwise the score screen opens.
							switchTrack();

							if ((isHighScore(this.game.getScore())) || (isHighCombo(this.game.getMaxCombo())))
							{
								// nameBuffer is reset to six spaces, so both the displayed name
								// and the saved string start blank.
								this.nameCursor = 0;
								this.screenState = 12;

								for (int i = maxNameLength - 1; i >= 0; i--) {
									this.nameBuffer[i] = ' ';
								}
								this.nameLength = 0;
								this.enteringName = true;
							} else {
								this.screenState = 5;
								this.showHighScores = false;
								this.showHighCombos = false;
								resetMenu();
							}
						} else if (this.screenState == 4) {
							// Leaving Game Options commits the highlighted row: row 0 (SLOWEST)
							// gives level 1 and row 4 (FASTEST) gives level 5.
							this.difficultyLevel = (this.selectedIndex + 1);
							this.screenState = 0;
							resetMenu();
						}
					} else if ((this.screenState == 12) && (this.lastKeyCode >= '2') && (this.lastKeyCode <= '9'))
					{
						// In name entry, a digit press sets the current initial to the first
						// letter of that key's group; for example '5' gives keypadLetters[3][0],
						// 'J'. keyReleased separately appends to nameBuffer.
						this.nameInitials[this.nameCursor] = this.keypadLetters[(this.lastKeyCode - '2')][0];
					} else if (this.screenState != 20) {
						// Remaining keys are mapped to game actions. During play (20) they are not
						// handled here; play input comes from getKeyStates polling.
						switch (getGameAction(this.lastKeyCode)) {
						case UP:
							if ((this.screenState >= 0) && (this.screenState <= 5))
							{
								// Menu selection wraps around: UP from row 0 goes to the last row,
								// for example row 6 of the seven-item main menu.
								if (this.selectedIndex <= 0)
								{
									this.selectedIndex = (this.itemCount - 1);
								} else {
									this.selectedIndex -= 1;
								}
								// In the sound menu, moving the cursor takes effect at once. Row 0
								// turns music off through soundMenuIndex, and rows 1 to 3 also
								// become the volume level.
								if (this.screenState == 2)
								{
									this.soundMenuIndex = this.selectedIndex;
									if (this.selectedIndex >= 1)
									{
										this.volumeLevel = this.selectedIndex;
										applyVolume(0);
									}
								}
							}

							// Help and about scroll one line per press; UP stops at the first
							// line.
							if (((this.screenState == 10) || (this.screenState == 11)) &&
								(scrollOffset > 0)) {
								scrollOffset -= 1;
							}
							if (this.screenState == 12) {
								// Initials wrap around: UP from 'A' gives 'Z', and DOWN from 'Z'
								// gives 'A'.
								if (this.nameInitials[this.nameCursor] == 'A')
									this.nameInitials[this.nameCursor] = 'Z';
								else {
									this.nameInitials[this.nameCursor]--;
								}
							}
							break;
						case LEFT:
							if (this.screenState == 12) {
								// nameCursor cycles over the three initials: LEFT from 0 wraps to
								// 2, and RIGHT from 2 wraps to 0.
								this.nameCursor--;

								if (this.nameCursor < 0) {
									this.nameCursor = 2;
								}
							}
							break;
						case RIGHT:
							if (this.screenState == 12) {
								this.nameCursor++;

								if (this.nameCursor > 2) {
									this.nameCursor = 0;
								}
							}
							break;
						case DOWN:
							if ((this.screenState >= 0) && (this.screenState <= 5))
							{
								if (this.selectedIndex >= this.itemCount - 1)
								{
									this.selectedIndex = 0;
								} else {
									this.selectedIndex += 1;
								}
								if (this.screenState == 2)
								{
									this.soundMenuIndex = this.selectedIndex;
									if (this.selectedIndex >= 1)
									{
										this.volumeLevel = this.selectedIndex;
										applyVolume(0);
									}
								}
							}
							if ((this.screenState == 10) || (this.screenState == 11)) {
								// DOWN scrolls only while a line remains below the page; with 20
								// lines and 8 per page, scrollOffset stops at 12.
								if (scrollOffset + linesPerPage < totalLines) {
									scrollOffset += 1;
								}
							} else if (this.screenState == 12) {
								if (this.nameInitials[this.nameCursor] == 'Z')
									this.nameInitials[this.nameCursor] = 'A';
								else {
									this.nameInitials[this.nameCursor]++;
								}
							}
							break;
						case FIRE:
							// FIRE acts like key -6 except during play, name entry and the three
							// yes/no prompts, where only the soft keys answer.
							if ((this.screenState != 20) && (this.screenState != 12) && (this.screenState != 22) && (this.screenState != 23) && (this.screenState != -2))
							{
								onSelect();
							}
							break;
						default:
							break;
						}
					}
				}

				switch (this.screenState) {
				case -1:
					// Each splash image stays for about 2 seconds, since paint shows
					// images[splashTicks]. After the third tick (about 6 s) the main menu opens
					// and images[0] is released; images[2] stays as the menu background.
					if (System.currentTimeMillis() - this.lastTickTime > 2000L) {
						this.splashTicks += 1;
						if (this.splashTicks >= 3) {
							this.screenState = 0;
							resetMenu();
							releaseImages(1);
						}
						this.lastTickTime = System.currentTimeMillis();
					}
					break;
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					// The selector sprites animate by one frame per loop pass on every menu
					// screen.
					this.selectorLeft.nextFrame();
					this.selectorRight.nextFrame();
					break;
				case 20:
					// The round ends once no arrows remain; the arrowsSpawned check keeps a round
					// that has not yet spawned an arrow from ending at once.
					if ((this.game.getRemainingArrows() == 0) && (this.game.getArrowsSpawned() != 0)) {
						this.screenState = 21;
					} else {
						this.frameCounter += 1;

						// Shifting the states before game.update lets isKeyJustPressed detect a
						// key that went down since the previous frame.
						this.keyStatesPrev = this.keyStatesNow;
						this.keyStatesNow = getKeyStates();
						this.game.update();
					}
					break;
				default:
					break;
				}
				// paint draws into the GameCanvas off-screen buffer, and flushGraphics then puts
				// it on screen.
				paint(g);
				flushGraphics();

				// Music plays only when sound is on and a player exists, and the state is 20 or 21;
				// in any other state a started player is stopped.
				if ((isShown()) && (this.soundMenuIndex >= 1) && (this.players[0] != null))
					if ((this.screenState == 20) || (this.screenState == 21))
					{
						// The player is started only when it is not already running; activeTrack
						// records index 0 so stopMusic can find it later.
						if (this.players[0].getState() != Player.STARTED)
						{
							if ((this.activeTrack != -1) && (this.activeTrack != 0))
							{
								stopMusic();
							}
							try
							{
								// Prefetching first keeps start from waiting to acquire resources.
								if (this.players[0].getState() != Player.PREFETCHED)
								{
									this.players[0].prefetch();
								}
								this.players[0].start();
								this.activeTrack = 0;
							}
							catch (Exception ex1) {
								System.out.println(" Play sound exception " + ex1.getMessage());
							}
						}
					}
					else if (this.players[0].getState() == Player.STARTED) {
						// Leaving play or the results screen stops the music, so the menus are
						// silent.
						stopMusic();
					}
				// Turning sound off stops a running track, even during play.
				if ((this.soundMenuIndex == 0) && (this.activeTrack != -1) && (this.players[0].getState() == Player.STARTED))
				{
					stopMusic();
				}
				// Frame pacing: a pass that took 12 ms sleeps 38 ms, which keeps about 20 passes
				// per second; a pass over 50 ms continues at once.
				int timeTaken = (int)(System.currentTimeMillis() - startTime);
				int sleepTime = 0;
				if (timeTaken > 50)
				{
					sleepTime = 0;
				}
				else
				{
					sleepTime = 50 - timeTaken;
					try
					{
						Thread.sleep(sleepTime);
					}
					catch (Exception threadException)
					{
						System.out.println(" Thread Sleep Problem" + threadException.getMessage());
					}
				}
			}
			// Music is stopped before the MIDlet is destroyed.
			stopMusic();

			this.midlet.destroyApp(true);

			releaseImages(2);
		}
		catch (Exception e)
		{
			// An exception thrown during any frame ends the loop here, and the music stop and
			// destroyApp calls above are skipped.
			System.out.println(" Exception in the main thread " + e.getMessage());
		}
	}

	/**
	 * Clears the 176 x 208 screen, then draws the current state. Several branches also change
	 * animationTick, splashDrawn and the static font metrics, so paint takes part in updating
	 * state as well as drawing.
	 */
	public final void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);
		switch (this.screenState) {
		case -2:
		case 10:
		case 11:
		case 22:
		case 23:
			useFont(1);
			if (this.splashDrawn) {
				g.drawImage(this.images[2], 0, 0, 20);
			}
			// Help and about show a bold title and a scrolling body starting at y = 110 +
			// charHeight. translate shifts the centred text 5 pixels right and is undone before
			// the soft keys are drawn.
			if ((this.screenState == 10) || (this.screenState == 11)) {
				String title = "";

				if (this.screenState == 10) {
					this.animationTick = 18;
					title = "HELP";
				}
				if (this.screenState == 11) {
					this.animationTick = 18;
					title = "ABOUT";
				}

				g.translate(5, 0);

				useFont(0);
				drawText(g, title, 88, 95, 17, 0, true);

				useFont(1);
				drawScrollingText(g, 88, 110 + charHeight, 17, 1, 0, 208 - (110 + charHeight + 3));
				g.translate(-5, 0);
				drawSoftKeys(g, null, "BACK");
			} else {
				// The yes/no prompts (-2, 22, 23) scroll their wrapped question from just above
				// the screen centre.
				g.translate(5, 0);
				drawScrollingText(g, 88, 104 - charHeight, 17, 1, 0, 208 - (85 + charHeight + 3));
				g.translate(-5, 0);
				drawSoftKeys(g, "YES", "NO");
			}
			// Scroll arrows: left half of the image for up, right half for down
			if (scrollOffset > 0) {
				// Anchor 24 is TOP|RIGHT, so the image spans 83 - w to 83 and this clip keeps its
				// right half. The second arrow uses TOP|LEFT at 93 and keeps its left half. The
				// clip is reset after both so later drawing is not cut off.
				g.setClip(83 - this.arrowsImage.getWidth() / 2, 208 - this.arrowsImage.getHeight(), this.arrowsImage.getWidth() / 2, this.arrowsImage.getHeight());

				g.drawImage(this.arrowsImage, 83, 208 - this.arrowsImage.getHeight(), 24);
			}
			if (scrollOffset + linesPerPage < totalLines) {
				g.setClip(93, 208 - this.arrowsImage.getHeight(), this.arrowsImage.getWidth() / 2, this.arrowsImage.getHeight());

				g.drawImage(this.arrowsImage, 93, 208 - this.arrowsImage.getHeight(), 20);
			}
			g.setClip(0, 0, 176, 208);
			break;
		case -1:
			// Marks that the splash has been drawn, so text screens may use images[2] as their
			// background; anchor 3 (VCENTER|HCENTER) centres each splash image.
			this.splashDrawn = true;
			g.drawImage(this.images[this.splashTicks], 88, 104, 3);
			break;
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			// animationTick advances only on these menus, which makes the selected row blink.
			this.animationTick += 1;
			g.drawImage(this.images[2], 0, 0, 20);
			drawMenu(g);
			break;
		case 5:
			g.drawImage(this.images[2], 0, 0, 20);
			drawMenu(g);
			if (this.showHighScores)
			{
				useFont(1);

				for (int i = 0; i < 5; i++) {
					if (this.highScores[i] > 0) {
						// Rows start at 65 + 3 * charHeight - 6 and step by charHeight + 2. Names
						// are right-aligned at x 78 (anchor 24) and scores left-aligned at 118.
						// Entries with score 0, such as the initial XXX records, are hidden.
						drawText(g, "" + this.highScoreNames[i], 78, 65 + 3 * charHeight - 6 + i * (charHeight + 2), 24, 1, false);

						drawText(g, "" + this.highScores[i], 118, 65 + 3 * charHeight - 6 + i * (charHeight + 2), 20, 1, false);
					}
				}
			}
			else if (this.showHighCombos) {
				drawHighCombos(g);
			}
			drawSoftKeys(g, "SELECT", "BACK");
			break;
		case 12:
			g.drawImage(this.images[2], 0, 0, 20);
			useFont(0);
			// Shows nameBuffer; the underscore moves 3 pixels right from the centre per typed
			// character.
			drawText(g, "ENTER NAME ", 88, 104 - 3 * charHeight, 17, 0, true);

			useFont(1);
			drawText(g, new String(this.nameBuffer), 88, 104 - charHeight / 2, 17, 1, false);
			drawText(g, "_", 88 + this.nameLength * 3, 104 - charHeight / 2 + 3, 17, 1, false);
			g.setClip(0, 0, 176, 208);
			// CLEAR and NEXT appear only once a character exists, matching the nameLength > 0
			// check that run applies to key -7.
			if (this.nameLength > 0) {
				drawSoftKeys(g, "CLEAR", "NEXT");
			}
			break;
		case 20:
			drawGame(g);
			break;
		case 21:
			drawGame(g);
			// The results are drawn over the game scene, which drawGame leaves still in state 21.
			drawScoreBoard(g);
			drawSoftKeys(g, null, "CONTINUE");
			break;
		case 30:
			useFont(1);
			g.drawImage(this.images[2], 0, 0, 20);
			drawText(g, "PRESS SELECT TO", 88, 104 - charHeight, 17, 1, false);
			drawText(g, "CONTINUE GAME", 88, 104 + charHeight + 2, 17, 1, false);
			drawSoftKeys(g, "SELECT", null);
			break;
		case 50:
			drawText(g, "GAME EXPIRED", 88, 104, 17, 1, false);
			drawSoftKeys(g, null, "EXIT");
			break;
		default:
			break;
		}
	}

	protected final void keyPressed(int keyCode)
	{
		// Only records the key; all handling happens on the game thread at the next frame, so
		// menu-state changes happen there.
		this.lastKeyCode = keyCode;
		this.keyPending = true;
	}

	// Multi-tap name entry: repeating the same digit within the timeout cycles its letters
	protected final void keyReleased(int keyCode)
	{
		// Name typing happens on key release and only while enteringName is set; during play it is
		// ignored entirely.
		if ((this.screenState == 20) || (!this.enteringName))
		{
			return;
		}

		if ((keyCode > '1') && (keyCode <= '9'))
		{
			// A repeat of the same digit before lastKeyTime replaces the last character:
			// nameLength steps back, the next letter of the group is written in its place, and the
			// deadline is renewed.
			if ((this.lastDigitKey == keyCode) && (this.lastKeyTime > System.currentTimeMillis()) && (this.nameLength > 0))
			{
				this.nameLength -= 1;
				this.repeatCount += 1;
				this.lastKeyTime = (System.currentTimeMillis() + timeOut);
				this.lastDigitKey = keyCode;
				switch (keyCode) {
				case '7':
					if (this.repeatCount < 4) {
						// Letters come from keyCode + 15 + 2 * (keyCode - '2'): '2' gives 65 'A',
						// '3' gives 68 'D', '6' gives 77 'M', and '7' gives 55 + 15 + 10 = 80 'P'.
						// Adding repeatCount walks the group; '7' has four letters, so counts 1 to
						// 3 give Q, R and S.
						this.nameBuffer[this.nameLength] = (char)(keyCode + 15 + 2 * (keyCode - '2') + this.repeatCount);

						this.nameLength += 1; return;
					}
					// After the group's last letter comes the digit itself; the next tap restarts
					// at the first letter with repeatCount 0.
					if (this.repeatCount == 4) {
						this.nameBuffer[this.nameLength] = (char)keyCode;
						this.nameLength += 1; return;
					}
					this.repeatCount = 0;
					this.nameBuffer[this.nameLength] = (char)(keyCode + 15 + 2 * (keyCode - '2'));
					this.nameLength += 1; return;
				case '8':
					if (this.repeatCount < 3) {
						// The formula would give 56 + 15 + 12 = 83 'S' for '8', one short because
						// '7' has four letters, so 'T' and 'W' are written directly.
						this.nameBuffer[this.nameLength] = (char)('T' + this.repeatCount);
						this.nameLength += 1; return;
					}
					if (this.repeatCount == 3) {
						this.nameBuffer[this.nameLength] = (char)keyCode;
						this.nameLength += 1; return;
					}
					this.repeatCount = 0;
					this.nameBuffer[this.nameLength] = 'T';
					this.nameLength += 1; return;
				case '9':
					if (this.repeatCount < 4) {
						this.nameBuffer[this.nameLength] = (char)('W' + this.repeatCount);
						this.nameLength += 1; return;
					}
					if (this.repeatCount == 4) {
						this.nameBuffer[this.nameLength] = (char)keyCode;
						this.nameLength += 1; return;
					}
					this.repeatCount = 0;
					this.nameBuffer[this.nameLength] = 'W';
					this.nameLength += 1; return;
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				// Three-letter keys: tapping '4' within the timeout gives G, then H, then I; a
				// fourth tap gives '4' and a fifth gives G again.
				default: if (this.repeatCount < 3) {
						this.nameBuffer[this.nameLength] = (char)(keyCode + 15 + 2 * (keyCode - '2') + this.repeatCount);

						this.nameLength += 1; return;
					}
					if (this.repeatCount == 3) {
						this.nameBuffer[this.nameLength] = (char)keyCode;
						this.nameLength += 1; return;
					}
					this.repeatCount = 0;
					this.nameBuffer[this.nameLength] = (char)(keyCode + 15 + 2 * (keyCode - '2'));
					this.nameLength += 1; return;
				}
			}
			else if (this.nameLength < maxNameLength)
			{
				// A new character is appended only while fewer than six have been typed. A
				// different digit, or the same one after the 1000 ms timeout, starts a new letter
				// with repeatCount 0.
				this.repeatCount = 0;
				this.lastKeyTime = (System.currentTimeMillis() + timeOut);
				this.lastDigitKey = keyCode;
				switch (keyCode) {
				case '1':
					this.nameBuffer[this.nameLength] = '-';
					this.nameLength += 1;
					break;
				case '8':
					this.nameBuffer[this.nameLength] = 'T';
					this.nameLength += 1;
					break;
				case '9':
					this.nameBuffer[this.nameLength] = 'W';
					this.nameLength += 1;
					break;
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				default:
					this.nameBuffer[this.nameLength] = (char)(keyCode + 15 + 2 * (keyCode - '2'));
					this.nameLength += 1;
				}
			}
		}
		else if (((keyCode == -8) || (keyCode == -6)) && (this.nameLength > 0))
		{
			// Keys -8 and -6 delete the last character and blank its slot in the buffer.
			this.nameLength -= 1;
			this.nameBuffer[this.nameLength] = ' ';
			// Setting lastKeyTime to now closes the repeat window, so the next digit adds a new
			// letter; key -4 does only this.
			this.lastKeyTime = System.currentTimeMillis();
		} else if (keyCode == -4) {
			this.lastKeyTime = System.currentTimeMillis();
		}
		else if ((keyCode == 8) && (this.nameLength >= 1))
		{
			// Key code 8 with at least one character ends entry mode, after which keyReleased
			// ignores further keys.
			this.enteringName = false;
		}
	}

	protected final void showNotify()
	{
		// When the canvas is shown again after hiding during play, hideNotify has already switched
		// to the pause menu; its layout and selection are rebuilt here.
		if (this.screenState == 1) {
			resetMenu();
		}
	}

	protected final void hideNotify()
	{
		// stopMusic is called first. An interrupted game goes to the pause menu; other screens go
		// to the resume notice (30) and remember their state, unless they are already on 30 or on
		// the pause menu.
		stopMusic();

		if (this.screenState == 20) {
			this.screenState = 1;
			resetMenu();
		}
		else if ((this.screenState != 30) && (this.screenState != 1))
		{
			this.stateBeforePause = this.screenState;
			this.screenState = 30;
		}
	}

	/**
	 * Only state 1 loads anything, and fields already set are kept. A failing image prints a
	 * message and skips the rest of the case, except that the line images sit in their own try.
	 */
	private void loadImages(int imageState)
	{
		try
		{
			switch (imageState) {
			case 1:
				this.images[0] = Image.createImage("/sflogo.png");
				this.images[1] = Image.createImage("/lg.png");
				this.images[2] = Image.createImage("/splashscreen.png");

				if (this.backgroundImage == null) {
					this.backgroundImage = Image.createImage("/background.png");
				}
				if (this.arrowsImage == null) {
					this.arrowsImage = Image.createImage("/arrows.png");
				}
				if (this.spriteSheetTwo == null) {
					this.spriteSheetTwo = Image.createImage("/a2.png");
				}
				if (this.spriteSheetOne == null) {
					this.spriteSheetOne = Image.createImage("/a1.png");
				}
				if (this.selectorLeft == null) {
					this.selectorLeft = new Sprite(Image.createImage("/selector.png"), 14, 14);
				}
				if (this.selectorRight == null) {
					this.selectorRight = new Sprite(Image.createImage("/selector.png"), 14, 14);
				}
				try {
					// This inner try means a missing line image does not stop the fonts below from
					// being created.
					this.line1Image = Image.createImage("/line1.png");
					this.line2Image = Image.createImage("/line2.png");
				}
				catch (Exception fontImageException) {
					System.out.println("Error opening font image");
				}
				menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				this.boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
				this.plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				break;
			default:
				break;
			}
		}
		catch (Exception e)
		{
			System.out.println("Exception in loading images " + e.getMessage() + " in state " + imageState);
		}
	}

	/**
	 * State 1 drops the first splash image after the splash sequence; every call ends by
	 * requesting garbage collection.
	 */
	private void releaseImages(int imageState)
	{
		try
		{
			switch (imageState) {
			case 1:
				this.images[0] = null;
				break;
			default:
				break;
			}
			System.gc();
		}
		catch (Exception e)
		{
			System.out.println("Exception in loading images " + e.getMessage() + " in state " + imageState);
		}
	}

	/**
	 * Runs for key -6 and for FIRE; the action depends on screenState and selectedIndex.
	 */
	private void onSelect()
	{
		if (this.screenState == 30) {
			// Returns to the screen that hideNotify remembered.
			this.screenState = this.stateBeforePause;
		} else if (this.screenState == 0) {
			switch (this.selectedIndex) {
			case 0:
				// Starting a game: a new track, fresh GameLogic state with the current difficulty
				// through resetGame, then start.
				switchTrack();
				loadImages(2);
				resetGame();
				this.game.start();
				this.screenState = 20;
				break;
			case 1:
				this.screenState = 4;
				resetMenu();
				// Opens the options with the current level highlighted; for example level 3
				// selects row 2 (MEDIUM).
				this.selectedIndex = (this.difficultyLevel - 1);
				break;
			case 2:
				resumeFlag = 0;
				this.screenState = 5;
				resetMenu();
				break;
			case 3:
				this.screenState = 2;
				resetMenu();
				this.resumeFlag = 0;
				// The sound menu opens on the current row; when sound was switched on at the
				// opening question (soundMenuIndex 1), the stored volume row is shown instead.
				this.selectedIndex = this.soundMenuIndex;

				if (this.selectedIndex == 1) {
					this.selectedIndex = this.volumeLevel;
				}

				break;
			case 4:
				// Each text screen rewraps its text into wrappedLines at 166 pixels and starts
				// scrolled to the top.
				totalLines = wrapText(this.helpText, 166, 1);
				scrollOffset = 0;
				this.screenState = 10;
				break;
			case 5:
				totalLines = wrapText(this.aboutText, 166, 1);
				scrollOffset = 0;
				this.screenState = 11;
				break;
			case 6:
				totalLines = wrapText(this.exitPrompt, 166, 1);
				scrollOffset = 0;
				this.screenState = 23;
			}

		}
		else if (this.screenState == 1) {
			switch (this.selectedIndex) {
			case 0:
				// Resume continues the paused round without resetting it.
				this.screenState = 20;
				break;
			case 1:
				this.screenState = 2;
				resetMenu();
				this.selectedIndex = this.soundMenuIndex;
				if (this.selectedIndex == 1) {
					this.selectedIndex = this.volumeLevel;
				}
				this.resumeFlag = 1;
				break;
			case 2:
				totalLines = wrapText(this.quitPrompt, 166, 1);
				scrollOffset = 0;
				this.screenState = 22;
			}

		}
		else if (this.screenState != 3) {
			// In the quit prompt, YES abandons the round and returns to the main menu; in the exit
			// prompt, YES ends the game loop.
			if (this.screenState == 22) {
				this.screenState = 0;
				resetMenu();
			}
			else if (this.screenState == 23) {
				this.running = false;
			} else if (this.screenState == -2) {
				// YES to the opening sound question turns sound on at level 1 before the splash.
				this.soundMenuIndex = 1;
				this.screenState = -1;
				this.splashTicks = 0;
				this.lastTickTime = System.currentTimeMillis();
			} else if (this.screenState == 5) {
				// On the score screen, row 0 shows the score table and row 1 the combo table; only
				// one is shown at a time.
				if (this.selectedIndex == 0) {
					this.showHighScores = true;
					this.showHighCombos = false;
				} else if (this.selectedIndex == 1) {
					this.showHighScores = false;
					this.showHighCombos = true;
				}
			}
		}
	}

	/**
	 * Sets only the shared metrics; callers set the Graphics font separately. charWidth is the
	 * width of 'B', and layout uses it as the width of every character.
	 */
	private void useFont(int index) {
		if (index == 0) {
			charWidth = this.boldFont.charWidth('B');
			charHeight = this.boldFont.getHeight();
		} else if (index == 1) {
			charHeight = this.plainFont.getHeight();
			charWidth = this.plainFont.charWidth('B');
		}
	}

	// Splits the text into lines of at most maxWidth pixels; '~' forces a line break
	private int wrapText(String source, int maxWidth, int alignment) {
		// Widths are estimated at charWidth + 1 per character, so a line breaks once count *
		// (charWidth + 1) reaches maxWidth.
		useFont(1);

		String soFar = "";
		// Holds up to 150 lines; each call replaces the array.
		wrappedLines = new String[150];
		int lineIndex = 0;
		int nextSoftBreak = 0;
		int nextSoftBreakIndex = 0;
		int srcIndex = 0;
		int rightX = 0;

		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);

			srcIndex++;
			soFar = soFar + source.charAt(i);
			rightX = soFar.length() * (charWidth + 1);

			// Remembers the last break character: nextSoftBreak is its index in source, and
			// nextSoftBreakIndex is the current line's length up to and including it.
			if ((c == ' ') || (c == '.') || (c == '!') || (c == '?') || (c == ',') || (c == '-') || (c == '='))
			{
				nextSoftBreak = i;
				nextSoftBreakIndex = srcIndex;
			}
			// '~' ends the line without storing the '~'. A '~' at the very start of a line only
			// resets, so a second '~' right after a break adds no empty line.
			if (c == '~') {
				if (srcIndex != 1) {
					if (soFar.length() > 0) {
						wrappedLines[lineIndex] = soFar.substring(0, soFar.length() - 1);
					}
					else wrappedLines[lineIndex] = "";
					lineIndex++;
				}

				soFar = "";
				srcIndex = 0;
				nextSoftBreakIndex = 0;
			}
			if ((rightX >= maxWidth) || (i >= source.length() - 1)) {
				if (nextSoftBreakIndex <= 0)
				{
					// With no break character in the line, the overflowing character is left out
					// of this line, and i-- makes the loop read it again as the start of the next.
					if (rightX >= maxWidth)
					{
						if (soFar.length() > 0) {
							wrappedLines[lineIndex] = soFar.substring(0, soFar.length() - 1);
						}
						else wrappedLines[lineIndex] = "";
						i--;
						lineIndex++;
						soFar = "";
						srcIndex = 0;
						nextSoftBreakIndex = 0;
					}
					else {
						// At the last source character, the remainder becomes the final line and
						// the loop stops.
						wrappedLines[lineIndex] = soFar.substring(0, soFar.length());
						lineIndex++;
						break;
					}
				}
				else if (rightX >= maxWidth) {
					// With a break character, the line keeps the text up to and including it; the
					// loop resumes just after it because i is set to its index before i++.
					wrappedLines[lineIndex] = soFar.substring(0, nextSoftBreakIndex);
					i = nextSoftBreak;
					lineIndex++;
					soFar = "";
					srcIndex = 0;
					nextSoftBreakIndex = 0;
				}
				else {
					wrappedLines[lineIndex] = soFar.substring(0, soFar.length());
					lineIndex++;
					break;
				}
			}

		}

		// Number of lines stored in wrappedLines; callers keep it in totalLines to bound scrolling.
		return lineIndex;
	}

	/**
	 * linesPerPage is derived here, so the scroll keys use the page size from the latest paint;
	 * for example a 90-pixel area with charHeight 14 fits 90 / 15 = 6 lines. Each line is drawn
	 * four times, offset diagonally in black, and once in colour at x 88 to give an outline.
	 */
	private void drawScrollingText(Graphics g, int x, int y, int alignment, int font1, int font2, int canvasHeight) {
		useFont(1);
		g.setFont(this.plainFont);
		int incrementOfY = charHeight + 1;

		linesPerPage = canvasHeight / incrementOfY;

		for (int i = scrollOffset; i < scrollOffset + linesPerPage; i++) {
			// Slots past totalLines are null in a freshly wrapped array and are skipped.
			if (wrappedLines[i] != null) {
				drawText(g, wrappedLines[i], 89, y + (i - scrollOffset) * incrementOfY + 1, 17, 1, true);
				drawText(g, wrappedLines[i], 89, y + (i - scrollOffset) * incrementOfY - 1, 17, 1, true);

				drawText(g, wrappedLines[i], 87, y + (i - scrollOffset) * incrementOfY - 1, 17, 1, true);
				drawText(g, wrappedLines[i], 87, y + (i - scrollOffset) * incrementOfY + 1, 17, 1, true);

				drawText(g, wrappedLines[i], 88, y + (i - scrollOffset) * incrementOfY, 17, 1, false);
			}
		}
	}

	/**
	 * Font 0 draws bold with a black shadow at the four diagonal offsets before the main string.
	 * Font 1 draws plain: black when hollow (used for outline passes), coloured otherwise.
	 * useFont(font) also leaves the shared metrics set to that font.
	 */
	private void drawText(Graphics g, String str, int x, int y, int align, int font, boolean hollow) {
		useFont(font);
		if (font == 0) {
			g.setFont(this.boldFont);

			g.setColor(0);
			g.drawString(str, x + 1, y + 1, align);
			g.drawString(str, x + 1, y - 1, align);

			g.drawString(str, x - 1, y - 1, align);
			g.drawString(str, x - 1, y + 1, align);
			g.setColor(0x0000effe);
		} else {
			g.setFont(this.plainFont);
			if (!hollow) {
				// Text on the selector's row blinks
				if ((y > this.selectorLeft.getY() - 2) && (y < this.selectorLeft.getY() + this.selectorLeft.getWidth())) {
					// On the selector's row, the colour turns white when animationTick is a
					// multiple of 10 and turns back when it is a multiple of 18; between those,
					// the last colour stays. With the tick pinned at 18, the result is never
					// white.
					if (this.animationTick % 10 == 0) {
						this.highlightColor = 0x00ffffff;
					}
					else if (this.animationTick % 18 == 0) {
						this.highlightColor = 0x0000effe;
					}
					g.setColor(this.highlightColor);
				} else {
					g.setColor(0x0000effe);
				}
			} else {
				g.setColor(0);
			}
		}
		g.drawString(str, x, y, align);
	}

	private void resetMenu()
	{
		this.itemCount = this.menuItems[this.screenState].length;
		useFont(1);
		// Centres the block around y 104, then moves it 10 down: seven items with charHeight 12
		// give 104 - 6 * 12 / 2 + 10 = 78.
		this.menuY = (104 - (this.itemCount - 1) * charHeight / 2);
		this.menuY = this.menuY + 10;
		// Selection always restarts at the first row; callers that need another row set it after
		// this call.
		this.selectedIndex = 0;
	}

	/**
	 * Left labels sit at x 2, and right labels end near the right edge: with charWidth 7, BACK
	 * starts at 176 - 28 - 5 = 143. Widths use plain metrics although labels are drawn bold;
	 * useFont(0) at the end leaves bold metrics for the caller.
	 */
	private void drawSoftKeys(Graphics g, String left, String right) {
		useFont(1);
		g.setFont(this.plainFont);
		if (left != null) {
			this.softKeyLeftX = 2;
			drawText(g, left, this.softKeyLeftX, this.softKeyY + 2, 0x14, 0, false);
		}

		if (right != null) {
			this.softKeyRightX = (176 - right.length() * charWidth - 5);
			drawText(g, right, this.softKeyRightX, this.softKeyY + 2, 0x14, 0, false);
		}
		useFont(0);
	}

	/**
	 * Menu rows sit right of centre, with text centred at x 132 and selectors shifted by 44; row i
	 * is at menuY + (i + 1) * (charHeight + 2). The score screen (5) instead centres its rows at x
	 * 88 above its table.
	 */
	private void drawMenu(Graphics g) {
		int tempMenuY = this.menuY;
		useFont(0);
		if (this.screenState == 2) {
			// The sound menu pushes its rows below the title; menuY is restored at the end of the
			// method, so the shift does not pile up from frame to frame.
			drawText(g, "SOUNDS", 88, this.menuY + 8, 17, 0, true);

			tempMenuY = this.menuY;
			this.menuY += charHeight + 5;
			useFont(1);
		}
		if (this.screenState == 4) {
			drawText(g, "GAME OPTIONS", 88, this.menuY, 17, 0, true);

			useFont(1);
		}

		if (this.screenState == 5) {
			drawText(g, "HIGH SCORE", 88, -2 * charHeight + this.menuY - 40, 17, 0, true);

			if (this.showHighScores) {
				drawText(g, this.menuItems[this.screenState][0], 88, 8 - 2 * charHeight + this.menuY, 17, 1, false);
			}

			for (int i = 0; i < this.itemCount; i++) {
				// While the score table is shown, only the first row label is drawn, and the
				// selectors keep their last positions.
				if (this.showHighScores) {
					if (i == this.selectedIndex) {
						this.selectorLeft.paint(g);
						this.selectorRight.paint(g);
					}
				}
				else
				{
					if (i == this.selectedIndex) {
						this.selectorLeft.setPosition(88 - this.menuItems[this.screenState][i].length() * charWidth / 2 - 18, 8 - 2 * charHeight + this.menuY + i * (charHeight + 2) - 2);
						this.selectorRight.setPosition(88 + this.menuItems[this.screenState][i].length() * charWidth / 2, 8 - 2 * charHeight + this.menuY + i * (charHeight + 2) - 2);

						this.selectorLeft.paint(g);
						this.selectorRight.paint(g);
					}
					drawText(g, this.menuItems[this.screenState][i], 88, 8 - 2 * charHeight + this.menuY + i * (charHeight + 2), 17, 1, false);
				}

			}

		}
		else
		{
			for (int i = 0; i < this.itemCount; i++) {
				if (i == this.selectedIndex)
				{
					this.selectorLeft.setPosition(88 - this.menuItems[this.screenState][i].length() * charWidth / 2 - 18 + 44, this.menuY + (i + 1) * (charHeight + 2) - 2);
					this.selectorRight.setPosition(88 + this.menuItems[this.screenState][i].length() * charWidth / 2 + 44, this.menuY + (i + 1) * (charHeight + 2) - 2);
					this.selectorLeft.paint(g);
					this.selectorRight.paint(g);
				}
				drawText(g, this.menuItems[this.screenState][i], 131, this.menuY + (i + 1) * (charHeight + 2) - 1, 17, 1, true);
				drawText(g, this.menuItems[this.screenState][i], 131, this.menuY + (i + 1) * (charHeight + 2) + 1, 17, 1, true);
				drawText(g, this.menuItems[this.screenState][i], 133, this.menuY + (i + 1) * (charHeight + 2) - 1, 17, 1, true);
				drawText(g, this.menuItems[this.screenState][i], 133, this.menuY + (i + 1) * (charHeight + 2) + 1, 17, 1, true);
				drawText(g, this.menuItems[this.screenState][i], 132, this.menuY + (i + 1) * (charHeight + 2), 17, 1, false);
			}
		}
		if ((this.screenState == 0) || (this.screenState == 1)) {
			drawSoftKeys(g, "SELECT", null);
		} else if (this.screenState == 3) {
			drawSoftKeys(g, "SELECT", "BACK");
		} else {
			drawSoftKeys(g, null, "BACK");
		}
		if (this.screenState == 2)
			this.menuY = tempMenuY;
	}

	/**
	 * An empty store is filled with five XXX/0 records; otherwise the records are read into the
	 * arrays in the order compare gives. Each record is an int score followed by a UTF name. The
	 * store is closed afterwards, so callers reopen it before using it again.
	 */
	private void loadScores(String storeName, String[] names, int[] scores, RecordStore store)
	{
		try {
			if (store.getNumRecords() == 0)
			{
				saveScores(true, storeName, names, scores, store);
			}
			else
			{
				// Records come in ascending order, so the lowest entry ends up at index 4
				RecordEnumeration re = store.enumerateRecords(null, this, false);
				// i counts down from 4 to 0, so index 0 ends up with the highest value.
				int i = 4;
				while (re.hasNextElement()) {
					byte[] raw = re.nextRecord();
					ByteArrayInputStream bais = new ByteArrayInputStream(raw, 0, raw.length);

					DataInputStream dis = new DataInputStream(bais);
					scores[i] = dis.readInt();
					names[i] = dis.readUTF();

					dis.close();
					i--;
				}
				store.closeRecordStore();
			}
		} catch (Exception e) {
			System.out.println("Record Store problem " + e);
		}
	}

	/**
	 * reset true writes five XXX/0 defaults into the open, empty store; reset false deletes the
	 * store and writes the current arrays into a new one. deleteRecordStore throws while the store
	 * is open, which is why loadScores closes it. The reopened store is held only in this method's
	 * parameter and is closed at the end, so callers reopen it themselves.
	 */
	private static void saveScores(boolean reset, String storename, String[] names, int[] scores, RecordStore rs)
	{
		try
		{
			if (!reset)
			{
				RecordStore.deleteRecordStore(storename);
				rs = RecordStore.openRecordStore(storename, true);
			}
			for (int i = 0; i < 5; i++) {
				if (reset) {
					names[i] = "XXX";
					scores[i] = 0;
				}

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeInt(scores[i]);
				dos.writeUTF(names[i]);

				dos.close();

				byte[] raw = baos.toByteArray();

				rs.addRecord(raw, 0, raw.length);
			}

			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			System.out.println("Record Store Writing exception " + e);
		}
	}

	private boolean isHighScore(int score)
	{
		// A tie with the lowest entry qualifies, and a score of 0 also qualifies while the last
		// slot holds 0.
		if (score >= this.highScores[4]) {
			return true;
		}
		return false;
	}

	private boolean isHighCombo(int combo) {
		// A combo of 0 never qualifies, even against empty slots.
		if (combo == 0) {
			return false;
		}
		if (combo >= this.comboCounts[4]) {
			return true;
		}
		return false;
	}

	private void insertHighScore(int score)
	{
		// The new entry replaces the lowest one, in slot 4, and rewriting then reloading re-sorts
		// the table through compare: 500 entered into [900, 700, 400, 300, 100] gives [900, 700,
		// 500, 400, 300].
		this.highScores[4] = score;
		this.highScoreNames[4] = new String(this.nameBuffer);
		try
		{
			saveScores(false, "HighScoreSnake", this.highScoreNames, this.highScores, this.highScoreStore);

			this.highScoreStore = RecordStore.openRecordStore("HighScoreSnake", true);
			loadScores("HighScoreSnake", this.highScoreNames, this.highScores, this.highScoreStore);
		}
		catch (Exception ex)
		{
			System.out.println(" Exception at record store " + ex.getMessage());
		}
	}

	private void insertHighCombo(int combo) {
		this.comboCounts[4] = combo;
		this.comboNames[4] = new String(this.nameBuffer);
		try
		{
			saveScores(false, "HighCombosSnake", this.comboNames, this.comboCounts, this.comboStore);

			this.comboStore = RecordStore.openRecordStore("HighCombosSnake", true);
			loadScores("HighCombosSnake", this.comboNames, this.comboCounts, this.comboStore);
		} catch (Exception ex) {
			System.out.println(" Exception at record store " + ex.getMessage());
		}
	}

	/**
	 * Same layout as the score table but starting at 65 + 4 * charHeight, with names at x 58 and
	 * anchor 0 (top-left); entries with a count of 0 are hidden.
	 */
	private void drawHighCombos(Graphics g) {
		useFont(1);

		for (int i = 0; i < 5; i++)
			if (this.comboCounts[i] > 0) {
				drawText(g, "" + this.comboNames[i], 58, 65 + 4 * charHeight + i * (charHeight + 2), 0, 1, false);

				drawText(g, "" + this.comboCounts[i], 118, 65 + 4 * charHeight + i * (charHeight + 2), 0, 1, false);
			}
	}

	/**
	 * Orders records by their leading int score, ascending; a record whose int cannot be read
	 * counts as 0.
	 */
	public final int compare(byte[] rec1, byte[] rec2)
	{
		ByteArrayInputStream bais1 = new ByteArrayInputStream(rec1);
		DataInputStream dis1 = new DataInputStream(bais1);
		ByteArrayInputStream bais2 = new ByteArrayInputStream(rec2);
		DataInputStream dis2 = new DataInputStream(bais2);
		int i1 = 0;
		int i2 = 0;
		try
		{
			i1 = dis1.readInt();
			i2 = dis2.readInt();
		}
		catch (EOFException eofe) {
			System.out.println(eofe);
			eofe.printStackTrace();
		}
		catch (IOException io) {
			System.out.println(io);
			io.printStackTrace();
		}

		if (i1 == i2) {
			return RecordComparator.EQUIVALENT;
		}
		if (i1 < i2) {
			return RecordComparator.PRECEDES;
		}
		return RecordComparator.FOLLOWS;
	}

	/**
	 * Creates one MIDI player for a randomly picked path, then realizes and prefetches it so
	 * playback can start quickly, and sets volume level 1. If creation fails, the message is
	 * printed and the player slot stays null, which run's play check tests for.
	 */
	private void loadMusic()
	{
		int soundCount = 1;
		int trackIndex = nextRandom(3);
		// -1 means no track has been started yet; stopMusic then does nothing. It is set first,
		// so a player that cannot be created leaves it so.
		this.activeTrack = -1;

		try
		{
			this.players = new Player[soundCount];
			for (int i = 0; i < soundCount; i++) {
				InputStream is = getClass().getResourceAsStream(this.musicPaths[trackIndex]);
				this.players[0] = Manager.createPlayer(is, "audio/midi");
				this.players[0].realize();
				this.players[0].prefetch();
			}
			this.volumeLevel = 1;
			applyVolume(0);
		}
		catch (Exception ex)
		{
			System.out.println(" Exception at loading sound " + ex.getMessage());
		}
		// Recorded even when loading failed, so switchTrack avoids this index next time.
		this.lastTrackIndex = trackIndex;
	}

	/**
	 * Draws again until the index differs from the previous one; the old player is then stopped
	 * and closed before a new one replaces it.
	 */
	private void switchTrack()
	{
		int newTrack = nextRandom(3);

		for (; newTrack == this.lastTrackIndex; newTrack = nextRandom(3)) {
		}
		try {
			// If stop, close or creation throws, the rest of the block is skipped and players[0]
			// may be left closed; stopMusic skips a player in the CLOSED state.
			this.players[0].stop();
			this.players[0].close();
			InputStream is = getClass().getResourceAsStream(this.musicPaths[newTrack]);
			this.players[0] = Manager.createPlayer(is, "audio/midi");
			this.players[0].realize();
			this.players[0].prefetch();
			applyVolume(0);
		}
		catch (Exception ex) {
			System.out.println(" Exception in reinitialising sounds " + ex.getMessage());
		}
		this.lastTrackIndex = newTrack;
	}

	private void applyVolume(int index)
	{
		// Level 0 or a missing player leaves the volume unchanged. Otherwise VolumeControl gets
		// volumeLevel * 30 on its 0 to 100 scale, so the LOW, MEDIUM and HIGH rows give 30, 60 and
		// 90.
		if ((this.volumeLevel != 0) && (this.players[0] != null)) {
			this.volumeControl = ((VolumeControl)this.players[0].getControl("VolumeControl"));
			this.volumeControl.setLevel(this.volumeLevel * 30);
		}
	}

	private void stopMusic()
	{
		try
		{
			// Nothing has been started while activeTrack is -1, and a closed player is skipped.
			if ((this.activeTrack != -1) &&
				(this.players[this.activeTrack].getState() != Player.CLOSED))
			{
				this.players[this.activeTrack].stop();
			}
		}
		catch (Exception ex)
		{
			System.out.println(" Stop sound exception " + ex.getMessage());
		}
	}

	/**
	 * Builds GameLogic with this canvas, the dancer sprite and the floor strip at y 176, then
	 * resets the game. The dancer has 133 x 148 frames placed 10 px from the right and 5 px from
	 * the bottom, at 33, 55. Any failure is printed and leaves the fields after it unset.
	 */
	private void initGame()
	{
		try
		{
			this.layers = new LayerManager();
			this.game = new GameLogic(this);
			configureDifficulty(this.difficultyLevel);
			this.game.init();

			this.dancerImage = Image.createImage("/dancer.png");
			this.dancerSprite = new Sprite(this.dancerImage, 133, 148);
			this.dancerSprite.setPosition(176 - this.dancerSprite.getWidth() - 10, 208 - this.dancerSprite.getHeight() - 5);
			this.floorSprites = new Sprite[1];

			this.floorSprites[0] = new Sprite(Image.createImage("/floor.png"), 176, 31);
			this.floorSprites[0].setPosition(0, 176);

			this.frameCounter = 0;

			this.comboFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_LARGE);

			resetGame();
		} catch (Exception e) {
			System.err.println(e);
			e.printStackTrace();
		}
	}

	private void resetGame() {
		configureDifficulty(this.difficultyLevel);
		this.game.reset();
		this.keyStatesPrev = 0;
		// keyStatesPrev is cleared and keyStatesNow captured, so keys already held when a game
		// starts are not seen as new presses by isKeyJustPressed.
		this.keyStatesNow = getKeyStates();
	}

	/**
	 * Every level uses 100 arrows. Speed and spawn interval by level: 1 gives 2 and 12, 2 gives 2
	 * and 10, 3 gives 4 and 8, 4 gives 5 and 7, and 5 gives 6 and 6. Any other level only sets the
	 * arrow total.
	 */
	private void configureDifficulty(int level) {
		this.game.setTotalArrows(100);
		switch (level) {
		case 1:
		case 2:
			this.game.setSpeed(2);
			this.game.setSpawnInterval(14 - (level << 1));
			break;
		case 3:
			this.game.setSpeed(4);
			this.game.setSpawnInterval(14 - (level << 1));
			break;
		case 4:
			this.game.setSpeed(5);
			this.game.setSpawnInterval(15 - (level << 1));

			break;
		case 5:
			this.game.setSpeed(6);
			this.game.setSpawnInterval(16 - (level << 1));
			break;
		default:
			break;
		}
	}

	// Linear congruential generator on 24 bits
	public static int nextRandom(int amount)
	{
		// '&' binds looser than '+', so the whole sum is masked to 24 bits, which keeps the seed
		// non-negative; the result is bits 8 to 23 (0 to 65535) taken modulo amount, so amount must be
		// positive.
		randomSeed = 11 + -554899859 * randomSeed & 0xFFFFFF;
		// Example with amount 3: an updated seed of 0x012345 gives 0x0123 = 291, and 291 % 3 = 0.
		return (randomSeed >>> 8) % amount;
	}

	/**
	 * Draws the background, floor, dancer and combo text, then GameLogic's own drawing and the
	 * layer manager. In state 21 only the background, layers and soft key are drawn, so the
	 * results board sits over a still scene.
	 */
	private void drawGame(Graphics g) {
		g.drawImage(this.backgroundImage, 0, 0, 0);
		if (this.screenState != 21) {
			// Every fifth frame the floor steps to its next frame and is hidden for that frame, so
			// it flickers as it changes. The dancer steps on the same frames, about four times a
			// second at 20 frames per second.
			if (this.frameCounter % 5 == 0) {
				this.floorSprites[0].nextFrame();
				this.floorSprites[0].setVisible(false);
			} else {
				this.floorSprites[0].setVisible(true);
			}
			this.floorSprites[0].paint(g);
			if (this.frameCounter % 5 == 0) {
				this.dancerSprite.nextFrame();
			}
			this.dancerSprite.paint(g);
		}
		if (this.screenState != 21) {
			// The combo counter appears from 5 on and changes colour at 10, 20, 30 and 40;
			// setColor ignores the top byte of these values.
			if (this.game.combo >= 5) {
				int colour = 0;
				nextRandom(3);
				if (this.game.combo >= 10)
				{
					if (this.game.combo >= 20)
					{
						if (this.game.combo >= 30)
						{
							if (this.game.combo >= 40)
								colour = 0xff00ff00;
							else
								colour = 0xff55cc55;
						}
						else colour = 0xffffffff;
					}
					else colour = 0xffaaaaaa;
				}
				else colour = 0xff888888;
				// The font and colour are restored so that later drawing is unaffected.
				Font prevFont = g.getFont();
				g.setColor(colour);
				g.setFont(this.comboFont);

				g.drawString("Combo: " + this.game.combo, 30, 104, 0);

				g.setFont(prevFont);
				g.setColor(0x00ffffff);
			}
			this.game.draw(g);
		}
		this.layers.paint(g, 0, 0);
		if (this.screenState == 21)
			drawSoftKeys(g, null, "CONTINUE");
		else
			drawSoftKeys(g, null, "PAUSE");
	}

	/**
	 * Pinning animationTick at 18 keeps drawText's highlight at its normal colour on this screen.
	 * The band runs from y 66 to 182, with line1 at both edges and line2 on every second row
	 * between them (67, 69 ... 181).
	 */
	private void drawScoreBoard(Graphics g)
	{
		this.animationTick = 18;

		g.drawImage(this.line1Image, 0, 182, 0);
		for (int i = 1; i < 116; i += 2) {
			g.drawImage(this.line2Image, 0, 66 + i, 0);
		}
		g.drawImage(this.line1Image, 0, 66, 0);

		drawText(g, "SCORE: " + this.game.getScore(), 88, 75, 17, 1, false);

		drawText(g, " FROM " + this.game.getMaxScore() + ".", 88, 91, 17, 1, false);
		drawText(g, "MAX COMBO :", 88, 103, 17, 1, false);
		drawText(g, " " + this.game.getMaxCombo(), 88 + 60, 103, 17, 1, false);

		drawText(g, "PERFECTS  :", 88 - 3, 116, 17, 1, false);
		drawText(g, " " + this.game.getPerfects(), 88 + 60, 116, 17, 1, false);
		drawText(g, "GREATS    :", 88, 129, 17, 1, false);
		drawText(g, " " + this.game.getGreats(), 88 + 60, 129, 17, 1, false);
		drawText(g, "GOODS     :", 88 - 3, 142, 17, 1, false);
		drawText(g, " " + this.game.getGoods(), 88 + 60, 142, 17, 1, false);
		drawText(g, "OKAYS     :", 88, 156, 17, 1, false);
		drawText(g, " " + this.game.getOkays(), 88 + 60, 156, 17, 1, false);
		drawText(g, "MISSES    :", 88 - 3, 169, 17, 1, false);
		drawText(g, " " + this.game.getMisses(), 88 + 60, 169, 17, 1, false);
	}

	/**
	 * The shared LayerManager, which drawGame paints at 0, 0 every frame; layers added to it
	 * through this getter appear on the game screen.
	 */
	public final LayerManager getLayers()
	{
		return this.layers;
	}

	/**
	 * key is a GameCanvas key-state mask such as UP_PRESSED. States are sampled once per frame in
	 * run, so repeated calls within one frame agree.
	 */
	public final boolean isKeyJustPressed(int key) {
		// True only on the first frame a key is held; keyStatesPrev holds the previous frame's
		// states.
		return ((this.keyStatesNow & key) != 0) && ((this.keyStatesPrev & key) == 0);
	}
}
