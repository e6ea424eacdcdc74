/*
 * Implements TransientOperationsService as a plain forward to the injected transient event
 * manager, adding no state, caching or error handling, so a ServerException from the manager
 * reaches the caller unchanged.
 */
package com.appdynamics.arc;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.ITransientEventManager;
import com.fenvetra.ee.events.TransientEventData;
import com.google.inject.Inject;

import java.util.List;

/**
 * Reads the new transient operations of a node from the transient event manager.
 */
public class ArcTransientOperationsService implements TransientOperationsService {

    private final ITransientEventManager transientEventManager;

    @Inject
    public ArcTransientOperationsService(ITransientEventManager transientEventManager) {
        this.transientEventManager = transientEventManager;
    }

    @Override
    public List<TransientEventData> getNewOperations(long componentNodeId) throws ServerException {
        // The second argument is always false here.
        return transientEventManager.getNewOperations(componentNodeId, false);
    }
}
