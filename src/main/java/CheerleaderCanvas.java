/*
 * Runs a full-screen MIDP game canvas as a state machine covering the sound prompt, intro logos,
 * menus, help and about pages, a dance round, a results panel, name entry and high-score tables.
 * startThread launches run, which loops once per tick. Each tick it handles the latest key stored
 * by keyPressed, advances the animation for the current state or the DanceEngine, paints to the
 * offscreen buffer, flushes it, starts or stops the MIDI player, and sleeps to hold roughly 40 ms
 * per tick. Handlers write shared fields such as state, selectedItem and the current font metrics,
 * and the painting helpers read them back, so resetMenu must run after any switch into a menu
 * state. Scores and combos live in two record stores of five int-plus-UTF records, which are
 * ordered by compare and reloaded after every save.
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
 * Implements RecordComparator so that loadScores can enumerate the score records sorted by the int
 * stored at the front of each record.
 */
public final class CheerleaderCanvas extends GameCanvas implements Runnable, RecordComparator {

    /**
     * Image group key for loadImages and unloadImages, not an application state; it shares a value
     * with PAUSE_GAME_MENU_STATE but is only compared inside those two methods.
     */
    private static final int IMAGES_PREINTRO_STATE = 1;
    private static final int INTRO_STATE = -1;

    /**
     * All layout is placed against a fixed 320 by 240 screen rather than the canvas's reported
     * size.
     */
    private static final int SCREEN_WIDTH = 320;
	private static final int SCREEN_HEIGHT = 240;

    /**
     * Pick which table the high-score screen paints; handleSelect sets at most one of the two, and
     * leaving the screen clears both.
     */
    private boolean showScores = false;
    private boolean showCombos = false;

    // Application states
    static public final int MAIN_MENU_STATE = 0;
    /**
     * States 0 through 5 double as row indexes into menuItems, because resetMenu reads
     * menuItems[state]. Only these states may call resetMenu, and the UP and DOWN menu navigation
     * in run is limited to this range.
     */
    static public final int PAUSE_GAME_MENU_STATE = 1;
    static public final int SOUND_OPTIONS_MENU_STATE = 2;
    static public final int QUIT_GAME_STATE = 3;
    static public final int GAME_OPTIONS_MENU_STATE = 4;
    static public final int HIGH_SCORE_TABLE_STATE = 5;
    /**
     * The round is played in IN_GAME_STATE. RELEASE_STATE is entered when the round's arrows are
     * exhausted and shows the results panel until the right soft key is pressed.
     */
    static public final int IN_GAME_STATE = 20;
    static public final int RELEASE_STATE = 21;
    /**
     * YES and NO prompts for quitting a round and exiting the application; both are wrapped into
     * wrappedLines and drawn by drawScrollingLines.
     */
    static public final int MAIN_MENU_CONFIRM_QUIT_STATE = 22;
    static public final int MAIN_MENU_CONFIRM_EXIT_STATE = 23;
    /**
     * Scrolling text pages and the name entry screen; they sit outside the 0 to 5 menu range, so
     * resetMenu is never called for them.
     */
    static public final int HELP_PAGE_STATE = 10;
    static public final int ABOUT_PAGE_STATE = 11;
    static public final int NAME_ENTRY_STATE = 12;
    /**
     * Paints a single message, and its right soft key stops the main loop.
     */
    static public final int APP_DESTROY_STATE = 50;

    /**
     * hideNotify sets this state when the canvas is hidden outside a round; handleSelect then
     * restores savedState.
     */
    private static final int APP_STATE_GAME_PAUSED = 30;
    /**
     * Value -2. This is the first screen, asking whether sound should be on; YES sets soundState
     * to 1, NO sets it to 0, and both then start the intro.
     */
    private static final int SPLASH_CONFIRM_STATE = INTRO_STATE - 1;

    /**
     * Frame sequence for the dancer sprite: frames 0 to 10 play once, then the pairs 9/10, 11/12,
     * 13/14 and 15/16 each alternate twice. That is 25 steps, so the dancer image must hold at
     * least 17 frames of 182 by 214.
     */
    private int[] dancerFrames = {0,1,2,3,4,5,6,7,8,9,10,9,10,11,12,11,12,13,14,13,14,15,16,15,16};

    /**
     * Soft key label positions; softKeyY comes from the highlight font height in the constructor,
     * and drawSoftKeys recomputes the two x values on each draw.
     */
    private int softKeyLeftX;
    private int softKeyRightX;
    private int softKeyY;
    /**
     * The three fonts are created in loadImages; setFontMetrics requires them, so loadImages must
     * run before any metrics are read.
     */
    private static Font baseFont;
    private Font normalFont;
    private Font highlightFont;
    private Font comboFont;

    /**
     * One row per menu state, with labels in the order that handleSelect's case numbers expect. A
     * row's length becomes itemCount and bounds selectedItem. The sound row's index is also the
     * soundState and volume level, and the options row's index plus one is the startLevel.
     */
    private String[][] menuItems =
    {
        // Page 0 Main Menu
        {
            "PLAY GAME",
            "GAME OPTIONS",
            "HIGH SCORES",
            "SOUNDS",
            "HELP",
            "ABOUT",
            "EXIT"
        },

        // Page 1 Game Paused
        {
            "RESUME",
            "SOUNDS",
            "QUIT"
        },

        // Page 2  Sound Options List
        {
            "OFF",
            "LOW",
            "MEDIUM",
            "HIGH"
        },

        // Page 3 Quit Game Confirm
        {
            "PLAY GAME",
            "GAME LEVEL"

        },
        // Page 4 Game Options Menu
        {
            "SLOWEST",
            "SLOW",
            "MEDIUM",
            "FAST",
            "FASTEST"
        },

        // Page 5  high score table menu
        {
            "MAX SCORES",
            "MAX COMBOS",
        },

    };

    // Static Texts
    private String helpText = "Description: ~ Are you eagerly waiting to dance with Cheerleader of Cricket?" +
            "Then here you can dance with her!~" +

            "Build you hand-eye coordination as this Cheerleader dances and celebrate your Cricket Star's performance." +

            "~~HOW TO PLAY ~ Try to press the direction or the Number key when the corresponding arrows overlaps perfectly."  +

             "~~~~";

    /**
     * Each '~' makes wrapText end a line. A run of several '~' gives only one break, because a '~'
     * that is the first character of a new line is dropped without storing an empty line.
     */
    private String aboutText = "Cricket Cheerleader~ Version 1.0~" +
            "\u00a9 2011 Example Studio Pvt. Ltd~All Rights Reserved~Publisher : Example Studio~" +
            "Co-Publisher : Sample Mobile~Developed By : Demo Games~Build on: 04-02-2011"  + "~~~~";
    /**
     * Wrapped by handleSelect or the constructor just before their confirm state is entered, so
     * the confirm screen paints whatever wrapText stored last.
     */
    private String quitPrompt = "ARE YOU SURE YOU WANT TO QUIT THE GAME?";
    private String exitPrompt = "ARE YOU SURE YOU WANT TO EXIT THE GAME?";
    private String soundPrompt = "DO YOU WANT SOUND IN THE GAME?";

    /**
     * Shared text layout state. wrapText fills wrappedLines and returns lineCount.
     * drawScrollingLines sets visibleLines on each paint. scrollOffset is the first line shown.
     * charWidth and lineHeight belong to whichever font setFontMetrics selected last, so each
     * helper sets them again before measuring.
     */
    private static int visibleLines;
    private static int lineCount;
    private static String[] wrappedLines;
    private static int charWidth;
    private static int lineHeight;
    private static int scrollOffset;

    /**
     * itemCount and menuY are derived from the current menu in resetMenu; selectedItem is the
     * highlighted row, 0 to itemCount - 1.
     */
    private int itemCount;
    private int menuY;
    private int selectedItem;
    private Thread thread;
    /**
     * Indexes logoImages during the intro, counting 0, 1 and 2 at two-second steps.
     */
    private int introCount;
    /**
     * Written by the event thread in keyPressed and read by run; only the most recent key of each
     * tick is handled.
     */
    private volatile int pressedKey;

    /**
     * Counts in-game ticks; drawGame uses frameCount % 5 to pace the dancer and floor animation.
     */
    private int frameCount;
    private long lastTickTime;
    /**
     * Entries 0 and 1 are intro logos; entry 2 is the splash image that menus and text pages also
     * use as their backdrop, so it is kept after the intro.
     */
    private Image[] logoImages;
    /**
     * Set on the event thread after pressedKey, and cleared by run before handling, so a key
     * pressed meanwhile is handled on the next tick.
     */
    private volatile boolean keyPending; // still not processed keypressed event
    /**
     * Cleared to end run's loop, which then stops sound and calls destroyApp on the midlet.
     */
    public boolean running;
    public int state;  // -1 for intro screen
    private GameMidlet midlet;

   // Scores

    private String[] scoreNames;
    /**
     * Five entries each, as parallel name and value arrays. loadScores fills them from index 4
     * downward in ascending record order, so index 0 holds the highest value and index 4 the
     * lowest, which is the one the qualify checks compare against.
     */
    private int[] scoreValues;
    private String[] comboNames;
    private int[] comboValues;

