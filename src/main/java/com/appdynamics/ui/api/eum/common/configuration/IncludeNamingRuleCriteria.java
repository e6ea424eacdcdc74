package com.appdynamics.ui.api.eum.common.configuration;

import com.appdynamics.ui.api.eum.web.configuration.AjaxIncludeNamingRuleCriteria;
import com.appdynamics.ui.api.eum.web.configuration.BasePageIncludeNamingRuleCriteria;
import com.appdynamics.ui.api.eum.web.configuration.VirtualPageIncludeNamingRuleCriteria;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Arrays;

/**
 * The type Include naming rule criteria.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "classType")
@JsonSubTypes({
        // Subtypes are chosen by classType, and the base class lists itself so plain criteria can
        // be read back. Under Jackson's default settings, a payload without classType cannot be
        // read.
        @JsonSubTypes.Type(value = AjaxIncludeNamingRuleCriteria.class, name = "ajaxIncludeNamingRuleCriteria"),
        @JsonSubTypes.Type(value = BasePageIncludeNamingRuleCriteria.class, name = "basePageIncludeNamingRuleCriteria"),
        @JsonSubTypes.Type(value = VirtualPageIncludeNamingRuleCriteria.class, name = "virtualPageIncludeNamingRuleCriteria"),
        @JsonSubTypes.Type(value = IncludeNamingRuleCriteria.class, name = "includeNamingRuleCriteria")
})
@UiCodeGen
@TSCodeGen(exclude = true)
public class IncludeNamingRuleCriteria {
    private boolean useProtocol;
    private boolean useDomainName;
    private boolean useURL;
    private boolean useRegex;
    // Meant to hold one of the IncludeNamingRuleCriteriaConstants names; nothing here enforces
    // that.
    private String type; // the field type
    private String anchorType; // the field type
    // May be null; toString handles that case separately.
    private URLMatchSegmentConfig urlMatchSegments; // the naming config fields
    private URLMatchSegmentConfig anchorMatchSegments; // the naming config fields
    private UiEumCloudRegexGroupConfig regexGroupConfig;
    private String domainNameType; // either sub, full, or other config.
    // Stored and returned by reference, so callers who edit the array change this object.
    private String[] queryStringMatch;

    /**
     * Returns the default values for the page naming rules
     *
     * @return IncludeNamingRuleCriteria
     */
    public static IncludeNamingRuleCriteria getDefaultPageNamingRuleCriteria() {
        // set the default naming config
        IncludeNamingRuleCriteria defPageNamingConfig = new IncludeNamingRuleCriteria();
        // Pages default to naming by the first two URL segments. All other fields keep Java
        // defaults: protocol, domain name, URL and regex flags are false, and the rest are null.
        defPageNamingConfig.setType(IncludeNamingRuleCriteriaConstants.FIRST_N_SEGMENTS);
        // Set on the field directly, not through the setter. Each call builds a new object, so
        // callers may change the result freely.
        defPageNamingConfig.urlMatchSegments = new URLMatchSegmentConfig();
        defPageNamingConfig.urlMatchSegments.setFirstNSegments(2);
        return defPageNamingConfig;
    }

    /**
     * Returns the default values for the virtual page naming rules
     *
     * @return IncludeNamingRuleCriteria
     */
    public static IncludeNamingRuleCriteria getDefaultVirtualPageNamingConfig() {
        // set the default naming config
        IncludeNamingRuleCriteria defVirtualPageNamingConfig = new IncludeNamingRuleCriteria();
        // Virtual pages set both type and anchorType: one URL segment plus two anchor segments.
        // The anchor settings are what set this apart from the page default.
        defVirtualPageNamingConfig.setType(IncludeNamingRuleCriteriaConstants.FIRST_N_SEGMENTS);
        defVirtualPageNamingConfig.setAnchorType(IncludeNamingRuleCriteriaConstants.FIRST_N_SEGMENTS);
        defVirtualPageNamingConfig.urlMatchSegments = new URLMatchSegmentConfig();
        defVirtualPageNamingConfig.urlMatchSegments.setFirstNSegments(1);
        defVirtualPageNamingConfig.anchorMatchSegments = new URLMatchSegmentConfig();
        defVirtualPageNamingConfig.anchorMatchSegments.setFirstNSegments(2);
        return defVirtualPageNamingConfig;
    }

    /**
     * Is use regex boolean.
     *
     * @return the boolean
     */
    public boolean isUseRegex() {
        return useRegex;
    }

    /**
     * Sets use regex.
     *
     * @param useRegex the use regex
     */
    public void setUseRegex(boolean useRegex) {
        this.useRegex = useRegex;
    }

    /**
     * Gets type.
     *
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * Sets type.
     *
     * @param type the type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gets anchor naming type.
     *
     * @return Type Anchor type.
     */
    public String getAnchorType() {
        return this.anchorType;
    }

    /**
     * Sets anchor naming type.
     *
     * @param type Anchor type String.
     */
    public void setAnchorType(String type) {
        this.anchorType = type;
    }


    /**
     * Is use protocol boolean.
     *
     * @return the boolean
     */
    public boolean isUseProtocol() {
        return useProtocol;
    }

    /**
     * Sets use protocol.
     *
     * @param useProtocol the use protocol
     */
    public void setUseProtocol(boolean useProtocol) {
        this.useProtocol = useProtocol;
    }

    /**
     * Is use domain name boolean.
     *
     * @return the boolean
     */
    public boolean isUseDomainName() {
        return useDomainName;
    }

    /**
     * Sets use domain name.
     *
     * @param useDomainName the use domain name
     */
    public void setUseDomainName(boolean useDomainName) {
        this.useDomainName = useDomainName;
    }

    /**
     * Is use url boolean.
     *
     * @return the boolean
     */
    public boolean isUseURL() {
        return useURL;
    }

    /**
     * Sets use url.
     *
     * @param useURL the use url
     */
    public void setUseURL(boolean useURL) {
        this.useURL = useURL;
    }

    /**
     * Gets domain name type.
     *
     * @return the domain name type
     */
    public String getDomainNameType() {
        return domainNameType;
    }

    /**
     * Sets domain name type.
     *
     * @param domainNameType the domain name type
     */
    public void setDomainNameType(String domainNameType) {
        this.domainNameType = domainNameType;
    }

    /**
     * Gets url match segments.
     *
     * @return the url match segments
     */
    public URLMatchSegmentConfig getUrlMatchSegments() {
        return urlMatchSegments;
    }

    /**
     * Sets url match segments.
     *
     * @param urlMatchSegments the url match segments
     */
    public void setUrlMatchSegments(URLMatchSegmentConfig urlMatchSegments) {
        this.urlMatchSegments = urlMatchSegments;
    }

    /**
     * Gets anchor match segments.
     *
     * @return the anchor match segments
     */
    public URLMatchSegmentConfig getAnchorMatchSegments() {
        return anchorMatchSegments;
    }

    /**
     * Sets anchor match segments.
     *
     * @param anchorMatchSegments the anchor match segments
     */
    public void setAnchorMatchSegments(URLMatchSegmentConfig anchorMatchSegments) {
        this.anchorMatchSegments = anchorMatchSegments;
    }

    /**
     * Gets regex group config.
     *
     * @return the regex group config
     */
    public UiEumCloudRegexGroupConfig getRegexGroupConfig() {
        return regexGroupConfig;
    }

    /**
     * Sets regex group config.
     *
     * @param regexGroupConfig the regex group config
     */
    public void setRegexGroupConfig(UiEumCloudRegexGroupConfig regexGroupConfig) {
        this.regexGroupConfig = regexGroupConfig;
    }

    /**
     * Gets query string match.
     *
     * @return the query string match
     */
    public String[] getQueryStringMatch() {
        return queryStringMatch;
    }

    /**
     * Sets query string match.
     *
     * @param queryStringMatch the query string match
     */
    public void setQueryStringMatch(String[] queryStringMatch) {
        this.queryStringMatch = queryStringMatch;
    }

    // useURL, useRegex, anchorType and anchorMatchSegments are not printed, so two criteria that
    // differ only in those print the same.
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("IncludeNamingRuleCriteria");
        sb.append("{type='").append(type).append('\'');
        // urlMatchSegments may be null, so its parts are printed only when present.
        if (urlMatchSegments == null) {
            sb.append(", urlMatchSegments=null");
        } else {
            sb.append(", firstNSegments=").append(urlMatchSegments.getFirstNSegments());
            sb.append(", lastNSegments=").append(urlMatchSegments.getLastNSegments());
            // When segmentNumbers is present, nothing follows the '=' here and the loop appends
            // the numbers comma-separated; for {3, 5} the output is segmentNumbers=3, 5.
            sb.append(", segmentNumbers=").append(urlMatchSegments.getSegmentNumbers() == null ? "null" : "");
            // The null check sits in the loop condition, so a null array skips the loop instead of
            // throwing.
            for (int i = 0; urlMatchSegments.getSegmentNumbers() != null && i < urlMatchSegments.getSegmentNumbers().length; i++) {
                sb.append((i == 0) ? "" : ", ").append(urlMatchSegments.getSegmentNumbers()[i]);
            }
        }
        // Uses the config's own toString; a null config prints as null.
        sb.append(", regexGroupConfig=").append(regexGroupConfig);
        // The printed labels showProtocol and showDomainName stand for the fields useProtocol and
        // useDomainName.
        sb.append(", showProtocol=").append(useProtocol);
        sb.append(", showDomainName=").append(useDomainName);
        sb.append(", domainNameType='").append(domainNameType).append('\'');
        // Arrays.asList gives the element values, where appending the array itself would print
        // only its type and identity hash.
        sb.append(", queryStringMatch=").append(queryStringMatch == null ? "null" : Arrays.asList(queryStringMatch).toString());
        sb.append('}');
        return sb.toString();
    }
}
