package com.facebook;

import android.content.Intent;

/**
 * STAND-IN for the Facebook SDK's activity-result router: no sign-in activity is ever started, so
 * no result is ever its own.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
