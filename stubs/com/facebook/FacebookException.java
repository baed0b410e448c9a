package com.facebook;

/**
 * Stand-in for the Facebook SDK's unchecked error type. It only carries a message; the stand-in
 * raises it for a Graph request made without a usable access token.
 */
public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
