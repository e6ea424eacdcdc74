/*
 * Moves an application's data gatherer configurations between XML and the controller in three
 * ways. Export writes each stored config under a data-gatherer-configs element. Import creates,
 * updates or replaces configs one at a time through the data gatherer manager. Batch import parses
 * the same XML into a wrapper of per-type config maps, turns them into entities and returns MySQL
 * batch wrappers. Each path puts a map in the shared registry under ADataGathererConfig.class (id
 * to name on export, name to id on import) so other readers can resolve gatherers, and both import
 * paths share the get...Config parsers, which fill either a new object or one passed in.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.SQLStatementType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ADataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestParameter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJODataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SQLDataGathererConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDataGathererConfigManager;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.batchimport.batchutil.BatchImportUtil;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.DataGathererConfigDataWrapper;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.beans.model.IApplicationBatchImportManagerInternal;
import com.fenvetra.ee.controller.beans.model.IDataGathererConfigManagerInternal;
import com.fenvetra.ee.controller.entity.ADataGathererConfigEntity;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.HTTPRequestDataGathererConfigEntity;
import com.fenvetra.ee.controller.entity.POJODataGathererConfigEntity;
import com.fenvetra.ee.controller.entity.SQLDataGathererConfigEntity;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;

/**
 * xmlWriter, registry, applicationManager, controllerVersion and VERSION_4_3 are not declared
 * here, so they come from the superclass or the interface.
 */
