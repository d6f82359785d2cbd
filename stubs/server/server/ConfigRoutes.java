// Part of the stand-in server (see StandInServer): the start-up calls of AppService (API domains, picture size),
// the ad and book-view counters, and the TTS resource downloads.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ConfigRoutes {
    private final Store store;

    ConfigRoutes(Store store) {
        this.store = store;
    }

    void register(StandInServer server) {
        server.route("portal.example", "ApkDomain/getList", r -> StandInServer.Reply.ok(store.table("domains")));
        server.route("api.example", "BookInf/ImgSizeWifi", r -> StandInServer.Reply.ok(String.valueOf(store.object("settings").get("bigPicSize"))));
        server.route("stats.example", "Ad/report", this::count);
        server.route("stats.example", "Book/index.html", this::count);
        server.route("files.example", "0/libs/baidu_assets/baidu_assets.zip", r -> zip("bd_etts_speech_female.dat", "bd_etts_speech_male.dat", "bd_etts_text.dat"));
        for (String abi : new String[] {"armeabi", "armeabi_v7a", "x86_64"}) {
            server.route("files.example", "0/libs/" + abi + "/" + abi + ".zip", r -> zip("libbd_etts.so"));
        }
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
