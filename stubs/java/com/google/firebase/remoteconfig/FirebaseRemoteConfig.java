/*
 * Keeps the defaults read from an XML resource, the values fetched from remote_config.xml in
 * FirebaseApp.getServerFolder(), and the active set, and getString looks in the active set, then
 * the defaults. Here fetch reads that local file at once and returns an already finished Task,
 * whereas Firebase fetches over the network in the background.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config (not served). The server's values are the file
 * remote_config.xml in the server folder of FirebaseApp.getServerFolder(), in the defaults-map
 * format of the app's XML defaults.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;

    private FirebaseRemoteConfigSettings mConfigSettings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> mDefaults = new HashMap<>();
    private Map<String, String> mActive = new HashMap<>();
    private Map<String, String> mFetched;
    private long mFetchedAtMillis;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        mConfigSettings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(mConfigSettings);
    }

    public void setDefaults(int resourceId) {
        XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
        try {
            mDefaults = readDefaultsMap(parser);
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Unreadable defaults map " + resourceId, e);
        } finally {
            parser.close();
        }
    }

    /**
     * Reads the server's values, unless the last fetch is younger than the expiry.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        long now = System.currentTimeMillis();
        if (mFetched != null && now - mFetchedAtMillis < cacheExpirationSeconds * 1000) {
            return Tasks.forResult(null);
        }
        File file = new File(FirebaseApp.getServerFolder(), "remote_config.xml");
        try (Reader reader = new FileReader(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            mFetched = readDefaultsMap(parser);
            mFetchedAtMillis = now;
            return Tasks.forResult(null);
        } catch (XmlPullParserException | IOException e) {
            return Tasks.forException(new IOException("Remote config could not be fetched from " + file, e));
        }
    }

    public boolean activateFetched() {
        if (mFetched == null || mFetched == mActive) {
            return false;
        }
        mActive = mFetched;
        return true;
    }

    public String getString(String key) {
        if (mActive.containsKey(key)) {
            return mActive.get(key);
        }
        return mDefaults.containsKey(key) ? mDefaults.get(key) : "";
    }

    private static Map<String, String> readDefaultsMap(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String, String> values = new HashMap<>();
        String tag = null;
        String key = null;
        String value = "";
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
            } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                key = parser.getText().trim();
            } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                value = parser.getText().trim();
            } else if (event == XmlPullParser.END_TAG) {
                if ("entry".equals(parser.getName()) && key != null) {
                    values.put(key, value);
                    key = null;
                    value = "";
                }
                tag = null;
            }
        }
        return values;
    }
}
