// Part of the stand-in for the app's backend (see StandInServer): what the route classes share, i.e. paging,
// the user of a ggid, and a book of the store as the app's BookDetail bean.
package server;

import com.google.gson.Gson;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import server.StandInServer.Reply;
import server.StandInServer.Request;

abstract class Routes {
    final Store store;

    Routes(Store store) {
        this.store = store;
    }

    abstract void register(StandInServer server);

    static String json(Object value) {
        return new Gson().toJson(value);
    }

    static String now() {
        return date("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
    }

    static String today() {
        return date("yyyy-MM-dd", System.currentTimeMillis());
    }

    static String date(String pattern, long ms) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    static long millis(String date) {
        try {
            return new SimpleDateFormat(date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static int num(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return (int) Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /** A parameter the app URL-encodes itself: it arrives encoded once more than the others. */
    static String decoded(Request r, String name) {
        try {
            return URLDecoder.decode(r.get(name, ""), "UTF-8");
        } catch (Exception e) {
            return r.get(name, "");
        }
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The page pn (from 1) of size ps of a list; ps 0 or missing = the whole list. */
    static <T> List<T> page(List<T> list, Request r) {
        int ps = r.getInt("ps", 0);
        if (ps <= 0) {
            return list;
        }
        int from = Math.max(0, (r.getInt("pn", 1) - 1) * ps);
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + ps)));
    }

    static List<Map<String, Object>> where(List<Map<String, Object>> rows, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (test.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    static List<Map<String, Object>> sorted(List<Map<String, Object>> rows, String key, boolean descending) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        if (descending) {
            Collections.reverse(out); // rows of the same time: the later added first
        }
        Comparator<Map<String, Object>> order = Comparator.comparingLong(row -> row.get(key) instanceof String && ((String) row.get(key)).contains("-")
                ? millis((String) row.get(key)) : num(row.get(key)));
        out.sort(descending ? order.reversed() : order);
        return out;
    }

    static Map<String, Object> first(List<Map<String, Object>> rows, String key, Object value) {
        for (Map<String, Object> row : rows) {
            if (str(row.get(key)).equals(str(value))) {
                return row;
            }
        }
        return null;
    }

    Map<String, Object> user(Request r) {
        return store.user(r.get("ggid", ""));
    }

    static Reply noUser() {
        return Reply.error("no_login", "no_login");
    }

    /** Lowers a user's balance when it covers the price; false when it doesn't. */
    static boolean pay(Map<String, Object> user, int price) {
        int balance = num(user.get("balance"));
        if (price > balance) {
            return false;
        }
        user.put("balance", balance - price);
        return true;
    }

    /** A rewarder's title by the sum of the rewards given. */
    static String fanTitle(int total) {
        return total >= 1000 ? "盟主" : total >= 100 ? "舵主" : "书童";
    }

    /** Records a purchase in the user's consumption list. */
    void order(Map<String, Object> user, Object bookId, String type, String info, int money) {
        store.table("orders").add(map("ggid", user.get("ggid"), "book_id", str(bookId), "order_type", type,
                "info", info, "pay_money", money, "add_time", now()));
    }

    /** Credits the free "doudou" currency (never the balance) and records it in the gift list. */
    void gift(Map<String, Object> user, int doudou, String info) {
        user.put("doudou", num(user.get("doudou")) + doudou);
        store.table("gifts").add(map("ggid", user.get("ggid"), "info", info, "blank", String.valueOf(doudou),
                "validate_date", date("yyyy-MM-dd", System.currentTimeMillis() + 30L * 86400000), "add_date", now()));
    }

    List<Map<String, Object>> books() {
        return store.table("books");
    }

    Map<String, Object> book(Object id) {
        return first(books(), "BookId", id);
    }

    /** The chapters of a book (seeded in the book's "chapters": MenuId, MenuName, IsVip, UpdateTime, Text). */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> chapters(Object bookId) {
        Map<String, Object> book = book(bookId);
        return book == null ? new ArrayList<>() : (List<Map<String, Object>>) book.get("chapters");
    }

    Map<String, Object> chapter(Object bookId, Object menuId) {
        return first(chapters(bookId), "MenuId", menuId);
    }

    /** The price of one paid chapter of a book: its special price when it has one. */
    static int price(Map<String, Object> book) {
        int special = num(book.get("Discountprice"));
        return special > 0 ? special : num(book.get("MenuPrice"));
    }

    /** The user's membership while it runs, else null. */
    Map<String, Object> membership(Map<String, Object> user) {
        Map<String, Object> m = user == null ? null : first(store.table("memberships"), "ggid", user.get("ggid"));
        return m != null && millis(str(m.get("endtime"))) > System.currentTimeMillis() ? m : null;
    }

    /** An activated reading coupon (type 2) still running: it opens the member books too. */
    boolean readingCoupon(Map<String, Object> user) {
        for (Map<String, Object> c : store.table("usercoupons")) {
            Map<String, Object> kind = first(store.table("coupons"), "ticketid", c.get("ticketid"));
            if (str(c.get("ggid")).equals(str(user.get("ggid"))) && num(c.get("is_use")) == 1 && kind != null && num(kind.get("type")) == 2
                    && str(c.get("endtime")).compareTo(today()) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Recommendation votes the user has left today. */
    int votesLeft(Map<String, Object> user) {
        int used = 0;
        for (Map<String, Object> v : store.table("votes")) {
            if (str(v.get("ggid")).equals(str(user.get("ggid"))) && str(v.get("add_time")).startsWith(today())) {
                used += num(v.get("num"));
            }
        }
        return Math.max(0, num(user.get("recommend")) - used);
    }

    /** The monthly areas the user has bought and that still run. */
    List<Map<String, Object>> boughtAreas(Map<String, Object> user) {
        List<Map<String, Object>> areas = new ArrayList<>();
        for (Map<String, Object> buy : store.table("areabuys")) {
            if (user != null && str(buy.get("ggid")).equals(str(user.get("ggid"))) && millis(str(buy.get("end_time"))) > System.currentTimeMillis()) {
                areas.add(first(store.table("areas"), "area_id", buy.get("area_id")));
            }
        }
        return areas;
    }

    /** Free chapters, bought ones, member books for members and the books of a bought monthly area. */
    boolean canRead(Map<String, Object> user, Map<String, Object> book, Map<String, Object> chapter) {
        if (!Boolean.TRUE.equals(chapter.get("IsVip"))) {
            return true;
        }
        if (user == null) {
            return false;
        }
        for (Map<String, Object> b : store.table("bought")) {
            if (str(b.get("ggid")).equals(str(user.get("ggid"))) && str(b.get("book_id")).equals(str(book.get("BookId")))
                    && str(b.get("menu_id")).equals(str(chapter.get("MenuId")))) {
                return true;
            }
        }
        if ("1".equals(str(book.get("IsMemberBook"))) && (membership(user) != null || readingCoupon(user))) {
            return true;
        }
        for (Map<String, Object> area : boughtAreas(user)) {
            for (Object id : (List<?>) area.get("books")) {
                if (str(id).equals(str(book.get("BookId")))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Buys chapters with the balance (less a coupon's money); false when the balance doesn't cover it. */
    boolean buy(Map<String, Object> user, Map<String, Object> book, List<Map<String, Object>> chapters, int couponMoney) {
        int cost = Math.max(0, price(book) * chapters.size() - couponMoney);
        if (!pay(user, cost)) {
            return false;
        }
        for (Map<String, Object> c : chapters) {
            store.table("bought").add(map("ggid", user.get("ggid"), "book_id", str(book.get("BookId")), "menu_id", str(c.get("MenuId"))));
        }
        String what = chapters.size() == 1 ? str(chapters.get(0).get("MenuName")) : chapters.size() + "章";
        order(user, book.get("BookId"), "1", "订阅《" + book.get("BookName") + "》" + what, cost);
        return true;
    }

    /** A book as the app's BookDetail bean, with the figures computed from its chapters and readers. */
    Map<String, Object> detail(Map<String, Object> book) {
        Map<String, Object> d = new LinkedHashMap<>(book);
        Object id = book.get("BookId");
        Map<String, Object> category = first(store.table("categories"), "FtypeId", book.get("FtypeId"));
        d.put("FtypeName", category == null ? "" : category.get("FtypeName"));
        d.put("imgUrl", book.get("Webface"));
        List<Map<String, Object>> chapters = chapters(id);
        int freeMax = 0;
        for (Map<String, Object> c : chapters) {
            if (!Boolean.TRUE.equals(c.get("IsVip"))) {
                freeMax = Math.max(freeMax, num(c.get("MenuId")));
            }
        }
        Map<String, Object> last = chapters.isEmpty() ? null : chapters.get(chapters.size() - 1);
        d.put("MenuCount", String.valueOf(chapters.size()));
        d.put("MaxMenuId", last == null ? 0 : num(last.get("MenuId")));
        d.put("NewMenu", last == null ? "" : last.get("MenuName"));
        d.put("MaxMenuTime", last == null ? "" : last.get("UpdateTime"));
        d.put("IsNewMenuVip", last != null && Boolean.TRUE.equals(last.get("IsVip")) ? 1 : 0);
        d.put("free_web_max_menu_id", freeMax);
        d.remove("chapters");
        List<String> keywords = new ArrayList<>();
        Collections.addAll(keywords, str(book.get("Tags")).split(","));
        d.put("Keyword", keywords);
        int collects = where(store.table("shelves"), s -> str(s.get("book_id")).equals(str(id))).size();
        d.put("Wapallcollect", String.valueOf(num(book.get("Wapallcollect")) + collects));
        int views = where(store.table("counters"), c -> str(c.get("s")).contains("/b/i/" + str(id) + "/")).size();
        d.put("Wapallhit", String.valueOf(num(book.get("Wapallhit")) + views));
        int votes = 0;
        for (Map<String, Object> v : where(store.table("votes"), v -> str(v.get("book_id")).equals(str(id)))) {
            votes += num(v.get("num"));
        }
        d.put("Commend", num(book.get("Commend")) + votes);
        d.put("AudioCount", where(store.table("audios"), a -> str(a.get("BookId")).equals(str(id))).size());
        d.put("typeSort", "0"); // a book, as banners and specials open their items
        return d;
    }

    List<Map<String, Object>> details(List<Map<String, Object>> books) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> book : books) {
            out.add(detail(book));
        }
        return out;
    }

    /** The book ids of a comma list parameter. */
    static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }
}
