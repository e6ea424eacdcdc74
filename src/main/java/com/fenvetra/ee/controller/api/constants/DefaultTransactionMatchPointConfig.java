/*
 * Builds the default transaction-detection settings for one attached entity and one agent type. A
 * static initializer fills two read-only tables keyed by entry-point type string: the
 * naming-scheme enum values allowed for each type, and the default naming config for each type.
 * getDefaultTransactionMatchPointConfigs walks the types from TransactionEntryPointTypeHelper and
 * keeps those whose relevant runtimes include the agent type. For each kept type it builds one
 * config from the default naming table and newly built exclude rules; for POJO on a virtual tier
 * it also adds newly built scheduler definitions. The public static idGenerator is shared by all
 * callers and only decremented, so the negative ids it gives out stay distinct across calls and
 * threads for the life of the class.
 */
package com.fenvetra.ee.controller.api.constants;

import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.DiscoveryResolution;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionEntryPointTypeHelper;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ExcludeRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MatchPointDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.binary.remoting.BinaryRemotingNamingSchemeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.asp.ASPDotNetMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.asp.ASPDotNetNamingSchemeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.jms.DotNetJMSNamingSchemeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.poco.POCONamingSchemeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.remoting.DotNetRemotingNamingSchemeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.wcf.WCFNamingSchemeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.webservices.ASPDotNetWebServiceNamingSchemeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ejb.EJBNamingSchemeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.HTTPMethod;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ServletMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ServletNamingSchemeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.JMSNamingSchemeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.nodeJS.web.NodeJSWebMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.php.cli.PHPCLINamingSchemeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.php.drupal.PHPDrupalNamingSchemeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.php.mvc.PHPMVCNamingSchemeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.php.webservices.PHPWebServiceNamingSchemeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.php.wordpress.PHPWordpressNamingSchemeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJONamingSchemeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.SplitConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.python.web.PythonWebMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ruby.rails.RubyRailsNamingSchemeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.spring.beans.SpringBeanNamingSchemeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.struts.StrutsActionNamingSchemeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.webservices.WebServiceNamingSchemeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Every member is static, so callers use the class as a holder of tables and builders without
 * creating an instance.
 */
public class DefaultTransactionMatchPointConfig {
	/**
	 * Starts at 0 and is only read through decrementAndGet, so the first id handed out is -1, then
	 * -2, and so on. It is static, so a second call to the builder continues the sequence instead
	 * of starting again at -1.
	 */
	public static final AtomicLong idGenerator = new AtomicLong(0);
	
	// entryPointType vs Naming type enums 
	private static final Map<String, List<? extends Enum>> entryTypeVsNamingTypes;
	
	// entryPointType vs. default naming scheme
    private static final Map<String, DiscoveryNamingConfig> entryTypeVsDefaultNamingScheme;

