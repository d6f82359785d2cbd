/*
 * Keeps an in-memory cache of one chapter's highlight notes, keyed by start position in a sorted
 * map, and writes every add, update and delete through to NoteDao. getNotes loads the cache for a
 * book and chapter and records the current book, which handleNote requires before it merges
 * anything. Merging folds overlapping or touching notes into the new note, extending its text,
 * positions and remark, then deletes the absorbed notes and inserts the result. All state is
 * static, so every caller shares one book and chapter until reset empties it.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class NoteManager {

	/**
	 * Book id of the cached notes; handleNote drops notes from any other book, so nothing merges
	 * until getNotes has set this.
	 */
	private static String mBook = "";
	/**
	 * Notes of the cached chapter keyed by start position, so two notes with the same start
	 * replace each other; null until a chapter is loaded and after reset.
	 */
	private static SortedMap<Integer, BookNote> notesByStart;
	private static List<BookNote> mergeNote = new ArrayList<BookNote>();
	private static List<BookNote> tempNotes = new ArrayList<BookNote>();
	/**
	 * One shared list returned by getNotes and refilled on each call, so a result a caller kept
	 * earlier changes under it.
	 */
	private static ArrayList<BookNote> notesResults = new ArrayList<BookNote>();
	/**
	 * Chapter id held in notesByStart; reset sets it to 0 so a later chapter lookup reloads from
	 * the DAO.
	 */
	private static int updateNote;;

	public static void handleNote(Context mContext, BookNote note) {
		Log.e("NoteManager", "mBook:" + mBook);
		// Notes for a book other than the one last loaded by getNotes are ignored and not stored.
		if (note.getBookId().equals(mBook)) {
			mergeNote(mContext, note);
		}
	}

	public static void reset() {
		updateNote = 0;
		mBook = "";
		notesByStart = null;
		notesResults.clear();
	}

	/**
	 * 添加本地笔记
	 * 
	 * @param mContext
	 * @param note
	 */
	private static void mergeNote(Context mContext, BookNote note) {
		Log.e("NoteManager", "start:" + note.getStartPos() + ",end:" + note.getEndPos());
		List<BookNote> needUpdateNotes = new ArrayList<BookNote>();
		// A note from another chapter than the cached one reloads notesByStart from the DAO before
		// comparing.
		if (updateNote != note.getChapterId()) {
			needUpdateNotes.clear();
			updateNote = note.getChapterId();
			notesByStart = new TreeMap<Integer, BookNote>();
			List<BookNote> tempList = NoteDao.getInstance(mContext).queryNotes(mBook, updateNote);
			for (BookNote temp : tempList) {
				notesByStart.put(temp.getStartPos(), temp);
			}
		}
		if (notesByStart != null) {
			// Values come in ascending start position, so needUpdateNotes is ordered left to right
			// and the loop below can treat its first and last entries as the outer ends.
			for (BookNote temp : notesByStart.values()) {
				// Identical range: only remark and color change in place and are persisted, and no
				// new note is inserted.
				if (temp.getStartIndex() == note.getStartIndex() && temp.getEndIndex() == note.getEndIndex()) {
					temp.setRemark(note.getRemark());
					temp.setColor(note.getColor());
					temp.setUpdateTime(new Date());

					notesByStart.put(temp.getStartPos(), temp);
					NoteDao.getInstance(mContext).updateNote(temp);
					return;
				}
				// 原笔记完全包含新笔记时删除原笔记
				if (temp.getStartIndex() < note.getStartIndex() && temp.getEndIndex() > note.getEndIndex()) {
					notesByStart.remove(temp.getStartPos());
					NoteDao.getInstance(mContext).deleteNote(temp.getBookId(), temp.getChapterId(), temp.getStartPos(), temp.getEndPos());
					// The scan stops right after removing from the map it iterates; later notes
					// are not checked, and the new note is inserted with its own range.
					break;
				}
				// Picks notes that overlap the new range at either end or touch it; with the new
				// note at 10..20, a note starting at 21 or ending at 9 is merged too.
				if ((temp.getStartIndex() <= note.getEndIndex() && temp.getStartIndex() >= note.getStartIndex()) || (temp.getEndIndex() <= note.getEndIndex() && temp.getEndIndex() >= note.getStartIndex()) || (note.getEndIndex() == temp.getStartIndex() - 1 || note.getStartIndex() == temp.getEndIndex() + 1)) {
					needUpdateNotes.add(temp);
				}
			}
		}

		for (int i = 0; i < needUpdateNotes.size(); i++) {
			BookNote remove = needUpdateNotes.get(i);

			// The leftmost absorbed note may start earlier; with it at 5..12 and the new note at
			// 10..20, substring(0, 5) of its content is prefixed and the start moves to its
			// position.
			if (i == 0 && (remove.getStartIndex() < note.getStartIndex())) {
				String needRemoveText = remove.getContent().substring(0, note.getStartIndex() - remove.getStartIndex());
				String newContent = needRemoveText + note.getContent();
				note.setContent(newContent);
				// The position is shifted by the difference of the two base offsets so it stays
				// right when the notes use different bases.
				note.setStartPos(remove.getStartPos() + remove.getBaseOffset() - note.getBaseOffset());
			}
			// The rightmost absorbed note may end later; with it at 18..25 and the new note at
			// 10..20, temp = 20 - 18 + 1 = 3, so its content from the fourth character on is
			// appended.
			if (i == needUpdateNotes.size() - 1 && remove.getEndIndex() > note.getEndIndex()) {
				int temp = note.getEndIndex() - remove.getStartIndex() + 1;
				String removeText = remove.getContent().substring(temp, remove.getContent().length());
				String newContent = note.getContent() + removeText;
				note.setContent(newContent);

				note.setEndPos(remove.getEndPos() + remove.getBaseOffset() - note.getBaseOffset());
			}
			if (remove.getStartIndex() == note.getStartIndex() && remove.getEndIndex() == note.getEndIndex()) {
				note.setRemark(note.getRemark());
			} else {
				// A non-empty remark of an absorbed note with a different range is kept, joined
				// before the new remark with a semicolon.
				if (remove.getRemark() != null && remove.getRemark().length() > 0) {
					String newMark = remove.getRemark() + ";" + note.getRemark();
					note.setRemark(newMark);
				}
			}

			// Each absorbed note leaves both cache and database before the merged note is
			// inserted, so no overlapping rows remain.
			notesByStart.remove(remove.getStartPos());
			NoteDao.getInstance(mContext).deleteNote(remove.getBookId(), remove.getChapterId(), remove.getStartPos(), remove.getEndPos());
		}
		notesByStart.put(note.getStartPos(), note);
		NoteDao.getInstance(mContext).insertNote(note);
	}

	/**
	 * 获取本地笔记信息
	 * 
	 * @param cp
	 *            章节
	 */
	public static ArrayList<BookNote> getNotes(Context mContext, String book, int cp) {

		Log.e("notes", "book:" + book + ",pId:" + cp);
		// Any change of chapter or book, or an empty cache, reloads the map and makes this the
		// current book and chapter.
		if (cp != updateNote || notesByStart == null || mBook != book) {
			updateNote = cp;
			mBook = book;
			notesByStart = new TreeMap<Integer, BookNote>();
			List<BookNote> tempList = NoteDao.getInstance(mContext).queryNotes(mBook, updateNote);
			for (BookNote temp : tempList) {
				notesByStart.put(temp.getStartPos(), temp);
			}
		}
		// Result order: mergeNote entries, then cached notes by ascending start, then tempNotes.
		notesResults.clear();
		notesResults.addAll(mergeNote);
		for (BookNote temp : notesByStart.values()) {
			notesResults.add(temp);
		}
		notesResults.addAll(tempNotes);
		return notesResults;
	}

	public static ArrayList<BookNote> loadAllNotes(Context mContext, String book) {
		// The cast throws if queryNotes returns a List that is not an ArrayList.
		return (ArrayList<BookNote>) NoteDao.getInstance(mContext).queryNotes(book, -1);
	}

	/**
	 * 删除本地笔记
	 * 
	 * @param list
	 */
	public static void deleteNotes(Context mContext, List<BookNote> list) {

		for (BookNote temp : list) {
			if (notesByStart != null) {
				// Only notes of the cached chapter leave the map; others are deleted in the
				// database only.
				if (temp.getChapterId() == updateNote) {
					notesByStart.remove(temp.getStartPos());
				}
			}
			NoteDao.getInstance(mContext).deleteNote(temp.getBookId(), temp.getChapterId(), temp.getStartPos(), temp.getEndPos());
		}
	}

	/**
	 * 删除本地笔记
	 */
	public static void deleteNote(Context mContext, BookNote note) {
		if (notesByStart != null) {
			if (note.getChapterId() == updateNote) {
				notesByStart.remove(note.getStartPos());
			}
		}
		NoteDao.getInstance(mContext).deleteNote(note.getBookId(), note.getChapterId(), note.getStartPos(), note.getEndPos());
	}

	/**
	 * 保存本地笔记
	 */
	public static void saveNote(Context mContext, BookNote note) {
		note.setUpdateTime(new Date());
		if (notesByStart != null) {
			if (note.getChapterId() == updateNote) {
				// The passed object replaces whatever cached note has the same start; notes of
				// other chapters are only persisted.
				notesByStart.put(note.getStartPos(), note);
			}
		}
		NoteDao.getInstance(mContext).updateNote(note);
	}

}
