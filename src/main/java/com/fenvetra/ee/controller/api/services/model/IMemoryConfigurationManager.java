/*
 * Declares create, update and delete operations for instance tracker configurations. Every method
 * may throw ServerException; create may also report a missing object or an illegal object state,
 * while delete and update may report a missing object or an operation that is not allowed.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.memory.InstanceTrackerConfiguration;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IMemoryConfigurationManager
{
    InstanceTrackerConfiguration createInstanceTrackerConfiguration(InstanceTrackerConfiguration definition) throws ObjectNotFoundException, IllegalObjectStateException, ServerException;

    /**
     * Deletes by numeric id, whereas create and update take and return the configuration object
     * itself.
     */
    void deleteInstanceTrackerConfiguration(long id) throws ObjectNotFoundException, IllegalOperationException, ServerException;

    InstanceTrackerConfiguration updateInstanceTrackerConfiguration(InstanceTrackerConfiguration config) throws ObjectNotFoundException, IllegalOperationException, ServerException;
}
