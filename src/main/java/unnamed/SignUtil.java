package unnamed;

/**
 * 请求签名：参数串的MD5（小写十六进制）
 */
public class SignUtil {

	public String sign(String src) {
		return StringUtils.md5(src);
	}
}
