/*
 * Plain holder for the review prompt's state: whether the review was done, a dialog date kept as a
 * string, and an int review counter or flag. Fields are package-private, so same-package code can
 * bypass the accessors.
 */
package com.ralbevio.photogallery.pojos;

public class RateAndReview {
    boolean reviewStatus;

    String dialogDate;

    int reviewed;

    public boolean isReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(boolean reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public String getDialogDate() {
        return dialogDate;
    }

    public void setDialogDate(String dialogDate) {
        this.dialogDate = dialogDate;
    }

    public int getReviewed() {
        return reviewed;
    }

    public void setReviewed(int reviewed) {
        this.reviewed = reviewed;
    }
}
