// Stand-in for the crash SDK com.apm.lite (no registry serves it): reads the crash config file
// and the file of last refresh times that app.crash.ComponentUtils checks.
package com.apm.lite;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ConfigLoader {
    /** 0 until a config was parsed, then the number of entries it held. */
    public static int status;

    /** Each element is one app's config, keyed by its "aid". */
    public static void parse(JSONArray configs, boolean fromServer) {
        for (int i = 0; i < configs.length(); i++) {
            JSONObject config = configs.optJSONObject(i);
            if (config != null) {
                ConfigEntry.entries.put(config.optString("aid"), new ConfigEntry(config));
            }
        }
        status = ConfigEntry.entries.size();
    }

    /** The file is a JSON object of key to time string; null when it is missing or unreadable. */
    public static Map<String, String> readMap(File file) {
        try {
            JSONObject object = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }
}
