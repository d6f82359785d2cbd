// Part of the stand-in for the app's backend (see StandInServer): the book lists, i.e. search, categories and
// labels, the store filter, rankings, the channel and boutique recommendations and the discount lists.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.StandInServer.Reply;
import server.StandInServer.Request;

class ListRoutes extends Routes {
    ListRoutes(Store store) {
        super(store);
    }

    @Override
    void register(StandInServer server) {
        server.route("api.example", "BookInf/search", this::search);
        server.route("api.example", "BookSearch/searchRecom", this::searchKeys);
        server.route("api.example", "Hand/getHad", this::hotBooks);
        server.route("api.example", "BookRecommend/searchkeyword", r -> Reply.ok(page(byHits(books()), r)));
        // WeeklyBookTask: the week's most read books
        server.route("api.example", "BookRecommend/getWeekHotBook", r -> Reply.ok(page(byHits(books()), r)));
        server.route("api.example", "BookStype/indexNew", this::labels);
        server.route("api.example", "BookStype/BookStyleListNew",
                r -> Reply.ok(page(byHits(where(books(), b -> ids(r.get("stype_id", "")).contains(str(b.get("StypeId"))))), r)));
        server.route("api.example", "BookStore/getBookStore", this::bookStore);
        server.route("api.example", "RankInf/getBookRank", r -> Reply.ok(page(rank(r.get("sort", ""), "all"), r)));
        server.route("api.example", "RankInf/getNewRank", r -> Reply.ok(page(rank(r.get("sort", ""), r.get("time", "all")), r)));
        server.route("api.example", "RankInf/getFirstBook", r -> Reply.ok(top(byHits(books()), 6)));
        server.route("api.example", "BookRecommend/bookIndex", this::boutique);
        server.route("api.example", "BookRecommend/topPictureRecomNew", r -> Reply.ok(top(sorted(details(books()), "Commend", true), 3)));
        server.route("api.example", "BookRecommend/getChannelHot", r -> Reply.ok(top(byHits(channel(r)), 6)));
        server.route("api.example", "BookRecommend/getHotnovel", r -> Reply.ok(top(sorted(details(channel(r)), "Wapallcollect", true), 6)));
        server.route("api.example", "BookRecommend/getNewUpdate", r -> Reply.ok(top(sorted(details(channel(r)), "MaxMenuTime", true), 6)));
        server.route("api.example", "BookRecommend/getRecommendData", r -> Reply.ok(top(sorted(details(channel(r)), "Commend", true), 6)));
        server.route("api.example", "BookRecommend/getRecommendPicture", r -> Reply.ok(top(sorted(details(channel(r)), "Commend", true), 3)));
        server.route("api.example", "BookRecommend/getBookrackTop", r -> Reply.ok(top(notOnShelf(r, "Commend"), 3)));
        server.route("api.example", "BookRecommend/getBookrackBottom", r -> Reply.ok(top(notOnShelf(r, "Wapallhit"), 6)));
        server.route("api.example", "Bookself/getBookselfList", r -> Reply.ok(top(notOnShelf(r, "Wapallhit"), 6)));
        server.route("api.example", "BookRecommend/getAddsignBook",
                r -> Reply.ok(top(where(notOnShelf(r, "Commend"), b -> num(b.get("Selltype")) == 0), 4)));
        server.route("api.example", "BookDiscount/discountList", r -> Reply.ok(map(
                "listzb", top(sorted(onSale(where(books(), b -> num(b.get("Selltype")) == 1)), "Commend", true), 4),
                "listxs", onSale(where(books(), b -> num(b.get("Discounttype")) == 1 || num(b.get("Discounttype")) == 2)),
                "listmf", onSale(where(books(), b -> num(b.get("Selltype")) == 0)),
                "listth", onSale(where(books(), b -> num(b.get("Discountprice")) > 0)))));
        server.route("api.example", "BookDiscount/channelDiscountList", r -> Reply.ok(details(where(channel(r, "type"), ListRoutes::discounted))));
        // ApiPaths.DISCOUNT_BOOKS (DiscountActivity), missing from ApiParams: taken as priceListPath
        server.route("api.example", "BookDiscount/priceList",
                r -> Reply.ok(onSale(where(books(), b -> str(b.get("Discounttype")).equals(r.get("type")) && num(b.get("Discounttype")) > 0))));
        server.route("api.example", "BookDiscount/activityAlert",
                r -> Reply.ok(map("Title", "限时特价：" + where(books(), ListRoutes::discounted).size() + "本好书打折中")));
    }

