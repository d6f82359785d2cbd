/*
 * Serializable record with name, id, money, url and img strings, using a fixed serialVersionUID
 * for stored copies.
 */
package unnamed;

import java.io.Serializable;

/**
 * 缓存对象，用户保存和获取缓存中的数据
 */
public class CacheEntry implements Serializable{

	private static final long serialVersionUID = 5501195203391169786L;
	public String name;
	public String id;
	public String money;
	public String url;
	public String img;
}
