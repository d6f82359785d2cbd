// Part of the stand-in for the app's backend (see StandInServer): accounts, i.e. login (password or third party),
// registration with an SMS code, the profile, nickname and password, feedback and private messages.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import server.StandInServer.Reply;
import server.StandInServer.Request;

class UserRoutes extends Routes {
    private final Random random = new Random();

    UserRoutes(Store store) {
        super(store);
    }

    @Override
    void register(StandInServer server) {
        server.route("api.example", "UserInf/loginNew", this::login);
        // also UserRequest.login (Retrofit): open_id = the QQ unionid, sdklogintype = "qq"
        server.route("api.example", "UserInf/qqlogin", this::thirdPartyLogin);
        server.route("api.example", "UserInf/sendCodeSMS", this::sendCode);
        server.route("api.example", "UserInf/registerNew", this::registerUser);
        server.route("api.example", "UserInf/bindSCMobile", this::bindMobile);
        server.route("api.example", "UserInf/getUserInfo", this::userInfo);
        server.route("api.example", "UserInf/updateNickName", this::nickname);
        // AvatarUploadTask: the image in multipart field "face"
        server.route("api.example", "UserInf/updateUserImg", this::avatar);
        // UserCardTask: another reader's card (userid), with the audios that reader recorded
        server.route("api.example", "BookAudio/userCard", this::card);
        // UpdatePasswordTask sends ggid, old_pwd, new_pwd
        server.route("api.example", "UserInf/updatePwd", this::password);
        server.route("api.example", "UserInf/suggestion", this::suggestion);
        server.route("api.example", "Message/addMessage", this::addMessage);
        server.route("api.example", "Message/getUnReadMsgCount", this::unread);
        server.route("api.example", "Message/getMessageList", this::messages);
        server.route("api.example", "Message/delMessage", this::deleteMessage);
    }

    private Map<String, Object> byName(String name) {
        for (Map<String, Object> u : store.table("users")) {
            if (!name.isEmpty() && (name.equals(str(u.get("userName"))) || name.equals(str(u.get("tel"))))) {
                return u;
            }
        }
        return null;
    }

    /** ErrorMsg 403/405: no such account, 402: wrong password (UserLoginActivity colours the fields by them). */
    private Reply login(Request r) {
        String name = r.get("login_name", "").trim();
        if (name.isEmpty() || r.get("login_pwd", "").isEmpty()) {
            return Reply.error("405", "请输入账号和密码");
        }
        Map<String, Object> user = byName(name);
        if (user == null) {
            return Reply.error("403", "账号不存在");
        }
        if (!str(user.get("password")).equals(r.get("login_pwd"))) {
            return Reply.error("402", "密码错误");
        }
        return Reply.ok(str(user.get("ggid")));
    }

    private Map<String, Object> newUser(String name, String password, String tel) {
        String ggid = String.valueOf(store.nextId("users", "ggid"));
        Map<String, Object> user = map("ggid", ggid, "userName", name, "password", password, "site_nick_name", "书友" + ggid,
                "tel", tel, "level", 1, "face_pic", "", "recommend", 3, "balance", 0, "doudou", 0);
        store.table("users").add(user);
        return user;
    }

    /** The account bound to a third-party id (made on its first login). */
    private Reply thirdPartyLogin(Request r) {
        String openId = r.get("open_id", "");
        String type = r.get("sdklogintype", "qq");
        if (openId.isEmpty()) {
            return Reply.error("405", "登录失败");
        }
        for (Map<String, Object> u : store.table("users")) {
            if (openId.equals(u.get("open_id")) && type.equals(u.get("login_type"))) {
                return Reply.ok(str(u.get("ggid")));
            }
        }
        Map<String, Object> user = newUser(type + "_" + openId, "", "");
        user.put("open_id", openId);
        user.put("login_type", type);
        return Reply.ok(str(user.get("ggid")));
    }

