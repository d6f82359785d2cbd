// Part of the stand-in for the app's backend (see StandInServer): monthly packages (Area/*) and membership
// (Member/*), both bought with the balance.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer.Reply;
import server.StandInServer.Request;

class MemberRoutes extends Routes {
    MemberRoutes(Store store) {
        super(store);
    }

    @Override
    void register(StandInServer server) {
        server.route("api.example", "Area/getAreaList", r -> Reply.ok(map("thisMonth", areas(r, true), "otherMonth", areas(r, false))));
        server.route("api.example", "Area/getOtherList", r -> Reply.ok(where(allAreas(r), a -> !str(a.get("area_id")).equals(r.get("area_id")))));
        server.route("api.example", "Area/getMonthPic", r -> Reply.ok(areas(r, true)));
        server.route("api.example", "Area/getCategory", r -> Reply.ok(store.table("links")));
        server.route("api.example", "Area/getViparea", this::areaBooks);
        server.route("api.example", "Area/getMymonth", this::myAreas);
        server.route("api.example", "Area/getPastmonth", this::pastAreas);
        server.route("api.example", "Area/updateMonthcatch", this::clearPast);
        server.route("api.example", "Area/alertOrder", r -> orderArea(r, false));
        server.route("api.example", "Area/orderArea", r -> orderArea(r, true));
        server.route("api.example", "Member/getMembertype", this::memberTypes);
        server.route("api.example", "Member/buyMember", this::buyMember);
        server.route("api.example", "Member/getMemberInfo", this::memberInfo);
        server.route("api.example", "Member/memberBookList", r -> Reply.ok(bookLists()));
        server.route("api.example", "Member/memberBookListInfo", this::bookList);
        server.route("api.example", "Member/memberDiscountList", r -> Reply.ok(freeUntilMonthEnd(memberBooks(""))));
        server.route("api.example", "Member/memberRecommendBoy", r -> Reply.ok(memberBooks("1")));
        server.route("api.example", "Member/memberRecommendGirl", r -> Reply.ok(memberBooks("2")));
    }

    private List<Map<String, Object>> buys(Map<String, Object> user) {
        return where(store.table("areabuys"), b -> user != null && str(b.get("ggid")).equals(str(user.get("ggid"))));
    }

    /** An area as the app's AreaInfo, with the user's purchase state. */
    private Map<String, Object> areaInfo(Map<String, Object> area, Map<String, Object> user) {
        Map<String, Object> buy = first(buys(user), "area_id", area.get("area_id"));
        boolean running = buy != null && millis(str(buy.get("end_time"))) > System.currentTimeMillis();
        return map("area_id", area.get("area_id"), "title", area.get("title"), "wap_pic", area.get("wap_pic"), "price", area.get("price"),
                "is_buy", running ? "1" : "0", "is_overdue", buy != null && !running ? 1 : 0, "order_end_time", buy == null ? "" : buy.get("end_time"),
                "ogprice", area.get("ogprice"), "apknotes", area.get("apknotes"), "apk_list_pic", area.get("apk_list_pic"));
    }

