package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph request. There is no server: executeAsync answers at once,
 * on the calling thread, from the access token itself. The answer is an object holding the
 * token's user id as "id", since the token knows nothing else about the user; requested fields,
 * path and method do not change it. Without a token, or with an expired one, the response carries
 * an error and no object.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    /** The requested fields cannot change the answer, which only ever holds the user id. */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        GraphResponse response;
        if (accessToken == null) {
            response = new GraphResponse(null, new FacebookException("No access token"));
        } else if (accessToken.isExpired()) {
            response = new GraphResponse(null, new FacebookException("Access token expired"));
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("id", accessToken.getUserId());
                response = new GraphResponse(object, null);
            } catch (JSONException e) {
                response = new GraphResponse(null, new FacebookException(e.getMessage()));
            }
        }
        if (callback != null) {
            callback.onCompleted(response);
        }
    }
}
