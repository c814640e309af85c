/*
 * Callback that passes a clicked main-list Image to its listener.
 */
package com.ralbevio.photogallery.interfaces;

import com.ralbevio.photogallery.pojos.Image;

public interface MainRecyclerAdapterCallbacks {

    void onImageClick(Image image);
}