    /**
     * Opened in the constructor. loadScores closes a store after reading it, so saveScore and
     * saveCombo reopen it each time.
     */
    private RecordStore scoreStore;
    private RecordStore comboStore;
    /**
     * Three letter slots edited in name entry: digit keys 2 to 9 set the slot to the key's first
     * letter, UP and DOWN step through A to Z with wrap, and LEFT and RIGHT move nameCursor, which
     * wraps within 0 to 2.
     */
    private char[] nameChars = {'A', 'A', 'A'};
    private byte nameCursor = 0;
    /**
     * Row k holds the letters of phone keypad digit k + 2, so run's index pressedKey - '2' maps
     * '2' to row 0 and '9' to row 7.
     */
    private char[][] keypadLetters =
    {
        {
            'A', 'B', 'C'
        },
        {
            'D', 'E', 'F'
        },
        {
            'G', 'H', 'I'
        },
        {
            'J', 'K', 'L'
        },
        {
            'M', 'N', 'O'
        },
        {
            'P', 'Q', 'R', 'S'
        },
        {
            'T', 'U', 'V'
        },
        {
            'W', 'X', 'Y', 'Z'
        }
    };

    // Images
    private Image backgroundImage;
    /**
     * The arrow image is split in half by paint's clipping to show the two scroll indicators; the
     * two line images build the results panel in drawResults.
     */
    private Image arrowImage;
    private Image sideImageTwo;
    private Image sideImageOne;
    private Image lineImageOne;
    private Image lineImageTwo;


    //  Sounds
    private int soundState;
    /**
     * volumeLevel 1 to 3 becomes 30, 60 or 90 on the VolumeControl. soundState 0 means off and 1
     * to 3 means on; it is set by the splash prompt or by the row highlighted in the sound menu.
     */
    private VolumeControl volumeControl;
    private int volumeLevel;
    private Player[] players;
    /**
     * reloadSound and loadSounds pick an entry here with nextRandom(3), so the array needs three
     * entries.
     */
    private String[] midiPaths =
    {
        "/bg.mid",
        "/bg.mid",
        "/bg.mid",
    };
    /**
     * Index used by the last load; reloadSound keeps picking until it gets a different one.
     */
    private int lastSoundIndex;
    /**
     * -1 until run has started a player, then 0. stopSound does nothing while it is -1.
     */
    private int activePlayer;
    /**
     * 1 sends the sound menu's BACK to the pause menu, 0 sends it to the main menu.
     */
    private int resumeFlag;
    /**
     * State to return to after APP_STATE_GAME_PAUSED, saved by hideNotify.
     */
    private int savedState;

    // Sprites for menu
    private Sprite selectorLeft;
    private Sprite selectorRight;

    /**
     * The dancer is animated from frameCount in drawGame; the single floor sprite is 320 by 40 at
     * y 200.
     */
    private Sprite dancerSprite;
    private Image dancerImage;
    private Sprite[] floorSprites;

    /**
     * Painted after the DanceEngine in drawGame and handed out by getLayers.
     */
    private LayerManager layers;

    // Game Specific
    private DanceEngine game;
    /**
     * Difficulty from 1 to 5, set from the options menu as selectedItem + 1 and applied by
     * configureGame when a round resets.
     */
    private int startLevel;
    /**
     * Seeded from the clock in the constructor; every nextRandom call advances it.
     */
    private static int randomSeed;
    public int spareCounter;
    public static int modeOne = 1;
    public static int modeTwo = 2;
    public static int modeThree = 3;
    public static int modeFour = 4;
    public static int modeFive =5;
    /**
     * Previous and current getKeyStates masks, advanced once per in-game tick in run so isKeyDown
     * can detect a press edge.
     */
    private int keyStatesPrev;
    private int keyStatesNow;
    /**
     * Set once the intro has painted; from then on, the prompt and text pages draw the splash
     * image behind their text.
     */
    private boolean showSplash = false;
    /**
     * Matches nameBuffer's six slots and caps how many characters keyReleased appends.
     */
    private static int maxNameLength = 6;
    /**
     * Enables multi-tap text entry in keyReleased. Set when name entry starts; the key code 8
     * branch there clears it.
     */
    private boolean nameEntryActive;
    private char[] nameBuffer =
    {
        ' ', ' ', ' ', ' ', ' ', ' '
    };
    /**
     * Multi-tap state. tapCount counts repeats of lastKey, and a repeat only counts before
     * keyTimeout, which is one second (keyTimeoutMillis) after the previous press.
     */
    private int nameLength = 0;
    private int tapCount;
    private int lastKey = -1;
    private long keyTimeout;
    private static long keyTimeoutMillis = 1000;
    /**
     * blinkCounter drives the blink of the selected menu row in drawText, and blinkColor holds the
     * colour last chosen there.
     */
    private int blinkCounter = 0;
    private int blinkColor = 0xFF48;

    // Constructor
    public CheerleaderCanvas(GameMidlet midlet) {
        // Passing false keeps key events flowing to keyPressed and keyReleased, alongside the
        // getKeyStates polling used during play.
        super(false);

        this.midlet = midlet;
        setFullScreenMode(true);
        // The array must exist before loadImages writes into it. loadImages also creates the fonts
        // that setFontMetrics reads on the next line.
        logoImages = new Image[3];
        loadImages(IMAGES_PREINTRO_STATE);

        setFontMetrics(0);
        // The soft key row sits just above the bottom edge: with a highlight font height of 14
        // this gives 240 - 14 - 3 = 223.
        softKeyY = SCREEN_HEIGHT - lineHeight - 3;
        softKeyLeftX = 3;
        softKeyRightX = SCREEN_WIDTH - 6;
        randomSeed = (int) System.currentTimeMillis();
        // startLevel is still 0 here, so configureGame matches no level case and only sets the
        // arrow total. The level becomes 1 at the end of the constructor.
        initGame();

        scoreNames = new String[5];
        scoreValues = new int[5];
        comboNames = new String[5];
        comboValues = new int[5];
        try
        {
            // true creates each store if it does not exist, so a first run starts with empty
            // stores that loadScores fills with defaults.
            scoreStore = RecordStore.openRecordStore("HighScoreSnake", true);
            comboStore = RecordStore.openRecordStore("HighCombosSnake", true);
        }
        catch (RecordStoreNotFoundException ex)
        {

        }
        catch (RecordStoreException rex)
        {
            System.out.println("Record Store Exception " + rex);

        }
        finally
        {
            // Runs even when opening failed. A null store then throws inside loadScores, which
            // catches and logs it, and the arrays are left unfilled.
            loadScores("HighScoreSnake", scoreNames, scoreValues, scoreStore);
            loadScores("HighCombosSnake", comboNames, comboValues, comboStore);
        }

        // Prepares the lines for the splash prompt, which is the first state painted.
        lineCount = wrapText( soundPrompt, 310, 1);
        scrollOffset = 0;
        state = SPLASH_CONFIRM_STATE;
        // Creates and prefetches the player now, but run only starts it during a round or on the
        // results screen.
        loadSounds();
        startLevel = 1;
    }

    /**
     * running is set before start so that the new thread's loop does not exit on its first check.
     */
    public final void startThread() {
        thread = new Thread(this);
		running = true;
        thread.start();
    }

