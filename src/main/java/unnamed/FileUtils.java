package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文本文件读写
 */
public class FileUtils {

	/**
	 * 读取文件全部内容，文件不存在或读取失败返回null
	 */
	public static String readFileLines(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try {
			return readStreamToString(new FileInputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 写文本到 dir/name，目录不存在时创建
	 */
	public static void writeFile(String dir, String name, String content, boolean append) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, name), append);
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String readStreamToString(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * 删除章节缓存 cacheRoot/bookcon/书ID/章节ID.t
	 */
	public static boolean deleteBookCache(int bookId, int menuId) {
		return deleteFile(DisplayHelper.cacheRoot + "bookcon/" + bookId + "/" + menuId + ".t");
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}

	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	public static boolean deleteFileChecked(String path) {
		return deleteFile(path);
	}
}
