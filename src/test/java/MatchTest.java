/*
 * Runs the match engine without the MIDlet. device() prepares the emulator device once per class,
 * because the engine's images need it. Before each test, load() rebuilds the GameCanvas and
 * GameState statics the engine reads, so no test inherits another's state. Each test then steps
 * the engine with tick, which writes key bits into GameCanvas.keyState before each update. ball()
 * poses a loose ball for the rule tests, and nextState reads the canvas's pending state by
 * reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The match engine (GameState) called directly, tick by tick, with the GameCanvas statics it reads
 * set up by hand (two squads of 16, the 4-4-2 fallback formation, no resources): a whole match
 * played by scripted keys, and the rules.
 */
public class MatchTest {
    /**
     * As the tests use them, x runs from 0 to PL and y from 0 to PW, so PW / 2 is the y of the
     * goal mouth's centre.
     */
    static final int PL = GameState.PL, PW = GameState.PW;

    @BeforeClass
    public static void device() throws Exception {
        // Image.createImage needs the emulator's device; no MIDlet runs
        Phone.device();
    }

    /** The loading steps' GameState calls, in their order, for a 2-minute quick match. */
    @Before
    public void load() {
        GameCanvas.gameMode = 0;
        GameCanvas.settings[0] = 0;
        GameCanvas.settings[1] = 1;
        // The array is sized so that the ids from TEXT up to TEXT + 18 are in range, which covers
        // TEXT + 6 and the six row labels checked below; every entry is "", so no entry is null.
        GameCanvas.strings = new String[GameState.TEXT + 19];
        java.util.Arrays.fill(GameCanvas.strings, "");
        GameCanvas.matchTeams = new int[2][5];
        GameCanvas.slots = new MenuItem[32];
        for (int i = 0; i < 32; i++) {
            // i & 15 gives both squads of 16 the same constructor arguments, 0 to 15, and every
            // stat of every man is 8.
            MenuItem m = GameCanvas.slots[i] = new MenuItem(i & 15);
            m.name = "P" + i;
            java.util.Arrays.fill(m.stats, (byte) 8);
        }
        GameState.createMatch();
        GameState.createActors();
        GameState.reset(false);
        GameState.loadRules();
        GameState.setupTeams();
        GameState.setupMatch();
        GameState.setupField();
        // i-- > 0 runs the body for 21 down to 0, setting up all 22 characters.
        for (int i = 22; i-- > 0;) {
            GameState.characters[i].setup(i);
        }
        GameState.prepareRound(0);
        GameState.finishLoading();
        GameState.autoMode = true;
        GameState.introTicks = 0;
    }

    /**
     * Slot 0 takes the held keys and slot 4 the presses; the next tick overwrites both, so a press
     * lasts one update.
     */
    static void tick(int held, int press) {
        GameCanvas.keyState[0] = held;
        GameCanvas.keyState[4] = press;
        GameState.update();
    }

    // the keys toward (x, y) from the controlled man
    static int toward(int x, int y) {
        GameEntity e = GameState.characters[GameState.ctrl];
        // Positions carry 8 fraction bits, hence the >> 8 to whole units.
        int dx = x - (e.x >> 8), dy = y - (e.y >> 8);
        // There is a dead zone of 8 units on each axis. For example, with the man at (100, 50) and
        // the target at (120, 45), dx = 20 gives 8 and dy = -5 gives 0, so the keys are 8.
        return (dx > 8 ? 8 : dx < -8 ? 4 : 0) | (dy > 8 ? 2 : dy < -8 ? 1 : 0);
    }

    static int nextState() throws Exception {
        // nextState is private in GameCanvas, so it is read by reflection after setAccessible.
        Field f = GameCanvas.class.getDeclaredField("nextState");
        f.setAccessible(true);
        return f.getInt(null);
    }

