/*
 * Moves analytics dynamic service hierarchical configurations, each keyed by an application or
 * application component entity plus an agent type, between the config manager and XML. Export
 * writes one analytics-dynamic-service-configuration element per config, with override,
 * agent-type, enabled and agentless children. It writes them either under a config object's
 * element or as a standalone document whose root carries the schema version. Direct import reads
 * those elements back and, for each one, updates the stored config or creates it when none exists.
 * Batch import instead builds fresh config objects, skips any already stored for the application,
 * and turns the rest into MySQL batch wrappers.
 */
package com.fenvetra.ee.controller.config.xml;

import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceConfiguration;
import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceHierarchicalConfiguration;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsDynamicServiceConfigManagerInternal;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.batchimport.batchutil.BatchImportUtil;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.entity.AnalyticsDynamicServiceHierarchicalConfigEntity;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriteException;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.naming.NamingException;
import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;

/**
 * The standalone file from exportAsXml has the container element as its root, which is what
 * importFromStream expects. The object hooks and batch import instead look for the container as a
 * direct child of the element they are given.
 */
public class AnalyticsDynamicServiceConfigReader extends AConfigObjectXMLReader implements IApplicationBatchReader
{

    /**
     * Looked up once from the global bean registry in the constructor. Every read, update and
     * batch entity generation in this class goes through it.
     */
    private final IAnalyticsDynamicServiceConfigManagerInternal analyticsDynamicServiceConfigMgr;
    /**
     * Supplied by the caller and used only to log skipped configs under the batch file token and
     * to turn entities into batch wrappers.
     */
    private final BatchImportUtil sqlBatchUtil;

    public AnalyticsDynamicServiceConfigReader(ServletContext context, XMLWriter xmlWriter,
                                               Map<Class<? extends APersistentObject>, Map> registry, ILoggerWrapper logger,
                                               BatchImportUtil batchImportUtil) throws NamingException
    {
        super(context,xmlWriter,registry,logger);
        analyticsDynamicServiceConfigMgr = ContextImpl.getInstance().getGlobalBeanInstance(
                IAnalyticsDynamicServiceConfigManagerInternal.class);
        this.sqlBatchUtil = batchImportUtil;
    }

    @Override
    public void onConfigObjectExport(Element rootElement, APersistentObject object) throws ServerException
    {
        Preconditions.checkNotNull(rootElement, "rootElement can't be null");
        Preconditions.checkNotNull(object, "object can't be null");

        // The container is appended before the type check, so an object that is neither type still
        // exports an empty analytics-dynamic-service-configurations element.
        Element dynamicServiceConfigsElement = xmlWriter.createElement("analytics-dynamic-service-configurations");
        rootElement.appendChild(dynamicServiceConfigsElement);
        // Exact class comparison rather than instanceof, so a subclass of Application or
        // ApplicationComponent matches neither branch.
        if (object.getClass().equals(Application.class))
        {
            appendDynamicServiceConfigurations(dynamicServiceConfigsElement,
                    analyticsDynamicServiceConfigMgr.getHierarchicalConfigurations(new EntityDefinition(
                            EntityType.APPLICATION, object.getId())));
        }
        else if (object.getClass().equals(ApplicationComponent.class))
        {
            appendDynamicServiceConfigurations(dynamicServiceConfigsElement,
                    analyticsDynamicServiceConfigMgr.getHierarchicalConfigurations(new EntityDefinition(
                            EntityType.APPLICATION_COMPONENT, object.getId())));
        }
    }

