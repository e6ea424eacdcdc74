package com.appdynamics.arc;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.events.TransientEventData;

import java.util.List;

public interface TransientOperationsService {

    /**
     * Returns the transient operations of the node that it has not received yet.
     */
    List<TransientEventData> getNewOperations(long componentNodeId) throws ServerException;
}
