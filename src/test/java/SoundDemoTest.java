import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The demo edition (football-demo.jad): the sound setting silences the game, the demo
 * keeps its restrictions, and exit (through the link page 22) ends the MIDlet.
 */
public class SoundDemoTest {
    static {
        Phone.jad = "src/main/jad/football-demo.jad";
    }

    // starts the game and confirms the first questions (sound on) up to the main menu, screen 5
    private static short[] menu() {
        Phone.start();
        for (int i = 0; i < 12 && Phone.screen() != 5; i++) {
            Phone.frames(20);
            if (Phone.screen() != 5) {
                Phone.keys(Phone.FIRE);
            }
        }
        Phone.waitScreen(5);
        return (short[]) Phone.field("activeLayout");
    }

    private static int plays() {
        return Phone.intField("App.plays");
    }

    @Test
    public void soundSettingSilences() {
        menu();
        int[] settings = (int[]) Phone.field("settings");
        settings[2] = 1; // sound off, as the options menu sets it
        int plays = plays();
        Phone.keys(Phone.DOWN, Phone.FIRE); // Friendly: a select click
        Phone.waitScreen(76);
        assertEquals("no sound while off", plays, plays());
        settings[2] = 0;
        Phone.keys(Phone.SOFT_RIGHT); // back: a back click
        Phone.waitScreen(5);
        assertEquals("the click once sound is on", plays + 1, plays());
    }

    @Test
    public void demoKeepsItsRestrictions() {
        short[] layout = menu();
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < layout.length; i++) {
            rows.add((int) layout[Phone.intField("selectedIndex")]);
            Phone.keys(Phone.DOWN);
        }
        // Quick match (1) and training (4) are disabled: the selection skips them
        assertTrue(rows.toString(), rows.contains(2) && rows.contains(0) && rows.contains(7));
        assertFalse(rows.toString(), rows.contains(1) || rows.contains(4));
        while (layout[Phone.intField("selectedIndex")] != 2) {
            Phone.keys(Phone.DOWN);
        }
        Phone.keys(Phone.FIRE);
        Phone.waitScreen(76); // Friendly shows the demo notice first
        assertEquals(1, Phone.intField("demoMode"));
    }

    @Test
    public void exitEndsTheMidlet() {
        short[] layout = menu();
        while (layout[Phone.intField("selectedIndex")] != 9) {
            Phone.keys(Phone.UP);
        }
        Phone.keys(Phone.FIRE);
        Phone.waitScreen(24); // "exit?": no (10), yes (11)
        Phone.keys(Phone.DOWN, Phone.FIRE);
        Phone.waitScreen(22); // the demo's link page
        Phone.keys(Phone.FIRE); // opens ms-demoUrl, then 63
        Phone.waitFor("the MIDlet exits", Phone::exited);
        assertEquals("http://localhost:8080/more", Phone.field("linkUrl"));
    }
}