public class DataGathererConfigReader extends AConfigObjectXMLReader 
	implements IApplicationBatchReader {
	
	/**
	 * Both internal managers are looked up once per reader instance from the global bean context
	 * when the object is built; onConfigObjectExport instead looks up the public
	 * IDataGathererConfigManager on each call.
	 */
	private final IDataGathererConfigManagerInternal dataGatherMgr = ContextImpl.getInstance().getGlobalBeanInstance(IDataGathererConfigManagerInternal.class);
	private final IApplicationBatchImportManagerInternal appBatchMgr = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationBatchImportManagerInternal.class);
    /**
     * Batch helper used only by the batch-import path, to build MySQL batch wrappers, add entities
     * to the import data and write the import log.
     */
    BatchImportUtil mySQLBatchUtil;
	
	/**
	 * Context, writer, shared registry and logger go to the superclass; the batch helper is kept
	 * for onConfigObjectBatchImport.
	 */
	public DataGathererConfigReader(ServletContext context, XMLWriter xmlWriter, Map<Class<? extends APersistentObject>, Map> registry, ILoggerWrapper logger, BatchImportUtil batchImportUtil) throws NamingException {
		super(context, xmlWriter, registry, logger);
		mySQLBatchUtil = batchImportUtil;
	}

	@Override
	public void importFromStream(InputStream in, StringBuilder sb) throws Exception { 
		// Stream import always fails with UnsupportedOperationException; this reader works only on
		// an Element handed in by the caller.
		throw new UnsupportedOperationException();
	}

	@Override
	public void onConfigObjectExport(Element parent, APersistentObject object) throws Exception {
		// Any object that is not an Application is rejected before anything is written.
		ConfigObjectListenerHelper.assertAConfigObjectType(object, Application.class);
		IDataGathererConfigManager dataGathererMgr = ContextImpl.getInstance().getGlobalBeanInstance(IDataGathererConfigManager.class);
		Element elems = xmlWriter.createElement("data-gatherer-configs", parent);
		//Save the data gatherers at the  application level
		HashMap<Long, String> idVsName = new HashMap<Long, String>();
		// The id-to-name map is put in the registry before the loop and filled as configs are
		// written, so after export it maps every exported gatherer's id to its name.
		registry.put(ADataGathererConfig.class, idVsName);
		for (ADataGathererConfig config: dataGathererMgr.getAllDataGathererConfigs(object.getId())) {
			Element elem;
			// The runtime type picks the writer: POJO and HTTP request configs have their own, and
			// every other config is cast to SQLDataGathererConfig and written by the SQL writer.
			if (config instanceof POJODataGathererConfig) {
				elem = appendPOJODataGathererConfig(elems, (POJODataGathererConfig) config);
			} else if (config instanceof HTTPRequestDataGathererConfig) {
				elem = appendHTTPRequestDataGathererConfig(elems, (HTTPRequestDataGathererConfig)config);
			} else {
                elem = appendSQLDataGathererConfig(elems, (SQLDataGathererConfig) config);
			}
			// Common fields are added after the type-specific content, on the type element itself;
			// the three flags are written as "true" or "false" by Boolean.toString, which import
			// reads back with Boolean.parseBoolean.
			xmlWriter.addTextNode(elem, "name", config.getName());
			elem.setAttribute("attach-to-new-bts", Boolean.toString(config.isAttachToNewDiscoveredBTs()));
                        elem.setAttribute("enabled-for-apm", Boolean.toString(config.isEnabledForApm()));
			elem.setAttribute("enabled-for-analytics", Boolean.toString(config.isEnabledForAnalytics()));
			idVsName.put(config.getId(), config.getName());
		}
	}

    private Element appendSQLDataGathererConfig(Element elems,
			                                    SQLDataGathererConfig config) {
        Element elem;
        elem = xmlWriter.createElement("sql-data-gatherer-config", elems);
        // Match and unresolved backend-call ids are written by inherited helpers;
        // getSQLDataGathererConfig reads them back with getStringMatch and
        // getUnresolvedBackendCallInfoIds.
        appendStringMatch(config.getMatch(), elem);
        SQLStatementType excludeType = config.getExcludeType();
        // exclude-type and sql-query are optional: a null value writes no node, and the reader
        // then leaves that field as it is. The enum constant name is written so
        // SQLStatementType.valueOf can restore it.
        if (excludeType != null) {
            xmlWriter.addTextNode(elem, "exclude-type", excludeType.name());
		}
        appendUnresolvedBackendCallInfoIds(elem, config.getUnresolvedBackendCallInfoIds());
        String sqlQuery = config.getSqlQuery();
        if(sqlQuery != null) {
            xmlWriter.addTextNode(elem, "sql-query", sqlQuery );
        }
        appendMethodInvocationDataGathererConfigs(elem,
                                                  config.getMethodDataGathererConfigs());
        return elem;
    }

    private Element appendHTTPRequestDataGathererConfig(Element parentEle, HTTPRequestDataGathererConfig config) {
		Element elem = xmlWriter.createElement("http-data-gatherer-config", parentEle);
		
		//Append the request parameters
		Element paramsEle = xmlWriter.createElement("parameters", elem);
		// The parameters element is always created, even with no parameters, so importing this
		// output always replaces the request parameters, with an empty array when none were
		// written.
		for(HTTPRequestParameter param : config.getRequestParameters()) {
			Element paramEle = xmlWriter.createElement("parameter", paramsEle);
			xmlWriter.addTextNode(paramEle, "name", param.getName());
			xmlWriter.addTextNode(paramEle, "display-name", param.getDisplayName());
		}
		
		//Add the configs
		xmlWriter.addTextNode(elem, "gather-url", config.isGatherURL());
		// The gather flags go straight to addTextNode as booleans, one node each.
		xmlWriter.addTextNode(elem, "gather-session-id", config.isGatherSessionId());
		xmlWriter.addTextNode(elem, "gather-user-principal", config.isGatherUserPrincipal());
		// Cookies, session keys and headers are written as one repeated element per value, which
		// getListofTextTagValuesForElement collects back into a list on import.
		for(String cookie : config.getCookieNames()) {
			xmlWriter.addTextNode(elem, "cookie", cookie);
		}
		for(String sessionKey : config.getSessionKeys()) {
			xmlWriter.addTextNode(elem, "sessionkeys", sessionKey);
		}
		for(String header : config.getHeaders()) {
			xmlWriter.addTextNode(elem, "headers", header);
		}
		return elem;
	}
	private Element appendPOJODataGathererConfig(Element parenEle, POJODataGathererConfig config) {
		Element elem = xmlWriter.createElement("pojo-data-gatherer-config", parenEle);
		xmlWriter.addTextNode(elem, "name", config.getName());
		// The method definition and method-invocation gatherers are written by inherited helpers;
		// getPOJODataGathererConfig reads the same children back.
		appendPOJODefinition(elem, config.getDefinition());
		appendMethodInvocationDataGathererConfigs(elem, config.getMethodDataGathererConfigs());
		return elem;
	}
	
	@Override
	public void onConfigObjectImport(Element parent, APersistentObject object, StringBuilder sb) throws Exception {
		// Same Application check as export.
		ConfigObjectListenerHelper.assertAConfigObjectType(object, Application.class);
		Element configsEle = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "data-gatherer-configs");
		// A missing data-gatherer-configs child is not an error; import returns without touching
		// the registry or the stored configs.
		if (configsEle == null) {
			//They do not exist continue
			return;
		}
		long applicationId = object.getId();
		HashMap<String, Long> map = new HashMap<String, Long>();
		// The name-to-id map replaces any earlier registry entry for ADataGathererConfig.class and
		// is filled with the id returned by each create or update.
		registry.put(ADataGathererConfig.class, map);
		// Stored configs are read once before the loop, so name lookups compare only against
		// configs that existed before this import began.
		ADataGathererConfig[] defaultConfigs = dataGatherMgr.getAllDataGathererConfigs(object.getId());
		for (Element ele: XMLParseUtility.getListOfDirectSiblingsForNode(configsEle)) {
			//Create the config
			//If the config does not exist, create if it exists update
			String tagName = ele.getTagName();
			ADataGathererConfig config;
			// The tag name picks the parser: pojo and sql tags have their own, and any other tag
			// is read as an HTTP request config. Each parser gets null, so it builds a fresh
			// object.
			if (tagName.equals("pojo-data-gatherer-config")) {
				config = getPOJODataGathererConfig(ele, null);
			} else if (tagName.equals("sql-data-gatherer-config")) {
                // SQL gatherer elements are skipped entirely, with no create and no registry
                // entry, unless controllerVersion reports at least VERSION_4_3.
                if (!controllerVersion.get().greaterOrEqualsTo(VERSION_4_3)) {
                    continue;
                }
                config = getSQLDataGathererConfig(ele, null);
            } else {
				config = getHTTPRequestDataGathererConfig(ele, null);
			}
			config.setApplicationId(applicationId);
			config.setName(XMLParseUtility.getTextForTagForElement(ele, "name"));
			// A missing attribute comes back from getAttribute as an empty string, which
			// Boolean.parseBoolean turns into false; parseBoolean ignores case, so "TRUE" gives
			// true and "yes" gives false.
			config.setAttachToNewDiscoveredBTs(Boolean.parseBoolean(ele.getAttribute("attach-to-new-bts")));
                        final String enabledForApm = ele.getAttribute("enabled-for-apm");
                        // enabled-for-apm differs from the other flags: an absent or empty
                        // attribute means true, so XML written without it keeps APM on, while an
                        // explicit "false" turns it off.
                        if (StringUtils.isEmpty(enabledForApm)) {
                            config.setEnabledForApm(true);
                        } else {
                            config.setEnabledForApm(Boolean.parseBoolean(enabledForApm));
                        }
			config.setEnabledForAnalytics(Boolean.parseBoolean(ele.getAttribute("enabled-for-analytics")));

			// Matching is by name only. No match creates the config. A match of the same concrete
			// class becomes an update that carries the stored id, application id and version. A
			// match of another class, e.g. an HTTP element named like a stored POJO config,
			// deletes the stored one and creates the new one, which gets a new id.
			ADataGathererConfig existingConfig = getConfigOfName(config.getName(), defaultConfigs);
			if (existingConfig == null) {
				//Create
				config = dataGatherMgr.createDataGathererConfig(config);
			} else if (existingConfig.getClass() == config.getClass()) {
				//Update
				config.setId(existingConfig.getId());
				config.setApplicationId(existingConfig.getApplicationId());
				config.setVersion(existingConfig.getVersion());
				config = dataGatherMgr.updateDataGathererConfig(config);
			} else {
				dataGatherMgr.deleteDataGathererConfig(existingConfig.getId());
				config = dataGatherMgr.createDataGathererConfig(config);
			}
			// The recorded id is the one returned by the manager's create or update call.
			map.put(config.getName(), config.getId());
		}
	}
	
	/**
	 * Linear scan that returns the first config whose name equals the given one, or null when none
	 * does or the array is empty.
	 */
	private ADataGathererConfig getConfigOfName(String name, ADataGathererConfig... configs) {
		for (ADataGathererConfig config: configs) {
			if (config.getName().equals(name)) {
				return config;
			}
		}
		return null;
	}
	
	/**
	 * Gets the HTTPRequestDataGathererConfig represented by the given {@link Element} 
	 * 
	 * @param ele The element from which it is created
	 * @param config If the config is null then an new one is created otherwise the config is updated
	 * @return the instance of {@link HTTPRequestDataGathererConfig} that has been updated 
	 * @throws Exception 
	 */
	private HTTPRequestDataGathererConfig getHTTPRequestDataGathererConfig(Element ele, HTTPRequestDataGathererConfig config) throws Exception {
		// A passed-in config is changed in place and returned; batch import uses this to lay XML
		// values over a default config of the same name.
		if (config == null) {
			config = new HTTPRequestDataGathererConfig();
		}

		// Cookie, session key and header lists are always replaced from the element, so values
		// held by a passed-in config are dropped when the XML has none.
		config.setCookieNames(XMLParseUtility.getListofTextTagValuesForElement(ele, "cookie"));
		config.setSessionKeys(XMLParseUtility.getListofTextTagValuesForElement(ele, "sessionkeys"));
		config.setHeaders(XMLParseUtility.getListofTextTagValuesForElement(ele, "headers"));
		
		// Each gather flag is true only when its text is "true" in any letter case; any other text
		// gives false.
		config.setGatherSessionId(Boolean.parseBoolean((XMLParseUtility.getTextForTagForElement(ele, "gather-session-id"))));
		config.setGatherURL(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(ele, "gather-url")));
		config.setGatherUserPrincipal(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(ele, "gather-user-principal")));
		
		//Gather parameters
		Element paramsEle = XMLParseUtility.getFirstDirectChildUnderWithName(ele, "parameters");
		// Request parameters are replaced only when a parameters element exists; without it a
		// passed-in config keeps its parameters. With the element present but no parameter
		// children, the result is an empty array.
		if (paramsEle != null) {
			Collection<HTTPRequestParameter> params = new LinkedList<HTTPRequestParameter>();
			// Only direct parameter children are read, in document order, each giving one
			// parameter with its name and display name.
			for (Element paramEle: XMLParseUtility.getListOfDirectSiblingsUnderWithName(paramsEle, "parameter")) {
				HTTPRequestParameter param = new HTTPRequestParameter();
				param.setName(XMLParseUtility.getTextForTagForElement(paramEle, "name"));
				param.setDisplayName(XMLParseUtility.getTextForTagForElement(paramEle, "display-name"));
				params.add(param);
			}
			config.setRequestParameters(params.toArray(new HTTPRequestParameter[params.size()]));
		}
		return config;
	}

    private SQLDataGathererConfig getSQLDataGathererConfig(Element ele,
			                                               SQLDataGathererConfig config) throws Exception {
        // As with the other parsers, null means a new config is built and a given one is changed
        // in place.
        if (config == null) {
            config = new SQLDataGathererConfig();
        }
        String excludeType;
        excludeType = XMLParseUtility.getTextForTagForElement(ele, "exclude-type");
        // An absent exclude-type or sql-query leaves the current value. A present exclude-type
        // must be an exact SQLStatementType constant name, as written on export, or valueOf throws
        // IllegalArgumentException.
        if (excludeType != null) {
            config.setExcludeType(SQLStatementType.valueOf(excludeType));
		}
        // Match, unresolved backend-call ids and method gatherers are always set from the
        // inherited parse helpers.
        config.setMatch(getStringMatch(ele));
        config.setUnresolvedBackendCallInfoIds(getUnresolvedBackendCallInfoIds(ele));
        String sqlQuery = XMLParseUtility.getTextForTagForElement(ele, "sql-query");
        if (sqlQuery != null) {
            config.setSqlQuery(sqlQuery);
		}
        config.setMethodDataGathererConfigs(getMethodDataGathererConfigs(ele));
		return config;
	}

	private POJODataGathererConfig getPOJODataGathererConfig(Element ele, POJODataGathererConfig config) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException {
		if (config == null) {
			config = new POJODataGathererConfig();
		}
		// Definition and method-invocation gatherers are always replaced from the element, so a
		// passed-in config keeps neither.
		config.setDefinition(getPOJOMethodDefinitionFromParent(ele));
		config.setMethodDataGathererConfigs(getMethodDataGathererConfigs(ele));
		return config;
	}

    @Override
    public <T extends AEntity> List<MySQLBatchWrapper> onConfigObjectBatchImport(Element rootElement, MySQLBatchImportData batchImportData) throws Exception {
        List<MySQLBatchWrapper> mySQLBatchWrappers = new ArrayList<MySQLBatchWrapper>();
        Map<String, Long> nameVsIdMap = new HashMap<String, Long>();
        // A fresh name-to-id map is put in the registry first;
        // generateDataGathererConfigurationsFromElements, fetchExistingConfigurations and
        // createDefaultDataGathererConfigForBatchImport all read it back, so it must be in place
        // before the wrapper is generated.
        registry.put(ADataGathererConfig.class, nameVsIdMap);
        // The application entity is fetched once and passed to each entity generation, so all
        // three groups are built for the same application.
        ApplicationEntity applicationEntity = applicationManager.getApplicationEntity(batchImportData.getApplicationId(), true);

        DataGathererConfigDataWrapper wrapper = generateDataGathererConfigurationsFromElements(rootElement, batchImportData);

        //Http request data gatherer configs
        Collection<HTTPRequestDataGathererConfig> httpRequestDataGathererConfigs = wrapper.getHTTPRequestDataGathererConfigMap().values();
        // Each of the three per-type maps in the wrapper is turned into entities separately; the
        // groups are then joined into one list in HTTP, POJO, SQL order.
        Collection<HTTPRequestDataGathererConfigEntity> httpRequestDataGathererConfigEntities = appBatchMgr.generateEntitiesForBatchImport(httpRequestDataGathererConfigs, HTTPRequestDataGathererConfigEntity.class, Optional.of(applicationEntity));
        //POJO Data Gatherers
        Collection<POJODataGathererConfig> pojoDataGathererConfigs = wrapper.getPOJODataGathererConfigMap().values();
        Collection<POJODataGathererConfigEntity> pojoDataGathererConfigEntities = appBatchMgr.generateEntitiesForBatchImport(pojoDataGathererConfigs,POJODataGathererConfigEntity.class, Optional.of(applicationEntity));
        //SQL data gatherers
        Collection<SQLDataGathererConfig> sqlDataGathererConfigs = wrapper.getSQLDataGathererConfigMap().values();
        Collection<SQLDataGathererConfigEntity> sqlDataGathererConfigEntities = appBatchMgr.generateEntitiesForBatchImport(sqlDataGathererConfigs, SQLDataGathererConfigEntity.class, Optional.of(applicationEntity));

        List<ADataGathererConfigEntity> aDataGathererConfigs = new ArrayList<ADataGathererConfigEntity>();
        aDataGathererConfigs.addAll(httpRequestDataGathererConfigEntities);
        aDataGathererConfigs.addAll(pojoDataGathererConfigEntities);
        aDataGathererConfigs.addAll(sqlDataGathererConfigEntities);

        // Ids are set on the combined list before any batch is built or any id is read, so the
        // base-table batch, the per-type batches and the name map all see them.
        appBatchMgr.setIdsFromHibernate(aDataGathererConfigs);
        Optional<MySQLBatchWrapper> aDataGatherers = mySQLBatchUtil.generateMySqlBatchWrapperForEntityData(aDataGathererConfigs, Optional.<Class<? extends ADataGathererConfigEntity>>of(ADataGathererConfigEntity.class));
        // The base ADataGathererConfigEntity batch, when one is produced, comes first in the
        // returned list; adding at index size is an append.
        if (aDataGatherers.isPresent()) {
            mySQLBatchWrappers.add(mySQLBatchWrappers.size(), aDataGatherers.get());
        }

        // Per-type batches are then appended in POJO, SQL, HTTP order, and each group's entities
        // are also recorded in the batch import data.
        mySQLBatchUtil.createMySqlBatchWrappersFromEntities(pojoDataGathererConfigEntities, mySQLBatchWrappers);
        mySQLBatchUtil.addEntitiesToBatchImportData(pojoDataGathererConfigEntities, batchImportData);

        mySQLBatchUtil.createMySqlBatchWrappersFromEntities(sqlDataGathererConfigEntities, mySQLBatchWrappers);
        mySQLBatchUtil.addEntitiesToBatchImportData(sqlDataGathererConfigEntities, batchImportData);

        mySQLBatchUtil.createMySqlBatchWrappersFromEntities(httpRequestDataGathererConfigEntities, mySQLBatchWrappers);
        mySQLBatchUtil.addEntitiesToBatchImportData(httpRequestDataGathererConfigEntities, batchImportData);

        // Each new entity's name is mapped to its id; names put in the map earlier by
        // fetchExistingConfigurations stay, so the registry ends up with both stored and newly
        // imported gatherers.
        for (ADataGathererConfigEntity aDataGathererConfigEntity : aDataGathererConfigs) {
            nameVsIdMap.put(aDataGathererConfigEntity.getName(), aDataGathererConfigEntity.getId());
        }

        return mySQLBatchWrappers;
    }

    /**
     * Generates a DataWrapper containing the Data Gatherer Configurations.
     * @param parent
     * @param batchImportData
     * @return DataWrapper containing the Data Gatherer Configurations.
     * @throws Exception
     */
    private DataGathererConfigDataWrapper generateDataGathererConfigurationsFromElements(Element parent, MySQLBatchImportData batchImportData) throws Exception {
        // Order matters: fetchExistingConfigurations fills the registry map first, so
        // createDefaultDataGathererConfigForBatchImport drops defaults whose names are already
        // stored and the loop below skips XML configs with those names.
        long applicationId = batchImportData.getApplicationId();
        fetchExistingConfigurations(batchImportData, applicationId);
        Map<String, Long> nameVsId = registry.get(ADataGathererConfig.class);

        DataGathererConfigDataWrapper wrapper = createDefaultDataGathererConfigForBatchImport(applicationId);

        // Without data-gatherer-configs the wrapper still holds the defaults, so they are imported
        // anyway.
        Element configsEle = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "data-gatherer-configs");
        if (configsEle == null) {
            //They do not exist continue
            return wrapper;
        }

        for (Element ele: XMLParseUtility.getListOfDirectSiblingsForNode(configsEle)) {
            //Create the config; configs whose names already exist are skipped and logged
            String tagName = ele.getTagName();
            String name = XMLParseUtility.getTextForTagForElement(ele, "name");
            // An XML config whose name is already stored for the application is not imported; a
            // line is added to the batch import log under the file token and the element is
            // skipped. Names of defaults are not in this map, so they pass.
            if (nameVsId.containsKey(name)) {
                StringBuffer detailLog = new StringBuffer();
                detailLog.append("\nData Gatherer Configutaion: <").append(name).append("> already exisits for Application");
                mySQLBatchUtil.addToBatchImportLog(batchImportData.getFileToken(), detailLog.toString());
                continue;
            }
            ADataGathererConfig config;
            if (tagName.equals("pojo-data-gatherer-config")) {
                // The wrapper's entry for this name, if any, is handed to the parser, changed in
                // place and put back. Example: a default HTTP config named X plus an XML HTTP
                // element named X yields one HTTP config X with the XML values; two XML elements
                // with the same name and tag also merge into one entry.
                config = getPOJODataGathererConfig(ele, wrapper.getPOJODataGathererConfigMap().get(name));
                wrapper.getPOJODataGathererConfigMap().put(name, (POJODataGathererConfig) config);
            } else if (tagName.equals("sql-data-gatherer-config")) {
                // SQL elements are skipped below VERSION_4_3, as in onConfigObjectImport.
                if (!controllerVersion.get().greaterOrEqualsTo(VERSION_4_3)) {
                    continue;
                }
                config = getSQLDataGathererConfig(ele, wrapper.getSQLDataGathererConfigMap().get(name));
                wrapper.getSQLDataGathererConfigMap().put(name, (SQLDataGathererConfig) config);
            } else {
                config = getHTTPRequestDataGathererConfig(ele, wrapper.getHTTPRequestDataGathererConfigMap().get(name));
                wrapper.getHTTPRequestDataGathererConfigMap().put(name, (HTTPRequestDataGathererConfig) config);
            }
            // Common fields follow the same rules as in onConfigObjectImport, including
            // enabled-for-apm defaulting to true when the attribute is absent.
            config.setApplicationId(applicationId);
            config.setName(name);
            config.setAttachToNewDiscoveredBTs(Boolean.parseBoolean(ele.getAttribute("attach-to-new-bts")));
            final String enabledForApm = ele.getAttribute("enabled-for-apm");
            if (StringUtils.isEmpty(enabledForApm)) {
                config.setEnabledForApm(true);
            } else {
                config.setEnabledForApm(Boolean.parseBoolean(enabledForApm));
            }
            config.setEnabledForAnalytics(Boolean.parseBoolean(ele.getAttribute("enabled-for-analytics")));
        }
        return wrapper;
    }

    /**
     * Creates default DataGathererConfig for the given applicationId
     * @param applicationId
     * @param <T>
     * @throws ServerException
     */
    public <T extends ADataGathererConfig> DataGathererConfigDataWrapper createDefaultDataGathererConfigForBatchImport(Long applicationId) throws ServerException {
        // Defaults come from the manager for this application id, and these objects are what the
        // XML parsers may later change in place.
        ADataGathererConfig[] defaultConfigs = dataGatherMgr.getDefaultConfigurationForApplication(applicationId);
        DataGathererConfigDataWrapper wrapper = new DataGathererConfigDataWrapper();
        for (ADataGathererConfig config: defaultConfigs) {
            String configName = config.getName();
            // Expects the registry to already hold a name map for ADataGathererConfig.class, as
            // onConfigObjectBatchImport puts one before calling. Defaults whose names are in that
            // map are skipped; of the rest, only HTTP request and SQL configs are placed in the
            // wrapper, so a default of any other type is not included.
            if(!registry.get(ADataGathererConfig.class).containsKey(configName)) {
                if(config instanceof HTTPRequestDataGathererConfig) {
                    wrapper.getHTTPRequestDataGathererConfigMap().put(configName, (HTTPRequestDataGathererConfig) config);
                } else if( config instanceof SQLDataGathererConfig) {
                    wrapper.getSQLDataGathererConfigMap().put(configName, (SQLDataGathererConfig) config);
                }
            }
        }
        return wrapper;
    }

    private void fetchExistingConfigurations(MySQLBatchImportData batchImportData, long applicationId) throws ServerException {
        Map<String, Long> nameVsId = registry.get(ADataGathererConfig.class);
        // Stored names are loaded only when importing into an existing application; otherwise the
        // map stays empty, no XML config is skipped as a duplicate and every HTTP or SQL default
        // is kept.
        if (batchImportData.isImportIntoExistingApplication()) {
            //Warm up the names
            ADataGathererConfig[] existingConfigs = dataGatherMgr.getAllDataGathererConfigs(applicationId);
            for (ADataGathererConfig existingConfig : existingConfigs) {
                nameVsId.put(existingConfig.getName(), existingConfig.getId());
            }
        }
    }

    @Override
    public Optional<ConfigurationBatchImportType> checkIfElementExists(Element rootElement) {
        // Reports DATA_GATHERER_CONFIGS when the root has a direct data-gatherer-configs child,
        // and absent otherwise, without looking at the child's contents.
        Element parentEle = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, "data-gatherer-configs");
        if (parentEle == null) {
            //They do not exist continue
            return Optional.absent();
        }
        return Optional.of(ConfigurationBatchImportType.DATA_GATHERER_CONFIGS);
    }

    /**
     * Data gatherers need no work after batch creation, so this does nothing.
     */
    @Override
    public <T extends AEntity> void postCreate(MySQLBatchImportData batchImportData) throws Exception {

    }


}