	static{
		// Both tables are filled in local HashMaps and only assigned to the static fields once
		// wrapped, so the fields never refer to a map that is still being filled. Each of the 26
		// type strings below is put into both maps, and these keys are what the builder's lookups
		// must match exactly.
		Map<String, DiscoveryNamingConfig> tmpEntryTypeVsDefaultNamingScheme = new HashMap<String, DiscoveryNamingConfig>();
		Map<String, List<? extends Enum>> tmpEntryTypeVsNamingTypes = new HashMap<String, List<? extends Enum>>();
		// Arrays.asList over values() gives a fixed-size list backed by the new array that
		// values() returns, holding every constant in declaration order; the default is stored as
		// the constant's name() string, not as the enum.
		tmpEntryTypeVsNamingTypes.put("EJB", Arrays.asList(EJBNamingSchemeType.values())); 
		tmpEntryTypeVsDefaultNamingScheme.put("EJB", new DiscoveryNamingConfig(EJBNamingSchemeType.EJB_NAME_AND_METHOD_NAME.name()));
		
		tmpEntryTypeVsNamingTypes.put("JMS",Arrays.asList(JMSNamingSchemeType.values())); 
		tmpEntryTypeVsDefaultNamingScheme.put("JMS", new DiscoveryNamingConfig(JMSNamingSchemeType.DESTINATION_NAME.name()));
		
		tmpEntryTypeVsNamingTypes.put("POJO",Arrays.asList(POJONamingSchemeType.values())); 
		tmpEntryTypeVsDefaultNamingScheme.put("POJO", new DiscoveryNamingConfig(POJONamingSchemeType.FULLY_QUALIFIED_CLASS_NAME.name()));
		    
		tmpEntryTypeVsNamingTypes.put("SERVLET", Arrays.asList(ServletNamingSchemeType.values())); 
		// The URI default carries two name-value settings, uri-length as first-n-segments and
		// segment-length as "2", both kept as text. The same three-part default recurs for
		// ASP_DOTNET, PHP_WEB, NODEJS_WEB, NATIVE, WEB, PYTHON_WEB and RUBY_WEB.
		tmpEntryTypeVsDefaultNamingScheme.put("SERVLET", new DiscoveryNamingConfig(ServletNamingSchemeType.URI.name(),new NameValuePair("uri-length","first-n-segments"), new NameValuePair("segment-length", "2")));
		    
		tmpEntryTypeVsNamingTypes.put("SPRING_BEAN",Arrays.asList(SpringBeanNamingSchemeType.values())); 
		tmpEntryTypeVsDefaultNamingScheme.put("SPRING_BEAN", new DiscoveryNamingConfig(SpringBeanNamingSchemeType.BEAN_ID_AND_METHOD_NAME.name()));
		    
		tmpEntryTypeVsNamingTypes.put("STRUTS_ACTION",Arrays.asList(StrutsActionNamingSchemeType.values())); 
		tmpEntryTypeVsDefaultNamingScheme.put("STRUTS_ACTION", new DiscoveryNamingConfig(StrutsActionNamingSchemeType.ACTION_NAME_AND_METHOD_NAME.name()));
		
		tmpEntryTypeVsNamingTypes.put("WEB_SERVICE",Arrays.asList(WebServiceNamingSchemeType.values())); 
		tmpEntryTypeVsDefaultNamingScheme.put("WEB_SERVICE", new DiscoveryNamingConfig(WebServiceNamingSchemeType.SERVICE_NAME_AND_OPERATION_NAME.name()));
		    
		// ASP_DOTNET has its own enum of allowed schemes but the same URI-based default shape as
		// SERVLET.
		tmpEntryTypeVsNamingTypes.put("ASP_DOTNET",Arrays.asList(ASPDotNetNamingSchemeType.values()));
		tmpEntryTypeVsDefaultNamingScheme.put("ASP_DOTNET", new DiscoveryNamingConfig(ASPDotNetNamingSchemeType.URI.name(),new NameValuePair("uri-length","first-n-segments"), new NameValuePair("segment-length", "2")));
		    
		tmpEntryTypeVsNamingTypes.put("DOTNET_REMOTING",Arrays.asList(DotNetRemotingNamingSchemeType.values()));
		tmpEntryTypeVsDefaultNamingScheme.put("DOTNET_REMOTING", new DiscoveryNamingConfig(DotNetRemotingNamingSchemeType.SIMPLE_CLASS_NAME_AND_METHOD_NAME.name()));
		    
		tmpEntryTypeVsNamingTypes.put("ASP_DOTNET_WEB_SERVICE",Arrays.asList(ASPDotNetWebServiceNamingSchemeType.values())); 
		tmpEntryTypeVsDefaultNamingScheme.put("ASP_DOTNET_WEB_SERVICE", new DiscoveryNamingConfig(ASPDotNetWebServiceNamingSchemeType.SERVICE_NAME_AND_OPERATION_NAME.name()));
		 
		tmpEntryTypeVsNamingTypes.put("WCF",Arrays.asList(WCFNamingSchemeType.values())); 
		tmpEntryTypeVsDefaultNamingScheme.put("WCF", new DiscoveryNamingConfig(WCFNamingSchemeType.SERVICE_NAME_AND_OPERATION_NAME.name()));
		    
		tmpEntryTypeVsNamingTypes.put("DOTNET_JMS",Arrays.asList(DotNetJMSNamingSchemeType.values())); 
		tmpEntryTypeVsDefaultNamingScheme.put("DOTNET_JMS", new DiscoveryNamingConfig(DotNetJMSNamingSchemeType.DESTINATION_NAME.name()));
		    
		tmpEntryTypeVsNamingTypes.put("POCO",Arrays.asList(POCONamingSchemeType.values())); 
		tmpEntryTypeVsDefaultNamingScheme.put("POCO", new DiscoveryNamingConfig(POCONamingSchemeType.SIMPLE_CLASS_NAME_AND_METHOD_NAME.name()));
		    
		tmpEntryTypeVsNamingTypes.put("PHP_DRUPAL",Arrays.asList(PHPDrupalNamingSchemeType.values())); 
		// PHP_DRUPAL, PHP_CLI and PHP_WORDPRESS each default to the DEFAULT constant of their own
		// enum.
		tmpEntryTypeVsDefaultNamingScheme.put("PHP_DRUPAL", new DiscoveryNamingConfig(PHPDrupalNamingSchemeType.DEFAULT.name()));
		    
		tmpEntryTypeVsNamingTypes.put("PHP_CLI",Arrays.asList(PHPCLINamingSchemeType.values()));
		tmpEntryTypeVsDefaultNamingScheme.put("PHP_CLI", new DiscoveryNamingConfig(PHPCLINamingSchemeType.DEFAULT.name()));
		   
		tmpEntryTypeVsNamingTypes.put("PHP_MVC",Arrays.asList(PHPMVCNamingSchemeType.values()));
		tmpEntryTypeVsDefaultNamingScheme.put("PHP_MVC", new DiscoveryNamingConfig(PHPMVCNamingSchemeType.ACTION_CLASS_NAME_AND_METHOD_NAME.name()));
		    
		// PHP_WEB reuses ServletNamingSchemeType for both its allowed schemes and its default, as
		// do NODEJS_WEB, NATIVE, WEB, PYTHON_WEB and RUBY_WEB below, so a constant added to that
		// enum changes the choices for all seven types that use it, SERVLET included.
		tmpEntryTypeVsNamingTypes.put("PHP_WEB",Arrays.asList(ServletNamingSchemeType.values())); 
		tmpEntryTypeVsDefaultNamingScheme.put("PHP_WEB", new DiscoveryNamingConfig(ServletNamingSchemeType.URI.name(),new NameValuePair("uri-length","first-n-segments"), new NameValuePair("segment-length", "2")));
		    
		tmpEntryTypeVsNamingTypes.put("PHP_WORDPRESS",Arrays.asList(PHPWordpressNamingSchemeType.values())); 
		tmpEntryTypeVsDefaultNamingScheme.put("PHP_WORDPRESS", new DiscoveryNamingConfig(PHPWordpressNamingSchemeType.DEFAULT.name()));
		    
		tmpEntryTypeVsNamingTypes.put("PHP_WEB_SERVICE",Arrays.asList(PHPWebServiceNamingSchemeType.values()));
		tmpEntryTypeVsDefaultNamingScheme.put("PHP_WEB_SERVICE", new DiscoveryNamingConfig(PHPWebServiceNamingSchemeType.SERVICE_NAME_AND_OPERATION_NAME.name()));
		   
		tmpEntryTypeVsNamingTypes.put("NODEJS_WEB",Arrays.asList(ServletNamingSchemeType.values())); 
		tmpEntryTypeVsDefaultNamingScheme.put("NODEJS_WEB", new DiscoveryNamingConfig(ServletNamingSchemeType.URI.name(),new NameValuePair("uri-length","first-n-segments"), new NameValuePair("segment-length", "2")));
    
		tmpEntryTypeVsNamingTypes.put("NATIVE",Arrays.asList(ServletNamingSchemeType.values())); 
		tmpEntryTypeVsDefaultNamingScheme.put("NATIVE", new DiscoveryNamingConfig(ServletNamingSchemeType.URI.name(),new NameValuePair("uri-length","first-n-segments"), new NameValuePair("segment-length", "2")));
				
		tmpEntryTypeVsNamingTypes.put("WEB",Arrays.asList(ServletNamingSchemeType.values())); 
		tmpEntryTypeVsDefaultNamingScheme.put("WEB", new DiscoveryNamingConfig(ServletNamingSchemeType.URI.name(),new NameValuePair("uri-length","first-n-segments"), new NameValuePair("segment-length", "2")));
			    
		tmpEntryTypeVsNamingTypes.put("PYTHON_WEB",Arrays.asList(ServletNamingSchemeType.values())); 
		tmpEntryTypeVsDefaultNamingScheme.put("PYTHON_WEB", new DiscoveryNamingConfig(ServletNamingSchemeType.URI.name(),new NameValuePair("uri-length","first-n-segments"), new NameValuePair("segment-length", "2")));
		    
		tmpEntryTypeVsNamingTypes.put("RUBY_WEB",Arrays.asList(ServletNamingSchemeType.values())); 
		tmpEntryTypeVsDefaultNamingScheme.put("RUBY_WEB", new DiscoveryNamingConfig(ServletNamingSchemeType.URI.name(),new NameValuePair("uri-length","first-n-segments"), new NameValuePair("segment-length", "2")));
		
		tmpEntryTypeVsNamingTypes.put("RUBY_RAILS",Arrays.asList(RubyRailsNamingSchemeType.values())); 
		tmpEntryTypeVsDefaultNamingScheme.put("RUBY_RAILS", new DiscoveryNamingConfig(RubyRailsNamingSchemeType.CONTROLLER_NAME_AND_ACTION_NAME.name()));		
		    			
		tmpEntryTypeVsNamingTypes.put("BINARY_REMOTING",Arrays.asList(BinaryRemotingNamingSchemeType.values())); 
		tmpEntryTypeVsDefaultNamingScheme.put("BINARY_REMOTING", new DiscoveryNamingConfig(BinaryRemotingNamingSchemeType.SIMPLE_CLASS_NAME_AND_METHOD_NAME.name()));
		    
		// Once wrapped, put or remove through the getters throws UnsupportedOperationException.
		// The lists and DiscoveryNamingConfig values inside are not wrapped, and each type has one
		// config instance, which every generated config for that type receives.
		entryTypeVsNamingTypes = Collections.unmodifiableMap(tmpEntryTypeVsNamingTypes);
		entryTypeVsDefaultNamingScheme = Collections.unmodifiableMap(tmpEntryTypeVsDefaultNamingScheme);	    
	}

