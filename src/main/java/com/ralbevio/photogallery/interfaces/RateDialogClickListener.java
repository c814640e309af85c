/*
 * Listener with one method per button of the rate dialog.
 */
package com.ralbevio.photogallery.interfaces;

public interface RateDialogClickListener {

    void onRateAppClick();

    void onMaybeLaterClick();

    void onCrossClick();
}