    public final void run() {
        // GameCanvas returns the offscreen buffer here; paint draws into it and flushGraphics
        // copies it to the display.
        Graphics g = getGraphics();

        int sleepTime;
        int timeTaken = 0;
        long startTime;

        try
        {
        while (running) {
            startTime = System.currentTimeMillis();
            if (keyPending) {
                keyPending = false;
                // -6 is handled as the left soft key (SELECT, YES, CLEAR) and -7 as the right one
                // (BACK, NO, PAUSE, NEXT, CONTINUE), whose meaning depends on the state.
                if (pressedKey == -6) {
                    handleSelect();
                } else if (pressedKey == -7) {
                    if (state == HELP_PAGE_STATE || state == ABOUT_PAGE_STATE) // help and about
                    {
                        state = MAIN_MENU_STATE;
                        resetMenu();
                    } else if (state == IN_GAME_STATE)
                    {
                        state = PAUSE_GAME_MENU_STATE;
                        resetMenu();
                    } else if (state == NAME_ENTRY_STATE && nameLength > 0) {
                        // NEXT in name entry with a non-empty name. It saves the score and then
                        // the combo, each only if it still qualifies, and shows the table. Both
                        // saves use the same nameBuffer.
                        resumeFlag = 1;

                        // qualifiesForScore uses >=, so a score equal to the current lowest entry
                        // still replaces it.
                        if (qualifiesForScore(game.getScore())) {
                            saveScore(game.getScore());
                        }
                        if (qualifiesForCombo(game.getMaxCombo())) {
                            saveCombo(game.getMaxCombo());
                        }
                        state =  HIGH_SCORE_TABLE_STATE;
                        showScores = false;
                        showCombos = false;
                        resetMenu();

                    } else if (state == HIGH_SCORE_TABLE_STATE) {
                        state = MAIN_MENU_STATE;
                        showScores = false;
                        showCombos = false;
                        resetMenu();
                    } else if (state == APP_DESTROY_STATE) {
                        // Ends the loop; the code after it stops sound and destroys the midlet.
                        running = false;
                    } else if (state == MAIN_MENU_CONFIRM_QUIT_STATE) {
                        state = PAUSE_GAME_MENU_STATE;
                        resetMenu();
                    } else if (state == MAIN_MENU_CONFIRM_EXIT_STATE
                        || state == QUIT_GAME_STATE) {
                        state = MAIN_MENU_STATE;
                        resetMenu();
                    } else if (state == SPLASH_CONFIRM_STATE) {
                        // NO on the sound prompt turns sound off and starts the intro timer,
                        // counting from now.
                        soundState = 0;
                        state = INTRO_STATE;
                        introCount = 0;
                        lastTickTime = System.currentTimeMillis();
                    } else if (state == SOUND_OPTIONS_MENU_STATE) {
                        if (resumeFlag == 1) {

                            state = PAUSE_GAME_MENU_STATE;
                            resetMenu();
                        } else {

                            state = MAIN_MENU_STATE;
                            resetMenu();
                        }
                    } else if (state == RELEASE_STATE) {
                        // CONTINUE after a round loads a fresh player first. It then goes to name
                        // entry if either result qualifies, and otherwise to the table. Name entry
                        // clears the six-character buffer and enables keyReleased text entry.
                        reloadSound();
                        if (qualifiesForScore(game.getScore())
                            || qualifiesForCombo(game.getMaxCombo())) {
                            nameCursor = 0;
                            state =  NAME_ENTRY_STATE;
                            for (int i = maxNameLength - 1; i >= 0; i--) {
                                nameBuffer[i] = ' ';
                            }
                            nameLength = 0;
                            nameEntryActive = true;
                        } else {
                            state = HIGH_SCORE_TABLE_STATE;
                            showScores = false;
                            showCombos = false;
                            resetMenu();
                        }
                    } else if (state == GAME_OPTIONS_MENU_STATE ) {
                        // BACK from the options menu applies the highlighted speed: row 0 gives
                        // level 1, and row 3, FAST, gives level 4.
                        startLevel = selectedItem + 1;
                        state =  MAIN_MENU_STATE;
                        resetMenu();
                    }
                } else if (state == NAME_ENTRY_STATE
                    && pressedKey >= '2' && pressedKey <= '9') {
                    // Sets the current slot to the first letter of the digit's group; for example
                    // '5' selects row 3 and writes 'J'. keyReleased also receives the same key for
                    // text entry.
                    nameChars[nameCursor] = keypadLetters[pressedKey - '2'][0];
                } else if (state != IN_GAME_STATE) {
                    switch (getGameAction(pressedKey)) {
                        case UP:
                            // Selection wraps: UP on row 0 moves to the last row.
                            if (state >= MAIN_MENU_STATE
                                && state <= HIGH_SCORE_TABLE_STATE) {
                                if (selectedItem <= 0) {
                                    selectedItem = itemCount - 1;
                                } else {
                                    selectedItem--;
                                }
                                // In the sound menu, the highlighted row applies at once. Row 0
                                // turns sound off, and rows 1 to 3 also set the volume; for
                                // example, MEDIUM (row 2) sets the level to 60.
                                if (state == SOUND_OPTIONS_MENU_STATE) {
                                    soundState = selectedItem;
                                    if (selectedItem >= 1) {
                                        volumeLevel =  selectedItem;
                                        setVolume(0);
                                    }

                                }
                            }
                            if (state == HELP_PAGE_STATE || state == ABOUT_PAGE_STATE) {
                                // Help and about pages scroll one wrapped line at a time and stop
                                // at the first line.
                                if (scrollOffset > 0) {
                                    scrollOffset--;
                                }
                            }
                            if (state == NAME_ENTRY_STATE) {
                                // Cycles the current slot through A to Z; UP on 'A' wraps to 'Z'.
                                if (nameChars[nameCursor] == 'A') {
                                    nameChars[nameCursor] = 'Z';
                                } else {
                                    nameChars[nameCursor]--;
                                }
                            }
                            break;

                        case DOWN:
                            if (state >= MAIN_MENU_STATE
                                && state <= HIGH_SCORE_TABLE_STATE) {
                                // DOWN on the last row wraps to row 0.
                                if (selectedItem >= itemCount - 1) {

                                    selectedItem = 0;
                                } else {
                                    selectedItem++;
                                }

                                if (state == SOUND_OPTIONS_MENU_STATE) {

                                    soundState = selectedItem;
                                    if (selectedItem >= 1) {

                                        volumeLevel = selectedItem;
                                        setVolume(0);
                                    }

                                }

                            }
                            if (state == HELP_PAGE_STATE || state == ABOUT_PAGE_STATE) {
                                // Stops once the last line is visible; for example, with 12 lines
                                // and 5 visible, scrolling stops at offset 7.
                                if (scrollOffset + visibleLines < lineCount) {
                                    scrollOffset++;
                                }

                            }
                           if (state == NAME_ENTRY_STATE) {
                                if (nameChars[nameCursor] == 'Z') {
                                    nameChars[nameCursor] = 'A';
                                } else {
                                    nameChars[nameCursor]++;
                                }
                            }
                            break;
                        case LEFT:

                            if (state == NAME_ENTRY_STATE) {

                                // nameCursor is a byte; stepping below 0 wraps it to slot 2.
                                nameCursor--;
                                if (nameCursor < 0) {
                                    nameCursor = 2;
                                }

                            }
                            break;
                        case RIGHT:

                            if (state == NAME_ENTRY_STATE) {

                                nameCursor++;
                                if (nameCursor > 2) {
                                    nameCursor = 0;
                                }

                            }
                            break;

                        case FIRE:

                            // FIRE acts like SELECT except in the round, name entry and the three
                            // YES/NO prompts, where only the soft keys choose.
                            if (state != IN_GAME_STATE && state != NAME_ENTRY_STATE
                                && state != MAIN_MENU_CONFIRM_QUIT_STATE && state != MAIN_MENU_CONFIRM_EXIT_STATE && state != SPLASH_CONFIRM_STATE) {
                                handleSelect();
                            }
                            break;

                    }
                }
            }
            // Per-tick work for the state, after input has been handled and before painting.
            switch (state) {
                case INTRO_STATE:
                    // Each intro image stays for two seconds. When introCount reaches 3 the state
                    // changes before paint, so logoImages[3] is never read, and the intro lasts
                    // about six seconds.
                    if (System.currentTimeMillis() - lastTickTime > 2000) {
                        introCount++;

                        if (introCount >= 3) {
                            state = MAIN_MENU_STATE;
                            resetMenu();
                            // Frees only the first logo; the splash image stays as the menu
                            // backdrop.
                            unloadImages(IMAGES_PREINTRO_STATE);
                        }
                        lastTickTime = System.currentTimeMillis();
                    }
                    break;

                case MAIN_MENU_STATE:
                    selectorLeft.nextFrame();
                    selectorRight.nextFrame();
                    break;
                case PAUSE_GAME_MENU_STATE:
                    selectorLeft.nextFrame();
                    selectorRight.nextFrame();
                    break;
                case IN_GAME_STATE:
                	// The round ends once no arrows are active and at least one has spawned. The
                	// second test keeps the round from ending on its first ticks, before anything
                	// spawns.
                	if (game.getActiveArrowCount() == 0 && game.getSpawnedArrowCount() != 0) {
                        state = RELEASE_STATE;
        		} else {
                        	frameCount++;
                        	// The previous mask is saved before polling, so isKeyDown sees this
                        	// tick's new presses while game.update runs.
                        	keyStatesPrev = keyStatesNow;
   				keyStatesNow = getKeyStates();
   				game.update();
   			}
                    break;

                case SOUND_OPTIONS_MENU_STATE:
                    selectorLeft.nextFrame();
                    selectorRight.nextFrame();


                    break;

                case QUIT_GAME_STATE:
                    selectorLeft.nextFrame();
                    selectorRight.nextFrame();
                    break;

                case GAME_OPTIONS_MENU_STATE:
                    selectorLeft.nextFrame();
                    selectorRight.nextFrame();


                    break;

                case HIGH_SCORE_TABLE_STATE:
                    selectorLeft.nextFrame();
                    selectorRight.nextFrame();
                    break;

            }
            // paint is called directly on the offscreen graphics instead of through repaint, so
            // drawing stays on this thread.
            paint(g);
            flushGraphics();

            // Music plays only while the canvas is shown with sound on and a player exists, during
            // play and on the results screen. Any other state stops it.
            if (isShown()&&soundState>=1&&players[0] != null) {
                if (state == IN_GAME_STATE || state == RELEASE_STATE) {
                    // Starts the player if it is not already playing. A different active player is
                    // stopped first, and prefetch is skipped when the player is already
                    // PREFETCHED.
                    if (players[0].getState() != Player.STARTED) {
                        if (activePlayer != -1 && activePlayer != 0) {
                            stopSound();
                        }
                        try {
                            if(players[0].getState() != Player.PREFETCHED) {
                                players[0].prefetch();
                            }
                            players[0].start();
                            activePlayer = 0;
                        } catch (Exception e) {
                            System.out.println(" Play sound exception " + e.getMessage());
                        }
                    }
                } else if (players[0].getState() == Player.STARTED) {
                    stopSound();
                }
            }
            // Sound turned off in the sound menu stops a player that was started earlier.
            if (soundState == 0 && activePlayer != -1) {
                if (players[0].getState() == Player.STARTED) {
                    stopSound();
                }
            }
            // Frame pacing: a tick that took 15 ms sleeps 25 ms. A tick longer than 40 ms does not
            // sleep at all.
            timeTaken = (int) (System.currentTimeMillis() - startTime);
            if (timeTaken <= 40) {
                sleepTime = 40 -timeTaken;
                try {
                    Thread.sleep(sleepTime);
                } catch (Exception e) {
                    System.out.println(" Thread Sleep Problem" + e.getMessage());
                }
            }
        }
        // Shutdown order after the loop: stop music, notify the midlet, then collect garbage.
        // unloadImages(2) matches no case, so it only calls System.gc.
        stopSound();
        midlet.destroyApp(true);
        unloadImages(2);

        }
        catch(Exception e)
        {
            // Any exception thrown in the loop ends the thread after this log line.
            System.out.println(" Exception in the main thread "+e.getMessage());
        }

    }

