package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's common base of shareable content, so that the share dialog can
 * take a link or photos.
 */
public abstract class ShareContent {

    ShareContent() {
    }
}
