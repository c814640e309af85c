package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

/**
 * Stand-in for Firebase Storage (not served): the bucket is the server folder of
 * FirebaseApp.getServerFolder() on this machine.
 */
public class FirebaseStorage {

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference(FirebaseApp.getServerFolder(), "");
    }
}
