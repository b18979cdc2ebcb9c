/*
 * Arrows are created at the bottom of the canvas and move up by speed pixels each tick. They are
 * removed either by a judged press or as a miss once they pass the widest window above the target.
 * Callers run init before the first spawn or paint, set the total, speed and interval, then call
 * reset and start, and then call update once per tick with paint after it. The arrows Vector and
 * the LayerManager hold the same sprites, and remove and reset keep the two in step. The combo,
 * counts and lastWord fields feed the result getters and the word that paint draws.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * The dance round: arrows rise in four lanes to the target arrows near the top, and a lane's key
 * press is judged by how far that lane's nearest arrow is from its target.
 */
public class DanceEngine {

    /**
     * Lanes left to right: left, down, up, right. The frames of a1.png and a2.png follow the same
     * order.
     */
    private static final int[] LANE_KEYS =
    {
        GameCanvas.LEFT_PRESSED, GameCanvas.DOWN_PRESSED, GameCanvas.UP_PRESSED, GameCanvas.RIGHT_PRESSED
    };
    /**
     * Both the sprite frame size in a2.png and the width of each target frame in a1.png, which
     * paint crops at lane * 24.
     */
    private static final int ARROW_SIZE = 24;
    /**
     * Lane x positions are 8 + lane * 30, which gives 8, 38, 68 and 98, with a 6-pixel gap between
     * arrows.
     */
    private static final int LANE_X = 8;
    private static final int LANE_STEP = 30;
    /**
     * Every judged distance is taken between a sprite's top edge and this row.
     */
    private static final int TARGET_Y = 12;

    /**
     * Nested windows, in pixels from the target, for PERFECT, GREAT, GOOD and OKAY. The widest is
     * smaller than one arrow.
     */
    private static final int WIDEST = 20;
    /**
     * Windows are tested in order, so distance 10 fails 3 and 8 and stops at 14, which is GOOD.
     */
    private static final int[] WINDOWS = { 3, 8, 14, WIDEST };
    /**
     * The indices match WINDOWS with MISS added at 4, and counts is sized from this array.
     */
    private static final String[] WORDS = { "PERFECT", "GREAT", "GOOD", "OKAY", "MISS" };
    private static final int MISS = 4;
    /**
     * The number of updates the last word stays drawn.
     */
    private static final int WORD_TICKS = 15;

    /**
     * Counts consecutive non-miss judgements; a miss or reset sets it back to 0.
     */
    public int combo;

    private CheerleaderCanvas canvas;
    private LayerManager layers;
    /**
     * The row where arrows spawn.
     */
    private int startY;
    private Image targetImage;
    private Image arrowImage;
    private Vector arrows = new Vector();

    /**
     * The round settings below are kept across reset, so they only need setting again when they
     * change.
     */
    private int arrowTotal;
    private int speed;
    private int spawnInterval;
    /**
     * Update returns at once until start sets this, and reset clears it again.
     */
    private boolean playing;
    private int spawnTimer;
    private int spawned;
    private int score;
    private int maxCombo;
    private int[] counts = new int[WORDS.length];
    /**
     * A value of -1 means no word has been judged yet, so paint draws none.
     */
    private int lastWord = -1;
    private int wordTimer;

    public DanceEngine(CheerleaderCanvas canvas) {
        // The other constructor leaves canvas null, so a subclass built through it has to override
        // isKeyDown.
        this(canvas.getLayers(), canvas.getHeight());
        this.canvas = canvas;
    }

    /**
     * For a canvas of another size: arrows start at its bottom edge, bottom.
     */
    protected DanceEngine(LayerManager layers, int bottom) {
        this.layers = layers;
        // Puts an arrow's bottom edge on the bottom edge of the canvas.
        startY = bottom - ARROW_SIZE;
    }

    protected boolean isKeyDown(int key) {
        return canvas.isKeyDown(key);
    }

    /**
     * The result is used both as the lane index and as the sprite frame, so it must be from 0 to
     * 3.
     */
    protected int nextLane() {
        return CheerleaderCanvas.nextRandom(LANE_KEYS.length);
    }

    public void init() throws IOException {
        targetImage = Image.createImage("/a1.png");
        arrowImage = Image.createImage("/a2.png");
    }

