package com.google.firebase;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for Firebase's FirebaseApp (not served): holds the application Context that
 * FirebaseInitProvider hands over when the app starts, and names the server folder of the other
 * Firebase stand-ins.
 */
public class FirebaseApp {

    private static FirebaseApp sInstance;

    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        sInstance = new FirebaseApp(context.getApplicationContext());
        return sInstance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized: FirebaseInitProvider is not declared");
        }
        return sInstance;
    }

    public Context getApplicationContext() {
        return mContext;
    }

    /**
     * The server folder: the system property firebase.server, by default the sample server in
     * stubs/server.
     */
    public static File getServerFolder() {
        return new File(System.getProperty("firebase.server", "stubs/server"));
    }
}
