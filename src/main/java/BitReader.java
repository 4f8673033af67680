import java.util.Random;

/** Random numbers and small integer helpers. */
class BitReader {
    private static final Random rng = new Random();

    // uniform in [0, n); 0 when n <= 0
    static int random(int n) {
        return n <= 0 ? 0 : (rng.nextInt() >>> 1) % n;
    }

    static int abs(int x) {
        return x < 0 ? -x : x;
    }
}
