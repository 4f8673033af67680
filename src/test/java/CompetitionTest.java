import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The league and the cup played round by round from the menus. The player's match is loaded, then
 * ended with its result set as a finished match leaves it in GameState; the other pairs are the
 * game's own draw. Each test saves, restarts and continues its competition.
 */
public class CompetitionTest {
    static final int FIRE = Phone.FIRE, DOWN = Phone.DOWN;

    static short[] stats() {
        return (short[]) Phone.field("teamStats");
    }

    static int level() {
        return Phone.intField("currentRound");
    }

    /** From a fresh main menu, the tournament menu's row: cup (0) or league (1). */
    static void tournament(int row) {
        MenuTest.mainMenu();
        Phone.keys(DOWN, DOWN, FIRE);
        Phone.waitScreen(65);
        for (int i = 0; i < row; i++) {
            Phone.keys(DOWN);
        }
        Phone.keys(FIRE);
    }

    /** From a fresh main menu to the competition's first table: cup (row 0), league (1), mode 8 (2). */
    static void start(int row, int table) {
        tournament(row);
        Phone.waitScreen(25);
        Phone.keys(FIRE);
        Phone.waitScreen(27);
        Phone.keys(FIRE);
        if (row == 0) {
            Phone.waitScreen(30);
            Phone.keys(FIRE);
        }
        Phone.waitScreen(39);
        Phone.keys(FIRE);
        Phone.waitScreen(table);
    }

    /** Restarts the game and continues the saved competition (tournament row) to its table. */
    static void resume(int row, int table) {
        tournament(row);
        Phone.waitScreen(26);
        Phone.keys(DOWN, FIRE);
        Phone.waitScreen(table);
    }

    /** From a table: on to the fixtures (through the menu 28 once there are scorers). */
    static void fixtures() {
        Phone.keys(FIRE);
        Phone.waitFor("28 or 36", () -> Phone.screen() == 28 || Phone.screen() == 36);
        if (Phone.screen() == 28) {
            Phone.keys(FIRE);
        }
        Phone.waitScreen(36);
    }

    /**
     * From the fixtures: plays the next pair, ends it g0-g1 (shoot-out goals p0-p1) with a goal
     * of the player's number 9 when g0 > 0, and leaves the post-match menu by the keys leave, or
     * by its first item, the competition.
     */
    static void play(int g0, int g1, int p0, int p1, int... leave) throws Exception {
        Phone.keys(FIRE);
        Phone.waitScreen(40);
        Phone.keys(FIRE);
        Phone.waitScreen(41);
        Phone.keys(FIRE);
        Phone.waitFor("the match", () -> Phone.screen() == 61 || Phone.screen() == 54);
        if (Phone.screen() == 54) {
            Phone.keys(FIRE);
        }
        Phone.waitScreen(61);
        Phone.waitFor("kick-off", () -> Phone.intField("GameState.phase") >= 0);
        int[] s = (int[]) Phone.field("GameState.scores");
        s[0] = g0;
        s[1] = g1;
        s[2] = p0;
        s[3] = p1;
        s[4] = s[5] = 0;
        if (g0 > 0) {
            java.lang.reflect.Constructor<?> c = Phone.game("MenuItem").getDeclaredConstructor(int.class);
            c.setAccessible(true);
            ((Object[]) Phone.field("GameState.goalScorers"))[0] = c.newInstance(9);
            ((int[]) Phone.field("GameState.goalCounts"))[0] = 1;
        }
        Phone.set("GameState.over", true);
        Phone.set("GameState.finished", true);
        Phone.waitScreen(62);
        // as GameState does on a key after the final whistle
        Phone.game("GameCanvas").getMethod("setState", int.class).invoke(null, 46);
        Phone.waitScreen(46);
        Phone.keys(FIRE);
        Phone.waitFor("49 or 51", () -> Phone.screen() == 49 || Phone.screen() == 51);
        if (Phone.screen() == 51) {
            Phone.keys(FIRE);
        }
        Phone.waitScreen(49);
        Phone.keys(leave.length == 0 ? new int[] {FIRE} : leave);
    }

