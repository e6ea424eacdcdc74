/*
 * Converts JMX metric rule collections and their rules between the controller's DTOs and the UI's
 * editable objects. Create, update, copy, delete and import requests are passed on to the JMX
 * config manager. Each write converts the UI object with toDto, sends it, and converts the
 * manager's result back with toUi, so the caller gets what the manager returned rather than its
 * own input. Enum-valued fields travel as strings in the DTOs: they are written with name() in one
 * direction and read with UiConfigDtoUtil.byName in the other. The manager is fetched from the
 * injector on each use, and the class holds no state.
 */
package com.appdynamics.ui.apm.impl.config.jmx;

import com.appdynamics.ui.api.apm.config.jmx.JmxConfigConstants;
import com.appdynamics.ui.api.apm.config.jmx.JmxConfigUiService;
import com.appdynamics.ui.api.apm.config.jmx.UiJmxAttributeDefinition;
import com.appdynamics.ui.api.apm.config.jmx.UiJmxMetricRule;
import com.appdynamics.ui.api.apm.config.jmx.UiJmxMetricRuleCollection;
import com.appdynamics.ui.api.apm.config.jmx.UiMBeanQuery;
import com.appdynamics.ui.api.apm.config.jmx.UiMetricAggregatorType;
import com.appdynamics.ui.api.apm.config.jmx.UiMetricClusterRollupType;
import com.appdynamics.ui.api.apm.config.jmx.UiMetricTimeRollupType;
import com.appdynamics.ui.api.apm.config.jmx.UiQueryExpression;
import com.appdynamics.ui.api.apm.config.jmx.UiQueryExpressionType;
import com.appdynamics.ui.api.apm.config.jmx.UiQueryLogicalOperator;
import com.appdynamics.ui.apm.impl.util.UiConfigDtoUtil;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.jmx.JMXAttributeDefinition;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRule;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRuleCollection;
import com.fenvetra.ee.controller.api.dto.jmx.MBeanQuery;
import com.fenvetra.ee.controller.api.dto.jmx.QueryExpression;
import com.fenvetra.ee.controller.api.services.model.IJMXConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The JMX metric rule collections of an application and their rules, as the UI edits them.
 */
public class JmxConfigUiServiceImpl extends AUiService implements JmxConfigUiService {

    @Override
    public List<UiJmxMetricRuleCollection> getRuleCollectionsForApplication(long applicationId) throws Exception {
        // A null array from the manager yields an empty list rather than null.
        List<UiJmxMetricRuleCollection> collections = new ArrayList<UiJmxMetricRuleCollection>();
        JMXMetricRuleCollection[] dtos = getJmxConfigManager().getRuleCollectionsForApplication(applicationId);
        if (dtos != null) {
            for (JMXMetricRuleCollection dto : dtos) {
                collections.add(toUi(dto));
            }
        }
        return collections;
    }

    @Override
    public UiJmxMetricRuleCollection createRuleCollection(UiJmxMetricRuleCollection jmxMetricRuleCollection) throws Exception {
        // toDto carries the collection's children, so rules nested in the UI collection are sent
        // along with it.
        return toUi(getJmxConfigManager().createRuleCollection(toDto(jmxMetricRuleCollection)));
    }

    @Override
    public UiJmxMetricRuleCollection updateRuleCollection(UiJmxMetricRuleCollection jmxMetricRuleCollection) throws Exception {
        return toUi(getJmxConfigManager().updateRuleCollection(toDto(jmxMetricRuleCollection)));
    }

    @Override
    public UiJmxMetricRuleCollection copyRuleCollection(long jmxMetricRuleCollectionId, String newName) throws Exception {
        // The manager makes the copy from the stored collection; only the collection's id and the
        // new name are sent.
        return toUi(getJmxConfigManager().copyRuleCollection(jmxMetricRuleCollectionId, newName));
    }

    @Override
    public void deleteRuleCollections(long... ruleCollectionIds) throws Exception {
        // The varargs ids are passed on as an array, so a call with no ids sends an empty array.
        getJmxConfigManager().deleteRuleCollections(ruleCollectionIds);
    }

    @Override
    public void deleteRules(long... ruleIds) throws Exception {
        getJmxConfigManager().deleteRules(ruleIds);
    }

    @Override
    public UiJmxMetricRule createRule(UiJmxMetricRule rule) throws Exception {
        // A single rule goes out without an applicationId, because only the collection conversion
        // sets one; its jmxCollectionId is what ties it to a collection.
        return toUi(getJmxConfigManager().createRule(toDto(rule)));
    }

    @Override
    public UiJmxMetricRule updateRule(UiJmxMetricRule rule) throws Exception {
        // The reply is converted back, so the version and any other fields the UI shows come from
        // the manager's stored rule.
        return toUi(getJmxConfigManager().updateRule(toDto(rule)));
    }

