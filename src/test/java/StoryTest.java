/*
 * Plays the game's scripted scenes by keys and checks what they show and leave behind. playScript
 * confirms each line, records it in shown and wins any fight the script starts, until the player
 * walks again or the credits screen (5) comes up. Tests compare shown with the script's own lines
 * from script_talk_set and read the trigger table afterwards. shown is cleared at each playScript
 * and read by the test after it.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StoryTest {
    /** The lines the script showed, in order. */
    static List<String> shown = new ArrayList<String>();

    /**
     * Plays the running script with keys until it hands control back or ends: confirms each line,
     * and wins its fights (the enemies left at 1 HP).
     */
    static void playScript() {
        shown.clear();
        Phone.waitFor("the script to end", () -> {
            // A fight from the script is won at once: enemies at 1 HP at most, each member at 5000
            // HP, then back from the victory returns to the map.
            if (Phone.i("screen") == 4) {
                Phone.waitState(4, 0);
                for (int[] e : (int[][]) Phone.get("num_fight_enemy"))
                    e[4] = Math.min(e[4], 1);
                for (int[] r : Phone.role())
                    r[0] = r[6] = 5000;
                FightTest.playUntil(27);
                Phone.back();
                Phone.waitFor("the map", () -> Phone.i("screen") == 3);
            }
            Object s = Phone.get("string");
            // A line stays up over many polls, so it is added only when it differs from the last
            // one.
            if (s != null && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(s)))
                shown.add((String) s);
            // OK is pressed only while the script waits at command 21 on the map; otherwise the
            // game just ticks.
            if (Phone.i("screen") == 3 && Phone.i("script_state") == 1 && Phone.i("command") == 21)
                Phone.ok();
            else
                Phone.ticks(1);
            // Done on the credits screen, or once the script has stopped running and the player
            // walks.
            return Phone.i("screen") == 5 || Phone.i("script_state") != 1 && Phone.i("state") == 19;
        });
    }

    static void newGame() {
        // Process 2 is the main menu; OK on its row 0 starts a new game.
        Phone.paused(() -> Phone.call("process_set", 2, Phone.i("screen")));
        Phone.waitState(2, 11);
        Phone.ok();
        Phone.waitFor("the new game", () -> Phone.i("screen") == 3);
        playScript();
    }

    static int armedTriggers() {
        int n = 0;
        for (byte[] t : (byte[][]) Phone.get("trigger"))
            n += t[1] != 0 ? 1 : 0;
        return n;
    }

    @Test
    public void aNewGamePlaysTheOpening() {
        newGame();
        for (int k = 0; k <= 10; k++)
            assertEquals(Phone.call("script_talk_set", k), shown.get(k));
        assertEquals(16, Phone.i("task"));
        assertEquals(19, Phone.i("state"));
        byte[] t = ((byte[][]) Phone.get("trigger"))[0];
        // Trigger 0 is compared whole except its first byte, which is taken as it stands.
        assertArrayEquals(new byte[] {t[0], 2, 17, 8, 13, 2, 1}, t);
        assertEquals(1, armedTriggers());
    }

    @Test
    public void aSecondNewGameArmsOneTrigger() {
        newGame();
        Phone.back();
        // Up wraps to the last row in each menu: system in the game menu, then back to the main
        // menu.
        Phone.up();
        Phone.ok();
        Phone.up();
        Phone.ok();
        Phone.waitState(2, 11);
        newGame();
        // A second new game must leave one armed trigger, not add another.
        assertEquals(1, armedTriggers());
    }

    @Test
    public void theYucunSceneWinsAFightAndAThirdHeroine() {
        newGame();
        // next_map with state 58 moves the game to map 17, entry 1.
        Phone.set("next_map", 17 << 16 | 1);
        Phone.set("state", 58);
        Phone.set("enable", 58);
        Phone.waitFor("map 17", () -> Phone.i("task") == 17 && Phone.i("state") == 19);
        // Walking up from the entry runs into the scene's trigger.
        Phone.screen.keyPressed(Phone.key(Canvas.UP));
        Phone.waitFor("the trigger", () -> Phone.i("script_state") == 1);
        Phone.screen.keyReleased(Phone.key(Canvas.UP));
        playScript();
        assertTrue(shown.contains(Phone.call("script_talk_set", 11)));
        assertTrue(shown.contains(Phone.call("script_talk_set", 25)));
        // Column 15 of member 2 becomes 1 when she joins.
        assertEquals("the heroine joins", 1, Phone.role()[2][15]);
        byte[] t = ((byte[][]) Phone.get("trigger"))[0];
        assertEquals(18, t[2]);
    }

    @Test
    public void theLastSceneEndsInTheCredits() {
        Phone.onMap(9, 3);
        // The script is pointed at index 570 while the loop is paused, then allowed to run until
        // the player walks.
        Phone.paused(() -> {
            Phone.set("script_index", 570);
            Phone.set("script_state", 1);
        });
        Phone.waitFor("free walk", () -> Phone.i("script_state") == 2 && Phone.i("state") == 19);
        // Facing up from tile (4, 9), one step up fires the last scene.
        Phone.at(4, 9, 2);
        Phone.up();
        Phone.waitFor("the trigger", () -> Phone.i("script_state") != 2);
        playScript();
        assertEquals(5, Phone.i("screen"));
        assertEquals(Phone.call("script_talk_set", 92), shown.get(shown.size() - 1));
        // The key is checked while still held, before its release.
        Phone.screen.keyPressed(Phone.key(Canvas.DOWN));
        assertEquals("any other key speeds the credits up", 3, Phone.i("speed"));
        Phone.screen.keyReleased(Phone.key(Canvas.DOWN));
        Phone.back();
        Phone.waitState(2, 11);
    }
}
