/*
 * Reads, creates and removes typed relationships between entities in an entity store. A
 * relationship links a left-hand and a right-hand entity under a named relationship id. Every
 * public method first asks the store for an open transaction and runs inside it; if there is none,
 * it opens a read-only transaction for reads or a writable one for changes. The private worker
 * then checks each reference's account against the current account before it touches a DAO. Reads
 * load relationship items from the DAO registered for the relationship id, turn the other side of
 * each item into a reference, and can load those entities in item order; predicate reads filter
 * that result and batch reads repeat it per reference. Writes hand one relationship item to that
 * DAO for create or delete, and clears remove every item on one side.
 */
package com.appdynamics.platform.services.entitystore.impl.helpers;

import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.query.RelationshipJoinPredicate;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.dao.DefaultEntityRelationshipItemDao;
import com.appdynamics.platform.services.entitystore.dao.EntityDao;
import com.appdynamics.platform.services.entitystore.dao.EntityRelationshipDao;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.helpers.EntityRelationshipHelper;
import com.appdynamics.platform.services.entitystore.impl.query.visitors.ApplyVisitor;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.relationship.DefaultEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.model.relationship.EntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.model.relationship.Relationship;
import com.appdynamics.platform.services.entitystore.model.relationship.RelationshipBuilder;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of the EntityRelationshipHelper
 */