    @Test
    public void scriptedMatchEnds() throws Exception {
        int n = 0;
        // The cap of 20000 ticks makes a match that never ends fail the assertion below instead of
        // hanging the test.
        for (; !GameState.finished && n < 20000; n++) {
            int held, press = 0;
            // The man on the ball runs at the goal at x wx(0, PL) and presses 128 on every eighth
            // tick once within 200 units, or at any set piece; without the ball he chases it and
            // presses 16 when an owner with an index above 10 is within 16.
            if (GameState.ctrl == GameState.owner) {
                int gx = GameState.wx(0, PL);
                held = toward(gx, PW / 2);
                if (GameState.dist(GameState.ctrl, gx, PW / 2) < 200 || GameState.setPiece != 0) {
                    press = n % 8 == 0 ? 128 : 0;
                }
            } else {
                held = toward(GameState.bx >> 8, GameState.by >> 8);
                press = GameState.owner > 10 && GameState.near(GameState.ctrl, GameState.owner, 16) ? 16 : 0;
            }
            tick(held, press);
        }
        assertTrue("ends", GameState.finished);
        assertEquals(3, GameState.period);
        int goals = GameState.scores[0] + GameState.scores[1];
        assertEquals(GameState.scores[0], GameState.goalCounts[0]);
        assertEquals(GameState.scores[1], GameState.goalCounts[1]);
        // Exactly the first `goals` scorer records are filled, and each filled record's minute, in
        // the low 7 bits of goalInfo[k * 2], lies between 1 and 90.
        for (int k = 0; k < 32; k++) {
            assertEquals("record " + k, k < goals, GameState.goalScorers[k] != null);
            int min = GameState.goalInfo[k * 2] & 127;
            assertTrue(k >= goals || min >= 1 && min <= 90);
        }
        int[] s = GameState.stats;
        assertTrue("possession", s[0] + s[1] > 1000);
        assertTrue("shots", s[3] + s[4] > 0 && s[3] >= s[6] && s[4] >= s[7]);
        for (int r = 0; r < 6; r++) {
            assertEquals(GameState.TEXT + r, s[r * 3 + 2]);
        }
        // matchResult is 1 when team 0 wins, 2 on a draw and 0 when team 0 loses.
        assertEquals(GameState.scores[0] > GameState.scores[1] ? 1 : GameState.scores[0] == GameState.scores[1] ? 2 : 0,
                GameState.matchResult);
        // the replay is recorded; after the whistle 5 goes on to the statistics
        assertEquals(GameState.CAP, GameState.replayLength);
        // Seventeen empty ticks pass before the press of 4096 is expected to lead to state 46.
        for (int i = 0; i < 17; i++) {
            tick(0, 0);
        }
        tick(0, 4096);
        assertEquals(46, nextState());
    }

    // a loose ball at (x, y) rolling along dx, last touched by player t, nobody near it
    static void ball(int x, int y, int dx, int t) {
        // Setting phase to period gives running play. All 22 men stand at x PL / 2 with y from 20
        // to 41, far from a ball near either end, and bvx is fixed point like the position.
        GameState.phase = GameState.period;
        GameState.subPhase = GameState.setPiece = GameState.shot = 0;
        for (int i = 0; i < 22; i++) {
            GameState.characters[i].x = PL / 2 << 8;
            GameState.characters[i].y = (20 + i) << 8;
        }
        GameState.owner = -1;
        GameState.lastTouch = t;
        GameState.bx = x << 8;
        GameState.by = y << 8;
        GameState.bz = GameState.bvz = GameState.bvy = 0;
        GameState.bvx = dx << 8;
    }

    @Test
    public void goalOnlyBetweenThePosts() {
        // Starting at PL - 5 with a speed of 12, the ball crosses x PL within one tick. A y of
        // POST + 3 from the centre is 3 units outside a post, so team 1 gets a goal kick.
        ball(PL - 5, PW / 2 + GameState.POST + 3, 12, 9);
        tick(0, 0);
        assertEquals(0, GameState.scores[0]);
        assertEquals(GameState.GOALKICK, GameState.setPiece);
        assertEquals(1, GameState.setTeam);
        ball(PL - 5, PW / 2 - GameState.POST + 3, 12, 9);
        GameState.bz = 30 << 8;
        tick(0, 0);
        assertEquals("over the bar", 0, GameState.scores[0]);
        ball(PL - 5, PW / 2 + GameState.POST - 3, 12, 9);
        tick(0, 0);
        assertEquals(1, GameState.scores[0]);
        assertEquals(16, GameState.phase);
        assertEquals(0, GameState.goalScorers[0].scorerTeam);
        // The second slot of a goal record is 0 for this goal and 1 for the own goal in
        // sideOfAGoal.
        assertEquals(0, GameState.goalInfo[1]);
    }

    @Test
    public void sideOfAGoal() {
        // second half: team 0 defends the goal at x PL
        GameState.period = 3;
        // Touched last by character 14, an index above 10, the goal counts for team 1.
        ball(PL - 5, PW / 2, 12, 14);
        tick(0, 0);
        assertEquals(1, GameState.scores[1]);
        assertEquals(1, GameState.goalScorers[0].scorerTeam);
        // an own goal: credited to team 1, scored by team 0's man
        ball(PL - 5, PW / 2, 12, 3);
        tick(0, 0);
        assertEquals(2, GameState.scores[1]);
        assertEquals(0, GameState.goalScorers[1].scorerTeam);
        assertEquals(1, GameState.goalInfo[3]);
        // team 0 puts it behind its own line beside the posts: a corner for team 1
        ball(PL - 5, 100, 12, 3);
        tick(0, 0);
        assertEquals(GameState.CORNER, GameState.setPiece);
        assertEquals(1, GameState.setTeam);
        assertEquals(1, GameState.stats[10]);
        // over a touch line: a throw-in for the other team
        ball(500, PW - 2, 0, 14);
        GameState.bvy = 8 << 8;
        tick(0, 0);
        assertEquals(GameState.THROW, GameState.setPiece);
        assertEquals(0, GameState.setTeam);
    }

