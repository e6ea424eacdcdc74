/*
 * Converts the JMX metric rule collections of one application to and from XML. Export checks the
 * application exists, fetches the named collections through the JMX config manager and builds a
 * jmx-configuration root holding one server element per collection, one metric element per rule
 * and one attribute-counter-mapping per attribute definition, then saves the shared writer's
 * document to a file. Import parses the same shape back into collection, rule, query and attribute
 * DTOs, stamps each collection with the caller's application id, and importFromStream passes every
 * collection to createRuleCollectionDeleteifExists. Query expressions travel as three parallel
 * comma-separated attributes that both directions must keep aligned.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.jmx.JMXAttributeDefinition;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRule;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRuleCollection;
import com.fenvetra.ee.controller.api.dto.jmx.MBeanQuery;
import com.fenvetra.ee.controller.api.dto.jmx.QueryExpression;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.manage.IJMXConfigManagerInternal;
import com.fenvetra.ee.util.string.StringOperations;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

/**
 * Class responsible for marshalling JMXConfig data to/from xml files
 * 
 */
public 	class JMXConfigReader extends AConfigObjectXMLReader {

	/**
	 * Both managers are looked up once per reader from the ContextImpl singleton and are used by
	 * export and import alike.
	 */
	private final IJMXConfigManagerInternal jmxMgr =
			      ContextImpl.getInstance().getGlobalBeanInstance(IJMXConfigManagerInternal.class);

	private final IApplicationManager applicationManager =
		      ContextImpl.getInstance().getGlobalBeanInstance(IApplicationManager.class);
	

	public JMXConfigReader(ServletContext context, 
								XMLWriter xmlWriter, 
								Map<Class<? extends APersistentObject>, Map> registry,
								ILoggerWrapper logger) throws NamingException {
		super(context, xmlWriter, registry, logger);
	}

	/**
	 * Exports specific jmx rule collections to a file 
	 * 
	 * @param filePath
	 * @param configObjectId the id of the application. 
	 * @param ruleCollections an array of all the collections we wish to export.
	 */
	public void exportAsXml(String filePath, long configObjectId, String[] ruleCollections) throws Exception {
		
		// The application lookup comes first, so a bad id throws ObjectNotFoundException before
		// any XML is built or any file is written.
		Application application = applicationManager.getApplicationById(configObjectId);
		if(application == null ){
			throw new ObjectNotFoundException("Application id:"+configObjectId+" is not found");
		}
		
		// The manager selects collections by the given names within this application; a null or
		// empty result still produces a file with an empty root.
		List<JMXMetricRuleCollection> ruleCollectionsFromDB = jmxMgr.getRuleCollectionsByName(ruleCollections, configObjectId);
		
		// A DOM Document accepts only one root element, so the writer's document must not already
		// hold one when this method runs.
		Element appEle = xmlWriter.createElement("jmx-configuration");
		xmlWriter.getDocument().appendChild(appEle);		

		if((ruleCollectionsFromDB == null) || (ruleCollectionsFromDB.size() ==  0)){
			// nothing to write
		} else {
			for(JMXMetricRuleCollection collection:ruleCollectionsFromDB){
				appendJMXCollection(appEle, collection);
			}
		}

        //write xml to file
        xmlWriter.saveToFile(filePath);
	}

	

