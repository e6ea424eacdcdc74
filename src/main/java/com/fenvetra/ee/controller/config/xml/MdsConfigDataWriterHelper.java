/*
 * Writes scopes and scope-to-rule mappings as XML elements for export, mirroring what the reader
 * helper parses, and builds ID lookup maps from stored scopes and rule mappings. Scopes are
 * written by name with tiers listed only by name, so on import the tier IDs are resolved again
 * from those names. addAllScopes can also fill a caller's scope-ID-to-name map as it writes, which
 * lets the scope IDs held by rules be turned into names.
 */
package com.fenvetra.ee.controller.config.xml;

import appdynamics.pb.Config;

import org.w3c.dom.Element;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Singleton;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
class MdsConfigDataWriterHelper {

    private static final String SCOPE_RULE_MAPPING_ROOT_ELEMENT = "scope-rule-mapping";
    private static final String RULE_ROOT_ELEMENT = "rule";
    private static final String RULE_NAME_ATTR = "rule-name";
    private static final String RULE_DESCRIPTION_ATTR = "rule-description";

    private static final String SCOPE_ROOT_ELEMENT = "scope";
    private static final String SCOPE_NAME_ATTR = "scope-name";
    private static final String SCOPE_TYPE_ATTR = "scope-type";
    private static final String SCOPE_DESCRIPTION_ATTR = "scope-description";
    private static final String SCOPE_VERSION_ATTR = "scope-version";
    private static final String INCLUDED_TIERS_ELEMENT = "included-tiers";
    private static final String EXCLUDED_TIERS_ELEMENT = "excluded-tiers";
    private static final String TIER_NAME_ELEMENT = "tier-name";

    /**
     * Writes one scope-rule-mapping element per map entry, in the map's iteration order, with a
     * rule child per rule carrying its name and description. An empty rule list still yields a
     * mapping element with no children.
     */
    void addScopeRuleMappings(XMLWriter xmlWriter, Element mappingListElement, Map<String, List<Config.Rule>> scopeNameToRulesMap) {
        for (Map.Entry<String, List<Config.Rule>> entry : scopeNameToRulesMap.entrySet()) {
            Element scopeRuleMappingtElement = xmlWriter.createElement(SCOPE_RULE_MAPPING_ROOT_ELEMENT, mappingListElement);
            scopeRuleMappingtElement.setAttribute(SCOPE_NAME_ATTR, entry.getKey());
            for (Config.Rule rule : entry.getValue()) {
                Element ruleElement = xmlWriter.createElement(RULE_ROOT_ELEMENT, scopeRuleMappingtElement);
                ruleElement.setAttribute(RULE_DESCRIPTION_ATTR, rule.getSummary().getDescription());
                ruleElement.setAttribute(RULE_NAME_ATTR, rule.getSummary().getName());
            }
        }
    }

    /**
     * Convenience form for callers that do not need the scope ID-to-name map; a throwaway map is
     * passed in.
     */
    void addAllScopes(XMLWriter xmlWriter, Element scopeListElement, Map<String, Config.Scope> scopeMap) {
        addAllScopes(xmlWriter, scopeListElement, scopeMap, new HashMap<>());
    }

    void addAllScopes(XMLWriter xmlWriter, Element scopeListElement, Map<String, Config.Scope> scopeMap, Map<String, String> scopeIdToScopeNameMap) {
        // Null scopes, such as those the reader stores for a scope element with no type, are
        // skipped. Every other scope gets its element before addScope checks its type.
        for (Config.Scope scope : scopeMap.values()) {
            if (scope != null) {
                Element scopeRootElement = xmlWriter.createElement(SCOPE_ROOT_ELEMENT, scopeListElement);
                addScope(xmlWriter, scope, scopeRootElement, scopeIdToScopeNameMap);
            }
        }
    }

