package com.fenvetra.ee.transactiondefinition.config.xml.pojo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.SplitConfig;
import com.fenvetra.ee.transactiondefinition.config.xml.AMatchRuleGenerator;
import com.fenvetra.ee.transactiondefinition.config.xml.ParserUtil;

/**
 * Writes a POJOMatchRule as a "pojo-rule" element, in the form POJOMatchRuleParser reads.
 */
public class POJOMatchRuleGenerator extends AMatchRuleGenerator<POJOMatchRule> {

    @Override
    public String getMatchRuleTagName() {
        return "pojo-rule";
    }

    @Override
    protected void appendRule(Document document, Element ruleElement, POJOMatchRule rule) {
        Element matchClass = document.createElement("match-class");
        ruleElement.appendChild(matchClass);
        if (rule.getMatchClassType() != null) {
            matchClass.setAttribute("type", rule.getMatchClassType().name());
        }
        ParserUtil.appendStringMatch(document, matchClass, "name", rule.getClassMatch());
        appendText(document, ruleElement, "display-name", rule.getDisplayName());
        appendText(document, ruleElement, "background", rule.isBackgroundTask());
        if (rule.getMethodMatch() != null) {
            for (StringMatch methodMatch : rule.getMethodMatch()) {
                Element matchMethod = document.createElement("match-method");
                ruleElement.appendChild(matchMethod);
                ParserUtil.appendStringMatch(document, matchMethod, "name", methodMatch);
            }
        }
        if (rule.getSplitConfig() != null) {
            for (SplitConfig splitConfig : rule.getSplitConfig()) {
                Element splitElement = document.createElement("split-config");
                splitElement.setAttribute("type", Integer.toString(splitConfig.getSplitOperationType()));
                if (splitConfig.getSplitOperation() != null) {
                    splitElement.setAttribute("operation", splitConfig.getSplitOperation());
                }
                ruleElement.appendChild(splitElement);
            }
        }
        ParserUtil.appendStringMatch(document, ruleElement, "split-exclude", rule.getExcludes());
    }
}
