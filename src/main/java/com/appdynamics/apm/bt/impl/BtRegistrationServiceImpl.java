/*
 * Registers business transactions on a tier, in three ways: one discovered by an agent, a batch an
 * agent discovered on a node, or one a user defines. Each path first resolves the tier, then looks
 * for an already registered entry with the same tier, internal name and entry point type text.
 * Only if none exists does it create one. Discovered creation is gated by mayDiscover, which reads
 * the application's discovery lock and the tier's count limit. User-defined creation is gated by a
 * permission check and name uniqueness instead. Every creation goes through create, which persists
 * the entity and queues a journal entry that is written only once the surrounding transaction
 * succeeds.
 */
package com.appdynamics.apm.bt.impl;

import com.appdynamics.apm.bt.api.BtRegistrationService;
import com.appdynamics.apm.controller.api.SuccessfulTransactionListener;
import com.appdynamics.apm.controller.api.TransactionSyncRegistry;
import com.appdynamics.controller.mds.base.JournalOperationType;
import com.appdynamics.controller.mds.base.MdsDualWriteJournal;
import com.appdynamics.controller.mds.base.MdsDualWriteJournalManager;
import com.appdynamics.metadata.cache.IMetadataCacheFacade;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.platform.apm.db.BusinessTransactionDao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.RegistrationObjects;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;

