package unnamed;

import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.ReaderApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 接口请求：路径按 ApiPaths.apkInfoUrl（或AppService取到的备用域名）补全，
 * 完整URL原样使用；返回 {Success, ErrorMsg, Content} 解析成 ApiResponse
 */
public class ApiClient {
	private static final int TIMEOUT = 20 * 1000;
	private static final String BOUNDARY = "----3gbook" + System.currentTimeMillis();

	/**
	 * @param post  true 以表单POST发送，false 以GET查询串发送
	 * @param retry true 当前域名连不上时依次换备用域名再试
	 */
	public static ApiResponse request(String path, Map<String, Object> params, boolean post, boolean retry) throws AppException {
		return send(path, params, null, post, retry);
	}

	public static ApiResponse fetch(String path, Map<String, Object> params, boolean post, boolean retry) throws AppException {
		return send(path, params, null, post, retry);
	}

	public static ApiResponse fetchWithFlag(String path, Map<String, Object> params, boolean post, boolean retry, boolean flag) throws AppException {
		return send(path, params, null, post, retry);
	}

	/**
	 * multipart/form-data 上传文件
	 */
	public static ApiResponse fetchWithFiles(String path, Map<String, Object> params, Map<String, File> files, boolean retry) throws AppException {
		return send(path, params, files, true, retry);
	}

	public static String buildUrl(String url, Map<String, ?> params) {
		String query = encodeParams(params);
		if (query.length() == 0) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	private static List<String> baseUrls() {
		List<String> urls = new ArrayList<String>();
		List<PlanItem> domains = ReaderApplication.bookList;
		if (domains != null) {
			for (PlanItem item : domains) {
				if (!DateTextUtils.isBlank(item.domain_name) && !urls.contains(item.domain_name)) {
					urls.add(item.domain_name);
				}
			}
		}
		if (urls.isEmpty()) {
			urls.add(ApiPaths.apkInfoUrl);
		}
		return urls;
	}

	private static ApiResponse send(String path, Map<String, Object> params, Map<String, File> files,
			boolean post, boolean retry) throws AppException {
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return send(new String[] { path }, params, files, post);
		}
		String relative = path.startsWith("/") ? path.substring(1) : path;
		List<String> bases = baseUrls();
		String[] urls = new String[retry ? bases.size() : 1];
		for (int i = 0; i < urls.length; i++) {
			String base = bases.get(i);
			urls[i] = (base.endsWith("/") ? base : base + "/") + relative;
		}
		return send(urls, params, files, post);
	}

	private static ApiResponse send(String[] urls, Map<String, Object> params, Map<String, File> files,
			boolean post) throws AppException {
		IOException failure = null;
		for (String url : urls) {
			try {
				return parse(execute(url, params, files, post));
			} catch (IOException e) {
				failure = e;
			}
		}
		throw new AppException(failure);
	}

	private static String execute(String url, Map<String, Object> params, Map<String, File> files,
			boolean post) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : buildUrl(url, params)).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				if (files != null && !files.isEmpty()) {
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					writeMultipart(conn.getOutputStream(), params, files);
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(encodeParams(params).getBytes("UTF-8"));
					out.close();
				}
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + url);
			}
			return FileUtils.readStreamToString(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static ApiResponse parse(String body) throws AppException {
		try {
			JSONObject json = new JSONObject(body);
			ApiResponse response = new ApiResponse();
			response.Success = json.optBoolean("Success");
			response.ErrorMsg = json.optString("ErrorMsg");
			response.Content = json.isNull("Content") ? null : json.optString("Content");
			return response;
		} catch (JSONException e) {
			throw new AppException(e);
		}
	}

	private static String encodeParams(Map<String, ?> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private static void writeMultipart(OutputStream out, Map<String, Object> params, Map<String, File> files) throws IOException {
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		byte[] buffer = new byte[4096];
		for (Map.Entry<String, File> entry : files.entrySet()) {
			File file = entry.getValue();
			if (file == null || !file.exists()) {
				continue;
			}
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
	}
}
