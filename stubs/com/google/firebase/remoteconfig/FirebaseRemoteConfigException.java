// Stand-in for Firebase Remote Config (its server is not available here): only what the project calls.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigException extends Exception {
    public static final int CONFIG_UPDATE_NOT_FETCHED = 1;
    private final int code;

    public FirebaseRemoteConfigException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
