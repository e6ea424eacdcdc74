/*
 * Assembles a health-rule PolicyTemplate through chained calls that each change one shared
 * template object and return the builder. The constructor fills in defaults, and addApplication
 * resolves the application name to an id through ApplicationManager and records both. Each
 * affected-entity method reads that name or id, turns it into a match-criteria object, mostly
 * through helpers inherited from AAffectedEntityFilter, and stores it as the template's
 * affected-entity rule. build hands back the same template object.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

import com.appdynamics.controllercommander.implementation.ApplicationComponentManager;
import com.appdynamics.controllercommander.implementation.ApplicationManager;
import com.appdynamics.controllercommander.implementation.BusinessTransactionManager;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.BTAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.BackendAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.ErrorsAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.InfoPointAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.InfrastructureAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.JMXAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.JMXMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.NodeMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.PolicyTemplateType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.policies.ApplicationDiagnosticDataMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BackendAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.ErrorsAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfoPointAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.JMXAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.NodeMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OtherAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyExecutionCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyTemplateBuilder extends AAffectedEntityFilter {

    private Logger LOGGER = LoggerFactory.getLogger(PolicyTemplateBuilder.class);

    /**
     * This one PolicyTemplate is changed by every add method and returned by build. The builder
     * keeps no copy, so an add call made after build also changes the object build already
     * returned.
     */
    private PolicyTemplate policyTemplate = new PolicyTemplate();
    /**
     * These managers turn application, node and business transaction names into controller ids.
     * Those lookups happen inside the add methods, which is why those methods throw
     * ServerException.
     */
    private ApplicationManager appManager = new ApplicationManager();
    private ApplicationComponentManager compManager = new ApplicationComponentManager();
    private BusinessTransactionManager btManager = new BusinessTransactionManager();

    /**
     * Only addApplication sets these two fields. Until it runs, the id is 0 and the name is null,
     * yet every affected-entity method reads one of them, so call addApplication before any
     * affected-entity method.
     */
    private long applicationId;
    private String applicationName;

    /**
     * The defaults give a usable rule with no further calls: enabled, always enabled, a 2-minute
     * duration and a 3-minute wait. The name ends in the current epoch milliseconds, so builders
     * created in the same millisecond get the same name.
     */
    public PolicyTemplateBuilder() {
        this.policyTemplate.setName("Health Rule_" + System.currentTimeMillis());
        this.policyTemplate.setDescription("Testing Sanity Cases");
        this.policyTemplate.setDurationInMinutes(2);
        this.policyTemplate.setWaitTimeInMinutes(3);
        this.policyTemplate.setAlwaysEnabled(true);
        this.policyTemplate.setEnabled(true);
    }

    /**
     * The id is read when this method runs, not when build runs. If it is called before
     * addApplication, the rule keeps id 0 even if addApplication is called later.
     */
    public PolicyTemplateBuilder addApplicationAffectedEntityMatchCriteria() {
        OverallAffectedEntityMatchCriteria overallCriteria = new OverallAffectedEntityMatchCriteria();
        overallCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.APPLICATION);
        overallCriteria.setId(applicationId);
        this.policyTemplate.setAffectedEntityDefinitionRule(overallCriteria);
        return this;
    }

    /**
     * Builds the criteria with the inherited filterBTs, passing the stored application name. Every
     * affected-entity method in this class calls setAffectedEntityDefinitionRule, so if several
     * are chained, the last call's criteria is the one set last.
     */
    public PolicyTemplateBuilder addBTAffectedMatchCriteriaRule(BTAffectedEntityMatchCriteriaType btCriteriaType, List<String> entityNameList,
                                                                StringMatchType stringMatchType, String matchPattern) throws ServerException {
        BTAffectedEntityMatchCriteria btCriteria = filterBTs(applicationName, btCriteriaType, entityNameList, stringMatchType, matchPattern);

        this.policyTemplate.setAffectedEntityDefinitionRule(btCriteria);
        return this;
    }

    public PolicyTemplateBuilder addTierAndNodeAffectedMatchCriteriaRule(InfrastructureAffectedEntityMatchCriteriaType type, NodeMatchCriteriaType nodeType,
                                                                         List<String> entityNameList, StringMatchType stringMatchType, String matchPattern,
                                                                         NodeMatchCriteria customNodeMatchCriteria) throws ServerException {

        // customNodeMatchCriteria is passed through unchanged, together with the tier/node
        // selection, to the inherited filterTiersAndNodes.
        InfrastructureAffectedEntityMatchCriteria criteria = filterTiersAndNodes(applicationName, type, nodeType, entityNameList, stringMatchType, matchPattern, customNodeMatchCriteria);

        this.policyTemplate.setAffectedEntityDefinitionRule(criteria);
        return this;
    }

    /**
     * Takes an infrastructure type instead of a JMX criteria type and converts it into the fields
     * of a NODES-typed JMX criteria.
     */
    public PolicyTemplateBuilder addJMXAffectedMatchCriteriaRuleBefore41Xv(InfrastructureAffectedEntityMatchCriteriaType type, NodeMatchCriteriaType nodeType,
                                                                           List<String> entityNameList, StringMatchType stringMatchType,
                                                                           String matchPattern, String jmxMetricPathPrefix, String componentName) throws ServerException {

        JMXAffectedEntityMatchCriteria criteria = new JMXAffectedEntityMatchCriteria();
        // The criteria type is NODES whatever value `type` has. The switch below only decides
        // which extra fields are filled.
        criteria.setType(JMXAffectedEntityMatchCriteriaType.NODES);
        criteria.setMetricPathPrefix(jmxMetricPathPrefix);

        // NODES adds node match criteria and SPECIFIC_TIERS adds the resolved component ids.
        // ALL_TIERS adds neither, so only the metric path prefix narrows the rule. Any other
        // value, for example APPLICATION, throws IllegalArgumentException before the template is
        // touched.
        switch (type) {
            case NODES:
                criteria.setNodeMatchCriteria(getNodeMatchCriteria(applicationName, nodeType, entityNameList, stringMatchType, matchPattern));
                break;
            case ALL_TIERS:
                break;
            case SPECIFIC_TIERS:
                criteria.setComponentIds(getComponentIds(applicationName, entityNameList));
                break;
            default:
                throw new IllegalArgumentException("Invalid option : " + type);
        }

        this.policyTemplate.setAffectedEntityDefinitionRule(criteria);
        return this;
    }

    /**
     * Unlike the method above, the caller chooses the JMX criteria type. Node match criteria and
     * JMX match criteria are both always built from the inherited helpers.
     */
    public PolicyTemplateBuilder addJMXAffectedMatchCriteriaRule(JMXAffectedEntityMatchCriteriaType criteriaType,
                                                                 JMXMatchCriteriaType jmxMatchCriteriaType, List<String> jmxNameList,
                                                                 String jmxMetricPathPrefix, NodeMatchCriteriaType nodeMatchCriteriaType,
                                                                 List<String> entityNameList, StringMatchType stringMatchType,
                                                                 String matchPattern) throws ServerException {

        JMXAffectedEntityMatchCriteria criteria = new JMXAffectedEntityMatchCriteria();
        criteria.setType(criteriaType);

        criteria.setNodeMatchCriteria(getNodeMatchCriteria(applicationName, nodeMatchCriteriaType, entityNameList, stringMatchType, matchPattern));
        // The metric path prefix is used twice: it is passed to getJMXMatchCriteria here, and it
        // is set directly on the criteria on the next line.
        criteria.setJmxMatchCriteria(getJMXMatchCriteria(applicationName, jmxMatchCriteriaType, jmxNameList, jmxMetricPathPrefix));
        criteria.setMetricPathPrefix(jmxMetricPathPrefix);

        this.policyTemplate.setAffectedEntityDefinitionRule(criteria);
        return this;
    }

    public PolicyTemplateBuilder addErrorAffectedMatchCriteriaRule(ErrorsAffectedEntityMatchCriteriaType errorCriteriaType, List<String> entityNameList,
                                                                   StringMatchType stringMatchType, String matchPattern) throws ServerException {

        // Delegates to the inherited filterErrors with the stored application name, in the same
        // pattern as the business transaction rule.
        ErrorsAffectedEntityMatchCriteria errorCriteria = filterErrors(applicationName, errorCriteriaType, entityNameList, stringMatchType, matchPattern);

        this.policyTemplate.setAffectedEntityDefinitionRule(errorCriteria);
        return this;
    }

    /**
     * This method and the backend one declare the broad checked Exception rather than
     * ServerException, so callers must catch or declare Exception.
     */
    public PolicyTemplateBuilder addInfoPointAffectedMatchCriteriaRule(InfoPointAffectedEntityMatchCriteriaType type, List<String> entityNameList,
                                                                       StringMatchType stringMatchType, String matchPattern) throws Exception {

        InfoPointAffectedEntityMatchCriteria criteria = filterInfoPoints(applicationName, type, entityNameList, stringMatchType, matchPattern);

        this.policyTemplate.setAffectedEntityDefinitionRule(criteria);
        return this;
    }

    public PolicyTemplateBuilder addBackendAffectedMatchCriteriaRule(BackendAffectedEntityMatchCriteriaType type, List<String> entityNameList, StringMatchType stringMatchType, String matchPattern) throws Exception {

        BackendAffectedEntityMatchCriteria criteria = filterBackends(applicationName, type, entityNameList, stringMatchType, matchPattern);

        this.policyTemplate.setAffectedEntityDefinitionRule(criteria);

        return this;
    }

    /**
     * Points the rule at one entity by id. The id is looked up from entityName and componentName,
     * except for APPLICATION, which uses the stored application id.
     */
    public PolicyTemplateBuilder addOtherAffectedMatchCriteriaRule(EntityType type, String entityName, String componentName) throws ServerException {

        OtherAffectedEntityMatchCriteria criteria = new OtherAffectedEntityMatchCriteria();
        EntityDefinition definition = new EntityDefinition();
        definition.setEntityType(type);

        // Only APPLICATION, APPLICATION_COMPONENT_NODE and BUSINESS_TRANSACTION are handled. Any
        // other EntityType throws IllegalArgumentException and leaves the template as it was.
        switch (type) {
            case APPLICATION:
                definition.setEntityId(applicationId);
                break;
            case APPLICATION_COMPONENT_NODE:
                // Nodes are looked up by application name, and each candidate is then checked
                // against componentName. The loop does not stop at the first match, so if two
                // nodes match, the later id wins. If none matches, the entity id is never set.
                for (ApplicationComponentNode node : compManager.getApplicationComponentsByNodeName(applicationName, entityName)) {
                    if (node.getApplicationComponentName().equals(componentName)) {
                        definition.setEntityId(node.getId());
                    }
                }
                break;
            case BUSINESS_TRANSACTION:
                // Business transactions are looked up by the stored application id, not by name.
                // As with nodes, the last transaction whose component name matches sets the id.
                for (BusinessTransaction bt : btManager.getBusinessTransactionsByName(applicationId, entityName)) {
                    if (bt.getApplicationComponentName().equals(componentName)) {
                        definition.setEntityId(bt.getId());
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Please enter valid type.");
        }

        criteria.setAffectedEntity(definition);
        this.policyTemplate.setAffectedEntityDefinitionRule(criteria);
        return this;
    }

    public PolicyTemplateBuilder addADDMatchCriteriaRule(ApplicationDiagnosticDataMatchCriteriaType type,
                                                         List<String> entityNameList,
                                                         StringMatchType stringMatchType,
                                                         String matchPattern,
                                                         ApplicationDiagnosticDataType aDDType) throws ServerException {
        // aDDType is passed to the inherited filterADDs together with the usual selection
        // arguments.
        ApplicationDiagnosticDataMatchCriteria criteria = filterADDs(applicationName, type, entityNameList, stringMatchType, matchPattern, aDDType);

        this.policyTemplate.setAffectedEntityDefinitionRule(criteria);
        return this;
    }

    /**
     * Must run before any affected-entity method, because it sets the name and id those methods
     * read. The id is also written to the template here, so the rule is bound to this application.
     */
    public PolicyTemplateBuilder addApplication(String appName) throws ServerException {
        this.applicationName = appName;
        this.applicationId = appManager.getApplicationId(appName);
        this.policyTemplate.setApplicationId(applicationId);
        return this;
    }

    public PolicyTemplateBuilder addName(String name) {
        this.policyTemplate.setName(name);
        return this;
    }

    public PolicyTemplateBuilder addDescription(String description) {
        this.policyTemplate.setDescription(description);
        return this;
    }

    /**
     * The value is stored as given, with no range check here. Zero or a negative number reaches
     * the template unchanged.
     */
    public PolicyTemplateBuilder addDurationInMinutes(int durationInMinutes) {
        this.policyTemplate.setDurationInMinutes(durationInMinutes);
        return this;
    }

    public PolicyTemplateBuilder addWaitTimeInMinutes(int waitTimeInMinutes) {
        this.policyTemplate.setWaitTimeInMinutes(waitTimeInMinutes);
        return this;
    }

    public PolicyTemplateBuilder addType(PolicyTemplateType type) {
        this.policyTemplate.setType(type);
        return this;
    }

    public PolicyTemplateBuilder addAlwaysEnabled(boolean alwaysEnabled) {
        this.policyTemplate.setAlwaysEnabled(alwaysEnabled);
        return this;
    }

    public PolicyTemplateBuilder addEnabled(boolean enabled) {
        this.policyTemplate.setEnabled(enabled);
        return this;
    }

    /**
     * The criteria object is stored as given, not copied, so later changes to it show up in the
     * template.
     */
    public PolicyTemplateBuilder addCritical(PolicyExecutionCriteria policyExecutionCriteria) {
        this.policyTemplate.setCritical(policyExecutionCriteria);
        return this;
    }

    public PolicyTemplateBuilder addWarning(PolicyExecutionCriteria policyExecutionCriteria) {
        this.policyTemplate.setWarning(policyExecutionCriteria);
        return this;
    }

    /**
     * Returns the live template, not a snapshot. Building twice from one builder gives the same
     * object.
     */
    public PolicyTemplate build() {
        return this.policyTemplate;
    }
}
