/*
 * Holds three public byte fields and has no methods.
 */
package unnamed;

//世界地图连接：地图格的值、目标世界、世界地图上的起始热区
public final class ItemData {
	public byte tile;
	public byte worldId;//目标世界
	public byte hotspot;
}
