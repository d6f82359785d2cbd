// Part of the stand-in for the app's backend (see StandInServer): talk, i.e. the topics readers post on a book
// (BookComment/*: text or voice, replies, likes) and the discussion topics with their reviews (Topic/*).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer.Reply;
import server.StandInServer.Request;

class TopicRoutes extends Routes {
    TopicRoutes(Store store) {
        super(store);
    }

    @Override
    void register(StandInServer server) {
        server.route("api.example", "BookComment/addTopic", this::addTopic);
        server.route("api.example", "BookComment/getBookTopicList", r -> Reply.ok(page(asComments(newest(posts(r.get("bookid", ""))), r), r)));
        server.route("api.example", "BookComment/getHotTopic", r -> hottest(posts(r.get("bookid", "")), r));
        server.route("api.example", "BookComment/getHotTopicAll", r -> hottest(store.table("booktopics"), r));
        server.route("api.example", "BookComment/getUserTopicList", this::userTopics);
        server.route("api.example", "BookComment/addComment", this::addComment);
        server.route("api.example", "BookComment/getTopicCommentList", this::comments);
        server.route("api.example", "BookComment/supportTopic", this::like);
        server.route("api.example", "Topic/getTopicReview", this::reviews);
        server.route("api.example", "Topic/addReview", this::addReview);
        server.route("api.example", "Topic/saveReview", this::saveReview);
        server.route("api.example", "Topic/getActivity", r -> Reply.ok(where(store.table("banners"),
                b -> str(b.get("start_time")).compareTo(today()) <= 0 && str(b.get("end_time")).compareTo(today()) >= 0)));
        // LikeTask sends ggid, id and type (1 a topic, 2 a review); a second call takes the like back
        server.route("api.example", "Topic/topicPraise", this::praise);
        // the discussion topics: the head one, the past ones, the ones the user joined, the others, a page of them, one, its reviews
        server.route("api.example", "Topic/getHotTopic", r -> Reply.ok(topicItem(newest(store.table("topics")).get(0))));
        server.route("api.example", "Topic/getLastTopic", r -> Reply.ok(topicItems(newest(store.table("topics")))));
        server.route("api.example", "Topic/getJoinTopic", r -> Reply.ok(topicItems(where(newest(store.table("topics")), t -> joined(t, r)))));
        server.route("api.example", "Topic/getGessYouLikeTopic", r -> Reply.ok(topicItems(where(newest(store.table("topics")), t -> !joined(t, r)))));
        // HotTopicListTask: the ring's hot topics, each with the book it is about
        server.route("api.example", "BookComment/getALLTopicAll", r -> Reply.ok(hotTopics()));
        server.route("api.example", "Topic/getTopiclist", this::topicList);
        server.route("api.example", "Topic/getTopicdetail", r -> {
            Map<String, Object> t = first(store.table("topics"), "topic_id", r.get("topic_id", ""));
            return t == null ? Reply.error("404", "话题不存在") : Reply.ok(topicDetail(t));
        });
        server.route("api.example", "Topic/getReviewlist", this::reviewList);
        // WeekTopicTask: the week's hot book topic, read as a CommentItem
        server.route("api.example", "Topic/getWeekTopic", r -> hottest(store.table("booktopics"), r));
    }

    private List<Map<String, Object>> posts(String bookId) {
        return where(store.table("booktopics"), t -> str(t.get("book_id")).equals(bookId));
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        return sorted(rows, "add_time", true);
    }

    private List<Map<String, Object>> commentsOf(Object topicId) {
        return where(store.table("comments"), c -> str(c.get("topic_id")).equals(str(topicId)));
    }

    private Map<String, Object> author(Object ggid) {
        Map<String, Object> user = store.user(str(ggid));
        return user != null ? user : map("site_nick_name", "书友", "face_pic", "", "level", 1);
    }

