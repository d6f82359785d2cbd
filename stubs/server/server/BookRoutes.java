// Part of the stand-in for the app's backend (see StandInServer): one book, i.e. its detail, chapter list, chapter
// text (charged to the balance for paid chapters), audio chapters and the books shown beside it.
package server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.StandInServer.Reply;
import server.StandInServer.Request;

class BookRoutes extends Routes {
    BookRoutes(Store store) {
        super(store);
    }

    @Override
    void register(StandInServer server) {
        server.route("api.example", "BookInf/bookDetail", this::bookDetail);
        server.route("api.example", "MenuInf/newMenuList", this::menuList);
        server.route("api.example", "MenuInf/menuUpdateList", this::menuUpdates);
        server.route("api.example", "VipInf/getContent", r -> content(r, "1".equals(r.get("isautobuy"))));
        server.route("api.example", "MenuInf/menuContentByDown", r -> content(r, false));
        server.route("api.example", "BookAudio/getBookAudioList", r -> Reply.ok(page(audios(r.get("bookid", "")), r)));
        server.route("api.example", "BookAudio/getaudioBookDetail", this::audioBook);
        server.route("api.example", "BookRecommend/getaudioList", this::audioLists);
        server.route("api.example", "RankInf/getRelatedBook", r -> Reply.ok(details(related(r.get("bookid", ""), 6))));
        server.route("api.example", "BookRecommend/guessYouLike", this::guessYouLike);
        server.route("api.example", "BookRecommend/guessYouLikeNew", this::guessYouLikeNew);
        server.route("api.example", "Topic/getReadbookHistory", this::alsoRead);
    }

    private Reply bookDetail(Request r) {
        Map<String, Object> book = book(r.get("bookid", ""));
        return book == null ? Reply.error("no_book", "书籍不存在") : Reply.ok(detail(book));
    }

    private Reply menuList(Request r) {
        Map<String, Object> book = book(r.get("bookid", ""));
        if (book == null) {
            return Reply.error("no_book", "书籍不存在");
        }
        Map<String, Object> user = user(r);
        List<Map<String, Object>> menus = new ArrayList<>();
        for (Map<String, Object> c : chapters(book.get("BookId"))) {
            boolean vip = Boolean.TRUE.equals(c.get("IsVip"));
            menus.add(map("MenuId", c.get("MenuId"), "MenuName", c.get("MenuName"), "ID", c.get("MenuId"), "IsAdv", false,
                    "IsVip", vip, "HasOrder", vip && canRead(user, book, c)));
        }
        return Reply.ok(page(menus, r));
    }

    private Reply menuUpdates(Request r) {
        List<Map<String, Object>> updates = new ArrayList<>();
        for (Map<String, Object> c : chapters(r.get("bookid", ""))) {
            updates.add(map("MenuId", c.get("MenuId"), "UpdateTime", millis(str(c.get("UpdateTime"))), "BookId", num(r.get("bookid"))));
        }
        return Reply.ok(updates);
    }

    /** A chapter's text: free chapters to all; paid ones when bought (or bought now when autoBuy and the balance covers it). */
    private Reply content(Request r, boolean autoBuy) {
        Map<String, Object> book = book(r.get("bookid", ""));
        Map<String, Object> chapter = book == null ? null : chapter(book.get("BookId"), r.get("menuid", ""));
        if (chapter == null) {
            return Reply.error("no_chapter", "章节不存在");
        }
        Map<String, Object> user = user(r);
        if (canRead(user, book, chapter)) {
            return Reply.ok(str(chapter.get("Text")));
        }
        if (user == null) {
            return noUser();
        }
        if (!autoBuy) {
            return Reply.error("noorder", "noorder");
        }
        List<Map<String, Object>> one = new ArrayList<>();
        one.add(chapter);
        if (!buy(user, book, one, 0)) {
            return Reply.error("no_money", "no_money");
        }
        return Reply.ok(str(chapter.get("Text")));
    }

