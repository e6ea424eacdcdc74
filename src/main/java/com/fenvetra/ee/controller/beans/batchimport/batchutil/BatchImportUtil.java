/*
 * Turns a graph of JPA-annotated entities into MySQL batch wrappers for bulk inserts, and offers
 * small helpers over an import-progress cache keyed by file token.
 * createMySqlBatchWrappersFromEntities walks relationship fields breadth-first from a queue and
 * assigns ids through the batch manager. It collects entity lists on a stack for entity rows, and
 * keeps side lists of those with join-table or collection-table fields. When the walk ends, the
 * stack is drained into entity-row wrappers, then join-table and collection-table wrappers are
 * appended, so the output holds entity data first, mapping rows second and collection rows last.
 */
package com.fenvetra.ee.controller.beans.batchimport.batchutil;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportItemStatus;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportType;
import com.fenvetra.ee.controller.batchimport.ApplicationProgressDetails;
import com.fenvetra.ee.controller.beans.batchimport.ApplicationBatchImportCache;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchHelper;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.CollectionTableDataHolder;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.EntityRelationshipInfoWrapper;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.beans.model.IApplicationBatchImportManagerInternal;
import com.fenvetra.ee.controller.beans.util.ReflectionUtility;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ExcludeFromBatchPersist;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Logger;

import javax.persistence.CollectionTable;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

/**
 * T is the root entity type, but nested entities reached through fields are cast to T as well, and
 * erasure means no check happens; lists of any AEntity subtype flow through the same queue and
 * stack.
 */
public class BatchImportUtil<T extends AEntity> {

    private static final Logger logger = Logger.getLogger(BatchImportUtil.class.getName());
    /**
     * Used here only to assign ids to entities before rows are built.
     */
    private IApplicationBatchImportManagerInternal applicationBatchManager;
    /**
     * Builds the SQL strings and batch wrappers, and takes back their byte buffers.
     */
    private MySQLBatchHelper batchHelper;
    /**
     * Holds the progress details of each running import under its file token.
     */
    private ApplicationBatchImportCache batchImportCache;

    public BatchImportUtil(IApplicationBatchImportManagerInternal applicationBatchManager, MySQLBatchHelper batchHelper, ApplicationBatchImportCache batchImportCache) {
        this.applicationBatchManager = applicationBatchManager;
        this.batchHelper = batchHelper;
        this.batchImportCache = batchImportCache;
    }

    /**
     * Reclaim byte buffers from MySQLBatchWrapper list
     *
     * @param mySQLBatchWrappers
     */
    public void reclaimByteBuffers(Collection<MySQLBatchWrapper> mySQLBatchWrappers) {
        // A null or empty collection is ignored, so the helper is called only with something to
        // reclaim.
        if (null != mySQLBatchWrappers && mySQLBatchWrappers.size() > 0) {
            batchHelper.reclaimByteBuffers(mySQLBatchWrappers);
        }
    }

    /**
     * Appends text to the detail log of the import registered for the file token
     *
     * @param fileToken
     * @param detailLog
     */
    public void addToBatchImportLog(String fileToken, String detailLog) {
        // An unknown token makes this a silent no-op; the text is appended with no separator,
        // unlike updateConfigurationImportItemStatus, which inserts a newline.
        Optional<ApplicationProgressDetails> optionals = batchImportCache.getApplicationProgessDetailsForFileToken(fileToken);
        if (! optionals.isPresent()) {
            return;
        }
        ApplicationProgressDetails progressDetails = optionals.get();
        progressDetails.setDetailLog(progressDetails.getDetailLog() + detailLog);
    }

    public void updateConfigurationImportItemStatus(final String fileToken, final ConfigurationBatchImportType elementType, final ConfigurationBatchImportItemStatus status, final String detailLog) {
        // elementType and status must be non-null, since their names are read here before anything
        // else.
        logger.info("\n******elementType" + elementType.name() + " ****** status: " + status.name());
        Optional<ApplicationProgressDetails> optionals = batchImportCache.getApplicationProgessDetailsForFileToken(fileToken);
        if (! optionals.isPresent()) {
            return;
        }
        ApplicationProgressDetails progressDetails = optionals.get();
        // Keyed by enum name, so a later update for the same element type overwrites the earlier
        // status.
        progressDetails.getElementStatusMap().put(elementType.name(), status.name());
        // A null or blank detail log leaves the log as it was; otherwise it starts on a new line.
        if (null != detailLog && detailLog.trim().length() > 0) {
            progressDetails.setDetailLog(progressDetails.getDetailLog() + '\n' + detailLog);
        }
    }

