/*
 * Drives the game's fight screen by keys through the Phone helper and reads the game's fields back
 * by name. fight() pauses the game loop, builds a fight on map 1 from enemy ids and waits for its
 * first state. Each test then walks the command menu, targeting, magic, items, escape, the
 * enemies' turn, victory or defeat. enemies(), actions() and Phone.role() return the game's own
 * arrays, so a write to them changes the running fight. Every test shares one running MIDlet, so
 * each one first puts the game in a known place.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FightTest {
    /** A fight started on map 1 as the game starts one: enemy ids, or -1 for a random encounter. */
    static void fight(int e0, int e1, int e2) {
        // onMap gives a fresh party, so no HP or items from an earlier test carry into the fight.
        Phone.onMap(1, 1);
        // The set-up runs with the loop stopped, so no game tick falls between the data init and
        // the switch of process.
        Phone.paused(() -> {
            Phone.set("b_cant_escape", false); // as the end of an earlier fight leaves it
            Phone.call("fight_data_init", e0, e1, e2);
            Phone.call("process_set", 4, 3);
        });
        // From state 0 one OK opens the command menu (state 1), which the tests below rely on.
        Phone.waitState(4, 0);
    }

    static int[][] enemies() {
        return (int[][]) Phone.get("num_fight_enemy");
    }

    static int[][] actions() {
        // Row 0 is the first member's stored action: column 0 its kind (6, 7 and 8 after attack,
        // magic and item below), column 1 its target.
        return (int[][]) Phone.get("num_fight_action");
    }

    /** Plays rounds, every living member attacking, until the fight reaches the state. */
    static void playUntil(int state) {
        // Each poll: in state 0 one OK opens the menu, then while in state 1 two OKs pick attack
        // and confirm the default target, which passes the menu to the next member; polling goes
        // on through the enemies' turns until the state appears or 30 s pass.
        Phone.waitFor("fight state " + state, () -> {
            if (Phone.i("state") == 0) {
                Phone.ok();
                while (Phone.i("state") == 1) {
                    Phone.ok();
                    Phone.ok();
                }
            }
            return Phone.i("state") == state;
        });
    }

    @Test
    public void aRandomEncounterStartsAfterEnoughSteps() {
        Phone.onMap(1, 1);
        Phone.set("b_cant_escape", false); // as the end of an earlier fight leaves it
        // onMap set the rate high; 1 lets an encounter start on the first steps.
        Phone.set("rate_enemy", 1);
        // The key is held, not pressed, so the party keeps walking until the fight screen (4)
        // appears.
        Phone.screen.keyPressed(Phone.key(Canvas.UP));
        Phone.waitFor("a fight", () -> Phone.i("screen") == 4);
        Phone.screen.keyReleased(Phone.key(Canvas.UP));
        Phone.waitState(4, 0);
        assertTrue(enemies()[0][3] >= 16);
        // A random encounter leaves escape allowed.
        assertFalse(Phone.b("b_cant_escape"));
    }

    @Test
    public void aFixedFightRefusesEscape() {
        // With fixed enemy ids, picking escape (one row down) is refused and the command menu
        // stays up.
        fight(20, 23, -1);
        Phone.ok();
        Phone.down();
        Phone.ok();
        assertEquals(1, Phone.i("state"));
    }

    @Test
    public void theCommandMenuIsDrawnAndARoundPlays() {
        fight(16, -1, -1);
        Phone.ok();
        assertEquals(1, Phone.i("state"));
        assertEquals(0, Phone.i("active"));
        // Left moves from entry 0 to entry 1, the magic entry.
        Phone.left();
        assertEquals(1, Phone.i("id"));
        int[] px = Phone.paint();
        int[][] r = (int[][]) Phone.get("num_fight_role");
        // The menu sits 24 px left of and 24 px below member 0's fight position, shifted down by
        // the 50 px that the target test also adds to fight y values.
        int x = r[0][0] - 24, y = r[0][1] + 24 + 50;
        // Rows are 240 px wide, so (y + 24) * 240 + x + 24 is a pixel 24 px inside the menu.
        assertEquals("the menu", 0x3c3c8c, px[(y + 24) * 240 + x + 24]);
        assertEquals("entry 1 (magic) is framed", 0xffff00, px[(y + 16) * 240 + x]);
        // Up returns to attack; OK opens target choice (state 2), and the next OK confirms it and
        // passes the menu to member 1.
        Phone.up();
        Phone.ok();
        assertEquals(2, Phone.i("state"));
        Phone.ok();
        assertEquals("the next member chooses", 1, Phone.i("active"));
        Phone.ok();
        Phone.ok();
        Phone.waitFor("the round to end", () -> Phone.i("state") == 0 || Phone.i("state") >= 26);
    }

    @Test
    public void attackingTheChosenTarget() {
        fight(16, 16, -1);
        // 1000 HP keeps enemy 1 alive, so the damage can be read as 1000 minus its HP.
        enemies()[1][4] = enemies()[1][5] = 1000;
        // Member 1 at 0 HP takes no turn, so only member 0's hit lands.
        Phone.role()[1][0] = 0;
        Phone.ok();
        Phone.ok();
        // Right moves the target from enemy 0 to enemy 1, held in dim.
        Phone.right();
        assertEquals(1, Phone.i("dim"));
        int[] px = Phone.paint();
        int[][] e = enemies();
        boolean marked = false;
        // Scans the column at enemy 1's x from the fight area's top down to the enemy for the red
        // arrow.
        for (int y = 50; y < e[1][1] + 50; y++)
            marked |= px[y * 240 + e[1][0]] == 0xff0000;
        assertTrue("the target arrow stands above enemy 1", marked);
        Phone.ok();
        assertEquals(6, actions()[0][0]);
        assertEquals(1, actions()[0][1]);
        // Ends once the hit has landed or the fight has left the attack's states 6 and 24.
        Phone.waitFor("the hit", () -> Phone.i("state") != 6 && Phone.i("state") != 24 || enemies()[1][4] < 1000);
        Phone.waitFor("the enemies' turn", () -> Phone.i("state") == 0 || Phone.i("state") == 26);
        int damage = 1000 - enemies()[1][4];
        // AP 65% of the role's, plus a roll of 0..9 at level 0: 0 misses, and only the top roll (9)
        // gets the 20% bonus
        int base = Phone.role()[0][2] * 65 / 100;
        assertTrue("damage " + damage, damage == 0 || damage > base && damage <= base + 8
                || damage == (base + 9) * 120 / 100);
    }

    @Test
    public void castingMagicInAFight() {
        fight(16, -1, -1);
        Phone.role()[1][0] = 0;
        // Column 1 is MP; at 0 the first spell is refused.
        Phone.role()[0][1] = 0;
        Phone.ok();
        Phone.left();
        Phone.ok();
        assertEquals(3, Phone.i("state"));
        Phone.ok();
        assertEquals("not enough MP", 12, Phone.i("state"));
        // The warning (state 12) stays through OK; only back returns to the spell list.
        Phone.ok();
        assertEquals(12, Phone.i("state"));
        Phone.back();
        assertEquals(3, Phone.i("state"));
        // MP refilled to its maximum in column 7 gives a known start to measure the cost from.
        Phone.role()[0][1] = Phone.role()[0][7];
        Phone.ok();
        assertEquals(13, Phone.i("state"));
        Phone.ok();
        assertEquals(9, Phone.i("state"));
        int[] px = Phone.paint();
        boolean marked = false;
        for (int k = 0; k < px.length; k++)
            marked |= px[k] == 0xff0000;
        assertTrue("the spell's target is marked", marked);
        Phone.ok();
        assertEquals(7, actions()[0][0]);
        // Column 4 of the first spell's attributes is its MP cost.
        int cost = ((int[][]) Phone.get("magic_attr"))[0][4];
        Phone.waitFor("the spell", () -> Phone.role()[0][1] < Phone.role()[0][7]);
        assertEquals(Phone.role()[0][7] - cost, Phone.role()[0][1]);
    }

    @Test
    public void usingAnItemInAFight() {
        fight(16, -1, -1);
        int[] prop = (int[]) Phone.get("role_prop");
        // Two more item kinds get one each, and prop_num is raised by hand to 3 rows to go with
        // them.
        prop[7] = 1;
        prop[10] = 1;
        Phone.set("prop_num", 3);
        // Member 0 at 10 HP shows the herb's healing; member 1 at 0 HP leaves the turn to member 0
        // alone.
        Phone.role()[0][0] = 10;
        Phone.role()[1][0] = 0;
        Phone.ok();
        Phone.right();
        Phone.ok();
        assertEquals(4, Phone.i("state"));
        Phone.down();
        Phone.ok();
        assertEquals(15, Phone.i("state"));
        Phone.back();
        assertEquals("back keeps the list row", 1, Phone.i("id"));
        Phone.down();
        Phone.ok();
        assertEquals("holy water cannot be used in a fight", 11, Phone.i("state"));
        Phone.back();
        // Two ups return to row 0, whose item is chosen and then aimed (state 10).
        Phone.up();
        Phone.up();
        Phone.ok();
        Phone.ok();
        assertEquals(10, Phone.i("state"));
        Phone.ok();
        assertEquals(8, actions()[0][0]);
        // The count is already down to 4 when the action is stored, before the herb acts.
        assertEquals("used up when chosen", 4, prop[0]);
        Phone.waitFor("the herb", () -> Phone.role()[0][0] > 10);
    }

    @Test
    public void escapingSucceedsOrCostsTheRound() {
        boolean ok = false, failed = false;
        // Escape is random, so up to 40 random fights are tried until both outcomes have been
        // seen.
        for (int k = 0; k < 40 && !(ok && failed); k++) {
            fight(-1, -1, -1);
            Phone.ok();
            Phone.down();
            Phone.ok();
            Phone.waitFor("the escape", () -> Phone.i("state") == 22 || Phone.i("state") == 23);
            if (Phone.i("state") == 22) {
                ok = true;
                // OK leaves the success message up; back ends the fight and returns to walking.
                Phone.ok();
                assertEquals(22, Phone.i("state"));
                Phone.back();
                Phone.waitState(3, 19);
            } else {
                failed = true;
                // A failed escape spends the party's turn, so the enemy's HP is the same when the
                // next round starts.
                int hp = enemies()[0][4];
                Phone.back();
                Phone.waitFor("the next round", () -> Phone.i("state") == 0 || Phone.i("state") == 26);
                assertEquals("the party lost its round", hp, enemies()[0][4]);
            }
        }
        assertTrue(ok && failed);
    }

    @Test
    public void theEnemiesTurnHitsByTheTargetsOwnLevel() {
        fight(16, 16, 16);
        for (int[] e : enemies())
            e[4] = e[5] = 1000;
        // Member 0 is down, so the enemies can only hit member 1, which has 1000 HP to spare.
        Phone.role()[0][0] = 0;
        Phone.role()[0][9] = 50; // a level that, read for another member, would make every spell miss
        Phone.role()[1][0] = Phone.role()[1][6] = 1000;
        Phone.ok();
        assertEquals(1, Phone.i("active"));
        Phone.ok();
        Phone.ok();
        // State 21 comes first, so the check runs after the enemies have acted.
        Phone.waitFor("the enemies' turn", () -> Phone.i("state") == 21);
        Phone.waitState(4, 0);
        assertTrue("the enemies hit member 1", Phone.role()[1][0] < 1000);
    }

    @Test
    public void victoryPaysAndLevelsUp() {
        fight(16, -1, -1);
        // Enemy 0 at 1 HP dies to the first hit.
        enemies()[0][4] = 1;
        Phone.role()[1][0] = 0;
        Phone.role()[0][0] = Phone.role()[0][6] = 5000;
        // Column 5 at 39 lets this win's experience lift the level in column 9 to 1.
        Phone.role()[0][5] = 39;
        // The fight's totals are zeroed, so only this win's pay and experience are added.
        Phone.set("fight_money", 0);
        Phone.set("fight_exp", 0);
        playUntil(27);
        assertTrue(Phone.i("money") > 100);
        assertEquals(1, Phone.role()[0][9]);
        assertEquals(1, Phone.i("upgrade_role"));
        Phone.ok();
        assertEquals(27, Phone.i("state"));
        Phone.back();
        Phone.waitState(3, 19);
        // Member 1, down during the fight, is back at 1 HP afterwards.
        assertEquals(1, Phone.role()[1][0]);
    }

    @Test
    public void defeatLeadsBackToTheMainMenu() {
        fight(16, 16, 16);
        // Both members at 1 HP fall in the three enemies' first round.
        Phone.role()[0][0] = 1;
        Phone.role()[1][0] = 1;
        playUntil(26);
        Phone.ok();
        assertEquals(26, Phone.i("state"));
        // Back from the defeat message leads to the main menu (screen 2, state 11).
        Phone.back();
        Phone.waitState(2, 11);
    }
}
