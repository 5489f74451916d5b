package unnamed;

/**
 * Opens the dialog script when the player walks into a collision cell of value tile while
 * GameData.storyFlags[flagIndex] lies in minValue..maxValue.
 */
public final class BalkLink {
    public byte tile;
    public byte flagIndex;
    public byte minValue;
    public byte maxValue;
    public String script;
}
