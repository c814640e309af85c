package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage's OnProgressListener (not served): told on the main thread as a
 * download goes on.
 */
public interface OnProgressListener<T> {

    void onProgress(T snapshot);
}
