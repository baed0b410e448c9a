package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's sharer types. Only the result of a share is needed: the id of
 * the post that the share screen made.
 */
public final class Sharer {

    private Sharer() {
    }

    public static final class Result {

        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
