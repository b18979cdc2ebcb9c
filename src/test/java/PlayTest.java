/*
 * Each test plays through the shared game with key presses, waiting on canvas.state. It reads the
 * round's DanceEngine and the high-score names by reflection, and ends back in the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * Play, the pause menu, results and name entry, each from the main menu back to it.
 */
public class PlayTest extends InMainMenu {

    @Test
    public void roundWithNoPressesEndsInMissesAndTheEntryReachesTheTable() throws Exception {
        host.choose(1);
        host.waitFor(CheerleaderCanvas.GAME_OPTIONS_MENU_STATE);
        // One UP changes the stored level before play, and the round that follows has 100 arrows,
        // as checked below.
        host.action(Canvas.UP);
        host.key(Host.RIGHT_SOFT);
        host.waitFor(CheerleaderCanvas.MAIN_MENU_STATE);

        host.choose(0);
        host.waitFor(CheerleaderCanvas.IN_GAME_STATE);
        // No key is pressed, so every arrow rises past its window. The round reaches the results
        // state with 100 misses and a score of 0.
        host.waitFor(CheerleaderCanvas.RELEASE_STATE);
        DanceEngine game = (DanceEngine) Host.field(host.canvas, "game");
        assertEquals(100, game.getMisses());
        assertEquals(0, game.getScore());
        assertEquals(100, game.getTotalArrows());

        // Back from the results opens name entry.
        host.key(Host.RIGHT_SOFT);
        host.waitFor(CheerleaderCanvas.NAME_ENTRY_STATE);
        // Letters as typed on a keyboard, then a phone keypad's digit key: 8 gives T.
        String typed = "amy8";
        for (int i = 0; i < typed.length(); i++) {
            host.key(typed.charAt(i));
        }
        host.key(Host.RIGHT_SOFT);
        host.waitFor(CheerleaderCanvas.HIGH_SCORE_TABLE_STATE);
        String[] names = (String[]) Host.field(host.canvas, "scoreNames");
        // The four typed characters are stored padded with spaces to six.
        assertTrue(Arrays.asList(names).contains("amyT  "));
        host.key(Host.RIGHT_SOFT);
    }

    @Test
    public void pauseMenuResumesOpensSoundsAndQuits() throws Exception {
        host.choose(0);
        host.waitFor(CheerleaderCanvas.IN_GAME_STATE);
        // Back during play opens the pause menu, and LEFT_SOFT on its first item resumes play.
        host.key(Host.RIGHT_SOFT);
        host.waitFor(CheerleaderCanvas.PAUSE_GAME_MENU_STATE);
        host.key(Host.LEFT_SOFT);
        host.waitFor(CheerleaderCanvas.IN_GAME_STATE);

        host.key(Host.RIGHT_SOFT);
        host.waitFor(CheerleaderCanvas.PAUSE_GAME_MENU_STATE);
        // The second item opens the sound options, and back from them returns to the pause menu,
        // not the main menu.
        host.action(Canvas.DOWN);
        host.key(Host.LEFT_SOFT);
        host.waitFor(CheerleaderCanvas.SOUND_OPTIONS_MENU_STATE);
        host.key(Host.RIGHT_SOFT);
        host.waitFor(CheerleaderCanvas.PAUSE_GAME_MENU_STATE);

        // UP then select reaches the quit question, and RIGHT_SOFT declines it.
        host.action(Canvas.UP);
        host.key(Host.LEFT_SOFT);
        host.waitFor(CheerleaderCanvas.MAIN_MENU_CONFIRM_QUIT_STATE);
        host.key(Host.RIGHT_SOFT);
        host.waitFor(CheerleaderCanvas.PAUSE_GAME_MENU_STATE);

        host.key(Host.LEFT_SOFT);
        host.waitFor(CheerleaderCanvas.IN_GAME_STATE);
        // Hiding the canvas during play puts it in the pause menu.
        Display.getDisplay(host.midlet).setCurrent(new Form("Call"));
        host.waitFor(CheerleaderCanvas.PAUSE_GAME_MENU_STATE);
        Display.getDisplay(host.midlet).setCurrent(host.canvas);
        Thread.sleep(300);
        host.action(Canvas.UP);
        host.key(Host.LEFT_SOFT);
        host.waitFor(CheerleaderCanvas.MAIN_MENU_CONFIRM_QUIT_STATE);
        // Confirming quit returns to the main menu without ending the MIDlet.
        host.key(Host.LEFT_SOFT);
        host.waitFor(CheerleaderCanvas.MAIN_MENU_STATE);
    }
}
