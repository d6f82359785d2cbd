// Part of the stand-in for the app's backend (see StandInServer): the user's shelf (collected books) and
// reading history.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer.Reply;
import server.StandInServer.Request;

class ShelfRoutes extends Routes {
    ShelfRoutes(Store store) {
        super(store);
    }

    @Override
    void register(StandInServer server) {
        server.route("api.example", "BookCollect/collectList3_2", this::shelf);
        server.route("api.example", "BookCollect/addCollect", r -> collect(r, false));
        server.route("api.example", "BookCollect/updateCollect", r -> collect(r, true));
        server.route("api.example", "BookCollect/cancelCollect", this::cancel);
        server.route("api.example", "BookInf/BookHistorySet", this::setHistory);
        server.route("api.example", "BookInf/syncBookHistory", this::syncHistory);
        server.route("api.example", "BookInf/getUserHistory", this::history);
    }

    private List<Map<String, Object>> shelfOf(Map<String, Object> user) {
        return where(store.table("shelves"), s -> str(s.get("ggid")).equals(str(user.get("ggid"))));
    }

    private Reply shelf(Request r) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return noUser();
        }
        List<Map<String, Object>> books = new ArrayList<>();
        for (Map<String, Object> s : sorted(shelfOf(user), "CollectTime", true)) {
            Map<String, Object> d = detail(book(s.get("book_id")));
            d.put("CollectTime", s.get("CollectTime"));
            d.put("addTime", s.get("CollectTime"));
            d.put("type", 1);
            books.add(d);
        }
        return Reply.ok(page(books, r));
    }

    /** Adds the books of the comma list that are not on the shelf yet (refresh: also renews the time of the others). */
    private Reply collect(Request r, boolean refresh) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return noUser();
        }
        int added = 0;
        for (String id : ids(r.get("book_id", ""))) {
            Map<String, Object> on = first(shelfOf(user), "book_id", id);
            if (book(id) == null) {
                continue;
            }
            if (on == null) {
                store.table("shelves").add(map("ggid", user.get("ggid"), "book_id", id, "CollectTime", now()));
                added++;
            } else if (refresh) {
                on.put("CollectTime", now());
            }
        }
        return Reply.ok(String.valueOf(added));
    }

    private Reply cancel(Request r) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return noUser();
        }
        List<String> ids = ids(r.get("book_id", ""));
        int before = store.table("shelves").size();
        store.table("shelves").removeIf(s -> str(s.get("ggid")).equals(str(user.get("ggid"))) && ids.contains(str(s.get("book_id"))));
        return Reply.ok(String.valueOf(before - store.table("shelves").size()));
    }

    private void read(Map<String, Object> user, String bookId, String menuId, String menuName, int begin, int end, String percent) {
        Map<String, Object> book = book(bookId);
        if (book == null) {
            return;
        }
        Map<String, Object> chapter = chapter(bookId, menuId);
        store.table("history").removeIf(h -> str(h.get("ggid")).equals(str(user.get("ggid"))) && str(h.get("book_id")).equals(bookId));
        store.table("history").add(map("ggid", user.get("ggid"), "book_id", num(bookId), "menu_id", num(menuId),
                "book_name", book.get("BookName"), "author_name", book.get("Author"), "image_url", book.get("Webface"),
                "menu_name", menuName != null ? menuName : chapter == null ? "" : chapter.get("MenuName"),
                "read_content", "", "read_time", now(), "percent", percent, "buf_begin", begin, "buf_end", end, "dependType", 0));
    }

    private Reply setHistory(Request r) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return noUser();
        }
        if (book(r.get("bookid", "")) == null) {
            return Reply.error("no_book", "书籍不存在");
        }
        read(user, r.get("bookid"), r.get("menuid", "1"), null, 0, 0, "0");
        return Reply.ok("1");
    }

    /** book_list: "bookId,bookName,menuId,menuName,bufBegin,bufEnd,percent" records joined by "|". */
    private Reply syncHistory(Request r) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return noUser();
        }
        int kept = 0;
        for (String record : decoded(r, "book_list").split("\\|")) {
            String[] f = record.split(",");
            int n = f.length;
            if (n >= 7) {
                read(user, f[0].trim(), f[n - 5].trim(), f[n - 4], num(f[n - 3]), num(f[n - 2]), f[n - 1]);
                kept++;
            }
        }
        return Reply.ok(String.valueOf(kept));
    }

    private Reply history(Request r) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return noUser();
        }
        return Reply.ok(sorted(where(store.table("history"), h -> str(h.get("ggid")).equals(str(user.get("ggid")))), "read_time", true));
    }
}
