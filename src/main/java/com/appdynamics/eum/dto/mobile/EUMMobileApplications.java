/*
 * Wraps a list of EUMMobileApplication objects for JSON exchange under the media type ending
 * +json;v=2.0. It has a chained setter that keeps the caller's list by reference.
 */
package com.appdynamics.eum.dto.mobile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EUMMobileApplications {

    public static final String MEDIA_TYPE = "application/vnd.appd.eum.mobile.applications";
    public static final String MEDIA_TYPE_JSON = MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST = MEDIA_TYPE_JSON + ";v=2.0";

    public List<EUMMobileApplication> mobileApplications;

    public EUMMobileApplications() {
    }

    public EUMMobileApplications withMobileApplications(List<EUMMobileApplication> mobileApplications) {
        this.mobileApplications = mobileApplications;
        return this;
    }

    /**
     * The output is labelled MobileApplications{...} rather than with the full class name. Each
     * application prints through its own toString.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MobileApplications{");
        sb.append("mobileApplications=").append(mobileApplications);
        sb.append('}');
        return sb.toString();
    }
}