@Singleton
public final class EntityRelationshipHelperImpl
        implements EntityRelationshipHelper
{
    /**
     * Used only to find the open transaction or to open a new one; all DAOs come from the
     * transaction context instead.
     */
    private final EntityStore entityStore;
    /**
     * Handed to every ApplyVisitor built for predicate checks and used nowhere else here.
     */
    private final EntityHelper entityHelper;
    /**
     * Supplies the current account id, both for the tenancy check and as the account of each newly
     * generated relationship item id.
     */
    private final RequestContextSessionService requestContextSessionService;

    /**
     * All fields are final and set only here, so the single shared instance holds no per-call
     * state between requests.
     */
    @Inject
    public EntityRelationshipHelperImpl(final EntityStore entityStore, final EntityHelper entityHelper,
                                        final RequestContextSessionService requestContextSessionService)
    {
        this.entityStore = entityStore;
        this.entityHelper = entityHelper;
        this.requestContextSessionService = requestContextSessionService;
    }

    /**
     * Overloads pick the side by argument order. With the reference first, it is the left side;
     * with the relationship id first, it is the right side.
     */
    @Override
    public <I extends EntityId, E extends Entity<I, ?>> Relationship<E, I> getRelationshipMatchingPredicate(
            final EntityReference<?> lhsReference, final NameEntityId relationshipTypeId,
            final RelationshipJoinPredicate predicate)
    {
        // Passes lhs true and idOnly false, so the right-hand entities that pass the predicate are
        // returned fully loaded.
        return getRelationshipMatchingPredicate(relationshipTypeId, lhsReference, predicate, true, false);
    }


    @Override
    public <I extends EntityId, E extends Entity<I, ?>> Relationship<E, I> getRelationshipMatchingPredicate(
            final NameEntityId relationshipTypeId, final EntityReference<?> rhsReference, final RelationshipJoinPredicate predicate)
    {
        // Passes lhs false, so the left-hand entities of items whose right side is rhsReference
        // are the ones filtered.
        return getRelationshipMatchingPredicate(relationshipTypeId, rhsReference, predicate, false, false);
    }


    @Override
    public <I extends EntityId, E extends Entity<I, ?>> Relationship<E, I> getRelationshipIdsMatchingPredicate(
            final EntityReference<?> lhsReference, final NameEntityId relationshipTypeId, final RelationshipJoinPredicate predicate)
    {
        // With idOnly true only references of the matches are returned, but the inner read still
        // loads full entities, because it always asks for them.
        return getRelationshipMatchingPredicate(relationshipTypeId, lhsReference, predicate, true, true);
    }


    @Override
    public <I extends EntityId, E extends Entity<I, ?>> Relationship<E, I> getRelationshipIdsMatchingPredicate(
            final NameEntityId relationshipTypeId, final EntityReference<?> rhsReference, final RelationshipJoinPredicate predicate)
    {
        // Right-hand variant of the id-only predicate read.
        return getRelationshipMatchingPredicate(relationshipTypeId, rhsReference, predicate, false, true);
    }


    @SuppressWarnings("unchecked")
    private <I extends EntityId, E extends Entity<I, ?>> Relationship<E, I> getRelationshipMatchingPredicate
            (final NameEntityId relationshipId, final EntityReference<?> entityReference,
             final RelationshipJoinPredicate predicate, final boolean lhs, final boolean idOnly)
    {
        // Joins the caller's transaction when one is open so the read runs inside it; otherwise
        // opens a read-only transaction just for this call.
        final Optional<TransactionContext> transactionContext = entityStore.getTransactionContext();
        // The read joins the caller's transaction, so it sees that transaction's uncommitted
        // writes.
        if (transactionContext.isPresent())
        {
            return getRelationshipMatchingPredicateInternal(relationshipId, entityReference, predicate,
                    lhs, idOnly, transactionContext.get());
        }
        else
        {
            // The lambda's Relationship becomes the return value of executeTransactionReadOnly.
            return entityStore.executeTransactionReadOnly(
                    txContext -> getRelationshipMatchingPredicateInternal(relationshipId, entityReference, predicate,
                            lhs, idOnly, txContext));
        }
    }


    @SuppressWarnings({"unchecked", "rawtypes"})
    private <E extends Entity<I, ?>, I extends EntityId> Relationship<E, I> getRelationshipMatchingPredicateInternal
            (final NameEntityId relationshipId, final EntityReference<?> entityReference,
             final RelationshipJoinPredicate predicate, final boolean lhs, final boolean idOnly,
             final TransactionContext transactionContext)
    {
        // With lhs true, entityReference is the left side and the right-hand entities are
        // returned; otherwise the reverse.
        final Relationship<Entity<I, ?>, I> all =
                lhs ? getRelationshipInternal(relationshipId, entityReference, true, false, transactionContext) :
                        getRelationshipInternal(relationshipId, entityReference, false, false, transactionContext);

        // Both collections receive the same matches; idOnly decides which one is returned.
        final RelationshipBuilder<E, I> builder = new RelationshipBuilder<>();
        final List<EntityReference<I>> matchedReferences = new ArrayList<>();
        // No relationship is found when there are no related items
        final List<Entity<I, ?>> relatedEntities = all != null ? all.getRelatedEntities() : null;
        // No related items gives an empty relationship here, not the null that
        // getRelationshipInternal returns.
        if (relatedEntities != null && !relatedEntities.isEmpty())
        {
            // The loop variable holds each related entity, whichever side was queried.
            for (Entity<?, ?> lhsEntity : relatedEntities)
            {
                // Check for matching predicate
                final ApplyVisitor apply = new ApplyVisitor(entityHelper, this, lhsEntity.getEntityReference(),
                        null);
                // The predicate is evaluated separately against each related entity's reference.
                // Only matches are kept, in their original order.
                predicate.accept(apply);
                // Read only after accept has walked the whole predicate tree.
                final boolean matches = apply.getBooleanResult();

                if (matches)
                {
                    // Predicate matches, keep it
                    ((RelationshipBuilder)builder).addRelatedEntity((Entity)lhsEntity);
                    // Raw casts bridge the element type Entity<I, ?> of the loaded list and the
                    // builder's type E.
                    matchedReferences.add((EntityReference)lhsEntity.getEntityReference());
                }
            }
        }
        // With no matches this returns a relationship over an empty reference list, never null.
        if (idOnly)
        {
            return new Relationship<>(null, matchedReferences);
        }
        return builder.build();
    }


    @Override
    public <I extends EntityId, E extends Entity<I, ?>> Relationship<E, I> getRelationship(
            final EntityReference<I> lhsReference, final NameEntityId relationshipTypeId)
    {
        // The reference is the left side, so right-hand entities are loaded in full.
        return getRelationship(relationshipTypeId, lhsReference, true, false);
    }


    @Override
    public <I extends EntityId, E extends Entity<I, ?>> Relationship<E, I> getRelationshipIds(
            final EntityReference<I> lhsReference, final NameEntityId relationshipTypeId)
    {
        // Same lookup as the left-side getRelationship, but the result holds only references and
        // no entity DAO is called.
        return getRelationship(relationshipTypeId, lhsReference,true, true);
    }


    @Override
    public <I extends EntityId, E extends Entity<I, ?>> Relationship<E, I> getRelationship(
            final NameEntityId relationshipTypeId, final EntityReference<I> rhsEntityReference)
    {
        // The reference is the right side, so the left-hand entities of matching items are loaded.
        return getRelationship(relationshipTypeId, rhsEntityReference,false, false);
    }


    @Override
    public <I extends EntityId, E extends Entity<I, ?>> Relationship<E, I> getRelationshipIds(
            final NameEntityId relationshipTypeId, final EntityReference<I> rhsId)
    {
        // Right-side variant that returns references only.
        return getRelationship(relationshipTypeId, rhsId,false, true);
    }


    /**
     * The relationships of several left-hand entities, keyed by entity, in the order given. All are
     * read in one transaction (the current one when there is one). Entities without relationship
     * items map to null, as in the single-entity form.
     */
    @Override
    public <I extends EntityId, E extends Entity<I, ?>> Map<EntityReference<I>, Relationship<E, I>> getRelationship(
            final List<EntityReference<I>> lhsReferences, final NameEntityId relationshipTypeId)
    {
        // Delegates with lhs true; every value is a full-entity read.
        return getRelationships(relationshipTypeId, lhsReferences, true);
    }


    /**
     * The relationships of several right-hand entities, keyed by entity, in the order given; see
     * {@link #getRelationship(List, NameEntityId)}.
     */
    @Override
    public <I extends EntityId, E extends Entity<I, ?>> Map<EntityReference<I>, Relationship<E, I>> getRelationship(
            final NameEntityId relationshipTypeId, final List<EntityReference<I>> rhsReferences)
    {
        // Delegates with lhs false to read the left-hand entities of each given right-hand
        // reference.
        return getRelationships(relationshipTypeId, rhsReferences, false);
    }


    /**
     * Opens at most one transaction for the whole list rather than one per reference.
     */
    private <I extends EntityId, E extends Entity<I, ?>> Map<EntityReference<I>, Relationship<E, I>> getRelationships(
            final NameEntityId relationshipId, final List<EntityReference<I>> references, final boolean lhs)
    {
        // Looked up once, so every reference in the batch is read in the same transaction.
        final Optional<TransactionContext> transactionContext = entityStore.getTransactionContext();
        if (transactionContext.isPresent())
        {
            return getRelationshipsInternal(relationshipId, references, lhs, transactionContext.get());
        }
        // Without an open transaction, one read-only transaction covers every reference in the
        // list.
        return entityStore.executeTransactionReadOnly(
                txContext -> getRelationshipsInternal(relationshipId, references, lhs, txContext));
    }


    private <I extends EntityId, E extends Entity<I, ?>> Map<EntityReference<I>, Relationship<E, I>> getRelationshipsInternal(
            final NameEntityId relationshipId, final List<EntityReference<I>> references, final boolean lhs,
            final TransactionContext transactionContext)
    {
        // LinkedHashMap keeps input order; a duplicated reference keeps its first position but
        // holds the later read, for example [a, b, a] gives keys a then b.
        final Map<EntityReference<I>, Relationship<E, I>> result = new java.util.LinkedHashMap<>();
        // A null list yields an empty map without opening DAOs or checking tenancy.
        if (references == null)
        {
            return result;
        }
        for (EntityReference<I> reference : references)
        {
            // A tenancy failure on any reference throws and discards the map built so far.
            Relationship<E, I> relationship =
                    getRelationshipInternal(relationshipId, reference, lhs, false, transactionContext);
            // A reference with no relationship items is stored with a null value.
            result.put(reference, relationship);
        }
        return result;
    }


    /**
     * Shared entry point for the four single-reference reads; it joins the caller's transaction or
     * opens a read-only one.
     */
    private <I extends EntityId, E extends Entity<I, ?>> Relationship<E, I> getRelationship(
            final NameEntityId relationshipId, final EntityReference<I> entityReference,
            final boolean lhs, final boolean idOnly)
    {
        final Optional<TransactionContext> transactionContext = entityStore.getTransactionContext();
        if (transactionContext.isPresent())
        {
            return getRelationshipInternal(relationshipId, entityReference ,lhs, idOnly, transactionContext.get());
        }
        else
        {
            return entityStore.executeTransactionReadOnly(
                    txContext -> getRelationshipInternal(relationshipId, entityReference ,lhs, idOnly,
                            txContext));
        }
    }


    /**
     * Returns the other side of the relationship, or null when no relationship items exist. With
     * idOnly, only references are returned and no entities are loaded.
     */
    @SuppressWarnings("unchecked")
    private <E extends Entity<I, ?>, I extends EntityId> Relationship<E, I> getRelationshipInternal(
            final NameEntityId relationshipId, final EntityReference<?> entityReference,
            final boolean lhs, final boolean idOnly, final TransactionContext transactionContext)
    {
        // Runs before the DAO lookup, so a reference from another account fails without any read.
        checkMultiTenancy(entityReference);

        // Both lists stay null when no items exist, which is what makes the method return null.
        List<EntityReference<I>> relatedEntityReferences = null;
        List<E> relatedEntities = null;

        // The DAO is looked up by relationship id, not by entity type.
        final EntityRelationshipDao dao = transactionContext.getDao(relationshipId);

        final List<? extends EntityRelationshipItem> entityRelationshipItems;
        // The default DAO also takes the relationship id, so one DAO can hold several relationship
        // types; other DAOs are asked by reference only.
        if (dao instanceof DefaultEntityRelationshipItemDao)
        {
            DefaultEntityRelationshipItemDao defaultDao = (DefaultEntityRelationshipItemDao)dao;
            // Left or right lookup follows the side of the queried reference.
            entityRelationshipItems = lhs ? defaultDao.getRelationshipsByLhs(entityReference, relationshipId) : defaultDao
                    .getRelationshipsByRhs(entityReference, relationshipId);
        }
        else
        {
            // These DAOs receive no relationship id, so they return every item for the reference
            // that they hold.
            entityRelationshipItems = lhs ? dao.getRelationshipsByLhs(entityReference) : dao
                    .getRelationshipsByRhs(entityReference);
        }

        // Stays null when there are no items, which skips entity loading below.
        NameEntityId ahsType = null;
        if (entityRelationshipItems != null && !entityRelationshipItems.isEmpty())
        {
            relatedEntityReferences = new ArrayList<>();
            relatedEntities = new ArrayList<>();
            for (EntityRelationshipItem entityRelationshipItem : entityRelationshipItems)
            {
                // This is overwritten on every item, so the entities below are loaded through the
                // DAO for the last item's other-side type; all items are expected to share one
                // type.
                ahsType = lhs ? entityRelationshipItem.getRhsType() : entityRelationshipItem.getLhsType();
                // The id comes from the side opposite the queried reference.
                EntityId ahsId = lhs ? entityRelationshipItem.getRhsEntity() : entityRelationshipItem.getLhsEntity();

                // The related reference takes the account of the queried reference, not an account
                // stored on the item.
                EntityReference reference = new EntityReference<>(ahsId, ahsType, entityReference.getAccountId());
                // References are added in the order the DAO returned the items, and that order is
                // later used for the entities.
                relatedEntityReferences.add(reference);
            }
        }

        // Stays null for an empty read in both modes.
        Relationship<E, I> result = null;

        // The id-only path never calls an entity DAO.
        if (idOnly)
        {
            // Null here means there were no items, so null is returned rather than an empty
            // relationship.
            if (relatedEntityReferences != null)
            {
                result = new Relationship<>(null, relatedEntityReferences);
            }
        }
        else if (ahsType != null)
        {
            // The entity DAO is chosen by the other side's type and cast unchecked to the caller's
            // entity type.
            final EntityDao<I, ?, E> entityDao = transactionContext.getDao(ahsType);
            // The returned collection may be in a different order and may omit entities the DAO
            // cannot find; the loops below allow for both.
            final Collection<E> entities = entityDao.get(relatedEntityReferences);

            // Retained ordering
            Map<EntityReference<I>, E> referenceToEntityMap = new HashMap<>(entities.size());
            // The map lets each reference find its entity in one lookup instead of a scan of the
            // collection.
            for (E entity : entities)
            {
                // Lookup below relies on the reference built here being equal to
                // entity.getEntityReference(), including the account id taken from the queried
                // reference.
                referenceToEntityMap.put(entity.getEntityReference(), entity);
            }

            // Rebuilds item order. For example, references [x, y, z] with entities {z, x} returned
            // give [x, z], and the missing y is dropped.
            for (EntityReference<I> entityRef : relatedEntityReferences)
            {
                final E entity = referenceToEntityMap.get(entityRef);
                if (entity != null)
                    relatedEntities.add(entity);
            }
            // Can hold an empty list when items existed but none of their entities were found.
            result = new Relationship<>(relatedEntities);
        }
        // Null when there were no relationship items; otherwise references or entities as
        // requested.
        return result;
    }


    /**
     * Creates one item linking the two references with ordinal -1.
     */
    @Override
    public void setRelatedEntities(
            final EntityReference<?> lhsId,
            final EntityReference<?> rhsId,
            final NameEntityId relationshipId)
    {
        // Joining an open transaction makes the new item part of the caller's unit of work.
        final Optional<TransactionContext> transactionContextOptional = entityStore.getTransactionContext();

        if (transactionContextOptional.isPresent())
        {
            setRelatedEntities(lhsId, rhsId, relationshipId, transactionContextOptional.get());
        }
        else
        {
            // With no open transaction, a writable one is opened for this single change.
            entityStore.executeTransaction(transactionContext ->
            {
                // Delegates to the private overload, which adds ordinal -1.
                setRelatedEntities(lhsId, rhsId, relationshipId, transactionContext);
                // The callback must return a value; it is ignored.
                return null;
            });
        }
    }


    /**
     * Only supplies the default ordinal to the five-argument overload.
     */
    private void setRelatedEntities(
            final EntityReference<?> lhsId,
            final EntityReference<?> rhsId,
            final NameEntityId relationshipId,
            final TransactionContext transactionContext)
    {
        // -1 is the ordinal used when the caller gives none.
        setRelatedEntities(lhsId, -1, rhsId, relationshipId, transactionContext);
    }


    /**
     * Same as the ordinal-less form, but the given ordinal is stored on the item.
     */
    @Override
    public void setRelatedEntities(
            final EntityReference<?> lhsId,
            final int ordinal,
            final EntityReference<?> rhsId,
            final NameEntityId relationshipId)
    {
        final Optional<TransactionContext> transactionContextOptional = entityStore.getTransactionContext();

        if (transactionContextOptional.isPresent())
        {
            // Runs in the caller's transaction with the given ordinal.
            setRelatedEntities(lhsId, ordinal, rhsId, relationshipId, transactionContextOptional.get());
        }
        else
        {
            // A writable transaction is opened because this call creates data.
            entityStore.executeTransaction(transactionContext ->
            {
                setRelatedEntities(lhsId, ordinal, rhsId, relationshipId, transactionContext);
                return null;
            });
        }
    }


    /**
     * Shared worker for every set call; it runs the tenancy check before building the item.
     */
    private void setRelatedEntities(
            final EntityReference<?> lhsId,
            final int ordinal,
            final EntityReference<?> rhsId,
            final NameEntityId relationshipId,
            final TransactionContext transactionContext)
    {
        // Both sides must belong to the current account unless the current account is the fixed
        // id.
        checkMultiTenancy(lhsId, rhsId);

        // Setting and unsetting require the DAO for relationshipId to be a
        // DefaultEntityRelationshipItemDao, while reads and clears also accept other
        // EntityRelationshipDao types.
        final DefaultEntityRelationshipItemDao
                dao = transactionContext.getDao(relationshipId);

        // Each created item gets a newly generated UUID id in the current account, not in the
        // account of either reference.
        final DefaultEntityRelationshipItem rel =
                new DefaultEntityRelationshipItem(lhsId.getId(), lhsId.getTypeId(), ordinal, rhsId.getId(),
                        rhsId.getTypeId(), relationshipId, UuidEntityId.createEntityId(
                        requestContextSessionService.getCurrentAccountId(), UuidEntityId.class));

        // The item is handed to the DAO inside the given transaction context.
        dao.create(rel);
    }


    /**
     * Removes the item for the two references with ordinal -1.
     */
    @Override
    public void unsetRelatedEntities(
            final EntityReference<?> lhsId,
            final EntityReference<?> rhsId,
            final NameEntityId relationshipId)
    {
        // Same join-or-open pattern as setRelatedEntities, with a writable transaction.
        final Optional<TransactionContext> transactionContextOptional = entityStore.getTransactionContext();

        if (transactionContextOptional.isPresent())
        {
            // Runs in the caller's transaction through the public overload that takes a context.
            unsetRelatedEntities(lhsId, rhsId, relationshipId, transactionContextOptional.get());
        }
        else
        {
            // A writable transaction is opened because this call deletes data.
            entityStore.executeTransaction(transactionContext ->
            {
                unsetRelatedEntities(lhsId, rhsId, relationshipId, transactionContext);
                return null;
            });
        }
    }


    /**
     * Runs in the given transaction without checking whether the store already has one open.
     */
    public void unsetRelatedEntities(
            final EntityReference<?> lhsId,
            final EntityReference<?> rhsId,
            final NameEntityId relationshipId,
            final TransactionContext transactionContext)
    {
        // -1 is the ordinal used when the caller gives none, matching setRelatedEntities.
        unsetRelatedEntities(lhsId, -1, rhsId, relationshipId, transactionContext);
    }


    /**
     * Removes the item with this specific ordinal.
     */
    @Override
    public void unsetRelatedEntities(
            final EntityReference<?> lhsId,
            final int ordinal,
            final EntityReference<?> rhsId,
            final NameEntityId relationshipId)
    {
        // Reuses the caller's transaction when one is open.
        final Optional<TransactionContext> transactionContextOptional = entityStore.getTransactionContext();
        if (transactionContextOptional.isPresent())
        {
            unsetRelatedEntities(lhsId, ordinal, rhsId, relationshipId, transactionContextOptional.get());
        }
        else
        {
            // Otherwise a writable transaction is opened just for this delete.
            entityStore.executeTransaction(transactionContext ->
            {
                unsetRelatedEntities(lhsId, ordinal, rhsId, relationshipId, transactionContext);
                return null;
            });
        }
    }


    /**
     * Shared worker for every unset call; it checks tenancy before the DAO lookup.
     */
    private void unsetRelatedEntities(
            final EntityReference<?> lhsId,
            final int ordinal,
            final EntityReference<?> rhsId,
            final NameEntityId relationshipId,
            final TransactionContext transactionContext)
    {
        // Both references are checked, in the same way as for a set.
        checkMultiTenancy(lhsId, rhsId);

        // The DAO for relationshipId is assigned to a DefaultEntityRelationshipItemDao variable.
        final DefaultEntityRelationshipItemDao
                dao = transactionContext.getDao(relationshipId);

        // Built the same way as in setRelatedEntities, including a freshly generated id.
        final DefaultEntityRelationshipItem rel =
                new DefaultEntityRelationshipItem(lhsId.getId(), lhsId.getTypeId(), ordinal, rhsId.getId(),
                        rhsId.getTypeId(), relationshipId, UuidEntityId.createEntityId(
                        requestContextSessionService.getCurrentAccountId(), UuidEntityId.class));

        // The deleted item carries the same sides, ordinal and relationship id as one built by
        // setRelatedEntities with equal arguments.
        dao.delete(rel);
    }


    /**
     * Removes every item whose left side is lhsId for this relationship id.
     */
    @Override
    public void clearLhsRelatedEntities(
            final EntityReference<?> lhsId,
            final NameEntityId relationshipId)
    {
        // Joins the open transaction when there is one.
        final Optional<TransactionContext> transactionContextOptional = entityStore.getTransactionContext();

        if (transactionContextOptional.isPresent())
        {
            clearLhsRelatedEntities(lhsId, relationshipId, transactionContextOptional.get());
        }
        else
        {
            // Opens a writable transaction for the clear.
            entityStore.executeTransaction(transactionContext ->
            {
                clearLhsRelatedEntities(lhsId, relationshipId, transactionContext);
                return null;
            });
        }
    }


    /**
     * Worker for the left-side clear; it accepts either kind of relationship DAO.
     */
    private void clearLhsRelatedEntities(
            final EntityReference<?> lhsId,
            final NameEntityId relationshipId,
            final TransactionContext transactionContext)
    {
        // Only the left reference is checked, because the items removed are not read first.
        checkMultiTenancy(lhsId);

        // The DAO is found through the relationship id, as in reads.
        final EntityRelationshipDao dao = transactionContext.getDao(relationshipId);

        // The default DAO is limited to this relationship id, because it can hold items of several
        // types.
        if (dao instanceof DefaultEntityRelationshipItemDao)
        {
            ((DefaultEntityRelationshipItemDao)dao).clearLhsRelatedEntities(lhsId, relationshipId);
        }
        else
        {
            // Other DAOs clear by reference alone.
            dao.clearLhsRelatedEntities(lhsId);
        }
    }


    /**
     * Removes every item whose right side is rhsId for this relationship id.
     */
    @Override
    public void clearRhsRelatedEntities(
            final EntityReference<?> rhsId,
            final NameEntityId relationshipId)
    {
        // Joins the open transaction when there is one.
        final Optional<TransactionContext> transactionContextOptional = entityStore.getTransactionContext();

        if (transactionContextOptional.isPresent())
        {
            clearRhsRelatedEntities(rhsId, relationshipId, transactionContextOptional.get());
        }
        else
        {
            // Opens a writable transaction for the clear.
            entityStore.executeTransaction(transactionContext ->
            {
                clearRhsRelatedEntities(rhsId, relationshipId, transactionContext);
                return null;
            });
        }
    }


    /**
     * Mirror of clearLhsRelatedEntities for the right side.
     */
    private void clearRhsRelatedEntities(
            final EntityReference<?> rhsId,
            final NameEntityId relationshipId,
            final TransactionContext transactionContext)
    {
        // Only the right reference is checked.
        checkMultiTenancy(rhsId);

        // Same DAO lookup by relationship id.
        final EntityRelationshipDao dao = transactionContext.getDao(relationshipId);

        // The default DAO is limited to this relationship id.
        if (dao instanceof DefaultEntityRelationshipItemDao)
        {
            ((DefaultEntityRelationshipItemDao)dao).clearRhsRelatedEntities(rhsId, relationshipId);
        }
        else
        {
            // Other DAOs clear every item for the reference.
            dao.clearRhsRelatedEntities(rhsId);
        }
    }

    // The platform admin account may access every account; others only their own
    private void checkMultiTenancy(final EntityReference<?> ... entityReferences)
    {
        // Read once, so every reference is compared against the same value.
        final String currentAccountId = requestContextSessionService.getCurrentAccountId();

        // Varargs allow one or two references; an empty array checks nothing. For example, with
        // current account A and references in A and B, this throws on the B reference.
        for (final EntityReference<?> entityReference : entityReferences)
        {
            // Any account other than this fixed id must match the account of every reference. The
            // first mismatch throws before any DAO call, so nothing is read or written. A null
            // current account id throws NullPointerException here.
            if (!"00000000-0000-0000-0000-000000000002".equals(currentAccountId) &&
                  !currentAccountId.equals(entityReference.getAccountId().getIdString()))
                throw new IllegalStateException("Permission is not allowed to access account: " +
                        entityReference.getAccountId() + " from account: " + currentAccountId);
        }
    }
}
