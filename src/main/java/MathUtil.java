/** Integer helpers. */
class MathUtil {
    /**
     * Picks the larger of a and b; equal values give b, the same number.
     */
    static int max(int a, int b) {
        return a > b ? a : b;
    }
}