    /** Keeps a fresh 4-digit code for the mobile (tests read it from the store's "smscodes"). */
    private Reply sendCode(Request r) {
        String mobile = r.get("mobile", "");
        if (!mobile.matches("1\\d{10}")) {
            return Reply.error("406", "手机号码格式不正确");
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        store.table("smscodes").removeIf(c -> mobile.equals(c.get("mobile")));
        store.table("smscodes").add(map("mobile", mobile, "code", code, "type", r.get("type", ""), "time", now()));
        return Reply.ok("验证码已发送至" + mobile);
    }

    private boolean codeMatches(String mobile, String... codes) {
        Map<String, Object> sent = first(store.table("smscodes"), "mobile", mobile);
        for (String code : codes) {
            if (sent != null && str(sent.get("code")).equals(code)) {
                return true;
            }
        }
        return false;
    }

    private Reply registerUser(Request r) {
        String mobile = r.get("login_name", "").trim();
        String password = r.get("login_pwd", "");
        if (!mobile.matches("1\\d{10}") || password.length() < 6) {
            return Reply.error("405", "请输入手机号和至少6位的密码");
        }
        if (byName(mobile) != null) {
            return Reply.error("404", "该手机号已注册");
        }
        if (!codeMatches(mobile, r.get("mobileCode", ""), r.get("checkCode", ""))) {
            return Reply.error("406", "验证码错误");
        }
        Map<String, Object> user = newUser(mobile, password, mobile);
        return Reply.ok(map("ggid_code", user.get("ggid"), "ggid", user.get("ggid")));
    }

    private Reply bindMobile(Request r) {
        Map<String, Object> user = user(r);
        String mobile = r.get("mobile", "");
        if (user == null) {
            return noUser();
        }
        if (!codeMatches(mobile, r.get("checkCode", ""), r.get("mobileCode", ""))) {
            return Reply.error("406", "验证码错误");
        }
        Map<String, Object> other = byName(mobile);
        if (other != null && other != user) {
            return Reply.error("404", "该手机号已绑定其他账号");
        }
        user.put("tel", mobile);
        return Reply.ok("绑定成功");
    }

    /** The profile: recommendation votes left today = the user's daily votes less today's. */
    private Reply userInfo(Request r) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return noUser();
        }
        int level = num(user.get("level"));
        return Reply.ok(map("userName", user.get("userName"), "password", "", "isBindMobile", str(user.get("tel")).isEmpty() ? 0 : 1,
                "level", level, "tel", user.get("tel"), "ggid_code", user.get("ggid"), "ggid", user.get("ggid"), "has_user_info", "1",
                "balance", num(user.get("balance")), "userRecommendNum", votesLeft(user),
                "doudou", num(user.get("doudou")), "all_grade", String.valueOf(level * 100), "next_grade", String.valueOf((level + 1) * 100),
                "charge_money", num(user.get("balance")), "gift_money", num(user.get("doudou")), "face_pic", user.get("face_pic"),
                "site_nick_name", user.get("site_nick_name")));
    }

    private Reply nickname(Request r) {
        Map<String, Object> user = user(r);
        String name = decoded(r, "newNickName").trim();
        if (user == null) {
            return noUser();
        }
        if (name.isEmpty() || name.length() > 12) {
            return Reply.error("昵称须为1到12个字", "");
        }
        Map<String, Object> other = first(store.table("users"), "site_nick_name", name);
        if (other != null && other != user) {
            return Reply.error("该昵称已被使用", "");
        }
        user.put("site_nick_name", name);
        user.put("nick_changed", true);
        return Reply.ok("昵称修改成功");
    }

    private Reply card(Request r) {
        Map<String, Object> user = store.user(r.get("userid", ""));
        if (user == null) {
            return Reply.error("404", "用户不存在");
        }
        List<Map<String, Object>> audios = new ArrayList<>();
        for (Map<String, Object> a : where(store.table("audios"), a -> str(a.get("GGId")).equals(str(user.get("ggid"))))) {
            Map<String, Object> book = book(a.get("BookId"));
            Map<String, Object> audio = new LinkedHashMap<>(a);
            audio.put("BookName", book == null ? "" : book.get("BookName"));
            audio.put("userName", user.get("site_nick_name"));
            audio.put("userImage", user.get("face_pic"));
            audios.add(audio);
        }
        List<Map<String, Object>> read = sorted(where(store.table("history"), h -> str(h.get("ggid")).equals(str(user.get("ggid")))), "read_time", true);
        int rewarded = 0;
        for (Map<String, Object> w : where(store.table("rewards"), w -> str(w.get("ggid")).equals(str(user.get("ggid"))))) {
            rewarded += num(w.get("guli"));
        }
        return Reply.ok(map("userImage", user.get("face_pic"), "userName", user.get("site_nick_name"), "level", num(user.get("level")),
                "Fans", fanTitle(rewarded), "CollectCount", where(store.table("shelves"), s -> str(s.get("ggid")).equals(str(user.get("ggid")))).size(),
                "OrderCount", where(store.table("orders"), o -> str(o.get("ggid")).equals(str(user.get("ggid")))).size(), "AudioCount", audios.size(),
                "AudioList", audios, "readHistory", read.isEmpty() ? null : detail(book(read.get(0).get("book_id")))));
    }

    private Reply avatar(Request r) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return noUser();
        }
        if (!r.files.containsKey("face")) {
            return Reply.error("上传失败", "");
        }
        String url = "http://files.example/face/" + user.get("ggid") + ".png";
        user.put("face_pic", url);
        return Reply.envelope(true, "头像上传成功", url);
    }

    private Reply password(Request r) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return noUser();
        }
        if (!str(user.get("password")).equals(r.get("old_pwd", ""))) {
            return Reply.error("402", "原密码错误");
        }
        if (r.get("new_pwd", "").length() < 6) {
            return Reply.error("405", "新密码至少6位");
        }
        user.put("password", r.get("new_pwd"));
        return Reply.ok("密码修改成功");
    }

    private Reply suggestion(Request r) {
        String text = decoded(r, "suggest").trim();
        if (text.isEmpty()) {
            return Reply.error("405", "请填写反馈内容");
        }
        store.table("feedbacks").add(map("ggid", r.get("ggid", ""), "suggest", text, "mobile", r.get("mobile", ""),
                "log", decoded(r, "log"), "add_time", now()));
        return Reply.ok("感谢您的反馈");
    }

    private Reply addMessage(Request r) {
        Map<String, Object> user = user(r);
        String text = decoded(r, "content").trim();
        if (user == null) {
            return noUser();
        }
        if (store.user(r.get("desggid", "")) == null || text.isEmpty()) {
            return Reply.error("405", "发送失败");
        }
        store.table("messages").add(map("id", String.valueOf(store.nextId("messages", "id")), "to", r.get("desggid"),
                "from", user.get("ggid"), "IsSys", 0, "Content", text, "AddTime", now(), "read", false));
        return Reply.ok("发送成功");
    }

    private List<Map<String, Object>> inbox(Map<String, Object> user) {
        return where(store.table("messages"), m -> str(m.get("to")).equals(str(user.get("ggid"))));
    }

    private Reply unread(Request r) {
        Map<String, Object> user = user(r);
        return user == null ? noUser() : Reply.ok(String.valueOf(where(inbox(user), m -> !Boolean.TRUE.equals(m.get("read"))).size()));
    }

    /** The user's messages, newest first; listing them marks them read. */
    private Reply messages(Request r) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return noUser();
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : page(sorted(inbox(user), "AddTime", true), r)) {
            Map<String, Object> from = store.user(str(m.get("from")));
            out.add(map("id", m.get("id"), "IsSys", m.get("IsSys"), "Content", m.get("Content"), "AddTime", m.get("AddTime"),
                    "ggid", m.get("from"), "desggid", m.get("from"), "userName", from == null ? "系统消息" : from.get("site_nick_name"),
                    "userImage", from == null ? "" : from.get("face_pic"), "data", m.get("Content"),
                    "status", Boolean.TRUE.equals(m.get("read")) ? "1" : "0", "price", "", "charge_money", "", "gift_money", ""));
            m.put("read", true);
        }
        return Reply.ok(out);
    }

    private Reply deleteMessage(Request r) {
        Map<String, Object> user = user(r);
        if (user == null) {
            return noUser();
        }
        boolean removed = store.table("messages").removeIf(m -> str(m.get("id")).equals(r.get("id", "")) && str(m.get("to")).equals(str(user.get("ggid"))));
        return removed ? Reply.ok("删除成功") : Reply.error("404", "消息不存在");
    }
}
