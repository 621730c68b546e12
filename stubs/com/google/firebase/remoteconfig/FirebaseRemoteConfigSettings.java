// Stand-in for Firebase Remote Config (its server is not available here): only what the project calls.
package com.google.firebase.remoteconfig;

/**
 * Every fetch here reads the server file, so no setting is kept.
 */
public class FirebaseRemoteConfigSettings {

    public static class Builder {

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
