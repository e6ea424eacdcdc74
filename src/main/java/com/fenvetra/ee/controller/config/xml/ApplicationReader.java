/*
 * Imports an application's configuration from an exported XML document rooted at an application
 * element, either whole or as a batch of selected configuration types. The full path creates the
 * application, applies settings from the configuration child, runs a fixed sequence of section
 * readers, and deletes the new application if any step fails. The batch path runs the
 * IApplicationBatchReader registered for each requested type in enum order, persists what each
 * returns, and records per-type status under a file token without stopping on failures. Both paths
 * suspend event intake, permission checks and new-metric flushing, then enqueue two metric tree
 * events.
 */
package com.fenvetra.ee.controller.config.xml;

import com.appdynamics.apm.bt.api.BtConfigurationService;
import com.appdynamics.apm.bt.api.BtSnapshotService;
import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudMobileAgentConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudPageConfig;
import com.appdynamics.metric.query.MetricQueryManagerBean;
import com.appdynamics.metricbrowser.event.ApplicationMetricTreeEvent;
import org.w3c.dom.Element;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.InstrumentationLevel;
import com.fenvetra.ee.controller.api.constants.PhpErrorLevel;
import com.fenvetra.ee.controller.api.constants.PythonErrorLevel;
import com.fenvetra.ee.controller.api.constants.SimplifiedAgentType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.CallGraphConfiguration;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportItemStatus;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportStatus;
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
import com.fenvetra.ee.controller.api.dto.Workflow;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ServletMatchRule;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IBusinessTransactionManager;
import com.fenvetra.ee.controller.api.services.model.IPolicyManager;
import com.fenvetra.ee.controller.batchimport.ApplicationProgressDetails;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.batchimport.ApplicationBatchImportCache;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchHelper;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.batchimport.batchutil.BatchImportUtil;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.EventProcessorBusBean;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.manage.permissions.PermissionsManager;
import com.fenvetra.ee.controller.beans.model.ApplicationManagerBean;
import com.fenvetra.ee.controller.beans.model.FileManagerBean;
import com.fenvetra.ee.controller.beans.model.IApplicationBatchImportManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.controller.entity.AgentTypeUtils;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.transactiondefinition.config.xml.http.servlet.ServletMatchRuleParser;
import com.fenvetra.ee.util.collections.ArrayUtils;
import com.fenvetra.ee.util.string.ArrayEncoder;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.naming.NamingException;
import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;

/**
 * Every section reader below is built with the same context, writer, registry map and logger given
 * to this class, so the registry map consulted in updateApplicationDeploymentWorkflows is the same
 * instance each reader was handed.
 */
public class ApplicationReader extends AConfigObjectXMLReader
{
    private final IApplicationManagerInternal applicationManager;
    private final IApplicationBatchImportManagerInternal applicationBatchManager;
    private final DataGathererConfigReader dataGathererConfigReader;
    private final ApplicationComponentReader appCompReader;
    private final BusinessTransactionGroupReader btGroupReader;
    private final WorkflowReader workflowReader;
    private final TaskReader taskReader;
    private final IApplicationComponentManagerInternal appComponentManager;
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
    private final MdsTransactionConfigDataReader mdsTransactionConfigDataReader;
    private final MdsFlags mdsFlags;

    /**
     * One batch-import state object per reader instance, holding the file token, target
     * application id, existing-application flag, current item status and message builder. Each
     * batch entry point overwrites these fields, so they describe only the latest import;
     * importHealthRules also hands this object to the health rule translator.
     */
    private final MySQLBatchImportData importData = new MySQLBatchImportData();

    /**
     * Maps each batch import type to the reader that handles it. It starts empty and is filled
     * once by generateIApplicarionReaderList; types without an entry, such as EUM_CLOUD_CONFIG,
     * are handled by this class itself or skipped.
     */
    private Map<ConfigurationBatchImportType, IApplicationBatchReader> readerMap;

    /**
     * Built with true and null besides the shared arguments; it serves the full import through
     * importHealthRules and the batch import as the HEALTH_RULES reader.
     */
    private final HealthRuleXMLTranslator healthRuleTranslator;

    private final IBusinessTransactionManager btManager;

    private BatchImportUtil batchImportUtil;

    private MdsConfigImportExportHandler mdsConfigImportExportHandler;

 
    private ApplicationBatchImportCache batchImportCache;

