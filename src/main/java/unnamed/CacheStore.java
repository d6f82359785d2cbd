/*
 * Handles file-based caching and per-user file housekeeping under DisplayHelper paths. Cache
 * entries are named "cache/cache_<type>.data". saveCache writes an entry, loadCache and its
 * aliases read it, and isExpired judges its age from the file's last-modified time. The static
 * rename helpers move a guest's ("tourist") files to a named user and back, and index selects the
 * direction. Other methods delete cache, user and book files, or look up downloaded books.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 功能：缓存存储类
 */
public class CacheStore {

    /**
     * Created lazily on the first getInstance call and shared afterwards. Only the instance
     * methods need it; the user-file helpers are static.
     */
    static CacheStore cacheStore = null;
    private CacheStore(){}

    public static CacheStore getInstance(){
        if(cacheStore == null)
            cacheStore = new CacheStore();
        return cacheStore;
    }

    /**
     * 检查缓存是否已经超过有效期
     * @param type  缓存类型
     * @param lifeTime  超时时间
     * @return boolean  true:已经超迅， false：未超过
     */
    public boolean isExpired(String type, int lifeTime){
        boolean flag = true;
        // Same path that saveCache writes and loadCache reads first.
        File file = new File(DisplayHelper.basePath+"cache/cache_"+type+".data");
        // Converts minutes to milliseconds, e.g. 30 becomes 1,800,000.
        lifeTime = lifeTime * 60 * 1000;// 分钟X60秒X1000毫秒
        // A missing file keeps flag true, so an absent entry counts as expired. Example with
        // lifeTime 30: a file modified 10 minutes ago gives 600,000 <= 1,800,000, so the result is
        // false.
        if (file.exists()) {
            if ((System.currentTimeMillis()
                    - file.lastModified()) <= lifeTime) {
                flag = false;
            }
        } else if (file.exists()) {
            flag = false;
        }
        Log.i("3GBOOK", file.getPath() + "文件是否失效====>" + flag);
        return flag;
    }

    
    /**
     * 检查文件是否已经超过有效期
     * @param fileName  文件名
     * @param lifeTime  超时时间
     * @return boolean  true:已经超迅， false：未超过
     */
    public boolean isFileExpired(String fileName, int lifeTime){
        // Same age rule as isExpired, but fileName is used as a full path and is not placed under
        // the cache folder.
        boolean flag = true;
        File file = new File(fileName);
        lifeTime = lifeTime * 60 * 1000;// 分钟X60秒X1000毫秒
        if (file.exists()) {
            if ((System.currentTimeMillis()
                    - file.lastModified()) <= lifeTime) {
                flag = false;
            }
        } else if (file.exists()) {
            flag = false;
        }
        Log.i("3GBOOK", fileName + "文件是否失效====>" + flag);
        return flag;
    }

