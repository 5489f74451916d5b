package unnamed;

/**
 * A screen's fade-out to another screen: while it runs, Game2 passes no keys on. Game2.setCurrent
 * ends it when the next screen starts.
 */
public final class Transition {
    public boolean active;

    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Starts the fade-out again from its beginning.
     */
    public final void reset() {
        active = true;
    }
}