	/**
	 * Writes one collection as a server element under the root, then one metric element per rule;
	 * a null or empty rule array leaves the server element with no children.
	 */
	private void appendJMXCollection(Element parent, JMXMetricRuleCollection collection){
		Element configEle = xmlWriter.createElement("server", parent);
		configEle.setAttribute("name", collection.getName());
		configEle.setAttribute("description", collection.getDescription());
		configEle.setAttribute("enabled", Boolean.toString(collection.isEnabled()));

		if((collection.getJmxRules() == null) || (collection.getJmxRules().length == 0)){

		} else {
			for(JMXMetricRule jmxRule : collection.getJmxRules()){

				Element metricEle = xmlWriter.createElement("metric", configEle);
				metricEle.setAttribute("category", jmxRule.getMetricCategory());
				// The MBean query is read without a null check, so every exported rule must carry
				// one.
				metricEle.setAttribute("mbean-name-pattern", jmxRule.getMbeanQuery().getMbeanPattern());

				if(!StringOperations.isEmptyAfterTrim(jmxRule.getInstanceName())){
					metricEle.setAttribute("instance-name", jmxRule.getInstanceName());
					System.out.println("Trace - " + jmxRule.getInstanceName());
				}
				if(!StringOperations.isEmptyAfterTrim(jmxRule.getMetricPath())){
					metricEle.setAttribute("metric-path", jmxRule.getMetricPath());
				}
			
				if(!StringOperations.isEmptyAfterTrim(jmxRule.getInstanceIdentifier())){
					metricEle.setAttribute("instance-identifier", jmxRule.getInstanceIdentifier());
				}
			
				if(!StringOperations.isEmptyAfterTrim(jmxRule.getBeanName())){
					metricEle.setAttribute("bean-name", jmxRule.getBeanName());
				}

				metricEle.setAttribute("enabled", (new Boolean(jmxRule.isEnabled())).toString());
				metricEle.setAttribute("name", jmxRule.getName());
				metricEle.setAttribute("domain-name", jmxRule.getDomain());
				metricEle.setAttribute("exclude", (new Boolean(jmxRule.isExclude())).toString());

				if(!StringOperations.isEmptyAfterTrim(jmxRule.getMbeanQuery().getQueryLogicalOperator())){
					metricEle.setAttribute("logical-op", jmxRule.getMbeanQuery().getQueryLogicalOperator());
				}

				// Expressions are flattened into three lists joined by position, each entry
				// followed by a comma. Two expressions (T1, a, x) and (T2, b, y) give
				// query-expression-type "T1,T2,", query-attribute "a,b," and query-value "x,y,". A
				// null part is left out of its own list only, so the lists then no longer line up.
				if((jmxRule.getMbeanQuery().getQueryExpressions() != null) && (jmxRule.getMbeanQuery().getQueryExpressions().length != 0) ){
					StringBuilder nameSB = new StringBuilder();
					StringBuilder valueSB = new StringBuilder();
					StringBuilder expSB = new StringBuilder();
					for(QueryExpression qe: jmxRule.getMbeanQuery().getQueryExpressions()){
						if(qe.getName() != null){
							nameSB.append(qe.getName() + ",");
						}
						if(qe.getVaue() != null){
							valueSB.append(qe.getVaue() + ",");
						}
						if(qe.getQueryExpressionType() != null){
							expSB.append(qe.getQueryExpressionType()+",");
						}
					}
					metricEle.setAttribute("query-expression-type", expSB.toString());
					metricEle.setAttribute("query-attribute", nameSB.toString());
					metricEle.setAttribute("query-value", valueSB.toString());
				}

				// The mappings element is written even when a rule has no attribute definitions,
				// because import looks it up for every metric.
				Element attrsEle = xmlWriter.createElement("attribute-counter-mappings", metricEle);
				if((jmxRule.getAttributeDefinitions() == null) || (jmxRule.getAttributeDefinitions().length == 0)){

				} else {

					for(JMXAttributeDefinition attr : jmxRule.getAttributeDefinitions()){
						appendJMXAttribute(attrsEle, attr);
					}
				}
			}
		}
	}


	/**
	 * Each definition becomes child text elements; appending "" turns a null value into the text
	 * "null". Hole type and field name are written only when non-blank.
	 */
	private void appendJMXAttribute(Element parent, JMXAttributeDefinition attr){
		Element attrsEle = xmlWriter.createElement("attribute-counter-mapping", parent);
		xmlWriter.addTextNode(attrsEle, "attribute-name", attr.getMbeanAttributeName()+"");
		xmlWriter.addTextNode(attrsEle, "counter-name", attr.getMetricName()+"");
		xmlWriter.addTextNode(attrsEle, "time-rollup-type" , attr.getMetricTimeRollupType()+"");
		xmlWriter.addTextNode(attrsEle, "cluster-rollup-type", attr.getMetricClusterRollupType()+"");
		if(!StringOperations.isEmptyAfterTrim(attr.getMetricHoleHandlingType())){
			xmlWriter.addTextNode(attrsEle, "time-hole-type", attr.getMetricHoleHandlingType()+"");
		}
		xmlWriter.addTextNode(attrsEle, "counter-type", attr.getMetricAggregatorType()+"");
		if(!StringOperations.isEmptyAfterTrim(attr.getFieldName())){
			xmlWriter.addTextNode(attrsEle, "field-name", attr.getFieldName()+"");
		}
	}	

	/**
	 * The stream is closed in the finally block, so it is released even when parsing or persisting
	 * throws.
	 */
	public void importXml(String filePath, long applicationId)
			throws Exception {
		InputStream in = getInputStreamForResource(filePath);

		try {
			importFromStream(in,applicationId);
		} finally {
			in.close();
		}
	}


	/**
	 * Imports the jmx configuration from an input stream and persists
	 * each rule collection through the jmx config manager.
	 * 
	 * @param in the stream holding the jmx configuration xml
	 * @param applicationId the id of the application
	 * @throws Exception any exception
	 */
	public void importFromStream(InputStream in, long applicationId)
			throws Exception {

		// As on export, a missing application is rejected before the stream is read.
		Application app = applicationManager.getApplicationById(applicationId);
		if(app==null){
            throw new ObjectNotFoundException("The Application with id" + applicationId + " is not found.");
		}

		// A null result means the document has no server elements, which is treated as nothing to
		// import rather than as an error.
		JMXMetricRuleCollection[] collections = importXML(in, applicationId);
		if(collections == null){
			return;
		}

		for(JMXMetricRuleCollection collection: collections){
			// Collections are persisted one at a time in document order; a failure partway leaves
			// the earlier ones already stored.
			jmxMgr.createRuleCollectionDeleteifExists(collection);
		}
	}

