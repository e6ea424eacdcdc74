/*
 * Moves an application's components between XML and the database. Export writes an
 * application-components element with one child per component and hands each child element to the
 * nested-section readers. Import either saves components one by one through the component manager
 * or, when batch import is allowed, builds entity wrappers for the components and all their
 * sub-configurations; postCreate then finishes the work once the batch is persisted. All readers
 * share the registry map keyed by class, and each import or export entry point replaces the
 * ApplicationComponent entry so that later lookups resolve names and ids.
 * onConfigObjectImportComplete is a second pass that reads the Workflow entry of the registry to
 * attach scale-up and scale-down workflow ids to components that already exist.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.AgentConfiguration;
import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceHierarchicalConfiguration;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentVisualization;
import com.fenvetra.ee.controller.api.dto.ComponentType;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HealthMetricDefinition;
import com.fenvetra.ee.controller.api.dto.Workflow;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IComponentTypeManager;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.batchimport.batchutil.BatchImportUtil;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.beans.model.IApplicationBatchImportManagerInternal;
import com.fenvetra.ee.controller.beans.model.IHealthMetricDefinitionManagerInternal;
import com.fenvetra.ee.controller.beans.util.ReflectionUtility;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.HealthMetricDefinitionEntity;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;

public class ApplicationComponentReader extends AConfigObjectXMLReader
        implements IApplicationBatchReader
{
    /**
     * These collaborators are fetched from the global bean context in field initializers, so every
     * new reader instance looks them up once while it is being constructed.
     */
    private final IComponentTypeManager componentTypeManager = ContextImpl.getInstance().getGlobalBeanInstance(
            IComponentTypeManager.class);
    private final IApplicationBatchImportManagerInternal appBatchMgr = ContextImpl.getInstance().getGlobalBeanInstance(
            IApplicationBatchImportManagerInternal.class);
    private final IHealthMetricDefinitionManagerInternal healthMetricManager = ContextImpl.getInstance()
            .getGlobalBeanInstance(IHealthMetricDefinitionManagerInternal.class);
    /**
     * Child readers for the sections nested under each application-component element. Each one
     * gets the same context, writer, registry map and logger as this reader, so entries that any
     * of them puts into the registry are visible to all the others.
     */
    private final EntryMatchPointConfigReader empConfigReader;
    private final BusinessTransactionReader btReader;
    private final MemoryConfigurationReader memConfigReader;
    private final BackendMatchPointConfigReader bmpcReader;
    private final AgentConfigurationReader agentConfigReader;
    private final AnalyticsDynamicServiceConfigReader analyticsDynamicServiceConfigReader;
    private final ApplicationComponentNodeReader nodeReader;
    /**
     * Shared with the child readers. It turns entities into batch wrappers, records entities in
     * the batch import data and writes to the batch import log.
     */
    private BatchImportUtil mySQLBatchUtil;

    public ApplicationComponentReader(ServletContext context, XMLWriter xmlWriter,
            Map<Class<? extends APersistentObject>, Map> registry, ILoggerWrapper logger,
            BatchImportUtil batchImportUtil) throws NamingException
    {
        // The superclass must be initialised before the child readers are built, because they are
        // given the same writer and registry that it keeps.
        super(context, xmlWriter, registry, logger);
        this.empConfigReader = new EntryMatchPointConfigReader(context, xmlWriter, registry, logger, batchImportUtil);
        this.btReader = new BusinessTransactionReader(context, xmlWriter, registry, logger, batchImportUtil);
        this.memConfigReader = new MemoryConfigurationReader(context, xmlWriter, registry, logger, batchImportUtil);
        this.bmpcReader = new BackendMatchPointConfigReader(context, xmlWriter, registry, logger, batchImportUtil);
        this.agentConfigReader = new AgentConfigurationReader(context, xmlWriter, registry, logger, batchImportUtil);
        this.analyticsDynamicServiceConfigReader = new AnalyticsDynamicServiceConfigReader(context, xmlWriter,
                registry, logger, batchImportUtil);
        // The node reader is built without the batch utility. Within this class it is called only
        // during export.
        this.nodeReader = new ApplicationComponentNodeReader(context, xmlWriter, registry, logger);
        this.mySQLBatchUtil = batchImportUtil;
    }

    /**
     * Runs after the main import. For each application-component element it finds the component
     * already saved under this application by its name tag and sets its workflow ids. The object
     * must be an Application, and its id is used as the application id for the name lookup.
     */
    @Override
    protected void onConfigObjectImportComplete(Element parent, APersistentObject object) throws Exception
    {
        ConfigObjectListenerHelper.assertAConfigObjectType(object, Application.class);
        // First get the application-components element
        Element appCompsEle = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "application-components");
        // If the XML has no application-components section, there are no components whose
        // workflows need updating.
        if (appCompsEle == null)
        {
            return;
        }
        // Now get each application-component
        List<Element> appCompEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(appCompsEle,
                "application-component");
        // A null list is treated like an empty one, so an empty section causes no updates.
        if (appCompEles != null)
        {
            for (Element appCompEle : appCompEles)
            {
                this.updateApplicationComponentWorkflows(appCompEle, object.getId());
            }
        }
    }

    /**
     * Writes to the database only when setWorkflowIdsForAppComponent reports a change. An element
     * with neither workflow tag therefore causes a lookup but no update.
     */
    private void updateApplicationComponentWorkflows(Element appCompEle, long applicationId) throws Exception
    {        
        boolean appComponentChanged = false;
        // Get the app component object
        String appComponentName = XMLParseUtility.getTextForTagForElement(appCompEle, "name");
        // The component is matched by name within this application. The instance that is returned
        // is changed in place and then passed back to the manager to be saved.
        ApplicationComponent component = appComponentManager.getApplicationComponentByName(applicationId,
                appComponentName);

        appComponentChanged = setWorkflowIdsForAppComponent(component, appCompEle);
        // Save the app component
        if (appComponentChanged)
        {
            appComponentManager.updateApplicationComponent(component);
        }
    }

    /**
     * Set workflow Ids for an app component. Throws if a referenced workflow is not in the registry.
     * @param applicationComponent
     * @param appCompEle
     * @return
     * @throws Exception
     */
    private boolean setWorkflowIdsForAppComponent(ApplicationComponent applicationComponent, Element appCompEle) throws Exception{
        // Both tags are optional. A tag that is present is resolved through the name-to-id map
        // stored under Workflow.class in the registry. For example, with "grow" mapped to 42,
        // <scaleup-workflow>grow</scaleup-workflow> sets scale-up id 42 and returns true. A name
        // with no mapping throws before anything is saved.
        boolean appComponentChanged = false;
        String scaleUpWorkflowName = XMLParseUtility.getTextForTagForElement(appCompEle, "scaleup-workflow");
        if (scaleUpWorkflowName != null)
        {
            // The registry stores ids as untyped values, so the cast to Long assumes that whoever
            // filled the Workflow map stored Long ids.
            Long scaleUpWorkflow = (Long) this.registry.get(Workflow.class).get(scaleUpWorkflowName);
            if (scaleUpWorkflow == null)
            {
                throw new IllegalArgumentException("Scale Up Workflow [" + scaleUpWorkflowName + "] is not present");
            }
            // Set it on the app component
            applicationComponent.setScaleUpWorkflowId(scaleUpWorkflow);
            appComponentChanged = true;
        }
        // Scale-down is handled independently of scale-up, so either tag, both or neither can
        // appear.
        String scaleDownWorkflowName = XMLParseUtility.getTextForTagForElement(appCompEle, "scaledown-workflow");
        if (scaleDownWorkflowName != null)
        {
            Long scaleDownWorkflow = (Long) this.registry.get(Workflow.class).get(scaleDownWorkflowName);
            if (scaleDownWorkflow == null)
            {
                throw new IllegalArgumentException("Scale Down Workflow [" + scaleDownWorkflowName + "] is not present");
            }
            // Set it on the app component
            applicationComponent.setScaleDownWorkflowId(scaleDownWorkflow);
            appComponentChanged = true;
        }
        // The result is true whenever at least one tag was present, even if the id it resolves to
        // equals the value the component already had.
        return appComponentChanged;
    }

    /**
     * Writes one application-component element per component of the application, then lets each
     * child reader add its own section inside that element. The element order in the output
     * follows the order of the calls below.
     */
    @Override
    public void onConfigObjectExport(Element parentEle, APersistentObject object) throws Exception
    {
        ConfigObjectListenerHelper.assertAConfigObjectType(object, Application.class);
        // Get all the application components and create an entry
        ApplicationComponent[] components = this.appComponentManager.getAllApplicationComponents(object.getId());
        // Now create a parent element for them
        Element appCompsEle = this.xmlWriter.createElement("application-components", parentEle);
        // Put everything in the registry
        Map<Long, String> idVsName = new HashMap<Long, String>();
        // This export map goes from id to name, the opposite direction of the name-to-id maps that
        // import registers. It is installed before the loop, so the entry exists even when there
        // are no components, and anything that reads the registry while the loop runs can map a
        // component id to its name.
        this.registry.put(ApplicationComponent.class, idVsName);
        for (ApplicationComponent appComp : components)
        {
            // Register the id
            idVsName.put(appComp.getId(), appComp.getName());
            // Add an entry for this application component
            Element appCompEle = this.xmlWriter.createElement("application-component", appCompsEle);
            // Now add specific elements for this
            // Name
            this.xmlWriter.addTextNode(appCompEle, "name", appComp.getName());
            // Description
            this.xmlWriter.addTextNode(appCompEle, "description", appComp.getDescription());
            // Component Type
            this.xmlWriter.addTextNode(appCompEle, "component-type", appComp.getComponentType().getName());
            // Now add some attributes
            this.xmlWriter.addTextNode(appCompEle, "dynamic-scaling-enabled",
                    Boolean.toString(appComp.isDynamicScalingEnabled()));
            // Check if there's a visualization
            ApplicationComponentVisualization visualization = appComp.getVisualization();
            // Visualization is optional. When present, both coordinates are written as text by
            // string concatenation and read back with Integer.parseInt on import.
            if (visualization != null)
            {
                Element vizEle = this.xmlWriter.createElement("visualization", appCompEle);
                this.xmlWriter.addTextNode(vizEle, "x-coordinate", visualization.getCoordinateX() + "");
                this.xmlWriter.addTextNode(vizEle, "y-coordinate", visualization.getCoordinateY() + "");
            }
            // The limit is written only when its flag is set. Import sets the flag whenever the
            // tag is present, so an export followed by an import keeps the difference between an
            // unset limit and a set one.
            if (appComp.isDiscoveredBTLimitSet())
            {
                this.xmlWriter.addTextNode(appCompEle, "discovered-bt-limit", appComp.getDiscoveredBTLimit());
            }
            // Giving the EMP element to this
            this.empConfigReader.onConfigObjectExport(appCompEle, appComp);
            // Any business transactions
            this.btReader.onConfigObjectExport(appCompEle, appComp);
            // Memory configuration
            this.memConfigReader.onConfigObjectExport(appCompEle, appComp);
            // Backend discovery configuration
            this.bmpcReader.onConfigObjectExport(appCompEle, appComp);
            // Any agent configurations
            this.agentConfigReader.onConfigObjectExport(appCompEle, appComp);
            // Any dynamic service configs
            this.analyticsDynamicServiceConfigReader.onConfigObjectExport(appCompEle, appComp);
            // Any node configuration
            this.nodeReader.onConfigObjectExport(appCompEle, appComp);
        }
    }

    /**
     * Create an application component
     * 
     * @param applicationId
     * @param appCompEle
     * @param nameVsId
     * @throws Exception
     */
    private void createApplicationComponent(long applicationId, Element appCompEle, Map<String, Long> nameVsId)
            throws Exception
    {
        // Generate an applicaion component from the element
        ApplicationComponent appComponent = this.generateApplicationComponentFromXmlElement(appCompEle, applicationId);
        // Save the component
        appComponent = this.appComponentManager.createApplicationComponent(appComponent);
        // Register it
        nameVsId.put(appComponent.getName(), appComponent.getId());
        // Now let the EMP config reader onConfig...
        this.empConfigReader.onConfigObjectImport(appCompEle, appComponent, null);
        // Let the BT reader onConfigObject..
        this.btReader.onConfigObjectImport(appCompEle, appComponent, null);
        // Now let the memory configuration reader handle onConfig...
        this.memConfigReader.onConfigObjectImport(appCompEle, appComponent, null);
        // Now let the backend configuration reader handle onConfig...
        this.bmpcReader.onConfigObjectImport(appCompEle, appComponent, null);
        // Now the agent configuration reader
        this.agentConfigReader.onConfigObjectImport(appCompEle, appComponent, null);
        // The component is created and recorded in nameVsId before any child reader runs, so every
        // child reader receives a component that already has its database id.
        this.analyticsDynamicServiceConfigReader.onConfigObjectImport(appCompEle, appComponent, null);
    }

    /**
     * Build an application component from the xml element
     * 
     * @param appCompEle
     * @param applicationId
     * @return
     * @throws Exception
     */
    private ApplicationComponent generateApplicationComponentFromXmlElement(Element appCompEle, long applicationId)
            throws Exception
    {
        // Builds an unsaved DTO. Both import paths use it: createApplicationComponent saves the
        // result directly, and the batch path turns it into an entity.
        ApplicationComponent appComponent = new ApplicationComponent();
        // Set the application id
        appComponent.setApplicationId(applicationId);
        // Name
        appComponent.setName(XMLParseUtility.getTextForTagForElement(appCompEle, "name"));
        // Description
        appComponent.setDescription(XMLParseUtility.getTextForTagForElement(appCompEle, "description"));
        // Component type
        String componentTypeName = XMLParseUtility.getTextForTagForElement(appCompEle, "component-type");
        // The component type is resolved by name. A name that does not resolve throws
        // IllegalArgumentException, which stops the whole import of this component.
        ComponentType componentType = this.componentTypeManager.getComponentTypeByName(componentTypeName);
        if (componentType == null)
        {
            throw new IllegalArgumentException("Encountered invalid component-type [" + componentTypeName + "]");
        }
        appComponent.setComponentType(componentType);
        // Dynamic scaling enablement
        boolean dynamicScalingEnabled = Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(appCompEle,
                "dynamic-scaling-enabled"));
        // Boolean.parseBoolean yields false for a missing tag and for any text other than "true"
        // in any letter case. A missing or misspelled value therefore leaves dynamic scaling
        // disabled.
        appComponent.setDynamicScalingEnabled(dynamicScalingEnabled);
        // Now get the visualization
        Element vizEle = XMLParseUtility.getFirstDirectChildUnderWithName(appCompEle, "visualization");
        // When the visualization element is present, both coordinate tags must parse as ints.
        // Otherwise a NumberFormatException propagates out of this method.
        if (vizEle != null)
        {
            ApplicationComponentVisualization viz = new ApplicationComponentVisualization();
            viz.setCoordinateX(Integer.parseInt(XMLParseUtility.getTextForTagForElement(vizEle, "x-coordinate")));
            viz.setCoordinateY(Integer.parseInt(XMLParseUtility.getTextForTagForElement(vizEle, "y-coordinate")));
            appComponent.setVisualization(viz);
        }
        // Discovered BT Limit
        String btLimitString = XMLParseUtility.getTextForTagForElement(appCompEle, "discovered-bt-limit");
        // For example, a tag containing "500" sets the flag and a limit of 500. A missing tag
        // leaves the flag and the limit at their defaults, and non-numeric text throws.
        if (btLimitString != null)
        {
            appComponent.setDiscoveredBTLimitSet(true);
            appComponent.setDiscoveredBTLimit(Integer.parseInt(btLimitString));
        }
        return appComponent;
    }

    /**
     * Returns null when it falls back to the one-by-one import path. Otherwise it returns the list
     * of wrappers for the components and their sub-configurations, which is empty when the XML has
     * no application-components section.
     */
    @Override
    public <T extends AEntity> List<MySQLBatchWrapper> onConfigObjectBatchImport(Element rootElement,
            MySQLBatchImportData batchImportData) throws Exception
    {
        // The application entity is needed on both paths. The fallback path uses its DTO form, and
        // the batch path attaches it as the parent of the component entities.
        ApplicationEntity application = applicationManager
                .getApplicationEntity(batchImportData.getApplicationId(), false);
        // Only the blankness of this attribute matters. DOM returns an empty string for a missing
        // attribute, which counts as blank, and the version comparison that follows uses
        // controllerVersion, not the attribute's value.
        String schemaVersion = rootElement.getAttribute("controller-version");
        if (StringUtils.isBlank(schemaVersion) || !controllerVersion.get().greaterOrEqualsTo(VERSION_3_4)) {
            importApplicationUsingHibernate(rootElement, application.toDTO());
            return null;
        }

        // Wrappers are appended in generation order: component entities first, then each kind of
        // sub-configuration.
        List<MySQLBatchWrapper> mySQLBatchWrappers = new ArrayList<>();
        Element appCompsEle = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, "application-components");
        if (appCompsEle != null) {
            // Duplicate names must be rejected before entities are generated, because the
            // generation step matches entities back to their XML elements through a map keyed by
            // component name.
            List<Element> appCompEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(appCompsEle,
                    "application-component");
            // Verify if appComponent is repeated in xml or not
            verifyUniqueAppComponentName(appCompEles);

            // Here we are generating entities for Application Components
            Map<Element, ApplicationComponentEntity> applicationComponentEntitiesMap = 
                    generateApplicationComponentEntitiesForBatchInsert(appCompEles, batchImportData, application);

            // creating mySQLBatch wrappers
            mySQLBatchUtil.createMySqlBatchWrappersFromEntities(applicationComponentEntitiesMap.values(),
                    mySQLBatchWrappers);

            // adding entities to batchImportData
            mySQLBatchUtil.addEntitiesToBatchImportData(applicationComponentEntitiesMap.values(), batchImportData);

            // Now as we have to deal with other configurations too, let the other manager handle them
            generateSubConfigsForApplicationComponentFromXML(mySQLBatchWrappers, applicationComponentEntitiesMap,
                    batchImportData, application);

        }
        // After this returns, postCreate relies on the component and business transaction entities
        // having been recorded in batchImportData.
        return mySQLBatchWrappers;
    }

    /**
     * Any failure in the one-by-one import calls onBeforeDelete for this application's id on both
     * the backend service and the component manager, and then rethrows. The original exception is
     * kept as the cause and is also appended to the message.
     */
    private void importApplicationUsingHibernate(Element rootElement, Application application) throws Exception {
        // Now simply let individual managers take care of populating their respective tables (including foreign objects)
        try{
            // A null error message builder is passed, so errors surface only as exceptions.
            onConfigObjectImport(rootElement, application, null);
        }
        catch(Exception e){
            // ROLLING BACK NEWLY CREATED APPLICATION
            Set<Long> ids = new HashSet<Long>();
            // A single-element set, because the cleanup hooks accept a collection of ids for the
            // given class.
            ids.add(application.getId());
            this.backendService.onBeforeDelete(Application.class, ids);
            appComponentManager.onBeforeDelete(Application.class, ids);
            throw new Exception("Failed while importing Application Components. " + e, e);
        }
    }

    /**
     * Appends sub-configuration wrappers to the shared list in this fixed order: health metrics,
     * entry match points, business transactions, memory, backend match points, agent
     * configurations, then analytics dynamic services. Only components present in the map are
     * processed, so components skipped as already existing get no sub-configurations.
     */
    private void generateSubConfigsForApplicationComponentFromXML(List<MySQLBatchWrapper> mySQLBatchWrappers,
            Map<Element, ApplicationComponentEntity> elementEntityMap, MySQLBatchImportData batchImportData, 
            ApplicationEntity applicationEntity)
            throws Exception
    {
        // If no application components, then we're done
        if (elementEntityMap == null || elementEntityMap.size() == 0)
        {
            return;
        }

        // HEALTH METRIC DEFINITIONS per App Component
        generateMySqlWrapperforHealthMetricRule(mySQLBatchWrappers, elementEntityMap, batchImportData);

        // Entry Match Point Definitions(EMP)
        empConfigReader.generateMySqlWrapperFromXmlElements(elementEntityMap, mySQLBatchWrappers,
                EntityType.APPLICATION_COMPONENT, batchImportData);

        // Business Transactions
        btReader.createBTEntitiesForBatchImport(elementEntityMap, mySQLBatchWrappers, batchImportData);

        // Memory Configurations per App Component
        generateMySqlWrapperForMemoryConfiguration(elementEntityMap, mySQLBatchWrappers, batchImportData);

        // Backend Match Point Configurations per App Component
        bmpcReader.generateMySqlBatchWrapperFromXmlElements(elementEntityMap,
                EntityType.APPLICATION_COMPONENT, mySQLBatchWrappers, batchImportData);
        
        //Agent Configuration per Application Component
        generateMySqlWrapperforAgentConfiguration(elementEntityMap, mySQLBatchWrappers, batchImportData, applicationEntity);
        
        //Analytics Dynamic Service Configurations per App Component
        generateMySqlWrappersForAnalyticsDynamicServiceConfigs(elementEntityMap,mySQLBatchWrappers,batchImportData);
    }


    /**
     * Get existing application component names for import to existing application
     *
     * @param applicationId
     * @param importIntoExistingApplication
     * @throws Exception
     */
    private Set<String> getExistingApplicationComponentNames(Long applicationId,
                boolean importIntoExistingApplication) throws Exception{
        // Besides returning names, this replaces the ApplicationComponent registry entry with a
        // fresh name-to-id map. The batch generation step later adds each new entity to this same
        // map.
        Set<String> existingComponentNames = new HashSet<String>();
        // Register name vs ID for the existing application components
        HashMap<String , Long> nameVsId = new HashMap<String, Long>();
        this.registry.put(ApplicationComponent.class, nameVsId);

        // When importing into an existing application, the map is seeded with the current
        // components. For example, an existing "web" with id 7 yields the set {"web"} and the
        // registry entry "web"→7. For a new application both the set and the map stay empty.
        if(importIntoExistingApplication){
            ApplicationComponent[] existingComponents = this.appComponentManager.getAllApplicationComponentsInternal(applicationId);
            for(ApplicationComponent existingComponent : existingComponents){
                existingComponentNames.add(existingComponent.getName());
                nameVsId.put(existingComponent.getName(), existingComponent.getId());
            }
        }
        return existingComponentNames;
    }

    /**
     * Generate entities for the application components that don't exist yet.
     *
     * @param appCompEles
     * @param batchImportData
     * @param applicationEntity
     * @return
     * @throws Exception
     */
    private Map<Element, ApplicationComponentEntity> generateApplicationComponentEntitiesForBatchInsert(
            Collection<Element> appCompEles, MySQLBatchImportData batchImportData, ApplicationEntity applicationEntity)
            throws Exception
    {
        // Must call getExistingApplicationComponentNames before the loop at the end, because that
        // call installs the registry map that the loop writes into.
        Long applicationId = batchImportData.getApplicationId();
        Collection<ApplicationComponent> appCompDtos = new ArrayList<ApplicationComponent>();
        Map<String, Element> tempNameVsElementMap = new HashMap<String, Element>();
        Set<String> existingComponentNames = this.getExistingApplicationComponentNames(applicationId, 
                batchImportData.isImportIntoExistingApplication());

        // converting app comps to dtos only those which donot exist
        for (Element appCompEle : appCompEles)
        {
            String compName = XMLParseUtility.getTextForTagForElement(appCompEle, "name");
            // A component whose name already exists is only logged and gets no entity. Because the
            // returned map has no entry for it, none of its sub-configurations are generated
            // either.
            if(existingComponentNames.contains(compName)){
                StringBuffer detailLog = new StringBuffer();
                detailLog.append("\nApplication Component: <").append(compName).append("> already exists. Skipping import for this component\n");
                mySQLBatchUtil.addToBatchImportLog(batchImportData.getFileToken(), detailLog.toString());
                continue;
            }
            // The full DTO is built here, so an unknown component type or an unparsable number
            // aborts the whole batch.
            ApplicationComponent component = this.generateApplicationComponentFromXmlElement(appCompEle, applicationId);
            // The returned change flag is ignored. Only the ids set on the DTO matter here, and an
            // unknown workflow name still throws.
            setWorkflowIdsForAppComponent(component, appCompEle);
            // Keyed by name so that entities, which carry no link to XML, can be matched back to
            // their elements. This relies on the uniqueness check run earlier.
            tempNameVsElementMap.put(component.getName(), appCompEle);
            appCompDtos.add(component);
        }

        // creating entites from dtos
        Collection<ApplicationComponentEntity> entities =
                this.appBatchMgr.generateEntitiesForBatchImport(appCompDtos,
                        ApplicationComponentEntity.class, Optional.of(applicationEntity));

        // Ids must be on the entities before the loop below registers them and before the
        // sub-configuration steps build EntityDefinitions from getId.
        this.appBatchMgr.setIdsFromHibernate(entities);
        // creating the application component element to ApplicationComponentEntity Map
        Map<Element, ApplicationComponentEntity> retMap = new HashMap<Element, ApplicationComponentEntity>();
        for(ApplicationComponentEntity entity : entities){
            // Each entity is matched to its source element through the name map, and the registry
            // gains name→id for each new component.
            retMap.put(tempNameVsElementMap.get(entity.getName()), entity);
            this.registry.get(ApplicationComponent.class).put(entity.getName(), entity.getId());
        }
        return retMap;
    }

    /**
     * This method generates MySqlWrappers for memory configuration
     *
     * @param elementEntityMap
     * @param mySQLBatchWrappers
     * @param batchImportData
     * @param <T>
     * @throws Exception
     */
    private <T extends AEntity> void generateMySqlWrapperForMemoryConfiguration(
            Map<Element, ApplicationComponentEntity> elementEntityMap, List<MySQLBatchWrapper> mySQLBatchWrappers,
            MySQLBatchImportData batchImportData) throws Exception
    {

        // Memory configuration is delegated entirely to its reader, which works from the same
        // element-to-entity map as the other sub-configuration steps.
        this.memConfigReader.generateMySqlWrappersForAppComponent(elementEntityMap, mySQLBatchWrappers, batchImportData);
    }

    /**
     * This method is to generate MySqlWrapper for HealthMetricDefinition
     *
     * @param mySQLBatchWrappers
     * @param elementEntityMap
     * @param batchImportData
     * @param <T>
     * @throws Exception
     */
    private <T extends AEntity> void generateMySqlWrapperforHealthMetricRule(
            List<MySQLBatchWrapper> mySQLBatchWrappers, Map<Element, ApplicationComponentEntity> elementEntityMap,
            MySQLBatchImportData batchImportData) throws Exception
    {

        // Health metric definitions are generated from each component entity by the health metric
        // manager. The XML element is not read here.
        Collection<HealthMetricDefinition> healthMetricDefinitions = new ArrayList<HealthMetricDefinition>();
        Collection<HealthMetricDefinitionEntity> allHealthMetricDefinitionEntities = new ArrayList<HealthMetricDefinitionEntity>();
        // generate healthMetricDtos from element only for created componentEntities
        for (ApplicationComponentEntity applicationComponentEntity : elementEntityMap.values())
        {
            // The DTO list is reused across components. The clear at the end of each pass is what
            // keeps one component's definitions from being turned into entities again under the
            // next component.
            healthMetricDefinitions.addAll(this.healthMetricManager
                    .generateHealthMetricDefinitionsForAppComponent(applicationComponentEntity));
            Collection<HealthMetricDefinitionEntity> healthMetricforComp =
                    this.appBatchMgr.
                            generateEntitiesForBatchImport(healthMetricDefinitions, HealthMetricDefinitionEntity.class,
                            Optional.of(applicationComponentEntity));
            // A component that yields no entities adds nothing, and a null result is tolerated.
            if (healthMetricforComp != null && healthMetricforComp.size() > 0)
            {
                allHealthMetricDefinitionEntities.addAll(healthMetricforComp);
            }
            healthMetricDefinitions.clear();
        }
        // A single call creates wrappers for the health metric entities of all components
        // together.
        this.mySQLBatchUtil.createMySqlBatchWrappersFromEntities(allHealthMetricDefinitionEntities, mySQLBatchWrappers);
    }
    
    /**
     * This method is to generate MySqlWrapper for Agent Configurations.
     * @param elementEntityMap
     * @param mySQLBatchWrappers
     * @param batchImportData
     * @param <T>
     * @throws Exception
     */
    private <T extends AEntity> void generateMySqlWrapperforAgentConfiguration(
            Map<Element, ApplicationComponentEntity> elementEntityMap,List<MySQLBatchWrapper> mySQLBatchWrappers,
            MySQLBatchImportData batchImportData,ApplicationEntity applicationEntity) throws Exception{
        // Agent configurations from every component are collected first, so that entities are
        // generated for all of them in one call.
        Collection<AgentConfiguration> agentConfigsForAllAppComp = 
                new ArrayList<AgentConfiguration>();
        // Each configuration is tied to its owning component through an EntityDefinition built
        // from the component's id. The map is a HashMap, so the order in which components are
        // visited is not fixed.
        for(Element parentEle:elementEntityMap.keySet()){
            EntityDefinition entityDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT,
                    elementEntityMap.get(parentEle).getId());
            agentConfigsForAllAppComp.addAll(this.agentConfigReader.generateAgentConfigutaionsFromElement
                    (parentEle, entityDef, batchImportData));
        }
        this.agentConfigReader.generateAgentConfigEntitiesForBatchImport(agentConfigsForAllAppComp, batchImportData,
                mySQLBatchWrappers);
    }
    
    /**
     * This method is to generate MySqlWrapper for DynamicService Configurations.
     * @param elementEntityMap
     * @param mySQLBatchWrappers
     * @param batchImportData
     * @throws Exception
     */
    private void generateMySqlWrappersForAnalyticsDynamicServiceConfigs(
            Map<Element, ApplicationComponentEntity> elementEntityMap, List<MySQLBatchWrapper> mySQLBatchWrappers,
            MySQLBatchImportData batchImportData) 
            throws Exception
    {
        // Follows the same collect-then-convert pattern as the agent configurations, except that
        // here the conversion call returns the wrappers and they are appended to the list
        // directly.
        Collection<AnalyticsDynamicServiceHierarchicalConfiguration> dynamicServiceConfigs = 
                new ArrayList<AnalyticsDynamicServiceHierarchicalConfiguration>();
        for (Element parentEle : elementEntityMap.keySet()) {
                EntityDefinition entityDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT,
                        elementEntityMap.get(parentEle).getId());
                dynamicServiceConfigs.addAll(this.analyticsDynamicServiceConfigReader.
                        generateDynamicServiceConfigsFromElement(parentEle,entityDef,batchImportData));
        }
        mySQLBatchWrappers.addAll(this.analyticsDynamicServiceConfigReader.
                generateDynamicServiceConfigEntitiesForBatchImport(dynamicServiceConfigs,batchImportData));
    }

    /**
     * The one-by-one import path. It replaces the ApplicationComponent registry entry with an
     * empty name-to-id map, which createApplicationComponent fills as each component is saved.
     */
    @Override
    public void onConfigObjectImport(Element rootElement, APersistentObject object, StringBuilder errorMessage)
            throws Exception
    {
        ConfigObjectListenerHelper.assertAConfigObjectType(object, Application.class);
        // Register name vs ID for the application components that we create
        HashMap<String, Long> nameVsId = new HashMap<String, Long>();
        this.registry.put(ApplicationComponent.class, nameVsId);
        // First get the application-components element
        Element appCompsEle = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, "application-components");
        // Each element is fully saved, along with its child sections, before the next one starts.
        // A failure partway through leaves the earlier components saved, and
        // importApplicationUsingHibernate then runs its cleanup.
        if (appCompsEle != null)
        {
            // Now get each application-component
            List<Element> appCompEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(appCompsEle,
                    "application-component");
            // Loop through them
            for (Element appCompEle : appCompEles)
            {
                // Create the component in the database
                this.createApplicationComponent(object.getId(), appCompEle, nameVsId);
            }
        }
    }
    
    /**
     * Verify if appComponentname is repeated in xml or Not
     * @param appCompEles
     * @throws ObjectAlreadyExistsException 
     */
    private void verifyUniqueAppComponentName(List<Element> appCompEles) throws ObjectAlreadyExistsException
    {
        // A null or empty list passes without any check. Names are compared exactly as read, so
        // "a", "b", "a" throws on the third element. Two elements that both lack a name tag also
        // collide, because the set holds null like any other value.
        if(appCompEles != null && appCompEles.size()>0)
        {
            Set<String> appComponentUniqueNamesForApp = new HashSet<String>();
            for (Element appCompEle : appCompEles)
            {
                String compName = XMLParseUtility.getTextForTagForElement(appCompEle, "name");
                if(appComponentUniqueNamesForApp.contains(compName))
                {
                    throw new ObjectAlreadyExistsException("Application object ApplicationComponent:"+compName+" is already present in application ");
                }
                else
                {
                    appComponentUniqueNamesForApp.add(compName);
                }
            }
        }
    }

    @Override
    public Optional<ConfigurationBatchImportType> checkIfElementExists(Element rootElement)
    {
        // Reports the application-components type only when the section exists and holds at least
        // one application-component child. An empty section counts as absent.
        Element parentEle = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, "application-components");
        if (parentEle == null)
        {
            return Optional.absent();
        }
        List<Element> configEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(parentEle,
                "application-component");
        if (configEles == null || configEles.size() == 0)
        {
            return Optional.absent();
        }
        return Optional.of(ConfigurationBatchImportType.APPLICATION_COMPONENTS);
    }

    @Override
    public <T extends AEntity> void postCreate(MySQLBatchImportData batchImportData) throws Exception
    {
        // A null batch is ignored. Business transaction metric mappings are handled before the
        // per-component processing. The component entities come from the map stored under
        // ApplicationComponentEntity.class in the batch data.
        if (batchImportData == null)
        {
            return;
        }
        this.postCreateMetricRegistrationForBT(batchImportData);
        this.postCreateProcessApplicationComponent(((Map) batchImportData.getClassToEntityDataMap()
                .get(ApplicationComponentEntity.class)).values());
    }

    // To create metric.metricDefinition, metric.bT mapping
    private void postCreateMetricRegistrationForBT(MySQLBatchImportData batchImportData) throws Exception
    {
        // Collects the business transaction entities recorded in the batch data. When there are
        // none, no metric registration or mapping write takes place.
        Collection<BusinessTransactionEntity> entities = new ArrayList<BusinessTransactionEntity>();
        Map<Long, AEntity> btMap = (Map) batchImportData.getClassToEntityDataMap().get(BusinessTransactionEntity.class);
        if (btMap == null || btMap.size() == 0)
        {
            return;
        }

        for (AEntity entity : btMap.values())
        {
            entities.add((BusinessTransactionEntity) entity);
        }
        // Metrics are registered before the mapping-table wrapper is built from the entities'
        // metrics field. That wrapper is persisted right here instead of being returned for a
        // later batch.
        btReader.registerMetricsForBTsDuringBatchImport(entities);
        Optional<MySQLBatchWrapper> wrapperData = this.mySQLBatchUtil.generateMySqlWrapperForMappingTableData(entities,
                ReflectionUtility.getFieldByName(BusinessTransactionEntity.class, "metrics"));
        // If the utility produces no wrapper, nothing is written.
        if (wrapperData.isPresent())
        {
            this.appBatchMgr.persistBatchData(Arrays.asList(wrapperData.get()));
        }
    }

    // perform operations after app comp is persisted
    private void postCreateProcessApplicationComponent(Collection<AEntity> entities) throws ServerException
    {
        // Each persisted component is passed to the manager's post-create hook one at a time. The
        // second-level cache is cleared only once, after all of them have been processed.
        for (AEntity entity : entities)
        {
            this.appComponentManager.postApplicationComponentBatchCreate((ApplicationComponentEntity) entity);
        }
        this.appComponentManager.clearSecondLevelCacheForAppComponents();

    }
}
