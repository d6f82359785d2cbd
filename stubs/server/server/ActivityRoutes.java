// Part of the stand-in for the app's backend (see StandInServer): rewards for doing things, i.e. the sign-in
// calendar and its "dolls", gift packs, tasks and recommended apps. Rewards are the free "doudou", never balance.
package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import server.StandInServer.Reply;
import server.StandInServer.Request;

class ActivityRoutes extends Routes {
    ActivityRoutes(Store store) {
        super(store);
    }

    @Override
    void register(StandInServer server) {
        // also UserRequest.getAttendInfo and getUsetDoll (Retrofit), with the ggid
        server.route("api.example", "ActivityInf/monthSignInfo", this::calendar);
        server.route("api.example", "ActivityInf/userDollList", this::dolls);
        server.route("api.example", "ActivityInf/addSign", this::sign);
        server.route("api.example", "ActivityInf/signNotice", r -> Reply.ok("每日签到送" + rules().get("gift") + "豆豆，连续签到满一个月有惊喜"));
        server.route("api.example", "ActivityInf/buyDoll", this::buyDoll);
        server.route("api.example", "ActivityInf/getPushAct3_2", this::giftPacks);
        server.route("api.example", "ActivityInf/receivePushAct", this::receiveGiftPack);
        server.route("api.example", "Task/getTaskListnew", this::tasks);
        server.route("api.example", "Task/getTaskPrize", this::taskPrize);
        // StatTask reports the tasks the app marked done itself ("id|value", comma-joined, in data); only kept
        server.route("api.example", "Task/updateTaskStatusnew", r -> {
            store.table("taskstates").add(map("ggid", r.get("ggid", ""), "data", r.get("data", ""), "add_time", now()));
            return Reply.ok("");
        });
        server.route("api.example", "Application/getApplicationList", r -> Reply.ok(map(
                "list", where(store.table("apps"), a -> !Boolean.TRUE.equals(a.get("top"))),
                "top_item", where(store.table("apps"), a -> Boolean.TRUE.equals(a.get("top"))), "explain", "下载安装即送豆豆")));
        server.route("api.example", "Application/downApplicationAddGift", this::appGift);
        server.route("api.example", "BookRecommend/downRecommend", this::downRecommend);
        for (int m = 1; m <= 12; m++) {
            String path = "doll/" + m + ".png";
            server.route("files.example", path, r -> Reply.file(ConfigRoutes.picture(path)));
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> rules() {
        return (Map<String, Object>) store.object("settings").get("sign");
    }

    private List<Map<String, Object>> signs(Map<String, Object> user, String prefix) {
        return where(store.table("signs"), s -> str(s.get("ggid")).equals(str(user.get("ggid"))) && str(s.get("date")).startsWith(prefix));
    }

    private boolean signed(Map<String, Object> user, String date) {
        return !signs(user, date).isEmpty();
    }

    /** Signed days in a row, up to today (or yesterday when today is not signed yet). */
    private int streak(Map<String, Object> user) {
        LocalDate day = LocalDate.now();
        if (!signed(user, day.toString())) {
            day = day.minusDays(1);
        }
        int n = 0;
        while (signed(user, day.toString())) {
            n++;
            day = day.minusDays(1);
        }
        return n;
    }

    private boolean hasDoll(Map<String, Object> user, String month) {
        return !where(store.table("dolls"), d -> str(d.get("ggid")).equals(str(user.get("ggid"))) && str(d.get("month")).equals(month)).isEmpty();
    }

    /** Make-up signs left this month: the monthly allowance, 5 more with the month's doll, less those used. */
    private int resignsLeft(Map<String, Object> user) {
        String month = today().substring(0, 7);
        int used = where(signs(user, month), s -> Boolean.TRUE.equals(s.get("resign"))).size();
        return num(rules().get("resign")) + (hasDoll(user, month) ? 5 : 0) - used;
    }

    private Reply calendar(Request r) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return noUser();
        }
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        List<Map<String, Object>> days = new ArrayList<>();
        for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1)) {
            days.add(map("date", d.toString(), "weekday", String.valueOf(d.getDayOfWeek().getValue() % 7),
                    "is_sign", signed(user, d.toString()) ? "1" : "0", "is_gift", d.getDayOfMonth() % 7 == 0 ? "1" : "0"));
        }
        return Reply.ok(map("banner", rules().get("banner"), "month", today(), "gift", String.valueOf(todaysGift()),
                "resign", String.valueOf(resignsLeft(user)), "sign_time", signs(user, today().substring(0, 7)).size(),
                "max_sign", String.valueOf(streak(user)), "calendar", days));
    }

    /** What today's sign gives: the day's gift, doubled every 7th day. */
    private int todaysGift() {
        return num(rules().get("gift")) * (LocalDate.now().getDayOfMonth() % 7 == 0 ? 2 : 1);
    }

    /**
     * Signs a day of this month. ErrorMsg: "4" already signed, "2" not a day to sign (future or another month),
     * "3" no make-up signs left, no_login. Today's sign gives the day's gift (doubled every 7th day);
     * a make-up sign for a past day gives none.
     */
    private Reply sign(Request r) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return noUser();
        }
        String date = r.get("date", today());
        if (date.compareTo(today()) > 0 || !date.startsWith(today().substring(0, 7)) || millis(date) == 0) {
            return Reply.error("2", "不能签到这一天");
        }
        if (signed(user, date)) {
            return Reply.error("4", "这一天已经签到过了");
        }
        boolean resign = !date.equals(today());
        if (resign && resignsLeft(user) <= 0) {
            return Reply.error("3", "补签次数已用完");
        }
        int gift = resign ? 0 : todaysGift();
        store.table("signs").add(map("ggid", user.get("ggid"), "date", date, "gift", gift, "resign", resign, "time", now()));
        if (gift > 0) {
            gift(user, gift, "签到赠送" + gift + "豆豆");
        }
        String month = today().substring(0, 7);
        boolean full = signs(user, month).size() == LocalDate.now().lengthOfMonth();
        return Reply.ok(map("is_resign", resign ? 1 : 0, "gift", gift, "unit", num(rules().get("unit")), "isfull", full ? 1 : 0,
                "isdoll", hasDoll(user, month) ? 1 : 0, "max_sign", String.valueOf(streak(user))));
    }

    /** This year's monthly dolls up to this month (the app reads the last as this month's). */
    private Reply dolls(Request r) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return noUser();
        }
        List<Map<String, Object>> out = new ArrayList<>();
        LocalDate now = LocalDate.now();
        for (int m = 1; m <= now.getMonthValue(); m++) {
            String month = String.format("%d-%02d", now.getYear(), m);
            out.add(map("month", month, "money", str(rules().get("dollPrice")), "doll_pic", "http://files.example/doll/" + m + ".png",
                    "has_doll", hasDoll(user, month) ? "1" : "0"));
        }
        return Reply.ok(out);
    }

    /** Buys a month's doll with the balance (less a money coupon). ErrorMsg: "2" no money, "3" already bought, "5" no such month. */
    private Reply buyDoll(Request r) {
        Map<String, Object> user = user(r);
        String month = r.get("month", "");
        if (user == null) {
            return noUser();
        }
        if (!month.matches("\\d{4}-\\d{2}") || month.compareTo(today().substring(0, 7)) > 0) {
            return Reply.error("5", "系统错误");
        }
        if (hasDoll(user, month)) {
            return Reply.error("3", "已经购买了");
        }
        Map<String, Object> coupon = null;
        for (Map<String, Object> c : store.table("usercoupons")) {
            Map<String, Object> kind = first(store.table("coupons"), "ticketid", c.get("ticketid"));
            if (str(c.get("id")).equals(r.get("ticketid", "")) && str(c.get("ggid")).equals(str(user.get("ggid"))) && num(c.get("is_use")) == 0
                    && str(c.get("endtime")).compareTo(today()) >= 0 && num(kind.get("type")) != 2) {
                coupon = c;
            }
        }
        int price = Math.max(0, num(rules().get("dollPrice")) - (coupon == null ? 0 : num(first(store.table("coupons"), "ticketid", coupon.get("ticketid")).get("money"))));
        if (!pay(user, price)) {
            return Reply.error("2", "余额不足");
        }
        if (coupon != null) {
            coupon.put("is_use", 2);
        }
        store.table("dolls").add(map("ggid", user.get("ggid"), "month", month, "add_time", now()));
        order(user, 0, "5", month + "签到小猪", price);
        return Reply.ok("购买成功");
    }

    private static boolean started(Map<String, Object> pack) {
        long now = System.currentTimeMillis();
        return ((Number) pack.get("start_time")).longValue() <= now && now <= ((Number) pack.get("end_time")).longValue();
    }

    private boolean claimed(Map<String, Object> user, Object packId) {
        return !where(store.table("claims"), c -> str(c.get("ggid")).equals(str(user.get("ggid"))) && str(c.get("id")).equals(str(packId))).isEmpty();
    }

    private boolean qualifies(Map<String, Object> user, Map<String, Object> pack) {
        return user != null && (!"sign".equals(pack.get("need")) || !signs(user, today().substring(0, 7)).isEmpty());
    }

    /** The gift packs the user has not claimed; is_start and conditions say whether it can be claimed now. */
    private Reply giftPacks(Request r) {
        Map<String, Object> user = user(r);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : store.table("giftpacks")) {
            if (user == null || !claimed(user, p.get("id"))) {
                Map<String, Object> item = map("is_start", started(p) ? "1" : "0", "conditions", qualifies(user, p) ? "1" : "0",
                        "receive_time", date("yyyy-MM-dd", ((Number) p.get("start_time")).longValue()) + "起", "add_time", p.get("start_time"));
                item.putAll(p);
                out.add(item);
            }
        }
        return Reply.ok(out);
    }

    /** ErrorMsg "0": no such pack, not open or not qualified; "1": already claimed. */
    private Reply receiveGiftPack(Request r) {
        Map<String, Object> user = user(r);
        Map<String, Object> pack = first(store.table("giftpacks"), "id", r.get("id", ""));
        if (user == null) {
            return noUser();
        }
        if (pack == null || !started(pack) || !qualifies(user, pack)) {
            return Reply.error("0", "暂无可领取的礼包");
        }
        if (claimed(user, pack.get("id"))) {
            return Reply.error("1", "已经领取过了");
        }
        store.table("claims").add(map("ggid", user.get("ggid"), "id", pack.get("id"), "add_time", now()));
        gift(user, num(pack.get("doudou")), pack.get("title") + "赠送" + num(pack.get("doudou")) + "豆豆");
        return Reply.ok(str(pack.get("title")));
    }

    private boolean done(Map<String, Object> user, Map<String, Object> task) {
        String uid = str(user.get("ggid"));
        switch (str(task.get("condition"))) {
            case "sign": return signed(user, today());
            case "recommend": return !where(store.table("votes"), v -> str(v.get("ggid")).equals(uid) && str(v.get("add_time")).startsWith(today())).isEmpty();
            case "order": return !where(store.table("orders"), o -> str(o.get("ggid")).equals(uid) && "1".equals(o.get("order_type"))).isEmpty();
            case "nickname": return Boolean.TRUE.equals(user.get("nick_changed"));
            default: return false;
        }
    }

    /** Daily tasks (group 0) can be claimed once a day, the others once. */
    private boolean prized(Map<String, Object> user, Map<String, Object> task) {
        return !where(store.table("prizes"), p -> str(p.get("ggid")).equals(str(user.get("ggid"))) && str(p.get("taskid")).equals(str(task.get("id")))
                && (num(task.get("group")) != 0 || str(p.get("add_time")).startsWith(today()))).isEmpty();
    }

    private Reply tasks(Request r) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return noUser();
        }
        Map<Integer, List<Map<String, Object>>> groups = new TreeMap<>();
        for (Map<String, Object> t : store.table("tasks")) {
            int finish = prized(user, t) ? 2 : done(user, t) ? 1 : 0;
            groups.computeIfAbsent(num(t.get("group")), g -> new ArrayList<>()).add(map("id", num(t.get("id")), "title", t.get("title"),
                    "text", t.get("text"), "tips", t.get("tips"), "condition", t.get("condition"), "gift_money", num(t.get("gift_money")),
                    "is_finish", finish, "progressType", 0, "start", finish > 0 ? 1 : 0, "end", 1, "startTxt", "", "endTxt", "", "schedule", finish > 0 ? 1 : 0));
        }
        return Reply.ok(new ArrayList<>(groups.values()));
    }

    private Reply taskPrize(Request r) {
        Map<String, Object> user = user(r);
        Map<String, Object> task = first(store.table("tasks"), "id", r.get("taskid", ""));
        if (user == null) {
            return noUser();
        }
        if (task == null) {
            return Reply.error("404", "任务不存在");
        }
        if (prized(user, task)) {
            return Reply.error("2", "奖励已领取");
        }
        if (!done(user, task)) {
            return Reply.error("0", "任务还没有完成");
        }
        store.table("prizes").add(map("ggid", user.get("ggid"), "taskid", str(task.get("id")), "add_time", now()));
        gift(user, num(task.get("gift_money")), "完成任务“" + task.get("title") + "”赠送" + num(task.get("gift_money")) + "豆豆");
        return Reply.ok("领取成功，获得" + num(task.get("gift_money")) + "豆豆");
    }

    /** The reward for installing a recommended app, once per app; the amount is the app's, not the request's. */
    private Reply appGift(Request r) {
        Map<String, Object> user = user(r);
        Map<String, Object> app = first(store.table("apps"), "id", r.get("app_id", ""));
        if (user == null) {
            return noUser();
        }
        if (app == null) {
            return Reply.error("404", "应用不存在");
        }
        if (!where(store.table("appgifts"), g -> str(g.get("ggid")).equals(str(user.get("ggid"))) && str(g.get("app_id")).equals(str(app.get("id")))).isEmpty()) {
            return Reply.error("1", "已经领取过了");
        }
        store.table("appgifts").add(map("ggid", user.get("ggid"), "app_id", app.get("id"), "add_time", now()));
        gift(user, num(app.get("guli")), "安装" + app.get("name") + "赠送" + num(app.get("guli")) + "豆豆");
        return Reply.ok("赠送成功");
    }

    private Reply downRecommend(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : store.table("apps")) {
            out.add(map("name", a.get("name"), "id", a.get("id"), "money", a.get("guli"), "url", a.get("link"), "img", a.get("logo")));
        }
        return Reply.ok(out);
    }
}
