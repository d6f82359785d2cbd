// Part of the stand-in server (see StandInServer): the in-memory store, seeded from the JSON files in
// stubs/server/data (one file a table: a JSON array of records, or one JSON object for settings).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, Map<String, Object>> objects = new HashMap<>();

    static Store load(String dir) throws IOException {
        Store store = new Store();
        File[] files = new File(dir).listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("no seed data in " + new File(dir).getAbsolutePath());
        }
        for (File file : files) {
            String name = file.getName().replace(".json", "");
            JsonElement json = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            if (json.isJsonArray()) {
                store.tables.put(name, GSON.fromJson(json, new TypeToken<List<LinkedHashMap<String, Object>>>() {}.getType()));
            } else {
                store.objects.put(name, GSON.fromJson(json, new TypeToken<LinkedHashMap<String, Object>>() {}.getType()));
            }
        }
        return store;
    }

    /** The rows of a table; callers that change it synchronize on the store. */
    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** A settings object. */
    public synchronized Map<String, Object> object(String name) {
        return objects.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** Every table and settings object of the seed data. */
    synchronized List<Object> all() {
        List<Object> all = new ArrayList<>(tables.values());
        all.addAll(objects.values());
        return all;
    }

    /** The user whose ggid this is, or null. */
    public synchronized Map<String, Object> user(String ggid) {
        for (Map<String, Object> user : table("users")) {
            if (String.valueOf(user.get("ggid")).equals(ggid)) {
                return user;
            }
        }
        return null;
    }

    /**
     * For tests only: adds to a user's balance (as a paid recharge would; no HTTP route does this)
     * and records it in the recharge list.
     */
    public synchronized void addBalance(String ggid, int amount) {
        Map<String, Object> user = user(ggid);
        if (user == null) {
            throw new IllegalArgumentException("no user " + ggid);
        }
        user.put("balance", Routes.num(user.get("balance")) + amount);
        Map<String, Object> recharge = new LinkedHashMap<>();
        recharge.put("ggid", ggid);
        recharge.put("money", amount);
        recharge.put("info", "充值" + amount + "书币");
        recharge.put("reach_time", Routes.now());
        table("recharges").add(recharge);
    }

    /** The next free number for the key of a table (ids are numbers or numeric strings). */
    synchronized long nextId(String name, String key) {
        long max = 0;
        for (Map<String, Object> row : table(name)) {
            max = Math.max(max, Routes.num(row.get(key)));
        }
        return max + 1;
    }
}