import java.util.Collection;
import java.util.Optional;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers business transactions: those app agents discover on a tier (an already known one of the
 * tier, by internal name and entry point type, is returned as it is; a new one is created unless the
 * application's discovery is locked or the tier reached its discovered business transaction limit)
 * and those users define.
 */
@Singleton
public class BtRegistrationServiceImpl implements BtRegistrationService {

    private static final Logger log = LoggerFactory.getLogger(BtRegistrationServiceImpl.class);

    /**
     * Resolved through getEntityManager on each use rather than held as a single instance in this
     * singleton.
     */
    private final Provider<EntityManager> entityManagerProvider;
    private final BusinessTransactionDao btDao;
    private final IMetadataCacheFacade metadataCache;
    private final IPermissionsManagerInternal permissionManager;
    private final TransactionSyncRegistry transactionSyncRegistry;
    private final MdsDualWriteJournalManager mdsDualWriteJournalManager;

    @Inject
    public BtRegistrationServiceImpl(Provider<EntityManager> entityManagerProvider,
                                     BusinessTransactionDao btDao,
                                     IMetadataCacheFacade metadataCache,
                                     IPermissionsManagerInternal permissionManager,
                                     TransactionSyncRegistry transactionSyncRegistry,
                                     MdsDualWriteJournalManager mdsDualWriteJournalManager) {
        this.entityManagerProvider = entityManagerProvider;
        this.btDao = btDao;
        this.metadataCache = metadataCache;
        this.permissionManager = permissionManager;
        this.transactionSyncRegistry = transactionSyncRegistry;
        this.mdsDualWriteJournalManager = mdsDualWriteJournalManager;
    }

    /**
     * Registers one discovered business transaction of the tier its component id names; with
     * ignoreDiscoveryLimits (configuration import) neither the discovery lock nor the tier's limit
     * applies. Returns the registered business transaction, or null when a limit refused it.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BusinessTransaction registerDiscoveredBt(BusinessTransaction bt, boolean ignoreDiscoveryLimits) throws ServerException {
        // The tier is looked up by the component id the caller put on the DTO; a missing tier
        // fails the registration before any lookup of existing business transactions.
        ApplicationComponentEntity tier = getEntityManager().find(ApplicationComponentEntity.class, bt.getComponentId());
        if (tier == null) {
            throw new ObjectNotFoundException("Tier id: " + bt.getComponentId() + " does not exist");
        }
        // An application id of 0 is treated as unset and filled in from the tier, so a caller may
        // send only the component id.
        if (bt.getApplicationId() == 0) {
            bt.setApplicationId(tier.getApplication().getId());
        }
        // Set before the lookup and creation, so a new entity is built from a DTO that marks it
        // discovered.
        bt.setDiscovered(true);
        // An existing match is returned even when discovery is locked or the limit is reached; the
        // lock and limit only stop new entries.
        BusinessTransactionEntity existing = findRegistered(bt);
        if (existing != null) {
            return existing.toDTO();
        }
        // Returning null rather than throwing lets callers tell a refused registration apart from
        // a missing tier, which throws.
        if (!ignoreDiscoveryLimits && !mayDiscover(tier)) {
            return null;
        }
        return create(bt);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BusinessTransaction registerUserDefinedBusinessTransaction(BusinessTransaction btDefinition) throws ServerException {
        // Runs first and may fill the entry point type text from the enum; it throws
        // IllegalArgumentException when the internal name or entry point type is missing.
        validate(btDefinition);
        // Permission is checked against the application id given in the definition, before
        // anything is looked up or written.
        permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION, btDefinition.getApplicationId()),
                PermissionAction.CONFIG_BUSINESS_TRANSACTIONS, true);
        // Names are unique per application: a definition without a name skips this check, while a
        // business transaction already bearing the name on any tier of the application rejects it.
        if (btDefinition.getName() != null && !btDao.getBtsByName(btDefinition.getApplicationId(), btDefinition.getName()).isEmpty()) {
            throw new IllegalOperationException("A business transaction named '" + btDefinition.getName()
                    + "' already exists in application " + btDefinition.getApplicationId());
        }
        // Unlike discovery, a user definition matching an existing tier, internal name and entry
        // point type is an error rather than returning the existing one.
        if (findRegistered(btDefinition) != null) {
            throw new IllegalOperationException("Business transaction '" + btDefinition.getInternalName()
                    + "' is already registered on tier " + btDefinition.getComponentId());
        }
        // Forced to false, so a definition sent with discovered set still creates a user-defined
        // business transaction.
        btDefinition.setDiscovered(false);
        return create(btDefinition);
    }

    /**
     * The business transactions an agent discovered on the node's tier: known or newly created ones
     * are registered, ones the limits refuse unregistered, and ones without internal name or entry
     * point type invalid.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public RegistrationObjects<BusinessTransaction> registerDiscoveredBts(Collection<BusinessTransaction> transactionsToRegister,
                                                                         long machineId, long componentNodeId) throws ServerException {
        // Null or empty input returns an empty result without reading the node or tier, so an
        // unknown node raises no error in that case.
        RegistrationObjects<BusinessTransaction> result = new RegistrationObjects<>();
        if (transactionsToRegister == null || transactionsToRegister.isEmpty()) {
            return result;
        }
        // The node's application and tier ids then overwrite whatever each incoming DTO carried.
        NodeProto.Node node = metadataCache.getNodeById(componentNodeId);
        if (node == null) {
            throw new ObjectNotFoundException("Node id: " + componentNodeId + " does not exist");
        }
        // The tier entity is needed for mayDiscover; a missing one fails the whole batch.
        ApplicationComponentEntity tier = getEntityManager().find(ApplicationComponentEntity.class, node.getTier());
        if (tier == null) {
            throw new ObjectNotFoundException("Tier id: " + node.getTier() + " does not exist");
        }
        // Each item that does not abort the batch ends up in exactly one of the invalid,
        // registered or unregistered lists.
        for (BusinessTransaction bt : transactionsToRegister) {
            bt.setApplicationId(node.getApplication());
            bt.setComponentId(node.getTier());
            bt.setDiscovered(true);
            bt.setCreatedNodeId(componentNodeId);
            try {
                // Validation failures are per item: the item goes to the invalid list and the loop
                // continues instead of aborting.
                validate(bt);
            } catch (IllegalArgumentException e) {
                log.debug("Invalid business transaction {} from node {}: {}", bt.getInternalName(), componentNodeId, e.getMessage());
                result.addToInvalidObjects(bt);
                continue;
            }
            BusinessTransactionEntity existing = findRegistered(bt);
            if (existing != null) {
                result.addToRegisteredObjects(existing.toDTO());
            } else if (mayDiscover(tier)) {
                try {
                    result.addToRegisteredObjects(create(bt));
                } catch (IllegalObjectStateException | IllegalOperationException e) {
                    log.debug("Invalid business transaction {} from node {}: {}", bt.getInternalName(), componentNodeId, e.getMessage());
                    result.addToInvalidObjects(bt);
                }
            } else {
                result.addToUnregisteredObjects(bt);
            }
        }
        return result;
    }

    /**
     * Fills a missing entry point type text from the enum name before checking, so callers that
     * set only the enum pass and findRegistered can match on the text. It throws
     * IllegalArgumentException when the internal name is null or empty, or when no entry point
     * type is given in either form.
     */
    private static void validate(BusinessTransaction bt) {
        if (bt.getEntryPointTypeString() == null && bt.getEntryPointType() != null) {
            bt.setEntryPointTypeString(bt.getEntryPointType().name());
        }
        if (bt.getInternalName() == null || bt.getInternalName().isEmpty()) {
            throw new IllegalArgumentException("Internal name is not specified");
        }
        if (bt.getEntryPointTypeString() == null) {
            throw new IllegalArgumentException("Entry point type is not specified");
        }
    }

    /**
     * Tier id, internal name and entry point type text together identify a business transaction on
     * a tier; the entity is loaded only when the DAO returns an id, else null.
     */
    private BusinessTransactionEntity findRegistered(BusinessTransaction bt) {
        Optional<Long> id = btDao.getBtIdByComponentIdInternalNameAndEntryPointType(bt.getComponentId(), bt.getInternalName(),
                bt.getEntryPointTypeString());
        return id.isPresent() ? getEntityManager().find(BusinessTransactionEntity.class, id.get()) : null;
    }

    /**
     * New business transactions may be discovered on the tier unless its application locked discovery
     * or the tier reached its limit (no limit when unset).
     */
    private boolean mayDiscover(ApplicationComponentEntity tier) {
        // The lock takes precedence over the limit: while discovery is locked nothing new is
        // allowed, even below the limit.
        if (tier.getApplication().getApplicationConfiguration().isBtDiscoveryLocked()) {
            return false;
        }
        Integer limit = tier.getDiscoveredBTLimit();
        // The comparison is strictly less than: with a limit of 50, a tier with 49 discovered
        // business transactions may add one more and one with 50 may not; a limit of 0 blocks all.
        return limit == null || btDao.getDiscoveredBtCountForAppComponent(tier.getId()) < limit;
    }

    /**
     * Returns a DTO built from the persisted entity, not the object passed in.
     */
    private BusinessTransaction create(BusinessTransaction bt) throws ServerException {
        BusinessTransactionEntity entity = new BusinessTransactionEntity();
        try {
            // fromDTO signals bad input with IllegalArgumentException; it is rethrown as
            // IllegalOperationException with the same message, which registerDiscoveredBts turns
            // into an invalid item.
            entity.fromDTO(bt, getEntityManager());
        } catch (IllegalArgumentException e) {
            throw new IllegalOperationException(e.getMessage());
        }
        getEntityManager().persist(entity);
        log.info("Registered business transaction {} ({}) on tier {}", entity.getName(), entity.getId(), bt.getComponentId());
        BusinessTransaction created = entity.toDTO();
        // Queued only after persist; the journal entry is added only if the transaction completes
        // successfully, so a rolled-back registration leaves none.
        journalAfterCommit(transactionSyncRegistry, mdsDualWriteJournalManager, entity, JournalOperationType.CREATE, created);
        return created;
    }

    /**
     * Records the creation or deletion of the business transaction in the MDS dual-write journal;
     * only after the commit, as a creation is written by reading the business transaction from the
     * database. Its account is read now, while it and its application are still there.
     */
    static void journalAfterCommit(TransactionSyncRegistry transactionSyncRegistry,
                                   MdsDualWriteJournalManager mdsDualWriteJournalManager,
                                   BusinessTransactionEntity entity, JournalOperationType operation, BusinessTransaction dto) {
        // Version, id and DTO are captured into the journal entry here as well, so the listener
        // only hands over a ready entry.
        final MdsDualWriteJournal journal = new MdsDualWriteJournal(entity.getVersion(),
                entity.getApplication().getAccount().getKey(), EntityType.BUSINESS_TRANSACTION, entity.getId(), operation, dto);
        // As a SuccessfulTransactionListener, its hook runs only after a successful completion of
        // the current transaction.
        transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                mdsDualWriteJournalManager.addJournal(journal);
            }
        });
    }

    private EntityManager getEntityManager() {
        return entityManagerProvider.get();
    }
}
