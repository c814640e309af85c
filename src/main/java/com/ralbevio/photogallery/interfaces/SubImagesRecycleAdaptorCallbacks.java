/*
 * Callback that passes a clicked SubImage to its listener.
 */
package com.ralbevio.photogallery.interfaces;

import com.ralbevio.photogallery.pojos.SubImage;

public interface SubImagesRecycleAdaptorCallbacks {
    void onImageClick(SubImage subImage);
}
