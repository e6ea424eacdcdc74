/*
 * Serializes a tree of metric expressions to a compact XML string and parses such a string back
 * into expression objects. Serializing recurses through boolean nodes, writing the operator and
 * then both children, and writes each leaf as attributes plus child tags. Required leaf fields are
 * checked as they are written, and a missing one throws IllegalArgumentException. The optional
 * metric and entity-definition handlers are called during serializing, for leaves with a positive
 * metric id or an absolute scope. The condition unit type, if set beforehand, limits which
 * function types a leaf may use. Parsing starts at the root's first boolean or leaf child,
 * rebuilds the tree from tag names, and calls no handler.
 */
package com.fenvetra.ee.controller.entity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.constants.AbstractMetricDefinitionType;
import com.fenvetra.ee.controller.api.constants.ConditionUnitType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.AbstractMetricDefinition;
import com.fenvetra.ee.controller.api.dto.policies.BooleanMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.MathematicalOperator;
import com.fenvetra.ee.util.xml.XMLParseUtility;

import javax.persistence.EntityManager;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * A non-static builder for converting metric expressions from and to XML.
 * Two handlers can be set with this instance to allow any processing of the metrics and entity defs involved in the expressions.
 */
public class MetricExpressionBuilder 
{
	/**
	 * Tag and attribute names are short to keep the XML compact; fromXML looks up the same
	 * constants, so renaming one makes earlier output unreadable.
	 */
	private static final String xml_header = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
	private static final String xml_metric_expression = "me";
	private static final String xml_boolean_metric_expression = "bme";
	private static final String xml_leaf_metric_expression = "lme";
	private static final String xml_literal_value = "lv";
	private static final String xml_operation_tag = "op";
	private static final String xml_open = "<";
	private static final String xml_close = ">";
	private static final String xml_open_close = "</";
	private static final String xml_type_tag = "type";
	private static final String xml_logical_metric_name = "lmn";	
	private static final String xml_metric_id = "mid";
	private static final String xml_entity_type = "et";
	private static final String xml_entity_id = "ei";
	private static final String xml_is_literal_value = "ilv";
	private static final String xml_function_type = "ft";
	private static final String xml_display_name = "dn";
    /**
     * ir and mp are written as attributes of the lme element rather than as child tags; parsing
     * reads them through the literals "ir" and "mp", not these constants.
     */
    private static final String xml_is_relative = "ir";
    private static final String xml_metric_path = "mp";

    
	/**
	 * When null, leaves may use any function type; the baseline units allow only VALUE.
	 */
	private ConditionUnitType conditionUnitType;
	/**
	 * Optional; when null, scopes are written without notifying anyone.
	 */
	private EntityDefinitionHandler entityDefHandler;
	/**
	 * Optional; when null, metric ids are written without notifying anyone.
	 */
	private MetricHandler metricHandler;
	
	public void setConditionUnitType(ConditionUnitType conditionUnitType) {
		this.conditionUnitType = conditionUnitType;
	}

	public void setEntityDefHandler(EntityDefinitionHandler entityDefHandler) {
		this.entityDefHandler = entityDefHandler;
	}

	public void setMetricHandler(MetricHandler metricHandler) {
		this.metricHandler = metricHandler;
	}

	/**
	 * Wraps the serialized expression in a root me element after the header. A null expression or
	 * one of another subtype appends nothing, giving an empty root. The entity manager is only
	 * passed through to the metric handler.
	 */
	public String toXML(AMetricExpression metricExpression, EntityManager entityManager) 
	{
		StringBuilder xml = new StringBuilder();
		
		xml.append(xml_header);

        xml.append(xml_open).append(xml_metric_expression).append(xml_close);
        
        	xml = this.metricExptoXML(metricExpression, xml, entityManager);
        	
        xml.append(xml_open_close).append(xml_metric_expression).append(xml_close);
        
        return xml.toString();
	}