    /**
     * The body names the uploaded configuration file by its token.
     */
    @Override
    public void importUploadedConfig(String uploadedConfig, long applicationId) throws Exception {
        getJmxConfigManager().importUploadedConfig(uploadedConfig, applicationId);
    }

    @Override
    public boolean isEUM10DataPresent(long applicationId) throws Exception {
        // This check and the next are answered by the application manager, not the JMX config
        // manager.
        return getUIServiceLocator().getApplicationManager().isEUM10DataPresent(applicationId);
    }

    @Override
    public boolean isMobileEumEnabled() throws Exception {
        return getUIServiceLocator().getApplicationManager().isMobileEumEnabled();
    }

    /**
     * The collection's rules are those it carries, else those the manager keeps for it.
     */
    private UiJmxMetricRuleCollection toUi(JMXMetricRuleCollection dto) throws Exception {
        UiJmxMetricRuleCollection ui = new UiJmxMetricRuleCollection();
        ui.id = dto.getId();
        ui.version = dto.getVersion();
        // The type is always the collection constant here, and rules get the rule constant;
        // neither toDto reads the type back.
        ui.type = JmxConfigConstants.JMX_METRIC_RULE_COLLECTION;
        ui.name = dto.getName();
        ui.description = dto.getDescription();
        ui.enabled = dto.isEnabled();
        ui.applicationId = dto.getApplicationId();
        // Rules embedded in the DTO are used as they are. Otherwise one extra manager call per
        // collection loads them, so listing N collections without embedded rules makes N further
        // calls.
        JMXMetricRule[] rules = dto.getJmxRules() != null ? dto.getJmxRules() : getJmxConfigManager().getRules(dto.getId());
        ui.children = new ArrayList<UiJmxMetricRule>();
        if (rules != null) {
            for (JMXMetricRule rule : rules) {
                ui.children.add(toUi(rule));
            }
        }
        return ui;
    }

    private static JMXMetricRuleCollection toDto(UiJmxMetricRuleCollection ui) {
        JMXMetricRuleCollection dto = new JMXMetricRuleCollection();
        dto.setId(ui.id);
        dto.setVersion(ui.version);
        dto.setName(ui.name);
        dto.setDescription(ui.description);
        dto.setEnabled(ui.enabled);
        dto.setApplicationId(ui.applicationId);
        // With null children the DTO's rules are left unset, while an empty list sends an empty
        // array. Each rule takes the collection's applicationId, which the rule conversion alone
        // does not set.
        if (ui.children != null) {
            JMXMetricRule[] rules = new JMXMetricRule[ui.children.size()];
            for (int i = 0; i < rules.length; i++) {
                rules[i] = toDto(ui.children.get(i));
                rules[i].setApplicationId(ui.applicationId);
            }
            dto.setJmxRules(rules);
        }
        return dto;
    }

    /**
     * Unlike the collection conversion, this makes no manager calls, so it can be static.
     */
    private static UiJmxMetricRule toUi(JMXMetricRule dto) {
        UiJmxMetricRule ui = new UiJmxMetricRule();
        ui.id = dto.getId();
        ui.version = dto.getVersion();
        ui.jmxCollectionId = dto.getJmxCollectionId();
        ui.type = JmxConfigConstants.JMX_METRIC_RULE;
        ui.name = dto.getName();
        ui.exclude = dto.isExclude();
        ui.enabled = dto.isEnabled();
        ui.metricCategory = dto.getMetricCategory();
        ui.instanceIdentifier = dto.getInstanceIdentifier();
        // A rule without an MBean query keeps mbeanQuery null, but attributeDefinitions is always
        // a list, which is empty when the DTO has none.
        MBeanQuery query = dto.getMbeanQuery();
        if (query != null) {
            ui.mbeanQuery = new UiMBeanQuery();
            ui.mbeanQuery.domain = query.getDomain();
            ui.mbeanQuery.mbeanPattern = query.getMbeanPattern();
            ui.mbeanQuery.queryLogicalOperator = UiConfigDtoUtil.byName(UiQueryLogicalOperator.class, query.getQueryLogicalOperator());
            ui.mbeanQuery.queryExpressions = new ArrayList<UiQueryExpression>();
            if (query.getQueryExpressions() != null) {
                for (QueryExpression expression : query.getQueryExpressions()) {
                    UiQueryExpression uiExpression = new UiQueryExpression();
                    uiExpression.name = expression.getName();
                    // The value is read with getVaue and written back with setVaue in toDto, so
                    // the two conversions stay symmetric.
                    uiExpression.value = expression.getVaue();
                    uiExpression.queryExpressionType = UiConfigDtoUtil.byName(UiQueryExpressionType.class,
                            expression.getQueryExpressionType());
                    ui.mbeanQuery.queryExpressions.add(uiExpression);
                }
            }
        }
        ui.attributeDefinitions = new ArrayList<UiJmxAttributeDefinition>();
        if (dto.getAttributeDefinitions() != null) {
            for (JMXAttributeDefinition attribute : dto.getAttributeDefinitions()) {
                UiJmxAttributeDefinition uiAttribute = new UiJmxAttributeDefinition();
                uiAttribute.mbeanAttributeName = attribute.getMbeanAttributeName();
                uiAttribute.metricName = attribute.getMetricName();
                uiAttribute.getterChain = attribute.getGetterChain();
                // The time rollup, cluster rollup and aggregator strings are each mapped to their
                // UI enum by name, matching the name() calls in toDto.
                uiAttribute.metricTimeRollupType = UiConfigDtoUtil.byName(UiMetricTimeRollupType.class, attribute.getMetricTimeRollupType());
                uiAttribute.metricClusterRollupType = UiConfigDtoUtil.byName(UiMetricClusterRollupType.class,
                        attribute.getMetricClusterRollupType());
                uiAttribute.metricAggregatorType = UiConfigDtoUtil.byName(UiMetricAggregatorType.class, attribute.getMetricAggregatorType());
                ui.attributeDefinitions.add(uiAttribute);
            }
        }
        return ui;
    }

