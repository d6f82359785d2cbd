package unnamed;

/**
 * 关键字查询数据库实体类
 */
public class SearchKeyItem {
	@FieldTag
	public String keyId; // 关键字id
	public String keyStr; // 关键字
	public int rankId; // 关键字排名
	public long keyDate; // 关键字更新时间
}