    public void registerBatchImportWithCache(final String fileToken, final ApplicationProgressDetails progressDetails) throws IllegalArgumentException {
        batchImportCache.addToFileTokenAppProgressMap(fileToken, progressDetails);
    }

    public Optional<ApplicationProgressDetails> getApplicationProgessDetailsForFileToken(String fileToken) {
        return batchImportCache.getApplicationProgessDetailsForFileToken(fileToken);
    }


    /**
     * Adds the entities to the class-to-entity map of the import data, keyed by entity id
     *
     * @param entityCollection  Actual entity list
     * @param importData
     * @param <E>               Type of entity
     */
    public <E extends AEntity> void addEntitiesToBatchImportData(Collection<E> entityCollection, MySQLBatchImportData importData) {
        if (entityCollection == null || entityCollection.size() == 0) {
            return;
        }

        // The class of the first element decides the map bucket for the whole collection, so mixed
        // subclasses are all filed under that one class.
        Class entityClass = entityCollection.iterator().next().getClass();

        Map<Class, Map<Long, AEntity>> classToEntityDataMap = importData.getClassToEntityDataMap();
        Map<Long, AEntity> entityMap;
        if (!classToEntityDataMap.containsKey(entityClass)) {
            entityMap = new HashMap<Long, AEntity>();
            classToEntityDataMap.put(entityClass, entityMap);
        } else {
            entityMap = classToEntityDataMap.get(entityClass);
        }
        for (E entity : entityCollection) {
            // An id already present in the bucket is overwritten, so for duplicate ids the last
            // entity in iteration order wins.
            entityMap.put(entity.getId(), entity);
        }
    }

    public Optional<ApplicationProgressDetails> getApplicationProgressDetailsForFileToken(String fileToken) {
        return batchImportCache.getApplicationProgessDetailsForFileToken(fileToken);
    }

    /**
     * Assign Ids to entities using Hibernate
     *
     * @param argEntities
     * @throws Exception
     */
    public void assignIdsUsingHibernate(Collection<T> argEntities) throws Exception {
        // Skips the manager call for null or empty input, which lets callers pass collection
        // fields straight from reflection.
        if (null != argEntities && argEntities.size() > 0) {
            applicationBatchManager.setIdsFromHibernate(argEntities);
        }
    }

