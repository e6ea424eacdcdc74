/*
 * Converts scope definitions between XML elements and scope builders on import, and loads the
 * rules and scopes already stored for an application so imported items can be matched to them.
 * parseScopesFromXml walks each scope element under scope-list. extractScopeFromXml builds one
 * scope from its attributes, reusing the ID and version of a stored scope with the same name.
 * getTierShortSummaries turns tier-name children into tier references by looking the names up in a
 * name-to-ID map. getExistingRules and getExistingScopes fetch the stored data through the shared
 * handler.
 */
package com.fenvetra.ee.controller.config.xml;

import appdynamics.pb.Config;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import org.w3c.dom.Element;
import com.appdynamics.platform.configuration.translation.TranslationConstants;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.config.model.ConfigMetadata;
import com.appdynamics.platform.services.config.model.ConfigRuleNaturalKey;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.util.xml.XMLParseUtility;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

@Singleton
class MdsConfigDataReaderHelper {

    private static final String SCOPE_ROOT_ELEMENT = "scope";
    private static final String SCOPE_TYPE_ATTR = "scope-type";
    private static final String SCOPE_NAME_ATTR = "scope-name";
    private static final String SCOPE_DESCRIPTION_ATTR = "scope-description";
    private static final String SCOPE_VERSION_ATTR = "scope-version";

    private static final String INCLUDED_TIERS_ELEMENT = "included-tiers";
    private static final String EXCLUDED_TIERS_ELEMENT = "excluded-tiers";
    private static final String TIER_NAME_ELEMENT = "tier-name";

    /**
     * Static, so every instance shares one handler; it is filled by the static injection the
     * import/export module requests for this class, and getExistingRules and getExistingScopes
     * depend on it being set before they run.
     */
    @Inject
    private static MdsConfigImportExportHandler mdsConfigImportExportHandler;

    @Inject
    public MdsConfigDataReaderHelper() {
    }

    @VisibleForTesting
    MdsConfigDataReaderHelper(MdsConfigImportExportHandler mdsConfigImportExportHandler) {
        MdsConfigDataReaderHelper.mdsConfigImportExportHandler = mdsConfigImportExportHandler;
    }


    /**
     * Returns null when the scope-name or scope-type attribute is blank. A type string that is not
     * a constant name of Config.Scope.Type makes valueOf throw, as does a non-numeric version;
     * parseScopesFromXml catches these and skips that scope.
     */
    private Config.Scope extractScopeFromXml(Element scopeRootElement, String accountId,
                                             Map<String, Config.Scope> existingScopeNameToScopeMap, Map<String, String> tierNameToTierIdMap) {
        String scopeName = scopeRootElement.getAttribute(SCOPE_NAME_ATTR);
        if (StringUtils.isBlank(scopeName)) {
            return null;
        }

        Config.Scope.Builder builder = Config.Scope.newBuilder();

        // process and set scope type
        String scopeTypeString = scopeRootElement.getAttribute(SCOPE_TYPE_ATTR);
        if (StringUtils.isBlank(scopeTypeString)) {
            return null;
        }

        Config.Scope.Type scopeType = Config.Scope.Type.valueOf(scopeTypeString);
        builder.setType(scopeType);

        CommonModel.ObjectSummary.Builder builderSummary = CommonModel.ObjectSummary.newBuilder();
        builderSummary.setName(scopeName);

        // match existing scope by imported scope name and set appropriate Id
        if (existingScopeNameToScopeMap.containsKey(scopeName)) {
            // Scope exists, reuse scope ID
            Config.Scope scopeToBeUpdated = existingScopeNameToScopeMap.get(scopeName);
            // A name already stored wins over the XML: the stored ID and version are kept and any
            // scope-version attribute is ignored, so the import updates that scope instead of
            // creating a second one.
            builderSummary.setId(scopeToBeUpdated.getSummary().getId());
            // update version from existing scope
            builder.setVersion(scopeToBeUpdated.getVersion());
        } else {
            // Scope does not exist, create new UUID
            builderSummary.setId(UUID.randomUUID().toString());
            // set version if present in config
            String versionString = scopeRootElement.getAttribute(SCOPE_VERSION_ATTR);
            // New scopes get a fresh random UUID above, and their version stays unset unless the
            // XML gives one; for example scope-version="3" sets 3.
            if (!StringUtils.isBlank(versionString)) {
                builder.setVersion(Integer.parseInt(versionString));
            }
        }

        builderSummary.setAccountId(accountId);

        String description = scopeRootElement.getAttribute(SCOPE_DESCRIPTION_ATTR);
        if (!StringUtils.isBlank(description)) {
            builderSummary.setDescription(description);
        }


        builderSummary.setType(TranslationConstants.SCOPE_TYPE);

        builder.setSummary(builderSummary);
        // Add included / excluded tiers as per Scope Type
        switch (scopeType) {
            // Only these two types carry tier lists: SELECTED_TIERS reads included-tiers and
            // ALL_TIERS_IN_APP_EXCEPT reads excluded-tiers. Any other type, or a missing list
            // element, leaves both lists empty.
            case SELECTED_TIERS:
                Element includedTiersRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(scopeRootElement, INCLUDED_TIERS_ELEMENT);
                if (includedTiersRootElement != null) {
                    // add tier short summaries by matching tier name
                    builder.addAllIncludedTiers(getTierShortSummaries(includedTiersRootElement, tierNameToTierIdMap, accountId));
                }
                break;
            case ALL_TIERS_IN_APP_EXCEPT:
                Element excludedTiersRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(scopeRootElement, EXCLUDED_TIERS_ELEMENT);
                if (excludedTiersRootElement != null) {
                    // add tier short summaries by matching tier name
                    builder.addAllExcludedTiers(getTierShortSummaries(excludedTiersRootElement, tierNameToTierIdMap, accountId));
                }
                break;
            default:
                break;
        }

        return builder.build();
    }

