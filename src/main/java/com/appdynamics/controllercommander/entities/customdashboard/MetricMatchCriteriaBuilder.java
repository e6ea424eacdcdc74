package com.appdynamics.controllercommander.entities.customdashboard;

import com.appdynamics.controllercommander.entities.runbookcommon.AAffectedEntityFilter;
import com.appdynamics.controllercommander.implementation.ApplicationComponentManager;
import com.appdynamics.controllercommander.implementation.ApplicationManager;
import com.appdynamics.controllercommander.implementation.BusinessTransactionManager;
import com.fenvetra.ee.controller.api.constants.BTAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.BackendAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.ErrorsAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.EvaluationScopeType;
import com.fenvetra.ee.controller.api.constants.InfrastructureAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.JMXAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.NodeMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricDataFilter;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BackendAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.ErrorsAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.JMXAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.NodeMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OtherAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Arrays;
import java.util.List;

/**
 * Class for constructing {@link MetricMatchCriteria} object
 * which is passed to the {@link WidgetMetricMatchCriteria} 
 * and used when the Custom Dashboard View is rendered.
 */
public class MetricMatchCriteriaBuilder extends AAffectedEntityFilter{
	/**
	 * Only one affected entity criteria is held. Each add...AffectedEntityMatchCriteria or
	 * add...Rule call replaces the previous one, so only the last call takes effect.
	 */
	private MetricMatchCriteria metricMatchCriteria;
	private ApplicationManager appManager;
	private ApplicationComponentManager compManager;
	private BusinessTransactionManager btManager;
	/**
	 * Set only by addApplication and null and 0 until then. Every filtering method reads these, so
	 * addApplication must be called first.
	 */
	private String applicationName;
	private long applicationId;
	
	/**
	 * Constructor for construction MetricMatchCriteriaBuilder -> {@link MetricMatchCriteria}.
	 */
	public MetricMatchCriteriaBuilder(){
		metricMatchCriteria = new MetricMatchCriteria();
		// Each builder creates its own manager instances, and the lookups in addApplication and
		// addOtherAffectedMatchCriteriaRule go through them.
		appManager = new ApplicationManager();
		compManager = new ApplicationComponentManager();
		btManager = new BusinessTransactionManager();
		
		// Defaults are no rollup, no active baseline and baseline id 0.
		metricMatchCriteria.setRollupMetricData(false);
		metricMatchCriteria.setUseActiveBaseline(false);
		metricMatchCriteria.setBaselineId(0L);
		
		metricMatchCriteria.setMetricDataFilter(new MetricDataFilter(false, 20));
	}
	
	/**
	 * Specify the application name for which will the metrics be rendered
	 * in the dashboard view.
	 * 
	 * @param applicationName
	 * String representing specified the application name.
	 * 
	 * @return
	 * MetricMatchCriteriaBuilder object with specified application name object.
	 * 
	 * @throws ServerException
	 */
	public MetricMatchCriteriaBuilder addApplication(final String applicationName) throws ServerException{
		// The name is stored before the lookup. If getApplicationId throws, applicationName has
		// already changed while applicationId keeps its old value.
		this.applicationName = applicationName;
		//Acquiring the applicationId, from specified application name.
		applicationId = appManager.getApplicationId(applicationName);
		metricMatchCriteria.setApplicationId(applicationId);
		return this;
	}
	