    @Override
    public void exportAsXml(String filePath, long applicationId) throws ServerException, XMLWriteException
    {
        Preconditions.checkArgument(StringUtils.isNotBlank(filePath), "filePath can't be blank");
        Application application = applicationManager.getApplicationById(applicationId);
        // A missing application fails here, before the application id is recorded or any XML is
        // built.
        if (application == null)
        {
            throw new ObjectNotFoundException(String.format("Application id [%s] could not be found", applicationId));
        }

        setApplicationId(applicationId);

        // We always start with the controller version
        IConfigurationManager configMgr = ContextImpl.getInstance().getGlobalBeanInstance(IConfigurationManager.class);
        String schemaVersion = configMgr.getSchemaVersion();
        Element rootElement = xmlWriter.createElement("analytics-dynamic-service-configurations");
        // importFromStream reads this attribute back and passes it to parseControllerVersion.
        rootElement.setAttribute("controller-version", schemaVersion);
        xmlWriter.getDocument().appendChild(rootElement);

        // The document is built in memory and written to filePath only after every config returned
        // for the application entity has been appended.
        appendDynamicServiceConfigurations(rootElement, analyticsDynamicServiceConfigMgr
                .getHierarchicalConfigurations(new EntityDefinition(EntityType.APPLICATION, applicationId)));

        xmlWriter.saveToFile(filePath);
    }

    public void importFromStream(InputStream in, Application application, StringBuilder messageBuilder) throws ServerException,
            ParserConfigurationException, SAXException, IOException
    {
        Element rootElement = XMLParseUtility.getXmlDocumentFromInputStream(in).getDocumentElement();

        // Any document whose root is not the container itself is rejected with
        // IllegalArgumentException before anything is imported. A file whose container sits under
        // some other root is rejected this way.
        if (rootElement == null || StringUtils.isEmpty(rootElement.getTagName())
                || !rootElement.getTagName().equals("analytics-dynamic-service-configurations"))
        {
            throw new IllegalArgumentException(String.format("Invalid XML file.  Could not find root element [%s]",
                    "analytics-dynamic-service-configurations"));
        }

        String schemaVersion = rootElement.getAttribute("controller-version");
        // The parsed version is stored before any config is created.
        controllerVersion.set(parseControllerVersion(schemaVersion));
        // Configs from a standalone file are always attached to the given application entity,
        // never to a component.
        createDynamicServiceConfigurations(rootElement, new EntityDefinition(EntityType.APPLICATION, application.getId()), messageBuilder);
    }