    /**
     * Returns the shared read-only map itself, so all callers see the same instance.
     */
    public static Map<String, List<? extends Enum>> getEntryTypeVsNamingTypes() {
        return entryTypeVsNamingTypes;
    }

    /**
     * A type missing from this map makes get return null, and the builder below passes that null
     * on as the naming config.
     */
    public static Map<String, DiscoveryNamingConfig> getEntryTypeVsDefaultNamingScheme() {
        return entryTypeVsDefaultNamingScheme;
    }

    /**
     * Passing null as the definition generator makes POJO definitions on a virtual tier draw their
     * ids from idGenerator, interleaved with the config and exclude-rule ids.
     */
    public static List<TransactionMatchPointConfig> getDefaultTransactionMatchPointConfigs(AgentType agentType, EntityDefinition attachedEntity) {
        return DefaultTransactionMatchPointConfig.getDefaultTransactionMatchPointConfigs(agentType, attachedEntity, null);
    }

	/**
	 * Returns a new list with one config per entry-point type whose relevant runtimes include
	 * agentType, in the order the helper yields the types, and an empty list if none match.
	 * attachedEntity is dereferenced once for each kept type, so it must be non-null whenever any
	 * type is kept.
	 */
	public static List<TransactionMatchPointConfig> getDefaultTransactionMatchPointConfigs(AgentType agentType, EntityDefinition attachedEntity, AtomicLong cpmdIdGenerator) {
		List<TransactionMatchPointConfig> subConfigs = new ArrayList<TransactionMatchPointConfig>();
        for (String type : TransactionEntryPointTypeHelper.getTransactionEntryPointTypes()) {
            // Membership is tested with contains on the helper's set, so agentType must be one of
            // its members to keep the type.
            Set<AgentType> agentRuntimes = TransactionEntryPointTypeHelper.getRelevantAgentRuntimes(type);
            // Skipped types are passed over before any id is drawn, so they never consume values
            // from either generator.
            if (!agentRuntimes.contains(agentType)) {
                continue;
            }
            // Created before the virtual-tier check so its id can be set first; this is what puts
            // a config's id ahead of its definitions and excludes in the sequence.
            TransactionMatchPointConfig subConfig = new TransactionMatchPointConfig();
		    // An entity with a negative id is a virtual tier; its configs get negative ids as well
			boolean virtualTier = attachedEntity.getEntityId() < 0;
			// For a virtual tier, ids are drawn in this order: the config first, then its POJO
			// definitions, then its exclude rules. Example: on a fresh generator, if the first
			// type is SERVLET, the config gets -1 and its 19 exclude rules get -2 through -20.
			// Definition ids come from cpmdIdGenerator when one is given, else from this counter.
			if (virtualTier) {
				// decrementAndGet is atomic, so concurrent callers never get the same id, though
				// their ids may interleave. On a non-virtual tier no id is set here or on the
				// exclude rules, and no POJO definitions are attached.
				subConfig.setId(idGenerator.decrementAndGet());
				// Create default POJO rules for the virtual tier
				if (type.equals("POJO")) {
					// getDefaultPOJORules builds new definition and rule objects on each call, so
					// the ids and entity set below do not touch definitions held by other configs.
					Set<CustomMatchPointDefinition> pojoRules = getDefaultPOJORules();
					if (pojoRules != null && pojoRules.size() > 0) {
						// The list follows the HashSet's iteration order, not the order the
						// scheduler rules were built in, so which scheduler gets which id is not
						// fixed here. Example: with a fresh cpmdIdGenerator and four definitions
						// in the set, they receive -1 through -4 in set order.
						ArrayList<CustomMatchPointDefinition> customMatchPointDefinitions = new ArrayList<CustomMatchPointDefinition>(pojoRules.size());
						for (CustomMatchPointDefinition pojoRule: pojoRules) {
							pojoRule.setId((cpmdIdGenerator != null ? cpmdIdGenerator : idGenerator).decrementAndGet());
							// Each definition is tied to the same entity as the config that holds
							// it.
							pojoRule.setAttachedEntity(attachedEntity);
							customMatchPointDefinitions.add(pojoRule);
						}
						subConfig.setCustomDefinitions(customMatchPointDefinitions);
					}
				}
			}
			
			// A new discovery config is built for each type, so no two generated configs share
			// one.
			MatchPointDiscoveryConfig discoveryConfig = new MatchPointDiscoveryConfig();
			// Whether discovery starts enabled is decided per type by the helper, while the config
			// itself is always enabled further down.
			discoveryConfig.setEnabled(TransactionEntryPointTypeHelper.isAutoDiscoveryEnabled(type));
			// Returns a newly built array on each call: 19 rules for SERVLET, 4 for ASP_DOTNET,
			// one each for NODEJS_WEB and PYTHON_WEB, and an empty array for any other type.
			ExcludeRule[] excludeRules = getDefaultExcludes(type);
			if (null != excludeRules && virtualTier) {
				for (ExcludeRule excludeRule : excludeRules) {
					// Exclude ids always come from idGenerator, even when cpmdIdGenerator is
					// given. Example on a fresh idGenerator with a separate definition generator:
					// if POJO then SERVLET were kept, POJO's config takes -1, its definitions use
					// the other generator, and SERVLET's config takes -2 with its excludes at -3
					// through -21.
					excludeRule.setId(idGenerator.decrementAndGet());
				}
			}
			// Types without defaults get an empty array here, not null.
			discoveryConfig.setExcludes(excludeRules);
			// The value is the single shared instance from the table for this type.
			discoveryConfig.setNamingConfig(getEntryTypeVsDefaultNamingScheme().get(type));
			discoveryConfig.setDiscoveryResolution(DiscoveryResolution.FIRST_ENTRY_POINT);
			// attachedEntity and agentType are set on every config exactly as passed in.
			subConfig.setAttachedEntity(attachedEntity);
			subConfig.setAgentType(agentType);
			subConfig.setEnabled(true);
			subConfig.setEntryPointTypeString(type);
			// The type string serves as both entry-point type and name, so names within one result
			// are distinct as long as the helper yields each type once.
			subConfig.setName(type); 
			subConfig.setDiscoveryConfig(discoveryConfig);
			
			subConfigs.add(subConfig);
		}
		return subConfigs;
	}
    
