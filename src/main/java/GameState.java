import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The match and challenge engine: all state is static. A match is 22 players placed by their
 * team's formation, a ball with friction and height, a clock of two halves, set pieces, fouls and
 * cards, substitutions at stoppages, a shoot-out after a cup knockout draw, the statistics, the
 * goal records and a replay ring of the last ten seconds. It is drawn with Graphics primitives in
 * the team colours. The challenges (modes 3 and 4) and the tutorial run on the same engine.
 *
 * The pitch is top-down in pixels: goal lines at x 0 and PL, touch lines at y 0 and PW. Positions
 * and speeds are 1/256 px (per tick). Team 0 (the player's) attacks +x in the first half.
 */
class GameState {
    // -1 no match loaded; 0 kick-off pending, 1 and 3 halves, 4/5 shoot-out (sudden death), 16 goal
    static int phase = -1;
    static int subPhase;          // 3: ball dead (stoppage)
    static int flags;             // bit 8 hides the touch overlay; 4|8 with subPhase 3: short whistle
    static int introTicks;        // overlay hidden while > 0
    static boolean finished;      // match or round over, or the replay shown: screen 62
    static boolean pausePending, pauseRequested, suspended, loadInterrupted;
    static boolean autoMode, multiPlayer, locked, confirmed, selectionChanged;
    static int itemCount;
    static int matchResult;       // set by end(): 0 lost, 1 won, 2 draw

    static Object activeMatch;    // non-null while a match is loaded
    static GameEntity[] characters;
    static GameEntity activeCharacter;
    static int activeIndex;

    // results: goals [0] player's team, [1] opponent; shoot-out goals [2], [3] (kicks taken in bits
    // 8 up) and sudden-death goals [4], [5]
    static int[] scores = new int[6];
    // statistics: six rows of (team 0, team 1, string id): possession ticks, shots, on target,
    // corners, fouls, cards
    static int[] stats = new int[18];
    static MenuItem[] goalScorers = new MenuItem[32]; // goals in order (name, scorerTeam, code)
    static int[] goalCounts = new int[2];
    static byte[] goalInfo = new byte[64];           // per goal: minute (+128 added time), side

    // replay slider (screen 62): ring indices; replayPaused holds the replay
    static byte[] replayData;
    static int replayLength, sliderPos, sliderRange, sliderOffset;
    static boolean replayPaused;

    // free-kick challenge (mode 3) and time challenge (mode 4)
    static int stage, stageCount, attempt, totalScore, progress;
    static int[][] stageFlags;    // per stage {x, y, wall beaten, keeper beaten}
    static int distance, distancePoints, angle, anglePoints, timePoints, subtotal;
    static int attemptPoints, bonusPoints, finalScore;
    static int[] results = new int[1];
    static int clearTime;         // frames (16 per second)

    // graphics filled by the loading steps
    static Image[] panelImages, buttonImages, teamImages;
    static byte[] panelData, buttonData;
    static byte[][] teamData;
    static int[] teamColors = new int[4];
    static Image pointerImage, goalBannerImage;
    static Image iconStrip;       // help-line icons, 10x6 each, stacked

    static final int PL = 1040, PW = 680, POST = 36, BAR = 24, BOX = 165, BOXW = 201, SPOT = 110;
    // restart types (setPiece)
    static final int KICKOFF = 1, THROW = 2, GOALKICK = 3, CORNER = 4, FREEKICK = 5, PENALTY = 6;
    // keys (GameCanvas.keyState bits); the directions include the diagonals 1, 3, 7 and 9
    static final int K_UP = 1 | 512 | 256 | 1024, K_DOWN = 2 | 32768 | 16384 | 65536;
    static final int K_LEFT = 4 | 2048 | 256 | 16384, K_RIGHT = 8 | 8192 | 1024 | 65536;
    static final int K_ACT = 16 | 4096, K_SHOOT = 128, K_SWITCH = 262144;
    // unit vectors of the 8 directions, 1/256
    static final int[] DX = {256, 181, 0, -181, -256, -181, 0, 181};
    static final int[] DY = {0, 181, 256, 181, 0, -181, -256, -181};
    // 4-4-2 when the formation data is missing: (dx, dy, position bit) as in "/r"
    static final byte[] FORM = {-70, 80, 1, -75, 27, 1, -75, -27, 2, -70, -80, 2, -20, 85, 3, -25, 28, 4,
            -25, -28, 4, -20, -85, 5, 25, 30, 6, 25, -30, 7};
    // string ids TEXT + k: the statistics rows (0-5), the banners (6-17) and the free-kick stage (18)
    static final int TEXT = 368;
    // replay ring: CAP frames of the 22 players and the ball (x, y as shorts), then the ball height
    static final int CAP = 160, FRAME = 93;

    static int period;            // 1 first half, 3 second half
    static int clock, halfTicks, added, ticks;
    static int aiLevel;           // computer strength, settings[1]
    static boolean knockout, training, replaying, over;
    static int wait;              // ticks left of a walk to the kick-off, a dead ball, a celebration
    static int setPiece, setTeam, setX, setY, setTicks, taker;
    static int kickTeam;          // kicked off the first half
    static int ctrl;              // the player the keys steer (0..10)
    static int[] chase = new int[2];
    static int[] formCode = new int[2];
    // the ball: owner -1 when loose; lastTouch may not touch it for noTouch ticks; shot: team + 1 of
    // a shot on its way; passTo: the receiver of a pass; hold: ticks a keeper has held it
    static int bx, by, bz, bvx, bvy, bvz, owner, lastTouch, noTouch, shot, passTo, hold;
    static int replayPos;
    // shoot-out: kicking team, aim and dive (-1 up, 0, 1 down), whether the kick goes in
    static int penTeam, penAim, penDive;
    static boolean penIn;
    static int[] order = new int[22];

    static {
        // stand-in art: three white bullets until the help icons exist
        iconStrip = Image.createImage(10, 18);
        Graphics g = iconStrip.getGraphics();
        g.setColor(0x222222);
        g.fillRect(0, 0, 10, 18);
        g.setColor(0xffffff);
        for (int i = 0; i < 3; i++) {
            g.fillTriangle(2, i * 6, 8, i * 6 + 3, 2, i * 6 + 5);
        }
    }

    // resource reads through GameCanvas's one open stream
    static byte[] readData(int off, int len) {
        return GameCanvas.readBytes(off, len);
    }

    static Image readImage(int off, int len) {
        return GameCanvas.loadImage(off, len);
    }

    static Image sliceImage(int pos, int src, int len) {
        return GameCanvas.appendImage(pos, src, len);
    }

    // loading steps (GameCanvas drawLoadingScreen)

    // step 2
    static void createMatch() {
        activeMatch = new Object();
    }

    // step 3: the 22 players
    static void createActors() {
        characters = new GameEntity[22];
        for (int i = 22; i-- > 0;) {
            characters[i] = new GameEntity(i);
        }
    }

    // step 4 with false; all also clears the challenge totals
    static void reset(boolean all) {
        for (int i = 6; i-- > 0;) {
            scores[i] = 0;
        }
        for (int i = 18; i-- > 0;) {
            stats[i] = i % 3 == 2 ? TEXT + i / 3 : 0;
        }
        for (int i = goalScorers.length; i-- > 0;) {
            goalScorers[i] = null;
        }
        goalCounts[0] = goalCounts[1] = 0;
        results[0] = 0;
        finished = pausePending = replaying = over = locked = false;
        subPhase = flags = matchResult = clearTime = replayLength = replayPos = 0;
        replayData = null;
        if (all) {
            stage = attempt = totalScore = progress = 0;
        }
    }

    // step 4: the rules from the settings: 1, 2 or 3 minutes a half, the computer's strength
    static void loadRules() {
        halfTicks = (GameCanvas.settings[0] + 1) * 960;
        aiLevel = GameCanvas.settings[1];
        knockout = GameCanvas.gameMode == 7 && GameCanvas.settings[5] == 0;
        training = false;
        period = 1;
        clock = added = ticks = 0;
        kickTeam = BitReader.random(2);
    }

    // step 5: no substitution, card or tiredness carries over from another match
    static void setupTeams() {
        GameCanvas.substitutionCount = 0;
        for (int i = 32; i-- > 0;) {
            MenuItem item = GameCanvas.slots[i];
            item.partner = null;
            item.pairRole = 0;
            item.locked = item.sentOff = false;
            item.state &= ~24;
            item.health = 0x10000;
        }
    }

    // step 7: in mode 3 only the kicker plays
    static void setupMatch() {
        setupChallenge();
        activeCharacter = characters[activeIndex];
        if (GameCanvas.gameMode == 3) {
            for (int i = 22; i-- > 0;) {
                characters[i].disabled = characters[i] != activeCharacter;
            }
        }
    }

    // step 8: both formations
    static void setupField() {
        readFormation(0);
        readFormation(1);
    }

    // steps 9, 11, 14, 17, 18 and 20 have nothing to do: the camera follows the ball in render,
    // the players are drawn without sprite data, and App renders its tunes at start-up
    static void setupView() {
    }

    static void loadUnits() {
    }

    static void loadCover() {
    }

    static void setupBall() {
    }

    static void setupSprites() {
    }

    static void setupSounds() {
    }

    // step 19: the goal banner. Stand-in art: "GOAL!" in the system font until an image exists
    static void setupEffects() {
        Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        Graphics g = (goalBannerImage = Image.createImage(200, 30)).getGraphics();
        g.setColor(0xcc1111);
        g.fillRect(0, 0, 200, 30);
        g.setColor(0xffffff);
        g.setFont(f);
        g.drawString("GOAL!", 100, (30 - f.getHeight()) >> 1, Graphics.TOP | Graphics.HCENTER);
    }

    // step 23: kick-off pending, with the 72-tick "team vs team" banner
    static void finishLoading() {
        phase = 0;
        introTicks = 72;
        GameCanvas.setMessage(null, 3);
        // interrupted while loading: start paused
        pauseRequested = loadInterrupted || suspended;
        loadInterrupted = suspended = false;
    }

    // the formation of team t (matchTeams[t][2]) from "/r": dx along the pitch, dy across. The
    // outfield spread is scaled to 18%..62% of the pitch from the own goal line
    static void readFormation(int t) {
        byte[] d = GameCanvas.formationData;
        int code = formCode[t] = GameCanvas.matchTeams[t][2];
        int p = d == null ? -1 : GameCanvas.formationIndex(code) << 5;
        if (p < 0 || p + 30 > d.length) {
            d = FORM;
            p = 0;
        }
        int min = 127, max = -127;
        for (int k = 0; k < 30; k += 3) {
            min = Math.min(min, d[p + k]);
            max = Math.max(max, d[p + k]);
        }
        for (int k = 1; k < 11; k++) {
            GameEntity e = characters[t * 11 + k];
            e.homeDepth = PL * 18 / 100 + (d[p] - min) * (PL * 44 / 100) / Math.max(1, max - min);
            e.homeY = clamp(PW / 2 - d[p + 1] * PW / 256, 50, PW - 50);
            p += 3;
        }
        characters[t * 11].homeDepth = 14;
        characters[t * 11].homeY = PW / 2;
    }

    // per frame (screen 61, 16 Hz; after the whistle screen 62)

    static void update() {
        int held = GameCanvas.keyState[0];
        int press = GameCanvas.keyState[4];
        if (finished) {
            afterWhistle(press);
            return;
        }
        // a soft key, or an interruption (hideNotify), pauses; not while a goal is celebrated
        if (phase != 16 && (suspended || (press & 96) != 0)) {
            suspended = false;
            pauseRequested = true;
            return;
        }
        if (introTicks > 0) {
            introTicks--;
            return;
        }
        ticks++;
        if (challenge(held, press)) {
            return;
        }
        // a formation change from screen 43
        if (GameCanvas.matchTeams[0][2] != formCode[0]) {
            readFormation(0);
        }
        if (phase == 0) {
            for (int i = 0; i < 22; i++) {
                if (on(i)) {
                    characters[i].run(speed(i));
                }
            }
            if (--wait <= 0) {
                kickoff();
            }
        } else if (phase == 16) {
            if (--wait <= 0) {
                placeKickoff(setTeam, false);
                phase = 0;
            }
        } else if (phase > 3) {
            shootout(held, press);
        } else {
            play(held, press);
        }
        if (phase == 1 || phase == 3 || phase == 16) {
            record();
        }
        MenuItem.overlayMode = owner >= 0 && owner < 11 ? 0 : 1;
    }

    // screen 62: the replay runs ('0' holds it, 5 or a soft key ends it); after the final whistle
    // 5, fire, '0' or a soft key go on to the statistics
    static void afterWhistle(int press) {
        if (replaying) {
            if ((press & K_SHOOT) != 0) {
                replayPaused = !replayPaused;
            } else if ((press & (K_ACT | 96)) != 0) {
                // updateReplay then returns to the pause menu
                replaying = false;
                finished = over;
            } else if (!replayPaused) {
                sliderPos = (sliderPos + 1) % sliderRange;
            }
        } else if (++wait > 16 && (press & (K_ACT | K_SHOOT | 96)) != 0) {
            GameCanvas.setState(46);
        }
    }

    static void play(int held, int press) {
        if (!training && ++clock >= halfTicks + added && setPiece != PENALTY) {
            endHalf();
            return;
        }
        if (subPhase == 3) {
            deadBall();
            return;
        }
        if (noTouch > 0) {
            noTouch--;
        }
        findChasers();
        for (int i = 0; i < 22; i++) {
            GameEntity e = characters[i];
            if (!on(i)) {
                continue;
            }
            int ox = e.x;
            int oy = e.y;
            if (e.timer < 0 && i != ctrl) {
                e.timer = 0;
            }
            if (e.timer > 0) {
                e.timer--;
            } else if (i == ctrl) {
                human(e, held, press);
            } else if (i == owner) {
                aiOwner(i);
            } else if (e.role == 0) {
                keeper(i);
            } else if (i == chase[e.team]) {
                chaser(i);
            } else {
                target(i);
                e.run(speed(i) * 3 >> 2);
            }
            // stamina: running tires (less with skill 4), standing recovers; the same over any length
            if (!training) {
                MenuItem m = item(i);
                int mv = Math.abs(e.x - ox) + Math.abs(e.y - oy);
                m.health = clamp(m.health + (mv > 256 ? -(mv >> 4) * (24 - m.stats[4]) * 24 : 3840) / halfTicks,
                        0x4000, 0x10000);
            }
        }
        moveBall();
        int t = owner >= 0 ? owner : lastTouch;
        if (t >= 0 && subPhase != 3 && phase != 16) {
            stats[t / 11]++;
        }
    }

    // the player's man: moves with the keys; with the ball 5 passes (shoots near goal) and 0
    // shoots; without it 5 or 0 tackles or slides, * switches
    static void human(GameEntity e, int held, int press) {
        int d = keyDir(held);
        int sp = speed(ctrl);
        if (ctrl == owner) {
            int aim = (held & K_UP) != 0 ? -1 : (held & K_DOWN) != 0 ? 1 : 0;
            if (setPiece != 0) {
                // a set piece: aim, then kick; after 6 s it goes by itself
                locked = true;
                if (d >= 0) {
                    e.dir = d;
                }
                if ((press & (K_ACT | K_SHOOT)) != 0 || ++setTicks > 96) {
                    if ((press & K_SHOOT) != 0 || setPiece == PENALTY) {
                        shoot(ctrl, aim);
                    } else {
                        pass(ctrl, e.dir, 20);
                    }
                }
            } else if ((press & K_SHOOT) != 0 || (press & K_ACT) != 0 && inRange(ctrl)) {
                shoot(ctrl, aim);
            } else if ((press & K_ACT) != 0) {
                pass(ctrl, d >= 0 ? d : e.dir, 20);
            } else if (d >= 0) {
                steer(e, d);
                e.run(sp * 7 >> 3);
            }
            return;
        }
        if (e.timer < 0) {
            // sliding: wins a loose ball or tackles the man on the ball
            e.x += DX[e.dir] * (sp * 3 >> 1) >> 8;
            e.y += DY[e.dir] * (sp * 3 >> 1) >> 8;
            if (owner > 10 && setPiece == 0 && near(ctrl, owner, 16)) {
                tackle(ctrl, owner, 15);
            } else if (owner < 0 && bz < 12 << 8 && near(ctrl, -1, 12)) {
                take(ctrl);
            }
            if (++e.timer == 0) {
                e.timer = 6;
            }
        } else if ((press & K_SWITCH) != 0) {
            switchCtrl();
        } else if ((press & (K_ACT | K_SHOOT)) != 0) {
            if (owner > 10 && setPiece == 0 && near(ctrl, owner, 18)) {
                tackle(ctrl, owner, 0);
            } else {
                if (d >= 0) {
                    e.dir = d;
                }
                e.timer = -8;
            }
        } else if (d >= 0) {
            steer(e, d);
            e.run(sp);
        } else if (owner < 0 && (passTo == ctrl || near(ctrl, -1, 60))) {
            // meets the ball coming to him
            e.tx = bx >> 8;
            e.ty = by >> 8;
            e.run(sp);
        }
    }

    static void steer(GameEntity e, int d) {
        e.tx = clamp((e.x >> 8) + (DX[d] >> 3), -20, PL + 20);
        e.ty = clamp((e.y >> 8) + (DY[d] >> 3), -20, PW + 20);
    }

    // the computer's man on the ball: a keeper kicks it clear; others run at goal, shoot in range
    // and pass when pressed
    static void aiOwner(int i) {
        GameEntity e = characters[i];
        int t = e.team;
        int s = attack(t);
        if (setPiece != 0) {
            if (++setTicks > 14) {
                if (setPiece == PENALTY || setPiece == FREEKICK && inRange(i)) {
                    shoot(i, BitReader.random(3) - 1);
                } else if (setPiece == CORNER) {
                    kickTo(i, wx(t, PL - 50 - BitReader.random(70)), PW / 2 - 60 + BitReader.random(121), -1);
                } else if (setPiece == GOALKICK) {
                    kickTo(i, wx(t, PL / 2 - 60 + BitReader.random(200)), 100 + BitReader.random(PW - 200), -1);
                } else {
                    pass(i, s > 0 ? 0 : 4, -60);
                }
            }
            return;
        }
        if (e.role == 0) {
            if (++hold > 20) {
                pass(i, s > 0 ? 0 : 4, 60);
            }
            return;
        }
        int gx = wx(t, PL);
        int px = e.x >> 8;
        int py = e.y >> 8;
        int d = isqrt((gx - px) * (gx - px) + (PW / 2 - py) * (PW / 2 - py));
        boolean p = pressed(i);
        int j = mate(i, s > 0 ? 0 : 4, p ? -20 : 80);
        if (d < 110 || d < 230 + aiLevel * 20 && BitReader.random(p ? 4 : 12) == 0) {
            shoot(i, BitReader.random(3) - 1);
        } else if (j >= 0 && BitReader.random(p ? 6 : 30) == 0) {
            kickTo(i, characters[j].x >> 8, characters[j].y >> 8, j);
        } else {
            e.tx = gx - s * 30;
            e.ty = PW / 2 + (py - PW / 2) / 2;
            e.run(speed(i) * 15 >> 4);
        }
    }

    // the keeper: on his line facing the ball, to where a ball coming at goal crosses the line,
    // out to a loose ball near him
    static void keeper(int i) {
        GameEntity e = characters[i];
        int s = attack(e.team);
        int sp = speed(i);
        target(i);
        if (owner < 0) {
            int px = bx >> 8;
            int py = by >> 8;
            if (bvx * s < -256) {
                int n = ((px - wx(e.team, 0)) << 8) / -bvx;
                if (n < 40) {
                    e.ty = clamp(py + (bvy * n >> 8), PW / 2 - POST - 14, PW / 2 + POST + 14);
                    sp = sp * 3 >> 1;
                }
            } else if (near(i, -1, 90) && inBox(e.team, px, py)) {
                e.tx = px;
                e.ty = py;
            }
        }
        e.run(sp);
    }

    // the man nearest the ball goes for it, and tackles the man on it now and then
    static void chaser(int i) {
        GameEntity e = characters[i];
        if (owner >= 0) {
            GameEntity o = characters[owner];
            e.tx = o.x >> 8;
            e.ty = o.y >> 8;
            if (o.role != 0 && near(i, owner, 14)
                    && BitReader.random(100) < (e.team == 1 ? 4 + aiLevel * 3 : 5)) {
                tackle(i, owner, 0);
                return;
            }
        } else {
            e.tx = (bx + bvx * 4) >> 8;
            e.ty = (by + bvy * 4) >> 8;
        }
        e.run(speed(i));
    }

    // each team's man nearest the ball, none for the team on it or at a set piece; with automatic
    // switching the player's man is that man, otherwise a team-mate helps
    static void findChasers() {
        int px = (bx + bvx * 5) >> 8;
        int py = (by + bvy * 5) >> 8;
        for (int t = 0; t < 2; t++) {
            chase[t] = -1;
            if (setPiece != 0 || owner >= 0 && owner / 11 == t || t == 1 && training) {
                continue;
            }
            int b = nearest(t, px, py, t == 0 && !autoMode ? ctrl : -1);
            if (t == 0 && autoMode) {
                if (b >= 0 && b != ctrl && (ticks & 7) == 0 && (passTo < 0 || passTo > 10)
                        && dist(b, px, py) + 24 < dist(ctrl, px, py)) {
                    setCtrl(b);
                }
                b = -1;
            }
            chase[t] = b;
        }
    }

    // where a man without the ball stands: his formation place moved with the ball, further up when
    // his team has it; the keeper on his line
    static void target(int i) {
        GameEntity e = characters[i];
        int t = e.team;
        int px = subPhase == 3 ? setX : bx >> 8;
        int py = subPhase == 3 ? setY : by >> 8;
        if (e.role == 0) {
            e.tx = wx(t, 14);
            e.ty = PW / 2 + clamp((py - PW / 2) / 6, 6 - POST, POST - 6);
            return;
        }
        boolean have = subPhase == 3 ? setTeam == t : owner >= 0 && owner / 11 == t;
        int a = e.homeDepth + ((attack(t) > 0 ? px : PL - px) - PL / 2) / 2 + (have ? 60 : -30);
        e.tx = wx(t, clamp(a, 40, PL - 70));
        e.ty = clamp(wy(t, e.homeY) + (py - PW / 2) * 3 / 10, 20, PW - 20);
    }

    // the ball: with its owner, in front of his feet; loose, it rolls (1/16 lost a tick) or flies
    // (1/64, falling 1/8 px a tick), then keepers save, men take it, and it may leave the pitch
    static void moveBall() {
        if (owner >= 0) {
            GameEntity o = characters[owner];
            bx = o.x + DX[o.dir] * 8;
            by = o.y + DY[o.dir] * 8;
            bz = bvx = bvy = bvz = 0;
        } else {
            bx += bvx;
            by += bvy;
            if (bz > 0 || bvz > 0) {
                bz += bvz;
                bvz -= 32;
                if (bz < 0) {
                    bz = 0;
                    bvz = -bvz >> 1;
                    if (bvz < 64) {
                        bvz = 0;
                    }
                }
                bvx -= bvx >> 6;
                bvy -= bvy >> 6;
            } else {
                bvx -= bvx >> 4;
                bvy -= bvy >> 4;
                if (bvx < 24 && bvx > -24 && bvy < 24 && bvy > -24) {
                    bvx = bvy = 0;
                }
            }
            save();
            pickup();
        }
        out();
    }

    // a shot reaching the keeper: saved by his skill (stats[5]) against its speed, caught or pushed out
    static void save() {
        if (shot == 0) {
            return;
        }
        int t = shot - 1;
        int k = 11 - t * 11;
        GameEntity e = characters[k];
        int sk = item(k).stats[5];
        int r = 14 + sk;
        if (!on(k) || e.timer > 0 || bz > 30 << 8 || !near(k, -1, r)) {
            return;
        }
        if (BitReader.random(100) < 40 + sk * 3 + (k == 11 ? aiLevel * 6 : 6) - ((Math.abs(bvx) + Math.abs(bvy)) >> 7)) {
            stats[6 + t]++;
            if (BitReader.random(3) != 0) {
                take(k);
            } else {
                bvx = -bvx / 3;
                bvy = BitReader.random(9) - 4 << 8;
                bvz = 160;
                lastTouch = k;
                noTouch = 6;
                shot = 0;
            }
        } else {
            e.timer = 10;
        }
    }

    // a loose ball at a man's feet (a keeper's hands in his box) is his; a fast one may bounce off
    static void pickup() {
        if (owner >= 0) {
            return;
        }
        for (int i = 0; i < 22; i++) {
            GameEntity e = characters[i];
            if (!on(i) || e.timer > 0 || i == lastTouch && noTouch > 0) {
                continue;
            }
            boolean hands = e.role == 0 && inBox(e.team, bx >> 8, by >> 8);
            if (bz > (hands ? 28 : 12) << 8 || !near(i, -1, hands ? 14 : 9)) {
                continue;
            }
            if (!hands && Math.abs(bvx) + Math.abs(bvy) > 10 << 8 && BitReader.random(3) == 0) {
                bvx = -bvx / 4;
                bvy = -bvy / 4 + (BitReader.random(5) - 2 << 8);
                lastTouch = i;
                noTouch = 4;
                shot = 0;
                return;
            }
            take(i);
            return;
        }
    }

    // over a line: a goal between the posts under the bar, else a corner, goal kick or throw-in
    static void out() {
        int x = bx >> 8;
        int y = by >> 8;
        int lt = lastTouch < 0 ? 0 : lastTouch / 11;
        if (x < 0 || x > PL) {
            int line = x < 0 ? 0 : PL;
            int yc = y;
            if (owner < 0 && bvx != 0) {
                yc = (by - (int) ((long) bvy * (bx - (line << 8)) / bvx)) >> 8;
            }
            // the team defending this line: team 0 defends x 0 while it attacks +x
            int def = (attack(0) > 0) == (line == 0) ? 0 : 1;
            if (yc > PW / 2 - POST && yc < PW / 2 + POST && bz < BAR << 8) {
                goal(1 - def);
            } else if (lt == def) {
                stop(CORNER, 1 - def, line, yc < PW / 2 ? 0 : PW);
            } else {
                stop(GOALKICK, def, wx(def, 55), yc < PW / 2 ? PW / 2 - 60 : PW / 2 + 60);
            }
        } else if (y < 0 || y > PW) {
            stop(THROW, 1 - lt, x, y < 0 ? 0 : PW);
        }
    }

    // a goal for side: the score, the statistics, a record for the goal list (the scorer is the
    // last man to touch it, so it may be an own goal), the celebration, added time
    static void goal(int side) {
        scores[side]++;
        if (shot == side + 1) {
            stats[6 + side]++;
        }
        int n = goalCounts[0] + goalCounts[1];
        if (n < goalScorers.length && lastTouch >= 0) {
            MenuItem s = item(lastTouch);
            MenuItem r = goalScorers[n] = new MenuItem(s.code);
            r.name = s.name;
            r.scorerTeam = lastTouch / 11;
            goalInfo[n << 1] = (byte) minute();
            goalInfo[(n << 1) + 1] = (byte) side;
            goalCounts[side]++;
        }
        phase = 16;
        wait = 48;
        setTeam = 1 - side;
        owner = passTo = -1;
        shot = bvx = bvy = bvz = 0;
        locked = false;
        added = Math.min(added + halfTicks / 45, halfTicks / 10);
        GameCanvas.setMessage(null, 1);
    }

    // the minute of the match, +128 in added time
    static int minute() {
        int m = clock * 45 / halfTicks + 1;
        return (period == 3 ? 45 : 0) + (m > 45 ? 45 + 128 : m);
    }

    // the ball goes dead: a restart of type for team t at (x, y); queued substitutions come on
    static void stop(int type, int t, int x, int y) {
        subPhase = 3;
        flags = 4;
        wait = 20;
        setPiece = type;
        setTeam = t;
        setX = clamp(x, 0, PL);
        setY = clamp(y, 0, PW);
        owner = passTo = -1;
        shot = bvx = bvy = bvz = 0;
        if (type == CORNER) {
            stats[9 + t]++;
        }
        taker = type == GOALKICK ? t * 11 : nearest(t, setX, setY, -1);
        message(7 + type);
        applySubs();
    }

    // the dead ball: everyone walks to his place, the taker to the ball; then he has it, facing
    // into the pitch, opponents stand off, and at a penalty only he and the keeper stay in the box
    static void deadBall() {
        for (int i = 0; i < 22; i++) {
            if (on(i)) {
                GameEntity e = characters[i];
                e.timer = 0;
                target(i);
                if (i == taker) {
                    e.tx = setX;
                    e.ty = setY;
                }
                e.run(speed(i));
            }
        }
        if (--wait > 0) {
            return;
        }
        if (!on(taker)) {
            taker = nearest(setTeam, setX, setY, -1);
        }
        bx = setX << 8;
        by = setY << 8;
        GameEntity k = characters[taker];
        k.dir = setPiece == THROW || setPiece == CORNER ? dirOf(PL / 2 - setX, PW / 2 - setY) : attack(setTeam) > 0 ? 0 : 4;
        k.x = bx - DX[k.dir] * 8;
        k.y = by - DY[k.dir] * 8;
        for (int i = 0; i < 22; i++) {
            GameEntity e = characters[i];
            int dx = (e.x - bx) >> 8;
            int dy = (e.y - by) >> 8;
            int d = isqrt(dx * dx + dy * dy);
            if (i / 11 != setTeam && d < 60) {
                e.x = bx + (d == 0 ? 60 << 8 : (dx << 8) * 60 / d);
                e.y = by + (d == 0 ? 0 : (dy << 8) * 60 / d);
            }
            if (setPiece == PENALTY && i != taker && i != (1 - setTeam) * 11 && inBox(1 - setTeam, e.x >> 8, e.y >> 8)) {
                e.x = wx(1 - setTeam, BOX + 12) << 8;
            }
        }
        subPhase = flags = 0;
        take(taker);
        setTicks = 0;
        if (ctrl < 0 || !on(ctrl)) {
            switchCtrl();
        }
    }

    // line-up for a kick-off by team t: the others outside the centre circle, t's furthest man on
    // the ball; snap: stand there now, else walk there
    static void placeKickoff(int t, boolean snap) {
        owner = passTo = -1;
        setPiece = subPhase = 0;
        shot = bz = bvx = bvy = bvz = 0;
        bx = PL / 2 << 8;
        by = PW / 2 << 8;
        taker = -1;
        for (int i = 0; i < 22; i++) {
            GameEntity e = characters[i];
            int a = e.role == 0 ? 14 : e.homeDepth * (PL / 2 - 30) / (PL * 62 / 100);
            if (e.team != t) {
                a = Math.min(a, PL / 2 - 100);
            } else if (e.role != 0 && on(i) && (taker < 0 || e.homeDepth > characters[taker].homeDepth)) {
                taker = i;
            }
            e.tx = wx(e.team, a);
            e.ty = wy(e.team, e.homeY);
        }
        GameEntity k = characters[taker];
        k.tx = wx(t, PL / 2 - 12);
        k.ty = PW / 2;
        setTeam = t;
        wait = snap ? 8 : 40;
        if (snap) {
            for (int i = 0; i < 22; i++) {
                GameEntity e = characters[i];
                e.x = e.tx << 8;
                e.y = e.ty << 8;
                e.dir = attack(e.team) > 0 ? 0 : 4;
            }
        }
    }

    // the whistle: everyone in place, substitutions on, the taker on the ball
    static void kickoff() {
        for (int i = 0; i < 22; i++) {
            GameEntity e = characters[i];
            e.x = e.tx << 8;
            e.y = e.ty << 8;
            e.timer = 0;
            e.dir = attack(e.team) > 0 ? 0 : 4;
        }
        applySubs();
        phase = period;
        subPhase = flags = 0;
        take(taker);
        setPiece = KICKOFF;
        setTicks = 0;
        if (ctrl < 0 || !on(ctrl)) {
            switchCtrl();
        }
    }

    // end of a half: half time (screen 45) and the second half the other way round; at full time
    // a knockout draw goes to penalties
    static void endHalf() {
        if (period == 1) {
            period = 3;
            clock = added = 0;
            for (int i = 32; i-- > 0;) {
                MenuItem m = GameCanvas.slots[i];
                m.health = Math.min(0x10000, m.health + 0x2000);
            }
            placeKickoff(1 - kickTeam, true);
            phase = 0;
            GameCanvas.halfTimeTitleId = TEXT + 6;
            GameCanvas.halfTimeResumeId = TEXT + 7;
            GameCanvas.setState(45);
        } else if (knockout && scores[0] == scores[1]) {
            phase = 4;
            for (int i = 2; i < 6; i++) {
                scores[i] = 0;
            }
            penTeam = 0;
            message(17);
            setupKick();
        } else {
            end(scores[0] > scores[1] ? 1 : scores[0] == scores[1] ? 2 : 0);
        }
    }

    static void end(int result) {
        finished = over = true;
        matchResult = result;
        locked = false;
        owner = -1;
        bvx = bvy = bvz = wait = 0;
        flags = 8;
        message(8);
    }

    // the shoot-out: all kicks at the goal at x PL; the others wait in the centre circle
    static void setupKick() {
        int t = penTeam;
        int n = (scores[2 + t] >> 8) % 11;
        int k = t * 11 + 10;
        for (int c = 0, r = 10; c < 44; c++, r = r == 0 ? 10 : r - 1) {
            if (on(t * 11 + r) && n-- == 0) {
                k = t * 11 + r;
                break;
            }
        }
        for (int i = 0; i < 22; i++) {
            GameEntity e = characters[i];
            e.x = PL / 2 - 60 + e.role * 11 << 8;
            e.y = PW / 2 - 40 + e.team * 80 << 8;
            e.timer = 0;
        }
        GameEntity g = characters[11 - t * 11];
        g.x = PL - 4 << 8;
        g.y = PW / 2 << 8;
        g.dir = 4;
        GameEntity e = characters[k];
        e.x = PL - SPOT - 8 << 8;
        e.y = PW / 2 << 8;
        e.dir = 0;
        take(k);
        setTicks = wait = 0;
        setPiece = PENALTY;
        locked = t == 0;
        bx = PL - SPOT << 8;
        by = PW / 2 << 8;
        bz = 0;
    }

    // a kick: the player aims with up/down and kicks with 5; his keeper dives where he points.
    // The shooter may miss (skill 1), the keeper saves a kick he guessed by his skill (5)
    static void shootout(int held, int press) {
        GameEntity g = characters[11 - penTeam * 11];
        if (owner >= 0) {
            int aim = (held & K_UP) != 0 ? -1 : (held & K_DOWN) != 0 ? 1 : 0;
            if (penTeam == 0) {
                if ((press & (K_ACT | K_SHOOT)) == 0 && ++setTicks < 96) {
                    return;
                }
                penAim = aim;
                penDive = BitReader.random(3) - 1;
            } else {
                if (++setTicks < 24) {
                    return;
                }
                penAim = BitReader.random(3) - 1;
                penDive = aim;
            }
            boolean wide = BitReader.random(100) < 16 - item(owner).stats[1];
            int y = wide ? PW / 2 + (penAim < 0 ? -1 : 1) * (POST + 10) : PW / 2 + penAim * 24;
            penIn = !wide && (penDive != penAim || BitReader.random(100) >= 30 + item(g.team * 11).stats[5] * 3);
            bvx = (PL + 6 - (bx >> 8) << 8) / 10;
            bvy = (y - (by >> 8) << 8) / 10;
            letGo(owner);
            setTicks = 10;
            locked = false;
            g.tx = PL - 4;
            g.ty = PW / 2 + penDive * 26;
        } else if (setTicks > 0) {
            bx += bvx;
            by += bvy;
            g.run(640);
            if (--setTicks == 0) {
                scores[2 + penTeam] += 256;
                if (penIn) {
                    scores[(phase == 4 ? 2 : 4) + penTeam]++;
                    GameCanvas.setMessage(null, 1);
                } else {
                    bvx = bvy = 0;
                }
                wait = 32;
                decide();
            }
        } else {
            if (penIn && bx < PL + 16 << 8) {
                bx += bvx >> 1;
                by += bvy >> 1;
            }
            if (--wait <= 0) {
                penTeam = 1 - penTeam;
                setupKick();
            }
        }
    }

    // after each kick: over when one side cannot catch up in the five, or a sudden-death pair differs
    static void decide() {
        int k0 = scores[2] >> 8;
        int k1 = scores[3] >> 8;
        int g0 = (scores[2] & 255) + scores[4];
        int g1 = (scores[3] & 255) + scores[5];
        if (phase == 4 ? g0 + 5 - k0 < g1 || g1 + 5 - k1 < g0 : k0 == k1 && g0 != g1) {
            end(g0 > g1 ? 1 : 0);
        } else if (phase == 4 && k1 == 5) {
            phase = 5;
        }
    }

    // passes along dir to the best placed team-mate at least ahead px ahead (a lob when far), or
    // into space
    static void pass(int i, int dir, int ahead) {
        int j = mate(i, dir, ahead);
        if (j < 0) {
            kickTo(i, (bx >> 8) + (DX[dir] >> 1), (by >> 8) + (DY[dir] >> 1), -1);
        } else {
            kickTo(i, characters[j].x >> 8, characters[j].y >> 8, j);
        }
    }

    // the team-mate most along dir and least off it, at least ahead px along; -1 if none
    static int mate(int i, int dir, int ahead) {
        GameEntity e = characters[i];
        int px = e.x >> 8;
        int py = e.y >> 8;
        int best = -1;
        int bs = -99999;
        for (int j = e.team * 11; j < e.team * 11 + 11; j++) {
            if (j == i || !on(j)) {
                continue;
            }
            int dx = (characters[j].x >> 8) - px;
            int dy = (characters[j].y >> 8) - py;
            int along = dx * DX[dir] + dy * DY[dir] >> 8;
            int sc = along - Math.abs(dx * DY[dir] - dy * DX[dir] >> 8) * 2 - Math.max(0, along - 330) * 2
                    - (j % 11 == 0 ? 200 : 0);
            if (along > ahead && sc > bs) {
                bs = sc;
                best = j;
            }
        }
        return best;
    }

    static void kickTo(int i, int tx, int ty, int to) {
        int dx = tx - (bx >> 8);
        int dy = ty - (by >> 8);
        int d = Math.max(1, isqrt(dx * dx + dy * dy));
        int v = Math.min(18 << 8, d > 230 ? (d << 8) / 34 : (d << 8) / 13 + 256);
        bvx = dx * v / d;
        bvy = dy * v / d;
        bvz = d > 230 ? 4 << 8 : 0;
        letGo(i);
        passTo = to;
        if (to > 0 && to < 11) {
            setCtrl(to);
        }
    }

    // a shot at the far goal, aimed up (-1), middle or down (1), off by up to 28 - skill 1 px
    static void shoot(int i, int aim) {
        int t = i / 11;
        int sk = item(i).stats[1];
        int err = 28 - sk;
        int dx = wx(t, PL + 12) - (bx >> 8);
        int dy = PW / 2 + aim * 24 + BitReader.random(2 * err + 1) - err - (by >> 8);
        int d = Math.max(1, isqrt(dx * dx + dy * dy));
        int v = (12 << 8) + sk * 16 + (t == 1 ? aiLevel * 32 : 0);
        bvx = dx * v / d;
        bvy = dy * v / d;
        bvz = 96 + BitReader.random(200 + (15 - sk) * 28);
        letGo(i);
        passTo = -1;
        shot = t + 1;
        stats[3 + t]++;
    }

    static void letGo(int i) {
        owner = -1;
        lastTouch = i;
        noTouch = 6;
        setPiece = shot = 0;
        locked = false;
    }

    static void take(int i) {
        owner = lastTouch = i;
        shot = noTouch = hold = 0;
        passTo = -1;
        bz = bvx = bvy = bvz = 0;
        if (i % 11 != 0 && i < 11) {
            setCtrl(i);
        }
    }

    // i tackles o: tackling (3) against o's pace (0); a miss may be a foul
    static void tackle(int i, int o, int bonus) {
        GameEntity e = characters[i];
        if (BitReader.random(100) < 45 + bonus + (item(i).stats[3] - item(o).stats[0]) * 3 + (i > 10 ? aiLevel * 6 - 6 : 0)) {
            characters[o].timer = 8;
            take(i);
        } else {
            e.timer = 10;
            if (BitReader.random(100) < 30) {
                foul(i, o);
            }
        }
    }

    // a foul by i on o: a free kick, or a penalty in i's box; maybe a card (8 booked, a second or a
    // straight red: 16 sent off, crossed out and locked)
    static void foul(int i, int o) {
        int t = i / 11;
        GameEntity v = characters[o];
        int x = v.x >> 8;
        int y = v.y >> 8;
        stats[12 + t]++;
        if (inBox(t, x, y)) {
            stop(PENALTY, 1 - t, wx(t, SPOT), PW / 2);
        } else {
            stop(FREEKICK, 1 - t, x, y);
        }
        MenuItem m = item(i);
        int r = BitReader.random(100);
        if (r < 30) {
            stats[15 + t]++;
            if (r < 3 || (m.state & 8) != 0) {
                m.state |= 16;
                m.sentOff = m.locked = true;
                message(15);
            } else {
                m.state |= 8;
                message(14);
            }
            added = Math.min(added + halfTicks / 45, halfTicks / 10);
        }
    }

    // queued substitutions (screen 42) come on: the man going off can not come back
    static void applySubs() {
        for (int i = 0; i < 11; i++) {
            MenuItem out = GameCanvas.slots[i];
            MenuItem in = out.partner;
            if (out.pairRole == 2 && in != null && !out.sentOff) {
                substitute(out);
                out.pairRole = in.pairRole = 0;
                in.partner = null;
                out.locked = true;
                GameCanvas.setMessage(new StringBuffer(text(16)).append(' ').append(in.name.toUpperCase()).toString(), 2);
            }
        }
    }

    static void switchCtrl() {
        int b = nearest(0, bx >> 8, by >> 8, ctrl);
        if (b >= 0) {
            setCtrl(b);
        }
    }

    static void setCtrl(int i) {
        activeIndex = ctrl = i;
        activeCharacter = characters[i];
    }

    // the replay ring: one frame a tick
    static void record() {
        if (replayData == null) {
            replayData = new byte[CAP * FRAME];
        }
        int p = replayPos * FRAME;
        for (int j = 0; j < 23; j++) {
            int x = j == 22 ? bx >> 8 : on(j) ? characters[j].x >> 8 : -30000;
            int y = j == 22 ? by >> 8 : characters[j].y >> 8;
            replayData[p++] = (byte) (x >> 8);
            replayData[p++] = (byte) x;
            replayData[p++] = (byte) (y >> 8);
            replayData[p++] = (byte) y;
        }
        replayData[p] = (byte) (bz >> 8);
        replayPos = (replayPos + 1) % CAP;
        if (replayLength < CAP) {
            replayLength++;
        }
    }

    // helpers

    static MenuItem item(int i) {
        return GameCanvas.slots[(i / 11 << 4) + i % 11];
    }

    static boolean on(int i) {
        return !characters[i].disabled && !item(i).sentOff;
    }

    // +1 when team t attacks +x
    static int attack(int t) {
        return (t == 0) == (period != 3) ? 1 : -1;
    }

    // x of depth a (px from t's own goal line), and y of t's formation y
    static int wx(int t, int a) {
        return attack(t) > 0 ? a : PL - a;
    }

    static int wy(int t, int y) {
        return attack(t) > 0 ? y : PW - y;
    }

    static boolean inBox(int t, int x, int y) {
        return (attack(t) > 0 ? x : PL - x) < BOX && Math.abs(y - PW / 2) < BOXW;
    }

    static boolean inRange(int i) {
        GameEntity e = characters[i];
        return dist(i, wx(i / 11, PL), PW / 2) < 250 && DX[e.dir] * attack(i / 11) > 0;
    }

    // an opponent within 28 px
    static boolean pressed(int i) {
        for (int j = (1 - i / 11) * 11, n = j + 11; j < n; j++) {
            if (on(j) && near(i, j, 28)) {
                return true;
            }
        }
        return false;
    }

    // team t's outfield man nearest (x, y), other than skip; -1 if none
    static int nearest(int t, int x, int y, int skip) {
        int b = -1;
        int bd = 1 << 30;
        for (int j = t * 11 + 1; j < t * 11 + 11; j++) {
            int d;
            if (j != skip && on(j) && (d = dist(j, x, y)) < bd) {
                bd = d;
                b = j;
            }
        }
        return b;
    }

    static int dist(int i, int x, int y) {
        int dx = (characters[i].x >> 8) - x;
        int dy = (characters[i].y >> 8) - y;
        return isqrt(dx * dx + dy * dy);
    }

    // i within r px of j (of the ball when j is -1)
    static boolean near(int i, int j, int r) {
        return dist(i, (j < 0 ? bx : characters[j].x) >> 8, (j < 0 ? by : characters[j].y) >> 8) < r;
    }

    static int keyDir(int held) {
        int dx = ((held & K_RIGHT) != 0 ? 1 : 0) - ((held & K_LEFT) != 0 ? 1 : 0);
        int dy = ((held & K_DOWN) != 0 ? 1 : 0) - ((held & K_UP) != 0 ? 1 : 0);
        return dx == 0 && dy == 0 ? -1 : dirOf(dx, dy);
    }

    // the nearest of the 8 directions (tan 22.5 = 106/256)
    static int dirOf(int dx, int dy) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        if (ay * 256 < ax * 106) {
            return dx > 0 ? 0 : 4;
        }
        if (ax * 256 < ay * 106) {
            return dy > 0 ? 2 : 6;
        }
        return dx > 0 ? (dy > 0 ? 1 : 7) : (dy > 0 ? 3 : 5);
    }

    static int isqrt(int n) {
        int r = 0;
        int b = 1 << 30;
        while (b > n) {
            b >>= 2;
        }
        while (b != 0) {
            if (n >= r + b) {
                n -= r + b;
                r = (r >> 1) + b;
            } else {
                r >>= 1;
            }
            b >>= 2;
        }
        return r;
    }

    static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : v > hi ? hi : v;
    }

    static int speed(int i) {
        MenuItem m = item(i);
        int s = ((4 << 8) + m.stats[0] * 12) * (192 + (m.health >> 10)) >> 8;
        return i > 10 ? s * (232 + aiLevel * 12) >> 8 : s;
    }

    static String text(int k) {
        return GameCanvas.strings[TEXT + k];
    }

    static void message(int k) {
        GameCanvas.setMessage(text(k), 2);
    }

    // draw only: also runs under the pause menus and with no match loaded. The camera follows the
    // ball; the replay (screen 62) draws the ring frame at sliderPos, with its slider
    static void render() {
        Graphics g = GameCanvas.graphics;
        g.setClip(0, 0, 640, 360);
        boolean live = phase != -1 && characters != null;
        int f = replaying && replayData != null ? sliderPos * FRAME : -1;
        int cx = clamp((live ? at(f, 22, 0) + (GameCanvas.gameMode == 3 ? 400 : 0) : PL / 2) - 320, -60, PL + 60 - 640);
        int cy = clamp((live ? at(f, 22, 1) : PW / 2) - 190, -70, PW + 40 - 360);
        g.setColor(0x2e8b3a);
        g.fillRect(0, 0, 640, 360);
        g.setColor(0x36994a);
        for (int x = ((cx + 1300) / 130 - 10) * 130; x < cx + 640; x += 130) {
            g.fillRect(x - cx, 0, 65, 360);
        }
        g.setColor(0xffffff);
        int ox = -cx;
        int oy = -cy;
        g.drawRect(ox, oy, PL, PW);
        g.drawLine(ox + PL / 2, oy, ox + PL / 2, oy + PW);
        g.drawArc(ox + PL / 2 - 91, oy + PW / 2 - 91, 182, 182, 0, 360);
        g.fillArc(ox + PL / 2 - 3, oy + PW / 2 - 3, 6, 6, 0, 360);
        for (int s = 0; s < 2; s++) {
            int lx = ox + s * PL;
            int m = 1 - 2 * s;
            g.drawRect(lx - s * BOX, oy + PW / 2 - BOXW, BOX, 2 * BOXW);
            g.drawRect(lx - s * 55, oy + PW / 2 - 91, 55, 182);
            g.fillArc(lx + m * SPOT - 2, oy + PW / 2 - 2, 5, 5, 0, 360);
            g.drawArc(lx + m * SPOT - 91, oy + PW / 2 - 91, 182, 182, s == 0 ? -53 : 127, 106);
            g.setColor(0xd0d0d0);
            g.fillRect(lx - 22 + s * 23, oy + PW / 2 - POST, 21, 2 * POST);
            g.setColor(0xffffff);
            g.drawRect(lx - 22 + s * 22, oy + PW / 2 - POST, 22, 2 * POST);
        }
        if (!live) {
            return;
        }
        // the players back to front
        int n = 0;
        for (int j = 0; j < 22; j++) {
            if (at(f, j, 0) > -1000 && (f >= 0 || on(j))) {
                int k = n++;
                while (k > 0 && at(f, order[k - 1], 1) > at(f, j, 1)) {
                    order[k] = order[k - 1];
                    k--;
                }
                order[k] = j;
            }
        }
        for (int k = 0; k < n; k++) {
            int j = order[k];
            GameEntity e = characters[j];
            int sx = at(f, j, 0) + ox;
            int sy = at(f, j, 1) + oy;
            int st = f < 0 ? e.anim >> 11 & 3 : 0;
            int t = j / 11;
            g.setColor(0x1d5e27);
            g.fillArc(sx - 7, sy - 3, 14, 6, 0, 360);
            g.setColor(0xf0c8a0);
            g.fillRect(sx - 3, sy - 7 - (st == 1 ? 2 : 0), 2, 7);
            g.fillRect(sx + 1, sy - 7 - (st == 3 ? 2 : 0), 2, 7);
            g.fillArc(sx - 3, sy - 26, 7, 7, 0, 360);
            boolean kit = teamColors[t * 2] != 0 || teamColors[t * 2 + 1] != 0;
            g.setColor(kit ? teamColors[t * 2 + 1] : 0xffffff);
            g.fillRect(sx - 4, sy - 11, 9, 4);
            g.setColor(j % 11 == 0 ? (t == 0 ? 0x30d0d0 : 0xe0e020) : kit ? teamColors[t * 2] : t == 0 ? 0xd02020 : 0x2040d0);
            g.fillRect(sx - 5, sy - 20, 11, 9);
            if (j == ctrl && f < 0 && !over && phase < 4 && GameCanvas.settings[3] == 0) {
                if (pointerImage != null) {
                    g.drawImage(pointerImage, sx, sy - 28, Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    g.setColor(0xffff00);
                    g.fillTriangle(sx - 5, sy - 36, sx + 5, sy - 36, sx, sy - 29);
                }
            }
        }
        int sx = at(f, 22, 0) + ox;
        int sy = at(f, 22, 1) + oy;
        g.setColor(0x1d5e27);
        g.fillArc(sx - 3, sy - 1, 7, 4, 0, 360);
        sy -= at(f, 22, 2) + 3;
        g.setColor(0xffffff);
        g.fillArc(sx - 3, sy - 3, 7, 7, 0, 360);
        g.setColor(0);
        g.drawArc(sx - 3, sy - 3, 7, 7, 0, 360);
        // the score and the clock
        g.setColor(0x222222);
        g.fillRect(6, 6, 224, 26);
        if (GameCanvas.ownTeamIcon != null) {
            g.drawImage(GameCanvas.ownTeamIcon, 12, 12, Graphics.TOP | Graphics.LEFT);
        }
        if (GameCanvas.opponentTeamIcon != null) {
            g.drawImage(GameCanvas.opponentTeamIcon, 116, 12, Graphics.TOP | Graphics.LEFT);
        }
        // in the tutorial drawText shows digits as key icons: no score or clock
        if (GameCanvas.gameMode != 2) {
            GameCanvas.drawText(new StringBuffer().append(scores[0]).append(" - ").append(scores[1]).toString(), 76, 19, 3);
            int m = minute();
            StringBuffer b = new StringBuffer().append(m & 127);
            if (phase == 4 || phase == 5) {
                b = new StringBuffer().append((scores[2] & 255) + scores[4]).append(" - ").append((scores[3] & 255) + scores[5]);
            } else if (m > 127) {
                b.append('+');
            }
            GameCanvas.drawText(b.append(phase == 4 || phase == 5 ? "" : "'").toString(), 188, 19, 3);
        }
        if (f >= 0) {
            int r = (sliderPos - sliderOffset + sliderRange) % sliderRange;
            g.setColor(0x222222);
            g.fillRect(60, 304, 520, 8);
            g.setColor(replayPaused ? 0xcccccc : 0xcc1111);
            g.fillRect(56 + r * 520 / sliderRange, 300, 8, 16);
            GameCanvas.drawText(GameCanvas.strings[273], 320, 50, 3);
        }
        drawChallenge(g, ox, oy);
        GameCanvas.drawSlide(180, true);
    }

    // coordinate c (0 x, 1 y, 2 height) of player j (22 the ball), live (f < 0) or from the replay
    // frame at offset f
    static int at(int f, int j, int c) {
        if (f < 0) {
            return j == 22 ? (c == 0 ? bx : c == 1 ? by : bz) >> 8 : (c == 0 ? characters[j].x : characters[j].y) >> 8;
        }
        if (c == 2) {
            return replayData[f + 92];
        }
        int p = f + j * 4 + c * 2;
        return (short) (replayData[p] << 8 | replayData[p + 1] & 255);
    }

    // before a menu over the match: nothing runs in the background to stop
    static void prepare() {
    }

    // frees the match; images: also its graphics
    static void release(boolean images) {
        phase = -1;
        activeMatch = null;
        characters = null;
        activeCharacter = null;
        replayData = null;
        replayLength = 0;
        replaying = false;
        if (images) {
            panelImages = buttonImages = teamImages = null;
            panelData = buttonData = null;
            teamData = null;
            goalBannerImage = null;
        }
    }

    // after a challenge ends: free everything; the results stay for the result and ranking
    // screens (68-73), and the next loading clears them
    static void clear() {
        release(true);
    }

    // full: the tutorial becomes the real match (GameCanvas.skipTutorial has put the mode back),
    // results cleared, the rules of that mode; lesson: back from the pause, the lesson starts over
    static void restartGame(boolean full, boolean lesson) {
        if (full) {
            reset(false);
            loadRules();
            phase = 0;
            introTicks = 72;
            GameCanvas.setMessage(null, 3);
            MenuItem.overlayHint = 0;
            for (int i = 22; i-- > 0;) {
                characters[i].disabled = false;
            }
        }
        if (lesson) {
            lessonTicks = 0;
        }
    }

    // restart type n: 0 kick-off, 11 retake the free kick
    static void startRound(int n) {
        prepareRound(n);
    }

    // the line-up for a restart (0: the first kick-off); in mode 3 the free kick of this stage
    // and attempt
    static void prepareRound(int n) {
        if (GameCanvas.gameMode == 3) {
            placeKick();
            return;
        }
        setCtrl(10);
        placeKickoff(kickTeam, true);
    }

    // the free-kick stages: stage n first; stageFlags per stage {x, y, wall beaten, keeper beaten}
    static void loadStage(int n) {
        stage = n;
        stageCount = SPOTS.length >> 1;
        stageFlags = new int[stageCount][4];
        for (int i = 0; i < stageCount; i++) {
            stageFlags[i][0] = SPOTS[i * 2];
            stageFlags[i][1] = SPOTS[i * 2 + 1];
        }
    }

    // screen 68 shows the stage's result: the next stage starts when the match screen is back
    static void restart() {
        progress = 5;
    }

    // ---- the challenges: free kicks (mode 3), the time challenge (4), the tutorial (2) ----

    // free-kick spots {x, y}, 10 px a metre from the goal at x PL, further and wider stage by stage
    static final short[] SPOTS = {840, 340, 830, 280, 820, 410, 800, 250, 790, 440, 770, 300, 860, 200, 740, 380};
    // the wall 9 m out, its men 17 px tall (the bar is 24); 3 attempts a stage; the time challenge
    // gives 90 s (frames) to score
    static final int WALL = 92, WALLH = 17, TRIES = 3, LIMIT = 1440;
    // the lessons' texts; in the first and the last 5 goes on
    static final short[] LESSONS = {316, 317, 319, 321, 322, 324, 323, 313};
    // the kick: aim (y at the goal line), power 0..64, the wall (centre, men, unit vector to the
    // goal in 1/256), the keeper's dive (y where the ball crosses his line) and the wind across
    static int aimY, power, wallX, wallY, wallN, ux, uy, diveY, wind;
    static boolean scored;
    // the time challenge's start (GameCanvas.blinkTick); the tutorial's lesson, its ticks, moves
    // made, and the ball's owner and the goals a tick before
    static int startTick, lesson, lessonTicks, moved, lastOwner, lastGoals;

    // step 7: the challenge's rules. Mode 4 has no half time, the tutorial no clock and no pressing
    // while its lessons last; a resumed free-kick run keeps its stage
    static void setupChallenge() {
        int d = GameCanvas.gameMode;
        if (d == 3) {
            loadStage(stage);
        } else if (d == 4) {
            halfTicks = 1 << 20;
            progress = 0;
        } else if (d == 2) {
            training = true;
            kickTeam = lesson = lessonTicks = 0;
        }
    }

    // a tick of the match screen before the match's own: mode 3 instead of it (true), mode 4 its
    // clock until the goal or the time limit (then screen 69), mode 2 its lessons
    static boolean challenge(int held, int press) {
        int d = GameCanvas.gameMode;
        if (d == 3) {
            freeKick(held, press);
            return true;
        }
        if (d == 4) {
            if (ticks == 1) {
                startTick = GameCanvas.blinkTick;
            }
            if (scores[0] > 0) {
                results[0] = 1;
            } else {
                clearTime = Math.min(GameCanvas.blinkTick - startTick, LIMIT);
            }
            // after the goal's celebration, or at the time limit
            if (progress == 0 && (results[0] == 1 && wait < 20 || clearTime >= LIMIT)) {
                progress = 1;
                GameCanvas.setState(69);
            }
            return progress != 0;
        }
        if (d == 2 && lesson < LESSONS.length) {
            tutor(held, press);
        }
        return false;
    }

    // the free kick of this stage and attempt: the ball on the spot, the kicker behind it, the
    // wall on the line to the goal, the keeper on his line; the others off. Phase 0 blows the whistle
    static void placeKick() {
        int[] s = stageFlags[stage];
        int x = s[0];
        int y = s[1];
        int dx = PL - x;
        int dy = PW / 2 - y;
        int d = isqrt(dx * dx + dy * dy);
        distance = (d << 8) / 10;
        angle = atan64(Math.abs(dy), dx);
        ux = (dx << 8) / d;
        uy = (dy << 8) / d;
        wallX = x + dx * WALL / d;
        wallY = y + dy * WALL / d;
        // match settings (11): the wall on (settings[8] 0) or off, the wind's strength (settings[9])
        wallN = GameCanvas.settings[8] != 0 ? 0 : d < 260 ? 4 : 3;
        wind = (BitReader.random(2) * 2 - 1) * GameCanvas.settings[9];
        for (int i = 22; i-- > 0;) {
            GameEntity e = characters[i];
            e.disabled = !(i == activeIndex || i == 11 || i > 11 && i < 12 + wallN);
            e.timer = 0;
            e.dir = i > 10 ? 4 : 0;
            // the wall's men 12 px apart across the line
            int k = (i - 12) * 12 - (wallN - 1) * 6;
            e.x = wallX - k * uy / 256 << 8;
            e.y = wallY + k * ux / 256 << 8;
        }
        GameEntity g = characters[11];
        g.ty = PW / 2 + (y < PW / 2 ? 10 : y > PW / 2 ? -10 : 0);
        g.x = PL - 6 << 8;
        g.y = g.ty << 8;
        setCtrl(activeIndex);
        activeCharacter.x = x - 12 << 8;
        activeCharacter.y = y << 8;
        bx = x << 8;
        by = y << 8;
        bz = bvx = bvy = bvz = 0;
        owner = -1;
        aimY = PW / 2;
        power = progress = clearTime = wait = phase = 0;
        s[2] = wallN > 0 ? 1 : 0;
        s[3] = 1;
        locked = true;
    }

    // the angle of (x, y), x, y >= 0, from the x axis in 64ths of 90 degrees
    static int atan64(int y, int x) {
        if (y > x) {
            return 64 - atan64(x, y);
        }
        int r = x == 0 ? 0 : (y << 8) / x;
        return r * (256 + 72 * (256 - r) / 256) / 2048;
    }

    // progress 0: 4 and 6 (or up and down) aim; a fresh press of 5, 0 or fire, held, builds the
    // power, letting go kicks (a key still held from another screen does not start it). 3: the
    // ball flies over or into the wall, the keeper dives. 4: the result shows, then the next
    // attempt or screen 68. 5: back from 68, the next stage
    static void freeKick(int held, int press) {
        int[] s = stageFlags[stage];
        GameEntity g = characters[11];
        MenuItem.overlayMode = 7;
        if (progress == 5) {
            stage++;
            attempt = 1;
            placeKick();
        } else if (progress < 3) {
            clearTime++;
            aimY = clamp(aimY + ((held & (K_RIGHT | K_DOWN)) != 0 ? 2 : 0) - ((held & (K_LEFT | K_UP)) != 0 ? 2 : 0),
                    PW / 2 - 50, PW / 2 + 50);
            activeCharacter.dir = dirOf(PL - (bx >> 8), aimY - (by >> 8));
            if ((held & (K_ACT | K_SHOOT)) != 0 && (progress == 1 || (press & (K_ACT | K_SHOOT)) != 0)) {
                progress = 1;
                power = Math.min(64, power + 2);
            } else if (progress == 1) {
                // the kick: 14 px a tick along the aim, off by the kicker's skill, lifted by the power
                int sk = item(activeIndex).stats[1];
                int dx = PL - (bx >> 8);
                int dy = aimY + BitReader.random(13 - sk / 2) - 6 + sk / 4 - (by >> 8);
                int d = isqrt(dx * dx + dy * dy);
                bvx = (dx << 8) * 14 / d;
                bvy = (dy << 8) * 14 / d;
                bvz = 640 + power * 20;
                diveY = (by >> 8) + dy;
                progress = 3;
                phase = 1;
                locked = false;
                lastTouch = activeIndex;
            }
        } else if (progress == 3) {
            int ox = bx >> 8;
            int oy = by >> 8;
            bx += bvx;
            by += bvy;
            bz += bvz;
            bvz -= 128;
            bvy += wind << 2;
            if (bz < 0) {
                bz = 0;
                bvz = -bvz >> 1;
            }
            int x = bx >> 8;
            int y = by >> 8;
            // the wall, the tick the ball crosses its line: it rebounds, or now and then it is
            // deflected on towards the goal
            if ((ox - wallX) * ux + (oy - wallY) * uy < 0 && (x - wallX) * ux + (y - wallY) * uy >= 0
                    && Math.abs(((x - wallX) * -uy + (y - wallY) * ux) >> 8) <= wallN * 6 + 3 && bz < WALLH << 8 && wallN > 0) {
                s[2] = 0;
                if (BitReader.random(4) == 0) {
                    bvx >>= 1;
                    bvy = (bvy >> 1) + (BitReader.random(5) - 2 << 8);
                    diveY = y + (bvy * (PL - x) / Math.max(bvx, 1));
                } else {
                    bvx = -bvx >> 2;
                    bvy = -bvy >> 2;
                }
                bvz = 256;
            }
            // the keeper dives once the ball is 120 px out; reaching it he saves, or it slips in
            if (x > PL - 120) {
                g.tx = PL - 6;
                g.ty = clamp(diveY, PW / 2 - POST - 6, PW / 2 + POST + 6);
                g.run(384 + item(11).stats[5] * 8 + aiLevel * 40);
                if (x >= PL - 8 && s[3] == 1 && bz < BAR << 8 && Math.abs(y - (g.y >> 8)) < 11) {
                    s[3] = 0;
                    if (BitReader.random(100) < 70 + aiLevel * 5) {
                        result(false, 212);
                        return;
                    }
                    bvx >>= 1;
                }
            }
            if (x >= PL) {
                result(Math.abs(y - PW / 2) < POST && bz < BAR << 8, 297);
            } else if (bvx <= 0 && bz == 0 || y < 0 || y > PW) {
                result(false, 297);
            }
        } else if (progress == 4 && --wait <= 0) {
            if (scored || attempt >= TRIES) {
                score();
                progress = 5;
                GameCanvas.setState(68);
            } else {
                attempt++;
                placeKick();
            }
        }
    }

    // the end of a kick: the goal banner or text id's ("saved", "missed")
    static void result(boolean goal, int id) {
        scored = goal;
        progress = 4;
        wait = 32;
        bvx = bvy = bvz = 0;
        GameCanvas.setMessage(goal ? null : GameCanvas.strings[id], goal ? 1 : 2);
    }

    // the stage's points (screen 68); a stage missed TRIES times scores nothing
    static void score() {
        int[] s = stageFlags[stage];
        distancePoints = anglePoints = timePoints = subtotal = attemptPoints = bonusPoints = finalScore = 0;
        if (!scored) {
            s[2] = s[3] = 0;
            return;
        }
        distancePoints = (distance >> 8) * 20;
        anglePoints = angle * 5;
        timePoints = Math.max(0, 300 - clearTime);
        subtotal = distancePoints + anglePoints + timePoints;
        attemptPoints = 300 >> attempt - 1;
        int b = subtotal + attemptPoints;
        // keeper and wall beaten x1.0, only the keeper x0.7, only the wall x0.5, neither x0.3
        bonusPoints = b * (s[3] == 1 ? (s[2] == 1 ? 10 : 7) : s[2] == 1 ? 5 : 3) / 10;
        // the difficulty: x0.8, x1.0, x1.2, x1.4
        finalScore = (b + bonusPoints) * (8 + 2 * GameCanvas.settings[1]) / 10;
        totalScore = Math.min(65535, totalScore + finalScore);
    }

    // a tick of the tutorial: the lesson's set-up on its first tick, then its test on what the last
    // tick did; passed, the next one. The last one passed, the tutorial is done
    static void tutor(int held, int press) {
        boolean play = phase == 1 && subPhase != 3 && setPiece == 0;
        GameEntity c = characters[ctrl];
        if (lessonTicks++ == 0) {
            // the sparks on the touch pad while moving is taught
            MenuItem.overlayHint = lesson == 1 ? 22 : 0;
            GameCanvas.lessonStartTime = System.currentTimeMillis();
            lastGoals = scores[0];
            moved = 0;
        }
        boolean done;
        switch (lesson) {
            case 1:
                done = (moved += keyDir(held) >= 0 ? 1 : 0) > 24;
                break;
            case 2:
                done = lastOwner > 0 && lastOwner < 11 && owner < 0 && shot == 0 && lastTouch == lastOwner;
                break;
            case 3:
                done = (press & K_SWITCH) != 0;
                break;
            case 4:
                done = shot == 1;
                break;
            case 5:
                done = lastOwner > 10 && owner >= 0 && owner < 11;
                break;
            case 6:
                done = scores[0] > lastGoals;
                break;
            default:
                done = (press & K_ACT) != 0;
        }
        if (done) {
            lessonTicks = 0;
            if (++lesson == LESSONS.length) {
                MenuItem.overlayHint = 0;
                GameCanvas.skipTutorial();
            } else if (lesson > 1) {
                GameCanvas.setMessage(GameCanvas.strings[298], 2);
            }
        } else if (play && (lesson == 2 || lesson == 4) && owner != ctrl && shot == 0) {
            // the ball for the player: to pass it, or to shoot from 20 m
            if (lesson == 4) {
                c.x = wx(0, PL - 200) << 8;
                c.y = PW / 2 << 8;
                c.dir = attack(0) > 0 ? 0 : 4;
            }
            take(ctrl);
        } else if (play && lesson == 5 && moved == 0) {
            // an opponent with the ball in front of the player
            int j = nearest(1, c.x >> 8, c.y >> 8, -1);
            characters[j].x = c.x + DX[c.dir] * 40;
            characters[j].y = c.y + DY[c.dir] * 40;
            take(j);
            moved = 1;
        }
        lastOwner = owner;
    }

    // over the match: the stage, attempt, aim and power of a free kick; the challenge's clock; the
    // lesson's text (digits show as key icons)
    static void drawChallenge(Graphics g, int ox, int oy) {
        int d = GameCanvas.gameMode;
        String[] s = GameCanvas.strings;
        if (d == 3) {
            g.setColor(0x222222);
            g.fillRect(6, 6, 224, 26);
            GameCanvas.drawText(new StringBuffer(s[TEXT + 18]).append(' ').append(stage + 1).append('/').append(stageCount)
                    .append("  #").append(attempt).toString(), 118, 19, 3);
            if (wind != 0) {
                // the wind: an arrow across the pitch
                int w = wind > 0 ? 1 : -1;
                g.setColor(0xffffff);
                g.drawLine(216, 19 - 8 * w, 216, 19 + 4 * w);
                g.fillTriangle(211, 19 + 4 * w, 221, 19 + 4 * w, 216, 19 + 10 * w);
            }
            if (progress < 3) {
                g.setColor(0xffff00);
                g.drawLine((bx >> 8) + ox, (by >> 8) + oy, PL + ox, aimY + oy);
                g.setColor(0x222222);
                g.fillRect(218, 326, 204, 16);
                g.setColor(0xffcc00);
                g.fillRect(220, 328, power * 200 / 64, 12);
            }
        } else if (d == 4) {
            g.setColor(0x222222);
            g.fillRect(150, 6, 80, 26);
            GameCanvas.drawText(formatTime(clearTime), 188, 19, 3);
        } else if (d == 2 && lesson < LESSONS.length) {
            String t = s[LESSONS[lesson]];
            if (lesson == 0 || lesson == LESSONS.length - 1) {
                t = t + '|' + s[314];
            }
            int h = GameCanvas.textHeight(t) + 16;
            g.setColor(0x222222);
            g.fillRect(0, 40, 640, h);
            GameCanvas.drawLines(t, '|', 320, 48, 17, -1);
        }
    }

    // pause item 53: the replay of the last ten seconds on screen 62
    static void startReplay(boolean b) {
        if (replayLength == 0) {
            return;
        }
        replaying = finished = true;
        replayPaused = false;
        sliderRange = replayLength;
        sliderPos = sliderOffset = replayLength < CAP ? 0 : replayPos;
    }

    // the chosen bench player (target.partner) takes target's place
    static void substitute(MenuItem target) {
        MenuItem in = target.partner;
        target.partner = null;
        GameCanvas.swapSlots(target.index, in.index);
        if (characters != null) {
            characters[in.index].squadCode = in.code;
        }
    }

    // challenge clock: frames as seconds with hundredths, "12.25"
    static String formattedTime() {
        return formatTime(clearTime);
    }

    static String formatTime(int frames) {
        int h = (frames & 15) * 100 >> 4;
        return new StringBuffer().append(frames >> 4).append(h < 10 ? ".0" : ".").append(h).toString();
    }

    // help-line icons (clip set by the caller): the player marker and a ball
    static void drawMarkerIcon(int x, int y) {
        if (pointerImage != null) {
            GameCanvas.graphics.drawImage(pointerImage, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    static void drawBallIcon(int x, int y, int k) {
        Graphics g = GameCanvas.graphics;
        g.setColor(0xffffff);
        g.fillArc(x, y, 11, 11, 0, 360);
        g.setColor(0);
        g.drawArc(x, y, 11, 11, 0, 360);
    }
}
