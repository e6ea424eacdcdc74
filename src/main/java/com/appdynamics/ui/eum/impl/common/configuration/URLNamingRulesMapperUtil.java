/*
 * Converts stored page naming settings into UI naming criteria and back, one field at a time, and
 * keeps no state of its own. mapConfigNamingRuleToDTO builds criteria of the class the caller
 * picks and derives the UI's regex and URL flags from the stored type. mapDTOToConfigNamingRule
 * writes the fields back, and when the UI set only the regex flag it puts the regex groups type
 * back. Both methods return null for null input, so a rule without naming settings stays without
 * them on either side.
 */
package com.appdynamics.ui.eum.impl.common.configuration;

import com.appdynamics.eumcloud.configuration.dto.EUMCloudPageNamingConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudRegexGroupConfig;
import com.appdynamics.ui.api.eum.common.configuration.IncludeNamingRuleCriteria;
import com.appdynamics.ui.api.eum.common.configuration.IncludeNamingRuleCriteriaConstants;
import com.appdynamics.ui.api.eum.common.configuration.URLMatchSegmentConfig;
import com.appdynamics.ui.api.eum.common.configuration.UiEumCloudRegexGroupConfig;

/**
 * Maps the page naming settings of the end user monitoring configuration to the naming criteria
 * of the UI and back. The URL segments are kept in the criteria's URL segment config, the anchor
 * segments in its anchor segment config.
 */
public final class URLNamingRulesMapperUtil {

    private URLNamingRulesMapperUtil() {
    }

    /**
     * The naming criteria of the given class for the stored naming settings; null when nothing is
     * stored.
     */
    public static <T extends IncludeNamingRuleCriteria> T mapConfigNamingRuleToDTO(EUMCloudPageNamingConfig config, Class<T> criteriaClass) {
        if (config == null) {
            return null;
        }
        // Creation goes through reflection, so the criteria class needs a no-argument constructor;
        // otherwise newInstance throws IllegalArgumentException.
        T criteria = URLMatchRulesMapperUtil.newInstance(criteriaClass);
        criteria.setUseProtocol(config.isShowProtocol());
        criteria.setUseDomainName(config.isShowDomainName());
        criteria.setDomainNameType(config.getDomainNameType());
        criteria.setQueryStringMatch(config.getQueryStringMatch());
        criteria.setType(config.getType());
        // Comparing from the constant side also works when the stored type is null. A REGEX_GROUPS
        // type gives useRegex true and useURL false, any other non-null type gives the reverse,
        // and a null type sets both flags to false.
        boolean useRegex = IncludeNamingRuleCriteriaConstants.REGEX_GROUPS.equals(config.getType());
        criteria.setUseRegex(useRegex);
        criteria.setUseURL(config.getType() != null && !useRegex);
        // The stored anchor type is turned into the UI string with toString, and null stays null.
        criteria.setAnchorType(config.getAnchorType() == null ? null : config.getAnchorType().toString());

        // URL and anchor segment configs are always created, even when no stored segment value is
        // set, so the UI never gets null segment configs from this method.
        URLMatchSegmentConfig urlSegments = new URLMatchSegmentConfig();
        urlSegments.setFirstNSegments(config.getFirstNSegments());
        urlSegments.setLastNSegments(config.getLastNSegments());
        urlSegments.setSegmentNumbers(config.getSegmentNumbers());
        criteria.setUrlMatchSegments(urlSegments);

        URLMatchSegmentConfig anchorSegments = new URLMatchSegmentConfig();
        anchorSegments.setFirstNSegments(config.getAnchorFirstNSegments());
        anchorSegments.setLastNSegments(config.getAnchorLastNSegments());
        // Anchor segment numbers are copied only when they are stored as an int array. For null or
        // any other form, the anchor segment config keeps whatever a new URLMatchSegmentConfig
        // starts with.
        if (config.getAnchorSegmentNumbers() instanceof int[]) {
            anchorSegments.setSegmentNumbers((int[]) config.getAnchorSegmentNumbers());
        }
        criteria.setAnchorMatchSegments(anchorSegments);

        // With no stored regex group config, the criteria's regex group config is not set at all,
        // rather than set to an empty one.
        EUMCloudRegexGroupConfig regexGroupConfig = config.getRegexGroupConfig();
        if (regexGroupConfig != null) {
            UiEumCloudRegexGroupConfig uiRegexGroupConfig = new UiEumCloudRegexGroupConfig();
            uiRegexGroupConfig.regexp = regexGroupConfig.getRegexp();
            uiRegexGroupConfig.groups = regexGroupConfig.getGroups();
            criteria.setRegexGroupConfig(uiRegexGroupConfig);
        }
        return criteria;
    }

    /**
     * The stored naming settings for the naming criteria of the UI; null when the UI sent none.
     */
    public static EUMCloudPageNamingConfig mapDTOToConfigNamingRule(IncludeNamingRuleCriteria criteria) {
        if (criteria == null) {
            return null;
        }
        EUMCloudPageNamingConfig config = new EUMCloudPageNamingConfig();
        config.setShowProtocol(criteria.isUseProtocol());
        config.setShowDomainName(criteria.isUseDomainName());
        config.setDomainNameType(criteria.getDomainNameType());
        config.setQueryStringMatch(criteria.getQueryStringMatch());
        // An explicit type always wins. A null type becomes REGEX_GROUPS only when the regex flag
        // is set, which undoes the derivation in the opposite mapping, so a regex rule survives a
        // round trip. A null type without the flag is stored as null.
        String type = criteria.getType();
        if (type == null && criteria.isUseRegex()) {
            type = IncludeNamingRuleCriteriaConstants.REGEX_GROUPS;
        }
        config.setType(type);
        config.setAnchorType(criteria.getAnchorType());

        // When the UI sends no segment config, the stored first, last and numbered segment fields
        // stay as a new EUMCloudPageNamingConfig has them.
        URLMatchSegmentConfig urlSegments = criteria.getUrlMatchSegments();
        if (urlSegments != null) {
            config.setFirstNSegments(urlSegments.getFirstNSegments());
            config.setLastNSegments(urlSegments.getLastNSegments());
            config.setSegmentNumbers(urlSegments.getSegmentNumbers());
        }
        URLMatchSegmentConfig anchorSegments = criteria.getAnchorMatchSegments();
        if (anchorSegments != null) {
            config.setAnchorFirstNSegments(anchorSegments.getFirstNSegments());
            config.setAnchorLastNSegments(anchorSegments.getLastNSegments());
            config.setAnchorSegmentNumbers(anchorSegments.getSegmentNumbers());
        }
        UiEumCloudRegexGroupConfig uiRegexGroupConfig = criteria.getRegexGroupConfig();
        if (uiRegexGroupConfig != null) {
            // The regexp and groups are copied from the UI object's public fields into a new
            // stored group config, and no other field of it is set.
            EUMCloudRegexGroupConfig regexGroupConfig = new EUMCloudRegexGroupConfig();
            regexGroupConfig.setRegexp(uiRegexGroupConfig.regexp);
            regexGroupConfig.setGroups(uiRegexGroupConfig.groups);
            config.setRegexGroupConfig(regexGroupConfig);
        }
        return config;
    }
}