	/**
	 * Parses the document into collections without persisting them. Any failure, from malformed
	 * XML to a bad rule, is wrapped in InternalServerException, and no partial array is returned.
	 */
	public JMXMetricRuleCollection[] importXML(InputStream in,
											long applicationId) throws InternalServerException{

		try {

			Document xmlDoc = XMLParseUtility.getXmlDocumentFromInputStream(in);
			Element rootElement = xmlDoc.getDocumentElement();

			// Only direct children of the root named server are read; for example, a server
			// element nested one level deeper is ignored.
			List<Element> serverElements  = XMLParseUtility.getListOfDirectSiblingsUnderWithName(rootElement, "server");
			if(serverElements == null || serverElements.size() == 0){
				return null ;
			}
			List<JMXMetricRuleCollection> collections = new ArrayList<JMXMetricRuleCollection>();

			for(Element collectionElement :serverElements){
				JMXMetricRuleCollection collection = new JMXMetricRuleCollection();
				Map<String, String> attributeMap = XMLParseUtility.getAttributeMapForElement(collectionElement);

				if(attributeMap != null && attributeMap.size() != 0){
					// Name, description and enabled are set only when present and non-empty, so
					// absent attributes leave the DTO's own defaults.
					if(!StringOperations.isEmpty(attributeMap.get("name"))){
						collection.setName(attributeMap.get("name"));
					}
					if(!StringOperations.isEmpty(attributeMap.get("description"))){
						collection.setDescription(attributeMap.get("description"));
					}

					if(!StringOperations.isEmpty(attributeMap.get("enabled"))){
						collection.setEnabled(Boolean.parseBoolean(attributeMap.get("enabled")));
					}
				}

				collection.setJmxRules(parseJMXMetricRules(collectionElement));
				// The application id comes from the caller, not from the file, so a file exported
				// from one application can be imported into another.
				collection.setApplicationId(applicationId);
				collections.add(collection);
			}

			return collections.toArray(new JMXMetricRuleCollection[collections.size()]);

		} catch (Exception e) {

			throw new InternalServerException(e);
		}
	}

	/**
	 * Builds one rule per direct metric child of the server element; unknown attributes are
	 * ignored.
	 */
	private JMXMetricRule[] parseJMXMetricRules(Element serverElement) {

		List<JMXMetricRule> metrics = new ArrayList<JMXMetricRule>();		

		List<Element> jmxMetricElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(serverElement, "metric");

		for(Element jmxMetricElement : jmxMetricElements){

			JMXMetricRule metric = new JMXMetricRule();

			Map<String, String> attributeMap = XMLParseUtility.getAttributeMapForElement(jmxMetricElement);

			MBeanQuery mBeanQuery = new MBeanQuery();
			metric.setMbeanQuery(mBeanQuery);

			// Category is never left unset: a missing or blank value becomes the empty string.
			String cat = attributeMap.get("category");
			if(!StringOperations.isEmptyAfterTrim(cat)){
				metric.setMetricCategory(cat);
			} else {
				metric.setMetricCategory("");
			}

			String instName = attributeMap.get("instance-name");
			if(!StringOperations.isEmptyAfterTrim(instName)){
				metric.setInstanceName(instName);
			}

			String path = attributeMap.get("metric-path");
			if(!StringOperations.isEmptyAfterTrim(path)){
				metric.setMetricPath(path);
			}

			String iID = attributeMap.get("instance-identifier");
			if(!StringOperations.isEmptyAfterTrim(iID)){
				metric.setInstanceIdentifier(iID);
			}

			String bean = attributeMap.get("bean-name");
			if(!StringOperations.isEmptyAfterTrim(bean)){
				metric.setBeanName(bean);
			}

			String en = attributeMap.get("enabled");
			if(!StringOperations.isEmptyAfterTrim(en)){
				metric.setEnabled(Boolean.parseBoolean(en));
			}

			String name = attributeMap.get("name");
			if(!StringOperations.isEmptyAfterTrim(name)){
				metric.setName(name);
			}

			// The domain is copied into both the rule and its MBean query.
			String domain = attributeMap.get("domain-name");
			if(!StringOperations.isEmptyAfterTrim(domain)){
				metric.setDomain(domain);
				mBeanQuery.setDomain(domain);
			}

			String ex = attributeMap.get("exclude");
			if(!StringOperations.isEmptyAfterTrim(ex)){
				metric.setExclude(Boolean.parseBoolean(ex));
			}

			String log= attributeMap.get("logical-op");
			if(!StringOperations.isEmptyAfterTrim(log)){
				mBeanQuery.setQueryLogicalOperator(log);
			}
			
			String pat= attributeMap.get("mbean-name-pattern");
			if(!StringOperations.isEmptyAfterTrim(pat)){
				mBeanQuery.setMbeanPattern(pat);
			}
			

			// Expressions are rebuilt only when all three lists are non-blank; if any is missing,
			// the query keeps no expressions.
			if( !StringOperations.isEmptyAfterTrim(attributeMap.get("query-expression-type")) &&
				!StringOperations.isEmptyAfterTrim(attributeMap.get("query-attribute")) &&
				!StringOperations.isEmptyAfterTrim(attributeMap.get("query-value")) ){

				StringTokenizer expToken = new StringTokenizer(attributeMap.get("query-expression-type"), ",");
				StringTokenizer attrToken = new StringTokenizer(attributeMap.get("query-attribute"), ",");
				StringTokenizer valToken = new StringTokenizer(attributeMap.get("query-value"), ",");

				List<QueryExpression> expressions = new ArrayList<QueryExpression> ();
				// StringTokenizer skips empty tokens, so the trailing comma written on export adds
				// nothing, and "T1,T2," with "a,b," and "x,y," yields two expressions. Pairing
				// stops at the shortest list: three types with two names give two expressions.
				while(expToken.hasMoreTokens() && attrToken.hasMoreTokens() && valToken.hasMoreTokens()){
					QueryExpression expression = new QueryExpression();
					expression.setQueryExpressionType(expToken.nextToken());
					expression.setName(attrToken.nextToken());
					expression.setVaue(valToken.nextToken());
					expressions.add(expression);
				}
				mBeanQuery.setQueryExpressions(expressions.toArray(new QueryExpression[expressions.size()]));	
			}

			metric.setMbeanQuery(mBeanQuery);

			// The mappings element looked up here is the one export always writes; the attribute
			// definitions come from its direct children.
			metric.setAttributeDefinitions(parseJMXAttributeDefinitions(XMLParseUtility.getFirstDirectChildUnderWithName(jmxMetricElement, "attribute-counter-mappings")));

			metrics.add(metric);

		}

		return metrics.toArray(new JMXMetricRule[metrics.size()]);
	}

