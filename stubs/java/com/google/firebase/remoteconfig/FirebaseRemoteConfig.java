/* Stand-in for Firebase (stubs/): works locally, as this project calls it; no server is reached. */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Serves the values of the JSON object in the file that setting firebase.remoteConfig.file names
 * (default stubs/remote_config.json); a fetch of a missing or unreadable file fails.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private Map<String, FirebaseRemoteConfigValue> active = Collections.emptyMap();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Boolean> fetchAndActivate() {
        String file = System.getProperty("firebase.remoteConfig.file", "stubs/remote_config.json");
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            Map<String, FirebaseRemoteConfigValue> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                String value = String.valueOf(json.get(key));
                values.put(key, () -> value);
            }
            active = values;
            return Tasks.forResult(true);
        } catch (IOException | org.json.JSONException e) {
            return Tasks.forException(new IOException("remote config fetch failed: " + file, e));
        }
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        return active;
    }
}
