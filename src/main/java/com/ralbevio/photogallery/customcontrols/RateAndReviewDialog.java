/*
 * Shows a popup built from the rate_and_review_dialog layout, with no title, no framework cancel
 * and a transparent window background, and routes its three tap targets to a
 * RateDialogClickListener. The listener comes from the constructor or setListener and has to be
 * set before a tap, since each click handler calls it directly. Calling showOptionDialog again
 * dismisses the previous popup before building a new one, so one object never has two on screen.
 * The back key closes the popup without calling the listener.
 */
package com.ralbevio.photogallery.customcontrols;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.ralbevio.photogallery.R;
import com.ralbevio.photogallery.interfaces.RateDialogClickListener;

public class RateAndReviewDialog {

    /**
     * Dialog built by the last showOptionDialog call, kept so that the next call can dismiss it
     * first.
     */
    private Dialog popDialog;

    Context context;
    /**
     * Target of the three click callbacks; it stays null after the one-argument constructor until
     * setListener runs.
     */
    RateDialogClickListener listner;

    public RateAndReviewDialog(Context context, RateDialogClickListener listner) {
        this.context = context;
        this.listner = listner;
    }

    public RateAndReviewDialog(Context context) {
        this.context = context;
    }

    public void setListener(RateDialogClickListener listener) {
        this.listner = listener;
    }

    public void showOptionDialog() {

        if (popDialog != null) {
            popDialog.dismiss();
        }

        popDialog = new Dialog(context);
        popDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popDialog.setContentView(R.layout.rate_and_review_dialog);
        // Not cancelable, so touching outside does nothing; the key listener below makes back
        // still close it.
        popDialog.setCancelable(false);
        // The default window background is replaced by a transparent one, so only what the layout
        // draws is visible.
        popDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        Button rateAppButton = popDialog.findViewById(R.id.rate_the_app_button);
        Button maybeLaterButton = popDialog.findViewById(R.id.may_be_later_button);
        ImageView closePopup = popDialog.findViewById(R.id.close_popup);

        popDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Reacting only to ACTION_UP dismisses once per press; returning false leaves the
                // event unconsumed.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    popDialog.dismiss();
                }
                return false;
            }
        });

        rateAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler dismisses first and then calls the listener, so listener code runs
                // with the popup already closed.
                popDialog.dismiss();
                listner.onRateAppClick();
            }
        });

        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDialog.dismiss();
                listner.onCrossClick();
            }
        });

        maybeLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDialog.dismiss();
                listner.onMaybeLaterClick();
            }
        });

        popDialog.show();
    }
}