    /**
     * 删除用户数据
     *
     * @param username 用户名
     * @return boolean
     */
    public static boolean deleteUserData(String username) {
        // Returns true whenever the file existed, whatever delete() reported, and false when there
        // was nothing to delete.
        File directory = new File(DisplayHelper.basePath + "/user/" + username + ".data");
        if (directory.exists()) {
            directory.delete();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 从游客转成登录用户，相关文件重命名
     *
     * @param username
     * @param index
     */
    public static void renameTouristFiles(String username, int index) {
        // user文件夹下用户文件重命名
        renameTouristUser(username, index);

        // 将bookbackup文件夹下tourist备份目录处理
        renameTouristBackupDir(username, index);
        // 备份目录下tourist重命名
        renameTouristBackup(username, index);

        // 用户目录下文件重命名
        renameTouristRoot(username, index);
    }

    /**
     * 更换用户目录下的文件名<br/>
     * index=1,重命名为 username_... <br/>
     * index=2,重命名为tourist_...
     *
     * @param username
     * @param index
     * @return true:有操作
     * false：无操作
     */
    private static boolean renameTouristRoot(String username, int index) {
        // With index 1, the guest's transcode file under userDir becomes
        // "<username>_<transcodeFile>". With index 2, it goes back to the "tourist_" name. Any
        // other index does nothing and returns false.
        if (index == 1) {
            File fromFile = new File(BookRackLoader.userDir + "tourist_"
                    + BookRackLoader.transcodeFile);
            if (fromFile.exists()) {
                // A null or empty username leaves the guest file in place and reports no action.
                if (username != null && !username.equals("")) {
                    File toFile = new File(BookRackLoader.userDir + username
                            + "_" + BookRackLoader.transcodeFile);
                    // The result of renameTo is not checked, so true means only that a rename was
                    // attempted.
                    fromFile.renameTo(toFile);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else if (index == 2) {
            File fileFile = new File(BookRackLoader.userDir + username
                    + "_" + BookRackLoader.transcodeFile);
            if (fileFile.exists()) {
                fileFile.renameTo(new File(BookRackLoader.userDir + "tourist_"
                        + BookRackLoader.transcodeFile));
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 更换bookbackup下的备份文件名<br/>
     * index=1,tourist 重命名为 username<br/>
     * index=2,username重命名为tourist
     *
     * @param username
     * @param index
     * @return true:有操作
     * false：无操作
     */
    private static boolean renameTouristBackup(String username, int index) {
        // This works under DisplayHelper.storagePath. renameTouristBackupDir works under basePath
        // instead, so the two helpers move separate backup folders.
        if (index == 1) {
            File fromFile = new File(DisplayHelper.storagePath
                    + "/bookbackup/tourist");
            if (fromFile.exists()) {
                // As in the other helpers, index 1 needs a non-empty username; index 2 uses
                // username without checking it.
                if (username != null && !username.equals("")) {
                    File toFile = new File(DisplayHelper.storagePath
                            + "/bookbackup/" + username);
                    fromFile.renameTo(toFile);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else if (index == 2) {
            File fromFile = new File(DisplayHelper.storagePath
                    + "/bookbackup/" + username);
            if (fromFile.exists()) {
                File toFile = new File(DisplayHelper.storagePath
                        + "/bookbackup/tourist");
                fromFile.renameTo(toFile);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 更换用户文件名<br/>
     * index=1,tourist 重命名为 username<br/>
     * index=2,username重命名为tourist
     *
     * @param username
     * @param index
     * @return true:有操作
     * false：无操作
     */
    private static boolean renameTouristUser(String username, int index) {
        // Moves the book-collection file in basePath/user between "tourist_" and "<username>_"
        // prefixes, in the direction index selects.
        if (index == 1) {
            File fromFile = new File(DisplayHelper.basePath
                    + "/user/tourist_" + BookRackLoader.bookCollectFile
            );
            if (fromFile.exists()) {
                if (username != null && !username.equals("")) {
                    File toFile = new File(DisplayHelper.basePath
                            + "/user/" + username + "_" + BookRackLoader.bookCollectFile);
                    fromFile.renameTo(toFile);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else if (index == 2) {
            File fromFile = new File(DisplayHelper.basePath
                    + "/user/" + username + "_" + BookRackLoader.bookCollectFile
            );
            if (fromFile.exists()) {
                File toFile = new File(DisplayHelper.basePath
                        + "/user/tourist_" + BookRackLoader.bookCollectFile);
                fromFile.renameTo(toFile);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 将bookbackup文件夹下tourist备份目录处理<br/>
     * index=1,tourist 重命名为 username<br/>
     * index=2,username重命名为tourist
     *
     * @param username
     * @param index
     * @return true:有操作
     * false：无操作
     */
    private static boolean renameTouristBackupDir(String username, int index) {
        // There is no slash before "bookbackup", so this path relies on basePath ending with a
        // separator, as the cache paths do.
        if (index == 1) {
            File fromFile = new File(DisplayHelper.basePath
                    + "bookbackup/tourist/");
            if (fromFile.exists()) {
                if (username != null && !username.equals("")) {
                    File toFile = new File(DisplayHelper.basePath
                            + "bookbackup/" + username + "/");
                    fromFile.renameTo(toFile);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else if (index == 2) {
            File fromFile = new File(DisplayHelper.basePath
                    + "bookbackup/" + username + "/");
            if (fromFile.exists()) {
                File toFile = new File(DisplayHelper.basePath
                        + "bookbackup/tourist/");
                fromFile.renameTo(toFile);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    // --------------------------文件相关操作-------------------------------

    /**
     * 保存缓存
     *
     * @throws IOException
     */
    public void saveCache(String type, String content) throws IOException {
        // Writing the entry also refreshes the file's modification time, and that time is what
        // isExpired measures age from.
        FileUtils.writeFile(DisplayHelper.basePath+"cache/", "cache_" + type
                + ".data", content, false);
    }

    /*
	 * 读取缓存
	 */
    public String loadCache(String type) {
        // Stays null when reading throws, so callers get null both for a missing entry and for a
        // failed read.
        String file = null;
        try {
            String tp = DisplayHelper.basePath+"cache/cache_" + type
                    + ".data";
            File f = new File(tp);
            if (f.exists()) {
                file = FileUtils.readFileLines(tp);
            } else {
                // When the ".data" file is absent, it falls back to a file with the same name but
                // no suffix.
                file = FileUtils.readFileLines(DisplayHelper.basePath+"cache/cache_"
                        + type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    // 调用处用的别名
    public String get(String type) { return loadCache(type); }
    public String read(String type) { return loadCache(type); }
    public String getString(String type) { return loadCache(type); }
    public void put(String type, String content) throws IOException { saveCache(type, content); }
    public void write(String type, String content) throws IOException { saveCache(type, content); }
    /**
     * True whenever loadCache returns non-null, which includes content read from the unsuffixed
     * fallback file.
     */
    public boolean contains(String type) { return loadCache(type) != null; }

    /*
	 * 获取下载书的路径
	 *
	 * @param jumpUrl 下载目录下的文件名
	 *
	 * @return String 文件路径
	 */
    public String getDownloadPath(String jumpUrl) {
        // A null name returns null before any path is built.
        if (jumpUrl == null) {
            return null;
        }
        String file = null;
        try {
            final String bookPath = DisplayHelper.basePath
                    + "download" + File.separator;
            String filePath = bookPath + jumpUrl;
            File f = new File(filePath);
            // Returns the full path only when the file exists under basePath/download/; otherwise
            // it returns null.
            if (f.exists()) {
                file = filePath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 删除缓存文件
     */
    public boolean deleteCache(String type) {
        boolean flag = false;
        try {
            // Any exception from the delete is reported as false, the same result as a failed
            // delete.
            flag = FileUtils.deleteFile(DisplayHelper.basePath
                    + "cache/cache_"
                    + type + ".data");
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * 删除书籍文件
     */
    public boolean deleteBookFile(int id) {
        boolean flag = false;
        try {
            // Book content is stored under basePath/bookcon/, named by the numeric id alone.
            flag = FileUtils.deleteFile(DisplayHelper.basePath
                    + "bookcon/" + id);
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }
}
