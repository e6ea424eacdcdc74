/*
 * Converts a policy template's critical and warning execution criteria to and from XML, each under
 * its own optional element. For each criteria it writes or reads the condition aggregation type, a
 * custom condition expression and the entity aggregation scope, then hands the condition tree to a
 * nested PolicyConditionXMLTranslator. Import also checks that the aggregation type agrees with
 * the tree. A CUSTOM expression is validated against the tree by a validator taken from the Guice
 * injector; otherwise a boolean root's operator decides the type. A mismatch or a missing required
 * value is rejected with BadRequestException.
 */
package com.fenvetra.ee.controller.config.xml;

import com.appdynamics.alerting.healthrules.parser.HealthRuleConditionExpressionTreeValidator;
import org.w3c.dom.Element;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.policies.EntityAggregationScope;
import com.fenvetra.ee.controller.api.dto.policies.HealthRuleConditionAggregationType;
import com.fenvetra.ee.controller.api.dto.policies.PolicyBooleanCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyExecutionCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.ws.rs.BadRequestException;

public class PolicyExecutionCriteriaXMLTranslator extends AConfigObjectXMLReader
{
    private static final String ENTITY_AGGREGATION_SCOPE = "entity-aggregation-scope";
    private static final String CRITICAL_CRITERIA = "critical-execution-criteria";
    private static final String WARNING_CRITERIA = "warning-execution-criteria";
    private static final String CONDITION_AGGREGATION_TYPE = "condition-aggregation-type";
    private static final String CONDITION_EXPRESSION = "condition-expression";
    /**
     * Nested translator for the condition tree. It receives this translator's application id
     * through setApplicationId, and it is called last on export but before the aggregation checks
     * on import.
     */
    private final PolicyConditionXMLTranslator conditionReader;
    /**
     * Looked up once from the global Guice injector at construction, so the injector must be ready
     * before any instance is created.
     */
    private final HealthRuleConditionExpressionTreeValidator conditionExpressionTreeValidator;

    public PolicyExecutionCriteriaXMLTranslator(ServletContext context, XMLWriter xmlWriter,
            Map<Class<? extends APersistentObject>, Map> registry, ILoggerWrapper logger)
    {
        super(context, xmlWriter, registry, logger);
        this.conditionReader = new PolicyConditionXMLTranslator(context, xmlWriter, registry, logger);
        this.conditionExpressionTreeValidator = GuiceEJBInjectorHolder.getInjector()
                .getInstance(HealthRuleConditionExpressionTreeValidator.class);
    }

    /**
     * Keeps the nested condition translator, and through it the metric expression translator, on
     * the same application id.
     */
    @Override
    public void setApplicationId(long applicationId)
    {
        super.setApplicationId(applicationId);
        this.conditionReader.setApplicationId(applicationId);
    }

    /**
     * Expects a PolicyTemplate. A null critical or warning criteria produces no element, so import
     * later sets that side to null.
     */
    @Override
    public void onConfigObjectExport(Element policyElement, APersistentObject object) throws Exception
    {

        ConfigObjectListenerHelper.assertAConfigObjectType(object, PolicyTemplate.class);

        PolicyTemplate policy = (PolicyTemplate) object;

        if (policy.getCritical() != null)
        {
            Element critical = xmlWriter.createElement(CRITICAL_CRITERIA, policyElement);
            appendPolicyExecutionCriteria(critical, policy.getCritical());
        }

        if (policy.getWarning() != null)
        {
            Element warning = xmlWriter.createElement(WARNING_CRITERIA, policyElement);
            appendPolicyExecutionCriteria(warning, policy.getWarning());
        }
    }

    private void appendPolicyExecutionCriteria(Element element, PolicyExecutionCriteria criteria) throws Exception
    {
        // The aggregation type is optional in the output, but when it is CUSTOM the expression is
        // required. A CUSTOM type with a null expression fails export instead of writing XML that
        // import would reject.
        HealthRuleConditionAggregationType conditionAggregationType = criteria.getConditionAggregationType();
        if (null != conditionAggregationType)
        {
            this.xmlWriter.addTextNode(element, CONDITION_AGGREGATION_TYPE, criteria.getConditionAggregationType());
        }
        if (HealthRuleConditionAggregationType.CUSTOM.equals(conditionAggregationType))
        {
            if (null == criteria.getConditionExpression())
            {
                throw new BadRequestException(
                        "Invalid input: Condition expression string must be passed if the condition aggregation type " +
                                "is 'CUSTOM'.");
            }
            this.xmlWriter.addTextNode(element, CONDITION_EXPRESSION, criteria.getConditionExpression());
        }

        // The scope is written for every criteria, and import reads it back unconditionally.
        appendEntityAggregationScope(element, criteria.getEntityAggregationScope());

        this.conditionReader.onConfigObjectExport(element, criteria);
    }

