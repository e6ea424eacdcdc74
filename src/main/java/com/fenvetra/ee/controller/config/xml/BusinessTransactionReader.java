/*
 * Moves business transactions between the controller and an XML configuration document. Export
 * writes one business-transaction element for each included and each excluded transaction of an
 * application component, turning component and data gatherer ids into names through the shared
 * registry. Import has two paths. createBTs builds each transaction from its element, registers it
 * through the registration service, then applies EUM, exclusion and analytics flags by the saved
 * id. The batch path builds entities, sets those flags on them directly and queues MySQL batch
 * wrappers. Both import paths record each new id in the registry by transaction name and component
 * name.
 */
package com.fenvetra.ee.controller.config.xml;

import com.appdynamics.apm.bt.api.BtMetricRegistrationService;
import com.appdynamics.apm.bt.api.BtRegistrationService;
import org.w3c.dom.Element;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.primitives.Longs;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EumAutoEnablePossibleType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ADataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IBusinessTransactionManager;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.batchimport.batchutil.BatchImportUtil;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.beans.model.IApplicationBatchImportManagerInternal;
import com.fenvetra.ee.controller.beans.model.IEntryMatchPointConfigManagerInternal;
import com.fenvetra.ee.controller.entity.ABusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.CustomMatchPointDefinitionEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.controller.importexport.ImportExportEntityService;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;

/**
 * The registry map is shared with the base reader, and the value stored under a class key changes
 * shape between export and import, so each method casts it to the form it expects.
 */
public class BusinessTransactionReader extends AConfigObjectXMLReader
{
	/**
	 * Standard JDK logger, used only for the FINE-level trace of ids assigned during batch import;
	 * registration failures go to the wrapped logger instead.
	 */
	private static final Logger btReaderLogger = Logger.getLogger(BusinessTransactionReader.class.getName());

    /**
     * Tag names shared by the export writer and both import paths; renaming one stops documents
     * written with the old name from being read.
     */
    public static final String ENABLED_FOR_EUM_TAG = "enabled-for-eum";
    public static final String EUM_AUTO_ENABLE_POSSIBLE_TAG = "eum-auto-enable-possible";

    /**
     * Element carrying the transaction's analytics data collection flag; both import paths read it
     * back.
     */
    public static final String ANALYTICS_ENABLED = "analytics-enabled";

	/**
	 * Collaborators are resolved once at construction: the public constructor looks them up, and
	 * the test constructor takes them as arguments.
	 */
	private final IBusinessTransactionManager btMgr;
	private final IApplicationBatchImportManagerInternal 	appBatchMgr;
    private final IEntryMatchPointConfigManagerInternal empcMgr;
    private final BtRegistrationService btRegistrationService;
    private final BtMetricRegistrationService btMetricRegistrationService;
    private final ImportExportEntityService importExportEntityService;

    /**
     * Looks up each collaborator in the ContextImpl global beans or the Guice injector, so both
     * must be initialised before a reader is built.
     */
    public BusinessTransactionReader(ServletContext context, XMLWriter xmlWriter, Map<Class<? extends APersistentObject>, Map> registry, ILoggerWrapper logger, BatchImportUtil batchImportUtil) {
        super(context, xmlWriter, registry, logger);
		this.mySQLBatchUtil = batchImportUtil ;
        this.btMgr = ContextImpl.getInstance().getGlobalBeanInstance(IBusinessTransactionManager.class);
        this.appBatchMgr 	= ContextImpl.getInstance().getGlobalBeanInstance(IApplicationBatchImportManagerInternal.class);
        this.empcMgr = ContextImpl.getInstance().getGlobalBeanInstance(IEntryMatchPointConfigManagerInternal.class);
        this.btRegistrationService = GuiceEJBInjectorHolder.getInjector().getInstance(BtRegistrationService.class);
        this.btMetricRegistrationService = GuiceEJBInjectorHolder.getInjector().getInstance(BtMetricRegistrationService.class);
        this.importExportEntityService = GuiceEJBInjectorHolder.getInjector().getInstance(ImportExportEntityService.class);
    }

