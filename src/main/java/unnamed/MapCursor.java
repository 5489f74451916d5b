package unnamed;

/**
 * A place in a map: the scene to load, the view's tile offset, the standing cell and the facing.
 * World hotspots also keep their pixel position on the world picture.
 */
public final class MapCursor {
    public short mapId;
    public short sceneId;
    public short destX;
    public short destY;
    public short mapCol;
    public short mapRow;
    public byte facing;
    public short pixelX;
    public short pixelY;
}
