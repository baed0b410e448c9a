package com.google.android.play.core.review;

/**
 * Stand-in for the handle of a requested review flow; it carries nothing.
 */
public class ReviewInfo {

    ReviewInfo() {
    }
}