    /**
     * Generate instances of MySQlBatchWrapper for the entity. This function will recursively calculate references of the entity. Every entity
     * will have its own MySQLBatchWrapper instances in following order. Entity data first, Entity Mapping data second, Entity Collection
     * data last.
     *
     * @param argEntities        List of entities to be persisted
     * @param mySQLBatchWrappers Collection used to add the generated MySQLBatchWrapper instances
     * @throws Exception
     */
    public void createMySqlBatchWrappersFromEntities(Collection<T> argEntities, List<MySQLBatchWrapper> mySQLBatchWrappers) throws Exception {
        if (argEntities == null || argEntities.size() == 0) {
            return;
        }

        // The queue drives a breadth-first walk; each element is a list of related entities
        // reached from one field of the previous list.
        Queue<List<T>> entityListQueue = new LinkedList<List<T>>();
        // Lists are popped last-in first-out when rows are built, so a list pushed later in the
        // walk becomes a wrapper earlier.
        Stack<List<T>> entityListStack = new Stack<List<T>>();
        Collection<List<T>> entityListsForMappingTableData = new ArrayList<List<T>>();
        Collection<List<T>> entityListsForCollectionTableData = new ArrayList<List<T>>();
        // Keys of simple class name plus id; stops the same entity from being enqueued twice
        // through different paths.
        Set<String> uniqueEntityIdentifiers = new HashSet<String>();
        // Keys of full class name plus id for one side entities whose one-to-many children were
        // queued; shouldAddToStack checks this set on a later pass.
        Set<String> entitiesSkippedOnce = new HashSet<String>();
        // Many-side collections already queued, compared by reference in
        // isCollectionAlreadyProcessed.
        Set<Collection<T>> processedCollections = new HashSet<Collection<T>>();
        // Caches the relationship fields per class for this call, and is passed on so the mapping
        // and collection steps reuse it.
        Map<Class, EntityRelationshipInfoWrapper> fieldsInfoMap = new HashMap<Class, EntityRelationshipInfoWrapper>();

        entityListQueue.add(new ArrayList<T>(argEntities));
        while (entityListQueue.size() > 0) {
            // Get entities in form of list
            List<T> entityList = entityListQueue.remove();

            // Assign entity ids using hibernate
            assignIdsUsingHibernate(argEntities);

            // Get field data for entity class
            EntityRelationshipInfoWrapper dataHolder = getEntityRelationshipInfoWrapper(entityList.get(0), fieldsInfoMap);

            // Store for later use
            if (dataHolder.isHasEntityFieldWithJoinTableAnnotation()) {
                // The same list object is kept, so entities later appended to it by
                // addEntitiesOnOneSideOfRelationIntoQueue also get their mapping rows.
                entityListsForMappingTableData.add(entityList);
            }
            if (dataHolder.isHasEntityFieldWithCollectionTableAnnotation()) {
                entityListsForCollectionTableData.add(entityList);
            }

            // Per dequeued list: entities whose one-to-many collection is empty, keyed by id so a
            // later non-empty field can take them out.
            Map<Long, T> oneSideEntitiesWithNoManySideEntities = new HashMap<Long, T>();
            // Per dequeued list and shared across its fields: entities whose children were queued,
            // so their single-valued references are not followed in this pass.
            Set<String> entitiesToSkipCurrentIteration = new HashSet<String>();

            // If any entity in entity list has a field in one to many relation and all entities have been yet to be
            // processed at least once, skip them this ground
            if (shouldAddToStack(entityList, entitiesSkippedOnce, dataHolder.isHasEntityFieldInOneToManyRelation())) {
                // Lists with no one-to-many field are pushed at once; lists with one are pushed
                // only when every entity was already deferred once, which is the second time such
                // a list is reached.
                entityListStack.push(entityList);
            }

            // From field process entityList
            for (Field field : dataHolder.getEntityFields()) {
                processEntityListForField(entitiesSkippedOnce, processedCollections, entityList, oneSideEntitiesWithNoManySideEntities, entitiesToSkipCurrentIteration, field, entityListQueue, uniqueEntityIdentifiers);
            }

            // Add entities on one side of a one-to-many relation. For which no entities exist on many side.
            if (oneSideEntitiesWithNoManySideEntities.size() > 0) {
                // These one side entities have no children to wait for, so they are pushed now as
                // a separate list.
                entityListStack.push(new ArrayList<T>(oneSideEntitiesWithNoManySideEntities.values()));
            }
        }

        // Must run before the two calls below so that the entity rows come first in the output
        // list, ahead of rows that refer to them.
        generateMySqlBatchWrapperForEntityData(entityListStack, mySQLBatchWrappers);
        generateMySqlWrapperForMappingTableData(entityListsForMappingTableData, fieldsInfoMap, mySQLBatchWrappers);
        generateMySqlWrapperForCollectionTableData(entityListsForCollectionTableData, fieldsInfoMap, mySQLBatchWrappers);
    }

