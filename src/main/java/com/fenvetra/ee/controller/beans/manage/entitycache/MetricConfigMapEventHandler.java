/*
 * On an added MetricConfigMapEvent, builds a MACHINE_INSTANCE entity definition for each machine
 * id in the event through the cache's internEntityDefinition. It then asks the metadata cache to
 * add metrics for those entities under the event's application id. No before-handle phase or
 * payload is used.
 */
package com.fenvetra.ee.controller.beans.manage.entitycache;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.beans.events.AEventHandler;
import com.fenvetra.ee.controller.beans.events.EventContext;

import java.util.HashSet;
import java.util.Set;

public class MetricConfigMapEventHandler extends AEventHandler<MetricConfigMapEvent, EventContext<MetricConfigMapEvent>>{



    @Override
    protected EventContext<MetricConfigMapEvent> createEventContext(
            MetricConfigMapEvent event) {
        return new EventContext<MetricConfigMapEvent>(event);
    }


    @Override
    protected void onEventContextTearDown(
            EventContext<MetricConfigMapEvent> context) {
    }


    @Override
    protected void onEntityAddedEvent() throws Exception {

        IMetadataCache metadataCache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
        MetricConfigMapEvent  event = getEventContext().getEvent();
        Set<Long> machineIds = event.getMachineIds();
        // A HashSet drops equal definitions; ids {3, 7} give two entries. A null machine id set
        // would throw a NullPointerException in the loop below.
        Set<MemoryEfficientEntityDefinition> machineEntityDefinitions = new HashSet<MemoryEfficientEntityDefinition>();
        for(Long machineId : machineIds){
         machineEntityDefinitions.add(metadataCache.internEntityDefinition(EntityType.MACHINE_INSTANCE, machineId));
        }
        // Called even when the set is empty, for example when the event carried no machine ids.
        metadataCache.addMetricsForEntities(event.getApplicationId(), machineEntityDefinitions);

    }


    @Override
    public Class<MetricConfigMapEvent> getSupportedEventType() {
        return MetricConfigMapEvent.class;
    }

}