    /**
     * Takes every collaborator directly, so tests can supply their own; no lookup against
     * ContextImpl or Guice happens here.
     */
    @VisibleForTesting
    BusinessTransactionReader(ServletContext ctx,XMLWriter writer, Map<Class<? extends APersistentObject>, Map> registry, ILoggerWrapper logger, BatchImportUtil mySQlBatch,IBusinessTransactionManager btMgr,IApplicationBatchImportManagerInternal appBatchMgr,IEntryMatchPointConfigManagerInternal empcManager, BtRegistrationService btRegistrationService, BtMetricRegistrationService btMetricRegistrationService, ImportExportEntityService importExportEntityService){
        super(ctx,writer,registry,logger);
        this.btMgr = btMgr;
        this.appBatchMgr = appBatchMgr;
        this.empcMgr = empcManager;
        this.mySQLBatchUtil = mySQlBatch;
        this.btRegistrationService = btRegistrationService;
        this.btMetricRegistrationService = btMetricRegistrationService;
        this.importExportEntityService = importExportEntityService;
}

    /**
     * Filters the list from getBusinessTransactionObjects to BusinessTransaction instances of this
     * component and fetches each one again without a permission check before writing it. Excluded
     * transactions come from a separate query and are written with excluded set to true. Each
     * transaction written is also stored in the registry by id.
     */
    @Override
	public void onConfigObjectExport(Element appCompEle, APersistentObject object) throws Exception {
        ConfigObjectListenerHelper.assertAConfigObjectType(object, ApplicationComponent.class);

        // During export, the entry under BusinessTransaction.class is a HashMap from transaction
        // id to transaction. It is created and stored on first use, so later components add to the
        // same map.
        HashMap<Long, BusinessTransaction> btMap = (HashMap<Long, BusinessTransaction>) this.registry.get(BusinessTransaction.class);
        if (btMap == null) {
            btMap = new HashMap<Long, BusinessTransaction>();
            this.registry.put(BusinessTransaction.class, btMap);
        }

        long componentId = object.getId();

        long applicationId = ((ApplicationComponent) object).getApplicationId();
        Element btsEle = this.xmlWriter.createElement("business-transactions", appCompEle);
        for (ABusinessTransactionObject bto : this.btService.getBusinessTransactionObjects(applicationId))
        {
            // Other kinds of ABusinessTransactionObject are skipped, and so are transactions of
            // sibling components in the same application.
            if ((bto instanceof BusinessTransaction) && (((BusinessTransaction) bto).getComponentId() == componentId))
            {
                BusinessTransaction bt = (BusinessTransaction) btService.getBusinessTransactionObjectNoPermCheck(bto.getId());
                btMap.put(bt.getId(), bt);
                appendBT(btMap, btsEle, bt, false);
            }
        }
        // Excluded transactions are appended after all included ones, so a component's element
        // lists included transactions first.
        for (BusinessTransaction bt : this.btService.getExcludedBusinessTransactions(applicationId))
        {
            if (bt.getComponentId() == componentId)
            {
                btMap.put(bt.getId(), bt);
                appendBT(btMap, btsEle, bt, true);
            }
        }
	}

    /**
     * Writes one business-transaction element. Component and data gatherer ids are turned into
     * names through registry maps keyed by id, so those maps must already be in the registry.
     */
    private void appendBT(HashMap<Long, BusinessTransaction> btMap, Element btsEle, BusinessTransaction bt, boolean exclude) {
        Element btEle = this.xmlWriter.createElement("business-transaction", btsEle);

        // excluded and transaction-entry-point-type are written as attributes and every other
        // value as a child element; both import paths read them back the same way.
        btEle.setAttribute("excluded", Boolean.toString(exclude));
        this.xmlWriter.addTextNode(btEle, "name", bt.getName());
        this.xmlWriter.addTextNode(btEle, "business-transaction-name", bt.getInternalName());

        this.xmlWriter.addTextNode(btEle, "application-component", ((Map<Long, String>) this.registry.get(ApplicationComponent.class)).get(bt.getComponentId()));
        this.xmlWriter.addTextNode(btEle, "background", bt.isBackground());
        btEle.setAttribute("transaction-entry-point-type", bt.getEntryPointTypeString());

        appendSLA(bt.getSla(), btEle);

        MatchCriteria matchCriteria = bt.getMatchCriteria();

        // A custom match rule is written as its name plus the type of the entity it is attached
        // to. Import uses that type to choose application or component scope when it looks the
        // rule up again.
        CustomMatchPointDefinition matchRule = matchCriteria.getMatchRule();
        if (matchRule != null) {
            this.xmlWriter.addTextNode(btEle, "custom-match-point-definition", matchRule.getName());
            this.xmlWriter.addTextNode(btEle, "entity-type", matchRule.getAttachedEntity().getEntityType());
        }

        DiscoveryNamingConfig namingConfig = matchCriteria.getNamingConfig();
        if (namingConfig != null) {
            appendNamingConfig(btEle, namingConfig);
        }

        append(bt.getConfiguration(), btEle);

        // Writes one element per data gatherer id, holding the gatherer's name from the registry
        // rather than the id, so import can resolve it by name.
        for (long configId : bt.getDataGathererConfigIds()) {
            this.xmlWriter.addTextNode(btEle, "data-gatherer-config", ((Map<Long, String>) this.registry.get(ADataGathererConfig.class)).get(configId));
        }


        this.xmlWriter.addTextNode(btEle, ENABLED_FOR_EUM_TAG, bt.isEnabledForEUM());

        this.xmlWriter.addTextNode(btEle, EUM_AUTO_ENABLE_POSSIBLE_TAG, bt.getEumAutoEnablePossible());

        this.xmlWriter.addTextNode(btEle, ANALYTICS_ENABLED, bt.isAnalyticsDataCollectionEnabled());
    }



