package com.google.android.play.core.review;

/**
 * Stand-in for the failure of a review request, carrying an error code.
 */
public class ReviewException extends Exception {

    private static final long serialVersionUID = 1L;

    /** The Play Store package is not installed on the device. */
    public static final int PLAY_STORE_NOT_FOUND = -1;

    private final int errorCode;

    ReviewException(int errorCode) {
        super("Review request failed, error code " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
