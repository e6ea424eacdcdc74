/*
 * Carries the configuration response for an application in three groups: browser page and AJAX
 * limits with include/exclude pattern arrays, mobile network limits and configs, and IoT settings.
 * Values are set through chained with-methods, and Jackson reads and writes them through the
 * public fields. The array setters make shallow copies and need non-null input, while the object
 * setters keep references. webEnabled is the only boxed flag, so it alone can be null; the other
 * flags default to false.
 */
package com.appdynamics.eum.dto.configuration;

import com.appdynamics.eumcloud.configuration.dto.EUMCloudMobileAgentConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudMobileAppConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudPageConfig;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

/**
 * The JSON response body of an EUM configuration request
 * <ul>
 * <li>Media Type: application/vnd.appd.eum.app.config</li>
 * </ul>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EUMApplicationConfiguration {

    /**
     * Media type identifiers for this response body; the latest one is version 2.0.
     */
    public static final String MEDIA_TYPE = "application/vnd.appd.eum.app.config";
    public static final String MEDIA_TYPE_JSON = "application/vnd.appd.eum.app.config+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST = "application/vnd.appd.eum.app.config+json;v=2.0";

    /**
     * The int limits default to 0 when no with-method or JSON value sets them.
     */
    public int pageLimit;

    public int ajaxLimit;

    public int synthPageLimit;

    /**
     * The include and exclude arrays stay null until set, and toString prints "null" for any unset
     * array.
     */
    public String[] includePages;

    public String[] excludePages;

    public String[] includeVirtualPages;

    public String[] excludeVirtualPages;

    public String[] includeIFrames;

    public String[] excludeIFrames;

    public String[] includeAJAX;

    public String[] excludeAJAX;

    /**
     * The page configuration objects here and below are held by reference, so changes made through
     * the caller's instance show up in this response.
     */
    public EUMCloudPageConfig eumCloudPageConfig;

    /**
     * Being a Boolean rather than boolean, webEnabled has three states: true, false and null when
     * it was never set.
     */
    public Boolean webEnabled;

    //mobile section
    public int mobileNetworkRequestLimit;

    /**
     * This per-app limit is stored separately from mobileNetworkRequestLimit, and nothing in this
     * class makes either one depend on the other or on mobileAppBasedNetworkRequestLimit.
     */
    public int mobileNetworkRequestPerMobileAppLimit;

    /**
     * Mobile settings reuse the EUMCloudPageConfig type, as does eumCloudIotConfig below.
     */
    public EUMCloudPageConfig eumCloudMobileConfig;

    /**
     * withMobileAppConfig copies the array, but each element object is still shared with the
     * caller.
     */
    public EUMCloudMobileAppConfig[] mobileAppConfig;

    public EUMCloudMobileAgentConfig eumCloudMobileAgentConfig;

    /**
     * The primitive mobile and IoT flags default to false when absent.
     */
    public boolean mobileEnabled;

    public boolean mobileAppBasedNetworkRequestLimit;

    //EUM IOT
    public boolean iotEnabled;

    public EUMCloudPageConfig eumCloudIotConfig;

    public EUMApplicationConfiguration withPageLimit(int limit) {
        this.pageLimit = limit;
        return this;
    }

    public EUMApplicationConfiguration withAjaxLimit(int limit) {
        this.ajaxLimit = limit;
        return this;
    }

    public EUMApplicationConfiguration withSynthPageLimit(int limit) {
        this.synthPageLimit = limit;
        return this;
    }

    /**
     * Arrays.copyOf makes a new array of the same length. A null argument throws
     * NullPointerException on pages.length, and the same holds for the other array setters.
     */
    public EUMApplicationConfiguration withIncludePages(String[] pages) {
        this.includePages = Arrays.copyOf(pages, pages.length);
        return this;
    }

    public EUMApplicationConfiguration withExcludePages(String[] pages) {
        this.excludePages = Arrays.copyOf(pages, pages.length);
        return this;
    }

    public EUMApplicationConfiguration withIncludeVirtualPages(String[] pages) {
        this.includeVirtualPages = Arrays.copyOf(pages, pages.length);
        return this;
    }

    public EUMApplicationConfiguration withExcludeVirtualPages(String[] pages) {
        this.excludeVirtualPages = Arrays.copyOf(pages, pages.length);
        return this;
    }

    public EUMApplicationConfiguration withIncludeIFrames(String[] iframes) {
        this.includeIFrames = Arrays.copyOf(iframes, iframes.length);
        return this;
    }

    public EUMApplicationConfiguration withExcludeIFrames(String[] iframes) {
        this.excludeIFrames = Arrays.copyOf(iframes, iframes.length);
        return this;
    }

    public EUMApplicationConfiguration withIncludeAJAX(String[] ajax) {
        this.includeAJAX = Arrays.copyOf(ajax, ajax.length);
        return this;
    }

    public EUMApplicationConfiguration withExcludeAJAX(String[] ajax) {
        this.excludeAJAX = Arrays.copyOf(ajax, ajax.length);
        return this;
    }

    public EUMApplicationConfiguration withPageConfig(EUMCloudPageConfig config){
        this.eumCloudPageConfig=config;
        return this;
    }

    /**
     * Null is accepted here and leaves webEnabled unset.
     */
    public EUMApplicationConfiguration withWebEnabled(Boolean enabled) { this.webEnabled= enabled; return this; }

    //mobile section
    public EUMApplicationConfiguration withMobileNetworkRequestLimit(int limit) {
        this.mobileNetworkRequestLimit = limit;
        return this;
    }

    public EUMApplicationConfiguration withMobileNetworkRequestPerMobileAppLimit(int limit) {
        this.mobileNetworkRequestPerMobileAppLimit = limit;
        return this;
    }

    public EUMApplicationConfiguration withMobilePageConfig(EUMCloudPageConfig config) {
        this.eumCloudMobileConfig=config;
        return this;
    }

    /**
     * The copy is shallow: the array is new, but the EUMCloudMobileAppConfig objects in it are the
     * caller's.
     */
    public EUMApplicationConfiguration withMobileAppConfig(EUMCloudMobileAppConfig[] config) {
        this.mobileAppConfig=Arrays.copyOf(config, config.length);
        return this;
    }

    public EUMApplicationConfiguration withMobileEnabled(boolean enabled) { this.mobileEnabled= enabled; return this; }

    public EUMApplicationConfiguration withMobileAppBasedNetworkRequestLimit(boolean value) { this.mobileAppBasedNetworkRequestLimit = value; return this; }

    //EUM IOT
    public EUMApplicationConfiguration withIotEnabled(boolean iotEnabled) { this.iotEnabled= iotEnabled; return this; }
    /**
     * The IoT page configuration is stored by reference, like the web and mobile page configs.
     */
    public EUMApplicationConfiguration withIotPageConfig(EUMCloudPageConfig config){
        this.eumCloudIotConfig=config;
        return this;
    }
    /**
     * The mobile agent configuration is stored by reference, not copied.
     */
    public EUMApplicationConfiguration withMobileAgentConfig(EUMCloudMobileAgentConfig config){
        this.eumCloudMobileAgentConfig=config;
        return this;
    }

    @Override
    public String toString() {
        // Array fields are printed by element through Arrays.toString. The virtual-page arrays and
        // eumCloudIotConfig do not appear in this string, so they must be inspected directly when
        // debugging.
        return "EUMApplicationConfiguration{" +
                "pageLimit=" + pageLimit +
                ", ajaxLimit=" + ajaxLimit +
                ", synthPageLimit=" + synthPageLimit +
                ", includePages=" + (includePages == null ? "null" : Arrays.toString(includePages)) +
                ", excludePages=" + (excludePages == null ? "null" : Arrays.toString(excludePages)) +
                ", includeIFrames=" + (includeIFrames == null ? "null" : Arrays.toString(includeIFrames)) +
                ", excludeIFrames=" + (excludeIFrames == null ? "null" : Arrays.toString(excludeIFrames)) +
                ", includeAJAX=" + (includeAJAX == null ? "null" : Arrays.toString(includeAJAX)) +
                ", excludeAJAX=" + (excludeAJAX == null ? "null" : Arrays.toString(excludeAJAX)) +
                ", eumCloudPageConfig=" + eumCloudPageConfig +
                ", webEnabled=" + webEnabled +
                ", mobileNetworkRequestLimit=" + mobileNetworkRequestLimit +
                ", mobileNetworkRequestPerMobileAppLimit=" + mobileNetworkRequestPerMobileAppLimit +
                ", eumCloudMobileConfig=" + eumCloudMobileConfig +
                ", mobileAppConfig=" + (mobileAppConfig == null ? "null" : Arrays.toString(mobileAppConfig)) +
                ", mobileEnabled=" + mobileEnabled +
                ", eumCloudMobileAgentConfig=" + eumCloudMobileAgentConfig +
                ", mobileAppBasedNetworkRequestLimit=" + mobileAppBasedNetworkRequestLimit +
                ", iotEnabled=" + iotEnabled +
                "}";
    }
}
