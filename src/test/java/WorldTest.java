import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class WorldTest {
    static final int DOWN = 0, LEFT = 1, UP = 2, RIGHT = 3;

    @Test
    public void walkingMovesTileByTileAndStopsAtWalls() {
        Phone.onMap(16, 0);
        assertEquals(9, Phone.tileX());
        assertEquals(17, Phone.tileY());
        Phone.walk(Canvas.UP, 2);
        assertEquals(15, Phone.tileY());
        Phone.hold(Phone.key(Canvas.LEFT), 60);
        Phone.ticks(5);
        assertEquals("the wall at column 0 stops the party", 1, Phone.tileX());
        assertEquals(15, Phone.tileY());
    }

    @Test
    public void anExitLeadsToTheNextMap() {
        Phone.onMap(16, 0);
        Phone.screen.keyPressed(Phone.key(Canvas.DOWN));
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
        assertEquals(6, ((int[]) Phone.get("role_prop"))[0]);
        Phone.ok();
        Phone.waitState(3, 19);
        Phone.ok();
        assertEquals("an opened chest leaves the menu to open", 20, Phone.i("state"));
        assertEquals(6, ((int[]) Phone.get("role_prop"))[0]);
        assertTrue(((boolean[][]) Phone.get("prop_tick"))[16][0]);
    }
}