    /*
    * Creates the default exclude rules	
    */
    private static ExcludeRule[] getDefaultExcludes(String entryPointType){
		// New rule objects are built on every call, so callers may set ids or other fields on them
		// without affecting later calls. The type is compared with case-sensitive equals, so
		// entryPointType must be non-null and "servlet" in lower case gets no defaults.
		Collection<ExcludeRule> rules = new ArrayList<ExcludeRule>();
		// Each SERVLET rule matches one servlet class name exactly, except the Weblogic JAX RPC
		// rule, which matches a prefix. The 19 rules keep the order in which they are added here.
		if( entryPointType.equals("SERVLET")){
			ExcludeRule rule = new ExcludeRule();
			rule.setName("Apache Axis Servlet");
			ServletMatchRule matchRule = new ServletMatchRule();
			matchRule.setClassName(new StringMatch(StringMatchType.EQUALS, "org.apache.axis.transport.http.AxisServlet"));
			rule.setMatchPointRule(matchRule);
			rules.add(rule);
			
			ExcludeRule rule1 = new ExcludeRule();
			rule1.setName("Apache Axis2 Servlet");
			ServletMatchRule matchRule1 = new ServletMatchRule();
			matchRule1.setClassName(new StringMatch(StringMatchType.EQUALS, "org.apache.axis2.transport.http.AxisServlet"));
			rule1.setMatchPointRule(matchRule1);
			rules.add(rule1);
			
			ExcludeRule rule2 = new ExcludeRule();
			rule2.setName("Apache Axis2 Admin Servlet");
			ServletMatchRule matchRule2 = new ServletMatchRule();
			matchRule2.setClassName(new StringMatch(StringMatchType.EQUALS, "org.apache.axis2.transport.http.AxisAdminServlet"));
			rule2.setMatchPointRule(matchRule2);
			rules.add(rule2);
			
			ExcludeRule rule3 = new ExcludeRule();
			rule3.setName("Struts Action Servlet");
			ServletMatchRule matchRule3 = new ServletMatchRule();
			matchRule3.setClassName(new StringMatch(StringMatchType.EQUALS, "org.apache.struts.action.ActionServlet"));
			rule3.setMatchPointRule(matchRule3);
			rules.add(rule3);
			
			ExcludeRule rule4 = new ExcludeRule();
			rule4.setName("Websphere web-services Servlet");
			ServletMatchRule matchRule4 = new ServletMatchRule();
			matchRule4.setClassName(new StringMatch(StringMatchType.EQUALS, "com.ibm.ws.webservices.engine.transport.http.WebServicesServlet"));
			rule4.setMatchPointRule(matchRule4);
			rules.add(rule4);
			
			ExcludeRule rule5 = new ExcludeRule();
			rule5.setName("Websphere web-services axis Servlet");
			ServletMatchRule matchRule5 = new ServletMatchRule();
			matchRule5.setClassName(new StringMatch(StringMatchType.EQUALS, "com.ibm.ws.websvcs.transport.http.WASAxis2Servlet"));
			rule5.setMatchPointRule(matchRule5);
			rules.add(rule5);
			
			ExcludeRule rule6 = new ExcludeRule();
			rule6.setName("JBoss web-services servlet");
			ServletMatchRule matchRule6 = new ServletMatchRule();
			matchRule6.setClassName(new StringMatch(StringMatchType.EQUALS, "org.jboss.wsf.stack.jbws.EndpointServlet"));
			rule6.setMatchPointRule(matchRule6);
			rules.add(rule6);
			
			ExcludeRule rule7 = new ExcludeRule();
			rule7.setName("XFire web-services servlet");
			ServletMatchRule matchRule7 = new ServletMatchRule();
			matchRule7.setClassName(new StringMatch(StringMatchType.EQUALS, "org.codehaus.xfire.transport.http.XFireConfigurableServlet"));
			rule7.setMatchPointRule(matchRule7);
			rules.add(rule7);
			
			ExcludeRule rule8 = new ExcludeRule();
			rule8.setName("Weblogic JAX RPC Servlets");
			ServletMatchRule matchRule8 = new ServletMatchRule();
			// STARTSWITH with the trailing dot covers any class whose name begins with that
			// package prefix, rather than one named class.
			matchRule8.setClassName(new StringMatch(StringMatchType.STARTSWITH, "weblogic.wsee.server.servlet."));
			rule8.setMatchPointRule(matchRule8);
			rules.add(rule8);
			
			ExcludeRule rule9 = new ExcludeRule();
			rule9.setName("Weblogic JAX WS Webservice Servlet");
			ServletMatchRule matchRule9 = new ServletMatchRule();
			matchRule9.setClassName(new StringMatch(StringMatchType.EQUALS, "weblogic.wsee.jaxws.JAXWSServlet"));
			rule9.setMatchPointRule(matchRule9);
			rules.add(rule9);
			
			ExcludeRule rule10 = new ExcludeRule();
			rule10.setName("Weblogic JAX WS Servlet");
			ServletMatchRule matchRule10 = new ServletMatchRule();
			matchRule10.setClassName(new StringMatch(StringMatchType.EQUALS, "weblogic.wsee.jaxws.JAXWSWebAppServlet"));
			rule10.setMatchPointRule(matchRule10);
			rules.add(rule10);
			
			ExcludeRule rule11 = new ExcludeRule();
			rule11.setName("JAX WS RI Dispatcher Servlet");
			ServletMatchRule matchRule11 = new ServletMatchRule();
			matchRule11.setClassName(new StringMatch(StringMatchType.EQUALS, "com.sun.xml.ws.transport.http.servlet.WSServlet"));
			rule11.setMatchPointRule(matchRule11);
			rules.add(rule11);
			
			ExcludeRule rule12 = new ExcludeRule();
			rule12.setName("Spring WS - dispatching of Web service messages");
			ServletMatchRule matchRule12 = new ServletMatchRule();
			matchRule12.setClassName(new StringMatch(StringMatchType.EQUALS, "org.springframework.ws.transport.http.MessageDispatcherServlet"));
			rule12.setMatchPointRule(matchRule12);
			rules.add(rule12);
			
			ExcludeRule rule13 = new ExcludeRule();
			rule13.setName("Spring WS - Base servlet for Spring's web framework");
			ServletMatchRule matchRule13 = new ServletMatchRule();
			matchRule13.setClassName(new StringMatch(StringMatchType.EQUALS, "org.springframework.web.servlet.FrameworkServlet"));
			rule13.setMatchPointRule(matchRule13);
			rules.add(rule13);
			
			ExcludeRule rule14 = new ExcludeRule();
			rule14.setName("CometD Servlet");
			ServletMatchRule matchRule14 = new ServletMatchRule();
			matchRule14.setClassName(new StringMatch(StringMatchType.EQUALS, "org.cometd.server.CometdServlet"));
			rule14.setMatchPointRule(matchRule14);
			rules.add(rule14);
			
			ExcludeRule rule15 = new ExcludeRule();
			rule15.setName("CometD Annotation Servlet");
			ServletMatchRule matchRule15 = new ServletMatchRule();
			matchRule15.setClassName(new StringMatch(StringMatchType.EQUALS, "org.cometd.annotation.AnnotationCometdServlet"));
			rule15.setMatchPointRule(matchRule15);
			rules.add(rule15);
			
			ExcludeRule rule16 = new ExcludeRule();
			rule16.setName("Jersey Servlet");
			ServletMatchRule matchRule16 = new ServletMatchRule();
			matchRule16.setClassName(new StringMatch(StringMatchType.EQUALS, "com.sun.jersey.spi.container.servlet.ServletContainer"));
			rule16.setMatchPointRule(matchRule16);
			rules.add(rule16);
			
			ExcludeRule rule17 = new ExcludeRule();
			rule17.setName("Jersey 2.x Servlet");
			ServletMatchRule matchRule17 = new ServletMatchRule();
			matchRule17.setClassName(new StringMatch(StringMatchType.EQUALS, "org.glassfish.jersey.servlet.ServletContainer"));
			rule17.setMatchPointRule(matchRule17);
			rules.add(rule17);
			
			ExcludeRule rule18 = new ExcludeRule();
			rule18.setName("JBoss 6.x web-services Servlet");
			ServletMatchRule matchRule18 = new ServletMatchRule();
			matchRule18.setClassName(new StringMatch(StringMatchType.EQUALS, "org.jboss.wsf.spi.deployment.WSFServlet"));
			rule18.setMatchPointRule(matchRule18);
			rules.add(rule18);
			
	    	// toArray with an array of the right size fills and returns that array, keeping the
	    	// ArrayList's insertion order.
	    	return rules.toArray(new ExcludeRule[rules.size()]);
		}

		// The four ASP.NET rules match on the handler's class name.
		if( entryPointType.equals("ASP_DOTNET")){
			ExcludeRule rule = new ExcludeRule();
			rule.setName("ASP.NET WebService Session Handler");
			ASPDotNetMatchRule matchRule = new ASPDotNetMatchRule();
			matchRule.setClassName(new StringMatch(StringMatchType.EQUALS, "System.Web.Services.Protocols.SyncSessionlessHandler"));
			rule.setMatchPointRule(matchRule);
			rules.add(rule);
			
			ExcludeRule rule1 = new ExcludeRule();
			rule1.setName("ASP.NET WebService Script Handler");
			ASPDotNetMatchRule matchRule1 = new ASPDotNetMatchRule();
			// This one rule lists four class names joined by commas in a single string, for the
			// INLIST match type.
			matchRule1.setClassName(new StringMatch(StringMatchType.INLIST, "System.Web.Script.Services.ScriptHandlerFactory+HandlerWrapper,System.Web.Script.Services.ScriptHandlerFactory+HandlerWrapperWithSession,System.Web.Script.Services.ScriptHandlerFactory+AsyncHandlerWrapper,System.Web.Script.Services.ScriptHandlerFactory+AsyncHandlerWrapperWithSession"));
			rule1.setMatchPointRule(matchRule1);
			rules.add(rule1);
			
			ExcludeRule rule2 = new ExcludeRule();
			rule2.setName("ASP.NET WCF Activation Handler");
			ASPDotNetMatchRule matchRule2 = new ASPDotNetMatchRule();
			matchRule2.setClassName(new StringMatch(StringMatchType.EQUALS, "System.ServiceModel.Activation.HttpHandler"));
			rule2.setMatchPointRule(matchRule2);
			rules.add(rule2);
			
			ExcludeRule rule3 = new ExcludeRule();
			rule3.setName("ASP.NET MVC5 Resource Handler");
			ASPDotNetMatchRule matchRule3 = new ASPDotNetMatchRule();
			matchRule3.setClassName(new StringMatch(StringMatchType.EQUALS, "System.Web.Optimization.BundleHandler"));
			rule3.setMatchPointRule(matchRule3);
			rules.add(rule3);
			
			return rules.toArray(new ExcludeRule[rules.size()]);
		}

		// NODEJS_WEB and PYTHON_WEB each get a single exclusion for static content.
		if( entryPointType.equals("NODEJS_WEB")){
			ExcludeRule rule = new ExcludeRule();
			rule.setName("NodeJS Static Content Filter");
			NodeJSWebMatchRule matchRule = new NodeJSWebMatchRule();
			matchRule.setHttpMethod(HTTPMethod.GET);
			// Only GET requests are matched. The pattern's second alternative fits a URI ending in
			// a dot and one of the listed extensions, such as /img/logo.png or /app.js; the
			// doubled backslash is needed only for the Java string literal.
			matchRule.setUri(new StringMatch(StringMatchType.REGEX, "robots.txt|.*\\.(js|css|png|gif|jpg|jpeg|ico)$"));
			rule.setMatchPointRule(matchRule);
			rules.add(rule);
			
			return rules.toArray(new ExcludeRule[rules.size()]);
		}
		
		if( entryPointType.equals("PYTHON_WEB")){
			ExcludeRule rule = new ExcludeRule();
			rule.setName("Python Static Content Filter");
			PythonWebMatchRule matchRule = new PythonWebMatchRule();
			matchRule.setHttpMethod(HTTPMethod.GET);
			// Same method and pattern as the NODEJS_WEB rule, but built as a separate
			// PythonWebMatchRule, so changing one leaves the other as it is.
			matchRule.setUri(new StringMatch(StringMatchType.REGEX, "robots.txt|.*\\.(js|css|png|gif|jpg|jpeg|ico)$"));
			rule.setMatchPointRule(matchRule);
			rules.add(rule);
			
			return rules.toArray(new ExcludeRule[rules.size()]);
		}
		
		// No default rule found
		return new ExcludeRule[0];
	}
	