    private void processEntityListForField(Set<String> entitiesSkippedOnce, Set<Collection<T>> processedCollections, List<T> entityList, Map<Long, T> oneSideEntitiesWithNoManySideEntities, Set<String> entitiesToSkipCurrentIteration, Field field, Queue<List<T>> entityListQueue, Set<String> uniqueEntityIdentifiers) throws Exception {
        // Fields marked ExcludeFromBatchPersist are neither followed nor traversed.
        if (field.isAnnotationPresent(ExcludeFromBatchPersist.class)) {
            return;
        }

        boolean isAccessible = field.isAccessible();
        if (! isAccessible) {
            field.setAccessible(true);
        }

        List<T> entitiesOnManySideOfOneToManyRelation = new ArrayList<T>();
        List<T> nestedEntityList = new ArrayList<T>();
        boolean returnsCollection = ReflectionUtility.isCollection(field.getType());
        // A one-to-many without a join table is treated as the parent side; its children are
        // queued and the parent waits for a later pass.
        boolean isFieldManySideOfOneToManyRelation = field.isAnnotationPresent(OneToMany.class) && (! field.isAnnotationPresent(JoinTable.class));

        for (T entity : entityList) {
            if (returnsCollection) {
                Collection<T> memberEntities = (Collection<T>) field.get(entity);
                // Ids are assigned to the whole member collection before the ids are used as keys
                // below.
                assignIdsUsingHibernate(memberEntities);

                if (isFieldManySideOfOneToManyRelation) {
                    // A parent with no children has nothing to wait for, so it goes into the map
                    // of one side entities unless another field of it already queued children in
                    // this pass.
                    if (memberEntities == null || memberEntities.size() == 0) {
                        // If there are not member entities means the current entity is on one side of a one-to-many relation.
                        // We need to add the current entity in one side entity map.
                        if (! entitiesToSkipCurrentIteration.contains(generateUniqueKeyFotEntity(entity))) {
                            oneSideEntitiesWithNoManySideEntities.put(entity.getId(), entity);
                        }
                        continue;
                    }

                    // Several parents may share one collection instance; queuing its members again
                    // would duplicate rows.
                    if (isCollectionAlreadyProcessed(processedCollections, memberEntities)) {
                        // We make sure that we do not store repeated references in the entity list.
                        continue;
                    }

                    // All parents in this list append their children to one shared list, which is
                    // enqueued only once when it first gets entities.
                    addEntitiesOnOneSideOfRelationIntoQueue(entity, entityListQueue, entitiesOnManySideOfOneToManyRelation, field, processedCollections, uniqueEntityIdentifiers);
                    // Remove it from no many side entities
                    if (oneSideEntitiesWithNoManySideEntities.containsKey(entity.getId())) {
                        // The parent has children after all, so it must not also be pushed as a
                        // childless one side entity.
                        oneSideEntitiesWithNoManySideEntities.remove(entity.getId());
                    }
                    entitiesToSkipCurrentIteration.add(generateUniqueKeyFotEntity(entity));
                    entitiesSkippedOnce.add(generateUniqueKeyFotEntity(entity));
                } else if (memberEntities != null) {
                    // Get collection entities and add them to the nested entity list
                    for (T memberEntity : memberEntities) {
                        insertIntoNestedEntityList(uniqueEntityIdentifiers, nestedEntityList, memberEntity);
                    }
                }
            } else {
                // Only entities whose children were not queued in this pass follow single-valued
                // references; since fields run in declared order, a reference field met before the
                // one-to-many field is still followed.
                if (! entitiesToSkipCurrentIteration.contains(generateUniqueKeyFotEntity(entity))) {
                    T nestedEntity = (T) field.get(entity);
                    insertIntoNestedEntityList(uniqueEntityIdentifiers, nestedEntityList, nestedEntity);
                }
            }
        }

        // Empty results are not enqueued, so each dequeued list has at least one element for
        // entityList.get(0) in the loop.
        if (null != nestedEntityList && nestedEntityList.size() > 0) {
            // Push entities on queue of collections
            entityListQueue.add(nestedEntityList);
        }

        // Reset field's accessibility
        if (! isAccessible) {
            // Restores the flag only if this method changed it, leaving fields that were already
            // accessible as they were.
            field.setAccessible(false);
        }
    }

    private String generateUniqueKeyFotEntity(T entity) {
        // Full class name plus id, e.g. an entity of class a.b.Order with id 7 gives "a.b.Order7";
        // used for the skip sets, not for uniqueEntityIdentifiers.
        return entity.getClass().getName() + entity.getId();
    }

