/*
 * Drives the game through the Phone helper to check map behaviour end to end: walking and walls,
 * map loading and exits, talks, chests, pushable boxes, rolling logs, driftwood, shops, the inn
 * and two question dialogs. Each test loads a map with Phone.onMap, places the party with
 * Phone.at, then feeds key presses and ticks and reads game fields by name, such as state, task,
 * money and role_prop. The tests treat state 19 as walking again and 61 as an open talk, so most
 * waits poll state until the game returns to 19. The talkThrough and talkHeld helpers confirm a
 * talk in two ways: with quick taps, or with OK held for three ticks as a person would.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class WorldTest {
    /**
     * Facings passed to Phone.at; they are separate from the Canvas key constants that the walk
     * and key calls take.
     */
    static final int DOWN = 0, LEFT = 1, UP = 2, RIGHT = 3;

    @Test
    public void walkingMovesTileByTileAndStopsAtWalls() {
        Phone.onMap(16, 0);
        // Map 16 places the party at tile (9, 17); walking UP 2 tiles must leave it at row 15.
        assertEquals(9, Phone.tileX());
        assertEquals(17, Phone.tileY());
        Phone.walk(Canvas.UP, 2);
        assertEquals(15, Phone.tileY());
        // Sixty ticks of LEFT is far more than the 8 tiles to the wall, so the party stops against
        // the wall at column 1 rather than running out of key time.
        Phone.hold(Phone.key(Canvas.LEFT), 60);
        Phone.ticks(5);
        assertEquals("the wall at column 0 stops the party", 1, Phone.tileX());
        assertEquals(15, Phone.tileY());
    }

    @Test
    public void everyMapLoadsWithThePartyOnFloor() {
        // Each of the 20 maps is loaded in turn: task must equal the map number, and the tile
        // under the party must be below the block threshold, so it is walkable.
        for (int task = 1; task <= 20; task++) {
            Phone.onMap(task, 0);
            assertEquals(task, Phone.i("task"));
            assertEquals(19, Phone.i("state"));
            assertTrue(Phone.map()[Phone.tileY()][Phone.tileX()] < Phone.i("block"));
        }
    }

    @Test
    public void anExitLeadsToTheNextMap() {
        Phone.onMap(16, 0);
        Phone.screen.keyPressed(Phone.key(Canvas.DOWN));
        // DOWN is held until the exit changes task from 16 to 1, and is released only then so the
        // party does not walk on into map 1.
        Phone.waitFor("map 1", () -> Phone.i("task") == 1);
        Phone.screen.keyReleased(Phone.key(Canvas.DOWN));
        Phone.waitState(3, 19);
        assertEquals(2, Phone.tileX());
    }

    @Test
    public void changleEastExitIsRefusedWithoutTheBodhiBead() {
        Phone.onMap(18, 1);
        Phone.at(18, 9, RIGHT);
        Phone.right();
        Phone.waitState(3, 57);
        // Stepping east without the bead brings up the refusal message in state 57, and confirming
        // it returns to walking with task still 18.
        assertEquals("村长：取得菩提珠，我就让你们出村。", Phone.get("string"));
        Phone.ok();
        Phone.waitState(3, 19);
        assertEquals(18, Phone.i("task"));
    }

    @Test
    public void talkingToAVillager() {
        Phone.onMap(17, 1);
        Phone.at(10, 5, UP);
        Phone.ok();
        assertEquals(61, Phone.i("state"));
        assertEquals("怪物再敢来，我不打的他满脸桃花开,他就不知道花儿为什么这样红！", Phone.get("string"));
        // OK is pressed once per poll until the talk closes and the game is back in state 19.
        Phone.waitFor("the talk to end", () -> {
            Phone.ok();
            return Phone.i("state") == 19;
        });
    }

    @Test
    public void aChestGivesItsItemOnce() {
        Phone.onMap(16, 0);
        Phone.at(9, 6, UP);
        Phone.ok();
        Phone.waitState(3, 57);
        // Opening the chest raises item slot 0 to 6.
        assertEquals(6, ((int[]) Phone.get("role_prop"))[0]);
        Phone.ok();
        Phone.waitState(3, 19);
        Phone.ok();
        // A second OK at the opened chest opens the menu (state 20) instead; the item count stays
        // 6 and prop_tick[16][0] records the chest as taken.
        assertEquals("an opened chest leaves the menu to open", 20, Phone.i("state"));
        assertEquals(6, ((int[]) Phone.get("role_prop"))[0]);
        assertTrue(((boolean[][]) Phone.get("prop_tick"))[16][0]);
    }

    /**
     * Confirms the talk until it hands over to another state, with taps: a confirm still held when
     * the talk ends would answer the question that follows.
     */
    static void talkThrough() {
        // The loop ends as soon as state leaves 61, whether for walking or a shop menu. Two ticks
        // between taps give the game time to act on each one.
        Phone.waitFor("the talk to end", () -> {
            Phone.screen.keyPressed(Phone.OK);
            Phone.screen.keyReleased(Phone.OK);
            Phone.ticks(2);
            return Phone.i("state") != 61;
        });
    }

    /**
     * Row n of the box table; as the test data shows, index 0 is x and index 1 is y in pixels.
     */
    static int[] box(int n) {
        return ((int[][]) Phone.get("box"))[n];
    }

    @Test
    public void pushingABox() {
        Phone.onMap(4, 1);
        Phone.at(10, 21, RIGHT);
        Phone.right();
        // The box must reach column 12 (x = 12 * 16 = 192) with the push finished, while the party
        // stays on column 10.
        Phone.waitFor("the box to slide a tile", () -> box(0)[0] == 12 * 16 && !Phone.b("b_boxing"));
        assertEquals(10, Phone.tileX());
    }

    @Test
    public void aLowerBoxIsDrawnOverTheBoxesAboveIt() {
        Phone.onMap(4, 1);
        Phone.at(10, 21, RIGHT);
        // a box image 8 px taller than its tile: white top rows, black below
        Image img = Image.createImage(16, 24);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 8, 16, 16);
        // The game is paused while the image and boxes are replaced, so no tick sees a half-set
        // table.
        Phone.paused(() -> {
            Phone.set("img_box", img);
            // the last box in the list is the highest of the column
            Phone.set("box", new int[][] {{6 * 16, 17 * 16, 16, 16, 0, 0}, {6 * 16, 18 * 16, 16, 16, 0, 0},
                    {6 * 16, 16 * 16, 16, 16, 0, 0}});
        });
        // Screen pixel inside the overlap: x is box column 6 (96) mapped to the 240 px wide screen
        // with MAP_W and x_h, plus 8 for the middle of the box. For y, row 17 (272) is mapped with
        // MAP_H and y_h, minus 8 to reach the top of the row 17 image, plus 4 to land in its white
        // rows. That point is world y 268, where the row 16 image is black, so white means row 17
        // was drawn last.
        int x = 6 * 16 - Phone.i("MAP_W") + 240 + Phone.i("x_h") + 8;
        int y = 17 * 16 - Phone.i("MAP_H") + 320 + Phone.i("y_h") - 8 + 4;
        assertEquals("the box on row 17 covers the bottom of the one on row 16", 0xffffff, Phone.paint()[y * 240 + x]);
    }

    @Test
    public void aBoxOnThePlateOpensTheDoor() {
        Phone.onMap(4, 1);
        // Tile (14, 18) starts as 22, the closed door; once the second push leaves the box on the
        // plate at (13, 21) it becomes 14.
        assertEquals(22, Phone.map()[18][14]);
        Phone.at(10, 21, RIGHT);
        Phone.right();
        Phone.waitFor("the box to slide", () -> box(0)[0] == 12 * 16 && !Phone.b("b_boxing"));
        Phone.walk(Canvas.RIGHT, 1);
        Phone.right();
        Phone.waitFor("the box on the plate", () -> box(0)[0] == 13 * 16 && !Phone.b("b_boxing"));
        Phone.ticks(2);
        assertEquals(13, Phone.map()[21][13]);
        assertEquals("the door opens", 14, Phone.map()[18][14]);
    }

    @Test
    public void rollingALog() {
        Phone.onMap(11, 1);
        Phone.at(3, 11, UP);
        Phone.up();
        Phone.waitFor("the log to stop", () -> !Phone.b("b_rolling"));
        // The log keeps rolling after a single push and only stops at the wall, where its index 1
        // reads 16.
        assertEquals("it rolls until the wall", 16, ((int[][]) Phone.get("rollwood"))[0][1]);
    }

    @Test
    public void ridingDriftwoodAcrossWater() {
        Phone.onMap(1, 1);
        Phone.at(5, 19, DOWN);
        Phone.down();
        // Boarding is complete once the party stands on row 20 and role value 17 is a multiple of
        // 16; a second DOWN then starts the drift.
        Phone.waitFor("boarding", () -> Phone.b("b_on_drift") && Phone.tileY() == 20 && Phone.role()[0][17] % 16 == 0);
        Phone.down();
        Phone.waitFor("the drift to end", () -> !Phone.b("b_drifting"));
        assertEquals(22, Phone.tileY());
        // The raft ends at row 22, so its y is 22 * 16 = 352; one more step lands the party on row
        // 23 and clears b_on_drift.
        assertEquals(22 * 16, ((int[][]) Phone.get("driftwood"))[0][1]);
        Phone.walk(Canvas.DOWN, 1);
        assertEquals("stepped ashore", 23, Phone.tileY());
        assertFalse(Phone.b("b_on_drift"));
    }

    @Test
    public void theHiddenSwitchOnMap8OpensAPassage() {
        Phone.onMap(8, 1);
        assertEquals(22, Phone.map()[19][17]);
        Phone.at(16, 20, DOWN);
        Phone.ok();
        // OK while facing down from (16, 20) changes tile (17, 19) from 22 to 14 and (17, 18) to
        // 15.
        assertEquals(14, Phone.map()[19][17]);
        assertEquals(15, Phone.map()[18][17]);
    }

    @Test
    public void buyingItems() {
        Phone.onMap(18, 0);
        Phone.at(14, 6, RIGHT);
        Phone.ok();
        talkThrough();
        assertEquals(35, Phone.i("state"));
        Phone.ok();
        Phone.waitState(3, 38);
        // Two OKs with the quantity left at zero return to the item list (state 38) without
        // buying.
        Phone.ok();
        Phone.ok();
        assertEquals("a zero quantity goes back to the list", 38, Phone.i("state"));
        Phone.ok();
        Phone.right();
        Phone.right();
        Phone.ok();
        Phone.waitFor("the deal", () -> Phone.i("enable") == 61);
        assertEquals("交易成功！", Phone.get("string"));
        assertEquals(7, ((int[]) Phone.get("role_prop"))[0]);
        int money = Phone.i("money");
        // Money starts at 100 on these maps, so a purchase must leave less.
        assertTrue(money < 100);
        talkThrough();
        assertEquals(38, Phone.i("state"));
        // With money at 0 the same purchase is refused and item slot 0 stays 7.
        Phone.set("money", 0);
        Phone.ok();
        Phone.right();
        Phone.ok();
        Phone.waitFor("the refusal", () -> Phone.i("enable") == 61);
        assertEquals("银两不足！", Phone.get("string"));
        assertEquals(7, ((int[]) Phone.get("role_prop"))[0]);
    }

    @Test
    public void sellingItems() {
        Phone.onMap(18, 0);
        Phone.at(14, 6, RIGHT);
        Phone.ok();
        talkThrough();
        Phone.right();
        Phone.ok();
        Phone.waitState(3, 41);
        Phone.ok();
        Phone.right();
        Phone.ok();
        Phone.waitFor("the deal", () -> Phone.i("enable") == 61);
        assertEquals("交易成功！", Phone.get("string"));
        assertEquals(4, ((int[]) Phone.get("role_prop"))[0]);
        assertTrue(Phone.i("money") > 100);
        talkThrough();
        Phone.back();
        // Thirteen zeros empty the inventory, so on reopening the sell list offers nothing and OK
        // leaves state 41 unchanged.
        Phone.set("role_prop", new int[13]);
        Phone.ok();
        talkThrough();
        Phone.right();
        Phone.ok();
        Phone.waitState(3, 41);
        assertFalse("nothing to sell", Phone.b("b_key_confirm"));
        Phone.ok();
        assertEquals(41, Phone.i("state"));
    }

    @Test
    public void buyingAndSellingEquipment() {
        Phone.onMap(18, 0);
        Phone.at(10, 6, RIGHT);
        Phone.ok();
        talkThrough();
        assertEquals(44, Phone.i("state"));
        Phone.right();
        Phone.ok();
        Phone.waitState(3, 50);
        // With no equipment to spare, confirm is disabled in the sell list (state 50) before
        // anything is bought.
        assertFalse("nothing unequipped to sell", Phone.b("b_key_confirm"));
        Phone.back();
        Phone.ok();
        talkThrough();
        Phone.ok();
        Phone.waitState(3, 47);
        Phone.ok();
        Phone.right();
        Phone.ok();
        Phone.waitFor("the deal", () -> Phone.i("enable") == 61);
        assertEquals("交易成功！", Phone.get("string"));
        int money = Phone.i("money");
        assertTrue(money < 100);
        // Buying one piece raises equip_num to 1; selling it back lowers it to 0 and raises money
        // above what was left after the purchase.
        assertEquals(1, Phone.i("equip_num"));
        talkThrough();
        Phone.back();
        Phone.ok();
        talkThrough();
        Phone.right();
        Phone.ok();
        Phone.waitState(3, 50);
        Phone.ok();
        Phone.right();
        Phone.ok();
        Phone.waitFor("the sale", () -> Phone.i("enable") == 61);
        assertTrue(Phone.i("money") > money);
        assertEquals(0, Phone.i("equip_num"));
    }

    @Test
    public void theInnRestoresThePartyForTwentyMoney() {
        Phone.onMap(18, 0);
        // Lowering the lead's values 0 and 1 lets the test check that the inn restores them to
        // values 6 and 7.
        Phone.role()[0][0] = 1;
        Phone.role()[0][1] = 0;
        Phone.at(10, 14, RIGHT);
        Phone.ok();
        talkThrough();
        assertEquals(53, Phone.i("state"));
        Phone.ok();
        Phone.waitState(3, 19);
        // A stay costs 20, so 100 drops to 80; at 19, one short, the inn refuses and money is
        // unchanged.
        assertEquals(80, Phone.i("money"));
        assertEquals(Phone.role()[0][6], Phone.role()[0][0]);
        assertEquals(Phone.role()[0][7], Phone.role()[0][1]);
        Phone.set("money", 19);
        Phone.ok();
        talkThrough();
        Phone.ok();
        Phone.waitFor("the refusal", () -> Phone.i("enable") == 61);
        assertEquals("银两不足！", Phone.get("string"));
        assertEquals(19, Phone.i("money"));
    }

    /** Talks to the figure ahead as a person presses, each OK held 3 ticks, until the talk ends. */
    static void talkHeld() {
        // Unlike talkThrough, OK is held for 3 ticks per press, so the test can check that the
        // press closing the talk is not read as the answer that follows.
        Phone.hold(Phone.OK, 3);
        Phone.waitFor("the talk to end", () -> {
            if (Phone.i("state") != 61)
                return true;
            Phone.hold(Phone.OK, 3);
            return false;
        });
    }

    @Test
    public void givingTheHungryChildABun() {
        Phone.onMap(17, 1);
        int[] prop = (int[]) Phone.get("role_prop");
        // Two buns in slot 7 let the test see one taken when the child is fed.
        prop[7] = 2;
        Phone.at(3, 14, LEFT);
        talkHeld();
        Phone.waitFor("the question", () -> Phone.i("state") == 66);
        Phone.ticks(3);
        assertEquals("the OK that closed the talk is no answer", 66, Phone.i("state"));
        assertEquals(2, prop[7]);
        // RIGHT stays down for four ticks, yet dim must read 1 at every check: a held key moves
        // the cursor only once.
        Phone.screen.keyPressed(Phone.key(Canvas.RIGHT));
        for (int k = 0; k < 3; k++) {
            Phone.ticks(k == 0 ? 2 : 1);
            assertEquals("a held RIGHT moves the cursor once", 1, Phone.i("dim"));
        }
        Phone.screen.keyReleased(Phone.key(Canvas.RIGHT));
        Phone.hold(Phone.OK, 3);
        Phone.waitState(3, 19);
        assertEquals("不好 gives nothing", 2, prop[7]);
        // Refusing leaves the buns at 2 and slot 0 at 5; giving one drops slot 7 to 1 and raises
        // slot 0 to 6.
        assertEquals(5, prop[0]);
        talkHeld();
        Phone.waitFor("the question", () -> Phone.i("state") == 66);
        Phone.hold(Phone.OK, 3);
        Phone.waitState(3, 57);
        assertEquals(1, prop[7]);
        assertEquals(6, prop[0]);
    }

    @Test
    public void buyingTheSecret() {
        Phone.onMap(19, 0);
        Phone.at(14, 8, RIGHT);
        talkHeld();
        Phone.waitFor("the offer", () -> Phone.i("state") == 68);
        Phone.ticks(3);
        assertEquals("the OK that closed the talk is no answer", 68, Phone.i("state"));
        assertEquals(100, Phone.i("money"));
        Phone.hold(Phone.OK, 3);
        Phone.waitState(3, 69);
        // The secret costs 50, taking money from 100 to 50; with only 1 left the offer is refused
        // and money stays 1.
        assertEquals(50, Phone.i("money"));
        assertEquals("我已经暗恋我身后的女人很多年！", Phone.get("string"));
        Phone.waitFor("walking again", () -> {
            Phone.ok();
            return Phone.i("state") == 19;
        });
        Phone.set("money", 1);
        talkHeld();
        Phone.waitFor("the offer", () -> Phone.i("state") == 68);
        Phone.hold(Phone.OK, 3);
        Phone.waitState(3, 57);
        assertEquals("穷鬼！我不告诉你！", Phone.get("string"));
        assertEquals(1, Phone.i("money"));
    }
}