    @Override
    public void onConfigObjectImport(Element rootElement, APersistentObject object,
                                     @Nullable StringBuilder messageBuilder) throws ServerException
    {
        Preconditions.checkNotNull(rootElement, "rootElement can't be null");
        Preconditions.checkNotNull(object, "object can't be null");

        // Only direct children of rootElement are searched, so a container nested deeper is not
        // found.
        Element dynamicServiceConfigsElement = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement,
                "analytics-dynamic-service-configurations");
        // As on export, only the exact Application and ApplicationComponent classes import
        // anything; any other object type imports nothing and raises no error.
        if (object.getClass().equals(Application.class))
        {
            createDynamicServiceConfigurations(dynamicServiceConfigsElement, new EntityDefinition(
                    EntityType.APPLICATION, object.getId()), messageBuilder);
        }
        else if (object.getClass().equals(ApplicationComponent.class))
        {
            createDynamicServiceConfigurations(dynamicServiceConfigsElement, new EntityDefinition(
                    EntityType.APPLICATION_COMPONENT, object.getId()), messageBuilder);
        }
    }

    @Override
    public List<MySQLBatchWrapper> onConfigObjectBatchImport(Element rootElement, MySQLBatchImportData batchImportData)
            throws Exception
    {
        Preconditions.checkNotNull(rootElement, "rootElement can't be null");
        Preconditions.checkNotNull(batchImportData, "batchImportData can't be null");

        // Batch import always attaches configs to the application named by batchImportData,
        // whatever object the element came from.
        Collection<AnalyticsDynamicServiceHierarchicalConfiguration> dynamicServiceConfigurations
                = generateDynamicServiceConfigsFromElement(rootElement,
                        new EntityDefinition(EntityType.APPLICATION, batchImportData.getApplicationId()),
                        batchImportData);

        // The configs are first converted to entities by the manager, then wrapped by the batch
        // util.
        return generateDynamicServiceConfigEntitiesForBatchImport(dynamicServiceConfigurations, batchImportData);
    }

    @Override
    public Optional<ConfigurationBatchImportType> checkIfElementExists(Element rootElement)
    {
        Preconditions.checkNotNull(rootElement, "rootElement can't be null");

        Element dynamicServiceConfigsElement = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement,
                "analytics-dynamic-service-configurations");

        if (dynamicServiceConfigsElement == null)
        {
            return Optional.absent();
        }

        List<Element> dynamicServiceConfigElements
                = XMLParseUtility.getListOfDirectSiblingsUnderWithName(dynamicServiceConfigsElement,
                        "analytics-dynamic-service-configuration");
        // An empty container counts as absent, so this import type is reported only when at least
        // one config element is present.
        if (dynamicServiceConfigElements != null && dynamicServiceConfigElements.size() != 0)
        {
            return Optional.of(ConfigurationBatchImportType.ANALYTICS_DYNAMIC_SERVICE_CONFIGS);
        }
        return Optional.absent();
    }

    /**
     * These configs need no work after the batch has been created.
     */
    @Override
    public void postCreate(MySQLBatchImportData batchImportData)
    {

    }

    private void appendDynamicServiceConfigurations(Element dynamicServiceConfigsElement,
                                                    AnalyticsDynamicServiceHierarchicalConfiguration[] configs)
            throws ServerException
    {
        // Each config becomes one child element, in the order the manager returns them.
        for (AnalyticsDynamicServiceHierarchicalConfiguration config : configs)
        {
            HierarchicalConfigKey key = config.getHierarchicalConfigKey();

            // override
            // agent-type
            // enabled // Boolean
            // agentless // Boolean

            Element dynamicServiceConfigElement = xmlWriter
                    .createElement("analytics-dynamic-service-configuration", dynamicServiceConfigsElement);
            // override comes from the hierarchical config itself, while enabled and agentless come
            // from its inner dynamic service config.
            xmlWriter.addTextNode(dynamicServiceConfigElement, "override", config.isOverride());
            xmlWriter.addTextNode(dynamicServiceConfigElement, "agent-type", key.getAgentType());
            AnalyticsDynamicServiceConfiguration dynamicServiceConfig = config.getDynamicServiceConfig();
            // The value is written as a primitive boolean, so import's strict true/false parse
            // accepts it. A missing inner config or enabled value is written as false.
            Boolean enabled = dynamicServiceConfig == null ? null : dynamicServiceConfig.getEnabled();
            xmlWriter.addTextNode(dynamicServiceConfigElement, "enabled", enabled == null ? false : enabled.booleanValue());
            Boolean agentless = dynamicServiceConfig == null ? null : dynamicServiceConfig.getAgentless();
            xmlWriter.addTextNode(dynamicServiceConfigElement, "agentless", agentless == null ? false : agentless.booleanValue());
        }
    }

    private void createDynamicServiceConfigurations(final Element dynamicServiceConfigsElement,
                                                    final EntityDefinition entityDef,
                                                    @Nullable StringBuilder messageBuilder) throws ServerException
    {
        final List<Element> dynamicServiceConfigElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(
                dynamicServiceConfigsElement, "analytics-dynamic-service-configuration");
        // Each element is fully parsed before the manager is touched, so a bad value throws before
        // that element is stored. Elements handled earlier in the loop stay updated.
        for (Element configElement : dynamicServiceConfigElements)
        {
            // AgentType.valueOf is case-sensitive and throws IllegalArgumentException for a name
            // that is not a constant.
            AgentType agentType = AgentType.valueOf(getTextForElement(configElement, "agent-type"));
            // override and enabled are required and strict: a missing tag or text other than true
            // or false throws.
            boolean override = parseBoolean(getTextForElement(configElement, "override"));
            boolean enabled = parseBoolean(getTextForElement(configElement, "enabled"));
            // agentless is lenient, unlike the other booleans. A missing tag or any text other
            // than true, in any case, gives false, so a file without the tag still imports.
            boolean agentless = Boolean.TRUE.toString().equalsIgnoreCase(
                    XMLParseUtility.getTextForTagForElement(configElement, "agentless"));

            HierarchicalConfigKey key = new HierarchicalConfigKey(entityDef, agentType);
            // A config already stored for this entity and agent type is updated in place, keeping
            // its other fields. A null result means a new one is built.
            AnalyticsDynamicServiceHierarchicalConfiguration config = analyticsDynamicServiceConfigMgr
                    .getHierarchicalConfiguration(key, false);
            if (config == null)
            {
                config = new AnalyticsDynamicServiceHierarchicalConfiguration();
            }
            // Key and override are set on both branches, so a newly built config carries them too.
            config.setHierarchicalConfigKey(key);
            config.setOverride(override);

            AnalyticsDynamicServiceConfiguration dynamicServiceConfig = config.getDynamicServiceConfig();
            // A stored config may lack its inner config. One is created and attached so that
            // enabled and agentless have somewhere to go.
            if (dynamicServiceConfig == null)
            {
                dynamicServiceConfig = new AnalyticsDynamicServiceConfiguration();
                config.setDynamicServiceConfig(dynamicServiceConfig);
            }
            dynamicServiceConfig.setEnabled(enabled);
            dynamicServiceConfig.setAgentless(agentless);

            // One update call per element, made whether the config was found or newly built.
            analyticsDynamicServiceConfigMgr.updateHierarchicalConfiguration(config);
        }

        if (messageBuilder != null)
        {
            // The count is of XML elements. Any bad element throws out of the loop, so reaching
            // this point means all of them were updated; three elements give "Imported [3] ...".
            int importedConfigsSize = dynamicServiceConfigElements.size();
            if (importedConfigsSize == 0)
            {
                messageBuilder
                        .append("No Analytics Dynamic Service configurations were found in the XML so no configurations were imported.\n");
            }
            else
            {
                messageBuilder.append("Imported [").append(importedConfigsSize)
                        .append("] Analytics Dynamic Service configurations successfully.\n");
            }
        }

    }

    public Collection<AnalyticsDynamicServiceHierarchicalConfiguration> generateDynamicServiceConfigsFromElement(
            Element rootElement, EntityDefinition entityDef, MySQLBatchImportData batchImportData)
            throws ServerException
    {
        // We can't import configs that already exist
        Set<String> existingDynamicServiceConfigUniqueConstraintKeys
                = generateUniqueConstraintKeysFromExistingConfigs(entityDef, batchImportData.isImportIntoExistingApplication());

        // Proceed with batch import
        Element dynamicServiceConfigsElement = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement,
                "analytics-dynamic-service-configurations");
        List<Element> dynamicServiceConfigElements
                = XMLParseUtility.getListOfDirectSiblingsUnderWithName(dynamicServiceConfigsElement,
                        "analytics-dynamic-service-configuration");
        List<AnalyticsDynamicServiceHierarchicalConfiguration> generatedDynamicServiceConfigs = new ArrayList<>();
        for (Element configElement : dynamicServiceConfigElements)
        {
            AgentType agentType = AgentType.valueOf(getTextForElement(configElement, "agent-type"));
            HierarchicalConfigKey key = new HierarchicalConfigKey(entityDef, agentType);

            // Skip existing configs
            String uniqueConstraintKey = getUniqueConstraintKeyString(
                    entityDef.getEntityType().name(), entityDef.getEntityId(), agentType.name());
            if (existingDynamicServiceConfigUniqueConstraintKeys.contains(uniqueConstraintKey))
            {
                String detailLog =
                        "\nAnalytics Dynamic Service Config already exists for Entity Type: <" +
                                entityDef.getEntityType().name() + ">, Entity Id: <" + entityDef.getEntityId()
                                + ">, Agent Type: <" + agentType.name() + ">. Skipping it";
                // A skip is only logged under the batch file token; it is not treated as an error.
                sqlBatchUtil.addToBatchImportLog(batchImportData.getFileToken(), detailLog);
                continue;
            }

            // Parsed after the skip check, so a malformed override or enabled value in a skipped
            // element does not fail the import.
            boolean override = parseBoolean(getTextForElement(configElement, "override"));
            boolean enabled = parseBoolean(getTextForElement(configElement, "enabled"));
            boolean agentless = Boolean.TRUE.toString().equalsIgnoreCase(
                    XMLParseUtility.getTextForTagForElement(configElement, "agentless"));

            // Always a fresh config rather than the stored one, and nothing is persisted here.
            AnalyticsDynamicServiceHierarchicalConfiguration config =
                    new AnalyticsDynamicServiceHierarchicalConfiguration();
            config.setHierarchicalConfigKey(key);
            config.setOverride(override);

            AnalyticsDynamicServiceConfiguration dynamicServiceConfig = new AnalyticsDynamicServiceConfiguration();
            dynamicServiceConfig.setEnabled(enabled);
            dynamicServiceConfig.setAgentless(agentless);
            config.setDynamicServiceConfig(dynamicServiceConfig);

            // The result keeps element order, with skipped elements left out.
            generatedDynamicServiceConfigs.add(config);
        }
        return generatedDynamicServiceConfigs;
    }

    public List<MySQLBatchWrapper> generateDynamicServiceConfigEntitiesForBatchImport(
            Collection<AnalyticsDynamicServiceHierarchicalConfiguration> dynamicServiceConfigs,
            MySQLBatchImportData batchImportData) throws Exception
    {
        Collection<AnalyticsDynamicServiceHierarchicalConfigEntity> dynamicServiceConfigEntities
                = analyticsDynamicServiceConfigMgr.generateHierarchicalConfigEntitiesForBatchImport
                (dynamicServiceConfigs, batchImportData);

        List<MySQLBatchWrapper> mySQLBatchWrappers = new ArrayList<>();
        // The util fills the list passed in rather than returning one.
        sqlBatchUtil.createMySqlBatchWrappersFromEntities(dynamicServiceConfigEntities, mySQLBatchWrappers);
        return mySQLBatchWrappers;
    }

    private Set<String> generateUniqueConstraintKeysFromExistingConfigs
            (EntityDefinition entityDefinition, boolean importIntoExistingApp)
    {
        Set<String> existingDynamicServiceConfigUniqueConstraintKeys = new HashSet<>();
        // Keys are gathered only for an application entity during import into an existing
        // application. Component entities and new applications get an empty set.
        if (importIntoExistingApp && entityDefinition.getEntityType() == EntityType.APPLICATION)
        {
            AnalyticsDynamicServiceHierarchicalConfiguration[] existingConfigs
                    = analyticsDynamicServiceConfigMgr.getHierarchicalConfigurations(entityDefinition);

            for (AnalyticsDynamicServiceHierarchicalConfiguration existingConfig : existingConfigs)
            {
                // The key uses the stored config's attached entity and agent type, matching the
                // entity type, id and agent type used on the import side.
                String uniqueConstraintKey = getUniqueConstraintKeyString(
                        existingConfig.getAttachedEntity().getEntityType().name(),
                        existingConfig.getAttachedEntity().getEntityId(), existingConfig.getAgentType().name());
                existingDynamicServiceConfigUniqueConstraintKeys.add(uniqueConstraintKey);
            }
        }
        return existingDynamicServiceConfigUniqueConstraintKeys;
    }

    private String getUniqueConstraintKeyString(String entityName, long entityId, String agentName)
    {
        // Plain concatenation: entity type APPLICATION and id 42 give APPLICATION42 followed by
        // the agent type name.
        return entityName + entityId + agentName;
    }

    private String getTextForElement(Element element, String tagName)
    {
        String text = XMLParseUtility.getTextForTagForElement(element, tagName);
        // A missing tag makes required fields fail with an error naming the tag, instead of being
        // read as a default.
        if (text == null)
        {
            throw new IllegalArgumentException(String.format("Could not find text for XML element [%s]", tagName));
        }
        return text;
    }

    private boolean parseBoolean(String booleanString)
    {
        // Case-insensitive, so TRUE and False both parse. Any other text, such as yes or 1,
        // throws, and so does null, since both comparisons then fail.
        if (Boolean.TRUE.toString().equalsIgnoreCase(booleanString))
        {
            return true;
        }
        else if (Boolean.FALSE.toString().equalsIgnoreCase(booleanString))
        {
            return false;
        }
        throw new IllegalArgumentException(String.format("String value [%s] could not be parsed to a boolean",
                booleanString));
    }
}