    private void insertIntoNestedEntityList(Set<String> uniqueEntities, List<T> nestedEntityList, T nestedEntity) throws Exception {
        if (nestedEntity != null) {
            // An entity reached only through a reference may have no id yet, and the dedup key
            // needs one.
            if (nestedEntity.getId() == null) {
                assignIdsUsingHibernate(Arrays.asList(nestedEntity));
            }
            // Simple class name plus id, the same form addEntitiesOnOneSideOfRelationIntoQueue
            // removes and adds.
            String key = nestedEntity.getClass().getSimpleName() + nestedEntity.getId();
            if (! uniqueEntities.contains(key)) {
                uniqueEntities.add(key);
                nestedEntityList.add(nestedEntity);
            }
        }
    }

    private EntityRelationshipInfoWrapper getEntityRelationshipInfoWrapper(T t, Map<Class, EntityRelationshipInfoWrapper> fieldsInfoMap) {
        // Looked up by concrete class, so each class is scanned at most once per call.
        if (fieldsInfoMap.containsKey(t.getClass())) {
            return fieldsInfoMap.get(t.getClass());
        }
        EntityRelationshipInfoWrapper dataHolder = new EntityRelationshipInfoWrapper();

        // Only fields declared on the concrete class are scanned; inherited relationship fields
        // are not included.
        Field[] entityFields = t.getClass().getDeclaredFields();
        for (Field field : entityFields) {
            if (
                    field.isAnnotationPresent(OneToOne.class) ||
                            field.isAnnotationPresent(OneToMany.class) ||
                            field.isAnnotationPresent(ManyToOne.class) ||
                            field.isAnnotationPresent(ManyToMany.class) ||
                            field.isAnnotationPresent(CollectionTable.class)
                    ) {
                dataHolder.addToRelatedEntityFields(field);
            }
        }

        fieldsInfoMap.put(t.getClass(), dataHolder);
        return dataHolder;
    }

    private boolean shouldAddToStack(List<T> entityList, Set<String> entitiesSkippedOnce, boolean hasOneToMantRelationField) {
        // Lists without a one-to-many field never need to wait for children.
        if (! hasOneToMantRelationField) {
            return true;
        }

        for (T entity : entityList) {
            // One entity not yet deferred is enough to defer the whole list this pass; e.g. for a
            // list of Orders 1 and 2 where only Order1 is in the set, the list is not pushed.
            if (! entitiesSkippedOnce.contains(entity.getClass().getName() + entity.getId())) {
                return false;
            }
        }
        return true;
    }

    private boolean isCollectionAlreadyProcessed(Set<Collection<T>> processedCollections, Collection<T> memberEntities) {
        for (Collection<T> collection : processedCollections) {
            // Reference identity, not equals: two distinct collections with equal contents are
            // both processed.
            if (collection == memberEntities) {
                return true;
            }
        }
        return false;
    }

    private void addEntitiesOnOneSideOfRelationIntoQueue(T entity, Queue<List<T>> nestedCollections, List<T> entityList, Field field, Set<Collection<T>> processedCollections, Set<String> uniqueEntities) throws Exception {
        List<T> nestedEntityList = new ArrayList<T>();

        String key;
        key = entity.getClass().getSimpleName() + entity.getId();
        // Removing the parent's key lets it enter a nested list again if it is reached later, e.g.
        // through a child's reference back to it; on that pass it is already in
        // entitiesSkippedOnce, so its list is pushed after the children and popped before them.
        uniqueEntities.remove(key);

        Collection<T> innerCollection = (Collection<T>) field.get(entity);
        // Recorded before iterating, so any later parent holding the same collection instance is
        // skipped.
        processedCollections.add(innerCollection);

        for (T innerEntity : innerCollection) {
            key = innerEntity.getClass().getSimpleName() + innerEntity.getId();
            if (! uniqueEntities.contains(key)) {
                uniqueEntities.add(key);
                nestedEntityList.add(innerEntity);
            }
        }
        // The shared list is enqueued when first filled; later parents' children are appended to
        // that same queued list by the addAll below.
        if (entityList.size() == 0 && nestedEntityList.size() > 0) {
            nestedCollections.add(entityList);
        }

        entityList.addAll(nestedEntityList);
    }

