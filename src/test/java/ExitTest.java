/*
 * Starts its own game instead of the shared one, because answering YES ends the MIDlet. UP
 * followed by select reaches the exit question from the main menu. RIGHT_SOFT answers NO and
 * LEFT_SOFT answers YES.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void noReturnsToTheMenuAndYesDestroysTheMidlet() throws Exception {
        Host host = Host.atMainMenu();
        host.action(Canvas.UP);
        host.key(Host.LEFT_SOFT);
        host.waitFor(CheerleaderCanvas.MAIN_MENU_CONFIRM_EXIT_STATE);
        host.key(Host.RIGHT_SOFT);
        host.waitFor(CheerleaderCanvas.MAIN_MENU_STATE);

        host.action(Canvas.UP);
        host.key(Host.LEFT_SOFT);
        host.waitFor(CheerleaderCanvas.MAIN_MENU_CONFIRM_EXIT_STATE);
        host.key(Host.LEFT_SOFT);
        // No state follows the exit, so the test waits a fixed time.
        Thread.sleep(500);
        assertFalse(host.canvas.running);
        // The host no longer reports this MIDlet as current once it has ended.
        assertNotSame(host.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
