/*
 * One Host is kept in a static field for each test class: it starts before the first test and is
 * stopped after the last. Because every test first waits for the main menu, a test that leaves the
 * game elsewhere makes the next test time out and fail.
 */
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * One running game for a test class, started with YES on the sound question: each test starts
 * and ends in the main menu.
 */
public abstract class InMainMenu {

    static Host host;

    @BeforeClass
    public static void startGame() throws Exception {
        host = Host.atMainMenu();
    }

    @AfterClass
    public static void stopGame() {
        host.stop();
    }

    @Before
    public void inMainMenu() throws Exception {
        host.waitFor(CheerleaderCanvas.MAIN_MENU_STATE);
    }
}