    /** The books of a discount list, each with the time of the discount event (Time). */
    private List<Map<String, Object>> onSale(List<Map<String, Object>> books) {
        List<Map<String, Object>> out = details(books);
        for (Map<String, Object> b : out) {
            b.put("Time", store.object("settings").get("discountTime"));
        }
        return out;
    }

    static boolean discounted(Map<String, Object> b) {
        return num(b.get("Discounttype")) > 0 || num(b.get("Discountprice")) > 0;
    }

    List<Map<String, Object>> byHits(List<Map<String, Object>> books) {
        return sorted(details(books), "Wapallhit", true);
    }

    static <T> List<T> top(List<T> list, int max) {
        return list.size() > max ? new ArrayList<>(list.subList(0, max)) : list;
    }

    /** The books of a channel parameter: 1 boys, 2 girls, 4 published, else all. */
    private List<Map<String, Object>> channel(Request r, String param) {
        String channel = r.get(param, "3");
        if (channel.equals("4")) {
            return where(books(), b -> num(b.get("publish")) == 1);
        }
        return channel.equals("1") || channel.equals("2") ? where(books(), b -> str(b.get("channel")).equals(channel)) : books();
    }

    private List<Map<String, Object>> channel(Request r) {
        return channel(r, "actiontype");
    }

    private List<Map<String, Object>> notOnShelf(Request r, String order) {
        Set<String> shelf = new HashSet<>();
        for (Map<String, Object> s : where(store.table("shelves"), s -> str(s.get("ggid")).equals(r.get("ggid", "")))) {
            shelf.add(str(s.get("book_id")));
        }
        return sorted(details(where(books(), b -> !shelf.contains(str(b.get("BookId"))))), order, true);
    }

    /** Books whose name, author or tags hold the keyword; the keyword is kept for the recommended search keys. */
    private Reply search(Request r) {
        String key = decoded(r, "key").trim();
        if (!key.isEmpty()) {
            store.table("searches").add(map("key", key, "time", System.currentTimeMillis()));
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> b : byHits(books())) {
            if (str(b.get("BookName")).contains(key) || str(b.get("Author")).contains(key) || str(b.get("Tags")).contains(key)) {
                b.put("UpTime", b.get("MaxMenuTime"));
                found.add(b);
            }
        }
        return Reply.ok(page(found, r));
    }

