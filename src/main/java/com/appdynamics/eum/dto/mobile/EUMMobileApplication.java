/*
 * Identifies a mobile application by account name, app key, platform and app name. It is a Jackson
 * data object with chained with-setters and a JSON media type ending +json;v=2.0.
 */
package com.appdynamics.eum.dto.mobile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EUMMobileApplication {

    public static final String MEDIA_TYPE = "application/vnd.appd.eum.mobile.application";
    public static final String MEDIA_TYPE_JSON = MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST = MEDIA_TYPE_JSON + ";v=2.0";

    /**
     * All four fields are plain strings with no validation, so any of them may be null after
     * reading JSON that omits it.
     */
    public String eumAccountName;
    public String eumAppKey;
    public String eumMobilePlatform;
    public String mobileAppName;

    /**
     * The public no-argument constructor lets Jackson create the object before it fills the
     * fields.
     */
    public EUMMobileApplication() {
    }

    public EUMMobileApplication withEumAppKey(String eumAppKey) {
        this.eumAppKey = eumAppKey;
        return this;
    }

    public EUMMobileApplication withEumMobilePlatform(String eumMobilePlatform) {
        this.eumMobilePlatform = eumMobilePlatform;
        return this;
    }

    public EUMMobileApplication withMobileAppName(String mobileAppName) {
        this.mobileAppName = mobileAppName;
        return this;
    }

    public EUMMobileApplication withEumAccountName(String eumAccountName) {
        this.eumAccountName = eumAccountName;
        return this;
    }

    /**
     * Lists the fields in declaration order, each value in single quotes, so an unset field shows
     * as 'null'.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("EUMMobileApplication{");
        sb.append("eumAccountName='").append(eumAccountName).append('\'');
        sb.append(", eumAppKey='").append(eumAppKey).append('\'');
        sb.append(", eumMobilePlatform='").append(eumMobilePlatform).append('\'');
        sb.append(", mobileAppName='").append(mobileAppName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
