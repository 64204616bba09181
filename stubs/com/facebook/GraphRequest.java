package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * STAND-IN for the Facebook SDK's graph request (the service is not rebuilt here): without a
 * signed-in user nothing can be posted, so executeAsync answers, on the main looper, with an
 * error response.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final Callback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mCallback = callback;
    }

    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public Bundle getParameters() {
        return mParameters;
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        String message = mAccessToken == null ? "not signed in" : "graph service unavailable";
        GraphResponse response = new GraphResponse(new FacebookRequestError(message + ": " + mGraphPath));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mCallback != null) mCallback.onCompleted(response);
        });
    }
}