    /**
     * Builds a rule DTO field by field. applicationId is not set here; only the collection
     * conversion fills it in.
     */
    private static JMXMetricRule toDto(UiJmxMetricRule ui) {
        JMXMetricRule dto = new JMXMetricRule();
        dto.setId(ui.id);
        dto.setVersion(ui.version);
        dto.setJmxCollectionId(ui.jmxCollectionId);
        dto.setName(ui.name);
        dto.setExclude(ui.exclude);
        dto.setEnabled(ui.enabled);
        dto.setMetricCategory(ui.metricCategory);
        dto.setInstanceIdentifier(ui.instanceIdentifier);
        if (ui.mbeanQuery != null) {
            MBeanQuery query = new MBeanQuery();
            query.setDomain(ui.mbeanQuery.domain);
            query.setMbeanPattern(ui.mbeanQuery.mbeanPattern);
            // A null UI enum becomes a null string instead of calling name() on null; the same
            // guard is repeated for every enum field below.
            query.setQueryLogicalOperator(ui.mbeanQuery.queryLogicalOperator == null ? null : ui.mbeanQuery.queryLogicalOperator.name());
            List<QueryExpression> expressions = new ArrayList<QueryExpression>();
            if (ui.mbeanQuery.queryExpressions != null) {
                for (UiQueryExpression uiExpression : ui.mbeanQuery.queryExpressions) {
                    QueryExpression expression = new QueryExpression();
                    expression.setName(uiExpression.name);
                    expression.setVaue(uiExpression.value);
                    expression.setQueryExpressionType(uiExpression.queryExpressionType == null ? null
                            : uiExpression.queryExpressionType.name());
                    expressions.add(expression);
                }
            }
            // The expression array is always set, and is empty when the UI sent none, unlike the
            // collection's rules, which stay unset for null children.
            query.setQueryExpressions(expressions.toArray(new QueryExpression[expressions.size()]));
            dto.setMbeanQuery(query);
            // The query's domain is also copied onto the rule itself; a rule without a query
            // leaves its domain unset.
            dto.setDomain(query.getDomain());
        }
        List<JMXAttributeDefinition> attributes = new ArrayList<JMXAttributeDefinition>();
        if (ui.attributeDefinitions != null) {
            for (UiJmxAttributeDefinition uiAttribute : ui.attributeDefinitions) {
                JMXAttributeDefinition attribute = new JMXAttributeDefinition();
                attribute.setMbeanAttributeName(uiAttribute.mbeanAttributeName);
                attribute.setMetricName(uiAttribute.metricName);
                attribute.setGetterChain(uiAttribute.getterChain);
                attribute.setMetricTimeRollupType(uiAttribute.metricTimeRollupType == null ? null : uiAttribute.metricTimeRollupType.name());
                attribute.setMetricClusterRollupType(uiAttribute.metricClusterRollupType == null ? null
                        : uiAttribute.metricClusterRollupType.name());
                attribute.setMetricAggregatorType(uiAttribute.metricAggregatorType == null ? null : uiAttribute.metricAggregatorType.name());
                attributes.add(attribute);
            }
        }
        // Attribute definitions likewise always become an array, empty for a null UI list.
        dto.setAttributeDefinitions(attributes.toArray(new JMXAttributeDefinition[attributes.size()]));
        return dto;
    }

    private IJMXConfigManager getJmxConfigManager() {
        // The manager bean is looked up on each call, so nothing here caches it across requests.
        return AdInjector.getBean(IJMXConfigManager.class);
    }
}
