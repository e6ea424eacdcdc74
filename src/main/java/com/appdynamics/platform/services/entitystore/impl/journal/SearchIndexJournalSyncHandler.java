/*
 * Pushes the entity changes of each journal transaction to the entity search service while syncing
 * is enabled. The enable flag starts false and is read from the configuration on start. After
 * that, a pub-sub subscription to config-change messages for the sync-enabled setting keeps it
 * current until stop unsubscribes. A sync turns the transaction log into a ChangeSet of upserts
 * and deletes and sends it. Entities whose types are not Searchable are dropped, and any failure
 * is logged with throttling and reported as false.
 */
package com.appdynamics.platform.services.entitystore.impl.journal;

import com.appdynamics.analytics.shared.rest.dto.entitysearch.ChangeSet;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.GenericEntity;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;
import com.appdynamics.platform.services.entitysearch.api.EntitySearchResource;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.EntityJournalItem;
import com.appdynamics.platform.services.entitystore.model.features.Searchable;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.pubsub.PubSubConfigChangeSupport;
import com.appdynamics.platform.services.pubsub.PubSubService;
import com.appdynamics.platform.services.pubsub.Subscriber;
import com.appdynamics.platform.services.pubsub.Topic;
import com.appdynamics.platform.services.pubsub.TopicFilter;
import com.appdynamics.platform.services.pubsub.TopicFilterCondition;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The handler type which syncs journal items to the search index.
 * @see JournalSyncHandler
 * */
@Singleton
public class SearchIndexJournalSyncHandler extends BaseJournalSyncHandler implements Subscriber {

    /**
     * Throttling parameters passed to the repetitive-message logger below.
     */
    private static final long DEFAULT_CACHE_MAX_MESSAGE_COUNT = 1;
    private static final long DEFAULT_CACHE_TURNOVER_TIME_SECS = 10;
    private static final long DEFAULT_CACHE_MAX_ENTRY = 1000;
    private static final String SUBSCRIBER_NAME="Entity Search sync config change subscriber";
    private static final Logger log = LoggerFactory.getLogger(SearchIndexJournalSyncHandler.class.getName());
    /**
     * Static, so this throttling logger is shared by every instance of the class.
     */
    private static final RepetitiveMessageLogger REPETITIVE_MESSAGE_LOGGER = new RepetitiveMessageLogger(ServiceMarker.ENTITYSTORE,
            ModuleMarker.ENTITY_JOURNAL, SearchIndexJournalSyncHandler.log, DEFAULT_CACHE_MAX_MESSAGE_COUNT,
            DEFAULT_CACHE_TURNOVER_TIME_SECS, DEFAULT_CACHE_MAX_ENTRY);

    /**
     * Resolved through get() on each call; an enabled sync calls it twice, once for isActive and
     * once for sync.
     */
    private Provider<EntitySearchResource> entitySearchResourceProvider;
    private PubSubService pubSubService;
    /**
     * Volatile so a value written by handle() or runInternal is visible to threads calling
     * syncJournalTransaction without locking.
     */
    private volatile boolean shouldSyncWithEntitySearch;

    @Inject
    public SearchIndexJournalSyncHandler(Provider<EntitySearchResource> entitySearchResourceProvider,
            PubSubService pubSubService){
        this.entitySearchResourceProvider = entitySearchResourceProvider;
        this.pubSubService = pubSubService;
        // Starts disabled, so nothing is sent before runInternal reads the configuration.
        shouldSyncWithEntitySearch = false;
    }

    @Override
    public void runInternal(EntityStorePersistenceConfiguration config) {
        super.runInternal(config);
        // The configured value is set before subscribing, and later config-change messages
        // overwrite it through handle().
        this.shouldSyncWithEntitySearch = config.isShouldSyncWithEntitySearch();
        pubSubService.subscribe(Topic.CONFIG_CHANGE, new TopicFilterCondition(TopicFilter.CONFIG_NAME,
                "appdynamics.entity.search.sync.enabled"),this);
    }

    @Override
    protected void stopInternal(EntityStorePersistenceConfiguration config) {
        // Removes this subscriber from the config-change topic before the base stop logic runs.
        pubSubService.unSubscribe(EnumSet.of(Topic.CONFIG_CHANGE),this);
        super.stopInternal(config);
    }