    private void generateMySqlWrapperForMappingTableData(Collection<List<T>> mappingCollections, Map<Class, EntityRelationshipInfoWrapper> fieldsInfoMap, List<MySQLBatchWrapper> mySQLBatchWrappers) throws Exception {
        for (List<T> entities : mappingCollections) {
            // Lists built by the walk hold entities of one class, so the first element decides the
            // fields.
            T entity = entities.get(0); // As we can be sure that all entities whose fields are processed are same.
            EntityRelationshipInfoWrapper dataHolder = getEntityRelationshipInfoWrapper(entity, fieldsInfoMap);

            List<Field> fields = dataHolder.getRelatedEntityFieldsWithJoinTableAnnotation();
            if (fields.size() > 0) {
                for (Field field : fields) {
                    String sql = batchHelper.generateMappingTableSQL(field);
                    Map<Long, List<Long>> map = generateEntityRelationshipMap(entities, field);
                    Optional<MySQLBatchWrapper> mappingData = batchHelper.generateMySqlBatchWrapperForMappingTableData(map, sql);
                    if (mappingData.isPresent()) {
                        // Inserting at the current size appends, keeping mapping rows after all
                        // entity rows.
                        mySQLBatchWrappers.add(mySQLBatchWrappers.size(), mappingData.get());
                    }
                }
            }
        }
    }

    private void generateMySqlWrapperForCollectionTableData(Collection<List<T>> mappingCollections, Map<Class, EntityRelationshipInfoWrapper> fieldsInfoMap, List<MySQLBatchWrapper> mySQLBatchWrappers) throws Exception {
        for (List<T> entities : mappingCollections) {
            // Same reasoning as for mapping tables: the first entity's class gives the
            // collection-table fields.
            T entity = entities.get(0); // As we can be sure that all entities whose fields are processed are same.
            EntityRelationshipInfoWrapper dataHolder = getEntityRelationshipInfoWrapper(entity, fieldsInfoMap);

            List<Field> fields = dataHolder.getRelatedEntityFieldsWithCollectionTableAnnotation();
            if (fields.size() > 0) {
                for (Field field : fields) {
                    String sql = batchHelper.generateCollectionTableSQL(field);
                    List<CollectionTableDataHolder> dataHolders = generateEntityRelationshipCollectionMap(entities, field);
                    Optional<MySQLBatchWrapper> mappingData = batchHelper.generateMySqlBatchWrapperForCollectionTableData(dataHolders, sql);
                    if (mappingData.isPresent()) {
                        // Appends after the entity rows and the mapping rows.
                        mySQLBatchWrappers.add(mySQLBatchWrappers.size(), mappingData.get());
                    }
                }
            }
        }
    }

    private void generateMySqlBatchWrapperForEntityData(Stack<List<T>> entityCollectionsStack, List<MySQLBatchWrapper> mySQLBatchWrappers) throws Exception {
        while (entityCollectionsStack.size() > 0) {
            // Pop order is the reverse of push order, which sets the insert order of the entity
            // rows.
            List<T> entities = entityCollectionsStack.pop();

            // Lists that are null or empty are skipped without producing a wrapper.
            if (null != entities && entities.size() > 0) {
                // The stack path never passes an entity class, so the helper decides the class
                // itself.
                Optional<MySQLBatchWrapper> mySQLBatchWrapper = generateMySqlBatchWrapperForEntityData(entities, Optional.absent());
                if (mySQLBatchWrapper.isPresent()) {
                    mySQLBatchWrappers.add(mySQLBatchWrappers.size(), mySQLBatchWrapper.get());
                }
            }
        }
    }

    /**
     * Delegates unchanged to the helper; the result may be absent, in which case callers add
     * nothing.
     */
    public Optional<MySQLBatchWrapper> generateMySqlBatchWrapperForEntityData(List<T> entityLis, Optional entityClassToUse) throws Exception {
        return batchHelper.generateMySqlBatchWrapperForEntityData(entityLis, entityClassToUse);
    }