    /**
     * Collaborators come from three places: the assisted arguments supplied per instance,
     * Guice-injected dependencies, and manager beans looked up through ContextImpl or the Guice
     * injector holder.
     */
    @Inject
    public ApplicationReader(@Nullable @Assisted ServletContext context, @Nullable @Assisted XMLWriter xmlWriter, @Assisted Map<Class<? extends APersistentObject>, Map> registry, @Assisted ILoggerWrapper logger, ApplicationBatchImportCache batchImportCache,MdsConfigImportExportHandler mdsConfigImportExportHandler, MdsFlags mdsFlags, MdsTransactionConfigDataReaderFactory mdsTransactionConfigDataReaderFactory) throws NamingException
    {
        super(context, xmlWriter, registry, logger);
        // Manager beans are taken from ContextImpl's global bean lookup once, at construction.
        applicationManager = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationManagerInternal.class);
        applicationBatchManager = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationBatchImportManagerInternal.class);
        appComponentManager = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationComponentManagerInternal.class);
        eventProcessor = ContextImpl.getInstance().getGlobalBeanInstance(IEventProcessorBus.class);
        // Unlike the other managers, the internal policy manager is obtained from the Guice
        // injector rather than the global bean context.
        policyManager = GuiceEJBInjectorHolder.getInjector().getInstance(IPolicyManagerInternal.class);
        btManager = ContextImpl.getInstance().getGlobalBeanInstance(IBusinessTransactionManager.class);
        this.batchImportCache = batchImportCache;
        this.mdsConfigImportExportHandler = mdsConfigImportExportHandler;
        this.mdsFlags = mdsFlags;
        // BatchImportUtil must exist before the section readers because most of them take it as a
        // constructor argument, so they all share this one instance and its cache.
        batchImportUtil = new BatchImportUtil(applicationBatchManager, new MySQLBatchHelper(),batchImportCache);
        dataGathererConfigReader = new DataGathererConfigReader(context, xmlWriter, registry, logger,batchImportUtil);
        appCompReader = new ApplicationComponentReader(context, xmlWriter, registry, logger,batchImportUtil);
        btGroupReader = new BusinessTransactionGroupReader(context, xmlWriter, registry, logger,batchImportUtil);
        empConfigReader = new EntryMatchPointConfigReader(context, xmlWriter, registry, logger,batchImportUtil);
        bmpcReader = new BackendMatchPointConfigReader(context, xmlWriter, registry, logger, batchImportUtil);
        workflowReader = new WorkflowReader(context, xmlWriter, registry, logger);
        taskReader = new TaskReader(context, xmlWriter, registry, logger);
        metricBaselineReader = new MetricBaselineReader(context, xmlWriter, registry, logger);
        infoPGCReader = new InfoPointGathererConfigReader(context, xmlWriter, registry, logger,batchImportUtil);
        btReader = new BusinessTransactionReader(context, xmlWriter, registry, logger,batchImportUtil);
        agentConfigReader = new AgentConfigurationReader(context, xmlWriter, registry, logger,batchImportUtil);
        addReader = new ApplicationDiagnosticDataReader(context, xmlWriter, registry, logger);
        // The MDS transaction config reader comes from an injected factory and receives only the
        // logger, not the context, writer or registry.
        mdsTransactionConfigDataReader = mdsTransactionConfigDataReaderFactory.create(logger);
        healthRuleTranslator = new HealthRuleXMLTranslator(context, xmlWriter, registry, logger, true, null);
        analyticsDynamicServiceConfigReader = new AnalyticsDynamicServiceConfigReader(context, xmlWriter, registry, logger,batchImportUtil);
        // Left empty here; generateIApplicarionReaderList fills it on first use, after every
        // reader field above has been assigned.
        readerMap = new HashMap<ConfigurationBatchImportType, IApplicationBatchReader>();
    }

    
    /**
     * Opens the resource at filePath, runs the full import and closes the stream in finally even
     * when the import throws. The new application's id returned by importAppFromStream is not
     * passed on.
     */
    public void importAppFromXml(String filePath, String applicationName) throws Exception
    {
        InputStream in = getInputStreamForResource(filePath);
        try
        {
            importAppFromStream(in, applicationName);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Runs the full import into a newly created application, named from applicationName or, when
     * that is blank, from the XML name tag. Returns the new id; on any failure the created
     * application is deleted and the cause is rethrown wrapped in IllegalOperationException.
     */
    public long importAppFromStream(InputStream in, String applicationName) throws Exception
    {
        // Suspend event processing while the application is being imported.
        EventProcessorBusBean.stopAcceptingEvents();
        // Replaced by the created application below; the method only reads it after the try block
        // succeeds, because the catch block always throws.
        Application application = new Application();
        // Stays 0 until createApplication returns, which tells deleteApplicationIfNeccessary there
        // is nothing to delete.
        long createdApplicationId = 0L;
        try
        {
            Element rootElement = XMLParseUtility.getXmlDocumentFromInputStream(in).getDocumentElement();
            // A missing controller-version attribute yields an empty string from the DOM, which
            // the isBlank check further down uses to recognise exports without a version.
            String schemaVersion = rootElement.getAttribute("controller-version");
            // Set before the application is created and before any reader runs, so the parsed
            // version is in place for every later step of this import.
            controllerVersion.set(parseControllerVersion(schemaVersion));
            // Read from the document before anything is written, and passed to the MDS reader near
            // the end of the import.
            boolean isMdsEnabled = this.mdsTransactionConfigDataReader.getMDSEnabledAtSource(rootElement);
            application = createApplication(rootElement, applicationName, false);
            // Recorded immediately after creation so that a failure in any later step lets the
            // catch block delete this application.
            createdApplicationId = application.getId();
            // Permission checks and new-metric flushing are turned off only after the application
            // exists, so creation itself runs with them on; the finally block turns both back on.
            PermissionsManager.disablePermissionChecks();
            MetricQueryManagerBean.disableNewMetricFlush();
            // Application-level settings from the configuration child are applied before any
            // section reader runs.
            updateApplicationConfiguration(rootElement, application.getId());
            // Readers run in a fixed order, each receiving the whole root element and the created
            // application; null is passed where importHealthRules supplies a message builder.
            this.agentConfigReader.onConfigObjectImport(rootElement, application, null);

            this.dataGathererConfigReader.onConfigObjectImport(rootElement, application, null);
            this.appCompReader.onConfigObjectImport(rootElement, application, null);
            
            // Runs after the application component reader and before the BT group reader.
            if (StringUtils.isBlank(schemaVersion)) {
            	// exports without a controller version carry their BTs directly
            	btReader.createBTs(rootElement, application.getId(), 0L);
            }

            this.btGroupReader.onConfigObjectImport(rootElement, application, null);

            this.taskReader.onConfigObjectImport(rootElement, application, null);
            // Tasks and workflows are imported here, well before
            // updateApplicationDeploymentWorkflows looks up deploy and undeploy workflow names in
            // the registry.
            this.workflowReader.onConfigObjectImport(rootElement, application, null);
            
            this.empConfigReader.onConfigObjectImport(rootElement, application, null);
            this.bmpcReader.onConfigObjectImport(rootElement, application, null);

            this.metricBaselineReader.onConfigObjectImport(rootElement, application, null);

            this.infoPGCReader.onConfigObjectImport(rootElement, application, null);

            this.analyticsDynamicServiceConfigReader.onConfigObjectImport(rootElement, application, null);

            // Imports the MDS transaction config data into the application.
            // The status messages collected in the builder are discarded.
            StringBuilder txnDataStatus = new StringBuilder();
            this.mdsTransactionConfigDataReader.importIntoApplication(rootElement, isMdsEnabled, application.getId(), application.getName(),false, txnDataStatus);
            // Health rules replace the application's existing policies; see importHealthRules.
            importHealthRules(application, rootElement);
            // Deploy workflows are resolved after the workflow reader has run, and EUM config
            // after the component and BT steps, because both steps look up previously imported
            // objects by name.
            updateApplicationDeploymentWorkflows(rootElement, application);
            importEUMCloudConfig(rootElement, application);
            // The component reader's completion callback runs last, after every other section
            // including EUM config.
            this.appCompReader.onConfigObjectImportComplete(rootElement, application);
        }
        catch (Exception e)
        {
            logger.log("Error while importing application", e);
            // let's try cleaning up the application we were importing into.
            // then throw the exception.
            deleteApplicationIfNeccessary(createdApplicationId);
            // The original exception is wrapped, so callers see IllegalOperationException whatever
            // the failure; a failed deletion cannot replace it because
            // deleteApplicationIfNeccessary only logs.
            throw new IllegalOperationException(e);
        }
        finally
        {
            // Runs on success and on failure, restoring event intake, permission checks and
            // new-metric flushing.
            EventProcessorBusBean.startAcceptingEvents();
            PermissionsManager.reenablePermissionChecks();
            MetricQueryManagerBean.reenableNewMetricFlush();
        }
        // Load the entity cache synchronously first, then enqueue the regular metric tree event.
        ApplicationMetricTreeEvent event = new ApplicationMetricTreeEvent(ApplicationMetricTreeEventType.ADD, -1L, application.getId());
        // Reached only on success, since the catch block always throws; the same -1L argument is
        // passed to both events.
        event.setSubType(ApplicationMetricTreeEvent.ApplicationMetricTreeEventSubType.ENTITY_CACHE_LOAD_ONLY);
        event.setHandleSynchronously(true);
        eventProcessor.enqueueEvent(event);
        eventProcessor.enqueueEvent(new ApplicationMetricTreeEvent(ApplicationMetricTreeEventType.ADD, -1L, application.getId()));
        return application.getId();
    }
    
    /**
     * Best-effort cleanup after a failed import. An id of 0 or less means no application was
     * created, so nothing is deleted. A ServerException from the blocking delete is logged and
     * swallowed so the caller's own exception is still the one rethrown.
     */
    private void deleteApplicationIfNeccessary(long applicationId)
    {
        try
        {
            if (applicationId > 0)
            {
                applicationManager.deleteApplicationBlocking(applicationId);
            }
        }
        catch (ServerException e)
        {
            logger.log("Could not delete the partially imported application. Please try manual deletion. ", e);
            return;
        }
    }
    
    private void importHealthRules(Application application, Element rootElement) throws Exception
    {
        // Every existing policy of the application is deleted first, so the imported health rules
        // are not added alongside earlier ones; a null result means there is nothing to delete.
        PolicyTemplate[] policies = this.policyManager.getAllPoliciesForApplication(application.getId());
        if (policies != null)
        {
            for (PolicyTemplate policy : policies)
            {
                policyManager.deletePolicy(policy.getId());
            }
        }
        // The shared importData object goes to the translator, and its current message builder
        // receives the translator's messages.
        healthRuleTranslator.setImportData(importData);
        healthRuleTranslator.onConfigObjectImport(rootElement, application, importData.getMessageBuilder());
    }

    /**
     * Imports two optional EUM sections: the eum-configuration under configuration, which updates
     * the stored EUM configuration, and the top-level eum-cloud-config, whose page-config child is
     * used without a presence check while its mobile, IoT and mobile-agent children are optional.
     */
    private void importEUMCloudConfig(Element rootElement, Application application) throws Exception
    {
        Element parent = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, "configuration");
        if (parent != null)
        {
            EUMConfiguration eumConfiguration = this.getEUMConfiguration(application.getId(), parent);
            if (eumConfiguration != null)
            {
                // The imported object takes the stored configuration's id and version, so the
                // update is applied to the application's existing EUM configuration rather than to
                // a fresh object.
                EUMConfiguration existingEumConfiguration = applicationManager.getApplicationConfiguration(application.getId()).getEumConfiguration();
                eumConfiguration.setId(existingEumConfiguration.getId());
                eumConfiguration.setVersion(existingEumConfiguration.getVersion());
                applicationManager.updateImportingEUMConfiguration(application.getId(), eumConfiguration);
            }
        }

        Element eumCloudElement = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, "eum-cloud-config");
        if (eumCloudElement != null)
        {
            Element eumCloudExcludeElement = XMLParseUtility.getFirstDirectChildUnderWithName(eumCloudElement, "exclude-config");
            // The exclude-config child is handed over even when absent, in which case the element
            // passed is null.
            this.addReader.onConfigObjectImport(eumCloudExcludeElement, application, null);

            // For app agent - web app
            Element eumCloudPageConfigElement = XMLParseUtility.getFirstDirectChildUnderWithName(eumCloudElement, "page-config");
            // The version comes from the page-config-version attribute and the config from the
            // element's trimmed text; both go to the web page config parser.
            String version = XMLParseUtility.getAttributeMapForElement(eumCloudPageConfigElement).get("page-config-version");

            String configString = eumCloudPageConfigElement.getTextContent().trim();
            EUMCloudPageConfig pageConfig = ApplicationManagerBean.parseWebEumCloudPageConfig(configString, version);
            applicationManager.setEumCloudPageConfig(application.getId(), pageConfig);

            // For app agent - mobile app
            Element mobilePageConfigElement = XMLParseUtility.getFirstDirectChildUnderWithName(eumCloudElement, "mobile-page-config");
            // Mobile, IoT and mobile-agent configs are each optional: when an element is absent a
            // log line is written and the corresponding setter is not called.
            if (mobilePageConfigElement != null)
            {
                String version1 = XMLParseUtility.getAttributeMapForElement(mobilePageConfigElement).get("mobile-page-config-version");
                String configString1 = mobilePageConfigElement.getTextContent().trim();
                EUMCloudPageConfig pageConfig1 = ApplicationManagerBean.parseMobileEumCloudPageConfig(configString1, version1);
                applicationManager.setEumCloudMobileConfig(application.getId(), pageConfig1);
            } else
            {
                this.logger.log("importing app " + application.getName() + " has no mobile page config!");
            }
            // For app agent - iot app
            Element iotPageConfigElement = XMLParseUtility.getFirstDirectChildUnderWithName(eumCloudElement, "iot-page-config");
            if (iotPageConfigElement != null)
            {
                String version1 = XMLParseUtility.getAttributeMapForElement(iotPageConfigElement).get("mobile-page-config-version");
                String configString1 = iotPageConfigElement.getTextContent().trim();
                EUMCloudPageConfig pageConfig1 = ApplicationManagerBean.parseIotEumCloudPageConfig(configString1, version1);
                applicationManager.setEumCloudIotConfig(application.getId(), pageConfig1);
            } else
            {
                this.logger.log("importing app " + application.getName() + " has no iot page config!");
            }
            
	        Element mobileAgentConfigElement = XMLParseUtility.getFirstDirectChildUnderWithName(eumCloudElement,
                    "eum-mobile-agent-config");
	        if (mobileAgentConfigElement != null) 
            {
                String configString1 = mobileAgentConfigElement.getTextContent().trim();
                EUMCloudMobileAgentConfig mobileAgentConfig = 
                                ApplicationManagerBean.parseEumMobileAgentConfig(configString1);
                applicationManager.setEumMobileAgentConfig(application.getId(), 
                                mobileAgentConfig);
	        }
	        else 
            {
	        	this.logger.log("importing app " + application.getName() + " has no mobile agent config!");
	        }                          
        }
    }

    /**
     * Generic entry point from the base class: runs the full import with no name override, so the
     * application name comes from the XML, and writes nothing to the given builder.
     */
    @Override
    public void importFromStream(InputStream in, StringBuilder sb) throws Exception
    {
        importAppFromStream(in, null);
    }

    /**
     * Applies application-level settings from the first direct configuration child of the root;
     * without that child nothing here runs. Several values go through Integer.parseInt or valueOf,
     * so a malformed value throws and aborts the calling import.
     */
    private void updateApplicationConfiguration(Element parent, long applicationId) throws Exception
    {
        Element configurationRoot = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "configuration");
        if(configurationRoot == null)
        {
            return;
        }
        
        String instrumentationLevelString = XMLParseUtility.getTextForTagForElement(configurationRoot, "application-instrumentation-level");
        if (instrumentationLevelString != null)
        {
            InstrumentationLevel instrumentationLevel;
            try
            {
                // The text must match an InstrumentationLevel constant name exactly; any mismatch
                // becomes an IllegalArgumentException quoting the bad value, and the original
                // exception is dropped.
                instrumentationLevel = InstrumentationLevel.valueOf(instrumentationLevelString);
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException("Illegal application instrumentation level [" + instrumentationLevelString  + "]");
            }
            applicationManager.setApplicationInstrumentationLevel(applicationId, instrumentationLevel);
        }

        // Unlike the optional tags around it, this setting is always applied: a missing tag parses
        // as false and turns policy processing off for the application.
        boolean ruleProcessingEnabled = Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(configurationRoot, "policy-engine-enabled"));
        IPolicyManager policyMgr = ContextImpl.getInstance().getGlobalBeanInstance(IPolicyManager.class);
        policyMgr.setPolicyProcessingEnabledForApplication(applicationId, ruleProcessingEnabled);

        BtSnapshotService snapshotService = GuiceEJBInjectorHolder.getInjector().getInstance(BtSnapshotService.class);
        BtConfigurationService btConfigurationService= GuiceEJBInjectorHolder.getInjector().getInstance(BtConfigurationService.class);

        // Quiet time and evaluation interval are set only when their tags are present, and each
        // must then be an integer.
        String quietTime = XMLParseUtility.getTextForTagForElement(configurationRoot, "snapshot-quiet-time-post-sla-failure");
        if (quietTime != null)
        {
            btManager.setSnapshotQuietTimePostSLAFailure(applicationId, Integer.parseInt(quietTime));
        }

        String evaluationInterval = XMLParseUtility.getTextForTagForElement(configurationRoot, "snapshot-evaluation-interval");
        if (evaluationInterval != null)
        {
            snapshotService.setSnapshotEvaluationInterval(applicationId, Integer.parseInt(evaluationInterval));
        }

        // Call graph and error configuration are looked up once per app agent type; a type whose
        // element is absent gets no setter call, leaving the application's current setting.
        List<AgentType> appAgentTypes = SimplifiedAgentType.getAppAgentTypes();
        CallGraphConfiguration callGraphConfig;
        ErrorConfiguration errorConfiguration;
        for(AgentType appAgentType: appAgentTypes)
	    {
	        callGraphConfig = getCallGraphConfiguration(configurationRoot, appAgentType);
	        if(callGraphConfig != null)
	        {
	            applicationManager.setCallGraphConfiguration(applicationId, callGraphConfig, appAgentType);
	        }
	        errorConfiguration = getErrorConfiguration(configurationRoot, appAgentType);
	        if(errorConfiguration != null)
	        {
	            applicationManager.setErrorConfiguration(applicationId, errorConfiguration);
	        }
	    }
        
        // getBusinessTransactionConfiguration is inherited; the default BT set and the background
        // BT set are each applied to snapshot collection policy and request thresholds, with the
        // last boolean argument false for the default set and true for the background set.
        BusinessTransactionConfiguration defaultBTC = getBusinessTransactionConfiguration(configurationRoot);
        btManager.setApplicationSnapshotCollectionPolicy(applicationId, defaultBTC.getSnapshotCollectionPolicy(), false, false);
        btConfigurationService.setApplicationBtRequestThresholds(applicationId, defaultBTC.getRequestThresholds(), false, false);

        // default configuration for background business transactions
        BusinessTransactionConfiguration defaultBBTC = getBusinessTransactionConfiguration(configurationRoot,
                                                                                           "background-business-transaction-config");
        btManager.setApplicationSnapshotCollectionPolicy(applicationId, defaultBBTC.getSnapshotCollectionPolicy(), false, true);
        btConfigurationService.setApplicationBtRequestThresholds(applicationId, defaultBBTC.getRequestThresholds(), false, true);


        // The name-value pairs under properties are passed to setProperties as one set.
        applicationManager.setProperties(applicationId, getNameValuePairs(configurationRoot, "properties"));

        String asyncActivitySupported = XMLParseUtility.getTextForTagForElement(configurationRoot, "async-activity-supported");
        // A missing tag means true; a present tag is parsed, so any text other than true, in any
        // letter case, yields false.
        if (asyncActivitySupported == null)
        {
            // Async is enabled by default
            applicationManager.setAsyncActivitySupported(applicationId, true);
        } else
        {
            applicationManager.setAsyncActivitySupported(applicationId, Boolean.parseBoolean(asyncActivitySupported));
        }

        // BT discovery lock is changed only when the tag exists; otherwise the application's
        // current setting stands.
        String btLockdownString = XMLParseUtility.getTextForTagForElement(configurationRoot, "bt-discovery-locked");
        if (btLockdownString != null)
        {
            applicationManager.setApplicationBTDiscoveryLocked(applicationId, Boolean.parseBoolean(btLockdownString));
        }
    }
    
    /**
     * Builds call graph settings for one agent type from the call-graph child whose agent-type
     * attribute equals the type's pretty string, or returns null when there is none. sampling-rate
     * must be present and numeric; the package lists are split into arrays by ArrayEncoder.
     */
    private CallGraphConfiguration getCallGraphConfiguration(final Element configEle, 
                                                             final AgentType agentType)
    {
        // look up the call graph element for the given agent type
        Element callGraphEle = XMLParseUtility.getFirstDirectChildUnderWithName(configEle, "call-graph", 
                                                                                "agent-type", 
                                                                                AgentTypeUtils.toPrettyAgentTypeString(agentType));
		if(callGraphEle == null)
		{
		    return null;
		}
        
        CallGraphConfiguration callGraphConfig = new CallGraphConfiguration();

        callGraphConfig.setSamplingRateInMilliSeconds(Integer.parseInt(XMLParseUtility.getTextForTagForElement(callGraphEle, "sampling-rate")));
        callGraphConfig.setRawSQL(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(callGraphEle, "raw-sql")));
        callGraphConfig.setExcludedPackages(ArrayEncoder.stringToStringArray(XMLParseUtility.getTextForTagForElement(callGraphEle, "exclude-packages")));
        callGraphConfig.setIncludedPackages(ArrayEncoder.stringToStringArray(XMLParseUtility.getTextForTagForElement(callGraphEle, "include-packages")));
        String minDurationForDBCalls = XMLParseUtility.getTextForTagForElement(callGraphEle, "min-duration-for-db-calls");
        if (minDurationForDBCalls == null)
        {
            // If the min duration for DB calls is not specified, default to 10
            callGraphConfig.setMinDurationForJDBCCallsInMilliSeconds(10);
        }
        else
        {
            callGraphConfig.setMinDurationForJDBCCallsInMilliSeconds(Integer.parseInt(minDurationForDBCalls));
        }
        // hotspots-enabled is applied only when present, leaving the DTO's own default otherwise.
        String hotspotsEnabled = XMLParseUtility.getTextForTagForElement(callGraphEle, "hotspots-enabled");
        if(hotspotsEnabled != null)
        {
            callGraphConfig.setHotspotsEnabled(Boolean.parseBoolean(hotspotsEnabled));
        }

        return callGraphConfig;
    }

    /**
     * Reads eum-configuration under the given configuration element, returning null when it is
     * absent. The enabled, mobile and IoT flags always get a value, a missing tag meaning false;
     * URL, automatic, manual and framework fields are set only for non-empty text. Target tiers
     * are resolved by name in applicationId, so the tiers must already exist.
     */
    private EUMConfiguration getEUMConfiguration(long applicationId, Element parentEle) throws Exception
    {
        parentEle = XMLParseUtility.getFirstDirectChildUnderWithName(parentEle, "eum-configuration");

        if (parentEle == null)
        {
            return null;
        }

        EUMConfiguration config = new EUMConfiguration();

        config.setEnabled(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parentEle, "enabled")));
        config.setMobileEnabled(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parentEle, "mobile-enabled")));
        config.setIotEnabled(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parentEle, "iot-enabled")));

        String heartBeatURL = XMLParseUtility.getTextForTagForElement(parentEle, "heart-beat-url");

        if (!StringUtils.isEmpty(heartBeatURL))
        {
            config.setHeartBeatURL(heartBeatURL);
        }

        String externalJSFetchURL = XMLParseUtility.getTextForTagForElement(parentEle, "external-js-fetch-url");
        if (!StringUtils.isEmpty(externalJSFetchURL))
        {
            config.setExternalJSFetchURL(externalJSFetchURL);
        }

        String externalJSFetchURLHttps = XMLParseUtility.getTextForTagForElement(parentEle, "external-js-fetch-url-https");
        if (!StringUtils.isEmpty(externalJSFetchURLHttps))
        {
            config.setExternalJSFetchURLHttps(externalJSFetchURLHttps);
        }

        String isAutomatic = XMLParseUtility.getTextForTagForElement(parentEle, "automatic");
        if (!StringUtils.isEmpty(isAutomatic))
        {
            config.setAutomatic(Boolean.parseBoolean(isAutomatic));
        }
        
        String frameworksToEnableAttributeInjection = XMLParseUtility.getTextForTagForElement(parentEle, "frameworks-to-enable-attribute-injection");
        if (!StringUtils.isEmpty(frameworksToEnableAttributeInjection))
        {
            config.setFrameworksToEnableAttributeInjection(frameworksToEnableAttributeInjection);
        }

        String manual = XMLParseUtility.getTextForTagForElement(parentEle, "manual");
        if (!StringUtils.isEmpty(manual))
        {
            config.setManual(Boolean.parseBoolean(manual));
        }

        // Missing rule containers yield empty arrays rather than null, so each rule list is always
        // set.
        config.setExcludeRules(this.getServletMatchRules(parentEle, "exclude-rules"));
        config.setIncludeRules(this.getServletMatchRules(parentEle, "include-rules"));
        config.setInjectionRules(this.getEUMInjectionRules(parentEle, applicationId));
        config.setParsingRules(this.getEUMParserRules(parentEle));

        // Web enablement is set to false here; it is not read from the document.
        config.setWebEnabled(false);
        String beaconUrl = XMLParseUtility.getTextForTagForElement(parentEle, "eum-beacon-url");
        if (!StringUtils.isEmpty(beaconUrl))
        {
            config.setEumBeaconUrl(beaconUrl);
        }
        String beaconUrlHttps = XMLParseUtility.getTextForTagForElement(parentEle, "eum-beacon-url-https");
        if (!StringUtils.isEmpty(beaconUrlHttps))
        {
            config.setEumBeaconHttpsUrl(beaconUrlHttps);
        }
        String jsUrl = XMLParseUtility.getTextForTagForElement(parentEle, "eum-js-url");

        if (!StringUtils.isEmpty(jsUrl))
        {
            config.setEumJSUrl(jsUrl);
        }

        Element targetTiers = XMLParseUtility.getFirstDirectChildUnderWithName(parentEle, "eum-target-tiers");
        if (targetTiers != null)
        {
            List<Long> ids = new ArrayList<Long>();
            for (Element tier : XMLParseUtility.getListOfDirectSiblingsUnderWithName(targetTiers, "eum-target-tier"))
            {
                String tierName = tier.getTextContent().trim();
                ApplicationComponent component = appComponentManager.getApplicationComponentByName(applicationId, tierName);
                // Tier names with no matching component are dropped without error; for example,
                // listing web and batch when only web exists yields a single id.
                if (component != null)
                {
                    ids.add(component.getId());
                }
            }
            config.setTargetTierIDs(ArrayUtils.listToPrimitiveArray(ids));
        }
        return config;
    }

    /**
     * Parses each servlet-rule under the named container through getServletMatchRule, keeping
     * document order; an absent container gives an empty array.
     */
    private ServletMatchRule[] getServletMatchRules(Element parent, String rootName)
    {
        Element root = XMLParseUtility.getFirstDirectChildUnderWithName(parent, rootName);
        if (null == root)
        {
            return new ServletMatchRule[0];
        }
        List<Element> ruleElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(root, "servlet-rule");
        List<ServletMatchRule> servletMatchRules = new LinkedList<ServletMatchRule> ();
        for (Element ruleElement : ruleElements)
        {
            ServletMatchRule rule = this.getServletMatchRule(ruleElement);
            servletMatchRules.add(rule);
        }
        return servletMatchRules.toArray(new ServletMatchRule[0]);
    }

    /**
     * Collects the eum-injection-rule elements under eum-injection-rules in document order; BT
     * names inside each rule are resolved against applicationId.
     */
    private EUMInjectionRule[] getEUMInjectionRules(Element parent, long applicationId) throws ServerException
    {
        Element root = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "eum-injection-rules");
        if (null == root)
        {
            return new EUMInjectionRule[0];
        }
        List<Element> ruleElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(root, "eum-injection-rule");
        List<EUMInjectionRule> rules = new LinkedList<EUMInjectionRule>();
        for (Element ruleElement : ruleElements)
        {
            EUMInjectionRule rule = this.getEUMInjectionRule(ruleElement, applicationId);
            rules.add(rule);
        }
        return rules.toArray(new EUMInjectionRule[0]);
    }

    /**
     * Same pattern for parser rules: an absent container gives an empty array, otherwise one rule
     * per eum-parser-rule element in document order.
     */
    private EUMParserRule[] getEUMParserRules(Element parent)
    {
        Element root = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "eum-parser-rules");
        if (null == root)
        {
            return new EUMParserRule[0];
        }
        List<Element> ruleElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(root, "eum-parser-rule");
        List<EUMParserRule> rules = new LinkedList<EUMParserRule>();
        for (Element ruleElement : ruleElements)
        {
            EUMParserRule rule = this.getEUMParseRule(ruleElement);
            rules.add(rule);
        }
        return rules.toArray(new EUMParserRule[0]);
    }

    /**
     * param-indexes must be present and an integer; the other text fields may be null when their
     * tags are missing.
     */
    private EUMParserRule getEUMParseRule(Element parent)
    {
        EUMParserRule rule = new EUMParserRule();
        rule.setHeaderPrefix(XMLParseUtility.getTextForTagForElement(parent, "header-prefix"));

        rule.setInvokeClassName(XMLParseUtility.getTextForTagForElement(parent, "invoke-class-name"));
        rule.setWriteMethodName(XMLParseUtility.getTextForTagForElement(parent, "write-method-name"));
        rule.setWriteMethodParams(XMLParseUtility.getTextForTagForElement(parent, "write-method-params"));
        rule.setParamIndexes(Integer.parseInt(XMLParseUtility.getTextForTagForElement(parent, "param-indexes")));
        rule.setInvokeMethodName(XMLParseUtility.getTextForTagForElement(parent, "invoke-method-name"));
        rule.setMethodDefinition(getPOJOMethodDefinition(parent, "method-definition"));
        rule.setName(XMLParseUtility.getTextForTagForElement(parent, "name"));
        return rule;
    }

    /**
     * targets-all-bts defaults to true when the tag is missing, the opposite of the other boolean
     * tags in this rule, which parse a missing tag as false.
     */
    private EUMInjectionRule getEUMInjectionRule(Element parent, long applicationId) throws ServerException
    {
        EUMInjectionRule rule = new EUMInjectionRule();
        rule.setEnabled(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parent, "enabled")));
        rule.setName(XMLParseUtility.getTextForTagForElement(parent, "name"));
        String targetsAllBTsText = XMLParseUtility.getTextForTagForElement(parent, "targets-all-bts"); 
        rule.setTargetsAllBTs(targetsAllBTsText != null ? Boolean.parseBoolean(targetsAllBTsText) : true);
        rule.setExecuteOnMethodBegin(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parent, "execute-on-method-begin")));
        rule.setInjectHeader(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parent, "inject-header")));
        rule.setHeaderPrefix(XMLParseUtility.getTextForTagForElement(parent, "header-prefix"));
        rule.setOutputStreamMethodName(XMLParseUtility.getTextForTagForElement(parent, "output-stream-method-name"));
        // Only the first output-stream-pointer data gatherer is kept; with none, the rule's
        // pointer is left unset.
        MethodInvocationDataGathererConfig[] outputStreamPointers = getMethodDataGathererConfigs(parent, 
                                                                        "output-stream-pointer");
        if (outputStreamPointers.length > 0)
        {
            rule.setOutputStreamPointer(outputStreamPointers[0]);
        }
        rule.setInstrumentationMethod(getPOJOMethodDefinition(parent, "instrumentation-method"));
        // Each target-bt name is looked up in the application; when several BTs share a name the
        // first returned id is used, and a name with no match is skipped, so the BTs must exist
        // before EUM config is imported.
        Element targetBTs = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "target-bts");
        if (targetBTs != null)
        {
            List<Long> btIDs = new ArrayList<Long>();
            for (Element targetBT : XMLParseUtility.getListOfDirectSiblingsUnderWithName(targetBTs, "target-bt"))
            {
                BusinessTransaction[] bts = btManager.getBusinessTransactionsByName(applicationId, targetBT.getTextContent().trim());
                if (bts.length > 0)
                {
                    btIDs.add(bts[0].getId());
                }
            }
            rule.setTargetBTIDs(ArrayUtils.listToPrimitiveArray(btIDs));
        }
        return rule;
    }

    /**
     * A fresh parser is created for every rule element.
     */
    private ServletMatchRule getServletMatchRule(Element servletMatchRuleElemet)
    {
        ServletMatchRuleParser parser = new ServletMatchRuleParser();
        ServletMatchRule rule = parser.parse(servletMatchRuleElemet);
        return rule;
    }

    /**
     * Resolves deploy-workflow and undeploy-workflow names through the registry entry for
     * Workflow, the same map given to every reader at construction. A named workflow missing from
     * the registry throws IllegalArgumentException; the application is written back only when at
     * least one id was set.
     */
    private void updateApplicationDeploymentWorkflows(Element rootElement, Application application) throws Exception
    {
        boolean appChanged = false;
        String deployWorkflowName = XMLParseUtility.getTextForTagForElement(rootElement, "deploy-workflow");
        if (deployWorkflowName != null)
        {
            Long deployWorkflowId = (Long) registry.get(Workflow.class).get(deployWorkflowName);
            if (deployWorkflowId == null)
            {
                throw new IllegalArgumentException("Deploy Workflow [" + deployWorkflowName + "] is not present");
            }
            application.setDeployWorkflowId(deployWorkflowId);
            appChanged = true;
        }

        String undeployWorkflowName = XMLParseUtility.getTextForTagForElement(rootElement, "undeploy-workflow");
        if (undeployWorkflowName != null)
        {
            Long undeployWorkflowId = (Long) registry.get(Workflow.class).get(undeployWorkflowName);
            if (undeployWorkflowId == null)
            {
                throw new IllegalArgumentException("Undeploy Workflow [" + undeployWorkflowName + "] is not present");
            }
            application.setUndeployWorkflowId(undeployWorkflowId);
            appChanged = true;
        }

        if (appChanged)
        {
            applicationManager.updateApplication(application);
        }
    }
    
    /**
     * Builds the error configuration for one agent type from the error-configuration child with a
     * matching agent-type attribute, or returns null when none exists. The switch picks the DTO
     * subclass and its agent-specific fields; the shared fields below are then set on whichever
     * subclass was chosen.
     */
    private ErrorConfiguration getErrorConfiguration(Element parent, AgentType agentType)
    {
        parent = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "error-configuration", 
                                                                  "agent-type", AgentTypeUtils.toPrettyAgentTypeString(agentType));
        if (parent == null)
        {
            return null;
        }
        
        ErrorConfiguration config;
        switch(agentType)
        {
            case APP_AGENT:
                config = new ErrorConfiguration();

                config.setDisableJavaLogging(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parent, "disable-java-logging")));
                config.setDisableLog4JLogging(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parent, "disable-log4j-logging")));
                config.setDisableSLF4JLogging(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parent, "disable-slf4j-logging")));
                break;
            case DOT_NET_APP_AGENT:
                DotNetErrorConfiguration dotNetErrorConfig = new DotNetErrorConfiguration();
                dotNetErrorConfig.setDisableSystemTrace(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parent, "disable-system-trace")));
                dotNetErrorConfig.setDisableEventLog(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parent, "disable-event-log")));
                dotNetErrorConfig.setDisableNLog(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parent, "disable-n-log")));
                dotNetErrorConfig.setDisableLog4NetLogging(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parent, "disable-log4net-logging")));
                config = dotNetErrorConfig;
                break;
            case PHP_APP_AGENT:
                 PhpErrorConfiguration phpErrorConfiguration = new PhpErrorConfiguration();
                 phpErrorConfiguration.setDetectPhpErrors(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parent, "detect-php-errors")));
                 phpErrorConfiguration.setErrorThreshold(getPhpErrorLevel(XMLParseUtility.getTextForTagForElement(parent, "php-error-level")));
                 config = phpErrorConfiguration;
                break;
            // Node.js and Ruby have no agent-specific fields here and receive only the shared
            // ones.
            case NODEJS_APP_AGENT:
                NodeJsErrorConfiguration nodeJSErrorConfiguration = new NodeJsErrorConfiguration();
                config = nodeJSErrorConfiguration;
                break;
            case PYTHON_APP_AGENT:
                PythonErrorConfiguration pythonErrorConfiguration = new PythonErrorConfiguration();
                pythonErrorConfiguration.setDetectPythonErrors(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parent, "detect-python-errors")));
                pythonErrorConfiguration.setErrorThreshold(getPythonErrorLevel(XMLParseUtility.getTextForTagForElement(parent, "python-error-level")));
                config = pythonErrorConfiguration;
                break;
            case RUBY_APP_AGENT:
                RubyErrorConfiguration rubyErrorConfiguration = new RubyErrorConfiguration();
                config = rubyErrorConfiguration;
                break;
            // Reached only for an agent type without a case above and only when the document holds
            // an error-configuration element for it, because the null return comes first.
            default:
                throw new IllegalArgumentException("Agent type " + agentType + " is not supported");
        }
        
        // The exception and logger lists, custom loggers, HTTP error codes, redirect pages and
        // message pattern lists are always set; the four fields further down are set only when
        // their tags exist.
        config.setIgnoreExceptions(ArrayEncoder.safeStringToStringArray(XMLParseUtility.getTextForTagForElement(parent, "ignore-exceptions")));
        config.setIgnoreLoggerNames(ArrayEncoder.safeStringToStringArray(XMLParseUtility.getTextForTagForElement(parent, "ignore-logger-names")));
        config.setCustomerLoggerDefinitions(getCustomLoggerDefinitions(parent));
        config.setHttpErrorReturnCodes(getHTTPErrorReturnCodes(parent));
        config.setErrorRedirectPages(getErrorRedirectPages(parent));
        config.setDisableDefaultHTTPErrorCode(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parent, "disable_default_http_error_code")));
        config.setIgnoreExceptionMsgPatterns(getStringMatchList(XMLParseUtility.getListOfDirectSiblingsUnderWithName(parent, "ignore-exception-msg-patterns")));
        String text = XMLParseUtility.getTextForTagForElement(parent, "capture-logger-error-and-fatal-messages");
        if (text != null)
        {
            config.setCaptureLoggerErrorAndFatalMessages(Boolean.parseBoolean(text));
        }
        config.setIgnoreLoggerMsgPatterns(getStringMatchList(XMLParseUtility.getListOfDirectSiblingsUnderWithName(parent, "ignore-logger-msg-patterns")));
        // Frame and line limits must be integers when present; absence leaves the DTO defaults.
        String text1 = XMLParseUtility.getTextForTagForElement(parent, "max-frames-in-root-cause");
        if (text1 != null)
        {
            config.setMaxFramesInRootCause(Integer.parseInt(text1));
        }

        String text2 = XMLParseUtility.getTextForTagForElement(parent, "stack-trace-line-limit");
        if (text2 != null)
        {
            config.setStackTraceLineLimit(Integer.parseInt(text2));
        }

        String text3 = XMLParseUtility.getTextForTagForElement(parent, "mark-transaction-as-error-on-error-message-log-tag");
        if (text3 != null)
        {
            config.setMarkTransactionAsErrorOnErrorMessageLog(Boolean.parseBoolean(text3));
        }

        return config;
    }
    
    /**
     * One DTO per direct error-redirect-page child, in document order; the array is sized to the
     * element count so no slot stays null. A missing disable attribute parses as false.
     */
    private ErrorRedirectPage[] getErrorRedirectPages(Element parent)
    {
        List<Element> eles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(parent, "error-redirect-page");
        ErrorRedirectPage[] dtos = new ErrorRedirectPage[eles.size()];
        int i = 0;
        for(Element ele : eles)
        {
            ErrorRedirectPage dto = new ErrorRedirectPage();
            dto.setName(XMLParseUtility.getTextForTagForElement(ele, "name"));
            dto.setMatch(getStringMatch(ele));
            dto.setDisable(Boolean.parseBoolean(ele.getAttribute("disable")));
            
            dtos[i++] = dto;
        }
        
        return dtos;
    }
    
    /**
     * lower-bound and upper-bound are both required integers; an element with lower-bound 400 and
     * upper-bound 499 yields a DTO holding those two bounds.
     */
    private HttpErrorReturnCode[] getHTTPErrorReturnCodes(Element parent)
    {
        List<Element> eles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(parent, "http-error-return-code");
        HttpErrorReturnCode[] dtos = new HttpErrorReturnCode[eles.size()];
        int i = 0;
        for(Element ele : eles)
        {
            HttpErrorReturnCode dto = new HttpErrorReturnCode();
            dto.setName(XMLParseUtility.getTextForTagForElement(ele, "name"));
            dto.setLowerBound(Integer.parseInt(XMLParseUtility.getTextForTagForElement(ele, "lower-bound")));
            dto.setUpperBound(Integer.parseInt(XMLParseUtility.getTextForTagForElement(ele, "upper-bound")));
            dto.setDisable(Boolean.parseBoolean(ele.getAttribute("disable")));
            
            dtos[i++] = dto;
        }
        
        return dtos;
    }

    /**
     * Lenient parse: empty input or a name that is not a PhpErrorLevel constant gives null instead
     * of failing the import, unlike the instrumentation level, which throws.
     */
    private PhpErrorLevel getPhpErrorLevel(String value) {
        if(StringUtils.isEmpty(value)){
            return null;
        }
        try {
            PhpErrorLevel errorLevel = PhpErrorLevel.valueOf(value);
            return errorLevel;
        }catch (Exception e){
            return null;
        }
    }
    
    /**
     * Same lenient parse for Python error levels: empty or unknown text gives null.
     */
    private PythonErrorLevel getPythonErrorLevel(String value) {
        if(StringUtils.isEmpty(value)){
            return null;
        }
        try {
            PythonErrorLevel errorLevel = PythonErrorLevel.valueOf(value);
            return errorLevel;
        }catch (Exception e){
            return null;
        }
    }
        
    /**
     * method-param-exception-index is a required integer; the method definition is read from the
     * definition element itself through getPOJOMethodDefinitionFromParent.
     */
    private CustomLoggerDefinition[] getCustomLoggerDefinitions(Element parent)
    {
        List<Element> definitonEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(parent, "custom-logger-definition");
        CustomLoggerDefinition[] dtos = new CustomLoggerDefinition[definitonEles.size()];
        int i = 0;
        for(Element ele : definitonEles)
        {
            CustomLoggerDefinition dto = new CustomLoggerDefinition();
            dto.setName(XMLParseUtility.getTextForTagForElement(ele, "name"));
            dto.setDefinition(getPOJOMethodDefinitionFromParent(ele));
            dto.setMethodParamExceptionIndex(Integer.parseInt(XMLParseUtility.getTextForTagForElement(ele, "method-param-exception-index")));
            dto.setDisable(Boolean.parseBoolean(ele.getAttribute("disable")));
            
            dtos[i++] = dto;
        }
        
        return dtos;
    }

    /**
     * Validates the root element and creates the application. A blank applicationName falls back
     * to the root's name tag; the root must be an element named application. isBatchImport is
     * passed through to the manager's create call.
     */
    private Application createApplication(Element rootElement, String applicationName, boolean isBatchImport) throws Exception
    {
        if (StringUtils.isBlank(applicationName))
        {
            applicationName = XMLParseUtility.getTextForTagForElement(rootElement,
                    "name");
        }

        if(rootElement == null)
        {
            throw new IllegalArgumentException("Invalid XML file. Root Element Is Empty");
        }

        if(StringUtils.isEmpty(rootElement.getTagName()))
        {
            throw new IllegalArgumentException("Invalid XML file. Root.TagName is null");
        }

        // The tag comparison is exact and case-sensitive.
        if(!rootElement.getTagName().equals("application"))
        {
            throw new IllegalArgumentException("Invalid XML file. Application_Tag is null");
        }

        Application application = new Application();

        application.setName(StringUtils.isBlank(applicationName) ? XMLParseUtility.getTextForTagForElement(rootElement, "name") : applicationName);
        application.setDescription(XMLParseUtility.getTextForTagForElement(rootElement, "description"));
        // A missing template tag parses as false.
        boolean template = Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(rootElement, "template"));
        application.setTemplate(template);

        logger.log(application.getName());
        application.setEnvironmentProperties(getNameValuePairs(rootElement, "env-properties"));
        // The manager returns the persisted application, which replaces the local instance so its
        // id is available to callers.
        application = applicationManager.createApplicationWithoutRetry(application,isBatchImport);

        return application;
    }

    /**
     * Batch import entry for an uploaded file identified by fileToken. Errors are logged and not
     * rethrown; the result is 0 on failure because applicationId is assigned only when the import
     * returns. appId is used only when existingApp is true.
     */
    public long batchImportAppFromStream(String applicationName, String fileToken,boolean existingApp,ConfigurationBatchImportType[] typesToImport, Long appId)
    {

        long applicationId = 0;
        File fileUploadContents = null;
        boolean failed = false;
        String errorMessage = null;

        try
        {

            // Both fields must be set before the import, since importAppFromStreamUsingBatch
            // branches on the existing-application flag and every progress update uses the file
            // token.
            importData.setIsImportIntoExistingApplication(existingApp);
            importData.setFileToken(fileToken);
            fileUploadContents = FileManagerBean.getFileUploadContents(fileToken);
            // try-with-resources closes the file stream before the finally block below deletes the
            // file.
            try (InputStream in = new FileInputStream(fileUploadContents))
            {
                applicationId = importAppFromStreamUsingBatch(in, applicationName,appId, typesToImport);
            }
            return applicationId;
        }
        catch (Exception e)
        {
            logger.log("APPLICATION_BATCH_IMPORT_LOG:<ERROR>: Error while importing application",
                    e);
            // Kept for the final progress update in finally, which adds it to the batch import
            // log.
            errorMessage = e.getMessage();
            failed = true;
            return applicationId;
        }
        finally
        {
            // Cleanup runs on success and failure: the uploaded file is deleted, the token is
            // dropped from the cache's import list, and the overall progress status is finalised.
            if (fileUploadContents != null)
            {
                fileUploadContents.delete();
            }
            batchImportCache.removeApplicationFromApplicationImportList(fileToken);
            updateFinalBatchImportProgressDetails(fileToken, failed, errorMessage);
        }
    }

    /**
     * Delegates to the cache's removeAppFromImportList with the given name.
     */
    public void removeApplicationFromApplicationImportList(String applicationName)
    {
        batchImportCache.removeAppFromImportList(applicationName);

    }

    /**
     * Throws when the cache already lists the name as being imported; null or whitespace-only
     * names are never checked.
     */
    public void checkIfApplicationIsInImportAlready(String applicationName) throws InternalServerException
    {

        if(applicationName != null && !applicationName.trim().isEmpty()){
            if(batchImportCache.isApplicationInImportAlready(applicationName))
            {
                throw  new InternalServerException("Import for Application : "+applicationName+" is already in process. Can not have multiple imports for same application at a time");
            }
        }
    }

    /**
     * Batch import from a resource path. An appId of -1 creates a new application; any other value
     * imports into that one. The file token is the application name prefixed with testFile, so
     * name orders gives testFileorders, and progress details for the requested types are
     * registered under it first so lookups by this token, as in
     * translateOldConfigToMdsConfigIfRequired, find them.
     */
    public long batchImportAppFromXml(String filePath, String applicationName,long appId, ConfigurationBatchImportType[] typesToImport) throws Exception
    {

        InputStream in = getInputStreamForResource(filePath);
        boolean existingApp = (appId == -1 ? false :true);
        importData.setFileToken("testFile" + applicationName);
        importData.setIsImportIntoExistingApplication(existingApp);
        ApplicationProgressDetails details = new ApplicationProgressDetails();
        details.setApplicationName(applicationName);
        details.initElementStatusMap(typesToImport);
        batchImportCache.addToFileTokenAppProgressMap("testFile" + applicationName, details);
        long applicationId = importAppFromStreamUsingBatch(in, applicationName, appId, typesToImport);
        return applicationId;

    }



    /**
     * Finalises the overall status for a token and does nothing when the cache has no details for
     * it. On failure every element becomes FAILED and the message goes to the batch import log.
     * Otherwise the status is FINISHED, lowered to FINISHED_WITH_ERRORS if any element is not
     * SUCCEEDED; TASKS SUCCEEDED with WORKFLOWS FAILED ends FINISHED_WITH_ERRORS, and an element
     * still IN_PROGRESS counts as unsuccessful too.
     */
    public void updateFinalBatchImportProgressDetails(String fileToken,boolean failed,String errorMessage)
    {

        Optional<ApplicationProgressDetails> details = batchImportCache.getApplicationProgessDetailsForFileToken(fileToken);
        if(!details.isPresent())
        {
            return;
        }

        ApplicationProgressDetails progressDetail = details.get();
        // Entire thing has Failed
        if(failed)
        {
            markEntireImportAsFailed(progressDetail);
            this.batchImportUtil.addToBatchImportLog(fileToken,errorMessage);
            return;

        }

        progressDetail.setImportStatus(ConfigurationBatchImportStatus.FINISHED.name());
        boolean isImportSuccessful = true;
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("APPLICATION_BATCH_IMPORT_LOG:<INFO>: ").append(" Import Status fot Application : ").append(progressDetail.getApplicationName());
        // Every entry is appended to the log line, so the logged summary lists each element with
        // its status whether or not it succeeded.
        for(Map.Entry entry: progressDetail.getElementStatusMap().entrySet())
        {
            // if anything has not succeeded
            if(!ConfigurationBatchImportItemStatus.SUCCEEDED.name().equals(entry.getValue()))
            {
                isImportSuccessful = false;
            }

            logMessage.append(" ").append(entry.getKey() +" : "+ entry.getValue());

        }

        logger.log(logMessage.toString());

        if(!isImportSuccessful)
        {
            progressDetail.setImportStatus(ConfigurationBatchImportStatus.FINISHED_WITH_ERRORS.name());
        }

    }

    /**
     * Overwrites the value of every existing key with FAILED, including elements that had
     * succeeded, and sets the overall status to FINISHED_WITH_ERRORS.
     */
    private void markEntireImportAsFailed(ApplicationProgressDetails progressDetail)
    {
        progressDetail.setImportStatus(ConfigurationBatchImportStatus.FINISHED_WITH_ERRORS.name());
        for(String key : progressDetail.getElementStatusMap().keySet())
        {
            progressDetail.getElementStatusMap().put(key,ConfigurationBatchImportItemStatus.FAILED.name());
        }
    }

    /**
     * Batch import core: creates the application unless importData says to import into an existing
     * one, applies the configuration child, then runs the selected readers, the optional MDS
     * translation and the remaining EUM and deploy-workflow steps. Callers must set importData's
     * file token and existing-application flag first. Event intake, permission checks and metric
     * flushing are handled as in importAppFromStream.
     */
    public long importAppFromStreamUsingBatch(InputStream in, String applicationName,long appId, ConfigurationBatchImportType[] configTypesToImport) throws Exception
    {
        // Suspend event processing while the application is being imported.
        EventProcessorBusBean.stopAcceptingEvents();
        long applicationId = 0;
        // Computed before parsing so the selected types are deduplicated and in enum declaration
        // order for every step below.
        Set<ConfigurationBatchImportType> configTypes = getOrderedSetForConfigTypesToBeImported(configTypesToImport);

        try
        {
            Element rootElement = XMLParseUtility.getXmlDocumentFromInputStream(in).getDocumentElement();
            String schemaVersion = rootElement.getAttribute("controller-version");
            controllerVersion.set(parseControllerVersion(schemaVersion));
            if (!importData.isImportIntoExistingApplication()) {
                Application application = createApplication(rootElement, applicationName, true);
                applicationId = application.getId();
            } else {
                applicationId = appId;
            }
            // Stored in importData because the readers receive importData, and the MDS translation
            // and importRemainingConfigForApp read the id from there.
            importData.setApplicationId(applicationId);
            PermissionsManager.disablePermissionChecks();
            MetricQueryManagerBean.disableNewMetricFlush();
            // Application settings are applied whatever types were selected, and before the
            // existence check below.
            updateApplicationConfiguration(rootElement, applicationId);

            // A null entity means the id does not resolve, for example an unknown appId on an
            // existing-app import; the overall status becomes FINISHED_WITH_ERRORS with the
            // message logged before the throw.
            ApplicationEntity app = applicationManager.getApplicationEntity(applicationId, false);
            if(app == null)
            {
                String errorMsg = "Application does not exist in system. If creating a new application, application creation failed for some reason";
                logger.log(errorMsg);
                updateBatchImportProgressStatus(ConfigurationBatchImportStatus.FINISHED_WITH_ERRORS, errorMsg);
                throw new ObjectNotFoundException("Application: "+applicationId+" is not present in the system");
            }
            // The duplicate-import guard uses the stored application name, so it also covers
            // imports into existing applications; the name is then registered in the cache's
            // import list.
            this.checkIfApplicationIsInImportAlready(app.getName());
            batchImportCache.addApplicationToAppImportList(app.getName());

            // The reader map is filled on the first batch import through this instance.
            if(readerMap.size() == 0)
            {
                generateIApplicarionReaderList();
            }
            logger.log("Batch Importing Application: " + app.getName());
        // Per-type failures are recorded and do not throw, so the MDS translation and remaining
        // steps still run after a failed type.
        importUsingApplicationBatchReaders(configTypes, rootElement);
        translateOldConfigToMdsConfigIfRequired(importData,configTypes);
            importRemainingConfigForApp(rootElement, configTypes, importData);
        }
        catch (Exception e)
        {
            // Logged with the full stack trace as one string; the cause is rethrown wrapped, and
            // the event enqueueing after finally is skipped.
            logger.log("APPLICATION_BATCH_IMPORT_LOG:<ERROR>: Error while importing application" + getStackTraceAsString(e));
            throw new IllegalOperationException(e);
        }
        finally
        {
            EventProcessorBusBean.startAcceptingEvents();
            PermissionsManager.reenablePermissionChecks();
            MetricQueryManagerBean.reenableNewMetricFlush();
        }
        // Load the entity cache synchronously first, then enqueue the regular metric tree event.
        ApplicationMetricTreeEvent event = new ApplicationMetricTreeEvent(ApplicationMetricTreeEventType.ADD, -1L, applicationId);
        event.setSubType(ApplicationMetricTreeEvent.ApplicationMetricTreeEventSubType.ENTITY_CACHE_LOAD_ONLY);
        event.setHandleSynchronously(true);
        eventProcessor.enqueueEvent(event);
        eventProcessor.enqueueEvent(new ApplicationMetricTreeEvent(ApplicationMetricTreeEventType.ADD, -1L, applicationId));
        return applicationId;
    }

    /**
     * Returns the requested types deduplicated and ordered by ConfigurationBatchImportType
     * declaration, whatever their order in the argument; an empty array gives an empty set.
     * Because LinkedHashSet keeps insertion order, this order is the order in which the types are
     * imported.
     */
    public Set<ConfigurationBatchImportType> getOrderedSetForConfigTypesToBeImported(ConfigurationBatchImportType[] configTypes)
    {
        Set<ConfigurationBatchImportType> types = new HashSet<>(Arrays.asList(configTypes));
        LinkedHashSet<ConfigurationBatchImportType> configBatchImportTypes = new LinkedHashSet<>();
        for(ConfigurationBatchImportType configurationBatchImportType : ConfigurationBatchImportType.values())
        {
            if(types.contains(configurationBatchImportType))
            {
                configBatchImportTypes.add(configurationBatchImportType);
            }
        }
        return configBatchImportTypes;
    }

    /**
     * Runs the reader for each selected type in order. importData is shared, so its status and
     * message builder are reset for every type, and a reader may lower the status it holds.
     * Non-empty wrapper collections are persisted and then passed through the reader's postCreate.
     * A thrown exception marks only this type FAILED and the loop continues.
     */
    private void importUsingApplicationBatchReaders(Set<ConfigurationBatchImportType> configTypesToBeImported, Element rootElement)
    {
        for (ConfigurationBatchImportType elementType : configTypesToBeImported)
        {
            IApplicationBatchReader reader = readerMap.get(elementType);
            // Types with no registered reader, such as EUM_CLOUD_CONFIG, are handled in
            // importRemainingConfigForApp or not at all.
            if(reader == null)
            {
                continue;
            }
            ConfigurationBatchImportItemStatus status = ConfigurationBatchImportItemStatus.SUCCEEDED;
            importData.setImportStatus(status);
            importData.setMessageBuilder(new StringBuilder());
            Exception exceptionCaught = null;
            Collection<MySQLBatchWrapper> mySQLBatchWrappers = null;

            try
            {
                // The element is marked IN_PROGRESS before its reader runs, so a progress view
                // shows which type is being imported.
                updateApplicationConfigurationProgress(elementType,
                                                       ConfigurationBatchImportItemStatus.IN_PROGRESS,importData.getFileToken(),null);
                mySQLBatchWrappers  = reader.onConfigObjectBatchImport(rootElement, importData);
                if (mySQLBatchWrappers != null && mySQLBatchWrappers.size() > 0)
                {
                    // postCreate runs only after persistence and only when something was
                    // persisted; an empty or null result skips both.
                    applicationBatchManager.persistBatchData(mySQLBatchWrappers);
                    reader.postCreate(importData);
                }

                status = importData.getImportStatus();
            }
            catch (Exception exception)
            {
                logger.log("Got error while importing application for element: " + elementType.name());
                logger.log(getStackTraceAsString(exception));
                exceptionCaught = exception;
                // just mark that element import has failed but continue with other elements to be imported
                status = ConfigurationBatchImportItemStatus.FAILED;
            }
            finally
            {
                // Byte buffers are reclaimed whether or not the reader failed, including when it
                // returned null or threw before returning.
                this.batchImportUtil.reclaimByteBuffers(mySQLBatchWrappers);
            }
            // Failures report the exception message; successes report whatever the reader appended
            // to the message builder.
            if (exceptionCaught != null)
            {
                updateApplicationConfigurationProgress(elementType, status,importData.getFileToken(), exceptionCaught);
            }
            else
            {
                this.batchImportUtil.updateConfigurationImportItemStatus(importData.getFileToken(), elementType, status,
                        importData.getMessageBuilder().toString());
            }
        }
    }

    /**
     * When the import file carries no MDS config, translates the imported configuration to MDS
     * if the entry match point or tier import succeeded and MDS is enabled for the application.
     *
     * @param importData
     * @param configTypesToBeImported
     */
    public void translateOldConfigToMdsConfigIfRequired(MySQLBatchImportData importData, Set<ConfigurationBatchImportType> configTypesToBeImported)
    {
        // The check uses the selected types, not the document contents, so a document whose MDS
        // config was not selected still goes through the translation checks.
        boolean isMdsConfigAvailableForImport = configTypesToBeImported.contains(ConfigurationBatchImportType.MDS_CONFIG) ;
        if(isMdsConfigAvailableForImport)
        {
            return;
        }

        // Without progress details for the file token there is no per-type status to consult, so
        // nothing is translated.
        Optional<ApplicationProgressDetails> progressDetails = batchImportCache.getApplicationProgessDetailsForFileToken(importData.getFileToken());
        if(!progressDetails.isPresent())
        {
            return;
        }
        ApplicationProgressDetails details = progressDetails.get();

        // Statuses are stored as enum name strings; a missing entry compares as not SUCCEEDED.
        boolean empcImportSuccessful = ConfigurationBatchImportItemStatus.SUCCEEDED.name().equals(
                details.getElementStatusMap().get(ConfigurationBatchImportType.ENTRY_MATCH_POINT_CONFIGURATIONS.name()));

        boolean tierImportSuccessful = ConfigurationBatchImportItemStatus.SUCCEEDED.name().equals(
                details.getElementStatusMap().get(ConfigurationBatchImportType.APPLICATION_COMPONENTS.name()));

        //either of EmpC or Tier imports were successful , perform the translation if needed
        if (empcImportSuccessful || tierImportSuccessful)
        {
            try
            {
                // The entity supplies both the application id and, for new applications, the
                // account id whose flag decides the translation.
                ApplicationEntity application = this.applicationManager.getApplicationEntity(importData.getApplicationId(), true);
                boolean translationRequired = false;
                if (importData.isImportIntoExistingApplication())
                {
                    // existing application: use its own MDS setting
                    translationRequired = this.applicationManager.isMdsTransactionConfigEnabledForApp(application.getId());
                }
                else
                {
                    // new application: use the account's setting for new applications
                    translationRequired = this.mdsFlags.isMdsTransactionConfigEnabledForNewApps(application.getAccount().getId());
                }

                if (translationRequired)
                {
                    this.applicationManager.translateConfigDataToMdsAndPopulate(application.getId());
                }
            }
            catch (ServerException e)
            {
                // Only ServerException is caught; it is logged without changing any element's
                // status, so the import carries on.
                this.logger.log("Error while enabling mds config for app:" + importData.getApplicationId() , e);
            }
        }
    }

    /**
     * Handles what the batch readers do not: BT creation for exports without controller-version,
     * EUM cloud config when selected, and deploy and undeploy workflows, which are always
     * attempted and reported under DEPLOY_WORKFLOW. The importData field and the batchImportData
     * parameter are the same object in the call from importAppFromStreamUsingBatch.
     */
    private void importRemainingConfigForApp(Element rootElement, Set<ConfigurationBatchImportType> configTypes,
            MySQLBatchImportData batchImportData) throws Exception
    {
        String fileToken = batchImportData.getFileToken();
        String schemaVersion = rootElement.getAttribute("controller-version");

        // Runs whatever types were selected, and a failure here is not caught locally, so it
        // reaches the caller's catch block.
        if (StringUtils.isBlank(schemaVersion)) 
        {
            // exports without a controller version carry their BTs directly
            btReader.createBTs(rootElement, batchImportData.getApplicationId(), 0L);
        }

        // The Application DTO is loaded by id because importEUMCloudConfig and
        // updateApplicationDeploymentWorkflows take an Application rather than an id.
        Application application = this.applicationManager.getApplicationById(batchImportData.getApplicationId());


        if (configTypes.contains(ConfigurationBatchImportType.EUM_CLOUD_CONFIG))
        {
            updateApplicationConfigurationProgress(
                    ConfigurationBatchImportType.EUM_CLOUD_CONFIG,
                    ConfigurationBatchImportItemStatus.IN_PROGRESS,importData.getFileToken(),null);
            // EUM failures are reported as FAILED for EUM_CLOUD_CONFIG without stopping the
            // deploy-workflow step.
            ConfigurationBatchImportItemStatus status = ConfigurationBatchImportItemStatus.SUCCEEDED;
            Exception exception = null;
            try {
                importEUMCloudConfig(rootElement, application);
            } catch (Exception e) {
                logger.log("Got error while importing application for element: " + ConfigurationBatchImportType.EUM_CLOUD_CONFIG.name());
                logger.log(getStackTraceAsString(e));
                status = ConfigurationBatchImportItemStatus.FAILED;
                exception = e;
            }

            updateApplicationConfigurationProgress(
                    ConfigurationBatchImportType.EUM_CLOUD_CONFIG,
                    status, importData.getFileToken(), exception);
        }


        try
        {
            // Recorded as SUCCEEDED even when the document names no workflows, since the method
            // then changes nothing.
            updateApplicationDeploymentWorkflows(rootElement, application);
            updateApplicationConfigurationProgress(ConfigurationBatchImportType.DEPLOY_WORKFLOW,
                                                   ConfigurationBatchImportItemStatus.SUCCEEDED, fileToken, null);

        }catch(Exception e)
        {
            logger.log("Got error while importing application for element: " + ConfigurationBatchImportType.DEPLOY_WORKFLOW.name());
            logger.log(getStackTraceAsString(e));
            updateApplicationConfigurationProgress(ConfigurationBatchImportType.DEPLOY_WORKFLOW,
                                                   ConfigurationBatchImportItemStatus.FAILED, fileToken, e);
        }
    }

    /**
     * Passes the status to BatchImportUtil with a log text only for FAILED, built from the
     * exception message, so a FAILED call needs a non-null exception; other statuses pass null.
     */
    private void updateApplicationConfigurationProgress(ConfigurationBatchImportType elementType,
                                                        ConfigurationBatchImportItemStatus status,
                                                        String fileToken,
                                                        Exception exception)
    {
        String statusLog = null;
        if (status == ConfigurationBatchImportItemStatus.FAILED)
        {
            statusLog = "Import failed for Element: " + elementType.name()
                    + " With Exception: " + exception.getMessage();
        }
        this.batchImportUtil.updateConfigurationImportItemStatus(fileToken, elementType,
                                                                 status, statusLog);

    }

    /**
     * Renders printStackTrace output, cause chain included, into one string so it fits in a single
     * log call.
     */
    private static String getStackTraceAsString(Throwable aThrowable)
    {
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        aThrowable.printStackTrace(printWriter);
        return result.toString();

    }

    /**
     * Fills readerMap once with 13 type-to-reader entries and returns a copy of its values in
     * HashMap order, not import order; the import order comes from
     * getOrderedSetForConfigTypesToBeImported. In batch imports the health rule translator runs as
     * a plain reader, without the policy deletion importHealthRules performs.
     */
    private Collection<IApplicationBatchReader> generateIApplicarionReaderList()
    {
        if(readerMap.size() == 0)
        {
            readerMap.put(ConfigurationBatchImportType.AGENT_CONFIGURATIONS, agentConfigReader);
            readerMap.put(ConfigurationBatchImportType.DATA_GATHERER_CONFIGS, dataGathererConfigReader);

            readerMap.put(ConfigurationBatchImportType.TASKS, taskReader);
            readerMap.put(ConfigurationBatchImportType.WORKFLOWS, workflowReader);

            readerMap.put(ConfigurationBatchImportType.APPLICATION_COMPONENTS, appCompReader);

            readerMap.put(ConfigurationBatchImportType.ENTRY_MATCH_POINT_CONFIGURATIONS, empConfigReader);

            readerMap.put(ConfigurationBatchImportType.BACKEND_MATCH_POINT_CONFIGURATIONS, bmpcReader);

            readerMap.put(ConfigurationBatchImportType.METRIC_BASELINES, metricBaselineReader);

            readerMap.put(ConfigurationBatchImportType.BUSINESS_TRANSACTION_GROUPS, btGroupReader);

            readerMap.put(ConfigurationBatchImportType.INFO_POINT_GATHERER_CONFIG, infoPGCReader);

            readerMap.put(ConfigurationBatchImportType.HEALTH_RULES, healthRuleTranslator);

            readerMap.put(ConfigurationBatchImportType.ANALYTICS_DYNAMIC_SERVICE_CONFIGS, analyticsDynamicServiceConfigReader);

            readerMap.put(ConfigurationBatchImportType.MDS_CONFIG, mdsTransactionConfigDataReader);
        }
        Collection<IApplicationBatchReader> readers = new ArrayList<>(readerMap.values());
        return readers;
    }

    /**
     * Lists the configuration types present in the document at filePath by delegating to the
     * stream overload.
     */
    public String[] getApplicationConfigElements(String filePath) throws Exception
    {

        InputStream in = getInputStreamForResource(filePath);
        return getApplicationConfigElements(in);

    }

    /**
     * Asks every registered reader whether its element exists in the document and adds
     * EUM_CLOUD_CONFIG separately, since no reader covers it; the result holds enum names in
     * reader map order, then EUM. Errors are logged and rethrown unchanged.
     */
    public String[] getApplicationConfigElements(InputStream in) throws Exception
    {
        List<String> configElements = null;
        try
        {
            configElements = new ArrayList<String>();
            Element rootElement = XMLParseUtility.getXmlDocumentFromInputStream(in).getDocumentElement();

            for (IApplicationBatchReader reader : generateIApplicarionReaderList())
            {
                Optional<ConfigurationBatchImportType> importElementType = reader.checkIfElementExists(rootElement);
                if (importElementType.isPresent())
                {
                    configElements.add(importElementType.get().name());
                }
            }
            Element eumCloudElement = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, "eum-cloud-config");
            if (eumCloudElement != null)
            {
                configElements.add(ConfigurationBatchImportType.EUM_CLOUD_CONFIG.name());
            }

        }
        catch (Exception e)
        {
            logger.log("Error while importing application: "+e);
            throw e;
        }

        return configElements.toArray(new String[configElements.size()]);
    }
    /**
     * Sets the overall status for importData's current file token and, when message is given,
     * appends it to the batch import log; without progress details for the token nothing happens.
     */
    private void updateBatchImportProgressStatus(ConfigurationBatchImportStatus batchImportStatus,String message)
    {

        Optional<ApplicationProgressDetails> details = this.batchImportUtil.getApplicationProgressDetailsForFileToken(importData.getFileToken());
        if(!details.isPresent())
        {
            return;
        }

        ApplicationProgressDetails progressDetail = details.get();
        progressDetail.setImportStatus(batchImportStatus.name());
        if(message != null)
        {
            this.batchImportUtil.addToBatchImportLog(importData.getFileToken(), message);
        }
    }
}
