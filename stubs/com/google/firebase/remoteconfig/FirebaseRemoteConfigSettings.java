// Stand-in for Firebase Remote Config's settings: built as the app builds them; the stand-in fetches from its file on every call.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        /**
         * The seconds value is ignored here; Firebase stores it.
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