	/**
	 * Creates the default POJO rules, one for each supported scheduler.
	 */
	public static Set<CustomMatchPointDefinition> getDefaultPOJORules() {
		// create a rule for each scheduler
		Set<CustomMatchPointDefinition> mpdSet = new HashSet<CustomMatchPointDefinition>(); 
		// Builds one definition per scheduler rule, named after the rule's display name and marked
		// POJO for APP_AGENT, whatever agentType the builder was given. The HashSet does not keep
		// the order of getSchedulerRules.
		for (POJOMatchRule rule: getSchedulerRules()) {
			CustomMatchPointDefinition def = new CustomMatchPointDefinition();
			def.setName(rule.getDisplayName());
			def.setMatchPointRule(rule);
			def.setEntryPointTypeString("POJO");
			def.setAgentType(AgentType.APP_AGENT);
			mpdSet.add(def);
		}
		// A new set is returned on each call, never null.
		return mpdSet;
	}
	
	private static List<POJOMatchRule> getSchedulerRules() {
		List<POJOMatchRule> rules = new ArrayList<POJOMatchRule>();
		// One flag governs all four rules, so all of them are created disabled and would change
		// together if it changed.
		boolean enabled = false;
		// add rule for Quartz scheduler
		POJOMatchRule pojoRule = new POJOMatchRule();
		// Each rule is marked as a background task and matches on a class plus a one-element array
		// holding a single EQUALS method-name match.
		pojoRule.setBackgroundTask(true);
		pojoRule.setEnabled(enabled);
		// Quartz matches classes that implement the named interface; JavaTimer and Cron4J match
		// classes that inherit from the named class; JCronTab matches the named class itself.
		pojoRule.setMatchClassType(POJOMatchType.IMPLEMENTS_INTERFACE);
		pojoRule.setClassMatch(new StringMatch(StringMatchType.EQUALS, "org.quartz.Job"));
		pojoRule.setDisplayName("Quartz");
		pojoRule.setMethodMatch(new StringMatch[] { new StringMatch(StringMatchType.EQUALS, "execute")});
		SplitConfig splitConfig = new SplitConfig();
		// Each rule gets a one-element SplitConfig array. The first three rules set only operation
		// type 4, while JCronTab uses type 2 together with a split operation string.
		splitConfig.setSplitOperationType(4);
		pojoRule.setSplitConfig(new SplitConfig[]{splitConfig});
		rules.add(pojoRule);
		
		
		// add rule for JavaTimer scheduler
		POJOMatchRule pojoRule1 = new POJOMatchRule();
		pojoRule1.setBackgroundTask(true);
		pojoRule1.setEnabled(enabled);
		pojoRule1.setMatchClassType(POJOMatchType.INHERITS_FROM_CLASS);
		pojoRule1.setClassMatch(new StringMatch(StringMatchType.EQUALS, "java.util.TimerTask"));
		pojoRule1.setDisplayName("JavaTimer");
		pojoRule1.setMethodMatch(new StringMatch[] { new StringMatch(StringMatchType.EQUALS, "run")});
		SplitConfig splitConfig1 = new SplitConfig();
		splitConfig1.setSplitOperationType(4);
		pojoRule1.setSplitConfig(new SplitConfig[]{splitConfig1});
		rules.add(pojoRule1);
		
		// add rule for Cron4J scheduler
		POJOMatchRule pojoRule2 = new POJOMatchRule();
		pojoRule2.setBackgroundTask(true);
		pojoRule2.setEnabled(enabled);
		pojoRule2.setMatchClassType(POJOMatchType.INHERITS_FROM_CLASS);
		pojoRule2.setClassMatch(new StringMatch(StringMatchType.EQUALS, "it.sauronsoftware.cron4j.Task"));
		pojoRule2.setDisplayName("Cron4J");
		pojoRule2.setMethodMatch(new StringMatch[] { new StringMatch(StringMatchType.EQUALS, "execute")});

		SplitConfig splitConfig2 = new SplitConfig();
		splitConfig2.setSplitOperationType(4);
		pojoRule2.setSplitConfig(new SplitConfig[]{splitConfig2});
		rules.add(pojoRule2);
		
		// add rule for JCronTab scheduler
		POJOMatchRule pojoRule3 = new POJOMatchRule();
		pojoRule3.setBackgroundTask(true);
		pojoRule3.setEnabled(enabled);
		pojoRule3.setMatchClassType(POJOMatchType.MATCHES_CLASS);
		pojoRule3.setClassMatch(new StringMatch(StringMatchType.EQUALS, "org.jcrontab.CronTask"));
		pojoRule3.setDisplayName("JCronTab");
		pojoRule3.setMethodMatch(new StringMatch[] { new StringMatch(StringMatchType.EQUALS, "runTask")});
		SplitConfig splitConfig3 = new SplitConfig();
		splitConfig3.setSplitOperationType(2);
		// Unlike the other three rules, this split config sets a named operation as well as a
		// type.
		splitConfig3.setSplitOperation("strClassName");
		pojoRule3.setSplitConfig(new SplitConfig[]{splitConfig3});
		rules.add(pojoRule3);
		
		// Returned in build order: Quartz, JavaTimer, Cron4J, JCronTab. That order is lost once
		// getDefaultPOJORules places the rules in a HashSet.
		return rules;		
	}
}
