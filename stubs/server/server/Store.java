// Part of the stand-in server (see StandInServer): the in-memory store, seeded from the JSON files in
// stubs/server/data (one file a table: a JSON array of records, or one JSON object for settings).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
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
    private static final Gson GSON = new Gson();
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
}
