// Part of the stand-in for the app's backend (see StandInServer): money, i.e. chapter orders, rewards and
// recommendation votes, coupons, the consumption, recharge and gift records, and recharge orders (never paid).
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer.Reply;
import server.StandInServer.Request;

class OrderRoutes extends Routes {
    OrderRoutes(Store store) {
        super(store);
    }

    @Override
    void register(StandInServer server) {
        server.route("api.example", "BookOrder/orderNew2", this::priceOptions);
        server.route("api.example", "BookOrder/orderpay", this::orderPay);
        server.route("api.example", "VipInf/reward", this::reward);
        server.route("api.example", "VipInf/recommend", this::recommend);
        server.route("api.example", "BookFans/BookFansList", r -> Reply.ok(fans(r.get("book_id", ""))));
        server.route("api.example", "BookInf/getRewardInfoNew", this::rewardInfo);
        server.route("api.example", "VipInf/userOrderList", r -> records(r, "orders", "add_time"));
        server.route("api.example", "VipInf/userOrderMoney", r -> sum(r, "orders", "pay_money"));
        // ApiPaths.rechargeListPath (RechargeListTask), missing from ApiParams: taken as myRechargePath
        server.route("api.example", "UserInf/myRecharge", r -> records(r, "recharges", "reach_time"));
        server.route("api.example", "UserInf/myRechargeSum", r -> sum(r, "recharges", "money"));
        server.route("api.example", "UserInf/myGift", r -> records(r, "gifts", "add_date"));
        server.route("api.example", "PayNew/qifuReq", this::rechargeOrder);
        server.route("api.example", "PayNew/order_status", this::orderStatus);
        server.route("api.example", "PayNew/alipayReq", r -> Reply.error("unpaid", "支付未完成"));
        server.route("api.example", "PayNew/huaweipay", r -> Reply.error("unpaid", "支付未完成"));
        server.route("api.example", "Ticket/getTicketList", r -> Reply.ok(coupons(r, r.get("usetype", "1"))));
        server.route("api.example", "Ticket/getOrderTicket", r -> Reply.ok(where(coupons(r, "1"), c -> num(c.get("type")) != 2)));
        server.route("api.example", "Ticket/getMoneyTicket", this::moneyCoupon);
        server.route("api.example", "Ticket/useTicket", this::useCoupon);
    }

    /** The paid chapters from menu_id on that the user can't read yet, as many as the order type (1, 10, 50, all). */
    private List<Map<String, Object>> toBuy(Map<String, Object> user, Map<String, Object> book, int fromMenu, String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        int max = type.equals("all") ? Integer.MAX_VALUE : Math.max(1, num(type));
        for (Map<String, Object> c : chapters(book.get("BookId"))) {
            if (num(c.get("MenuId")) >= fromMenu && !canRead(user, book, c) && list.size() < max) {
                list.add(c);
            }
        }
        return list;
    }

    private Reply priceOptions(Request r) {
        Map<String, Object> user = user(r);
        Map<String, Object> book = book(r.get("book_id", ""));
        if (user == null) {
            return noUser();
        }
        if (book == null) {
            return Reply.error("no_book", "书籍不存在");
        }
        int balance = num(user.get("balance"));
        int coupons = where(coupons(r, "1"), c -> num(c.get("type")) != 2).size();
        List<Map<String, Object>> options = new ArrayList<>();
        for (String type : new String[] {"1", "10", "50", "all"}) {
            List<Map<String, Object>> chapters = toBuy(user, book, r.getInt("menu_id", 1), type);
            int price = price(book) * chapters.size();
            int old = num(book.get("MenuPrice")) * chapters.size();
            String first = chapters.isEmpty() ? "" : str(chapters.get(0).get("MenuName"));
            options.add(map("type", type, "discount_type", str(book.get("Discounttype")), "discount_str", old > price ? "特价" : null,
                    "old_sale_str", "每章" + num(book.get("MenuPrice")) + "书币，", "menu_id", first, "word_count", "",
                    "data", chapters.isEmpty() ? "no_data" : "订阅" + chapters.size() + "章：" + first + (chapters.size() > 1 ? " 起" : ""),
                    "no_money", balance < price ? "1" : "", "old_money", old > price ? String.valueOf(old) : null,
                    "gift_money", "0", "pay_money", String.valueOf(balance), "save_money", old - price, "guli", price,
                    "ticket_num", coupons, "hasPay", chapters.size()));
        }
        return Reply.ok(options);
    }