    private List<Map<String, Object>> allAreas(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : store.table("areas")) {
            out.add(areaInfo(a, user(r)));
        }
        return out;
    }

    private List<Map<String, Object>> areas(Request r, boolean current) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : where(store.table("areas"), a -> Boolean.TRUE.equals(a.get("current")) == current)) {
            out.add(areaInfo(a, user(r)));
        }
        return out;
    }

    /** An area with its books (the app's AreaBooks). */
    private Map<String, Object> withBooks(Map<String, Object> area, Map<String, Object> user) {
        List<Map<String, Object>> books = new ArrayList<>();
        for (Object id : (List<?>) area.get("books")) {
            Map<String, Object> b = detail(book(id));
            books.add(map("id", b.get("BookId"), "book_id", b.get("BookId"), "author_id", 0, "book_name", b.get("BookName"),
                    "author_name", b.get("Author"), "description", b.get("Detail"), "imgUrl", b.get("Webface"), "area_id", num(area.get("area_id")),
                    "ogprice", str(price(book(id))), "ftype", num(b.get("FtypeId")), "ftype_name", b.get("FtypeName"), "word_sum", num(b.get("Wordsum"))));
        }
        return map("area", areaInfo(area, user), "booklist", books);
    }

    private Reply areaBooks(Request r) {
        Map<String, Object> area = first(store.table("areas"), "area_id", r.get("area_id", ""));
        return area == null ? Reply.error("no_area", "包月专区不存在") : Reply.ok(withBooks(area, user(r)));
    }

    private Reply myAreas(Request r) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return noUser();
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> buy : buys(user)) {
            out.add(withBooks(first(store.table("areas"), "area_id", buy.get("area_id")), user));
        }
        return Reply.ok(out);
    }

    /** The user's areas that ran out and whose books the shelf has not dropped yet. */
    private List<Map<String, Object>> past(Map<String, Object> user) {
        return where(buys(user), b -> millis(str(b.get("end_time"))) <= System.currentTimeMillis() && !Boolean.TRUE.equals(b.get("cleared")));
    }

    private Reply pastAreas(Request r) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return noUser();
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> buy : past(user)) {
            List<Integer> ids = new ArrayList<>();
            for (Object id : (List<?>) first(store.table("areas"), "area_id", buy.get("area_id")).get("books")) {
                ids.add(num(id));
            }
            out.add(map("book_id", ids, "area_id", num(buy.get("area_id"))));
        }
        return Reply.ok(out);
    }

    private Reply clearPast(Request r) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return noUser();
        }
        List<String> ids = ids(r.get("area_id", ""));
        int cleared = 0;
        for (Map<String, Object> buy : past(user)) {
            if (ids.contains(str(buy.get("area_id")))) {
                buy.put("cleared", true);
                cleared++;
            }
        }
        return Reply.ok(String.valueOf(cleared));
    }

    /** alertOrder: whether the balance covers the area; orderArea: buys it for its days. Content: price and balance. */
    private Reply orderArea(Request r, boolean buy) {
        Map<String, Object> user = user(r);
        Map<String, Object> area = first(store.table("areas"), "area_id", r.get("area_id", ""));
        if (user == null) {
            return noUser();
        }
        if (area == null) {
            return Reply.error("no_area", "包月专区不存在");
        }
        int price = num(area.get("price"));
        boolean enough = num(user.get("balance")) >= price;
        if (buy && enough) {
            pay(user, price);
            Map<String, Object> old = first(buys(user), "area_id", area.get("area_id"));
            long from = old == null ? System.currentTimeMillis() : Math.max(System.currentTimeMillis(), millis(str(old.get("end_time"))));
            store.table("areabuys").remove(old);
            store.table("areabuys").add(map("ggid", user.get("ggid"), "area_id", str(area.get("area_id")),
                    "end_time", date("yyyy-MM-dd HH:mm:ss", from + num(area.get("days")) * 86400000L)));
            order(user, 0, "2", "包月：" + area.get("title"), price);
        }
        Map<String, Object> extra = map("price", str(price), "charge_money", str(user.get("balance")), "gift_money", "0", "data", area.get("title"),
                "status", enough ? "1" : "0");
        return enough ? Reply.ok(extra) : Reply.error("no_money", json(extra));
    }

    private Map<String, Object> member(Map<String, Object> membership) {
        Map<String, Object> type = first(store.table("membertypes"), "id", membership.get("type"));
        return map("id", type.get("id"), "user_type", type.get("name"), "endtime", membership.get("endtime"), "title", type.get("name"),
                "image_url", type.get("imgUrl"), "content", type.get("tips"));
    }

    private Reply memberTypes(Request r) {
        Map<String, Object> user = user(r);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : store.table("membertypes")) {
            Map<String, Object> item = map("balance", user == null ? "0" : str(user.get("balance")));
            item.putAll(t);
            out.add(item);
        }
        return Reply.ok(out);
    }

    /** Buys (or renews, at the discount price) a membership type; the price is in yuan, 100 balance units a yuan. */
    private Reply buyMember(Request r) {
        Map<String, Object> user = user(r);
        Map<String, Object> type = first(store.table("membertypes"), "id", r.get("type", ""));
        if (user == null) {
            return noUser();
        }
        if (type == null) {
            return Reply.error("no_type", "会员类型不存在");
        }
        Map<String, Object> running = membership(user);
        int price = num(type.get(running != null ? "discount_money" : "money")) * 100;
        if (!pay(user, price)) {
            return Reply.error("no_money", "余额不足，请先充值");
        }
        long from = running == null ? System.currentTimeMillis() : millis(str(running.get("endtime")));
        store.table("memberships").removeIf(m -> str(m.get("ggid")).equals(str(user.get("ggid"))));
        Map<String, Object> membership = map("ggid", user.get("ggid"), "type", str(type.get("id")),
                "endtime", date("yyyy-MM-dd HH:mm:ss", from + num(type.get("days")) * 86400000L));
        store.table("memberships").add(membership);
        order(user, 0, "4", "开通" + type.get("name"), price);
        return Reply.ok(member(membership));
    }

    private Reply memberInfo(Request r) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return noUser();
        }
        Map<String, Object> running = membership(user);
        return running == null ? Reply.error("no_member", "未开通会员") : Reply.ok(member(running));
    }

    private Map<String, Object> bookList(Map<String, Object> list) {
        List<Map<String, Object>> books = new ArrayList<>();
        for (Object id : (List<?>) list.get("books")) {
            books.add(detail(book(id)));
        }
        return map("id", list.get("id"), "title", list.get("title"), "image_url", list.get("image_url"), "content", list.get("content"), "booklist", books);
    }

    private List<Map<String, Object>> bookLists() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> list : store.table("memberlists")) {
            out.add(bookList(list));
        }
        return out;
    }

    private Reply bookList(Request r) {
        Map<String, Object> list = first(store.table("memberlists"), "id", r.get("id", ""));
        return list == null ? Reply.error("no_list", "书单不存在") : Reply.ok(bookList(list));
    }

    /** Member books (of a channel, or all), most read first. */
    /** The limited-free list: each book free to members until the month's last day (EndTime). */
    private List<Map<String, Object>> freeUntilMonthEnd(List<Map<String, Object>> books) {
        java.time.LocalDate today = java.time.LocalDate.now();
        for (Map<String, Object> b : books) {
            b.put("EndTime", today.withDayOfMonth(today.lengthOfMonth()).toString());
        }
        return books;
    }

    private List<Map<String, Object>> memberBooks(String channel) {
        return sorted(details(where(books(), b -> "1".equals(str(b.get("IsMemberBook"))) && (channel.isEmpty() || channel.equals(str(b.get("channel")))))),
                "Wapallhit", true);
    }
}
