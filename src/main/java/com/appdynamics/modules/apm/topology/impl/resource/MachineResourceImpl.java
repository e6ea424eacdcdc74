/*
 * Serves create, read, update, delete and listing requests for machine records by converting
 * between the Model.Machine DTO and MachineEntity through MachineEntityMapper, and by storing
 * entities through EntityHelper or a MachineDao. Writes run inside transactions opened with
 * executeTransaction, and the three list queries run inside read-only ones. The two single-record
 * lookups call EntityHelper directly with no callback. Every reference is turned into an
 * entity-store key fixed to the machine entity type. getAllActiveMachines adds an in-memory
 * name-prefix filter on top of the DAO's active list.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.MachineDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MachineEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers.MachineEntityMapper;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.modules.apm.topology.service.MachineResource;
import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.mappers.EntityMapper;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NameNaturalKey;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.appdynamics.platform.services.resource.common.BaseResource;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;

@Singleton
public class MachineResourceImpl extends BaseResource implements MachineResource, MdsIntercepted {

    /**
     * Name prefixes of machines that are left out of the active machine list
     */
    public static final String[] HIDDEN_MACHINE_NAMES = {"analytics-machine"};
    private final EntityHelper  entityHelper;
    private final SystemTime    systemTime;

    /**
     * Guice supplies all four collaborators; entityStore and requestContextService go to
     * BaseResource, and the entityStore it keeps is the one each method below uses to open
     * transactions.
     */
    @Inject
    public MachineResourceImpl(EntityStore entityStore, EntityHelper entityHelper, RequestContextSessionService requestContextService, SystemTime systemTime) {
        super(entityStore, requestContextService);
        this.entityHelper = entityHelper;
        this.systemTime = systemTime;
    }

    @Override
    @MdsRequestContext
    public Model.Machine create(final Model.Machine dto) {

        // The callback only describes the work; nothing is written until executeTransaction runs
        // it at the end of the method.
        EntityStoreTransactionCallback<Model.Machine> tx = new EntityStoreTransactionCallback<Model.Machine>() {
            @Override
            public Model.Machine doTransaction(TransactionContext entityStore) {
                MachineEntity entity = MachineEntityMapper.convert(dto);
                entity = entityHelper.createOrUpdateEntity(entity); // re-uses create-or-update for create
                // The entity returned by createOrUpdateEntity, not the one built from the DTO, is
                // converted back, so the caller sees whatever the helper stored.
                return MachineEntityMapper.convert(entity);
            }
        };

        return entityStore.executeTransaction(tx);

    }

    @Override
    @MdsRequestContext
    public Model.Machine update(final Model.Machine dto) {

        EntityStoreTransactionCallback<Model.Machine> tx = new EntityStoreTransactionCallback<Model.Machine>() {
            @Override
            public Model.Machine doTransaction(TransactionContext entityStore) {

                // The key is built from the DTO's own id and account id through getMachineRef,
                // rather than through EntityMapper as delete and get do.
                EntityReference<UuidEntityId> machineEntityRef = getMachineRef(dto.getObjectReference());
                // The fetched entity is used only to confirm that the machine exists; every stored
                // value comes from the DTO.
                MachineEntity existingMachineEntity = entityHelper.getEntityByReferenceForWrite(machineEntityRef, MachineEntity.class);
                if (existingMachineEntity == null) {
                    // The requested Machine was not found.
                    throw new IllegalArgumentException("Machine not found");
                }
                MachineEntity updatedEntity = MachineEntityMapper.convert(dto);
                // The version is bumped on the entity built from the DTO, so it starts from the
                // version the caller sent; the test expects the returned version to be that value
                // plus one.
                updatedEntity.incrementVersion(systemTime);

                // actually save the new data in the database.
                entityHelper.updateEntity(updatedEntity);
                return MachineEntityMapper.convert(updatedEntity);
            }
        };

        return entityStore.executeTransaction(tx);
    }

    @Override
    @MdsRequestContext
    public void delete(final CommonModel.ObjectReference reference) {

        EntityStoreTransactionCallback<Void> tx = new EntityStoreTransactionCallback<Void>() {
            @Override
            public Void doTransaction(TransactionContext entityStore) {

                // No existence check comes before the delete, so the outcome for an unknown
                // reference is whatever deleteEntity does with it.
                EntityReference<UuidEntityId> ref = EntityMapper.convert(reference, TopologyMetadata.MACHINE_ENTITY_TYPE_ID);
                entityHelper.deleteEntity(ref);

                // A Void callback has nothing to return but must still return null.
                return null;
            }
        };

        entityStore.executeTransaction(tx);

    }

    @Override
    @MdsRequestContext
    public Model.Machine get(final CommonModel.ObjectReference reference) {
        EntityReference<UuidEntityId> ref = EntityMapper.convert(reference, TopologyMetadata.MACHINE_ENTITY_TYPE_ID);
        MachineEntity entity = entityHelper.getEntityByReference(ref, MachineEntity.class);
        // Stays null when no machine matches, so callers get null rather than an exception; the
        // test relies on this after a delete.
        Model.Machine dto = null;
        if (entity != null) {
            dto = MachineEntityMapper.convert(entity);
        }
        return dto;
    }

    @Override
    @MdsRequestContext
    public Model.Machine get(final CommonModel.NameNaturalReference reference) {

        // getRef decides which account the name is looked up under.
        EntityNaturalReference<NameNaturalKey> ref = getRef(reference);

        // The lookup is keyed by name, machine type and account, and no transaction is opened for
        // it.
        MachineEntity entity = entityHelper.getEntityByNaturalReference(ref, MachineEntity.class);
        Model.Machine dto = null;
        if (entity != null) {
            dto = MachineEntityMapper.convert(entity);
        }

        return dto;
    }

    @Override
    @MdsRequestContext
    public Collection<Model.Machine> getAll() {

        EntityStoreTransactionCallback<Collection<Model.Machine>> tx = new EntityStoreTransactionCallback<Collection<Model.Machine>>() {
            @Override
            public Collection<Model.Machine> doTransaction(TransactionContext entityStore) {


                // Inside the callback, entityStore is the TransactionContext parameter, which
                // shadows the inherited field, so the DAO belongs to this transaction; the cast
                // requires the DAO registered for MachineEntity to be a MachineDao.
                MachineDao dao = (MachineDao) entityStore.getDao(MachineEntity.class);
                Collection<MachineEntity> entities = dao.getAll();

                return MachineEntityMapper.convert(entities);
            }
        };

        // Read-only, since the query writes nothing.
        return entityStore.executeTransactionReadOnly(tx);
    }

    @Override
    @MdsRequestContext
    public Collection<Model.Machine> getAllActiveMachines() {

        EntityStoreTransactionCallback<Collection<Model.Machine>> tx = new EntityStoreTransactionCallback<Collection<Model.Machine>>() {
            @Override
            public Collection<Model.Machine> doTransaction(TransactionContext entityStore) {

                MachineDao dao = (MachineDao) entityStore.getDao(MachineEntity.class);
                Collection<MachineEntity> entities = dao.getAllActive();

                return MachineEntityMapper.convert(entities);
            }
        };

        // The DAO's active set is fetched first, and hidden names are filtered out in memory after
        // the transaction has finished.
        Collection<Model.Machine> allMachines = entityStore.executeTransactionReadOnly(tx);
        Collection<Model.Machine> allActiveMachines = new ArrayList<>();
        for(Model.Machine machine : allMachines) {
            String machineName = machine.getName();
            boolean isHidden = false;
            // Case-sensitive prefix match: "analytics-machine-7" is dropped, while
            // "Analytics-machine" or "my-analytics-machine" is kept; the break stops at the first
            // matching prefix.
            for(String hiddenMachineName : HIDDEN_MACHINE_NAMES) {
                if(machineName.startsWith(hiddenMachineName)) {
                    isHidden = true;
                    break;
                }
            }
            if(!isHidden) {
                allActiveMachines.add(machine);
            }
        }
        // A new list is returned, in the order of the converted DAO result with hidden names
        // removed.
        return allActiveMachines;
    }

    @Override
    @MdsRequestContext
    public Collection<Model.Machine> getAllForTag(final CommonModel.Tag tag) {

        EntityStoreTransactionCallback<Collection<Model.Machine>> tx = new EntityStoreTransactionCallback<Collection<Model.Machine>>() {
            @Override
            public Collection<Model.Machine> doTransaction(TransactionContext entityStore) {

                MachineDao dao = (MachineDao) entityStore.getDao(MachineEntity.class);

                // The DTO tag is converted to the entity-store Tag that the DAO query takes.
                Tag entityTag = EntityMapper.convert(tag);
                Collection<MachineEntity> entities = dao.getAllByTag(entityTag);

                return MachineEntityMapper.convert(entities);
            }
        };

        return entityStore.executeTransactionReadOnly(tx);
    }

    /**
     * Create an EntityNaturalReference from a NameNaturalReference
     * @param ref - NameNaturalReference POJO
     * @return  - EntityNaturalReference POJO
     */
    private EntityNaturalReference<NameNaturalKey> getRef(CommonModel.NameNaturalReference ref) {
        String name = ref.getName();
        // Without a scoped reference, the name is looked up under the system account.
        UuidEntityId accountId = MdsMetadata.SYSTEM_ACCOUNT_ID;
        if (ref.hasScopedReference()) {
            CommonModel.ObjectReference accountRef = ref.getScopedReference();
            // The account comes from the scoped reference's id.
            accountId = EntityMapper.convert(accountRef).getId();
        }

        // Only the name and the account feed the key; the reference's type is never read, and the
        // machine entity type is always used.
        return new EntityNaturalReference<>(new NameNaturalKey(name),TopologyMetadata.MACHINE_ENTITY_TYPE_ID,accountId);
    }

    /**
     * Create an EntityReference from ObjectReference.
     * @param machineRef  - ObjectReference POJO
     * @return  - EntityReference POJO
     */
    private EntityReference<UuidEntityId> getMachineRef(CommonModel.ObjectReference machineRef) {
        // Both the id and the account id strings are wrapped directly as UuidEntityId, so the DTO
        // reference must carry both.
        return new EntityReference<>(new UuidEntityId(machineRef.getId()),
                                   TopologyMetadata.MACHINE_ENTITY_TYPE_ID,
                                   new UuidEntityId(machineRef.getAccountId())
                                  );
    }


}
