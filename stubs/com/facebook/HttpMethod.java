package com.facebook;

/**
 * Stand-in for the Facebook SDK's HTTP method of a Graph request. The stand-in answers requests
 * locally, so the method is only carried along.
 */
public enum HttpMethod {
    GET
}
