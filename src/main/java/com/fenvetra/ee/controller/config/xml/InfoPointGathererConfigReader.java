/*
 * Exports an application's info point gatherer configs to XML and creates them again from that
 * XML. On export it loads the application's configs from the manager bean and writes each one
 * under an info-point-gatherer-configs element: name, agent type, POJO method definition, metric
 * definitions, and the JSON definition converted to protobuf XML under uber-infopoint. On import
 * it reads the same elements, rebuilds each config (turning uber-infopoint XML back into JSON) and
 * creates it through the manager for the target application. The batch path also skips names the
 * application already has and writes each outcome to the batch import log under the file token. On
 * both import paths, server errors whose message starts with ID000251 are handled as a reached
 * config limit instead of a failure.
 */
package com.fenvetra.ee.controller.config.xml;

import appdynamics.pb.Instrumentation;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import com.google.common.base.Optional;
import com.googlecode.protobuf.format.JsonFormat;
import com.googlecode.protobuf.format.XmlFormat;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IInfoPointGathererConfigManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.batchimport.batchutil.BatchImportUtil;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AgentTypeUtils;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;

public class InfoPointGathererConfigReader extends AConfigObjectXMLReader implements IApplicationBatchReader {
    private static final String INFO_POINT_GATHERER_CONFIG_TAG = "info-point-gatherer-config";
    private static final String INFO_POINT_GATHERER_CONFIGS_TAG = "info-point-gatherer-configs";

    /**
     * Looked up once per reader from the global bean context; export, plain import and batch
     * import all use it.
     */
    private final IInfoPointGathererConfigManager infoPGCMgr = ContextImpl.getInstance()
            .getGlobalBeanInstance(IInfoPointGathererConfigManager.class);
    
    /**
     * Used only to append messages to the batch import log.
     */
    private final BatchImportUtil batchImportUtil;
    
    public InfoPointGathererConfigReader(ServletContext context, XMLWriter xmlWriter,
                                   Map<Class<? extends APersistentObject>, Map> registry,
                                   ILoggerWrapper logger, BatchImportUtil batchImportUtil) throws NamingException {
        super(context, xmlWriter, registry, logger);
        this.batchImportUtil = batchImportUtil;
    }

    @Override
    protected void onConfigObjectExport(Element parent, APersistentObject object) throws Exception {

        AgentSpecificInfoPointGathererConfig[] configs =
                infoPGCMgr.getAllInfoPointGathererConfigsForApplication(object.getId());
        
        // Reassigning parent nests every config inside the new container element, which is written
        // even when the array is empty.
        parent = xmlWriter.createElement(INFO_POINT_GATHERER_CONFIGS_TAG, parent);
        
        for(AgentSpecificInfoPointGathererConfig config : configs) {
            appendConfig(parent, config);
        }
    }

    private void appendConfig(Element parent, AgentSpecificInfoPointGathererConfig config) {

        // Each config gets its own element, and its fields are written as children of that
        // element, in the order that getConfig reads them back.
        parent = xmlWriter.createElement(INFO_POINT_GATHERER_CONFIG_TAG, parent);
        xmlWriter.addTextNode(parent, "name", config.getName());
        xmlWriter.addTextNode(parent, "agent-type", AgentTypeUtils.toPrettyAgentTypeString(config.getAgentType()));

        appendPOJODefinition(parent, config.getMethodDefinition());
        appendInfoPointMetricDefinitions(parent, config.getMetricDefinitions());
        appendJSONDefinition(parent, config.getJsonDefinition());
    }

    @Override
    protected void onConfigObjectImport(Element parent, APersistentObject object, StringBuilder stringBuilder) throws Exception {
        Element configsEle =
                XMLParseUtility.getFirstDirectChildUnderWithName(parent, INFO_POINT_GATHERER_CONFIGS_TAG);
        // No container element means there is nothing to import; a container with no config
        // children also imports nothing.
        if(configsEle == null) {
            return;
        }
        
        List<Element> configElements =
                XMLParseUtility.getListOfDirectSiblingsUnderWithName(configsEle, INFO_POINT_GATHERER_CONFIG_TAG);

        //once the config limit is reached, log it and skip the remaining configs
        try {
            // A limit error ends the whole loop, so configs after the one that hit the limit are
            // not attempted, unlike in the batch path.
            for(Element configEle : configElements) {
                createInfoPointGathererConfig(configEle, object.getId());
            }
        } catch (ServerException se) {
            // Any other server error is rethrown and stops the import.
            if (!se.getMessage().startsWith("ID000251")) {
                throw se;
            }
            logger.log("Limit for Info Point Config has reached.Not able to create more " +
                    " Info Point Configs for application:" + object.getId());
        }

    }