    /**
     * Checks that the object is an application component, then imports the transactions under its
     * element, limited to that component's id.
     */
    @Override
	public void onConfigObjectImport(Element parent, APersistentObject object, StringBuilder stringBuilder) throws Exception {
        ConfigObjectListenerHelper.assertAConfigObjectType(object, ApplicationComponent.class);
        long applicationId = ((ApplicationComponent) object).getApplicationId();
        createBTs(parent, applicationId, object.getId());
	}

    /**
     * Builds every business-transaction found under the business-transactions child of parent;
     * without that child it returns before touching the registry. Elements for which createBT
     * returns null are skipped: no component name, another component, or failed registration. Each
     * created id is recorded under name, then component name. For example, two transactions named
     * login in components web and api give {login: {web: 11, api: 12}}. The same name and
     * component twice keeps the later id.
     */
    void createBTs(Element parent, long applicationId, long componentId) throws ServerException {
        Element transactions = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "business-transactions");
        if (transactions == null) {
            return;
        }

        // On import, this registry entry has a nested map shape, unlike the id-keyed map export
        // stores. An absent entry is started here and stored back at the end.
        Map<String, Map<String, Long>> btNameVsCompNameVsId = (Map<String, Map<String, Long>>) this.registry.get(BusinessTransaction.class);
        if (btNameVsCompNameVsId == null) {
            btNameVsCompNameVsId = new HashMap();
        }

