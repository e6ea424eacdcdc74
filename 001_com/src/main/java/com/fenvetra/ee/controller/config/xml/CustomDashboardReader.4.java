package com.fenvetra.ee.controller.config.xml;

import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.org.w3c.dom.Element;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.appdynamics.platform.dashboard.entity.CustomDashboardConverter;
import com.fenvetra.ee.controller.api.constants.AbstractMetricDefinitionType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.ErrorsAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.InfrastructureAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.JMXAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.JMXMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.NodeMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.dto.MetricDataFilter;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboard;
import com.fenvetra.ee.controller.api.dto.customdashboard.EntityUniqueIdentifier;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.HealthListWidget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.MetricLabelWidget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.StatusLightWidget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetType;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.AbstractMetricDefinition;
import com.fenvetra.ee.controller.api.dto.policies.BooleanMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.ErrorsAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.JMXAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.JMXMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.NodeMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Writes policy match criteria, metric expressions and baselines as XML under a given parent, and
 * imports a custom dashboard from an XML stream.
 */
public class CustomDashboardReader extends AConfigObjectXMLReader {

    /**
     * These services are looked up once, when the reader is constructed. Building a reader
     * therefore needs both the injector and the global context to be ready.
     */
    private final CustomDashboardServiceInternal customDashboardServiceInternal = GuiceEJBInjectorHolder.getInjector().getInstance(CustomDashboardServiceInternal.class);
    private final IApplicationComponentManagerInternal appCompManager = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationComponentManagerInternal.class);
    private final IApplicationDiagnosticDataManager applicationDiagnosticDataManager = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationDiagnosticDataManager.class);
    private final MetricBaselineService metricBaselineService = GuiceEJBInjectorHolder.getInjector().getInstance(MetricBaselineService.class);
    private final IPolicyManagerInternal policyMgr = GuiceEJBInjectorHolder.getInjector().getInstance(IPolicyManagerInternal.class);


    /**
     * A null match writes nothing, not even an empty element.
     */
    private void addStringMatch(final Element parent, final StringMatch nameMatch, final String tag) {
        if (nameMatch == null) {
            return;
        }
        final Element nameMatchRootElement = xmlWriter.createElement(tag, parent);
        appendStringMatch(nameMatch, nameMatchRootElement);
    }

    /**
     * The type node is written before the type-specific children. Types other than the two handled
     * here write only the type node. A null type fails in the switch.
     */
    private void addInfrastructureAffectedEntityMatchCriteria(final Element parent, final InfrastructureAffectedEntityMatchCriteria criteria) {
        final InfrastructureAffectedEntityMatchCriteriaType type = criteria.getType();
        xmlWriter.addTextNode(parent, "infrastructure-affected-criteria-type", type);
        switch (type) {
        
            case SPECIFIC_TIERS:
                addApplicationComponentsForCriteria(parent, criteria.getComponentIds());
                break;
            case NODES:
                addNodeMatchCriteria(parent, criteria.getNodeMatchCriteria());
                break;
            default:
                break;
                
        }
    }

    /**
     * Both the node criteria and the JMX criteria must be non-null, because each writer
     * dereferences its argument.
     */
    private void addJmxAffectedEntityMatchCriteria(final Element parent, final JMXAffectedEntityMatchCriteria criteria) {
        final JMXAffectedEntityMatchCriteriaType type = criteria.getType();
        xmlWriter.addTextNode(parent, "jmx-affected-criteria-type", type);
        addNodeMatchCriteria(parent, criteria.getNodeMatchCriteria());
        addJmxMatchCriteria(parent, criteria.getJmxMatchCriteria());
    }

    /**
     * The type is stored as an attribute using its enum name. Only SPECIFIC and CUSTOM add
     * children.
     */
    private void addJmxMatchCriteria(final Element parent, final JMXMatchCriteria criteria) {
        final Element jmxMatchCriteriaRootElement = xmlWriter.createElement("jmx-match-criteria", parent);
        final JMXMatchCriteriaType type = criteria.getType();
        jmxMatchCriteriaRootElement.setAttribute("jmx-match-criteria-type", type.name());
        switch (type) {
            case SPECIFIC:
                addJmxInstanceNameList(jmxMatchCriteriaRootElement, criteria.getJmxInstanceNameIds());
                break;
            case CUSTOM:
                addCustomJmxMatchCriteria(jmxMatchCriteriaRootElement, criteria);
                break;
            default:
                break;
        }

    }

    /**
     * The criteria and their type must be non-null, since the switch throws on a null enum. The
     * type-specific children come first, then the node type list, which is written for every type
     * but only when it is non-empty.
     */
    private void addNodeMatchCriteria(final Element parent, final NodeMatchCriteria criteria) {
        final Element nodeMatchCriteriaRootElement = xmlWriter.createElement("node-match-criteria", parent);
        final NodeMatchCriteriaType type = criteria.getType();
        nodeMatchCriteriaRootElement.setAttribute("node-match-criteria-type", type.name());
        switch (type) {
            case SPECIFC:
                addNodeList(nodeMatchCriteriaRootElement, criteria.getNodeIds());
                break;
            case NODES_OF_SPECIFC_TIERS:
                addApplicationComponentsForCriteria(nodeMatchCriteriaRootElement, criteria.getComponentIds());
                break;
            case CUSTOM:
                addCustomNodeMatchCriteria(nodeMatchCriteriaRootElement, criteria);
                break;
            default:
                break;
        }
        //add custom node type list as a list always
        if (criteria.getNodeTypes() != null && criteria.getNodeTypes().length != 0) {
            final Element nodeTypesListRootElement = xmlWriter.createElement("custom-node-type-list", nodeMatchCriteriaRootElement);
            for (final String nodeType : criteria.getNodeTypes()) {
                xmlWriter.addTextNode(nodeTypesListRootElement, "custom-node-type", nodeType);
            }
        }

    }

    /**
     * Ids are written as node names, not ids. An id whose name is null, or whose lookup throws, is
     * skipped and logged. The node-list element is still created even if every id is skipped.
     */
    private void addNodeList(final Element parent, final long[] nodeIds) {
        if (nodeIds == null || nodeIds.length == 0) {
            return;
        }

        final Element nodeListRootElement = xmlWriter.createElement("node-list", parent);
        for (final long nodeId : nodeIds) {
            // The try sits inside the loop so that one failed lookup does not drop the remaining
            // nodes.
            try {
                final String nodeName = appCompManager.getApplicationComponentNodeNameById(nodeId);
                if (nodeName != null) {
                    xmlWriter.addTextNode(nodeListRootElement, "node", nodeName);
                }
            } catch (final Exception ex) {
                logger.log("Exception: " + ex.getMessage() + " while exporting node list", ex);
            }
        }
    }

    /**
     * Unlike the node list, these ids are written as raw numbers without any name lookup.
     */
    private void addJmxInstanceNameList(final Element parent, final long[] jmxInstanceNameIds) {
        if (jmxInstanceNameIds == null || jmxInstanceNameIds.length == 0) {
            return;
        }
        final Element nodeListRootElement = xmlWriter.createElement("jmx-instance-name-list", parent);
        for (final long jmxInstanceNameId : jmxInstanceNameIds) {
            xmlWriter.addTextNode(nodeListRootElement, "jmx-instance-name", jmxInstanceNameId);
        }
    }

    /**
     * A null criteria writes nothing. The pair lists below are written only when they are
     * non-empty.
     */
    private void addCustomNodeMatchCriteria(final Element parent, final NodeMatchCriteria criteria) {
        if (criteria == null) {
            return;
        }
        final Element customNodeMatchCriteriaRootElement = xmlWriter.createElement("custom-node-match",  parent);
        if(criteria.getNodeNameMatchCriteria() != null){
            addStringMatch(customNodeMatchCriteriaRootElement, criteria.getNodeNameMatchCriteria(), "custom-node-name-match");  
        }

        appendNameValuePairsForCriteria(customNodeMatchCriteriaRootElement, criteria.getNodeMetaInfoMatchCritera(), "custom-node-meta-info-match");
        appendNameValuePairsForCriteria(customNodeMatchCriteriaRootElement, criteria.getLatestVmSystemProperties(), "custom-node-vm-system-prop");
        appendNameValuePairsForCriteria(customNodeMatchCriteriaRootElement, criteria.getLatestEnvironmentVariables(), "custom-node-env-var");

    }

    private void addCustomJmxMatchCriteria(final Element parent, final JMXMatchCriteria criteria) {
        if (criteria == null) {
            return;
        }

        final Element customJmxMatchCriteriaRootElement = xmlWriter.createElement("custom-jmx-instance-match",  parent);

        if(criteria.getJmxNameMatchCriteria() != null){
            addStringMatch(customJmxMatchCriteriaRootElement, criteria.getJmxNameMatchCriteria(), "custom-jmx-instance-name-match");
        }
    }

    /**
     * A null or empty pair array writes no tag.
     */
    private void appendNameValuePairsForCriteria(final Element parent, final NameValuePair[] pairs, final String tag) {
        if (pairs == null || pairs.length == 0) {
            return;
        }
        appendNameValuePairsAsTag(pairs, tag, parent);

    }

    /**
     * The type is written by name before the type-specific children. Types not listed here write
     * only the type node.
     */
    private void addErrorsAffectedEntityMatchCriteriaElement(final Element parent, final ErrorsAffectedEntityMatchCriteria criteria) {
        final ErrorsAffectedEntityMatchCriteriaType type = criteria.getType();
        xmlWriter.addTextNode(parent, "errors-affected-entity-type", type.name());
        switch (type) {
            case CUSTOM:
                addStringMatch(parent, criteria.getNameMatchCriteria(), "errors-name-match");
                break;
            case ERRORS_OF_SPECIFIC_TIERS:
                addApplicationComponentsForCriteria(parent, criteria.getComponentIds());
                break;
            case SPECIFIC:
                addErrorIdsForCriteria(parent, criteria.getErrorIds());
                break;
            default:
                break;
        }
    }

    /**
     * Each error id is written as its name plus the name of its component. Missing or failing
     * lookups are skipped and logged, and the list element is still created if all of them are
     * skipped.
     */
    private void addErrorIdsForCriteria(final Element parent, final long[] errorIds) {
        if (errorIds == null || errorIds.length == 0) {
            return;
        }
        final Element appDIagLIstRootElement = xmlWriter.createElement("application-diagnostic-data-list", parent);
        for (final long errorId : errorIds) {
            try {
                final ApplicationDiagnosticData appDiagData = applicationDiagnosticDataManager.getApplicationDiagnosticDataById(errorId);
                if (appDiagData != null) {
                    final Element errorEle = xmlWriter.createElement("application-diagnostic-data", appDIagLIstRootElement);
                    xmlWriter.addTextNode(errorEle, "name", appDiagData.getName());
                    appendComponentName(errorEle, appDiagData.getApplicationComponentId());
                }
            } catch (final Exception ex) {
                logger.log("Exception: " + ex.getMessage() + " while exporting errors", ex);
            }
        }
    }

    /**
     * The metric path prefix comes after all match criteria.
     */
    private void addJMXAffectedEntityMatchCriteriaElement(final Element parent, final JMXAffectedEntityMatchCriteria criteria) {
        addJmxAffectedEntityMatchCriteria(parent, criteria);
        xmlWriter.addTextNode(parent, "jmx-metric-path-prefix", criteria.getMetricPathPrefix());
    }

    /**
     * This compiles only because the overall criteria are an
     * InfrastructureAffectedEntityMatchCriteria. They are written with exactly the same tags.
     */
    private void addOverallAffectedEntityMatchCriteria(final Element parent, final OverallAffectedEntityMatchCriteria criteria) {
        addInfrastructureAffectedEntityMatchCriteria(parent, criteria);
    }

    /**
     * A null filter writes nothing.
     */
    private void addMetricDataFilterTag(final Element parent, final MetricDataFilter metricDataFilter) {
        if (metricDataFilter == null) {
            return;
        }
        final Element metricDataFilterRootElement = xmlWriter.createElement("metric-data-filter", parent);
        xmlWriter.addTextNode(metricDataFilterRootElement, "max-results", metricDataFilter.getMaxResults());
        xmlWriter.addTextNode(metricDataFilterRootElement, "sort-ascending", metricDataFilter.isSortResultsAscending());
    }

    /**
     * Recurses through the expression tree. A null operand leaves its sub-element empty.
     * Expression types other than leaf and boolean write nothing at all.
     */
    private void addMetricExpression(final Element parent, final AMetricExpression metricExpression) {
        if (metricExpression == null) {
            return;
        }
        if (metricExpression instanceof LeafMetricExpression) {
            addLeafMetricExpression(parent, (LeafMetricExpression) metricExpression);
        } else if (metricExpression instanceof BooleanMetricExpression) {
            final Element boolMetricExpressionRootElement = xmlWriter.createElement("boolean-metric-expression", parent);
            final BooleanMetricExpression boolExpression = (BooleanMetricExpression) metricExpression;
            boolMetricExpressionRootElement.setAttribute("metric-expression-type", boolExpression.getOperator().getType());


            // The fixed -1 and -2 tags keep operand order, which matters for operators that are
            // not symmetric.
            final Element subExpression1Element = xmlWriter.createElement("sub-metric-expression-1", boolMetricExpressionRootElement);
            addMetricExpression(subExpression1Element, boolExpression.getExpression1());
            final Element subExpression2Element = xmlWriter.createElement("sub-metric-expression-2", boolMetricExpressionRootElement);
            addMetricExpression(subExpression2Element, boolExpression.getExpression2());

        }
    }

    /**
     * A literal writes only its value. Otherwise the metric definition must be non-null, and its
     * type goes in as an attribute with the logical metric name as text.
     */
    private void addLeafMetricExpression(final Element parent, final LeafMetricExpression expression) {
        final Element leafMetricExpressionRootElement = xmlWriter.createElement("leaf-metric-expression", parent);
        leafMetricExpressionRootElement.setAttribute("display-name", expression.getDisplayName());

        final boolean isLiteralVal = expression.isLiteralValueExpression();
        leafMetricExpressionRootElement.setAttribute("is-literal-value", String.valueOf(isLiteralVal));

        if (isLiteralVal) {
            xmlWriter.addTextNode(leafMetricExpressionRootElement, "literal-value", expression.getValue());
        } else {
            xmlWriter.addTextNode(leafMetricExpressionRootElement, "function-type", expression.getFunctionType());
            final Element metricDefnRootElement = xmlWriter.createElement("metric-definition", leafMetricExpressionRootElement);
            final AbstractMetricDefinition metricDefinition = expression.getMetricDefinition();
            final AbstractMetricDefinitionType definitionType = expression.getMetricDefinition().getType();
            metricDefnRootElement.setAttribute("type", definitionType.name());
            xmlWriter.addTextNode(metricDefnRootElement, "metric-name", metricDefinition.getLogicalMetricName());
        }
    }

    /**
     * An id of 0 means no baseline and writes nothing. An unknown id or a failed lookup also
     * writes nothing, and only the failure is logged.
     */
    private void addHardCodedBaseline(final Element parent, final long baselineId) {
        if (baselineId == 0L) {
            return;
        }
        try {
            final MetricBaseline metricBaseline = metricBaselineService.getBaselineById(baselineId);
            if (metricBaseline != null) {
                xmlWriter.addTextNode(parent, "metric-baseline", metricBaseline.getName());
            }
        } catch (final Exception ex) {
            logger.log("Exception: " + ex.getMessage() + " while exporting baseline", ex);
        }
    }


    /**
     * Always returns the result as JSON and never throws. Success is set only after
     * createDashboard2 returns, and any exception from conversion or creation becomes an error
     * entry. result.dashboard is filled only on success.
     */
    public String importFromXMLStream(final InputStream in) {
        final CustomDashboardImportExportResult result = new CustomDashboardImportExportResult();
        final CustomDashboard customDashboard = extractDashFromXMLStream(in, result);
        if (customDashboard != null) {
            try {
                // Both adjustments below change the V2 dashboard before it is stored, so they must
                // run before createDashboard2.
                CustomDashboardV2 customDashboardV2 = CustomDashboardConverter.toV2(customDashboard);
                //convert status light widgets into health list widgets
                convertStatusLightWidgetsToHealthListWidgets(customDashboardV2);
                //Assign default format to existing metric labels
                setMetricLabelDefaults(customDashboardV2);
                customDashboardServiceInternal.createDashboard2(customDashboardV2);
                result.setSuccess(true);
                result.dashboard = customDashboardV2;
            } catch (final Exception ex) {
                logger.log("exception while creating dashboard ", ex);
                result.appendError("Exception: " + ex.getMessage() + " while creating dashboard");
                result.setSuccess(false);
            }
        } else {
            result.appendError("Could not extract dashboard");
            result.setSuccess(false);
        }
        return result.toJSON();

    }

    /**
     * Convert the status light widgets into health list widgets
     * Copies all properties from statuslight into a new health list widget and replaces it in the dashboard
     * @param dashboard The entire Dashboard. 
     * @throws ServerException 
     */
    public void convertStatusLightWidgetsToHealthListWidgets(CustomDashboardV2 dashboard) throws ServerException{
        
        HealthListWidget healthList;
        StatusLightWidget statusLight;
        PolicyTemplate policyTemplate;
        
        // Widgets are replaced by index in the array returned by getWidgets(). A null widget
        // array, or a null widget, throws here.
        for(int i=0; i<dashboard.getWidgets().length; i++){
            if(dashboard.getWidgets()[i].getType() == WidgetType.STATUS_LIGHT){
                statusLight = (StatusLightWidget) dashboard.getWidgets()[i];
                // Each status light gets its own health list built from the converter's template
                // before the properties are copied in.
                healthList = CustomDashboardConverter.getHealthListEntityForStatusLight().toDTO();
                // copyProperties also copies the status light's own type, so HEALTH_LIST has to be
                // set after the copy, not before it.
                try {
                    //copy all properties
                    PropertyUtils.copyProperties(healthList, statusLight);
                    //set the type
                    healthList.setType(WidgetType.HEALTH_LIST);
                    
                    
                    //  Validate the status light's health rule and populate the missing entities in the health list widget
                    policyTemplate = policyMgr.getPolicyById(statusLight.getHealthRuleId());
                    // This holds at most one id, which comes from the rule found for this widget.
                    List<Long> entityIdList = new ArrayList<Long>(); // ids of valid policies that were imported
                    // If the rule is missing, the entity ids end up as an empty array and the
                    // rule's id is kept as a single missing POLICY entity. The application id then
                    // stays at whatever value the property copy brought over.
                    if(policyTemplate != null){
                        //  initialize the application id
                        healthList.setApplicationId(policyTemplate.getApplicationId());
                        // add the policy to the entity list
                        entityIdList.add(policyTemplate.getId());
                    }else{
                        //  health rule cant be found so generate the missing entities the health list widget
                        EntityUniqueIdentifier healthRuleIdentifier = new EntityUniqueIdentifier();
                        healthRuleIdentifier.setEntityId(statusLight.getHealthRuleId());
                        healthRuleIdentifier.setEntityType(EntityType.POLICY);
                        EntityUniqueIdentifier[] missingEntities = new EntityUniqueIdentifier[] {healthRuleIdentifier};
                        healthList.setMissingEntities(missingEntities);
                    }
                    //  Populate health list with valid entities
                    healthList.setEntityIds(ArrayUtils.listToPrimitiveArray(entityIdList));
                    // set it to the dashboardWidget.
                    dashboard.getWidgets()[i] = healthList;
                } catch (IllegalAccessException e) {
                    // A reflection failure only prints a stack trace. The status light stays in
                    // the array unconverted, and the loop goes on with the next widget.
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Every metric label is overwritten with number formatting on, 2 decimals and zero removal,
     * whatever the imported values were. Other widget types are left unchanged.
     */
    public void setMetricLabelDefaults(CustomDashboardV2 dashboard) throws ServerException{       

        for(int i=0; i<dashboard.getWidgets().length; i++){
            if(dashboard.getWidgets()[i].getType() == WidgetType.METRIC_LABEL){
                MetricLabelWidget metricLabelWidget = (MetricLabelWidget) dashboard.getWidgets()[i]; 
                metricLabelWidget.setFormatNumber(true);
                metricLabelWidget.setNumDecimals(2);
                metricLabelWidget.setRemoveZeros(true);
            }
        }
    }

}
