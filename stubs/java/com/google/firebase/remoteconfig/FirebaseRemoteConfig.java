// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: the values are the in-app defaults,
// read for real from the XML resource given to setDefaultsAsync
// (<defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>); there is no server, so
// fetchAndActivate changes nothing.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Parses the XML at once and returns an already finished task; the library does this work in
     * the background.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("entry".equals(parser.getName())) {
                        key = null;
                        value = null;
                    } else if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (eventType == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null) {
                        values.put(key, value == null ? "" : value);
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Could not read the defaults from resource " + resourceId, e);
        } finally {
            parser.close();
        }
        return Tasks.forResult(null);
    }

    /**
     * Ignores the settings, which the library would apply.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        Log.i(TAG, "fetchAndActivate: no server here, the defaults stay");
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        String value = values.get(key);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
