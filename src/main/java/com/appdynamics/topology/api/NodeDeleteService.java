/*
 * Declares node deletion: plain and cascading deletes by id, with the cascade taking either a set
 * or a list, plus two batch cleanups for accounts marked for purge and machines marked for delete.
 */
package com.appdynamics.topology.api;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface NodeDeleteService {
    void deleteNodes(Collection<Long> nodeIds) throws ServerException;

    void cascadeDeleteNodes(Set<Long> nodeIds) throws ServerException;

    void cascadeDeleteNodes(List<Long> nodeIds) throws ServerException;

    void deleteNodesAndMachinesForAccountsMarkedForPurge();

    void deleteNodesAndMachinesForMachinesMarkedForDelete();

}
