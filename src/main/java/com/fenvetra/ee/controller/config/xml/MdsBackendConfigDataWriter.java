/*
 * Exports an application's backend configuration rules, stored per scope, into XML, and on import
 * reports whether a source document carries this data. onConfigObjectExport hands Application
 * entities to addAppLevelMDSConfig. That method fetches the app's import data and scopes from the
 * handler and groups the rules by scope name. It then writes a root element holding a scope list,
 * a rule list with JSON-encoded conditions, and scope-to-rule-name mappings. The grouping map is
 * built once and read by both the rule and the mapping steps. checkIfElementExists checks an
 * attribute and two nested elements to choose the batch import type.
 */
package com.fenvetra.ee.controller.config.xml;

import appdynamics.pb.Config;

import org.w3c.dom.Element;
import com.appdynamics.platform.services.config.sdk.model.BackendConfig;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportType;
import com.fenvetra.ee.controller.beans.AppImportMDSData;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class MdsBackendConfigDataWriter implements IApplicationBatchReader {
    private final XMLWriter xmlWriter;
    private final ILoggerWrapper logger;
    private final MdsConfigDataWriterHelper mdsConfigDataWriterHelper;
    private final MdsConfigImportExportHandler mdsConfigImportExportHandler;


    MdsBackendConfigDataWriter(XMLWriter xmlWriter,
                               ILoggerWrapper logger,
                               MdsConfigDataWriterHelper mdsConfigDataWriterHelper,
                               MdsConfigImportExportHandler mdsConfigImportExportHandler) {
        this.xmlWriter = xmlWriter;
        this.logger = logger;
        this.mdsConfigDataWriterHelper = mdsConfigDataWriterHelper;
        this.mdsConfigImportExportHandler = mdsConfigImportExportHandler;
    }

    public void onConfigObjectExport(Element parentEle, APersistentObject entity) throws Exception {
        // Matches only the exact Application class, since it compares classes rather than using
        // instanceof; subclasses and all other entity types produce no output.
        if(entity.getClass().equals(Application.class)) {
            addAppLevelMDSConfig(parentEle , entity.getId());
        }
    }

    @VisibleForTesting
    void addAppLevelMDSConfig(Element parent, long appId) throws Exception {

        AppImportMDSData appImportMDSData = mdsConfigImportExportHandler.getMdsAppImportData(appId);
        // A null from either lookup logs and returns before any element is created, leaving the
        // parent unchanged.
        if (appImportMDSData == null) {
            logger.log("Could not get App Import MDS data for appId: " + appId);
            return;
        }

        Config.ScopeArr scopeArr = mdsConfigImportExportHandler.getAllScopes(appId);
        if (scopeArr == null) {
            logger.log("There is no scope for appId: " + appId);
            return;
        }
        Collection<Config.Scope> scopeLists = scopeArr.getScopesList();

        // Every collection in this map is non-empty, because an entry is only created together
        // with an add. The check below therefore amounts to the map having at least one scope with
        // rules.
        Map<String, Collection<BackendConfig>> scopeNameVsBackendConfigs = buildScopeNameToBackendConfigMap(appImportMDSData, scopeLists);

        //
        // building data for scope and rules export;
        //

        boolean hasConfigs = scopeNameVsBackendConfigs.values().stream()
                .anyMatch(configs -> !configs.isEmpty());

        if (hasConfigs) {

            Element mdsBackendConfigDataRootElement = xmlWriter.createElement("mds-backend-config-data",
                    parent);

            // The full scope array goes to the helper, not only the scopes that have rules.
            Map<String, Config.Scope> scopeMap = mdsConfigDataWriterHelper.getScopeIdToScopeMap(scopeArr);

            // The scope list, rule list and mapping list are created in this order under the root
            // element.
            Element scopeListElement = xmlWriter.createElement(MdsBackendConfigImportExportConstants.SCOPE_LIST_ELEMENT,
                    mdsBackendConfigDataRootElement);
            mdsConfigDataWriterHelper.addAllScopes(xmlWriter, scopeListElement, scopeMap);

            Element ruleListElement = xmlWriter.createElement(MdsBackendConfigImportExportConstants.RULE_LIST_ELEMENT,
                    mdsBackendConfigDataRootElement);
            addAllRules(ruleListElement, scopeNameVsBackendConfigs);

            Element mappingListElement = xmlWriter.createElement(MdsBackendConfigImportExportConstants.SCOPE_RULE_MAPPING_LIST_ROOT_ELEMENT,
                    mdsBackendConfigDataRootElement);

            addScopeRuleMappings(mappingListElement, scopeNameVsBackendConfigs);
        }
        else {
            logger.log("There is no backend config rules for appId: " + appId);
        }


    }


    /**
     * A single handler call fetches the rules for all scope ids under the app's account id, and
     * each rule is filed under the name of its scope. Example: scopes A (id u1) and B (id u2),
     * with rules r1 and r2 in u1 and r3 in u2, give {A:[r1,r2], B:[r3]}. A scope with no rules
     * gets no entry.
     */
    @VisibleForTesting
    Map<String, Collection<BackendConfig>> buildScopeNameToBackendConfigMap(AppImportMDSData appImportMDSData,
                                                                            Collection<Config.Scope> scopeLists) {
        Map<String, Collection<BackendConfig>> scopeNameToBackendConfigMap = new HashMap<>();
        List<UUID> scopeUuidList = getScopeUuids(scopeLists);
        Collection<BackendConfig> backendConfigs = mdsConfigImportExportHandler
                .getBackendConfigRulesByScopes(appImportMDSData.getMdsAccountId(), scopeUuidList);

        // toMap throws IllegalStateException if two scopes share an id. UUID.fromString throws
        // IllegalArgumentException on a malformed id.
        Map<UUID, String> scopeIdToNameMap = scopeLists.stream()
                .collect(Collectors.toMap(scope -> UUID.fromString(scope.getSummary().getId()), scope -> scope.getSummary().getName()));

        for (BackendConfig backendConfig : backendConfigs) {
            UUID scopeId = backendConfig.getScopeId();
            // A rule whose scope id is not among the listed scopes gets a null name and is grouped
            // under the null key. Scopes that share a name have their rules merged under one key.
            String scopeName = scopeIdToNameMap.get(scopeId);
            scopeNameToBackendConfigMap.computeIfAbsent(scopeName, name -> new LinkedList<>()).add(backendConfig);
        }
        return scopeNameToBackendConfigMap;
    }

    /**
     * Keeps the input order; a malformed summary id throws IllegalArgumentException and aborts the
     * export.
     */
    @VisibleForTesting
    List<UUID> getScopeUuids(Collection<Config.Scope> scopeLists) {
        return scopeLists.stream()
                .map(scope -> UUID.fromString(scope.getSummary().getId()))
                .collect(Collectors.toList());
    }

    /**
     * Writes one rule element per rule across all scopes. Each carries its scope name as an
     * attribute, so the flat list still ties every rule to its scope.
     */
    @VisibleForTesting
    void addAllRules(Element rulesElement, Map<String, Collection<BackendConfig>> scopeNameVsBackendConfigs) throws Exception {
        for (Map.Entry<String, Collection<BackendConfig>> scopeNameToConfig : scopeNameVsBackendConfigs.entrySet()) {
            for (BackendConfig backendConfig: scopeNameToConfig.getValue()) {
                Element ruleRootElement = xmlWriter.createElement(
                        MdsBackendConfigImportExportConstants.RULE_ROOT_ELEMENT,
                        rulesElement);
                addRule(scopeNameToConfig.getKey(), backendConfig, ruleRootElement);
            }
        }
    }

    /**
     * Match conditions and naming configs become JSON text children. Priority, backend type, name
     * and scope name become attributes, with priority 5 written as "5".
     */
    private void addRule(String ruleScopeName, BackendConfig rule, Element parent) throws JsonProcessingException {


        String matchConditionsJson = toJson(rule.getMatchConditions());
        xmlWriter.addTextNode(
                parent,
                MdsBackendConfigImportExportConstants.RULE_MATCH_CONDITION,
                matchConditionsJson
        );

        String namingConditionsJson = toJson(rule.getNamingConfigs());
        xmlWriter.addTextNode(
                parent,
                MdsBackendConfigImportExportConstants.RULE_NAMING_CONFIG,
                namingConditionsJson
        );

        parent.setAttribute(
                MdsBackendConfigImportExportConstants.RULE_PRIORITY_ATTR,
                String.valueOf(rule.getPriority())
        );

        parent.setAttribute(
                MdsBackendConfigImportExportConstants.RULE_BACKEND_TYPE,
                rule.getBackendType()
        );


        /*
        'enabled' & 'rule-correlation-enabled' are
        written only when their value is true.
         */
        if(rule.isEnabled()) {
            parent.setAttribute(
                    MdsBackendConfigImportExportConstants.RULE_ENABLED_ATTR,
                    String.valueOf(rule.isEnabled())
            );
        }

        if(rule.isCorrelationEnabled()) {
            parent.setAttribute(
                    MdsBackendConfigImportExportConstants.RULE_CORRELATION_ENABLED,
                    String.valueOf(rule.isCorrelationEnabled())
            );
        }


        parent.setAttribute(
                MdsBackendConfigImportExportConstants.RULE_NAME_ATTR,
                rule.getName()
        );

        parent.setAttribute(
                MdsBackendConfigImportExportConstants.SCOPE_NAME,
                ruleScopeName
        );
    }

    private String toJson(Collection<?> matchConditions) throws JsonProcessingException {
        ObjectMapper objectMapper = new ObjectMapper();

        SimpleFilterProvider filterProvider = new SimpleFilterProvider();
        filterProvider.addFilter(
                "matchConditionFilter",
                SimpleBeanPropertyFilter.serializeAllExcept("id")
        );
        filterProvider.addFilter(
                "entirePropertyFilter",
                SimpleBeanPropertyFilter.serializeAllExcept("id")
        );


        objectMapper.setFilterProvider(filterProvider);
        return objectMapper.writeValueAsString(matchConditions);
    }


    /**
     * Writes one mapping element per scope name, each holding a rule child per rule that carries
     * only the rule name. Example: {A:[r1,r2]} gives one mapping with scope-name A and two rule
     * children.
     */
    private void addScopeRuleMappings(Element mappingListElement,
                                      Map<String, Collection<BackendConfig>> scopeNameVsBackendConfigs) {

        for (Map.Entry<String, Collection<BackendConfig>> entry : scopeNameVsBackendConfigs.entrySet()) {
            Element scopeRuleMappingElement = xmlWriter.createElement(MdsBackendConfigImportExportConstants.SCOPE_RULE_MAPPING_ROOT_ELEMENT,
                    mappingListElement);

            scopeRuleMappingElement.setAttribute(
                    MdsBackendConfigImportExportConstants.SCOPE_NAME_ATTR,
                    entry.getKey()
            );

            for (BackendConfig backendConfig: entry.getValue()) {
                Element ruleElement = xmlWriter.createElement(MdsBackendConfigImportExportConstants.RULE_ROOT_ELEMENT,
                                                                scopeRuleMappingElement);

                ruleElement.setAttribute(MdsBackendConfigImportExportConstants.RULE_NAME_ATTR,  backendConfig.getName());
            }
        }

    }

    /**
     * A missing or blank attribute yields false. Otherwise Boolean.parseBoolean is used, which
     * returns true only for "true" in any case, so "yes" also yields false.
     */
    private Boolean getMDSEnabledAtSource(Element appEle) {
        Boolean enabled = false;
        String enabledString = appEle.getAttribute("mds-config-enabled");
        if(!StringUtils.isBlank(enabledString)) {
            enabled = Boolean.parseBoolean(enabledString);
        }

        return enabled;
    }

    @Override
    public <T extends AEntity> List<MySQLBatchWrapper>
    onConfigObjectBatchImport(Element parentEle, MySQLBatchImportData batchImportData) throws Exception {
        return null;
    }

    /**
     * Returns MDS_BACKEND_CONFIG only when mds-config-enabled is true, the root has a direct
     * mds-data child, and that child has a direct mds-config-data child. If any step is missing,
     * the result is absent.
     */
    @Override
    public Optional<ConfigurationBatchImportType> checkIfElementExists(Element rootElement) {

        if (getMDSEnabledAtSource(rootElement)) {
            Element mdsDataRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement,
                                                "mds-data");
            if(mdsDataRootElement != null) {
                Element mdsConfigDataRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(mdsDataRootElement,
                        "mds-config-data");

                if(mdsConfigDataRootElement != null) {
                    return Optional.of(ConfigurationBatchImportType.MDS_BACKEND_CONFIG);
                }
            }
        }
        return Optional.absent();
    }

    @Override
    public void postCreate(MySQLBatchImportData batchImportData) throws Exception {
    }

}
