/** One of the 22 players on the pitch (GameState.characters): 0-10 team 0, 11-21 team 1. */
class GameEntity {
    int team;
    int role;             // 0..10, 0 is the goalkeeper
    int kind;             // squad code (MenuItem.code) of the player it is
    int scale = 65536;    // drawing scale, 16.16
    boolean disabled;     // takes no part (mode 3: everyone but the kicker)

    // loading step 15, i from 21 down to 0; reads no stream
    void setup(int i) {
        team = i / 11;
        role = i % 11;
        kind = GameCanvas.slots[(team << 4) + role].code;
    }
}
