import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoThenMainMenu() {
        Phone.start();
        Phone.waitFor("the logo", () -> Phone.i("screen") == 1);
        Phone.waitState(2, 11);
        assertEquals(0, Phone.i("id"));
        assertEquals(5, Phone.i("id_max"));
    }
}
