/*
 * Holds the settings for building page names: whether to show the protocol and the domain, a
 * domain name type, query string matches, a naming type, first and last segment counts, explicit
 * segment numbers, a regex group config and an anchor counterpart for several of these. Each field
 * has a setter and a getter, and two static factories return fresh instances filled only with Java
 * field defaults.
 */
package com.appdynamics.eumcloud.configuration.dto;

import java.io.Serializable;

public class EUMCloudPageNamingConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean showProtocol;
    private boolean showDomainName;
    private String domainNameType;
    private String[] queryStringMatch;
    private String type;
    /**
     * The anchor type is typed as Object, unlike the String naming type, so any value can be
     * stored here and readers must cast it.
     */
    private Object anchorType;
    /**
     * Segment counts are primitive ints starting at 0, so an unset count and an explicit 0 look
     * the same.
     */
    private int firstNSegments;
    private int lastNSegments;
    /**
     * Starts null; a config that never calls setRegexGroupConfig returns null from
     * getRegexGroupConfig.
     */
    private EUMCloudRegexGroupConfig regexGroupConfig;
    private int anchorFirstNSegments;
    private int anchorLastNSegments;
    /**
     * Stored as an Object, while segmentNumbers is an int[], so the anchor and non-anchor segment
     * lists may hold different kinds of values.
     */
    private Object anchorSegmentNumbers;
    private int[] segmentNumbers;

    public void setShowProtocol(boolean showProtocol) {
        this.showProtocol = showProtocol;
    }

    public void setShowDomainName(boolean showDomainName) {
        this.showDomainName = showDomainName;
    }

    public void setDomainNameType(String domainNameType) {
        this.domainNameType = domainNameType;
    }

    /**
     * Stores the array reference, so edits the caller makes afterwards also change this config.
     */
    public void setQueryStringMatch(String[] queryStringMatch) {
        this.queryStringMatch = queryStringMatch;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAnchorType(Object anchorType) {
        this.anchorType = anchorType;
    }

    public void setFirstNSegments(int firstNSegments) {
        this.firstNSegments = firstNSegments;
    }

    public void setLastNSegments(int lastNSegments) {
        this.lastNSegments = lastNSegments;
    }

    public void setRegexGroupConfig(EUMCloudRegexGroupConfig regexGroupConfig) {
        this.regexGroupConfig = regexGroupConfig;
    }

    public void setAnchorFirstNSegments(int anchorFirstNSegments) {
        this.anchorFirstNSegments = anchorFirstNSegments;
    }

    public void setAnchorLastNSegments(int anchorLastNSegments) {
        this.anchorLastNSegments = anchorLastNSegments;
    }

    public void setAnchorSegmentNumbers(Object anchorSegmentNumbers) {
        this.anchorSegmentNumbers = anchorSegmentNumbers;
    }

    public void setSegmentNumbers(int[] segmentNumbers) {
        this.segmentNumbers = segmentNumbers;
    }


    /**
     * @return a new instance with the default settings
     */
    public static EUMCloudPageNamingConfig getDefaultPageNamingConfig() {
        // The config has both show flags false, every string, array and object null, and every
        // count 0.
        return new EUMCloudPageNamingConfig();
    }

    /**
     * @return a new instance with the default settings
     */
    public static EUMCloudPageNamingConfig getDefaultVirtualPageNamingConfig() {
        // This builds exactly the same content as getDefaultPageNamingConfig, as a separate new
        // object, so the page and virtual page defaults compare equal field by field but never
        // share state.
        return new EUMCloudPageNamingConfig();
    }

    public boolean isShowProtocol() {
        return showProtocol;
    }

    public boolean isShowDomainName() {
        return showDomainName;
    }

    public String getDomainNameType() {
        return domainNameType;
    }

    public String[] getQueryStringMatch() {
        return queryStringMatch;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns Object, so a caller must cast it, and a cast to the wrong type throws
     * ClassCastException at that point.
     */
    public Object getAnchorType() {
        return anchorType;
    }

    public int getFirstNSegments() {
        return firstNSegments;
    }

    public int getLastNSegments() {
        return lastNSegments;
    }

    /**
     * Returns the stored array itself, so changes to its elements change this config.
     */
    public int[] getSegmentNumbers() {
        return segmentNumbers;
    }

    public EUMCloudRegexGroupConfig getRegexGroupConfig() {
        return regexGroupConfig;
    }

    public int getAnchorFirstNSegments() {
        return anchorFirstNSegments;
    }

    public int getAnchorLastNSegments() {
        return anchorLastNSegments;
    }

    public Object getAnchorSegmentNumbers() {
        return anchorSegmentNumbers;
    }
}
