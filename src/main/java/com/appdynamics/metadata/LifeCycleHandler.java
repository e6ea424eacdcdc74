/*
 * Defines the contract for reacting to an application being created, either singly or as part of a
 * batch insert, and to a set of application ids being deleted.
 */
package com.appdynamics.metadata;

import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Set;

public interface LifeCycleHandler {
    void afterCreateForBatchInsert(APersistentObject application) throws ServerException;

    void afterCreate(APersistentObject application) throws ServerException;

    void beforeDelete(Set<Long> appIds) throws ServerException;
}