    /**
     * A scope with no type returns at once, leaving the bare scope element already attached by
     * addAllScopes. The ID-to-name entry is written only when the summary has a name, so unnamed
     * scopes cannot be looked up by ID later.
     */
    private void addScope(XMLWriter xmlWriter, Config.Scope scope, Element parent, Map<String, String> scopeIdToScopeNameMap) {
        if (!scope.hasType()) {
            return;
        }

        Config.Scope.Type type = scope.getType();
        parent.setAttribute(SCOPE_TYPE_ATTR, type.name());

        if (scope.hasVersion()) {
            parent.setAttribute(SCOPE_VERSION_ATTR, String.valueOf(scope.getVersion()));
        }


        // set scope name
        if (scope.hasSummary()) {
            CommonModel.ObjectSummary scopeSummary = scope.getSummary();
            if (scopeSummary.hasName()) {
                parent.setAttribute(SCOPE_NAME_ATTR, scopeSummary.getName());
                // also record scope id to scope name
                scopeIdToScopeNameMap.put(scopeSummary.getId(), scopeSummary.getName());
            }
            if (scopeSummary.hasDescription()) {
                parent.setAttribute(SCOPE_DESCRIPTION_ATTR, scopeSummary.getDescription());
            }
        }


        // The tier list element is always created for these two types, even when there are no
        // tiers, and the reader accepts an empty list; tiers without a name are left out.
        switch (type) {
            case SELECTED_TIERS:
                Element includedTiersRootElement = xmlWriter.createElement(INCLUDED_TIERS_ELEMENT, parent);
                List<CommonModel.ObjectShortSummary> includedTiers = scope.getIncludedTiersList();
                if (includedTiers != null && !includedTiers.isEmpty()) {
                    for (CommonModel.ObjectShortSummary includedTier : includedTiers) {
                        if (includedTier != null && includedTier.hasName()) {
                            xmlWriter.addTextNode(includedTiersRootElement, TIER_NAME_ELEMENT, includedTier.getName());
                        }
                    }
                }
                break;
            case ALL_TIERS_IN_APP_EXCEPT:
                Element excludedTiersRootElement = xmlWriter.createElement(EXCLUDED_TIERS_ELEMENT, parent);
                List<CommonModel.ObjectShortSummary> excludedTiers = scope.getExcludedTiersList();
                if (excludedTiers != null && !excludedTiers.isEmpty()) {
                    for (CommonModel.ObjectShortSummary excludedTier : excludedTiers) {
                        if (excludedTier != null && excludedTier.hasName()) {
                            xmlWriter.addTextNode(excludedTiersRootElement, TIER_NAME_ELEMENT, excludedTier.getName());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Method to get Scope ID vs Scope Name Map from rule-scope mapping
     */
    Map<String, String> getScopeIdToScopeNameMap(List<Config.RuleScopeSummaryMapping> mappings) {
        // Every scope short summary of every mapping is added; a scope ID seen more than once
        // keeps the name from the last mapping that lists it.
        Map<String, String> scopeIdToScopeNameMap = new HashMap<>();
        for (Config.RuleScopeSummaryMapping mapping : mappings) {
            for (CommonModel.ObjectShortSummary scopeShortSummary : mapping.getScopeSummariesList()) {
                scopeIdToScopeNameMap.put(scopeShortSummary.getId(), scopeShortSummary.getName());
            }
        }

        return scopeIdToScopeNameMap;
    }


    /**
     * Retrieves scope id vs Config.Scope map
     * @param scopeArr Config Scopes
     * @return ScopeId vs Config.Scope map
     */
    Map<String, Config.Scope> getScopeIdToScopeMap(Config.ScopeArr scopeArr) {
        // Scopes without a summary or ID are left out. The immutable builder throws when two
        // scopes share an ID, so scopeArr must hold distinct IDs.
        ImmutableMap.Builder<String, Config.Scope> scopeMap = ImmutableMap.builder();

        // Iterate through all scopes and put into map
        List<Config.Scope> scopeList = scopeArr.getScopesList();
        for (Config.Scope scope : scopeList) {
            if (scope.hasSummary()) {
                CommonModel.ObjectSummary summary = scope.getSummary();
                if (summary.hasId()) {
                    scopeMap.put(summary.getId(), scope);
                }
            }
        }

        return scopeMap.build();
    }


}