        List<Element> btEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(transactions, "business-transaction");
        for (Element btEle : btEles)
        {
            Object[] btAndCompName = createBT(applicationId, btEle, componentId);
            if (btAndCompName == null) {
                continue;
            }
            BusinessTransaction bt = (BusinessTransaction) btAndCompName[0];
            String compName = (String) btAndCompName[1];
            Map compNameVsBTId = (Map) btNameVsCompNameVsId.get(bt.getName());
            if (compNameVsBTId == null) {
                compNameVsBTId = new HashMap();
                btNameVsCompNameVsId.put(bt.getName(), compNameVsBTId);
            }
            compNameVsBTId.put(compName, bt.getId());
        }
        this.registry.put(BusinessTransaction.class, btNameVsCompNameVsId);
    }

    /**
     * Creates and registers one transaction from its element and returns it with its component
     * name, or returns null so the caller skips it.
     */
    private Object[] createBT(long applicationId, Element btEle, long componentId) throws ServerException
    {
        String compName = XMLParseUtility.getTextForTagForElement(btEle, "application-component");
        if (StringUtils.isEmpty(compName)) {
            return null;
        }

        // A componentId of zero or less accepts a transaction of any component in the application;
        // a positive one drops transactions that name another component.
        long btComponentId = this.appComponentManager.getApplicationComponentByName(applicationId, compName).getId();
        if ((componentId > 0L) && (componentId != btComponentId)) {
            return null;
        }
        BusinessTransaction bt = new BusinessTransaction();
        bt.setName(XMLParseUtility.getTextForTagForElement(btEle, "name"));
        bt.setInternalName(XMLParseUtility.getTextForTagForElement(btEle, "business-transaction-name"));

        bt.setApplicationId(applicationId);
        bt.setComponentId(btComponentId);
        bt.setEntryPointTypeString(btEle.getAttribute("transaction-entry-point-type"));

        bt.setBackground(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(btEle, "background")));
        bt.setSla(getSLA(btEle));

        MatchCriteria matchCriteria = new MatchCriteria();
        bt.setMatchCriteria(matchCriteria);

        // The match rule is looked up by name, using the agent type of the importing component and
        // either the application or that component as scope. A blank name leaves the criteria
        // without a rule.
        String matchRuleName = XMLParseUtility.getTextForTagForElement(btEle, "custom-match-point-definition");
        if (!StringUtils.isBlank(matchRuleName))
        {
            HierarchicalConfigKey key = new HierarchicalConfigKey();
            key.setAgentType(this.appComponentManager.getApplicationComponentById(componentId).getComponentType().getAgentType());

            String matchRuleEntityType = XMLParseUtility.getTextForTagForElement(btEle, "entity-type");
            // Only text equal to EntityType.APPLICATION's string attaches the rule to the
            // application; blank or any other text falls back to the component.
            if ((!StringUtils.isBlank(matchRuleEntityType)) && (matchRuleEntityType.equals(EntityType.APPLICATION.toString()))) {
                key.setAttachedEntity(new EntityDefinition(EntityType.APPLICATION, applicationId));
            }
            else {
                key.setAttachedEntity(new EntityDefinition(EntityType.APPLICATION_COMPONENT, componentId));
            }
            CustomMatchPointDefinition matchRule = this.empcMgr.getCustomMatchPointDefinitionByName(key, matchRuleName);
            matchCriteria.setMatchRule(matchRule);
        }

        matchCriteria.setNamingConfig(getNamingConfig(btEle));

        bt.setConfiguration(getBusinessTransactionConfiguration(btEle));

        // Gatherer names become ids through the registry's name-to-id map. Names the map lacks are
        // dropped and repeats collapse, keeping first-seen order. For example, names a, b, a, z
        // with map {a: 5, b: 7} give ids 5, 7.
        String[] dataGathererConfigNames = XMLParseUtility.getListofTextTagValuesForElement(btEle, "data-gatherer-config");

        Set<Long> dataGathererConfigIds = new LinkedHashSet();
        Map<String, Long> dataGathererMap = (Map<String, Long>) this.registry.get(ADataGathererConfig.class);
        for (int i = 0; i < dataGathererConfigNames.length; i++) {
            if (dataGathererMap.containsKey(dataGathererConfigNames[i])) {
                dataGathererConfigIds.add(dataGathererMap.get(dataGathererConfigNames[i]));
            }
        }
        bt.setDataGathererConfigIds(Longs.toArray(dataGathererConfigIds));

        // Enum valueOf needs the exact constant name and throws IllegalArgumentException for any
        // other non-empty text.
        String eumAutoEnablePossible = XMLParseUtility.getTextForTagForElement(btEle, EUM_AUTO_ENABLE_POSSIBLE_TAG);
        if(!StringUtils.isEmpty(eumAutoEnablePossible)) {
            bt.setEumAutoEnablePossible(EumAutoEnablePossibleType.valueOf(eumAutoEnablePossible));

        }
        // Registration returns the stored transaction, whose id the flag updates below need, so it
        // must come first. A ServerException is logged and the element is skipped before any flag
        // is applied.
        try {
            bt = this.btRegistrationService.registerDiscoveredBt(bt, true);
        }
        catch (ServerException ex) {
            logger.log("Failed registering BT " + bt, ex);
            return null;
        }

        // EUM, exclusion and analytics settings go through manager and service calls on the saved
        // id, each applied only when the element or attribute carries a value.
        String eumEnabled = XMLParseUtility.getTextForTagForElement(btEle, ENABLED_FOR_EUM_TAG);
        if (!StringUtils.isEmpty(eumEnabled)) {
            this.btMgr.setEUMEnabledForBusinessTransactions(Boolean.parseBoolean(eumEnabled), bt.getId());
        }
        String excluded = btEle.getAttribute("excluded");
        // getAttribute returns an empty string when the attribute is absent, so the blank check
        // covers that case. Only text that parses as true, in any case, excludes the transaction.
        if ((!StringUtils.isBlank(excluded)) && (Boolean.parseBoolean(excluded))) {
            this.btService.excludeBusinessTransactions(new long[] { bt.getId() });
        }
        String analyticsEnabled = XMLParseUtility.getTextForTagForElement(btEle, ANALYTICS_ENABLED);
        // Unlike EUM, analytics maps to two calls: true enables collection, any other non-empty
        // text disables it, and an absent or empty element leaves it unchanged.
        if (!StringUtils.isEmpty(analyticsEnabled))
            if (Boolean.parseBoolean(analyticsEnabled)) {
                this.btService.enableAnalyticsDataCollectionForBts(new long[] { bt.getId() });
            }
            else
                this.btService.disableAnalyticsDataCollectionForBts(new long[] { bt.getId() });
        return new Object[] { bt, compName };
    }

    /**
     * For each entity, registers the transaction's metrics using its own, its component's and its
     * application's ids, loads the metric entities for the returned ids and adds them to the
     * entity. When invoked through an EJB container, the annotation requests a transaction,
     * joining the caller's if one exists.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void registerMetricsForBTsDuringBatchImport(final Collection<BusinessTransactionEntity> entities) throws Exception
    {
        for (final BusinessTransactionEntity btEntity : entities){
            final long btId = btEntity.getId();
            final long componentId = btEntity.getComponent().getId();
            final long applicationId = btEntity.getApplication().getId();
            final long[] metricIds = btMetricRegistrationService.registerMetricsForBt(btId, componentId, applicationId);
            final List<MetricEntity> metricEntities = importExportEntityService.getMetricEntitiesByIds(metricIds);
            btEntity.addMetrics(metricEntities);
        }
    }


    /**
     * Builds the BT entity for the given element, or returns null if the BT belongs to another component.
     *
     * @param btEle
     * @param componentEntity
     * @param batchImportData
     * @throws ServerException if the component named in the BT is unknown
     */
    private BusinessTransactionEntity createBTEntityFromDTOForBatchInsert(Element btEle ,
																		  ApplicationComponentEntity componentEntity,
																		  MySQLBatchImportData batchImportData) throws ServerException
    {
        // An empty component name skips the element without error. A name that cannot be resolved
        // below is logged to the batch import log and aborts with an exception.
        String compName = XMLParseUtility.getTextForTagForElement(btEle, "application-component");
        if (StringUtils.isEmpty(compName)) {
            return null;
        }
        // In the batch path, registry[ApplicationComponent] maps component name to id, and the
        // batch data maps that id to the component entity. A missing registry map or an unknown
        // name leaves entity null.
        Map<String, Long> map = this.registry.get(ApplicationComponent.class) ;
       	ApplicationComponentEntity entity = null ;
    	if(map !=  null) {
    		Long compId = map.get(compName);
    		Map<Long, AEntity> compEntityMap = batchImportData.getClassToEntityDataMap().get(ApplicationComponentEntity.class) ;

    		entity = (ApplicationComponentEntity)compEntityMap.get(compId) ;
    	}
    	if(entity == null) {
    		String btName = XMLParseUtility.getTextForTagForElement(btEle, "name") ;
    		mySQLBatchUtil.addToBatchImportLog(batchImportData.getFileToken(), "Invalid Component mentioned for BT: <" + btName + ">");
    		throw new InternalServerException("Invalid application ComponentName mentioned in BT") ;
    	}
    	// Objects.equals compares the ids by value; the element is skipped when it names a
    	// different component from the one being processed.
    	if(!Objects.equals(entity.getId(), componentEntity.getId())) {
    		// BT doesn't belong to current component
    		return null ;
    	}
        BusinessTransaction bt = new BusinessTransaction();
        bt.setName(XMLParseUtility.getTextForTagForElement(btEle, "name"));
        bt.setInternalName(XMLParseUtility.getTextForTagForElement(btEle, "business-transaction-name"));

        bt.setApplicationId(componentEntity.getApplication().getId());
        bt.setComponentId(componentEntity.getId());
        bt.setEntryPointTypeString(btEle.getAttribute("transaction-entry-point-type"));

        bt.setBackground(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(btEle, "background")));
        bt.setSla(getSLA(btEle));

        // Unlike createBT, no match rule is set on the criteria here. It is resolved further down
        // from the registry and set on the entity as its match point.
        MatchCriteria matchCriteria = new MatchCriteria();
        bt.setMatchCriteria(matchCriteria);

        matchCriteria.setNamingConfig(getNamingConfig(btEle));

        bt.setConfiguration(getBusinessTransactionConfiguration(btEle));

        String[] dataGathererConfigNames = XMLParseUtility.getListofTextTagValuesForElement(btEle, "data-gatherer-config");

        Set<Long> dataGathererConfigIds = new LinkedHashSet();
        Map<String, Long> dataGathererMap = (Map<String, Long>) this.registry.get(ADataGathererConfig.class);
        for (int i = 0; i < dataGathererConfigNames.length; i++) {
            if (dataGathererMap.containsKey(dataGathererConfigNames[i])) {
                dataGathererConfigIds.add(dataGathererMap.get(dataGathererConfigNames[i]));
            }
        }
        bt.setDataGathererConfigIds(Longs.toArray(dataGathererConfigIds));

        //Generate the BT entity for batch import.
        Collection<BusinessTransactionEntity> entities =
                                appBatchMgr.generateEntitiesForBatchImport(Arrays.asList(bt), BusinessTransactionEntity.class ,
		                                                                                                   Optional.<AEntity>of(componentEntity)) ;
        // generateEntitiesForBatchImport gets a one-element list, so its first entity belongs to
        // this transaction. The flags below are set on that entity rather than through the service
        // calls createBT uses.
        BusinessTransactionEntity businessTransactionEntity = entities.iterator().next() ;
        String eumAutoEnablePossible = XMLParseUtility.getTextForTagForElement(btEle, EUM_AUTO_ENABLE_POSSIBLE_TAG);
        if(!StringUtils.isEmpty(eumAutoEnablePossible)) {
            businessTransactionEntity.setEumAutoEnablePossible(EumAutoEnablePossibleType.valueOf(eumAutoEnablePossible));
        }
        String eumEnabled = XMLParseUtility.getTextForTagForElement(btEle, ENABLED_FOR_EUM_TAG);
        if (!StringUtils.isEmpty(eumEnabled)) {
            businessTransactionEntity.setEnabledForEUM(Boolean.parseBoolean(eumEnabled));
        }
        // An absent attribute reads as an empty string, which the blank check treats as not
        // excluded.
        String excluded = btEle.getAttribute("excluded");
        if ((!StringUtils.isBlank(excluded)) && (Boolean.parseBoolean(excluded))) {
            businessTransactionEntity.exclude();
        }
        String analyticsEnabled = XMLParseUtility.getTextForTagForElement(btEle, ANALYTICS_ENABLED);
        if (!StringUtils.isEmpty(analyticsEnabled))
            businessTransactionEntity.setAnalyticsDataCollectionEnabled(Boolean.parseBoolean(analyticsEnabled));

        // The rule is found in registry[CustomMatchPointDefinition] under a key joined without
        // separators from: rule name, entry point type string, scope entity type name and id, and
        // agent type name. For example, rule login, entry type T, application scope with
        // application id 12 and agent type A give loginTAPPLICATION12A. The map must be keyed with
        // the same composition; a miss sets the match point to null.
        String matchRuleName = XMLParseUtility.getTextForTagForElement(btEle, "custom-match-point-definition");
        if (!StringUtils.isBlank(matchRuleName))
        {
            String mapKey = matchRuleName + bt.getEntryPointTypeString();
            HierarchicalConfigKey key = new HierarchicalConfigKey();

            String matchRuleEntityType = XMLParseUtility.getTextForTagForElement(btEle, "entity-type");
            // Same scope rule as createBT: only the APPLICATION text selects the application id;
            // otherwise the component's id is used.
            if ((!StringUtils.isBlank(matchRuleEntityType)) && (matchRuleEntityType.equals(EntityType.APPLICATION.toString()))) {
                mapKey += EntityType.APPLICATION.name() + componentEntity.getApplication().getId();
            }
            else {
                mapKey += EntityType.APPLICATION_COMPONENT.name() + componentEntity.getId();
            }
            CustomMatchPointDefinitionEntity customMatchPointDefinitionEntity = null ;
            mapKey += componentEntity.getComponentType().getAgentType().name() ;
            Map<String, CustomMatchPointDefinitionEntity> customMatchPointDefinitionMap = registry.get(CustomMatchPointDefinition.class);
            if(customMatchPointDefinitionMap.containsKey(mapKey)) {
                customMatchPointDefinitionEntity = customMatchPointDefinitionMap.get(mapKey) ;
            }
            businessTransactionEntity.setMatchPoint(customMatchPointDefinitionEntity);
        }
        return businessTransactionEntity ;
    }


    /**
     * Creates the BT entities for batch import, assigns their ids and adds the batch wrappers for them.
     *
     * @param elementEntiytMap List containing the element vs componentEntity collection.
     * @param mySQLBatchWrappers List of the wrapper classes holding the MySQLBindings objects.
     * @param batchImportData data of the running batch import
     */
    public<T extends AEntity> void createBTEntitiesForBatchImport(Map<Element, ApplicationComponentEntity> elementEntiytMap,
		                                   List<MySQLBatchWrapper> mySQLBatchWrappers ,
		                                   MySQLBatchImportData batchImportData) throws Exception
    {
        // Transactions of every component are gathered into one list, so a single set of batch
        // wrappers covers all transactions of the import.
        List<BusinessTransactionEntity> entities = new ArrayList<BusinessTransactionEntity>();
        Map<Long,AEntity> appCompMap = batchImportData.getClassToEntityDataMap().get(ApplicationComponentEntity.class);
        String compName;
        // Uses the same name, component name and id shape that createBTs builds; an absent entry
        // starts empty and is stored back after the loop.
        Map<String, Map<String, Long>> btNameVsCompNameVsId = (Map<String, Map<String, Long>>)this.registry.get(BusinessTransaction.class);
        if (btNameVsCompNameVsId == null) {
            btNameVsCompNameVsId = new HashMap();
        }

        for(Element appComponentEle : elementEntiytMap.keySet()) {

            ApplicationComponentEntity componentEntity = elementEntiytMap.get(appComponentEle);
            Element transactions = XMLParseUtility.getFirstDirectChildUnderWithName(appComponentEle, "business-transactions");
            if (transactions == null) {
                continue;
            }


            List<Element> btEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(transactions, "business-transaction");
            for (Element btEle : btEles)
            {
                // The component name is read here because it is the inner key under which the new
                // id is recorded.
                compName = XMLParseUtility.getTextForTagForElement(btEle, "application-component");
	            BusinessTransactionEntity entity =createBTEntityFromDTOForBatchInsert(btEle, componentEntity, batchImportData);
                if (entity == null) {
                    continue;
                }
                // Ids must be set before the entity's id is recorded in the registry and before
                // the batch wrappers are built from the entities.
                this.applicationBatchManager.setIdsFromHibernate(Arrays.asList(entity));
                entities.add(entity) ;
	            Map<String, Long> compNameVsBTId = btNameVsCompNameVsId.get(entity.getName());
	            if (compNameVsBTId == null) {
		            compNameVsBTId = new HashMap();
		            btNameVsCompNameVsId.put(entity.getName(), compNameVsBTId);
	            }
	            compNameVsBTId.put(compName, entity.getId());
                btReaderLogger.log(Level.FINE,"Adding Bt id: " + entity.getId() + " during import of application component: " + compName);
            }
        }
	    // Adding at index size appends this wrapper after all wrappers already in the list; it is
	    // added only when the utility returns one.
	    Optional<MySQLBatchWrapper> aBusinessTransactions = mySQLBatchUtil.generateMySqlBatchWrapperForEntityData( entities , Optional.<Class<? extends AEntity>>of(ABusinessTransactionEntity.class));
	    if(aBusinessTransactions.isPresent()) {
			 mySQLBatchWrappers.add(mySQLBatchWrappers.size() , aBusinessTransactions.get()) ;
	    }

	    mySQLBatchUtil.createMySqlBatchWrappersFromEntities(entities,mySQLBatchWrappers);
	    // The entities are also handed to the batch import data. The registry entry is stored even
	    // when no transaction was created.
	    mySQLBatchUtil.addEntitiesToBatchImportData(entities,batchImportData);

        this.registry.put(BusinessTransaction.class, btNameVsCompNameVsId);
    }


    /**
     * Batch utility used for wrappers, batch import data and the batch import log; both
     * constructors set it.
     */
    private BatchImportUtil mySQLBatchUtil;
}
