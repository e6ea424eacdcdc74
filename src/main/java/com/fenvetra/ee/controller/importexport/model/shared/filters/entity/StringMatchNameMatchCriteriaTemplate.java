/*
 * Criteria subtype, tagged CustomEntities in JSON, describing a match by string expression, with a
 * list of regex group numbers, an inverse flag, a match type string and per-property criteria
 * keyed by property name.
 */
package com.fenvetra.ee.controller.importexport.model.shared.filters.entity;

import com.fenvetra.ee.controller.importexport.model.shared.PropertyMatchCriteriaTemplate;

import java.util.List;
import java.util.Map;

public class StringMatchNameMatchCriteriaTemplate extends EntityMatchCriteriaTemplate {

    private String stringMatchExpression;
    private List<Integer> regexGroups;
    /**
     * A primitive, so it reads as false when the JSON omits it, unlike the nullable list and map
     * fields.
     */
    private boolean inverse;
    /**
     * Kept as a free string, so an unknown match type passes JSON parsing unchecked here.
     */
    private String stringMatchType;
    /**
     * Keyed by property name; Jackson reads the keys as plain strings.
     */
    private Map<String, PropertyMatchCriteriaTemplate> propertyMatchCriteriaByPropertyName;

    public String getStringMatchExpression() {
        return stringMatchExpression;
    }

    public void setStringMatchExpression(String stringMatchExpression) {
        this.stringMatchExpression = stringMatchExpression;
    }

    public List<Integer> getRegexGroups() {
        return regexGroups;
    }

    public void setRegexGroups(List<Integer> regexGroups) {
        this.regexGroups = regexGroups;
    }

    public boolean isInverse() {
        return inverse;
    }

    public void setInverse(boolean inverse) {
        this.inverse = inverse;
    }

    public String getStringMatchType() {
        return stringMatchType;
    }

    public void setStringMatchType(String stringMatchType) {
        this.stringMatchType = stringMatchType;
    }

    public Map<String, PropertyMatchCriteriaTemplate> getPropertyMatchCriteriaByPropertyName() {
        return propertyMatchCriteriaByPropertyName;
    }

    public void setPropertyMatchCriteriaByPropertyName(Map<String, PropertyMatchCriteriaTemplate> propertyMatchCriteriaByPropertyName) {
        this.propertyMatchCriteriaByPropertyName = propertyMatchCriteriaByPropertyName;
    }
}
