/*
 * Reads a legacy favourites file, stored as a JSON object of BookDetail values keyed by string,
 * and turns it into a list. After a successful read it deletes a fixed legacy file in
 * BookCollectionTask.userDir. The constructor stores the candidate paths, and loadCollections does
 * all the work in one call.
 */
package unnamed;

import com.google.gson.Gson;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏迁移工具类
 *
 */
public class CollectionMigrator {

    /**
     * Candidate paths of legacy files; loadCollections only ever opens the first entry.
     */
    private String[] filePaths;

    public CollectionMigrator(String[] filePaths) {
        super();
        this.filePaths = filePaths;
    }

    /**
     * 获取旧的收藏列表
     */
    @SuppressWarnings("serial")
    public List<BookDetail> loadCollections() {

        // Returns this list as soon as the file has non-blank content, and the list is empty if
        // the JSON object has no entries. Returns null when the path array is null or empty, the
        // file is missing, its text is blank, or reading or parsing throws.
        List<BookDetail> resultList = new ArrayList<BookDetail>();

        if (filePaths != null && filePaths.length > 0) {
            for (int i = 0; i < filePaths.length; i++) {

                // Every pass of the loop opens filePaths[0], so the index i only gates the
                // copy-and-delete step below.
                File file = new File(filePaths[0]);
                if (file.exists()) {
                    Log.i("oldc", "旧的文件存在");
                    try {
                        // 获取旧的收藏数据
                        Map<String, BookDetail> favoriteMap = new LinkedHashMap<String, BookDetail>();
                        String favoriteString = FileUtils
                                .readFileLines(filePaths[0]);
                        Log.i("collection", favoriteString);
                        if (!DateTextUtils.isBlank(favoriteString)) {
                            Log.i("oldc", "收藏内容不为空");
                            // The LinkedHashMap target type keeps the JSON key order, so the
                            // resulting list follows the order in the file.
                            Type type = new TypeToken<LinkedHashMap<String, BookDetail>>() {
                            }.getType();
                            favoriteMap = new Gson().fromJson(
                                    favoriteString, type);

                            if (favoriteMap != null && !favoriteMap.isEmpty()) {
                                Log.i("oldc", "解析jsonok");

                                if (i == 0) {
                                    for (Map.Entry<String, BookDetail> entry : favoriteMap
                                            .entrySet()) {
                                        BookDetail bookDetail = favoriteMap.get(entry
                                                .getKey());
                                        // Each migrated book is tagged with type 1 before it is
                                        // added. For example, a file holding two entries yields a
                                        // two-item list with type 1 on both.
                                        bookDetail.type = 1;
                                        resultList.add(bookDetail);
                                    }
                                    // 删除已经迁移过的文件
                                    FileUtils.deleteFileChecked(BookCollectionTask.userDir
                                            + "tourist_book_collect_3_2.dat");
                                }
                            }

                            return resultList;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        return null;
    }

}