    /** Buys the chapters of the order type with the balance, less the money of the coupon ticketid if any. */
    private Reply orderPay(Request r) {
        Map<String, Object> user = user(r);
        Map<String, Object> book = book(r.get("book_id", ""));
        if (user == null) {
            return noUser();
        }
        if (book == null) {
            return Reply.error("书籍不存在", "no_book");
        }
        List<Map<String, Object>> chapters = toBuy(user, book, r.getInt("menu_id", 1), r.get("type", "1"));
        if (chapters.isEmpty()) {
            return Reply.error("没有需要订阅的章节", "no_data");
        }
        Map<String, Object> coupon = null;
        if (!r.get("ticketid", "0").equals("0")) {
            coupon = first(where(coupons(r, "1"), c -> num(c.get("type")) != 2), "id", r.get("ticketid"));
            if (coupon == null) {
                return Reply.error("优惠券不可用", "no_ticket");
            }
        }
        if (!buy(user, book, chapters, coupon == null ? 0 : num(coupon.get("money")))) {
            return Reply.error("余额不足，请先充值", "no_money");
        }
        if (coupon != null) {
            first(store.table("usercoupons"), "id", coupon.get("id")).put("is_use", 2);
        }
        return Reply.ok("订阅成功，共" + chapters.size() + "章");
    }

    private Reply reward(Request r) {
        Map<String, Object> user = user(r);
        Map<String, Object> book = book(r.get("bookid", ""));
        int guli = r.getInt("guli", 0);
        if (user == null) {
            return noUser();
        }
        if (book == null || guli <= 0) {
            return Reply.error("405", "打赏失败");
        }
        if (!pay(user, guli)) {
            return Reply.error("no_money", "no_money");
        }
        store.table("rewards").add(map("ggid", user.get("ggid"), "book_id", str(book.get("BookId")), "guli", guli, "add_time", now()));
        order(user, book.get("BookId"), "3", "打赏《" + book.get("BookName") + "》", guli);
        return Reply.ok("打赏成功");
    }

    /** Votes num of today's votes for the book. The app reads the outcome from ErrorMsg ("recommend_true"/"no_commend"). */
    private Reply recommend(Request r) {
        Map<String, Object> user = user(r);
        Map<String, Object> book = book(r.get("bookid", ""));
        int n = r.getInt("num", 1);
        if (user == null) {
            return noUser();
        }
        if (book == null || n <= 0) {
            return Reply.error("recommend_error", "推荐失败");
        }
        if (votesLeft(user) < n) {
            return Reply.error("no_commend", "推荐票不足");
        }
        store.table("votes").add(map("ggid", user.get("ggid"), "book_id", str(book.get("BookId")), "num", n, "add_time", now()));
        return Reply.envelope(true, "recommend_true", json(map("commend_num", votesLeft(user))));
    }

    /** The book's rewarders, largest total first. */
    private List<Map<String, Object>> fans(String bookId) {
        Map<String, Integer> totals = new LinkedHashMap<>();
        for (Map<String, Object> row : where(store.table("rewards"), w -> str(w.get("book_id")).equals(bookId))) {
            totals.merge(str(row.get("ggid")), num(row.get("guli")), Integer::sum);
        }
        List<Map<String, Object>> fans = new ArrayList<>();
        for (Map.Entry<String, Integer> e : totals.entrySet()) {
            Map<String, Object> u = store.user(e.getKey());
            int total = e.getValue();
            fans.add(map("userLevel", num(u.get("level")), "username", u.get("site_nick_name"), "ggid", e.getKey(),
                    "userImage", u.get("face_pic"), "total", String.valueOf(total), "sick", fanTitle(total)));
        }
        return sorted(fans, "total", true);
    }

