/*
 * Checks the main menu and the in-game menus by key presses on the one MIDlet that Phone keeps per
 * JVM. gameMenu opens the walking menu (state 20) at a row, and systemMenu opens its system
 * sub-menu (row 4, state 25) at a row. restart replays the program's start, so settings and saved
 * games can be read back from the record store "pa2": record 1 holds the sound flag and record 2
 * appears after a save. exitEndsTheProgram runs main in a second JVM, because exiting destroys the
 * MIDlet that the other tests share.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    /** From walking, opens the game menu and picks a row. */
    static void gameMenu(int row) {
        Phone.waitState(3, 19);
        Phone.back();
        assertEquals(20, Phone.i("state"));
        // The menu opens on row 0, so row is the number of downs.
        Phone.press(Phone.key(Canvas.DOWN), row);
        Phone.ok();
    }

    static void systemMenu(int row) {
        gameMenu(4);
        assertEquals(25, Phone.i("state"));
        Phone.press(Phone.key(Canvas.DOWN), row);
        Phone.ok();
    }

    /** The start of the program, as it runs after the MIDlet is created: logo, then main menu. */
    static void restart() {
        // Process 1 is the logo; switching to it replays the start up to the main menu.
        Phone.paused(() -> Phone.call("process_set", 1, Phone.i("screen")));
        Phone.waitState(2, 11);
        Phone.ticks(1); // the logo's last tick shows the menu first, then reads the sound record
    }

    static boolean playing() {
        Player p = (Player) Phone.get("p");
        // Only a started player counts; a null, stopped or closed one does not.
        return p != null && p.getState() == Player.STARTED;
    }

    static byte[] record(int id) throws Exception {
        // Opened without create, so this throws if no store has been made yet.
        RecordStore rs = RecordStore.openRecordStore("pa2", false);
        try {
            // Record ids start at 1, so a store with fewer than id records gives null instead of
            // throwing.
            return rs.getNumRecords() >= id ? rs.getRecord(id) : null;
        } finally {
            rs.closeRecordStore();
        }
    }

    /** No saved game, as on a phone where the game has never saved. */
    static void deleteSave() {
        // The store lives in the emulator's in-memory RMS, so the emulator must be running first.
        Phone.start();
        try {
            RecordStore.deleteRecordStore("pa2");
        } catch (Exception e) {
            // no store yet
        }
        // The game's flag was read at start and would still claim a save.
        Phone.set("haveGameData", false);
    }

    @Test
    public void continueFromTheMainMenu() throws Exception {
        deleteSave();
        restart();
        // Row 1 is continue; with no save it leaves the main menu as it was.
        Phone.down();
        Phone.ok();
        assertEquals("no saved game: the menu stays", 2, Phone.i("screen"));
        assertEquals(11, Phone.i("state"));
        Phone.onMap(17, 1);
        // The save is made on map 17 at tile (5, 10) through system row 1; state 62 marks its end.
        Phone.at(5, 10, 0);
        systemMenu(1);
        Phone.waitState(3, 62);
        // Changed after the save, so loading must bring back the saved 100.
        Phone.set("money", 7);
        restart();
        assertTrue(Phone.b("haveGameData"));
        Phone.down();
        Phone.ok();
        Phone.waitState(3, 19);
        assertEquals(17, Phone.i("task"));
        assertEquals(5, Phone.tileX());
        assertEquals(10, Phone.tileY());
        assertEquals(100, Phone.i("money"));
    }

    @Test
    public void soundOffAndOnIsSavedAndPlays() throws Exception {
        restart();
        // Row 2 of the main menu is the sound setting (state 15).
        Phone.press(Phone.key(Canvas.DOWN), 2);
        Phone.ok();
        assertEquals(15, Phone.i("state"));
        // The cursor is placed from the current setting so that the down and OK below end with
        // sound off either way.
        Phone.set("id", Phone.b("b_sound") ? 1 : 0);
        if (Phone.b("b_sound")) {
            Phone.ok();
            Phone.press(Phone.key(Canvas.DOWN), 2);
            Phone.ok();
        }
        Phone.down();
        Phone.ok();
        assertFalse(Phone.b("b_sound"));
        // The flag is stored as one byte, 0 for off.
        assertEquals(0, record(1)[0]);
        restart();
        assertFalse("read back at the start", Phone.b("b_sound"));
        Phone.press(Phone.key(Canvas.DOWN), 2);
        Phone.ok();
        // Up then OK turns sound on, writes 1 and returns to the main menu on row 2.
        Phone.up();
        Phone.ok();
        assertEquals(11, Phone.i("state"));
        assertEquals(2, Phone.i("id"));
        assertEquals(1, record(1)[0]);
        Phone.waitFor("the menu music", MenuTest::playing);
        assertEquals("/res/bg.mid", Phone.get("soundPath"));
    }

    @Test
    public void helpAndAboutScreens() {
        restart();
        // Row 3 is help (state 16); down turns to its second page and OK leaves it with the cursor
        // still on row 3.
        Phone.press(Phone.key(Canvas.DOWN), 3);
        Phone.ok();
        assertEquals(16, Phone.i("state"));
        Phone.down();
        assertEquals("the second page", 1, Phone.i("id"));
        Phone.ok();
        assertEquals(11, Phone.i("state"));
        assertEquals(3, Phone.i("id"));
        // Row 4 is about (state 17), left with back.
        Phone.down();
        Phone.ok();
        assertEquals(17, Phone.i("state"));
        Phone.back();
        assertEquals(11, Phone.i("state"));
        assertEquals(4, Phone.i("id"));
    }

    /** Run in a JVM of its own by exitEndsTheProgram: starts the game, picks Exit, tells the end. */
    public static void main(String[] args) {
        Phone.start();
        Phone.waitState(2, 11);
        System.out.println("main menu");
        // Row 5 is Exit.
        Phone.press(Phone.key(Canvas.DOWN), 5);
        Main midlet = Phone.midlet();
        // Only keyPressed is sent: press waits for ticks, and the loop stops on exit.
        Phone.screen.keyPressed(Phone.OK);
        // The MIDlet counts as destroyed once the bridge reports another one and no thread is in
        // the game loop.
        Phone.waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet
                && !Phone.loopRunning());
        System.out.println("destroyed");
        // Ends the JVM even if emulator threads remain.
        System.exit(0);
    }

    @Test
    public void exitEndsTheProgram() throws Exception {
        // A child JVM with the same class path runs MenuTest.main headless.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), "MenuTest").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        StringBuilder lines = new StringBuilder();
        // All output is read before the wait, so the child cannot block on a full pipe.
        for (String line; (line = out.readLine()) != null; )
            lines.append(line).append('\n');
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertTrue(lines.toString(), lines.toString().contains("main menu\n")
                && lines.toString().contains("destroyed\n"));
    }

    @Test
    public void theGameMenuOpensAndCloses() {
        Phone.onMap(16, 0);
        // Back opens the game menu and closes it again.
        Phone.back();
        assertEquals(20, Phone.i("state"));
        Phone.back();
        assertEquals(19, Phone.i("state"));
        Phone.ok();
        assertEquals("nothing in front: confirm opens it too", 20, Phone.i("state"));
    }

    @Test
    public void statusOfEachMember() {
        Phone.onMap(16, 0);
        gameMenu(0);
        assertEquals(21, Phone.i("state"));
        // Right moves to member 1; OK keeps the status screen and back returns to the menu.
        Phone.right();
        assertEquals(1, Phone.i("dim"));
        Phone.ok();
        assertEquals(21, Phone.i("state"));
        Phone.back();
        assertEquals(20, Phone.i("state"));
    }

    @Test
    public void healingMagicOutsideFights() {
        Phone.onMap(16, 0);
        // Member 0 at 10 HP, so any healing shows.
        Phone.role()[0][0] = 10;
        gameMenu(1);
        assertEquals(22, Phone.i("state"));
        // Member 0's first spell is chosen and aimed (state 27); it leaves HP as it was and ends
        // in state 34.
        Phone.ok();
        Phone.ok();
        assertEquals(27, Phone.i("state"));
        Phone.ok();
        Phone.waitState(3, 34);
        assertEquals("an attack spell cannot be used here", 10, Phone.role()[0][0]);
        Phone.back();
        assertEquals(22, Phone.i("state"));
        // Right moves to member 1, whose spell heals member 0 and costs member 1 MP.
        Phone.right();
        assertEquals(1, Phone.i("active"));
        int mp = Phone.role()[1][1];
        Phone.ok();
        Phone.ok();
        Phone.ok();
        Phone.waitState(3, 22);
        assertTrue(Phone.role()[0][0] > 10);
        assertTrue(Phone.role()[1][1] < mp);
    }

    @Test
    public void equipping() {
        Phone.onMap(16, 0);
        int[] equip = (int[]) Phone.get("role_equip");
        // One piece of equipment with id 1 goes in the bag, and equip_num is set so it is listed.
        equip[1] = 1;
        Phone.set("equip_num", 1);
        gameMenu(2);
        assertEquals(23, Phone.i("state"));
        Phone.ok();
        Phone.ok();
        assertEquals(27, Phone.i("state"));
        // Down aims it at member 1; the answer is back to state 23 (worn) or state 34, after which
        // it is given to member 0 instead.
        Phone.down();
        Phone.ok();
        Phone.waitFor("the answer", () -> Phone.i("state") == 23 || Phone.i("state") == 34);
        int member = Phone.i("state") == 34 ? 0 : 1;
        if (member == 0) {
            Phone.back();
            Phone.ok();
            Phone.ok();
            Phone.ok();
            Phone.waitState(3, 23);
        }
        boolean worn = false;
        // Columns 10..13 hold what a member wears; one now holds id 1, and the bag count is 0.
        for (int k = 10; k < 14; k++)
            worn |= Phone.role()[member][k] == 1;
        assertTrue(worn);
        assertEquals(0, equip[1]);
    }

    @Test
    public void anItemOutsideFights() {
        Phone.onMap(16, 0);
        ((int[]) Phone.get("role_prop"))[1] = 1;
        Phone.set("prop_num", 2);
        Phone.role()[0][0] = 10;
        // Max HP (column 6) at 500 leaves room for the full +120, from 10 to 130.
        Phone.role()[0][6] = 500;
        gameMenu(3);
        assertEquals(24, Phone.i("state"));
        Phone.down();
        Phone.ok();
        Phone.ok();
        Phone.ok();
        Phone.waitState(3, 24);
        assertEquals("金创药: 体力+120", 130, Phone.role()[0][0]);
        assertEquals(0, ((int[]) Phone.get("role_prop"))[1]);
    }

    @Test
    public void loadingInTheGame() throws Exception {
        deleteSave();
        restart();
        Phone.onMap(16, 0);
        // Loading (system row 2) with no save only shows a message (state 59).
        systemMenu(2);
        Phone.waitState(3, 59);
        Phone.back();
        Phone.waitState(3, 19);
        // Saved at tile (4, 4), which writes record 2.
        Phone.at(4, 4, 0);
        systemMenu(1);
        Phone.waitState(3, 62);
        assertNotNull(record(2));
        Phone.back();
        // Moving and changing money before loading shows that both come back.
        Phone.at(10, 10, 0);
        Phone.set("money", 3);
        systemMenu(2);
        Phone.waitState(3, 19);
        assertEquals(4, Phone.tileX());
        assertEquals(100, Phone.i("money"));
    }

    @Test
    public void soundAndHelpInTheGame() {
        Phone.onMap(16, 0);
        boolean on = Phone.b("b_sound");
        systemMenu(3);
        assertEquals(15, Phone.i("state"));
        // id is set from the current setting so one OK flips it.
        Phone.set("id", on ? 1 : 0);
        Phone.ok();
        Phone.waitState(3, 19);
        assertEquals(!on, Phone.b("b_sound"));
        systemMenu(4);
        assertEquals(16, Phone.i("state"));
        // The in-game help needs image 21 of img_c loaded.
        assertNotNull(((Object[]) Phone.get("img_c"))[21]);
        Phone.down();
        assertEquals(1, Phone.i("id"));
        Phone.back();
        Phone.waitState(3, 19);
    }

    @Test
    public void backToTheMainMenu() {
        Phone.onMap(16, 0);
        // System row 5 leads back to the main menu.
        systemMenu(5);
        Phone.waitState(2, 11);
    }

    @Test
    public void hidingStopsTheMusicAndShowingRestartsIt() {
        Phone.onMap(16, 0);
        Phone.set("b_sound", true);
        // Music is started through the game's own play_sound while the loop is paused.
        Phone.paused(() -> Phone.call("play_sound", "/res/bg.mid", -1));
        Phone.waitFor("the music", MenuTest::playing);
        Phone.screen.hideNotify();
        assertFalse(playing());
        // In a fight, hide then show restarts the fight's music file rather than the map's.
        FightTest.fight(16, -1, -1);
        Phone.set("b_sound", true);
        Phone.screen.hideNotify();
        Phone.screen.showNotify();
        Phone.waitFor("the fight music", () -> "/res/fbg.mid".equals(Phone.get("soundPath")) && playing());
    }
}
