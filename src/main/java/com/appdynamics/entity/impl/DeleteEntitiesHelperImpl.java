/*
 * Deletes entities of a given class, and the rows and entities reachable from them through a class
 * graph, by running batched SQL deletes over JDBC instead of JPA removes. The public entry point
 * first writes one audit record per unique id when auditing is on for the entity type. It then
 * either removes each entity through the EntityManager or runs a recursive graph walk and
 * invalidates Hibernate caches. The walk handles subclasses first, then join-table rows and
 * "delete first" related entities, then the class's own rows, then superclass links and the
 * remaining related entities. Each table delete splits the ids into literal IN lists, and cached
 * entities and relation collections are evicted as rows go.
 */
package com.appdynamics.entity.impl;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.audit.impl.AuditInfo;
import com.appdynamics.controller.audit.model.AuditSessionInfo;
import com.appdynamics.db.JPADao;
import com.appdynamics.entity.api.ClassGraphBuilder;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.entity.api.HibernateSessionCacheHelper;
import com.appdynamics.entity.api.HibernateSessionFactoryWrapper;
import com.appdynamics.platform.ControllerDataSource;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AuditAction;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.INamedEntity;
import com.fenvetra.ee.util.collections.CollectionHelper;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.hibernate.Session;
import org.hibernate.impl.SessionFactoryImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DeleteEntitiesHelperImpl implements DeleteEntitiesHelper {

    private static final Logger log = LoggerFactory.getLogger(DeleteEntitiesHelperImpl.class);

    /**
     * Number of ids placed in one IN list by deleteRows; it is read through
     * getMaxRowsToDeletePerBatch so a test subclass can change it.
     */
    private static final int MAX_ROWS_TO_DELETE_PER_BATCH = 100;
    /**
     * A value of -1 means no timeout: executeSql applies a query timeout only when the value is
     * greater than zero.
     */
    private static final int DEFAULT_METRIC_QUERY_TIMEOUT = -1;

    private final DataSource dataSource;
    private final ClassGraphBuilder classGraphBuilder;
    private final AuditLogService auditLogService;
    private final HibernateSessionCacheHelper hibernateSessionCacheHelper;
    private final ControllerFlags.DTO controllerFlags;
    /**
     * A provider is used so that each audited id gets whatever AuditInfo the provider returns at
     * that moment, rather than one instance held for the helper's lifetime.
     */
    private final Provider<AuditInfo> auditInfoProvider;

    @Inject
    DeleteEntitiesHelperImpl(@ControllerDataSource DataSource dataSource,
                             ClassGraphBuilder classGraphBuilder,
                             AuditLogService auditLogService,
                             HibernateSessionCacheHelper hibernateSessionCacheHelper,
                             ControllerFlags.DTO controllerFlags,
                             Provider<AuditInfo> auditInfoProvider) {

        this.dataSource = dataSource;
        this.auditLogService = auditLogService;
        this.classGraphBuilder = classGraphBuilder;
        this.hibernateSessionCacheHelper = hibernateSessionCacheHelper;
        this.controllerFlags = controllerFlags;
        this.auditInfoProvider = auditInfoProvider;
    }

    @Override
    public <T extends AEntity> void deleteEntities(Class<T> entityClass,
                                                   Collection<Long> entityIds,
                                                   EntityManager entityManager)
            throws ServerException {

        // Delegates with the default value, so the delete statements run without a query timeout.
        deleteEntities(entityClass, entityIds, entityManager, DEFAULT_METRIC_QUERY_TIMEOUT);
    }

    @Override
    public <T extends AEntity> void deleteEntities(Class<T> entityClass,
                                                   Collection<Long> entityIds,
                                                   EntityManager entityManager,
                                                   int deleteEntityQueryTimeoutSeconds)
            throws ServerException {

        // An empty collection does nothing: no audit, no delete and no cache invalidation.
        if(entityIds.size() > 0) {
            entityIds = Collections.unmodifiableCollection(entityIds);
            EntityType entityType = AEntity.getEntityType(entityClass);

            // Ids are deduplicated before auditing, so input [5, 5, 7] writes two audit records,
            // one for 5 and one for 7.
            if (auditLogService.isAuditEnabled(entityType)) {
                Set<Long> uniqueIds = new HashSet<>(entityIds);

                for (Long id : uniqueIds) {
                    // The lookup happens before any delete so the name can still be read; an id
                    // with no row gives a null entity and a null name but is still audited.
                    AEntity entity = entityManager.find(entityClass, id);
                    String entityName = ((entity instanceof INamedEntity) ? ((INamedEntity) entity).getName() : null);
                    AuditSessionInfo auditSessionInfo = auditLogService.createAuditSession(entityType);
                    // This check reads the global ControllerFlags instance, not the injected
                    // controllerFlags field.
                    if (ControllerFlags.getInstance().isAuditApplicationContextEnhancementEnabled()) {
                        AuditLogService.setApplication(entity, entityManager, auditSessionInfo);
                    }
                    auditInfoProvider.get()
                            .setEntityType(entityType)
                            .setEntityId(id)
                            .setEntityName(entityName)
                            .setAuditAction(AuditAction.OBJECT_DELETED)
                            .setAuditSessionInfo(auditSessionInfo)
                            .audit();
                }
            }

            // With the flag set, each existing entity is removed through JPA and missing ids are
            // skipped. Otherwise the graph walk runs without subclass deletion, with superclass
            // links followed and without id checking, and then the top class's caches are
            // invalidated.
            if (controllerFlags.isDisableBulkDeletion()) {
                for (long entityId : entityIds) {
                    AEntity entity = entityManager.find(entityClass, entityId);
                    if (entity != null) {
                        entityManager.remove(entity);
                    }
                }
            } else {
                //delete the entities
                deleteEntities(entityClass, entityIds, entityManager, false, true, false, deleteEntityQueryTimeoutSeconds);

                //invalidate hibernate caches
                hibernateSessionCacheHelper.invalidateCachesAfterEntityDelete(entityClass, entityIds, entityManager);
            }
        }
    }

    /**
     * deletes entities that match the input entityClass and entityIds
     * NOTE: if this is being called from outside (for internal recursive use only) this needs to call --
     * hibernateSessionCacheHelper.invalidateCachesAfterEntityDelete(Class, Collection, EntityManager)
     *
     * @param entityClass - entity class to which the entityIds belong
     * @param entityIds - entityIds to be deleted for the specified entityClass
     * @param entityManager - entityManager for the db connection
     * @param deleteSubClassEntities - TO DELETE OR <b>NOT</b> DELETE
     * @param deleteSuperClassRelatedFieldEntities - TO DELETE OR <b>NOT</b> DELETE
     * @param checkIds - whether to first narrow entityIds down to the ids that exist for entityClass
     * @param <T> - entity class type
     * @param <ID> - id object type - Long/String/Metric/...
     * @throws ServerException
     */
    private <T, ID extends Serializable>
    void deleteEntities(Class<T> entityClass, Collection<ID> entityIds, EntityManager entityManager,
                        boolean deleteSubClassEntities, boolean deleteSuperClassRelatedFieldEntities, boolean checkIds)
            throws ServerException {

        // Same walk with the default timeout, that is, without a query timeout.
        deleteEntities(entityClass, entityIds, entityManager, deleteSubClassEntities, deleteSuperClassRelatedFieldEntities, checkIds,
                DEFAULT_METRIC_QUERY_TIMEOUT);
    }

    private <T, ID extends Serializable>
    void deleteEntities(Class<T> entityClass, Collection<ID> entityIds, EntityManager entityManager,
                        boolean deleteSubClassEntities, boolean deleteSuperClassRelatedFieldEntities, boolean checkIds,
                        int deleteEntityQueryTimeoutSeconds)
            throws ServerException {

        // This is where the recursion ends, because related classes and subclasses can be reached
        // with no ids.
        if (entityIds.isEmpty()) return;

        ClassGraph classGraph = classGraphBuilder.getOrBuildClassGraph(entityClass);

        // Narrows the ids to those that exist for this class. Subclass recursion needs this
        // because a parent's ids can belong to other subclasses. For example, ids {1, 2, 3} with
        // only 2 stored as subclass A leave {2} for A.
        if (checkIds) {
            Query query = entityManager.createQuery(
                    "select id from " + entityClass.getSimpleName() + " where id in (:ids)");
            query.setParameter("ids", entityIds);
            entityIds = (Collection<ID>) Collections.unmodifiableCollection(query.getResultList());
            if (entityIds.isEmpty()) {
                return;
            }
        }

        // Subclasses are walked with id checking on and superclass links off, so a subclass does
        // not climb back to the class being handled here.
        if (deleteSubClassEntities) {
            for (Class subClass : classGraph.getSubClasses().keySet()) {
                deleteEntities(subClass, entityIds, entityManager, true, false, true, deleteEntityQueryTimeoutSeconds);
            }
        }

        // Insertion-ordered maps keep related classes in the order their links are first met.
        // "Pre" classes are deleted before this class's rows and "post" classes after them.
        LinkedHashMap<Class<?>, Collection<Serializable>> postRelatedClassVsEntityIds = new LinkedHashMap<>();
        LinkedHashMap<Class<?>, Collection<Serializable>> preRelatedClassVsEntityIds = new LinkedHashMap<>();

        for (RelationalFieldLink link : classGraph.getLinks()) {
            // Element collections have only join-table rows to clear. The null field ids are never
            // iterated, because relation-collection eviction returns early for element
            // collections.
            if (link.isElementCollection()) {
                deleteMappedRows(entityManager, link, entityIds, null);
                continue;
            }

            //fetch the fields for the parent entity to be deleted
            Collection<ID> fieldIds = getFieldIdsForRelation(entityClass, entityIds, entityManager, link);

            LinkedHashMap<Class<?>, Collection<Serializable>> map;

            // The link decides whether its related entities go before or after this class's own
            // rows.
            if (link.getDeleteFieldEntitiesFirst()) {
                map = preRelatedClassVsEntityIds;
            } else {
                map = postRelatedClassVsEntityIds;
            }

            Class<?> relatedEntityClass = link.getFieldClassGraph().getClazz();
            // Every link gets an entry for its related class, even one that adds no ids. That
            // entry then leads to a recursion on an empty list, which returns at once. Links to
            // the same class merge their ids here, and duplicates are removed later by deleteRows.
            Collection<Serializable> totalRelatedEntityIds = map.computeIfAbsent(relatedEntityClass,
                    k -> new LinkedList<>());

            // Only remove-deep links cause the related entities themselves to be deleted; for
            // other links only the mapping rows are cleared.
            if (link.isRemoveDeep()) {
                totalRelatedEntityIds.addAll(fieldIds);
            }

            //if there are no field ids for the parent entities to be deleted then, skip the subsequent process of deleting the field
            if (!fieldIds.isEmpty()) {
                // The join-table delete is keyed on the parent ids, not the field ids, but it runs
                // only when the parents have at least one related id.
                deleteMappedRows(entityManager, link, entityIds, fieldIds);
            }
        }

        //delete the field entities
        for (Map.Entry<Class<?>, Collection<Serializable>> entry : preRelatedClassVsEntityIds.entrySet()) {
            // Related entities are deleted with subclass and superclass handling and without an id
            // check, because their ids were just read from the database.
            deleteEntities(entry.getKey(), entry.getValue(), entityManager, true, true, false, deleteEntityQueryTimeoutSeconds);
        }

        // deleteRows also invalidates the Hibernate caches for this class. A class with no table of
        // its own (a single-table subclass, no @Table) has its rows deleted by the superclass step.
        if (classGraph.getTableName() != null) {
            // Deletes this class's rows by key column; deleteRows also evicts the deleted entities
            // from Hibernate caches.
            int numberOfRowsAffected = deleteRows(entityManager, classGraph.getClazz(), classGraph.getTableName(), classGraph.getKeyColumn(),
                    entityIds, deleteEntityQueryTimeoutSeconds);
            // If no row was deleted, the superclass step and the post-related deletes are skipped
            // as well.
            if (numberOfRowsAffected < 1) return;
        }

        if (deleteSuperClassRelatedFieldEntities) {
            // Deletes the superclass rows for the same ids without going back down to its
            // subclasses, since subclass deletion is off.
            ClassGraph superClassGraph = classGraph.getInheritedSuperClassGraph();
            if (superClassGraph != null) {
                deleteEntities(superClassGraph.getClazz(), entityIds, entityManager, false, true, false, deleteEntityQueryTimeoutSeconds);
            }
        }

        //delete the field entities
        for (Map.Entry<Class<?>, Collection<Serializable>> entry : postRelatedClassVsEntityIds.entrySet()) {
            // Post-related entities are deleted only after this class's rows are gone.
            deleteEntities(entry.getKey(), entry.getValue(), entityManager, true, true, false, deleteEntityQueryTimeoutSeconds);
        }
    }

    /**
     * Builds a literal SQL IN list. Numeric ids are joined with commas, so [3, 8] becomes "(3,8)".
     * Any other id type is treated as a compound key and written as one tuple per id from its
     * declared non-synthetic fields. The first element decides which form is used for the whole
     * list, and an empty collection throws.
     */
    private static <ID extends Serializable> String getInClause(Collection<ID> fieldIds) {

        StringBuilder buffer = new StringBuilder();
        buffer.append("(");

        Iterator<ID> fieldIdsIterator = fieldIds.iterator();

        if (!fieldIdsIterator.hasNext()) {
            throw new IllegalArgumentException("metricIds may not be empty");
        }

        ID first = fieldIdsIterator.next();

        if (first instanceof Number) {
            buffer.append(first);
            while (fieldIdsIterator.hasNext()) {
                buffer.append(",");
                ID next = fieldIdsIterator.next();
                buffer.append(next);
            }
        } else {
            Class<? extends Serializable> idClass = first.getClass();
            List<Field> idFields = Arrays.stream(idClass.getDeclaredFields())
                    .filter(value -> !value.isSynthetic())
                    .collect(Collectors.toList());
            for (Field idField : idFields) {
                // Access is opened once per field and reused for every id in the list.
                idField.setAccessible(true);
            }
            appendCompoundKeyValues(buffer, idClass, idFields, first);
            while (fieldIdsIterator.hasNext()) {
                buffer.append(",");
                ID next = fieldIdsIterator.next();
                appendCompoundKeyValues(buffer, idClass, idFields, next);
            }
        }

        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Reads the ids of related entities for the given parents. One JPQL query is built and rebound
     * for each bucket of up to 1000 distinct parent ids. For example, 2500 ids give buckets of
     * 1000, 1000 and 500; only a bucket smaller than 1000, like the last one, is passed through
     * JPADao's padding call before binding. Results are merged into a set with nulls dropped.
     */
    private <ID extends Serializable> Collection<ID> getFieldIdsForRelation(Class<?> entityClass, Collection<ID> entityIds,
                                                                             EntityManager entityManager, RelationalFieldLink link) {
        Collection<ID> fieldIds = new HashSet<>();
        int batchSize = 1000;
        String queryStr = buildSqlStatementForRelation(entityClass, link);
        Query query = entityManager.createQuery(queryStr);
        for (Iterator<ID> iterator = entityIds.iterator(); iterator.hasNext(); ) {
            Set<ID> bucket = new HashSet<>();
            // The literal 1000 here must stay equal to batchSize, otherwise every bucket would
            // differ from batchSize and be sent for padding.
            for (int i = 0; iterator.hasNext() && i < 1000; i++) {
                bucket.add(iterator.next());
            }
            Collection<ID> queryIdList = bucket;
            if (bucket.size() != batchSize) {
                queryIdList = JPADao.padListWithFirstElementIfSizeNotExceeds(bucket, batchSize);
            }

            query.setParameter("ids", queryIdList);

            List<ID> resultList = query.getResultList();
            // A one-to-one path to a missing target yields null, which must not reach the delete
            // statements.
            fieldIds.addAll(removeNullValues(resultList));
        }
        return fieldIds;
    }

    /**
     * Writes one compound key as "(v1,v2,...)" with values in field-list order; a key class with
     * no fields throws.
     */
    private static <ID extends Serializable> void appendCompoundKeyValues(StringBuilder buffer, Class<? extends Serializable> idClass,
                                                                          List<Field> idFields, ID id) {
        buffer.append("(");
        if (idFields.size() == 0) {
            throw new IllegalArgumentException(idClass.getSimpleName() + " compound id field list may not be empty");
        }
        Field firstIdField = idFields.get(0);
        appendCompoundKeyValue(buffer, idClass, firstIdField, id);
        for (int i = 1; i < idFields.size(); i++) {
            buffer.append(",");
            Field nextIdField = idFields.get(i);
            appendCompoundKeyValue(buffer, idClass, nextIdField, id);
        }
        buffer.append(")");
    }

    /**
     * Entity-typed fields contribute the referenced entity's id, and primitive or numeric fields
     * contribute their string form. String fields are Java-escaped inside double quotes, and any
     * other type throws. Reflection access failures are rethrown unchecked.
     */
    @SuppressWarnings("unchecked")
    private static <ID extends Serializable> void appendCompoundKeyValue(StringBuilder buffer, Class<? extends Serializable> idClass,
                                                                         Field idField, ID id) {
        Class<?> fieldType = idField.getType();
        try {
            if (AEntity.class.isAssignableFrom(fieldType)) {
                AEntity<?> entityKey = (AEntity<?>) idField.get(id);
                buffer.append(entityKey.getId());
            } else if (fieldType.isPrimitive() || Number.class.isAssignableFrom(fieldType)) {
                buffer.append(idField.get(id));
            } else if (String.class.isAssignableFrom(fieldType)) {
                buffer.append("\"").append(StringEscapeUtils.escapeJava(idField.get(id).toString())).append("\"");
            } else {
                throw new IllegalArgumentException("unsupported compound id field type: " + idClass.getSimpleName() + "." + idField.getName());
            }
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns a new list and leaves the query result unmodified.
     */
    private <T> Collection<T> removeNullValues(Collection<T> values) {
        Collection<T> result = new LinkedList<>();
        for (T value : values) {
            if (value != null) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * For a collection link, parent Foo and field bars give "select child.id from Foo e join
     * e.bars child where e.id IN (:ids)". A one-to-one link navigates the path instead: "select
     * e.bar.id from Foo e where e.id IN (:ids)". The simple class name is used as the entity name.
     */
    private String buildSqlStatementForRelation(Class<?> parentClass, RelationalFieldLink link) {
        String queryStr;
        if (!link.isOneToOne()) {
            queryStr = "select child.id from " + parentClass.getSimpleName() + " e join " + "e." + link.getFieldName() + " child" +
                    " where e.id IN (:ids)";
        } else {
            queryStr = "select e." + link.getFieldName() + ".id from " + parentClass.getSimpleName() + " e where e.id IN (:ids)";
        }
        return queryStr;
    }

    /**
     * Clears the link's join-table rows whose parent column matches the ids. A null entity class
     * is passed, so no entity cache is evicted for the join table; relation collections are
     * evicted afterwards.
     */
    private void deleteMappedRows(EntityManager entityManager, RelationalFieldLink link, Collection<? extends Serializable> ids,
                                  Collection<? extends Serializable> fieldIds) throws ServerException {
        MappingJoinTable table = link.getMappingJoinTable();
        if (table != null) {
            deleteRows(entityManager, null, table.getTableName(), table.getParentObjectColumnId(), ids);
        }
        invalidateHibernateRelationCollections(entityManager, link, fieldIds);
    }

    /**
     * Overload that runs without a query timeout.
     */
    private int deleteRows(EntityManager entityManager, Class<?> entityClass, String entityTableName, String columnName,
                           Collection<? extends Serializable> ids) throws ServerException {
        return deleteRows(entityManager, entityClass, entityTableName, columnName, ids, DEFAULT_METRIC_QUERY_TIMEOUT);
    }
    
    /**
     * Deduplicates the ids and runs one delete per batch, returning the summed update counts; for
     * example, 250 ids with a batch of 100 give three statements of 100, 100 and 50. The loop ends
     * only because getElementsOfMaxSize takes the returned ids out of uniqueIds, draining the set.
     */
    private int deleteRows(EntityManager entityManager, Class<?> entityClass, String entityTableName, String columnName,
                           Collection<? extends Serializable> ids, int deleteEntityQueryTimeoutSeconds) throws ServerException {

        // The placeholder is replaced per batch with the literal IN list from getInClause.
        String queryStr = "delete from " + entityTableName + " where " + columnName + " in <IDS>";

        Set<? extends Serializable> uniqueIds = new HashSet<>(ids);

        int numberOfDeletes = 0;
        int maxRowsToDeletePerBatch = getMaxRowsToDeletePerBatch();
        while (!uniqueIds.isEmpty()) {
            Set<? extends Serializable> idsToDeleteInThisBatch = CollectionHelper.getElementsOfMaxSize(uniqueIds, maxRowsToDeletePerBatch);
            String sqlInClause = getInClause(idsToDeleteInThisBatch);
            String sql = PerfDataUtils.strReplace(queryStr, "<IDS>", sqlInClause);

            if (log.isDebugEnabled()) {
                log.debug("deleteRows: " + sql);
            }

            numberOfDeletes += executeSql(sql, deleteEntityQueryTimeoutSeconds);
        }
        // Entity caches are invalidated only when a class is given; join-table deletes pass null.
        if (entityClass != null) {
            hibernateSessionCacheHelper.invalidateCachesAfterEntityDelete(entityClass, ids, entityManager);
        }
        return numberOfDeletes;
    }

    /**
     * Evicts cached collections on the related side of many-to-many style links. The role name is
     * the related class name plus the inverse field name. That name comes from the link's
     * mappedBy, or else from a link on the related class whose mappedBy names this field. One
     * collection is evicted per related id.
     */
    private void invalidateHibernateRelationCollections(EntityManager entityManager, RelationalFieldLink link,
                                                        Collection<? extends Serializable> fieldIds) {

        //we don't need to evict the cache for a one to many relation where field on the current collection is mapped by the field on the class ref'ed for the link
        if (!link.isOneToOne() && !link.isOneToMany() && !link.isElementCollection()) {
            HibernateSessionFactoryWrapper sessionFactory = getHibernateSession(entityManager);
            Class<?> fieldClass = link.getFieldClassGraph().getClazz();

            String fieldClassRoleName;

            if (StringUtils.isBlank(link.getMappedByString())) {
                RelationalFieldLink fieldRelationalLink = findRelationalMappedByLink(link.getFieldClassGraph(), link.getFieldName());
                // Without an inverse field the role name can't be built, so nothing is evicted.
                if (fieldRelationalLink == null) return;// if we couldnt get the mapping then we dont know which collection is affected
                fieldClassRoleName = fieldClass.getName() + "." + fieldRelationalLink.getFieldName();
            } else {
                fieldClassRoleName = fieldClass.getName() + "." + link.getMappedByString();
            }

            for (Serializable entityId : fieldIds) {
                sessionFactory.evictCollection(fieldClassRoleName, entityId);
            }

        }
    }

    /**
     * Returns the first link whose mappedBy equals the given field name, skipping blank ones, or
     * null if none matches.
     */
    private RelationalFieldLink findRelationalMappedByLink(ClassGraph classNode, String mappedByValue) {
        for (RelationalFieldLink link : classNode.getLinks()) {
            if (StringUtils.isBlank(link.getMappedByString())) continue;
            if (link.getMappedByString().equals(mappedByValue)) return link;
        }
        return null;
    }

    @VisibleForTesting
    HibernateSessionFactoryWrapper getHibernateSession(EntityManager entityManager) {
        // Unwraps the Hibernate session behind the EntityManager and wraps its factory in a new
        // wrapper on each call.
        Session hibernateSession = AEntity.getHibernateSession(entityManager);
        SessionFactoryImpl sessionFactory = (SessionFactoryImpl) hibernateSession.getSessionFactory();
        return new HibernateSessionFactoryWrapperImpl(sessionFactory);
    }

    @VisibleForTesting
    int executeSql(String sql)
            throws IllegalOperationException {

        // Overload that runs the statement without a query timeout.
        return executeSql(sql, DEFAULT_METRIC_QUERY_TIMEOUT);
    }

    @VisibleForTesting
    int executeSql(String sql, int deleteEntityQueryTimeoutSeconds)
            throws IllegalOperationException {

        // Each statement gets its own connection from the injected DataSource, not from the
        // EntityManager, and try-with-resources closes it. Any exception is rethrown as
        // IllegalOperationException with the same message.
        try (Connection connection = dataSource.getConnection();
             PreparedStatement preparedStatement = connection.prepareStatement(sql)) {
            if (deleteEntityQueryTimeoutSeconds > 0) {
                preparedStatement.setQueryTimeout(deleteEntityQueryTimeoutSeconds);
            }
            int numberOfDeletes = preparedStatement.executeUpdate();
            return numberOfDeletes;
        } catch (Exception e) {
            throw new IllegalOperationException(e.getMessage(), e);
        }
    }

    /**
     * Exposed so tests can shrink the batch size to exercise the batching loop.
     */
    @VisibleForTesting
    int getMaxRowsToDeletePerBatch() {
        return MAX_ROWS_TO_DELETE_PER_BATCH;
    }
}
