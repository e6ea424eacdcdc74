/*
 * Describes one build of a mobile app, identified by app key, platform, app name, version and
 * build id, as a Jackson data object whose public fields map straight to JSON properties. Each
 * with-method assigns one field and returns this, so a build can be put together in a single
 * chain. No field is checked, so any of them may stay null.
 */
package com.appdynamics.eum.dto.mobile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Extra JSON properties are ignored on read. Unlike EUMCrashGroup, this class sets no inclusion
 * rule, so how null fields are written is left to the mapper's settings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EUMMobileAppBuild {

    public static final String MEDIA_TYPE = "application/vnd.appd.eum.mobile.app.build";
    public static final String MEDIA_TYPE_JSON = MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST = MEDIA_TYPE_JSON + ";v=2.0";

    public String eumAppKey;
    public String eumMobilePlatform;
    public String mobileAppName;
    public String mobileAppVersion;
    public String mobileAppBuildId;

    public EUMMobileAppBuild() {
    }

    public EUMMobileAppBuild withEumAppKey(String eumAppKey) {
        this.eumAppKey = eumAppKey;
        return this;
    }

    public EUMMobileAppBuild withEumMobilePlatform(String eumMobilePlatform) {
        this.eumMobilePlatform = eumMobilePlatform;
        return this;
    }

    public EUMMobileAppBuild withMobileAppName(String mobileAppName) {
        this.mobileAppName = mobileAppName;
        return this;
    }

    public EUMMobileAppBuild withMobileAppVersion(String mobileAppVersion) {
        this.mobileAppVersion = mobileAppVersion;
        return this;
    }

    public EUMMobileAppBuild withMobileAppBuildId(String mobileAppBuildId) {
        this.mobileAppBuildId = mobileAppBuildId;
        return this;
    }

    /**
     * Each value is printed in single quotes, and an unset field shows as 'null'.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("EUMMobileAppBuild{");
        sb.append("eumAppKey='").append(eumAppKey).append('\'');
        sb.append(", eumMobilePlatform='").append(eumMobilePlatform).append('\'');
        sb.append(", mobileAppName='").append(mobileAppName).append('\'');
        sb.append(", mobileAppVersion='").append(mobileAppVersion).append('\'');
        sb.append(", mobileAppBuildId='").append(mobileAppBuildId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
