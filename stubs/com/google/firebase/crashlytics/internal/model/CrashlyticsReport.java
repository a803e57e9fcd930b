/*
 * Stand-in for Firebase Crashlytics' CrashlyticsReport (firebase-crashlytics is not served): the
 * report's top-level values that app.encoding writes as JSON, made with its builder.
 */
package com.google.firebase.crashlytics.internal.model;

public final class CrashlyticsReport {

    private final String sdkVersion;
    private final String gmpAppId;
    private final int platform;
    private final String installationUuid;

    private CrashlyticsReport(Builder builder) {
        sdkVersion = builder.sdkVersion;
        gmpAppId = builder.gmpAppId;
        platform = builder.platform;
        installationUuid = builder.installationUuid;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getGmpAppId() {
        return gmpAppId;
    }

    public int getPlatform() {
        return platform;
    }

    public String getInstallationUuid() {
        return installationUuid;
    }

    public static final class Builder {
        private String sdkVersion;
        private String gmpAppId;
        private int platform;
        private String installationUuid;

        public Builder setSdkVersion(String value) {
            sdkVersion = value;
            return this;
        }

        public Builder setGmpAppId(String value) {
            gmpAppId = value;
            return this;
        }

        public Builder setPlatform(int value) {
            platform = value;
            return this;
        }

        public Builder setInstallationUuid(String value) {
            installationUuid = value;
            return this;
        }

        /**
         * Nothing is checked here, so unset strings stay null and platform stays 0, whereas the
         * real AutoValue-made builder throws IllegalStateException when a required property such
         * as these is unset.
         */
        public CrashlyticsReport build() {
            return new CrashlyticsReport(this);
        }
    }
}