    public <E extends AEntity> Map<Long, List<Long>> generateEntityRelationshipMap(Collection<T> entitiesOnOneSide, Field field) throws Exception {
        Map<Long, List<Long>> map = new HashMap<Long, List<Long>>();

        boolean isAccesible = field.isAccessible();
        if (! isAccesible) {
            field.setAccessible(true);
        }

        for (T entityOne : entitiesOnOneSide) {
            Long enclosingEntityId = entityOne.getId();

            List<Long> associatedIds;
            // Entities with the same id share one list, so their related ids are merged under a
            // single key.
            if (map.containsKey(enclosingEntityId)) {
                associatedIds = map.get(enclosingEntityId);
            } else {
                associatedIds = new ArrayList<Long>();
                map.put(enclosingEntityId, associatedIds);
            }

            Object fieldValue = field.get(entityOne);
            // A collection contributes all its member ids, e.g. entity 7 with children 11 and 12
            // gives {7: [11, 12]}.
            if (fieldValue instanceof Collection) { // One to Many
                Collection<E> entitiesOnManySide = (Collection<E>) fieldValue;
                for (E manyEntity : entitiesOnManySide) {
                    associatedIds.add(manyEntity.getId());
                }
            } else if (fieldValue != null) { // One to One
                E oneToOneEntity = (E) fieldValue;
                associatedIds.add(oneToOneEntity.getId());
            }
        }

        if (! isAccesible) {
            field.setAccessible(false);
        }
        return map;
    }

    public <E extends AEntity> List<CollectionTableDataHolder> generateEntityRelationshipCollectionMap(Collection<T> entitiesOnOneSide, Field field) throws Exception {
        List<CollectionTableDataHolder> collectionTableDataHolders = new ArrayList<CollectionTableDataHolder>();
        boolean isAccesible = field.isAccessible();
        if (! isAccesible) {
            field.setAccessible(true);
        }

        for (T entityOne : entitiesOnOneSide) {
            Long enclosingEntityId = entityOne.getId();

            Object fieldValue = field.get(entityOne);
            // Map is tested first since a Map is not a Collection; each entry becomes one row of
            // owner id, key and value, e.g. owner 5 with {"a": 1} gives [5, "a", 1].
            if (fieldValue instanceof Map) {

                Map entitiesOnManySide = (Map) fieldValue;
                for (Object key : entitiesOnManySide.keySet()) {
                    int index = 0;
                    CollectionTableDataHolder collectionTableDataHolder = new CollectionTableDataHolder();
                    // 1st parameter for entity Id
                    collectionTableDataHolder.getObjectList().add(index++, enclosingEntityId);

                    // 2nd parameter for key
                    collectionTableDataHolder.getObjectList().add(index++, key);

                    // 3rd parameter for value
                    collectionTableDataHolder.getObjectList().add(index++, entitiesOnManySide.get(key));

                    collectionTableDataHolders.add(collectionTableDataHolder);
                }
            } else if (fieldValue instanceof Collection) {

                // Each element becomes one row of owner id and element, e.g. owner 5 with ["x",
                // "y"] gives [5, "x"] and [5, "y"]; null or other field values add no rows.
                Collection collection = (Collection) fieldValue;
                for (Object o : collection) {
                    int index = 0;
                    CollectionTableDataHolder collectionTableDataHolder = new CollectionTableDataHolder();

                    // 1st parameter for entity Id
                    collectionTableDataHolder.getObjectList().add(index++, enclosingEntityId);

                    // 2nd parameter for collection element
                    collectionTableDataHolder.getObjectList().add(index++, o);

                    collectionTableDataHolders.add(collectionTableDataHolder);
                }
            }
        }

        if (! isAccesible) {
            field.setAccessible(false);
        }
        return collectionTableDataHolders;
    }

    public Optional<MySQLBatchWrapper> generateMySqlWrapperForMappingTableData(Collection<T> batchEntityList, Field field) throws Exception {
        // A null field yields an absent wrapper instead of SQL built from nothing.
        if (field != null) {
            String sql = batchHelper.generateMappingTableSQL(field);
            Map<Long, List<Long>> map = generateEntityRelationshipMap(batchEntityList, field);
            return batchHelper.generateMySqlBatchWrapperForMappingTableData(map, sql);
        }
        return Optional.absent();
    }
}
