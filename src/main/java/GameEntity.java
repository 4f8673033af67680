/** One of the 22 players on the pitch (GameState.characters): 0-10 team 0, 11-21 team 1. */
class GameEntity {
    int team;
    int role;             // 0..10, 0 is the goalkeeper; the squad member is GameCanvas.slots[team * 16 + role]
    int squadCode;        // MenuItem.code of the player it is
    int scale = 65536;    // drawing scale, 16.16
    boolean disabled;     // takes no part (mode 3: everyone but the kicker)
    int x, y;             // feet on the pitch, 1/256 px
    int tx, ty;           // where he runs to, px
    int dir;              // facing 0..7: 0 right, then clockwise (2 down)
    int homeDepth, homeY; // formation place: depth from his own goal line, and y, px
    int timer;            // > 0 down (beaten, tackled) for that many ticks; < 0 sliding
    int anim;             // stride phase, grows with the distance run

    GameEntity(int i) {
        team = i / 11;
        role = i % 11;
    }

    // loading step 15, i from 21 down to 0; reads no stream
    void setup(int i) {
        team = i / 11;
        role = i % 11;
        squadCode = GameCanvas.slots[(team << 4) + role].code;
    }

    // runs toward (tx, ty) at most sp (1/256 px) this tick; false when already there
    boolean run(int sp) {
        int dx = (tx << 8) - x;
        int dy = (ty << 8) - y;
        int d = GameState.isqrt((dx >> 8) * (dx >> 8) + (dy >> 8) * (dy >> 8)) << 8;
        if (d <= sp) {
            x = tx << 8;
            y = ty << 8;
            return d > 0;
        }
        x += (int) ((long) dx * sp / d);
        y += (int) ((long) dy * sp / d);
        dir = GameState.dirOf(dx, dy);
        anim += sp;
        return true;
    }
}