    @Override
    public boolean syncJournalTransaction(LifeCycleStateRecorder recorder) {
        boolean syncStatus = true;
        // When syncing is disabled or the search resource is inactive, nothing is sent and the
        // method still returns true.
        if(this.shouldSyncWithEntitySearch && entitySearchResourceProvider.get().isActive()) {
            try {
                // Any exception from building or sending the change set is caught below, so one
                // failed sync does not propagate to the caller.
                ChangeSet changeSet = prepareChangeSet(recorder.getEntityTransactionLog());
                entitySearchResourceProvider.get().sync(changeSet);
            } catch (Exception e) {
                syncStatus = false;
                // Logged under a fixed message id through the throttling logger, so repeated
                // failures do not flood the log.
                REPETITIVE_MESSAGE_LOGGER.throttleWithArgumentLogError("ID000187","Error syncing to entity search.  ",e);
            }
        }
        return syncStatus;
    }

    /**
     * Prepare a change set object that contains
     * 1. all the entities that need to be created or updated
     * 2. all the entities that need to be deleted
     * */

    @VisibleForTesting
    public static ChangeSet prepareChangeSet(List<EntityJournalItem> entityJournalItems) {
        ChangeSet result = new ChangeSet();
        List<ChangeSet.EntityChange> changes = new LinkedList<ChangeSet.EntityChange>();
        for(EntityJournalItem entityLifeCycleStateLogItem:entityJournalItems) {
            switch (entityLifeCycleStateLogItem.getLifeCycleOperationType()) {
                case CREATE:
                case UPDATE:
                    // Create and update both become UPSERT and use the full entity carried by the
                    // journal item.
                    GenericEntity entity = convertEntity(entityLifeCycleStateLogItem.getEntity());
                    if(null != entity){
                        ChangeSet.EntityChange entityChange = new ChangeSet.EntityChange(ChangeSet.Type.UPSERT, entity,
                                entityLifeCycleStateLogItem.getTimestamp());
                        changes.add(entityChange);
                    }
                    break;
                case DELETE:
                    // Deletes work from the entity reference, so searchability is decided from the
                    // class named by the type id.
                    entity = convertEntityReference(entityLifeCycleStateLogItem.getEntityReference());
                    if(null != entity){
                        // Each delete is stamped with Long.MAX_VALUE as its version, the largest
                        // long.
                        entity.setVersion(Long.MAX_VALUE);
                        ChangeSet.EntityChange entityChange = new ChangeSet.EntityChange(ChangeSet.Type.DELETE, entity,
                                entityLifeCycleStateLogItem.getTimestamp());
                        changes.add(entityChange);
                    }
                    break;
            }
        }
        result.setChanges(changes);
        return result;
    }

    /**
     * Converts the entity-reference to a class path and derives is type out of the class hierarchy
     * */
    @SuppressWarnings("unchecked")
    private static GenericEntity convertEntityReference(EntityReference<?> entityReference) {
        try {
            // The type id string is treated as a fully qualified class name and loaded with
            // Class.forName.
            Class<?> entityClass = Class.forName(entityReference.getTypeId().getIdString());
            // getAllInterfaces also includes interfaces inherited through superclasses and
            // superinterfaces. Matching by name finds Searchable even if it was loaded by a
            // different class loader.
            List<Class<?>> interfaces = ClassUtils.getAllInterfaces(entityClass).stream().filter(x -> x.getName()
                    .equals(Searchable.class.getName())).collect(Collectors.toList());
            if (null == interfaces || interfaces.isEmpty()) {
                log.debug("Entity:" + entityClass.getName() + " is not Searchable");
                return null;
            }
            GenericEntity result = new GenericEntity();
            // The result carries only id, type and account id; the caller adds the version.
            result.setId(entityReference.getId().toString());
            result.setType(entityReference.getTypeId().getIdString());
            result.setAccountId(entityReference.getAccountId().getIdString());
            return result;
        } catch (ClassNotFoundException cnfe) {
            // An unknown class drops this delete with a warning instead of failing the whole
            // change set.
            log.warn("Entity class:" + entityReference.getTypeId().getIdString()+" not found");
            return null;
        }
    }

    /**
     * Converts the entity to a generic entity instance, or null if it isn't searchable
     * */
    @VisibleForTesting
    static GenericEntity convertEntity(Entity<?, ?> entity) {
        // A null entity fails the instanceof test and also yields null.
        return entity instanceof Searchable ? ((Searchable) entity).convertToGenericEntity() : null;
    }

    @Override
    public Void handle(Topic topic, String... args) {
        // Replaces the flag with the value carried in the config-change message; the next
        // syncJournalTransaction call uses it.
        this.shouldSyncWithEntitySearch = Boolean.valueOf(PubSubConfigChangeSupport.deSerializeConfigValue(args));
        return null;
    }

    @Override
    public String getDisplayName() {
        return SUBSCRIBER_NAME;
    }
}