    /**
     * Writes a scope element with type and value children, the layout that
     * createEntityAggregationScope reads back.
     */
    private void appendEntityAggregationScope(Element exeCriteriaElement,
                                              EntityAggregationScope scope)
    {
        Element aggScope = this.xmlWriter.createElement(ENTITY_AGGREGATION_SCOPE, exeCriteriaElement);
        this.xmlWriter.addTextNode(aggScope, "type", scope.getType());
        this.xmlWriter.addTextNode(aggScope, "value", scope.getValue());
    }

    /**
     * Replaces both criteria on the template, so a missing element clears that side to null.
     */
    @Override
    public void onConfigObjectImport(Element parent, APersistentObject object, StringBuilder stringBuilder) throws Exception
    {

        ConfigObjectListenerHelper.assertAConfigObjectType(object, PolicyTemplate.class);

        PolicyTemplate policy = (PolicyTemplate) object;

        policy.setCritical(createPolicyExecutionCriteria(parent, CRITICAL_CRITERIA));
        policy.setWarning(createPolicyExecutionCriteria(parent, WARNING_CRITERIA));
    }

    /**
     * Returns null when the tagName child is absent; otherwise it builds the scope, the condition
     * tree and the aggregation type, in that order.
     */
    private PolicyExecutionCriteria createPolicyExecutionCriteria(Element parent, String tagName) throws Exception
    {

        Element element = XMLParseUtility.getFirstDirectChildUnderWithName(parent, tagName);

        if (element == null)
        {
            return null;
        }
        PolicyExecutionCriteria criteria = new PolicyExecutionCriteria();
        criteria.setEntityAggregationScope(createEntityAggregationScope(element));

        // The aggregation type text is read here but used only after the tree is built, because
        // the checks below compare it with the rebuilt condition.
        String conditionAggType = XMLParseUtility.getTextForTagForElement(element, CONDITION_AGGREGATION_TYPE);
        // This must run before the CUSTOM validation and the boolean-operator check, because both
        // of them read criteria.getCondition().
        this.conditionReader.onConfigObjectImport(element, criteria, null);
        // The comparison ignores case, so "custom" or "Custom" also selects this branch.
        if (HealthRuleConditionAggregationType.CUSTOM.name().equalsIgnoreCase(conditionAggType))
        {
            String conditionExpression = XMLParseUtility.getTextForTagForElement(element, CONDITION_EXPRESSION);
            if (null == conditionExpression)
            {
                throw new BadRequestException("Invalid input: Condition expression string must be passed if the " +
                        "condition aggregation type is 'CUSTOM'");
            }
            criteria.setConditionAggregationType(HealthRuleConditionAggregationType.CUSTOM);
            criteria.setConditionExpression(conditionExpression);

            // The expression is stored before validation, so on failure the exception is thrown
            // after the criteria has been filled but before it is returned.
            if (!conditionExpressionTreeValidator.validateConditionTree(criteria.getCondition(), conditionExpression))
            {
                throw new BadRequestException("Invalid input: Condition tree doesn't correspond to the given condition" +
                        " expression string");
            }
        }
        else if (criteria.getCondition() instanceof PolicyBooleanCondition)
        {
            // With a non-CUSTOM type and a boolean root, the type is derived from the root's
            // operator, and any type given in the XML must name the same constant, ignoring case,
            // or import fails. With a leaf root or no condition, neither branch runs and the
            // aggregation type is left as constructed.
            PolicyBooleanCondition policyBooleanCondition = (PolicyBooleanCondition) criteria.getCondition();
            criteria.setConditionAggregationType(
                    HealthRuleConditionAggregationType.getHealthRuleConditionAggregationType(
                            policyBooleanCondition.getOperator()));
            // incompatible operator
            if (null != conditionAggType &&
                    !criteria.getConditionAggregationType().name().equalsIgnoreCase(conditionAggType))
            {
                throw new BadRequestException("Invalid input: Passed condition aggregation type: " + conditionAggType
                        + " doesn't match with boolean operator in condition tree");
            }
        }

        return criteria;
    }

    /**
     * Reads type and value from the first entity-aggregation-scope child. The value must be a
     * non-negative int: "0" and "5" are kept, "-1" raises BadRequestException naming the type, and
     * non-integer text raises NumberFormatException.
     */
    private EntityAggregationScope createEntityAggregationScope(Element parent) throws Exception
    {

        EntityAggregationScope scope = new EntityAggregationScope();

        Element scopeEle = XMLParseUtility.getFirstDirectChildUnderWithName(parent, ENTITY_AGGREGATION_SCOPE);
        String scopeType = XMLParseUtility.getTextForTagForElement(scopeEle, "type");
        scope.setType(scopeType);
        int val;
        val = Integer.parseInt(XMLParseUtility.getTextForTagForElement(scopeEle, "value"));
        if (val < 0)
        {
            String msg = "Invalid input:The value under entity-aggregation-scope for Type " + scopeType +
                    " should be greater than equal to 0";
            throw new BadRequestException(msg);
        }
        else
        {
            scope.setValue(val);
        }

        return scope;
    }
}
