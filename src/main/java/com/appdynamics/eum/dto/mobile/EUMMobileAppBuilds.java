/*
 * Wraps a list of EUMMobileAppBuild entries under one JSON property, mobileAppBuilds, exchanged
 * under the media type ending +json;v=2.0.
 */
package com.appdynamics.eum.dto.mobile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EUMMobileAppBuilds {

    public static final String MEDIA_TYPE = "application/vnd.appd.eum.mobile.app.builds";
    public static final String MEDIA_TYPE_JSON = MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST = MEDIA_TYPE_JSON + ";v=2.0";

    public List<EUMMobileAppBuild> mobileAppBuilds;

    public EUMMobileAppBuilds() {
    }

    /**
     * Stores the given list itself, not a copy; passing null leaves the property null.
     */
    public EUMMobileAppBuilds withMobileAppBuilds(List<EUMMobileAppBuild> mobileAppBuilds) {
        this.mobileAppBuilds = mobileAppBuilds;
        return this;
    }

    /**
     * Each build in the list prints through its own toString.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EUMMobileAppBuilds{");
        sb.append("mobileAppBuilds=").append(mobileAppBuilds);
        sb.append('}');
        return sb.toString();
    }
}
