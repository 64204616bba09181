package com.facebook;

/** STAND-IN for the Facebook SDK's request error. */
public class FacebookRequestError {
    private final String mErrorMessage;

    public FacebookRequestError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return mErrorMessage;
    }
}
