package unnamed;

/**
 * Plays movieName when the player reaches hotspot while GameData.storyFlags[statIndex] lies in
 * minValue..maxValue.
 */
public final class MovieLink {
    public byte hotspot;
    public byte statIndex;
    public byte minValue;
    public byte maxValue;
    public String movieName;
}
