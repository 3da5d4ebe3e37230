import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoThenMainMenu() throws Exception {
        Phone.start();
        Phone.waitFor("the logo", () -> Phone.i("screen") == 1);
        Phone.waitState(2, 11);
        Phone.ticks(1); // the logo's last tick shows the menu first, then reads the sound record
        assertEquals(0, Phone.i("id"));
        assertEquals(5, Phone.i("id_max"));
        assertFalse(Phone.b("haveGameData"));
        // the first start finds no store and creates it with sound on
        assertTrue(Phone.b("b_sound"));
        RecordStore rs = RecordStore.openRecordStore("pa2", false);
        assertArrayEquals(new byte[] {1}, rs.getRecord(1));
        rs.closeRecordStore();
    }
}
