import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menus, driven by keys and taps from the start as a player does. The first start runs first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static final int FIRE = Phone.FIRE, DOWN = Phone.DOWN, BACK = Phone.SOFT_RIGHT;

    /** Restarts the game and confirms the start-up prompts until the main menu shows. */
    static void mainMenu() {
        Phone.restart();
        while (Phone.screen() != 5) {
            Phone.waitFor("a start-up prompt", () -> Arrays.asList(0, 1, 2, 4, 5).contains(Phone.screen()));
            if (Phone.screen() != 5) {
                Phone.keys(FIRE);
            }
        }
    }

    /** From a fresh main menu, picks row n. */
    static void pick(int n) {
        mainMenu();
        for (int i = 0; i < n; i++) {
            Phone.keys(DOWN);
        }
        Phone.keys(FIRE);
    }

    static void expect(int... ids) {
        for (int id : ids) {
            Phone.waitScreen(id);
        }
    }

    @Test
    public void firstStartAsksLanguageOnceAndOptionsPersist() {
        Phone.start();
        Phone.waitScreen(0);
        Phone.keys(DOWN, FIRE);
        expect(2);
        Phone.keys(FIRE);
        expect(1);
        Phone.keys(FIRE);
        expect(4);
        Phone.keys(FIRE);
        expect(5);
        assertEquals(Arrays.asList(64, 3, 0, 2, 1, 4, 5), Phone.screens());
        assertEquals(1, ((int[]) Phone.field("settings"))[10]);
        // the fonts and the strings of the chosen language are loaded
        assertEquals(387, ((String[]) Phone.field("strings")).length);
        assertTrue(Phone.intField("lineHeight") > 0 && Phone.field("titleFont") != null);
        // options: difficulty one step up, then back to the main menu
        for (int i = 0; i < 6; i++) {
            Phone.keys(DOWN);
        }
        Phone.keys(FIRE);
        expect(12);
        Phone.keys(DOWN, Phone.RIGHT, BACK);
        expect(5);
        Phone.restart();
        expect(1);
        Phone.keys(FIRE);
        expect(4);
        assertEquals(Arrays.asList(64, 3, 1, 4), Phone.screens());
        int[] settings = (int[]) Phone.field("settings");
        assertEquals(1, settings[1]);
        assertEquals(1, settings[10]);
    }

    @Test
    public void languageChangeReloadsStrings() {
        pick(6);
        expect(12);
        Object before = Phone.field("strings");
        for (int i = 0; i < 5; i++) {
            Phone.keys(DOWN);
        }
        Phone.keys(FIRE);
        expect(59);
        int language = ((int[]) Phone.field("settings"))[10];
        Phone.keys(DOWN, DOWN, FIRE);
        expect(12);
        assertEquals(language + 2, ((int[]) Phone.field("settings"))[10]);
        assertNotSame(before, Phone.field("strings"));
    }

    @Test
    public void resetRecordsClearsTrophies() throws Exception {
        pick(6);
        expect(12);
        Phone.set("trophyFlags", (short) 5);
        for (int i = 0; i < 6; i++) {
            Phone.keys(DOWN);
        }
        Phone.keys(FIRE);
        expect(57);
        Phone.keys(DOWN, FIRE);
        expect(58, 12);
        assertEquals(0, Phone.intField("trophyFlags"));
        // the new rankings draw their five teams at random from group 0, each its own draw
        byte[] a = (byte[]) ChallengeTest.call("loadRecordBytes", "fgc");
        byte[] b = (byte[]) ChallengeTest.call("loadRecordBytes", "fkc");
        boolean same = true;
        for (int i = 1; i < 25; i += 5) {
            same &= a[i] == b[i] && a[i + 1] == b[i + 1];
        }
        assertFalse("both rankings have the same five teams", same);
    }

    @Test
    public void helpTopicsAndBack() {
        pick(7);
        expect(14);
        Phone.keys(FIRE);
        expect(15);
        Phone.keys(FIRE);
        expect(18);
        Phone.keys(BACK, BACK, DOWN, FIRE);
        expect(17);
        Phone.keys(FIRE);
        expect(20);
        Phone.keys(BACK, BACK, DOWN, DOWN, FIRE);
        expect(16);
        Phone.keys(FIRE);
        expect(19);
        Phone.keys(BACK, BACK, DOWN, DOWN, DOWN, FIRE);
        expect(21);
        Phone.keys(BACK, BACK);
        expect(5);
    }

    @Test
    public void recordsShowTrophiesAndHighScores() {
        pick(5);
        expect(56);
        Phone.keys(FIRE);
        expect(75);
        Phone.keys(BACK, DOWN, FIRE);
        expect(72);
    }

    @Test
    public void friendlyAfterAQuickMatchAndQuickMatchAfterAFriendlyStartClean() {
        // a quick match left from the pause menu: the friendly starts clean
        pick(0);
        expect(54);
        Phone.keys(FIRE);
        expect(61);
        Phone.waitFor("kick-off", () -> Phone.intField("GameState.phase") >= 0);
        Phone.keys(Phone.SOFT_LEFT);
        expect(60);
        Phone.keys(Phone.UP, Phone.UP, FIRE);
        expect(48);
        Phone.keys(DOWN, FIRE);
        expect(5);
        Phone.keys(DOWN, FIRE);
        expect(25);
        Phone.keys(FIRE);
        expect(38);
        Phone.keys(FIRE);
        expect(39);
        Phone.keys(FIRE);
        expect(38);
        // BACK from the opponent's grid: the own team's list, its choice undone
        Phone.keys(BACK);
        expect(39);
        assertEquals(null, ((Object[]) Phone.field("matchTeams"))[0]);
        Phone.keys(FIRE);
        expect(38);
        Phone.keys(Phone.RIGHT, FIRE);
        expect(39);
        Phone.keys(Phone.RIGHT, FIRE);
        expect(40);
        // the away kits chosen on the first visit to KITS stay chosen at PRE-MATCH
        Phone.keys(Phone.LEFT, FIRE);
        expect(41);
        assertEquals(1, Phone.intField("ownKit"));
        assertEquals(0, Phone.intField("ownTeamIndex"));
        assertEquals(1, Phone.intField("opponentIndex"));
        assertEquals(1, Phone.intField("gameMode"));
        // the friendly left at PRE-MATCH: the quick match draws its own teams
        Phone.keys(Phone.UP, FIRE);
        expect(5);
        Phone.keys(FIRE);
        expect(54);
        Phone.keys(FIRE);
        expect(6, 61);
        Phone.waitFor("kick-off", () -> Phone.intField("GameState.phase") >= 0);
        // its options: sound, markers and controls, no wind or wall
        Phone.keys(Phone.SOFT_LEFT);
        expect(60);
        Phone.keys(Phone.UP, Phone.UP, Phone.UP, Phone.UP, FIRE);
        expect(12);
        assertEquals(3, Phone.intField("itemCount"));
    }

    @Test
    public void tapOnMainMenuRowOpensIt() {
        mainMenu();
        int top = Phone.intField("listTop");
        Phone.tap(100, top + 6 * 22 + 11);
        expect(12);
        // HELP, CONTROLS, the first page: two taps on its header's right arrow turn two pages
        Phone.keys(BACK);
        expect(5);
        Phone.tap(100, top + 7 * 22 + 11);
        expect(14);
        Phone.tap(100, top + 22 + 11);
        expect(17);
        Phone.tap(100, top + 11);
        expect(20);
        int[] arrows = (int[]) Phone.field("markerPos");
        Phone.tap(arrows[1], arrows[2]);
        Phone.tap(arrows[1], arrows[2]);
        assertEquals(2, Phone.intField("selectedIndex"));
    }
}
