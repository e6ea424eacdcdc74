/*
 * Keeps machine entries in the metadata cache in step with MachineLifecycleEvent in two phases.
 * For ADD or UPDATE, onBeforeHandleEvent either loads and preloads every machine into an
 * AllMachinesInitializedData payload, or finds and preloads one machine and stores that entity as
 * the payload; both are keyed by this class. The added and updated callbacks then cast the payload
 * by the same isAllMachinesStateChanged choice and change IMetadataCache. Deletion instead reads a
 * String internal name from the payload and does nothing when it is absent.
 */
package com.fenvetra.ee.controller.beans.manage.entitycache;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.fenvetra.ee.controller.beans.events.AEventHandler;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.EventContext;
import com.fenvetra.ee.controller.beans.manage.AEventHandlerHelper;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import javax.persistence.EntityManager;

public class MachineLifecycleEventHandler extends AEventHandler<MachineLifecycleEvent, EventContext<MachineLifecycleEvent>>{

    @Override
    protected EventContext<MachineLifecycleEvent> createEventContext(
            MachineLifecycleEvent event) {
        return new EventContext<MachineLifecycleEvent>(event);
    }

    @Override
    protected void onEventContextTearDown(
            EventContext<MachineLifecycleEvent> context) {

    }
    /**
     * Payload of the all-machines path; the stored time lets the final log report preload time
     * plus cache time.
     */
    private static class AllMachinesInitializedData{
        public long timeInOnBeforeHandle;
        public Collection<MachineInstanceEntity> machines;
    }

    /**
     * Preloads the added or updated machines and stores them in the event payload
     */
    @Override
    public void onBeforeHandleEvent(MachineLifecycleEvent event){
        // Only ADD and UPDATE prepare a payload here; other types, deletions included, get nothing
        // from this method.
        if( event.getType() == ApplicationMetricTreeEventType.ADD ||
                event.getType() == ApplicationMetricTreeEventType.UPDATE){
            boolean allMachinesStateChanged = event.isAllMachinesStateChanged();
            MachineInstanceEntity machine = null;

            // True for events built with the no-argument MachineLifecycleEvent constructor, which
            // asks for all machines to be reloaded.
            if(allMachinesStateChanged){
                // Any failure in the bulk load is logged and leaves no payload, so
                // onEntityAddedEvent then finds null and skips.
                try{
                    IMachineInstanceManagerInternal machineMgr = AEventHandlerHelper.getBeanInstance(IMachineInstanceManagerInternal.class);
                    AllMachinesInitializedData data = new AllMachinesInitializedData();
                    long startTime = ClockUtils.getCurrentTime();
                    logger.info("Initializing Machines in Entity Cache STARTED...");
                    List<MachineInstanceEntity> machines = machineMgr.getAllMachineEntitiesInternal();
                    //preload the machines first
                    Preloader entityCache = GuiceEJBInjectorHolder.getInjector().getInstance(Preloader.class);
                    for(MachineInstanceEntity m: machines){
                        entityCache.preloadlazyEntities(m);
                    }
                    EntityManager entityManager = AEventHandlerHelper.getEntityManager();
                    // Clearing after preloading detaches every loaded machine; the list in data
                    // still holds them for the later cache add.
                    entityManager.clear();
                    data.machines = machines;
                    data.timeInOnBeforeHandle = ClockUtils.getCurrentTime() - startTime;
                    event.addPayload(MachineLifecycleEventHandler.class, data);
                }catch(Exception e){
                    logger.log(Level.SEVERE, "Initializing Machines in Entity Cache FAILED.", e);
                }
            }else{
                long machineId  = event.getMachineId();
                // find returns null for an unknown id, which is logged below and stops the
                // handling without a payload.
                machine = AEventHandlerHelper.getEntityManager().find(MachineInstanceEntity.class, machineId);

                if(machine == null){
                    logEntityNotFound("Machine", machineId, "On Before Handle");
                    return;
                }
                Preloader entityCache = GuiceEJBInjectorHolder.getInjector().getInstance(Preloader.class);
                entityCache.preloadlazyEntities(machine);
                // On this path the entity itself is the payload, not the wrapper used for all
                // machines.
                event.addPayload(MachineLifecycleEventHandler.class, machine);
            }
        }
    }


    @Override
    public Class<MachineLifecycleEvent> getSupportedEventType() {
        return MachineLifecycleEvent.class;
    }


    @Override
    protected void onEntityAddedEvent() throws Exception {

        MachineLifecycleEvent event = getEventContext().getEvent();
        boolean allMachinesStateChanged = event.isAllMachinesStateChanged();
        if(allMachinesStateChanged){
            // getClass() gives the same key as MachineLifecycleEventHandler.class, which was used
            // when storing, as long as this class is not subclassed.
            AllMachinesInitializedData data = (AllMachinesInitializedData)event.getPayload(getClass());
            if(data != null){
                long startTime = ClockUtils.getCurrentTime();
                GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class).addMachines(data.machines);
                // Total time adds the cache insert to the preload time: 40 ms here plus 2000 ms
                // earlier logs 2040.
                logger.info("Initializing Machines in Entity Cache FINISHED. Time taken : ("
                        + (ClockUtils.getCurrentTime() - startTime + data.timeInOnBeforeHandle) + ") msec");
            }
        }else{
            MachineInstanceEntity machine = (MachineInstanceEntity)event.getPayload(getClass());
            // Null when onBeforeHandleEvent found no machine with this id.
            if(machine == null){
                logEntityNotFound("Machine", event.getMachineId(), "added");
                return;
            }
            GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class).addMachine(machine);
        }
    }


    @Override
    protected void onEntityDeletedEvent() throws Exception {
        MachineLifecycleEvent event = getEventContext().getEvent();
        long machineId = event.getMachineId();
        long accountId = event.getAccountId();
        String internalName = (String)event.getPayload(MachineLifecycleEventHandler.class);
        // The cache entry can't be removed without the internal name, so the event is dropped and
        // logged only at FINE level.
        if(internalName == null){
            if(logger.isLoggable(Level.FINE)){
                logger.fine("Machine internal name is not available in the event payload. Event type is entity [deleted]. Entity ID: "
                        + machineId);
            }
            return;
        }
        GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class).removeMachine(accountId, machineId, internalName);
    }


    @Override
    protected void onEntityUpdatedEvent() throws Exception {
        MachineLifecycleEvent event = getEventContext().getEvent();
        MachineInstanceEntity machine = (MachineInstanceEntity)event.getPayload(MachineLifecycleEventHandler.class);

        if(machine == null){
            logEntityNotFound("Machine", event.getMachineId(), "updated");
            return;
        }
        IMetadataCache cache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
        long machineId = event.getMachineId();
        long accountId = event.getAccountId();
        // The cached machine is removed and re-added rather than changed in place, and its machine
        // agent is added too.
        cache.removeMachine(accountId, machineId, machine.getInternalName());
        cache.addMachine(machine);
        cache.addAgent(machine.getMachineAgent());

    }
}
