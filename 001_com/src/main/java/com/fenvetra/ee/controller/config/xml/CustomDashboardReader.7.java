package com.fenvetra.ee.controller.config.xml;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.org.w3c.dom.Element;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.constants.AbstractMetricDefinitionType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.controller.api.constants.InfrastructureAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.JMXAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.JMXMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.NodeMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.customdashboard.ListQuery;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.AbstractMetricDefinition;
import com.fenvetra.ee.controller.api.dto.policies.BooleanMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.JMXAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.JMXMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.MathematicalOperator;
import com.fenvetra.ee.controller.api.dto.policies.NodeMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Turns custom dashboard import XML into criteria and metric expression objects, resolving tier,
 * node, error and metric names against the target application. Lookup failures that are caught
 * become warnings on the result instead of aborting the import.
 */
public class CustomDashboardReader extends AConfigObjectXMLReader {
	
	private final IApplicationComponentManagerInternal appCompManager = 
		ContextImpl.getInstance().getGlobalBeanInstance(IApplicationComponentManagerInternal.class);
	private final IApplicationDiagnosticDataManager applicationDiagnosticDataManager = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationDiagnosticDataManager.class);
	private final MetricBrowserService metricBrowserInternal = GuiceEJBInjectorHolder.getInjector().getInstance(MetricBrowserService.class);

	 /**
	  * Returns null when the list element is absent. If the lookup fails, the ids found so far are
	  * returned (possibly none) and a warning is added. getComponentId runs outside the try, so
	  * its ServerException reaches the caller.
	  */
	 private long[] getErrorIdsForCriteria(Element parent, long appId, CustomDashboardImportExportResult result) throws ServerException {
		 
		Element errListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "application-diagnostic-data-list");
		if (errListRootElement == null) {
			return null;
		}
		
		List<Element> errorElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(errListRootElement, "application-diagnostic-data");
		
		Map<String, Long> errorNameVsCompId = new HashMap<String, Long>();
		for (Element errorElement : errorElements) {
			String errorName = XMLParseUtility.getTextForTagForElement(errorElement, "name");
			Long compId = getComponentId(errorElement, appId);
			// If two entries share a name, the later one's component id replaces the earlier one.
			errorNameVsCompId.put(errorName, compId);
		}
		
		List <Long> errorIds = new LinkedList<Long>();
		try {
			
			ApplicationDiagnosticDataFilter filter = new ApplicationDiagnosticDataFilter();
			filter.setApplicationId(appId);
			filter.setType(ApplicationDiagnosticDataType.ERROR);
			// Sized from the map, so there is one slot per distinct error name.
			long [] compIds = new long[errorNameVsCompId.size()];
			int i=0;
			for (Long compId : errorNameVsCompId.values()) {
				compIds [i] = compId;
				i++;
			}
			
			filter.setApplicationComponentIds(compIds);
			ApplicationDiagnosticData[] errors = applicationDiagnosticDataManager.getApplicationDiagnosticDatas(filter);
			for (ApplicationDiagnosticData error : errors) {
				String errorName = error.getName();
				if (errorNameVsCompId.containsKey(errorName)) {
					// An error is kept only if both its name and its component match an entry.
					// Same-named errors on other components are skipped.
					if (errorNameVsCompId.get(errorName).longValue() == error.getApplicationComponentId()) {
						errorIds.add(error.getId());
					}
				}
			}
			
		} catch (Exception ex) {
			String msg = "Exception: " + ex.getMessage() + " while importing error ids";
			result.appendWarning(msg);
			logger.log(msg, ex);
		}
		return getLongArrFRomList(errorIds);
	}
	
	/**
	 * valueOf throws on a missing or unknown type tag, and this method does not catch it.
	 */
	private void extractInfrastrutureAffectedEntityMatchCriteria(Element parent, InfrastructureAffectedEntityMatchCriteria infrastructureAffectedEntityMatchCriteria, long appId, CustomDashboardImportExportResult result) {
		
		InfrastructureAffectedEntityMatchCriteriaType type = InfrastructureAffectedEntityMatchCriteriaType.valueOf(
				XMLParseUtility.getTextForTagForElement(parent, "infrastructure-affected-criteria-type"));
		
		infrastructureAffectedEntityMatchCriteria.setType(type);
		switch (type) {
			case SPECIFIC_TIERS:
				infrastructureAffectedEntityMatchCriteria.setComponentIds(getComponentListForCriteria(parent, appId, result));
				break;
			case NODES:
				NodeMatchCriteria nodeMatchCriteria = new NodeMatchCriteria();
				extractNodeMatchCriteria(parent, nodeMatchCriteria, appId, result);
				infrastructureAffectedEntityMatchCriteria.setNodeMatchCriteria(nodeMatchCriteria);
				break;
			default: break;
		}
	}
	
	/**
	 * Leaves the criteria untouched if "node-match-criteria" is absent. A missing or unknown type
	 * attribute makes valueOf throw.
	 */
	private void extractNodeMatchCriteria(Element parent, NodeMatchCriteria nodeMatchCriteria, long appId, CustomDashboardImportExportResult result) {
		Element nodeMatchCriteriaRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "node-match-criteria");
		if (nodeMatchCriteriaRootElement == null) {
			return;
		}
		
		NodeMatchCriteriaType type = NodeMatchCriteriaType.valueOf(nodeMatchCriteriaRootElement.getAttribute("node-match-criteria-type"));
		
		nodeMatchCriteria.setType(type);
		switch (type) {
			case SPECIFC: nodeMatchCriteria.setNodeIds(extractNodeListForCriteria(nodeMatchCriteriaRootElement, appId, result));
						  break;
			case NODES_OF_SPECIFC_TIERS: nodeMatchCriteria.setComponentIds(getComponentListForCriteria(nodeMatchCriteriaRootElement, appId, result));
										 break;
			case CUSTOM: extractCustomNodeMatchCriteria(nodeMatchCriteriaRootElement, nodeMatchCriteria);
						 break;
			default: break;
		}

		// Custom node types are read whatever the match type is.
		Element nodeTypesListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(nodeMatchCriteriaRootElement, "custom-node-type-list");
		if (nodeTypesListRootElement != null) {
			
			List<Element> nodeTypeElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(nodeTypesListRootElement, "custom-node-type");

			String [] nodeTypes = new String[nodeTypeElements.size()];
			int i=0;
			for(Element nodeTypeElement : nodeTypeElements) {
				nodeTypes[i] = XMLParseUtility.getElementValue(nodeTypeElement);
				i++;
			}
			nodeMatchCriteria.setNodeTypes(nodeTypes);
		}		
	}
	
	private void extractJmxMatchCriteria(Element parent, JMXMatchCriteria jmxMatchCriteria, long appId, CustomDashboardImportExportResult result) {
		Element jmxMatchCriteriaRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "jmx-match-criteria");
		if (jmxMatchCriteriaRootElement == null) {
			return;
		}
		
		JMXMatchCriteriaType type = JMXMatchCriteriaType.valueOf(jmxMatchCriteriaRootElement.getAttribute("jmx-match-criteria-type"));
		
		jmxMatchCriteria.setType(type);
		switch (type) {
			case SPECIFIC: jmxMatchCriteria.setJmxInstanceNameIds(extractJmxInstanceNameListForCriteria(jmxMatchCriteriaRootElement, appId, result));
						  break;
			case CUSTOM: extractCustomJmxMatchCriteria(jmxMatchCriteriaRootElement, jmxMatchCriteria);
						 break;
			default: break;
		}

		Element nodeTypesListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(jmxMatchCriteriaRootElement, "custom-node-type-list");
		if (nodeTypesListRootElement != null) {
			
			List<Element> nodeTypeElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(nodeTypesListRootElement, "custom-node-type");

			String [] nodeTypes = new String[nodeTypeElements.size()];
			int i=0;
			for(Element nodeTypeElement : nodeTypeElements) {
				nodeTypes[i] = XMLParseUtility.getElementValue(nodeTypeElement);
				i++;
			}
		}		
	}
	
	/**
	 * One name can resolve to several node ids, and all of them are added. Unknown names and
	 * lookup failures are warned per node, so the remaining names are still processed.
	 */
	private long[] extractNodeListForCriteria(Element parent, long appId, CustomDashboardImportExportResult result) {
		
		Element nodeListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent,  "node-list");
		if (nodeListRootElement == null) {
			return null;
		}
		
		List<Element> nodeElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(nodeListRootElement, "node");
		
		List<Long> nodeIDs = new LinkedList<Long>();
		for (Element nodeElement : nodeElements) {
			try {
				String nodeName = XMLParseUtility.getElementValue(nodeElement);
				List<Long> nodeIds = appCompManager.getApplicationComponentNodeIdsByName(appId, nodeName);
				if ((nodeIds == null) || (nodeIds.size() == 0)) {
					result.appendWarning("No node with name: " + nodeName);
					continue;
				}
				nodeIDs.addAll(nodeIds);
						
			} catch (Exception ex) {
				String msg = "Exception: " + ex.getMessage() + " while importing node list";
				result.appendWarning(msg);
				logger.log(msg, ex);
			}
		}
		return getLongArrFRomList(nodeIDs);
	}

	/**
	 * Instance entries are used as numeric ids directly, not looked up by name. A non-numeric
	 * value throws NumberFormatException. Under extractJMXAffectedEntityMatchCriteria that
	 * exception is caught and becomes a warning.
	 */
	private long[] extractJmxInstanceNameListForCriteria(Element parent, long appId, CustomDashboardImportExportResult result) {
		
		Element jmxListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent,  "jmx-instance-name-list");
		if (jmxListRootElement == null) {
			return null;
		}
		
		List<Element> jmxInstanceNameElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(jmxListRootElement, "jmx-instance-name");
		
		List<Long> nodeIDs = new LinkedList<Long>();
		for (Element jmxInstanceNameElement : jmxInstanceNameElements) {
			String jmxObject = XMLParseUtility.getElementValue(jmxInstanceNameElement);
			nodeIDs.add(Long.valueOf(jmxObject));
		}
		return getLongArrFRomList(nodeIDs);
	}
	
	private void extractCustomNodeMatchCriteria(Element parent, NodeMatchCriteria criteria) {
		Element customNodeMatchCriteriaRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent,  "custom-node-match");
		if (customNodeMatchCriteriaRootElement == null) {
			return;
		}
		criteria.setNodeNameMatchCriteria(getStringMatchForTag(customNodeMatchCriteriaRootElement, "custom-node-name-match"));
		
		criteria.setNodeMetaInfoMatchCritera(getNameValuePairs(customNodeMatchCriteriaRootElement, "custom-node-meta-info-match"));
		criteria.setLatestVmSystemProperties(getNameValuePairs(customNodeMatchCriteriaRootElement, "custom-node-vm-system-prop"));
		criteria.setLatestEnvironmentVariables(getNameValuePairs(customNodeMatchCriteriaRootElement, "custom-node-env-var"));
	}
	
	private void extractCustomJmxMatchCriteria(Element parent, JMXMatchCriteria criteria) {
		Element customNodeMatchCriteriaRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent,  "custom-jmx-instance-match");
		if (customNodeMatchCriteriaRootElement == null) {
			return;
		}
		criteria.setJmxNameMatchCriteria(getStringMatchForTag(customNodeMatchCriteriaRootElement, "custom-jmx-instance-name-match"));
	}
	
	/**
	 * Component ids, node criteria and JMX criteria are all read whatever the type is. Any failure
	 * inside the try leaves the later fields unset and adds a warning.
	 */
	private void extractJMXAffectedEntityMatchCriteria(Element parent, JMXAffectedEntityMatchCriteria jmxAffectedEntityMatchCriteria, long appId, CustomDashboardImportExportResult result) {
		
		try {
			
			String jaemcType = getJmxAffectedEntityMatchCriteriaType(parent);

			JMXAffectedEntityMatchCriteriaType type = JMXAffectedEntityMatchCriteriaType.valueOf(jaemcType);
			jmxAffectedEntityMatchCriteria.setType(type);
			jmxAffectedEntityMatchCriteria.setComponentIds(getComponentListForCriteria(parent, appId, result));
			
			NodeMatchCriteria nodeMatchCriteria = new NodeMatchCriteria();
			extractNodeMatchCriteria(parent, nodeMatchCriteria, appId, result);
			jmxAffectedEntityMatchCriteria.setNodeMatchCriteria(nodeMatchCriteria);
			
			JMXMatchCriteria jmxMatchCriteria = new JMXMatchCriteria();
			extractJmxMatchCriteria(parent, jmxMatchCriteria, appId, result);
			jmxAffectedEntityMatchCriteria.setJmxMatchCriteria(jmxMatchCriteria);
			
		} catch (Exception ex) {
			String msg = "Exception: " + ex.getMessage() + " while importing JMX criteria";
			result.appendWarning(msg);
			logger.log(msg, ex);
		}
		
		// Outside the try, so the prefix is set even when the criteria above failed.
		jmxAffectedEntityMatchCriteria.setMetricPathPrefix(XMLParseUtility.getTextForTagForElement(parent, "jmx-metric-path-prefix"));
	}

	/**
	 * Falls back to the infrastructure type tag when the JMX one is absent. Returns null if both
	 * are missing, and valueOf then throws, which the caller turns into a warning.
	 */
	private String getJmxAffectedEntityMatchCriteriaType(Element parent) {
		String type = XMLParseUtility.getTextForTagForElement(parent, "jmx-affected-criteria-type");
		if (type == null) {
			type = XMLParseUtility.getTextForTagForElement(parent, "infrastructure-affected-criteria-type");
		}
		return type;
	}

	/**
	 * Reads the same tags as infrastructure criteria. Nothing specific to overall criteria is
	 * parsed.
	 */
	private void extractOverAllAffectedEntityMatchCriteria(Element parent, OverallAffectedEntityMatchCriteria overallAffectedEntityMatchCriteria, long appId, CustomDashboardImportExportResult result) {

		extractInfrastrutureAffectedEntityMatchCriteria(parent, overallAffectedEntityMatchCriteria, appId, result);
	}
	
	/**
	 * A leaf child is checked before a boolean child, so an element holding both is read as a
	 * leaf. Returns null for a null element or when neither child is present.
	 */
	private AMetricExpression extractMetricExpression(Element parent, long appId) throws Exception {
		
		if (parent == null) {
			return null;
		}
		//first try to see if this parent represents a Leaf Metric Expression
		Element leafMetricExpressionRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "leaf-metric-expression");
		if (leafMetricExpressionRootElement != null) {
			return extractLeafMetricExpresison(parent, appId);
		}
		
		//try to see if this parent represents a Boolean Metric Expression
		Element boolMetricExpressionRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "boolean-metric-expression");
		if (boolMetricExpressionRootElement != null) {
			BooleanMetricExpression boolExpression = new BooleanMetricExpression();
			MathematicalOperator op = new MathematicalOperator();
			op.setType(boolMetricExpressionRootElement.getAttribute("metric-expression-type"));
			// Recurses into each sub-expression. A missing sub-element yields null through the
			// null check at the top.
			boolExpression.setExpression1(extractMetricExpression(XMLParseUtility.getFirstDirectChildUnderWithName (boolMetricExpressionRootElement, "sub-metric-expression-1"), appId));
			boolExpression.setExpression2(extractMetricExpression(XMLParseUtility.getFirstDirectChildUnderWithName (boolMetricExpressionRootElement, "sub-metric-expression-2"), appId));
			
			return boolExpression;
		}
		
		return null;
	}
	
	/**
	 * Takes the element that contains "leaf-metric-expression", not the leaf element itself.
	 * Returns null when that child is absent.
	 */
	private LeafMetricExpression extractLeafMetricExpresison(Element parent, long appId) throws Exception {
		Element leafMetricExpressionRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "leaf-metric-expression");
		if (leafMetricExpressionRootElement == null) {
			return null;
		}
		
		LeafMetricExpression leafMetricExpression = new LeafMetricExpression();
		leafMetricExpression.setDisplayName(leafMetricExpressionRootElement.getAttribute("display-name"));
		
		// A missing attribute or any value other than "true" (case ignored) gives false, so the
		// expression is read as a metric reference.
		boolean isLitervalVal = Boolean.parseBoolean(leafMetricExpressionRootElement.getAttribute("is-literal-value"));
		leafMetricExpression.setLiteralValueExpression(isLitervalVal);
		
		if (isLitervalVal) {
			// The literal must parse as a long. A missing tag or a decimal value throws
			// NumberFormatException to the caller.
			leafMetricExpression.setLiteralValue(Long.parseLong(XMLParseUtility.getTextForTagForElement(leafMetricExpressionRootElement, "literal-value")));
		} else {
			// A missing tag or an unknown name makes valueOf throw.
			leafMetricExpression.setFunctionType(FunctionType.valueOf(XMLParseUtility.getTextForTagForElement(leafMetricExpressionRootElement, "function-type")));
		
			Element metricDefnRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(leafMetricExpressionRootElement, "metric-definition");
			if (metricDefnRootElement != null) {
				AbstractMetricDefinition abstractMetricDefinition = new AbstractMetricDefinition();
				
				AbstractMetricDefinitionType type = AbstractMetricDefinitionType.valueOf(metricDefnRootElement.getAttribute("type"));
				abstractMetricDefinition.setType(type);
				
				String logicalMetricName = XMLParseUtility.getTextForTagForElement(metricDefnRootElement, "metric-name");
				abstractMetricDefinition.setLogicalMetricName(logicalMetricName);
				
				// Only absolute-scope metrics are resolved to a metric id and entity now. Other
				// types keep just the logical name.
				if (type == AbstractMetricDefinitionType.ABSOLUTE_METRIC_SCOPE) {
					boolean foundMetric = false;
					// The first definition the iterator yields is used. If the path matches
					// several, which one is picked depends on the order of the returned map.
					Map<MetricDefinition, List<String>>  map = metricBrowserInternal.getMetricDefinitionsOfPath(appId, logicalMetricName, null);
					Iterator iterator = map.keySet().iterator();
					if (iterator.hasNext()) {
						MetricDefinition metricDefinition = (MetricDefinition) iterator.next();
						abstractMetricDefinition.setMetricId(metricDefinition.getMetricId());

						EntityDefinition entityDefinition = new EntityDefinition();
						// Only the entity id and type are copied into a new EntityDefinition
						// rather than keeping the definition object from the lookup.
						entityDefinition.setEntityId(metricDefinition.getEntityDefinition().getEntityId());
						entityDefinition.setEntityType(metricDefinition.getEntityDefinition().getEntityType());
						abstractMetricDefinition.setScope(entityDefinition);
						foundMetric = true;
					}
					// An unresolved absolute path throws instead of warning, so the whole
					// expression fails to import.
					if (!foundMetric) {
						throw new Exception("Did not find metric for path: " + logicalMetricName);
					}
				}
				
				leafMetricExpression.setMetricDefinition(abstractMetricDefinition);
			}
		}
		
		return leafMetricExpression;
	}
	
	/**
	 * Returns defaultValue only when the tag is absent. Text that is present, even empty, is
	 * returned as is.
	 */
	private String getNullableString(Element parent, String tag, String defaultValue) {
		String tagAvailable = XMLParseUtility.getTextForTagForElement(parent, tag);
		if (tagAvailable != null) {
			return tagAvailable;
		}
		return defaultValue;
	}

	/**
	 * A null query writes no "list-query" element, which the reader below reads back as null.
	 */
	private void addListQueryTag(Element parent, ListQuery listQuery) {
		if (listQuery == null) {
			return;
		}
		Element listQueryRootElement = xmlWriter.createElement("list-query", parent);	
		addEventStreamFilter(listQueryRootElement, listQuery.getEventStreamItemFilter());
	}
	
	/**
	 * Returns null when "list-query" is absent.
	 */
	private ListQuery extractListQueryElement(Element parent, CustomDashboardImportExportResult customDashboardImportResult) {
		Element listQueryRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "list-query");	
		if (listQueryRootElement == null) {
			return null;
		}
		ListQuery listQuery = new ListQuery();
		listQuery.setEventStreamItemFilter(extractEventStreamItemFilter(listQueryRootElement, customDashboardImportResult));
		
		return listQuery;
	}
}