    public void setArrowTotal(int total) {
        arrowTotal = total;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setSpawnInterval(int ticks) {
        spawnInterval = ticks;
    }

    public void reset() {
        // The sprites leave the layer first, because after removeAllElements there is nothing left
        // to walk.
        for (int i = 0; i < arrows.size(); i++) {
            layers.remove((Sprite) arrows.elementAt(i));
        }
        arrows.removeAllElements();
        playing = false;
        spawned = 0;
        score = 0;
        combo = 0;
        maxCombo = 0;
        for (int i = 0; i < counts.length; i++) {
            counts[i] = 0;
        }
        lastWord = -1;
    }

    public void start() {
        playing = true;
        // The first update spawns an arrow at once.
        spawnTimer = 0;
    }

    /**
     * One tick: judges the lanes whose keys went down, moves the arrows up, counts those gone past
     * their target as misses, and spawns the next arrow when its time has come.
     */
    public void update() {
        if (!playing) {
            return;
        }
        // Presses are judged before the arrows move, so a press sees the positions from the
        // previous tick.
        for (int lane = 0; lane < LANE_KEYS.length; lane++) {
            if (isKeyDown(LANE_KEYS[lane])) {
                judge(lane);
            }
        }
        // The loop walks backwards because remove deletes from the Vector, and a forward loop
        // would skip the element after each removal.
        for (int i = arrows.size() - 1; i >= 0; i--) {
            Sprite arrow = (Sprite) arrows.elementAt(i);
            arrow.move(0, -speed);
            // Misses an arrow more than 20 pixels above its target: at y = -9, 12 - (-9) = 21.
            if (TARGET_Y - arrow.getY() > WIDEST) {
                remove(arrow, MISS);
            }
        }
        // Short-circuit evaluation means the timer counts down only while arrows remain to spawn.
        // After start it goes from 0 to -1 and spawns at once, then waits spawnInterval ticks. An
        // interval of 0 or less spawns on every tick.
        if (spawned < arrowTotal && --spawnTimer <= 0) {
            int lane = nextLane();
            Sprite arrow = new Sprite(arrowImage, ARROW_SIZE, ARROW_SIZE);
            arrow.setFrame(lane);
            arrow.setPosition(LANE_X + lane * LANE_STEP, startY);
            layers.append(arrow);
            arrows.addElement(arrow);
            spawned++;
            spawnTimer = spawnInterval;
        }
        // Paint hides the word once this reaches 0.
        if (wordTimer > 0) {
            wordTimer--;
        }
    }

    /**
     * Judges a press in one lane on that lane's arrow nearest its target. A press with no arrow
     * inside the widest window judges nothing.
     */
    void judge(int lane) {
        Sprite nearest = null;
        // Starting at 21 admits only arrows within 20 pixels. The strict < keeps the earlier arrow
        // in Vector order on a tie.
        int distance = WIDEST + 1;
        for (int i = 0; i < arrows.size(); i++) {
            Sprite arrow = (Sprite) arrows.elementAt(i);
            // The absolute value judges arrows below and above the target alike.
            int d = Math.abs(arrow.getY() - TARGET_Y);
            if (arrow.getFrame() == lane && d < distance) {
                nearest = arrow;
                distance = d;
            }
        }
        if (nearest != null) {
            int word = 0;
            // The loop always stops, because judge only reaches here with distance at most WIDEST,
            // which is WINDOWS[3].
            while (distance > WINDOWS[word]) {
                word++;
            }
            remove(nearest, word);
        }
    }

    private void remove(Sprite arrow, int word) {
        arrows.removeElement(arrow);
        layers.remove(arrow);
        // Each hit adds 1 to the score whatever its word.
        counts[word]++;
        if (word == MISS) {
            combo = 0;
        } else {
            score++;
            combo++;
            if (combo > maxCombo) {
                maxCombo = combo;
            }
        }
        // Misses set lastWord too, so MISS is shown.
        lastWord = word;
        wordTimer = WORD_TICKS;
    }

    public void paint(Graphics g) {
        for (int lane = 0; lane < LANE_KEYS.length; lane++) {
            g.drawRegion(targetImage, lane * ARROW_SIZE, 0, ARROW_SIZE, ARROW_SIZE, Sprite.TRANS_NONE,
                LANE_X + lane * LANE_STEP, TARGET_Y, Graphics.TOP | Graphics.LEFT);
        }
        if (lastWord >= 0 && wordTimer > 0) {
            g.setColor(0xffffff);
            // The word is centred on the span of the four lanes: x = 8 + (90 + 24) / 2 = 65 and y
            // = 12 + 24 + 4 = 40.
            g.drawString(WORDS[lastWord], LANE_X + (3 * LANE_STEP + ARROW_SIZE) / 2, TARGET_Y + ARROW_SIZE + 4,
                Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * The round is over when the spawned count equals the total and this is 0.
     */
    public int getActiveArrowCount() {
        return arrows.size();
    }

    public int getSpawnedArrowCount() {
        return spawned;
    }

    public int getTotalArrows() {
        return arrowTotal;
    }

    public int getScore() {
        return score;
    }

    public int getMaxCombo() {
        return maxCombo;
    }

    public int getPerfects() {
        return counts[0];
    }

    public int getGreats() {
        return counts[1];
    }

    public int getGoods() {
        return counts[2];
    }

    public int getOkays() {
        return counts[3];
    }

    public int getMisses() {
        return counts[MISS];
    }
}
