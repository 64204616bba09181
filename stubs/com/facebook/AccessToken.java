package com.facebook;

import java.util.Collections;
import java.util.Set;

/**
 * STAND-IN for the Facebook SDK's access token (sign-in is not rebuilt here): nobody is ever
 * signed in, so there is no current token.
 */
public class AccessToken {
    private final Set<String> mPermissions;

    private AccessToken(Set<String> permissions) {
        mPermissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public Set<String> getPermissions() {
        return Collections.unmodifiableSet(mPermissions);
    }
}