    /** A book's audio chapters; BookAudioId is the chapter's place in its book (0 on), as the listen screens index it. */
    private List<Map<String, Object>> audios(String bookId) {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> book = book(bookId);
        for (Map<String, Object> a : where(store.table("audios"), a -> str(a.get("BookId")).equals(bookId))) {
            Map<String, Object> reader = store.user(str(a.get("GGId")));
            Map<String, Object> item = map("UserAudioId", a.get("BookAudioId"), "BookName", book == null ? "" : book.get("BookName"),
                    "Webface", book == null ? "" : book.get("Webface"), "userName", reader == null ? "" : reader.get("site_nick_name"),
                    "userImage", reader == null ? "" : reader.get("face_pic"));
            item.putAll(a);
            out.add(item);
        }
        return out;
    }

    private Reply audioBook(Request r) {
        Map<String, Object> book = book(r.get("book_id", ""));
        if (book == null) {
            return Reply.error("no_book", "书籍不存在");
        }
        Map<String, Object> detail = detail(book);
        detail.put("audioList", audios(str(book.get("BookId"))));
        return Reply.ok(detail);
    }

    private List<Map<String, Object>> audioBooks() {
        return where(books(), b -> !where(store.table("audios"), a -> str(a.get("BookId")).equals(str(b.get("BookId")))).isEmpty());
    }

    private Reply audioLists(Request r) {
        return Reply.ok(map("editorlist", details(sorted(audioBooks(), "Commend", true)),
                "longlist", details(sorted(audioBooks(), "Wapallhit", true))));
    }

    /** Books of the same category as the given one, most read first. */
    private List<Map<String, Object>> related(String bookId, int max) {
        Map<String, Object> book = book(bookId);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : sorted(books(), "Wapallhit", true)) {
            if (book != null && b != book && str(b.get("FtypeId")).equals(str(book.get("FtypeId"))) && out.size() < max) {
                out.add(b);
            }
        }
        return out;
    }

    private Set<String> readBy(Object ggid, String table) {
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, Object> row : where(store.table(table), h -> str(h.get("ggid")).equals(str(ggid)))) {
            ids.add(str(row.get("book_id")));
        }
        return ids;
    }

    private Reply guessYouLike(Request r) {
        String bookId = r.get("bookid", "");
        Set<String> read = readBy(r.get("ggid"), "history");
        Map<String, Object> book = book(bookId);
        List<Map<String, Object>> like = new ArrayList<>();
        for (Map<String, Object> b : sorted(books(), "Commend", true)) {
            String id = str(b.get("BookId"));
            if (!id.equals(bookId) && !read.contains(id) && (book == null || str(b.get("channel")).equals(str(book.get("channel"))))) {
                like.add(detail(b));
            }
        }
        List<Map<String, Object>> related = related(bookId, 1);
        Map<String, Object> hot = related.isEmpty() ? sorted(books(), "Wapallhit", true).get(0) : related.get(0);
        return Reply.ok(map("isNew", read.isEmpty() ? 1 : 0, "hot", detail(hot), "like", like.size() > 6 ? like.subList(0, 6) : like));
    }

    /** Unread books of the categories of the user's reading history and of the user's shelf. */
    private Reply guessYouLikeNew(Request r) {
        Set<String> history = readBy(r.get("ggid"), "history");
        Set<String> shelf = readBy(r.get("ggid"), "shelves");
        return Reply.ok(map("history", details(sameCategory(history, r.get("bookid", ""))), "collect", details(sameCategory(shelf, r.get("bookid", "")))));
    }

    private List<Map<String, Object>> sameCategory(Set<String> bookIds, String except) {
        Set<String> categories = new LinkedHashSet<>();
        for (String id : bookIds) {
            Map<String, Object> b = book(id);
            if (b != null) {
                categories.add(str(b.get("FtypeId")));
            }
        }
        return where(sorted(books(), "Wapallhit", true), b -> categories.contains(str(b.get("FtypeId")))
                && !bookIds.contains(str(b.get("BookId"))) && !str(b.get("BookId")).equals(except));
    }

    /** Other books read by the readers of this one, then books of its category. */
    private Reply alsoRead(Request r) {
        String bookId = r.get("bookid", "");
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, Object> h : where(store.table("history"), h -> str(h.get("book_id")).equals(bookId))) {
            ids.addAll(readBy(h.get("ggid"), "history"));
        }
        for (Map<String, Object> b : related(bookId, 6)) {
            ids.add(str(b.get("BookId")));
        }
        ids.remove(bookId);
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids) {
            if (book(id) != null && out.size() < 6) {
                out.add(detail(book(id)));
            }
        }
        return Reply.ok(out);
    }
}
