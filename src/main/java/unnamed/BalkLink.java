package unnamed;

/**
 * Opens the dialog script when the player walks into a collision cell of value x while
 * GameData.storyFlags[y] lies in width..height.
 */
public final class BalkLink {
    public byte x;
    public byte y;
    public byte width;
    public byte height;
    public String script;
}