    /**
     * Tier names that are blank or absent from tierNameToIdMap are dropped without notice; for
     * example names A and B with the map {A→t1} give one summary named A with ID t1. Returns an
     * empty list, not null, when there are no tier-name children.
     */
    private List<CommonModel.ObjectShortSummary> getTierShortSummaries(Element listRootElement,
                                                                       Map<String, String> tierNameToIdMap, String accountId) {
        List<CommonModel.ObjectShortSummary> shortSummaryList = new LinkedList<>();

        List<Element> tierNameElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(listRootElement, TIER_NAME_ELEMENT);
        if (tierNameElements != null && !tierNameElements.isEmpty()) {
            for (Element tierNameElement : tierNameElements) {
                String tierName = XMLParseUtility.getElementValue(tierNameElement);
                if (StringUtils.isBlank(tierName)) {
                    continue;
                }

                String tierId = tierNameToIdMap.get(tierName);
                if (StringUtils.isBlank(tierId)) {
                    continue;
                }

                // Construct the ObjectShortSummary and add in the final list
                CommonModel.ObjectShortSummary.Builder builder = CommonModel.ObjectShortSummary.newBuilder();
                builder.setAccountId(accountId);
                builder.setName(tierName);
                builder.setId(tierId);
                builder.setType(TranslationConstants.TIER_TYPE);

                shortSummaryList.add(builder.build());
            }
        }
        return shortSummaryList;
    }


    /**
     * A later scope element with the same name replaces the earlier one in the map. When
     * extraction returned null because the type was blank, that null is still stored under the
     * name, and the writer's addAllScopes skips such entries.
     */
    private void writeScopeNameToScopeMap(Element scopeRootElement, Map<String, Config.Scope> scopeNameToScopeMap,
                                          Config.Scope scope) {
        String scopeName = scopeRootElement.getAttribute(SCOPE_NAME_ATTR);
        if (scopeName == null) {
            return;
        }

        scopeNameToScopeMap.put(scopeName, scope);
    }

    /**
     * Returns a one-entry immutable map for the name: the stored scope if there is one, otherwise
     * a new one. buildScope runs before getOrDefault is called, so a fresh UUID scope is built
     * even when it is then discarded, and a null name makes the immutable builder throw.
     */
    Map<String, Config.Scope> getScopeMap(String scopeName, String accountId, Map<String, Config.Scope> existingScopeNameToScopeMap) {
        ImmutableMap.Builder<String, Config.Scope> resultMap = ImmutableMap.builder();
        resultMap.put(scopeName, existingScopeNameToScopeMap.getOrDefault(scopeName, buildScope(scopeName, accountId)));
        return resultMap.build();
    }