	/**
	 * Affected entity match criteria that is specifying the application for which
	 * match criteria will be rendered unto the dashboard view.
	 * 
	 * @return
	 * MetricMatchCriteriaBuilder object with pre set {@link OverallAffectedEntityMatchCriteria}
	 * for rendering metrics on the application.
	 * 
	 * @throws ServerException
	 */
	public MetricMatchCriteriaBuilder addApplicationAffectedEntityMatchCriteria() throws ServerException{
		// Uses applicationId as it stands, so it is 0 if addApplication has not run yet.
		OverallAffectedEntityMatchCriteria overallMatchCriteria = new OverallAffectedEntityMatchCriteria();
		overallMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.APPLICATION);
		overallMatchCriteria.setId(applicationId); //Application Id.
		metricMatchCriteria.setAffectedEntityMatchCriteria(overallMatchCriteria);
		return this;
	}
	
	/**
	 * Filtering criteria for pulling backend metrics in the dashboard view.
	 * This criterias are defined by a specific {@link BackendAffectedEntityMatchCriteriaType}
	 * and optionally following pattern matching filters are applied :
	 * <ul><li>entity name list</li> <li>{@link StringMatchType} containing: contains, does not contain, equals, does not equal</li><li>match pattern, e.g.: *search*, search*, *search, search, ...</li></ul>
	 * When no list of entities or match pattern is provided all metrics for all the backends will be
	 * pulled.
	 * Otherwise after applying the filters only matched metrics will be pulled.
	 * 
	 * @param backendType
	 * {@link BackendAffectedEntityMatchCriteriaType} which will be used for pulling the metrics.
	 * 
	 * @param entityNameList
	 * Optional list of entities which will be applied for registering only those backends which 
	 * satisfy the specified criteria.
	 * 
	 * @param stringMatchType
	 * Optional {@link StringMatchType} used for applying filters on the backend entities
	 * trough entity matchers (applicable are : IN_LIST, NOT_IN_LIST, EQUALS, NOT_EQUALS).
	 * 
	 * @param matchPattern
	 * Optional matchPattern, used for filtering the backend entities.
	 * 
	 * @return
	 * MetricMatchCriteriaBuilder with added backend filters.
	 * @throws ServerException
	 */
	public MetricMatchCriteriaBuilder addBackendAffectedEntityMatchCriteria(final BackendAffectedEntityMatchCriteriaType backendType,final List<String> entityNameList, StringMatchType stringMatchType, final String matchPattern) throws ServerException{
		// The filtered result replaces any affected entity criteria set earlier.
		BackendAffectedEntityMatchCriteria filteredBackendCriteria = filterBackends(applicationName, backendType, entityNameList, stringMatchType, matchPattern);
		metricMatchCriteria.setAffectedEntityMatchCriteria(filteredBackendCriteria);
		return this;
	}
	
	/**
	 * Business transaction filtering criteria method for pulling the filtered business transactions. Filtering is done on the order :
	 * {@link BTAffectedEntityMatchCriteriaType} >> entityNameList >> StringMatchType >> * search *.
	 * When :
	 * @param btCriteriaType={@link BTAffectedEntityMatchCriteriaType}
	 * @param entityNameList=String value list of business transactions, which should be pulled.
	 * @param stringMatchType={@link StringMatchType}
	 * @param stAssetMatchPattern=String value, used to perform filtering
	 * on business transaction names.
	 * 
	 * @return
	 * MetricMatchCriteriaBuilder object with added filtered business transatcions match criteria object.
	 * 
	 * @throws ServerException
	 */
	public MetricMatchCriteriaBuilder addBTAffectedMatchCriteriaRule(final BTAffectedEntityMatchCriteriaType btCriteriaType, final List<String> entityNameList, final StringMatchType stringMatchType, final String stAssetMatchPattern) throws ServerException{
		BTAffectedEntityMatchCriteria filteredBTCriteria = filterBTs(applicationName, btCriteriaType, entityNameList, stringMatchType, stAssetMatchPattern);
		this.metricMatchCriteria.setAffectedEntityMatchCriteria(filteredBTCriteria);
		// Forces ALL_NODES, overwriting an earlier addEvaluationScopeType call. Call that method
		// afterwards to pick another scope.
		this.metricMatchCriteria.setEvaluationScopeType(EvaluationScopeType.ALL_NODES);
		return this;
	}
	
	/**
	 * Application component node (Tier/Node) filtering rule adding method.
	 * 
	 * Input parameters for the filtering rules are :
	 * @param infrastructureCriteriaType
	 * Represents {@link InfrastructureAffectedEntityMatchCriteriaType} used as first filtering criteria.
	 * 				Option |  Description
	 * 				ALL_TIERS | All tiers of the application.
	 * 					 SPECIFIC_TIERS  |  Specified tiers and all their nodes.
	 *                   NODES  |  All nodes of the specified tiers.
	 *                  
	 * @param nodeType
	 * Represents {@link NodeMatchCriteriaType} used as second filtering criteria (applied only if NODES filtering option
	 * is initially selected).
	 * 				Option  | Description
	 * 				ALL_NODES  |  All nodes of the specified tiers.
	 * 					 JAVA_NODES  |   ,   .NET_NODES,   MACHINE_AGENT_NODES  |  child nodes based on the respective node region.
	 * 					CUSTOM  |  Custom selection of nodes based on entity criterias.
	 * 
	 * @param entityNameList
	 * List of entity names which are used for filtering - if NODES selected as initial criteria,
	 * the list represents the filtering of tiers, otherwise represents a filtering of nodes.
	 * 
	 * @param stringMatchType
	 * String match type value used by entity matchers.
	 * 
	 * @param matchPattern
	 * String representing the match pattern used by entity matchers.
	 * 
	 * @param customNodeMatchCriteria
	 * Object pased to CUSTOM {@link NodeMatchCriteriaType} to define custom match criteria on nodes.
	 * 
	 * @return
	 * MetricMatchCriteriaBuilder object with added application component node filtering criteria.
	 * 
	 * @throws ServerException
	 */
	public MetricMatchCriteriaBuilder addTierNodeAffectedMatchCriteriaRule(final InfrastructureAffectedEntityMatchCriteriaType infrastructureCriteriaType, final NodeMatchCriteriaType nodeType,final List<String> entityNameList, StringMatchType stringMatchType, final String matchPattern, final NodeMatchCriteria customNodeMatchCriteria) throws ServerException{
		// customNodeMatchCriteria is passed through to the filter together with the name-based
		// arguments.
		InfrastructureAffectedEntityMatchCriteria filteredInfrastructureCriteria = filterTiersAndNodes(applicationName, infrastructureCriteriaType, nodeType, entityNameList, stringMatchType, matchPattern, customNodeMatchCriteria);
		metricMatchCriteria.setAffectedEntityMatchCriteria(filteredInfrastructureCriteria);
		return this;
	}
	
	/**
	 * Filtering of the JMX metrics optional filtering of the input fields.
	 * When no filtering is indicated, no application component nodes will be filtered unto the dashboard.
	 * Otherwise only satisfied filters will be filtered unto the dashboard.
	 * 
	 * @param infrastructureCriteriaType={@link InfrastructureAffectedEntityMatchCriteriaType}
	 * @param nodeType={@link NodeMatchCriteriaType}
	 * @param entityNameList=List of Strings representing the filtered input entity values.
	 * @param stringMatchType={@link StringMatchType}
	 * @param stringMatchPattern=String value.
	 * @param jmxMetricPathPrefix=String value like "Hardware Resources" for pre filtering of metric.
	 * @param customNodeMatchCriteria=Custom defined {@link NodeMatchCriteria} for filtering of
	 * the JMX metrics.
	 * 
	 * @return
	 * MetricMatchCriteriaBuilder object with added filtered JMX metrics.
	 * 
	 * @throws ServerException
	 */
	public MetricMatchCriteriaBuilder addTierNodeJMXAffectedMatchCriteriaRule(final InfrastructureAffectedEntityMatchCriteriaType infrastructureCriteriaType, final NodeMatchCriteriaType nodeType, final List<String> entityNameList, final StringMatchType stringMatchType, final String stringMatchPattern, final String jmxMetricPathPrefix, final NodeMatchCriteria customNodeMatchCriteria) throws ServerException{
		JMXAffectedEntityMatchCriteria jmxAffectedMetricCriteria = new JMXAffectedEntityMatchCriteria();
		// The type is always NODES. The switch below only decides whether node criteria, tier ids
		// or neither get filled in.
		jmxAffectedMetricCriteria.setType(JMXAffectedEntityMatchCriteriaType.NODES);
		jmxAffectedMetricCriteria.setMetricPathPrefix(jmxMetricPathPrefix);
		
		// A null type throws NullPointerException here, before metricMatchCriteria is changed.
		switch (infrastructureCriteriaType) {
		// ALL_TIERS sets neither node criteria nor component ids.
		case ALL_TIERS:
            break;
        case NODES:
        	NodeMatchCriteria filteredNodeMatchCriteria = null;
            if (nodeType == NodeMatchCriteriaType.CUSTOM && customNodeMatchCriteria != null) {
            	filteredNodeMatchCriteria = customNodeMatchCriteria;
            } else {
            	filteredNodeMatchCriteria = getNodeMatchCriteria(applicationName, nodeType, entityNameList, stringMatchType, stringMatchPattern);
            }
            
            jmxAffectedMetricCriteria.setNodeMatchCriteria(filteredNodeMatchCriteria);
            break;
        case SPECIFIC_TIERS:
        	// Tier ids are resolved from entityNameList within the named application.
        	long[] filteredTierIds = getComponentIds(applicationName, entityNameList);
            jmxAffectedMetricCriteria.setComponentIds(filteredTierIds);
            break;
        // Any other type throws and leaves metricMatchCriteria unchanged.
        default: throw new IllegalArgumentException("Invalid option : " + infrastructureCriteriaType);
		}
		
		metricMatchCriteria.setAffectedEntityMatchCriteria(jmxAffectedMetricCriteria);
		return this;
	}
	
	/**
	 * Filtering of the errors related metrics is done by this method.
	 * If no input parameters are provided, all errors related metrics will be filtered unto the dashboard.
	 * If the line filtering is provided when specified {@link ErrorsAffectedEntityMatchCriteriaType} is found
	 * all error metrics will be filtered followed by the filtering string pattern.
	 * 
	 * @param errorCriteriaType={@link ErrorsAffectedEntityMatchCriteriaType}
	 * @param entityNameList=String value list for filtering the unique metric names.
	 * @param stringMatchType={@link StringMatchType}
	 * @param stringMatchPattern=String
	 * 
	 * @return
	 * MetricMatchCriteriaBuilder object with added error metrics filtering.
	 * 
	 * @throws ServerException
	 */
	public MetricMatchCriteriaBuilder addErrorAffectedMatchCriteriaRule(final ErrorsAffectedEntityMatchCriteriaType errorCriteriaType, final List<String> entityNameList, final StringMatchType stringMatchType, final String stringMatchPattern) throws ServerException{
		ErrorsAffectedEntityMatchCriteria filteredErrorMatchCriteria = filterErrors(applicationName, errorCriteriaType, entityNameList, stringMatchType, stringMatchPattern);
		metricMatchCriteria.setAffectedEntityMatchCriteria(filteredErrorMatchCriteria);
		// Forces ALL_NODES in the same way as the BT rule, overriding an earlier scope.
		metricMatchCriteria.setEvaluationScopeType(EvaluationScopeType.ALL_NODES);
		return this;
	}
	
	/**
	 * Filtering of the other type of metrics found inside the application
	 * by specifying the single entities.
	 * 
	 * @param entityType
	 * Type of the entity, for which the metric matching is applied.
	 *
	 * @param entityName
	 * Optional entity name, for which the metric matching is applied.
	 * 
	 * @param componentName
	 * Optional componentName for application component of which the entity is a part.
	 * 
	 * @return
	 * MetricMatchCriteriaBuilder with added single entity filtered metrics.
	 * 
	 * @throws ServerException
	 */
	public MetricMatchCriteriaBuilder addOtherAffectedMatchCriteriaRule(final EntityType entityType, final String entityName, final String componentName) throws ServerException{
		OtherAffectedEntityMatchCriteria otherMetricCriteria = new OtherAffectedEntityMatchCriteria();
		List<ApplicationComponentNode> nodeList = null;
		List<BusinessTransaction> btList = null;
		EntityDefinition entityDefinition = new EntityDefinition();
		entityDefinition.setEntityType(entityType);
		
		// A null entityType throws NullPointerException before any state changes.
		switch (entityType) {
		case APPLICATION:
			// Uses the id set by addApplication.
			entityDefinition.setEntityId(applicationId);
			break;
		case APPLICATION_COMPONENT_NODE:
			// Nodes are looked up by application name, and business transactions below by
			// application id. Both need addApplication first.
			nodeList = compManager.getApplicationComponentsByNodeName(applicationName, entityName);
			// If several nodes match componentName, the last one wins. If none match, no entity id
			// is set and the definition carries only its type.
			for(ApplicationComponentNode node : nodeList){
				if(node.getApplicationComponentName().equals(componentName)){
					entityDefinition.setEntityId(node.getId());
				}
			}
			break;
		case BUSINESS_TRANSACTION:
			// Same rule as for nodes: the last match wins, and with no match no id is set.
			btList = Arrays.asList(btManager.getBusinessTransactionsByName(applicationId, entityName));
			for(BusinessTransaction bt : btList){
				if(bt.getApplicationComponentName().equals(componentName)){
					entityDefinition.setEntityId(bt.getId());
				}
			}
			break;
		// Only the three types above are accepted, and metricMatchCriteria is untouched when this
		// throws.
		default: throw new IllegalArgumentException("Please enter valid type.");
		}
		
		otherMetricCriteria.setAffectedEntity(entityDefinition);
		metricMatchCriteria.setAffectedEntityMatchCriteria(otherMetricCriteria);
		
		return this;
	}
	
	/**
	 * Method used for providing specifying a single unique metric name which is going
	 * to be looked upon by the {@link WidgetMetricMatchCriteria}.
	 * 
	 * @param metricExpression
	 * {@link AMetricExpression} metric expression, containing a single unique metric name.
	 * 
	 * @return
	 * MetricMatchCriteriaBuilder with added single unique metric name.
	 */
	public MetricMatchCriteriaBuilder addMetricExpression(final AMetricExpression metricExpression){
		// Independent of the affected entity criteria. Each call replaces the earlier expression.
		metricMatchCriteria.setMetricExpression(metricExpression);
		return this;
	}
	
	/**
	 * Specify the evaluation scope type which is further used in the
	 * custom dashboard view evaluations.
	 * 
	 * @param scopeType
	 * {@link EvaluationScopeType} for the metric match criteria.
	 * 
	 * @return
	 * MetricMatchCriteriaBuilder with added {@link EvaluationScopeType}.
	 */
	public MetricMatchCriteriaBuilder addEvaluationScopeType(EvaluationScopeType scopeType){
		// The BT and error rules overwrite the scope, so call this after them.
		metricMatchCriteria.setEvaluationScopeType(scopeType);
		return this;
	}
	
	/**
	 * Method used for setting the roll up metric data flag, which is later evaluated
	 * in the custom dashboard view.
	 * 
	 * @param isRollupMetricData
	 * Boolean value, indicating whether found metric data should be summarized. 
	 * 
	 * @return
	 * MetricMatchCriteriaBuilder object with added roll up metric data flag.
	 */
	public MetricMatchCriteriaBuilder addRollupMetricData(boolean isRollupMetricData){
		metricMatchCriteria.setRollupMetricData(isRollupMetricData);
		return this;
	}
	
	/**
	 * Metric match criteria object will be returned with
	 * all the defined match criterias.
	 *  
	 * @return
	 * MetricMatchCriteria object with defined match criterias.
	 */
	public MetricMatchCriteria build(){
		// Returns the live instance, so add calls made after build still change it.
		return this.metricMatchCriteria;
	}
	
}
