/*
 * Translates a policy leaf condition's metric expression tree to and from XML. Export writes each
 * node recursively as an element whose "type" child is boolean or leaf. Boolean nodes carry an
 * operator and two child expressions under expression1 and expression2. Leaf nodes carry a value,
 * an optional function type and a literal flag, and non-literal leaves also carry a display name
 * and a metric definition. Import rebuilds the same tree recursively and stores it on the
 * condition. For absolute-scope definitions, the metric id is exported as a name from entityCache
 * and resolved back to an id through metricManager for the current application.
 */
package com.fenvetra.ee.controller.config.xml;

import com.appdynamics.metadata.protobuf.generated.MetricProto;
import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.constants.AbstractMetricDefinitionType;
import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.AbstractMetricDefinition;
import com.fenvetra.ee.controller.api.dto.policies.BooleanMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.MathematicalOperator;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.Map;

import javax.servlet.ServletContext;

public class MetricExpressionXMLTranslator extends AConfigObjectXMLReader {
    private static final String METRIC_EXPRESSION = "metric-expression";

    private static final String METRIC_NAME = "metric-name";

    /**
     * The importer reads this tag by its literal text rather than through the constant, so the two
     * must stay equal for leaves to round-trip.
     */
    private static final String LITERAL_VALUE_EXPRESSION = "is-literal-expression";
    
    private static final String METRIC_DEFINITION = "metric-definition";
    
    private static final String LOGICAL_METRIC_NAME = "logical-metric-name";

    private static final String EXPRESSION1 = "expression1";

    private static final String EXPRESSION2 = "expression2";

    private static final String BOOLEAN_TYPE = "boolean";

    private static final String LEAF_TYPE = "leaf";

    private static final String FUNCTION_TYPE = "function-type";

    public MetricExpressionXMLTranslator(
            ServletContext context,
            XMLWriter xmlWriter,
            Map<Class<? extends APersistentObject>,Map> registry,   ILoggerWrapper logger) {
		super(context, xmlWriter, registry,  logger);
	}

    
    
    @Override
    public void onConfigObjectExport(Element parentElement, APersistentObject object) throws Exception {
    	ConfigObjectListenerHelper.assertAConfigObjectType(object, PolicyLeafCondition.class);
    	PolicyLeafCondition leafCondition = (PolicyLeafCondition)object;
    	appendPolicyMetricExpression(parentElement, METRIC_EXPRESSION, leafCondition.getMetricExpression());
    }

    /**
     * The element is created before the type check. A null expression, or one of any other class,
     * therefore becomes an empty element, which createMetricExpression reads back as null because
     * its type text matches neither branch.
     */
    private void appendPolicyMetricExpression(Element parentElement, String tagName, AMetricExpression expression) throws ServerException {
        Element element = xmlWriter.createElement(tagName, parentElement);

        if (expression instanceof BooleanMetricExpression) {
            BooleanMetricExpression bme = (BooleanMetricExpression) expression;
            xmlWriter.addTextNode(element, "type", BOOLEAN_TYPE);
            xmlWriter.addTextNode(element, "operator", bme.getOperator().getType());
            appendPolicyMetricExpression(element, EXPRESSION1, bme.getExpression1());
            appendPolicyMetricExpression(element, EXPRESSION2, bme.getExpression2());
        } else if (expression instanceof LeafMetricExpression) {
            LeafMetricExpression lme = (LeafMetricExpression) expression;
            xmlWriter.addTextNode(element, "type", LEAF_TYPE);

            // The function-type tag is written only when set. The importer converts it only when
            // the tag's text is non-null.
            if (lme.getFunctionType() != null) {
                xmlWriter.addTextNode(element, FUNCTION_TYPE, lme.getFunctionType());
            }
            // The value is written even for non-literal leaves, because import always parses it
            // with Long.parseLong.
            xmlWriter.addTextNode(element, "value", lme.getValue());
            xmlWriter.addTextNode(element, LITERAL_VALUE_EXPRESSION, lme.isLiteralValueExpression());
            if (!lme.isLiteralValueExpression()) {
                xmlWriter.addTextNode(element, "display-name", lme.getDisplayName());
                appendMetricDefinition(element, lme.getMetricDefinition());
            }
        }

    }

	/**
	 * Every definition gets its type and logical name. Only ABSOLUTE_METRIC_SCOPE adds a metric
	 * name and a scope, and all other types are rebuilt from those two fields alone.
	 */
	private void appendMetricDefinition(Element element, AbstractMetricDefinition metricDefinition) throws ServerException {
		Element newEle = xmlWriter.createElement(METRIC_DEFINITION, element);
		xmlWriter.addTextNode(newEle, "type", metricDefinition.getType());
		xmlWriter.addTextNode(newEle, LOGICAL_METRIC_NAME, metricDefinition.getLogicalMetricName());
		switch (metricDefinition.getType()) {
        case ABSOLUTE_METRIC_SCOPE:
        	// The id is converted to a name because import resolves it back by name within the
        	// target application.
        	MetricProto.Metric metric = entityCache.getMetricById(metricDefinition.getMetricId());  
        	xmlWriter.addTextNode(newEle, METRIC_NAME, metric.getName());
            appendEntityDefinition(newEle,  metricDefinition.getScope());
        	break;
		default:
			break;
		}
		
	}