    /**
     * Builds a minimal scope with a random ID, a name and an account but no type, version or
     * tiers. Its summary type comes from ConfigMetadata, unlike the TranslationConstants type used
     * for scopes read from XML.
     */
    private Config.Scope buildScope(String scopeName, String accountId) {
        return Config.Scope.newBuilder()
                .setSummary(CommonModel.ObjectSummary.newBuilder()
                        .setId(UUID.randomUUID().toString())
                        .setType(ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID.getIdString())
                        .setAccountId(accountId)
                        .setName(scopeName)
                        .build())
                .build();
    }

    /*
     * Scopes are keyed by imported scope name
     */
    Map<String, Config.Scope> parseScopesFromXml(Element parentEle, String accountId, Map<String, Config.Scope> existingScopeNameToScopeMap,
                                                 Map<String, String> tierNameToTierIdMap, ILoggerWrapper logger) {
        // Returns a mutable map, empty when there is no scope-list child. Each scope element is
        // handled in its own try block, so one bad scope is logged and the rest still load.
        Map<String, Config.Scope> scopeNameToScopeMap = new HashMap<>();
        Element scopeListElement = XMLParseUtility.getFirstDirectChildUnderWithName(parentEle, "scope-list");
        if (scopeListElement == null) {
            return scopeNameToScopeMap;
        }


        List<Element> scopeElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(scopeListElement, SCOPE_ROOT_ELEMENT);
        for (Element scopeRootElement : scopeElements) {
            if (scopeRootElement == null) {
                continue;
            }

            try {
                Config.Scope scope = extractScopeFromXml(scopeRootElement, accountId, existingScopeNameToScopeMap, tierNameToTierIdMap);
                writeScopeNameToScopeMap(scopeRootElement, scopeNameToScopeMap, scope);
            } catch (Exception ex) {
                logger.log("Exception: " + ex.getMessage() + " while extracting scope", ex);
            }
        }
        return scopeNameToScopeMap;
    }


    /**
     * Keys each stored rule by the application's UUID entity ID, rule name and description. Rules
     * with no summary name or a blank name are left out, and a later rule with the same key
     * replaces an earlier one. A null reply from the handler gives an empty map.
     */
    Map<ConfigRuleNaturalKey, Config.Rule> getExistingRules(long legacyAppId, String appId) {
        Map<ConfigRuleNaturalKey, Config.Rule> existingRulesMap = new HashMap<>();
        // get all existing rules summary mapping by app id
        Config.RuleScopeSummaryMappingArr rules = mdsConfigImportExportHandler.getAllRulesSummary(legacyAppId);

        if (rules != null) {
            List<Config.RuleScopeSummaryMapping> mappings = rules.getRuleScopeSummaryMappingsList();
            if (mappings != null && !mappings.isEmpty()) {
                // Converted once outside the loop because every key shares the same application
                // ID.
                UuidEntityId uuidEntityId = UuidEntityId.safeGetUUIDEntityId(appId);
                for (Config.RuleScopeSummaryMapping mapping : mappings) {
                    String ruleName = "";
                    String ruleDescription = null;
                    if (mapping.hasRule()) {
                        Config.Rule rule = mapping.getRule();
                        //populate existing rules
                        if (rule.hasSummary() && rule.getSummary().hasName()) {
                            ruleName = rule.getSummary().getName();
                            ruleDescription = rule.getSummary().getDescription();
                        }
                        if (!StringUtils.isBlank(ruleName)) {
                            existingRulesMap.put(new ConfigRuleNaturalKey(uuidEntityId, ruleName, ruleDescription), rule);
                        }
                    }
                }
            }
        }
        return existingRulesMap;
    }


    /**
     * Keys the stored scopes by summary name so imported names can be matched against them. When
     * two stored scopes share a name only the last one is kept, and a null reply gives an empty
     * map.
     */
    Map<String, Config.Scope> getExistingScopes(long legacyAppId) {
        Map<String, Config.Scope> existingScopesMap = new HashMap<>();
        // get all existing scopes by app id
        Config.ScopeArr scopeArr = mdsConfigImportExportHandler.getAllScopes(legacyAppId);

        if (scopeArr != null) {
            for (Config.Scope scope : scopeArr.getScopesList()) {
                existingScopesMap.put(scope.getSummary().getName(), scope);
            }
        }
        return existingScopesMap;
    }

    /**
     * Wraps the entity ID and account into a reference typed as an application entity.
     */
    CommonModel.ObjectReference generateMdsApplicationRef(String entityId, String accountId) {
        return CommonModel.ObjectReference.newBuilder()
                .setId(entityId)
                .setAccountId(accountId)
                .setType(TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString()).build();
    }
}
