package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for Firebase Storage (not served): the bucket is a folder on this machine, named by the
 * system property firebase.server, by default the sample server in stubs/server.
 */
public class FirebaseStorage {

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("firebase.server", "stubs/server")), "");
    }
}
