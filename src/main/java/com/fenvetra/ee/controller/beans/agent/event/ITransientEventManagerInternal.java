/*
 * Local EJB contract, extending the public transient event manager, for processing batches of
 * agent transient event data. It also hands out per-node session queues and closed sessions,
 * checks whether a session is alive, clears a node's channel and runs purges.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSession;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.ITransientEventManager;
import com.fenvetra.ee.events.TransientEventData;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.ejb.Local;

@Local
public interface ITransientEventManagerInternal extends ITransientEventManager {

    Set<String> processTransientEvent(List<TransientEventData> transientEvents) throws ServerException;

    /**
     * Returns a ConcurrentLinkedQueue, a non-blocking thread-safe queue, so that concrete type is
     * part of this contract.
     */
    ConcurrentLinkedQueue<TransientSession> getSessionIDFORConfigRequest(long nodeId);

    List<TransientEventData> getClosedSessionsforNode(long nodeId);

    void processPurges();

    boolean isSessionAlive(String sessionId, long nodeId);
    
    void clearTransientEventChannel(long nodeId);
}
