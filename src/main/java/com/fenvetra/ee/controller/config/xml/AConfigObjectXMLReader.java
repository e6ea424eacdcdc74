package com.fenvetra.ee.controller.config.xml;

import appdynamics.pb.Config;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.JMXMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.constants.NameValueOperatorType;
import com.fenvetra.ee.controller.api.constants.NodeMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.PropertyType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ClassFieldDefinition;
import com.fenvetra.ee.controller.api.dto.CustomAction;
import com.fenvetra.ee.controller.api.dto.EmailAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.File;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.InfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.InfoPointMetricDefinition;
import com.fenvetra.ee.controller.api.dto.InstrumentationPoint;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.NameValueOperator;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NodeResolutionInfo;
import com.fenvetra.ee.controller.api.dto.POJOObjectConfiguration;
import com.fenvetra.ee.controller.api.dto.PercentileConfiguration;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.dto.RuleSchedule;
import com.fenvetra.ee.controller.api.dto.SMSAction;
import com.fenvetra.ee.controller.api.dto.StallConfiguration;
import com.fenvetra.ee.controller.api.dto.Threshold;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.policies.JMXMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.NodeMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataMatchCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ObjectDataTransformer;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.RequestThreshold;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SLA;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SnapshotCollectionPolicy;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ThresholdEvaluationType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnknownOperationException;
import com.fenvetra.ee.controller.api.services.manage.IMachineInstanceManager;
import com.fenvetra.ee.controller.api.services.model.INodeTypeManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.agent.schedule.IRuleScheduleManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IJMXEntityManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationBatchImportManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IFileManagerInternal;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IMobileApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.JMXInstanceNameEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;
import com.fenvetra.ee.util.io.FileUtil;
import com.fenvetra.ee.util.string.ArrayEncoder;
import com.fenvetra.ee.util.version.AgentVersion;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Base class for other config object readers to extend. Includes common code used for reading XML. Lays the ground work for similar readers and writers.
 */
public abstract class AConfigObjectXMLReader
{
    private static final String CONTROLLER_VERSION_PATTERN = "([0-9]+)-([0-9]+)-([0-9]+)(-([0-9]+))?";

    private static final int MAJOR_RELEASE_OFFSET = 1;
    private static final int MINOR_RELEASE_OFFSET = 2;
    private static final int POINT_RELEASE_OFFSET = 3;
    private static final int AGENT_POINT_RELEASE_OFFSET = 5;
    /**
     * Per-thread, so imports running on different threads do not see each other's schema version.
     */
    protected static final ThreadLocal<AgentVersion> controllerVersion = new ThreadLocal<AgentVersion>();
    protected static final AgentVersion VERSION_3_4 = new AgentVersion(3,4,0,0);
    protected static final AgentVersion VERSION_4_3 = new AgentVersion(4,3,0,0);

    protected final ServletContext context;
    protected final ILoggerWrapper logger;
    protected final Map<Class<? extends APersistentObject>,Map> registry;
    protected final XMLWriter xmlWriter;

    protected final IMachineInstanceManager machineManager;
    protected IFileManagerInternal fileManagerInternal;
    protected final IApplicationManagerInternal applicationManager;
    protected final IApplicationBatchImportManagerInternal applicationBatchManager;
    protected final IApplicationComponentManagerInternal appComponentManager;
    protected final BtService btService;
    protected final MetricBaselineService metricBaselineService;
    protected final IRuleScheduleManagerInternal ruleSchedManager;
    protected final INodeTypeManager nodeTypeManager;
    protected final IMetricQueryManagerInternal metricManager;
    protected final IApplicationDiagnosticDataManagerInternal addManager;
    protected final IInfoPointGathererConfigManagerInternal infoPointManager;
    protected final IMobileApplicationManagerInternal mobileAppManager;
    protected final IJMXEntityManagerInternal jmxEntityManager;
    protected final IMetadataCache entityCache;
    protected final BackendService backendService;

    private long applicationId;

    /**
     * Defaults are an empty array and empty map, so callers can iterate without a null check when
     * the properties element is absent.
     */
    protected static class Properties{
        public Property[] properties = new Property[0];
        public Map<String, String> propDefNameVsFilePath = new HashMap<String, String>();
    }

    /**
     * Defaults are an empty array and empty map, so an absent definitions element still gives a
     * usable result.
     */
    protected static class PropertyDefinitions{
        public PropertyDefinition[] definitions = new PropertyDefinition[0];
        public Map<String, String> definitionNameVsFilePath = new HashMap<String, String>();
    }

    /**
     * Each thread compiles the pattern once, on first use.
     */
    private static final ThreadLocal<Pattern> CONTROLLER_VERSION_THREADLOCAL  = new ThreadLocal<Pattern>() {
        @Override
        protected Pattern initialValue() {
            return Pattern.compile(CONTROLLER_VERSION_PATTERN);
        }
    };

    protected AgentVersion parseControllerVersion(String schemaVersion)
    {
        Pattern controlerVersionPattern = CONTROLLER_VERSION_THREADLOCAL.get();
        Matcher matcher = controlerVersionPattern.matcher(schemaVersion);
        if (matcher.matches()){
            return new AgentVersion(Integer.parseInt(matcher.group(MAJOR_RELEASE_OFFSET)),
                    Integer.parseInt(matcher.group(MINOR_RELEASE_OFFSET)),
                    Integer.parseInt(matcher.group(POINT_RELEASE_OFFSET)),
                    (matcher.group(AGENT_POINT_RELEASE_OFFSET) == null? 0 : Integer.parseInt(matcher.group(AGENT_POINT_RELEASE_OFFSET))));
        }
        // A version string that does not match yields the default AgentVersion rather than an
        // exception.
        return new AgentVersion();
    }

    /**
     * @param context The servlet context used to load resources
     * @param logger The logger for logging information
     */
    public AConfigObjectXMLReader(ServletContext context, ILoggerWrapper logger){
        // No writer is given, so every append method would fail. Instances built this way can only
        // read. An application id of -1 means not yet known.
        this(context, null, new HashMap<Class<? extends APersistentObject>, Map>(), logger, -1);
    }

    /**
     * @param context The servlet context used to load resources
     * @param xmlWriter The xml utility for writing
     * @param registry A registry map for getting and storing the current state of managed objects
     * @param logger The logger for logging information
     */
    public AConfigObjectXMLReader(ServletContext context, XMLWriter xmlWriter, Map<Class<? extends APersistentObject>,Map> registry, ILoggerWrapper logger)
    {
        this(context, xmlWriter, registry, logger, -1);
    }