    private List<Map<String, Object>> asComments(List<Map<String, Object>> rows, Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : rows) {
            out.add(asComment(t, r));
        }
        return out;
    }

    /** A book topic as the app's CommentItem, liked or not by the asking user. */
    private Map<String, Object> asComment(Map<String, Object> t, Request r) {
        Map<String, Object> u = author(t.get("ggid"));
        Map<String, Object> book = book(t.get("book_id"));
        List<Map<String, Object>> comments = newest(commentsOf(t.get("id")));
        boolean liked = ((List<?>) t.get("likes")).contains(r.get("ggid", ""));
        return map("topicId", t.get("id"), "topicName", book.get("BookName"), "topicContent", t.get("content"), "userName", u.get("site_nick_name"),
                "userImage", u.get("face_pic"), "userLevel", num(u.get("level")), "topicFrom", "《" + book.get("BookName") + "》",
                "bookName", book.get("BookName"), "BookName", book.get("BookName"), "topicType", str(t.get("voice")).isEmpty() ? 1 : 2, "topStyle", 0,
                "bookImage", book.get("Webface"), "Webface", book.get("Webface"), "currComment", comments.isEmpty() ? "" : comments.get(0).get("content"),
                "topicTime", t.get("add_time"), "ggid", t.get("ggid"), "bookId", str(t.get("book_id")), "zanCount", ((List<?>) t.get("likes")).size(),
                "commentCount", comments.size(), "enableZan", !liked, "isZan", liked);
    }

    private Reply hottest(List<Map<String, Object>> rows, Request r) {
        Map<String, Object> best = null;
        int bestScore = -1;
        for (Map<String, Object> t : newest(rows)) {
            int score = ((List<?>) t.get("likes")).size() + commentsOf(t.get("id")).size();
            if (score > bestScore) {
                best = t;
                bestScore = score;
            }
        }
        if (best == null) {
            return Reply.error("no_data", "");
        }
        return Reply.ok(asComment(best, r));
    }

    /** A new topic on a book: text, or a voice upload (field "voice"). */
    private Reply addTopic(Request r) {
        Map<String, Object> user = user(r);
        String text = decoded(r, "content").trim();
        byte[] voice = r.files.get("voice");
        if (user == null) {
            return noUser();
        }
        if (book(r.get("bookid", "")) == null || (text.isEmpty() && voice == null)) {
            return Reply.error("405", "发表失败");
        }
        Map<String, Object> topic = map("id", talkId(), "book_id", num(r.get("bookid")),
                "ggid", user.get("ggid"), "content", text, "voice", voice == null ? "" : voice.length + " bytes", "add_time", now(), "likes", new ArrayList<>());
        store.table("booktopics").add(topic);
        return Reply.ok(asComment(topic, r));
    }

    private Reply userTopics(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : page(newest(where(store.table("booktopics"), t -> str(t.get("ggid")).equals(r.get("ggid", "")))), r)) {
            out.add(asComment(t, r));
        }
        return Reply.ok(out);
    }

    /** Book topics and their comments share one id sequence, so an id names one or the other (addComment's uid). */
    private String talkId() {
        return String.valueOf(Math.max(store.nextId("booktopics", "id"), store.nextId("comments", "id")));
    }

    private Map<String, Object> asBookComment(Map<String, Object> c) {
        Map<String, Object> u = author(c.get("ggid"));
        Map<String, Object> answered = first(store.table("comments"), "id", c.get("reply_to"));
        return map("commentId", c.get("id"), "userName", u.get("site_nick_name"), "userImage", u.get("face_pic"), "userLevel", num(u.get("level")),
                "commentDate", c.get("add_time"), "commentContent", c.get("content"),
                "replyUserString", answered == null ? "" : "@" + author(answered.get("ggid")).get("site_nick_name"), "ggid", c.get("ggid"));
    }

    /** A reply to the book topic uid, or to the comment uid: then it is listed under that comment's topic. */
    private Reply addComment(Request r) {
        Map<String, Object> user = user(r);
        String text = decoded(r, "content").trim();
        Map<String, Object> answered = first(store.table("comments"), "id", r.get("uid", ""));
        Object topicId = answered == null ? r.get("uid") : answered.get("topic_id");
        if (user == null) {
            return noUser();
        }
        if (first(store.table("booktopics"), "id", str(topicId)) == null || text.isEmpty()) {
            return Reply.error("405", "回复失败");
        }
        Map<String, Object> comment = map("id", talkId(), "topic_id", topicId, "reply_to", answered == null ? "" : answered.get("id"),
                "ggid", user.get("ggid"), "content", text, "add_time", now());
        store.table("comments").add(comment);
        return Reply.ok(asBookComment(comment));
    }

    private Reply comments(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : page(newest(commentsOf(r.get("uid", ""))), r)) {
            out.add(asBookComment(c));
        }
        return Reply.ok(out);
    }

    /** Likes the book topic uid once per user (ErrorMsg "is_hit" the second time); Content: the likes now. */
    @SuppressWarnings("unchecked")
    private Reply like(Request r) {
        Map<String, Object> user = user(r);
        Map<String, Object> topic = first(store.table("booktopics"), "id", r.get("uid", ""));
        if (user == null) {
            return noUser();
        }
        if (topic == null) {
            return Reply.error("404", "话题不存在");
        }
        List<Object> likes = (List<Object>) topic.get("likes");
        if (likes.contains(user.get("ggid"))) {
            return Reply.error("is_hit", String.valueOf(likes.size()));
        }
        likes.add(user.get("ggid"));
        return Reply.ok(String.valueOf(likes.size()));
    }

    /** A review of a discussion topic as the app's TopicItem. */
    private Map<String, Object> reviewItem(Map<String, Object> v) {
        Map<String, Object> u = author(v.get("ggid"));
        Map<String, Object> topic = first(store.table("topics"), "topic_id", v.get("topic_id"));
        Map<String, Object> book = book(v.get("book_id"));
        return map("id", v.get("review_id"), "topic_id", v.get("topic_id"), "user_level", num(u.get("level")), "user_name", u.get("site_nick_name"),
                "userImage", u.get("face_pic"), "add_time", v.get("add_time"), "content", v.get("content"), "description", topic.get("title"),
                "type_id", str(v.get("voice")).isEmpty() ? "1" : "2", "count", ((List<?>) v.get("praises")).size(), "img", topic.get("img"),
                "ftype_id", topic.get("ftype_id"), "book_id", num(v.get("book_id")), "image_url", book == null ? "" : book.get("Webface"),
                "bookInfo", book == null ? null : detail(book), "author", book == null ? "" : book.get("Author"),
                "book_name", book == null ? "" : book.get("BookName"), "period", topic.get("period"),
                "people", String.valueOf(where(store.table("reviews"), x -> str(x.get("topic_id")).equals(str(v.get("topic_id")))).size()));
    }

    private Reply reviews(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : page(newest(where(store.table("reviews"), v -> str(v.get("topic_id")).equals(r.get("topic_id", "")))), r)) {
            out.add(reviewItem(v));
        }
        return Reply.ok(out);
    }

    private Map<String, Object> newReview(Request r, Map<String, Object> user, String text, String upid, Object bookId) {
        Map<String, Object> review = map("review_id", String.valueOf(store.nextId("reviews", "review_id")), "topic_id", r.get("topic_id"),
                "upid", upid, "ggid", user.get("ggid"), "content", text, "book_id", num(bookId), "add_time", now(),
                "voice", r.files.containsKey("voice") ? r.files.get("voice").length + " bytes" : "", "praises", new ArrayList<>());
        store.table("reviews").add(review);
        return review;
    }

    /** A review (or, with review_id, a reply to one) of a discussion topic, returned as the app's TopicReview. */
    private Reply addReview(Request r) {
        Map<String, Object> user = user(r);
        String text = decoded(r, "content").trim();
        if (user == null) {
            return noUser();
        }
        if (first(store.table("topics"), "topic_id", r.get("topic_id", "")) == null || text.isEmpty()) {
            return Reply.error("405", "发表失败");
        }
        Map<String, Object> up = first(store.table("reviews"), "review_id", r.get("review_id", "0"));
        Map<String, Object> v = newReview(r, user, text, up == null ? "0" : str(up.get("review_id")), r.get("book_id", "0"));
        List<Map<String, Object>> books = new ArrayList<>();
        Map<String, Object> book = book(v.get("book_id"));
        if (book != null) {
            books.add(map("book_id", book.get("BookId"), "menumaxid", detail(book).get("MaxMenuId"), "book_name", book.get("BookName"),
                    "author_name", book.get("Author"), "image_url", book.get("Webface")));
        }
        return Reply.ok(map("review_id", v.get("review_id"), "review_count", 0, "praise_count", 0, "add_time", v.get("add_time"),
                "content", text, "review_obj", up == null ? "" : author(up.get("ggid")).get("site_nick_name"), "level", str(user.get("level")),
                "user_id", num(user.get("ggid")), "nick_name", user.get("site_nick_name"), "topic_id", num(r.get("topic_id")), "is_praise", 0,
                "is_hide", 0, "booklist", books, "userImage", user.get("face_pic")));
    }

    /** A review of a discussion topic, text or voice (field "voice"), upid = the review it answers; returned as a TopicItem. */
    private Reply saveReview(Request r) {
        Map<String, Object> user = user(r);
        String text = decoded(r, "content").trim();
        if (user == null) {
            return noUser();
        }
        if (first(store.table("topics"), "topic_id", r.get("topic_id", "")) == null || (text.isEmpty() && !r.files.containsKey("voice"))) {
            return Reply.error("405", "发表失败");
        }
        return Reply.ok(reviewItem(newReview(r, user, text, r.get("upid", "0"), "0")));
    }

    @SuppressWarnings("unchecked")
    private Reply praise(Request r) {
        Map<String, Object> user = user(r);
        boolean review = r.get("type", "1").equals("2");
        Map<String, Object> row = review ? first(store.table("reviews"), "review_id", r.get("id", "")) : first(store.table("topics"), "topic_id", r.get("id", ""));
        if (user == null) {
            return noUser();
        }
        if (row == null) {
            return Reply.error("404", "不存在");
        }
        List<Object> praises = (List<Object>) row.computeIfAbsent("praises", k -> new ArrayList<>());
        boolean had = praises.remove(user.get("ggid"));
        if (!had) {
            praises.add(user.get("ggid"));
        }
        return Reply.ok(map("data", had ? -1 : 1));
    }

    private List<Map<String, Object>> reviewsOf(Object topicId) {
        return where(store.table("reviews"), v -> str(v.get("topic_id")).equals(str(topicId)));
    }

    private boolean joined(Map<String, Object> topic, Request r) {
        return !where(reviewsOf(topic.get("topic_id")), v -> str(v.get("ggid")).equals(r.get("ggid", ""))).isEmpty();
    }

    private static int praises(Map<String, Object> row) {
        Object p = row.get("praises");
        return p instanceof List ? ((List<?>) p).size() : 0;
    }

    /** A discussion topic as the app's TopicItem. */
    private Map<String, Object> topicItem(Map<String, Object> t) {
        Map<String, Object> item = map("id", t.get("topic_id"), "topic_id", t.get("topic_id"), "description", t.get("title"), "content", t.get("description"),
                "img", t.get("img"), "type_id", t.get("type_id"), "ftype_id", t.get("ftype_id"), "book_id", num(t.get("book_id")),
                "period", t.get("period"), "add_time", t.get("add_time"), "people", String.valueOf(reviewsOf(t.get("topic_id")).size()),
                "count", praises(t));
        Map<String, Object> book = book(t.get("book_id"));
        if (book != null) {
            // the topic page shows and collects the topic's book
            item.put("bookInfo", detail(book));
            item.put("book_name", book.get("BookName"));
            item.put("author", book.get("Author"));
            item.put("image_url", book.get("Webface"));
        }
        return item;
    }

    private List<Map<String, Object>> hotTopics() {
        List<Map<String, Object>> out = topicItems(newest(store.table("topics")));
        for (Map<String, Object> item : out) {
            Map<String, Object> book = book(item.get("book_id"));
            if (book != null) {
                item.put("book_name", book.get("BookName"));
                item.put("image_url", book.get("Webface"));
            }
        }
        return out;
    }

    private List<Map<String, Object>> topicItems(List<Map<String, Object>> topics) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : topics) {
            out.add(topicItem(t));
        }
        return out;
    }

    private List<Map<String, Object>> topicBooks(Object bookId) {
        List<Map<String, Object>> books = new ArrayList<>();
        Map<String, Object> book = book(bookId);
        if (book != null) {
            books.add(map("book_id", book.get("BookId"), "menumaxid", detail(book).get("MaxMenuId"), "book_name", book.get("BookName"),
                    "author_name", book.get("Author"), "image_url", book.get("Webface")));
        }
        return books;
    }

    /** A discussion topic as the app's TopicDetail: its books and the readers who reviewed it. */
    private Map<String, Object> topicDetail(Map<String, Object> t) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (Map<String, Object> v : reviewsOf(t.get("topic_id"))) {
            Map<String, Object> u = author(v.get("ggid"));
            if (first(users, "ggid", v.get("ggid")) == null) {
                users.add(map("ggid", str(v.get("ggid")), "nick_name", u.get("site_nick_name"), "userImage", u.get("face_pic")));
            }
        }
        return map("id", num(t.get("topic_id")), "topic_name", t.get("title"), "topic_description", t.get("description"),
                "topimage_url", t.get("img"), "topic_description1", t.get("description"), "review_num", reviewsOf(t.get("topic_id")).size(),
                "praise_num", praises(t), "book_list", topicBooks(t.get("book_id")), "userlist", users);
    }

    private Reply topicList(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : page(newest(store.table("topics")), r)) {
            out.add(topicDetail(t));
        }
        return Reply.ok(out);
    }

    /** A page of a topic's reviews as the app's TopicReview. */
    @SuppressWarnings("unchecked")
    private Reply reviewList(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : page(newest(reviewsOf(r.get("topic_id", ""))), r)) {
            Map<String, Object> u = author(v.get("ggid"));
            Map<String, Object> up = first(store.table("reviews"), "review_id", v.get("upid"));
            List<Object> liked = v.get("praises") instanceof List ? (List<Object>) v.get("praises") : new ArrayList<>();
            out.add(map("review_id", v.get("review_id"), "review_count", where(store.table("reviews"), x -> str(x.get("upid")).equals(str(v.get("review_id")))).size(),
                    "praise_count", liked.size(), "add_time", v.get("add_time"), "content", v.get("content"),
                    "review_obj", up == null ? "" : author(up.get("ggid")).get("site_nick_name"), "level", str(u.get("level")),
                    "user_id", num(v.get("ggid")), "nick_name", u.get("site_nick_name"), "topic_id", num(v.get("topic_id")),
                    "is_praise", liked.stream().anyMatch(g -> str(g).equals(r.get("ggid", ""))) ? 1 : 0, "is_hide", 0,
                    "booklist", topicBooks(v.get("book_id")), "userImage", u.get("face_pic")));
        }
        return Reply.ok(out);
    }
}
