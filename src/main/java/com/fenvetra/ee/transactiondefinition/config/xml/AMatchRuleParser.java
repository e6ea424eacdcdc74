package com.fenvetra.ee.transactiondefinition.config.xml;

import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.util.xml.XMLParseUtility;

/**
 * Base of the match rule parsers: reads the fields every match rule has.
 */
public abstract class AMatchRuleParser {
    public static final String ENABLED_TAG = "enabled";
    public static final String EXCLUDED_TAG = "excluded";
    public static final String PRIORITY_TAG = "priority";

    /**
     * Sets enabled, excluded and priority of the rule from the child tags of the rule element. A
     * missing tag leaves the rule's value as it is.
     */
    protected void parseCommon(Element matchRuleElement, IMatchPointRule matchRule) {
        String enabled = XMLParseUtility.getTextForTagForElement(matchRuleElement, ENABLED_TAG);
        if (enabled != null) {
            matchRule.setEnabled(Boolean.parseBoolean(enabled.trim()));
        }
        String excluded = XMLParseUtility.getTextForTagForElement(matchRuleElement, EXCLUDED_TAG);
        if (excluded != null) {
            matchRule.setExcluded(Boolean.parseBoolean(excluded.trim()));
        }
        String priority = XMLParseUtility.getTextForTagForElement(matchRuleElement, PRIORITY_TAG);
        if (priority != null && !priority.trim().isEmpty()) {
            matchRule.setPriority(Integer.parseInt(priority.trim()));
        }
    }
}
