package com.appdynamics.ui.eum.impl.common.configuration;

import com.appdynamics.eumcloud.configuration.dto.EUMCloudRequestMatchRule;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudStringMatch;
import com.appdynamics.ui.api.eum.common.configuration.EventServiceIncludeRule;
import com.appdynamics.ui.api.eum.common.configuration.IncludeNamingRuleCriteria;
import com.appdynamics.ui.api.eum.common.configuration.IncludeRule;
import com.appdynamics.ui.api.eum.common.configuration.URLMatchCriteria;
import com.appdynamics.ui.api.eum.common.configuration.URLMatchRuleBase;
import com.appdynamics.ui.api.eum.web.configuration.AjaxIncludeNamingRuleCriteria;
import com.appdynamics.ui.api.eum.web.configuration.AjaxURLMatchCriteria;
import com.appdynamics.ui.api.eum.web.configuration.BasePageIncludeNamingRuleCriteria;
import com.appdynamics.ui.api.eum.web.configuration.BasePageURLMatchCriteria;
import com.appdynamics.ui.api.eum.web.configuration.VirtualPageIncludeNamingRuleCriteria;
import com.appdynamics.ui.api.eum.web.configuration.VirtualPageURLMatchCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the URL match rules of the end user monitoring configuration to the rule objects of the
 * UI and back. The kind of page (base page, virtual page, AJAX) is chosen by the criteria class
 * the caller passes; the naming criteria of include rules follow the same kind.
 */
public final class URLMatchRulesMapperUtil {

    private URLMatchRulesMapperUtil() {
    }

    /**
     * Returns a new, changeable list with one rule of the given class for each stored rule, in the
     * stored order. A null array gives an empty list.
     */
    public static <R extends URLMatchRuleBase> List<R> mapConfigRulesToDTOs(EUMCloudRequestMatchRule[] configRules,
            Class<R> ruleClass, Class<? extends URLMatchCriteria> criteriaClass) {
        List<R> dtos = new ArrayList<R>();
        if (configRules == null) {
            return dtos;
        }
        for (EUMCloudRequestMatchRule configRule : configRules) {
            if (configRule == null) {
                continue;
            }
            R dto = newInstance(ruleClass);
            dto.setName(configRule.getName());
            dto.setEnabled(configRule.isEnabled());
            dto.setPriority(configRule.getPriority());
            dto.setMatchOnURL(getUrlMatchCriteria(configRule.getMatchOnURL(), criteriaClass));
            dto.setMatchOnMobileApplicationName(getUrlMatchCriteria(configRule.getMatchOnMobileApplicationName(), URLMatchCriteria.class));
            if (dto instanceof IncludeRule) {
                ((IncludeRule) dto).setPageNamingConfig(URLNamingRulesMapperUtil.mapConfigNamingRuleToDTO(
                        configRule.getPageNamingConfig(), namingCriteriaClassFor(criteriaClass)));
            } else if (dto instanceof EventServiceIncludeRule) {
                ((EventServiceIncludeRule) dto).setSamplePercentage(configRule.getPercent());
            }
            dtos.add(dto);
        }
        return dtos;
    }

    /**
     * Appends one stored rule for each rule of the UI to the given list. A null list of rules
     * appends nothing.
     */
    public static void mapDTOsToConfigRules(List<? extends URLMatchRuleBase> dtos, List<EUMCloudRequestMatchRule> configRules) {
        if (dtos == null) {
            return;
        }
        for (URLMatchRuleBase dto : dtos) {
            if (dto != null) {
                configRules.add(mapDTOToConfigRule(dto));
            }
        }
    }

    public static EUMCloudRequestMatchRule mapDTOToConfigRule(URLMatchRuleBase dto) {
        EUMCloudRequestMatchRule configRule = new EUMCloudRequestMatchRule();
        configRule.setName(dto.getName());
        configRule.setEnabled(dto.isEnabled());
        configRule.setPriority(dto.getPriority());
        configRule.setMatchOnURL(getEumCloudStringMatch(dto.getMatchOnURL()));
        configRule.setMatchOnMobileApplicationName(getEumCloudStringMatch(dto.getMatchOnMobileApplicationName()));
        if (dto instanceof IncludeRule) {
            configRule.setPageNamingConfig(URLNamingRulesMapperUtil.mapDTOToConfigNamingRule(((IncludeRule) dto).getPageNamingConfig()));
        } else if (dto instanceof EventServiceIncludeRule) {
            Integer samplePercentage = ((EventServiceIncludeRule) dto).getSamplePercentage();
            if (samplePercentage != null) {
                configRule.setPercent(samplePercentage);
            }
        }
        return configRule;
    }

    /**
     * The match of the UI for a stored string match; null when nothing is stored.
     */
    public static <T extends URLMatchCriteria> T getUrlMatchCriteria(EUMCloudStringMatch stringMatch, Class<T> criteriaClass) {
        if (stringMatch == null) {
            return null;
        }
        T criteria = newInstance(criteriaClass);
        criteria.setMatchType(stringMatch.getType());
        criteria.setMatchPattern(stringMatch.getValue());
        return criteria;
    }

    /**
     * The stored string match for a match of the UI; null when the UI sent none.
     */
    public static EUMCloudStringMatch getEumCloudStringMatch(URLMatchCriteria criteria) {
        if (criteria == null) {
            return null;
        }
        EUMCloudStringMatch stringMatch = new EUMCloudStringMatch();
        stringMatch.setType(criteria.getMatchType());
        stringMatch.setValue(criteria.getMatchPattern());
        return stringMatch;
    }

    private static Class<? extends IncludeNamingRuleCriteria> namingCriteriaClassFor(Class<? extends URLMatchCriteria> criteriaClass) {
        if (AjaxURLMatchCriteria.class.isAssignableFrom(criteriaClass)) {
            return AjaxIncludeNamingRuleCriteria.class;
        }
        if (VirtualPageURLMatchCriteria.class.isAssignableFrom(criteriaClass)) {
            return VirtualPageIncludeNamingRuleCriteria.class;
        }
        if (BasePageURLMatchCriteria.class.isAssignableFrom(criteriaClass)) {
            return BasePageIncludeNamingRuleCriteria.class;
        }
        return IncludeNamingRuleCriteria.class;
    }

    static <T> T newInstance(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + type.getName(), e);
        }
    }
}
