/*
 * Converts the condition tree of a policy's execution criteria to and from XML. Export walks the
 * tree recursively: boolean nodes become an operator with condition1 and condition2 children, and
 * leaf nodes become their threshold, unit type, operator, expression, baseline and trigger fields.
 * Import reads the same layout back and rebuilds the tree. Each leaf's metric expression is handed
 * to a nested MetricExpressionXMLTranslator, which shares the writer, registry and logger and is
 * given the same application id.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.google.common.base.Strings;
import com.fenvetra.ee.controller.api.constants.BooleanOperator;
import com.fenvetra.ee.controller.api.constants.ConditionOperator;
import com.fenvetra.ee.controller.api.constants.ConditionUnitType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.policies.APolicyCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyBooleanCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyExecutionCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.ws.rs.BadRequestException;

public class PolicyConditionXMLTranslator extends AConfigObjectXMLReader {
	
	private final static String POLICY_CONDITION = "policy-condition";
	private final static String CONDITION_EXPRESSION = "condition-expression";
	private final static String POLICY_CONDITION_VALUE_TYPE = "condition-value-type";
	private final static String POLICY_CONDITION_VALUE = "condition-value";
	private static final String USE_ACTIVE_BASELINE = "use-active-baseline";
    private final static String CONDITION1 = "condition1";
    private final static String CONDITION2 = "condition2";
    private final static String TRIGGER_ON_NO_DATA="trigger-on-no-data";
	
	private final static String BOOLEAN_TYPE = "boolean";
	private final static String LEAF_TYPE = "leaf";
	private static final String SHORT_NAME = "short-name";
	private static final String MIN_TRIGGERS = "min-triggers";


	/**
	 * Created in the constructor and called for every leaf on both export and import;
	 * setApplicationId keeps its application id equal to this translator's.
	 */
	private final MetricExpressionXMLTranslator metricExpressionTranslator;
	
	public PolicyConditionXMLTranslator(ServletContext context, 
										XMLWriter xmlWriter,
										Map<Class<? extends APersistentObject >, Map> registry, 
										ILoggerWrapper logger) {
		super(context, xmlWriter, registry, logger);
		this.metricExpressionTranslator = new MetricExpressionXMLTranslator(context, xmlWriter, registry, logger);
	}
	/**
	 * Forwards the id to the nested metric expression translator, so both work against the same
	 * application; updating only the superclass would leave the nested translator unaware of the
	 * change.
	 */
	@Override
	public void setApplicationId(long applicationId){
		super.setApplicationId(applicationId);
		this.metricExpressionTranslator.setApplicationId(applicationId);
	}
	/**
	 * Accepts only a PolicyExecutionCriteria, checked by the helper before the cast, and writes
	 * its root condition under a policy-condition element.
	 */
	@Override
	public void onConfigObjectExport(Element parentElement, APersistentObject object) throws Exception {
		
		ConfigObjectListenerHelper.assertAConfigObjectType(object, PolicyExecutionCriteria.class);
				
		PolicyExecutionCriteria policyCriteria = (PolicyExecutionCriteria) object;
		
		appendPolicyCondition(parentElement, POLICY_CONDITION, policyCriteria.getCondition());
	}
		
	/**
	 * Always creates the tagName element first, then fills it according to the runtime type of
	 * condition. A boolean node recurses into condition1 and condition2, so a tree three levels
	 * deep yields three nested levels of elements. A condition of any other type, including null,
	 * leaves the element empty, and import later reads that back as null because its type text
	 * matches neither boolean nor leaf.
	 */
	private void appendPolicyCondition(Element parentElement, String tagName, APolicyCondition condition) throws Exception {
		Element element = xmlWriter.createElement(tagName, parentElement);
		
		if (condition instanceof PolicyBooleanCondition) {
			PolicyBooleanCondition booleanCondition = (PolicyBooleanCondition) condition;
		
			xmlWriter.addTextNode(element, "type", BOOLEAN_TYPE);
			xmlWriter.addTextNode(element, "operator", booleanCondition.getOperator().name());
			
			appendPolicyCondition(element, CONDITION1 , booleanCondition.getCondition1());
			appendPolicyCondition(element, CONDITION2, booleanCondition.getCondition2());
			
		} else if (condition instanceof PolicyLeafCondition) {
			PolicyLeafCondition leafCondition = (PolicyLeafCondition) condition;
			
			xmlWriter.addTextNode(element, "type", LEAF_TYPE);
			xmlWriter.addTextNode(element, "display-name", leafCondition.getConditionDisplayName());
			// short-name is the only leaf field skipped when its value is null; every other field
			// is written unconditionally.
			if(null!=leafCondition.getShortName())
			{
				xmlWriter.addTextNode(element, SHORT_NAME, leafCondition.getShortName());
			}
			xmlWriter.addTextNode(element, POLICY_CONDITION_VALUE_TYPE, leafCondition.getValueUnitType().name());
			xmlWriter.addTextNode(element, POLICY_CONDITION_VALUE, leafCondition.getValue());
			xmlWriter.addTextNode(element, "operator", leafCondition.getOperator().name());
			xmlWriter.addTextNode(element, CONDITION_EXPRESSION, leafCondition.getConditionExpression());
			xmlWriter.addTextNode(element, USE_ACTIVE_BASELINE, leafCondition.isUseActiveBaseline());
			xmlWriter.addTextNode(element, TRIGGER_ON_NO_DATA, leafCondition.isTriggerOnNoData());
			xmlWriter.addTextNode(element, MIN_TRIGGERS, leafCondition.getMinTriggers());

			// Writes baseline information through an inherited helper; import reads it back with
			// getMetricBaselineId.
			appendMetricBaselineInfo(element, leafCondition.getBaselineId());
			
			//Translate metric expression
			metricExpressionTranslator.onConfigObjectExport(element, leafCondition);
		}
		
	}
	/**
	 * Mirrors export: it asserts the type, then replaces the criteria's condition with the tree
	 * rebuilt from the policy-condition child, or with null if that child is missing.
	 */
	@Override
	public void onConfigObjectImport(Element parent, APersistentObject object, StringBuilder stringBuilder)
			throws Exception {

		ConfigObjectListenerHelper.assertAConfigObjectType(object, PolicyExecutionCriteria.class);

		PolicyExecutionCriteria policyCriteria = (PolicyExecutionCriteria)object;

		policyCriteria.setCondition(createPolicyCondition(parent, POLICY_CONDITION));
	}

	/**
	 * Looks only at the first direct child named tagName, so a deeper element with the same name
	 * is ignored. Returns null when the element is absent or its type text is neither boolean nor
	 * leaf. For a boolean node each side is rebuilt by recursion, so a missing condition2 leaves
	 * that side null.
	 */
	private APolicyCondition createPolicyCondition(Element parent, String tagName) throws Exception {

		Element element = XMLParseUtility.getFirstDirectChildUnderWithName(parent, tagName);

		if (element != null) {

			String type = XMLParseUtility.getTextForTagForElement(element, "type");

			if (BOOLEAN_TYPE.equals(type)) {

				PolicyBooleanCondition boolCondition = new PolicyBooleanCondition();

				// valueOf needs the exact enum constant name that export wrote with name(); any
				// other text throws IllegalArgumentException.
				boolCondition.setOperator(BooleanOperator.valueOf(XMLParseUtility.getTextForTagForElement(element, "operator")));

				boolCondition.setCondition1(createPolicyCondition(element, CONDITION1));
				boolCondition.setCondition2(createPolicyCondition(element, CONDITION2));

				return boolCondition;

			} else if (LEAF_TYPE.equals(type)) {

				PolicyLeafCondition leaf = new PolicyLeafCondition();

				String condDisplayName = XMLParseUtility.getTextForTagForElement(element, "display-name");
				leaf.setConditionDisplayName(condDisplayName);
				leaf.setShortName(XMLParseUtility.getTextForTagForElement(element, "short-name"));

				// The threshold must parse as a double and be at least zero. For example, 0 and
				// 2.5 are stored, -0.5 raises BadRequestException naming the display name, and
				// non-numeric text raises NumberFormatException.
				double val;
				val=Double.parseDouble(XMLParseUtility.getTextForTagForElement(element, "condition-value"));
				if(val < 0)
				{
					String msg = "Invalid input:The value for policy name " + XMLParseUtility.getTextForTagForElement(element, "name")+ " and policy condition "+ condDisplayName + " should be greater than or equal to 0";
					throw new BadRequestException(msg);
				}
				else

				{
					leaf.setValue(val);
				}

				// Like the operator, the unit type and the leaf operator must be exact enum
				// constant names.
				leaf.setValueUnitType(ConditionUnitType.valueOf(XMLParseUtility.getTextForTagForElement(element, "condition-value-type")));

				leaf.setOperator(ConditionOperator.valueOf(XMLParseUtility.getTextForTagForElement(element, "operator")));
				leaf.setConditionExpression(XMLParseUtility.getTextForTagForElement(element, "condition-expression"));
				// Boolean.parseBoolean returns true only for "true" in any letter case, so an
				// absent or misspelled use-active-baseline reads as false.
				leaf.setUseActiveBaseline(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(element, "use-active-baseline")));
				// An absent trigger-on-no-data defaults to false, the same result parseBoolean
				// gives for any other text that is not true.
				String triggerOnNoData = XMLParseUtility.getTextForTagForElement(element, TRIGGER_ON_NO_DATA);
                if (triggerOnNoData != null) {
                    leaf.setTriggerOnNoData(Boolean.parseBoolean(triggerOnNoData));
                } else {
                    leaf.setTriggerOnNoData(false);
                }
				// A missing or empty min-triggers becomes 0 and "3" becomes 3; non-integer text
				// throws NumberFormatException.
				String minTriggersStr = XMLParseUtility.getTextForTagForElement(element, MIN_TRIGGERS);
				if (Strings.isNullOrEmpty(minTriggersStr)) {
					leaf.setMinTriggers(0);
				} else {
					leaf.setMinTriggers(Integer.parseInt(minTriggersStr));
				}

				// A result of -1 from the inherited lookup means no baseline was resolved, and the
				// leaf's baseline id is then left as constructed. The metric expression import
				// below runs only after every leaf field is set, and it passes null as the string
				// builder.
				long baselineId = getMetricBaselineId(element);
				if (baselineId != -1) {
					leaf.setBaselineId(baselineId);
				}
				//import metric expressions
				metricExpressionTranslator.onConfigObjectImport(element, leaf, null);

				return leaf;
			}
		}

		return null;
	}
}