    /** The keys searched most often, then the most read book names. */
    private Reply searchKeys(Request r) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Map<String, Object> s : store.table("searches")) {
            counts.merge(str(s.get("key")), 1, Integer::sum);
        }
        List<String> keys = new ArrayList<>(counts.keySet());
        keys.sort((a, b) -> counts.get(b) - counts.get(a));
        for (Map<String, Object> b : byHits(books())) {
            if (!keys.contains(str(b.get("BookName")))) {
                keys.add(str(b.get("BookName")));
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (String key : top(keys, 8)) {
            out.add(map("keyId", String.valueOf(out.size() + 1), "keyStr", key, "rankId", out.size() + 1, "keyDate", System.currentTimeMillis()));
        }
        return Reply.ok(out);
    }

    /** The hot list of the index.php?m=Hand&a=getHad calls: the most read books, ps of them. */
    private Reply hotBooks(Request r) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> b : top(byHits(books()), r.getInt("ps", 8))) {
            data.add(map("hvalue", map("BookName", b.get("BookName"), "BookId", b.get("BookId"), "pid", str(b.get("BookId")), "imgurl", b.get("Webface"))));
        }
        return Reply.ok(map("data", data));
    }

    /** The category tree (attr 1 boys, 2 girls, else all) with the number of books of each category. */
    private Reply labels(Request r) {
        String attr = r.get("attr", "");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : store.table("categories")) {
            if (attr.isEmpty() || attr.equals(str(c.get("attr")))) {
                List<Map<String, Object>> stypes = new ArrayList<>();
                for (Object s : (List<?>) c.get("Stype")) {
                    Map<String, Object> label = new LinkedHashMap<>(map("selected", 0));
                    label.putAll((Map<String, Object>) s);
                    stypes.add(label);
                }
                out.add(map("FtypeId", c.get("FtypeId"), "FtypeName", c.get("FtypeName"),
                        "Count", String.valueOf(where(books(), b -> str(b.get("FtypeId")).equals(str(c.get("FtypeId")))).size()), "Stype", stypes));
            }
        }
        return Reply.ok(out);
    }

    /** The store filter: category, labels (comma list), status, length range in 10k words, order. */
    private Reply bookStore(Request r) {
        String ftype = r.get("ftype_id", "");
        List<String> stypes = ids(r.get("stype_id", ""));
        String status = r.get("book_status", "");
        String[] range = r.get("wordsum", "").split("-");
        List<Map<String, Object>> found = where(books(), b -> (ftype.isEmpty() || ftype.equals("0") || ftype.equals(str(b.get("FtypeId"))))
                && (stypes.isEmpty() || stypes.contains(str(b.get("StypeId"))))
                && (status.isEmpty() || status.equals(str(b.get("Status"))))
                && (range.length < 2 || (num(b.get("Wordsum")) >= num(range[0]) * 10000 && num(b.get("Wordsum")) < num(range[1]) * 10000)));
        String order;
        switch (r.get("order", "")) {
            case "vipUpdate": order = "MaxMenuTime"; break;
            case "wordsum": order = "Wordsum"; break;
            case "weballcollect": order = "Wapallcollect"; break;
            default: order = "Wapallhit";
        }
        return Reply.ok(page(sorted(details(found), order, true), r));
    }

    /** A ranking by its sort key; order money and rewards are summed over the time (day, week, month, all). */
    private List<Map<String, Object>> rank(String sort, String time) {
        List<Map<String, Object>> list = details(books());
        String[] categories = {"fantasyrenqi", "1", "cityrenqi", "2", "romancerenqi", "4", "throughrenqi", "5"};
        for (int i = 0; i < categories.length; i += 2) {
            String ftype = categories[i + 1];
            if (sort.equals(categories[i])) {
                list = where(list, b -> ftype.equals(str(b.get("FtypeId"))));
            }
        }
        switch (sort) {
            case "boydayhot": return sorted(where(list, b -> num(b.get("channel")) == 1), "Wapallhit", true);
            case "girldayhot": return sorted(where(list, b -> num(b.get("channel")) == 2), "Wapallhit", true);
            case "finish": return sorted(where(list, b -> num(b.get("Status")) == 2), "Wapallhit", true);
            case "weballcollect": return sorted(list, "Wapallcollect", true);
            case "yuepiao": case "tuijian": return sorted(list, "Commend", true);
            case "dayordermoney": case "ordermoney": return bySum(list, "orders", "pay_money", time);
            case "day_rewards": case "rewards": case "fansrank": return bySum(list, "rewards", "guli", time);
            default: return sorted(list, "Wapallhit", true);
        }
    }

    private List<Map<String, Object>> bySum(List<Map<String, Object>> list, String table, String field, String time) {
        long days = time.equals("day") ? 1 : time.equals("week") ? 7 : time.equals("month") ? 30 : 36500;
        long since = System.currentTimeMillis() - days * 86400000L;
        Map<String, Integer> sums = new HashMap<>();
        for (Map<String, Object> row : store.table(table)) {
            if (millis(str(row.get("add_time"))) >= since) {
                sums.merge(str(row.get("book_id")), num(row.get(field)), Integer::sum);
            }
        }
        list.sort(Comparator.comparingInt((Map<String, Object> b) -> sums.getOrDefault(str(b.get("BookId")), 0))
                .thenComparingInt(b -> num(b.get("Wapallhit"))).reversed());
        return list;
    }

    /** The boutique home page: one section per category, two sections a page. */
    private Reply boutique(Request r) {
        List<Map<String, Object>> categories = store.table("categories");
        List<Map<String, Object>> sections = new ArrayList<>();
        int from = (Math.max(1, r.getInt("page", 1)) - 1) * 2;
        for (int i = from; i < Math.min(categories.size(), from + 2); i++) {
            Map<String, Object> c = categories.get(i);
            sections.add(map("title", c.get("FtypeName"), "type", i + 1,
                    "list", byHits(where(books(), b -> str(b.get("FtypeId")).equals(str(c.get("FtypeId")))))));
        }
        return Reply.ok(sections);
    }
}
