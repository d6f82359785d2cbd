// Part of the stand-in for the app's backend (see StandInServer): the start-up calls of AppService (API domains,
// picture size), the launch image, about texts, fonts and plugins, the version check, the ad and book-view
// counters, crash-log uploads, and the downloads of files.example (TTS zips and every file URL the store names).
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

class ConfigRoutes extends Routes {
    /** The picture an image URL of the store answers: one colour, told by its path, in the size its kind shows at. */
    static byte[] picture(String path) {
        int width = path.startsWith("cover/") ? 90 : path.endsWith(".png") ? 64 : 360;
        int height = path.startsWith("cover/") ? 120 : path.startsWith("launch/") ? 640 : path.endsWith(".png") ? 64 : 150;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(Math.floorMod(path.hashCode(), 7) / 7f, 0.5f, 0.7f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    ConfigRoutes(Store store) {
        super(store);
    }

    @Override
    void register(StandInServer server) {
        server.route("portal.example", "ApkDomain/getList", r -> StandInServer.Reply.ok(store.table("domains")));
        server.route("api.example", "BookInf/ImgSizeWifi", r -> StandInServer.Reply.ok(String.valueOf(store.object("settings").get("bigPicSize"))));
        server.route("stats.example", "Ad/report", this::count);
        server.route("stats.example", "Book/index.html", this::count);
        server.route("files.example", "0/libs/baidu_assets/baidu_assets.zip", r -> zip("bd_etts_speech_female.dat", "bd_etts_speech_male.dat", "bd_etts_text.dat"));
        for (String abi : new String[] {"armeabi", "armeabi_v7a", "x86_64"}) {
            server.route("files.example", "0/libs/" + abi + "/" + abi + ".zip", r -> zip("libbd_etts.so"));
        }
        server.route("api.example", "Start/getStartDisplay", r -> launchImage());
        server.route("api.example", "About/detailBytid", r -> StandInServer.Reply.ok(store.table("share")));
        server.route("api.example", "Plugin/index", r -> StandInServer.Reply.ok(store.table("plugins")));
        server.route("api.example", "Plugin/typeface", r -> StandInServer.Reply.ok(store.table("fonts")));
        // VersionCheckResult reads versionCode, versionName, downloadUrl, updateLog
        server.route("api.example", "BookInf/updateVersion", r -> StandInServer.Reply.ok(store.object("settings").get("version")));
        server.route("beta.example", "upload/do", this::crashLog);
        // ExitTask posts to ApiPaths.unimplementedUrlB, the text "未有接口" ("no API yet") taken as a path
        server.route("api.example", "未有接口", r -> {
            store.table("exits").add(map("ggid", r.get("ggid", ""), "time", r.get("time", ""), "add_time", now()));
            return StandInServer.Reply.ok("1");
        });
        for (String url : fileUrls(store.all(), new ArrayList<>())) {
            String path = url.substring("http://files.example/".length());
            byte[] laid = laid(path);
            server.route("files.example", path, r -> StandInServer.Reply.file(path.matches(".*\\.(png|jpg)") ? picture(path)
                    : laid != null ? laid : ("stand-in file " + path).getBytes()));
        }
    }

    /** The copy laid under stubs/server/data for a file the app reads as what it is (the fonts), or null. */
    private static byte[] laid(String path) {
        try {
            return Files.readAllBytes(Paths.get("stubs/server/data", path));
        } catch (IOException e) {
            return null;
        }
    }

    /** Every http://files.example/ URL among the values (walked through lists and objects). */
    private static List<String> fileUrls(Collection<?> values, List<String> into) {
        for (Object v : values) {
            if (v instanceof String && ((String) v).startsWith("http://files.example/")) {
                into.add((String) v);
            } else if (v instanceof Map) {
                fileUrls(((Map<?, ?>) v).values(), into);
            } else if (v instanceof Collection) {
                fileUrls((Collection<?>) v, into);
            }
        }
        return into;
    }

    @SuppressWarnings("unchecked")
    private StandInServer.Reply launchImage() {
        Map<String, Object> launch = (Map<String, Object>) store.object("settings").get("launch");
        return StandInServer.Reply.ok(map("id", num(launch.get("id")), "type_id", num(launch.get("type_id")), "title", launch.get("title"),
                "img", launch.get("img"), "url", launch.get("url"), "start_time", millis(str(launch.get("start"))),
                "add_time", millis(str(launch.get("start"))), "end_time", millis(str(launch.get("end")))));
    }

    /** Keeps a crash-log upload (MultipartUploader: token, ts, sign and the log files); the uploader wants "succ". */
    private StandInServer.Reply crashLog(StandInServer.Request r) {
        Map<String, Object> log = map("token", r.get("token", ""), "ts", r.get("ts", ""), "add_time", now());
        for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
            log.put(file.getKey(), new String(file.getValue(), StandardCharsets.UTF_8));
        }
        store.table("crashlogs").add(log);
        return StandInServer.Reply.status(200, "succ");
    }

    /** Records one counter hit (ad events; book intro/chapter views by the s= path). */
    private StandInServer.Reply count(StandInServer.Request request) {
        Map<String, Object> hit = new LinkedHashMap<>(request.params);
        hit.put("path", request.path);
        synchronized (store) {
            store.table("counters").add(hit);
        }
        return StandInServer.Reply.envelope(true, "", "1");
    }

    /** A zip of empty placeholder files: the TTS engine's data is not part of this stand-in. */
    private static StandInServer.Reply zip(String... names) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (String name : names) {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.closeEntry();
                }
            }
            return StandInServer.Reply.file(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
