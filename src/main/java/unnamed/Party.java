package unnamed;

/**
 * The characters in the party, by id, as Game2.refreshParty last found them.
 */
public final class Party {
    public static byte[] members = new byte[3];
    public static byte size;
}
