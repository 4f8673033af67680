/*
 * Drives the game through the Phone harness with key presses and screen waits, and reaches its
 * internals by reflection: GameState statics are read and set by name, and private static
 * GameCanvas methods run through call. The tests run in name order, a_ to e_, as fixed by the sort
 * annotation. challenge opens one row of the challenge list, and stage plays free kicks to the
 * result screen and checks the score arithmetic. ranking decodes a saved ranking record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The challenges and the tutorial through their own screens, with keys: free-kick stages scored,
 * saved, resumed and ranked; a time challenge cleared and ranked; the tutorial's lessons passed,
 * skipped into the real match, and finished. Plus the ranking insertion rules.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChallengeTest {
    /**
     * PAUSE is the left soft key, which opens pause menu 60; the right soft key on 60 returns to
     * the match.
     */
    static final int FIRE = Phone.FIRE, DOWN = Phone.DOWN, PAUSE = Phone.SOFT_LEFT;

    /**
     * Reads an int static of GameState by its name, so gs("stage") reads GameState.stage.
     */
    static int gs(String f) {
        return Phone.intField("GameState." + f);
    }

    /**
     * Takes the first declared GameCanvas method with this name, whatever its parameters, and
     * invokes it with a null receiver, so it must be static. If the name is overloaded, the one
     * getDeclaredMethods lists first is used. An unknown name fails the test with the name as its
     * message.
     */
    static Object call(String name, Object... args) throws Exception {
        for (Method m : Phone.game("GameCanvas").getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new AssertionError(name);
    }

    /** A saved ranking as {name id, score} x 5. */
    static int[] ranking(String name) throws Exception {
        // Each of the 5 rows is 5 bytes: byte 0 the signed name id, bytes 3-4 a big-endian
        // unsigned score, and bytes 1-2 unread. A row [5, _, _, 0x75, 0x30] gives {5, 30000}.
        byte[] b = (byte[]) call("loadRecordBytes", name);
        int[] r = new int[10];
        for (int i = 0; i < 5; i++) {
            r[i * 2] = b[i * 5];
            r[i * 2 + 1] = (b[i * 5 + 3] & 255) << 8 | b[i * 5 + 4] & 255;
        }
        return r;
    }

    /**
     * Main menu entry 4 opens list 66, and r DOWN presses reach row r: 0 is free kicks, 1 free
     * play and 2 the time challenge, as the tests use them.
     */
    static void challenge(int r) {
        MenuTest.pick(4);
        Phone.waitScreen(66);
        for (int i = 0; i < r; i++) {
            Phone.keys(DOWN);
        }
        Phone.keys(FIRE);
    }

    /** Free kicks until 68: aim down d ticks, power p ticks. */
    static void stage(int d, int p) {
        // Each pass waits for aiming (screen 61, no kick in progress, intro over), holds DOWN d
        // ticks to aim and FIRE p ticks for power. It then waits until the kick has settled
        // (progress 0, clearTime under 8) or result screen 68 is up.
        while (Phone.screen() != 68) {
            Phone.waitFor("aiming", () -> Phone.screen() == 61 && gs("progress") == 0 && gs("introTicks") == 0);
            Phone.hold(DOWN, d);
            Phone.hold(FIRE, p);
            Phone.waitFor("the result", () -> gs("progress") == 0 && gs("clearTime") < 8 || Phone.screen() == 68);
        }
        // finalScore is 80% of the subtotal plus attempt and bonus points, in integer division:
        // subtotal 500, attempt 100, bonus 0 give 600 * 8 / 10 = 480. distancePoints is 20 per
        // whole unit of distance >> 8, so distance 0x0500 gives 100, which is checked only when
        // something was scored.
        int sub = gs("distancePoints") + gs("anglePoints") + gs("timePoints");
        assertEquals(sub, gs("subtotal"));
        assertEquals((sub + gs("attemptPoints") + gs("bonusPoints")) * 8 / 10, gs("finalScore"));
        assertTrue(gs("finalScore") == 0 || gs("distancePoints") == (gs("distance") >> 8) * 20);
    }

    @Test
    public void a_freeKicksSavedResumedRanked() throws Exception {
        challenge(0);
        Phone.waitScreen(38);
        Phone.keys(FIRE);
        Phone.waitScreen(39);
        Phone.keys(FIRE);
        Phone.waitScreen(67);
        // Nine DOWN presses on kicker list 67 pick row 9, later seen as activeIndex 9 and byte 7
        // of the save.
        for (int i = 0; i < 9; i++) {
            Phone.keys(DOWN);
        }
        Phone.keys(FIRE);
        Phone.waitScreen(11);
        Phone.keys(FIRE);
        Phone.waitScreen(61);
        stage(16, 12);
        // The run starts at zero, so after stage 1 the total is that stage's finalScore.
        int total = gs("totalScore");
        assertEquals(gs("finalScore"), total);
        Phone.keys(FIRE);
        Phone.waitFor("stage 2", () -> Phone.screen() == 61 && gs("stage") == 1 && gs("attempt") == 1);
        // saved from the pause menu (replay is off)
        Phone.keys(PAUSE);
        Phone.waitScreen(60);
        // The second pause-menu row saves, and 30 frames let the write finish before record fkcp
        // is read: bytes 0 and 1 are 1, bytes 2-3 the big-endian total, byte 7 the kicker.
        Phone.keys(DOWN, FIRE);
        Phone.frames(30);
        byte[] rec = (byte[]) call("loadRecordBytes", "fkcp");
        assertEquals(1, rec[0]);
        assertEquals(1, rec[1]);
        assertEquals(total, (rec[2] & 255) << 8 | rec[3] & 255);
        assertEquals(9, rec[7]);
        // resumed after a restart: 26, continue
        challenge(0);
        // With a save present the challenge stops at screen 26, whose second row continues from
        // the saved stage, total and kicker.
        Phone.waitScreen(26);
        Phone.keys(DOWN, FIRE);
        Phone.waitScreen(61);
        Phone.waitFor("the kick", () -> gs("progress") == 0 && gs("introTicks") == 0);
        assertEquals(1, gs("stage"));
        assertEquals(total, gs("totalScore"));
        assertEquals(9, gs("activeIndex"));
        // CONTINUE chosen with fire, still held in the match: no kick is taken
        Phone.keys(PAUSE);
        Phone.waitScreen(60);
        // FIRE is held for 8 ticks, so it is still down back on 61; progress still 0 after 10
        // frames shows that the held key starts no kick.
        Phone.hold(FIRE, 8);
        Phone.waitScreen(61);
        Phone.frames(10);
        assertEquals(0, gs("progress"));
        // another kicker (67) takes the kick again
        Phone.keys(PAUSE);
        Phone.waitScreen(60);
        // The third row opens kicker list 67, and one DOWN moves from row 9 to 10.
        Phone.keys(DOWN, DOWN, FIRE);
        Phone.waitScreen(67);
        Phone.keys(DOWN, FIRE);
        Phone.waitScreen(60);
        Phone.keys(Phone.SOFT_RIGHT);
        Phone.waitScreen(61);
        assertEquals(10, gs("activeIndex"));
        // restart (74): the run from stage 1
        Phone.keys(PAUSE);
        Phone.waitScreen(60);
        // The sixth row opens 74, whose second row restarts at stage 1 with the total back at 0.
        Phone.keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        Phone.waitScreen(74);
        Phone.keys(DOWN, FIRE);
        Phone.waitScreen(11);
        Phone.keys(FIRE);
        Phone.waitScreen(61);
        Phone.waitFor("stage 1", () -> gs("stage") == 0 && gs("totalScore") == 0 && gs("introTicks") == 0);
        // on to the last stage with a record total: 70, the saved notice, the ranking on top
        Phone.set("GameState.stage", gs("stageCount") - 1);
        // Forcing the last stage and a total of 30000 makes the finish top the ranking: 70, notice
        // 55, then ranking 72 with name id 5 and 30000 plus that stage's score in row 0.
        Phone.set("GameState.totalScore", 30000);
        stage(8, 12);
        Phone.keys(FIRE);
        Phone.waitScreen(70);
        Phone.keys(FIRE);
        Phone.waitScreen(55);
        Phone.waitScreen(72);
        assertEquals(5, ranking("fkc")[0]);
        assertEquals(30000 + gs("finalScore"), ranking("fkc")[1]);
        Phone.keys(FIRE);
        Phone.waitScreen(71);
    }

    /** saveRankings: five rows best first (fkc higher, fgc lower), an equal value goes above. */
    @Test
    public void b_rankingInsertion() throws Exception {
        MenuTest.mainMenu();
        Phone.set("matchTeams", new int[][] {new int[5], null});
        int[] fkc = ranking("fkc");
        Phone.set("gameMode", 3);
        // A score equal to row 2's goes above it: 900, 800, 700, 600, 500 with 700 become 900,
        // 800, 700 (id 5), 700, 600, so newRankRow is 2 and the last row drops.
        Phone.set("GameState.totalScore", fkc[5]);
        call("saveRankings");
        int[] now = ranking("fkc");
        assertArrayEquals(new int[] {fkc[0], fkc[1], fkc[2], fkc[3], 5, fkc[5], fkc[4], fkc[5], fkc[6], fkc[7]}, now);
        assertEquals(2, Phone.intField("newRankRow"));
        int[] fgc = ranking("fgc");
        Phone.set("gameMode", 4);
        // Lower times rank higher, so one tick under the best time takes row 0 and the old row 3
        // ends as row 4.
        Phone.set("GameState.clearTime", fgc[1] - 1);
        call("saveRankings");
        now = ranking("fgc");
        assertEquals(5, now[0]);
        assertEquals(fgc[1] - 1, now[1]);
        assertEquals(fgc[7], now[9]);
    }

    @Test
    public void c_timeChallengeUnlockedClearedRanked() throws Exception {
        // locked until a won match: a quick match won 1-0 unlocks it (51)
        MenuTest.pick(0);
        Phone.waitScreen(54);
        Phone.keys(FIRE);
        Phone.waitScreen(61);
        Phone.waitFor("kick-off", () -> gs("phase") >= 0 && gs("introTicks") == 0);
        ((int[]) Phone.field("GameState.scores"))[0] = 1;
        Phone.set("GameState.over", true);
        Phone.set("GameState.finished", true);
        Phone.waitScreen(62);
        call("setState", 46);
        Phone.waitScreen(46);
        Phone.keys(FIRE);
        Phone.waitScreen(51);
        challenge(2);
        Phone.waitScreen(38);
        Phone.keys(FIRE);
        Phone.waitScreen(39);
        Phone.keys(FIRE);
        Phone.waitScreen(41);
        Phone.keys(FIRE);
        Phone.waitScreen(61);
        // Waiting until clearTime passes 48 gives a clock value from before the pause.
        Phone.waitFor("the clock", () -> gs("clearTime") > 48);
        // an interruption of the MIDlet (pauseApp) pauses the match
        Phone.game("App").getMethod("pauseApp").invoke(Phone.field("App.app"));
        Phone.waitScreen(60);
        Phone.frames(40);
        Phone.keys(Phone.SOFT_RIGHT);
        Phone.waitScreen(61);
        int t = gs("clearTime");
        assertTrue("the pause stops the clock: " + t, t < 80);
        // GameState.goal(0) is called directly to score for team 0; 69 follows, and clearTime must
        // have moved under 16 ticks since t.
        Method goal = Phone.game("GameState").getDeclaredMethod("goal", int.class);
        goal.setAccessible(true);
        goal.invoke(null, 0);
        Phone.waitScreen(69);
        assertEquals(1, ((int[]) Phone.field("GameState.results"))[0]);
        assertTrue(gs("clearTime") >= t && gs("clearTime") < t + 16);
        Phone.keys(FIRE);
        Phone.waitScreen(70);
        Phone.keys(FIRE);
        Phone.waitScreen(73);
        int[] r = ranking("fgc");
        assertEquals(5, r[0]);
        assertEquals(gs("clearTime"), r[1]);
        // The other rows must keep rising times, so the best time stays first.
        for (int i = 1; i < 5; i++) {
            assertTrue(r[i * 2 + 1] >= r[i * 2 - 1]);
        }
        Phone.keys(FIRE);
        Phone.waitScreen(71);
    }

    @Test
    public void d_tutorialLessonsThenSkip() throws Exception {
        MenuTest.pick(0);
        Phone.waitScreen(54);
        // The second row on screen 54 starts the tutorial, which runs as gameMode 2.
        Phone.keys(DOWN, FIRE);
        Phone.waitScreen(61);
        assertEquals(2, Phone.intField("gameMode"));
        Phone.waitFor("kick-off", () -> gs("phase") == 1 && gs("introTicks") == 0);
        // Lessons advance on FIRE, RIGHT held 30 ticks, '5' and '0' each once the controlled
        // player has the ball, and '*'.
        Phone.keys(FIRE);
        Phone.waitFor("lesson 1", () -> gs("lesson") == 1);
        Phone.hold(Phone.RIGHT, 30);
        Phone.waitFor("lesson 2", () -> gs("lesson") == 2);
        Phone.waitFor("the ball", () -> gs("owner") == gs("ctrl"));
        Phone.keys('5');
        Phone.waitFor("lesson 3", () -> gs("lesson") == 3);
        Phone.keys('*');
        Phone.waitFor("lesson 4", () -> gs("lesson") == 4);
        Phone.waitFor("the ball", () -> gs("owner") == gs("ctrl"));
        Phone.keys('0');
        Phone.waitFor("lesson 5", () -> gs("lesson") == 5);
        // skipped from the pause menu: the real match, and no prompt before the next one
        Phone.keys(PAUSE);
        Phone.waitScreen(60);
        // The second pause-menu row skips to the real match in gameMode 0; the next quick match
        // then goes from 6 straight to 61, without screen 54.
        Phone.keys(DOWN, FIRE);
        Phone.waitScreen(61);
        assertEquals(0, Phone.intField("gameMode"));
        assertEquals(0, gs("training"));
        MenuTest.pick(0);
        Phone.waitScreen(6);
        Phone.waitScreen(61);
        // training from the main menu: its last lesson passed, it goes on as free play
        MenuTest.pick(3);
        Phone.waitScreen(38);
        Phone.keys(FIRE);
        Phone.waitScreen(39);
        Phone.keys(FIRE);
        Phone.waitScreen(11);
        Phone.keys(FIRE);
        Phone.waitScreen(61);
        Phone.waitFor("kick-off", () -> gs("phase") == 1 && gs("introTicks") == 0);
        // With lesson set to 7, one FIRE passes the last lesson: lesson 8, gameMode still 2,
        // tutorialDone 1.
        Phone.set("GameState.lesson", 7);
        Phone.keys(FIRE);
        Phone.waitFor("done", () -> gs("lesson") == 8);
        assertEquals(2, Phone.intField("gameMode"));
        assertEquals(1, Phone.intField("tutorialDone"));
    }

    @Test
    public void e_freePlayToFullTimeAndStatistics() {
        challenge(1);
        // Free play passes screens 38, 39, 38, 39, 40 and 11, each confirmed with FIRE.
        for (int id : new int[] {38, 39, 38, 39, 40, 11}) {
            Phone.waitScreen(id);
            Phone.keys(FIRE);
        }
        Phone.waitScreen(61);
        Phone.waitFor("the clock", () -> gs("clock") > 16);
        // Period 3 with the clock at halfTicks ends the match at 62; the 20 frames come before
        // FIRE leads through 46 to 49.
        Phone.set("GameState.period", 3);
        Phone.set("GameState.clock", gs("halfTicks"));
        Phone.waitScreen(62);
        Phone.frames(20);
        Phone.keys(FIRE);
        Phone.waitScreen(46);
        Phone.keys(FIRE);
        Phone.waitScreen(49);
        // free play's own menu: play again (61)
        assertEquals(61, ((short[]) Phone.field("activeLayout"))[0]);
    }
}