	/**
	 * Each direct attribute-counter-mapping child is converted in document order.
	 */
	private JMXAttributeDefinition[] parseJMXAttributeDefinitions(Element mappingsElement) {
		List<JMXAttributeDefinition> counterMappings = new ArrayList<JMXAttributeDefinition>();
		List<Element> mappingElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(mappingsElement, "attribute-counter-mapping");
		for(Element mappingElement : mappingElements){
			counterMappings.add(parseJMXAttributeDefinition(mappingElement));
		}
		return counterMappings.toArray(new JMXAttributeDefinition[counterMappings.size()]);
	}

	/**
	 * Child tag texts are read as a name-to-text map, and each field is set only when its text is
	 * non-blank, so a missing tag leaves that field at the DTO's default.
	 */
	private JMXAttributeDefinition parseJMXAttributeDefinition(Element mappingElement) {

		JMXAttributeDefinition counterMapping = new JMXAttributeDefinition();

		Map<String, String> counterMappingProps = XMLParseUtility.getTextTagValuesForElementAsProperties(mappingElement);

		if(!StringOperations.isEmptyAfterTrim(counterMappingProps.get("attribute-name"))){
			counterMapping.setMbeanAttributeName(counterMappingProps.get("attribute-name"));
		}
		if(!StringOperations.isEmptyAfterTrim(counterMappingProps.get("counter-name"))){
			counterMapping.setMetricName(counterMappingProps.get("counter-name"));
		}
		if(!StringOperations.isEmptyAfterTrim(counterMappingProps.get("counter-type"))){
			counterMapping.setMetricAggregatorType(counterMappingProps.get("counter-type"));
		}
		if(!StringOperations.isEmptyAfterTrim(counterMappingProps.get("cluster-rollup-type"))){
			counterMapping.setMetricClusterRollupType(counterMappingProps.get("cluster-rollup-type"));
		}
		if(!StringOperations.isEmptyAfterTrim(counterMappingProps.get("time-rollup-type"))){
			counterMapping.setMetricTimeRollupType(counterMappingProps.get("time-rollup-type"));
		}	
		if(!StringOperations.isEmptyAfterTrim(counterMappingProps.get("time-hole-type"))){
			counterMapping.setMetricHoleHandlingType(counterMappingProps.get("time-hole-type"));
		}
		if(!StringOperations.isEmptyAfterTrim(counterMappingProps.get("field-name"))){
			counterMapping.setFieldName(counterMappingProps.get("field-name"));
		}

		return counterMapping;
	}


}
