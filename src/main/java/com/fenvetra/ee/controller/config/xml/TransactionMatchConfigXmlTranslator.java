/*
 * Moves the transaction match configuration of one application between the match-point config
 * managers and XML files, in both directions: custom match point definitions, auto-discovery
 * settings and exclude rules. Both public entry points switch on the request's config type and
 * hand off to one export or import routine per type. Every routine first builds hierarchical
 * config keys from the request: an application or component entity paired with a set of agent
 * types. It then narrows them to the key that fits an entry point type. Exports write through the
 * writer held by the instance and save it to the given file; imports parse the uploaded file and
 * update or create records. When a component has no config of its own, the app-level config is
 * copied to it first, and the overwrite flag decides what happens when an imported item's name is
 * already taken.
 */
package com.fenvetra.ee.controller.config.xml;

import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionEntryPointTypeHelper;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ExcludeRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.api.util.NameValuePairConverter;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IEntryMatchPointConfigManagerInternal;
import com.fenvetra.ee.controller.entity.NameValuePairFieldUtil;
import com.fenvetra.ee.transactiondefinition.config.BTRuleConverter;
import com.fenvetra.ee.util.JavaLogging.JavaLogger;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriteException;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class TransactionMatchConfigXmlTranslator implements ConfigXmlTranslator
{

    /**
     * Logs the messages for imported items that are skipped because of a name clash; the same text
     * also goes to the caller's StringBuilder when one is given.
     */
    private static final ILogger iLogger = new JavaLogger(Logger.getLogger(TransactionMatchConfigXmlTranslator.class.getName()));

    private final IEntryMatchPointConfigManagerInternal matchConfigManager;
    private final IApplicationComponentManagerInternal appComponentManager;
    private final IConfigurationManager configMgr;
    private final XMLWriter xmlWriter;
    /**
     * Its id is the entity id of app-level keys, the scope for component lookups by name, and the
     * source of app-level configuration copied down to components.
     */
    private final Application application;
    /**
     * When true, an imported custom match point or exclude rule replaces an existing one of the
     * same name; when false the imported one is skipped and reported.
     */
    private final boolean isOverwrite;

    /**
     * Only reachable through Builder.build, which fills in defaults before calling it.
     */
    private TransactionMatchConfigXmlTranslator(Builder builder) {
        this.application = builder.application;
        this.isOverwrite = builder.isOverwrite;
        this.matchConfigManager = builder.matchConfigManager;
        this.appComponentManager = builder.appComponentManager;
        this.configMgr = builder.configMgr;
        this.xmlWriter = builder.xmlWriter;
    }

    /**
     * The application and the overwrite flag are fixed when the builder is created; the managers
     * and the writer come in through chained setters that each return the builder.
     */
    public static class Builder {

        private final Application application;
        private final boolean isOverwrite;

        private IEntryMatchPointConfigManagerInternal matchConfigManager;

        private IApplicationComponentManagerInternal appComponentManager;

        private IConfigurationManager configMgr;
        private XMLWriter xmlWriter;

        public Builder(Application application, boolean isOverwrite) {
            this.application = application;
            this.isOverwrite = isOverwrite;
        }

        public Builder setEntryMatchPointConfigManagerInternal(IEntryMatchPointConfigManagerInternal matchConfigManager) {
            this.matchConfigManager = matchConfigManager;
            return this;
        }

        public Builder setApplicationComponentManagerInternal(IApplicationComponentManagerInternal appComponentManager) {
            this.appComponentManager = appComponentManager;
            return this;
        }

        public Builder setConfigurationManager(IConfigurationManager configMgr) {
            this.configMgr = configMgr;
            return this;
        }

        public Builder setXmlWriter(XMLWriter xmlWriter) {
            this.xmlWriter = xmlWriter;
            return this;
        }

        /**
         * Only the configuration manager and the XML writer get defaults here, the first from the
         * global bean context and the second as a new writer; the two model managers are passed on
         * exactly as they were set.
         */
        public TransactionMatchConfigXmlTranslator build() throws ParserConfigurationException {
            if (this.configMgr == null) {
                this.configMgr = ContextImpl.getInstance().getGlobalBeanInstance(IConfigurationManager.class);
            }
            if (this.xmlWriter == null) {
                this.xmlWriter = new XMLWriter();
            }
            return new TransactionMatchConfigXmlTranslator(this);
        }
    }

    /**
     * Only the CUSTOM, AUTO and EXCLUDE config types are supported; any other type raises
     * IllegalArgumentException before anything is written.
     */
    @Override
    public File exportTransactionMatchConfig(RequestInfo requestInfo, File file) throws XMLWriteException, SAXException,
            ParserConfigurationException, ServerException, IOException {
        switch (requestInfo.getConfigType()) {
            case CUSTOM:
                return exportCustomTransactionMatchConfig(requestInfo, file);
            case AUTO:
                return exportAutoDiscoveryTransactionConfig(requestInfo, file);
            case EXCLUDE:
                return exportExcludeRules(requestInfo, file);
            default:
                throw new IllegalArgumentException("Config type: " + requestInfo.getConfigType() + " does not support import/export yet.");
        }
    }

    /**
     * The checked exceptions of each import routine are wrapped in RuntimeException, so the caller
     * sees them unchecked. The StringBuilder, which collects messages about skipped items, is
     * passed to the custom and exclude imports only; the auto-discovery import reports nothing
     * into it.
     */
    @Override
    public void importTransactionConfig(RequestInfo requestInfo, FileItem fileItem, StringBuilder stringBuilder){

        switch (requestInfo.getConfigType()) {
            case CUSTOM:
                try {
                    importCustomTransactionMatchConfigs(requestInfo, fileItem, stringBuilder);
                } catch (IOException | ParserConfigurationException | SAXException | ServerException e) {
                    throw new RuntimeException(e);
                }
                break;
            case AUTO:
                try {
                    importTransactionAutoDiscoveryConfig(requestInfo, fileItem);
                } catch (IOException | ParserConfigurationException | SAXException | ServerException e) {
                    throw new RuntimeException(e);
                }
                break;
            case EXCLUDE:
                try {
                    importTransactionExcludeRules(requestInfo, fileItem, stringBuilder);
                } catch (XMLWriteException | IOException | ParserConfigurationException | SAXException | ServerException e) {
                    throw new RuntimeException(e);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown config type: " + requestInfo.getConfigType() + " in the import request.");
        }
    }

    /**
     * Works in two modes. With a config name, one definition is looked up under the key chosen by
     * the request's entry point type and written under a single custom-match-point root. Without
     * one, definitions are gathered from every key and written as custom-match-point children of a
     * custom-match-points root. The import side accepts both root shapes.
     */
    private File exportCustomTransactionMatchConfig(RequestInfo requestInfo, File file) throws ServerException,
            ParserConfigurationException, SAXException, IOException, XMLWriteException {

        List<HierarchicalConfigKey> keys = getHierarchicalConfigKeys(requestInfo);

        String configName = requestInfo.getConfigName();
        if (configName != null) {
            String type = requestInfo.getEntryPointType().getTransactionEntryPointType();
            HierarchicalConfigKey key = getHierarchicalKeyForTEPType(keys, type);
            CustomMatchPointDefinition matchDefinition = matchConfigManager.getCustomMatchPointDefinitionByName(key,
                    configName);
            // A name that is absent under the chosen key raises ObjectNotFoundException, and no
            // file is saved.
            if (matchDefinition == null) {
                throw new ObjectNotFoundException("Custom match rule with name " + configName + " has not been found.");
            }
            Element cmpEle = createRootElement(xmlWriter, "custom-match-point", configMgr);
            appendCustomMatchDefinition(xmlWriter, cmpEle, matchDefinition);
            xmlWriter.saveToFile(file.getAbsolutePath());
            return file;
        }

        List<CustomMatchPointDefinition> definitions = new ArrayList<>();
        // With several keys, for example one per agent type when neither a component nor an entry
        // point type is given, the definitions of all of them land in the same file.
        for (HierarchicalConfigKey key : keys) {
            CustomMatchPointDefinition[] result = matchConfigManager.getCustomMatchPointDefinitions(key, false);
            definitions.addAll(Arrays.asList(result));
        }

        Element root = createRootElement(xmlWriter, "custom-match-points", configMgr);
        for (CustomMatchPointDefinition definition : definitions) {
            Element cmpEle = xmlWriter.createElement("custom-match-point", root);
            appendCustomMatchDefinition(xmlWriter, cmpEle, definition);
        }
        xmlWriter.saveToFile(file.getAbsolutePath());
        return file;
    }

    /**
     * Writes the definition's scalar fields as child text nodes, then nests the rule XML produced
     * by BTRuleConverter inside a match-rule element. These tag names are exactly the ones
     * createCustomTransactionMatchConfig reads back, so renaming one here breaks round-trip
     * import.
     */
    private void appendCustomMatchDefinition(XMLWriter xmlWriter, Element element, CustomMatchPointDefinition matchDefinition)
        throws ParserConfigurationException, SAXException, IOException {

        xmlWriter.addTextNode(element, "name", matchDefinition.getName());
        xmlWriter.addTextNode(element, "business-transaction-name", matchDefinition.getBusinessTransactionName());
        xmlWriter.addTextNode(element, "entry-point", matchDefinition.getEntryPointTypeString());
        xmlWriter.addTextNode(element, "background", matchDefinition.isBackground());
        xmlWriter.addTextNode(element, "enabled", matchDefinition.isEnabled());
        Element matchRuleEle = xmlWriter.createElement("match-rule", element);
        String matchRuleXML = BTRuleConverter.getMatchRuleXML(matchDefinition);
        xmlWriter.appendElementFromXmlString(matchRuleXML, matchRuleEle);
    }

    /**
     * With an entry point type in the request, only that type's config is exported. A config name
     * then narrows the export to one exclude rule, and a missing config, an empty rule list or an
     * unknown rule name raises ObjectNotFoundException. Without an entry point type, the rules of
     * every config under every key are written. Configs without rules are skipped, so the result
     * can be a bare excludes root.
     */
    private File exportExcludeRules(RequestInfo requestInfo, File file) throws ServerException, IOException,
            ParserConfigurationException, XMLWriteException, SAXException {

        List<HierarchicalConfigKey> keys = getHierarchicalConfigKeys(requestInfo);
        Element root = createRootElement(xmlWriter, "excludes", configMgr);

        if (requestInfo.getEntryPointType() != null) {
            String type = requestInfo.getEntryPointType().getTransactionEntryPointType();
            HierarchicalConfigKey key = getHierarchicalKeyForTEPType(keys, type);
            TransactionMatchPointConfig config = matchConfigManager.getTransactionMatchPointConfigByName(key, type);
            if (config == null) {
                throw new ObjectNotFoundException("Transaction Match Point Configuration with name " + type + " does not exist.");
            }
            String ruleName = requestInfo.getConfigName();
            ExcludeRule[] excludeRules = config.getDiscoveryConfig().getExcludes();
            if (ArrayUtils.isEmpty(excludeRules)) {
                throw new ObjectNotFoundException("There are no exclude rules for the transaction match point configuration with the name: "
                        + type);
            }
            if (ruleName != null) {
                ExcludeRule returnRule = null;
                // Names are compared exactly, and the first rule with a matching name wins.
                for (ExcludeRule excludeRule : excludeRules) {
                    if (excludeRule.getName().equals(ruleName)) {
                        returnRule = excludeRule;
                        break;
                    }
                }
                if (returnRule == null) {
                    throw new ObjectNotFoundException("Exclude Rule with name " + ruleName + " does not exist.");
                }

                // The config's entry point type string is passed along because the rule converter
                // needs it to render the match rule.
                Element excludeEle = getExcludeRuleElement(returnRule, config.getEntryPointTypeString(), xmlWriter);
                root.appendChild(excludeEle);
            } else {
                for (ExcludeRule excludeRule : excludeRules) {
                    Element element = getExcludeRuleElement(excludeRule, config.getEntryPointTypeString(), xmlWriter);
                    root.appendChild(element);
                }
            }
        } else {
            List<TransactionMatchPointConfig> configs = new ArrayList<>();
            for (HierarchicalConfigKey key : keys) {
                TransactionMatchPointConfig[] transactionMatchPointConfigs = matchConfigManager
                        .getTransactionMatchPointConfigs(key, false);
                configs.addAll(Arrays.asList(transactionMatchPointConfigs));
            }
            for (TransactionMatchPointConfig config : configs) {
                ExcludeRule[] excludeRules = config.getDiscoveryConfig().getExcludes();
                if (ArrayUtils.isEmpty(excludeRules)) {
                    continue;
                }
                for (ExcludeRule excludeRule : excludeRules) {
                    Element element = getExcludeRuleElement(excludeRule, config.getEntryPointTypeString(), xmlWriter);
                    root.appendChild(element);
                }

            }
        }
        xmlWriter.saveToFile(file.getAbsolutePath());
        return file;
    }

    /**
     * Creates the exclude element detached, with the rule name as an attribute. The caller has to
     * append it to the root, or it never reaches the saved document.
     */
    private Element getExcludeRuleElement(ExcludeRule excludeRule, String type, XMLWriter xmlWriter)
            throws ParserConfigurationException, IOException, SAXException {

        Element excludeEle = xmlWriter.createElement("exclude");
        excludeEle.setAttribute("name", excludeRule.getName());
        String matchRuleStr = BTRuleConverter.getMatchRuleAsXML(excludeRule.getMatchPointRule(), type);
        xmlWriter.appendElementFromXmlString(matchRuleStr, excludeEle);
        return excludeEle;
    }

    /**
     * With an entry point type only that type's config is exported, and a missing config raises
     * ObjectNotFoundException. Otherwise the configs of all keys are collected and exported
     * together.
     */
    private File exportAutoDiscoveryTransactionConfig(RequestInfo requestInfo, File file) throws ServerException,
            ParserConfigurationException, IOException, XMLWriteException {

        List<HierarchicalConfigKey> keys = getHierarchicalConfigKeys(requestInfo);
        if (requestInfo.getEntryPointType() != null) {
            String type = requestInfo.getEntryPointType().getTransactionEntryPointType();
            HierarchicalConfigKey key = getHierarchicalKeyForTEPType(keys, type);
            TransactionMatchPointConfig config = matchConfigManager.getTransactionMatchPointConfigByName(key, type);
            if (config == null) {
                throw new ObjectNotFoundException("Cannot find an auto-detected transaction config with the name: " + type);
            }
            file = getAutoDiscoveryXML(file, config);
        } else {
            List<TransactionMatchPointConfig> configs = new ArrayList<>();
            for (HierarchicalConfigKey key : keys) {
                TransactionMatchPointConfig[] transactionMatchPointConfigs = matchConfigManager
                        .getTransactionMatchPointConfigs(key, false);
                configs.addAll(Arrays.asList(transactionMatchPointConfigs));
            }
            // When no key has any config, the varargs call receives an empty array, so the file
            // holds only the auto-discovery-config root.
            if (configs.isEmpty()) {
                file = getAutoDiscoveryXML(file);
            } else {
                TransactionMatchPointConfig[] configArray = new TransactionMatchPointConfig[configs.size()];
                file = getAutoDiscoveryXML(file, configs.toArray(configArray));
            }
        }
        return file;
    }

    /**
     * Writes one auto-discovery element per config. The properties tag appears only when the
     * naming config has properties, and discovery-resolution appears only when a naming config
     * exists. The two enabled flags are always written. updateTransactionAutoDiscovery reads these
     * same tags back.
     */
    private File getAutoDiscoveryXML(File file, TransactionMatchPointConfig... transactionMatchPointConfigs)
        throws ParserConfigurationException, IOException, XMLWriteException {

        Element topEle = createRootElement(xmlWriter, "auto-discovery-config", configMgr);
        for (TransactionMatchPointConfig transactionMatchPointConfig : transactionMatchPointConfigs) {
            Element cmpEle = xmlWriter.createElement("auto-discovery", topEle);
            String tmcName = transactionMatchPointConfig.getName();
            xmlWriter.addTextNode(cmpEle, "name", tmcName);
            DiscoveryNamingConfig namingConfig = transactionMatchPointConfig.getDiscoveryConfig().getNamingConfig();
            if (namingConfig != null) {
                if (!ArrayUtils.isEmpty(namingConfig.getProperties())) {
                    // The name/value pairs are flattened into one string, which the import side
                    // parses again with NameValuePairFieldUtil.
                    String namingSchemeProperties = NameValuePairConverter.DEFAULT_CONVERTER.convertToStringFormat(namingConfig.getProperties());
                    xmlWriter.addTextNode(cmpEle, "properties", namingSchemeProperties);
                }
                xmlWriter.addTextNode(cmpEle, "discovery-resolution", namingConfig.getNamingSchemeType());
            }
            xmlWriter.addTextNode(cmpEle, "transaction-detection-enabled", transactionMatchPointConfig.getDiscoveryConfig()
                    .isEnabled());
            xmlWriter.addTextNode(cmpEle, "enabled", transactionMatchPointConfig.isEnabled());
        }
        xmlWriter.saveToFile(file.getAbsolutePath());
        return file;
    }

    /**
     * The root must be auto-discovery-config, or an IllegalArgumentException is thrown. Every
     * child node is passed on, including whitespace text nodes, which the update method ignores.
     */
    private void importTransactionAutoDiscoveryConfig(RequestInfo requestInfo, FileItem fileItem)
            throws ServerException, SAXException, IOException, ParserConfigurationException {

        Element rootElement = XMLParseUtility.getXmlDocumentFromInputStream(fileItem.getInputStream()).getDocumentElement();
        if (StringUtils.isEmpty(rootElement.getTagName())) {
            throw new IllegalArgumentException("Cannot import the XML file with no root element.");
        }
        if (!rootElement.getTagName().equals("auto-discovery-config")) {
            throw new IllegalArgumentException("Cannot import the XML file with invalid root element: " + rootElement.getTagName());
        }
        NodeList childNodes = rootElement.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            updateTransactionAutoDiscovery(requestInfo, node);
        }
    }

    /**
     * Applies one auto-discovery element to the stored config. The entry point type from the
     * request overrides the name written in the XML.
     */
    private void updateTransactionAutoDiscovery(RequestInfo requestInfo, Node node) throws ServerException {

        if (node.getNodeType() != Element.ELEMENT_NODE) {
            return;
        }
        Element discElement = (Element) node;
        String name = XMLParseUtility.getTextForTagForElement(discElement, "name");
        String enabled = XMLParseUtility.getTextForTagForElement(discElement, "enabled");
        String transDetectionEnabled = XMLParseUtility.getTextForTagForElement(discElement, "transaction-detection-enabled");
        String discovery = XMLParseUtility.getTextForTagForElement(discElement, "discovery-resolution");
        String properties = XMLParseUtility.getTextForTagForElement(discElement, "properties");

        String type;
        if (requestInfo.getEntryPointType() != null) {
            // the entry point type from the request takes precedence over the name in the xml
            type = requestInfo.getEntryPointType().getTransactionEntryPointType();
        } else {
            type = name;
        }

        // With no entry point type in the request and no name tag in the element, there is nothing
        // to look up, so the import stops here.
        if (type == null) {
            throw new IllegalArgumentException("Cannot import the auto discovery config since there is no entry point of type: "
                    + name);
        }

        List<HierarchicalConfigKey> keys = getHierarchicalConfigKeys(requestInfo);
        List<HierarchicalConfigKey> finalKeys = new ArrayList<>();
        // Narrowing happens only when the type came from the XML name and several keys exist. For
        // example, a request with neither component nor entry point type yields one key per
        // fallback agent type, and only the one relevant to the named type is updated. When the
        // request carries an entry point type, every key built from it is updated.
        if (requestInfo.getEntryPointType() == null && keys.size() > 1) {
            finalKeys.add(getHierarchicalKeyForTEPType(keys, type));
        } else {
            finalKeys.addAll(keys);
        }

        for (HierarchicalConfigKey key : finalKeys) {
            TransactionMatchPointConfig config = matchConfigManager.getTransactionMatchPointConfigByName(key, type);
            // A component with no config of its own first gets a copy of the app-level config for
            // the same agent type. The lookup is then repeated, so the update lands on the
            // component's own copy.
            if (config == null && key.getAttachedEntity().getEntityType() == EntityType.APPLICATION_COMPONENT) {
                HierarchicalConfigKey srcKey = createAppLevelHierarchicalConfigKey(application, key.getAgentType());
                matchConfigManager.copyEntryMatchPointConfiguration(srcKey, key);
                config = matchConfigManager.getTransactionMatchPointConfigByName(key, type);
            }
            if (config == null) {
                throw new ObjectNotFoundException("Could not find transaction match config with the name: " + type);
            }
            DiscoveryNamingConfig namingConfig = config.getDiscoveryConfig().getNamingConfig();
            if (namingConfig == null) {
                namingConfig = new DiscoveryNamingConfig();
            }
            // The naming scheme type and the enabled flag are always overwritten. Boolean.valueOf
            // yields false for a missing or non-"true" text, so an element without an enabled tag
            // disables the config.
            namingConfig.setNamingSchemeType(discovery);
            config.setEnabled(Boolean.valueOf(enabled));
            // Properties and the transaction detection flag change only when their tags are
            // present, so omitting them keeps the stored values.
            if (properties != null) {
                NameValuePair[] parsedNameValuePairs = NameValuePairFieldUtil.parseAndInternNameValuePairs(properties);
                namingConfig.setProperties(parsedNameValuePairs);
            }
            if (transDetectionEnabled != null) {
                config.getDiscoveryConfig().setEnabled(Boolean.valueOf(transDetectionEnabled));
            }
            // The naming config is set back explicitly because it may be the new one created above
            // rather than the stored one.
            config.getDiscoveryConfig().setNamingConfig(namingConfig);
            matchConfigManager.updateTransactionMatchPointConfig(config);
        }
    }

    /**
     * Builds the app-level source key that component-level configuration is copied from. The agent
     * type must match the target key so that the copy covers the same runtime.
     */
    private HierarchicalConfigKey createAppLevelHierarchicalConfigKey(Application application, AgentType agentType) {

        HierarchicalConfigKey srcKey = new HierarchicalConfigKey();
        srcKey.setAttachedEntity(new EntityDefinition(EntityType.APPLICATION, application.getId()));
        srcKey.setAgentType(agentType);
        return srcKey;
    }

    /**
     * Merges exclude rules from the uploaded XML into one entry point type's config. Nothing is
     * changed when the request has no entry point type. As with auto-discovery, a component
     * without config first receives a copy of the app-level config.
     */
    private void importTransactionExcludeRules(RequestInfo requestInfo, FileItem fileItem, StringBuilder stringBuilder)
            throws ServerException, SAXException, IOException, ParserConfigurationException, XMLWriteException {

        Element rootElement = XMLParseUtility.getXmlDocumentFromInputStream(fileItem.getInputStream()).getDocumentElement();
        if (StringUtils.isEmpty(rootElement.getTagName())) {
            throw new IllegalArgumentException("The XML content does not have a root tag with the exclude rule name.");
        }
        List<HierarchicalConfigKey> keys = getHierarchicalConfigKeys(requestInfo);
        EntryPointType entryPointType = requestInfo.getEntryPointType();
        if (entryPointType != null) {
            String type = entryPointType.getTransactionEntryPointType();
            HierarchicalConfigKey key = getHierarchicalKeyForTEPType(keys, type);
            TransactionMatchPointConfig config = matchConfigManager.getTransactionMatchPointConfigByName(key, type);
            if (config == null && key.getAttachedEntity().getEntityType() == EntityType.APPLICATION_COMPONENT) {
                HierarchicalConfigKey srcKey = createAppLevelHierarchicalConfigKey(application, key.getAgentType());
                matchConfigManager.copyEntryMatchPointConfiguration(srcKey, key);
                config = matchConfigManager.getTransactionMatchPointConfigByName(key, type);
            }
            if (config == null) {
                throw new ObjectNotFoundException("Could not find transaction match config with the name: " + type);
            }

            // The parsed root is serialized back to a string because the converter reads exclude
            // rules from XML text. The entry point type is needed to interpret their match rules.
            ExcludeRule[] importedExcludes = BTRuleConverter.readExcludesFromXML(
                    XMLWriter.getStringRepresentationForElement(rootElement), type);
            ExcludeRule[] excludes = config.getDiscoveryConfig().getExcludes();

            // Existing rules are keyed by name; if two stored rules share a name, only the later
            // one stays in the map.
            Map<String, ExcludeRule> oldExcludeRulesMap = new HashMap<>();
            if (excludes != null) {
                for (ExcludeRule excludeRule : excludes) {
                    oldExcludeRulesMap.put(excludeRule.getName(), excludeRule);
                }
            }
            List<ExcludeRule> newRules = new ArrayList<>(Arrays.asList(importedExcludes));
            Iterator<ExcludeRule> newIter = newRules.iterator();
            // Name clashes are resolved here. With overwrite on, the imported rule takes the
            // stored rule's id and the stored one leaves the map, so it is replaced rather than
            // duplicated. With overwrite off, the imported rule is dropped and reported. Example:
            // stored {A, B}, imported {B, C}: overwrite gives A plus B with the old id plus C,
            // while no overwrite keeps the old B and adds only C.
            while (newIter.hasNext()) {
                ExcludeRule exclude = newIter.next();
                if (oldExcludeRulesMap.containsKey(exclude.getName())) {
                    if (isOverwrite) {
                        ExcludeRule actualExcludeRule = oldExcludeRulesMap.remove(exclude.getName());
                        exclude.setId(actualExcludeRule.getId());
                    } else {
                        String msg = "Not importing the exclude rule: " + exclude.getName()
                                + " since there is a rule already with the same name.";
                        iLogger.info(msg);
                        if (stringBuilder != null) {
                            stringBuilder.append(msg).append("\n");
                        }
                        newIter.remove();
                    }
                }
            }
            // Sized as the stored rules still in the map plus the surviving imported ones; the
            // stored rules come first, in HashMap iteration order.
            ExcludeRule[] newExcludes = new ExcludeRule[oldExcludeRulesMap.size() + newRules.size()];
            int i = 0;
            for (ExcludeRule excludeRule : oldExcludeRulesMap.values()) {
                newExcludes[i++] = excludeRule;
            }
            for (ExcludeRule exclude : newRules) {
                newExcludes[i++] = exclude;
            }
            config.getDiscoveryConfig().setExcludes(newExcludes);
            matchConfigManager.updateTransactionMatchPointConfig(config);
        }
    }

    /**
     * Accepts either a custom-match-points root holding several definitions or a single
     * custom-match-point root, which are the two shapes the export writes. Any other root tag is
     * rejected.
     */
    private void importCustomTransactionMatchConfigs(RequestInfo requestInfo, FileItem fileItem, StringBuilder stringBuilder)
            throws IOException, ParserConfigurationException, SAXException, ServerException {

        Element rootElement = XMLParseUtility.getXmlDocumentFromInputStream(fileItem.getInputStream()).getDocumentElement();
        if (StringUtils.isEmpty(rootElement.getTagName())) {
            throw new IllegalArgumentException("Cannot import an invalid XML file without root element.");
        }

        if (rootElement.getTagName().equals("custom-match-points")) {
            // getElementsByTagName matches descendants at any depth, not just direct children of
            // the root.
            NodeList nodeList = rootElement.getElementsByTagName("custom-match-point");
            for (int i = 0; i < nodeList.getLength(); i++) {
                createCustomTransactionMatchConfig(requestInfo, (Element) nodeList.item(i), stringBuilder);
            }
        } else if (rootElement.getTagName().equals("custom-match-point")) {
            createCustomTransactionMatchConfig(requestInfo, rootElement, stringBuilder);
        } else {
            throw new IllegalArgumentException("Cannot import custom transaction match configs from the XML since the root tag: "
                    + rootElement.getTagName() + " is unknown.");
        }
    }

    /**
     * A single key is returned whatever the type. With several keys, the first one in list order
     * whose agent type is among the type's relevant runtimes is chosen. An empty list, or no
     * match, raises IllegalArgumentException.
     */
    private HierarchicalConfigKey getHierarchicalKeyForTEPType(List<HierarchicalConfigKey> keys, String type) {

        if (keys.size() == 1) {
            return keys.get(0);
        } else if (keys.size() > 1) {
            Set<AgentType> agentTypes = TransactionEntryPointTypeHelper.getRelevantAgentRuntimes(type);
            for (HierarchicalConfigKey k : keys) {
                if (agentTypes.contains(k.getAgentType())) {
                    return k;
                }
            }
        }
        throw new IllegalArgumentException("Could not find a HierarchichalKey for the TransactionEntryPointType: " + type);
    }

    /**
     * Creates one custom match point definition from its XML element, or replaces an existing one.
     * The element must have a match-rule child; if there is none, iterator().next() throws before
     * any change is made.
     */
    private void createCustomTransactionMatchConfig(RequestInfo requestInfo, Element rootElement, StringBuilder stringBuilder)
            throws ServerException {

        String name = XMLParseUtility.getTextForTagForElement(rootElement, "name");
        String btName = XMLParseUtility.getTextForTagForElement(rootElement, "business-transaction-name");
        String entryPointType = XMLParseUtility.getTextForTagForElement(rootElement, "entry-point");
        String background = XMLParseUtility.getTextForTagForElement(rootElement, "background");
        String enabled = XMLParseUtility.getTextForTagForElement(rootElement, "enabled");
        Element ruleElement = XMLParseUtility.getListOfDirectSiblingsUnderWithName(rootElement, "match-rule").iterator().next();

        List<HierarchicalConfigKey> keys = getHierarchicalConfigKeys(requestInfo);
        // The entry-point tag is required because both the key choice and the rule parsing depend
        // on it.
        if (entryPointType == null) {
            throw new IllegalArgumentException("Cannot import the custom transaction config for unknown entry point type:"
                    + entryPointType);
        }
        HierarchicalConfigKey key = getHierarchicalKeyForTEPType(keys, entryPointType);
        // clone app level cmds
        CustomMatchPointDefinition[] cmds = matchConfigManager.getCustomMatchPointDefinitions(key, false);
        // When a component has no custom definitions yet, the app-level set for that agent type is
        // copied in first. The import then adds to the inherited definitions instead of replacing
        // them with just this one.
        if (ArrayUtils.isEmpty(cmds) && key.getAttachedEntity().getEntityType() == EntityType.APPLICATION_COMPONENT) {
            HierarchicalConfigKey srcKey = createAppLevelHierarchicalConfigKey(application, key.getAgentType());
            matchConfigManager.copyEntryMatchPointConfiguration(srcKey, key);
        }
        CustomMatchPointDefinition cmd = matchConfigManager.getCustomMatchPointDefinitionByName(key, name);
        // The clash check uses the name from the XML. A config name given in the request replaces
        // the name only further down, so it is never checked for a clash.
        if (cmd != null && !isOverwrite) {
            String msg = "Not importing the custom match config: " + name + " since there is already a config with the same name.";
            iLogger.info(msg);
            if (stringBuilder != null) {
                stringBuilder.append(msg).append("\n");
            }
            return;
        }

        // The rule is the first element child of match-rule; text and whitespace nodes are
        // skipped. If no element child exists, null is handed to the converter.
        Element childElement = null;
        NodeList childNodes = ruleElement.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            if (node.getNodeType() == Element.ELEMENT_NODE) {
                childElement = (Element) node;
                break;
            }
        }
        IMatchPointRule matchRule = BTRuleConverter.readFromXmlElement(entryPointType, childElement);
        if (requestInfo.getConfigName() != null) {
            name = requestInfo.getConfigName();
        }

        CustomMatchPointDefinition definition = createCMPDObject(name, btName, background, enabled, entryPointType, key, matchRule);
        // The existing definition is deleted only after the new one has been fully built and its
        // rule parsed, so a parse failure leaves the old definition in place.
        if (cmd != null) {
            matchConfigManager.deleteCustomMatchPointDefinitionById(new long[] { cmd.getId() });
        }
        matchConfigManager.createCustomMatchPointDefinition(definition);
    }

    /**
     * The entity and agent type are taken from the key, which ties the new definition to the same
     * scope that was searched for clashes. Boolean.parseBoolean turns a missing flag, or any text
     * other than "true" in any case, into false.
     */
    private CustomMatchPointDefinition createCMPDObject(String name, String btName, String background, String enabled,
                                                String entryPointType, HierarchicalConfigKey key, IMatchPointRule matchRule) {

        CustomMatchPointDefinition definition = new CustomMatchPointDefinition();
        definition.setEntryPointTypeString(entryPointType);
        definition.setMatchPointRule(matchRule);
        definition.setAttachedEntity(key.getAttachedEntity());
        definition.setAgentType(key.getAgentType());
        definition.setName(name);
        definition.setBusinessTransactionName(btName);
        definition.setBackground(Boolean.parseBoolean(background));
        definition.setEnabled(Boolean.parseBoolean(enabled));
        return definition;
    }

    /**
     * Resolves the request's scope into one key per agent type, and all the keys share a single
     * EntityDefinition instance. Without a component name the entity is the application. With one,
     * the component is looked up in this application and its agent type is kept, and an unknown
     * name raises ObjectNotFoundException.
     */
    private List<HierarchicalConfigKey> getHierarchicalConfigKeys(RequestInfo requestInfo) throws ServerException {

        EntityDefinition attachedEntity = new EntityDefinition();
        AgentType agentType = null;
        if (requestInfo.getComponentOrScopeName() == null) {
            attachedEntity.setEntityType(EntityType.APPLICATION);
            attachedEntity.setEntityId(application.getId());
        } else {
            attachedEntity.setEntityType(EntityType.APPLICATION_COMPONENT);
            ApplicationComponent component = appComponentManager.getApplicationComponentByName(application.getId(),
                    requestInfo.getComponentOrScopeName());
            if (component == null) {
                throw new ObjectNotFoundException("Application Component with the name " + requestInfo.getComponentOrScopeName()
                        + " does not exist.");
            }
            attachedEntity.setEntityId(component.getId());
            agentType = component.getComponentType().getAgentType();
        }
        List<HierarchicalConfigKey> keys = new ArrayList<>();

        Set<AgentType> agentTypes;
        // Agent types are chosen in this order: the runtimes relevant to the request's entry point
        // type; otherwise the component's own agent type, giving one key; otherwise the fixed list
        // of twelve below, for an app-level request without a type.
        if (requestInfo.getEntryPointType() != null) {
            agentTypes = TransactionEntryPointTypeHelper.getRelevantAgentRuntimes(requestInfo.getEntryPointType()
                    .getTransactionEntryPointType());
        } else if (agentType != null){
            agentTypes = new HashSet<>();
            agentTypes.add(agentType);
        } else {
            agentTypes = new HashSet<>();
            agentTypes.add(AgentType.APP_AGENT);
            agentTypes.add(AgentType.PHP_APP_AGENT);
            agentTypes.add(AgentType.DOT_NET_APP_AGENT);
            agentTypes.add(AgentType.NODEJS_APP_AGENT);
            agentTypes.add(AgentType.NATIVE_APP_AGENT);
            agentTypes.add(AgentType.NATIVE_SDK);
            agentTypes.add(AgentType.NATIVE_DYNAMIC);
            agentTypes.add(AgentType.NATIVE_WEB_SERVER);
            agentTypes.add(AgentType.GOLANG_SDK);
            agentTypes.add(AgentType.WMB_AGENT);
            agentTypes.add(AgentType.PYTHON_APP_AGENT);
            agentTypes.add(AgentType.RUBY_APP_AGENT);
        }
        // For the fallback list, the key order follows HashSet iteration and is not specified.
        // getHierarchicalKeyForTEPType picks the first relevant key in that order.
        for (AgentType type : agentTypes) {
            HierarchicalConfigKey key = new HierarchicalConfigKey();
            key.setAttachedEntity(attachedEntity);
            key.setAgentType(type);
            keys.add(key);
        }
        return keys;
    }

}
