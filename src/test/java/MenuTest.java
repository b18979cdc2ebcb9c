/*
 * Each test selects a main menu row, waits on canvas.state and checks private fields of the canvas
 * read by reflection. It then returns to the main menu for the next test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * The menu jobs, each on the running game from the main menu back to it.
 */
public class MenuTest extends InMainMenu {

    @Test
    public void gameOptionsOpensOnTheLevelStoredWithBack() throws Exception {
        // Row 1 opens the game options.
        host.choose(1);
        host.waitFor(CheerleaderCanvas.GAME_OPTIONS_MENU_STATE);
        assertEquals(0, host.intField("selectedItem"));
        host.action(Canvas.DOWN);
        host.action(Canvas.DOWN);
        // Back stores the selection: two DOWN presses from item 0 reach item 2, which is stored as
        // startLevel 3.
        host.key(Host.RIGHT_SOFT);
        host.waitFor(CheerleaderCanvas.MAIN_MENU_STATE);
        assertEquals(3, host.intField("startLevel"));

        host.choose(1);
        host.waitFor(CheerleaderCanvas.GAME_OPTIONS_MENU_STATE);
        // The menu reopens on the stored level, one less than startLevel.
        assertEquals(2, host.intField("selectedItem"));
        host.key(Host.RIGHT_SOFT);
    }

    @Test
    public void soundsOffTurnsSoundOffAndLowToHighTurnItOn() throws Exception {
        // YES on the startup question turned sound on.
        assertEquals(1, host.intField("soundState"));
        host.choose(3);
        host.waitFor(CheerleaderCanvas.SOUND_OPTIONS_MENU_STATE);
        // Opens on LOW, the level sound is on at.
        assertEquals(1, host.intField("selectedItem"));
        // UP from LOW reaches item 0, which sets soundState to 0.
        host.action(Canvas.UP);
        assertEquals(0, host.intField("soundState"));
        // Three DOWN presses from item 0 reach item 3, so the item index equals both soundState
        // and volumeLevel.
        host.action(Canvas.DOWN);
        host.action(Canvas.DOWN);
        host.action(Canvas.DOWN);
        assertEquals(3, host.intField("soundState"));
        assertEquals(3, host.intField("volumeLevel"));
        host.key(Host.RIGHT_SOFT);
        host.waitFor(CheerleaderCanvas.MAIN_MENU_STATE);
    }

    @Test
    public void helpAndAboutScrollWhileLinesRemain() throws Exception {
        int[] rows = { 4, 5 };
        int[] pages = { CheerleaderCanvas.HELP_PAGE_STATE, CheerleaderCanvas.ABOUT_PAGE_STATE };
        for (int p = 0; p < rows.length; p++) {
            host.choose(rows[p]);
            host.waitFor(pages[p]);
            // Gives the page time before lineCount and visibleLines are read.
            Thread.sleep(100);
            int lines = host.intField("lineCount");
            int visible = host.intField("visibleLines");
            assertTrue(lines > visible);
            // The presses run past the end, but scrolling stops at the last full page: with 20
            // lines and 8 visible, the offset stops at 12.
            for (int i = 0; i < lines; i++) {
                host.action(Canvas.DOWN);
            }
            assertEquals(lines - visible, host.intField("scrollOffset"));
            host.action(Canvas.UP);
            assertEquals(lines - visible - 1, host.intField("scrollOffset"));
            host.key(Host.RIGHT_SOFT);
            host.waitFor(CheerleaderCanvas.MAIN_MENU_STATE);
        }
    }

    @Test
    public void highScoresShowsTheTableChosen() throws Exception {
        host.choose(2);
        host.waitFor(CheerleaderCanvas.HIGH_SCORE_TABLE_STATE);
        // Selecting item 0 sets showScores. Moving DOWN and selecting switches to showCombos and
        // clears showScores.
        host.key(Host.LEFT_SOFT);
        assertTrue(((Boolean) Host.field(host.canvas, "showScores")).booleanValue());
        host.action(Canvas.DOWN);
        host.key(Host.LEFT_SOFT);
        assertFalse(((Boolean) Host.field(host.canvas, "showScores")).booleanValue());
        assertTrue(((Boolean) Host.field(host.canvas, "showCombos")).booleanValue());
        host.key(Host.RIGHT_SOFT);
        host.waitFor(CheerleaderCanvas.MAIN_MENU_STATE);
    }

    @Test
    public void hiddenCanvasAsksToContinueAndSelectRestoresTheScreen() throws Exception {
        host.choose(4);
        host.waitFor(CheerleaderCanvas.HELP_PAGE_STATE);
        Display display = Display.getDisplay(host.midlet);
        // Covering the canvas with another screen puts it in the state waited for here.
        display.setCurrent(new Form("Call"));
        host.waitFor(30);
        display.setCurrent(host.canvas);
        Thread.sleep(300);
        // Showing the canvas again leaves that state unchanged; only LEFT_SOFT returns to the help
        // page.
        assertEquals(30, host.canvas.state);
        host.key(Host.LEFT_SOFT);
        host.waitFor(CheerleaderCanvas.HELP_PAGE_STATE);
        host.key(Host.RIGHT_SOFT);
    }
}
