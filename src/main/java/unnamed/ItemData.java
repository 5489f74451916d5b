package unnamed;

//道具数据结构
public final class ItemData {
	public byte type;//道具类型
	/**
	 * A byte, so it holds at most 127.
	 */
	public byte count;//道具数量
	public byte value;
}
