/*
 * Callback run once a requested permission has been granted.
 */
package com.ralbevio.photogallery.interfaces;

public interface PermissionCallbacks {

    void onPermissionGranted();
}
