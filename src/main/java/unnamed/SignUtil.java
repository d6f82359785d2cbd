package unnamed;

/**
 * 请求签名与缓存文件名：MD5（小写十六进制）
 */
public class SignUtil {

	public String sign(String src) {
		return StringUtils.md5(src);
	}

	/**
	 * 网址转缓存文件名
	 */
	public String encode(String url) {
		return StringUtils.md5(url);
	}
}
