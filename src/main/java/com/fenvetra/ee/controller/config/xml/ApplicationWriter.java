/*
 * Exports one application's configuration as a single XML document. The constructor gets manager
 * beans from the global bean context and the Guice injector. It then builds section readers and
 * writers that all share the same XMLWriter, registry and logger, and most of them share one
 * BatchImportUtil. exportAsXml looks up the application and puts a root "application" element on
 * the writer's document. It writes the basic fields and a "configuration" block, then passes the
 * root to each section reader in a fixed order, adds an optional "mds-data" subtree and the EUM
 * cloud configs, and saves to the given path. The private helpers each create a child element
 * under a parent they are given and fill it with text nodes and attributes from a configuration
 * object.
 */
package com.fenvetra.ee.controller.config.xml;

import com.appdynamics.eumcloud.configuration.dto.EUMCloudMobileAgentConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudPageConfig;
import com.appdynamics.eumcloud.util.EUMCloudConstants;
import org.w3c.dom.Element;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.CallGraphConfiguration;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportType;
import com.fenvetra.ee.controller.api.dto.CustomLoggerDefinition;
import com.fenvetra.ee.controller.api.dto.DotNetErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.EUMConfiguration;
import com.fenvetra.ee.controller.api.dto.EUMInjectionRule;
import com.fenvetra.ee.controller.api.dto.EUMParserRule;
import com.fenvetra.ee.controller.api.dto.ErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.ErrorRedirectPage;
import com.fenvetra.ee.controller.api.dto.HttpErrorReturnCode;
import com.fenvetra.ee.controller.api.dto.NodeJsErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.PhpErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.PythonErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.RubyErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ServletMatchRule;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchHelper;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.batchimport.batchutil.BatchImportUtil;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.model.ApplicationManagerBean;
import com.fenvetra.ee.controller.beans.model.IApplicationBatchImportManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.controller.entity.AgentTypeUtils;
import com.fenvetra.ee.transactiondefinition.config.xml.http.servlet.ServletMatchRuleGenerator;
import com.fenvetra.ee.util.string.ArrayEncoder;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

public class ApplicationWriter  extends AConfigObjectXMLReader {

	/**
	 * Used to look up the application by id, to fetch its ApplicationConfiguration, and to fetch
	 * the EUM cloud page, mobile, IoT and mobile agent configs.
	 */
	private final IApplicationManagerInternal applicationManager;
	/**
	 * Its only use here is as the first argument when the shared BatchImportUtil is built in the
	 * constructor.
	 */
	private final IApplicationBatchImportManagerInternal applicationBatchtManager;
	private final DataGathererConfigReader dataGathererConfigReader;
	private final ApplicationComponentReader appCompReader;
	private final BusinessTransactionGroupReader btGroupReader;
	private final WorkflowReader workflowReader;
	private final TaskReader taskReader;
	/**
	 * Resolves the EUM target tier ids to tier names when the EUM configuration is written.
	 */
	private final IApplicationComponentManagerInternal appComponentMgnr;
	private final MetricBaselineReader metricBaselineReader;
    private final InfoPointGathererConfigReader infoPGCReader;
	private final BusinessTransactionReader btReader;
	private final EntryMatchPointConfigReader empConfigReader;
	private final BackendMatchPointConfigReader bmpcReader;
	private final IEventProcessorBus eventProcessor;
	private final AgentConfigurationReader agentConfigReader;
	private final ApplicationDiagnosticDataReader addReader;
	private final IPolicyManagerInternal policyManager;
	private final AnalyticsDynamicServiceConfigReader analyticsDynamicServiceConfigReader;
	private final MdsTransactionConfigDataWriter mdsTransactionConfigDataWriter;
	private final MdsBackendConfigDataWriter mdsBackendConfigDataWriter;
	private final MySQLBatchImportData importData = new MySQLBatchImportData();
    /**
     * Created as an empty HashMap in the constructor; no method here adds to it or reads from it.
     */
    private Map<ConfigurationBatchImportType, IApplicationBatchReader> readerMap;
	private final HealthRuleXMLTranslator healthRuleTranslator;
    /**
     * A single instance built in the constructor and passed to every reader that takes a
     * BatchImportUtil argument.
     */
    private BatchImportUtil batchImportUtil;
    /**
     * Decides both the "mds-config-enabled" attribute on the root element and whether the
     * "mds-data" subtree is written at all.
     */
    private final MdsConfigImportExportHandler mdsConfigImportExportHandler;


