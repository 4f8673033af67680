/** Placeholder: loading step 10 (no stream open); later work loads the pitch graphics here. */
class Loader {
    static void load() {
    }
}