	@Override
	public void onConfigObjectImport(Element parent, APersistentObject object, StringBuilder stringBuilder) throws Exception {
		ConfigObjectListenerHelper.assertAConfigObjectType(object, PolicyLeafCondition.class);
    	PolicyLeafCondition leafCondition = (PolicyLeafCondition)object;
    	// This replaces the condition's expression outright. If there is no metric-expression
    	// child, it becomes null.
    	leafCondition.setMetricExpression(createMetricExpression(parent, METRIC_EXPRESSION));
	}

	 /**
	  * Only the first direct child with the tag is used. The method returns null when that child
	  * is missing or its type is neither boolean nor leaf. Boolean nodes recurse into expression1
	  * and expression2 beneath themselves.
	  */
	 private AMetricExpression createMetricExpression(Element parent, String tagName) throws ServerException {
		 
	    	Element element = XMLParseUtility.getFirstDirectChildUnderWithName(parent, tagName);
	    	
	        if (element != null) {
                String type = XMLParseUtility.getTextForTagForElement(element, "type");
                if (BOOLEAN_TYPE.equals(type)) {
	                	BooleanMetricExpression boolExpr = new BooleanMetricExpression();
	                	MathematicalOperator operator = new MathematicalOperator();
	                	operator.setType(XMLParseUtility.getTextForTagForElement(element, "operator"));
	                	boolExpr.setOperator(operator);
	                	boolExpr.setExpression1(createMetricExpression(element, EXPRESSION1));
	                	boolExpr.setExpression2(createMetricExpression(element, EXPRESSION2));
	                	return boolExpr;
	                } else if (LEAF_TYPE.equals(type)) {
	                	LeafMetricExpression leaf = new LeafMetricExpression();
	                	// A missing or non-numeric value throws NumberFormatException and aborts
	                	// the import of the condition.
	                	leaf.setValue(Long.parseLong(XMLParseUtility.getTextForTagForElement(element, "value")));
	                    String functionType = XMLParseUtility.getTextForTagForElement(element, FUNCTION_TYPE);
	                    // An unknown function-type name makes valueOf throw
	                    // IllegalArgumentException.
	                    if (functionType != null)
	                    	leaf.setFunctionType(FunctionType.valueOf(functionType));
	                    
                        boolean isLiteralValueExpr = Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(element, "is-literal-expression"));
                        leaf.setLiteralValueExpression(isLiteralValueExpr);
                        if (!isLiteralValueExpr){
                            leaf.setDisplayName(XMLParseUtility.getTextForTagForElement(element, "display-name"));
                            leaf.setMetricDefinition(createMetricDefinition(element));
                        }
	                    
	                    return leaf;
	                }
	            }

	        return null;
	    }
	 
	 
	 /**
	  * An unrecognised type name makes valueOf throw. The switch has no default, so non-absolute
	  * types keep only their type and logical name, and no metric lookup happens for them.
	  */
	 private AbstractMetricDefinition createMetricDefinition(Element parent) throws ServerException{
		 
		 Element element = XMLParseUtility.getFirstDirectChildUnderWithName(parent, METRIC_DEFINITION);
		 if (element != null) {
			 AbstractMetricDefinition metricDefinition = new AbstractMetricDefinition();
			 metricDefinition.setType(AbstractMetricDefinitionType.valueOf(XMLParseUtility.getTextForTagForElement(element, "type")));
			 metricDefinition.setLogicalMetricName(XMLParseUtility.getTextForTagForElement(element, LOGICAL_METRIC_NAME));
			 switch (metricDefinition.getType()) {
		        case ABSOLUTE_METRIC_SCOPE:
		        	metricDefinition.setScope(getEntityDefinition(element));
		        	String metricName = XMLParseUtility.getTextForTagForElement(element, METRIC_NAME);
		        	// A result of -1 means no metric with this name exists for the application,
		        	// which aborts the health-rule import with ObjectNotFoundException.
		        	long metricId = metricManager.getMetricIdByName(getApplicationId(), true, metricName);
		        	if(metricId == -1){
		        		//metric does not exist
		        		throw new ObjectNotFoundException("Metric with " +
						"the name: " + metricDefinition.getLogicalMetricName() + " does not exist so cannot import the health rule.");
		        	}
		        	metricDefinition.setMetricId(metricId);
		        	break;
			}
			 return metricDefinition;
		 }
		 
		 return null;
	 }
}