	/**
	 * Parse failures are wrapped in a RuntimeException. A bme child of the root is preferred over
	 * an lme child. When neither is present the result is null.
	 */
	public AMetricExpression fromXML(String metricExpressionXML) 
	{
		Document xmlDoc;
		try 
		{
			xmlDoc = XMLParseUtility.getXmlDocumentFromString(metricExpressionXML);
		} 
		catch (Exception e) 
		{
			throw new RuntimeException(e);
		}
		
		AMetricExpression exp = null;
		
		Element rootElement = xmlDoc.getDocumentElement();
		
		if(XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, xml_boolean_metric_expression) != null)
			exp = getBooleanMetricExpression(XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, xml_boolean_metric_expression));
		else if(XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, xml_leaf_metric_expression) != null)
			exp = getLeafMetricExpression(XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, xml_leaf_metric_expression));
		
		return exp;
	}

	
	/**
	 * Appends in place and returns the same builder. For example, A AND B becomes
	 * <bme><op>type</op><lme>…</lme><lme>…</lme></bme>.
	 */
	private StringBuilder metricExptoXML(AMetricExpression exp, StringBuilder xml, EntityManager entityManager)
	{
		if(exp instanceof BooleanMetricExpression)
		{
			xml.append(xml_open).append(xml_boolean_metric_expression).append(xml_close);
			
				//operator
			xml.append(xml_open).append(xml_operation_tag).append(xml_close);
			
				xml.append(((BooleanMetricExpression) exp).getOperator().getType());
			
			xml.append(xml_open_close).append(xml_operation_tag).append(xml_close);
			
			// Children must be written in this order, because the parser puts the first child
			// element into expression1 and the next into expression2.
			xml = this.metricExptoXML(((BooleanMetricExpression) exp).getExpression1(), xml, entityManager);
			xml = this.metricExptoXML(((BooleanMetricExpression) exp).getExpression2(), xml, entityManager);
			
			
			xml.append(xml_open_close).append(xml_boolean_metric_expression).append(xml_close);
		}
		else if(exp instanceof LeafMetricExpression)
		{
			appendLME(xml, entityManager, (LeafMetricExpression)exp);				
		}
		
		return xml;
	}
	
	/**
	 * Escapes the value's toString text. For a null value, StringBuilder writes the text "null",
	 * so a missing display name shows up as that word.
	 */
	private void appendTag(StringBuilder xml, String tagName, Object value)
	{
		xml.append(xml_open).append(tagName).append(xml_close);
		if (value != null)
		{
			xml.append(StringEscapeUtils.escapeXml(value.toString()));
		}
		else
		{
			xml.append(value);
		}
		xml.append(xml_open_close).append(tagName).append(xml_close);
	}
	
	/**
	 * Writes no escaping of its own, so callers pass escaped or plain values. For example, ir with
	 * value true gives ` ir="true" ` with spaces around it.
	 */
	private void appendAttribute(StringBuilder xml, String attributeName, String value)
	{
		xml.append(" " + attributeName + "=\"");
		xml.append(value + "\" ");
	}
	
	
	/**
	 * Writes an lme element. The attributes come first, then ilv, then either the literal value or
	 * the metric fields and the function type. A check that throws aborts the whole toXML call.
	 * Handlers run as soon as their data is written, so they may already have been called when a
	 * later check throws.
	 */
	private void appendLME(StringBuilder xml, EntityManager entityManager, LeafMetricExpression lexp)
	{
		xml.append(xml_open).append(xml_leaf_metric_expression);
		
		// escape input metric path
		appendAttribute(xml, xml_is_relative, String.valueOf(lexp.isInputMetricText()));
		// A blank path is left out; the parser then leaves the leaf's path unset.
		if (StringUtils.isNotBlank(lexp.getInputMetricPath()))
			appendAttribute(xml, xml_metric_path, StringEscapeUtils.escapeXml(lexp.getInputMetricPath()));
		xml.append(xml_close);
		
		// Written for every leaf so the parser can choose between the literal and the metric
		// branch.
		appendTag(xml, xml_is_literal_value, Boolean.toString(lexp.isLiteralValueExpression()));
		
		if(lexp.isLiteralValueExpression())
		{
			long literalValue = lexp.getLiteralValue();

			// Zero is accepted; only negative values are rejected.
			if(literalValue < 0)
			{
				throw new IllegalArgumentException("Literal value < 0 is not allowed");
			}
			appendTag(xml, xml_literal_value, literalValue);
		}
		else
		{
			AbstractMetricDefinition metricDefinition = lexp.getMetricDefinition();
			if(metricDefinition == null)
			{
				throw new IllegalArgumentException("Metric definition is not specified");
			}
			
			AbstractMetricDefinitionType type = metricDefinition.getType();
			if(type == null)
			{
				throw new IllegalArgumentException("Metric definition type is not specified");
			}				
			appendTag(xml, xml_type_tag, type);
			
			String logicalMetricName = metricDefinition.getLogicalMetricName();
			// StringUtils.isEmpty rejects null and "" but lets a whitespace-only name through.
			if(StringUtils.isEmpty(logicalMetricName))
			{
				throw new IllegalArgumentException("Logical metric name is not specified");
			}
			appendTag(xml, xml_logical_metric_name, logicalMetricName);
			
			appendTag(xml, xml_display_name, lexp.getDisplayName());
			
			long metricId = metricDefinition.getMetricId();
			// Zero or a negative id counts as no id: no mid tag is written and the handler is
			// skipped, so the parsed metric id stays unset.
			if(metricId > 0)
			{
				appendTag(xml, xml_metric_id, metricId);
				
				if(metricHandler != null)
				{
					metricHandler.handleMetric(metricId, entityManager);
				}
			}
			
			// A logical metric needs nothing more. An absolute scope writes the scope's entity
			// type and id and reports the scope to the handler. Any other type is rejected.
			switch(type)
			{
				case LOGICAL_METRIC:
					break;
				case ABSOLUTE_METRIC_SCOPE:
					IEntityDefinition scope = metricDefinition.getScope();
					if (scope == null)
					{
						throw new IllegalArgumentException("Metric scope is not specified");
					}					
					appendTag(xml, xml_entity_type, scope.getEntityType());
					appendTag(xml, xml_entity_id, scope.getEntityId());
					if(entityDefHandler != null)
					{						
						entityDefHandler.handleEntityDefinition(scope);
					}
					break;
				default:
					throw new IllegalArgumentException("Unknown AbstractMetricDefinition type sent");
			}
			
			FunctionType functionType = lexp.getFunctionType();
			if(functionType == null)
			{
				throw new IllegalArgumentException("Function type is not specified");
			}
			if (conditionUnitType != null)
			{
				// Example: with BASELINE_PERCENTILE set, a function type other than VALUE throws.
				// Any other unit lets every function type through.
				switch(conditionUnitType)
				{
					case BASELINE_PERCENTAGE:
					case BASELINE_STANDARD_DEVIATION:
					case BASELINE_PERCENTILE:
						if(functionType != FunctionType.VALUE)
						{
							throw new IllegalArgumentException("Only VALUE type is supported for " + conditionUnitType);
						}
						break;
	
					default:
						;
				}
			}
			appendTag(xml, xml_function_type, functionType);
		}
		
        xml.append(xml_open_close).append(xml_leaf_metric_expression).append(xml_close);
	}

	
	/**
	 * Goes through the elements that getListOfDirectSiblingsForNode returns for bme. The first bme
	 * or lme fills expression1, and every later one overwrites expression2. Unknown tags are
	 * ignored, and a missing op leaves the operator unset.
	 */
	private BooleanMetricExpression getBooleanMetricExpression(Element bme)
	{
		BooleanMetricExpression exp = new BooleanMetricExpression();
			
		for(Element child : XMLParseUtility.getListOfDirectSiblingsForNode(bme))
		{
			if(child.getTagName().equals(xml_operation_tag))
			{
				MathematicalOperator op = new MathematicalOperator();
				op.setType(child.getTextContent());
				exp.setOperator(op);
			}
			else if(child.getTagName().equals(xml_boolean_metric_expression))
			{				
				if(exp.getExpression1() == null)
					exp.setExpression1(getBooleanMetricExpression(child));
				else
					exp.setExpression2(getBooleanMetricExpression(child));
			}
			else if(child.getTagName().equals(xml_leaf_metric_expression))
			{
				if(exp.getExpression1() == null)
					exp.setExpression1(getLeafMetricExpression(child));
				else
					exp.setExpression2(getLeafMetricExpression(child));
			}
		}
		
		return exp;
	}
	
	/**
	 * Rebuilds a leaf. A literal leaf gets only its value. A metric leaf gets its display name,
	 * metric definition, scope and function type, and the ir and mp attributes are read only in
	 * this branch.
	 */
	private LeafMetricExpression getLeafMetricExpression(Element lme)
	{
		LeafMetricExpression exp = new LeafMetricExpression();
		
		// Boolean.parseBoolean returns false for anything but case-insensitive "true", including
		// null, so a missing ilv tag makes a metric leaf.
		boolean literalValueExpression = Boolean.parseBoolean(getUnescapedTextForTagForElement(lme, xml_is_literal_value));
		exp.setLiteralValueExpression(literalValueExpression);
		
		if(literalValueExpression)
		{
			// Long.parseLong throws NumberFormatException if the lv tag is missing or not a
			// number.
			exp.setLiteralValue(Long.parseLong(getUnescapedTextForTagForElement(lme, xml_literal_value)));
		}
		else
		{
			exp.setDisplayName(getUnescapedTextForTagForElement(lme, xml_display_name));
			AbstractMetricDefinition amd = new AbstractMetricDefinition();
			exp.setMetricDefinition(amd);
			
			amd.setLogicalMetricName(getUnescapedTextForTagForElement(lme, xml_logical_metric_name));
			
			// Enum valueOf throws for an unknown name and for null, so the type tag is required.
			amd.setType(AbstractMetricDefinitionType.valueOf(getUnescapedTextForTagForElement(lme, xml_type_tag)));
			
			String metricIdStr = getUnescapedTextForTagForElement(lme, xml_metric_id);
			
			// A missing or empty mid leaves the metric id at its default, which matches the writer
			// leaving out ids that are not positive.
			if (metricIdStr != null && metricIdStr.length() > 0)
			{
				amd.setMetricId(Long.parseLong(metricIdStr));
			}
			
			AbstractMetricDefinitionType	type = amd.getType();
			// Only ABSOLUTE_METRIC_SCOPE builds a scope; for other types the scope stays unset.
			switch(type)
			{
				case ABSOLUTE_METRIC_SCOPE:
					EntityDefinition ed = new EntityDefinition();
					ed.setEntityId(Long.parseLong(getUnescapedTextForTagForElement(lme, xml_entity_id)));
					ed.setEntityType(EntityType.valueOf(getUnescapedTextForTagForElement(lme, xml_entity_type)));
					amd.setScope(ed);
					break;
			}
			
			exp.setFunctionType(FunctionType.valueOf(getUnescapedTextForTagForElement(lme, xml_function_type)));
			String isInputMetricText = lme.getAttribute("ir");
			// DOM getAttribute returns "" when the attribute is absent, so a missing ir gives
			// false; the comparison is case-sensitive.
			boolean isInputText = isInputMetricText != null ? isInputMetricText.equals("true") : false;
			exp.setInputMetricText(isInputText);
			// An absent mp gives "", which is blank, so the path stays unset.
			String inputMetricPath = StringEscapeUtils.unescapeXml(lme.getAttribute("mp"));
			if (StringUtils.isNotBlank(inputMetricPath)) 
				exp.setInputMetricPath(inputMetricPath);
		}
		
		return exp;
	}
	
	private String getUnescapedTextForTagForElement(Element element, String tag)
	{
		return StringEscapeUtils.unescapeXml(XMLParseUtility.getTextForTagForElement(element, tag));
	}
	
	/**
	 * Receives the scope of each absolute-scope leaf that toXML writes.
	 */
	public static interface EntityDefinitionHandler 
	{
		public void handleEntityDefinition(IEntityDefinition metricDefinition);
	}
	
	/**
	 * Receives each positive metric id that toXML writes, together with the entity manager given
	 * to toXML.
	 */
	public static interface MetricHandler 
	{
		public void handleMetric(long metricId, EntityManager em);
	}
}
