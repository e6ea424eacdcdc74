/*
 * Turns a classpath XML resource of JMX metric definitions into one JMXMetricRuleCollection. parse
 * loads the document, takes the first server child of the root and passes it to
 * parseJMXMetricRules, which builds one rule per metric element from that element's attributes.
 * Each rule's counter mappings come from parseJMXAttributeDefinitions, which hands every mapping
 * element to parseJMXAttributeDefinition. Any exception anywhere in this chain is caught in parse,
 * so one bad entry makes the whole call return null instead of a partial collection. The instance
 * keeps no state between calls.
 */
package com.fenvetra.ee.controller.beans.jmx;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.jmx.JMXAttributeDefinition;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRule;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRuleCollection;
import com.fenvetra.ee.controller.api.dto.jmx.MBeanQuery;
import com.fenvetra.ee.controller.api.dto.jmx.QueryExpression;
import com.fenvetra.ee.util.xml.XMLParseUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JMXConfigFileParserUtil {

    /**
     * Names of the XML elements, attributes and tags that the parse methods look up; changing one
     * changes which key is read from every config file.
     */
    public static final String SERVER = "server";
    public static final String AGGREGATE_METRIC = "aggregate-metric";
    public static final String METRIC = "metric";
    public static final String MBEAN_NAME_PATTERN = "mbean-name-pattern";
    public static final String CATEGORY = "category";
    public static final String METRIC_PATH = "metric-path";
    public static final String INSTANCE_NAME = "instance-name";

    public static final String ATTRIBUTE_COUNTER_MAPPINGS = "attribute-counter-mappings";
    public static final String ATTRIBUTE_COUNTER_MAPPING = "attribute-counter-mapping";

    public static final String ATTRIBUTE_NAME = "attribute-name";
    public static final String COUNTER_NAME = "counter-name";
    public static final String COUNTER_TYPE = "counter-type";

    public static final String TIME_ROLLUP_TYPE = "time-rollup-type";
    public static final String CLUSTER_ROLLUP_TYPE = "cluster-rollup-type";

    public static final String INSTANCE_IDENTIFIER = "instance-identifier";
    public static final String FILTER_TYPE = "filter-type";
    public static final String FILTER_VALUE = "filter-value";

    public static final String QUERY_EXPRESSION_TYPE = "query-expression-type";
    public static final String INITIAL_SUBSTRING = "initial-substring";
    public static final String ANY_SUBSTRING = "any-substring";
    public static final String FINAL_SUBSTRING = "final-substring";
    public static final String QUERY_ATTRIBUTE = "query-attribute";
    public static final String QUERY_VALUE = "query-value";
    public static final String BEAN_NAME = "bean-name";
    public static final String FIELD_NAME = "field-name";
    public static final String METRIC_NAME = "metric-name";

    public JMXConfigFileParserUtil() {
        // nothing to do
    }

    /**
     * Builds the collection header first, then the rules. The description is fixed and is not read
     * from the file, and the enabled flag is stored on the collection only.
     */
    public JMXMetricRuleCollection parse(String fullyQualifiedPathToConfigFile,String configurationName,boolean enabled) {
        try {
            JMXMetricRuleCollection collection = new JMXMetricRuleCollection();
            collection.setName(configurationName);
            collection.setEnabled(enabled);
            collection.setDescription("Default Config");
            // Class.getResourceAsStream resolves a name without a leading slash relative to this
            // class's package, so a bare name such as "tomcat-jmx-config.xml" must sit beside this
            // class on the classpath.
            Document xmlDoc = XMLParseUtility.getXmlDocumentFromInputStream(this.getClass().getResourceAsStream(fullyQualifiedPathToConfigFile));
            Element rootElement = xmlDoc.getDocumentElement();
            Element serverElement = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement,SERVER);
            JMXMetricRule[] rules = parseJMXMetricRules(serverElement,fullyQualifiedPathToConfigFile);
            collection.setJmxRules(rules);
            return collection;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The prefix argument is not read here. Rules come back in the document order of the metric
     * elements directly under the server element, and with no such elements the result is an empty
     * array.
     */
    private JMXMetricRule[] parseJMXMetricRules(Element serverElement,String prefix) {
        List<JMXMetricRule> metrics = new ArrayList<JMXMetricRule>();

        List<Element> jmxMetricElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(serverElement, METRIC);
        for (Element jmxMetricElement : jmxMetricElements) {

            JMXMetricRule metric = new JMXMetricRule();
            // Every rule setting below is taken from this element's attributes, keyed by the
            // constants above, so an absent attribute gives null.
            Map<String, String> attributeMap = XMLParseUtility.getAttributeMapForElement(jmxMetricElement);

            MBeanQuery mBeanQuery = new MBeanQuery();
            metric.setMbeanQuery(mBeanQuery);
            // mbean name pattern
            String pattern = attributeMap.get(MBEAN_NAME_PATTERN);
            mBeanQuery.setMbeanPattern(pattern);
            // metric name
            metric.setName(attributeMap.get(METRIC_NAME));
            // The domain is everything before the first colon, so "java.lang:type=Memory" gives
            // index 9 and domain "java.lang". With no colon the index is -1 and substring throws,
            // and a missing pattern attribute throws on indexOf; either way parse returns null.
            int index = mBeanQuery.getMbeanPattern().indexOf(":");
            mBeanQuery.setDomain(mBeanQuery.getMbeanPattern().substring(0, index));
            // domain
            metric.setDomain(mBeanQuery.getMbeanPattern().substring(0, index));

            // category
            metric.setMetricCategory(attributeMap.get(CATEGORY));
            // metric path
            metric.setMetricPath(attributeMap.get(METRIC_PATH));
            // instance identifier
            metric.setInstanceIdentifier(attributeMap.get(INSTANCE_IDENTIFIER));
            // instance name
            metric.setInstanceName(attributeMap.get(INSTANCE_NAME));

            // query expression type
            if (attributeMap.get(QUERY_EXPRESSION_TYPE) != null) {
                // At most one query expression is built per metric, and only when the expression
                // type attribute is present; its name and value may still be null.
                QueryExpression[] queryExpressions = new QueryExpression[1];
                queryExpressions[0] = new QueryExpression();
                queryExpressions[0].setQueryExpressionType(attributeMap.get(QUERY_EXPRESSION_TYPE));
                queryExpressions[0].setName(attributeMap.get(QUERY_ATTRIBUTE));
                queryExpressions[0].setVaue(attributeMap.get(QUERY_VALUE));
                mBeanQuery.setQueryExpressions(queryExpressions);
            }

            // bean name
            metric.setBeanName(attributeMap.get(BEAN_NAME));

            // default mappings
            metric.setAttributeDefinitions(parseJMXAttributeDefinitions(XMLParseUtility.getFirstDirectChildUnderWithName(jmxMetricElement,
                    ATTRIBUTE_COUNTER_MAPPINGS)));

            // Rules are always enabled here, whatever flag was passed to parse.
            metric.setEnabled(true);

            metrics.add(metric);

        }

        return metrics.toArray(new JMXMetricRule[metrics.size()]);
    }




    /**
     * Returns one definition per attribute-counter-mapping element found under the given mappings
     * element, in document order.
     */
    private JMXAttributeDefinition[] parseJMXAttributeDefinitions(Element mappingsElement) {
        List<JMXAttributeDefinition> counterMappings = new ArrayList<JMXAttributeDefinition>();
        List<Element> mappingElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(mappingsElement, ATTRIBUTE_COUNTER_MAPPING);
        for (Element mappingElement : mappingElements) {
            counterMappings.add(parseJMXAttributeDefinition(mappingElement));
        }

        return counterMappings.toArray(new JMXAttributeDefinition[counterMappings.size()]);
    }

    private JMXAttributeDefinition parseJMXAttributeDefinition(Element mappingElement) {
        JMXAttributeDefinition counterMapping = new JMXAttributeDefinition();
        // Unlike the metric settings, which come from XML attributes, these values come from
        // getTextTagValuesForElementAsProperties, keyed by the constants above.
        Map<String, String> counterMappingProps = XMLParseUtility.getTextTagValuesForElementAsProperties(mappingElement);
        counterMapping.setMbeanAttributeName(counterMappingProps.get(ATTRIBUTE_NAME));
        counterMapping.setMetricName(counterMappingProps.get(COUNTER_NAME));

        // The three type values are upper-cased, so "average" becomes "AVERAGE". If any of these
        // three keys is absent, toUpperCase throws NullPointerException and parse returns null for
        // the whole file, while a missing field name simply stays null.
        counterMapping.setMetricAggregatorType(counterMappingProps.get(COUNTER_TYPE).toUpperCase());
        counterMapping.setMetricClusterRollupType(counterMappingProps.get(CLUSTER_ROLLUP_TYPE).toUpperCase());
        counterMapping.setMetricTimeRollupType(counterMappingProps.get(TIME_ROLLUP_TYPE).toUpperCase());
        counterMapping.setFieldName(counterMappingProps.get(FIELD_NAME));

        return counterMapping;
    }




}
