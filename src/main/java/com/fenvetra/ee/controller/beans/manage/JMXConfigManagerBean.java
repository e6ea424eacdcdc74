/*
 * Manages per-application JMX metric rule collections and their rules: it creates, copies,
 * updates, deletes and queries them, imports them from uploaded XML, and seeds default collections
 * when an application is created. Writes go through the entity manager, with an audit session
 * attached and property-change events gathered so that changes are audited. Deleted rules are also
 * recorded as DeletedEntity rows under their application. Callers that read rules by application
 * or domain go through a timestamped per-application cache from the metadata cache.
 * refreshUpdatedRulesCache reloads that cache only when the newest rule change timestamp in the
 * database is later than the cached one. Most mutating methods check CONFIG_JMX permission on the
 * owning application before changing anything.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRule;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRuleCollection;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IJMXConfigManager;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.jmx.JMXConfigFileParserUtil;
import com.fenvetra.ee.controller.beans.model.AAppConfigObjectPersistorBean;
import com.fenvetra.ee.controller.beans.model.FileManagerBean;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.config.xml.JMXConfigReader;
import com.fenvetra.ee.controller.config.xml.JULWrapper;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.DeletedEntity;
import com.fenvetra.ee.controller.entity.JMXAttributeDefinitionEntity;
import com.fenvetra.ee.controller.entity.JMXMetricRuleCollectionEntity;
import com.fenvetra.ee.controller.entity.JMXMetricRuleEntity;
import com.fenvetra.ee.controller.entity.QueryExpressionEntity;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.Query;

@Stateless
@Local({IJMXConfigManager.class, IJMXConfigManagerInternal.class})
@Interceptors({GuiceInterceptor.class})
public class JMXConfigManagerBean extends
        AAppConfigObjectPersistorBean<JMXMetricRuleCollection, JMXMetricRuleCollectionEntity> implements
        IJMXConfigManagerInternal {
    // Used to log per-application refresh failures, and wrapped in a JULWrapper for the import
    // reader.
    private static final Logger logger = Logger.getLogger(JMXConfigManagerBean.class.getName());

    // JPQL that returns every rule whose parent collection belongs to the bound application,
    // across all of that application's collections.
    private static final String FIND_ALL_JMX_RULES = "select e from " + JMXMetricRuleEntity.class.getSimpleName()
            + " e inner join e.ruleCollection d " + " where d.application = :application";

    // Returns the newest configChangeTimestamp over all rules of the application, or null when it
    // has no rules; refreshUpdatedRulesCache uses it to decide whether to reload.
    private static final String GET_LATEST_UPDATED_TIMESTAMP = "select MAX(e.configChangeTimestamp) from "
            + JMXMetricRuleEntity.class.getSimpleName() +
            " e inner join e.ruleCollection d where d.application = :application";

    // The names parameter is bound to a Set, so the IN list holds each distinct name once.
    private static final String FIND_COLLECTIONS_BY_NAMES = "select e from JMXMetricRuleCollectionEntity e where" +
            " e.application = :application and e.name in (:names)";

    // Supplies one shared TimestampedObject per application; refreshUpdatedRulesCache locks it
    // around each check and reload.
    @Inject
    private IMetadataCache rulesCache;

    // Used only by refreshCaches, to list the active application ids.
    @EJB
    private IApplicationManagerInternal appMgr;

    // Attaches the current audit session to entities before they are created, updated or deleted.
    @Inject
    private AuditLogService auditLogService;

    // Performs the bulk deletes by entity class and id set in both delete methods and in
    // onBeforeDelete.
    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public JMXMetricRuleCollection[] getRuleCollectionsForApplication(long applicationId) {
        // SUPPORTS joins the caller's transaction if there is one and runs without one otherwise;
        // the lookup is delegated to the inherited helper.
        return _getAllForApplicationInternal(applicationId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public JMXMetricRuleCollection createRuleCollection(JMXMetricRuleCollection jmxMetricRuleCollection) throws ServerException {
        // check privileges
        checkPermission(new EntityDefinition(EntityType.APPLICATION,
                jmxMetricRuleCollection.getApplicationId()), PermissionAction.CONFIG_JMX, true);

        JMXMetricRuleCollectionEntity collectionE = _createEntity(jmxMetricRuleCollection);
        return collectionE.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public JMXMetricRuleCollection copyRuleCollection(long jmxMetricRuleCollectionId, String newName) throws ServerException {
        // The collection is loaded first so that permission can be checked against its stored
        // application; a missing id raises IllegalObjectStateException.
        JMXMetricRuleCollectionEntity existingCollectionEntity = getConfigEntity(jmxMetricRuleCollectionId, true);
        if (existingCollectionEntity == null) {
            throw new IllegalObjectStateException("Unable to find JMXMetricRuleCollection with id " + jmxMetricRuleCollectionId);
        }

        checkPermission(new EntityDefinition(EntityType.APPLICATION,
                existingCollectionEntity.getApplication().getId()), PermissionAction.CONFIG_JMX, true);

        // Copying builds a new DTO from the stored collection and its rules, resets every rule id,
        // the collection id and the version to zero so that they persist as new rows, and then
        // reuses createRuleCollection. For example, copying collection 7 with three rules under a
        // new name yields a new collection with three new rule rows, and collection 7 is left
        // unchanged.
        JMXMetricRuleCollection newCollection = existingCollectionEntity.toDTO();
        JMXMetricRule[] rules = getRules(jmxMetricRuleCollectionId);
        for (JMXMetricRule rule : rules) {
            rule.setId(0L);
        }
        newCollection.setId(0L);
        newCollection.setVersion(0);
        newCollection.setName(newName);
        newCollection.setJmxRules(rules);
        // createRuleCollection checks permission again, against the same application, before
        // persisting.
        return createRuleCollection(newCollection);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public JMXMetricRuleCollection createRuleCollectionDeleteifExists(JMXMetricRuleCollection rule) throws ServerException {

        // Wraps the single name for getRuleCollectionsByName, which throws ObjectNotFoundException
        // when the application does not exist; that lookup runs before the permission check.
        String[] collections = new String[1];
        collections[0] = rule.getName();
        List<JMXMetricRuleCollection> rcs = getRuleCollectionsByName(collections, rule.getApplicationId());
        checkPermission(new EntityDefinition(EntityType.APPLICATION,
                                                    rule.getApplicationId()), PermissionAction.CONFIG_JMX, true);
        // When a collection with this name exists, only the first match is deleted, through
        // deleteRuleCollections. That call checks permission again and records each of its rules
        // as deleted before the new collection is created.
        if (rcs == null || rcs.size() == 0) {
            // do nothing
        } else {
            long[] ids = new long[1];
            ids[0] = rcs.get(0).getId();
            deleteRuleCollections(ids);
        }
        JMXMetricRuleCollectionEntity collectionE = _createEntity(rule);
        return collectionE.toDTO();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void deleteRuleCollections(long... ids) throws ServerException {
        // A null or empty array returns without touching the entity manager.
        if (ids == null || ids.length == 0) {
            return;
        }
        EntityManager entityManager = getEntityManager();
        List<JMXMetricRuleCollectionEntity> entityList = new ArrayList<JMXMetricRuleCollectionEntity>();
        Set<Long> idSet = new HashSet<Long>();

        // idSet collapses repeated ids for the bulk delete, but entityList gets one entry for each
        // id passed, repeats included.
        for (Long id : ids) {
            idSet.add(id);
            JMXMetricRuleCollectionEntity entity = entityManager.find(JMXMetricRuleCollectionEntity.class, id);
            checkPermission(new EntityDefinition(EntityType.APPLICATION,
                    entity.getApplication().getId()), PermissionAction.CONFIG_JMX, true);
            // Each collection is permission-checked and attached to the audit session before
            // anything is deleted, so a permission failure stops the call before any delete.
            auditLogService.attachAuditSession(entity);
            entityList.add(entity);
        }

        // record rules before deleting them.
        for (JMXMetricRuleCollectionEntity entity : entityList) {
            if (entity.getRules() != null && !entity.getRules().isEmpty()) {
                for (JMXMetricRuleEntity rule : entity.getRules()) {
                    DeletedEntity deletedEntity = new DeletedEntity();
                    deletedEntity.setDeletedEntityDefinition(EntityType.JMX_CONFIG, rule.getId());
                    deletedEntity.setParentEntityDefinition(EntityType.APPLICATION,
                            rule.getRuleCollection().getApplication().getId());
                    deletedEntity.setCounter(4);
                    entityManager.persist(deletedEntity);
                }

            }
        }

        // The rules are not deleted one by one here; the helper removes the collections by id.
        deleteEntitiesHelper.deleteEntities(JMXMetricRuleCollectionEntity.class, idSet, entityManager);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public JMXMetricRuleCollection updateRuleCollection(JMXMetricRuleCollection rule) throws ServerException {

        // The stored entity gives the application the collection belongs to now, which may differ
        // from the one in the DTO.
        JMXMetricRuleCollectionEntity ruleCollectionEntity = getConfigEntity(rule.getId(), true);
        if (ruleCollectionEntity == null) {
            throw new ObjectNotFoundException("JMX Rule Collection with ID" + rule.getId() + " is not found");
        }
        long storedApplicationId = ruleCollectionEntity.getApplication().getId();
        checkPermission(new EntityDefinition(EntityType.APPLICATION,
                storedApplicationId), PermissionAction.CONFIG_JMX, true);
        // Moving a collection to another application needs permission on both. For example, stored
        // application 5 and DTO application 9 are both checked, while 5 and 5 is checked once.
        if (rule.getApplicationId() != storedApplicationId) {
            checkPermission(new EntityDefinition(EntityType.APPLICATION,
                    rule.getApplicationId()), PermissionAction.CONFIG_JMX, true);
        }

        // A fresh entity is filled from the DTO and then merged over the stored row by id. The
        // stored rules are copied onto it, so the update changes only collection-level fields and
        // the DTO's rules are not applied here.
        JMXMetricRuleCollectionEntity entity = getEmptyEntity();
        EntityManager em = getEntityManager();
        auditLogService.attachAuditSession(entity);
        entity.fromDTO(rule, em);
        entity.setRules(ruleCollectionEntity.getRules());

        // The change events are read from the detached copy before merge, because merge returns a
        // different managed instance; they are then set on that instance.
        Collection<PropertyChangeEvent> allPCE = entity.getPropertyChanges();
        entity = em.merge(entity);

        // persist only the propertychanges for collectionEntity
        entity.setPropertyChanges(allPCE);
        
        return entity.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public JMXMetricRule[] getRules(long collectionId) throws ServerException {
        // The rules come from the loaded collection entity and are converted to DTOs in a single
        // toDTOs call.
        JMXMetricRuleCollectionEntity ruleCollectionEntity = getConfigEntity(collectionId, true);

        JMXMetricRule[] rules = JMXMetricRuleEntity.toDTOs(ruleCollectionEntity.getRules(), JMXMetricRule.class);
        return rules;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public JMXMetricRule createRule(JMXMetricRule rule) throws ServerException {


        // The rule entity is built from the DTO and attached to the audit session before the
        // parent collection is looked up.
        JMXMetricRuleEntity entity = new JMXMetricRuleEntity();
        EntityManager entityManager = getEntityManager();
        auditLogService.attachAuditSession(entity);
        entity.fromDTO(rule, entityManager);

        JMXMetricRuleCollectionEntity rce = entityManager.find(JMXMetricRuleCollectionEntity.class,
                rule.getJmxCollectionId());

        // A missing parent collection aborts with ObjectNotFoundException before anything is
        // persisted; permission is then checked on the collection's application.
        if (rce == null) {
            throw new ObjectNotFoundException("JMX Rule collection with ID"
                    + rule.getJmxCollectionId() + " is not found");
        }
        checkPermission(new EntityDefinition(EntityType.APPLICATION,
                rce.getApplication().getId()), PermissionAction.CONFIG_JMX, true);

        entity.setRuleCollection(rce);

        // The rule's own changes and its attribute and query-expression changes are flattened into
        // one collection, so that a single persist records them all.
        Collection<PropertyChangeEvent> allPCE = getAllAuditChangesForRule(entity);
        entity.setPropertyChanges(allPCE);
        entityManager.persist(entity);
        rule = entity.toDTO();

        return rule;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public JMXMetricRule updateRule(JMXMetricRule rule) throws ServerException {

        EntityManager em = getEntityManager();
        // The current rule is loaded only to check permission on the application it belongs to
        // now.
        JMXMetricRuleEntity ruleEntity = em.find(JMXMetricRuleEntity.class, rule.getId());
        if (ruleEntity == null) {
            throw new ObjectNotFoundException("JMX Rule with ID" + rule.getId() + " is not found");
        }
        checkPermission(new EntityDefinition(EntityType.APPLICATION,
                ruleEntity.getRuleCollection().getApplication().getId()), PermissionAction.CONFIG_JMX, true);
        // A new entity is built from the DTO and merged over the stored row by id. The target
        // collection's application is checked as well, so moving a rule to a collection of another
        // application needs permission on both.
        JMXMetricRuleEntity entity = new JMXMetricRuleEntity();
        entity.fromDTO(rule, em);
        JMXMetricRuleCollectionEntity rce = em.find(JMXMetricRuleCollectionEntity.class,
                rule.getJmxCollectionId());
        if (rce == null) {
            throw new ObjectNotFoundException("JMX Rule collection with ID"
                    + rule.getJmxCollectionId() + " is not found");
        }
        checkPermission(new EntityDefinition(EntityType.APPLICATION,
                rce.getApplication().getId()), PermissionAction.CONFIG_JMX, true);

        entity.setRuleCollection(rce);

        // The changes are collected from the unmanaged entity before merge and then set on the
        // managed instance returned by merge, after its audit session is attached.
        Collection<PropertyChangeEvent> allPCE = getAllAuditChangesForRule(entity);
        entity = em.merge(entity);
        // persist all the propertychanges
        auditLogService.attachAuditSession(entity);
        entity.setPropertyChanges(allPCE);
        return entity.toDTO();
    }

    // Returns the rule's own change events, followed by one "attribute" event per attribute and
    // one "queryExpression" event per query expression. Each of these events has this bean as
    // source, a null old value and that child's change events as its new value. For example, a
    // rule with two own changes, three attributes and one query expression gives 2 + 3 + 1 = 6
    // events.
    private Collection<PropertyChangeEvent> getAllAuditChangesForRule(JMXMetricRuleEntity ruleEntity) {
        Collection<PropertyChangeEvent> rulePropertyChanges = new ArrayList<PropertyChangeEvent>();

        for (PropertyChangeEvent pce : ruleEntity.getPropertyChanges()) {
            rulePropertyChanges.add(pce);
        }

        for (JMXAttributeDefinitionEntity attrDefn : ruleEntity.getAttributes()) {
            Collection<PropertyChangeEvent> attPropertyChanges = new ArrayList<PropertyChangeEvent>();
            for (PropertyChangeEvent pce : attrDefn.getPropertyChanges()) {
                attPropertyChanges.add(pce);
            }
            rulePropertyChanges.add(new PropertyChangeEvent(this, "attribute", null, attPropertyChanges));
        }

        for (QueryExpressionEntity queryEntity : ruleEntity.getQueryExpressions()) {
            Collection<PropertyChangeEvent> queryPropertyChanges = new ArrayList<PropertyChangeEvent>();
            for (PropertyChangeEvent pce : queryEntity.getPropertyChanges()) {
                queryPropertyChanges.add(pce);
            }
            rulePropertyChanges.add(new PropertyChangeEvent(this, "queryExpression", null, queryPropertyChanges));
        }

        return rulePropertyChanges;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteRules(long... rules) throws ServerException {
        // A null or empty array returns without touching the entity manager.
        if (rules == null || rules.length == 0) {
            return;
        }

        EntityManager entityManager = getEntityManager();

        List<JMXMetricRuleEntity> deletedList = new ArrayList<JMXMetricRuleEntity>();
        Set<Long> idSet = new HashSet<Long>();

        // Ids with no matching rule are skipped without error; only the rules found are
        // permission-checked and deleted.
        for (long ruleId : rules) {
            JMXMetricRuleEntity ruleEntity = entityManager.find(JMXMetricRuleEntity.class, ruleId);
            if (ruleEntity != null) {
                checkPermission(new EntityDefinition(EntityType.APPLICATION,
                        ruleEntity.getRuleCollection().getApplication().getId()), PermissionAction.CONFIG_JMX, true);
                idSet.add(ruleId);
                auditLogService.attachAuditSession(ruleEntity);
                deletedList.add(ruleEntity);
            }
        }

        // Unlike deleteRuleCollections, the bulk delete runs first. The DeletedEntity records are
        // built afterwards from the entity objects already loaded, which still hold their ids and
        // their collection and application references.
        deleteEntitiesHelper.deleteEntities(JMXMetricRuleEntity.class, idSet, entityManager);

        for (JMXMetricRuleEntity rule : deletedList) {

            DeletedEntity deletedEntity = new DeletedEntity();
            deletedEntity.setDeletedEntityDefinition(EntityType.JMX_CONFIG, rule.getId());
            deletedEntity.setParentEntityDefinition(EntityType.APPLICATION,
                    rule.getRuleCollection().getApplication().getId());
            deletedEntity.setCounter(4);

            entityManager.persist(deletedEntity);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public JMXMetricRule[] getJMXMetricRulesInternal(String[] domains, long applicationId) {

        // The cache is not forced to refresh here; it loads from the database only when it is
        // still empty.
        TimestampedObject<JMXMetricRule[]> timestampedObject = refreshUpdatedRulesCache(applicationId, false);

        JMXMetricRule[] rules = timestampedObject.getObject();
        // Only rules whose MBean query domain is exactly one of the requested domains are kept.
        // For example, domains {"java.lang"} keeps a rule with domain "java.lang" and drops one
        // with "java.lang.x". A null or empty cached array returns an empty array without reading
        // domains.
        if (rules != null && rules.length >= 1) {
            Set<String> domainSet = new HashSet<String>(Arrays.asList(domains));
            List<JMXMetricRule> retList = new ArrayList<JMXMetricRule>();
            for (JMXMetricRule rule : rules) {
                if (domainSet.contains(rule.getMbeanQuery().getDomain())) {
                    retList.add(rule);
                }
            }
            return retList.toArray(new JMXMetricRule[retList.size()]);
        }

        return new JMXMetricRule[0];
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public JMXMetricRule[] getAllJMXRulesInternal(long applicationId) {

        // Feeds the cache reload in refreshUpdatedRulesCache. The application is resolved by id
        // and bound as an entity.
        Query query = createQueryWithCacheEnabledAndNoAutoFlush(FIND_ALL_JMX_RULES);
        query.setParameter("application", getEntityManager().find(
        ApplicationEntity.class, applicationId));
        @SuppressWarnings({"unchecked"}) List<JMXMetricRuleEntity> collectionList = query.getResultList();
        if (collectionList == null || collectionList.isEmpty()) {
            return new JMXMetricRule[0];
        }

        // Converts the rule entities to DTOs in the order the query returns them; an empty result
        // gives an empty array rather than null.
        JMXMetricRule[] retList = new JMXMetricRule[collectionList.size()];
        int i = 0;
        for (JMXMetricRuleEntity collection : collectionList) {
            retList[i] = collection.toDTO();
            i++;
        }
        return retList;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void onCreate(APersistentObject object) throws ServerException {

        // Runs when an application is created: the assertion requires the object to be an
        // Application, whose id becomes the owner of the default collections. No permission check
        // is made on this path.
        ConfigObjectListenerHelper.assertAConfigObjectType(object, Application.class);
        // Each bundled XML file is parsed under a fixed collection name, and each non-null result
        // is assigned to the new application and persisted. A file that parses to null is skipped
        // and the others are still created. Adding another default means adding another parse, set
        // and create block like the twelve below.
        JMXConfigFileParserUtil util = new JMXConfigFileParserUtil();
        JMXMetricRuleCollection entity = util.parse("activemq-jmx-config.xml", "ActiveMQ", true);
        if (entity != null) {
            entity.setApplicationId(object.getId());
            _createEntity(entity);
        }

        entity = util.parse("cassandra-jmx-config.xml", "Cassandra", true);
        if (entity != null) {
            entity.setApplicationId(object.getId());
            _createEntity(entity);
        }

        entity = util.parse("coherence-jmx-config.xml", "Coherence", true);
        if (entity != null) {
            entity.setApplicationId(object.getId());
            _createEntity(entity);
        }

        entity = util.parse("glassfish-jmx-config.xml", "Glassfish", true);
        if (entity != null) {
            entity.setApplicationId(object.getId());
            _createEntity(entity);
        }

        entity = util.parse("hornetq-jmx-config.xml", "HornetQ", true);
        if (entity != null) {
            entity.setApplicationId(object.getId());
            _createEntity(entity);
        }

        entity = util.parse("jboss-jmx-config.xml", "JBoss", true);
        if (entity != null) {
            entity.setApplicationId(object.getId());
            _createEntity(entity);
        }

        entity = util.parse("platform-jmx-config.xml", "Platform", true);
        if (entity != null) {
            entity.setApplicationId(object.getId());
            _createEntity(entity);
        }

        entity = util.parse("solr-jmx-config.xml", "Solr", true);
        if (entity != null) {
            entity.setApplicationId(object.getId());
            _createEntity(entity);
        }

        entity = util.parse("tomcat-jmx-config.xml", "Tomcat", true);
        if (entity != null) {
            entity.setApplicationId(object.getId());
            _createEntity(entity);
        }

        entity = util.parse("weblogic-jmx-config.xml", "WebLogic", true);
        if (entity != null) {
            entity.setApplicationId(object.getId());
            _createEntity(entity);
        }

        entity = util.parse("webspherepmi-jmx-config.xml", "WebSpherePMI", true);
        if (entity != null) {
            entity.setApplicationId(object.getId());
            _createEntity(entity);
        }

        entity = util.parse("kafka-jmx-config.xml", "Kafka", true);
        if (entity != null) {
            entity.setApplicationId(object.getId());
            _createEntity(entity);
        }
    }

    /**
     * Delete ruleCollections for appIds
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> objectIds)
            throws ServerException {
        // For each application id, the ids of all its collections are gathered and bulk-deleted
        // through the helper. Unlike deleteRuleCollections, this path writes no DeletedEntity
        // records and checks no permission. objectClass is not read.
        for (Long applicationId : objectIds) {
            JMXMetricRuleCollection[] ruleCollections = _getAllForApplicationInternal(applicationId);
            Set<Long> idSet = new HashSet<Long>();

            if (ruleCollections == null || ruleCollections.length == 0) {
                continue;
            }

            for (JMXMetricRuleCollection ruleCollection : ruleCollections) {
                idSet.add(ruleCollection.getId());
            }

            if (!idSet.isEmpty()) {
                deleteEntitiesHelper.deleteEntities(JMXMetricRuleCollectionEntity.class, idSet, getEntityManager());

            }

        }

    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<JMXMetricRuleCollection> getRuleCollectionsByName(String[] names, long appId)
            throws ObjectNotFoundException {

        // The application is looked up before the names are checked, so a missing application
        // throws first, even when the names are empty.
        Query query = getEntityManager().createQuery(FIND_COLLECTIONS_BY_NAMES);

        ApplicationEntity app = getEntityManager().find(
                ApplicationEntity.class, appId);
        if (app == null) {
            throw new ObjectNotFoundException("Application with id" + appId + " is not found");
        }

        query.setParameter("application", app);

        if (names == null || names.length == 0) {
            throw new ObjectNotFoundException("Rule collections cannot be empty");
        }

        // Repeated names collapse in the set. A name with no match simply yields no result, and
        // when nothing matches, a new empty list is returned rather than an exception.
        Set<String> nameSet = new HashSet<String>();
        for (String name : names) {
            nameSet.add(name);
        }

        query.setParameter("names", nameSet);

        @SuppressWarnings({"unchecked"}) List<JMXMetricRuleCollectionEntity> entities = query.getResultList();

        if (entities == null || entities.isEmpty()) {
            return new ArrayList<JMXMetricRuleCollection>();
        }
        List<JMXMetricRuleCollection> resultList
                = new ArrayList<JMXMetricRuleCollection>();
        for (JMXMetricRuleCollectionEntity entity : entities) {
            JMXMetricRuleCollection rule = entity.toDTO();
            resultList.add(rule);
        }
        return resultList;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void refreshCaches() {
        // Forces a refresh check for every active application. A failure for one application is
        // logged as a warning and does not stop the rest.
        Collection<Long> currentAppsInDB = appMgr.getAllActiveApplicationIds();

        for (long appId : currentAppsInDB) {
            try {
                refreshUpdatedRulesCache(appId, true);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Failed to refresh rules for app id " + appId, e);
            }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TimestampedObject<JMXMetricRule[]> refreshUpdatedRulesCache(long appId, boolean refreshIfNecessary) {

        EntityManager entityManager = getEntityManager();
        // Clearing the persistence context makes the timestamp query and any reload read from the
        // database rather than from entities already held in it.
        entityManager.clear();

        TimestampedObject<JMXMetricRule[]> timestampedObject = rulesCache.getJMXRulesForApp(appId);
        // The lock is held across the timestamp check and the reload, so concurrent callers for
        // the same application take turns. It is released in finally, so an exception cannot leave
        // it held.
        timestampedObject.lock();
        try {
            // An empty cache is always checked. A forced call is checked too, but it still reloads
            // only when the database holds something newer.
            if ((timestampedObject.getObject() == null) || refreshIfNecessary) {

                Query query = createQueryWithCacheEnabledAndNoAutoFlush(GET_LATEST_UPDATED_TIMESTAMP);
                query.setParameter("application", getEntityManager().find(
                        ApplicationEntity.class, appId));

                Long latestTimestamp = (Long) query.getSingleResult();
                // When the application has no rules, MAX returns null, and this fallback is what
                // gets compared with the cached timestamp.
                if (latestTimestamp == null) {
                    latestTimestamp = -22L;
                }
                long lastModifiedTimestamp = timestampedObject.getLastModifiedTimestamp();

                // For example, with a latest database timestamp of 1500 and a cached timestamp of
                // 1200, the rules are reloaded and stored with 1500; with 1200 and 1200, the
                // cached rules stay as they are.
                if (latestTimestamp > lastModifiedTimestamp) {

                    JMXMetricRule[] allJMXRules = getAllJMXRulesInternal(appId);
                    timestampedObject.setObject(allJMXRules, latestTimestamp);
                }

            }
        }  finally {
            timestampedObject.unlock();
        }
        return timestampedObject;

    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TimestampedObject<JMXMetricRule[]> getUpdatedRulesFromCache(long timestamp, long applicationId) {
        // Returns null when the caller's timestamp equals the cached one, meaning the caller is
        // current; any other value, older or newer, returns the cache object. For example, caller
        // 1500 and cache 1500 gives null, while caller 1200 and cache 1500 gives the rules.
        TimestampedObject<JMXMetricRule[]> timestampedObject = refreshUpdatedRulesCache(applicationId, false);
        return (timestampedObject.getLastModifiedTimestamp() != timestamp) ? timestampedObject : null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void importUploadedConfig(String token, long applicationId) throws ServerException {
        // The uploaded file is resolved from its upload token, and the reader imports its contents
        // into the given application.
        File contents = FileManagerBean.getFileUploadContents(token);
        FileInputStream fileInputStream = null;

        try {

            JMXConfigReader reader = new JMXConfigReader(null, new XMLWriter(), null, new JULWrapper(logger));

            fileInputStream = new FileInputStream(contents);
            reader.importFromStream(fileInputStream, applicationId);
        } catch (Exception e) {
            throw new InternalServerException("Import error", e);
        } finally {
            // The stream is closed in finally, whether or not the import failed; a failure to
            // close is also rethrown as InternalServerException.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                    } catch (IOException e) {
                        throw new InternalServerException("Error closing stream", e);
            }
        }

            // The uploaded file is deleted once the stream has been closed, after a successful
            // import and after a failed one.
            contents.delete();
    }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void refreshCache(long application) {
        // Forces the timestamp check for one application, but the rules are reloaded only when the
        // database holds a newer change.
        refreshUpdatedRulesCache(application, true);
    }
}
