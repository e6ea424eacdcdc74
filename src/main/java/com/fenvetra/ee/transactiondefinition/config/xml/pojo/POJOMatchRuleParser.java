/*
 * Turns a pojo-rule XML element into a POJOMatchRule. The class match type and name come from the
 * match-class child, and each match-method sibling adds one method name match. The display name,
 * background flag, common rule fields, split configs and an optional split-exclude are then
 * applied to the rule that getMatchRule built. parseMatchRule is the interface entry point and
 * simply delegates to parse, so both return the same rule.
 */
package com.fenvetra.ee.transactiondefinition.config.xml.pojo;

import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchTypeHelper;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.SplitConfig;
import com.fenvetra.ee.transactiondefinition.config.xml.AMatchRuleParser;
import com.fenvetra.ee.transactiondefinition.config.xml.IMatchPointRuleParser;
import com.fenvetra.ee.transactiondefinition.config.xml.ParserUtil;
import com.fenvetra.ee.util.collections.CollectionHelper;
import com.fenvetra.ee.util.string.StringOperations;
import com.fenvetra.ee.util.xml.XMLParseUtility;

import java.util.ArrayList;
import java.util.List;

public class POJOMatchRuleParser extends AMatchRuleParser implements IMatchPointRuleParser {
    /**
     * Factory hook called once per parse; a subclass can override it to return its own
     * POJOMatchRule subtype while reusing all of the parsing below.
     */
    protected POJOMatchRule getMatchRule(POJOMatchType matchClassType, StringMatch classMatch, StringMatch[] methodMatch) {
        return new POJOMatchRule(matchClassType, classMatch, methodMatch);
    }

    @Override
    public String getMatchRuleTagName() {
        return "pojo-rule";
    }

    @Override
    public IMatchPointRule parseMatchRule(Element matchRuleElement) {
        return parse(matchRuleElement);
    }

    public POJOMatchRule parse(Element pojoRuleElement) {
        Element matchClassElement = XMLParseUtility.getFirstDirectChildUnderWithName(pojoRuleElement, "match-class");
        // The type attribute of match-class is read from the element's attribute map and converted
        // to the enum by POJOMatchTypeHelper.
        POJOMatchType matchClassType = POJOMatchTypeHelper.getEnumValue(XMLParseUtility.getAttributeMapForElement(matchClassElement).get("type"));
        StringMatch classMatchData = ParserUtil.convertNode(XMLParseUtility.getFirstDirectChildUnderWithName(matchClassElement, "name"));

        String displayName = XMLParseUtility.getTextForTagForElement(pojoRuleElement, "display-name");
        // Boolean.parseBoolean gives true only for the text "true" in any case; null or any other
        // text, such as "yes", gives false.
        boolean isBackgroundTask = Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(pojoRuleElement, "background"));


        List<Element> methodMatchNodes = XMLParseUtility.getListOfDirectSiblingsUnderWithName(pojoRuleElement, "match-method");
        // The array is sized to the number of match-method elements, so a rule with none gets an
        // empty array rather than null; slots are filled in list order.
        StringMatch[] methodMatchData = new StringMatch[methodMatchNodes.size()];
        int i = 0;
        for (Element methodMatchNode : methodMatchNodes) {
            methodMatchData[i++] = ParserUtil.convertNode(XMLParseUtility.getFirstDirectChildUnderWithName(methodMatchNode, "name"));
        }
        POJOMatchRule matchRule = getMatchRule(matchClassType, classMatchData, methodMatchData);
        // Fields shared with other rule parsers are applied by the base class onto the rule that
        // was just constructed.
        parseCommon(pojoRuleElement, matchRule);
        matchRule.setDisplayName(displayName);
        matchRule.setBackgroundTask(isBackgroundTask);

        List<Element> splitConfigElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(pojoRuleElement,
                                                                                                 "split-config");
        List<SplitConfig> splitConfigList = new ArrayList<SplitConfig>();
        for (Element splitConfigElement : splitConfigElements) {
            if (splitConfigElement != null) {
                String operationTypeStr = splitConfigElement.getAttribute("type");
                // DOM getAttribute returns an empty string for a missing attribute, so an absent
                // type reaches safeParseInteger with 0 passed as the fallback.
                final int operationType = StringOperations.safeParseInteger(operationTypeStr, 0);
                String operation = splitConfigElement.getAttribute("operation");

                SplitConfig splitConfig = new SplitConfig();
                splitConfig.setSplitOperation(operation);
                splitConfig.setSplitOperationType(operationType);
                splitConfigList.add(splitConfig);
            }

        }
        // The split config is set only when at least one split-config element was read; otherwise
        // the rule keeps its own value.
        if (!splitConfigList.isEmpty())
        {
            matchRule.setSplitConfig(CollectionHelper.collectionToArray(splitConfigList, new SplitConfig[splitConfigList.size()]));
        }

        // Only the first split-exclude child is read; any further ones are ignored.
        Element excludeElement = XMLParseUtility.getFirstDirectChildUnderWithName(pojoRuleElement, "split-exclude");

        if (excludeElement != null)
        {
            matchRule.setExcludes(ParserUtil.convertNode(excludeElement));
        }

        return matchRule;
    }
}
