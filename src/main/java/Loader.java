/** Loading step 10 (no stream open): the pitch is drawn with Graphics primitives, so nothing is loaded. */
class Loader {
    static void load() {
    }
}
