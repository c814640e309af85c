/*
 * Copies one file on a background thread started by the constructor, posts a snapshot to progress
 * listeners on the main thread after each 4096-byte read, and completes a Task that carries the
 * success and failure listeners.
 */
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Firebase Storage's FileDownloadTask (not served): copies one object of the server
 * folder into a local file on a background thread. Progress, success and failure reach their
 * listeners on the main thread; success and failure go through a real Task.
 */
public class FileDownloadTask {

    private final TaskCompletionSource<TaskSnapshot> mCompletionSource = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> mProgressListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    FileDownloadTask(final File object, final String path, final File destination) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                copy(object, path, destination);
            }
        }).start();
    }

    private void copy(File object, String path, File destination) {
        try (InputStream in = new FileInputStream(object);
             OutputStream out = new FileOutputStream(destination)) {
            long total = object.length();
            long transferred = 0;
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                transferred += read;
                publishProgress(new TaskSnapshot(transferred, total));
            }
            mCompletionSource.setResult(new TaskSnapshot(transferred, total));
        } catch (IOException e) {
            // Failure gives an IOException here, unlike Firebase Storage, which fails with a
            // StorageException.
            mCompletionSource.setException(new IOException("Object at " + path + " could not be downloaded", e));
        }
    }

    private void publishProgress(final TaskSnapshot snapshot) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnProgressListener<? super TaskSnapshot> listener : mProgressListeners) {
                    listener.onProgress(snapshot);
                }
            }
        });
    }

    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        mCompletionSource.getTask().addOnSuccessListener(listener);
        return this;
    }

    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        mCompletionSource.getTask().addOnFailureListener(listener);
        return this;
    }

    public FileDownloadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        mProgressListeners.add(listener);
        return this;
    }

    public class TaskSnapshot {

        private final long mBytesTransferred;
        private final long mTotalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            mBytesTransferred = bytesTransferred;
            mTotalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return mBytesTransferred;
        }

        public long getTotalByteCount() {
            return mTotalByteCount;
        }
    }
}
