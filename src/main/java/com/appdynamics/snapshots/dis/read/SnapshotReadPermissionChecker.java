/*
 * Local EJB contract for checking that a caller may read snapshots; each check comes in a form
 * taking an explicit account id and a form that leaves the account to the implementation.
 */
package com.appdynamics.snapshots.dis.read;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Set;

import javax.ejb.Local;

@Local
public interface SnapshotReadPermissionChecker
{
    boolean doPrePermissionCheck(long accountId, RequestSegmentDataFilter filter) throws ServerException;

    boolean doPrePermissionCheck(RequestSegmentDataFilter filter) throws ServerException;

    void checkPermission(long accountId, Set<Long> appIds) throws ServerException;

    void checkPermission(Set<Long> appids) throws ServerException;
}