    public final void paint(Graphics g) {

       // Each frame clears the full screen to black before the state draws.
       g.setColor(0x000000);
       g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
      switch (state) {

            case SPLASH_CONFIRM_STATE:
            case HELP_PAGE_STATE:
            case ABOUT_PAGE_STATE:
            case MAIN_MENU_CONFIRM_QUIT_STATE:
            case MAIN_MENU_CONFIRM_EXIT_STATE:

                // Selects the normal font's metrics, so lineHeight in the coordinates below is
                // that font's height.
                setFontMetrics(1);

              if(showSplash) g.drawImage(logoImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);

                if (state != HELP_PAGE_STATE && state != ABOUT_PAGE_STATE) {
                    g.translate(5, 0);
                    // Prompt text starts one line above centre. The last argument sets how many
                    // lines fit: with a line height of 14, 240 - 142 = 98 px divided by 17 px rows
                    // gives 5 lines.
                    drawScrollingLines(g,  160, (SCREEN_HEIGHT / 2) - lineHeight, Graphics.TOP | Graphics.HCENTER, 1, 0, SCREEN_HEIGHT - (125 + lineHeight + 3));
                    g.translate(-5, 0);
                    drawSoftKeys(g, "YES", "NO");
                } else {
                    String label = "";
                    if (state == HELP_PAGE_STATE) {

                        // 18 is not a multiple of 10 but is a multiple of 18, so drawText settles
                        // on the steady colour and nothing blinks on these pages.
                        blinkCounter = 18;
                        label = "HELP";
                    }
                    if (state == ABOUT_PAGE_STATE) {

                        blinkCounter = 18;
                        label = "ABOUT";
                    }
                    g.translate(5, 0);
                    setFontMetrics(0);
                    // The page title uses the highlight font, which drawText outlines in black by
                    // itself.
                    drawText(g, label, SCREEN_WIDTH / 2, 135, Graphics.TOP | Graphics.HCENTER, 0, true);

                    setFontMetrics(1);
                    drawScrollingLines(g, SCREEN_WIDTH / 2, 150 + lineHeight, Graphics.TOP | Graphics.HCENTER, 1, 0, SCREEN_HEIGHT - (140 + lineHeight + 3));
                    g.translate(-5, 0);
                    drawSoftKeys(g, null, "BACK");
                }

                // Scroll arrows: left half of the image points up, right half points down
                if (scrollOffset > 0) {
                    // Shown only when lines are hidden above. The image's right edge is anchored
                    // at x 155 and the clip keeps the half-width just left of it, so only the
                    // image's right half appears.
                    g.setClip(160 - 5 - arrowImage.getWidth() / 2, SCREEN_HEIGHT - arrowImage.getHeight(), arrowImage.getWidth() / 2, arrowImage.getHeight());
                    g.drawImage(arrowImage, 160 - 5, SCREEN_HEIGHT - arrowImage.getHeight(), Graphics.TOP | Graphics.RIGHT);
                }
                if (scrollOffset + visibleLines < lineCount) {
                    // Shown while lines remain below. The image starts at x 165 and the clip keeps
                    // its first half-width, so only its left half appears.
                    g.setClip(160 + 5, SCREEN_HEIGHT - arrowImage.getHeight(), arrowImage.getWidth() / 2, arrowImage.getHeight());
                    g.drawImage(arrowImage, 160 + 5, SCREEN_HEIGHT - arrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                }

                // Restores the full clip so later drawing is not cut to the arrow area.
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

                break;

            case INTRO_STATE:
                showSplash = true;
                // introCount is 0 to 2 here, because run leaves the intro before it reaches 3.
                g.drawImage(logoImages[introCount], SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2,
                    Graphics.VCENTER | Graphics.HCENTER);

                break;

            case MAIN_MENU_STATE:
            case PAUSE_GAME_MENU_STATE:
            case SOUND_OPTIONS_MENU_STATE:
            case QUIT_GAME_STATE:
            case GAME_OPTIONS_MENU_STATE:
                // Drives the selected-row blink in drawText. For example, counter 10 and 20 give
                // white, and counter 18 and 36 give the steady colour, which holds until the next
                // change.
                blinkCounter++;
                g.drawImage(logoImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);
                drawMenu(g);
                break;

            case HIGH_SCORE_TABLE_STATE:
                g.drawImage(logoImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);
                drawMenu(g);
                if (showScores) {
                    setFontMetrics(1);
                    for (int i = 0; i < 5; i++) {
                        // Entries with value 0 are skipped, so default "XXX" rows stay hidden.
                        // Rows are lineHeight + 4 apart, with names at x 130 and values at x 190.
                        if (scoreValues[i] > 0) {
                            drawText(g, "" + scoreNames[i], 130, 95 + 2 * lineHeight - 4 + i * (lineHeight + 4), Graphics.TOP | Graphics.LEFT, 1, false);
                            drawText(g, "" + scoreValues[i], 190, 95 + 2 * lineHeight - 4 + i * (lineHeight + 4), Graphics.TOP | Graphics.LEFT, 1, false);
                        }
                    }
                } else if (showCombos) {
                    drawComboTable(g);
                }
                drawSoftKeys(g, "SELECT", "BACK");
                break;

            case NAME_ENTRY_STATE:
                g.drawImage(logoImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);

                setFontMetrics(0);

                drawText(g, "ENTER  YOUR NAME ", SCREEN_WIDTH / 2, (SCREEN_HEIGHT / 2) - lineHeight * 4, Graphics.TOP | Graphics.HCENTER, 0, true);

                setFontMetrics(1);

                // The buffer always holds six characters, padded with spaces, so the centred text
                // keeps a constant width.
                drawText(g, new String(nameBuffer), SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2 - lineHeight / 2, Graphics.TOP | Graphics.HCENTER, 1, false);
                // The underscore moves 3 px right per typed character from the centre, tracking
                // the end of the centred name.
                drawText(g, "_", SCREEN_WIDTH / 2 + nameLength * 3,  SCREEN_HEIGHT / 2 - lineHeight / 2 +3, Graphics.TOP | Graphics.HCENTER, 1, false);

                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

                // Soft keys appear only after something has been typed, because run's NEXT
                // handling requires nameLength > 0.
                if (nameLength > 0) {
                    drawSoftKeys(g, "CLEAR", "NEXT");
                }

                break;

            case IN_GAME_STATE:

                drawGame(g);
                break;

            case RELEASE_STATE:
                // The last game frame stays under the results panel and its CONTINUE key.
                drawGame(g);

                drawResults(g);
                drawSoftKeys(g, null, "CONTINUE");
                break;

            case APP_STATE_GAME_PAUSED:
                setFontMetrics(1);
                g.drawImage(logoImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);
                drawText(g, "PRESS SELECT TO", SCREEN_WIDTH / 2, (SCREEN_HEIGHT / 2) - lineHeight, Graphics.TOP | Graphics.HCENTER, 1, false);
                drawText(g, "CONTINUE GAME", SCREEN_WIDTH / 2, (SCREEN_HEIGHT / 2) + lineHeight + 4, Graphics.TOP | Graphics.HCENTER, 1, false);
                drawSoftKeys(g, "SELECT", null);
                break;

            case APP_DESTROY_STATE:
                drawText(g, "GAME EXPIRED", SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, Graphics.TOP | Graphics.HCENTER, 1, false);
                drawSoftKeys(g, null, "EXIT");
                break;
        }
    }

    protected final void keyPressed(int keyCode) {
                // Stores only the latest key; if two presses land within one tick, run handles
                // only the second.
                this.pressedKey = keyCode;
		keyPending = true;
	}

	protected final void keyReleased( int keyCode ){
		// Name text comes from letter and digit key codes on release. nameEntryActive is set on
		// entering name entry.
		if( state != IN_GAME_STATE && nameEntryActive ){
			// Only letters and the digits 1 to 9 are typed; '0' and other codes fall to the
			// editing branch below.
			if( ( keyCode >= 'a' && keyCode <= 'z' ) || ( keyCode >= 'A' && keyCode <= 'Z' ) || ( keyCode >= '1' && keyCode <= '9' ) ){
				// A repeated press of the same key within the timeout replaces the last character
				if( lastKey == keyCode && keyTimeout > System.currentTimeMillis() && nameLength > 0 ){
					// Removes the previous character before writing its replacement, so repeats
					// keep the length unchanged.
					nameLength--;
					tapCount++;
					keyTimeout = System.currentTimeMillis() + keyTimeoutMillis;
					lastKey = keyCode;
					// Traced cycles: key '8' gives T, U, V, then '8', then T again as tapCount
					// resets to 0; key '9' gives W, X, Y, Z, '9', then W. Key '7', repeats of '1',
					// letters and the other digits write the key's own character on every repeat.
					switch( keyCode )
                                        {
                                            case '7':
                                                if( tapCount < 4 ){
                                                    nameBuffer[nameLength] = (char) keyCode;
                                                    nameLength++;
                                                    return;
                                                }
                                                if( tapCount == 4 ){
                                                    nameBuffer[nameLength] = (char) keyCode;
                                                    nameLength++;
                                                    return;
                                                }
                                                tapCount = 0;
                                                nameBuffer[nameLength] = (char) keyCode;
                                                nameLength++;
                                                return;
                                            case '8':
                                                if( tapCount < 3 ){
                                                    nameBuffer[nameLength] = (char) ('T' + tapCount);
                                                    nameLength++;
                                                    return;
                                                }
                                                if( tapCount == 3 ){
                                                    nameBuffer[nameLength] = (char) keyCode;
                                                    nameLength++;
                                                    return;
                                                }
                                                tapCount = 0;
                                                nameBuffer[nameLength] = 'T';
                                                nameLength++;
                                                return;
                                            case '9':
                                                if( tapCount < 4 ){
                                                    nameBuffer[nameLength] = (char) ('W' + tapCount);
                                                    nameLength++;
                                                    return;
                                                }
                                                if( tapCount == 4 ){
                                                    nameBuffer[nameLength] = (char) keyCode;
                                                    nameLength++;
                                                    return;
                                                }
                                                tapCount = 0;
                                                nameBuffer[nameLength] = 'W';
                                                nameLength++;
                                                return;
                                            default:
                                                if( tapCount < 3 ){
                                                    nameBuffer[nameLength] = (char) keyCode;
                                                    nameLength++;
                                                    return;
                                                }
                                                if( tapCount == 3 ){
                                                    nameBuffer[nameLength] = (char) keyCode;
                                                    nameLength++;
                                                    return;
                                                }
                                                tapCount = 0;
                                                nameBuffer[nameLength] = (char) keyCode;
                                                nameLength++;
                                                return;
                                        }
				}
				// A new character is appended only while fewer than six are typed; it also starts
				// a new one-second repeat window for this key.
				if( nameLength < maxNameLength ){
					tapCount = 0;
					keyTimeout = System.currentTimeMillis() + keyTimeoutMillis;
					lastKey = keyCode;
					switch( keyCode )
                                        {
                                            // A first press of '1' types a hyphen; '8' and '9'
                                            // start at the first letter of their group.
                                            case '1':
                                                nameBuffer[nameLength] = '-';
                                                nameLength++;
                                            return;
						case '8':
                                                     nameBuffer[nameLength] = 'T';
                                                     nameLength++;
                                            return;
						case '9':
							nameBuffer[nameLength] = 'W';
							nameLength++;
                                            return;
						default:
							nameBuffer[nameLength] = (char) keyCode;
							nameLength++;
                                            return;
					}
				}
			}else{
				// Clear or the left soft key deletes the last character. It also expires the
				// repeat window, so pressing the same key next appends instead of replacing.
				// handleSelect has no name-entry branch, so this deletion is the left soft key's
				// only effect here.
				if( ( keyCode == -8 || keyCode == -6 ) && nameLength > 0 ){
					nameLength--;
					nameBuffer[nameLength] = ' ';
					keyTimeout = System.currentTimeMillis();
					return;
				}
				if( keyCode == -4 ){
					// Expires the repeat window without editing, so the next press of the same key
					// adds a new character.
					keyTimeout = System.currentTimeMillis();
					return;
				}
				// Key code 8 with at least one character ends text entry; the name stays as typed.
				if( keyCode == 8 && nameLength >= 1 ){
					nameEntryActive = false;
				}
			}
		}
	}

    protected final void showNotify() {
        // On return to the screen, the pause menu's layout and selection are rebuilt from the
        // start.
        if (state == PAUSE_GAME_MENU_STATE) {
            resetMenu();
        }
    }

    protected final void hideNotify() {
        // Music always stops when the canvas is hidden. A round drops into the pause menu, and any
        // other state is remembered and replaced by the press-select screen. The guard keeps a
        // second hide from overwriting savedState with a paused state.
        stopSound();
		if(state == IN_GAME_STATE){
			state = PAUSE_GAME_MENU_STATE;
			resetMenu();
		}else if(state != APP_STATE_GAME_PAUSED && state != PAUSE_GAME_MENU_STATE) {
                    savedState = state;
                    state = APP_STATE_GAME_PAUSED;
		}
    }

    // Loads the app images for a given state
    private void loadImages(int state) {

        try {
            // The parameter hides the state field. Only group 1 loads anything; other values do
            // nothing.
            switch (state) {
                case IMAGES_PREINTRO_STATE:
                    logoImages[0] = Image.createImage("/sflogo.png");
                    logoImages[1] = Image.createImage("/lg.png");
                    logoImages[2] = Image.createImage("/splashscreen.png");
                    // Null checks keep repeated calls from reloading images that are already held.
                    // The logos are always reloaded.
                    if (backgroundImage == null) {
                        backgroundImage = Image.createImage("/background.png");
                    }
                    if (arrowImage == null) {
                        arrowImage = Image.createImage("/arrows.png");
                    }
                    if (sideImageTwo == null) {
                        sideImageTwo = Image.createImage("/a2.png");
                    }
                    if (sideImageOne == null) {
                        sideImageOne = Image.createImage("/a1.png");
                    }
                    if (selectorLeft == null) {
                        // Separate sprites for the two sides, each sliced into 17 by 17 frames, so
                        // their positions are independent.
                        selectorLeft = new Sprite(Image.createImage("/selector.png"), 17, 17);
                    }
                    if (selectorRight == null) {
                        selectorRight = new Sprite(Image.createImage("/selector.png"), 17, 17);
                    }
                    // Nested try, so a missing line image is logged and the font setup after it
                    // still runs.
                    try{
                    lineImageOne = Image.createImage("/line1.png");
                    lineImageTwo = Image.createImage("/line2.png");
                    } catch( Exception e ){
                                     System.out.println("Error opening font image");
                    }


                    // The highlight and normal fonts are both bold small proportional; they differ
                    // only in how drawText colours them.
                    baseFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    highlightFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                    normalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

                    break;
            }
        } catch (Exception e) {
            System.out.println("Exception in loading images " + e.getMessage() + " in state " + state);
        }
    }

    private void unloadImages(int state) {
        try {
            switch (state) {
                case IMAGES_PREINTRO_STATE:
                    // Only the first logo is released; entry 2 is still painted by menus and text
                    // pages.
                    logoImages[0] = null;
                    break;
            }
            System.gc();
        } catch (Exception e) {
            System.out.println("Exception in loading images " + e.getMessage() + " in state " + state);
        }
    }

    private void handleSelect() {

        if (state == APP_STATE_GAME_PAUSED) {
            // SELECT on the press-select screen returns to the state that hideNotify saved.
            state = savedState;
        } else if (state == MAIN_MENU_STATE) {

            switch (selectedItem) {
                case 0:
                    // Starting a round loads fresh music, resets the engine with the current
                    // startLevel, then starts it. loadImages(2) matches no case.
                    reloadSound();
                    loadImages(2);

                    resetGameRound();
                    game.start();

                    state = IN_GAME_STATE;
                    break;

                case 1:
                    state = GAME_OPTIONS_MENU_STATE;
                    resetMenu();
                    // Set after resetMenu, which zeroes selectedItem, so the options menu opens on
                    // the current level.
                    selectedItem = startLevel - 1;
                    break;

                case 2:
                    resumeFlag = 0;
                    state = HIGH_SCORE_TABLE_STATE;
                    resetMenu();
                    break;

                case 3:
                    state = SOUND_OPTIONS_MENU_STATE;
                    resetMenu();
                    resumeFlag = 0;
                    selectedItem = soundState;
                    // Sound on is stored as soundState 1, so the volume level chooses the
                    // highlighted row instead; for example, level 3 opens on HIGH.
                    if( selectedItem == 1 ) selectedItem = volumeLevel;
                    break;

                case 4:
                    // Wraps the page at 310 px, which drawScrollingLines then shows centred with
                    // scrolling.
                    lineCount = wrapText( helpText, 310, 1);
                    scrollOffset = 0;
                    state = HELP_PAGE_STATE;
                    break;

                case 5:
                    lineCount = wrapText( aboutText, 310, 1);
                    scrollOffset = 0;
                    state = ABOUT_PAGE_STATE;
                    break;

                case 6:
                    lineCount = wrapText( exitPrompt, 310 , 1);
                    scrollOffset = 0;
                    state =  MAIN_MENU_CONFIRM_EXIT_STATE;
                    break;
            }
        } else if (state == PAUSE_GAME_MENU_STATE) {
            switch (selectedItem) {
                case 0:
                    // Resuming needs no reset; the engine state was kept while paused.
                    state = IN_GAME_STATE;
                    break;

                case 1:
                    state = SOUND_OPTIONS_MENU_STATE;
                    resetMenu();
                    selectedItem = soundState;
                     if( selectedItem == 1 ) selectedItem = volumeLevel;
                    resumeFlag = 1;
                    break;

                case 2:
                    lineCount = wrapText( quitPrompt, 310, 1);
                    scrollOffset = 0;
                    state = MAIN_MENU_CONFIRM_QUIT_STATE;
                    break;
            }
        } else if (state == MAIN_MENU_CONFIRM_QUIT_STATE) {
           // YES on quit abandons the round and returns to the main menu without saving scores.
           state = MAIN_MENU_STATE;
            resetMenu();
        } else if (state == MAIN_MENU_CONFIRM_EXIT_STATE) {
            // YES on exit ends the loop, and run then shuts down.
            running = false;
        } else if (state == SPLASH_CONFIRM_STATE) {
            // YES on the sound prompt turns sound on at the volume set in loadSounds.
            soundState = 1;
            state = INTRO_STATE;
            introCount = 0;
            lastTickTime = System.currentTimeMillis();
        } else if( state == HIGH_SCORE_TABLE_STATE  )
        {

            // Selecting a row in the high-score menu switches which table is painted.
            if (selectedItem == 0) {
                showScores = true;
                showCombos = false;
            } else if (selectedItem == 1) {
                showScores = false;
                showCombos = true;
            }
        }

    }

    private void setFontMetrics(int fontType)
	{
		// Type 0 means the highlight font and type 1 the normal font; any other value keeps the
		// previous metrics. The width of 'B' is used as a fixed per-character estimate for these
		// proportional fonts.
		if( fontType == 0 )
		{
            charWidth = highlightFont.charWidth( 'B' ) ;
            lineHeight = highlightFont.getHeight();
		}else if( fontType == 1 )
		{
                    lineHeight = normalFont.getHeight();
                    charWidth = normalFont.charWidth( 'B' ) ;
		}
	}

    // Splits the text into lines that fit the screen; '~' forces a line break
    private int wrapText(String input, int width, int marqueeFlag) {
        // Measures with the normal font, the font drawScrollingLines draws with.
        setFontMetrics(1);
        String line = "";
        // A new array on every call, with room for 150 lines, so the previous text's lines are
        // dropped.
        wrappedLines = new String[150];
        int lineIndex = 0;
        int breakIndex = 0;
        int breakLength = 0;
        int charCount = 0;
        char ch;
        for (int i = 0; i < input.length(); i++) {
            ch = input.charAt(i);
            charCount++;
            line += input.charAt(i);

            // Width is estimated as characters times (width of 'B' + 1). With a 'B' width of 7, a
            // line reaches the 310 px limit at 39 characters, since 39 * 8 = 312.
            int lineLen = line.length() * (charWidth + 1);

            // Remembers the last break character and how many characters, including it, the line
            // holds up to that point.
            if (ch == ' ' || ch == '.' || ch == '!' || ch == '?' || ch == ',' || ch == '-' || ch == '=') {
                breakIndex = i;
                breakLength = charCount;
            }

            if (ch == '~') {
                // A '~' that is the first character of a line stores nothing, so consecutive '~'
                // do not produce blank lines.
                if (charCount != 1) {
                    if (line.length() > 0) {
                        wrappedLines[lineIndex] = line.substring(0, line.length() - 1);
                    } else {
                        wrappedLines[lineIndex] = "";
                    }
                    lineIndex++;
                }
                line = "";
                charCount = 0;
                breakLength = 0;
            }

            // Ends a line when it reaches the width, or flushes the remainder at the last
            // character.
            if (lineLen >= width || i >= input.length() - 1) {
                if (breakLength <= 0) {
                    // The final piece fits, so it is stored whole and the count includes it.
                    if (lineLen < width) {
                        wrappedLines[lineIndex] = line.substring(0, line.length());
                        return lineIndex + 1;
                    }
                    if (line.length() > 0) {
                        // With no break character, the line is cut before the character that
                        // overflowed, and i-- reads that character again on the next line.
                        wrappedLines[lineIndex] = line.substring(0, line.length() - 1);
                    } else {
                        wrappedLines[lineIndex] = "";
                    }
                    i--;
                    lineIndex++;
                    line = "";
                    charCount = 0;
                    breakLength = 0;
                } else {
                    if (lineLen < width) {
                        wrappedLines[lineIndex] = line.substring(0, line.length());
                        return lineIndex + 1;
                    }
                    // Cuts after the last break character. Setting i to breakIndex makes the loop
                    // continue with the character after the break.
                    wrappedLines[lineIndex] = line.substring(0, breakLength);
                    i = breakIndex;
                    lineIndex++;
                    line = "";
                    charCount = 0;
                    breakLength = 0;
                }
            }
        }
        // Reached only if the last character was consumed by a '~' or a wrap that ended exactly at
        // the end; the lines stored so far are counted.
        return lineIndex;
    }

    private void drawScrollingLines(Graphics graphics, int x, int y, int alignment, int fontType, int applyTransform, int clipHeight) {

        setFontMetrics(1);

        graphics.setFont( normalFont);
        // Rows are three pixels taller than the font. visibleLines is stored for run's scroll
        // limit and paint's arrows, so both use the value from the last paint.
        int rowHeight = lineHeight + 3;
        visibleLines = clipHeight / (rowHeight);
        for (int i = scrollOffset; i < scrollOffset + visibleLines; i++) {

            // Slots past the wrapped text are null and are skipped, so short texts leave the rest
            // of the window empty.
            if (wrappedLines[i] != null) {

                // Four copies offset by one pixel diagonally are drawn in black (applyTransform
                // true), then the text is drawn in colour on top, giving an outline.
                drawText( graphics, wrappedLines[i], x + 1, y + (i - scrollOffset) * rowHeight + 1,  Graphics.TOP | Graphics.HCENTER, 1, true);
                drawText( graphics, wrappedLines[i], x + 1, y + (i - scrollOffset) * rowHeight - 1,  Graphics.TOP | Graphics.HCENTER, 1, true);
                drawText( graphics, wrappedLines[i], x - 1, y + (i - scrollOffset) * rowHeight -1,  Graphics.TOP | Graphics.HCENTER, 1, true);
                drawText( graphics, wrappedLines[i], x - 1, y + (i - scrollOffset) * rowHeight +1,  Graphics.TOP | Graphics.HCENTER, 1, true);
                drawText( graphics, wrappedLines[i], x  , y + (i - scrollOffset) * rowHeight   ,  Graphics.TOP | Graphics.HCENTER, 1, false);

            }

        }
    }

    private void drawText(Graphics g, String text, int x, int y, int alignment, int fontType, boolean applyTransform) {

        setFontMetrics(fontType);

            // The highlight font draws its own four-copy black outline and then the text in the
            // steady colour.
            if (fontType == 0) {
                g.setFont( highlightFont);
                g.setColor(0x000000);
                g.drawString(text, x + 1, y + 1,  alignment);
                g.drawString(text, x + 1, y - 1,  alignment);
                g.drawString(text, x - 1, y - 1,  alignment);
                g.drawString(text, x - 1, y + 1,  alignment);

                g.setColor(0x0000effe);

            } else {
                g.setFont(normalFont);

                // applyTransform true means black, which is used for outline copies; false picks
                // the text colour from the selected-row test below.
                if (!applyTransform) {
                    // Text on the selected row blinks
                    if (y > selectorLeft.getY() - 2 && y < selectorLeft.getY() + selectorLeft.getWidth()) {
                         // Multiples of 10 switch to white, and other multiples of 18 switch back;
                         // the colour holds between switches.
                         if(blinkCounter % 10 == 0) blinkColor = 0x00ffffff;
                        else if (blinkCounter % 18 == 0) blinkColor = 0x0000effe;
                        g.setColor(blinkColor);
                    } else {
                        g.setColor(0x0000effe);

                    }
                }else {

                    g.setColor(0x00000000);
                }

            }

            g.drawString(text, x, y, alignment);
    }

    private void resetMenu() {
        // Requires state 0 to 5. The list is centred vertically: 7 items with a line height of 14
        // give 120 - 42 = 78.
        itemCount = menuItems[state].length;
        setFontMetrics(1);
        menuY = SCREEN_HEIGHT / 2 - ((itemCount - 1) * lineHeight) / 2;
        // Always resets the selection, so callers that preselect a row must do it after this call.
        selectedItem = 0;
    }

    private void drawSoftKeys(Graphics g, String left, String right) {

        setFontMetrics(1);
        g.setFont( normalFont);
        if (left != null) {
            softKeyLeftX = 2;
            drawText( g, left, softKeyLeftX,   softKeyY + 2,  Graphics.TOP | Graphics.LEFT, 0, false);
        }

        if (right != null) {
            // The right label is right-aligned using the estimated width; "BACK" with a 'B' width
            // of 8 starts at 320 - 32 - 5 = 283.
            softKeyRightX = SCREEN_WIDTH - (right.length() * charWidth) - 5;
            drawText( g, right, softKeyRightX,  softKeyY + 2,  Graphics.TOP | Graphics.LEFT, 0, false);
        }
        // Leaves the highlight metrics selected for whatever is drawn next.
        setFontMetrics(0);
    }

    private void drawMenu(Graphics g) {
        // The sound menu moves menuY down by one line under its heading for this draw only; it is
        // restored at the end so the next paint starts from the same place.
        int oldMenuY = menuY;
        setFontMetrics(0);

        if (state == SOUND_OPTIONS_MENU_STATE) {

            drawText( g, "SOUNDS", SCREEN_WIDTH / 2, menuY  - 20 , Graphics.TOP | Graphics.HCENTER, 0, true);

            oldMenuY = menuY;
            menuY += lineHeight + 5;
            setFontMetrics(1);
        }

        if( state == GAME_OPTIONS_MENU_STATE ) {

            drawText( g, "GAME OPTIONS", SCREEN_WIDTH / 2, menuY - 10 - 16, Graphics.TOP | Graphics.HCENTER, 0, true);
            setFontMetrics(1);
        }

        if( state == HIGH_SCORE_TABLE_STATE ) {

                // The high-score screen lays out its title, optional subtitle and rows at fixed
                // offsets above menuY, centred on the full screen.
                drawText( g, "HIGH SCORE", SCREEN_WIDTH / 2, menuY - lineHeight - lineHeight - 40 - 16, Graphics.TOP | Graphics.HCENTER, 0, true);

                if (showScores) {

                    drawText( g, menuItems[state][0], SCREEN_WIDTH / 2, menuY - lineHeight - lineHeight - 40, Graphics.TOP | Graphics.HCENTER, 1, false);
                }
            for(int i = 0; i < itemCount; i++) {
                // While the score table shows, the labels are hidden and the markers are painted
                // at their last positions.
                if( showScores ) {

                    if(i == selectedItem) {
                        selectorLeft.paint(g);
                        selectorRight.paint(g);
                    }

                } else {
                    if(i == selectedItem) {

                        // The markers sit 18 px left of and just right of the label's estimated
                        // width, 2 px above the row.
                        selectorLeft.setPosition(SCREEN_WIDTH / 2 - (menuItems[state][i].length() * charWidth) / 2 - 18 , menuY - lineHeight - lineHeight - 40 + i * (lineHeight + 4) -2 );
                        selectorRight.setPosition(SCREEN_WIDTH/2 + (menuItems[state][i].length() * charWidth) / 2, menuY - lineHeight - lineHeight - 40 + i * (lineHeight + 4) -2 );

                        selectorLeft.paint(g);
                        selectorRight.paint(g);
                    }
                    drawText( g,  menuItems[state][i], SCREEN_WIDTH / 2, menuY - lineHeight - lineHeight - 40 + i * (lineHeight + 4)  ,  Graphics.TOP | Graphics.HCENTER, 1, false);
               }
            }
        } else {
            // Other menus are centred at x 240, on the right half over the splash image, with the
            // same five-pass outline as the scrolling text.
            for(int i = 0; i < itemCount; i++ ) {

                if( i == selectedItem ) {

                    selectorLeft.setPosition(SCREEN_WIDTH / 2 - (menuItems[state][i].length() * charWidth) / 2 -18 + 80, menuY + i * (lineHeight + 4) -2 );
                    selectorRight.setPosition(SCREEN_WIDTH/2 + (menuItems[state][i].length() * charWidth) / 2 + 80, menuY + i * (lineHeight + 4) -2 );

                    selectorLeft.paint(g);
                    selectorRight.paint(g);
                }
                drawText(g,  menuItems[state][i],  159 + 80, menuY + i * (lineHeight + 4) - 1, Graphics.HCENTER | Graphics.TOP, 1, true);
                drawText(g,  menuItems[state][i],  159 + 80, menuY + i * (lineHeight + 4) + 1, Graphics.HCENTER | Graphics.TOP, 1, true);

                drawText(g,  menuItems[state][i],  161 + 80, menuY + i * (lineHeight + 4) - 1, Graphics.HCENTER | Graphics.TOP, 1, true);
                drawText(g,  menuItems[state][i],  161 + 80, menuY + i * (lineHeight + 4) + 1, Graphics.HCENTER | Graphics.TOP, 1, true);

                drawText(g,  menuItems[state][i],  160 + 80, menuY + i * (lineHeight + 4) , Graphics.HCENTER | Graphics.TOP, 1, false);
            }
        }

        // The main and pause menus offer SELECT only; the quit state adds BACK; the others offer
        // BACK only.
        if( state == MAIN_MENU_STATE || state == PAUSE_GAME_MENU_STATE ) {
            drawSoftKeys( g, "SELECT", null );
        } else if( state == QUIT_GAME_STATE ) {
            drawSoftKeys( g, "SELECT", "BACK" );
        } else {
            drawSoftKeys( g, null, "BACK" );
        }

        if( state == SOUND_OPTIONS_MENU_STATE ) {
            menuY = oldMenuY;
        }
    }

    // Score Record program
    private void loadScores( String storeName, String[] names, int[] scores, RecordStore store) {
        try {
            // An empty store is filled with five default "XXX" records of value 0, which also
            // fills the arrays.
            if(store.getNumRecords() == 0 ) {
                saveScores( true, storeName, names, scores, store );
                return;
            }

            byte[] data;

            // Enumerates records sorted in ascending order by compare.
            RecordEnumeration re = store.enumerateRecords( null, this, false);

            ByteArrayInputStream bais;
            DataInputStream dis;
            // Ascending records fill the arrays from slot 4 down to slot 0, leaving the highest
            // value at index 0.
            int i = 4;

            // Records arrive lowest first, so the table is filled from the bottom
            while( re.hasNextElement() ) {
                data = re.nextRecord();
                bais = new ByteArrayInputStream(data, 0, data.length);
                dis = new DataInputStream(bais);
                // Record layout is an int value followed by a UTF name, matching saveScores.
                scores[i] = dis.readInt();
                names[i] = dis.readUTF();
                dis.close();
                i--;
            }
            // The store is closed after each load; saveScore and saveCombo reopen it before their
            // next use.
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Record Store problem " + e);
        }
    }

    private static void saveScores( boolean defaultScores, String storeName, String[] names, int[] scores, RecordStore store){
        try{
            ByteArrayOutputStream baos ;
            DataOutputStream dos;

            // A real save deletes and recreates the store, then writes all five entries again.
            // Reassigning store only changes this local copy, so callers reopen their own field
            // afterwards.
            if(!defaultScores) {
                RecordStore.deleteRecordStore( storeName );
                store = RecordStore.openRecordStore(storeName, true);
            }
            byte[] array ;
            int i = 0;
            while (i < 5) {
                if(defaultScores) {
                    // Default mode overwrites the arrays with "XXX" and 0 before writing them out.
                    names[i] = "XXX";
                    scores[i] = 0;
                }
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeInt(scores[i]);
                dos.writeUTF(names[i]);
                dos.close();
                array = baos.toByteArray();
                store.addRecord(array, 0, array.length);
                i++;
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Record Store Writing exception " + e);
        }
    }

    private boolean qualifiesForScore(int score) {

        // Compares against the lowest entry; a score of 0 qualifies while the table still holds
        // only defaults.
        if(score >= scoreValues[4]) return true;

        return false;
    }

    private boolean qualifiesForCombo(int combo) {

        // A zero combo never qualifies, even against default entries of 0.
        if(combo == 0) return false;
        if(combo >= comboValues[4]) return true;

        return false;
    }

    private void saveScore(int score) {
        // Replaces the lowest entry and lets the reload re-sort it. For example, [50,40,30,20,10]
        // with 35 becomes [50,40,35,30,20]. The stored name is the full six-character buffer,
        // trailing spaces included.
        scoreValues [4] = score;
        scoreNames[4] = new String(nameBuffer);
        try {
            saveScores(false, "HighScoreSnake", scoreNames, scoreValues, scoreStore);
            scoreStore = RecordStore.openRecordStore("HighScoreSnake", true);
            loadScores("HighScoreSnake", scoreNames, scoreValues, scoreStore);
        } catch (Exception e) {
            System.out.println(" Exception at record store " + e.getMessage() );
        }

    }

    private void saveCombo(int combo) {
        // Same replace, rewrite, reopen and reload steps as saveScore, using the combo store and
        // arrays.
        comboValues [4] = combo;
        comboNames[4] = new String(nameBuffer);

        try {
            saveScores(false, "HighCombosSnake", comboNames, comboValues, comboStore);
            comboStore = RecordStore.openRecordStore("HighCombosSnake", true);
            loadScores("HighCombosSnake", comboNames, comboValues, comboStore);
        } catch (Exception e) {
            System.out.println(" Exception at record store " + e.getMessage());
        }

    }

    private void drawComboTable(Graphics g) {
        setFontMetrics(1);
        int i = 0;
        while (i < 5) {

            if (comboValues[i] > 0) {

                // Rows sit 4 px lower than the score table's rows; names go at x 130 and values at
                // x 190.
                drawText(g, "" + comboNames[i], 130, 95 + 2 * lineHeight + i * (lineHeight + 4), Graphics.TOP | Graphics.LEFT, 1, false);
                drawText(g, "" + comboValues[i], 190, 95 + 2 * lineHeight + i * (lineHeight + 4), Graphics.TOP | Graphics.LEFT, 1, false);
            }
            i++;
        }
    }

    /* compare method for record store */
    public final int compare(byte[] b1, byte[] b2) {
        // Only the leading int of each record is read; the names play no part in the order.
        ByteArrayInputStream bais1 = new ByteArrayInputStream(b1);
        DataInputStream dis1 = new DataInputStream(bais1);
        ByteArrayInputStream bais2 = new ByteArrayInputStream(b2);
        DataInputStream dis2 = new DataInputStream(bais2);

        // If a read fails, that side's value stays 0.
        int score1 = 0, score2 = 0;

        try {
            score1 = dis1.readInt();
            score2 = dis2.readInt();
        } catch (EOFException eof) {
            System.out.println(eof);
            eof.printStackTrace();
        } catch (IOException io) {
            System.out.println(io);
            io.printStackTrace();
        }

        // A smaller value PRECEDES, so the enumeration runs from lowest to highest, which is the
        // order loadScores relies on.
        if (score1 == score2) {
            return RecordComparator.EQUIVALENT;
        } else if (score1 < score2) {
            return RecordComparator.PRECEDES;
        } else {
            return RecordComparator.FOLLOWS;
        }
    }

    private void loadSounds() {
        int i = 0;
        // Chooses the starting track; the chosen index is stored at the end so reloadSound picks a
        // different one.
        int index = nextRandom(3);
        // -1 marks that nothing has started yet, which stopSound checks. It is set first, so a
        // player that cannot be created leaves it so.
        activePlayer = -1;
        try {
            // Only one player is kept. realize and prefetch happen here, so run's start does not
            // need to load the MIDI data.
            players = new Player[1];
            while (i < 1) {
                InputStream is = getClass().getResourceAsStream(midiPaths[index]);
                players[i] = Manager.createPlayer(is, "audio/midi");
                players[i].realize();
                players[i].prefetch();
                i++;
            }
            // Starts at volume level 1, which sets the control to 30.
            volumeLevel = 1;
             setVolume( 0 );
        } catch (Exception e) {
            System.out.println(" Exception at loading sound " + e.getMessage());
        }
        lastSoundIndex = index;
    }

    private void reloadSound() {
        int index = nextRandom(3);
        // Draws again until the index differs from the last one, so consecutive rounds load
        // different entries.
        while (index == lastSoundIndex) {
            index = nextRandom(3);
        }
        try {
                // The old player is stopped and closed before the new one replaces it in slot 0.
                players[0].stop();
            players[0].close();
            InputStream is = getClass().getResourceAsStream(midiPaths[index]);
            players[0] = Manager.createPlayer(is, "audio/midi");
            players[0].realize();
            players[0].prefetch();
            // The new player has its own VolumeControl, so the current level is applied again.
            setVolume( 0 );

        } catch (Exception e) {
            System.out.println(" Exception in reinitialising sounds " + e.getMessage());
        }
        lastSoundIndex = index;
    }

    private void setVolume( int index ) {
       // The level comes only from volumeLevel: 1, 2 and 3 give 30, 60 and 90 on the 0 to 100
       // scale, and 0 leaves the level unchanged.
       if( volumeLevel != 0 && players[0] != null ) {
            volumeControl = (VolumeControl) players[0].getControl("VolumeControl");
            volumeControl.setLevel( 30 * volumeLevel );
        }
    }

    private void stopSound() {
        try {
            // Skips the call when nothing has started yet or the player is already CLOSED; other
            // failures are logged.
            if( activePlayer != -1 && players[activePlayer].getState() != Player.CLOSED ) {
                players[activePlayer].stop();
            }
        } catch (Exception e) {
            System.out.println(" Stop sound exception " + e.getMessage());
        }
    }

    private void initGame() {
    	 // Created layers here
        try{

             layers = new LayerManager();
             // The engine gets this canvas, which offers getLayers and isKeyDown. It is configured
             // before init.
             game = new DanceEngine(this);
             configureGame(startLevel);
             game.init();

             dancerImage = Image.createImage("/dancer.png");
             // Frames are 182 by 214. The position puts the dancer at the right edge, 10 px above
             // the bottom: (320 - 182, 240 - 214 - 10) = (138, 16).
             dancerSprite = new Sprite( dancerImage, 182, 214);
             dancerSprite.setFrameSequence(dancerFrames);
             dancerSprite.setPosition( SCREEN_WIDTH - dancerSprite.getWidth(), SCREEN_HEIGHT - dancerSprite.getHeight() - 10 );

             floorSprites = new Sprite[1];
             // One full-width 320 by 40 floor strip along the bottom 40 px.
             floorSprites[0] = new Sprite(Image.createImage("/floor.png"), 320 ,40 );
             floorSprites[0].setPosition(0, 200 );
             frameCount = 0;
             comboFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_LARGE);
             resetGameRound();

    }catch(Exception e){
        System.err.println(e);
        e.printStackTrace();
       }

    }

      private void resetGameRound() {

        // Applies the current startLevel before reset, so a change in the options menu takes
        // effect at the next round.
        configureGame(startLevel);
        game.reset();
        keyStatesPrev = 0;

       // Reads the current keys into the now mask, so a key still held from the menu does not
       // count as a new press on the first tick.
       keyStatesNow = getKeyStates();
    }

      private void configureGame(int startLevel) {

        // Every level uses 100 arrows. Spawn intervals work out to 12, 10, 8, 7 and 6 for levels 1
        // to 5, with speeds 2, 2, 4, 5 and 6. Other level values change only the arrow total.
        game.setArrowTotal( 100 );
        switch (startLevel) {
            case 1:
            case 2:
                game.setSpeed( 2 );

                game.setSpawnInterval((14 - (startLevel << 1)));
                break;

            case 3:
                game.setSpeed( 4 );
                game.setSpawnInterval((14 - (startLevel << 1)));
                break;

            case 4:
                game.setSpeed( 5 );
                game.setSpawnInterval((15 - (startLevel << 1)));
                break;
            case 5:
                game.setSpeed( 6 );
                game.setSpawnInterval((16 - (startLevel << 1)));
                break;
        }

    }

     // Linear congruential generator on a 24-bit state
     public static int nextRandom( int amount )
	{
		// The state is kept to 24 bits. The value shifted right by 8 is nonnegative, so the result
		// lies in 0 to amount - 1, and amount must be positive.
		return ( ( randomSeed = ( (11 + ( randomSeed * -554899859 )) & 16777215 ) ) >>> 8 ) % amount;
	}

    	private void drawGame( Graphics g )
	{
        int comboColor;

        g.drawImage( backgroundImage, 0, 0, 0 );

      // The floor and dancer animate only during play; the results screen shows just the
      // background.
      if(state != RELEASE_STATE ){

        // On every fifth tick the floor advances a frame and is hidden for that tick, which makes
        // it flash.
        if(frameCount % 5 == 0)
        {
        	floorSprites[0].nextFrame();
            floorSprites[0].setVisible(false);
        }else{
        	floorSprites[0].setVisible(true);
        }

        floorSprites[0].paint(g);

        // The dancer advances every fifth tick, so its 25-step sequence takes 125 ticks, about
        // five seconds at 40 ms per tick.
        if(frameCount % 5 == 0)
        {
         dancerSprite.nextFrame();
        }
        dancerSprite.paint(g);

      }

            // A combo of 5 or more shows a banner whose colour brightens by band: grey at 5 to 9,
            // lighter grey at 10 to 19, white at 20 to 29, green at 30 and above.
            if(state != RELEASE_STATE &&  game.combo >= 5){

         nextRandom(3);


            if( game.combo < 10){
                comboColor = 0xff888888;
            }else if( game.combo < 20){
                comboColor = 0xffaaaaaa;
            }else if( game.combo < 30){
                comboColor = 0xffffffff;
            }else if( game.combo < 40){
                comboColor = 0xff55cc55;
            } else {
                comboColor = 0xff00ff00;
            }


             // The caller's font is saved and restored so the large italic combo font does not
             // reach later text.
             Font savedFont = g.getFont();

             g.setColor(comboColor);

             g.setFont( comboFont );

             g.drawString( "Combo: " + game.combo, 30, 120, 0);

             g.setFont( savedFont);
             g.setColor( 0xffffffff );
            }


      // Arrows are painted only during play, then the layer manager's layers on top.
      if(state != RELEASE_STATE) game.paint(g);

        layers.paint(g, 0, 0);

      if(this.state == RELEASE_STATE)
        {
          drawSoftKeys(g, null, "CONTINUE");
        }else{
        	drawSoftKeys(g, null, "PAUSE");
        }
     }

   private void drawResults( Graphics g ) {

        // Fixes the text colour for the panel; 18 resolves to the steady colour in drawText.
        blinkCounter  = 18;
        g.drawImage(lineImageOne, 0, 222, 0);
        // Tiles the fill image on odd offsets from y 71 to 221, between the top border at 70 and
        // the bottom border at 222.
        for(int i = 1; i < 152; i+=2 )
        g.drawImage(lineImageTwo, 0, 70 + i, 0 );
        g.drawImage(lineImageOne, 0, 70, 0 );

        // Each label is centred at about x 160 and each value is drawn from x 220.
        drawText( g, "SCORE: " + game.getScore() + " FROM " + game.getTotalArrows() + "." , 160, 80, Graphics.TOP | Graphics.HCENTER, 1, false );
        drawText( g, "MAX COMBO :", 160, 103, Graphics.TOP | Graphics.HCENTER, 1, false );
        drawText( g, " " + game.getMaxCombo() + "", 220, 103, Graphics.TOP | Graphics.LEFT, 1, false);
        drawText( g, "PERFECTS  :", 157, 118, Graphics.TOP | Graphics.HCENTER, 1, false);
        drawText( g, " "+ game.getPerfects() + "", 220, 118, Graphics.TOP | Graphics.LEFT, 1, false );
        drawText( g, "GREATS    :", 160, 133, Graphics.TOP | Graphics.HCENTER, 1, false );
        drawText( g, " "+ game.getGreats()+ "", 220, 133, Graphics.TOP | Graphics.LEFT, 1, false );
        drawText( g, "GOODS     :", 157, 146, Graphics.TOP | Graphics.HCENTER, 1, false );
        drawText( g, " "+ game.getGoods()+ "", 220, 146, Graphics.TOP | Graphics.LEFT, 1, false );
        drawText( g, "OKAYS     :", 160, 160, Graphics.TOP | Graphics.HCENTER, 1, false );
        drawText( g, " "+ game.getOkays() + "", 220, 160, Graphics.TOP | Graphics.LEFT, 1, false );
        drawText( g, "MISSES    :", 157, 175, Graphics.TOP | Graphics.HCENTER, 1, false);
        drawText( g, " "+ game.getMisses() + "", 220, 175, Graphics.TOP | Graphics.LEFT, 1, false );

    }

     public final LayerManager getLayers()
	{
             return layers;
	}

        // True only on the frame in which the key went down
        public final boolean isKeyDown( int key )
	{
             // Compares the masks that run saved before and after polling; a key held for three
             // ticks returns true only on the first.
             if( ( keyStatesNow & key ) != 0 && ( keyStatesPrev & key ) == 0 ){
                return true;
            }

             return false;
	}
}
