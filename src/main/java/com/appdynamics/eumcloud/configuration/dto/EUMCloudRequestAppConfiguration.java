/*
 * Holds the end-user-monitoring settings for one application as a plain mutable bean: keys,
 * numeric limits, include and exclude pattern lists for pages, virtual pages, iframes and AJAX
 * calls, and separate web, mobile and IoT sections. Each method is a direct getter or setter over
 * one field, with no checks, defaults or derived values, so whatever a caller sets is exactly what
 * a later reader gets. Nothing in the class ties fields together; any link between an enabled flag
 * and its section config is left to the code that fills or reads it.
 */
package com.appdynamics.eumcloud.configuration.dto;

public class EUMCloudRequestAppConfiguration {
    private String eumApplicationKey;
    private String eumLicenseKey;
    /**
     * The int limits start at 0 when never set, so a reader cannot tell an unset limit from an
     * explicit zero.
     */
    private int pageLimit;
    private int ajaxLimit;
    private int synthPageLimit;
    /**
     * The include and exclude arrays stay null until set, and each getter returns the stored array
     * itself, so a caller that edits a returned array also changes this object's state.
     */
    private String[] includePages;
    private String[] excludePages;
    private String[] includeVirtualPages;
    private String[] excludeVirtualPages;
    private String[] includeIFrames;
    private String[] excludeIFrames;
    private String[] includeAJAX;
    private String[] excludeAJAX;
    /**
     * The same EUMCloudPageConfig type is used for the web section here and for the mobile and IoT
     * sections below, each in its own field that is null until set.
     */
    private EUMCloudPageConfig eumCloudPageConfig;
    /**
     * A boxed Boolean, unlike the mobile and IoT flags, so it is null when never set, and unboxing
     * the result of getWebEnabled() into a boolean then throws NullPointerException.
     */
    private Boolean webEnabled;
    private int mobileNetworkRequestLimit;
    /**
     * Stored independently of mobileNetworkRequestLimit; setting one never changes the other.
     */
    private int mobileNetworkRequestPerMobileAppLimit;
    private EUMCloudPageConfig eumCloudMobileConfig;
    /**
     * Per-app mobile settings, null until set and returned by reference like the pattern arrays.
     */
    private EUMCloudMobileAppConfig[] mobileAppConfig;
    private EUMCloudMobileAgentConfig mobileAgentConfig;
    /**
     * These two flags have package access, so classes in the same package can read or write them
     * without the accessors; both default to false.
     */
    boolean mobileEnabled;
    boolean mobileAppBasedNetworkRequestLimit;
    /**
     * A primitive boolean, so an IoT flag that was never set reads as false, not null.
     */
    private boolean iotEnabled;
    private EUMCloudPageConfig eumCloudIoTConfig;

    public boolean isMobileAppBasedNetworkRequestLimit() {
        return mobileAppBasedNetworkRequestLimit;
    }

    public void setMobileAppBasedNetworkRequestLimit(boolean mobileAppBasedNetworkRequestLimit) {
        this.mobileAppBasedNetworkRequestLimit = mobileAppBasedNetworkRequestLimit;
    }

    public String getEumLicenseKey() {
        return eumLicenseKey;
    }

    public void setEumLicenseKey(String eumLicenseKey) {
        this.eumLicenseKey = eumLicenseKey;
    }

    public String getEumApplicationKey() {
        return eumApplicationKey;
    }

    public void setEumApplicationKey(String eumApplicationKey) {
        this.eumApplicationKey = eumApplicationKey;
    }

    public String[] getIncludePages() {
        return includePages;
    }

    public void setIncludePages(String[] includePages) {
        this.includePages = includePages;
    }

    public String[] getExcludePages() {
        return excludePages;
    }

    public void setExcludePages(String[] excludePages) {
        this.excludePages = excludePages;
    }

    public String[] getIncludeVirtualPages() {
        return includeVirtualPages;
    }

    public void setIncludeVirtualPages(String[] includeVirtualPages) {
        this.includeVirtualPages = includeVirtualPages;
    }

    public String[] getExcludeVirtualPages() {
        return excludeVirtualPages;
    }

