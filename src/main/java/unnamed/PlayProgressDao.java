package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 听书进度库：每本书的章节（目录中的序号即章节 id），每个章节听到的位置，也是听过的章节记录
 */
public class PlayProgressDao extends SQLiteOpenHelper {
    private static final String DB_NAME = "play_progress.db";
    private static final String TABLE = "play_progress";
    private static PlayProgressDao instance;

    private final Context context;
    private final Gson gson = new Gson();

    private PlayProgressDao(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    public static synchronized PlayProgressDao getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PlayProgressDao(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER, book_id INTEGER, position INTEGER, time INTEGER,"
                + " music TEXT, PRIMARY KEY (id, book_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 记下一本书的章节，已听过的章节保留听到的位置
     */
    public void saveMusics(List<MusicInfo> musics) {
        for (MusicInfo music : musics) {
            ContentValues values = new ContentValues();
            values.put("music", gson.toJson(music));
            save(music.getId(), music.getBookId(), values);
        }
    }

    public void saveProgress(int id, int bookId, int position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        values.put("time", System.currentTimeMillis());
        save(id, bookId, values);
    }

    private void save(int id, int bookId, ContentValues values) {
        if (getWritableDatabase().update(TABLE, values, "book_id = ? AND id = ?",
                new String[]{String.valueOf(bookId), String.valueOf(id)}) == 0) {
            values.put("id", id);
            values.put("book_id", bookId);
            getWritableDatabase().insert(TABLE, null, values);
        }
    }

    public int getPlayPosition(int bookId, int id) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"position"}, "book_id = ? AND id = ?",
                new String[]{String.valueOf(bookId), String.valueOf(id)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public int getProgress(int bookId, int id) {
        return getPlayPosition(bookId, id);
    }

    public List<MusicInfo> getMusicByBook(int bookId) {
        return query("book_id = ?", new String[]{String.valueOf(bookId)}, "id");
    }

    public List<MusicInfo> getAllMusic() {
        return query("time > 0", null, "time DESC");
    }

    private List<MusicInfo> query(String selection, String[] args, String orderBy) {
        ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"music", "position"}, selection, args,
                null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                MusicInfo music = gson.fromJson(cursor.getString(0), MusicInfo.class);
                music.setCurrentPosition(cursor.getInt(1));
                list.add(music);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
