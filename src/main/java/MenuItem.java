/**
 * One squad member (GameCanvas.slots: 0-15 team 0, 16-31 team 1, 0-10 the starters), or one goal
 * record (GameState.goalScorers). The statics are the context of the touch overlay on screen 61.
 */
class MenuItem {
    static byte[] itemData;  // 44 bytes of scratch space, allocated by loadGameData
    static int overlayMode;  // overlay control context 0..10: picks the button legend
    static int overlayHint;  // overlay: 24 hides it unless overlayMode == 4, 22 shows the sparks

    int id;           // slot at load: team * 16 + code
    int index;        // current position in the team (swapSlots keeps it)
    int code;         // fixed index in the team data, 0..15
    int typeMask;     // position bit: 0 GK, 1-2 DEF, 3-5 MID, 6-7 FWD
    int subType;      // low nibble of the position byte
    int rating;       // signed byte from the team data
    int form;         // form 0..2, the frame of the form arrow
    int pairRole;     // queued substitution: 1 comes on, 2 goes off
    int scorerTeam;   // goal record: the scorer's team
    String name;
    byte[] stats;     // 4-bit skills: [0..4] pentagon axes, [5] goalkeeping
    byte state;       // card bits: 1|2 yellows carried, 4 suspended, 8 booked, 16 sent off
    boolean unavailable; // suspended: moved to the bench
    boolean sentOff;  // crossed out on the formation (sent off)
    boolean locked;   // cannot be substituted
    int otherPositions; // other positions he can play (bits as typeMask)
    int health;       // stamina, 16.16: 0x10000 is a full bar
    MenuItem partner; // the other half of a substitution, or the chosen kicker

    // n = index in the team, 0..15
    MenuItem(int n) {
        index = code = n;
        stats = new byte[6];
        health = 0x10000;
    }
}
