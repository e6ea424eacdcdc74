/*
 * Removes the BT with the event's transaction id from the metadata cache whenever its metric tree
 * changes. Added, updated, renamed and deleted events all call invalidateBT; no preloading or
 * payload is involved.
 */
package com.fenvetra.ee.controller.beans.manage.entitycache;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metricbrowser.event.BTMetricTreeEvent;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.beans.events.AEventHandler;
import com.fenvetra.ee.controller.beans.events.EventContext;

public class BTMetricTreeEventHandlerEntityCache extends
		AEventHandler<BTMetricTreeEvent, EventContext<BTMetricTreeEvent>> {

	@Override
	protected EventContext<BTMetricTreeEvent> createEventContext(BTMetricTreeEvent event) {
		return new EventContext<BTMetricTreeEvent>(event);
	}

	@Override
	protected void onEventContextTearDown(EventContext<BTMetricTreeEvent> context) {
	}

	@Override
	protected void onEntityDeletedEvent() {
		invalidateBT();
	}

	/**
	 * Every change type only evicts the cached entry by id; nothing is reloaded into the cache
	 * here.
	 */
	private void invalidateBT(){
		BTMetricTreeEvent event = getEventContext().getEvent();
		long btId = event.getTransactionId();

		IMetadataCache metadataCache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
		metadataCache.removeBT(btId);
	}
	@Override
	protected void onEntityAddedEvent() {
		invalidateBT();
	}

	@Override
	protected void onEntityUpdatedEvent() {
		invalidateBT();
	}

	@Override
	protected void onEntityRenamedEvent() {
		invalidateBT();
	}

	@Override
	public Class<BTMetricTreeEvent> getSupportedEventType() {
		return BTMetricTreeEvent.class;
	}
}
