/*
 * Builds a fresh DanceEngine on the running canvas for each test and drives it by calling update
 * and judge directly, with no key events. Speed 1 moves arrows one pixel per tick, so the tests
 * can stop an arrow at an exact distance. The private arrows Vector is read through Host.field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of a round, on an engine of the running canvas driven tick by tick while the canvas
 * stays in its main menu.
 */
public class DanceEngineTest extends InMainMenu {

    /**
     * Must equal DanceEngine's private TARGET_Y.
     */
    private static final int TARGET_Y = 12;

    private DanceEngine engine;

    @Before
    public void newEngine() throws Exception {
        engine = new DanceEngine(host.canvas);
        engine.init();
        engine.setSpeed(1);
        engine.setSpawnInterval(30);
    }

    private Sprite arrow(int index) throws Exception {
        // Index 0 is the oldest arrow still on screen.
        return (Sprite) ((Vector) Host.field(engine, "arrows")).elementAt(index);
    }

    /** Starts a round of one arrow and moves it to the given distance below its target. */
    private int arrowAt(int distance) throws Exception {
        engine.setArrowTotal(1);
        // Reset clears the earlier counts, so each assertion in a test sees only the last
        // judgement.
        engine.reset();
        engine.start();
        // The first update spawns the arrow, and each later one raises it by exactly 1 pixel until
        // it is at TARGET_Y + distance.
        engine.update();
        while (arrow(0).getY() > TARGET_Y + distance) {
            engine.update();
        }
        return arrow(0).getFrame();
    }

    @Test
    public void pressIsJudgedByDistanceFromTheTarget() throws Exception {
        // Distances 0, 6, 12 and 18 fall into the PERFECT, GREAT, GOOD and OKAY windows of 3, 8,
        // 14 and 20.
        engine.judge(arrowAt(0));
        assertEquals(1, engine.getPerfects());
        engine.judge(arrowAt(6));
        assertEquals(1, engine.getGreats());
        engine.judge(arrowAt(12));
        assertEquals(1, engine.getGoods());
        engine.judge(arrowAt(18));
        assertEquals(1, engine.getOkays());
        // This score of 1 comes only from the OKAY, because arrowAt reset the earlier ones.
        assertEquals(1, engine.getScore());
        assertEquals(0, engine.getActiveArrowCount());

        // At 22 pixels the arrow is outside the widest window, so neither its own lane nor another
        // lane judges anything.
        int lane = arrowAt(22);
        engine.judge(lane);
        engine.judge((lane + 1) % 4);
        assertEquals(1, engine.getActiveArrowCount());
        assertEquals(0, engine.getScore() + engine.getMisses());
    }

    @Test
    public void missResetsComboAndMaxComboStays() throws Exception {
        engine.setArrowTotal(3);
        engine.reset();
        engine.start();
        for (int hits = 0; hits < 2; hits++) {
            // Each pass waits until an arrow exists and has reached the target, so judge scores a
            // PERFECT.
            while (engine.getActiveArrowCount() == 0 || arrow(0).getY() > TARGET_Y) {
                engine.update();
            }
            engine.judge(arrow(0).getFrame());
        }
        assertEquals(2, engine.combo);
        // The third arrow is never pressed and becomes a miss once it rises past 20 pixels above
        // its target.
        while (engine.getMisses() == 0) {
            engine.update();
        }
        assertEquals(0, engine.combo);
        assertEquals(2, engine.getMaxCombo());
        assertEquals(2, engine.getScore());
    }

    @Test
    public void spawningStopsAtTheTotalAndTheRoundEndsAfterTheLastArrow() throws Exception {
        engine.setArrowTotal(5);
        engine.setSpeed(6);
        engine.setSpawnInterval(3);
        engine.reset();
        // Before start, update does nothing, so no arrow spawns.
        engine.update();
        assertEquals(0, engine.getSpawnedArrowCount());

        engine.start();
        boolean ended = false;
        for (int tick = 0; tick < 200 && !ended; tick++) {
            engine.update();
            assertTrue(engine.getSpawnedArrowCount() <= 5);
            ended = engine.getActiveArrowCount() == 0 && engine.getSpawnedArrowCount() != 0;
            // The round may only look over once all 5 arrows have gone as misses.
            assertFalse(ended && engine.getMisses() < 5);
        }
        assertTrue(ended);
        assertEquals(5, engine.getMisses());
    }
}