    /**
     * @param context The servlet context used to load resources
     * @param xmlWriter The xml utility for writing
     * @param registry A registry map for getting and storing the current state of managed objects
     * @param logger The logger for logging information
     * @param applicationId legacy application id imported from config data
     */
    public AConfigObjectXMLReader(ServletContext context, XMLWriter xmlWriter, Map<Class<? extends APersistentObject>,Map> registry, ILoggerWrapper logger, long applicationId)
    {
        this.context = context;
        this.logger = logger;
        this.registry = registry;
        this.xmlWriter = xmlWriter;
        this.applicationId = applicationId;

        // The public constructors fetch every collaborator from the global context and the Guice
        // injector. They can only run after both are initialized.
        this.machineManager = GuiceEJBInjectorHolder.getInjector().getInstance(IMachineInstanceManager.class);
        this.fileManagerInternal = ContextImpl.getInstance().getGlobalBeanInstance(IFileManagerInternal.class);
        this.applicationManager = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationManagerInternal.class);
        this.applicationBatchManager = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationBatchImportManagerInternal.class);
        this.appComponentManager = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationComponentManagerInternal.class);
        this.btService = GuiceEJBInjectorHolder.getInjector().getInstance(BtService.class);
        this.metricBaselineService = GuiceEJBInjectorHolder.getInjector().getInstance(MetricBaselineService.class);
        this.ruleSchedManager = ContextImpl.getInstance().getGlobalBeanInstance(IRuleScheduleManagerInternal.class);
        this.nodeTypeManager = ContextImpl.getInstance().getGlobalBeanInstance(INodeTypeManager.class);
        this.metricManager = ContextImpl.getInstance().getGlobalBeanInstance(IMetricQueryManagerInternal.class);
        this.addManager = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationDiagnosticDataManagerInternal.class);
        this.infoPointManager = ContextImpl.getInstance().getGlobalBeanInstance(IInfoPointGathererConfigManagerInternal.class);
        this.mobileAppManager = ContextImpl.getInstance().getGlobalBeanInstance(IMobileApplicationManagerInternal.class);
        this.jmxEntityManager = ContextImpl.getInstance().getGlobalBeanInstance(IJMXEntityManagerInternal.class);
        this.entityCache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
        this.backendService = GuiceEJBInjectorHolder.getInjector().getInstance(BackendService.class);
    }

    /**
     * Every collaborator is taken directly so tests can run without the global context or
     * injector.
     */
    @VisibleForTesting
    AConfigObjectXMLReader(ServletContext context, XMLWriter xmlWriter, Map<Class<? extends APersistentObject>,Map> registry, ILoggerWrapper logger,
                           IMachineInstanceManager machineManager, IFileManagerInternal fileManagerInternal,
                           IApplicationManagerInternal applicationManager, IApplicationBatchImportManagerInternal applicationBatchManager,
                           IApplicationComponentManagerInternal appComponentManager, BtService btService, MetricBaselineService metricBaselineService,
                           IRuleScheduleManagerInternal ruleSchedManager, INodeTypeManager nodeTypeManager, IMetricQueryManagerInternal metricManager,
                           IApplicationDiagnosticDataManagerInternal addManager, IInfoPointGathererConfigManagerInternal infoPointManager,
                           IMobileApplicationManagerInternal mobileAppManager, IJMXEntityManagerInternal jmxEntityManager, IMetadataCache entityCache,
                           BackendService backendService)
    {
        this.context = context;
        this.logger = logger;
        this.registry = registry;
        this.xmlWriter = xmlWriter;
        this.applicationId = applicationId;
        this.machineManager = machineManager;
        this.fileManagerInternal = fileManagerInternal;
        this.applicationManager = applicationManager;
        this.applicationBatchManager = applicationBatchManager;
        this.appComponentManager = appComponentManager;
        this.btService = btService;
        this.metricBaselineService = metricBaselineService;
        this.ruleSchedManager = ruleSchedManager;
        this.nodeTypeManager = nodeTypeManager;
        this.metricManager = metricManager;
        this.addManager = addManager;
        this.infoPointManager = infoPointManager;
        this.mobileAppManager = mobileAppManager;
        this.jmxEntityManager = jmxEntityManager;
        this.entityCache = entityCache;
        this.backendService = backendService;
    }

    /**
     * Reads all NodeResolutionInfo elements from the element
     * @param parentElement The element to query
     * @return An array of node resolution info, empty if no elements found
     */
    protected final NodeResolutionInfo[] readNodeResolutionInfos(Element parentElement)
    {
        Element resolutionsEle = XMLParseUtility.getFirstDirectChildUnderWithName(parentElement, "node-resolution-infos");
        if(resolutionsEle == null){
            return new NodeResolutionInfo[0];
        }

        // getElementsByTagName matches all descendants in document order, not only direct
        // children. Any nested node-resolution-info is counted too.
        NodeList resolutionEles = resolutionsEle.getElementsByTagName("node-resolution-info");
        NodeResolutionInfo[] infos = new NodeResolutionInfo[resolutionEles.getLength()];
        for(int i = 0; i < infos.length; i++){
            infos[i] = readNodeResolutionInfo( (Element) resolutionEles.item(i));
        }
        return infos;
    }

    /**
     * Reads a singular NodeResolutionInfo element
     *
     * @param resolutionEle The element to query
     * @return A NodeResolutionInfo based on the node resolution element
     */
    protected final NodeResolutionInfo readNodeResolutionInfo(Element resolutionEle)
    {
        NodeResolutionInfo info = new NodeResolutionInfo();
        // valueOf throws IllegalArgumentException for an unknown exit-point-type name and
        // NullPointerException when the tag is missing.
        info.setExitPointType(TransactionExitPointType.valueOf(XMLParseUtility.getTextForTagForElement(resolutionEle,"exit-point-type")));
        info.setExitPointSubtype(XMLParseUtility.getTextForTagForElement(resolutionEle, "exit-point-subtype"));
        info.setProperties(getNameValuePairs(resolutionEle));
        return info;
    }

    /**
     * Appends as a tree of elements a NodeResolutionInfo and its properties onto the given element
     * @param info The node resolution info to write out
     * @param element The element to append to
     */
    protected final void appendNodeResolutionInfo(NodeResolutionInfo info, Element element)
    {
        Element subEle = xmlWriter.createElement("node-resolution-info", element);
        // The exit point type must be set; name() is called on it.
        xmlWriter.addTextNode(subEle, "exit-point-type", info.getExitPointType().name());
        xmlWriter.addTextNode(subEle, "exit-point-subtype", info.getExitPointSubtype());
        appendNameValuePairsAsTag(info.getProperties(), subEle);
    }

    /**
     * Returns an array of NameValuePairs parsed from XML
     * @param parentElement The element to search under
     * @param tagName The name of the tag that contains name value pair elements
     * @return An array of NameValuePairs. If no tags available, then returns an empty array
     */
    protected final NameValuePair[] getNameValuePairs(Element parentElement, String tagName)
    {
        Element nameValuesParent = XMLParseUtility.getFirstDirectChildUnderWithName(parentElement, tagName);
        if(nameValuesParent == null){
            // A missing wrapper and an empty wrapper both give an empty array, never null.
            return NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
        }
        // This matches name-value elements at any depth below the wrapper, not only direct
        // children.
        NodeList nameValueEles = nameValuesParent.getElementsByTagName("name-value");
        NameValuePair[] nameValues = new NameValuePair[nameValueEles.getLength()];
        for(int i = 0; i < nameValues.length; i++){
            Node nameValueEle = nameValueEles.item(i);
            nameValues[i] = new NameValuePair(XMLParseUtility.getTextForTagForElement(nameValueEle, "name"),
                    XMLParseUtility.getTextForTagForElement(nameValueEle, "value"));
        }
        return nameValues;
    }

    /**
     * Returns an array of NameValueOperator parsed from XML
     * @param parentElement The element to search under
     * @param tagName The name of the tag that contains name value pair elements
     * @return An array of NameValuePairs. If no tags available, then returns an empty array
     */
    protected final NameValueOperator[] getNameValueOperators(Element parentElement, String tagName)
    {
        Element nameValuesParent = XMLParseUtility.getFirstDirectChildUnderWithName(parentElement, tagName);
        if(nameValuesParent == null){
            return new NameValueOperator[0];
        }
        NodeList nameValueEles = nameValuesParent.getElementsByTagName("name-value");
        NameValueOperator[] nameValues = new NameValueOperator[nameValueEles.getLength()];
        for(int i = 0; i < nameValues.length; i++){
            Node nameValueEle = nameValueEles.item(i);
            nameValues[i] = new NameValueOperator(XMLParseUtility.getTextForTagForElement(nameValueEle, "name"),
                    XMLParseUtility.getTextForTagForElement(nameValueEle, "value"), NameValueOperatorType.EQ);
        }
        return nameValues;
    }

    /**
     * Appends the given name-value pairs to the element as a tag with child name-value pairs.
     * @param pairs The pairs to write out
     * @param parentElement The element to have the NV pair subtree appended to
     */
    protected final void appendNameValuePairsAsTag(NameValuePair[] pairs, Element parentElement)
    {
        appendNameValuePairsAsTag(pairs, "name-values", parentElement);
    }

    /**
     * Appends the given name-value pairs to the element as a tag with child name-value pairs.
     * @param pairs The pairs to write out
     * @param tagName The tag name for parent tag
     * @param parentElement The element to have the NV pair subtree appended to
     */
    protected final void appendNameValuePairsAsTag(NameValuePair[] pairs, String tagName, Element parentElement)
    {
        // The wrapper is written even for null or empty pairs. Readers then see an empty list
        // rather than a missing one.
        Element pairsEle = xmlWriter.createElement(tagName);
        parentElement.appendChild(pairsEle);
        if(pairs != null){
            for(NameValuePair pair : pairs){
                Element pairEle = xmlWriter.createElement("name-value");
                pairsEle.appendChild(pairEle);
                xmlWriter.addTextNode(pairEle, "name", pair.getName());
                xmlWriter.addTextNode(pairEle, "value", pair.getValue());
            }
        }
    }

    /**
     * Gets name-value pairs a list of nodes under the given parent element
     *
     * @param parentElement The parent containing name-value pairs under
     * @return Array of name value pairs
     */
    protected final NameValuePair[] getNameValuePairs(Element parentElement){
        return getNameValuePairs(parentElement, "name-values");
    }

    /**
     * Appends the states of property definitions to the given element with the given tag name
     * @param parentEle The parent element to have attached
     * @param tagName The tag name for the element holding the property definitions
     * @param propertyDefs The states of property definitions
     */
    protected final void appendPropertyDefinitions(Element parentEle, String tagName, PropertyDefinition... propertyDefs)
    {
        Element propertyDefsEle = xmlWriter.createElement(tagName);
        parentEle.appendChild(propertyDefsEle);
        if(propertyDefs != null){
            for(PropertyDefinition def : propertyDefs){
                Element propertyDefEle = xmlWriter.createElement("property-definition");
                propertyDefsEle.appendChild(propertyDefEle);
                xmlWriter.addTextNode(propertyDefEle, "name", def.getName());
                xmlWriter.addTextNode(propertyDefEle, "description", def.getDescription());
                xmlWriter.addTextNode(propertyDefEle, "type", def.getType());
                xmlWriter.addTextNode(propertyDefEle, "required", def.isRequired());
                // FILE definitions have no default-string-value. The reader skips it for FILE the
                // same way.
                if (!def.getType().equals(PropertyType.FILE))
                {
                    xmlWriter.addTextNode(propertyDefEle, "default-string-value", def.getDefaultStringValue());
                }
                switch(def.getType()){
                    case STRING:
                        xmlWriter.addTextNode(propertyDefEle, "string-max-length", def.getStringMaxLen());
                        // Allowed values are joined with ','. readPropertyDefinitions splits them
                        // on the same character.
                        xmlWriter.addTextNode(propertyDefEle, "allowed-string-values", ArrayEncoder.stringArrayToString(def.getAllowedStringValues(), ','));
                        break;
                    case INTEGER:
                    case FLOATING_POINT:
                        xmlWriter.addTextNode(propertyDefEle, "upper-numeric-bound", def.getUpperNumericBound());
                        xmlWriter.addTextNode(propertyDefEle, "lower-numeric-bound", def.getLowerNumericBound());
                        break;
                    case FILE:
                        break;
                }

            }
        }
    }

    /**
     * Reads an enclosing element's states of property definitions using inner properties
     * @param propDefinitionsElement The element that contains property definition elements
     * @return The states of property definitions contained within its state
     */
    protected final PropertyDefinitions readPropertyDefinitions(Element propDefinitionsElement){

        PropertyDefinitions propertyDefinitions = new PropertyDefinitions();

        if(propDefinitionsElement == null){
            return propertyDefinitions;
        }

        // Only direct children are read here. A property-definition nested deeper is ignored.
        List<Element> propDefElems = XMLParseUtility.getListOfDirectSiblingsUnderWithName(propDefinitionsElement, "property-definition");
        PropertyDefinition[] propDefinitionsArray = new PropertyDefinition[propDefElems.size()];
        propertyDefinitions.definitions = propDefinitionsArray;
        int i = 0;
        for(Element propertyDefinitionEle : propDefElems){
            PropertyDefinition propertyDefinition = new PropertyDefinition();
            propertyDefinition.setName(XMLParseUtility.getTextForTagForElement(propertyDefinitionEle, "name"));
            propertyDefinition.setDescription(XMLParseUtility.getTextForTagForElement(propertyDefinitionEle, "description"));
            // type must be an exact PropertyType constant name; a missing or unknown value throws.
            propertyDefinition.setType(PropertyType.valueOf(XMLParseUtility.getTextForTagForElement(propertyDefinitionEle, "type")));
            propertyDefinition.setRequired(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(propertyDefinitionEle, "required")));
            if (!propertyDefinition.getType().equals(PropertyType.FILE))
            {
                propertyDefinition.setDefaultStringValue(XMLParseUtility.getTextForTagForElement(propertyDefinitionEle, "default-string-value"));
            }
            switch(propertyDefinition.getType()){
                case STRING:
                    // STRING definitions must carry string-max-length. parseInt of a missing tag
                    // throws NumberFormatException.
                    propertyDefinition.setStringMaxLen(Integer.parseInt(XMLParseUtility.getTextForTagForElement(propertyDefinitionEle, "string-max-length")));
                    String allowedStringValues = XMLParseUtility.getTextForTagForElement(propertyDefinitionEle, "allowed-string-values");
                    if(allowedStringValues != null && allowedStringValues.trim().length() > 0){
                        // A blank value leaves the allowed values unset. split drops trailing
                        // empty entries, so "a,b," gives ["a", "b"].
                        propertyDefinition.setAllowedStringValues(allowedStringValues.split(","));
                    }
                    break;
                case INTEGER:
                case FLOATING_POINT:
                    propertyDefinition.setUpperNumericBound(XMLParseUtility.getTextForTagForElement(propertyDefinitionEle, "upper-numeric-bound"));
                    propertyDefinition.setLowerNumericBound(XMLParseUtility.getTextForTagForElement(propertyDefinitionEle, "lower-numeric-bound"));
                    break;
                case FILE:
                    // Only the file name is kept on the DTO. The full path goes into
                    // definitionNameVsFilePath so the content can be uploaded once the
                    // definition's file has an id.
                    String filePath = XMLParseUtility.getTextForTagForElement(propertyDefinitionEle, "default-file-value");
                    if (!(filePath == null || filePath.length() == 0))
                    {
                        File file = new File();
                        file.setFileName(getFileNameFromPath(filePath));
                        propertyDefinition.setDefaultFileBinary(file);
                        // Keyed by definition name; uploadPropertyDefinitionFiles looks the
                        // definition up by the same name.
                        propertyDefinitions.definitionNameVsFilePath.put(propertyDefinition.getName(), filePath);
                    }
            }
            propDefinitionsArray[i++] = propertyDefinition;
        }
        return propertyDefinitions;
    }

    /**
     * Appends the states of properties to the given element with the given tag name
     * @param parentEle The parent element to have attached
     * @param propertiesTagName The tag name for the element holding the properties
     * @param properties The states of properties
     */
    protected final void appendProperties(Element parentEle, String propertiesTagName, Property... properties){
        // parentEle now refers to the new wrapper, so each property lands under it. properties
        // must not be null.
        parentEle = xmlWriter.createElement(propertiesTagName, parentEle);
        for(Property property : properties){
            Element propertyEle = xmlWriter.createElement("property", parentEle);
            PropertyDefinition definition = property.getDefinition();
            xmlWriter.addTextNode(propertyEle, "property-definition", definition.getName());
            if(definition.getType() == PropertyType.FILE)
            {
                // A FILE property must have a file binary; only its file name is exported.
                Element fileEle = xmlWriter.addTextNode(propertyEle, "file-value", property.getFileBinary().getFileName());
                // upload-file="false" marks the value as a file name only, with no content to
                // upload. readProperties then leaves it out of propDefNameVsFilePath.
                fileEle.setAttribute("upload-file", Boolean.FALSE.toString());
            }else{
                xmlWriter.addTextNode(propertyEle, "string-value", property.getStringValue());
            }
        }

    }

    /**
     * Reads an enclosing element's states of properties using inner property definitions
     * @param propertiesNode The element that contains property elements
     * @return A wrapper instance to return properties and property definition to file path mapping
     */
    protected final Properties readProperties(Element propertiesNode, PropertyDefinition[] propertyDefinitions) throws IOException
    {
        Properties properties = new Properties();

        if(propertiesNode == null){
            return properties;
        }
        // All property descendants are read, unlike readPropertyDefinitions, which takes direct
        // children only.
        NodeList propertyElems = propertiesNode.getElementsByTagName("property");
        Property[] propertiesArray = new Property[propertyElems.getLength()];
        properties.properties = propertiesArray;
        for(int i = 0; i < propertyElems.getLength(); i++){
            Element propertyEle = (Element) propertyElems.item(i);
            Property property = new Property();
            String propDefName = XMLParseUtility.getTextForTagForElement(propertyEle, "property-definition");
            PropertyDefinition definition = PropertyDefinition.getDefinition(propertyDefinitions, propDefName);
            if(definition == null){
                // Every property must name a definition from the given array; an unknown name
                // aborts the read.
                throw new IllegalArgumentException("A property definition "+propDefName+" not present");
            }
            property.setDefinition(definition);
            if(definition.getType() != PropertyType.FILE)
            {
                Element stringValueElement = XMLParseUtility.getFirstDirectChildUnderWithName(propertyEle, "string-value");
                // An absent read-from-file attribute reads as "" and so as false. When true, the
                // trimmed text is a resource path whose content becomes the value. A non-FILE
                // property must have a string-value child.
                boolean readFromFile = Boolean.parseBoolean(stringValueElement.getAttribute("read-from-file"));
                String value = stringValueElement.getTextContent();
                if (value != null)
                {
                    value = value.trim();
                }
                if(readFromFile)
                {
                    try (InputStream in = getInputStreamForResource(value);)
                    {
                        // The bytes are decoded with the platform default charset. The
                        // try-with-resources block closes the stream even if reading fails.
                        property.setStringValue(new String(FileUtil.inputStreamToByteArray(in)));
                    }
                }else
                {
                    property.setStringValue(value);
                }
            }else
            {
                Element filePathEle = XMLParseUtility.getFirstDirectChildUnderWithName(propertyEle, "file-value");
                if (filePathEle != null)
                {
                    // The path is trimmed. A blank path leaves the property without a file and
                    // queues nothing.
                    String filePath = filePathEle.getTextContent().trim();
                    if (filePath.length() > 0)
                    {
                        File file = new File();
                        file.setFileName(getFileNameFromPath(filePath));
                        property.setFileBinary(file);
                        String uploadFile = filePathEle.getAttribute("upload-file");
                        // A missing or blank upload-file attribute, or any casing of "true",
                        // queues the file for upload. Only an explicit false value skips it, which
                        // is what appendProperties writes. Re-importing an exported file therefore
                        // uploads nothing unless the attribute is edited.
                        if(StringUtils.isBlank(uploadFile) ||  Boolean.parseBoolean(uploadFile.toLowerCase())){
                            properties.propDefNameVsFilePath.put(definition.getName(), filePath);
                        }
                    }
                }
            }
            // Slots are filled in document order; every slot is assigned or the method throws
            // first.
            propertiesArray[i] = property;
        }
        return properties;
    }

    /**
     * Uploads property files to the server
     * @param propDefNameVsFilePath The property definition name to file mapping
     * @param properties The file's must exist
     * @throws Exception
     */
    protected final void uploadPropertyFiles(Map<String, String> propDefNameVsFilePath, Property[] properties) throws Exception
    {
        // A null or empty map means nothing to upload, and no file manager call is made.
        if(propDefNameVsFilePath == null || propDefNameVsFilePath.size() == 0){
            return;
        }

        Map<Long, InputStream> fileVsContent = new HashMap<Long, InputStream>();
        for(Map.Entry<String, String> entry : propDefNameVsFilePath.entrySet()){
            // Each property looked up by definition name must exist and carry a file binary whose
            // id is already assigned.
            Property property = Property.getProperty(properties, entry.getKey());
            Long id = property.getFileBinary().getId();
            // Streams are keyed by file id. Two entries with the same id keep only the last
            // stream.
            fileVsContent.put(id, getInputStreamForResource(entry.getValue()));
        }

        fileManagerInternal.uploadFileUsingBatchStream(fileVsContent);
    }

    /**
     * Upload a single file to Controller using InputStream. If a null is passed for <code>in</code> then nothing is done.
     * @param fileId ID of file in Controller
     * @param in content of file to set for Controller
     * @throws Exception
     */
    protected final void uploadFile(long fileId, InputStream in) throws Exception
    {
        if(in == null)
        {
            return;
        }
        // This replaces the field with the global bean on every call. A file manager passed to the
        // test constructor is therefore not used by this method.
        fileManagerInternal = ContextImpl.getInstance().getGlobalBeanInstance(IFileManagerInternal.class);
        fileManagerInternal.uploadFileUsingStream(fileId, in);
    }

    /**
     * Upload a file to Controller using the default implementation of getInputStreamForResource.
     * @param fileId ID of file in Controller
     * @param filePath path to pass to getInputStreamFor resource to get {@link InputStream} for file content
     * @throws Exception
     */
    protected final void uploadFile(long fileId, String filePath) throws Exception
    {

        // getInputStreamForResource throws rather than returning null, so the null guard in the
        // overload never skips here.
        uploadFile(fileId, getInputStreamForResource(filePath));
    }

    /**
     * Uploads property files to the servers
     * @param nameVsFilePath Definition of property name vs file path mapping
     * @param propertyDefinitions The property definitions mapping to existent files
     * @throws Exception
     */
    protected final void uploadPropertyDefinitionFiles(Map<String, String> nameVsFilePath, PropertyDefinition[] propertyDefinitions) throws Exception
    {
        if(nameVsFilePath == null || nameVsFilePath.size() == 0){
            return;
        }

        Map<Long, InputStream> fileVsContent = new HashMap<Long, InputStream>();
        for(Map.Entry<String, String> entry : nameVsFilePath.entrySet()){
            PropertyDefinition propertyDefinition = PropertyDefinition.getDefinition(propertyDefinitions, entry.getKey());
            // The definition must exist in the array and have a default file binary with an id.
            long id = propertyDefinition.getDefaultFileBinary().getId();
            InputStream fileContent = getInputStreamForResource(entry.getValue());
            fileVsContent.put(id, fileContent);
        }

        fileManagerInternal.uploadFileUsingBatchStream(fileVsContent);
    }

    /**
     * Gets the file name for the given path
     * @param filePath The path to a file, can be relative or full path
     * @return The file name contained in the path
     */
    protected final String getFileNameFromPath(String filePath)
    {
        java.io.File file = new java.io.File(filePath);
        // Only the last path segment is kept. For example, "scripts/run.sh" gives "run.sh". The
        // platform separator is used to split.
        return file.getName();
    }

    /**
     * Returns an input stream for the given resource path. By default, the servlet context resource loading facility is employed for finding resources.
     *
     * @param filePath The path to the resource
     * @return An InputStream representation of the resource
     */
    protected InputStream getInputStreamForResource(String filePath)
    {
        // Subclasses override this to load from somewhere other than the servlet context. A
        // missing resource throws rather than returning null.
        InputStream resource = context.getResourceAsStream(filePath);
        if(resource == null){
            throw new IllegalArgumentException("Resource could not be resolved by servlet context: "+filePath);
        }
        return new BufferedInputStream(resource);
    }

    /**
     * Given a resource path, find the File representation for that resource. By default, the files are loaded assuming they reside on the file system.
     *
     * @param filePath The path to the file based resource
     * @return A File representation of the file based resource
     */
    protected java.io.File getFile(String filePath)
    {
        // getRealPath returns null when the container cannot map the path to the file system. new
        // File(null) then throws NullPointerException.
        return new java.io.File(context.getRealPath(filePath));
    }

    /**
     * Returns the connector directory. By default null is returned.
     *
     * @return The location of the connector directory or null if not supported
     */
    protected java.io.File getConnectorDir()
    {
        // Null means the connector directory is not supported.
        return null;
    }

    /**
     * Imports an XML from the resource at the given path
     *
     * @param filePath The path to the XML config file, must corresponds to a valid XML controller XML config file
     * @param stringBuilder If an import operation is time-consuming (ie MetricImport) then this is to pass back progress messages to the caller. If a callee does not support this, they should just not use the StringBuilder.
     * @throws Exception
     */
    public void importXml(String filePath, StringBuilder stringBuilder) throws Exception
    {
        InputStream in = getInputStreamForResource(filePath);
        try
        {
            importFromStream(in, stringBuilder);
        }finally
        {
            // The stream is closed even when the import throws.
            in.close();
        }
    }

    /**
     * Reads the input stream and imports the state of the XML to the server.
     *
     * @param in
     * @param sb
     * @throws Exception
     */
    public void importFromStream(InputStream in, StringBuilder sb) throws Exception
    {
        // Every reader that imports must override this.
        throw new UnsupportedOperationException();
    }

    /**
     * Writes out the given object's configuration to file. Not implemented by default.
     *
     * @param filePath The file path to the resulting XML configuration
     * @param configObjectId The object to be configured in the given XML
     * @throws Exception
     */
    public void exportAsXml(String filePath, long configObjectId) throws Exception
    {
        // Every reader that exports must override this.
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Reads and returns a business transaction configuration node under the given parent element using <code>business-transaction-config</code> tag.
     *
     * @param parentEle The parent element which contains a business transaction configuration xml node
     * @return The BusinessTransactionConfiguration instance built from the configuration
     */
    protected BusinessTransactionConfiguration getBusinessTransactionConfiguration(Element parentEle)
    {
        return getBusinessTransactionConfiguration(parentEle, "business-transaction-config");
    }

    /**
     * Reads and returns a business transaction configuration node under the given parent element using given tag name.
     *
     * @param parentEle The parent element which contains a business transaction configuration xml node
     * @param name The tag name that identifies the configuration node
     * @return The BusinessTransactionConfiguration instance built from the configuration
     */
    protected BusinessTransactionConfiguration getBusinessTransactionConfiguration(Element parentEle, String name)
    {
        Element configEle = XMLParseUtility.getFirstDirectChildUnderWithName(parentEle, name);

        // fall back to the underscore-named tag
        if (configEle == null) {
            configEle = XMLParseUtility.getFirstDirectChildUnderWithName(parentEle, "business_transaction_config");
        }
        if(configEle == null){
            // no config element: read the settings directly from the parent
            BusinessTransactionConfiguration config = new BusinessTransactionConfiguration();
            config.setSnapshotCollectionPolicy(getSnapshotCollectionPolicy(parentEle));
            BTRequestThresholds requestThresholds = getBTRequestThresholds(parentEle);
            config.setRequestThresholds(requestThresholds);
            StallConfiguration sc = getStallConfiguration(parentEle);
            // In this branch any stall configuration nested inside bt-request-thresholds is
            // overwritten. A stall-configuration directly under the parent wins. Without one, the
            // default stall configuration replaces whatever getBTRequestThresholds read.
            if (sc == null && requestThresholds != null) {
                requestThresholds.setStallConfig(StallConfiguration.getDefaultStallConfiguration());
            } else if (sc != null && requestThresholds != null) {
                requestThresholds.setStallConfig(sc);
            }
            return config;
        }

        BusinessTransactionConfiguration config = new BusinessTransactionConfiguration();
        config.setSnapshotCollectionPolicy(getSnapshotCollectionPolicy(configEle));
        // Unlike the branch above, no default stall configuration is filled in here. The stall
        // config stays null when bt-request-thresholds has no stall-configuration child.
        config.setRequestThresholds(getBTRequestThresholds(configEle));
        return config;
    }

    /**
     * Appends the states of given business transaction configuration under the parent element using the tag <code>business-transaction-config</code>
     *
     * @param config The business transaction configuration to write out in XML
     * @param parentEle The parent element that this configuration will be appended to as a child element
     */
    protected void append(BusinessTransactionConfiguration config, Element parentEle)
    {
        append(config, parentEle, "business-transaction-config");
    }

    /**
     * Appends the states of given business transaction configuration under the parent element using the given tag name
     *
     * @param config The business transaction configuration to write out in XML
     * @param parentEle The parent element that this configuration will be appended to as a child element
     * @param name The tag name that the configuration should be written with
     */
    protected void append(BusinessTransactionConfiguration config, Element parentEle, String name)
    {
        parentEle = xmlWriter.createElement(name, parentEle);
        append(config.getSnapshotCollectionPolicy(), parentEle);
        append(config.getRequestThresholds(), parentEle);
    }

    /**
     * Write out the request threshold settings for a business transaction
     *
     * @param requestThresholds Request Thresholds
     * @param parent parent element
     *
     */
    protected void append(BTRequestThresholds requestThresholds, Element parent)
    {
        // All four thresholds and the stall config must be non-null here; only the percentile
        // config may be null.
        parent = xmlWriter.createElement("bt-request-thresholds", parent);
        append(requestThresholds.getStartingNodeSlowThreshold(), "starting-node-slow-threshold", parent);
        append(requestThresholds.getContinuingSegmentSlowThreshold(), "continuing-segment-slow-threshold", parent);
        append(requestThresholds.getExitCallSlowThreshold(),"exit-call-slow-threshold",parent);
        append(requestThresholds.getStartingNodeExtremelySlowThreshold(), "starting-node-extremely-slow-threshold", parent);
        append(requestThresholds.getStallConfig(), parent);
        append(requestThresholds.getPercentileConfig(), parent);
    }

    /**
     * Gets Request Thresholds for a business transaction
     *
     * @param parent parent
     */
    protected BTRequestThresholds getBTRequestThresholds(Element parent)
    {
        parent = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "bt-request-thresholds");

        if (parent == null) {
            // With no bt-request-thresholds element the defaults are used. A missing individual
            // threshold inside it stays null.
            return BTRequestThresholds.getDefaultThresholds();
        }

        BTRequestThresholds requestThresholds = new BTRequestThresholds();
        requestThresholds.setStartingNodeSlowThreshold(getRequestThreshold("starting-node-slow-threshold", parent));
        requestThresholds.setContinuingSegmentSlowThreshold(getRequestThreshold("continuing-segment-slow-threshold", parent));
        requestThresholds.setExitCallSlowThreshold(getRequestThreshold("exit-call-slow-threshold", parent));
        requestThresholds.setStartingNodeExtremelySlowThreshold(getRequestThreshold("starting-node-extremely-slow-threshold", parent));
        requestThresholds.setStallConfig(getStallConfiguration(parent));
        requestThresholds.setPercentileConfig(getPercentileConfig(parent));

        if (requestThresholds.getPercentileConfig() == null) {
            requestThresholds.setPercentileConfig(PercentileConfiguration.getDefaultPercentileConfiguration());//add default configuration if not there in xml
        }
        return requestThresholds;
    }


    /**
     * Writes out a request threshold
     *
     * @param threshold The walkable threshold
     * @param parent The parent element to append the threshold to
     */
    protected void append(RequestThreshold threshold, String tagName, Element parent)
    {
        parent = xmlWriter.createElement(tagName, parent);

        ThresholdEvaluationType evaluationType = threshold.getEvaluationType();
        xmlWriter.addTextNode(parent, "evaluation-type", evaluationType);
        // Only the fields of the chosen evaluation type are written. The reader parses exactly
        // those and nothing else.
        switch(evaluationType){
            case PERCENTAGE_DEVIATION:
                xmlWriter.addTextNode(parent, "percentage-threshold", threshold.getPercentageThreshold());
                xmlWriter.addTextNode(parent, "evaluation-mins", threshold.getPercentageThresholdEvaluationMinutes());
                break;
            case STANDARD_DEVIATION:
                // STANDARD_DEVIATION reuses the percentage evaluation-minutes field for
                // evaluation-mins. getRequestThreshold reads it back into the same field.
                xmlWriter.addTextNode(parent, "evaluation-mins", threshold.getPercentageThresholdEvaluationMinutes());
                xmlWriter.addTextNode(parent, "standard-deviation-threshold", threshold.getStandardDeviationThreshold());
                break;
            case STATIC:
                xmlWriter.addTextNode(parent, "static-threshold-in-millis", threshold.getStaticThresholdInMillis());
                break;
            default:
                throw new IllegalArgumentException("Evaluation type "+evaluationType+" not supported");
        }
    }

    /**
     * Reads element from the given root using the given tag name for the element representing an actual Walkable Threshold in the controller
     *
     * @param tagName The tagname to find the walkable threshold under the given root element
     * @param parent The root element containing the walkable threshold under the given tag name
     * @return  A fully qualified walkable threshold
     */
    private RequestThreshold getRequestThreshold(String tagName, Element parent)
    {
        parent = XMLParseUtility.getFirstDirectChildUnderWithName(parent, tagName);
        if(parent == null){
            return null;
        }
        RequestThreshold threshold = new RequestThreshold();

        // evaluation-type must be an exact ThresholdEvaluationType name.
        ThresholdEvaluationType evaluationType = ThresholdEvaluationType.valueOf(XMLParseUtility.getTextForTagForElement(parent, "evaluation-type"));
        threshold.setEvaluationType(evaluationType);
        switch(evaluationType){
            case PERCENTAGE_DEVIATION:
                threshold.setPercentageThreshold(Integer.parseInt(XMLParseUtility.getTextForTagForElement(parent, "percentage-threshold")));
                threshold.setPercentageThresholdEvaluationMinutes(Integer.parseInt(XMLParseUtility.getTextForTagForElement(parent, "evaluation-mins")));
                break;
            case STANDARD_DEVIATION:
                threshold.setStandardDeviationThreshold(Float.parseFloat(XMLParseUtility.getTextForTagForElement(parent, "standard-deviation-threshold")));
                // This is the same evaluation-minutes field used by PERCENTAGE_DEVIATION, matching
                // the writer.
                threshold.setPercentageThresholdEvaluationMinutes(Integer.parseInt(XMLParseUtility.getTextForTagForElement(parent, "evaluation-mins")));
                break;
            case STATIC:
                // The value must fit in an int.
                threshold.setStaticThresholdInMillis(Integer.parseInt(XMLParseUtility.getTextForTagForElement(parent, "static-threshold-in-millis")));
                break;
            default:
                throw new IllegalArgumentException("Evaluation type "+evaluationType+" not supported");
        }

        return threshold;
    }

    /**
     * Write out stall configuration for a business transaction
     *
     * @param btStallConfiguration
     * @param parent element to append
     */
    protected void append(StallConfiguration btStallConfiguration, Element parent)
    {
        parent = xmlWriter.createElement("stall-configuration", parent);
        // The stall config must be non-null; all three fields are always written.
        xmlWriter.addTextNode(parent, "absolute", btStallConfiguration.isAbsolute());
        xmlWriter.addTextNode(parent, "absolute-time-in-secs", btStallConfiguration.getAbsoluteTimeInSecs());
        xmlWriter.addTextNode(parent, "bt-sla-violation-multiplier", btStallConfiguration.getBtSLAViolationMultiplier());
    }

    /**
     * Gets Stall Configuration for a Business Transaction
     *
     * @param parent parent element
     */
    protected StallConfiguration getStallConfiguration(Element parent)
    {
        parent = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "stall-configuration");
        if (parent == null) {
            return null;
        }
        StallConfiguration config = new StallConfiguration();
        config.setAbsolute(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parent, "absolute")));
        // Both numeric tags are required. Integer.valueOf throws NumberFormatException on a
        // missing tag.
        config.setAbsoluteTimeInSecs(Integer.valueOf(XMLParseUtility.getTextForTagForElement(parent, "absolute-time-in-secs")));
        config.setBtSLAViolationMultiplier(Integer.valueOf(XMLParseUtility.getTextForTagForElement(parent, "bt-sla-violation-multiplier")));

        return config;
    }

    /**
     * Write out percentile configuration for a business transaction
     *
     * @param config
     * @param parent element to append
     */
    protected void append(PercentileConfiguration config, Element parent)
    {
        // A null config writes nothing; getBTRequestThresholds then substitutes the default
        // percentile configuration on read.
        if (config == null) {
            return;
        }

        Element element = xmlWriter.createElement("percentile-config", parent);
        xmlWriter.addTextNode(element, "enabled", config.isEnabled());
        float[] values = config.getPercentileValues();
        // An empty value array writes no percentile-values wrapper, and the reader then leaves the
        // values unset. getPercentileValues must not be null.
        if (values.length > 0) {
            element = xmlWriter.createElement("percentile-values", element);
            for (float value : values) {
                Element element1 = xmlWriter.createElement("percentile-value", element);
                xmlWriter.addTextNode(element1, "value", value);
            }
        }
    }

    /**
     * Gets Percentile Configuration for a Business Transaction
     *
     * @param parent parent element
     */
    protected PercentileConfiguration getPercentileConfig(Element parent)
    {
        parent = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "percentile-config");
        if (parent == null) {
            return null;
        }

        PercentileConfiguration config = new PercentileConfiguration();
        config.setEnabled(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parent, "enabled")));
        Element element = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "percentile-values");
        if (element != null) {
            List<Element> values = XMLParseUtility.getListOfDirectSiblingsUnderWithName(element,"percentile-value");

            float[] percentiles = new float[values.size()];
            for (int i = 0; i < values.size(); i++) {
                // Each percentile-value needs a parsable value tag. For example, "95.0" reads as
                // 95.0f.
                percentiles[i] = Float.parseFloat(XMLParseUtility.getTextForTagForElement(values.get(i), "value"));
            }
            config.setPercentileValues(percentiles);
        }
        return config;
    }

    /**
     * Reads the train wreck that is snapshot collection policy data from element
     *
     * @param parent A root element that contains a fully qualified snapshot collection policy as a subtree
     * @return A snapshot collection policy
     */
    protected final SnapshotCollectionPolicy getSnapshotCollectionPolicy(Element parent)
    {
        Element policyEle = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "snapshot-collection-policy");
        if(policyEle == null){
            return null;
        }
        SnapshotCollectionPolicy policy = new SnapshotCollectionPolicy();

        Element minuteFrequencyEle = XMLParseUtility.getFirstDirectChildUnderWithName(policyEle, "minute-frequency");
        if(minuteFrequencyEle != null){
            // An absent enabled attribute reads as false.
            policy.setCollectSnapshotForEveryNMinutesEnabled(Boolean.parseBoolean(minuteFrequencyEle.getAttribute("enabled")));
            // The text is trimmed before parsing, so whitespace around the number is accepted
            // here.
            policy.setMinuteFrequency(Integer.parseInt(minuteFrequencyEle.getTextContent().trim()));
        }

        Element nthOccuranceEle = XMLParseUtility.getFirstDirectChildUnderWithName(policyEle, "nth-occurance");
        if(nthOccuranceEle != null){
            policy.setNthOccurance(Integer.parseInt(nthOccuranceEle.getTextContent().trim()));
            policy.setOccuranceSnapshotCollectionEnabled(Boolean.parseBoolean(nthOccuranceEle.getAttribute("enabled")));
        }

        Element slaViolationEle = XMLParseUtility.getFirstDirectChildUnderWithName(policyEle, "sla-violation");
        if(slaViolationEle != null){
            policy.setNumberOfSnapshotsToCollectOnSLAViolation(Integer.parseInt(slaViolationEle.getTextContent().trim()));
            // The duration attribute is required once sla-violation is present.
            policy.setOnSLAViolationSnapshotCollectionDurationInMinutes(Integer.parseInt(slaViolationEle.getAttribute("duration")));
            policy.setOnWarningThresholdViolation(Boolean.parseBoolean(slaViolationEle.getAttribute("warning-violation")));
            policy.setCollectSnapshotOnSLAViolationEnabled(Boolean.parseBoolean(slaViolationEle.getAttribute("enabled")));
            String collectOutliersOnly = slaViolationEle.getAttribute("collect-outliers-only");
            if (StringUtils.isEmpty(collectOutliersOnly)) {
                // A missing collect-outliers-only attribute gives outliers-only collection with 20
                // attempts. Once the attribute is present, max-attempts-for-outliers must be
                // present too. DOM getAttribute returns "" for an absent attribute, and
                // parseInt("") throws.
                policy.setCollectOutliersOnlyOnSLAViolation(true);
                policy.setMaxAttemptsForOutliersOnSLAViolation(20);
            } else {
                policy.setCollectOutliersOnlyOnSLAViolation(Boolean.parseBoolean(collectOutliersOnly));
                policy.setMaxAttemptsForOutliersOnSLAViolation(Integer.parseInt(slaViolationEle.getAttribute("max-attempts-for-outliers")));
            }
        }

        //can return null
        String isAutomaticCollectionEnabled = XMLParseUtility.getTextForTagForElement(policyEle, "automatic-collection-enabled");
        // A missing tag reads as false.
        policy.setAutomaticCollectionEnabled(Boolean.parseBoolean(isAutomaticCollectionEnabled));

        String autoSlowVolumePercentage = XMLParseUtility.getTextForTagForElement(policyEle, "automatic-slow-volume-percentage-threshold");
        // A missing threshold leaves the policy's own value in place.
        if(autoSlowVolumePercentage != null){
            policy.setAutomaticSlowVolumePercentageThreshold(Integer.parseInt(autoSlowVolumePercentage));
        }

        String autoErrorVolumePercentage = XMLParseUtility.getTextForTagForElement(policyEle, "automatic-error-volume-percentage-threshold");
        if(autoErrorVolumePercentage != null){
            policy.setAutomaticErrorVolumePercentageThreshold(Integer.parseInt(autoErrorVolumePercentage));
        }

        return policy;
    }

    /**
     * Writes out the snapshot collection policy as xml nodes and attributes in the given parent element as scope
     *
     * @param policy The fully qualified policy to write out
     * @param parent The parent element that should have the xml appended to it as a subtree
     */
    protected final void append(SnapshotCollectionPolicy policy, Element parent)
    {
        Element policyEle = xmlWriter.createElement("snapshot-collection-policy", parent);
        // The writer always emits every sub-element and attribute, so an exported policy never
        // takes the reader's fallback paths.
        xmlWriter.addTextNode(policyEle, "minute-frequency", policy.getMinuteFrequency()+"")
                .setAttribute("enabled", Boolean.toString(policy.isCollectSnapshotForEveryNMinutesEnabled()));

        xmlWriter.addTextNode(policyEle, "nth-occurance", policy.getNthOccurance()+"")
                .setAttribute("enabled", Boolean.toString(policy.isOccuranceSnapshotCollectionEnabled()));

        Element slaViolationEle = xmlWriter.addTextNode(policyEle, "sla-violation", policy.getNumberOfSnapshotsToCollectOnSLAViolation()+"");
        slaViolationEle.setAttribute("enabled", Boolean.toString(policy.isCollectSnapshotOnSLAViolationEnabled()));
        slaViolationEle.setAttribute("warning-violation", Boolean.toString(policy.isOnWarningThresholdViolation()));
        slaViolationEle.setAttribute("duration", policy.getOnSLAViolationSnapshotCollectionDurationInMinutes()+"");
        slaViolationEle.setAttribute("collect-outliers-only", policy.isCollectOutliersOnlyOnSLAViolation()+"");
        slaViolationEle.setAttribute("max-attempts-for-outliers", policy.getMaxAttemptsForOutliersOnSLAViolation()+"");
        xmlWriter.addTextNode(policyEle, "automatic-collection-enabled", policy.isAutomaticCollectionEnabled());
        xmlWriter.addTextNode(policyEle, "automatic-slow-volume-percentage-threshold", policy.getAutomaticSlowVolumePercentageThreshold());
        xmlWriter.addTextNode(policyEle, "automatic-error-volume-percentage-threshold", policy.getAutomaticErrorVolumePercentageThreshold());
    }

    /**
     * Reads an action from the given element representing an action structure
     */
    protected Action createAction(Element actionEle)
    {
        String implClass = actionEle.getAttribute("impl-class-name");
        // Action types are matched on the fully qualified class name in impl-class-name. Moving or
        // renaming these classes stops existing files from importing.
        if(EmailAction.class.getName().equals(implClass)){
            EmailAction emailAction = new EmailAction();
            // The priority attribute is required. An absent attribute reads as "" and parseInt
            // throws.
            emailAction.setPriority(Integer.parseInt(actionEle.getAttribute("priority")));
            emailAction.setToAddress(XMLParseUtility.getTextForTagForElement(actionEle, "to-address"));
            emailAction.setSubject(XMLParseUtility.getTextForTagForElement(actionEle, "subject"));
            return emailAction;
        }

        if(SMSAction.class.getName().equals(implClass)){
            SMSAction smsAction = new SMSAction();
            smsAction.setPriority(Integer.parseInt(actionEle.getAttribute("priority")));
            smsAction.setToNumber(XMLParseUtility.getTextForTagForElement(actionEle, "to-number"));
            smsAction.setSubject(XMLParseUtility.getTextForTagForElement(actionEle, "subject"));
            return smsAction;
        }

        if(CustomAction.class.getName().equals(implClass)){
            CustomAction customAction = new CustomAction();
            customAction.setPriority(Integer.parseInt(actionEle.getAttribute("priority")));
            customAction.setCustomType(XMLParseUtility.getTextForTagForElement(actionEle, "custom-type"));
            customAction.setTag(XMLParseUtility.getTextForTagForElement(actionEle, "tag"));
            return customAction;
        }

        // Any other impl-class-name, including a missing one, is rejected rather than skipped.
        throw new IllegalStateException("action type "+implClass+" not supported");
    }

    /**
     * Reads the service level agreement structure for any object capable of having one
     * @param parent The parent element containing the SLA as a subtree
     * @return The fully qualified structure
     */
    protected final SLA getSLA(Element parent)
    {
        Element slaEle = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "sla");
        if(slaEle == null){
            // A missing sla element gives null, not an empty SLA.
            return null;
        }
        SLA sla = new SLA();
        sla.setAverageResponseTimeThreshold(getThreshold("art", slaEle));
        sla.setErrorsPerMinuteThreshold(getThreshold("epm", slaEle));
        return sla;
    }

    /**
     * Returns a threshold structure
     * @param tagName The name of the tag containing the thresholds
     * @param parent The element containing the threshold specifications as children elements under the given tag
     * @return A single threshold
     */
    protected final Threshold getThreshold(String tagName, Element parent){
        Element thresholdEle = XMLParseUtility.getFirstDirectChildUnderWithName(parent, tagName);
        if(thresholdEle == null){
            return null;
        }
        Threshold threshold = new Threshold();
        Element criticalEle = XMLParseUtility.getFirstDirectChildUnderWithName(thresholdEle, "critical");
        // The text content is not trimmed. A value with surrounding whitespace, such as " 5 ",
        // makes parseInt throw. Both critical and warning children are required.
        threshold.setCriticalThreshold(Integer.parseInt(criticalEle.getTextContent()));
        threshold.setCriticalThresholdEnabled(Boolean.parseBoolean(criticalEle.getAttribute("enabled")));

        Element warningEle = XMLParseUtility.getFirstDirectChildUnderWithName(thresholdEle, "warning");
        threshold.setWarningThreshold(Integer.parseInt(warningEle.getTextContent()));
        threshold.setWarningThresholdEnabled(Boolean.parseBoolean(warningEle.getAttribute("enabled")));
        return threshold;
    }
    /**
     * Writes out the service level agreement structure
     */
    protected final void appendSLA(SLA sla, Element parentEle){
        Element slaEle = xmlWriter.createElement("sla", parentEle);
        // Both thresholds must be non-null; appendThreshold dereferences them.
        appendThreshold(sla.getAverageResponseTimeThreshold(), "art", slaEle);
        appendThreshold(sla.getErrorsPerMinuteThreshold(), "epm", slaEle);
    }

    /**
     * Write out a single Threshold with its categorical values states as enabled attributes on the subtype element
     * @param threshold The single threshold appended as a subtree of the threshold tag
     * @param tagName The parent tag of the threshold subtree
     * @param slaEle The entry of the threshold subtree to be appended to
     */
    protected final void appendThreshold(Threshold threshold, String tagName, Element slaEle)
    {
        Element thresholdEle = xmlWriter.createElement(tagName, slaEle);
        xmlWriter.addTextNode(thresholdEle, "critical", threshold.getCriticalThreshold()+"")
                .setAttribute("enabled", Boolean.toString(threshold.isCriticalThresholdEnabled()));
        xmlWriter.addTextNode(thresholdEle, "warning", threshold.getWarningThreshold()+"")
                .setAttribute("enabled", Boolean.toString(threshold.isWarningThresholdEnabled()));
    }

    /**
     * Uses the given xml node as an entry point to a subtree to write a naming configuration state
     * @param parentEle The parent of the naming configuration structure
     * @param namingConfig The naming configuration to write out as a subtree
     */
    protected final void appendNamingConfig(Element parentEle, DiscoveryNamingConfig namingConfig)
    {
        Element namingConfigEle = xmlWriter.createElement("naming-config", parentEle);
        namingConfigEle.setAttribute("scheme", namingConfig.getNamingSchemeType());
        appendNameValuePairsAsTag(namingConfig.getProperties(), "name-values", namingConfigEle);
    }

    /**
     * Reads a fully qualified naming configuration from the given data structure
     * @param parent The parent element to a subtree which contains the naming configuration
     * @return A naming configuration object
     */
    protected final DiscoveryNamingConfig getNamingConfig(Element parent)
    {
        Element namingConfigEle = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "naming-config");
        if(namingConfigEle == null){
            return null;
        }
        DiscoveryNamingConfig namingConfig = new DiscoveryNamingConfig();
        namingConfig.setNamingSchemeType(namingConfigEle.getAttribute("scheme"));
        namingConfig.setProperties(getNameValuePairs(namingConfigEle));
        return namingConfig;
    }

    /**
     * gets the machine by given name
     *
     * @param machineName The name of the machine, must exist
     * @return machine
     */
    protected MachineInstance getMachineByName(String machineName) throws Exception {
        MachineInstance machine = machineManager.getRunningMachineByName(machineName);
        if (machine == null) {
            throw new IllegalArgumentException("Application component node references non-existent machine [" + machineName + "]");
        }
        return machine;
    }

    /**
     * writes out the given match
     */
    protected final void appendStringMatch(StringMatch match, Element elem) {
        // A null match writes nothing. getStringMatch returns null when match-type is absent, so
        // the two sides stay consistent.
        if (match == null)
            return;

        // Fields go straight into elem, not into a wrapper, so an element can hold only one string
        // match.
        xmlWriter.addTextNode(elem, "match-type", match.getExtendedMatchType());
        xmlWriter.addTextNode(elem, "match-pattern", match.getExtendedMatchPattern());
        String regexGroupsStr = ArrayEncoder.integerArrayToString(match.getRegexGroups());
        // regex-groups is omitted when the encoder gives null. The reader then decodes a missing
        // tag.
        if (regexGroupsStr != null) {
            xmlWriter.addTextNode(elem, "regex-groups", regexGroupsStr);
        }

        xmlWriter.addTextNode(elem, "inverse", match.isInverse());
    }

    /**
     * Write out a collection of individual string
     *
     * @param parent
     * @param elementTag
     * @param matches
     */
    protected final void appendStringMatchList(Element parent, String elementTag, StringMatch[] matches) {
        for (StringMatch match : matches) {
            Element element = xmlWriter.createElement(elementTag, parent);
            appendStringMatch(match, element);
        }
    }

    /**
     * Reads an individual string match
     *
     * @param ele element
     */
    protected final StringMatch getStringMatch(Element ele) {
        StringMatch match = null;
        String matchType = XMLParseUtility.getTextForTagForElement(ele, "match-type");
        // match-type alone decides whether a match exists; the other tags are optional.
        if (matchType != null) {
            match = new StringMatch();
            match.setExtendedMatchType(matchType);
            match.setInverse(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(ele, "inverse")));
            match.setExtendedMatchPattern(XMLParseUtility.getTextForTagForElement(ele, "match-pattern"));
            match.setRegexGroups(ArrayEncoder.stringToIntegerArray(XMLParseUtility.getTextForTagForElement(ele, "regex-groups")));
        }
        return match;
    }

    /**
     * Gets an array of StringMatch from a list of elements
     *
     * @param elementList list of elements
     */
    protected final StringMatch[] getStringMatchList(List<Element> elementList) {
        Collection<StringMatch> stringMatchCollection = new ArrayList<StringMatch>(elementList.size());
        for (Element element : elementList)
        {
            // An element without match-type adds a null entry, so the array length always equals
            // the element count.
            stringMatchCollection.add(getStringMatch(element));
        }
        return stringMatchCollection.toArray(new StringMatch[elementList.size()]);
    }

    /**
     * Writes out a node match criteria object
     *
     * @param nodeMatchCriteria The object to write out
     * @param element The parent of the sub-element which holds the state of the object
     */
    protected void appendNodeMatchCriteria(NodeMatchCriteria nodeMatchCriteria, Element element) throws ServerException
    {
        // A null criteria writes nothing; getNodeMatchCriteria returns null when the element is
        // absent.
        if (nodeMatchCriteria == null) {
            return;
        }
        Element subEle = xmlWriter.createElement("node-match-criteria", element);
        xmlWriter.addTextNode(subEle, "type", nodeMatchCriteria.getType());
        appendStringMatch(nodeMatchCriteria.getNodeNameMatchCriteria(), subEle);
        appendNodeNames(subEle, nodeMatchCriteria.getNodeIds());
        appendComponentNames(element, nodeMatchCriteria.getComponentIds());//Validate that it belongs to app. Carry overl that from caller
        appendStringArray(subEle, "node-types", nodeMatchCriteria.getNodeTypes(), "node-type");
        appendNameValuePairsAsTag(nodeMatchCriteria.getNodeMetaInfoMatchCritera(), "node-meta-info-match-criteria", subEle);
        appendNameValuePairsAsTag(nodeMatchCriteria.getLatestVmSystemProperties(), "vm-sys-properties", subEle);
        appendNameValuePairsAsTag(nodeMatchCriteria.getLatestEnvironmentVariables(), "env-properties", subEle);
    }

    /**
     * Writes out a jmx match criteria object
     *
     * @param jmxMatchCriteria The object to write out
     * @param element The parent of the sub-element which holds the state of the object
     */
    protected void appendJmxMatchCriteria(JMXMatchCriteria jmxMatchCriteria, Element element) throws ServerException
    {
        if (jmxMatchCriteria == null) {
            return;
        }
        Element subEle = xmlWriter.createElement("jmx-match-criteria", element);
        xmlWriter.addTextNode(subEle, "type", jmxMatchCriteria.getType());
        StringMatch nameMatch = jmxMatchCriteria.getJmxNameMatchCriteria();
        if (nameMatch != null) {
            // The name match goes directly into jmx-match-criteria, as getJmxMatchCriteria
            // expects.
            appendStringMatch(nameMatch, subEle);
        }
        appendJmxInstanceNames(subEle, jmxMatchCriteria.getJmxInstanceNameIds());//TODO: error checking
    }


    /**
     * Reads a NodeMatchCriteria from the node-match criteria structure present in the parent element
     *
     * @param element The parent to search through for the structure
     * @return A NodeMatchCriteria object. Minimally, will contain all direct data field children not NodeMatchCriteria objects.
     */
    protected final NodeMatchCriteria getNodeMatchCriteria(Element element) throws ServerException
    {
        Element subEle = XMLParseUtility.getFirstDirectChildUnderWithName(element, "node-match-criteria");
        if (subEle == null)
        {
            return null;
        }

        NodeMatchCriteria criteria = new NodeMatchCriteria();
        // Component ids are read from the outer element, not from node-match-criteria.
        // appendNodeMatchCriteria writes the components wrapper beside the node-match-criteria
        // element, so both sides must change together.
        criteria.setComponentIds(getComponentIds(element));
        // type must be an exact NodeMatchCriteriaType name.
        criteria.setType(NodeMatchCriteriaType.valueOf(XMLParseUtility.getTextForTagForElement(subEle, "type")));
        criteria.setNodeNameMatchCriteria(getStringMatch(subEle));
        criteria.setNodeIds(getNodeIds(subEle));
        criteria.setNodeTypes(getStringArray(subEle, "node-types", "node-type"));
        criteria.setNodeMetaInfoMatchCritera(getNameValuePairs(subEle, "node-meta-info-match-criteria"));
        criteria.setLatestVmSystemProperties(getNameValuePairs(subEle, "vm-sys-properties"));
        criteria.setLatestEnvironmentVariables(getNameValuePairs(subEle, "env-properties"));
        return criteria;
    }

    /**
     * Reads a JmxMatchCriteria from the jmx-match criteria structure present in the parent element
     *
     * @param metricPath metric path
     * @param element The parent to search through for the structure
     * @return A JmxMatchCriteria object. Minimally, will contain all direct data field children not JmxMatchCriteria objects.
     */
    protected final JMXMatchCriteria getJmxMatchCriteria(String metricPath, Element element) throws ServerException
    {
        Element subEle = XMLParseUtility.getFirstDirectChildUnderWithName(element, "jmx-match-criteria");
        if (subEle == null)
        {
            return null;
        }

        JMXMatchCriteria criteria = new JMXMatchCriteria();
        // type must be an exact JMXMatchCriteriaType name.
        criteria.setType(JMXMatchCriteriaType.valueOf(XMLParseUtility.getTextForTagForElement(subEle, "type")));
        criteria.setJmxNameMatchCriteria(getStringMatch(subEle));
        criteria.setJmxInstanceNameIds(getJmxInstanceNameIds(metricPath, subEle));
        return criteria;
    }
    /**
     * Adds an application component name wrapped in XML Text node which is appended to the given element
     *
     * @param parentEle The parent of a newly create text node containing the app def's name as its text content
     * @param componentId The id of the target application definition for which the name is to be appended
     */
    protected final void appendComponentName(Element parentEle, long componentId) throws ServerException
    {
        ApplicationComponent component = appComponentManager.getApplicationComponentById(componentId);
        // An unknown component id is skipped silently.
        if (component != null) {
            xmlWriter.addTextNode(parentEle, "application-component", component.getName());
        }
    }

    /**
     * Returns the ID of an application component name at the given element
     *
     * @param element The parent element containing a child XML text node containing a name.
     * @return The number ID reference of the component name whose text contents match the value of this element.
     * Will return -1 if the name is null or the component does not exist.
     */
    protected final long getComponentId(Element element, long applicationId) throws ServerException
    {
        String compName = XMLParseUtility.getTextForTagForElement(element, "application-component");
        if (compName != null)
        {
            ApplicationComponent component = appComponentManager.getApplicationComponentByName(applicationId, compName);
            if (component != null)
            {
                return component.getId();
            }
        }
        return -1;
    }

    /**
     * Returns the ID of the targeted component name
     *
     * @param element The parent containing an application component element name in its text content
     * @return The component ID if it could be resolved for the given name
     */
    protected final long getComponentId(Element element) throws ServerException
    {
        // The element's own text is the name, trimmed. A blank name or an unset application id
        // gives -1.
        String compName = element.getTextContent().trim();
        if (!StringUtils.isEmpty(compName))
        {
            long appId = getApplicationId();
            if (appId != -1)
            {
                ApplicationComponent component = appComponentManager.getApplicationComponentByName(appId, compName);
                if (component != null)
                {
                    return component.getId();
                }
            }
        }
        return -1;
    }

    /***
     * retrieves legacy application id, if application entity is created during import, reuse the legacy id
     * @return
     */
    public long getApplicationId() {
        return applicationId;
    }

    /***
     * Sets legacy application id, if application entity is created during import, reuse the legacy id
     *
     * @param applicationId
     */
    public void setApplicationId(long applicationId) {
        // Only the first id set after construction sticks; while the id is -1 it is still unset.
        // Later calls are ignored, so a reader keeps resolving names against the first application
        // it was given.
        if ( this.applicationId == -1)
            this.applicationId = applicationId;
    }
    /***
     * add the node names to element as elements
     * @param element the element to which the node names need to be added
     * @param nodeIds List of node ids that need to be added to element
     * @throws ServerException
     */
    protected final void appendNodeNames(Element element, long[] nodeIds) throws ServerException {
        if(nodeIds != null) {
            Element nodesEle = xmlWriter.createElement("nodes", element);
            for(long nodeId : nodeIds){
                // Node ids with no name are skipped silently.
                String nodeName = appComponentManager.getApplicationComponentNodeNameById(nodeId);
                if (nodeName != null)
                {
                    xmlWriter.addTextNode(nodesEle, "application-component-node", nodeName);
                }
            }
        }
    }

    protected final void appendJmxInstanceNames(Element element, long[] jmxInstanceNameIds) throws ServerException {
        if(jmxInstanceNameIds != null) {
            Element jmxObjectsEle = xmlWriter.createElement("jmx-instance-names", element);
            if (jmxInstanceNameIds != null && jmxInstanceNameIds.length > 0) {
                // Lookup uses the application id field, so it must be set before export.
                List<JMXInstanceNameEntity> jmxInstanceNames = jmxEntityManager.getJmxInstanceNameEntitiesByAppAndIds(applicationId, jmxInstanceNameIds);
                for(JMXInstanceNameEntity jmxInstanceName : jmxInstanceNames){
                    xmlWriter.addTextNode(jmxObjectsEle, "jmx-instance-name", jmxInstanceName.getName());
                }
            }

        }
    }
    /**
     * add node ids associated with an element
     * @param element Element for which the nodes needs to be fetched
     * @return List of node ids
     * @throws ServerException
     */
    protected final long[] getNodeIds(Element element) throws ServerException {
        Element nodesEle = XMLParseUtility.getFirstDirectChildUnderWithName(element, "nodes");
        if(nodesEle != null) {
            List<Element> nodes = XMLParseUtility.getListOfDirectSiblingsUnderWithName(nodesEle, "application-component-node");
            if(nodes != null && !nodes.isEmpty()) {
                long appId = getApplicationId();
                // Without an application id no lookup is possible, and the method returns null.
                if(appId != -1) {
                    List<Long> nodeList = new ArrayList<Long>(nodes.size());
                    for(Element node : nodes) {
                        String nodeName = XMLParseUtility.getElementValue(node);
                        if(nodeName != null) {
                            List<Long> nodeIds = appComponentManager.getApplicationComponentNodeIdsByName(appId, nodeName);
                            // Only the first id for a node name is used, and a first id of -1
                            // counts as unresolved. Unresolved names are dropped silently.
                            if (nodeIds != null && nodeIds.size() > 0 && nodeIds.get(0) != -1)
                            {
                                nodeList.add(nodeIds.get(0));
                            }
                        }
                    }
                    // This returns an empty array when node elements exist but none resolve. It
                    // returns null when there is no nodes wrapper, the wrapper is empty, or the
                    // application id is unset.
                    return ArrayUtils.toPrimitive(nodeList.toArray(new Long[nodeList.size()]));
                }
            }
        }
        return null;
    }

    protected final long[] getJmxInstanceNameIds(String metricPath, Element element) throws ServerException {
        Element jmxInstanceNamesEle = XMLParseUtility.getFirstDirectChildUnderWithName(element, "jmx-instance-names");
        if(jmxInstanceNamesEle != null) {
            List<Element> jmxInstanceNames = XMLParseUtility.getListOfDirectSiblingsUnderWithName(jmxInstanceNamesEle, "jmx-instance-name");
            if(jmxInstanceNames != null && !jmxInstanceNames.isEmpty()) {
                long appId = getApplicationId();
                if(appId != -1) {
                    List<Long> jmxInstanceNameList = new ArrayList<Long>(jmxInstanceNames.size());
                    for(Element jmxInstanceNameEle : jmxInstanceNames) {
                        String jmxInstanceName = XMLParseUtility.getElementValue(jmxInstanceNameEle);
                        if(jmxInstanceName != null) {
                            // The "JMX|" prefix is stripped before lookup. For example,
                            // "JMX|Pool|Active" becomes "Pool|Active". The parameter is
                            // reassigned, so the stripped path is used for every later name in the
                            // loop. metricPath must not be null.
                            if (metricPath.startsWith("JMX|")) {
                                metricPath = metricPath.substring(4);
                            }
                            JMXInstanceNameEntity jmxInstanceNameEntity = jmxEntityManager.getJmxInstanceNameEntity(appId, metricPath, jmxInstanceName);
                            if (jmxInstanceNameEntity != null)
                            {
                                jmxInstanceNameList.add(jmxInstanceNameEntity.getId());
                            }
                        }
                    }
                    return ArrayUtils.toPrimitive(jmxInstanceNameList.toArray(new Long[jmxInstanceNameList.size()]));
                }
            }
        }
        return null;
    }

    /**
     * add the component names to element as elements
     * @param element The element to which the component names need to be added
     * @param compIds The list of component ids that need to be added to the element
     * @throws ServerException
     */
    protected final void appendComponentNames(Element element, long[] compIds) throws ServerException {
        // Null ids write no wrapper. getAppComponentIds then returns null for the missing wrapper.
        if(compIds != null) {
            Element compsEle = xmlWriter.createElement("components", element);
            for(long compId : compIds) {
                appendComponentName(compsEle, compId);
            }
        }
    }

    /**
     * add component ids associated with an element
     * @param element Element for which the nodes needs to be fetched
     * @return List of component ids
     * @throws ServerException
     */
    protected final long[] getComponentIds(Element element) throws ServerException {
        return getAppComponentIds(element, "components");
    }

    protected final long[] getAppComponentIds(Element element, String rootComponentsTagName) throws ServerException {
        Element compsEle = XMLParseUtility.getFirstDirectChildUnderWithName(element, rootComponentsTagName);
        if(compsEle != null) {
            List<Element> components = XMLParseUtility.getListOfDirectSiblingsUnderWithName(compsEle, "application-component");
            if(components != null && !components.isEmpty()) {
                List<Long> compList = new ArrayList<Long>(components.size());
                for(Element e : components) {
                    long compId = getComponentId(e);
                    if(compId != -1) {
                        compList.add(compId);
                    }
                }
                // This returns null when the wrapper is absent or empty. Unresolved names, with an
                // id of -1, are left out, so the result may be shorter than the element list.
                return ArrayUtils.toPrimitive(compList.toArray(new Long[compList.size()]));
            }
        }
        return null;
    }

    /**
     * Writes an entity definition to the given element
     *
     * @param element An element to which the entity definition will be written
     * @param entity An entity definition
     * @throws ServerException if the entity has an invalid type
     */
    protected final void appendEntityDefinition(Element element, IEntityDefinition entity) throws ServerException
    {
        if(entity == null)
        {
            return;
        }

        Element newEle = xmlWriter.createElement("entity", element);
        xmlWriter.addTextNode(newEle, "entity-type", entity.getEntityType().name());

        switch (entity.getEntityType())
        {
            // APPLICATION writes only the type. getEntityDefinition resolves it to the current
            // application on import.
            case APPLICATION:
                break;
            case APPLICATION_COMPONENT_NODE:
                String nodeName = appComponentManager.getApplicationComponentNodeNameById(entity.getEntityId());
                // A dangling id aborts the export instead of writing an entity without a name.
                if (nodeName == null) {
                    throw new ObjectNotFoundException("Application component node with the id: " + entity.getEntityId() + " does not exist.");
                }
                xmlWriter.addTextNode(newEle, "application-component-node", nodeName);
                break;
            case APPLICATION_COMPONENT:
                ApplicationComponent component = appComponentManager.getApplicationComponentById(entity.getEntityId());
                if (component == null) {
                    throw new ObjectNotFoundException("Application component with the id: " + entity.getEntityId() + " does not exist.");
                }
                xmlWriter.addTextNode(newEle, "application-component", component.getName());
                break;
            case BUSINESS_TRANSACTION:
                ABusinessTransactionObject bt = btService.getBusinessTransactionObjectNoPermCheck(entity.getEntityId());
                if (bt == null) {
                    throw new ObjectNotFoundException("Business transaction with the id: " + entity.getEntityId() + " does not exist.");
                }
                xmlWriter.addTextNode(newEle, "business-transaction-name", bt.getName());
                break;
            case MOBILE_APPLICATION:
                MobileApplication mobileApplication = mobileAppManager.getMobileApplicationById(entity.getEntityId());
                if (mobileApplication == null)
                {
                    throw new ObjectNotFoundException("Mobile application with id: " + entity.getEntityId() + " does not exist.");
                }
                xmlWriter.addTextNode(newEle,"mobile-application", mobileApplication.getName());
                break;
            default:
                throw new UnknownOperationException("Not handling the entity definition of type: " + entity.getEntityType());

        }
    }

    /**
     * Returns an entity definition of some known type for the given root element
     *
     * @param element The parent to an entity data structure
     * @return  A single non-null entity definition
     * @throws ServerException If the structure could not be located
     */
    protected final EntityDefinition getEntityDefinition(Element element) throws ServerException{
        Element entityElement = XMLParseUtility.getFirstDirectChildUnderWithName(element, "entity");
        if(entityElement == null){
            throw new IllegalObjectStateException("No entity definition is present in the given element.");
        }

        // entity-type must be an exact EntityType name; valueOf throws otherwise.
        EntityType type = EntityType.valueOf(XMLParseUtility.getTextForTagForElement(entityElement, "entity-type"));
        if (type == null) {
            throw new IllegalObjectStateException("Invalid entity definition since it doesn't have ");
        }

        // The application must resolve even for non-APPLICATION types, because every name lookup
        // below is scoped to it. An unset id of -1 fails here.
        Application application = applicationManager.getApplicationById(getApplicationId());
        if (application == null) {
            throw new IllegalObjectStateException("Application with the id: " + getApplicationId() + " does not exist.");
        }

        switch (type) {
            case APPLICATION:
                return new EntityDefinition(type, application.getId());
            case APPLICATION_COMPONENT_NODE:
                String nodeName = XMLParseUtility.getTextForTagForElement(entityElement, "application-component-node");
                List<Long> nodeIds = appComponentManager.getApplicationComponentNodeIdsByName(application.getId(), nodeName);
                if(nodeIds == null || nodeIds.isEmpty()){
                    throw new ObjectNotFoundException("Application component node with the name: " + nodeName + " does not exist.");
                }
                // When several nodes share the name, the first id is used.
                return new EntityDefinition(type, nodeIds.get(0).longValue());
            case APPLICATION_COMPONENT:
                String compName = XMLParseUtility.getTextForTagForElement(entityElement,"application-component");
                ApplicationComponent component = appComponentManager.getApplicationComponentByName(application.getId(), compName);
                if (component == null) {
                    throw new ObjectNotFoundException("Component with the name: " + compName + " does not exist.");
                }
                return new EntityDefinition(type, component.getId());
            case BUSINESS_TRANSACTION:
                String btName = XMLParseUtility.getTextForTagForElement(entityElement, "business-transaction-name");
                BusinessTransaction[] bts = btService.getBusinessTransactionsByName(application.getId(), btName);
                if (bts == null || bts.length == 0) {
                    throw new ObjectNotFoundException("Business transaction with the name: " + btName + " does not exist.");
                }
                // When several BTs share the name, the first one returned is used.
                return new EntityDefinition(type, bts[0].getId());

            case MOBILE_APPLICATION:
                String mobileAppName = XMLParseUtility.getTextForTagForElement(entityElement, "mobile-application");
                MobileApplication mobileApplication = mobileAppManager.getMobileApplicationByName(application.getId(), mobileAppName);
                if (mobileApplication == null) {
                    throw new ObjectNotFoundException("Mobile application with the name: " + mobileAppName + " does not exist.");
                }
                return new EntityDefinition(type, mobileApplication.getId());

            default:
                throw new UnknownOperationException("Not handling entity type: " + type + " in the imported entity definitions.");
        }
    }

    /**
     * Creates a parent tag that has tags for all strings in a given array
     *
     * @param parentEle A parent element of a structure containing a collection of strings
     * @param parentTag The name of the enclosing collection tag
     * @param array The collection of strings
     * @param itemTag The name of the sub-element tags used to denote a string in the collection
     */
    protected final void appendStringArray(Element parentEle, String parentTag, String[] array, String itemTag)
    {
        // A null array writes no wrapper; an empty array writes an empty wrapper.
        if(array == null){
            return;
        }

        Element nodeTypes = xmlWriter.createElement(parentTag, parentEle);
        for(String value : array){
            xmlWriter.addTextNode(nodeTypes, itemTag, value);
        }
    }

    /**
     * Reads an array of string values denoted under the given tag names
     *
     * @param element The parent element of a set of strings under the given parent tag
     * @param parentTag The parent tag under which there are subelements designated by the subelement tag name
     * @param itemTag A list of tag names containing strings
     * @return A list of strings being the ordered values of the item tags
     */
    protected final String[] getStringArray(Element element, String parentTag, String itemTag)
    {
        Element wrapper = XMLParseUtility.getFirstDirectChildUnderWithName(element, parentTag);
        if(wrapper == null) {
            return null;
        }
        List<Element> strings = XMLParseUtility.getListOfDirectSiblingsUnderWithName(wrapper, itemTag);
        if(strings != null && !strings.isEmpty()) {
            String[] array = new String[strings.size()];
            int i = 0;
            for(Element e : strings) {
                array[i] = XMLParseUtility.getElementValue(e);
                i++;
            }
            return array;
        }
        return null;
    }

    /**
     * Write out a representation of the metric baseline by its name. Nothing is written if the baseline is not found.
     *
     * @param element parent
     * @param baselineId id of baseline
     * @throws ServerException
     */
    protected final void appendMetricBaselineInfo(Element element, long baselineId) throws ServerException {
        MetricBaseline baseline = metricBaselineService.getBaselineById(baselineId);
        if(baseline != null) {
            Element elem = xmlWriter.createElement("metric-baseline", element);
            xmlWriter.addTextNode(elem, "name", baseline.getName());
        }
    }

    /**
     * Get metric baseline id
     *
     * @param element parent
     * @return id of baseline
     * @throws ServerException
     */
    protected final long getMetricBaselineId(Element element) throws ServerException {
        Element e = XMLParseUtility.getFirstDirectChildUnderWithName(element, "metric-baseline");
        String name = XMLParseUtility.getTextForTagForElement(e, "name");
        // A missing name, unset application id or unknown baseline gives -1.
        if(name != null) {
            long appId = getApplicationId();
            if(appId != -1) {
                MetricBaseline baseline = metricBaselineService.getBaselineByNameAndAppId(appId, name);
                if (baseline != null) {
                    return baseline.getId();
                }
            }
        }
        return -1;
    }

    /**
     * Writes out the rule schedule data
     * @param element The element to have appended a new data tags
     * @param scheduleId The schedule id
     * @throws ServerException
     */
    protected final void appendRuleScheduleInfo(Element element, long scheduleId) throws ServerException {
        RuleSchedule schedule = ruleSchedManager.getScheduleById(scheduleId);
        // An unknown schedule id writes nothing, so getRuleScheduleId later returns -1.
        if(schedule != null) {
            xmlWriter.addTextNode(element, "schedule", schedule.getName());
        }
    }

    /**
     * Gets the rule ID
     * @param element The parent of the node data written by the {@link #appendRuleScheduleInfo(Element, long)} method.
     * @return The rule schedule ID for the the named schedule for the destination applicaiton.
     * @throws ServerException If the rule schedule was named, but does not exist for the current application.
     */
    protected final long getRuleScheduleId(Element element) throws ServerException {
        String name = XMLParseUtility.getTextForTagForElement(element, "schedule");
        if(name != null) {
            long applicationId = getApplicationId();
            if(applicationId != -1) {
                RuleSchedule schedule = ruleSchedManager.getScheduleByNameForApplication(applicationId, name);
                if(schedule != null){
                    return schedule.getId();
                }
                // Unlike the other name lookups, a named schedule that does not exist aborts the
                // import instead of returning -1. A missing schedule tag or an unset application
                // id still returns -1.
                throw new ObjectNotFoundException("Cannot complete the import since there is no schedule with the name: "+name+". " +
                        "Please create the schedule and try the import again.");
            }
        }
        return -1;
    }

    /**
     * Gets the values of list elements under tag <code>unresolved-backend-id</code>.
     * The values are ordered as they appear as the first is on top (ie parent) and so on.
     *
     * @param parent The direct parent of the <code>unresolved-backend-id</code> elements.
     * @return  The ordered list of IDs for the unresolved backend element.
     */
    protected final Long[] getUnresolvedBackendCallInfoIds(Element parent)
    {
        return getBackendIds(parent, "unresolved-backend-id");
    }

    /**
     * Gets the values under tag <code>tag</code> for list elements under tag <code>value</code>.
     * The values are ordered as they appear as the first is on top (ie parent) and so on.
     *
     * @param parent The direct parent of <code>tag</code>.
     * @param tagName tag to get list from
     * @return  The ordered list of IDs for the unresolved backend element.
     */
    protected final Long[] getBackendIds(Element parent, String tagName)
    {
        List<Element> IdsEle = XMLParseUtility.getListOfDirectSiblingsUnderWithName(parent, tagName);
        // TODO: validate order of unresolved backend calls
        Long[] ids = new Long[IdsEle.size()];
        int i = 0;
        for(Element ele : IdsEle)
        {
            // Each element needs a value tag holding a long. Element order is kept, so the first
            // id in the array is the outermost.
            ids[i++] = Long.parseLong(XMLParseUtility.getTextForTagForElement(ele, "value"));
        }
        return ids;
    }

    /**
     * Writes out the unresolved backend call info IDs in a collection under tag with name <code>unresolved-backend-id</code>
     *
     * @param parent the parent of <code>unresolved-backend-id</code>
     * @param ids The ordered list of IDs for the unresolved backend element. The first is on top because they are to under single wrapping tag.
     */
    protected void appendUnresolvedBackendCallInfoIds(Element parent, Long... ids)
    {
        appendUnresolvedBackendCallInfoIds(parent, "unresolved-backend-id", ids);
    }

    /**
     * Writes out the unresolved backend call info IDs in a collection under tag with name <code>tag</code>
     *
     * @param parent the parent of <code>tag</code>
     * @param tag The tag that each value is written under
     * @param ids The ordered list of IDs for the unresolved backend element. The first is on top because they are to under single wrapping tag.
     */
    protected void appendUnresolvedBackendCallInfoIds(Element parent, String tag, Long... ids)
    {
        if(ids == null){ return;}
        for(Long id : ids)
        {
            Element elem = xmlWriter.createElement(tag, parent);
            // ids must not contain null entries.
            xmlWriter.addTextNode(elem, "value", id.longValue());
        }
    }

    /**
     * Reads a POJO method definition from the <code>pojo-method-definition</code> tag under the parent
     *
     * @param parent The parent of the method definition
     */
    protected final POJOMethodDefinition getPOJOMethodDefinitionFromParent(Element parent)
    {
        return getPOJOMethodDefinition(parent, "pojo-method-definition");
    }

    /**
     * Reads a POJO method definition from the tag under the parent
     *
     * @param parent The parent of the method definition
     * @param tagName The name of the tag under the parent which is the definition
     * @return The POJO method definition or null if there is no such tag under the parent.
     */
    protected final POJOMethodDefinition getPOJOMethodDefinition(Element parent, String tagName)
    {
        parent = XMLParseUtility.getFirstDirectChildUnderWithName(parent, tagName);
        if(parent == null){
            return null;
        }
        return getPOJOMethodDefinition(parent);
    }

    /**
     * @param ele The element whose children are read into the returned POJO method definition
     * @return return POJOMethodDefinition with data from given element
     */
    private POJOMethodDefinition getPOJOMethodDefinition(Element ele)
    {
        POJOMethodDefinition definition = new POJOMethodDefinition();
        definition.setClassName(XMLParseUtility.getTextForTagForElement(ele, "class-name"));
        definition.setMethodName(XMLParseUtility.getTextForTagForElement(ele, "method-name"));
        // match-type must be an exact POJOMatchType name.
        definition.setMatchType(POJOMatchType.valueOf(XMLParseUtility.getTextForTagForElement(ele, "match-type")));
        // The parameter types use the safe ArrayEncoder pair, matching appendPOJODefinition.
        definition.setMethodParameterTypes(ArrayEncoder.safeStringToStringArray(XMLParseUtility.getTextForTagForElement(ele, "method-parameter-types")));
        definition.setMatchConditions(getMatchConditions(ele));
        return definition;
    }

    /**
     * Reads an array of POJO method definitions from the given root element which has all <code>pojo-method-definition</code> elements under the given parent tag,
     * i.e. <code>root/parent/pojo-method-definition</code>
     *
     * @param root The root element
     * @param parentTagName The parent tag under the root
     * @return An array of POJOMethodDefinition.
     */
    protected final POJOMethodDefinition[] getPOJOMethodDefinitions(Element root, String parentTagName)
    {
        Collection<Element> eles = XMLParseUtility.getListofElements(root, parentTagName, "pojo-method-definition");
        Collection<POJOMethodDefinition> defs = new ArrayList<POJOMethodDefinition>(eles.size());
        for(Element ele : eles)
        {
            defs.add(getPOJOMethodDefinition(ele));
        }
        return defs.toArray(new POJOMethodDefinition[defs.size()]);
    }

    /**
     * @param parent The parent to append writes state information under with every tag directly under the parent
     * @param definition The state of the pojo method definition that is written to XML
     */
    protected final void appendPOJODefinition(Element parent, POJOMethodDefinition definition)
    {
        appendPOJODefinition(parent, "pojo-method-definition", definition);
    }

    /**
     * @param parent The parent to append writes state information under with every tag directly under the specified parent tag
     * @param tagName The given tag name that will be the parent of the POJO method definition
     * @param definition The state of the pojo method definition that is written to XML
     */
    protected final void appendPOJODefinition(Element parent, String tagName, POJOMethodDefinition definition)
    {
        if(definition == null){ return;}
        parent = xmlWriter.createElement(tagName, parent);
        xmlWriter.addTextNode(parent, "class-name", definition.getClassName());
        xmlWriter.addTextNode(parent, "method-name", definition.getMethodName());
        xmlWriter.addTextNode(parent, "match-type", definition.getMatchType().name());
        xmlWriter.addTextNode(parent, "method-parameter-types", ArrayEncoder.safeStringArrayToString(definition.getMethodParameterTypes()));
        append(parent, definition.getMatchConditions());
    }

    /**
     * @param conditions The states of the conditions that is written to XML under the match-condition tag
     * @param parent The XML parent of the match conditions, but two tags wrap each match condition, which is itself wrapped in the given parent. Something like:
     * <tt>pojo-def/match-condition/gatherer-config</tt>
     */
    private void append(Element parent, MethodInvocationDataMatchCondition... conditions)
    {
        // Null or empty conditions write nothing, and getMatchConditions then reads an empty
        // array.
        if(ArrayUtils.isEmpty(conditions)){return;}
        for(MethodInvocationDataMatchCondition condition : conditions)
        {
            Element ele = xmlWriter.createElement("match-condition", parent);
            // The match fields and the gatherer config sit side by side directly inside
            // match-condition, which is where getMatchConditions looks for both.
            appendStringMatch(condition.getMatch(), ele);
            appendMethodInvocationDataGathererConfigs(ele, condition.getMethodDataGathererConfig());
        }
    }

    /**
     * @param parent The parent of the match conditions, but one tag wraps every match condition: <tt>parent/match-condition</tt>
     * @return The state of read match conditions which have method data gatherer configurations
     */
    private MethodInvocationDataMatchCondition[] getMatchConditions(Element parent)
    {
        List<Element> list = XMLParseUtility.getListOfDirectSiblingsUnderWithName(parent, "match-condition");
        Collection<MethodInvocationDataMatchCondition> conditions = new ArrayList<MethodInvocationDataMatchCondition>(list.size());
        for(Element ele : list)
        {
            MethodInvocationDataMatchCondition condition = new MethodInvocationDataMatchCondition();
            condition.setMatch(getStringMatch(ele));
            // Each match-condition keeps only its first gatherer config. A match-condition without
            // a method-invocation-data-gatherer-config child fails here with
            // ArrayIndexOutOfBoundsException.
            condition.setMethodDataGathererConfig(getMethodDataGathererConfigs(ele)[0]);
            conditions.add(condition);
        }
        return conditions.toArray(new MethodInvocationDataMatchCondition[conditions.size()]);
    }

    /**
     * Writes out a collection of POJO method definitions under a collection tag
     *
     * @param rootEle The root of the element that will have the states written there
     * @param parentTagName The parent element that has a series of tags identified as one POJO method definition a piece
     * @param defs The POJO method definitions to write under the given root element
     */
    protected void appendPOJODefinitions(Element rootEle, String parentTagName, POJOMethodDefinition... defs)
    {
        Element parentEle = xmlWriter.createElement(parentTagName, rootEle);
        // defs must not be null; null entries are skipped by appendPOJODefinition.
        for(POJOMethodDefinition def : defs)
        {
            appendPOJODefinition(parentEle, def);
        }
    }


    /**
     * Reads method data gatherer configurations from the direct children under the parent
     *
     * @param parent the parent of the list of configurations
     * @return An array of configuration objects created from XML found in the parent
     */
    protected final MethodInvocationDataGathererConfig[] getMethodDataGathererConfigs(Element parent)
    {
        return getMethodDataGathererConfigs(parent, "method-invocation-data-gatherer-config");
    }

    /**
     * Reads method data gatherer configurations from the direct children under the parent
     *
     * @param parent The direct parent which contains a list of XML nodes representing data gatherer configuration
     * @param tagName The name of the tag used to identify the XML representing a data gatherer configuration state
     * @return The states of method data gatherer configurations read from the given XML parent
     */
    protected final MethodInvocationDataGathererConfig[] getMethodDataGathererConfigs(Element parent, String tagName)
    {
        List<Element> transformersEle = XMLParseUtility.getListOfDirectSiblingsUnderWithName(parent, tagName);
        MethodInvocationDataGathererConfig[] transfomers = new MethodInvocationDataGathererConfig[transformersEle.size()];
        int i = 0;
        for(Element ele : transformersEle)
        {
            MethodInvocationDataGathererConfig transformer = getMethodInvocationDataGatherer(ele);
            transfomers[i++] = transformer;
        }
        return transfomers;
    }

    /**
     * @param ele The element which holds the direct data field children that will be placed as the data fields of configuration returned
     * @return The read state of the parameter data fields found in the given element
     */
    private MethodInvocationDataGathererConfig getMethodInvocationDataGatherer(Element ele)
    {
        MethodInvocationDataGathererConfig transformer = new MethodInvocationDataGathererConfig();
        transformer.setName(XMLParseUtility.getTextForTagForElement(ele, "name"));
        transformer.setGathererType(XMLParseUtility.getTextForTagForElement(ele, "gatherer-type"));
        // position is required and must be an integer.
        transformer.setPosition(Integer.parseInt(XMLParseUtility.getTextForTagForElement(ele, "position")));
        transformer.setObjectDataTransformer(getObjectDataTransformer(ele));
        return transformer;
    }

    /**
     * Writes states of method invocation data gatherer configurations to XML by attaching a list of nodes under their prescribed tag names
     * @param parent The parent element that has a list of XML tag nodes identified as containing a configuration state under the parent tags of the given name
     * @param transformers The states of the gatherers that will be written to the parent element
     */
    protected void appendMethodInvocationDataGathererConfigs(Element parent, MethodInvocationDataGathererConfig... transformers)
    {
        appendMethodInvocationDataGathererConfigs(parent, "method-invocation-data-gatherer-config", transformers);
    }

    /**
     * Writes states of method invocation data gatherer configurations to XML by attaching a list of nodes under their prescribed tag names
     * @param parent The parent element that has a list of XML tag nodes identified as containing a configuration state under the parent tags of the given name
     * @param tag The name of the parent tags in the given element where each configuration will be written
     * @param transformers The states of the gatherers that will be written
     */
    protected void appendMethodInvocationDataGathererConfigs(Element parent, String tag, MethodInvocationDataGathererConfig... transformers)
    {
        // Null writes nothing; null entries in the array are not allowed.
        if(transformers == null){return;}
        for(MethodInvocationDataGathererConfig transformer : transformers)
        {
            Element elem = xmlWriter.createElement(tag, parent);
            xmlWriter.addTextNode(elem, "name", transformer.getName());
            xmlWriter.addTextNode(elem, "position", transformer.getPosition());
            xmlWriter.addTextNode(elem, "gatherer-type", transformer.getGathererType());
            ObjectDataTransformer objectDataTransformer = transformer.getObjectDataTransformer();
            append(elem, objectDataTransformer);
        }
    }

    /**
     * Writes states of object data transformers to XML by placing each of its states a direct child element data field.
     *
     * @param ele The parent element where each of the data fields are created off
     * @param odt The states of transformers attached as children to the given element
     */
    private void append(Element ele, ObjectDataTransformer odt)
    {
        if(odt == null){ return;}

        String transformerType = odt.getTransformerType();
        xmlWriter.addTextNode(ele, "transformer-type", transformerType);

        String transformerValue = null;
        // Type names are compared exactly and case-sensitively. This list must stay in step with
        // getObjectDataTransformer.
        if(transformerType.equals("FIELD_NAME_OBJECT_DATA_TRANSFORMER_TYPE")){
            transformerValue = odt.getFieldName();
        }else if(transformerType.equals("GETTER_METHODS_OBJECT_DATA_TRANSFORMER_TYPE"))
        {
            transformerValue = ArrayEncoder.safeStringArrayToString(odt.getObjectStateGetterMethods());
        }else if(transformerType.equals("SIMPLE_CLASS_NAME_OBJECT_DATA_TRANSFORMER_TYPE")
                || transformerType.equals("TO_STRING_OBJECT_DATA_TRANSFORMER_TYPE"))
        {
            // No transformer data to replace object contents
        }else if(transformerType.equals("USER_DEFINED_NAME_OBJECT_DATA_TRANSFORMER_TYPE"))
        {
            transformerValue = odt.getUserDefinedName();
        }else if(transformerType.equals("REGEX_OBJECT_DATA_TRANSFORMER_TYPE"))
        {
            transformerValue = odt.getRegex();
        }else
        {
            // Unknown types abort the write rather than dropping the transformer.
            throw new IllegalArgumentException("transformer type "+transformerType+" not supported");
        }

        // Types without a value write no transformer-value tag.
        if(transformerValue != null)
        {
            xmlWriter.addTextNode(ele, "transformer-value", transformerValue);
        }
    }

    /**
     * Creates an object data transformer from the <code>transformer-type</code> tag under the parent element.
     *
     * @param parent The parent of the transformer tag nodes
     * @return A non null object data transformer which contains the state of the data transformer described in the XML under the parent element
     */
    protected ObjectDataTransformer getObjectDataTransformer(Element parent)
    {
        String transformerType = XMLParseUtility.getTextForTagForElement(parent, "transformer-type");
        ObjectDataTransformer transformer = new ObjectDataTransformer();
        //Old data block
        if(StringUtils.isBlank(transformerType))
        {
            // A blank transformer-type means the older layout. use-string=true maps to TO_STRING;
            // anything else, including a missing use-string, maps to GETTER_METHODS with the
            // object-state-getter-methods list. The method therefore always returns a transformer
            // with a type set.
            transformer.setUseToString(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parent, "use-string")));

            if(!transformer.isUseToString())
            {
                transformer.setObjectStateGetterMethods(ArrayEncoder.safeStringToStringArray(XMLParseUtility.getTextForTagForElement(parent, "object-state-getter-methods")));
                transformerType = "GETTER_METHODS_OBJECT_DATA_TRANSFORMER_TYPE";
            }else
            {
                transformerType = "TO_STRING_OBJECT_DATA_TRANSFORMER_TYPE";
            }
            transformer.setTransformerType(transformerType);
        }else
        {
            transformer.setTransformerType(transformerType);

            String transformerValue = XMLParseUtility.getTextForTagForElement(parent, "transformer-value");

            // A missing transformer-value leaves the type-specific field null.
            if(transformerType.equals("FIELD_NAME_OBJECT_DATA_TRANSFORMER_TYPE")){
                transformer.setFieldName(transformerValue);
            }else if(transformerType.equals("GETTER_METHODS_OBJECT_DATA_TRANSFORMER_TYPE"))
            {
                transformer.setObjectStateGetterMethods(ArrayEncoder.safeStringToStringArray(transformerValue));
            }else if(transformerType.equals("SIMPLE_CLASS_NAME_OBJECT_DATA_TRANSFORMER_TYPE")
                    || transformerType.equals("TO_STRING_OBJECT_DATA_TRANSFORMER_TYPE"))
            {
                // No transformer data to replace object contents
            }else if(transformerType.equals("USER_DEFINED_NAME_OBJECT_DATA_TRANSFORMER_TYPE"))
            {
                transformer.setUserDefinedName(transformerValue);
            }else if(transformerType.equals("REGEX_OBJECT_DATA_TRANSFORMER_TYPE"))
            {
                transformer.setRegex(transformerValue);
            }else
            {
                // Unknown types abort the read.
                throw new IllegalArgumentException("transformer type "+transformerType+" not supported");
            }
        }

        return transformer;
    }

    /**
     * Method called before an object is written out to XML
     *
     * @param parentEle The root element from which all other nodes appended to will derive from as the first parent
     * @param object The configuration object whose state is written into the given XML element by various means
     */
    protected void onConfigObjectExport(Element parentEle, APersistentObject object) throws Exception{

    }

    /**
     * Method called on an object's configuration has been read from element into it
     * @param parentEle The source of information about the object
     * @param object The object whose state has been now set from elements via an XML reader
     */
    protected void onConfigObjectImport(Element parentEle, APersistentObject object, StringBuilder stringBuilder) throws Exception{

    }

    public void onConfigObjectImport(Element parentEle, long legacyAppId, MDSConfigImportFilter mdsConfigImportFilter ,Config.RuleScopeSummaryMappingArr ruleScopeSummaryMappingArr , StringBuilder errorLogs){

    }

    /**
     * Method called when another object's xml reader is done reading an object
     *
     * @param parent The source of information about the object
     * @param object The object just read into memory
     * @throws Exception
     */
    protected void onConfigObjectImportComplete(Element parent, APersistentObject object) throws Exception
    {
    }

    /**
     * Writes an instrumentation point into the root element using the give instrumentation point definition
     *
     * @param ip The definition of a newly created instrumentation point
     * @param parent The root element to attach the XML representation of the state of the given instrumentation point
     * @throws ServerException
     */
    protected final void appendInstrumentationPoint(InstrumentationPoint ip, Element parent) throws ServerException
    {
        Element ipEle = xmlWriter.createElement("instrumentation-point", parent);
        appendPOJODefinition(ipEle, ip.getMethodDefinition());
        xmlWriter.addTextNode(ipEle, "apply-to-all-bts", ip.isApplyForAllTransactions());
        appendMethodInvocationDataGathererConfigs(ipEle, ip.getDataGathererConfigurations());
        appendBTs(ip, ipEle);
        appendInfoPointMetricDefinitions(ipEle, ip.getCustomMetricDefinitions());
    }

    private void appendBTs(InstrumentationPoint ip, Element ipEle) throws ServerException
    {
        Element btsEle = xmlWriter.createElement("business-transactions", ipEle);
        appendBTs(btsEle, ip.getBusinessTransactionIds());
    }

    /**
     * Appends the business transactions affected by the element parent node. The BTs are contained under a parent element called <code>business-transactions</code>
     * which has <code>business-transaction</code> children.
     * 
     * @param parentElement parent element of the BTs
     * @param btIds id of business transactions affected
     * @throws ServerException 
     */
    protected void appendAffectedBTs(Element parentElement, long... btIds) throws ServerException
    {
        Element btsEle = xmlWriter.createElement("business-transactions", parentElement);
        appendBTs(btsEle, btIds);
    }

    /**
     * Appends the business transactions affected by the element parent node.
     *
     * @param parentEle parent element wrapping the <code>business-transaction</code> elements
     * @param btIds id of business transactions affected
     * @throws ServerException 
     */
    protected void appendBTs(Element parentEle, long... btIds) throws ServerException
    {
        // The same registry key holds different map shapes depending on direction. When writing,
        // the BusinessTransaction map is keyed by BT id with BT values, and the
        // ApplicationComponent map is keyed by component id with name values. When reading (see
        // getBTIds), the BusinessTransaction map goes from BT name to component name to id. Both
        // compile only because the registry uses raw Map, so a registry filled for reading must
        // not be passed to a writer, or the other way round.
        Map<Long, BusinessTransaction> btIdToBT = registry.get(BusinessTransaction.class);
        Map<Long, String> compMap = registry.get(ApplicationComponent.class);
        for(long btId : btIds)
        {
            BusinessTransaction bt = null;
            // A missing or empty registry map falls through to the service lookup below.
            if ( null != btIdToBT && !btIdToBT.isEmpty() )
            {
                bt = btIdToBT.get(btId);
            }
            
             if(bt == null) // fallback if registry is empty or BT is not in the map
             {
                bt = (BusinessTransaction)this.btService.getBusinessTransactionObjectNoPermCheck(btId);
                if (bt == null)
                {
                    throw new ObjectNotFoundException("Cannot find a BusinessTransaction with the id: " + btId);
                }
            }

            // The BT name is the text and the owning component the attribute; getBTIds reads them
            // the same way.
            Element btEle = xmlWriter.addTextNode(parentEle, "business-transaction", bt.getName());
            String compName = null;
            
            // A missing or empty component map falls through to a lookup by id.
            if ( null != compMap && !compMap.isEmpty() )
            {
               compName = compMap.get(bt.getComponentId());
            }
            
            if(compName == null)
            {
                ApplicationComponent component = this.appComponentManager.getApplicationComponentById(bt.getComponentId());
                if(component == null)
                {
                    // A BT whose component cannot be found aborts the export.
                    throw new ObjectNotFoundException("Cannot find an ApplicationComponent with the id: " + bt.getComponentId());
                }
                compName = component.getName();
            }
            btEle.setAttribute("application-component", compName);
        }
    }

    /**
     * Writes out a list of info point metric definitions states. For a definition, which has a name, rollup type, and an optional method invocation data gathered
     * state is written. 
     * 
     * @param parent The parent of the definitions
     * @param definitions The states of the definitions that will be written
     */
    protected void appendInfoPointMetricDefinitions(Element parent, InfoPointMetricDefinition... definitions)
    {
        // definitions must not be null.
        for(InfoPointMetricDefinition definition : definitions)
        {
            Element definitionEle = xmlWriter.createElement("info-point-metric-definition", parent);
            xmlWriter.addTextNode(definitionEle, "name", definition.getName());
            xmlWriter.addTextNode(definitionEle, "rollup-type", definition.getMetricTimeRollupType());
            if(definition.getMethodDataGathererConfig() != null)
            {
                // Only one transformer is written, under method-parameter-transformer;
                // getInfoPointMetricDefinitions reads back the first.
                appendMethodInvocationDataGathererConfigs(definitionEle, "method-parameter-transformer", definition.getMethodDataGathererConfig());
            }
        }

    }

    /**
     * Reads an instrumentation point from the <code>instrumentation-point</code> tag from the given parent. 
     * 
     * @param parent The parent containing an instrumentation point
     * @return An instrumentation point state read from the given XML. If the instrumentation point is not found in the parent, null will be returned.
     */
    protected final InstrumentationPoint getInstrumentationPoint(Element parent)
    {
        InstrumentationPoint ip = new InstrumentationPoint();
        Element ipEle = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "instrumentation-point");
        // A missing instrumentation-point gives null.
        if(ipEle == null){
            return null;
        }
        ip.setMethodDefinition(getPOJOMethodDefinitionFromParent(ipEle));
        ip.setApplyForAllTransactions(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(ipEle, "apply-to-all-bts")));
        ip.setDataGathererConfigurations(getMethodDataGathererConfigs(ipEle));
        ip.setBusinessTransactionIds(getBTIds(ipEle));
        ip.setCustomMetricDefinitions(getInfoPointMetricDefinitions(ipEle));
        return ip;
    }
    
    /**
     * Get list of BT ids from the <code>business-transactions</code> tag from the given parentEle.
     * 
     * @param parentEle parent element
     * @return An array of the returned BT ids from the given XML.
     */
    protected long[] getBTIds(Element parentEle)
    {
        Collection<Element> btEles = XMLParseUtility.getListofElements(parentEle, "business-transactions", "business-transaction");
        return getBTIds(btEles);
    }

    /**
     * Gets the long array of BT IDs found in the elements of <code>btEles</code>.
     * The name of a BT is the element's text content. The attribute
     * <code>application-component</code> is used to specify the owning component.
     * 
     * @param btEles The BT elements where each element contains the name of the BT
     * @return An array of BT IDs. If the BT name cannot be found, then the resulting list will not have an entry for it. 
     */
    protected long[] getBTIds(Collection<Element> btEles)
    {
        List<Long> btIdList = new ArrayList<Long>();
        // Map shape when reading: BT name to component name to BT id. For example, {"Checkout":
        // {"web": 12, "api": 15}} with application-component="api" gives 15. Without the attribute
        // it gives whichever of 12 or 15 the inner map iterates first. If there is no registry
        // map, the result is an empty array.
        Map<String, Map<String, Long>> map = registry.get(BusinessTransaction.class);
        if ( map != null )
        {
            for(Element bt : btEles)
            {
                String btName = bt.getTextContent();
                String btComp = bt.getAttribute("application-component");
                // Names are compared as raw text content, with no trimming. An element whose name
                // has surrounding whitespace is not found and is silently dropped from the result.
                if (map.containsKey(btName))
                {
                    long btId;
                    if(StringUtils.isEmpty(btComp))
                    {
                        // A blank or missing application-component attribute picks the first id
                        // the inner map yields. With several components owning the same BT name,
                        // the choice depends on that map's iteration order.
                        btId = map.get(btName).values().iterator().next();
                    }else
                    {
                        // When the attribute is present, that component must be a key under the BT
                        // name in the registry.
                        btId = map.get(btName).get(btComp).longValue();
                    }
                    btIdList.add(btId);
                }
            }
        }

        long[] btIds = new long[btIdList.size()];
        for(int index = 0; index < btIdList.size(); index++)
        {
            btIds[index] = btIdList.get(index).longValue();
        }
        return btIds;
    }

    /**
     * Reads an array of info point metric definitions from the <code>info-point-metric-definition</code> tags. Each node has a
     * <code>name</code> and a <code>rollup-type</code>, and optionally a <code>method-parameter-transformer</code> structure of which the first is used.
     *
     * @param parentEle The parent node of the metric definitions
     * @return An array of info point metric definitions based on information contained in the parent element
     */
    protected InfoPointMetricDefinition[] getInfoPointMetricDefinitions(Element parentEle)
    {
        List<Element> definitionEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(parentEle, "info-point-metric-definition");
        InfoPointMetricDefinition[] definitions = new InfoPointMetricDefinition[definitionEles.size()];
        int i = 0;
        for(Element definitionEle : definitionEles)
        {
            InfoPointMetricDefinition definition = new InfoPointMetricDefinition();
            definition.setName(XMLParseUtility.getTextForTagForElement(definitionEle, "name"));
            // rollup-type must be an exact MetricTimeRollupType name.
            definition.setMetricTimeRollupType(MetricTimeRollupType.valueOf(XMLParseUtility.getTextForTagForElement(definitionEle, "rollup-type")));
            MethodInvocationDataGathererConfig[] dataGathererConfigs = getMethodDataGathererConfigs(definitionEle, "method-parameter-transformer");
            // Only the first transformer is kept; none leaves the gatherer config unset.
            if(dataGathererConfigs.length > 0)
            {
                definition.setMethodDataGathererConfig(dataGathererConfigs[0]);
            }
            definitions[i++] = definition;
        }
        return definitions;
    }

    /**
     * Writes out a pojo object configuration object to the given parent.
     *
     * @param parent The parent tag which has sub-elements containing the states of the given configuration object
     * @param config The configuration to write out
     */
    protected void append(Element parent, POJOObjectConfiguration config)
    {
        Element configEle = xmlWriter.createElement("pojo-object-configuration", parent);
        String objectType = config.getObjectType();
        xmlWriter.addTextNode(configEle, "pojo-object-type", objectType);
        xmlWriter.addTextNode(configEle, "track-instance-count", config.isTrackInstanceCount());

        // The same suffix test as getPOJOObjectConfiguration, so every matching type writes its
        // static-field-definition.
        if(objectType.endsWith("STATIC_FIELD_OBJECT_TYPE"))
        {
            append(configEle, config.getClassField());
        }

        // This is written for any type whenever a method is set. The reader only picks it up for
        // the constructor, POJO method and class name types.
        appendPOJODefinition(configEle, config.getPojoMethod());

        // A null identifying name writes nothing.
        append(configEle, config.getIdentifyingName());
    }

    /**
     * @param parentEle The parent element which has a subtree containing the definition structure represented by the state of the given static field definition
     * @param def The state of the data fields under the definition which are written out as direct children of the parentEle.
     */
    private void append(Element parentEle, ClassFieldDefinition def)
    {
        Element defEle = xmlWriter.createElement("static-field-definition", parentEle);
        xmlWriter.addTextNode(defEle, "class-name", def.getClassName());
        xmlWriter.addTextNode(defEle, "static-field-name", def.getStaticFieldName());
    }

    /**
     * Reads a static field definition from the given parent element. The data field children of the parent directly represent the static field definition data fields.
     *
     * @param parent The root element containing a child definition but its data fields unnested
     * @return A class field object with class and definition names from XML
     */
    protected ClassFieldDefinition getStaticFieldDefinition(Element parent)
    {
        Element defEle = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "static-field-definition");
        if(defEle == null){
            return null;
        }
        ClassFieldDefinition def = new ClassFieldDefinition();
        def.setClassName(XMLParseUtility.getTextForTagForElement(defEle, "class-name"));
        def.setStaticFieldName(XMLParseUtility.getTextForTagForElement(defEle, "static-field-name"));
        return def;
    }

    /**
     * Reads a POJO object configuration from the parent element up the tree of data fields
     *
     * @param parent The root element containing the configuration as a subtree
     * @return A POJO object configuration with the states as read
     */
    protected POJOObjectConfiguration getPOJOObjectConfiguration(Element parent)
    {
        Element configEle = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "pojo-object-configuration");
        if (configEle == null)
        {
            return null;
        }

        POJOObjectConfiguration config = new POJOObjectConfiguration();
        config.setTrackInstanceCount(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(configEle, "track-instance-count")));
        // pojo-object-type is required; a null value fails on endsWith.
        String objectType = XMLParseUtility.getTextForTagForElement(configEle, "pojo-object-type");
        config.setObjectType(objectType);
        // Any object type ending in STATIC_FIELD_OBJECT_TYPE reads a static field definition. Only
        // the three listed types read a POJO method. Other types get neither.
        if(objectType.endsWith("STATIC_FIELD_OBJECT_TYPE"))
        {
            config.setClassField(getStaticFieldDefinition(configEle));
        }else if(objectType.equals("CONSTRUCTOR_OBJECT_TYPE")
                || objectType.equals("POJO_METHOD_OBJECT_TYPE")
                || objectType.equals("CLASS_NAME_OBJECT_TYPE"))
        {
            // class name uses this structure as well
            config.setPojoMethod(getPOJOMethodDefinitionFromParent(configEle));
        }
        // The reader always returns a transformer. When none was written, the blank
        // transformer-type sends it down the older-format path, yielding a getter-methods
        // transformer.
        config.setIdentifyingName(getObjectDataTransformer(configEle));

        return config;
    }


    /**
     * Writes <code>application-diagnostic-data</code> tags under element with given element name which acts
     * as a wrapper which is used to denote the given list of IDs represents ADDs
     *
     * @param element The XML element in which ADD elements are written under the wrapper tag
     * @param ids    The IDs of ADD elements which are look up in the controller CFG for reading out its information
     * @throws ServerException
     */
    protected final void appendADDs(Element element, long... ids) throws ServerException {
        Element subEle = xmlWriter.createElement("application-diagnostic-data-list", element);
        for(long id : ids) {
            // Every id must resolve; appendADD dereferences the result.
            ApplicationDiagnosticData data = addManager.getApplicationDiagnosticDataById(id);
            appendADD(data, subEle);
        }
    }

    /**
     * Get a list of IDs for a group of ADDs as an element with element name
     *
     * @param element The element that represents the wrapper for all ADD structures
     * @return The left to right list of resolved ADD IDs
     * @throws ServerException Thrown if any entity prerequisites for resolving the IDs are missing
     */
    protected final long[] getADDIds(Element element) throws ServerException {
        Element subEle = XMLParseUtility.getFirstDirectChildUnderWithName(element, "application-diagnostic-data-list");
        if(subEle != null) {
            List<Element> addList = XMLParseUtility.getListOfDirectSiblingsUnderWithName(subEle, "application-diagnostic-data");
            List<Long> addIdsList = new ArrayList<Long>();
            for(Element e : addList) {
                long id = getADDId(e);
                // ADDs that cannot be resolved, with an id of -1, are dropped, so the result can
                // be shorter than the element list.
                if(id != -1) {
                    addIdsList.add(id);
                }
            }
            return ArrayUtils.toPrimitive(addIdsList.toArray(new Long[addIdsList.size()]));
        }
        return null;
    }

    /**
     * Write out a given ADD to a parent XML element
     *
     * @param data     The ADD to convert into parent XML data
     * @param element The XML element to which the XML is added
     * @throws ServerException
     */
    private void appendADD(ApplicationDiagnosticData data, Element element) throws ServerException {
        Element subEle = xmlWriter.createElement("application-diagnostic-data", element);
        xmlWriter.addTextNode(subEle, "name", data.getName());
        xmlWriter.addTextNode(subEle, "type", data.getDiagnosticType());
        appendEntityDefinition(subEle, data.getEntityDefinition());
    }

    /**
     * Get the ADD ID for an XML element
     *
     * @param element The parent element of an <code>application-diagnostic-data</code> tag
     * @return The ADD id or -1 if failed to resolve entities to an ADD ID
     * @throws ServerException
     */
    protected final long getADDId(Element element) throws ServerException {
        String addName = XMLParseUtility.getTextForTagForElement(element, "name");
        if(addName != null) {
            ApplicationDiagnosticDataType type = ApplicationDiagnosticDataType.valueOf(XMLParseUtility.getTextForTagForElement(element, "type"));
            // A missing entity element or unresolved entity throws here; it does not give -1. Only
            // a missing name gives -1.
            EntityDefinition entityDefinition = getEntityDefinition(element);
            Set<Long> addIds = addManager.getADDIdsByName(entityDefinition.getEntityType(), Collections.singleton(entityDefinition.getEntityId()), type, addName);
            if(!addIds.isEmpty()) {
                // When several ADDs share the name, the first id the set yields is used.
                return addIds.iterator().next();
            }
        }
        return -1;
    }

    /**
     * Write a list of backends under an element in a <code>backend-call-info</code>
     * @param element The XML element in which the <code>backend-call-info</code> tag is appended to
     * @param ids    The list of IDs denoting every backend call info
     * @throws ServerException Thrown if there is any issue reading the backend entity objects.
     */
    protected final void appendBackends(Element element, long... ids) throws ServerException {
        //TODO: change to backend-list
        Element subEle = xmlWriter.createElement("backend-call-info-list", element);
        // The manager resolves all ids in one call; each result becomes one backend-call-info.
        UnresolvedBackendCallInfo[] callInfos = this.appComponentManager.getUnresolvedBackendCallInfosById(ids);
        for(UnresolvedBackendCallInfo callInfo : callInfos) {
            appendBackend(callInfo, subEle);
        }
    }

    /**
     * Get the entity IDs of all backends
     * @param element the element that has a list of <code>backend-call-info</code> under it
     * @return A list of entity IDs for all backend call info objects
     * @throws IllegalObjectStateException
     * @throws ObjectNotFoundException
     */
    protected final long[] getBackendIds(Element element) throws IllegalObjectStateException, ObjectNotFoundException {
        //TODO: change to backend-list
        Element subEle = XMLParseUtility.getFirstDirectChildUnderWithName(element, "backend-call-info-list");
        // Unlike getADDIds, any backend that cannot be resolved throws, so one bad entry aborts
        // the whole list.
        if(subEle != null) {
            List<Element> elements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(subEle, "backend-call-info");
            long[] backendIds = new long[elements.size()];
            int i = 0;
            for(Element e : elements) {
                // This is distinct from the two-argument getBackendIds, which reads raw numeric
                // ids.
                backendIds[i] = getBackendId(e);
                i++;
            }
            return backendIds;
        }
        return null;
    }

    /**
     * Writes out a single backend call info to an element
     *
     * @param callInfo The data describing a single backend
     * @param element  The root element to have the backend call info appended to
     * @throws ServerException
     */
    private void appendBackend(UnresolvedBackendCallInfo callInfo, Element element) throws ServerException {
        Element subEle = xmlWriter.createElement("backend-call-info", element);
        appendNodeResolutionInfo(callInfo.getResolutionInfo(), subEle);
    }

    /**
     * Get the entity ID of a backend call info element
     *
     * @param element The XML element that contains a Node Resolution Info
     * @return The entity ID of the backend call info
     * @throws ObjectNotFoundException
     * @throws IllegalObjectStateException
     */
    private long getBackendId(Element element) throws ObjectNotFoundException, IllegalObjectStateException {
        //TODO: change to backend
        Element nodeResInfo = XMLParseUtility.getFirstDirectChildUnderWithName(element, "node-resolution-info");
        if(nodeResInfo != null) {

            UnresolvedBackendCallInfo callInfo = new UnresolvedBackendCallInfo();
            // A backend is matched by application id plus exit-point type, subtype and properties.
            // The application id must already be set.
            callInfo.setApplicationId(getApplicationId());
            callInfo.setResolutionInfo(readNodeResolutionInfo(nodeResInfo));

            UnresolvedBackendCallInfoEntity entity = this.backendService.getUnresolvedBackendCallInfo(callInfo);
            if(entity != null) {
                return entity.getId();
            }
            throw new ObjectNotFoundException("Could find BackendCallInfo entity with the exit point type: " + callInfo.getResolutionInfo().getExitPointType() + " and properties: " + Arrays.toString(callInfo.getResolutionInfo().getProperties()));
        }
        throw new IllegalObjectStateException("Could not read a BackendCallInfoEntity from the config data since there is no element for the tag: " + "node-resolution-info");
    }

    /**
     * Write out a list of info points under an element in a <code>info-point-list</code>
     * @param element The XML element in which the <code>info-point-list</code> tag is appended to
     * @param ids    The list of IDs denoting every info point
     * @throws ServerException Thrown if there is any issue reading the info point entity objects.
     */
    protected final void appendInfoPoints(Element element, long... ids) throws ServerException {
        Element subEle = xmlWriter.createElement("info-point-list", element);
        for(long id : ids) {
            // Every id must resolve; appendInfoPoint dereferences the config.
            AgentSpecificInfoPointGathererConfig config = infoPointManager.getInfoPointGathererConfigById(id);
            appendInfoPoint(config, subEle);
        }
    }

    /**
     * Get the entity IDs of all info points
     * @param element the element that has a list of <code>info-point-list</code> under it
     * @return A list of entity IDs for all info points
     * @throws ServerException
     */
    protected final long[] getInfoPointIds(Element element) throws ServerException {
        Element subEle = XMLParseUtility.getFirstDirectChildUnderWithName(element, "info-point-list");
        if(subEle != null) {
            List<Element> infoPointList = XMLParseUtility.getListOfDirectSiblingsUnderWithName(subEle, "info-point");
            long[] infoPointIds = new long[infoPointList.size()];
            int i = 0;
            for(Element e : infoPointList) {
                // Any name that is missing or not found throws, so one bad entry aborts the list.
                infoPointIds[i] = getInfoPointId(e);
                i++;
            }
            return infoPointIds;
        }
        return null;
    }

    /**
     * Writes out a single info point to an element
     *
     * @param infoPoint The data describing a single info point
     * @param element  The root element to have the info point appended to
     * @throws ServerException
     */
    protected final void appendInfoPoint(InfoPointGathererConfig infoPoint, Element element) throws ServerException {
        Element subEle = xmlWriter.createElement("info-point", element);
        xmlWriter.addTextNode(subEle, "name", infoPoint.getName());
    }

    /**
     * Get the entity ID of an info point element
     *
     * @param element The XML element that contains the name of the info point
     * @return The entity ID of the info point
     * @throws ServerException
     */
    protected final long getInfoPointId(Element element) throws ServerException {
        String name = XMLParseUtility.getTextForTagForElement(element, "name");
        if(name != null) {
            // The name is looked up within the current application id.
            AgentSpecificInfoPointGathererConfig config = infoPointManager.getInfoPointGathererConfigByNameForApplication(getApplicationId(), name);
            if(config != null) {
                return config.getId();
            }
            throw new ObjectNotFoundException("Could not find InfoPoint config with the name: "+name);
        }
        throw new IllegalObjectStateException("Could not read an InfoPoint since there is no tag for element: " + "name");
    }

    /**
     * Write out a list of MobileApplications under an element in a <code>mobile-application-list</code>
     * @param element The XML element in which the <code>mobile-application-list</code> tag is appended to
     * @param ids    The list of IDs denoting every mobile application
     * @throws ServerException Thrown if there is any issue reading the mobile application entity objects.
     */
    protected final void appendMobileApplications(Element element, long... ids) throws ServerException {
        Element subEle = xmlWriter.createElement("mobile-application-list", element);
        for(long id : ids) {
            // Every id must resolve; appendMobileApplication dereferences the result.
            MobileApplication mobileApplication = mobileAppManager.getMobileApplicationById(id);
            appendMobileApplication(mobileApplication, subEle);
        }
    }

    /**
     * Get the entity IDs of all mobile applications
     * @param element the element that has a list of <code>mobile-application-list</code> under it
     * @return A list of entity IDs for all Mobile Applications
     * @throws ServerException
     */
    protected final long[] getMobileApplicationIds(Element element) throws ServerException {
        Element subEle = XMLParseUtility.getFirstDirectChildUnderWithName(element, "mobile-application-list");
        if(subEle != null) {
            List<Element> mobileApplicationList = XMLParseUtility.getListOfDirectSiblingsUnderWithName(subEle, "mobile-application");
            long[] mobileApplicationIds = new long[mobileApplicationList.size()];
            int i = 0;
            for(Element e : mobileApplicationList) {
                mobileApplicationIds[i] = getMobileApplicationId(e);
                i++;
            }
            return mobileApplicationIds;
        }
        return null;
    }

    /**
     * Writes out a single mobile application to an element
     *
     * @param mobileApplication The data describing a single mobile application
     * @param element  The root element to have the mobile application appended to
     * @throws ServerException
     */
    protected final void appendMobileApplication(MobileApplication mobileApplication, Element element) throws ServerException {
        Element subEle = xmlWriter.createElement("mobile-application", element);
        xmlWriter.addTextNode(subEle, "name", mobileApplication.getName());
    }

    /**
     * Get the entity ID of a mobile application element
     *
     * @param element The XML element that contains the name of the mobile application
     * @return The entity ID of the mobile application
     * @throws ServerException
     */
    protected final long getMobileApplicationId(Element element) throws ServerException {
        String name = XMLParseUtility.getTextForTagForElement(element, "name");
        if(name != null) {
            // The name is looked up within the current application id; an unknown name throws.
            MobileApplication mobileApplication = mobileAppManager.getMobileApplicationByName(getApplicationId(), name);
            if(mobileApplication != null) {
                return mobileApplication.getId();
            }
            throw new ObjectNotFoundException("Could not find Mobile Application with the name: "+name);
        }
        throw new IllegalObjectStateException("Could not read an Mobile Application since there is no tag for element: " + "name");
    }

    /**
     * Writes an error messages as a direct child of errors for import errors. There are no
     * attributes on the error element.
     *
     * @param errorsEle The parent element to which the error text node is added to
     * @param errorMsg The actual error
     */
    protected final void appendErrorMessage(Element errorsEle, String errorMsg){
        xmlWriter.addTextNode(errorsEle, "error", errorMsg);
    }

    /**
     * @return writer that defines the contents of the created DOM document
     */
    public XMLWriter getXmlWriter()
    {
        return xmlWriter;
    }
}
