import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game as the phone does: MicroEmulator headless in this JVM with the MIDlet Main on a
 * 240x320 screen, keys pressed and released on its canvas, and the game's state read back.
 */
public class Phone {
    static final int OK = -6, BACK = -7;
    static MScreen screen;

    /** Starts the MIDlet once per JVM and waits for its canvas. */
    static synchronized MScreen start() {
        if (screen == null) {
            System.setProperty("java.awt.headless", "true");
            Thread t = new Thread(() -> Headless.main(new String[] {"--rms", "memory",
                    "--appclassloader", "system", "--resizableDevice", "240", "320", "Main"}));
            t.setDaemon(true);
            t.start();
            waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof Main
                    && ((Main) MIDletBridge.getCurrentMIDlet()).mscreen != null);
            screen = ((Main) MIDletBridge.getCurrentMIDlet()).mscreen;
        }
        return screen;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition c) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!c.holds()) {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out waiting for " + what);
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the game run n ticks. */
    static void ticks(int n) {
        int t = i("timer");
        waitFor(n + " ticks", () -> i("timer") >= t + n || i("timer") < t);
    }

    static int key(int gameAction) {
        return screen.getKeyCode(gameAction);
    }

    /** Presses a key, lets the game tick twice while it is held, and releases it. */
    static void press(int keyCode) {
        hold(keyCode, 2);
    }

    static void hold(int keyCode, int n) {
        screen.keyPressed(keyCode);
        ticks(n);
        screen.keyReleased(keyCode);
        ticks(1);
    }

    static void press(int keyCode, int times) {
        for (int k = 0; k < times; k++)
            press(keyCode);
    }

    static void up() { press(key(Canvas.UP)); }
    static void down() { press(key(Canvas.DOWN)); }
    static void left() { press(key(Canvas.LEFT)); }
    static void right() { press(key(Canvas.RIGHT)); }
    static void ok() { press(OK); }
    static void back() { press(BACK); }

    static Field field(String name) throws Exception {
        Field f = MScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String name) {
        try {
            return field(name).get(screen);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int i(String name) {
        return ((Number) get(name)).intValue();
    }

    static boolean b(String name) {
        return (Boolean) get(name);
    }

    static void set(String name, Object value) {
        try {
            field(name).set(screen, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls one of the game's own methods. */
    static Object call(String name, Object... args) {
        try {
            for (Method m : MScreen.class.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(screen, args);
                }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new IllegalArgumentException(name);
    }

    static void waitState(int screenNo, int state) {
        waitFor("screen " + screenNo + " state " + state, () -> i("screen") == screenNo && i("state") == state);
    }
}
