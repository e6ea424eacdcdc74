/*
 * Local EJB contract for writing event data: adding an event for an owner under a per-account
 * limit, getting and generating event ids, flushing, overflow checks and passing an event to the
 * reactor.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.events.EventInternal;

import javax.ejb.Local;

@Local
public interface IEventDataWriter {
	public long addEventData(EventOwner eo, EventInternal event, long eventsPerAccountLimit) throws ServerException;

	public void postProcessEvents(boolean handleDeleted);

	public void flushEventDataNow();

	public void flushEventData(long eventId);

	public boolean checkEventDataOverflow();

	public long getEventId(long accountId, EventInternal event) throws ServerException;

	public long generateNextEventId();

	public long getLastFlushedEventId();

	public int getWriterThreads();

	/**
	 * Public like every interface member, despite lacking the modifier.
	 */
	void sendToEventReactor(EventInternal event);

}