	ApplicationWriter(ServletContext context, XMLWriter xmlWriter,
			Map<Class<? extends APersistentObject>, Map> registry,
			ILoggerWrapper logger,
			MdsTransactionConfigDataWriterFactory mdsTransactionConfigDataWriterFactory,
			MdsBackendConfigDataWriterFactory mdsBackendConfigDataWriterFactory,
			MdsConfigImportExportHandler mdsConfigImportExportHandler) throws NamingException {
		// The superclass receives the XMLWriter, which this class then reaches as the xmlWriter
		// field in every export method.
		super(context, xmlWriter, registry, logger);
		this.applicationManager = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationManagerInternal.class);
		this.applicationBatchtManager = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationBatchImportManagerInternal.class);
		this.appComponentMgnr = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationComponentManagerInternal.class);
		this.eventProcessor = ContextImpl.getInstance().getGlobalBeanInstance(IEventProcessorBus.class);
        this.policyManager = GuiceEJBInjectorHolder.getInjector().getInstance(IPolicyManagerInternal.class);
        // This must run after applicationBatchtManager is assigned above, because that manager is
        // passed in here. It must also run before the reader construction below, because each of
        // those readers takes this same instance.
        this.batchImportUtil = new BatchImportUtil<>(applicationBatchtManager, new MySQLBatchHelper(), null);
        this.dataGathererConfigReader = new DataGathererConfigReader(context, xmlWriter, registry, logger, batchImportUtil);
        this.appCompReader = new ApplicationComponentReader(context, xmlWriter, registry, logger, batchImportUtil);
        this.btGroupReader = new BusinessTransactionGroupReader(context, xmlWriter, registry, logger, batchImportUtil);
        this.empConfigReader = new EntryMatchPointConfigReader(context, xmlWriter, registry, logger,  batchImportUtil);
        this.bmpcReader = new BackendMatchPointConfigReader(context, xmlWriter, registry, logger, batchImportUtil);
		this.workflowReader = new WorkflowReader(context, xmlWriter, registry, logger);
		this.taskReader = new TaskReader(context, xmlWriter, registry, logger);
		this.metricBaselineReader = new MetricBaselineReader(context, xmlWriter, registry, logger);
		this.infoPGCReader = new InfoPointGathererConfigReader(context, xmlWriter, registry, logger, batchImportUtil);
		this.btReader = new BusinessTransactionReader(context, xmlWriter, registry, logger, batchImportUtil);
        this.agentConfigReader = new AgentConfigurationReader(context, xmlWriter, registry, logger, batchImportUtil);
        this.addReader = new ApplicationDiagnosticDataReader(context, xmlWriter, registry, logger);
        // The two MDS writers come from injected factories and get only the XMLWriter and logger,
        // not the servlet context or registry.
        this.mdsTransactionConfigDataWriter = mdsTransactionConfigDataWriterFactory.create(xmlWriter, logger);
        this.mdsBackendConfigDataWriter = mdsBackendConfigDataWriterFactory.create(xmlWriter, logger);
		this.healthRuleTranslator = new HealthRuleXMLTranslator(context, xmlWriter, registry, logger, true, null);
		this.analyticsDynamicServiceConfigReader = new AnalyticsDynamicServiceConfigReader(context, xmlWriter, registry, logger, batchImportUtil);
        this.readerMap = new HashMap<>();
        this.mdsConfigImportExportHandler = mdsConfigImportExportHandler;
	}

	/**
	 * Builds a name from the application name, an underscore, the current time in milliseconds and
	 * ".xml". For example, an application called Shop at time 12345 gives "Shop_12345.xml". The
	 * File is relative, so it resolves against the working directory. The boolean result of
	 * createNewFile is not checked, so the same File is returned whether or not the file was newly
	 * created.
	 */
	public File createApplicationExportFile(long applicationId) throws Exception{
		Application application = this.applicationManager.getApplicationById(applicationId);

		if (application == null) {
			throw new ObjectNotFoundException("Application id:" + applicationId + " is not found");
		}

		String fileName = new StringBuffer()
			.append(application.getName())
			.append("_")
			.append(System.currentTimeMillis()).append(".xml").toString();

		File applicationExportFile = new File(fileName);
		applicationExportFile.createNewFile();
		return applicationExportFile;
	}

	/**
	 * Writes the whole application into the writer's document and then saves it to filePath. An
	 * unknown id throws ObjectNotFoundException before anything is written.
	 */
	@Override
	public void exportAsXml(String filePath, long appId) throws Exception {

		Application application = this.applicationManager.getApplicationById(appId);

		if (application == null) {
			throw new ObjectNotFoundException("Application id:" + appId + " is not found");
		}
		// The schema version from the configuration manager becomes the root's
		// "controller-version" attribute.
		IConfigurationManager configMgr = ContextImpl.getInstance().getGlobalBeanInstance(IConfigurationManager.class);
		String schemaVersion = configMgr.getSchemaVersion();
		Element appEle = xmlWriter.createElement("application");
		appEle.setAttribute("controller-version", schemaVersion);
		appEle.setAttribute("mds-config-enabled", String.valueOf(mdsConfigImportExportHandler.isMdsConfigEnabledForApp(appId)));
		// A DOM document allows only one document element, so this step expects the writer's
		// document to have no root yet.
		xmlWriter.getDocument().appendChild(appEle);


		xmlWriter.addTextNode(appEle, "name", application.getName()) ;
		xmlWriter.addTextNode(appEle, "description", application.getDescription()) ;
		this.appendNameValuePairsAsTag(application.getEnvironmentProperties(), "env-properties", appEle);
		// The application, the configuration and each reader below write their own child sections
		// under the same root. The order of these calls is the order of the sections in the saved
		// XML.
		this.appendApplicationConfiguration(appEle, application.getId());

		// Each reader gets the root element and the Application and adds its own section beneath
		// the root.
		this.dataGathererConfigReader.onConfigObjectExport(appEle, application);
		this.appCompReader.onConfigObjectExport(appEle, application);
		this.btGroupReader.onConfigObjectExport(appEle, application);
		this.empConfigReader.onConfigObjectExport(appEle, application);
		this.bmpcReader.onConfigObjectExport(appEle, application);
		this.metricBaselineReader.onConfigObjectExport(appEle, application);
		this.healthRuleTranslator.onConfigObjectExport(appEle, application);
		this.infoPGCReader.onConfigObjectExport(appEle, application);
		this.taskReader.onConfigObjectExport(appEle, application);
		this.workflowReader.onConfigObjectExport(appEle, application);
		this.agentConfigReader.onConfigObjectExport(appEle, application);
		this.analyticsDynamicServiceConfigReader.onConfigObjectExport(appEle, application);
		// The handler is asked again here, so the mds-data subtree is written under the same
		// condition that set the root attribute, unless its answer changes between the two calls.
		if(mdsConfigImportExportHandler.isMdsConfigEnabledForApp(appId)) {
			Element mdsDataRootElement = xmlWriter.createElement("mds-data", appEle);
			mdsTransactionConfigDataWriter.onConfigObjectExport(mdsDataRootElement, application);
			mdsBackendConfigDataWriter.onConfigObjectExport(mdsDataRootElement, application);
		}
		
		
		// The eum-cloud-config element holds an exclude-config child filled by the diagnostic data
		// reader. It then holds page, mobile and IoT page configs and the mobile agent config,
		// each stored as a serialized string in the element's text content.
		Element eumCloudElement = xmlWriter.createElement("eum-cloud-config", appEle);
		Element excludeElement = xmlWriter.createElement("exclude-config", eumCloudElement);
		this.addReader.onConfigObjectExport(excludeElement, application);
		
		Element pageConfigElement = xmlWriter.createElement("page-config", eumCloudElement);
		pageConfigElement.setAttribute("page-config-version", EUMCloudConstants.EUM_VERSION);
		EUMCloudPageConfig pageConfig = this.applicationManager.getEumCloudPageConfig(application.getId());
		// Because the serialized config is set as text content rather than parsed into child
		// elements, DOM escapes any markup characters in it when the document is saved.
		pageConfigElement.setTextContent(ApplicationManagerBean.serializeEumCloudPageConfig(pageConfig));

		Element mobilePageConfigElement = xmlWriter.createElement("mobile-page-config", eumCloudElement);
		mobilePageConfigElement.setAttribute("mobile-page-config-version", EUMCloudConstants.EUM_VERSION);
		EUMCloudPageConfig mobilePageConfig = this.applicationManager.getEumCloudMobileConfig(application.getId());
		mobilePageConfigElement.setTextContent(ApplicationManagerBean.serializeEumCloudPageConfig(mobilePageConfig));

		Element iotPageConfigElement = xmlWriter.createElement("iot-page-config", eumCloudElement);
		iotPageConfigElement.setAttribute("mobile-page-config-version", EUMCloudConstants.EUM_VERSION);
		EUMCloudPageConfig iotPageConfig = this.applicationManager.getEumCloudIotConfig(application.getId());
		iotPageConfigElement.setTextContent(ApplicationManagerBean.serializeEumCloudPageConfig(iotPageConfig));

		Element mobileAgentConfigElement = xmlWriter.createElement("eum-mobile-agent-config", eumCloudElement);
		EUMCloudMobileAgentConfig agentConfig = this.applicationManager.getEumMobileAgentConfig(application.getId());
		mobileAgentConfigElement.setTextContent(ApplicationManagerBean.serializeEumMobileAgentConfig(agentConfig));
		

		// Saving happens only after every section is built, so an exception from any earlier step
		// stops the file from being written by this method.
		xmlWriter.saveToFile(filePath);
	}



	/**
	 * Fetches the application's configuration once and writes all of its parts under a new
	 * "configuration" element. Numeric values are turned into text by appending an empty string.
	 */
	private void appendApplicationConfiguration(Element parent, long id) throws Exception {

		Element configEle = this.xmlWriter.createElement("configuration", parent);
		ApplicationConfiguration config =  this.applicationManager.getApplicationConfiguration(id);
		// name() writes the enum constant's name as it stands, for example a constant LEVEL_A is
		// written as the text "LEVEL_A".
		this.xmlWriter.addTextNode(configEle, "application-instrumentation-level", config.getInstrumentationLevel().name()) ;
		this.xmlWriter.addTextNode(configEle, "snapshot-evaluation-interval",config.getSnapshotEvaluationIntervalInMinutes() + "");
		this.xmlWriter.addTextNode(configEle, "snapshot-quiet-time-post-sla-failure",config.getSnapshotQuietTimePostSLAFailureInMinutes() + "");
		this.xmlWriter.addTextNode(configEle, "policy-engine-enabled", config.isRuleProcessingEnabled());

		// Call graph settings are written for four agent types: Java, .NET, PHP and Node.js. These
		// are the only four types that appendCallGraphConfiguration accepts.
		this.appendCallGraphConfiguration(configEle, config, AgentType.APP_AGENT);
		this.appendCallGraphConfiguration(configEle, config, AgentType.DOT_NET_APP_AGENT);
		this.appendCallGraphConfiguration(configEle, config, AgentType.PHP_APP_AGENT);
		this.appendCallGraphConfiguration(configEle, config, AgentType.NODEJS_APP_AGENT);
		this.appendSLA(config.getDefaultBusinessTransactionSLA(), configEle);
		this.append(config.getDefaultBackgroundTransactionConfiguration(), configEle, "background-business-transaction-config");
		this.append(config.getDefaultTransactionConfiguration(), configEle);

		// append java, .net, php and node.js error configurations
		this.appendErrorConfiguration(configEle, config, AgentType.APP_AGENT);
		// The error configuration is written for the same four agent types as the call graph. Each
		// call adds its own error-configuration element with an agent-type attribute.
		this.appendErrorConfiguration(configEle, config, AgentType.DOT_NET_APP_AGENT);
		this.appendErrorConfiguration(configEle, config, AgentType.PHP_APP_AGENT);
		this.appendErrorConfiguration(configEle, config, AgentType.NODEJS_APP_AGENT);
		
		this.appendEUMConfiguration(configEle, config.getEumConfiguration());
		this.appendNameValuePairsAsTag(config.getProperties(), "properties", configEle);
		this.xmlWriter.addTextNode(configEle, "async-activity-supported",config.isAsyncActivitySupported());
		this.xmlWriter.addTextNode(configEle, "bt-discovery-locked", config.isBtDiscoveryLocked());
	}


	/**
	 * The parameter is reassigned to the new "eum-configuration" element, so every node after this
	 * goes under that element and not under the caller's element.
	 */
	private void appendEUMConfiguration(Element parentEle, EUMConfiguration config) throws Exception {
		parentEle = this.xmlWriter.createElement("eum-configuration", parentEle);
		this.xmlWriter.addTextNode(parentEle, "enabled", config.isEnabled());
		this.xmlWriter.addTextNode(parentEle, "web-enabled", config.isWebEnabled());
		this.xmlWriter.addTextNode(parentEle, "mobile-enabled", config.isMobileEnabled());
		this.xmlWriter.addTextNode(parentEle, "iot-enabled", config.isIotEnabled());
		this.xmlWriter.addTextNode(parentEle, "external-js-fetch-url", config.getExternalJSFetchURL());
		this.xmlWriter.addTextNode(parentEle, "external-js-fetch-url-https", config.getExternalJSFetchURLHttps());
		this.xmlWriter.addTextNode(parentEle, "heart-beat-url", config.getHeartBeatURL());
		this.xmlWriter.addTextNode(parentEle, "automatic", config.isAutomatic());
		this.xmlWriter.addTextNode(parentEle, "frameworks-to-enable-attribute-injection", config.getFrameworksToEnableAttributeInjection());
		this.xmlWriter.addTextNode(parentEle, "manual", config.isManual());

		// All four rule containers are created before any rule is added, so each container element
		// exists even when its rule list is null or empty. Their document order is parser,
		// injection, exclude, include, which differs from the order in which they are filled
		// below.
		Element parseRulesElement = this.xmlWriter.createElement("eum-parser-rules", parentEle);
		Element injectionRulesElement = this.xmlWriter.createElement("eum-injection-rules", parentEle);
		Element excludeRulesElement = this.xmlWriter.createElement("exclude-rules", parentEle);
		Element includeRulesElement = this.xmlWriter.createElement("include-rules", parentEle);

		// appending injectionrules eum-injection-rule
		if(null != config.getInjectionRules()) {
			// Each injection rule becomes its own eum-injection-rule element inside
			// eum-injection-rules.
			for(EUMInjectionRule injectionRule : config.getInjectionRules()) {
				this.appendEUMInjectionRule(injectionRulesElement, injectionRule);
			}
		}

		// appending eum-parser-rules
		if(null != config.getParsingRules()) {
			// Each parser rule becomes its own eum-parser-rule element inside eum-parser-rules.
			for(EUMParserRule parserRule : config.getParsingRules()) {
				this.appendEUMParserRule(parseRulesElement, parserRule);
			}
		}

		// A single generator is reused for both the include and the exclude rules.
		ServletMatchRuleGenerator servletMatchRuleGenerator = new ServletMatchRuleGenerator();
		// appending include rules
		if(null != config.getIncludeRules()) {
			// The generator returns a standalone element. importNode with deep set to true copies
			// that element and all its children into the writer's document, which appendChild
			// needs when the node belongs to another document.
			for(ServletMatchRule includeRule : config.getIncludeRules()) {				
				Element includeRuleElement = servletMatchRuleGenerator.toXML(includeRule);
				includeRulesElement
				.appendChild(this.xmlWriter.getDocument().importNode(includeRuleElement, true));
			}
		}

		// appending exclude rules
		if(null != config.getExcludeRules()) {
			// Exclude rules are handled the same way as the include rules above, but they are
			// placed in exclude-rules.
			for(ServletMatchRule excludeRule : config.getExcludeRules()) {				
				Element excludeRuleElement = servletMatchRuleGenerator.toXML(excludeRule);
				excludeRulesElement
				.appendChild(this.xmlWriter.getDocument().importNode(excludeRuleElement, true));
			}
		}

		this.xmlWriter.addTextNode(parentEle, "eum-cloud-application-key", config.getEumCloudApplicationKey());
		this.xmlWriter.addTextNode(parentEle, "eum-beacon-url", config.getEumBeaconUrl());
		this.xmlWriter.addTextNode(parentEle, "eum-beacon-url-https", config.getEumBeaconHttpsUrl());
		this.xmlWriter.addTextNode(parentEle, "eum-js-url", config.getEumJSUrl());
		Element targetTiers = this.xmlWriter.createElement("eum-target-tiers", parentEle);
		// Tier ids are resolved to names one at a time, and ids with no matching tier are skipped.
		// For example, ids 4 and 9, where 9 no longer resolves, give a single eum-target-tier
		// holding tier 4's name.
		for(long tierID : config.getTargetTierIDs()) {
			ApplicationComponent tier = this.appComponentMgnr.getApplicationComponentById(tierID);
			if(tier != null)
				this.xmlWriter.addTextNode(targetTiers, "eum-target-tier", tier.getName());	
		}

	}

	/**
	 * Method to append a eum injection rule
	 * @param parent
	 * @param eumInjectionRule
	 * @throws ServerException
	 */
	private void appendEUMInjectionRule(Element parent, EUMInjectionRule eumInjectionRule) throws ServerException {
		// Writes one rule's flags and strings, then its instrumentation method, then its output
		// stream pointer. It then writes the target business transactions, listed by name.
		Element injectionRuleElement = this.xmlWriter.createElement("eum-injection-rule", parent);
		this.xmlWriter.addTextNode(injectionRuleElement, "enabled", eumInjectionRule.isEnabled());
		this.xmlWriter.addTextNode(injectionRuleElement, "name", eumInjectionRule.getName());
		this.xmlWriter.addTextNode(injectionRuleElement, "targets-all-bts", eumInjectionRule.isTargetsAllBTs());
		this.xmlWriter.addTextNode(injectionRuleElement, "execute-on-method-begin", eumInjectionRule.isExecuteOnMethodBegin());
		this.xmlWriter.addTextNode(injectionRuleElement, "inject-header", eumInjectionRule.isInjectHeader());
		this.xmlWriter.addTextNode(injectionRuleElement, "header-prefix", eumInjectionRule.getHeaderPrefix());
		this.xmlWriter.addTextNode(injectionRuleElement, "output-stream-method-name", eumInjectionRule.getOutputStreamMethodName());

		// The instrumentation method and output stream pointer are written by superclass helpers
		// under the element names given here.
		this.appendPOJODefinition(injectionRuleElement, "instrumentation-method", eumInjectionRule.getInstrumentationMethod());
		this.appendMethodInvocationDataGathererConfigs(injectionRuleElement, "output-stream-pointer", eumInjectionRule.getOutputStreamPointer());
		// The target-bts element is left out entirely when the id array is null or empty, so no
		// empty container is ever written for it.
		long[] targetBTIDs = eumInjectionRule.getTargetBTIDs();
		if(targetBTIDs != null && targetBTIDs.length > 0) {
			Element targetBTs = this.xmlWriter.createElement("target-bts", injectionRuleElement);
			for(long btID : targetBTIDs) {
				// Each id is looked up without a permission check. Ids that return null are
				// skipped, so the number of target-bt entries can be less than the number of ids.
				ABusinessTransactionObject bt = this.btService.getBusinessTransactionObjectNoPermCheck(btID);
				if(bt != null) {
					this.xmlWriter.addTextNode(targetBTs, "target-bt", bt.getName ());
				}
			}
		}
	}

	/**
	 * Method to append eum parser rule
	 * @param parent
	 * @param eumParserRule
	 */
	private void appendEUMParserRule(Element parent, EUMParserRule eumParserRule) {
		// Writes the parser rule's text fields in a fixed order, then nests its method definition
		// under "method-definition" using the superclass helper.
		Element parserRuleElement = this.xmlWriter.createElement("eum-parser-rule", parent);
		this.xmlWriter.addTextNode(parserRuleElement, "header-prefix", eumParserRule.getHeaderPrefix());
		this.xmlWriter.addTextNode(parserRuleElement, "invoke-class-name", eumParserRule.getInvokeClassName());
		this.xmlWriter.addTextNode(parserRuleElement, "write-method-name", eumParserRule.getWriteMethodName());
		this.xmlWriter.addTextNode(parserRuleElement, "write-method-params", eumParserRule.getWriteMethodParams());
		this.xmlWriter.addTextNode(parserRuleElement, "param-indexes", eumParserRule.getParamIndexes());
		this.xmlWriter.addTextNode(parserRuleElement, "invoke-method-name", eumParserRule.getInvokeMethodName());
		this.xmlWriter.addTextNode(parserRuleElement, "name", eumParserRule.getName());
		this.appendPOJODefinition(parserRuleElement, "method-definition", eumParserRule.getMethodDefinition());
	}

	/**
	 * Picks the call graph configuration for the agent type and writes it as one "call-graph"
	 * element. Any agent type other than the four handled here throws IllegalArgumentException
	 * before any element is created, so no partial call-graph element is left behind.
	 */
	private void appendCallGraphConfiguration(Element configEle, ApplicationConfiguration config, AgentType agentType) {

		CallGraphConfiguration callgraph;
		switch (agentType) {
		case APP_AGENT:
			callgraph = config.getCallGraphConfiguration();
			break;
		case DOT_NET_APP_AGENT:
			callgraph = config.getDotNetCallGraphConfiguration();
			break;
		case PHP_APP_AGENT:
			callgraph = config.getPhpCallGraphConfiguration();
			break;
		case NODEJS_APP_AGENT:
			callgraph = config.getNodeJsCallGraphConfiguration();
			break;			
		default:
			throw new IllegalArgumentException("Agent type " + agentType
					+ " is not supported");
		}

		Element callGraphEle = this.xmlWriter.createElement("call-graph", configEle);
		// The agent-type attribute uses the display form from AgentTypeUtils, not the enum
		// constant name.
		callGraphEle.setAttribute("agent-type", AgentTypeUtils.toPrettyAgentTypeString(agentType));

		this.xmlWriter.addTextNode(callGraphEle, "sampling-rate", callgraph.getSamplingRateInMilliSeconds() + "") ;
		this.xmlWriter.addTextNode(callGraphEle, "raw-sql", callgraph.isRawSQL() + "");
		// Each package array is encoded into one text value by ArrayEncoder, so the package list
		// is stored in a single node rather than in repeated child elements.
		this.xmlWriter.addTextNode(callGraphEle, "exclude-packages", ArrayEncoder.stringArrayToString(callgraph.getExcludedPackages()));
		this.xmlWriter.addTextNode(callGraphEle, "include-packages", ArrayEncoder.stringArrayToString(callgraph.getIncludedPackages()));
		this.xmlWriter.addTextNode(callGraphEle, "min-duration-for-db-calls", callgraph.getMinDurationForJDBCCallsInMilliSeconds() + "");
		this.xmlWriter.addTextNode(callGraphEle, "hotspots-enabled", callgraph.isHotspotsEnabled() + "" );
	}

	/**
	 * The error-configuration element and its agent-type attribute are created before the switch.
	 * For an unsupported agent type, the IllegalArgumentException is thrown after this element has
	 * already been added to the parent.
	 */
	private void appendErrorConfiguration(Element parent, ApplicationConfiguration config, AgentType agentType) {
		parent = this.xmlWriter.createElement("error-configuration", parent);
		parent.setAttribute("agent-type", AgentTypeUtils.toPrettyAgentTypeString(agentType));
		ErrorConfiguration errorConfig;
		// Each case first writes its agent-specific nodes, then stores its subclass object in
		// errorConfig, which the shared code below uses. The Node.js and Ruby cases write no
		// agent-specific nodes.
		switch (agentType) {
		case APP_AGENT:
			errorConfig = config.getErrorConfig();
			this.xmlWriter.addTextNode(parent, "disable-java-logging", errorConfig.isDisableJavaLogging()) ;
			this.xmlWriter.addTextNode(parent, "disable-log4j-logging", errorConfig.isDisableLog4JLogging()) ;
			this.xmlWriter.addTextNode(parent, "disable-slf4j-logging", errorConfig.isDisableSLF4JLogging()) ;
			break;
		case DOT_NET_APP_AGENT:
			DotNetErrorConfiguration dotNetErrorConfig = config.getDotNetErrorConfig();
			this.xmlWriter.addTextNode(parent, "disable-system-trace", dotNetErrorConfig.isDisableSystemTrace()) ;
			this.xmlWriter.addTextNode(parent, "disable-event-log", dotNetErrorConfig.isDisableEventLog()) ;
			this.xmlWriter.addTextNode(parent, "disable-n-log", dotNetErrorConfig.isDisableNLog()) ;
			this.xmlWriter.addTextNode(parent, "disable-log4net-logging", dotNetErrorConfig.isDisableLog4NetLogging()) ;
			errorConfig = dotNetErrorConfig;
			break;
		case PHP_APP_AGENT:
			PhpErrorConfiguration phpErrorConfiguration = config.getPhpErrorConfiguration();
			this.xmlWriter.addTextNode(parent, "detect-php-errors", phpErrorConfiguration.isDetectPhpErrors()) ;
			this.xmlWriter.addTextNode(parent, "php-error-level", phpErrorConfiguration.getErrorThreshold());
			errorConfig = phpErrorConfiguration;
			break;
		case NODEJS_APP_AGENT:
			NodeJsErrorConfiguration nodeJSErrorConfiguration = config.getNodeJsErrorConfiguration();
			errorConfig = nodeJSErrorConfiguration;
			break;
		case PYTHON_APP_AGENT:
			PythonErrorConfiguration pythonErrorConfiguration = config.getPythonErrorConfiguration();
			this.xmlWriter.addTextNode(parent, "detect-python-errors", pythonErrorConfiguration.isDetectPythonErrors()) ;
			this.xmlWriter.addTextNode(parent, "python-error-level", pythonErrorConfiguration.getErrorThreshold());
			errorConfig = pythonErrorConfiguration;
			break;
		case RUBY_APP_AGENT:
			RubyErrorConfiguration rubyErrorConfiguration = config.getRubyErrorConfiguration();
			errorConfig = rubyErrorConfiguration;
			break;
		default:
			throw new IllegalArgumentException("Agent type " + agentType
					+ " is not supported");
		}
		// From here on, the nodes come from the common ErrorConfiguration type and are written for
		// every supported agent type.
		this.xmlWriter.addTextNode(parent, "disable_default_http_error_code", errorConfig.isDisableDefaultHTTPErrorCode());
		this.xmlWriter.addTextNode(parent, "ignore-exceptions", ArrayEncoder.safeStringArrayToString(errorConfig.getIgnoreExceptions())) ;
		this.xmlWriter.addTextNode(parent, "ignore-logger-names", ArrayEncoder.safeStringArrayToString(errorConfig.getIgnoreLoggerNames())) ;

		// Custom loggers, HTTP error codes and redirect pages are each written as repeated
		// elements directly under error-configuration, with no wrapper element around each group.
		this.appendCustomLoggerDefinitons(parent, errorConfig.getCustomerLoggerDefinitions());
		this.appendHTTPErrorReturnCode(parent, errorConfig.getHttpErrorReturnCodes());
		this.appendErrorRedirectPage(parent, errorConfig.getErrorRedirectPages());
		this.appendStringMatchList(parent, "ignore-exception-msg-patterns", errorConfig.getIgnoreExceptionMsgPatterns());

		// node.js does not support these configurations
		if (!agentType.equals(AgentType.NODEJS_APP_AGENT)) {
			// Node.js is the only type that skips this node and ignore-logger-msg-patterns. For
			// Node.js, ignore-exception-msg-patterns is therefore followed directly by
			// max-frames-in-root-cause.
			this.xmlWriter.addTextNode(parent, "capture-logger-error-and-fatal-messages", errorConfig.isCaptureLoggerErrorAndFatalMessages());
			this.appendStringMatchList(parent, "ignore-logger-msg-patterns", errorConfig.getIgnoreLoggerMsgPatterns());
		}
		// These two limits come after the logger nodes for every agent type, so their place in the
		// output depends on whether the logger nodes above were written.
		this.xmlWriter.addTextNode(parent, "max-frames-in-root-cause", errorConfig.getMaxFramesInRootCause());
		this.xmlWriter.addTextNode(parent, "stack-trace-line-limit", errorConfig.getStackTraceLineLimit());

		// node.js does not support this configuration
		if (!agentType.equals(AgentType.NODEJS_APP_AGENT)) {
			// This is the last node in the element, and it is left out for Node.js, the same as
			// the logger nodes above.
			this.xmlWriter.addTextNode(parent, "mark-transaction-as-error-on-error-message-log-tag", errorConfig.isMarkTransactionAsErrorOnErrorMessageLog());
		}
	}

	// error-redirect-page
	private void appendErrorRedirectPage(Element parent, ErrorRedirectPage[] pages) {
		// A null array writes nothing. An empty array also writes nothing, because the loop has no
		// elements to visit.
		if(pages == null) {
			return;
		}

		for(ErrorRedirectPage page : pages) {
			this.appendErrorRedirectPage(parent, page);
		}
	}

	// error-redirect-page
	private void appendErrorRedirectPage(Element parent, ErrorRedirectPage page) {
		// The disable flag is set as an attribute after the children are added. This does not
		// change the order of the children, only the element's attributes.
		parent = this.xmlWriter.createElement("error-redirect-page", parent);
		this.xmlWriter.addTextNode(parent, "name", page.getName());
		this.appendStringMatch(page.getMatch(), parent);
		parent.setAttribute("disable", Boolean.toString(page.isDisable()));
	}

	// http-error-return-code
	private void appendHTTPErrorReturnCode(Element parent, HttpErrorReturnCode[] codes) {
		// A null array writes nothing. Otherwise each code becomes its own http-error-return-code
		// element.
		if(codes == null) {
			return;
		}
		for(HttpErrorReturnCode code : codes) {
			this.appendHTTPErrorReturnCode(parent, code);
		}
	}

	// http-error-return-code
	private void appendHTTPErrorReturnCode(Element parent, HttpErrorReturnCode code) {
		// The name and the two bounds become child text nodes, and the disable flag becomes an
		// attribute. For example, a code with lower bound 400 and upper bound 499 gives two nodes
		// whose text is 400 and 499.
		parent = this.xmlWriter.createElement("http-error-return-code", parent);
		this.xmlWriter.addTextNode(parent, "name", code.getName());
		this.xmlWriter.addTextNode(parent, "lower-bound", code.getLowerBound());
		this.xmlWriter.addTextNode(parent, "upper-bound", code.getUpperBound());
		parent.setAttribute("disable", Boolean.toString(code.isDisable()));
	}

	// custom-logger-definition
	private void appendCustomLoggerDefinitons(Element parent, CustomLoggerDefinition[] definitions) {
		// A null array writes nothing. Otherwise each definition is added through the single-item
		// overload below.
		if(definitions == null) {
			return;
		}
		for(CustomLoggerDefinition definition : definitions) {
			this.appendCustomLoggerDefinition(parent, definition);
		}
	}

	// custom-logger-definition
	private Element appendCustomLoggerDefinition(Element parent, CustomLoggerDefinition definition) {
		// Returns the new custom-logger-definition element, but the array overload above does not
		// use the returned value.
		parent = this.xmlWriter.createElement("custom-logger-definition", parent);
		this.xmlWriter.addTextNode(parent, "name", definition.getName());
		// This is the two-argument superclass helper, which nests the POJO definition without an
		// element name given here.
		this.appendPOJODefinition(parent, definition.getDefinition());
		this.xmlWriter.addTextNode(parent, "method-param-exception-index", definition.getMethodParamExceptionIndex());
		parent.setAttribute("disable", Boolean.toString(definition.isDisable()));
		return parent;
	}

}