    @Test
    public void halfTime() throws Exception {
        // Ticks run until the phase leaves 0; then the clock is set one tick short of halfTicks so
        // that the next tick ends the half.
        while (GameState.phase == 0) {
            tick(0, 0);
        }
        GameState.clock = GameState.halfTicks - 1;
        assertEquals(1, GameState.attack(0));
        tick(0, 0);
        assertEquals(3, GameState.period);
        assertEquals(0, GameState.phase);
        assertEquals(45, nextState());
        assertEquals(GameState.TEXT + 6, GameCanvas.halfTimeTitleId);
        // ends changed: team 0 lines up in the right half
        assertEquals(-1, GameState.attack(0));
        for (int i = 0; i < 11; i++) {
            assertTrue(GameState.characters[i].x >> 8 > PL / 2);
        }
    }

    @Test
    public void substitutionAtTheNextStoppage() {
        MenuItem out = GameCanvas.slots[9], in = GameCanvas.slots[12];
        // The pair is linked both ways: pairRole 2 marks the man going off and 1 the man coming
        // on. The swap waits for the throw-in that ball() sets up below.
        out.pairRole = 2;
        out.partner = in;
        in.pairRole = 1;
        in.partner = out;
        GameCanvas.substitutionCount = 1;
        tick(0, 0);
        assertEquals(out, GameCanvas.slots[9]);
        ball(500, PW - 2, 0, 14);
        GameState.bvy = 8 << 8;
        tick(0, 0);
        assertEquals(in, GameCanvas.slots[9]);
        assertEquals(out, GameCanvas.slots[12]);
        assertTrue(out.locked);
        assertEquals(0, in.pairRole);
        assertEquals(1, GameCanvas.substitutionCount);
    }

    @Test
    public void shootOutWinner() {
        // With a knockout, level scores and the clock at halfTicks, the next tick starts the
        // shoot-out in phase 4.
        GameState.knockout = true;
        GameState.period = 3;
        GameState.phase = 3;
        GameState.scores[0] = GameState.scores[1] = 1;
        GameState.clock = GameState.halfTicks;
        tick(0, 0);
        assertEquals(4, GameState.phase);
        for (int n = 0; !GameState.finished && n < 20000; n++) {
            tick(0, 0);
        }
        int[] s = GameState.scores;
        // s[2] and s[3] hold kicks taken in the high byte and goals in the low byte, and s[4] and
        // s[5] add extra goals, as the totals here are summed.
        int g0 = (s[2] & 255) + s[4], g1 = (s[3] & 255) + s[5];
        assertTrue(GameState.finished);
        assertTrue(g0 != g1);
        assertEquals(g0 > g1 ? 1 : 0, GameState.matchResult);
        // the rules of deciding: 3 of 3 against 0 of 3 is over; 4-4 after five each goes on
        s[2] = 3 << 8 | 3;
        s[3] = 3 << 8;
        s[4] = s[5] = 0;
        GameState.phase = 4;
        GameState.finished = false;
        GameState.decide();
        assertTrue(GameState.finished);
        assertEquals(1, GameState.matchResult);
        s[2] = 5 << 8 | 4;
        s[3] = 5 << 8 | 4;
        GameState.finished = false;
        GameState.decide();
        assertEquals(5, GameState.phase);
        assertTrue(!GameState.finished);
        // After six kicks each the low bytes stay at 4 each, so s[5] = 1 puts team 1 ahead and
        // matchResult becomes 0.
        s[2] += 256;
        s[3] += 256;
        s[5] = 1;
        GameState.decide();
        assertTrue(GameState.finished);
        assertEquals(0, GameState.matchResult);
    }

    @Test
    public void replayAndPause() throws Exception {
        // Forty ticks give the replay something recorded. Each later tick advances sliderPos by
        // one, a press of 4096 leaves the replay, and 64 asks for the pause.
        for (int i = 0; i < 40; i++) {
            tick(0, 0);
        }
        GameState.startReplay(false);
        assertTrue(GameState.finished && GameState.replaying);
        assertEquals(GameState.replayLength, GameState.sliderRange);
        int p = GameState.sliderPos;
        tick(0, 0);
        assertEquals(p + 1, GameState.sliderPos);
        tick(0, 4096);
        assertTrue(!GameState.finished);
        tick(0, 64);
        assertTrue(GameState.pauseRequested);
    }
}