    /** The goals of the entry with key (team record << 4) + code, 0 without one. */
    static int goals(int team, int code) {
        int[] e = (int[]) Phone.field("entries");
        for (int i = 0; e != null && i < e.length; i++) {
            if ((e[i] & 0xfffff) == (team << 4) + code) {
                return e[i] >>> 23;
            }
        }
        return 0;
    }

    @Test
    public void leagueRoundsTableScorersSaveAndTrophy() throws Exception {
        start(1, 34);
        Phone.keys(FIRE);
        Phone.waitScreen(36);
        int team = ((int[]) Phone.field("teamInfo"))[0];
        play(2, 1, 0, 0);
        Phone.waitScreen(36);
        assertEquals(1, level());
        short[] st = stats();
        // points, won, drawn, lost, for, against, difference, last score
        assertArrayEquals(new short[] {3, 1, 0, 0, 2, 1, 1, 2}, java.util.Arrays.copyOf(st, 8));
        int opp = Phone.intField("opponentIndex");
        assertEquals(0, st[opp << 3]);
        assertEquals(-1, st[(opp << 3) + 6]);
        assertEquals(1, goals(team, 9));
        // every team played once, the goals add up, and the table is sorted
        byte[] order = (byte[]) Phone.field("tableOrder");
        int goalsFor = 0, goalsAgainst = 0;
        for (int i = 0; i < 32; i++) {
            assertEquals(1, st[(i << 3) + 1] + st[(i << 3) + 2] + st[(i << 3) + 3]);
            goalsFor += st[(i << 3) + 4];
            goalsAgainst += st[(i << 3) + 5];
            assertTrue(i == 0 || st[order[i - 1] << 3] >= st[order[i] << 3]);
        }
        assertEquals(goalsFor, goalsAgainst);
        int[] e = (int[]) Phone.field("entries");
        for (int i = 1; i < e.length; i++) {
            assertTrue("top scorers sorted", e[i - 1] >>> 23 >= e[i] >>> 23);
        }
        Phone.keys(FIRE);
        Phone.waitScreen(34);
        // left by the main menu, the match still counts
        fixtures();
        play(0, 0, 0, 0, Phone.UP, FIRE);
        Phone.waitScreen(5);
        assertEquals(2, level());
        assertEquals(4, stats()[0]);
        assertEquals(1, stats()[2]);
        assertEquals(1, Phone.intField("savedCompetitions") & 1);
        int[] cells = ((int[]) Phone.field("teamInfo")).clone();
        int[] entries = ((int[]) Phone.field("entries")).clone();
        short[] before = stats().clone();
        // the save continued, then left by BACK: another competition starts at its team choice
        Phone.keys(DOWN, DOWN, FIRE);
        Phone.waitScreen(65);
        Phone.keys(DOWN, FIRE);
        Phone.waitScreen(26);
        Phone.keys(DOWN, FIRE);
        Phone.waitScreen(34);
        Phone.keys(Phone.SOFT_RIGHT);
        Phone.waitScreen(26);
        Phone.keys(Phone.SOFT_RIGHT);
        Phone.waitScreen(65);
        Phone.keys(DOWN, DOWN, FIRE);
        Phone.waitScreen(25);
        Phone.keys(FIRE);
        Phone.waitScreen(27);
        Phone.keys(FIRE);
        Phone.waitScreen(39);
        assertEquals(null, ((Object[]) Phone.field("matchTeams"))[0]);

        resume(1, 34);
        assertEquals(2, level());
        assertArrayEquals(cells, (int[]) Phone.field("teamInfo"));
        assertArrayEquals(entries, (int[]) Phone.field("entries"));
        for (int i = 0; i < 256; i++) {
            assertEquals("stat " + i, (i & 7) == 7 ? 0 : before[i], stats()[i]);
        }
        // on to the last round, the player well ahead: the trophy, and the save is gone
        Phone.set("currentRound", 30);
        stats()[0] = 90;
        fixtures();
        play(1, 0, 0, 0);
        Phone.waitScreen(50);
        assertEquals(31, level());
        assertEquals(16, Phone.intField("trophyFlags") & 16);
        assertEquals(0, Phone.intField("savedCompetitions") & 1);
        Phone.keys(FIRE, FIRE);
        Phone.waitScreen(52);
    }

