/*
 * Keeps the metadata cache in step with application lifecycle events in two phases.
 * onBeforeHandleEvent finds each listed application through the entity manager, preloads its lazy
 * associations and stores the list as the event payload under this class as key.
 * onEntityAddedEvent and onEntityDeletedEvent later read that list back and add it to or remove it
 * from IMetadataCache, so both rely on the payload written in the first phase. Update events are
 * rejected.
 */
package com.fenvetra.ee.controller.beans.manage.entitycache;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.beans.events.AEventHandler;
import com.fenvetra.ee.controller.beans.events.EventContext;
import com.fenvetra.ee.controller.beans.manage.AEventHandlerHelper;
import com.fenvetra.ee.controller.entity.ApplicationEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

public class ApplicationLifecycleEventHandler extends AEventHandler<ApplicationLifecycleEvent, EventContext<ApplicationLifecycleEvent>> {


    @Override
    protected EventContext<ApplicationLifecycleEvent> createEventContext(
            ApplicationLifecycleEvent event) {
        return new EventContext<ApplicationLifecycleEvent>(event);
    }


    @Override
    protected void onEventContextTearDown(
            EventContext<ApplicationLifecycleEvent> context) {

    }


    @Override
    public void onBeforeHandleEvent(ApplicationLifecycleEvent event) {
        List<ApplicationEntity> appEntities = new ArrayList<ApplicationEntity>();
        // Above 50 ids only the count is logged, so the line stays short: 120 ids logs
        // "Initializing 120 applications", while 3 ids logs the id list itself.
        if (event.getAppIds().size() > 50){
        logger.info("Initializing " + event.getAppIds().size() + " applications in Entity Cache.");
        }else{
        logger.info("Initializing applications: " + event.getAppIds() + " in Entity Cache.");
        }
        EntityManager entityManager = AEventHandlerHelper.getEntityManager();
        Preloader entityCache =GuiceEJBInjectorHolder.getInjector().getInstance(Preloader.class);
        for (Long appId : event.getAppIds()){
            ApplicationEntity app = entityManager.find(ApplicationEntity.class, appId);
            // Lazy associations are loaded here, while the entity is still managed, so the cache
            // callbacks can use them later.
            entityCache.preloadlazyEntities(app);
            appEntities.add(app);
            // For deletions the entity is detached once preloaded, so the instance held in the
            // payload is no longer tracked by the entity manager.
            if(event.isDelete()){
                entityManager.detach(app);
            }
        }
        // This class is the key that onEntityAddedEvent and onEntityDeletedEvent use to read the
        // list back.
        event.addPayload(ApplicationLifecycleEventHandler.class, appEntities);
    }


    @Override
    public Class<ApplicationLifecycleEvent> getSupportedEventType() {
        return ApplicationLifecycleEvent.class;
    }


    @Override
    protected void onEntityAddedEvent() throws Exception {
        ApplicationLifecycleEvent event = getEventContext().getEvent();
        List<ApplicationEntity> apps = (List<ApplicationEntity>)event.getPayload(ApplicationLifecycleEventHandler.class);
        GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class).addApplications(apps);
    }


    @Override
    protected void onEntityDeletedEvent() throws Exception {
        ApplicationLifecycleEvent event = getEventContext().getEvent();
        List<ApplicationEntity> apps = (List<ApplicationEntity>)event.getPayload(ApplicationLifecycleEventHandler.class);
        IMetadataCache entityCache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
        entityCache.removeApplications(apps);
    }


    @Override
    protected void onEntityUpdatedEvent() throws Exception {
        // This handler does not process application updates, so an update event ends in this
        // exception.
        throw new UnsupportedOperationException();
    }
}
