/*
 * Starts its own game so that it can answer NO to the sound question. It checks that soundState is
 * 0 at once, then waits for the main menu and clears the running flag.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * NO on the startup question; MenuTest checks the YES that InMainMenu answers.
 */
public class SoundQuestionTest {

    @Test
    public void noTurnsSoundOffAndTheIntroEndsInTheMainMenu() throws Exception {
        Host host = Host.start();
        host.key(Host.RIGHT_SOFT);
        assertEquals(0, host.intField("soundState"));
        host.waitFor(CheerleaderCanvas.MAIN_MENU_STATE);
        host.stop();
    }
}
