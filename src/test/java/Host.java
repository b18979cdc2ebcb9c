/*
 * Runs GameMidlet in MicroEmulator's headless host on a 320 by 240 resizable device. It gives
 * tests the canvas, key presses sent through the host's DisplayAccess, polling on the canvas's
 * state field, and reflective reads of private fields. Every wait is bounded and ends in a thrown
 * error or a fixed sleep, so a test stuck on a wrong screen fails rather than hanging.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator's headless host and sends keys as the device does.
 */
final class Host {

    /**
     * The key codes passed to keyPressed for the two soft keys. In these tests LEFT_SOFT selects
     * or answers YES, and RIGHT_SOFT goes back or answers NO.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    final MIDlet midlet;
    final CheerleaderCanvas canvas;

    private Host(MIDlet midlet, CheerleaderCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    /** Starts the game and leaves it on the startup sound question. */
    static Host start() throws Exception {
        // Loading through the system class loader is what lets the tests cast to CheerleaderCanvas
        // and read its constants as the same classes.
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "320", "240", "GameMidlet"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // The host shows the canvas on its own event thread, a moment after startApp.
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds, polling every 20 ms.
        while (Display.getDisplay(midlet).getCurrent() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Host host = new Host(midlet, (CheerleaderCanvas) Display.getDisplay(midlet).getCurrent());
        // -2 is the canvas's private state of the startup sound question.
        host.waitFor(-2);
        return host;
    }

    /** Starts the game, answers the sound question with YES and waits for the main menu. */
    static Host atMainMenu() throws Exception {
        Host host = start();
        host.key(LEFT_SOFT);
        host.waitFor(CheerleaderCanvas.MAIN_MENU_STATE);
        return host;
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases one key, then waits out a few 40 ms ticks. */
    void key(int code) throws InterruptedException {
        display().keyPressed(code);
        display().keyReleased(code);
        Thread.sleep(150);
    }

    /** A game action, such as Canvas.DOWN, as the device's key for it. */
    void action(int gameAction) throws InterruptedException {
        // The canvas maps the game action to its own key code.
        key(canvas.getKeyCode(gameAction));
    }

    /** Moves down the main menu to a row and selects it. */
    void choose(int row) throws InterruptedException {
        // Counts DOWN presses from the current selection, so a row number is only absolute when
        // the menu opens on its first row.
        for (int i = 0; i < row; i++) {
            action(Canvas.DOWN);
        }
        key(LEFT_SOFT);
    }

    void waitFor(int state) throws InterruptedException {
        // Waits up to 60 seconds, then reports both the state reached and the state wanted.
        long end = System.currentTimeMillis() + 60000;
        while (canvas.state != state && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        if (canvas.state != state) {
            throw new AssertionError("state " + canvas.state + ", waited for " + state);
        }
    }

    /** Reads a private field of an object, for results nothing public shows. */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so fields inherited from a
        // superclass are not found.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    int intField(String name) throws Exception {
        // Works only for int fields, because the boxed value is cast to Integer.
        return ((Integer) field(canvas, name)).intValue();
    }

    void stop() {
        // Only clears the flag; the MIDlet is not destroyed.
        canvas.running = false;
    }
}
