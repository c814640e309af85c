/*
 * Maps a slash-joined path onto a file under a local folder.
 */
package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for Firebase Storage's StorageReference (not served): a path under the server folder.
 */
public class StorageReference {

    private final File mServerFolder;
    private final String mPath;

    StorageReference(File serverFolder, String path) {
        mServerFolder = serverFolder;
        mPath = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(mServerFolder, mPath.isEmpty() ? pathString : mPath + "/" + pathString);
    }

    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(new File(mServerFolder, mPath), mPath, destinationFile);
    }
}
