/*
 * Publishes one pub-sub event for each create, update or delete in a committed transaction's
 * journal, but only for entity types that implement PubSubSupport. All of the work happens in
 * onAfterSuccessfulCommit, so failed or rolled-back transactions publish nothing. For each journal
 * item, the handler resolves the entity class, chooses a topic with mapTopic and sends the entity
 * reference through PubSubEntitySupport.
 */
package com.appdynamics.platform.services.entitystore.impl.entitylifecycle;

import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.LifeCycleOperationType;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.EntityJournalItem;
import com.appdynamics.platform.services.entitystore.model.features.PubSubSupport;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.pubsub.PubSubEntitySupport;
import com.appdynamics.platform.services.pubsub.PubSubService;
import com.appdynamics.platform.services.pubsub.Topic;
import com.google.inject.Inject;

import java.util.List;

/**
 * Publishes entity events.
 */
public class PubSubHandler extends BaseLifeCycleHandler {

    /**
     * Maps each write operation to its topic, for example UPDATE to Topic.ENTITY_UPDATE; any other
     * value, such as READ, throws IllegalArgumentException.
     */
    private static Topic mapTopic(final LifeCycleOperationType lifeCycleOperationType) {
        switch (lifeCycleOperationType) {
            case CREATE:
                return Topic.ENTITY_CREATION;

            case DELETE:
                return Topic.ENTITY_DELETION;

            case UPDATE:
                return Topic.ENTITY_UPDATE;

            default:
                throw new IllegalArgumentException(lifeCycleOperationType
                        .toString());
        }
    }

    private final EntityHelper entityHelper;
    private final PubSubService pubSubService;

    @Inject
    PubSubHandler(
            final PubSubService pubSubService,
            final EntityHelper entityHelper) {
        this.pubSubService = pubSubService;
        this.entityHelper = entityHelper;
    }

    @Override
    public void onBeforeTransactionEnd(
            LifeCycleStateRecorder lifeCycleStateRecorder,
            TransactionContext entityStore) {
        // not implemented
    }

    /**
     * Publishing only after the commit means subscribers never hear about changes that did not
     * persist.
     */
    @Override
    public void onAfterSuccessfulCommit(final LifeCycleStateRecorder lifeCycleStateRecorder) {

        // get the transaction log of the journal
        final List<EntityJournalItem> transactionLog = lifeCycleStateRecorder.getEntityTransactionLog();

        // Events go out in journal order, one per item, so an entity changed twice in one
        // transaction produces two events.
        for (EntityJournalItem logItem : transactionLog) {
            final LifeCycleOperationType lifeCycleOperationType = logItem.getLifeCycleOperationType();
            switch (lifeCycleOperationType) {

                // Only these three cases reach mapTopic, so it cannot throw from this loop.
                case CREATE:
                case DELETE:
                case UPDATE: {
                    final Entity<?, ?> entity = logItem.getEntity();
                    final EntityReference<?> entityReference = logItem.getEntityReference();

                    final Class<?> entityClass;
                    // When the journal item carries no entity object, the class is taken from the
                    // reference's type id instead.
                    if (entity == null) {
                        entityClass = entityHelper.extractClass(entityReference.getTypeId());
                    } else {
                        entityClass = entity.getClass();
                    }

                    // The check runs on the class rather than the instance, so items that carry
                    // only a reference are filtered the same way.
                    if (PubSubSupport.class.isAssignableFrom(entityClass)) {
                        final Topic topic = mapTopic(lifeCycleOperationType);
                        // Only the reference is sent; subscribers get no entity state from this
                        // event.
                        PubSubEntitySupport.publish(pubSubService, topic, entityReference);
                    }
                    break;
                }
                // READ falls through to default and publishes nothing.
                case READ:
                    /* we currently ignore this case */
                default:
                    break;
            }
        }
    }

    @Override
    public void onAfterFailedCommit(final LifeCycleStateRecorder lifeCycleStateRecorder) {
        // not implemented
    }

    @Override
    public void onAfterSuccessfulRollback(final LifeCycleStateRecorder lifeCycleStateRecorder) {
        // not implemented
    }

}
