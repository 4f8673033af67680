import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The MIDlet starts and its canvas runs the first screens: disclaimer (64), then splash (3). */
public class StartTest {
    @Test
    public void disclaimerThenSplash() {
        Phone.start();
        Phone.waitScreen(3);
        assertEquals(Arrays.asList(64, 3), Phone.screens().subList(0, 2));
    }
}
