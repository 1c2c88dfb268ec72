// Stand-in for the crash SDK com.apm.lite (no registry serves it): the crash config loaded per
// app id, with its refresh settings under over_all.
package com.apm.lite;

import org.json.JSONObject;

import java.util.HashMap;

public final class ConfigEntry {
    public static final HashMap<String, ConfigEntry> entries = new HashMap<>();
    public final JSONObject config;

    public ConfigEntry(JSONObject config) {
        this.config = config;
    }
}