    private void createInfoPointGathererConfig(Element configElement, Long applicationId) throws Exception {
        // The config is built from XML alone; it is bound to the target application only here,
        // before creation.
        AgentSpecificInfoPointGathererConfig config = getConfig(configElement);
        config.setApplicationId(applicationId);
        config = infoPGCMgr.createInfoPointGathererConfig(config);
    }

    private AgentSpecificInfoPointGathererConfig getConfig(Element configEle) {
        AgentSpecificInfoPointGathererConfig config = new AgentSpecificInfoPointGathererConfig();
        config.setName(XMLParseUtility.getTextForTagForElement(configEle, "name"));
        config.setMethodDefinition(getPOJOMethodDefinitionFromParent(configEle));

        String type = XMLParseUtility.getTextForTagForElement(configEle, "agent-type");
		AgentType agentType;
        // A missing or empty agent-type element falls back to APP_AGENT, so such configs still
        // import.
        if(StringUtils.isEmpty(type)) {
			agentType = AgentType.APP_AGENT;
        } else {
			agentType = AgentTypeUtils.fromPrettyAgentTypeString(type);
        }
		config.setAgentType(agentType);

        config.setMetricDefinitions(getInfoPointMetricDefinitions(configEle));
        config.setJsonDefinition(getJSONDefinition(configEle));
        return config;
    }

    private void appendJSONDefinition(Element parent, String json) {
        // A null JSON definition writes no uber-infopoint element, which getJSONDefinition then
        // reads back as null.
        if(json == null) {
            return;
        }

        Instrumentation.InformationPoint.Builder infoPointBuilder = Instrumentation.InformationPoint.newBuilder();
        try {
            JsonFormat.merge(json, infoPointBuilder);
        } catch (Exception e) {
            //JSON parse errors are ignored; whatever was merged is exported
        }

        // The protobuf is printed as XML text and parsed into a separate DOM so its tree can be
        // copied into the writer's document.
        String xmlString = XmlFormat.printToString(infoPointBuilder.build());

        Document doc;
        try {
            doc = XMLParseUtility.getDocumentBuilder().parse(new InputSource(new StringReader(xmlString)));
        } catch (Exception e) {
            //skip the uber infopoint element if the generated XML cannot be parsed
            return;
        }

        Element jsonElement = xmlWriter.getDocument().createElement("uber-infopoint");
        // A deep importNode is required because a node owned by another Document cannot be
        // appended directly.
        Node jsonNode = xmlWriter.getDocument().importNode(doc.getDocumentElement(), true);
        jsonElement.appendChild(jsonNode);
        parent.appendChild(jsonElement);
    }

    private String getJSONDefinition(Element parentEle) {
        Element uberInfoPointEle = XMLParseUtility.getFirstDirectChildUnderWithName(
                parentEle, "uber-infopoint");
        if(uberInfoPointEle == null) {
            return null;
        }

        // The child is expected to be named after the InformationPoint message descriptor, which
        // is the root element name XmlFormat writes on export.
        Element infoPointEle = XMLParseUtility.getFirstDirectChildUnderWithName(
                uberInfoPointEle, Instrumentation.InformationPoint.getDescriptor().getName());

        StringWriter stringWriter = new StringWriter();
        try {
            OutputFormat format = new OutputFormat();
            // Without the declaration the string is just the element markup, which is the input
            // XmlFormat.merge parses.
            format.setOmitXMLDeclaration(true);
            XMLSerializer serializer = new XMLSerializer(stringWriter, format);
            serializer.serialize(infoPointEle);
        } catch (Exception e) {
            logger.log("could not transform uber infopoint xml config to string");
            // Serialization failure yields a null JSON definition, so the config is still created,
            // just without one.
            return null;
        }

        Instrumentation.InformationPoint.Builder infoPointBuilder = Instrumentation.InformationPoint.newBuilder();
        try {
            // The round trip is uber-infopoint XML to protobuf builder to JSON string, reversing
            // appendJSONDefinition.
            XmlFormat.merge(stringWriter.getBuffer(), infoPointBuilder);
        } catch (XmlFormat.ParseException e) {
            logger.log("could not parse uber infopoint xml config to protobuf");
            return null;
        }

        return JsonFormat.printToString(infoPointBuilder.build());
    }

