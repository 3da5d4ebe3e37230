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
            // the emulator calls startApp after the canvas is made; a set-up before it would start a second loop
            waitFor("the game loop", Phone::loopRunning);
            ticks(1);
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
                    throw new AssertionError("timed out waiting for " + what + (screen == null ? "" : " at screen "
                            + i("screen") + " state " + i("state") + " script " + i("script_state") + "/"
                            + i("command")) + gameThreads());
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

    static Main midlet() {
        return (Main) MIDletBridge.getCurrentMIDlet();
    }

    /** Where the game's threads stand, for a time-out's message. */
    static String gameThreads() {
        StringBuilder b = new StringBuilder();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            if (java.util.Arrays.toString(t.getValue()).contains("MScreen"))
                b.append("\n").append(t.getKey().getName()).append(java.util.Arrays.toString(t.getValue()));
        return b.toString();
    }

    static boolean loopRunning() {
        for (StackTraceElement[] st : Thread.getAllStackTraces().values())
            for (StackTraceElement e : st)
                if (e.getClassName().equals("MScreen") && e.getMethodName().equals("process"))
                    return true;
        return false;
    }

    /**
     * Pauses the MIDlet as the platform does (pauseApp ends the game loop), runs the set-up on the
     * still game, and starts it again (startApp).
     */
    static void paused(Runnable setup) {
        start();
        midlet().pauseApp();
        waitFor("the game loop to stop", () -> !loopRunning());
        setup.run();
        midlet().startApp();
        waitFor("the game loop", Phone::loopRunning);
        ticks(1);
    }

    /**
     * A new party walking freely on map task at entry, the opening script skipped and random
     * encounters kept away.
     */
    static void onMap(int task, int entry) {
        paused(() -> {
            call("process_set", 0, i("screen"));
            call("new_game_init");
            call("common_res_load");
            set("script_state", 2);
            set("rate_enemy", 100000); // no random encounter breaks into the job under test
            set("b_draw_black", false);
            set("next_map", task << 16 | entry);
            call("process_set", 3, 0);
            call("map_entry_set");
            call("get_h", role()[0][16], role()[0][17]);
            call("get_current_screen", role()[0][16], role()[0][17]);
            set("state", 19);
            set("enable", 19);
        });
        // the entry sets the party one 4 px step into the map; the game finishes that step
        waitFor("the entry step", () -> role()[0][16] % 16 == 0 && role()[0][17] % 16 == 0);
        ticks(2);
    }

    /** Puts the player on tile (x, y) facing 0 down, 1 left, 2 up or 3 right. */
    static void at(int x, int y, int facing) {
        paused(() -> {
            int[][] r = role();
            r[0][16] = x * 16 - i("MAP_W") + 240;
            r[0][17] = y * 16 - i("MAP_H") + 320;
            r[0][18] = facing * 4;
            r[0][19] = facing;
            set("old_x", r[0][16]);
            set("old_y", r[0][17]);
            call("get_h", r[0][16], r[0][17]);
            call("get_current_screen", r[0][16], r[0][17]);
        });
    }

    static byte[][] map() {
        return (byte[][]) get("mapData");
    }

    /** The player's tile on the map. */
    static int tileX() {
        return (((int[][]) get("role_attr"))[0][16] + i("MAP_W") - 240) / 16;
    }

    static int tileY() {
        return (((int[][]) get("role_attr"))[0][17] + i("MAP_H") - 320) / 16;
    }

    static int[][] role() {
        return (int[][]) get("role_attr");
    }

    /** Paints the game onto a 240x320 image and returns its pixels (0xRRGGBB). */
    static int[] paint() {
        int[] rgb = new int[240 * 320];
        paused(() -> {
            javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
            screen.paint(img.getGraphics());
            img.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        });
        for (int k = 0; k < rgb.length; k++)
            rgb[k] &= 0xffffff;
        return rgb;
    }

    /** Holds an arrow until the player has walked the given number of tiles on a tile edge. */
    static void walk(int gameAction, int tiles) {
        int x = role()[0][16], y = role()[0][17];
        screen.keyPressed(key(gameAction));
        waitFor("a walk of " + tiles + " tiles", () -> Math.abs(role()[0][16] - x) + Math.abs(role()[0][17] - y)
                >= 16 * tiles - 4);
        screen.keyReleased(key(gameAction));
        waitFor("the step to end", () -> role()[0][16] % 16 == 0 && role()[0][17] % 16 == 0);
        ticks(2);
    }

    static void waitState(int screenNo, int state) {
        waitFor("screen " + screenNo + " state " + state, () -> i("screen") == screenNo && i("state") == state);
    }
}