    public void setExcludeVirtualPages(String[] excludeVirtualPages) {
        this.excludeVirtualPages = excludeVirtualPages;
    }

    public int getPageLimit() {
        return pageLimit;
    }

    public void setPageLimit(int pageLimit) {
        this.pageLimit = pageLimit;
    }

    public String[] getIncludeIFrames() {
        return includeIFrames;
    }

    public void setIncludeIFrames(String[] includeIFrames) {
        this.includeIFrames = includeIFrames;
    }

    public String[] getExcludeIFrames() {
        return excludeIFrames;
    }

    public void setExcludeIFrames(String[] excludeIFrames) {
        this.excludeIFrames = excludeIFrames;
    }

    public String[] getIncludeAJAX() {
        return includeAJAX;
    }

    public void setIncludeAJAX(String[] includeAJAX) {
        this.includeAJAX = includeAJAX;
    }

    public String[] getExcludeAJAX() {
        return excludeAJAX;
    }

    public void setExcludeAJAX(String[] excludeAJAX) {
        this.excludeAJAX = excludeAJAX;
    }

    public int getAjaxLimit() {
        return ajaxLimit;
    }

    public void setAjaxLimit(int ajaxLimit) {
        this.ajaxLimit = ajaxLimit;
    }

    public int getSynthPageLimit() {
        return synthPageLimit;
    }

    public void setSynthPageLimit(int synthPageLimit) {
        this.synthPageLimit = synthPageLimit;
    }

    /**
     * Can return null when the flag was never set; see the field.
     */
    public Boolean getWebEnabled() {
        return webEnabled;
    }

    public void setWebEnabled(Boolean webEnabled) {
        this.webEnabled = webEnabled;
    }



    public int getMobileNetworkRequestLimit() {
        return mobileNetworkRequestLimit;
    }



    public void setMobileNetworkRequestLimit(int mobileNetworkRequestLimit) {
        this.mobileNetworkRequestLimit = mobileNetworkRequestLimit;
    }

    public int getMobileNetworkRequestPerMobileAppLimit() {
        return mobileNetworkRequestPerMobileAppLimit;
    }

    public void setMobileNetworkRequestPerMobileAppLimit(int mobileNetworkRequestPerMobileAppLimit) {
        this.mobileNetworkRequestPerMobileAppLimit = mobileNetworkRequestPerMobileAppLimit;
    }

    public EUMCloudPageConfig getEumCloudPageConfig() {
        return eumCloudPageConfig;
    }

    public void setEumCloudPageConfig(EUMCloudPageConfig eumCloudPageConfig) {
        this.eumCloudPageConfig = eumCloudPageConfig;
    }

    public EUMCloudPageConfig getEumCloudMobileConfig() {
        return eumCloudMobileConfig;
    }

    public void setEumCloudMobileConfig(EUMCloudPageConfig eumCloudMobileConfig) {
        this.eumCloudMobileConfig = eumCloudMobileConfig;
    }

    public EUMCloudMobileAppConfig[] getMobileAppConfig() {
        return mobileAppConfig;
    }

    public void setMobileAppConfig(EUMCloudMobileAppConfig[] mobileAppConfig) {
        this.mobileAppConfig = mobileAppConfig;
    }

    public boolean isMobileEnabled() {
        return mobileEnabled;
    }

    public void setMobileEnabled(boolean mobileEnabled) {
        this.mobileEnabled = mobileEnabled;
    }

    public boolean isIotEnabled() {
        return iotEnabled;
    }

    public void setIotEnabled(boolean iotEnabled) {
        this.iotEnabled = iotEnabled;
    }

    public EUMCloudPageConfig getEumCloudIoTConfig() {
        return eumCloudIoTConfig;
    }

    public void setEumCloudIoTConfig(EUMCloudPageConfig eumCloudIoTConfig) {
        this.eumCloudIoTConfig = eumCloudIoTConfig;
    }

    public EUMCloudMobileAgentConfig getMobileAgentConfig() {
        return mobileAgentConfig;
    }

    public void setMobileAgentConfig(EUMCloudMobileAgentConfig mobileAgentConfig) {
        this.mobileAgentConfig = mobileAgentConfig;
    }
}