    private Reply rewardInfo(Request r) {
        String bookId = r.get("bookid", "");
        List<Map<String, Object>> rewards = sorted(where(store.table("rewards"), w -> str(w.get("book_id")).equals(bookId)), "add_time", true);
        int sum = 0;
        List<String> last = new ArrayList<>();
        for (Map<String, Object> w : rewards) {
            sum += num(w.get("guli"));
            if (last.size() < 5) {
                last.add(store.user(str(w.get("ggid"))).get("site_nick_name") + " 打赏了" + num(w.get("guli")) + "书币");
            }
        }
        return Reply.ok(map("top", fans(bookId).size() + "人打赏，共" + sum + "书币", "last", last));
    }

    /** A user's rows of a record table, newest first, paged; ErrorMsg is "" or a number here (the callers parse it). */
    private Reply records(Request r, String table, String time) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return Reply.error("1", "no_login");
        }
        return Reply.ok(page(sorted(where(store.table(table), row -> str(row.get("ggid")).equals(str(user.get("ggid")))), time, true), r));
    }

    private Reply sum(Request r, String table, String field) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return noUser();
        }
        int sum = 0;
        for (Map<String, Object> row : where(store.table(table), row -> str(row.get("ggid")).equals(str(user.get("ggid"))))) {
            sum += num(row.get(field));
        }
        return Reply.ok(String.valueOf(sum));
    }

    /** Opens a recharge order; nothing here pays it, so it stays unpaid. */
    private Reply rechargeOrder(Request r) {
        Map<String, Object> user = user(r);
        int money = r.getInt("money", 0);
        if (user == null) {
            return noUser();
        }
        if (money <= 0) {
            return Reply.error("405", "充值金额不正确");
        }
        long n = store.nextId("payorders", "n");
        String id = "P" + n;
        store.table("payorders").add(map("n", n, "order_id", id, "ggid", user.get("ggid"), "money", money,
                "status", "0", "add_time", now()));
        return Reply.ok(map("sec_key", "", "notify_url", "http://api.example/apkinfo/PayNew/notify", "product_name", money + "元充值",
                "mer_trade_code", id, "sign_type", "MD5", "ret_params", "", "sign", "", "rec_amount", String.valueOf(money), "mer_code", "standin"));
    }

    private Reply orderStatus(Request r) {
        Map<String, Object> order = first(store.table("payorders"), "order_id", r.get("out_order_id", ""));
        if (order == null || !str(order.get("ggid")).equals(r.get("ggid", ""))) {
            return Reply.error("404", "订单不存在");
        }
        return Reply.ok(map("order_id", order.get("order_id"), "money", str(order.get("money")), "ggid", order.get("ggid"),
                "status", order.get("status"), "guli", "0"));
    }

    /** The user's coupons of a use type: 1 unused, 2 activated, 3 used or expired. */
    private List<Map<String, Object>> coupons(Request r, String useType) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : where(store.table("usercoupons"), c -> str(c.get("ggid")).equals(r.get("ggid", "")))) {
            boolean expired = str(c.get("endtime")).compareTo(today()) < 0;
            int use = num(c.get("is_use"));
            String kind = expired || use == 2 ? "3" : use == 1 ? "2" : "1";
            if (kind.equals(useType)) {
                Map<String, Object> coupon = new LinkedHashMap<>(first(store.table("coupons"), "ticketid", c.get("ticketid")));
                coupon.putAll(map("id", c.get("id"), "date", c.get("starttime"), "status", use, "is_use", use,
                        "starttime", c.get("starttime"), "endtime", c.get("endtime")));
                out.add(coupon);
            }
        }
        return out;
    }

    private Reply moneyCoupon(Request r) {
        List<Map<String, Object>> money = where(coupons(r, "1"), c -> num(c.get("type")) == 3);
        return money.isEmpty() ? Reply.error("no_data", "") : Reply.ok(money.get(0));
    }

    /** Activates an unused reading coupon (type 2) for three days. */
    private Reply useCoupon(Request r) {
        Map<String, Object> coupon = first(where(coupons(r, "1"), c -> num(c.get("type")) == 2), "id", r.get("ticketid", ""));
        if (coupon == null) {
            return Reply.error("1", "该券不能使用");
        }
        Map<String, Object> own = first(store.table("usercoupons"), "id", coupon.get("id"));
        own.put("is_use", 1);
        own.put("endtime", date("yyyy-MM-dd", System.currentTimeMillis() + 3 * 86400000L));
        return Reply.ok("激活成功");
    }
}
