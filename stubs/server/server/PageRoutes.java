// Part of the stand-in for the app's backend (see StandInServer): the web pages the app opens in a WebView or
// shares (book share page, about pages, recharge page, activity and red-envelope pages), written from the store.
package server;

import java.util.List;
import java.util.Map;

import server.StandInServer.Reply;
import server.StandInServer.Request;

class PageRoutes extends Routes {
    PageRoutes(Store store) {
        super(store);
    }

    @Override
    void register(StandInServer server) {
        server.route("api.example", "Share/download", this::sharePage);
        server.route("api.example", "About/detail", this::aboutPage);
        server.route("apk.reader.example", "ActivityInf/activityList", r -> packsPage("活动列表"));
        server.route("reader.example", "ApkRedEnvelope/index", r -> packsPage("红包福利"));
        server.route("192.168.172.72", "ApkRedEnvelope/index", r -> packsPage("红包福利"));
        server.route("reader.example", "ApkHorrorSuspense/index", r -> booksPage("恐怖悬疑", where(books(), b -> "3".equals(str(b.get("FtypeId"))))));
        server.route("portal.example", "ApkHorrorSuspense/index", r -> booksPage("恐怖悬疑", where(books(), b -> "3".equals(str(b.get("FtypeId"))))));
        server.route("api.example", "PayNew/huaweipay", this::rechargePage);
        server.route("book.example", "Act190520/indexapk", r -> booksPage("冬日阅读季", sorted(books(), "Commend", true).subList(0, 5)));
    }

    private static String escape(Object text) {
        return str(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Reply page(String title, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>");
    }

    private Reply sharePage(Request r) {
        Map<String, Object> book = book(r.get("book_id", ""));
        if (book == null) {
            return Reply.status(404, "no book");
        }
        return page(str(book.get("BookName")), "<img src=\"" + escape(book.get("Webface")) + "\"><p>" + escape(book.get("Author")) + "</p><p>"
                + escape(book.get("Detail")) + "</p>");
    }

    private Reply aboutPage(Request r) {
        Map<String, Object> about = first(store.table("share"), "id", r.get("id", ""));
        return about == null ? Reply.status(404, "no page") : page(str(about.get("title")), "<p>" + escape(about.get("content")) + "</p>");
    }

    /** The recharge page (WebActivity pageid 4): the user's balance; paying is not open, so nothing is ever credited. */
    private Reply rechargePage(Request r) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return page("充值", "<p>请先登录</p>");
        }
        return page("充值", "<p>" + escape(user.get("site_nick_name")) + " 余额：" + num(user.get("balance")) + "</p><p>在线支付暂未开通</p>");
    }

    private Reply packsPage(String title) {
        StringBuilder list = new StringBuilder("<ul>");
        for (Map<String, Object> p : store.table("giftpacks")) {
            list.append("<li>").append(escape(p.get("title"))).append("：").append(escape(p.get("info"))).append("</li>");
        }
        return page(title, list.append("</ul>").toString());
    }

    private Reply booksPage(String title, List<Map<String, Object>> books) {
        StringBuilder list = new StringBuilder("<ul>");
        for (Map<String, Object> b : books) {
            list.append("<li>").append(escape(b.get("BookName"))).append(" ").append(escape(b.get("Author"))).append("</li>");
        }
        return page(title, list.append("</ul>").toString());
    }
}