	@Override
	public <T extends AEntity> List<MySQLBatchWrapper> onConfigObjectBatchImport(
			Element parentEle,
			MySQLBatchImportData batchImportData) throws Exception {
		// Unlike onConfigObjectImport, the application id comes from the batch data rather than a
		// persistent object.
		Long applicationId = batchImportData.getApplicationId();
		
	    Element configsEle = XMLParseUtility.getFirstDirectChildUnderWithName(parentEle,
			INFO_POINT_GATHERER_CONFIGS_TAG);
	    if(configsEle == null) {
	        return null;
	    }
	    
	    String[] existingInfoConfigNames = infoPGCMgr.getAllInfoPointGathererConfigNamesForApplication(applicationId);
	    // Names already stored for the application go into a set for exact-match lookups; names
	    // created during this run are not added, so repeated names within one file are each
	    // attempted.
	    Set<String> existingUniqueInfoConfigNames = new HashSet<String>(Arrays.asList(existingInfoConfigNames));
	    
	    List<Element> configElements =
	            XMLParseUtility.getListOfDirectSiblingsUnderWithName(configsEle, INFO_POINT_GATHERER_CONFIG_TAG);
	    
	    for(Element configEle : configElements) {
	    	String configName = XMLParseUtility.getTextForTagForElement(configEle, "name");
	    	// The try wraps one config at a time, so a limit error skips only that config and the
	    	// loop goes on.
	    	try {
				// A name already on the application is logged and skipped rather than created
				// again.
				if (existingUniqueInfoConfigNames.contains(configName)) {
					StringBuffer log = new StringBuffer();
					log.append("\nInfo Match Point Config: <").append(configName).append(">, alreday exists for application. Skipping it");
					batchImportUtil.addToBatchImportLog(batchImportData.getFileToken(), log.toString());
					continue;
				}
				
	    		createInfoPointGathererConfig(configEle, applicationId);
		    } catch (ServerException se) {
		        // Limit errors are logged and swallowed; any other server error is logged and
		        // rethrown, which stops the remaining configs.
		        if (se.getMessage().startsWith("ID000251")) {
					StringBuffer log = new StringBuffer();
					log.append("\nCan not create Info Point Config: <").append(configName).append(">, as limit reached. ").append("Skipping it");
					batchImportUtil.addToBatchImportLog(batchImportData.getFileToken(), log.toString());
		        } else {
					StringBuffer log = new StringBuffer();
					log.append("\nInfo Match Point Config: <").append(configName).append(">, failed to import");
					batchImportUtil.addToBatchImportLog(batchImportData.getFileToken(), log.toString());
					throw se;
		        }
		    } catch (Exception e) {
				StringBuffer log = new StringBuffer();
				log.append("\nInfo Match Point Config: <").append(configName).append(">, failed to import");
				batchImportUtil.addToBatchImportLog(batchImportData.getFileToken(), log.toString());
		    	throw new Exception("Faild while creating Info Point Gatherer: <" + configName + "> " + e);
		    }
	    }
	    
	    // Both returns give null: configs are created directly through the manager instead of
	    // being returned as batch wrappers.
	    return null;
	}

	@Override
	public Optional<ConfigurationBatchImportType> checkIfElementExists(
			Element rootElement) {
	    // Reports this import type only when the container exists and holds at least one config
	    // element; otherwise absent.
	    Element parentEle = XMLParseUtility.getFirstDirectChildUnderWithName(
	    	rootElement, INFO_POINT_GATHERER_CONFIGS_TAG);
	    if (parentEle == null) {
	    	return Optional.absent();
	    } else {
			List<Element> configEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(parentEle,
				INFO_POINT_GATHERER_CONFIG_TAG);
			if (configEles == null || configEles.size() == 0) {
				return Optional.absent();
			}
			return Optional.of(ConfigurationBatchImportType.INFO_POINT_GATHERER_CONFIG);
	    }
	}

	/**
	 * Nothing needs doing after batch creation for these configs.
	 */
	@Override
	public <T extends AEntity> void postCreate(
			MySQLBatchImportData batchImportData) throws Exception {
	}

}