    @Test
    public void cupGroupsKnockoutShootOutSaveAndExit() throws Exception {
        start(0, 35);
        for (int round = 0; round < 3; round++) {
            fixtures();
            play(3, 0, 0, 0);
            Phone.waitScreen(36);
            Phone.keys(FIRE);
            Phone.waitScreen(35);
        }
        assertEquals(3, level());
        assertEquals(9, stats()[0]);
        assertEquals(0, ((byte[]) Phone.field("tableOrder"))[0]);
        String name = ((String[]) Phone.field("itemNames"))[0];
        int team = ((int[]) Phone.field("teamInfo"))[0];
        // the top two of each group go through; the player stays slot 0
        Phone.keys(FIRE);
        Phone.waitScreen(33);
        assertEquals(16, Phone.intField("teamCount"));
        assertFalse(((Boolean) Phone.field("groupStage")));
        assertEquals(0, ((int[]) Phone.field("settings"))[5]);
        assertEquals(team, ((int[]) Phone.field("teamInfo"))[0]);
        assertEquals(name, ((String[]) Phone.field("itemNames"))[0]);
        assertEquals(32, stats().length);
        // a draw won on penalties
        fixtures();
        assertEquals(8, Phone.intField("fixtureCount"));
        play(1, 1, 4 | 5 << 8, 3 | 5 << 8);
        Phone.waitScreen(36);
        assertEquals(4, level());
        assertEquals(1, stats()[0]);
        assertEquals(1, stats()[1]);
        int won = 0;
        for (int i = 0; i < 16; i++) {
            won += stats()[i << 1];
        }
        assertEquals(8, won);
        assertEquals(2, Phone.intField("savedCompetitions") & 2);
        short[] before = stats().clone();

        resume(0, 33);
        assertEquals(4, level());
        assertEquals(16, Phone.intField("teamCount"));
        for (int i = 0; i < 16; i++) {
            assertEquals(before[i << 1], stats()[i << 1]);
        }
        // knocked out: the cup is over for the player, the hub follows
        fixtures();
        assertEquals(4, Phone.intField("fixtureCount"));
        play(0, 2, 0, 0);
        Phone.waitScreen(52);
        assertTrue((Boolean) Phone.field("eliminated"));
        assertEquals(4, level());
        assertEquals(0, Phone.intField("savedCompetitions") & 2);
        assertEquals(0, Phone.intField("trophyFlags") & 1);
    }

    @Test
    public void superLeagueSecondStageSavedAndWon() throws Exception {
        start(2, 34);
        int[] ids = ((int[]) Phone.field("secondStageTeams")).clone();
        // the first stage's last round, the player on top: the trophy, then the second stage
        Phone.set("currentRound", 14);
        stats()[0] = 90;
        fixtures();
        play(1, 0, 0, 0);
        Phone.waitScreen(50);
        assertEquals(64, Phone.intField("trophyFlags") & 64);
        assertFalse((Boolean) Phone.field("seasonOver"));
        Phone.keys(FIRE, FIRE);
        Phone.waitScreen(34);
        assertTrue((Boolean) Phone.field("secondStage"));
        assertEquals(0, level());
        assertEquals(null, Phone.field("entries"));
        int[] cells = ((int[]) Phone.field("teamInfo")).clone();
        for (int i = 1; i < 16; i++) {
            int id = cells[i * 3];
            assertTrue(java.util.Arrays.stream(ids).anyMatch(x -> x == id));
            assertEquals(0, stats()[i << 3]);
        }
        // continued after a restart: the same second stage
        resume(2, 34);
        assertTrue((Boolean) Phone.field("secondStage"));
        assertArrayEquals(cells, (int[]) Phone.field("teamInfo"));
        assertArrayEquals(ids, (int[]) Phone.field("secondStageTeams"));
        // its last round won: the end (seasonOver), the save gone
        Phone.set("currentRound", 14);
        stats()[0] = 90;
        fixtures();
        play(1, 0, 0, 0);
        Phone.waitScreen(50);
        assertTrue((Boolean) Phone.field("seasonOver"));
        assertEquals(0, Phone.intField("savedCompetitions") & 4);
        Phone.keys(FIRE, FIRE);
        Phone.waitScreen(52);
    }
}
