package com.fenvetra.ee.transactiondefinition.config.xml;

import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;

/**
 * Reads the match rule of one entry point type from its XML element.
 */
public interface IMatchPointRuleParser {
    /**
     * @return the tag name of the rule element this parser reads, e.g. "pojo-rule"
     */
    String getMatchRuleTagName();

    IMatchPointRule parseMatchRule(Element matchRuleElement);
}
