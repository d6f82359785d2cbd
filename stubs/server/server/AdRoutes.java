// Part of the stand-in for the app's backend (see StandInServer): ad switches and ad configuration. Ads never
// fill: a slot answers the configuration the store holds for it, and the store holds none ("failure").
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer.Reply;

class AdRoutes extends Routes {
    /** The slots of AdUtils.loadApi, served by ApiService at api.example/apkinfo/Advert/<slot>. */
    private static final String[] SLOTS = {"api_screen_new", "api_book_banner", "api_class_banner", "api_search_banner",
            "api_read_native", "api_read_reward", "api_home_exit_new", "api_read_banner_new"};

    AdRoutes(Store store) {
        super(store);
    }

    @Override
    void register(StandInServer server) {
        server.route("api.example", "BookRecommend/apkadvType", r -> Reply.ok(store.object("settings").get("adTypes")));
        server.route("api.example", "BookRecommend/adRecom", r -> Reply.ok(pictures()));
        for (String slot : SLOTS) {
            server.route("api.example", "Advert/" + slot, r -> slot(slot));
        }
    }

    /** The boutique page's picture row: the three most recommended books, and a link to the rankings. */
    private Map<String, Object> pictures() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : sorted(details(books()), "Commend", true)) {
            if (list.size() < 3) {
                list.add(map("type", "9", "title", b.get("BookName"), "content", b.get("Detail"), "imgurl", b.get("Webface"), "url", str(b.get("BookId"))));
            }
        }
        return map("list", list, "more", map("type", "rank", "title", "更多好书", "content", "", "imgurl", "", "url", ""));
    }

    /** No envelope here: the app reads {"status", "newUserBagList"} directly. */
    @SuppressWarnings("unchecked")
    private Reply slot(String slot) {
        Object config = ((Map<String, Object>) store.object("settings").get("ads")).get(slot);
        return Reply.json(config != null ? config : map("status", "failure"));
    }
}
